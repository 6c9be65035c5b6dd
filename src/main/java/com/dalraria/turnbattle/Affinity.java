package com.dalraria.turnbattle;

import java.util.EnumSet;
import java.util.Set;

/**
 * The 8 elemental affinities in the turn-battle system.
 *
 * Weakness wheel:
 *   PSI → Dark → Light → Impact → Slash → Electric → Ice → Fire → PSI
 */
public enum Affinity {
    /**
     * Colors are ARGB ints with full alpha (0xFF high byte).
     */
    FIRE    ("Fire",     0xFFFF4400),     // weak to PSI
    ELECTRIC("Electric", 0xFFFFEE00),     // weak to Ice
    ICE     ("Ice",      0xFF88EEFF),     // weak to Fire
    PSI     ("PSI",      0xFFCC44FF),     // weak to Dark
    SLASH   ("Slash",    0xFFCCCCCC),     // weak to Electric
    LIGHT   ("Light",    0xFFFFFFAA),     // weak to Impact
    DARK    ("Dark",     0xFF222244),     // weak to Light
    IMPACT  ("Impact",   0xFFFF8844);     // weak to Slash

    public final String displayName;
    public final int color;

    Affinity(String displayName, int color) {
        this.displayName = displayName;
        this.color = color;
    }

    /**
     * Returns the affinity this one is weak to.
     * PSI→Dark→Light→Impact→Slash→Electric→Ice→Fire→PSI
     */
    public Affinity weakTo() {
        // Each affinity appears exactly once as a source and once as a target, forming a single
        // 8-cycle. An exhaustive switch over the enum means adding a constant without a case fails
        // to compile.
        return switch (this) {
            case PSI     -> DARK;
            case DARK    -> LIGHT;
            case LIGHT   -> IMPACT;
            case IMPACT  -> SLASH;
            case SLASH   -> ELECTRIC;
            case ELECTRIC -> ICE;
            case ICE     -> FIRE;
            case FIRE    -> PSI;
        };
    }

    /**
     * Computes the set of affinities the mob is weak to, given the player's held weapons.
     * Each element on the player's weapon contributes its "weak to" mapping; elements the
     * player already holds are left out.
     *
     * Empty weapon list (bare-fist) = weak to PSI (default, no weapon affinities).
     */
    public static Set<Affinity> weaknessesForWeapon(Affinity[] held) {
        if (held == null || held.length == 0) {
            // Bare-fist default, also used when every entry is null (see below).
            return EnumSet.of(PSI); // bare-fist default
        }
        Set<Affinity> heldSet = EnumSet.noneOf(Affinity.class);
        for (Affinity a : held) {
            if (a != null) heldSet.add(a);
        }
        if (heldSet.isEmpty()) return EnumSet.of(PSI);
        Set<Affinity> weaknesses = EnumSet.noneOf(Affinity.class);
        for (Affinity heldAffinity : heldSet) {
            // Example: holding FIRE and ICE gives {PSI, FIRE}. FIRE is then removed because it is
            // held, leaving {PSI}.
            weaknesses.add(heldAffinity.weakTo()); // mob is weak to whatever YOUR element is weak to
        }
        // Remove any weakness that's also one of the player's own elements (self-counter)
        weaknesses.removeAll(heldSet);
        // This can be empty, for example if all eight affinities are held, since every weakness is
        // then also held.
        return weaknesses;
    }
}
