// Stand-in for Minecraft's block state: air, or a solid block that blocks sight and motion.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * All checks read one flag; in Minecraft they vary per block.
 */
public record BlockState(boolean solid) {
    public static final BlockState AIR = new BlockState(false);
    public static final BlockState STONE = new BlockState(true);

    public boolean isAir() {
        return !solid;
    }

    public boolean blocksMotion() {
        return solid;
    }

    public boolean canOcclude() {
        return solid;
    }

    public boolean isSolidRender() {
        return solid;
    }

    public boolean isViewBlocking(Level level, BlockPos pos) {
        return solid;
    }
}
