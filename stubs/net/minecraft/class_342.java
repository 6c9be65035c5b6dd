// Stand-in for Minecraft's TextFieldWidget (class_342): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for TextFieldWidget. */
public class class_342 extends class_339 {
    /** setVisible */ public void method_1862(boolean a0) { }
    /** setMaxLength */ public void method_1880(int a0) { }
    /** getText */ public String method_1882() { return null; }
    /** isVisible */ public boolean method_1885() { return false; }
    /** setPlaceholder */ public void method_47404(class_2561 a0) { }
}
