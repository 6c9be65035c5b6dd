// Stand-in for Minecraft's InputUtil (class_3675) with Key (class_306) and Type (class_307): a stand-in, not the game's code.
// There is no window: which keys are held is the stand-in's own state, set by the client's key input
// (class_310.keyPressed / keyReleased), and isKeyPressed reads it. Key names follow the game's translation keys
// ("key.keyboard.m", "key.keyboard.left.alt"); GLFW codes come from org.lwjgl.glfw.GLFW.
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.lwjgl.glfw.GLFW;

public final class class_3675 {
    private class_3675() {}

    private static final Set<Integer> HELD = ConcurrentHashMap.newKeySet();
    /** Key names (as in GLFW_KEY_<NAME>, e.g. "LEFT_ALT") to GLFW codes. */
    private static final Map<String, Integer> NAMES = new LinkedHashMap<>();
    private static final Map<Integer, String> CODE_NAMES = new HashMap<>();

    static {
        for (char c = 'A'; c <= 'Z'; c++) name(String.valueOf(c), c);
        for (char c = '0'; c <= '9'; c++) name(String.valueOf(c), c);
        for (int i = 1; i <= 25; i++) name("F" + i, GLFW.GLFW_KEY_F1 + i - 1);
        for (int i = 0; i <= 9; i++) name("KP_" + i, GLFW.GLFW_KEY_KP_0 + i);
        name("SPACE", GLFW.GLFW_KEY_SPACE);
        name("APOSTROPHE", GLFW.GLFW_KEY_APOSTROPHE);
        name("COMMA", GLFW.GLFW_KEY_COMMA);
        name("MINUS", GLFW.GLFW_KEY_MINUS);
        name("PERIOD", GLFW.GLFW_KEY_PERIOD);
        name("SLASH", GLFW.GLFW_KEY_SLASH);
        name("SEMICOLON", GLFW.GLFW_KEY_SEMICOLON);
        name("EQUAL", GLFW.GLFW_KEY_EQUAL);
        name("LEFT_BRACKET", GLFW.GLFW_KEY_LEFT_BRACKET);
        name("BACKSLASH", GLFW.GLFW_KEY_BACKSLASH);
        name("RIGHT_BRACKET", GLFW.GLFW_KEY_RIGHT_BRACKET);
        name("GRAVE_ACCENT", GLFW.GLFW_KEY_GRAVE_ACCENT);
        name("ESCAPE", GLFW.GLFW_KEY_ESCAPE);
        name("ENTER", GLFW.GLFW_KEY_ENTER);
        name("TAB", GLFW.GLFW_KEY_TAB);
        name("BACKSPACE", GLFW.GLFW_KEY_BACKSPACE);
        name("INSERT", GLFW.GLFW_KEY_INSERT);
        name("DELETE", GLFW.GLFW_KEY_DELETE);
        name("RIGHT", GLFW.GLFW_KEY_RIGHT);
        name("LEFT", GLFW.GLFW_KEY_LEFT);
        name("DOWN", GLFW.GLFW_KEY_DOWN);
        name("UP", GLFW.GLFW_KEY_UP);
        name("PAGE_UP", GLFW.GLFW_KEY_PAGE_UP);
        name("PAGE_DOWN", GLFW.GLFW_KEY_PAGE_DOWN);
        name("HOME", GLFW.GLFW_KEY_HOME);
        name("END", GLFW.GLFW_KEY_END);
        name("CAPS_LOCK", GLFW.GLFW_KEY_CAPS_LOCK);
        name("KP_ENTER", GLFW.GLFW_KEY_KP_ENTER);
        name("LEFT_SHIFT", GLFW.GLFW_KEY_LEFT_SHIFT);
        name("LEFT_CONTROL", GLFW.GLFW_KEY_LEFT_CONTROL);
        name("LEFT_ALT", GLFW.GLFW_KEY_LEFT_ALT);
        name("RIGHT_SHIFT", GLFW.GLFW_KEY_RIGHT_SHIFT);
        name("RIGHT_CONTROL", GLFW.GLFW_KEY_RIGHT_CONTROL);
        name("RIGHT_ALT", GLFW.GLFW_KEY_RIGHT_ALT);
        // common spellings
        NAMES.put("ESC", GLFW.GLFW_KEY_ESCAPE);
        NAMES.put("RETURN", GLFW.GLFW_KEY_ENTER);
        NAMES.put("SHIFT", GLFW.GLFW_KEY_LEFT_SHIFT);
        NAMES.put("CTRL", GLFW.GLFW_KEY_LEFT_CONTROL);
        NAMES.put("CONTROL", GLFW.GLFW_KEY_LEFT_CONTROL);
        NAMES.put("ALT", GLFW.GLFW_KEY_LEFT_ALT);
    }

    private static void name(String name, int code) {
        NAMES.put(name, code);
        CODE_NAMES.put(code, name);
    }

    /** UNKNOWN_KEY: the keyboard key with code -1 (an unbound binding). */
    public static final class_306 field_16237 = new class_306(class_307.field_1668, GLFW.GLFW_KEY_UNKNOWN);

    /** fromKeyCode: the key for a GLFW key code (the scan code is not used). */
    public static class_306 method_15985(int keyCode, int scanCode) {
        // An unknown key code gives UNKNOWN_KEY here; the game instead builds a scan-code key from
        // scanCode.
        return keyCode == GLFW.GLFW_KEY_UNKNOWN ? field_16237 : new class_306(class_307.field_1668, keyCode);
    }

    /** isKeyPressed: whether the key is held, from the stand-in's key state (the window handle is not used). */
    public static boolean method_15987(long handle, int code) { return HELD.contains(code); }

    /** Marks a key held or released (the client's key input calls this). */
    public static void setKeyHeld(int code, boolean held) {
        if (held) HELD.add(code); else HELD.remove(code);
    }

    /**
     * The GLFW code of a key name: "M", "m", "LEFT_ALT", "left.alt", "key.keyboard.left.alt", "GLFW_KEY_M", "esc", or a
     * number. -1 when unknown.
     */
    public static int codeOf(String name) {
        if (name == null) return GLFW.GLFW_KEY_UNKNOWN;
        String n = name.trim();
        if (n.matches("-?\\d+") && n.length() > 1) return Integer.parseInt(n);
        n = n.toUpperCase(Locale.ROOT);
        if (n.startsWith("GLFW_KEY_")) n = n.substring("GLFW_KEY_".length());
        if (n.startsWith("KEY.KEYBOARD.")) n = n.substring("KEY.KEYBOARD.".length());
        n = n.replace('.', '_').replace(' ', '_');
        Integer code = NAMES.get(n);
        return code == null ? GLFW.GLFW_KEY_UNKNOWN : code;
    }

    /** The name of a GLFW code ("M", "LEFT_ALT"), or "UNKNOWN". */
    public static String nameOf(int code) { return CODE_NAMES.getOrDefault(code, code == -1 ? "UNKNOWN" : "KEY_" + code); }

    /** Stand-in for InputUtil.Key: a key of some type and its code. */
    public static final class class_306 {
        private final class_307 type;
        private final int code;

        class_306(class_307 type, int code) {
            this.type = type;
            this.code = code;
        }

        /** getCategory */ public class_307 method_1442() { return type; }

        /** getCode */ public int method_1444() { return code; }

        /** The game's translation key, e.g. "key.keyboard.m" or "key.keyboard.unknown". */
        public String getTranslationKey() {
            return "key.keyboard." + nameOf(code).toLowerCase(Locale.ROOT).replace('_', '.');
        }

        @Override public boolean equals(Object o) {
            return o instanceof class_306 k && k.type == type && k.code == code;
        }

        @Override public int hashCode() { return Objects.hash(type, code); }

        @Override public String toString() { return getTranslationKey(); }
    }

    /** Stand-in for InputUtil.Type. */
    public enum class_307 {
        /** KEYSYM: keyboard keys by GLFW key code */ field_1668;

        /** createFromCode */
        public class_306 createFromCode(int code) { return method_15985(code, 0); }
    }
}
