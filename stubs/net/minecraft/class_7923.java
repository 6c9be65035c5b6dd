// Stand-in for Minecraft's Registries (class_7923): the registries the mod registers into and looks up. Not the game's code.
package net.minecraft;

public class class_7923 {
    /** ITEM */ public static final class_7922<class_1792> field_41178 = new class_2370<>(class_7924.field_41197);
    /** BLOCK */ public static final class_7922<class_2248> field_41175 = new class_2370<>(class_7924.field_41254);
    /** ENTITY_TYPE */ public static final class_7922<class_1299<?>> field_41177 = new class_2370<>(class_7924.field_41266);
    /** SOUND_EVENT */ public static final class_2378<class_3414> field_41172 = new class_2370<>(class_5321.method_29180(class_2960.method_60656("sound_event")));
    /** BLOCK_ENTITY_TYPE */ public static final class_2378<class_2591<?>> field_41181 = new class_2370<>(class_5321.method_29180(class_2960.method_60656("block_entity_type")));
    /** STRUCTURE_TYPE */ public static final class_2378<class_7151<?>> field_41147 = new class_2370<>(class_5321.method_29180(class_2960.method_60656("worldgen/structure_type")));
    /** STRUCTURE_PIECE */ public static final class_2378<class_3773> field_41146 = new class_2370<>(class_5321.method_29180(class_2960.method_60656("worldgen/structure_piece")));
}
