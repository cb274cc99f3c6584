// Stand-in for Minecraft's registry holder: a value with its key and the tags it is in.
package net.minecraft.core;

import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public record Holder<T>(ResourceKey<T> key, T value, Set<TagKey<T>> tags) {
    public boolean is(TagKey<T> tag) {
        return tags.contains(tag);
    }

    public boolean is(ResourceKey<T> other) {
        return key.equals(other);
    }
}
