/*
 * Declares the mod's eight sound events in a deferred register under the mod's namespace. Each
 * holder gets its value only after the register is attached to the mod bus and that bus posts the
 * sound-event RegisterEvent, so get() must not be called before then.
 */
package com.brivozo.init;

import com.brivozo.BrivozoMod;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModSounds {

    /**
     * Ids become brivozo:<name>. The test requires each name to be a key in sounds.json, with an
     * .ogg of the same name under sounds/ambient.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(Registries.SOUND_EVENT, BrivozoMod.MOD_ID);

    /**
     * Holders are created when the class loads, which also fills the register before BrivozoMod
     * attaches it to the bus.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> CAVE_AMBIENCE = register("cave_ambience");
    public static final DeferredHolder<SoundEvent, SoundEvent> BIRDS_DAY = register("birds_day");
    public static final DeferredHolder<SoundEvent, SoundEvent> BIRDS_NIGHT = register("birds_night");
    public static final DeferredHolder<SoundEvent, SoundEvent> JUNGLES_DAY = register("jungles_day");
    public static final DeferredHolder<SoundEvent, SoundEvent> RAIN_STORM = register("rain_storm");
    public static final DeferredHolder<SoundEvent, SoundEvent> DESERT_STORM = register("desert_storm");
    public static final DeferredHolder<SoundEvent, SoundEvent> WIND = register("wind");
    public static final DeferredHolder<SoundEvent, SoundEvent> OCEAN_WAVES = register("ocean_waves");

    private ModSounds() {
    }

    private static DeferredHolder<SoundEvent, SoundEvent> register(String name) {
        // Variable-range events take their audible distance from the sound's volume rather than a
        // fixed range.
        return SOUND_EVENTS.register(name, SoundEvent::createVariableRangeEvent);
    }
}
