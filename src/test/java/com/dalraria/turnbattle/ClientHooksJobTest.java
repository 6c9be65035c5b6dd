/*
 * Drives one world through menus and then a battle, and reads client state by reflection on a
 * single client object. The tests depend on their order: the first runs before any battle, and the
 * second starts the battle whose frame, frame limit and music it then inspects. frame() and the
 * sound log supply the recorded output both tests assert on.
 */
package com.dalraria.turnbattle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The client hooks in menus and in battle. The player's options set the frame limit to unlimited (260). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClientHooksJobTest {
    static HostHarness host;
    static Object client;

    /** What the frame drawn for the "screen" line recorded, op by op. */
    static String frame() throws Exception {
        // Running the screen line draws a frame, so lastFrame then holds this frame's ops and not
        // an older one's.
        host.run("screen");
        return String.join("\n", (List<String>) HostHarness.call(HostHarness.call(client, "lastFrame"), "describe"));
    }

    @BeforeAll
    static void start() throws Exception {
        Path dir = Files.createTempDirectory("turnbattle-hooks");
        Files.writeString(dir.resolve("options.txt"), "maxFps:260\n");
        host = HostHarness.start(dir);
        // Fetched once and shared by frame() and both tests.
        client = host.callOnServer("net.minecraft.class_310", "method_1551");
        host.run("type Kris", "press ENTER", "tick 110");
    }

    @Test
    @Order(1)
    void menusDrawNoBlurAndTheInventoryCoversItsArmourSlots() throws Exception {
        host.run("press ESCAPE", "screen", "press ESCAPE");
        // Opening and closing the pause menu must leave the blur count at zero.
        assertEquals(0, HostHarness.call(client.getClass().getField("field_1773").get(client), "getBlurCount"));
        host.run("press E", "tick 1");
        String inventory = frame();
        assertTrue(inventory.contains("fill (132,44)-(152,64) #FF1A1A2E"), inventory); // the first of the four boxes
        assertTrue(inventory.contains("scissor on"), inventory); // the player model, clipped as usual
        host.run("press E");
    }

    @Test
    @Order(2)
    void inBattleTheMusicStopsTheFrameLimitLiftsAndModelsAreNotClipped() throws Exception {
        assertTrue(host.run("sounds").contains("play minecraft:music.game"));
        int zombie = RogueliteJobTest.spawned(host.run("spawn minecraft:zombie"));
        host.run("hit " + zombie, "tick 1");
        // The window is marked unfocused first, and the test still expects Integer.MAX_VALUE back,
        // so the battle's lifted limit does not depend on focus.
        HostHarness.call(HostHarness.call(client, "method_22683"), "setFocused", false);
        assertEquals(Integer.MAX_VALUE, HostHarness.call(client, "method_16009"));
        assertEquals(true, HostHarness.call(client, "method_1569"));
        String battle = frame();
        assertTrue(battle.contains("\nentity Player"), battle); // the models are drawn
        assertFalse(battle.contains("scissor on"), battle);

        // Enough ticks for the music to stop; the play log must then show the game music started
        // once and never again.
        host.run("tick 300");
        String sounds = host.run("sounds");
        assertTrue(sounds.contains("stop minecraft:music.game"), sounds);
        assertEquals(sounds.indexOf("play minecraft:music.game"), sounds.lastIndexOf("play minecraft:music.game"), sounds);
    }
}
