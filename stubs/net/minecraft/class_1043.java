// Stand-in for Minecraft's NativeImageBackedTexture (class_1043): a stand-in written for the host, not the game's code.
// A texture whose pixels are a NativeImage.
package net.minecraft;

public class class_1043 extends class_1044 {
    private class_1011 image;

    public class_1043(class_1011 image) { this.image = image; }

    public class_1011 getImage() { return image; }

    public void setImage(class_1011 image) {
        if (this.image != null && this.image != image) this.image.close();
        this.image = image;
    }

    @Override public int[] size() { return image == null ? new int[] {0, 0} : new int[] {image.getWidth(), image.getHeight()}; }

    @Override public void close() {
        if (image != null) {
            image.close();
            image = null;
        }
        super.close();
    }

    @Override public String toString() { return "NativeImageBackedTexture[" + image + "]"; }
}
