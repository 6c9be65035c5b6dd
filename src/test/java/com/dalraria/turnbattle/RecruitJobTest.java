package com.dalraria.turnbattle;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Custom vessels made in the Vessel Creator, removed, set in the party slots, given stats and reset. */
class RecruitJobTest {

    @Test
    void aCustomVesselIsCreatedRemovedSlottedGivenStatsAndReset() throws Exception {
        HostHarness host = HostHarness.start();
        // The clicks are screen coordinates, so they must follow any change to the menus' layout.
        host.run("type Kris", "press ENTER", "tick 101", "/soulboundlevel set Player 2", "press M", "tick 1",
                "click 340 93", "click 130 62", "click 140 110");
        assertTrue(host.run("screen").contains("VesselCreatorScreen"));

        // Complete with no name: CREATE_VESSEL makes a vessel named "Vessel"; its ✕ (REMOVE_VESSEL) removes it.
        host.run("click 200 187", "tick 1");
        // The newlines pin the name to a line of its own, so "Vessel" inside another label does
        // not count.
        assertTrue(host.run("screen").contains("\n  Vessel\n"));
        // The menu is closed and opened again so the list is drawn from what the server now holds.
        host.run("click 190 156", "tick 1", "press ESCAPE", "press M", "tick 1", "click 340 93", "click 130 62");
        // With the one vessel removed, the "Custom Vessels:" heading is no longer drawn.
        assertFalse(host.run("screen").contains("Custom Vessels:"));

        // Susie, set in slot 1 (RECRUIT_SET_ACTIVE), then moved to slot 2 (SET_SECOND_RECRUIT), as the server keeps it.
        host.run("click 140 110", "click 150 52", "type Susie", "click 200 187", "tick 1",
                "click 80 62", "click 205 130", "tick 1");
        assertTrue(host.run("screen").contains("Slot 1: Susie [Custom]"));
        host.run("click 240 130", "tick 1", "press ESCAPE", "press M", "tick 1", "click 340 93");
        String screen = host.run("screen");
        assertTrue(screen.contains("Slot 1: Empty") && screen.contains("Slot 2: Susie [Custom]"), screen);

        // Her stats: + Offense (RECRUIT_STAT_SPEND) spends one of her 3 points.
        host.run("click 340 56", "click 172 62", "click 23 106", "tick 1", "press ESCAPE", "press M", "tick 1", "click 172 62");
        screen = host.run("screen");
        // "Offense\n  1\n" checks the value on the line after the label, not some other 1 on the
        // screen.
        assertTrue(screen.contains("Susie") && screen.contains("SP 2") && screen.contains("Offense\n  1\n"), screen);
        // Her Reset (STAT_RESET for custom vessel 0) takes the netherite ingot and refunds the point.
        host.run("give minecraft:netherite_ingot", "tick 1", "click 40 163", "tick 1");
        assertTrue(host.run("chatlog").contains("[Stats] Stats reset! Points refunded."));
        assertTrue(host.run("screen").contains("SP 3"));

        // 3 Vitality make her 50 HP; bread fed to her while full (ITEM_FEED, the Items tab) leaves her full.
        host.run("click 23 134", "click 23 134", "click 23 134", "give minecraft:bread", "tick 1", "click 340 130",
                "click 250 73", "tick 1", "click 340 56", "click 172 62");
        // No bread left in the status means the item was used up even though her HP was already
        // full.
        assertTrue(host.run("screen").contains("HP\n  50 / 50\n") && !host.run("status").contains("bread"));
    }
}
