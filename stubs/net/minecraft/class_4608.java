// Stand-in for Minecraft's OverlayTexture (class_4608): a stand-in written for the host, not the game's code.
package net.minecraft;

public final class class_4608 {
    private class_4608() {}

    /** DEFAULT_UV: no hurt tint, no white flash (u 0, v 10). */
    public static final int field_21444 = 655360;
}
