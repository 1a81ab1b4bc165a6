package net.minecraft.world.item.component;

import java.util.List;

/** Stand-in for Minecraft's firework rocket data: flight duration and bursts. */
public record Fireworks(int flightDuration, List<FireworkExplosion> explosions) {
}
