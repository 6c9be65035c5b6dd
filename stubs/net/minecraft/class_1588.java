// Stand-in for Minecraft's HostileEntity (class_1588): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for HostileEntity. */
public abstract class class_1588 extends class_1308 {
    public class_1588(class_1299<? extends class_1588> type, class_1937 world) { super(type, world); }
}
