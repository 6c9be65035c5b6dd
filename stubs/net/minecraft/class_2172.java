// Stand-in for Minecraft's CommandSource (class_2172). Not the game's code.
package net.minecraft;

public interface class_2172 {
    /** hasPermissionLevel */ boolean method_9259(int level);
}
