package com.dalraria.turnbattle;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import org.junit.jupiter.api.Test;

/**
 * Job 25: when the world starts, level.dat loses the Dark World dimensions that no recorded instance owns (a Dark World
 * sealed or lost), keeps the others, and the first cleanup leaves a backup of the file as it was.
 */
class LevelDatCleanupJobTest {

    @Test
    void startingTheWorldDropsAbandonedDarkWorldsFromLevelDat() throws Exception {
        Path dir = Files.createTempDirectory("turnbattle-host");
        Path world = Files.createDirectories(dir.resolve("saves").resolve("world").resolve("data"));
        byte[] dimensions = named(10, "dimensions", compound(
                dimension("minecraft:overworld"), dimension("turnbattle:dark_world_1_ff"), dimension("turnbattle:dark_world_2_abc")));
        byte[] level = gzip(named(10, "", compound(named(10, "Data", compound(named(10, "WorldGenSettings", compound(dimensions)))))));
        Files.write(world.resolveSibling("level.dat"), level);
        // Instance 1 (token 0xff) is still recorded; instance 2 is not.
        Files.write(world.resolve("dark_fountain_data.dat"), gzip(named(10, "", compound(named(10, "data", compound(
                named(9, "instances", list(compound(named(3, "id", 1), named(4, "creationToken", 255L))))))))));

        HostHarness.start(dir);

        String after = gunzip(world.resolveSibling("level.dat"));
        assertTrue(after.contains("minecraft:overworld") && after.contains("turnbattle:dark_world_1_ff"));
        assertFalse(after.contains("turnbattle:dark_world_2_abc"));
        assertArrayEquals(level, Files.readAllBytes(world.resolveSibling("level.dat.precleanup.bak")));
    }

    private static byte[] dimension(String key) throws IOException {
        return named(10, key, compound(named(8, "type", "turnbattle:dark_world")));
    }

    /** A named NBT tag: its type, its name, its payload (compound and list payloads come ready-made). */
    private static byte[] named(int type, String name, Object payload) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(type);
        out.writeUTF(name);
        switch (type) {
            case 3 -> out.writeInt((Integer) payload);
            case 4 -> out.writeLong((Long) payload);
            case 8 -> out.writeUTF((String) payload);
            default -> out.write((byte[]) payload);
        }
        return bytes.toByteArray();
    }

    private static byte[] compound(byte[]... tags) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (byte[] t : tags) bytes.write(t);
        bytes.write(0);
        return bytes.toByteArray();
    }

    private static byte[] list(byte[]... compounds) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(10);
        out.writeInt(compounds.length);
        for (byte[] c : compounds) out.write(c);
        return bytes.toByteArray();
    }

    private static byte[] gzip(byte[] raw) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(raw);
        }
        return bytes.toByteArray();
    }

    private static String gunzip(Path file) throws IOException {
        try (InputStream in = new GZIPInputStream(Files.newInputStream(file))) {
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }
}
