// Stand-in for Minecraft's WorldSavePath (class_5218): a path relative to the world's save folder. Not the game's code.
package net.minecraft;

public record class_5218(String relativePath) {
    /** ROOT */ public static final class_5218 field_24188 = new class_5218(".");
}
