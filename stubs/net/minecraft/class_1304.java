// Stand-in for Minecraft's EquipmentSlot (class_1304). Not the game's code.
package net.minecraft;

public enum class_1304 {
    /** MAINHAND */ field_6173,
    /** OFFHAND */ field_6171,
    /** FEET */ field_6166,
    /** LEGS */ field_6172,
    /** CHEST */ field_6174,
    /** HEAD */ field_6169
}
