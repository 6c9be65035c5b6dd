package com.dalraria.turnbattle;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The end of a battle. A win gives EXP and a level (LEVEL_UPDATE before BATTLE_END) and
 * the screen closes itself; a loss kills the player and the GameOverScreen offers CONTINUE
 * (respawn) or EXIT (title screen). One world, in order.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BattleEndJobTest {
    static HostHarness host;
    /**
     * Set in test 2 and fought again in test 3, so the two tests must run in that order.
     */
    static int strongZombie;

    @BeforeAll
    static void start() throws Exception {
        host = HostHarness.start();
        host.run("type Kris", "press ENTER", "tick 110");
    }

    /** Spawns a zombie with a skeleton a block away (it joins the zombie's battle) until neither is an elite; the zombie's id. */
    static int plainZombieAndSkeleton() throws Exception {
        while (true) {
            // The counter is shared with BattleMenuJobTest, so every spawn lands 20 blocks past
            // the last.
            int x = BattleMenuJobTest.nextZombieX;
            BattleMenuJobTest.nextZombieX += 20;
            // The skeleton is one block from the zombie, close enough to join its battle.
            String out = host.run("spawn minecraft:zombie " + x + " 0 0", "spawn minecraft:skeleton " + (x + 1) + " 0 0");
            // Both spawn lines must show the plain "Lv." name. Otherwise a fresh pair is spawned
            // further on.
            Matcher m = Pattern.compile("spawned (\\d+) \\S+\\['Lv\\.\\d+ [^\\n]*\\nspawned \\d+ \\S+\\['Lv\\.").matcher(out);
            if (m.find()) return Integer.parseInt(m.group(1));
        }
    }

    /** Checks the zombie (ACT, Check) every turn until the party falls to its bullets. */
    static String loseTo(int zombie) throws Exception {
        host.run("hit " + zombie, "tick 1");
        // 200 checks of ten ticks bound the wait, and running out fails the test.
        for (int t = 0; t < 200; t++) {
            String screen = host.run("screen");
            if (screen.contains("GameOverScreen")) return host.run("tick 100", "screen");   // the options fade in
            // D, ENTER, ENTER is ACT and then Check on the zombie, which passes the turn without
            // hurting it.
            if (screen.contains("Your turn.")) host.run("press D", "press ENTER", "press ENTER");
            host.run("tick 10");
        }
        throw new AssertionError("the party never fell: " + host.run("screen"));
    }

    @Test
    @Order(1)
    void winningGivesExpAndALevelAndTheScreenCloses() throws Exception {
        // A zombie met at level 8 (level 5 or more) is worth the 30 EXP level 1 needs; offense and
        // defense 500 fell it and the skeleton beside it with timed bashes before they hurt
        host.run("/soulboundlevel set Player 8");
        int zombie = plainZombieAndSkeleton();
        host.run("/soulboundlevel set Player 1 0 0 500 500 0 0 0 0", "hit " + zombie, "tick 1");
        host.run("press D", "press ENTER", "press S", "press ENTER", "press ENTER", "tick 1");   // ACT on the skeleton: Check
        assertTrue(host.run("screen").contains("entity.minecraft.skeleton — ATK"));
        String screen = "";
        // At most 10 turns, each waiting up to 30 × 20 ticks for the menu.
        for (int turn = 0; turn < 10 && !screen.contains("YOU WON!"); turn++) {
            for (int i = 0; i < 30 && !screen.contains("Your turn."); i++) screen = host.run("tick 20", "screen");
            // A single MERCY button means a single enemy is left.
            boolean oneLeft = screen.indexOf("MERCY ") == screen.lastIndexOf("MERCY ");
            assertFalse(oneLeft && Pattern.compile("\n  Lv\\.\\d+ entity\\.minecraft\\.z\\S*…\n").matcher(screen).find(), screen);   // the zombie fell first: the turn notice names the skeleton
            host.run("press ENTER");                                               // FIGHT
            if (host.run("screen").contains("skeleton  HP")) host.run("press ENTER");   // at the zombie
            host.run("tick 27", "press ENTER", "tick 1");                          // on the mark
            screen = host.run("screen");
        }
        assertTrue(screen.contains("YOU WON!") && screen.contains("EXP") && screen.contains("LEVEL UP! LV "), screen);
        String packets = host.run("packets");
        // The last packet of each kind is compared, so LEVEL_UPDATE must come before BATTLE_END.
        assertTrue(packets.lastIndexOf("turnbattle:level_update") < packets.lastIndexOf("turnbattle:battle_end"), packets);
        assertTrue(((Map<?, ?>) host.staticField("com.dalraria.turnbattle.BattleManager", "activeBattles")).isEmpty());
        assertFalse(host.run("entities").contains("  " + zombie + " class_1642"));   // the body is gone

        // 60 ticks for the win screen to close on its own.
        host.run("tick 60");
        assertTrue(host.run("screen").contains("screen: none"));
    }

    @Test
    @Order(2)
    void losingOpensTheGameOverScreenWhoseContinueRespawns() throws Exception {
        // A zombie met at level 70 is far beyond a level-1 vessel with no defense
        host.run("/soulboundlevel set Player 70");
        // Spawned while at level 70. The drop back to level 1 makes the loss certain.
        strongZombie = BattleMenuJobTest.plainZombie(host);
        host.run("/soulboundlevel set Player 1");

        String over = loseTo(strongZombie);
        assertTrue(over.contains("CONTINUE") && over.contains("EXIT"), over);
        // Health 0 shows the loss killed the player.
        assertTrue(host.run("status").contains("health 0.0/"));

        host.run("press ENTER", "tick 1");   // CONTINUE
        assertTrue(host.run("screen").contains("screen: none"));
        // CONTINUE respawns the player at full health, 20.
        assertTrue(host.run("status").contains("health 20.0/20.0"));
    }

    @Test
    @Order(3)
    void exitLeavesTheWorldForTheTitleScreen() throws Exception {
        loseTo(strongZombie);
        // EXIT is the option to the right of CONTINUE.
        host.run("press D", "press ENTER");   // EXIT
        String screen = host.run("screen");
        assertTrue(screen.contains("net.minecraft.class_442"), screen);   // TitleScreen
    }
}
