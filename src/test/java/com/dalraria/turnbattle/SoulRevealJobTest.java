/*
 * Checks, while R is held, after it is released and with lava nearby, the signs of a revealed
 * soul: the player's method_5851 flag, a team whose name starts with sb_soul_, a level-12 light
 * block at 0 64 0, and an entry for the player's uuid in SoulGlowRenderer.glowingPlayers.
 */
package com.dalraria.turnbattle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import org.junit.jupiter.api.Test;

/** Holding R reveals the soul (glow team, light block, SOUL_GLOW); lava nearby makes it glow too. */
class SoulRevealJobTest {

    @Test
    void holdingRRevealsTheSoulAndLavaNearbyMakesItGlow() throws Exception {
        HostHarness host = HostHarness.start();
        host.run("tick 5", "type Kris", "press ENTER", "tick 110");
        Object player = host.player();
        Object uuid = HostHarness.call(player, "method_5667");

        // Two ticks are enough for the reveal to appear on the server and on the client.
        host.run("hold R", "tick 2");
        assertTrue((Boolean) host.onServer(() -> HostHarness.call(player, "method_5851")));
        // The team is found by the player's name string, through the server.
        Object team = host.onServer(() -> HostHarness.call(HostHarness.call(host.server(), "method_3845"), "method_1164",
                HostHarness.call(HostHarness.call(player, "method_5477"), "getString")));
        assertTrue(HostHarness.call(team, "method_1197").toString().startsWith("sb_soul_"));
        // The light block stands at 0 64 0, where the player stands.
        assertEquals("minecraft:light{level=12}", host.blockAt(0, 64, 0));
        assertTrue(((Map<?, ?>) host.staticField("com.dalraria.turnbattle.SoulGlowRenderer", "glowingPlayers")).containsKey(uuid));

        host.run("release R", "tick 2");
        assertEquals("minecraft:air", host.blockAt(0, 64, 0));
        assertFalse((Boolean) host.onServer(() -> HostHarness.call(player, "method_5851")));
        assertFalse(((Map<?, ?>) host.staticField("com.dalraria.turnbattle.SoulGlowRenderer", "glowingPlayers")).containsKey(uuid));

        // Lava within five blocks lights the soul up with no key held; walking away puts it out.
        host.run("setblock 3 64 0 minecraft:lava", "tick 6");
        assertTrue((Boolean) host.onServer(() -> HostHarness.call(player, "method_5851")));
        assertTrue(((Map<?, ?>) host.staticField("com.dalraria.turnbattle.SoulGlowRenderer", "glowingPlayers")).containsKey(uuid));
        // At 20 blocks the lava is out of reach, so the glow goes out.
        host.run("tp 20 64 0", "tick 6");
        assertFalse((Boolean) host.onServer(() -> HostHarness.call(player, "method_5851")));
    }
}
