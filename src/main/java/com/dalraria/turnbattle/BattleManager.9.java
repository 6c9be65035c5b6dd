package com.dalraria.turnbattle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1322;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_5134;
import net.minecraft.class_7923;
import net.minecraft.class_9285;
import net.minecraft.class_9334;

public class BattleManager {

    private static final Random RNG;

    /** Tracked player health, used as the source when re-syncing participant HP. */
    public static final Map<UUID, Float> TARGET_HEALTH;

    /**
     * Enemy network id → overworld time at which the enemy result phase started.
     */
    private static final Map<Integer, Long> pendingEnemyResultsStartTick;

    // -------------------------------------------------------------------------
    // Enemy/turn logic
    // -------------------------------------------------------------------------

    /**
     * PvP dodge phase: each player dodges bullets whose damage is based on the opponent's
     * equipped weapon and offense bonus.
     *
     * @param triggeringPlayer the player who triggered the turn (used for server access)
     * @param state            the battle state
     * @param pm               the player manager
     */
    private static void runPvpDodgePhase(class_3222 triggeringPlayer, BattleState state, class_3324 pm) {
        state.phase = BattleState.Phase.AWAITING_ENEMY_RESULT;

        // The seed and pattern are rolled once, before the loop, so both PvP players get the same
        // bullet pattern.
        long bulletSeed = RNG.nextLong();
        int pvpPattern = BulletPatterns.getPatternForElement(Element.NONE, RNG);

        for (UUID pid : state.participantOrder) {
            // Party-member placeholder UUIDs belong to no online player, so they get no packet.
            if (pid.equals(BattleState.PARTY_MEMBER_UUID) || pid.equals(BattleState.PARTY_MEMBER_UUID_2)) continue;
            class_3222 pp = triggeringPlayer.method_5682().method_3760().method_14602(pid);
            if (pp == null) continue;

            // Each player's incoming damage comes from the other player's gear. Any participant
            // who is not the primary player is treated as facing the primary player.
            UUID opponentUuid = pid.equals(state.playerUuid) ? state.enemyPlayerUuid : state.playerUuid;
            triggeringPlayer.method_5682().method_3760().method_14602(opponentUuid);
            BattleData opData = BattleData.get(triggeringPlayer.method_5682());
            BattleData.PlayerProgress opProg = opData.getOrCreate(opponentUuid);

            // An opponent with no weapon, or with an empty stack, gets a flat base of 4.0.
            double weaponDmg = 4.0;
            if (opProg.equippedWeapon != null && !opProg.equippedWeapon.method_7960()) {
                // Item damage starts at 1.0, and only flat-add attack-damage modifiers are summed
                // onto it. For example, a +6 add modifier gives 7.0.
                double itemDmg = 1.0;
                class_9285 attrComp = opProg.equippedWeapon.method_57824(class_9334.field_49636);
                if (attrComp != null) {
                    for (class_9285.class_9287 entry : attrComp.comp_2393()) {
                        if (entry.comp_2395().equals(class_5134.field_23721) && entry.comp_2396().comp_2450() == class_1322.class_1323.field_6328) {
                            itemDmg += entry.comp_2396().comp_2449();
                        }
                    }
                }
                // Item damage is floored at 4.0 before any WeaponStats base damage is added. For
                // example, itemDmg 7 plus baseDamage 3 gives 10.
                weaponDmg = Math.max(4.0, itemDmg);
                WeaponStats ws = WeaponStats.fromStack(opProg.equippedWeapon);
                if (ws != null) weaponDmg += ws.baseDamage;
            }
            // offenseBonus scales the damage as a fraction. For example, 10 damage with a 0.25
            // bonus gives 12.5.
            float perTarget = (float) (weaponDmg * (1.0 + opProg.playerStats.offenseBonus()));
            // Shield reduction is a fraction of the damage. Defending halves what is left. For
            // example, 12.5 with a 0.2 shield while defending gives 5.0.
            float effective = perTarget * (1f - state.getShieldReduction(pid)) * (state.isDefending(pid) ? 0.5f : 1f);

            class_2540 buf = PacketByteBufs.create();
            buf.method_52941(effective);
            buf.method_53002(pvpPattern);
            buf.method_52941(1.0f);
            buf.method_53002(Element.NONE.ordinal());
            // Every enemy-turn packet holds, in order: damage (float), pattern id (int), bullet
            // speed multiplier (float), element ordinal (int), bullet seed (long). The client must
            // read the fields in this same order.
            buf.method_52974(bulletSeed);
            Net121.sendToClient(pp, TurnBattleMod.ENEMY_TURN, buf);
        }
    }

    /**
     * Runs the enemy's turn. Handles burn ticks, sleep, freeze, and confusion checks before attacking.
     *
     * @param triggeringPlayer the player who triggered the turn (used for server access)
     * @param enemy            the current active enemy entity
     * @param state            the battle state
     * @param pm               the player manager for broadcasting
     */
    private static void runEnemyTurn(class_3222 triggeringPlayer, class_1309 enemy, BattleState state, class_3324 pm) {
        // ── Burn damage (alive enemies only) ───────────────────────────────
        if (!state.enemyBurnTurnsMap.isEmpty() && triggeringPlayer.method_37908() instanceof class_3218 burnWorld) {
            StringBuilder burnMsg = new StringBuilder();
            boolean anyDied = false;
            // The keys are copied first so the loop does not run over the live key set while
            // damage is applied.
            List<Integer> burnIds = new ArrayList<>(state.enemyBurnTurnsMap.keySet());
            for (int burnId : burnIds) {
                int level = state.enemyBurnTurnsMap.getOrDefault(burnId, 0);
                if (level <= 0) continue;
                class_1297 burnEnt = burnWorld.method_8469(burnId);
                if (!(burnEnt instanceof class_1309 burnLe) || !burnLe.method_5805()) continue;
                float maxHp = state.enemyMaxHpMap.getOrDefault(burnId, burnLe.method_6063());
                // Burn deals 3% of max HP per level. For example, level 2 against 100 max HP deals
                // 6. The stored max HP is used before the entity's own value.
                float burnDmg = maxHp * (level * 0.03f);
                float burnNewHp = applyMagicDamageToEnemy(state, burnLe, triggeringPlayer, burnDmg);
                state.enemyHpMap.put(burnId, burnNewHp);
                // The primary enemy's HP and burn level are also kept in the single-enemy fields.
                if (burnId == state.primaryEnemyId) {
                    state.entityCurrentHp = burnNewHp;
                    state.enemyBurnTurns = level;
                }
                String burnName = state.enemyNames.getOrDefault(burnId, "Enemy");
                burnMsg.append(String.format("%s burned for %.0f (Burn %d)! ", burnName, burnDmg, level));
                if (burnNewHp <= 0) anyDied = true;
            }
            if (burnMsg.length() > 0) {
                BattleNetworking.broadcastStateUpdate(state, pm, burnMsg.toString().trim());
            }
            // The battle ends only when the enemy being checked is at 0 HP. An extra enemy dying
            // from burn does not end it.
            if (anyDied && readEnemyHp(state, enemy) <= 0) {
                if (!state.isVirtualEnemy) killFrozenExtras(state, burnWorld, triggeringPlayer);
                endBattle(state, triggeringPlayer.method_5682(), "win");
                return;
            }
        }

        // ── Status conditions (single-enemy path only) ─────────────────────
        if (state.extraEnemyIds.isEmpty()) {
            if (state.isEnemyAsleep(state.primaryEnemyId)) {
                // A sleeping enemy has a 25% chance each turn to wake up. For the other 75% the
                // turn is spent asleep.
                if (RNG.nextInt(100) >= 25) {
                    state.tickStatusEffects();
                    BattleNetworking.broadcastStateUpdate(state, pm, state.entityName + " is asleep... Zzz");
                    return;
                }
                state.enemySleepTurnsMap.remove(state.primaryEnemyId);
                // Waking up grants sleep immunity, so the enemy cannot be put straight back to
                // sleep.
                state.sleepImmuneSet.add(state.primaryEnemyId);
                state.enemySleepTurns = 0; state.sleepImmune = true;
                BattleNetworking.broadcastStateUpdate(state, pm, state.entityName + " woke up!");
            }
            if (state.enemyFreezeTurns > 0) {
                state.tickStatusEffects();
                BattleNetworking.broadcastStateUpdate(state, pm, state.entityName + " can't move!");
                return;
            }
            if (state.enemyDownTurns.getOrDefault(state.primaryEnemyId, 0) > 0) {
                state.tickStatusEffects();
                BattleNetworking.broadcastStateUpdate(state, pm, state.entityName + " is DOWN and can't move!");
                return;
            }
            // A confused enemy loses its turn half of the time. The other half it falls through to
            // its normal attack.
            if (state.isEnemyConfused(state.primaryEnemyId) && RNG.nextFloat() < 0.5f) {
                state.tickStatusEffects();
                BattleNetworking.broadcastStateUpdate(state, pm, state.entityName + " is confused and stumbles!");
                return;
            }
        }

        // ── Sheepy: no bullets ──────────────────────────────────────────────
        if (enemy instanceof class_1308 mob
                && mob.method_5752().contains("story_sheepy")) {
            state.tickStatusEffects();
            BattleNetworking.broadcastStateUpdate(state, pm, "The imaginary enemy prepares an imaginary attack.");
            return;
        }

        // ── Kris ────────────────────────────────────────────────────────────
        if (state.isVirtualEnemy && "turnbattle:story_kris".equals(state.entityTypeKey)) {
            state.phase = BattleState.Phase.AWAITING_ENEMY_RESULT;
            state.tickStatusEffects();
            BattleNetworking.broadcastStateUpdate(state, pm, "");
            BattleData dataKris = BattleData.get(triggeringPlayer.method_5682());
            long krisBulletSeed = RNG.nextLong();
            int krisPattern = BulletPatterns.getKrisPattern(RNG);
            for (UUID pid : state.participantOrder) {
                if (pid.equals(BattleState.PARTY_MEMBER_UUID) || pid.equals(BattleState.PARTY_MEMBER_UUID_2)) continue;
                class_3222 pp = triggeringPlayer.method_5682().method_3760().method_14602(pid);
                if (pp == null) continue;
                BattleData.PlayerProgress pprog = dataKris.getOrCreate(pid);
                // Virtual story enemies scale their damage with the player's level and split it
                // across all participants. For example, at level 10 with 2 participants: 12.3 ×
                // 0.7 / 2 ≈ 4.31.
                float krisBase = 12.3f * (0.3f + pprog.level * 0.04f) / state.participantOrder.size();
                float eff = krisBase * (1f - state.getShieldReduction(pid)) * (state.isDefending(pid) ? 0.5f : 1f) * MobLevelManager.getArmorFactor(pp);
                class_2540 buf = PacketByteBufs.create();
                buf.method_52941(eff); buf.method_53002(krisPattern); buf.method_52941(1.0f); buf.method_53002(Element.NONE.ordinal()); buf.method_52974(krisBulletSeed);
                Net121.sendToClient(pp, TurnBattleMod.ENEMY_TURN, buf);
            }
            return;
        }

        // ── Antonio ─────────────────────────────────────────────────────────
        if (state.isVirtualEnemy && "turnbattle:story_antonio".equals(state.entityTypeKey)) {
            state.phase = BattleState.Phase.AWAITING_ENEMY_RESULT;
            state.tickStatusEffects();
            BattleNetworking.broadcastStateUpdate(state, pm, "");
            BattleData dataAntonio = BattleData.get(triggeringPlayer.method_5682());
            long antonioBulletSeed = RNG.nextLong();
            int antonioPattern = BulletPatterns.getAntonioPattern(RNG);
            for (UUID pid : state.participantOrder) {
                if (pid.equals(BattleState.PARTY_MEMBER_UUID) || pid.equals(BattleState.PARTY_MEMBER_UUID_2)) continue;
                class_3222 pp = triggeringPlayer.method_5682().method_3760().method_14602(pid);
                if (pp == null) continue;
                BattleData.PlayerProgress pprog = dataAntonio.getOrCreate(pid);
                // Same formula as above with a base of 6.0. For example, at level 10 with one
                // participant: 6 × 0.7 = 4.2.
                float antonioBase = 6.0f * (0.3f + pprog.level * 0.04f) / state.participantOrder.size();
                float eff = antonioBase * (1f - state.getShieldReduction(pid)) * (state.isDefending(pid) ? 0.5f : 1f) * MobLevelManager.getArmorFactor(pp);
                class_2540 buf = PacketByteBufs.create();
                buf.method_52941(eff); buf.method_53002(antonioPattern); buf.method_52941(1.0f); buf.method_53002(Element.NONE.ordinal()); buf.method_52974(antonioBulletSeed);
                Net121.sendToClient(pp, TurnBattleMod.ENEMY_TURN, buf);
            }
            return;
        }

        // ── Standard PvE attack path ────────────────────────────────────────
        BattleData data = BattleData.get(triggeringPlayer.method_5682());
        BattleData.PlayerProgress prog = data.getOrCreate(state.playerUuid);

        // The direct-damage style skips the bullet phase entirely.
        if (state.battleStyle == BattleStyle.DIRECT_DAMAGE) {
            runDirectDamageTurn(triggeringPlayer, enemy, state, pm, data);
            return;
        }

        // Depths Descent: damage scales with the floor level, higher on boss floors.
        int depthsFloor = DepthsDescentManager.getFloorEnemyLevel(triggeringPlayer.method_5682(), state.playerUuid);
        if (depthsFloor > 0) {
            DepthsDescentData.Instance depthsInst = DepthsDescentData.get(triggeringPlayer.method_5682())
                    .getInstance(DepthsDescentManager.getInstanceKey(state.playerUuid));
            boolean isBoss = depthsInst != null && depthsInst.isBossFloor();
            // On normal floors damage is 4 per floor level. Boss floors use 5 plus the floor's
            // difficulty as the multiplier. For example, floor 10 on a normal floor gives 40.
            float floorMult = isBoss ? 1f + 4f + DepthsDescentManager.difficultyForFloor(depthsFloor) : 4f;
            float base = depthsFloor * floorMult;
            float perTarget = base;
            long depthsBulletSeed = RNG.nextLong();
            int depthsPattern = BulletPatterns.getPatternForElement(state.battleElement, RNG);
            // Unlike the other paths, this loop does not skip party-member UUIDs. Those are still
            // dropped by the null player lookup.
            for (UUID pid : state.participantOrder) {
                class_3222 pp = triggeringPlayer.method_5682()
                        .method_3760().method_14602(pid);
                if (pp == null) continue;
                float eff = perTarget * (1f - state.getShieldReduction(pid)) * (state.isDefending(pid) ? 0.5f : 1f) * MobLevelManager.getArmorFactor(pp);
                class_2540 buf = PacketByteBufs.create();
                buf.method_52941(eff);
                buf.method_53002(depthsPattern);
                buf.method_52941(state.entityBulletSpeedMult);
                buf.method_53002(state.battleElement.ordinal());
                buf.method_52974(depthsBulletSeed);
                Net121.sendToClient(pp, TurnBattleMod.ENEMY_TURN, buf);
            }
            // This path ticks status effects and returns without setting the phase or recording
            // the start tick.
            state.tickStatusEffects();
            return;
        }

        // Roll a random living enemy to attack (primary + extra enemies).
        // actingEnemy and currentTurnElement are set from the rolled enemy;
        // defaults to the given enemy if the roll can't resolve.
        Element currentTurnElement = state.battleElement;
        class_1309 actingEnemy = enemy;
        {
            List<Integer> allEids = new ArrayList<>();
            allEids.add(state.primaryEnemyId);
            allEids.addAll(state.extraEnemyIds);
            List<Integer> aliveEids = new ArrayList<>();
            for (int eid : allEids)
                if (state.enemyHpMap.getOrDefault(eid, 1f) > 0) aliveEids.add(eid);
            if (!aliveEids.isEmpty()) {
                int rolledEid = aliveEids.get(RNG.nextInt(aliveEids.size()));
                // Check status conditions for the rolled enemy.
                boolean isFrozen  = state.enemyFreezeTurnsMap.getOrDefault(rolledEid, 0) > 0;
                boolean isAsleep  = state.isEnemyAsleep(rolledEid);
                boolean isConfusedRoll = state.isEnemyConfused(rolledEid);
                String rolledName = state.enemyNames.getOrDefault(rolledEid, state.entityName);
                if (isAsleep) {
                    if (RNG.nextInt(100) >= 25) {
                        state.tickStatusEffects();
                        BattleNetworking.broadcastStateUpdate(state, pm, rolledName + " is asleep... Zzz");
                        return;
                    }
                    state.enemySleepTurnsMap.remove(rolledEid);
                    state.sleepImmuneSet.add(rolledEid);
                    if (rolledEid == state.primaryEnemyId) { state.enemySleepTurns = 0; state.sleepImmune = true; }
                    BattleNetworking.broadcastStateUpdate(state, pm, rolledName + " woke up!");
                } else if (isFrozen) {
                    state.tickStatusEffects();
                    BattleNetworking.broadcastStateUpdate(state, pm, rolledName + " can't move!");
                    return;
                } else if (isConfusedRoll && RNG.nextFloat() < 0.5f) {
                    state.tickStatusEffects();
                    BattleNetworking.broadcastStateUpdate(state, pm, rolledName + " is confused and stumbles!");
                    return;
                }
                // Resolve element and acting entity.
                String rolledTypeKey = state.enemyTypeKeys.getOrDefault(rolledEid, state.entityTypeKey);
                Element rolledElement = class_7923.field_41177
                        .method_17966(class_2960.method_12829(rolledTypeKey))
                        .map(ElementRegistry::getElement)
                        .orElse(Element.NONE);
                // If the rolled enemy's type maps to no element, the battle's element is used.
                currentTurnElement = rolledElement != Element.NONE ? rolledElement : state.battleElement;
                // If the rolled id no longer resolves to a living entity, the enemy passed in
                // keeps acting, while the rolled element is still used.
                if (triggeringPlayer.method_37908() instanceof class_3218 actWorld
                        && actWorld.method_8469(rolledEid) instanceof class_1309 rolledLe) {
                    actingEnemy = rolledLe;
                }
            }
        }

        float base;
        if (state.isPvp) {
            BattleData bdPvp = BattleData.get(triggeringPlayer.method_5682());
            float totalOffense = 0f;
            int pvpCount = 0;
            for (UUID pid : state.participantOrder) {
                if (pid.equals(BattleState.PARTY_MEMBER_UUID) || pid.equals(BattleState.PARTY_MEMBER_UUID_2)) continue;
                totalOffense += (float) bdPvp.getOrCreate(pid).playerStats.offense;
                pvpCount++;
            }
            float avgOffense = pvpCount > 0 ? totalOffense / pvpCount : 0f;
            // PvP damage scales with the participants' average offense.
            base = (2.5f + avgOffense * 0.7f) * (0.3f + prog.level * 0.04f);
        } else {
            base = getEnemyDamage(actingEnemy, prog.level);
        }
        // Roguelite damage scale
        float rogueScale = getRogueliteScale(triggeringPlayer);
        // The roguelite scale multiplies the base damage before any per-player reductions are
        // applied.
        base *= rogueScale;
        float perTarget = base;

        // Bullet speed follows the acting enemy, or the state's multiplier when there is none.
        float actingBulletSpeed = actingEnemy != null
                ? com.dalraria.turnbattle.MobLevelManager.getMobBulletSpeed(actingEnemy)
                : state.entityBulletSpeedMult;
        // The phase and its start tick, read from the overworld time, are recorded before the
        // packets are sent. This keeps the wait for client results tracked from the moment the
        // attack begins.
        state.phase = BattleState.Phase.AWAITING_ENEMY_RESULT;
        // Record when the enemy result phase started.
        pendingEnemyResultsStartTick.put(state.entityNetworkId,
                triggeringPlayer.method_5682().method_30002().method_8510());

        // Reset per-round flags before broadcast so baton pass availability is correct.
        state.batonPassUsed.clear();

        // Snapshot defend and shield state for this bullet turn.
        Map<UUID, Boolean> wasDefending = new HashMap<>();
        state.bulletTurnDefendSnap.clear();
        state.bulletTurnShieldSnap.clear();
        for (UUID pid : state.participantOrder) {
            boolean def = state.isDefending(pid);
            wasDefending.put(pid, def);
            state.bulletTurnDefendSnap.put(pid, def);
            state.bulletTurnShieldSnap.put(pid, state.getShieldReduction(pid));
        }

        // Tick enemy status effects and re-sync participant HP before showing the bullet phase.
        state.tickEnemyStatusEffects();
        for (UUID pid : state.participantOrder) {
            if (pid.equals(BattleState.PARTY_MEMBER_UUID) || pid.equals(BattleState.PARTY_MEMBER_UUID_2)) continue;
            class_3222 livepp = triggeringPlayer.method_5682().method_3760().method_14602(pid);
            if (livepp != null) {
                // Participant HP is re-synced from the tracked health when there is an entry, and
                // from live health otherwise.
                state.participantHp.put(pid, TARGET_HEALTH.getOrDefault(pid, livepp.method_6032()));
            }
        }
        BattleNetworking.broadcastStateUpdate(state, pm, "");
        // The base damage is kept unreduced so that per-player reductions can be applied again
        // later.
        state.currentBulletBaseDmg = perTarget;

        // Send bullet hell packets now. Generate the seed once so all players see the same pattern.
        long mainBulletSeed = RNG.nextLong();
        int mainPattern     = BulletPatterns.getPatternForElement(currentTurnElement, RNG);
        for (UUID pid : state.participantOrder) {
            if (pid.equals(BattleState.PARTY_MEMBER_UUID) || pid.equals(BattleState.PARTY_MEMBER_UUID_2)) continue;
            class_3222 pp = triggeringPlayer.method_5682().method_3760().method_14602(pid);
            if (pp == null) continue;
            // The damage sent uses the defend snapshot taken before the tick, plus the acting
            // enemy's attack debuff and the player's armor factor.
            float effective = perTarget * (1f - state.getShieldReduction(pid))
                    * (wasDefending.getOrDefault(pid, false) ? 0.5f : 1f)
                    * (1f - state.getEnemyAttackReduce(actingEnemy.method_5628()))
                    * MobLevelManager.getArmorFactor(pp);
            float bulletSpeed = actingBulletSpeed;
            class_2540 buf = PacketByteBufs.create();
            buf.method_52941(effective);
            buf.method_53002(mainPattern);
            buf.method_52941(bulletSpeed);
            buf.method_53002(currentTurnElement.ordinal());
            buf.method_52974(mainBulletSeed);
            Net121.sendToClient(pp, TurnBattleMod.ENEMY_TURN, buf);
        }
    }
}
