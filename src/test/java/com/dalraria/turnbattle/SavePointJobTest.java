package com.dalraria.turnbattle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

/**
 * A save point item is named and placed; interacting or G opens the save menu, saving heals and sets the
 * spawn point; G while holding the item deletes it; unused points despawn, random ones appear near players; the
 * world list shows the save's tag.
 */
class SavePointJobTest {
    /**
     * Group 1 is the entity id and groups 2 to 4 are x, y and z; the quoted name is skipped.
     */
    private static final Pattern SAVE_POINT = Pattern.compile("(\\d+) SavePointEntity\\['[^']*'/\\d+, ([-\\d.]+), ([-\\d.]+), ([-\\d.]+)\\]");

    @Test
    void aSavePointIsPlacedUsedDeletedAndShownInTheWorldList() throws Exception {
        HostHarness host = HostHarness.start();
        host.run("tick 5", "type Kris", "press ENTER", "tick 110");

        // A name longer than the field's 24 characters is cut to 24.
        host.run("give turnbattle:save_point 2", "tick 1", "use");
        assertTrue(host.run("screen").contains("SavePointNameScreen"));
        // The typed name has 28 characters; cut to 24 it becomes "The Ruins Of The Old Cap".
        host.run("type The Ruins Of The Old Capital", "press ENTER", "tick 1");
        String id = savePoints(host).group(1);
        // Two were given and one was placed, so one is left in slot 0.
        assertTrue(host.run("status").contains("slot 0: 1 turnbattle:save_point"));
        assertTrue(host.run("press E", "tick 1", "move 140 186", "screen", "press ESCAPE").contains("Right-click to name and place a save point."));

        // The player is hurt first, so that full health after saving shows the heal.
        host.run("hitby 1 5", "select 1", "tick 1", "useentity " + id);
        String menu = host.run("screen");
        assertTrue(menu.contains("SavePointScreen") && menu.contains("The Ruins Of The Old Cap\n"), menu);
        host.run("press ENTER", "tick 1");
        assertTrue(host.run("status").contains("health 20.0/20.0"));
        // The spawn point read back must be the save point's block.
        assertEquals("[0, 64, 0]", host.onServer(() -> HostHarness.call(host.player(), "method_26280")).toString());
        assertTrue(host.run("packets").contains("turnbattle:save_point_ack"));

        // G with no item in hand opens it too; with the item in hand, G deletes it.
        host.run("tick 60", "press G", "tick 1");
        assertTrue(host.run("screen").contains("SavePointScreen"));
        host.run("press ESCAPE", "select 0", "tick 1", "press G", "tick 1");
        assertFalse(host.run("entities").contains("SavePointEntity"));

        // Placed and never used, a save point is gone after five minutes; meanwhile any that appear on their own
        // stand on the ground about 20 blocks from the player.
        host.run("use", "press ENTER", "tp 100 64 0");
        String unused = savePoints(host).group(1);
        // Ten rounds of 600 ticks make 6000 ticks, five minutes at 20 ticks per second.
        for (int i = 0; i < 10; i++) {
            host.run("tick 600");
            Matcher m = SAVE_POINT.matcher(host.run("entities"));
            while (m.find()) {
                // The placed point is skipped; only points that appeared on their own are
                // measured.
                if (m.group(1).equals(unused)) continue;
                double dx = Double.parseDouble(m.group(2)) - 100.5, dz = Double.parseDouble(m.group(4)) - 0.5;
                assertEquals(64.0, Double.parseDouble(m.group(3)));
                // Horizontal distance must be 20 blocks within 1.5, and y exactly 64.
                assertEquals(20, Math.sqrt(dx * dx + dz * dz), 1.5);
            }
        }
        assertFalse(host.run("entities").contains("SavePointEntity['entity.turnbattle.save_point'/" + unused + ","));

        host.run("press ESCAPE", "tick 1");
        host.run("click " + host.textAt("Save and Quit to Title"), "tick 1");
        host.run("click " + host.textAt("Singleplayer"), "tick 1");
        String list = host.run("screen");
        assertTrue(list.contains("Kris  LV 1 - Plains - 0:0"), list);
    }

    private static Matcher savePoints(HostHarness host) throws Exception {
        Matcher m = SAVE_POINT.matcher(host.run("entities"));
        assertTrue(m.find());
        return m;
    }
}
