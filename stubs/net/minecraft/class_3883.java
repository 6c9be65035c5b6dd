// Stand-in for Minecraft's FeatureRendererContext (class_3883): a stand-in written for the host, not the game's code.
package net.minecraft;

public interface class_3883<T extends class_1297> {
    /** getTexture */ class_2960 method_3931(T entity);
}
