package com.dalraria.turnbattle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.class_1308;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;

/**
 * A mob gets a level when it loads (ENTITY_LOAD -> MobLevelManager.initMob), the level is
 * written to and read back from its NBT (MobNbtMixin, turnbattle_level), and /spawnboss makes an
 * elite of the tier named, answering a tier it doesn't know. A mob gone for good leaves no level behind.
 */
class MobLevelJobTest {

    @Test
    void mobsGetALevelThatTheirNbtKeepsAndSpawnbossMakesAnEliteOfTheTierNamed() throws Exception {
        HostHarness host = HostHarness.start();
        host.run("type Kris", "press ENTER", "tick 101");

        // A zombie that loads near a level-1 player gets a level of 1 to 11 (3 below, 10 above), shown in its name
        // (an elite, 1 spawn in 40, has its tier before it and is left aside).
        String spawned;
        Matcher m;
        do {
            spawned = host.run("spawn minecraft:zombie");
            m = Pattern.compile("spawned (\\d+) .*\\['Lv\\.(\\d+) entity\\.minecraft\\.zombie'").matcher(spawned);
        } while (!m.find());
        int id = Integer.parseInt(m.group(1));
        int level = Integer.parseInt(m.group(2));
        assertTrue(level >= 1 && level <= 11, spawned);

        // Saved and loaded back as a mob the running game has never seen (as after a restart): the level comes from the NBT.
        String reloaded = (String) host.callInGame(InGame.class, "reload", id);
        String[] r = reloaded.split(" ");
        assertEquals(level, Integer.parseInt(r[0]), reloaded);   // turnbattle_level written
        assertEquals(level, Integer.parseInt(r[1]), reloaded);   // and read back: the copy keeps it on load
        assertTrue(host.run("entities").contains(r[2] + " class_1642['Lv." + level + " entity.minecraft.zombie'"));

        // A mob gone for good (discarded, as on a despawn) leaves no level behind.
        assertEquals(0, host.callInGame(InGame.class, "despawn", Integer.parseInt(r[2])));

        // A tier /spawnboss doesn't know is answered, and nothing is spawned.
        String before = host.run("entities");
        host.run("/spawnboss mythic", "tick 1");
        assertTrue(host.run("chatlog").contains("Incorrect argument for command"));
        assertEquals(before, host.run("entities"));

        // /spawnboss legendary: an elite of that tier at the player's level + 5.
        host.run("/spawnboss legendary", "tick 1");
        assertTrue(host.run("chatlog").contains("Spawned [Legendary] elite "));
        String entities = host.run("entities");
        assertTrue(entities.contains("'[Legendary BOSS] Lv.6 entity.minecraft."), entities);
        assertEquals(3, host.callInGame(InGame.class, "eliteTier"));
    }

    /** Runs on the server thread inside the game's class loader. */
    public static final class InGame {
        private static class_3218 world(MinecraftServer s) {
            return (class_3218) s.method_3760().method_14566("Player").method_37908();
        }

        /** The mob written to NBT, loaded into a fresh mob under a new UUID, and added to the world. */
        public static String reload(MinecraftServer s, int id) {
            class_3218 world = world(s);
            class_1308 mob = (class_1308) world.method_8469(id);
            class_2487 nbt = mob.method_5647(new class_2487());
            nbt.method_25927("UUID", UUID.randomUUID());
            class_1308 copy = (class_1308) mob.method_5864().method_5883(world);
            copy.method_5651(nbt);
            world.method_8649(copy);
            return nbt.method_10550("turnbattle_level") + " " + MobLevelManager.getStoredLevel(copy) + " " + copy.method_5628();
        }

        /** The mob discarded, as a despawn does; its stored level after that. */
        public static int despawn(MinecraftServer s, int id) {
            class_1308 mob = (class_1308) world(s).method_8469(id);
            mob.method_31472();
            return MobLevelManager.getStoredLevel(mob);
        }

        /** The tier of the elite whose name says Legendary. */
        public static int eliteTier(MinecraftServer s) {
            for (var e : world(s).allEntities()) {
                if (e.method_5477().getString().contains("[Legendary BOSS]")) return EliteMobManager.getTier(e.method_5667());
            }
            return -2;
        }
    }
}
