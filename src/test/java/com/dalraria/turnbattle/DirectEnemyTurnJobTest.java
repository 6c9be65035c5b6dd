package com.dalraria.turnbattle;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

/**
 * Job 6, the direct-damage enemy turn: a vessel made with the "Direct Damage" battle style is
 * attacked with the enemy's skills: DIRECT_ENEMY_TURN plays the attack on BattleScreen, which
 * answers DIRECT_ENEMY_TURN_RESULT with the damage taken (the server waits for it, with no
 * timeout), and the turn comes back; a move that deals no damage (Zombie Roar) hands it on too.
 */
class DirectEnemyTurnJobTest {

    @Test
    void aDirectAttackIsAnsweredWithTheDamageTakenAndTheMenuComesBack() throws Exception {
        HostHarness host = HostHarness.start();
        // The battle style is chosen when the vessel is made: scroll the creation screen to it
        host.run("type Kris", "screen", "scroll 200 120 -30", "screen", "click 200 150", "press ENTER", "tick 110");
        host.run("/party ness", "hit " + BattleMenuJobTest.plainZombie(host), "tick 1");

        String screen = "";
        boolean hitKris = false, roared = false;
        // Some attacks are not aimed at Kris (a roar, or a hit on Ness): defend until one is and one roar came
        for (int turn = 0; turn < 60 && !(hitKris && roared); turn++) {
            host.run("press A", "press A", "press ENTER", "tick 1");   // DEFEND, for Kris or Ness
            for (int i = 0; i < 10 && !(screen = host.run("tick 10", "screen")).contains("turn."); i++) { }
            if (!roared && screen.contains("Zombie Roar")) {
                roared = true;   // the enemy acts after Ness, so the turn is Kris's again
                assertTrue(screen.contains("Your turn.") && !screen.contains("Ness's turn."), screen);
            }
            hitKris |= Pattern.compile("\\* Lv\\..* used .* on Kris\\.").matcher(screen).find();
        }
        assertTrue(host.run("packets").contains("turnbattle:direct_enemy_turn"));
        assertTrue(hitKris && roared, screen);
        Matcher health = Pattern.compile("health ([\\d.]+)/20\\.0").matcher(host.run("tick 40", "status"));
        assertTrue(health.find());
        assertTrue(Float.parseFloat(health.group(1)) < 20f);
    }
}
