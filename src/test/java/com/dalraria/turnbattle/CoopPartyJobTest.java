package com.dalraria.turnbattle;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The co-op party (/party invite, accept, leave; the invite screen; the menu's list) and the preset member. */
class CoopPartyJobTest {

    @Test
    void playersInviteAcceptAndLeaveAPartyAndPickAPresetMember() throws Exception {
        // The client plays as the account "Player" with the vessel name Kris, so chat shows Kris
        // but commands name Player.
        HostHarness host = HostHarness.start();
        host.run("type Kris", "press ENTER", "tick 101", "addplayer Bob", "addplayer Carol");

        // /party invite: PARTY_INVITE_NOTIFY to Bob. Inviting him again from the menu's Players tab (PARTY_INVITE)
        // is too soon, and inviting yourself is refused.
        host.run("/party invite Bob", "press M", "tick 1", "click 340 93", "click 185 62", "click 230 125", "tick 1");
        // The Players tab lists both added players, one per line, before anyone has joined the
        // party.
        assertTrue(host.run("screen").contains("    Bob\n    Carol"));
        // Inviting "Player" is inviting the client itself, which is the refused case.
        host.run("click 60 133", "tick 1", "press ESCAPE", "/party invite Player");
        String chat = host.run("chatlog");
        assertTrue(chat.contains("Party invite sent to Bob.") && chat.contains("Wait before inviting Bob again.")
                && chat.contains("You can't invite yourself."), chat);
        assertTrue(host.run("inbox Bob").contains("payload turnbattle:party_invite_notify"));
        // /party accept: both are told, and the menu's Players tab (PLAYER_PARTY_STATE) lists Bob.
        host.run("as Bob /party accept Player", "tick 1");
        assertTrue(host.run("chatlog").contains("[Party] Bob joined the party!"));
        assertTrue(host.run("inbox Bob").contains("You joined Kris's party!"));
        host.run("press M", "tick 1", "click 340 93", "click 185 62");
        assertTrue(host.run("screen").contains("✦ Bob"));
        // /party leave, and again when no longer in one.
        host.run("press ESCAPE", "/party leave", "/party leave");
        chat = host.run("chatlog");
        assertTrue(chat.contains("You left the party.") && chat.contains("You are not in a party."), chat);

        // An invite opens the PartyInviteScreen: Decline (PARTY_INVITE_DECLINE) tells Bob; Accept
        // (PARTY_INVITE_ACCEPT) joins Carol's party.
        host.run("as Bob /party invite Player", "tick 1");
        String screen = host.run("screen");
        assertTrue(screen.contains("PartyInviteScreen") && screen.contains("Bob wants to party up!"), screen);
        host.run("click 240 136", "tick 1");
        assertTrue(host.run("inbox Bob").contains("Kris declined your party invite."));
        // Kris already declined Bob's invite, so accepting Carol's invite is the only join here.
        host.run("as Carol /party invite Player", "tick 1", "click 165 136", "tick 1");
        assertTrue(host.run("chatlog").contains("You joined Carol's party!"));
        assertTrue(host.run("inbox Carol").contains("[Party] Kris joined the party!"));

        // The preset party member: /party ness, and an unknown name gets the usage.
        host.run("/party ness", "/party susie");
        chat = host.run("chatlog");
        assertTrue(chat.contains("Ness will join your next battle!") && chat.contains("Usage: /party <none|ness|lightner|frisk>"), chat);
    }
}
