package com.dalraria.turnbattle;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Job 21: G opens the InspectScreen with InspectRegistry's text for where the player is. */
class InspectJobTest {

    @Test
    void gShowsWhatThePlayerSeesAndDeepUndergroundHasItsOwnText() throws Exception {
        HostHarness host = HostHarness.start();
        host.run("tick 5", "type Kris", "press ENTER", "tick 110");

        host.run("press G", "tick 40");
        String plain = host.run("screen");
        assertTrue(plain.contains("InspectScreen") && plain.contains("* Nothing to see here."), plain);
        host.run("press SPACE", "tick 1");
        assertTrue(host.run("screen").contains("screen: none"));

        // Deep underground the text has three beats: the first click finishes typing, the next turns the page.
        host.run("tp 0 -20 0", "tick 1", "press G", "tick 2");
        assertFalse(host.run("screen").contains("* You're very deep underground..."));
        host.run("press SPACE");
        String deep = host.run("screen");
        assertTrue(deep.contains("* You're very deep underground...") && deep.contains("1/3"), deep);
        host.run("press SPACE");
        assertTrue(host.run("screen").contains("2/3"));
    }
}
