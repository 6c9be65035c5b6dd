/*
 * Draws the fountain block entity's top as a single textured quad that shows the end portal
 * texture. The quad is drawn through a custom render layer that is built once in a static field.
 * Each render call takes the current pose matrix and fetches a buffer for that layer from the
 * consumer provider. It then emits four vertices that all share the block's light value and an
 * upward normal.
 */
package com.dalraria.turnbattle;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_4668;
import net.minecraft.class_5614;
import net.minecraft.class_827;
import org.joml.Matrix4f;

/**
 * Renderer registered for DARK_FOUNTAIN_BLOCK_ENTITY_TYPE. The fountain's block entity is an end
 * portal block entity, so its top face is drawn with the end portal texture.
 */
@Environment(EnvType.CLIENT)
public class DarkFountainBlockEntityRenderer implements class_827<DarkFountainBlockEntity> {
    private static final class_2960 PORTAL_TEXTURE = class_2960.method_60656("textures/entity/end_portal.png");

    /**
     * Created once when the class loads and reused for every fountain and frame, so getBuffer
     * always receives the same layer object.
     */
    private static final class_1921 LAYER = class_1921.method_24049(
        "turnbattle_dark_fountain",
        class_290.field_1580,
        class_293.class_5596.field_27382,
        256, false, false,
        class_1921.class_4688.method_23598()
            .method_34578(class_4668.field_29407)
            .method_34577(new class_4668.class_4683(PORTAL_TEXTURE, false, false))
            .method_23617(false));

    /**
     * The context is not used; the renderer keeps no per-instance state, since everything it needs
     * is static.
     */
    public DarkFountainBlockEntityRenderer(class_5614.class_5615 ctx) {
    }

    @Override
    public void method_3569(DarkFountainBlockEntity entity, float tickDelta, class_4587 matrices,
                            class_4597 consumers, int light, int overlay) {
        // Positions pass through the current pose matrix, so the 0..1 coordinates below are local
        // to the block.
        Matrix4f posM = matrices.method_23760().method_23761();
        class_4588 buf = consumers.getBuffer(LAYER);
        // One quad on the block's top face, lit by the light the block gets.
        buf.method_22918(posM, 0, 1, 0).method_22915(1f, 1f, 1f, 1f).method_22913(0, 0).method_22922(class_4608.field_21444).method_60803(light).method_22914(0, 1, 0);
        // Corners run (0,0), (0,1), (1,1), (1,0) in x and z at height 1, and each texture
        // coordinate equals its vertex's x and z, so the texture covers the face exactly once.
        buf.method_22918(posM, 0, 1, 1).method_22915(1f, 1f, 1f, 1f).method_22913(0, 1).method_22922(class_4608.field_21444).method_60803(light).method_22914(0, 1, 0);
        buf.method_22918(posM, 1, 1, 1).method_22915(1f, 1f, 1f, 1f).method_22913(1, 1).method_22922(class_4608.field_21444).method_60803(light).method_22914(0, 1, 0);
        buf.method_22918(posM, 1, 1, 0).method_22915(1f, 1f, 1f, 1f).method_22913(1, 0).method_22922(class_4608.field_21444).method_60803(light).method_22914(0, 1, 0);
    }
}
