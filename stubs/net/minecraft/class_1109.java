// Stand-in for Minecraft's PositionedSoundInstance (class_1109): a stand-in written for the host, not the game's code.
package net.minecraft;

public class class_1109 extends class_1102 {
    public class_1109(class_2960 id, class_3419 category, float volume, float pitch, class_5819 random, boolean repeat,
                      int repeatDelay, class_1113.class_1114 attenuationType, double x, double y, double z, boolean relative) {
        // Random, repeat delay, attenuation and position are dropped here; Minecraft's instance
        // keeps them.
        super(id, category);
        this.volume = volume;
        this.pitch = pitch;
        this.repeat = repeat;
    }

    /** master: a UI sound (MASTER category, no position) at the pitch, volume 0.25 */
    public static class_1109 method_4758(class_3414 sound, float pitch) { return method_4757(sound, pitch, 0.25f); }

    /** master: a UI sound (MASTER category, no position) at the pitch and volume */
    public static class_1109 method_4757(class_3414 sound, float pitch, float volume) {
        return new class_1109(sound.method_14833(), class_3419.field_15250, volume, pitch, class_5819.method_43047(), false, 0,
                class_1113.class_1114.field_5478, 0.0, 0.0, 0.0, true);
    }

    /** A music track (MUSIC category, no position, not looping). */
    public static class_1109 music(class_2960 id) {
        return new class_1109(id, class_3419.field_15253, 1.0f, 1.0f, class_5819.method_43047(), false, 0,
                class_1113.class_1114.field_5478, 0.0, 0.0, 0.0, true);
    }
}
