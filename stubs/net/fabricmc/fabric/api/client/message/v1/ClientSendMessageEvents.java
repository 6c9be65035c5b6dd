// Stand-in for Fabric API's ClientSendMessageEvents: a stand-in, not Fabric's code.
// The stand-in ClientPlayNetworkHandler fires it before sending a chat message.
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

public final class ClientSendMessageEvents {
    private ClientSendMessageEvents() {}

    /** Whether a chat message may be sent; the first listener answering false cancels it. */
    public static final Event<AllowChat> ALLOW_CHAT = EventFactory.createArrayBacked(AllowChat.class,
            ls -> message -> {
                for (AllowChat l : ls) if (!l.allowSendChatMessage(message)) return false;
                return true;
            });

    @FunctionalInterface public interface AllowChat { boolean allowSendChatMessage(String message); }
}
