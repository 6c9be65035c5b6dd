package com.dalraria.turnbattle;

import net.minecraft.class_2487;

/**
 * Persistent character stats.
 *
 * Diminishing returns apply to keep the character from trivialising every enemy.
 */
public class CharStats {

    // Raw point accumulation per stat
    public int offense  = 0;   // +DAMAGE
    /**
     * Field order here matches the stat indices 0–5 used by maxFor and valueFor.
     */
    public int defense  = 0;   // -INCOMING DAMAGE
    public int magic    = 0;   // +MAGIC BONUS
    public int iq       = 0;   // +GRAZE TP (IQ)
    public int vitality = 0;   // +MAX HP
    public int luck     = 0;   // +CRIT / EVADE

    /** Unspent points waiting to be allocated. */
    public int unspent = 0;

    /** How many points the player earns per level-up. */
    public static final int POINTS_PER_LEVEL = 3;

    public int totalSpent() {
        return offense + defense + magic + iq + vitality + luck;
    }

    // ── Caps (points beyond these are soft-capped) ────────────────────────────

    /** Maximum investable points per stat. */
    public static final int MAX_OFFENSE  = 50;
    public static final int MAX_DEFENSE  = 50;
    public static final int MAX_MAGIC    = 50;
    public static final int MAX_IQ       = 20;
    public static final int MAX_VITALITY = 50;
    public static final int MAX_LUCK     = 15;

    /** Returns the max investable points for the given stat index. */
    public static int maxFor(int statIndex) {
        return switch (statIndex) {
            case 0 -> MAX_OFFENSE;
            case 1 -> MAX_DEFENSE;
            case 2 -> MAX_MAGIC;
            case 3 -> MAX_IQ;
            case 4 -> MAX_VITALITY;
            case 5 -> MAX_LUCK;
            // Unknown indices report no cap, so isMaxed is never true for them.
            default -> Integer.MAX_VALUE;
        };
    }

    /** Returns the current point count for the given stat index. */
    public int valueFor(int statIndex) {
        return switch (statIndex) {
            case 0 -> offense;
            case 1 -> defense;
            case 2 -> magic;
            case 3 -> iq;
            case 4 -> vitality;
            case 5 -> luck;
            default -> 0;
        };
    }

    /** Returns true when the given stat has reached its cap. */
    public boolean isMaxed(int statIndex) {
        return valueFor(statIndex) >= maxFor(statIndex);
    }

    // ── Diminishing-returns helper ────────────────────────────────────────────
    // Up to `cap` points give full effect; each point beyond gives only 25%.
    private static float softCap(int points, int cap) {
        // Points up to the cap count fully; each point beyond adds 0.25. With 60 offense and cap
        // 50: 50 + 10*0.25 = 52.5, times 0.18 gives 9.45.
        int over = Math.max(0, points - cap);
        return Math.min(points, cap) + over * 0.25f;
    }

    // ── Derived stat bonuses ──────────────────────────────────────────────────

    /** Flat bonus for outgoing attacks. */
    public float offenseBonus()     { return softCap(offense,  50) * 0.18f; }
    /** Flat reduction for incoming attacks. ~1 per point, soft-capped at 50. */
    public float defenseReduction() { return softCap(defense,  50) * 1.0f;  }
    /** Evade chance: +1% per Luck point, soft-capped at 15 pts, max 20%. */
    public float dodgeChance()      { return Math.min(softCap(luck, 15) * 0.01f, 0.20f); }
    /** Max TP is fixed at 100. */
    public float maxTp()            { return 100f + 0f; }
    /** TP earned per graze/dodge event: base 1 plus 0.125 per IQ point. */
    public float grazeTP()          { return 1f   + softCap(iq, 20) * 0.125f; }
    /** Flat HP bonus on top of the base 20 HP: 10 per Vitality point. */
    public float vitalityHp()       { return softCap(vitality, 50) * 10f; }
    /**
     * Base 20 HP plus the vitality bonus. With 5 vitality: 20 + 50 = 70. With 60 vitality: 20 +
     * 52.5*10 = 545.
     */
    public float maxHp()            { return 20f + vitalityHp(); }
    /** Crit chance from Luck: +1%/pt, cap 15 pts, max 15%. Soft-capped. */
    public float critChance()       { return Math.min(softCap(luck, 15) * 0.01f, 0.15f); }
    /** Small bonus scaled by the Magic stat. */
    public float magicBonus()       { return softCap(magic, 50) * 0.017f; }

    // ── NBT ───────────────────────────────────────────────────────────────────

    public class_2487 toNbt() {
        class_2487 t = new class_2487();
        t.method_10569("offense",  offense);
        t.method_10569("defense",  defense);
        // The key stays "speed" so saved data and card strings keep matching; toNbt and fromNbt
        // must change together.
        t.method_10569("speed",    magic);   // magic is stored under key "speed"
        t.method_10569("iq",       iq);
        t.method_10569("vitality", vitality);
        t.method_10569("luck",     luck);
        t.method_10569("unspent",  unspent);
        return t;
    }

    public static CharStats fromNbt(class_2487 t) {
        CharStats s = new CharStats();
        // Missing keys read as 0 through the NBT getter, so older or partial tags load as zeroed
        // stats.
        s.offense  = t.method_10550("offense");
        s.defense  = t.method_10550("defense");
        s.magic    = t.method_10550("speed");  // magic is stored under key "speed"
        s.iq       = t.method_10550("iq");
        s.vitality = t.method_10550("vitality");
        s.luck     = t.method_10550("luck");
        s.unspent  = t.method_10550("unspent");
        return s;
    }

    /** Refunds all invested points back to unspent, then zeros every stat. */
    public void reset() {
        // Points are refunded before the stats are zeroed, so the totals are conserved. Calling
        // this twice refunds nothing the second time.
        unspent += totalSpent();
        offense  = 0;
        defense  = 0;
        magic    = 0;
        iq       = 0;
        vitality = 0;
        luck     = 0;
    }

    public CharStats copy() {
        CharStats c = new CharStats();
        c.offense  = offense;  c.defense  = defense;  c.magic    = magic;
        c.iq  = iq;  c.vitality = vitality;  c.luck = luck;
        c.unspent  = unspent;
        return c;
    }
}
