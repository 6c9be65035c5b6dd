// Stand-in for Minecraft's FixedBiomeSource (class_1992): one biome everywhere. Not the game's code.
package net.minecraft;

public class class_1992 extends class_1966 {
    private final class_6880<class_1959> biome;

    public class_1992(class_6880<class_1959> biome) { this.biome = biome; }

    @Override public class_6880<class_1959> biomeAt(class_2338 pos) { return biome; }
}
