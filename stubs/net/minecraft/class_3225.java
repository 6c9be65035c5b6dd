// Stand-in for Minecraft's ServerPlayerInteractionManager (class_3225): a player's use and break of blocks. Not the game's code.
package net.minecraft;

public class class_3225 {
    /** player */ public class_3222 field_14008;

    public class_3225(class_3222 player) { this.field_14008 = player; }

    /** interactBlock: the block's own use runs unless the player is sneaking with an item in hand */
    public class_1269 method_14262(class_3222 player, class_1937 world, class_1799 stack, class_1268 hand, class_3965 hit) {
        class_2680 state = world.method_8320(hit.method_17777());
        if (!(player.method_5715() && !stack.method_7960())) {
            class_1269 result = state.method_26204().method_55766(state, world, hit.method_17777(), player, hit);
            if (result.method_23665()) return result;
        }
        // Unlike the game, the held item's useOnBlock is never tried.
        return class_1269.field_5811;
    }

    /** tryBreakBlock: the block becomes air */
    public boolean method_14266(class_2338 pos) {
        class_1937 world = field_14008.method_37908();
        if (world.method_8320(pos).method_26215()) return false;
        return world.method_8650(pos, false);
    }
}
