// Stand-in for Minecraft's Registry (class_2378). Not the game's code.
package net.minecraft;

import java.util.Optional;

public interface class_2378<T> extends Iterable<T> {
    /** getKey: this registry's own key */
    class_5321<? extends class_2378<T>> method_46765();

    /** getId */
    class_2960 method_10221(T value);

    /** get */
    T method_10223(class_2960 id);

    /** containsId */
    default boolean method_10250(class_2960 id) { return method_10223(id) != null; }

    /** getOrEmpty */
    default Optional<T> method_17966(class_2960 id) { return Optional.ofNullable(method_10223(id)); }

    /** getEntry(key) */
    default Optional<class_6880.Reference<T>> method_40264(class_5321<T> key) {
        T value = method_10223(key.method_29177());
        // Builds a new Reference on each call, whereas the game's registry returns the one it
        // stores for that key.
        return value == null ? Optional.empty() : Optional.of(new class_6880.Reference<>(key, value));
    }

    /** getEntry(value) */
    default class_6880<T> method_47983(T value) {
        class_2960 id = method_10221(value);
        if (id == null) return class_6880.method_40223(value);
        return new class_6880.Reference<>(class_5321.method_29179(method_46765(), id), value);
    }

    /** register(registry, id, value) */
    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
        ((class_2370<V>) registry).add(id, value);
        return value;
    }
}
