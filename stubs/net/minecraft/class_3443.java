// Stand-in for Minecraft's StructurePiece (class_3443): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for StructurePiece. */
public abstract class class_3443 {
    /** boundingBox */ public class_3341 field_15315;
    /** setOrientation */ public void method_14926(class_2350 a0) { }
    /** generate */ public void method_14931(class_5281 a0, class_5138 a1, class_2794 a2, class_5819 a3, class_3341 a4, class_1923 a5, class_2338 a6) { }
    /** writeNbt */ public void method_14943(class_6625 a0, class_2487 a1) { }
}
