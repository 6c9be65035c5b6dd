// Stand-in for Minecraft's ItemEntity (class_1542): a dropped item's entity, at its position (the stack is not kept). Not the game's code.
package net.minecraft;

public class class_1542 extends class_1297 {
    public class_1542(class_1299<? extends class_1542> type, class_1937 world) { super(type, world); }

    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        this(class_1299.field_6052, world);
        // Only the position is set; the game also gives the new item a small random velocity.
        method_5814(x, y, z);
    }

    /** setPickupDelay */ public void method_6982(int ticks) {}
}
