/*
 * Client-side view and input layer of one turn battle. Server packets arrive through the public
 * callbacks (onBattleStart, onBattleState, onEnemyTurn, onDirectEnemyTurn, onBattleEnd and
 * others), which overwrite the fields below. The per-tick method moves the phase machine, timers,
 * effects and the bash bar forward, and the render method draws everything from those same fields,
 * interpolating with lastRenderDelta. Keys and clicks walk a stack of ListMenus whose onPick
 * lambdas send one C2S packet and then call afterSend, which parks the screen in WAITING until the
 * server answers. During enemy turns BulletHellRenderer reads and writes the package-private
 * fields directly. Some calls must come in order: setPvpMode before onBattleStart,
 * checkExtraDamage before setExtraEnemies, and an onBattleStart followed by updateParticipants,
 * which decides whose turn it is.
 */
package com.dalraria.turnbattle;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.IntConsumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_1102;
import net.minecraft.class_1799;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_746;
import net.minecraft.class_9334;

/**
 * The turn-battle screen. Opened by the BATTLE_START / PVP_BATTLE_START handlers in
 * {@link TurnBattleClientMod} and reused for every later turn notice of the same battle; it
 * closes itself a short while after BATTLE_END (nothing else closes it).
 *
 * PHASES:
 *
 * 1. PLAYER_TURN
 *    • this client acts (its own turn, or a recruit's turn picked by the owner).
 *    • main menu FIGHT / ACT / SKILL / ITEM / SPARE / DEFEND / RUN, driven by the battle
 *      keybinds (left / right across the buttons, up / down in lists, confirm, back) or by
 *      clicks. Each choice ends in one C2S packet: PLAYER_ACTION, ACT_PERFORM, or the bash
 *      timing bar (BASH_QTE_ROLL, then BASH_QTE_RESULT once BASH_QTE_START comes back).
 *
 * 2. WAITING
 *    • another participant acts, or the server has not answered the last action yet.
 *
 * 3. ENEMY_TURN  (bullet-hell style)
 *    • ENEMY_TURN starts {@link BulletHellRenderer}; the screen spins the box in, grows it,
 *      flies the soul from the player's sprite into the box and ticks the renderer. The renderer
 *      ends the turn itself after 210 ticks and sends ENEMY_TURN_RESULT.
 *
 * 4. ENEMY_TURN_END
 *    • the box shrinks and the soul flies back; then PLAYER_TURN or WAITING.
 *
 * 5. DIRECT_ENEMY_TURN  (direct-damage style)
 *    • the attack plays as a skill effect on its targets, then DIRECT_ENEMY_TURN_RESULT is
 *      sent: the damage when this player is targeted, 0 otherwise. The server waits for every
 *      player's answer with no timeout, so the answer is always sent.
 *
 * 6. BATTLE_END
 *    • the outcome is shown, the battle music stops, and the screen closes after END_HOLD_TICKS
 *      or on confirm.
 */
@Environment(EnvType.CLIENT)
public class BattleScreen extends class_437 {

    // =========================================================================
    // Nested types used by the packet handlers and the renderers
    // =========================================================================

    /** One party slot as the server sends it (writeParticipants order). */
    public record ParticipantInfo(String name, float hp, float maxHp, float tp,
                                  boolean isCurrent, boolean isMe, SoulType soul,
                                  int shieldTurns, int powerTurns, int vesselOrd, UUID uuid,
                                  boolean frozen, boolean burned, boolean asleep, boolean confused) {}

    /** One enemy. Roster entries carry no status, so they use the 5-argument constructor. */
    public record EnemyInfo(int networkId, String name, String typeKey, float hp, float maxHp,
                            int freezeTurns, int burnTurns, int sleepTurns, int confusedTurns,
                            int downTurns, int sturdyTurns, float spareThreshold) {
        /**
         * Fills every status counter and the spare threshold with zero, so renderEnemyInfo shows
         * no status tags for such an entry and reports its MERCY as 0%.
         */
        public EnemyInfo(int networkId, String name, String typeKey, float hp, float maxHp) {
            this(networkId, name, typeKey, hp, maxHp, 0, 0, 0, 0, 0, 0, 0f);
        }
    }

    /** Soul-movement gimmick of one enemy turn, rolled by BulletHellRenderer from the element. */
    public enum GimmickType { NONE, ICE_PLATFORMER, NATURE_SHIELD, DARK_LINES, LIGHT_SHOOTER }

    /** A Kris-style slash across the box: type 1 horizontal, 2 vertical, 3 / 4 diagonal. */
    static final class KrisSlash {
        int     type;
        float   pos;
        int     tick   = 0;
        boolean active = true;
        KrisSlash(int type, float pos) { this.type = type; this.pos = pos; }
    }

    /**
     * Only setPhase and the private methods of this class assign the phase; applyTurnState refuses
     * to leave ENEMY_TURN, ENEMY_TURN_END, DIRECT_ENEMY_TURN or BATTLE_END, so those phases end
     * only through their own tick logic or a later packet.
     */
    public enum Phase { PLAYER_TURN, WAITING, ENEMY_TURN, ENEMY_TURN_END, DIRECT_ENEMY_TURN, BATTLE_END }

    /** Last two SOUL_POS_SYNC samples of another player's soul, box-relative (0..1). */
    static final class PeerSoulSample {
        /**
         * onPeerSoulPos moves cur into prev before storing each new sample; the first sample for a
         * sender sets prev and cur to the same point, so the peer soul starts out standing still.
         */
        float prevX, prevY, curX, curY;
        long  receivedAtNanos;
    }

    // =========================================================================
    // Constants
    // =========================================================================

    /** Legacy icon sheet; the soul heart sits at u=52, v=0, 9×9. Fallback when no soul texture. */
    static final class_2960 ICONS = class_2960.method_60655("minecraft", "textures/gui/icons.png");

    /**
     * The bottom UI is the party panel (53 px) over the text box (82 px); BulletHellRenderer
     * centres the box on the area above it with the same numbers.
     */
    private static final int TEXTBOX_H = 82;
    /**
     * BOTTOM_H is 135 px. With a 240 px tall screen the party panel spans y 105..158 and the text
     * box spans 158..240.
     */
    private static final int PARTY_H   = 53;
    private static final int BOTTOM_H  = TEXTBOX_H + PARTY_H;

    /**
     * Side length of the square soul icon. Centres and top-left corners differ by SOUL / 2 (4.5
     * px) throughout the class.
     */
    private static final int SOUL      = 9;
    /**
     * Full box size. onEnemyTurn sets the target size to these values, and tickEnemyTurn grows
     * currentBoxWidth / currentBoxHeight toward them.
     */
    private static final int BOX_W     = 160;
    private static final int BOX_H     = 120;
    /** Spin-in length; BulletHellRenderer keeps the soul pinned until drSpinTick reaches it. */
    private static final int SPIN_TICKS      = 12;
    /**
     * tickEnemyTurnEnd stays in ENEMY_TURN_END until drSpinOutTick reaches this value, even once
     * the shrink and the soul flight are done.
     */
    private static final int SPIN_OUT_TICKS  = 10;
    /**
     * Length of both soul flights. soulLeaveTick and soulReturnTick count up to it, and then the
     * flight flag is cleared. The drawn position is smoothstep-eased over the same span.
     */
    private static final int SOUL_FLY_TICKS  = 10;
    /**
     * Per-tick grow and shrink steps. Starting from 6×6, the width hits its 160 cap after 10 ticks
     * (6 + 16·10 = 166, clamped) and the height hits 120 after 10 ticks (6 + 12·10 = 126,
     * clamped). Growth starts only after the spin-in ends.
     */
    private static final int BOX_GROW_X      = 16;
    private static final int BOX_GROW_Y      = 12;
    /**
     * Floor for the shrink. The box counts as closed once both sides are exactly 6. From 160×120
     * that takes 10 ticks, because 160 − 160 and 120 − 120 both clamp up to 6.
     */
    private static final int MIN_BOX         = 6;
    /** Soul speed in pixels per tick. */
    private static final float SOUL_SPEED    = 3.0f;

    /** Ticks for the bash cursor to cross the whole bar, right to left. */
    private static final int QTE_TICKS           = 30;
    /** Without a BASH_QTE_START answer in this time, the bash is sent as a plain PLAYER_ACTION 0. */
    private static final int QTE_START_TIMEOUT   = 60;
    /**
     * How long the PERFECT / GREAT / GOOD / MISS text stays after a bar is resolved, before
     * tickQte clears qteActive.
     */
    private static final int QTE_SHOW_TICKS      = 15;
    /** Longest time the direct-turn answer waits for the attack animation. */
    private static final int DIRECT_REPLY_TICKS  = 40;
    /** Reopen the menu when the server stays silent this long after an action. */
    private static final int REPLY_TIMEOUT_TICKS = 200;
    /**
     * 60 ticks at 50 ms each, about three seconds, before BATTLE_END closes the screen by itself.
     */
    private static final int END_HOLD_TICKS      = 60;
    /**
     * After sendForceEnd, if no BATTLE_END arrives within this many ticks, the tick method closes
     * the screen anyway.
     */
    private static final int FORCE_END_TIMEOUT   = 40;

    /** Height of a sprite's body centre above its feet (players, enemies). */
    private static final int PLAYER_BODY_Y = 36;
    /**
     * Enemy sprites are taller than party sprites, so their body centre sits 8 px higher above the
     * feet.
     */
    private static final int ENEMY_BODY_Y  = 44;

    /**
     * Visible rows in a list sub-menu. scrollTo keeps the selected row inside this window, and
     * clicks test only these rows.
     */
    private static final int LIST_ROWS  = 5;
    private static final int LIST_ROW_H = 11;
    /**
     * The party panel shows this many slots side by side; partyScroll pages through the rest.
     */
    private static final int PARTY_PAGE = 3;
    /**
     * CHAT_MAX caps both the characters typed in method_25400 and the string length written in
     * sendChat.
     */
    private static final int CHAT_MAX   = 256;

    /**
     * Participants carrying either of these UUIDs are stored with a null entry in
     * participantUuids, so setVesselAnim animates them by name instead of by UUID.
     */
    private static final UUID RECRUIT_UUID_1 = UUID.fromString("00000000-0000-0000-0000-000000000001");
    private static final UUID RECRUIT_UUID_2 = UUID.fromString("00000000-0000-0000-0000-000000000002");

    /**
     * The declaration order is the left-to-right button order. Ordinals index mainIndex and
     * mainButtonRect.
     */
    private enum MainButton { FIGHT, ACT, SKILL, ITEM, SPARE, DEFEND, RUN }

    // =========================================================================
    // State shared with BulletHellRenderer (read and written there each tick)
    // =========================================================================

    float soulX, soulY;
    /**
     * Top-left of the box. Both enemy-turn tick methods recompute it from the current size so the
     * box stays centred while it grows or shrinks.
     */
    int   boxX, boxY;
    /**
     * Target is the size the box grows toward; current is the size drawn this tick.
     */
    int   targetBoxWidth  = BOX_W, targetBoxHeight  = BOX_H;
    int   currentBoxWidth = BOX_W, currentBoxHeight = BOX_H;
    /**
     * The Prev copies are taken at the start of each tick, so renderEnemyTurn can interpolate
     * between Prev and the current value with lastRenderDelta.
     */
    int   drSpinTick, drSpinTickPrev;
    int   drSpinOutTick, drSpinOutTickPrev;
    /**
     * While true, tickEnemyTurnEnd shrinks the box. It clears itself when the box reaches MIN_BOX
     * on both sides.
     */
    boolean boxShrinkPlaying;
    /**
     * Flight of the soul from the player sprite into the box. tickEnemyTurn counts soulLeaveTick,
     * and renderEnemyTurn lerps start → target along smoothstep.
     */
    boolean soulLeaving;
    int     soulLeaveTick;
    float   soulLeaveStartX, soulLeaveStartY, soulLeaveTargetX, soulLeaveTargetY;
    /**
     * The reverse flight at the end of an enemy turn, counted in tickEnemyTurnEnd with the same
     * duration.
     */
    boolean soulReturning;
    int     soulReturnTick;
    float   soulReturnStartX, soulReturnStartY, soulReturnTargetX, soulReturnTargetY;

    /**
     * These lists are cleared when an enemy turn finishes shrinking and when a new battle starts,
     * so nothing from a previous turn is drawn again.
     */
    final List<Bullet>    bullets       = new ArrayList<>();
    final List<Bullet>    playerBullets = new ArrayList<>();
    final List<KrisSlash> krisSlashes   = new ArrayList<>();
    /** Each ring: { centreX, centreY, radius, alpha }. */
    final List<float[]>   shieldRings   = new ArrayList<>();
    /**
     * Keyed by the sender's UUID. Cleared per battle, not per turn.
     */
    final Map<UUID, PeerSoulSample> peerSoulPos = new HashMap<>();

    /**
     * This field is only ever reassigned to a fresh list, by updateParticipants and onLiveHpSync;
     * it is not edited in place.
     */
    List<ParticipantInfo> participants     = new ArrayList<>();
    /** Parallel to participants; null where the slot is not a real player (recruits). */
    List<UUID>            participantUuids = new ArrayList<>();

    GimmickType activeGimmick = GimmickType.NONE;
    /**
     * Held-key flags set in method_25404, cleared in method_16803, and reset together when the
     * enemy turn ends, so no key stays pressed into the next turn.
     */
    boolean keyW, keyA, keyS, keyD, keySneak, spacePressed;
    /**
     * Set by useOffhandGimmick: 6 i-frames, a 30-tick cooldown and a 10 px-per-tick velocity along
     * the held direction.
     */
    int   featherDashIframes, featherDashCooldown;
    float featherDashVX, featherDashVY;
    int   iframeTicks;
    int   grazeRingTick, grazeRingTickPrev;
    /** Partial tick (0..1) of the frame being drawn, from real time since the last tick. */
    float lastRenderDelta;
    /** Name of the recruit whose turn it is; null on this player's own turn. */
    String partyMemberLabel;

    /**
     * Set by onEnemyTurn from the ENEMY_TURN packet, before startEnemyPhase runs.
     */
    float   enemyDmgPerHit;
    int     patternIndex;
    float   bulletSpeedMult = 1f;
    Element battleElement   = Element.NONE;
    boolean darknessConstricting;
    /**
     * onLiveTpSync falls back to 100 when the server sends a non-positive maximum, which keeps the
     * TP bar's ratio finite.
     */
    float   playerTp, playerTpMax = 100f;
    OffhandGimmick offhandGimmick = OffhandGimmick.NONE;
    /**
     * Once true, useOffhandGimmick spawns no further shield ring.
     */
    boolean shieldRingUsed;
    /**
     * Re-decided on every onBattleStart from pvpModeForNextStart.
     */
    boolean pvpMode;
    boolean pvpProtectTriggered;
    /**
     * May be null; drawSoulIcon then draws the heart from ICONS.
     */
    SoulType playerSoul;

    // =========================================================================
    // Battle state from the server
    // =========================================================================

    private final BulletHellRenderer bulletHell = new BulletHellRenderer(this);

    private Phase phase = Phase.WAITING;

    /**
     * The primary enemy. getEnemies turns these fields into entry 0.
     */
    private String entityName    = "";
    private String entityTypeKey = "";
    /** Type key of the battle's first enemy as BATTLE_START sends it; ACT index 0 uses it. */
    private String startTypeKey  = "";
    /**
     * The max HP is floored at 1 wherever it is stored, so HP bars never divide by zero.
     */
    private float  entityHp, entityMaxHp = 1f;
    private int    currentPrimaryId;
    /**
     * Always replaced by a new list, never edited in place.
     */
    private List<EnemyInfo> extraEnemies = new ArrayList<>();
    private String entityPassive = "";
    /**
     * renderEnemyInfo shows the LIVES line only while bossMaxLives > 0.
     */
    private int    bossLives, bossMaxLives;
    /**
     * Mercy fraction of the primary enemy. At 1 or more it counts as spareable in pickEnemy and
     * renderEnemyInfo. It is shown clamped to 0..100%.
     */
    private float  spareThreshold;
    /**
     * Spare flag from BATTLE_STATE. Either this flag or a threshold ≥ 1 turns the primary's name
     * yellow.
     */
    private boolean spareable;
    /**
     * Status turn counters of the primary. Any counter above 0 adds its tag to the enemy info.
     */
    private int enemyFreezeTurns, enemyBurnTurns, enemySleepTurns, enemyConfusedTurns;
    private int enemyDownTurns, enemySturdyTurns;

    private float  playerHp, playerMaxHp = 1f;
    /** HP drawn for the local player; follows playerHp gradually in rolling-health mode. */
    private float  shownHp;
    private boolean rollingHealth;
    /**
     * Both the amount needed and the level default to 1.
     */
    private int    playerLevel = 1, playerExp, playerExpNeeded = 1;
    /** Null when the server sent no class (roguelite run: skills come from the drawn list). */
    private PlayerClass playerClass;
    /**
     * Shown as "-N%" on the local slot only when both values are positive. For example, ratio 0.25
     * with 2 turns gives "-25%".
     */
    private float  shieldRatio;
    private int    shieldTurns;

    private BattleStyle battleStyle = BattleStyle.BULLET_HELL;
    /**
     * While set, the idle text box heads the log with "The enemy prepares an attack...".
     * onDirectEnemyTurn clears it.
     */
    private boolean directDamageWaiting;
    private SoulType opponentSoul;
    /**
     * Set by setPvpMode and consumed by the next onBattleStart, so it affects exactly one start.
     */
    private boolean pvpModeForNextStart;
    /** The last PLAYER_ACTION was a spare: the spared enemy's HP drop to 0 is no damage. */
    private boolean spareSent;
    /**
     * The shield line is drawn only while its max is above 0. "Broken" starts true.
     */
    private float   oppShield, oppShieldMax, myShield, myShieldMax;
    private boolean oppShieldBroken = true, myShieldBroken = true;

    /** Recruit acting this turn (PARTY_MEMBER_TURN). */
    private float       recruitTp;

    /**
     * Only non-blank lines are kept; renderLog shows the last few.
     */
    private final List<String> logLines = new ArrayList<>();
    /**
     * showBanner shows the text for 80 ticks.
     */
    private String banner = "";
    private int    bannerTicks;

    /**
     * onBattleStart resets everything only when no battle has started yet or the last one has
     * ended. Later turn notices in the same battle keep the current state.
     */
    private boolean battleStarted;
    private boolean battleEnded;
    private boolean myTurn;
    /** Set by onBattleStart: the next participant list tells whose turn it is. */
    private boolean turnFromParticipants;
    /**
     * Set by afterSend. The WAITING tick clears it after REPLY_TIMEOUT_TICKS (200 ticks, about 10
     * s) if no answer has come.
     */
    private boolean awaitingReply;
    private int     awaitingReplyTicks;

    /**
     * Null when no track is playing, so stopMusic can be called any number of times.
     */
    private class_1102 battleMusic;

    // =========================================================================
    // Menu state
    // =========================================================================

    /** One list sub-menu: labels, colours, whether a row can be picked, and what picking does. */
    private static final class ListMenu {
        final String title;
        final List<String>  labels  = new ArrayList<>();
        final List<Integer> colors  = new ArrayList<>();
        final List<Boolean> enabled = new ArrayList<>();
        /**
         * Receives the row index that pickRow has checked for range and enabled state.
         */
        IntConsumer onPick;
        int selected;
        int scroll;
        ListMenu(String title) { this.title = title; }
        void add(String label, int color, boolean ok) { labels.add(label); colors.add(color); enabled.add(ok); }
    }

    /**
     * param is the PLAYER_ACTION parameter built in skillList. tpCost is the cost after the Thorn
     * Ring halving.
     */
    private record SkillEntry(BattleSkill skill, int param, int tpCost) {}
    /**
     * slot is the inventory index sent as the item action's parameter.
     */
    private record ItemEntry(int slot, String name) {}

    /**
     * Index 0..6 into MainButton. It wraps in both directions.
     */
    private int mainIndex;
    /**
     * The top of the stack is the menu on screen; an empty stack shows the main buttons. Opening a
     * menu pushes, BACK pops, and sending an action clears the stack.
     */
    private final Deque<ListMenu> menuStack = new ArrayDeque<>();
    /**
     * First party slot shown. The keys clamp it to 0..size − PARTY_PAGE.
     */
    private int partyScroll;
    private boolean giveUpPrompt;
    /**
     * Once the give-up request is sent, ESC no longer toggles the prompt, and forceEndTicks counts
     * toward FORCE_END_TIMEOUT.
     */
    private boolean forceEndSent;
    private int     forceEndTicks;

    // Bash timing bar
    private boolean qteAwaitingStart;
    private int     qteWaitTicks;
    /**
     * qteMine decides whether this client's input resolves the bar; other humans only watch it.
     * qteResolved freezes the cursor at qteHitPos.
     */
    private boolean qteActive;
    private boolean qteMine;
    private boolean qteResolved;
    private boolean qteCrit;
    /**
     * Ticks since the bar started. qteCursor turns it into the cursor's position on the bar.
     */
    private int     qteTick;
    private int     qteShowTicks;
    private int     qteColor = 0xFFFFFF;
    private int     qteTarget;
    /**
     * Centre of the crit zone as a fraction of the bar width, as sent in BASH_QTE_START.
     */
    private float   qteCenter = 0.10f;
    /**
     * -1 means the cursor ran past the bar without a press.
     */
    private float   qteHitPos = -1f;
    private String  qteResultText = "";

    // Direct enemy turn
    private boolean directReplyPending;
    private float   directReplyDmg;
    /**
     * Ticks since the direct turn began; compared with DIRECT_REPLY_TICKS.
     */
    private int     directTicks;

    // Battle end
    private String endTitle = "";
    private int    endExp;
    private int    endTicks;
    private String levelUpText = "";

    // Chat
    private record ChatLine(String text, int[] ticksLeft) {}
    /**
     * receiveBattleChat keeps at most six lines, dropping the oldest first.
     */
    private final List<ChatLine> chatLines = new ArrayList<>();
    private boolean chatFocused;
    private final StringBuilder chatInput = new StringBuilder();

    // =========================================================================
    // Visual state
    // =========================================================================

    private int  tick;
    /**
     * Real time of the last tick. The render method measures the partial tick from it.
     */
    private long lastTickRealTimeNanos;

    /** A running skill or attack effect; onHit runs on its hit frame. */
    private record ActiveFx(SkillEffect fx, Runnable onHit) {}
    private final List<ActiveFx> effects = new ArrayList<>();

    /** A floating damage / heal number. */
    private static final class FloatNum {
        /**
         * age counts ticks. The number rises 1 px per tick, fades over ages 20..30, and is removed
         * once age passes 30.
         */
        final float x, y; final String text; final int color; int age;
        FloatNum(float x, float y, String text, int color) { this.x = x; this.y = y; this.text = text; this.color = color; }
    }
    private final List<FloatNum> numbers = new ArrayList<>();

    /**
     * Slot index → ticks left. decay lowers each value by 1 per tick and drops the entry at 0.
     * Hurt shakes last 10 ticks, enemy hurts 12 and graze pulses 8.
     */
    private final Map<Integer, Integer> playerShake = new HashMap<>();
    private final Map<Integer, Integer> enemyHurt   = new HashMap<>();
    private final Map<Integer, Integer> grazePulses = new HashMap<>();
    /**
     * Cleared at the start of each frame and refilled by the 3D renderer through set3DPlayerPos /
     * set3DEnemyPos. When a slot is missing, playerPos / enemyPos fall back to the formation
     * layout.
     */
    private final Map<Integer, int[]>   pos3DPlayers = new HashMap<>();
    private final Map<Integer, int[]>   pos3DEnemies = new HashMap<>();

    public BattleScreen() {
        // The title text is "Battle".
        super(class_2561.method_43470("Battle"));
    }

    @Override public boolean method_25421() { return false; }   // shouldPause: the battle runs on the server
    @Override public boolean method_25422() { return false; }   // shouldCloseOnEsc: Escape opens the give-up prompt

    // =========================================================================
    // Accessors for BulletHellRenderer / BattleEntityRenderer
    // =========================================================================

    class_310 getClient() { return field_22787 != null ? field_22787 : class_310.method_1551(); }
    int getWidth()  { return field_22789; }
    int getHeight() { return field_22790; }
    /**
     * May return null when no client is available; fit returns its input unchanged in that case.
     */
    class_327 getTextRenderer() {
        if (field_22793 != null) return field_22793;
        class_310 mc = getClient();
        return mc != null ? mc.field_1772 : null;
    }

    static float clamp(float v, float min, float max) { return v < min ? min : (v > max ? max : v); }

    List<ParticipantInfo> getParticipants()    { return participants; }
    List<UUID>            getParticipantUuids() { return participantUuids; }
    boolean isPvpMode()    { return pvpMode; }
    String  getEntityName() { return entityName; }
    float   getEntityHp()   { return entityHp; }

    /** Enemies as drawn and targeted: the primary at index 0, then the extras in server order. */
    List<EnemyInfo> getEnemies() {
        List<EnemyInfo> list = new ArrayList<>(1 + extraEnemies.size());
        list.add(new EnemyInfo(currentPrimaryId, entityName, entityTypeKey, entityHp, entityMaxHp,
                enemyFreezeTurns, enemyBurnTurns, enemySleepTurns, enemyConfusedTurns,
                enemyDownTurns, enemySturdyTurns, spareThreshold));
        list.addAll(extraEnemies);
        return list;
    }

    /**
     * The offset alternates +2 on even ticks and −2 on odd ticks while the counter runs. A shake
     * of 10 gives +2, −2, +2 … until it reaches 0.
     */
    int getPlayerShakeX(int idx) { return shakeOffset(playerShake.getOrDefault(idx, 0)); }
    int getEnemyShakeX(int idx)  { return shakeOffset(enemyHurt.getOrDefault(idx, 0)); }
    boolean isEnemyHurt(int idx) { return enemyHurt.getOrDefault(idx, 0) > 0; }
    void set3DPlayerPos(int idx, int cx, int cy) { pos3DPlayers.put(idx, new int[]{cx, cy}); }
    void set3DEnemyPos(int idx, int cx, int cy)  { pos3DEnemies.put(idx, new int[]{cx, cy}); }

    private static int shakeOffset(int ticks) { return ticks > 0 ? ((ticks % 2 == 0) ? 2 : -2) : 0; }

    /**
     * Constant SOUL_SPEED; this class has no modifiers for it.
     */
    float effectiveSoulSpeed() { return SOUL_SPEED; }

    /**
     * The first slot flagged isMe, or −1 while no participant list has arrived or this player is
     * not in it.
     */
    int localParticipantIndex() {
        for (int i = 0; i < participants.size(); i++) if (participants.get(i).isMe()) return i;
        return -1;
    }

    /** Slot acting now: the current participant (a recruit on its turn), else this player. */
    private int actingParticipantIndex() {
        for (int i = 0; i < participants.size(); i++) if (participants.get(i).isCurrent()) return i;
        return localParticipantIndex();
    }

    /**
     * Assigns only. Unlike applyTurnState, it does not touch menus, the bash bar or timers.
     */
    void setPhase(Phase p) {
        this.phase = p;
    }

    /**
     * Vessel animation of a party slot: 0-5 are the PLAYER_ACTION types, 6 is "hurt". The server
     * skips the acting or hit player, so this client also calls it for its own actions.
     */
    void setVesselAnim(int participantIdx, int animOrd) {
        // Out-of-range indices, including −1 from localParticipantIndex, are ignored.
        if (participantIdx < 0 || participantIdx >= participants.size()) return;
        // Using the action types from sendAction: 0 (bash) and 1 (skill) swing, 3 (defend) guards,
        // 6 is hurt, and 2 (item), 4 (run) and 5 (spare) play no animation.
        BattleEntityRenderer.BattleAnim anim = switch (animOrd) {
            case 0, 1 -> BattleEntityRenderer.BattleAnim.SWINGING;
            case 3    -> BattleEntityRenderer.BattleAnim.DEFENDING;
            case 6    -> BattleEntityRenderer.BattleAnim.HURT;
            default   -> null;
        };
        if (animOrd == 6) playerShake.put(participantIdx, 10);
        if (anim == null) return;
        // participantUuids may be shorter than participants, and recruits hold null there, so
        // those slots are animated by name.
        UUID u = participantIdx < participantUuids.size() ? participantUuids.get(participantIdx) : null;
        if (u != null) BattleEntityRenderer.setAnim(u, anim);
        else BattleEntityRenderer.setRecruitAnim(participants.get(participantIdx).name(), anim);
    }

    /** Top-left of the soul when it sits on the local player's sprite. */
    float[] playerSoulAnchor() {
        // With no local slot, the soul sits horizontally centred, 20 px above the party panel.
        int idx = localParticipantIndex();
        if (idx < 0) return new float[]{ getWidth() / 2f - SOUL / 2f, getHeight() - BOTTOM_H - 20f };
        // playerPos gives the body centre; subtracting half the soul size turns it into the icon's
        // top-left.
        int[] p = playerPos(idx);
        return new float[]{ p[0] - SOUL / 2f, p[1] - SOUL / 2f };
    }

    /** Short graze rings on every party sprite as the enemy turn begins. */
    void triggerPlayerGrazePulses() {
        // Each pulse lasts 8 ticks. The render method turns the remaining ticks into progress 1 −
        // (ticks − delta) / 8.
        for (int i = 0; i < participants.size(); i++) grazePulses.put(i, 8);
    }

    /** A fading ring of dots; progress 0 = just appeared, 1 = gone. */
    void renderGrazeRingAt(class_332 ctx, float cx, float cy, float progress, float alphaScale) {
        // At progress 0.5 with alphaScale 0.8, alpha is (0.5·0.8·255) = 102 and the radius is 10
        // px. The radius runs from 5 px to 15 px over the pulse.
        float p = clamp(progress, 0f, 1f);
        int alpha = (int) ((1f - p) * alphaScale * 255f);
        if (alpha <= 0) return;
        // Alpha goes in the top byte over white RGB.
        int col = (alpha << 24) | 0xFFFFFF;
        float r = 5f + p * 10f;
        // 16 two-pixel dots at 22.5° steps (π/8) around the centre.
        for (int seg = 0; seg < 16; seg++) {
            double a = seg * Math.PI / 8.0;
            int px = (int) (cx + Math.cos(a) * r), py = (int) (cy + Math.sin(a) * r);
            ctx.method_25294(px - 1, py - 1, px + 1, py + 1, col);
        }
    }

    // =========================================================================
    // Packet callbacks (all on the client thread)
    // =========================================================================

    /** Full refresh; also the "your turn" notice, which the server sends as a new BATTLE_START. */
    public void onBattleStart(int entityId, String entityName, String entityTypeKey,
                              float entityMaxHp, float entityHp, float playerMaxHp, float playerHp,
                              float tp, int playerLevel, int playerExp, int playerExpNeeded,
                              int playerClassOrdinal) {
        // Only the first BATTLE_START of a battle resets state. Turn notices in a running battle
        // skip the reset, so effects and the battle log survive between turns.
        if (!battleStarted || battleEnded) resetForNewBattle(playerClassOrdinal);
        // setPvpMode comes right before onBattleStart on PVP_BATTLE_START only.
        pvpMode = pvpModeForNextStart;
        pvpModeForNextStart = false;
        if (!pvpMode) opponentSoul = null;

        this.entityName = entityName;
        this.entityTypeKey = entityTypeKey;
        this.startTypeKey = entityTypeKey;
        this.currentPrimaryId = entityId;
        // Max HP values are floored at 1, while current HP is taken as sent.
        this.entityMaxHp = Math.max(1f, entityMaxHp);
        this.entityHp = entityHp;
        this.playerMaxHp = Math.max(1f, playerMaxHp);
        this.playerHp = playerHp;
        this.playerTp = tp;
        this.playerLevel = playerLevel;
        this.playerExp = playerExp;
        this.playerExpNeeded = playerExpNeeded;
        PlayerClass[] pcs = PlayerClass.values();
        // An ordinal outside PlayerClass leaves playerClass null, which sends skillList down the
        // drawn-skill path.
        this.playerClass = (playerClassOrdinal >= 0 && playerClassOrdinal < pcs.length) ? pcs[playerClassOrdinal] : null;
        this.partyMemberLabel = null;
        this.awaitingReply = false;
        // The participant list that follows this start decides myTurn through updateParticipants.
        this.turnFromParticipants = true;
    }

    /**
     * Clears menus, the bash bar, effects, bullets and per-battle enemy data, restarts the music,
     * and reports the offhand gimmick. It does not touch HP or name fields, which onBattleStart
     * sets right after.
     */
    private void resetForNewBattle(int playerClassOrdinal) {
        battleStarted = true;
        battleEnded = false;
        phase = Phase.WAITING;
        myTurn = false;
        menuStack.clear();
        giveUpPrompt = false;
        forceEndSent = false;
        qteAwaitingStart = qteActive = false;
        directReplyPending = false;
        effects.clear();
        numbers.clear();
        bullets.clear();
        playerBullets.clear();
        krisSlashes.clear();
        shieldRings.clear();
        peerSoulPos.clear();
        extraEnemies = new ArrayList<>();
        levelUpText = "";
        bossLives = bossMaxLives = 0;
        spareThreshold = 0f;
        soulLeaving = soulReturning = boxShrinkPlaying = false;
        // −1 marks "no value yet". tickVisuals then snaps shownHp to playerHp instead of rolling
        // up from 0.
        shownHp = -1f;

        // Battle music: vanilla music is held off by MusicTrackerMixin while this screen is open.
        PlayerClass[] pcs = PlayerClass.values();
        PlayerClass cls = (playerClassOrdinal >= 0 && playerClassOrdinal < pcs.length) ? pcs[playerClassOrdinal] : null;
        // Stopping first means a new battle never plays over the previous battle's track.
        stopMusic();
        battleMusic = TurnBattleSounds.startBattleMusic(cls);

        // The server only knows the accessory slot; the offhand item counts when no accessory
        // gimmick is equipped. Sent once per battle.
        OffhandGimmick g = OffhandGimmick.fromStack(TurnBattleClientMod.clientEquippedAccessory);
        class_310 mc = getClient();
        if (g == OffhandGimmick.NONE && mc != null && mc.field_1724 != null)
            g = OffhandGimmick.fromOffhand(mc.field_1724.method_6079());
        offhandGimmick = g;
        class_2540 buf = PacketByteBufs.create();
        // The gimmick's ordinal goes to the server as one int.
        buf.method_53002(g.ordinal());
        Net121.sendToServer(TurnBattleMod.OFFHAND_GIMMICK, buf);
    }

    public void updateParticipants(List<ParticipantInfo> list) {
        // The screen keeps its own copy, so later changes to the caller's list do not reach it.
        List<ParticipantInfo> copy = new ArrayList<>(list);
        List<UUID> uuids = new ArrayList<>(copy.size());
        for (ParticipantInfo p : copy) {
            UUID u = p.uuid();
            // Missing UUIDs and the two recruit markers become null, so the UUID list lines up
            // index for index with participants.
            uuids.add(u == null || RECRUIT_UUID_1.equals(u) || RECRUIT_UUID_2.equals(u) ? null : u);
        }
        participants = copy;
        participantUuids = uuids;
        // partyScroll resets to 0 when it lies past the last full page. With 5 slots the maximum
        // is 2; if the list shrinks to 3 the maximum is 0, and a scroll of 2 resets.
        if (partyScroll > Math.max(0, participants.size() - PARTY_PAGE)) partyScroll = 0;
        // Only the first list after an onBattleStart decides the turn. The flag clears here, so
        // later updates in the same turn leave myTurn alone.
        if (turnFromParticipants) {
            // A BATTLE_START is a turn notice when this player holds the current slot.
            turnFromParticipants = false;
            boolean mine = false;
            for (ParticipantInfo p : copy) if (p.isCurrent() && p.isMe()) mine = true;
            myTurn = mine;
            applyTurnState();
        }
    }

    public void setEntityPassive(String passive) { this.entityPassive = passive != null ? passive : ""; }
    public void setDarknessConstricting(boolean on) { this.darknessConstricting = on; }
    /**
     * Stored as a copy; checkExtraDamage must already have compared the new list with the old one.
     */
    public void setExtraEnemies(List<EnemyInfo> extras) { this.extraEnemies = new ArrayList<>(extras); }
    public void setEnemyRoster(List<EnemyInfo> roster) { }
    public void setCurrentPrimaryId(int id) { this.currentPrimaryId = id; }
    public void setBattleElement(Element e) { this.battleElement = e != null ? e : Element.NONE; }
    public void setPlayerSoul(SoulType soul) { this.playerSoul = soul; }
    public void setBossLives(int remaining, int max) { this.bossLives = remaining; this.bossMaxLives = max; }
    public void setBattleStyle(BattleStyle style) { this.battleStyle = style != null ? style : BattleStyle.BULLET_HELL; }
    public void setRollingHealth(boolean rolling) { this.rollingHealth = rolling; }
    public void setDirectDamageWaiting(boolean waiting) { this.directDamageWaiting = waiting; }
    public void setSpareThreshold(float t) { this.spareThreshold = t; }
    public void onSpareThresholdUpdate(float t) { this.spareThreshold = t; }

    /**
     * Splits on "\n" and drops blank lines. For example, "a\n\nb" gives two lines. Null or empty
     * input leaves the log empty.
     */
    public void setLogHistory(String history) {
        logLines.clear();
        if (history == null || history.isEmpty()) return;
        for (String line : history.split("\n")) if (!line.isBlank()) logLines.add(line);
    }

    /** Called before onBattleStart on PVP_BATTLE_START; the opponent's soul may be null. */
    public void setPvpMode(SoulType opponentSoul) {
        // The opponent's soul is stored at once, but PvP mode itself takes effect in the next
        // onBattleStart.
        this.pvpModeForNextStart = true;
        this.opponentSoul = opponentSoul;
    }

    public void setPvpShield(float shield, float max, boolean broken) {
        oppShield = shield; oppShieldMax = max; oppShieldBroken = broken;
    }

    public void setMyPvpShield(float shield, float max, boolean broken) {
        myShield = shield; myShieldMax = max; myShieldBroken = broken;
    }

    public void setEnemyStatusTurns(int freezeTurns, int burnTurns) {
        enemyFreezeTurns = freezeTurns; enemyBurnTurns = burnTurns;
    }

    public void setEnemyDownSturdy(int downTurns, int sturdyTurns) {
        enemyDownTurns = downTurns; enemySturdyTurns = sturdyTurns;
    }

    public void onBattleState(float entityHp, float entityMaxHp, String entityName, String entityTypeKey,
                              float playerHp, float playerMaxHp, float tp, String logHistory,
                              boolean isMyTurn, boolean isEnemyTurn, float shieldRatio, int shieldTurns,
                              int sleepTurns, int confusedTurns, boolean spareable, int hitCount) {
        // Damage to the primary: only when it is still the same enemy and was not just spared.
        // In PvP the server's enemy is the same for both players, so the opponent stays as
        // PVP_BATTLE_START gave it and the shield fields carry the rest.
        if (!pvpMode) {
            // The 0.01 margin ignores float noise, and the name check stops a newly swapped-in
            // primary with lower HP from counting as damage. For example, a drop from 30 to 22.6
            // with hitCount 3 shows "7 ×3".
            if (!spareSent && entityName.equals(this.entityName) && entityHp < this.entityHp - 0.01f) {
                float dmg = this.entityHp - entityHp;
                // The number appears 20 px above the primary's body centre.
                int[] p = enemyPos(0);
                String txt = fmt(dmg) + (hitCount > 1 ? " ×" + hitCount : "");
                numbers.add(new FloatNum(p[0], p[1] - 20, txt, 0xFFFF4040));
                // 12 ticks of shake, and in 2D the red hurt tint.
                enemyHurt.put(0, 12);
            }
            this.entityHp = entityHp;
            this.entityMaxHp = Math.max(1f, entityMaxHp);
            this.entityName = entityName;
            this.entityTypeKey = entityTypeKey;
        }
        // The spare exemption covers only the first state after the spare, because it is cleared
        // here unconditionally.
        spareSent = false;
        this.playerHp = playerHp;
        this.playerMaxHp = Math.max(1f, playerMaxHp);
        this.playerTp = tp;
        setLogHistory(logHistory);
        this.shieldRatio = shieldRatio;
        this.shieldTurns = shieldTurns;
        this.enemySleepTurns = sleepTurns;
        this.enemyConfusedTurns = confusedTurns;
        this.spareable = spareable;

        // isEnemyTurn needs no handling here: ENEMY_TURN / DIRECT_ENEMY_TURN follow it and start
        // the enemy phases themselves; until then the screen waits.
        if (!isMyTurn) partyMemberLabel = null;
        // Any state answer ends the wait for a reply, even when it does not change whose turn it
        // is.
        awaitingReply = false;
        myTurn = isMyTurn;
        applyTurnState();
    }

    /** Compares the incoming extras with the stored ones; must run before setExtraEnemies. */
    public void checkExtraDamage(List<EnemyInfo> newExtras) {
        // Entries are matched by networkId, not by position. An extra now at position i is drawn
        // at enemy index 1 + i.
        for (int i = 0; i < newExtras.size(); i++) {
            EnemyInfo now = newExtras.get(i);
            for (EnemyInfo before : extraEnemies) {
                if (before.networkId() != now.networkId()) continue;
                // For example, extra id 7 drops from 40 to 25 at position 0: "15" appears above
                // enemyPos(1) and that enemy shakes for 12 ticks.
                if (now.hp() < before.hp() - 0.01f) {
                    int idx = 1 + i;
                    int[] p = enemyPos(idx);
                    numbers.add(new FloatNum(p[0], p[1] - 20, fmt(before.hp() - now.hp()), 0xFFFF4040));
                    enemyHurt.put(idx, 12);
                }
                // Only the first stored entry with the same id is compared.
                break;
            }
        }
    }

    /**
     * Updates playerHp and rebuilds the local slot with the new HP, keeping every other field. The
     * list is replaced, not edited. With no local slot only playerHp changes.
     */
    public void onLiveHpSync(float hp) {
        playerHp = hp;
        int me = localParticipantIndex();
        if (me >= 0) {
            ParticipantInfo p = participants.get(me);
            List<ParticipantInfo> copy = new ArrayList<>(participants);
            copy.set(me, new ParticipantInfo(p.name(), hp, p.maxHp(), p.tp(), p.isCurrent(), p.isMe(), p.soul(),
                    p.shieldTurns(), p.powerTurns(), p.vesselOrd(), p.uuid(), p.frozen(), p.burned(), p.asleep(), p.confused()));
            participants = copy;
        }
    }

    public void onLiveTpSync(float tp, float tpMax) {
        playerTp = tp;
        // Non-positive maximums fall back to 100.
        playerTpMax = tpMax > 0 ? tpMax : 100f;
    }

    public void spawnHealNumber(int participantIdx, float amount, boolean gold) {
        // A negative index means the local player. With no local slot either, the number appears
        // at a quarter of the width and half the height.
        int idx = participantIdx >= 0 ? participantIdx : localParticipantIndex();
        int[] p = idx >= 0 ? playerPos(idx) : new int[]{ getWidth() / 4, getHeight() / 2 };
        // Gold numbers are yellow, all others green, both prefixed with "+".
        numbers.add(new FloatNum(p[0], p[1] - 20, "+" + fmt(amount), gold ? 0xFFFFDD00 : 0xFF40FF40));
    }

    public void onLevelUpdate(int level, int exp, int expNeeded, boolean leveledUp) {
        playerLevel = level; playerExp = exp; playerExpNeeded = expNeeded;
        // The level-up line persists until a new battle resets it.
        if (leveledUp) levelUpText = "LEVEL UP! LV " + level;
    }

    /** Bullet-hell enemy turn: every real participant gets the same pattern and seed. */
    public void onEnemyTurn(float incomingDmg, int patternOrdinal, float bulletSpeedMult, int elementOrd, long bulletSeed) {
        // Any unanswered direct turn is answered first, so the server's wait for
        // DIRECT_ENEMY_TURN_RESULT cannot be skipped by a new enemy turn.
        flushDirectReply();
        closeMenus();
        awaitingReply = false;
        myTurn = false;
        partyMemberLabel = null;
        enemyDmgPerHit = incomingDmg;
        patternIndex = patternOrdinal;
        this.bulletSpeedMult = bulletSpeedMult;
        Element[] els = Element.values();
        // An element ordinal out of range leaves the previous element in place.
        if (elementOrd >= 0 && elementOrd < els.length) battleElement = els[elementOrd];
        // Seeding the shared RNG before startEnemyPhase lets every client draw the same bullet
        // pattern from the same seed.
        BulletPatterns.RNG.setSeed(bulletSeed);

        // Full-size box placement first: startEnemyPhase centres the soul in it, then shrinks
        // the box to 6×6 for the spin-in.
        targetBoxWidth = BOX_W;
        targetBoxHeight = BOX_H;
        // Places the box at full size, centred horizontally and around boxCenterY.
        boxX = getWidth() / 2 - targetBoxWidth / 2;
        boxY = boxCenterY() - targetBoxHeight / 2;
        // Cancels any return flight or shrink still running from the previous enemy turn.
        soulReturning = false;
        boxShrinkPlaying = false;
        bulletHell.startEnemyPhase();
    }

    public void onPeerSoulPos(UUID sender, float relX, float relY) {
        // The first sample creates the entry with prev = cur, so there is nothing to interpolate
        // from yet.
        PeerSoulSample s = peerSoulPos.get(sender);
        if (s == null) {
            s = new PeerSoulSample();
            s.prevX = relX; s.prevY = relY;
            peerSoulPos.put(sender, s);
        } else {
            s.prevX = s.curX; s.prevY = s.curY;
        }
        s.curX = relX; s.curY = relY;
        // The arrival time lets the renderer interpolate between prev and cur by elapsed real
        // time.
        s.receivedAtNanos = System.nanoTime();
    }

    /**
     * Direct-damage enemy turn. The attack plays on its targets, then the damage taken (0 when
     * this player is not a target) goes back in DIRECT_ENEMY_TURN_RESULT.
     */
    public void onDirectEnemyTurn(float incomingDmg, String enemyName, String attackName, boolean isTarget,
                                  MobAttack.Visual visual, int colorOverride, List<UUID> targetUuids) {
        flushDirectReply();
        closeMenus();
        // The "prepares an attack" notice ends here, and the reply is marked as owed before any
        // effect plays.
        directDamageWaiting = false;
        directReplyPending = true;
        // Negative damage is clamped to 0. Non-targets answer 0.
        directReplyDmg = isTarget ? Math.max(0f, incomingDmg) : 0f;
        directTicks = 0;
        phase = Phase.DIRECT_ENEMY_TURN;
        showBanner(enemyName + " used " + attackName + "!");

        // The MobAttack is built only to get the skill type for the visual effect.
        SkillType type = new MobAttack(attackName, 1f, MobAttack.Targeting.SINGLE, visual).toSkillType();
        List<Integer> targets = new ArrayList<>();
        // Targets are resolved by UUID; unknown UUIDs are skipped and duplicates listed once.
        for (UUID u : targetUuids) {
            int idx = participantIndexOf(u);
            if (idx >= 0 && !targets.contains(idx)) targets.add(idx);
        }
        // When no listed UUID matches but this player is a target, the effect plays on the local
        // slot.
        if (targets.isEmpty() && isTarget && localParticipantIndex() >= 0) targets.add(localParticipantIndex());
        // Copied into finals so the hit lambdas capture the values as they were when the turn
        // started.
        final int me = localParticipantIndex();
        final float dmg = directReplyDmg;
        for (int idx : targets) {
            int[] p = playerPos(idx);
            final int target = idx;
            effects.add(new ActiveFx(SkillEffect.forMobAttack(type, p[0], p[1], colorOverride), () -> {
                // HEAL, BUFF and SHIELD attacks play no hurt animation.
                if (type != SkillType.HEAL && type != SkillType.BUFF && type != SkillType.SHIELD)
                    setVesselAnim(target, 6);
                // Only the local player's damage is known, so only that slot gets a damage number.
                if (target == me && dmg > 0f) {
                    int[] q = playerPos(target);
                    numbers.add(new FloatNum(q[0], q[1] - 20, fmt(dmg), 0xFFFF4040));
                }
            }));
        }
    }

    /** Sends the pending direct-turn answer; the server has no timeout for it. */
    private void flushDirectReply() {
        if (!directReplyPending) return;
        // The flag is cleared before sending, so a second call within the same turn sends nothing.
        directReplyPending = false;
        class_2540 buf = PacketByteBufs.create();
        buf.method_52941(directReplyDmg);
        Net121.sendToServer(TurnBattleMod.DIRECT_ENEMY_TURN_RESULT, buf);
    }

    public void onPartyMemberTurn(String memberName, int classOrd, float memberTp,
                                  List<ParticipantInfo> plist, SoulType recruitSoul) {
        // The participant list is applied first, so the acting slot is up to date before the menu
        // opens.
        recruitTp = memberTp;
        updateParticipants(plist);
        partyMemberLabel = memberName;
        awaitingReply = false;
        // The owner picks for the recruit, so the turn counts as this client's.
        myTurn = true;
        // A new actor: the menu starts over even if the owner's menu was open.
        if (phase == Phase.PLAYER_TURN) phase = Phase.WAITING;
        applyTurnState();
    }

    public void playRemoteSkillEffect(int bandedSkillOrdinal, PlayerClass cls, int targetIndex) {
        // The band already names the skill's enum; cls is not needed to decode it.
        BattleSkill skill = decodeSkill(bandedSkillOrdinal);
        if (skill == null) return;
        // An ally skill with a target under 10 has no ally chosen, so the effect plays on the
        // caster's slot.
        int[] p = isAllySkill(skill) && targetIndex < 10
                ? playerPos(Math.max(0, actingParticipantIndex()))   // no ally picked: the caster
                : remoteTargetPos(targetIndex);
        effects.add(new ActiveFx(SkillEffect.forSkill(skill, p[0], p[1]), null));
    }

    public void playRemoteBashEffect(int soulColorRgb, int targetIndex) {
        // Another player's bash ends a bar this client was only watching.
        if (qteActive && !qteMine) qteActive = false;
        int[] p = remoteTargetPos(targetIndex);
        effects.add(new ActiveFx(SkillEffect.forMobAttack(SkillType.DAMAGE, p[0], p[1], 0xFF000000 | soulColorRgb), null));
    }

    /** Sent to every human in the battle; only the actor's (or recruit owner's) bar takes input. */
    public void onBashQteStart(int soulColorRgb, int targetIndex, boolean crit, float critZoneCenter, boolean isMyBash) {
        // The bar takes input only when this client sent BASH_QTE_ROLL and is still waiting. A "my
        // bash" start that arrives after the timeout has already sent a plain bash, so it is
        // dropped.
        qteMine = isMyBash && qteAwaitingStart;
        if (isMyBash && !qteMine) return;   // not a bash this screen asked for
        qteAwaitingStart = false;
        qteActive = true;
        qteResolved = false;
        qteTick = 0;
        qteShowTicks = 0;
        // Only the RGB bits are kept; alpha is added back when the colour is drawn.
        qteColor = soulColorRgb & 0xFFFFFF;
        qteTarget = targetIndex;
        qteCrit = crit;
        qteCenter = critZoneCenter;
        qteHitPos = -1f;
        qteResultText = "";
    }

    public void onShieldParryResult(boolean success) {
        showBanner(success ? "Parried!" : "The parry failed...");
    }

    public void onBatonPassStart(String[] names, String[] uuids, int[] soulOrds) {
        // Shows only the names; the UUIDs and souls are not used here.
        showBanner("Baton pass: " + String.join(", ", names));
    }

    public void onAllOutStart(String[] names, int[] soulOrds) {
        showBanner("ALL-OUT ATTACK! " + String.join(", ", names));
    }

    public void onAllOutUpdate(Map<String, Integer> votes) {
        // Shows how many votes are in, not who cast them.
        showBanner("ALL-OUT ATTACK: " + votes.size() + " ready");
    }

    public void onAllOutExec(float totalDmg) {
        // The total is shown on the primary enemy, with the usual 12-tick hurt.
        int[] p = enemyPos(0);
        numbers.add(new FloatNum(p[0], p[1] - 20, fmt(totalDmg), 0xFFFF4040));
        enemyHurt.put(0, 12);
    }

    public void receiveBattleChat(UUID sender, String senderName, String msg) {
        // Lines start with 400 visible ticks; while the chat box is focused, expired lines show
        // again.
        chatLines.add(new ChatLine("<" + senderName + "> " + msg, new int[]{ 400 }));
        while (chatLines.size() > 6) chatLines.remove(0);
    }

    public void onBattleEnd(String outcome, int bonusExp) {
        // An owed direct-turn answer is sent before the battle is marked over.
        flushDirectReply();
        battleEnded = true;
        phase = Phase.BATTLE_END;
        endTicks = 0;
        endExp = bonusExp;
        closeMenus();
        chatFocused = false;
        giveUpPrompt = false;
        stopMusic();
        // Unknown outcome strings fall to the generic line.
        endTitle = switch (outcome) {
            case "win"        -> "YOU WON!";
            case "lose"       -> "The party has fallen...";
            case "run"        -> "You escaped!";
            case "mercy"      -> "You showed MERCY!";
            case "enemy_gone" -> "The enemy is gone.";
            case "error"      -> "The battle was interrupted.";
            case "disconnect" -> "The battle has ended.";
            default           -> "The battle is over.";
        };
    }

    // =========================================================================
    // Turn flow
    // =========================================================================

    /** PLAYER_TURN or WAITING from myTurn; the enemy and end phases run on until they finish. */
    private void applyTurnState() {
        // These four phases end only through their own ticks or packets; a turn notice arriving
        // meanwhile updates myTurn and takes effect when the phase finishes and calls
        // applyTurnState again.
        if (phase == Phase.ENEMY_TURN || phase == Phase.ENEMY_TURN_END
                || phase == Phase.DIRECT_ENEMY_TURN || phase == Phase.BATTLE_END) return;
        if (myTurn) {
            // A repeated notice while the menu is already open does not reset it.
            if (phase != Phase.PLAYER_TURN) enterPlayerTurn();
        } else {
            // Losing the turn closes an open menu before switching to WAITING.
            if (phase == Phase.PLAYER_TURN) closeMenus();
            phase = Phase.WAITING;
        }
    }

    private void enterPlayerTurn() {
        // Each new turn starts from the main buttons with FIGHT selected.
        phase = Phase.PLAYER_TURN;
        menuStack.clear();
        mainIndex = 0;
        qteAwaitingStart = false;
        if (qteMine && !qteResolved) qteActive = false;   // a timed bar's result fades out by itself
    }

    private void closeMenus() {
        // Also cancels a pending bash request and an unresolved own bar, so neither can fire after
        // the menu is gone.
        menuStack.clear();
        qteAwaitingStart = false;
        if (qteMine && !qteResolved) qteActive = false;
    }

    /** After any action packet: the server answers with BATTLE_STATE or a turn notice. */
    private void afterSend() {
        // Clears the menus, switches to WAITING and starts the reply timeout.
        menuStack.clear();
        phase = Phase.WAITING;
        awaitingReply = true;
        awaitingReplyTicks = 0;
    }

    /**
     * Midway between y = 20 and the top of the party panel, plus 5. At height 240 the panel top is
     * 105, giving (20 + 105) / 2 + 5 = 67.
     */
    private int boxCenterY() { return (20 + (getHeight() - TEXTBOX_H - PARTY_H)) / 2 + 5; }

    // =========================================================================
    // Tick
    // =========================================================================

    @Override
    public void method_25393() {
        // Real time of this tick; the render method measures the partial tick from it.
        tick++;
        lastTickRealTimeNanos = System.nanoTime();
        // Prev values are copied before anything advances, so rendering can interpolate between
        // the previous and current tick.
        drSpinTickPrev = drSpinTick;
        drSpinOutTickPrev = drSpinOutTick;
        grazeRingTickPrev = grazeRingTick;
        if (grazeRingTick > 0) grazeRingTick--;

        switch (phase) {
            case ENEMY_TURN     -> tickEnemyTurn();
            case ENEMY_TURN_END -> tickEnemyTurnEnd();
            // The direct turn ends after 40 ticks, or as soon as no effect that carries a hit
            // callback is still running, but not before the third tick. If the last effect
            // finishes at tick 15, the reply goes out on tick 15.
            case DIRECT_ENEMY_TURN -> {
                directTicks++;
                boolean running = false;
                // Only onDirectEnemyTurn's effects carry an onHit here, so skill effects playing
                // at the same time do not hold the turn open.
                for (ActiveFx a : effects) if (a.onHit() != null && !a.fx().isDone()) running = true;
                if (directTicks >= DIRECT_REPLY_TICKS || (!running && directTicks > 2)) {
                    flushDirectReply();
                    phase = Phase.WAITING;
                    applyTurnState();
                }
            }
            case WAITING -> {
                // A pending reply counts up only while the screen is in WAITING.
                if (awaitingReply && ++awaitingReplyTicks >= REPLY_TIMEOUT_TICKS) {
                    // The server dropped the action without a word; let the player choose again.
                    awaitingReply = false;
                    applyTurnState();
                }
            }
            case BATTLE_END -> {
                // Confirm or a click can close the screen earlier.
                if (++endTicks >= END_HOLD_TICKS) closeScreen();
            }
            default -> {}
        }

        tickQte();
        tickVisuals();

        // GameOverScreen reads where the soul was last seen during a battle
        if (phase == Phase.ENEMY_TURN && !soulLeaving) {
            DeathSoulTracker.update(true, soulX + SOUL / 2f, soulY + SOUL / 2f);
        } else {
            float[] a = playerSoulAnchor();
            DeathSoulTracker.update(false, a[0] + SOUL / 2f, a[1] + SOUL / 2f);
        }

        // Counted only while the battle has not ended and a give-up request has been sent.
        if (forceEndSent && phase != Phase.BATTLE_END && ++forceEndTicks >= FORCE_END_TIMEOUT) {
            // No battle left on the server to end: close anyway.
            closeScreen();
        }
    }

    private void tickEnemyTurn() {
        // The box spins in at MIN_BOX first and starts to grow only after SPIN_TICKS.
        if (drSpinTick < SPIN_TICKS) {
            drSpinTick++;
        } else {
            currentBoxWidth  = Math.min(targetBoxWidth,  currentBoxWidth  + BOX_GROW_X);
            currentBoxHeight = Math.min(targetBoxHeight, currentBoxHeight + BOX_GROW_Y);
        }
        // Recentred every tick, so growth spreads evenly on both sides.
        boxX = getWidth() / 2 - currentBoxWidth / 2;
        boxY = boxCenterY() - currentBoxHeight / 2;
        // The leaving flight ends after SOUL_FLY_TICKS.
        if (soulLeaving && ++soulLeaveTick >= SOUL_FLY_TICKS) soulLeaving = false;
        // May end the turn, which sends ENEMY_TURN_RESULT and moves to ENEMY_TURN_END
        bulletHell.tickEnemy();
    }

    private void tickEnemyTurnEnd() {
        // Spin-out, shrink and the return flight run in parallel.
        if (drSpinOutTick < SPIN_OUT_TICKS) drSpinOutTick++;
        if (boxShrinkPlaying) {
            currentBoxWidth  = Math.max(MIN_BOX, currentBoxWidth  - BOX_GROW_X);
            currentBoxHeight = Math.max(MIN_BOX, currentBoxHeight - BOX_GROW_Y);
            if (currentBoxWidth == MIN_BOX && currentBoxHeight == MIN_BOX) boxShrinkPlaying = false;
        }
        boxX = getWidth() / 2 - currentBoxWidth / 2;
        boxY = boxCenterY() - currentBoxHeight / 2;
        if (soulReturning && ++soulReturnTick >= SOUL_FLY_TICKS) soulReturning = false;
        // The phase leaves only when all three have finished; bullets and slashes are cleared at
        // the same moment.
        if (!boxShrinkPlaying && !soulReturning && drSpinOutTick >= SPIN_OUT_TICKS) {
            bullets.clear();
            playerBullets.clear();
            krisSlashes.clear();
            shieldRings.clear();
            // Held keys are dropped, so movement cannot carry over into the next enemy turn.
            keyW = keyA = keyS = keyD = keySneak = spacePressed = false;
            phase = Phase.WAITING;
            applyTurnState();
        }
    }

    private void tickQte() {
        // After 60 ticks without BASH_QTE_START, the bash falls back to the plain action.
        if (qteAwaitingStart && ++qteWaitTicks >= QTE_START_TIMEOUT) {
            // No timing bar came back: a plain bash, the server rolls the crit itself.
            qteAwaitingStart = false;
            // sendAction also plays the swing and calls afterSend.
            sendAction(0, 0, qteTarget);
        }
        if (!qteActive) return;
        // A resolved bar only counts down its result display.
        if (qteResolved) {
            if (++qteShowTicks >= QTE_SHOW_TICKS) qteActive = false;
            return;
        }
        qteTick++;
        // The cursor leaves the bar at qteTick 30; this client's bar counts as a miss at qteTick
        // 34, and a spectator's bar disappears at 51.
        if (qteMine && qteTick > QTE_TICKS + 3) resolveQte(-1f);          // let it pass: a miss
        else if (!qteMine && qteTick > QTE_TICKS + 20) qteActive = false; // a spectator's bar
    }

    private void tickVisuals() {
        // Walking backwards lets finished effects be removed during the loop.
        for (int i = effects.size() - 1; i >= 0; i--) {
            ActiveFx a = effects.get(i);
            a.fx().tick();
            if (a.fx().isAtHitFrame() && a.onHit() != null) a.onHit().run();
            if (a.fx().isDone()) effects.remove(i);
        }
        // Numbers are removed on the tick their age reaches 31.
        numbers.removeIf(n -> ++n.age > 30);
        decay(playerShake);
        decay(enemyHurt);
        decay(grazePulses);
        // Counters may go below zero; renderChat hides those lines unless the chat box is focused.
        for (ChatLine c : chatLines) c.ticksLeft()[0]--;
        if (bannerTicks > 0) bannerTicks--;
        // Rolling health closes 20% of the gap each tick and snaps when under 0.2. For example,
        // moving from 100 to 60 shows 92, then 85.6, and so on.
        if (rollingHealth) {
            if (shownHp < 0f) shownHp = playerHp;
            float d = playerHp - shownHp;
            shownHp = Math.abs(d) < 0.2f ? playerHp : shownHp + d * 0.2f;
        } else {
            shownHp = playerHp;
        }
    }

    private static void decay(Map<Integer, Integer> m) {
        // Every entry is lowered by one, and then entries at 0 or below are dropped.
        m.replaceAll((k, v) -> v - 1);
        m.values().removeIf(v -> v <= 0);
    }

    private void closeScreen() {
        // The music stops even when another screen has already replaced this one.
        stopMusic();
        class_310 mc = getClient();
        // Does nothing more unless this screen is still the one being shown, so a later screen is
        // not closed by mistake.
        if (mc == null || mc.field_1755 != this) return;
        DepthsDescentScreen pending = TurnBattleClientMod.pendingDepthsScreen;
        if (pending != null) {
            // Held while the battle ran so it can be reopened afterwards
            TurnBattleClientMod.pendingDepthsScreen = null;
            mc.method_1507(pending);
        } else {
            mc.method_1507(null);
        }
    }

    private void stopMusic() {
        if (battleMusic != null) {
            TurnBattleSounds.stopBattleMusic(battleMusic);
            battleMusic = null;
        }
    }

    @Override
    public void method_25432() {
        // Removed: the music must not outlive the screen, and a direct turn must be answered.
        stopMusic();
        // An owed direct-turn answer is also sent when the screen is removed.
        flushDirectReply();
    }

    // =========================================================================
    // Menu actions
    // =========================================================================

    private void chooseMain(MainButton b) {
        TurnBattleSounds.playSelect();
        switch (b) {
            case FIGHT  -> pickEnemy("FIGHT", this::startBash);
            case ACT    -> pickEnemy("ACT", this::openActs);
            case SKILL  -> openSkills();
            case ITEM   -> openItems();
            // Action types: 5 spare, 3 defend and 4 run. Defend and run carry no target.
            case SPARE  -> pickEnemy("SPARE", t -> sendAction(5, 0, t));
            case DEFEND -> sendAction(3, 0, 0);
            case RUN    -> sendAction(4, 0, 0);
        }
    }

    /** Enemy target: index 0 is the primary, k is the k-th extra (the server's order). */
    private void pickEnemy(String title, IntConsumer then) {
        List<EnemyInfo> enemies = getEnemies();
        List<Integer> alive = new ArrayList<>();
        // The primary is always listed, even at 0 HP; extras are listed only while their HP is
        // above 0.
        for (int i = 0; i < enemies.size(); i++) if (i == 0 || enemies.get(i).hp() > 0f) alive.add(i);
        // In PvP, or with a single candidate, the target is 0 and no list opens. A primary with
        // one dead extra gives alive = [0], so the target is 0 at once.
        if (pvpMode || alive.size() <= 1) { then.accept(0); return; }
        ListMenu m = new ListMenu(title);
        for (int i : alive) {
            EnemyInfo e = enemies.get(i);
            boolean spare = i == 0 ? spareable || spareThreshold >= 1f : e.spareThreshold() >= 1f;
            m.add(e.name() + "  HP " + fmt(e.hp()) + "/" + fmt(e.maxHp()), spare ? 0xFFFFFF00 : 0xFFFFFFFF, true);
        }
        // Rows map back through alive. With alive = [0, 2], row 1 targets enemy 2.
        m.onPick = row -> then.accept(alive.get(row));
        menuStack.push(m);
    }

    /** Ally target for skills (10 + slot) and items (0 = the player, 10 + slot otherwise). */
    private void pickAlly(String title, boolean item, IntConsumer then) {
        // A solo party skips the list and targets 0.
        if (participants.size() <= 1) { then.accept(0); return; }
        ListMenu m = new ListMenu(title);
        for (ParticipantInfo p : participants)
            m.add(p.name() + "  HP " + fmt(p.hp()) + "/" + fmt(p.maxHp()), p.hp() > 0 ? 0xFFFFFFFF : 0xFF888888, true);
        // An item used on the local slot sends 0; any other slot sends 10 + slot, so slot 2 sends
        // 12.
        m.onPick = row -> then.accept(item && participants.get(row).isMe() ? 0 : 10 + row);
        menuStack.push(m);
    }

    private void startBash(int target) {
        class_2540 buf = PacketByteBufs.create();
        buf.method_53002(target);
        Net121.sendToServer(TurnBattleMod.BASH_QTE_ROLL, buf);
        // The menu closes at once. Input then waits for the bar, or for the fallback in tickQte.
        menuStack.clear();
        qteAwaitingStart = true;
        qteWaitTicks = 0;
        qteTarget = target;
    }

    /** Timing result: position of the cursor on the bar (0..1), or -1 when it went past. */
    private void resolveQte(float pos) {
        qteResolved = true;
        qteHitPos = pos;
        // A cursor that ran past counts as distance 1, which always lands in MISS.
        float d = pos < 0f ? 1f : Math.abs(pos - qteCenter);
        int tier;
        float mult;
        // For example, with the centre at 0.10, a press at 0.15 is 0.05 away: GREAT, tier 2,
        // ×1.25. A press at 0.12 (0.02 away) is PERFECT.
        if (d <= 0.03f)      { tier = 3; mult = 1.5f;  qteResultText = "PERFECT!"; }
        else if (d <= 0.08f) { tier = 2; mult = 1.25f; qteResultText = "GREAT"; }
        else if (d <= 0.16f) { tier = 1; mult = 1.0f;  qteResultText = "GOOD"; }
        else                 { tier = 0; mult = 0.6f;  qteResultText = "MISS"; }
        class_2540 buf = PacketByteBufs.create();
        buf.method_52941(mult);
        buf.method_53002(tier);
        Net121.sendToServer(TurnBattleMod.BASH_QTE_RESULT, buf);
        // The server skips the basher in BASH_PLAY / VESSEL_ANIM, so play them here
        int[] p = enemyPos(pvpMode ? 0 : qteTarget);
        effects.add(new ActiveFx(SkillEffect.forMobAttack(SkillType.DAMAGE, p[0], p[1], 0xFF000000 | qteColor), null));
        setVesselAnim(actingParticipantIndex(), 0);
        afterSend();
    }

    /** PLAYER_ACTION: byte type, int param, byte targetIndex. */
    private void sendAction(int type, int param, int target) {
        class_2540 buf = PacketByteBufs.create();
        buf.method_52997(type);
        buf.method_53002(param);
        buf.method_52997(target);
        Net121.sendToServer(TurnBattleMod.PLAYER_ACTION, buf);
        // Every action resets spareSent, so the flag is true only directly after a spare.
        spareSent = type == 5;
        // The action type doubles as the vessel animation code.
        setVesselAnim(actingParticipantIndex(), type);
        afterSend();
    }

    /** ACT list for the chosen enemy, built exactly like performAct builds it on the server. */
    private void openActs(int target) {
        List<ActDefs.ActEntry> acts = actsFor(target);
        ListMenu m = new ListMenu("ACT");
        for (ActDefs.ActEntry a : acts) m.add(a.name(), 0xFFFFFFFF, true);
        // The row index and the target go to the server as two ints.
        m.onPick = row -> {
            class_2540 buf = PacketByteBufs.create();
            buf.method_53002(row);
            buf.method_53002(target);
            Net121.sendToServer(TurnBattleMod.ACT_PERFORM, buf);
            afterSend();
        };
        menuStack.push(m);
    }

    private List<ActDefs.ActEntry> actsFor(int target) {
        // Enemy 0 uses the type key from BATTLE_START, not the current entityTypeKey. Extras use
        // their own key unless it is null or empty.
        String key = startTypeKey;
        if (target > 0 && target - 1 < extraEnemies.size()) {
            String k = extraEnemies.get(target - 1).typeKey();
            if (k != null && !k.isEmpty()) key = k;
        }
        // The server counts participantOrder; PvP sends only the viewer, yet has two fighters
        int participantCount = pvpMode ? 2 : participants.size();
        List<ActDefs.ActEntry> acts = new ArrayList<>();
        // Acts that need more participants than are present are dropped. An act needing 2 is not
        // offered to a solo player.
        for (ActDefs.ActEntry e : ActDefs.getActs(key)) if (e.participants() <= participantCount) acts.add(e);
        // SHINE is appended last, after the enemy's own acts.
        if (darknessConstricting) acts.add(ActDefs.SHINE);
        return acts;
    }

    private void openSkills() {
        List<SkillEntry> skills = skillList();
        if (skills.isEmpty()) { showBanner("No skills to use."); return; }
        boolean recruitTurn = partyMemberLabel != null;
        // On a recruit's turn the recruit's TP is checked instead of the player's.
        float tpNow = recruitTurn ? recruitTp : playerTp;
        boolean hpCost = !recruitTurn && playerClass == PlayerClass.SOUL_MAGE
                && offhandGimmick == OffhandGimmick.SOUL_RESONATOR;
        ListMenu m = new ListMenu(recruitTurn ? partyMemberLabel + "'s SKILL" : "SKILL");
        List<Boolean> affordable = new ArrayList<>();
        for (SkillEntry s : skills) {
            // The HP cost needs strictly more HP than the cost. The TP check allows 0.001 of float
            // slack, so 49.9995 TP still pays for a 50 TP skill.
            boolean ok = hpCost ? playerHp > s.tpCost() : s.tpCost() <= tpNow + 0.001f;
            affordable.add(ok);
            String cost = s.tpCost() > 0 ? "  " + s.tpCost() + (hpCost ? " HP" : " TP") : "";
            // Unaffordable rows are grey and disabled; pickRow ignores them.
            m.add(s.skill().getDisplayName() + cost, ok ? s.skill().getType().color() : 0xFF777777, ok);
        }
        m.onPick = row -> {
            SkillEntry s = skills.get(row);
            SkillType t = s.skill().getType();
            // Ally skills ask for a slot, MAGNET and AOE go out at target 0, and all others ask
            // for an enemy.
            if (isAllySkill(s.skill())) {
                pickAlly(s.skill().getDisplayName(), false, target -> sendSkill(s, target));
            } else if (t == SkillType.MAGNET || t == SkillType.AOE) {
                sendSkill(s, 0);
            } else {
                pickEnemy(s.skill().getDisplayName(), target -> sendSkill(s, target));
            }
        };
        menuStack.push(m);
    }

    private void sendSkill(SkillEntry s, int target) {
        // The server skips the caster in SKILL_PLAY, so the effect plays here
        int[] p = target >= 10 ? playerPos(target - 10)
                : isAllySkill(s.skill()) ? playerPos(Math.max(0, actingParticipantIndex()))
                : enemyPos(pvpMode ? 0 : target);
        effects.add(new ActiveFx(SkillEffect.forSkill(s.skill(), p[0], p[1]), null));
        // Type 1 is the skill action; the banded parameter names the skill.
        sendAction(1, s.param(), target);
    }

    /**
     * Skills of the acting slot with their PLAYER_ACTION parameter: the plain ordinal for PSI,
     * +1000 Human, +2000 Monster, +3000 Lightner, +4000 Soul Mage, +5000 Ori, -99 the vessel
     * action. With no class (roguelite run) the parameter is the index in the drawn-skill list.
     */
    private List<SkillEntry> skillList() {
        List<SkillEntry> out = new ArrayList<>();
        boolean recruitTurn = partyMemberLabel != null;
        // In a roguelite run the player's own skills are the drawn list, in draw order, and the
        // parameter is the list index.
        if (!recruitTurn && playerClass == null) {
            List<String> drawn = TurnBattleClientMod.clientRogueSkills;
            for (int i = 0; i < drawn.size(); i++) {
                BattleSkill sk = rogueSkill(drawn.get(i));
                if (sk != null) out.add(new SkillEntry(sk, i, tpCostOf(sk)));
            }
            return out;
        }
        java.util.Set<String> unlocked;
        java.util.Set<String> unequipped;
        boolean raceFree = recruitTurn;   // the race gates do not apply to recruits
        if (recruitTurn) {
            int slot = TurnBattleClientMod.clientActiveRecruit;
            unlocked = java.util.Set.of();
            unequipped = java.util.Set.of();
            // Slots from 1000 up are custom recruits, indexed by slot − 1000, each with its own
            // unequipped set.
            if (slot >= 1000) {
                int ci = slot - 1000;
                if (ci < TurnBattleClientMod.customRecruitSkills.length && TurnBattleClientMod.customRecruitSkills[ci] != null)
                    unlocked = TurnBattleClientMod.customRecruitSkills[ci];
                if (ci < TurnBattleClientMod.customRecruitUnequippedSkills.length && TurnBattleClientMod.customRecruitUnequippedSkills[ci] != null)
                    unequipped = TurnBattleClientMod.customRecruitUnequippedSkills[ci];
            } else if (slot >= 0 && slot < TurnBattleClientMod.clientRecruitSkills.length) {
                if (TurnBattleClientMod.clientRecruitSkills[slot] != null) unlocked = TurnBattleClientMod.clientRecruitSkills[slot];
                unequipped = TurnBattleClientMod.clientRecruitUnequippedSkills;
            } else {
                int pm = TurnBattleClientMod.clientPartyMember;
                if (pm >= 0 && pm < TurnBattleClientMod.clientPartyUnlockedSkills.length
                        && TurnBattleClientMod.clientPartyUnlockedSkills[pm] != null)
                    unlocked = TurnBattleClientMod.clientPartyUnlockedSkills[pm];
            }
        } else {
            // On the player's own turn, the player's unlocked and unequipped sets apply.
            unlocked = TurnBattleClientMod.clientUnlockedSkills;
            unequipped = TurnBattleClientMod.clientUnequippedSkills;
        }
        CharacterRace race = TurnBattleClientMod.clientPlayerRace;
        for (PsiSkill s : PsiSkill.values())
            if (usable(s.name(), unlocked, unequipped)) out.add(new SkillEntry(s, s.ordinal(), tpCostOf(s)));
        // Only the Human and Monster lists are gated by race; the other lists are open to everyone
        // who has the skills unlocked.
        if (raceFree || race == CharacterRace.HUMAN)
            for (HumanMageSkill s : HumanMageSkill.values())
                if (usable(s.name(), unlocked, unequipped)) out.add(new SkillEntry(s, 1000 + s.ordinal(), tpCostOf(s)));
        if (raceFree || race == CharacterRace.MONSTER)
            for (MonsterSkill s : MonsterSkill.values())
                if (usable(s.name(), unlocked, unequipped)) out.add(new SkillEntry(s, 2000 + s.ordinal(), tpCostOf(s)));
        for (LightnerSkill s : LightnerSkill.values())
            if (usable(s.name(), unlocked, unequipped)) out.add(new SkillEntry(s, 3000 + s.ordinal(), tpCostOf(s)));
        for (SoulMageSkill s : SoulMageSkill.values())
            if (usable(s.name(), unlocked, unequipped)) out.add(new SkillEntry(s, 4000 + s.ordinal(), tpCostOf(s)));
        for (OriSkill s : OriSkill.values())
            if (usable(s.name(), unlocked, unequipped)) out.add(new SkillEntry(s, 5000 + s.ordinal(), tpCostOf(s)));
        // The vessel's own free action
        if (!recruitTurn) out.add(new SkillEntry(VesselActionSkill.INSTANCE, -99, 0));
        // Class skills past the player's level are refused by the server
        int level = playerLevel;
        // The vessel action stays regardless of level. At level 3, a skill requiring level 5 is
        // removed.
        out.removeIf(e -> e.param() != -99 && e.skill().getLevelRequired() > level);
        return out;
    }

    /** HEAL / SHIELD / BUFF take an ally (10 + slot); the server treats other targets as the caster. */
    private static boolean isAllySkill(BattleSkill s) {
        SkillType t = s.getType();
        return t == SkillType.HEAL || t == SkillType.SHIELD || t == SkillType.BUFF;
    }

    private static boolean usable(String name, java.util.Set<String> unlocked, java.util.Set<String> unequipped) {
        // A skill must be unlocked and not unequipped.
        return unlocked.contains(name) && !unequipped.contains(name);
    }

    /** TP the server will take: Thorn Ring halves the cost, rounded up. */
    private int tpCostOf(BattleSkill s) {
        int c = s.getTpCost();
        // The halving applies only on the player's own turn. A cost of 15 becomes ceil(7.5) = 8.
        if (partyMemberLabel == null && offhandGimmick == OffhandGimmick.THORN_RING) c = (int) Math.ceil(c * 0.5f);
        return c;
    }

    /** Drawn-skill entries are "CLASS:ordinal", as the server decodes them. */
    private static BattleSkill rogueSkill(String entry) {
        // For example, "LIGHTNER:2" gives LightnerSkill.values()[2]. Entries with too few parts, a
        // negative or non-numeric ordinal, an ordinal out of range or an unknown prefix give null
        // and are skipped.
        String[] parts = entry.split(":");
        if (parts.length < 2) return null;
        try {
            int ord = Integer.parseInt(parts[1]);
            if (ord < 0) return null;
            return switch (parts[0]) {
                case "PSI_USER"   -> ord < PsiSkill.values().length ? PsiSkill.values()[ord] : null;
                case "LIGHTNER"   -> ord < LightnerSkill.values().length ? LightnerSkill.values()[ord] : null;
                case "HUMAN_MAGE" -> ord < HumanMageSkill.values().length ? HumanMageSkill.values()[ord] : null;
                case "SOUL_MAGE"  -> ord < SoulMageSkill.values().length ? SoulMageSkill.values()[ord] : null;
                default -> null;
            };
        } catch (NumberFormatException e) { return null; }
    }

    /** Banded ordinal back to its skill (SKILL_PLAY). */
    private static BattleSkill decodeSkill(int ord) {
        // −99 is the vessel's action. Other negative values decode to nothing.
        if (ord == -99) return VesselActionSkill.INSTANCE;
        if (ord < 0) return null;
        BattleSkill[] v;
        int base;
        // Bands are 1000 wide. For example, 2003 gives MonsterSkill index 3. Values from 6000 up
        // fall to the PSI branch with base 0 and resolve only if that enum has that many
        // constants.
        if (ord >= 5000 && ord < 6000)      { v = OriSkill.values();       base = 5000; }
        else if (ord >= 4000 && ord < 5000) { v = SoulMageSkill.values();  base = 4000; }
        else if (ord >= 3000 && ord < 4000) { v = LightnerSkill.values();  base = 3000; }
        else if (ord >= 2000 && ord < 3000) { v = MonsterSkill.values();   base = 2000; }
        else if (ord >= 1000 && ord < 2000) { v = HumanMageSkill.values(); base = 1000; }
        else                                { v = PsiSkill.values();       base = 0; }
        // An index past the end of the chosen enum gives null.
        int i = ord - base;
        return i < v.length ? v[i] : null;
    }

    /** Food in the inventory; PLAYER_ACTION 2 takes the inventory slot. */
    private void openItems() {
        List<ItemEntry> items = new ArrayList<>();
        class_310 mc = getClient();
        class_746 lp = mc != null ? mc.field_1724 : null;
        if (lp != null) {
            // Walks the local player's inventory slots. Empty stacks and stacks without the
            // component checked here are skipped.
            for (int si = 0; si < lp.method_31548().method_5439(); si++) {
                class_1799 st = lp.method_31548().method_5438(si);
                if (st.method_7960() || st.method_57824(class_9334.field_50075) == null) continue;
                // The label adds " xN" for stacks larger than one.
                items.add(new ItemEntry(si, st.method_7964().getString()
                        + (st.method_7947() > 1 ? " x" + st.method_7947() : "")));
            }
        }
        if (items.isEmpty()) { showBanner("You have no food."); return; }
        ListMenu m = new ListMenu("ITEM");
        for (ItemEntry it : items) m.add(it.name(), 0xFFFFFFFF, true);
        // Choosing a food then opens the ally picker, and type 2 is sent with the inventory slot
        // as its parameter.
        m.onPick = row -> pickAlly(items.get(row).name(), true, target -> sendAction(2, items.get(row).slot(), target));
        menuStack.push(m);
    }

    private void sendChat() {
        // The input is cleared and unfocused before the empty check, so an empty line just closes
        // the box.
        String msg = chatInput.toString().trim();
        chatInput.setLength(0);
        chatFocused = false;
        if (msg.isEmpty()) return;
        class_2540 buf = PacketByteBufs.create();
        buf.method_10788(msg, CHAT_MAX);
        Net121.sendToServer(TurnBattleMod.BATTLE_CHAT, buf);
    }

    private void sendForceEnd() {
        giveUpPrompt = false;
        // Waits for BATTLE_END; if none arrives, the tick method closes the screen after
        // FORCE_END_TIMEOUT.
        forceEndSent = true;
        forceEndTicks = 0;
        Net121.sendToServer(TurnBattleMod.FORCE_END, PacketByteBufs.create());
    }

    // =========================================================================
    // Input
    // =========================================================================


    private static boolean isConfirm(int key) {
        return GameOverScreen.matchesBind(TurnBattleClientMod.battleConfirm, key) || key == 257 || key == 335; // ENTER / numpad ENTER
    }

    @Override
    public boolean method_25404(int key, int scan, int mods) {
        // While the chat box has focus it consumes every key, so battle keys cannot act from the
        // chat.
        if (chatFocused) {
            if (key == 256) { chatFocused = false; chatInput.setLength(0); }          // ESC
            else if (key == 257 || key == 335) sendChat();                            // ENTER
            else if (key == 259 && chatInput.length() > 0) chatInput.setLength(chatInput.length() - 1); // BACKSPACE
            return true;
        }
        // After the battle ends, confirm closes the screen and all other keys are swallowed.
        if (phase == Phase.BATTLE_END) {
            if (isConfirm(key)) closeScreen();
            return true;
        }
        if (key == 256) {   // ESC: give-up prompt
            // ESC cannot reopen the prompt after a give-up request has been sent.
            if (!forceEndSent) giveUpPrompt = !giveUpPrompt;
            return true;
        }
        // While the prompt is open, keys other than confirm and back fall through to the handling
        // below.
        if (giveUpPrompt) {
            if (isConfirm(key)) { sendForceEnd(); return true; }
            if (GameOverScreen.matchesBind(TurnBattleClientMod.battleBack, key)) { giveUpPrompt = false; return true; }
        }

        if (phase == Phase.ENEMY_TURN) {
            boolean handled = false;
            // Soul movement keys only set flags; BulletHellRenderer moves the soul from them each
            // tick.
            if (GameOverScreen.matchesBind(TurnBattleClientMod.battleUp, key))    { keyW = true; handled = true; }
            if (GameOverScreen.matchesBind(TurnBattleClientMod.battleDown, key))  { keyS = true; handled = true; }
            if (GameOverScreen.matchesBind(TurnBattleClientMod.battleLeft, key))  { keyA = true; handled = true; }
            if (GameOverScreen.matchesBind(TurnBattleClientMod.battleRight, key)) { keyD = true; handled = true; }
            if (GameOverScreen.matchesBind(TurnBattleClientMod.battleBack, key)) {
                // SHIFT: the offhand gimmick's action (Shield ring, Feather dash)
                if (!keySneak) useOffhandGimmick();
                keySneak = true;
                handled = true;
            }
            if (isConfirm(key)) {
                // Light Shooter fires on Space / Enter; BulletHellRenderer clears the flag on release
                if (activeGimmick == GimmickType.LIGHT_SHOOTER && !spacePressed && drSpinTick >= SPIN_TICKS) {
                    bulletHell.shootPlayerBullet();
                    spacePressed = true;
                }
                handled = true;
            }
            // Keys not used by the enemy turn go to the base screen.
            return handled || super.method_25404(key, scan, mods);
        }

        // During this client's own bar, every key is swallowed, and confirm stops the cursor.
        if (qteActive && qteMine && !qteResolved) {
            if (isConfirm(key)) resolveQte(qteCursor());
            return true;
        }

        // Menu keys are ignored while a bash request is waiting for its bar.
        if (phase == Phase.PLAYER_TURN && !qteAwaitingStart) {
            ListMenu m = menuStack.peek();
            if (m == null) {
                int n = MainButton.values().length;
                // Indices wrap around: left from FIGHT (0) goes to RUN (6).
                if (GameOverScreen.matchesBind(TurnBattleClientMod.battleLeft, key))  { mainIndex = (mainIndex + n - 1) % n; TurnBattleSounds.playHover(); return true; }
                if (GameOverScreen.matchesBind(TurnBattleClientMod.battleRight, key)) { mainIndex = (mainIndex + 1) % n; TurnBattleSounds.playHover(); return true; }
                if (isConfirm(key)) { chooseMain(MainButton.values()[mainIndex]); return true; }
            } else {
                int n = m.labels.size();
                // Moving keeps the selection in view through scrollTo, and wraps at both ends.
                if (GameOverScreen.matchesBind(TurnBattleClientMod.battleUp, key) && n > 0)   { m.selected = (m.selected + n - 1) % n; scrollTo(m); TurnBattleSounds.playHover(); return true; }
                if (GameOverScreen.matchesBind(TurnBattleClientMod.battleDown, key) && n > 0) { m.selected = (m.selected + 1) % n; scrollTo(m); TurnBattleSounds.playHover(); return true; }
                if (isConfirm(key)) { pickRow(m, m.selected); return true; }
                // BACK pops one level; from the first sub-menu it returns to the main buttons.
                if (GameOverScreen.matchesBind(TurnBattleClientMod.battleBack, key)) { menuStack.pop(); TurnBattleSounds.playHover(); return true; }
            }
        }

        // Outside the lists the party panel scrolls (its keys default to W / S, like up / down)
        if (GameOverScreen.matchesBind(TurnBattleClientMod.battleScrollPartyUp, key))   { partyScroll = Math.max(0, partyScroll - 1); return true; }
        if (GameOverScreen.matchesBind(TurnBattleClientMod.battleScrollPartyDown, key)) { partyScroll = Math.min(Math.max(0, participants.size() - PARTY_PAGE), partyScroll + 1); return true; }
        return super.method_25404(key, scan, mods);
    }

    /** keyReleased: clears the held soul-movement keys. */
    @Override
    public boolean method_16803(int key, int scan, int mods) {
        if (GameOverScreen.matchesBind(TurnBattleClientMod.battleUp, key))    keyW = false;
        if (GameOverScreen.matchesBind(TurnBattleClientMod.battleDown, key))  keyS = false;
        if (GameOverScreen.matchesBind(TurnBattleClientMod.battleLeft, key))  keyA = false;
        if (GameOverScreen.matchesBind(TurnBattleClientMod.battleRight, key)) keyD = false;
        if (GameOverScreen.matchesBind(TurnBattleClientMod.battleBack, key))  keySneak = false;
        // Releases are consumed during the enemy turn.
        return phase == Phase.ENEMY_TURN || super.method_16803(key, scan, mods);
    }

    @Override
    public boolean method_25400(char c, int mods) {
        if (!chatFocused) return false;
        // Accepts printable characters except DEL, up to CHAT_MAX characters.
        if (c >= ' ' && c != 127 && chatInput.length() < CHAT_MAX) chatInput.append(c);
        return true;
    }

    @Override
    public boolean method_25402(double mx, double my, int button) {
        // Only the left button is handled here.
        if (button != 0) return super.method_25402(mx, my, button);
        int x = (int) mx, y = (int) my;
        if (phase == Phase.BATTLE_END) { closeScreen(); return true; }
        int[] chat = chatRect();
        // Clicking the chat box focuses it; any other click unfocuses it.
        if (inside(chat, x, y)) { chatFocused = true; return true; }
        chatFocused = false;
        // The give-up prompt swallows clicks; it is answered by keys only.
        if (giveUpPrompt) return true;
        // A click anywhere stops this client's own bar.
        if (qteActive && qteMine && !qteResolved) { resolveQte(qteCursor()); return true; }
        if (phase != Phase.PLAYER_TURN || qteAwaitingStart) return super.method_25402(mx, my, button);
        ListMenu m = menuStack.peek();
        if (m == null) {
            MainButton[] bs = MainButton.values();
            for (int i = 0; i < bs.length; i++) {
                if (inside(mainButtonRect(i), x, y)) { mainIndex = i; chooseMain(bs[i]); return true; }
            }
        } else {
            // Only the rows currently visible are hit-tested.
            for (int r = 0; r < LIST_ROWS; r++) {
                int row = m.scroll + r;
                if (row >= m.labels.size()) break;
                if (inside(listRowRect(r), x, y)) { m.selected = row; pickRow(m, row); return true; }
            }
        }
        return super.method_25402(mx, my, button);
    }

    private void pickRow(ListMenu m, int row) {
        // Out-of-range rows and disabled rows are ignored silently.
        if (row < 0 || row >= m.labels.size() || !m.enabled.get(row)) return;
        TurnBattleSounds.playSelect();
        m.onPick.accept(row);
    }

    private static void scrollTo(ListMenu m) {
        // For example, selecting row 7 with scroll 0 moves scroll to 3, so rows 3..7 are shown.
        if (m.selected < m.scroll) m.scroll = m.selected;
        if (m.selected >= m.scroll + LIST_ROWS) m.scroll = m.selected - LIST_ROWS + 1;
    }

    /** SHIFT during the enemy turn: the offhand gimmick's action. */
    private void useOffhandGimmick() {
        // Nothing happens until the spin-in is over.
        if (drSpinTick < SPIN_TICKS) return;
        if (offhandGimmick == OffhandGimmick.SHIELD && !shieldRingUsed) {
            // A ring starts at the soul's centre with radius 6 and full alpha.
            shieldRings.add(new float[]{ soulX + SOUL / 2f, soulY + SOUL / 2f, 6f, 1f });
            shieldRingUsed = true;
            if (pvpMode) pvpProtectTriggered = true;
        } else if (offhandGimmick == OffhandGimmick.FEATHER && featherDashCooldown == 0) {
            // Up+right gives (1, −1), length 1.414, so each axis gets about 7.07 px per tick. With
            // no direction held, the dash goes straight up.
            float dx = (keyD ? 1 : 0) - (keyA ? 1 : 0);
            float dy = (keyS ? 1 : 0) - (keyW ? 1 : 0);
            if (dx == 0 && dy == 0) dy = -1;
            float len = (float) Math.sqrt(dx * dx + dy * dy);
            featherDashVX = dx / len * 10f;
            featherDashVY = dy / len * 10f;
            featherDashIframes = 6;
            featherDashCooldown = 30;
            // Takes the larger of the current i-frames and 8, so an existing longer i-frame window
            // is kept.
            iframeTicks = Math.max(iframeTicks, 8);
        }
    }

    private float qteCursor() {
        // Runs from 1 (right edge) to 0 at QTE_TICKS and goes negative after that. At qteTick 15
        // with no partial tick, it is 0.5.
        return 1f - (qteTick + lastRenderDelta) / QTE_TICKS;
    }

    // =========================================================================
    // Layout
    // =========================================================================

    private int textboxTop() { return getHeight() - TEXTBOX_H; }
    private int partyTop()   { return getHeight() - BOTTOM_H; }

    private int[] mainButtonRect(int i) {
        int n = MainButton.values().length;
        // Buttons are at least 30 px wide. At width 320, bw is 42, so button 3 spans x 136..174,
        // starting 5 px below the top of the text box.
        int bw = Math.max(30, (getWidth() - 20) / n);
        int x = 10 + i * bw, y = textboxTop() + 5;
        return new int[]{ x, y, x + bw - 4, y + 14 };
    }

    private int[] listRowRect(int r) {
        // List rows start 22 px into the text box, 11 px apart, with 24 px margins on both sides.
        int y = textboxTop() + 22 + r * LIST_ROW_H;
        return new int[]{ 24, y, getWidth() - 24, y + LIST_ROW_H };
    }

    private int[] chatRect() {
        // A 12 px strip ending 2 px above the party panel, at most 200 px wide.
        int y = partyTop() - 14;
        return new int[]{ 4, y, Math.min(getWidth() - 4, 204), y + 12 };
    }

    /**
     * The rectangle is {x1, y1, x2, y2} with the right and bottom edges exclusive.
     */
    private static boolean inside(int[] r, int x, int y) { return x >= r[0] && x < r[2] && y >= r[1] && y < r[3]; }

    /**
     * Body centre of a party sprite. The formation layout (and the 3D renderer's last position)
     * is where the feet stand, so the centre sits PLAYER_BODY_Y above it.
     */
    private int[] playerPos(int i) {
        // This frame's 3D position wins; otherwise, the formation layout is used with at least one
        // slot.
        int[] p = pos3DPlayers.get(i);
        if (p == null) {
            int n = Math.max(1, participants.size());
            p = BattleEntityRenderer.participantPos(Math.max(0, i), n, getWidth(), getHeight(), BOTTOM_H, true);
        }
        return new int[]{ p[0], p[1] - PLAYER_BODY_Y };
    }

    private int[] enemyPos(int i) {
        int[] p = pos3DEnemies.get(i);
        if (p == null) {
            // The layout index is clamped to the enemy count, and PvP lays out a single enemy.
            int n = pvpMode ? 1 : 1 + extraEnemies.size();
            p = BattleEntityRenderer.participantPos(Math.max(0, Math.min(i, n - 1)), n, getWidth(), getHeight(), BOTTOM_H, false);
        }
        return new int[]{ p[0], p[1] - ENEMY_BODY_Y };
    }

    /**
     * Target of another player's skill or bash. In PvP the other side's "enemy" is this player,
     * and its ally is the opponent.
     */
    private int[] remoteTargetPos(int targetIndex) {
        // In PvP, ally targets (10 and up) land on the opponent's sprite and enemy targets land on
        // the local player.
        if (pvpMode) return targetIndex >= 10 ? enemyPos(0) : playerPos(Math.max(0, localParticipantIndex()));
        return targetIndex >= 10 ? playerPos(targetIndex - 10) : enemyPos(targetIndex);
    }

    private int participantIndexOf(UUID u) {
        // Null UUIDs match no slot.
        if (u == null) return -1;
        for (int i = 0; i < participants.size(); i++) if (u.equals(participants.get(i).uuid())) return i;
        return -1;
    }

    private void showBanner(String text) { banner = text; bannerTicks = 80; }

    /**
     * Rounds to the nearest whole number, so 7.5 shows as 8.
     */
    private static String fmt(float v) { return String.valueOf(Math.round(v)); }

    // =========================================================================
    // Render
    // =========================================================================

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        // The first frame starts its measurement from now instead of from zero.
        if (lastTickRealTimeNanos == 0L) lastTickRealTimeNanos = System.nanoTime();
        float secondsSinceLastTick = (System.nanoTime() - lastTickRealTimeNanos) / 1_000_000_000f;
        // Fraction of a 50 ms tick since the last tick, 0..1
        lastRenderDelta = Math.min(1.0f, Math.max(0f, secondsSinceLastTick / 0.05f));

        int w = getWidth(), h = getHeight();
        ctx.method_25294(0, 0, w, h, TurnBattleConfig.get().deltarune_battle_bg ? 0xFF000000 : 0x99000000);

        // Entities: the 3D renderer reports their positions back through set3D*Pos
        pos3DPlayers.clear();
        pos3DEnemies.clear();
        if (TurnBattleConfig.get().threeDimensionalBattles) {
            BattleEntityRenderer.renderBattle3D(ctx, this, w, h, BOTTOM_H, lastRenderDelta);
        } else {
            renderArena2D(ctx);
        }
        for (Map.Entry<Integer, Integer> e : grazePulses.entrySet()) {
            // Pulses for slots that no longer exist are skipped until decay drops them.
            if (e.getKey() >= participants.size()) continue;
            int[] p = playerPos(e.getKey());
            renderGrazeRingAt(ctx, p[0], p[1], 1f - (e.getValue() - lastRenderDelta) / 8f, 0.8f);
        }

        renderEnemyInfo(ctx);
        for (ActiveFx a : effects) a.fx().render(ctx, lastRenderDelta);
        renderNumbers(ctx);

        // The box and soul are drawn above the entities and effects but below the bottom UI.
        if (phase == Phase.ENEMY_TURN || phase == Phase.ENEMY_TURN_END) renderEnemyTurn(ctx);

        renderPartyPanel(ctx);
        renderTextbox(ctx);
        renderTpBar(ctx);
        // The bar is also drawn while waiting for BASH_QTE_START, showing "...".
        if (qteActive || qteAwaitingStart) renderQte(ctx);
        renderChat(ctx);
        if (giveUpPrompt) renderGiveUp(ctx);
        if (phase == Phase.BATTLE_END) renderEnd(ctx);
    }

    private void text(class_332 ctx, String s, int x, int y, int color) {
        ctx.method_25303(getTextRenderer(), s, x, y, color);
    }

    private void centered(class_332 ctx, String s, int cx, int y, int color) {
        ctx.method_27534(getTextRenderer(), class_2561.method_43470(s), cx, y, color);
    }

    private String fit(String s, int maxW) {
        class_327 tr = getTextRenderer();
        if (tr == null || tr.method_1727(s) <= maxW) return s;
        while (s.length() > 1 && tr.method_1727(s + "…") > maxW) s = s.substring(0, s.length() - 1);
        return s + "…";
    }

    private void bar(class_332 ctx, int x, int y, int w, int h, float ratio, int fg) {
        ctx.method_25294(x, y, x + w, y + h, 0xFF402020);
        // The fill ratio is clamped to 0..1, so overflowing HP does not draw past the bar.
        ctx.method_25294(x, y, x + (int) (w * clamp(ratio, 0f, 1f)), y + h, fg);
    }

    private void drawSoulIcon(class_332 ctx, SoulType soul, int x, int y) {
        if (soul != null) ctx.method_25290(soul.getTexture(), x, y, 0f, 0f, SOUL, SOUL, SOUL, SOUL);
        else ctx.method_25302(ICONS, x, y, 52, 0, SOUL, SOUL);
    }

    /** Plain stand-ins for the sprites when 3D battles are off. */
    private void renderArena2D(class_332 ctx) {
        for (int i = 0; i < participants.size(); i++) {
            ParticipantInfo p = participants.get(i);
            if (pvpMode && !p.isMe()) continue;
            int[] pos = playerPos(i);
            int cx = pos[0] + getPlayerShakeX(i), cy = pos[1];
            ctx.method_25294(cx - 10, cy - 16, cx + 10, cy + 16, p.hp() > 0 ? 0xFF303060 : 0xFF303030);
            drawSoulIcon(ctx, p.soul(), cx - SOUL / 2, cy - SOUL / 2);
            centered(ctx, fit(p.name(), 80), cx, cy + 18, p.isCurrent() ? 0xFFFFFF00 : 0xFFFFFFFF);
        }
        // In PvP only entry 0, the opponent, is drawn.
        List<EnemyInfo> enemies = pvpMode ? List.of(getEnemies().get(0)) : getEnemies();
        for (int i = 0; i < enemies.size(); i++) {
            EnemyInfo e = enemies.get(i);
            int[] pos = enemyPos(i);
            int cx = pos[0] + getEnemyShakeX(i), cy = pos[1];
            // Dead enemies are grey; a hurt enemy flashes red while its counter runs.
            int col = e.hp() <= 0 ? 0xFF303030 : isEnemyHurt(i) ? 0xFFA02020 : 0xFF603030;
            ctx.method_25294(cx - 14, cy - 18, cx + 14, cy + 18, col);
            if (pvpMode) drawSoulIcon(ctx, opponentSoul, cx - SOUL / 2, cy - SOUL / 2);
            centered(ctx, fit(e.name(), 90), cx, cy + 20, 0xFFFFFFFF);
        }
    }

    /** Enemy names, HP, mercy and statuses at the top right; PvP shows the opponent's shield. */
    private void renderEnemyInfo(class_332 ctx) {
        int x = getWidth() - 160, y = 4;
        List<EnemyInfo> enemies = pvpMode ? List.of(getEnemies().get(0)) : getEnemies();
        boolean bars = !TurnBattleClientMod.hideEnemyBars;
        for (int i = 0; i < enemies.size(); i++) {
            EnemyInfo e = enemies.get(i);
            // The same spare rule as pickEnemy, so list colours and info colours agree.
            boolean spare = i == 0 ? spareable || spareThreshold >= 1f : e.spareThreshold() >= 1f;
            int nameCol = e.hp() <= 0 ? 0xFF777777 : spare ? 0xFFFFFF00 : 0xFFFFFFFF;
            text(ctx, fit(e.name(), 150), x, y, nameCol);
            y += 10;
            // "Hide Enemy HP Bars" (party menu) hides the bar, not the numbers
            if (bars) bar(ctx, x, y + 2, 60, 5, e.hp() / Math.max(1f, e.maxHp()), 0xFF00C000);
            text(ctx, "HP " + fmt(e.hp()) + "/" + fmt(e.maxHp()), bars ? x + 64 : x, y, 0xFFCCCCCC);
            y += 10;
            StringBuilder st = new StringBuilder();
            float mercy = i == 0 ? spareThreshold : e.spareThreshold();
            // No MERCY line in PvP. A threshold of 0.456 shows as 46%.
            if (!pvpMode) st.append("MERCY ").append(Math.round(clamp(mercy, 0f, 1f) * 100)).append("% ");
            int frz = i == 0 ? enemyFreezeTurns : e.freezeTurns(), brn = i == 0 ? enemyBurnTurns : e.burnTurns();
            int slp = i == 0 ? enemySleepTurns : e.sleepTurns(), cnf = i == 0 ? enemyConfusedTurns : e.confusedTurns();
            int dwn = i == 0 ? enemyDownTurns : e.downTurns(), std = i == 0 ? enemySturdyTurns : e.sturdyTurns();
            if (frz > 0) st.append("FRZ").append(frz).append(' ');
            if (brn > 0) st.append("BRN").append(brn).append(' ');
            if (slp > 0) st.append("SLP").append(slp).append(' ');
            if (cnf > 0) st.append("CNF").append(cnf).append(' ');
            if (dwn > 0) st.append("DOWN").append(dwn).append(' ');
            if (std > 0) st.append("STURDY").append(std).append(' ');
            // The status line is drawn only when there is at least one tag.
            if (st.length() > 0) { text(ctx, fit(st.toString().trim(), 156), x, y, 0xFFAAAAAA); y += 10; }
            y += 3;
        }
        if (pvpMode && oppShieldMax > 0) {
            text(ctx, oppShieldBroken ? "SHIELD BROKEN" : "SHIELD " + fmt(oppShield) + "/" + fmt(oppShieldMax), x, y, 0xFF88CCFF);
            y += 10;
        }
        if (bossMaxLives > 0) { text(ctx, "LIVES " + bossLives + "/" + bossMaxLives, x, y, 0xFFFF6666); y += 10; }
        if (!entityPassive.isEmpty()) { text(ctx, fit("★ " + entityPassive, 156), x, y, 0xFFFFCC66); y += 10; }
        if (battleElement != Element.NONE) { text(ctx, battleElement.getDisplayName(), x, y, battleElement.getColor()); y += 10; }
        if (darknessConstricting) text(ctx, "DARKNESS", x, y, 0xFF8844FF);
        // Battle style at the top left
        text(ctx, battleStyle.displayName, 4, 4, 0xFF888888);
    }

    private void renderNumbers(class_332 ctx) {
        for (FloatNum n : numbers) {
            float age = Math.min(30f, n.age + lastRenderDelta);
            int alpha = (int) (255 * clamp(1f - Math.max(0f, age - 20f) / 10f, 0f, 1f));
            if (alpha <= 3) continue;
            centered(ctx, n.text, (int) n.x, (int) (n.y - age), (alpha << 24) | (n.color & 0xFFFFFF));
        }
    }

    /** Box frame, spin-in / spin-out, the soul's flights; BulletHellRenderer draws the rest. */
    private void renderEnemyTurn(class_332 ctx) {
        int bx = boxX, by = boxY, bw = currentBoxWidth, bh = currentBoxHeight;
        // The spin is interpolated within the tick. Spin-in goes 0 → 1 over SPIN_TICKS and
        // spin-out goes 1 → 0 over SPIN_OUT_TICKS; the border thickens from 1 to 3 px with it.
        float spin = phase == Phase.ENEMY_TURN
                ? Math.min(SPIN_TICKS, drSpinTickPrev + (drSpinTick - drSpinTickPrev) * lastRenderDelta) / SPIN_TICKS
                : 1f - Math.min(SPIN_OUT_TICKS, drSpinOutTickPrev + (drSpinOutTick - drSpinOutTickPrev) * lastRenderDelta) / SPIN_OUT_TICKS;
        int border = 1 + (int) (2 * clamp(spin, 0f, 1f));
        ctx.method_25294(bx - border, by - border, bx + bw + border, by + bh + border, 0xFF00C000);
        ctx.method_25294(bx, by, bx + bw, by + bh, 0xFF000000);

        if (phase == Phase.ENEMY_TURN) {
            // BulletHellRenderer draws inside the box after the frame; the leaving soul is drawn
            // on top of it.
            bulletHell.renderEnemyPhase(ctx, lastRenderDelta);
            if (soulLeaving) {
                float t = smoothstep((soulLeaveTick + lastRenderDelta) / SOUL_FLY_TICKS);
                drawSoulIcon(ctx, playerSoul,
                        (int) (soulLeaveStartX + (soulLeaveTargetX - soulLeaveStartX) * t),
                        (int) (soulLeaveStartY + (soulLeaveTargetY - soulLeaveStartY) * t));
            }
        } else if (soulReturning) {
            float t = smoothstep((soulReturnTick + lastRenderDelta) / SOUL_FLY_TICKS);
            drawSoulIcon(ctx, playerSoul,
                    (int) (soulReturnStartX + (soulReturnTargetX - soulReturnStartX) * t),
                    (int) (soulReturnStartY + (soulReturnTargetY - soulReturnStartY) * t));
        }
    }

    private static float smoothstep(float t) {
        // The input is clamped to 0..1. For example, 0.5 → 0.5 and 0.25 → 0.15625.
        t = Math.max(0f, Math.min(1f, t));
        return t * t * (3f - 2f * t);
    }

    /** HP / TP and statuses of up to three party slots; the rest scroll. */
    private void renderPartyPanel(class_332 ctx) {
        int top = partyTop();
        int w = getWidth();
        ctx.method_25294(0, top, w, top + PARTY_H, 0xFF101018);
        ctx.method_25294(0, top, w, top + 1, 0xFF404060);
        // Fewer than PARTY_PAGE slots are shown on the last page.
        int shown = Math.min(PARTY_PAGE, participants.size() - partyScroll);
        int colW = w / PARTY_PAGE;
        for (int k = 0; k < shown; k++) {
            int i = partyScroll + k;
            ParticipantInfo p = participants.get(i);
            int x = k * colW + 6 + getPlayerShakeX(i), y = top + 4;
            // The acting slot is highlighted only in PLAYER_TURN and WAITING.
            boolean acting = p.isCurrent() && (phase == Phase.PLAYER_TURN || phase == Phase.WAITING);
            if (acting) ctx.method_25294(k * colW + 2, top + 2, (k + 1) * colW - 2, top + PARTY_H - 2, 0xFF2A2A10);
            drawSoulIcon(ctx, p.soul(), x, y);
            text(ctx, fit(p.name(), colW - 24), x + 12, y, p.hp() <= 0 ? 0xFF777777 : acting ? 0xFFFFFF00 : 0xFFFFFFFF);
            // The local slot uses shownHp and playerMaxHp, so rolling health and live HP syncs
            // show there at once.
            float hp = p.isMe() ? shownHp : p.hp();
            float maxHp = p.isMe() ? playerMaxHp : p.maxHp();
            bar(ctx, x, y + 12, colW - 16, 5, hp / Math.max(1f, maxHp), hp > 0 ? 0xFF00C000 : 0xFFC00000);
            text(ctx, "HP " + fmt(hp) + "/" + fmt(maxHp) + "  TP " + fmt(p.tp()), x, y + 20, 0xFFCCCCCC);
            StringBuilder st = new StringBuilder();
            if (p.shieldTurns() > 0) st.append("SHD").append(p.shieldTurns()).append(' ');
            if (p.powerTurns() > 0)  st.append("ATK+").append(p.powerTurns()).append(' ');
            if (p.frozen())   st.append("FRZ ");
            if (p.burned())   st.append("BRN ");
            if (p.asleep())   st.append("SLP ");
            if (p.confused()) st.append("CNF ");
            if (p.isMe() && shieldTurns > 0 && shieldRatio > 0) st.append("-").append(Math.round(shieldRatio * 100)).append("% ");
            if (p.isMe() && pvpMode && myShieldMax > 0)
                st.append(myShieldBroken ? "SHIELD BROKEN" : "SHIELD " + fmt(myShield) + "/" + fmt(myShieldMax));
            if (st.length() > 0) text(ctx, fit(st.toString().trim(), colW - 10), x, y + 32, 0xFFAADDFF);
        }
        if (participants.size() > PARTY_PAGE)
            text(ctx, (partyScroll + 1) + "-" + (partyScroll + shown) + "/" + participants.size(), w - 40, top + PARTY_H - 10, 0xFF888888);
    }

    /** Menu on this client's turn; the battle log otherwise. */
    private void renderTextbox(class_332 ctx) {
        int top = textboxTop(), w = getWidth(), h = getHeight();
        ctx.method_25294(0, top, w, h, 0xFF000000);
        ctx.method_49601(2, top + 1, w - 4, TEXTBOX_H - 3, 0xFFFFFFFF);

        // The menu hides while a bash is pending or this client's bar is running.
        if (phase == Phase.PLAYER_TURN && !qteAwaitingStart && !(qteActive && qteMine && !qteResolved)) {
            ListMenu m = menuStack.peek();
            if (m == null) {
                MainButton[] bs = MainButton.values();
                for (int i = 0; i < bs.length; i++) {
                    int[] r = mainButtonRect(i);
                    boolean sel = i == mainIndex;
                    ctx.method_25294(r[0], r[1], r[2], r[3], sel ? 0xFFFF8000 : 0xFF402000);
                    centered(ctx, bs[i].name(), (r[0] + r[2]) / 2, r[1] + 3, sel ? 0xFFFFFF00 : 0xFFFF9933);
                }
                String who = partyMemberLabel != null ? partyMemberLabel + "'s turn." : "Your turn.";
                text(ctx, who, 12, top + 24, 0xFFFFFFFF);
                renderLog(ctx, top + 36, 3);
            } else {
                text(ctx, m.title, 12, top + 8, 0xFFFFFF00);
                for (int r = 0; r < LIST_ROWS; r++) {
                    int row = m.scroll + r;
                    if (row >= m.labels.size()) break;
                    int[] rr = listRowRect(r);
                    if (row == m.selected) drawSoulIcon(ctx, playerSoul, rr[0] - 12, rr[1] + 1);
                    text(ctx, fit(m.labels.get(row), rr[2] - rr[0]), rr[0], rr[1] + 1, m.colors.get(row));
                }
                if (m.labels.size() > LIST_ROWS)
                    text(ctx, (m.selected + 1) + "/" + m.labels.size(), w - 40, top + 8, 0xFF888888);
            }
        } else {
            // The wait line appears only in WAITING or PLAYER_TURN; the enemy and end phases show
            // just the log.
            String head = switch (phase) {
                case ENEMY_TURN, ENEMY_TURN_END -> "";
                case DIRECT_ENEMY_TURN -> "";
                case BATTLE_END -> "";
                default -> directDamageWaiting ? "The enemy prepares an attack..."
                        : qteAwaitingStart ? "..." : awaitingReply ? "..." : "";
            };
            int y = top + 8;
            if (!head.isEmpty()) { text(ctx, head, 12, y, 0xFFFFFFFF); y += 11; }
            // Without a head line, the log gets one extra row.
            renderLog(ctx, y, head.isEmpty() ? 6 : 5);
        }
        // The banner sits 28 px above the party panel, over the arena.
        if (bannerTicks > 0) centered(ctx, fit(banner, w - 20), w / 2, partyTop() - 28, 0xFFFFFFFF);
    }

    private void renderLog(class_332 ctx, int y, int maxLines) {
        // Shows the newest maxLines entries, oldest first.
        int start = Math.max(0, logLines.size() - maxLines);
        for (int i = start; i < logLines.size(); i++) {
            text(ctx, fit("* " + logLines.get(i), getWidth() - 24), 12, y, 0xFFFFFFFF);
            y += 11;
        }
    }

    private void renderTpBar(class_332 ctx) {
        int x = 6, top = 40, bottom = partyTop() - 24;
        // The vertical bar runs from y 40 to 24 px above the party panel, and is skipped when
        // shorter than 20 px.
        if (bottom - top < 20) return;
        float ratio = playerTp / Math.max(1f, playerTpMax);
        ctx.method_25294(x, top, x + 10, bottom, 0xFF402010);
        // At height 240 the bar spans 81 − 40 = 41 px; half TP fills from y 61 down to 81.
        int fillTop = bottom - (int) ((bottom - top) * clamp(ratio, 0f, 1f));
        ctx.method_25294(x, fillTop, x + 10, bottom, darknessConstricting ? 0xFF8844FF : 0xFFFF8000);
        text(ctx, "TP", x, top - 20, 0xFFFF9933);
        text(ctx, Math.round(clamp(ratio, 0f, 1f) * 100) + "%", x, top - 10, 0xFFFFFFFF);
    }

    /** The bash timing bar: the cursor runs right to left; confirm when it is on the mark. */
    private void renderQte(class_332 ctx) {
        int w = getWidth();
        // Up to 240 px wide, centred where the battle box would be.
        int bw = Math.min(240, w - 40), bx = w / 2 - bw / 2, by = boxCenterY() - 6;
        ctx.method_25294(bx - 2, by - 2, bx + bw + 2, by + 14, 0xFFFFFFFF);
        ctx.method_25294(bx, by, bx + bw, by + 12, 0xFF000000);
        if (qteAwaitingStart) { centered(ctx, "...", w / 2, by + 2, 0xFFFFFFFF); return; }
        int zx = bx + (int) (bw * qteCenter);
        int zoneCol = qteCrit ? 0xFFFFDD00 : 0xFF00C0FF;
        // The shaded zone spans ±8% of the bar, the same width as the GREAT window in resolveQte.
        ctx.method_25294(zx - (int) (bw * 0.08f), by, zx + (int) (bw * 0.08f), by + 12, 0x55000000 | (zoneCol & 0xFFFFFF));
        ctx.method_25294(zx - 1, by, zx + 1, by + 12, zoneCol);
        float pos = qteResolved ? qteHitPos : qteCursor();
        // The cursor is hidden once it leaves the bar, or after a pass that was stored as −1.
        if (pos >= 0f && pos <= 1f) {
            int cx = bx + (int) (bw * pos);
            ctx.method_25294(cx - 2, by - 1, cx + 2, by + 13, 0xFF000000 | qteColor);
        }
        if (qteResolved) centered(ctx, qteResultText, w / 2, by - 12, qteCrit ? 0xFFFFDD00 : 0xFFFFFFFF);
        else if (qteMine) centered(ctx, "Press CONFIRM on the mark!", w / 2, by - 12, 0xFFFFFFFF);
    }

    private void renderChat(class_332 ctx) {
        int y = 18;
        for (ChatLine c : chatLines) {
            // Expired lines show again while the chat box is focused.
            if (c.ticksLeft()[0] <= 0 && !chatFocused) continue;
            text(ctx, fit(c.text(), getWidth() / 2), 22, y, 0xFFDDDDDD);
            y += 10;
        }
        int[] r = chatRect();
        ctx.method_25294(r[0], r[1], r[2], r[3], chatFocused ? 0xCC202020 : 0x66202020);
        // The caret blinks every 6 ticks.
        String s = chatFocused ? chatInput + ((tick / 6) % 2 == 0 ? "_" : "") : "Chat (click)";
        text(ctx, fit(s, r[2] - r[0] - 4), r[0] + 2, r[1] + 2, chatFocused ? 0xFFFFFFFF : 0xFF888888);
    }

    private void renderGiveUp(class_332 ctx) {
        int w = getWidth(), h = getHeight();
        ctx.method_25294(w / 2 - 110, h / 2 - 24, w / 2 + 110, h / 2 + 24, 0xEE000000);
        ctx.method_49601(w / 2 - 110, h / 2 - 24, 220, 48, 0xFFFFFFFF);
        centered(ctx, "Give up the battle?", w / 2, h / 2 - 14, 0xFFFFFFFF);
        centered(ctx, "CONFIRM: give up    BACK / ESC: keep fighting", w / 2, h / 2 + 4, 0xFFAAAAAA);
    }

    private void renderEnd(class_332 ctx) {
        int w = getWidth(), h = getHeight();
        int y = h / 2 - 30;
        ctx.method_25294(w / 2 - 120, y - 8, w / 2 + 120, y + 52, 0xDD000000);
        centered(ctx, endTitle, w / 2, y, 0xFFFFFF00);
        if (endExp > 0) centered(ctx, "Got " + endExp + " EXP", w / 2, y + 14, 0xFFFFFFFF);
        // The level-up text from onLevelUpdate shows under the EXP line until a new battle clears
        // it.
        if (!levelUpText.isEmpty()) centered(ctx, levelUpText, w / 2, y + 28, 0xFFFF8000);
    }
}
