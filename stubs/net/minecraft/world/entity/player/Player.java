package net.minecraft.world.entity.player;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

/** Stand-in for Minecraft's player: profile, permission level, position (0/64/0 at first) and inventory. */
public abstract class Player extends Entity {
    private final GameProfile profile;
    private final int permissionLevel;
    private final Inventory inventory = new Inventory();

    protected Player(GameProfile profile, int permissionLevel) {
        this.profile = profile;
        this.permissionLevel = permissionLevel;
        // Every player starts at this fixed spot, whereas Minecraft places a new player at the
        // position it is given.
        setPos(0, 64, 0);
    }

    public UUID getUUID() {
        return profile.getId();
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemStack getMainHandItem() {
        return inventory.getSelected();
    }

    public void setMainHandItem(ItemStack stack) {
        inventory.setItem(inventory.selected, stack);
    }
}
