// Stand-in for Minecraft's ArmorMaterials (class_1740): the materials the mod compares against. Each holds the
// tier the mod's ArmorStats gives it; their vanilla names are not revealed by the sources. Not the game's code.
package net.minecraft;

public class class_1740 {
    public static final class_6880<class_1741> field_21977 = of("netherite");
    public static final class_6880<class_1741> field_7889 = of("diamond");
    public static final class_6880<class_1741> field_7892 = of("iron");
    /** CHAIN */ public static final class_6880<class_1741> field_7887 = of("chainmail");
    public static final class_6880<class_1741> field_7897 = of("field_7897");
    public static final class_6880<class_1741> field_7895 = of("field_7895");
    public static final class_6880<class_1741> field_7890 = of("field_7890");

    private static class_6880<class_1741> of(String path) {
        class_5321<class_1741> key = class_5321.method_29179(class_5321.method_29180(class_2960.method_60656("armor_material")), class_2960.method_60656(path));
        return new class_6880.Reference<>(key, new class_1741(path));
    }
}
