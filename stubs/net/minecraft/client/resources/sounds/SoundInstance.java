// Stand-in for Minecraft's sound instance: what the sound manager plays.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;

public interface SoundInstance {
    Identifier getLocation();

    float getVolume();

    /**
     * Returns a source with no methods, unlike Minecraft's, which returns a working random
     * generator.
     */
    static RandomSource createUnseededRandom() {
        return new RandomSource() {
        };
    }
}
