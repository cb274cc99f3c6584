/*
 * Keeps a looping sound at the player's position and walks its volume toward a goal on each tick.
 * The owner steers it only through setTargetVolume and setShouldPlay, and polls isFinished to
 * learn when the engine has dropped it. cancel is the one path that ends it without a fade.
 */
package com.brivozo.client.audio;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

/**
 * A looping ambient sound that follows the player. Each tick its volume moves by at most FADE_STEP
 * toward the target, so changes are heard as fades; once told not to play, it fades to silence and
 * stops.
 */
public final class AmbientLoopSound extends AbstractTickableSoundInstance {

    /**
     * A fade from 0.80 to silence takes 40 ticks (0.80 / 0.02).
     */
    private static final float FADE_STEP = 0.02f;

    private final Player player;
    private float targetVolume;
    private boolean shouldPlay = true;

    /**
     * Starts at the given volume with no fade-in. The position is set before the first tick, so it
     * is the player's from the start.
     */
    public AmbientLoopSound(SoundEvent soundEvent, Player player, float volume) {
        super(soundEvent, SoundSource.AMBIENT, SoundInstance.createUnseededRandom());
        this.player = player;
        this.looping = true;
        this.volume = volume;
        this.targetVolume = volume;
        followPlayer();
    }

    @Override
    public void tick() {
        followPlayer();
        // While shouldPlay is false the goal is 0 whatever targetVolume holds, so turning play
        // back on resumes toward the last target.
        float target = shouldPlay ? targetVolume : 0.0f;
        // The step is clamped at the goal: at 0.79 toward 0.80 it lands on 0.80, not 0.81.
        volume = volume < target ? Math.min(target, volume + FADE_STEP) : Math.max(target, volume - FADE_STEP);
        // Only a stop request ends the loop. A target of 0 with shouldPlay still true leaves it
        // running, silent.
        if (!shouldPlay && volume <= 0.0f) {
            stop();
        }
    }

    public void setTargetVolume(float targetVolume) {
        this.targetVolume = targetVolume;
    }

    public void setShouldPlay(boolean shouldPlay) {
        this.shouldPlay = shouldPlay;
    }

    /**
     * Marks it stopped and also takes it out of the sound manager at once, skipping the fade.
     */
    public void cancel() {
        stop();
        Minecraft.getInstance().getSoundManager().stop(this);
    }

    /** True once stopped, or once the sound engine no longer plays it. */
    public boolean isFinished() {
        return isStopped() || !Minecraft.getInstance().getSoundManager().isActive(this);
    }

    private void followPlayer() {
        x = player.getX();
        y = player.getY();
        z = player.getZ();
    }
}
