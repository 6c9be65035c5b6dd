// Stand-in for Minecraft's VindicatorEntity (class_1632): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for VindicatorEntity. */
public class class_1632 extends class_1588 {
    public class_1632(class_1299<? extends class_1632> type, class_1937 world) { super(type, world); }
}
