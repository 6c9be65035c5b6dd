// Stand-in for Minecraft's DolphinEntity (class_1433): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for DolphinEntity. */
public class class_1433 extends class_1308 {
    public class_1433(class_1299<? extends class_1433> type, class_1937 world) { super(type, world); }
}
