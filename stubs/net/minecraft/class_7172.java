// Stand-in for Minecraft's class_7172 (class_7172): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for ?. */
public class class_7172<T> {
    /** getValue */ public Object method_41753() { return null; }
}
