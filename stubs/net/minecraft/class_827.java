// Stand-in for Minecraft's BlockEntityRenderer (class_827): a stand-in written for the host, not the game's code. Draws
// one block entity into vertex consumers.
package net.minecraft;

@FunctionalInterface
public interface class_827<T extends class_2586> {
    /** render */
    void method_3569(T entity, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light, int overlay);
}
