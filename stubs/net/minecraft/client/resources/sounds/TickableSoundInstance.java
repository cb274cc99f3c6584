// Stand-in for Minecraft's tickable sound instance: ticked by the sound manager until it stops.
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
    boolean isStopped();

    void tick();
}
