// Stand-in for Minecraft's RegistryEntry (class_6880): a value with its registry key when it has one. Not the game's code.
package net.minecraft;

import java.util.Optional;

public interface class_6880<T> {
    /** value */
    T comp_349();

    /** getKey */
    Optional<class_5321<T>> method_40230();

    /** matchesKey */
    default boolean method_40225(class_5321<T> key) {
        return method_40230().map(key::equals).orElse(false);
    }

    /** isIn */
    default boolean method_40220(class_6862<T> tag) {
        return method_40230().map(k -> tag.contains(k.method_29177())).orElse(false);
    }

    /** of(value): a direct entry with no key */
    static <T> class_6880<T> method_40223(T value) {
        return new Reference<>(null, value);
    }

    /** An entry for a value under a key. */
    record Reference<T>(class_5321<T> key, T value) implements class_6880<T> {
        @Override public T comp_349() { return value; }
        @Override public Optional<class_5321<T>> method_40230() { return Optional.ofNullable(key); }
    }
}
