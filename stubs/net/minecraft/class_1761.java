// Stand-in for Minecraft's class_1761 (class_1761): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for ?. */
public class class_1761 {
    /** Stand-in for ?. */
    public static interface class_7704 {
        /** add */ void method_45421(class_1935 a0);
    }
}
