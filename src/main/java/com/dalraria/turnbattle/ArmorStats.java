package com.dalraria.turnbattle;

import java.util.Locale;
import java.util.Random;

import net.minecraft.class_1304;
import net.minecraft.class_1738;
import net.minecraft.class_1740;
import net.minecraft.class_1741;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

/**
 * Random stat bonus for worn armor, stored in the stack's custom data.
 * The bonus amount range depends on the armor's material tier.
 */
public class ArmorStats {

    public static final String NBT_KEY = "turnbattle_armor";

    /** Bonus range and damage reduction percentage by armor material. */
    public enum Tier {
        /**
         * Reduction example: IRON gives factor() = 1 - 5/100 = 0.95 of incoming damage.
         */
        LEATHER   (1, 1, 2.0f,  "Leather"),     // leather armor = extremely weak
        CHAINMAIL (1, 1, 3.5f,  "Chainmail"),   // chainmail = very weak, slightly better than leather
        IRON      (1, 2, 5.0f,  "Iron"),         // iron = weak but not useless
        DIAMOND   (2, 4, 10.0f, "Diamond"),      // diamond = respectable
        NETHERITE (5, 5, 15.0f, "Netherite");     // netherite = legendary

        public final int min, max;
        public final float reductionPercent;
        public final String displayName;
        Tier(int min, int max, float reductionPercent, String displayName) {
            this.min = min; this.max = max;
            this.reductionPercent = reductionPercent;
            this.displayName = displayName;
        }
        public float factor() { return 1.0f - reductionPercent / 100f; }
    }

    /** Armor material → Tier mapping. Returns null if the item isn't armor. */
    public static Tier tierOf(class_1799 stack) {
        if (stack == null || stack.method_7960()) return null;
        // Armor items: identify by material
        if (stack.method_7909() instanceof class_1738 armor) {
            class_6880<class_1741> matEntry = armor.method_7686();
            class_1741 mat = matEntry.comp_349();
            // Registry-key checks run first, since the name fallback below would misclassify any
            // material whose path lacks these words. Three keys map to LEATHER. A holder without a
            // key matches none of them.
            if (matEntry.method_40230().map(k -> k.equals(class_1740.field_21977)).orElse(false)) return Tier.NETHERITE;
            if (matEntry.method_40230().map(k -> k.equals(class_1740.field_7889)).orElse(false))  return Tier.DIAMOND;
            if (matEntry.method_40230().map(k -> k.equals(class_1740.field_7892)).orElse(false))  return Tier.IRON;
            if (matEntry.method_40230().map(k -> k.equals(class_1740.field_7887)).orElse(false))  return Tier.CHAINMAIL;
            if (matEntry.method_40230().map(k -> k.equals(class_1740.field_7897)).orElse(false))  return Tier.LEATHER;
            if (matEntry.method_40230().map(k -> k.equals(class_1740.field_7895)).orElse(false))  return Tier.LEATHER;
            if (matEntry.method_40230().map(k -> k.equals(class_1740.field_7890)).orElse(false))  return Tier.LEATHER;
            // Unknown material — fall through to name-keyword fallback
            String path = class_7923.field_41178.method_10221(stack.method_7909()).method_12832().toLowerCase(Locale.ROOT);
            if (path.contains("netherite"))     return Tier.NETHERITE;
            if (path.contains("diamond"))       return Tier.DIAMOND;
            if (path.contains("iron") || path.contains("steel") || path.contains("metal")) return Tier.IRON;
            if (path.contains("chain") || path.contains("mail")) return Tier.CHAINMAIL;
            return Tier.LEATHER;
        }
        return null; // not all items are armor
    }

    /**
     * Same array as the weapon stats, so bonusStat indexes a shared list of six names (see
     * generate).
     */
    public static final String[] STAT_NAMES = WeaponStats.STAT_NAMES;

    public int bonusStat;
    public int bonusAmt;

    /** True if this stack is equippable armor. Used to gate generation. */
    public static boolean isArmorItem(class_1799 stack) {
        return stack != null && !stack.method_7960() && stack.method_7909() instanceof class_1738;
    }

    /** Returns the equipment slot for an armor item, or null otherwise. */
    public static class_1304 getSlotType(class_1799 stack) {
        if (stack == null || stack.method_7960()) return null;
        if (stack.method_7909() instanceof class_1738 armor) {
            return armor.method_7685();
        }
        return null;
    }

    /** Generate random stats for a piece of armor based on its tier. */
    public static ArmorStats generate(Random rng, Tier tier) {
        ArmorStats s = new ArmorStats();
        // Ranges over 0..5, which assumes STAT_NAMES has at least six entries, or shortDesc would
        // throw.
        s.bonusStat = rng.nextInt(6);
        // Inclusive range min..max. For example, DIAMOND rolls 2 + nextInt(3), giving 2 to 4.
        // Tiers with min == max skip the RNG call.
        s.bonusAmt  = tier.min + (tier.max > tier.min ? rng.nextInt(tier.max - tier.min + 1) : 0);
        return s;
    }

    public class_2487 toNbt() {
        class_2487 tag = new class_2487();
        tag.method_10569("bonusStat", bonusStat);
        tag.method_10569("bonusAmt",  bonusAmt);
        return tag;
    }

    public static ArmorStats fromNbt(class_2487 tag) {
        ArmorStats s = new ArmorStats();
        s.bonusStat = tag.method_10550("bonusStat");
        s.bonusAmt  = tag.method_10550("bonusAmt");
        return s;
    }

    public static ArmorStats fromStack(class_1799 stack) {
        if (stack == null || stack.method_7960()) return null;
        class_2487 data = stack.method_57824(class_9334.field_49628) != null
            ? stack.method_57824(class_9334.field_49628).method_57463()
            : null;
        class_2487 tag = (data != null) ? data.method_10562(NBT_KEY) : null;
        // The presence of "bonusStat" marks the stack as already rolled. A tag without it is
        // treated as having no stats.
        if (tag == null || !tag.method_10545("bonusStat")) return null;
        return fromNbt(tag);
    }

    public void applyToStack(class_1799 stack) {
        // Copies the stack's existing custom data and sets this key, keeping any other entries.
        class_2487 data = stack.method_57824(class_9334.field_49628) != null
            ? stack.method_57824(class_9334.field_49628).method_57461()
            : new class_2487();
        data.method_10566(NBT_KEY, toNbt());
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(data));
    }

    /**
     * Roll random stats for an armor stack (only if it's an armor piece and has no stats yet).
     * Returns true if stats were generated.
     */
    public static boolean rollStats(class_1799 stack, Random rng) {
        if (stack == null || stack.method_7960()) return false;
        // Already-rolled stacks keep their stats, so repeated calls never reroll.
        if (ArmorStats.fromStack(stack) != null) return false;
        Tier tier = tierOf(stack);
        if (tier == null) return false;
        ArmorStats s = generate(rng, tier);
        s.applyToStack(stack);
        return true;
    }

    /** Helper: returns +bonusAmt if statIdx is this armor's bonusStat. */
    public int netStatBonus(int statIdx) {
        return statIdx == bonusStat ? bonusAmt : 0;
    }

    public String shortDesc() {
        return "+" + bonusAmt + " " + STAT_NAMES[bonusStat];
    }
}
