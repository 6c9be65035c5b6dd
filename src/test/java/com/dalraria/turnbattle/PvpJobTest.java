package com.dalraria.turnbattle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import org.junit.jupiter.api.Test;

/** Job 3: a player hits another player: PVP_BATTLE_START goes to both, each sees the other as the foe. */
class PvpJobTest {

    @Test
    void hittingAPlayerStartsAPvpBattleForBoth() throws Exception {
        HostHarness host = HostHarness.start();
        host.run("type Kris", "press ENTER", "tick 110");
        String bob = host.run("addplayer Bob").replaceAll("(?s).*'Bob'/(\\d+),.*", "$1");

        host.run("hit " + bob, "tick 1");

        assertTrue(host.run("packets").contains("turnbattle:pvp_battle_start"));
        assertTrue(host.run("inbox Bob").contains("payload turnbattle:pvp_battle_start"));
        String screen = host.run("screen");
        assertTrue(screen.contains("BattleScreen") && screen.contains("  Bob\n") && screen.contains("SHIELD"), screen);
        Map<?, ?> battles = (Map<?, ?>) host.staticField("com.dalraria.turnbattle.BattleManager", "activeBattles");
        assertEquals(2, battles.size());
        assertSame(battles.values().toArray()[0], battles.values().toArray()[1]);
    }
}
