// Stand-in for Minecraft's class_339 (class_339): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for ?. */
public abstract class class_339 implements class_364, class_4068, class_8021 {
    /** y */ public int field_22761;
    /** setMessage */ public void method_25355(class_2561 a0) { }
    /** setFocused (from class_364) */ public void method_25365(boolean a0) { }
    /** isFocused (from class_364) */ public boolean method_25370() { return false; }
    /** charTyped (from class_364) */ public boolean method_25400(char a0, int a1) { return false; }
    /** mouseScrolled (from class_364) */ public boolean method_25401(double a0, double a1, double a2, double a3) { return false; }
    /** mouseClicked (from class_364) */ public boolean method_25402(double a0, double a1, int a2) { return false; }
    /** mouseDragged (from class_364) */ public boolean method_25403(double a0, double a1, int a2, double a3, double a4) { return false; }
    /** keyPressed (from class_364) */ public boolean method_25404(int a0, int a1, int a2) { return false; }
    /** mouseReleased (from class_364) */ public boolean method_25406(double a0, double a1, int a2) { return false; }
    /** render (from class_4068) */ public void method_25394(class_332 a0, int a1, int a2, float a3) { }
    /** setY (from class_8021) */ public void method_46419(int a0) { }
    /** setX (from class_8021) */ public void method_46421(int a0) { }
}
