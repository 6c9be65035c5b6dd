// Stand-in for Minecraft's FoodComponent (class_4174): nutrition and saturation. Not the game's code.
package net.minecraft;

/** comp_2491 nutrition, comp_2492 saturation */
public record class_4174(int comp_2491, float comp_2492) {
}
