/*
 * Draws every SavePointEntity in the client world as a camera-facing textured quad whose texture
 * cycles through six frames. tick() advances a shared static counter, and render() divides it into
 * a frame index, so the animation advances only as often as tick() is called. For each entity,
 * render() interpolates the position with the partial tick and makes it camera-relative. It then
 * rotates the quad by the camera rotation and emits four vertices into a layer built for the
 * current frame's texture.
 */
package com.dalraria.turnbattle;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1297;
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
 * Client-side renderer that draws animated billboard save-point crystals in the world.
 */
@Environment(EnvType.CLIENT)
public class SavePointRenderer {

    /**
     * Each frame stays for TICKS_PER_FRAME ticks, so one full loop lasts 6 × 8 = 48 ticks.
     */
    private static final int FRAME_COUNT    = 6;
    private static final int TICKS_PER_FRAME = 8;

    // =========================================================
    //  SPRITE DIMENSIONS (world units)
    // =========================================================
    private static final float SPRITE_WIDTH  = 0.625f;
    /**
     * Sets the quad's height and also the amount the quad is lifted above the entity's position in
     * render().
     */
    private static final float SPRITE_HEIGHT = 0.594f;

    /**
     * Filled by the static block below with paths savepoint1.png through savepoint6.png, so the
     * index i uses the file numbered i + 1.
     */
    private static final class_2960[] FRAMES = new class_2960[FRAME_COUNT];
    static {
        for (int i = 0; i < FRAME_COUNT; i++)
            FRAMES[i] = class_2960.method_60655("turnbattle", "textures/savepoint/savepoint" + (i + 1) + ".png");
    }

    /**
     * A single static counter shared by all save points, so every crystal shows the same frame at
     * the same time.
     */
    private static long globalTick = 0;

    public static void tick() { globalTick++; }

    /**
     * Builds a new layer on every call; render() calls it once per frame, and all six textures
     * share the layer name turnbattle_savepoint.
     */
    private static class_1921 getSavePointLayer(class_2960 tex) {
        class_1921.class_4688 params = class_1921.class_4688.method_23598()
            .method_34578(class_4668.field_29407)
            .method_34577(new class_4668.class_4683(tex, false, false))
            .method_23615(class_4668.field_21370)
            .method_23604(class_4668.field_21348)
            .method_23603(class_4668.field_21345)
            .method_23608(class_4668.field_21383)
            .method_23611(class_4668.field_21385)
            .method_23617(false);

        return class_1921.method_24049(
            "turnbattle_savepoint",
            class_290.field_1580,
            class_293.class_5596.field_27382,
            256, false, false, params
        );
    }

    public static void render(WorldRenderContext ctx) {
        class_310 mc = class_310.method_1551();
        // With no world there are no entities to draw, so the method returns before building a
        // layer.
        if (mc.field_1687 == null) return;

        // For example, globalTick 50 gives 50/8 = 6, and 6 % 6 = 0, which selects savepoint1.png;
        // globalTick 47 gives 5, which selects savepoint6.png.
        int frameIdx = (int)((globalTick / TICKS_PER_FRAME) % FRAME_COUNT);
        class_2960 frame = FRAMES[frameIdx];

        class_1921 layer = getSavePointLayer(frame);
        class_4597.class_4598 consumers = mc.method_22940().method_23000();

        class_243 cam = ctx.camera().method_19326();
        float tickDelta = ctx.tickCounter().method_60637(true);

        // Prepare matrix stack
        class_4587 matrices = new class_4587();

        // Walks every entity in the client world and skips all that are not save points.
        for (class_1297 entity : mc.field_1687.method_18112()) {
            if (!(entity instanceof SavePointEntity sp)) continue;

            // Each axis is interpolated with tickDelta between the entity's stored previous
            // coordinate and its current one, so movement stays smooth between ticks.
            double lerpX = class_3532.method_16436(tickDelta, sp.field_6014, sp.method_23317());
            double lerpY = class_3532.method_16436(tickDelta, sp.field_6036, sp.method_23318());
            double lerpZ = class_3532.method_16436(tickDelta, sp.field_5969, sp.method_23321());

            // Offsets are camera-relative because the matrix stack starts fresh here rather than
            // at a world-space origin.
            double px = lerpX - cam.field_1352;
            // Lift the crystal by its sprite height
            double py = lerpY - cam.field_1351 + SPRITE_HEIGHT;
            double pz = lerpZ - cam.field_1350;

            // Pushing and popping for each entity stops one crystal's translation and rotation
            // from carrying into the next.
            matrices.method_22903(); // push
            matrices.method_22904(px, py, pz);
            // Applying the camera rotation keeps the flat quad turned toward the viewer.
            matrices.method_22907(ctx.camera().method_23767());

            // The half extents center the quad on the translated point, so the corners span
            // ±0.3125 across and ±0.297 up and down.
            float hw = SPRITE_WIDTH / 2f;
            float hh = SPRITE_HEIGHT / 2f;
            Matrix4f posM = matrices.method_23760().method_23761();
            int light = 15728880;

            class_4588 buf = consumers.getBuffer(layer);
            // Corners go bottom-left, bottom-right, top-right, top-left. The v coordinate is 1 at
            // the bottom and 0 at the top, so the texture appears upright.
            buf.method_22918(posM, -hw, -hh, 0).method_22915(1f,1f,1f,1f).method_22913(0,1).method_22922(class_4608.field_21444).method_60803(light).method_22914(0,1,0);
            buf.method_22918(posM,  hw, -hh, 0).method_22915(1f,1f,1f,1f).method_22913(1,1).method_22922(class_4608.field_21444).method_60803(light).method_22914(0,1,0);
            buf.method_22918(posM,  hw,  hh, 0).method_22915(1f,1f,1f,1f).method_22913(1,0).method_22922(class_4608.field_21444).method_60803(light).method_22914(0,1,0);
            buf.method_22918(posM, -hw,  hh, 0).method_22915(1f,1f,1f,1f).method_22913(0,0).method_22922(class_4608.field_21444).method_60803(light).method_22914(0,1,0);

            matrices.method_22909(); // pop
        }
    }
}
