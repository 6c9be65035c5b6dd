// Stand-in for Minecraft's PiglinBruteEntity (class_5419): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for PiglinBruteEntity. */
public class class_5419 extends class_1588 {
    public class_5419(class_1299<? extends class_5419> type, class_1937 world) { super(type, world); }
}
