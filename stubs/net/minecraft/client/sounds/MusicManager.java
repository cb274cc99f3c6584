// Stand-in for Minecraft's music manager: whether music plays.
package net.minecraft.client.sounds;

public class MusicManager {
    private boolean playing;

    /**
     * Takes no argument here, unlike Minecraft's, which is given the music to play.
     */
    public void startPlaying() {
        playing = true;
    }

    public void stopPlaying() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }
}
