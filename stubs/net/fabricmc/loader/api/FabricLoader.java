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

    public Path getConfigDir() { return getGameDir().resolve("config"); }
}
