// Stand-in for Minecraft's ComponentType (class_9331): a typed key for item stack data. Not the game's code.
package net.minecraft;

public interface class_9331<T> {
    /** A component type known by its id. */
    record Simple<T>(String id) implements class_9331<T> {
        @Override public String toString() { return id; }
    }
}
