// Stand-in for Minecraft's StructurePieceType (class_3773): loads a saved piece. Not the game's code.
package net.minecraft;

@FunctionalInterface
public interface class_3773 {
    /** load */
    class_3443 load(class_6625 context, class_2487 nbt);
}
