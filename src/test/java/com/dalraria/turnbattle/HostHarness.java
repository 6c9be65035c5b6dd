package com.dalraria.turnbattle;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.host.Boot;

/**
 * Runs the stand-in host as the README's start command does (Mixin applied, both entrypoints
 * called) and drives it with console lines. The mod keeps static state, so a test class uses one
 * harness, and Surefire gives each test class its own JVM.
 */
final class HostHarness {
    private final ClassLoader loader;
    private final Object game;
    private final Object console;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    private HostHarness(Path dir) throws Exception {
        System.setProperty("turnbattle.gameDir", dir.toString());
        loader = Boot.boot();
        Class<?> gameClass = loader.loadClass("net.minecraft.host.Game");
        game = gameClass.getConstructor(Path.class).newInstance(dir);
        gameClass.getMethod("start", String.class).invoke(game, "Player");
        console = loader.loadClass("net.minecraft.host.Console")
                .getConstructor(gameClass, PrintStream.class)
                .newInstance(game, new PrintStream(out, true, StandardCharsets.UTF_8));
    }

    static HostHarness start() throws Exception {
        return new HostHarness(Files.createTempDirectory("turnbattle-host"));
    }

    /** Starts in a game folder prepared beforehand (e.g. with files in config/). */
    static HostHarness start(Path dir) throws Exception {
        return new HostHarness(dir);
    }

    /** Runs console lines and returns what they printed. */
    String run(String... lines) throws Exception {
        out.reset();
        for (String line : lines) console.getClass().getMethod("run", String.class).invoke(console, line);
        return out.toString(StandardCharsets.UTF_8);
    }

    /** A static field of a mod or stand-in class, as the running game sees it. */
    Object staticField(String className, String field) throws Exception {
        Field f = loader.loadClass(className).getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    /** Calls a static method of a mod or stand-in class on the server thread. */
    Object callOnServer(String className, String method, Object... args) throws Exception {
        Class<?> c = loader.loadClass(className);
        return game.getClass().getMethod("onServer", java.util.concurrent.Callable.class).invoke(game,
                (java.util.concurrent.Callable<Object>) () -> {
                    for (java.lang.reflect.Method m : c.getMethods()) {
                        if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                            try {
                                return m.invoke(null, args);
                            } catch (InvocationTargetException e) {
                                throw (Exception) e.getCause();
                            }
                        }
                    }
                    throw new NoSuchMethodException(className + "." + method);
                });
    }
}
