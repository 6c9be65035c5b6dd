// Stand-in for Minecraft's Items (class_1802): the vanilla items the mod names, registered under their ids.
// Items whose name the sources don't reveal are registered under their intermediary field name. Not the game's code.
package net.minecraft;

/**
 * Registers the vanilla items the mod uses in the item registry when the class loads. Items whose
 * names are not known here are registered under their intermediary field names as ids, unlike the
 * game, where every item has its own id.
 */
public class class_1802 {
    /** AIR */ public static final class_1792 field_8162 = register("air");
    /** WHITE_WOOL */ public static final class_1792 field_19044 = register("white_wool");
    /** ORANGE_WOOL */ public static final class_1792 field_19045 = register("orange_wool");
    /** MAGENTA_WOOL */ public static final class_1792 field_19046 = register("magenta_wool");
    /** LIGHT_BLUE_WOOL */ public static final class_1792 field_19047 = register("light_blue_wool");
    /** YELLOW_WOOL */ public static final class_1792 field_19048 = register("yellow_wool");
    /** LIME_WOOL */ public static final class_1792 field_19049 = register("lime_wool");
    /** PINK_WOOL */ public static final class_1792 field_19050 = register("pink_wool");
    /** GRAY_WOOL */ public static final class_1792 field_19051 = register("gray_wool");
    /** LIGHT_GRAY_WOOL */ public static final class_1792 field_19052 = register("light_gray_wool");
    /** CYAN_WOOL */ public static final class_1792 field_19053 = register("cyan_wool");
    /** PURPLE_WOOL */ public static final class_1792 field_19054 = register("purple_wool");
    /** BLUE_WOOL */ public static final class_1792 field_19055 = register("blue_wool");
    /** BROWN_WOOL */ public static final class_1792 field_19056 = register("brown_wool");
    /** GREEN_WOOL */ public static final class_1792 field_19057 = register("green_wool");
    /** RED_WOOL */ public static final class_1792 field_19058 = register("red_wool");
    /** BLACK_WOOL */ public static final class_1792 field_19059 = register("black_wool");
    /** netherite_ingot */ public static final class_1792 field_22020 = register("netherite_ingot");
    /** field_22021 */ public static final class_1792 field_22021 = register("field_22021");
    /** field_22027 */ public static final class_1792 field_22027 = armor("field_22027", class_1304.field_6169);
    /** field_22028 */ public static final class_1792 field_22028 = armor("field_22028", class_1304.field_6174);
    /** field_22029 */ public static final class_1792 field_22029 = armor("field_22029", class_1304.field_6172);
    /** field_22030 */ public static final class_1792 field_22030 = armor("field_22030", class_1304.field_6166);
    /** field_27022 */ public static final class_1792 field_27022 = register("field_27022");
    /** field_28410 */ public static final class_1792 field_28410 = register("field_28410");
    /** SCULK_CATALYST */ public static final class_1792 field_37525 = register("sculk_catalyst");
    /** field_8046 */ public static final class_1792 field_8046 = register("field_8046");
    /** field_8054 */ public static final class_1792 field_8054 = register("field_8054");
    /** field_8058 */ public static final class_1792 field_8058 = register("field_8058");
    /** field_8070 */ public static final class_1792 field_8070 = register("field_8070");
    /** field_8073 */ public static final class_1792 field_8073 = register("field_8073");
    /** field_8087 */ public static final class_1792 field_8087 = register("field_8087");
    /** field_8107 */ public static final class_1792 field_8107 = register("field_8107");
    /** field_8135 */ public static final class_1792 field_8135 = register("field_8135");
    /** field_8137 */ public static final class_1792 field_8137 = register("field_8137");
    /** field_8153 */ public static final class_1792 field_8153 = register("field_8153");
    /** SEAGRASS */ public static final class_1792 field_8158 = register("seagrass");
    /** field_8175 */ public static final class_1792 field_8175 = register("field_8175");
    /** field_8176 */ public static final class_1792 field_8176 = register("field_8176");
    /** field_8209 */ public static final class_1792 field_8209 = register("field_8209");
    /** field_8229 */ public static final class_1792 field_8229 = register("field_8229");
    /** field_8245 */ public static final class_1792 field_8245 = register("field_8245");
    /** shield */ public static final class_1792 field_8255 = register("shield");
    /** field_8267 */ public static final class_1792 field_8267 = armor("field_8267", class_1304.field_6169);
    /** field_8276 */ public static final class_1792 field_8276 = register("field_8276");
    /** field_8285 */ public static final class_1792 field_8285 = armor("field_8285", class_1304.field_6166);
    /** field_8287 */ public static final class_1792 field_8287 = register("field_8287");
    /** field_8288 */ public static final class_1792 field_8288 = register("field_8288");
    /** field_8323 */ public static final class_1792 field_8323 = register("field_8323");
    /** field_8348 */ public static final class_1792 field_8348 = armor("field_8348", class_1304.field_6172);
    /** field_8367 */ public static final class_1792 field_8367 = register("field_8367");
    /** field_8370 */ public static final class_1792 field_8370 = armor("field_8370", class_1304.field_6166);
    /** field_8371 */ public static final class_1792 field_8371 = register("field_8371");
    /** field_8389 */ public static final class_1792 field_8389 = register("field_8389");
    /** field_8396 */ public static final class_1792 field_8396 = armor("field_8396", class_1304.field_6172);
    /** field_8429 */ public static final class_1792 field_8429 = register("field_8429");
    /** field_8434 */ public static final class_1792 field_8434 = register("field_8434");
    /** field_8463 */ public static final class_1792 field_8463 = register("field_8463");
    /** field_8469 */ public static final class_1792 field_8469 = register("field_8469");
    /** diamond */ public static final class_1792 field_8477 = register("diamond");
    /** field_8479 */ public static final class_1792 field_8479 = register("field_8479");
    /** field_8504 */ public static final class_1792 field_8504 = register("field_8504");
    /** field_8511 */ public static final class_1792 field_8511 = register("field_8511");
    /** field_8523 */ public static final class_1792 field_8523 = register("field_8523");
    /** field_8543 */ public static final class_1792 field_8543 = register("field_8543");
    /** field_8547 */ public static final class_1792 field_8547 = register("field_8547");
    /** field_8570 */ public static final class_1792 field_8570 = armor("field_8570", class_1304.field_6172);
    /** field_8577 */ public static final class_1792 field_8577 = armor("field_8577", class_1304.field_6174);
    /** field_8600 */ public static final class_1792 field_8600 = register("field_8600");
    /** field_8601 */ public static final class_1792 field_8601 = register("field_8601");
    /** field_8606 */ public static final class_1792 field_8606 = register("field_8606");
    /** field_8614 */ public static final class_1792 field_8614 = register("field_8614");
    /** iron_ingot */ public static final class_1792 field_8620 = register("iron_ingot");
    /** field_8634 */ public static final class_1792 field_8634 = register("field_8634");
    /** field_8660 */ public static final class_1792 field_8660 = armor("field_8660", class_1304.field_6166);
    /** field_8662 */ public static final class_1792 field_8662 = register("field_8662");
    /** BEACON */ public static final class_1792 field_8668 = register("beacon");
    /** field_8680 */ public static final class_1792 field_8680 = register("field_8680");
    /** field_8687 */ public static final class_1792 field_8687 = register("field_8687");
    /** gold_ingot */ public static final class_1792 field_8695 = register("gold_ingot");
    /** field_8713 */ public static final class_1792 field_8713 = register("field_8713");
    /** field_8725 */ public static final class_1792 field_8725 = register("field_8725");
    /** field_8726 */ public static final class_1792 field_8726 = register("field_8726");
    /** field_8743 */ public static final class_1792 field_8743 = armor("field_8743", class_1304.field_6169);
    /** field_8745 */ public static final class_1792 field_8745 = register("field_8745");
    /** field_8748 */ public static final class_1792 field_8748 = register("field_8748");
    /** field_8777 */ public static final class_1792 field_8777 = register("field_8777");
    /** WITHER_SKELETON_SKULL */ public static final class_1792 field_8791 = register("wither_skeleton_skull");
    /** field_8794 */ public static final class_1792 field_8794 = register("field_8794");
    /** field_8802 */ public static final class_1792 field_8802 = register("field_8802");
    /** field_8805 */ public static final class_1792 field_8805 = armor("field_8805", class_1304.field_6169);
    /** TORCH */ public static final class_1792 field_8810 = register("torch");
    /** field_8815 */ public static final class_1792 field_8815 = register("field_8815");
    /** field_8833 */ public static final class_1792 field_8833 = register("field_8833");
    /** field_8846 */ public static final class_1792 field_8846 = register("field_8846");
    /** POPPY */ public static final class_1792 field_8880 = register("poppy");
    /** BREAD (food: nutrition 5, saturation 6) */ public static final class_1792 BREAD = class_2378.method_10230(class_7923.field_41178,
            class_2960.method_60656("bread"), new class_1792(new class_1792.class_1793().method_19265(new class_4174(5, 6.0f))));
    /** IRON_SWORD (attack damage +5) */ public static final class_1792 IRON_SWORD = sword("iron_sword", 5.0);
    /** DIAMOND_SWORD (attack damage +6) */ public static final class_1792 DIAMOND_SWORD = sword("diamond_sword", 6.0);

    /** A sword: one stack, the base attack damage modifier vanilla swords carry. */
    private static class_1792 sword(String path, double attackDamage) {
        // Vanilla swords also carry an attack-speed modifier and durability; this stub gives them
        // only the damage modifier and a stack size of one.
        class_9285 modifiers = new class_9285(java.util.List.of(new class_9285.class_9287(class_5134.field_23721,
                new class_1322(class_2960.method_60656("base_attack_damage"), attackDamage, class_1322.class_1323.field_6328))));
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60656(path),
                new class_1792(new class_1792.class_1793().method_7889(1).method_57349(class_9334.field_49636, modifiers)));
    }
    /** field_8894 */ public static final class_1792 field_8894 = register("field_8894");

    private static class_1792 armor(String path, class_1304 slot) {
        // Each armor piece gets its own unregistered material named after the item, while in the
        // game pieces of one tier share one registered armor material.
        class_6880<class_1741> material = class_6880.method_40223(new class_1741(path));
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60656(path), new class_1738(material, slot, new class_1792.class_1793()));
    }

    private static class_1792 register(String path) {
        // Every item made here is a plain item, even blocks such as wool, torch or beacon, which
        // in the game are block items that place their block.
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60656(path), new class_1792(new class_1792.class_1793()));
    }
}
