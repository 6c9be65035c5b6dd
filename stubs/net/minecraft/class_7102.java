// Stand-in for Minecraft's FrogEntity (class_7102): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for FrogEntity. */
public class class_7102 extends class_1429 {
    public class_7102(class_1299<? extends class_7102> type, class_1937 world) { super(type, world); }
}
