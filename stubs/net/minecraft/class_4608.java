// Stand-in for Minecraft's OverlayTexture (class_4608): a stand-in written for the host, not the game's code.
package net.minecraft;

public final class class_4608 {
    private class_4608() {}

    /** packUv: u in the low 16 bits, v in the high 16 bits. */
    public static int packUv(int u, int v) { return u | v << 16; }

    /** DEFAULT_UV: no hurt tint, no white flash (u 0, v 10). */
    public static final int field_21444 = 655360;
}
