// Stand-in for Fabric API's Event: a list of listeners and an invoker that calls them. Not Fabric's code.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Event<T> {
    private final Class<T> type;
    private final Function<T[], T> invokerFactory;
    private final List<T> listeners = new ArrayList<>();
    private T invoker;

    Event(Class<T> type, Function<T[], T> invokerFactory) {
        this.type = type;
        this.invokerFactory = invokerFactory;
        update();
    }

    public void register(T listener) {
        listeners.add(listener);
        update();
    }

    /** The callback that calls every registered listener in order. */
    public T invoker() { return invoker; }

    @SuppressWarnings("unchecked")
    private void update() {
        T[] array = listeners.toArray((T[]) Array.newInstance(type, 0));
        invoker = invokerFactory.apply(array);
    }
}
