// Stand-in for Minecraft's Screen (class_437): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for Screen. */
public abstract class class_437 implements class_4069, class_4068 {
    /** client */ public class_310 field_22787;
    /** width */ public int field_22789;
    /** height */ public int field_22790;
    /** textRenderer */ public class_327 field_22793;
    /** tick */ public void method_25393() { }
    /** close */ public void method_25419() { }
    /** renderBackground */ public void method_25420(class_332 a0, int a1, int a2, float a3) { }
    /** shouldPause */ public boolean method_25421() { return false; }
    /** shouldCloseOnEsc */ public boolean method_25422() { return false; }
    /** init */ public void method_25426() { }
    /** removed */ public void method_25432() { }
    /** addDrawableChild */ public class_364 method_37063(class_364 a0) { return null; }
    /** setFocused (from class_4069) */ public void method_25395(class_364 a0) { }
    /** render (from class_4068) */ public void method_25394(class_332 a0, int a1, int a2, float a3) { }
    /** setFocused (from class_364) */ public void method_25365(boolean a0) { }
    /** isFocused (from class_364) */ public boolean method_25370() { return false; }
    /** charTyped (from class_364) */ public boolean method_25400(char a0, int a1) { return false; }
    /** mouseScrolled (from class_364) */ public boolean method_25401(double a0, double a1, double a2, double a3) { return false; }
    /** mouseClicked (from class_364) */ public boolean method_25402(double a0, double a1, int a2) { return false; }
    /** mouseDragged (from class_364) */ public boolean method_25403(double a0, double a1, int a2, double a3, double a4) { return false; }
    /** keyPressed (from class_364) */ public boolean method_25404(int a0, int a1, int a2) { return false; }
    /** mouseReleased (from class_364) */ public boolean method_25406(double a0, double a1, int a2) { return false; }
}
