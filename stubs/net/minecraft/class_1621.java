// Stand-in for Minecraft's SlimeEntity (class_1621): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for SlimeEntity. */
public class class_1621 extends class_1308 {
    /**
     * Always 1 in this stub; in the game slimes spawn in several sizes.
     */
    private int size = 1;

    /** getSize */ public int method_7152() { return size; }
    public class_1621(class_1299<? extends class_1621> type, class_1937 world) { super(type, world); }
}
