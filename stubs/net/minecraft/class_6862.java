// Stand-in for Minecraft's TagKey (class_6862): a registry key and a tag id; members are kept in the stand-in's tag table. Not the game's code.
package net.minecraft;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public record class_6862<T>(class_5321<? extends class_2378<T>> registry, class_2960 id) {
    private static final Map<class_6862<?>, Set<class_2960>> MEMBERS = new HashMap<>();

    /** of(registryKey, id) */
    public static <T> class_6862<T> method_40092(class_5321<? extends class_2378<T>> registry, class_2960 id) {
        return new class_6862<>(registry, id);
    }

    /** Puts the values with these ids into the tag (the game reads this from data packs). */
    public class_6862<T> with(String... ids) {
        Set<class_2960> set = MEMBERS.computeIfAbsent(this, k -> new HashSet<>());
        for (String id : ids) set.add(class_2960.method_12829(id));
        return this;
    }

    public boolean contains(class_2960 valueId) {
        return MEMBERS.getOrDefault(this, Set.of()).contains(valueId);
    }
}
