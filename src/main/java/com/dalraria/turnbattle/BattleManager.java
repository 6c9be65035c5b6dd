package com.dalraria.turnbattle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_1308;
import net.minecraft.class_2540;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.server.MinecraftServer;
import java.util.Random;
import net.minecraft.class_124;
import net.minecraft.class_1296;
import net.minecraft.class_1309;
import net.minecraft.class_1723;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_5134;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7260;
import net.minecraft.class_7924;
import net.minecraft.class_2767;
import net.minecraft.class_3419;
import net.minecraft.class_7923;
import net.minecraft.class_9285;
import net.minecraft.class_9334;
import java.util.LinkedHashSet;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.class_1799;
import java.util.Collections;
import net.minecraft.class_3417;
import net.minecraft.class_1510;
import net.minecraft.class_1428;
import net.minecraft.class_1430;
import net.minecraft.class_1431;
import net.minecraft.class_1438;
import net.minecraft.class_1439;
import net.minecraft.class_1452;
import net.minecraft.class_1454;
import net.minecraft.class_1462;
import net.minecraft.class_1463;
import net.minecraft.class_1472;
import net.minecraft.class_1473;
import net.minecraft.class_1474;
import net.minecraft.class_1477;
import net.minecraft.class_1481;
import net.minecraft.class_1495;
import net.minecraft.class_1498;
import net.minecraft.class_1500;
import net.minecraft.class_1501;
import net.minecraft.class_1528;
import net.minecraft.class_1542;
import net.minecraft.class_1545;
import net.minecraft.class_1548;
import net.minecraft.class_1549;
import net.minecraft.class_1551;
import net.minecraft.class_1560;
import net.minecraft.class_1564;
import net.minecraft.class_1571;
import net.minecraft.class_1576;
import net.minecraft.class_1577;
import net.minecraft.class_1584;
import net.minecraft.class_1589;
import net.minecraft.class_1593;
import net.minecraft.class_1604;
import net.minecraft.class_1606;
import net.minecraft.class_1613;
import net.minecraft.class_1614;
import net.minecraft.class_1621;
import net.minecraft.class_1627;
import net.minecraft.class_1628;
import net.minecraft.class_1632;
import net.minecraft.class_1639;
import net.minecraft.class_1640;
import net.minecraft.class_1641;
import net.minecraft.class_1642;
import net.minecraft.class_173;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_181;
import net.minecraft.class_3986;
import net.minecraft.class_4019;
import net.minecraft.class_4760;
import net.minecraft.class_4985;
import net.minecraft.class_52;
import net.minecraft.class_5419;
import net.minecraft.class_5776;
import net.minecraft.class_8567;

/**
 * Central manager for all battles.
 * Owns active-battle bookkeeping, damage routing, and per-tick player-health side
 * effects (patience regen, rolling-health animation, gimmicks, KO handling, and
 * the timeout of the {@code pendingEnemyResults} barrier).
 */
public class BattleManager {

    // ── Core state ────────────────────────────────────────────────────────────

    /** Player UUID → active battle. */
    public static final Map<UUID, BattleState> activeBattles = new HashMap<>();

    /** True when the player is currently in an active battle. */
    public static boolean isInBattle(UUID playerUuid) {
        return activeBattles.containsKey(playerUuid);
    }

    /** Network ids of mobs frozen for a battle. */
    public static final Set<Integer> frozenEntityIds = new HashSet<>();

    /**
     * Freeze a tracked mob: disable its AI so it stops moving during battle,
     * and record it in frozenEntityIds.
     */
    public static void freezeMob(class_1308 mob) {
        frozenEntityIds.add(mob.method_5628());
        mob.method_5977(true);
    }

    /**
     * Players currently navigating a story dialogue tree.
     */
    public static final Set<UUID> playersInStoryDialogue = new HashSet<>();

    /**
     * The tick count at which the player entered story dialogue.
     */
    public static final java.util.Map<UUID, Long> storyDialogueEnteredTick = new java.util.HashMap<>();


    /**
     * Unfreeze a mob: restore AI and remove it from the frozen set.
     */
    public static void unfreezeMob(class_1308 mob) {
        frozenEntityIds.remove(mob.method_5628());
        mob.method_5977(false);
    }

    /**
     * Second Wind rogue card: players who have already used their one revive.
     */
    private static final Set<UUID> secondWindUsed =
            ConcurrentHashMap.newKeySet();

    /** entityNetworkId → BattleState. */
    private static final Map<Integer, BattleState> battleByMob = new HashMap<>();

    /**
     * When true, damage dealt to a player is battle damage that must be let through.
     */
    private static volatile boolean applyBattleDamage = false;


    static {
        new ConcurrentHashMap<>();
        new ConcurrentHashMap<>();
    }

    private static final java.util.Random RNG = new java.util.Random();

    // ── Rolling health system ─────────────────────────────────────────────────

    /**
     * Player UUID → battle HP that the rolling-health animation moves the real health toward.
     */
    public static final Map<UUID, Float> TARGET_HEALTH = new ConcurrentHashMap<>();

    /** When true, setHealth() calls are intentional battle health updates. */
    public static volatile boolean IS_ROLLING = false;

    /** Ticks since last Patience soul HP regen, per player. */
    private static final Map<UUID, Integer> patienceRegenTicks = new HashMap<>();
    private static final int    PATIENCE_REGEN_INTERVAL = 100;

    /** Post-battle cooldowns per player. */
    public static final Map<UUID, Long> battleCooldowns = new HashMap<>();
    /**
     * Run-scoped invincibility window: player UUID → tick when protection ends.
     */
    public static final Map<UUID, Long> runInvincibleUntil = new HashMap<>();
    private static final long    COOLDOWN_TICKS = 100; // 5 seconds
    private static final float   ROLL_SPEED     = 0.5f; // HP per tick (~10 HP/sec)

    /** Players whose battle HP has dropped to or below zero during a battle. */
    private static final Set<UUID> downedPlayers =
            ConcurrentHashMap.newKeySet();

    // ── PvP virtual player entity counter ─────────────────────────────────────
    // Kept large negative to avoid any collision with real Minecraft entity IDs.

    private static int VIRTUAL_EXTRA_ID_COUNTER = Integer.MIN_VALUE + 1;

    // ── Enemy result barrier ──────────────────────────────────────────────────

    /** Tracks which participants have reported their enemy-turn result, per mob. */
    private static final Map<Integer, Set<UUID>> pendingEnemyResults = new java.util.HashMap<>();

    /** Tick at which each mob started waiting for enemy-turn results. */
    private static final Map<Integer, Long> pendingEnemyResultsStartTick = new HashMap<>();

    private static final long ENEMY_RESULT_TIMEOUT_TICKS = 270L;

    /** Whether battle damage to players is currently being let through. */
    public static boolean isApplyingBattleDamage() { return applyBattleDamage; }

    /** Returns the BattleState attached to the given mob's entity networking id, or null. */
    public static BattleState getBattleStateByMobId(int mobId) {
        return battleByMob.get(mobId);
    }

    /**
     * Broadcasts a lives-lost message into the battle log, then syncs every real
     * (non-recruit) participant with the new state so their Lives counters
     * reflect the loss immediately.
     */
    public static void broadcastLifeLost(BattleState state, String message, MinecraftServer server) {
        if (server == null) return;
        state.pushLog(message);
        for (UUID pid : state.participantOrder) {
            if (pid.equals(BattleState.PARTY_MEMBER_UUID) || pid.equals(BattleState.PARTY_MEMBER_UUID_2)) continue;
            class_3222 pp =
                    server.method_3760().method_14602(pid);
            if (pp != null) BattleNetworking.sendStateUpdateWithLives(pp, state);
        }
    }

    // ── Server tick ───────────────────────────────────────────────────────────

    /** Advances per-tick battle effects. */
    public static void tickBattleTicks(MinecraftServer server) {
        // Advance the authoritative tick counter for all battles
        for (BattleState st : activeBattles.values()) {
            // battleTick advances once per server tick for every active battle, before any effect
            // reads it.
            st.battleTick++;
        }

        // Thorn Ring: drain 1 HP every 5 ticks while active in battle
        for (class_3222 player : server.method_3760().method_14571()) {
            UUID uuid = player.method_5667();
            BattleState state = activeBattles.get(uuid);
            if (state == null || !player.method_5805()) continue;

            OffhandGimmick og = state.offhandGimmicks.getOrDefault(uuid, OffhandGimmick.NONE);
            if (og != OffhandGimmick.THORN_RING) continue;

            // Count up to 5 before each drain tick
            int thornTimer = state.thornDrainTicks.getOrDefault(uuid, 0) + 1;
            if (thornTimer < 5) {
                state.thornDrainTicks.put(uuid, thornTimer);
                continue;
            }
            state.thornDrainTicks.put(uuid, 0);

            // The drain uses the battle target HP so it stacks with pending rolling changes; if no
            // target is set, the live health is used.
            float cur = TARGET_HEALTH.getOrDefault(uuid, player.method_6032());
            // Thorn Ring never drains below one third of max health, for example 6.67 for max 20.
            float floor = player.method_6063() / 3.0f;
            if (cur <= floor) continue; // already at drain floor

            float next = Math.max(floor, cur - 1.0f);
            TARGET_HEALTH.put(uuid, next);
            state.participantHp.put(uuid, next);
            // Apply the new health while holding IS_ROLLING
            IS_ROLLING = true;
            // The real health is kept at 0.5 or more so this drain can never kill the player
            // through vanilla health.
            try { player.method_6033(Math.max(0.5f, next)); } finally { IS_ROLLING = false; }

            class_2540 hpBuf = PacketByteBufs.create();
            hpBuf.method_52941(next);
            Net121.sendToClient(player, TurnBattleMod.HP_SYNC, hpBuf);
        }
        // Thorn Ring for recruits: drain 1 HP every 5 ticks (same rate as the player)
        for (BattleState state : new java.util.HashSet<>(activeBattles.values())) {
            class_3222 owner = server.method_3760().method_14602(state.playerUuid);
            if (owner == null) continue;

            for (java.util.UUID slot : new java.util.UUID[]{
                    BattleState.PARTY_MEMBER_UUID, BattleState.PARTY_MEMBER_UUID_2}) {
                if (!state.participantOrder.contains(slot)) continue;
                OffhandGimmick recruitGimmick =
                        state.offhandGimmicks.getOrDefault(slot, OffhandGimmick.NONE);
                if (recruitGimmick != OffhandGimmick.THORN_RING) continue;

                int timer = state.thornDrainTicks.getOrDefault(slot, 0) + 1;
                if (timer < 5) { state.thornDrainTicks.put(slot, timer); continue; }
                state.thornDrainTicks.put(slot, 0);

                float cur = state.participantHp.getOrDefault(slot, 0.0f);
                if (cur <= 0.0f) continue;

                // Recruits have no vanilla max health, so fall back to a positive default
                float maxHp = state.participantMaxHp.getOrDefault(slot, 1.0f);
                float floor = maxHp / 3.0f;
                if (cur <= floor) continue;

                float next = Math.max(floor, cur - 1.0f);
                state.participantHp.put(slot, next);
                state.targetParticipantHp.put(slot, next);
                BattleNetworking.broadcastParticipantsOnly(state, server.method_3760());
            }
        }

        // PSI Processor: drain 1 TP every 10 ticks outside the enemy-result phase
        for (class_3222 player : server.method_3760().method_14571()) {
            UUID uuid = player.method_5667();
            BattleState state = activeBattles.get(uuid);
            if (state == null || !player.method_5805()) continue;
            if (state.offhandGimmicks.getOrDefault(uuid, OffhandGimmick.NONE) != OffhandGimmick.PSI_PROCESSOR)
                continue;
            // The TP drain pauses while enemy-turn results are awaited.
            if (state.phase == BattleState.Phase.AWAITING_ENEMY_RESULT) continue;

            // PSI Processor shares the thornDrainTicks counter with Thorn Ring; only one offhand
            // gimmick applies per participant, so the counters do not clash.
            int psiTick = state.thornDrainTicks.getOrDefault(uuid, 0) + 1;
            if (psiTick < 10) {
                state.thornDrainTicks.put(uuid, psiTick);
                continue;
            }
            state.thornDrainTicks.put(uuid, 0);

            float tp = state.getTp(uuid);
            if (tp <= 0f) continue;
            state.addTp(uuid, -1f);
            BattleNetworking.broadcastSharedTp(state, player.method_5682().method_3760());
        }

        // ── Participant health smooth animation ──────────────────────────────

        for (BattleState state : activeBattles.values()) {
            if (state.targetParticipantHp.isEmpty()) continue;
            boolean changed = false;
            Iterator<Map.Entry<UUID, Float>> it = state.targetParticipantHp.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<UUID, Float> entry = it.next();
                UUID slot = entry.getKey();
                float target = entry.getValue();
                float cur = state.participantHp.getOrDefault(slot, target);
                // Entries that have reached their target are removed, so the map holds only
                // participants still animating.
                if (cur == target) { it.remove(); continue; }
                // Revived from downed state — jump straight to the revive HP
                if (cur <= 0f && target > 0f) {
                    float maxHpSlot = state.participantMaxHp.getOrDefault(slot, 20f);
                    float reviveHp  = Math.max(1f, Math.round(maxHpSlot / 6f));
                    state.participantHp.put(slot, reviveHp);
                    entry.setValue(reviveHp);
                    changed = true;
                    continue;
                }
                // Health moves by at most ROLL_SPEED (0.5 HP) per tick toward the target without
                // overshooting; a 5 HP change takes 10 ticks.
                float next = cur > target
                        ? Math.max(target, cur - ROLL_SPEED)
                        : Math.min(target, cur + ROLL_SPEED);
                state.participantHp.put(slot, next);
                changed = true;
            }
            // The state is broadcast only once per battle per tick, and only if some recruit HP
            // moved.
            if (changed) {
                class_3324 pm2 = server.method_3760();
                BattleNetworking.broadcastStateUpdate(state, pm2, null);
            }
        }
    }

    /**
     * Checks whether any battle is stuck waiting for enemy turn results and,
     * if so, forcibly processes them as 0 HP / 0 graze per missing player.
     */
    public static void tickEnemyResultTimeout(MinecraftServer server) {
        if (pendingEnemyResultsStartTick.isEmpty()) return;
        long now = server.method_30002().method_8510();
        for (Map.Entry<Integer, Long> entry : new java.util.ArrayList<>(pendingEnemyResultsStartTick.entrySet())) {
            int mobId = entry.getKey();
            long startTick = entry.getValue();
            // A mob whose wait has lasted at least 270 ticks (13.5 seconds at 20 ticks per second)
            // is forced through.
            if (now - startTick < ENEMY_RESULT_TIMEOUT_TICKS) continue;

            // Find the battle that owns this mob
            BattleState stuckState = null;
            for (BattleState st : activeBattles.values()) {
                if (st.entityNetworkId == mobId
                        && st.phase == BattleState.Phase.AWAITING_ENEMY_RESULT) {
                    stuckState = st; break;
                }
            }
            // The start tick is removed before processing, so a stuck mob is handled at most once
            // per wait even if processing fails.
            pendingEnemyResultsStartTick.remove(mobId);
            // No owning battle still waiting means the barrier is stale, so its reported set is
            // dropped too.
            if (stuckState == null) { pendingEnemyResults.remove(mobId); continue; }

            // Process 0 HP / 0 graze for every participant who hasn't reported
            List<UUID> realPlayers = stuckState.participantOrder.stream()
                    .filter(id -> !BattleManager.isRecruitSlot(id)).toList();
            Set<UUID> reported = pendingEnemyResults.getOrDefault(mobId, new java.util.HashSet<>());
            for (UUID pid : realPlayers) {
                if (reported.contains(pid)) continue;
                class_3222 pp =
                        server.method_3760().method_14602(pid);
                // Each missing real player is processed as taking 0 damage and 0 graze; offline
                // players are skipped, and recruits never report.
                if (pp != null) processEnemyTurnResult(pp, 0, 0);
            }
        }
    }

    /** Drives Patience regen, the rolling-health animation and KO detection. */
    public static void tickRollingHealth(MinecraftServer server) {
        for (class_3222 player : server.method_3760().method_14571()) {
            UUID uuid = player.method_5667();
            if (!activeBattles.containsKey(uuid) || !player.method_5805()) continue;

            // Patience soul regen
            BattleData patienceData = BattleData.get(server);
            BattleData.PlayerProgress patienceProg = patienceData.getOrCreate(uuid);
            if (patienceProg.soulType == SoulType.PATIENCE) {
                int ticks = patienceRegenTicks.getOrDefault(uuid, 0) + 1;
                if (ticks >= PATIENCE_REGEN_INTERVAL) {
                    float current = player.method_6032();
                    float max = player.method_6063();
                    if (current < max) {
                        if (TurnBattleConfig.get().rollingHealth) {
                            // In rolling mode the patience heal raises the real health and the
                            // target together, so the animation does not pull the healed point
                            // back off.
                            player.method_6025(1.0f);
                            Float patienceTarget = TARGET_HEALTH.get(uuid);
                            if (patienceTarget != null && patienceTarget < max)
                                TARGET_HEALTH.put(uuid, Math.min(max, patienceTarget + 1.0f));
                        } else {
                            IS_ROLLING = true;
                            try { player.method_6033(Math.min(max, current + 1.0f)); }
                            finally { IS_ROLLING = false; }
                        }
                    }
                    ticks = 0;
                }
                patienceRegenTicks.put(uuid, ticks);
            }

            // ── Instant health mode handling ─────────────────────────────────
            if (!TurnBattleConfig.get().rollingHealth) {
                Float instantTarget = TARGET_HEALTH.get(uuid);
                // In instant mode there is no animation, so the KO is triggered as soon as the
                // target reaches zero or below; downedPlayers keeps it from firing every tick.
                if (instantTarget != null && instantTarget <= 0f && !downedPlayers.contains(uuid)) {
                    downedPlayers.add(uuid);
                    handlePlayerKO(player, uuid, server);
                } else if (instantTarget != null && instantTarget > 0f && downedPlayers.remove(uuid)) {
                    float reviveHp = Math.max(1f, Math.round(player.method_6063() / 6f));
                    TARGET_HEALTH.put(uuid, reviveHp);
                    IS_ROLLING = true;
                    try { player.method_6033(reviveHp); }
                    finally { IS_ROLLING = false; }
                    BattleState reviveState = activeBattles.get(uuid);
                    if (reviveState != null)
                        BattleNetworking.broadcastStateUpdate(reviveState, server.method_3760(),
                                getPlayerDisplayName(player) + " gets back up!");
                }
                continue; // skip rolling animation
            }

            Float target = TARGET_HEALTH.get(uuid);
            if (target == null) continue;

            // ── Revival: target HP restored above zero ───────────────────────
            if (target > 0f && downedPlayers.remove(uuid)) {
                float reviveHp = Math.max(1f, Math.round(player.method_6063() / 6f));
                TARGET_HEALTH.put(uuid, reviveHp);
                IS_ROLLING = true;
                try { player.method_6033(reviveHp); } finally { IS_ROLLING = false; }
                BattleState reviveState = activeBattles.get(uuid);
                if (reviveState != null)
                    BattleNetworking.broadcastStateUpdate(reviveState, server.method_3760(),
                            getPlayerDisplayName(player) + " gets back up!");
                continue;
            }

            // ── Downed: frozen until revived — bypass all rolling mechanics ──
            if (target <= 0f && downedPlayers.contains(uuid)) {
                continue;
            }

            float current = player.method_6032();
            if (current == target) continue;

            float next = current > target
                    ? Math.max(target, current - ROLL_SPEED)
                    : Math.min(target, current + ROLL_SPEED);

            // Never set the real health to 0; a downed player stays at 0.5 visually.
            float clamped = next <= 0f ? 0.5f : next;
            IS_ROLLING = true;
            try { player.method_6033(clamped); } finally { IS_ROLLING = false; }

            // Sync visually to client
            class_2540 hpBuf = PacketByteBufs.create();
            // The client receives the unclamped value, so the display can show zero or negative
            // battle HP.
            hpBuf.method_52941(next);
            Net121.sendToClient(player, TurnBattleMod.HP_SYNC, hpBuf);

            // Trigger KO when we hit the floor
            if (next <= 0f && !downedPlayers.contains(uuid)) {
                downedPlayers.add(uuid);
                handlePlayerKO(player, uuid, server);
            }
        }
    }

    /** True if the UUID is a fake recruit participant slot (not a real player). */
    static boolean isRecruitSlot(UUID uuid) {
        return uuid.equals(BattleState.PARTY_MEMBER_UUID)
                || uuid.equals(BattleState.PARTY_MEMBER_UUID_2);
    }

    /** Returns the effective max HP for any participant — player or recruit slot. */
    private static float getMaxHpFor(BattleState state, UUID uuid,
                                      class_3324 pm) {
        if (isRecruitSlot(uuid))
            return state.participantMaxHp.getOrDefault(uuid, 20f);
        class_3222 p = pm.method_14602(uuid);
        return p != null ? p.method_6063() : 20f;
    }

    /** Returns the current HP for any participant — player (TARGET_HEALTH) or recruit slot (participantHp). */
    private static float getBattleHpFor(BattleState state, UUID uuid,
                                         class_3324 pm) {
        if (isRecruitSlot(uuid))
            return state.participantHp.getOrDefault(uuid, getMaxHpFor(state, uuid, pm));
        return TARGET_HEALTH.getOrDefault(uuid, getMaxHpFor(state, uuid, pm));
    }

    /** Sets battle HP for any participant, updating downed state and syncing to client. */
    private static void setBattleHpFor(BattleState state, UUID uuid, float value,
                                        class_3324 pm) {
        if (isRecruitSlot(uuid)) {
            state.participantHp.put(uuid, value);
            state.targetParticipantHp.put(uuid, value);
        } else {
            TARGET_HEALTH.put(uuid, value);
            // The downed set is kept in step with the sign of the value, so the rolling tick
            // neither fires a second KO nor skips a revive.
            if (value <= 0f) downedPlayers.add(uuid);
            else             downedPlayers.remove(uuid);
            class_3222 p = pm.method_14602(uuid);
            if (p != null) {
                // A downed value is shown as 1 HP, and an HP above max is capped, because the
                // vanilla health must stay positive and within range; HP_SYNC still carries the
                // true battle value.
                float safeVisual = value > 0f ? Math.min(p.method_6063(), value) : 1.0f;
                IS_ROLLING = true;
                try { p.method_6033(Math.max(0.5f, safeVisual)); } finally { IS_ROLLING = false; }
                class_2540 hb = PacketByteBufs.create();
                hb.method_52941(value);
                Net121.sendToClient(p, TurnBattleMod.HP_SYNC, hb);
            }
        }
    }

    static boolean isDowned(BattleState state, UUID uuid,
                                    class_3324 pm) {
        return getBattleHpFor(state, uuid, pm) <= 0f;
    }

    /**
     * Applies damage to a participant. Dropping to 0 or below sets HP to minus half
     * of max (downed); an already downed participant takes no further damage.
     */
    static void applyDownableDamage(BattleState state, UUID uuid, float dmg,
                                     class_3324 pm) {
        float cur = getBattleHpFor(state, uuid, pm);
        // A participant already at or below zero takes no more damage, so downed HP never sinks
        // below the floor.
        if (cur <= 0f) return;
        float max = getMaxHpFor(state, uuid, pm);
        float next = cur - dmg;
        // Overkill is not carried over: any hit that reaches zero sets HP to minus half of max,
        // rounded, so max 20 always gives -10 whatever the damage.
        if (next <= 0f) next = -Math.round(max / 2f);
        setBattleHpFor(state, uuid, next, pm);
    }

    /** Applies healing capped at max HP; a downed participant brought above 0 revives at max/6. */
    static void applyDownableHeal(BattleState state, UUID uuid, float amount,
                                   class_3324 pm) {
        float max = getMaxHpFor(state, uuid, pm);
        float cur = getBattleHpFor(state, uuid, pm);
        float next = Math.min(max, cur + amount);
        // Healing that lifts a downed participant above zero is replaced with max/6 rounded, at
        // least 1; max 20 revives at 3, max 4 at 1.
        if (cur <= 0f && next > 0f) next = Math.max(1f, Math.round(max / 6f));
        setBattleHpFor(state, uuid, next, pm);
    }

    /**
     * Per-turn passive regen of ceil(max / 8) HP, broadcasting the amount actually healed.
     *
     * @return true if this regen tick caused the participant to self-revive
     */
    static boolean tickDownedRegenAndCheckRevive(BattleState state, UUID uuid,
                                                  class_3324 pm) {
        float max = getMaxHpFor(state, uuid, pm);
        boolean before = isDowned(state, uuid, pm);
        float hpBefore = getBattleHpFor(state, uuid, pm);
        // Regen is ceil(max/8) per call, for example 3 for max 20; from the -10 floor a
        // participant self-revives after four calls.
        applyDownableHeal(state, uuid, (float) Math.ceil(max / 8.0), pm);
        float hpAfter = getBattleHpFor(state, uuid, pm);
        // The heal is measured as the real change, so capping at max or the revive jump gives the
        // amount broadcast rather than the nominal regen.
        float actualHealed = hpAfter - hpBefore;
        if (actualHealed > 0f)
            BattleNetworking.broadcastHeal(state, pm, uuid, actualHealed);
        // True only on the downed-to-up transition, so a participant who was already standing
        // never counts as a self-revive.
        return before && !isDowned(state, uuid, pm);
    }

    /** Returns true only when there are participants and every one of them has HP ≤ 0. */
    static boolean isPartyWiped(BattleState state,
                                 class_3324 pm) {
        // An empty participant list is not a wipe, so a battle with nobody in it is never ended as
        // a loss here.
        if (state.participantOrder.isEmpty()) return false;
        for (UUID id : state.participantOrder)
            if (!isDowned(state, id, pm)) return false;
        return true;
    }

    /** Ends the battle as a defeat and kills all real players that took part. */
    private static void endBattleFromPartyWipe(BattleState state, MinecraftServer server,
                                                class_3324 pm) {
        BattleNetworking.broadcastStateUpdate(state, pm, "The party has fallen!");
        List<UUID> everyone = new ArrayList<>(state.participantOrder);
        endBattle(state, server, "lose");
        for (UUID pid : everyone) {
            if (isRecruitSlot(pid)) continue;
            class_3222 pp = pm.method_14602(pid);
            if (pp == null) continue;
            TARGET_HEALTH.remove(pid);
            applyBattleDamage = true;
            try {
                pp.method_5643(pp.method_48923().method_48831(), pp.method_6063() * 100f);
            } finally { applyBattleDamage = false; }
        }
    }

    /**
     * Called when a player's battle HP hits 0.
     * PvP: the battle ends for the other side. Otherwise Second Wind may revive the
     * player; if not, they are downed, and the battle is lost when the whole party is down.
     */
    private static void handlePlayerKO(class_3222 player, UUID uuid, MinecraftServer server) {

        // ── PvP path: one player hit 0 → the other wins ─────────────────
        BattleState stateKO = activeBattles.get(uuid);
        // In PvP a knockout ends the battle at once with no downed state; the battle owner who
        // drops to zero loses, any other participant dropping means the owner wins.
        if (stateKO != null && stateKO.isPvp) {
            TARGET_HEALTH.remove(uuid);
            String pvpOutcome = uuid.equals(stateKO.playerUuid) ? "lose" : "win";
            endBattle(stateKO, server, pvpOutcome);
            return;
        }
        RogueliteData rogueDataSW = RogueliteData.get(server);
        RogueliteData.PlayerRogueData rdSW = rogueDataSW.players.get(uuid);
        // Second Wind needs an active run, the card and no earlier use; secondWindUsed is never
        // cleared here, so within this class it is one revive per player.
        if (rdSW != null && rdSW.inRun && rdSW.uniqueCards.contains("SECOND_WIND")
                && !secondWindUsed.contains(uuid)) {
            secondWindUsed.add(uuid);
            // Revive at 25% max HP
            float reviveHp = player.method_6063() * 0.25f;
            TARGET_HEALTH.put(uuid, reviveHp);
            IS_ROLLING = true;
            try { player.method_6033(reviveHp); } finally { IS_ROLLING = false; }
            BattleNetworking.broadcastStateUpdate(activeBattles.get(uuid), server.method_3760(),
                    getPlayerDisplayName(player) + " activated SECOND WIND!");
            return;
        }

        // Second Wind has already returned, so reaching here means no revive applied; the battle
        // is looked up again rather than reusing stateKO so a null state simply ends handling.
        BattleState state = activeBattles.get(uuid);
        if (state == null) return;

        class_3324 pm = server.method_3760();
        // Mark this participant as downed (new floor = -0.5 × max)
        float maxHp = player.method_6063();
        // Setting HP to minus half of max rather than zero means a later heal must first climb
        // back through the negative range before the player stands up again; for max 20 the floor
        // is -10.
        setBattleHpFor(state, uuid, -Math.round(maxHp / 2f), pm);

        String knockedName = state.participantNames.getOrDefault(uuid, getPlayerDisplayName(player));

        // The battle is lost only when every participant, recruits included, is at or below zero;
        // a single downed player with a standing ally just gets a downed message.
        if (isPartyWiped(state, pm)) {
            BattleNetworking.broadcastStateUpdate(state, pm, knockedName + " has fallen... the party is defeated!");
            // The participant list is copied before endBattle, since ending the battle may clear
            // or change participantOrder while the kill loop still needs it.
            List<UUID> everyone = new ArrayList<>(state.participantOrder);
            endBattle(state, server, "lose");
            // Kill the real players that took part
            for (UUID pid : everyone) {
                if (isRecruitSlot(pid)) continue;
                class_3222 pp = pm.method_14602(pid);
                if (pp == null) continue;
                // TARGET_HEALTH is cleared first so the rolling-health tick cannot push the dead
                // player's health back toward a stale battle value.
                TARGET_HEALTH.remove(pid);
                // applyBattleDamage is raised only around the kill so the damage hook lets this
                // one hit through; the finally resets it even if the damage call throws.
                applyBattleDamage = true;
                try {
                    // Damage of max health times 100 is far above any normal health and armour
                    // reduction, so the kill lands even on players with boosted health.
                    pp.method_5643(pp.method_48923().method_48831(), pp.method_6063() * 100f);
                } finally { applyBattleDamage = false; }
            }
        } else {
            BattleNetworking.broadcastStateUpdate(state, pm, knockedName + " has been downed!");
        }
    }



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
            handTurnOn(state, player.method_5682().method_3760());
        }
    }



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



    // ── Soul Shield absorption ────────────────────────────────────────────────

    private static float applySoulShieldAbsorption(BattleState state, UUID defender, float dmg) {
        // A defender with no recorded shield counts as broken, so all damage passes straight
        // through.
        boolean shieldBroken = state.pvpShieldBroken.getOrDefault(defender, true);
        if (shieldBroken) {
            state.lastPvpHitFullyShielded = false;
            return dmg;
        }
        float shield = state.pvpShield.getOrDefault(defender, 0f);
        float newShield = shield - dmg;
        // Damage that exactly empties the shield still breaks it; the excess beyond the shield
        // carries on as overflow, e.g. shield 3 and damage 5 pass on 2.
        if (newShield <= 0) {
            float overflow = -newShield;
            state.pvpShield.put(defender, 0f);
            state.pvpShieldBroken.put(defender, true);
            state.lastPvpHitFullyShielded = false;
            return overflow;
        } else {
            state.pvpShield.put(defender, newShield);
            // A zero-damage hit leaves the shield intact but does not count as fully absorbed, so
            // no absorption note is shown.
            state.lastPvpHitFullyShielded = dmg > 0f;
            return 0f;
        }
    }

    // ── Core PvP damage pipeline ──────────────────────────────────────────────

    private static float pvpApplyDamage(class_3222 attacker, UUID actor, BattleState state, float dmg) {
        return pvpApplyDamage(attacker, actor, state, dmg, new Affinity[]{ Affinity.SLASH });
    }

    /**
     * Full player-vs-player damage pipeline:
     * affinity weakness → PvP reduction → Soul Shield → guard/shield → defending → 35% of max HP cap → rolling.
     */
    private static float pvpApplyDamage(class_3222 attacker, UUID actor, BattleState state,
                                         float dmg, Affinity[] atkElements) {
        // The opponent is the host player when the actor is the enemy player, otherwise the enemy
        // player.
        UUID opponentUuid = actor.equals(state.enemyPlayerUuid) ? state.playerUuid : state.enemyPlayerUuid;

        // 1. Affinity weakness / resistance
        dmg = applyPlayerWeaknessMultiplier(attacker, opponentUuid, state, dmg, atkElements);

        // 2. PvP damage reduction
        dmg = applyPvpDamageReduction(dmg);

        // 3. Soul Shield absorption
        dmg = applySoulShieldAbsorption(state, opponentUuid, dmg);

        // 4. Guard + shield turns
        dmg = Math.max(0, dmg * (1.0f - state.getShieldReduction(opponentUuid)));

        // 5. Defending halves total
        if (state.isDefending(opponentUuid)) dmg *= 0.5f;

        // 6. 35% of max HP cap
        class_3222 ep = attacker.method_5682()
                .method_3760().method_14602(opponentUuid);
        // Without an online opponent the cap and starting HP fall back to 20, so the cap is 7
        // damage.
        float opponentMaxHp = ep != null ? ep.method_6063() : 20.0f;
        // The cap is applied after all reductions, so a single hit never takes more than 35% of
        // max HP; with 20 max HP no hit exceeds 7.
        dmg = Math.min(dmg, opponentMaxHp * 0.35f);

        // 7. Shadow HP subtraction
        float cur = TARGET_HEALTH.getOrDefault(opponentUuid,
                ep != null ? ep.method_6032() : 20.0f);
        // Shadow HP never goes below zero.
        float next = Math.max(0f, cur - dmg);
        TARGET_HEALTH.put(opponentUuid, next);
        state.entityCurrentHp = next;
        state.enemyHpMap.put(state.entityNetworkId, next);
        state.participantHp.put(opponentUuid, next);

        // 8. Player KO — opponent reached zero
        if (next <= 0f && cur > 0f && ep != null) {
            handlePlayerKO(ep, opponentUuid, attacker.method_5682());
            return dmg;
        }

        // 9. Rolling health or instant
        if (ep != null) {
            // IS_ROLLING marks this health change as made by the battle manager, and the finally
            // clears it even if setting health throws.
            if (!TurnBattleConfig.get().rollingHealth) {
                IS_ROLLING = true;
                // Real health is kept at 0.5 or more here; zero is reached only through the KO
                // path above.
                try { ep.method_6033(Math.max(0.5f, next)); }
                finally { IS_ROLLING = false; }
            }
            class_2540 hpBuf = PacketByteBufs.create();
            hpBuf.method_52941(next);
            Net121.sendToClient(ep, TurnBattleMod.HP_SYNC, hpBuf);
        }

        return dmg;
    }

    // ── PvP bash ─────────────────────────────────────────────────────────────

    private static String doBashPvp(class_3222 player, UUID actor, BattleState state) {
        UUID opponentUuid = actor.equals(state.enemyPlayerUuid) ? state.playerUuid : state.enemyPlayerUuid;
        class_3222 target = player.method_5682().method_3760().method_14602(opponentUuid);
        if (target == null) return "Opponent is gone!";

        BattleData data = BattleData.get(player.method_5682());
        BattleData.PlayerProgress actorProg = data.getOrCreate(actor);
        CharStats actorStats = getEffectiveStats(actor, actorProg);

        // Weapon damage from item only (no base fist bonus), minimum 4
        double weaponDmg = 4.0;
        // Attack-damage modifiers are summed on top of a baseline of 1; only the first operation
        // type is counted.
        double itemDmg = 1.0; // baseline bare-fist
        if (actorProg.equippedWeapon != null && !actorProg.equippedWeapon.method_7960()) {
            class_9285 attrComp =
                    actorProg.equippedWeapon.method_57824(class_9334.field_49636);
            if (attrComp != null) {
                for (class_9285.class_9287 entry : attrComp.comp_2393()) {
                    if (entry.comp_2395().equals(class_5134.field_23721)
                            && entry.comp_2396().comp_2450() == class_1322.class_1323.field_6328) {
                        itemDmg += entry.comp_2396().comp_2449();
                    }
                }
            }
        }
        // The item total is raised to at least 4, so a bare fist or a weak weapon still deals 4
        // before bonuses.
        weaponDmg = Math.max(4.0, itemDmg);

        // WeaponStats flat bonus
        WeaponStats ws = WeaponStats.fromStack(actorProg.equippedWeapon);
        if (ws != null) weaponDmg += ws.baseDamage;

        // Offense bonus scales the whole flat total, e.g. 4 + 2 base damage with a 0.5 bonus gives
        // 9.
        weaponDmg *= (1.0 + actorStats.offenseBonus());
        if (state.getAttackBoostTurns(actor) > 0) {
            weaponDmg *= state.getAttackBoostMult(actor);
        }

        BattleData.PlayerProgress tProg = data.getOrCreate(opponentUuid);
        float defense = tProg.playerStats.defense;
        // Defense is subtracted before crits and burn, with a floor of 1, so a crit always deals
        // at least 4 before the pipeline.
        float dmg = Math.max(1.0f, (float) weaponDmg - defense);

        String actorName = state.participantNames.getOrDefault(actor, getPlayerDisplayName(player));
        boolean crit = RNG.nextFloat() < actorStats.critChance();
        if (crit) dmg *= 4.0f;

        // Burn halves the attacker's output after the crit multiplier.
        if (state.playerBurned.contains(actor)) dmg *= 0.5f;

        float actualDmg = pvpApplyDamage(player, actor, state, dmg);
        // This flag is read after the pipeline runs, since the Soul Shield step sets it for this
        // hit.
        String shieldNote = state.lastPvpHitFullyShielded ? " (absorbed by Soul Shield!)" : "";

        player.field_13987.method_14364(new class_2767(
                class_7923.field_41172.method_47983(TurnBattleSounds.DAMAGE),
                class_3419.field_15248,
                player.method_23317(), player.method_23318(), player.method_23321(), 1.0f, 1.0f, 0L));

        // This message checks the boost again after the hit, using the same turn count that was
        // used for damage.
        String boost = state.getAttackBoostTurns(actor) > 0 ? " (POWERED UP)" : "";
        if (crit) return String.format("SMAAAASH!! %s dealt %.1f damage to %s!%s",
                actorName, actualDmg, getPlayerDisplayName(target), shieldNote);
        return String.format("%s dealt %.1f damage to %s! (BASH%s)%s",
                actorName, actualDmg, getPlayerDisplayName(target), boost, shieldNote);
    }



    /**
     * Resolves a skill ordinal to a skill, checks the unlock, level, TP/HP and PvP-heal gates,
     * pays the cost, builds the damage scale and applies the effect. It always returns a log line.
     * Gate failures return early with a message, before any TP or HP is spent.
     */
    private static String doSkill(class_3222 player, UUID actor, BattleState state,
                                   int skillOrdinal, int level, PlayerClass cls, int targetIdx,
                                   class_3218 level2) {
        // Initialize hit count for log multiplication; multi-hit skills set this > 1 in their branch
        state.lastActionHitCount = 1;
        // Non-player party members act through the host's state.
        boolean actorIsAnyPartyMember = actor.equals(BattleState.PARTY_MEMBER_UUID)
                || actor.equals(BattleState.PARTY_MEMBER_UUID_2);
        // Per-actor unlock set — used by the BattleSkill ordinal namespaces (1000+/2000+/
        // 3000+/4000+/5000+) to ensure the actor actually *knows* the skill before it fires.
        BattleData.PlayerProgress actorProg = BattleData.get(player.method_5682()).getOrCreate(actor);
        // Unlock names are looked up once here and shared by every ordinal band below. The Psi
        // band and the rogue path never read them.
        Set<String> actorSkills = resolveActorUnlockedSkills(player, state, actor, actorProg);

        BattleSkill skill;
        // Without a class, the skill comes from the rogue list. Party members use the host's uuid
        // for that lookup, since they have no list of their own.
        if (cls == null) {
            skill = getRogueSkillByIndex(player.method_5682(),
                    actorIsAnyPartyMember ? state.playerUuid : actor, skillOrdinal);
        } else if (skillOrdinal == -99) {
            // Vessel's action sentinel
            skill = VesselActionSkill.INSTANCE;
        } else if (skillOrdinal >= 5000 && skillOrdinal < 6000) {
            // Ori-exclusive skill, gated by unlock.
            int oOrd = skillOrdinal - 5000;
            OriSkill[] v = OriSkill.values();
            skill = oOrd < v.length ? v[oOrd] : null;
            // The unlock check matches the enum constant name against the unlock set. An offset
            // past the end of the enum gives null, which becomes "Invalid skill." below.
            if (skill != null && !actorSkills.contains(((Enum<?>) skill).name())) skill = null;
        } else if (skillOrdinal >= 4000 && skillOrdinal < 5000) {
            // Soul Mage-exclusive skill, gated by unlock.
            int smOrd = skillOrdinal - 4000;
            SoulMageSkill[] v = SoulMageSkill.values();
            skill = smOrd < v.length ? v[smOrd] : null;
            if (skill != null && !actorSkills.contains(((Enum<?>) skill).name())) skill = null;
        } else if (skillOrdinal >= 3000 && skillOrdinal < 4000) {
            // Lightner-exclusive skill, gated by unlock.
            int lOrd = skillOrdinal - 3000;
            LightnerSkill[] v = LightnerSkill.values();
            skill = lOrd < v.length ? v[lOrd] : null;
            if (skill != null && !actorSkills.contains(((Enum<?>) skill).name())) skill = null;
        } else if (skillOrdinal >= 2000 && skillOrdinal < 3000) {
            // Monster Skill — actor's race is MONSTER, or the actor is a party member; plus unlock.
            int mOrd = skillOrdinal - 2000;
            MonsterSkill[] v = MonsterSkill.values();
            skill = mOrd < v.length ? v[mOrd] : null;
            if (skill != null) {
                // The race check is skipped for party members, but they still need the unlock.
                // Example: ordinal 2003 is MonsterSkill index 3.
                boolean raceOk = actorIsAnyPartyMember || actorProg.playerRace == CharacterRace.MONSTER;
                if (!raceOk || !actorSkills.contains(((Enum<?>) skill).name())) skill = null;
            }
        } else if (skillOrdinal >= 1000 && skillOrdinal < 2000) {
            // Human Mage Skill — gated by the actor's chosen race on the PlayerProgress
            // (or by being a non-player party member). Inside that gate, additionally
            // require the actor to have actually unlocked the specific skill.
            int hOrd = skillOrdinal - 1000;
            HumanMageSkill[] v = HumanMageSkill.values();
            skill = hOrd < v.length ? v[hOrd] : null;
            if (skill != null) {
                // Same rule as the Monster band, but the race must be HUMAN. Example: ordinal 1000
                // is HumanMageSkill index 0.
                boolean raceOk = actorIsAnyPartyMember || actorProg.playerRace == CharacterRace.HUMAN;
                if (!raceOk || !actorSkills.contains(((Enum<?>) skill).name())) skill = null;
            }
        } else {
            // Standard PsiSkill ordinal — no unlock gate.
            PsiSkill[] v = PsiSkill.values();
            // Ordinals below 1000 and from 6000 up, apart from -99, land here. An index at or past
            // the enum length gives null.
            skill = skillOrdinal < v.length ? v[skillOrdinal] : null;
        }
        if (skill == null) return "Invalid skill.";

        // Hyper Goner: dynamic variant based on mob's weakness
        if (skill == MonsterSkill.HYPER_GONER) {
            // A virtual enemy has no world entity, so Hyper Goner keeps its default affinities
            // there.
            class_1309 hyperTarget = state.isVirtualEnemy ? null
                    : (level2.method_8469(state.primaryEnemyId) instanceof class_1309 le ? le : null);
            Affinity weakness = hyperTarget != null ? MobLevelManager.getMobWeakness(hyperTarget) : null;
            if (weakness != null) {
                final Affinity finalWeak = weakness;
                // This wrapper delegates everything to HYPER_GONER except the affinity, which
                // becomes the mob's weakness. Identity checks against MonsterSkill.HYPER_GONER no
                // longer match after this replacement.
                skill = new BattleSkill() {
                    @Override public String getDisplayName() { return MonsterSkill.HYPER_GONER.getDisplayName(); }
                    @Override public int getTpCost()        { return MonsterSkill.HYPER_GONER.getTpCost(); }
                    @Override public int getLevelRequired() { return MonsterSkill.HYPER_GONER.getLevelRequired(); }
                    @Override public SkillType getType()    { return MonsterSkill.HYPER_GONER.getType(); }
                    @Override public int getMinVal()        { return MonsterSkill.HYPER_GONER.getMinVal(); }
                    @Override public int getMaxVal()        { return MonsterSkill.HYPER_GONER.getMaxVal(); }
                    @Override public int getExtra()         { return MonsterSkill.HYPER_GONER.getExtra(); }
                    @Override public String getEffectDescription() { return MonsterSkill.HYPER_GONER.getEffectDescription(); }
                    @Override public int getOrdinal()       { return MonsterSkill.HYPER_GONER.getOrdinal(); }
                    @Override public Affinity[] getAffinities() { return new Affinity[]{finalWeak}; }
                };
            }
        }

        // Level gate — class skills only.
        if (cls != null && skill.getLevelRequired() > level)
            return "Can't use that yet.";

        // TP cost
        int actualTpCost = skill.getTpCost();
        // Thorn Ring: halve TP cost (rounded up)
        BattleData.PlayerProgress progForGimmick = BattleData.get(player.method_5682()).getOrCreate(actor);
        // Rounds up, so an odd cost still costs something. Example: 7 TP becomes ceil(3.5) = 4,
        // and 1 TP stays 1.
        if (resolveActorGimmick(player, state, actor, progForGimmick) == OffhandGimmick.THORN_RING)
            actualTpCost = (int) Math.ceil(actualTpCost * 0.5f);

        // Soul Resonator: a Soul Mage spends HP equal to the TP cost instead of TP.
        boolean resonatorHpCost = (cls == PlayerClass.SOUL_MAGE) &&
                state.offhandGimmicks.getOrDefault(actor, OffhandGimmick.NONE) == OffhandGimmick.SOUL_RESONATOR;
        if (resonatorHpCost) {
            float curHp = player.method_6032();
            // The actor's HP must be strictly above the cost. Equal HP is rejected, so paying
            // never reaches zero. The payment below also clamps to at least 1.
            if (curHp <= actualTpCost) return "Not enough HP!";
        } else {
            if (state.getTp(actor) < actualTpCost) return "Not enough TP!";
        }

        // PvP healing limit: each player may cast any healing spell at most 2 times per battle
        if (state.isPvp && skill.getType() == SkillType.HEAL) {
            // The use is counted as soon as this check passes, before the target is resolved. It
            // is not counted when the cast fails an earlier gate.
            if (state.pvpHealsUsed.getOrDefault(actor, 0) >= 2)
                return "No more healing spells left this battle!";
            state.pvpHealsUsed.merge(actor, 1, Integer::sum);
        }

        // Resolve heal target for healing/shield/buff skills (targetIdx >= 10 = party member)
        UUID healTarget = null;
        if ((skill.getType() == SkillType.HEAL || skill.getType() == SkillType.SHIELD
                || skill.getType() == SkillType.BUFF) && targetIdx >= 10) {
            // Index 10 maps to participantOrder[0], 11 to [1], and so on. Out of range leaves
            // healTarget null.
            int pidx = targetIdx - 10;
            if (pidx >= 0 && pidx < state.participantOrder.size())
                healTarget = state.participantOrder.get(pidx);
        }

        class_1309 enemy = null;
        int enemyId = -1;
        if (skill.getType() == SkillType.HEAL || skill.getType() == SkillType.SHIELD
                || skill.getType() == SkillType.BUFF) {
            // Heal, shield and buff skills take enemy slot 0 in PvE and no enemy in PvP. The id is
            // always the battle's main entity id.
            enemy = state.isPvp ? null : findEnemyByIndex(state, level2, 0);
            // enemyId = the battle target
            enemyId = state.entityNetworkId;
        } else {
            if (state.isPvp) {
                // The opponent is whichever side the actor is not on. This works for both the host
                // and the enemy player.
                UUID opponentUuid = actor.equals(state.enemyPlayerUuid)
                        ? state.playerUuid : state.enemyPlayerUuid;
                class_3222 opponent = player.method_5682()
                        .method_3760().method_14602(opponentUuid);
                enemy = opponent;
                enemyId = state.entityNetworkId;
                // A virtual-enemy PvP battle continues with a null enemy.
                if (enemy == null && !state.isVirtualEnemy) return "Opponent is gone!";
            } else {
                enemy = findEnemyByIndex(state, level2, targetIdx);
                enemyId = getEnemyIdByIndex(state, targetIdx);
                // Spy and Spare-family utility skills (RAISE_THRESHOLD, SPARE) don't
                // require a resolved target entity.
                if (enemy == null && !state.isVirtualEnemy
                        && skill.getType() != SkillType.SPY
                        && skill.getType() != SkillType.RAISE_THRESHOLD
                        && skill.getType() != SkillType.SPARE)
                    return "Target is gone!";
            }
        }
        // Spare-family skills fall back to the primary enemy id when no target id resolved.
        if ((skill.getType() == SkillType.RAISE_THRESHOLD
                || skill.getType() == SkillType.SPARE) && enemyId == -1) {
            // Spare-family skills still need an id, so they fall back to the primary enemy.
            enemyId = state.primaryEnemyId;
        }

        if (resonatorHpCost) {
            float newHp = Math.max(1.0f, player.method_6032() - actualTpCost);
            // IS_ROLLING is raised only around the HP set. The finally block clears it even if the
            // call throws. TARGET_HEALTH and participantHp then record the same new value.
            IS_ROLLING = true;
            try { player.method_6033(newHp); } finally { IS_ROLLING = false; }
            TARGET_HEALTH.put(actor, newHp);
            state.participantHp.put(actor, newHp);
        } else {
            // Bravery mend/channel skills: 50% chance to cost no TP.
            boolean braveryFreeTpChance = skill instanceof SoulMageSkill sms
                    && (sms == SoulMageSkill.BRA_MEND || sms == SoulMageSkill.BRA_MEND_P || sms == SoulMageSkill.BRA_MEND_PP || sms == SoulMageSkill.BRA_CHANNEL)
                    && level2.field_9229.method_43057() < 0.5f;
            // The free-TP chance draws from the world's random source, not RNG.
            if (!braveryFreeTpChance) {
                state.addTp(actor, -actualTpCost);
            }
            // TP is broadcast even when the cast was free, so clients stay in sync.
            BattleNetworking.broadcastSharedTp(state, player.method_5682().method_3760());
        }

        // PSI Processor: doubles Psi skill damage
        boolean psiDouble = (cls == PlayerClass.PSI_USER) &&
                state.offhandGimmicks.getOrDefault(actor, OffhandGimmick.NONE) == OffhandGimmick.PSI_PROCESSOR;

        // Magic scale — actor's MAG stat adds 1.7% spell damage per point (player or party member).
        BattleData dataForMagic = BattleData.get(player.method_5682());
        // progForMagic is the host's progress. It is passed into both the stat lookup and the
        // weapon-stat lookup below.
        BattleData.PlayerProgress progForMagic = dataForMagic.getOrCreate(state.playerUuid);
        BattleData.PlayerProgress actorProgForMagic = dataForMagic.getOrCreate(actor);
        // The final argument 2 selects the stat named MAG in the comment above.
        int actorMagic = resolveActorStat(player, state, actor, progForMagic, actorProgForMagic, 2);
        // Elemental Stab — multiply by 1.5× when actor's weapon shares an affinity
        // with this skill. Stacks multiplicatively with psiDouble/MAG/freeze.
        boolean stab = false;
        WeaponStats actorWsForStab = resolveActorWeaponStats(player, actor, state, progForMagic);
        // Worked scale: PSI Processor (×2), MAG 10 (×1.17), a shared weapon element (×1.5) and not
        // frozen give 2 × 1.17 × 1.5 = 3.51. Frozen halves that to 1.755.
        if (actorWsForStab != null) {
            for (Affinity skillAff : skill.getAffinities()) {
                if (actorWsForStab.hasElement(skillAff)) { stab = true; break; }
            }
        }
        // Freeze halves outgoing damage from frozen actor for the duration of the freeze
        float scale = (psiDouble ? 2.0f : 1.0f) * (1.0f + actorMagic * 0.017f)
                * (stab ? 1.5f : 1.0f)
                * (state.playerFreezeMap.getOrDefault(actor, 0) > 0 ? 0.5f : 1.0f);

        // Confusion: 15% chance to hit self instead of enemy (applies to both players and party members)
        if (state.playerConfusionMap.getOrDefault(actor, 0) > 0 && RNG.nextInt(100) < 15) {
            // The self-hit uses the full scale, including the Processor, MAG, element and freeze
            // multipliers.
            float selfDmg = skill.rollScaled(RNG) * scale;
            class_3324 pmConf = player.method_5682().method_3760();
            float curHp = getBattleHpFor(state, actor, pmConf);
            // There is no floor here, so HP may go to zero or below, unlike the Resonator payment.
            float newHp = curHp - selfDmg;  // self-hit allowed to down player
            setBattleHpFor(state, actor, newHp, pmConf);
            String confusedName = state.participantNames.getOrDefault(actor, getPlayerDisplayName(player));
            return String.format("%s is confused and hurts themselves for %.0f damage!", confusedName, selfDmg);
        }

        // The flag stays on for every damage and heal branch below, and the finally block resets
        // it on every return. The confusion self-hit returns before this point and is not flagged.
        applyBattleDamage = true;
        try {
            // Dual Heal — heal all allies by the same rolled amount (Kindness: +25%)
            if (skill == LightnerSkill.DUAL_HEAL) {
                int healVal = skill.rollScaled(RNG);
                BattleData kindData = BattleData.get(player.method_5682());
                BattleData.PlayerProgress kindProg = kindData.getOrCreate(state.playerUuid);
                float kindnessBonus = (kindProg.soulType == SoulType.KINDNESS) ? 1.25f : 1.0f;
                float total = 0.0f; int count = 0;
                for (UUID pid : state.participantOrder) {
                    // Heals are multiplied by the same scale as damage, then by Kindness. Kindness
                    // is read from the host's soul type, not the actor's.
                    float heal = healVal * scale * kindnessBonus;
                    class_3324 pmH1 = player.method_5682().method_3760();
                    if (pid.equals(BattleState.PARTY_MEMBER_UUID) || pid.equals(BattleState.PARTY_MEMBER_UUID_2)) {
                        float cur = getBattleHpFor(state, pid, pmH1);
                        float max = state.participantMaxHp.getOrDefault(pid, 1f);
                        // Only the part that fits under max HP is counted toward the total.
                        // Example: a heal of 20 at 90/100 adds 10.
                        float added = Math.min(heal, Math.max(0, max - cur));
                        applyDownableHeal(state, pid, heal, pmH1);
                        total += added;
                    } else {
                        class_3222 target = pmH1.method_14602(pid);
                        if (target != null) {
                            float cur = getBattleHpFor(state, pid, pmH1);
                            float added = Math.min(heal, Math.max(0, target.method_6063() - cur));
                            applyDownableHeal(state, pid, heal, pmH1);
                            total += added;
                        }
                    }
                    // Players not found online are still counted. This lowers the average shown.
                    count++;
                }
                // Example: 30 HP actually restored across 3 members gives 10. Math.max keeps an
                // empty order from dividing by zero.
                float avgHeal = total / Math.max(1, count);
                boolean firstHeal = true;
                for (UUID pid : state.participantOrder) {
                    // Only the first broadcast carries firstHeal = true.
                    BattleNetworking.broadcastHeal(state, player.method_5682().method_3760(), pid, avgHeal, firstHeal);
                    firstHeal = false;
                }
                return String.format("Dual Heal! Restored ~%.0f HP to all %d members!", avgHeal, count);
            }

            // ── AOE skills: hit all living enemies (PvE), or the opponent (PvP) ──
            if (skill.getType() == SkillType.AOE) {
                // Multi-hit AOE: extra is the hit count; each hit rolls independently.
                int hits = skill.getExtra() > 0 ? skill.getExtra() : 1;
                float totalDmg = 0.0f;

                if (state.isVirtualEnemy) {
                    float armor = state.virtualArmor;
                    // Armor factor: armor 5 gives 0.8. The 0.55 floor is reached at armor 11.25
                    // and above.
                    float factor = Math.max(0.55f, 1.0f - armor * 0.04f);
                    for (int h = 0; h < hits; h++) {
                        float dmg = skill.rollScaled(RNG) * scale * factor;
                        state.virtualHp = Math.max(0, state.virtualHp - dmg);
                        // Lives are checked after every hit, so one multi-hit cast can take
                        // several lives. A restore resets HP to full and clears the spare
                        // thresholds.
                        if (state.virtualHp <= 0 && state.bossLivesRemaining > 0) {
                            state.bossLivesRemaining--;
                            state.spareHpThreshold = 0f;
                            state.enemySpareThresholds.clear();
                            float restore = state.entityMaxHp;
                            state.virtualHp = restore;
                            broadcastLifeLost(state, state.entityName + " lost a life! "
                                    + state.bossLivesRemaining + " " + (state.bossLivesRemaining == 1 ? "life" : "lives") + " remaining!",
                                    player.method_5682());
                        }
                        // The total sums rolled damage, not HP actually removed, so overkill and
                        // damage absorbed by life loss still count.
                        totalDmg += dmg;
                    }
                    state.entityCurrentHp = state.virtualHp;
                    // Integer.MIN_VALUE is the enemyHpMap key for the virtual enemy.
                    state.enemyHpMap.put(Integer.MIN_VALUE, state.virtualHp);
                    applyKindnessLifesteal(player, actor, state, totalDmg, skill);
                    // This path leaves lastActionHitCount at 1, even for multi-hit skills.
                    return String.format("%s hit for %.0f total!", skill.getDisplayName(), totalDmg);
                }

                if (state.isPvp) {
                    for (int h = 0; h < hits; h++) {
                        float dmg = skill.rollScaled(RNG) * scale;
                        float actualHitDmg = pvpApplyDamage(player, actor, state, dmg, skill.getAffinities());
                        totalDmg += actualHitDmg;
                    }
                    applyKindnessLifesteal(player, actor, state, totalDmg, skill);
                    state.lastActionHitCount = hits;
                    if (hits > 1) {
                        return String.format("%s — %d hits for %.0f total!", skill.getDisplayName(), hits, totalDmg);
                    }
                    return String.format("%s hit for %.0f total!", skill.getDisplayName(), totalDmg);
                }

                List<Integer> allIds = new ArrayList<>();
                // The primary enemy comes first, then the extras in stored order.
                allIds.add(state.primaryEnemyId);
                allIds.addAll(state.extraEnemyIds);
                int targetsHit = 0;
                for (int eid : allIds) {
                    class_1297 ent = level2.method_8469(eid);
                    // Missing or dead entities are skipped and not counted as targets.
                    if (!(ent instanceof class_1309 le) || !le.method_5805()) continue;
                    targetsHit++;
                    float armor = (float) le.method_45325(class_5134.field_23724)
                            * state.rogueliteArmorScale;
                    float factor = Math.max(0.55f, 1.0f - armor * 0.04f);
                    float dtm = MobLevelManager.getMobDamageTaken(le);
                    // Only the multiplier (index 1) is taken, from a base of 1.0. The affinity is
                    // then applied to each hit's own roll.
                    float[] affAoe = applyAffinityModifiers(state, le, skill, 1.0f);
                    float affMult = affAoe[1];
                    float dmgThis = 0f;
                    float lastHp = le.method_6032();
                    for (int h = 0; h < hits; h++) {
                        float dmg = skill.rollScaled(RNG) * scale * factor * dtm * affMult;
                        // lastHp keeps the value returned after the final hit. That is the value
                        // stored for this enemy.
                        lastHp = applyMagicDamageToEnemy(state, le, player, dmg);
                        dmgThis += dmg;
                    }
                    totalDmg += dmgThis;
                    if (eid == state.entityNetworkId) state.entityCurrentHp = lastHp;
                    state.enemyHpMap.put(eid, lastHp);
                }
                applyKindnessLifesteal(player, actor, state, totalDmg, skill);
                state.lastActionHitCount = hits; // per-target multiplier for the panel
                if (hits > 1) {
                    // The hit count shown is hits × targets. Example: 3 hits on 2 targets reads "6
                    // hits".
                    return String.format("%s — %d hits on %d target(s) for %.0f total!", skill.getDisplayName(), hits * targetsHit, targetsHit, totalDmg);
                }
                return String.format("%s hit %d target(s) for %.0f total!", skill.getDisplayName(), targetsHit, totalDmg);
            }

            // ── Random multi-hit skills: 2 hits on a random target each ──────────────────────
            // Covers DAMAGE/BYPASS skills with extra == 2 and the Fire B/G/O burn skills.
            // Each of the 2 hits rolls independently. Result always shows merged damage.
            boolean isBurnMultiRandom = skill == PsiSkill.FIRE_B
                    || skill == PsiSkill.FIRE_G || skill == PsiSkill.FIRE_O;
            // extra == 2 marks the two-hit DAMAGE/BYPASS skills. The Fire B/G/O skills use extra
            // as burn chance instead, so they are listed by identity.
            boolean isMultiRandom = (skill.getExtra() == 2
                    && (skill.getType() == SkillType.DAMAGE || skill.getType() == SkillType.BYPASS))
                    || isBurnMultiRandom;

            if (isMultiRandom) {
                // PvP path
                if (state.isPvp) {
                    float total = 0f;
                    for (int i = 0; i < 2; i++) {
                        float dmg;
                        if (skill.getType() == SkillType.BYPASS) {
                            dmg = skill.rollScaled(RNG) * scale;
                        } else {
                            // PvP armor comes from the enemy when one is resolved, otherwise 0,
                            // which gives factor 1.
                            float armor = enemy != null
                                    ? readEnemyArmor(state, enemy) * state.rogueliteArmorScale : 0f;
                            float factor = Math.max(0.55f, 1.0f - armor * 0.04f);
                            dmg = skill.rollScaled(RNG) * scale * factor;
                        }
                        float actualHitDmg = pvpApplyDamage(player, actor, state, dmg, skill.getAffinities());
                        total += actualHitDmg;
                    }
                    if (isBurnMultiRandom) {
                        // Burn chance is the skill's extra (0 = always); burn immunity blocks it.
                        int burnChance = skill.getExtra();
                        // A burn chance of 0 means the burn always lands. Otherwise it lands when
                        // nextInt(100) is below the chance.
                        if (!state.burnImmune
                                && (burnChance == 0 || RNG.nextInt(100) < burnChance)) {
                            // Burn the actor's opponent.
                            UUID opUuid = actor.equals(state.enemyPlayerUuid)
                                    ? state.playerUuid : state.enemyPlayerUuid;
                            state.setPlayerStatus(opUuid, BattleState.PlayerStatusKind.BURN);
                            state.playerBurned.add(opUuid);
                        }
                    }
                    String suffix = isBurnMultiRandom ? " (fire damage)"
                            : (skill.getType() == SkillType.BYPASS ? " (armor ignored)" : "");
                    state.lastActionHitCount = 2;
                    return String.format("%s struck twice for %.0f total!%s", skill.getDisplayName(), total, suffix);
                }

                // PvE path — 2 independent rolls, each on a random living target
                float total = 0f;
                Set<Integer> hitEnemyIds = new LinkedHashSet<>(); // unique targets hit (for burn)
                if (state.isVirtualEnemy) {
                    float armor = state.virtualArmor;
                    float factor = Math.max(0.55f, 1.0f - armor * 0.04f);
                    for (int i = 0; i < 2; i++) {
                        float dmg = skill.getType() == SkillType.BYPASS
                                ? skill.rollScaled(RNG) * scale
                                : skill.rollScaled(RNG) * scale * factor;
                        // The virtual enemy takes both hits. Lives are handled as in the AOE
                        // virtual path.
                        state.virtualHp = Math.max(0, state.virtualHp - dmg);
                        if (state.virtualHp <= 0 && state.bossLivesRemaining > 0) {
                            state.bossLivesRemaining--;
                            state.spareHpThreshold = 0f;
                            state.enemySpareThresholds.clear();
                            float restore = state.entityMaxHp;
                            state.virtualHp = restore;
                            broadcastLifeLost(state, state.entityName + " lost a life! "
                                    + state.bossLivesRemaining + " " + (state.bossLivesRemaining == 1 ? "life" : "lives") + " remaining!",
                                    player.method_5682());
                        }
                        total += dmg;
                    }
                    // The sentinel lets the burn loop below key the virtual enemy the same way
                    // enemyHpMap does.
                    hitEnemyIds.add(Integer.MIN_VALUE); // virtual enemy sentinel
                    state.entityCurrentHp = state.virtualHp;
                    state.enemyHpMap.put(Integer.MIN_VALUE, state.virtualHp);
                } else {
                    List<Integer> living = new ArrayList<>();
                    living.add(state.primaryEnemyId);
                    living.addAll(state.extraEnemyIds);
                    // The living list is built once, before either hit.
                    living.removeIf(id -> {
                        class_1297 e = level2.method_8469(id);
                        return !(e instanceof class_1309 l) || !l.method_5805();
                    });
                    if (!living.isEmpty()) {
                        for (int i = 0; i < 2; i++) {
                            // Targets are picked with replacement, so both hits can land on the
                            // same enemy. If the first hit kills a target, a second pick of it is
                            // skipped, leaving one hit.
                            int eid = living.get(RNG.nextInt(living.size()));
                            class_1297 ent = level2.method_8469(eid);
                            if (!(ent instanceof class_1309 le) || !le.method_5805()) continue;
                            float dmg;
                            if (skill.getType() == SkillType.BYPASS) {
                                dmg = skill.rollScaled(RNG) * scale * MobLevelManager.getMobDamageTaken(le);
                            } else {
                                float armor = (float) le.method_45325(class_5134.field_23724)
                                        * state.rogueliteArmorScale;
                                float factor = Math.max(0.55f, 1.0f - armor * 0.04f);
                                dmg = skill.rollScaled(RNG) * scale * factor
                                        * MobLevelManager.getMobDamageTaken(le);
                            }
                            // Affinity is applied after armor and damage-taken, and the result
                            // replaces dmg before it is applied.
                            float[] affMr = applyAffinityModifiers(state, le, skill, dmg); dmg = affMr[0];
                            float vHMr = applyMagicDamageToEnemy(state, le, player, dmg);
                            total += dmg;
                            // hitEnemyIds is a set, so hitting the same target twice counts it
                            // once in the message and in the burn.
                            hitEnemyIds.add(eid);
                            if (eid == state.entityNetworkId) state.entityCurrentHp = vHMr;
                            // Persist to the side-table so the next turn's enemy-targeting actors
                            // see the up-to-date HP for this target.
                            state.enemyHpMap.put(eid, vHMr);
                        }
                    }
                }

                // Burn (fire elementals only) — scale by power: B=II, G=III, O=IV
                if (isBurnMultiRandom) {
                    // Example: FIRE_O burns for 4, FIRE_G for 3 and FIRE_B for 2.
                    int burnLevel = skill == PsiSkill.FIRE_O ? 4 : skill == PsiSkill.FIRE_G ? 3 : 2;
                    int burnChance = skill.getExtra();
                    boolean burnApplied = false;
                    if (!state.burnImmune
                            && (burnChance == 0 || RNG.nextInt(100) < burnChance)) {
                        burnApplied = true;
                        for (int eid2 : hitEnemyIds) {
                            // Max keeps a longer existing burn, so a weaker cast never shortens
                            // it.
                            int newBurn2 = Math.max(state.enemyBurnTurnsMap.getOrDefault(eid2, 0), burnLevel);
                            state.setEnemyStatus(eid2, BattleState.StatusKind.BURN);
                            state.enemyBurnTurnsMap.put(eid2, newBurn2);
                            // enemyBurnTurns mirrors the map entry only for the primary enemy.
                            if (eid2 == state.primaryEnemyId) state.enemyBurnTurns = newBurn2;
                        }
                    }
                    // This return leaves lastActionHitCount at 1.
                    return String.format("%s hit %d target(s) for %.0f total! %s",
                            skill.getDisplayName(), hitEnemyIds.size(), total,
                            burnApplied ? "(Burn " + burnLevel + " applied!)" : "(Burn missed)");
                }

                String suffix = skill.getType() == SkillType.BYPASS ? " (armor ignored)" : "";
                state.lastActionHitCount = 2; // PvE 2-hit random
                return String.format("%s struck twice for %.0f total!%s",
                        skill.getDisplayName(), total, suffix);
            }

            // ── Non-multihit: single application of applySkill() ─────────────────────────────
            class_1309 fEnemy = enemy; int fEnemyId = enemyId; UUID fHealTarget = healTarget;
            // Every other skill type, including spy and spare, goes through applySkill with the
            // resolved target and scale.
            return applySkill(player, actor, fEnemy, fEnemyId, state, skill, scale, fHealTarget);
        } finally {
            // Cleared in finally so an exception or any early return never leaves the damage flag
            // set.
            applyBattleDamage = false;
        }
    }

    /*
     * Server-side turn-battle logic: resolves a skill against a mob, a virtual enemy, a virtual party
     * member or a PvP opponent and returns the line shown to players.
     */


    // Entries in drawnSkills are stored as "<CLASS>:<ordinal>"
    private static BattleSkill getRogueSkillByIndex(MinecraftServer server, UUID playerUuid, int index) {
        RogueliteData rogueData = RogueliteData.get(server);
        RogueliteData.PlayerRogueData rd = rogueData.players.get(playerUuid);
        // An out-of-range index or a player with no roguelite entry yields null, not an exception.
        if (rd == null || index < 0 || index >= rd.drawnSkills.size()) return null;
        String entry = rd.drawnSkills.get(index);
        // An entry without a colon splits into one part and is rejected below; any extra parts
        // after the ordinal are ignored.
        String[] parts = entry.split(":");
        if (parts.length < 2) return null;
        try {
            // A non-numeric ordinal throws NumberFormatException, which the catch turns into null.
            int ord = Integer.parseInt(parts[1]);
            return switch (parts[0]) {
                // Only the upper bound is checked here; a negative ordinal throws
                // ArrayIndexOutOfBoundsException, which the catch also turns into null.
                case "PSI_USER" -> ord < PsiSkill.values().length ? PsiSkill.values()[ord] : null;
                case "LIGHTNER" -> ord < LightnerSkill.values().length ? LightnerSkill.values()[ord] : null;
                case "HUMAN_MAGE" -> ord < HumanMageSkill.values().length ? HumanMageSkill.values()[ord] : null;
                case "SOUL_MAGE" -> ord < SoulMageSkill.values().length ? SoulMageSkill.values()[ord] : null;
                // An unknown class prefix yields null, so callers must treat null as "no skill".
                default -> null;
            };
        } catch (Exception e) { return null; }
    }

    // ── Skill Application ─────────────────────────────────────────────────────
    // Applies the skill's HP/status/buff effect and returns a display message.

    private static String applySkill(class_3222 player, UUID actor,
                                     class_1309 enemy, int enemyId,
                                     BattleState state, BattleSkill skill, float scale,
                                     UUID healTarget) {
        // Rolled once up front and shared by every branch that uses it; branches that roll again
        // (Nightbloom, MULTI, RED_BUSTER, BRA_SURGE, the TP gain) draw fresh values.
        int    rolled = skill.rollScaled(RNG);
        int    extra  = skill.getExtra();
        String sn     = skill.getDisplayName();

        // Every branch yields the message shown to players; early yields skip all later effects in
        // their branch.
        return switch (skill.getType()) {

            case HEAL -> {
                // ── Nightbloom — heal ALL party members by flat amount ───────────────
                // Kindness multiplier applies per-target to each heal individually.
                if (skill instanceof OriSkill oriSkill && oriSkill == OriSkill.NIGHTBLOOM) {
                    // Rolled once for the whole party, so every member gets the same base heal
                    // before the Kindness multiplier.
                    int healVal = skill.rollScaled(RNG);
                    BattleData nbd = BattleData.get(player.method_5682());
                    BattleData.PlayerProgress nbProg = nbd.getOrCreate(state.playerUuid);
                    // Kindness comes from the battle owner's progress, not from the actor, so a
                    // party member casting Nightbloom also gets 1.25×.
                    float kindMult = nbProg.soulType == SoulType.KINDNESS ? 1.25f : 1f;
                    float total = 0f; int count = 0;
                    for (UUID pid : state.participantOrder) {
                        float heal2 = healVal * kindMult;
                        class_3324 pm = player.method_5682().method_3760();
                        if (pid.equals(BattleState.PARTY_MEMBER_UUID) || pid.equals(BattleState.PARTY_MEMBER_UUID_2)) {
                            // Virtual member: use participant/battle HP tracking
                            float pCurHp2 = getBattleHpFor(state, pid, pm);
                            float pMaxHp2 = state.participantMaxHp.getOrDefault(pid, 1f);
                            // Restored counts only the HP actually missing; for example a heal of
                            // 10 on 45/50 HP counts 5.
                            float restored = Math.min(heal2, Math.max(0, pMaxHp2 - pCurHp2));
                            applyDownableHeal(state, pid, heal2, pm);
                            total += restored;
                        } else {
                            // Real player: max HP from the entity, current HP from battle tracking
                            class_3222 pe = pm.method_14602(pid);
                            // A real participant who is offline is skipped for healing but still
                            // counted, which lowers the average.
                            if (pe != null) {
                                float pCurHp2 = getBattleHpFor(state, pid, pm);
                                float restored = Math.min(heal2, Math.max(0, pe.method_6063() - pCurHp2));
                                applyDownableHeal(state, pid, heal2, pm);
                                total += restored;
                            }
                        }
                        count++;
                    }
                    // Math.max guards against dividing by zero when participantOrder is empty;
                    // then count is 0 and the average is 0.
                    float avgHeal = total / Math.max(1, count);
                    // Broadcast the average heal for every participant so HP bars update
                    boolean first = true;
                    for (UUID pid : state.participantOrder) {
                        BattleNetworking.broadcastHeal(state, player.method_5682().method_3760(), pid, avgHeal, first);
                        first = false;
                    }
                    yield String.format("Nightbloom! Restored ~%.0f HP to all %d members!", avgHeal, count);
                }
                // Target: healTarget (the ally chosen by the player), else self.
                UUID htarget = healTarget != null ? healTarget : actor;
                boolean isHealTargetPartyMember = htarget.equals(BattleState.PARTY_MEMBER_UUID)
                        || htarget.equals(BattleState.PARTY_MEMBER_UUID_2);
                // Falls back to the caster's display name when the target has no participant name.
                String targetName = state.participantNames.getOrDefault(htarget, getPlayerDisplayName(player));

                // ── Read current/max HP from the correct source ───────────────────────
                float targetCurHp, targetMaxHp;
                // Virtual members keep HP only in battle state; real players are read from the
                // live entity.
                if (isHealTargetPartyMember) {
                    targetCurHp = state.participantHp.getOrDefault(htarget, 0f);
                    targetMaxHp = state.participantMaxHp.getOrDefault(htarget, 1f);
                } else {
                    class_3222 targetEnt = player.method_5682().method_3760().method_14602(htarget);
                    if (targetEnt != null) {
                        targetCurHp = targetEnt.method_6032();
                        targetMaxHp = targetEnt.method_6063();
                    } else if (htarget.equals(actor)) {
                        targetCurHp = player.method_6032();
                        targetMaxHp = player.method_6063();
                    } else {
                        // An unknown, offline target gets 0/1 HP so the ratios below never divide
                        // by zero.
                        targetCurHp = 0f; targetMaxHp = 1f;
                    }
                }

                // ── Compute heal amount ───────────────────────────────────────────────
                float heal;
                // A roll of exactly 999 is treated as a full heal to the target's max HP, ignoring
                // scale.
                if (rolled == 999) {
                    heal = targetMaxHp;
                } else if (skill == SoulMageSkill.DET_MEND) {
                    // Despite the name this is the current HP fraction; at or below 25% of max
                    // (e.g. 10/50), DET_MEND heals to full.
                    float missingFraction = targetCurHp / targetMaxHp;
                    heal = missingFraction <= 0.25f ? targetMaxHp : rolled * scale;
                } else {
                    heal = rolled * scale;
                }

                // ── Kindness multiplier: +25% healing for Kindness Souls ─────────────
                {
                    BattleData kbd  = BattleData.get(player.method_5682());
                    BattleData.PlayerProgress kProg = kbd.getOrCreate(state.playerUuid);
                    // Party members must not inherit the player's Kindness lore bonus.
                    boolean actorIsAnyPartyMember = actor.equals(BattleState.PARTY_MEMBER_UUID)
                            || actor.equals(BattleState.PARTY_MEMBER_UUID_2);
                    // A real player casting on a party member still gets the Kindness bonus; only
                    // party-member casters are excluded.
                    if (!actorIsAnyPartyMember && kProg.soulType == SoulType.KINDNESS) {
                        heal *= 1.25f;
                    }
                }

                // ── Apply heal ────────────────────────────────────────────────────────
                if (isHealTargetPartyMember) {
                    // Virtual: heal via applyDownableHeal
                    applyDownableHeal(state, htarget, heal, player.method_5682().method_3760());
                } else {
                    float healFinal = heal;
                    class_3324 pmH3 = player.method_5682().method_3760();
                    class_3222 targetEnt = pmH3.method_14602(htarget);

                    if (targetEnt != null) {
                        applyDownableHeal(state, htarget, healFinal, pmH3);
                    } else if (htarget.equals(actor)) {
                        applyDownableHeal(state, actor, healFinal, pmH3);
                    }
                }

                // Clamp participant HP to its max
                if (isHealTargetPartyMember) {
                    // Re-clamps the virtual member's HP to its max after the heal has been
                    // applied.
                    state.participantHp.put(htarget, Math.min(
                            state.participantMaxHp.getOrDefault(htarget, 1f),
                            state.participantHp.getOrDefault(htarget, 0f)));
                }

                BattleNetworking.broadcastHeal(state, player.method_5682().method_3760(), htarget,
                        Math.min(heal, (targetMaxHp - targetCurHp) + heal));

                // Recomputed from the HP read before the heal, so the wording matches the
                // full-restore rule above.
                String healVerb = skill == SoulMageSkill.DET_MEND && (targetCurHp / targetMaxHp) <= 0.25f
                        ? "fully restored" : "restored";

                yield String.format("%s %s %.0f HP on %s!", sn, healVerb,
                        Math.min(heal, (targetMaxHp - targetCurHp) + heal),
                        targetName);
            }

            case DAMAGE -> {
                float dmg = rolled * scale;
                // ── Soul Mage: Per Strike — bonus scales with missing HP ──────────
                if (skill instanceof SoulMageSkill sms &&
                        (sms == SoulMageSkill.PER_STRIKE
                                || sms == SoulMageSkill.PER_STRIKE_P
                                || sms == SoulMageSkill.PER_STRIKE_PP)) {
                    class_3324 psWatch = player.method_5682().method_3760();
                    float psHp = getBattleHpFor(state, actor, psWatch);
                    float psMaxHp = getMaxHpFor(state, actor, psWatch);
                    // Despite its name, psLost is the HP fraction kept, clamped to [0, 1]; with
                    // zero max HP it is 1, which gives no bonus.
                    float psLost = psMaxHp > 0 ? Math.max(0f, Math.min(1f, psHp / psMaxHp)) : 1f;
                    // The multiplier runs from 1× at full HP to 2× at 0 HP; for example at 30/100
                    // HP it is 1.7×.
                    dmg *= (1f + (1f - psLost)); // more missing HP = higher multiplier
                }
                float armor = readEnemyArmor(state, enemy) * state.rogueliteArmorScale;
                // Each armor point cuts damage by 4%, floored at 55% damage taken; for example
                // armor 5 gives 0.8 and armor 20 gives 0.55.
                float reduction = Math.max(0.55f, 1f - armor * 0.04f);
                // A null enemy (virtual) skips the mob's level-based damage-taken factor.
                float finalDmgMagic = dmg * reduction * (enemy != null ? MobLevelManager.getMobDamageTaken(enemy) : 1f);

                // Apply affinity modifiers
                float[] affResultMagic = applyAffinityModifiers(state, enemy, skill, finalDmgMagic);
                finalDmgMagic = affResultMagic[0];
                // Index 1 holds the affinity multiplier; above 1 is a weakness, below 1 a
                // resistance.
                String affSuffixMagic = affResultMagic[1] > 1.0f ? " [WEAK!]" :
                        affResultMagic[1] < 1.0f ? " [RESIST]" : "";

                // In PvP the yield below returns before any enemy HP bookkeeping runs.
                if (state.isPvp) {
                    // ── Magic vs player ──
                    float magicPvpDealt = pvpApplyDamage(player, actor, state, finalDmgMagic, skill.getAffinities());
                    // Lifestealer Kindness heal
                    applyKindnessLifesteal(player, actor, state, magicPvpDealt, skill);
                    String mShield = state.lastPvpHitFullyShielded ? " (absorbed by Soul Shield!)" : "";
                    yield String.format("%s dealt %.0f damage!%s%s", sn, magicPvpDealt, affSuffixMagic, mShield);
                }
                float vHpMag = applyMagicDamageToEnemy(state, enemy, player, finalDmgMagic);
                // entityCurrentHp mirrors the HP of the tracked entity only; enemyHpMap holds
                // every enemy's HP.
                if (enemyId == state.entityNetworkId)
                    state.entityCurrentHp = vHpMag;
                state.enemyHpMap.put(enemyId, vHpMag);

                // ── Lifestealer Kindness: heal part of damage dealt (magic) ─────────
                applyKindnessLifesteal(player, actor, state, finalDmgMagic, skill);

                yield String.format("%s dealt %.0f damage!%s", sn, finalDmgMagic, affSuffixMagic);
            }

            case BYPASS -> {
                // BYPASS ignores armor, but still applies the mob's damage-taken factor and
                // affinities.
                float dmg = rolled * scale * (enemy != null ? MobLevelManager.getMobDamageTaken(enemy) : 1f);

                // Apply affinity modifiers for BYPASS skills too
                float[] affResultBypass = applyAffinityModifiers(state, enemy, skill, dmg);
                dmg = affResultBypass[0];
                String affSuffixBypass = affResultBypass[1] > 1.0f ? " [WEAK!]" :
                        affResultBypass[1] < 1.0f ? " [RESIST]" : "";

                if (state.isPvp) {
                    // ── ARMOR PIERCE vs player ──────────────
                    float piercePvpDealt = pvpApplyDamage(player, actor, state, dmg, skill.getAffinities());
                    // Lifestealer Kindness heal
                    applyKindnessLifesteal(player, actor, state, piercePvpDealt, skill);
                    String piShield = state.lastPvpHitFullyShielded ? " (absorbed by Soul Shield!)" : "";
                    yield String.format("%s dealt %.0f damage! (armor ignored)%s%s",
                            sn, piercePvpDealt, affSuffixBypass, piShield);
                }
                float vHpBypass = applyMagicDamageToEnemy(state, enemy, player, dmg);
                if (enemyId == state.entityNetworkId)
                    state.entityCurrentHp = vHpBypass;
                state.enemyHpMap.put(enemyId, vHpBypass);

                // ── Lifestealer Kindness: heal part of damage dealt (bypass) ────────
                applyKindnessLifesteal(player, actor, state, dmg, skill);

                yield String.format("%s dealt %.0f damage! (armor ignored)%s", sn, dmg, affSuffixBypass);
            }

            case FREEZE -> {
                float dmg = rolled * scale;
                float armor = readEnemyArmor(state, enemy) * state.rogueliteArmorScale;
                float reduction = Math.max(0.55f, 1f - armor * 0.04f);
                float finalDmgFreeze = dmg * reduction * (enemy != null ? MobLevelManager.getMobDamageTaken(enemy) : 1f);

                // PvP freeze skips affinity modifiers and shatter, and always freezes for 3 turns
                // whatever extra is.
                if (state.isPvp) {
                    float piercePvpDealt = pvpApplyDamage(player, actor, state, finalDmgFreeze, skill.getAffinities());

                    // Apply freeze status in PvP
                    UUID freezeOpp = actor.equals(state.enemyPlayerUuid) ? state.playerUuid : state.enemyPlayerUuid;
                    // A negative extra marks a guaranteed freeze; its absolute value is the turn
                    // count in PvE.
                    boolean guaranteedPvp = extra < 0;
                    boolean alreadyFrozenPvp = state.playerFreezeMap.getOrDefault(freezeOpp, 0) > 0;

                    // Damage has already been dealt before this check, so re-freezing only loses
                    // the status part.
                    if (alreadyFrozenPvp) {
                        yield String.format("%s dealt %.0f damage! (Already frozen)", sn, piercePvpDealt);
                    }
                    if (guaranteedPvp || RNG.nextFloat() < 0.50f) {
                        state.setPlayerStatus(freezeOpp, BattleState.PlayerStatusKind.FREEZE);
                        state.playerFreezeMap.put(freezeOpp, 3);
                        yield String.format("%s dealt %.0f damage and froze them for 3 turns!", sn, piercePvpDealt);
                    } else {
                        yield String.format("%s dealt %.0f damage! (Freeze missed)", sn, piercePvpDealt);
                    }
                }
                // ── Apply Affinity Modifiers to Freeze ──
                float[] affResultFreeze = applyAffinityModifiers(state, enemy, skill, finalDmgFreeze);
                finalDmgFreeze = affResultFreeze[0];
                String affSuffixFreeze = affResultFreeze[1] > 1.0f ? " [WEAK!]" :
                        affResultFreeze[1] < 1.0f ? " [RESIST]" : "";
                // Check for burn → shatter (double damage)
                int existingBurnShatter = state.enemyBurnTurnsMap.getOrDefault(enemyId, 0);
                // A burning target shatters: damage is doubled, the burn is removed and no freeze
                // is applied.
                if (existingBurnShatter > 0) {
                    finalDmgFreeze *= 2f;
                    state.enemyBurnTurnsMap.remove(enemyId);
                    // Primary-enemy scalar fields are kept in step with the per-enemy maps.
                    if (enemyId == state.primaryEnemyId)
                        state.enemyBurnTurns = 0;
                    float vHpFzB = applyMagicDamageToEnemy(state, enemy, player, finalDmgFreeze);
                    if (enemyId == state.entityNetworkId)
                        state.entityCurrentHp = vHpFzB;
                    state.enemyHpMap.put(enemyId, vHpFzB);
                    yield String.format("✦ SHATTER! %s dealt %.0f damage! (Burn+Freeze destroyed!)", sn, finalDmgFreeze);
                }
                float vHpFz = applyMagicDamageToEnemy(state, enemy, player, finalDmgFreeze);
                if (enemyId == state.entityNetworkId)
                    state.entityCurrentHp = vHpFz;
                state.enemyHpMap.put(enemyId, vHpFz);
                // For example extra = -2 gives a guaranteed 2-turn freeze, while extra = 2 gives a
                // 50% chance of 2 turns.
                int freezeTurns = Math.abs(extra);
                boolean guaranteed = extra < 0;
                // Freeze immunity: damage still lands, but freeze is blocked
                if (state.freezeImmune) {
                    yield String.format("%s dealt %.0f damage! (Freeze blocked — enemy is immune)%s", sn, finalDmgFreeze, affSuffixFreeze);
                }
                // Don't stack freeze on an already frozen enemy
                if (state.enemyFreezeTurnsMap.getOrDefault(enemyId, 0) > 0) {
                    yield String.format("%s dealt %.0f damage! (Already frozen)%s", sn, finalDmgFreeze, affSuffixFreeze);
                }
                // A non-guaranteed freeze lands with 50% odds.
                if (!guaranteed && RNG.nextFloat() >= 0.50f) {
                    yield String.format("%s dealt %.0f damage! (Freeze missed)%s", sn, finalDmgFreeze, affSuffixFreeze);
                }
                state.setEnemyStatus(enemyId, BattleState.StatusKind.FREEZE);
                state.enemyFreezeTurnsMap.put(enemyId, freezeTurns);
                if (enemyId == state.primaryEnemyId)
                    state.enemyFreezeTurns = freezeTurns;
                yield String.format("%s dealt %.0f damage + froze for %d turns!%s", sn, finalDmgFreeze, freezeTurns, affSuffixFreeze);
            }

            case SPY -> {
                // Virtual enemies and a null entity have no mob weakness data, so nothing is
                // revealed.
                if (state.isVirtualEnemy || enemy == null)
                    yield "Check: nothing to reveal!";
                Affinity weak = MobLevelManager.getMobWeakness(enemy);
                Affinity resist = MobLevelManager.getMobResistance(enemy);
                String weakStr = weak != null ? weak.displayName : "none";
                String resistStr = resist != null ? resist.displayName : "none";
                String spyTargetName = state.enemyNames.getOrDefault(enemyId, state.entityName);
                // ACT_CHECK (Human Mage) — extended enemy stats from current level
                if (skill == HumanMageSkill.ACT_CHECK) {
                    BattleData checkBd  = BattleData.get(player.method_5682());
                    BattleData.PlayerProgress checkProg = checkBd.getOrCreate(state.playerUuid);
                    // The shown attack is the level-based enemy damage multiplied by 1.5.
                    float eAtk = getEnemyDamage(enemy, checkProg.level) * 1.5f;
                    float eDef = readEnemyArmor(state, enemy);
                    yield String.format("%s — ATK %.0f  DEF %.0f.  Weak to %s.  Resists %s.",
                            spyTargetName, eAtk, eDef, weakStr, resistStr);
                }
                yield String.format("Spy: %s is WEAK to %s, RESISTS %s.", spyTargetName, weakStr, resistStr);
            }

            case SHIELD -> {
                // For SHIELD, the min value holds the percent reduction and the max value holds
                // the duration.
                int shieldPct = skill.getMinVal();
                int turns = skill.getMaxVal();
                float bonusHeal = extra;
                UUID shieldTarget = healTarget != null ? healTarget : actor;
                String shieldTargetName = state.participantNames.getOrDefault(shieldTarget, getPlayerDisplayName(player));
                state.setPlayerStatus(shieldTarget, BattleState.PlayerStatusKind.SHIELD);
                state.shieldReduction.put(shieldTarget, shieldPct / 100f);
                // Stored one higher, presumably so the shield survives the turn in which it is
                // cast; the message still shows the unscaled number of turns.
                state.shieldTurnsLeft.put(shieldTarget, turns + 1);
                if (bonusHeal > 0) {
                    if (!shieldTarget.equals(BattleState.PARTY_MEMBER_UUID) && !shieldTarget.equals(BattleState.PARTY_MEMBER_UUID_2)) {
                        class_3222 shieldEnt = player.method_5682().method_3760().method_14602(shieldTarget);
                        if (shieldEnt != null) {
                            float actualHeal = Math.min(bonusHeal, shieldEnt.method_6063() - shieldEnt.method_6032());
                            // The live entity is healed by the full bonus, while the broadcast and
                            // TARGET_HEALTH use the amount capped at max health.
                            shieldEnt.method_6025(bonusHeal);
                            // When there is no entry yet, the tracked value starts from the
                            // entity's current health before adding the bonus.
                            TARGET_HEALTH.compute(shieldTarget, (k, v) -> Math.min(shieldEnt.method_6063(), (v != null ? v : shieldEnt.method_6032()) + bonusHeal));
                            BattleNetworking.broadcastHeal(state, player.method_5682().method_3760(), shieldTarget, actualHeal);
                        } else if (shieldTarget.equals(actor)) {
                            float actualHeal = Math.min(bonusHeal, player.method_6063() - player.method_6032());
                            player.method_6025(bonusHeal);
                            TARGET_HEALTH.compute(actor, (k, v) -> Math.min(player.method_6063(), (v != null ? v : player.method_6032()) + bonusHeal));
                            BattleNetworking.broadcastHeal(state, player.method_5682().method_3760(), actor, actualHeal);
                        }
                    } else {
                        float cur = state.participantHp.getOrDefault(shieldTarget, 0f);
                        float max = state.participantMaxHp.getOrDefault(shieldTarget, 1f);
                        float actualHeal = Math.min(bonusHeal, max - cur);
                        state.participantHp.put(shieldTarget, Math.min(max, cur + bonusHeal));
                        BattleNetworking.broadcastHeal(state, player.method_5682().method_3760(), shieldTarget, actualHeal);
                    }
                }
                yield bonusHeal > 0
                        ? String.format("%s on %s: %.0f HP healed, %d%% shield for %d turns!", sn, shieldTargetName, bonusHeal * scale, shieldPct, turns)
                        : String.format("%s on %s! %d%% damage reduction for %d turns.", sn, shieldTargetName, shieldPct, turns);
            }

            case PACIFY -> {
                if (state.isPvp) yield sn + " has no effect in PvP!";

                // Sleep gate: PACIFY and C_ACTION always require a sleeping enemy.
                boolean needsSleep = skill == LightnerSkill.PACIFY || skill == LightnerSkill.C_ACTION;
                // For PACIFY and C_ACTION the sleep check comes before the success roll, so no RNG
                // is consumed when the enemy is awake.
                if (needsSleep && !state.isEnemyAsleep(enemyId)) {
                    yield sn + " had no effect. The enemy must be asleep first!";
                }

                // Determine success BEFORE deciding low-HP vs high-HP outcome.
                // extra == 0 = guaranteed; extra == 1 = guaranteed with TP gain;
                // any other value = chance % (only ACT_PLEAD rolls it)
                boolean guaranteed = extra == 0 || extra == 1;
                boolean success = guaranteed
                        || (skill == HumanMageSkill.ACT_PLEAD && RNG.nextInt(100) < extra);

                // Quota per skill:
                //   ACT_TALK           → 40%
                //   ACT_PLEAD          → 65%
                //   PACIFY (Lightner)  → 50%
                //   C_ACTION           → 75%
                //   others             → 65%
                int quota = skill == HumanMageSkill.ACT_TALK  ? 40
                        : skill == HumanMageSkill.ACT_PLEAD ? 65
                        : skill == LightnerSkill.PACIFY      ? 50
                        : skill == LightnerSkill.C_ACTION    ? 75
                        : 65;

                if (success) {
                    // Untracked enemies fall back to the primary entity's HP values.
                    float pacHp  = state.enemyHpMap.getOrDefault(enemyId, state.entityCurrentHp);
                    float pacMax = state.enemyMaxHpMap.getOrDefault(enemyId, state.entityMaxHp);
                    // For example a 40% quota on 100 max HP needs 40 HP or less; a zero max HP
                    // never qualifies.
                    boolean lowEnoughForPacify = pacMax > 0f && (pacHp / pacMax) <= (quota / 100f);

                    if (lowEnoughForPacify) {
                        // The spare is only queued here; it is resolved later through
                        // pendingPacifySpareId.
                        state.pendingPacifySpareId = enemyId;
                        if (extra == 1) {
                            // Gain TP on top of the spare
                            float tpGain = skill.rollScaled(RNG);
                            state.addTp(actor, tpGain);
                            yield String.format("%s! %s was spared and you gained %.0f TP!",
                                    sn, state.enemyNames.getOrDefault(enemyId, state.entityName), tpGain);
                        }
                        yield String.format("%s! %s was spared!",
                                sn, state.enemyNames.getOrDefault(enemyId, state.entityName));
                    } else {
                        yield String.format("%s had no effect. Get the enemy to %d%% HP or less.", sn, quota);
                    }
                } else {
                    yield String.format("%s had no effect. (%.0f%% chance — get the enemy to %d%% HP or less.)",
                            sn, (float) extra, quota);
                }
            }

            case BUFF -> {
                // Resolve buff target from healTarget just like HEAL (allows targeting allies)
                UUID buffTarget = healTarget != null ? healTarget : actor;
                String buffTargetName = state.participantNames.getOrDefault(buffTarget, getPlayerDisplayName(player));
                state.setPlayerStatus(buffTarget, BattleState.PlayerStatusKind.BOOST);
                // The boost lasts rolled + 1 stored turns, while the message shows rolled.
                state.attackBoostTurns.put(buffTarget, rolled + 1);
                // Lightner buffs are fixed at 2.5×; other skills use extra as a percent (e.g. 180
                // → 1.8×), or 1.5× when extra ≤ 0.
                float boostMult = skill instanceof LightnerSkill ? 2.5f
                        : skill.getExtra() > 0 ? skill.getExtra() / 100f : 1.5f;
                state.attackBoostMult.put(buffTarget, boostMult);
                // SHINING_SOUL cast on an ally grants that ally a bonus turn
                if (skill == LightnerSkill.SHINING_SOUL && !buffTarget.equals(actor) && !state.isPvp) {
                    state.pendingBonusTurnTarget = buffTarget;
                }
                yield String.format("%s on %s! Next %d BASHes deal %.1f× damage.", sn, buffTargetName, rolled, boostMult);
            }

            // WEAKEN — reduces enemy attack by extra% for skill.getMinVal()+1 turns
            case WEAKEN -> {
                if (state.isPvp) yield sn + " has no effect in PvP!";
                // Block if already actively weakened or immune; let existing weakening run out first
                if (state.getEnemyWeakenTurns(enemyId) > 0 || state.isWeakenImmune(enemyId)) {
                    yield sn + " had no effect — enemy is immune to weakening!";
                }
                // Stored as min value + 1 turns; the message reports min value.
                int weakenTurns = skill.getMinVal() + 1;
                // Extra is a percent; for example 30 reduces enemy attack by 0.3.
                state.enemyAttackReduceMap.put(enemyId, extra / 100f);
                state.setEnemyStatus(enemyId, BattleState.StatusKind.WEAKEN);
                state.enemyWeakenTurnsMap.put(enemyId, weakenTurns);
                if (enemyId == state.primaryEnemyId) {
                    state.enemyAttackReduce = extra / 100f;
                    state.enemyWeakenTurns = weakenTurns;
                }
                String weakenTargetName = state.enemyNames.getOrDefault(enemyId, "Enemy");
                yield String.format("%s! %s's attack reduced by %d%% for %d turns.", sn, weakenTargetName, extra, skill.getMinVal());
            }

            // CONFUSE — confuses the PvP opponent or the targeted enemy
            case CONFUSE -> {
                if (state.isPvp) {
                    UUID confOpp = actor.equals(state.enemyPlayerUuid) ? state.playerUuid : state.enemyPlayerUuid;
                    if (state.playerConfusionMap.getOrDefault(confOpp, 0) > 0) {
                        yield sn + " had no effect — they're already confused!";
                    }
                    // An extra of 0 means guaranteed; otherwise it is the percent chance of
                    // success.
                    if (extra != 0 && RNG.nextInt(100) >= extra) {
                        yield sn + " had no effect!";
                    }
                    state.setPlayerStatus(confOpp, BattleState.PlayerStatusKind.CONFUSION);
                    // A PvP confusion always lasts one turn, whatever the roll.
                    state.playerConfusionMap.put(confOpp, 1);
                    yield sn + " confused them!";
                }
                // Already confused or immune enemies are not affected
                if (state.isEnemyConfused(enemyId) || state.isConfuseImmune(enemyId)) {
                    yield sn + " had no effect — enemy is immune to confusion!";
                }
                if (extra != 0 && RNG.nextInt(100) >= extra) {
                    yield sn + " had no effect!";
                }
                // Stored turn count = roll + 1 (so it outlasts the current turn)
                int confuseTurns = rolled + 1;
                state.setEnemyStatus(enemyId, BattleState.StatusKind.CONFUSE);
                state.enemyConfusedLeftMap.put(enemyId, confuseTurns);
                if (enemyId == state.primaryEnemyId) {
                    state.enemyConfused = true;
                    state.enemyConfusedLeft = confuseTurns;
                }
                String confuseTargetName = state.enemyNames.getOrDefault(enemyId, "the enemy");
                yield String.format("%s confused %s for %d turns!", sn, confuseTargetName, rolled);
            }

            // MAGNET — gains TP for actor; no HP change
            case MAGNET -> {
                float tpGain = rolled * scale * 0.5f;
                if (state.darknessConstricting) tpGain *= 0.1f;
                state.addTp(actor, tpGain);
                yield String.format("%s — gained %.0f TP!", sn, tpGain);
            }

            // SLEEP — puts the PvP opponent or the targeted enemy to sleep
            case SLEEP -> {
                if (state.isPvp) {
                    UUID sleepOpp = actor.equals(state.enemyPlayerUuid) ? state.playerUuid : state.enemyPlayerUuid;
                    if (state.playerSleepMap.getOrDefault(sleepOpp, 0) > 0) {
                        yield sn + " had no effect — they're already asleep!";
                    }
                    // Unlike confuse, an extra of 0 here means the sleep never lands.
                    if (RNG.nextInt(100) < extra) {
                        state.setPlayerStatus(sleepOpp, BattleState.PlayerStatusKind.ASLEEP);
                        state.playerSleepMap.put(sleepOpp, 1);
                        yield sn + " worked! They fall asleep.";
                    }
                    yield sn + " had no effect!";
                }
                // PvE SLEEP: apply sleep to enemy (sleeping instead of attacking)
                // Enemies cannot sleep if they are already sleeping or immune
                if (state.isEnemyAsleep(enemyId) || state.isSleepImmune(enemyId)) {
                    yield sn + " had no effect — enemy is immune to sleep!";
                }
                if (RNG.nextInt(100) < extra) {
                    state.setEnemyStatus(enemyId, BattleState.StatusKind.SLEEP);
                    // Sleep always lasts one turn in both PvE and PvP.
                    state.enemySleepTurnsMap.put(enemyId, 1);
                    if (enemyId == state.primaryEnemyId)
                        state.enemySleepTurns = 1;
                    String sleepTargetName = state.enemyNames.getOrDefault(enemyId, "Enemy");
                    yield sn + " worked! " + sleepTargetName + " falls asleep.";
                }
                yield sn + " had no effect!";
            }

            // MULTI — rolls `extra` separate hits against the target
            case MULTI -> {
                float totalMultiDmg = 0f;
                float armor = readEnemyArmor(state, enemy) * state.rogueliteArmorScale;
                float reduction = Math.max(0.55f, 1f - armor * 0.04f);
                // In PvP the damage-taken factor is 1.
                float dtkMulti  = !state.isPvp && enemy != null ? MobLevelManager.getMobDamageTaken(enemy) : 1f;

                // Apply affinity modifiers in PvE
                float affMultMode = 1.0f;
                String affSuffixMulti = "";
                if (!state.isPvp && enemy != null && !state.isVirtualEnemy) {
                    Affinity mWeak = MobLevelManager.getMobWeakness(enemy);
                    Affinity mResist = MobLevelManager.getMobResistance(enemy);
                    // Affinity is judged only when the mob has both a weakness and a resistance;
                    // if either is null, no modifier applies.
                    if (mWeak != null && mResist != null) {
                        boolean hitsWeak = false, hitsResist = false;
                        for (Affinity skillAff : skill.getAffinities()) {
                            if (skillAff == mWeak)
                                hitsWeak = true;
                            if (skillAff == mResist)
                                hitsResist = true;
                        }
                        // Hitting both the weakness and the resistance cancels out to neutral.
                        if (!hitsWeak || !hitsResist) {
                            if (hitsResist) {
                                affMultMode = 0.5f;
                                affSuffixMulti = " [RESIST]";
                            } else if (hitsWeak) {
                                affMultMode = 1.3f;
                                affSuffixMulti = " [WEAK!]";
                                // A weakness hit knocks the enemy down for a turn unless it has
                                // sturdiness left.
                                int stM = state.enemySturdy.getOrDefault(enemy.method_5628(), 0);
                                if (stM <= 0)
                                    state.enemyDownTurns.put(enemy.method_5628(), 1);
                            }
                        }
                    }
                }

                // The hit count comes from extra; zero or a negative value deals no hits but still
                // reports.
                for (int i = 0; i < extra; i++) {
                    // Each hit rolls separately, and the affinity multiplier is fixed once for all
                    // hits.
                    float hit = skill.rollScaled(RNG) * scale * reduction * dtkMulti * affMultMode;

                    if (state.isPvp) {
                        float pvpHit = pvpApplyDamage(player, actor, state, hit, skill.getAffinities());
                        totalMultiDmg += pvpHit;
                    } else {
                        float vHpM = applyMagicDamageToEnemy(state, enemy, player, hit);
                        if (enemyId == state.entityNetworkId)
                            state.entityCurrentHp = vHpM;
                        state.enemyHpMap.put(enemyId, vHpM);
                        // In PvE the total counts computed damage, not HP actually removed.
                        totalMultiDmg += hit;
                    }
                }

                // ── Apply Lifestealer Kindness healing ──────────────────────────────
                applyKindnessLifesteal(player, actor, state, totalMultiDmg, skill);

                state.lastActionHitCount = extra;
                yield String.format("%s hit %d times for %.0f total!%s", sn, extra, totalMultiDmg, affSuffixMulti);
            }

            case BURN -> {
                // RED_BUSTER — 4 hits, then shatter a frozen target or try to apply Burn 4
                if (skill == LightnerSkill.RED_BUSTER) {
                    float armor = readEnemyArmor(state, enemy) * state.rogueliteArmorScale;
                    float reduction = Math.max(0.55f, 1f - armor * 0.04f);
                    float dtk = !state.isPvp && enemy != null ? MobLevelManager.getMobDamageTaken(enemy) : 1f;
                    float totalRedBuster = 0f;
                    float totalActual = 0f;

                    // Apply 4 hits with accumulated damage
                    for (int i = 0; i < 4; i++) {
                        float hit = skill.rollScaled(RNG) * scale * reduction * dtk;
                        totalRedBuster += hit;

                        if (state.isPvp) {
                            float pvpHit = pvpApplyDamage(player, actor, state, hit, skill.getAffinities());
                            totalActual += pvpHit;
                        } else {
                            float vHpM = applyMagicDamageToEnemy(state, enemy, player, hit);
                            if (enemyId == state.entityNetworkId)
                                state.entityCurrentHp = vHpM;
                            state.enemyHpMap.put(enemyId, vHpM);
                            totalActual += hit;
                        }
                    }

                    // Re-reads HP from the entity after the four hits so the stored values match
                    // the live entity.
                    if (!state.isPvp) {
                        if (enemyId == state.entityNetworkId)
                            state.entityCurrentHp = readEnemyHp(state, enemy);
                        state.enemyHpMap.put(enemyId, readEnemyHp(state, enemy));
                    }

                    // Shatter if the targeted enemy (or PvP opponent) is frozen
                    boolean targetIsFrozen = (state.isPvp) ?
                            state.playerFreezeMap.getOrDefault(actor.equals(state.enemyPlayerUuid) ? state.playerUuid : state.enemyPlayerUuid, 0) > 0 :
                            state.enemyFreezeTurnsMap.getOrDefault(enemyId, 0) > 0;

                    if (targetIsFrozen) {
                        if (state.isPvp) {
                            UUID opp = actor.equals(state.enemyPlayerUuid) ? state.playerUuid : state.enemyPlayerUuid;
                            state.playerFreezeMap.remove(opp);
                        } else {
                            state.enemyFreezeTurnsMap.remove(enemyId);
                            if (enemyId == state.primaryEnemyId) state.enemyFreezeTurns = 0;
                        }

                        if (!state.isPvp) {
                            // Shatter deals the four-hit total again, which doubles the damage.
                            float vHpFz = applyMagicDamageToEnemy(state, enemy, player, totalRedBuster);
                            if (enemyId == state.entityNetworkId) state.entityCurrentHp = vHpFz;
                            state.enemyHpMap.put(enemyId, vHpFz);
                            totalActual += totalRedBuster;
                        } else {
                            float shatterDmg = totalRedBuster;
                            float pvpShatter = pvpApplyDamage(player, actor, state, shatterDmg, skill.getAffinities());
                            totalActual += pvpShatter;
                        }

                        state.lastActionHitCount = 4;
                        yield String.format("✦ SHATTER! %s hit 4 times for %.0f total (doubled)!", sn, totalActual);
                    }

                    // Single burn chance after all 4 hits; burn-immune targets always miss
                    boolean burnHit = !state.burnImmune && (extra == 0 || RNG.nextInt(100) < extra);
                    if (burnHit) {
                        if (state.isPvp) {
                            UUID opp = actor.equals(state.enemyPlayerUuid) ? state.playerUuid : state.enemyPlayerUuid;
                            state.setPlayerStatus(opp, BattleState.PlayerStatusKind.BURN);
                            state.playerBurned.add(opp);
                        } else {
                            // Burn never drops below an existing higher level.
                            int newBurn = Math.max(state.enemyBurnTurnsMap.getOrDefault(enemyId, 0), 4);
                            state.setEnemyStatus(enemyId, BattleState.StatusKind.BURN);
                            state.enemyBurnTurnsMap.put(enemyId, newBurn);
                            if (enemyId == state.primaryEnemyId) state.enemyBurnTurns = newBurn;
                        }
                    }

                    state.lastActionHitCount = 4;
                    yield String.format("%s hit 4 times for %.0f total! %s", sn, totalActual,
                            burnHit ? "(Burn 4 applied!)" : "(Burn missed)");
                }

                // SoulMage BRA_SURGE — 4 hits on every enemy, each target with a chance of Burn 2
                if (skill == SoulMageSkill.BRA_SURGE) {
                    float totalSurge = 0f;
                    int surgeTargets = 0;

                    if (state.isVirtualEnemy) {
                        float armor = state.virtualArmor;
                        float reduction = Math.max(0.55f, 1f - armor * 0.04f);  // No dtk for virtual enemies

                        for (int hit = 0; hit < 4; hit++) {
                            float hitDmg = skill.rollScaled(RNG) * scale * reduction;
                            float vHpS = applyMagicDamageToEnemy(state, null, player, hitDmg);
                            state.entityCurrentHp = vHpS;
                            // Integer.MIN_VALUE is the map key used for the virtual enemy.
                            state.enemyHpMap.put(Integer.MIN_VALUE, vHpS);
                            totalSurge += hitDmg;
                        }
                        surgeTargets++;

                        // Single burn chance
                        if (!state.burnImmune) {
                            boolean applied = (extra == 0 || RNG.nextInt(100) < extra);
                            if (applied) {
                                int newBurn = Math.max(state.enemyBurnTurnsMap.getOrDefault(Integer.MIN_VALUE, 0), 2);
                                state.setEnemyStatus(Integer.MIN_VALUE, BattleState.StatusKind.BURN);
                                state.enemyBurnTurnsMap.put(Integer.MIN_VALUE, newBurn);
                                state.enemyBurnTurns = newBurn;
                            }
                        }
                    } else {
                        // Hit the primary enemy and every extra enemy, each with its own burn chance
                        class_3218 world = player.method_51469();
                        List<Integer> allEnemies = new ArrayList<>();
                        allEnemies.add(state.primaryEnemyId);
                        allEnemies.addAll(state.extraEnemyIds);

                        for (int eid : allEnemies) {
                            // In PvP e is null, so each id gets one pass at the opponent with no
                            // armor reduction.
                            class_1297 e = state.isPvp ? null : world.method_8469(eid);
                            // Dead or non-living entities are skipped.
                            if (!state.isPvp && !(e instanceof class_1309 le && le.method_5805()))
                                continue;

                            float armor = e instanceof class_1309 le ? (float) le.method_45325(class_5134.field_23724)
                                    * state.rogueliteArmorScale : 0f;
                            float reduction = Math.max(0.55f, 1f - armor * 0.04f);
                            float dtk = e instanceof class_1309 le ? MobLevelManager.getMobDamageTaken(le) : 1f;
                            float lastHp = 0f;

                            // Roll and apply 4 hits to this target
                            for (int hit = 0; hit < 4; hit++) {
                                float hitDmg = skill.rollScaled(RNG) * scale * reduction * dtk;
                                if (state.isPvp) {
                                    float pvpHit = pvpApplyDamage(player, actor, state, hitDmg, skill.getAffinities());
                                    totalSurge += pvpHit;
                                } else {
                                    if (e instanceof class_1309 le)
                                        lastHp = applyMagicDamageToEnemy(state, le, player, hitDmg);
                                    totalSurge += hitDmg;
                                }
                            }

                            if (!state.isPvp) {
                                // In PvE the last hit's returned HP is stored, which is 0 if no
                                // hit landed.
                                state.enemyHpMap.put(eid, lastHp);
                                if (eid == state.entityNetworkId)
                                    state.entityCurrentHp = lastHp;
                            }
                            surgeTargets++;

                            // Burn rolled once per target (single burn chance for the whole 4-hit set)
                            if (!state.burnImmune) {
                                boolean applied = (extra == 0 || RNG.nextInt(100) < extra);
                                if (applied) {
                                    int newBurn = Math.max(state.enemyBurnTurnsMap.getOrDefault(eid, 0), 2);
                                    state.setEnemyStatus(eid, BattleState.StatusKind.BURN);
                                    state.enemyBurnTurnsMap.put(eid, newBurn);
                                    if (eid == state.primaryEnemyId)
                                        state.enemyBurnTurns = newBurn;
                                }
                            }
                        }
                    }

                    state.lastActionHitCount = 4;
                    yield String.format("%s — 4 hits on %d target(s) for %.0f total! (Burn 2 chance)", sn, surgeTargets,
                            totalSurge);
                }

                // Standard BURN skills
                float dmg = rolled * scale;
                float armor = readEnemyArmor(state, enemy) * state.rogueliteArmorScale;
                float reduction = Math.max(0.55f, 1f - armor * 0.04f);
                float dtk = !state.isPvp && enemy != null ? MobLevelManager.getMobDamageTaken(enemy) : 1f;
                float finalDmgBurn = dmg * reduction * dtk;

                // Apply affinity modifiers before damage
                float[] affResultBurn = applyAffinityModifiers(state, enemy, skill, finalDmgBurn);
                finalDmgBurn = affResultBurn[0];
                String affSuffixBurn = affResultBurn[1] > 1.0f ? " [WEAK!]" :
                        affResultBurn[1] < 1.0f ? " [RESIST]" : "";

                // Apply damage
                float actualDealt = finalDmgBurn;
                if (state.isPvp) {
                    actualDealt = pvpApplyDamage(player, actor, state, finalDmgBurn, skill.getAffinities());
                } else {
                    float vHpB = applyMagicDamageToEnemy(state, enemy, player, finalDmgBurn);
                    if (enemyId == state.entityNetworkId)
                        state.entityCurrentHp = vHpB;
                    state.enemyHpMap.put(enemyId, vHpB);
                }

                // FIRE_O burns at level 4, FIRE_G at level 3, other burn skills at 2.
                int burnLevel = skill == PsiSkill.FIRE_O ? 4 : skill == PsiSkill.FIRE_G ? 3 : 2;

                // Check whether the targeted enemy (or PvP opponent) is frozen
                boolean targetIsFrozen = state.isPvp
                        ? state.playerFreezeMap.getOrDefault(actor.equals(state.enemyPlayerUuid) ? state.playerUuid : state.enemyPlayerUuid, 0) > 0
                        : state.enemyFreezeTurnsMap.getOrDefault(enemyId, 0) > 0;

                if (targetIsFrozen) {
                    // SHATTER applies the burn damage amount
                    float shatterDmg = finalDmgBurn;

                    if (state.isPvp) {
                        UUID opp = actor.equals(state.enemyPlayerUuid) ? state.playerUuid : state.enemyPlayerUuid;
                        state.playerFreezeMap.remove(opp);
                    } else {
                        state.enemyFreezeTurnsMap.remove(enemyId);
                        if (enemyId == state.primaryEnemyId)
                            state.enemyFreezeTurns = 0;
                    }

                    float actualShatter = shatterDmg;
                    if (!state.isPvp) {
                        float vHpFz = applyMagicDamageToEnemy(state, enemy, player, shatterDmg);
                        if (enemyId == state.entityNetworkId)
                            state.entityCurrentHp = vHpFz;
                        state.enemyHpMap.put(enemyId, vHpFz);
                    } else {
                        actualShatter = pvpApplyDamage(player, actor, state, shatterDmg, skill.getAffinities());
                    }

                    // The message reports the first hit plus the shatter damage.
                    yield String.format("✦ SHATTER! %s dealt %.0f damage! (Freeze+Burn destroyed!)", sn, actualDealt + actualShatter);
                }

                // Apply burn
                if (state.burnImmune) {
                    yield String.format("%s dealt %.0f damage! (Burn blocked — enemy is immune)%s", sn, actualDealt, affSuffixBurn);
                }

                // Burn is applied only in PvE; in PvP this branch skips setting player burn
                // status.
                boolean burnHit = extra == 0 || RNG.nextInt(100) < extra;
                if (burnHit) {
                    int current = state.enemyBurnTurnsMap.getOrDefault(enemyId, 0);
                    int finalLv = Math.max(current, burnLevel);
                    state.setEnemyStatus(enemyId, BattleState.StatusKind.BURN);
                    state.enemyBurnTurnsMap.put(enemyId, finalLv);
                    if (enemyId == state.primaryEnemyId)
                        state.enemyBurnTurns = finalLv;
                    yield String.format("%s dealt %.0f damage + Burn %d applied!%s", sn, actualDealt, finalLv, affSuffixBurn);
                }

                yield String.format("%s dealt %.0f damage! (Burn missed)%s", sn, actualDealt, affSuffixBurn);
            }

            case RAISE_THRESHOLD -> {
                if (state.isPvp) yield sn + " has no effect in PvP!";
                float raisePct = extra / 100f;
                // Extra is a percent; for example 20 adds 0.2 to the spare threshold.
                state.raiseSpareThreshold(enemyId, raisePct);
                float newThr = state.getSpareThreshold(enemyId);
                // Broadcast updated threshold to all clients via packet
                class_3222 sender = player.method_5682().method_3760().method_14602(actor);
                // If the actor is not an online player, no clients are sent the update.
                class_3324 pmRaise = sender != null ? sender.method_5682().method_3760() : null;
                if (pmRaise != null) {
                    for (UUID skPid : state.participantOrder) {
                        // Virtual party members have no client connection, so they are skipped.
                        if (skPid.equals(BattleState.PARTY_MEMBER_UUID)
                                || skPid.equals(BattleState.PARTY_MEMBER_UUID_2))
                            continue;
                        class_3222 skPp = pmRaise.method_14602(skPid);
                        if (skPp == null)
                            continue;
                        class_2540 buf = PacketByteBufs.create();
                        // Clients receive the new threshold as a float between 0 and 1.
                        buf.method_52941(newThr);
                        Net121.sendToClient(skPp, TurnBattleMod.SPARE_THRESHOLD_UPDATE, buf);
                    }
                }
                String raiseTargetName = state.enemyNames.getOrDefault(enemyId, state.entityName);
                String raiseMsg = state.isMercyEligibleById(enemyId)
                        ? String.format("%s! %s can be spared now! (+%d%%)", sn, raiseTargetName, extra)
                        : String.format("%s! %s mercy: %d%%.", sn, raiseTargetName, Math.round(state.getSpareThreshold(enemyId) * 100f));
                yield raiseMsg;
            }

            case SPARE -> {
                if (state.isPvp) yield sn + " has no effect in PvP!";
                float spareInc = extra / 100f;
                state.raiseSpareThreshold(enemyId, spareInc);
                float newSpareThr = state.getSpareThreshold(enemyId);
                // Broadcast updated threshold to all clients via packet
                class_3222 spareActor = player.method_5682().method_3760().method_14602(actor);
                class_3324 pmSpare = spareActor != null ? spareActor.method_5682().method_3760() : null;
                if (pmSpare != null) {
                    for (UUID skPid : state.participantOrder) {
                        if (skPid.equals(BattleState.PARTY_MEMBER_UUID)
                                || skPid.equals(BattleState.PARTY_MEMBER_UUID_2))
                            continue;
                        class_3222 skPp = pmSpare.method_14602(skPid);
                        if (skPp == null)
                            continue;
                        class_2540 buf = PacketByteBufs.create();
                        buf.method_52941(newSpareThr);
                        Net121.sendToClient(skPp, TurnBattleMod.SPARE_THRESHOLD_UPDATE, buf);
                    }
                }
                String skillTargetName = state.enemyNames.getOrDefault(enemyId, state.entityName);
                String thresholdMsg = state.isMercyEligibleById(enemyId)
                        ? String.format("%s! %s can be spared now! (+%d%%)", sn, skillTargetName, extra)
                        : String.format("%s! %s mercy: %d%%.", sn, skillTargetName, Math.round(state.getSpareThreshold(enemyId) * 100f));
                yield thresholdMsg;
            }

            // AOE does nothing on this path and only reports.
            case AOE -> sn + " had no effect.";
        };
    }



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
                    enemyId) instanceof net.minecraft.class_1309 le ? le : null;
            BattleData.PlayerProgress progCheck = BattleData.get(player.method_5682()).getOrCreate(state.playerUuid);
            // Show enemy ATK = actual damage the enemy deals to the player (mirrors getEnemyDamage formula)
            // Shown 1.5× larger than the actual enemy attack damage.
            float atk = checkEnemy != null ? getEnemyDamage(checkEnemy, progCheck.level) * 1.5f : 0.0f;
            float def = checkEnemy != null ? readEnemyArmor(state, checkEnemy) : 0.0f;
            String checkPassive = checkEnemy != null ? MobLevelManager.getMobPassive(checkEnemy) : state.entityPassive;
            String passive = checkPassive != null && !checkPassive.isEmpty()
                    ? "  ★ " + checkPassive : "";
            String checkMsg = String.format("%s — ATK %.0f  DEF %.0f%s",
                    state.enemyNames.getOrDefault(enemyId, state.entityName), atk, def, passive);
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

    /*
     * Manages all active {@link BattleState} instances and processes player actions.
     */


    /** Players that were sent a direct enemy turn and have not yet reported its result. */
    private static final Set<UUID> AWAITING_DIRECT_RESULT = ConcurrentHashMap.newKeySet();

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
            StringBuilder specialMsg = new StringBuilder(applyDirectSpecial(attack, actingId, actName, state, triggeringPlayer, aliveIds, pm, data));
            state.phase = BattleState.Phase.PLAYER_TURN;
            state.tickStatusEffects();
            if (!skipDownedParticipants(state, triggeringPlayer.method_5682(), specialMsg)) return;
            BattleNetworking.broadcastStateUpdate(state, pm, specialMsg.toString());
            handTurnOn(state, pm);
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
        // With every player downed, no result comes back: the turn ends as when all are in.
        if (realPlayers.isEmpty()) {
            StringBuilder sb = new StringBuilder(state.directAttackLogPrefix);
            state.phase = BattleState.Phase.PLAYER_TURN;
            if (!skipDownedParticipants(state, triggeringPlayer.method_5682(), sb)) return;
            BattleNetworking.broadcastStateUpdate(state, pm, sb.toString());
            handTurnOn(state, pm);
            return;
        }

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
                    yield state.participantNames.getOrDefault(t, "Player") + " was frozen!";
                }
                yield "";
            }
            case APPLY_SLEEP -> {
                List<UUID> real = state.participantOrder.stream().filter(id -> !id.equals(BattleState.PARTY_MEMBER_UUID)).toList();
                if (!real.isEmpty()) {
                    UUID t = real.get(RNG.nextInt(real.size()));
                    state.setPlayerStatus(t, BattleState.PlayerStatusKind.ASLEEP);
                    state.playerSleepMap.put(t, 1);
                    yield state.participantNames.getOrDefault(t, "Player") + " fell asleep!";
                }
                yield "";
            }
            case APPLY_CONFUSION -> {
                List<UUID> real = state.participantOrder.stream().filter(id -> !id.equals(BattleState.PARTY_MEMBER_UUID)).toList();
                if (!real.isEmpty()) {
                    UUID t = real.get(RNG.nextInt(real.size()));
                    state.setPlayerStatus(t, BattleState.PlayerStatusKind.CONFUSION);
                    state.playerConfusionMap.put(t, 2);
                    yield state.participantNames.getOrDefault(t, "Player") + " is confused!";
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
            if (!skipDownedParticipants(state, player.method_5682(), sb)) return;
            if (!activeBattles.containsKey(uuid)) return;
            BattleNetworking.broadcastStateUpdate(state, player.method_5682().method_3760(), sb.toString());
            handTurnOn(state, player.method_5682().method_3760());
        }
    }

    /** Skips the downed participants from the current one on; false when the whole party is down and the battle ended. */
    private static boolean skipDownedParticipants(BattleState state, MinecraftServer server, StringBuilder sb) {
        class_3324 pmSkip = server.method_3760();
        int guard = 0;
        while (!state.participantOrder.isEmpty()
                && isDowned(state, state.currentParticipant(), pmSkip)
                && guard++ < state.participantOrder.size() + 1) {
            // Whole party downed: end the battle.
            if (isPartyWiped(state, pmSkip)) { endBattleFromPartyWipe(state, server, pmSkip); return false; }
            UUID downedUuid = state.currentParticipant();
            String downedName = state.participantNames.getOrDefault(downedUuid, isRecruitSlot(downedUuid) ? "Ally" : "Player");
            boolean revived = tickDownedRegenAndCheckRevive(state, downedUuid, pmSkip);
            sb.append(revived ? " " + downedName + " gets back up!" : " " + downedName + " is still down and can't act...");
            state.advanceTurn();
        }
        return true;
    }

    /** Tells who acts now: PARTY_MEMBER_TURN to the owner for a recruit slot, else the turn notice to that player. */
    private static void handTurnOn(BattleState state, class_3324 pmNow) {
        UUID nowActing = state.currentParticipant();
        if (isRecruitSlot(nowActing)) {
            class_3222 owner = pmNow.method_14602(state.playerUuid);
            if (owner != null) BattleNetworking.sendPartyMemberTurn(owner, state, nowActing);
        } else {
            class_3222 actingPlayer = pmNow.method_14602(nowActing);
            if (actingPlayer != null) BattleNetworking.sendTurnNotice(actingPlayer, state);
        }
    }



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
                handTurnOn(state, player.method_5682().method_3760());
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
        BattleData.PlayerProgress progD = dataD.getOrCreate(player.method_5667());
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

    /*
     * Static, process-wide battle bookkeeping keyed by player UUID or entity network id; nothing here
     * is synchronized, so every method assumes it runs on the server thread.
     */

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
                    // An enemy no longer in the world (a spared one is already discarded) falls back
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
            // A player still alive here is killed after endBattle; AFTER_DEATH counts that death.
            if ("lose".equals(outcome) && pp.method_29504()) {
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



    /**
     * Spawns drops for an enemy defeated in battle. Nothing drops unless killed is true. The
     * entity's own loot table is used when it resolves to a table other than the empty one;
     * otherwise the hand-written per-type drops below apply. killer may be null, in which case a
     * damage source with no attacker is used and the attacker and player loot parameters are left
     * empty.
     */
    private static void dropBattleLoot(class_1309 entity, class_3218 world, boolean killed, class_3222 killer) {
        if (!killed) return;
        class_5321<class_52> key = entity.method_5989();
        class_2960 lootTableId = key.method_29177();
        // A key with a null id, or a key that resolves to the empty table, drops to the fallback
        // list instead of producing nothing.
        if (lootTableId != null) {
            class_52 lootTable = world.method_8503().method_58576().method_58295(key);
            if (lootTable != class_52.field_948) {
                class_8567.class_8568 builder = new class_8567.class_8568(world)
                    .method_51874(class_181.field_1226, entity)
                    .method_51874(class_181.field_24424, entity.method_19538())
                    .method_51874(class_181.field_1231, killer != null ? world.method_48963().method_48802(killer) : world.method_48963().method_48830())
                    .method_51877(class_181.field_1233, killer)
                    .method_51877(class_181.field_1230, killer);
                // The entity loot context requires the entity, origin and damage source parameters
                // set above; the killer entries are optional, so passing null is allowed.
                class_8567 params = builder.method_51875(class_173.field_1173);
                List<class_1799> drops = lootTable.method_51878(params);
                for (class_1799 stack : drops) {
                    if (stack.method_7960()) continue;
                    class_1542 ie = new class_1542(world, entity.method_23317(), entity.method_23318(), entity.method_23321(), stack);
                    // Each dropped item waits 10 ticks before it can be picked up, in both the
                    // loot-table path and the fallback path.
                    ie.method_6982(10);
                    world.method_8649(ie);
                }
                // Returning here keeps the fallback drops from being added on top of the
                // loot-table drops.
                return;
            }
        }

        // Fallback drops when the entity has no usable loot table
        Random rng = new Random();
        List<class_1799> drops = new ArrayList<>();

        // The first matching instanceof wins, so a subtype must be tested before its supertype or
        // the supertype's drops would shadow it. Counts from nextInt(n) range 0..n-1, and stack()
        // turns a count of 0 into an empty stack that is skipped later, so e.g. nextInt(3) gives
        // 0, 1 or 2 items with a one-in-three chance of none.
        if (entity instanceof class_1642
                || entity instanceof class_1576
                || entity instanceof class_1641) {
            drops.add(stack(class_1802.field_8511,   rng.nextInt(3)));

        } else if (entity instanceof class_1551) {
            drops.add(stack(class_1802.field_8511,   rng.nextInt(3)));
            if (rng.nextFloat() < 0.05f) drops.add(stack(class_1802.field_27022, 1));
            if (rng.nextFloat() < 0.085f) drops.add(stack(class_1802.field_8547, 1));

        } else if (entity instanceof class_1613) {
            drops.add(stack(class_1802.field_8606,   rng.nextInt(3)));
            drops.add(stack(class_1802.field_8107,   rng.nextInt(3)));

        } else if (entity instanceof class_1627) {
            drops.add(stack(class_1802.field_8606,   rng.nextInt(3)));
            drops.add(stack(class_1802.field_8107,   rng.nextInt(3)));
            if (rng.nextBoolean())                   drops.add(new class_1799(class_1802.field_8087, 1));

        } else if (entity instanceof class_1639) {
            drops.add(stack(class_1802.field_8713,   rng.nextInt(2)));
            drops.add(stack(class_1802.field_8606,   rng.nextInt(3)));
            if (rng.nextFloat() < 0.10f) drops.add(stack(class_1802.field_8791, 1));

        } else if (entity instanceof class_1548) {
            drops.add(stack(class_1802.field_8054,   rng.nextInt(3)));

        } else if (entity instanceof class_1628
                || entity instanceof class_1549) {
            drops.add(stack(class_1802.field_8276,   rng.nextInt(3)));
            if (rng.nextFloat() < 0.333f) drops.add(stack(class_1802.field_8680, 1));

        } else if (entity instanceof class_1560) {
            // Always 1 or 2, never 0.
            int count = 1 + rng.nextInt(2);
            drops.add(stack(class_1802.field_8634, count));

        } else if (entity instanceof class_1545) {
            if (rng.nextFloat() < 0.5f) drops.add(stack(class_1802.field_8894, 1));

        } else if (entity instanceof class_1571) {
            drops.add(stack(class_1802.field_8054,   rng.nextInt(3)));
            if (rng.nextBoolean())                   drops.add(stack(class_1802.field_8070, 1));

        } else if (entity instanceof class_1621 slime) {
            // Only the smallest sizes drop; size 1 gives nextInt(3), so 0 to 2 items. A size of -1
            // or lower would make the bound 1 or less: -1 gives nextInt(1), always 0, and -2 or
            // below throws IllegalArgumentException.
            int size = slime.method_7152();
            if (size <= 1) {
                drops.add(stack(class_1802.field_8777, rng.nextInt(size + 2)));
            }
        // Larger sizes drop nothing

        } else if (entity instanceof class_1589 magma) {
            int size = magma.method_7152();
            if (size <= 1) {
                drops.add(stack(class_1802.field_8135, rng.nextInt(size + 2)));
            }

        } else if (entity instanceof class_1640) {
            // A few random picks from this pool
            class_1792[] witchDrops = {
                class_1802.field_8601, class_1802.field_8479, class_1802.field_8725,
                class_1802.field_8680, class_1802.field_8469, class_1802.field_8054, class_1802.field_8600
            };
            // 1 to 3 picks, each of 1 to 3 items; the same item can be picked more than once,
            // which gives separate stacks.
            int numDrops = 1 + rng.nextInt(3);
            for (int i = 0; i < numDrops; i++) {
                drops.add(stack(witchDrops[rng.nextInt(witchDrops.length)], 1 + rng.nextInt(3)));
            }

        } else if (entity instanceof class_1604) {
            drops.add(stack(class_1802.field_8107,   rng.nextInt(3)));

        } else if (entity instanceof class_1632) {
            if (rng.nextFloat() < 0.5f) drops.add(stack(class_1802.field_8687, 1));

        } else if (entity instanceof class_1564) {
            drops.add(stack(class_1802.field_8288,   1));
            if (rng.nextFloat() < 0.5f) drops.add(stack(class_1802.field_8687, 1));

        } else if (entity instanceof class_1593) {
            if (rng.nextBoolean())                   drops.add(stack(class_1802.field_8614, 1));

        } else if (entity instanceof class_1577) {
            drops.add(stack(class_1802.field_8662,   1 + rng.nextInt(2)));
            if (rng.nextBoolean())                   drops.add(stack(class_1802.field_8434, 1));

        } else if (entity instanceof class_1528) {
            drops.add(stack(class_1802.field_8137,   1));

        } else if (entity instanceof class_1510) {
            // No fallback drops

        } else if (entity instanceof class_1606) {
            if (rng.nextFloat() < 0.5f) drops.add(stack(class_1802.field_8815, 1));

        } else if (entity instanceof class_1584) {
            drops.add(stack(class_1802.field_8175,   1));

        } else if (entity instanceof class_4760) {
            drops.add(stack(class_1802.field_8389,   2 + rng.nextInt(3)));
            if (rng.nextBoolean())
                drops.add(stack(class_1802.field_8745, 1));

        } else if (entity instanceof class_5419) {
            drops.add(stack(class_1802.field_8695,   1));

        } else if (entity instanceof class_1614) {
            // No fallback drops

        } else if (entity instanceof class_7260) {
            drops.add(stack(class_1802.field_37525,  1));

        } else if (entity instanceof class_1452) {
            drops.add(stack(class_1802.field_8389,   1 + rng.nextInt(3)));

        } else if (entity instanceof class_1430
                || entity instanceof class_1438) {
            drops.add(stack(class_1802.field_8046,   1 + rng.nextInt(3)));
            drops.add(stack(class_1802.field_8745,   rng.nextInt(3)));

        } else if (entity instanceof class_1472 sheep) {
            drops.add(stack(class_1802.field_8748,   1 + rng.nextInt(2)));
            // Wool matching the sheep's color
            class_1792 woolItem;
            // Any color not listed, including the one mapped by default, gets the default wool
            // item.
            switch (sheep.method_6633()) {
                case field_7946: woolItem = class_1802.field_19045; break;
                case field_7958: woolItem = class_1802.field_19046; break;
                case field_7951: woolItem = class_1802.field_19047; break;
                case field_7947: woolItem = class_1802.field_19048; break;
                case field_7961: woolItem = class_1802.field_19049; break;
                case field_7954: woolItem = class_1802.field_19050; break;
                case field_7944: woolItem = class_1802.field_19051; break;
                case field_7967: woolItem = class_1802.field_19052; break;
                case field_7955: woolItem = class_1802.field_19053; break;
                case field_7945: woolItem = class_1802.field_19054; break;
                case field_7966: woolItem = class_1802.field_19055; break;
                case field_7957: woolItem = class_1802.field_19056; break;
                case field_7942: woolItem = class_1802.field_19057; break;
                case field_7964: woolItem = class_1802.field_19058; break;
                case field_7963: woolItem = class_1802.field_19059; break;
                default:         woolItem = class_1802.field_19044; break;
            }
            drops.add(stack(woolItem, 1));

        } else if (entity instanceof class_1428) {
            drops.add(stack(class_1802.field_8726,   1));
            drops.add(stack(class_1802.field_8153,   rng.nextInt(3)));

        } else if (entity instanceof class_1477
                || entity instanceof class_5776) {
            // The second type takes precedence in the item choice because both types share this
            // branch.
            drops.add(stack(entity instanceof class_5776 ? class_1802.field_28410 : class_1802.field_8794,
                            1 + rng.nextInt(3)));

        } else if (entity instanceof class_1463) {
            drops.add(stack(class_1802.field_8504,   rng.nextInt(2)));
            drops.add(stack(class_1802.field_8245,   rng.nextInt(2)));
            if (rng.nextFloat() < 0.10f) drops.add(stack(class_1802.field_8073, 1));

        } else if (entity instanceof class_1481) {
            drops.add(stack(class_1802.field_8158,   rng.nextInt(3)));

        } else if (entity instanceof class_4019) {
            // No fallback drops

        } else if (entity instanceof class_4985) {
            drops.add(stack(class_1802.field_8276,   2 + rng.nextInt(4)));

        } else if (entity instanceof class_1431) {
            drops.add(stack(class_1802.field_8429,   1 + rng.nextInt(3)));

        } else if (entity instanceof class_1462) {
            drops.add(stack(class_1802.field_8209,   1 + rng.nextInt(3)));

        } else if (entity instanceof class_1454) {
            drops.add(stack(class_1802.field_8323,   1));

        } else if (entity instanceof class_1474) {
            drops.add(stack(class_1802.field_8846,   1));

        } else if (entity instanceof class_1501
                || entity instanceof class_3986) {
            drops.add(stack(class_1802.field_8745,   rng.nextInt(3)));

        } else if (entity instanceof class_1498
                || entity instanceof class_1495
                || entity instanceof class_1500) {
            drops.add(stack(class_1802.field_8745,   rng.nextInt(3)));

        } else if (entity instanceof class_1473) {
            drops.add(stack(class_1802.field_8543,   1 + rng.nextInt(4)));

        } else if (entity instanceof class_1439) {
            drops.add(stack(class_1802.field_8620,   3 + rng.nextInt(3)));
            drops.add(stack(class_1802.field_8880,   rng.nextInt(2)));
        }

        for (class_1799 stack : drops) {
            // Skips the empty stacks that stack() returns for zero counts; the null check also
            // covers any other source of nulls.
            if (stack == null || stack.method_7960()) continue;
            class_1542 ie = new class_1542(world, entity.method_23317(), entity.method_23318(), entity.method_23321(), stack);
            ie.method_6982(10);
            world.method_8649(ie);
        }
    }

    /**
     * Counts of zero or below map to the shared empty stack instead of building a stack with a
     * non-positive count.
     */
    private static class_1799 stack(class_1792 item, int count) {
        if (count <= 0) return class_1799.field_8037;
        return new class_1799(item, count);
    }

    /**
     * Returns {damage, multiplier}: a skill that matches both the weakness and the resistance
     * cancels out to 1.0; resistance alone halves (e.g. 40 -> 20, 0.5); weakness alone scales by
     * 1.3 (e.g. 40 -> 52, 1.3). Virtual enemies, a null enemy and skills with no affinities always
     * get the plain {dmg, 1.0}.
     */
    private static float[] applyAffinityModifiers(BattleState state, class_1309 enemy, BattleSkill skill, float dmg) {
        if (enemy == null || state.isVirtualEnemy) return new float[]{dmg, 1.0f};
        Affinity[] affs = skill.getAffinities();
        if (affs.length == 0) return new float[]{dmg, 1.0f};
        Affinity weak = MobLevelManager.getMobWeakness(enemy);
        Affinity resist = MobLevelManager.getMobResistance(enemy);
        // Both a weakness and a resistance must be known; if either is null no modifier applies at
        // all, even when the other would match.
        if (weak == null || resist == null) return new float[]{dmg, 1.0f};
        boolean hitsWeak = false, hitsResist = false;
        for (Affinity a : affs) {
            if (a == weak) hitsWeak = true;
            if (a == resist) hitsResist = true;
        }
        if (hitsWeak && hitsResist) return new float[]{dmg, 1.0f};
        if (hitsResist) return new float[]{dmg * 0.5f, 0.5f};
        if (hitsWeak) {
            int enemyId = enemy.method_5628();
            // Hitting a weakness downs the enemy for one turn only while it has no sturdy charges
            // left and is not already down, so repeated weak hits in one turn neither stack nor
            // reset the count. The 1.3 bonus still applies either way.
            if (state.enemySturdy.getOrDefault(enemyId, 0) <= 0 &&
                !state.enemyDownTurns.containsKey(enemyId)) {
                state.enemyDownTurns.put(enemyId, 1);
                // Recorded separately so the rest of the turn can tell an enemy downed just now
                // from one that was already down.
                state.newlyDownedThisTurn.add(enemyId);
            }
            return new float[]{dmg * 1.3f, 1.3f};
        }
        return new float[]{dmg, 1.0f};
    }

    /**
     * Picks whose weapon stats apply to the acting character. Any actor other than the two
     * party-member UUIDs is looked up as a player by its own UUID. For a party slot the recruit
     * code decides: 1000 and above selects a custom recruit, 0 up to the number of Recruit values
     * selects a built-in one, and anything else falls back to the party weapon from prog2.
     */
    private static WeaponStats resolveActorWeaponStats(class_3222 player, UUID actor,
                                                        BattleState state, BattleData.PlayerProgress prog2) {
        boolean actorIsAnyPartyMember =
            actor.equals(BattleState.PARTY_MEMBER_UUID) || actor.equals(BattleState.PARTY_MEMBER_UUID_2);
        if (!actorIsAnyPartyMember) {
            BattleData.PlayerProgress actorProg = BattleData.get(player.method_5682()).getOrCreate(actor);
            return WeaponStats.fromStack(actorProg.equippedWeapon);
        }
        boolean isSlot2 = actor.equals(BattleState.PARTY_MEMBER_UUID_2);
        RecruitData rd  = RecruitData.get(player.method_5682());
        RecruitData.PlayerRecruits pr = rd.getOrCreate(state.playerUuid);
        int slotCode = isSlot2 ? pr.secondActiveRecruit : pr.activeRecruit;
        // Codes from 1000 up index the custom recruits
        if (slotCode >= 1000) {
            // For example, code 1002 selects custom recruit index 2; an index past the end of the
            // list returns null rather than falling back to the party weapon, so callers must
            // handle null.
            int ci = slotCode - 1000;
            if (ci < pr.customRecruits.size())
                return WeaponStats.fromStack(pr.customRecruits.get(ci).state.equippedWeapon);
            return null;
        }
        // Negative codes and codes past the enum range skip this branch and reach the fallbacks
        // below.
        if (slotCode >= 0 && slotCode < Recruit.values().length) {
            return WeaponStats.fromStack(pr.recruits[slotCode].equippedWeapon);
        }
        // Only the first slot tries the active recruit looked up by enum before the party weapon;
        // the second slot goes straight to the party weapon.
        if (!isSlot2) {
            Recruit activeRecruit = getActiveRecruitEnum(player.method_5682(), state.playerUuid);
            if (activeRecruit != null) {
                RecruitData.RecruitState rs = rd.getOrCreate(state.playerUuid).get(activeRecruit);
                return WeaponStats.fromStack(rs.equippedWeapon);
            }
            return WeaponStats.fromStack(prog2.partyEquippedWeapon);
        }
        return WeaponStats.fromStack(prog2.partyEquippedWeapon);
    }

    /**
     * Same rules and multipliers as applyAffinityModifiers, but the affinities come from the
     * weapon, and a weapon with no elements (null or empty) counts as SLASH.
     */
    private static float[] applyBashAffinity(BattleState state, class_1309 enemy, float dmg, Affinity[] weaponElements) {
        if (enemy == null || state.isVirtualEnemy) return new float[]{dmg, 1.0f};
        Affinity weak   = MobLevelManager.getMobWeakness(enemy);
        Affinity resist = MobLevelManager.getMobResistance(enemy);
        if (weak == null || resist == null) return new float[]{dmg, 1.0f};
        // Use weapon elements if set, otherwise default Slash
        Affinity[] types = (weaponElements != null && weaponElements.length > 0)
            ? weaponElements : new Affinity[]{ Affinity.SLASH };
        boolean hitsWeak = false, hitsResist = false;
        for (Affinity t : types) {
            if (weak   == t) hitsWeak   = true;
            if (resist == t) hitsResist = true;
        }
        if (hitsWeak && hitsResist) return new float[]{dmg, 1.0f};
        if (hitsResist)             return new float[]{dmg * 0.5f, 0.5f};
        if (hitsWeak) {
            if (state.enemySturdy.getOrDefault(enemy.method_5628(), 0) <= 0 &&
                !state.enemyDownTurns.containsKey(enemy.method_5628())) {
                state.enemyDownTurns.put(enemy.method_5628(), 1);
                state.newlyDownedThisTurn.add(enemy.method_5628());
            }
            return new float[]{dmg * 1.3f, 1.3f};
        }
        return new float[]{dmg, 1.0f};
    }

    /** Returns the player's vessel name if set, otherwise their Minecraft display name. */
    static String getPlayerDisplayName(class_3222 p) {
        // A null player shows as "?". A vessel name that is null, empty or whitespace only falls
        // back to the game display name.
        if (p == null) return "?";
        BattleData bd = BattleData.get(p.method_5682());
        BattleData.PlayerProgress prog = bd.getOrCreate(p.method_5667());
        return (prog.vesselName != null && !prog.vesselName.isBlank()) ? prog.vesselName : p.method_5477().getString();
    }
}
