package com.dalraria.turnbattle;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** G opens the InspectScreen with InspectRegistry's text for what the player looks at, or for where it is. */
class InspectJobTest {

    @Test
    void gShowsWhatThePlayerSeesAndDeepUndergroundHasItsOwnText() throws Exception {
        HostHarness host = HostHarness.start();
        host.run("tick 5", "type Kris", "press ENTER", "tick 110");

        // Only the opening words are checked; the text may still be typing after 40 ticks, which
        // is why two presses are needed to close it.
        host.run("setblock 2 64 0 minecraft:chest", "look 2 64 0", "press G", "tick 40");
        String chest = host.run("screen");
        assertTrue(chest.contains("InspectScreen") && chest.contains("* The sight of the chest"), chest);
        host.run("press SPACE", "press SPACE", "tick 1"); // the text finishes typing, then closes
        assertTrue(host.run("screen").contains("screen: none"));

        int cow = RogueliteJobTest.spawned(host.run("spawn minecraft:cow"));
        host.run("look " + cow, "press G", "tick 40");
        String stare = host.run("screen");
        assertTrue(stare.contains("* You stare at the cow."), stare);
        host.run("press ESCAPE", "tick 1");

        // Looking at nothing, deep underground the text has three beats: the first click finishes typing, the next turns the page.
        host.run("look", "tp 0 -20 0", "tick 1", "press G", "tick 2");
        // Two ticks in, the line is still typing, so it can't be on screen whole; this is what
        // shows the first SPACE finishes the typing.
        assertFalse(host.run("screen").contains("* You're very deep underground..."));
        host.run("press SPACE");
        String deep = host.run("screen");
        assertTrue(deep.contains("* You're very deep underground...") && deep.contains("1/3"), deep);
        host.run("press SPACE");
        // The page was already typed out, so one SPACE turns straight to the second of three.
        assertTrue(host.run("screen").contains("2/3"));
    }
}
