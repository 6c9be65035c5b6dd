// Stand-in for Minecraft's LlamaEntity (class_1501): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for LlamaEntity. */
public class class_1501 extends class_1496 {
    public class_1501(class_1299<? extends class_1501> type, class_1937 world) { super(type, world); }
}
