package com.dalraria.turnbattle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

/**
 * The settings files. The client's file is named relative to the working directory, which in the game is the
 * game folder, so each game here runs in a process of its own started in its game folder.
 */
class SettingsJobTest {

    /** Runs the game in dir (its working directory) for the console lines; returns what it printed. */
    static String play(Path dir, String... lines) throws Exception {
        // Under Maven Surefire the test class path is in its own property; otherwise
        // java.class.path is used.
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", cp, SettingsJobTest.class.getName()));
        cmd.addAll(List.of(lines));
        // The child starts in dir so the relative config files land there; stderr is merged into
        // the output that is read.
        Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
        // Closing stdin at once gives the child an immediate end of input, which the skin picker
        // reads.
        p.getOutputStream().close();
        // The output is read to its end before waiting, so the child never stalls on a full pipe.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(p.waitFor(60, TimeUnit.SECONDS), out);
        return out;
    }

    /**
     * In the game's process: makes a character, runs the lines, then prints the client's two preferences. A line "frame"
     * prints what the last frame drew; "await TEXT" lets ticks pass until the chat shows TEXT (at most 20 s).
     */
    public static void main(String[] lines) throws Exception {
        // The current directory, which play set to dir, becomes the game folder.
        HostHarness host = HostHarness.start(Path.of("").toAbsolutePath());
        System.out.println(host.run("type Kris", "press ENTER", "tick 110"));
        for (String line : lines) {
            if (line.startsWith("await ")) {
                // The wait gives up after 20 s even if the text never shows, and the remaining
                // lines still run.
                long end = System.currentTimeMillis() + 20_000;
                while (!host.run("chatlog").contains(line.substring(6)) && System.currentTimeMillis() < end) host.run("tick 1");
                continue;
            }
            if (!line.equals("frame")) {
                System.out.print(host.run(line));
                continue;
            }
            // For "frame", each drawing operation of the client's last frame is printed on its own
            // indented line.
            Object client = host.callOnServer("net.minecraft.class_310", "method_1551");
            Object frame = client.getClass().getMethod("lastFrame").invoke(client);
            for (Object op : (List<?>) frame.getClass().getMethod("describe").invoke(frame)) System.out.println("  " + op);
        }
        String mod = "com.dalraria.turnbattle.TurnBattleClientMod";
        System.out.println("prefs hideEnemyBars=" + host.staticField(mod, "hideEnemyBars")
                + " simplifiedSouls=" + host.staticField(mod, "simplifiedSouls"));
        // Exit ends the process even while game threads still run, so play's read reaches the end
        // of output.
        System.exit(0);
    }

    static JsonObject config(Path dir) throws Exception {
        return JsonParser.parseString(Files.readString(dir.resolve("config/turnbattle.json"))).getAsJsonObject();
    }

    @Test
    void defaultsAreWrittenThenTheEditedFilesAreRead() throws Exception {
        Path dir = Files.createTempDirectory("turnbattle-settings");
        String out = play(dir, "press M", "tick 2", "screen", "click 344 150", "screen");
        JsonObject written = config(dir);
        assertEquals(1.5, written.get("skillDamageScale").getAsDouble());
        assertFalse(written.get("storyMode").getAsBoolean());
        assertTrue(written.has("reverse-battle-layout"));
        // The Story tab is clicked but stays shut, so "Chapter 1" is never drawn.
        assertFalse(out.contains("Chapter 1"), out); // the Story tab stays shut without story mode
        assertTrue(out.contains("prefs hideEnemyBars=true simplifiedSouls=true"), out);

        written.addProperty("storyMode", true);
        written.addProperty("enemyLevelMinBelow", -5); // read back as 0
        written.addProperty("enemyLevelMaxAbove", -5); // read back as 0
        // The edited file is written back whole, keeping every key the game wrote.
        Files.writeString(dir.resolve("config/turnbattle.json"), written.toString());
        // The client file holds one key only; the missing simplifiedSouls still reads as true.
        Files.writeString(dir.resolve("config/turnbattle_client.json"), "{\"hideEnemyBars\": false}");
        out = play(dir, "press M", "tick 2", "screen", "click 344 150", "screen", "press ESCAPE", "spawn minecraft:zombie",
                "spawn minecraft:zombie 0 0 20", "spawn minecraft:zombie 0 0 40");
        assertTrue(out.contains("Chapter 1"), out);
        Matcher level = Pattern.compile("spawned \\d+ \\S+\\['Lv\\.(\\d+) ").matcher(out);   // an elite's name starts otherwise
        assertTrue(level.find(), out);
        do assertEquals("1", level.group(1), out); while (level.find());   // the player's own level, nothing below or above
        assertTrue(out.contains("prefs hideEnemyBars=false simplifiedSouls=true"), out);
    }

    @Test
    void brokenFilesGiveTheDefaultsAndStayAsWritten() throws Exception {
        Path dir = Files.createTempDirectory("turnbattle-settings");
        Files.createDirectories(dir.resolve("config"));
        // Both files are cut short in the middle of a literal, so neither parses.
        Files.writeString(dir.resolve("config/turnbattle.json"), "{\"storyMode\": tru");
        Files.writeString(dir.resolve("config/turnbattle_client.json"), "{\"hideEnemyBars\": fals");
        String out = play(dir, "press M", "tick 2", "screen", "click 344 150", "screen");
        assertFalse(out.contains("Chapter 1"), out);
        assertTrue(out.contains("prefs hideEnemyBars=true simplifiedSouls=true"), out);
        // A broken file is left byte for byte and not overwritten with defaults.
        assertEquals("{\"storyMode\": tru", Files.readString(dir.resolve("config/turnbattle.json")));
        assertEquals("{\"hideEnemyBars\": fals", Files.readString(dir.resolve("config/turnbattle_client.json")));
    }
}
