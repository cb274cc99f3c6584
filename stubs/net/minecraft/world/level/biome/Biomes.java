// Stand-in for Minecraft's biome keys, with the temperature, precipitation and tags of each biome it knows.
package net.minecraft.world.level.biome;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.TagKey;

public final class Biomes {
    private static final Map<String, Holder<Biome>> BY_NAME = new HashMap<>();

    public static final ResourceKey<Biome> PLAINS = register("plains", 0.8f, true);
    public static final ResourceKey<Biome> SUNFLOWER_PLAINS = register("sunflower_plains", 0.8f, true);
    public static final ResourceKey<Biome> MEADOW = register("meadow", 0.5f, true);
    public static final ResourceKey<Biome> SWAMP = register("swamp", 0.8f, true);
    public static final ResourceKey<Biome> MANGROVE_SWAMP = register("mangrove_swamp", 0.8f, true);
    public static final ResourceKey<Biome> CHERRY_GROVE = register("cherry_grove", 0.5f, true);
    public static final ResourceKey<Biome> GROVE = register("grove", -0.2f, true, BiomeTags.IS_FOREST);
    public static final ResourceKey<Biome> SNOWY_TAIGA = register("snowy_taiga", -0.5f, true, BiomeTags.IS_TAIGA);
    public static final ResourceKey<Biome> SNOWY_PLAINS = register("snowy_plains", 0.0f, true);
    public static final ResourceKey<Biome> ICE_SPIKES = register("ice_spikes", 0.0f, true);
    public static final ResourceKey<Biome> FROZEN_PEAKS = register("frozen_peaks", -0.7f, true);
    public static final ResourceKey<Biome> JAGGED_PEAKS = register("jagged_peaks", -0.7f, true);
    public static final ResourceKey<Biome> SNOWY_SLOPES = register("snowy_slopes", -0.3f, true);
    public static final ResourceKey<Biome> FROZEN_RIVER = register("frozen_river", 0.0f, true);
    public static final ResourceKey<Biome> SNOWY_BEACH = register("snowy_beach", 0.05f, true, BiomeTags.IS_BEACH);
    public static final ResourceKey<Biome> FROZEN_OCEAN = register("frozen_ocean", 0.0f, true, BiomeTags.IS_OCEAN);
    /**
     * Minecraft's frozen temperature modifier, which makes frozen and deep frozen oceans colder in
     * places, is absent, so at 0.5 this biome never snows here.
     */
    public static final ResourceKey<Biome> DEEP_FROZEN_OCEAN = register("deep_frozen_ocean", 0.5f, true, BiomeTags.IS_OCEAN);
    public static final ResourceKey<Biome> OCEAN = register("ocean", 0.5f, true, BiomeTags.IS_OCEAN);
    public static final ResourceKey<Biome> JUNGLE = register("jungle", 0.95f, true, BiomeTags.IS_JUNGLE);
    public static final ResourceKey<Biome> WINDSWEPT_HILLS = register("windswept_hills", 0.2f, true);
    public static final ResourceKey<Biome> DESERT = register("desert", 2.0f, false);
    public static final ResourceKey<Biome> BADLANDS = register("badlands", 2.0f, false);
    public static final ResourceKey<Biome> ERODED_BADLANDS = register("eroded_badlands", 2.0f, false);
    public static final ResourceKey<Biome> WOODED_BADLANDS = register("wooded_badlands", 2.0f, false);

    private Biomes() {
    }

    /** Host side: the biome of that name, as a world holds it. */
    public static Holder<Biome> byName(String name) {
        return Objects.requireNonNull(BY_NAME.get(name), () -> "unknown biome " + name + "; known: " + BY_NAME.keySet());
    }

    @SafeVarargs
    private static ResourceKey<Biome> register(String name, float temperature, boolean precipitation, TagKey<Biome>... tags) {
        ResourceKey<Biome> key = ResourceKey.create("worldgen/biome", name);
        BY_NAME.put(name, new Holder<>(key, new Biome(temperature, precipitation), Set.of(tags)));
        return key;
    }
}
