// Stand-in for Minecraft's SheepEntity (class_1472): a mob with a wool colour. Not the game's code.
package net.minecraft;

/**
 * Always the starting colour in this stub; in the game sheep spawn in, and can be dyed, other
 * colours.
 */
public class class_1472 extends class_1429 {
    private class_1767 color = class_1767.field_7952;

    public class_1472(class_1299<? extends class_1472> type, class_1937 world) { super(type, world); }

    /** getColor */ public class_1767 method_6633() { return color; }
}
