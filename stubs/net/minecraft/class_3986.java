// Stand-in for Minecraft's TraderLlamaEntity (class_3986): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for TraderLlamaEntity. */
public class class_3986 extends class_1501 {
    public class_3986(class_1299<? extends class_3986> type, class_1937 world) { super(type, world); }
}
