package com.dalraria.turnbattle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2540;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_5134;
import net.minecraft.server.MinecraftServer;

/**
 * Server-side turn-battle logic: resolves a skill against a mob, a virtual enemy, a virtual party
 * member or a PvP opponent and returns the line shown to players.
 */
public class BattleManager {
    private static final Random RNG;

    /**
     * Per-player health map keyed by UUID; the SHIELD bonus heal writes into it, capped at the
     * entity's max health.
     */
    public static final Map<UUID, Float> TARGET_HEALTH;

    // Entries in drawnSkills are stored as "<CLASS>:<ordinal>"
    private static BattleSkill getRogueSkillByIndex(MinecraftServer server, UUID playerUuid, int index) {
        RogueliteData rogueData = RogueliteData.get(server);
        RogueliteData.PlayerRogueData rd = rogueData.players.get(playerUuid);
        // An out-of-range index or a player with no roguelite entry yields null, not an exception.
        if (rd == null || index < 0 || index >= rd.drawnSkills.size()) return null;
        String entry = rd.drawnSkills.get(index);
        // An entry without a colon splits into one part and is rejected below; any extra parts
        // after the ordinal are ignored.
        String[] parts = entry.split(":");
        if (parts.length < 2) return null;
        try {
            // A non-numeric ordinal throws NumberFormatException, which the catch turns into null.
            int ord = Integer.parseInt(parts[1]);
            return switch (parts[0]) {
                // Only the upper bound is checked here; a negative ordinal throws
                // ArrayIndexOutOfBoundsException, which the catch also turns into null.
                case "PSI_USER" -> ord < PsiSkill.values().length ? PsiSkill.values()[ord] : null;
                case "LIGHTNER" -> ord < LightnerSkill.values().length ? LightnerSkill.values()[ord] : null;
                case "HUMAN_MAGE" -> ord < HumanMageSkill.values().length ? HumanMageSkill.values()[ord] : null;
                case "SOUL_MAGE" -> ord < SoulMageSkill.values().length ? SoulMageSkill.values()[ord] : null;
                // An unknown class prefix yields null, so callers must treat null as "no skill".
                default -> null;
            };
        } catch (Exception e) { return null; }
    }

    // ── Skill Application ─────────────────────────────────────────────────────
    // Applies the skill's HP/status/buff effect and returns a display message.

    private static String applySkill(class_3222 player, UUID actor,
                                     class_1309 enemy, int enemyId,
                                     BattleState state, BattleSkill skill, float scale,
                                     UUID healTarget) {
        // Rolled once up front and shared by every branch that uses it; branches that roll again
        // (Nightbloom, MULTI, RED_BUSTER, BRA_SURGE, the TP gain) draw fresh values.
        int    rolled = skill.rollScaled(RNG);
        int    extra  = skill.getExtra();
        String sn     = skill.getDisplayName();

        // Every branch yields the message shown to players; early yields skip all later effects in
        // their branch.
        return switch (skill.getType()) {

            case HEAL -> {
                // ── Nightbloom — heal ALL party members by flat amount ───────────────
                // Kindness multiplier applies per-target to each heal individually.
                if (skill instanceof OriSkill oriSkill && oriSkill == OriSkill.NIGHTBLOOM) {
                    // Rolled once for the whole party, so every member gets the same base heal
                    // before the Kindness multiplier.
                    int healVal = skill.rollScaled(RNG);
                    BattleData nbd = BattleData.get(player.method_5682());
                    BattleData.PlayerProgress nbProg = nbd.getOrCreate(state.playerUuid);
                    // Kindness comes from the battle owner's progress, not from the actor, so a
                    // party member casting Nightbloom also gets 1.25×.
                    float kindMult = nbProg.soulType == SoulType.KINDNESS ? 1.25f : 1f;
                    float total = 0f; int count = 0;
                    for (UUID pid : state.participantOrder) {
                        float heal2 = healVal * kindMult;
                        class_3324 pm = player.method_5682().method_3760();
                        if (pid.equals(BattleState.PARTY_MEMBER_UUID) || pid.equals(BattleState.PARTY_MEMBER_UUID_2)) {
                            // Virtual member: use participant/battle HP tracking
                            float pCurHp2 = getBattleHpFor(state, pid, pm);
                            float pMaxHp2 = state.participantMaxHp.getOrDefault(pid, 1f);
                            // Restored counts only the HP actually missing; for example a heal of
                            // 10 on 45/50 HP counts 5.
                            float restored = Math.min(heal2, Math.max(0, pMaxHp2 - pCurHp2));
                            applyDownableHeal(state, pid, heal2, pm);
                            total += restored;
                        } else {
                            // Real player: max HP from the entity, current HP from battle tracking
                            class_3222 pe = pm.method_14602(pid);
                            // A real participant who is offline is skipped for healing but still
                            // counted, which lowers the average.
                            if (pe != null) {
                                float pCurHp2 = getBattleHpFor(state, pid, pm);
                                float restored = Math.min(heal2, Math.max(0, pe.method_6063() - pCurHp2));
                                applyDownableHeal(state, pid, heal2, pm);
                                total += restored;
                            }
                        }
                        count++;
                    }
                    // Math.max guards against dividing by zero when participantOrder is empty;
                    // then count is 0 and the average is 0.
                    float avgHeal = total / Math.max(1, count);
                    // Broadcast the average heal for every participant so HP bars update
                    boolean first = true;
                    for (UUID pid : state.participantOrder) {
                        BattleNetworking.broadcastHeal(state, player.method_5682().method_3760(), pid, avgHeal, first);
                        first = false;
                    }
                    yield String.format("Nightbloom! Restored ~%.0f HP to all %d members!", avgHeal, count);
                }
                // Target: healTarget (the ally chosen by the player), else self.
                UUID htarget = healTarget != null ? healTarget : actor;
                boolean isHealTargetPartyMember = htarget.equals(BattleState.PARTY_MEMBER_UUID)
                        || htarget.equals(BattleState.PARTY_MEMBER_UUID_2);
                // Falls back to the caster's display name when the target has no participant name.
                String targetName = state.participantNames.getOrDefault(htarget, getPlayerDisplayName(player));

                // ── Read current/max HP from the correct source ───────────────────────
                float targetCurHp, targetMaxHp;
                // Virtual members keep HP only in battle state; real players are read from the
                // live entity.
                if (isHealTargetPartyMember) {
                    targetCurHp = state.participantHp.getOrDefault(htarget, 0f);
                    targetMaxHp = state.participantMaxHp.getOrDefault(htarget, 1f);
                } else {
                    class_3222 targetEnt = player.method_5682().method_3760().method_14602(htarget);
                    if (targetEnt != null) {
                        targetCurHp = targetEnt.method_6032();
                        targetMaxHp = targetEnt.method_6063();
                    } else if (htarget.equals(actor)) {
                        targetCurHp = player.method_6032();
                        targetMaxHp = player.method_6063();
                    } else {
                        // An unknown, offline target gets 0/1 HP so the ratios below never divide
                        // by zero.
                        targetCurHp = 0f; targetMaxHp = 1f;
                    }
                }

                // ── Compute heal amount ───────────────────────────────────────────────
                float heal;
                // A roll of exactly 999 is treated as a full heal to the target's max HP, ignoring
                // scale.
                if (rolled == 999) {
                    heal = targetMaxHp;
                } else if (skill == SoulMageSkill.DET_MEND) {
                    // Despite the name this is the current HP fraction; at or below 25% of max
                    // (e.g. 10/50), DET_MEND heals to full.
                    float missingFraction = targetCurHp / targetMaxHp;
                    heal = missingFraction <= 0.25f ? targetMaxHp : rolled * scale;
                } else {
                    heal = rolled * scale;
                }

                // ── Kindness multiplier: +25% healing for Kindness Souls ─────────────
                {
                    BattleData kbd  = BattleData.get(player.method_5682());
                    BattleData.PlayerProgress kProg = kbd.getOrCreate(state.playerUuid);
                    // Party members must not inherit the player's Kindness lore bonus.
                    boolean actorIsAnyPartyMember = actor.equals(BattleState.PARTY_MEMBER_UUID)
                            || actor.equals(BattleState.PARTY_MEMBER_UUID_2);
                    // A real player casting on a party member still gets the Kindness bonus; only
                    // party-member casters are excluded.
                    if (!actorIsAnyPartyMember && kProg.soulType == SoulType.KINDNESS) {
                        heal *= 1.25f;
                    }
                }

                // ── Apply heal ────────────────────────────────────────────────────────
                if (isHealTargetPartyMember) {
                    // Virtual: heal via applyDownableHeal
                    applyDownableHeal(state, htarget, heal, player.method_5682().method_3760());
                } else {
                    float healFinal = heal;
                    class_3324 pmH3 = player.method_5682().method_3760();
                    class_3222 targetEnt = pmH3.method_14602(htarget);

                    if (targetEnt != null) {
                        applyDownableHeal(state, htarget, healFinal, pmH3);
                    } else if (htarget.equals(actor)) {
                        applyDownableHeal(state, actor, healFinal, pmH3);
                    }
                }

                // Clamp participant HP to its max
                if (isHealTargetPartyMember) {
                    // Re-clamps the virtual member's HP to its max after the heal has been
                    // applied.
                    state.participantHp.put(htarget, Math.min(
                            state.participantMaxHp.getOrDefault(htarget, 1f),
                            state.participantHp.getOrDefault(htarget, 0f)));
                }

                BattleNetworking.broadcastHeal(state, player.method_5682().method_3760(), htarget,
                        Math.min(heal, (targetMaxHp - targetCurHp) + heal));

                // Recomputed from the HP read before the heal, so the wording matches the
                // full-restore rule above.
                String healVerb = skill == SoulMageSkill.DET_MEND && (targetCurHp / targetMaxHp) <= 0.25f
                        ? "fully restored" : "restored";

                yield String.format("%s %s %.0f HP on %s!", sn, healVerb,
                        Math.min(heal, (targetMaxHp - targetCurHp) + heal),
                        targetName);
            }

            case DAMAGE -> {
                float dmg = rolled * scale;
                // ── Soul Mage: Per Strike — bonus scales with missing HP ──────────
                if (skill instanceof SoulMageSkill sms &&
                        (sms == SoulMageSkill.PER_STRIKE
                                || sms == SoulMageSkill.PER_STRIKE_P
                                || sms == SoulMageSkill.PER_STRIKE_PP)) {
                    class_3324 psWatch = player.method_5682().method_3760();
                    float psHp = getBattleHpFor(state, actor, psWatch);
                    float psMaxHp = getMaxHpFor(state, actor, psWatch);
                    // Despite its name, psLost is the HP fraction kept, clamped to [0, 1]; with
                    // zero max HP it is 1, which gives no bonus.
                    float psLost = psMaxHp > 0 ? Math.max(0f, Math.min(1f, psHp / psMaxHp)) : 1f;
                    // The multiplier runs from 1× at full HP to 2× at 0 HP; for example at 30/100
                    // HP it is 1.7×.
                    dmg *= (1f + (1f - psLost)); // more missing HP = higher multiplier
                }
                float armor = readEnemyArmor(state, enemy) * state.rogueliteArmorScale;
                // Each armor point cuts damage by 4%, floored at 55% damage taken; for example
                // armor 5 gives 0.8 and armor 20 gives 0.55.
                float reduction = Math.max(0.55f, 1f - armor * 0.04f);
                // A null enemy (virtual) skips the mob's level-based damage-taken factor.
                float finalDmgMagic = dmg * reduction * (enemy != null ? MobLevelManager.getMobDamageTaken(enemy) : 1f);

                // Apply affinity modifiers
                float[] affResultMagic = applyAffinityModifiers(state, enemy, skill, finalDmgMagic);
                finalDmgMagic = affResultMagic[0];
                // Index 1 holds the affinity multiplier; above 1 is a weakness, below 1 a
                // resistance.
                String affSuffixMagic = affResultMagic[1] > 1.0f ? " [WEAK!]" :
                        affResultMagic[1] < 1.0f ? " [RESIST]" : "";

                // In PvP the yield below returns before any enemy HP bookkeeping runs.
                if (state.isPvp) {
                    // ── Magic vs player ──
                    float magicPvpDealt = pvpApplyDamage(player, actor, state, finalDmgMagic, skill.getAffinities());
                    // Lifestealer Kindness heal
                    applyKindnessLifesteal(player, actor, state, magicPvpDealt, skill);
                    String mShield = state.lastPvpHitFullyShielded ? " (absorbed by Soul Shield!)" : "";
                    yield String.format("%s dealt %.0f damage!%s%s", sn, magicPvpDealt, affSuffixMagic, mShield);
                }
                float vHpMag = applyMagicDamageToEnemy(state, enemy, player, finalDmgMagic);
                // entityCurrentHp mirrors the HP of the tracked entity only; enemyHpMap holds
                // every enemy's HP.
                if (enemyId == state.entityNetworkId)
                    state.entityCurrentHp = vHpMag;
                state.enemyHpMap.put(enemyId, vHpMag);

                // ── Lifestealer Kindness: heal part of damage dealt (magic) ─────────
                applyKindnessLifesteal(player, actor, state, finalDmgMagic, skill);

                yield String.format("%s dealt %.0f damage!%s", sn, finalDmgMagic, affSuffixMagic);
            }

            case BYPASS -> {
                // BYPASS ignores armor, but still applies the mob's damage-taken factor and
                // affinities.
                float dmg = rolled * scale * (enemy != null ? MobLevelManager.getMobDamageTaken(enemy) : 1f);

                // Apply affinity modifiers for BYPASS skills too
                float[] affResultBypass = applyAffinityModifiers(state, enemy, skill, dmg);
                dmg = affResultBypass[0];
                String affSuffixBypass = affResultBypass[1] > 1.0f ? " [WEAK!]" :
                        affResultBypass[1] < 1.0f ? " [RESIST]" : "";

                if (state.isPvp) {
                    // ── ARMOR PIERCE vs player ──────────────
                    float piercePvpDealt = pvpApplyDamage(player, actor, state, dmg, skill.getAffinities());
                    // Lifestealer Kindness heal
                    applyKindnessLifesteal(player, actor, state, piercePvpDealt, skill);
                    String piShield = state.lastPvpHitFullyShielded ? " (absorbed by Soul Shield!)" : "";
                    yield String.format("%s dealt %.0f damage! (armor ignored)%s%s",
                            sn, piercePvpDealt, affSuffixBypass, piShield);
                }
                float vHpBypass = applyMagicDamageToEnemy(state, enemy, player, dmg);
                if (enemyId == state.entityNetworkId)
                    state.entityCurrentHp = vHpBypass;
                state.enemyHpMap.put(enemyId, vHpBypass);

                // ── Lifestealer Kindness: heal part of damage dealt (bypass) ────────
                applyKindnessLifesteal(player, actor, state, dmg, skill);

                yield String.format("%s dealt %.0f damage! (armor ignored)%s", sn, dmg, affSuffixBypass);
            }

            case FREEZE -> {
                float dmg = rolled * scale;
                float armor = readEnemyArmor(state, enemy) * state.rogueliteArmorScale;
                float reduction = Math.max(0.55f, 1f - armor * 0.04f);
                float finalDmgFreeze = dmg * reduction * (enemy != null ? MobLevelManager.getMobDamageTaken(enemy) : 1f);

                // PvP freeze skips affinity modifiers and shatter, and always freezes for 3 turns
                // whatever extra is.
                if (state.isPvp) {
                    float piercePvpDealt = pvpApplyDamage(player, actor, state, finalDmgFreeze, skill.getAffinities());

                    // Apply freeze status in PvP
                    UUID freezeOpp = actor.equals(state.enemyPlayerUuid) ? state.playerUuid : state.enemyPlayerUuid;
                    // A negative extra marks a guaranteed freeze; its absolute value is the turn
                    // count in PvE.
                    boolean guaranteedPvp = extra < 0;
                    boolean alreadyFrozenPvp = state.playerFreezeMap.getOrDefault(freezeOpp, 0) > 0;

                    // Damage has already been dealt before this check, so re-freezing only loses
                    // the status part.
                    if (alreadyFrozenPvp) {
                        yield String.format("%s dealt %.0f damage! (Already frozen)", sn, piercePvpDealt);
                    }
                    if (guaranteedPvp || RNG.nextFloat() < 0.50f) {
                        state.setPlayerStatus(freezeOpp, BattleState.PlayerStatusKind.FREEZE);
                        state.playerFreezeMap.put(freezeOpp, 3);
                        yield String.format("%s dealt %.0f damage and froze them for 3 turns!", sn, piercePvpDealt);
                    } else {
                        yield String.format("%s dealt %.0f damage! (Freeze missed)", sn, piercePvpDealt);
                    }
                }
                // ── Apply Affinity Modifiers to Freeze ──
                float[] affResultFreeze = applyAffinityModifiers(state, enemy, skill, finalDmgFreeze);
                finalDmgFreeze = affResultFreeze[0];
                String affSuffixFreeze = affResultFreeze[1] > 1.0f ? " [WEAK!]" :
                        affResultFreeze[1] < 1.0f ? " [RESIST]" : "";
                // Check for burn → shatter (double damage)
                int existingBurnShatter = state.enemyBurnTurnsMap.getOrDefault(enemyId, 0);
                // A burning target shatters: damage is doubled, the burn is removed and no freeze
                // is applied.
                if (existingBurnShatter > 0) {
                    finalDmgFreeze *= 2f;
                    state.enemyBurnTurnsMap.remove(enemyId);
                    // Primary-enemy scalar fields are kept in step with the per-enemy maps.
                    if (enemyId == state.primaryEnemyId)
                        state.enemyBurnTurns = 0;
                    float vHpFzB = applyMagicDamageToEnemy(state, enemy, player, finalDmgFreeze);
                    if (enemyId == state.entityNetworkId)
                        state.entityCurrentHp = vHpFzB;
                    state.enemyHpMap.put(enemyId, vHpFzB);
                    yield String.format("✦ SHATTER! %s dealt %.0f damage! (Burn+Freeze destroyed!)", sn, finalDmgFreeze);
                }
                float vHpFz = applyMagicDamageToEnemy(state, enemy, player, finalDmgFreeze);
                if (enemyId == state.entityNetworkId)
                    state.entityCurrentHp = vHpFz;
                state.enemyHpMap.put(enemyId, vHpFz);
                // For example extra = -2 gives a guaranteed 2-turn freeze, while extra = 2 gives a
                // 50% chance of 2 turns.
                int freezeTurns = Math.abs(extra);
                boolean guaranteed = extra < 0;
                // Freeze immunity: damage still lands, but freeze is blocked
                if (state.freezeImmune) {
                    yield String.format("%s dealt %.0f damage! (Freeze blocked — enemy is immune)%s", sn, finalDmgFreeze, affSuffixFreeze);
                }
                // Don't stack freeze on an already frozen enemy
                if (state.enemyFreezeTurnsMap.getOrDefault(enemyId, 0) > 0) {
                    yield String.format("%s dealt %.0f damage! (Already frozen)%s", sn, finalDmgFreeze, affSuffixFreeze);
                }
                // A non-guaranteed freeze lands with 50% odds.
                if (!guaranteed && RNG.nextFloat() >= 0.50f) {
                    yield String.format("%s dealt %.0f damage! (Freeze missed)%s", sn, finalDmgFreeze, affSuffixFreeze);
                }
                state.setEnemyStatus(enemyId, BattleState.StatusKind.FREEZE);
                state.enemyFreezeTurnsMap.put(enemyId, freezeTurns);
                if (enemyId == state.primaryEnemyId)
                    state.enemyFreezeTurns = freezeTurns;
                yield String.format("%s dealt %.0f damage + froze for %d turns!%s", sn, finalDmgFreeze, freezeTurns, affSuffixFreeze);
            }

            case SPY -> {
                // Virtual enemies and a null entity have no mob weakness data, so nothing is
                // revealed.
                if (state.isVirtualEnemy || enemy == null)
                    yield "Check: nothing to reveal!";
                Affinity weak = MobLevelManager.getMobWeakness(enemy);
                Affinity resist = MobLevelManager.getMobResistance(enemy);
                String weakStr = weak != null ? weak.displayName : "none";
                String resistStr = resist != null ? resist.displayName : "none";
                String spyTargetName = state.enemyNames.getOrDefault(enemyId, state.entityName);
                // ACT_CHECK (Human Mage) — extended enemy stats from current level
                if (skill == HumanMageSkill.ACT_CHECK) {
                    BattleData checkBd  = BattleData.get(player.method_5682());
                    BattleData.PlayerProgress checkProg = checkBd.getOrCreate(state.playerUuid);
                    // The shown attack is the level-based enemy damage multiplied by 1.5.
                    float eAtk = getEnemyDamage(enemy, checkProg.level) * 1.5f;
                    float eDef = readEnemyArmor(state, enemy);
                    yield String.format("%s — ATK %.0f  DEF %.0f.  Weak to %s.  Resists %s.",
                            spyTargetName, eAtk, eDef, weakStr, resistStr);
                }
                yield String.format("Spy: %s is WEAK to %s, RESISTS %s.", spyTargetName, weakStr, resistStr);
            }

            case SHIELD -> {
                // For SHIELD, the min value holds the percent reduction and the max value holds
                // the duration.
                int shieldPct = skill.getMinVal();
                int turns = skill.getMaxVal();
                float bonusHeal = extra;
                UUID shieldTarget = healTarget != null ? healTarget : actor;
                String shieldTargetName = state.participantNames.getOrDefault(shieldTarget, getPlayerDisplayName(player));
                state.setPlayerStatus(shieldTarget, BattleState.PlayerStatusKind.SHIELD);
                state.shieldReduction.put(shieldTarget, shieldPct / 100f);
                // Stored one higher, presumably so the shield survives the turn in which it is
                // cast; the message still shows the unscaled number of turns.
                state.shieldTurnsLeft.put(shieldTarget, turns + 1);
                if (bonusHeal > 0) {
                    if (!shieldTarget.equals(BattleState.PARTY_MEMBER_UUID) && !shieldTarget.equals(BattleState.PARTY_MEMBER_UUID_2)) {
                        class_3222 shieldEnt = player.method_5682().method_3760().method_14602(shieldTarget);
                        if (shieldEnt != null) {
                            float actualHeal = Math.min(bonusHeal, shieldEnt.method_6063() - shieldEnt.method_6032());
                            // The live entity is healed by the full bonus, while the broadcast and
                            // TARGET_HEALTH use the amount capped at max health.
                            shieldEnt.method_6025(bonusHeal);
                            // When there is no entry yet, the tracked value starts from the
                            // entity's current health before adding the bonus.
                            TARGET_HEALTH.compute(shieldTarget, (k, v) -> Math.min(shieldEnt.method_6063(), (v != null ? v : shieldEnt.method_6032()) + bonusHeal));
                            BattleNetworking.broadcastHeal(state, player.method_5682().method_3760(), shieldTarget, actualHeal);
                        } else if (shieldTarget.equals(actor)) {
                            float actualHeal = Math.min(bonusHeal, player.method_6063() - player.method_6032());
                            player.method_6025(bonusHeal);
                            TARGET_HEALTH.compute(actor, (k, v) -> Math.min(player.method_6063(), (v != null ? v : player.method_6032()) + bonusHeal));
                            BattleNetworking.broadcastHeal(state, player.method_5682().method_3760(), actor, actualHeal);
                        }
                    } else {
                        float cur = state.participantHp.getOrDefault(shieldTarget, 0f);
                        float max = state.participantMaxHp.getOrDefault(shieldTarget, 1f);
                        float actualHeal = Math.min(bonusHeal, max - cur);
                        state.participantHp.put(shieldTarget, Math.min(max, cur + bonusHeal));
                        BattleNetworking.broadcastHeal(state, player.method_5682().method_3760(), shieldTarget, actualHeal);
                    }
                }
                yield bonusHeal > 0
                        ? String.format("%s on %s: %.0f HP healed, %d%% shield for %d turns!", sn, shieldTargetName, bonusHeal * scale, shieldPct, turns)
                        : String.format("%s on %s! %d%% damage reduction for %d turns.", sn, shieldTargetName, shieldPct, turns);
            }

            case PACIFY -> {
                if (state.isPvp) yield sn + " has no effect in PvP!";

                // Sleep gate: PACIFY and C_ACTION always require a sleeping enemy.
                boolean needsSleep = skill == LightnerSkill.PACIFY || skill == LightnerSkill.C_ACTION;
                // For PACIFY and C_ACTION the sleep check comes before the success roll, so no RNG
                // is consumed when the enemy is awake.
                if (needsSleep && !state.isEnemyAsleep(enemyId)) {
                    yield sn + " had no effect. The enemy must be asleep first!";
                }

                // Determine success BEFORE deciding low-HP vs high-HP outcome.
                // extra == 0 = guaranteed; extra == 1 = guaranteed with TP gain;
                // any other value = chance % (only ACT_PLEAD rolls it)
                boolean guaranteed = extra == 0 || extra == 1;
                boolean success = guaranteed
                        || (skill == HumanMageSkill.ACT_PLEAD && RNG.nextInt(100) < extra);

                // Quota per skill:
                //   ACT_TALK           → 40%
                //   ACT_PLEAD          → 65%
                //   PACIFY (Lightner)  → 50%
                //   C_ACTION           → 75%
                //   others             → 65%
                int quota = skill == HumanMageSkill.ACT_TALK  ? 40
                        : skill == HumanMageSkill.ACT_PLEAD ? 65
                        : skill == LightnerSkill.PACIFY      ? 50
                        : skill == LightnerSkill.C_ACTION    ? 75
                        : 65;

                if (success) {
                    // Untracked enemies fall back to the primary entity's HP values.
                    float pacHp  = state.enemyHpMap.getOrDefault(enemyId, state.entityCurrentHp);
                    float pacMax = state.enemyMaxHpMap.getOrDefault(enemyId, state.entityMaxHp);
                    // For example a 40% quota on 100 max HP needs 40 HP or less; a zero max HP
                    // never qualifies.
                    boolean lowEnoughForPacify = pacMax > 0f && (pacHp / pacMax) <= (quota / 100f);

                    if (lowEnoughForPacify) {
                        // The spare is only queued here; it is resolved later through
                        // pendingPacifySpareId.
                        state.pendingPacifySpareId = enemyId;
                        if (extra == 1) {
                            // Gain TP on top of the spare
                            float tpGain = skill.rollScaled(RNG);
                            state.addTp(actor, tpGain);
                            yield String.format("%s! %s was spared and you gained %.0f TP!",
                                    sn, state.enemyNames.getOrDefault(enemyId, state.entityName), tpGain);
                        }
                        yield String.format("%s! %s was spared!",
                                sn, state.enemyNames.getOrDefault(enemyId, state.entityName));
                    } else {
                        yield String.format("%s had no effect. Get the enemy to %d%% HP or less.", sn, quota);
                    }
                } else {
                    yield String.format("%s had no effect. (%.0f%% chance — get the enemy to %d%% HP or less.)",
                            sn, (float) extra, quota);
                }
            }

            case BUFF -> {
                // Resolve buff target from healTarget just like HEAL (allows targeting allies)
                UUID buffTarget = healTarget != null ? healTarget : actor;
                String buffTargetName = state.participantNames.getOrDefault(buffTarget, getPlayerDisplayName(player));
                state.setPlayerStatus(buffTarget, BattleState.PlayerStatusKind.BOOST);
                // The boost lasts rolled + 1 stored turns, while the message shows rolled.
                state.attackBoostTurns.put(buffTarget, rolled + 1);
                // Lightner buffs are fixed at 2.5×; other skills use extra as a percent (e.g. 180
                // → 1.8×), or 1.5× when extra ≤ 0.
                float boostMult = skill instanceof LightnerSkill ? 2.5f
                        : skill.getExtra() > 0 ? skill.getExtra() / 100f : 1.5f;
                state.attackBoostMult.put(buffTarget, boostMult);
                // SHINING_SOUL cast on an ally grants that ally a bonus turn
                if (skill == LightnerSkill.SHINING_SOUL && !buffTarget.equals(actor) && !state.isPvp) {
                    state.pendingBonusTurnTarget = buffTarget;
                }
                yield String.format("%s on %s! Next %d BASHes deal %.1f× damage.", sn, buffTargetName, rolled, boostMult);
            }

            // WEAKEN — reduces enemy attack by extra% for skill.getMinVal()+1 turns
            case WEAKEN -> {
                if (state.isPvp) yield sn + " has no effect in PvP!";
                // Block if already actively weakened or immune; let existing weakening run out first
                if (state.getEnemyWeakenTurns(enemyId) > 0 || state.isWeakenImmune(enemyId)) {
                    yield sn + " had no effect — enemy is immune to weakening!";
                }
                // Stored as min value + 1 turns; the message reports min value.
                int weakenTurns = skill.getMinVal() + 1;
                // Extra is a percent; for example 30 reduces enemy attack by 0.3.
                state.enemyAttackReduceMap.put(enemyId, extra / 100f);
                state.setEnemyStatus(enemyId, BattleState.StatusKind.WEAKEN);
                state.enemyWeakenTurnsMap.put(enemyId, weakenTurns);
                if (enemyId == state.primaryEnemyId) {
                    state.enemyAttackReduce = extra / 100f;
                    state.enemyWeakenTurns = weakenTurns;
                }
                String weakenTargetName = state.enemyNames.getOrDefault(enemyId, "Enemy");
                yield String.format("%s! %s's attack reduced by %d%% for %d turns.", sn, weakenTargetName, extra, skill.getMinVal());
            }

            // CONFUSE — confuses the PvP opponent or the targeted enemy
            case CONFUSE -> {
                if (state.isPvp) {
                    UUID confOpp = actor.equals(state.enemyPlayerUuid) ? state.playerUuid : state.enemyPlayerUuid;
                    if (state.playerConfusionMap.getOrDefault(confOpp, 0) > 0) {
                        yield sn + " had no effect — they're already confused!";
                    }
                    // An extra of 0 means guaranteed; otherwise it is the percent chance of
                    // success.
                    if (extra != 0 && RNG.nextInt(100) >= extra) {
                        yield sn + " had no effect!";
                    }
                    state.setPlayerStatus(confOpp, BattleState.PlayerStatusKind.CONFUSION);
                    // A PvP confusion always lasts one turn, whatever the roll.
                    state.playerConfusionMap.put(confOpp, 1);
                    yield sn + " confused them!";
                }
                // Already confused or immune enemies are not affected
                if (state.isEnemyConfused(enemyId) || state.isConfuseImmune(enemyId)) {
                    yield sn + " had no effect — enemy is immune to confusion!";
                }
                if (extra != 0 && RNG.nextInt(100) >= extra) {
                    yield sn + " had no effect!";
                }
                // Stored turn count = roll + 1 (so it outlasts the current turn)
                int confuseTurns = rolled + 1;
                state.setEnemyStatus(enemyId, BattleState.StatusKind.CONFUSE);
                state.enemyConfusedLeftMap.put(enemyId, confuseTurns);
                if (enemyId == state.primaryEnemyId) {
                    state.enemyConfused = true;
                    state.enemyConfusedLeft = confuseTurns;
                }
                String confuseTargetName = state.enemyNames.getOrDefault(enemyId, "the enemy");
                yield String.format("%s confused %s for %d turns!", sn, confuseTargetName, rolled);
            }

            // MAGNET — gains TP for actor; no HP change
            case MAGNET -> {
                float tpGain = rolled * scale * 0.5f;
                if (state.darknessConstricting) tpGain *= 0.1f;
                state.addTp(actor, tpGain);
                yield String.format("%s — gained %.0f TP!", sn, tpGain);
            }

            // SLEEP — puts the PvP opponent or the targeted enemy to sleep
            case SLEEP -> {
                if (state.isPvp) {
                    UUID sleepOpp = actor.equals(state.enemyPlayerUuid) ? state.playerUuid : state.enemyPlayerUuid;
                    if (state.playerSleepMap.getOrDefault(sleepOpp, 0) > 0) {
                        yield sn + " had no effect — they're already asleep!";
                    }
                    // Unlike confuse, an extra of 0 here means the sleep never lands.
                    if (RNG.nextInt(100) < extra) {
                        state.setPlayerStatus(sleepOpp, BattleState.PlayerStatusKind.ASLEEP);
                        state.playerSleepMap.put(sleepOpp, 1);
                        yield sn + " worked! They fall asleep.";
                    }
                    yield sn + " had no effect!";
                }
                // PvE SLEEP: apply sleep to enemy (sleeping instead of attacking)
                // Enemies cannot sleep if they are already sleeping or immune
                if (state.isEnemyAsleep(enemyId) || state.isSleepImmune(enemyId)) {
                    yield sn + " had no effect — enemy is immune to sleep!";
                }
                if (RNG.nextInt(100) < extra) {
                    state.setEnemyStatus(enemyId, BattleState.StatusKind.SLEEP);
                    // Sleep always lasts one turn in both PvE and PvP.
                    state.enemySleepTurnsMap.put(enemyId, 1);
                    if (enemyId == state.primaryEnemyId)
                        state.enemySleepTurns = 1;
                    String sleepTargetName = state.enemyNames.getOrDefault(enemyId, "Enemy");
                    yield sn + " worked! " + sleepTargetName + " falls asleep.";
                }
                yield sn + " had no effect!";
            }

            // MULTI — rolls `extra` separate hits against the target
            case MULTI -> {
                float totalMultiDmg = 0f;
                float armor = readEnemyArmor(state, enemy) * state.rogueliteArmorScale;
                float reduction = Math.max(0.55f, 1f - armor * 0.04f);
                // In PvP the damage-taken factor is 1.
                float dtkMulti  = !state.isPvp && enemy != null ? MobLevelManager.getMobDamageTaken(enemy) : 1f;

                // Apply affinity modifiers in PvE
                float affMultMode = 1.0f;
                String affSuffixMulti = "";
                if (!state.isPvp && enemy != null && !state.isVirtualEnemy) {
                    Affinity mWeak = MobLevelManager.getMobWeakness(enemy);
                    Affinity mResist = MobLevelManager.getMobResistance(enemy);
                    // Affinity is judged only when the mob has both a weakness and a resistance;
                    // if either is null, no modifier applies.
                    if (mWeak != null && mResist != null) {
                        boolean hitsWeak = false, hitsResist = false;
                        for (Affinity skillAff : skill.getAffinities()) {
                            if (skillAff == mWeak)
                                hitsWeak = true;
                            if (skillAff == mResist)
                                hitsResist = true;
                        }
                        // Hitting both the weakness and the resistance cancels out to neutral.
                        if (!hitsWeak || !hitsResist) {
                            if (hitsResist) {
                                affMultMode = 0.5f;
                                affSuffixMulti = " [RESIST]";
                            } else if (hitsWeak) {
                                affMultMode = 1.3f;
                                affSuffixMulti = " [WEAK!]";
                                // A weakness hit knocks the enemy down for a turn unless it has
                                // sturdiness left.
                                int stM = state.enemySturdy.getOrDefault(enemy.method_5628(), 0);
                                if (stM <= 0)
                                    state.enemyDownTurns.put(enemy.method_5628(), 1);
                            }
                        }
                    }
                }

                // The hit count comes from extra; zero or a negative value deals no hits but still
                // reports.
                for (int i = 0; i < extra; i++) {
                    // Each hit rolls separately, and the affinity multiplier is fixed once for all
                    // hits.
                    float hit = skill.rollScaled(RNG) * scale * reduction * dtkMulti * affMultMode;

                    if (state.isPvp) {
                        float pvpHit = pvpApplyDamage(player, actor, state, hit, skill.getAffinities());
                        totalMultiDmg += pvpHit;
                    } else {
                        float vHpM = applyMagicDamageToEnemy(state, enemy, player, hit);
                        if (enemyId == state.entityNetworkId)
                            state.entityCurrentHp = vHpM;
                        state.enemyHpMap.put(enemyId, vHpM);
                        // In PvE the total counts computed damage, not HP actually removed.
                        totalMultiDmg += hit;
                    }
                }

                // ── Apply Lifestealer Kindness healing ──────────────────────────────
                applyKindnessLifesteal(player, actor, state, totalMultiDmg, skill);

                state.lastActionHitCount = extra;
                yield String.format("%s hit %d times for %.0f total!%s", sn, extra, totalMultiDmg, affSuffixMulti);
            }

            case BURN -> {
                // RED_BUSTER — 4 hits, then shatter a frozen target or try to apply Burn 4
                if (skill == LightnerSkill.RED_BUSTER) {
                    float armor = readEnemyArmor(state, enemy) * state.rogueliteArmorScale;
                    float reduction = Math.max(0.55f, 1f - armor * 0.04f);
                    float dtk = !state.isPvp && enemy != null ? MobLevelManager.getMobDamageTaken(enemy) : 1f;
                    float totalRedBuster = 0f;
                    float totalActual = 0f;

                    // Apply 4 hits with accumulated damage
                    for (int i = 0; i < 4; i++) {
                        float hit = skill.rollScaled(RNG) * scale * reduction * dtk;
                        totalRedBuster += hit;

                        if (state.isPvp) {
                            float pvpHit = pvpApplyDamage(player, actor, state, hit, skill.getAffinities());
                            totalActual += pvpHit;
                        } else {
                            float vHpM = applyMagicDamageToEnemy(state, enemy, player, hit);
                            if (enemyId == state.entityNetworkId)
                                state.entityCurrentHp = vHpM;
                            state.enemyHpMap.put(enemyId, vHpM);
                            totalActual += hit;
                        }
                    }

                    // Re-reads HP from the entity after the four hits so the stored values match
                    // the live entity.
                    if (!state.isPvp) {
                        if (enemyId == state.entityNetworkId)
                            state.entityCurrentHp = readEnemyHp(state, enemy);
                        state.enemyHpMap.put(enemyId, readEnemyHp(state, enemy));
                    }

                    // Shatter if the targeted enemy (or PvP opponent) is frozen
                    boolean targetIsFrozen = (state.isPvp) ?
                            state.playerFreezeMap.getOrDefault(actor.equals(state.enemyPlayerUuid) ? state.playerUuid : state.enemyPlayerUuid, 0) > 0 :
                            state.enemyFreezeTurnsMap.getOrDefault(enemyId, 0) > 0;

                    if (targetIsFrozen) {
                        if (state.isPvp) {
                            UUID opp = actor.equals(state.enemyPlayerUuid) ? state.playerUuid : state.enemyPlayerUuid;
                            state.playerFreezeMap.remove(opp);
                        } else {
                            state.enemyFreezeTurnsMap.remove(enemyId);
                            if (enemyId == state.primaryEnemyId) state.enemyFreezeTurns = 0;
                        }

                        if (!state.isPvp) {
                            // Shatter deals the four-hit total again, which doubles the damage.
                            float vHpFz = applyMagicDamageToEnemy(state, enemy, player, totalRedBuster);
                            if (enemyId == state.entityNetworkId) state.entityCurrentHp = vHpFz;
                            state.enemyHpMap.put(enemyId, vHpFz);
                            totalActual += totalRedBuster;
                        } else {
                            float shatterDmg = totalRedBuster;
                            float pvpShatter = pvpApplyDamage(player, actor, state, shatterDmg, skill.getAffinities());
                            totalActual += pvpShatter;
                        }

                        state.lastActionHitCount = 4;
                        yield String.format("✦ SHATTER! %s hit 4 times for %.0f total (doubled)!", sn, totalActual);
                    }

                    // Single burn chance after all 4 hits; burn-immune targets always miss
                    boolean burnHit = !state.burnImmune && (extra == 0 || RNG.nextInt(100) < extra);
                    if (burnHit) {
                        if (state.isPvp) {
                            UUID opp = actor.equals(state.enemyPlayerUuid) ? state.playerUuid : state.enemyPlayerUuid;
                            state.setPlayerStatus(opp, BattleState.PlayerStatusKind.BURN);
                            state.playerBurned.add(opp);
                        } else {
                            // Burn never drops below an existing higher level.
                            int newBurn = Math.max(state.enemyBurnTurnsMap.getOrDefault(enemyId, 0), 4);
                            state.setEnemyStatus(enemyId, BattleState.StatusKind.BURN);
                            state.enemyBurnTurnsMap.put(enemyId, newBurn);
                            if (enemyId == state.primaryEnemyId) state.enemyBurnTurns = newBurn;
                        }
                    }

                    state.lastActionHitCount = 4;
                    yield String.format("%s hit 4 times for %.0f total! %s", sn, totalActual,
                            burnHit ? "(Burn 4 applied!)" : "(Burn missed)");
                }

                // SoulMage BRA_SURGE — 4 hits on every enemy, each target with a chance of Burn 2
                if (skill == SoulMageSkill.BRA_SURGE) {
                    float totalSurge = 0f;
                    int surgeTargets = 0;

                    if (state.isVirtualEnemy) {
                        float armor = state.virtualArmor;
                        float reduction = Math.max(0.55f, 1f - armor * 0.04f);  // No dtk for virtual enemies

                        for (int hit = 0; hit < 4; hit++) {
                            float hitDmg = skill.rollScaled(RNG) * scale * reduction;
                            float vHpS = applyMagicDamageToEnemy(state, null, player, hitDmg);
                            state.entityCurrentHp = vHpS;
                            // Integer.MIN_VALUE is the map key used for the virtual enemy.
                            state.enemyHpMap.put(Integer.MIN_VALUE, vHpS);
                            totalSurge += hitDmg;
                        }
                        surgeTargets++;

                        // Single burn chance
                        if (!state.burnImmune) {
                            boolean applied = (extra == 0 || RNG.nextInt(100) < extra);
                            if (applied) {
                                int newBurn = Math.max(state.enemyBurnTurnsMap.getOrDefault(Integer.MIN_VALUE, 0), 2);
                                state.setEnemyStatus(Integer.MIN_VALUE, BattleState.StatusKind.BURN);
                                state.enemyBurnTurnsMap.put(Integer.MIN_VALUE, newBurn);
                                state.enemyBurnTurns = newBurn;
                            }
                        }
                    } else {
                        // Hit the primary enemy and every extra enemy, each with its own burn chance
                        class_3218 world = player.method_51469();
                        List<Integer> allEnemies = new ArrayList<>();
                        allEnemies.add(state.primaryEnemyId);
                        allEnemies.addAll(state.extraEnemyIds);

                        for (int eid : allEnemies) {
                            // In PvP e is null, so each id gets one pass at the opponent with no
                            // armor reduction.
                            class_1297 e = state.isPvp ? null : world.method_8469(eid);
                            // Dead or non-living entities are skipped.
                            if (!state.isPvp && !(e instanceof class_1309 le && le.method_5805()))
                                continue;

                            float armor = e instanceof class_1309 le ? (float) le.method_45325(class_5134.field_23724)
                                    * state.rogueliteArmorScale : 0f;
                            float reduction = Math.max(0.55f, 1f - armor * 0.04f);
                            float dtk = e instanceof class_1309 le ? MobLevelManager.getMobDamageTaken(le) : 1f;
                            float lastHp = 0f;

                            // Roll and apply 4 hits to this target
                            for (int hit = 0; hit < 4; hit++) {
                                float hitDmg = skill.rollScaled(RNG) * scale * reduction * dtk;
                                if (state.isPvp) {
                                    float pvpHit = pvpApplyDamage(player, actor, state, hitDmg, skill.getAffinities());
                                    totalSurge += pvpHit;
                                } else {
                                    if (e instanceof class_1309 le)
                                        lastHp = applyMagicDamageToEnemy(state, le, player, hitDmg);
                                    totalSurge += hitDmg;
                                }
                            }

                            if (!state.isPvp) {
                                // In PvE the last hit's returned HP is stored, which is 0 if no
                                // hit landed.
                                state.enemyHpMap.put(eid, lastHp);
                                if (eid == state.entityNetworkId)
                                    state.entityCurrentHp = lastHp;
                            }
                            surgeTargets++;

                            // Burn rolled once per target (single burn chance for the whole 4-hit set)
                            if (!state.burnImmune) {
                                boolean applied = (extra == 0 || RNG.nextInt(100) < extra);
                                if (applied) {
                                    int newBurn = Math.max(state.enemyBurnTurnsMap.getOrDefault(eid, 0), 2);
                                    state.setEnemyStatus(eid, BattleState.StatusKind.BURN);
                                    state.enemyBurnTurnsMap.put(eid, newBurn);
                                    if (eid == state.primaryEnemyId)
                                        state.enemyBurnTurns = newBurn;
                                }
                            }
                        }
                    }

                    state.lastActionHitCount = 4;
                    yield String.format("%s — 4 hits on %d target(s) for %.0f total! (Burn 2 chance)", sn, surgeTargets,
                            totalSurge);
                }

                // Standard BURN skills
                float dmg = rolled * scale;
                float armor = readEnemyArmor(state, enemy) * state.rogueliteArmorScale;
                float reduction = Math.max(0.55f, 1f - armor * 0.04f);
                float dtk = !state.isPvp && enemy != null ? MobLevelManager.getMobDamageTaken(enemy) : 1f;
                float finalDmgBurn = dmg * reduction * dtk;

                // Apply affinity modifiers before damage
                float[] affResultBurn = applyAffinityModifiers(state, enemy, skill, finalDmgBurn);
                finalDmgBurn = affResultBurn[0];
                String affSuffixBurn = affResultBurn[1] > 1.0f ? " [WEAK!]" :
                        affResultBurn[1] < 1.0f ? " [RESIST]" : "";

                // Apply damage
                float actualDealt = finalDmgBurn;
                if (state.isPvp) {
                    actualDealt = pvpApplyDamage(player, actor, state, finalDmgBurn, skill.getAffinities());
                } else {
                    float vHpB = applyMagicDamageToEnemy(state, enemy, player, finalDmgBurn);
                    if (enemyId == state.entityNetworkId)
                        state.entityCurrentHp = vHpB;
                    state.enemyHpMap.put(enemyId, vHpB);
                }

                // FIRE_O burns at level 4, FIRE_G at level 3, other burn skills at 2.
                int burnLevel = skill == PsiSkill.FIRE_O ? 4 : skill == PsiSkill.FIRE_G ? 3 : 2;

                // Check whether the targeted enemy (or PvP opponent) is frozen
                boolean targetIsFrozen = state.isPvp
                        ? state.playerFreezeMap.getOrDefault(actor.equals(state.enemyPlayerUuid) ? state.playerUuid : state.enemyPlayerUuid, 0) > 0
                        : state.enemyFreezeTurnsMap.getOrDefault(enemyId, 0) > 0;

                if (targetIsFrozen) {
                    // SHATTER applies the burn damage amount
                    float shatterDmg = finalDmgBurn;

                    if (state.isPvp) {
                        UUID opp = actor.equals(state.enemyPlayerUuid) ? state.playerUuid : state.enemyPlayerUuid;
                        state.playerFreezeMap.remove(opp);
                    } else {
                        state.enemyFreezeTurnsMap.remove(enemyId);
                        if (enemyId == state.primaryEnemyId)
                            state.enemyFreezeTurns = 0;
                    }

                    float actualShatter = shatterDmg;
                    if (!state.isPvp) {
                        float vHpFz = applyMagicDamageToEnemy(state, enemy, player, shatterDmg);
                        if (enemyId == state.entityNetworkId)
                            state.entityCurrentHp = vHpFz;
                        state.enemyHpMap.put(enemyId, vHpFz);
                    } else {
                        actualShatter = pvpApplyDamage(player, actor, state, shatterDmg, skill.getAffinities());
                    }

                    // The message reports the first hit plus the shatter damage.
                    yield String.format("✦ SHATTER! %s dealt %.0f damage! (Freeze+Burn destroyed!)", sn, actualDealt + actualShatter);
                }

                // Apply burn
                if (state.burnImmune) {
                    yield String.format("%s dealt %.0f damage! (Burn blocked — enemy is immune)%s", sn, actualDealt, affSuffixBurn);
                }

                // Burn is applied only in PvE; in PvP this branch skips setting player burn
                // status.
                boolean burnHit = extra == 0 || RNG.nextInt(100) < extra;
                if (burnHit) {
                    int current = state.enemyBurnTurnsMap.getOrDefault(enemyId, 0);
                    int finalLv = Math.max(current, burnLevel);
                    state.setEnemyStatus(enemyId, BattleState.StatusKind.BURN);
                    state.enemyBurnTurnsMap.put(enemyId, finalLv);
                    if (enemyId == state.primaryEnemyId)
                        state.enemyBurnTurns = finalLv;
                    yield String.format("%s dealt %.0f damage + Burn %d applied!%s", sn, actualDealt, finalLv, affSuffixBurn);
                }

                yield String.format("%s dealt %.0f damage! (Burn missed)%s", sn, actualDealt, affSuffixBurn);
            }

            case RAISE_THRESHOLD -> {
                if (state.isPvp) yield sn + " has no effect in PvP!";
                float raisePct = extra / 100f;
                // Extra is a percent; for example 20 adds 0.2 to the spare threshold.
                state.raiseSpareThreshold(enemyId, raisePct);
                float newThr = state.getSpareThreshold(enemyId);
                // Broadcast updated threshold to all clients via packet
                class_3222 sender = player.method_5682().method_3760().method_14602(actor);
                // If the actor is not an online player, no clients are sent the update.
                class_3324 pmRaise = sender != null ? sender.method_5682().method_3760() : null;
                if (pmRaise != null) {
                    for (UUID skPid : state.participantOrder) {
                        // Virtual party members have no client connection, so they are skipped.
                        if (skPid.equals(BattleState.PARTY_MEMBER_UUID)
                                || skPid.equals(BattleState.PARTY_MEMBER_UUID_2))
                            continue;
                        class_3222 skPp = pmRaise.method_14602(skPid);
                        if (skPp == null)
                            continue;
                        class_2540 buf = PacketByteBufs.create();
                        // Clients receive the new threshold as a float between 0 and 1.
                        buf.method_52941(newThr);
                        Net121.sendToClient(skPp, TurnBattleMod.SPARE_THRESHOLD_UPDATE, buf);
                    }
                }
                String raiseTargetName = state.enemyNames.getOrDefault(enemyId, state.entityName);
                String raiseMsg = state.isMercyEligibleById(enemyId)
                        ? String.format("%s! %s can be spared now! (+%d%%)", sn, raiseTargetName, extra)
                        : String.format("%s! %s mercy: %d%%.", sn, raiseTargetName, Math.round(state.getSpareThreshold(enemyId) * 100f));
                yield raiseMsg;
            }

            case SPARE -> {
                if (state.isPvp) yield sn + " has no effect in PvP!";
                float spareInc = extra / 100f;
                state.raiseSpareThreshold(enemyId, spareInc);
                float newSpareThr = state.getSpareThreshold(enemyId);
                // Broadcast updated threshold to all clients via packet
                class_3222 spareActor = player.method_5682().method_3760().method_14602(actor);
                class_3324 pmSpare = spareActor != null ? spareActor.method_5682().method_3760() : null;
                if (pmSpare != null) {
                    for (UUID skPid : state.participantOrder) {
                        if (skPid.equals(BattleState.PARTY_MEMBER_UUID)
                                || skPid.equals(BattleState.PARTY_MEMBER_UUID_2))
                            continue;
                        class_3222 skPp = pmSpare.method_14602(skPid);
                        if (skPp == null)
                            continue;
                        class_2540 buf = PacketByteBufs.create();
                        buf.method_52941(newSpareThr);
                        Net121.sendToClient(skPp, TurnBattleMod.SPARE_THRESHOLD_UPDATE, buf);
                    }
                }
                String skillTargetName = state.enemyNames.getOrDefault(enemyId, state.entityName);
                String thresholdMsg = state.isMercyEligibleById(enemyId)
                        ? String.format("%s! %s can be spared now! (+%d%%)", sn, skillTargetName, extra)
                        : String.format("%s! %s mercy: %d%%.", sn, skillTargetName, Math.round(state.getSpareThreshold(enemyId) * 100f));
                yield thresholdMsg;
            }

            // AOE does nothing on this path and only reports.
            case AOE -> sn + " had no effect.";
        };
    }
}
