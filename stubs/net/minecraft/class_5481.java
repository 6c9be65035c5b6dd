// Stand-in for Minecraft's OrderedText (class_5481): a stand-in, not the game's code.
// Text prepared for drawing; here it keeps its string and the style of the text it came from.
package net.minecraft;

public interface class_5481 {
    String string();

    /** The style the text was drawn with (its colour overrides the colour passed to the draw call). */
    default class_2583 style() { return class_2583.field_24360; }

    static class_5481 of(String s, class_2583 style) {
        return new class_5481() {
            @Override public String string() { return s; }
            @Override public class_2583 style() { return style == null ? class_2583.field_24360 : style; }
        };
    }
}
