package com.dalraria.turnbattle;

import java.util.Locale;
import java.util.Random;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

/**
 * Random stats for a weapon ItemStack.
 *
 * Stored in the stack's custom NBT under the key "turnbattle".
 */
public class WeaponStats {

    public static final String NBT_KEY = "turnbattle";
    public static final String PENDING_KEY = "turnbattle_pending";

    // ── Tier system ───────────────────────────────────────────────────────────
    public enum Tier {
        WOOD(1, 3, false),
        IRON(2, 5, false),
        DIAMOND(5, 8, true),
        NETHERITE(8, 10, true);

        public final int  min, max;
        public final boolean canHaveOddity;
        Tier(int min, int max, boolean canHaveOddity) {
            this.min = min; this.max = max; this.canHaveOddity = canHaveOddity;
        }
    }

    /** Returns the tier for a given item stack based on its item id. */
    public static Tier tierOf(class_1799 stack) {
        // Empty or null stacks count as WOOD, so generate always gets a non-null tier.
        if (stack == null || stack.method_7960()) return Tier.WOOD;
        class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
        String path = id.method_12832().toLowerCase(Locale.ROOT);
        // Order matters because the checks are substring tests: netherite and diamond are tested
        // before the broader IRON keywords, and any id matching none of them falls back to WOOD.
        if (path.contains("netherite"))  return Tier.NETHERITE;
        if (path.contains("diamond"))    return Tier.DIAMOND;
        if (path.contains("iron")
                || path.contains("steel")
                || path.contains("metal")
                || path.contains("chainmail")) return Tier.IRON;
        return Tier.WOOD;
    }

    // ── Fields ────────────────────────────────────────────────────────────────
    /** Bonus damage added on top of vanilla attack damage. */
    public int baseDamage;

    /** Index into STAT_NAMES for the positive bonus stat. */
    public int bonusStat;
    /** Positive bonus amount. */
    public int bonusAmt;

    // ── Oddity — possible on diamond+ weapons, 10% chance ────────────────────
    /** Whether this weapon has an oddity. */
    public boolean isQuirk;
    /** Index into STAT_NAMES for the boosted stat (+10). */
    public int quirkStat;
    /** Index into STAT_NAMES for the reduced stat (-10). */
    public int quirkMinus;

    // ── Elements — present on ~20% of weapons ────────────────────────────────
    /** Null if unattuned. One or two elements on the weapon. */
    public Affinity element1 = null;
    public Affinity element2 = null;   // second element on dual-element weapons

    // Stat names, in display order
    public static final String[] STAT_NAMES = {
            "Offense", "Defense", "Magic", "IQ", "Vitality", "Luck"
    };

    // ── Factory: generate random stats ───────────────────────────────────────
    /**
     * Generate random stats for a weapon at the given tier.
     * Tier controls base damage range, bonus amount range, and oddity eligibility.
     */
    public static WeaponStats generate(Random rng, Tier tier) {
        WeaponStats ws = new WeaponStats();

        // Base damage scales with tier
        int dmgMin, dmgMax;
        switch (tier) {
            case WOOD      -> { dmgMin = 2;  dmgMax = 5;  }
            case IRON      -> { dmgMin = 4;  dmgMax = 8;  }
            case DIAMOND   -> { dmgMin = 7;  dmgMax = 12; }
            case NETHERITE -> { dmgMin = 10; dmgMax = 15; }
            default        -> throw new IncompatibleClassChangeError(); // what javac 17 throws for an unmatched enum switch
        }
        // Inclusive range: WOOD gives 2 + nextInt(4), so 2..5; NETHERITE gives 10 + nextInt(6), so
        // 10..15.
        ws.baseDamage = dmgMin + rng.nextInt(dmgMax - dmgMin + 1);

        // Positive bonus stat
        ws.bonusStat = rng.nextInt(STAT_NAMES.length);
        // Inclusive range drawn from the tier bounds, e.g. DIAMOND gives 5 + nextInt(4), so 5..8.
        ws.bonusAmt  = tier.min + rng.nextInt(tier.max - tier.min + 1);

        // Oddity — diamond+ only, 10% chance
        ws.isQuirk = tier.canHaveOddity && (rng.nextFloat() < 0.10f);
        if (ws.isQuirk) {
            ws.quirkStat = rng.nextInt(STAT_NAMES.length);
            // Redraws until the reduced stat differs from the boosted one, so an oddity never
            // cancels itself out; this needs at least two stat names or it never ends.
            do { ws.quirkMinus = rng.nextInt(STAT_NAMES.length); }
            while (ws.quirkMinus == ws.quirkStat);
        }

        // Elements — 20% chance of one, then 20% chance of a second
        Affinity[] allAffinities = Affinity.values();
        // Overall odds: 20% for at least one element and 4% (0.2 × 0.2) for two.
        if (rng.nextFloat() < 0.20f) {
            ws.element1 = allAffinities[rng.nextInt(allAffinities.length)];
            if (rng.nextFloat() < 0.20f) {
                // pick a different second element
                Affinity second;
                // Redraws until it differs from element1; with only one Affinity value this loop
                // would never end.
                do { second = allAffinities[rng.nextInt(allAffinities.length)]; }
                while (second == ws.element1);
                ws.element2 = second;
            }
        }

        return ws;
    }

    /** Convenience overload — defaults to WOOD tier. */
    public static WeaponStats generate(Random rng) {
        return generate(rng, Tier.WOOD);
    }

    // ── NBT Serialisation ────────────────────────────────────────────────────

    public class_2487 toNbt() {
        class_2487 t = new class_2487();
        t.method_10569("baseDamage",  baseDamage);
        t.method_10569("bonusStat",   bonusStat);
        t.method_10569("bonusAmt",    bonusAmt);
        t.method_10556("isQuirk",     isQuirk);
        // Quirk indices are written only when isQuirk is set; fromNbt reads them under the same
        // condition, so the two must stay in step.
        if (isQuirk) {
            t.method_10569("quirkStat",   quirkStat);
            t.method_10569("quirkMinus",  quirkMinus);
        }
        if (element1 != null) t.method_10582("element1", element1.name());
        if (element2 != null) t.method_10582("element2", element2.name());
        return t;
    }

    public static WeaponStats fromNbt(class_2487 t) {
        WeaponStats ws = new WeaponStats();
        ws.baseDamage = t.method_10550("baseDamage");
        ws.bonusStat  = t.method_10550("bonusStat");
        ws.bonusAmt   = t.method_10550("bonusAmt");
        ws.isQuirk    = t.method_10577("isQuirk");
        if (ws.isQuirk) {
            ws.quirkStat   = t.method_10550("quirkStat");
            ws.quirkMinus  = t.method_10550("quirkMinus");
        }
        // Unknown element names, for example after an Affinity constant is renamed, are dropped
        // and leave the slot null instead of failing the whole load.
        if (t.method_10545("element1"))
            try { ws.element1 = Affinity.valueOf(t.method_10558("element1")); }
            catch (IllegalArgumentException ignored) {}
        if (t.method_10545("element2"))
            try { ws.element2 = Affinity.valueOf(t.method_10558("element2")); }
            catch (IllegalArgumentException ignored) {}
        return ws;
    }

    /** Read WeaponStats from the "turnbattle" key in a stack's custom NBT. */
    public static WeaponStats fromStack(class_1799 stack) {
        if (stack == null || stack.method_7960()) return null;
        class_9279 cd = stack.method_57824(class_9334.field_49628);
        class_2487 tag = cd != null ? cd.method_57463().method_10562(NBT_KEY) : null;
        // A tag without baseDamage counts as having no stats, so revealStats will roll fresh ones.
        if (tag == null || !tag.method_10545("baseDamage")) return null;
        return fromNbt(tag);
    }

    /** Write these stats onto a stack's "turnbattle" NBT key (fully revealed). */
    public void applyToStack(class_1799 stack) {
        // Copies the existing custom data and adds or overwrites only the turnbattle tag; any
        // other custom keys on the stack are kept.
        class_9279 existingCd = stack.method_57824(class_9334.field_49628);
        class_2487 root = existingCd != null ? existingCd.method_57461() : new class_2487();
        root.method_10566(NBT_KEY, toNbt());
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(root));
        // Remove pending flag if present
        class_9279 rcd = stack.method_57824(class_9334.field_49628);
        if (rcd != null) {
            // Copies the data just written, removes the pending flag and stores it again.
            class_2487 rnbt = rcd.method_57461();
            rnbt.method_10551(PENDING_KEY);
            stack.method_57379(class_9334.field_49628, class_9279.method_57456(rnbt));
        }
    }

    /** Mark a stack as pending weapon stats (not yet revealed). */
    public static void markPending(class_1799 stack) {
        class_9279 existingCd = stack.method_57824(class_9334.field_49628);
        // Keeps any existing custom data and adds or overwrites only the pending entry.
        class_2487 root = existingCd != null ? existingCd.method_57461() : new class_2487();
        class_2487 pendingNbt = new class_2487();
        pendingNbt.method_10556("pending", true);
        root.method_10566(PENDING_KEY, pendingNbt);
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(root));
    }

    /** Returns true if this stack is marked pending stats. */
    public static boolean isPending(class_1799 stack) {
        if (stack == null || stack.method_7960()) return false;
        class_9279 cd = stack.method_57824(class_9334.field_49628);
        class_2487 tag = cd != null ? cd.method_57463().method_10562(PENDING_KEY) : null;
        return tag != null && tag.method_10577("pending");
    }

    /**
     * Reveal stats on a stack without stats — generates and applies them at the
     * tier appropriate for the item.
     */
    public static boolean revealStats(class_1799 stack, Random rng) {
        if (stack == null || stack.method_7960()) return false;
        // Never rerolls a stack that already has stats; returns false so callers can tell nothing
        // changed.
        if (fromStack(stack) != null) return false;   // already revealed
        WeaponStats ws = generate(rng, tierOf(stack));
        ws.applyToStack(stack);
        return true;
    }

    // ── Stat bonus resolution ─────────────────────────────────────────────────

    /**
     * Returns the total bonus this weapon adds to a given stat index (0..5).
     *
     * Rules:
     *   - Positive bonus stat gives +bonusAmt.
     *   - Oddity: boosted stat gives +10, reduced stat gives -10.
     */
    public int netStatBonus(int statIdx) {
        int result = 0;
        // A stat can match several rules at once and the amounts stack, e.g. bonusStat and
        // quirkStat both 2 with bonusAmt 6 gives +16.
        if (statIdx == bonusStat) result += bonusAmt;
        if (isQuirk) {
            if (statIdx == quirkStat)  result += 10;
            if (statIdx == quirkMinus) result -= 10;
        }
        return result;
    }

    // ── Display ───────────────────────────────────────────────────────────────

    public String shortDesc() {
        StringBuilder sb = new StringBuilder();
        sb.append("+").append(baseDamage).append(" DMG");
        // bonusStat and the quirk indices must lie in 0..5 here; values read from NBT are not
        // range-checked.
        sb.append(", +").append(bonusAmt).append(" ").append(STAT_NAMES[bonusStat]);
        if (isQuirk) {
            sb.append(" / +10 ").append(STAT_NAMES[quirkStat])
              .append(" / -10 ").append(STAT_NAMES[quirkMinus])
              .append(" [ODDITY]");
        }
        if (element1 != null) {
            sb.append(", ").append(element1.displayName);
            if (element2 != null) sb.append("/").append(element2.displayName);
        }
        return sb.toString();
    }

    /** Returns the elements on this weapon as a small array (length 0, 1, or 2). */
    public Affinity[] getElements() {
        if (element1 == null) return new Affinity[0];
        if (element2 == null) return new Affinity[]{element1};
        return new Affinity[]{element1, element2};
    }

    /** True if this weapon carries the given affinity. */
    public boolean hasElement(Affinity a) {
        // Null never matches, even though the element slots may themselves be null.
        return a != null && (a == element1 || a == element2);
    }
}
