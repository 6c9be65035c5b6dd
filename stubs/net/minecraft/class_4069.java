// Stand-in for Minecraft's class_4069 (class_4069): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for ?. */
public interface class_4069 extends class_364 {
    /** setFocused */ void method_25395(class_364 a0);
}
