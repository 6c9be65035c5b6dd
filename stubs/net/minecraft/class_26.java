// Stand-in for Minecraft's PersistentStateManager (class_26): loads, caches and saves a world's class_18 states. A stand-in, not the game's code.
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the persistent states of one world, each in &lt;directory&gt;/&lt;name&gt;.dat as gzip NBT
 * ({@link class_2507}): a root compound whose "data" compound is what the state's writeNbt wrote,
 * next to an int "DataVersion". States are loaded on first request and cached by name;
 * {@link #save()} writes back the dirty ones.
 */
public class class_26 {
    /** The data version written next to "data" (Minecraft 1.21.1's). */
    public static final int DATA_VERSION = 3955;

    private final Path directory;
    private final class_7225.class_7874 registries;
    private final Map<String, class_18> loaded = new LinkedHashMap<>();

    /** A manager for the data folder of a world; the registry lookup passed to states is null. */
    public class_26(Path directory) { this(directory, null); }

    public class_26(Path directory, class_7225.class_7874 registries) {
        this.directory = directory;
        this.registries = registries;
    }

    /** The file that holds the state named id. */
    public Path getFile(String id) { return directory.resolve(id + ".dat"); }

    /**
     * getOrCreate: the cached state named id; else the one loaded from its file; else a new one
     * from the type's constructor. Any of them is cached. A file that cannot be read is reported
     * on stderr and a new state is used (as the game does). The result is cast to the caller's type.
     */
    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(class_18.class_8645<?> type, String id) {
        class_18 state = loaded.get(id);
        if (state == null) {
            state = load(type, id);
            if (state == null) state = type.constructor().get();
            loaded.put(id, state);
        }
        return (T) state;
    }

    private class_18 load(class_18.class_8645<?> type, String id) {
        Path file = getFile(id);
        if (!Files.isRegularFile(file)) return null;
        try {
            class_2487 root = class_2507.method_30613(file, class_2505.method_53898());
            // Without a "data" compound, the whole root goes to the deserializer, where the game
            // passes an empty compound. The file's DataVersion is never read and no data fixing
            // runs.
            class_2487 data = root.contains("data", class_2520.COMPOUND_TYPE) ? root.method_10562("data") : root;
            return type.deserializer().apply(data, registries);
        } catch (IOException | RuntimeException e) {
            System.err.println("[class_26] Error loading saved data " + id + " from " + file + ": " + e);
            return null;
        }
    }

    /**
     * Writes every dirty state to its file (creating the directory) and clears its dirty flag.
     * Each file is written to a temporary file first and then moved over the old one. When some
     * states fail, the others are still written and the first failure is thrown afterwards.
     */
    public void save() {
        UncheckedIOException failure = null;
        for (Map.Entry<String, class_18> e : loaded.entrySet()) {
            class_18 state = e.getValue();
            if (!state.isDirty()) continue;
            try {
                write(e.getKey(), state);
                state.setDirty(false);
            } catch (IOException | RuntimeException ex) {
                UncheckedIOException u = ex instanceof IOException io
                        ? new UncheckedIOException("Could not save data " + e.getKey(), io)
                        : new UncheckedIOException("Could not save data " + e.getKey(), new IOException(ex));
                if (failure == null) failure = u; else failure.addSuppressed(u);
            }
        }
        // Here the first failure is thrown to the caller, where the game logs a failed save and
        // goes on.
        if (failure != null) throw failure;
    }

    private void write(String id, class_18 state) throws IOException {
        class_2487 root = new class_2487();
        root.method_10566("data", state.method_75(new class_2487(), registries));
        root.method_10569("DataVersion", DATA_VERSION);
        Files.createDirectories(directory);
        Path file = getFile(id);
        Path tmp = Files.createTempFile(directory, id + "-", ".dat.tmp");
        try {
            class_2507.method_30614(root, tmp);
            try {
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException ex) {
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
            }
        } finally {
            Files.deleteIfExists(tmp);
        }
    }
}
