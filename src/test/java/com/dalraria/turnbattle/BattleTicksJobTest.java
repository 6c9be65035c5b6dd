package com.dalraria.turnbattle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * What the battle ticks do. Rolling health (config/turnbattle.json) lowers the player's health toward the battle HP
 * half a point a tick; a downed recruit is skipped, regains HP each skipped turn and gets back up.
 * The player checks the zombie (ACT, Check) every turn, so only the bullets decide the outcome.
 * One world, in order.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BattleTicksJobTest {
    static HostHarness host;

    @BeforeAll
    static void start() throws Exception {
        Path dir = Files.createTempDirectory("turnbattle-ticks");
        Files.createDirectories(dir.resolve("config"));
        // The flag lives in a config file in a fresh directory that the host starts from.
        Files.writeString(dir.resolve("config/turnbattle.json"), "{\"rollingHealth\": true}");
        host = HostHarness.start(dir);
        host.run("type Kris", "press ENTER", "tick 110");
    }

    static float health() throws Exception {
        // The pattern allows a minus sign in the health value.
        Matcher m = Pattern.compile("health ([-\\d.]+)/").matcher(host.run("status"));
        assertTrue(m.find());
        return Float.parseFloat(m.group(1));
    }

    @Test
    @Order(1)
    void healthRollsDownHalfAPointATick() throws Exception {
        host.run("hit " + BattleMenuJobTest.plainZombie(host), "tick 1");
        float firstDrop = 0f;
        // Runs for up to 4000 ticks or until the party falls. The player only ever checks, so the
        // bullets decide.
        for (int t = 0; t < 4000 && !host.run("screen").contains("GameOverScreen"); t++) {
            if (host.run("screen").contains("Your turn.")) host.run("press D", "press ENTER", "press ENTER");   // ACT, Check
            float before = health();
            host.run("tick 1");
            // A firstDrop of 0 means no drop seen yet, and later drops are ignored.
            if (firstDrop == 0f && health() < before) firstDrop = before - health();
        }
        // A 0.5 drop shows health rolls toward the battle HP instead of jumping to it.
        assertEquals(0.5f, firstDrop, 0.001f);
        // CONTINUE respawns the player so the next test starts alive.
        host.run("tick 100", "press ENTER", "tick 1");   // the party was wiped: CONTINUE
    }

    @Test
    @Order(2)
    void aDownedRecruitIsSkippedAndGetsBackUp() throws Exception {
        // A zombie met at level 20 fells Ness, the preset party member, in two hits; defense 500
        // keeps the player standing
        host.run("/soulboundlevel set Player 20");
        int zombie = BattleMenuJobTest.plainZombie(host);
        // The zombie was spawned at level 20. Defense 500 is applied only after that spawn.
        host.run("/party ness", "/soulboundlevel set Player 20 0 0 0 500 0 0 0 0", "hit " + zombie, "tick 1");
        StringBuilder log = new StringBuilder();
        // Every screen is kept in the log, since each message is soon replaced.
        for (int t = 0; t < 600 && !log.toString().contains("Ness gets back up!"); t++) {
            String screen = host.run("tick 5", "screen");
            log.append(screen);
            // Ness's turn is also spent on Check, so Ness deals no damage.
            if (screen.contains("Your turn.") || screen.contains("Ness's turn.")) host.run("press D", "press ENTER", "press ENTER");
        }
        String seen = log.toString();
        int downed = seen.indexOf("Ness has been downed!");
        int skipped = seen.indexOf("Ness is still down and can't act...");
        // On failure, prints the last 3000 characters of the log.
        assertTrue(downed >= 0 && skipped > downed, seen.substring(Math.max(0, seen.length() - 3000)));
        assertTrue(seen.indexOf("Ness gets back up!") > skipped);
    }
}
