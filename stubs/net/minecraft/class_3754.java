// Stand-in for Minecraft's NoiseChunkGenerator (class_3754): the settings' surface rule picks the ground block
// for the biome, and the terrain is flat. Not the game's code.
package net.minecraft;

public class class_3754 extends class_2794 {
    private final class_6880<class_5284> settings;

    public class_3754(class_1966 biomeSource, class_6880<class_5284> settings) {
        super(biomeSource);
        this.settings = settings;
    }

    @Override public class_2680 groundState() {
        class_2680 s = settings.comp_349().comp_478().apply(biomeSource.biomeAt(class_2338.field_10980));
        return s != null ? s : settings.comp_349().comp_475();
    }
}
