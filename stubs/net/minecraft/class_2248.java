// Stand-in for Minecraft's Block (class_2248): a block kind with its default state. Not the game's code.
package net.minecraft;

import com.mojang.serialization.MapCodec;

public class class_2248 extends class_4970 implements class_1935 {
    /**
     * Every block's default state has no properties in this stub, unlike the game.
     */
    private final class_2680 defaultState = new class_2680(this, java.util.Map.of());
    private class_1792 item = class_1802.field_8162;

    public class_2248(class_4970.class_2251 settings) { super(settings); }

    /** getDefaultState */
    public final class_2680 method_9564() { return defaultState; }

    @Override protected MapCodec<? extends class_2248> method_53969() { return method_54094(class_2248::new); }

    /** asItem: the block item registered for it, else air */
    @Override public class_1792 method_8389() { return item; }

    void setItem(class_1792 item) { this.item = item; }
}
