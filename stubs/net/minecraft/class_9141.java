// Stand-in for Minecraft's PacketDecoder (class_9141). Not the game's code.
package net.minecraft;

@FunctionalInterface
public interface class_9141<B, T> {
    T decode(B buf);
}
