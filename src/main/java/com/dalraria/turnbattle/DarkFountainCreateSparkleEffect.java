/*
 * Plays a one-shot run of sparkles between two wall endpoints in world space, timed by
 * System.nanoTime rather than by ticks. start records the endpoints and base height and resets the
 * clock. On each world frame, render derives every pair's age from that shared start time, picks
 * its sprite and fade, and draws two camera-facing quads per live pair through drawSparkle. The
 * effect switches itself off on the first render at or past TOTAL_SEC, and calling start again
 * restarts it with the new endpoints.
 */
package com.dalraria.turnbattle;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_4668;

import org.joml.Matrix4f;

/**
 * World-space sparkle string along the seal wall: every 0.1s a stacked pair of sparkles
 * spawns that switches between two sprites and lasts 0.15s.
 */
@Environment(EnvType.CLIENT)
public class DarkFountainCreateSparkleEffect {

    private static final int   PAIR_COUNT          = 10;
    private static final float SPRITE1_HOLD_SEC    = 0.05f;
    private static final float SPRITE2_HOLD_SEC     = 0.10f;
    private static final float PAIR_LIFETIME_SEC   = SPRITE1_HOLD_SEC + SPRITE2_HOLD_SEC;
    private static final float SPAWN_INTERVAL_SEC  = 0.10f;
    /**
     * The last pair spawns at 9 × 0.10 = 0.90s and lives 0.15s, so the whole run lasts 1.05s.
     */
    private static final float TOTAL_SEC           = (PAIR_COUNT - 1) * SPAWN_INTERVAL_SEC + PAIR_LIFETIME_SEC;

    // Edge length of one sparkle quad in blocks
    private static final float SPARKLE_SIZE        = 0.14f;
    // Height of the sine arch along the wall
    private static final float WAVE_AMPLITUDE      = 0.35f;
    /**
     * With 1.0 the angle t·π runs from 0 to π, so heights rise from baseY to the peak mid-wall and
     * return to baseY at the far end.
     */
    private static final float WAVE_CYCLES         = 1.0f;
    // Vertical gap between the two sparkles of a pair
    private static final float PAIR_Y_GAP           = 0.09f;
    // Fade out over the last part of a pair's lifetime
    private static final float FADE_OUT_SEC         = 0.03f;

    private static final class_2960 TEX_1 =
        class_2960.method_60655("turnbattle", "textures/sparkles/spr_fountainsparkle1.png");
    private static final class_2960 TEX_2 =
        class_2960.method_60655("turnbattle", "textures/sparkles/spr_fountainsparkle2.png");

    private static boolean active = false;
    /**
     * Wall-clock start of the run; every pair's age is measured from it, so the timing does not
     * depend on frame rate.
     */
    private static long startNanos = 0L;

    private static double leftX, leftZ, rightX, rightZ, baseY;

    public static boolean isActive() { return active; }

    public static void start(double leftX, double leftZ, double rightX, double rightZ, double baseY) {
        DarkFountainCreateSparkleEffect.leftX = leftX;
        DarkFountainCreateSparkleEffect.leftZ = leftZ;
        DarkFountainCreateSparkleEffect.rightX = rightX;
        DarkFountainCreateSparkleEffect.rightZ = rightZ;
        DarkFountainCreateSparkleEffect.baseY = baseY;
        startNanos = System.nanoTime();
        active = true;
    }

    private static float elapsedSeconds() {
        return (System.nanoTime() - startNanos) / 1_000_000_000f;
    }

    private static float clamp01(float t) {
        return Math.max(0f, Math.min(1f, t));
    }

    /** Wall position for pair i, interpolated from the left to the right end. */
    private static double pairX(int i) {
        // Dividing by PAIR_COUNT - 1 puts pair 0 at the left end and pair 9 exactly at the right
        // end; PAIR_COUNT must stay above 1.
        float t = (float) i / (PAIR_COUNT - 1);
        return leftX + (rightX - leftX) * t;
    }

    private static double pairZ(int i) {
        float t = (float) i / (PAIR_COUNT - 1);
        return leftZ + (rightZ - leftZ) * t;
    }

    private static double pairBaseY(int i) {
        float t = (float) i / (PAIR_COUNT - 1);
        // Example: pair 4 has t = 4/9 ≈ 0.444 and sin(1.396) ≈ 0.985, so it sits about 0.345
        // blocks above baseY; pairs 0 and 9 sit at baseY.
        return baseY + Math.sin(t * Math.PI * WAVE_CYCLES) * WAVE_AMPLITUDE;
    }

    /**
     * Builds a fresh layer description on every call, bound to the given sprite texture; both
     * sprites use the same layer name and differ only in their texture state.
     */
    private static class_1921 getSparkleLayer(class_2960 tex) {
        class_1921.class_4688 params = class_1921.class_4688.method_23598()
            .method_34578(class_4668.field_38344)
            .method_34577(new class_4668.class_4683(tex, false, false))
            .method_23615(class_4668.field_21370)
            .method_23604(class_4668.field_21346)
            .method_23603(class_4668.field_21345)
            .method_23608(class_4668.field_21383)
            .method_23611(class_4668.field_21385)
            .method_23617(false);
        return class_1921.method_24049(
            "turnbattle_fountain_sparkle",
            class_290.field_1580,
            class_293.class_5596.field_27382,
            256,
            false,
            true,
            params
        );
    }

    // ── Render ────────────────────────────────────────────────────────────────

    public static void render(WorldRenderContext ctx) {
        if (!active) return;

        float elapsed = elapsedSeconds();
        // Because shutdown happens here rather than on a tick, the effect ends on the first frame
        // drawn after 1.05s.
        if (elapsed >= TOTAL_SEC) {
            active = false;
            return;
        }

        class_310 mc = class_310.method_1551();
        // With no loaded world nothing is drawn, but the clock keeps running, so the run can
        // expire while it is being skipped.
        if (mc.field_1687 == null) return;

        class_4597.class_4598 consumers =
            mc.method_22940().method_23000();

        class_243 cam = ctx.camera().method_19326();
        class_4587 matrices = new class_4587();

        for (int i = 0; i < PAIR_COUNT; i++) {
            float pairSpawn = i * SPAWN_INTERVAL_SEC;
            float local = elapsed - pairSpawn;
            // Pairs overlap: at elapsed 0.12s, pair 0 is 0.12s old and shows sprite 2, while pair
            // 1 is 0.02s old and still shows sprite 1.
            if (local < 0f || local >= PAIR_LIFETIME_SEC) continue;

            class_2960 tex = local < SPRITE1_HOLD_SEC ? TEX_1 : TEX_2;
            float alpha = 1f;
            float timeLeft = PAIR_LIFETIME_SEC - local;
            if (timeLeft < FADE_OUT_SEC) {
                // Only the last 0.03s fades: at local 0.135s, timeLeft is 0.015s and alpha becomes
                // 0.5.
                alpha = clamp01(timeLeft / FADE_OUT_SEC);
            }

            double x = pairX(i);
            double y0 = pairBaseY(i);
            double pz = pairZ(i);

            // Lower and upper sparkle of the pair
            drawSparkle(consumers, matrices, ctx, cam, tex, x, y0, pz, alpha);
            drawSparkle(consumers, matrices, ctx, cam, tex, x, y0 + PAIR_Y_GAP, pz, alpha);
        }
    }

    private static void drawSparkle(
        class_4597 consumers,
        class_4587 matrices, WorldRenderContext ctx,
        class_243 cam, class_2960 tex,
        double wx, double wy, double wz, float alpha
    ) {
        // World positions are made camera-relative, matching the identity matrix stack that render
        // creates, which has the camera at its origin.
        double px = wx - cam.field_1352;
        double py = wy - cam.field_1351;
        double pz = wz - cam.field_1350;

        matrices.method_22903();
        matrices.method_22904(px, py, pz);
        // Applying the camera rotation turns the quad to face the viewer, and the small -0.01 z
        // shift then moves it slightly along that facing.
        matrices.method_22907(ctx.camera().method_23767());
        matrices.method_46416(0f, 0f, -0.01f);

        float hs = SPARKLE_SIZE / 2f;
        Matrix4f posM  = matrices.method_23760().method_23761();
        int      light = 15728880; // full brightness

        class_4588 buf  = consumers.getBuffer(getSparkleLayer(tex));
        // Vertices run bottom-left, bottom-right, top-right, top-left, with v = 1 at the bottom
        // and 0 at the top so the sprite stays upright; the color is white scaled by alpha.
        buf.method_22918(posM, -hs, -hs, 0f).method_22915(1f, 1f, 1f, alpha).method_22913(0f, 1f).method_22922(class_4608.field_21444).method_60803(light).method_22914(0f, 1f, 0f);
        buf.method_22918(posM,  hs, -hs, 0f).method_22915(1f, 1f, 1f, alpha).method_22913(1f, 1f).method_22922(class_4608.field_21444).method_60803(light).method_22914(0f, 1f, 0f);
        buf.method_22918(posM,  hs,  hs, 0f).method_22915(1f, 1f, 1f, alpha).method_22913(1f, 0f).method_22922(class_4608.field_21444).method_60803(light).method_22914(0f, 1f, 0f);
        buf.method_22918(posM, -hs,  hs, 0f).method_22915(1f, 1f, 1f, alpha).method_22913(0f, 0f).method_22922(class_4608.field_21444).method_60803(light).method_22914(0f, 1f, 0f);

        // Popping restores the shared stack, so the next sparkle's translation starts from the
        // camera origin again.
        matrices.method_22909();
    }
}
