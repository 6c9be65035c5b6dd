// Stand-in for Minecraft's class_1144 (class_1144): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for ?. */
public class class_1144 {
    /** stop */ public void method_4870(class_1113 a0) { }
    /** play */ public void method_4873(class_1113 a0) { }
}
