// Stand-in for Minecraft's TrackedDataHandler (class_2941): the type of a tracked value. Not the game's code.
package net.minecraft;

public record class_2941<T>(Class<T> type) {
}
