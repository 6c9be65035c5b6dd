// Stand-in for Minecraft's SimpleOption (class_7172): a stand-in written for the host, not the game's code. One option
// value with a key and a default.
package net.minecraft;

import java.util.function.Consumer;

public class class_7172<T> {
    private final String key;
    private final T defaultValue;
    private final Consumer<T> changeCallback;
    private T value;

    public class_7172(String key, T defaultValue) { this(key, defaultValue, v -> {}); }

    public class_7172(String key, T defaultValue, Consumer<T> changeCallback) {
        this.key = key;
        this.defaultValue = defaultValue;
        this.value = defaultValue;
        this.changeCallback = changeCallback;
    }

    /** getValue */ public T method_41753() { return value; }

    public void setValue(T value) {
        T v = value == null ? defaultValue : value;
        if (!v.equals(this.value)) {
            this.value = v;
            changeCallback.accept(v);
        }
    }

    @Override public String toString() { return key + "=" + value; }
}
