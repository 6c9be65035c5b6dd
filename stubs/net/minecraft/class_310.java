// Stand-in for Minecraft's MinecraftClient (class_310): a stand-in written for the host, not the game's code. The client
// singleton the host drives: it owns the options, window, text renderer, HUD, sounds, textures and current screen;
// tick() runs one client tick (20 per second), render() makes one frame whose drawing is RECORDED (nothing is shown),
// and the input methods feed keys, typed text and mouse clicks (in scaled GUI pixels) to the screen and key bindings.
package net.minecraft;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import org.lwjgl.glfw.GLFW;

public class class_310 implements Executor {
    private static volatile class_310 instance;

    /** world */ public class_638 field_1687;
    /** player */ public class_746 field_1724;
    /** currentScreen */ public class_437 field_1755;
    /** options */ public final class_315 field_1690;
    /** textRenderer */ public final class_327 field_1772;
    /** gameRenderer */ public final class_757 field_1773;
    /** inGameHud */ public final class_329 field_1705;
    /** crosshairTarget (set by the host, if it computes one) */ public class_239 field_1765;
    /** paused */ private volatile boolean field_1734;

    private final class_1041 window;
    private final class_1144 soundManager = new class_1144();
    private final class_1142 musicTracker;
    private final class_1060 textureManager = new class_1060();
    private final class_4599 bufferBuilders = new class_4599();
    private final class_32 levelStorage;
    private final class_9779.Simple tickCounter = new class_9779.Simple();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Map<class_1299<?>, class_897<?>> entityRenderers = new HashMap<>();
    private volatile Thread thread;
    private int runningTasks;
    private class_634 networkHandler;
    private long lastTickNanos;
    private double mouseX;
    private double mouseY;
    private volatile class_332 lastFrame;
    private volatile List<class_4597.Batch> lastWorldBatches = List.of();
    private Consumer<String> worldOpener;
    private Runnable respawnHandler;
    private Runnable disconnectHandler;

    /** A client with a 854 x 480 window at automatic GUI scale (427 x 240 scaled). */
    public class_310(Path runDirectory) { this(runDirectory, 854, 480, 0); }

    /**
     * A client whose game folder is runDirectory (saves in runDirectory/saves), with a window of the size in pixels at a
     * GUI scale (0 = automatic, the largest that keeps 320 x 240 scaled pixels). Becomes the instance method_1551()
     * returns; the creating thread is the client thread until tick() or render() is called from another one.
     */
    public class_310(Path runDirectory, int windowWidth, int windowHeight, int guiScale) {
        this.thread = Thread.currentThread();
        this.field_1690 = new class_315(runDirectory);
        this.field_1690.getGuiScale().setValue(guiScale);
        this.window = new class_1041(windowWidth, windowHeight, guiScale);
        this.field_1772 = new class_327();
        this.field_1773 = new class_757();
        this.field_1705 = new class_329(this);
        this.musicTracker = new class_1142(this);
        this.levelStorage = new class_32(runDirectory == null ? Path.of("saves") : runDirectory.resolve("saves"));
        this.lastTickNanos = System.nanoTime();
        instance = this;
    }

    /** getInstance */ public static class_310 method_1551() { return instance; }

    // ── what the client owns ──

    /** getSoundManager */ public class_1144 method_1483() { return soundManager; }

    /** getTextureManager */ public class_1060 method_1531() { return textureManager; }

    /** getWindow */ public class_1041 method_22683() { return window; }

    /** getBufferBuilders */ public class_4599 method_22940() { return bufferBuilders; }

    /** getLevelStorage */ public class_32 method_1586() { return levelStorage; }

    /** getNetworkHandler: the player's connection (or the one of the world being joined), null when not in a world. */
    public class_634 method_1562() { return field_1724 != null ? field_1724.field_3944 : networkHandler; }

    /** getFramerateLimit: the max-FPS option in a world or with no screen, 60 in menus without a world. */
    public int method_16009() {
        return field_1687 != null || field_1755 == null ? field_1690.method_42524().method_41753() : 60;
    }

    /** isWindowFocused */ public boolean method_1569() { return window.isFocused(); }

    // ── the client thread ──

    /** Whether the caller is on the client thread. */
    public boolean isOnThread() { return Thread.currentThread() == thread; }

    /**
     * execute: runs the task now when called on the client thread outside of queued tasks (as the game's executor does),
     * else queues it for the next tick.
     */
    @Override public void execute(Runnable task) {
        if (isOnThread() && runningTasks == 0) task.run();
        else tasks.add(task);
    }

    /** Runs every queued task (a task that throws is reported and the rest still run). */
    public void runTasks() {
        runningTasks++;
        try {
            Runnable r;
            while ((r = tasks.poll()) != null) {
                try {
                    r.run();
                } catch (RuntimeException e) {
                    System.err.println("[client] Error executing task: " + e);
                    e.printStackTrace();
                }
            }
        } finally {
            runningTasks--;
        }
    }

    // ── screens ──

    /**
     * setScreen: removes the old screen (its removed()), makes the new one current, releases every key binding and
     * initialises the screen at the window's scaled size (which fires ScreenEvents.BEFORE_INIT). Null with no world
     * opens the title screen, as in the game.
     */
    public void method_1507(class_437 screen) {
        // Null with a world only closes the screen here; the game opens the death screen instead
        // when the player is dead.
        if (screen == null && field_1687 == null) screen = new class_442();
        class_437 old = field_1755;
        if (old != null && screen != old) old.method_25432();
        field_1755 = screen;
        updatePaused();
        if (screen != null) {
            class_304.unpressAll();
            screen.method_25423(this, window.method_4486(), window.method_4502());
        }
    }

    /** The pause menu, if in a world and no screen is open. */
    public void openGameMenu() {
        if (field_1755 == null && field_1687 != null) method_1507(new class_433(true));
    }

    private void updatePaused() {
        field_1734 = field_1687 != null && field_1755 != null && field_1755.method_25421();
    }

    // ── world and connection ──

    /**
     * Enters a world: sets world, player and connection, closes the current screen, builds the client command dispatcher
     * (ClientCommandRegistrationCallback) and fires ClientPlayConnectionEvents.JOIN.
     */
    public void joinWorld(class_638 world, class_746 player) {
        this.field_1687 = world;
        this.field_1724 = player;
        this.networkHandler = player == null ? null : player.field_3944;
        if (field_1755 != null) method_1507(null);
        ClientCommandManager.rebuildDispatcher();
        if (networkHandler != null) {
            ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(networkHandler, ClientPlayNetworking::send, this);
        }
    }

    /** Switches the client to another world (a dimension change), keeping the connection. */
    public void setWorld(class_638 world) {
        this.field_1687 = world;
        if (field_1724 != null) field_1724.setWorld(world);
    }

    /**
     * disconnect: fires ClientPlayConnectionEvents.DISCONNECT, runs the host's disconnect handler, stops the sounds and
     * leaves the world (the current screen stays; the caller usually opens the title screen).
     */
    public void method_18099() {
        class_634 handler = method_1562();
        if (handler != null) ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(handler, this);
        if (disconnectHandler != null && (handler != null || field_1687 != null)) disconnectHandler.run();
        soundManager.stopAll();
        musicTracker.stop();
        field_1687 = null;
        field_1724 = null;
        networkHandler = null;
        field_1765 = null;
        updatePaused();
    }

    /** What the host runs when the client disconnects (e.g. closing the server side). */
    public void setDisconnectHandler(Runnable handler) { this.disconnectHandler = handler; }

    /**
     * A chat line as typed in the chat box: "/..." runs a client command or goes to the server as a command. As the
     * game's chat screen does, the line is trimmed, its runs of spaces made one, and cut to 256 characters.
     */
    public void sendChat(String line) {
        line = line.strip().replaceAll("\\s+", " ");
        if (line.length() > 256) line = line.substring(0, 256);
        if (line.isEmpty()) return;
        class_634 handler = method_1562();
        if (line.startsWith("/")) {
            if (handler != null) handler.sendChatCommand(line.substring(1));
            else ClientCommandManager.executeCommand(line);
        } else if (handler != null) {
            handler.sendChatMessage(line);
        }
    }

    /** Asks for a respawn (the death screen's button); the host decides what it does. */
    public void requestRespawn() { if (respawnHandler != null) respawnHandler.run(); }

    public void setRespawnHandler(Runnable handler) { this.respawnHandler = handler; }

    /** Opens a world by folder name (the world list's Play button); the host decides what it does. */
    public void openWorld(String name) { if (worldOpener != null) worldOpener.accept(name); }

    public void setWorldOpener(Consumer<String> opener) { this.worldOpener = opener; }

    /** scheduleStop: the title screen's Quit button; the host loop does not end on it. */
    public void scheduleStop() {}

    // ── tick ──

    /**
     * One client tick: START_CLIENT_TICK, the queued tasks, the current screen's tick, key binding input when no screen
     * is open (E opens the inventory), the player's movement input and walk, music and sounds, the HUD, END_CLIENT_TICK.
     */
    public void tick() {
        thread = Thread.currentThread();
        lastTickNanos = System.nanoTime();
        updatePaused();
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this);
        runTasks();
        if (field_1755 != null) field_1755.method_25393();
        if (field_1755 == null) handleInputEvents();
        if (field_1724 != null) {
            field_1724.field_3913.tick(field_1690, field_1724.method_5715());
            field_1724.tickMovement();
        }
        musicTracker.method_18669();
        soundManager.tick();
        field_1705.tick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    private void handleInputEvents() {
        while (field_1690.inventoryKey.method_1436()) {
            if (field_1724 != null && field_1755 == null) method_1507(new class_490(field_1724));
        }
    }

    // ── render ──

    /** One frame at the partial tick since the last tick(). */
    public class_332 render() {
        float delta = Math.min(1f, Math.max(0f, (System.nanoTime() - lastTickNanos) / 50_000_000f));
        return render(delta);
    }

    /**
     * One frame: with a world, the world's entities through their registered renderers, WorldRenderEvents.AFTER_ENTITIES
     * and LAST (their vertex batches are kept, see lastWorldBatches), then the HUD (and HudRenderCallback) unless hidden;
     * then the current screen's render at the mouse position. The frame's recording is kept as lastFrame() and returned.
     */
    public class_332 render(float tickDelta) {
        thread = Thread.currentThread();
        tickCounter.set(tickDelta);
        class_332 context = new class_332(this, new class_4597.class_4598());
        if (field_1687 != null) renderWorld(tickDelta);
        else lastWorldBatches = List.of();
        if (field_1687 != null && !field_1690.field_1842) field_1705.render(context, tickCounter);
        class_437 screen = field_1755;
        if (screen != null) screen.method_25394(context, (int) mouseX, (int) mouseY, tickDelta);
        context.draw();
        lastFrame = context;
        return context;
    }

    private void renderWorld(float tickDelta) {
        class_4184 camera = field_1773.getCamera();
        camera.update(field_1724, tickDelta);
        class_4597.class_4598 consumers = bufferBuilders.method_23000();
        consumers.clearDrawn();
        renderEntities(camera, consumers, tickDelta);
        WorldRenderContext context = new WorldRenderContext() {
            @Override public class_4184 camera() { return camera; }
            @Override public class_9779 tickCounter() { return tickCounter; }
        };
        WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(context);
        WorldRenderEvents.LAST.invoker().onLast(context);
        consumers.draw();
        lastWorldBatches = List.copyOf(consumers.drawnBatches());
        consumers.clearDrawn();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void renderEntities(class_4184 camera, class_4597.class_4598 consumers, float tickDelta) {
        Map<class_1299<?>, class_5617<?>> factories = EntityRendererRegistry.factories();
        if (factories.isEmpty()) return;
        class_243 cam = camera.method_19326();
        for (class_1297 entity : field_1687.method_18112()) {
            class_5617<?> factory = factories.get(entity.method_5864());
            // Only entity types with a registered renderer factory are drawn here; the game also
            // has renderers for its own entity types.
            if (factory == null) continue;
            class_897 renderer = entityRenderers.computeIfAbsent(entity.method_5864(),
                    t -> factory.create(new class_5617.class_5618()));
            if (!renderer.shouldRender(entity, cam.field_1352, cam.field_1351, cam.field_1350)) continue;
            class_4587 matrices = new class_4587();
            double x = entity.field_6014 + (entity.method_23317() - entity.field_6014) * tickDelta - cam.field_1352;
            double y = entity.field_6036 + (entity.method_23318() - entity.field_6036) * tickDelta - cam.field_1351;
            double z = entity.field_5969 + (entity.method_23321() - entity.field_5969) * tickDelta - cam.field_1350;
            matrices.method_22904(x, y, z);
            // Every entity is drawn at full brightness here; the game passes the light level at
            // the entity's position.
            renderer.method_3936(entity, entity.method_36454(), tickDelta, matrices, consumers, 0xF000F0);
        }
    }

    /** The recording of the last frame (null before the first render). */
    public class_332 lastFrame() { return lastFrame; }

    /** What world renderers drew in the last frame (layer, texture, vertex count; world-space text). */
    public List<class_4597.Batch> lastWorldBatches() { return lastWorldBatches; }

    // ── input (coordinates in scaled GUI pixels) ──

    /**
     * A key goes down (GLFW key code): it is marked held (InputUtil.isKeyPressed), the open screen gets keyPressed; if the
     * screen does not take it and no screen is open, Escape opens the pause menu, F1 toggles the HUD and the key
     * bindings bound to the key are pressed (pressed state plus one counted press), as in the game.
     */
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        class_3675.setKeyHeld(keyCode, true);
        class_437 screen = field_1755;
        if (screen != null && screen.method_25404(keyCode, scanCode, modifiers)) return true;
        boolean noScreen = field_1755 == null;
        boolean toBindings = noScreen || field_1755 instanceof class_433 menu && !menu.shouldShowMenu();
        if (noScreen && keyCode == GLFW.GLFW_KEY_ESCAPE) {
            openGameMenu();
            return true;
        }
        if (noScreen && keyCode == GLFW.GLFW_KEY_F1) field_1690.field_1842 = !field_1690.field_1842;
        if (toBindings) {
            class_3675.class_306 key = class_3675.method_15985(keyCode, scanCode);
            class_304.setKeyPressed(key, true);
            class_304.onKeyPressed(key);
            return !class_304.boundTo(key).isEmpty();
        }
        return false;
    }

    public boolean keyPressed(int keyCode) { return keyPressed(keyCode, 0, 0); }

    /** A key goes up: no longer held, the screen gets keyReleased, bindings bound to it are released. */
    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        class_3675.setKeyHeld(keyCode, false);
        boolean handled = false;
        if (field_1755 != null) handled = field_1755.method_16803(keyCode, scanCode, modifiers);
        class_304.setKeyPressed(class_3675.method_15985(keyCode, scanCode), false);
        return handled;
    }

    public boolean keyReleased(int keyCode) { return keyReleased(keyCode, 0, 0); }

    /** A key by name ("M", "ESCAPE", "left_alt", "key.keyboard.m") goes down. */
    public boolean keyDown(String keyName) { return keyPressed(requireKey(keyName)); }

    /** A key by name goes up. */
    public boolean keyUp(String keyName) { return keyReleased(requireKey(keyName)); }

    /** A key press and release, by GLFW code. */
    public boolean pressKey(int keyCode) {
        boolean handled = keyPressed(keyCode, 0, 0);
        keyReleased(keyCode, 0, 0);
        return handled;
    }

    /** A key press and release, by name ("M", "ESCAPE", "enter", "key.keyboard.left.alt"). */
    public boolean pressKey(String keyName) { return pressKey(requireKey(keyName)); }

    private static int requireKey(String keyName) {
        int code = class_3675.codeOf(keyName);
        if (code == GLFW.GLFW_KEY_UNKNOWN) throw new IllegalArgumentException("Unknown key name: " + keyName);
        return code;
    }

    /**
     * Presses a key binding by translation key ("key.turnbattle.menu"): through its bound key (so it acts exactly as
     * that key would), or, for a binding bound to no key, as one counted press of the binding alone.
     */
    public boolean pressBinding(String translationKey) {
        class_304 binding = class_304.byTranslationKey(translationKey);
        if (binding == null) throw new IllegalArgumentException("No key binding " + translationKey);
        if (binding.isUnbound()) {
            binding.press();
            return true;
        }
        return pressKey(binding.getBoundKey().method_1444());
    }

    /** charTyped: one typed character to the open screen. */
    public boolean charTyped(char chr) {
        return field_1755 != null && field_1755.method_25400(chr, 0);
    }

    /** Types every character of the text into the open screen. */
    public void typeText(String text) {
        for (int i = 0; i < text.length(); i++) charTyped(text.charAt(i));
    }

    /** The mouse moves to x y. */
    public void mouseMoved(double x, double y) {
        mouseX = x;
        mouseY = y;
        if (field_1755 != null) field_1755.mouseMoved(x, y);
    }

    /** mouseClicked: a button (0 left, 1 right, 2 middle) goes down at x y. */
    public boolean mouseClicked(double x, double y, int button) {
        mouseX = x;
        mouseY = y;
        return field_1755 != null && field_1755.method_25402(x, y, button);
    }

    /** mouseReleased */
    public boolean mouseReleased(double x, double y, int button) {
        mouseX = x;
        mouseY = y;
        return field_1755 != null && field_1755.method_25406(x, y, button);
    }

    /** mouseScrolled: vertical amount (positive = up / away), horizontal 0. */
    public boolean mouseScrolled(double x, double y, double vertical) { return mouseScrolled(x, y, 0, vertical); }

    public boolean mouseScrolled(double x, double y, double horizontal, double vertical) {
        mouseX = x;
        mouseY = y;
        return field_1755 != null && field_1755.method_25401(x, y, horizontal, vertical);
    }
}
