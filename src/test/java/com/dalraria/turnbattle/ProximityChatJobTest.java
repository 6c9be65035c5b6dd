/*
 * Tests proximity chat in one shared world, in a fixed order. Bob stands near the speaker and Carl
 * is far away. Bob's inbox keeps every proximity_chat_show packet, so the counts carry over
 * between tests: 1 after the first, 2 after the Y toggle, 3 after the long line. The tests can't
 * run alone or in another order.
 */
package com.dalraria.turnbattle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Proximity chat, with Bob nearby and Carl 300 blocks away. One world, in order. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ProximityChatJobTest {
    /**
     * Shared by all tests and set once in start.
     */
    static HostHarness host;

    /** What the world renderers drew in a fresh frame. */
    static String worldDrawn() throws Exception {
        // Screen is run first so a fresh frame is drawn before the batches are read.
        host.run("screen");
        // The client comes from the static method_1551 on class_310, and lastWorldBatches is then
        // looked up by reflection on its class.
        Object client = host.callOnServer("net.minecraft.class_310", "method_1551");
        return client.getClass().getMethod("lastWorldBatches").invoke(client).toString();
    }

    static long shows(String name) throws Exception {
        // Each packet is one line in the inbox, so counting the matching lines counts the packets.
        return host.run("inbox " + name).lines().filter(l -> l.contains("proximity_chat_show")).count();
    }

    @BeforeAll
    static void start() throws Exception {
        host = HostHarness.start();
        // The teleport puts Carl 300 blocks away, out of range; Bob stays beside the speaker.
        host.run("type Kris", "press ENTER", "tick 110", "addplayer Bob", "addplayer Carl", "as Carl tp 300 64 0");
    }

    @Test
    @Order(1)
    void aChatLineIsShownInATextBoxToPlayersNearby() throws Exception {
        host.run("chat Hi there", "tick 20");
        assertEquals(1, shows("Bob"));
        assertEquals(0, shows("Carl"));
        assertTrue(host.run("packets").contains("turnbattle:proximity_chat_show"));
        // A proximity line goes only into the text box, not into the normal chat log.
        assertFalse(host.run("chatlog").contains("Hi there"));
        String drawn = worldDrawn();
        assertTrue(drawn.contains("turnbattle_proximity_chat") && drawn.contains("world text \"Hi there\""), drawn);
    }

    @Test
    @Order(2)
    void keyYTurnsItOffForPlainChatAndOnAgain() throws Exception {
        host.run("press Y", "tick 1");
        assertTrue(host.run("chatlog").contains("Proximity Chat: OFF"));
        host.run("chat plain words", "tick 1");
        // With proximity chat off, the line is plain chat that reaches Carl too, and Bob gets no
        // new proximity packet.
        assertTrue(host.run("chatlog").contains("> plain words"));
        assertTrue(host.run("inbox Carl").contains("> plain words"));
        assertEquals(1, shows("Bob"));

        host.run("press Y", "tick 1", "chat again", "tick 1");
        assertTrue(host.run("chatlog").contains("Proximity Chat: ON"));
        assertEquals(2, shows("Bob"));
    }

    @Test
    @Order(3)
    void aLineOverTheLimitIsCutTo256Characters() throws Exception {
        host.run("chat " + "a".repeat(300), "tick 1");
        // The 300-character line still arrives as a single packet, which raises Bob's count to 3.
        assertEquals(3, shows("Bob"));
        // speaker UUID (16) + page count (4) + the page's length (2) and 256 characters
        assertTrue(host.run("inbox Bob").contains("proximity_chat_show (278 bytes)"));
    }
}
