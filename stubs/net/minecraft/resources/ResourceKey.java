// Stand-in for Minecraft's registry key: the registry's id and the entry's id.
package net.minecraft.resources;

public record ResourceKey<T>(Identifier registry, Identifier location) {
    public static <T> ResourceKey<T> create(String registry, String path) {
        return new ResourceKey<>(Identifier.withDefaultNamespace(registry), Identifier.withDefaultNamespace(path));
    }
}
