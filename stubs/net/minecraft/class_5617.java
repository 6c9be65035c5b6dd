// Stand-in for Minecraft's EntityRendererFactory (class_5617) and its Context: a stand-in, not the game's code.
// Builds an entity renderer from the context the client gives.
package net.minecraft;

@FunctionalInterface
public interface class_5617<T extends class_1297> {
    class_897<T> create(class_5618 context);

    /** Stand-in for EntityRendererFactory.Context: what renderers are built with. */
    final class class_5618 {
    }
}
