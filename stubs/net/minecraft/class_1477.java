// Stand-in for Minecraft's SquidEntity (class_1477): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for SquidEntity. */
public class class_1477 extends class_1308 {
    public class_1477(class_1299<? extends class_1477> type, class_1937 world) { super(type, world); }
}
