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

    /**
     * tickMovement: tells the server when the sneak key goes down or up, walks by the movement keys (0.2 blocks a tick
     * along the look, no physics) through travel, and reports a new position to the server, as the game's
     * sendMovementPackets does.
     */
    public void tickMovement() {
        if (field_3913.field_3903 != method_5715()) {
            method_5660(field_3913.field_3903);
            field_3944.method_52787(new net.minecraft.host.SneakPacket(field_3913.field_3903));
        }
        double x0 = method_23317(), y0 = method_23318(), z0 = method_23321();
        double yaw = Math.toRadians(method_36454());
        float fwd = field_3913.field_3905, side = field_3913.field_3907;
        method_6091(new class_243((Math.cos(yaw) * side - Math.sin(yaw) * fwd) * 0.2, 0,
                (Math.sin(yaw) * side + Math.cos(yaw) * fwd) * 0.2));
        // Unlike the game, any change of position sends a packet, however small, and turning alone
        // or 20 idle ticks never does.
        if (method_23317() != x0 || method_23318() != y0 || method_23321() != z0) {
            field_3944.method_52787(new class_2828(method_23317(), method_23318(), method_23321(), method_36454(), method_36455()));
        }
    }

    /** requestRespawn: asks the server to respawn this player (the game's PERFORM_RESPAWN status packet). */
    @Override public void method_7331() {
        class_310 client = class_310.method_1551();
        if (client != null) client.requestRespawn();
    }

    /** sendMessage: to the chat, or to the action bar when overlay. */
    @Override public void method_7353(class_2561 message, boolean overlay) {
        class_310 client = class_310.method_1551();
        if (client == null || message == null) return;
        if (overlay) client.field_1705.setOverlayMessage(message);
        else client.field_1705.addChatMessage(message);
    }
}
