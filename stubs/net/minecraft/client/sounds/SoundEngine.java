// Stand-in for Minecraft's sound engine: only the answers it gives to a request to play.
package net.minecraft.client.sounds;

public final class SoundEngine {
    public enum PlayResult {
        STARTED, STARTED_SILENTLY, NOT_STARTED
    }
}
