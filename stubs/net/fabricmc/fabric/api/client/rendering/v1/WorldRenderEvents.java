// Stand-in for Fabric API's WorldRenderEvents: a stand-in, not Fabric's code.
// The stand-in client fires them each frame while a world is loaded.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

public final class WorldRenderEvents {
    private WorldRenderEvents() {}

    /** After the world's entities are drawn. */
    public static final Event<AfterEntities> AFTER_ENTITIES = EventFactory.createArrayBacked(AfterEntities.class,
            ls -> ctx -> { for (AfterEntities l : ls) l.afterEntities(ctx); });

    /** Last thing in the world render. */
    public static final Event<Last> LAST = EventFactory.createArrayBacked(Last.class,
            ls -> ctx -> { for (Last l : ls) l.onLast(ctx); });

    @FunctionalInterface public interface AfterEntities { void afterEntities(WorldRenderContext context); }
    @FunctionalInterface public interface Last { void onLast(WorldRenderContext context); }
}
