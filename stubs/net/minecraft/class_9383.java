// Stand-in for Minecraft's ReloadableRegistries (class_9383). Not the game's code.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_9383 {
    /** Stand-in for ReloadableRegistries.Lookup: the stand-in loads no data packs, so loot tables are only those added here. */
    public static class class_9385 {
        private final Map<class_5321<class_52>, class_52> lootTables = new HashMap<>();

        /** getLootTable: the empty table when none is known */
        public class_52 method_58295(class_5321<class_52> key) { return lootTables.getOrDefault(key, class_52.field_948); }
    }
}
