// Stand-in for Minecraft's ClampedEntityAttribute (class_1329): an attribute kept between a minimum and a maximum. Not the game's code.
package net.minecraft;

public class class_1329 extends class_1320 {
    private final double minValue;
    private final double maxValue;

    public class_1329(double fallback, double min, double max) {
        super(fallback);
        this.minValue = min;
        this.maxValue = max;
    }

    /** getMinValue */
    public double method_35061() { return minValue; }

    /** getMaxValue */
    public double method_35062() { return maxValue; }

    @Override public double method_6165(double value) {
        return Double.isNaN(value) ? minValue : Math.max(method_35061(), Math.min(method_35062(), value));
    }
}
