// Stand-in for Minecraft's PhantomEntity (class_1593): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for PhantomEntity. */
public class class_1593 extends class_1308 {
    public class_1593(class_1299<? extends class_1593> type, class_1937 world) { super(type, world); }
}
