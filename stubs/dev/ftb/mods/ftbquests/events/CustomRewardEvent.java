/** Stand-in for FTB Quests' CustomRewardEvent: fired when a player claims a custom reward. */
package dev.ftb.mods.ftbquests.events;

import dev.architectury.event.Event;
import dev.architectury.event.EventResult;
import dev.ftb.mods.ftbquests.reward.CustomReward;
import net.minecraft.server.level.ServerPlayer;

import java.util.function.Function;

public class CustomRewardEvent {
    public static final Event<Function<CustomRewardEvent, EventResult>> EVENT = Event.withResult();

    private final CustomReward reward;
    private final ServerPlayer player;

    public CustomRewardEvent(CustomReward reward, ServerPlayer player) {
        this.reward = reward;
        this.player = player;
    }

    public CustomReward getReward() {
        return reward;
    }

    public ServerPlayer getPlayer() {
        return player;
    }
}
