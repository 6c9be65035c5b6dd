// Stand-in for Minecraft's GlowSquidEntity (class_5776): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for GlowSquidEntity. */
public class class_5776 extends class_1477 {
    public class_5776(class_1299<? extends class_5776> type, class_1937 world) { super(type, world); }
}
