package com.dalraria.turnbattle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

/**
 * Job 23: a mob that loads takes a level near the nearest player's (1 to 5 with nobody within 256 blocks), shown in
 * its name; /spawnboss makes an elite of the tier asked for, five levels above the player, glowing in its tier's team.
 */
class MobLevelJobTest {

    @Test
    void mobsLoadWithALevelAndSpawnbossMakesAnElite() throws Exception {
        HostHarness host = HostHarness.start();
        host.run("tick 5", "type Kris", "press ENTER", "tick 110", "/soulboundlevel set Player 20");

        // Near a level-20 player: 17 to 30 (an elite roll only raises it to 25).
        int near = level(host.run("spawn minecraft:zombie"));
        assertTrue(near >= 17 && near <= 30, "level " + near);
        int far = level(host.run("spawn minecraft:zombie 300 0 0"));
        assertTrue(far >= 1 && far <= 5, "level " + far);

        host.run("/spawnboss legendary");
        assertTrue(host.run("chatlog").contains("Spawned [Legendary] elite"));
        Matcher boss = Pattern.compile("(\\d+) \\w+\\['\\[Legendary BOSS\\] Lv\\.25 ").matcher(host.run("entities"));
        assertTrue(boss.find());
        String team = (String) host.onServer(() -> {
            Object mob = HostHarness.call(HostHarness.call(host.player(), "method_37908"), "method_8469", Integer.parseInt(boss.group(1)));
            Object board = HostHarness.call(host.server(), "method_3845");
            return HostHarness.call(HostHarness.call(board, "method_1164", HostHarness.call(mob, "method_5845")), "method_1197");
        });
        assertEquals("tb_elite_gold", team);

        // A tier that does not exist is not a command.
        host.run("/spawnboss mythic");
        assertTrue(host.run("chatlog").contains("Incorrect argument for command at position 10: spawnboss <--[HERE]"));
    }

    private static int level(String spawned) {
        Matcher m = Pattern.compile("Lv\\.(\\d+) ").matcher(spawned);
        assertTrue(m.find(), spawned);
        return Integer.parseInt(m.group(1));
    }
}
