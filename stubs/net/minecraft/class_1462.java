// Stand-in for Minecraft's SalmonEntity (class_1462): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for SalmonEntity. */
public class class_1462 extends class_1422 {
    public class_1462(class_1299<? extends class_1462> type, class_1937 world) { super(type, world); }
}
