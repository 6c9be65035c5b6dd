package com.dalraria.turnbattle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import org.junit.jupiter.api.Test;

/**
 * A boss beacon stands where the structure generated; using it opens the lobby, the host picks a difficulty
 * and begins, the boss battle is won for loot and the beacon goes; until then it cannot be mined.
 */
class BossBeaconJobTest {

    @Test
    void theHostBeginsABossBattleAtTheBeaconAndWinsItsLoot() throws Exception {
        HostHarness host = HostHarness.start();
        host.run("tick 5", "type Kris", "press ENTER", "tick 110");
        // Offense and defense 500 let the boss fall to timed bashes.
        host.run("/soulboundlevel set Player 1 0 0 500 500 0 0 0 0");
        assertTrue(host.run("structure turnbattle:boss_beacon").contains("placed"));
        assertEquals("minecraft:field_10327", host.blockAt(8, 65, 8));

        // Bob found it first and hosts; the player only waits, and its clicks begin nothing.
        host.run("addplayer Bob", "as Bob useblock 8 65 8", "useblock 8 65 8", "tick 1");
        String lobby = host.run("screen");
        assertTrue(lobby.contains("BossBeaconScreen") && lobby.contains("Bob") && lobby.contains("Waiting for host"), lobby);
        // As a non-host, clicking a difficulty and the waiting label starts no battle.
        host.run("click " + host.textAt("Medium"), "tick 1");
        host.run("click " + host.textAt("⏳  Waiting for host…"), "tick 1");
        assertTrue(host.run("screen").contains("Waiting for host"));
        assertTrue(((Map<?, ?>) host.staticField("com.dalraria.turnbattle.BattleManager", "activeBattles")).isEmpty());
        host.run("press ESCAPE", "tick 1");

        // The player's own beacon, a chunk away: it cannot be mined; the player hosts, picks Medium and begins.
        host.run("tp 40 64 8", "structure turnbattle:boss_beacon");
        assertTrue(host.run("break 40 65 8").contains("did not break"));
        assertTrue(host.run("chatlog").contains("This structure cannot be mined."));
        host.run("useblock 40 65 8", "tick 1");
        host.run("click " + host.textAt("Medium"), "tick 1");
        host.run("click " + host.textAt("⚔  BEGIN BATTLE  ⚔"), "tick 5");
        String battle = host.run("screen");
        // Medium gives the boss 2 lives.
        assertTrue(battle.contains("BattleScreen") && battle.contains("[Medium Boss]") && battle.contains("LIVES 2/2"), battle);

        String screen = battle;
        // Up to 20 turns, each one FIGHT and a press on the mark 27 ticks later.
        for (int turn = 0; turn < 20 && !screen.contains("YOU WON!"); turn++) {
            for (int i = 0; i < 30 && !screen.contains("Your turn."); i++) screen = host.run("tick 20", "screen");
            host.run("press ENTER", "tick 27", "press ENTER", "tick 1");   // FIGHT, on the mark
            screen = host.run("screen");
        }
        assertTrue(screen.contains("YOU WON!"), screen);
        // 4 iron ingots, matching the "+4x" chat line.
        assertTrue(host.run("status").contains("4 minecraft:iron_ingot"));
        assertTrue(host.run("chatlog").contains("Boss defeated!  +4x"));
        // After the win, both the beacon block and the block beneath it are gone.
        assertEquals("minecraft:air", host.blockAt(40, 65, 8));
        assertEquals("minecraft:air", host.blockAt(40, 64, 8));

        // At Hard the boss's attack is scaled up too, and the battle begins the same way.
        host.run("tp 72 64 8", "structure turnbattle:boss_beacon", "useblock 72 65 8", "tick 1");
        host.run("click " + host.textAt("Hard"), "tick 1");
        host.run("click " + host.textAt("⚔  BEGIN BATTLE  ⚔"), "tick 5");
        battle = host.run("screen");
        assertTrue(battle.contains("BattleScreen") && battle.contains("[Hard Boss]"), battle);
    }
}
