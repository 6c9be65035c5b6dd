/*
 * Maps an item stack to one of a fixed set of accessory effects and gives each effect a short
 * description text. fromStack is the single classifier, and fromOffhand and isAccessoryItem both
 * go through it, so supporting a new item means adding one check there.
 */
package com.dalraria.turnbattle;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;

public enum OffhandGimmick {
    NONE, SHIELD, TORCH, FEATHER,
    THORN_RING, PSI_PROCESSOR, HEART_LOCKET, SOUL_RESONATOR;

    /** Same as fromStack, for the offhand item. */
    public static OffhandGimmick fromOffhand(class_1799 offhand) {
        return fromStack(offhand);
    }

    /** Maps an item stack to its gimmick; NONE if empty or unrecognised. */
    public static OffhandGimmick fromStack(class_1799 stack) {
        // Null and empty stacks both map to NONE before the item is read.
        if (stack == null || stack.method_7960()) return NONE;
        class_1792 i = stack.method_7909();
        // Items are compared by identity against item constants, three built-in ones and then four
        // from TurnBattleMod; the first match wins and any other item falls through to NONE.
        if (i == class_1802.field_8255)          return SHIELD;
        if (i == class_1802.field_8810)          return TORCH;
        if (i == class_1802.field_8153)          return FEATHER;
        if (i == TurnBattleMod.THORN_RING)       return THORN_RING;
        if (i == TurnBattleMod.PSI_PROCESSOR)    return PSI_PROCESSOR;
        if (i == TurnBattleMod.HEART_LOCKET)     return HEART_LOCKET;
        if (i == TurnBattleMod.SOUL_RESONATOR)   return SOUL_RESONATOR;
        return NONE;
    }

    public static boolean isAccessoryItem(class_1799 stack) {
        // True for any stack that fromStack maps to something other than NONE, so a null or empty
        // stack gives false.
        return fromStack(stack) != NONE;
    }

    public String description() {
        // NONE hits the default branch and returns an empty string.
        return switch (this) {
            case SHIELD        -> "White ring destroys nearby bullets once per enemy turn";
            case TORCH         -> "25% chance to inflict Burn 2 on bash";
            case FEATHER       -> "Shift to dash with i-frames during bullet phase";
            case THORN_RING    -> "50% TP cost reduction; drains 1 HP every 5 ticks down to 1/3 max HP";
            case PSI_PROCESSOR -> "Drains 1 TP every 10 ticks; doubles PSI skill damage";
            case HEART_LOCKET  -> "Human class: start every battle at full HP and TP";
            case SOUL_RESONATOR-> "Graze converts TP→HP; Soul Mage skills cost HP";
            default -> "";
        };
    }
}
