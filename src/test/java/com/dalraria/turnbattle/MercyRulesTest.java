package com.dalraria.turnbattle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_1297;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

/**
 * Mercy and the spare threshold: performAct raises an enemy's mercy by the act's percent, capped
 * at 100%; a partner's act adds 5%, and at 100% a partner can spare the enemy too.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class MercyRulesTest {
    private HostHarness host;

    @BeforeAll
    void start() throws Exception {
        host = HostHarness.start();
    }

    @Test
    void actsAddTheirPercentToMercyAndStopAtFull() throws Exception {
        host.run("hit " + plainZombie(), "tick 1");

        act("Player", 0);                    // CHECK: shows the stats, no mercy
        assertEquals(0f, mercy());
        act("Player", 2);                    // Thriller needs three: alone, index 2 is past the list
        assertEquals(0f, mercy());
        for (int i = 0; i < 5; i++) act("Player", 1);   // five Mimics of +25%: the fifth stays at 100%
        assertEquals(1f, mercy());

        call("spare", "Player");             // ends the battle before the next test's
    }

    @Test
    void anyPartnerAddsFivePercentAndCanSpareAtFullMercy() throws Exception {
        int zombie = plainZombie();
        host.run("hit " + zombie, "tick 1");

        host.run("addplayer Bob");
        call("join", "Bob");
        for (int round = 0; round < 3; round++) {
            call("act", "Player", 1);        // the tactician's Mimic: +25%
            call("act", "Bob", 0);           // Bob is not the tactician: any act is +5%
            call("enemyTurnOver", "Player");
            call("enemyTurnOver", "Bob");
            // Each round adds 25% + 5% = 30%: 0.30, 0.60 and 0.90 after three rounds. The delta
            // allows for float rounding.
            assertEquals(0.30f * (round + 1), mercy(), 1e-5f);
        }
        call("act", "Player", 1);
        // 90% + 25% would be 115%; the cap holds it at 100%.
        assertEquals(1f, mercy());

        call("spare", "Bob");                // the partner spares: the battle ends in mercy for both
        assertFalse((Boolean) call("inBattle", "Player"));
        assertFalse((Boolean) call("inBattle", "Bob"));
        // The zombie's entry is gone from the entity list.
        assertFalse(host.run("entities").contains("  " + zombie + " class_1642"));
        assertTrue(host.run("screen").contains("You showed MERCY!"));
    }

    /** Spawns zombies until one is not elite (an elite has lives a spare takes first). */
    private int plainZombie() throws Exception {
        while (true) {
            String out = host.run("spawn minecraft:zombie");
            // The id follows "spawned ", which is 8 characters long.
            int id = Integer.parseInt(out.substring(out.indexOf("spawned ") + 8).split(" ")[0]);
            if ((Boolean) call("plain", id)) return id;
        }
    }

    /** The player acts, then reports the enemy turn that follows as dodged. */
    private void act(String who, int index) throws Exception {
        call("act", who, index);
        call("enemyTurnOver", who);
    }

    private float mercy() throws Exception {
        return (Float) call("mercy", "Player");
    }

    private Object call(String method, Object... args) throws Exception {
        // Every InGame method takes the MinecraftServer first; callInGame supplies it, so only the
        // remaining arguments are passed here.
        return host.callInGame(InGame.class, method, args);
    }

    /** Runs on the server thread inside the game's class loader. */
    public static final class InGame {
        private static class_3222 p(MinecraftServer s, String name) { return s.method_3760().method_14566(name); }

        public static boolean plain(MinecraftServer s, int id) {
            class_1297 e = p(s, "Player").method_37908().method_8469(id);
            // A tier below 0 is not elite. Otherwise false sends plainZombie round the loop for
            // another spawn.
            if (EliteMobManager.getTier(e.method_5667()) < 0) return true;
            e.method_31472();
            return false;
        }

        public static Object act(MinecraftServer s, String who, int index) {
            BattleManager.performAct(p(s, who), index, 0);
            return null;
        }

        public static Object spare(MinecraftServer s, String who) {
            BattleManager.processAction(p(s, who), 5, 0, 0);
            return null;
        }

        public static Object enemyTurnOver(MinecraftServer s, String who) {
            BattleManager.processEnemyTurnResult(p(s, who), 0, 0);
            return null;
        }

        public static Object join(MinecraftServer s, String who) {
            BattleManager.addPlayerToExistingBattle(p(s, who), BattleManager.activeBattles.get(p(s, "Player").method_5667()));
            return null;
        }

        public static float mercy(MinecraftServer s, String who) {
            BattleState state = BattleManager.activeBattles.get(p(s, who).method_5667());
            // Mercy is the primary enemy's spare threshold, from 0 to 1, where 1 is 100%.
            return state.getSpareThreshold(state.primaryEnemyId);
        }

        public static boolean inBattle(MinecraftServer s, String who) {
            return BattleManager.isInBattle(p(s, who).method_5667());
        }
    }
}
