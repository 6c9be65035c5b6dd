/*
 * Defines the full Soul Mage skill catalogue as enum constants. Each constant carries a display
 * name, a TP cost, a level requirement, an effect type and three numbers whose meaning depends on
 * that type. Switches keyed on the constant derive its affinities, effect text, soul and slot, and
 * the slot indexes SLOT_NAMES. getAvailable walks values() in declaration order and keeps the
 * constants whose soul matches the caller's, optionally also requiring the identifier to be in an
 * unlocked set. STRUGGLE is returned alone when the caller has no soul.
 */
package com.dalraria.turnbattle;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Constants are grouped as STRUGGLE, then the seven soul prefixes (DET, PER, INT, PAT, JUS, BRA,
 * KIN) across eight slot groups, then the _P and _PP upgrade tiers. That declaration order is what
 * getAvailable and allForCodex return and what getOrdinal reports. Every constant passes 1 as its
 * level requirement.
 */
public enum SoulMageSkill implements BattleSkill {
    // ── Struggle ─────────────────────────────────────────────────────────────
    STRUGGLE("Struggle",        5,  1, SkillType.DAMAGE, 2,  6,  0),

    // ── Strike ───────────────────────────────────────────────────────────────
    DET_STRIKE("Crimson Strike",    14, 1, SkillType.BURN,   10, 18, 40),
    /**
     * The effect text says this hits harder at low HP, but no field here carries that scaling, and
     * extra is 0.
     */
    PER_STRIKE("Enduring Blow",     14, 1, SkillType.DAMAGE,  8, 22,  0),
    /**
     * BYPASS is the type whose descriptions say "ignores armor". Every Pulse constant uses it, as
     * do the Resolute Slash and True Judgment lines.
     */
    INT_STRIKE("Resolute Slash",    13, 1, SkillType.BYPASS,  9, 14,  0),
    /**
     * Among DAMAGE constants, only this one and its two upgrades have a nonzero extra. The 3 lines
     * up with the "heals you for 3 HP" text.
     */
    PAT_STRIKE("Tranquil Palm",     12, 1, SkillType.DAMAGE,  6, 10,  3),
    /**
     * The below-50%-HP bonus in the text has no field of its own; the row holds only the plain
     * 10–20 range.
     */
    JUS_STRIKE("Retaliation Fist",  14, 1, SkillType.DAMAGE, 10, 20,  0),
    BRA_STRIKE("Courageous Charge", 12, 1, SkillType.DAMAGE, 12, 20,  0),
    KIN_STRIKE("Gentle Touch",      11, 1, SkillType.DAMAGE,  5,  9,  0),

    // ── Pulse ────────────────────────────────────────────────────────────────
    DET_PULSE("Soul Burst",     18, 1, SkillType.BYPASS, 12, 20, 0),
    PER_PULSE("Steadfast Bolt", 17, 1, SkillType.BYPASS, 10, 18, 0),
    INT_PULSE("True Strike",    16, 1, SkillType.BYPASS, 11, 16, 0),
    PAT_PULSE("Calm Channel",   16, 1, SkillType.BYPASS,  9, 17, 0),
    JUS_PULSE("Wrathful Bolt",  20, 1, SkillType.BYPASS, 14, 28, 0),
    BRA_PULSE("Bold Rush",      17, 1, SkillType.BYPASS, 11, 19, 0),
    KIN_PULSE("Nurturing Ray",  15, 1, SkillType.BYPASS,  7, 13, 0),

    // ── Mend ─────────────────────────────────────────────────────────────────
    DET_MEND("Last Stand Mend", 22, 1, SkillType.HEAL, 55,  55, 0),
    /**
     * For HEAL rows, minVal..maxVal is the HP range. The text shows each end times 1.5, rounded
     * down: 55–90 displays as 82–135 (55×1.5 = 82.5 gives 82, and 90×1.5 = 135).
     */
    PER_MEND("Endurance Mend",  22, 1, SkillType.HEAL, 55,  90, 0),
    INT_MEND("Resolve Mend",    22, 1, SkillType.HEAL, 60,  85, 0),
    PAT_MEND("Patient Mend",    20, 1, SkillType.HEAL, 70, 110, 0),
    JUS_MEND("Justice Mend",    24, 1, SkillType.HEAL, 50,  80, 0),
    BRA_MEND("Battle Mend",     20, 1, SkillType.HEAL, 55,  85, 0),
    KIN_MEND("Soulheal",        22, 1, SkillType.HEAL, 70, 120, 0),

    // ── Barrier ──────────────────────────────────────────────────────────────
    DET_BARRIER("Iron Will",        28, 1, SkillType.SHIELD, 50, 3, 0),
    /**
     * SHIELD rows reuse the pair differently: minVal is the damage-reduction percent and maxVal
     * the number of turns. So 40, 4 appears in the text as 40% for 4 turns. Every barrier has
     * extra 0.
     */
    PER_BARRIER("Survivor's Guard", 26, 1, SkillType.SHIELD, 40, 4, 0),
    INT_BARRIER("Noble Ward",       26, 1, SkillType.SHIELD, 45, 3, 0),
    PAT_BARRIER("Stillness Veil",   24, 1, SkillType.SHIELD, 35, 5, 0),
    JUS_BARRIER("Righteous Aegis",  28, 1, SkillType.SHIELD, 40, 3, 0),
    BRA_BARRIER("Vanguard Shield",  28, 1, SkillType.SHIELD, 55, 2, 0),
    KIN_BARRIER("Shared Ward",      26, 1, SkillType.SHIELD, 40, 3, 0),

    // ── Surge ────────────────────────────────────────────────────────────────
    DET_SURGE("Crimson Surge",   42, 1, SkillType.AOE,   8, 14,  3),
    /**
     * For AOE rows, extra is the hit count against all enemies. It is 3 here, matching "3 hits" in
     * the text, and minVal..maxVal is the range per hit.
     */
    PER_SURGE("Resilient Surge", 40, 1, SkillType.AOE,   6, 12,  3),
    INT_SURGE("Righteous Wave",  40, 1, SkillType.AOE,   7, 13,  3),
    PAT_SURGE("Serenity Wave",   40, 1, SkillType.AOE,  10, 18,  2),
    JUS_SURGE("Judgment Wave",   44, 1, SkillType.AOE,   6, 11,  4),
    /**
     * This is the only Surge typed BURN rather than AOE. Its extra of 50 sits where the other
     * surges keep a hit count, like the 40 on the Crimson Strike BURN rows. Because this base
     * entry is missing from the affinity switch it gets no affinity, while its _P and _PP upgrades
     * get LIGHT.
     */
    BRA_SURGE("Blazing Rush",    44, 1, SkillType.BURN,  7, 12, 50),
    KIN_SURGE("Healing Wave",    38, 1, SkillType.AOE,   5,  9,  2),

    // ── Bind ─────────────────────────────────────────────────────────────────
    DET_BIND("Last Gasp",       28, 1, SkillType.SLEEP,   2,  2, 80),
    /**
     * FREEZE rows hold a damage range plus a turn count in extra. Here that is 10–18 damage and 2
     * turns, matching "freezes enemy 2 turns". The other five binds use SLEEP or CONFUSE instead.
     */
    PER_BIND("Endure",          30, 1, SkillType.FREEZE, 10, 18,  2),
    /**
     * CONFUSE stores the turn count in both minVal and maxVal (4, 4), so the range collapses to
     * the single 4-turn value given in the text.
     */
    INT_BIND("Binding Law",     28, 1, SkillType.CONFUSE, 4,  4,  0),
    /**
     * For SLEEP rows, extra is the percent chance to apply, 90 here, as the text says. minVal and
     * maxVal hold equal small values whose use the text does not state.
     */
    PAT_BIND("Lull",            28, 1, SkillType.SLEEP,   3,  3, 90),
    /**
     * This is the second FREEZE bind. Its extra of 3 is the freeze length in turns, and 12–22 is
     * its damage range.
     */
    JUS_BIND("Judgment Lock",   34, 1, SkillType.FREEZE, 12, 22,  3),
    BRA_BIND("War Cry",         28, 1, SkillType.CONFUSE, 3,  3,  0),
    KIN_BIND("Gentle Reprieve", 26, 1, SkillType.SLEEP,   2,  2, 75),

    // ── Channel ──────────────────────────────────────────────────────────────
    DET_CHANNEL("Willpower Draw", 0,  1, SkillType.MAGNET, 35, 55, 0),
    /**
     * BUFF and WEAKEN rows use the CONFUSE layout: equal minVal and maxVal give the turns named in
     * the text, 3 here.
     */
    PER_CHANNEL("Grit Boost",     30, 1, SkillType.BUFF,    3,  3, 0),
    INT_CHANNEL("Weaken Strike",  28, 1, SkillType.WEAKEN,  4,  4, 0),
    /**
     * MAGNET rows cost 0 TP and store the TP drawn as minVal..maxVal. The text shows each end
     * times 2.625, rounded down, so 40–60 becomes 105–157.
     */
    PAT_CHANNEL("Soul Recharge",  0,  1, SkillType.MAGNET, 40, 60, 0),
    JUS_CHANNEL("Power Surge",    32, 1, SkillType.BUFF,    2,  2, 0),
    BRA_CHANNEL("Battle Cry",     30, 1, SkillType.BUFF,    3,  3, 0),
    KIN_CHANNEL("Weaken Aura",    26, 1, SkillType.WEAKEN,  5,  5, 0),

    // ── Apex ─────────────────────────────────────────────────────────────────
    DET_APEX("Soul Overdrive",  65, 1, SkillType.MULTI,  18, 28, 3),
    /**
     * For MULTI rows, extra is the number of hits on one target and minVal..maxVal the range per
     * hit. Here that is 4 hits of 14–22.
     */
    PER_APEX("Undying Barrage", 65, 1, SkillType.MULTI,  14, 22, 4),
    /**
     * Unlike the MULTI apexes, this is one BYPASS hit, so extra is 0.
     */
    INT_APEX("True Judgment",   62, 1, SkillType.BYPASS, 55, 75, 0),
    PAT_APEX("Eternal Flow",    60, 1, SkillType.MULTI,  30, 45, 2),
    JUS_APEX("Final Verdict",   62, 1, SkillType.DAMAGE, 50, 80, 0),
    /**
     * This is the only Apex of type AOE; extra 4 is its hit count against all enemies.
     */
    BRA_APEX("Heroic Finale",   68, 1, SkillType.AOE,    12, 20, 4),
    KIN_APEX("Soul Radiance",   70, 1, SkillType.MULTI,  10, 16, 3),

    // ── Strike upgrades ──────────────────────────────────────────────────────
    DET_STRIKE_P("Crimson Strike+",       19, 1, SkillType.BURN,   15, 27, 40),
    /**
     * Upgrades of Strike, Pulse, Surge, Bind and Apex keep the base type and extra. They scale
     * minVal and maxVal by about 1.5 for _P and exactly 2 for _PP, and raise TP by roughly 35% and
     * 70%. For example, Crimson Strike goes from 10–18 at 14 TP to 15–27 at 19 TP to 20–36 at 24
     * TP.
     */
    DET_STRIKE_PP("Crimson Strike++",     24, 1, SkillType.BURN,   20, 36, 40),
    PER_STRIKE_P("Enduring Blow+",        19, 1, SkillType.DAMAGE, 12, 33,  0),
    PER_STRIKE_PP("Enduring Blow++",      24, 1, SkillType.DAMAGE, 16, 44,  0),
    INT_STRIKE_P("Resolute Slash+",       18, 1, SkillType.BYPASS, 14, 21,  0),
    INT_STRIKE_PP("Resolute Slash++",     22, 1, SkillType.BYPASS, 18, 28,  0),
    PAT_STRIKE_P("Tranquil Palm+",        16, 1, SkillType.DAMAGE,  9, 15,  3),
    PAT_STRIKE_PP("Tranquil Palm++",      20, 1, SkillType.DAMAGE, 12, 20,  3),
    JUS_STRIKE_P("Retaliation Fist+",     19, 1, SkillType.DAMAGE, 15, 30,  0),
    JUS_STRIKE_PP("Retaliation Fist++",   24, 1, SkillType.DAMAGE, 20, 40,  0),
    BRA_STRIKE_P("Courageous Charge+",    16, 1, SkillType.DAMAGE, 18, 30,  0),
    BRA_STRIKE_PP("Courageous Charge++",  20, 1, SkillType.DAMAGE, 24, 40,  0),
    KIN_STRIKE_P("Gentle Touch+",         15, 1, SkillType.DAMAGE,  8, 14,  0),
    KIN_STRIKE_PP("Gentle Touch++",       19, 1, SkillType.DAMAGE, 10, 18,  0),

    // ── Pulse upgrades ───────────────────────────────────────────────────────
    DET_PULSE_P("Soul Burst+",        24, 1, SkillType.BYPASS, 18, 30, 0),
    DET_PULSE_PP("Soul Burst++",      31, 1, SkillType.BYPASS, 24, 40, 0),
    PER_PULSE_P("Steadfast Bolt+",    23, 1, SkillType.BYPASS, 15, 27, 0),
    PER_PULSE_PP("Steadfast Bolt++",  29, 1, SkillType.BYPASS, 20, 36, 0),
    INT_PULSE_P("True Strike+",       22, 1, SkillType.BYPASS, 16, 24, 0),
    INT_PULSE_PP("True Strike++",     27, 1, SkillType.BYPASS, 22, 32, 0),
    PAT_PULSE_P("Calm Channel+",      22, 1, SkillType.BYPASS, 14, 26, 0),
    PAT_PULSE_PP("Calm Channel++",    27, 1, SkillType.BYPASS, 18, 34, 0),
    JUS_PULSE_P("Wrathful Bolt+",     27, 1, SkillType.BYPASS, 21, 42, 0),
    JUS_PULSE_PP("Wrathful Bolt++",   34, 1, SkillType.BYPASS, 28, 56, 0),
    BRA_PULSE_P("Bold Rush+",         23, 1, SkillType.BYPASS, 16, 28, 0),
    BRA_PULSE_PP("Bold Rush++",       29, 1, SkillType.BYPASS, 22, 38, 0),
    KIN_PULSE_P("Nurturing Ray+",     20, 1, SkillType.BYPASS, 10, 20, 0),
    KIN_PULSE_PP("Nurturing Ray++",   26, 1, SkillType.BYPASS, 14, 26, 0),

    // ── Surge upgrades ───────────────────────────────────────────────────────
    DET_SURGE_P("Crimson Surge+",     57, 1, SkillType.AOE,  12, 21,  3),
    DET_SURGE_PP("Crimson Surge++",   71, 1, SkillType.AOE,  16, 28,  3),
    PER_SURGE_P("Resilient Surge+",   54, 1, SkillType.AOE,   9, 18,  3),
    PER_SURGE_PP("Resilient Surge++", 68, 1, SkillType.AOE,  12, 24,  3),
    INT_SURGE_P("Righteous Wave+",    54, 1, SkillType.AOE,  10, 20,  3),
    INT_SURGE_PP("Righteous Wave++",  68, 1, SkillType.AOE,  14, 26,  3),
    PAT_SURGE_P("Serenity Wave+",     54, 1, SkillType.AOE,  15, 27,  2),
    PAT_SURGE_PP("Serenity Wave++",   68, 1, SkillType.AOE,  20, 36,  2),
    JUS_SURGE_P("Judgment Wave+",     59, 1, SkillType.AOE,   9, 16,  4),
    JUS_SURGE_PP("Judgment Wave++",   75, 1, SkillType.AOE,  12, 22,  4),
    BRA_SURGE_P("Blazing Rush+",      59, 1, SkillType.BURN, 10, 18, 50),
    BRA_SURGE_PP("Blazing Rush++",    75, 1, SkillType.BURN, 14, 24, 50),
    KIN_SURGE_P("Healing Wave+",      51, 1, SkillType.AOE,   8, 14,  2),
    KIN_SURGE_PP("Healing Wave++",    65, 1, SkillType.AOE,  10, 18,  2),

    // ── Bind upgrades ────────────────────────────────────────────────────────
    PER_BIND_P("Endure+",             40, 1, SkillType.FREEZE, 15, 27, 2),
    /**
     * Only the two FREEZE binds, PER and JUS, have upgrade tiers, so getSlot lists just these four
     * upgrade constants for slot 5.
     */
    PER_BIND_PP("Endure++",           51, 1, SkillType.FREEZE, 20, 36, 2),
    JUS_BIND_P("Judgment Lock+",      46, 1, SkillType.FREEZE, 18, 33, 3),
    JUS_BIND_PP("Judgment Lock++",    58, 1, SkillType.FREEZE, 24, 44, 3),

    // ── Apex upgrades ────────────────────────────────────────────────────────
    DET_APEX_P("Soul Overdrive+",     88,  1, SkillType.MULTI,   27,  42, 3),
    DET_APEX_PP("Soul Overdrive++",   110, 1, SkillType.MULTI,   36,  56, 3),
    PER_APEX_P("Undying Barrage+",    88,  1, SkillType.MULTI,   21,  33, 4),
    PER_APEX_PP("Undying Barrage++",  110, 1, SkillType.MULTI,   28,  44, 4),
    INT_APEX_P("True Judgment+",      84,  1, SkillType.BYPASS,  82, 112, 0),
    INT_APEX_PP("True Judgment++",    105, 1, SkillType.BYPASS, 110, 150, 0),
    PAT_APEX_P("Eternal Flow+",       81,  1, SkillType.MULTI,   45,  68, 2),
    PAT_APEX_PP("Eternal Flow++",     102, 1, SkillType.MULTI,   60,  90, 2),
    JUS_APEX_P("Final Verdict+",      84,  1, SkillType.DAMAGE,  75, 120, 0),
    JUS_APEX_PP("Final Verdict++",    105, 1, SkillType.DAMAGE, 100, 160, 0),
    BRA_APEX_P("Heroic Finale+",      92,  1, SkillType.AOE,     18,  30, 4),
    BRA_APEX_PP("Heroic Finale++",    116, 1, SkillType.AOE,     24,  40, 4),
    KIN_APEX_P("Soul Radiance+",      94,  1, SkillType.MULTI,   15,  24, 3),
    KIN_APEX_PP("Soul Radiance++",    119, 1, SkillType.MULTI,   20,  32, 3),

    // ── Mend upgrades ────────────────────────────────────────────────────────
    DET_MEND_P("Last Stand Mend+",    30, 1, SkillType.HEAL, 100, 100, 0),
    /**
     * Mend upgrades do not follow the 1.5×/2× rule of the other slots. Last Stand goes 55, 100,
     * 200, and Endurance goes 55–90, 100–160, 180–290. Barrier and Channel have no upgrade tiers
     * at all.
     */
    DET_MEND_PP("Last Stand Mend++",  38, 1, SkillType.HEAL, 200, 200, 0),
    PER_MEND_P("Endurance Mend+",     30, 1, SkillType.HEAL, 100, 160, 0),
    PER_MEND_PP("Endurance Mend++",   38, 1, SkillType.HEAL, 180, 290, 0),
    INT_MEND_P("Resolve Mend+",       30, 1, SkillType.HEAL, 110, 150, 0),
    INT_MEND_PP("Resolve Mend++",     38, 1, SkillType.HEAL, 190, 250, 0),
    PAT_MEND_P("Patient Mend+",       28, 1, SkillType.HEAL, 130, 200, 0),
    PAT_MEND_PP("Patient Mend++",     36, 1, SkillType.HEAL, 240, 380, 0),
    JUS_MEND_P("Justice Mend+",       32, 1, SkillType.HEAL,  90, 140, 0),
    JUS_MEND_PP("Justice Mend++",     40, 1, SkillType.HEAL, 160, 250, 0),
    BRA_MEND_P("Battle Mend+",        28, 1, SkillType.HEAL, 100, 150, 0),
    BRA_MEND_PP("Battle Mend++",      36, 1, SkillType.HEAL, 180, 275, 0),
    KIN_MEND_P("Soulheal+",           30, 1, SkillType.HEAL, 130, 210, 0),
    KIN_MEND_PP("Soulheal++",         38, 1, SkillType.HEAL, 240, 400, 0);

    /**
     * Together these fields hold the seven constructor values per constant. What minVal, maxVal
     * and extra mean depends on type, as laid out on the rows above.
     */
    private final String displayName; private final int tpCost, levelRequired;
    private final int minVal, maxVal, extra; private final SkillType type;

    /**
     * Arguments come in the order name, TP cost, level, type, min, max, extra. This differs from
     * the field declaration order, so each table row must follow this signature, with type in
     * fourth place.
     */
    SoulMageSkill(String n, int t, int lv, SkillType tp, int mn, int mx, int ex) {
        displayName=n; tpCost=t; levelRequired=lv; type=tp; minVal=mn; maxVal=mx; extra=ex;
    }

    @Override public String getDisplayName()  { return displayName; }
    @Override public int getTpCost()          { return tpCost; }
    @Override public int getLevelRequired()   { return levelRequired; }
    @Override public SkillType getType()      { return type; }
    @Override public int getMinVal()          { return minVal; }
    @Override public int getMaxVal()          { return maxVal; }
    @Override public int getExtra()           { return extra; }
    /**
     * This is the declaration index, so it shifts for every constant after any constant inserted
     * or removed earlier in the list.
     */
    @Override public int getOrdinal()         { return ordinal(); }

    @Override
    public Affinity[] getAffinities() {
        // Each call builds a new array, so a caller can change the one it gets without affecting
        // later calls. Only base Strike, Pulse and Apex, plus the upgrade tiers of Strike, Pulse,
        // Surge, Bind and Apex, get one element. Base Surge, base Bind, every Mend, every Barrier
        // and every Channel fall to the default and get an empty array.
        return switch (this) {
            case STRUGGLE -> new Affinity[]{};
            // The affinity follows the soul prefix: DET maps to FIRE, PER to IMPACT, INT to SLASH,
            // PAT to ICE, JUS to ELECTRIC, and both BRA and KIN to LIGHT.
            case DET_STRIKE,DET_PULSE,DET_APEX,
                 DET_STRIKE_P,DET_STRIKE_PP,DET_PULSE_P,DET_PULSE_PP,
                 DET_SURGE_P,DET_SURGE_PP,DET_APEX_P,DET_APEX_PP
                 -> new Affinity[]{Affinity.FIRE};
            case PER_STRIKE,PER_PULSE,PER_APEX,
                 PER_STRIKE_P,PER_STRIKE_PP,PER_PULSE_P,PER_PULSE_PP,
                 PER_SURGE_P,PER_SURGE_PP,PER_BIND_P,PER_BIND_PP,
                 PER_APEX_P,PER_APEX_PP
                 -> new Affinity[]{Affinity.IMPACT};
            case INT_STRIKE,INT_PULSE,INT_APEX,
                 INT_STRIKE_P,INT_STRIKE_PP,INT_PULSE_P,INT_PULSE_PP,
                 INT_SURGE_P,INT_SURGE_PP,INT_APEX_P,INT_APEX_PP
                 -> new Affinity[]{Affinity.SLASH};
            case PAT_STRIKE,PAT_PULSE,PAT_APEX,
                 PAT_STRIKE_P,PAT_STRIKE_PP,PAT_PULSE_P,PAT_PULSE_PP,
                 PAT_SURGE_P,PAT_SURGE_PP,PAT_APEX_P,PAT_APEX_PP
                 -> new Affinity[]{Affinity.ICE};
            case JUS_STRIKE,JUS_PULSE,JUS_APEX,
                 JUS_STRIKE_P,JUS_STRIKE_PP,JUS_PULSE_P,JUS_PULSE_PP,
                 JUS_SURGE_P,JUS_SURGE_PP,JUS_BIND_P,JUS_BIND_PP,
                 JUS_APEX_P,JUS_APEX_PP
                 -> new Affinity[]{Affinity.ELECTRIC};
            case BRA_STRIKE,BRA_PULSE,BRA_APEX,
                 BRA_STRIKE_P,BRA_STRIKE_PP,BRA_PULSE_P,BRA_PULSE_PP,
                 BRA_SURGE_P,BRA_SURGE_PP,BRA_APEX_P,BRA_APEX_PP
                 -> new Affinity[]{Affinity.LIGHT};
            case KIN_STRIKE,KIN_PULSE,KIN_APEX,
                 KIN_STRIKE_P,KIN_STRIKE_PP,KIN_PULSE_P,KIN_PULSE_PP,
                 KIN_SURGE_P,KIN_SURGE_PP,KIN_APEX_P,KIN_APEX_PP
                 -> new Affinity[]{Affinity.LIGHT};
            // Because of this default, a newly added constant compiles without a case here and has
            // no affinity until it is listed.
            default -> new Affinity[]{};
        };
    }

    /**
     * This switch expression has no default, so Java requires a case for every constant, and
     * adding a constant without a line here fails to compile. The text is written by hand, not
     * computed from the fields. Damage and TP ranges appear as the stored values times 2.625 and
     * heals as times 1.5, both rounded down. Percents and turn counts appear as stored. Editing a
     * row's numbers therefore leaves its description stale until it is updated here.
     */
    @Override public String getEffectDescription() {
        return switch (this) {
            // Worked example of the damage scale: STRUGGLE stores 2–6. 2×2.625 = 5.25 gives 5, and
            // 6×2.625 = 15.75 gives 15, so the text reads 5–15.
            case STRUGGLE -> "Deals 5–15 damage. Roll your soul to unlock true power.";
            case DET_STRIKE -> "Deals 26–47 fire damage. Fueled by Determination.";
            case PER_STRIKE -> "Deals 21–57 damage. Hits harder the lower your HP.";
            case INT_STRIKE -> "Deals 23–36 damage, ignores armor.";
            case PAT_STRIKE -> "Deals 15–26 damage and heals you for 3 HP.";
            case JUS_STRIKE -> "Deals 26–52 damage. Bonus damage when below 50% HP.";
            case BRA_STRIKE -> "Deals 31–52 damage up front.";
            case KIN_STRIKE -> "Deals 13–23 damage. Restores 15% of damage as HP.";
            case DET_PULSE -> "Deals 31–52 damage, ignores all armor.";
            case PER_PULSE -> "Deals 26–47 damage, ignores armor.";
            case INT_PULSE -> "Deals 28–42 damage, ignores armor. Reliable and true.";
            case PAT_PULSE -> "Deals 23–44 damage, ignores armor.";
            case JUS_PULSE -> "Deals 36–73 damage, ignores armor. Enhanced below 50% HP.";
            case BRA_PULSE -> "Deals 28–49 damage, ignores armor.";
            case KIN_PULSE -> "Deals 18–34 damage, ignores armor. Restores 15% as HP.";
            // The 25% full-heal threshold exists only in this text, as do the 35% and 50%
            // thresholds of its upgrades. minVal and maxVal both hold 55, which displays as 82.
            case DET_MEND -> "Restores 82 HP. Full heal if at 25% HP or less.";
            case PER_MEND -> "Restores 82–135 HP.";
            case INT_MEND -> "Restores 90–127 HP.";
            case PAT_MEND -> "Restores 105–165 HP.";
            case JUS_MEND -> "Restores 75–120 HP.";
            // The 50% chance to keep TP, which also appears on BRA_CHANNEL and both BRA_MEND
            // upgrades, is not held in any field.
            case BRA_MEND -> "Restores 82–127 HP. 50% chance to not use TP.";
            case KIN_MEND -> "Restores 105–180 HP on a chosen ally.";
            case DET_BARRIER -> "50% damage reduction for 3 turns.";
            case PER_BARRIER -> "40% damage reduction for 4 turns.";
            case INT_BARRIER -> "45% damage reduction for 3 turns.";
            case PAT_BARRIER -> "35% damage reduction for 5 turns.";
            case JUS_BARRIER -> "40% damage reduction for 3 turns.";
            case BRA_BARRIER -> "55% damage reduction for 2 turns.";
            case KIN_BARRIER -> "40% damage reduction for 3 turns for you.";
            // Surge hit counts in the text match extra. The per-hit range uses the rounded-down
            // 2.625 scale, so 8–14 becomes 21–36.
            case DET_SURGE -> "3 hits of 21–36 to ALL enemies.";
            case PER_SURGE -> "3 hits of 15–31 to ALL enemies.";
            case INT_SURGE -> "3 hits of 18–34 to ALL enemies.";
            case PAT_SURGE -> "2 hits of 26–47 to ALL enemies.";
            case JUS_SURGE -> "4 hits of 15–28 to ALL enemies.";
            case BRA_SURGE -> "4 hits of 18–31 to ALL enemies.";
            case KIN_SURGE -> "2 hits of 13–23 to ALL enemies. Restores 15% of total damage as HP.";
            case DET_BIND  -> "80% chance to put the enemy to sleep (25% chance to wake up each turn).";
            case PER_BIND  -> "Deals 26–47 damage + freezes enemy 2 turns.";
            case INT_BIND  -> "Confuses the enemy for 4 turns.";
            case PAT_BIND  -> "90% chance to put the enemy to sleep (25% chance to wake up each turn).";
            case JUS_BIND  -> "Deals 31–57 damage + freezes enemy 3 turns.";
            case BRA_BIND  -> "Confuses the enemy for 3 turns.";
            case KIN_BIND  -> "75% chance to put the enemy to sleep (25% chance to wake up each turn).";
            case DET_CHANNEL -> "Draw 91–144 TP from willpower alone.";
            case PER_CHANNEL -> "Boost your attack for 3 turns.";
            case INT_CHANNEL -> "Weaken enemy armor for 4 turns.";
            case PAT_CHANNEL -> "Draw 105–157 TP through calm focus.";
            case JUS_CHANNEL -> "Boost your attack for 2 turns (strong).";
            case BRA_CHANNEL -> "Boost your attack for 3 turns. 50% chance to not use TP.";
            case KIN_CHANNEL -> "Weaken enemy armor for 5 turns.";
            case DET_APEX -> "3 rapid hits of 47–73. Soul at full burn.";
            case PER_APEX -> "4 hits of 36–57. Never stopped, never will be.";
            case INT_APEX -> "Single hit of 144–196, ignores all armor.";
            case PAT_APEX -> "2 massive hits of 78–118.";
            case JUS_APEX -> "Deals 131–210 damage. Powered by justice.";
            case BRA_APEX -> "4 hits of 31–52 to ALL enemies.";
            case KIN_APEX -> "3 hits of 26–42 on one target. Restores 15% of total damage as HP.";
            // ── Upgrades ──────────────────────────────────────────────────────
            case DET_STRIKE_P   -> "Deals 39–70 fire damage. Upgraded.";
            case DET_STRIKE_PP  -> "Deals 52–94 fire damage. Maximum power.";
            case PER_STRIKE_P   -> "Deals 31–86 damage. Hits harder the lower your HP.";
            case PER_STRIKE_PP  -> "Deals 42–115 damage. Hits harder the lower your HP.";
            case INT_STRIKE_P   -> "Deals 36–55 damage, ignores all armor. Upgraded.";
            case INT_STRIKE_PP  -> "Deals 47–73 damage, ignores all armor. Maximum power.";
            case PAT_STRIKE_P   -> "Deals 23–39 damage. Upgraded.";
            case PAT_STRIKE_PP  -> "Deals 31–52 damage. Maximum power.";
            case JUS_STRIKE_P   -> "Deals 39–78 damage. Upgraded.";
            case JUS_STRIKE_PP  -> "Deals 52–105 damage. Maximum power.";
            case BRA_STRIKE_P   -> "Deals 47–78 damage. Upgraded.";
            case BRA_STRIKE_PP  -> "Deals 63–105 damage. Maximum power.";
            case KIN_STRIKE_P   -> "Deals 21–36 damage. Upgraded.";
            case KIN_STRIKE_PP  -> "Deals 26–47 damage. Maximum power.";
            case DET_PULSE_P    -> "Deals 47–78 damage, ignores all armor. Upgraded.";
            case DET_PULSE_PP   -> "Deals 63–105 damage, ignores all armor. Maximum power.";
            case PER_PULSE_P    -> "Deals 39–70 damage, ignores all armor. Upgraded.";
            case PER_PULSE_PP   -> "Deals 52–94 damage, ignores all armor. Maximum power.";
            case INT_PULSE_P    -> "Deals 42–63 damage, ignores all armor. Upgraded.";
            case INT_PULSE_PP   -> "Deals 57–84 damage, ignores all armor. Maximum power.";
            case PAT_PULSE_P    -> "Deals 36–68 damage, ignores all armor. Upgraded.";
            case PAT_PULSE_PP   -> "Deals 47–89 damage, ignores all armor. Maximum power.";
            case JUS_PULSE_P    -> "Deals 55–110 damage, ignores all armor. Upgraded.";
            case JUS_PULSE_PP   -> "Deals 73–147 damage, ignores all armor. Maximum power.";
            case BRA_PULSE_P    -> "Deals 42–73 damage, ignores all armor. Upgraded.";
            case BRA_PULSE_PP   -> "Deals 57–99 damage, ignores all armor. Maximum power.";
            case KIN_PULSE_P    -> "Deals 26–52 damage, ignores all armor. Upgraded.";
            case KIN_PULSE_PP   -> "Deals 36–68 damage, ignores armor. Restores 15% as HP. Maximum power.";
            case DET_SURGE_P    -> "3 hits of 31–55 to ALL enemies. Upgraded.";
            case DET_SURGE_PP   -> "3 hits of 42–73 to ALL enemies. Maximum power.";
            case PER_SURGE_P    -> "3 hits of 23–47 to ALL enemies. Upgraded.";
            case PER_SURGE_PP   -> "3 hits of 31–63 to ALL enemies. Maximum power.";
            case INT_SURGE_P    -> "3 hits of 26–52 to ALL enemies. Upgraded.";
            case INT_SURGE_PP   -> "3 hits of 36–68 to ALL enemies. Maximum power.";
            case PAT_SURGE_P    -> "2 hits of 39–70 to ALL enemies. Upgraded.";
            case PAT_SURGE_PP   -> "2 hits of 52–94 to ALL enemies. Maximum power.";
            case JUS_SURGE_P    -> "4 hits of 23–42 to ALL enemies. Upgraded.";
            case JUS_SURGE_PP   -> "4 hits of 31–57 to ALL enemies. Maximum power.";
            case BRA_SURGE_P    -> "Deals 26–47 fire damage. Upgraded.";
            case BRA_SURGE_PP   -> "Deals 36–63 fire damage. Maximum power.";
            case KIN_SURGE_P    -> "2 hits of 21–36 to ALL enemies. Restores 15% as HP. Upgraded.";
            case KIN_SURGE_PP   -> "2 hits of 26–47 to ALL enemies. Restores 15% as HP. Maximum power.";
            case PER_BIND_P     -> "Deals 39–70 damage + freezes enemy 2 turns. Upgraded.";
            case PER_BIND_PP    -> "Deals 52–94 damage + freezes enemy 2 turns. Maximum power.";
            case JUS_BIND_P     -> "Deals 47–86 damage + freezes enemy 3 turns. Upgraded.";
            case JUS_BIND_PP    -> "Deals 63–115 damage + freezes enemy 3 turns. Maximum power.";
            case DET_APEX_P     -> "3 hits of 70–110. Upgraded.";
            case DET_APEX_PP    -> "3 hits of 94–147. Maximum power.";
            case PER_APEX_P     -> "4 hits of 55–86. Upgraded.";
            case PER_APEX_PP    -> "4 hits of 73–115. Maximum power.";
            case INT_APEX_P     -> "Deals 215–294 damage, ignores all armor. Upgraded.";
            case INT_APEX_PP    -> "Deals 288–393 damage, ignores all armor. Maximum power.";
            case PAT_APEX_P     -> "2 hits of 118–178. Upgraded.";
            case PAT_APEX_PP    -> "2 hits of 157–236. Maximum power.";
            case JUS_APEX_P     -> "Deals 196–315 damage. Upgraded.";
            case JUS_APEX_PP    -> "Deals 262–420 damage. Maximum power.";
            case BRA_APEX_P     -> "4 hits of 47–78 to ALL enemies. Upgraded.";
            case BRA_APEX_PP    -> "4 hits of 63–105 to ALL enemies. Maximum power.";
            case KIN_APEX_P     -> "3 hits of 39–63 on one target. Restores 15% as HP. Upgraded.";
            case KIN_APEX_PP    -> "3 hits of 52–84 on one target. Restores 15% as HP. Maximum power.";
            case DET_MEND_P     -> "Restores 150 HP. Full heal if at 35% HP or less.";
            case DET_MEND_PP    -> "Restores 300 HP. Full heal if at 50% HP or less.";
            case PER_MEND_P     -> "Restores 150–240 HP.";
            case PER_MEND_PP    -> "Restores 270–435 HP.";
            case INT_MEND_P     -> "Restores 165–225 HP.";
            case INT_MEND_PP    -> "Restores 285–375 HP.";
            case PAT_MEND_P     -> "Restores 195–300 HP.";
            case PAT_MEND_PP    -> "Restores 360–570 HP.";
            case JUS_MEND_P     -> "Restores 135–210 HP.";
            case JUS_MEND_PP    -> "Restores 240–375 HP.";
            case BRA_MEND_P     -> "Restores 150–225 HP. 50% chance to not use TP.";
            case BRA_MEND_PP    -> "Restores 270–412 HP. 50% chance to not use TP.";
            case KIN_MEND_P     -> "Restores 195–315 HP on a chosen ally.";
            case KIN_MEND_PP    -> "Restores 360–600 HP on a chosen ally.";
        };
    }

    /**
     * Maps each constant to a soul by its identifier prefix, and STRUGGLE alone returns null. This
     * switch is also exhaustive without a default, so a new constant needs a case here or
     * compilation fails. getAvailable's filtering depends on this mapping.
     */
    public SoulType getSoul() {
        return switch (this) {
            case STRUGGLE -> null;
            case DET_STRIKE,DET_PULSE,DET_MEND,DET_BARRIER,DET_SURGE,DET_BIND,DET_CHANNEL,DET_APEX,
                 DET_STRIKE_P,DET_STRIKE_PP,DET_PULSE_P,DET_PULSE_PP,
                 DET_SURGE_P,DET_SURGE_PP,DET_APEX_P,DET_APEX_PP,
                 DET_MEND_P,DET_MEND_PP -> SoulType.DETERMINATION;
            case PER_STRIKE,PER_PULSE,PER_MEND,PER_BARRIER,PER_SURGE,PER_BIND,PER_CHANNEL,PER_APEX,
                 PER_STRIKE_P,PER_STRIKE_PP,PER_PULSE_P,PER_PULSE_PP,
                 PER_SURGE_P,PER_SURGE_PP,PER_BIND_P,PER_BIND_PP,
                 PER_APEX_P,PER_APEX_PP,PER_MEND_P,PER_MEND_PP -> SoulType.PERSEVERANCE;
            case INT_STRIKE,INT_PULSE,INT_MEND,INT_BARRIER,INT_SURGE,INT_BIND,INT_CHANNEL,INT_APEX,
                 INT_STRIKE_P,INT_STRIKE_PP,INT_PULSE_P,INT_PULSE_PP,
                 INT_SURGE_P,INT_SURGE_PP,INT_APEX_P,INT_APEX_PP,
                 INT_MEND_P,INT_MEND_PP -> SoulType.INTEGRITY;
            case PAT_STRIKE,PAT_PULSE,PAT_MEND,PAT_BARRIER,PAT_SURGE,PAT_BIND,PAT_CHANNEL,PAT_APEX,
                 PAT_STRIKE_P,PAT_STRIKE_PP,PAT_PULSE_P,PAT_PULSE_PP,
                 PAT_SURGE_P,PAT_SURGE_PP,PAT_APEX_P,PAT_APEX_PP,
                 PAT_MEND_P,PAT_MEND_PP -> SoulType.PATIENCE;
            case JUS_STRIKE,JUS_PULSE,JUS_MEND,JUS_BARRIER,JUS_SURGE,JUS_BIND,JUS_CHANNEL,JUS_APEX,
                 JUS_STRIKE_P,JUS_STRIKE_PP,JUS_PULSE_P,JUS_PULSE_PP,
                 JUS_SURGE_P,JUS_SURGE_PP,JUS_BIND_P,JUS_BIND_PP,
                 JUS_APEX_P,JUS_APEX_PP,JUS_MEND_P,JUS_MEND_PP -> SoulType.JUSTICE;
            case BRA_STRIKE,BRA_PULSE,BRA_MEND,BRA_BARRIER,BRA_SURGE,BRA_BIND,BRA_CHANNEL,BRA_APEX,
                 BRA_STRIKE_P,BRA_STRIKE_PP,BRA_PULSE_P,BRA_PULSE_PP,
                 BRA_SURGE_P,BRA_SURGE_PP,BRA_APEX_P,BRA_APEX_PP,
                 BRA_MEND_P,BRA_MEND_PP -> SoulType.BRAVERY;
            case KIN_STRIKE,KIN_PULSE,KIN_MEND,KIN_BARRIER,KIN_SURGE,KIN_BIND,KIN_CHANNEL,KIN_APEX,
                 KIN_STRIKE_P,KIN_STRIKE_PP,KIN_PULSE_P,KIN_PULSE_PP,
                 KIN_SURGE_P,KIN_SURGE_PP,KIN_APEX_P,KIN_APEX_PP,
                 KIN_MEND_P,KIN_MEND_PP -> SoulType.KINDNESS;
        };
    }

    /**
     * Returns the index into SLOT_NAMES shared by a base skill and its upgrades. For example,
     * DET_PULSE_PP gives 1, which is "Pulse". STRUGGLE gets -1, which is not a valid array index,
     * so a caller must test for it before indexing SLOT_NAMES. Like getSoul, this switch has no
     * default and must list every constant.
     */
    public int getSlot() {
        return switch (this) {
            case STRUGGLE -> -1;
            case DET_STRIKE,PER_STRIKE,INT_STRIKE,PAT_STRIKE,JUS_STRIKE,BRA_STRIKE,KIN_STRIKE,
                 DET_STRIKE_P,DET_STRIKE_PP,PER_STRIKE_P,PER_STRIKE_PP,
                 INT_STRIKE_P,INT_STRIKE_PP,PAT_STRIKE_P,PAT_STRIKE_PP,
                 JUS_STRIKE_P,JUS_STRIKE_PP,BRA_STRIKE_P,BRA_STRIKE_PP,
                 KIN_STRIKE_P,KIN_STRIKE_PP -> 0;
            case DET_PULSE,PER_PULSE,INT_PULSE,PAT_PULSE,JUS_PULSE,BRA_PULSE,KIN_PULSE,
                 DET_PULSE_P,DET_PULSE_PP,PER_PULSE_P,PER_PULSE_PP,
                 INT_PULSE_P,INT_PULSE_PP,PAT_PULSE_P,PAT_PULSE_PP,
                 JUS_PULSE_P,JUS_PULSE_PP,BRA_PULSE_P,BRA_PULSE_PP,
                 KIN_PULSE_P,KIN_PULSE_PP -> 1;
            case DET_MEND,PER_MEND,INT_MEND,PAT_MEND,JUS_MEND,BRA_MEND,KIN_MEND,
                 DET_MEND_P,DET_MEND_PP,PER_MEND_P,PER_MEND_PP,
                 INT_MEND_P,INT_MEND_PP,PAT_MEND_P,PAT_MEND_PP,
                 JUS_MEND_P,JUS_MEND_PP,BRA_MEND_P,BRA_MEND_PP,
                 KIN_MEND_P,KIN_MEND_PP -> 2;
            // Barrier lists only base constants because that group has no upgrade tiers.
            case DET_BARRIER,PER_BARRIER,INT_BARRIER,PAT_BARRIER,JUS_BARRIER,BRA_BARRIER,KIN_BARRIER -> 3;
            case DET_SURGE,PER_SURGE,INT_SURGE,PAT_SURGE,JUS_SURGE,BRA_SURGE,KIN_SURGE,
                 DET_SURGE_P,DET_SURGE_PP,PER_SURGE_P,PER_SURGE_PP,
                 INT_SURGE_P,INT_SURGE_PP,PAT_SURGE_P,PAT_SURGE_PP,
                 JUS_SURGE_P,JUS_SURGE_PP,BRA_SURGE_P,BRA_SURGE_PP,
                 KIN_SURGE_P,KIN_SURGE_PP -> 4;
            // Only the PER and JUS bind upgrades appear here, since the other five binds have no
            // upgrade tiers.
            case DET_BIND,PER_BIND,INT_BIND,PAT_BIND,JUS_BIND,BRA_BIND,KIN_BIND,
                 PER_BIND_P,PER_BIND_PP,JUS_BIND_P,JUS_BIND_PP -> 5;
            // Channel, like Barrier, has base constants only.
            case DET_CHANNEL,PER_CHANNEL,INT_CHANNEL,PAT_CHANNEL,JUS_CHANNEL,BRA_CHANNEL,KIN_CHANNEL -> 6;
            case DET_APEX,PER_APEX,INT_APEX,PAT_APEX,JUS_APEX,BRA_APEX,KIN_APEX,
                 DET_APEX_P,DET_APEX_PP,PER_APEX_P,PER_APEX_PP,
                 INT_APEX_P,INT_APEX_PP,PAT_APEX_P,PAT_APEX_PP,
                 JUS_APEX_P,JUS_APEX_PP,BRA_APEX_P,BRA_APEX_PP,
                 KIN_APEX_P,KIN_APEX_PP -> 7;
        };
    }

    /**
     * Returns a fresh list of every constant of the given soul, in declaration order: the eight
     * base skills followed by their upgrades. That gives 18 entries for DETERMINATION and 20 for
     * PERSEVERANCE or JUSTICE, which also have Bind upgrades.
     */
    public static List<BattleSkill> getAvailable(int level, SoulType soul) {
        List<BattleSkill> list = new ArrayList<>();
        // A null soul returns before the loop, so STRUGGLE is the only skill offered to a caller
        // without a soul.
        if (soul == null) { list.add(STRUGGLE); return list; }
        for (SoulMageSkill sk : SoulMageSkill.values()) {
            // STRUGGLE is skipped explicitly and is reachable only through the null-soul return
            // above.
            if (sk == STRUGGLE) continue;
            if (sk.getSoul() == soul) list.add(sk);
        }
        return list;
    }

    /**
     * Performs the same walk, but also requires the constant's identifier from name(), such as
     * "DET_STRIKE_P" rather than its display name, to be in unlockedNames. An empty set yields an
     * empty list for any non-null soul. A null soul returns STRUGGLE without touching the set.
     */
    public static List<BattleSkill> getAvailable(int level, SoulType soul, Set<String> unlockedNames) {
        List<BattleSkill> list = new ArrayList<>();
        if (soul == null) { list.add(STRUGGLE); return list; }
        for (SoulMageSkill sk : SoulMageSkill.values()) {
            if (sk == STRUGGLE) continue;
            // The soul test runs first, so unlockedNames is read only for constants whose soul
            // matches. Each tier is checked on its own, so a _PP constant appears whenever its
            // name is in the set, whether or not its _P or base name is.
            if (sk.getSoul() == soul && unlockedNames.contains(sk.name())) list.add(sk);
        }
        return list;
    }

    /**
     * Returns every constant, STRUGGLE and all upgrade tiers included, in declaration order.
     * Java's values() returns a new array on each call, so changing it does not alter the enum.
     */
    public static SoulMageSkill[] allForCodex() { return values(); }

    /** 8 slot names in order */
    public static final String[] SLOT_NAMES = {
        "Strike","Pulse","Mend","Barrier","Surge","Bind","Channel","Apex"
    };
}
