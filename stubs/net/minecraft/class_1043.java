// Stand-in for Minecraft's NativeImageBackedTexture (class_1043): a stand-in written for the host, not the game's code.
// A texture whose pixels are a NativeImage.
package net.minecraft;

public class class_1043 extends class_1044 {
    private class_1011 image;

    public class_1043(class_1011 image) { this.image = image; }

    @Override public void close() {
        if (image != null) {
            image.close();
            image = null;
        }
        super.close();
    }

    @Override public String toString() { return "NativeImageBackedTexture[" + image + "]"; }
}
