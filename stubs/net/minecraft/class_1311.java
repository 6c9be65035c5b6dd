// Stand-in for Minecraft's SpawnGroup (class_1311). Not the game's code.
package net.minecraft;

public enum class_1311 {
    /** MONSTER */ field_6302,
    /** CREATURE */ field_6294,
    /** MISC */ field_17715
}
