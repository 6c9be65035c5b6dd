/*
 * Defines the fixed table of Ori's battle skills with the same eight-column constructor pattern
 * that MonsterSkill uses, exposing each value through the BattleSkill getters. getAvailable
 * filters these constants by a set of unlocked names in the same way, so each name in the set must
 * equal a constant's name() to select it.
 */
package com.dalraria.turnbattle;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public enum OriSkill implements BattleSkill {
    MOONBEAM    ("Moonbeam",     15,  1, SkillType.DAMAGE, 10, 18, 0,  "A soft beam of moonlight: 10-18 damage."),
    MOONMEND   ("Moon's Mend",     20,  1, SkillType.HEAL,   20, 30, 0,  "Restore 30-45 HP with a gentle touch to the shoulder."),
    /**
     * SHIELD again reads min as the percent and max as the turn count, giving 30% for 3 turns
     * here.
     */
    LUNAR_VEIL ("Lunar Veil", 25,  1, SkillType.SHIELD, 30,  3, 0,  "30% damage reduction for 3 turns."),
    FULL_MOON   ("Lunar Mend",      40,  1, SkillType.HEAL,  75,100, 0,  "Restore 112-150 HP with a gentle hug."),
    NIGHTBLOOM   ("Nightbloom",  60,  1, SkillType.HEAL,          117, 150,0,  "Restore 175-225 HP to the whole party."),
    STARLIGHT ("Nervous Plea",    18, 1, SkillType.RAISE_THRESHOLD,  10, 10, 10,"A plea. The enemy feels bad for you. Raises spare threshold by 10%."),
    ECLIPSE_WARD("Eclipse Charm",  35, 1, SkillType.BUFF,     0,  3, 150,"Create a charm around yourself or an ally. +50% attack for 3 turns."),
    /**
     * For MULTI, extra is the hit count in the text: 2 hits of 11-17 gives 22-34 in total.
     */
    CRESCENT   ("Crescent",         28,  1, SkillType.MULTI,    11, 17, 2,  "Two slashes of Lunar Magic: 11-17 damage each."),
    LUNAR_STRIKE   ("Lunar Strike",    50,  1, SkillType.BYPASS, 38, 69, 0,  "A thin beam of Lunar Magic that phases through enemies and ignores armor. 38-69 damage."),
    MOONFALL    ("Moonfall",  65,  1, SkillType.AOE,    35, 50, 0,  "Gravity based spell crushing ALL enemies: 35-50 damage."),
    VOID_TIDE      ("Void Tide",  80, 1, SkillType.DAMAGE, 51, 69, 0,  "A crushing tidal surge of dark moonlight. 51-69 damage."),
    UMBRAL_CRASH   ("Umbral Crash",90, 1, SkillType.BYPASS, 105,152, 0,  "Charge into the opponent, coating yourself in Lunar Magic and igniting. 105-152 damage.");

    private final String     displayName;
    private final int        tpCost;
    private final int        levelRequired;
    private final SkillType  type;
    private final int        minVal;
    private final int        maxVal;
    private final int        extra;
    private final String     effectDescription;

    /**
     * Arguments follow the row order: name, TP cost, level, type, min, max, extra, description.
     */
    OriSkill(String n, int tp, int lv, SkillType t, int mn, int mx, int ex, String d) {
        displayName=n; tpCost=tp; levelRequired=lv; type=t;
        minVal=mn; maxVal=mx; extra=ex; effectDescription=d;
    }

    @Override public String    getDisplayName()       { return displayName; }
    @Override public int       getTpCost()            { return tpCost; }
    @Override public int       getLevelRequired()     { return levelRequired; }
    @Override public SkillType getType()              { return type; }
    @Override public int       getMinVal()            { return minVal; }
    @Override public int       getMaxVal()            { return maxVal; }
    @Override public int       getExtra()             { return extra; }
    @Override public String    getEffectDescription() { return effectDescription; }
    /**
     * Returns the declaration index, so reordering constants changes the ordinal of every later
     * skill.
     */
    @Override public int       getOrdinal()           { return ordinal(); }

    public static List<BattleSkill> getAvailable(int level, Set<String> unlocked) {
        List<BattleSkill> l = new ArrayList<>();
        // Filters on name(), so the set must hold STARLIGHT rather than its display name Nervous
        // Plea; declaration order is kept and an empty set yields an empty list.
        for (OriSkill s : values()) if (unlocked.contains(s.name())) l.add(s);
        return l;
    }
}
