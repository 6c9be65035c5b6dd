// Stand-in for Minecraft's OrderedText (class_5481): text prepared for drawing; here it keeps its string. Not the game's code.
package net.minecraft;

public interface class_5481 {
    String string();

    static class_5481 of(String s) { return () -> s; }
}
