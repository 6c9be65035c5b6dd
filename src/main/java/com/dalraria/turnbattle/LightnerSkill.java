/*
 * Defines the fixed set of party skills as enum constants. Each carries a display name, TP cost,
 * level requirement, SkillType, two range values, an extra value and a description, all returned
 * through the BattleSkill getters. getAffinities tags some constants with elemental or physical
 * affinities. The static getAvailable overloads build lists either from every constant or only
 * from those whose names appear in an unlocked set.
 */
package com.dalraria.turnbattle;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public enum LightnerSkill implements BattleSkill {

    // ── Common Actions ───────────────────────────────────────────
    RUDE_BUSTER(   "Rude Buster",      20,  1, SkillType.MULTI,  6,  10, 2,  "Strike twice for 15–26 damage each. Armor applies."),
    ICE_SHOCK(     "Ice Shock",        22,  1, SkillType.FREEZE, 8,  14, 2,  "21–36 ice damage + freeze the enemy for 2 turns."),
    GLITTER_BOMB(  "Glitter Bomb",     35,  1, SkillType.AOE,    18, 28, 0,  "47–73 damage to ALL enemies."),
    SNOWGRAVE(     "Snowgrave",       200,  1, SkillType.FREEZE, 450,450,4,  "Devastating ice damage, freezes for 4 turns. Fatal. (Requires Thorn Ring)"),

    // ── Signature Moves ──────────────────────────────────────────
    RUDE_BUSTER_PLUS("Rude Buster+",   48,  1, SkillType.MULTI,  14, 20, 3,  "Three fierce strikes for 36–52 damage each."),
    RED_BUSTER(    "Red Buster",       60,  1, SkillType.BURN,   20, 28, 70, "Four brutal strikes for 52–73 damage each + 70% Burn 3."),
    X_SLASH(       "X-Slash",          50,  1, SkillType.MULTI,  70, 80, 2,  "Two crossing slashes for 183–210 damage each."),
    GIGAFLARE(     "Gigaflare",        85,  1, SkillType.BYPASS, 80, 120,0,  "210–315 light damage, ignores all armor."),

    // ── Full Cure Path ───────────────────────────────────────────
    HEAL_PRAYER(   "Heal Prayer",      20,  1, SkillType.HEAL,   20, 30, 0,  "Pray for healing — restores 30–45 HP."),
    DUAL_HEAL(     "Dual Heal",        40,  1, SkillType.HEAL,   50, 70, 0,  "A powerful prayer that restores 75–105 HP to ALL allies."),
    ANGELIC_HALO(  "Angelic Halo",     55,  1, SkillType.SHIELD, 30, 3,  40, "Heals 40 HP and reduces damage by 30% for 3 turns."),
    WARD(          "Ward",             45,  1, SkillType.SHIELD, 50, 5,  0,  "Create a ward — 50% damage reduction for 5 turns."),
    GREAT_SHIELD(  "Great Shield",     65,  1, SkillType.SHIELD, 70, 3,  0,  "An iron barrier — 70% damage reduction for 3 turns."),

    // ── Sleep Path ───────────────────────────────────────────────
    LULLABY(       "Lullaby",          30,  1, SkillType.SLEEP,  3,  3,  75, "75% chance to lull the enemy to sleep (25% chance to wake up each turn)."),

    // ── SOUL Path ────────────────────────────────────────────────
    SHINING_SOUL(  "Shining Soul",     80,  1, SkillType.BUFF,   2,  2,  0,  "You shine your SOUL upon yourself or an ally, giving them 2.5x BASH damage for 2 turns."),

    // ── Spare Path ───────────────────────────────────────────────
    PACIFY(        "Pacify",           25,  1, SkillType.PACIFY, 0,  0,  0,  "Enemy must be asleep. Spares them instantly if at 50% HP or less."),
    /**
     * The constant name differs from its display name; getAvailable with an unlocked set matches
     * name(), so that set must hold "C_ACTION", not "Sleep Mist".
     */
    C_ACTION(      "Sleep Mist",       40,  1, SkillType.PACIFY, 25, 35, 1,  "Enemy must be asleep. Spares and absorbs 37–78 TP if at 75% HP or less.");

    private final String     displayName, desc;
    private final int        tp, lv, mn, mx, ex;
    private final SkillType  type;

    LightnerSkill(String displayName, int tp, int lv, SkillType type, int mn, int mx, int ex, String desc) {
        this.displayName=displayName; this.tp=tp; this.lv=lv; this.type=type; this.mn=mn; this.mx=mx; this.ex=ex; this.desc=desc;
    }

    @Override public String       getDisplayName()      { return displayName; }
    @Override public int          getTpCost()           { return tp; }
    @Override public int          getLevelRequired()    { return lv; }
    @Override public SkillType    getType()             { return type; }
    @Override public int          getMinVal()           { return mn; }
    @Override public int          getMaxVal()           { return mx; }
    @Override public int          getExtra()            { return ex; }
    @Override public String       getEffectDescription(){ return desc; }
    /**
     * Returns the declaration position, so inserting or reordering constants changes the value
     * reported for existing skills.
     */
    @Override public int          getOrdinal()          { return ordinal(); }

    @Override
    public Affinity[] getAffinities() {
        // A new array is built on each call. Heal, shield, sleep, buff and pacify constants fall
        // to the default and get an empty array.
        return switch (this) {
            case RUDE_BUSTER, X_SLASH          -> new Affinity[]{ Affinity.SLASH };
            case ICE_SHOCK, SNOWGRAVE          -> new Affinity[]{ Affinity.ICE };
            case GLITTER_BOMB                  -> new Affinity[]{ Affinity.IMPACT };
            case RUDE_BUSTER_PLUS              -> new Affinity[]{ Affinity.SLASH, Affinity.IMPACT };
            case RED_BUSTER                    -> new Affinity[]{ Affinity.FIRE };
            case GIGAFLARE                     -> new Affinity[]{ Affinity.LIGHT };
            default                            -> new Affinity[]{};
        };
    }

    // ── Static helpers ────────────────────────────────────────────
    public static List<BattleSkill> getAvailable(int level) {
        // Returns all 17 constants in declaration order in a new list.
        List<BattleSkill> list = new ArrayList<>();
        for (LightnerSkill s : values()) list.add(s);
        return list;
    }

    /** Return only skills the player has actually unlocked. */
    public static List<BattleSkill> getAvailable(int level, Set<String> unlocked) {
        List<BattleSkill> list = new ArrayList<>();
        // The match is on the enum constant name, so display names in the set never match.
        for (LightnerSkill s : values())
            if (unlocked.contains(s.name())) list.add(s);
        return list;
    }
}
