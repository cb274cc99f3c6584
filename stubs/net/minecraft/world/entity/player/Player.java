// Stand-in for Minecraft's player: where it stands and whether it is in water.
package net.minecraft.world.entity.player;

import net.minecraft.core.BlockPos;

public class Player {
    private double x;
    private double y;
    private double z;
    private boolean inWater;

    public Player(double x, double y, double z) {
        setPos(x, y, z);
    }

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

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /**
     * Set by the host here; Minecraft works it out each tick from the fluid around the entity.
     */
    public boolean isInWater() {
        return inWater;
    }

    public void setInWater(boolean inWater) {
        this.inWater = inWater;
    }
}
