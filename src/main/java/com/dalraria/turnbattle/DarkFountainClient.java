package com.dalraria.turnbattle;

import com.dalraria.turnbattle.mixin.GameRendererInvoker;

import java.awt.Color;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Client-side fullscreen overlay for Dark Fountain portal fades.
 *
 * Each tint color maps to one of 16 hue-tinted post-processing shaders
 * (dw_tint_0..15). The overlay uses a white→black fade-in and
 * a black→clear fade-out.
 *
 * Phase timing (ticks):
 *
 *   ENTER  (193 ticks)
 *     0–20    → fade white in
 *     20–80   → full white (hold)
 *     80–140  → black fades in over white
 *     140–193 → full black
 *
 *   EXIT   (55 ticks)
 *     0–15  → fade black in
 *     15–25 → full black (hold)
 *     25–55 → fade black out (revealing world)
 */
@Environment(EnvType.CLIENT)
public class DarkFountainClient {

    // ── Phase boundaries (ticks) ──────────────────────────────────────────────

    private static final int E_WHITE_IN_END   =  20;  // white fades in
    private static final int E_HOLD_WHITE_END =  80;  // full white hold
    private static final int E_BLACK_IN_END   = 140;  // white→black ends, black holds
    private static final int E_TOTAL          = 193;  // total enter duration

    private static final int X_BLACK_IN_END   =  15;
    private static final int X_HOLD_END       =  25;
    private static final int X_FADE_OUT_END   =  55;  // total exit duration

    private static final int HUE_PRESETS = 16;

    // ── State ─────────────────────────────────────────────────────────────────

    private static boolean active       = false;
    private static boolean entering     = false;
    private static int     tickCount    = 0;
    private static int     activeHuePreset = -1;
    private static boolean confirmedInDarkWorld = false;

    // ── Tick ──────────────────────────────────────────────────────────────────

    public static void gameTick() {
        if (!active) return;
        tickCount++;
        // Each direction has its own length, so entering and exiting must set their durations
        // before this check runs.
        int total = entering ? E_TOTAL : X_FADE_OUT_END;
        // Once the phase ends the overlay turns off and the counter resets, so a later start
        // always begins at tick 0.
        if (tickCount >= total) {
            active    = false;
            tickCount = 0;
        }
    }

    // ── Start a fade ──────────────────────────────────────────────────────────

    /**
     * @param isEntering  true = player is entering the dark world
     * @param tintColor   RGB tint color; negative clears the tint
     * @param slotId      slot ID; the tint is only handled when entering with slotId >= 0
     * @param silent      true = (re)load the shader only, without the fullscreen fade
     * @param client      Minecraft client
     */
    public static void startFade(boolean isEntering, int tintColor, int slotId,
                                  boolean silent, class_310 client) {
        // The tint is only touched on an enter that carries a slot; an enter with a negative slot
        // skips straight to the fade.
        if (isEntering && slotId >= 0) {
            if (tintColor >= 0) {
                applyTintShader(tintColor, client, silent);
            } else {
                clearTintShader(client);
            }
            // Silent clients only get the shader; no fade while already in the dark world
            if (silent || isInDarkWorld(client)) return;
        } else if (!isEntering) {
            // Exit: clear shader so the tint doesn't linger
            clearTintShader(client);
        }

        // A new call always restarts from tick 0, even when a fade is already running.
        entering  = isEntering;
        active    = true;
        tickCount = 0;
    }

    // ── Render ────────────────────────────────────────────────────────────────

    public static void renderOverlay(class_332 ctx, class_310 client) {
        // Skip overlay on the depths descent screen
        if (client.field_1755 instanceof DepthsDescentScreen) return;

        int sw = client.method_22683().method_4486();
        int sh = client.method_22683().method_4502();

        if (active) {
            if (entering) renderEntering(ctx, sw, sh);
            else          renderExiting(ctx, sw, sh);
        }

        // Clear the tint once the player has left the dark world after being confirmed inside.
        if (activeHuePreset != -1) {
            if (isInDarkWorld(client)) {
                confirmedInDarkWorld = true;
            } else if (confirmedInDarkWorld) {
                clearTintShader(client);
                confirmedInDarkWorld = false;
            }
        }
    }

    // ── Shader helpers ────────────────────────────────────────────────────────

    private static void applyTintShader(int tintColor, class_310 client, boolean force) {
        int preset = nearestHuePreset(tintColor);
        // When force is false the same preset is not loaded again; a silent start passes force so
        // the shader is always reloaded.
        if (!force && preset == activeHuePreset) return;
        class_2960 shaderId = class_2960.method_60655("turnbattle",
                "shaders/post/dw_tint_" + preset + ".json");
        try {
            // loadPostProcessor is private — accessed via invoker mixin
            ((GameRendererInvoker) client.field_1773).invokeLoadPostProcessor(shaderId);
            // The preset is recorded only after a successful load, so a failed load leaves the
            // previous state unchanged.
            activeHuePreset = preset;
        } catch (Exception e) {
            TurnBattleMod.LOGGER.warn("[DarkFountain] Failed to load tint shader {}: {}", shaderId, e);
        }
    }

    private static void clearTintShader(class_310 client) {
        // Nothing is reset when no tint is active, so this can be called repeatedly.
        if (activeHuePreset == -1) return; // nothing to clear
        client.field_1773.method_3207();
        activeHuePreset       = -1;
        confirmedInDarkWorld  = false;
    }

    /** Returns the preset index 0–15 whose hue is closest to the target color. */
    private static int nearestHuePreset(int rgb) {
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >>  8) & 0xFF;
        int b =  rgb        & 0xFF;
        float[] hsb = Color.RGBtoHSB(r, g, b, null);
        // Hue in [0,1] is scaled to 16 slots with wraparound; e.g. hue 0.97 gives round(15.52)=16,
        // then % 16 = 0, so near-red hues come back to preset 0.
        int preset = Math.round(hsb[0] * HUE_PRESETS) % HUE_PRESETS;
        if (preset < 0) preset += HUE_PRESETS;
        return preset;
    }

    // ── Private render phases ─────────────────────────────────────────────────

    private static void renderEntering(class_332 ctx, int sw, int sh) {
        int t = tickCount;

        if (t < E_WHITE_IN_END) {
            // White fades in
            int a = (t * 255) / E_WHITE_IN_END;
            ctx.method_25294(0, 0, sw, sh, argb(a, 255, 255, 255));

        } else if (t < E_HOLD_WHITE_END) {
            // Full white hold
            ctx.method_25294(0, 0, sw, sh, argb(255, 255, 255, 255));

        } else if (t < E_BLACK_IN_END) {
            // Black fades in over a solid white base
            ctx.method_25294(0, 0, sw, sh, argb(255, 255, 255, 255)); // solid white base
            int dt = t - E_HOLD_WHITE_END;
            // Black alpha over the 60 ticks from 80 to 140; e.g. t=110 gives 30*255/60 = 127 on
            // top of full white.
            int blackA = (dt * 255) / (E_BLACK_IN_END - E_HOLD_WHITE_END);
            ctx.method_25294(0, 0, sw, sh, argb(blackA, 0, 0, 0));

        } else {
            // Full black
            ctx.method_25294(0, 0, sw, sh, argb(255, 0, 0, 0));
        }
    }

    private static void renderExiting(class_332 ctx, int sw, int sh) {
        int t = tickCount;

        if (t < X_BLACK_IN_END) {
            // Black fades in
            int a = (t * 255) / X_BLACK_IN_END;
            ctx.method_25294(0, 0, sw, sh, argb(a, 0, 0, 0));

        } else if (t < X_HOLD_END) {
            // Full black hold
            ctx.method_25294(0, 0, sw, sh, argb(255, 0, 0, 0));

        } else if (t < X_FADE_OUT_END) {
            // Black fades out — world revealed
            int dt = t - X_HOLD_END;
            // Alpha falls from 255 to near 0 over 30 ticks; e.g. t=40 gives 255 - 15*255/30 = 128.
            // At t≥55 nothing is drawn.
            int a  = 255 - (dt * 255) / (X_FADE_OUT_END - X_HOLD_END);
            ctx.method_25294(0, 0, sw, sh, argb(a, 0, 0, 0));
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private static boolean isInDarkWorld(class_310 client) {
        if (client.field_1687 == null) return false;
        String id = client.field_1687.method_27983().method_29177().toString();
        // The dark world is detected only by this id prefix, which matches the keys built in
        // DarkWorldInstance.getWorldKey.
        return id.startsWith("turnbattle:dark_world_");
    }

    private static int argb(int a, int r, int g, int b) {
        // Callers pass channels in 0–255; larger values would spill into the neighbouring channel.
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
