/*
 * Draws a tinted, camera-facing soul sprite above glowing players and fades it in and out.
 * setGlowing and setManualSummon only record targets in shared static state. tick() moves each
 * player's alpha toward 1 or 0 by a fixed step. render() draws only players whose stored alpha is
 * above 0.01. Without regular tick() calls, a newly glowing player never becomes visible and a
 * removed one never fades out. The local player can also glow through the manual-summon flag,
 * whose alpha is tracked separately and merged in at render time.
 */
package com.dalraria.turnbattle;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1657;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_4668;

import org.joml.Matrix4f;

/**
 * Client-side soul glow effect.
 * A billboard soul sprite, tinted in the soul's color, floats above each
 * glowing player and fades in and out smoothly.
 */
@Environment(EnvType.CLIENT)
public class SoulGlowRenderer {

    // uuid → active SoulType (null = no glow)
    private static final Map<UUID, SoulType> glowingPlayers = new ConcurrentHashMap<>();
    // uuid → alpha for smooth fade in/out (0 = invisible, 1 = full)
    private static final Map<UUID, Float> playerAlpha = new ConcurrentHashMap<>();

    // Manual soul summon — alpha fades independently
    private static boolean manualSummon = false;
    /**
     * Rises by 0.10 per tick while summoned and falls by 0.07 otherwise. A full fade-in takes 10
     * ticks and a full fade-out about 15.
     */
    private static float   manualAlpha  = 0f;

    /**
     * Side length of the square sprite in world units. render() spans ±0.11 around the centre.
     */
    private static final float SOUL_SIZE = 0.22f;

    // ── Custom RenderLayer for translucent textured soul quads ───────────────
    // Smooth alpha blend so the soul fades in/out with the lerped alphaValue.
    private static class_1921 getSoulLayer(class_2960 tex) {
        // A new layer is built on every call, and render() calls this once per drawn player with
        // that player's soul texture.
        var params = class_1921.class_4688.method_23598()
                .method_34578(class_4668.field_38344)
                .method_34577(new class_4668.class_4683(tex, false, false))
                .method_23615(class_4668.field_21370) // smooth alpha blend — no hard cutoff
                .method_23604(class_4668.field_21346)
                .method_23603(class_4668.field_21345)
                .method_23608(class_4668.field_21383)
                .method_23611(class_4668.field_21385)
                .method_23617(false); // no outline
        return class_1921.method_24049("turnbattle_soul",
                class_290.field_1580,
                class_293.class_5596.field_27382,
                256, false, true, params);
    }

    // ── Public API ────────────────────────────────────────────────────────────

    public static void setGlowing(UUID uuid, SoulType soul, boolean on) {
        // Turning on replaces any soul already stored for this uuid. Neither branch touches
        // playerAlpha, so the visible change happens gradually through tick().
        if (on) glowingPlayers.put(uuid, soul);
        else     glowingPlayers.remove(uuid);
    }

    /**
     * Only flips the flag. manualAlpha follows it in tick().
     */
    public static void setManualSummon(boolean on) {
        manualSummon = on;
    }

    // ── Tick (lerp alpha) ─────────────────────────────────────────────────────

    public static void tick() {
        var mc = class_310.method_1551();
        // Nothing is updated while the client has no world loaded.
        if (mc.field_1687 == null) return;

        for (var p : mc.field_1687.method_18456()) {
            UUID id     = p.method_5667();
            boolean target = glowingPlayers.containsKey(id);
            float cur   = playerAlpha.getOrDefault(id, 0f);
            // Fade-in is faster than fade-out. From 0, alpha reaches 1 after 13 ticks (12 × 0.08 =
            // 0.96, then clamped to 1). From 1, it reaches 0 after about 17 ticks of −0.06.
            float next  = target ? Math.min(1f, cur + 0.08f) : Math.max(0f, cur - 0.06f);
            // Entries are dropped at zero, which is equivalent because getOrDefault treats a
            // missing id as alpha 0.
            if (next <= 0f) playerAlpha.remove(id);
            else            playerAlpha.put(id, next);
        }

        // Manual summon alpha
        if (manualSummon) manualAlpha = Math.min(1f, manualAlpha + 0.10f);
        else              manualAlpha = Math.max(0f, manualAlpha - 0.07f);
    }

    // ── Render ────────────────────────────────────────────────────────────────

    public static void render(WorldRenderContext ctx) {
        var mc = class_310.method_1551();
        if (mc.field_1687 == null) return;

        class_4597.class_4598 consumers = mc.method_22940().method_23000();
        class_243 cam = ctx.camera().method_19326();
        // The partial-tick fraction drives both the position interpolation and the bob, so the
        // sprite moves smoothly between ticks.
        float tickDelta = ctx.tickCounter().method_60637(true);
        class_4587 matrices = new class_4587();

        for (class_1657 player : mc.field_1687.method_18456()) {
            UUID id      = player.method_5667();
            // Is false when there is no local player reference.
            boolean isLocal = mc.field_1724 != null && mc.field_1724.method_5667().equals(id);
            // A player whose glow was just turned on still starts at the stored alpha, usually 0,
            // and only brightens as tick() runs.
            float alphaValue = playerAlpha.getOrDefault(id, 0f);

            // Apply manual summon glow to local player
            if (isLocal && manualAlpha > 0f)
                alphaValue = Math.max(alphaValue, manualAlpha);

            // Skips quads that would be practically invisible.
            if (alphaValue <= 0.01f) continue;

            // The stored soul takes priority. If there is none, the local player falls back to the
            // client's own soul, which lets a manual summon show without setGlowing, and other
            // players get null.
            SoulType soul = glowingPlayers.getOrDefault(id,
                    isLocal ? TurnBattleClientMod.clientSoul : null);
            class_2960 tex = soul != null ? soul.getTexture()
                    : class_2960.method_60655("turnbattle", "textures/souls/redsoul.png");

            // With no soul, both the texture and the tint fall back to red. The shifts ignore the
            // alpha byte. For example, 0xFFFF8800 gives r = 1.0, g ≈ 0.533, b = 0.
            int rgb = soul != null ? soul.getColor() : 0xFF0000;
            float r = ((rgb >> 16) & 0xFF) / 255f;
            float g = ((rgb >>  8) & 0xFF) / 255f;
            float b = (rgb         & 0xFF) / 255f;

            // Vertical bob of ±0.03 blocks with a period of about 63 ticks (2π / 0.10).
            float bob = (float)(Math.sin((player.field_6012 + tickDelta) * 0.10) * 0.03);
            // Linear interpolation from the previous-tick coordinate to the current one, weighted
            // by tickDelta.
            double lx = class_3532.method_16436(tickDelta, player.field_6014, player.method_23317());
            double ly = class_3532.method_16436(tickDelta, player.field_6036, player.method_23318());
            double lz = class_3532.method_16436(tickDelta, player.field_5969, player.method_23321());
            double px = lx - cam.field_1352;
            // Camera-relative coordinates, placing the sprite 1.15 blocks above the interpolated
            // position plus the bob.
            double py = ly + 1.15 + bob - cam.field_1351;
            double pz = lz - cam.field_1350;

            // Pushed here and popped at the end of the loop, so each player's translation and
            // rotation stay separate.
            matrices.method_22903();
            matrices.method_22904(px, py, pz);
            // Applying the camera's rotation makes the local +Z quad face the viewer.
            matrices.method_22907(ctx.camera().method_23767());
            matrices.method_46416(0f, 0f, -0.01f);

            float hs = SOUL_SIZE / 2f;
            Matrix4f posM = matrices.method_23760().method_23761();
            // Packed maximum light, so the sprite looks the same brightness in dark places.
            final int light = 0xF000F0;

            class_4588 soulBuf = consumers.getBuffer(getSoulLayer(tex));
            // Billboard quad (facing +Z in local space)
            soulBuf.method_22918(posM, -hs, -hs, 0f).method_22915(r, g, b, alphaValue).method_22913(0f, 1f)
                    .method_22922(class_4608.field_21444).method_60803(light).method_22914(0f, 1f, 0f);
            // Corners are emitted bottom-left, bottom-right, top-right, top-left. V runs from 1 at
            // the bottom to 0 at the top, so the texture stays upright.
            soulBuf.method_22918(posM, hs, -hs, 0f).method_22915(r, g, b, alphaValue).method_22913(1f, 1f)
                    .method_22922(class_4608.field_21444).method_60803(light).method_22914(0f, 1f, 0f);
            soulBuf.method_22918(posM, hs, hs, 0f).method_22915(r, g, b, alphaValue).method_22913(1f, 0f)
                    .method_22922(class_4608.field_21444).method_60803(light).method_22914(0f, 1f, 0f);
            soulBuf.method_22918(posM, -hs, hs, 0f).method_22915(r, g, b, alphaValue).method_22913(0f, 0f)
                    .method_22922(class_4608.field_21444).method_60803(light).method_22914(0f, 1f, 0f);

            // Restores the matrix state before the next player.
            matrices.method_22909();
        }
    }
}
