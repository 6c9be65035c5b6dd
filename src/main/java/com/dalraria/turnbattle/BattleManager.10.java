package com.dalraria.turnbattle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2540;
import net.minecraft.class_3222;
import net.minecraft.class_3324;

/**
 * Manages all active {@link BattleState} instances and processes player actions.
 */
public class BattleManager {

    public static final Map<UUID, BattleState> activeBattles = new HashMap<>();

    private static final Random RNG;

    public static final Map<UUID, Float> TARGET_HEALTH;

    /** Players that were sent a direct enemy turn and have not yet reported its result. */
    private static final Set<UUID> AWAITING_DIRECT_RESULT = ConcurrentHashMap.newKeySet();

    /**
     * Guard flag: set to true while the mod itself calls player.method_6033() to set the
     * player's health.
     */
    public static volatile boolean IS_ROLLING;

    private static void runDirectDamageTurn(class_3222 triggeringPlayer,
            class_1309 enemy, BattleState state, class_3324 pm, BattleData data) {

        for (Integer eid : new ArrayList<>(state.enemyAtkBoostTurns.keySet())) {
            int t = state.enemyAtkBoostTurns.getOrDefault(eid, 0) - 1;
            if (t <= 0) { state.enemyAtkBoostTurns.remove(eid); state.enemyAtkBoostMult.remove(eid); }
            else           state.enemyAtkBoostTurns.put(eid, t);
        }

        List<Integer> allIds = new ArrayList<>();
        allIds.add(state.primaryEnemyId);
        allIds.addAll(state.extraEnemyIds);
        List<Integer> aliveIds = new ArrayList<>();
        for (int eid : allIds)
            if (state.enemyHpMap.getOrDefault(eid, 1f) > 0) aliveIds.add(eid);
        if (aliveIds.isEmpty()) return;

        int actingId    = aliveIds.get(RNG.nextInt(aliveIds.size()));
        String actName  = state.enemyNames.getOrDefault(actingId, state.entityName);
        String typeKey  = state.enemyTypeKeys.getOrDefault(actingId, state.entityTypeKey);
        float atkBoost  = state.enemyAtkBoostMult.getOrDefault(actingId, 1f);

        MobAttack attack = MobAttackRegistry.pickAttack(typeKey, RNG);

        if (attack.damageMult <= 0) {
            String specialMsg = applyDirectSpecial(attack, actingId, actName, state, triggeringPlayer, aliveIds, pm, data);
            state.phase = BattleState.Phase.PLAYER_TURN;
            state.tickStatusEffects();
            BattleNetworking.broadcastStateUpdate(state, pm, specialMsg);
            return;
        }

        BattleData.PlayerProgress initiatorProg = data.getOrCreate(state.playerUuid);
        float base = getEnemyDamage(enemy, initiatorProg.level) * getRogueliteScale(triggeringPlayer);
        base *= attack.damageMult * atkBoost;

        List<UUID> realPlayers  = new ArrayList<>();
        List<UUID> recruitSlots = new ArrayList<>();
        for (UUID pid : state.participantOrder) {
            if (isDowned(state, pid, pm)) continue;
            if (pid.equals(BattleState.PARTY_MEMBER_UUID) || pid.equals(BattleState.PARTY_MEMBER_UUID_2))
                recruitSlots.add(pid);
            else
                realPlayers.add(pid);
        }
        List<UUID> allTargetable = new ArrayList<>(realPlayers);
        allTargetable.addAll(recruitSlots);

        if (allTargetable.isEmpty()) return;

        List<UUID> targets = new ArrayList<>();
        switch (attack.targeting) {
            case SINGLE  -> targets.add(allTargetable.get(RNG.nextInt(allTargetable.size())));
            case MULTI   -> { targets.add(allTargetable.get(RNG.nextInt(allTargetable.size())));
                               targets.add(allTargetable.get(RNG.nextInt(allTargetable.size()))); }
            case AOE     -> targets.addAll(allTargetable);
            default      -> { }
        }

        String specialSuffix = "";
        if (attack.special != MobAttack.Special.NONE)
            specialSuffix = " " + applyDirectSpecialSide(attack.special, actingId, actName, state, triggeringPlayer, aliveIds, pm, data);

        List<String> targetNames = new ArrayList<>();
        for (UUID t : new LinkedHashSet<>(targets))
            targetNames.add(state.participantNames.getOrDefault(t, "Player"));
        String targetStr = String.join(" and ", targetNames);

        // Sum the base damage per target (a MULTI attack may hit the same target twice).
        Map<UUID, Float> damagePerPlayer = new LinkedHashMap<>();
        for (UUID t : targets)
            damagePerPlayer.merge(t, base, Float::sum);

        state.targetParticipantHp.remove(BattleState.PARTY_MEMBER_UUID);
        state.targetParticipantHp.remove(BattleState.PARTY_MEMBER_UUID_2);

        // Snapshot defending + shield state before applying any damage, so the recruit
        // phase and the real-player phase below both see the same values.
        Map<UUID, Boolean> wasDefending = new HashMap<>();
        Map<UUID, Float> shieldSnap = new HashMap<>();
        for (UUID pid : allTargetable) {
            wasDefending.put(pid, state.isDefending(pid));
            shieldSnap.put(pid, state.getShieldReduction(pid));
        }

        // Recruit slots take their damage right away on the server.
        for (UUID slot : recruitSlots) {
            float rdmg = damagePerPlayer.getOrDefault(slot, 0f);
            if (rdmg <= 0f) continue;
            float curHp = state.participantHp.getOrDefault(slot, 0f);
            if (curHp <= 0f) continue;
            rdmg = Math.max(0f, rdmg - 5f);
            rdmg = Math.max(0f, rdmg * (1f - shieldSnap.getOrDefault(slot, 0f)));
            if (wasDefending.getOrDefault(slot, false)) rdmg *= 0.5f;
            float maxHpSlot = state.participantMaxHp.getOrDefault(slot, 20f);
            float newHp = curHp - rdmg;
            if (newHp <= 0f) newHp = -Math.round(maxHpSlot / 2f);

            if (TurnBattleConfig.get().rollingHealth) {
                float existingTarget = state.targetParticipantHp.getOrDefault(slot, curHp);
                state.targetParticipantHp.put(slot, Math.min(existingTarget, newHp));
            } else {
                state.participantHp.put(slot, newHp);
            }
        }

        if (isPartyWiped(state, pm)) {
            endBattleFromPartyWipe(state, triggeringPlayer.method_5682(), pm);
            return;
        }

        state.tickStatusEffects();
        state.phase = BattleState.Phase.AWAITING_ENEMY_RESULT;
        BattleNetworking.broadcastStateUpdate(state, pm, "");

        state.directTurnPending = new AtomicInteger(realPlayers.size());
        StringBuilder logMsg = new StringBuilder();
        logMsg.append(actName).append(" used ").append(attack.name);
        if (attack.targeting == MobAttack.Targeting.AOE) logMsg.append(" on everyone");
        else logMsg.append(" on ").append(targetStr);
        logMsg.append(".");
        state.directAttackLogPrefix = logMsg.toString();
        state.directAttackDmgMap = new LinkedHashMap<>();

        for (UUID pid : state.participantOrder) AWAITING_DIRECT_RESULT.remove(pid);
        for (UUID pid : realPlayers) {
            class_3222 pp = triggeringPlayer.method_5682().method_3760().method_14602(pid);
            if (pp == null) continue;
            AWAITING_DIRECT_RESULT.add(pid);
            float dmg = damagePerPlayer.getOrDefault(pid, 0f);
            dmg *= MobLevelManager.getArmorFactor(pp);
            BattleData.PlayerProgress pidProg = data.getOrCreate(pid);
            CharStats effectivePid = getEffectiveStats(pid, pidProg);
            dmg = Math.max(0f, dmg - effectivePid.defenseReduction());
            dmg = Math.max(0f, dmg * (1f - shieldSnap.getOrDefault(pid, 0f)));
            dmg = Math.min(pp.method_6063() * 0.50f, dmg);
            if (wasDefending.getOrDefault(pid, false)) dmg *= 0.5f;

            class_2540 buf = PacketByteBufs.create();
            buf.method_52941(dmg);
            buf.method_10814(actName);
            buf.method_10814(attack.name);
            buf.method_52964(damagePerPlayer.containsKey(pid));
            buf.method_53002(attack.visual != null ? attack.visual.ordinal() : 0);
            buf.method_53002(attack.colorOverride);
            buf.method_53002(targets.size());
            for (UUID t : targets) buf.method_10797(t);
            Net121.sendToClient(pp, TurnBattleMod.DIRECT_ENEMY_TURN, buf);
        }
    }

    /** Builds the "used" message for a non-damaging attack and applies its special. */
    private static String applyDirectSpecial(MobAttack attack, int actingId, String actName,
            BattleState state, class_3222 triggeringPlayer,
            List<Integer> aliveIds, class_3324 pm, BattleData data) {
        return actName + " used " + attack.name + "! "
                + applyDirectSpecialSide(attack.special, actingId, actName, state, triggeringPlayer, aliveIds, pm, data);
    }

    private static String applyDirectSpecialSide(MobAttack.Special special, int actingId,
            String actName, BattleState state, class_3222 triggeringPlayer,
            List<Integer> aliveIds, class_3324 pm, BattleData data) {
        return switch (special) {
            case BUFF -> {
                int target = aliveIds.get(RNG.nextInt(aliveIds.size()));
                String tname = state.enemyNames.getOrDefault(target, actName);
                state.enemyAtkBoostMult.put(target, 1.5f);
                state.enemyAtkBoostTurns.put(target, 2);
                yield tname + "'s attack rose!";
            }
            case HEAL_MOB -> {
                int target = aliveIds.get(RNG.nextInt(aliveIds.size()));
                String tname = state.enemyNames.getOrDefault(target, actName);
                float maxHp  = state.enemyMaxHpMap.getOrDefault(target, 1f);
                float heal   = maxHp * 0.15f;
                float newHp  = Math.min(maxHp, state.enemyHpMap.getOrDefault(target, maxHp) + heal);
                state.enemyHpMap.put(target, newHp);
                if (target == state.primaryEnemyId) state.entityCurrentHp = newHp;
                yield tname + " recovered " + Math.round(heal) + " HP!";
            }
            case CURE_MOB -> {
                int target = aliveIds.get(RNG.nextInt(aliveIds.size()));
                String tname = state.enemyNames.getOrDefault(target, actName);
                if (target == state.primaryEnemyId) { state.enemyFreezeTurns = 0; state.enemySleepTurns = 0; state.enemyConfused = false; }
                state.enemyFreezeTurnsMap.remove(target);
                state.enemySleepTurnsMap.remove(target);
                state.enemyConfusedLeftMap.remove(target);
                yield tname + " shook off its status!";
            }
            case APPLY_FREEZE -> {
                List<UUID> real = state.participantOrder.stream().filter(id -> !id.equals(BattleState.PARTY_MEMBER_UUID)).toList();
                if (!real.isEmpty()) {
                    UUID t = real.get(RNG.nextInt(real.size()));
                    state.setPlayerStatus(t, BattleState.PlayerStatusKind.FREEZE);
                    state.playerFreezeMap.put(t, 3);
                    yield (String) state.participantNames.getOrDefault(t, "Player") + " was frozen!";
                }
                yield "";
            }
            case APPLY_SLEEP -> {
                List<UUID> real = state.participantOrder.stream().filter(id -> !id.equals(BattleState.PARTY_MEMBER_UUID)).toList();
                if (!real.isEmpty()) {
                    UUID t = real.get(RNG.nextInt(real.size()));
                    state.setPlayerStatus(t, BattleState.PlayerStatusKind.ASLEEP);
                    state.playerSleepMap.put(t, 1);
                    yield (String) state.participantNames.getOrDefault(t, "Player") + " fell asleep!";
                }
                yield "";
            }
            case APPLY_CONFUSION -> {
                List<UUID> real = state.participantOrder.stream().filter(id -> !id.equals(BattleState.PARTY_MEMBER_UUID)).toList();
                if (!real.isEmpty()) {
                    UUID t = real.get(RNG.nextInt(real.size()));
                    state.setPlayerStatus(t, BattleState.PlayerStatusKind.CONFUSION);
                    state.playerConfusionMap.put(t, 2);
                    yield (String) state.participantNames.getOrDefault(t, "Player") + " is confused!";
                }
                yield "";
            }
            default -> "";
        };
    }

    /**
     * Applies the damage a client reports from a direct enemy turn, and once every
     * pending player has reported, hands the turn back to the party.
     */
    public static void processDirectEnemyTurnResult(class_3222 player, float dmgTaken) {
        BattleState state = activeBattles.get(player.method_5667());
        if (state == null) return;
        UUID uuid = player.method_5667();
        if (!AWAITING_DIRECT_RESULT.remove(uuid)) return;
        if (!Float.isFinite(dmgTaken) || dmgTaken < 0f) dmgTaken = 0f;

        float currentHp = TARGET_HEALTH.getOrDefault(uuid, player.method_6032());
        boolean alreadyDowned = currentHp <= 0f;

        if (!alreadyDowned) {
            float newHp = currentHp - dmgTaken;
            if (newHp <= 0f) {
                handlePlayerKO(player, uuid, player.method_5682());
                } else if (TurnBattleConfig.get().rollingHealth) {
            TARGET_HEALTH.put(uuid, newHp);
            class_2540 hb = PacketByteBufs.create();
            hb.method_52941(newHp); Net121.sendToClient(player, TurnBattleMod.HP_SYNC, hb);
        } else {
        TARGET_HEALTH.put(uuid, newHp);
        IS_ROLLING = true;
        try { player.method_6033(Math.max(0.5f, newHp)); } finally { IS_ROLLING = false; }
        class_2540 hb = PacketByteBufs.create();
        hb.method_52941(newHp); Net121.sendToClient(player, TurnBattleMod.HP_SYNC, hb);
        }
        }

        if (state.directAttackDmgMap != null && dmgTaken > 0 && !alreadyDowned)
            state.directAttackDmgMap.put(uuid, dmgTaken);

        // TP gain on being grazed: 2 TP, scaled by total IQ (player + weapon + armor).
        BattleData.PlayerProgress progTp = BattleData.get(player.method_5682()).getOrCreate(uuid);
        int playerIQ = progTp.playerStats.iq;
        int weaponIQ = 0;
        if (progTp.equippedWeapon != null && !progTp.equippedWeapon.method_7960()) {
            WeaponStats ws = WeaponStats.fromStack(progTp.equippedWeapon);
            if (ws != null) weaponIQ = ws.netStatBonus(3);
        }
        if (progTp.equippedArmor != null) {
            for (class_1799 ap : progTp.equippedArmor) {
                if (ap != null && !ap.method_7960()) {
                    ArmorStats as = ArmorStats.fromStack(ap);
                    if (as != null && as.bonusStat == 3) weaponIQ += as.bonusAmt;
                }
            }
        }
        float tpPerGraze = 1f * (1f + 0.125f * (playerIQ + weaponIQ));
        if (!state.darknessConstricting)
        {
            state.addTpCapped(uuid, 2f * tpPerGraze);
        }
        if (!activeBattles.containsKey(uuid)) return;

        int remaining = (state.directTurnPending != null) ? state.directTurnPending.decrementAndGet() : 0;

        if (remaining <= 0) {
            if (!activeBattles.containsKey(uuid) && !activeBattles.containsValue(state)) return;
            StringBuilder sb = new StringBuilder();
            if (state.directAttackLogPrefix != null) sb.append(state.directAttackLogPrefix);
            if (state.directAttackDmgMap != null && !state.directAttackDmgMap.isEmpty()) {
                float total = 0f;
                for (float f : state.directAttackDmgMap.values()) total += f;
                sb.append(" It dealt ").append(Math.round(total)).append(" damage!");
            }

            state.phase = BattleState.Phase.PLAYER_TURN;
            class_3324 pmSkip = player.method_5682().method_3760();
            int guard = 0;
            while (!state.participantOrder.isEmpty()
                    && isDowned(state, state.currentParticipant(), pmSkip)
                    && guard++ < state.participantOrder.size() + 1) {
                // Whole party downed: end the battle.
                if (isPartyWiped(state, pmSkip)) { endBattleFromPartyWipe(state, player.method_5682(), pmSkip); return; }
                UUID downedUuid = state.currentParticipant();
                String downedName = state.participantNames.getOrDefault(downedUuid, isRecruitSlot(downedUuid) ? "Ally" : "Player");
                boolean revived = tickDownedRegenAndCheckRevive(state, downedUuid, pmSkip);
                sb.append(revived ? " " + downedName + " gets back up!" : " " + downedName + " is still down and can't act...");
                state.advanceTurn();
            }
            if (!activeBattles.containsKey(uuid)) return;
            BattleNetworking.broadcastStateUpdate(state, player.method_5682().method_3760(), sb.toString());
        }
    }

}
