/*
 * Two player species, each holding the name shown for it.
 */
package com.dalraria.turnbattle;

/** Player species. */
public enum CharacterRace {
    HUMAN  ("Human"),
    MONSTER("Monster");

    public final String displayName;

    CharacterRace(String displayName) { this.displayName = displayName; }
}
