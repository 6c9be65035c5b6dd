// Stand-in for Minecraft's WitherEntity (class_1528): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for WitherEntity. */
public class class_1528 extends class_1588 {
    public class_1528(class_1299<? extends class_1528> type, class_1937 world) { super(type, world); }
}
