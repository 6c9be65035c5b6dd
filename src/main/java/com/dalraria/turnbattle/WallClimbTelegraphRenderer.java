/*
 * Draws, on the client, the charge-jump telegraph as one flat coloured square floating just off
 * the targeted wall face. set and clear are the only writers of the static fields, and render
 * reads them each frame, drawing only while active. The quad is built in camera-relative
 * coordinates and written through the client's immediate buffer source using a custom layer over a
 * plain white texture.
 */
package com.dalraria.turnbattle;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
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
 * Client-side overlay shown while a charge jump is being charged: a
 * translucent quad on the target wall block, yellow if the landing spot is
 * valid and red otherwise.
 */
@Environment(EnvType.CLIENT)
public class WallClimbTelegraphRenderer {

    private static final class_2960 WHITE_TEXTURE =
            class_2960.method_60655("minecraft", "textures/misc/white.png");

    /**
     * The quad is 0.98 blocks square and sits 0.02 past the face, so it never lies in the face's
     * own plane.
     */
    private static final float SIZE = 0.98F;
    private static final float OFFSET = 0.02F;

    /**
     * A single target only: each set replaces the previous one, and clear hides the stale target
     * without erasing it.
     */
    private static boolean active = false;
    private static class_2338 target;
    private static class_2350 wallOut;
    private static boolean valid;

    public static void set(class_2338 newTarget, class_2350 newWallOut, boolean newValid) {
        target = newTarget; wallOut = newWallOut;
        valid = newValid;
        active = true;
    }

    public static void clear() { active = false; }

    /**
     * The white texture leaves the vertex colours alone to decide the quad's colour.
     */
    private static class_1921 getHighlightLayer() {
        class_1921.class_4688 params = class_1921.class_4688.method_23598()
                .method_34578(class_4668.field_38344)
                .method_34577(new class_4668.class_4683(WHITE_TEXTURE, false, false))
                .method_23615(class_4668.field_21370)
                .method_23604(class_4668.field_21346)
                .method_23603(class_4668.field_21345)
                .method_23608(class_4668.field_21383)
                .method_23611(class_4668.field_21385)
                .method_23617(false);
        return class_1921.method_24049(
                "turnbattle_climb_telegraph",
                class_290.field_1580,
                class_293.class_5596.field_27382,
                256,
                false, true,
                params
        );
    }

    public static void render(WorldRenderContext ctx) {
        if (!active) return;
        class_310 mc = class_310.method_1551();
        // Nothing is drawn without a loaded world, even while a telegraph is still active.
        if (mc.field_1687 == null) return;

        // Yellowish for a valid landing, dark red otherwise, both at 55% opacity.
        float r = valid ? 1.0f : 0.8f;
        float g = valid ? 0.85f : 0.15f;
        float b = valid ? 0.1f : 0.15f;
        float alpha = 0.55f;

        // Same clockwise-of-facing rule as the server's wallRight, giving the quad's horizontal
        // axis along the wall.
        class_2350 wallRight = wallOut.method_10153().method_10170();

        // Quad sits just in front of the wall face.
        double cx = target.method_10263() + 0.5 + wallOut.method_10148() * (0.5 + OFFSET);
        double cy = target.method_10264() + 0.5;
        double cz = target.method_10260() + 0.5 + wallOut.method_10165() * (0.5 + OFFSET);

        // Width runs along wallRight only, so for a north or south wall rz is zero and the quad
        // spans x; its height is always vertical.
        double rx = wallRight.method_10148() * SIZE / 2.0;
        double rz = wallRight.method_10165() * SIZE / 2.0;
        double halfH = SIZE / 2.0;

        class_243 cam = ctx.camera().method_19326();
        // Camera position is subtracted because vertices go through the identity matrix of a fresh
        // matrix stack.
        double x0 = cx - rx - cam.field_1352;
        double x1 = cx + rx - cam.field_1352;
        double y0 = cy - halfH - cam.field_1351;
        double y1 = cy + halfH - cam.field_1351;
        double z0 = cz - rz - cam.field_1350;
        double z1 = cz + rz - cam.field_1350;

        class_4587 matrices = new class_4587();
        Matrix4f posM = matrices.method_23760().method_23761();

        int light = 0xF000F0;
        class_4597.class_4598 consumers = mc.method_22940().method_23000();
        class_4588 buf = consumers.getBuffer(getHighlightLayer());

        // Full-bright quad.
        buf.method_22918(posM, (float) x0, (float) y0, (float) z0)
           .method_22915(r, g, b, alpha).method_22913(0.0F, 1.0F).method_22922(class_4608.field_21444).method_60803(light).method_22914(0.0F, 1.0F, 0.0F);
        // The four corners run bottom-left, bottom-right, top-right, top-left in the wall plane,
        // with texture v = 1 at the bottom and the same upward normal on every corner.
        buf.method_22918(posM, (float) x1, (float) y0, (float) z1)
           .method_22915(r, g, b, alpha).method_22913(1.0F, 1.0F).method_22922(class_4608.field_21444).method_60803(light).method_22914(0.0F, 1.0F, 0.0F);
        buf.method_22918(posM, (float) x1, (float) y1, (float) z1)
           .method_22915(r, g, b, alpha).method_22913(1.0F, 0.0F).method_22922(class_4608.field_21444).method_60803(light).method_22914(0.0F, 1.0F, 0.0F);
        buf.method_22918(posM, (float) x0, (float) y1, (float) z0)
           .method_22915(r, g, b, alpha).method_22913(0.0F, 0.0F).method_22922(class_4608.field_21444).method_60803(light).method_22914(0.0F, 1.0F, 0.0F);
    }
}
