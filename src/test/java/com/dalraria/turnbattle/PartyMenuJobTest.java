package com.dalraria.turnbattle;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The party menu on M: stats, the items tab, the party tab and the story tab. */
class PartyMenuJobTest {

    @Test
    void theMenuSpendsAndResetsStatsAndFeedsAndFavoritesFood() throws Exception {
        HostHarness host = HostHarness.start();
        host.run("type Kris", "press ENTER", "tick 101", "press M", "tick 1");
        String screen = host.run("screen");
        assertTrue(screen.contains("PartyScreen") && screen.contains("Vitality"), screen);

        // With no stat points there is no "+" and a click on its place spends nothing.
        assertFalse(screen.contains("\n  +\n"), screen);
        // 23 134 is where Vitality's "+" sits; max HP stays at 20.
        host.run("click 23 134", "tick 1", "press ESCAPE", "press M", "tick 1");
        assertTrue(host.run("screen").contains("20 / 20"));

        // Level 2 gives 3 points; + Vitality (STAT_SPEND) raises the max HP by 10, as the server sends back.
        host.run("press ESCAPE", "/soulboundlevel set Player 2", "press M", "tick 1", "click 23 134", "tick 1",
                "press ESCAPE", "press M", "tick 1");
        // The max HP is 20 + 10 = 30, and health stays at 20.
        assertTrue(host.run("screen").contains("20 / 30"));

        // Items tab: the star (FAVORITE_TOGGLE, FAVORITE_SYNC back) and Eat (ITEM_FEED) heal with the bread and use it.
        host.run("give minecraft:bread 2", "tick 1", "click 340 130");
        assertTrue(host.run("screen").contains("item.minecraft.bread x2"));
        host.run("click 26 72", "tick 1");
        assertTrue(host.run("screen").contains("★"));
        host.run("click 250 73", "tick 1");
        String status = host.run("status");
        // The bread heals to the new full 30, and one of the two loaves is used.
        assertTrue(status.contains("health 30.0/30.0") && status.contains("1 minecraft:bread"), status);

        // Party tab; the story tab stays shut while story mode is off.
        host.run("click 340 93");
        assertTrue(host.run("screen").contains("Active Party"));
        host.run("click 340 148");
        // A click on the story tab leaves the party tab showing.
        assertTrue(host.run("screen").contains("Active Party"));

        // Reset (STAT_RESET) needs a netherite ingot, then takes it and refunds the points.
        host.run("click 340 56", "click 40 163", "tick 1");
        assertTrue(host.run("chatlog").contains("[Stats] You need 1 Netherite Ingot to reset stats."));
        host.run("give minecraft:netherite_ingot", "tick 1", "click 40 163", "tick 1");
        assertTrue(host.run("chatlog").contains("[Stats] Stats reset! Points refunded."));
        assertFalse(host.run("status").contains("netherite_ingot"));
        host.run("press ESCAPE", "press M", "tick 1");
        // With the points refunded, the max HP is back to 20.
        assertTrue(host.run("screen").contains("/ 20"));
    }
}
