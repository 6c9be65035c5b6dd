// Stand-in for Minecraft's EntityAttributes (class_5134): the attributes the mod reads, with vanilla defaults and caps. Not the game's code.
package net.minecraft;

public class class_5134 {
    /** MAX_HEALTH */ public static final class_6880<class_1320> field_23716 = of("max_health", 20.0, 1.0, 1024.0);
    /** ATTACK_DAMAGE */ public static final class_6880<class_1320> field_23721 = of("attack_damage", 2.0, 0.0, 2048.0);
    /** ARMOR */ public static final class_6880<class_1320> field_23724 = of("armor", 0.0, 0.0, 30.0);

    private static class_6880<class_1320> of(String path, double fallback, double min, double max) {
        class_5321<class_1320> key = class_5321.method_29179(class_5321.method_29180(class_2960.method_60656("attribute")), class_2960.method_60656(path));
        return new class_6880.Reference<>(key, new class_1329(fallback, min, max));
    }
}
