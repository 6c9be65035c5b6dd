/*
 * Names the character, lets a plain zombie strike the player, then checks the server's battle
 * records and the client's screen. The zombie's hit must start a battle instead of dealing damage.
 */
package com.dalraria.turnbattle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.Set;
import org.junit.jupiter.api.Test;

/** A zombie hits the player: no damage is taken, a battle starts and BattleScreen opens. */
class MobInitiatedBattleJobTest {

    @Test
    void aZombieHittingThePlayerStartsABattle() throws Exception {
        HostHarness host = HostHarness.start();
        host.run("type Kris", "press ENTER", "tick 110");
        int zombie = BattleMenuJobTest.plainZombie(host);

        // The harness reply to the hit must say no damage was taken.
        assertTrue(host.run("hitby " + zombie).contains("hit by (no damage)"));
        host.run("tick 1");

        // Exactly one entry in activeBattles means this one hit started a single battle.
        assertEquals(1, ((Map<?, ?>) host.staticField("com.dalraria.turnbattle.BattleManager", "activeBattles")).size());
        assertTrue(((Set<?>) host.staticField("com.dalraria.turnbattle.BattleManager", "frozenEntityIds")).contains(zombie));
        String screen = host.run("screen");
        // HP 20/20 on the battle screen shows the strike took no health.
        assertTrue(screen.contains("com.dalraria.turnbattle.BattleScreen") && screen.contains("HP 20/20"), screen);
    }
}
