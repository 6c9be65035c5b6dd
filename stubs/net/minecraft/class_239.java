// Stand-in for Minecraft's HitResult (class_239): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for HitResult. */
public abstract class class_239 {
    /** getType */ public class_239.class_240 method_17783() { return null; }
    /** Stand-in for HitResult.Type. */
    public static enum class_240 {
        field_1333;
    }
}
