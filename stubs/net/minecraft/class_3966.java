// Stand-in for Minecraft's EntityHitResult (class_3966): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for EntityHitResult. */
public class class_3966 extends class_239 {
    /** getEntity */ public class_1297 method_17782() { return null; }
}
