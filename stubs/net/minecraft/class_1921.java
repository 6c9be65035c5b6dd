// Stand-in for Minecraft's RenderLayer (class_1921): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for RenderLayer. */
public abstract class class_1921 extends class_4668 {
    /** of */ public static class_1921.class_4687 method_24049(String a0, class_293 a1, class_293.class_5596 a2, int a3, boolean a4, boolean a5, class_1921.class_4688 a6) { return null; }
    /** Stand-in for ?. */
    public static class class_4687 {
    }
    /** Stand-in for RenderLayer.MultiPhaseParameters. */
    public static class class_4688 {
        /** builder */ public static class_1921.class_4688.class_4689 method_23598() { return null; }
        /** Stand-in for ?. */
        public static class class_4689 {
            /** cull */ public class_1921.class_4688.class_4689 method_23603(class_4668.class_4671 a0) { return null; }
            /** depthTest */ public class_1921.class_4688.class_4689 method_23604(class_4668.class_4672 a0) { return null; }
            /** lightmap */ public class_1921.class_4688.class_4689 method_23608(class_4668.class_4676 a0) { return null; }
            /** overlay */ public class_1921.class_4688.class_4689 method_23611(class_4668.class_4679 a0) { return null; }
            /** transparency */ public class_1921.class_4688.class_4689 method_23615(class_4668.class_4685 a0) { return null; }
            /** build */ public class_1921.class_4688 method_23617(boolean a0) { return null; }
            /** texture */ public class_1921.class_4688.class_4689 method_34577(class_4668.class_5939 a0) { return null; }
            /** program */ public class_1921.class_4688.class_4689 method_34578(class_4668.class_5942 a0) { return null; }
        }
    }
}
