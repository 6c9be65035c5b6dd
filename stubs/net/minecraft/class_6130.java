// Stand-in for Minecraft's StructurePiecesHolder (class_6130). Not the game's code.
package net.minecraft;

public interface class_6130 {
    /** addPiece */ void method_35462(class_3443 piece);
}
