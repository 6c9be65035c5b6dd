// Stand-in for Minecraft's TextFieldWidget (class_342): a stand-in written for the host, not the game's code. A one-line
// text box: typed characters are inserted at the cursor while it is focused, visible and editable; Backspace, Delete,
// Left, Right, Home and End edit and move; drawn as a bordered box with its text (or its placeholder when empty and
// not focused) and a "_" cursor when focused.
package net.minecraft;

import java.util.function.Consumer;
import org.lwjgl.glfw.GLFW;

public class class_342 extends class_339 {
    private final class_327 textRenderer;
    private String text = "";
    private int maxLength = 32;
    private int cursor;
    private final boolean drawsBackground = true;
    private boolean editable = true;
    private static final int EDITABLE_COLOR = 0xE0E0E0;
    private static final int UNEDITABLE_COLOR = 0x707070;
    private class_2561 placeholder;
    private Consumer<String> changedListener;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 text) {
        super(x, y, width, height, text);
        this.textRenderer = textRenderer;
    }

    // ── text ──

    /** getText */ public String method_1882() { return text; }

    /** setMaxLength */ public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) {
            text = text.substring(0, maxLength);
            changed();
        }
        cursor = Math.min(cursor, text.length());
    }

    /** setPlaceholder: grey text shown while the box is empty and not focused. */
    public void method_47404(class_2561 placeholder) { this.placeholder = placeholder; }

    public void setCursor(int cursor) { this.cursor = Math.max(0, Math.min(text.length(), cursor)); }

    /** Inserts text at the cursor (characters the game refuses in chat are dropped, the maximum length is kept). */
    public void write(String insert) {
        // There is no selection: the game's write replaces the selected text, which this stub does
        // not track.
        StringBuilder clean = new StringBuilder();
        for (char c : insert.toCharArray()) if (isValidChar(c)) clean.append(c);
        int room = maxLength - text.length();
        if (room <= 0) return;
        String add = clean.length() > room ? clean.substring(0, room) : clean.toString();
        String next = text.substring(0, cursor) + add + text.substring(cursor);
        text = next;
        cursor += add.length();
        changed();
    }

    private void erase(int offset) {
        if (text.isEmpty()) return;
        int from = Math.min(cursor, cursor + offset), to = Math.max(cursor, cursor + offset);
        from = Math.max(0, from);
        to = Math.min(text.length(), to);
        if (from >= to) return;
        String next = text.substring(0, from) + text.substring(to);
        text = next;
        cursor = from;
        changed();
    }

    private void changed() {
        if (changedListener != null) changedListener.accept(text);
    }

    /** What SharedConstants.isValidChar allows: not the section sign, not control characters, not DEL. */
    public static boolean isValidChar(char c) { return c != '\u00a7' && c >= ' ' && c != 127; }

    // ── visibility and state ──

    /** setVisible */ public void method_1862(boolean visible) { this.visible = visible; }

    /** isVisible */ public boolean method_1885() { return visible; }

    /** Takes input: visible, focused and editable. */
    public boolean isActive() { return visible && method_25370() && editable; }

    // ── input ──

    @Override public boolean method_25400(char chr, int modifiers) {
        if (!isActive()) return false;
        if (isValidChar(chr)) {
            write(Character.toString(chr));
            return true;
        }
        return false;
    }

    @Override public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!isActive()) return false;
        // Only these keys; the game also selects with Shift, moves by word with Control, and
        // handles copy, cut, paste and select-all.
        switch (keyCode) {
            case GLFW.GLFW_KEY_BACKSPACE -> { erase(-1); return true; }
            case GLFW.GLFW_KEY_DELETE -> { erase(1); return true; }
            case GLFW.GLFW_KEY_LEFT -> { setCursor(cursor - 1); return true; }
            case GLFW.GLFW_KEY_RIGHT -> { setCursor(cursor + 1); return true; }
            case GLFW.GLFW_KEY_HOME -> { setCursor(0); return true; }
            case GLFW.GLFW_KEY_END -> { setCursor(text.length()); return true; }
            default -> { return false; }
        }
    }

    /** Clicking a text box makes no sound. */
    @Override public void playDownSound(class_1144 soundManager) {}

    @Override public void onClick(double mouseX, double mouseY) {
        // Fixed character width and no scroll offset; the game measures with the text renderer
        // from the first shown character.
        int inner = (int) mouseX - getX() - (drawsBackground ? 4 : 0);
        setCursor(inner / class_327.CHAR_WIDTH);
    }

    // ── drawing ──

    @Override protected void renderWidget(class_332 context, int mouseX, int mouseY, float delta) {
        if (!visible) return;
        int x = getX(), y = getY();
        if (drawsBackground) {
            context.method_25294(x - 1, y - 1, x + width + 1, y + height + 1, method_25370() ? 0xFFFFFFFF : 0xFFA0A0A0);
            context.method_25294(x, y, x + width, y + height, 0xFF000000);
        }
        int textX = drawsBackground ? x + 4 : x;
        int textY = drawsBackground ? y + (height - 8) / 2 : y;
        int inner = drawsBackground ? width - 8 : width;
        int color = editable ? EDITABLE_COLOR : UNEDITABLE_COLOR;
        String shown = text;
        while (textRenderer.method_1727(shown) > inner && !shown.isEmpty()) shown = shown.substring(1);
        int end = textX;
        if (!shown.isEmpty()) end = context.method_25303(textRenderer, shown, textX, textY, color);
        if (placeholder != null && text.isEmpty() && !method_25370()) {
            context.method_27535(textRenderer, placeholder, textX, textY, color);
        }
        if (method_25370() && editable) {
            int hidden = text.length() - shown.length();
            int cx = textX + textRenderer.method_1727(shown.substring(0, Math.max(0, Math.min(shown.length(), cursor - hidden))));
            if (cursor >= text.length()) {
                context.method_25303(textRenderer, "_", text.isEmpty() ? textX : end - 1, textY, color);
            } else {
                context.method_25294(cx, textY - 1, cx + 1, textY + 10, 0xFFD0D0D0);
            }
        }
    }
}
