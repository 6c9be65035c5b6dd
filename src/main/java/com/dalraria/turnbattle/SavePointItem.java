package com.dalraria.turnbattle;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2561;

/**
 * Save Point item.
 */
public class SavePointItem extends class_1792 {
    public SavePointItem() {
        super(new class_1792.class_1793());
    }

    /**
     * Only hints at usage; placing and naming happen elsewhere.
     */
    public void appendTooltip(class_1799 stack, class_1937 world, List<class_2561> tooltip, class_1792.class_9635 context) {
        tooltip.add(class_2561.method_43470("Right-click to name and place a save point.").method_27692(class_124.field_1080));
    }
}
