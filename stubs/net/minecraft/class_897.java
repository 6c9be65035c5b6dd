// Stand-in for Minecraft's EntityRenderer (class_897): a stand-in written for the host, not the game's code. Draws one
// kind of entity into vertex consumers; the client calls render for each entity of a registered type every frame.
package net.minecraft;

public abstract class class_897<T extends class_1297> {
    protected class_897(class_5617.class_5618 context) {}

    /** getTexture */ public abstract class_2960 method_3931(T entity);

    /** render: the default draws nothing (the game would draw the name tag here). */
    public void method_3936(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {}

    /** Whether the entity is drawn at all this frame. */
    public boolean shouldRender(T entity, double cameraX, double cameraY, double cameraZ) {
        return entity.method_5640(entity.method_5649(cameraX, cameraY, cameraZ));
    }
}
