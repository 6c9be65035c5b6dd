// Stand-in for Fabric API's ItemGroupEvents: one event per item group key; the host fires them to list a group's items. Not Fabric's code.
package net.fabricmc.fabric.api.itemgroup.v1;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1761;
import net.minecraft.class_5321;

public final class ItemGroupEvents {
    private ItemGroupEvents() {}

    private static final Map<class_5321<class_1761>, Event<ModifyEntries>> EVENTS = new HashMap<>();

    public static Event<ModifyEntries> modifyEntriesEvent(class_5321<class_1761> group) {
        return EVENTS.computeIfAbsent(group, g -> EventFactory.createArrayBacked(ModifyEntries.class,
                ls -> entries -> { for (ModifyEntries l : ls) l.modifyEntries(entries); }));
    }

    @FunctionalInterface public interface ModifyEntries { void modifyEntries(class_1761.class_7704 entries); }
}
