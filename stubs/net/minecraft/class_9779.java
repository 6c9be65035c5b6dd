// Stand-in for Minecraft's RenderTickCounter (class_9779): a stand-in written for the host, not the game's code. The
// fraction of a tick a frame is drawn at.
package net.minecraft;

public interface class_9779 {
    /** getTickDelta: the partial tick (ignoreFreeze is not used by the stand-in). */
    float method_60637(boolean ignoreFreeze);

    /** A counter with values set by the client each frame. */
    final class Simple implements class_9779 {
        private float tickDelta;

        public void set(float tickDelta) {
            this.tickDelta = tickDelta;
        }

        @Override public float method_60637(boolean ignoreFreeze) { return tickDelta; }
    }
}
