// Stand-in for Minecraft's AxolotlEntity (class_5762): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for AxolotlEntity. */
public class class_5762 extends class_1429 {
    public class_5762(class_1299<? extends class_5762> type, class_1937 world) { super(type, world); }
}
