// The host's part, done here in place of the game and NeoForge: builds a world around the player, starts the
// mod as NeoForge would, ticks the client for ten seconds and prints once a second what plays.
// Arguments: BIOME TIME_OF_DAY clear|rain|thunder DEPTH (blocks under solid ground; 0 is open ground).
package example;

import com.brivozo.BrivozoMod;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class AmbientExample {
    private static final int GROUND = 64;

    public static void main(String[] args) {
        if (args.length != 4) {
            System.err.println("usage: BIOME TIME_OF_DAY clear|rain|thunder DEPTH");
            System.exit(2);
        }
        Level level = new Level(Level.OVERWORLD, Biomes.byName(args[0]), GROUND);
        level.setClockTime(Long.parseLong(args[1]));
        level.setWeather(args[2].equals("rain"), args[2].equals("thunder"));
        int y = GROUND - Integer.parseInt(args[3]);
        level.setBlockAndUpdate(new BlockPos(0, y, 0), BlockState.AIR);
        level.setBlockAndUpdate(new BlockPos(0, y + 1, 0), BlockState.AIR);

        Minecraft minecraft = Minecraft.getInstance();
        minecraft.level = level;
        minecraft.player = new Player(0.5, y, 0.5);
        IEventBus modBus = BusBuilder.builder().build();
        new BrivozoMod(modBus);
        // NeoForge posts a RegisterEvent for every registry while loading; here only the
        // sound-event one is posted by hand.
        modBus.post(new RegisterEvent(Registries.SOUND_EVENT));

        for (int tick = 1; tick <= 200; tick++) {
            minecraft.tick();
            if (tick % 20 == 0) {
                List<SoundInstance> playing = minecraft.getSoundManager().getPlaying();
                StringBuilder line = new StringBuilder("second " + tick / 20 + ":");
                for (int i = 0; i < playing.size(); i++) {
                    SoundInstance sound = playing.get(i);
                    line.append(i == playing.size() - 1 ? " playing " : " fading ")
                            .append(sound.getLocation()).append(String.format(" at %.2f;", sound.getVolume()));
                }
                System.out.println(playing.isEmpty() ? line + " nothing plays" : line);
            }
        }
    }
}
