// Part of the stand-in host, not the game's code: the program's start. Starts the server and the client, then reads
// one player action a line from standard input (see Console.HELP).
package net.minecraft.host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

public final class Host {
    private Host() {}

    public static void main(String[] args) throws IOException {
        Path dir = Path.of(System.getProperty("turnbattle.gameDir", "run"));
        String name = args.length > 0 ? args[0] : "Player";
        Game game = new Game(dir);
        game.start(name);
        Console console = new Console(game, System.out);
        System.out.println("[host] " + name + " joined; type help for the commands");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            System.out.println("> " + line);
            if (!console.run(line)) break;
        }
        game.stop();
        System.out.println("[host] stopped");
        // Ends the process: a thread the mod started (the skin picker waiting on standard input) would keep it running.
        System.exit(0);
    }
}
