// Stand-in for Minecraft's ServerCommonNetworkHandler (class_8609): sends packets down one connection.
// The stand-in host sets the connection. Not the game's code.
package net.minecraft;

import java.util.function.Consumer;

public abstract class class_8609 {
    private Consumer<class_2596> connection = p -> {};

    public void setConnection(Consumer<class_2596> connection) { this.connection = connection; }

    /** sendPacket */
    public void method_14364(class_2596 packet) { connection.accept(packet); }
}
