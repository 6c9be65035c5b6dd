package com.dalraria.turnbattle;

import com.mojang.authlib.GameProfile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1664;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_490;
import net.minecraft.class_634;
import net.minecraft.class_640;
import net.minecraft.class_742;
import net.minecraft.class_8685;

@Environment(EnvType.CLIENT)
public class BattleEntityRenderer {

    // ── Per-player battle animation state ────────────────────────────
    public enum BattleAnim { IDLE, SWINGING, DEFENDING, HURT, CROUCHING, DYING }

    private static final Map<UUID, BattleAnim> playerAnims = new HashMap<>();
    private static final Map<UUID, Integer>    animTicks  = new HashMap<>();

    private static final int SWING_TICKS = 15;
    private static final int HURT_TICKS  = 12;

    /** Set the battle animation state for a player UUID. */
    public static void setAnim(UUID uuid, BattleAnim anim) {
            playerAnims.put(uuid, anim);
            // Setting a non-timed state leaves an older timer in place, and when that timer runs
            // out it removes the new state as well.
            if (anim == BattleAnim.SWINGING || anim == BattleAnim.HURT) {
                    // SWINGING lasts 15 ticks and HURT lasts 12.
                    animTicks.put(uuid, anim == BattleAnim.SWINGING ? SWING_TICKS : HURT_TICKS);
            }
    }

    public static BattleAnim getAnim(UUID uuid) {
            return playerAnims.getOrDefault(uuid, BattleAnim.IDLE);
    }

    /** Call once per client tick to count down animation timers. */
    public static void tick() {
            // Timed animations (SWINGING/HURT) fall back to IDLE when their timer runs out.
            animTicks.entrySet().removeIf(e -> {
                    // Counts down by one per tick; when it reaches zero the anim entry is dropped
                    // too, so getAnim falls back to IDLE. Only SWINGING and HURT have a timer, so
                    // every other state persists until set again or cleared.
                    int rem = e.getValue() - 1;
                    if (rem <= 0) {
                            playerAnims.remove(e.getKey());
                            return true;
                    }
                    e.setValue(rem);
                    return false;
            });
    }

    // ── Rendering gate ───────────────────────────────────────────────
    private static boolean renderingEntity = false;

    /** Called by mixin to allow vanilla rendering for battle-context calls. */
    public static boolean isRenderingEntity() { return renderingEntity; }

    public static void setRenderingEntity(boolean v) { renderingEntity = v; }

    // Last seen living entity per enemy network id, used when the world lookup fails.
    // Cleared on battle end.
    private static final Map<Integer, class_1309> lastKnownEnemies = new HashMap<>();

    public static void clearAll() {
            playerAnims.clear();
            animTicks.clear();
            fakePlayers.clear();
            recruitFakePlayers.clear();
            lastKnownEnemies.clear();
    }

    // ── Recruit UUID helpers ─────────────────────────────────────────
    private static final UUID RECRUIT_UUID_1 = UUID.fromString("00000000-0000-0000-0000-000000000001");
    private static final UUID RECRUIT_UUID_2 = UUID.fromString("00000000-0000-0000-0000-000000000002");

    // ── Adaptive formation layout ─────────────────────────────────────────────
    // Participants are placed diagonally, 18px X and 55px Y per step.
    // When more than 3 participants are on one side they wrap into a second diagonal
    // row on the outer side, following the same step direction.
    private static final int DIAG_STEP_X = 18;
    private static final int DIAG_STEP_Y = 55;
    // Render scales for players and enemies
    private static final float PLAYER_SCALE = 29.60f;
    private static final float ENEMY_SCALE  = 37.00f;

    private static boolean isRecruitUuid(UUID uuid) {
            // A null UUID counts as a recruit, so a participant without a UUID is rendered through
            // the recruit clone path.
            return uuid == null || RECRUIT_UUID_1.equals(uuid) || RECRUIT_UUID_2.equals(uuid);
    }

    /**
     * Get the battle animation for a recruit by their name.
     * Uses the same deterministic UUID derivation as {@link #setRecruitAnim}.
     */
    public static BattleAnim getRecruitAnim(String recruitName) {
            // Recruits do not have a stable UUID. Derive one from the display name so that
            // animations set by setRecruitAnim() are found here.
            UUID recruitUuid = java.util.UUID.nameUUIDFromBytes(("anim:" + recruitName).getBytes());
            // The "anim:" prefix keeps this UUID apart from the "recruit:" UUID that names the
            // fake player's profile, so the two never collide.
            return playerAnims.getOrDefault(recruitUuid, BattleAnim.IDLE);
    }

    /** Set animation for a recruit by name. */
    public static void setRecruitAnim(String recruitName, BattleAnim anim) {
            // Must derive the UUID exactly as getRecruitAnim does, or the stored anim is never
            // read back.
            UUID recruitUuid = java.util.UUID.nameUUIDFromBytes(("anim:" + recruitName).getBytes());
            setAnim(recruitUuid, anim);
    }

    // ── Adaptive formation layout ─────────────────────────────────────────────

    /**
     * Returns [cx, cy] for participant i, accounting for the reverse-layout flag.
     *
     * Normal layout: players on the LEFT side of the screen, enemies on the RIGHT.
     * Reverse layout: players on the RIGHT side of the screen, enemies on the LEFT.
     *
     * Rows of 3 are stacked for participants 3+. Each row is shifted by
     * ROW_BACK_X pixels toward the edge of the screen and slightly up so
     * the second row looks further back.
     *
     * Layout per row of 3 (i % 3 within row):
     *   col 0  → cy - 55
     *   col 1  → cy
     *   col 2  → cy + 55
     */
    public static int[] participantPos(int i, int total,
                                        int screenW, int screenH, int textboxH,
                                        boolean isPlayer) {
            int topMargin = 20;
            int areaH     = screenH - textboxH - topMargin;
            // Player entities sit 10px lower than enemies.
            int areaCenterY = isPlayer ? topMargin + areaH / 2 + 10 : topMargin + areaH / 2;

            boolean reversed = com.dalraria.turnbattle.TurnBattleConfig.get().reverseBattleLayout;
            // Determine which side of the screen this entity group is drawn on.
            // XOR: if reversed, player side is right; if not reversed, player side is left.
            boolean onLeftSide = (reversed != isPlayer);
            int baseX = onLeftSide ? (int)(screenW * 0.20f) : (int)(screenW * 0.75f);

            // Which row and position within that row (0..2)?
            int row         = i / 3;
            int posInRow    = i % 3;
            int rowStart    = row * 3;
            // A final row can hold fewer than 3 entries; e.g. total 5 gives row 1 two entries, so
            // they are centered as a pair rather than as the first two of three.
            int localRowTotal = Math.min(3, total - rowStart);

            // Shift this row's X toward the edge of the screen by ROW_BACK_X per row:
            //   left side  → subtract  (further left)
            //   right side → add       (further right)
            final int ROW_BACK_X = 14;   // px per row toward edge
            final int ROW_BACK_Y = -10;  // px per row upward (further back)
            // Each extra row moves 14px toward its own screen edge, so row 1 on the left sits at
            // baseX - 14 and on the right at baseX + 14.
            int rowShiftX = row * ROW_BACK_X * (onLeftSide ? -1 : 1);
            int rowShiftY = row * ROW_BACK_Y;

            // Centers each row on the area midpoint: with 3 in the row the offsets are -1, 0, +1;
            // with 2 they are -0.5, +0.5; a lone entry gets 0.
            float offset = posInRow - (localRowTotal - 1) / 2.0f;

            int cy = areaCenterY + (int)(offset * DIAG_STEP_Y) + rowShiftY;
            // X spread: left side steps +X per row position, right side steps -X.
            int cx = baseX + (int)(offset * (onLeftSide ? DIAG_STEP_X : -DIAG_STEP_X)) + rowShiftX;
            return new int[]{cx, cy};
    }

    // ── Entity renderer ───────────────────────────────────────────────

    /**
     * Renders a living entity in the battle context with a specific animation
     * pose and optionally a held item.
     *
     *  IDLE      - no pose change
     *  SWINGING  - main-hand attack swing
     *  DEFENDING - off-hand shield raised
     *  HURT      - red tint flash
     *  CROUCHING - player sneaks
     *  DYING     - vanilla death tilt
    */
    public static void renderEntity(
            class_332 ctx, class_1309 entity,
            int cx, int cy, float scale, float playerYawDeg,
            BattleAnim anim, class_1799 holdItem) {

            class_310 mc = class_310.method_1551();
            if (mc.field_1687 == null) return;

            // Save rotation
            float sBH = entity.field_6283;
            // Every field changed below is saved first and written back after drawing, so the live
            // entity shows no battle pose outside this call.
            float sHY  = entity.field_6241;

            entity.method_36455();

            // Save anim fields that we might change
            boolean  sneak     = entity.method_5715();
            float    sSwing    = entity.field_6251;
            float    sNSwing   = entity.field_6229;
            int      sSwTick   = entity.field_6279;

            // Apply held item to main hand for the duration of this render
            class_1799 sMH = null;
            class_1799 sOH = null;
            // Only players have an inventory slot to swap, so a held item is ignored for other
            // entities.
            if (holdItem != null && !holdItem.method_7960() && entity instanceof class_1657 pl) {
                    // The main-hand item is copied before it is replaced, so it can be restored at
                    // the end.
                    sMH = pl.method_31548().field_7547
                            .get(pl.method_31548().field_7545).method_7972();
                    pl.method_31548().field_7547
                      .set(pl.method_31548().field_7545, holdItem);
            }

            // Apply animation pose
            switch (anim) {
                    case SWINGING -> {
                            // Pre-load the swing fields so the renderer draws the arm
                            // mid-way through the forward swing.
                            entity.field_6251 = 0.5f;
                            entity.field_6229 = 0.0f;
                            // These swing values are fixed for every frame, so the arm pose is
                            // static rather than animated across the swing.
                            entity.field_6279 = 4;
                            if (entity instanceof class_1657 pl) pl.field_6266 = class_1268.field_5808;
                    }
                    case DEFENDING -> {
                            if (entity instanceof class_1657 pl) {
                                    // The off-hand item is copied before the shield is placed in
                                    // slot 0, and that copy is put back after rendering.
                                    sOH = pl.method_6079().method_7972();
                                    // Only override the OFF-HAND slot with a shield.
                                    pl.method_31548().field_7544.set(0, new class_1799(class_1802.field_8255));
                                    pl.method_6019(class_1268.field_5810); // start using OFF HAND
                                    // Recruit fakes report blocking only through this flag, so it
                                    // must be set before the draw and cleared afterward.
                                    if (pl instanceof RecruitFakePlayer rfp) rfp.forceBlocking = true;
                            }
                    }
                    case HURT -> {
                            // Red body flash -- vanilla hurt-red-flash uses hurtTime field
                            entity.field_6235 = 10; // drives the vanilla red tint in renderer
                    }
                    case CROUCHING -> {
                            if (entity instanceof class_1657 pl) pl.method_5660(true);
                    }
                    case DYING -> {
                            // field_6213 drives the vanilla death rotation.
                            entity.field_6213 = 10;
                    }
                    default -> {}
            }

            // Render via drawEntity.
            // Put the mouse far along the yaw direction so the entity faces a stable angle.
            float hudRad  = (float)Math.toRadians(playerYawDeg);
            // Pointing the mouse 800px along sin(yaw) fixes the facing; for yaw 45 the offset is
            // about +565px.
            int hudMX = cx + (int)(Math.sin(hudRad) * 800.0);
            // The mouse Y equals the center Y, so the entity gets no vertical head tilt.
            int hudMY = cy; // keep same Y center
            // Compute explicit bounding box so entity is always placed at (cx, cy).
            // Using fixed 1.5:2.5 ratio for both enemy and player scale.
            int boxMinX = cx - (int)(scale * 1.5f);
            // With a scale of 29.6 the box is ±44px wide and 74px tall, and its bottom edge sits
            // on cy, so cy is where the feet stand.
            int boxMaxX = cx + (int)(scale * 1.5f);
            int boxMaxY = cy;
            int boxMinY = cy - (int)(scale * 2.5f);
            // Exceptions are swallowed so one failed entity draw does not abort the whole battle
            // frame, and the entity state is still restored afterward.
            try {
                    // The mixin permits vanilla rendering only while this flag is set; the finally
                    // block resets it even when the draw throws.
                    renderingEntity = true;
                    class_490.method_2486(ctx, boxMinX, boxMinY, boxMaxX, boxMaxY,
                            (int)scale, 0.0f, hudMX, hudMY, entity);
            } catch (Exception ignored) {
            } finally {
                    renderingEntity = false;
            }

            // Restore entity state
            entity.field_6283 = sBH;
            entity.field_6241  = sHY;
            entity.field_6251  = sSwing;
            entity.field_6229  = sNSwing;
            entity.field_6279  = sSwTick;
            if (anim == BattleAnim.CROUCHING && entity instanceof class_1657 pl)
                    pl.method_5660(sneak);
            if (anim == BattleAnim.DEFENDING && entity instanceof class_1657 pl) {
                    // If no off-hand copy was taken, the slot is left empty instead of keeping the
                    // shield.
                    pl.method_31548().field_7544.set(0, sOH != null ? sOH : class_1799.field_8037);
                    pl.method_6021(); // stop item use
                    if (pl instanceof RecruitFakePlayer rfp) rfp.forceBlocking = false;
            }
            if (anim == BattleAnim.SWINGING && entity instanceof class_1657 pl)
                    pl.field_6266 = class_1268.field_5808;
            if (anim == BattleAnim.HURT)
                    entity.field_6235 = 0;
            if (anim == BattleAnim.DYING)
                    entity.field_6213 = 0;
            // The main hand is restored last, after the pose cleanup.
            if (sMH != null && entity instanceof class_1657 pl)
                    pl.method_31548().field_7547
                      .set(pl.method_31548().field_7545, sMH);
    }

    // ── Recruit fake player ──────────────────────────────────────────
    /**
     * Persistent fake player for each named recruit.
     * Created once per recruit name and reused every frame.
     */
    private static final Map<String, RecruitFakePlayer> recruitFakePlayers = new HashMap<>();
    /**
     * Only cleared in clearAll; nothing in this class adds to it.
     */
    private static final Map<String, Object> fakePlayers = new HashMap<>();

    @Environment(EnvType.CLIENT)
    private static final class RecruitFakePlayer extends class_742 {
            // Mutable skin, returned from method_52814().
            private class_8685 skinTex;
            // Set by the DEFENDING animation case so method_6115/method_6039
            // report the entity as blocking while the shield pose is rendered.
            boolean forceBlocking = false;
            RecruitFakePlayer(class_310 mc, String name, class_2960 id) {
                    // Use a stable UUID derived from the recruit's name so that the same recruit always gets the same UUID.
                    super(mc.field_1687,
                            new GameProfile(java.util.UUID.nameUUIDFromBytes(("recruit:" + name).getBytes()),
                                    name.length() > 16 ? name.substring(0, 16) : name));
                    updateSkin(id);
            }
            void updateSkin(class_2960 id) {
                    this.skinTex = new class_8685(id, null, null, null,
                            class_8685.class_7920.field_41123, true);
            }
            @Override public class_8685 method_52814() { return skinTex; }
            /**
             * Every model part is reported as visible, so all skin layers are drawn.
             */
            @Override public boolean method_7348(class_1664 p) { return true; }
            // Return the override flag so DEFENDING posture is actually rendered.
            @Override public boolean method_6115() { return forceBlocking; }
            /**
             * The off hand is always reported as the active hand, to match the shield placed in
             * off-hand slot 0.
             */
            @Override public class_1268 method_6058() { return class_1268.field_5810; }
            @Override public boolean method_6039() { return forceBlocking; }
    }

    // ── PvP fake player ─────────────────────────────────────────────
    @Environment(EnvType.CLIENT)
    private static final class PvpFakePlayer extends class_742 {
        boolean forceBlocking = false; // same pattern as RecruitFakePlayer
        PvpFakePlayer(class_310 mc, java.util.UUID uuid, String name) {
            super(mc.field_1687,
                    new GameProfile(uuid, name.length() > 16 ? name.substring(0, 16) : name));
        }
        /**
         * Looks up the skin from the player list entry on every call, falling back
         * to the default when the network handler or entry is not available.
         */
        @Override
        public class_8685 method_52814() {
            // The skin is looked up on every call, so it updates once the opponent's player-list
            // entry arrives.
            class_634 handler = class_310.method_1551().method_1562();
            if (handler != null) {
                class_640 entry = handler.method_2871(this.method_5667());
                if (entry != null) return entry.method_52810();
            }
            return super.method_52814();
        }
        @Override public boolean method_7348(class_1664 p) { return true; }
        @Override public boolean method_6115() { return forceBlocking; }
        @Override public class_1268 method_6058() { return class_1268.field_5810; }
        @Override public boolean method_6039() { return forceBlocking; }
    }

    // Single cached instance: reused as long as the PvP opponent UUID is the same.
    private static PvpFakePlayer pvpFakePlayer = null;
    private static PvpFakePlayer getPvpFakePlayer(class_310 mc,
            java.util.UUID uuid, String name) {
        // A new fake is built only when the opponent UUID changes; a name change on the same UUID
        // keeps the old profile name.
        if (pvpFakePlayer == null
                || !pvpFakePlayer.method_5667().equals(uuid)) {
            pvpFakePlayer = new PvpFakePlayer(mc, uuid, name);
        }
        return pvpFakePlayer;
    }

    private static void renderRecruitClone(class_332 ctx,
            String recruitName, int cx, int cy, BattleAnim anim) {
            class_310 mc = class_310.method_1551();
            if (mc.field_1724 == null || mc.field_1687 == null) return;

            // Recruit equipped weapon
            class_1799 weapon = class_1799.field_8037; // empty
            String[] rnames   = TurnBattleClientMod.customRecruitNames;
            class_1799[] rweps = TurnBattleClientMod.customRecruitWeapons;
            // The loop is bounded by both arrays, so arrays of different lengths cannot overrun;
            // the first non-empty weapon matching the name wins.
            for (int i = 0; i < rnames.length && i < rweps.length; i++) {
                    if (recruitName.equals(rnames[i]) && rweps[i] != null && !rweps[i].method_7960()) {
                            weapon = rweps[i]; break;
                    }
            }

            // Get or create a persistent fake player for this recruit name.
            class_2960 skinId = com.dalraria.turnbattle.RecruitSkinManager.getSkin(recruitName);
            // The skin ID is passed to the constructor only on first creation; the next line
            // refreshes it on every frame.
            RecruitFakePlayer fake = recruitFakePlayers.computeIfAbsent(recruitName,
                    k -> new RecruitFakePlayer(mc, k, skinId));
            // Keep skin up-to-date
            fake.updateSkin(skinId);

            // Sync rotation in case the player moved/rotated between frames
            fake.field_6283 = mc.field_1724.field_6283;
            fake.field_6241  = mc.field_1724.field_6241;
            // Sync animation progress from local player
            fake.field_6251 = mc.field_1724.field_6251;
            fake.field_6229  = mc.field_1724.field_6229;
            fake.field_6279  = mc.field_1724.field_6279;

                // Player-side yaw, mirrored when the layout is reversed.
                float recruitYaw = com.dalraria.turnbattle.TurnBattleConfig.get().reverseBattleLayout ? -45f : 45f;
                renderEntity(ctx, fake, cx, cy, PLAYER_SCALE, recruitYaw, anim, weapon);
    }

    /**
     * Draw real Minecraft entities for all battle participants and enemies.
     * Called by BattleScreen.render() when 3D mode is active.
     */
    public static void renderBattle3D(class_332 ctx, BattleScreen screen,
            int screenW, int screenH, int textboxH, float tickDelta) {

            class_310 mc = class_310.method_1551();
            if (mc.field_1687 == null) return;

            // ── Player side ───────────────────────────────────────────────
            List<BattleScreen.ParticipantInfo> participants = screen.getParticipants();
            List<UUID> uuids = screen.getParticipantUuids();
            int total = participants.size();

            for (int i = 0; i < total; i++) {
                    BattleScreen.ParticipantInfo p = participants.get(i);
                    UUID uuid = (i < uuids.size()) ? uuids.get(i) : null;

                    int[] pos = participantPos(i, total, screenW, screenH, textboxH, true);
                    // The X position is clamped to at least 55px before the shake is added, so a
                    // row pushed back does not go off the left edge.
                    int cx = Math.max(55, pos[0]) + screen.getPlayerShakeX(i);
                    int cy = pos[1];

                    // Pick rendering anim
                    BattleAnim anim = (uuid != null)
                            ? getAnim(uuid)
                            : BattleAnim.IDLE;
                    // A dead participant shows DYING whatever its stored anim.
                    if (p.hp() <= 0) anim = BattleAnim.DYING;

                    // PvP 3D mode: only render the local player (isMe) on this side.
                    if (screen.isPvpMode() && !p.isMe()) continue;

                    if (isRecruitUuid(uuid)) {
                            // Recruit slot — look up anim by recruit name and render the skinned clone.
                            BattleAnim recruitAnim = getRecruitAnim(p.name());
                            if (p.hp() <= 0) recruitAnim = BattleAnim.DYING;
                            renderRecruitClone(ctx, p.name(), cx, cy, recruitAnim);
                            screen.set3DPlayerPos(i, cx, cy);
                    } else {
                            // Real player — find their live entity.
                            class_1309 target = null;
                            for (class_742 pl : mc.field_1687.method_18456()) {
                                    // uuid is non-null here because a null UUID was sent to the
                                    // recruit branch.
                                    if (pl.method_5667().equals(uuid)) { target = pl; break; }
                            }
                            // Fallback: use the local player directly.
                            if (target == null && p.isMe()) target = mc.field_1724;
                            // Participants with no loaded entity are skipped and get no 3D
                            // position.
                            if (target == null) continue;

                            // Use our tracked equipped-weapon registry so all players show
                            // their equipped item.
                            class_1799 weapon = p.isMe()
                                    ? TurnBattleClientMod.clientEquippedWeapon
                                    : TurnBattleClientMod.getRemoteEquippedWeapon(uuid);
                            float playerYaw = com.dalraria.turnbattle.TurnBattleConfig.get().reverseBattleLayout ? -45f : 45f;
                            renderEntity(ctx, target, cx, cy, PLAYER_SCALE, playerYaw, anim, weapon);
                            screen.set3DPlayerPos(i, cx, cy);
                    }
            }

            // ── Enemy side ────────────────────────────────────────────────
            if (screen.isPvpMode()) {
                    // PvP mode: the opponent is rendered with a persistent fake player instance.
                    java.util.UUID opponentUuid = TurnBattleClientMod.clientPvpOpponentUuid;
                    if (opponentUuid != null) {
                            PvpFakePlayer fake = getPvpFakePlayer(mc, opponentUuid, screen.getEntityName());
                            // Sync rotation from local player (face toward player like a mirror).
                            fake.field_6283 = 180.0f - mc.field_1724.field_6283;
                            fake.field_6241  = 180.0f - mc.field_1724.field_6241;

                            // In PvP the single opponent takes the centered first slot on the
                            // enemy side.
                            int[] pvpPos = participantPos(0, 1, screenW, screenH, textboxH, false);
                            int ecx = pvpPos[0] + screen.getEnemyShakeX(0);
                            BattleAnim pvpAnim = (screen.getEntityHp() <= 0) ? BattleAnim.DYING
                                    : screen.isEnemyHurt(0) ? BattleAnim.HURT : getAnim(opponentUuid);
                            fake.forceBlocking = (pvpAnim == BattleAnim.DEFENDING);
                            // PvP fake player (opponent) faces toward local player — same side as enemies.
                            float pvpEnemyYaw = com.dalraria.turnbattle.TurnBattleConfig.get().reverseBattleLayout ? 60f : -60f;
                            renderEntity(ctx, fake, ecx, pvpPos[1], PLAYER_SCALE, pvpEnemyYaw, pvpAnim, null);
                            screen.set3DEnemyPos(0, ecx, pvpPos[1]);
                    }
                    return; // skip lastKnownEnemies block for PvP mode
            }

            // PVE mode: render each enemy entity from the world
            List<BattleScreen.EnemyInfo> enemies = screen.getEnemies();
            int enemyTotal = enemies.size();
            for (int i = 0; i < enemyTotal; i++) {
                    BattleScreen.EnemyInfo e = enemies.get(i);
                    class_1297 raw = mc.field_1687.method_8469(e.networkId());
                    // Update or use cached entity
                    if (raw instanceof class_1309 mob) {
                            // The entity is cached so an enemy that leaves the client world keeps
                            // rendering in its last state.
                            lastKnownEnemies.put(e.networkId(), mob);
                    } else {
                            raw = lastKnownEnemies.get(e.networkId());
                    }
                    if (!(raw instanceof class_1309 mob)) continue;

                    int[] pos = participantPos(i, enemyTotal, screenW, screenH, textboxH, false);
                    int ecx = pos[0] + screen.getEnemyShakeX(i);
                    // Enemies show only DYING, HURT or IDLE; anims set through setAnim do not
                    // apply to them.
                    BattleAnim anim = (e.hp() <= 0) ? BattleAnim.DYING
                            : screen.isEnemyHurt(i) ? BattleAnim.HURT
                            : BattleAnim.IDLE;
                    float enemyYaw = com.dalraria.turnbattle.TurnBattleConfig.get().reverseBattleLayout ? 60f : -60f;
                    renderEntity(ctx, mob, ecx, pos[1], ENEMY_SCALE, enemyYaw, anim, null);
                    screen.set3DEnemyPos(i, ecx, pos[1]);
            }
    }
}
