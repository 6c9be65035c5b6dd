// Stand-in for Minecraft's AbstractTexture (class_1044): a stand-in written for the host, not the game's code. A texture
// the TextureManager can hold; nothing is uploaded anywhere.
package net.minecraft;

public abstract class class_1044 implements AutoCloseable {
    private boolean closed;

    /** Width and height, if known ({0, 0} otherwise). */
    public int[] size() { return new int[] {0, 0}; }

    public boolean isClosed() { return closed; }

    @Override public void close() { closed = true; }
}
