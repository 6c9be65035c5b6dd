// Stand-in for Minecraft's BlockEntity (class_2586): data attached to a block position. Not the game's code.
package net.minecraft;

/**
 * This stub is empty, while the game's block entity takes a type, position and state.
 */
public class class_2586 {
}
