package com.dalraria.turnbattle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** First join, the intro dialogue, remaking the character, "gaster", and the world type menu. */
class FirstJoinJobTest {

    /**
     * Counts the matches. Quoting makes the colon in a packet id literal, and the limit -1 keeps
     * trailing empty strings, so a match at the end still counts: "a:b x a:b" splits into 3
     * pieces, which gives 2.
     */
    private static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    void firstJoinTheIntroAndARemakeNameTheVesselAndGasterSendsThePlayerToTheTitle() throws Exception {
        HostHarness host = HostHarness.start();
        // Joining for the first time: CLASS_SELECT opens the character creation.
        assertTrue(host.run("packets").contains("turnbattle:class_select"));
        String screen = host.run("screen");
        assertTrue(screen.contains("CharacterCreationScreen") && screen.contains("Enter a vessel name to continue"), screen);

        // An operator sets the class first; the name "gaster" (any case) sends the player to the title screen.
        host.run("/soulboundclass set Player psi_user", "type GASTER", "press ENTER", "tick 1");
        assertTrue(host.run("packets").contains("turnbattle:gaster_trigger"));
        assertTrue(host.run("screen").contains("net.minecraft.class_442"));

        // Back in through the world list: the class is set but the intro is not seen, so INTRO_START opens the dialogue.
        host.run("click 213 110", "click 150 50", "click 130 197", "tick 1");
        assertEquals(1, count(host.run("packets"), "turnbattle:intro_start"));
        screen = host.run("screen");
        assertTrue(screen.contains("DialogueScreen") && screen.contains("Name your vessel."), screen);
        // Enter with no name sends nothing and keeps the name beat.
        host.run("press ENTER", "tick 1");
        // An empty name must not send VESSEL_NAME.
        assertEquals(0, count(host.run("packets"), "turnbattle:vessel_name"));
        // VESSEL_NAME, the soul reveal, the title card, then INTRO_DONE and the screen closes.
        host.run("type Noelle", "press ENTER", "tick 1");
        assertEquals(1, count(host.run("packets"), "turnbattle:vessel_name"));
        assertTrue(host.run("entities").contains("'Noelle'"));
        // 200 ticks lets the soul reveal and the title card finish, so that INTRO_DONE closes the
        // screen.
        host.run("tick 200");
        assertTrue(host.run("screen").contains("screen: none"));

        // INTRO_DONE was kept: leaving and coming back opens neither the creation nor the intro.
        host.run("press ESCAPE", "click 213 172", "click 213 110", "click 150 50", "click 130 197", "tick 1");
        // The packet log spans the whole session, so counts of 1 show that nothing was sent again
        // on the rejoin.
        String packets = host.run("packets");
        assertEquals(1, count(packets, "turnbattle:intro_start"));
        assertEquals(1, count(packets, "turnbattle:class_select"));
        assertTrue(host.run("screen").contains("screen: none"));

        // /soulboundcharacter remake: the creation screen again; Begin sends CHAR_CREATE_DONE with the new name.
        host.run("/soulboundcharacter remake");
        assertTrue(host.run("screen").contains("CharacterCreationScreen"));
        host.run("type Kris", "press ENTER", "tick 101");
        assertTrue(host.run("screen").contains("screen: none"));
        assertTrue(host.run("entities").contains("'Kris'"));

        // WORLD_TYPE_OPEN (/soulboundworld) -> WorldTypeSelectScreen; the operator's choice enables roguelite.
        host.run("/soulboundworld");
        assertTrue(host.run("screen").contains("Choose Your World Type"));
        // The click at 320 120 picks the roguelite option.
        host.run("click 320 120", "tick 1");
        assertTrue(host.run("screen").contains("screen: none"));
        assertTrue(host.run("chatlog").contains("Roguelite mode has been enabled on this world!"));
    }
}
