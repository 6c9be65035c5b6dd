// Stand-in for Minecraft's GameRenderer (class_757): a stand-in written for the host, not the game's code. Keeps the
// camera, the post-processing shader that is loaded (by id only; nothing renders) and counts blur passes.
package net.minecraft;

public class class_757 {
    private final class_4184 camera = new class_4184();
    private class_2960 postProcessorId;
    private boolean postProcessorEnabled;
    private int blurCount;

    /** loadPostProcessor (private in the game; the mod reaches it through an invoker mixin). */
    private void method_3168(class_2960 id) {
        this.postProcessorId = id;
        this.postProcessorEnabled = true;
    }

    /** disablePostProcessor */ public void method_3207() {
        this.postProcessorId = null;
        this.postProcessorEnabled = false;
    }

    /** renderBlur: the menu background blur (here only counted). */
    public void method_57796(float delta) { blurCount++; }

    public class_4184 getCamera() { return camera; }

    /** The loaded post-processing shader id, or null. */
    public class_2960 getPostProcessorId() { return postProcessorEnabled ? postProcessorId : null; }

    /** How many times the blur ran (a mixin may cancel it). */
    public int getBlurCount() { return blurCount; }
}
