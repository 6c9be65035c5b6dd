// Stand-in for Minecraft's Property (class_2769): a named block-state property with a default. Not the game's code.
package net.minecraft;

public abstract class class_2769<T extends Comparable<T>> {
    private final String name;
    private final T defaultValue;

    protected class_2769(String name, T defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public T defaultValue() { return defaultValue; }

    @Override public String toString() { return name; }
}
