/*
 * Runs the mod the way the loader would: it builds it once with a fresh mod bus and posts the
 * sound RegisterEvent. Each test then places a level and player on the shared client singleton and
 * advances only by ticking it. Results are read from the sound manager's list, where the last
 * entry is the loop now chosen and any earlier ones are loops still fading out. Because the
 * singleton, its sound manager and the tick listener live across tests, leaveWorld must reset them
 * before each test.
 */
package com.brivozo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivozo.init.ModSounds;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Starts the mod as the game would and drives it only by ticking the stand-in client. */
class BrivozoModTest {

    /**
     * One client instance for the whole class; its player, level and sounds carry over between
     * tests unless leaveWorld clears them.
     */
    private static final Minecraft MINECRAFT = Minecraft.getInstance();
    private static final SoundManager SOUNDS = MINECRAFT.getSoundManager();
    /**
     * Height where solid ground ends; on open ground the player stands at y 64.
     */
    private static final int GROUND = 64;
    private static final long DAY = 6000L;
    private static final long NIGHT = 18000L;

    @BeforeAll
    static void startMod() {
        // Run once for the class: each BrivozoMod adds another listener to the global
        // NeoForge.EVENT_BUS, so building it twice would run the handler twice per tick.
        IEventBus modBus = BusBuilder.builder().build();
        new BrivozoMod(modBus);
        modBus.post(new RegisterEvent(Registries.SOUND_EVENT));
    }

    @BeforeEach
    void leaveWorld() {
        // With no player, one tick lets the handler drop whatever the last test left playing. The
        // leaving test shows a null player empties the list within one tick.
        MINECRAFT.player = null;
        MINECRAFT.tick();
        // Switched back on after that tick, because two tests turn the engine off.
        SOUNDS.setEngineLoaded(true);
    }

    @Test
    void loadingTheModBindsEightSoundEventsThatSoundsJsonNames() throws IOException {
        String soundsJson = new String(getClass().getResourceAsStream("/assets/brivozo/sounds.json").readAllBytes(),
                StandardCharsets.UTF_8);
        // One entry for each holder in ModSounds.
        assertEquals(8, ModSounds.SOUND_EVENTS.getEntries().size());
        for (var holder : ModSounds.SOUND_EVENTS.getEntries()) {
            Identifier id = holder.get().location();
            assertEquals(BrivozoMod.MOD_ID, id.namespace());
            // The path must be a top-level key in sounds.json, and that entry must name the file
            // brivozo:ambient/<path>. The next check then finds that file as an .ogg.
            assertTrue(soundsJson.contains("\"" + id.path() + "\": {"), id::toString);
            assertTrue(soundsJson.contains("\"brivozo:ambient/" + id.path() + "\""), id::toString);
            assertNotNull(getClass().getResource("/assets/brivozo/sounds/ambient/" + id.path() + ".ogg"), id::toString);
        }
    }

    @Test
    void theLoopFitsTheSurroundings() {
        // Each scene enters a fresh level at ground level and waits 110 ticks, longer than the
        // roughly 100-tick debounce a first entry gets. The newest loop must then be at its full
        // volume.
        assertScene("birds_day", 0.80f, world("plains", DAY, GROUND));
        assertScene("birds_night", 0.80f, world("plains", NIGHT, GROUND));
        assertScene("jungles_day", 0.75f, world("jungle", DAY, GROUND));
        assertScene("birds_night", 0.80f, world("jungle", NIGHT, GROUND));
        // Thunder raises rain_storm from 0.48 to 0.66; Level.setWeather makes thunder imply rain.
        assertScene("rain_storm", 0.48f, raining(world("plains", DAY, GROUND), false));
        assertScene("rain_storm", 0.66f, raining(world("plains", DAY, GROUND), true));
        // Rain in a biome without precipitation (desert) or one where it snows (snowy_plains, base
        // 0.0 under the 0.15 snow limit) plays desert_storm at 0.60.
        assertScene("desert_storm", 0.60f, raining(world("desert", DAY, GROUND), false));
        assertScene("desert_storm", 0.60f, raining(world("snowy_plains", DAY, GROUND), true));
        assertScene("ocean_waves", 0.65f, world("ocean", DAY, GROUND));
        // At y 150, Biome.shouldSnow gives windswept_hills 0.2 − 70·0.05/40 = 0.1125, under 0.15,
        // while plains gives 0.7125. This matches wind here but birds for plains at 150 in the
        // next test.
        assertScene("wind", 0.35f, world("windswept_hills", DAY, 150));
        assertScene("wind", 0.35f, world("desert", DAY, GROUND));
        assertScene("wind", 0.35f, world("snowy_plains", DAY, GROUND));
    }

    @Test
    void frozenBeachesAndOceansPlayWindWhileVegetatedOrNaturalBiomesKeepTheirBirds() {
        // snowy_beach (0.05) and frozen_ocean (0.0) both snow and carry the beach and ocean tags,
        // yet expect wind rather than ocean_waves.
        assertScene("wind", 0.35f, world("snowy_beach", DAY, GROUND));
        assertScene("wind", 0.35f, world("frozen_ocean", DAY, GROUND));
        // snowy_taiga (−0.5) also snows but is tagged taiga. It keeps birds in clear weather and
        // gets desert_storm in rain.
        assertScene("birds_day", 0.80f, world("snowy_taiga", DAY, GROUND));
        assertScene("desert_storm", 0.60f, raining(world("snowy_taiga", DAY, GROUND), false));
        assertScene("birds_day", 0.80f, world("plains", DAY, 150));
    }

    @Test
    void aDeepEnclosedSpotStartsTheCaveLoopAfter15TicksAndStopsTheMusic() {
        // Music is started so the test can see the cave loop switch it off.
        MINECRAFT.getMusicManager().startPlaying();
        // Depth 20 puts the player in a two-block air pocket at y 44, under 20 blocks of stone
        // with no sky.
        enter(world("plains", DAY, GROUND), 20);
        // One tick short of the cave debounce: nothing plays and music is still on.
        tick(15);
        assertTrue(SOUNDS.getPlaying().isEmpty());
        assertTrue(MINECRAFT.getMusicManager().isPlaying());
        // The 16th tick starts cave_ambience straight at 0.55 with no fade-in and stops the music.
        tick(1);
        assertPlaying("cave_ambience", 0.55f);
        assertFalse(MINECRAFT.getMusicManager().isPlaying());
    }

    @Test
    void outsideTheOverworldOrInWaterTheLoopStopsWithoutDebounce() {
        enter(world("plains", DAY, GROUND), 0);
        tick(110);
        assertPlaying("birds_day", 0.80f);
        // In water the loop must be gone within 45 ticks: a fade from 0.80 at 0.02 per tick takes
        // 40, and the finished sound is then dropped.
        MINECRAFT.player.setInWater(true);
        tick(45);
        assertTrue(SOUNDS.getPlaying().isEmpty());

        // Only the dimension changes, to the Nether. No loop starts there even after 110 ticks.
        MINECRAFT.level = new Level(Level.NETHER, Biomes.byName("plains"), GROUND);
        MINECRAFT.player.setInWater(false);
        tick(110);
        assertTrue(SOUNDS.getPlaying().isEmpty());
    }

    @Test
    void indoorsAndUndergroundOnlyTheCaveLoopKeepsItsVolume() {
        Level level = world("plains", DAY, GROUND);
        enter(level, 0);
        tick(110);
        // Fills a 7×7×3 stone block around the player from y 64 to 66; the dig below reopens the
        // two blocks the player stands in.
        for (int x = -3; x <= 3; x++) {
            for (int y = GROUND; y <= GROUND + 2; y++) {
                for (int z = -3; z <= 3; z++) {
                    level.setBlockAndUpdate(new BlockPos(x, y, z), BlockState.STONE);
                }
            }
        }
        // The player's column now has air at 64 and 65 under stone at 66, so its surface is 67:
        // canSeeSky is false and sky light is 0.
        dig(level, GROUND);
        // Indoors, birds_day is not replaced. It stays the newest sound but fades to nearly silent
        // within 60 ticks.
        tick(60);
        assertEquals("brivozo:birds_day", newest().getLocation().toString());
        assertTrue(newest().getVolume() < 0.05f, () -> "volume " + newest().getVolume());

        // A fresh level 20 deep still ends on cave_ambience at its full 0.55, so the cave loop is
        // not muted this way.
        enter(world("plains", DAY, GROUND), 20);
        tick(100);
        assertPlaying("cave_ambience", 0.55f);
    }

    @Test
    void aModeChangeWaitsForItsDebounceThenTheOldLoopFadesOut() {
        Level level = world("plains", DAY, GROUND);
        enter(level, 0);
        tick(110);
        // Rain begins. After 95 more ticks birds still play at 0.80. After 105 the rain loop is
        // newest, so the switch waits between 96 and 105 ticks.
        level.setWeather(true, false);
        tick(95);
        assertPlaying("birds_day", 0.80f);
        tick(10);
        assertPlaying("rain_storm", 0.48f);
        // The old loop stays listed first while it fades rather than being cut off.
        assertEquals("brivozo:birds_day", SOUNDS.getPlaying().get(0).getLocation().toString());
        // A fade from 0.80 needs 40 ticks, so by now birds_day has reached 0 and been dropped.
        tick(40);
        assertEquals(1, SOUNDS.getPlaying().size());

        // Re-entering the same level: its surface at column 0,0 still reads 64, so the pocket is
        // at y 44.
        enter(level, 20);
        tick(20);
        assertPlaying("cave_ambience", 0.55f);
        // Back on the open surface in rain: cave_ambience is still newest after 25 ticks and
        // rain_storm after 31. Leaving the cave is therefore debounced by 26 to 31 ticks.
        MINECRAFT.player.setPos(0.5, GROUND, 0.5);
        tick(25);
        assertEquals("brivozo:cave_ambience", newest().getLocation().toString());
        tick(6);
        assertEquals("brivozo:rain_storm", newest().getLocation().toString());
    }

    @Test
    void theCaveLoopHoldsAtMiddleDepthButIsNotEnteredThere() {
        Level level = world("plains", DAY, GROUND);
        // At 10 deep the cave loop never starts. After 160 ticks the newest loop is birds_day,
        // held at volume 0.
        enter(level, 10);
        tick(160);
        assertPlaying("birds_day", 0.0f);

        // Starting from a cave 20 deep and then moving to a pocket 10 deep keeps cave_ambience at
        // 0.55.
        enter(world("plains", DAY, GROUND), 20);
        tick(20);
        dig(MINECRAFT.level, GROUND - 10);
        MINECRAFT.player.setPos(0.5, GROUND - 10, 0.5);
        tick(110);
        assertPlaying("cave_ambience", 0.55f);
    }

    @Test
    void aLoopTheEngineDidNotStartOrDroppedIsStartedAgain() {
        // With the engine off, play returns NOT_STARTED and nothing is listed.
        SOUNDS.setEngineLoaded(false);
        enter(world("plains", DAY, GROUND), 0);
        tick(110);
        assertTrue(SOUNDS.getPlaying().isEmpty());
        // Once the engine is back, a retry starts birds_day within 2 ticks at its full 0.80.
        SOUNDS.setEngineLoaded(true);
        tick(2);
        SoundInstance first = newest();
        assertPlaying("birds_day", 0.80f);

        // The instance is removed from the manager directly. Within 3 ticks a new instance, not
        // the old one, plays instead.
        SOUNDS.stop(first);
        tick(3);
        assertPlaying("birds_day", 0.80f);
        assertNotSame(first, newest());
    }

    @Test
    void retriesEndAfterAboutTwoHundredTicks() {
        // If the engine stays off for 310 ticks, turning it on afterwards starts nothing in the
        // next 20 ticks.
        SOUNDS.setEngineLoaded(false);
        enter(world("plains", DAY, GROUND), 0);
        tick(310);
        SOUNDS.setEngineLoaded(true);
        tick(20);
        assertTrue(SOUNDS.getPlaying().isEmpty());
    }

    @Test
    void leavingTheWorldOrChangingLevelCancelsBothLoopsAtOnceAndStartsFresh() {
        Level level = world("plains", DAY, GROUND);
        enter(level, 0);
        tick(110);
        // Leaving the world empties the list on the very next tick, with no fade.
        MINECRAFT.player = null;
        tick(1);
        assertTrue(SOUNDS.getPlaying().isEmpty());

        enter(level, 0);
        tick(110);
        // After the mode switch both loops are listed: the new rain loop and the birds loop fading
        // out.
        level.setWeather(true, false);
        tick(105);
        assertEquals(2, SOUNDS.getPlaying().size());
        // A different Level object, even with the same biome and weather, clears both loops within
        // one tick.
        MINECRAFT.level = raining(world("plains", DAY, GROUND), false);
        tick(1);
        assertTrue(SOUNDS.getPlaying().isEmpty());
        // The new level then waits the full first-entry debounce: nothing at 96 ticks, rain by
        // 106.
        tick(95);
        assertTrue(SOUNDS.getPlaying().isEmpty());
        tick(10);
        assertPlaying("rain_storm", 0.48f);
    }

    /**
     * An overworld level with one biome everywhere; ground is the height where solid stone ends.
     */
    private static Level world(String biome, long clockTime, int ground) {
        Level level = new Level(Level.OVERWORLD, Biomes.byName(biome), ground);
        level.setClockTime(clockTime);
        return level;
    }

    /**
     * Changes the given level in place and returns it, so it can wrap world(...).
     */
    private static Level raining(Level level, boolean thundering) {
        level.setWeather(true, thundering);
        return level;
    }

    /** Puts the player on the level's ground, or in a pocket of air that many blocks under it. */
    private static void enter(Level level, int depth) {
        // Measured at column 0,0, where the player goes. On open ground this equals the ground
        // height, for example 64, even after earlier digs there.
        int ground = level.getHeight(Heightmap.Types.WORLD_SURFACE, 0, 0);
        dig(level, ground - depth);
        MINECRAFT.level = level;
        // x and z of 0.5 floor to the dug column 0,0 in blockPosition.
        MINECRAFT.player = new Player(0.5, ground - depth, 0.5);
    }

    /**
     * Clears the two blocks a player occupies. setBlockAndUpdate also raises the level's top,
     * which getHeight scans down from, but air blocks never count as surface.
     */
    private static void dig(Level level, int y) {
        level.setBlockAndUpdate(new BlockPos(0, y, 0), BlockState.AIR);
        level.setBlockAndUpdate(new BlockPos(0, y + 1, 0), BlockState.AIR);
    }

    private static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            MINECRAFT.tick();
        }
    }

    /**
     * 110 ticks covers the debounce of a first entry (rain appears between 96 and 106 ticks in the
     * leaving test).
     */
    private static void assertScene(String sound, float volume, Level level) {
        enter(level, 0);
        tick(110);
        assertPlaying(sound, volume);
    }

    /**
     * Checks only the newest sound, since older entries may be loops still fading. The 1e-4
     * tolerance absorbs float drift from the 0.02 steps.
     */
    private static void assertPlaying(String sound, float volume) {
        SoundInstance newest = newest();
        assertNotNull(newest, "nothing plays");
        assertEquals("brivozo:" + sound, newest.getLocation().toString());
        assertEquals(volume, newest.getVolume(), 1e-4f);
    }

    /**
     * Last is newest because the manager appends on play and keeps that order; null when nothing
     * plays.
     */
    private static SoundInstance newest() {
        List<SoundInstance> playing = SOUNDS.getPlaying();
        return playing.isEmpty() ? null : playing.get(playing.size() - 1);
    }
}
