package com.dalraria.turnbattle;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Weapon, armour and accessory stat rolls, equip and unequip (the player's and a vessel's), and item tooltips. */
class EquipmentJobTest {

    @Test
    void itemsAreRolledEquippedAndUnequippedAndTheirTooltipsShowTheStats() throws Exception {
        HostHarness host = HostHarness.start();
        // Two of the same armour item, so that both can be rolled and the second tried in the
        // other slot.
        host.run("type Kris", "press ENTER", "tick 101", "give minecraft:iron_sword", "give minecraft:field_8267 2",
                "give minecraft:shield", "tick 1");
        // The inventory tooltip (ItemTooltipMixin) of a weapon with no stats yet.
        host.run("press E", "tick 1", "move 140 186");
        assertTrue(host.run("screen").contains("Roll stats via the Equip menu"));

        // Equip tab: Roll Stats (WEAPON_ROLL_REQUEST) writes the stats into the sword, as its tooltip now shows.
        host.run("press ESCAPE", "press M", "tick 1", "click 340 111", "click 240 153", "tick 1");
        assertTrue(host.run("screen").contains("Bonus DMG"));
        host.run("press ESCAPE", "press E", "tick 1", "move 140 186");
        assertTrue(host.run("screen").contains("Bonus DMG in Battle"));
        // EQUIP_WEAPON takes it from the inventory; UNEQUIP_WEAPON gives it back.
        host.run("press ESCAPE", "press M", "tick 1", "click 340 111", "click 240 153", "tick 1");
        assertTrue(host.run("screen").contains("Unequip"));
        // Once equipped, the sword is no longer in the inventory.
        assertFalse(host.run("status").contains("iron_sword"));
        host.run("click 238 106", "tick 1");
        assertTrue(host.run("status").contains("iron_sword"));

        // Armour: both pieces rolled (ARMOR_ROLL_REQUEST), one in slot 1 (EQUIP_ARMOR); the same kind is refused in
        // slot 2; Unequip (UNEQUIP_ARMOR) returns it.
        host.run("click 235 63", "click 225 167", "tick 1", "click 225 198", "tick 1", "click 228 167", "tick 1");
        assertTrue(host.run("status").contains("slot 2: 1 minecraft:field_8267"));
        assertFalse(host.run("status").contains("slot 1:"));
        // The refused slot-2 equip leaves the remaining piece in the inventory.
        host.run("click 247 167", "tick 1");
        assertTrue(host.run("status").contains("slot 2: 1 minecraft:field_8267"));
        assertTrue(host.run("screen").contains("— Empty —"));
        host.run("click 110 123", "tick 1");
        assertTrue(host.run("status").contains("slot 1: 1 minecraft:field_8267"));

        // A vessel's accessory: RECRUIT_EQUIP_ACCESSORY and RECRUIT_UNEQUIP_ACCESSORY.
        host.run("click 340 93", "click 130 62", "click 140 110", "click 150 52", "type Susie", "click 200 187", "tick 1",
                "click 340 111", "click 180 63", "click 253 81", "click 235 184", "tick 1");
        String screen = host.run("screen");
        assertTrue(screen.contains("Susie") && screen.contains("Unequip"), screen);
        assertTrue(screen.contains("Shield, Feather, Torch, or Thorn Ring"), screen);   // the inventory list has no shield left
        assertFalse(host.run("status").contains("shield"));
        host.run("click 235 132", "tick 1");
        assertTrue(host.run("status").contains("shield"));
    }
}
