// Stand-in for Minecraft's MathHelper (class_3532). Not the game's code.
package net.minecraft;

public final class class_3532 {
    private class_3532() {}

    /** lerp */ public static double method_16436(double delta, double start, double end) { return start + delta * (end - start); }
    /** floor */ public static int method_15357(double v) { return (int) Math.floor(v); }
    /** clamp */ public static float method_15363(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
}
