package com.dalraria.turnbattle;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_5134;

public class BattleManager {

    // Set while a skill is applying its damage
    private static volatile boolean applyBattleDamage;

    private static final Random RNG;

    public static final Map<UUID, Float> TARGET_HEALTH;
    public static volatile boolean IS_ROLLING;

    /**
     * Resolves a skill ordinal to a skill, checks the unlock, level, TP/HP and PvP-heal gates,
     * pays the cost, builds the damage scale and applies the effect. It always returns a log line.
     * Gate failures return early with a message, before any TP or HP is spent.
     */
    private static String doSkill(class_3222 player, UUID actor, BattleState state,
                                   int skillOrdinal, int level, PlayerClass cls, int targetIdx,
                                   class_3218 level2) {
        // Initialize hit count for log multiplication; multi-hit skills set this > 1 in their branch
        state.lastActionHitCount = 1;
        // Non-player party members act through the host's state.
        boolean actorIsAnyPartyMember = actor.equals(BattleState.PARTY_MEMBER_UUID)
                || actor.equals(BattleState.PARTY_MEMBER_UUID_2);
        // Per-actor unlock set — used by the BattleSkill ordinal namespaces (1000+/2000+/
        // 3000+/4000+/5000+) to ensure the actor actually *knows* the skill before it fires.
        BattleData.PlayerProgress actorProg = BattleData.get(player.method_5682()).getOrCreate(actor);
        // Unlock names are looked up once here and shared by every ordinal band below. The Psi
        // band and the rogue path never read them.
        Set<String> actorSkills = resolveActorUnlockedSkills(player, state, actor, actorProg);

        BattleSkill skill;
        // Without a class, the skill comes from the rogue list. Party members use the host's uuid
        // for that lookup, since they have no list of their own.
        if (cls == null) {
            skill = getRogueSkillByIndex(player.method_5682(),
                    actorIsAnyPartyMember ? state.playerUuid : actor, skillOrdinal);
        } else if (skillOrdinal == -99) {
            // Vessel's action sentinel
            skill = VesselActionSkill.INSTANCE;
        } else if (skillOrdinal >= 5000 && skillOrdinal < 6000) {
            // Ori-exclusive skill, gated by unlock.
            int oOrd = skillOrdinal - 5000;
            OriSkill[] v = OriSkill.values();
            skill = oOrd < v.length ? v[oOrd] : null;
            // The unlock check matches the enum constant name against the unlock set. An offset
            // past the end of the enum gives null, which becomes "Invalid skill." below.
            if (skill != null && !actorSkills.contains(((Enum<?>) skill).name())) skill = null;
        } else if (skillOrdinal >= 4000 && skillOrdinal < 5000) {
            // Soul Mage-exclusive skill, gated by unlock.
            int smOrd = skillOrdinal - 4000;
            SoulMageSkill[] v = SoulMageSkill.values();
            skill = smOrd < v.length ? v[smOrd] : null;
            if (skill != null && !actorSkills.contains(((Enum<?>) skill).name())) skill = null;
        } else if (skillOrdinal >= 3000 && skillOrdinal < 4000) {
            // Lightner-exclusive skill, gated by unlock.
            int lOrd = skillOrdinal - 3000;
            LightnerSkill[] v = LightnerSkill.values();
            skill = lOrd < v.length ? v[lOrd] : null;
            if (skill != null && !actorSkills.contains(((Enum<?>) skill).name())) skill = null;
        } else if (skillOrdinal >= 2000 && skillOrdinal < 3000) {
            // Monster Skill — actor's race is MONSTER, or the actor is a party member; plus unlock.
            int mOrd = skillOrdinal - 2000;
            MonsterSkill[] v = MonsterSkill.values();
            skill = mOrd < v.length ? v[mOrd] : null;
            if (skill != null) {
                // The race check is skipped for party members, but they still need the unlock.
                // Example: ordinal 2003 is MonsterSkill index 3.
                boolean raceOk = actorIsAnyPartyMember || actorProg.playerRace == CharacterRace.MONSTER;
                if (!raceOk || !actorSkills.contains(((Enum<?>) skill).name())) skill = null;
            }
        } else if (skillOrdinal >= 1000 && skillOrdinal < 2000) {
            // Human Mage Skill — gated by the actor's chosen race on the PlayerProgress
            // (or by being a non-player party member). Inside that gate, additionally
            // require the actor to have actually unlocked the specific skill.
            int hOrd = skillOrdinal - 1000;
            HumanMageSkill[] v = HumanMageSkill.values();
            skill = hOrd < v.length ? v[hOrd] : null;
            if (skill != null) {
                // Same rule as the Monster band, but the race must be HUMAN. Example: ordinal 1000
                // is HumanMageSkill index 0.
                boolean raceOk = actorIsAnyPartyMember || actorProg.playerRace == CharacterRace.HUMAN;
                if (!raceOk || !actorSkills.contains(((Enum<?>) skill).name())) skill = null;
            }
        } else {
            // Standard PsiSkill ordinal — no unlock gate.
            PsiSkill[] v = PsiSkill.values();
            // Ordinals below 1000 and from 6000 up, apart from -99, land here. An index at or past
            // the enum length gives null.
            skill = skillOrdinal < v.length ? v[skillOrdinal] : null;
        }
        if (skill == null) return "Invalid skill.";

        // Hyper Goner: dynamic variant based on mob's weakness
        if (skill == MonsterSkill.HYPER_GONER) {
            // A virtual enemy has no world entity, so Hyper Goner keeps its default affinities
            // there.
            class_1309 hyperTarget = state.isVirtualEnemy ? null
                    : (level2.method_8469(state.primaryEnemyId) instanceof class_1309 le ? le : null);
            Affinity weakness = hyperTarget != null ? MobLevelManager.getMobWeakness(hyperTarget) : null;
            if (weakness != null) {
                final Affinity finalWeak = weakness;
                // This wrapper delegates everything to HYPER_GONER except the affinity, which
                // becomes the mob's weakness. Identity checks against MonsterSkill.HYPER_GONER no
                // longer match after this replacement.
                skill = new BattleSkill() {
                    @Override public String getDisplayName() { return MonsterSkill.HYPER_GONER.getDisplayName(); }
                    @Override public int getTpCost()        { return MonsterSkill.HYPER_GONER.getTpCost(); }
                    @Override public int getLevelRequired() { return MonsterSkill.HYPER_GONER.getLevelRequired(); }
                    @Override public SkillType getType()    { return MonsterSkill.HYPER_GONER.getType(); }
                    @Override public int getMinVal()        { return MonsterSkill.HYPER_GONER.getMinVal(); }
                    @Override public int getMaxVal()        { return MonsterSkill.HYPER_GONER.getMaxVal(); }
                    @Override public int getExtra()         { return MonsterSkill.HYPER_GONER.getExtra(); }
                    @Override public String getEffectDescription() { return MonsterSkill.HYPER_GONER.getEffectDescription(); }
                    @Override public int getOrdinal()       { return MonsterSkill.HYPER_GONER.getOrdinal(); }
                    @Override public Affinity[] getAffinities() { return new Affinity[]{finalWeak}; }
                };
            }
        }

        // Level gate — class skills only.
        if (cls != null && skill.getLevelRequired() > level)
            return "Can't use that yet.";

        // TP cost
        int actualTpCost = skill.getTpCost();
        // Thorn Ring: halve TP cost (rounded up)
        BattleData.PlayerProgress progForGimmick = BattleData.get(player.method_5682()).getOrCreate(actor);
        // Rounds up, so an odd cost still costs something. Example: 7 TP becomes ceil(3.5) = 4,
        // and 1 TP stays 1.
        if (resolveActorGimmick(player, state, actor, progForGimmick) == OffhandGimmick.THORN_RING)
            actualTpCost = (int) Math.ceil(actualTpCost * 0.5f);

        // Soul Resonator: a Soul Mage spends HP equal to the TP cost instead of TP.
        boolean resonatorHpCost = (cls == PlayerClass.SOUL_MAGE) &&
                state.offhandGimmicks.getOrDefault(actor, OffhandGimmick.NONE) == OffhandGimmick.SOUL_RESONATOR;
        if (resonatorHpCost) {
            float curHp = player.method_6032();
            // The actor's HP must be strictly above the cost. Equal HP is rejected, so paying
            // never reaches zero. The payment below also clamps to at least 1.
            if (curHp <= actualTpCost) return "Not enough HP!";
        } else {
            if (state.getTp(actor) < actualTpCost) return "Not enough TP!";
        }

        // PvP healing limit: each player may cast any healing spell at most 2 times per battle
        if (state.isPvp && skill.getType() == SkillType.HEAL) {
            // The use is counted as soon as this check passes, before the target is resolved. It
            // is not counted when the cast fails an earlier gate.
            if (state.pvpHealsUsed.getOrDefault(actor, 0) >= 2)
                return "No more healing spells left this battle!";
            state.pvpHealsUsed.merge(actor, 1, Integer::sum);
        }

        // Resolve heal target for healing/shield/buff skills (targetIdx >= 10 = party member)
        UUID healTarget = null;
        if ((skill.getType() == SkillType.HEAL || skill.getType() == SkillType.SHIELD
                || skill.getType() == SkillType.BUFF) && targetIdx >= 10) {
            // Index 10 maps to participantOrder[0], 11 to [1], and so on. Out of range leaves
            // healTarget null.
            int pidx = targetIdx - 10;
            if (pidx >= 0 && pidx < state.participantOrder.size())
                healTarget = state.participantOrder.get(pidx);
        }

        class_1309 enemy = null;
        int enemyId = -1;
        if (skill.getType() == SkillType.HEAL || skill.getType() == SkillType.SHIELD
                || skill.getType() == SkillType.BUFF) {
            // Heal, shield and buff skills take enemy slot 0 in PvE and no enemy in PvP. The id is
            // always the battle's main entity id.
            enemy = state.isPvp ? null : findEnemyByIndex(state, level2, 0);
            // enemyId = the battle target
            enemyId = state.entityNetworkId;
        } else {
            if (state.isPvp) {
                // The opponent is whichever side the actor is not on. This works for both the host
                // and the enemy player.
                UUID opponentUuid = actor.equals(state.enemyPlayerUuid)
                        ? state.playerUuid : state.enemyPlayerUuid;
                class_3222 opponent = player.method_5682()
                        .method_3760().method_14602(opponentUuid);
                enemy = opponent;
                enemyId = state.entityNetworkId;
                // A virtual-enemy PvP battle continues with a null enemy.
                if (enemy == null && !state.isVirtualEnemy) return "Opponent is gone!";
            } else {
                enemy = findEnemyByIndex(state, level2, targetIdx);
                enemyId = getEnemyIdByIndex(state, targetIdx);
                // Spy and Spare-family utility skills (RAISE_THRESHOLD, SPARE) don't
                // require a resolved target entity.
                if (enemy == null && !state.isVirtualEnemy
                        && skill.getType() != SkillType.SPY
                        && skill.getType() != SkillType.RAISE_THRESHOLD
                        && skill.getType() != SkillType.SPARE)
                    return "Target is gone!";
            }
        }
        // Spare-family skills fall back to the primary enemy id when no target id resolved.
        if ((skill.getType() == SkillType.RAISE_THRESHOLD
                || skill.getType() == SkillType.SPARE) && enemyId == -1) {
            // Spare-family skills still need an id, so they fall back to the primary enemy.
            enemyId = state.primaryEnemyId;
        }

        if (resonatorHpCost) {
            float newHp = Math.max(1.0f, player.method_6032() - actualTpCost);
            // IS_ROLLING is raised only around the HP set. The finally block clears it even if the
            // call throws. TARGET_HEALTH and participantHp then record the same new value.
            IS_ROLLING = true;
            try { player.method_6033(newHp); } finally { IS_ROLLING = false; }
            TARGET_HEALTH.put(actor, newHp);
            state.participantHp.put(actor, newHp);
        } else {
            // Bravery mend/channel skills: 50% chance to cost no TP.
            boolean braveryFreeTpChance = skill instanceof SoulMageSkill sms
                    && (sms == SoulMageSkill.BRA_MEND || sms == SoulMageSkill.BRA_MEND_P || sms == SoulMageSkill.BRA_MEND_PP || sms == SoulMageSkill.BRA_CHANNEL)
                    && level2.field_9229.method_43057() < 0.5f;
            // The free-TP chance draws from the world's random source, not RNG.
            if (!braveryFreeTpChance) {
                state.addTp(actor, -actualTpCost);
            }
            // TP is broadcast even when the cast was free, so clients stay in sync.
            BattleNetworking.broadcastSharedTp(state, player.method_5682().method_3760());
        }

        // PSI Processor: doubles Psi skill damage
        boolean psiDouble = (cls == PlayerClass.PSI_USER) &&
                state.offhandGimmicks.getOrDefault(actor, OffhandGimmick.NONE) == OffhandGimmick.PSI_PROCESSOR;

        // Magic scale — actor's MAG stat adds 1.7% spell damage per point (player or party member).
        BattleData dataForMagic = BattleData.get(player.method_5682());
        // progForMagic is the host's progress. It is passed into both the stat lookup and the
        // weapon-stat lookup below.
        BattleData.PlayerProgress progForMagic = dataForMagic.getOrCreate(state.playerUuid);
        BattleData.PlayerProgress actorProgForMagic = dataForMagic.getOrCreate(actor);
        // The final argument 2 selects the stat named MAG in the comment above.
        int actorMagic = resolveActorStat(player, state, actor, progForMagic, actorProgForMagic, 2);
        // Elemental Stab — multiply by 1.5× when actor's weapon shares an affinity
        // with this skill. Stacks multiplicatively with psiDouble/MAG/freeze.
        boolean stab = false;
        WeaponStats actorWsForStab = resolveActorWeaponStats(player, actor, state, progForMagic);
        // Worked scale: PSI Processor (×2), MAG 10 (×1.17), a shared weapon element (×1.5) and not
        // frozen give 2 × 1.17 × 1.5 = 3.51. Frozen halves that to 1.755.
        if (actorWsForStab != null) {
            for (Affinity skillAff : skill.getAffinities()) {
                if (actorWsForStab.hasElement(skillAff)) { stab = true; break; }
            }
        }
        // Freeze halves outgoing damage from frozen actor for the duration of the freeze
        float scale = (psiDouble ? 2.0f : 1.0f) * (1.0f + actorMagic * 0.017f)
                * (stab ? 1.5f : 1.0f)
                * (state.playerFreezeMap.getOrDefault(actor, 0) > 0 ? 0.5f : 1.0f);

        // Confusion: 15% chance to hit self instead of enemy (applies to both players and party members)
        if (state.playerConfusionMap.getOrDefault(actor, 0) > 0 && RNG.nextInt(100) < 15) {
            // The self-hit uses the full scale, including the Processor, MAG, element and freeze
            // multipliers.
            float selfDmg = skill.rollScaled(RNG) * scale;
            class_3324 pmConf = player.method_5682().method_3760();
            float curHp = getBattleHpFor(state, actor, pmConf);
            // There is no floor here, so HP may go to zero or below, unlike the Resonator payment.
            float newHp = curHp - selfDmg;  // self-hit allowed to down player
            setBattleHpFor(state, actor, newHp, pmConf);
            String confusedName = state.participantNames.getOrDefault(actor, getPlayerDisplayName(player));
            return String.format("%s is confused and hurts themselves for %.0f damage!", confusedName, selfDmg);
        }

        // The flag stays on for every damage and heal branch below, and the finally block resets
        // it on every return. The confusion self-hit returns before this point and is not flagged.
        applyBattleDamage = true;
        try {
            // Dual Heal — heal all allies by the same rolled amount (Kindness: +25%)
            if (skill == LightnerSkill.DUAL_HEAL) {
                int healVal = skill.rollScaled(RNG);
                BattleData kindData = BattleData.get(player.method_5682());
                BattleData.PlayerProgress kindProg = kindData.getOrCreate(state.playerUuid);
                float kindnessBonus = (kindProg.soulType == SoulType.KINDNESS) ? 1.25f : 1.0f;
                float total = 0.0f; int count = 0;
                for (UUID pid : state.participantOrder) {
                    // Heals are multiplied by the same scale as damage, then by Kindness. Kindness
                    // is read from the host's soul type, not the actor's.
                    float heal = healVal * scale * kindnessBonus;
                    class_3324 pmH1 = player.method_5682().method_3760();
                    if (pid.equals(BattleState.PARTY_MEMBER_UUID) || pid.equals(BattleState.PARTY_MEMBER_UUID_2)) {
                        float cur = getBattleHpFor(state, pid, pmH1);
                        float max = state.participantMaxHp.getOrDefault(pid, 1f);
                        // Only the part that fits under max HP is counted toward the total.
                        // Example: a heal of 20 at 90/100 adds 10.
                        float added = Math.min(heal, Math.max(0, max - cur));
                        applyDownableHeal(state, pid, heal, pmH1);
                        total += added;
                    } else {
                        class_3222 target = pmH1.method_14602(pid);
                        if (target != null) {
                            float cur = getBattleHpFor(state, pid, pmH1);
                            float added = Math.min(heal, Math.max(0, target.method_6063() - cur));
                            applyDownableHeal(state, pid, heal, pmH1);
                            total += added;
                        }
                    }
                    // Players not found online are still counted. This lowers the average shown.
                    count++;
                }
                // Example: 30 HP actually restored across 3 members gives 10. Math.max keeps an
                // empty order from dividing by zero.
                float avgHeal = total / Math.max(1, count);
                boolean firstHeal = true;
                for (UUID pid : state.participantOrder) {
                    // Only the first broadcast carries firstHeal = true.
                    BattleNetworking.broadcastHeal(state, player.method_5682().method_3760(), pid, avgHeal, firstHeal);
                    firstHeal = false;
                }
                return String.format("Dual Heal! Restored ~%.0f HP to all %d members!", avgHeal, count);
            }

            // ── AOE skills: hit all living enemies (PvE), or the opponent (PvP) ──
            if (skill.getType() == SkillType.AOE) {
                // Multi-hit AOE: extra is the hit count; each hit rolls independently.
                int hits = skill.getExtra() > 0 ? skill.getExtra() : 1;
                float totalDmg = 0.0f;

                if (state.isVirtualEnemy) {
                    float armor = state.virtualArmor;
                    // Armor factor: armor 5 gives 0.8. The 0.55 floor is reached at armor 11.25
                    // and above.
                    float factor = Math.max(0.55f, 1.0f - armor * 0.04f);
                    for (int h = 0; h < hits; h++) {
                        float dmg = skill.rollScaled(RNG) * scale * factor;
                        state.virtualHp = Math.max(0, state.virtualHp - dmg);
                        // Lives are checked after every hit, so one multi-hit cast can take
                        // several lives. A restore resets HP to full and clears the spare
                        // thresholds.
                        if (state.virtualHp <= 0 && state.bossLivesRemaining > 0) {
                            state.bossLivesRemaining--;
                            state.spareHpThreshold = 0f;
                            state.enemySpareThresholds.clear();
                            float restore = state.entityMaxHp;
                            state.virtualHp = restore;
                            broadcastLifeLost(state, state.entityName + " lost a life! "
                                    + state.bossLivesRemaining + " " + (state.bossLivesRemaining == 1 ? "life" : "lives") + " remaining!",
                                    player.method_5682());
                        }
                        // The total sums rolled damage, not HP actually removed, so overkill and
                        // damage absorbed by life loss still count.
                        totalDmg += dmg;
                    }
                    state.entityCurrentHp = state.virtualHp;
                    // Integer.MIN_VALUE is the enemyHpMap key for the virtual enemy.
                    state.enemyHpMap.put(Integer.MIN_VALUE, state.virtualHp);
                    applyKindnessLifesteal(player, actor, state, totalDmg, skill);
                    // This path leaves lastActionHitCount at 1, even for multi-hit skills.
                    return String.format("%s hit for %.0f total!", skill.getDisplayName(), totalDmg);
                }

                if (state.isPvp) {
                    for (int h = 0; h < hits; h++) {
                        float dmg = skill.rollScaled(RNG) * scale;
                        float actualHitDmg = pvpApplyDamage(player, actor, state, dmg, skill.getAffinities());
                        totalDmg += actualHitDmg;
                    }
                    applyKindnessLifesteal(player, actor, state, totalDmg, skill);
                    state.lastActionHitCount = hits;
                    if (hits > 1) {
                        return String.format("%s — %d hits for %.0f total!", skill.getDisplayName(), hits, totalDmg);
                    }
                    return String.format("%s hit for %.0f total!", skill.getDisplayName(), totalDmg);
                }

                List<Integer> allIds = new ArrayList<>();
                // The primary enemy comes first, then the extras in stored order.
                allIds.add(state.primaryEnemyId);
                allIds.addAll(state.extraEnemyIds);
                int targetsHit = 0;
                for (int eid : allIds) {
                    class_1297 ent = level2.method_8469(eid);
                    // Missing or dead entities are skipped and not counted as targets.
                    if (!(ent instanceof class_1309 le) || !le.method_5805()) continue;
                    targetsHit++;
                    float armor = (float) le.method_45325(class_5134.field_23724)
                            * state.rogueliteArmorScale;
                    float factor = Math.max(0.55f, 1.0f - armor * 0.04f);
                    float dtm = MobLevelManager.getMobDamageTaken(le);
                    // Only the multiplier (index 1) is taken, from a base of 1.0. The affinity is
                    // then applied to each hit's own roll.
                    float[] affAoe = applyAffinityModifiers(state, le, skill, 1.0f);
                    float affMult = affAoe[1];
                    float dmgThis = 0f;
                    float lastHp = le.method_6032();
                    for (int h = 0; h < hits; h++) {
                        float dmg = skill.rollScaled(RNG) * scale * factor * dtm * affMult;
                        // lastHp keeps the value returned after the final hit. That is the value
                        // stored for this enemy.
                        lastHp = applyMagicDamageToEnemy(state, le, player, dmg);
                        dmgThis += dmg;
                    }
                    totalDmg += dmgThis;
                    if (eid == state.entityNetworkId) state.entityCurrentHp = lastHp;
                    state.enemyHpMap.put(eid, lastHp);
                }
                applyKindnessLifesteal(player, actor, state, totalDmg, skill);
                state.lastActionHitCount = hits; // per-target multiplier for the panel
                if (hits > 1) {
                    // The hit count shown is hits × targets. Example: 3 hits on 2 targets reads "6
                    // hits".
                    return String.format("%s — %d hits on %d target(s) for %.0f total!", skill.getDisplayName(), hits * targetsHit, targetsHit, totalDmg);
                }
                return String.format("%s hit %d target(s) for %.0f total!", skill.getDisplayName(), targetsHit, totalDmg);
            }

            // ── Random multi-hit skills: 2 hits on a random target each ──────────────────────
            // Covers DAMAGE/BYPASS skills with extra == 2 and the Fire B/G/O burn skills.
            // Each of the 2 hits rolls independently. Result always shows merged damage.
            boolean isBurnMultiRandom = skill == PsiSkill.FIRE_B
                    || skill == PsiSkill.FIRE_G || skill == PsiSkill.FIRE_O;
            // extra == 2 marks the two-hit DAMAGE/BYPASS skills. The Fire B/G/O skills use extra
            // as burn chance instead, so they are listed by identity.
            boolean isMultiRandom = (skill.getExtra() == 2
                    && (skill.getType() == SkillType.DAMAGE || skill.getType() == SkillType.BYPASS))
                    || isBurnMultiRandom;

            if (isMultiRandom) {
                // PvP path
                if (state.isPvp) {
                    float total = 0f;
                    for (int i = 0; i < 2; i++) {
                        float dmg;
                        if (skill.getType() == SkillType.BYPASS) {
                            dmg = skill.rollScaled(RNG) * scale;
                        } else {
                            // PvP armor comes from the enemy when one is resolved, otherwise 0,
                            // which gives factor 1.
                            float armor = enemy != null
                                    ? readEnemyArmor(state, enemy) * state.rogueliteArmorScale : 0f;
                            float factor = Math.max(0.55f, 1.0f - armor * 0.04f);
                            dmg = skill.rollScaled(RNG) * scale * factor;
                        }
                        float actualHitDmg = pvpApplyDamage(player, actor, state, dmg, skill.getAffinities());
                        total += actualHitDmg;
                    }
                    if (isBurnMultiRandom) {
                        // Burn chance is the skill's extra (0 = always); burn immunity blocks it.
                        int burnChance = skill.getExtra();
                        // A burn chance of 0 means the burn always lands. Otherwise it lands when
                        // nextInt(100) is below the chance.
                        if (!state.burnImmune
                                && (burnChance == 0 || RNG.nextInt(100) < burnChance)) {
                            // Burn the actor's opponent.
                            UUID opUuid = actor.equals(state.enemyPlayerUuid)
                                    ? state.playerUuid : state.enemyPlayerUuid;
                            state.setPlayerStatus(opUuid, BattleState.PlayerStatusKind.BURN);
                            state.playerBurned.add(opUuid);
                        }
                    }
                    String suffix = isBurnMultiRandom ? " (fire damage)"
                            : (skill.getType() == SkillType.BYPASS ? " (armor ignored)" : "");
                    state.lastActionHitCount = 2;
                    return String.format("%s struck twice for %.0f total!%s", skill.getDisplayName(), total, suffix);
                }

                // PvE path — 2 independent rolls, each on a random living target
                float total = 0f;
                Set<Integer> hitEnemyIds = new LinkedHashSet<>(); // unique targets hit (for burn)
                if (state.isVirtualEnemy) {
                    float armor = state.virtualArmor;
                    float factor = Math.max(0.55f, 1.0f - armor * 0.04f);
                    for (int i = 0; i < 2; i++) {
                        float dmg = skill.getType() == SkillType.BYPASS
                                ? skill.rollScaled(RNG) * scale
                                : skill.rollScaled(RNG) * scale * factor;
                        // The virtual enemy takes both hits. Lives are handled as in the AOE
                        // virtual path.
                        state.virtualHp = Math.max(0, state.virtualHp - dmg);
                        if (state.virtualHp <= 0 && state.bossLivesRemaining > 0) {
                            state.bossLivesRemaining--;
                            state.spareHpThreshold = 0f;
                            state.enemySpareThresholds.clear();
                            float restore = state.entityMaxHp;
                            state.virtualHp = restore;
                            broadcastLifeLost(state, state.entityName + " lost a life! "
                                    + state.bossLivesRemaining + " " + (state.bossLivesRemaining == 1 ? "life" : "lives") + " remaining!",
                                    player.method_5682());
                        }
                        total += dmg;
                    }
                    // The sentinel lets the burn loop below key the virtual enemy the same way
                    // enemyHpMap does.
                    hitEnemyIds.add(Integer.MIN_VALUE); // virtual enemy sentinel
                    state.entityCurrentHp = state.virtualHp;
                    state.enemyHpMap.put(Integer.MIN_VALUE, state.virtualHp);
                } else {
                    List<Integer> living = new ArrayList<>();
                    living.add(state.primaryEnemyId);
                    living.addAll(state.extraEnemyIds);
                    // The living list is built once, before either hit.
                    living.removeIf(id -> {
                        class_1297 e = level2.method_8469(id);
                        return !(e instanceof class_1309 l) || !l.method_5805();
                    });
                    if (!living.isEmpty()) {
                        for (int i = 0; i < 2; i++) {
                            // Targets are picked with replacement, so both hits can land on the
                            // same enemy. If the first hit kills a target, a second pick of it is
                            // skipped, leaving one hit.
                            int eid = living.get(RNG.nextInt(living.size()));
                            class_1297 ent = level2.method_8469(eid);
                            if (!(ent instanceof class_1309 le) || !le.method_5805()) continue;
                            float dmg;
                            if (skill.getType() == SkillType.BYPASS) {
                                dmg = skill.rollScaled(RNG) * scale * MobLevelManager.getMobDamageTaken(le);
                            } else {
                                float armor = (float) le.method_45325(class_5134.field_23724)
                                        * state.rogueliteArmorScale;
                                float factor = Math.max(0.55f, 1.0f - armor * 0.04f);
                                dmg = skill.rollScaled(RNG) * scale * factor
                                        * MobLevelManager.getMobDamageTaken(le);
                            }
                            // Affinity is applied after armor and damage-taken, and the result
                            // replaces dmg before it is applied.
                            float[] affMr = applyAffinityModifiers(state, le, skill, dmg); dmg = affMr[0];
                            float vHMr = applyMagicDamageToEnemy(state, le, player, dmg);
                            total += dmg;
                            // hitEnemyIds is a set, so hitting the same target twice counts it
                            // once in the message and in the burn.
                            hitEnemyIds.add(eid);
                            if (eid == state.entityNetworkId) state.entityCurrentHp = vHMr;
                            // Persist to the side-table so the next turn's enemy-targeting actors
                            // see the up-to-date HP for this target.
                            state.enemyHpMap.put(eid, vHMr);
                        }
                    }
                }

                // Burn (fire elementals only) — scale by power: B=II, G=III, O=IV
                if (isBurnMultiRandom) {
                    // Example: FIRE_O burns for 4, FIRE_G for 3 and FIRE_B for 2.
                    int burnLevel = skill == PsiSkill.FIRE_O ? 4 : skill == PsiSkill.FIRE_G ? 3 : 2;
                    int burnChance = skill.getExtra();
                    boolean burnApplied = false;
                    if (!state.burnImmune
                            && (burnChance == 0 || RNG.nextInt(100) < burnChance)) {
                        burnApplied = true;
                        for (int eid2 : hitEnemyIds) {
                            // Max keeps a longer existing burn, so a weaker cast never shortens
                            // it.
                            int newBurn2 = Math.max(state.enemyBurnTurnsMap.getOrDefault(eid2, 0), burnLevel);
                            state.setEnemyStatus(eid2, BattleState.StatusKind.BURN);
                            state.enemyBurnTurnsMap.put(eid2, newBurn2);
                            // enemyBurnTurns mirrors the map entry only for the primary enemy.
                            if (eid2 == state.primaryEnemyId) state.enemyBurnTurns = newBurn2;
                        }
                    }
                    // This return leaves lastActionHitCount at 1.
                    return String.format("%s hit %d target(s) for %.0f total! %s",
                            skill.getDisplayName(), hitEnemyIds.size(), total,
                            burnApplied ? "(Burn " + burnLevel + " applied!)" : "(Burn missed)");
                }

                String suffix = skill.getType() == SkillType.BYPASS ? " (armor ignored)" : "";
                state.lastActionHitCount = 2; // PvE 2-hit random
                return String.format("%s struck twice for %.0f total!%s",
                        skill.getDisplayName(), total, suffix);
            }

            // ── Non-multihit: single application of applySkill() ─────────────────────────────
            class_1309 fEnemy = enemy; int fEnemyId = enemyId; UUID fHealTarget = healTarget;
            // Every other skill type, including spy and spare, goes through applySkill with the
            // resolved target and scale.
            return applySkill(player, actor, fEnemy, fEnemyId, state, skill, scale, fHealTarget);
        } finally {
            // Cleared in finally so an exception or any early return never leaves the damage flag
            // set.
            applyBattleDamage = false;
        }
    }

}
