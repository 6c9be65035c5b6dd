package com.dalraria.turnbattle;

import com.dalraria.turnbattle.mixin.MobEntityPersistAccessor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1510;
import net.minecraft.class_1528;
import net.minecraft.class_1550;
import net.minecraft.class_1588;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_268;
import net.minecraft.class_269;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5134;
import net.minecraft.class_5819;
import net.minecraft.class_6862;
import net.minecraft.class_7260;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

/**
 * Elite mob system.
 *
 * SPAWN:
 *   – roll SPAWN_CHANCE (2.5 %) for regular hostile mobs.
 *   – bosses are always elite, never roll the spawn chance.
 *
 * TIER (5 levels):
 *   0 WHITE      common         40 %
 *   1 GREEN      uncommon       30 %
 *   2 BLUE       rare           18 %
 *   3 GOLD       legendary       9 %
 *   4 RED        impossible      3 %
 *
 * EFFECTS:
 *   – max HP and attack damage multiplied by STAT_MULT[tier]
 *   – server scoreboard team coloured to match
 *   – enhanced loot (item count scales with tier)
 *
 * STATE:
 *   – server-side: eliteMobs map (MobEntity UUID → tier)
 */
public class EliteMobManager {

    /**
     * Indexed by tier 0..4; every tier array below must keep this same length and order.
     */
    public static final String[] TIER_NAMES  = {
        "Common", "Uncommon", "Rare", "Legendary", "Impossible"
    };
    /**
     * Chat and name-tag colour per tier; ensureEliteTeams uses its own colour list, which differs
     * at index 2.
     */
    public static final class_124[] TIER_COLORS = {
        class_124.field_1068,
        class_124.field_1060,
        class_124.field_1075,
        class_124.field_1065,
        class_124.field_1061,
    };
    public static final String[] TEAM_NAMES = {
        "tb_elite_white", "tb_elite_green", "tb_elite_blue",
        "tb_elite_gold",  "tb_elite_red"
    };

    // ---- spawn & balance --------------------------------------------------
    public static final float SPAWN_CHANCE  = 0.025f;
    /**
     * Index is the tier; a tier outside 0..4 throws ArrayIndexOutOfBoundsException here and in the
     * arrays below.
     */
    public static final float[] EXP_MULT    = { 1.0f, 1.5f, 2.0f, 2.5f, 5.0f };
    /**
     * Base stack size per tier before the per-item caps in grantLoot, e.g. tier 4 gives 12 but
     * only 5 of the first capped item.
     */
    public static final int[]   ITEM_COUNTS = {    2,    3,    6,    8,   12 };

    // Multiplier applied to max HP and attack damage
    public static final float[] STAT_MULT   = { 1.0f, 1.0f, 1.5f, 2.0f, 2.5f };

    // ---- state ------------------------------------------------------------
    private static final Map<UUID, Integer> eliteMobs = new HashMap<>();
    /**
     * Not seeded, so rolls differ on every run.
     */
    private static final class_5819 RNG = class_5819.method_43047();

    /**
     * Fixed ids let applyEliteScale remove its previous modifier before adding a new one, so
     * re-making a mob elite does not stack.
     */
    private static final class_2960 ELITE_HP_MOD   = class_2960.method_60655("turnbattle", "elite_hp_mod");
    private static final class_2960 ELITE_ATK_MOD  = class_2960.method_60655("turnbattle", "elite_atk_mod");

    // ---- boss detection ----------------------------------------------------

    /** Tag for bosses — mods can add their bosses to this tag via a datapack. */
    private static final class_6862<class_1299<?>> BOSS_TAG =
        class_6862.method_40092(class_7924.field_41266, class_2960.method_60655("c", "bosses"));

    /**
     * Boss detection: the c:bosses tag, the vanilla boss classes, and as a fallback
     * any field declared on the mob's own class whose type name contains
     * "BossBar" or "BossEvent".
     */
    private static boolean isBossType(class_1308 mob) {
        // 0. Explicit tag check — mods can add their bosses to c:bosses via a datapack
        if (mob.method_5864().method_20210(BOSS_TAG)) return true;
        // 1. Explicit class checks
        if (mob instanceof class_1510) return true;
        // Any of these classes always counts as a boss, with or without the tag.
        if (mob instanceof class_1528) return true;
        if (mob instanceof class_1550) return true;
        if (mob instanceof class_7260) return true;
        // 2. Dynamic fallback: scan the field type names of the mob's own class
        try {
            // getDeclaredFields sees only the concrete class, so a boss-bar field declared on a
            // superclass is not found.
            Class<?> cls = mob.getClass();
            for (Field f : cls.getDeclaredFields()) {
                String typeName = f.getType().getSimpleName();
                // Matches by simple type name, so any field type whose name holds either word
                // counts.
                if (typeName.contains("BossBar") || typeName.contains("BossEvent")) return true;
            }
        } catch (Exception ignored) {}
        // Reached when nothing matched or the reflective scan threw.
        return false;
    }

    // ---- spawn roll --------------------------------------------------------

    /** Same roll as tryRollElite, but also applies to mobs with a custom name. */
    public static void tryRollEliteForced(class_1308 mob) {
        // Runs only on a server world; a client-side or world-less mob is left untouched.
        if (mob.method_37908() == null || mob.method_37908().method_8608()) return;
        if (isBossType(mob)) {
            int roll = RNG.method_43048(100);
            // Boss weights: 0-59 rare, 60-84 legendary, 85-99 impossible; bosses never get tier 0
            // or 1.
            int tier = roll < 60 ? 2 : roll < 85 ? 3 : 4;
            makeElite(mob, tier);
            return;
        }
        // Only class_1588 mobs can roll; other non-boss mobs never become elite here.
        if (!(mob instanceof class_1588)) return;
        // method_43057 draws a float in [0,1), so about 2.5 % of calls pass.
        if (RNG.method_43057() > SPAWN_CHANCE) return;
        int roll = RNG.method_43048(100);
        // Thresholds 40/70/88/97 give 40/30/18/9/3 %, the same split as rollRandomTier.
        int tier = roll < 40 ? 0
                 : roll < 70 ? 1
                 : roll < 88 ? 2
                 : roll < 97 ? 3 : 4;
        makeElite(mob, tier);
    }

    /**
     * Bosses always become elite; regular hostile mobs roll for it.
     */
    public static void tryRollElite(class_1308 mob) {
        // Same checks as tryRollEliteForced, plus the custom-name skip below.
        if (mob.method_37908() == null || mob.method_37908().method_8608()) return;

        // Skip mobs with a custom name
        if (mob.method_16914()) return;

        if (isBossType(mob)) {
            // Bosses are always elite — tier weights: common 0%, uncommon 0%, rare 60%, legendary 25%, impossible 15%
            int roll = RNG.method_43048(100);
            // Same boss split as the forced roll: 60 % rare, 25 % legendary, 15 % impossible.
            int tier = roll < 60 ? 2
                     : roll < 85 ? 3
                     :             4;
            makeElite(mob, tier);
            return;
        }

        if (!(mob instanceof class_1588)) return;
        // Boss mobs returned above, so the spawn chance applies only to regular hostiles.
        if (RNG.method_43057() > SPAWN_CHANCE) return;

        int roll = RNG.method_43048(100);
        int tier = roll < 40 ? 0
                 : roll < 70 ? 1
                 : roll < 88 ? 2
                 : roll < 97 ? 3
                 :              4;
        makeElite(mob, tier);
    }

    /** Returns a random tier weighted the same way as natural elite spawning. */
    public static int rollRandomTier() {
        // Uniform 0..99; e.g. 92 falls in [88,97) and gives tier 3.
        int roll = RNG.method_43048(100);
        return roll < 40 ? 0
             : roll < 70 ? 1
             : roll < 88 ? 2
             : roll < 97 ? 3
             :             4;
    }

    /** Public entry point for debug tools to force-elite any living mob. */
    public static void makeElite(class_1308 mob, int tier) {
        // Keyed by UUID, so a second call replaces the tier instead of adding an entry.
        eliteMobs.put(mob.method_5667(), tier);
        applyEliteScale(mob, STAT_MULT[tier]);
        // Ensure the mob is at least 5 levels above the nearest player (capped at 70).
        int curLevel    = MobLevelManager.getMobLevel(mob);
        // A negative result means no player level was found; the mob level is then left as is.
        int playerLevel = MobLevelManager.nearestPlayerLevel(mob);
        final int level;
        if (playerLevel >= 0) {
            // E.g. player level 68 gives max(70, 73) capped to 70; player level 20 gives a minimum
            // of 25.
            int minLevel = Math.min(70, playerLevel + 5);
            // Only raises the level; a mob already at or above the minimum keeps its own level.
            if (curLevel < minLevel) {
                MobLevelManager.applyMobLevel(mob, minLevel);
                MobLevelManager.registerMobLevel(mob, minLevel);
                curLevel = minLevel;
            }
            level = curLevel;
        } else {
            level = curLevel;
        }

        // Name tag with level and tier name
        MobLevelManager.applyBossNameTag(mob, level, TIER_COLORS[tier], TIER_NAMES[tier]);

        // Scoreboard team → in-world glow colour
        if (mob.method_37908() instanceof class_3218 sw) {
            // Teams are made before lookup, so method_1153 should find the tier's team.
            ensureEliteTeams(sw.method_8503());
            class_269 sb   = (class_269)sw.method_8503().method_3845();
            class_268 team = sb.method_1153(TEAM_NAMES[tier]);
            // The null check skips team assignment if lookup still fails.
            if (team != null) sb.method_1172(mob.method_5845(), team);
        }

        MobEntityPersistAccessor accessor = (MobEntityPersistAccessor) mob;
        // Clears the persistence flag through the mixin accessor after the elite setup.
        accessor.setPersistentFlag(false);
    }

    /** Creates the 5 elite scoreboard teams if they don't already exist on this server. */
    public static void ensureEliteTeams(MinecraftServer server) {
        // Called on every makeElite; existing teams are kept and their colours are not reset.
        class_269 sb = server.method_3845();
        class_124[] colours = {
            class_124.field_1068, class_124.field_1060,
            class_124.field_1078, class_124.field_1065, class_124.field_1061
        };
        for (int i = 0; i < TEAM_NAMES.length; i++) {
            if (sb.method_1153(TEAM_NAMES[i]) == null) {
                class_268 t = sb.method_1171(TEAM_NAMES[i]);
                t.method_1141(colours[i]);
                t.method_1143(false); // no friendly fire
            }
        }
    }

    /**
     * Scale 1.0 (tiers 0 and 1) leaves HP unchanged and adds no attack modifier.
     */
    private static void applyEliteScale(class_1308 mob, float scale) {
        // Max HP — scale the base value and refill health
        class_1324 hpInst = mob.method_5996(class_5134.field_23716);
        if (hpInst != null) {
            // Clears this mod's modifier first so scaling starts from the unmodified value.
            hpInst.method_6200(ELITE_HP_MOD);
            double cur = hpInst.method_6201();
            // Multiplies the base value itself, so calling this twice scales HP twice, e.g. 20 →
            // 40 → 80 at scale 2.
            hpInst.method_6192(cur * scale);
            // Refills health to the new maximum, since raising the max does not heal.
            mob.method_6033(mob.method_6063());
        }
        // Attack damage — add delta
        class_1324 atkInst = mob.method_5996(class_5134.field_23721);
        if (atkInst != null) {
            atkInst.method_6200(ELITE_ATK_MOD);
            // Delta over the current value, e.g. value 4 at scale 2.5 gives +6, for a total of 10.
            double extra = atkInst.method_6194() * (scale - 1.0);
            // Skipped when scale is 1.0 or lower, so no zero-valued modifier is added.
            if (extra > 0) {
                atkInst.method_26837(new class_1322(ELITE_ATK_MOD, extra,
                    class_1322.class_1323.field_6328));
            }
        }
    }

    // ---- state helpers ----------------------------------------------------

    public static boolean isElite(UUID mobUuid) { return eliteMobs.containsKey(mobUuid); }
    /**
     * Returns -1 for a mob that is not tracked; callers must check before indexing tier arrays.
     */
    public static int     getTier(UUID mobUuid) { return eliteMobs.getOrDefault(mobUuid, -1); }
    /**
     * Entries stay until this is called; nothing here removes them on death.
     */
    public static void    remove(UUID mobUuid)  { eliteMobs.remove(mobUuid); }

    // ---- loot helper -------------------------------------------------------

    /**
     * Returns an appropriate loot item for an elite kill.
     * Tiers the pool by the player's level + elite tier bonus.
     */
    public static class_1792 getLootItem(int playerLevel, int tier, Random rng) {
        // Each tier adds 5 levels, e.g. player level 12 at tier 3 counts as level 27.
        int effectiveLevel = playerLevel + tier * 5; // elite bonus

        // Pools widen by effectiveLevel bands: below 10, 10-19, 20-34, and 35 or more.
        if (effectiveLevel < 10) {
            class_1792[] pool = { class_1802.field_8620, class_1802.field_8695, class_1802.field_8107, class_1802.field_8229 };
            return pool[rng.nextInt(pool.length)];
        } else if (effectiveLevel < 20) {
            class_1792[] pool = { class_1802.field_8620, class_1802.field_8695, class_1802.field_8287 };
            return pool[rng.nextInt(pool.length)];
        } else if (effectiveLevel < 35) {
            class_1792[] pool = { class_1802.field_8477, class_1802.field_8695, class_1802.field_8687, class_1802.field_8287 };
            return pool[rng.nextInt(pool.length)];
        } else {
            class_1792[] pool = { class_1802.field_8477, class_1802.field_22020, class_1802.field_8687 };
            return pool[rng.nextInt(pool.length)];
        }
    }

    /**
     * Gives tier-scaled loot to every online player participant (party members excluded).
     */
    public static void grantLoot(MinecraftServer server, BattleState state, int tier) {
        // Tier must be 0..4; every player gets the same count before the per-item cap.
        int itemCount = ITEM_COUNTS[tier];
        // A fresh java.util.Random per call, separate from the class RNG.
        Random jrng = new Random();

        // Iterates a copy so changes to participantOrder during the loop do not break it.
        for (UUID pid : new ArrayList<>(state.participantOrder)) {
            // Party member ids are skipped; only real players get loot.
            if (pid.equals(BattleState.PARTY_MEMBER_UUID)
             || pid.equals(BattleState.PARTY_MEMBER_UUID_2)) continue;

            // Participants who went offline get nothing and have no loot dropped for them.
            class_3222 pp = server.method_3760().method_14602(pid);
            if (pp == null) continue;

            // Each player's own level picks the pool, so players in one battle can get different
            // items.
            BattleData.PlayerProgress prog = BattleData.get(server).getOrCreate(pid);
            class_1792 lootItem = getLootItem(prog.level, tier, jrng);
            int count = itemCount;
            // Cap the count of the rarer items
            if (lootItem == class_1802.field_8477) count = Math.min(count, 5);
            else if (lootItem == class_1802.field_22020) count = Math.min(count, 1);

            class_1799 loot = new class_1799(lootItem, count);
            // If the inventory cannot take the stack, it is dropped at the player instead.
            if (!pp.method_31548().method_7394(loot)) pp.method_7328(loot, false);

            pp.method_7353(class_2561.method_43470(
                "✦ [" + TIER_NAMES[tier] + "] Elite defeated! +" + count + "x "
                + lootItem.method_7848().getString() + "!"
            ).method_27692(TIER_COLORS[tier]), false);
        }
    }
}
