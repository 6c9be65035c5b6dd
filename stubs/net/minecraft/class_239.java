// Stand-in for Minecraft's HitResult (class_239): where a look or a click landed. Not the game's code.
package net.minecraft;

public abstract class class_239 {
    /** getType */ public abstract class_239.class_240 method_17783();

    /** Stand-in for HitResult.Type. */
    public enum class_240 {
        /** MISS */ field_1333,
        /** BLOCK */ field_1332,
        /** ENTITY */ field_1331
    }
}
