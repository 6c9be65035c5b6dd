// Stand-in for Minecraft's SweetBerryBushBlock (class_3830). Not the game's code.
package net.minecraft;

public class class_3830 extends class_2248 {
    /** AGE */ public static final class_2758 field_17000 = class_2758.method_11867("age", 0);

    public class_3830(class_4970.class_2251 settings) { super(settings); }
}
