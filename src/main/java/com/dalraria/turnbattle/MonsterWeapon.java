/*
 * Lists the monster weapons, each holding a display name and a description in public final fields
 * that are read directly rather than through getters.
 */
package com.dalraria.turnbattle;

public enum MonsterWeapon {
    LIGHT_SPEAR ("Light Spear",    "A spear made of light. Can be conjured and released for a barrage of rapid-fire damage and AOE attacks."),
    RED_SABER   ("Crimson Saber",  "A swift saber designed for applying buffs and burn damage."),
    ROYAL_TRIDENT  ("Royal Trident",  "A crimson trident typically forged for royalty. Specializes in big, single-target damaging attacks, and debuffs."),
    CANINE_AXE("Canine Axe",   "A heavy axe designed for monsters big enough to hold it. Good damage and applies SHIELD to allies.");

    public final String displayName;
    public final String description;

    /**
     * The first argument is the display name and the second the description.
     */
    MonsterWeapon(String d, String desc) { displayName = d; description = desc; }
}
