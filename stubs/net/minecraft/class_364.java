// Stand-in for Minecraft's class_364 (class_364): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for ?. */
public interface class_364 {
    /** setFocused */ void method_25365(boolean a0);
    /** isFocused */ boolean method_25370();
    /** charTyped */ boolean method_25400(char a0, int a1);
    /** mouseScrolled */ boolean method_25401(double a0, double a1, double a2, double a3);
    /** mouseClicked */ boolean method_25402(double a0, double a1, int a2);
    /** mouseDragged */ boolean method_25403(double a0, double a1, int a2, double a3, double a4);
    /** keyPressed */ boolean method_25404(int a0, int a1, int a2);
    /** mouseReleased */ boolean method_25406(double a0, double a1, int a2);
}
