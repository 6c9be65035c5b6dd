// Stand-in for Minecraft's MagmaCubeEntity (class_1589): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for MagmaCubeEntity. */
public class class_1589 extends class_1621 {
    public class_1589(class_1299<? extends class_1589> type, class_1937 world) { super(type, world); }
}
