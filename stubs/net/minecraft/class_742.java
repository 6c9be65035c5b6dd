// Stand-in for Minecraft's AbstractClientPlayerEntity (class_742): a player as the client sees it. Not the game's code.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_742 extends class_1657 {
    protected class_742(class_638 world, GameProfile profile) { super(world, profile); }

    /** The player's entry in the client's player list, if the client is connected and lists it. */
    protected class_640 getPlayerListEntry() {
        class_310 client = class_310.method_1551();
        class_634 handler = client == null ? null : client.method_1562();
        return handler == null ? null : handler.method_2871(method_5667());
    }

    /** getSkinTextures: the player list entry's skin, else the default skin */
    public class_8685 method_52814() {
        class_640 entry = getPlayerListEntry();
        return entry != null ? entry.method_52810() : class_8685.forProfile(method_7334());
    }
}
