// Stand-in for Minecraft's EntityAttributeModifier (class_1322): an id, a value and how it applies. Not the game's code.
package net.minecraft;

/** comp_2447 id, comp_2449 value, comp_2450 operation */
public record class_1322(class_2960 comp_2447, double comp_2449, class_1322.class_1323 comp_2450) {
    /** Stand-in for EntityAttributeModifier.Operation. */
    public enum class_1323 {
        /** ADD_VALUE */ field_6328,
        /** ADD_MULTIPLIED_BASE */ field_6330,
        /** ADD_MULTIPLIED_TOTAL */ field_6331
    }
}
