// Stand-in for Minecraft's SpiderEntity (class_1628): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for SpiderEntity. */
public class class_1628 extends class_1588 {
    public class_1628(class_1299<? extends class_1628> type, class_1937 world) { super(type, world); }
}
