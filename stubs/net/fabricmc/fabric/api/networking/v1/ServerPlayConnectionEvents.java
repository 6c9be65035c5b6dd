// Stand-in for Fabric API's ServerPlayConnectionEvents; the stand-in PlayerManager fires them. Not Fabric's code.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayConnectionEvents {
    private ServerPlayConnectionEvents() {}

    /**
     * Fabric also has an INIT event that fires before JOIN; this stub has only JOIN and
     * DISCONNECT.
     */
    public static final Event<Join> JOIN = EventFactory.createArrayBacked(Join.class,
            ls -> (handler, sender, server) -> { for (Join l : ls) l.onPlayReady(handler, sender, server); });
    public static final Event<Disconnect> DISCONNECT = EventFactory.createArrayBacked(Disconnect.class,
            ls -> (handler, server) -> { for (Disconnect l : ls) l.onPlayDisconnect(handler, server); });

    @FunctionalInterface public interface Join { void onPlayReady(class_3244 handler, PacketSender sender, MinecraftServer server); }
    @FunctionalInterface public interface Disconnect { void onPlayDisconnect(class_3244 handler, MinecraftServer server); }
}
