/*
 * Describes a battle skill through accessors, and derives rolled numbers and menu text from them.
 * roll picks a raw value in the min–max range. rollScaled multiplies it by 1.75 for damage-style
 * types and by 1.0 for heals, then by the config's skillDamageScale, and the description methods
 * reuse those factors. The getLiveDescription overloads build a multiplier from magic (1 + 0.017
 * per point), STAB (×1.5) and a frozen target (×0.5), then pass it to the float variant.
 * getContextDescription instead rewrites the numbers inside the stored effect text. A value of 999
 * acts as a full-HP marker: rollScaled returns it unscaled, and the range, heal and context text
 * show it as full HP or leave it alone.
 */
package com.dalraria.turnbattle;

import java.util.Random;

public interface BattleSkill {
    String    getDisplayName();     // shown in menu
    int       getTpCost();
    int       getLevelRequired();   // min actor level
    SkillType getType();
    int       getMinVal();
    int       getMaxVal();
    int       getExtra();
    String    getEffectDescription();
    /**
     * The default is an empty array, so descriptions add no affinity names unless an
     * implementation overrides this.
     */
    default Affinity[] getAffinities() { return new Affinity[0]; }
    int       getOrdinal();

    /** Rolls a random value in [minVal, maxVal] using the provided rng. */
    default int roll(Random rng) {
        int lo = getMinVal(), hi = getMaxVal();
        // Returns min when min is at least max, so nextInt never gets a zero or negative bound,
        // which would throw. For example, min 7 and max 3 yields 7.
        if (lo >= hi) return lo;
        // nextInt(hi - lo + 1) yields 0..hi-lo, which makes both ends inclusive. For example,
        // 10..14 calls nextInt(5) and gives 10 to 14.
        return lo + rng.nextInt(hi - lo + 1);
    }

    /** Range display scaled by config.skillDamageScale. 999 = "Full HP". */
    default String getScaledRangeDisplay() {
        // Only minVal is checked for the 999 marker.
        if (getMinVal() == 999) return "Full HP";
        float s = com.dalraria.turnbattle.TurnBattleConfig.get().skillDamageScale;
        int lo, hi;
        switch (getType()) {
            case DAMAGE: case BYPASS: case FREEZE: case MULTI:
            case AOE:    case HEAL:   case MAGNET:
                // No 1.75 factor is applied here, and BURN is not in this list, so it shows raw
                // values. For example, min 10, max 20 and scale 1.5 give "15–30". The int cast
                // truncates.
                lo = (int)(getMinVal() * s); hi = (int)(getMaxVal() * s);
                break;
            default:
                lo = getMinVal(); hi = getMaxVal();
                break;
        }
        return lo == hi ? String.valueOf(lo) : lo + "–" + hi;
    }

    /**
     * Returns a live description with magic bonus applied.
     * magicBonus = (actorMagic * 1.7 + 100)% multiplier applied to damage/heal values.
     */
    default String getLiveDescription(int actorMagic) {
        // Magic 10 gives a multiplier of 1.17.
        return getLiveDescription(1f + actorMagic * 0.017f);
    }

    /** Live description with magic AND STAB multiplier. */
    default String getLiveDescription(int actorMagic, boolean stab) {
        float magMult = 1f + actorMagic * 0.017f;
        // STAB stacks on the magic factor. For example, magic 10 with STAB gives 1.17 × 1.5 =
        // 1.755.
        float mult = stab ? magMult * 1.5f : magMult;
        String base = getLiveDescription(mult);
        return stab ? base + " (1.5x STAB)" : base;
    }

    /** Live description with magic, STAB, AND frozen multiplier. */
    default String getLiveDescription(int actorMagic, boolean stab, boolean targetFrozen) {
        float magMult = 1f + actorMagic * 0.017f;
        float mult = stab ? magMult * 1.5f : magMult;
        // The frozen halving applies after STAB. For example, magic 0 with STAB and a frozen
        // target gives 1.5 × 0.5 = 0.75.
        if (targetFrozen) mult *= 0.5f;
        String base = getLiveDescription(mult);
        String tags = (stab ? " (1.5x STAB)" : "") + (targetFrozen ? " (Frozen 50%)" : "");
        return base + tags;
    }

    /** Live description with an explicit multiplier applied on top of skillDamageScale. */
    default String getLiveDescription(float magMult) {
        com.dalraria.turnbattle.TurnBattleConfig cfg2 = com.dalraria.turnbattle.TurnBattleConfig.get();
        // The multiplier scales every value below, heal and TP gain included, not only damage.
        float s = cfg2.skillDamageScale * magMult;
        int mn = getMinVal(), mx = getMaxVal(), ex = getExtra();
        boolean hasRange = mx > mn;
        // Damage ranges use the same 1.75 factor as rollScaled. For example, min 8, max 12 and
        // scale 1 give "14–21".
        int dmgLo = (int)(mn * 1.75f * s), dmgHi = (int)(mx * 1.75f * s);
        String dr = dmgLo == dmgHi ? String.valueOf(dmgLo) : dmgLo+"–"+dmgHi;
        int hLo = (int)(mn * s), hHi = (int)(mx * s);
        // Heal ranges skip the 1.75 factor. A min of 999 becomes "full" whatever the other values
        // are.
        String hr = hLo == hHi || mn == 999 ? (mn == 999 ? "full" : String.valueOf(hLo)) : hLo+"–"+hHi;
        Affinity[] affs = getAffinities();
        String affStr = "";
        if (affs != null && affs.length > 0) {
            StringBuilder ab = new StringBuilder();
            // Affinity names are comma-joined with a leading space, giving for example "14–21
            // Fire, Ice damage".
            for (Affinity af : affs) { if (ab.length()>0) ab.append(", "); ab.append(af.displayName); }
            affStr = " " + ab;
        }
        switch (getType()) {
            case DAMAGE: return dr + affStr + " damage";
            case BYPASS: return dr + affStr + " damage, ignores armor";
            case FREEZE:
                int fLo=(int)(mn*1.75f*s),fHi=(int)(mx*1.75f*s);
                String fr2=fLo==fHi?String.valueOf(fLo):fLo+"–"+fHi;
                return fr2 + affStr + " damage + freeze " + ex + " turns";
            case MULTI: return ex + " hits of " + dr + affStr;
            case AOE:   return ex + " hits of " + dr + affStr + " to ALL enemies";
            case HEAL:   return mn == 999 ? "Fully restores HP" : "Restores " + hr + " HP";
            case MAGNET: {
                // TP gain is half the truncated damage value. For example, min 10 at scale 1 gives
                // (int)17.5 = 17, then 17 / 2 = 8 by integer division.
                int tLo=(int)(mn*1.75f*s)/2, tHi=(int)(mx*1.75f*s)/2;
                String tr2=tLo==tHi?String.valueOf(tLo):tLo+"–"+tHi;
                return "Gain " + tr2 + " TP";
            }
            case BURN:  return dr + " fire damage";
            // SHIELD reads min as a percent and max as a turn count, both unscaled.
            case SHIELD: return mn + "% damage reduction for " + mx + " turns";
            // extra is read in hundredths, so 200 prints "2.0", and zero or less prints "1.5".
            // String.format uses the default locale, so the decimal separator can vary.
            case BUFF:  return "Attack ×" + (ex>0 ? String.format("%.1f",ex/100f) : "1.5") + " for " + mn + " turns";
            case WEAKEN: return "Weaken enemy attack by " + ex + "% for " + mn + " turns";
            case SLEEP:  return ex + "% chance to put the enemy to sleep (25% chance to wake up each turn)";
            case CONFUSE: return "Confuse enemy for " + mn + " turns";
            // SPARE and RAISE_THRESHOLD share one text built from extra.
            case SPARE: case RAISE_THRESHOLD: return "Raise spare threshold by " + ex + "%";
            case PACIFY: return getEffectDescription();
            default: return getEffectDescription();
        }
    }

    /**
     * Returns a human-readable description with damage/heal values scaled
     * by current config.skillDamageScale.
     */
    default String getLiveDescription() {
        // Uses the same formulas as the float variant with no extra multiplier, so it matches
        // getLiveDescription(1f).
        float s = TurnBattleConfig.get().skillDamageScale;
        int mn = getMinVal(), mx = getMaxVal(), ex = getExtra();
        boolean hasRange = mx > mn;
        int dmgLo = (int)(mn * 1.75f * s), dmgHi = (int)(mx * 1.75f * s);
        String dr = dmgLo == dmgHi ? String.valueOf(dmgLo) : dmgLo + "–" + dmgHi;
        int hLo = (int)(mn * s), hHi = (int)(mx * s);
        String hr = hLo == hHi || mn == 999 ? (mn == 999 ? "full" : String.valueOf(hLo)) : hLo + "–" + hHi;
        Affinity[] affs = getAffinities();
        String affStr = "";
        if (affs != null && affs.length > 0) {
            StringBuilder ab = new StringBuilder();
            for (Affinity af : affs) {
                if (ab.length() > 0) ab.append(", ");
                ab.append(af.displayName);
            }
            affStr = " " + ab;
        }
        switch (getType()) {
            case DAMAGE: return dr + affStr + " damage";
            case BYPASS: return dr + affStr + " damage, ignores armor";
            case FREEZE: {
                int frLo = (int)(mn * 1.75f * s), frHi = (int)(mx * 1.75f * s);
                String fr = frLo == frHi ? String.valueOf(frLo) : frLo + "–" + frHi;
                return fr + affStr + " damage + freeze " + ex + " turns";
            }
            case MULTI:  return ex + " hits of " + dr + affStr;
            case AOE:    return ex + " hits of " + dr + affStr + " to ALL enemies";
            case HEAL:   return mn == 999 ? "Fully restores HP" : "Restores " + hr + " HP";
            case MAGNET: {
                // Same halving as the float variant: the value is truncated after scaling, then
                // integer-divided by 2.
                int mgLo = (int)(mn * 1.75f * s) / 2, mgHi = (int)(mx * 1.75f * s) / 2;
                String mg = mgLo == mgHi ? String.valueOf(mgLo) : mgLo + "–" + mgHi;
                return "Gain " + mg + " TP";
            }
            case BURN:   return dr + " fire damage";
            case SHIELD: return mn + "% damage reduction for " + mx + " turns";
            case BUFF:   return "Attack ×" + (ex > 0 ? String.format("%.1f", ex/100f) : "1.5") + " for " + mn + " turns";
            case WEAKEN: return "Weaken enemy attack by " + ex + "% for " + mn + " turns";
            case SLEEP:  return ex + "% chance to put the enemy to sleep (25% chance to wake up each turn)";
            case CONFUSE: return "Confuse enemy for " + mn + " turns";
            case SPARE: case RAISE_THRESHOLD: return "Raise spare threshold by " + ex + "%";
            case PACIFY:  return getEffectDescription();
            default:      return getEffectDescription();
        }
    }

    /**
     * Returns the effect description with damage numbers scaled by skillDamageScale.
     */
    default String getContextDescription() {
        String base = getEffectDescription();
        // Null or empty text is returned as is.
        if (base == null || base.isEmpty()) return base;
        com.dalraria.turnbattle.TurnBattleConfig cfg = com.dalraria.turnbattle.TurnBattleConfig.get();
        float s = cfg.skillDamageScale;
        int mn = getMinVal(), mx = getMaxVal();
        // 999 = "Full HP" sentinel — replacing digits would corrupt the description
        if (mn == 999) return base;
        // Only do scale replacement for damage/heal skills
        SkillType t = getType();
        // Only these eight types are rewritten. BURN is included here even though
        // getScaledRangeDisplay leaves it unscaled.
        if (t != SkillType.DAMAGE && t != SkillType.BYPASS && t != SkillType.FREEZE
            && t != SkillType.MULTI && t != SkillType.AOE && t != SkillType.MAGNET
            && t != SkillType.BURN && t != SkillType.HEAL) return base;
        int lo, hi;
        // Heals skip the 1.75 factor, matching rollScaled.
        if (t == SkillType.HEAL) { lo = (int)(mn*s); hi = (int)(mx*s); }
        else { lo = (int)(mn*1.75f*s); hi = (int)(mx*1.75f*s); }
        String liveRange = lo == hi ? String.valueOf(lo) : lo + "–" + hi;
        // Replace the first number range, then the first standalone occurrence of minVal
        base = base.replaceFirst("\\d+[–-]\\d+", liveRange);
        // Word boundaries stop a match inside a longer number. For example, "Deals 10 damage"
        // becomes "Deals 17 damage". If a range was already replaced, this can still hit another
        // standalone copy of minVal.
        base = base.replaceFirst("\\b" + mn + "\\b", String.valueOf(lo));
        return base;
    }

    /**
     * Rolls a random value within range and scales it:
     * damage/bypass/freeze/multi/aoe/magnet/burn = value*1.75
     * heal = value*1.0
     * Then scaled by config.skillDamageScale. Other types and 999 are returned unscaled.
     */
    default int rollScaled(Random rng) {
        int base = roll(rng);
        // This checks the rolled value, not minVal, so any roll equal to 999 comes back raw.
        if (base == 999) return base;
        float s = com.dalraria.turnbattle.TurnBattleConfig.get().skillDamageScale;
        switch (getType()) {
            case DAMAGE: case BYPASS: case FREEZE: case MULTI:
            case AOE: case MAGNET: case BURN:
                // For example, a roll of 10 at scale 1.2 gives (int)(10 × 1.75 × 1.2) = 21.
                return (int)(base * 1.75f * s);
            case HEAL:
                return (int)(base * 1.0f * s);
            default:
                // Other types, such as shields, buffs and status effects, return the raw roll with
                // no config scaling.
                return base;
        }
    }
}
