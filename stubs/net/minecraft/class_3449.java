// Stand-in for Minecraft's StructureStart (class_3449): a placed structure and its pieces. Not the game's code.
package net.minecraft;

import java.util.List;

public class class_3449 {
    /** DEFAULT */ public static final class_3449 field_16713 = new class_3449(null, List.of());

    private final class_3195 structure;
    private final List<class_3443> children;

    public class_3449(class_3195 structure, List<class_3443> children) {
        this.structure = structure;
        this.children = List.copyOf(children);
    }

    /** hasChildren */ public boolean method_16657() { return !children.isEmpty(); }
    /** getStructure */ public class_3195 method_16656() { return structure; }

    /** The union of the pieces' boxes contains the position. */
    public boolean contains(class_2338 pos) {
        for (class_3443 p : children) if (p.method_14935().method_14662(pos)) return true;
        return false;
    }
}
