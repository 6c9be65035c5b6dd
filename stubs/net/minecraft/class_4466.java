// Stand-in for Minecraft's BeeEntity (class_4466): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for BeeEntity. */
public class class_4466 extends class_1429 {
    /**
     * Constructor only; the game's bee entity has far more.
     */
    public class_4466(class_1299<? extends class_4466> type, class_1937 world) { super(type, world); }
}
