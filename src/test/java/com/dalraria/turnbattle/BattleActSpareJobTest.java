/*
 * Drives one zombie battle through a host harness by sending key presses and ticks, then checks
 * the rendered screen text, the sent packets and the manager's activeBattles map. Setup opens the
 * battle once. Both tests continue that same battle, so @Order fixes their sequence. The first
 * test checks that an early spare leaves the battle running. The second raises mercy in four steps
 * and then spares to end the battle.
 */
package com.dalraria.turnbattle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.regex.Pattern;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * ACT and spare from BattleScreen. A zombie's "Mimic" raises its mercy by 25%; at 100%
 * SPARE ends the battle with "mercy". One battle, in order; defense 50 keeps the bullets harmless.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BattleActSpareJobTest {
    /**
     * Shared by both tests; the second test picks up the battle that the first one leaves open.
     */
    static HostHarness host;

    @BeforeAll
    static void start() throws Exception {
        host = HostHarness.start();
        host.run("type Kris", "press ENTER", "tick 110");
        // The 50 among these stat values is the defense that the class comment says keeps bullets
        // harmless; hitting the zombie then starts the battle.
        host.run("/soulboundlevel set Player 70 0 0 0 50 0 0 0 0", "hit " + BattleMenuJobTest.plainZombie(host), "tick 1");
    }

    /**
     * Polls up to 30 times at 20 ticks each, so it waits at most 600 ticks before failing with the
     * current screen in the message.
     */
    static String awaitTurn() throws Exception {
        for (int i = 0; i < 30; i++) {
            String screen = host.run("tick 20", "screen");
            if (screen.contains("Your turn.")) return screen;
        }
        throw new AssertionError("the turn never came back: " + host.run("screen"));
    }

    @Test
    @Order(1)
    void spareBeforeTheMercyIsFullOnlyTakesTheTurn() throws Exception {
        // Four D presses move the cursor along to SPARE; afterwards the map must still hold
        // exactly one battle.
        host.run("press D", "press D", "press D", "press D", "press ENTER", "tick 1");   // SPARE
        assertTrue(host.run("screen").contains("isn't ready to spare..."));
        assertEquals(1, ((Map<?, ?>) host.staticField("com.dalraria.turnbattle.BattleManager", "activeBattles")).size());
    }

    @Test
    @Order(2)
    void mimicFourTimesThenSpareEndsTheBattleWithMercy() throws Exception {
        // Each Mimic adds 25, so the screen should read 25, 50, 75 and then 100 percent in turn.
        for (int mercy = 25; mercy <= 100; mercy += 25) {
            awaitTurn();
            host.run("press D", "press ENTER");                       // ACT: Check, Mimic
            String acts = host.run("screen");
            assertTrue(acts.contains("Check") && acts.contains("Mimic"), acts);
            // S moves the cursor from Check down to Mimic.
            host.run("press S", "press ENTER", "tick 1");
            assertTrue(host.run("screen").contains("MERCY " + mercy + "%"));
        }
        assertTrue(host.run("packets").contains("turnbattle:spare_threshold_update"));
        assertTrue(host.run("screen").contains("can now be spared!"));

        awaitTurn();
        host.run("press D", "press D", "press D", "press D", "press ENTER", "tick 1");   // SPARE
        String end = host.run("screen");
        assertTrue(end.contains("You showed MERCY!"));
        // A line that holds only indented digits is how a damage number would appear, so none may
        // be found.
        assertFalse(Pattern.compile("\n  \\d+\n").matcher(end).find(), end);   // a spare draws no damage number
        // An empty map shows the manager removed the battle once the spare ended it.
        assertTrue(((Map<?, ?>) host.staticField("com.dalraria.turnbattle.BattleManager", "activeBattles")).isEmpty());
    }
}
