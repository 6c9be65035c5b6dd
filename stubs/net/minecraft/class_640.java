// Stand-in for Minecraft's PlayerListEntry (class_640): a player in the client's player list. Not the game's code.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_640 {
    private final GameProfile profile;

    public class_640(GameProfile profile) { this.profile = profile; }

    /** getSkinTextures */ public class_8685 method_52810() { return class_8685.forProfile(profile); }
}
