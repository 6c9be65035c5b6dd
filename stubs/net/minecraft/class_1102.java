// Stand-in for Minecraft's AbstractSoundInstance (class_1102): a stand-in written for the host, not the game's code.
package net.minecraft;

public abstract class class_1102 implements class_1113 {
    protected final class_2960 id;
    protected final class_3419 category;
    protected final class_5819 random;
    protected float volume = 1f;
    protected float pitch = 1f;
    protected double x, y, z;
    protected boolean repeat;
    protected int repeatDelay;
    protected class_1113.class_1114 attenuationType = class_1113.class_1114.field_5478;
    protected boolean relative;

    protected class_1102(class_2960 id, class_3419 category, class_5819 random) {
        this.id = id;
        this.category = category;
        this.random = random;
    }

    @Override public class_2960 getId() { return id; }
    @Override public class_3419 getCategory() { return category; }
    @Override public boolean isRepeatable() { return repeat; }
    @Override public float getVolume() { return volume; }
    @Override public float getPitch() { return pitch; }

    @Override public String toString() {
        return "SoundInstance[" + id + "]";
    }
}
