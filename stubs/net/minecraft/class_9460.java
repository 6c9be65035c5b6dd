// Stand-in for Minecraft's EquipmentHolder (class_9460). Not the game's code.
package net.minecraft;

public interface class_9460 {
    /** setEquipmentDropChance */
    void method_5946(class_1304 slot, float chance);
}
