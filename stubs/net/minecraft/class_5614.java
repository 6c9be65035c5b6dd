// Stand-in for Minecraft's BlockEntityRendererFactory (class_5614) and its Context: a stand-in, not the game's code.
package net.minecraft;

@FunctionalInterface
public interface class_5614<T extends class_2586> {
    class_827<T> create(class_5615 context);

    /** Stand-in for BlockEntityRendererFactory.Context. */
    final class class_5615 {
    }
}
