// Stand-in for Minecraft's ArmorItem (class_1738): an item worn in an armour slot, of a material. Not the game's code.
package net.minecraft;

public class class_1738 extends class_1792 {
    private final class_6880<class_1741> material;
    private final class_1304 slot;

    public class_1738(class_6880<class_1741> material, class_1304 slot, class_1792.class_1793 settings) {
        super(settings.method_7889(1));
        this.material = material;
        this.slot = slot;
    }

    /** getMaterial */ public class_6880<class_1741> method_7686() { return material; }
    /** getSlotType */ public class_1304 method_7685() { return slot; }
}
