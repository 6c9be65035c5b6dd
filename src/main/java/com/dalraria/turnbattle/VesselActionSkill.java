package com.dalraria.turnbattle;

import java.util.Random;

/**
 * Per-vessel "Action" — a free action that raises the spare threshold by 5%
 * without costing TP. Named after the first letter of the vessel's name,
 * e.g. "S-Action"; unknown vessels fall back to "?".
 */
public enum VesselActionSkill implements BattleSkill {
    INSTANCE;

    /** Letter prefix resolver. Null-safe. */
    public static String nameFor(String vesselName) {
        if (vesselName == null || vesselName.isEmpty()) return "?-Action";
        // Only the first char is used, so a name starting with a lowercase letter gives a
        // lowercase prefix.
        return vesselName.charAt(0) + "-Action";
    }

    @Override public String getDisplayName() {
        // The client field may be missing on a dedicated server; any error falls back to the
        // placeholder name.
        try {
            return nameFor(TurnBattleClientMod.clientVesselName);
        } catch (Throwable t) {
            return "?-Action";
        }
    }
    @Override public int getTpCost() { return 0; }
    @Override public int getLevelRequired() { return 1; }
    @Override public SkillType getType() { return SkillType.RAISE_THRESHOLD; }
    @Override public int getMinVal() { return 0; }
    @Override public int getMaxVal() { return 0; }
    @Override public int getExtra() { return 5; } // raises threshold by 5%
    /**
     * -99 keeps this skill's ordinal apart from the regular skills' ordinals.
     */
    @Override public int getOrdinal() { return -99; }
    @Override public Affinity[] getAffinities() { return new Affinity[0]; }
    /**
     * No value is rolled; the effect comes from getExtra alone.
     */
    @Override public int roll(Random rng) { return 0; }
    @Override public String getEffectDescription() { return "Raises the spare threshold by 5%. Costs no TP."; }
}
