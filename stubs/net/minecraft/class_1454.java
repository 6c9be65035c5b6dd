// Stand-in for Minecraft's PufferfishEntity (class_1454): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for PufferfishEntity. */
public class class_1454 extends class_1422 {
    public class_1454(class_1299<? extends class_1454> type, class_1937 world) { super(type, world); }
}
