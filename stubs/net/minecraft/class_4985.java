// Stand-in for Minecraft's StriderEntity (class_4985): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for StriderEntity. */
public class class_4985 extends class_1429 {
    /**
     * Constructor only; the game's strider entity has far more.
     */
    public class_4985(class_1299<? extends class_4985> type, class_1937 world) { super(type, world); }
}
