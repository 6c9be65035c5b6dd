// Stand-in for Minecraft's BlockState (class_2680): a block with property values. Not the game's code.
package net.minecraft;

import java.util.Map;

public class class_2680 extends class_4970.class_4971 {
    public class_2680(class_2248 block, Map<class_2769<?>, Object> values) { super(block, values); }

    @Override protected class_2680 create(Map<class_2769<?>, Object> values) { return new class_2680(owner, values); }

    @Override public String toString() { return class_7923.field_41175.method_10221(owner) + (values.isEmpty() ? "" : values.toString()); }
}
