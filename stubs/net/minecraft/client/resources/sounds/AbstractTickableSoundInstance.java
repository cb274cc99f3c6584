// Stand-in for Minecraft's tickable sound base, with the fields of its parent, the plain sound instance.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractTickableSoundInstance implements TickableSoundInstance {
    protected final Identifier location;
    protected final SoundSource source;
    protected float volume = 1.0f;
    protected boolean looping;
    protected double x;
    protected double y;
    protected double z;
    private boolean stopped;

    /**
     * The random is ignored here; Minecraft's sound instance keeps it to pick among sounds.json
     * variants.
     */
    protected AbstractTickableSoundInstance(SoundEvent soundEvent, SoundSource source, RandomSource random) {
        this.location = soundEvent.location();
        this.source = source;
    }

    @Override
    public Identifier getLocation() {
        return location;
    }

    @Override
    public float getVolume() {
        return volume;
    }

    @Override
    public boolean isStopped() {
        return stopped;
    }

    protected final void stop() {
        stopped = true;
    }
}
