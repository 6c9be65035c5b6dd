// Stand-in for Minecraft's ChunkGeneratorSettings (class_5284). Not the game's code.
package net.minecraft;

import java.util.List;

/** comp_474 generationShapeConfig, comp_475 defaultBlock, comp_476 defaultFluid, comp_477 noiseRouter, comp_478 surfaceRule,
 *  comp_538 spawnTarget, comp_479 seaLevel, comp_480 mobGenerationDisabled, comp_481 aquifers, comp_482 oreVeins, comp_483 usesLegacyRandom */
public record class_5284(class_5309 comp_474, class_2680 comp_475, class_2680 comp_476, class_6953 comp_477,
                         class_6686.class_6708 comp_478, List<Object> comp_538, int comp_479, boolean comp_480,
                         boolean comp_481, boolean comp_482, boolean comp_483) {
    /** OVERWORLD */
    public static final class_5321<class_5284> field_26355 = class_5321.method_29179(class_7924.field_41243, class_2960.method_60656("overworld"));

    /** The overworld's settings in the stand-in: stone ground, no surface rule of its own. */
    public static class_5284 overworld() {
        // Empty noise router and surface rule, unlike the game's overworld.
        return new class_5284(new class_5309(-64, 384), class_2246.field_10340.method_9564(), class_2246.field_10124.method_9564(),
                new class_6953(), class_6686.method_39050(), List.of(), 63, false, true, true, false);
    }
}
