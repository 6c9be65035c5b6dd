/*
 * Keeps a level and per-mob battle data for mobs, and applies level-based attribute modifiers,
 * gear and name tags to mobs and players. Mob data lives in static concurrent maps keyed by the
 * entity UUID. initMob picks a level (fixed per dark-world instance, otherwise near the nearest
 * player's level) and applyMobLevel turns it into HP, attack and armor modifiers scaled by the
 * mob's profile. Player methods replace named max-HP modifiers for character stats, weapon and
 * armor bonuses, then clamp current health. forgetMob must be called when a mob is gone, or its
 * entries stay in every map.
 */
package com.dalraria.turnbattle;

import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1296;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1422;
import net.minecraft.class_1431;
import net.minecraft.class_1433;
import net.minecraft.class_1454;
import net.minecraft.class_1462;
import net.minecraft.class_1474;
import net.minecraft.class_1477;
import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5134;
import net.minecraft.class_5776;
import net.minecraft.class_6880;

public class MobLevelManager {

    public static final String NBT_LEVEL = "turnbattle_level";
    /**
     * Level per mob UUID; written by initMob, restoreLevel and registerMobLevel, and read with
     * different defaults by getStoredLevel and getMobLevel.
     */
    private static final Map<UUID, Integer> MOB_LEVELS = new ConcurrentHashMap<>();
    public static final Map<UUID, String> MOB_PASSIVES = new ConcurrentHashMap<>(); // passive id per mob
    public static final Map<UUID, Float> MOB_BULLET_SPEEDS = new ConcurrentHashMap<>(); // bullet speed mult per mob
    public static final Map<UUID, Float> MOB_DMG_TAKEN = new ConcurrentHashMap<>(); // damage taken mult (<1 = tanky)
    /**
     * Weakness and resistance are filled as a pair by initMob or ensureAffinities; the getters
     * return null for a mob with neither.
     */
    public static final Map<UUID, Affinity> MOB_WEAKNESS = new ConcurrentHashMap<>();
    public static final Map<UUID, Affinity> MOB_RESISTANCE = new ConcurrentHashMap<>();

    /**
     * Each mob modifier id has the same path as the id built inline when the modifier is added, so
     * removing by these constants drops the previous modifier before a new one is added.
     */
    private static final class_2960 MOD_HP = class_2960.method_60655("turnbattle", "turnbattle-level-hp");
    private static final class_2960 MOD_ATK = class_2960.method_60655("turnbattle", "turnbattle-level-atk");
    private static final class_2960 MOD_ARM = class_2960.method_60655("turnbattle", "turnbattle-level-arm");
    private static final class_2960 PLAYER_HP_MOD = class_2960.method_60655("turnbattle", "player-hp-mod");
    private static final class_2960 PLAYER_ATK_MOD = class_2960.method_60655("turnbattle", "player-atk-mod");
    private static final class_2960 PLAYER_ARM_MOD = class_2960.method_60655("turnbattle", "player-arm-mod");


    /**
     * One id for the weapon HP bonus and one per armor slot, so each source's modifier is replaced
     * or removed without touching the others.
     */
    private static final class_2960 WEAPON_STATS_MOD = class_2960.method_60655("turnbattle", "turnbattle-weapon-hp");
    private static final class_2960 ARMOR_STATS_MOD_0 = class_2960.method_60655("turnbattle", "turnbattle-armor-hp-0");
    private static final class_2960 ARMOR_STATS_MOD_1 = class_2960.method_60655("turnbattle", "turnbattle-armor-hp-1");

    /**
     * Shared source for level rolls and affinity rolls.
     */
    private static final Random RNG = new Random();

    /**
     * Returns 0 rather than 1 for an unregistered mob, so callers can tell "no level stored" from
     * a real level.
     */
    public static int getStoredLevel(class_1308 mob) {
        return MOB_LEVELS.getOrDefault(mob.method_5667(), 0);
    }


    /**
     * Re-registers a known level and reapplies its stats, but rolls no elite status and no
     * affinities; ensureAffinities can add those later.
     */
    public static void restoreLevel(class_1308 mob, int level) {
        MOB_LEVELS.put(mob.method_5667(), level);
        applyMobLevel(mob, level);
    }


    /**
     * Order matters: each early return leaves the mob unregistered, and a registered mob is never
     * re-rolled. Dark-world mobs take the instance level and return before the elite roll and
     * affinity rolls.
     */
    public static void initMob(class_1308 mob) {
        if (MOB_LEVELS.containsKey(mob.method_5667())) return;
        if (mob.method_16914()) return; // skip mobs with a custom name
        // when disabled, passive mobs are left out of battles and wander normally.
        // Aquatic mobs are exempt.
        if (!TurnBattleConfig.get().passiveMobBattles
                && mob instanceof class_1296 && !isAquaticMob(mob)) {
            return;
        }

        if (mob.method_37908() instanceof class_3218 sw && DarkFountainManager.isDarkWorld(sw.method_27983())) {
            DarkFountainData data = DarkFountainData.get(sw.method_8503());
            DarkFountainData.DarkWorldInstance inst = data.getInstanceByWorldKey(sw.method_27983());
            if (inst != null) {
                int level = inst.mobLevel;
                MOB_LEVELS.put(mob.method_5667(), level);
                applyMobLevel(mob, level);
                return;
            }
        }

        // Normal world spawn — scale to nearest player with slight random variance
        int level = pickLevel(mob);
        MOB_LEVELS.put(mob.method_5667(), level);
        applyMobLevel(mob, level);
        // roll for elite status
        EliteMobManager.tryRollEliteForced(mob);
        // Weakness is drawn uniformly; resistance is redrawn until it differs from the weakness.
        Affinity weakness  = Affinity.values()[RNG.nextInt(Affinity.values().length)];
        Affinity resistance;
        do { resistance = Affinity.values()[RNG.nextInt(Affinity.values().length)]; }
        while (resistance == weakness);
        MOB_WEAKNESS.put(mob.method_5667(), weakness);
        MOB_RESISTANCE.put(mob.method_5667(), resistance);
    }

    public static boolean isAquaticMob(class_1308 mob) {
        return mob instanceof class_1422
            || mob instanceof class_1477
            || mob instanceof class_5776
            || mob instanceof class_1433
            || mob instanceof class_1474
            || mob instanceof class_1454
            || mob instanceof class_1462
            || mob instanceof class_1431;
    }

    /** Drops every entry of a mob that is gone for good (killed or discarded, as on a despawn). */
    public static void forgetMob(class_1308 mob) {
        UUID id = mob.method_5667();
        // All six maps share the same UUID key, so each is cleared; an entry left behind would
        // stay in memory.
        MOB_LEVELS.remove(id);
        MOB_PASSIVES.remove(id);
        MOB_BULLET_SPEEDS.remove(id);
        MOB_DMG_TAKEN.remove(id);
        MOB_WEAKNESS.remove(id);
        MOB_RESISTANCE.remove(id);
    }

    /** Stored level for this mob; falls back to 1 if never registered. */
    public static int getMobLevel(class_1309 mob) {
        // Unlike getStoredLevel this defaults to 1, so battle math always gets a usable level.
        return MOB_LEVELS.getOrDefault(mob.method_5667(), 1);
    }


    /**
     * Stores the level only; no modifiers, gear or name tag are applied.
     */
    public static void registerMobLevel(class_1309 mob, int level) {
        MOB_LEVELS.put(mob.method_5667(), level);
    }

    public static Affinity getMobWeakness(class_1309 mob) {
        return MOB_WEAKNESS.get(mob.method_5667());
    }

    public static Affinity getMobResistance(class_1309 mob) {
        return MOB_RESISTANCE.get(mob.method_5667());
    }


    /**
     * Fills both affinities only when either is missing, rolling them exactly as initMob does;
     * when both exist they are kept.
     */
    public static void ensureAffinities(class_1309 mob) {
        if (MOB_WEAKNESS.containsKey(mob.method_5667()) && MOB_RESISTANCE.containsKey(mob.method_5667())) return;
        Affinity weakness  = Affinity.values()[RNG.nextInt(Affinity.values().length)];
        Affinity resistance;
        do { resistance = Affinity.values()[RNG.nextInt(Affinity.values().length)]; }
        while (resistance == weakness);
        MOB_WEAKNESS.put(mob.method_5667(), weakness);
        MOB_RESISTANCE.put(mob.method_5667(), resistance);
    }

    /** Find the nearest player's level within 256 blocks in this world; returns -1 if no players nearby. */
    public static int nearestPlayerLevel(class_1308 mob) {
        // Only server worlds have a player list and battle data; otherwise it reports no player.
        if (!(mob.method_37908() instanceof class_3218 sw)) return -1;
        class_3222 nearest = null;
        double bestDist = Double.MAX_VALUE;
        for (var p : sw.method_18456()) {
            double d = p.method_5858(mob);
            // Compares squared distance to 65536, which is 256 squared, so no square root is
            // needed; the closest player within range wins.
            if (d < 256 * 256 && d < bestDist) { bestDist = d; nearest = p; }
        }
        if (nearest == null) return -1;
        // getOrCreate means a nearby player with no saved progress still yields a level.
        BattleData.PlayerProgress prog = BattleData.get(sw.method_8503())
                .getOrCreate(nearest.method_5667());
        return prog.level;
    }

    /**
     * Without a nearby player the level is uniform in 1 to 5.
     */
    private static int pickLevel(class_1308 mob) {
        int base = nearestPlayerLevel(mob);
        if (base >= 0) {
            // Configured offset band, applied around the player's level.
            com.dalraria.turnbattle.TurnBattleConfig cfg =
                    com.dalraria.turnbattle.TurnBattleConfig.get();
            // Example: player level 20, min below 3, max above 2 gives lo 17, hi 22 and a result
            // from 17 to 22; a player at level 2 with min below 5 gives lo 1.
            int lo = Math.max(1, base - cfg.enemyLevelMinBelow);
            int hi = Math.min(70, base + cfg.enemyLevelMaxAbove);
            // The max(1, …) keeps nextInt positive when hi is under lo; e.g. base 80 with min
            // below 3 gives lo 77, hi 70, so the result is 77.
            return lo + RNG.nextInt(Math.max(1, hi - lo + 1));
        }
        return 1 + RNG.nextInt(5);
    }

    /**
     * Replaces any earlier level stats, so it can be called again with a new level; profile
     * multipliers and per-mob values come from MobProfile each time.
     */
    public static void applyMobLevel(class_1308 mob, int level) {

        MobProfile.Profile profile = MobProfile.getProfile(mob);

        applyMobHp(mob, level, profile.hpMult());
        applyMobAttack(mob, level, profile.atkMult());
        applyMobArmor(mob, level, profile.armorMult());
        equipGear(mob, level);
        applyNameTag(mob, level);
        // Cached so the getters below read per-mob values without recomputing the profile.
        MOB_PASSIVES.put(mob.method_5667(), profile.passive());
        MOB_BULLET_SPEEDS.put(mob.method_5667(), profile.bulletSpeedMult());
        MOB_DMG_TAKEN.put(mob.method_5667(), profile.damageTakenMult());
    }

    public static String getMobPassive(class_1309 mob) {
        return MOB_PASSIVES.getOrDefault(mob.method_5667(), "");
    }

    public static float getMobBulletSpeed(class_1309 mob) {
        return MOB_BULLET_SPEEDS.getOrDefault(mob.method_5667(), 1.0f);
    }

    public static float getMobDamageTaken(class_1309 mob) {
        return MOB_DMG_TAKEN.getOrDefault(mob.method_5667(), 1.0f);
    }

    /**
     * Read from the profile on each call rather than from a cached map.
     */
    public static float getMobExpMult(class_1309 mob) {
        return MobProfile.getProfile(mob).expMult();
    }

    /**
     * Unscaled HP for a level, the same formula as applyMobHp without the profile multiplier;
     * level 10 gives 108.
     */
    public static float computeMobMaxHp(int level) {
        return 8f + level * 10f;
    }

    /**
     * Adds only the HP missing above the base; e.g. level 10 with multiplier 1.5 targets 162, so a
     * base of 20 gets +142, while a base above the target gets no modifier.
     */
    private static void applyMobHp(class_1308 mob, int level, float hpMult) {
        float targetHp = (8f + level * 10f) * hpMult; // 18 hp at L1 before the profile multiplier
        class_1324 inst = mob.method_5996(class_5134.field_23716);
        if (inst == null) return;
        inst.method_6200(MOD_HP); // always remove stale modifier first
        // Also removes modifiers saved under other identifier paths; removeIfPresent ignores
        // failures.
        removeIfPresent(inst, "turnbattle-level-hp");
        removeIfPresent(inst, "turnbattle_level_hp");
        removeIfPresent(inst, "a1b2c3d4-0001-0000-0000-000000000001");
        removeIfPresent(inst, "a1b2c3d4-0001-0000-0000-000000000002");
        float extra = Math.max(0f, targetHp - (float) inst.method_6201());
        if (extra > 0f) {
            inst.method_26837(new class_1322(
                    class_2960.method_60655("turnbattle", "turnbattle-level-hp"), extra,
                    class_1322.class_1323.field_6328
            ));
        }
        // Sets current health to the new maximum, so each application leaves the mob at full
        // health.
        mob.method_6033(mob.method_6063());
    }

    /**
     * Raises attack with a modifier, or lowers it below the base; e.g. level 5 with multiplier 1
     * targets 9, so a base of 3 gets +6.
     */
    private static void applyMobAttack(class_1308 mob, int level, float atkMult) {
        float targetAtk = (2f + level * 1.4f) * atkMult; // 3.4 raw atk at L1 before the profile multiplier
        class_1324 inst = mob.method_5996(class_5134.field_23721);
        if (inst == null) return;
        inst.method_6200(MOD_ATK); // remove old first
        float baseVal = (float) inst.method_6201(); // base without our modifier
        if (targetAtk >= baseVal) {
            float delta = targetAtk - baseVal;
            if (delta > 0f) {
                inst.method_26837(new class_1322(
                        class_2960.method_60655("turnbattle", "turnbattle-level-atk"), delta,
                        class_1322.class_1323.field_6328
                ));
            }
        } else {
            // Try to lower the base value directly, else add a negative modifier
            try {
                // Lowering the base persists, so later calls compare against the lowered base; a
                // floor of 0.5 keeps attack positive.
                inst.method_6192(Math.max(0.5f, targetAtk));
            } catch (Exception e) {
                // Fallback keeps the total at least 0.5: with base 10 and target 0.2 the delta is
                // -9.5, not -9.8.
                float delta = Math.max(-baseVal + 0.5f, targetAtk - baseVal);
                inst.method_26837(new class_1322(
                        class_2960.method_60655("turnbattle", "turnbattle-level-atk"), delta,
                        class_1322.class_1323.field_6328
                ));
            }
        }
    }

    /**
     * Adds 0.2 armor per level times the profile multiplier, e.g. level 30 at 1.0 gives 6; the
     * modifier is added even when it is zero.
     */
    private static void applyMobArmor(class_1308 mob, int level, float armorMult) {
        class_1324 inst = mob.method_5996(class_5134.field_23724);
        if (inst == null) return;
        inst.method_6200(MOD_ARM); // always remove old first
        inst.method_26837(new class_1322(
                class_2960.method_60655("turnbattle", "turnbattle-level-arm"),
                level * 0.20f * armorMult, class_1322.class_1323.field_6328
        ));
    }

    /**
     * Tiers by level: 10–24, 25–44, 45–59 and 60 and up each give one fixed set of four pieces.
     */
    private static void equipGear(class_1308 mob, int level) {
        if (level < 10) return; // no gear at very low levels

        net.minecraft.class_1799 helmet;
        net.minecraft.class_1799 chestplate;
        net.minecraft.class_1799 leggings;
        net.minecraft.class_1799 boots;

        if (level < 25) {
            helmet     = new net.minecraft.class_1799(net.minecraft.class_1802.field_8267);
            chestplate = new net.minecraft.class_1799(net.minecraft.class_1802.field_8577);
            leggings   = new net.minecraft.class_1799(net.minecraft.class_1802.field_8570);
            boots      = new net.minecraft.class_1799(net.minecraft.class_1802.field_8370);
        } else if (level < 45) {
            helmet     = new net.minecraft.class_1799(net.minecraft.class_1802.field_8743);
            chestplate = new net.minecraft.class_1799(net.minecraft.class_1802.field_8523);
            leggings   = new net.minecraft.class_1799(net.minecraft.class_1802.field_8396);
            boots      = new net.minecraft.class_1799(net.minecraft.class_1802.field_8660);
        } else if (level < 60) {
            helmet     = new net.minecraft.class_1799(net.minecraft.class_1802.field_8805);
            chestplate = new net.minecraft.class_1799(net.minecraft.class_1802.field_8058);
            leggings   = new net.minecraft.class_1799(net.minecraft.class_1802.field_8348);
            boots      = new net.minecraft.class_1799(net.minecraft.class_1802.field_8285);
        } else {
            helmet     = new net.minecraft.class_1799(net.minecraft.class_1802.field_22027);
            chestplate = new net.minecraft.class_1799(net.minecraft.class_1802.field_22028);
            leggings   = new net.minecraft.class_1799(net.minecraft.class_1802.field_22029);
            boots      = new net.minecraft.class_1799(net.minecraft.class_1802.field_22030);
        }

        // Only empty slots are filled, so gear the mob already wears is kept.
        if (mob.method_6118(net.minecraft.class_1304.field_6169).method_7960())
            mob.method_5673(net.minecraft.class_1304.field_6169, helmet);
        if (mob.method_6118(net.minecraft.class_1304.field_6174).method_7960())
            mob.method_5673(net.minecraft.class_1304.field_6174, chestplate);
        if (mob.method_6118(net.minecraft.class_1304.field_6172).method_7960())
            mob.method_5673(net.minecraft.class_1304.field_6172, leggings);
        if (mob.method_6118(net.minecraft.class_1304.field_6166).method_7960())
            mob.method_5673(net.minecraft.class_1304.field_6166, boots);
        // Drop chance is set on all four armor slots, including pieces the mob already had.
        for (net.minecraft.class_1304 slot : new net.minecraft.class_1304[]{
                net.minecraft.class_1304.field_6169, net.minecraft.class_1304.field_6174,
                net.minecraft.class_1304.field_6172, net.minecraft.class_1304.field_6166}) {
            mob.method_5946(slot, 0.0f); // 0% chance = never drops when killed
        }
    }

    /**
     * The disabled branch only hides the name; a name set earlier stays on the mob.
     */
    public static void applyNameTag(class_1308 mob, int level) {
        if (!TurnBattleConfig.get().showMobNametags) {
            mob.method_5880(false);
            return;
        }
        // Builds "Lv.N " colored by levelColor, followed by the entity type's name in a separate
        // color.
        net.minecraft.class_2561 name = net.minecraft.class_2561.method_43470(
                "Lv." + level + " ").method_27692(levelColor(level))
                .method_10852(net.minecraft.class_2561.method_43470(
                        mob.method_5864().method_5897().getString())
                        .method_27692(net.minecraft.class_124.field_1068));
        mob.method_5665(name);
        mob.method_5880(true);
    }

    public static void applyBossNameTag(class_1308 mob, int level, net.minecraft.class_124 tierColor, String tierName) {
        if (!TurnBattleConfig.get().showMobNametags) {
            mob.method_5880(false);
            return;
        }
        // Same layout as applyNameTag, prefixed with "[tierName BOSS] " in the tier color.
        net.minecraft.class_2561 name = net.minecraft.class_2561.method_43470(
                "[" + tierName + " BOSS] ").method_27692(tierColor)
                .method_10852(net.minecraft.class_2561.method_43470(
                        "Lv." + level + " ").method_27692(levelColor(level)))
                .method_10852(net.minecraft.class_2561.method_43470(
                        mob.method_5864().method_5897().getString())
                        .method_27692(net.minecraft.class_124.field_1068));
        mob.method_5665(name);
        mob.method_5880(true);
        // clear the persistence flag on bosses
        ((com.dalraria.turnbattle.mixin.MobEntityPersistAccessor) mob).setPersistentFlag(false);
    }

    /**
     * Bands: level 5 or less (including zero or negative), 6–10, 11–17, 18–24, then 25 and above.
     */
    private static net.minecraft.class_124 levelColor(int level) {
        if (level <= 5)  return net.minecraft.class_124.field_1060;
        if (level <= 10) return net.minecraft.class_124.field_1054;
        if (level <= 17) return net.minecraft.class_124.field_1065;
        if (level <= 24) return net.minecraft.class_124.field_1061;
        return net.minecraft.class_124.field_1079;
    }


    /**
     * Uses a freshly constructed CharStats for the HP bonus.
     */
    public static void applyPlayerStats(class_3222 player, int level) {
        applyPlayerStats(player, level, new com.dalraria.turnbattle.CharStats());
    }

    public static void applyPlayerStats(class_3222 player, int level, com.dalraria.turnbattle.CharStats stats) {
        // Only max HP gets a non-zero value; attack and armor pass 0, so applyMod just strips
        // their modifiers.
        applyMod(player, class_5134.field_23716, PLAYER_HP_MOD,  "turnbattle_player_hp",
                stats.vitalityHp(),              class_1322.class_1323.field_6328);
        applyMod(player, class_5134.field_23721, PLAYER_ATK_MOD, "turnbattle_player_atk",
                0,                               class_1322.class_1323.field_6328);
        applyMod(player, class_5134.field_23724, PLAYER_ARM_MOD, "turnbattle_player_arm",
                0,                               class_1322.class_1323.field_6328);
        // Clamp current HP to the new max immediately
        if (player.method_6032() > player.method_6063()) {
            player.method_6033(player.method_6063());
        }
    }

    /**
     * Builds the id in the "turnbattle" namespace and swallows any exception, so a path that fails
     * does not stop the remaining removals.
     */
    private static void removeIfPresent(class_1324 inst, String path) {
        try { inst.method_6200(class_2960.method_60655("turnbattle", path)); }
        catch (Exception ignored) {}
    }

    /**
     * Replaces one player modifier; the name parameter is not read here.
     */
    private static void applyMod(class_1657 player,
                                  class_6880<class_1320> attr,
                                  class_2960 modId, String name,
                                  double value, class_1322.class_1323 op) {
        class_1324 inst = player.method_5996(attr);
        if (inst == null) return;
        // Always remove old modifier first (including legacy IDs)
        inst.method_6200(modId);
        // Extra removals are chosen by substring of the id path: "player-hp-mod" contains "hp", so
        // only the HP set runs for the HP id.
        String mp = modId.method_12832();
        if (mp.contains("hp"))  {
            removeIfPresent(inst,"b2c3d4e5-0002-0000-0000-000000000001");
            removeIfPresent(inst,"player-hp-mod");
            removeIfPresent(inst,"turnbattle_player_hp");
        }
        if (mp.contains("atk")) {
            removeIfPresent(inst,"b2c3d4e5-0002-0000-0000-000000000002");
            removeIfPresent(inst,"player-atk-mod");
            removeIfPresent(inst,"turnbattle_player_atk");
        }
        if (mp.contains("arm")) {
            removeIfPresent(inst,"b2c3d4e5-0002-0000-0000-000000000003");
            removeIfPresent(inst,"player-arm-mod");
            removeIfPresent(inst,"turnbattle_player_arm");
        }
        // A zero value leaves the attribute with no modifier from this method.
        if (value != 0) {
            inst.method_26837(new class_1322(modId, value, op));
        }
    }

    // ── Armor tier damage reduction ───────────────────────────────────────────────


    public static float applyPlayerArmor(class_3222 player, float rawDamage) {
        // Without a server there is no saved progress, so damage passes through unchanged.
        if (player.method_5682() == null) return rawDamage;
        BattleData.PlayerProgress prog = BattleData.get(player.method_5682())
                .getOrCreate(player.method_5667());
        float factor = 1.0f;
        // Only the first two equipped armor entries count; empty slots and pieces with no tier are
        // skipped. Example: tier factors 0.8 and 0.9 give 0.72, so 50 damage becomes 36.
        for (int i = 0; i < 2; i++) {
            net.minecraft.class_1799 piece = prog.equippedArmor[i];
            if (piece == null || piece.method_7960()) continue;
            com.dalraria.turnbattle.ArmorStats.Tier tier = com.dalraria.turnbattle.ArmorStats.tierOf(piece);
            if (tier != null) factor *= tier.factor();
        }
        return rawDamage * factor;
    }

    /** Returns the combined DR factor from equipped armor (1.0 = no reduction). */
    public static float getArmorFactor(class_3222 player) {
        // Same loop as applyPlayerArmor, returning the factor instead of scaled damage.
        if (player.method_5682() == null) return 1.0f;
        BattleData.PlayerProgress prog = BattleData.get(player.method_5682())
                .getOrCreate(player.method_5667());
        float factor = 1.0f;
        for (int i = 0; i < 2; i++) {
            net.minecraft.class_1799 piece = prog.equippedArmor[i];
            if (piece == null || piece.method_7960()) continue;
            com.dalraria.turnbattle.ArmorStats.Tier tier = com.dalraria.turnbattle.ArmorStats.tierOf(piece);
            if (tier != null) factor *= tier.factor();
        }
        return factor;
    }


    /**
     * Each net Vitality point is worth 10 max HP, e.g. +3 gives +30. The previous weapon modifier
     * is replaced only when the new bonus is non-zero.
     */
    public static void applyWeaponStats(class_3222 player, com.dalraria.turnbattle.WeaponStats ws) {
        if (ws == null) return;
        BattleData data = BattleData.get(player.method_5682());
        data.getOrCreate(player.method_5667());
        // Apply VIT weapon bonus as HP modifier
        int vitalityBonus = ws.netStatBonus(4); // stat index 4 = Vitality [V]
        double hpBonus = vitalityBonus * 10.0;
        if (hpBonus != 0) {
            class_1324 hpInst = player.method_5996(class_5134.field_23716);
            if (hpInst != null) {
                hpInst.method_6200(WEAPON_STATS_MOD);
                hpInst.method_26837(new class_1322(WEAPON_STATS_MOD, hpBonus, class_1322.class_1323.field_6328));
            }
        }
        // Clamp current HP to new max (don't heal, just safety)
        if (player.method_6032() > player.method_6063()) {
            player.method_6033(player.method_6063());
        }
    }


    public static void applyArmorStats(class_3222 player,
                                        com.dalraria.turnbattle.ArmorStats as, int slot) {
        if (as == null) return;
        // Slot 0 uses the first id and every other slot value the second.
        class_2960 modId = slot == 0 ? ARMOR_STATS_MOD_0 : ARMOR_STATS_MOD_1;
        int vitalityBonus = as.netStatBonus(4);
        double hpBonus = vitalityBonus * 10.0;
        class_1324 hpInst = player.method_5996(class_5134.field_23716);
        if (hpInst != null) {
            // Removes first, so a zero bonus clears the slot's previous modifier; e.g. net
            // Vitality -2 gives -20 max HP.
            hpInst.method_6200(modId);
            if (hpBonus != 0) {
                hpInst.method_26837(new class_1322(modId, hpBonus, class_1322.class_1323.field_6328));
            }
        }
        if (player.method_6032() > player.method_6063()) {
            player.method_6033(player.method_6063());
        }
    }


    /**
     * Drops the slot's HP modifier and clamps health, since the maximum may have fallen.
     */
    public static void removeArmorStats(class_3222 player, int slot) {
        class_2960 modId = slot == 0 ? ARMOR_STATS_MOD_0 : ARMOR_STATS_MOD_1;
        class_1324 hpInst = player.method_5996(class_5134.field_23716);
        if (hpInst != null) hpInst.method_6200(modId);
        if (player.method_6032() > player.method_6063()) {
            player.method_6033(player.method_6063());
        }
    }

    /**
     * Same as removeArmorStats for the single weapon modifier.
     */
    public static void removeWeaponStats(class_3222 player) {
        class_1324 hpInst = player.method_5996(class_5134.field_23716);
        if (hpInst != null) hpInst.method_6200(WEAPON_STATS_MOD);
        if (player.method_6032() > player.method_6063()) {
            player.method_6033(player.method_6063());
        }
    }
}
