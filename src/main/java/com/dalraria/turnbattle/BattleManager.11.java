package com.dalraria.turnbattle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2540;
import net.minecraft.class_2767;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public class BattleManager {

    public static final Map<UUID, BattleState> activeBattles = new HashMap<>();
    private static final Random RNG;

    public static final Map<UUID, Float> TARGET_HEALTH;
    public static volatile boolean IS_ROLLING;

    private static final Map<Integer, Set<UUID>> pendingEnemyResults;
    private static final Map<Integer, Long> pendingEnemyResultsStartTick;

    public static void processEnemyTurnResult(class_3222 player, int hits, int grazes) {
        BattleState state = activeBattles.get(player.method_5667());
        if (state == null) return;
        UUID uuid = player.method_5667();

        BattleData.PlayerProgress prog = BattleData.get(player.method_5682()).getOrCreate(uuid);
        int playerIQ = prog.playerStats.iq;
        int playerWeaponIQ = 0;
        if (prog.equippedWeapon != null && !prog.equippedWeapon.method_7960()) {
            WeaponStats ws = WeaponStats.fromStack(prog.equippedWeapon);
            if (ws != null) playerWeaponIQ = ws.netStatBonus(3);
        }
        if (prog.equippedArmor != null) {
            for (class_1799 ap : prog.equippedArmor) {
                if (ap != null && !ap.method_7960()) {
                    ArmorStats as = ArmorStats.fromStack(ap);
                    if (as != null && as.bonusStat == 3) playerWeaponIQ += as.bonusAmt;
                }
            }
        }
        float tpPerGraze = 1.0f + (playerIQ + playerWeaponIQ) * 0.125f;

        float grazeTP = grazes * tpPerGraze;
        if (state.offhandGimmicks.getOrDefault(uuid, OffhandGimmick.NONE) == OffhandGimmick.SOUL_RESONATOR) {
            if (grazeTP > 0) {
                float newHp = Math.min(player.method_6063(), player.method_6032() + grazeTP);
                IS_ROLLING = true;
                try { player.method_6033(newHp); } finally { IS_ROLLING = false; }
                TARGET_HEALTH.put(uuid, newHp);
                state.participantHp.put(uuid, newHp);
            }
        } else if (!state.darknessConstricting) {
            state.addTpCapped(uuid, grazeTP);
            BattleNetworking.broadcastSharedTp(state, player.method_5682().method_3760());
        }
        state.participantHp.put(uuid, TARGET_HEALTH.getOrDefault(uuid, player.method_6032()));

        if (state.isPvp && grazes > 0 && prog.playerRace != CharacterRace.MONSTER
                && !state.pvpShieldBroken.getOrDefault(uuid, true)) {
            float maxShield = state.pvpShieldMax.getOrDefault(uuid, 0f);
            if (maxShield > 0) {
                float regen = maxShield * 0.01f * grazes;
                float cur = state.pvpShield.getOrDefault(uuid, 0f);
                float newShield = Math.min(maxShield, cur + regen);
                state.pvpShield.put(uuid, newShield);
            }
        }

        BattleNetworking.broadcastParticipantsOnly(state, player.method_5682().method_3760());

        int mobId = state.entityNetworkId;
        Set<UUID> reported = pendingEnemyResults.computeIfAbsent(mobId, k -> new HashSet<>());
        reported.add(uuid);

        // Only resume the player turn once every real (non-recruit) participant has reported
        long realCount = state.participantOrder.stream()
                .filter(id -> !id.equals(BattleState.PARTY_MEMBER_UUID) && !id.equals(BattleState.PARTY_MEMBER_UUID_2))
                .count();
        if (reported.size() >= realCount) {
            pendingEnemyResults.remove(mobId);
            pendingEnemyResultsStartTick.remove(mobId);
            state.targetParticipantHp.remove(BattleState.PARTY_MEMBER_UUID);
            state.targetParticipantHp.remove(BattleState.PARTY_MEMBER_UUID_2);
            state.phase = BattleState.Phase.PLAYER_TURN;
            state.currentParticipantIndex = 0;
            state.clampAllTpToMax();
            state.tickPlayerDefensiveState();

            class_3324 pmSkip = player.method_5682().method_3760();
            int guard = 0;
            while (isDowned(state, state.currentParticipant(), pmSkip) && guard++ < state.participantOrder.size() + 1) {
                if (isPartyWiped(state, pmSkip)) { endBattleFromPartyWipe(state, player.method_5682(), pmSkip); return; }
                UUID downedUuid = state.currentParticipant();
                String downedName = state.participantNames.getOrDefault(downedUuid,
                        isRecruitSlot(downedUuid) ? "Ally" : "Player");
                boolean revived = tickDownedRegenAndCheckRevive(state, downedUuid, pmSkip);
                BattleNetworking.broadcastStateUpdate(state, pmSkip,
                        revived ? downedName + " gets back up!"
                                : downedName + " is still down and can't act...");
                state.advanceTurn();
            }

            if (!activeBattles.containsKey(player.method_5667())) return;

            String msg = hits > 0
                    ? String.format("Hit %d time(s), grazed %d time(s).", hits, grazes)
                    : grazes > 0 ? String.format("Flawless! +%.0f TP.", grazeTP) : "You dodged everything!";

            if (state.isPvp) {
                class_3222 ep = player.method_5682().method_3760()
                        .method_14602(state.enemyPlayerUuid);
                if (ep != null) {
                    state.entityCurrentHp = ep.method_6032();
                    state.enemyHpMap.put(state.entityNetworkId, ep.method_6032());
                }
            }

            BattleNetworking.broadcastStateUpdate(state, player.method_5682().method_3760(), msg);

            if (!state.isPvp) {
                class_3218 world = player.method_51469();

                class_1309 primaryCheck = findEnemyByIndex(state, world, 0);
                boolean allDeadCheck = state.isVirtualEnemy
                        ? state.virtualHp <= 0
                        : primaryCheck == null;
                if (allDeadCheck) {
                    if (!state.isVirtualEnemy) killFrozenExtras(state, world, player);
                    endBattle(state, player.method_5682(), "win");
                    return;
                }
            }

            if (!state.isPvp && state.allEnemiesDown()) {
                triggerAllOutAttack(state, player.method_5682());
            } else {
                UUID nowActing = state.currentParticipant();
                class_3324 pmNow = player.method_5682().method_3760();

                if (isRecruitSlot(nowActing)) {
                    class_3222 owner = pmNow.method_14602(state.playerUuid);
                    if (owner != null) BattleNetworking.sendPartyMemberTurn(owner, state, nowActing);
                } else {
                    class_3222 actingPlayer = pmNow.method_14602(nowActing);
                    if (actingPlayer != null) BattleNetworking.sendTurnNotice(actingPlayer, state);
                }
            }
        }
    }
    private static void giveAllyBonusTurn(class_3222 player, UUID actor, UUID chosenId,
                                          BattleState state, String precedingMsg) {
        state.batonPassUsed.add(chosenId);
        class_3324 pm = player.method_5682().method_3760();

        String actorName = state.participantNames.getOrDefault(actor, getPlayerDisplayName(player));
        String chosenName = state.participantNames.getOrDefault(chosenId, "?");
        String msg = (precedingMsg != null && !precedingMsg.isEmpty()
                ? precedingMsg + " " : "")
                + actorName + " gives " + chosenName + " a turn!";

        state.advanceTurn();
        int normalNextIndex = state.currentParticipantIndex;

        if (chosenId.equals(BattleState.PARTY_MEMBER_UUID)) {
            state.batonPassReturnIndex = normalNextIndex;
            BattleNetworking.broadcastStateUpdate(state, pm, msg);
            class_3222 owner = pm.method_14602(state.playerUuid);
            if (owner != null) BattleNetworking.sendPartyMemberTurn(owner, state);

        } else {
            class_3222 chosen = pm.method_14602(chosenId);
            if (chosen == null) {
                BattleNetworking.broadcastStateUpdate(state, pm, msg);
                UUID next = state.currentParticipant();
                if (next.equals(state.participantOrder.get(0))) {
                    class_3218 world = player.method_51469();
                    class_1309 currentEnemy = findEnemyByIndex(state, world, 0);
                    if (currentEnemy != null || state.isVirtualEnemy) {
                        runEnemyTurn(player, currentEnemy, state, pm);
                    }
                } else if (next.equals(BattleState.PARTY_MEMBER_UUID) || next.equals(BattleState.PARTY_MEMBER_UUID_2)) {
                    class_3222 owner = pm.method_14602(state.playerUuid);
                    if (owner != null) BattleNetworking.sendPartyMemberTurn(owner, state, next);
                } else {
                    class_3222 nextPlayer = pm.method_14602(next);
                    if (nextPlayer != null) BattleNetworking.sendTurnNotice(nextPlayer, state);
                }
                return;
            }

            int chosenIdx = state.participantOrder.indexOf(chosenId);
            if (chosenIdx >= 0) {
                state.currentParticipantIndex = chosenIdx;
                state.batonPassReturnIndex = normalNextIndex;
            }

            BattleNetworking.broadcastStateUpdate(state, pm, msg);
            BattleNetworking.sendTurnNotice(chosen, state);
        }
    }

    private static void triggerAllOutAttack(BattleState state, MinecraftServer server) {
        class_3324 pm = server.method_3760();

        List<Integer> allEids = new ArrayList<>();
        allEids.add(state.primaryEnemyId);
        allEids.addAll(state.extraEnemyIds);
        for (int eid : allEids) {
            state.enemyDownTurns.remove(Integer.valueOf(eid));
            state.enemySturdy.merge(eid, 2, Math::max);
        }

        BattleNetworking.broadcastStateUpdate(state, pm,
                "The enemy kneels, giving your party a free turn!");
    }

    public static void applySoulHitDamage(class_3222 player, float damage) {
        BattleState state = activeBattles.get(player.method_5667());
        if (state == null) return;

        boolean[] hurtSoundPlayed = {false};

        List<UUID> eligible = new ArrayList<>();
        eligible.add(player.method_5667());
        boolean hasRecruit1 = state.participantOrder.contains(BattleState.PARTY_MEMBER_UUID);
        boolean hasRecruit2 = state.participantOrder.contains(BattleState.PARTY_MEMBER_UUID_2);
        if (hasRecruit1) eligible.add(BattleState.PARTY_MEMBER_UUID);
        if (hasRecruit2) eligible.add(BattleState.PARTY_MEMBER_UUID_2);

        // With recruits present, a random non-empty subset of the party is hit
        Set<UUID> hitSet;
        if (!hasRecruit1 && !hasRecruit2) {
            hitSet = new HashSet<>(eligible);
        } else {
            List<UUID> shuffled = new ArrayList<>(eligible);
            Collections.shuffle(shuffled, new Random(RNG.nextLong()));
            int hitCount = 1 + RNG.nextInt(eligible.size());
            hitSet = new HashSet<>(shuffled.subList(0, hitCount));
        }

        BattleData dataD = BattleData.get(player.method_5682());
        BattleData.PlayerProgress progD = dataD.getOrCreate(state.playerUuid);
        CharStats effectiveDodge = getEffectiveStats(player.method_5667(), progD);
        if (RNG.nextFloat() < effectiveDodge.dodgeChance()) {
            state.addTpCapped(player.method_5667(), 8f);
            BattleNetworking.broadcastParticipantsOnly(state, player.method_5682().method_3760());
            return;
        }
        CharStats effectiveD = getEffectiveStats(player.method_5667(), progD);
        float reduced = Math.max(0f, damage - effectiveD.defenseReduction());
        reduced *= (0.85f + RNG.nextFloat() * 0.3f);
        reduced = Math.min(player.method_6063() * 0.5f, reduced);
        if (progD.soulType == SoulType.INTEGRITY) reduced *= 0.85f;

        float currentTarget = TARGET_HEALTH.getOrDefault(player.method_5667(), player.method_6032());
        boolean playerAlreadyDowned = currentTarget <= 0;

        if (!playerAlreadyDowned && hitSet.contains(player.method_5667())) {
            float newTarget = currentTarget - reduced;

            if (newTarget <= 3f && progD.soulType == SoulType.PERSEVERANCE
                    && currentTarget > 3f && RNG.nextFloat() < 0.5f) {
                newTarget = 10f;
                player.field_13987.method_14364(new class_2767(
                        class_7923.field_41172.method_47983(class_3417.field_14703),
                        class_3419.field_15248, player.method_23317(), player.method_23318(), player.method_23321(), 1.0f, 1.5f, 0L));
            }

            if (newTarget <= 3f && !progD.determinationUsed && progD.soulType == SoulType.DETERMINATION
                    && currentTarget > 3f) {
                newTarget = player.method_6063();
                progD.determinationUsed = true;
                BattleData.get(player.method_5682()).method_80();
                player.field_13987.method_14364(new class_2767(
                        class_7923.field_41172.method_47983(class_3417.field_14703),
                        class_3419.field_15248, player.method_23317(), player.method_23318(), player.method_23321(), 1.0f, 2.0f, 0L));
            }

            boolean justWentDown = newTarget <= 0 && currentTarget > 0;
            if (justWentDown) {
                handlePlayerKO(player, player.method_5667(), player.method_5682());
            } else {
                state.participantHp.put(player.method_5667(), newTarget);
                TARGET_HEALTH.put(player.method_5667(), newTarget);
                if (!TurnBattleConfig.get().rollingHealth) {
                    IS_ROLLING = true;
                    try { player.method_6033(Math.max(0.5f, newTarget)); } finally { IS_ROLLING = false; }
                    class_2540 instantHpBuf = PacketByteBufs.create();
                    instantHpBuf.method_52941(newTarget);
                    Net121.sendToClient(player, TurnBattleMod.HP_SYNC, instantHpBuf);
                }
            }

            player.field_13987.method_14364(new class_2767(
                    class_7923.field_41172.method_47983(TurnBattleSounds.HURT),
                    class_3419.field_15248, player.method_23317(), player.method_23318(), player.method_23321(), 1.0f, 1.0f, 0L));
            hurtSoundPlayed[0] = true;
        }

        for (UUID slot : new UUID[]{BattleState.PARTY_MEMBER_UUID, BattleState.PARTY_MEMBER_UUID_2}) {
            if (!state.participantOrder.contains(slot) || !hitSet.contains(slot)) continue;
            float partyDef = slot.equals(BattleState.PARTY_MEMBER_UUID)
                    && progD.partyMember != PartyMember.NONE
                    ? getPartyStatWithWeapon(progD, 1) : 0f;
            float partyDodge = slot.equals(BattleState.PARTY_MEMBER_UUID)
                    && progD.partyMember != PartyMember.NONE
                    ? Math.min(getPartyStatWithWeapon(progD, 2) * 0.01f, 0.20f) : 0f;
            if (RNG.nextFloat() < partyDodge) {
                state.addTpCapped(slot, 8f);
                continue;
            }

            float baseDmg = state.currentBulletBaseDmg > 0f
                    ? state.currentBulletBaseDmg : damage;
            float recruitShield = state.bulletTurnShieldSnap.getOrDefault(slot, 0f);
            float partyBaseDmg = Math.max(0f, baseDmg * (1f - recruitShield) - partyDef);
            partyBaseDmg *= (0.85f + RNG.nextFloat() * 0.3f);

            float partyHp = state.participantHp.getOrDefault(slot, 0f);
            if (partyHp <= 0f) continue;

            float maxHpSlot = state.participantMaxHp.getOrDefault(slot, 20f);
            partyBaseDmg = Math.min(maxHpSlot * 0.5f, partyBaseDmg);

            if (state.bulletTurnDefendSnap.getOrDefault(slot, false)) partyBaseDmg *= 0.5f;
            float newHp = partyHp - partyBaseDmg;
            if (newHp <= 0f) newHp = -Math.round(maxHpSlot / 2f);

            state.participantHp.put(slot, newHp);
            state.targetParticipantHp.put(slot, newHp);

            if (!hurtSoundPlayed[0]) {
                player.field_13987.method_14364(new class_2767(
                        class_7923.field_41172.method_47983(TurnBattleSounds.HURT),
                        class_3419.field_15248, player.method_23317(), player.method_23318(), player.method_23321(), 1.0f, 1.0f, 0L));
                hurtSoundPlayed[0] = true;
            }

            if (newHp <= 0f) {
                String knockedName = state.participantNames.getOrDefault(slot, "Ally");
                BattleNetworking.broadcastStateUpdate(state, player.method_5682().method_3760(),
                        knockedName + " has been downed!");
            }
        }

        BattleNetworking.broadcastParticipantsOnly(state, player.method_5682().method_3760());
    }

}
