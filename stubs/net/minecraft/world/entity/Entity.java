package net.minecraft.world.entity;

/** Stand-in for Minecraft's entity: its position. */
public abstract class Entity {
    private double x;
    private double y;
    private double z;

    /**
     * Minecraft's setPos also moves the bounding box.
     */
    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }
}
