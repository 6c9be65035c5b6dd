// Stand-in for Minecraft's KeyBinding (class_304): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for KeyBinding. */
public class class_304 {
    /** getDefaultKey */ public class_3675.class_306 method_1429() { return null; }
    /** isPressed */ public boolean method_1434() { return false; }
    /** wasPressed */ public boolean method_1436() { return false; }
}
