// Stand-in for Minecraft's Input (class_744): the client player's movement keys. Not the game's code.
package net.minecraft;

public class class_744 {
    /** movementSideways */ public float field_3907;
    /** movementForward */ public float field_3905;
    /** jumping */ public boolean field_3904;
    /** sneaking */ public boolean field_3903;
}
