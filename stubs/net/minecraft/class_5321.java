// Stand-in for Minecraft's RegistryKey (class_5321): a registry id and a value id. Not the game's code.
package net.minecraft;

import java.util.Objects;

public final class class_5321<T> {
    private static final class_2960 ROOT = class_2960.method_60655("minecraft", "root");
    private final class_2960 registry;
    private final class_2960 value;

    private class_5321(class_2960 registry, class_2960 value) {
        this.registry = registry;
        this.value = value;
    }

    /** of(registryKey, id) */
    public static <T> class_5321<T> method_29179(class_5321<? extends class_2378<T>> registry, class_2960 id) {
        // Each call builds a new key, unlike Minecraft, which interns keys so that equal keys are
        // one object; compare keys with equals.
        return new class_5321<>(registry.value, id);
    }

    /** ofRegistry(id) */
    public static <T> class_5321<class_2378<T>> method_29180(class_2960 id) {
        return new class_5321<>(ROOT, id);
    }

    /** getValue */
    public class_2960 method_29177() { return value; }

    @Override public boolean equals(Object o) {
        return o instanceof class_5321<?> k && registry.equals(k.registry) && value.equals(k.value);
    }
    @Override public int hashCode() { return Objects.hash(registry, value); }
    @Override public String toString() { return "ResourceKey[" + registry + " / " + value + "]"; }
}
