/*
 * Block entity that DarkFountainBlock creates, bound to
 * TurnBattleMod.DARK_FOUNTAIN_BLOCK_ENTITY_TYPE and adding no state or behavior of its own.
 */
package com.dalraria.turnbattle;

import net.minecraft.class_2338;
import net.minecraft.class_2640;
import net.minecraft.class_2680;

public class DarkFountainBlockEntity extends class_2640 {
    public DarkFountainBlockEntity(class_2338 pos, class_2680 state) {
        super(TurnBattleMod.DARK_FOUNTAIN_BLOCK_ENTITY_TYPE, pos, state);
    }
}
