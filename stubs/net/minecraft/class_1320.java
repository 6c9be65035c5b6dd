// Stand-in for Minecraft's EntityAttribute (class_1320): a default value and a clamp. Not the game's code.
package net.minecraft;

public class class_1320 {
    private final double fallback;

    protected class_1320(double fallback) {
        this.fallback = fallback;
    }

    /** getDefaultValue */
    public double method_6228() { return fallback; }

    /** clamp */
    public double method_6165(double value) { return value; }
}
