// Stand-in for Minecraft's AbstractClientPlayerEntity (class_742): a player as the client sees it. Not the game's code.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_742 extends class_1657 {
    protected class_742(class_638 world, GameProfile profile) { super(world, profile); }

    /** getSkinTextures: the default skin */
    public class_8685 method_52814() { return class_8685.forProfile(method_7334()); }
}
