// Stand-in for Fabric API's HudRenderCallback; the stand-in InGameHud fires it after drawing. Not Fabric's code.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_332;
import net.minecraft.class_9779;

@FunctionalInterface
public interface HudRenderCallback {
    Event<HudRenderCallback> EVENT = EventFactory.createArrayBacked(HudRenderCallback.class,
            ls -> (ctx, counter) -> { for (HudRenderCallback l : ls) l.onHudRender(ctx, counter); });

    void onHudRender(class_332 drawContext, class_9779 tickCounter);
}
