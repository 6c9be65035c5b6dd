package com.dalraria.turnbattle;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

/**
 * The bullet-hell enemy turn: after the player's action the server sends ENEMY_TURN, the
 * soul dodges in the box (BulletHellRenderer), each hit goes back as SOUL_HIT and the end of the
 * turn as ENEMY_TURN_RESULT; then the menu comes back. Defense 50 makes the hits harmless.
 */
class EnemyTurnJobTest {

    @Test
    void theSoulDodgesABulletHellTurnAndTheMenuComesBack() throws Exception {
        HostHarness host = HostHarness.start();
        host.run("type Kris", "press ENTER", "tick 110");
        // Sets level 70 with 50 in the fifth stat, which the class comment calls defense.
        host.run("/soulboundlevel set Player 70 0 0 0 50 0 0 0 0", "hit " + BattleMenuJobTest.plainZombie(host), "tick 1");

        host.run("press A", "press A", "press ENTER", "tick 1");   // DEFEND
        assertTrue(host.run("packets").contains("turnbattle:enemy_turn"));
        // While the enemy turn runs, the menu must not be on screen.
        assertFalse(host.run("screen").contains("Your turn."));

        // Holding A and then W moves the soul around the box during the turn.
        host.run("hold A", "tick 100", "release A", "hold W", "tick 60", "release W");
        String screen = "";
        // Polls for up to 10 x 20 = 200 ticks for the menu to come back.
        for (int i = 0; i < 10 && !screen.contains("Your turn."); i++) screen = host.run("tick 20", "screen");
        assertTrue(screen.contains("Your turn."), screen);

        // The server's verdict comes from ENEMY_TURN_RESULT; each SOUL_HIT made it play the hurt sound
        Matcher hit = Pattern.compile("\\* Hit (\\d+) time\\(s\\)").matcher(screen);
        // The hurt sound must match the verdict: heard if any hit was reported, never heard on a
        // flawless turn.
        if (hit.find()) {
            assertTrue(host.run("sounds").contains("turnbattle:snd_hurt"));
        } else {
            assertTrue(screen.contains("* Flawless!") || screen.contains("* You dodged everything!"), screen);
            assertFalse(host.run("sounds").contains("turnbattle:snd_hurt"));
        }
    }
}
