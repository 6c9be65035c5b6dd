// Stand-in for Minecraft's BooleanProperty (class_2746). Not the game's code.
package net.minecraft;

public final class class_2746 extends class_2769<Boolean> {
    private class_2746(String name, boolean defaultValue) { super(name, defaultValue); }

    public static class_2746 of(String name, boolean defaultValue) { return new class_2746(name, defaultValue); }
}
