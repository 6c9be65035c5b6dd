/*
 * Plays a scripted client-side intro: typewriter-style dialogue lines, a name prompt whose result
 * the server must confirm, a timed reveal of the player's soul icon, and a fading logo with music,
 * after which it tells the server the intro is done. The active script is an array of strings,
 * each a speaker and a text split by the unit separator character. The speaker slots NAME_INPUT,
 * SOUL_REVEAL and TITLECARD mark special beats. The tick handler advances typing, blinking and the
 * reveal and title timers; mouse and key handlers finish or advance the current beat; rendering
 * draws whichever phase is active. The network callbacks onNameConfirmed and onSoulRevealReady
 * move the script forward independently of input.
 */
package com.dalraria.turnbattle;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_124;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_7923;
import org.lwjgl.glfw.GLFW;

/**
 * DialogueScreen - intro dialogue with name entry, soul reveal and title card
 */
@Environment(EnvType.CLIENT)
public class DialogueScreen extends class_437 {

    // -----------------------------------------------------------------------
    //  Script
    // -----------------------------------------------------------------------

    private enum BeatType { TEXT, NAME_INPUT }

    /**
     * Speaker, text and beat kind bundled together; the two factories fix the kind to TEXT or
     * NAME_INPUT.
     */
    private record Beat(String speaker, String text, BeatType type) {
        static Beat text(String s, String t) { return new Beat(s, t, BeatType.TEXT); }
        static Beat name(String s, String t) { return new Beat(s, t, BeatType.NAME_INPUT); }
    }

    /**
     * Script used when story mode is off: only the three special beats, in the order name, soul
     * reveal, title card. Each marker sits before the separator, which is why every beat check
     * tests startsWith on the whole string.
     */
    private static final String[] RAW_SCRIPT_NO_STORY = {
            "NAME_INPUT" + '\u001F',
            "SOUL_REVEAL" + '\u001F',
            "TITLECARD" + '\u001F',
    };

    /**
     * Story script: narration entries start with the separator, so their speaker is empty and
     * renderDialogueBox draws no speaker tab. Here the soul reveal comes before the name prompt,
     * so after the name is confirmed the next beat is TITLECARD.
     */
    private static final String[] RAW_SCRIPT = {
            '\u001F' + "Once upon a time,",
            '\u001F' + "a LEGEND was whispered among shadows.",
            '\u001F' + "Four heroes born of unique light would meet in the thunderous skyline.",
            '\u001F' + "Atop the darkened peaks of jagged stone, the Heroes would face off against the culmination of that which plagued the world.",
            '\u001F' + "As goes the LEGEND, the Heroes shall shine their SOULs upon the culmination of DESPAIR. Eradicating it and causing it to disappear into the moonlight.",
            '\u001F' + "They failed." ,
            '\u001F' + "Thus, putting an end to this tale.",
            '\u001F' + "Since then, the creature has slept amongst the clouds, one day to awaken, stronger against the DESPAIR the world had gained since that day. There is no hope. No distant future. Just the current time that remains, however long that may be.",
            "SOUL_REVEAL" + '\u001F',
            '\u001F' + "Do not fall to DESPAIR. Do not forget who you are.",
            "NAME_INPUT" + '\u001F',
            "TITLECARD" + '\u001F',
    };

    // -----------------------------------------------------------------------
    //  State
    // -----------------------------------------------------------------------

    private int beatIndex = 0;
    /**
     * Counts characters of the current beat's text revealed so far; every beat change resets it to
     * 0.
     */
    private int charIndex = 0;
    private int typeTick  = 0;
    /**
     * One character appears every TYPE_SPEED ticks, so the 17-character first line takes 34 ticks
     * to finish typing.
     */
    private static final int TYPE_SPEED = 2;

    /**
     * Toggled every 15 ticks by the tick handler; the continue arrow shows only while it is true.
     */
    private boolean arrowBlink = true;
    private int     blinkTick  = 0;

    /**
     * Stays null until the server confirms a name; once set, any {name} in beat text is replaced
     * with it.
     */
    private String    vesselName  = null;
    /**
     * Filled either from TurnBattleClientMod.clientSoul at setup or later by onSoulRevealReady;
     * advanceBeat does not start the reveal while it is null.
     */
    private SoulType  rolledSoul  = null;
    /**
     * Set when a reveal starts and not cleared here, so the soul icon keeps being drawn behind
     * later dialogue beats.
     */
    private boolean   soulShown   = false;
    /**
     * True between sending the name and the server's confirmation; it blocks typed characters and
     * hides the Enter hint.
     */
    private boolean   waitingForName = false;

    private class_342 nameField;

    private boolean inSoulReveal  = false;
    /**
     * Counts ticks inside the reveal; the icon fades in over the first 20 ticks and the beat ends
     * at REVEAL_TICKS, which is 80.
     */
    private int     soulRevealTick = 0;
    private static final int FLASH_TICKS  = 15;
    private static final int REVEAL_TICKS = 80;

    private boolean inTitlecard = false;
    /**
     * Runs from 0 to TITLE_TOTAL, which is 30 + 40 + 30 = 100 ticks, after which finishIntro runs.
     */
    private int     titleTick   = 0;
    private static final int TITLE_FADE_IN  = 30;
    private static final int TITLE_HOLD     = 40;
    private static final int TITLE_FADE_OUT = 30;
    private static final int TITLE_TOTAL    = TITLE_FADE_IN + TITLE_HOLD + TITLE_FADE_OUT;

    /**
     * Holds the started music so that finishIntro can stop that same instance.
     */
    private class_1113 musicInstance = null;

    // -----------------------------------------------------------------------
    //  Layout
    // -----------------------------------------------------------------------

    private static final int BOX_H  = 80;
    /**
     * Shared box geometry: the box sits BOX_MARGIN from the left, right and bottom edges, is BOX_H
     * tall, and its text is inset by BOX_PAD.
     */
    private static final int BOX_PAD = 10;
    private static final int BOX_MARGIN = 24;
    private static final int NAME_H  = 14;

    /**
     * Chosen once in the constructor, so changing TurnBattleClientMod.storyModeEnabled afterwards
     * does not affect an open screen.
     */
    private final String[] activeScript;

    public DialogueScreen() {
        super(class_2561.method_43470(""));
        activeScript = TurnBattleClientMod.storyModeEnabled ? RAW_SCRIPT : RAW_SCRIPT_NO_STORY;
    }

    @Override public boolean method_25421()              { return false; }
    @Override public boolean method_25422()              { return false; }

    // -----------------------------------------------------------------------

    @Override
    protected void method_25426() {
        // Recomputes the same box geometry as the renderers, so the name field lands inside the
        // dialogue box, 20 pixels below the prompt line.
        int boxX = BOX_MARGIN;
        int boxW = field_22789 - 2 * BOX_MARGIN;
        int boxY = field_22790 - BOX_H - BOX_MARGIN;

        nameField = new class_342(
                field_22793, boxX + BOX_PAD, boxY + BOX_PAD + 20,
                boxW - 2 * BOX_PAD, NAME_H, class_2561.method_43470(""));
        nameField.method_1880(24);
        // The field starts hidden and unfocused and is enabled only when the current beat is a
        // name beat.
        nameField.method_1862(false);
        nameField.method_25365(false);
        nameField.method_47404(class_2561.method_43470("Enter name...").method_27692(class_124.field_1063));
        method_37063(nameField);

        // Adopts a soul already known to the client mod, but does not overwrite one already
        // delivered by onSoulRevealReady.
        if (rolledSoul == null && TurnBattleClientMod.clientSoul != null) {
            rolledSoul = TurnBattleClientMod.clientSoul;
        }
        // Visibility follows beatIndex rather than assuming the first beat, so the field is
        // restored correctly if this setup runs again mid-script.
        if (beatIndex < activeScript.length && activeScript[beatIndex].startsWith("NAME_INPUT")) {
            nameField.method_1862(true);
            nameField.method_25365(true);
        }
    }

    // -----------------------------------------------------------------------
    //  Input
    // -----------------------------------------------------------------------

    @Override
    public boolean method_25402(double mx, double my, int btn) {
        // Clicks are ignored during the timed reveal and title card and on every special beat,
        // which advance only through timers, Enter or server callbacks.
        if (inSoulReveal || inTitlecard) return false;
        if (beatIndex >= activeScript.length) return false;
        String raw = activeScript[beatIndex];
        if (raw.startsWith("SOUL_REVEAL") || raw.startsWith("TITLECARD") || raw.startsWith("NAME_INPUT")) return false;

        int sep = raw.indexOf('\u001F');
        String text = sep >= 0 ? raw.substring(sep + 1) : raw;
        if (vesselName != null) text = text.replace("{name}", vesselName);

        // The first click completes the typewriter text and the second advances; both play the
        // select sound. Example: clicking at charIndex 5 of a 17-character line jumps to 17
        // without advancing.
        if (charIndex < text.length()) {
            charIndex = text.length();
            TurnBattleSounds.playSelect();
            return true;
        } else {
            advanceBeat();
            TurnBattleSounds.playSelect();
            return true;
        }
    }

    @Override
    public boolean method_25404(int key, int scan, int mods) {
        if (inSoulReveal || inTitlecard) return false;
        if (beatIndex >= activeScript.length) return false;
        String raw = activeScript[beatIndex];

        // Name input beat — handle only Enter ourselves, pass everything else
        // to the field
        if (raw.startsWith("NAME_INPUT")) {
            // Enter on either the main keys or the keypad submits the name; submitName itself
            // ignores blank input.
            if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
                submitName();
                return true;
            }
            // Forward everything else to the text field
            if (nameField != null && nameField.method_1885()) {
                return nameField.method_25404(key, scan, mods);
            }
            return false;
        }
        if (raw.startsWith("SOUL_REVEAL") || raw.startsWith("TITLECARD")) return false;

        int sep = raw.indexOf('\u001F');
        String text = sep >= 0 ? raw.substring(sep + 1) : raw;
        if (vesselName != null) text = text.replace("{name}", vesselName);

        // Any key pressed while text is still typing just reveals the rest; a second press of
        // Space or Enter is needed to advance.
        if (charIndex < text.length()) {
            // Any key skips to the full text
            charIndex = text.length();
            return true;
        }

        // Space or Enter advances to the next beat
        if (key == GLFW.GLFW_KEY_SPACE
                || key == GLFW.GLFW_KEY_ENTER
                || key == GLFW.GLFW_KEY_KP_ENTER) {
            advanceBeat();
            return true;
        }
        // On a finished line, keys other than Space and Enter fall through to the superclass
        // handler.
        return super.method_25404(key, scan, mods);
    }

    // Typed characters go to the name field during the name beat
    @Override
    public boolean method_25400(char c, int mods) {
        // Typed characters reach the field only on a name beat, before submission; otherwise they
        // go to the superclass.
        if (beatIndex < activeScript.length
                && activeScript[beatIndex].startsWith("NAME_INPUT")
                && !waitingForName
                && nameField != null && nameField.method_1885()) {
            return nameField.method_25400(c, mods);
        }
        return super.method_25400(c, mods);
    }

    // -----------------------------------------------------------------------

    private void advanceBeat() {
        // Moving past the last beat ends the intro at once; otherwise the new beat's marker
        // decides what starts. A SOUL_REVEAL beat with no soul yet simply waits until
        // onSoulRevealReady supplies one.
        beatIndex++;
        charIndex = 0;
        typeTick  = 0;

        if (beatIndex >= activeScript.length) { finishIntro(); return; }

        String raw = activeScript[beatIndex];
        if (raw.startsWith("NAME_INPUT")) {
            if (nameField != null) {
                nameField.method_1862(true);
                nameField.method_25365(true);
            }
        } else if (raw.startsWith("SOUL_REVEAL")) {
            if (rolledSoul != null) startSoulReveal();
        } else if (raw.startsWith("TITLECARD")) {
            startTitlecard();
        }
    }

    /**
     * Applies the same separator split and {name} substitution as the input handlers; the tick
     * handler uses it to know when typing is complete.
     */
    private String beatText(int idx) {
        String raw = activeScript[idx];
        int sep = raw.indexOf('\u001F');
        String t = sep >= 0 ? raw.substring(sep + 1) : raw;
        return vesselName != null ? t.replace("{name}", vesselName) : t;
    }

    private void submitName() {
        if (nameField == null) return;
        // The name is trimmed, and an empty result is dropped, leaving the field open for another
        // try.
        String name = nameField.method_1882().trim();
        if (name.isEmpty()) return;

        // The name goes to the server on the VESSEL_NAME channel; the screen does not accept it
        // locally but waits for onNameConfirmed.
        class_2540 buf = PacketByteBufs.create();
        buf.method_10788(name, 32);
        Net121.sendToServer(TurnBattleMod.VESSEL_NAME, buf);

        // Hiding and unfocusing the field stops further edits while the request is pending.
        waitingForName = true;
        nameField.method_1862(false);
        nameField.method_25365(false);
    }

    // -----------------------------------------------------------------------
    //  Packet callbacks
    // -----------------------------------------------------------------------

    public void onNameConfirmed(String name) {
        vesselName     = name;
        waitingForName = false;

        // Jumps to the beat right after the first NAME_INPUT marker, whatever beatIndex was. In
        // the story script that beat is TITLECARD; in the short script it is SOUL_REVEAL.
        for (int i = 0; i < activeScript.length; i++) {
            if (activeScript[i].startsWith("NAME_INPUT")) { beatIndex = i + 1; break; }
        }
        charIndex = 0;
        typeTick  = 0;

        if (nameField != null) { nameField.method_1862(false); nameField.method_25365(false); }

        // The following special beat is started here because no key or click can advance a special
        // beat; a text beat after the name would simply begin typing.
        if (beatIndex < activeScript.length) {
            String next = activeScript[beatIndex];
            if (next.startsWith("SOUL_REVEAL")) startSoulReveal();
            else if (next.startsWith("TITLECARD")) startTitlecard();
        }
    }

    public void onSoulRevealReady(SoulType soul) {
        this.rolledSoul = soul;
        // Starts the reveal only if the script is already waiting on the SOUL_REVEAL beat; if the
        // soul arrives earlier, advanceBeat starts the reveal when that beat is reached.
        if (beatIndex < activeScript.length && activeScript[beatIndex].startsWith("SOUL_REVEAL")) {
            startSoulReveal();
        }
    }

    private void startSoulReveal() {
        inSoulReveal   = true;
        soulRevealTick = 0;
        soulShown      = true;
    }

    private void startTitlecard() {
        inTitlecard = true;
        titleTick   = 0;
        // The music is looked up by the turnbattle:mus_intronoise id in class_7923.field_41172;
        // when the lookup yields null, the title card runs silently.
        if (field_22787 != null) {
            class_2960 musId = class_2960.method_60655("turnbattle", "mus_intronoise");
            class_3414 se = class_7923.field_41172.method_10223(musId);
            if (se != null) {
                musicInstance = class_1109.method_4757(se, 1.0f, 1.0f);
                field_22787.method_1483().method_4873(musicInstance);
            }
        }
    }

    private void finishIntro() {
        // Stops the title music first, then sends INTRO_DONE with an empty payload before the
        // final method_1507(null) call.
        if (musicInstance != null && field_22787 != null) {
            field_22787.method_1483().method_4870(musicInstance);
            musicInstance = null;
        }
        Net121.sendToServer(TurnBattleMod.INTRO_DONE, PacketByteBufs.empty());
        if (field_22787 != null) field_22787.method_1507(null);
    }
    // -----------------------------------------------------------------------
    //  Tick
    // -----------------------------------------------------------------------

    @Override
    public void method_25393() {
        // The blink timer advances every tick in all phases, so the arrow timing is independent of
        // typing.
        if (++blinkTick >= 15) { blinkTick = 0; arrowBlink = !arrowBlink; }

        // The reveal and the title card are exclusive phases: each returns early, so typing does
        // not progress underneath. When the reveal reaches 80 ticks, it calls advanceBeat to leave
        // the SOUL_REVEAL beat.
        if (inSoulReveal) {
            soulRevealTick++;
            if (soulRevealTick >= REVEAL_TICKS) { inSoulReveal = false; advanceBeat(); }
            return;
        }
        if (inTitlecard) {
            titleTick++;
            if (titleTick >= TITLE_TOTAL) finishIntro();
            return;
        }
        // For special beats the text after the separator is empty, so nothing types; for text
        // beats charIndex stops at the text length.
        if (beatIndex < activeScript.length) {
            String text = beatText(beatIndex);
            if (charIndex < text.length()) {
                if (++typeTick >= TYPE_SPEED) { typeTick = 0; charIndex++; }
            }
        }
    }

    // -----------------------------------------------------------------------
    //  Render
    // -----------------------------------------------------------------------

    @Override
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {}

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        // The whole screen is filled with opaque black first, so every phase draws on a blank
        // backdrop.
        ctx.method_25294(0, 0, field_22789, field_22790, 0xFF000000);


        // Phase order matters: the reveal and the title card take over the whole frame before any
        // beat-based drawing.
        if (inSoulReveal) { renderSoulReveal(ctx); return; }

        if (inTitlecard) { renderTitlecard(ctx);  return; }

        if (beatIndex >= activeScript.length) return;

        String raw = activeScript[beatIndex];
        // On a special beat with no active phase, such as SOUL_REVEAL waiting for a soul, only the
        // soul icon and the superclass drawing appear.
        if (raw.startsWith("SOUL_REVEAL") || raw.startsWith("TITLECARD")) {
            drawSoulIfReady(ctx);
            super.method_25394(ctx, mx, my, delta);
            return;
        }

        if (raw.startsWith("NAME_INPUT")) {
            if (nameField != null && nameField.method_1885()) renderNameBox(ctx);
            drawSoulIfReady(ctx);
            super.method_25394(ctx, mx, my, delta);
            return;
        }

        // Splits at the first separator: the part before it is the speaker, empty for narration,
        // and the part after it is the text; a string without the separator would show the speaker
        // as ???.
        int sep = raw.indexOf('\u001F');
        String speaker = sep >= 0 ? raw.substring(0, sep) : "???";
        String text    = sep >= 0 ? raw.substring(sep + 1) : raw;
        if (vesselName != null) text = text.replace("{name}", vesselName);

        renderDialogueBox(ctx, speaker, text);
        drawSoulIfReady(ctx);
        super.method_25394(ctx, mx, my, delta);
    }

    // -----------------------------------------------------------------------

    private void renderDialogueBox(class_332 ctx, String speaker, String text) {
        int boxX = BOX_MARGIN;
        int boxW = field_22789 - 2 * BOX_MARGIN;
        int boxY = field_22790 - BOX_H - BOX_MARGIN;

        // An empty speaker draws no name tab. The tab is 14 pixels tall and sits above the box: a
        // white rectangle one pixel larger on each side lies under a black one to form a border,
        // and the name is centered vertically inside.
        if (!speaker.isEmpty()) {
            int nameBoxW = field_22793.method_1727(speaker) + 10;
            ctx.method_25294(boxX - 1, boxY - 14 - 3, boxX + nameBoxW + 1, boxY - 1,     0xFFFFFFFF);
            ctx.method_25294(boxX,     boxY - 14 - 2, boxX + nameBoxW,       boxY - 2,     0xFF000000);
            ctx.method_27535(field_22793,
                    class_2561.method_43470(speaker).method_27692(class_124.field_1068),
                    boxX + 5, boxY - 14 - 2 + (14 - field_22793.field_2000) / 2,
                    0xFFFFFFFF);
        }

        // The main box uses the same layering, with a 2-pixel white border around a black fill of
        // BOX_H height.
        ctx.method_25294(boxX - 2, boxY - 2, boxX + boxW + 2, boxY + BOX_H + 2, 0xFFFFFFFF);
        ctx.method_25294(boxX,     boxY,     boxX + boxW,     boxY + BOX_H,     0xFF000000);

        // Only the first charIndex characters are drawn, clamped to the text length.
        String vis = text.substring(0, Math.min(charIndex, text.length()));
        drawWrapped(ctx, vis, boxX + BOX_PAD, boxY + BOX_PAD, boxW - BOX_PAD * 2, 0xFFFFFFFF);

        // The ▼ continue marker appears in the bottom-right corner only once typing is complete,
        // and only during the visible half of the blink cycle.
        if (charIndex >= text.length() && arrowBlink) {
            ctx.method_27535(field_22793, class_2561.method_43470("▼"),
                    boxX + boxW - BOX_PAD - 6, boxY + BOX_H - field_22793.field_2000 - BOX_PAD,
                    0xFFFFFFFF);
        }
    }

    private void renderNameBox(class_332 ctx) {
        int boxX = BOX_MARGIN;
        int boxW = field_22789 - 2 * BOX_MARGIN;
        int boxY = field_22790 - BOX_H - BOX_MARGIN;

        // The name prompt always uses the ??? speaker tab and fixed prompt text, with the same
        // frame geometry as renderDialogueBox.
        String speaker = "???";
        String prompt  = "Name your vessel.";

        int nameBoxW = field_22793.method_1727(speaker) + 10;
        ctx.method_25294(boxX - 1, boxY - 14 - 3, boxX + nameBoxW + 1, boxY - 1,     0xFFFFFFFF);
        ctx.method_25294(boxX,     boxY - 14 - 2, boxX + nameBoxW,       boxY - 2,     0xFF000000);
        ctx.method_27535(field_22793,
                class_2561.method_43470(speaker).method_27692(class_124.field_1068),
                boxX + 5, boxY - 14 - 2 + (14 - field_22793.field_2000) / 2,
                0xFFFFFFFF);

        ctx.method_25294(boxX - 2, boxY - 2, boxX + boxW + 2, boxY + BOX_H + 2, 0xFFFFFFFF);
        ctx.method_25294(boxX,     boxY,     boxX + boxW,     boxY + BOX_H,     0xFF000000);

        ctx.method_27535(field_22793,
                class_2561.method_43470(prompt).method_27692(class_124.field_1080),
                boxX + BOX_PAD, boxY + BOX_PAD, 0xFFAAAAAA);

        // The Enter hint is right-aligned at the bottom of the box and hidden while the name
        // request is pending.
        if (!waitingForName) {
            String hint = "[ PRESS ENTER TO CONFIRM ]";
            int hw = field_22793.method_1727(hint);
            ctx.method_27535(field_22793,
                    class_2561.method_43470(hint).method_27692(class_124.field_1080),
                    boxX + boxW - hw - BOX_PAD, boxY + BOX_H - field_22793.field_2000 - BOX_PAD,
                    0xFF666666);
        }
    }

    private void renderSoulReveal(class_332 ctx) {
        if (rolledSoul == null) return;
        drawSoulIfReady(ctx);
    }

    /**
     * Alpha rises from 0 to 1 over 30 ticks, holds at 1 for 40 ticks, then falls back to 0 over 30
     * ticks.
     */
    private void renderTitlecard(class_332 ctx) {
        float alpha;
        if      (titleTick < TITLE_FADE_IN)                    alpha = titleTick / (float) TITLE_FADE_IN;
        else if (titleTick < TITLE_FADE_IN + TITLE_HOLD)       alpha = 1.0f;
        else { float t = (titleTick - TITLE_FADE_IN - TITLE_HOLD) / (float) TITLE_FADE_OUT; alpha = 1.0f - t; }

        int a = Math.max(0, Math.min(255, (int)(alpha * 255)));

        // The 719x225 logo is scaled to fill most of the screen width while keeping
        // its aspect ratio, centered on both axes.
        class_2960 logo = class_2960.method_60655("turnbattle", "textures/gui/soulboundlogo2.png");

        // The logo width is the screen width minus 40, capped at 600, and the height keeps the
        // 719:225 ratio. On a 1000-pixel-wide screen that gives 600 by 187 (600 × 225 / 719 ≈
        // 187.8, truncated).
        int logoW = Math.min(field_22789 - 40, 600);
        int logoH = (int)(logoW * 225f / 719f);
        int lx    = field_22789  / 2 - logoW / 2;
        int ly    = field_22790 / 2 - logoH / 2;

        // The drawn alpha stays at 1 through the fade-in and hold, so the logo appears fully
        // opaque and only fades out. Example: titleTick 85 gives (85 − 70) / 30 = 0.5, drawn at
        // 127 of 255.
        float drawAlpha = (titleTick < TITLE_FADE_IN + TITLE_HOLD) ? 1.0f : alpha;
        int da = Math.max(0, Math.min(255, (int)(drawAlpha * 255)));

        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1f, 1f, 1f, da / 255f);
        ctx.method_25290(logo, lx, ly, 0, 0, logoW, logoH, logoW, logoH);
        // The shader color is reset to opaque white so that later draws are not tinted by the
        // logo's alpha.
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }

    // -----------------------------------------------------------------------
    //  Helpers
    // -----------------------------------------------------------------------

    private void drawWrapped(class_332 ctx, String text, int x, int y, int maxW, int color) {
        // Greedy word wrap: words are appended while the line fits maxW, and a word that overflows
        // starts a new line, so a single word wider than maxW gets a line of its own. Splitting
        // with limit -1 keeps trailing empty pieces, so a trailing space survives.
        if (text.isEmpty()) return;
        List<String> lines = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        for (String w : text.split(" ", -1)) {
            String test = cur.isEmpty() ? w : cur + " " + w;
            if (field_22793.method_1727(test) > maxW && !cur.isEmpty()) {
                lines.add(cur.toString()); cur = new StringBuilder(w);
            } else cur = new StringBuilder(test);
        }
        if (!cur.isEmpty()) lines.add(cur.toString());
        // Lines are spaced by the font height plus 3 pixels.
        int lh = field_22793.field_2000 + 3;
        for (int i = 0; i < lines.size(); i++)
            ctx.method_27535(field_22793, class_2561.method_43470(lines.get(i)), x, y + i * lh, color);
    }

    private void drawSoulIfReady(class_332 ctx) {
        // Nothing is drawn before a soul exists and a reveal has begun. During the reveal the icon
        // fades in over 20 ticks (10 ticks gives 0.5 alpha); afterwards it is opaque, and it is
        // skipped during the title card.
        if (rolledSoul == null || !soulShown) return;
        float alpha = inSoulReveal ? Math.min(1.0f, soulRevealTick / 20.0f) : 1.0f;
        if (inTitlecard) return;

        class_2960 soulTex = rolledSoul.getTexture();
        int size = 16;
        // Draws a 16-pixel icon centered on screen, using the texture supplied by the soul type.
        int sx = field_22789 / 2 - size / 2;
        int sy = field_22790 / 2 - size / 2;

        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1f, 1f, 1f, alpha);
        ctx.method_25290(soulTex, sx, sy, 0, 0, size, size, size, size);
        // Resets the shader color so the fade does not leak into later draws.
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }
}
