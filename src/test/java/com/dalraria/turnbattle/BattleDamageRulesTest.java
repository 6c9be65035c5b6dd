package com.dalraria.turnbattle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
 * Damage routing (LivingEntityMixin) and battle damage (BattleManager): outside damage never
 * reaches a player in a battle, a frozen mob takes no hits, excluded sources still hurt a free
 * player; a hit on a player takes at most half the max HP, a knocked-out player is downed at minus
 * half the max while anyone stands, regains an eighth of the max each skipped turn and gets up at
 * a sixth; when the last one falls the party is wiped and its players die. An enemy's HP stops at
 * zero, and a boss with lives left spends one instead.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BattleDamageRulesTest {
    private HostHarness host;

    @BeforeAll
    void start() throws Exception {
        host = HostHarness.start();
        // Player makes a character (Human, the first soul: DETERMINATION), which ends the
        // invulnerability of character creation; Bob, who has no client, stays in creation.
        host.run("type Kay", "press ENTER", "tick 200", "addplayer Bob");
    }

    @Test
    @Order(1)
    void outsideDamageStaysOutOfBattlesAndFrozenMobsTakeNoHits() throws Exception {
        int zombie = spawned(host.run("spawn minecraft:zombie"));
        assertTrue((Boolean) call("hurt", "Player", "cactus", 2f));     // excluded: hurts a free player
        assertFalse((Boolean) call("hurt", "Player", "generic", 2f));   // no attacker, not excluded
        // 18, not 20, because the cactus hit above landed for 2.
        assertEquals(18f, call("health", "Player"));

        assertTrue(host.run("hit " + zombie).startsWith("hit class_1642"));   // the opening hit lands
        float zombieHp = (Float) call("mobHealth", zombie);
        assertTrue(host.run("hitby " + zombie + " 5").contains("hit by (no damage)"));
        assertFalse((Boolean) call("hurt", "Player", "cactus", 2f));    // in a battle nothing gets through
        assertEquals(18f, call("health", "Player"));
        assertTrue(host.run("hit " + zombie).startsWith("hit (no damage)"));
        assertTrue(host.run("as Bob hit " + zombie).startsWith("hit (no damage)"));  // Bob is free, the mob is taken
        // Neither the player's hit nor Bob's changed the zombie's health.
        assertEquals(zombieHp, call("mobHealth", zombie));
        assertFalse((Boolean) call("inBattle", "Bob"));

        // Ends this battle as a win so the next test can start its own.
        call("end", "Player", "win");
    }

    @Test
    @Order(2)
    void aKnockedOutPlayerIsDownedThenGetsUpAndTheLastToFallWipesTheParty() throws Exception {
        // One tick after the hit is enough for the battle to open, and Bob is then added to it.
        host.run("hit " + spawned(host.run("spawn minecraft:zombie")), "tick 1");
        call("join", "Bob");
        call("soulHit", "Bob", 100f);        // a hit takes at most half of the max: 20 -> 10
        assertEquals(10f, call("battleHp", "Bob"));
        call("soulHit", "Bob", 100f);        // knocked out while Player stands: downed at -20/2
        assertEquals(-10f, call("battleHp", "Bob"));
        // While downed, Bob's health stays at 1 instead of following the negative battle HP.
        assertEquals(1f, call("health", "Bob"));
        assertTrue(host.run("screen").contains("Bob has been downed!"));

        // Each pass is one round: the player's Check, then an enemy turn closing for each player.
        // Bob rises from -10 by 3 each time to -7, -4 and -1, and the fourth round stands him up
        // at 3.
        for (float hp : new float[] {-7f, -4f, -1f, 3f}) {   // +ceil(20/8) each skipped turn; up at round(20/6)
            call("check", "Player");
            call("enemyTurnOver", "Player");
            call("enemyTurnOver", "Bob");
            assertEquals(hp, call("battleHp", "Bob"));
        }
        assertTrue(host.run("screen").contains("Bob gets back up!"));

        call("soulHit", "Bob", 100f);        // 3 -> down again
        call("soulHit", "Player", 100f);     // 20 -> 10
        call("soulHit", "Player", 100f);     // 0 would be 3 or less: DETERMINATION stands her up at full, once
        assertEquals(20f, call("battleHp", "Player"));
        // DETERMINATION has been spent, so this hit takes 20 down to 10.
        call("soulHit", "Player", 100f);
        // At 10 the player still stands, so the battle goes on with Bob down.
        assertTrue((Boolean) call("inBattle", "Player"));
        call("soulHit", "Player", 100f);     // the last one standing falls: the party is wiped
        assertFalse((Boolean) call("inBattle", "Player"));
        assertFalse((Boolean) call("inBattle", "Bob"));
        assertEquals(0f, call("health", "Player"));   // and the players die
        // Brings the dead player back before the boss test.
        host.run("respawn");
    }

    @Test
    @Order(3)
    void enemyHpStopsAtZeroAndABossSpendsALifeFirst() throws Exception {
        String before = host.run("entities"), after;
        do after = host.run("/spawnboss common", "entities"); while (after.equals(before));  // some types spawn nothing
        // The boss is the first line missing from the earlier listing, and its id leads that line.
        String spawned = after.lines().filter(l -> !before.contains(l)).findFirst().orElseThrow();
        int boss = Integer.parseInt(spawned.strip().split(" ")[0]);
        host.run("hit " + boss, "tick 1");
        // The max HP is read now to compare with the HP restored when a life is spent.
        float maxHp = (Float) call("mobMaxHealth", boss);

        assertEquals(maxHp, call("strike", "Player", 100000f));   // the one life is spent, HP restored
        assertEquals(0f, call("strike", "Player", 100000f));      // no lives left: down to 0, not below
        assertEquals(0f, call("mobHealth", boss));
        call("enemyTurnOver", "Player");     // the turn comes round with the enemy dead: a win
        assertFalse((Boolean) call("inBattle", "Player"));
    }

    /**
     * The id follows "spawned " (8 characters) and ends at the next space, so "spawned 42 ..."
     * gives 42.
     */
    private static int spawned(String out) {
        return Integer.parseInt(out.substring(out.indexOf("spawned ") + 8).split(" ")[0]);
    }

    /**
     * Each InGame method takes the server first, then these arguments in order.
     */
    private Object call(String method, Object... args) throws Exception {
        return host.callInGame(InGame.class, method, args);
    }

    /** Runs on the server thread inside the game's class loader. */
    public static final class InGame {
        private static class_3222 p(MinecraftServer s, String name) { return s.method_3760().method_14566(name); }

        public static boolean hurt(MinecraftServer s, String who, String type, float amount) {
            class_3222 p = p(s, who);
            return p.method_5643(p.method_48923().method_48795(
                    "cactus".equals(type) ? class_8111.field_42344 : class_8111.GENERIC), amount);
        }

        public static float health(MinecraftServer s, String who) { return p(s, who).method_6032(); }

        public static float mobHealth(MinecraftServer s, int id) {
            // Mobs are looked up by id in the world of the player named "Player".
            return ((class_1309) p(s, "Player").method_37908().method_8469(id)).method_6032();
        }

        public static float mobMaxHealth(MinecraftServer s, int id) {
            return ((class_1309) p(s, "Player").method_37908().method_8469(id)).method_6063();
        }

        public static boolean inBattle(MinecraftServer s, String who) {
            return BattleManager.isInBattle(p(s, who).method_5667());
        }

        public static float battleHp(MinecraftServer s, String who) {
            // This is battle HP, which goes below zero while downed, unlike health.
            return BattleManager.TARGET_HEALTH.get(p(s, who).method_5667());
        }

        public static Object join(MinecraftServer s, String who) {
            // Adds the named player to the battle "Player" is in, so that battle must already
            // exist.
            BattleManager.addPlayerToExistingBattle(p(s, who), BattleManager.activeBattles.get(p(s, "Player").method_5667()));
            return null;
        }

        public static Object soulHit(MinecraftServer s, String who, float damage) {
            BattleManager.applySoulHitDamage(p(s, who), damage);
            return null;
        }

        public static Object check(MinecraftServer s, String who) {
            BattleManager.performAct(p(s, who), 0, 0);
            return null;
        }

        public static Object enemyTurnOver(MinecraftServer s, String who) {
            BattleManager.processEnemyTurnResult(p(s, who), 0, 0);
            return null;
        }

        public static float strike(MinecraftServer s, String who, float damage) {
            BattleState state = BattleManager.activeBattles.get(p(s, who).method_5667());
            // The strike goes at the battle's primary enemy. The returned HP lets the test see a
            // spent life (back to max) and the stop at 0.
            class_1309 enemy = (class_1309) p(s, who).method_37908().method_8469(state.primaryEnemyId);
            return BattleManager.applyPlayerDamageToEnemy(state, enemy, p(s, who), damage);
        }

        public static Object end(MinecraftServer s, String who, String outcome) {
            BattleManager.endBattle(BattleManager.activeBattles.get(p(s, who).method_5667()), s, outcome);
            return null;
        }
    }
}
