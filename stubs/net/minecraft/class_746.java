// Stand-in for Minecraft's ClientPlayerEntity (class_746): the client's own player. Not the game's code.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_742 {
    /** networkHandler */ public final class_634 field_3944;
    /** input */ public class_744 field_3913 = new class_744();

    public class_746(class_638 world, GameProfile profile, class_634 networkHandler) {
        super(world, profile);
        this.field_3944 = networkHandler;
    }
}
