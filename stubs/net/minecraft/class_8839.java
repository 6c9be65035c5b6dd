// Stand-in for Minecraft's AbstractServerCommandSource (class_8839). Not the game's code.
package net.minecraft;

public interface class_8839 extends class_2172 {
}
