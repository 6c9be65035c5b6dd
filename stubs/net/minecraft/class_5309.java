// Stand-in for Minecraft's GenerationShapeConfig (class_5309): the height range of generated terrain. Not the game's code.
package net.minecraft;

public record class_5309(int minimumY, int height) {
}
