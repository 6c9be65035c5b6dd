// Stand-in for Minecraft's HungerManager (class_1702): food level, saturation and exhaustion, and the game's natural
// regeneration while the natural-regeneration rule (field_19395 in the stand-in's GameRules) is on. Not the game's code.
package net.minecraft;

public class class_1702 {
    private int foodLevel = 20;
    private float saturationLevel = 5.0f;
    private float exhaustion;
    private int foodTickTimer;

    /**
     * update, each player tick on the server: exhaustion eats saturation, then food; with the rule on, a hurt player
     * heals from saturation every 10 ticks at full food, or 1 every 80 ticks at 18 food or more.
     */
    public void update(class_1657 player) {
        if (exhaustion > 4.0f) {
            exhaustion -= 4.0f;
            if (saturationLevel > 0) saturationLevel = Math.max(saturationLevel - 1.0f, 0);
            else foodLevel = Math.max(foodLevel - 1, 0);
        }
        boolean regen = player.method_5682() != null && player.method_5682().method_3767().method_8355(class_1928.field_19395);
        boolean hurt = player.method_6032() > 0 && player.method_6032() < player.method_6063();
        if (regen && hurt && saturationLevel > 0 && foodLevel >= 20) {
            if (++foodTickTimer >= 10) {
                float f = Math.min(saturationLevel, 6.0f);
                player.method_6025(f / 6.0f);
                method_7583(f);
                foodTickTimer = 0;
            }
        } else if (regen && hurt && foodLevel >= 18) {
            if (++foodTickTimer >= 80) {
                player.method_6025(1.0f);
                method_7583(6.0f);
                foodTickTimer = 0;
            }
        } else {
            foodTickTimer = 0;
        }
    }

    /** addExhaustion */ public void method_7583(float amount) { exhaustion = Math.min(exhaustion + amount, 40.0f); }

    /** getFoodLevel */ public int method_7586() { return foodLevel; }
    /** setFoodLevel */ public void method_7580(int level) { foodLevel = level; }
}
