package com.dalraria.turnbattle;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import net.minecraft.class_1309;
import net.minecraft.class_1428;
import net.minecraft.class_1430;
import net.minecraft.class_1431;
import net.minecraft.class_1438;
import net.minecraft.class_1439;
import net.minecraft.class_1452;
import net.minecraft.class_1454;
import net.minecraft.class_1462;
import net.minecraft.class_1463;
import net.minecraft.class_1472;
import net.minecraft.class_1473;
import net.minecraft.class_1474;
import net.minecraft.class_1477;
import net.minecraft.class_1481;
import net.minecraft.class_1495;
import net.minecraft.class_1498;
import net.minecraft.class_1500;
import net.minecraft.class_1501;
import net.minecraft.class_1510;
import net.minecraft.class_1528;
import net.minecraft.class_1542;
import net.minecraft.class_1545;
import net.minecraft.class_1548;
import net.minecraft.class_1549;
import net.minecraft.class_1551;
import net.minecraft.class_1560;
import net.minecraft.class_1564;
import net.minecraft.class_1571;
import net.minecraft.class_1576;
import net.minecraft.class_1577;
import net.minecraft.class_1584;
import net.minecraft.class_1589;
import net.minecraft.class_1593;
import net.minecraft.class_1604;
import net.minecraft.class_1606;
import net.minecraft.class_1613;
import net.minecraft.class_1614;
import net.minecraft.class_1621;
import net.minecraft.class_1627;
import net.minecraft.class_1628;
import net.minecraft.class_1632;
import net.minecraft.class_1639;
import net.minecraft.class_1640;
import net.minecraft.class_1641;
import net.minecraft.class_1642;
import net.minecraft.class_173;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_181;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3986;
import net.minecraft.class_4019;
import net.minecraft.class_4760;
import net.minecraft.class_4985;
import net.minecraft.class_52;
import net.minecraft.class_5321;
import net.minecraft.class_5419;
import net.minecraft.class_5776;
import net.minecraft.class_7260;
import net.minecraft.class_8567;

public class BattleManager {

    /**
     * Spawns drops for an enemy defeated in battle. Nothing drops unless killed is true. The
     * entity's own loot table is used when it resolves to a table other than the empty one;
     * otherwise the hand-written per-type drops below apply. killer may be null, in which case a
     * damage source with no attacker is used and the attacker and player loot parameters are left
     * empty.
     */
    private static void dropBattleLoot(class_1309 entity, class_3218 world, boolean killed, class_3222 killer) {
        if (!killed) return;
        class_5321<class_52> key = entity.method_5989();
        class_2960 lootTableId = key.method_29177();
        // A key with a null id, or a key that resolves to the empty table, drops to the fallback
        // list instead of producing nothing.
        if (lootTableId != null) {
            class_52 lootTable = world.method_8503().method_58576().method_58295(key);
            if (lootTable != class_52.field_948) {
                class_8567.class_8568 builder = new class_8567.class_8568(world)
                    .method_51874(class_181.field_1226, entity)
                    .method_51874(class_181.field_24424, entity.method_19538())
                    .method_51874(class_181.field_1231, killer != null ? world.method_48963().method_48802(killer) : world.method_48963().method_48830())
                    .method_51877(class_181.field_1233, killer)
                    .method_51877(class_181.field_1230, killer);
                // The entity loot context requires the entity, origin and damage source parameters
                // set above; the killer entries are optional, so passing null is allowed.
                class_8567 params = builder.method_51875(class_173.field_1173);
                List<class_1799> drops = lootTable.method_51878(params);
                for (class_1799 stack : drops) {
                    if (stack.method_7960()) continue;
                    class_1542 ie = new class_1542(world, entity.method_23317(), entity.method_23318(), entity.method_23321(), stack);
                    // Each dropped item waits 10 ticks before it can be picked up, in both the
                    // loot-table path and the fallback path.
                    ie.method_6982(10);
                    world.method_8649(ie);
                }
                // Returning here keeps the fallback drops from being added on top of the
                // loot-table drops.
                return;
            }
        }

        // Fallback drops when the entity has no usable loot table
        Random rng = new Random();
        List<class_1799> drops = new ArrayList<>();

        // The first matching instanceof wins, so a subtype must be tested before its supertype or
        // the supertype's drops would shadow it. Counts from nextInt(n) range 0..n-1, and stack()
        // turns a count of 0 into an empty stack that is skipped later, so e.g. nextInt(3) gives
        // 0, 1 or 2 items with a one-in-three chance of none.
        if (entity instanceof class_1642
                || entity instanceof class_1576
                || entity instanceof class_1641) {
            drops.add(stack(class_1802.field_8511,   rng.nextInt(3)));

        } else if (entity instanceof class_1551) {
            drops.add(stack(class_1802.field_8511,   rng.nextInt(3)));
            if (rng.nextFloat() < 0.05f) drops.add(stack(class_1802.field_27022, 1));
            if (rng.nextFloat() < 0.085f) drops.add(stack(class_1802.field_8547, 1));

        } else if (entity instanceof class_1613) {
            drops.add(stack(class_1802.field_8606,   rng.nextInt(3)));
            drops.add(stack(class_1802.field_8107,   rng.nextInt(3)));

        } else if (entity instanceof class_1627) {
            drops.add(stack(class_1802.field_8606,   rng.nextInt(3)));
            drops.add(stack(class_1802.field_8107,   rng.nextInt(3)));
            if (rng.nextBoolean())                   drops.add(new class_1799(class_1802.field_8087, 1));

        } else if (entity instanceof class_1639) {
            drops.add(stack(class_1802.field_8713,   rng.nextInt(2)));
            drops.add(stack(class_1802.field_8606,   rng.nextInt(3)));
            if (rng.nextFloat() < 0.10f) drops.add(stack(class_1802.field_8791, 1));

        } else if (entity instanceof class_1548) {
            drops.add(stack(class_1802.field_8054,   rng.nextInt(3)));

        } else if (entity instanceof class_1628
                || entity instanceof class_1549) {
            drops.add(stack(class_1802.field_8276,   rng.nextInt(3)));
            if (rng.nextFloat() < 0.333f) drops.add(stack(class_1802.field_8680, 1));

        } else if (entity instanceof class_1560) {
            // Always 1 or 2, never 0.
            int count = 1 + rng.nextInt(2);
            drops.add(stack(class_1802.field_8634, count));

        } else if (entity instanceof class_1545) {
            if (rng.nextFloat() < 0.5f) drops.add(stack(class_1802.field_8894, 1));

        } else if (entity instanceof class_1571) {
            drops.add(stack(class_1802.field_8054,   rng.nextInt(3)));
            if (rng.nextBoolean())                   drops.add(stack(class_1802.field_8070, 1));

        } else if (entity instanceof class_1621 slime) {
            // Only the smallest sizes drop; size 1 gives nextInt(3), so 0 to 2 items. A size of -1
            // or lower would make the bound 1 or less: -1 gives nextInt(1), always 0, and -2 or
            // below throws IllegalArgumentException.
            int size = slime.method_7152();
            if (size <= 1) {
                drops.add(stack(class_1802.field_8777, rng.nextInt(size + 2)));
            }
        // Larger sizes drop nothing

        } else if (entity instanceof class_1589 magma) {
            int size = magma.method_7152();
            if (size <= 1) {
                drops.add(stack(class_1802.field_8135, rng.nextInt(size + 2)));
            }

        } else if (entity instanceof class_1640) {
            // A few random picks from this pool
            class_1792[] witchDrops = {
                class_1802.field_8601, class_1802.field_8479, class_1802.field_8725,
                class_1802.field_8680, class_1802.field_8469, class_1802.field_8054, class_1802.field_8600
            };
            // 1 to 3 picks, each of 1 to 3 items; the same item can be picked more than once,
            // which gives separate stacks.
            int numDrops = 1 + rng.nextInt(3);
            for (int i = 0; i < numDrops; i++) {
                drops.add(stack(witchDrops[rng.nextInt(witchDrops.length)], 1 + rng.nextInt(3)));
            }

        } else if (entity instanceof class_1604) {
            drops.add(stack(class_1802.field_8107,   rng.nextInt(3)));

        } else if (entity instanceof class_1632) {
            if (rng.nextFloat() < 0.5f) drops.add(stack(class_1802.field_8687, 1));

        } else if (entity instanceof class_1564) {
            drops.add(stack(class_1802.field_8288,   1));
            if (rng.nextFloat() < 0.5f) drops.add(stack(class_1802.field_8687, 1));

        } else if (entity instanceof class_1593) {
            if (rng.nextBoolean())                   drops.add(stack(class_1802.field_8614, 1));

        } else if (entity instanceof class_1577) {
            drops.add(stack(class_1802.field_8662,   1 + rng.nextInt(2)));
            if (rng.nextBoolean())                   drops.add(stack(class_1802.field_8434, 1));

        } else if (entity instanceof class_1528) {
            drops.add(stack(class_1802.field_8137,   1));

        } else if (entity instanceof class_1510) {
            // No fallback drops

        } else if (entity instanceof class_1606) {
            if (rng.nextFloat() < 0.5f) drops.add(stack(class_1802.field_8815, 1));

        } else if (entity instanceof class_1584) {
            drops.add(stack(class_1802.field_8175,   1));

        } else if (entity instanceof class_4760) {
            drops.add(stack(class_1802.field_8389,   2 + rng.nextInt(3)));
            if (rng.nextBoolean())
                drops.add(stack(class_1802.field_8745, 1));

        } else if (entity instanceof class_5419) {
            drops.add(stack(class_1802.field_8695,   1));

        } else if (entity instanceof class_1614) {
            // No fallback drops

        } else if (entity instanceof class_7260) {
            drops.add(stack(class_1802.field_37525,  1));

        } else if (entity instanceof class_1452) {
            drops.add(stack(class_1802.field_8389,   1 + rng.nextInt(3)));

        } else if (entity instanceof class_1430
                || entity instanceof class_1438) {
            drops.add(stack(class_1802.field_8046,   1 + rng.nextInt(3)));
            drops.add(stack(class_1802.field_8745,   rng.nextInt(3)));

        } else if (entity instanceof class_1472 sheep) {
            drops.add(stack(class_1802.field_8748,   1 + rng.nextInt(2)));
            // Wool matching the sheep's color
            class_1792 woolItem;
            // Any color not listed, including the one mapped by default, gets the default wool
            // item.
            switch (sheep.method_6633()) {
                case field_7946: woolItem = class_1802.field_19045; break;
                case field_7958: woolItem = class_1802.field_19046; break;
                case field_7951: woolItem = class_1802.field_19047; break;
                case field_7947: woolItem = class_1802.field_19048; break;
                case field_7961: woolItem = class_1802.field_19049; break;
                case field_7954: woolItem = class_1802.field_19050; break;
                case field_7944: woolItem = class_1802.field_19051; break;
                case field_7967: woolItem = class_1802.field_19052; break;
                case field_7955: woolItem = class_1802.field_19053; break;
                case field_7945: woolItem = class_1802.field_19054; break;
                case field_7966: woolItem = class_1802.field_19055; break;
                case field_7957: woolItem = class_1802.field_19056; break;
                case field_7942: woolItem = class_1802.field_19057; break;
                case field_7964: woolItem = class_1802.field_19058; break;
                case field_7963: woolItem = class_1802.field_19059; break;
                default:         woolItem = class_1802.field_19044; break;
            }
            drops.add(stack(woolItem, 1));

        } else if (entity instanceof class_1428) {
            drops.add(stack(class_1802.field_8726,   1));
            drops.add(stack(class_1802.field_8153,   rng.nextInt(3)));

        } else if (entity instanceof class_1477
                || entity instanceof class_5776) {
            // The second type takes precedence in the item choice because both types share this
            // branch.
            drops.add(stack(entity instanceof class_5776 ? class_1802.field_28410 : class_1802.field_8794,
                            1 + rng.nextInt(3)));

        } else if (entity instanceof class_1463) {
            drops.add(stack(class_1802.field_8504,   rng.nextInt(2)));
            drops.add(stack(class_1802.field_8245,   rng.nextInt(2)));
            if (rng.nextFloat() < 0.10f) drops.add(stack(class_1802.field_8073, 1));

        } else if (entity instanceof class_1481) {
            drops.add(stack(class_1802.field_8158,   rng.nextInt(3)));

        } else if (entity instanceof class_4019) {
            // No fallback drops

        } else if (entity instanceof class_4985) {
            drops.add(stack(class_1802.field_8276,   2 + rng.nextInt(4)));

        } else if (entity instanceof class_1431) {
            drops.add(stack(class_1802.field_8429,   1 + rng.nextInt(3)));

        } else if (entity instanceof class_1462) {
            drops.add(stack(class_1802.field_8209,   1 + rng.nextInt(3)));

        } else if (entity instanceof class_1454) {
            drops.add(stack(class_1802.field_8323,   1));

        } else if (entity instanceof class_1474) {
            drops.add(stack(class_1802.field_8846,   1));

        } else if (entity instanceof class_1501
                || entity instanceof class_3986) {
            drops.add(stack(class_1802.field_8745,   rng.nextInt(3)));

        } else if (entity instanceof class_1498
                || entity instanceof class_1495
                || entity instanceof class_1500) {
            drops.add(stack(class_1802.field_8745,   rng.nextInt(3)));

        } else if (entity instanceof class_1473) {
            drops.add(stack(class_1802.field_8543,   1 + rng.nextInt(4)));

        } else if (entity instanceof class_1439) {
            drops.add(stack(class_1802.field_8620,   3 + rng.nextInt(3)));
            drops.add(stack(class_1802.field_8880,   rng.nextInt(2)));
        }

        for (class_1799 stack : drops) {
            // Skips the empty stacks that stack() returns for zero counts; the null check also
            // covers any other source of nulls.
            if (stack == null || stack.method_7960()) continue;
            class_1542 ie = new class_1542(world, entity.method_23317(), entity.method_23318(), entity.method_23321(), stack);
            ie.method_6982(10);
            world.method_8649(ie);
        }
    }

    /**
     * Counts of zero or below map to the shared empty stack instead of building a stack with a
     * non-positive count.
     */
    private static class_1799 stack(class_1792 item, int count) {
        if (count <= 0) return class_1799.field_8037;
        return new class_1799(item, count);
    }

    /**
     * Returns {damage, multiplier}: a skill that matches both the weakness and the resistance
     * cancels out to 1.0; resistance alone halves (e.g. 40 -> 20, 0.5); weakness alone scales by
     * 1.3 (e.g. 40 -> 52, 1.3). Virtual enemies, a null enemy and skills with no affinities always
     * get the plain {dmg, 1.0}.
     */
    private static float[] applyAffinityModifiers(BattleState state, class_1309 enemy, BattleSkill skill, float dmg) {
        if (enemy == null || state.isVirtualEnemy) return new float[]{dmg, 1.0f};
        Affinity[] affs = skill.getAffinities();
        if (affs.length == 0) return new float[]{dmg, 1.0f};
        Affinity weak = MobLevelManager.getMobWeakness(enemy);
        Affinity resist = MobLevelManager.getMobResistance(enemy);
        // Both a weakness and a resistance must be known; if either is null no modifier applies at
        // all, even when the other would match.
        if (weak == null || resist == null) return new float[]{dmg, 1.0f};
        boolean hitsWeak = false, hitsResist = false;
        for (Affinity a : affs) {
            if (a == weak) hitsWeak = true;
            if (a == resist) hitsResist = true;
        }
        if (hitsWeak && hitsResist) return new float[]{dmg, 1.0f};
        if (hitsResist) return new float[]{dmg * 0.5f, 0.5f};
        if (hitsWeak) {
            int enemyId = enemy.method_5628();
            // Hitting a weakness downs the enemy for one turn only while it has no sturdy charges
            // left and is not already down, so repeated weak hits in one turn neither stack nor
            // reset the count. The 1.3 bonus still applies either way.
            if (state.enemySturdy.getOrDefault(enemyId, 0) <= 0 &&
                !state.enemyDownTurns.containsKey(enemyId)) {
                state.enemyDownTurns.put(enemyId, 1);
                // Recorded separately so the rest of the turn can tell an enemy downed just now
                // from one that was already down.
                state.newlyDownedThisTurn.add(enemyId);
            }
            return new float[]{dmg * 1.3f, 1.3f};
        }
        return new float[]{dmg, 1.0f};
    }

    /**
     * Picks whose weapon stats apply to the acting character. Any actor other than the two
     * party-member UUIDs is looked up as a player by its own UUID. For a party slot the recruit
     * code decides: 1000 and above selects a custom recruit, 0 up to the number of Recruit values
     * selects a built-in one, and anything else falls back to the party weapon from prog2.
     */
    private static WeaponStats resolveActorWeaponStats(class_3222 player, UUID actor,
                                                        BattleState state, BattleData.PlayerProgress prog2) {
        boolean actorIsAnyPartyMember =
            actor.equals(BattleState.PARTY_MEMBER_UUID) || actor.equals(BattleState.PARTY_MEMBER_UUID_2);
        if (!actorIsAnyPartyMember) {
            BattleData.PlayerProgress actorProg = BattleData.get(player.method_5682()).getOrCreate(actor);
            return WeaponStats.fromStack(actorProg.equippedWeapon);
        }
        boolean isSlot2 = actor.equals(BattleState.PARTY_MEMBER_UUID_2);
        RecruitData rd  = RecruitData.get(player.method_5682());
        RecruitData.PlayerRecruits pr = rd.getOrCreate(state.playerUuid);
        int slotCode = isSlot2 ? pr.secondActiveRecruit : pr.activeRecruit;
        // Codes from 1000 up index the custom recruits
        if (slotCode >= 1000) {
            // For example, code 1002 selects custom recruit index 2; an index past the end of the
            // list returns null rather than falling back to the party weapon, so callers must
            // handle null.
            int ci = slotCode - 1000;
            if (ci < pr.customRecruits.size())
                return WeaponStats.fromStack(pr.customRecruits.get(ci).state.equippedWeapon);
            return null;
        }
        // Negative codes and codes past the enum range skip this branch and reach the fallbacks
        // below.
        if (slotCode >= 0 && slotCode < Recruit.values().length) {
            return WeaponStats.fromStack(pr.recruits[slotCode].equippedWeapon);
        }
        // Only the first slot tries the active recruit looked up by enum before the party weapon;
        // the second slot goes straight to the party weapon.
        if (!isSlot2) {
            Recruit activeRecruit = getActiveRecruitEnum(player.method_5682(), state.playerUuid);
            if (activeRecruit != null) {
                RecruitData.RecruitState rs = rd.getOrCreate(state.playerUuid).get(activeRecruit);
                return WeaponStats.fromStack(rs.equippedWeapon);
            }
            return WeaponStats.fromStack(prog2.partyEquippedWeapon);
        }
        return WeaponStats.fromStack(prog2.partyEquippedWeapon);
    }

    /**
     * Same rules and multipliers as applyAffinityModifiers, but the affinities come from the
     * weapon, and a weapon with no elements (null or empty) counts as SLASH.
     */
    private static float[] applyBashAffinity(BattleState state, class_1309 enemy, float dmg, Affinity[] weaponElements) {
        if (enemy == null || state.isVirtualEnemy) return new float[]{dmg, 1.0f};
        Affinity weak   = MobLevelManager.getMobWeakness(enemy);
        Affinity resist = MobLevelManager.getMobResistance(enemy);
        if (weak == null || resist == null) return new float[]{dmg, 1.0f};
        // Use weapon elements if set, otherwise default Slash
        Affinity[] types = (weaponElements != null && weaponElements.length > 0)
            ? weaponElements : new Affinity[]{ Affinity.SLASH };
        boolean hitsWeak = false, hitsResist = false;
        for (Affinity t : types) {
            if (weak   == t) hitsWeak   = true;
            if (resist == t) hitsResist = true;
        }
        if (hitsWeak && hitsResist) return new float[]{dmg, 1.0f};
        if (hitsResist)             return new float[]{dmg * 0.5f, 0.5f};
        if (hitsWeak) {
            if (state.enemySturdy.getOrDefault(enemy.method_5628(), 0) <= 0 &&
                !state.enemyDownTurns.containsKey(enemy.method_5628())) {
                state.enemyDownTurns.put(enemy.method_5628(), 1);
                state.newlyDownedThisTurn.add(enemy.method_5628());
            }
            return new float[]{dmg * 1.3f, 1.3f};
        }
        return new float[]{dmg, 1.0f};
    }

    /** Returns the player's vessel name if set, otherwise their Minecraft display name. */
    static String getPlayerDisplayName(class_3222 p) {
        // A null player shows as "?". A vessel name that is null, empty or whitespace only falls
        // back to the game display name.
        if (p == null) return "?";
        BattleData bd = BattleData.get(p.method_5682());
        BattleData.PlayerProgress prog = bd.getOrCreate(p.method_5667());
        return (prog.vesselName != null && !prog.vesselName.isBlank()) ? prog.vesselName : p.method_5477().getString();
    }

}
