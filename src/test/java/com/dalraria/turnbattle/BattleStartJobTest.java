/*
 * Checks that one hit on a freshly spawned zombie, plus one tick, starts a battle on both sides:
 * the server's BattleManager statics, read by field name, hold one battle and the frozen zombie's
 * id, the battle_start packet was sent, and the client shows BattleScreen with its menu.
 */
package com.dalraria.turnbattle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.Set;
import org.junit.jupiter.api.Test;

/** A player hits a zombie and a battle starts. */
class BattleStartJobTest {

    @Test
    void hittingAZombieStartsABattleAndOpensTheBattleScreen() throws Exception {
        HostHarness host = HostHarness.start();
        int zombie = RogueliteJobTest.spawned(host.run("spawn minecraft:zombie"));

        host.run("hit " + zombie, "tick 1");

        assertEquals(1, ((Map<?, ?>) host.staticField("com.dalraria.turnbattle.BattleManager", "activeBattles")).size());
        assertTrue(((Set<?>) host.staticField("com.dalraria.turnbattle.BattleManager", "frozenEntityIds")).contains(zombie));
        assertTrue(host.run("packets").contains("turnbattle:battle_start"));
        String screen = host.run("screen");
        assertTrue(screen.contains("com.dalraria.turnbattle.BattleScreen"), screen);
        assertTrue(screen.contains("FIGHT"), screen);
    }
}
