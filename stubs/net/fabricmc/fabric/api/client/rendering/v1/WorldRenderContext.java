// Stand-in for Fabric API's WorldRenderContext: what world render events are given. Not Fabric's code.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_638;
import net.minecraft.class_757;
import net.minecraft.class_9779;

public interface WorldRenderContext {
    class_4184 camera();

    class_9779 tickCounter();

    /** The world-render matrix stack (camera-relative, at identity when the event fires). */
    class_4587 matrixStack();

    /** The vertex consumers of the world render (the shared entity Immediate). */
    class_4597 consumers();

    class_638 world();

    class_757 gameRenderer();
}
