// Stand-in for Minecraft's AbstractTexture (class_1044): a stand-in written for the host, not the game's code. A texture
// the TextureManager can hold; nothing is uploaded anywhere.
package net.minecraft;

public abstract class class_1044 implements AutoCloseable {
    @Override public void close() {}
}
