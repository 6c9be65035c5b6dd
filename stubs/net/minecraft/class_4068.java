// Stand-in for Minecraft's class_4068 (class_4068): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for ?. */
public interface class_4068 {
    /** render */ void method_25394(class_332 a0, int a1, int a2, float a3);
}
