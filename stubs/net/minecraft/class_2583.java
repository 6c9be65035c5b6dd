// Stand-in for Minecraft's Style (class_2583): colour, formatting flags, click event and font. Not the game's code.
package net.minecraft;

/**
 * Flags are booleans here, so a null given to withBold or withItalic sets false. The game keeps
 * null as unset, inherited from the parent style.
 */
public record class_2583(class_5251 color, boolean bold, boolean italic, boolean strikethrough, class_2558 clickEvent, class_2960 font) {
    /** EMPTY */ public static final class_2583 field_24360 = new class_2583(null, false, false, false, null, null);

    /** withColor */ public class_2583 method_27703(class_5251 c) { return new class_2583(c, bold, italic, strikethrough, clickEvent, font); }
    /** withColor(rgb) */ public class_2583 method_36139(int rgb) { return method_27703(class_5251.method_27717(rgb)); }
    /** withColor(formatting) */ public class_2583 method_10977(class_124 f) { return f.method_543() ? method_36139(f.method_532()) : this; }
    /** withClickEvent */ public class_2583 method_10958(class_2558 e) { return new class_2583(color, bold, italic, strikethrough, e, font); }
    /** withFont */ public class_2583 method_27704(class_2960 f) { return new class_2583(color, bold, italic, strikethrough, clickEvent, f); }
    /** withBold */ public class_2583 method_10982(Boolean b) { return new class_2583(color, Boolean.TRUE.equals(b), italic, strikethrough, clickEvent, font); }
    /** withItalic */ public class_2583 method_10978(Boolean b) { return new class_2583(color, bold, Boolean.TRUE.equals(b), strikethrough, clickEvent, font); }
    /** withFormatting */ public class_2583 method_10949(class_124 f) {
        return switch (f) {
            case field_1067 -> method_10982(true);
            case field_1056 -> method_10978(true);
            case field_1055 -> new class_2583(color, bold, italic, true, clickEvent, font);
            default -> method_10977(f);
        };
    }
    /** getColor */ public class_5251 method_10973() { return color; }
}
