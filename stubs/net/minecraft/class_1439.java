// Stand-in for Minecraft's IronGolemEntity (class_1439): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for IronGolemEntity. */
public class class_1439 extends class_1308 {
    public class_1439(class_1299<? extends class_1439> type, class_1937 world) { super(type, world); }
}
