package com.dalraria.turnbattle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The Knife of Memory in an enclosed room makes a Dark World (its dimension, the fountain pillar, the dark
 * blocks); stepping into a dark block enters it, the pause menu or the knife leaves it, and sealing at the fountain
 * collapses it.
 */
class DarkWorldJobTest {

    @Test
    void aKnifeInAClosedRoomMakesADarkWorldThatIsEnteredLeftAndSealed() throws Exception {
        HostHarness host = HostHarness.start();
        host.run("tick 5", "type Kris", "press ENTER", "tick 110");
        // Without sneaking, the knife only remembers the block beneath, which is stone here.
        host.run("give turnbattle:dark_fountain_knife", "tick 1", "use");
        assertTrue(host.run("chatlog").contains("Remembered minecraft:stone as your Dark World's foundation."));
        assertTrue(host.run("press E", "tick 1", "move 140 186", "screen", "press ESCAPE").contains("Right-click: remember the block beneath you."));

        // In the open, the knife's menu is refused.
        host.run("hold LEFT_SHIFT", "tick 1", "use", "tick 1");
        assertTrue(host.run("chatlog").contains("This area is not fully enclosed..."));

        // A 3x3x2 room of stone around the player.
        for (int y = 64; y <= 66; y++)
            for (int x = -2; x <= 2; x++)
                for (int z = -2; z <= 2; z++)
                    if (y == 66 || Math.abs(x) == 2 || Math.abs(z) == 2) host.run("setblock " + x + " " + y + " " + z + " minecraft:stone");
        // Shift is released after the use so that later uses are plain uses again.
        host.run("use", "tick 1", "release LEFT_SHIFT");
        assertTrue(host.run("screen").contains("DarkWorldCreationScreen"));
        // The fade packet goes out within 21 ticks, and the dark blocks are in place by 80 ticks
        // later.
        host.run("click " + host.textAt("Dark Fountain"), "tick 21");
        assertTrue(host.run("packets").contains("turnbattle:dark_fountain_fade"));
        host.run("tick 80");
        assertEquals("turnbattle:dark_block", host.blockAt(0, 64, 0));

        // Standing in the dark blocks, the player steps into the new world, by its fountain pillar.
        host.run("tick 1");
        assertTrue(host.run("status").contains("in turnbattle:dark_world_1_"));
        assertTrue((Boolean) host.staticField("com.dalraria.turnbattle.DarkFountainClient", "entering"));
        // The Dark World's tint is the game renderer's post shader, loaded through GameRendererInvoker.
        Object renderer = HostHarness.field(host.callOnServer("net.minecraft.class_310", "method_1551"), "field_1773");
        assertTrue(String.valueOf(HostHarness.call(renderer, "getPostProcessorId")).startsWith("turnbattle:shaders/post/dw_tint_"));
        // blockAt reads the player's current world, so these positions are inside the Dark World.
        assertEquals("turnbattle:dark_fountain_block", host.blockAt(0, 64, 0));
        assertEquals("turnbattle:dark_fountain_block", host.blockAt(3, 100, 0));

        // The pause menu has a way out.
        host.run("tick 1", "press ESCAPE", "tick 1");
        host.run("click " + host.textAt("Leave Dark World"), "tick 21");
        // Leaving puts the player at x 4.5, outside the room's east wall at x 2.
        assertTrue(host.run("status").contains("in minecraft:overworld at (4.5, 64.0, 0.5)"));

        // Through a broken wall back into the dark blocks, and out again with the knife.
        host.run("break 2 64 0", "break 2 65 0", "tick 20", "tp 1.5 64 0.5", "tick 1");
        assertTrue(host.run("status").contains("in turnbattle:dark_world_1_"));
        host.run("use", "tick 21");
        assertTrue(host.run("status").contains("in minecraft:overworld"));

        // Sealing at the fountain, after its warning, takes everyone out and the dark blocks with it.
        host.run("tick 40", "tp 1.5 64 0.5", "tick 1", "tp 4.5 64 0.5", "useblock 3 64 0", "tick 1");
        assertTrue(host.run("screen").contains("Seal this Fountain?"));
        host.run("click " + host.textAt("Seal"), "tick 1");
        assertTrue(host.run("packets").contains("turnbattle:dark_fountain_seal_start"));
        // Both the client effect and the server's set of sealing players are live while the seal
        // runs.
        assertTrue((Boolean) host.staticField("com.dalraria.turnbattle.DarkFountainSealEffect", "active"));
        assertFalse(((java.util.Set<?>) host.staticField("com.dalraria.turnbattle.TurnBattleMod", "sealingPlayers")).isEmpty());
        // The seal finishes within 280 ticks and clears sealingPlayers.
        host.run("tick 280");
        assertTrue(host.run("status").contains("in minecraft:overworld"));
        // The room's inside was air before the dark blocks, so air here means they were removed.
        assertEquals("minecraft:air", host.blockAt(0, 64, 0));
        assertTrue(((java.util.Set<?>) host.staticField("com.dalraria.turnbattle.TurnBattleMod", "sealingPlayers")).isEmpty());
    }
}
