// Stand-in for Minecraft's SoundInstance (class_1113) with AttenuationType (class_1114): a stand-in, not the game's code.
// A sound to play: its id, category, volume, pitch, looping and position.
package net.minecraft;

public interface class_1113 {
    class_2960 getId();

    class_3419 getCategory();

    boolean isRepeatable();

    float getVolume();

    float getPitch();

    /** Stand-in for SoundInstance.AttenuationType. */
    enum class_1114 {
        /** NONE: same volume everywhere */ field_5478
    }
}
