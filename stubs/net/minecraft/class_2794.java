// Stand-in for Minecraft's ChunkGenerator (class_2794): flat terrain of one ground block up to the floor height. Not the game's code.
package net.minecraft;

public abstract class class_2794 {
    protected final class_1966 biomeSource;

    protected class_2794(class_1966 biomeSource) { this.biomeSource = biomeSource; }

    /** The block that fills the ground. */
    public abstract class_2680 groundState();

    /** getHeight: the flat terrain's top, whatever the column */
    public int method_16397(int x, int z, class_2902.class_2903 heightmap, class_5539 world, class_7138 noiseConfig) {
        // One fixed height for every column and heightmap here; the game's generators compute it
        // per column.
        return class_1937.FLOOR_Y;
    }
}
