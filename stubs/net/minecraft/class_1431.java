// Stand-in for Minecraft's CodEntity (class_1431): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for CodEntity. */
public class class_1431 extends class_1422 {
    public class_1431(class_1299<? extends class_1431> type, class_1937 world) { super(type, world); }
}
