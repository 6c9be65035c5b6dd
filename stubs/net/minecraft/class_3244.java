// Stand-in for Minecraft's ServerPlayNetworkHandler (class_3244): one player's play connection on the server. Not the game's code.
package net.minecraft;

public class class_3244 extends class_8609 implements class_5629 {
    /** player */ public class_3222 field_14140;

    public class_3244(class_3222 player) {
        this.field_14140 = player;
        player.field_13987 = this;
    }

    /** getPlayer */ @Override public class_3222 method_32311() { return field_14140; }

    /** onPlayerMove: the client reports where its player moved */
    public void method_12063(class_2828 packet) {
        // Applied as sent; the game rejects invalid moves.
        field_14140.method_5808(packet.method_12269(field_14140.method_23317()), packet.method_12268(field_14140.method_23318()),
                packet.method_12274(field_14140.method_23321()), packet.method_12271(field_14140.method_36454()),
                packet.method_12270(field_14140.method_36455()));
    }
}
