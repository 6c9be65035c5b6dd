/*
 * Defines the mage's fixed set of battle skills as enum constants. Each constant carries eight
 * constructor values (display name, TP cost, required level, skill type, minimum value, maximum
 * value, extra value and description), and the `BattleSkill` getters hand these back unchanged.
 * `getAffinities` adds a per-constant affinity list. The two static `getAvailable` methods build
 * fresh lists from `values()`, either of every constant or of only those whose identifier appears
 * in an unlocked-name set.
 */
package com.dalraria.turnbattle;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public enum HumanMageSkill implements BattleSkill {
    /**
     * Columns follow the constructor's parameter order: display name, TP cost, level, type, min,
     * max, extra, description. The description text is stored separately and is not computed from
     * the numbers.
     */
    ACT_CHECK      ("Act: Check",      0,  1, SkillType.SPY,             0,   0,  0, "Reveal the enemy's ATK, DEF, weaknesses, and resistances."),
    ACT_CHALLENGE  ("Act: Challenge",  0,  1, SkillType.MAGNET,         15,  15,  0, "Taunt the enemy dramatically. Gain 30 TP."),
    ACT_FLIRT      ("Act: Flirt",      20, 1, SkillType.CONFUSE,         2,   2, 50, "50% chance to confuse the enemy for 2 turns."),
    ACT_COMFORT    ("Act: Comfort",    20, 1, SkillType.SLEEP,           2,   2, 40, "40% chance to lull the enemy to sleep (25% chance to wake up each turn)."),
    ACT_SING       ("Act: Sing",       35, 1, SkillType.SLEEP,           3,   4, 65, "65% chance to put the enemy to sleep (25% chance to wake up each turn)."),
    ACT_BECKON     ("Act: Beckon",     38, 1, SkillType.WEAKEN,          3,   3, 40, "40% enemy attack reduction for 3 turns."),
    ACT_THREATEN   ("Act: Threaten",   28, 1, SkillType.BUFF,            3,   3,  0, "Raise your power. Your next 3 BASHes deal 1.5× damage."),
    ACT_HUM        ("Act: Hum",        22, 1, SkillType.HEAL,           15,  25,  0, "Hum peacefully. Restore 22–37 HP."),
    ACT_INSPIRE    ("Act: Inspire",    60, 1, SkillType.SHIELD,         40,   3, 60, "Shield 40% for 3 turns and heal 60 HP."),
    ACT_INVOKE     ("Act: Invoke",     70, 1, SkillType.BYPASS,         40,  65,  0, "Channel raw magic — 105–170 damage, ignores all armor."),
    ACT_SPARE      ("Act: Console",   18,  1, SkillType.RAISE_THRESHOLD,  0,   0, 10, "Raise the spare threshold by 10%."),
    ACT_TALK       ("Act: Talk",      30,  1, SkillType.RAISE_THRESHOLD,  0,   0, 15, "Raise the spare threshold by 15%."),
    ACT_PLEAD      ("Act: Plead",     40,  1, SkillType.RAISE_THRESHOLD,  0,   0, 20, "Raise the spare threshold by 20%."),
    ACT_ENTREAT    ("Act: SAVE",     100, 1, SkillType.RAISE_THRESHOLD,  0,   0, 50, "Raise the spare threshold by 50%.");

    /**
     * Set once in the constructor and never changed, so each constant's data is fixed for the life
     * of the program.
     */
    private final String displayName, desc;
    private final int tp, lv, mn, mx, ex;
    private final SkillType type;

    /**
     * Parameters are positional and several are plain ints, so swapping two numeric columns in a
     * constant still compiles but silently changes the skill.
     */
    HumanMageSkill(String n, int t, int l, SkillType ty, int mn, int mx, int e, String d) {
        displayName = n; tp = t; lv = l; type = ty; this.mn = mn; this.mx = mx; ex = e; desc = d;
    }

    @Override public String getDisplayName()        { return displayName; }
    @Override public int    getTpCost()             { return tp;          }
    @Override public int    getLevelRequired()      { return lv;          }
    @Override public SkillType getType()            { return type;        }
    @Override public int    getMinVal()             { return mn;          }
    @Override public int    getMaxVal()             { return mx;          }
    @Override public int    getExtra()              { return ex;          }
    @Override public String getEffectDescription()  { return desc;        }
    /**
     * Returns the declaration position, so inserting or reordering constants changes every later
     * skill's ordinal.
     */
    @Override public int getOrdinal()               { return ordinal();   }

    @Override
    public Affinity[] getAffinities() {
        // `ACT_INVOKE` is the only constant given an affinity (`IMPACT`). Every call allocates a
        // new array, including a new empty one for the rest, so a caller editing the result does
        // not affect later calls.
        return switch (this) {
            case ACT_INVOKE -> new Affinity[]{Affinity.IMPACT};
            default -> new Affinity[0];
        };
    }

    /**
     * Adds each constant in declaration order into a new mutable list.
     */
    public static List<BattleSkill> getAvailable(int level) {
        List<BattleSkill> list = new ArrayList<>();
        for (HumanMageSkill s : values())
            list.add(s);
        return list;
    }

    /**
     * Matches on `name()`, the enum identifier, not the display name. For example, `ACT_SPARE` is
     * included only if the set holds "ACT_SPARE", not "Act: Console". Calling `contains` on a null
     * set throws `NullPointerException`.
     */
    public static List<BattleSkill> getAvailable(int level, Set<String> unlocked) {
        List<BattleSkill> list = new ArrayList<>();
        for (HumanMageSkill s : values())
            if (unlocked.contains(s.name()))
                list.add(s);
        return list;
    }
}
