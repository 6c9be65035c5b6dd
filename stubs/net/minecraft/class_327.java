// Stand-in for Minecraft's TextRenderer (class_327): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for TextRenderer. */
public class class_327 {
    /** fontHeight */ public int field_2000;
    /** getWidth */ public int method_1727(String a0) { return 0; }
    /** wrapLines */ public java.util.List method_1728(class_5348 a0, int a1) { return null; }
    /** getWidth */ public int method_27525(class_5348 a0) { return 0; }
    /** draw */ public int method_30882(class_2561 a0, float a1, float a2, int a3, boolean a4, org.joml.Matrix4f a5, class_4597 a6, class_327.class_6415 a7, int a8, int a9) { return 0; }
    /** Stand-in for TextRenderer.TextLayerType. */
    public static enum class_6415 {
        field_33994;
    }
}
