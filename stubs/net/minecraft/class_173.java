// Stand-in for Minecraft's LootContextTypes (class_173). Not the game's code.
package net.minecraft;

import java.util.Set;

public class class_173 {
    /** the entity loot context: the entity, the origin and the damage source are required */
    public static final class_176 field_1173 = new class_176(Set.of(class_181.field_1226, class_181.field_24424, class_181.field_1231));
}
