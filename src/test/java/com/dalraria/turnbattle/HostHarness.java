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
        // Set before boot, so the mod reads this folder as its game directory.
        System.setProperty("turnbattle.gameDir", dir.toString());
        // Game classes must come through this loader; the same names loaded by the test's loader
        // would be separate classes with separate statics.
        loader = Boot.boot();
        Class<?> gameClass = loader.loadClass("net.minecraft.host.Game");
        game = gameClass.getConstructor(Path.class).newInstance(dir);
        // "Player" is the account name that the tests use in commands.
        gameClass.getMethod("start", String.class).invoke(game, "Player");
        console = loader.loadClass("net.minecraft.host.Console")
                .getConstructor(gameClass, PrintStream.class)
                .newInstance(game, new PrintStream(out, true, StandardCharsets.UTF_8));
    }

    static HostHarness start() throws Exception {
        // A fresh temporary folder per harness means a fresh world.
        return new HostHarness(Files.createTempDirectory("turnbattle-host"));
    }

    /** Starts in a game folder prepared beforehand (e.g. with files in config/). */
    static HostHarness start(Path dir) throws Exception {
        return new HostHarness(dir);
    }

    /** Runs console lines and returns what they printed. */
    String run(String... lines) throws Exception {
        // The reset makes the return value hold only these lines' output.
        out.reset();
        // Console lives in the game's loader, so it can only be reached by reflection.
        for (String line : lines) console.getClass().getMethod("run", String.class).invoke(console, line);
        return out.toString(StandardCharsets.UTF_8);
    }

    /** A static field of a mod or stand-in class, as the running game sees it. */
    Object staticField(String className, String field) throws Exception {
        // Loaded through the game's loader to read the statics the running game actually uses.
        Field f = loader.loadClass(className).getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    /**
     * Calls a static method of a test's in-game class (loaded by the game's class loader, so it
     * sees the woven classes) on the server thread, with the running server as the first argument,
     * then delivers what the call sent, as the game would.
     */
    Object callInGame(Class<?> inGame, String method, Object... args) throws Exception {
        Object[] all = new Object[args.length + 1];
        // The running server goes in as the first argument.
        all[0] = game.getClass().getMethod("server").invoke(game);
        System.arraycopy(args, 0, all, 1, args.length);
        Object result = callOnServer(inGame.getName(), method, all);
        // An empty tick delivers what the call sent before the result is returned; it also clears
        // out.
        run("tick 0");
        return result;
    }

    /** Calls a static method of a mod or stand-in class on the server thread. */
    Object callOnServer(String className, String method, Object... args) throws Exception {
        Class<?> c = loader.loadClass(className);
        return game.getClass().getMethod("onServer", java.util.concurrent.Callable.class).invoke(game,
                (java.util.concurrent.Callable<Object>) () -> {
                    // Matches on name and parameter count only, not on parameter types.
                    for (java.lang.reflect.Method m : c.getMethods()) {
                        if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                            try {
                                return m.invoke(null, args);
                            } catch (InvocationTargetException e) {
                                // Unwraps the cause, so the caller sees the method's own
                                // exception.
                                throw (Exception) e.getCause();
                            }
                        }
                    }
                    throw new NoSuchMethodException(className + "." + method);
                });
    }

    // ── Looking at the running game: its objects live in the host's class loader, so by reflection ──

    /** Runs a task on the server thread. */
    Object onServer(java.util.concurrent.Callable<Object> task) throws Exception {
        return game.getClass().getMethod("onServer", java.util.concurrent.Callable.class).invoke(game, task);
    }

    /** Runs a task on the client thread. */
    Object onClient(java.util.concurrent.Callable<Object> task) throws Exception {
        return game.getClass().getMethod("onClient", java.util.concurrent.Callable.class).invoke(game, task);
    }

    /** The server's player that the client plays, and the server. */
    Object player() throws Exception { return call(game, "player"); }

    Object server() throws Exception { return call(game, "server"); }

    /** Calls a method (public or not) by name and argument count. */
    static Object call(Object target, String name, Object... args) throws Exception {
        // getDeclaredMethods skips inherited methods, so superclasses are walked as well to find
        // non-public ones there.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (java.lang.reflect.Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    try {
                        return m.invoke(target, args);
                    } catch (InvocationTargetException e) {
                        throw (Exception) e.getCause();
                    }
                }
            }
        }
        throw new NoSuchMethodException(target.getClass().getName() + "." + name);
    }

    /** A field (public or not) of an object. */
    static Object field(Object target, String name) throws Exception {
        // Same walk for fields; the first class up the chain that declares the name wins.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** The block state at a position of the player's world, on the server ("minecraft:stone", "minecraft:light{level=12}"). */
    String blockAt(int x, int y, int z) throws Exception {
        // The position has to be the game loader's class to be passed to the game's method.
        Object pos = loader.loadClass("net.minecraft.class_2338").getConstructor(int.class, int.class, int.class).newInstance(x, y, z);
        return (String) onServer(() -> call(call(player(), "method_37908"), "method_8320", pos).toString());
    }

    /** Where the current screen draws a text (its middle, scaled coordinates) as "x y", for a click line. */
    String textAt(String text) throws Exception {
        return (String) onClient(() -> {
            for (Object op : (java.util.List<?>) call(call(call(game, "client"), "render"), "ops")) {
                if (text.equals(call(op, "text")) && (Boolean) call(op, "visible")) {
                    // Integer middle of the text's box: x1 100 and x2 151 give 125.
                    return ((Integer) call(op, "x1") + (Integer) call(op, "x2")) / 2 + " " + ((Integer) call(op, "y1") + (Integer) call(op, "y2")) / 2;
                }
            }
            // AssertionError, so a missing text reads as a test failure.
            throw new AssertionError("no text \"" + text + "\" on the screen");
        });
    }
}
