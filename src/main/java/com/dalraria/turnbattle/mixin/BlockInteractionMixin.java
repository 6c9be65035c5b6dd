/*
 * Hooks the server-side interaction handler to add two right-click behaviors and a mining block.
 * Right-clicking either campfire block type, when its boolean state property is set and the main
 * hand is empty, resets the player's health to its maximum, sets the active party member's stored
 * HP to its computed maximum, sends party info to the client and ends the interaction.
 * Right-clicking one block type inside the boss_beacon structure is passed to BossBeaconManager,
 * and tryBreakBlock refuses to break that type or a second type there. Both beacon paths share
 * isBossBeaconBlock.
 */
package com.dalraria.turnbattle.mixin;

import com.dalraria.turnbattle.BattleData;
import com.dalraria.turnbattle.BattleManager;
import com.dalraria.turnbattle.BossBeaconManager;
import com.dalraria.turnbattle.TurnBattleMod;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3225;
import net.minecraft.class_3449;
import net.minecraft.class_3922;
import net.minecraft.class_3965;
import net.minecraft.class_7924;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Merged mixin: campfire resting + boss beacon interaction and protection.
 */
@Mixin(class_3225.class)
public class BlockInteractionMixin {

    /**
     * The break hook receives only a position, so this shadowed player supplies the world and the
     * message target.
     */
    @Shadow public class_3222 field_14008;

    /**
     * If no structure is registered under this id, isBossBeaconBlock returns false and no block
     * gets beacon behavior.
     */
    private static final class_2960 BOSS_BEACON_ID =
        class_2960.method_60655("turnbattle", "boss_beacon");

    // ── Campfire resting ──────────────────────────────────────────────────────

    @Inject(method = "interactBlock", at = @At("HEAD"), cancellable = true)
    private void campfire$onInteractBlock(
            class_3222 player, class_1937 world, class_1799 stack,
            class_1268 hand, class_3965 hitResult,
            CallbackInfoReturnable<class_1269> cir) {

        // Client-side worlds return at once, so only the server applies these effects.
        if (world.method_8608()) return;
        // Only main-hand calls with an empty stack continue, so holding anything leaves vanilla
        // use in place.
        if (hand != class_1268.field_5808) return;
        if (!stack.method_7960()) return;

        class_2338 pos = hitResult.method_17777();
        class_2680 blockState = world.method_8320(pos);

        if (!blockState.method_27852(class_2246.field_17350) && !blockState.method_27852(class_2246.field_23860)) return;
        // The block's boolean state property must be true, otherwise the click falls through.
        if (!blockState.method_11654(class_3922.field_17352)) return;

        if (world instanceof class_3218 sw) {
            BattleData data = BattleData.get(sw.method_8503());
            BattleData.PlayerProgress prog = data.getOrCreate(player.method_5667());

            player.method_6033(player.method_6063());

            // The enum ordinal indexes partyLevels and partyStats, so both arrays need one slot
            // per party member constant.
            int activeMi = prog.partyMember.ordinal();
            float maxHp = BattleManager.computePartyMemberMaxHpPublic(
                prog.partyLevels[activeMi], prog.partyStats[activeMi]);
            prog.partyMemberHp = maxHp;
            data.method_80();

            // Sent after the stored HP changes so the client receives the restored value.
            TurnBattleMod.sendPartyInfo(player);

            player.method_7353(
                class_2561.method_43470("✦ Rested at the campfire. HP fully restored.")
                    .method_27692(class_124.field_1060),
                true);

            // Setting the success result ends the call here, so the vanilla block use does not
            // run.
            cir.setReturnValue(class_1269.field_5812);
            return;
        }
    }

    // ── Boss beacon interaction ───────────────────────────────────────────────

    @Inject(method = "interactBlock", at = @At("HEAD"), cancellable = true)
    private void bossBeacon$onInteractBlock(
            class_3222 player, class_1937 world, class_1799 stack,
            class_1268 hand, class_3965 hitResult,
            CallbackInfoReturnable<class_1269> cir) {

        if (world.method_8608()) return;
        class_2338 pos = hitResult.method_17777();
        // A cheap block-type test comes before the registry and structure lookups.
        if (!world.method_8320(pos).method_27852(class_2246.field_10327)) return;

        if (world instanceof class_3218 sw) {
            // Blocks of this type outside the structure keep their vanilla interaction.
            if (!isBossBeaconBlock(sw, pos)) return;
            BossBeaconManager.onPlayerInteract(player, pos);
            cir.setReturnValue(class_1269.field_5812);
            return;
        }
    }

    // ── Boss beacon protection ────────────────────────────────────────────────

    @Inject(method = "tryBreakBlock", at = @At("HEAD"), cancellable = true)
    private void bossBeacon$onTryBreakBlock(
            class_2338 pos,
            CallbackInfoReturnable<Boolean> cir) {

        if (this.field_14008 == null || this.field_14008.method_37908().method_8608()) return;

        if (!(this.field_14008.method_37908() instanceof class_3218 sw)) return;
        class_2680 state = sw.method_8320(pos);
        // Breaking is blocked for two block types, one more than the interaction hook handles.
        if (!state.method_27852(class_2246.field_10327) && !state.method_27852(class_2246.field_10085)) return;

        if (!isBossBeaconBlock(sw, pos)) return;

        // Returning false reports the block as not broken, and the player is then told why.
        cir.setReturnValue(false);
        this.field_14008.method_7353(
            class_2561.method_43470("This structure cannot be mined.")
                .method_27692(class_124.field_1061),
            true);
    }

    // ── Shared structure check ────────────────────────────────────────────────

    private static boolean isBossBeaconBlock(class_3218 sw, class_2338 pos) {
        class_2378<class_3195> structureRegistry = sw.method_30349()
            .method_30530(class_7924.field_41246);
        if (!structureRegistry.method_10250(BOSS_BEACON_ID)) return false;
        class_3195 bossStructure = structureRegistry.method_10223(BOSS_BEACON_ID);
        if (bossStructure == null) return false;
        // First checks for a structure start at the exact position.
        class_3449 start = sw.method_27056().method_28388(pos, bossStructure);
        if (start.method_16657()) return true;
        // Also check the 3x3 area one block above
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                class_2338 check = pos.method_10069(dx, 1, dz);
                class_3449 s2 = sw.method_27056().method_28388(check, bossStructure);
                if (s2.method_16657()) return true;
            }
        }
        return false;
    }
}
