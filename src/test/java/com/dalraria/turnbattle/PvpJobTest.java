package com.dalraria.turnbattle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import org.junit.jupiter.api.Test;

/** A player is hit by another player: PVP_BATTLE_START goes to both, each sees the other as the foe. */
class PvpJobTest {

    @Test
    void beingHitByAPlayerStartsAPvpBattleForBoth() throws Exception {
        // Every step runs in the one game this harness starts; the clicks and keys go to its
        // client.
        HostHarness host = HostHarness.start();
        host.run("type Kris", "press ENTER", "tick 110", "/soulboundlevel set Player 1 0 0 1 0 0 0 0 0");   // more offense: Kris acts first
        String bob = host.run("addplayer Bob").replaceAll("(?s).*'Bob'/(\\d+),.*", "$1");

        // Bob attacks Kris, whose entity is looked up through the harness; one tick lets the
        // server start the battle and send its packets.
        host.run("as Bob hit " + HostHarness.call(host.player(), "method_5628"), "tick 1");

        assertTrue(host.run("packets").contains("turnbattle:pvp_battle_start"));
        assertTrue(host.run("inbox Bob").contains("payload turnbattle:pvp_battle_start"));
        String screen = host.run("screen");
        // "  Bob\n" matches Bob's name on a line of its own in the screen dump, not as part of
        // other text.
        assertTrue(screen.contains("BattleScreen") && screen.contains("  Bob\n") && screen.contains("SHIELD"), screen);
        // Each player is a key in activeBattles, and both keys must lead to the very same battle
        // object, not two battles.
        Map<?, ?> battles = (Map<?, ?>) host.staticField("com.dalraria.turnbattle.BattleManager", "activeBattles");
        assertEquals(2, battles.size());
        assertSame(battles.values().toArray()[0], battles.values().toArray()[1]);

        host.run("press ENTER", "tick 40");   // a bash: the BATTLE_STATE after it keeps Bob as the foe
        screen = host.run("screen");
        assertTrue(screen.contains("  Bob\n") && screen.contains("(BASH)"), screen);
    }
}
