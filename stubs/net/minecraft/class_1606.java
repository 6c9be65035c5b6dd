// Stand-in for Minecraft's ShulkerEntity (class_1606): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for ShulkerEntity. */
public class class_1606 extends class_1308 {
    public class_1606(class_1299<? extends class_1606> type, class_1937 world) { super(type, world); }
}
