// Stand-in for Minecraft's heightmaps.
package net.minecraft.world.level.levelgen;

public final class Heightmap {
    public enum Types {
        /**
         * Minecraft defines several more types.
         */
        WORLD_SURFACE
    }
}
