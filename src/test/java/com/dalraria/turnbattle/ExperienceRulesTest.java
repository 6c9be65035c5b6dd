package com.dalraria.turnbattle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_3222;
import net.minecraft.class_8111;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * EXP and level-up: a win or a spare pays half of each enemy's max HP times its profile's EXP
 * multiplier; level n needs 30 + 40(n-1) EXP, the surplus carries over, each level gives 3 stat
 * and 3 skill points and a level to the party member, and the player is healed; LEVEL_UPDATE
 * carries level, EXP, EXP needed and whether a level was gained. Level 70 is the cap.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ExperienceRulesTest {
    /**
     * PER_CLASS keeps one host, so the level reached in Order 1 carries into Order 2.
     */
    private HostHarness host;

    @BeforeAll
    void start() throws Exception {
        host = HostHarness.start();
        host.run("type Kay", "press ENTER", "tick 200");   // makes a character: no longer invulnerable
    }

    @Test
    @Order(1)
    void aWinPaysHalfTheMaxHpTimesTheProfileAndCarriesTheSurplus() throws Exception {
        host.run("/party ness");
        assertTrue((Boolean) call("cactus", 10f));   // hurt before the battle: 10 of 20 HP left
        // At least 55 max HP gives (int)(55 x 0.5 x 1.1) = 30, which is exactly level 1's need.
        int creeper = plainMob("minecraft:creeper", 55f);
        host.run("hit " + creeper, "tick 1");
        float maxHp = (Float) call("enemyMaxHp");
        // The cast truncates, as the game's payout is matched here; below 100 means only one level
        // (30 + 70).
        int exp = (int) (maxHp * 0.5f * 1.1f);  // the creeper's profile pays 1.1x; 30 <= exp < 100

        call("end", "win");

        String screen = host.run("screen");
        assertTrue(screen.contains("Got " + exp + " EXP"), screen);
        assertTrue(screen.contains("LEVEL UP! LV 2"), screen);
        assertEquals(2, host.staticField(CLIENT, "clientLevel"));
        // Level 1 needs 30 + 40 x 0 = 30 and level 2 needs 30 + 40 x 1 = 70; everything past 30
        // carries over.
        assertEquals(exp - 30, host.staticField(CLIENT, "clientExp"));
        assertEquals(70, host.staticField(CLIENT, "clientExpNeeded"));
        // Level 2, the carried EXP, 3 skill points, 3 unspent stat points, Ness at level 2, and
        // health healed from 10 back to 20.
        assertEquals("2 " + (exp - 30) + " 3 3 2 20.0", call("progress"));
    }

    @Test
    @Order(2)
    void onlyAWinOrASpareGivesExpAndLevelSeventyIsTheCap() throws Exception {
        // A minimum of 0 accepts any zombie that is not elite.
        int zombie = plainMob("minecraft:zombie", 0f);
        host.run("hit " + zombie, "tick 1");
        String before = (String) call("progress");
        // Running ends the battle as an escape, which must leave progress unchanged.
        call("end", "run");
        assertTrue(host.run("screen").contains("You escaped!"));
        assertFalse(host.run("screen").contains("EXP"));
        assertEquals(before, call("progress"));

        host.run("/soulboundlevel set Player 70");
        host.run("hit " + zombie, "tick 1");   // the zombie that was run from is fought again
        // The zombie is paid at 1x, so the EXP is just half its max HP.
        int exp = (int) ((Float) call("enemyMaxHp") * 0.5f);
        call("end", "win");
        String progress = (String) call("progress");
        // At level 70 the EXP is kept but never turns into a level, and the need stays at 30 + 69
        // x 40 = 2790.
        assertTrue(progress.startsWith("70 " + exp + " "), progress);
        assertEquals(70, host.staticField(CLIENT, "clientLevel"));
        assertEquals(exp, host.staticField(CLIENT, "clientExp"));
        assertEquals(30 + 69 * 40, host.staticField(CLIENT, "clientExpNeeded"));
        assertFalse(host.run("screen").contains("LEVEL UP!"));
    }

    private static final String CLIENT = "com.dalraria.turnbattle.TurnBattleClientMod";

    /** Spawns the type until one is not elite and has at least the given max HP. */
    private int plainMob(String type, float minMaxHp) throws Exception {
        while (true) {
            String out = host.run("spawn " + type);
            // The entity id is the first word after "spawned ".
            int id = Integer.parseInt(out.substring(out.indexOf("spawned ") + 8).split(" ")[0]);
            if ((Boolean) call("plain", id, minMaxHp)) return id;
        }
    }

    private Object call(String method, Object... args) throws Exception {
        // Goes through callInGame, so whatever the call sent has reached the client before this
        // returns.
        return host.callInGame(InGame.class, method, args);
    }

    /** Runs on the server thread inside the game's class loader. */
    public static final class InGame {
        private static class_3222 player(MinecraftServer s) { return s.method_3760().method_14566("Player"); }

        public static boolean plain(MinecraftServer s, int id, float minMaxHp) {
            class_1297 e = player(s).method_37908().method_8469(id);
            // A tier below 0 is the not-elite case; a rejected mob is passed to method_31472
            // before the next spawn.
            if (EliteMobManager.getTier(e.method_5667()) < 0 && ((class_1309) e).method_6063() >= minMaxHp) return true;
            e.method_31472();
            return false;
        }

        public static boolean cactus(MinecraftServer s, float amount) {
            class_3222 p = player(s);
            // Returns whether the damage applied; the test needs it applied, so that the level-up
            // heal can be seen.
            return p.method_5643(p.method_48923().method_48795(class_8111.field_42344), amount);
        }

        public static float enemyMaxHp(MinecraftServer s) {
            BattleState state = BattleManager.activeBattles.get(player(s).method_5667());
            // Only the primary enemy's max HP is read.
            return state.enemyMaxHpMap.get(state.primaryEnemyId);
        }

        public static Object end(MinecraftServer s, String outcome) {
            BattleManager.endBattle(BattleManager.activeBattles.get(player(s).method_5667()), s, outcome);
            return null;
        }

        /** Level, EXP, skill points, unspent stat points, Ness's level, health. */
        public static String progress(MinecraftServer s) {
            BattleData.PlayerProgress prog = BattleData.get(s).getOrCreate(player(s).method_5667());
            return prog.level + " " + prog.exp + " " + prog.skillPoints + " " + prog.playerStats.unspent + " "
                    + prog.partyLevels[PartyMember.NESS.ordinal()] + " " + player(s).method_6032();
        }
    }
}
