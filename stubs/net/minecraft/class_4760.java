// Stand-in for Minecraft's HoglinEntity (class_4760): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for HoglinEntity. */
public class class_4760 extends class_1429 {
    /**
     * Constructor only; the game's hoglin entity has far more.
     */
    public class_4760(class_1299<? extends class_4760> type, class_1937 world) { super(type, world); }
}
