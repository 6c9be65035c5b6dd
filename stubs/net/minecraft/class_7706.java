// Stand-in for Minecraft's ItemGroups (class_7706): the keys of the creative tabs the mod adds to. Not the game's code.
package net.minecraft;

public class class_7706 {
    /** COMBAT */ public static final class_5321<class_1761> field_40202 = of("combat");
    /** TOOLS */ public static final class_5321<class_1761> field_41060 = of("tools_and_utilities");

    private static class_5321<class_1761> of(String path) {
        return class_5321.method_29179(class_7924.field_44688, class_2960.method_60656(path));
    }
}
