// Stand-in for Minecraft's HeightLimitView (class_5539). Not the game's code.
package net.minecraft;

public interface class_5539 {
    /** getTopY */ int method_31600();
    /** getBottomY */ int method_31607();
}
