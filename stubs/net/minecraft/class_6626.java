// Stand-in for Minecraft's StructurePiecesCollector (class_6626): the pieces a structure start will place. Not the game's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_6626 implements class_6130 {
    private final List<class_3443> pieces = new ArrayList<>();

    @Override public void method_35462(class_3443 piece) { pieces.add(piece); }

    public List<class_3443> pieces() { return pieces; }
}
