// Stand-in for Minecraft's TropicalFishEntity (class_1474): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for TropicalFishEntity. */
public class class_1474 extends class_1422 {
    public class_1474(class_1299<? extends class_1474> type, class_1937 world) { super(type, world); }
}
