// Stand-in for Minecraft's Packet (class_2596): something sent over a connection. Not the game's code.
package net.minecraft;

/**
 * This stub has no methods, unlike the game's Packet.
 */
public interface class_2596 {
}
