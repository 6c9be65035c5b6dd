package com.dalraria.turnbattle;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Job 27, the morality route: the tenth kill warns of the ruthless route (MORALITY_EVENT). */
class MoralityJobTest {

    @Test
    void theTenthKillWarnsOfTheRuthlessRoute() throws Exception {
        HostHarness host = HostHarness.start();
        host.run("type Kris", "press ENTER", "tick 110", "/soulboundlevel set Player 1 0 0 5000 5000 0 0 5000 0");
        String screen = "";
        for (int i = 0; i < 20 && !screen.contains("InspectScreen"); i++) {  // a battle that is not won yet counts no kill
            int id = RogueliteJobTest.spawned(host.run("spawn minecraft:zombie"));
            host.run("hit " + id, "tick 2");
            screen = StoryJobTest.winBattle(host);
            host.run("tick 110");
        }
        assertTrue(host.run("packets").contains("turnbattle:morality_event"));
        assertTrue(screen.contains("You feel a little less like yourself."), screen);
    }
}
