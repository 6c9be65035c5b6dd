/*
 * Defines the fixed table of monster battle skills. Each row carries a display name, TP cost,
 * level requirement, skill type, a min/max value pair, an extra number and a description, all
 * exposed through the BattleSkill getters. Data that is not a constructor column, namely the
 * element affinities and the soul count, is resolved by switches on the constant itself.
 * getAvailable turns a set of unlocked constant names into the matching skills, so those names
 * must equal name() exactly; renaming a constant stops any set holding its old name from matching
 * it.
 */
package com.dalraria.turnbattle;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public enum MonsterSkill implements BattleSkill {
    // ── FIRE ──────────────────────────────────────────────────────────
    MONSTER_SENSE("Monster Sense",        0,   1, SkillType.SPY,       0,  0, 0,  "Read the enemy's stats, weaknesses, and resistances."),
    EMBER_SHOT   ("Ember Shot",          10,   1, SkillType.DAMAGE,   18, 28, 0,  "18-28 fire damage. Reduced by armor."),
    FIRE_SURGE   ("Fire Surge",          22,   1, SkillType.AOE,      15, 22, 0,  "15-22 fire damage to ALL enemies. Reduced by armor."),
    /**
     * For SHIELD rows the text reads min as the reduction percent and max as the turn count, so 30
     * and 2 here give 30% for 2 turns, and max is not a damage bound.
     */
    FLAME_VEIL   ("Flame Veil",          28,   1, SkillType.SHIELD,   30,  2, 0,  "30% damage reduction for 2 turns."),
    INFERNO      ("Inferno",             45,   1, SkillType.BURN,     30, 45, 3,  "30-45 fire damage + 3 burn stacks. Reduced by armor."),
    MAGMA_SURGE  ("Magma Surge",         55,   1, SkillType.AOE,      35, 50, 0,  "35-50 fire damage to ALL enemies. Reduced by armor."),
    // ── ELECTRIC ──────────────────────────────────────────────────────
    STATIC_BOLT  ("Static Bolt",         12,   1, SkillType.DAMAGE,   20, 30, 0,  "20-30 electric damage. Reduced by armor."),
    /**
     * Here min and max are both 2, the turn count in the text, and extra 35 matches the stated
     * stun chance.
     */
    SHOCK_WAVE   ("Shock Wave",          25,   1, SkillType.WEAKEN,    2,  2, 35, "Reduces enemy attack for 2 turns. 35% chance to stun."),
    THUNDER_CLAP ("Thunder Clap",        30,   1, SkillType.AOE,      20, 28, 0,  "20-28 electric damage to ALL enemies. Reduced by armor."),
    LIGHTNING_FANG("Lightning Fang",     38,   1, SkillType.DAMAGE,   38, 55, 0,  "38-55 electric damage. Reduced by armor."),
    /**
     * Extra 55 matches the sleep chance given in the text.
     */
    VOLT_PRISON  ("Volt Prison",         50,   1, SkillType.SLEEP,     2,  3, 55, "55% chance to put the enemy to sleep (25% chance to wake up each turn)."),
    // ── IMPACT ────────────────────────────────────────────────────────
    BONE_TOSS    ("Bone Toss",           10,   1, SkillType.DAMAGE,   15, 24, 0,  "15-24 impact damage. Reduced by armor."),
    BONE_WALL    ("Bone Wall",           20,   1, SkillType.SHIELD,   40,  3, 0,  "40% damage reduction for 3 turns."),
    /**
     * For MULTI rows extra is the hit count in the text: 5 hits of 8-12 gives 40-60 in total
     * before armor.
     */
    BONE_BARRAGE ("Bone Barrage",        32,   1, SkillType.MULTI,     8, 12, 5,  "5 hits of 8-12 impact damage each. Reduced by armor."),
    SKELETAL_HEAL("Skeletal Mend",       30,   1, SkillType.HEAL,     25, 40, 0,  "Restores 25-40 HP."),
    BONE_STORM   ("Bone Storm",          48,   1, SkillType.AOE,      28, 40, 0,  "28-40 impact damage to ALL enemies. Reduced by armor."),
    // ── CONSTRUCT ─────────────────────────────────────────────────────
    IRON_PLATING ("Iron Plating",        18,   1, SkillType.SHIELD,   50,  3, 0,  "50% damage reduction for 3 turns."),
    GEAR_STRIKE  ("Gear Strike",         22,   1, SkillType.DAMAGE,   22, 34, 0,  "22-34 impact damage. Reduced by armor."),
    POWER_SURGE  ("Power Surge",         28,   1, SkillType.BUFF,      4,  4, 0,  "Your next 4 BASHes deal 1.5x damage."),
    CONSTRUCT_HEAL("Self-Repair",        35,   1, SkillType.HEAL,     35, 55, 0,  "Restores 35-55 HP."),
    OVERCHARGE   ("Overcharge",          55,   1, SkillType.AOE,      30, 45, 0,  "30-45 electric damage to ALL enemies. Reduced by armor."),
    // ── CHAOS ─────────────────────────────────────────────────────────
    STAR_BLAZING    ("Star Blazing",     80,   1, SkillType.AOE,     60, 90, 0,  "60-90 impact damage to ALL enemies. Reduced by armor."),
    SHOCKING_BREAKER("Shocking Breaker", 75,   1, SkillType.BYPASS,  85, 120, 0, "85-120 electric damage, ignores all armor."),
    CHAOS_SABER_ASSAULT("Chaos Saber Assault",90,1,SkillType.MULTI,   30, 45, 6, "6 hits of 30-45 slash damage each. Reduced by armor."),
    /**
     * With 30 hits of 4-8, the text's total per target comes to 120-240 before armor.
     */
    CHAOS_BUSTER    ("Chaos Buster",    100,   1, SkillType.MULTI,     4,  8, 30, "30 hits of 4-8 light damage to ALL enemies. Reduced by armor."),
    /**
     * HYPER_GONER has no case in getAffinities, so it receives the empty array.
     */
    HYPER_GONER     ("Hyper Goner",     100,   1, SkillType.DAMAGE,  180, 250, 0, "180-250 damage, single target. Matches the enemy's weakness element if they have one."),;

    private final String     displayName;
    private final String     desc;
    /**
     * These back the getters below one to one, and each is final, set once per constant.
     */
    private final int        tp, lv, mn, mx, ex;
    private final SkillType  type;

    /**
     * Argument order is name, tp, lv, type, min, max, extra, description, matching the column
     * order of every row above.
     */
    MonsterSkill(String n, int tp, int lv, SkillType t, int mn, int mx, int ex, String d) {
        displayName = n; this.tp=tp; this.lv=lv; type=t; this.mn=mn; this.mx=mx; this.ex=ex; desc=d;
    }

    @Override public String    getDisplayName()    { return displayName; }
    @Override public int       getTpCost()         { return tp; }
    @Override public int       getLevelRequired()  { return lv; }
    @Override public SkillType getType()           { return type; }
    @Override public int       getMinVal()         { return mn; }
    @Override public int       getMaxVal()         { return mx; }
    @Override public int       getExtra()          { return ex; }
    @Override public String    getEffectDescription(){ return desc; }
    /**
     * Returns the declaration index, so inserting or reordering constants shifts the ordinal of
     * every skill after the change.
     */
    @Override public int       getOrdinal()        { return ordinal(); }

    @Override
    public Affinity[] getAffinities() {
        // A fresh array is built on each call, so a caller changing it does not affect later
        // calls; the construct rows share IMPACT with the bone rows.
        return switch(this) {
            case EMBER_SHOT, FIRE_SURGE, FLAME_VEIL, INFERNO, MAGMA_SURGE
                -> new Affinity[]{ Affinity.FIRE  };
            case STATIC_BOLT, SHOCK_WAVE, THUNDER_CLAP, LIGHTNING_FANG, VOLT_PRISON, OVERCHARGE
                -> new Affinity[]{     Affinity.ELECTRIC};
            case BONE_TOSS, BONE_WALL, BONE_BARRAGE, BONE_STORM
                -> new Affinity[]{     Affinity.IMPACT   };
            case IRON_PLATING, GEAR_STRIKE, POWER_SURGE, CONSTRUCT_HEAL
                -> new Affinity[]{     Affinity.IMPACT   };
            case CHAOS_SABER_ASSAULT -> new Affinity[]{   Affinity.SLASH  };
            case STAR_BLAZING        -> new Affinity[]{   Affinity.IMPACT   };
            case CHAOS_BUSTER        -> new Affinity[]{   Affinity.LIGHT    };
            case SHOCKING_BREAKER    -> new Affinity[]{   Affinity.ELECTRIC};
            // MONSTER_SENSE, SKELETAL_HEAL and HYPER_GONER have no case and land here with an
            // empty array.
            default -> new Affinity[0];
        };
    }

    /** Souls required for this skill; 0 if none. */
    public int soulsRequired() {
        // Only the five Chaos-section skills need souls, from 5 to 7; every other constant falls
        // to the default 0.
        return switch(this) {
            case STAR_BLAZING      -> 5; case SHOCKING_BREAKER -> 5;
            case CHAOS_SABER_ASSAULT-> 6; case  CHAOS_BUSTER -> 6;
            case HYPER_GONER -> 7;
            default -> 0;
        };
    }

    /** Return all skills whose names are in the unlocked set. */
    public static List<BattleSkill> getAvailable(int level, Set<String> unlocked) {
        List<BattleSkill> list = new ArrayList<>();
        // Matches on name(), the constant identifier such as EMBER_SHOT, not the display name;
        // results keep declaration order and an empty set gives an empty list.
        for (MonsterSkill s : values()) if (unlocked.contains(s.name()))  list.add(s);
        return list;
    }
}
