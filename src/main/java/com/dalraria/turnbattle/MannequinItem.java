/*
 * Declares an item limited to a stack size of one whose use handler returns a pass result wrapping
 * the stack in the used hand, so using it does nothing by itself.
 */
package com.dalraria.turnbattle;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;

public class MannequinItem extends class_1792 {
    public MannequinItem() {
        super(new class_1792.class_1793().method_7889(1));
    }
 
    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        // Pass so normal use is a no-op.
        return class_1271.method_22430(user.method_5998(hand));
    }
}
