// Stand-in for Minecraft's biome: its base temperature and whether it has rain or snow.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public record Biome(float baseTemperature, boolean precipitation) {
    public float getBaseTemperature() {
        return baseTemperature;
    }

    public boolean hasPrecipitation() {
        return precipitation;
    }

    /** Snow where the temperature, which falls by 0.05 every 40 blocks above y 80, is under 0.15. */
    public boolean shouldSnow(Level level, BlockPos pos) {
        // Minecraft's also requires low block light and an empty, snow-supporting spot.
        return precipitation && baseTemperature - Math.max(0, pos.getY() - 80) * 0.05f / 40.0f < 0.15f;
    }
}
