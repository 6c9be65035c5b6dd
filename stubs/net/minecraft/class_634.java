// Stand-in for Minecraft's ClientPlayNetworkHandler (class_634): a stand-in, not the game's code.
// The client's play connection and its player list. The stand-in host sets the connection (where packets to the server
// go) and hands arriving packets to handlePacket.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.impl.PayloadPacket;
import net.minecraft.host.ChatPacket;
import net.minecraft.host.GameMessagePacket;

public class class_634 {
    private final Map<UUID, class_640> playerList = new LinkedHashMap<>();
    private Consumer<class_2596> connection = p -> {};

    public void setConnection(Consumer<class_2596> connection) { this.connection = connection; }

    /** sendPacket */ public void method_52787(class_2596 packet) { connection.accept(packet); }

    /** getPlayerListEntry */ public class_640 method_2871(UUID uuid) { return playerList.get(uuid); }

    public void addPlayerListEntry(GameProfile profile) { playerList.put(profile.getId(), new class_640(profile)); }

    /** sendChatMessage: a chat line to the server, unless a ClientSendMessageEvents.ALLOW_CHAT listener cancels it. */
    public void sendChatMessage(String message) {
        if (!ClientSendMessageEvents.ALLOW_CHAT.invoker().allowSendChatMessage(message)) return;
        method_52787(new ChatPacket(message));
    }

    /**
     * sendChatCommand: a command line without its slash; a client command (ClientCommandManager) runs here, anything
     * else goes to the server as "/command".
     */
    public void sendChatCommand(String command) {
        if (ClientCommandManager.executeCommand(command)) return;
        method_52787(new ChatPacket("/" + command));
    }

    /**
     * A packet from the server, on the client thread: custom payloads go to ClientPlayNetworking's handlers, game
     * messages to the chat or the action bar. Returns false for packets this handler does not know (left to the host).
     */
    public boolean handlePacket(class_2596 packet) {
        if (packet instanceof PayloadPacket payload) return ClientPlayNetworking.receive(payload);
        if (packet instanceof GameMessagePacket message) {
            class_310 client = class_310.method_1551();
            if (client == null) return true;
            if (message.overlay()) client.field_1705.setOverlayMessage(message.message());
            else client.field_1705.addChatMessage(message.message());
            return true;
        }
        if (packet instanceof net.minecraft.host.DeathMessagePacket death) {
            // onDeathMessage: the client's own player died: the death screen opens
            class_310 client = class_310.method_1551();
            if (client != null && client.field_1724 != null && client.field_1724.method_5628() == death.entityId())
                client.method_1507(new class_418(death.message(), false));
            return true;
        }
        return false;
    }
}
