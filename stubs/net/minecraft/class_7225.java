// Stand-in for Minecraft's RegistryWrapper (class_7225). Not the game's code.
package net.minecraft;

public interface class_7225<T> {
    /** Stand-in for RegistryWrapper.WrapperLookup: how registries reach (de)serialisation. */
    interface class_7874 {
    }
}
