// Stand-in for Minecraft's block position.
package net.minecraft.core;

public record BlockPos(int x, int y, int z) {
    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public BlockPos offset(int dx, int dy, int dz) {
        return new BlockPos(x + dx, y + dy, z + dz);
    }

    /**
     * Unlike Minecraft, this adds no vertical step, so y never changes.
     */
    public BlockPos relative(Direction direction, int distance) {
        return offset(direction.stepX * distance, 0, direction.stepZ * distance);
    }

    public BlockPos above(int distance) {
        return offset(0, distance, 0);
    }
}
