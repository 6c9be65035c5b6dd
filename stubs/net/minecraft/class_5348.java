// Stand-in for Minecraft's StringVisitable (class_5348): something with a plain string. Not the game's code.
package net.minecraft;

public interface class_5348 {
    String getString();
}
