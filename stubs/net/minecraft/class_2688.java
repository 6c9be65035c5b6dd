// Stand-in for Minecraft's State (class_2688): an owner with property values. Not the game's code.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public abstract class class_2688<O, S> {
    protected final O owner;
    protected final Map<class_2769<?>, Object> values;

    protected class_2688(O owner, Map<class_2769<?>, Object> values) {
        this.owner = owner;
        this.values = values;
    }

    /** get: the value, or the property's default when unset */
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        // A property that was never set gives its default here; the game throws for a property the
        // state lacks.
        Object v = values.get(property);
        return v != null ? (T) v : property.defaultValue();
    }

    /** with */
    public <T extends Comparable<T>, V extends T> S method_11657(class_2769<T> property, V value) {
        Map<class_2769<?>, Object> copy = new HashMap<>(values);
        copy.put(property, value);
        return create(copy);
    }

    protected abstract S create(Map<class_2769<?>, Object> values);

    @Override public boolean equals(Object o) {
        return o instanceof class_2688<?, ?> s && s.owner == owner && s.values.equals(values);
    }
    @Override public int hashCode() { return Objects.hash(System.identityHashCode(owner), values); }
}
