// Stand-in for Minecraft's level: solid ground below a height, air above, and the blocks the host sets; the
// surface, the sky and sky light follow from those blocks. Dimension, biome, weather and clock are the host's.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create("dimension", "overworld");
    public static final ResourceKey<Level> NETHER = ResourceKey.create("dimension", "the_nether");
    private static final int MIN_Y = -64;

    private final ResourceKey<Level> dimension;
    private final Holder<Biome> biome;
    private final int groundHeight;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private int topY;
    private boolean raining;
    private boolean thundering;
    private long clockTime;

    public Level(ResourceKey<Level> dimension, Holder<Biome> biome, int groundHeight) {
        this.dimension = dimension;
        this.biome = biome;
        this.groundHeight = groundHeight;
        this.topY = groundHeight;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    /** One above the highest non-air block of the column. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // The type is ignored here; in Minecraft the heightmap types count different blocks.
        for (int y = topY - 1; y >= MIN_Y; y--) {
            if (!getBlockState(new BlockPos(x, y, z)).isAir()) {
                return y + 1;
            }
        }
        return MIN_Y;
    }

    /**
     * The same biome at every position; Minecraft's varies across the world.
     */
    public Holder<Biome> getBiome(BlockPos pos) {
        return biome;
    }

    public boolean isRaining() {
        return raining;
    }

    public boolean isThundering() {
        return thundering;
    }

    public boolean canSeeSky(BlockPos pos) {
        return pos.getY() >= getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ());
    }

    public long getOverworldClockTime() {
        return clockTime;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, pos.getY() < groundHeight ? BlockState.STONE : BlockState.AIR);
    }

    /**
     * Only 15 or 0 here; Minecraft's sky light also takes middle values, fading under cover.
     */
    public int getBrightness(LightLayer layer, BlockPos pos) {
        return canSeeSky(pos) ? 15 : 0;
    }

    public void setBlockAndUpdate(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
        topY = Math.max(topY, pos.getY() + 1);
    }

    /** Host side: thunder comes with rain, as in the game. */
    public void setWeather(boolean raining, boolean thundering) {
        this.raining = raining || thundering;
        this.thundering = thundering;
    }

    public void setClockTime(long clockTime) {
        this.clockTime = clockTime;
    }
}
