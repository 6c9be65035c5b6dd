// Stand-in for Minecraft's InputUtil (class_3675): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for InputUtil. */
public class class_3675 {
    /** UNKNOWN_KEY */ public static class_3675.class_306 field_16237;
    /** fromKeyCode */ public static class_3675.class_306 method_15985(int a0, int a1) { return null; }
    /** isKeyPressed */ public static boolean method_15987(long a0, int a1) { return false; }
    /** Stand-in for InputUtil.Key. */
    public static class class_306 {
        /** getCategory */ public class_3675.class_307 method_1442() { return null; }
        /** getCode */ public int method_1444() { return 0; }
    }
    /** Stand-in for InputUtil.Type. */
    public static enum class_307 {
        field_1668;
    }
}
