package com.dalraria.turnbattle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;

/**
 * The morality route: a won battle counts a kill on the route, and the tenth kill warns
 * of the ruthless route (MORALITY_EVENT -> the warning on screen).
 */
class MoralityJobTest {

    @Test
    void aWonBattleCountsAKillAndTheTenthKillWarnsOfTheRuthlessRoute() throws Exception {
        HostHarness host = HostHarness.start();
        host.run("type Kris", "press ENTER", "tick 110", "/soulboundlevel set Player 1 0 0 5000 5000 0 0 5000 0");
        host.run("hit " + BattleMenuJobTest.plainZombie(host), "tick 2");   // an elite's lives would outlast the bashes
        StoryJobTest.winBattle(host);
        assertEquals(1, host.callInGame(InGame.class, "routeKills"));

        // Nine more kills, as the battle end reports them.
        for (int i = 0; i < 9; i++) host.callInGame(InGame.class, "battleEnd", "win");
        assertTrue(host.run("packets").contains("turnbattle:morality_event"));
        // The packet has already arrived; the warning is read off the screen only after 110 ticks
        // have passed.
        String screen = host.run("tick 110", "screen");
        assertTrue(screen.contains("You feel a little less like yourself."), screen);
    }

    /** Runs on the server thread inside the game's class loader. */
    public static final class InGame {
        public static int routeKills(MinecraftServer s) {
            return BattleData.get(s).getOrCreate(s.method_3760().method_14566("Player").method_5667()).routeKills;
        }

        public static void battleEnd(MinecraftServer s, String outcome) {
            MoralityManager.onBattleEnd(s.method_3760().method_14566("Player"), outcome);
        }
    }
}
