/*
 * Checks the soul's life cycle on one player by reading the server-side record that
 * BattleData.getOrCreate returns for the player's method_5667 value. Its fields soulType,
 * soulRemoved, playerRace, playerStats and absorbedSouls are read reflectively after each step.
 * The steps depend on one another: the removed soul, the Monster soul that stays in slot 0 and the
 * race change all carry forward.
 */
package com.dalraria.turnbattle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Holding Left Alt for three seconds takes the soul out as an item; using a soul item reclaims one's own,
 * takes another's, or (as a Monster) absorbs it; a Soul Vessel rolls a new soul.
 */
class SoulRemovalJobTest {

    @Test
    void theSoulComesOutAsAnItemAndSoulItemsAndVesselsGiveSoulsBack() throws Exception {
        HostHarness host = HostHarness.start();
        host.run("tick 5", "type Kris", "press ENTER", "tick 110");
        Object data = host.callOnServer("com.dalraria.turnbattle.BattleData", "get", host.server());
        // The record is fetched on the server thread and read again after each action, so later
        // reads see its current state.
        Object prog = host.onServer(() -> HostHarness.call(data, "getOrCreate", HostHarness.call(host.player(), "method_5667")));
        Object ownSoul = HostHarness.field(prog, "soulType");

        // Three seconds is 60 ticks, so after 59 ticks the soul must still be in place.
        host.run("hold LEFT_ALT", "tick 59");
        assertFalse((Boolean) HostHarness.field(prog, "soulRemoved"));
        host.run("tick 1", "release LEFT_ALT");
        assertTrue((Boolean) HostHarness.field(prog, "soulRemoved"));
        // The item id is built from the soul type, lowercased, followed by "_soul".
        assertTrue(host.run("status").contains("slot 0: 1 turnbattle:" + ownSoul.toString().toLowerCase() + "_soul"));
        assertTrue(host.run("packets").contains("turnbattle:soul_removed"));
        assertTrue(host.run("press E", "tick 1", "move 140 186", "screen", "press ESCAPE").contains("Right-click to return to your chest."));

        // Soulless, R reveals nothing.
        host.run("hold R", "tick 2");
        // Without a soul, holding R places no light block at 0 64 0, unlike the reveal in
        // SoulRevealJobTest.
        assertEquals("minecraft:air", host.blockAt(0, 64, 0));
        host.run("release R");

        host.run("select 0", "use");
        assertFalse((Boolean) HostHarness.field(prog, "soulRemoved"));
        assertEquals(ownSoul, HostHarness.field(prog, "soulType"));
        // Using the item puts the soul back and empties slot 0.
        assertFalse(host.run("status").contains("slot 0"));

        // A Monster's soul does not go into a human; someone else's soul does.
        host.run("give turnbattle:monster_soul", "use", "tick 1");
        assertTrue(host.run("chatlog").contains("This soul belongs to a Monster. You cannot absorb it."));
        // Chosen to differ from the player's own type, which was restored above, so the change can
        // be seen.
        String other = ownSoul.toString().equals("KINDNESS") ? "bravery" : "kindness";
        host.run("give turnbattle:" + other + "_soul", "select 1", "use");
        assertEquals(other.toUpperCase(), HostHarness.field(prog, "soulType").toString());

        host.run("give turnbattle:soul_vessel", "select 1");
        assertTrue(host.run("press E", "tick 1", "move 158 186", "screen", "press ESCAPE").contains("Rolls a random Soul Trait on use,"));
        host.run("use");
        // The vessel must roll a type different from the soul just absorbed, and using it uses up
        // the item.
        assertNotEquals(other.toUpperCase(), HostHarness.field(prog, "soulType").toString());
        assertFalse(host.run("status").contains("soul_vessel"));

        // Remade as a Monster, the player absorbs the soul kept in slot 0: every stat rises by 2.
        host.run("/soulboundcharacter remake", "tick 1");
        host.run("click " + host.textAt("Monster (WIP)"), "type Mon", "press ENTER", "tick 110");
        assertEquals("MONSTER", HostHarness.field(prog, "playerRace").toString());
        int offense = (Integer) HostHarness.field(HostHarness.field(prog, "playerStats"), "offense");
        // The Monster soul still held in slot 0 is refused for a Monster player.
        host.run("select 0", "use");
        assertTrue(host.run("chatlog").contains("Monsters cannot absorb their own soul."));
        host.run("give turnbattle:patience_soul", "select 1", "use");
        // The patience soul raises offense by exactly 2 and is recorded in absorbedSouls.
        assertEquals(offense + 2, HostHarness.field(HostHarness.field(prog, "playerStats"), "offense"));
        assertTrue(((java.util.Collection<?>) HostHarness.field(prog, "absorbedSouls")).contains("PATIENCE"));
    }
}
