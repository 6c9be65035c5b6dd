/*
 * Enumerates selectable party members, pairing a display name with a PlayerClass; NONE carries a
 * null class that callers reading playerClass must handle.
 */
package com.dalraria.turnbattle;

// ── Party member ──────────────────────────────────────────────────────────────
public enum PartyMember {
    NONE("None", null),
    NESS("Ness", PlayerClass.PSI_USER),
    LIGHTNER("Lightner", PlayerClass.LIGHTNER),
    FRISK("Frisk", PlayerClass.HUMAN_MAGE);

    public final String displayName;
    public final PlayerClass playerClass;
    PartyMember(String n, PlayerClass c) { displayName=n; playerClass=c; }
}
