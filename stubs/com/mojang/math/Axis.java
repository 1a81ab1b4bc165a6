package com.mojang.math;

import org.joml.Quaternionf;

/** Stand-in for Minecraft's rotation axes: a rotation about a unit axis as a quaternion. */
public final class Axis {
    /**
     * Only XP and YP exist here; Minecraft's Axis also has XN, YN, ZP and ZN.
     */
    public static final Axis XP = new Axis(1, 0, 0);
    public static final Axis YP = new Axis(0, 1, 0);

    private final float x;
    private final float y;
    private final float z;

    private Axis(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Quaternionf rotation(float radians) {
        float s = (float) Math.sin(radians / 2);
        return new Quaternionf(x * s, y * s, z * s, (float) Math.cos(radians / 2));
    }

    public Quaternionf rotationDegrees(float degrees) {
        return rotation((float) Math.toRadians(degrees));
    }
}
