package com.dalraria.turnbattle;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1109;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;

/**
 * Client-side visual effect that plays during a skill or mob attack animation.
 *
 * Everything is pixel-drawn from fill calls — no textures.
 *
 * Usage:
 *   SkillEffect fx = SkillEffect.forSkill(skill, monsterCX, monsterCY);
 *
 * Once per game tick:
 *   fx.tick();
 *
 * While rendering:
 *   fx.render(ctx, delta);
 *   discard the effect once fx.isDone() returns true
 */
@Environment(EnvType.CLIENT)
public class SkillEffect {

    /* ── Identity ────────────────────────────────────────────── */
    public  enum Phase { STARTUP, HIT, DONE }

    /**
     * Starts in STARTUP. tick() moves to HIT, then to DONE, and never goes back, so each instance
     * plays once.
     */
    private Phase  phase      = Phase.STARTUP;
    /**
     * Counts ticks within the current phase only. It is reset to 0 on entering HIT, so render()
     * and isAtHitFrame() both read it relative to the phase start.
     */
    private int    tick       = 0;
    private final int startupDuration;
    private final int hitDuration;

    /**
     * Picks the visual routine, the particle count and whether a damage sound plays. Timing was
     * already chosen by the factory that built this instance.
     */
    private final SkillType type;
    private final int       cx, cy;   // monster centre on screen
    private final int       color;

    // SFX flags
    private boolean swingSoundPlayed  = false;
    /**
     * Keeps the damage sound to one play per effect even if the HIT transition branch were reached
     * again.
     */
    private boolean damageSoundPlayed = false;

    /* ── Particles ───────────────────────────────────────────── */
    /** Each particle: { x, y, vx, vy, life, maxLife, size, prevX, prevY } */
    private final List<float[]> particles = new ArrayList<>();

    /* ── Factory ─────────────────────────────────────────────── */

    /**
     * Creates a SkillEffect for the given skill centred on the monster.
     *
     * @param skill  the skill being used (for its type)
     * @param cx     monster centre X on screen
     * @param cy     monster centre Y on screen
     */
    public static SkillEffect forSkill(BattleSkill skill, int cx, int cy) {
        // A color override of 0 means "use type.color()". A fully transparent black override
        // therefore can't be requested.
        return forSkill(skill, cx, cy, 0); // 0 = use type default
    }

    /**
     * Creates a SkillEffect for a specific skill type (enemy abilities).
     * Uses SkillType for visuals but timing data from the given type.
     * Supports color override for weapon-specific visuals.
     */
    public static SkillEffect forMobAttack(SkillType type, int cx, int cy, int colorOverride) {
        // Timing defaults per type
        int su;
        // Startup length in ticks for enemy abilities. Types not listed, such as DAMAGE or BYPASS,
        // fall back to 20 here. forSkill uses 20 for DAMAGE and 22 for BYPASS.
        switch (type) {
            case MULTI:    su = 25; break;
            case AOE:      su = 30; break;
            case FREEZE:   su = 24; break;
            case SLEEP:    su = 20; break;
            case CONFUSE:  su = 18; break;
            case BUFF:     su = 16; break;
            case WEAKEN:   su = 16; break;
            case HEAL:     su = 20; break;
            case SHIELD:   su = 18; break;
            default:       su = 20; break;
        }
        int hit;
        // Hit length in ticks. It must stay above zero because render() divides by it during HIT.
        switch (type) {
            case MULTI:
            case AOE:    hit = 8; break;
            default:     hit = 6; break;
        }
        return new SkillEffect(type, cx, cy, su, hit, colorOverride);
    }

    public static SkillEffect forSkill(BattleSkill skill, int cx, int cy, int colorOverride) {
        // BattleSkill only supplies the type and the Snowgrave check. Everything else comes from
        // the tables below.
        SkillType t = skill.getType();
        
        // Check if this is the Snowgrave skill
        boolean isSnowgrave = skill instanceof LightnerSkill ls && 
                             ls == LightnerSkill.SNOWGRAVE;
        
        // Startup = windup animation before hit
        int su;
        // 50 ticks of startup for Snowgrave. renderSnowgrave spends the first quarter, about 12.5
        // ticks, on shards and the rest on the rising beam.
        if (isSnowgrave) {
            su = 50; // Snowgrave gets a longer startup
        } else {
            switch (t) {
                case MULTI:    su = 25; break;
                case AOE:      su = 30; break;
                case FREEZE:   su = 24; break;
                case SLEEP:    su = 20; break;
                case CONFUSE:  su = 18; break;
                case BUFF:     su = 16; break;
                case WEAKEN:   su = 16; break;
                case HEAL:     su = 20; break;
                case SHIELD:   su = 18; break;
                case DAMAGE:   su = 20; break;
                case BYPASS:   su = 22; break;
                case MAGNET:   su = 18; break;
                case PACIFY:
                case SPARE:    su = 22; break;
                default:       su = 18; break;
            }
        }
        // Hit frame duration
        int hit;
        // The Snowgrave hit frame drives a full-screen flash that fades linearly over these 12
        // ticks.
        if (isSnowgrave) {
            hit = 12; // Snowgrave has a brief screen flash on hit
        } else {
            switch (t) {
                case MULTI:  hit = 8;  break;
                case AOE:    hit = 10; break;
                case FREEZE:
                case DAMAGE:
                case BYPASS:
                case BURN:   hit = 6;  break;
                default:     hit = 4;  break;
            }
        }
        // The Snowgrave flag is set after construction. spawnParticles() runs inside the
        // constructor, so particle setup never depends on it.
        SkillEffect fx = new SkillEffect(t, cx, cy, su, hit, colorOverride);
        // Store snowgrave flag for special rendering
        fx.isSnowgrave = isSnowgrave;
        return fx;
    }

    // Special flag for Snowgrave rendering
    private boolean isSnowgrave = false;

    /**
     * Durations are stored before spawnParticles() runs because particle lifetimes are derived
     * from startupDuration.
     */
    private SkillEffect(SkillType type, int cx, int cy,
                        int startupTicks, int hitTicks, int colorOverride) {
        this.type            = type;
        this.cx              = cx;
        this.cy              = cy;
        // An override replaces the type color for the main shapes and the particles. The fixed
        // white and ice colors in some renderers are not affected.
        this.color           = colorOverride != 0 ? colorOverride : type.color();
        this.startupDuration = startupTicks;
        this.hitDuration     = hitTicks;
        spawnParticles();
    }

    /* ── Particle setup ──────────────────────────────────────── */

    private void spawnParticles() {
        // A new unseeded Random is made per effect, so particle speeds and sizes differ on every
        // cast.
        Random rng = new Random();
        int count;
        switch (type) {
            case MULTI:   count = 16; break;
            case AOE:     count = 20; break;
            case FREEZE:  count = 14; break;
            case SLEEP:   count = 12; break;
            case CONFUSE: count = 14; break;
            case BUFF:    count = 10; break;
            case WEAKEN:  count = 10; break;
            case HEAL:    count = 12; break;
            case SHIELD:  count = 10; break;
            case DAMAGE:  count = 12; break;
            case BYPASS:  count = 14; break;
            case MAGNET:  count = 16; break;
            case PACIFY:
            case SPARE:   count = 14; break;
            default:      count = 10; break;
        }
        // Particles are spread at even angles around the centre. With 16 particles they are 22.5
        // degrees apart; only speed, life and size are random.
        for (int i = 0; i < count; i++) {
            float angle  = (float)(Math.PI * 2 * i / count);
            float speed  = 1.2f + rng.nextFloat() * 1.8f;
            float vx     = (float)(Math.cos(angle) * speed);
            float vy     = (float)(Math.sin(angle) * speed);
            // Life is startupDuration plus 0 to 4 ticks, so particles fade out around the end of
            // the windup or shortly into HIT.
            float maxLife = startupDuration + rng.nextFloat() * 4;
            float size   = 3f + rng.nextFloat() * 4f;
            particles.add(new float[]{ cx, cy, vx, vy, maxLife, maxLife, size,
                                       /* prev x,y for lerp */ cx, cy });
        }
    }

    /* ── Tick (called once per game tick) ────────────────────── */

    /**
     * Advances the effect by one game tick.
     * After the last tick, sets phase = DONE.
     * isAtHitFrame() reports the first tick of the HIT phase.
     */
    public void tick() {
        // Once DONE, nothing advances, including particles, and no further sound plays.
        if (phase == Phase.DONE) return;
        tick++;

        // Play swing sound immediately on first tick
        if (!swingSoundPlayed) {
            swingSoundPlayed = true;
            // The swing sound plays on the first tick() call, not at construction, so an effect
            // that is built but never ticked stays silent.
            playSnd(TurnBattleSounds.RUDEBUSTER_SWING, 1.0f);
        }

        // Update particles
        for (float[] p : particles) {
            // The previous position is stored before moving, so renderParticles can blend from it
            // toward the new one using the partial tick.
            p[7] = p[0]; p[8] = p[1]; // save prev for lerp
            p[0] += p[2]; p[1] += p[3];
            // Life keeps decreasing past zero. Dead particles stay in the list and are skipped
            // when rendered.
            p[4] -= 1f;
            // Dampen over time
            p[2] *= 0.92f; p[3] *= 0.92f;
        }

        // The change happens on the tick that reaches startupDuration. With su = 20, the 20th
        // tick() call enters HIT.
        if (phase == Phase.STARTUP && tick >= startupDuration) {
            phase = Phase.HIT;
            // Resetting to 0 makes isAtHitFrame() true from this transition until the next tick().
            tick  = 0;
            // Play damage SFX at moment of hit
            if (!damageSoundPlayed && isDamaging()) {
                damageSoundPlayed = true;
                playSnd(TurnBattleSounds.DAMAGE, 1.0f);
            }
        } else if (phase == Phase.HIT && tick >= hitDuration) {
            // DONE is reached on the hitDuration-th tick after the reset. Total lifetime is
            // startupDuration + hitDuration ticks, for example 20 + 6 = 26.
            phase = Phase.DONE;
        }
    }

    public boolean isDone()        { return phase == Phase.DONE; }
    /**
     * This is true for exactly one tick: the one that switched into HIT.
     */
    public boolean isAtHitFrame()  { return phase == Phase.HIT && tick == 0; }

    /* ── Render ──────────────────────────────────────────────── */

    private float particleDelta = 0f;

    /**
     * Renders this effect.
     * @param delta partial tick for smooth interpolation
     */
    public void render(class_332 ctx, float delta) {
        // Nothing is drawn once DONE, and that includes particles that are still alive.
        if (phase == Phase.DONE) return;
        // delta is the partial tick (0..1). It smooths movement between game ticks.
        float smoothTick = tick + delta;
        // Normalise tick to [0,1] across current phase: rises during STARTUP, falls during HIT
        float t = phase == Phase.STARTUP
                ? Math.min(1f, smoothTick / startupDuration)
                : Math.max(0f, 1f - smoothTick / hitDuration);

        // In STARTUP, t rises from 0 to 1. In HIT it falls from 1 to 0, so most shapes grow during
        // the windup and shrink back after the hit.
        switch (type) {
            case MULTI:   renderSlash(ctx, t);                    break;
            case AOE:     renderAoe(ctx, t);                      break;
            // Snowgrave visuals are only reached when the skill type is FREEZE.
            case FREEZE:  if (isSnowgrave) renderSnowgrave(ctx, t);
                          else renderFreeze(ctx, t); break;
            case SLEEP:   renderSleep(ctx, t);                    break;
            case CONFUSE: renderSpiral(ctx, t);                   break;
            case BUFF:    renderBuff(ctx, t);                     break;
            case WEAKEN:  renderWeaken(ctx, t);                   break;
            case HEAL:    renderHeal(ctx, t);                     break;
            case SHIELD:  renderShield(ctx, t);                   break;
            case DAMAGE:  renderImpact(ctx, t);                   break;
            case BYPASS:  renderThunder(ctx, t);                  break;
            case MAGNET:  renderMagnet(ctx, t);                   break;
            case PACIFY:
            case SPARE:   renderPacify(ctx, t);                   break;
            default:      renderImpact(ctx, t);                   break;
        }

        // Particles are drawn last, on top of the type shape, and use the raw partial tick rather
        // than the phase-normalised t.
        renderParticles(ctx, delta);
    }

    /* ── AoE — big expanding blast / explosion ───────────────── */
    private void renderAoe(class_332 ctx, float t) {
        // Phase 1 (STARTUP): rapidly expanding rings
        // Phase 2 (HIT): fading rings + screen-edge flash
        int alpha = (int)(220 * (phase == Phase.STARTUP ? t : (1f - (float)tick / hitDuration)));
        withAlpha(color, alpha);
        withAlpha(0xFFFFFFFF, alpha / 2);

        // Multiple expanding ring bursts
        for (int i = 0; i < 3; i++) {
            float offset = i / 3f;
            // The three rings are a third of a cycle apart and wrap with the modulo, so one is
            // always near the centre. At t = 0.5 the radii are 60, 100 and 20.
            float r = (int)(120 * ((t + offset) % 1f));
            int a2 = (int)(180 * (1f - ((t + offset) % 1f)));
            drawRing(ctx, cx, cy, (int)r, 3, withAlpha(color, a2));
        }

        // Center burst past 60% intensity
        if (t > 0.6f) {
            // Remaps t from 0.6..1 to 0..1 so the centre cross starts from zero size.
            float ft = (t - 0.6f) / 0.4f;
            int s = (int)(50 * ft);
            ctx.method_25294(cx - s, cy - s/2, cx + s, cy + s/2, withAlpha(color, (int)(120 * ft)));
            ctx.method_25294(cx - s/2, cy - s, cx + s/2, cy + s, withAlpha(color, (int)(120 * ft)));
        }

        // Screen-edge vignette on hit (explosive feel)
        if (phase == Phase.HIT) {
            float ht = 1f - (float)tick / hitDuration;
            // The vignette uses the full scaled window size so it runs along the screen edges, not
            // around the monster.
            int sw = class_310.method_1551().method_22683().method_4486();
            int sh = class_310.method_1551().method_22683().method_4502();
            int edgeAlpha = (int)(100 * ht);
            ctx.method_25294(0, 0, sw, 4, withAlpha(color, edgeAlpha));
            ctx.method_25294(0, sh - 4, sw, sh, withAlpha(color, edgeAlpha));
            ctx.method_25294(0, 0, 4, sh, withAlpha(color, edgeAlpha));
            ctx.method_25294(sw - 4, 0, sw, sh, withAlpha(color, edgeAlpha));
        }
    }

    /* ── MULTI — diagonal slashes ────────────────────────────── */
    private void renderSlash(class_332 ctx, float t) {
        int alpha = (int)(200 * t);
        int col   = withAlpha(color, alpha);
        int spread = (int)(60 * t);

        // Three parallel slashing lines, offset horizontally
        for (int i = -1; i <= 1; i++) {
            int ox = i * 12;
            // Draw line from top-left to bottom-right across monster
            int len = spread;
            drawLine(ctx, cx + ox - len, cy - len,
                         cx + ox + len, cy + len, 3, col);
        }
        // White flash core near the end of the windup
        if (t > 0.8f) {
            // The flash core grows from 0 to 30 half-width over the last 20% of t.
            int s = (int)(30 * (t - 0.8f) / 0.2f);
            ctx.method_25294(cx - s, cy - s/3, cx + s, cy + s/3, withAlpha(0xFFFFFFFF, (int)(180 * (t - 0.8f) / 0.2f)));
        }
    }

    /* ── DAMAGE — expanding impact ring ─────────────────────── */
    private void renderImpact(class_332 ctx, float t) {
        int r     = (int)(50 * t);
        int alpha = (int)(220 * (1f - t * 0.5f));
        // Outer ring
        drawRing(ctx, cx, cy, r, 4, withAlpha(color, alpha));
        // Inner white ring
        drawRing(ctx, cx, cy, (int)(r * 0.6f), 3, withAlpha(0xFFFFFFFF, alpha / 2));
    }

    /* ── BYPASS — lightning bolt ─────────────────────────────── */
    private void renderThunder(class_332 ctx, float t) {
        int alpha  = (int)(220 * t);
        int col    = withAlpha(color, alpha);
        // Zigzag lightning from top to monster with alpha
        int[] xs = {cx - 6, cx + 8, cx - 4, cx + 6, cx};
        // The bolt top reaches its full 80 pixels above the centre at t = 0.5 and stays there.
        int startY  = cy - (int)(80 * Math.min(1f, t * 2f));
        int endY    = cy + 30;
        // Integer division. With a 110 pixel span, segH is 27, so the bolt ends at cy + 28 rather
        // than cy + 30.
        int segH    = (endY - startY) / (xs.length - 1);
        for (int i = 0; i < xs.length - 1; i++) {
            drawLine(ctx, xs[i], startY + segH * i,
                          xs[i+1], startY + segH * (i+1), 3, col);
        }
        // Flash at impact
        if (t > 0.5f) {
            float ft = (t - 0.5f) / 0.5f;
            int s = (int)(20 * ft);
            ctx.method_25294(cx - s, cy - s/2, cx + s, cy + s/2, withAlpha(color, (int)(160 * ft)));
        }
    }

    /* ── FREEZE — expanding ice crystal ──────────────────────── */
    private void renderFreeze(class_332 ctx, float t) {
        int alpha = (int)(220 * t);
        int col   = withAlpha(color, alpha);
        int r     = (int)(45 * t);
        // X and + crosses expanding in circle
        drawLine(ctx, cx - r, cy,     cx + r, cy,     3, col); // horizontal
        drawLine(ctx, cx,     cy - r, cx,     cy + r, 3, col); // vertical
        // 0.7 is close to 1/sqrt(2), so the diagonals end at about the same distance from the
        // centre as the cross arms.
        int d = (int)(r * 0.7f);
        drawLine(ctx, cx - d, cy - d, cx + d, cy + d, 2, col); // diagonal
        drawLine(ctx, cx + d, cy - d, cx - d, cy + d, 2, col);
        // Frost ring expands
        drawRing(ctx, cx, cy, r, 2, withAlpha(0xFFAAEEFF, alpha / 2));
    }
    
    /* ── SNOWGRAVE — rising ice beam ─────────────────────────── */
    private void renderSnowgrave(class_332 ctx, float t) {
        int sw = class_310.method_1551().method_22683().method_4486();
        int sh = class_310.method_1551().method_22683().method_4502();
        
        // Ice color palette
        int iceBlue = 0xFFAAEEFF;   // Pale cyan
        int paleCyan = 0xFFCCF8FF;  // Very light
        int white = 0xFFFFFFFF;
        
        // HIT: full-screen frost flash with a fading snowflake
        if (phase == Phase.HIT) {
            // Uses the integer tick, not the smoothed one, so the flash fades in steps of one
            // tick.
            float ht = 1f - (float)tick / hitDuration;
            ctx.method_25294(0, 0, sw, sh, withAlpha(paleCyan, (int)(180 * ht)));
            // During HIT the snowflake sits near the top of the screen, 20 pixels below the top
            // when cy is the screen centre, where the beam ended.
            renderSnowflake(ctx, cx, cy - sh / 2 + 20, (int)(40 * ht), withAlpha(white, (int)(220 * ht)));
            return;
        }
        
        // First quarter of startup: ice shards grow from the bottom edge
        float shardT = Math.min(1f, t / 0.25f);
        if (shardT > 0) {
            int numShards = 7;
            for (int i = 0; i < numShards; i++) {
                float ox = (i - numShards / 2f) * 14;
                // (i % 3) / 2 cycles 0, 0.5, 1, so shard heights repeat at 60%, 80% and 100% of 20
                // pixels.
                int shardH = (int)(20 * shardT * (0.6f + 0.4f * ((i % 3) / 2f)));
                int shardAlpha = (int)(200 * shardT);
                int shardX = cx + (int)ox;
                ctx.method_25294(shardX - 2, sh - shardH, shardX + 2, sh, withAlpha(iceBlue, shardAlpha));
                ctx.method_25294(shardX - 1, sh - shardH, shardX, sh - shardH + 3, withAlpha(white, shardAlpha / 2));
            }
        }
        
        // Remaining startup: beam rises from the bottom of the screen
        float beamT = Math.max(0f, (t - 0.25f) / 0.75f);
        if (beamT > 0) {
            // At beamT = 1 the beam reaches y = 0, the top of the screen.
            int beamTop = sh - (int)(sh * beamT);
            int beamBot = sh;
            // The width swells to 26 at the middle of the rise and is back to 18 at both ends.
            int beamW = (int)(18 + 8 * Math.sin(beamT * Math.PI));
            int alpha = (int)(230 * Math.min(1f, beamT * 2f));
            
            // Outer glow, body, white core
            ctx.method_25294(cx - beamW - 6, beamTop, cx + beamW + 6, beamBot, withAlpha(iceBlue, alpha / 3));
            ctx.method_25294(cx - beamW, beamTop, cx + beamW, beamBot, withAlpha(iceBlue, (int)(alpha * 0.7f)));
            ctx.method_25294(cx - beamW / 3, beamTop, cx + beamW / 3, beamBot, withAlpha(white, alpha));
            
            // Side bursts spawned as the beam passes each fifth of the screen
            int numBursts = 5;
            for (int i = 0; i < numBursts; i++) {
                // Burst i triggers once the beam passes i fifths of the screen height: 0, 0.2,
                // 0.4, 0.6 and 0.8.
                float bt = (float)i / numBursts;
                if (beamT < bt) continue;
                int burstY = sh - (int)(sh * bt) - (int)(sh * (beamT - bt) * 0.15f);
                int burstLen = (int)(30 * Math.sin((beamT - bt) * Math.PI));
                // Each burst fades fully 0.4 of the beam's progress after it triggers, so at most
                // about two are visible at once.
                int ba = (int)(160 * Math.max(0f, 1f - (beamT - bt) * 2.5f));
                if (ba > 0 && burstLen > 0) {
                    drawLine(ctx, cx - burstLen, burstY, cx - 4, burstY, 2, withAlpha(paleCyan, ba));
                    drawLine(ctx, cx + 4, burstY, cx + burstLen, burstY, 2, withAlpha(paleCyan, ba));
                }
            }
            
            // Snowflake crown on top of the beam near the end
            if (beamT > 0.8f) {
                // The crown grows over the last 20% of the rise, reaching radius 35 with a ring at
                // 41.
                float crownT = (beamT - 0.8f) / 0.2f;
                int crownR = (int)(35 * crownT);
                int crownAlpha = (int)(220 * crownT);
                renderSnowflake(ctx, cx, beamTop, crownR, withAlpha(white, crownAlpha));
                drawRing(ctx, cx, beamTop, crownR + 6, 2, withAlpha(iceBlue, (int)(crownAlpha * 0.6f)));
            }
            
            // Frost on the screen edges
            int frostAlpha = (int)(60 * beamT);
            ctx.method_25294(0, 0, sw, 6, withAlpha(iceBlue, frostAlpha));
            ctx.method_25294(0, sh - 6, sw, sh, withAlpha(iceBlue, frostAlpha));
            ctx.method_25294(0, 0, 6, sh, withAlpha(iceBlue, frostAlpha));
            ctx.method_25294(sw - 6, 0, sw, sh, withAlpha(iceBlue, frostAlpha));
        }
    }
    
    /** Six-armed snowflake with a pair of side branches on each arm. */
    private void renderSnowflake(class_332 ctx, int fx, int fy, int r, int col) {
        // Skips drawing at radius 0 or below, which happens as the hit fade reaches zero.
        if (r <= 0) return;
        for (int arm = 0; arm < 6; arm++) {
            double angle = Math.PI / 3 * arm;
            int ex = fx + (int)(Math.cos(angle) * r);
            int ey = fy + (int)(Math.sin(angle) * r);
            drawLine(ctx, fx, fy, ex, ey, 2, col);
            // Branches at 60% along the arm, angled +/- 30 degrees
            int bx = fx + (int)(Math.cos(angle) * r * 0.6);
            int by = fy + (int)(Math.sin(angle) * r * 0.6);
            // Branches are a third of the arm length. Below radius 3 they have zero length and
            // draw as a single square.
            int bLen = r / 3;
            double bAngle1 = angle + Math.PI / 6;
            double bAngle2 = angle - Math.PI / 6;
            drawLine(ctx, bx, by, bx + (int)(Math.cos(bAngle1) * bLen), by + (int)(Math.sin(bAngle1) * bLen), 1, col);
            drawLine(ctx, bx, by, bx + (int)(Math.cos(bAngle2) * bLen), by + (int)(Math.sin(bAngle2) * bLen), 1, col);
        }
        ctx.method_25294(fx - 2, fy - 2, fx + 2, fy + 2, col);
    }

    /* ── HEAL — growing cross with pulsing glow ──────────────── */
    private void renderHeal(class_332 ctx, float t) {
        int alpha = (int)(200 * t);
        int col   = withAlpha(color, alpha);
        int r     = (int)(40 * t);
        ctx.method_25294(cx - 2, cy - r, cx + 2, cy + r, col);   // vertical bar
        ctx.method_25294(cx - r, cy - 2, cx + r, cy + 2, col);   // horizontal bar
        // Pulsing square glow
        int s = 8 + (int)(8 * Math.sin(t * Math.PI * 4));
        ctx.method_25294(cx - s, cy - s, cx + s, cy + s, withAlpha(color, alpha / 2));
    }

    /* ── SHIELD — staggered concentric rings ─────────────────── */
    private void renderShield(class_332 ctx, float t) {
        int alpha = (int)(200 * t);
        for (int i = 0; i < 3; i++) {
            // Each outer ring starts growing 0.1 of t later than the one inside it, and its alpha
            // is 25% lower.
            float ft = Math.max(0f, t - i * 0.1f);
            int r = (int)(20 + 20 * ft + i * 12);
            drawRing(ctx, cx, cy, r, 3, withAlpha(color, (int)(alpha * (1f - i * 0.25f))));
        }
    }

    /* ── SLEEP — floating Z letters ───────────────────────────── */
    private void renderSleep(class_332 ctx, float t) {
        int alpha = (int)(200 * t);
        int col   = withAlpha(color, alpha);
        // Three floating Z's at different heights and sizes
        int[] sizes = {24, 18, 12};
        for (int i = 0; i < 3; i++) {
            // Higher-index Z's are smaller, drawn further up and shifted 4 pixels right, which
            // gives the rising-Z stagger.
            int oy  = -(int)(i * 18 * t);
            int s   = (int)(sizes[i] * t);
            ctx.method_25294(cx - s/2 + i*4, cy + oy - s/2, cx + s/2 + i*4, cy + oy - s/2 + 2, col);         // top
            drawLine(ctx, cx + s/2 + i*4, cy + oy - s/2,
                          cx - s/2 + i*4, cy + oy + s/2, 2, col);                                                    // diagonal
            ctx.method_25294(cx - s/2 + i*4, cy + oy + s/2 - 2, cx + s/2 + i*4, cy + oy + s/2, col); // bottom
        }
    }

    /* ── CONFUSE — spinning spiral ───────────────────────────── */
    private void renderSpiral(class_332 ctx, float t) {
        int alpha = (int)(200 * t);
        // Spinning dots arranged in a spiral
        float angle = t * (float)(Math.PI * 4);  // 2 full rotations
        for (int i = 0; i < 12; i++) {
            float a = angle + (float)(Math.PI * 2 * i / 12);
            float r = 15 + 25 * t;
            int px = cx + (int)(Math.cos(a) * r);
            int py = cy + (int)(Math.sin(a) * r);
            ctx.method_25294(px - 2, py - 2, px + 2, py + 2, withAlpha(color, alpha));
        }
        // Center star
        ctx.method_25294(cx-4, cy-4, cx+4, cy+4, withAlpha(color, alpha));
    }

    /* ── MAGNET — pulling particles inward ────────────────── */
    private void renderMagnet(class_332 ctx, float t) {
        int alpha = (int)(200 * t);
        // Particles converging on center
        float r = 60 * (1f - t);
        for (int i = 0; i < 8; i++) {
            float a = (float)(Math.PI * 2 * i / 8);
            int px  = cx + (int)(Math.cos(a) * r);
            int py  = cy + (int)(Math.sin(a) * r);
            int s   = 3 + (int)(3 * t);
            ctx.method_25294(px-s, py-s, px+s, py+s, withAlpha(color, alpha));
        }
        // Magnet center
        int cs = (int)(20 * t);
        ctx.method_25294(cx-cs, cy-cs, cx+cs, cy+cs, withAlpha(color, (int)(alpha*0.4f)));
    }

    /* ── BUFF — rising arrows ───────────────────────────── */
    private void renderBuff(class_332 ctx, float t) {
        int alpha = (int)(200 * t);
        int col   = withAlpha(color, alpha);
        // Two rising arrows ^
        for (int i = -1; i <= 1; i += 2) {
            int ox  = i * 16;
            int tip = cy - (int)(40 * t);
            int base= cy + 10;
            ctx.method_25294(cx+ox - 2, tip + 10, cx+ox + 2, base, col);         // stem
            drawLine(ctx, cx+ox - 8, tip + 14, cx+ox, tip, 2, col);     // left arm
            drawLine(ctx, cx+ox + 8, tip + 14, cx+ox, tip, 2, col);     // right arm
        }
    }

        /* ── WEAKEN — sinking downward lines ─────────────── */
    private void renderWeaken(class_332 ctx, float t) {
        int alpha = (int)(200 * t);
        int col   = withAlpha(color, alpha);
        // Three horizontal lines sinking down
        int dy    = (int)(30 * t);
        for (int i = 0; i < 3; i++) {
            int w = 30 - i * 8;
            ctx.method_25294(cx - w, cy - 15 + dy + i * 12, cx + w, cy - 12 + dy + i * 12, col);
        }
    }

    /* ── PACIFY — peaceful diamond pattern ────────────── */
    private void renderPacify(class_332 ctx, float t) {
        int alpha = (int)(200 * t);
        int col   = withAlpha(color, alpha);
        int s     = (int)(30 * t);
        // Diamond outline
        drawLine(ctx, cx, cy - s, cx + s, cy,     3, col); // TR
        drawLine(ctx, cx + s, cy, cx,     cy + s, 3, col); // BR
        drawLine(ctx, cx,     cy + s, cx - s, cy, 3, col); // BL
        drawLine(ctx, cx - s, cy, cx,     cy - s, 3, col); // TL
        // Inner glow
        int is = s/2;
        ctx.method_25294(cx-is, cy-is/2, cx+is, cy+is/2, withAlpha(color, alpha/3));
    }

    /* ── Particle renderer ───────────────────────────────────── */
    private void renderParticles(class_332 ctx, float delta) {
        for (float[] p : particles) {
            // Life can be negative after startup. Skipping at zero or below also keeps lifeF from
            // going negative.
            if (p[4] <= 0) continue;
            float lifeF = p[4] / p[5];
            int alpha = (int)(200 * lifeF);
            // Size shrinks with remaining life but never below 1, so a live particle is always
            // drawn.
            int s = Math.max(1, (int)(p[6] * lifeF));
            // Lerp between previous and current position
            float rx = p[7] + (p[0] - p[7]) * delta;
            float ry = p[8] + (p[1] - p[8]) * delta;
            ctx.method_25294((int)rx-s, (int)ry-s, (int)rx+s, (int)ry+s,
                    withAlpha(color, alpha));
        }
    }

    /* ── Drawing helpers ─────────────────────────────────────── */

    /** Draws a line by stepping pixels; each step fills a thickness x thickness square. */
    private static void drawLine(class_332 ctx, int x1, int y1, int x2, int y2,
                                  int thickness, int col) {
        int dx = x2 - x1, dy = y2 - y1;
        // Steps along the longer axis, so there are no gaps. The endpoint is included because the
        // loop runs to steps.
        int steps = Math.max(Math.abs(dx), Math.abs(dy));
        // A zero-length line still draws one square, so effects at radius 0 show a dot.
        if (steps == 0) { ctx.method_25294(x1,y1,x1+thickness,y1+thickness,col); return; }
        float sx = (float)dx / steps, sy = (float)dy / steps;
        for (int i = 0; i <= steps; i++) {
            int px = x1 + (int)(sx * i);
            int py = y1 + (int)(sy * i);
            ctx.method_25294(px, py, px+thickness, py+thickness, col);
        }
    }

    /** Draws a pixelated ring/circle outline. */
    private static void drawRing(class_332 ctx, int cx, int cy, int r,
                                  int thickness, int col) {
        // At least 32 points keeps small rings closed. Larger rings use two points per pixel of
        // radius, for example 240 points at r = 120.
        int steps = Math.max(32, r * 2);
        for (int i = 0; i < steps; i++) {
            double a  = Math.PI * 2 * i / steps;
            int px = cx + (int)(Math.cos(a) * r);
            int py = cy + (int)(Math.sin(a) * r);
            ctx.method_25294(px, py, px+thickness, py+thickness, col);
        }
    }

    /** Replaces the alpha byte of an ARGB color int. */
    private static int withAlpha(int rgb, int alpha) {
        // Alpha is clamped to 0..255, so callers can pass scaled or out-of-range values without
        // corrupting the color bits.
        alpha = Math.max(0, Math.min(255, alpha));
        return (alpha << 24) | (rgb & 0x00FFFFFF);
    }

    /* ── Sound helper ────────────────────────────────────────── */
    private static void playSnd(class_3414 snd, float pitch) {
        class_310.method_1551().method_1483().method_4873(
            class_1109.method_4757(snd, pitch, 1.0f));
    }

    /**
     * Decides whether the DAMAGE sound plays on the hit. BURN counts as damaging here even though
     * it has no renderer of its own and is drawn by the default impact ring.
     */
    private boolean isDamaging() {
        switch (type) {
            case MULTI: case AOE: case FREEZE: case DAMAGE:
            case BYPASS: case BURN: return true;
            default: return false;
        }
    }
}
