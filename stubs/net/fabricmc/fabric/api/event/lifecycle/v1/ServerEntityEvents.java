// Stand-in for Fabric API's ServerEntityEvents; the stand-in world fires ENTITY_LOAD when an entity is added and ENTITY_UNLOAD when one is removed. Not Fabric's code.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1297;
import net.minecraft.class_3218;

public final class ServerEntityEvents {
    private ServerEntityEvents() {}

    public static final Event<Load> ENTITY_LOAD = EventFactory.createArrayBacked(Load.class,
            ls -> (entity, world) -> { for (Load l : ls) l.onLoad(entity, world); });

    public static final Event<Unload> ENTITY_UNLOAD = EventFactory.createArrayBacked(Unload.class,
            ls -> (entity, world) -> { for (Unload l : ls) l.onUnload(entity, world); });

    @FunctionalInterface public interface Load { void onLoad(class_1297 entity, class_3218 world); }
    @FunctionalInterface public interface Unload { void onUnload(class_1297 entity, class_3218 world); }
}
