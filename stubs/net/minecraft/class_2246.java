// Stand-in for Minecraft's Blocks (class_2246): the vanilla blocks the mod names, and those InspectRegistry has texts
// for, registered under their ids.
// Blocks whose name the sources don't reveal are registered under their intermediary field name. Not the game's code.
package net.minecraft;

import java.util.List;
import java.util.function.Function;

/**
 * Every block here but campfires, the berry bush and light is a plain Block, so lava, fire,
 * cactus, beds and chests lack their game behaviour.
 */
public class class_2246 {
    /** AIR */ public static final class_2248 field_10124 = register("air", s -> new class_2248(s.air()));
    /** STONE */ public static final class_2248 field_10340 = register("stone", class_2248::new);
    /** CAMPFIRE */ public static final class_2248 field_17350 = register("campfire", class_3922::new);
    /** SOUL_CAMPFIRE */ public static final class_2248 field_23860 = register("soul_campfire", class_3922::new);
    /** SWEET_BERRY_BUSH */ public static final class_2248 field_16999 = register("sweet_berry_bush", class_3830::new);
    /** LIGHT */ public static final class_2248 field_31037 = register("light", class_6089::new);
    /** LAVA */ public static final class_2248 field_10164 = register("lava", class_2248::new);
    /** FIRE */ public static final class_2248 field_10036 = register("fire", class_2248::new);
    /** CACTUS */ public static final class_2248 field_10029 = register("cactus", class_2248::new);
    public static final class_2248 field_10033 = register("field_10033", class_2248::new);
    public static final class_2248 field_10085 = register("field_10085", class_2248::new);
    public static final class_2248 field_10092 = register("field_10092", class_2248::new);
    public static final class_2248 field_10327 = register("field_10327", class_2248::new);
    public static final class_2248 field_22089 = register("field_22089", class_2248::new);
    public static final class_2248 field_27879 = register("field_27879", class_2248::new);
    public static final class_2248 field_28048 = register("field_28048", class_2248::new);
    public static final class_2248 field_9975 = register("field_9975", class_2248::new);

    // The blocks InspectRegistry has texts for, which the mod names by id only: plain blocks.
    static {
        for (String path : List.of(
            "dirt", "gravel", "clay", "sand", "red_sand", "dead_bush", "brown_mushroom", "red_mushroom", "hay_block",
            "crafting_table", "furnace", "chest", "trapped_chest", "white_bed", "orange_bed", "magenta_bed",
            "light_blue_bed", "yellow_bed", "lime_bed", "pink_bed", "gray_bed", "light_gray_bed", "cyan_bed",
            "purple_bed", "blue_bed", "brown_bed", "green_bed", "red_bed", "black_bed", "torch", "wall_torch",
            "soul_torch", "soul_wall_torch", "beehive", "bee_nest", "pumpkin", "carved_pumpkin", "melon",
            "moss_block", "cobweb", "ladder", "lever", "note_block", "bookshelf", "copper_ore",
            "deepslate_copper_ore", "iron_ore", "deepslate_iron_ore", "gold_ore", "deepslate_gold_ore", "diamond_ore",
            "deepslate_diamond_ore", "ancient_debris", "soul_sand", "soul_soil", "nether_bricks",
            "nether_brick_fence", "nether_brick_stairs", "nether_brick_slab")) {
            register(path, class_2248::new);
        }
    }

    private static class_2248 register(String path, Function<class_4970.class_2251, class_2248> factory) {
        return class_2378.method_10230(class_7923.field_41175, class_2960.method_60656(path), factory.apply(class_4970.class_2251.method_9637()));
    }
}
