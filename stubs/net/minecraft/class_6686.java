// Stand-in for Minecraft's MaterialRules (class_6686): surface rules that give a block for a biome. Not the game's code.
package net.minecraft;

import java.util.Set;

public class class_6686 {
    /** block */
    public static class_6686.class_6708 method_39047(class_2680 state) { return biome -> state; }

    /** condition */
    public static class_6686.class_6708 method_39049(class_6686.class_6693 condition, class_6686.class_6708 rule) {
        return biome -> condition.test(biome) ? rule.apply(biome) : null;
    }

    /** sequence: the first rule that gives a block */
    public static class_6686.class_6708 method_39050(class_6686.class_6708... rules) {
        return biome -> {
            for (class_6708 r : rules) {
                class_2680 s = r.apply(biome);
                if (s != null) return s;
            }
            return null;
        };
    }

    /** biome */
    @SafeVarargs
    public static class_6686.class_6693 method_39055(class_5321<class_1959>... biomes) {
        Set<class_5321<class_1959>> set = Set.of(biomes);
        return biome -> biome.method_40230().map(set::contains).orElse(false);
    }

    /** Stand-in for MaterialRules.MaterialCondition. */
    @FunctionalInterface
    public interface class_6693 {
        boolean test(class_6880<class_1959> biome);
    }

    /** Stand-in for MaterialRules.MaterialRule: the block for a biome, or null. */
    @FunctionalInterface
    public interface class_6708 {
        class_2680 apply(class_6880<class_1959> biome);
    }
}
