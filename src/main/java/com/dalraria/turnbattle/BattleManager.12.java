package com.dalraria.turnbattle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2540;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Static, process-wide battle bookkeeping keyed by player UUID or entity network id; nothing here
 * is synchronized, so every method assumes it runs on the server thread.
 */
public class BattleManager {
    public static final Map<UUID, BattleState> activeBattles = new HashMap<>();
    public static final Set<Integer> frozenEntityIds = new HashSet<>();
    private static final Set<UUID> secondWindUsed;
    private static final Map<Integer, BattleState> battleByMob;
    private static volatile boolean applyBattleDamage;
    private static final Random RNG;
    public static final Map<UUID, Float> TARGET_HEALTH;
    private static final Map<UUID, Integer> patienceRegenTicks;
    public static final Map<UUID, Long> battleCooldowns;
    public static final Map<UUID, Long> runInvincibleUntil;
    private static final Set<UUID> downedPlayers;
    private static final Map<Integer, Set<UUID>> pendingEnemyResults;
    private static final Map<Integer, Long> pendingEnemyResultsStartTick;
    /**
     * Tears down one battle: untracks and unfreezes every enemy, resolves rewards, cooldowns and
     * invincibility per real player, and notifies clients. Recruit slots in participantOrder use
     * fixed placeholder UUIDs and are skipped wherever a player lookup follows.
     */
    public static void endBattle(BattleState state, MinecraftServer server, String outcome) {
        // ── PvP: no enemy mob to clean up, just end for both participants ──
        if (state.isPvp) {
            // Iterates a copy so cleanup cannot disturb participantOrder mid-loop. PvP returns
            // early, so none of the mob, EXP, elite or boss handling below runs for it.
            for (UUID pid : new ArrayList<>(state.participantOrder)) {
                if (pid.equals(BattleState.PARTY_MEMBER_UUID)) continue;
                if (pid.equals(BattleState.PARTY_MEMBER_UUID_2)) continue;
                activeBattles.remove(pid);
                TARGET_HEALTH.remove(pid);
                patienceRegenTicks.remove(pid);
                secondWindUsed.remove(pid);
                downedPlayers.remove(pid);
                // Clear any lingering run-end invincibility
                if (runInvincibleUntil.remove(pid) != null) {
                    net.minecraft.class_3222 ppInv = server.method_3760().method_14602(pid);
                    if (ppInv != null) ppInv.method_5684(false);
                }
                // 100 ticks is 5 seconds at 20 ticks per second. The tick source is whatever level
                // the server iterates first, unlike the overworld clock used in the PvE path.
                battleCooldowns.put(pid, server.method_3738().iterator().next().method_8510() + 100L);
                net.minecraft.class_3222 pp = server.method_3760().method_14602(pid);
                // Offline players are still untracked above, but get no packet and no lethal
                // damage.
                if (pp == null) continue;
                // In PvP, outcome is flipped per participant: winner sees "win", loser sees "lose";
                // other outcomes pass through to each player's own client.
                String pOutcome;
                if ("win".equals(outcome)) {
                    // state.playerUuid is the reference side: a "win" from its view is a "lose"
                    // for the opponent, and vice versa.
                    pOutcome = pid.equals(state.playerUuid) ? "win" : "lose";
                } else if ("lose".equals(outcome)) {
                    pOutcome = pid.equals(state.playerUuid) ? "lose" : "win";
                } else {
                    pOutcome = outcome; // "run", etc.
                }
                class_2540 buf = PacketByteBufs.create();
                buf.method_10814(pOutcome);
                // PvP awards no EXP; the int slot stays so the packet matches the PvE BATTLE_END
                // layout of outcome then EXP.
                buf.method_53002(0);
                Net121.sendToClient(pp, TurnBattleMod.BATTLE_END, buf);
                // If this player lost, deal lethal damage
                if ("lose".equals(pOutcome) && pp.method_5805()) {
                    // The flag is raised only around this call and always cleared in finally, even
                    // if damage throws, so other code can tell battle-caused damage from ordinary
                    // damage.
                    applyBattleDamage = true;
                    // Damage of 100 times the player's max health is meant to exceed any remaining
                    // health plus reductions.
                    try { pp.method_5643(pp.method_48923().method_48831(), pp.method_6063() * 100f); }
                    finally { applyBattleDamage = false; }
                }
            }
            pendingEnemyResults.remove(state.entityNetworkId);
            pendingEnemyResultsStartTick.remove(state.entityNetworkId);
            return;
        }

        // Remove primary enemy from tracking and unfreeze
        battleByMob.remove(state.entityNetworkId);
        frozenEntityIds.remove(state.entityNetworkId);
        // Unfreeze the mob in the player's world
        {
            net.minecraft.class_3222 entityPlayer = server.method_3760().method_14602(state.playerUuid);
            // Entity ids are resolved only in the starting player's level; if that player is
            // offline, the frozen flag stays on the mob even though tracking is removed.
            net.minecraft.class_3218 entityWorld = (entityPlayer != null && entityPlayer.method_37908() instanceof net.minecraft.class_3218 sw)
                    ? sw : null;
            if (entityWorld != null) {
                net.minecraft.class_1297 entityEnt = entityWorld.method_8469(state.entityNetworkId);
                if (entityEnt instanceof net.minecraft.class_1308 entityMob) {
                    entityMob.method_5977(false);
                }
            }
        }
        // Clean up any pending enemy results for this battle
        pendingEnemyResults.remove(state.entityNetworkId);
        pendingEnemyResultsStartTick.remove(state.entityNetworkId);
        // Untrack and unfreeze the primary enemy in the player's world
        battleByMob.remove(state.primaryEnemyId);
        frozenEntityIds.remove(state.primaryEnemyId);
        {
            net.minecraft.class_3222 primaryPlayer = server.method_3760().method_14602(state.playerUuid);
            net.minecraft.class_3218 primaryWorld = (primaryPlayer != null && primaryPlayer.method_37908() instanceof net.minecraft.class_3218 primarySw)
                    ? primarySw : null;
            if (primaryWorld != null) {
                net.minecraft.class_1297 primaryOwnerEnt = primaryWorld.method_8469(state.primaryEnemyId);
                if (primaryOwnerEnt instanceof net.minecraft.class_1308 primaryMob) {
                    primaryMob.method_5977(false);
                }
            }
        }
        // Clears any entry stored under the shared recruit placeholder UUID.
        activeBattles.remove(BattleState.PARTY_MEMBER_UUID);
        // Remove and unfreeze all extra enemies in the player's world — also remove their battleByMob entries
        {
            net.minecraft.class_3222 extraPlayer = server.method_3760().method_14602(state.playerUuid);
            net.minecraft.class_3218 extraWorld = (extraPlayer != null && extraPlayer.method_37908() instanceof net.minecraft.class_3218 extraSw)
                    ? extraSw : null;
            for (int eid : new ArrayList<>(state.extraEnemyIds)) {
                battleByMob.remove(eid);
                frozenEntityIds.remove(eid);
                if (extraWorld != null) {
                    net.minecraft.class_1297 extraOwnerEnt = extraWorld.method_8469(eid);
                    if (extraOwnerEnt instanceof net.minecraft.class_1308 extraOwnerMob) {
                        extraOwnerMob.method_5977(false);
                    }
                }
            }
        }
        // Remove defeated mobs from the world on win or mercy
        if ("win".equals(outcome) || "mercy".equals(outcome)) {
            net.minecraft.class_3222 killerPlayer = server.method_3760().method_14602(state.playerUuid);
            // Unlike the unfreeze blocks, this falls back to the overworld when the player is
            // offline, so mobs can still be removed there.
            net.minecraft.class_3218 world = (killerPlayer != null && killerPlayer.method_37908() instanceof net.minecraft.class_3218 sw)
                    ? sw : server.method_3847(net.minecraft.class_1937.field_25179);
            BestiaryData bestiary = BestiaryData.get(server);
            boolean killed = "win".equals(outcome);
            // Virtual enemies have no real entity, so there is nothing to record, loot or remove.
            if (world != null && !state.isVirtualEnemy) {
                net.minecraft.class_1297 primaryEnt = world.method_8469(state.primaryEnemyId);
                if (primaryEnt instanceof net.minecraft.class_1309 le) {
                    bestiary.recordDefeat(state.playerUuid, le.method_5864());
                    dropBattleLoot(le, world, killed, killerPlayer);
                }
                if (primaryEnt != null) {
                    // The dragon takes a separate removal call instead of the plain discard used
                    // for other entities.
                    if (primaryEnt instanceof net.minecraft.class_1510 dragon) { dragon.method_5768(); } else primaryEnt.method_31472();
                }
                // If the trigger entity differs from the primary enemy, remove the original too
                if (state.primaryEnemyId != state.entityNetworkId) {
                    net.minecraft.class_1297 origEnt = world.method_8469(state.entityNetworkId);
                    if (origEnt instanceof net.minecraft.class_1309 le) {
                        bestiary.recordDefeat(state.playerUuid, le.method_5864());
                        dropBattleLoot(le, world, killed, killerPlayer);
                    }
                    if (origEnt != null) {
                        if (origEnt instanceof net.minecraft.class_1510 dragon) { dragon.method_5768(); } else origEnt.method_31472();
                    }
                }
                for (int eid : new ArrayList<>(state.extraEnemyIds)) {
                    net.minecraft.class_1297 extraEnt = world.method_8469(eid);
                    if (extraEnt instanceof net.minecraft.class_1309 le) {
                        bestiary.recordDefeat(state.playerUuid, le.method_5864());
                        dropBattleLoot(le, world, killed, killerPlayer);
                    }
                    // Extra enemies are always discarded directly, with no dragon branch.
                    if (extraEnt != null) extraEnt.method_31472();
                }
            }
        }
        // Calculate combined EXP reward
        boolean giveExp = ("win".equals(outcome) || "mercy".equals(outcome));
        net.minecraft.class_3222 expPlayerEarly = server.method_3760().method_14602(state.playerUuid);
        net.minecraft.class_3218 expWorldEarly = (expPlayerEarly != null && expPlayerEarly.method_37908() instanceof net.minecraft.class_3218 sw2)
                ? sw2 : server.method_3847(net.minecraft.class_1937.field_25179);
        int expGained = 0;
        if (giveExp) {
            // EXP is summed over every enemy in enemyMaxHpMap: max HP times 0.5 times that
            // entity's multiplier, at least 2 each. Example: 20 HP with multiplier 1.5 gives 15; 3
            // HP gives 1, raised to 2.
            for (java.util.Map.Entry<Integer, Float> entry : state.enemyMaxHpMap.entrySet()) {
                int    eid   = entry.getKey();
                float  maxHp = entry.getValue();
                // Look up the per-entity exp multiplier in the player's world
                float expMult = 1.0f;
                if (expWorldEarly != null) {
                    net.minecraft.class_1297 ent = expWorldEarly.method_8469(eid);
                    // Entities already discarded above no longer resolve here, so they fall back
                    // to multiplier 1.0.
                    if (ent instanceof net.minecraft.class_1309 le) expMult = MobLevelManager.getMobExpMult(le);
                }
                expGained += Math.max(2, (int)(maxHp * 0.5f * expMult));
            }
            // Guarantees at least 2 EXP even when the map is empty.
            expGained = Math.max(2, expGained);
            // Elite mob bonus
            int _eliteTier = EliteMobManager.getTier(state.entityUuid);
            if (_eliteTier < 0 && state.primaryEnemyId >= 0) {
                _eliteTier = -1;
            }
            // Negative tiers and tiers outside the multiplier table get no elite bonus. Example:
            // 40 EXP at a 1.5x tier becomes 60.
            if (_eliteTier >= 0 && _eliteTier < EliteMobManager.EXP_MULT.length) {
                expGained = Math.round(expGained * EliteMobManager.EXP_MULT[_eliteTier]);
            }
            // Boss beacon bonus
            if (state.bossBeaconPos != null && state.bossDifficultyOrdinal >= 0
                    && state.bossDifficultyOrdinal < BossBeaconManager.EXP_MULT.length) {
                expGained = Math.round(expGained * BossBeaconManager.EXP_MULT[state.bossDifficultyOrdinal]);
            }
        }
        // Recruit HP carried over from the battle (-1 if no party member took part)
        float savedPartyHp    = state.participantHp.getOrDefault(
                BattleState.PARTY_MEMBER_UUID, -1f);
        boolean restoreParty  = false; // always false: recruits keep their battle HP on win or mercy
        // Cleanup runs for every real participant. Rewards, packets and recruit HP apply only to
        // those online.
        for (java.util.UUID pid : new ArrayList<>(state.participantOrder)) {
            if (pid.equals(BattleState.PARTY_MEMBER_UUID)) continue;
            if (pid.equals(BattleState.PARTY_MEMBER_UUID_2)) continue;
            activeBattles.remove(pid);
            TARGET_HEALTH.remove(pid);
            patienceRegenTicks.remove(pid);
            secondWindUsed.remove(pid);
            downedPlayers.remove(pid);
            // ── Set battle cooldown ──
            if (!"lose".equals(outcome)) {
                // Every outcome except a loss grants the 5-second immunity window
                long expiry = server.method_30002().method_8510() + 100L;
                battleCooldowns.put(pid, expiry);
                // Invincibility is not granted inside the Depths, but the cooldown still is.
                if (("run".equals(outcome) || "win".equals(outcome) || "mercy".equals(outcome))
                        && !com.dalraria.turnbattle.DepthsDescentManager.isInDepths(pid)) {
                    // Invincible until the cooldown tick
                    runInvincibleUntil.put(pid, expiry);
                    net.minecraft.class_3222 pp2 = server.method_3760().method_14602(pid);
                    if (pp2 != null) pp2.method_5684(true);
                }
            }
            net.minecraft.class_3222 ppCleanup = server.method_3760().method_14602(pid);
            if (ppCleanup != null) {
                if (StoryManager.isKrisBattle(ppCleanup, state.primaryEnemyId)) {
                    StoryManager.onKrisBattleEnd(ppCleanup, outcome);
                }
                if (ppCleanup != null && ("win".equals(outcome) || "mercy".equals(outcome))) {
                    if ("minecraft:pillager".equals(state.entityTypeKey)) {
                    }
                }
            }
            net.minecraft.class_3222 pp = server.method_3760().method_14602(pid);
            if (pp == null) continue;
            if ("lose".equals(outcome)) {
                RogueliteManager.onPlayerDeath(pp);
            }
            // Restore recruit HP (full on loss, battle HP otherwise)
            if (!giveExp && savedPartyHp >= 0) {
                BattleData      data = BattleData.get(server);
                BattleData.PlayerProgress prog = data.getOrCreate(pid);
                // An active custom or roster recruit takes precedence over the legacy party
                // member.
                RecruitData.RecruitState rsNE = getActiveRecruit(server, pid);
                if (rsNE != null) {
                    float rMax = RecruitData.maxHp(rsNE);
                    rsNE.hp = "lose".equals(outcome) ? rMax : Math.max(1f, savedPartyHp);
                    RecruitData.get(server).method_80();
                } else if (prog.partyMember != PartyMember.NONE) {
                    int mi2 = prog.partyMember.ordinal();
                    float partyMax = computePartyMemberMaxHp(prog.partyLevels[mi2], prog.partyStats[mi2]);
                    prog.partyMemberHp = "lose".equals(outcome) ? partyMax : Math.max(1f, savedPartyHp);
                    data.method_80();
                }
            }
            if (giveExp) {
                // Apply EXP and handle level-up (recruit levels handled via onPlayerLevelUp below)
                BattleData data = BattleData.get(server);
                // Apply EXP Multiplier from Rogue-lite
                int finalExp = expGained;
                RogueliteData rogueDataExp = RogueliteData.get(server);
                RogueliteData.PlayerRogueData rdExp = rogueDataExp.players.get(pid);
                if (rdExp != null && rdExp.inRun && rdExp.expMultiplierLevel > 0) {
                    finalExp = (int)(finalExp * (1.0f + rdExp.expMultiplierLevel * 0.2f));
                }
                int levelsGained = data.addExp(pid, finalExp);
                BattleData.PlayerProgress prog = data.getOrCreate(pid);
                RecruitData rd2 = RecruitData.get(server);
                if (levelsGained > 0) {
                    // onPlayerLevelUp is called once per level gained, so multi-level jumps are
                    // applied step by step.
                    for (int lg = 0; lg < levelsGained; lg++) rd2.onPlayerLevelUp(pid);
                    rd2.method_80();
                }
                // Carry recruit HP over from the battle
                RecruitData.RecruitState rsEnd2 = getActiveRecruit(server, pid);
                if (rsEnd2 != null) {
                    if (savedPartyHp >= 0) {
                        float rMax2 = RecruitData.maxHp(rsEnd2);
                        // restoreParty is always false, so this keeps the battle HP floored at 1.
                        rsEnd2.hp = restoreParty ? rMax2 : Math.max(1f, savedPartyHp);
                    }
                    rd2.method_80();
                } else if (savedPartyHp >= 0 && prog.partyMember != PartyMember.NONE) {
                    int mi3 = prog.partyMember.ordinal();
                    float partyMax = computePartyMemberMaxHp(prog.partyLevels[mi3], prog.partyStats[mi3]);
                    prog.partyMemberHp = restoreParty ? partyMax : Math.max(1f, savedPartyHp);
                }
                data.method_80();
                net.minecraft.class_3222 ppForFountain = server.method_3760().method_14602(pid);
                if (ppForFountain != null) {
                    net.minecraft.class_5321<net.minecraft.class_1937> wDim = ppForFountain.method_37908().method_27983();
                    if (com.dalraria.turnbattle.DarkFountainManager.isDarkWorld(wDim)) {
                    }
                }
                // Fire questline branch handler
                if (state.questlineBattleId != null) {
                    boolean won   = "win".equals(outcome) || "mercy".equals(outcome);
                    boolean spared = "mercy".equals(outcome);
                    net.minecraft.class_3222 ppQl = server.method_3760().method_14602(pid);
                    if (ppQl != null) {
                        // ORI special case: record Antonio sparing before the standard handler
                        if ("ori".equals(state.questlineBattleId)) {
                            BattleData.PlayerProgress qlProg = BattleData.get(server).getOrCreate(pid);
                            // The sparing flag is recorded only at questline node 0, and before
                            // the generic handler advances the questline.
                            if (qlProg.questlineNodeIndex == 0) {
                                QuestlineManager.recordAntonioSpared(pid, spared);
                            }
                        }
                        QuestlineManager.onQuestlineBattleEnd(ppQl, won);
                    }
                    // Cleared so the questline handler cannot fire twice for the same state.
                    state.questlineBattleId = null;
                }
                // Record enemy defeat for Morality
                net.minecraft.class_3222 ppMorality = server.method_3760().method_14602(pid);
                // Morality is updated only on win or mercy, because this sits inside the giveExp
                // branch.
                if (ppMorality != null) MoralityManager.onBattleEnd(ppMorality, outcome);
                // Send level update
                net.minecraft.class_3222 ppForLvl = server.method_3760().method_14602(pid);
                if (levelsGained > 0) {
                    // Apply MC stat bonuses directly
                    MobLevelManager.applyPlayerStats(pp, prog.level, prog.playerStats);
                    // Heals after applying stats, so the fill reaches the new, higher maximum.
                    pp.method_6033(pp.method_6063()); // heal to new max HP
                    // If in roguelite run, apply level up perks
                    RogueliteData rogueData = RogueliteData.get(server);
                    RogueliteData.PlayerRogueData rd = rogueData.players.get(pid);
                    if (rd != null && rd.inRun) RogueliteManager.onLevelUpInRun(pp);
                }
                class_2540 lvlBuf = PacketByteBufs.create();
                // Payload order is level, current EXP, EXP needed for the next level, then a
                // level-up flag; the client reads it in the same order.
                lvlBuf.method_53002(prog.level);
                lvlBuf.method_53002(prog.exp);
                lvlBuf.method_53002(BattleData.expNeeded(prog.level));
                lvlBuf.method_52964(levelsGained > 0);
                Net121.sendToClient(pp, TurnBattleMod.LEVEL_UPDATE, lvlBuf);
            }
            class_2540 buf = PacketByteBufs.create();
            buf.method_10814(outcome);
            // Every player receives the same pre-multiplier expGained, not their
            // rogue-lite-boosted amount.
            buf.method_53002(expGained);
            Net121.sendToClient(pp, TurnBattleMod.BATTLE_END, buf);
        }
        // Signal the Descent system that this battle ended
        if (state.depthsFountainKey != null) {
            // For the Descent, running counts as resolved successfully, just like a win or mercy.
            boolean won = "win".equals(outcome) || "mercy".equals(outcome) || "run".equals(outcome);
            com.dalraria.turnbattle.DepthsDescentManager.onBattleResolved(server, state.depthsFountainKey, won);
            // Nulled so a repeated endBattle on the same state cannot signal the Descent twice.
            state.depthsFountainKey = null;
        }
        // Elite drop (win/mercy only)
        int eliteTierEnd = EliteMobManager.getTier(state.entityUuid);
        // Elite loot is granted once per battle, not per player, and the elite record is then
        // dropped.
        if (eliteTierEnd >= 0 && ("win".equals(outcome) || "mercy".equals(outcome))) {
            EliteMobManager.grantLoot(server, state, eliteTierEnd);
            EliteMobManager.remove(state.entityUuid);
        }
        // Boss beacon post-battle handling
        if (state.bossBeaconPos != null) {
            if ("win".equals(outcome) || "mercy".equals(outcome)) {
                // Give each player boss loot
                if (state.bossDifficultyOrdinal >= 0) {
                    int itemCount = BossBeaconManager.getBossItemCount(state.bossDifficultyOrdinal);
                    for (java.util.UUID pid : new ArrayList<>(state.participantOrder)) {
                        if (pid.equals(BattleState.PARTY_MEMBER_UUID)) continue;
                        if (pid.equals(BattleState.PARTY_MEMBER_UUID_2)) continue;
                        net.minecraft.class_3222 pp2 = server.method_3760().method_14602(pid);
                        if (pp2 == null) continue;
                        BattleData bData2 = BattleData.get(server);
                        BattleData.PlayerProgress bProg2 = bData2.getOrCreate(pid);
                        net.minecraft.class_1792 lootItem = BossBeaconManager.getBossLootItem(bProg2.level, RNG);
                        int cappedCount = itemCount;
                        // Some loot items have per-item count caps, 5 and 1, applied after the
                        // difficulty-based count.
                        if (lootItem == net.minecraft.class_1802.field_8477) {
                            cappedCount = Math.min(cappedCount, 5);
                        } else if (lootItem == net.minecraft.class_1802.field_22020) {
                            cappedCount = Math.min(cappedCount, 1);
                        }
                        net.minecraft.class_1799 loot = new net.minecraft.class_1799(lootItem, cappedCount);
                        // If the item does not fit in the inventory, it is dropped at the player's
                        // feet.
                        if (!pp2.method_31548().method_7394(loot)) pp2.method_7328(loot, false);
                        pp2.method_7353(net.minecraft.class_2561.method_43470(
                                "✦ Boss defeated!  +" + cappedCount + "x " + lootItem.method_7848().getString() + "!")
                                .method_27692(net.minecraft.class_124.field_1065), false);
                    }
                }
                BossBeaconManager.onBossVictory(server, state);
            } else {
                // Player fled or lost — delete the boss entity
                net.minecraft.class_3218 bossWorld = server.method_3847(net.minecraft.class_1937.field_25179);
                if (bossWorld != null) {
                    net.minecraft.class_1297 bossEnt = bossWorld.method_8469(state.primaryEnemyId);
                    if (bossEnt != null) bossEnt.method_31472();
                }
            }
        }
    }
    /**
     * Convenience overload that takes the server from the player.
     */
    public static void endBattle(class_3222 player, BattleState state, String outcome) {
        endBattle(state, player.method_5682(), outcome);
    }
    /**
     * Starts the bash quick-time event. Only the acting participant, or the owning player on a
     * recruit's turn, may trigger it, and only during PLAYER_TURN.
     */
    public static void onBashQteRoll(class_3222 player, int targetIndex) {
        UUID uuid = player.method_5667();
        BattleState state = activeBattles.get(uuid);
        if (state == null || state.phase != BattleState.Phase.PLAYER_TURN) return;
        UUID actor = state.currentParticipant();
        boolean actorIsAnyPartyMember = isRecruitSlot(actor);
        if (!actor.equals(uuid) && !(actorIsAnyPartyMember && state.playerUuid.equals(uuid))) return;
        BattleData data = BattleData.get(player.method_5682());
        CharStats actorStats;
        if (actorIsAnyPartyMember) {
            RecruitData rd = RecruitData.get(player.method_5682());
            RecruitData.PlayerRecruits pr = rd.getOrCreate(state.playerUuid);
            boolean isSlot2 = actor.equals(BattleState.PARTY_MEMBER_UUID_2);
            int slotCode = isSlot2 ? pr.secondActiveRecruit : pr.activeRecruit;
            // Slot codes of 1000 and up index customRecruits (code - 1000); codes from 0 up to the
            // Recruit count index the fixed roster. Anything else, including an out-of-range
            // custom index, falls back to effective stats.
            if (slotCode >= 1000) {
                int ci = slotCode - 1000;
                actorStats = ci < pr.customRecruits.size()
                        ? pr.customRecruits.get(ci).state.stats
                        : getEffectiveStats(actor, data.getOrCreate(state.playerUuid));
            } else if (slotCode >= 0 && slotCode < Recruit.values().length) {
                actorStats = pr.recruits[slotCode].stats;
            } else {
                actorStats = getEffectiveStats(actor, data.getOrCreate(state.playerUuid));
            }
        } else {
            actorStats = getEffectiveStats(actor, data.getOrCreate(actor));
        }
        // The crit is rolled on the server before the QTE starts, so the client only learns the
        // result and cannot influence it.
        boolean crit = RNG.nextFloat() < actorStats.critChance();
        float critZoneCenter = 0.10f;
        // Store the pending crit and target for this actor
        state.pendingBashCrit.put(actor, crit);
        state.pendingBashTarget.put(actor, targetIndex);
        // Broadcast the QTE start to the battle's participants
        BattleNetworking.broadcastBashQteStart(state, player.method_5682().method_3760(), actor, targetIndex, crit, critZoneCenter);
    }
}
