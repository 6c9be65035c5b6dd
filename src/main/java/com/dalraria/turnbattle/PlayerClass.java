/*
 * Lists six player classes, each fixed at construction with a display name and a one-line
 * description of its skill focus, both exposed as public final fields.
 */
package com.dalraria.turnbattle;

// ── Player classes ────────────────────────────────────────────────────────────
public enum PlayerClass {
    PSI_USER("PSI User", "All Rounder, No Mercy Skills."),
    LIGHTNER("Lightner", "Mercy, Damage Skills."),
    HUMAN_MAGE("Human", "Status, Mercy Skills/Acts"),
    SOUL_MAGE("Soul Mage", "Skills shaped by your soul trait."),
    ORI("Lunar Spirit", "Lunar & support skills unique to Ori."),
    MONSTER("Monster", "Elemental skills and soul absorption.");

    public final String displayName, description;
    PlayerClass(String n, String d) { displayName=n; description=d; }
}
