package com.dalraria.turnbattle;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Battle chat. The player clicks BattleScreen's chat box, types and presses ENTER
 * (BATTLE_CHAT); every player in the battle gets BATTLE_CHAT_MSG.
 */
class BattleChatJobTest {

    @Test
    void aLineTypedInTheBattleChatReachesTheOtherPlayer() throws Exception {
        HostHarness host = HostHarness.start();
        host.run("type Kris", "press ENTER", "tick 110");
        // addplayer prints the new player as 'Bob'/<id>, and this keeps only the id digits, which
        // the hit command takes.
        String bob = host.run("addplayer Bob").replaceAll("(?s).*'Bob'/(\\d+),.*", "$1");
        host.run("hit " + bob, "tick 1");
        // Bob has no chat message yet, so the one checked below comes from this chat line.
        assertFalse(host.run("inbox Bob").contains("battle_chat_msg"));

        host.run("click 50 95", "type good game", "press ENTER", "tick 1");   // the chat box above the party panel

        assertTrue(host.run("inbox Bob").contains("payload turnbattle:battle_chat_msg"));
        assertTrue(host.run("screen").contains("<Kris> good game"));
    }
}
