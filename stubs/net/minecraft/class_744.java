// Stand-in for Minecraft's Input (class_744): a stand-in, not the game's code.
// The client player's movement keys, as the client reads them each tick (KeyboardInput).
package net.minecraft;

public class class_744 {
    /** movementSideways (left positive) */ public float field_3907;
    /** movementForward */ public float field_3905;
    /** jumping */ public boolean field_3904;
    /** sneaking */ public boolean field_3903;
    public boolean pressingForward, pressingBack, pressingLeft, pressingRight;

    /** Reads the movement bindings (what the game's KeyboardInput does each tick). */
    public void tick(class_315 options, boolean slowDown) {
        pressingForward = options.field_1894.method_1434();
        pressingBack = options.field_1881.method_1434();
        pressingLeft = options.field_1913.method_1434();
        pressingRight = options.field_1849.method_1434();
        field_3905 = pressingForward == pressingBack ? 0f : pressingForward ? 1f : -1f;
        field_3907 = pressingLeft == pressingRight ? 0f : pressingLeft ? 1f : -1f;
        field_3904 = options.field_1903.method_1434();
        field_3903 = options.field_1832.method_1434();
        if (slowDown) {
            field_3907 *= 0.3f;
            field_3905 *= 0.3f;
        }
    }
}
