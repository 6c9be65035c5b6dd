package com.dalraria.turnbattle;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2505;
import net.minecraft.class_2507;
import org.junit.jupiter.api.Test;

/**
 * When a world's server starts (SERVER_STARTING), DarkWorldLevelDatCleaner removes from
 * level.dat the Dark World dimensions ("turnbattle:dark_world_<id>_<token hex>") that
 * dark_fountain_data.dat no longer records, after a backup; an unreadable level.dat, or an unreadable
 * dark_fountain_data.dat, leaves level.dat alone.
 */
class LevelDatCleanupJobTest {

    @Test
    void abandonedDarkWorldsLeaveLevelDatAndAnUnreadableLevelDatIsLeftAlone() throws Exception {
        // A world whose level.dat lists the overworld, another mod's dimension, the Dark World still
        // recorded (id 3, token 0xff), an older Dark World of id 3 and one of id 4 nothing records.
        Path dir = Files.createTempDirectory("turnbattle-leveldat");
        Path world = Files.createDirectories(dir.resolve("saves").resolve("world"));
        class_2487 dims = new class_2487();
        // othermod:dark_world_4_1 matches an abandoned Dark World in all but its namespace, and
        // turnbattle:dark_world_3_fe shares the recorded id 3 but not its token. The expected
        // result keeps the first and drops the second, so neither the name nor the id alone
        // decides.
        for (String key : new String[] {"minecraft:overworld", "othermod:dark_world_4_1", "turnbattle:dark_world_3_ff",
                "turnbattle:dark_world_3_fe", "turnbattle:dark_world_4_1"}) {
            class_2487 dim = new class_2487();
            dim.method_10582("type", key);
            dims.method_10566(key, dim);
        }
        class_2487 wgs = new class_2487();
        wgs.method_10566("dimensions", dims);
        wgs.method_10544("seed", 42L);
        class_2487 data = new class_2487();
        data.method_10566("WorldGenSettings", wgs);
        data.method_10582("LevelName", "Fountains");
        class_2487 root = new class_2487();
        root.method_10566("Data", data);
        Path levelDat = world.resolve("level.dat");
        class_2507.method_30614(root, levelDat);
        byte[] original = Files.readAllBytes(levelDat);

        // dark_fountain_data.dat as the persistent state saves it: one instance, id 3, token 255.
        class_2487 instance = new class_2487();
        instance.method_10569("id", 3);
        // 255 is ff in hex, so this records turnbattle:dark_world_3_ff; fe is 254 and is not
        // recorded.
        instance.method_10544("creationToken", 255L);
        class_2499 instances = new class_2499();
        instances.add(instance);
        class_2487 fountains = new class_2487();
        fountains.method_10566("instances", instances);
        class_2487 saved = new class_2487();
        saved.method_10566("data", fountains);
        saved.method_10569("DataVersion", 3955);
        class_2507.method_30614(saved, Files.createDirectories(world.resolve("data")).resolve("dark_fountain_data.dat"));

        HostHarness host = HostHarness.start(dir);
        host.run("tick 1");

        class_2487 cleaned = class_2507.method_30613(levelDat, class_2505.method_53898()).method_10562("Data");
        class_2487 cleanedWgs = cleaned.method_10562("WorldGenSettings");
        // The keys go into a TreeSet, so a failure message lists them in order; Set equality
        // ignores the set type.
        assertEquals(Set.of("minecraft:overworld", "othermod:dark_world_4_1", "turnbattle:dark_world_3_ff"),
                new TreeSet<>(cleanedWgs.method_10562("dimensions").method_10541()));
        // LevelName and seed show the rewrite kept the rest of level.dat, not just the dimensions.
        assertEquals("Fountains", cleaned.method_10558("LevelName"));
        assertEquals(42L, cleanedWgs.method_10537("seed"));
        // The backup holds level.dat's bytes from before the cleanup, byte for byte.
        assertArrayEquals(original, Files.readAllBytes(world.resolve("level.dat.precleanup.bak")));

        // The player leaves and opens another world whose level.dat is unreadable: it is left as it is, and the world plays.
        HostHarness.call(HostHarness.field(host, "game"), "stop");
        Path other = Files.createTempDirectory("turnbattle-leveldat");
        Path otherWorld = Files.createDirectories(other.resolve("saves").resolve("world"));
        // Plain text, not gzip NBT, so reading it as level.dat fails.
        byte[] broken = "not a gzip NBT file".getBytes(StandardCharsets.UTF_8);
        Files.write(otherWorld.resolve("level.dat"), broken);

        HostHarness second = HostHarness.start(other);
        second.run("tick 1");
        assertArrayEquals(broken, Files.readAllBytes(otherWorld.resolve("level.dat")));
        // Nothing is changed, so no backup is written.
        assertFalse(Files.exists(otherWorld.resolve("level.dat.precleanup.bak")));

        // A third world whose dark_fountain_data.dat is unreadable: its level.dat keeps every Dark World.
        HostHarness.call(HostHarness.field(second, "game"), "stop");
        Path third = Files.createDirectories(Files.createTempDirectory("turnbattle-leveldat").resolve("saves").resolve("world"));
        // The same root as the first world, so this level.dat starts with the same two abandoned
        // Dark Worlds and can be compared with original below.
        class_2507.method_30614(root, third.resolve("level.dat"));
        Files.write(Files.createDirectories(third.resolve("data")).resolve("dark_fountain_data.dat"), broken);
        // start takes the directory that holds saves, two levels above the world folder.
        HostHarness.start(third.getParent().getParent()).run("tick 1");
        assertArrayEquals(original, Files.readAllBytes(third.resolve("level.dat")));
    }
}
