// Stand-in for Minecraft's StructurePiece (class_3443): a part of a structure with its box and orientation. Not the game's code.
package net.minecraft;

public abstract class class_3443 {
    /** boundingBox */ protected class_3341 field_15315;

    /**
     * The type and chain length are dropped here; the game's piece keeps both.
     */
    protected class_3443(class_3773 type, int chainLength, class_3341 boundingBox) {
        this.field_15315 = boundingBox;
    }

    /** Loads a piece: the box comes from the saved NBT. */
    protected class_3443(class_3773 type, class_2487 nbt) {
        this(type, nbt.method_10550("GD"), class_3341.fromNbt(nbt));
    }

    /** setOrientation */ public void method_14926(class_2350 orientation) {}
    /** getBoundingBox */ public class_3341 method_14935() { return field_15315; }

    /** writeNbt */ protected abstract void method_14943(class_6625 context, class_2487 nbt);

    /** generate */
    public abstract void method_14931(class_5281 world, class_5138 structureAccessor, class_2794 chunkGenerator,
                                      class_5819 random, class_3341 chunkBox, class_1923 chunkPos, class_2338 pivot);
}
