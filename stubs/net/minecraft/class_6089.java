// Stand-in for Minecraft's LightBlock (class_6089). Not the game's code.
package net.minecraft;

public class class_6089 extends class_2248 {
    /** LEVEL_15 */ public static final class_2758 field_31187 = class_2758.method_11867("level", 0);

    public class_6089(class_4970.class_2251 settings) { super(settings.air()); }
}
