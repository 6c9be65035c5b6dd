// Stand-in for Minecraft's NbtComponent (class_9279): custom NBT data on an item stack, kept as a copy. Not the game's code.
package net.minecraft;

public final class class_9279 {
    private final class_2487 nbt;

    private class_9279(class_2487 nbt) { this.nbt = nbt; }

    /** of(nbt): copies the compound */
    public static class_9279 method_57456(class_2487 nbt) { return new class_9279(nbt.method_10553()); }

    /** copyNbt */
    public class_2487 method_57461() { return nbt.method_10553(); }

    /** getNbt: the held compound, not to be changed */
    public class_2487 method_57463() { return nbt; }

    @Override public boolean equals(Object o) { return o instanceof class_9279 c && nbt.equals(c.nbt); }
    @Override public int hashCode() { return nbt.hashCode(); }
}
