package com.dalraria.turnbattle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2338;

/**
 * Mutable per-battle state for one encounter. Per-participant data is keyed by UUID and per-enemy
 * data by network id; most primary-enemy statuses are also mirrored in scalar fields that the tick
 * methods resync from the maps.
 */
public class BattleState {

    // True in PvP mode.
    public boolean isPvp = false;

    // Set while the darkness trap is constricting the player.
    public boolean darknessConstricting = false;

    // True when the most recent incoming hit was fully blocked by a defense.
    public boolean lastPvpHitFullyShielded = false;

    // Hit count of the most recent action.
    public int lastActionHitCount = 1;

    // Enemy combat style for this battle.
    public BattleStyle battleStyle = BattleStyle.BULLET_HELL;

    // Per-enemy attack boost multiplier (e.g. 1.5 = +50%).
    public final Map<Integer, Float>   enemyAtkBoostMult  = new java.util.LinkedHashMap<>();
    // Per-enemy turns remaining on the attack boost.
    public final Map<Integer, Integer> enemyAtkBoostTurns = new java.util.LinkedHashMap<>();
    // Pending direct-attack turn marker. Null when none is pending.
    public java.util.concurrent.atomic.AtomicInteger directTurnPending = null;
    // Log prefix used for direct-attack hits.
    public String directAttackLogPrefix = null;
    // Per-player damage overrides for a direct attack. Null when unused.
    public java.util.Map<java.util.UUID, Float> directAttackDmgMap = null;

    // Per-player status trackers (freeze/sleep/confuse)
    public final Map<UUID, Integer> playerFreezeMap    = new java.util.LinkedHashMap<>();
    public final Map<UUID, Integer> playerSleepMap     = new java.util.LinkedHashMap<>();
    public final Map<UUID, Integer> playerConfusionMap = new java.util.LinkedHashMap<>();

    // Fountain blessing key for depths battles. Null otherwise.
    public String depthsFountainKey = null;

    // Questline battle ID. Null for normal encounters.
    public String questlineBattleId = null;

    /**
     * Compared against null to tell PvP from PvE alongside isPvp; both are set independently, so
     * keep them consistent.
     */
    public UUID enemyPlayerUuid = null;            // non-null only in PvP mode

    public final  UUID     playerUuid;
    public final  UUID     entityUuid;
    // Network id of the enemy entity.
    public final  int      entityNetworkId;
    public final  String   entityName;
    public final  float    entityMaxHp;
    public        String   entityTypeKey = "";     // entity registry key
    public        float    entityCurrentHp;
    public        String   entityPassive = "";
    public        float    entityBulletSpeedMult = 1.0f;
    public        Affinity entityAffinity = null;
    public        Element  battleElement  = Element.NONE;

    // Multi-enemy: primaryEnemyId is the main enemy;
    // extraEnemyIds holds additional network ids when battle has >1 enemy.
    public  int        primaryEnemyId;
    public  final List<Integer> extraEnemyIds = new ArrayList<>();
    // Per-enemy HP/name/typekey keyed by network id.
    public  final Map<Integer, Float>  enemyHpMap       = new java.util.LinkedHashMap<>();
    public  final Map<Integer, Float>  enemyMaxHpMap    = new java.util.LinkedHashMap<>();
    public  final Map<Integer, String> enemyNames       = new java.util.LinkedHashMap<>();
    public  final Map<Integer, String> enemyTypeKeys    = new java.util.LinkedHashMap<>();

    // Synthetic UUIDs representing party member participants.
    public static final UUID PARTY_MEMBER_UUID   = UUID.fromString("00000000-0000-0000-0000-000000000001");
    public static final UUID PARTY_MEMBER_UUID_2 = UUID.fromString("00000000-0000-0000-0000-000000000002");

    // ── Participants ──────────────────────────────────────────────────────────
    public  final List<UUID>   participantOrder     = new ArrayList<>();
    public  final Map<UUID, Float>          participantTp        = new java.util.LinkedHashMap<>();
    public  final Map<UUID, Float>          participantTpMax     = new java.util.LinkedHashMap<>(); // max TP per player
    public  final Map<UUID, Float>          participantHp        = new java.util.LinkedHashMap<>();
    public  final Map<UUID, Float>          participantMaxHp     = new java.util.LinkedHashMap<>();
    public  final Map<UUID, Float>          targetParticipantHp  = new java.util.LinkedHashMap<>();
    public  final Map<UUID, String>         participantNames     = new java.util.LinkedHashMap<>();
    public  final Map<UUID, PlayerClass>     participantClass     = new java.util.LinkedHashMap<>();

    // ── Shield blocking ──────────────────────────────────────────────────────
    // Per-participant: offhand gimmick type
    public  final Map<UUID, OffhandGimmick> offhandGimmicks   = new java.util.LinkedHashMap<>();
    // Per-participant: battle tick when they last parried
    public  final Map<UUID, Integer>        shieldParryTick   = new java.util.LinkedHashMap<>();
    // Per-participant: ticks remaining for the thorn drain effect
    public  final Map<UUID, Integer>        thornDrainTicks   = new java.util.LinkedHashMap<>();
    // Current battle tick counter
    public  int battleTick = 0;

    // ── Player defensive state (per-participant) ──
    public  final Map<UUID, Boolean> defending             = new java.util.LinkedHashMap<>();
    public  final Map<UUID, Float>   shieldReduction       = new java.util.LinkedHashMap<>();
    public  final Map<UUID, Integer> shieldTurnsLeft       = new java.util.LinkedHashMap<>();
    public  final Map<UUID, Integer> attackBoostTurns      = new java.util.LinkedHashMap<>();
    public  final Map<UUID, Float>   attackBoostMult       = new java.util.LinkedHashMap<>();
    // Participants currently burning.
    public  final Set<UUID>          playerBurned          = new java.util.LinkedHashSet<>();

    /** Kinds of per-player status handled by {@link #setPlayerStatus}. */
    public enum PlayerStatusKind { BOOST, SHIELD, BURN, FREEZE, ASLEEP, CONFUSION }

    /**
     * Purges every per-player status except the given kind, so only one
     * status is active at a time.
     */
    public void setPlayerStatus(UUID pid, PlayerStatusKind kind) {
        // Clear everything else when setting kind.
        if (kind != PlayerStatusKind.BOOST) {
            attackBoostTurns.remove(pid);
            attackBoostMult .remove(pid);
        }
        if (kind != PlayerStatusKind.SHIELD) {
            shieldTurnsLeft .remove(pid);
            // Shield reduction is reset to 0 rather than removed, so the key stays and
            // getShieldReduction reads 0.
            shieldReduction .put(pid, 0f);
        }
        if (kind != PlayerStatusKind.BURN)      playerBurned.remove(pid);
        if (kind != PlayerStatusKind.FREEZE)    playerFreezeMap.remove(pid);
        if (kind != PlayerStatusKind.ASLEEP)    playerSleepMap.remove(pid);
        if (kind != PlayerStatusKind.CONFUSION) playerConfusionMap.remove(pid);
    }

    // ── PvP-only per-player resources ─────────────────────────────────────────
    public  final Map<UUID, Float>   pvpShield       = new java.util.LinkedHashMap<>(); // current absorb HP
    public  final Map<UUID, Float>   pvpShieldMax    = new java.util.LinkedHashMap<>();
    public  final Map<UUID, Boolean> pvpShieldBroken = new java.util.LinkedHashMap<>();
    public  final Map<UUID, Integer> pvpHealsUsed    = new java.util.LinkedHashMap<>();
    public  final Map<UUID, Integer> pvpItemsUsed    = new java.util.LinkedHashMap<>();

    // Held items and their slots saved so they can be restored later.
    public final Map<UUID, class_1799> originalHeldItems = new java.util.LinkedHashMap<>();
    public final Map<UUID, Integer> originalHeldSlots = new java.util.LinkedHashMap<>();

    // Index into participantOrder for the current turn actor.
    public  int        currentParticipantIndex = 0;

    // ── Bash crit: pre-rolled results for offhand shield blocks ────
    public  final java.util.Map<java.util.UUID, Boolean> pendingBashCrit     = new java.util.HashMap<>();
    public  final java.util.Map<java.util.UUID, Integer> pendingBashTarget   = new java.util.HashMap<>();

    // ── Prone mechanic ────────────────────────────────────────────────────────
    public  int     enemySleepTurns     = 0;     // turns left asleep (0 = not asleep)
    public  boolean enemyConfused       = false;
    public  int     enemyConfusedLeft   = 0;
    public  boolean enemySpareable      = false;
    // Multi-enemy: per-enemy status maps keyed by network id. Primary also kept in flat fields above.
    public  final Map<Integer, Integer> enemySleepTurnsMap = new java.util.LinkedHashMap<>();
    public  final Map<Integer, Integer> enemyConfusedLeftMap = new java.util.LinkedHashMap<>();
    public  final java.util.Set<Integer> enemySpareableSet = new java.util.LinkedHashSet<>();

    /**
     * -1 is safe as "none" only while no real enemy uses that id; the virtual enemy uses
     * Integer.MIN_VALUE instead.
     */
    public int pendingPacifySpareId = -1; // target enemy id for a pending pacify, -1 = none

    // Participants killed this round.
    public  final Set<UUID> pendingDeath = new HashSet<>();

    /**
     * Base fraction for mercy; getSpareThreshold falls back to it for enemies without an override,
     * and mercy needs a threshold of 1.0 or more.
     */
    public  float   spareHpThreshold    = 0f;

    /**
     * Per-enemy spare threshold. Falls back to {@link #spareHpThreshold}
     * when no override has been set via {@link #raiseSpareThreshold}.
     */
    public  final Map<Integer, Float> enemySpareThresholds = new java.util.HashMap<>();

    /**
     * Returns the current spare threshold for the given enemy, falling back
     * to {@link #spareHpThreshold}.
     */
    public float getSpareThreshold(int enemyId) {
        // Returns the override if one exists, even when it is lower than the current base
        // threshold.
        return enemySpareThresholds.getOrDefault(enemyId, spareHpThreshold);
    }

    /**
     * Raise the spare threshold for an enemy, capped at 1.0.
     */
    public void raiseSpareThreshold(int enemyId, float addPct) {
        float current = getSpareThreshold(enemyId);
        // Capped at 1.0 so repeated raises stop exactly at the mercy-eligible level. Example: 0.8
        // + 0.3 gives 1.0, not 1.1. A negative addPct can lower the threshold and is not floored.
        enemySpareThresholds.put(enemyId, Math.min(1.0f, current + addPct));
    }

    // ── Getters ───────────────────────────────────────────────────────────────
    public boolean isEnemyAsleep(int enemyId) {
        return enemySleepTurnsMap.getOrDefault(enemyId, 0) > 0;
    }

    public boolean isEnemyConfused(int enemyId) {
        return enemyConfusedLeftMap.getOrDefault(enemyId, 0) > 0;
    }

    public boolean isEnemySpareable(int enemyId) {
        return enemySpareableSet.contains(enemyId);
    }

    // ── Enemy debuff map getters ───────────────────────

    public float getEnemyAttackReduce(int enemyId) {
        return enemyAttackReduceMap.getOrDefault(enemyId, 0f);
    }

    public int getEnemyWeakenTurns(int enemyId) {
        return enemyWeakenTurnsMap.getOrDefault(enemyId, 0);
    }

    public float getEnemyArmorDebuff(int enemyId) {
        return enemyArmorDebuffMap.getOrDefault(enemyId, 0f);
    }

    public boolean isSleepImmune(int enemyId) {
        return sleepImmuneSet.contains(enemyId);
    }

    public boolean isConfuseImmune(int enemyId) {
        return confuseImmuneSet.contains(enemyId);
    }

    public boolean isWeakenImmune(int enemyId) {
        return weakenImmuneSet.contains(enemyId);
    }

    public boolean isFreezeImmune(int enemyId) {
        return freezeImmuneSet.contains(enemyId);
    }

    public boolean isBurnImmune(int enemyId) {
        return burnImmuneSet.contains(enemyId);
    }

    public int enemyFreezeTurns   = 0;
    public int enemyBurnTurns     = 0;
    public final Map<Integer, Integer> enemyFreezeTurnsMap = new java.util.LinkedHashMap<>();
    public final Map<Integer, Integer> enemyBurnTurnsMap   = new java.util.LinkedHashMap<>();

    // ── Baton pass ─────────────────────────────────────────────────────
    public boolean batonPassPending = false;
    public final Set<java.util.UUID> batonPassUsed = new java.util.HashSet<>();
    /** Index in {@link #participantOrder} to return to after the bonus turn. */
    public int batonPassReturnIndex = -1;
    /** Target of the pending bonus turn. Null = no bonus turn pending. */
    public java.util.UUID pendingBonusTurnTarget = null;

    // ── Enemy down state ─────────────────────────────────────────────────────
    /** Turns remaining that this enemy is down. */
    public final Map<Integer, Integer> enemyDownTurns = new java.util.LinkedHashMap<>();
    /** Enemy IDs that went down this turn. */
    public final java.util.Set<Integer> newlyDownedThisTurn = new java.util.HashSet<>();

    /** Turns remaining that this enemy is sturdy. */
    public final Map<Integer, Integer> enemySturdy = new java.util.LinkedHashMap<>();

    // ── Per-battle status immunity ─────────────────────────────────────────────
    // Cleared by clearStatusImmunity().
    public boolean sleepImmune    = false;
    public boolean confuseImmune  = false;
    public boolean weakenImmune   = false;
    public boolean freezeImmune   = false;
    public boolean burnImmune     = false;

    // Multi-enemy: per-enemy status immunity sets (same enemy ID keys as the maps above).
    public final java.util.Set<Integer> sleepImmuneSet   = new java.util.LinkedHashSet<>();
    public final java.util.Set<Integer> confuseImmuneSet = new java.util.LinkedHashSet<>();
    public final java.util.Set<Integer> weakenImmuneSet  = new java.util.LinkedHashSet<>();
    public final java.util.Set<Integer> freezeImmuneSet  = new java.util.LinkedHashSet<>();
    public final java.util.Set<Integer> burnImmuneSet    = new java.util.LinkedHashSet<>();

    // ── Weaken state ───────────────────────────────────────────────────────────
    public float   enemyAttackReduce     = 0f;
    public int     enemyWeakenTurns      = 0;
    public float   enemyArmorDebuff      = 0f;
    // Multi-enemy: per-enemy weaken maps (same enemy ID keys as the maps above).
    public final Map<Integer, Float>   enemyAttackReduceMap = new java.util.LinkedHashMap<>();
    public final Map<Integer, Integer> enemyWeakenTurnsMap  = new java.util.LinkedHashMap<>();
    public final Map<Integer, Float>   enemyArmorDebuffMap  = new java.util.LinkedHashMap<>();

    // Armor scale for roguelite battles. 1.0 = unchanged.
    public float rogueliteArmorScale = 1.0f;

    // ── Phase ─────────────────────────────────────────────────────────────────
    // Tracks which half of a turn loop we're in.
    public enum Phase { PLAYER_TURN, AWAITING_ENEMY_RESULT }
    public Phase phase = Phase.PLAYER_TURN;

    // Last-N log messages kept in battle state.
    public final java.util.Deque<String> logHistory = new java.util.ArrayDeque<>();
    private static final int MAX_LOG_HISTORY = 6;

    /** Push to the persistent log history, trimming oldest when over cap. */
    public void pushLog(String msg) {
        // Null and empty messages are skipped so they never push real entries out of the capped
        // history.
        if (msg == null || msg.isEmpty()) return;
        logHistory.addLast(msg);
        while (logHistory.size() > MAX_LOG_HISTORY) logHistory.removeFirst();
    }

    // ── Boss beacon ───────────────────────────────────────────────────────────
    // Beacon position for boss battles. Null otherwise.
    public class_2338 bossBeaconPos = null;
    public int bossHighestLevel = 0;
    // Ordinal of the chosen boss difficulty, -1 = not chosen.
    public int bossDifficultyOrdinal = -1;
    public int bossLivesRemaining = 0;
    public int bossMaxLives = 0;

    // Current bullet base damage
    public float currentBulletBaseDmg = 0f;

    // Snapshots of per-player defend/shield state for bullet turns.
    public final Map<UUID, Boolean> bulletTurnDefendSnap = new java.util.HashMap<>();
    public final Map<UUID, Float>   bulletTurnShieldSnap  = new java.util.HashMap<>();

    /**
     * Sentinel network id for virtual enemies, chosen so it cannot collide with any real entity
     * id, which is never Integer.MIN_VALUE in practice.
     */
    public static final int VIRTUAL_ENEMY_ID    = Integer.MIN_VALUE;

    // ── Constructor (PvE) ─────────────────────────────────────────────────────
    public BattleState(UUID playerUuid, class_1309 entity, float scaledMaxHp) {
        this.playerUuid      = playerUuid;
        this.entityUuid        = entity.method_5667();
        this.entityNetworkId = entity.method_5628();
        this.entityName      = entity.method_5476().getString();
        this.entityTypeKey   = class_1299.method_5890(entity.method_5864()).toString();
        // Mobs tagged "story_antonio" get a dedicated type key.
        if (entity instanceof class_1308 mob && mob.method_5752().contains("story_antonio")) {
            this.entityTypeKey = "turnbattle:story_antonio";
        }
        this.entityMaxHp     = scaledMaxHp;
        // Preserve existing damage: if the actual entity has less HP than maxHp, keep it
        this.entityCurrentHp = Math.min(entity.method_6032(), scaledMaxHp);
        this.primaryEnemyId  = entity.method_5628();
    }

    /** True when this is a virtual enemy battle with no real entity. */
    public boolean isVirtualEnemy  = false;
    public float virtualHp          = 0f;
    public float virtualArmor       = 0f;

    /**
     * Virtual enemy constructor. Uses {@link #VIRTUAL_ENEMY_ID} as the network
     * id and a random UUID in place of a real entity.
     */
    public BattleState(UUID playerUuid, String name, String archetypeId, float maxHp, float armor) {
        this.playerUuid      = playerUuid;
        this.entityUuid        = UUID.randomUUID();
        this.entityNetworkId = VIRTUAL_ENEMY_ID;
        this.primaryEnemyId  = VIRTUAL_ENEMY_ID;
        this.entityName      = name;
        this.entityTypeKey   = archetypeId;
        this.entityMaxHp     = maxHp;
        this.entityCurrentHp = maxHp;
        this.isVirtualEnemy   = true;
        this.virtualHp        = maxHp;
        this.virtualArmor     = armor;
    }

    // ── Participants ───────────
    public void addParticipant(UUID uuid, String name, PlayerClass cls,
                               float hp, float maxHp) {
        // Duplicates are ignored, so a second call cannot reset HP, TP or turn order for someone
        // already present.
        if (participantOrder.contains(uuid)) return;
        participantOrder.add(uuid);
        participantTp.put(uuid, 0f);
        participantTpMax.put(uuid, 100f);
        participantHp .put(uuid, hp);
        participantMaxHp.put(uuid, maxHp);
        participantNames.put(uuid, name);
        participantClass.put(uuid, cls);
        defending          .put(uuid, false);
        shieldReduction    .put(uuid, 0f);
        shieldTurnsLeft    .put(uuid, 0);
        attackBoostTurns   .put(uuid, 0);
        // Party size changed, so the shared TP cap must follow.
        recalcSharedTpMax();
    }

    public void removeParticipant(UUID uuid) {
        int idx = participantOrder.indexOf(uuid);
        participantOrder.remove(uuid);
        participantTp     .remove(uuid);
        participantTpMax  .remove(uuid);
        participantHp     .remove(uuid);
        participantMaxHp  .remove(uuid);
        participantNames  .remove(uuid);
        participantClass  .remove(uuid);
        defending         .remove(uuid);
        shieldReduction   .remove(uuid);
        shieldTurnsLeft   .remove(uuid);
        attackBoostTurns  .remove(uuid);
        // An earlier slot was removed, so the index shifts back to keep the same actor current.
        // Example: order A,B,C at index 2 (C), remove A, then index 1 is still C.
        if (idx >= 0 && idx < currentParticipantIndex) currentParticipantIndex--;
        // Removing the last slot or the current actor at the end wraps the index to the new last
        // slot, or 0 when the list is empty.
        if (currentParticipantIndex >= participantOrder.size())
            currentParticipantIndex = participantOrder.isEmpty() ? 0 : participantOrder.size() - 1;
        recalcSharedTpMax();
    }

    /** Returns the UUID of the participant whose turn it currently is. */
    public UUID currentParticipant() {
        // With no participants the primary player is reported as the actor, so callers never get
        // null.
        if (participantOrder.isEmpty()) return playerUuid;
        // The modulo guards against a stale index beyond the list size.
        return participantOrder.get(currentParticipantIndex % participantOrder.size());
    }

    /** Advance to the next participant. */
    public void advanceTurn() {
        if (participantOrder.isEmpty()) return;
        currentParticipantIndex = (currentParticipantIndex + 1) % participantOrder.size();
    }

    // ── TP ────────────────────────────────────────────────────────────────────
    // PvE: one shared pool (sharedTp). PvP: each participant has their own pool in pvpTp.
    // sharedTpMax scales with party size (100 base + 75 per additional member).
    public float sharedTp      = 0f;
    public float sharedTpMax   = 100f;
    // PvP per-player TP.
    public final Map<UUID, Float> pvpTp = new LinkedHashMap<>();

    /** Must be called whenever participants change to keep sharedTpMax correct. */
    public void recalcSharedTpMax() {
        int count   = Math.max(1, participantOrder.size());
        // Example: 1 member gives 100, 3 members give 250. A count of 0 is treated as 1, so the
        // cap never falls below 100.
        sharedTpMax = 100f + (count - 1) * 75f;
        // Shrinking the party trims excess shared TP down to the new cap.
        if (sharedTp > sharedTpMax) sharedTp = sharedTpMax;
    }

    /** Returns the TP pool for the given participant UUID. */
    public float getTp(UUID uuid) {
        // In PvP each player has a separate pool; in PvE the UUID is ignored and everyone reads
        // the shared pool.
        if (isPvp) return pvpTp.getOrDefault(uuid, 0f);
        return sharedTp;
    }

    /** Adds TP, clamped to the correct max for the given participant. */
    public void addTp(UUID uuid, float amt) {
        if (isPvp) {
            float max = participantTpMax.getOrDefault(uuid, 100f);
            float cur = pvpTp.getOrDefault(uuid, 0f);
            // Clamped to the range 0 to max, so negative amounts can spend TP without going below
            // zero.
            pvpTp.put(uuid, Math.max(0f, Math.min(max, cur + amt)));
            return;
        }
        sharedTp = Math.max(0f, Math.min(sharedTpMax, sharedTp + amt));
    }

    /** Adds TP clamped to max; any over-cap gain is dropped. */
    public void addTpCapped(UUID uuid, float amt) {
        if (isPvp) {
            float max = participantTpMax.getOrDefault(uuid, 100f);
            float cur = pvpTp.getOrDefault(uuid, 0f);
            pvpTp.put(uuid, Math.max(0f, Math.min(max, cur + amt)));
            return;
        }
        sharedTp = Math.max(0f, Math.min(sharedTpMax, sharedTp + amt));
    }

    /**
     * Clamp every participant's TP to their current max.
     */
    public void clampAllTpToMax() {
        if (isPvp) {
            for (UUID pid : participantOrder) {
                float max = participantTpMax.getOrDefault(pid, 100f);
                float cur = pvpTp.getOrDefault(pid, 0f);
                if (cur > max) pvpTp.put(pid, max);
            }
            return;
        }
        if (sharedTp > sharedTpMax) sharedTp = sharedTpMax;
    }

    /** Convenience for call sites that always belong to the primary player. */
    public float getPlayerTp()          { return getTp(playerUuid); }
    public void  addTp(float amount)    { addTp(playerUuid, amount); }

    // ── Convenience getters for per-participant player state ──────────────────
    public boolean isDefending(UUID uuid)             { return defending      .getOrDefault(uuid, false); }
    public float   getShieldReduction(UUID uuid)      { return shieldReduction .getOrDefault(uuid, 0f); }
    public int     getShieldTurnsLeft(UUID uuid)      { return shieldTurnsLeft .getOrDefault(uuid, 0); }
    public int     getAttackBoostTurns(UUID uuid)     { return attackBoostTurns.getOrDefault(uuid, 0); }
    /**
     * Defaults to 1.5 rather than 1.0 when no multiplier is stored, including after it is removed
     * when the boost expires.
     */
    public float   getAttackBoostMult(UUID uuid)      { return attackBoostMult .getOrDefault(uuid, 1.5f); }

    /** Clears all status immunities. */
    public void clearStatusImmunity() {
        sleepImmune   = false;
        confuseImmune = false;
        weakenImmune  = false;
        freezeImmune  = false;
        burnImmune    = false;
        // Also clear per-enemy immunity sets for the primary enemy.
        sleepImmuneSet.remove(primaryEnemyId);
        confuseImmuneSet.remove(primaryEnemyId);
        weakenImmuneSet.remove(primaryEnemyId);
        freezeImmuneSet.remove(primaryEnemyId);
        burnImmuneSet.remove(primaryEnemyId);
    }

    /** True when the primary enemy can be spared. */
    public boolean isMercyEligible() {
        // Spareable status wins outright; otherwise only a threshold that has reached 1.0 allows
        // mercy.
        if (isEnemySpareable(primaryEnemyId)) return true;
        float threshold = getSpareThreshold(primaryEnemyId);
        return threshold >= 1.0f;
    }

    /** True when every enemy in play is currently down. Always false for virtual enemies. */
    public boolean allEnemiesDown() {
        // Virtual battles never count as fully downed, even if enemyDownTurns holds entries.
        if (isVirtualEnemy) return false;  // virtual enemy has no real entity
        // Every enemy, primary and extras, must have at least one down turn left.
        if (enemyDownTurns.getOrDefault(primaryEnemyId, 0) <= 0) return false;
        for (int eid : extraEnemyIds) {
            if (enemyDownTurns.getOrDefault(eid, 0) <= 0) return false;
        }
        return true;
    }

    /** True when the given enemy can be spared. */
    public boolean isMercyEligibleById(int enemyId) {
        if (isEnemySpareable(enemyId)) return true;
        float threshold = getSpareThreshold(enemyId);
        return threshold >= 1.0f;
    }

    // ── Status effect tick ──────────────
    public void tickStatusEffects() {
        tickEnemyStatusEffects();
        tickPlayerDefensiveState();
    }

    // ── Unified status helpers ──────────────────────────────────────────

    public enum StatusKind { SLEEP, CONFUSE, FREEZE, BURN, WEAKEN }

    /**
     * Purges every enemy status except the given kind for the given enemy,
     * both in the per-enemy maps and, for the primary enemy, in the scalar
     * fields. Only one status is active at a time.
     */
    public void setEnemyStatus(int enemyId, StatusKind kind) {
        // Per-enemy maps
        if (kind != StatusKind.SLEEP)   enemySleepTurnsMap .remove(enemyId);
        if (kind != StatusKind.CONFUSE) enemyConfusedLeftMap.remove(enemyId);
        if (kind != StatusKind.FREEZE)  enemyFreezeTurnsMap .remove(enemyId);
        if (kind != StatusKind.BURN)    enemyBurnTurnsMap   .remove(enemyId);
        if (kind != StatusKind.WEAKEN) {
            enemyWeakenTurnsMap. remove(enemyId);
            enemyAttackReduceMap.remove(enemyId);
        }
        // Primary scalars
        if (enemyId == primaryEnemyId) {
            if (kind != StatusKind.SLEEP)   enemySleepTurns  = 0;
            if (kind != StatusKind.CONFUSE) { enemyConfused  = false; enemyConfusedLeft = 0; }
            if (kind != StatusKind.FREEZE)  enemyFreezeTurns = 0;
            if (kind != StatusKind.BURN)    enemyBurnTurns   = 0;
            if (kind != StatusKind.WEAKEN)  { enemyWeakenTurns = 0; enemyAttackReduce = 0f; }
        }
    }

    /**
     * Ticks down the per-enemy confuse, freeze, burn, down, sturdy and weaken
     * maps. Expired confuse/freeze/burn/weaken grant immunity to that status;
     * an enemy getting back up becomes sturdy for at least 2 turns. The
     * primary enemy's scalar fields are then synced from the maps.
     */
    public void tickEnemyStatusEffects() {
        // Confuse
        enemyConfusedLeftMap.replaceAll((id, t) -> t - 1);
        // Expiry grants immunity, so an enemy cannot be re-confused until clearStatusImmunity or
        // the sets are cleared.
        enemyConfusedLeftMap.entrySet().removeIf(e -> {
            if (e.getValue() <= 0) { confuseImmuneSet.add(e.getKey()); return true; }
            return false;
        });
        // The primary scalar fields are recomputed from the maps after each expiry pass so the two
        // views agree.
        enemyConfusedLeft   = enemyConfusedLeftMap.getOrDefault(primaryEnemyId, 0);
        enemyConfused       = enemyConfusedLeft > 0;
        confuseImmune       = confuseImmuneSet.contains(primaryEnemyId);

        // Freeze
        enemyFreezeTurnsMap.replaceAll((id, t) -> t - 1);
        enemyFreezeTurnsMap.entrySet().removeIf(e -> {
            if (e.getValue() <= 0) { freezeImmuneSet.add(e.getKey()); return true; }
            return false;
        });
        enemyFreezeTurns = enemyFreezeTurnsMap.getOrDefault(primaryEnemyId, 0);
        freezeImmune     = freezeImmuneSet.contains(primaryEnemyId);

        // Burn
        enemyBurnTurnsMap.replaceAll((id, t) -> t - 1);
        enemyBurnTurnsMap.entrySet().removeIf(e -> {
            if (e.getValue() <= 0) { burnImmuneSet.add(e.getKey()); return true; }
            return false;
        });
        enemyBurnTurns = enemyBurnTurnsMap.getOrDefault(primaryEnemyId, 0);
        burnImmune     = burnImmuneSet.contains(primaryEnemyId);

        // Down → sturdy
        enemyDownTurns.replaceAll((id, t) -> t - 1);
        enemyDownTurns.entrySet().removeIf(e -> {
            // Getting up grants at least 2 sturdy turns; merge with max keeps a longer existing
            // sturdy count. It is decremented just below in the same tick, so the effective span
            // is one turn less.
            if (e.getValue() <= 0) { enemySturdy.merge(e.getKey(), 2, Math::max); return true; }
            return false;
        });
        // Sturdy ticks after the down pass, so an enemy that has just got up loses one sturdy turn
        // immediately.
        enemySturdy.replaceAll((id, t) -> t - 1);
        enemySturdy.entrySet().removeIf(e -> e.getValue() <= 0);

        // Weaken
        enemyWeakenTurnsMap.replaceAll((id, t) -> t - 1);
        enemyWeakenTurnsMap.entrySet().removeIf(e -> {
            if (e.getValue() <= 0) {
                // The attack reduction is dropped together with the weaken turns, but the armor
                // debuff is left untouched.
                enemyAttackReduceMap.remove(e.getKey());
                weakenImmuneSet.add(e.getKey());
                return true;
            }
            return false;
        });
        enemyWeakenTurns  = enemyWeakenTurnsMap.getOrDefault(primaryEnemyId, 0);
        enemyAttackReduce = enemyAttackReduceMap.getOrDefault(primaryEnemyId, 0f);
        weakenImmune      = weakenImmuneSet.contains(primaryEnemyId);
    }

    /**
     * Tick down player-side defensive buff state (shield + attack-boost)
     * and reset the defending flag.
     */
    public void tickPlayerDefensiveState() {
        for (UUID pid : participantOrder) {
            int t = shieldTurnsLeft.getOrDefault(pid, 0);
            // Reduction clears only on the tick that reaches 0; a shield with 0 turns and nonzero
            // reduction persists.
            if (t > 0) { t--; shieldTurnsLeft.put(pid, t); if (t == 0) shieldReduction.put(pid, 0f); }
            int b = attackBoostTurns.getOrDefault(pid, 0);
            // When the boost reaches 0 its multiplier is removed, so the getter falls back to its
            // 1.5 default.
            if (b > 0) { attackBoostTurns.put(pid, b - 1); if (b - 1 == 0) attackBoostMult.remove(pid); }
            // defending resets every turn.
            defending.put(pid, false);
        }
    }
}
