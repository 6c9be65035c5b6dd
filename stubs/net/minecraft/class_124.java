// Stand-in for Minecraft's Formatting (class_124): colours and styles with their legacy codes. Not the game's code.
package net.minecraft;

/**
 * Lacks codes 0-2, k, n, r; ordinals differ from Minecraft's.
 */
public enum class_124 {
    /** DARK_AQUA */ field_1062('3', 0x00AAAA),
    /** DARK_RED */ field_1079('4', 0xAA0000),
    /** DARK_PURPLE */ field_1064('5', 0xAA00AA),
    /** GOLD */ field_1065('6', 0xFFAA00),
    /** GRAY */ field_1080('7', 0xAAAAAA),
    /** DARK_GRAY */ field_1063('8', 0x555555),
    /** BLUE */ field_1078('9', 0x5555FF),
    /** GREEN */ field_1060('a', 0x55FF55),
    /** AQUA */ field_1075('b', 0x55FFFF),
    /** RED */ field_1061('c', 0xFF5555),
    /** LIGHT_PURPLE */ field_1076('d', 0xFF55FF),
    /** YELLOW */ field_1054('e', 0xFFFF55),
    /** WHITE */ field_1068('f', 0xFFFFFF),
    /** BOLD */ field_1067('l', null),
    /** STRIKETHROUGH */ field_1055('m', null),
    /** ITALIC */ field_1056('o', null);

    private final char code;
    private final Integer colorValue;

    class_124(char code, Integer colorValue) {
        this.code = code;
        this.colorValue = colorValue;
    }

    /** getColorValue */ public Integer method_532() { return colorValue; }
    /** isColor */ public boolean method_543() { return colorValue != null; }
    @Override public String toString() { return "\u00a7" + code; }
}
