// Stand-in for Minecraft's SimpleRegistry (class_2370): values kept by id and found again by id. Not the game's code.
package net.minecraft;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_2370<T> implements class_7922<T> {
    private final class_5321<? extends class_2378<T>> key;
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> idOf = new IdentityHashMap<>();

    public class_2370(class_5321<? extends class_2378<T>> key) { this.key = key; }

    public void add(class_2960 id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration of " + id + " in " + key);
        byId.put(id, value);
        // A value registered twice is remapped to its new id here; the game throws.
        idOf.put(value, id);
        if (value instanceof Registered r) r.onRegistered(id);
    }

    @Override public class_5321<? extends class_2378<T>> method_46765() { return key; }
    @Override public class_2960 method_10221(T value) { return idOf.get(value); }
    @Override public T method_10223(class_2960 id) { return byId.get(id); }
    @Override public Iterator<T> iterator() { return byId.values().iterator(); }

    /** Values that want to know the id they were registered under (items, blocks, entity types). */
    public interface Registered { void onRegistered(class_2960 id); }
}
