// Stand-in for Minecraft's BlockEntity (class_2586): data attached to a block position. Not the game's code.
package net.minecraft;

public class class_2586 {
    protected final class_2591<?> type;
    protected final class_2338 pos;
    private class_2680 cachedState;
    protected class_1937 world;

    public class_2586(class_2591<?> type, class_2338 pos, class_2680 state) {
        this.type = type;
        this.pos = pos.method_10062();
        this.cachedState = state;
    }

    /** setWorld */
    public void method_31662(class_1937 world) { this.world = world; }
}
