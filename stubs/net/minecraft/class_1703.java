// Stand-in for Minecraft's ScreenHandler (class_1703): an open container. Not the game's code.
package net.minecraft;

/**
 * sendContentUpdates does nothing here; the game syncs changed slots to the client.
 */
public abstract class class_1703 {
    /** sendContentUpdates */
    public void method_7623() {}
}
