// Stand-in for Minecraft's HungerManager (class_1702): food level and saturation. Not the game's code.
package net.minecraft;

public class class_1702 {
    private int foodLevel = 20;
    private float saturationLevel = 5.0f;

    /** getFoodLevel */ public int method_7586() { return foodLevel; }
    /** setFoodLevel */ public void method_7580(int level) { foodLevel = level; }
    /** getSaturationLevel */ public float method_7589() { return saturationLevel; }
    /** setSaturationLevel */ public void method_7581(float level) { saturationLevel = level; }
}
