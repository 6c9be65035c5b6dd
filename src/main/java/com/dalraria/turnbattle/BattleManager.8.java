package com.dalraria.turnbattle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_3222;
import net.minecraft.class_3324;

public class BattleManager {

    public static final Map<UUID, BattleState> activeBattles = new HashMap<>();

    /** Entity IDs that have been downed (HP → 0) and are frozen in place. */
    public static final Set<Integer> frozenEntityIds = new HashSet<>();

    /** Reverse lookup: mob entity ID → battle. */
    private static final Map<Integer, BattleState> battleByMob;

    /** Tracked battle health of player participants, by UUID. */
    public static final Map<UUID, Float> TARGET_HEALTH;

    // ── Act ──────────────────────────────────────────────────────────────────
    /**
     * @param targetEnemyIdx 0 = primary enemy, 1+ = extra enemy index - 1
     */
    public static void performAct(class_3222 player, int actIndex, int targetEnemyIdx) {
        BattleState state = activeBattles.get(player.method_5667());
        if (state == null || state.phase != BattleState.Phase.PLAYER_TURN) return;
        net.minecraft.class_3218 world = player.method_51469();
        int enemyId = getEnemyIdByIndex(state, targetEnemyIdx);

        // only the battle's party leader (tactician) can use ACT
        boolean isTactician = false;
        // The tactician is the first entry in participantOrder that is not a party-member
        // sentinel. Index 0 normally holds the enemy side. The loop breaks after the first such
        // entry, so only that one id can match.
        for (UUID pid : state.participantOrder) {
            if (pid.equals(BattleState.PARTY_MEMBER_UUID) ||
                    pid.equals(BattleState.PARTY_MEMBER_UUID_2)) continue;
            isTactician = pid.equals(player.method_5667());
            break;
        }
        // Non-tacticians still spend their turn: any act index becomes a flat +5% mercy on the
        // chosen target.
        if (!isTactician) {
            // non-tacticians can still attempt to show mercy
            raiseMercy(state, player, enemyId, 0.05f,
                    "You try to make peace with the enemy. (+5% Mercy)");
            afterParticipantAction(player, state, "", false, world);
            return;
        }

        // resolve the target entity's typeKey for act list (may differ across extras)
        String targetTypeKey = targetEnemyIdx == 0
                ? state.entityTypeKey
                : (targetEnemyIdx - 1 < state.extraEnemyIds.size()
                   ? state.enemyTypeKeys.getOrDefault(
                       state.extraEnemyIds.get(targetEnemyIdx - 1), state.entityTypeKey)
                   : state.entityTypeKey);
        List<ActDefs.ActEntry> actsRaw = ActDefs.getActs(targetTypeKey);
        // filter by participant count and add Shine if needed
        int participantCount = state.participantOrder.size();
        List<ActDefs.ActEntry> acts = new java.util.ArrayList<>();
        for (ActDefs.ActEntry e : actsRaw) {
            // Acts needing more participants than the battle has are dropped before indexing.
            // actIndex therefore refers to this filtered list, not the raw one, and SHINE is
            // appended last only while darkness is constricting.
            if (e.participants() <= participantCount) acts.add(e);
        }
        if (state.darknessConstricting) acts.add(ActDefs.SHINE);

        // Index 0 is always CHECK, whatever the list holds at position 0. An index past the end of
        // the filtered list wastes the turn with "...".
        if (actIndex == 0) {
            // CHECK — show enemy stats
            net.minecraft.class_1309 checkEnemy = world.method_8469(
                    state.primaryEnemyId) instanceof net.minecraft.class_1309 le ? le : null;
            BattleData.PlayerProgress progCheck = BattleData.get(player.method_5682()).getOrCreate(state.playerUuid);
            // Show enemy ATK = actual damage the enemy deals to the player (mirrors getEnemyDamage formula)
            // Shown 1.5× larger than the actual enemy attack damage.
            float atk = checkEnemy != null ? getEnemyDamage(checkEnemy, progCheck.level) * 1.5f : 0.0f;
            float def = checkEnemy != null ? readEnemyArmor(state, checkEnemy) : 0.0f;
            String passive = state.entityPassive != null && !state.entityPassive.isEmpty()
                    ? "  ★ " + state.entityPassive : "";
            String checkMsg = String.format("%s — ATK %.0f  DEF %.0f%s",
                    state.entityName, atk, def, passive);
            BattleNetworking.broadcastStateUpdate(state, player.method_5682().method_3760(), checkMsg);
            afterParticipantAction(player, state, checkMsg, false, world);
        } else if (actIndex >= acts.size()) {
            afterParticipantAction(player, state, "...", false, world);
        } else {
            ActDefs.ActEntry act = acts.get(actIndex);

            // redirect SHINE
            if (act.logText().equals("__SHINE__")) {
                state.addTpCapped(player.method_5667(), 25f);
                BattleNetworking.broadcastSharedTp(state, player.method_5682().method_3760());
                String shineMsg = "Your SOUL glows, pushing the darkness away! +25 TP";
                BattleNetworking.broadcastStateUpdate(state, player.method_5682().method_3760(), shineMsg);
                afterParticipantAction(player, state, shineMsg, false, world);
                return;
            }

            // sleep check
            if (act.sleepCheck() && !state.isEnemyAsleep(enemyId)) {
                afterParticipantAction(player, state, act.sleepLog(), false, world);
                return;
            }

            // broadcast act log
            String logText = act.logText();

            // mercy
            if (act.mercyPct() > 0) {
                // mercyPct is a whole percentage. For example, 20 becomes 0.20 added to the spare
                // threshold, and raiseMercy broadcasts the log, so the else branch avoids a second
                // broadcast.
                raiseMercy(state, player, enemyId, act.mercyPct() / 100f, logText);
            } else {
                BattleNetworking.broadcastStateUpdate(state, player.method_5682().method_3760(), logText);
            }

            // confuse — per-enemy in map and legacy fields for primary
            if (act.confuseTurns() > 0) {
                state.setEnemyStatus(enemyId, BattleState.StatusKind.CONFUSE);
                state.enemyConfusedLeftMap.put(enemyId, act.confuseTurns());
                // The primary also keeps the single-enemy confuse fields in step with the
                // per-enemy map.
                if (enemyId == state.primaryEnemyId) {
                    state.enemyConfused     = true;
                    state.enemyConfusedLeft = act.confuseTurns();
                }
            }

            // acts that apply buffs/debuffs apply to the primary enemy reference
            if (act.buffAtk() != 0 || act.buffDef() != 0) {
                // Buffs always hit the primary enemy, even when an extra was targeted.
                net.minecraft.class_1309 enemy = world.method_8469(
                        state.primaryEnemyId) instanceof net.minecraft.class_1309 le ? le : null;
                if (enemy != null) {
                    if (act.buffAtk() != 0) {
                        net.minecraft.class_1324 atkInst = enemy.method_5996(
                                net.minecraft.class_5134.field_23721);
                        if (atkInst != null)
                            atkInst.method_6192(Math.max(0, atkInst.method_6201() - act.buffAtk()));
                    }
                    if (act.buffDef() != 0) {
                        if (state.isVirtualEnemy) {
                            // virtual enemies don't have attribute instances — reduce virtual armor directly
                            state.virtualArmor = Math.max(0f, state.virtualArmor - act.buffDef());
                        } else {
                            net.minecraft.class_1324 armorAttr = enemy.method_5996(
                                    net.minecraft.class_5134.field_23724);
                            if (armorAttr != null) {
                                // This modifier uses a fixed id. If it is added again while a
                                // previous one is still attached, the attribute may reject the
                                // duplicate.
                                armorAttr.method_26837(new net.minecraft.class_1322(
                                        net.minecraft.class_2960.method_60655("turnbattle", "mod-defense-debuff"),
                                        -act.buffDef(), net.minecraft.class_1322.class_1323.field_6328));
                            }
                        }
                    }
                }
            }

            // shield effect
            if (act.shieldTurns() > 0) {
                state.setPlayerStatus(player.method_5667(), BattleState.PlayerStatusKind.SHIELD);
                state.shieldTurnsLeft.put(player.method_5667(), act.shieldTurns());
            }

            // advance extra turns for multi-participant acts
            // (actor already advances 1 in afterParticipantAction, so only skip participants-1)
            int extraSkips = act.participants() - 1;
            for (int s = 0; s < extraSkips; s++) {
                state.advanceTurn();
            }

            afterParticipantAction(player, state, "", false, world);
        }
    }

    /**
     * Raises the mercy threshold of one enemy, broadcasts the log and
     * pushes the new threshold to all player participants.
     */
    private static void raiseMercy(BattleState state, class_3222 player, int enemyId, float addPct, String logText) {
        state.raiseSpareThreshold(enemyId, addPct);
        float newThresh = state.getSpareThreshold(enemyId);

        String fullLog = logText + (state.isMercyEligibleById(enemyId)
                ? "\n" + state.enemyNames.getOrDefault(enemyId, state.entityName) + " can now be spared!" : "");
        BattleNetworking.broadcastStateUpdate(state, player.method_5682().method_3760(), fullLog);

        // also push the specific threshold value to all participants
        class_3324 pm = player.method_5682().method_3760();
        for (UUID pid : state.participantOrder) {
            if (pid.equals(BattleState.PARTY_MEMBER_UUID) || pid.equals(BattleState.PARTY_MEMBER_UUID_2)) continue;
            // Only players still mapped to a battle receive the threshold packet. Offline players
            // and sentinels are skipped.
            if (!activeBattles.containsKey(pid)) continue;
            class_3222 pp = pm.method_14602(pid);
            if (pp == null) continue;
            net.minecraft.class_2540 buf = net.fabricmc.fabric.api.networking.v1.PacketByteBufs.create();
            buf.method_52941(newThresh);
            Net121.sendToClient(pp, TurnBattleMod.SPARE_THRESHOLD_UPDATE, buf);
        }
    }

    // ── Item (returns log text) ────────────────────────────────────────────────
    private static String doGoods(class_3222 player, BattleState state, int slot, int targetIndex) {
        net.minecraft.class_1799 stack = player.method_31548().method_5438(slot);
        if (stack.method_7960()) return "Nothing there!";

        net.minecraft.class_4174 food =
                stack.method_57824(net.minecraft.class_9334.field_50075);
        if (food == null) return "That's not food!";

        // PvP item limit: only 1 item heal per battle per player
        if (state.isPvp) {
            int used = state.pvpItemsUsed.getOrDefault(player.method_5667(), 0);
            if (used >= 1) return "No more items left this battle!";
            state.pvpItemsUsed.merge(player.method_5667(), 1, Integer::sum);
        }

        // Heal is (nutrition×2 + saturation×2)×2. For example, nutrition 6 and saturation 7.2 give
        // (12+14.4)×2 = 52.8. KINDNESS multiplies by 1.25, and the favourite bonus by 2.
        float heal = (food.comp_2491() * 2 + food.comp_2492() * 2) * 2.0f;

        // kindness: +25% healing received
        BattleData data = BattleData.get(player.method_5682());
        BattleData.PlayerProgress prog = data.getOrCreate(player.method_5667());
        if (prog.soulType == SoulType.KINDNESS) heal *= 1.25f;

        // favourite food: ×2 heal if the item is in the player's favoriteFood registry
        // and the recipient is the player themselves (targetIndex 0 or 10 = own slot)
        String itemId = net.minecraft.class_7923.field_41178
                .method_10221(stack.method_7909()).toString();
        boolean isFavourite = prog.favoriteFood.contains(itemId);
        // Slot 10 is participant index 0 through the ally path below, so it counts as self for the
        // favourite bonus.
        boolean selfTarget  = (targetIndex == 0 || targetIndex == 10);
        if (isFavourite && selfTarget) heal *= 2.0f;

        String itemName = stack.method_7909().method_7848().getString();
        stack.method_7934(1);

        // Targets from 10 up select participantOrder[target-10]. An out-of-range index falls
        // through to a self heal. The log reports the raw heal, while the broadcast gets the
        // amount capped by missing HP.
        if (targetIndex >= 10) {
            int pidx = targetIndex - 10;
            if (pidx >= 0 && pidx < state.participantOrder.size()) {
                UUID target = state.participantOrder.get(pidx);
                String targetName = state.participantNames.getOrDefault(target, "Ally");
                net.minecraft.class_3324 pm = player.method_5682().method_3760();
                if (target.equals(BattleState.PARTY_MEMBER_UUID)
                        || target.equals(BattleState.PARTY_MEMBER_UUID_2)) {
                    float cur = getBattleHpFor(state, target, pm);
                    // Sentinels with no recorded max HP use 1, so their capped heal is 0.
                    float max = state.participantMaxHp.getOrDefault(target, 1.0f);
                    float actual = Math.min(heal, Math.max(0, max - cur));
                    applyDownableHeal(state, target, heal, pm);
                    BattleNetworking.broadcastHeal(state, pm, target, actual);
                } else {
                    float cur = getBattleHpFor(state, target, pm);
                    float max = state.participantMaxHp.getOrDefault(target, player.method_6063());
                    float actual = Math.min(heal, Math.max(0, max - cur));
                    applyDownableHeal(state, target, heal, pm);
                    BattleNetworking.broadcastHeal(state, pm, target, actual);
                }
                return String.format("Used %s on %s — recovered %.0f HP!", itemName, targetName, heal);
            }
        }

        // healed by self (0 or invalid targetIndex)
        net.minecraft.class_3324 pm = player.method_5682().method_3760();
        float cur = getBattleHpFor(state, player.method_5667(), pm);
        float actualSelfHeal = Math.min(heal, Math.max(0, player.method_6063() - cur));
        applyDownableHeal(state, player.method_5667(), heal, pm);
        BattleNetworking.broadcastHeal(state, pm, player.method_5667(), actualSelfHeal, true, isFavourite);
        return String.format("Used %s — recovered %.0f HP!", itemName, heal);
    }

    /**
     * Resolves the unlocked skill set for {@code actor}.
     * For party-member sentinels ({@link BattleState#PARTY_MEMBER_UUID} /
     * {@link BattleState#PARTY_MEMBER_UUID_2}) this returns the skill set of
     * whichever recruit is currently their active recruit, so recruit unlocks
     * are respected. For all other actors it falls back to
     * {@code actorProg.unlockedSkills} (the player's own unlocks).
     */
    private static java.util.Set<String> resolveActorUnlockedSkills(
            class_3222 player, BattleState state, UUID actor,
            BattleData.PlayerProgress actorProg) {
        boolean isSlot2      = actor.equals(BattleState.PARTY_MEMBER_UUID_2);
        boolean isAnyPartyMember = actor.equals(BattleState.PARTY_MEMBER_UUID) || isSlot2;
        if (!isAnyPartyMember) return actorProg.unlockedSkills;
        RecruitData rd = RecruitData.get(player.method_5682());
        RecruitData.PlayerRecruits pr = rd.getOrCreate(state.playerUuid);
        int slotCode = isSlot2 ? pr.secondActiveRecruit : pr.activeRecruit;
        // slot codes from 1000 up refer to custom recruits
        if (slotCode >= 1000) {
            int ci = slotCode - 1000;
            if (ci < pr.customRecruits.size())
                return pr.customRecruits.get(ci).state.unlockedSkills;
        } else if (slotCode >= 0 && slotCode < Recruit.values().length) {
            return pr.recruits[slotCode].unlockedSkills;
        } else if (!isSlot2) {
            Recruit activeRecruit = getActiveRecruitEnum(player.method_5682(), state.playerUuid);
            if (activeRecruit != null)
                return rd.getOrCreate(state.playerUuid).get(activeRecruit).unlockedSkills;
        }
        return actorProg.unlockedSkills;
    }

    /**
     * Resolves a specific player-style stat for {@code actor}, using the same
     * resolution rules as {@link #resolveActorUnlockedSkills}: for party-member
     * sentinels the value comes from their active recruit; for other actors it
     * comes from their own {@link BattleData.PlayerProgress}.
     *
     * @param statIndex index of the stat (3 = IQ)
     */
    private static int resolveActorStat(class_3222 player, BattleState state, UUID actor,
                                         BattleData.PlayerProgress prog,
                                         BattleData.PlayerProgress actorProg, int statIndex) {
        boolean isSlot2      = actor.equals(BattleState.PARTY_MEMBER_UUID_2);
        boolean isAnyPartyMember = actor.equals(BattleState.PARTY_MEMBER_UUID) || isSlot2;
        if (!isAnyPartyMember) return actorProg.playerStats.valueFor(statIndex);
        RecruitData rd = RecruitData.get(player.method_5682());
        RecruitData.PlayerRecruits pr = rd.getOrCreate(state.playerUuid);
        int slotCode = isSlot2 ? pr.secondActiveRecruit : pr.activeRecruit;
        if (slotCode >= 1000) {
            int ci = slotCode - 1000;
            if (ci < pr.customRecruits.size())
                return pr.customRecruits.get(ci).state.stats.valueFor(statIndex);
        } else if (slotCode >= 0 && slotCode < Recruit.values().length) {
            return pr.recruits[slotCode].stats.valueFor(statIndex);
        } else if (!isSlot2) {
            Recruit activeRecruit = getActiveRecruitEnum(player.method_5682(), state.playerUuid);
            if (activeRecruit != null)
                return rd.getOrCreate(state.playerUuid).get(activeRecruit).stats.valueFor(statIndex);
        }
        // Unlike the skills resolver, the fallback reads prog, not actorProg.
        return prog.playerStats.valueFor(statIndex);
    }

    private static int resolveActorIq(class_3222 player, BattleState state, UUID actor,
                                       BattleData.PlayerProgress prog,
                                       BattleData.PlayerProgress actorProg) {
        return resolveActorStat(player, state, actor, prog, actorProg, 3);
    }

    // ── Defend ────────────────────────────────────────────────────────────────
    private static String doDefend(class_3222 player, UUID actor, BattleState state, int actorIq) {
        state.defending.put(actor, true);
        // Under constriction the TP gain is a flat 2 and ignores IQ. Otherwise it is 20+IQ, so IQ
        // 5 gives +25, capped by addTpCapped.
        float defendTp = state.darknessConstricting ? 2f : 20f + actorIq;
        state.addTpCapped(actor, defendTp);

        String shieldMsg = "";
        BattleData.PlayerProgress defendProg = BattleData.get(player.method_5682()).getOrCreate(actor);
        if (state.isPvp && defendProg.playerRace != CharacterRace.HUMAN
                && !state.pvpShieldBroken.getOrDefault(actor, true)) {
            float maxShield = state.pvpShieldMax.getOrDefault(actor, 0f);
            float cur       = state.pvpShield.getOrDefault(actor, 0f);
            float newShield = Math.min(maxShield, cur + maxShield * 0.20f);
            state.pvpShield.put(actor, newShield);
            shieldMsg = " Soul Shield regenerated!";
        }

        return String.format("Defending! Damage halved next turn. +%.0f TP.", defendTp) + shieldMsg;
    }

    // ── Turn advancement ──────────────────────────────────────────────────────
    private static void afterParticipantAction(class_3222 player, BattleState state, String msg, boolean isDefend, net.minecraft.class_3218 world) {
        class_3324 pm = player.method_5682().method_3760();

        // process pending pacify spare — must happen BEFORE extraEnemyIds cleanup
        if (state.pendingPacifySpareId >= 0) {
            int pacifyId = state.pendingPacifySpareId;
            state.pendingPacifySpareId = -1;
            // Maps the spared id back to the index findEnemyByIndex uses: 0 for the primary,
            // otherwise its position in extraEnemyIds plus 1. It must run before the dead-extra
            // cleanup below, because that cleanup can remove the id and indexOf would then give
            // -1, making the index 0.
            int pacifyIdx = pacifyId == state.primaryEnemyId ? 0
                    : state.extraEnemyIds.indexOf(pacifyId) + 1;
            boolean enemyRemoved = spareOneEnemy(state, world, pacifyId, pacifyIdx, player.method_5682());
            // Virtual battles end on their own HP pool. Real battles end only if the spare removed
            // the entity, no extras remain and the primary slot is empty. A spare that left other
            // enemies standing falls through to normal turn flow.
            boolean allGone = state.isVirtualEnemy
                    ? state.virtualHp <= 0f
                    : enemyRemoved && state.extraEnemyIds.isEmpty()
                       && findEnemyByIndex(state, world, 0) == null;
            if (allGone) {
                BattleNetworking.broadcastStateUpdate(state, pm, msg);
                endBattle(state, player.method_5682(), "mercy");
                return;
            }
        }

        // reset the spareable flag
        if (state.enemySpareable) state.enemySpareable = false;

        // clean up dead extra enemies
        BestiaryData prunedBestiary = BestiaryData.get(player.method_5682());
        // Any extra id whose entity is missing, not living or not alive counts as dead. Its HP
        // entry is zeroed, and it is unfrozen, unpinned (method_5977(false)) and dropped from the
        // reverse lookup. Bestiary credit and loot go only to bodies still present in a
        // non-virtual battle.
        state.extraEnemyIds.removeIf(eid -> {
            net.minecraft.class_1297 e = world.method_8469(eid);
            boolean dead = !(e instanceof net.minecraft.class_1309 le && le.method_5805());
            if (dead) {
                state.enemyHpMap.put(eid, 0f);
                frozenEntityIds.remove(eid);
                if (e instanceof net.minecraft.class_1308 me) me.method_5977(false);
                battleByMob.remove(eid);
                if (e instanceof net.minecraft.class_1309 dyingLe && !state.isVirtualEnemy) {
                    prunedBestiary.recordDefeat(state.playerUuid, dyingLe.method_5864());
                    dropBattleLoot(dyingLe, world, true, player);
                }
                if (e != null) e.method_31472(); // remove downed body
            }
            return dead;
        });

        // check primary enemy alive
        net.minecraft.class_1309 primary = !state.isPvp && !state.isVirtualEnemy
                ? findEnemyByIndex(state, world, 0) : null;
        // When the primary is gone but extras remain, the first extra becomes primary so the win
        // check below sees a living enemy. PvP skips this because it has no mob primary.
        if (!state.isPvp && primary == null && !state.extraEnemyIds.isEmpty()) {
            // promote first extra to primary
            promoteNextEnemy(state, world);
            primary = findEnemyByIndex(state, world, 0);
        }

        // PvE: end the battle once every enemy is dead
        if (!state.isPvp) {
            // For real mobs, primary == null after promotion means no extras were left either,
            // since promotion would otherwise have filled the slot.
            boolean allDead = state.isVirtualEnemy
                    ? state.virtualHp <= 0f
                    : primary == null;
            if (allDead) {
                if (!state.isVirtualEnemy) {
                    killFrozenExtras(state, world, player);
                }
                BattleNetworking.broadcastStateUpdate(state, pm, msg);
                endBattle(state, player.method_5682(), "win");
                return;
            }
        }

        // sync primary enemy HP
        if (state.isPvp) {
            class_3222 ep = player.method_5682().method_3760().method_14602(state.enemyPlayerUuid);
            if (ep != null) {
                state.entityCurrentHp = ep.method_6032();
                state.enemyHpMap.put(state.entityNetworkId, ep.method_6032());
            }
        } else if (state.isVirtualEnemy) {
            state.entityCurrentHp = state.virtualHp;
            // Integer.MIN_VALUE is the key used for the virtual enemy's HP entry in enemyHpMap,
            // since it has no entity id.
            state.enemyHpMap.put(Integer.MIN_VALUE, state.virtualHp);
        } else if (primary != null) {
            state.entityCurrentHp = primary.method_6032();
            state.enemyHpMap.put(state.primaryEnemyId, primary.method_6032());
        }

        // Sync participant HP from the tracked health targets.
        for (UUID pid : state.participantOrder) {
            if (pid.equals(BattleState.PARTY_MEMBER_UUID) || pid.equals(BattleState.PARTY_MEMBER_UUID_2)) continue;
            class_3222 pp = player.method_5682().method_3760().method_14602(pid);
            // Player HP is taken from TARGET_HEALTH, the tracked battle health, falling back to
            // live entity health only when nothing is tracked. Party-member sentinels have no
            // player entity and are skipped.
            if (pp != null) state.participantHp.put(pid, TARGET_HEALTH.getOrDefault(pid, pp.method_6032()));
        }

        // advance turn
        UUID actor = state.currentParticipant(); // who just acted
        state.newlyDownedThisTurn.clear();
        // reset baton pass flag for the new turn
        state.batonPassPending     = false;

        // ── Ally bonus turn ──────────────────────────────────────────────────
        if (state.pendingBonusTurnTarget != null) {
            UUID bonusTarget = state.pendingBonusTurnTarget;
            state.pendingBonusTurnTarget = null;
            giveAllyBonusTurn(player, actor, bonusTarget, state, msg);
            return;
        }

        state.advanceTurn();
        // A baton pass overrides whatever index advanceTurn chose, and the stored index is then
        // cleared to -1 so it applies once.
        if (state.batonPassReturnIndex >= 0) {
            state.currentParticipantIndex = state.batonPassReturnIndex;
            state.batonPassReturnIndex    = -1;
        }
        UUID next = state.currentParticipant();

        // ── Downed participant skip loop ──────────────────────────────────────
        // If the next turn belongs to a downed participant, skip it automatically.
        while (!next.equals(state.participantOrder.get(0)) // never skip enemy turn
                && isDowned(state, next, pm)) {
            // check party wipe before skipping — end immediately if everyone is down
            if (isPartyWiped(state, pm)) {
                endBattleFromPartyWipe(state, player.method_5682(), pm);
                return;
            }
            String downedName = state.participantNames.getOrDefault(next,
                    isRecruitSlot(next) ? "Ally" : "Player");
            // Apply the per-skip passive regen and check for revive
            boolean revived = tickDownedRegenAndCheckRevive(state, next, pm);
            BattleNetworking.broadcastStateUpdate(state, pm,
                    revived ? downedName + " gets back up!"
                            : downedName + " is still down and can't act...");
            state.advanceTurn();
            next = state.currentParticipant();
        }
        // Stops here if the battle has already ended, for example through the party wipe inside
        // the loop, so no turn is started on a finished state.
        if (!activeBattles.containsKey(player.method_5667())) return; // battle already ended
        if (next.equals(state.participantOrder.get(0))) {
            // enemy turn
            BattleNetworking.broadcastStateUpdate(state, pm, msg);
            if (state.isPvp)
                runPvpDodgePhase(player, state, pm);
            else if (state.allEnemiesDown()) {
                // all enemies downed — all-out attack
                triggerAllOutAttack(state, player.method_5682());
            } else {
                net.minecraft.class_1309 currentEnemy = findEnemyByIndex(state, world, 0);
                // A virtual enemy has no entity, so runEnemyTurn is called with null in that case.
                // A real battle whose primary cannot be found runs no enemy turn.
                if (currentEnemy != null || state.isVirtualEnemy)
                    runEnemyTurn(player, currentEnemy, state, pm);
            }
        } else {
            BattleNetworking.broadcastStateUpdate(state, pm, msg);
            // Party-member sentinels are not online players, so their turn prompt goes to the
            // owning player (state.playerUuid).
            if (next.equals(BattleState.PARTY_MEMBER_UUID) || next.equals(BattleState.PARTY_MEMBER_UUID_2)) {
                class_3222 owner = player.method_5682().method_3760().method_14602(state.playerUuid);
                if (owner != null) BattleNetworking.sendPartyMemberTurn(owner, state, next);
            } else {
                class_3222 nextPlayer = player.method_5682().method_3760().method_14602(next);
                if (nextPlayer != null) BattleNetworking.sendTurnNotice(nextPlayer, state);
            }
        }
    }

}
