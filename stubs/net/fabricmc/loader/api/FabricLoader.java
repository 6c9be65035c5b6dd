// Stand-in for Fabric Loader's FabricLoader: the game and config folders of the stand-in host.
// The host sets the system property "turnbattle.gameDir"; the working folder is the default.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.nio.file.Paths;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    public static FabricLoader getInstance() { return INSTANCE; }

    public Path getGameDir() {
        return Paths.get(System.getProperty("turnbattle.gameDir", ".")).toAbsolutePath().normalize();
    }

    /** The config folder, made when missing as the loader does at start. */
    public Path getConfigDir() {
        Path dir = getGameDir().resolve("config");
        try {
            java.nio.file.Files.createDirectories(dir);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return dir;
    }
}
