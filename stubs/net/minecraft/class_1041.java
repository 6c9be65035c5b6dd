// Stand-in for Minecraft's Window (class_1041): a stand-in written for the host, not the game's code. There is no real
// window: it is a framebuffer size and a GUI scale, giving the scaled size screens are laid out in.
package net.minecraft;

public class class_1041 {
    /** A made-up handle; InputUtil ignores it (the stand-in keeps its own key state). */
    public static final long FAKE_HANDLE = 0x57A1D1L;

    private int framebufferWidth;
    private int framebufferHeight;
    private double scaleFactor;
    private int scaledWidth;
    private int scaledHeight;
    private boolean focused = true;

    /** A window of the size in pixels at a GUI scale (0 picks the largest scale that keeps 320 x 240 scaled pixels). */
    public class_1041(int width, int height, int guiScale) {
        setSize(width, height, guiScale);
    }

    /** Resizes; a GUI scale of 0 means automatic. */
    public void setSize(int width, int height, int guiScale) {
        this.framebufferWidth = Math.max(1, width);
        this.framebufferHeight = Math.max(1, height);
        setScaleFactor(calculateScaleFactor(guiScale));
    }

    /** The largest scale up to the wanted one (0 = no limit) that keeps at least 320 x 240 scaled pixels. */
    public int calculateScaleFactor(int guiScale) {
        // Unlike Minecraft's, this takes no forced-Unicode flag, so an odd scale is never bumped
        // to even.
        int scale = 1;
        while (scale != guiScale && scale < framebufferWidth && scale < framebufferHeight
                && framebufferWidth / (scale + 1) >= 320 && framebufferHeight / (scale + 1) >= 240) {
            scale++;
        }
        return scale;
    }

    public void setScaleFactor(double scaleFactor) {
        this.scaleFactor = scaleFactor;
        int w = (int) (framebufferWidth / scaleFactor);
        this.scaledWidth = framebufferWidth / scaleFactor > w ? w + 1 : w;
        int h = (int) (framebufferHeight / scaleFactor);
        this.scaledHeight = framebufferHeight / scaleFactor > h ? h + 1 : h;
    }

    /** getScaledWidth */ public int method_4486() { return scaledWidth; }

    /** getScaledHeight */ public int method_4502() { return scaledHeight; }

    /** getHandle */ public long method_4490() { return FAKE_HANDLE; }

    public boolean isFocused() { return focused; }

    public void setFocused(boolean focused) { this.focused = focused; }

    @Override public String toString() {
        return "Window " + framebufferWidth + "x" + framebufferHeight + " scale " + scaleFactor + " -> " + scaledWidth + "x" + scaledHeight;
    }
}
