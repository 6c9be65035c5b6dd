/*
 * A client-side death screen that plays a fixed, tick-timed animation and then offers two options.
 * The tick override advances a phase state machine by comparing the ticks spent in the current
 * phase (tick minus phaseStartTick) with each phase's length. The render override derives a
 * fractional tick from the real time since the last tick, so fades and soul motion look smooth
 * between ticks. Input is ignored until the final phase, and then it moves the selection or
 * confirms it. Confirming stops the music that the image-fade phase started, then either closes
 * the screen or tears down the world and opens a class_442 screen.
 */
package com.dalraria.turnbattle;

import com.mojang.blaze3d.systems.RenderSystem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_4587;

/**
 * Undertale-style GAME OVER screen.
 *
 * PHASES (tick-based):
 *
 * 1. FADE_AND_ENTER  (~30 ticks)
 *    • screen fades in to black.
 *    • soul enters from its death position and flies to centre
 *      simultaneously with the fade.
 *
 * 2. HOLD  (~15 ticks)
 *    • soul at centre, screen stays full black. options invisible.
 *
 * 3. IMAGE_FADE  (~35 ticks)
 *    • music starts when this phase begins.
 *    • GAME OVER image fades in; "CONTINUE" and "EXIT" options
 *      fade in simultaneously.
 *
 * 4. SLIDE_TO_OPTION  (~13 ticks)
 *    • soul slides from centre to the selected option's left edge.
 *
 * 5. INTERACTIVE
 *    • LEFT / RIGHT navigate; the confirm key or Enter confirms.
 */
@Environment(EnvType.CLIENT)
public class GameOverScreen extends class_437 {

    private static final class_2960 GAME_OVER_TEX =
        class_2960.method_60655("turnbattle", "textures/gui/game_over.png");
    /**
     * Native pixel size of the GAME OVER texture; it is drawn 1:1, so these also set its on-screen
     * size.
     */
    private static final int   TEX_W         = 310;
    private static final int   TEX_H         = 92;
    /**
     * The soul texture is a 9×9 region that is drawn stretched to 13×13.
     */
    private static final int   SOUL_NATIVE   = 9;
    private static final int   SOUL_SIZE     = 13;
    private static final float TEXT_SCALE    = 2.0f;

    /**
     * Phase lengths in ticks; at 20 ticks per second, a 30-tick fade lasts 1.5 s.
     */
    private static final int FADE_TICKS          = 30;
    private static final int SOUL_ENTER_TICKS    = 20;
    private static final int HOLD_TICKS          = 15;
    private static final int IMAGE_FADE_TICKS    = 35;
    private static final int SLIDE_TO_OPTION_TICKS = 13;

    private enum Phase { FADE_AND_ENTER, HOLD, IMAGE_FADE, SLIDE_TO_OPTION, INTERACTIVE }

    private Phase    phase          = Phase.FADE_AND_ENTER;
    private int      tick           = 0;
    private int      phaseStartTick = 0;    // tick when current phase began
    private long     lastTickRealTimeNanos = 0L;
    private float    lastRenderDelta = 0f;

    // Soul entry state — captured at construction from DeathSoulTracker
    private final boolean diedInBattle;
    private final boolean diedInBulletHell;
    private final float   soulStartX, soulStartY;
    private final boolean soulFadesIn;

    private int  selectedOption = 0;       // 0=CONTINUE  1=EXIT
    private class_1113 musicInstance = null;
    private boolean  musicStarted  = false;

    public GameOverScreen() {
        super(class_2561.method_43470(""));
        // A battle death counts only if the tracker's data is still fresh, so stale battle
        // coordinates from an earlier death are not reused.
        this.diedInBattle    = DeathSoulTracker.wasInBattle && DeathSoulTracker.isFresh();
        this.diedInBulletHell = this.diedInBattle && DeathSoulTracker.wasInBulletHell;
        // Bullet-hell → no fade-in. Normal battle and non-battle → fade in.
        this.soulFadesIn     = !this.diedInBulletHell;
        if (diedInBattle) {
            soulStartX = DeathSoulTracker.lastSoulScreenX;
            soulStartY = DeathSoulTracker.lastSoulScreenY;
        } else {
            class_310 mc = class_310.method_1551();
            // Falls back to 320×240 when there is no client instance, so the start point is still
            // defined.
            int w = (mc != null) ? mc.method_22683().method_4486() : 320;
            int h = (mc != null) ? mc.method_22683().method_4502() : 240;
            // Non-battle deaths start at the horizontal centre; for h = 240, the soul starts at y
            // = 204.
            soulStartX = w / 2.0f;
            // Non-battle: start near the bottom of the screen
            soulStartY = h * 0.85f;
        }
    }

    @Override public boolean method_25421() { return true; }
    @Override public boolean method_25422() { return false; }

    // =========================================================================
    // Tick
    // =========================================================================

    @Override
    public void method_25393() {
        tick++;
        // Records when this tick happened, so rendering can interpolate between this tick and the
        // next.
        lastTickRealTimeNanos = System.nanoTime();
        // Computed before any phase change, so a phase ends on the first tick whose elapsed count
        // reaches its length.
        int localTick = tick - phaseStartTick;

        switch (phase) {

            case FADE_AND_ENTER -> {
                // soul entry is driven by the tick inside render(); just check for advance
                int total = Math.max(FADE_TICKS, SOUL_ENTER_TICKS);
                if (localTick >= total) {
                    phase = Phase.HOLD;
                    // Resetting phaseStartTick makes the next phase count from zero; the next tick
                    // sees localTick 1.
                    phaseStartTick = tick;
                }
            }

            case HOLD -> {
                // soul stays at centre; options invisible
                if (localTick >= HOLD_TICKS) {
                    phase = Phase.IMAGE_FADE;
                    phaseStartTick = tick;
                }
            }

            case IMAGE_FADE -> {
                // Start music right as the image begins to appear
                if (!musicStarted) {
                    musicInstance = TurnBattleSounds.startFaintCourageMusic();
                    musicStarted  = true;
                }
                if (localTick >= IMAGE_FADE_TICKS) {
                    phase = Phase.SLIDE_TO_OPTION;
                    phaseStartTick = tick;
                }
            }

            case SLIDE_TO_OPTION -> {
                if (localTick >= SLIDE_TO_OPTION_TICKS) {
                    phase = Phase.INTERACTIVE;
                    phaseStartTick = tick;
                }
            }

            case INTERACTIVE -> { /* driven by key events */ }
        }
    }

    // =========================================================================
    // Helpers
    // =========================================================================

    private static float smoothstep(float t) {
        // Clamps t to [0,1] first, so callers may pass overshooting progress; smoothstep(0.25) =
        // 0.15625 and smoothstep(0.5) = 0.5.
        t = Math.max(0f, Math.min(1f, t));
        return t * t * (3f - 2f * t);
    }

    private void navigate(int dir) {
        // The clamp keeps the selection at 0 or 1; for example, LEFT on CONTINUE leaves it at 0,
        // and no sound plays because the value didn't change.
        int newSel = Math.max(0, Math.min(1, selectedOption + dir));
        if (newSel != selectedOption) { selectedOption = newSel; playMenuMove(); }
    }

    private void confirmSelection() {
        playMenuSelect();
        if (selectedOption == 0) doContinue();
        else                     doExit();
    }

    private void doContinue() {
        if (field_22787 == null) return;
        // Stops the game-over music before leaving, so it does not keep playing under whatever
        // comes next.
        if (musicInstance != null) field_22787.method_1483().method_4870(musicInstance);
        if (field_22787.field_1724 != null) field_22787.field_1724.method_7331();
        field_22787.method_1507(null);
    }

    private void doExit() {
        if (field_22787 == null) return;
        if (musicInstance != null) field_22787.method_1483().method_4870(musicInstance);
        // Runs the world teardown calls before opening the new class_442 screen; each step is
        // skipped when the client is absent.
        if (field_22787.field_1687 != null) field_22787.field_1687.method_8525();
        field_22787.method_18099();
        field_22787.method_1507(new class_442());
    }

    // =========================================================================
    // Sound helpers
    // =========================================================================

    private void playMenuMove() {
        if (field_22787 != null)
            field_22787.method_1483().method_4873(
                class_1109.method_4758(TurnBattleSounds.MENU_MOVE, 1.0f));
    }
    private void playMenuSelect() {
        if (field_22787 != null)
            field_22787.method_1483().method_4873(
                class_1109.method_4758(TurnBattleSounds.MENU_SELECT, 1.0f));
    }

    // =========================================================================
    // Input
    // =========================================================================

    @Override
    public boolean method_25404(int key, int scan, int mods) {
        // Only respond once the screen is interactive
        if (phase != Phase.INTERACTIVE) return true; // consume all keys during anim

        if (matchesBind(TurnBattleClientMod.battleLeft,  key)) { navigate(-1); return true; }
        if (matchesBind(TurnBattleClientMod.battleRight, key)) { navigate( 1); return true; }
        if (matchesBind(TurnBattleClientMod.battleConfirm, key)
                || key == 257 || key == 335) { // ENTER / numpad ENTER
            confirmSelection();
            return true;
        }
        return super.method_25404(key, scan, mods);
    }

    static boolean matchesBind(class_304 kb, int glfwKey) {
        if (kb == null) return false;
        class_3675.class_306 bound;
        try {
            // If the Fabric helper throws, the binding's own bound key is read instead.
            bound = KeyBindingHelper.getBoundKeyOf(kb);
        } catch (Exception e) {
            bound = kb.method_1429();
        }
        // A binding whose key code equals that of class_3675.field_16237 falls back to the default
        // key registered in defaultBattleKeys; with no default, it never matches.
        if (bound.method_1444() == class_3675.field_16237.method_1444()) {
            Integer def = TurnBattleClientMod.defaultBattleKeys.get(kb);
            return def != null && def == glfwKey;
        }
        // Only bindings of input type field_1668 are compared by key code, so a binding of any
        // other input type never matches a key press.
        return bound.method_1442() == class_3675.class_307.field_1668
            && bound.method_1444() == glfwKey;
    }

    // =========================================================================
    // Render
    // =========================================================================

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {

        // Before the first tick the timestamp is still 0, so it is set now and gives a sub-tick
        // offset of 0 instead of a huge elapsed time.
        if (lastTickRealTimeNanos == 0L) lastTickRealTimeNanos = System.nanoTime();
        float secondsSinceLastTick = (System.nanoTime() - lastTickRealTimeNanos) / 1_000_000_000f;
        // Converts real time into a fraction of a 50 ms tick, clamped to [0,1]; for example, 25 ms
        // after a tick gives 0.5.
        lastRenderDelta = Math.min(1.0f, Math.max(0f, secondsSinceLastTick / 0.05f));

        int w = this.field_22789, h = this.field_22790;

        // Sub-tick interpolated tick value for smooth animations
        float tickF = tick + lastRenderDelta;

        // =====================================================================
        // Layer 1 — Full black overlay (alpha driven by FADE_AND_ENTER progress)
        // =====================================================================
        float centerX = w / 2f, centerY = h / 2f;

        // Alpha of the black overlay during FADE_AND_ENTER
        int overlayAlpha;
        if (phase == Phase.FADE_AND_ENTER) {
            // Uses the absolute tick, which is correct only because this is the first phase and
            // phaseStartTick is still 0.
            float t = smoothstep(tickF / FADE_TICKS);
            overlayAlpha = (int)(255 * t);
        } else {
            // Fully opaque after the fade
            overlayAlpha = 255;
        }
        // Shifting alpha into the top byte with RGB left at 0 gives black at that opacity; at t =
        // 0.5 the alpha is 127.
        ctx.method_25294(0, 0, w, h, overlayAlpha << 24);

        // =====================================================================
        // Layer 2 — Options text positions
        // (visibility controlled by the image alpha below)
        // =====================================================================
        float continueTextX = centerX - 70f;
        float exitTextX     = centerX + 70f;
        float optTextY      = centerY + 40f;

        // The left edge of scaled, centred text is its centre minus half the doubled width; for a
        // width of 48, that edge is 48 px left of continueTextX.
        float continueLeftEdge = continueTextX - field_22793.method_1727("CONTINUE") * TEXT_SCALE / 2f;
        float exitLeftEdge     = exitTextX     - field_22793.method_1727("EXIT")     * TEXT_SCALE / 2f;
        float selectedEdgeX    = selectedOption == 0 ? continueLeftEdge : exitLeftEdge;
        // The soul is drawn centred on this point and is 13 px wide, so its right edge sits 14.5 −
        // 6.5 = 8 px left of the option text.
        float soulSlideTargetX = selectedEdgeX - 14.5f;   // gap left of text
        float soulSlideTargetY = optTextY;                      // same height as options

        // =====================================================================
        // Layer 3 — Soul position
        // =====================================================================
        float soulX, soulY;
        int soulAlpha;
        {
            // Only the entry phase lowers the alpha, so every later phase draws the soul fully
            // opaque.
            soulAlpha = 255;   // reset; fade-in sets it below

            if (phase == Phase.FADE_AND_ENTER) {
                // soulFadesIn == false (bullet-hell death): fly in fully visible.
                // soulFadesIn == true (normal battle / non-battle): fly + fade in.
                float t = Math.min(1.0f, tickF / SOUL_ENTER_TICKS);
                float e = smoothstep(t);   // smooth ease in/out
                soulX = soulStartX + (centerX - soulStartX) * e;
                soulY = soulStartY + (centerY - soulStartY) * e;
                // A bullet-hell death keeps the soul opaque during its flight; other deaths fade
                // it in along the same eased curve as its movement.
                soulAlpha = soulFadesIn ? (int)(255f * e) : 255;
            } else if (phase == Phase.HOLD || phase == Phase.IMAGE_FADE) {
                soulX = centerX; soulY = centerY;
            } else {
                // SLIDE_TO_OPTION and INTERACTIVE: soul moves to the selected option.
                if (phase == Phase.SLIDE_TO_OPTION) {
                    // Progress is measured from the start of the slide phase, so the soul always
                    // begins its slide at the centre where the previous phases left it.
                    float t = Math.min(1f, (tick - phaseStartTick + lastRenderDelta) / SLIDE_TO_OPTION_TICKS);
                    float e = smoothstep(t);
                    soulX = centerX + (soulSlideTargetX - centerX) * e;
                    soulY = centerY + (soulSlideTargetY - centerY) * e;
                } else {
                    // INTERACTIVE: soul sits beside the selected option
                    soulX = soulSlideTargetX;
                    soulY = soulSlideTargetY;
                }
            }
        }

        // =====================================================================
        // Layer 4 — GAME OVER image and options (IMAGE_FADE and beyond)
        // =====================================================================

        int imageAlpha = 0;
        if (phase == Phase.IMAGE_FADE) {
            // The image and the option text share this one alpha, so both fade in together over 35
            // ticks.
            float t = Math.min(1f, (tick - phaseStartTick + lastRenderDelta) / IMAGE_FADE_TICKS);
            imageAlpha = (int)(255f * smoothstep(t));
        } else if (phase == Phase.SLIDE_TO_OPTION || phase == Phase.INTERACTIVE) {
            imageAlpha = 255;
        }

        if (imageAlpha > 0) {
            int drawW = TEX_W;
            int drawH = TEX_H;
            int imgX  = w / 2 - drawW / 2;
            // Centres the image on the upper third of the screen; for h = 240, imgY = 80 − 46 =
            // 34.
            int imgY  = (int)(h * 0.33333334f) - drawH / 2;

            // ---- GAME OVER image --------------------------------------------
            RenderSystem.enableBlend();
            RenderSystem.setShaderColor(1f, 1f, 1f, imageAlpha / 255f);
            ctx.method_25290(GAME_OVER_TEX, imgX, imgY, 0f, 0f,
                             drawW, drawH, TEX_W, TEX_H);
            // Resets the shader colour so the translucency does not leak into later draws; the
            // soul draw below does the same.
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

            // ---- Options (on top of image) ------------------------------------
            int optColor0 = (selectedOption == 0 ? 0xFFFFFF : 0x888888) | (imageAlpha << 24);
            int optColor1 = (selectedOption == 1 ? 0xFFFFFF : 0x888888) | (imageAlpha << 24);
            drawScaledCentered(ctx, "CONTINUE", continueTextX, optTextY, optColor0);
            drawScaledCentered(ctx, "EXIT",     exitTextX,     optTextY, optColor1);
        }

        // =====================================================================
        // Layer 5 — Soul (drawn above everything)
        // =====================================================================
        if (soulAlpha > 0) {
            SoulType soul = TurnBattleClientMod.clientSoul;
            class_2960 soulTex = (soul != null)
                ? soul.getTexture()
                : class_2960.method_60655("turnbattle", "textures/souls/redsoul.png");
            RenderSystem.enableBlend();
            RenderSystem.setShaderColor(1f, 1f, 1f, soulAlpha / 255f);
            // Offsets by half of SOUL_SIZE so that (soulX, soulY) is the soul's centre; the
            // truncation to int can shift the soul by up to a pixel.
            ctx.method_25293(soulTex,
                (int)(soulX - SOUL_SIZE / 2f), (int)(soulY - SOUL_SIZE / 2f),
                SOUL_SIZE, SOUL_SIZE,
                0f, 0f, SOUL_NATIVE, SOUL_NATIVE, SOUL_NATIVE, SOUL_NATIVE);
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        }
    }

    private void drawScaledCentered(class_332 ctx, String text, float cx, float y, int color) {
        int textW = field_22793.method_1727(text);
        class_4587 matrices = ctx.method_51448();
        matrices.method_22903();
        // Translates so that the text, after scaling, is centred on cx and on y, using a line
        // height of 9 scaled by 2 (18 px).
        matrices.method_46416(cx - textW * TEXT_SCALE / 2f,
                              y   - 9.0f  * TEXT_SCALE / 2f, 0f);
        matrices.method_22905(TEXT_SCALE, TEXT_SCALE, 1.0f);
        ctx.method_25303(field_22793, text, 0, 0, color);
        // The push/pop pair restores the matrix, so the scale and offset apply only to this
        // string.
        matrices.method_22909();
    }

}
