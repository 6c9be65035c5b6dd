// Stand-in for Minecraft's TextColor (class_5251): an RGB colour. Not the game's code.
package net.minecraft;

public record class_5251(int rgb) {
    /** fromRgb */ public static class_5251 method_27717(int rgb) { return new class_5251(rgb & 0xFFFFFF); }
    /** getRgb */ public int method_27716() { return rgb; }
}
