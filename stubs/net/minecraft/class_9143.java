// Stand-in for Minecraft's ValueFirstEncoder (class_9143): writes a value into a buffer. Not the game's code.
package net.minecraft;

@FunctionalInterface
public interface class_9143<O, T> {
    void encode(T value, O buf);
}
