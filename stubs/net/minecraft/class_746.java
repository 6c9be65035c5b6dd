// Stand-in for Minecraft's ClientPlayerEntity (class_746): a stand-in, not the game's code.
// The client's own player. Messages sent to it go to the HUD (chat, or the action bar for overlay messages).
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_742 {
    /** networkHandler */ public final class_634 field_3944;
    /** input */ public class_744 field_3913 = new class_744();

    public class_746(class_638 world, GameProfile profile, class_634 networkHandler) {
        super(world, profile);
        this.field_3944 = networkHandler;
    }

    /** sendMessage: to the chat, or to the action bar when overlay. */
    @Override public void method_7353(class_2561 message, boolean overlay) {
        class_310 client = class_310.method_1551();
        if (client == null || message == null) return;
        if (overlay) client.field_1705.setOverlayMessage(message);
        else client.field_1705.addChatMessage(message);
    }
}
