// Stand-in for Minecraft's BlockEntityType (class_2591): a token that names a kind of block entity. Not the game's code.
package net.minecraft;

/**
 * This stub is empty, while the game's type holds a factory and its valid blocks.
 */
public class class_2591<T extends class_2586> {
}
