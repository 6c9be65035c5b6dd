/*
 * Checks that the mod removes regeneration, hunger and damage from mobs or inside a battle,
 * freezes the battling mob, lifts the vanilla max-health cap and shows vessel names in chat. Every
 * test shares one harness and world started once, so state carries over and @Order, not
 * declaration order, sets the sequence: chat runs first, then damage, then frozen mobs, then max
 * health.
 */
package com.dalraria.turnbattle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The rules the mod holds in the world. One world, in order. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GameRulesJobTest {
    static HostHarness host;
    /**
     * Set by the Order 2 test when it starts the battle, then read by Order 3 to find that same
     * zombie.
     */
    static int zombie;

    /**
     * Looks up an entity id in the player's world by reflection; callers invoke it inside onServer
     * so it runs on the server thread.
     */
    static Object entity(int id) throws Exception {
        return HostHarness.call(HostHarness.call(host.player(), "method_37908"), "method_8469", id);
    }

    @BeforeAll
    static void start() throws Exception {
        host = HostHarness.start();
        host.run("type Kris", "press ENTER", "tick 110");
    }

    @Test
    @Order(2)
    void noRegenerationNoHungerAndNoDamageFromMobsOrInBattle() throws Exception {
        // The 200 ticks that follow show no regeneration: health stays at the 17 left.
        host.run("tp 0.5 62 0.5", "tick 3", "tp 0.5 64 0.5", "tick 200"); // three ticks with the head in the stone floor
        assertTrue(host.run("status").contains("health 17.0/20.0"));

        host.onServer(() -> HostHarness.call(HostHarness.call(host.player(), "method_7344"), "method_7580", 5));
        host.run("tick 1");
        // The 5 written just before reads back as 20 after one tick.
        assertEquals(20, host.onServer(() -> HostHarness.call(HostHarness.call(host.player(), "method_7344"), "method_7586")));

        zombie = RogueliteJobTest.spawned(host.run("spawn minecraft:zombie"));
        // Being hit starts a battle without any health loss.
        host.run("hitby " + zombie + " 5", "tick 1");
        assertTrue(host.run("status").contains("health 17.0/20.0"));
        assertTrue(host.run("screen").contains("BattleScreen"));
        // The same suffocation inside the battle now costs nothing.
        host.run("tp 0.5 62 0.5", "tick 3", "tp 0.5 64 0.5");
        assertTrue(host.run("status").contains("health 17.0/20.0"));
    }

    @Test
    @Order(3)
    void aMobInTheBattleStaysFrozenAndOthersLetTheBattlingPlayerBe() throws Exception {
        int other = RogueliteJobTest.spawned(host.run("spawn minecraft:zombie 0 0 3"));
        host.onServer(() -> {
            HostHarness.call(entity(zombie), "method_18800", 0.0, 0.5, 0.0); // a push upward
            HostHarness.call(entity(other), "method_5980", host.player()); // the other zombie takes the player as its target
            return null;
        });
        host.run("tick 2");
        // After the upward push and two ticks, the battling zombie is still at y 64.0.
        assertTrue(host.run("entities").contains("'/" + zombie + ", 2.5, 64.0, 0.5]"));
        assertNull(host.onServer(() -> HostHarness.call(entity(other), "method_5968")));
    }

    @Test
    @Order(4)
    void maxHealthGoesPastTheGamesCapOf1024() throws Exception {
        host.run("/soulboundlevel set Player 70 0 0 0 0 0 0 5000 0", "tick 1");
        // A 5000 in that stat slot gives a max health of 12895, well past 1024.
        assertTrue(host.run("status").contains("/12895.0"), host.run("status"));
    }

    @Test
    @Order(1)
    void chatNamesThePlayerByTheVesselName() throws Exception {
        host.run("press Y", "tick 1", "chat hello", "tick 1");
        assertTrue(host.run("chatlog").contains("<Kris> hello"));
    }
}
