// Stand-in for Minecraft's biome tags; Biomes says which biome is in which.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.biome.Biome;

public final class BiomeTags {
    public static final TagKey<Biome> IS_OCEAN = create("is_ocean");
    public static final TagKey<Biome> IS_BEACH = create("is_beach");
    public static final TagKey<Biome> IS_JUNGLE = create("is_jungle");
    public static final TagKey<Biome> IS_FOREST = create("is_forest");
    public static final TagKey<Biome> IS_TAIGA = create("is_taiga");
    public static final TagKey<Biome> IS_SAVANNA = create("is_savanna");

    private BiomeTags() {
    }

    /**
     * Unlike Minecraft's TagKey.create, this gives the key no registry, only a name.
     */
    private static TagKey<Biome> create(String name) {
        return new TagKey<>(Identifier.withDefaultNamespace(name));
    }
}
