// Stand-in for Minecraft's DrawContext (class_332): a stand-in written for the host, not the game's code. Nothing is
// rendered; every draw call is RECORDED as an Op (text with position and colour, fills, gradients, borders, textures by id
// with their rectangles, items, entities, scissor pushes and pops), in screen coordinates after the matrix stack, so a
// console can print what a frame shows.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import org.joml.Vector3f;

public class class_332 {
    /** What an Op draws. */
    public enum Kind { TEXT, FILL, GRADIENT, BORDER, TEXTURE, ITEM, ENTITY, SCISSOR_ON, SCISSOR_OFF }

    /**
     * One recorded draw call. Coordinates are screen (scaled GUI) pixels after the matrix stack: x1,y1 top left, x2,y2
     * bottom right (exclusive). {@code color} is ARGB (for gradients the top colour, {@code color2} the bottom one);
     * {@code text} is the drawn string (TEXT), the item (ITEM) or the entity (ENTITY); {@code texture} the texture id
     * (TEXTURE); {@code detail} extra facts (texture region, shadow, tint); {@code visible} is false when the op is
     * fully clipped by the scissor, fully transparent or empty.
     */
    public record Op(Kind kind, int x1, int y1, int x2, int y2, int color, int color2, String text, class_2960 texture,
                     String detail, boolean visible) {
        @Override public String toString() {
            String rect = "(" + x1 + "," + y1 + ")-(" + x2 + "," + y2 + ")";
            String s = switch (kind) {
                case TEXT -> String.format("text \"%s\" at (%d,%d) #%08X", text, x1, y1, color);
                case FILL -> String.format("fill %s #%08X", rect, color);
                case GRADIENT -> String.format("gradient %s #%08X->#%08X", rect, color, color2);
                case BORDER -> String.format("border %s #%08X", rect, color);
                case TEXTURE -> "texture " + texture + " " + rect;
                case ITEM -> "item " + text + " at (" + x1 + "," + y1 + ")";
                case ENTITY -> "entity " + text + " " + rect;
                case SCISSOR_ON -> "scissor on " + rect;
                case SCISSOR_OFF -> "scissor off";
            };
            if (detail != null && !detail.isEmpty()) s += " " + detail;
            return visible ? s : s + " (hidden)";
        }
    }

    private final class_310 client;
    private final class_4597.class_4598 vertexConsumers;
    private final class_4587 matrices = new class_4587();
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final List<Op> ops = new ArrayList<>();

    public class_332(class_310 client, class_4597.class_4598 vertexConsumers) {
        this.client = client;
        this.vertexConsumers = vertexConsumers;
    }

    /** A context with no client (e.g. for tests): a plain recording surface. */
    public class_332() { this(null, new class_4597.class_4598()); }

    // ── reading the recording ──

    /** Every op recorded so far, in draw order. */
    public List<Op> ops() { return Collections.unmodifiableList(ops); }

    /** The strings of the visible TEXT ops, in draw order. */
    public List<String> drawnText() {
        List<String> out = new ArrayList<>();
        for (Op op : ops) if (op.kind == Kind.TEXT && op.visible) out.add(op.text);
        return out;
    }

    /** Every op as a printable line. */
    public List<String> describe() {
        List<String> out = new ArrayList<>();
        for (Op op : ops) out.add(op.toString());
        return out;
    }

    // ── size ──

    public int getScaledWindowWidth() { return client == null ? 0 : client.method_22683().method_4486(); }

    public int getScaledWindowHeight() { return client == null ? 0 : client.method_22683().method_4502(); }

    // ── matrices ──

    /** getMatrices */ public class_4587 method_51448() { return matrices; }

    private int[] box(float x1, float y1, float x2, float y2) {
        Vector3f a = matrices.transform(x1, y1, 0);
        Vector3f b = matrices.transform(x2, y2, 0);
        return new int[] {Math.round(Math.min(a.x, b.x)), Math.round(Math.min(a.y, b.y)),
                Math.round(Math.max(a.x, b.x)), Math.round(Math.max(a.y, b.y))};
    }

    private static int shaded(int argb) {
        float[] c = RenderSystem.getShaderColor();
        int a = Math.round((argb >>> 24) * Math.max(0f, Math.min(1f, c[3])));
        return a << 24 | argb & 0xFFFFFF;
    }

    private boolean inScissor(int[] r) {
        int[] s = scissors.peekLast();
        if (s == null) return true;
        return r[0] < s[2] && r[2] > s[0] && r[1] < s[3] && r[3] > s[1];
    }

    private void record(Kind kind, int[] r, int color, int color2, String text, class_2960 texture, String detail,
                        boolean opaqueCheck) {
        boolean visible = inScissor(r) && (!opaqueCheck || (color >>> 24) != 0 || (color2 >>> 24) != 0);
        if (kind != Kind.TEXT && kind != Kind.ITEM && kind != Kind.ENTITY && (r[2] <= r[0] || r[3] <= r[1])) visible = false;
        if (kind == Kind.TEXT && (text == null || text.isEmpty())) visible = false;
        ops.add(new Op(kind, r[0], r[1], r[2], r[3], color, color2, text, texture, detail, visible));
    }

    // ── scissor ──

    /** enableScissor: clips later drawing to the rectangle (intersected with the one already active). */
    public void method_44379(int x1, int y1, int x2, int y2) {
        int[] r = {x1, y1, x2, y2};
        int[] top = scissors.peekLast();
        if (top != null) {
            r = new int[] {Math.max(r[0], top[0]), Math.max(r[1], top[1]), Math.min(r[2], top[2]), Math.min(r[3], top[3])};
            if (r[2] < r[0]) r[2] = r[0];
            if (r[3] < r[1]) r[3] = r[1];
        }
        scissors.addLast(r);
        ops.add(new Op(Kind.SCISSOR_ON, r[0], r[1], r[2], r[3], 0, 0, null, null, null, true));
    }

    /** disableScissor: back to the previous clip rectangle. */
    public void method_44380() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.removeLast();
        ops.add(new Op(Kind.SCISSOR_OFF, 0, 0, 0, 0, 0, 0, null, null, null, true));
    }

    // ── fills ──

    /** fill */ public void method_25294(int x1, int y1, int x2, int y2, int color) {
        if (x1 > x2) { int t = x1; x1 = x2; x2 = t; }
        if (y1 > y2) { int t = y1; y1 = y2; y2 = t; }
        record(Kind.FILL, box(x1, y1, x2, y2), shaded(color), 0, null, null, null, true);
    }

    /** fillGradient: top colour to bottom colour */
    public void method_25296(int x1, int y1, int x2, int y2, int colorStart, int colorEnd) {
        record(Kind.GRADIENT, box(x1, y1, x2, y2), shaded(colorStart), shaded(colorEnd), null, null, null, true);
    }

    /** drawBorder: a one-pixel outline of the rectangle */
    public void method_49601(int x, int y, int width, int height, int color) {
        // The game draws a border as four one-pixel fills; this stub records a single BORDER op
        // for the whole rectangle.
        record(Kind.BORDER, box(x, y, x + width, y + height), shaded(color), 0, null, null, null, true);
    }

    // ── text ──

    private int text(class_327 tr, String s, class_2583 style, int x, int y, int color, boolean shadow) {
        if (s == null) return 0;
        // With no text renderer the width is counted per character; the game needs a renderer here
        // and fails without one.
        int w = tr == null ? class_327.stripFormatting(s).length() * class_327.CHAR_WIDTH : tr.method_1727(s);
        int argb = shaded(class_327.effectiveColor(style, color));
        String detail = shadow ? "shadow" : "";
        record(Kind.TEXT, box(x, y, x + w, y + 9), argb, 0, class_327.stripFormatting(s), null, detail, true);
        return x + w + (shadow ? 1 : 0);
    }

    /** drawText */
    public int method_51439(class_327 textRenderer, class_2561 text, int x, int y, int color, boolean shadow) {
        return text == null ? 0 : text(textRenderer, text.getString(), text.method_10866(), x, y, color, shadow);
    }

    /** drawText of an OrderedText */
    public int drawText(class_327 textRenderer, class_5481 text, int x, int y, int color, boolean shadow) {
        return text == null ? 0 : text(textRenderer, text.string(), text.style(), x, y, color, shadow);
    }

    /** drawTextWithShadow */
    public int method_25303(class_327 textRenderer, String text, int x, int y, int color) {
        return text(textRenderer, text, null, x, y, color, true);
    }

    /** drawTextWithShadow */
    public int method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) {
        return method_51439(textRenderer, text, x, y, color, true);
    }

    /** drawTextWithShadow */
    public int method_35720(class_327 textRenderer, class_5481 text, int x, int y, int color) {
        return drawText(textRenderer, text, x, y, color, true);
    }

    /** drawCenteredTextWithShadow */
    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        if (text == null) return;
        method_27535(textRenderer, text, centerX - textRenderer.getWidth(text) / 2, y, color);
    }

    /** drawCenteredTextWithShadow */
    public void method_35719(class_327 textRenderer, class_5481 text, int centerX, int y, int color) {
        if (text == null) return;
        method_35720(textRenderer, text, centerX - textRenderer.getWidth(text) / 2, y, color);
    }

    // ── tooltips ──

    /** drawTooltip: the lines beside the mouse (12 right, 12 up), the first one 2 pixels further from the rest. */
    public void method_51434(class_327 textRenderer, List<class_2561> lines, int x, int y) {
        // Unlike the game, no tooltip background is drawn and the lines are never moved to stay on
        // screen.
        int ty = y - 12;
        for (int i = 0; i < lines.size(); i++) {
            method_51439(textRenderer, lines.get(i), x + 12, ty, 0xFFFFFFFF, true);
            ty += i == 0 ? 12 : 10;
        }
    }

    /** drawItemTooltip: the stack's tooltip lines (getTooltip for the client's player, basic type) beside the mouse. */
    public void method_51446(class_327 textRenderer, class_1799 stack, int x, int y) {
        // Always the basic tooltip type; the game uses the advanced type when the
        // advanced-tooltips option is on.
        method_51434(textRenderer, stack.method_7950(class_1792.class_9635.field_51353, client == null ? null : client.field_1724,
                class_1836.field_41070), x, y);
    }

    // ── textures ──

    private void texture(class_2960 id, int x1, int y1, int x2, int y2, float u, float v, int regionWidth, int regionHeight,
                         int textureWidth, int textureHeight) {
        float[] c = RenderSystem.getShaderColor();
        String detail = String.format("uv (%s,%s) region %dx%d of %dx%d", fmt(u), fmt(v), regionWidth, regionHeight,
                textureWidth, textureHeight);
        if (c[0] != 1f || c[1] != 1f || c[2] != 1f || c[3] != 1f) {
            detail += String.format(" tint (%s,%s,%s,%s)", fmt(c[0]), fmt(c[1]), fmt(c[2]), fmt(c[3]));
        }
        int alpha = Math.round(255 * Math.max(0f, Math.min(1f, c[3])));
        record(Kind.TEXTURE, box(x1, y1, x2, y2), alpha << 24 | 0xFFFFFF, 0, null, id, detail, true);
    }

    private static String fmt(float f) {
        return f == (int) f ? Integer.toString((int) f) : Float.toString(f);
    }

    /** drawTexture: a width x height region at u v of a 256 x 256 texture */
    public void method_25302(class_2960 texture, int x, int y, int u, int v, int width, int height) {
        texture(texture, x, y, x + width, y + height, u, v, width, height, 256, 256);
    }

    /** drawTexture: a width x height region at u v of a textureWidth x textureHeight texture */
    public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height, int textureWidth,
                             int textureHeight) {
        texture(texture, x, y, x + width, y + height, u, v, width, height, textureWidth, textureHeight);
    }

    /** drawTexture: a regionWidth x regionHeight region at u v, stretched to width x height */
    public void method_25293(class_2960 texture, int x, int y, int width, int height, float u, float v, int regionWidth,
                             int regionHeight, int textureWidth, int textureHeight) {
        texture(texture, x, y, x + width, y + height, u, v, regionWidth, regionHeight, textureWidth, textureHeight);
    }

    /** drawGuiTexture: a sprite of the GUI atlas stretched to the rectangle */
    public void drawGuiTexture(class_2960 sprite, int x, int y, int width, int height) {
        texture(sprite, x, y, x + width, y + height, 0, 0, width, height, width, height);
    }

    // ── items and entities ──

    /** drawItem: a 16 x 16 item icon */
    public void method_51427(class_1799 stack, int x, int y) {
        if (stack == null || stack.method_7960()) return;
        String name = stack.method_7964().getString();
        if (stack.method_7947() > 1) name += " x" + stack.method_7947();
        record(Kind.ITEM, box(x, y, x + 16, y + 16), 0xFFFFFFFF, 0, name, null, null, false);
    }

    /** An entity drawn into the rectangle (what InventoryScreen.drawEntity records). */
    public void recordEntity(String name, int x1, int y1, int x2, int y2, String detail) {
        record(Kind.ENTITY, box(x1, y1, x2, y2), 0xFFFFFFFF, 0, name, null, detail, false);
    }

    /** draw: flushes the batched vertex consumers (the stand-in has nothing to flush). */
    public void draw() {
        vertexConsumers.draw();
    }
}
