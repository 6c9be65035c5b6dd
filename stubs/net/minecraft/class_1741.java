// Stand-in for Minecraft's ArmorMaterial (class_1741): its protection is not modelled. Not the game's code.
package net.minecraft;

public record class_1741(String name) {
}
