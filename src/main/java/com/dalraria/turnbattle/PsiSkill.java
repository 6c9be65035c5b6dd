/*
 * Defines the PSI skills as an enum whose constants each carry a display name, TP cost, required
 * level, SkillType and three numbers whose meaning depends on the type, all exposed through the
 * BattleSkill getters. Descriptions and affinities are not stored but picked by switches on the
 * constant. The two static getAvailable methods build lists from values() in declaration order.
 * Every constant declares level 1, and neither list method compares it with the level passed in.
 */
package com.dalraria.turnbattle;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * getOrdinal returns ordinal(), which follows declaration order, so inserting or reordering
 * constants changes the value reported for existing skills.
 */
public enum PsiSkill implements BattleSkill {
    // name, TP cost, level req, type, minVal, maxVal, extra (meaning depends on type)
    LIFEUP_A ("Lifeup α",     15, 1, SkillType.HEAL,    15,  20,   0),
    LIFEUP_B ("Lifeup β",     28, 1, SkillType.HEAL,    30,  45,   0),
    LIFEUP_G ("Lifeup γ",     42, 1, SkillType.HEAL,    60,  85,   0),
    LIFEUP_O ("Lifeup Ω",     60, 1, SkillType.HEAL,   999, 999,   0),
    /**
     * For BURN, extra matches the burn chance in each description (40, 50, 60, 75 percent).
     */
    FIRE_A   ("PSI Fire α",   15, 1, SkillType.BURN,     5,  10,  40),
    FIRE_B   ("PSI Fire β",   28, 1, SkillType.BURN,    12,  20,  50),
    FIRE_G   ("PSI Fire γ",   40, 1, SkillType.BURN,    25,  36,  60),
    FIRE_O   ("PSI Fire Ω",   58, 1, SkillType.BURN,    50,  72,  75),
    /**
     * For FREEZE, extra matches the freeze turns in each description (1 to 4).
     */
    FREEZE_A ("PSI Freeze α", 18, 1, SkillType.FREEZE,   4,   8,   1),
    FREEZE_B ("PSI Freeze β", 32, 1, SkillType.FREEZE,  10,  16,   2),
    FREEZE_G ("PSI Freeze γ", 48, 1, SkillType.FREEZE,  20,  30,   3),
    FREEZE_O ("PSI Freeze Ω", 65, 1, SkillType.FREEZE,  40,  58,   4),
    THUNDER_A("PSI Thunder α",16, 1, SkillType.BYPASS,   6,  12,   0),
    THUNDER_B("PSI Thunder β",30, 1, SkillType.BYPASS,  15,  24,   0),
    /**
     * For BYPASS, extra is 2 exactly where the description names 2 random enemies, and 0 for
     * single-target spells.
     */
    THUNDER_G("PSI Thunder γ",45, 1, SkillType.BYPASS,  28,  40,   2),
    THUNDER_O("PSI Thunder Ω",62, 1, SkillType.BYPASS,  55,  75,   2),
    /**
     * The description pairs minVal 30 with 30% reduction and maxVal 3 with 3 turns, so for SHIELD
     * maxVal is smaller than minVal.
     */
    SHIELD_A ("PSI Shield α", 20, 1, SkillType.SHIELD,  30,   3,   0),
    SHIELD_B ("PSI Shield β", 38, 1, SkillType.SHIELD,  60,   5,   0),
    /**
     * For SLEEP, extra matches the sleep chance in the description (50 and 80 percent).
     */
    HYPNOSIS_A("Hypnosis α",  20, 1, SkillType.SLEEP,    2,   2,  50),
    HYPNOSIS_B("Hypnosis β",  35, 1, SkillType.SLEEP,    4,   4,  80),
    MAGNET   ("PSI Magnet",    0, 1, SkillType.MAGNET,  30,  50,   0),
    BRAINSHOCK("Brainshock", 28, 1, SkillType.CONFUSE,   3,   3,   0),
    /**
     * For the Rockin spells, extra matches the hit count in the description (3, 3, 3, 4).
     */
    ROCKIN_A ("PSI Rockin α", 22, 1, SkillType.AOE,       4,   7,   3),
    ROCKIN_B ("PSI Rockin β", 38, 1, SkillType.AOE,       9,  14,   3),
    ROCKIN_G ("PSI Rockin γ", 55, 1, SkillType.AOE,      18,  26,   3),
    ROCKIN_O ("PSI Rockin Ω", 75, 1, SkillType.AOE,      35,  48,   4),
    STARSTORM_A("PSI Starstorm α",78,1,SkillType.AOE,  80, 115,  0),
    STARSTORM_O("PSI Starstorm Ω",90,1,SkillType.AOE, 155, 210,  0),
    /**
     * For BUFF, extra 150 and 200 match the 1.5× and 2× multipliers, and minVal matches the hit
     * count of 2 and 4.
     */
    OFFENSE_A("Offense Up α",20, 1, SkillType.BUFF,    2,   0, 150),
    OFFENSE_O("Offense Up Ω",38, 1, SkillType.BUFF,    4,   0, 200),
    SPY      ("Spy",          10, 1, SkillType.SPY,     0,  0,   0);

    /**
     * Each field is returned unchanged by the getter for the same table column, for example d by
     * getDisplayName and tp by getTpCost.
     */
    private final String d; private final int tp; private final int lr; private final int mn; private final int mx; private final int ex; private final SkillType t;
    /**
     * The parameter order puts SkillType before the three numbers, matching the table's columns.
     */
    PsiSkill(String d, int tp, int lr, SkillType t, int mn, int mx, int ex) { this.d=d; this.tp=tp; this.lr=lr; this.t=t; this.mn=mn; this.mx=mx; this.ex=ex; }

    @Override public String getDisplayName()    { return d; }
    @Override public int    getTpCost()         { return tp; }
    @Override public int    getLevelRequired()  { return lr; }
    @Override public SkillType getType()        { return t; }
    @Override public int    getMinVal()         { return mn; }
    @Override public int    getMaxVal()         { return mx; }
    @Override public int    getExtra()          { return ex; }
    /** Returns the enum ordinal. */
    @Override public int getOrdinal() { return ordinal(); }

    @Override
    public String getEffectDescription() {
        // The switch lists every constant and has no default, so a constant added without a case
        // here fails to compile.
        return switch (this) {
            case LIFEUP_A  -> "Restores 22–30 HP.";
            case LIFEUP_B  -> "Restores 45–67 HP.";
            case LIFEUP_G  -> "Restores 90–127 HP.";
            case LIFEUP_O  -> "Fully restores HP.";
            case FIRE_A    -> "13–26 fire damage + 40% chance to Burn 2. Reduced by armor.";
            case FIRE_B    -> "Deals 18–30 fire damage to 2 random enemies + 50% Burn 2. Reduced by armor.";
            case FIRE_G    -> "Deals 37–54 fire damage to 2 random enemies + 60% Burn 3. Reduced by armor.";
            case FIRE_O    -> "Deals 75–108 fire damage to 2 random enemies + 75% Burn 4. Reduced by armor.";
            case FREEZE_A  -> "10–21 ice damage + 50% freeze 1 turn.";
            case FREEZE_B  -> "26–42 ice damage + freeze 2 turns.";
            case FREEZE_G  -> "52–78 ice damage + freeze 3 turns.";
            case FREEZE_O  -> "105–152 ice damage. Guaranteed freeze 4 turns.";
            case THUNDER_A -> "15–31 lightning damage, ignores armor.";
            case THUNDER_B -> "39–63 lightning damage, ignores armor.";
            case THUNDER_G -> "73–105 damage to 2 random enemies, ignores armor.";
            case THUNDER_O -> "144–196 damage to 2 random enemies, ignores armor.";
            case SHIELD_A  -> "30% damage reduction for 3 turns.";
            case SHIELD_B  -> "60% damage reduction for 5 turns.";
            case HYPNOSIS_A-> "50% chance to put the enemy to sleep (25% chance to wake up each turn).";
            case HYPNOSIS_B-> "80% chance to put the enemy to sleep (25% chance to wake up each turn).";
            case MAGNET -> "Absorb 78–131 TP from the environment.";
            case BRAINSHOCK-> "Confuse the enemy for 3 turns.";
            case ROCKIN_A  -> "3 hits of 10–18 damage to ALL enemies.";
            case ROCKIN_B  -> "3 hits of 23–36 damage to ALL enemies.";
            case ROCKIN_G  -> "3 hits of 47–68 damage to ALL enemies.";
            case ROCKIN_O  -> "4 hits of 91–126 damage to ALL enemies.";
            case STARSTORM_A -> "210–301 damage to ALL enemies. Reduced by armor.";
            case STARSTORM_O -> "406–551 damage to ALL enemies. Reduced by armor.";
            case OFFENSE_A -> "Boosts BASH damage by 1.5× for 2 hits.";
            case OFFENSE_O -> "Boosts BASH damage by 2× for 4 hits.";
            case SPY   -> "Reveals the target's weakness and resistance.";
        };
    }

    /** Returns the affinities of this spell (empty for utility spells). */
    @Override
    public Affinity[] getAffinities() {
        // SPY has no case and is the only constant reaching default, so it gets PSI alone. Each
        // damage family pairs its element with PSI, and a new array is built on each call.
        return switch (this) {
            // Utility spells (Heal, Shield, Hypnosis, Magnet, Brainshock, Offense) — no affinity
            case LIFEUP_A, LIFEUP_B, LIFEUP_G, LIFEUP_O, SHIELD_A, SHIELD_B, HYPNOSIS_A, HYPNOSIS_B,
                 MAGNET, BRAINSHOCK, OFFENSE_A, OFFENSE_O -> new Affinity[]{};
            // Fire spells — Fire affinity
            case FIRE_A, FIRE_B, FIRE_G, FIRE_O -> new Affinity[]{Affinity.FIRE, Affinity.PSI};
            // Freeze spells — Ice affinity
            case FREEZE_A, FREEZE_B, FREEZE_G, FREEZE_O -> new Affinity[]{Affinity.ICE, Affinity.PSI};
            // Thunder spells — Electric affinity
            case THUNDER_A, THUNDER_B, THUNDER_G, THUNDER_O -> new Affinity[]{Affinity.ELECTRIC, Affinity.PSI};
            // Rockin spells — Impact affinity
            case ROCKIN_A, ROCKIN_B, ROCKIN_G, ROCKIN_O, STARSTORM_A, STARSTORM_O -> new Affinity[]{Affinity.IMPACT, Affinity.PSI};
            // Anything else — PSI only
            default -> new Affinity[]{Affinity.PSI};
        };
    }

    /** Returns all PSI skills with no level gate. */
    public static List<BattleSkill> getAvailable(int level) {
        // A new list is built each call, so a caller may change it without affecting later
        // results.
        List<BattleSkill> l = new ArrayList<>();
        for (PsiSkill s : values()) { l.add(s); }
        return l;
    }

    /**
     * Returns the unlocked PSI skills in declaration order; level is not checked.
     */
    public static List<BattleSkill> getAvailable(int level, Set<String> unlocked) {
        List<BattleSkill> l = new ArrayList<>();
        // Matching uses constant names such as "FIRE_A", not display names. A null set throws
        // NullPointerException on the first contains call.
        for (PsiSkill s : values()) { if (unlocked.contains(s.name())) l.add(s); }
        return l;
    }
}
