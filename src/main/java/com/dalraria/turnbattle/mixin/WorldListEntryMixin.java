/*
 * Adds a save summary tag to the end of each world list entry's render method. For the entry's
 * world name, getOrRefresh finds the world's data/turnbattle_data.dat file and reuses a cached
 * SaveInfo while the file's modification time is unchanged. Otherwise readSaveInfo parses the
 * first player record. The two static maps are shared by all entries and must be updated together.
 */
package com.dalraria.turnbattle.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;

@Mixin(net.minecraft.class_528.class_4272.class)
public class WorldListEntryMixin {

    @Shadow private net.minecraft.class_34 field_19138;

    /**
     * Holds exactly the four values the tag shows, with placeholders when they are missing.
     */
    private record SaveInfo(String vesselName, int level, long playtimeSec, String biomeName) {}

    /**
     * Read only when CACHE_MTIME holds a matching time for the same world name, and entries are
     * never removed.
     */
    private static final java.util.Map<String, SaveInfo> SAVE_CACHE = new java.util.HashMap<>();
    private static final java.util.Map<String, Long> CACHE_MTIME = new java.util.HashMap<>();

    @Inject(method = "render", at = @At("TAIL"))
    private void drawSaveInfoTag(net.minecraft.class_332 ctx, int index, int y, int x,
            int entryWidth, int entryHeight, int mouseX, int mouseY,
            boolean hovered, float tickDelta, org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
        // Without the shadowed field there is no world name to look up, so nothing is drawn.
        if (this.field_19138 == null) return;
        String name = this.field_19138.method_248();
        SaveInfo info = getOrRefresh(name);
        // Minutes are not wrapped into hours: 3725 seconds gives 62 and 5, shown as "62:05".
        long mins = info.playtimeSec() / 60;
        long secs = info.playtimeSec() % 60;
        String tag = info.vesselName() + "  LV " + info.level() + " - " + info.biomeName() + " - " + String.format("%d:%02d", mins, secs);
        net.minecraft.class_327 textRenderer = net.minecraft.class_310.method_1551().field_1772;
        // Scale to screen GUI coords, not window pixels
        net.minecraft.class_1041 window = net.minecraft.class_310.method_1551().method_22683();
        // The 10 extra width leaves room for the 4 text inset on the left plus a margin on the
        // right.
        int tagW = textRenderer.method_1727(tag) + 10;
        int tagH = textRenderer.field_2000 + 4;
        int tagX = window.method_4486() - tagW - 6;
        // Integer division: entryHeight 36 and tagH 13 place the tag 11 below y.
        int tagY = y + (entryHeight - tagH) / 2; // centered vertically in entry
        // The outer rectangle is drawn first and is one larger on each side, so the inner one
        // covers all of it except a one-wide frame.
        ctx.method_25294(tagX - 1, tagY - 1, tagX + tagW + 1, tagY + tagH + 1, 0xFFFFFFFF);
        ctx.method_25294(tagX, tagY, tagX + tagW, tagY + tagH, 0xFF000000);
        ctx.method_25303(textRenderer, tag, tagX + 4, tagY + 2, 0xFFFFFFFF);
    }

    private static SaveInfo getOrRefresh(String worldName) {
        try {
            java.nio.file.Path dataFile = net.minecraft.class_310.method_1551()
                    .method_1586().method_19636()
                    .resolve(worldName).resolve("data").resolve("turnbattle_data.dat");
            // A missing file gives time 0, so its placeholder result is cached until the file
            // appears and its time differs.
            long mtime = java.nio.file.Files.exists(dataFile)
                    ? java.nio.file.Files.getLastModifiedTime(dataFile).toMillis() : 0L;
            Long cached = CACHE_MTIME.get(worldName);
            if (cached != null && cached == mtime && SAVE_CACHE.containsKey(worldName)) {
                return SAVE_CACHE.get(worldName);
            }
            SaveInfo info = readSaveInfo(dataFile);
            SAVE_CACHE.put(worldName, info);
            CACHE_MTIME.put(worldName, mtime);
            return info;
        } catch (Exception e) {
            // The cache is left unchanged, so the next render tries the lookup again.
            return SAVE_CACHE.getOrDefault(worldName, new SaveInfo("???", 1, 0L, "---"));
        }
    }

    private static SaveInfo readSaveInfo(java.nio.file.Path dataFile) {
        String vesselName = "???"; int saveLevel = 1; long playtime = 0; String biome = "---";
        // A failure partway keeps the fields already read and the defaults for the rest.
        try {
            if (!java.nio.file.Files.exists(dataFile)) return new SaveInfo(vesselName, saveLevel, playtime, biome);
            net.minecraft.class_2487 root = net.minecraft.class_2507.method_30613(dataFile,
                net.minecraft.class_2505.method_53898());
            // Accepts the player list either nested under "data" or at the root.
            net.minecraft.class_2487 data = root.method_10545("data") ? root.method_10562("data") : root;
            if (data.method_10545("players")) {
                net.minecraft.class_2499 list = data.method_10554("players", 10);
                if (!list.isEmpty()) {
                    // Only the first player entry is shown, and absent keys keep their defaults.
                    net.minecraft.class_2487 p = list.method_10602(0);
                    if (p.method_10545("vesselName")) vesselName = p.method_10558("vesselName");
                    if (p.method_10545("savedLevel")) saveLevel = p.method_10550("savedLevel");
                    if (p.method_10545("savedPlaytimeSec")) playtime = p.method_10537("savedPlaytimeSec");
                    if (p.method_10545("lastBiome")) biome = p.method_10558("lastBiome");
                    if (biome.isEmpty()) biome = "---";
                    if (vesselName.isEmpty()) vesselName = "???";
                }
            }
        } catch (Exception ignored) {}
        return new SaveInfo(vesselName, saveLevel, playtime, biome);
    }

}
