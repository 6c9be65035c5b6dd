// Stand-in for Minecraft's BufferBuilderStorage (class_4599): a stand-in written for the host, not the game's code.
package net.minecraft;

public class class_4599 {
    private final class_4597.class_4598 entityVertexConsumers = new class_4597.class_4598();

    /** getEntityVertexConsumers: the shared Immediate world renderers draw into (drawn by the client each frame). */
    public class_4597.class_4598 method_23000() { return entityVertexConsumers; }
}
