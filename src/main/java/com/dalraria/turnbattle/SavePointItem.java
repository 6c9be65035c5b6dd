/*
 * Item with default settings whose only added behaviour is a one-line grey tooltip telling the
 * player how to name and place a save point.
 */
package com.dalraria.turnbattle;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;

/**
 * Save Point item.
 */
public class SavePointItem extends class_1792 {
    public SavePointItem() {
        super(new class_1792.class_1793());
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
        tooltip.add(class_2561.method_43470("Right-click to name and place a save point.").method_27692(class_124.field_1080));
    }
}
