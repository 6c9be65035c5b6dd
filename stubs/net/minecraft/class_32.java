// Stand-in for Minecraft's LevelStorage (class_32): a stand-in written for the host, not the game's code. The saves
// folder and the worlds in it.
package net.minecraft;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

public class class_32 {
    private final Path savesDirectory;

    public class_32(Path savesDirectory) { this.savesDirectory = savesDirectory; }

    /** getSavesDirectory */ public Path method_19636() { return savesDirectory; }

    /** Every world folder in the saves folder, most recently changed first. */
    public List<class_34> getLevelList() {
        List<class_34> out = new ArrayList<>();
        if (!Files.isDirectory(savesDirectory)) return out;
        try (Stream<Path> dirs = Files.list(savesDirectory)) {
            dirs.filter(Files::isDirectory).forEach(d -> {
                long modified;
                try {
                    modified = Files.getLastModifiedTime(d).toMillis();
                } catch (IOException e) {
                    modified = 0L;
                }
                // The display name is the folder name here; the game reads it from level.dat.
                out.add(new class_34(d.getFileName().toString(), d.getFileName().toString(), modified));
            });
        } catch (IOException e) {
            return out;
        }
        out.sort(Comparator.comparingLong(class_34::getLastPlayed).reversed().thenComparing(class_34::method_248));
        return out;
    }
}
