// Stand-in for Minecraft's directions: the four horizontal ones.
package net.minecraft.core;

import java.util.Arrays;
import java.util.Iterator;

public enum Direction {
    NORTH(0, -1), SOUTH(0, 1), WEST(-1, 0), EAST(1, 0);

    final int stepX;
    final int stepZ;

    Direction(int stepX, int stepZ) {
        this.stepX = stepX;
        this.stepZ = stepZ;
    }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL;

        @Override
        public Iterator<Direction> iterator() {
            // Yields north, south, west, east; Minecraft's HORIZONTAL plane yields north, east,
            // south, west.
            return Arrays.asList(Direction.values()).iterator();
        }
    }
}
