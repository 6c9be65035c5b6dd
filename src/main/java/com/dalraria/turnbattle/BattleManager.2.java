package com.dalraria.turnbattle;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_124;
import net.minecraft.class_1296;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1723;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5134;
import net.minecraft.server.MinecraftServer;

public class BattleManager {

    public static final Map<UUID, BattleState> activeBattles = new HashMap<>();
    /** Players currently in story dialogue; virtual battles are not started for them. */
    public static final Set<UUID> playersInStoryDialogue = new HashSet<>();
    private static final Map<Integer, BattleState> battleByMob;
    private static final Random RNG;
    /** Set to true while BattleManager itself sets an enemy's health. */
    public static volatile boolean IS_ROLLING;
    /** Player UUID -> player HP snapshot. */
    public static final Map<UUID, Float> TARGET_HEALTH;
    /** Player UUID -> world time when cooldown expires */
    public static final Map<UUID, Long> battleCooldowns;

    private static int VIRTUAL_EXTRA_ID_COUNTER;

    // ── Mob-initiated battle (mob-hits-player) ───────────────────────────────────────────────

    /**
     * Called when a mob hits a player.
     * Starts a battle unless the player is on cooldown or has a screen other than
     * the player inventory open.
     */
    public static void tryStartMobInitiated(class_3222 player, class_1309 enemy) {
        UUID uuid = player.method_5667();
        Long expires = battleCooldowns.get(uuid);
        if (expires != null) {
            // Compares against world time. An expired entry is removed here on first use, not when
            // it expires.
            if (player.method_37908().method_8510() < expires) {
                return;
            }
            battleCooldowns.remove(uuid);
        }
        // Battles start only while the player's open container is of this exact type, so other
        // open screens block them.
        if (!(player.field_7512 instanceof class_1723)) return;

        tryStart(player, enemy);
    }

    /**
     * Start a PvP (player-vs-player) battle between attacker and target.
     */
    public static void tryStartPvp(class_3222 attacker, class_3222 target) {
        if (attacker.method_5667().equals(target.method_5667())) return;
        if (activeBattles.containsKey(attacker.method_5667())) return;
        if (activeBattles.containsKey(target.method_5667())) return;
        Long exp = battleCooldowns.get(attacker.method_5667());
        if (exp != null) {
            if (attacker.method_37908().method_8510() < exp) return;
            battleCooldowns.remove(attacker.method_5667());
        }
        // Block if either party is mid-roguelite run
        RogueliteData rd = RogueliteData.get(attacker.method_5682());
        if (rd.players.containsKey(attacker.method_5667()) && rd.players.get(attacker.method_5667()).inRun) return;
        if (rd.players.containsKey(target.method_5667()) && rd.players.get(target.method_5667()).inRun) return;
        // Block if either is soulless
        BattleData data = BattleData.get(attacker.method_5682());
        BattleData.PlayerProgress aProg = data.getOrCreate(attacker.method_5667());
        BattleData.PlayerProgress tProg = data.getOrCreate(target.method_5667());
        // The effective class is recomputed and written back before the soul check, so both
        // fighters enter with current classes.
        aProg.playerClass = SkillTreeDefs.computeEffectiveClass(aProg);
        tProg.playerClass = SkillTreeDefs.computeEffectiveClass(tProg);
        if (aProg.soulRemoved || tProg.soulRemoved) return;

        try {
            // Build BattleState with the target player as the enemy
            BattleState state = new BattleState(attacker.method_5667(), target, target.method_6063());
            state.isPvp        = true;
            state.enemyPlayerUuid   = target.method_5667();
            state.entityTypeKey     = "pvp";
            state.entityPassive     = "";
            state.entityBulletSpeedMult = 1.0f;

            // PvP always uses NONE as element
            state.battleElement = Element.NONE;

            // Determine who goes first
            boolean attackerGoesFirst;
            // The fighter with higher offense acts first; equal offense is decided by a coin flip.
            if (aProg.playerStats.offense != tProg.playerStats.offense) {
                attackerGoesFirst = aProg.playerStats.offense > tProg.playerStats.offense;
            } else {
                attackerGoesFirst = RNG.nextBoolean();
            }
            class_3222 firstFighter  = attackerGoesFirst ? attacker : target;
            class_3222 secondFighter = attackerGoesFirst ? target   : attacker;
            BattleData.PlayerProgress firstProg  = attackerGoesFirst ? aProg : tProg;
            BattleData.PlayerProgress secondProg = attackerGoesFirst ? tProg : aProg;

            state.addParticipant(firstFighter.method_5667(),  getPlayerDisplayName(firstFighter),  firstProg.playerClass,  firstFighter.method_6032(),  firstFighter.method_6063());
            // No recruit spawning in PvP — both fighters are solo
            state.participantTpMax.put(firstFighter.method_5667(),  firstProg.playerStats.maxTp());
            state.addParticipant(secondFighter.method_5667(), getPlayerDisplayName(secondFighter), secondProg.playerClass, secondFighter.method_6032(), secondFighter.method_6063());
            state.participantTpMax.put(secondFighter.method_5667(), secondProg.playerStats.maxTp());

            // Initialize both fighters' PvP shields
            initPvpShield(state, firstFighter.method_5667(),  firstProg,  firstFighter.method_6063());
            initPvpShield(state, secondFighter.method_5667(), secondProg, secondFighter.method_6063());
            // Bravery soul: start with 25 extra TP
            if (aProg.soulType == SoulType.BRAVERY) state.addTp(attacker.method_5667(), 25.0f);
            if (tProg.soulType == SoulType.BRAVERY) state.addTp(target.method_5667(),   25.0f);

            // Pre-battle HP snapshot for both players; the catch block removes these if setup
            // fails.
            TARGET_HEALTH.put(attacker.method_5667(), attacker.method_6032());
            TARGET_HEALTH.put(target.method_5667(),   target.method_6032());

            // Both UUIDs map to the same state, so a lookup from either player finds the shared
            // battle.
            activeBattles.put(attacker.method_5667(), state);
            activeBattles.put(target.method_5667(),   state);

            // Enemy slot for target's health bar
            state.enemyHpMap.put(state.entityNetworkId, target.method_6032());
            state.enemyMaxHpMap.put(state.entityNetworkId, target.method_6063());
            state.enemyNames.put(state.entityNetworkId, getPlayerDisplayName(target));

            state.pushLog("A PvP battle between " + getPlayerDisplayName(attacker) + " and " + getPlayerDisplayName(target) + " begins!");

            BattleNetworking.sendPvpBattleStart(attacker, state, aProg);
            BattleNetworking.sendPvpBattleStart(target,   state, tProg);

        } catch (Exception e) {
            // Clean up partial state so neither player gets stuck
            TurnBattleMod.LOGGER.error("[PvP] Battle start failed between " + getPlayerDisplayName(attacker) + " and " + getPlayerDisplayName(target), e);
            // Removing keys that were never added is harmless, so this cleanup works no matter
            // where the try block failed.
            activeBattles.remove(attacker.method_5667());
            activeBattles.remove(target.method_5667());
            TARGET_HEALTH.remove(attacker.method_5667());
            TARGET_HEALTH.remove(target.method_5667());
            attacker.method_7353(class_2561.method_43470("Something went wrong starting that PvP battle.").method_27692(class_124.field_1061), false);
            target.method_7353(class_2561.method_43470("Something went wrong starting that PvP battle.").method_27692(class_124.field_1061), false);
        }
    }

    private static void maybeShatterFreeze(BattleState state, class_1309 enemy) {
        if (enemy == null) return;
        int id = enemy.method_5628();
        // Each hit on a frozen enemy has a 50% chance (0–49 out of 0–99) to clear its freeze. The
        // primary enemy's mirrored counter is reset as well.
        if (state.enemyFreezeTurnsMap.getOrDefault(id, 0) > 0 && RNG.nextInt(100) < 50) {
            state.enemyFreezeTurnsMap.remove(id);
            if (id == state.primaryEnemyId) state.enemyFreezeTurns = 0;
        }
    }

    static float applyPlayerDamageToEnemy(BattleState state, class_1309 enemy, class_3222 attacker, float dmg) {
        if (state.isVirtualEnemy) {
            state.virtualHp = Math.max(0f, state.virtualHp - dmg);
            // A lethal hit on a boss with lives left costs one life and restores full HP instead
            // of ending the fight. Spare thresholds are cleared so a spare cannot be triggered
            // from the previous life's state. The restored value is returned, so callers see full
            // HP, not zero.
            if (state.virtualHp <= 0f && state.bossLivesRemaining > 0) {
                state.bossLivesRemaining--;
                state.spareHpThreshold = 0f;
                state.enemySpareThresholds.clear();
                float restore = state.entityMaxHp;
                state.virtualHp = restore;
                state.entityCurrentHp = restore;
                state.enemyHpMap.put(Integer.MIN_VALUE, restore);
                if (attacker.method_37908() instanceof class_3218 serverWorld)
                    broadcastLifeLost(state, state.entityName + " lost a life! " + state.bossLivesRemaining + " " + (state.bossLivesRemaining == 1 ? "life" : "lives") + " remaining!", serverWorld.method_8503());
                return restore;
            }
            return state.virtualHp;
        }
        
        // HP is clamped at zero. With 6 HP and 10 damage, newHp is 0, not -4.
        float newHp = Math.max(0, enemy.method_6032() - dmg);
        if (newHp <= 0f) {
            BattleState bossState = getBattleStateByMobId(enemy.method_5628());
            // Only a boss with lives remaining takes this path. Ordinary mobs, or bosses on their
            // last life, fall through and are set to 0.
            if (bossState != null && bossState.bossLivesRemaining > 0) {
                bossState.bossLivesRemaining--;
                bossState.spareHpThreshold = 0f;
                bossState.enemySpareThresholds.clear();
                // Uses the max HP recorded for this mob when there is one. Otherwise it falls back
                // to the entity's max HP capped at 1024, so a mob with 5000 max HP comes back at
                // 1024.
                float capHp = bossState.enemyMaxHpMap.getOrDefault(enemy.method_5628(), Math.min(1024f, enemy.method_6063()));
                // IS_ROLLING marks this HP change as made by BattleManager. The finally clears it
                // even if the call throws, so the flag is never left set.
                IS_ROLLING = true;
                try { enemy.method_6033(capHp); } finally { IS_ROLLING = false; }
                if (enemy.method_5628() == bossState.primaryEnemyId)
                    bossState.entityCurrentHp = capHp;
                bossState.enemyHpMap.put(enemy.method_5628(), capHp);
                if (attacker.method_37908() instanceof class_3218 serverWorld)
                    broadcastLifeLost(bossState, bossState.entityName + " lost a life! " + bossState.bossLivesRemaining + " " + (bossState.bossLivesRemaining == 1 ? "life" : "lives") + " remaining!", serverWorld.method_8503());
                return capHp;
            }
        }
        
        IS_ROLLING = true;
        try { enemy.method_6033(newHp); } finally { IS_ROLLING = false; }
        // Freeze shattering only runs on the normal damage path. A hit that costs a boss a life
        // returns early and never reaches it.
        maybeShatterFreeze(state, enemy);
        return newHp;
    }

    static float applyMagicDamageToEnemy(BattleState state, class_1309 enemy, class_3222 src, float dmg) {
        if (state.isVirtualEnemy) {
            state.virtualHp = Math.max(0f, state.virtualHp - dmg);
            if (state.virtualHp <= 0f && state.bossLivesRemaining > 0) {
                state.bossLivesRemaining--;
                state.spareHpThreshold = 0f;
                state.enemySpareThresholds.clear();
                float restore = state.entityMaxHp;
                state.virtualHp = restore;
                state.entityCurrentHp = restore;
                state.enemyHpMap.put(Integer.MIN_VALUE, restore);
                if (src.method_37908() instanceof class_3218 serverWorld)
                    broadcastLifeLost(state, state.entityName + " lost a life! " + state.bossLivesRemaining + " " + (state.bossLivesRemaining == 1 ? "life" : "lives") + " remaining!", serverWorld.method_8503());
                return restore;
            }
            return state.virtualHp;
        }
        
        // Same rules as player damage, including the boss-life restore and the freeze shatter.
        float newHp = Math.max(0, enemy.method_6032() - dmg);
        if (newHp <= 0f) {
            BattleState bossState = getBattleStateByMobId(enemy.method_5628());
            if (bossState != null && bossState.bossLivesRemaining > 0) {
                bossState.bossLivesRemaining--;
                bossState.spareHpThreshold = 0f;
                bossState.enemySpareThresholds.clear();
                float capHp = bossState.enemyMaxHpMap.getOrDefault(enemy.method_5628(), Math.min(1024f, enemy.method_6063()));
                IS_ROLLING = true;
                try { enemy.method_6033(capHp); } finally { IS_ROLLING = false; }
                if (enemy.method_5628() == bossState.primaryEnemyId)
                    bossState.entityCurrentHp = capHp;
                bossState.enemyHpMap.put(enemy.method_5628(), capHp);
                if (src.method_37908() instanceof class_3218 serverWorld)
                    broadcastLifeLost(bossState, bossState.entityName + " lost a life! " + bossState.bossLivesRemaining + " " + (bossState.bossLivesRemaining == 1 ? "life" : "lives") + " remaining!", serverWorld.method_8503());
                return capHp;
            }
        }
        
        IS_ROLLING = true;
        try { enemy.method_6033(newHp); } finally { IS_ROLLING = false; }
        maybeShatterFreeze(state, enemy);
        return newHp;
    }

    static float readEnemyHp(BattleState state, class_1309 enemy) {
        // A real enemy's HP is read clamped at zero; a virtual enemy reads its stored HP.
        return state.isVirtualEnemy ? state.virtualHp : Math.max(0, enemy.method_6032());
    }

    static float readEnemyArmor(BattleState state, class_1309 enemy) {
        if (state.isVirtualEnemy) return state.virtualArmor;
        return (float) enemy.method_45325(class_5134.field_23724);
    }

    public static void tryStartVirtual(class_3222 player, String name, String typeKey, float maxHp, float armor) {
        UUID uuid = player.method_5667();
        // A player already in a battle, or in story dialogue, gets no virtual battle.
        if (activeBattles.containsKey(uuid)) return;
        if (playersInStoryDialogue.contains(uuid)) return;

        BattleData data             = BattleData.get(player.method_5682());
        BattleData.PlayerProgress prog = data.getOrCreate(uuid);

        // Create virtual state with no backing entity
        BattleState state = new BattleState(uuid, name, typeKey, maxHp, armor);
        state.entityPassive         = "";
        Element[] elements          = Element.values();
        // Picks an index from 1 to length-1, so the first Element constant is never chosen. This
        // needs at least two constants; with only one, nextInt(0) throws.
        state.battleElement         = elements[RNG.nextInt(elements.length - 1) + 1]; // random element, never the first

        // Add player + party member
        PlayerClass cls = prog.playerClass;
        state.addParticipant(uuid, getPlayerDisplayName(player), cls, player.method_6032(), player.method_6063());
        state.participantTpMax.put(uuid, prog.playerStats.maxTp());

        // ── Active recruit (slot 1) ──────────────────────────────────────────
        RecruitData.PlayerRecruits firstRecruits = RecruitData.get(player.method_5682()).getOrCreate(uuid);
        int firstSlot = firstRecruits.activeRecruit;
        // Slot values of 1000 and above index customRecruits at slot - 1000. An index past the
        // list end adds no recruit.
        if (firstSlot >= 1000) {
            // Custom recruit
            int ci = firstSlot - 1000;
            if (ci < firstRecruits.customRecruits.size()) {
                RecruitData.CustomRecruitState cr = firstRecruits.customRecruits.get(ci);
                float crMax = RecruitData.maxHp(cr.state);
                // A negative stored HP means unset and gives full HP; otherwise HP is capped at
                // max.
                float crHp  = cr.state.hp >= 0f ? Math.min(cr.state.hp, crMax) : crMax;
                state.addParticipant(BattleState.PARTY_MEMBER_UUID, cr.name, cr.playerClass, crHp, crMax);
                state.participantTpMax.put(BattleState.PARTY_MEMBER_UUID, cr.state.stats.maxTp());
                setRecruitGimmick(state, BattleState.PARTY_MEMBER_UUID, cr.state.equippedAccessory);
            }
        } else {
            RecruitData.RecruitState rs = getActiveRecruit(player.method_5682(), uuid);
            Recruit rr = getActiveRecruitEnum(player.method_5682(), uuid);
            if (rs != null && rr != null) {
                float rMax = RecruitData.maxHp(rs);
                float rHp  = RecruitData.get(player.method_5682()).currentHp(rs);
                state.addParticipant(BattleState.PARTY_MEMBER_UUID, rr.displayName, rr.playerClass, rHp, rMax);
                state.participantTpMax.put(BattleState.PARTY_MEMBER_UUID, rs.stats.maxTp());
                setRecruitGimmick(state, BattleState.PARTY_MEMBER_UUID, rs.equippedAccessory);
            } else if (prog.partyMember != PartyMember.NONE) {
                int mi = prog.partyMember.ordinal();
                float partyMax = computePartyMemberMaxHp(prog.partyLevels[mi], prog.partyStats[mi]);
                float partyHp  = prog.partyMemberHp >= 0f ? Math.min(prog.partyMemberHp, partyMax) : partyMax;
                state.addParticipant(BattleState.PARTY_MEMBER_UUID, prog.partyMember.displayName, prog.partyMember.playerClass, partyHp, partyMax);
                state.participantTpMax.put(BattleState.PARTY_MEMBER_UUID, prog.partyStats[mi].maxTp());
            }
        }

        // ── Second recruit (slot 2) ──────────────────────────────────────────
        RecruitData.PlayerRecruits secondRecruits = RecruitData.get(player.method_5682()).getOrCreate(uuid);
        int secondSlot = secondRecruits.secondActiveRecruit;
        // A negative second slot means no second recruit.
        if (secondSlot >= 0) {
            if (secondSlot >= 1000) {
                int ci = secondSlot - 1000;
                if (ci < secondRecruits.customRecruits.size()) {
                    RecruitData.CustomRecruitState cr = secondRecruits.customRecruits.get(ci);
                    float crMax = RecruitData.maxHp(cr.state);
                    float crHp  = cr.state.hp >= 0f ? Math.min(cr.state.hp, crMax) : crMax;
                    state.addParticipant(BattleState.PARTY_MEMBER_UUID_2, cr.name, cr.playerClass, crHp, crMax);
                    // The second slot's TP is set to 0 explicitly; the first slot relies on
                    // addParticipant's default.
                    state.participantTp.put(BattleState.PARTY_MEMBER_UUID_2, 0f);
                    state.participantTpMax.put(BattleState.PARTY_MEMBER_UUID_2, cr.state.stats.maxTp());
                    setRecruitGimmick(state, BattleState.PARTY_MEMBER_UUID_2, cr.state.equippedAccessory);
                }
            } else if (secondSlot < Recruit.values().length) {
                RecruitData.RecruitState secondRs = secondRecruits.recruits[secondSlot];
                // A locked recruit in the second slot is skipped.
                if (secondRs.unlocked) {
                    Recruit secondRecruit = Recruit.values()[secondSlot];
                    float secondRMax = RecruitData.maxHp(secondRs);
                    float secondRHp  = secondRs.hp >= 0f ? Math.min(secondRs.hp, secondRMax) : secondRMax;
                    state.addParticipant(BattleState.PARTY_MEMBER_UUID_2, secondRecruit.displayName, secondRecruit.playerClass, secondRHp, secondRMax);
                    state.participantTp.put(BattleState.PARTY_MEMBER_UUID_2, 0f);
                    state.participantTpMax.put(BattleState.PARTY_MEMBER_UUID_2, secondRs.stats.maxTp());
                    setRecruitGimmick(state, BattleState.PARTY_MEMBER_UUID_2, secondRs.equippedAccessory);
                }
            }
        }

        activeBattles.put(uuid, state);
        // Integer.MIN_VALUE is the key for the virtual primary enemy. The virtual branches of the
        // damage methods write their restored HP to enemyHpMap under this same key.
        battleByMob.put(Integer.MIN_VALUE, state);
        state.enemyHpMap.put(Integer.MIN_VALUE, maxHp);
        state.enemyMaxHpMap.put(Integer.MIN_VALUE, maxHp);
        state.enemyNames.put(Integer.MIN_VALUE, name);
        state.enemyTypeKeys.put(Integer.MIN_VALUE, typeKey);

        BattleData bdata = BattleData.get(player.method_5682());
        BattleNetworking.sendBattleStart(player, state, bdata.getOrCreate(uuid));
    }

    /** Start a virtual battle with DARK affinity. */
    public static void tryStartVirtualDark(class_3222 player, String name, String typeKey, float maxHp, float armor) {
        tryStartVirtual(player, name, typeKey, maxHp, armor);
        // The affinity is set after the battle-start packet has been sent, so that packet does not
        // carry DARK. The null check covers the case where tryStartVirtual returned early.
        BattleState state = activeBattles.get(player.method_5667());
        if (state != null) state.entityAffinity = Affinity.DARK;
    }

    /** Get the RecruitState for the player's currently active recruit, or null if none. */
    public static RecruitData.RecruitState getActiveRecruit(MinecraftServer server, UUID uuid) {
        RecruitData rd = RecruitData.get(server);
        RecruitData.PlayerRecruits pr = rd.players.get(uuid);
        // A negative activeRecruit means none is selected; locked recruits are also reported as
        // null.
        if (pr == null || pr.activeRecruit < 0) return null;
        RecruitData.RecruitState rs = pr.getActive();
        return (rs != null && rs.unlocked) ? rs : null;
    }

    /** Get the Recruit enum for the player's active recruit, or null. */
    public static Recruit getActiveRecruitEnum(MinecraftServer server, UUID uuid) {
        RecruitData rd = RecruitData.get(server);
        RecruitData.PlayerRecruits pr = rd.players.get(uuid);
        if (pr == null) return null;
        return pr.getActiveRecruit();
    }

    /** Add an additional virtual enemy to an existing battle (for multi-enemy encounters). */
    public static void addExtraVirtualEnemy(BattleState state, String name, float hp, float armor) {
        // Post-decrement hands out the current counter value and then lowers it. Each extra
        // virtual enemy gets its own id, and ids keep falling for the life of the server.
        int extraId = VIRTUAL_EXTRA_ID_COUNTER--;
        state.extraEnemyIds.add(extraId);
        state.enemyHpMap.put(extraId, hp);
        state.enemyMaxHpMap.put(extraId, hp);
        state.enemyNames.put(extraId, name);
        // Extra enemies inherit the primary enemy's type key, or an empty string if it has none.
        state.enemyTypeKeys.put(extraId, state.enemyTypeKeys.getOrDefault(state.primaryEnemyId, ""));
        battleByMob.put(extraId, state);
    }

    /** Add a player as a participant to an existing depths battle. */
    public static void addDepthsParticipant(class_3222 player, BattleState state) {
        UUID uuid = player.method_5667();
        // A player already in a battle is not added again.
        if (activeBattles.containsKey(uuid)) return;
        BattleData data = BattleData.get(player.method_5682());
        BattleData.PlayerProgress prog = data.getOrCreate(uuid);
        PlayerClass cls = prog.playerClass;
        state.addParticipant(uuid, getPlayerDisplayName(player), cls, player.method_6032(), player.method_6063());
        state.participantTpMax.put(uuid, prog.playerStats.maxTp());
        activeBattles.put(uuid, state);
        BattleNetworking.sendBattleStart(player, state, prog);
    }

    public static void tryStart(class_3222 player, class_1309 enemy) {
        // Only these two entity kinds can start a battle; anything else is ignored.
        if (!(enemy instanceof class_1308) && !(enemy instanceof class_3222)) return;

        // Already in a battle? Don't stack.
        UUID uuid = player.method_5667();
        if (activeBattles.containsKey(uuid)) return;

        // Check player isn't soulless
        BattleData.PlayerProgress prog = BattleData.get(player.method_5682()).getOrCreate(uuid);
        if (prog.soulRemoved) return;

        if (!enemy.method_5805()) return; // enemy already dead

        // Passive mobs start battles only when config allows it, though aquatic ones are always
        // allowed.
        if (!TurnBattleConfig.get().passiveMobBattles && enemy instanceof class_1296 && !MobLevelManager.isAquaticMob((class_1308) enemy)) return;

        // Already an active battle on this entity? (Another player may have started it)
        BattleState existing = battleByMob.get(enemy.method_5628());
        // A mob can belong to only one battle; a second player hitting it does not start another.
        if (existing != null) return;

        startNewBattle(player, enemy);
    }

}
