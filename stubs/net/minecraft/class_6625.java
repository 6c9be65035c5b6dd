// Stand-in for Minecraft's StructureContext (class_6625): what loading a saved piece may need. Not the game's code.
package net.minecraft;

public record class_6625(class_5455 registryManager) {
}
