// Stand-in for Minecraft's DyeColor (class_1767). Each constant's colour is the wool the mod's sheep loot gives for it. Not the game's code.
package net.minecraft;

public enum class_1767 {
    /** WHITE */ field_7952,
    /** ORANGE */ field_7946,
    /** MAGENTA */ field_7958,
    /** LIGHT_BLUE */ field_7951,
    /** YELLOW */ field_7947,
    /** LIME */ field_7961,
    /** PINK */ field_7954,
    /** GRAY */ field_7944,
    /** LIGHT_GRAY */ field_7967,
    /** CYAN */ field_7955,
    /** PURPLE */ field_7945,
    /** BLUE */ field_7966,
    /** BROWN */ field_7957,
    /** GREEN */ field_7942,
    /** RED */ field_7964,
    /** BLACK */ field_7963
}
