// Stand-in for Minecraft's ItemEntity (class_1542): an item stack lying in the world. Not the game's code.
package net.minecraft;

public class class_1542 extends class_1297 {
    private class_1799 stack = class_1799.field_8037;
    private int pickupDelay;

    public class_1542(class_1299<? extends class_1542> type, class_1937 world) { super(type, world); }

    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        this(class_1299.field_6052, world);
        method_5814(x, y, z);
        this.stack = stack;
    }

    /** setPickupDelay */ public void method_6982(int ticks) { pickupDelay = ticks; }
}
