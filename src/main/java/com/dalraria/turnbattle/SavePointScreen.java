/*
 * Shows a save menu over a scaled box texture. The menu lists the vessel name, level, playtime and
 * a place name, then a Save/Return row that uses a soul icon as its cursor. method_25426 copies
 * the display values from static fields in TurnBattleClientMod and picks the entity's point name
 * or a formatted biome id. method_25394 draws from those fields every frame. Choosing Save sets
 * the saved flag, plays a sound and sends a SAVE_POINT_USE packet; after that, keys are swallowed
 * and method_25393 closes the screen after LINGER_TICKS. Return, Escape or X close it at once.
 */
package com.dalraria.turnbattle;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_1109;
import net.minecraft.class_1959;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_6880;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * DELTARUNE-style bottom save menu.
 *
 * Rows: vessel name / LV / playtime, then the save point (or biome) name,
 * then [soul] Save / Return. All text is drawn scaled by TEXT_SCALE.
 *   [A/D/←/→] Move cursor   [Space/Enter/Z] Confirm   [Esc/X] Close
 */
@Environment(EnvType.CLIENT)
public class SavePointScreen extends class_437 {

    private static final class_2960 TEXT_BOX =
        class_2960.method_60655("turnbattle", "textures/gui/deltarune_text_box.png");

    // ── Texture + display sizes ────────────────────────────────────────────
    private static final int   TEX_W     = 593;
    private static final int   TEX_H     = 167;
    private static final int   BOX_DISPLAY_W = 340;
    /**
     * 340 / 593 is about 0.5734, the factor that shrinks the texture to the display width.
     */
    private static final float BOX_SCALE     = BOX_DISPLAY_W / (float) TEX_W;
    /**
     * (int)(167 × 0.5734) = (int)95.75 = 95, so the box is drawn 340 wide and 95 high.
     */
    private static final int   BOX_DISPLAY_H = (int)(TEX_H * BOX_SCALE);

    // Text scale (x1.5)
    private static final float TEXT_SCALE  = 1.5f;

    // How many ticks after saving to wait before closing automatically.
    private static final int   LINGER_TICKS = 60;

    private final SavePointEntity entity;
    private int  selectedIdx    = 0;   // 0=Save, 1=Return
    /**
     * Once set, this flag stays true for the life of the screen. It locks input, turns the text
     * yellow and replaces the Save/Return row with the saved message.
     */
    private boolean saved       = false;
    /**
     * Counts ticks since Save was chosen; confirm resets it to 0 each time the flag is set.
     */
    private int  savedLingerTicks = 0;
    private int  tick           = 0;

    // Data
    private String vesselName = "Kris";
    /**
     * These defaults remain on screen if method_25426 returns early because there is no client or
     * player.
     */
    private int    level      = 1;
    private long   playtimeSec = 0;
    private String biomeName  = "---";

    /**
     * The entity may be null; the place row then always falls back to the biome name.
     */
    public SavePointScreen(@Nullable SavePointEntity entity) {
        super(class_2561.method_43473());
        this.entity = entity;
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  Data
    // ─────────────────────────────────────────────────────────────────────────

    @Override
    protected void method_25426() {
        super.method_25426();
        var mc = this.field_22787;
        // Without a client or player, none of the fields below are filled and the defaults are
        // drawn.
        if (mc == null || mc.field_1724 == null) return;

        // Player data
        vesselName  = (TurnBattleClientMod.clientVesselName != null && !TurnBattleClientMod.clientVesselName.isEmpty())
            ? TurnBattleClientMod.clientVesselName : "Kris";
        // Clamped so that a stored level of zero or less still shows LV 1.
        level       = Math.max(1, TurnBattleClientMod.clientLevel);
        playtimeSec = TurnBattleClientMod.clientPlaytimeSec;

        // Vanilla biome name (fallback when the save point is unnamed) — formatted
        // from the registry ID, e.g. "dark_forest" -> "Dark Forest".
        class_6880<class_1959> biomeEntry = mc.field_1687 != null
            ? mc.field_1687.method_23753(mc.field_1724.method_24515()) : null;
        // Shows "---" both when there is no world and when the biome entry has no key.
        String vanillaBiomeName = biomeEntry != null
            ? biomeEntry.method_40230()
                .map(key -> formatBiomeName(key.method_29177().method_12832()))
                .orElse("---")
            : "---";

        // The save point's own name takes priority; fall back on the biome
        // name when it's unnamed.
        String pointName = entity != null ? entity.getPointName() : null;
        // An empty point name is treated the same as no name at all.
        biomeName = (pointName != null && !pointName.isEmpty()) ? pointName : vanillaBiomeName;
    }

    /**
     * Empty parts from doubled or edge underscores are skipped, so "a__b" gives "A B". Only the
     * first letter of each part changes case, and the trailing space is trimmed.
     */
    private String formatBiomeName(String raw) {
        String[] parts = raw.split("_");
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (!p.isEmpty()) sb.append(Character.toUpperCase(p.charAt(0))).append(p.substring(1)).append(" ");
        }
        return sb.toString().trim();
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  Tick
    // ─────────────────────────────────────────────────────────────────────────

    @Override
    public void method_25393() {
        tick++;
        if (saved) {
            savedLingerTicks++;
            // Closes exactly when the counter reaches LINGER_TICKS, i.e. 60 calls of this method
            // after Save was chosen.
            if (savedLingerTicks >= LINGER_TICKS) method_25419();
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  Rendering
    // ─────────────────────────────────────────────────────────────────────────

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25394(ctx, mouseX, mouseY, delta);

        // The box is centered across field_22789, and its bottom edge sits 18% of field_22790
        // above the bottom. With field_22790 = 240, boxY = 240 - 95 - 43 = 102.
        int boxX = (this.field_22789  - BOX_DISPLAY_W) / 2;
        int boxY =  this.field_22790 - BOX_DISPLAY_H
                  - (int)(this.field_22790 * 0.18f);

        // ── Background ────────────────────────────────────────────────────
        class_4587 matrices = ctx.method_51448();
        matrices.method_22903();
        // Translating and then scaling draws the whole 593x167 texture at 340x95 from (boxX,
        // boxY); the pop restores the matrix before any text is drawn.
        matrices.method_46416(boxX, boxY, 0);
        matrices.method_22905(BOX_SCALE, BOX_SCALE, 1f);
        ctx.method_25290(TEXT_BOX, 0, 0, 0, 0, TEX_W, TEX_H, TEX_W, TEX_H);
        matrices.method_22909();

        // ── Text ──────────────────────────────────────────────────────────
        int  textColor = saved ? 0xFFFFDD00 : 0xFFFFFFFF;
        int  padX      = 23;
        int  padR      = 23;
        int  innerX    = boxX + padX;
        int  innerY    = boxY + 13;
        int  innerR    = boxX + BOX_DISPLAY_W - padR;
        // For example, with field_2000 = 9: (int)(9 × 1.5) = 13, plus 2, gives 15.
        int  lineH     = (int)(field_22793.field_2000 * TEXT_SCALE) + 2; // one scaled text row plus spacing

        // Row 1: vessel name (left), then level and time on the right
        long secs  = playtimeSec % 60;
        long mins  = playtimeSec / 60;
        String timeStr = String.format("%d:%02d", mins, secs);
        String lvStr   = "LV " + level;

        drawText(ctx, vesselName, innerX, innerY, textColor);
        // Right side: time, then LV before it
        int lvWidth   = (int)(field_22793.method_1727(lvStr)   * TEXT_SCALE);
        int timeWidth = (int)(field_22793.method_1727(timeStr) * TEXT_SCALE);
        int gap       = 15;
        // The time ends at innerR and LV ends 15 pixels before the time starts, so both stay flush
        // right whatever their lengths.
        int lvX       = innerR - timeWidth - gap - lvWidth;
        drawText(ctx, lvStr,   lvX,              innerY, textColor);
        drawText(ctx, timeStr, innerR - timeWidth, innerY, textColor);

        // Row 2: biome name
        drawText(ctx, biomeName, innerX, innerY + lineH, textColor);
        
        // Save row: [soul] Save  Return
        int    saveRowY  = innerY + lineH * 3;
        int    cellW     = 156;
        SoulType clientSoul = TurnBattleClientMod.clientSoul;
        // Falls back to the red soul texture when no client soul is set.
        class_2960 soulTex  = clientSoul != null ? clientSoul.getTexture() : class_2960.method_60655("turnbattle", "textures/souls/redsoul.png");
        int soulSize    = 13;
        // Center the soul vertically on the scaled text row
        int soulY       = saveRowY + (((int)(field_22793.field_2000 * TEXT_SCALE)) - soulSize) / 2;
        int soulPad     = soulSize + 4;

        if (!saved) {
            int saveTextX   = innerX + soulPad;
            int returnX     = innerX + cellW;
            // Only the soul moves with the selection. The Save label always sits soulPad right of
            // innerX, and the Return label sits soulPad right of returnX.
            int soulX       = selectedIdx == 0 ? innerX : returnX;
            int labelX      = selectedIdx == 0 ? saveTextX : returnX + soulPad;

            ctx.method_25293(soulTex, soulX, soulY, soulSize, soulSize, 0.0F, 0.0F, 9, 9, 9, 9);
            drawText(ctx, "Save",   saveTextX, saveRowY, textColor);
            drawText(ctx, "Return", returnX + soulPad,    saveRowY, textColor);
        } else {
            // After saving, only the soul at the left and the saved message are drawn; the choices
            // disappear.
            ctx.method_25293(soulTex, innerX, soulY, soulSize, soulSize, 0.0F, 0.0F, 9, 9, 9, 9);
            drawText(ctx, "File saved.", innerX + soulPad,    saveRowY, textColor);
        }
    }

    /**
     * Draws text scaled by TEXT_SCALE with its top-left corner at x,y.
     */
    private void drawText(class_332 ctx, String text, int x, int y, int color) {
        // The push, translate, scale and pop apply the scale only to this string. Drawing at (0,
        // 0) in the scaled space anchors the text's top-left corner at (x, y).
        class_4587 matrices = ctx.method_51448();
        matrices.method_22903();
        matrices.method_46416(x, y, 0);
        matrices.method_22905(TEXT_SCALE, TEXT_SCALE, 1f);
        ctx.method_27535(field_22793, class_2561.method_43470(text), 0, 0, color);
        matrices.method_22909();
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  Input
    // ─────────────────────────────────────────────────────────────────────────

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Because every key is consumed here, including Escape and X, nothing a key does can close
        // the screen early; only the countdown in method_25393 closes it.
        if (saved) return true; // wait for linger

        switch (keyCode) {
            case GLFW.GLFW_KEY_LEFT, GLFW.GLFW_KEY_A -> {
                // The sound plays only when the selection actually changes, so pressing toward the
                // current choice is silent.
                if (selectedIdx != 0) { selectedIdx = 0; playNavSound(); }
                return true;
            }
            case GLFW.GLFW_KEY_RIGHT, GLFW.GLFW_KEY_D -> {
                if (selectedIdx != 1) { selectedIdx = 1; playNavSound(); }
                return true;
            }
            case GLFW.GLFW_KEY_SPACE, GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_Z -> {
                confirm();
                return true;
            }
            case GLFW.GLFW_KEY_ESCAPE, GLFW.GLFW_KEY_X -> {
                method_25419();
                return true;
            }
        }
        // Only keys not handled above reach the superclass, which never receives Escape.
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    private void playNavSound() {
        if (this.field_22787 != null)
            this.field_22787.method_1483().method_4873(
                class_1109.method_4758(TurnBattleSounds.MENU_MOVE, 1.0f));
    }

    private void confirm() {
        // Choosing Return closes the screen without sending any packet.
        if (selectedIdx == 1) { method_25419(); return; } // Return

        // Save
        saved = true;
        savedLingerTicks = 0;

        if (this.field_22787 != null)
            this.field_22787.method_1483().method_4873(
                class_1109.method_4757(TurnBattleSounds.SND_SAVE, 1.0f, 1.0f));

        class_2540 buf = PacketByteBufs.create();
        // The packet is sent with an empty buffer and carries no data.
        Net121.sendToServer(TurnBattleMod.SAVE_POINT_USE, buf);
    }

    @Override
    public boolean method_25422() { return true; }

    @Override
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {
        // transparent background
    }
}
