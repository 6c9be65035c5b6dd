/*
 * Plays the Story tab's Ori questline through one client: the menu is opened by key and mouse
 * clicks, dialogues are read by pressing Enter and two battles are won by a fixed key rhythm.
 * Story mode is switched on in the config before the host starts. The two tests share one host and
 * must run in order: the second one checks that the questline the first one finished cannot be
 * started again.
 */
package com.dalraria.turnbattle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The Story tab's Ori questline to Ori recruited. One world, in order. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StoryJobTest {
    /**
     * Started once in start() and shared by both tests and the helpers, so each test sees the
     * world the one before it left.
     */
    static HostHarness host;

    /** Presses Enter through a story dialogue until it closes or stops at a choice. */
    static String readDialogue() throws Exception {
        String screen = host.run("screen");
        // The loop stops when the dialogue screen is gone, when the marker line shows, or after 60
        // presses. Reaching the cap fails nothing here; the caller's assertion on the returned
        // screen does.
        for (int i = 0; i < 60 && screen.contains("StoryDialogueScreen") && !screen.contains("\n  * ...\n"); i++) {
            host.run("press ENTER", "tick 1");
            screen = host.run("screen");
        }
        return screen;
    }

    /** Bashes (Enter, the timing bar, Enter) until the battle is won; returns the screen after it. */
    static String winBattle(HostHarness host) throws Exception {
        String screen = host.run("screen");
        assertTrue(screen.contains("BattleScreen"), screen);
        for (int i = 0; i < 6 && screen.contains("BattleScreen"); i++) {
            // One round is Enter, a 5-tick wait on the timing bar, Enter, then 40 ticks for the
            // turn to play out; at most 6 rounds are tried.
            host.run("press ENTER", "tick 2", "press ENTER", "tick 5", "press ENTER", "tick 40");
            screen = host.run("screen");
            // An extra Enter dismisses the win screen, so the next check of the loop condition
            // sees BattleScreen gone and the loop ends.
            if (screen.contains("YOU WON!")) screen = host.run("press ENTER", "tick 2", "screen");
        }
        return screen;
    }

    /** The Story tab, then Ori's node (the party menu is drawn shrunk to fit the screen). */
    static String openOri() throws Exception {
        // The click positions fit the shrunk party menu: 344,150 is the Story tab and 141,85 is
        // Ori's node, so a layout change breaks every test here.
        return host.run("press M", "tick 2", "screen", "click 344 150", "click 141 85", "screen");
    }

    @BeforeAll
    static void start() throws Exception {
        Path dir = Files.createTempDirectory("turnbattle-story");
        Files.createDirectories(dir.resolve("config"));
        // Written before HostHarness.start, so story mode is already set when the host starts.
        Files.writeString(dir.resolve("config/turnbattle.json"), "{\"storyMode\": true}");
        host = HostHarness.start(dir);
        host.run("type Kris", "press ENTER", "tick 110", "/soulboundlevel set Player 1 0 0 5000 5000 0 0 5000 0");
    }

    @Test
    @Order(1)
    void acceptingOrisQuestlineLeadsThroughTwoBattlesToHerJoining() throws Exception {
        assertTrue(openOri().contains("Accept Questline"));
        host.run("click 141 110", "tick 2");
        assertTrue(host.run("screen").contains("StoryDialogueScreen"));
        readDialogue();
        assertTrue(host.run("tick 2", "screen").contains("Antonio"));
        winBattle(host);
        // "screen: none" means no screen is open once the first battle's closing dialogue ends.
        assertTrue(readDialogue().contains("screen: none"));

        assertTrue(openOri().contains("Defeat the cultists"));
        host.run("click 141 123", "tick 2");
        readDialogue();
        assertTrue(host.run("tick 2", "screen").contains("Cultist"));
        winBattle(host);
        assertTrue(readDialogue().contains("Recruit"));
        // readDialogue stopped at the Recruit choice; "1" picks the first option before Enter goes
        // on.
        host.run("press 1", "tick 2", "press ENTER");
        assertTrue(host.run("screen").contains("come along with you?"));
        readDialogue();

        // clientActiveRecruit holds an ordinal, so ORI's ordinal is read by reflection and
        // compared with it.
        int ori = ((Enum<?>) host.staticField("com.dalraria.turnbattle.Recruit", "ORI")).ordinal();
        assertEquals(ori, host.staticField("com.dalraria.turnbattle.TurnBattleClientMod", "clientActiveRecruit"));
        String tab = host.run("press M", "tick 2", "screen", "click 344 150", "screen");
        assertTrue(tab.contains("✓") && !tab.contains("In Progress"), tab);
        // Closes the menu so that test 2 starts with no screen open.
        host.run("press ESCAPE");
    }

    @Test
    @Order(2)
    void aFinishedQuestlineCannotBeStartedAgain() throws Exception {
        // split gives the number of "story_dialogue" matches plus one, so equal counts before and
        // after mean no new dialogue packet was sent.
        int dialogues = host.run("packets").split("story_dialogue").length;
        RogueliteJobTest.clientSends(host, "QUESTLINE_START", "ori");
        assertEquals(dialogues, host.run("packets").split("story_dialogue").length);
        assertFalse(host.run("screen").contains("StoryDialogueScreen"));
    }
}
