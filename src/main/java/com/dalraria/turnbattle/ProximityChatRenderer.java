/*
 * Shows speech-box popups above players on the client. show registers pages for a speaker UUID,
 * tick advances a typewriter reveal plus page and close timers on each box, and render draws every
 * box whose speaker is found in the current world. All three share the activeBoxes map, and only
 * tick removes finished entries. Reveal counts visible characters, so § colour-code pairs and
 * newlines take no typewriter time. Each tick that reveals text plays a text sound whose volume
 * falls off with distance to the speaker.
 */
package com.dalraria.turnbattle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1109;
import net.minecraft.class_1657;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_4668;

import org.joml.Matrix4f;

/**
 * Client-side renderer for Deltarune-style proximity chat popups.
 */
@Environment(EnvType.CLIENT)
public class ProximityChatRenderer {

    /**
     * Background texture; render maps its full 0..1 UV range onto a TEX_W by TEX_H quad.
     */
    private static final class_2960 TEXT_BOX =
            class_2960.method_60655("turnbattle", "textures/gui/deltarune_text_box.png");

    // Texture pixel dimensions
    private static final int TEX_W = 593;
    /**
     * These also serve as the quad's size in the box's local units, so one local unit is one
     * texture pixel before scaling.
     */
    private static final int TEX_H = 167;

    // World-space box size (matches the billboard transform below)
    private static final float WORLD_BOX_W = 1.8199999f;
    /**
     * Equals TEX_H times the box scale in render (167 × 0.0030691398 ≈ 0.5125), just as
     * WORLD_BOX_W equals 593 times it; render writes that scale as a literal, so changing these
     * constants alone does not resize the box.
     */
    private static final float WORLD_BOX_H = 0.51254636f;

    // World units per font pixel for the text
    private static final float TEXT_PX_SCALE = 0.01352f;

    // Unscaled text padding (in font pixels) inside the box texture
    private static final float BOX_PAD = 10f;

    // Typewriter + timing
    private static final int  CHARS_PER_TICK    = 2;
    /**
     * After revealing '.', ',', '?' or '!', reveal stops for this many ticks.
     */
    private static final int  PUNCT_PAUSE_TICKS = 8;
    /**
     * Ticks a fully shown page stays before the next page starts.
     */
    private static final int  PAGE_WAIT_TICKS   = 60;
    /**
     * Ticks the last page stays; tick needs one more tick to see zero, so a box is removed on the
     * 81st tick after its final character appears.
     */
    private static final int  CLOSE_WAIT_TICKS  = 80;

    /**
     * Per-speaker typewriter state. pageIdx picks the page, visibleIdx counts visible characters
     * shown, visibleLen is that page's total, pauseTicks delays reveal after punctuation, and
     * waitTicks counts down after the page completes, with -1 meaning no wait has started.
     */
    private static class ActiveBox {
        final String[] pages;
        int pageIdx    = 0;
        int visibleIdx = 0;
        int visibleLen;
        int pauseTicks = 0;
        int waitTicks  = -1;

        ActiveBox(String[] pages) {
            // Null or empty input becomes one empty page, so pages[0] always exists. An empty page
            // has visibleLen 0, so the first tick skips reveal and, with waitTicks still -1, moves
            // on or removes the box at once.
            this.pages = (pages != null && pages.length > 0) ? pages : new String[]{""};
            this.visibleLen = countVisible(this.pages[0]);
            if (this.pages.length != 0 && this.pages[0].isEmpty()) { /* no-op */ }
        }
    }

    /**
     * One box per speaker UUID. The concurrent map keeps iteration in tick and render from failing
     * if show adds an entry during it.
     */
    private static final Map<UUID, ActiveBox> activeBoxes = new ConcurrentHashMap<>();

    // Volume curve thresholds: full at 10 blocks, silent at 50 blocks, linear interpolation between.
    private static final double VOL_FULL_RANGE = 10.0;
    private static final double VOL_ZERO_RANGE = 50.0;

    /**
     * Replaces any box already shown for this speaker, restarting it from its first page.
     */
    public static void show(UUID speakerId, String[] pages) {
        activeBoxes.put(speakerId, new ActiveBox(pages));
    }

    // ── Visible-character helpers (skip § color-code pairs) ──────────────────

    private static int countVisible(String s) {
        // A § plus the character after it count as nothing, newlines count as nothing, and a lone
        // § at the very end counts as one; for example "§aHi\n!" gives 3.
        int count = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '§' && i + 1 < s.length()) {
                i++; // skip the paired color code char
            } else if (c != '\n') {
                count++;
            }
        }
        return count;
    }

    private static String visibleSubstring(String s, int visibleCount) {
        // Keeps every colour pair and newline met before the cut, so a style set ahead of the next
        // hidden character still applies; for example "§aHi" with 1 gives "§aH", and with 0 gives
        // "§a".
        StringBuilder out = new StringBuilder();
        int seen = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '§' && i + 1 < s.length()) {
                out.append(c).append(s.charAt(i + 1));
                i++;
            } else if (c == '\n') {
                out.append(c);
            } else {
                if (seen >= visibleCount) break;
                out.append(c);
                seen++;
            }
        }
        return out.toString();
    }

    private static char visibleCharAt(String s, int visibleIndex) {
        // Skips characters by the same rules as countVisible, so indices agree with visibleLen. It
        // returns '\0' past the end, which tick treats as an ordinary character.
        int seen = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '§' && i + 1 < s.length()) { i++; continue; }
            if (c == '\n') continue;
            if (seen == visibleIndex) return c;
            seen++;
        }
        return '\0';
    }

    public static void tick() {
        // Runs once per tick. Each box is revealing (visibleIdx < visibleLen), waiting (waitTicks
        // > 0), or finished waiting, which advances the page or removes the box.
        class_310 mc = class_310.method_1551();
        List<UUID> toRemove = new ArrayList<>();

        for (Map.Entry<UUID, ActiveBox> entry : activeBoxes.entrySet()) {
            UUID   speakerId = entry.getKey();
            ActiveBox box    = entry.getValue();

            if (box.visibleIdx < box.visibleLen) {
                // A pause of 8 blocks eight whole ticks, including the one that takes it to 0;
                // reveal resumes on the next tick.
                if (box.pauseTicks > 0) {
                    box.pauseTicks--;
                    continue;
                }
                int advanced = 0;
                boolean playedThisTick = false;
                // Reveals up to CHARS_PER_TICK characters and plays the sound at most once per
                // tick. It stops right after punctuation so the pause starts there.
                while (advanced < CHARS_PER_TICK && box.visibleIdx < box.visibleLen) {
                    char revealed = visibleCharAt(box.pages[box.pageIdx], box.visibleIdx);
                    box.visibleIdx++;
                    advanced++;
                    if (!playedThisTick && mc.field_1724 != null) {
                        playPositionedTextSound(mc, speakerId);
                        playedThisTick = true;
                    }
                    if (revealed == '.' || revealed == ',' || revealed == '?' || revealed == '!') {
                        box.pauseTicks = PUNCT_PAUSE_TICKS;
                        break;
                    }
                }
                // Completion is noticed on the tick of the last reveal. A punctuation pause set by
                // the page's final character stays in pauseTicks, but the reveal branch is no
                // longer entered, so it has no effect.
                if (box.visibleIdx >= box.visibleLen) {
                    boolean hasNext = box.pageIdx + 1 < box.pages.length;
                    box.waitTicks = hasNext ? PAGE_WAIT_TICKS : CLOSE_WAIT_TICKS;
                }
            } else if (box.waitTicks > 0) {
                box.waitTicks--;
            } else if (box.pageIdx + 1 < box.pages.length) {
                box.pageIdx++;
                box.visibleIdx = 0;
                // Must be cleared, or a pause left over from punctuation ending the previous page
                // would delay the new page.
                box.pauseTicks = 0;
                box.waitTicks  = -1;
                box.visibleLen = countVisible(box.pages[box.pageIdx]);
            } else {
                toRemove.add(speakerId);
            }
        }

        for (UUID id : toRemove) activeBoxes.remove(id);
    }

    /**
     * Plays SND_TEXT at a client-side volume computed from the distance
     * between the local player and the speaker.
     */
    private static void playPositionedTextSound(class_310 mc, UUID speakerId) {
        // Without a world or local player there is no distance, so nothing plays; a speaker not
        // found in the world is silent too.
        if (mc.field_1687 == null || mc.field_1724 == null) return;
        class_1657 speaker = mc.field_1687.method_18470(speakerId);
        if (speaker == null) return;

        double dist = mc.field_1724.method_19538().method_1022(speaker.method_19538());
        float volume;
        if (dist <= VOL_FULL_RANGE) {
            volume = 1f;
        } else if (dist >= VOL_ZERO_RANGE) {
            volume = 0f;
        } else {
            // Linear falloff; at 30 blocks the volume is 1 - (30 - 10) / (50 - 10) = 0.5.
            volume = 1f - (float)((dist - VOL_FULL_RANGE) / (VOL_ZERO_RANGE - VOL_FULL_RANGE));
        }
        // Beyond 50 blocks no sound is started at all.
        if (volume <= 0f) return;

        // Arguments are (sound, pitch, volume)
        mc.method_1483().method_4873(
                class_1109.method_4757(TurnBattleSounds.SND_TEXT, 1f, volume));
    }

    // ── Rendering ─────────────────────────────────────────────────────────────

    public static void render(WorldRenderContext ctx) {
        if (activeBoxes.isEmpty()) return;

        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return;

        class_4597.class_4598 consumers = mc.method_22940().method_23000();
        class_243 cam = ctx.camera().method_19326();
        // Partial-tick fraction used below to interpolate between the speaker's previous and
        // current coordinates.
        float tickDelta = ctx.tickCounter().method_60637(true);
        class_327 tr = mc.field_1772;

        for (Map.Entry<UUID, ActiveBox> entry : activeBoxes.entrySet()) {
            class_1657 speaker = mc.field_1687.method_18470(entry.getKey());
            if (speaker == null) continue;

            ActiveBox box = entry.getValue();

            // Speaker world position (with tick interpolation so the box tracks motion smoothly).
            double lerpX = class_3532.method_16436(tickDelta, speaker.field_6014, speaker.method_23317());
            double lerpY = class_3532.method_16436(tickDelta, speaker.field_6036, speaker.method_23318());
            double lerpZ = class_3532.method_16436(tickDelta, speaker.field_5969, speaker.method_23321());

            double px = lerpX - cam.field_1352;
            // Coordinates are made camera-relative, and the anchor is raised by the speaker's
            // method_17682 value plus 0.55.
            double py = lerpY + speaker.method_17682() + 0.55 - cam.field_1351;
            double pz = lerpZ - cam.field_1350;

            class_4587 matrices = new class_4587();
            matrices.method_22903();
            matrices.method_22904(px, py, pz);
            // The camera's rotation turns everything pushed after it to face the camera.
            matrices.method_22907(ctx.camera().method_23767());

            // ── Text box billboard, one texture pixel = WORLD_BOX_W / TEX_W world units, centred ─
            matrices.method_22903();
            // 0.0030691398 is 1.82 / 593, so the TEX_W by TEX_H quad becomes 1.82 by 0.5125 world
            // units. y is negated so texture row 0 draws at the top.
            matrices.method_22905(
                    0.0030691398f,
                    -0.0030691398f,
                    1f
            );
            // Shifts by half the texture size (296.5 = 593 / 2, 83.5 = 167 / 2) so the quad is
            // centred on the anchor.
            matrices.method_46416(-148.25f * 2.0f, -41.75f * 2.0f, 0f);

            Matrix4f posM = matrices.method_23760().method_23761();
            int light = 0xF000F0;
            class_1921 boxLayer = getBillboardLayer(TEXT_BOX);
            class_4588 boxBuf = consumers.getBuffer(boxLayer);

            // The four corners go around the quad with UVs matching their pixel positions, so the
            // texture maps once onto the box.
            boxBuf.method_22918(posM, 0,     0,     0).method_22915(1f, 1f, 1f, 1f).method_22913(0f, 0f)
                    .method_22922(class_4608.field_21444).method_60803(light).method_22914(0f, 1f, 0f);
            boxBuf.method_22918(posM, 0,     TEX_H, 0).method_22915(1f, 1f, 1f, 1f).method_22913(0f, 1f)
                    .method_22922(class_4608.field_21444).method_60803(light).method_22914(0f, 1f, 0f);
            boxBuf.method_22918(posM, TEX_W, TEX_H, 0).method_22915(1f, 1f, 1f, 1f).method_22913(1f, 1f)
                    .method_22922(class_4608.field_21444).method_60803(light).method_22914(0f, 1f, 0f);
            boxBuf.method_22918(posM, TEX_W, 0,     0).method_22915(1f, 1f, 1f, 1f).method_22913(1f, 0f)
                    .method_22922(class_4608.field_21444).method_60803(light).method_22914(0f, 1f, 0f);

            // Pops only the box scale, keeping the rotated anchor for the text.
            matrices.method_22909();

            // ── Text (with Deltarune-style "*" bullet prefix) ─────────────
            String visible = visibleSubstring(box.pages[box.pageIdx], box.visibleIdx);

            // Wrap so neither the bullet nor the wrapped lines touch the right edge.
            float starWForWrap = tr.method_1727("* ");
            // 130.07523 is twice the size of textOriginX, so wrapping spans from the text origin
            // to its mirror on the right, less the bullet and this margin.
            float extraRightMargin = 3.1781034f; // right margin in text units
            int maxTextW = (int)(130.07523f - starWForWrap - extraRightMargin);
            List<String> lines = wrapLines(tr, visible, maxTextW);

            matrices.method_22903();
            // Small diagonal offset plus a z-nudge so the text draws over the box.
            float diagOffset = 0.009207419f;
            // The +0.05 z-offset moves the text toward the viewer so it wins the depth test over
            // the box at the same plane.
            matrices.method_46416(diagOffset, -diagOffset, 0.05f);
            // At 0.01352 units per font pixel, the origin (-65.04, -16.69) lands at (-0.879,
            // 0.226) world units. That is about 0.031 inside the box's half extents of 0.91 and
            // 0.256 on both axes.
            matrices.method_22905(TEXT_PX_SCALE, -TEXT_PX_SCALE, TEXT_PX_SCALE);

            // Top-aligned text origin in unscaled font pixels.
            float textOriginX = -65.03761f;
            float textOriginY = -16.685043f;

            // Bullet — drawn at the first-line position.
            float starW = tr.method_1727("* ");
            // The bullet is drawn once, beside the first line only, even when wrapped text or
            // empty text gives several lines or none.
            tr.method_30882(class_2561.method_43470("*"), textOriginX, textOriginY, 0xFFFFFFFF, false,
                    matrices.method_23760().method_23761(), consumers,
                    class_327.class_6415.field_33994, 0, light);

            // Body text — every wrapped line indented past the bullet.
            int lineH = tr.field_2000 + 3;
            // Each line steps down the font's field_2000 value plus 3 font pixels and starts starW
            // right of the bullet.
            for (int i = 0; i < lines.size(); i++) {
                tr.method_30882(class_2561.method_43470(lines.get(i)), textOriginX + starW, textOriginY + i * lineH,
                        0xFFFFFFFF, false,
                        matrices.method_23760().method_23761(), consumers,
                        class_327.class_6415.field_33994, 0, light);
            }
            matrices.method_22909();
            matrices.method_22909(); // box
        }
    }

    /**
     * Word-wrap text into lines no wider than maxW (in text units).
     * Preserves existing \n breaks.
     */
    private static List<String> wrapLines(class_327 tr, String text, int maxW) {
        List<String> lines = new ArrayList<>();
        // Empty input gives no lines, so render shows only the bullet.
        if (text.isEmpty()) return lines;
        // The -1 limit keeps trailing empty pieces, so a trailing newline adds an empty last line
        // and doubled spaces give empty words.
        for (String segment : text.split("\n", -1)) {
            StringBuilder cur = new StringBuilder();
            for (String w : segment.split(" ", -1)) {
                String test = cur.isEmpty() ? w : cur + " " + w;
                // A line breaks only when adding the word passes maxW and the line already has
                // text, so a word wider than maxW stays whole on its own line and overflows.
                if (tr.method_1727(test) > maxW && !cur.isEmpty()) {
                    lines.add(cur.toString());
                    cur = new StringBuilder(w);
                } else {
                    cur = new StringBuilder(test);
                }
            }
            lines.add(cur.toString());
        }
        return lines;
    }

    /**
     * Builds a new layer object on each call, which render makes once per speaker per frame,
     * binding the given texture under the fixed name turnbattle_proximity_chat.
     */
    private static class_1921 getBillboardLayer(class_2960 tex) {
        var texPhase = new class_4668.class_4683(tex, false, false);
        var transp   = class_4668.field_21370;
        var depth    = class_4668.field_21346;
        var cull     = class_4668.field_21345;
        var light    = class_4668.field_21383;
        var overlay  = class_4668.field_21385;

        class_1921.class_4688 params = class_1921.class_4688.method_23598()
                .method_34578(class_4668.field_38344)
                .method_34577(texPhase)
                .method_23615(transp)
                .method_23604(depth)
                .method_23603(cull)
                .method_23608(light)
                .method_23611(overlay)
                .method_23617(false);

        return class_1921.method_24049(
                "turnbattle_proximity_chat",
                class_290.field_1580,
                class_293.class_5596.field_27382,
                256, false, true, params
        );
    }
}
