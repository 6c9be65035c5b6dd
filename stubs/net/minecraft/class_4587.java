// Stand-in for Minecraft's MatrixStack (class_4587): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for MatrixStack. */
public class class_4587 {
    /** push */ public void method_22903() { }
    /** translate */ public void method_22904(double a0, double a1, double a2) { }
    /** scale */ public void method_22905(float a0, float a1, float a2) { }
    /** multiply */ public void method_22907(org.joml.Quaternionf a0) { }
    /** pop */ public void method_22909() { }
    /** peek */ public class_4587.class_4665 method_23760() { return null; }
    /** translate */ public void method_46416(float a0, float a1, float a2) { }
    /** Stand-in for ?. */
    public static class class_4665 {
        /** getPositionMatrix */ public org.joml.Matrix4f method_23761() { return null; }
    }
}
