// Stand-in for Minecraft's BlazeEntity (class_1545): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for BlazeEntity. */
public class class_1545 extends class_1588 {
    public class_1545(class_1299<? extends class_1545> type, class_1937 world) { super(type, world); }
}
