// Stand-in for Minecraft's CatEntity (class_1451): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for CatEntity. */
public class class_1451 extends class_1429 {
    public class_1451(class_1299<? extends class_1451> type, class_1937 world) { super(type, world); }
}
