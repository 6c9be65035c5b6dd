package com.dalraria.turnbattle;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1324;
import net.minecraft.class_1510;
import net.minecraft.class_1799;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_5134;
import net.minecraft.server.MinecraftServer;

public class BattleManager {

    public static final Map<UUID, BattleState> activeBattles = new HashMap<>();

    public static final Set<Integer> frozenEntityIds = new HashSet<>();
    private static final Map<Integer, BattleState> battleByMob;
    public static volatile boolean IS_ROLLING;

    public static void onBashQteResult(class_3222 player, float qteMultiplier, int qteTpTier) {
        UUID uuid = player.method_5667();
        BattleState state = activeBattles.get(uuid);
        if (state == null || state.phase != BattleState.Phase.PLAYER_TURN) return;

        UUID actor = state.currentParticipant();
        boolean actorIsAnyPartyMember = isRecruitSlot(actor);
        // The caller must be either the current actor, or the battle owner acting for a recruit
        // slot. Any other caller is ignored.
        if (!actor.equals(uuid) && !(actorIsAnyPartyMember && state.playerUuid.equals(uuid))) return;

        // The pending crit and target are removed even when the call bails out below, so a result
        // for the same actor cannot be applied twice.
        Boolean crit = state.pendingBashCrit.remove(actor);
        Integer targetIndex = state.pendingBashTarget.remove(actor);
        if (targetIndex == null) return;

        class_3324 pm         = player.method_5682().method_3760();
        class_3218 world      = player.method_51469();
        BattleData data       = BattleData.get(player.method_5682());
        BattleData.PlayerProgress prog  = data.getOrCreate(state.playerUuid);
        // Recruit slots use the owner's progress and level. A player actor uses their own
        // progress.
        BattleData.PlayerProgress actorProg = actorIsAnyPartyMember ? prog : data.getOrCreate(uuid);
        int level = actorIsAnyPartyMember ? prog.level : actorProg.level;

        BattleNetworking.broadcastBashPlay(state, pm, actor, targetIndex);
        String msg = doBash(player, actor, state, level, targetIndex, world, crit, qteMultiplier, qteTpTier);
        afterParticipantAction(player, state, msg, false, world);
    }

    private static void setRecruitGimmick(BattleState state, UUID slotUuid, class_1799 accessory) {
        if (accessory == null || accessory.method_7960()) return;
        OffhandGimmick g = OffhandGimmick.fromStack(accessory);
        if (g != OffhandGimmick.NONE) state.offhandGimmicks.put(slotUuid, g);
    }

    private static OffhandGimmick resolveActorGimmick(class_3222 player, BattleState state,
                                                       UUID actor, BattleData.PlayerProgress prog) {
        boolean isSlot2 = actor.equals(BattleState.PARTY_MEMBER_UUID_2);
        boolean isAnyPartyMember = actor.equals(BattleState.PARTY_MEMBER_UUID) || isSlot2;
        if (!isAnyPartyMember) {
            return OffhandGimmick.fromStack(prog.equippedAccessory);
        }
        RecruitData rd = RecruitData.get(player.method_5682());
        RecruitData.PlayerRecruits pr = rd.getOrCreate(state.playerUuid);
        // Slot codes from 0 up to the Recruit count index the fixed recruits, and codes from 1000
        // up index the custom list (for example, 1003 is custom entry 3). Any other code falls
        // back to the active recruit enum, but only for the first slot.
        int slotCode = isSlot2 ? pr.secondActiveRecruit : pr.activeRecruit;
        // slot codes from 1000 upward refer to custom recruits
        if (slotCode >= 1000) {
            int ci = slotCode - 1000;
            if (ci < pr.customRecruits.size())
                return OffhandGimmick.fromStack(pr.customRecruits.get(ci).state.equippedAccessory);
        } else if (slotCode >= 0 && slotCode < Recruit.values().length) {
            return OffhandGimmick.fromStack(pr.recruits[slotCode].equippedAccessory);
        } else if (!isSlot2) {
            Recruit activeRecruit = getActiveRecruitEnum(player.method_5682(), state.playerUuid);
            if (activeRecruit != null)
                return OffhandGimmick.fromStack(rd.getOrCreate(state.playerUuid).get(activeRecruit).equippedAccessory);
        }
        return OffhandGimmick.NONE;
    }

    /**
     * Recruits gain only the weapon quirk, not the weapon's base bonus. The stored stats object is
     * returned unchanged when there is nothing to add, and is copied before any bonus is applied.
     */
    private static CharStats getRecruitEffectiveStats(RecruitData.RecruitState rs) {
        WeaponStats ws = WeaponStats.fromStack(rs.equippedWeapon);
        boolean hasWeaponQuirk = ws != null && ws.isQuirk;
        boolean hasArmor = rs.equippedArmor != null
            && ((rs.equippedArmor[0] != null && !rs.equippedArmor[0].method_7960())
             || (rs.equippedArmor[1] != null && !rs.equippedArmor[1].method_7960()));
        if (!hasWeaponQuirk && !hasArmor) return rs.stats;
        CharStats effective = rs.stats.copy();
        if (hasWeaponQuirk) {
            addStatBonus(effective, ws.quirkStat,  10);
            addStatBonus(effective, ws.quirkMinus, -10);
        }
        if (hasArmor) {
            for (int ai = 0; ai < 2; ai++) {
                class_1799 piece = rs.equippedArmor[ai];
                if (piece == null || piece.method_7960()) continue;
                ArmorStats as = ArmorStats.fromStack(piece);
                if (as != null) addStatBonus(effective, as.bonusStat, as.bonusAmt);
            }
        }
        return effective;
    }

    /**
     * The first party slot returns its raw stats with no gear applied. Gear bonuses always go onto
     * a copy, so the stored playerStats are never changed.
     */
    private static CharStats getEffectiveStats(UUID actor, BattleData.PlayerProgress prog) {
        if (actor.equals(BattleState.PARTY_MEMBER_UUID)) {
            return prog.partyStats[prog.partyMember.ordinal()];
        }
        WeaponStats ws = WeaponStats.fromStack(prog.equippedWeapon);
        boolean hasWeapon = ws != null;
        boolean hasArmor = prog.equippedArmor != null
            && ((prog.equippedArmor[0] != null && !prog.equippedArmor[0].method_7960())
             || (prog.equippedArmor[1] != null && !prog.equippedArmor[1].method_7960()));
        if (!hasWeapon && !hasArmor) return prog.playerStats;
        CharStats effective = prog.playerStats.copy();
        if (hasWeapon) {
            addStatBonus(effective, ws.bonusStat, ws.bonusAmt);
            if (ws.isQuirk) {
                addStatBonus(effective, ws.quirkStat, 10);
                addStatBonus(effective, ws.quirkMinus, -10);
            }
        }
        if (hasArmor) {
            for (int ai = 0; ai < 2; ai++) {
                class_1799 piece = prog.equippedArmor[ai];
                if (piece == null || piece.method_7960()) continue;
                ArmorStats as = ArmorStats.fromStack(piece);
                if (as != null) addStatBonus(effective, as.bonusStat, as.bonusAmt);
            }
        }
        return effective;
    }

    /**
     * Each stat is clamped at 0. For example, offense 4 with a quirk penalty of -10 becomes 0, not
     * -6. An index outside 0 to 5 is ignored.
     */
    private static void addStatBonus(CharStats s, int statIndex, int amount) {
        switch (statIndex) {
            case 0 -> s.offense  = Math.max(0, s.offense  + amount);
            case 1 -> s.defense  = Math.max(0, s.defense  + amount);
            case 2 -> s.magic    = Math.max(0, s.magic    + amount);
            case 3 -> s.iq       = Math.max(0, s.iq       + amount);
            case 4 -> s.vitality = Math.max(0, s.vitality + amount);
            case 5 -> s.luck     = Math.max(0, s.luck     + amount);
        }
    }

    private static class_1309 findEnemy(BattleState state, class_3218 world) {
        if (state.isVirtualEnemy) return null;
        // Returns null for a virtual enemy, a missing entity, a non-living entity or a dead one.
        class_1297 e = world.method_8469(state.entityNetworkId);
        return (e instanceof class_1309 le && le.method_5805()) ? le : null;
    }
    /**
     * Index 0 or below, or an index past the end of the extras, resolves to the primary enemy.
     * Index 2 maps to extraEnemyIds[1].
     */
    private static int getEnemyIdByIndex(BattleState state, int idx) {
        if (idx <= 0) return state.primaryEnemyId;
        int extraIdx = idx - 1;
        if (extraIdx < state.extraEnemyIds.size()) return state.extraEnemyIds.get(extraIdx);
        return state.primaryEnemyId;
    }
    static class_1309 findEnemyByIndex(BattleState state, class_3218 world, int idx) {
        if (state.isVirtualEnemy) return null;
        int id = getEnemyIdByIndex(state, idx);
        class_1297 e = world.method_8469(id);
        return (e instanceof class_1309 le && le.method_5805()) ? le : null;
    }

    private static boolean spareOneEnemy(BattleState state, class_3218 world, int enemyId, int targetIndex, MinecraftServer server) {
        // Only the primary target (index 0) can carry boss lives. Each mercy spends one life and
        // resets the spare thresholds so the next life needs a fresh spare condition.
        if (targetIndex == 0 && state.bossLivesRemaining > 0) {
            state.bossLivesRemaining--;
            state.spareHpThreshold = 0f;
            state.enemySpareThresholds.clear();
            if (state.bossLivesRemaining > 0) {
                if (state.isVirtualEnemy) {
                    float restore = state.entityMaxHp;
                    state.virtualHp = restore; state.entityCurrentHp = restore;
                    // Virtual enemies have no entity, so their HP is tracked under the key
                    // Integer.MIN_VALUE in enemyHpMap.
                    state.enemyHpMap.put(Integer.MIN_VALUE, restore);
                } else {
                    class_1297 boss = world.method_8469(enemyId);
                    if (boss instanceof class_1309 livingBoss) {
                        // The restored value prefers the HP recorded for this enemy at battle
                        // start, and otherwise uses the entity's own maximum capped at 1024.
                        float capHp = state.enemyMaxHpMap.getOrDefault(enemyId, Math.min(1024f, livingBoss.method_6063()));
                        // IS_ROLLING is raised only around this health write and is cleared in
                        // finally, so it cannot stay set if the write throws.
                        IS_ROLLING = true;
                        try { livingBoss.method_6033(capHp); } finally { IS_ROLLING = false; }
                        state.entityCurrentHp = capHp; state.enemyHpMap.put(enemyId, capHp);
                    }
                }
                String lifeMsg = state.entityName + " was shown mercy and lost a life! " + state.bossLivesRemaining + " " + (state.bossLivesRemaining == 1 ? "life" : "lives") + " remaining!";
                broadcastLifeLost(state, lifeMsg, server);
                // Returning false means the enemy stays in the fight at full HP, so callers must
                // not treat it as removed.
                return false;
            } else {
                String lifeMsg = state.entityName + " was shown mercy on their final life!";
                broadcastLifeLost(state, lifeMsg, server);
            }
        }
        if (state.isVirtualEnemy) {
            state.virtualHp = 0f; state.entityCurrentHp = 0f;
            state.enemyHpMap.put(Integer.MIN_VALUE, 0f);
            return true;
        }
        class_1297 e = world.method_8469(enemyId);
        if (e instanceof class_1510 dragon) { dragon.method_5768(); }
        else if (e != null) { e.method_31472(); }
        // The mob is unregistered from both lookups so it is no longer frozen or routed back to
        // this battle.
        battleByMob.remove(enemyId);
        frozenEntityIds.remove(enemyId);
        if (e instanceof class_1308 me) me.method_5977(false);
        state.enemyHpMap.put(enemyId, 0f);
        // Sparing the primary promotes the next living extra so index 0 keeps pointing at a live
        // enemy. Sparing an extra just drops its id, which shifts the indices of the extras after
        // it.
        if (targetIndex == 0) { if (!state.extraEnemyIds.isEmpty()) promoteNextEnemy(state, world); }
        else { state.extraEnemyIds.remove((Integer) enemyId); }
        return true;
    }

    /**
     * Extras are scanned in order. The first living one becomes the primary and its current HP,
     * max HP and name are cached. Dead or missing ids passed over on the way are removed, and any
     * leftover entity is discarded.
     */
    private static void promoteNextEnemy(BattleState state, class_3218 world) {
        Iterator<Integer> it = state.extraEnemyIds.iterator();
        while (it.hasNext()) {
            int eid = it.next();
            class_1297 e = world.method_8469(eid);
            if (e instanceof class_1309 le && le.method_5805()) {
                it.remove();
                state.primaryEnemyId = eid;
                state.entityCurrentHp = le.method_6032();
                state.enemyHpMap.put(eid, le.method_6032());
                state.enemyMaxHpMap.put(eid, le.method_6063());
                state.enemyNames.put(eid, le.method_5476().getString());
                return;
            }
            it.remove();
            if (e != null) e.method_31472();
        }
    }

    private static void killFrozenExtras(BattleState state, class_3218 world, class_3222 killer) {
        BestiaryData bestiary = BestiaryData.get(world.method_8503());
        // Each extra is unfrozen and unlinked before being recorded in the bestiary, looted and
        // removed. The list is cleared only after the loop, so it is never modified during
        // iteration.
        for (int eid : state.extraEnemyIds) {
            frozenEntityIds.remove(eid); battleByMob.remove(eid);
            class_1297 e = world.method_8469(eid);
            if (e instanceof class_1308 me) me.method_5977(false);
            if (e instanceof class_1309 le) {
                bestiary.recordDefeat(state.playerUuid, le.method_5864());
                dropBattleLoot(le, world, true, killer);
            }
            if (e != null) e.method_31472();
        }
        state.extraEnemyIds.clear();
    }

    /**
     * The damage scale is 0.3 + 0.04 per level, using the higher of the mob's level and the
     * player's. For example, attack 5 at level 10 gives 5 × 0.7 = 3.5. A null enemy uses base 2.5,
     * so at level 10 it deals 1.75.
     */
    static float getEnemyDamage(class_1309 enemy, int playerLevel) {
        if (enemy == null) return 2.5f * (0.3f + playerLevel * 0.04f);
        class_1324 atk = enemy.method_5996(class_5134.field_23721);
        float base = (atk != null && atk.method_6194() > 0)
            ? (float) atk.method_6194()
            : Math.max(1.5f, enemy.method_6063() / 8f);
        int mobLevel    = MobLevelManager.getMobLevel(enemy);
        int effectiveLevel = Math.max(mobLevel, playerLevel);
        return base * (0.3f + effectiveLevel * 0.04f);
    }

    public static float computePartyMemberMaxHpPublic(int level, CharStats stats) {
        return computePartyMemberMaxHp(level, stats);
    }
    /**
     * The level parameter does not affect the result. Max HP is 20 plus the HP derived from
     * vitality.
     */
    private static float computePartyMemberMaxHp(int level, CharStats stats) {
        return 20f + stats.vitalityHp();
    }

    private static int getPartyStatWithWeapon(BattleData.PlayerProgress prog, int statIndex) {
        // With no party member, every stat reads as 0. Otherwise the base stat gets the party
        // weapon's net bonus plus bonuses from the owner's equipped armor that target the same
        // stat.
        if (prog.partyMember == PartyMember.NONE) return 0;
        int base = switch (statIndex) {
            case 0 -> prog.partyStats[prog.partyMember.ordinal()].offense;
            case 1 -> prog.partyStats[prog.partyMember.ordinal()].defense;
            case 2 -> prog.partyStats[prog.partyMember.ordinal()].magic;
            case 3 -> prog.partyStats[prog.partyMember.ordinal()].iq;
            case 4 -> prog.partyStats[prog.partyMember.ordinal()].vitality;
            case 5 -> prog.partyStats[prog.partyMember.ordinal()].luck;
            default -> 0;
        };
        int weaponBonus = 0;
        if (prog.partyEquippedWeapon != null && !prog.partyEquippedWeapon.method_7960()) {
            WeaponStats ws = WeaponStats.fromStack(prog.partyEquippedWeapon);
            if (ws != null) weaponBonus = ws.netStatBonus(statIndex);
        }
        if (prog.equippedArmor != null) {
            for (class_1799 ap : prog.equippedArmor) {
                if (ap == null || ap.method_7960()) continue;
                ArmorStats as = ArmorStats.fromStack(ap);
                if (as != null && as.bonusStat == statIndex) weaponBonus += as.bonusAmt;
            }
        }
        return base + weaponBonus;
    }
}
