// Stand-in for Minecraft's SoundInstance (class_1113): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for SoundInstance. */
public interface class_1113 {
    /** Stand-in for SoundInstance.AttenuationType. */
    public static enum class_1114 {
        field_5478;
    }
}
