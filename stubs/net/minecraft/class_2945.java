// Stand-in for Minecraft's DataTracker (class_2945): an entity's tracked values by key. Not the game's code.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_2945 {
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();
    private final Map<class_2940<?>, Object> values;

    private class_2945(Map<class_2940<?>, Object> values) { this.values = values; }

    /** registerData: the next id for that entity class */
    public static synchronized <T> class_2940<T> method_12791(Class<? extends class_1297> owner, class_2941<T> handler) {
        // Ids count per class alone here; the game continues numbering after the parent class's
        // last id.
        int id = NEXT_ID.merge(owner, 1, Integer::sum) - 1;
        return new class_2940<>(id, handler);
    }

    /** get */
    @SuppressWarnings("unchecked")
    public <T> T method_12789(class_2940<T> key) {
        if (!values.containsKey(key)) throw new IllegalArgumentException("Unknown tracked data " + key);
        return (T) values.get(key);
    }

    /** set */
    public <T> void method_12778(class_2940<T> key, T value) {
        if (!values.containsKey(key)) throw new IllegalArgumentException("Unknown tracked data " + key);
        values.put(key, value);
    }

    /** The tracked values, as the game sends them to clients (its tracker update packet). */
    public synchronized Map<class_2940<?>, Object> entries() { return new HashMap<>(values); }

    /** Takes the values a tracker update carried (the client's copy of the entity). */
    public synchronized void apply(Map<class_2940<?>, Object> update) {
        for (Map.Entry<class_2940<?>, Object> e : update.entrySet()) if (values.containsKey(e.getKey())) values.put(e.getKey(), e.getValue());
    }

    /** Stand-in for DataTracker.Builder. */
    public static class class_9222 {
        private final Map<class_2940<?>, Object> values = new HashMap<>();

        public class_9222(class_1297 entity) {}

        /** add */
        public <T> class_2945.class_9222 method_56912(class_2940<T> key, T value) {
            values.put(key, value);
            return this;
        }

        /** build */
        public class_2945 method_56914() { return new class_2945(values); }
    }
}
