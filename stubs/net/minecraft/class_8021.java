// Stand-in for Minecraft's class_8021 (class_8021): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for ?. */
public interface class_8021 {
    /** setY */ void method_46419(int a0);
    /** setX */ void method_46421(int a0);
}
