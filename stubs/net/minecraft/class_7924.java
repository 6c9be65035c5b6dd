// Stand-in for Minecraft's RegistryKeys (class_7924): the keys of the registries the mod names. Not the game's code.
package net.minecraft;

public class class_7924 {
    /** DAMAGE_TYPE */ public static final class_5321<class_2378<class_8110>> field_42534 = key("damage_type");
    /** ENTITY_TYPE */ public static final class_5321<class_2378<class_1299<?>>> field_41266 = key("entity_type");
    /** ITEM */ public static final class_5321<class_2378<class_1792>> field_41197 = key("item");
    /** BLOCK */ public static final class_5321<class_2378<class_2248>> field_41254 = key("block");
    /** WORLD */ public static final class_5321<class_2378<class_1937>> field_41223 = key("dimension");
    /** BIOME */ public static final class_5321<class_2378<class_1959>> field_41236 = key("worldgen/biome");
    /** CHUNK_GENERATOR_SETTINGS */ public static final class_5321<class_2378<class_5284>> field_41243 = key("worldgen/noise_settings");
    /** STRUCTURE */ public static final class_5321<class_2378<class_3195>> field_41246 = key("worldgen/structure");
    /** LOOT_TABLE */ public static final class_5321<class_2378<class_52>> field_50079 = key("loot_table");
    /** ITEM_GROUP */ public static final class_5321<class_2378<class_1761>> field_44688 = key("item_group");
    /** DIMENSION_TYPE */ public static final class_5321<class_2378<class_2874>> field_41241 = key("dimension_type");

    private static <T> class_5321<class_2378<T>> key(String path) {
        return class_5321.method_29180(class_2960.method_60656(path));
    }
}
