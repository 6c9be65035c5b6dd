// Stand-in for Minecraft's KeyBinding (class_304): a stand-in written for the host, not the game's code. A named action
// bound to a key, with a registry of every binding by translation key. A key going down sets "pressed" on the bindings
// bound to it and counts a press; wasPressed() takes one counted press at a time.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_304 {
    private static final Map<String, class_304> KEYS_BY_ID = new LinkedHashMap<>();

    private final String translationKey;
    private final class_3675.class_306 defaultKey;
    private class_3675.class_306 boundKey;
    private boolean pressed;
    private int timesPressed;

    public class_304(String translationKey, int code, String category) {
        this(translationKey, class_3675.class_307.field_1668, code, category);
    }

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.defaultKey = type.createFromCode(code);
        this.boundKey = defaultKey;
        synchronized (KEYS_BY_ID) {
            KEYS_BY_ID.put(translationKey, this);
        }
    }

    // ── the registry ──

    /** Every binding, in creation order. */
    public static Collection<class_304> all() {
        synchronized (KEYS_BY_ID) {
            return Collections.unmodifiableList(new ArrayList<>(KEYS_BY_ID.values()));
        }
    }

    /** The binding with a translation key ("key.turnbattle.menu", "key.inventory"), or null. */
    public static class_304 byTranslationKey(String translationKey) {
        synchronized (KEYS_BY_ID) {
            return KEYS_BY_ID.get(translationKey);
        }
    }

    /** The bindings bound to a key. */
    public static List<class_304> boundTo(class_3675.class_306 key) {
        List<class_304> out = new ArrayList<>();
        if (key == null || key.equals(class_3675.field_16237)) return out;
        for (class_304 b : all()) if (b.boundKey.equals(key)) out.add(b);
        return out;
    }

    /** setKeyPressed: the key went down or up; every binding bound to it follows. */
    public static void setKeyPressed(class_3675.class_306 key, boolean pressed) {
        // Every binding on the key follows here; the game keeps one binding per key, so only that
        // binding changes.
        for (class_304 b : boundTo(key)) b.setPressed(pressed);
    }

    /** onKeyPressed: counts one press on every binding bound to the key. */
    public static void onKeyPressed(class_3675.class_306 key) {
        for (class_304 b : boundTo(key)) b.timesPressed++;
    }

    /** unpressAll: releases every binding and forgets its counted presses (the game does this when a screen opens). */
    public static void unpressAll() {
        for (class_304 b : all()) b.reset();
    }

    // ── one binding ──

    /** isPressed: whether the bound key is down. */
    public boolean method_1434() { return pressed; }

    /** wasPressed: takes one counted press; true while there are presses left. */
    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    public void setPressed(boolean pressed) { this.pressed = pressed; }

    /** A press and release of this binding alone, whatever key it is bound to (for hosts and tests). */
    public void press() {
        timesPressed++;
        pressed = false;
    }

    public void reset() {
        timesPressed = 0;
        pressed = false;
    }

    /** getDefaultKey */ public class_3675.class_306 method_1429() { return defaultKey; }

    public class_3675.class_306 getBoundKey() { return boundKey; }

    public boolean isUnbound() { return boundKey.equals(class_3675.field_16237); }

    /** matchesKey: whether a key code is the bound key. */
    public boolean matchesKey(int keyCode, int scanCode) {
        // The scan code and the key's type are ignored here; the game matches by scan code when
        // the key code is unknown.
        return !isUnbound() && boundKey.method_1444() == keyCode;
    }

    public String getTranslationKey() { return translationKey; }

    @Override public String toString() {
        return translationKey + " [" + boundKey + "]" + (pressed ? " pressed" : "") + (timesPressed > 0 ? " x" + timesPressed : "");
    }
}
