// Stand-in for Minecraft's ClientPlayNetworkHandler (class_634): the client's play connection and its player list.
// The stand-in host sets the connection. Not the game's code.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

public class class_634 {
    private final Map<UUID, class_640> playerList = new LinkedHashMap<>();
    private Consumer<class_2596> connection = p -> {};

    public void setConnection(Consumer<class_2596> connection) { this.connection = connection; }

    /** sendPacket */ public void method_52787(class_2596 packet) { connection.accept(packet); }

    /** getPlayerListEntry */ public class_640 method_2871(UUID uuid) { return playerList.get(uuid); }

    /** getPlayerList */ public java.util.Collection<class_640> method_2880() { return playerList.values(); }

    public void addPlayerListEntry(GameProfile profile) { playerList.put(profile.getId(), new class_640(profile)); }
}
