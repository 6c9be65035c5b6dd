// Part of the stand-in host, not the game's code: what the client is told about its own player's inventory each tick
// (the game's inventory and slot update packets, and the selected slot, in one).
package net.minecraft.host;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2596;

public record InventorySnapshot(List<class_1799> stacks, int selectedSlot) implements class_2596 {

    public static InventorySnapshot of(class_1661 inventory) {
        List<class_1799> stacks = new ArrayList<>();
        for (int i = 0; i < inventory.method_5439(); i++) stacks.add(inventory.method_5438(i).method_7972());
        return new InventorySnapshot(stacks, inventory.field_7545);
    }

    /** The client's copy of the inventory takes these stacks. */
    public void applyTo(class_1661 inventory) {
        for (int i = 0; i < stacks.size(); i++) inventory.method_5447(i, stacks.get(i));
        inventory.field_7545 = selectedSlot;
    }
}
