package com.dalraria.turnbattle;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2505;
import net.minecraft.class_2507;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

/**
 * Removes entries for abandoned Dark World dimensions from the world's level.dat.
 * An entry is kept only if a matching instance is recorded in dark_fountain_data.dat.
 * A backup of level.dat is written before the first modification.
 */
public class DarkWorldLevelDatCleaner {

    private static final String DIM_PREFIX = "turnbattle:dark_world_";

    /**
     * Cleans up the world directory of the given server. Failures are logged
     * and otherwise ignored.
     */
    public static void tryCleanup(MinecraftServer server) {
        try {
            Path worldDir = server.method_27050(class_5218.field_24188);
            if (worldDir == null) return;
            cleanup(worldDir);
        } catch (Throwable t) {
            TurnBattleMod.LOGGER.warn("[DarkFountain] level.dat cleanup skipped (non-fatal): " + t);
        }
    }

    /**
     * Cleans up the world directory of a dedicated server, located through
     * server.properties. Failures are logged and otherwise ignored.
     */
    public static void tryCleanupDedicated() {
        try {
            Path worldDir = resolveDedicatedWorldDir();
            if (worldDir == null) return;
            cleanup(worldDir);
        } catch (Throwable t) {
            TurnBattleMod.LOGGER.warn("[DarkFountain] level.dat cleanup skipped (non-fatal): " + t);
        }
    }

    private static void cleanup(Path worldDir) throws IOException {
        Path levelDat = worldDir.resolve("level.dat");
        if (!Files.isRegularFile(levelDat)) return;

        // Dimension keys of instances still recorded in dark_fountain_data.dat; null if that
        // file could not be read, in which case nothing is removed.
        Set<String> validKeys = readValidDimensionKeys(worldDir);
        if (validKeys == null) return;

        // The unlimited NBT size tracker is used because level.dat grows with every created
        // dimension entry.
        class_2487 root = class_2507.method_30613(levelDat, class_2505.method_53898());
        if (root == null) return;

        class_2487 data = root.method_10562("Data");
        if (!data.method_10545("WorldGenSettings")) return;
        class_2487 wgs = data.method_10562("WorldGenSettings");
        if (!wgs.method_10545("dimensions")) return;
        class_2487 dims = wgs.method_10562("dimensions");

        int removed = 0;
        // Iterating over a copy of the key set allows entries to be removed during the loop.
        for (String key : new HashSet<>(dims.method_10541())) {
            // Only keys with the Dark World prefix are candidates; if the data file is missing,
            // validKeys is empty and every such entry is removed.
            if (key.startsWith(DIM_PREFIX) && !validKeys.contains(key)) {
                dims.method_10551(key);
                removed++;
            }
        }
        if (removed == 0) return; // nothing to do, file left untouched entirely

        Path backup = worldDir.resolve("level.dat.precleanup.bak");
        // Any existing backup is kept, so it always holds level.dat as it stood before the first
        // cleanup that removed anything.
        if (!Files.exists(backup)) {
            Files.copy(levelDat, backup);
        }
        // The backup is written before level.dat is overwritten, so a failed write leaves a copy
        // to restore from.
        class_2507.method_30614(root, levelDat);
        TurnBattleMod.LOGGER.info("[DarkFountain] level.dat cleanup: removed " + removed
                + " abandoned Dark World dimension entr" + (removed == 1 ? "y" : "ies")
                + " (backup saved as level.dat.precleanup.bak)");
    }

    /**
     * Reads dark_fountain_data.dat and rebuilds the dimension key
     * ("turnbattle:dark_world_<id>_<token hex>") of every recorded instance.
     * Returns an empty set if the file is missing, or null if it cannot be read.
     */
    private static Set<String> readValidDimensionKeys(Path worldDir) {
        Set<String> valid = new HashSet<>();
        try {
            Path dataFile = worldDir.resolve("data").resolve("dark_fountain_data.dat");
            if (!Files.isRegularFile(dataFile)) return valid;

            class_2487 root = class_2507.method_30613(dataFile, class_2505.method_53898());
            if (root == null) return valid;

            // Saved data may be wrapped in a "data" compound.
            class_2487 data = root.method_10545("data") ? root.method_10562("data") : root;

            // Type 10 selects compound tags; a missing or differently typed list is read as empty.
            class_2499 instances = data.method_10554("instances", 10);
            for (int i = 0; i < instances.size(); i++) {
                class_2487 tag = instances.method_10602(i);
                if (!tag.method_10545("id") || !tag.method_10545("creationToken")) continue;
                int id = tag.method_10550("id");
                long token = tag.method_10537("creationToken");
                // The token is rendered as unsigned hex without padding, so it must match the
                // string that getWorldKey builds, or live dimensions would be removed. For
                // example, id 3 with token 255 gives "turnbattle:dark_world_3_ff".
                valid.add(DIM_PREFIX + id + "_" + Long.toHexString(token));
            }
        } catch (Throwable t) {
            TurnBattleMod.LOGGER.warn("[DarkFountain] Could not read dark_fountain_data.dat during cleanup "
                    + "(non-fatal, level.dat left untouched): " + t);
            return null;
        }
        return valid;
    }

    /**
     * Resolves the world folder from server.properties' level-name (default
     * "world"). Returns null if the folder does not exist or cannot be resolved.
     */
    private static Path resolveDedicatedWorldDir() {
        try {
            Path properties = Paths.get("server.properties");
            String levelName = "world";
            if (Files.isRegularFile(properties)) {
                Properties props = new Properties();
                try (InputStream in = Files.newInputStream(properties)) {
                    props.load(in);
                }
                levelName = props.getProperty("level-name", "world").trim();
                if (levelName.isEmpty()) levelName = "world";
            }
            // The level name is resolved against the working directory, so this only works when
            // the server starts from its own folder.
            Path dir = Paths.get(levelName);
            return Files.isDirectory(dir) ? dir : null;
        } catch (Throwable t) {
            TurnBattleMod.LOGGER.warn("[DarkFountain] Could not resolve world directory during cleanup (non-fatal): " + t);
            return null;
        }
    }
}
