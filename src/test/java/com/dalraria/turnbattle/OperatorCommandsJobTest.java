/*
 * Runs every operator command twice in one world. First a second player, Bob, who is not an
 * operator, sends each command and must be refused with no effect. Then the operator sends them,
 * including a few wrong names, and each change is checked where it shows: chat replies, the party
 * screen, Bob's inbox, the entity list and the open screen.
 */
package com.dalraria.turnbattle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The operator commands, and their refusal to a player who is not an operator. */
class OperatorCommandsJobTest {

    @Test
    void operatorCommandsChangeTheGameAndAreRefusedToOtherPlayers() throws Exception {
        HostHarness host = HostHarness.start();
        // Bob is added after Kris is named and the ticks have run; he gets no operator rights.
        host.run("type Kris", "press ENTER", "tick 101", "addplayer Bob");

        // Bob is no operator: every command is refused and changes nothing.
        host.run("as Bob /soulboundlevel set Bob 5", "as Bob /soulboundclass set Bob lightner", "as Bob /soulboundrecruit ori 4",
                "as Bob /soulboundtrait set Bob kindness", "as Bob /vessel rename Bob Noelle", "as Bob /textbox Bob true Hi",
                "as Bob /spawnboss", "as Bob /savepoint", "as Bob /soulboundworld");
        String inbox = host.run("inbox Bob");
        // A split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of refusals. It must be 9, one for each command Bob sent.
        assertEquals(9, inbox.split("You do not have permission", -1).length - 1, inbox);
        // Neither the textbox nor the world-type screen was sent to Bob.
        assertFalse(inbox.contains("turnbattle:textbox_show") || inbox.contains("turnbattle:world_type_open"), inbox);
        // No boss and no save point were spawned by Bob's commands.
        assertFalse(host.run("entities").contains("BOSS") || host.run("entities").contains("save_point"));

        // The operator: level, class, recruit level and soul trait, each with a wrong name answered.
        host.run("/soulboundlevel set Player 5", "/soulboundclass set Player wizard", "/soulboundclass set Player lightner",
                "/soulboundrecruit nobody 4", "/soulboundrecruit ori 4", "/soulboundtrait set Player grumpy",
                "/soulboundtrait set Player kindness");
        String chat = host.run("chatlog");
        // Each wrong class, recruit or trait name gets its own reply, and the valid command after
        // it still takes effect.
        assertTrue(chat.contains("Level set to 5!") && chat.contains("Unknown class: wizard")
                && chat.contains("Your class was set to Lightner") && chat.contains("Unknown recruit: nobody")
                && chat.contains("Set ori's level to 4 for Kris") && chat.contains("Unknown soul type.")
                && chat.contains("Your soul trait has been set to KINDNESS."), chat);
        // M opens the party screen, which must show the new level 5 and the Kindness trait.
        host.run("press M", "tick 1");
        String screen = host.run("screen");
        assertTrue(screen.contains("LV 5") && screen.contains("Kindness"), screen);
        host.run("press ESCAPE");

        // /vessel rename names Bob's vessel.
        host.run("/vessel rename Bob Noelle");
        // The rename reply goes to Bob's inbox even though the operator sent the command.
        assertTrue(host.run("inbox Bob").contains("Your vessel has been renamed to \"Noelle\"."));
        assertTrue(host.run("entities").contains("'Noelle'"));

        // /textbox opens the TextboxScreen, whose text types out.
        host.run("/textbox Player true Hello there", "tick 60");
        // After 60 ticks the whole line has typed out on the screen.
        screen = host.run("screen");
        assertTrue(screen.contains("TextboxScreen") && screen.contains("Hello there"), screen);
        host.run("press SPACE", "tick 1");

        // /spawnboss, /savepoint, /soulboundworld.
        host.run("/spawnboss", "/savepoint", "tick 1");
        String entities = host.run("entities");
        // One tick after both commands, the boss and the save point must both be in the entity
        // list.
        assertTrue(entities.contains("BOSS") && entities.contains("save_point"), entities);
        assertTrue(host.run("chatlog").contains("Save point placed."));
        host.run("/soulboundworld");
        assertTrue(host.run("screen").contains("WorldTypeSelectScreen"));
    }
}
