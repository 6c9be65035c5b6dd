// Stand-in for Minecraft's TrackedDataHandlerRegistry (class_2943). Not the game's code.
package net.minecraft;

public class class_2943 {
    /** STRING */ public static final class_2941<String> field_13326 = new class_2941<>(String.class);
}
