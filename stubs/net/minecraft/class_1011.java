// Stand-in for Minecraft's NativeImage (class_1011): a stand-in written for the host, not the game's code. A real
// in-memory RGBA image (pixels kept as ARGB ints) that reads PNG through javax.imageio.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

public class class_1011 implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    public class_1011(int width, int height) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Invalid image size " + width + "x" + height);
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** read: decodes a PNG (any format ImageIO reads); throws IOException when the stream is not an image. */
    public static class_1011 method_4309(InputStream stream) throws IOException {
        BufferedImage img = ImageIO.read(stream);
        if (img == null) throw new IOException("Could not load image: not a PNG (or other readable image)");
        class_1011 out = new class_1011(img.getWidth(), img.getHeight());
        img.getRGB(0, 0, out.width, out.height, out.pixels, 0, out.width);
        return out;
    }

    @Override public void close() { pixels = null; }

    @Override public String toString() { return "NativeImage[" + width + "x" + height + "]"; }
}
