// Stand-in for Minecraft's MinecraftServer: the worlds, the players, the rules, the scoreboard and the commands,
// ticked at 20 per second on one thread with a task queue, firing Fabric's lifecycle and tick events.
// Not the game's code.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1928;
import net.minecraft.class_1959;
import net.minecraft.class_2246;
import net.minecraft.class_2370;
import net.minecraft.class_2680;
import net.minecraft.class_2874;
import net.minecraft.class_2960;
import net.minecraft.class_5284;
import net.minecraft.class_5363;
import net.minecraft.class_7924;
import net.minecraft.class_1937;
import net.minecraft.class_2170;
import net.minecraft.class_2995;
import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_5218;
import net.minecraft.class_5321;
import net.minecraft.class_5455;
import net.minecraft.class_9383;

/**
 * Runs a server on one thread. The constructor adds the overworld, registers a few vanilla
 * worldgen entries and reads dimension types and structures from JSON under data/ on the class
 * path. start() binds the calling thread as the server thread and fires SERVER_STARTING. Each
 * tick() fires the start and end tick events around the worlds' ticks, and drains the task queue
 * that execute() fills from other threads.
 */
public class MinecraftServer implements Executor {
    private final Path saveDir;
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 playerManager = new class_3324(this);
    private final class_1928 gameRules = new class_1928();
    private final class_2995 scoreboard = new class_2995();
    private final class_5455.class_6890 registryManager = new class_5455.Simple();
    private final class_9383.class_9385 reloadableRegistries = new class_9383.class_9385();
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private class_2170 commandManager;
    private Thread thread;

    public MinecraftServer(Path saveDir) {
        this.saveDir = saveDir;
        addWorld(class_1937.field_25179, class_2246.field_10340.method_9564());
        registerVanillaWorldgen();
        loadDataPacks();
    }

    /**
     * The data packs on the class path (the mods' data/ folders), as the game loads them at start: dimension types from
     * data/<ns>/dimension_type/*.json and structures from data/<ns>/worldgen/structure/*.json (through their type's codec).
     */
    private void loadDataPacks() {
        try {
            java.util.Enumeration<java.net.URL> roots = MinecraftServer.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                java.net.URL root = roots.nextElement();
                java.nio.file.FileSystem zip = null;
                Path dir;
                if ("jar".equals(root.getProtocol())) {
                    zip = java.nio.file.FileSystems.newFileSystem(root.toURI(), Map.of());
                    dir = zip.getPath("/data");
                } else {
                    dir = Path.of(root.toURI());
                }
                try (java.util.stream.Stream<Path> files = java.nio.file.Files.walk(dir)) {
                    for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".json"))::iterator) {
                        Path rel = dir.relativize(file);
                        if (rel.getNameCount() < 3) continue;
                        String ns = rel.getName(0).toString();
                        String kind = rel.subpath(1, rel.getNameCount() - 1).toString().replace('\\', '/');
                        String name = rel.getFileName().toString().replaceFirst("\\.json$", "");
                        Object json = toTree(com.google.gson.JsonParser.parseString(java.nio.file.Files.readString(file)));
                        // Only dimension types and structures are read here; every other JSON file
                        // under data/ is skipped, whereas the game loads every registry and
                        // resource type its data packs hold.
                        if (kind.equals("dimension_type")) loadDimensionType(class_2960.method_60655(ns, name), (Map<?, ?>) json);
                        else if (kind.equals("worldgen/structure")) loadStructure(class_2960.method_60655(ns, name), (Map<?, ?>) json);
                    }
                } finally {
                    if (zip != null) zip.close();
                }
            }
        } catch (java.io.IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Could not load the data packs", e);
        }
    }

    private void loadDimensionType(class_2960 id, Map<?, ?> json) {
        ((class_2370<class_2874>) registryManager.<class_2874>method_30530(class_7924.field_41241)).add(id, new class_2874(
                (Boolean) json.get("has_skylight"), (Boolean) json.get("has_ceiling"),
                ((Number) json.get("min_y")).intValue(), ((Number) json.get("height")).intValue()));
    }

    @SuppressWarnings("unchecked")
    private void loadStructure(class_2960 id, Map<?, ?> json) {
        net.minecraft.class_7151<?> type = net.minecraft.class_7923.field_41147.method_10223(class_2960.method_12829((String) json.get("type")));
        if (type == null) throw new IllegalArgumentException("Unknown structure type " + json.get("type") + " in " + id);
        ((class_2370<net.minecraft.class_3195>) registryManager.<net.minecraft.class_3195>method_30530(class_7924.field_41246))
                .add(id, type.codec().decode((Map<String, ?>) json));
    }

    /** A JSON element as the codecs' data tree: maps, lists, strings, numbers and booleans. */
    private static Object toTree(com.google.gson.JsonElement e) {
        if (e.isJsonObject()) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, com.google.gson.JsonElement> f : e.getAsJsonObject().entrySet()) out.put(f.getKey(), toTree(f.getValue()));
            return out;
        }
        if (e.isJsonArray()) {
            java.util.List<Object> out = new ArrayList<>();
            for (com.google.gson.JsonElement x : e.getAsJsonArray()) out.add(toTree(x));
            return out;
        }
        if (e.isJsonNull()) return null;
        com.google.gson.JsonPrimitive p = e.getAsJsonPrimitive();
        return p.isBoolean() ? p.getAsBoolean() : p.isNumber() ? p.getAsNumber() : p.getAsString();
    }

    /** The vanilla entries the mod looks up: plains and forest biomes, the overworld's noise settings and dimension type. */
    private void registerVanillaWorldgen() {
        class_2370<class_1959> biomes = (class_2370<class_1959>) registryManager.<class_1959>method_30530(class_7924.field_41236);
        // This stub's registries hold only these few vanilla entries, where the game's hold every
        // vanilla biome, noise setting and dimension type.
        biomes.add(class_2960.method_60656("plains"), class_1959.PLAINS.comp_349());
        biomes.add(class_2960.method_60656("forest"), new class_1959());
        ((class_2370<class_5284>) registryManager.<class_5284>method_30530(class_7924.field_41243))
                .add(class_2960.method_60656("overworld"), class_5284.overworld());
        ((class_2370<class_2874>) registryManager.<class_2874>method_30530(class_7924.field_41241))
                .add(class_2960.method_60656("overworld"), new class_2874(true, false, -64, 384));
    }

    /** Starts the server on the calling thread: SERVER_STARTING fires, then the commands are registered. */
    public void start() {
        thread = Thread.currentThread();
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
        // The command manager exists only from this point, so getCommandManager returns null
        // before start(). In the game it comes with the data pack contents the server is built
        // with, before SERVER_STARTING fires.
        commandManager = new class_2170();
    }

    /** Adds a world for dimension options, as DimLib asks: its ground is the generator's. */
    public class_3218 addDimension(class_2960 id, class_5363 options) {
        class_5321<class_1937> key = class_5321.method_29179(class_7924.field_41223, id);
        if (worlds.containsKey(key)) throw new IllegalArgumentException("Dimension already exists: " + id);
        return addWorld(key, options.comp_1013().groundState());
    }

    /** A new world under the key, saving under dimensions/<namespace>/<path> as the game does. */
    public class_3218 addWorld(class_5321<class_1937> key, class_2680 floor) {
        Path dir = key.equals(class_1937.field_25179) ? saveDir
                : saveDir.resolve("dimensions").resolve(key.method_29177().method_12836()).resolve(key.method_29177().method_12832());
        class_3218 world = new class_3218(this, key, dir.resolve("data"), floor);
        worlds.put(key, world);
        return world;
    }

    /** One tick: START_SERVER_TICK, queued tasks, the worlds, END_SERVER_TICK. */
    public void tick() {
        ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(this);
        runTasks();
        for (class_3218 w : new ArrayList<>(worlds.values())) w.tick();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        runTasks();
    }

    public void runTasks() {
        Runnable r;
        while ((r = tasks.poll()) != null) r.run();
    }

    /** execute: runs at once on the server thread, else queues for the next tick */
    @Override public void execute(Runnable task) {
        if (Thread.currentThread() == thread) task.run();
        else tasks.add(task);
    }

    /** Saves every world's persistent states. */
    public void save() { for (class_3218 w : worlds.values()) w.save(); }

    /** isSingleplayer */ public boolean method_3724() { return true; }
    /** getWorlds */ public Iterable<class_3218> method_3738() { return worlds.values(); }
    /** getPlayerManager */ public class_3324 method_3760() { return playerManager; }
    /** getGameRules */ public class_1928 method_3767() { return gameRules; }
    /** getScoreboard */ public class_2995 method_3845() { return scoreboard; }
    /** getWorld */ public class_3218 method_3847(class_5321<class_1937> key) { return worlds.get(key); }
    /** getOverworld */ public class_3218 method_30002() { return worlds.get(class_1937.field_25179); }
    /** getSavePath */ public Path method_27050(class_5218 path) { return saveDir.resolve(path.relativePath()).normalize(); }
    /** getRegistryManager */ public class_5455.class_6890 method_30611() { return registryManager; }
    /** getReloadableRegistries */ public class_9383.class_9385 method_58576() { return reloadableRegistries; }
    /** getCommandManager */ public class_2170 method_3734() { return commandManager; }
}
