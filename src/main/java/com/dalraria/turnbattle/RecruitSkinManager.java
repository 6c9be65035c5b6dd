package com.dalraria.turnbattle;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiConsumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

/**
 * Client-side manager for per-recruit skins.
 *
 * <p>{@link #pickSkinFile} opens the OS file picker via tinyfd.
 * The selected path is saved to {@code config/soulbound-recruit-skins/recruit_skin_paths.json}
 * and persists across restarts.
 *
 * <p>When a skin is requested for a recruit name, we check the
 * explicit-path map first, then look for {@code config/soulbound-recruit-skins/<name>.png}.
 * If neither exists, the default Steve texture is used.
 */
@Environment(EnvType.CLIENT)
public class RecruitSkinManager {

    /**
     * Every path used here is resolved under the Fabric config directory.
     */
    private static final String SKIN_DIR         = "soulbound-recruit-skins";
    private static final class_2960 STEVE = class_2960.method_60655("turnbattle", "textures/entity/steve.png");
    private static final String PATHS_FILE        = "recruit_skin_paths.json";

    /** name -> loaded resource identifier */
    private static final Map<String, class_2960> CACHE = new HashMap<>();
    /** name -> absolute path chosen via file picker; persisted to PATHS_FILE */
    private static Map<String, String> explicitPaths = null; // lazy-loaded

    // ------------------------------------------------------------------ //
    // Explicit path persistence                                            //
    // ------------------------------------------------------------------ //

    private static Path pathsFile() {
        return skinDir().resolve(PATHS_FILE);
    }

    private static Map<String, String> loadExplicitPaths() {
        Path file = pathsFile();
        // A missing file means no picks have been saved yet. A malformed file is logged and also
        // treated as empty, and the next save overwrites it.
        if (!Files.exists(file)) return new HashMap<>();
        try {
            String json = Files.readString(file);
            Map<String, String> result = new HashMap<>();
            JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
            for (String key : obj.keySet()) result.put(key, obj.get(key).getAsString());
            return result;
        } catch (Exception e) {
            TurnBattleMod.LOGGER.warn("[TurnBattle] Failed to load recruit skin paths: {}", e.getMessage());
            return new HashMap<>();
        }
    }

    private static void saveExplicitPaths() {
        // Nothing has been loaded or picked yet, so writing here would replace the file with an
        // empty object.
        if (explicitPaths == null) return;
        try {
            JsonObject obj = new JsonObject();
            for (Map.Entry<String, String> e : explicitPaths.entrySet()) {
                obj.addProperty(e.getKey(), e.getValue());
            }
            Files.createDirectories(skinDir());
            Files.writeString(pathsFile(), new GsonBuilder().setPrettyPrinting().create().toJson(obj));
        } catch (IOException e) {
            TurnBattleMod.LOGGER.warn("[TurnBattle] Failed to save recruit skin paths: {}", e.getMessage());
        }
    }

    /** Returns the explicit-path map, loading it from disk on first access. */
    private static Map<String, String> explicitPaths() {
        if (explicitPaths == null) explicitPaths = loadExplicitPaths();
        return explicitPaths;
    }

    private static Path skinDir() {
        return FabricLoader.getInstance().getConfigDir().resolve(SKIN_DIR);
    }

    // ------------------------------------------------------------------ //
    // Public API                                                           //
    // ------------------------------------------------------------------ //

    /**
     * Returns the Identifier of the texture to use for a recruit with the
     * given display name, using (in priority order):
     * <ol>
     *   <li>An explicit file selected via the file picker (persisted across restarts)</li>
     *   <li>{@code config/soulbound-recruit-skins/<name>.png}</li>
     *   <li>The default Steve texture</li>
     * </ol>
     * If {@code recruitName} is null or blank, returns Steve immediately.
     */
    public static class_2960 getSkin(String recruitName) {
        if (recruitName == null || recruitName.isBlank()) return STEVE;
        // Keys are lowercased with Locale.ROOT and trimmed, so "Vessel " and "vessel" share one
        // skin. Every lookup must normalize the same way.
        String key = recruitName.toLowerCase(Locale.ROOT).trim();
        // Each key is loaded and registered only once. Failures are cached as STEVE until
        // clearCache() runs or a new file is picked.
        return CACHE.computeIfAbsent(key, RecruitSkinManager::load);
    }

    /**
     * Returns {@code true} if this recruit has an explicit file-picked skin path registered.
     */
    public static boolean hasExplicitPath(String recruitName) {
        if (recruitName == null) return false;
        String key = recruitName.toLowerCase(Locale.ROOT).trim();
        return explicitPaths().containsKey(key);
    }

    /**
     * Opens the OS native file picker for PNG files (non-blocking, runs on a background thread).
     * If a file is chosen, saves the path and clears the cache entry for this recruit so the new
     * skin takes effect on the next render. Afterwards calls {@code onComplete} on the client thread
     * with whether a file was chosen and an error message if the picker failed.
     *
     * @param recruitName the recruit whose skin is being set
     * @param onComplete  callback invoked on the main client thread with (success, error message or null)
     */
    public static void pickSkinFile(String recruitName, BiConsumer<Boolean,String> onComplete) {
        // Throws on a null name, unlike getSkin and hasExplicitPath.
        String key = recruitName.toLowerCase(Locale.ROOT).trim();

        // File picker runs on a background thread
        new Thread(() -> {
            boolean success = false;
            String errorMsg = null;
            try {
                // The filter strings live on the LWJGL stack and are only valid inside this try
                // block, which covers the dialog call.
                try (MemoryStack stack = MemoryStack.stackPush()) {
                    PointerBuffer filters = stack.mallocPointer(1);
                    filters.put(stack.UTF8("*.png"));
                    filters.flip();
                    // Returns null when the dialog is cancelled, which is reported as success =
                    // false with no error.
                    String chosen = TinyFileDialogs.tinyfd_openFileDialog(
                            "Choose a skin for " + recruitName,
                            "",
                            filters,
                            "PNG images",
                            false
                    );
                    if (chosen != null) {
                        // The plain HashMaps are only touched on the client thread, which also
                        // reads them. This task is queued before the completion callback.
                        class_310.method_1551().execute(() -> {
                            explicitPaths().put(key, chosen);
                            saveExplicitPaths();
                            // Drops the cached ID so the next getSkin() loads the newly picked file.
                            CACHE.remove(key);          // force reload on next getSkin() call
                        });
                        success = true;
                    }
                }
            } catch (Exception e) {
                errorMsg = e.getClass().getSimpleName() + ": " + e.getMessage();
                TurnBattleMod.LOGGER.warn("[TurnBattle] File picker failed for '{}': {}", recruitName, e.getMessage());
            } finally {
                // The values are copied into effectively final locals so the lambda can capture
                // them.
                boolean finalSuccess = success;
                String  finalError   = errorMsg;
                class_310 mc = class_310.method_1551();
                // The callback runs on the client thread in every outcome: chosen, cancelled or
                // failed.
                if (mc != null) mc.execute(() -> onComplete.accept(finalSuccess, finalError));
            }
        }, "turnbattle-skin-picker").start();
    }

    // ------------------------------------------------------------------ //
    // Internal loading                                                     //
    // ------------------------------------------------------------------ //

    private static class_2960 load(String key) {
        // 1. Explicit file-picked path takes priority
        String explicit = explicitPaths().get(key);
        if (explicit != null) {
            // A stored path that is not valid on this system throws InvalidPathException here,
            // outside loadFromPath's handler, and that propagates out of getSkin.
            Path file = Path.of(explicit);
            return loadFromPath(file, key);
        }

        // 2. config/soulbound-recruit-skins/<name>.png
        Path dir  = skinDir();
        // Keys are sanitized so a recruit name cannot produce an illegal file name or a path
        // outside the directory.
        String safeFileName = sanitizeFileName(key);
        Path   file = dir.resolve(safeFileName + ".png");
        return loadFromPath(file, key);
    }

    /** Shared loader — reads a PNG from any Path and registers it as a texture. */
    private static class_2960 loadFromPath(Path file, String key) {
        // A missing file falls back to STEVE, and that result is cached just like a successful
        // load.
        if (!Files.exists(file)) return STEVE;

        try (InputStream is = Files.newInputStream(file)) {
            class_1011    img = class_1011.method_4309(is);
            class_1043      tex = new class_1043(img);
            // Use a deterministic ID derived from the key so we don't collide
            class_2960    id  = class_2960.method_60655("turnbattle", "recruit_skin/" + sanitizeFileName(key).replaceAll("[^a-z0-9/._-]", "_"));
            class_310.method_1551().method_1531().method_4616(id, tex);
            return id;
        } catch (IOException e) {
            TurnBattleMod.LOGGER.warn(
                    "[TurnBattle] Failed to load recruit skin '{}': {}",
                    key, e.getMessage());
            return STEVE;
        } catch (InvalidPathException e) {
            TurnBattleMod.LOGGER.warn("[TurnBattle] Invalid skin file name for recruit '{}': {}", key, e.getMessage());
            return STEVE;
        } catch (Exception e) {
            TurnBattleMod.LOGGER.warn("[TurnBattle] Unexpected error loading recruit skin '{}': {}", key, e.getMessage());
            return STEVE;
        }
    }

    /** Strips characters that can't appear in a file name. */
    private static String sanitizeFileName(String name) {
        // Replace slashes, backslashes, colons, stars, question marks, quotes, angle brackets, pipes, control characters
        String cleaned = name.replaceAll("[\\\\/:*?\"<>|\\x00-\\x1F]", "_");
        // Strip trailing dots and spaces (Windows-illegal trailing chars)
        cleaned = cleaned.replaceAll("[. ]+$", "");
        // A name made only of illegal or trailing characters, such as "...", becomes "recruit".
        if (cleaned.isBlank()) cleaned = "recruit";
        return cleaned;
    }

    /** Releases all loaded recruit textures and clears the texture cache. */
    public static void clearCache() {
        class_310 mc = class_310.method_1551();
        for (Map.Entry<String, class_2960> e : CACHE.entrySet()) {
            // STEVE is the built-in texture and must not be released, because it is shared by
            // every fallback entry.
            if (!e.getValue().equals(STEVE)) {
                mc.method_1531().method_4615(e.getValue());
            }
        }
        CACHE.clear();
    }

    public static void ensureDir() {
        Path dir = skinDir();
        if (!Files.exists(dir)) {
            try {
                Files.createDirectories(dir);
            } catch (IOException e) {
                TurnBattleMod.LOGGER.warn(
                        "[TurnBattle] Could not create soulbound-recruit-skins dir: {}",
                        e.getMessage());
            }
        }
    }
}
