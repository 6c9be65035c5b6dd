// Stand-in for Fabric API's WorldRenderContext: what world render events are given. Not Fabric's code.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.class_4184;
import net.minecraft.class_9779;

/**
 * The real interface has many more getters; this stub keeps two.
 */
public interface WorldRenderContext {
    class_4184 camera();

    class_9779 tickCounter();
}
