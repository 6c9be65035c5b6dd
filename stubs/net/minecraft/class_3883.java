// Stand-in for Minecraft's class_3883 (class_3883): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for ?. */
public interface class_3883<T extends class_1297> {
    /** getTexture */ class_2960 method_3931(class_1297 a0);
}
