// Part of the stand-in host, not the game's code: boots Mixin and the mod, then starts net.minecraft.host.Host.
package net.minecraft.host;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Entry point of the stand-in host. boot() reads fabric.mod.json, starts Mixin, makes the
 * transforming class loader and runs the mod's entrypoints in it; main() then runs
 * net.minecraft.host.Host.main(args) inside that loader.
 */
public final class Boot {

    private static ClassLoader loader;

    private Boot() {
    }

    /** Boots once and returns the transforming class loader (later calls return the same one). */
    public static synchronized ClassLoader boot() {
        if (loader != null) return loader;
        ClassLoader parent = Boot.class.getClassLoader();
        List<ModLoader.ModInfo> mods = ModLoader.readMods(parent);
        List<String> configs = new ArrayList<>();
        for (ModLoader.ModInfo mod : mods) configs.addAll(mod.mixinConfigs());
        try {
            ModLoader.bootMixin(configs);
        } catch (Throwable t) {
            ModLoader.error("Mixin did not start", t instanceof InvocationTargetException ite ? ite.getCause() : t);
            throw new IllegalStateException("Mixin did not start", t);
        }
        HostClassLoader hostLoader = new HostClassLoader(parent, HostMixinService.transformer());
        HostMixinService.setGameLoader(hostLoader);
        Thread.currentThread().setContextClassLoader(hostLoader);
        loader = hostLoader;
        ModLoader.runEntrypoints(mods, hostLoader);
        return hostLoader;
    }

    public static void main(String[] args) throws Throwable {
        ClassLoader gameLoader = boot();
        Class<?> host;
        try {
            host = Class.forName("net.minecraft.host.Host", false, gameLoader);
        } catch (ClassNotFoundException e) {
            System.out.println("[host] net.minecraft.host.Host is not in the build: nothing to run.");
            System.exit(1);
            return;
        }
        Method main = host.getMethod("main", String[].class);
        try {
            main.invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
