package com.dalraria.turnbattle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Job 31: the rules the mod holds in the world. One world, in order. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GameRulesJobTest {
    static HostHarness host;
    static int zombie;

    /** Calls a method by name on an object of the running game. */
    static Object call(Object target, String method, Object... args) throws Exception {
        for (var m : target.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) return m.invoke(target, args);
        }
        throw new NoSuchMethodException(method);
    }

    /** Runs on the server thread with the server's player, for what no console line can reach. */
    static Object onServer(ServerTask task) throws Exception {
        Field g = HostHarness.class.getDeclaredField("game");
        g.setAccessible(true);
        Object game = g.get(host);
        Object player = call(game, "player");
        return call(game, "onServer", (Callable<Object>) () -> task.run(player));
    }

    interface ServerTask { Object run(Object player) throws Exception; }

    static Object entity(Object player, int id) throws Exception {
        return call(call(player, "method_37908"), "method_8469", id);
    }

    @BeforeAll
    static void start() throws Exception {
        host = HostHarness.start();
        host.run("type Kris", "press ENTER", "tick 110");
    }

    @Test
    @Order(2)
    void noRegenerationNoHungerAndNoDamageFromMobsOrInBattle() throws Exception {
        host.run("tp 0.5 62 0.5", "tick 3", "tp 0.5 64 0.5", "tick 200"); // three ticks with the head in the stone floor
        assertTrue(host.run("status").contains("health 17.0/20.0"));

        onServer(p -> { call(call(p, "method_7344"), "method_7580", 5); return null; });
        host.run("tick 1");
        assertEquals(20, onServer(p -> call(call(p, "method_7344"), "method_7586")));

        zombie = RogueliteJobTest.spawned(host.run("spawn minecraft:zombie"));
        host.run("hitby " + zombie + " 5", "tick 1");
        assertTrue(host.run("status").contains("health 17.0/20.0"));
        assertTrue(host.run("screen").contains("BattleScreen"));
        host.run("tp 0.5 62 0.5", "tick 3", "tp 0.5 64 0.5");
        assertTrue(host.run("status").contains("health 17.0/20.0"));
    }

    @Test
    @Order(3)
    void aMobInTheBattleStaysFrozenAndOthersLetTheBattlingPlayerBe() throws Exception {
        int other = RogueliteJobTest.spawned(host.run("spawn minecraft:zombie 0 0 3"));
        onServer(p -> {
            call(entity(p, zombie), "method_18800", 0.0, 0.5, 0.0); // a push upward
            call(entity(p, other), "method_5980", p); // the other zombie takes the player as its target
            return null;
        });
        host.run("tick 2");
        assertTrue(host.run("entities").contains("'/" + zombie + ", 2.5, 64.0, 0.5]"));
        assertNull(onServer(p -> call(entity(p, other), "method_5968")));
    }

    @Test
    @Order(4)
    void maxHealthGoesPastTheGamesCapOf1024() throws Exception {
        host.run("/soulboundlevel set Player 70 0 0 0 0 0 0 5000 0", "tick 1");
        assertTrue(host.run("status").contains("/12895.0"), host.run("status"));
    }

    @Test
    @Order(1)
    void chatNamesThePlayerByTheVesselName() throws Exception {
        host.run("press Y", "tick 1", "chat hello", "tick 1");
        assertTrue(host.run("chatlog").contains("<Kris> hello"));
    }
}
