// Stand-in for Fabric API's ServerLifecycleEvents; the host fires them. Not Fabric's code.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleEvents {
    private ServerLifecycleEvents() {}

    public static final Event<ServerStarting> SERVER_STARTING = EventFactory.createArrayBacked(ServerStarting.class,
            ls -> server -> { for (ServerStarting l : ls) l.onServerStarting(server); });

    @FunctionalInterface public interface ServerStarting { void onServerStarting(MinecraftServer server); }
}
