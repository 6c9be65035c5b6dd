// Stand-in for Minecraft's BlockHitResult (class_3965): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for BlockHitResult. */
public class class_3965 extends class_239 {
    /** getBlockPos */ public class_2338 method_17777() { return null; }
    /** getSide */ public class_2350 method_17780() { return null; }
}
