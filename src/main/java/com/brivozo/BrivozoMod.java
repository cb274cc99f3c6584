/*
 * Mod entry point: the constructor queues the sound events for registration on the mod bus and
 * runs the ambient tick handler after every client tick.
 */
package com.brivozo;

import com.brivozo.handler.ClientTickHandler;
import com.brivozo.init.ModSounds;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

@Mod(BrivozoMod.MOD_ID)
public final class BrivozoMod {

    public static final String MOD_ID = "brivozo";

    public BrivozoMod(IEventBus modEventBus) {
        ModSounds.SOUND_EVENTS.register(modEventBus);
        // Client tick events are posted on the game-wide NeoForge bus, not the mod bus; Post runs
        // the handler after the rest of each tick.
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, event -> ClientTickHandler.onClientTick());
    }
}
