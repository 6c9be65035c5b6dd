// Part of the stand-in host, not the game's code: one console line is one player action, as a player would do it in
// the game; the answer is printed. "help" lists the commands.
package net.minecraft.host;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2596;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_5134;
import net.minecraft.class_7923;
import net.minecraft.class_746;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.impl.PayloadPacket;

/**
 * Reads console lines and turns each into one player action, run on the server or the client
 * thread through the Game's onServer and onClient, and prints what happened. run strips the line,
 * skips blank lines and lines starting with "#", and turns any RuntimeException into a printed
 * "error:" line, so a bad argument never ends the loop. dispatch splits the line on whitespace and
 * acts as the given player; "as" looks up another player by name and dispatches the rest of the
 * line again with that player as the actor. After each action, game.pump() is called, and run
 * returns false only for quit or exit.
 */
public final class Console {
    public static final String HELP = String.join("\n",
        "tick [n]                      advance n ticks (default 1)",
        "spawn <entity> [dx dy dz]     spawn an entity type (e.g. minecraft:zombie) near the player",
        "entities                      list the entities in the player's world",
        "hit <id>                      the player hits an entity",
        "hitby <id> [damage]           an entity hits the player",
        "give <item> [count]           put items in the player's inventory",
        "select <slot>                 select a hotbar slot (0-8)",
        "use                           use the held item",
        "useblock <x> <y> <z> [face]   use the block at a position with the main hand, on a face (default up; down, north, south, west, east)",
        "useentity <id>                use (right-click) an entity",
        "setblock <x> <y> <z> <block>  place a block",
        "break <x> <y> <z>             mine (break) the block at a position",
        "structure <id>                a structure (worldgen/structure id) generates in the chunk the player stands in",
        "tp <x> <y> <z>                move the player",
        "look [<x> <y> <z> | <id>]     aim at a block, at an entity, or at nothing (the crosshair target, until the next look)",
        "press <key|binding>           press and release a key (W, M, ESCAPE) or a key binding (key.turnbattle.menu)",
        "hold <key> / release <key>    hold a key down / let it go",
        "click <x> <y> [button]        click at scaled screen coordinates",
        "move <x> <y>                  move the mouse to scaled screen coordinates (hover, e.g. an item's tooltip)",
        "scroll <x> <y> <amount>       scroll at scaled screen coordinates",
        "type <text>                   type text into the current screen",
        "chat <text>                   send a chat line (\"/...\" runs a command)",
        "/<command>                    run a command as the player",
        "addplayer <name>              join another player (no client: what it is sent is recorded)",
        "as <name> <action>            another player acts: hit, hitby, chat, /command, useentity",
        "inbox <name>                  what another player was sent",
        "respawn                       respawn after death",
        "screen                        what the current screen draws (text), and its class",
        "chatlog                       the player's chat and action bar",
        "sounds                        sounds the client played",
        "packets                       payloads the client received, by channel",
        "status                        the player's position, health, inventory and world",
        "quit                          save and stop");

    private final Game game;
    private final PrintStream out;

    public Console(Game game, PrintStream out) {
        this.game = game;
        this.out = out;
    }

    /** Runs one console line; false when it asks to quit. */
    public boolean run(String line) {
        line = line.strip();
        if (line.isEmpty() || line.startsWith("#")) return true;
        try {
            return dispatch(line, game.player());
        } catch (RuntimeException e) {
            out.println("error: " + e);
            return true;
        }
    }

    private boolean dispatch(String line, class_3222 actor) {
        if (line.startsWith("/")) {
            if (actor == game.player()) game.onClient(() -> { game.client().sendChat(line); return null; });
            else game.onServer(() -> { game.handle(actor, new ChatPacket(line)); return null; });
            game.pump();
            return true;
        }
        String[] a = line.split("\\s+");
        String rest = line.length() > a[0].length() ? line.substring(a[0].length()).strip() : "";
        switch (a[0]) {
            case "help" -> out.println(HELP);
            case "quit", "exit" -> { return false; }
            case "tick" -> { game.tick(a.length > 1 ? Integer.parseInt(a[1]) : 1); out.println("ticked " + (a.length > 1 ? a[1] : "1")); }
            case "spawn" -> spawn(actor, a);
            case "entities" -> entities(actor);
            case "hit" -> server(() -> {
                class_1297 target = entity(actor, a[1]);
                // The damage dealt is just the attacker's attack-damage attribute. The game's own
                // attack also applies cooldown, critical hits and enchantments, and these are not
                // applied here.
                float dmg = (float) actor.method_45325(class_5134.field_23721);
                boolean hurt = target.method_5643(actor.method_48923().method_48802(actor), dmg);
                out.println((hurt ? "hit " : "hit (no damage) ") + target);
            });
            case "hitby" -> server(() -> {
                class_1297 attacker = entity(actor, a[1]);
                float dmg = a.length > 2 ? Float.parseFloat(a[2]) : attacker instanceof class_1309 l ? (float) l.method_45325(class_5134.field_23721) : 1f;
                boolean hurt = actor.method_5643(attacker instanceof class_1309 l
                        ? actor.method_48923().method_48812(l) : actor.method_48923().method_48830(), dmg);
                out.println((hurt ? "hurt by " : "hit by (no damage) ") + attacker + "; health " + actor.method_6032());
            });
            case "give" -> server(() -> {
                class_1792 item = class_7923.field_41178.method_10223(id(a[1]));
                if (item == null) throw new IllegalArgumentException("unknown item " + a[1]);
                int count = a.length > 2 ? Integer.parseInt(a[2]) : 1;
                actor.method_31548().method_7394(new class_1799(item, count));
                out.println("gave " + count + " " + a[1]);
            });
            case "select" -> server(() -> { actor.method_31548().field_7545 = Integer.parseInt(a[1]); out.println("selected slot " + a[1]); });
            case "use" -> use(actor);
            case "useblock" -> server(() -> {
                class_2338 pos = new class_2338(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
                int face = a.length > 4 ? List.of("down", "up", "north", "south", "west", "east").indexOf(a[4].toLowerCase()) : 1;
                if (face < 0) throw new IllegalArgumentException("unknown face " + a[4]);
                class_3965 hit = new class_3965(class_243.method_24953(pos), class_2350.values()[face], pos, false);
                class_1269 r = UseBlockCallback.EVENT.invoker().interact(actor, actor.method_37908(), class_1268.field_5808, hit);
                if (r == class_1269.field_5811) {
                    r = actor.field_13974.method_14262(actor, actor.method_37908(), actor.method_6047(), class_1268.field_5808, hit);
                }
                out.println("used block " + actor.method_37908().method_8320(pos) + ": " + r);
            });
            case "useentity" -> server(() -> {
                class_1297 target = entity(actor, a[1]);
                class_1269 r = UseEntityCallback.EVENT.invoker().interact(actor, actor.method_37908(), class_1268.field_5808, target,
                        new class_3966(target));
                if (r == class_1269.field_5811) r = target.method_5688(actor, class_1268.field_5808);
                out.println("used " + target + ": " + r);
            });
            case "break" -> server(() -> {
                class_2338 pos = new class_2338(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
                boolean broken = actor.field_13974.method_14266(pos);
                out.println((broken ? "broke " : "did not break ") + pos + ": " + actor.method_37908().method_8320(pos));
            });
            case "structure" -> server(() -> {
                net.minecraft.class_3218 world = actor.method_51469();
                net.minecraft.class_3195 structure = world.method_30349().method_30530(net.minecraft.class_7924.field_41246).method_10223(id(a[1]));
                if (structure == null) throw new IllegalArgumentException("unknown structure " + a[1]);
                // World generation places a structure chunk by chunk, on ground the world's generator made (flat here).
                net.minecraft.class_2680 ground = world.method_8320(new class_2338(actor.method_31477(), net.minecraft.class_1937.FLOOR_Y - 1, actor.method_31479()));
                net.minecraft.class_2794 generator = new net.minecraft.class_2794(null) {
                    @Override public net.minecraft.class_2680 groundState() { return ground; }
                };
                net.minecraft.class_1923 chunk = new net.minecraft.class_1923(actor.method_24515());
                // The structure is placed in one chunk only, on a generator that returns the block
                // under the player as its ground. The game places a structure across every chunk
                // it spans during world generation.
                net.minecraft.class_3449 start = structure.placeIn(world, chunk, generator);
                out.println((start.method_16657() ? "placed " : "no place for ") + a[1] + " in chunk " + chunk.field_9181 + " " + chunk.field_9180);
            });
            case "setblock" -> server(() -> {
                class_2248 block = class_7923.field_41175.method_10223(id(a[4]));
                if (block == null) throw new IllegalArgumentException("unknown block " + a[4]);
                class_2338 pos = new class_2338(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
                actor.method_37908().method_8501(pos, block.method_9564());
                out.println("set " + pos + " to " + a[4]);
            });
            case "tp" -> server(() -> {
                actor.method_5808(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]), actor.method_36454(), actor.method_36455());
                out.println("moved to " + actor.method_19538());
            });
            case "look" -> client(() -> {
                game.client().field_1765 = aim(a);
                out.println("looking at " + (game.client().field_1765 instanceof class_3966 e ? e.method_17782()
                        : a.length > 1 ? game.client().field_1687.method_8320(((class_3965) game.client().field_1765).method_17777()) : "nothing"));
            });
            case "press" -> client(() -> {
                boolean handled = a[1].startsWith("key.") ? game.client().pressBinding(a[1]) : game.client().pressKey(a[1]);
                out.println("pressed " + a[1] + (handled ? "" : " (nothing took it)"));
            });
            case "hold" -> client(() -> { game.client().keyDown(a[1]); out.println("holding " + a[1]); });
            case "release" -> client(() -> { game.client().keyUp(a[1]); out.println("released " + a[1]); });
            case "click" -> client(() -> {
                double x = Double.parseDouble(a[1]), y = Double.parseDouble(a[2]);
                int button = a.length > 3 ? Integer.parseInt(a[3]) : 0;
                game.client().mouseMoved(x, y);
                game.client().render(); // the game draws frames between the move and the click (hover state)
                game.client().mouseClicked(x, y, button);
                game.client().mouseReleased(x, y, button);
                out.println("clicked " + a[1] + " " + a[2]);
            });
            case "move" -> client(() -> {
                game.client().mouseMoved(Double.parseDouble(a[1]), Double.parseDouble(a[2]));
                out.println("moved the mouse to " + a[1] + " " + a[2]);
            });
            case "scroll" -> client(() -> {
                game.client().mouseScrolled(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
                out.println("scrolled " + a[3]);
            });
            case "type" -> client(() -> { game.client().typeText(rest); out.println("typed " + rest); });
            case "chat" -> {
                if (actor == game.player()) client(() -> game.client().sendChat(rest));
                else server(() -> game.handle(actor, new ChatPacket(rest)));
                out.println("said " + rest);
            }
            case "addplayer" -> { class_3222 p = game.addPlayer(a[1]); out.println("joined " + p); }
            case "as" -> {
                class_3222 other = game.onServer(() -> game.server().method_3760().method_14566(a[1]));
                if (other == null) throw new IllegalArgumentException("no player " + a[1]);
                return dispatch(line.substring(line.indexOf(a[1]) + a[1].length()).strip(), other);
            }
            case "inbox" -> {
                List<class_2596> inbox = game.inbox(a[1]);
                synchronized (inbox) { for (class_2596 p : inbox) out.println(describe(p)); }
            }
            case "respawn" -> { client(() -> game.client().requestRespawn()); out.println("respawn requested"); }
            case "screen" -> client(() -> {
                Object screen = game.client().field_1755;
                out.println("screen: " + (screen == null ? "none" : screen.getClass().getName()));
                for (String s : game.client().render().drawnText()) out.println("  " + s);
            });
            case "chatlog" -> client(() -> {
                for (String s : game.client().field_1705.chatStrings()) out.println("  " + s);
                Object overlay = game.client().field_1705.getOverlayMessage();
                if (overlay != null) out.println("  [action bar] " + ((net.minecraft.class_2561) overlay).getString());
            });
            case "sounds" -> client(() -> { for (Object e : game.client().method_1483().history()) out.println("  " + e); });
            case "packets" -> { for (String s : new ArrayList<>(game.received())) out.println("  " + s); }
            case "status" -> server(() -> status(actor));
            default -> out.println("unknown command: " + a[0] + " (try help)");
        }
        game.pump();
        return true;
    }

    private void spawn(class_3222 actor, String[] a) {
        server(() -> {
            class_1299<?> type = class_7923.field_41177.method_10223(id(a[1]));
            if (type == null) throw new IllegalArgumentException("unknown entity type " + a[1]);
            class_1297 e = type.method_5883(actor.method_37908());
            if (e == null) throw new IllegalArgumentException("entity type " + a[1] + " cannot be spawned here");
            double dx = a.length > 2 ? Double.parseDouble(a[2]) : 2, dy = a.length > 3 ? Double.parseDouble(a[3]) : 0,
                    dz = a.length > 4 ? Double.parseDouble(a[4]) : 0;
            e.method_5808(actor.method_23317() + dx, actor.method_23318() + dy, actor.method_23321() + dz, 0, 0);
            actor.method_37908().method_8649(e);
            out.println("spawned " + e.method_5628() + " " + e);
        });
    }

    /** On the client thread: what the renderer would find under the crosshair (a block is hit on its face toward the player). */
    private class_239 aim(String[] a) {
        class_746 p = game.client().field_1724;
        class_243 eyes = new class_243(p.method_23317(), p.method_23318() + p.method_17682() * 0.85, p.method_23321());
        if (a.length == 1) return class_3965.method_17778(eyes, class_2350.field_11036, class_2338.method_49637(eyes.field_1352, eyes.field_1351, eyes.field_1350));
        if (a.length == 2) {
            class_1297 e = game.client().field_1687.method_8469(Integer.parseInt(a[1]));
            if (e == null) throw new IllegalArgumentException("no entity " + a[1]);
            return new class_3966(e);
        }
        class_2338 pos = new class_2338(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
        class_243 d = eyes.method_1020(class_243.method_24953(pos));
        double x = Math.abs(d.field_1352), y = Math.abs(d.field_1351), z = Math.abs(d.field_1350);
        class_2350 face = x >= y && x >= z ? (d.field_1352 > 0 ? class_2350.field_11034 : class_2350.field_11039)
                : y >= z ? (d.field_1351 > 0 ? class_2350.field_11036 : class_2350.field_11033)
                : d.field_1350 > 0 ? class_2350.field_11035 : class_2350.field_11043;
        return new class_3965(class_243.method_24953(pos), face, pos, false);
    }

    private void entities(class_3222 actor) {
        server(() -> { for (class_1297 e : actor.method_37908().allEntities()) out.println("  " + e.method_5628() + " " + e); });
    }

    private void use(class_3222 actor) {
        if (actor == game.player()) {
            // The client's part first (the callback on the client's own world), then the server's.
            class_1271<class_1799> r = game.onClient(() -> {
                class_746 p = game.client().field_1724;
                return UseItemCallback.EVENT.invoker().interact(p, p.method_37908(), class_1268.field_5808);
            });
            if (r.method_5467() == class_1269.field_5811) game.onClient(() -> { game.client().method_1562().method_52787(new UseItemPacket(class_1268.field_5808)); return null; });
            out.println("used " + game.onServer(() -> actor.method_6047().toString()) + (r.method_5467() == class_1269.field_5811 ? "" : " (" + r.method_5467() + " on the client)"));
        } else {
            server(() -> out.println("used: " + game.useItem(actor, class_1268.field_5808).method_5467()));
        }
    }

    private void status(class_3222 p) {
        out.println("  " + p.method_7334().getName() + " in " + p.method_37908().method_27983().method_29177() + " at " + p.method_19538()
                + " health " + p.method_6032() + "/" + p.method_6063());
        for (int i = 0; i < p.method_31548().method_5439(); i++) {
            class_1799 s = p.method_31548().method_5438(i);
            if (!s.method_7960()) out.println("  slot " + i + ": " + s);
        }
    }

    private static String describe(class_2596 p) {
        if (p instanceof PayloadPacket pp) return "payload " + pp.channel() + " (" + pp.data().length + " bytes)";
        if (p instanceof GameMessagePacket m) return (m.overlay() ? "action bar: " : "chat: ") + m.message().getString();
        if (p instanceof EntitySnapshot) return "entities";
        return p.toString();
    }

    private static class_1297 entity(class_3222 actor, String id) {
        class_1297 e = actor.method_37908().method_8469(Integer.parseInt(id));
        if (e == null) throw new IllegalArgumentException("no entity " + id);
        return e;
    }

    private static class_2960 id(String s) {
        class_2960 id = class_2960.method_12829(s);
        if (id == null) throw new IllegalArgumentException("bad id " + s);
        return id;
    }

    private void server(Runnable r) { game.onServer(() -> { r.run(); return null; }); }

    private void client(Runnable r) { game.onClient(() -> { r.run(); return null; }); }
}
