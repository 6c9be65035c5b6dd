/*
 * Client-only static effect that draws the given souls as camera-facing textured quads rising
 * above their positions, then a full-screen white overlay, with both timed from one start
 * timestamp. start stores the list and System.nanoTime and sets active; renderSouls and
 * renderFlash each compute elapsed time on their own every call. Souls stop drawing at SEAL_SEC,
 * and only renderFlash clears active and the list once TOTAL_SEC has passed, so renderFlash must
 * keep being called for the effect to end. Calling start again restarts the timeline with the new
 * list.
 */
package com.dalraria.turnbattle;

import java.util.List;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_4668;

import org.joml.Matrix4f;

/**
 * Client visual FX for sealing a Dark Fountain: rising souls in world space
 * and a screen-space white flash.
 *
 * Phase timeline (total 15.5 s):
 *   0–0.4 s             souls fade in
 *   1–14 s              souls rise
 *   11–14 s    FLASH    white panel widens from the centre of the screen
 *  14–14.5 s   HOLD     full white, souls no longer drawn
 *  14.5–15.5 s FADE OUT white fades out
 *  After 15.5 s the overlay deactivates automatically
 */
@Environment(EnvType.CLIENT)
public class DarkFountainSealEffect {

    /**
     * soul may be null; renderSouls then falls back to a fixed red soul texture and pure red tint.
     */
    public record DepartingSoul(UUID uuid, SoulType soul, double x, double y, double z) {}

    // ── Phase durations ───────────────────────────────────────────────────────
    private static final float WAIT_SEC        = 1.0f;
    private static final float RISE_TO_FLASH_SEC = 10.0f;
    private static final float FLASH_SEC       = 3.0f;
    private static final float FLASH_START_SEC = WAIT_SEC + RISE_TO_FLASH_SEC; // = 11 s
    private static final float SEAL_SEC        = FLASH_START_SEC + FLASH_SEC;  // = 14 s
    private static final float HOLD_SEC        = 0.5f;
    private static final float FADE_OUT_SEC    = 1.0f;
    private static final float TOTAL_SEC       = SEAL_SEC + HOLD_SEC + FADE_OUT_SEC; // 15.5 s

    /**
     * At this rate alpha is full by 0.4 s, inside WAIT_SEC, so souls are opaque before they start
     * rising.
     */
    private static final float EMERGE_FADE_SEC = 0.4f;

    // ── Soul motion ───────────────────────────────────────────────────────────
    private static final float RISE_SPEED = 0.5f;
    /**
     * Full side length of each quad in blocks; renderSouls offsets each corner by half of it.
     */
    private static final float SOUL_SIZE  = 0.22f;

    // ── State ─────────────────────────────────────────────────────────────────
    private static boolean active     = false;
    private static long    startNanos = 0L;
    /**
     * Starts as an empty list so the isEmpty check in renderSouls has a value before start is ever
     * called.
     */
    private static List<DepartingSoul> souls = List.of();

    public static boolean isActive() { return active; }

    /**
     * Stores the given list reference as is and resets the clock, so a second call mid-effect
     * begins again from zero.
     */
    public static void start(List<DepartingSoul> newSouls) {
        souls      = newSouls;
        startNanos = System.nanoTime();
        active     = true;
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private static float elapsedSeconds() {
        // Converts the nanosecond difference to float seconds, e.g. 2 500 000 000 ns gives 2.5.
        return (System.nanoTime() - startNanos) / 1e9f;
    }

    private static float clamp01(float t)     { return Math.max(0f, Math.min(1f, t)); }
    /**
     * Eases a clamped 0..1 input: 0.5 maps to 0.5, and 0.25 maps to 0.0625 × 2.5 ≈ 0.156.
     */
    private static float smoothstep(float t)  { t = clamp01(t); return t * t * (3f - 2f * t); }

    /**
     * Builds a new layer named "turnbattle_seal_soul" for the given texture on each call;
     * renderSouls calls it once per soul per frame.
     */
    private static class_1921 getSoulLayer(class_2960 tex) {
        class_1921.class_4688 params =
                class_1921.class_4688.method_23598()
                        .method_34578(class_4668.field_38344)
                        .method_34577(new class_4668.class_4683(tex, false, false))
                        .method_23615(class_4668.field_21370)
                        .method_23604(class_4668.field_21346)
                        .method_23603(class_4668.field_21345)
                        .method_23608(class_4668.field_21383)
                        .method_23611(class_4668.field_21385)
                        .method_23617(false);
        return class_1921.method_24049(
                "turnbattle_seal_soul",
                class_290.field_1580,
                class_293.class_5596.field_27382,
                256,
                false,
                true,
                params);
    }

    // ── World-space soul render ───────────────────────────────────────────────

    public static void renderSouls(WorldRenderContext ctx) {
        // Nothing is drawn before start or with an empty list.
        if (!active || souls.isEmpty()) return;

        class_310 mc = class_310.method_1551();
        // The client world is needed below for its time value.
        if (mc.field_1687 == null) return;

        float elapsed = elapsedSeconds();

        // Stop rendering souls once seal phase starts (they die into the flash)
        if (elapsed >= SEAL_SEC) return;

        // Fade-in alpha, e.g. at 0.2 s smoothstep(0.5) = 0.5. From 0.4 s on it stays at 1.
        float alpha   = smoothstep(elapsed / EMERGE_FADE_SEC);

        // Rise after the 1 s wait
        float yOffset = elapsed > WAIT_SEC
                ? (elapsed - WAIT_SEC) * RISE_SPEED
                : 0f;

        // Sums the world's method_8510 value and the tick counter's method_60637(true) value into
        // one float time base for the bobbing.
        float worldTime  = mc.field_1687.method_8510() + ctx.tickCounter()
                .method_60637(true);
        // A sine bob of ±0.03 blocks shared by every soul, so all of them bob in phase.
        float bobOffset  = (float)(Math.sin(worldTime * 0.1) * 0.03);

        class_4597.class_4598 consumers =
                mc.method_22940().method_23000();

        class_243 cam = ctx.camera().method_19326();
        class_4587 matrices = new class_4587();

        for (DepartingSoul s : souls) {
            SoulType soul = s.soul();
            class_2960 tex = soul != null ? soul.getTexture()
                    : class_2960.method_60655("turnbattle", "textures/souls/redsoul.png");
            // The fallback tint 0xFF0000 unpacks below to r = 1, g = 0, b = 0.
            int rgb   = soul != null ? soul.getColor() : 0xFF0000;
            float r   = ((rgb >> 16) & 0xFF) / 255f;
            float g   = ((rgb >>  8) & 0xFF) / 255f;
            float b   = ( rgb        & 0xFF) / 255f;

            double px = s.x() - cam.field_1352;
            // Positions are made relative to the camera because the matrix stack is created fresh.
            // Each soul sits 1.15 above its y; at 5 s, with RISE_SPEED at 0.5 blocks per second
            // after the 1 s wait, it is (5 - 1) × 0.5 = 2 blocks higher.
            double py = s.y() + 1.15 + bobOffset + yOffset - cam.field_1351;
            double pz = s.z() - cam.field_1350;

            // Pushing and popping per soul keeps one soul's translation and rotation from adding
            // onto the next.
            matrices.method_22903();
            matrices.method_22904(px, py, pz);
            // Applies the camera's method_23767 rotation so the flat quad is turned with the
            // camera.
            matrices.method_22907(ctx.camera().method_23767());
            matrices.method_46416(0f, 0f, -0.01f);

            float hs = SOUL_SIZE * 0.5f;
            Matrix4f posM   = matrices.method_23760().method_23761();
            int   lightVal  = 0xF000F0;

            class_4588 buf = consumers.getBuffer(getSoulLayer(tex));
            // The four corners go around the square from (-hs, -hs) to (-hs, hs). The v coordinate
            // is 1 at the bottom and 0 at the top, so the texture is not drawn upside down.
            buf.method_22918(posM, -hs, -hs, 0f).method_22915(r, g, b, alpha)
                    .method_22913(0f, 1f).method_22922(class_4608.field_21444)
                    .method_60803(lightVal).method_22914(0f, 1f, 0f);
            buf.method_22918(posM,  hs, -hs, 0f).method_22915(r, g, b, alpha)
                    .method_22913(1f, 1f).method_22922(class_4608.field_21444)
                    .method_60803(lightVal).method_22914(0f, 1f, 0f);
            buf.method_22918(posM,  hs,  hs, 0f).method_22915(r, g, b, alpha)
                    .method_22913(1f, 0f).method_22922(class_4608.field_21444)
                    .method_60803(lightVal).method_22914(0f, 1f, 0f);
            buf.method_22918(posM, -hs,  hs, 0f).method_22915(r, g, b, alpha)
                    .method_22913(0f, 0f).method_22922(class_4608.field_21444)
                    .method_60803(lightVal).method_22914(0f, 1f, 0f);

            matrices.method_22909();
        }
    }

    // ── Screen-space white flash overlay ─────────────────────────────────────

    public static void renderFlash(class_332 ctx, class_310 mc) {
        if (!active) return;

        float elapsed = elapsedSeconds();
        // This is the only place the effect ends: after 15.5 s it clears active and drops the soul
        // list.
        if (elapsed >= TOTAL_SEC) { active = false; souls = List.of(); return; }

        // Don't start the flash until the flash phase begins
        if (elapsed < FLASH_START_SEC) return;

        int sw = mc.method_22683().method_4486();
        int sh = mc.method_22683().method_4502();
        int cx = sw / 2;

        if (elapsed < SEAL_SEC) {
            // Flash panel widens from the centre over 3 s
            float t        = clamp01((elapsed - FLASH_START_SEC) / FLASH_SEC);
            // With t = 0.5, transT = smoothstep(0.65) ≈ 0.718 while opaqueT = 0.5. On a 400-wide
            // screen that gives 287- and 200-pixel panels, and the translucent panel reaches full
            // width once t is about 0.77.
            float transT   = smoothstep(clamp01(t * 1.3f)); // transparent panel widens slightly faster
            float opaqueT  = smoothstep(t);

            // The minimum of 1 keeps a visible sliver at t = 0; halving the width around cx keeps
            // both panels centred.
            int transW  = Math.max(1, Math.round(transT * sw));
            int opaqueW = Math.max(1, Math.round(opaqueT * sw));
            int transX0  = cx - transW / 2;
            int opaqueX0 = cx - opaqueW / 2;

            // Transparent wide panel (50% white) — gives the "translucent rectangle" look
            ctx.method_25294(transX0, 0, transX0 + transW, sh, argb(128, 255, 255, 255));
            // Solid narrower panel (full white)
            ctx.method_25294(opaqueX0, 0, opaqueX0 + opaqueW, sh, argb(255, 255, 255, 255));

        } else {
            float dt = elapsed - SEAL_SEC;

            if (dt < HOLD_SEC) {
                ctx.method_25294(0, 0, sw, sh, argb(255, 255, 255, 255));
            } else {
                float ft    = clamp01((dt - HOLD_SEC) / FADE_OUT_SEC);
                // Linear fade: halfway through FADE_OUT_SEC, ft = 0.5 gives alpha 128.
                int   a     = Math.round((1f - ft) * 255f);
                ctx.method_25294(0, 0, sw, sh, argb(a, 255, 255, 255));
            }
        }
    }

    private static int argb(int a, int r, int g, int b) {
        // Packs channels into one int; with a = 255 the high bit is set and the int is negative,
        // which still encodes 0xFFFFFFFF.
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
