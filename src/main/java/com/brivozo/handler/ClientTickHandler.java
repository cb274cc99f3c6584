/*
 * Drives a looping ambient sound on the client from what surrounds the player. Each tick, smoothed
 * indoor, exposure and cave values ease toward their targets. Every fifth tick the world is
 * sampled (dimension, water, sky visibility, walls, roof, depth below a median local surface,
 * biome, weather, time) into an AmbientObservation, and a hysteresis counter decides when the
 * detected mode replaces the active one. A mode change moves the playing loop to a fading slot and
 * starts a new one, and the active loop's volume is scaled by indoor and underground factors. All
 * state is static and is cleared when the player or level is missing or the level object changes.
 */
package com.brivozo.handler;

import com.brivozo.client.audio.AmbientLoopSound;
import com.brivozo.init.ModSounds;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.sounds.SoundEngine;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Holds only static state and static methods; onClientTick is the single public entry point.
 */
public final class ClientTickHandler {

    /**
     * Consecutive ticks a new mode must persist before it replaces a non-cave mode; entering CAVE
     * and leaving CAVE use the two shorter counts below.
     */
    private static final int STABILITY_THRESHOLD = 100;
    private static final int CAVE_ENTER_STABILITY_TICKS = 15;
    private static final int CAVE_EXIT_STABILITY_TICKS = 20;
    /**
     * Sampling period in ticks: after each reset the world is read on ticks 0, 5, 10 and so on,
     * while the smoothed values keep moving on every tick.
     */
    private static final int ENVIRONMENT_CHECK_INTERVAL = 5;
    /**
     * Cap on restart attempts; since retryStartup attempts on every second call, a loop that never
     * starts is abandoned after about 200 ticks.
     */
    private static final int STARTUP_RETRY_LIMIT = 100;

    private static final int HIGH_ALTITUDE_Y = 140;
    /**
     * Band for the near-surface test: a player at Y 60 counts as close to the surface when their
     * column's surface is at Y 76 or lower.
     */
    private static final int CAVE_MARGIN = 16;
    /**
     * Spacing of the 3x3 sky samples (offsets -2, 0, 2); the local surface grid uses twice this
     * spacing.
     */
    private static final int SAMPLE_RADIUS = 2;
    /**
     * A horizontal direction counts as walled only if each of its first 3 blocks blocks the view.
     */
    private static final int WALL_CHECK_DISTANCE = 3;
    private static final int ROOF_CHECK_HEIGHT = 6;

    private static final float VOLUME_DAY = 0.8f;
    private static final float VOLUME_NIGHT = 0.8f;
    private static final float VOLUME_JUNGLE = 0.75f;
    private static final float VOLUME_RAIN = 0.48f;
    private static final float VOLUME_THUNDER = 0.66f;
    private static final float VOLUME_DESERT_STORM = 0.60f;
    private static final float VOLUME_OCEAN = 0.65f;
    private static final float VOLUME_WIND = 0.35f;
    private static final float VOLUME_CAVE = 0.55f;

    /**
     * Full indoor confidence leaves 30 percent of the base volume.
     */
    private static final float INDOOR_MIN_MULTIPLIER = 0.30f;
    /**
     * Per-tick fractions of the remaining gap that the smoothed values cover; exposure rises
     * faster than it falls, so muffling comes on quickly and lifts slowly.
     */
    private static final float CONFIDENCE_SMOOTHING = 0.18f;
    private static final float EXPOSURE_RISE_SMOOTHING = 0.35f;
    private static final float EXPOSURE_FALL_SMOOTHING = 0.12f;
    /**
     * Cave hysteresis: entering needs a fresh cave confidence of 0.70, while staying needs only
     * 0.30 or an exposure of 0.35.
     */
    private static final float CAVE_ENTER_THRESHOLD = 0.70f;
    private static final float CAVE_EXIT_THRESHOLD = 0.30f;
    private static final float CAVE_EXIT_EXPOSURE_LIMIT = 0.35f;

    /**
     * At most one loop of each kind is held; an older fading loop is cancelled when another takes
     * its place.
     */
    private static AmbientLoopSound activeSound;
    private static AmbientLoopSound fadingSound;
    private static AmbientMode activeMode = AmbientMode.NONE;
    private static AmbientMode pendingMode = AmbientMode.NONE;
    /**
     * Consecutive ticks that pendingMode has been detected while it differs from activeMode.
     */
    private static int stabilityCounter;
    /**
     * Compared by identity, so any new Level object clears all state.
     */
    private static Level lastLevel;

    /**
     * Results of the last sample; they stay fixed on the four ticks between samples while the
     * current values ease toward the target values.
     */
    private static AmbientMode detectedMode = AmbientMode.NONE;
    private static IndoorState detectedIndoorState = IndoorState.OUTDOOR;
    private static float currentIndoorConfidence;
    private static float targetIndoorConfidence;
    private static float currentUndergroundExposure;
    private static float targetUndergroundExposure;
    private static float currentCaveConfidence;
    private static float targetCaveConfidence;

    private static int environmentCheckTicks;
    /**
     * Set when a loop should be playing but is not; retryStartup acts on it.
     */
    private static boolean startupPending;
    private static int startupAttempts;
    private static int startupRetryTicks;

    private ClientTickHandler() {
    }

    public static void onClientTick() {
        Minecraft minecraft = Minecraft.getInstance();
        Player player = minecraft.player;
        Level level = minecraft.level;

        if (player == null || level == null) {
            // Passing null also makes the next tick that has a world count as a level change.
            reset(null);
            return;
        }

        if (lastLevel != level) {
            reset(level);
            // retryStartup stays idle after this until a mode other than NONE becomes active,
            // because reset leaves activeMode at NONE.
            startupPending = true;
        }

        // Smoothing runs before sampling, so a new target starts to take effect on the following
        // tick.
        updateConfidenceSmoothing();

        // The environment is only sampled once every ENVIRONMENT_CHECK_INTERVAL ticks
        if (environmentCheckTicks++ == 0) {
            // The post-increment means the first tick after a reset samples at once; the counter
            // then runs from 1 to 4 before it wraps to 0 below.
            AmbientObservation observation = observeEnvironment(level, player);
            detectedMode = observation.mode();
            detectedIndoorState = observation.indoorState();
            targetIndoorConfidence = detectedIndoorState.confidence();
            targetUndergroundExposure = observation.undergroundExposure();
            targetCaveConfidence = observation.caveConfidence();
        }
        if (environmentCheckTicks >= ENVIRONMENT_CHECK_INTERVAL) {
            environmentCheckTicks = 0;
        }

        // Stability is checked every tick against a detected mode that only changes on sample
        // ticks.
        updateStability(detectedMode, player);
        updateActiveSound();
        updateFadingSound();
        retryStartup(player);
    }

    /**
     * Exponential smoothing: with target 1 and current 0, indoor confidence reaches 0.18 after one
     * tick and about 0.33 after two.
     */
    private static void updateConfidenceSmoothing() {
        currentIndoorConfidence += (targetIndoorConfidence - currentIndoorConfidence) * CONFIDENCE_SMOOTHING;
        float exposureSmoothing = targetUndergroundExposure > currentUndergroundExposure
                ? EXPOSURE_RISE_SMOOTHING
                : EXPOSURE_FALL_SMOOTHING;
        currentUndergroundExposure += (targetUndergroundExposure - currentUndergroundExposure) * exposureSmoothing;
        // Cave confidence eases at a fixed 0.35 both ways; determineMode reads it so that one low
        // sample does not end CAVE.
        currentCaveConfidence += (targetCaveConfidence - currentCaveConfidence) * 0.35f;
    }

    /**
     * A change is applied only after the same new mode has been seen on enough consecutive ticks;
     * NONE bypasses the count.
     */
    private static void updateStability(AmbientMode desiredMode, Player player) {
        if (desiredMode == activeMode) {
            stabilityCounter = 0;
            pendingMode = desiredMode;
            return;
        }

        // NONE is applied at once, so leaving the overworld or entering water stops the loop
        // without waiting.
        if (desiredMode == AmbientMode.NONE) {
            transitionToMode(desiredMode, player);
            stabilityCounter = 0;
            pendingMode = desiredMode;
            return;
        }

        // The count starts on the tick after pending changes, so a steady CAVE detection switches
        // on its 16th tick: the first tick sets pending, and the next 15 raise the counter to 15.
        if (desiredMode == pendingMode) {
            stabilityCounter++;
            int requiredTicks = desiredMode == AmbientMode.CAVE
                    ? CAVE_ENTER_STABILITY_TICKS
                    : activeMode == AmbientMode.CAVE ? CAVE_EXIT_STABILITY_TICKS : STABILITY_THRESHOLD;
            if (stabilityCounter >= requiredTicks) {
                transitionToMode(desiredMode, player);
                stabilityCounter = 0;
            }
        } else {
            // Any different mode restarts the count, so flicker between two new modes never builds
            // up.
            pendingMode = desiredMode;
            stabilityCounter = 0;
        }
    }

    /**
     * Returns a neutral observation outside the overworld or in water; otherwise it derives indoor
     * state, underground exposure and cave confidence at the player's block and picks a mode from
     * them.
     */
    private static AmbientObservation observeEnvironment(Level level, Player player) {
        if (!level.dimension().equals(Level.OVERWORLD)) {
            return new AmbientObservation(AmbientMode.NONE, IndoorState.OUTDOOR, 0.0f, 0.0f);
        }

        if (player.isInWater()) {
            return new AmbientObservation(AmbientMode.NONE, IndoorState.OUTDOOR, 0.0f, 0.0f);
        }

        BlockPos pos = player.blockPosition();
        // surfaceY is the top of the player's own column and feeds the near-surface indoor test,
        // while the depth scores use the median local surface.
        int surfaceY = level.getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ());
        int localSurfaceY = estimateLocalSurface(level, pos, surfaceY);
        IndoorState indoorState = detectIndoorState(level, pos, surfaceY);
        float undergroundExposure = calculateUndergroundExposure(level, pos, localSurfaceY, indoorState);
        float caveConfidence = calculateCaveConfidence(level, pos, localSurfaceY, indoorState);

        AmbientMode mode = determineMode(level, player, pos, caveConfidence, undergroundExposure);
        return new AmbientObservation(mode, indoorState, undergroundExposure, caveConfidence);
    }

    /**
     * Returns the first match in a fixed priority: cave, precipitation in frozen or arid biomes,
     * thunder, rain, then open-air modes, with WIND as the fallback for arid or open frozen biomes
     * in clear weather.
     */
    private static AmbientMode determineMode(Level level, Player player, BlockPos pos, float caveConfidence, float undergroundExposure) {
        Holder<Biome> biome = level.getBiome(pos);
        BiomeEnvironment environment = classifyBiomeEnvironment(level, biome, pos);

        boolean raining = level.isRaining();
        boolean thundering = level.isThundering();

        // Taking the smoothed value as well keeps CAVE while the average is still high, even if
        // one fresh sample drops.
        float effectiveCaveConfidence = Math.max(caveConfidence, currentCaveConfidence);
        boolean keepCave = activeMode == AmbientMode.CAVE
                && (effectiveCaveConfidence >= CAVE_EXIT_THRESHOLD || undergroundExposure >= CAVE_EXIT_EXPOSURE_LIMIT);
        // Entry tests only the fresh value against 0.70, so a value between the exit and entry
        // limits keeps CAVE if it is active but never starts it.
        if (caveConfidence >= CAVE_ENTER_THRESHOLD || keepCave) {
            return AmbientMode.CAVE;
        }

        // Precipitation in frozen biomes plays the same storm as in arid ones.
        if (environment.frozen() && (raining || thundering)) {
            return AmbientMode.DESERT_STORM;
        }
        if (environment.arid() && (raining || thundering)) {
            return AmbientMode.DESERT_STORM;
        }
        if (thundering) {
            return AmbientMode.THUNDER;
        }
        if (raining) {
            return AmbientMode.RAIN;
        }

        // Arid and open frozen biomes skip this block; frozen vegetated ones such as GROVE, which
        // is listed as both frozen and natural, reach the day and night modes.
        if (!environment.arid() && !environment.frozenOpen()) {
            // WIND at height needs open sky at Y 140 or above and a biome outside the natural
            // list, so a forested peak keeps DAY or NIGHT.
            boolean highAltitude = pos.getY() >= HIGH_ALTITUDE_Y && level.canSeeSky(pos);
            if (highAltitude && !environment.natural()) {
                return AmbientMode.WIND;
            }
            // ocean() holds the open-ocean flag, which excludes frozen biomes.
            if (environment.ocean()) {
                return AmbientMode.OCEAN;
            }

            long timeOfDay = level.getOverworldClockTime() % 24000L;
            // Night spans clock times 13000 to 22999 of each 24000-tick day; for example, 37000 %
            // 24000 = 13000 counts as night.
            boolean night = timeOfDay >= 13000L && timeOfDay < 23000L;

            if (!night && environment.jungle()) {
                return AmbientMode.JUNGLE_DAY;
            }
            return night ? AmbientMode.NIGHT : AmbientMode.DAY;
        }

        return AmbientMode.WIND;
    }

    /**
     * frozenOpen covers frozen oceans, snowy beaches and frozen biomes outside the natural list;
     * the record's ocean slot receives openOcean.
     */
    private static BiomeEnvironment classifyBiomeEnvironment(Level level, Holder<Biome> biome, BlockPos pos) {
        boolean ocean = biome.is(BiomeTags.IS_OCEAN) || biome.is(BiomeTags.IS_BEACH);
        boolean frozenOcean = biome.is(Biomes.FROZEN_OCEAN) || biome.is(Biomes.DEEP_FROZEN_OCEAN);
        boolean snowyBeach = biome.is(Biomes.SNOWY_BEACH);
        boolean frozenBiome = isFrozenBiome(level, biome, pos) || snowyBeach || frozenOcean;
        boolean jungle = biome.is(BiomeTags.IS_JUNGLE);
        boolean natural = isNaturalBiome(biome);
        boolean arid = biome.is(Biomes.DESERT)
                || biome.is(Biomes.BADLANDS)
                || biome.is(Biomes.ERODED_BADLANDS)
                || biome.is(Biomes.WOODED_BADLANDS);

        boolean frozenVegetated = frozenBiome && natural && !frozenOcean && !snowyBeach;
        boolean frozenOpen = frozenBiome && !frozenVegetated;
        boolean openOcean = ocean && !frozenBiome;

        return new BiomeEnvironment(jungle, natural, arid, frozenBiome, frozenVegetated, frozenOpen, openOcean);
    }

    private static boolean isFrozenBiome(Level level, Holder<Biome> biome, BlockPos pos) {
        boolean knownFrozen = biome.is(Biomes.SNOWY_PLAINS)
                || biome.is(Biomes.ICE_SPIKES)
                || biome.is(Biomes.FROZEN_PEAKS)
                || biome.is(Biomes.JAGGED_PEAKS)
                || biome.is(Biomes.SNOWY_SLOPES)
                || biome.is(Biomes.GROVE)
                || biome.is(Biomes.SNOWY_TAIGA)
                || biome.is(Biomes.FROZEN_RIVER);
        // A biome outside the list still counts as frozen when its base temperature is 0.15 or
        // below, it has precipitation, and it would snow at this position.
        boolean coldPrecipitatingBiome = biome.value().getBaseTemperature() <= 0.15f
                && biome.value().hasPrecipitation()
                && biome.value().shouldSnow(level, pos);

        return knownFrozen || coldPrecipitatingBiome;
    }

    private static boolean isNaturalBiome(Holder<Biome> biome) {
        return biome.is(BiomeTags.IS_JUNGLE)
                || biome.is(BiomeTags.IS_FOREST)
                || biome.is(BiomeTags.IS_TAIGA)
                || biome.is(BiomeTags.IS_SAVANNA)
                || biome.is(Biomes.PLAINS)
                || biome.is(Biomes.SUNFLOWER_PLAINS)
                || biome.is(Biomes.MEADOW)
                || biome.is(Biomes.SWAMP)
                || biome.is(Biomes.MANGROVE_SWAMP)
                || biome.is(Biomes.CHERRY_GROVE)
                || biome.is(Biomes.GROVE);
    }

    /**
     * Scores enclosure from 9 sky samples (weight 0.45), walled directions (0.35) and a roof
     * within 6 blocks (0.20), which total 1.0 before damping.
     */
    private static IndoorState detectIndoorState(Level level, BlockPos origin, int surfaceY) {
        int visibleSkySamples = 0;
        int totalSamples = 0;

        for (int offsetX = -SAMPLE_RADIUS; offsetX <= SAMPLE_RADIUS; offsetX += SAMPLE_RADIUS) {
            for (int offsetZ = -SAMPLE_RADIUS; offsetZ <= SAMPLE_RADIUS; offsetZ += SAMPLE_RADIUS) {
                BlockPos sample = origin.offset(offsetX, 0, offsetZ);
                if (level.canSeeSky(sample)) {
                    visibleSkySamples++;
                }
                totalSamples++;
            }
        }

        // totalSamples is always 9, so the division never sees zero.
        float blockedSkyRatio = 1.0f - (float) visibleSkySamples / totalSamples;
        int closedDirections = countClosedDirections(level, origin);
        boolean nearbyRoof = hasNearbyRoof(level, origin);
        boolean closeToSurface = origin.getY() + CAVE_MARGIN >= surfaceY;

        float confidence = 0.0f;
        confidence += blockedSkyRatio * 0.45f;
        confidence += (closedDirections / 4.0f) * 0.35f;
        confidence += nearbyRoof ? 0.20f : 0.0f;

        // Example: full cover, 4 walls and a roof score 1.0, or 0.72 near the surface; with only 1
        // wall the sum of 0.7375 drops to about 0.29 after both factors.
        if (closeToSurface) {
            confidence *= 0.72f;
        }
        if (closedDirections <= 1) {
            confidence *= 0.55f;
        }

        return new IndoorState(clamp(confidence), visibleSkySamples, closedDirections, nearbyRoof);
    }

    /**
     * Any open block in the 3-block run ends that direction early and leaves it uncounted.
     */
    private static int countClosedDirections(Level level, BlockPos origin) {
        int closedDirections = 0;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            boolean closed = true;
            for (int distance = 1; distance <= WALL_CHECK_DISTANCE; distance++) {
                BlockPos checkPos = origin.relative(direction, distance);
                BlockState state = level.getBlockState(checkPos);
                if (!blocksHorizontalView(level, checkPos, state)) {
                    closed = false;
                    break;
                }
            }
            if (closed) {
                closedDirections++;
            }
        }
        return closedDirections;
    }

    /**
     * A block must block motion, occlude, and either render solid or block view; non-solid blocks
     * such as open passages fail the first test.
     */
    private static boolean blocksHorizontalView(Level level, BlockPos pos, BlockState state) {
        return state.blocksMotion()
                && state.canOcclude()
                && (state.isSolidRender() || state.isViewBlocking(level, pos));
    }

    private static boolean hasNearbyRoof(Level level, BlockPos origin) {
        for (int height = 1; height <= ROOF_CHECK_HEIGHT; height++) {
            BlockPos roofPos = origin.above(height);
            BlockState state = level.getBlockState(roofPos);
            // Unlike the wall test, this one skips blocksMotion, so a view-blocking block overhead
            // counts as roof even if it can be walked through.
            if (state.canOcclude() && (state.isSolidRender() || state.isViewBlocking(level, roofPos))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sums depth (0.45), sky closure (0.30 scaled by enclosure), missing sky light (0.15 to 0.35)
     * and walls (0.15); the sum can reach 1.25 and is clamped.
     */
    private static float calculateUndergroundExposure(Level level, BlockPos pos, int localSurfaceY, IndoorState indoorState) {
        // Depth is 0 down to 2 blocks below the local surface and 1 from 20 blocks below; for
        // example, surface 70 and Y 60 give 8 / 18 ≈ 0.44.
        float depthScore = clamp((localSurfaceY - pos.getY() - 2) / 18.0f);
        float skyClosure = skyClosure(level, pos, indoorState);
        float horizontalClosure = indoorState.closedDirections() / 4.0f;
        // Sky light runs from 0 to 15, so full sky light gives 0 closure.
        float lightClosure = 1.0f - level.getBrightness(LightLayer.SKY, pos) / 15.0f;

        // With neither depth nor walls the factor is 0.35, so sky cover alone in a shallow open
        // space weighs little.
        float enclosureFactor = 0.35f + 0.65f * Math.max(depthScore, horizontalClosure);
        return clamp(depthScore * 0.45f
                + skyClosure * enclosureFactor * 0.30f
                + lightClosure * (0.15f + 0.20f * Math.max(depthScore, horizontalClosure))
                + horizontalClosure * 0.15f);
    }

    /**
     * The weights sum to 1.0 and are scaled by 0.35 + 0.65 × depth, so depth dominates: even fully
     * walled, dark and covered, the score passes 0.70 only 15 blocks below the local surface
     * (about 0.72), not 14 (about 0.67), and at the surface it tops out at about 0.19.
     */
    private static float calculateCaveConfidence(Level level, BlockPos pos, int localSurfaceY, IndoorState indoorState) {
        float depthScore = clamp((localSurfaceY - pos.getY() - 2) / 18.0f);
        float skyClosure = skyClosure(level, pos, indoorState);
        float lightClosure = 1.0f - level.getBrightness(LightLayer.SKY, pos) / 15.0f;
        float horizontalClosure = indoorState.closedDirections() / 4.0f;

        float confidence = depthScore * 0.45f
                + skyClosure * 0.25f
                + lightClosure * 0.15f
                + horizontalClosure * 0.15f;
        confidence *= 0.35f + 0.65f * depthScore;

        return clamp(confidence);
    }

    private static float skyClosure(Level level, BlockPos origin, IndoorState indoorState) {
        // The 9 is the sample count, so OUTDOOR's 9 visible samples give 0 closure; the 0.35 cut
        // applies when the player's own block sees sky.
        float closure = 1.0f - indoorState.visibleSkySamples() / 9.0f;
        if (level.canSeeSky(origin)) {
            closure *= 0.35f;
        }
        return closure;
    }

    // Median of a 3x3 grid of surface heights around the origin
    private static int estimateLocalSurface(Level level, BlockPos origin, int fallbackSurfaceY) {
        // Samples are spaced 4 blocks apart (offsets -4, 0, 4); after sorting, index 4 is the
        // median, so one tall tree or pit in the grid does not shift it, and the fallback is used
        // when the median is 0 or below.
        int[] surfaceHeights = new int[9];
        int index = 0;
        for (int offsetX = -SAMPLE_RADIUS * 2; offsetX <= SAMPLE_RADIUS * 2; offsetX += SAMPLE_RADIUS * 2) {
            for (int offsetZ = -SAMPLE_RADIUS * 2; offsetZ <= SAMPLE_RADIUS * 2; offsetZ += SAMPLE_RADIUS * 2) {
                surfaceHeights[index++] = level.getHeight(Heightmap.Types.WORLD_SURFACE,
                        origin.getX() + offsetX,
                        origin.getZ() + offsetZ);
            }
        }
        Arrays.sort(surfaceHeights);
        return surfaceHeights[4] > 0 ? surfaceHeights[4] : fallbackSurfaceY;
    }

    private static void transitionToMode(AmbientMode newMode, Player player) {
        // Because this guard also needs a playing loop, a same-mode call restarts a loop that has
        // gone.
        if (newMode == activeMode && activeSound != null) {
            return;
        }

        // The older fading loop is cancelled at once, so only one loop fades at a time.
        if (fadingSound != null) {
            fadingSound.cancel();
            fadingSound = null;
        }

        if (activeSound != null) {
            // The stopped loop is released by updateFadingSound once it reports finished.
            activeSound.setShouldPlay(false);
            fadingSound = activeSound;
            activeSound = null;
        }

        activeMode = newMode;
        if (newMode == AmbientMode.CAVE) {
            // Entering CAVE stops the game's music.
            Minecraft.getInstance().getMusicManager().stopPlaying();
        }
        // NONE leaves no active loop, but the previous one still fades.
        if (newMode != AmbientMode.NONE) {
            startActiveSound(newMode, player);
        }
    }

    /**
     * On NOT_STARTED the candidate is cancelled and startupPending is set so retryStartup tries
     * again; on success all retry state is cleared.
     */
    private static void startActiveSound(AmbientMode mode, Player player) {
        SoundEvent soundEvent = soundFor(mode);
        if (soundEvent == null) {
            return;
        }

        AmbientLoopSound candidate = new AmbientLoopSound(soundEvent, player, volumeFor(mode));
        SoundEngine.PlayResult result = Minecraft.getInstance().getSoundManager().play(candidate);
        if (result == SoundEngine.PlayResult.NOT_STARTED) {
            candidate.cancel();
            startupPending = true;
            return;
        }

        activeSound = candidate;
        startupPending = false;
        startupAttempts = 0;
        startupRetryTicks = 0;
    }

    private static void updateActiveSound() {
        if (activeSound == null) {
            return;
        }
        // A loop that ended is dropped and flagged for restart unless the mode is NONE.
        if (activeSound.isFinished()) {
            activeSound = null;
            startupPending = activeMode != AmbientMode.NONE;
            return;
        }

        // CAVE keeps its base volume; for example, DAY with indoor confidence 0.5 and exposure
        // 0.35 gives 0.8 × 0.65 × 0.775 ≈ 0.40.
        float targetVolume = volumeFor(activeMode);
        if (activeMode != AmbientMode.CAVE) {
            targetVolume *= indoorMultiplier(currentIndoorConfidence);
            targetVolume *= undergroundMultiplier(currentUndergroundExposure);
        }
        // The floor matters because undergroundMultiplier goes below zero above exposure 0.90
        // (exposure 1.0 gives -0.05).
        activeSound.setTargetVolume(Math.max(0.0f, targetVolume));
    }

    private static void updateFadingSound() {
        if (fadingSound == null) {
            return;
        }
        if (fadingSound.isFinished()) {
            fadingSound = null;
        }
    }

    /**
     * Attempts on every second call while pending, when the mode is not NONE and nothing plays;
     * after 100 attempts it stops until startupPending is set again.
     */
    private static void retryStartup(Player player) {
        if (!startupPending || activeMode == AmbientMode.NONE || activeSound != null) {
            return;
        }
        if (++startupRetryTicks < 2) {
            return;
        }
        startupRetryTicks = 0;
        if (++startupAttempts > STARTUP_RETRY_LIMIT) {
            startupPending = false;
            return;
        }
        startActiveSound(activeMode, player);
    }

    /**
     * RAIN and THUNDER share one sound and differ only in volume; NONE yields null, which
     * startActiveSound treats as nothing to play.
     */
    private static SoundEvent soundFor(AmbientMode mode) {
        return switch (mode) {
            case CAVE -> ModSounds.CAVE_AMBIENCE.get();
            case DAY -> ModSounds.BIRDS_DAY.get();
            case NIGHT -> ModSounds.BIRDS_NIGHT.get();
            case JUNGLE_DAY -> ModSounds.JUNGLES_DAY.get();
            case RAIN, THUNDER -> ModSounds.RAIN_STORM.get();
            case DESERT_STORM -> ModSounds.DESERT_STORM.get();
            case WIND -> ModSounds.WIND.get();
            case OCEAN -> ModSounds.OCEAN_WAVES.get();
            case NONE -> null;
        };
    }

    private static float volumeFor(AmbientMode mode) {
        return switch (mode) {
            case DAY -> VOLUME_DAY;
            case NIGHT -> VOLUME_NIGHT;
            case JUNGLE_DAY -> VOLUME_JUNGLE;
            case RAIN -> VOLUME_RAIN;
            case THUNDER -> VOLUME_THUNDER;
            case DESERT_STORM -> VOLUME_DESERT_STORM;
            case WIND -> VOLUME_WIND;
            case OCEAN -> VOLUME_OCEAN;
            case CAVE -> VOLUME_CAVE;
            case NONE -> 0.0f;
        };
    }

    private static float indoorMultiplier(float confidence) {
        // Linear: confidence 0 gives 1.0, 0.5 gives 0.65, and 1 gives 0.30.
        return 1.0f - (1.0f - INDOOR_MIN_MULTIPLIER) * confidence;
    }

    /**
     * Piecewise-linear curve through 0.10→1.00, 0.20→0.95, 0.30→0.85, 0.40→0.70, 0.50→0.50,
     * 0.60→0.30, 0.70→0.15, 0.80→0.05 and 0.90→0; for example, 0.45 lies halfway between 0.70 and
     * 0.50 and gives 0.60.
     */
    private static float undergroundMultiplier(float exposure) {
        float value = clamp(exposure);
        if (value <= 0.10f) {
            return 1.00f;
        }
        if (value <= 0.20f) {
            return interpolate(value, 0.10f, 1.00f, 0.20f, 0.95f);
        }
        if (value <= 0.30f) {
            return interpolate(value, 0.20f, 0.95f, 0.30f, 0.85f);
        }
        if (value <= 0.40f) {
            return interpolate(value, 0.30f, 0.85f, 0.40f, 0.70f);
        }
        if (value <= 0.50f) {
            return interpolate(value, 0.40f, 0.70f, 0.50f, 0.50f);
        }
        if (value <= 0.60f) {
            return interpolate(value, 0.50f, 0.50f, 0.60f, 0.30f);
        }
        if (value <= 0.70f) {
            return interpolate(value, 0.60f, 0.30f, 0.70f, 0.15f);
        }
        if (value <= 0.80f) {
            return interpolate(value, 0.70f, 0.15f, 0.80f, 0.05f);
        }
        // The last segment also serves values above 0.90, where it continues the slope below zero.
        return interpolate(value, 0.80f, 0.05f, 0.90f, 0.00f);
    }

    private static float interpolate(float value, float leftValue, float leftResult, float rightValue, float rightResult) {
        // rightValue must differ from leftValue; every caller passes segment ends 0.10 apart.
        float progress = (value - leftValue) / (rightValue - leftValue);
        return leftResult + (rightResult - leftResult) * progress;
    }

    private static float clamp(float value) {
        return Math.max(0.0f, Math.min(1.0f, value));
    }

    private static void reset(Level newLevel) {
        // Both loops are cancelled at once, with no fade.
        if (activeSound != null) {
            activeSound.cancel();
        }
        if (fadingSound != null) {
            fadingSound.cancel();
        }
        activeSound = null;
        fadingSound = null;
        activeMode = AmbientMode.NONE;
        pendingMode = AmbientMode.NONE;
        detectedMode = AmbientMode.NONE;
        detectedIndoorState = IndoorState.OUTDOOR;
        currentIndoorConfidence = 0.0f;
        targetIndoorConfidence = 0.0f;
        currentUndergroundExposure = 0.0f;
        targetUndergroundExposure = 0.0f;
        currentCaveConfidence = 0.0f;
        targetCaveConfidence = 0.0f;
        stabilityCounter = 0;
        environmentCheckTicks = 0;
        startupPending = false;
        startupAttempts = 0;
        startupRetryTicks = 0;
        // A null level leaves lastLevel null, so the next tick with a level resets again.
        lastLevel = newLevel;
    }

    private record IndoorState(float confidence, int visibleSkySamples, int closedDirections, boolean nearbyRoof) {
        /**
         * Its 9 visible samples match a fully open sample grid, so neutral observations and resets
         * carry zero sky closure.
         */
        private static final IndoorState OUTDOOR = new IndoorState(0.0f, 9, 0, false);
    }

    /**
     * frozen receives frozenBiome and ocean receives openOcean from classifyBiomeEnvironment.
     */
    private record BiomeEnvironment(
            boolean jungle,
            boolean natural,
            boolean arid,
            boolean frozen,
            boolean frozenVegetated,
            boolean frozenOpen,
            boolean ocean) {
    }

    /**
     * One sample's result, copied into the detected and target fields until the next sample.
     */
    private record AmbientObservation(
            AmbientMode mode,
            IndoorState indoorState,
            float undergroundExposure,
            float caveConfidence) {
    }
}
