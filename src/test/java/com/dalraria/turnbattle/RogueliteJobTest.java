/*
 * Drives one shared world through a roguelite run: enabling the mode, starting a run, drawing and
 * choosing cards, inviting a second player, and dying for Soul Shards that buy upgrades. The
 * static host is started once before all tests with the character Kris and a second player Bob.
 * The tests must run in @Order order, because each builds on what the one before left: the mode
 * and run from test 1, its offense of 5000 in test 2, and the party menu state in test 3. Helpers
 * map party-menu layout points to screen clicks, read spawned ids, send raw client payloads, fight
 * until a card draw and count [Roguelite] chat lines.
 */
package com.dalraria.turnbattle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Roguelite mode, from the world type to the card draw, invites, death and upgrades. One world, in order. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RogueliteJobTest {
    /**
     * Shared by every ordered test, so a test that fails midway leaves its screen and world state
     * to the next one.
     */
    static HostHarness host;

    /** The party menu is drawn shrunk to fit 427x240; this maps its layout points to the screen. */
    static String partyClick(int lx, int ly) {
        // The scale is about 0.714, applied around the screen centre (213.5, 120).
        double s = 427 * 0.95 / 568;
        // For example, partyClick(397, 188) gives 213.5 + 183.5 × 0.714 ≈ 344 and 120 + 68 × 0.714
        // ≈ 168, so "click 344 168"; the int casts truncate the fractions.
        return "click " + (int) (213.5 + (lx - 213.5) * s) + " " + (int) (120 + (ly - 120) * s);
    }

    static int spawned(String out) {
        Matcher m = Pattern.compile("spawned (\\d+)").matcher(out);
        // Fails the test, printing the whole output, when no "spawned N" appears; otherwise only
        // the first id found is used.
        assertTrue(m.find(), out);
        return Integer.parseInt(m.group(1));
    }

    /** The client sends a payload of strings on a channel, as a client of its own making could. */
    static void clientSends(HostHarness host, String channel, String text) throws Exception {
        // The channel argument names a static field of TurnBattleMod, and the buffer holding text
        // goes through Net121.sendToServer as a real client packet would.
        Object buf = host.callOnServer("net.fabricmc.fabric.api.networking.v1.PacketByteBufs", "create");
        buf.getClass().getMethod("method_10814", String.class).invoke(buf, text);
        host.callOnServer("com.dalraria.turnbattle.Net121", "sendToServer",
                host.staticField("com.dalraria.turnbattle.TurnBattleMod", channel), buf);
        // One tick lets the game handle the payload before the caller checks the result.
        host.run("tick 1");
    }

    /** With a huge offense, plain zombies (an elite's lives outlast a bash) fall to one bash until a level-up deals a hand of cards. */
    static String battleToCardDraw() throws Exception {
        String screen = "";
        // At most 10 fights; the loop stops as soon as a card hand is on screen.
        for (int i = 0; i < 10 && !screen.contains("CardDrawScreen"); i++) {
            int id = BattleMenuJobTest.plainZombie(host);
            host.run("hit " + id, "tick 2", "press ENTER", "tick 5", "press ENTER", "tick 40", "press ENTER", "tick 110");
            screen = host.run("screen");
        }
        // If 10 fights pass without a level-up, this fails with the last screen as its message.
        assertTrue(screen.contains("LEVEL UP!"), screen);
        return screen;
    }

    static int roguelines() throws Exception {
        // Only differences between two calls matter: each new [Roguelite] chat line adds one piece
        // to the split.
        return host.run("chatlog").split("\\[Roguelite]").length;
    }

    @BeforeAll
    static void start() throws Exception {
        host = HostHarness.start();
        host.run("type Kris", "press ENTER", "tick 110", "addplayer Bob");
    }

    @Test
    @Order(1)
    void aRoguelikeWorldBeginsARunThatLevelsUpIntoACardForTheDeck() throws Exception {
        // The click at 300 100 picks the option on the world screen that turns roguelite mode on.
        host.run("/soulboundworld", "screen", "click 300 100", "tick 2");
        assertTrue(host.run("chatlog").contains("Roguelite mode has been enabled"));
        host.run("press M", "tick 2", "screen", partyClick(397, 188), "tick 2");
        String menu = host.run("screen");
        assertTrue(menu.contains("RogueliteScreen") && menu.contains("Begin Run"), menu);

        host.run("click 300 185", "tick 2");
        assertTrue(host.run("chatlog").contains("Run started!"));
        // Beginning a run moves the player away from the starting spot.
        assertFalse(host.run("status").contains("at (0.5, 64.0, 0.5)"));

        // Level 1 with an offense of 5000, the huge offense that battleToCardDraw relies on.
        host.run("/soulboundlevel set Player 1 0 0 5000 0 0 0 0 0");
        battleToCardDraw();
        int before = roguelines();
        host.run("click 85 120", "tick 2");
        assertEquals(before + 1, roguelines());

        host.run("press M", "tick 2", "screen", partyClick(397, 65), "screen");
        String deck = host.run("screen");
        assertTrue(deck.contains("RogueDeckScreen"), deck);
        // Fails only if the deck shows both empty texts, so a single stat bonus or skill from the
        // card is enough.
        assertFalse(deck.contains("No stat bonuses yet.") && deck.contains("0 skills  0 passives"), deck);
        host.run("press ESCAPE");
    }

    @Test
    @Order(2)
    void onlyACardFromTheOfferedHandIsTakenAndOnlyOnce() throws Exception {
        battleToCardDraw();
        int before = roguelines();
        // A card name outside the offered hand must add no [Roguelite] line; the hand stays open
        // for the real pick below.
        clientSends(host, "ROGUE_CARD_CHOSEN", "UNIQUE:NOT_A_CARD");
        assertEquals(before, roguelines());

        String hand = host.run("screen");
        host.run("click 85 120", "tick 2");
        assertEquals(before + 1, roguelines());
        assertFalse(host.run("screen").contains("CardDrawScreen"), hand);
    }

    @Test
    @Order(3)
    void anInviteIsAcceptedByNameOnce() throws Exception {
        host.run("press M", "tick 2", "screen", partyClick(397, 188), "tick 2");
        assertTrue(host.run("screen").contains("Bob"));
        host.run("click 50 99", "tick 1");
        assertTrue(host.run("inbox Bob").contains("Kris invited you to a run!"));
        // A second invite to the same player right away is refused by the cooldown.
        host.run("click 50 99", "tick 1");
        assertTrue(host.run("chatlog").contains("You already invited that player recently"));

        // Accepting from a player who sent no invite is refused, leaving the real invite pending.
        host.run("as Bob /sbpartyrogue accept Nobody");
        assertTrue(host.run("inbox Bob").contains("No pending invite from that player."));
        host.run("as Bob /sbpartyrogue accept Kris", "tick 1");
        assertTrue(host.run("chatlog").contains("Bob joined your party!"));
        assertTrue(host.run("screen").contains("✦ Bob"));
        host.run("click 50 84", "tick 1");
        assertTrue(host.run("screen").contains("Solo"));
        host.run("press ESCAPE");
    }

    @Test
    @Order(4)
    void deathPaysSoulShardsThatBuyUpgrades() throws Exception {
        // Level 10 with every stat at 0, so the zombie wins this fight.
        host.run("/soulboundlevel set Player 10 0 0 0 0 0 0 0 0");
        int id = spawned(host.run("spawn minecraft:zombie"));
        host.run("hit " + id, "tick 2");
        String screen = "";
        boolean gameOver = false;
        // At most 20 rounds; the loop ends once the roguelite menu is back after the respawn.
        for (int i = 0; i < 20 && !screen.contains("RogueliteScreen"); i++) {
            host.run("press ENTER", "tick 5", "press ENTER", "tick 60"); // bash, and at the game over: continue
            screen = host.run("screen");
            // The game-over screen shows only briefly, so each round records whether it was seen.
            gameOver |= screen.contains("GameOverScreen");
        }
        assertTrue(gameOver); // the roguelite menu waits for the respawn
        assertTrue(host.run("chatlog").contains("You died! Earned 12 Soul Shards."));
        assertTrue(screen.contains("◆ 12 Soul Shards"), screen);

        host.run("click 170 45", "click 180 83", "tick 1");
        screen = host.run("screen");
        // The upgrade took 10 of the 12 shards and raised its level to 1 of 5.
        assertTrue(screen.contains("◆ 2 Soul Shards") && screen.contains("Level 1/5"), screen);
        // With only 2 shards left, a second purchase leaves the level unchanged.
        host.run("click 180 83", "tick 1");
        assertTrue(host.run("screen").contains("Level 1/5"));

        host.run("click 381 140", "tick 1");
        assertTrue(host.run("screen").contains("Currently: Monster Soul"));
    }
}
