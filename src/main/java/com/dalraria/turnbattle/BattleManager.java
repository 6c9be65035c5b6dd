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
}
