// Stand-in for Minecraft's TextRenderer (class_327): a stand-in written for the host, not the game's code. A fixed-width
// font: every character is 6 px wide including its spacing (formatting codes are 0), lines are 9 px high.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class class_327 {
    /** Advance of one character, spacing included. */
    public static final int CHAR_WIDTH = 6;

    /** fontHeight */ public final int field_2000 = 9;

    public class_327() {}

    /** The text without its formatting codes (a section sign and the character after it). */
    public static String stripFormatting(String s) {
        if (s == null || s.indexOf('\u00a7') < 0) return s == null ? "" : s;
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // This drops the character after any section sign; the game's Formatting.strip removes
            // only valid codes (0-9, a-f, k-o, r).
            if (c == '\u00a7') { i++; continue; }
            sb.append(c);
        }
        return sb.toString();
    }

    /** Plain string of a StringVisitable (Text or not). */
    static String plain(class_5348 text) {
        if (text == null) return "";
        if (text instanceof class_2561 t) return t.getString();
        return String.valueOf(text);
    }

    /** getWidth */ public int method_1727(String text) { return stripFormatting(text).length() * CHAR_WIDTH; }

    /** getWidth of a StringVisitable */ public int method_27525(class_5348 text) { return method_1727(plain(text)); }

    /** getWidth of an OrderedText */ public int getWidth(class_5481 text) { return method_1727(text == null ? "" : text.string()); }

    /** getWidth of a Text */ public int getWidth(class_2561 text) { return method_1727(text == null ? "" : text.getString()); }

    /**
     * Word-wraps a string into lines no wider than the width: breaks at spaces where it can, inside a word when the word
     * alone is too wide, and at every newline. Spaces at a break are dropped.
     */
    public List<String> wrapStrings(String text, int width) {
        List<String> out = new ArrayList<>();
        int maxChars = Math.max(1, width / CHAR_WIDTH);
        for (String para : (text == null ? "" : text).split("\n", -1)) {
            String rest = para;
            while (stripFormatting(rest).length() > maxChars) {
                int cut = cutIndex(rest, maxChars);
                int space = rest.lastIndexOf(' ', cut);
                if (space > 0) {
                    out.add(rest.substring(0, space));
                    rest = rest.substring(space + 1);
                } else {
                    out.add(rest.substring(0, cut));
                    rest = rest.substring(cut);
                }
            }
            out.add(rest);
        }
        return out;
    }

    /** Index in s after maxChars visible characters. */
    private static int cutIndex(String s, int maxChars) {
        int visible = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '\u00a7') { i++; continue; }
            if (visible == maxChars) return i;
            visible++;
        }
        return s.length();
    }

    /** wrapLines: the text word-wrapped to the width, each line keeping the text's style. */
    public List<class_5481> method_1728(class_5348 text, int width) {
        // Only the root style is kept, so parts styled differently lose their own style; the game
        // keeps each part's style.
        class_2583 style = text instanceof class_2561 t ? t.method_10866() : class_2583.field_24360;
        List<class_5481> out = new ArrayList<>();
        for (String line : wrapStrings(plain(text), width)) out.add(class_5481.of(line, style));
        return out;
    }

    /** Colour as drawn: a colour with (almost) no alpha bits counts as opaque, as in the game. */
    public static int tweakTransparency(int argb) {
        return (argb & 0xFC000000) == 0 ? argb | 0xFF000000 : argb;
    }

    /** The colour a text is drawn in: its style's colour if it has one (keeping the alpha), else the given colour. */
    public static int effectiveColor(class_2583 style, int color) {
        if (style != null && style.method_10973() != null) {
            color = (color & 0xFF000000) | (style.method_10973().method_27716() & 0xFFFFFF);
        }
        return tweakTransparency(color);
    }

    /**
     * draw: draws text with the matrix into the vertex consumers. The stand-in records the text on the provider when it is
     * the recording Immediate. Returns the x after the text (plus one with a shadow).
     */
    public int method_30882(class_2561 text, float x, float y, int color, boolean shadow, Matrix4f matrix,
                            class_4597 vertexConsumers, class_327.class_6415 layerType, int backgroundColor, int light) {
        String s = text == null ? "" : text.getString();
        if (vertexConsumers instanceof class_4597.class_4598 immediate) {
            Vector3f pos = matrix.transformPosition(x, y, 0, new Vector3f());
            immediate.recordText(s, pos, effectiveColor(text == null ? null : text.method_10866(), color));
        }
        return (int) x + method_1727(s) + (shadow ? 1 : 0);
    }

    /** Stand-in for TextRenderer.TextLayerType. */
    public enum class_6415 {
        /** the layer type the mod names */ field_33994
    }
}
