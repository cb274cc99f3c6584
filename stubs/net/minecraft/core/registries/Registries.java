// Stand-in for Minecraft's registry keys: only the one the mod registers into.
package net.minecraft.core.registries;

import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;

public final class Registries {
    public static final ResourceKey<SoundEvent> SOUND_EVENT = ResourceKey.create("root", "sound_event");

    private Registries() {
    }
}
