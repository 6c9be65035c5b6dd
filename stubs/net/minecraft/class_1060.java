// Stand-in for Minecraft's class_1060 (class_1060): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for ?. */
public class class_1060 {
    /** destroyTexture */ public void method_4615(class_2960 a0) { }
    /** registerTexture */ public void method_4616(class_2960 a0, class_1044 a1) { }
}
