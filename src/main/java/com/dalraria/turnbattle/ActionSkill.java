package com.dalraria.turnbattle;

import java.util.Random;

/** Hat action: raises spare threshold by exactly 5%. Free action (no TP cost).
 *  Display name format: "<first letter of vessel name>-Action".
 */
public class ActionSkill implements BattleSkill {
    /**
     * Shared instance built with an empty name, so its display name is "?-Action".
     */
    public static final ActionSkill INSTANCE = new ActionSkill("");
    private final String displayName;
    /**
     * A null or empty name is allowed and yields "?".
     */
    public ActionSkill(String vesselName) {
        // First letter of the name, or "?" if there is none
        String first = (vesselName != null && !vesselName.isEmpty())
            ? String.valueOf(vesselName.charAt(0)) : "?";
        this.displayName = first + "-Action";
    }
    @Override public String getDisplayName() { return displayName; }
    @Override public int getTpCost()         { return 0; }
    @Override public int getLevelRequired()  { return 1; }
    @Override public SkillType getType()     { return SkillType.SPARE; }
    /**
     * Min, max, extra and both rolls are all fixed at 5, so the RNG passed in is never consulted.
     */
    @Override public int getMinVal()         { return 5; }
    @Override public int getMaxVal()         { return 5; }
    @Override public int getExtra()          { return 5; }
    /**
     * An ordinal of -99 keeps it apart from any real skill ordinal, which is presumably
     * non-negative.
     */
    @Override public int getOrdinal()        { return -99; }
    /**
     * Returns a new empty array on every call, so callers cannot change shared state through it.
     */
    @Override public Affinity[] getAffinities() { return new Affinity[0]; }
    @Override public int roll(Random rng)    { return 5; }
    @Override public int rollScaled(Random rng) { return 5; }
    @Override public String getEffectDescription() {
        return "Raise spare threshold by 5%. Free action.";
    }
}
