// Stand-in for Minecraft's sound manager: keeps the sounds it started, ticks the tickable ones and drops
// those that stopped. While the host says its engine is not loaded, it starts nothing.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();
    private boolean engineLoaded = true;

    public SoundEngine.PlayResult play(SoundInstance sound) {
        if (!engineLoaded) {
            return SoundEngine.PlayResult.NOT_STARTED;
        }
        // Once loaded, this always answers STARTED. Minecraft's engine also answers NOT_STARTED,
        // for example for an event with no sounds.json entry.
        playing.add(sound);
        return SoundEngine.PlayResult.STARTED;
    }

    public void tick() {
        for (SoundInstance sound : List.copyOf(playing)) {
            if (sound instanceof TickableSoundInstance tickable) {
                tickable.tick();
                if (tickable.isStopped()) {
                    playing.remove(sound);
                }
            }
        }
    }

    public boolean isActive(SoundInstance sound) {
        return playing.contains(sound);
    }

    public void stop(SoundInstance sound) {
        playing.remove(sound);
    }

    /** Host side: the sounds playing now, oldest first. */
    public List<SoundInstance> getPlaying() {
        return List.copyOf(playing);
    }

    public void setEngineLoaded(boolean engineLoaded) {
        this.engineLoaded = engineLoaded;
    }
}
