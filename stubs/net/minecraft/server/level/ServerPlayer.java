package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Stand-in for Minecraft's server-side player; keeps, as text lines, all its client was sent. */
public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final List<String> received = new ArrayList<>();
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    /** Called with each received line as it arrives, when set. */
    public volatile Consumer<String> printer;

    public ServerPlayer(MinecraftServer server, GameProfile profile, int permissionLevel) {
        super(profile, permissionLevel);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel serverLevel() {
        return server.overworld();
    }

    public void sendSystemMessage(Component message) {
        receive("[chat] " + message.getString());
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        receive((actionBar ? "[actionbar] " : "[chat] ") + message.getString());
    }

    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
        receive("[sound] " + sound.getLocation());
    }

    /** Throws the stack out at the player's feet: it lies in the world as an item. */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        ItemEntity entity = new ItemEntity(serverLevel(), getX(), getY(), getZ(), stack);
        serverLevel().addFreshEntity(entity);
        return entity;
    }

    /** Records a line the client got ("[chat] ...", "[title] ..."); the connection calls it too. */
    public void receive(String line) {
        synchronized (received) {
            received.add(line);
        }
        Consumer<String> p = printer;
        if (p != null) p.accept(line);
    }

    /** Everything received so far, oldest first. */
    public List<String> received() {
        synchronized (received) {
            return List.copyOf(received);
        }
    }
}
