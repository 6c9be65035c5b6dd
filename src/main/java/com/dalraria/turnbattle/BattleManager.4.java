package com.dalraria.turnbattle;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_3222;

public class BattleManager {

    /** Active battles, looked up by player UUID. */
    public static final Map<UUID, BattleState> activeBattles = new HashMap<>();

    // ─────────────────────────── Flags ────────────────────────────────
    private static volatile boolean applyBattleDamage = false;

    private static final Random RNG;

    /** Health targets keyed by participant UUID. */
    public static final Map<UUID, Float> TARGET_HEALTH;

    /** Set while health is written directly during a battle action. */
    public static volatile boolean IS_ROLLING;

    /**
     * Runs one chosen action for the participant whose turn it is, then hands off to
     * afterParticipantAction unless the battle ended; any request that does not match the current
     * phase or actor is dropped silently.
     */
    public static void processAction(class_3222 player, int actionType, int param, int targetIndex) {
        UUID uuid = player.method_5667();
        BattleState state = activeBattles.get(uuid);
        if(state == null || state.phase != BattleState.Phase.PLAYER_TURN) return;
        UUID actor = state.currentParticipant();
        // Accept P1 or any party member if we're in a party battle
        boolean actorIsPartyMember  = actor.equals(BattleState.PARTY_MEMBER_UUID);
        boolean actorIsPartyMember2 = actor.equals(BattleState.PARTY_MEMBER_UUID_2);
        boolean actorIsAnyPartyMember = actorIsPartyMember || actorIsPartyMember2;
        // The owning player may act on behalf of either party-member slot, but only in their own
        // battle (state.playerUuid); anyone else is ignored unless they are the current actor.
        if(!actor.equals(uuid) && !(actorIsAnyPartyMember && state.playerUuid.equals(uuid))) return;
        
        // Clear status immunity at the start of the player's turn
        state.clearStatusImmunity();
        
        // Process burn damage at start of participant turn (5% of MAX HP)
        if(state.playerBurned.contains(actor)) {
            net.minecraft.class_3324 pmBurn = player.method_5682().method_3760();
            float maxHp  = getMaxHpFor(state, actor, pmBurn);
            float curHp  = getBattleHpFor(state, actor, pmBurn);
            // Burn takes 5% of max HP each turn, so a 40 HP maximum loses 2 HP; it is applied
            // before the sleep check, so a sleeper still burns.
            float burnDmg = maxHp * 0.05f;
            setBattleHpFor(state, actor, curHp - burnDmg, pmBurn);
            String burnedName = state.participantNames.getOrDefault(actor, getPlayerDisplayName(player));
            BattleNetworking.broadcastStateUpdate(state, pmBurn, String.format("%s takes %.0f burn damage!", burnedName, burnDmg));
        }

        // ── PLAYER/PARTY SLEEP CHECK ────────────────────────────────────
        // If this participant is sleeping, 25% chance to wake; otherwise skip.
        if(state.playerSleepMap.getOrDefault(actor, 0) > 0) {
            String sleeperName = state.participantNames.getOrDefault(actor, getPlayerDisplayName(player));
            // Values 0 to 24 of 100 wake the sleeper (25%); the other 75 keep them asleep and end
            // their turn with no action.
            if(RNG.nextInt(100) >= 25) {
                // Stay asleep — skip their turn
                String msg = sleeperName + " is asleep... Zzz";
                net.minecraft.class_3218 sleepWorld = player.method_51469();
                afterParticipantAction(player, state, msg, false, sleepWorld);
                return;
            } else {
                state.playerSleepMap.remove(actor);
                BattleNetworking.broadcastStateUpdate(state, player.method_5682().method_3760(),
                    sleeperName + " woke up!");
            }
        }

        // ── PLAYER/PARTY FREEZE CHECK ───────────────────────────────────
        // Frozen participants count their freeze down; the action still goes ahead.
        if(state.playerFreezeMap.getOrDefault(actor, 0) > 0) {
            // The freeze counter only ticks down here; being frozen never stops the action, and a
            // count of 1 thaws on this turn.
            int remaining = state.playerFreezeMap.get(actor) - 1;
            if(remaining <= 0) {
                state.playerFreezeMap.remove(actor);
                String thawedName = state.participantNames.getOrDefault(actor, getPlayerDisplayName(player));
                BattleNetworking.broadcastStateUpdate(state, player.method_5682().method_3760(),
                    thawedName + " thawed out!");
            } else {
                state.playerFreezeMap.put(actor, remaining);
            }
        }

        // ── PLAYER CONFUSION CHECK ──────────────────────────────────────
        // 15% chance to snap out of confusion, taking 5% of MAX HP self-damage; the action still goes ahead.
        // Uses PER-PLAYER confusion map so party members track independently.
        if(state.playerConfusionMap.getOrDefault(actor, 0) > 0 && RNG.nextInt(100) < 15) {
            // Snapping out takes 5% of max HP; a 60 HP maximum loses 3. Confusion that does not
            // snap leaves the action unchanged.
            state.playerConfusionMap.remove(actor);
            net.minecraft.class_3324 pmConf = player.method_5682().method_3760();
            float maxHp  = getMaxHpFor(state, actor, pmConf);
            float curHp  = getBattleHpFor(state, actor, pmConf);
            float snapDmg = maxHp * 0.05f;
            setBattleHpFor(state, actor, curHp - snapDmg, pmConf);
            String snappedName = state.participantNames.getOrDefault(actor, getPlayerDisplayName(player));
            BattleNetworking.broadcastStateUpdate(state, pmConf, String.format("%s snaps out of confusion, hurting themselves for %.0f!", snappedName, snapDmg));
        }
        
        net.minecraft.class_3218 world = player.method_51469();
        // The primary enemy is slot 0.
        net.minecraft.class_1309 enemy = findEnemyByIndex(state, world, 0);
        // Real-body battles end right away when slot 0 is gone and no extra enemies are tracked;
        // virtual enemies have no entity to look up.
        if(!state.isVirtualEnemy && enemy == null && state.extraEnemyIds.isEmpty()) {
            endBattle(state, player.method_5682(), "enemy_gone");
            return;
        }
        // If slot 0 is gone, fall back to slot 1.
        if(!state.isVirtualEnemy && enemy == null) {
            // Only slot 1 is tried as a fallback; if it is gone as well, the battle ends even when
            // more extra enemies are listed.
            net.minecraft.class_1309 second = findEnemyByIndex(state, world, 1);
            if(second == null) {
                endBattle(state, player.method_5682(), "enemy_gone");
                return;
            }
            enemy = second;
        }
        BattleData data = BattleData.get(player.method_5682());
        BattleData.PlayerProgress prog = data.getOrCreate(state.playerUuid);
        BattleData.PlayerProgress actorProg = data.getOrCreate(uuid);
        // For party members, level scaling uses the OWNER's level
        int level = actorIsAnyPartyMember ? prog.level : actorProg.level;

        // Resolve which actor class is acting (for class-gated skills)
        PlayerClass cls = actorIsPartyMember  ? state.participantClass.get(BattleState.PARTY_MEMBER_UUID)
                        : actorIsPartyMember2 ? state.participantClass.get(BattleState.PARTY_MEMBER_UUID_2)
                        :                       state.participantClass.get(uuid);

        String msg;

        switch(actionType) {
            case 0 -> { // BASH
                BattleNetworking.broadcastBashPlay(state, player.method_5682().method_3760(), actor, targetIndex);
                msg = doBash(player, actor, state, level, targetIndex, world);
            }
            case 1 -> { // SKILL (param = ordinal)
                BattleNetworking.broadcastSkillPlay(state, player.method_5682().method_3760(), actor, param, cls, targetIndex);
                msg = doSkill(player, actor, state, param, level, cls, targetIndex, world);
            }
            case 2 -> // GOODS (param = slot)
                msg = doGoods(player, state, param, targetIndex);
            case 3 -> { // DEFEND
                // The IQ passed to defend comes from the actor, not always from the owner.
                int actorDefendIq = resolveActorIq(player, state, actor, prog, actorProg);
                msg = doDefend(player, actor, state, actorDefendIq);
                BattleNetworking.broadcastSharedTp(state, player.method_5682().method_3760());
            }
            // Running skips afterParticipantAction on success because endBattle has already closed
            // the battle.
            case 4 -> { // RUN (55% success; always fails vs bosses)
                if(state.bossMaxLives > 0) {
                    msg = "You can't escape from a boss!";
                    afterParticipantAction(player, state, msg, false, world);
                    return;
                }
                float runBase = 0.55f;
                // Virtual-enemy battles use the same rate as real-body battles.
                float runChance = runBase;
                if(RNG.nextFloat() < runChance) {
                    endBattle(state, player.method_5682(), "run");
                    return;
                } else {
                    msg = "Couldn't escape!";
                    afterParticipantAction(player, state, msg, false, world);
                    return;
                }
            }
            case 5 -> { // MERCY
                // targetIndex picks the enemy. If it is mercy-eligible, spare it.
                findEnemyByIndex(state, world, targetIndex);
                int targetMobId = getEnemyIdByIndex(state, targetIndex);
                String targetName = state.enemyNames.getOrDefault(targetMobId, state.entityName);
                boolean singleOk = state.isMercyEligibleById(targetMobId);
                if(!singleOk) {
                    msg = targetName + " isn't ready to spare...";
                    afterParticipantAction(player, state, msg, false, world);
                    return;
                }
                msg = "You showed MERCY to " + targetName + "!";
                boolean spared = spareOneEnemy(state, world, targetMobId, targetIndex, player.method_5682());
                // If the player spared the only remaining enemy, end the battle.
                boolean allGone = state.isVirtualEnemy ? state.virtualHp <= 0f
                    : (spared && state.extraEnemyIds.isEmpty() && findEnemyByIndex(state, world, 0) == null);
                if(allGone) {
                    BattleNetworking.broadcastStateUpdate(state, player.method_5682().method_3760(), msg);
                    endBattle(state, player.method_5682(), "mercy");
                    return;
                }
                // Fight continues — if another enemy is still alive, advance turn.
                afterParticipantAction(player, state, msg, false, world);
                return;
            }
            default -> msg = "...";
        }

        // Only DEFEND (action 3) passes true as the flag to afterParticipantAction.
        afterParticipantAction(player, state, msg, actionType == 3, world);
    }

    /**
     * Heals 15% of the damage dealt, capped at max HP, but only when the acting player has the
     * KINDNESS soul and cast a KINDNESS SoulMageSkill; party-member slots never heal this way.
     * Example: 20 damage heals 3.
     */
    private static void applyKindnessLifesteal(class_3222 player, UUID actor, BattleState state, float dmg, BattleSkill skill) {
        if (actor.equals(com.dalraria.turnbattle.BattleState.PARTY_MEMBER_UUID) || actor.equals(com.dalraria.turnbattle.BattleState.PARTY_MEMBER_UUID_2)) return;
        BattleData.PlayerProgress prog = BattleData.get(player.method_5682()).getOrCreate(actor);
        if (prog.soulType != SoulType.KINDNESS) return;
        if (!(skill instanceof SoulMageSkill sms)) return;
        if (sms.getSoul() != SoulType.KINDNESS) return;

        float heal = dmg * 0.15f;
        class_3222 actorEnt = actor.equals(player.method_5667()) ? player
            : player.method_5682().method_3760().method_14602(actor);
        if (actorEnt != null) {
            float newHp = Math.min(actorEnt.method_6063(), actorEnt.method_6032() + heal);
            // IS_ROLLING stays set only while health is written directly, and the finally block
            // clears it even if the write throws.
            IS_ROLLING = true;
            try {
                actorEnt.method_6033(newHp);
            } finally {
                IS_ROLLING = false;
            }
            // The same value is written to TARGET_HEALTH and participantHp so that both health
            // trackers agree with the entity.
            TARGET_HEALTH.put(actor, newHp);
            state.participantHp.put(actor, newHp);
        }
    }

    static float getRogueliteScale(net.minecraft.class_3222 player) {
        return RogueliteManager.getRunDifficultyScale(
            player.method_5682(), player.method_5667());
    }

    private static String doBash(net.minecraft.class_3222 player, UUID actor,
                                  BattleState state, int level, int targetIndex,
                                  net.minecraft.class_3218 world) {
        // A plain bash rolls its own crit, has no QTE multiplier and gives no TP refund.
        return doBash(player, actor, state, level, targetIndex, world, null, 1.0f, 0);
    }

    /**
     * Full BASH implementation.
     * @param predeterminedCrit if non-null, uses this instead of rolling for crit
     * @param qteMultiplier additional multiplier from QTE success level
     * @param qteTpTier QTE tier (1-3) for TP refund; 0=none
     */
    private static String doBash(net.minecraft.class_3222 player, UUID actor,
                                  BattleState state, int level, int targetIndex,
                                  net.minecraft.class_3218 world, Boolean predeterminedCrit,
                                  float qteMultiplier, int qteTpTier) {
        // This is reset on every bash so that a hit count left over from an earlier multi-hit
        // action is not reported.
        state.lastActionHitCount = 1; // default single-target
        if(state.isPvp) return doBashPvp(player, actor, state);

        // Resolve target by index
        net.minecraft.class_1309 enemy = findEnemyByIndex(state, world, targetIndex);
        // Real-body battles abort on a missing target; virtual battles go on with a null enemy,
        // which the armor and affinity helpers then receive.
        if(enemy == null && !state.isVirtualEnemy) return "Target is gone!";
        int enemyId = getEnemyIdByIndex(state, targetIndex);

        BattleData data = BattleData.get(player.method_5682());
        BattleData.PlayerProgress prog2 = data.getOrCreate(state.playerUuid);
        boolean actorIsAnyPartyMember = actor.equals(BattleState.PARTY_MEMBER_UUID) || actor.equals(BattleState.PARTY_MEMBER_UUID_2);
        BattleData.PlayerProgress actorProg = actorIsAnyPartyMember ? prog2 : data.getOrCreate(actor);
        CharStats actorStats = getEffectiveStats(actor, actorProg);
        double weaponDmg;
        if(actorIsAnyPartyMember) {
            // P2 / P3 party members use their own weapon + offense stat
            weaponDmg = 4.0;
            boolean isSlot2 = actor.equals(BattleState.PARTY_MEMBER_UUID_2);
            RecruitData rd = RecruitData.get(player.method_5682());
            RecruitData.PlayerRecruits pr = rd.getOrCreate(state.playerUuid);
            int slotCode = isSlot2 ? pr.secondActiveRecruit : pr.activeRecruit;
            // Slot codes of 1000 and up index customRecruits (1003 gives entry 3); an index past
            // the end keeps the base 4.0 damage and the owner's stats.
            if(slotCode >= 1000) {
                // Custom recruit
                int ci = slotCode - 1000;
                if(ci < pr.customRecruits.size()) {
                    RecruitData.CustomRecruitState cr = pr.customRecruits.get(ci);
                    actorStats = getRecruitEffectiveStats(cr.state);
                    WeaponStats crWs = WeaponStats.fromStack(cr.state.equippedWeapon);
                    if(crWs != null) weaponDmg += crWs.baseDamage;
                }
            } else if(slotCode >= 0 && slotCode < Recruit.values().length) {
                RecruitData.RecruitState rs = pr.recruits[slotCode];
                WeaponStats recruitWs = WeaponStats.fromStack(rs.equippedWeapon);
                if(recruitWs != null) weaponDmg += recruitWs.baseDamage;
                actorStats = getRecruitEffectiveStats(rs);
            } else if(!isSlot2) {
                // Party member without a recruit slot code
                Recruit activeRecruit = getActiveRecruitEnum(player.method_5682(), state.playerUuid);
                if(activeRecruit != null) {
                    RecruitData.RecruitState rs = rd.getOrCreate(state.playerUuid).get(activeRecruit);
                    WeaponStats recruitWs = WeaponStats.fromStack(rs.equippedWeapon);
                    if(recruitWs != null) weaponDmg += recruitWs.baseDamage;
                    actorStats = getRecruitEffectiveStats(rs);
                } else {
                    // Use party-shared weapon from prog2
                    WeaponStats partyWs = WeaponStats.fromStack(prog2.partyEquippedWeapon);
                    if(partyWs != null) weaponDmg += partyWs.baseDamage;
                }
            } else {
                // P2 in party — use party-shared weapon from prog2
                WeaponStats partyWs = WeaponStats.fromStack(prog2.partyEquippedWeapon);
                if(partyWs != null) weaponDmg += partyWs.baseDamage;
            }
        } else {
            double itemDmg = 1.0;
            if(actorProg.equippedWeapon != null && !actorProg.equippedWeapon.method_7960()) {
                net.minecraft.class_9285 attrComp = actorProg.equippedWeapon.method_57824(net.minecraft.class_9334.field_49636);
                if(attrComp != null) {
                    for(net.minecraft.class_9285.class_9287 entry : attrComp.comp_2393()) {
                        if(entry.comp_2395().equals(net.minecraft.class_5134.field_23721)) {
                            if(entry.comp_2396().comp_2450() == net.minecraft.class_1322.class_1323.field_6328)
                                itemDmg += entry.comp_2396().comp_2449();
                        }
                    }
                }
            }
            // Player weapon damage is at least 4.0; a sword with +6 additive attack gives 7.0
            // before the WeaponStats bonus.
            weaponDmg = Math.max(4.0, itemDmg);
            WeaponStats ws = WeaponStats.fromStack(actorProg.equippedWeapon);
            if(ws != null) weaponDmg += ws.baseDamage;
        }
        double scaled = weaponDmg * (1.0 + actorStats.offenseBonus());
        
        if(state.getAttackBoostTurns(actor) > 0) {
            scaled *= state.getAttackBoostMult(actor);
        }

        // Justice Soul: +20% attack when below 50% HP
        if(!actorIsAnyPartyMember && actorProg.soulType == SoulType.JUSTICE) {
            float currentHp = state.participantHp.getOrDefault(actor, player.method_6032());
            float maxHp = state.participantMaxHp.getOrDefault(actor, player.method_6063());
            if(currentHp < maxHp * 0.5f) {
                scaled *= 1.20;
            }
        }

        double armor  = readEnemyArmor(state, enemy) * state.rogueliteArmorScale;
        // Each armor point removes 4%, with a floor of 0.55. For example, 5 armor gives 0.80, and
        // 12 or more gives 0.55.
        double factor = Math.max(0.55, 1.0 - armor * 0.04);
        // Mob damage-taken multiplier; 1 when there is no entity
        float dtm = enemy != null ? MobLevelManager.getMobDamageTaken(enemy) : 1.0f;
        // Example: 10 scaled damage, 0.8 factor, 1.0 taken and 1.5 QTE gives 12.
        float dmg = (float)(scaled * factor * dtm) * qteMultiplier;

        // ── DOUBLE EDGE (player only) ───────────────────────────────────
        boolean doubleEdge = false;
        if(!actorIsAnyPartyMember) {
            RogueliteData rogueDE = RogueliteData.get(player.method_5682());
            RogueliteData.PlayerRogueData rdDE = rogueDE.players.get(actor);
            if(rdDE != null && rdDE.inRun && rdDE.uniqueCards.contains("DOUBLE_EDGE")) {
                doubleEdge = true;
                dmg *= 2.0f;
            }
        }

        // Weapon elemental affinity applied to ENEMY target (bash hits one enemy)
        WeaponStats actorWs = resolveActorWeaponStats(player, actor, state, prog2);
        float[] bashAff = applyBashAffinity(state, enemy, dmg, actorWs != null ? actorWs.getElements() : null);
        dmg = bashAff[0];
        // Burn on player attacker halves outgoing damage
        if(state.playerBurned.contains(actor)) {
            // Burn halves the damage after the affinity step, so a WEAK hit that becomes 24 lands
            // as 12.
            dmg *= 0.5f;
        }
        String bashAffSuffix = bashAff[1] > 1.0f ? " [WEAK!]" : bashAff[1] < 1.0f ? " [RESIST]" : "";

        // Apply the player's attack to the ENEMY (not the attacker's own HP).
        applyBattleDamage = true;
        float newHpAfterBash;
        try {
            newHpAfterBash = applyPlayerDamageToEnemy(state, enemy, player, dmg);
        } finally {
            applyBattleDamage = false;
        }

        // DOUBLE EDGE recoil: deal 10% of the dealt damage to the attacker
        if(doubleEdge) {
            // Recoil is 10% of the final damage and can never drop the attacker below 1 HP.
            float recoil = dmg * 0.10f;
            if(TurnBattleConfig.get().rollingHealth) {
                // Route through TARGET_HEALTH
                float curTarget = TARGET_HEALTH.getOrDefault(actor, player.method_6032());
                TARGET_HEALTH.put(actor, Math.max(1f, curTarget - recoil));
            } else {
                net.minecraft.class_3222 actorEnt = actor.equals(player.method_5667()) ? player
                    : player.method_5682().method_3760().method_14602(actor);
                if(actorEnt != null) {
                    IS_ROLLING = true;
                    try {
                        actorEnt.method_6033(Math.max(1f, actorEnt.method_6032() - recoil));
                    } finally {
                        IS_ROLLING = false;
                    }
                }
            }
        }

        // Play the damage sound to the player.
        player.field_13987.method_14364(new net.minecraft.class_2767(
            net.minecraft.class_7923.field_41172.method_47983(
                TurnBattleSounds.DAMAGE),
            net.minecraft.class_3419.field_15248,
            player.method_23317(), player.method_23318(), player.method_23321(), 1.0f, 1.0f, 0L));


        // entityCurrentHp reflects slot 0 only; every target's HP is also kept by id in
        // enemyHpMap.
        if(targetIndex == 0) {
            state.entityCurrentHp = newHpAfterBash;
        }
        state.enemyHpMap.put(enemyId, newHpAfterBash);

        String actorName = state.participantNames.getOrDefault(actor, getPlayerDisplayName(player));
        String targetName = enemy != null ? state.enemyNames.getOrDefault(enemyId, enemy.method_5476().getString())
                                          : state.enemyNames.getOrDefault(enemyId, state.entityName);

        // ── QTE TP REFUND ───────────────────────────────────────────────
        if(qteTpTier > 0) {
            float qteTp = switch(qteTpTier) {
                case 1 -> 3f;
                case 2 -> 6f;
                case 3 -> 12f;
                default -> 3f;
            };
            // Darkness constriction cuts only the top tier's refund, from 12 to 2.
            if(state.darknessConstricting && qteTpTier == 3) qteTp = 2f;
            state.addTpCapped(actor, qteTp);
            BattleNetworking.broadcastSharedTp(state, player.method_5682().method_3760());
        }

        // Crit roll (party members can crit at their own stat-based rate)
        boolean rolledCrit = predeterminedCrit != null
            ? predeterminedCrit
            : RNG.nextFloat() < actorStats.critChance();
        
        if(rolledCrit) {
            // Apply additional crit damage immediately
            float critDmg = dmg * 3.0f;
            applyBattleDamage = true;
            float vHpCrit;
            try {
                vHpCrit = applyPlayerDamageToEnemy(state, enemy, player, critDmg);
            } finally {
                applyBattleDamage = false;
            }

            if(targetIndex == 0) {
                state.entityCurrentHp = vHpCrit;
            }
            state.enemyHpMap.put(enemyId, vHpCrit);
            // A crit returns early, so the POWERED UP tag, the affinity suffix and the torch burn
            // proc never apply on a crit.
            return String.format("SMAAAASH!! %s dealt %.1f damage to %s!", actorName, dmg * 4.0f, targetName);
        }

        String boost = state.getAttackBoostTurns(actor) > 0 ? " (POWERED UP)" : "";

        // ── OFFHAND TORCH: 25% burn proc on bash hit ──────────────────────────
        String burnSuffix = "";
        OffhandGimmick torchGimmick = state.offhandGimmicks.getOrDefault(actor, OffhandGimmick.NONE);
        if(torchGimmick == OffhandGimmick.TORCH && RNG.nextFloat() < 0.25f) {
            // A burn proc never shortens an existing burn; it raises it to at least 2 turns.
            int newBurn = Math.max(state.enemyBurnTurnsMap.getOrDefault(enemyId, 0), 2);
            state.setEnemyStatus(enemyId, BattleState.StatusKind.BURN);
            state.enemyBurnTurnsMap.put(enemyId, newBurn);
            if(enemyId == state.primaryEnemyId) state.enemyBurnTurns = newBurn;
            burnSuffix = " [Burn 2!]";
        }

        return String.format("%s dealt %.1f damage to %s! (BASH%s)%s%s", actorName, dmg, targetName, boost, bashAffSuffix, burnSuffix);
    }

    // ─────────────────────────── PvP damage helpers ──────────────────────────────

    /** Initialise PvP shield fields for one player; monsters start with a broken, empty shield. */
    private static void initPvpShield(BattleState state, UUID uuid, BattleData.PlayerProgress prog, float maxHp) {
        // Every other race starts with a shield equal to its max HP that is not broken.
        if(prog.playerRace == CharacterRace.MONSTER) {
            state.pvpShield.put(uuid, 0f);
            state.pvpShieldMax.put(uuid, 0f);
            state.pvpShieldBroken.put(uuid, true);
        } else {
            state.pvpShield.put(uuid, maxHp);
            state.pvpShieldMax.put(uuid, maxHp);
            state.pvpShieldBroken.put(uuid, false);
        }
    }

    /**
     * Multiplies damage by 2× if any of the attacker's affinities are weak against
     * the defender's weapon element.
     */
    private static float applyPlayerWeaknessMultiplier(class_3222 attacker, UUID defenderUuid,
                                                        BattleState state, float dmg, Affinity[] atkElements) {
        if(atkElements == null || atkElements.length == 0) return dmg;
        // Determine defender's weapon element
        WeaponStats defenderWs = resolveActorWeaponStats(attacker, defenderUuid, state, null);
        Affinity[] defenderElements = defenderWs != null ? defenderWs.getElements() : null;
        Set<Affinity> weaknesses = Affinity.weaknessesForWeapon(defenderElements);
        for(Affinity a : atkElements) {
            // One weak affinity is enough; the multiplier is a flat 2x and does not stack across
            // several matching elements.
            if(a != null && weaknesses.contains(a)) return dmg * 2f;
        }
        return dmg;
    }

    /** Reduces PvP incoming damage by 50%. */
    private static float applyPvpDamageReduction(float dmg) {
        return dmg * 0.50f;
    }

}
