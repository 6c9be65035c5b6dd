// Part of the stand-in host, not Fabric Loader's code: reads fabric.mod.json, boots Mixin and runs the mod's entrypoints.
package net.minecraft.host;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

/** The part of Fabric Loader the mod needs: its metadata, its mixin configs and its entrypoints. */
public final class ModLoader {

    /** What the host reads from one fabric.mod.json. */
    public record ModInfo(String id, String version, List<String> mixinConfigs,
                          List<String> mainEntrypoints, List<String> clientEntrypoints) {
    }

    private ModLoader() {
    }

    static void log(String message) {
        System.out.println("[host] " + message);
    }

    static void error(String message, Throwable t) {
        System.err.println("[host] ERROR: " + message + (t == null ? "" : ": " + describe(t)));
    }

    /** The throwable and its causes on one line, e.g. "NoClassDefFoundError: a/B <- ClassNotFoundException: a.B". */
    static String describe(Throwable t) {
        StringBuilder sb = new StringBuilder();
        for (Throwable c = t; c != null; c = c.getCause()) {
            if (sb.length() > 0) sb.append(" <- ");
            sb.append(c.getClass().getSimpleName()).append(": ").append(c.getMessage());
        }
        return sb.toString();
    }

    /** Reads every fabric.mod.json on the class path of the given loader. */
    public static List<ModInfo> readMods(ClassLoader loader) {
        List<ModInfo> mods = new ArrayList<>();
        Enumeration<URL> urls;
        try {
            urls = loader.getResources("fabric.mod.json");
        } catch (Exception e) {
            error("cannot list fabric.mod.json on the class path", e);
            return mods;
        }
        for (URL url : Collections.list(urls)) {
            try (InputStream in = url.openStream()) {
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                JsonObject entrypoints = json.has("entrypoints") ? json.getAsJsonObject("entrypoints") : new JsonObject();
                // A missing version becomes "?" here, where Fabric Loader rejects a
                // fabric.mod.json without one; a file that cannot be parsed is logged and skipped
                // rather than stopping the launch.
                ModInfo mod = new ModInfo(
                    json.get("id").getAsString(),
                    json.has("version") ? json.get("version").getAsString() : "?",
                    strings(json.get("mixins")),
                    strings(entrypoints.get("main")),
                    strings(entrypoints.get("client")));
                log("mod " + mod.id() + " " + mod.version() + " from " + url);
                mods.add(mod);
            } catch (Exception e) {
                error("cannot read " + url, e);
            }
        }
        if (mods.isEmpty()) {
            error("no fabric.mod.json on the class path", null);
        }
        return mods;
    }

    /** A JSON array of strings (or of objects with "config"/"value") as a list; absent gives an empty list. */
    private static List<String> strings(JsonElement element) {
        List<String> out = new ArrayList<>();
        if (element == null || element.isJsonNull()) return out;
        JsonArray array = element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
        if (!element.isJsonArray()) array.add(element);
        // Object entries keep only "config" or "value": a mixin entry's "environment" and an
        // entrypoint's "adapter" are ignored here, while Fabric Loader honours both.
        for (JsonElement e : array) {
            if (e.isJsonPrimitive()) {
                out.add(e.getAsString());
            } else if (e.isJsonObject() && e.getAsJsonObject().has("config")) {
                out.add(e.getAsJsonObject().get("config").getAsString());
            } else if (e.isJsonObject() && e.getAsJsonObject().has("value")) {
                out.add(e.getAsJsonObject().get("value").getAsString());
            }
        }
        return out;
    }

    /** Starts Mixin on the CLIENT side, adds the configs and moves to the DEFAULT phase. */
    public static void bootMixin(List<String> configs) throws Exception {
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (String config : configs) {
            Mixins.addConfiguration(config);
            log("mixin config " + config);
        }
        // gotoPhase is package-private; without it every mixin is skipped silently.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        if (HostMixinService.transformer() == null) {
            throw new IllegalStateException("Mixin offered no transformer: is HostMixinService the Mixin service "
                + "(META-INF/services/org.spongepowered.asm.service.IMixinService)?");
        }
        log("mixin " + MixinBootstrap.VERSION + " ready, side "
            + MixinEnvironment.getCurrentEnvironment().getSide() + ", phase "
            + MixinEnvironment.getCurrentEnvironment().getPhase());
    }

    /** Runs the "main" then the "client" entrypoints of every mod inside the given loader; failures are reported, not thrown. */
    public static void runEntrypoints(List<ModInfo> mods, ClassLoader loader) {
        for (ModInfo mod : mods) {
            for (String name : mod.mainEntrypoints()) {
                Object instance = instantiate(mod, "main", name, loader);
                if (instance == null) continue;
                if (!(instance instanceof ModInitializer init)) {
                    error(mod.id() + " main entrypoint " + name + " is not a ModInitializer", null);
                    continue;
                }
                call(mod, "main", name, init::onInitialize);
            }
        }
        for (ModInfo mod : mods) {
            for (String name : mod.clientEntrypoints()) {
                Object instance = instantiate(mod, "client", name, loader);
                if (instance == null) continue;
                if (!(instance instanceof ClientModInitializer init)) {
                    error(mod.id() + " client entrypoint " + name + " is not a ClientModInitializer", null);
                    continue;
                }
                call(mod, "client", name, init::onInitializeClient);
            }
        }
    }

    private static Object instantiate(ModInfo mod, String kind, String name, ClassLoader loader) {
        Class<?> c;
        try {
            // Only a plain class name built through its no-argument constructor works here; Fabric
            // Loader's default adapter also accepts a "Class::member" reference to a method or
            // static field.
            c = Class.forName(name, true, loader);
        } catch (Throwable t) {
            error(mod.id() + " " + kind + " entrypoint " + name + " cannot be loaded (skipped)", t);
            return null;
        }
        try {
            return c.getDeclaredConstructor().newInstance();
        } catch (java.lang.reflect.InvocationTargetException e) {
            error(mod.id() + " " + kind + " entrypoint " + name + " constructor failed (skipped)", e.getCause());
        } catch (Throwable t) {
            error(mod.id() + " " + kind + " entrypoint " + name + " cannot be created (skipped)", t);
        }
        return null;
    }

    private static void call(ModInfo mod, String kind, String name, Runnable init) {
        String method = kind.equals("main") ? "onInitialize" : "onInitializeClient";
        try {
            init.run();
            log(mod.id() + " " + kind + " entrypoint " + name + "." + method + "() done");
        } catch (Throwable t) {
            // Fabric Loader gathers entrypoint failures and then stops with an exception; here
            // each failure is only logged and the next entrypoint still runs.
            error(mod.id() + " " + kind + " entrypoint " + name + "." + method + "() failed", t);
            t.printStackTrace();
        }
    }
}
