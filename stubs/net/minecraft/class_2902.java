// Stand-in for Minecraft's Heightmap (class_2902). Not the game's code.
package net.minecraft;

public class class_2902 {
    /** Stand-in for Heightmap.Type. The sources use one type; which one is not revealed. */
    public enum class_2903 {
        field_13194
    }
}
