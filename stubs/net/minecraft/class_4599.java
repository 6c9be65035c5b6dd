// Stand-in for Minecraft's class_4599 (class_4599): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for ?. */
public class class_4599 {
    /** getEntityVertexConsumers */ public class_4597.class_4598 method_23000() { return null; }
}
