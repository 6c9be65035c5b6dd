// Stand-in for Minecraft's PlayerAssociatedNetworkHandler (class_5629). Not the game's code.
package net.minecraft;

public interface class_5629 {
    /** getPlayer */ class_3222 method_32311();
    /** sendPacket */ void method_14364(class_2596 packet);
}
