/*
 * Runs the enemy-turn dodging phase of a battle on the client, reading and writing nearly all
 * battle state through the shared BattleScreen reference. startEnemyPhase resets bullets, keys and
 * timers, may roll a movement gimmick from the battle element, and shrinks the box to 6x6 so the
 * grow animation plays. tickEnemy then advances one game tick at a time: it moves the soul, spawns
 * and moves bullets, resolves shields, hits and grazes, and sends hits and the soul's normalised
 * position to the server. renderEnemyPhase draws that state each frame, blending from the
 * positions saved at the start of the tick. When bulletTick reaches bulletDuration, endEnemyTurn
 * starts the return animation and reports the hit and graze counts.
 */
package com.dalraria.turnbattle;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_1109;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_7923;

import org.lwjgl.glfw.GLFW;

/**
 * Bullet-hell tick + render for {@link BattleScreen}.
 */
final class BulletHellRenderer {
    /**
     * Holds all battle state except the counters and gimmick fields declared below. Positions on
     * the screen are in pixels and its timers count game ticks. Throughout the file, 9 is the
     * soul's side length: clamps keep soulX within boxX..boxX+width-9, and its centre is soulX +
     * 4.5.
     */
    private final BattleScreen screen;
    BulletHellRenderer(BattleScreen screen) { this.screen = screen; }

    // ── Bullet-hell state ─────────────────────────────────────
    private static final class_2960 BULLET =
            class_2960.method_60655("turnbattle", "textures/gui/bullet.png");

    /**
     * Counts ticks of the active dodging phase. It is not advanced during the spin or the box
     * resize, because tickEnemy returns before the increment. When it reaches bulletDuration the
     * turn ends, and the countdown bar in renderEnemyPhase drains in step with it.
     */
    private int bulletTick;
    private int bulletDuration = 210;
    /**
     * Soul position at the start of the current tick. renderEnemyPhase blends from here to the
     * live position by the frame's partial-tick delta, so movement looks smooth between ticks.
     */
    private float prevSoulX, prevSoulY;
    /**
     * Centre-to-centre distance below which a bullet counts as a graze. Each bullet can graze only
     * once, because of its grazed flag.
     */
    private static final float GRAZE_R = 14.4F;
    /**
     * Both counters are zeroed in startEnemyPhase and written to the result packet in
     * endEnemyTurn.
     */
    private int soulsHit      = 0;
    private int grazeCount    = 0;
    /**
     * Used only to interpolate peer souls: a sample is blended toward its newest position over
     * this span after it arrives.
     */
    private static final long PEER_SOUL_INTERVAL_NANOS = 100_000_000L; // 100 ms
    /**
     * Ticks left until the next soul-position packet. It counts down only while another real
     * player is in the battle.
     */
    private int soulPosSendCooldown = 0;
    private static final int SLASH_THICK = 16;   // px half-width of Kris Swipe attack zone
    private static final int WARN_TICKS  = 20;   // ticks before a bullet becomes active

    /**
     * startEnemyPhase resets this to the middle lane whenever Dark Lines is rolled.
     */
    private int gimmickLineIndex = 1;   // Dark Lines: which of 3 lanes (0=top, 1=mid, 2=bot)
    private int gimmickShieldDir = 0;   // Nature Shield: 0=up,1=right,2=down,3=left
    /**
     * A jump sets this to -4.5, and gravity adds 0.3 each tick; positive values move the soul
     * down.
     */
    private float gimmickSoulVY  = 0;   // Ice platformer: vertical velocity


    /**
     * Advances one tick of the enemy phase. The steps run in a fixed order: snapshot positions,
     * hold during the spin or resize, check the timer, move the soul, spawn, activate pending
     * bullets, move, convert slash markers, tick slashes, cull, collide, then run timers, dash,
     * rings and sync. Collisions use positions after this tick's movement, and a bullet removed by
     * the cull is never tested.
     */
    void tickEnemy() {
        // The snapshot is taken before anything moves, so prev-to-current spans exactly this
        // tick's motion for the soul, enemy bullets and player bullets alike.
        prevSoulX = screen.soulX;
        prevSoulY = screen.soulY;
        for (Bullet b : screen.bullets) { b.prevX = b.x; b.prevY = b.y; }
        for (Bullet b : screen.playerBullets) { b.prevX = b.x; b.prevY = b.y; }

        // Pins the soul at the centre point until drSpinTick reaches 12. For a screen height of
        // 400, cy = (20 + 265) / 2 + 5 = 147, so soulY = 142.5. Returning here also keeps
        // bulletTick from starting.
        if (screen.drSpinTick < 12) {
            // Keep soul frozen at box centre until spin animation finishes
            int cx = screen.getWidth() / 2;
            int cy = (20 + (screen.getHeight() - 82 - 53)) / 2 + 5;
            screen.soulX = cx - 9 / 2.0f;
            screen.soulY = cy - 9 / 2.0f;
            return;
        }
        // While the box is still growing, boxX and boxY follow the current size, and the soul
        // stays centred in that size. For a 6-wide box centred at x 200, boxX = 197 and soulX =
        // 197 + (6 - 9) / 2 = 195.5. The early return again keeps the timer stopped.
        if (screen.currentBoxWidth != screen.targetBoxWidth
                || screen.currentBoxHeight != screen.targetBoxHeight) {
            int centerX = screen.getWidth() / 2;
            int centerY = (20 + (screen.getHeight() - 82 - 53)) / 2 + 5;
            int boxDrawX = centerX - screen.currentBoxWidth / 2;
            int boxDrawY = centerY - screen.currentBoxHeight / 2;
            screen.boxX = boxDrawX;
            screen.boxY = boxDrawY;
            screen.soulX = screen.boxX + (screen.currentBoxWidth  - 9) / 2.0f;
            screen.soulY = screen.boxY + (screen.currentBoxHeight - 9) / 2.0f;
            return;
        }

        // Pre-increment: the tick on which bulletTick becomes 210 ends the turn before any
        // spawning. As a result, BulletPatterns sees ticks 1 through 209.
        if (++bulletTick >= bulletDuration) {
            endEnemyTurn();
            return;
        }

        // ── Soul movement per gimmick ─────────────────────────
        switch (screen.activeGimmick) {
            case ICE_PLATFORMER -> tickIcePlatformer();
            case NATURE_SHIELD  -> tickNatureShield();
            case DARK_LINES     -> tickDarkLines();
            case LIGHT_SHOOTER  -> tickLightShooter();
            default -> {
                // While a feather dash is running, WASD is ignored and the soul is moved by the
                // dash velocity later in this method. Both clamps use the target size minus 9, so
                // the whole soul stays inside the box.
                if (screen.featherDashIframes <= 0) {
                    if (screen.keyW) screen.soulY -= screen.effectiveSoulSpeed();
                    if (screen.keyS) screen.soulY += screen.effectiveSoulSpeed();
                    if (screen.keyA) screen.soulX -= screen.effectiveSoulSpeed();
                    if (screen.keyD) screen.soulX += screen.effectiveSoulSpeed();
                    screen.soulX = BattleScreen.clamp(screen.soulX, screen.boxX, screen.boxX + screen.targetBoxWidth  - 9);
                    screen.soulY = BattleScreen.clamp(screen.soulY, screen.boxY, screen.boxY + screen.targetBoxHeight - 9);
                }
            }
        }
        // Saved after the gimmick step, so tickIcePlatformer compares W against the previous tick.
        // A jump therefore fires only on the tick W goes down.
        prevKeyW = screen.keyW;

        // ── Spawn step ──
        if (screen.activeGimmick != BattleScreen.GimmickType.NATURE_SHIELD) {
            // Normal / Ice / Light / Dark → pattern pool
            int beforeCount = screen.bullets.size();
            // BulletPatterns appends new bullets to the shared list and gets the soul position for
            // aiming. beforeCount marks where this tick's additions start, so only those are
            // checked for a warning.
            BulletPatterns.spawn(screen.patternIndex, bulletTick, screen.boxX, screen.boxY,
                    screen.targetBoxWidth, screen.targetBoxHeight,
                    screen.soulX, screen.soulY, screen.bullets, screen.bulletSpeedMult);
            // Any spawned bullet that starts inside the battle box gets
            // a warning delay so the player has time to react.
            final float INSIDE_MARGIN = 6f;
            // A bullet counts as inside only if its centre is more than 6 px from every edge.
            // Bullets spawned on or outside the edge fly in at once. Inside spawns wait WARN_TICKS
            // (20) ticks with active false, and inactive bullets are skipped by both the move loop
            // and the collision loop.
            for (int i = beforeCount; i < screen.bullets.size(); i++) {
                Bullet b = screen.bullets.get(i);
                if (b.size >= 990f) continue;   // slash bullets manage their own warning
                boolean inside = b.x > screen.boxX + INSIDE_MARGIN
                              && b.x < screen.boxX + screen.targetBoxWidth  - INSIDE_MARGIN
                              && b.y > screen.boxY + INSIDE_MARGIN
                              && b.y < screen.boxY + screen.targetBoxHeight - INSIDE_MARGIN;
                if (inside) {
                    b.pendingTicks = WARN_TICKS;
                    b.active = false;
                    // Matching prev to the spawn point keeps the first rendered frame from
                    // blending from some other position.
                    b.prevX = b.x; b.prevY = b.y;
                }
            }
        } else {
            // Nature Shield — one bullet at a time
            boolean hasBullet = screen.bullets.stream().anyMatch(b -> b.active);
            // Only one active bullet may exist at a time. For example, direction 1 puts a bullet
            // 10 px right of the box at the soul's centre height, moving left at 4.5 times
            // bulletSpeedMult. Direction 3 mirrors it from the left, and directions 0 and 2 come
            // from above and below.
            if (!hasBullet) {
                // Spawn 1 random bullet from a random direction
                float scx = screen.soulX + 9 / 2f, scy = screen.soulY + 9 / 2f;
                int dir = BulletPatterns.RNG.nextInt(4);
                Bullet b = new Bullet();
                b.size   = 5f;
                b.active = true;
                float speed = 4.5f * screen.bulletSpeedMult;
                switch (dir) {
                    case 0 -> { b.x = scx; b.y = screen.boxY - 10; b.vx = 0; b.vy = speed; }
                    case 1 -> { b.x = screen.boxX + screen.targetBoxWidth + 10; b.y = scy; b.vx = -speed; b.vy = 0; }
                    case 2 -> { b.x = scx; b.y = screen.boxY + screen.targetBoxHeight + 10; b.vx = 0; b.vy = -speed; }
                    case 3 -> { b.x = screen.boxX - 10; b.y = scy; b.vx = speed; b.vy = 0; }
                }
                b.prevX = b.x; b.prevY = b.y;
                screen.bullets.add(b);
            }
        }

        // Ticking pending bullets — transition to active and reset trail when warning expires
        for (Bullet b : screen.bullets) {
            if (b.pendingTicks > 0) {
                // The pre-decrement activates the bullet on the tick the count reaches zero. The
                // move loop just below then gives it its first step in the same tick.
                if (--b.pendingTicks == 0) { b.active = true; b.prevX = b.x; b.prevY = b.y; }
            }
        }

        // Move bullets (accelerating)
        for (Bullet b : screen.bullets) {
            if (!b.active) continue;
            // Acceleration is added to velocity before position. A bullet with vx 1 and ax 0.5
            // moves 1.5 px on its first tick, 2 on its second, and so on. Player bullets below
            // move at constant velocity.
            b.vx += b.ax; b.vy += b.ay;
            b.x += b.vx; b.y += b.vy;
        }
        for (Bullet pb : screen.playerBullets) {
            if (!pb.active) continue;
            pb.x += pb.vx; pb.y += pb.vy;
        }

        // Spawn Kris slashes for slash-bullets, retire them
        for (Bullet b : screen.bullets) {
            if (!b.active) continue;
            // A bullet of size exactly 990 is a marker rather than a projectile. On its first
            // active tick it becomes a KrisSlash, with type taken from vx truncated to int and
            // position from vy. It is then deactivated, so the cull below removes it.
            if (b.size == 990f) {
                screen.krisSlashes.add(new BattleScreen.KrisSlash((int) b.vx, b.vy));  // vx = type, vy = pos
                b.active = false;
            }
        }

        // Tick slashes
        screen.krisSlashes.forEach(s -> {
            // s.tick++ yields the old value, so the sound plays exactly once, on the tick the
            // count crosses 15. That is when krisSlashHits starts being tested. A slash warns for
            // ticks 0 to 14, strikes from 15 to 20, and is removed once it reaches 21.
            int prev = s.tick++;
            if (s.tick >= 21) s.active = false;
            if (prev < 15 && s.tick >= 15 && screen.getClient() != null && screen.getClient().field_1724 != null)
                screen.getClient().field_1724.method_5783(class_7923.field_41172.method_10223(
                        class_2960.method_60655("turnbattle", "slash")), 1f, 1f);
        });
        screen.krisSlashes.removeIf(s -> !s.active);

        // Remove expired bullets
        screen.bullets.removeIf(b ->
                !(b.active || b.pendingTicks > 0)
                || b.x < screen.boxX - 30 || b.x > screen.boxX + 160 + 30 || b.y < screen.boxY - 30 || b.y > screen.boxY + 120 + 30);
        screen.playerBullets.removeIf(b ->
                !b.active || b.x < screen.boxX - 30 || b.x > screen.boxX + 160 + 30
                || b.y < screen.boxY - 30 || b.y > screen.boxY + 120 + 30);

        // Collision: enemy bullets vs soul
        float scx = screen.soulX + 9 / 2f, scy = screen.soulY + 9 / 2f;
        for (Bullet b : screen.bullets) {
            if (!b.active) continue;

            // Nature Shield: bullet within shield area is destroyed
            if (screen.activeGimmick == BattleScreen.GimmickType.NATURE_SHIELD && checkShieldCollision(b)) {
                b.active = false;
                continue;
            }

            // Light Shooter: player bullet can destroy enemy bullet
            if (screen.activeGimmick == BattleScreen.GimmickType.LIGHT_SHOOTER) {
                // Uses a circle overlap: the centre distance must be below the sum of both sizes.
                // Both bullets are deactivated on the first match. After that the player bullet is
                // skipped for every later enemy bullet, so it can destroy at most one.
                for (Bullet pb : screen.playerBullets) {
                    if (!pb.active) continue;
                    float dx = pb.x - b.x, dy = pb.y - b.y;
                    if (Math.sqrt(dx * dx + dy * dy) < pb.size + b.size) {
                        b.active = false; pb.active = false; break;
                    }
                }
                if (!b.active) continue;
            }

            float dx = b.x - scx, dy = b.y - scy;
            // Slash-marker sizes are excluded from rings, hits and grazes. Slash damage comes from
            // krisSlashHits instead.
            if (b.size >= 990f) continue;

            // Shield rings destroy enemy bullets
            boolean destroyedByRing = false;
            // Each ring is {x, y, radius, alpha}. Any bullet whose centre lies within the current
            // radius is destroyed, and the radius grows every tick further down.
            for (float[] ring : screen.shieldRings) {
                float rdx = b.x - ring[0], rdy = b.y - ring[1];
                if (Math.sqrt(rdx*rdx + rdy*rdy) <= ring[2]) {
                    b.active = false; destroyedByRing = true; break;
                }
            }
            if (destroyedByRing) continue;

            // The hurtbox is the soul square inset by 2.7 px on each side, leaving a 3.6 px
            // square. It must overlap the bullet's square of half-width size. With soulX 100 and a
            // bullet at x 108 of size 3, 102.7 < 111 and 106.3 > 105, so the two overlap
            // horizontally.
            if (screen.iframeTicks <= 0) {
                float hitInset = 9 * 0.3f;
                float hx1 = screen.soulX + hitInset;
                float hy1 = screen.soulY + hitInset;
                float hx2 = screen.soulX + 9 - hitInset;
                float hy2 = screen.soulY + 9 - hitInset;
                if (hx1 < b.x + b.size && hx2 > b.x - b.size
                        && hy1 < b.y + b.size && hy2 > b.y - b.size) {
                    b.active = false;
                    // 22 ticks of invulnerability. The decrement after this loop makes 21 the
                    // first value a frame sees, which drives both the flicker and the red flash in
                    // renderEnemyPhase.
                    screen.iframeTicks = 22;
                    soulsHit++;
                    if (screen.partyMemberLabel == null)
                        screen.setVesselAnim(screen.localParticipantIndex(), 6);
                    // The hit packet carries enemyDmgPerHit. The continue skips the graze check,
                    // so a bullet that hits never also grants TP.
                    class_2540 hbuf = PacketByteBufs.create();
                    hbuf.method_52941(screen.enemyDmgPerHit);
                    Net121.sendToServer(TurnBattleMod.SOUL_HIT, hbuf);
                    continue;
                }
            }
            // Graze detection
            if (!b.grazed && Math.sqrt(dx*dx + dy*dy) < GRAZE_R) {
                b.grazed = true;
                grazeCount++;
                int baseIQ = TurnBattleClientMod.clientPlayerStats.iq;
                int weaponIQBonus = 0;
                if (TurnBattleClientMod.clientEquippedWeapon != null
                        && !TurnBattleClientMod.clientEquippedWeapon.method_7960()) {
                    WeaponStats ws = WeaponStats.fromStack(TurnBattleClientMod.clientEquippedWeapon);
                    if (ws != null) weaponIQBonus = ws.netStatBonus(3);
                }
                if (TurnBattleClientMod.clientEquippedArmor != null) {
                    for (class_1799 piece : TurnBattleClientMod.clientEquippedArmor) {
                        if (piece != null && !piece.method_7960()) {
                            ArmorStats as = ArmorStats.fromStack(piece);
                            if (as != null && as.bonusStat == 3) weaponIQBonus += as.bonusAmt;
                        }
                    }
                }
                float grazeTP = 1.0f + (baseIQ + weaponIQBonus) * 0.125f;
                if (!screen.darknessConstricting)
                    screen.playerTp = Math.min(screen.playerTpMax, screen.playerTp + grazeTP);
                // renderEnemyPhase draws the graze ring while this is above zero.
                screen.grazeRingTick = 5;
                class_310.method_1551().method_1483()
                        .method_4873(class_1109.method_4757(TurnBattleSounds.GRAZE, 1.0f, 1.0f));
            }
        }

        // Counted down after the collision pass, so a bullet hit set in this tick has already lost
        // one tick by the time it is drawn.
        if (screen.iframeTicks > 0) screen.iframeTicks--;

        // Feather dash cooldown + movement damping
        if (screen.featherDashCooldown > 0) screen.featherDashCooldown--;
        // A dash moves the soul by its velocity, clamped to the box, then damps the velocity by
        // 0.7 each tick (10, 7, 4.9, and so on). In the default gimmick, key movement resumes once
        // featherDashIframes reaches 0.
        if (screen.featherDashIframes > 0) {
            screen.featherDashIframes--;
            screen.soulX = BattleScreen.clamp(screen.soulX + screen.featherDashVX, screen.boxX, screen.boxX + screen.targetBoxWidth  - 9);
            screen.soulY = BattleScreen.clamp(screen.soulY + screen.featherDashVY, screen.boxY, screen.boxY + screen.targetBoxHeight - 9);
            screen.featherDashVX *= 0.7f;
            screen.featherDashVY *= 0.7f;
        }

        // Tick shield rings
        for (float[] ring : screen.shieldRings) { ring[2] += 2f; ring[3] -= 0.08f; }
        screen.shieldRings.removeIf(r -> r[3] <= 0f);

        // Soul position sync to other real players — send normalised position
        if (screen.getClient() != null && screen.getClient().method_1562() != null) {
            // participants and participantUuids are read as parallel lists. A real peer is any
            // other participant whose index has a non-null UUID, and the size check guards against
            // a shorter UUID list.
            boolean hasOtherRealPlayer = false;
            for (int i = 0; i < screen.participants.size(); i++)
                if (!screen.participants.get(i).isMe()
                        && i < screen.participantUuids.size() && screen.participantUuids.get(i) != null) {
                    hasOtherRealPlayer = true; break;
                }
            // Short-circuiting means the cooldown only runs down while a peer exists. The position
            // is sent as a fraction of the box, so each receiver can map it onto its own box. A
            // soul at boxX + 80 in a 160-wide box sends 0.5. A zero-size box sends 0.5 instead of
            // dividing by zero.
            if (hasOtherRealPlayer && --this.soulPosSendCooldown <= 0) {
                this.soulPosSendCooldown = 2;   // ~10 Hz
                float relX = screen.targetBoxWidth  > 0 ? (screen.soulX - screen.boxX) / (float) screen.targetBoxWidth  : 0.5f;
                float relY = screen.targetBoxHeight > 0 ? (screen.soulY - screen.boxY) / (float) screen.targetBoxHeight : 0.5f;
                class_2540 posBuf = PacketByteBufs.create();
                posBuf.method_52941(relX);
                posBuf.method_52941(relY);
                Net121.sendToServer(TurnBattleMod.SOUL_POS_SYNC, posBuf);
            }
        }
    }

    // ── Gimmick helpers ───────────────────────────────────────
    private boolean prevKeyW;

    /**
     * Gravity platformer step. The soul counts as grounded within 2 px of the floor at boxY +
     * height - 9. Releasing W halves upward speed each tick: a jump gives -4.2 after gravity, then
     * -1.8 and -0.6 on release, then snaps to 0 and falls.
     */
    void tickIcePlatformer() {
        // W = jump, A/D = walk, gravity pulls down
        boolean onGround = screen.soulY >= screen.boxY + screen.targetBoxHeight - 9 - 2;
        if (screen.keyW && !prevKeyW && onGround) gimmickSoulVY = -4.5f;
        // Reduce jump if W released mid-air
        if (!screen.keyW && gimmickSoulVY < 0) {
            gimmickSoulVY *= 0.5f;
            if (gimmickSoulVY > -0.5f) gimmickSoulVY = 0; // snap to 0 near apex
        }
        gimmickSoulVY += 0.3f;
        screen.soulY += gimmickSoulVY;
        // Landing pins the soul to the floor and zeroes the velocity. The final clamp also stops
        // it at the top edge, but the velocity there stays negative until gravity reverses it.
        if (screen.soulY >= screen.boxY + screen.targetBoxHeight - 9) {
            screen.soulY = screen.boxY + screen.targetBoxHeight - 9;
            gimmickSoulVY = 0;
        }
        if (screen.keyA) screen.soulX -= screen.effectiveSoulSpeed();
        if (screen.keyD) screen.soulX += screen.effectiveSoulSpeed();
        screen.soulX = BattleScreen.clamp(screen.soulX, screen.boxX, screen.boxX + screen.targetBoxWidth - 9);
        screen.soulY = BattleScreen.clamp(screen.soulY, screen.boxY, screen.boxY + screen.targetBoxHeight - 9);
    }

    /**
     * When several keys are held, priority is W, then D, then S, then A. With no key held the last
     * direction is kept.
     */
    void tickNatureShield() {
        // W=up, D=right, S=down, A=left — any held key sets the shield direction
        if      (screen.keyW) gimmickShieldDir = 0;
        else if (screen.keyD) gimmickShieldDir = 1;
        else if (screen.keyS) gimmickShieldDir = 2;
        else if (screen.keyA) gimmickShieldDir = 3;
    }

    /**
     * Lane centres for a 120-high box are boxY + 20, 60 and 100, and the soul sits 4 px above
     * each, since 9 / 2 is integer division. Clearing keyW and keyS limits each press to one lane
     * step. Only the horizontal axis is clamped, because the lane sets the vertical one.
     */
    void tickDarkLines() {
        // W/S snap between 3 horizontal lanes
        if (screen.keyW && gimmickLineIndex > 0) { gimmickLineIndex--; screen.keyW = false; }
        if (screen.keyS && gimmickLineIndex < 2) { gimmickLineIndex++; screen.keyS = false; }
        int lineY = screen.boxY + gimmickLineIndex * screen.targetBoxHeight / 3 + screen.targetBoxHeight / 6;
        screen.soulY = lineY - 9 / 2;
        if (screen.keyA) screen.soulX -= screen.effectiveSoulSpeed();
        if (screen.keyD) screen.soulX += screen.effectiveSoulSpeed();
        screen.soulX = BattleScreen.clamp(screen.soulX, screen.boxX, screen.boxX + screen.targetBoxWidth - 9);
    }

    /**
     * Reads Space and Enter directly from the window handle instead of the screen's key flags.
     * spacePressed is cleared only once both keys are up; it is set to true outside this method.
     */
    void tickLightShooter() {
        // 4-way movement
        if (screen.keyW) screen.soulY -= screen.effectiveSoulSpeed();
        if (screen.keyS) screen.soulY += screen.effectiveSoulSpeed();
        if (screen.keyA) screen.soulX -= screen.effectiveSoulSpeed();
        if (screen.keyD) screen.soulX += screen.effectiveSoulSpeed();
        screen.soulX = BattleScreen.clamp(screen.soulX, screen.boxX, screen.boxX + screen.targetBoxWidth  - 9);
        screen.soulY = BattleScreen.clamp(screen.soulY, screen.boxY, screen.boxY + screen.targetBoxHeight - 9);
        // Release the fire flag once neither Space nor Enter is held
        long win = class_310.method_1551().method_22683().method_4490();
        boolean spaceHeld = GLFW.glfwGetKey(win, GLFW.GLFW_KEY_SPACE) == GLFW.GLFW_PRESS
                         || GLFW.glfwGetKey(win, GLFW.GLFW_KEY_ENTER) == GLFW.GLFW_PRESS;
        if (!spaceHeld) screen.spacePressed = false;
    }

    /**
     * The shield centre sits 15 px from the soul centre in gimmickShieldDir. A bullet is blocked
     * when its centre lies within its size plus 8; for a size-5 bullet that is 13 px. The 8
     * matches the 16 px square drawn for the shield in renderEnemyPhase.
     */
    boolean checkShieldCollision(Bullet b) {
        float scx = screen.soulX + 9 / 2f, scy = screen.soulY + 9 / 2f;
        float shieldDist = 15f;
        float shieldX = scx, shieldY = scy;
        switch (gimmickShieldDir) {
            case 0 -> shieldY -= shieldDist;
            case 1 -> shieldX += shieldDist;
            case 2 -> shieldY += shieldDist;
            case 3 -> shieldX -= shieldDist;
        }
        float dx = b.x - shieldX, dy = b.y - shieldY;
        return Math.sqrt(dx*dx + dy*dy) < b.size + 8f;
    }

    void renderGrazeRing(class_332 ctx, float rSoulX, float rSoulY) {
        // grazeRingTick starts at 5, and progress runs from 0 at 5 to 1 at 0. With prev 4, current
        // 3 and delta 0.5, smoothTick is 3.5, giving a progress of 0.3.
        float smoothTick = screen.grazeRingTickPrev + (screen.grazeRingTick - screen.grazeRingTickPrev) * screen.lastRenderDelta;
        float progress = 1f - (smoothTick / 5f);
        screen.renderGrazeRingAt(ctx, rSoulX + 9 / 2f, rSoulY + 9 / 2f, progress, 0.8f);
    }


    /**
     * Draws one frame of the enemy phase, using tick positions blended by delta. Draw order sets
     * layering: lanes, the timer bar, bullets, clipped slashes, the soul with peers and shield,
     * warnings, the graze ring, flashes, rings, and finally prompts. Slash hits are also resolved
     * here rather than in tickEnemy.
     */
    void renderEnemyPhase(class_332 ctx, float delta) {
        float rSoulX = prevSoulX + (screen.soulX - prevSoulX) * delta;
        float rSoulY = prevSoulY + (screen.soulY - prevSoulY) * delta;

        // Draw Dark Lines lanes
        if (screen.activeGimmick == BattleScreen.GimmickType.DARK_LINES) {
            for (int i = 0; i < 3; i++) {
                // Uses the same lane formula as tickDarkLines, so the lines run through the lane
                // centres the soul snaps to.
                int lineY = screen.boxY + i * screen.targetBoxHeight / 3 + screen.targetBoxHeight / 6;
                ctx.method_25294(screen.boxX, lineY - 1, screen.boxX + screen.targetBoxWidth, lineY + 1, 0xFFAA00FF);
            }
        }

        // Countdown bar (only during combat)
        if (screen.currentBoxWidth == screen.targetBoxWidth
                && screen.currentBoxHeight == screen.targetBoxHeight
                && bulletTick > 0) {
            // Shown only after the box has finished growing and the timer has started. With a
            // 160-wide box at tick 105 of 210, 80 px of the green bar remains.
            float prog = (float)bulletTick / bulletDuration;
            ctx.method_25294(screen.boxX, screen.boxY - 3 - 5, screen.boxX + screen.targetBoxWidth, screen.boxY - 3 - 1, 0xFF222222);
            ctx.method_25294(screen.boxX, screen.boxY - 3 - 5, screen.boxX + (int)(screen.targetBoxWidth * (1f - prog)), screen.boxY - 3 - 1, 0xFF44FF44);
        }

        int bulletColor = screen.battleElement.getBulletColor();
        // The element colour is split from 0xRRGGBB into 0 to 1 channels. The shader colour tints
        // every bullet texture drawn until it is reset below.
        float r = ((bulletColor >> 16) & 0xFF) / 255f;
        float g = ((bulletColor >> 8)  & 0xFF) / 255f;
        float blu = (bulletColor & 0xFF) / 255f;
        RenderSystem.setShaderColor(r, g, blu, 1f);
        for (Bullet b : screen.bullets) {
            if (!b.active) continue;
            float rx = b.prevX + (b.x - b.prevX) * delta;
            float ry = b.prevY + (b.y - b.prevY) * delta;
            // Each bullet is drawn as a square of side 2 × size centred on it. A size-5 bullet at
            // (100, 50) covers 95 to 105 and 45 to 55.
            int bx = (int)(rx - b.size);
            int by = (int)(ry - b.size);
            int bs = (int)(b.size * 2);
            ctx.method_25293(BULLET, bx, by, bs, bs, 0f, 0f, 16, 16, 16, 16);
        }
        if (screen.activeGimmick == BattleScreen.GimmickType.LIGHT_SHOOTER) {
            RenderSystem.setShaderColor(1f, 1f, 0.0f, 1f);
            for (Bullet pb : screen.playerBullets) {
                if (!pb.active) continue;
                float rx = pb.prevX + (pb.x - pb.prevX) * delta;
                float ry = pb.prevY + (pb.y - pb.prevY) * delta;
                int bx = (int)(rx - pb.size);
                int by = (int)(ry - pb.size);
                int bs = (int)(pb.size * 2);
                ctx.method_25293(BULLET, bx, by, bs, bs, 0f, 0f, 16, 16, 16, 16);
            }
        }
        // Resets the tint so the slashes, soul and text are drawn in their own colours.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

        // Draw Kris slashes (clipped to box, drawn under soul)
        if (!screen.krisSlashes.isEmpty()) {
            ctx.method_44379(screen.boxX, screen.boxY, screen.boxX + screen.targetBoxWidth, screen.boxY + screen.targetBoxHeight);
            for (BattleScreen.KrisSlash ks : screen.krisSlashes) {
                renderKrisSlash(ctx, ks, screen.boxX, screen.boxY, screen.targetBoxWidth, screen.targetBoxHeight);
                // Uses the live soul position, not the interpolated one. Because this runs every
                // frame, the check repeats until a hit sets iframeTicks to 22, and then sends the
                // same hit packet as a bullet hit.
                if (ks.tick >= 15 && screen.iframeTicks <= 0
                        && krisSlashHits(ks, screen.soulX, screen.soulY, screen.boxX, screen.boxY,
                                         screen.targetBoxWidth, screen.targetBoxHeight)) {
                    screen.iframeTicks = 22; soulsHit++;
                    if (screen.partyMemberLabel == null) screen.setVesselAnim(screen.localParticipantIndex(), 6);
                    class_2540 hbuf = PacketByteBufs.create();
                    hbuf.method_52941(screen.enemyDmgPerHit); Net121.sendToServer(TurnBattleMod.SOUL_HIT, hbuf);
                }
            }
            ctx.method_44380();
        }

        // Draw soul (flicker during i-frames)
        boolean showSoul = (screen.iframeTicks == 0 || (screen.iframeTicks / 3 % 2 == 0)) && !screen.soulLeaving;
        if (showSoul) {
            class_2960 soulTexture = null;
            switch (screen.activeGimmick) {
                case ICE_PLATFORMER -> soulTexture = TurnBattleClientMod.simplifiedSouls
                        ? class_2960.method_60655("turnbattle", "textures/souls/bluesoulsimple.png")
                        : class_2960.method_60655("turnbattle", "textures/souls/bluesoul.png");
                case NATURE_SHIELD  -> soulTexture = TurnBattleClientMod.simplifiedSouls
                        ? class_2960.method_60655("turnbattle", "textures/souls/greensoulsimple.png")
                        : class_2960.method_60655("turnbattle", "textures/souls/greensoul.png");
                case DARK_LINES     -> soulTexture = TurnBattleClientMod.simplifiedSouls
                        ? class_2960.method_60655("turnbattle", "textures/souls/purplesoulsimple.png")
                        : class_2960.method_60655("turnbattle", "textures/souls/purplesoul.png");
                case LIGHT_SHOOTER  -> soulTexture = TurnBattleClientMod.simplifiedSouls
                        ? class_2960.method_60655("turnbattle", "textures/souls/yellowsoulupsidedownsimple.png")
                        : class_2960.method_60655("turnbattle", "textures/souls/yellowsoulupsidedown.png");
                // Without a gimmick the player's soul type supplies the texture. If there is none,
                // the ICONS sprite is drawn instead.
                default -> {
                    if (screen.playerSoul != null)
                        soulTexture = screen.playerSoul.getTexture();
                }
            }
            if (soulTexture != null)
                ctx.method_25290(soulTexture, (int)rSoulX, (int)rSoulY, 0f, 0f, 9, 9, 9, 9);
            else
                ctx.method_25302(BattleScreen.ICONS, (int)rSoulX, (int)rSoulY, 52, 0, 9, 9);

            // Draw other real players' souls (translucent ghost)
            if (!screen.peerSoulPos.isEmpty()) {
                long nowNanos = System.nanoTime();
                for (Map.Entry<UUID, BattleScreen.PeerSoulSample> entry : screen.peerSoulPos.entrySet()) {
                    UUID peerId = entry.getKey();
                    // Peers are matched to participants through their position in
                    // participantUuids; unknown or out-of-range ids are skipped. A missing soul
                    // type falls back to the red soul texture.
                    int peerIdx = screen.participantUuids.indexOf(peerId);
                    if (peerIdx < 0 || peerIdx >= screen.participants.size()) continue;
                    SoulType peerSoulType = screen.participants.get(peerIdx).soul();
                    class_2960 peerTex = peerSoulType != null
                            ? peerSoulType.getTexture()
                            : class_2960.method_60655("turnbattle", "textures/souls/redsoul.png");
                    BattleScreen.PeerSoulSample s = entry.getValue();
                    // 50 ms after a sample arrives, peerT is 0.5 and the ghost sits halfway
                    // between the previous and current positions. From 100 ms on it holds at the
                    // current position. The fractions are scaled by this client's own box.
                    float peerT = Math.min(1f, (nowNanos - s.receivedAtNanos) / (float) PEER_SOUL_INTERVAL_NANOS);
                    float relX = s.prevX + (s.curX - s.prevX) * peerT;
                    float relY = s.prevY + (s.curY - s.prevY) * peerT;
                    float peerX = screen.boxX + relX * screen.targetBoxWidth;
                    float peerY = screen.boxY + relY * screen.targetBoxHeight;
                    RenderSystem.enableBlend();
                    // Each ghost is drawn at 0.6 alpha, and the colour is reset straight after so
                    // later draws stay opaque.
                    RenderSystem.setShaderColor(1f, 1f, 1f, 0.6f);
                    ctx.method_25290(peerTex, (int)peerX, (int)peerY, 0f, 0f, 9, 9, 9, 9);
                    RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
                }
            }

            // Nature Shield visual
            if (screen.activeGimmick == BattleScreen.GimmickType.NATURE_SHIELD) {
                // The shield uses the same 15 px offset as checkShieldCollision, but from the
                // interpolated soul, truncated to whole pixels.
                float scx = rSoulX + 9 / 2f, scy = rSoulY + 9 / 2f;
                float shieldDist = 15f;
                int shieldX = (int)scx, shieldY = (int)scy;
                switch (gimmickShieldDir) {
                    case 0 -> shieldY -= shieldDist;
                    case 1 -> shieldX += shieldDist;
                    case 2 -> shieldY += shieldDist;
                    case 3 -> shieldX -= shieldDist;
                }
                ctx.method_25294(shieldX - 8, shieldY - 8, shieldX + 8, shieldY + 8, 0xFF00FF00);
            }
        }

        // Warning "!" above bullets still in their warning phase
        for (Bullet b : screen.bullets) {
            if (b.pendingTicks <= 0) continue;
            // Each marker flashes on for three ticks and off for three. Its opacity rises from 0.4
            // at 20 pending ticks to full at 17, since (20 - 17) / 5 + 0.4 is capped at 1. Its
            // position is clamped inside the box, so warnings for bullets near an edge stay
            // visible.
            boolean flash = (b.pendingTicks / 3) % 2 == 0;
            if (!flash) continue;
            float fade = Math.min(1f, (WARN_TICKS - b.pendingTicks) / 5f + 0.4f);
            int alpha = (int)(255 * fade);
            int col = (alpha << 24) | 0xFF3333;
            int mx = (int)Math.max(screen.boxX + 2, Math.min(screen.boxX + screen.targetBoxWidth  - 6, b.x));
            int my = (int)Math.max(screen.boxY + 2, Math.min(screen.boxY + screen.targetBoxHeight - 6, b.y));
            ctx.method_27535(screen.getTextRenderer(),
                    class_2561.method_43470("!").method_27692(class_124.field_1061), mx, my - 4, col);
        }

        // Graze ring
        if (showSoul && screen.grazeRingTick > 0) renderGrazeRing(ctx, rSoulX, rSoulY);

        // Red flash right after taking a hit
        if (screen.iframeTicks > 18) {
            ctx.method_25294(screen.boxX, screen.boxY, screen.boxX + 160, screen.boxY + 120, 0x44FF0000);
        }
        if (screen.featherDashIframes > 0) {
            ctx.method_25294(screen.boxX, screen.boxY, screen.boxX + screen.targetBoxWidth, screen.boxY + screen.targetBoxHeight, 0x3300AAFF);
        }

        // Draw shield rings
        for (float[] ring : screen.shieldRings) {
            // Alpha is ring[3] × 220, so 0.5 gives 110. The circle is built from 16 spokes π/8
            // apart, each drawn as 2 px dots at four radii from radius - 3 to radius, to give a
            // thick outline.
            int alpha = (int)(ring[3] * 220);
            if (alpha <= 0) continue;
            int col = (alpha << 24) | 0xFFFFFF;
            int cx = (int)ring[0], cy = (int)ring[1], radius = (int)ring[2];
            // Approximate circle with 16 points per radius step
            for (int seg = 0; seg < 16; seg++) {
                double angle = seg * Math.PI / 8.0;
                for (int ri = radius - 3; ri <= radius; ri++) {
                    if (ri < 0) continue;
                    int px = cx + (int)(Math.cos(angle) * ri);
                    int py = cy + (int)(Math.sin(angle) * ri);
                    ctx.method_25294(px - 1, py - 1, px + 1, py + 1, col);
                }
            }
        }

        // Battle prompts (offhand gimmick hint)
        if (screen.offhandGimmick != OffhandGimmick.NONE) {
            String prompt = switch (screen.offhandGimmick) {
                case SHIELD      -> screen.shieldRingUsed ? "Shield: used" :
                                    "SHIFT: Ring Blast";
                // The cooldown is in ticks and is shown as seconds at 20 per second; 30 ticks
                // appears as "1.5s".
                case FEATHER     -> screen.featherDashCooldown == 0 ? "SHIFT: Dash" :
                                    String.format("Feather: %.1fs", screen.featherDashCooldown / 20f);
                case THORN_RING    -> "Thorn Ring: TP costs halved";
                case PSI_PROCESSOR  -> "PSI Processor: PSI damage ×2, -2 TP/second";
                case HEART_LOCKET   -> "Heart Locket: Start at full HP & TP";
                case SOUL_RESONATOR -> "Graze converts TP→HP; Soul Mage skills cost HP";
                default          -> "";
            };
            if (!prompt.isEmpty()) {
                int promptCol = switch (screen.offhandGimmick) {
                    case SHIELD   -> screen.pvpMode ? 0xFF88CCFF : 0xFFCCEEFF;
                    case FEATHER  -> screen.featherDashCooldown == 0 ? 0xFFEEFFCC : 0xFF888866;
                    case THORN_RING -> 0xFF88FF88;
                    default -> 0xFFFFFFFF;
                };
                ctx.method_27534(screen.getTextRenderer(),
                        class_2561.method_43470(prompt).method_27692(class_124.field_1068),
                        screen.getWidth() / 2, screen.boxY - 3 - 28, promptCol);
            }
            // The PROTECTED! line only appears when some offhand gimmick is set, because it sits
            // inside the NONE check.
            if (screen.pvpProtectTriggered)
                ctx.method_27534(screen.getTextRenderer(),
                        class_2561.method_43470("PROTECTED!"),
                        screen.getWidth() / 2, screen.boxY - 3 - 40, 0xFF88CCFF);
        }
    }


    /** Fires a player bullet upward (used in Light Shooter gimmick). */
    void shootPlayerBullet() {
        // The bullet starts 15 px above the soul centre and moves up 5 px per tick. Setting prev
        // to the start point keeps its first frame from blending from elsewhere.
        float scx = screen.soulX + 9 / 2f, scy = screen.soulY + 9 / 2f;
        Bullet pb = new Bullet();
        pb.x = scx; pb.y = scy - 15f; pb.vx = 0; pb.vy = -5f; pb.size = 4f; pb.active = true;
        pb.prevX = pb.x; pb.prevY = pb.y;
        screen.playerBullets.add(pb);
    }

    // ── Enemy phase ───────────────────────────────────────────

    void startEnemyPhase() {
        // Resets every per-turn counter, list and key flag, then centres the soul before choosing
        // a gimmick. Ice Platformer and Dark Lines then override soulY. Order matters: the gimmick
        // start state must come after the centring or it would be overwritten.
        bulletTick = 0; soulsHit = 0; grazeCount = 0;
        screen.iframeTicks = 0;
        screen.bullets.clear();
        screen.playerBullets.clear();
        screen.shieldRingUsed = false;
        screen.shieldRings.clear();
        screen.featherDashIframes = 0;
        screen.featherDashCooldown = 0;
        screen.featherDashVX = screen.featherDashVY = 0;
        screen.pvpProtectTriggered = false;
        screen.soulX = screen.boxX + screen.targetBoxWidth  / 2f - 9 / 2f;
        screen.soulY = screen.boxY + screen.targetBoxHeight / 2f - 9 / 2f;
        // Clear all held-key state
        screen.keyW = screen.keyA = screen.keyS = screen.keyD = false;
        screen.keySneak = false;
        screen.spacePressed = false;
        // Reset the gimmick, then maybe roll one from the battle element
        screen.activeGimmick = BattleScreen.GimmickType.NONE;
        // Battle element picks the gimmick; 30% chance to roll it
        if (screen.battleElement != Element.NONE && screen.battleElement != Element.FIRE && Math.random() < 0.3) {
            // Only NONE and FIRE are excluded from the roll. Any element without a case here still
            // ends up with no gimmick after winning the roll.
            screen.activeGimmick = switch (screen.battleElement) {
                case ICE    -> BattleScreen.GimmickType.ICE_PLATFORMER;
                case NATURE -> BattleScreen.GimmickType.NATURE_SHIELD;
                case DARK   -> BattleScreen.GimmickType.DARK_LINES;
                case LIGHT  -> BattleScreen.GimmickType.LIGHT_SHOOTER;
                default     -> BattleScreen.GimmickType.NONE;
            };
        }
        switch (screen.activeGimmick) {
            // The Ice soul starts 10 px below the top and falls under gravity. The Dark Lines soul
            // starts centred and is snapped onto the middle lane on the first active tick.
            case ICE_PLATFORMER -> { gimmickSoulVY = 0; screen.soulY = screen.boxY + 10; }
            case NATURE_SHIELD  -> { gimmickShieldDir = 0; }
            case DARK_LINES     -> { gimmickLineIndex = 1; screen.soulY = screen.boxY + screen.targetBoxHeight / 2f - 9 / 2f; }
        }

        // Start the box at 6x6
        screen.currentBoxWidth = 6;
        // tickEnemy holds the soul and the timer until the current size reaches the target.
        // drSpinTick at 0 pins the soul until the spin reaches 12.
        screen.currentBoxHeight = 6;
        screen.drSpinTick = 0;
        screen.drSpinTickPrev = 0;

        // The leave animation runs from the party anchor to the same centre point tickEnemy pins
        // the soul to.
        float[] anchor = screen.playerSoulAnchor();
        screen.soulLeaveStartX = anchor[0];
        screen.soulLeaveStartY = anchor[1];
        screen.soulLeaveTargetX = screen.getWidth() / 2f - 9 / 2f;
        screen.soulLeaveTargetY = (20 + (screen.getHeight() - 82 - 53)) / 2f + 5f - 9 / 2f;
        screen.soulLeaving = true;
        screen.soulLeaveTick = 0;

        screen.triggerPlayerGrazePulses();
        screen.setPhase(BattleScreen.Phase.ENEMY_TURN);
    }

    void endEnemyTurn() {
        // Clearing peer samples keeps stale ghosts from appearing at the start of the next turn.
        // The return animation starts from wherever the soul ended this turn.
        screen.peerSoulPos.clear();
        screen.drSpinOutTick = 0;
        screen.drSpinOutTickPrev = 0;
        screen.boxShrinkPlaying  = true;
        screen.soulReturnStartX  = screen.soulX;
        screen.soulReturnStartY  = screen.soulY;
        float[] anchor = screen.playerSoulAnchor();
        screen.soulReturnTargetX = anchor[0];
        screen.soulReturnTargetY = anchor[1];
        screen.soulReturning     = true;
        screen.soulReturnTick    = 0;

        // Clear any defend posture from 3D battles
        if (TurnBattleConfig.get().threeDimensionalBattles) {
            // In 3D battles, player participants are matched by UUID and recruits by name. Any
            // still in the defending pose are set back to idle.
            for (UUID u : screen.participantUuids) {
                if (u != null && BattleEntityRenderer.getAnim(u) == BattleEntityRenderer.BattleAnim.DEFENDING)
                    BattleEntityRenderer.setAnim(u, BattleEntityRenderer.BattleAnim.IDLE);
            }
            for (BattleScreen.ParticipantInfo p : screen.participants) {
                if (BattleEntityRenderer.getRecruitAnim(p.name()) == BattleEntityRenderer.BattleAnim.DEFENDING)
                    BattleEntityRenderer.setRecruitAnim(p.name(), BattleEntityRenderer.BattleAnim.IDLE);
            }
        }
        screen.setPhase(BattleScreen.Phase.ENEMY_TURN_END);
        class_2540 buf = PacketByteBufs.create();
        // The result packet writes soulsHit and then grazeCount, in that order.
        buf.method_53002(soulsHit);
        buf.method_53002(grazeCount);
        Net121.sendToServer(TurnBattleMod.ENEMY_TURN_RESULT, buf);
    }


    // ══════════════════════════════════════════════════════════
    //  KRIS SWIPE SLASH RENDERING + COLLISION
    // ══════════════════════════════════════════════════════════

    void renderKrisSlash(class_332 ctx, BattleScreen.KrisSlash ks, int bx, int by, int bw, int bh) {
        // Before tick 15 the band pulses between about 30 and 130 alpha. After that it is opaque,
        // and frac grows over ticks 15 to 18, then shrinks to 21. At tick 16 frac is 0.33, at 18
        // it is 1, and at 19 it is 0.67.
        int t = ks.tick;
        boolean warn = t < 15;
        float frac = 0f;
        if (!warn) {
            if (t < 18) frac = (t - 15) / 3f;   // expand from origin
            else        frac = 1f - (t - 18) / 3f;
            frac = Math.max(0, Math.min(1f, frac));
        }
        int alpha = warn ? 80 + (int)(50 * Math.sin(t * 0.5)) : 255;
        int col = warn
            ? (alpha << 24) | 0xCC0000
            : 0xFFFFFFFF;
        int ht = SLASH_THICK;
        // Type 1 is a horizontal band centred on y = pos, drawn from the left edge, and type 2 is
        // a vertical band centred on x = pos, drawn from the top. Types 3 and 4 are diagonals
        // built from one-pixel rows. Any other type draws nothing.
        if (ks.type == 1) {
            // Horizontal wave moving in +X
            int cy = (int) ks.pos;
            int x2 = warn ? bx + bw : bx + (int)(bw * frac);
            ctx.method_25294(bx, cy - ht, x2, cy + ht, col);
        } else if (ks.type == 2) {
            // Vertical wave moving in +Y
            int cx = (int) ks.pos;
            int y2 = warn ? by + bh : by + (int)(bh * frac);
            ctx.method_25294(cx - ht, by, cx + ht, y2, col);
        } else if (ks.type == 3 || ks.type == 4) {
            // Diagonal wave — 1-px rows with X offset
            boolean lr = ks.type == 3;
            int maxY = warn ? by + bh : by + (int)(bh * frac);
            for (int py = by; py < maxY; py++) {
                float progress = (py - by) / (float) bh;
                // For a 160 by 120 box, the row 60 px down has progress 0.5, so its centre is at
                // bx + 80. Type 3 runs from the top-left corner and type 4 from the top-right.
                int cx = lr ? bx + (int)(bw * progress) : bx + bw - (int)(bw * progress);
                ctx.method_25294(cx - ht, py, cx + ht, py + 1, col);
            }
        }
    }

    /**
     * Tests the soul centre against the band's full length using a strict half-width of 16, with
     * no dependence on ks.tick; callers check that the tick is 15 or more.
     */
    boolean krisSlashHits(BattleScreen.KrisSlash ks, float soulX, float soulY, int bx, int by, int bw, int bh) {
        float cx = soulX + 9 / 2f, cy = soulY + 9 / 2f;
        int ht = SLASH_THICK;
        if (ks.type == 1) {
            return Math.abs(cy - ks.pos) < ht;
        } else if (ks.type == 2) {
            return Math.abs(cx - ks.pos) < ht;
        } else if (ks.type == 3 || ks.type == 4) {
            // The diagonal's x at the soul's own row is the same formula renderKrisSlash uses. For
            // example, a soul centred 30 px down a 120-high box has progress 0.25, so a type 3
            // line is at bx + 40 in a 160-wide box.
            float progress = (cy - by) / (float) bh;
            float lineCx = ks.type == 3
                ? bx + bw * progress
                : bx + bw - bw * progress;
            return Math.abs(cx - lineCx) < ht;
        }
        // Unknown slash types never hit.
        return false;
    }

}
