// Stand-in for Minecraft's GoatEntity (class_6053): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for GoatEntity. */
public class class_6053 extends class_1429 {
    public class_6053(class_1299<? extends class_6053> type, class_1937 world) { super(type, world); }
}
