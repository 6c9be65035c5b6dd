/*
 * Routes a player's use of this item to DarkFountainManager, but only when the world's method_8608
 * check is false and the user is a class_3222. Inside the Dark World it exits it; outside, it
 * opens the menu when method_5715 is true and otherwise remembers the block. The tooltip lists
 * only the two outside actions, in the same grey format.
 */
package com.dalraria.turnbattle;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Dark Fountain Knife — right-click remembers the block beneath the player,
 * shift + right-click opens the Dark World menu. Inside the Dark World any
 * right-click exits it.
 */
public class DarkFountainKnife extends class_1792 {

    public DarkFountainKnife() {
        super(new class_1792.class_1793().method_7889(1));
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
        tooltip.add(class_2561.method_43470("Right-click: remember the block beneath you.")
                .method_27692(class_124.field_1080));
        tooltip.add(class_2561.method_43470("Shift + right-click: open the Dark World menu.")
                .method_27692(class_124.field_1080));
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        // Both the class_3222 pattern match and the world check must pass; if either fails, no
        // manager call is made and only the final return runs.
        if (!world.method_8608() && user instanceof class_3222 player) {
            // Inside the Dark World, the knife is an exit trigger.
            if (DarkFountainManager.isDarkWorld(player.method_37908().method_27983())) {
                DarkFountainManager.exitDarkWorld(player, player.method_5682());
                // The early return keeps an exit from also falling through to the menu or remember
                // branch below.
                return class_1271.method_22427(user.method_5998(hand));
            }

            if (user.method_5715()) {
                DarkFountainManager.onKnifeOpenMenu(player);
            } else {
                DarkFountainManager.onKnifeRememberBlock(player);
            }
        }
        // Every path, with or without a manager call, returns the same wrapped stack taken from
        // the hand that was used.
        return class_1271.method_22427(user.method_5998(hand));
    }
}
