/*
 * Checks the HP bar in the world outside battle and the campfire rest. Damage comes from moving
 * the player into the stone floor for a few ticks; health, packets, sounds, chat and screen text
 * are read back through the host. The two tests share one world in order, so test 2 reads the
 * packet log after test 1's heal.
 */
package com.dalraria.turnbattle;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The world HP bar on damage and heal outside battle, and resting at a campfire. One world, in order. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WorldHudJobTest {
    static HostHarness host;

    @BeforeAll
    static void start() throws Exception {
        host = HostHarness.start();
        // The campfire at 1, 64, 0 is used by both tests.
        host.run("type Kris", "press ENTER", "tick 110", "setblock 1 64 0 minecraft:campfire");
    }

    @Test
    @Order(1)
    void damageOutsideBattleShowsTheHpBarAndACampfireRestHealsIt() throws Exception {
        host.run("tp 0.5 62 0.5", "tick 3", "tp 0.5 64 0.5", "tick 12"); // three ticks with the head in the stone floor
        // Three ticks in the floor take health from 20 to 17.
        assertTrue(host.run("status").contains("health 17.0/20.0"));
        assertTrue(host.run("packets").contains("turnbattle:world_damage_hud"));
        String hud = host.run("screen");
        assertTrue(hud.contains("Kris") && hud.contains("17/20"), hud);

        // Used with an empty hand, so it rests: health goes back to full, a heal packet is sent
        // and a sound plays.
        host.run("useblock 1 64 0", "tick 12");
        assertTrue(host.run("chatlog").contains("Rested at the campfire. HP fully restored."));
        assertTrue(host.run("status").contains("health 20.0/20.0"));
        assertTrue(host.run("packets").contains("turnbattle:overworld_heal"));
        assertTrue(host.run("sounds").contains("turnbattle:snd_power"));
        assertTrue(host.run("screen").contains("20/20"));
    }

    @Test
    @Order(2)
    void aCampfireUsedWithSomethingInHandDoesNotRest() throws Exception {
        // Two ticks in the floor give 18/20; the bread is given only afterward, so the hand is
        // full at the campfire.
        host.run("tp 0.5 62 0.5", "tick 2", "tp 0.5 64 0.5", "tick 12", "give minecraft:bread");
        host.run("useblock 1 64 0", "tick 12");
        assertTrue(host.run("status").contains("health 18.0/20.0"));
        // At most one heal line may be logged (the heal in test 1), so no second heal was sent.
        assertFalse(host.run("packets").lines().filter(l -> l.contains("overworld_heal")).count() > 1);
    }
}
