/*
 * Checks wall climbing in one world: a stone column at x = 1 for climbing and a campfire as a
 * block that is not stone. The tests depend on one another. Test 2 ends with the player on the
 * wall, tests 3 and 4 start from that, and test 4 ends the climb through death. Client state is
 * read by reflection on the class_ and method_ names and on the mod's static fields.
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

/** Wall climbing on a stone wall east of the player (x = 1, y 64 to 70). One world, in order. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WallClimbJobTest {
    static HostHarness host;

    /** The player's position from "status", as {x, y, z}. */
    static double[] position() throws Exception {
        // The number pattern allows '-', '.' and 'E', so a value printed as 1.0E-4 still parses.
        Matcher m = Pattern.compile("at \\(([-\\d.E]+), ([-\\d.E]+), ([-\\d.E]+)\\)").matcher(host.run("status"));
        assertTrue(m.find());
        return new double[] {Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)), Double.parseDouble(m.group(3))};
    }

    /** The client's own player (class_746). */
    static Object clientPlayer() throws Exception {
        Object client = host.callOnServer("net.minecraft.class_310", "method_1551");
        return client.getClass().getField("field_1724").get(client);
    }

    static boolean climbing() throws Exception {
        // The cast unboxes the flag; a null field would throw here and not give false.
        return (Boolean) host.staticField("com.dalraria.turnbattle.TurnBattleClientMod", "isWallClimbing");
    }

    @BeforeAll
    static void start() throws Exception {
        host = HostHarness.start();
        host.run("type Kris", "press ENTER", "tick 110");
        // Seven stone blocks, y 64 to 70, all at x = 1, z = 0.
        for (int y = 64; y <= 70; y++) host.run("setblock 1 " + y + " 0 minecraft:stone");
        // The campfire is the block that is not stone in test 2.
        host.run("setblock 0 65 2 minecraft:campfire");
    }

    @Test
    @Order(1)
    void anEmptyHandGrabsTheWallAndTheKeysClimbIt() throws Exception {
        // Holds the west face of the stone at y 65 with an empty hand; the player hangs at y 64.
        host.run("useblock 1 65 0 west", "tick 2");
        assertTrue(climbing());
        assertEquals(64.0, position()[1]);

        host.run("hold W", "tick 12");
        assertEquals(0.5, (Double) clientPlayer().getClass().getMethod("method_23321").invoke(clientPlayer()), 1e-9);
        host.run("release W", "tick 12");
        double[] p = position();
        // Twelve ticks of W followed by 12 ticks after release leave the player two blocks higher,
        // at 66.
        assertEquals(66.0, p[1]);
        assertEquals(0.6, p[0], 1e-9); // held W did not walk the player into the wall
        assertEquals(0.5, p[2], 1e-9);

        host.run("hold LEFT_CONTROL", "tick 10");
        // While Control is held the telegraph renderer is active, and the next world draw includes
        // its batch.
        assertTrue((Boolean) host.staticField("com.dalraria.turnbattle.WallClimbTelegraphRenderer", "active"));
        host.run("screen");
        Object client = host.callOnServer("net.minecraft.class_310", "method_1551");
        String drawn = client.getClass().getMethod("lastWorldBatches").invoke(client).toString();
        assertTrue(drawn.contains("turnbattle_climb_telegraph"), drawn);
        host.run("release LEFT_CONTROL", "tick 10");
        assertEquals(68.0, position()[1]); // a phase-two charge jumps two blocks
        String sounds = host.run("sounds");
        assertTrue(sounds.contains("snd_chargejump_2") && sounds.contains("snd_noise"), sounds);
        assertFalse((Boolean) host.staticField("com.dalraria.turnbattle.WallClimbTelegraphRenderer", "active"));

        // Three ticks of Shift let go of the wall.
        host.run("hold LEFT_SHIFT", "tick 3", "release LEFT_SHIFT");
        assertFalse(climbing());
    }

    @Test
    @Order(2)
    void aFullHandATopFaceOrANonStoneBlockGrabsNothing() throws Exception {
        // Bread in the hand stops the grab.
        host.run("tp 0.5 64 0.5", "give minecraft:bread", "useblock 1 65 0 west", "tick 2");
        assertFalse(climbing());
        // select 1 changes the held slot; the last grab of this test succeeds with no other change
        // to the hand, so that slot is empty.
        host.run("select 1", "useblock 1 65 0", "tick 2");
        assertFalse(climbing());
        host.run("tp 0.5 64 1.5", "useblock 0 65 2 north", "tick 2");
        assertFalse(climbing());
        // Ends holding the wall, which test 3 relies on.
        host.run("tp 0.5 64 0.5", "useblock 1 65 0 west", "tick 2");
        assertTrue(climbing());
    }

    @Test
    @Order(3)
    void whileClimbingTheClientsPositionReportsKeepOnlyTheirLook() throws Exception {
        assertTrue(climbing());
        double[] before = position();
        Object player = clientPlayer();
        Class<?> move = player.getClass().getClassLoader().loadClass("net.minecraft.class_2828");
        // The first constructor is called with x, y, z, yaw and pitch; a change in the constructor
        // order of that class breaks this line.
        Object packet = move.getConstructors()[0].newInstance(5.0, 64.0, 5.0, 90f, 0f);
        Object handler = player.getClass().getField("field_3944").get(player);
        handler.getClass().getMethod("method_52787", player.getClass().getClassLoader().loadClass("net.minecraft.class_2596"))
                .invoke(handler, packet);
        host.run("tick 2");
        // x and z stay where they were although the packet asked for 5, 5, while the yaw of 90
        // below is kept.
        assertEquals(before[0], position()[0], 1e-9);
        assertEquals(before[2], position()[2], 1e-9);
        assertEquals(90f, (Float) player.getClass().getMethod("method_36454").invoke(clientPlayer()), 1e-6);
    }

    @Test
    @Order(4)
    void killedOnTheWallThePlayerWalksAgainAfterContinue() throws Exception {
        assertTrue(climbing());
        host.run("hitby 1 100", "tick 100", "press ENTER", "tick 1");   // killed; CONTINUE on the game-over screen
        assertFalse(climbing());
        double[] before = position();
        host.run("hold W", "tick 10", "release W");
        double[] after = position();
        // More than one block of horizontal travel in 10 ticks of W shows walking works again; the
        // status text is the failure message.
        assertTrue(Math.abs(after[0] - before[0]) + Math.abs(after[2] - before[2]) > 1, host.run("status"));
    }
}
