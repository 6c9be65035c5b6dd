package com.dalraria.turnbattle;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_1322;
import net.minecraft.class_2540;
import net.minecraft.class_2767;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_5134;
import net.minecraft.class_7923;
import net.minecraft.class_9285;
import net.minecraft.class_9334;

public class BattleManager {

    private static final Random RNG;

    /** uuid → shadow HP tracked during battle. */
    public static final Map<UUID, Float> TARGET_HEALTH;

    /** Set while the battle manager itself changes a player's health. */
    public static volatile boolean IS_ROLLING = false;

    // ── Soul Shield absorption ────────────────────────────────────────────────

    private static float applySoulShieldAbsorption(BattleState state, UUID defender, float dmg) {
        // A defender with no recorded shield counts as broken, so all damage passes straight
        // through.
        boolean shieldBroken = state.pvpShieldBroken.getOrDefault(defender, true);
        if (shieldBroken) {
            state.lastPvpHitFullyShielded = false;
            return dmg;
        }
        float shield = state.pvpShield.getOrDefault(defender, 0f);
        float newShield = shield - dmg;
        // Damage that exactly empties the shield still breaks it; the excess beyond the shield
        // carries on as overflow, e.g. shield 3 and damage 5 pass on 2.
        if (newShield <= 0) {
            float overflow = -newShield;
            state.pvpShield.put(defender, 0f);
            state.pvpShieldBroken.put(defender, true);
            state.lastPvpHitFullyShielded = false;
            return overflow;
        } else {
            state.pvpShield.put(defender, newShield);
            // A zero-damage hit leaves the shield intact but does not count as fully absorbed, so
            // no absorption note is shown.
            state.lastPvpHitFullyShielded = dmg > 0f;
            return 0f;
        }
    }

    // ── Core PvP damage pipeline ──────────────────────────────────────────────

    private static float pvpApplyDamage(class_3222 attacker, UUID actor, BattleState state, float dmg) {
        return pvpApplyDamage(attacker, actor, state, dmg, new Affinity[]{ Affinity.SLASH });
    }

    /**
     * Full player-vs-player damage pipeline:
     * affinity weakness → PvP reduction → Soul Shield → guard/shield → defending → 35% of max HP cap → rolling.
     */
    private static float pvpApplyDamage(class_3222 attacker, UUID actor, BattleState state,
                                         float dmg, Affinity[] atkElements) {
        // The opponent is the host player when the actor is the enemy player, otherwise the enemy
        // player.
        UUID opponentUuid = actor.equals(state.enemyPlayerUuid) ? state.playerUuid : state.enemyPlayerUuid;

        // 1. Affinity weakness / resistance
        dmg = applyPlayerWeaknessMultiplier(attacker, opponentUuid, state, dmg, atkElements);

        // 2. PvP damage reduction
        dmg = applyPvpDamageReduction(dmg);

        // 3. Soul Shield absorption
        dmg = applySoulShieldAbsorption(state, opponentUuid, dmg);

        // 4. Guard + shield turns
        dmg = Math.max(0, dmg * (1.0f - state.getShieldReduction(opponentUuid)));

        // 5. Defending halves total
        if (state.isDefending(opponentUuid)) dmg *= 0.5f;

        // 6. 35% of max HP cap
        class_3222 ep = attacker.method_5682()
                .method_3760().method_14602(opponentUuid);
        // Without an online opponent the cap and starting HP fall back to 20, so the cap is 7
        // damage.
        float opponentMaxHp = ep != null ? ep.method_6063() : 20.0f;
        // The cap is applied after all reductions, so a single hit never takes more than 35% of
        // max HP; with 20 max HP no hit exceeds 7.
        dmg = Math.min(dmg, opponentMaxHp * 0.35f);

        // 7. Shadow HP subtraction
        float cur = TARGET_HEALTH.getOrDefault(opponentUuid,
                ep != null ? ep.method_6032() : 20.0f);
        // Shadow HP never goes below zero.
        float next = Math.max(0f, cur - dmg);
        TARGET_HEALTH.put(opponentUuid, next);
        state.entityCurrentHp = next;
        state.enemyHpMap.put(state.entityNetworkId, next);
        state.participantHp.put(opponentUuid, next);

        // 8. Player KO — opponent reached zero
        if (next <= 0f && cur > 0f && ep != null) {
            handlePlayerKO(ep, opponentUuid, attacker.method_5682());
            return dmg;
        }

        // 9. Rolling health or instant
        if (ep != null) {
            // IS_ROLLING marks this health change as made by the battle manager, and the finally
            // clears it even if setting health throws.
            if (!TurnBattleConfig.get().rollingHealth) {
                IS_ROLLING = true;
                // Real health is kept at 0.5 or more here; zero is reached only through the KO
                // path above.
                try { ep.method_6033(Math.max(0.5f, next)); }
                finally { IS_ROLLING = false; }
            }
            class_2540 hpBuf = PacketByteBufs.create();
            hpBuf.method_52941(next);
            Net121.sendToClient(ep, TurnBattleMod.HP_SYNC, hpBuf);
        }

        return dmg;
    }

    // ── PvP bash ─────────────────────────────────────────────────────────────

    private static String doBashPvp(class_3222 player, UUID actor, BattleState state) {
        UUID opponentUuid = actor.equals(state.enemyPlayerUuid) ? state.playerUuid : state.enemyPlayerUuid;
        class_3222 target = player.method_5682().method_3760().method_14602(opponentUuid);
        if (target == null) return "Opponent is gone!";

        BattleData data = BattleData.get(player.method_5682());
        BattleData.PlayerProgress actorProg = data.getOrCreate(actor);
        CharStats actorStats = getEffectiveStats(actor, actorProg);

        // Weapon damage from item only (no base fist bonus), minimum 4
        double weaponDmg = 4.0;
        // Attack-damage modifiers are summed on top of a baseline of 1; only the first operation
        // type is counted.
        double itemDmg = 1.0; // baseline bare-fist
        if (actorProg.equippedWeapon != null && !actorProg.equippedWeapon.method_7960()) {
            class_9285 attrComp =
                    actorProg.equippedWeapon.method_57824(class_9334.field_49636);
            if (attrComp != null) {
                for (class_9285.class_9287 entry : attrComp.comp_2393()) {
                    if (entry.comp_2395().equals(class_5134.field_23721)
                            && entry.comp_2396().comp_2450() == class_1322.class_1323.field_6328) {
                        itemDmg += entry.comp_2396().comp_2449();
                    }
                }
            }
        }
        // The item total is raised to at least 4, so a bare fist or a weak weapon still deals 4
        // before bonuses.
        weaponDmg = Math.max(4.0, itemDmg);

        // WeaponStats flat bonus
        WeaponStats ws = WeaponStats.fromStack(actorProg.equippedWeapon);
        if (ws != null) weaponDmg += ws.baseDamage;

        // Offense bonus scales the whole flat total, e.g. 4 + 2 base damage with a 0.5 bonus gives
        // 9.
        weaponDmg *= (1.0 + actorStats.offenseBonus());
        if (state.getAttackBoostTurns(actor) > 0) {
            weaponDmg *= state.getAttackBoostMult(actor);
        }

        BattleData.PlayerProgress tProg = data.getOrCreate(opponentUuid);
        float defense = tProg.playerStats.defense;
        // Defense is subtracted before crits and burn, with a floor of 1, so a crit always deals
        // at least 4 before the pipeline.
        float dmg = Math.max(1.0f, (float) weaponDmg - defense);

        String actorName = state.participantNames.getOrDefault(actor, getPlayerDisplayName(player));
        boolean crit = RNG.nextFloat() < actorStats.critChance();
        if (crit) dmg *= 4.0f;

        // Burn halves the attacker's output after the crit multiplier.
        if (state.playerBurned.contains(actor)) dmg *= 0.5f;

        float actualDmg = pvpApplyDamage(player, actor, state, dmg);
        // This flag is read after the pipeline runs, since the Soul Shield step sets it for this
        // hit.
        String shieldNote = state.lastPvpHitFullyShielded ? " (absorbed by Soul Shield!)" : "";

        player.field_13987.method_14364(new class_2767(
                class_7923.field_41172.method_47983(TurnBattleSounds.DAMAGE),
                class_3419.field_15248,
                player.method_23317(), player.method_23318(), player.method_23321(), 1.0f, 1.0f, 0L));

        // This message checks the boost again after the hit, using the same turn count that was
        // used for damage.
        String boost = state.getAttackBoostTurns(actor) > 0 ? " (POWERED UP)" : "";
        if (crit) return String.format("SMAAAASH!! %s dealt %.1f damage to %s!%s",
                actorName, actualDmg, getPlayerDisplayName(target), shieldNote);
        return String.format("%s dealt %.1f damage to %s! (BASH%s)%s",
                actorName, actualDmg, getPlayerDisplayName(target), boost, shieldNote);
    }

}
