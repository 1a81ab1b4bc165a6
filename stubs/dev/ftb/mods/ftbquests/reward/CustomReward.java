/** Stand-in for FTB Quests' custom reward: a reward with tags that fires CustomRewardEvent when claimed. */
package dev.ftb.mods.ftbquests.reward;

import dev.architectury.event.EventResult;
import dev.ftb.mods.ftbquests.events.CustomRewardEvent;
import net.minecraft.server.level.ServerPlayer;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class CustomReward {
    private final Set<String> tags;

    /** The tags keep the order they were given in. */
    public CustomReward(Set<String> tags) {
        this.tags = Collections.unmodifiableSet(new LinkedHashSet<>(tags));
    }

    public Set<String> getTags() {
        return tags;
    }

    /** The player claims this reward: the event goes to every listener until one interrupts. */
    public EventResult claim(ServerPlayer player) {
        return CustomRewardEvent.EVENT.invoker().apply(new CustomRewardEvent(this, player));
    }
}
