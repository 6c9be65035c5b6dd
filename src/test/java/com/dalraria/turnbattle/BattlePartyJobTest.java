package com.dalraria.turnbattle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The party in battle. A recruit (Ness, the preset party member) gets its own turn
 * (PARTY_MEMBER_TURN) that the owner plays from the same menu; a co-op party member within range
 * joins the battle. One world, in order.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BattlePartyJobTest {
    static HostHarness host;

    @BeforeAll
    static void start() throws Exception {
        host = HostHarness.start();
        host.run("type Kris", "press ENTER", "tick 110", "/soulboundlevel set Player 70 0 0 0 50 0 0 0 0");
    }

    /**
     * BattleManager.activeBattles holds one entry per player in a battle.
     */
    static Map<?, ?> battles() throws Exception {
        return (Map<?, ?>) host.staticField("com.dalraria.turnbattle.BattleManager", "activeBattles");
    }

    @Test
    @Order(1)
    void theRecruitActsOnItsOwnTurn() throws Exception {
        host.run("/party ness", "hit " + BattleMenuJobTest.plainZombie(host), "tick 1");
        assertTrue(host.run("screen").contains("  Ness\n"));

        // Defending ends Kris's turn and hands the next one to Ness.
        host.run("press A", "press A", "press ENTER", "tick 1");   // Kris defends
        assertTrue(host.run("packets").contains("turnbattle:party_member_turn"));
        assertTrue(host.run("screen").contains("Ness's turn."));
        host.run("press ENTER", "tick 27", "press ENTER", "tick 1");   // Ness bashes on the mark
        assertTrue(host.run("screen").contains("* Ness dealt"));

        // ESCAPE then ENTER gives the battle up. The map must be empty before test 2 starts its
        // own battle.
        host.run("press ESCAPE", "press ENTER", "tick 1");   // give up the battle
        assertTrue(battles().isEmpty());
    }

    @Test
    @Order(2)
    void aPartyMemberNearbyJoinsTheBattle() throws Exception {
        // 60 ticks for the invite and accept to go through.
        host.run("addplayer Bob", "/party invite Bob", "as Bob /party accept Player", "tick 60");
        assertTrue(host.run("chatlog").contains("Bob joined the party!"));

        host.run("hit " + BattleMenuJobTest.plainZombie(host), "tick 1");

        assertTrue(host.run("inbox Bob").contains("payload turnbattle:battle_start"));
        String screen = host.run("screen");
        assertTrue(screen.contains("  Bob\n") && screen.contains("A new ally joined the battle!"), screen);
        assertFalse(screen.contains("  Ness\n"), screen);   // a second player takes the recruit's place
        assertEquals(2, battles().size());
        // The two players' entries point at the same battle state.
        assertSame(battles().values().toArray()[0], battles().values().toArray()[1]);
    }
}
