package com.dalraria.turnbattle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_7260;
import net.minecraft.class_7924;

public class BattleManager {

    // Maps player UUID to their active battle
    public static final Map<UUID, BattleState> activeBattles = new HashMap<>();

    // Entity IDs that are frozen during battle
    public static final Set<Integer> frozenEntityIds = new HashSet<>();

    private static final Map<Integer, BattleState> battleByMob;
    private static final Random RNG;
    public static final Map<UUID, Float> TARGET_HEALTH;
    public static volatile boolean IS_ROLLING;
    public static final Map<UUID, Long> runInvincibleUntil;
    // Players currently downed
    private static final Set<UUID> downedPlayers;
    // Players already registered for a pending enemy result, keyed by mob network ID
    private static final Map<Integer, Set<UUID>> pendingEnemyResults;

    private static boolean isDarknessConstricting(class_1309 enemy) {
        if (enemy instanceof class_7260) return true;
        if (enemy.method_37908() instanceof class_3218 sw) {
            if (sw.method_27983().equals(class_1937.field_25181)) return true;
            var biome = sw.method_23753(enemy.method_24515());
            return biome.method_40225(class_5321.method_29179(
                class_7924.field_41236,
                class_2960.method_60655("minecraft", "deep_dark")
            ));
        }
        return false;
    }

    private static void startNewBattle(class_3222 player, class_1309 enemy) {
        UUID uuid = player.method_5667();
        if (runInvincibleUntil.remove(uuid) != null)
            player.method_5684(false);

        BattleData data = BattleData.get(player.method_5682());
        BattleData.PlayerProgress prog = data.getOrCreate(uuid);
        prog.playerClass = SkillTreeDefs.computeEffectiveClass(prog);

        // Scale enemy HP by the roguelite run difficulty
        RogueliteData rogueData = RogueliteData.get(player.method_5682());
        RogueliteData.PlayerRogueData rogueRd = rogueData.players.get(uuid);
        float rogueScale = (rogueRd != null && rogueRd.inRun)
            ? RogueliteManager.getRunDifficultyScale(player.method_5682(), uuid)
            : 1.0f;
        float scaledMax = Math.min(1024f, enemy.method_6063() * rogueScale);
        if (enemy.method_6032() > scaledMax) {
            IS_ROLLING = true;
            try {
                enemy.method_6033(scaledMax);
            } finally {
                IS_ROLLING = false;
            }
        }
        // If a rogue scale was applied, also raise the mob's MAX_HEALTH attribute
        if (rogueScale > 1.0f && enemy instanceof class_1308 mob) {
            class_1324 hpInst = mob.method_5996(class_5134.field_23716);
            if (hpInst != null) {
                class_2960 ROGUE_HP_MOD = class_2960.method_60655("turnbattle", "d4e5f6a7-0004-0000-0000-000000000001");
                hpInst.method_6200(ROGUE_HP_MOD);
                // Compute delta based on the actual attribute max
                float currentMax = (float) hpInst.method_6194(); // full modifier stack result
                float extra = scaledMax - currentMax;
                if (extra > 0f) {
                    hpInst.method_26837(new class_1322(ROGUE_HP_MOD, extra, class_1322.class_1323.field_6328));
                }
                // Restore to actual max
                mob.method_6033(mob.method_6063());
            }
        }
        BattleState state = new BattleState(uuid, enemy, scaledMax);
        // Copy the player's chosen battle style
        state.battleStyle = prog.battleStyle != null ? prog.battleStyle : BattleStyle.BULLET_HELL;
        // Propagate rogue scale and resolve entity passive
        state.rogueliteArmorScale = rogueScale;
        state.entityPassive = MobLevelManager.getMobPassive(enemy);
        state.entityBulletSpeedMult = MobLevelManager.getMobBulletSpeed(enemy);
        // Check darkness constriction (Warden, Deep Dark or the dimension checked there)
        state.darknessConstricting = isDarknessConstricting(enemy);
        // Apply depths floor level to the enemy
        if (enemy instanceof class_1308 mobToLevel) {
            int floorLevel = DepthsDescentManager.getFloorEnemyLevel(player.method_5682(), uuid);
            if (floorLevel > 0) {
                MobLevelManager.registerMobLevel(enemy, floorLevel);
                MobLevelManager.applyMobLevel(mobToLevel, floorLevel);
            }
        }

        // Add the player as a participant
        PlayerClass cls = prog.playerClass;
        state.addParticipant(uuid, getPlayerDisplayName(player), cls, player.method_6032(), player.method_6063());
        state.participantTpMax.put(uuid, prog.playerStats.maxTp());

        // Add primary active recruit as a party member participant (supports both standard and custom recruits)
        RecruitData.PlayerRecruits primaryRecruits = RecruitData.get(player.method_5682()).getOrCreate(uuid);
        if (primaryRecruits.activeRecruit >= 1000) {
            // Custom recruit
            int ci = primaryRecruits.activeRecruit - 1000;
            if (ci < primaryRecruits.customRecruits.size()) {
                var customRecruit = primaryRecruits.customRecruits.get(ci);
                float customMax = RecruitData.maxHp(customRecruit.state);
                float customHp = customRecruit.state.hp >= 0 ? Math.min(customRecruit.state.hp, customMax) : customMax;
                state.addParticipant(BattleState.PARTY_MEMBER_UUID, customRecruit.name,
                    customRecruit.playerClass, customHp, customMax);
                state.participantTp.put(BattleState.PARTY_MEMBER_UUID, 0f);
                state.participantTpMax.put(BattleState.PARTY_MEMBER_UUID, customRecruit.state.stats.maxTp());
                setRecruitGimmick(state, BattleState.PARTY_MEMBER_UUID, customRecruit.state.equippedAccessory);
            }
        } else {
            RecruitData.RecruitState recruitState = getActiveRecruit(player.method_5682(), uuid);
            Recruit recruit = getActiveRecruitEnum(player.method_5682(), uuid);
            if (recruitState != null && recruit != null) {
                float recruitMax = RecruitData.maxHp(recruitState);
                // Use the recruit's stored HP
                float recruitHp = RecruitData.get(player.method_5682()).currentHp(recruitState);
                state.addParticipant(BattleState.PARTY_MEMBER_UUID, recruit.displayName,
                    recruit.playerClass, recruitHp, recruitMax);
                state.participantTp.put(BattleState.PARTY_MEMBER_UUID, 0f);
                state.participantTpMax.put(BattleState.PARTY_MEMBER_UUID, recruitState.stats.maxTp());
                setRecruitGimmick(state, BattleState.PARTY_MEMBER_UUID, recruitState.equippedAccessory);
            } else if (prog.partyMember != PartyMember.NONE) {
                // Fallback to legacy party member
                int memberIndex = prog.partyMember.ordinal();
                CharStats partyStats = prog.partyStats[memberIndex];
                float partyMax = computePartyMemberMaxHp(prog.partyLevels[memberIndex], partyStats);
                float partyHp = prog.partyMemberHp >= 0 ? Math.min(prog.partyMemberHp, partyMax) : partyMax;
                state.addParticipant(BattleState.PARTY_MEMBER_UUID, prog.partyMember.displayName,
                    prog.partyMember.playerClass, partyHp, partyMax);
                state.participantTp.put(BattleState.PARTY_MEMBER_UUID, 0f);
                state.participantTpMax.put(BattleState.PARTY_MEMBER_UUID, partyStats.maxTp());
            }
        }

        // Add secondary active recruit as a second party member participant
        RecruitData.PlayerRecruits secondaryRecruits = RecruitData.get(player.method_5682()).getOrCreate(uuid);
        int slot2 = secondaryRecruits.secondActiveRecruit;
        if (slot2 >= 0) {
            if (slot2 >= 1000) {
                int ci = slot2 - 1000;
                if (ci < secondaryRecruits.customRecruits.size()) {
                    var customRecruit = secondaryRecruits.customRecruits.get(ci);
                    float customMax = RecruitData.maxHp(customRecruit.state);
                    float customHp = customRecruit.state.hp >= 0 ? Math.min(customRecruit.state.hp, customMax) : customMax;
                    state.addParticipant(BattleState.PARTY_MEMBER_UUID_2, customRecruit.name,
                        customRecruit.playerClass, customHp, customMax);
                    state.participantTp.put(BattleState.PARTY_MEMBER_UUID_2, 0f);
                    state.participantTpMax.put(BattleState.PARTY_MEMBER_UUID_2, customRecruit.state.stats.maxTp());
                    setRecruitGimmick(state, BattleState.PARTY_MEMBER_UUID_2, customRecruit.state.equippedAccessory);
                }
            } else if (slot2 < Recruit.values().length) {
                RecruitData.RecruitState secondRecruitState = secondaryRecruits.recruits[slot2];
                if (secondRecruitState.unlocked) {
                    Recruit secondRecruit = Recruit.values()[slot2];
                    float secondRecruitMax = RecruitData.maxHp(secondRecruitState);
                    float secondRecruitHp = secondRecruitState.hp >= 0 ? Math.min(secondRecruitState.hp, secondRecruitMax) : secondRecruitMax;
                    state.addParticipant(BattleState.PARTY_MEMBER_UUID_2, secondRecruit.displayName,
                        secondRecruit.playerClass, secondRecruitHp, secondRecruitMax);
                    state.participantTp.put(BattleState.PARTY_MEMBER_UUID_2, 0f);
                    state.participantTpMax.put(BattleState.PARTY_MEMBER_UUID_2, secondRecruitState.stats.maxTp());
                    setRecruitGimmick(state, BattleState.PARTY_MEMBER_UUID_2, secondRecruitState.equippedAccessory);
                }
            }
        }
        // Set tpMax with the player's own calculated value
        state.participantTpMax.put(uuid, prog.playerStats.maxTp());

        // Apply offhand gimmick effects
        if (prog.equippedAccessory != null && !prog.equippedAccessory.method_7960()) {
            OffhandGimmick accGimmick = OffhandGimmick.fromStack(prog.equippedAccessory);
            if (accGimmick != OffhandGimmick.NONE) {
                state.offhandGimmicks.put(uuid, accGimmick);
            }
        }

        // Apply soul type effects
        if (prog.soulType == SoulType.BRAVERY) {
            // Bravery soul: +25 TP at battle start
            state.addTp(uuid, 25f);
        }

        // TP Surge card: +40 TP at battle start
        {
            RogueliteData rogueDataTp = RogueliteData.get(player.method_5682());
            RogueliteData.PlayerRogueData rogueRdTp = rogueDataTp.players.get(uuid);
            if (rogueRdTp != null && rogueRdTp.inRun && rogueRdTp.uniqueCards.contains("TP_SURGE")) {
                state.addTp(uuid, 40f);
            }
        }

        // Heart's Locket (Human): full restore of HP and TP at battle start
        if (prog.equippedAccessory != null
                && OffhandGimmick.fromStack(prog.equippedAccessory) == OffhandGimmick.HEART_LOCKET
                && prog.playerRace == CharacterRace.HUMAN) {
            player.method_6033(player.method_6063()); // full HP heal
            state.participantHp.put(uuid, player.method_6063());
            state.addTp(uuid, state.sharedTpMax); // full TP bar
            TARGET_HEALTH.put(uuid, player.method_6063());
            // Notify clients of the new TP
            BattleNetworking.broadcastSharedTp(state, player.method_5682().method_3760());
        }

        // Track HP
        TARGET_HEALTH.put(uuid, player.method_6032());
        downedPlayers.remove(uuid); // fresh battle — not downed

        activeBattles.put(uuid, state);

        // Freeze the enemy
        if (enemy instanceof class_1308 mobEnemy) {
            freezeMob(mobEnemy);
        } else {
            frozenEntityIds.add(enemy.method_5628());
        }
        battleByMob.put(enemy.method_5628(), state);
        // Ensure stat affinities are rolled before sending to clients
        MobLevelManager.ensureAffinities(enemy);
        // Store primary enemy HP in multi-enemy maps
        state.enemyHpMap.put(enemy.method_5628(), state.entityCurrentHp);
        state.enemyMaxHpMap.put(enemy.method_5628(), state.entityMaxHp);
        state.enemyNames.put(enemy.method_5628(), state.entityName);
        // If primary enemy is an elite, initialize boss life tracking from its tier
        int eliteTier = EliteMobManager.getTier(enemy.method_5667());
        if (eliteTier >= 0) {
            int[] livesPerTier = {1, 2, 3, 4, 4};
            state.bossDifficultyOrdinal = eliteTier;
            state.bossMaxLives = livesPerTier[Math.min(eliteTier, livesPerTier.length - 1)];
            state.bossLivesRemaining = state.bossMaxLives;
        }

        // Find up to 2 additional nearby hostile mobs to join the battle
        if (player.method_37908() instanceof class_3218 sw) {
            class_238 searchBox = new class_238(
                enemy.method_23317() - 7, enemy.method_23318() - 4, enemy.method_23321() - 7,
                enemy.method_23317() + 7, enemy.method_23318() + 4, enemy.method_23321() + 7);
            List<class_1309> nearby = new ArrayList<>();
            for (class_1309 ent : sw.method_8390(class_1309.class, searchBox,
                    e -> e != enemy && e.method_5805()
                      && !(e instanceof class_1657)
                      && e instanceof class_1588
                      && !frozenEntityIds.contains(e.method_5628())
                      && !battleByMob.containsKey(e.method_5628()))) {
                nearby.add(ent);
                if (nearby.size() >= 2) break;
            }
            for (class_1309 extra : nearby) {
                state.extraEnemyIds.add(extra.method_5628());
                if (extra instanceof class_1308 extraMobFreeze) {
                    freezeMob(extraMobFreeze);
                } else {
                    frozenEntityIds.add(extra.method_5628());
                }
                battleByMob.put(extra.method_5628(), state);
                MobLevelManager.ensureAffinities(extra);
                // Apply the same rogue scale to extra enemies so their HP is also boosted
                float extraScaledMax = Math.min(1024f, extra.method_6063() * rogueScale);
                if (rogueScale > 1.0f && extra instanceof class_1308 extraMob) {
                    class_1324 extraHpInst = extraMob.method_5996(class_5134.field_23716);
                    if (extraHpInst != null) {
                        class_2960 ROGUE_HP_MOD = class_2960.method_60655("turnbattle", "d4e5f6a7-0004-0000-0000-000000000001");
                        extraHpInst.method_6200(ROGUE_HP_MOD);
                        float extraCurrentMax = (float) extraHpInst.method_6194();
                        float extraBonus = extraScaledMax - extraCurrentMax;
                        if (extraBonus > 0f) {
                            extraHpInst.method_26837(new class_1322(ROGUE_HP_MOD, extraBonus, class_1322.class_1323.field_6328));
                        }
                        extraMob.method_6033(extraMob.method_6063());
                    }
                }
                state.enemyHpMap.put(extra.method_5628(), extra.method_6032());
                state.enemyMaxHpMap.put(extra.method_5628(), extraScaledMax);
                state.enemyNames.put(extra.method_5628(), extra.method_5476().getString());
                state.enemyTypeKeys.put(extra.method_5628(), class_1299.method_5890(extra.method_5864()).toString());
                // If this extra mob is an elite and we haven't set boss state yet, use it
                if (state.bossLivesRemaining <= 0) {
                    int extraEliteTier = EliteMobManager.getTier(extra.method_5667());
                    if (extraEliteTier >= 0) {
                        int[] livesPerTier = {1, 2, 3, 4, 4};
                        state.bossDifficultyOrdinal = extraEliteTier;
                        state.bossMaxLives = livesPerTier[Math.min(extraEliteTier, livesPerTier.length - 1)];
                        state.bossLivesRemaining = state.bossMaxLives;
                    }
                }
            }
        }

        // Pick a random element from all participating enemies
        List<Element> elements = new ArrayList<>();
        elements.add(ElementRegistry.getElement(enemy));
        if (player.method_37908() instanceof class_3218 serverWorld) {
            for (int eid : state.extraEnemyIds) {
                class_1297 extra = serverWorld.method_8469(eid);
                if (extra instanceof class_1309 livingEntity)
                    elements.add(ElementRegistry.getElement(livingEntity));
            }
        }
        // Filter out NONE — only keep meaningful elements
        elements.removeIf(e -> e == Element.NONE);
        state.battleElement = elements.isEmpty() ? Element.NONE
            : elements.get(RNG.nextInt(elements.size()));

        // Send battle start packet
        BattleNetworking.sendBattleStart(player, state, prog);

        // Log entry
        state.pushLog("A battle with " + state.entityName + " begins!");

        // Notify darkness constriction
        if (state.darknessConstricting) {
            state.pushLog("Darkness constricts you... TP gain reduced outside of ACTing");
        }
        // Notify the player's party of the battle
        PlayerPartyManager.onMemberEnteredBattle(player.method_5682(), player.method_5667(), state);
    }

    // ── Mid-battle join ───────────────────────────────────────────────────

    /**
     * Adds a living player to an existing battle; players already in a battle,
     * dead or not alive are skipped.
     */
    public static void addPlayerToExistingBattle(class_3222 player, BattleState state) {
        if (activeBattles.containsKey(player.method_5667())) return;
        if (player.method_5805() && !player.method_29504()) {
            joinBattle(player, state);
            return;
        }
    }

    private static void joinBattle(class_3222 player, BattleState state) {
        UUID uuid = player.method_5667();

        BattleData data = BattleData.get(player.method_5682());
        BattleData.PlayerProgress prog = data.getOrCreate(uuid);
        PlayerClass cls = prog.playerClass;

        // Remove any recruit/party members when another player joins
        if (state.participantOrder.contains(BattleState.PARTY_MEMBER_UUID))
            state.removeParticipant(BattleState.PARTY_MEMBER_UUID);
        if (state.participantOrder.contains(BattleState.PARTY_MEMBER_UUID_2))
            state.removeParticipant(BattleState.PARTY_MEMBER_UUID_2);

        // Register participant
        state.addParticipant(uuid, getPlayerDisplayName(player), cls,
            player.method_6032(), player.method_6063());
        state.participantTpMax.put(uuid, prog.playerStats.maxTp());

        // Track HP
        TARGET_HEALTH.put(uuid, player.method_6032());
        downedPlayers.remove(uuid); // new joiner is never downed

        // Track in activeBattles
        activeBattles.put(uuid, state);

        // Soul / gimmick handling
        if (prog.soulType == SoulType.BRAVERY) state.addTp(uuid, 25f);
        if (prog.equippedAccessory != null && !prog.equippedAccessory.method_7960()) {
            OffhandGimmick accGimmick = OffhandGimmick.fromStack(prog.equippedAccessory);
            if (accGimmick != OffhandGimmick.NONE) state.offhandGimmicks.put(uuid, accGimmick);
        }
        // Heart's Locket (Human): full restore of HP and TP at battle join
        if (prog.equippedAccessory != null
                && OffhandGimmick.fromStack(prog.equippedAccessory) == OffhandGimmick.HEART_LOCKET
                && prog.playerRace == CharacterRace.HUMAN) {
            player.method_6033(player.method_6063());
            state.participantHp.put(uuid, player.method_6063());
            state.addTp(uuid, state.sharedTpMax);
            TARGET_HEALTH.put(uuid, player.method_6063());
            BattleNetworking.broadcastSharedTp(state, player.method_5682().method_3760());
        }

        // While an enemy result is pending, register the joiner in pendingEnemyResults.
        // Skip for PvP battles — there is no enemy mob to report a result.
        if (state.phase == BattleState.Phase.AWAITING_ENEMY_RESULT && !state.isPvp) {
            int mobId = state.entityNetworkId;
            Set<UUID> reported = pendingEnemyResults.computeIfAbsent(mobId, k -> new HashSet<>());
            reported.add(uuid);
        }

        // Send appropriate start packet
        if (state.isPvp) {
            BattleNetworking.sendPvpBattleStart(player, state, prog);
        } else {
            BattleNetworking.sendBattleStart(player, state, prog);
        }
        // Broadcast updated participant list
        BattleNetworking.broadcastParticipantUpdate(state, player.method_5682().method_3760());
        // During the player turn, notify whoever acts now
        if (state.phase == BattleState.Phase.PLAYER_TURN && !state.participantOrder.isEmpty()) {
            class_3324 playerManager = player.method_5682().method_3760();
            UUID nowActing = state.currentParticipant();
            if (isRecruitSlot(nowActing)) {
                class_3222 owner = playerManager.method_14602(state.playerUuid);
                if (owner != null) BattleNetworking.sendPartyMemberTurn(owner, state, nowActing);
            } else {
                class_3222 actingPlayer = playerManager.method_14602(nowActing);
                if (actingPlayer != null) BattleNetworking.sendTurnNotice(actingPlayer, state);
            }
        }
    }

}
