// Stand-in for Minecraft's IntProperty (class_2758). Not the game's code.
package net.minecraft;

public final class class_2758 extends class_2769<Integer> {
    private class_2758(String name, int min) {
        super(name, min);
    }

    /** of */
    public static class_2758 method_11867(String name, int min) { return new class_2758(name, min); }
}
