// Stand-in for Minecraft's Blocks (class_2246): the vanilla blocks the mod names, registered under their ids.
// Blocks whose name the sources don't reveal are registered under their intermediary field name. Not the game's code.
package net.minecraft;

import java.util.function.Function;

public class class_2246 {
    /** AIR */ public static final class_2248 field_10124 = register("air", s -> new class_2248(s.air()));
    /** STONE */ public static final class_2248 field_10340 = register("stone", class_2248::new);
    /** CAMPFIRE */ public static final class_2248 field_17350 = register("campfire", class_3922::new);
    /** SOUL_CAMPFIRE */ public static final class_2248 field_23860 = register("soul_campfire", class_3922::new);
    /** SWEET_BERRY_BUSH */ public static final class_2248 field_16999 = register("sweet_berry_bush", class_3830::new);
    /** LIGHT */ public static final class_2248 field_31037 = register("light", class_6089::new);
    /** LAVA */ public static final class_2248 field_10164 = register("lava", class_2248::new);
    /** FIRE */ public static final class_2248 field_10036 = register("fire", class_2248::new);
    public static final class_2248 field_10029 = register("field_10029", class_2248::new);
    public static final class_2248 field_10033 = register("field_10033", class_2248::new);
    public static final class_2248 field_10085 = register("field_10085", class_2248::new);
    public static final class_2248 field_10092 = register("field_10092", class_2248::new);
    public static final class_2248 field_10327 = register("field_10327", class_2248::new);
    public static final class_2248 field_22089 = register("field_22089", class_2248::new);
    public static final class_2248 field_27879 = register("field_27879", class_2248::new);
    public static final class_2248 field_28048 = register("field_28048", class_2248::new);
    public static final class_2248 field_9975 = register("field_9975", class_2248::new);

    private static class_2248 register(String path, Function<class_4970.class_2251, class_2248> factory) {
        return class_2378.method_10230(class_7923.field_41175, class_2960.method_60656(path), factory.apply(class_4970.class_2251.method_9637()));
    }
}
