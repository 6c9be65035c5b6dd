// Stand-in for Minecraft's DimensionType (class_2874): the parts of a dimension type the stand-in reads. Not the game's code.
package net.minecraft;

public record class_2874(boolean hasSkyLight, boolean hasCeiling, int minY, int height) {
}
