// Stand-in for Minecraft's LootTable (class_52): a list of stacks to drop. Not the game's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_52 {
    /** EMPTY */ public static final class_52 field_948 = new class_52(List.of());

    private final List<class_1799> drops;

    public class_52(List<class_1799> drops) { this.drops = drops; }

    /** generateLoot: a copy of each stack */
    public List<class_1799> method_51878(class_8567 parameters) {
        // Ignores parameters; no random rolls.
        List<class_1799> out = new ArrayList<>();
        for (class_1799 s : drops) out.add(s.method_7972());
        return out;
    }
}
