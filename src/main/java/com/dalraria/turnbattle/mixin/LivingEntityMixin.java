package com.dalraria.turnbattle.mixin;

import com.dalraria.turnbattle.BattleData;
import com.dalraria.turnbattle.BattleManager;
import com.dalraria.turnbattle.TurnBattleConfig;

import java.util.UUID;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1540;
import net.minecraft.class_3222;
import net.minecraft.class_8103;
import net.minecraft.class_8111;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Priority 900 is below the default of 1000, so this mixin is applied ahead of default-priority
 * mixins on the same class.
 */
@Mixin(value = class_1309.class, priority = 900)
public abstract class LivingEntityMixin {

    /**
     * TurnBattle: routes damage into battles. Players take no ordinary damage apart from
     * excluded sources; a player hitting a mob starts a battle.
     */
    @Inject(method = "damage", at = @At("HEAD"), cancellable = true)
    private void turnBattle$damage(class_1282 source, float amount,
                                    CallbackInfoReturnable<Boolean> cir) {
        class_1309 self = (class_1309)(Object)this;
        // Battles are handled on the server only; client-side damage calls pass through untouched.
        if (self.method_37908().method_8608()) return;

        if (self instanceof class_3222 player) {
            // Inside our own battle damage call — let it go through so animation/HP work.
            if (BattleManager.isApplyingBattleDamage()) return;

            // If this player is in an active battle, block ALL sources.
            if (BattleManager.activeBattles.containsKey(player.method_5667())) {
                // Returning false cancels the hit and reports it as not applied.
                cir.setReturnValue(false);
                return;
            }

            // Excluded sources are checked before attacker checks, so these always reach a player
            // who is not in a battle.
            if (isExcluded(source)) return;
            // Self-inflicted damage is let through rather than starting a battle.
            if (source.method_5529() == self) return;
            if (source.method_5529() instanceof class_3222 attacker) {
                BattleManager.tryStartPvp(attacker, player);
                cir.setReturnValue(false);
                return;
            }
            // Mob attacking the player → mob-initiated battle
            if (source.method_5529() instanceof class_1309
                    && !(source.method_5529() instanceof class_3222)) {
                net.minecraft.server.MinecraftServer server = player.method_5682();
                BattleData data = BattleData.get(server);
                BattleData.PlayerProgress prog = data.getOrCreate(player.method_5667());
                // With the soul removed, mobs deal ordinary damage and no battle starts.
                if (prog.soulRemoved) return;  // soul removed: let the damage through
                BattleManager.tryStartMobInitiated(
                        player, (class_1309) source.method_5529());
                cir.setReturnValue(false);
                return;
            }
            // Any other source → block entirely.
            cir.setReturnValue(false);
            // Sources with no living attacker that are not excluded never hurt a player outside a
            // battle.
            return;
        }

        // While IS_ROLLING is set, mob damage bypasses every battle check below.
        if (BattleManager.IS_ROLLING) return;

        // Frozen mob: never takes damage; a hit from a player not yet in battle starts one.
        if (BattleManager.frozenEntityIds.contains(self.method_5628())) {
            if (source.method_5529() instanceof class_3222 attackerPlayer) {
                if (!BattleManager.activeBattles.containsKey(attackerPlayer.method_5667())) {
                    // Only a player not already in a battle can start one; the hit is cancelled
                    // either way.
                    BattleManager.tryStart(attackerPlayer, self);
                }
            }
            cir.setReturnValue(false);
            return;
        }

        // TurnBattle: player → non-player living entity starts a battle.
        // The damage itself is not cancelled here.
        if (source.method_5529() instanceof class_3222 attackerPlayer) {
            if (!BattleManager.activeBattles.containsKey(attackerPlayer.method_5667())) {
                // Unlike the frozen case, the hit is not cancelled, so the mob takes this damage
                // as well as entering a battle.
                BattleManager.tryStart(attackerPlayer, self);
            }
        }
    }

    @Inject(method = "setHealth", at = @At("HEAD"), cancellable = true)
    private void turnBattle$setHealth(float newHealth, CallbackInfo ci) {
        // Rolling updates must reach the real health value, so they skip the heal interception.
        if (BattleManager.IS_ROLLING) return;
        class_1309 self = (class_1309)(Object)this;
        if (!(self instanceof class_3222 player)) return;
        if (player.method_37908().method_8608()) return;

        UUID uuid = player.method_5667();
        if (!BattleManager.activeBattles.containsKey(uuid)) return;
        // Only hold back healing when rollingHealth is on. In instant mode, let the heal through.
        if (!TurnBattleConfig.get().rollingHealth) return;

        // Without a stored target, the current health serves as the baseline.
        float currentTarget = BattleManager.TARGET_HEALTH.getOrDefault(uuid, player.method_6032());
        // Health drops pass straight through; only increases above the target are redirected.
        if (newHealth <= currentTarget) return; // not a heal, let it through
        // Capped at max health, so the stored target never exceeds what the player can hold.
        float capped = Math.min(newHealth, player.method_6063());
        BattleManager.TARGET_HEALTH.put(uuid, capped);
        // The heal is recorded as a new target instead of applied; current health stays where it
        // was.
        ci.cancel();
    }

    /** Sources we allow through untouched. */
    private static boolean isExcluded(class_1282 source) {
        // Tag checks, exact damage type matches, and any source whose attacker is a falling block
        // entity.
        return source.method_48789(class_8103.field_42250)
            || source.method_48789(class_8103.field_42246)
            || source.method_48793().method_40225(class_8111.field_42340)
            || source.method_48793().method_40225(class_8111.field_42342)
            || source.method_48793().method_40225(class_8111.field_42344)
            || source.method_48793().method_40225(class_8111.field_42353)
            || source.method_48793().method_40225(class_8111.field_42356)
            || source.method_48793().method_40225(class_8111.field_42357)
            || source.method_48793().method_40225(class_8111.field_42358)
            || source.method_48793().method_40225(class_8111.field_44869)
            || source.method_48793().method_40225(class_8111.field_42347)
            || source.method_48789(class_8103.field_42242)
            || source.method_5529() instanceof class_1540;
    }
}
