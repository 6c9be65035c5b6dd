// Stand-in for Minecraft's BiomeSource (class_1966). Not the game's code.
package net.minecraft;

public abstract class class_1966 {
    /** The biome at a position. */
    public abstract class_6880<class_1959> biomeAt(class_2338 pos);
}
