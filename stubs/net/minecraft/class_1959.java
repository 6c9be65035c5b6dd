// Stand-in for Minecraft's Biome (class_1959). Not the game's code.
package net.minecraft;

public class class_1959 {
    /** The stand-in worlds are one plains biome. */
    public static final class_6880<class_1959> PLAINS = new class_6880.Reference<>(
            class_5321.method_29179(class_7924.field_41236, class_2960.method_60656("plains")), new class_1959());
}
