package com.dalraria.turnbattle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The player's turn from BattleScreen's menu, with the battle keys (A / D across the
 * buttons, ENTER to confirm): bash with the timing bar, skill, food, defend, run. One battle, in
 * order. Defense 50 keeps the zombie's bullets harmless; offense 0 keeps the zombie standing.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BattleMenuJobTest {
    static HostHarness host;

    @BeforeAll
    static void start() throws Exception {
        host = HostHarness.start();
        host.run("type Kris", "press ENTER", "tick 110", "give minecraft:bread 3");
        host.run("/soulboundlevel set Player 70 0 0 0 50 0 0 0 0", "hit " + plainZombie(host), "tick 1");
    }

    /**
     * Shared across test classes. Each spawn moves 20 blocks on so no zombie is caught in
     * another's battle.
     */
    static int nextZombieX = 2;

    /**
     * Spawns zombies 20 blocks apart (out of each other's battles) until one is not an elite (1 in
     * 40 is, with lives), and returns its id.
     */
    static int plainZombie(HostHarness host) throws Exception {
        while (true) {
            String out = host.run("spawn minecraft:zombie " + nextZombieX + " 0 0");
            nextZombieX += 20;
            // A spawn whose name doesn't start "['Lv." is skipped as an elite.
            Matcher m = Pattern.compile("spawned (\\d+) .*\\['Lv\\.").matcher(out);
            if (m.find()) return Integer.parseInt(m.group(1));
        }
    }

    /** Lets the enemy's turn pass until the menu is back. */
    static String awaitTurn() throws Exception {
        // 30 waits of 20 ticks, 600 ticks at most.
        for (int i = 0; i < 30; i++) {
            String screen = host.run("tick 20", "screen");
            if (screen.contains("Your turn.")) return screen;
        }
        return fail("the turn never came back: " + host.run("screen"));
    }

    static int tp(String screen) {
        // Reads the first "TP <n>" on the screen.
        Matcher m = Pattern.compile("TP (\\d+)").matcher(screen);
        assertTrue(m.find(), screen);
        return Integer.parseInt(m.group(1));
    }

    @Test
    @Order(1)
    void fightBashesThroughTheTimingBar() throws Exception {
        assertTrue(host.run("screen").contains("Your turn."));
        host.run("press ENTER");
        assertTrue(host.run("packets").contains("turnbattle:bash_qte_start"));
        assertTrue(host.run("screen").contains("Press CONFIRM on the mark!"));

        host.run("tick 27", "press ENTER");   // the cursor is on the mark
        String bar = host.run("screen");
        assertTrue(bar.contains("PERFECT!") || bar.contains("GREAT"), bar);
        // One tick for the bash result to reach the screen.
        host.run("tick 1");
        String after = host.run("screen");
        assertTrue(after.contains("damage to Lv.") && after.contains("(BASH)"), after);
        // The refund must leave at least 6 TP.
        assertTrue(tp(after) >= 6, after);   // a timed bash refunds TP
    }

    @Test
    @Order(2)
    void aBarLeftToRunOutStillBashesWithoutTp() throws Exception {
        int before = tp(awaitTurn());
        // 40 ticks with no press let the bar run out. That is a MISS that still bashes and leaves
        // TP unchanged.
        host.run("press ENTER", "tick 40");
        String after = host.run("screen");
        assertTrue(after.contains("MISS"), after);
        assertTrue(after.contains("(BASH)"), after);
        assertEquals(before, tp(after));
    }

    @Test
    @Order(3)
    void skillFoodDefendAndRunEachTakeTheTurn() throws Exception {
        awaitTurn();
        host.run("press D", "press D", "press ENTER");                     // SKILL
        assertTrue(host.run("screen").contains("K-Action"));
        host.run("press ENTER", "tick 1");
        assertTrue(host.run("screen").contains("* K-Action!"));

        awaitTurn();
        host.run("press D", "press D", "press D", "press ENTER");          // ITEM
        assertTrue(host.run("screen").contains("bread x3"));
        host.run("press ENTER", "tick 1");
        // One bread heals 44 HP and leaves two of the three.
        assertTrue(host.run("screen").contains("recovered 44 HP!"));
        assertTrue(host.run("status").contains("2 minecraft:bread"));

        awaitTurn();
        host.run("press A", "press A", "press ENTER", "tick 1");           // DEFEND
        assertTrue(host.run("screen").contains("* Defending!"));

        awaitTurn();
        host.run("press A", "press ENTER", "tick 1");                      // RUN: 55%
        String run = host.run("screen");
        // Either outcome takes the turn, so both pass.
        assertTrue(run.contains("* Couldn't escape!") || run.contains("You escaped!"), run);
    }
}
