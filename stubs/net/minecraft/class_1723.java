// Stand-in for Minecraft's PlayerScreenHandler (class_1723): the player's own inventory and crafting grid. Not the game's code.
package net.minecraft;

public class class_1723 extends class_1703 {
    private final class_8566 craftingInput = new class_8566();

    /** getCraftingInput */
    public class_8566 method_29281() { return craftingInput; }
}
