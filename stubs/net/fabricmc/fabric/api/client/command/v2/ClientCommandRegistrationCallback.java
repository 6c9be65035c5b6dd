// Stand-in for Fabric API's ClientCommandRegistrationCallback: a stand-in, not Fabric's code.
// Fired when the stand-in builds the client command dispatcher (on joining a world, or on first use).
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_7157;

@FunctionalInterface
public interface ClientCommandRegistrationCallback {
    Event<ClientCommandRegistrationCallback> EVENT = EventFactory.createArrayBacked(ClientCommandRegistrationCallback.class,
            ls -> (dispatcher, access) -> { for (ClientCommandRegistrationCallback l : ls) l.register(dispatcher, access); });

    void register(CommandDispatcher<FabricClientCommandSource> dispatcher, class_7157 registryAccess);
}
