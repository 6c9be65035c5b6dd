// Stand-in for Minecraft's DimensionOptions (class_5363): a dimension type and a chunk generator. Not the game's code.
package net.minecraft;

/** comp_1012 dimensionTypeEntry, comp_1013 chunkGenerator */
public record class_5363(class_6880<class_2874> comp_1012, class_2794 comp_1013) {
}
