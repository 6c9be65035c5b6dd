// Stand-in for Minecraft's AbstractSoundInstance (class_1102): a stand-in written for the host, not the game's code.
package net.minecraft;

public abstract class class_1102 implements class_1113 {
    protected final class_2960 id;
    protected final class_3419 category;
    protected float volume = 1f;
    protected float pitch = 1f;
    protected boolean repeat;

    protected class_1102(class_2960 id, class_3419 category) {
        this.id = id;
        this.category = category;
    }

    @Override public class_2960 getId() { return id; }
    @Override public class_3419 getCategory() { return category; }
    @Override public boolean isRepeatable() { return repeat; }
    /**
     * These two return the fields as set, while the game's versions scale them by the picked
     * sound's own volume and pitch.
     */
    @Override public float getVolume() { return volume; }
    @Override public float getPitch() { return pitch; }

    @Override public String toString() {
        return "SoundInstance[" + id + "]";
    }
}
