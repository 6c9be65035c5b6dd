// Stand-in for Minecraft's LootContextParameter (class_169): a named loot parameter. Not the game's code.
package net.minecraft;

public record class_169<T>(String name) {
}
