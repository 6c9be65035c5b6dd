// Stand-in for Minecraft's ButtonWidget (class_4185): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for ButtonWidget. */
public class class_4185 extends class_339 {
    /** builder */ public static class_4185.class_7840 method_46430(class_2561 a0, class_4185.class_4241 a1) { return null; }
    /** Stand-in for ?. */
    public static class class_4241 {
    }
    /** Stand-in for ?. */
    public static class class_7840 {
        /** build */ public class_4185 method_46431() { return null; }
        /** dimensions */ public class_4185.class_7840 method_46434(int a0, int a1, int a2, int a3) { return null; }
    }
}
