/*
 * Client-side lobby panel for a boss beacon. onSync stores the beacon position, the host flag, the
 * chosen difficulty and the player list, and each render lays out player cards, five difficulty
 * buttons and a begin button from that state. Clicks repeat the render's layout math to hit-test
 * the same rectangles, so the two must stay in step. Only the host's clicks send set-difficulty or
 * begin packets, and each packet starts with the beacon's x, y and z as ints. The starting flag is
 * set by sendBegin; it turns the begin button into a waiting label and suppresses the leave packet
 * in method_25432.
 */
package com.dalraria.turnbattle;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_124;
import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class BossBeaconScreen extends class_437 {

    /**
     * One lobby entry; isHost picks the orange card colors and adds the HOST tag under the name.
     */
    public record PlayerInfo(String name, boolean isHost) {}

    /**
     * Null until the first onSync; while null, clicks go straight to the superclass and no packet
     * is sent.
     */
    private class_2338 beaconPos       = null;
    private boolean  isHost          = false;
    /**
     * -1 means nothing chosen; 0 to 4 index DIFF_NAMES, DIFF_BORDER and DIFF_BG, so those three
     * arrays must keep the same length and order.
     */
    private int      difficulty      = -1;
    private final List<PlayerInfo> players = new ArrayList<>();
    /**
     * Set once by sendBegin and never cleared in this class, so later begin clicks are ignored.
     */
    private boolean  starting        = false;

    private int mx, my;

    private static final String[] DIFF_NAMES  = { "Easy", "Medium", "Hard", "Very Hard", "Impossible" };
    private static final int[]    DIFF_BORDER = { 0xFF33AA33, 0xFFCCAA00, 0xFFDD6600, 0xFFCC2222, 0xFF9922CC };
    private static final int[]    DIFF_BG     = { 0x5500CC33, 0x55BBAA00, 0x55CC5500, 0x55BB1111, 0x55881BBB };

    /**
     * Top of the difficulty row as last drawn; the click handler skips the difficulty hit-test
     * while it is still 0.
     */
    private int diffButtonsY = 0;
    private int beginButtonY = 0;

    public BossBeaconScreen() {
        super(class_2561.method_43470("Boss Beacon"));
    }

    @Override public boolean method_25421()         { return false; }
    @Override public boolean method_25422()     { return true; }

    /**
     * Replaces the whole lobby state; the entries are copied into the existing list, so later
     * changes to the caller's list do not show here.
     */
    public void onSync(class_2338 pos, boolean host, int diff, List<PlayerInfo> playerList) {
        this.beaconPos  = pos;
        this.isHost     = host;
        this.difficulty = diff;
        players.clear();
        players.addAll(playerList);
    }

    @Override
    public void method_25432() {
        // No leave is sent once begin has gone out, nor before the first sync, when there is no
        // position to send.
        if (!starting && beaconPos != null) {
            class_2540 buf = PacketByteBufs.create();
            buf.method_53002(beaconPos.method_10263()); buf.method_53002(beaconPos.method_10264()); buf.method_53002(beaconPos.method_10260());
            Net121.sendToServer(TurnBattleMod.BOSS_BEACON_LEAVE, buf);
        }
    }

    @Override public void method_25420(class_332 ctx, int mx, int my, float delta) {}

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        this.mx = mouseX; this.my = mouseY;

        // The panel is at most 480 wide and keeps 10 px each side on narrow windows; a 400-wide
        // window gives pw 380 and px 10.
        int pw = Math.min(480, field_22789 - 20);
        int ph = computePanelHeight();
        int px = (field_22789 - pw) / 2;
        int py = (field_22790 - ph) / 2;

        // Border, panel and top accent
        ctx.method_25294(px - 1, py - 1, px + pw + 1, py + ph + 1, 0xFFAA4400);
        ctx.method_25294(px, py, px + pw, py + ph, 0xEE0F0808);
        ctx.method_25294(px, py, px + pw, py + 3, 0xFFDD6600);

        ctx.method_27534(field_22793,
            class_2561.method_43470("✦  Boss Beacon  ✦").method_27692(class_124.field_1065),
            field_22789 / 2, py + 8, 0xFFFFFF);

        int y = py + 24;

        ctx.method_27535(field_22793,
            class_2561.method_43470("Players in Lobby:").method_27692(class_124.field_1054),
            px + 12, y, 0xFFFFFF);
        y += 13;

        // Player cards
        int CARD_W = 110, CARD_H = 28, CARD_GAP = 6;
        int COLS = 4;
        // Ceiling division into rows of four, with at least one row so an empty lobby still
        // reserves space; 5 players give (5+3)/4 = 2 rows.
        int rows = Math.max(1, (players.size() + COLS - 1) / COLS);
        // Width of the widest row, so the cards are centered as a block; 2 players give 2*116-6 =
        // 226.
        int totalW = Math.min(players.size(), COLS) * (CARD_W + CARD_GAP) - CARD_GAP;
        int cardStartX = px + (pw - totalW) / 2;

        for (int i = 0; i < players.size(); i++) {
            PlayerInfo pi = players.get(i);
            int col = i % COLS;
            int row = i / COLS;
            int cx2 = cardStartX + col * (CARD_W + CARD_GAP);
            // Rows step by the card height plus 4, which matches the 32 per row used in
            // computePanelHeight.
            int cy2 = y + row * (CARD_H + 4);

            int border = pi.isHost() ? 0xFFDD7700 : 0xFF553333;
            int bg     = pi.isHost() ? 0xEE1E0C00 : 0xEE140A0A;
            ctx.method_25294(cx2 - 1, cy2 - 1, cx2 + CARD_W + 1, cy2 + CARD_H + 1, border);
            ctx.method_25294(cx2, cy2, cx2 + CARD_W, cy2 + CARD_H, bg);

            // Trim long names
            String name = truncate(pi.name(), CARD_W - 10);
            ctx.method_27534(field_22793,
                class_2561.method_43470(name), cx2 + CARD_W / 2, cy2 + 5, 0xFFFFFF);

            if (pi.isHost()) {
                ctx.method_27534(field_22793,
                    class_2561.method_43470("★ HOST").method_27692(class_124.field_1065),
                    cx2 + CARD_W / 2, cy2 + 16, 0xFFFFFF);
            }
        }
        y += rows * (CARD_H + 4) + 10;

        // Divider
        ctx.method_25294(px + 12, y, px + pw - 12, y + 1, 0xFF554433);
        y += 8;

        // Difficulty section
        ctx.method_27535(field_22793,
            class_2561.method_43470("Select Difficulty:").method_27692(class_124.field_1054),
            px + 12, y, 0xFFFFFF);
        y += 13;
        // Saved so the click handler can hit-test this row without redoing the layout above it.
        diffButtonsY = y;

        // With pw 480 this gives diffW (480-48)/5 = 86, so the buttons start at px+12, px+104, …
        // px+380; rounding leaves 14 px on the right.
        int diffW = (pw - 24 - 24) / 5; // 12px side margins, four 6px gaps
        int diffH = 24;
        for (int i = 0; i < DIFF_NAMES.length; i++) {
            int bx = px + 12 + i * (diffW + 6);
            boolean selected = difficulty == i;
            // Non-hosts never get a hover state, which matches the click handler ignoring their
            // clicks.
            boolean hov = isHost && mouseX >= bx && mouseX <= bx + diffW
                       && mouseY >= y && mouseY <= y + diffH;

            // The selected color wins, then the hover color, then an idle color that is darker for
            // non-hosts.
            int borderCol = selected ? DIFF_BORDER[i] : (hov ? brighten(DIFF_BORDER[i]) : (isHost ? 0xFF443333 : 0xFF2A2020));
            int bgCol     = selected ? DIFF_BG[i]     : (hov ? 0x33FFFFFF : (isHost ? 0xEE1A1010 : 0xEE0D0808));
            int textCol   = isHost ? (selected ? 0xFFFFFFFF : (hov ? 0xFFFFFFFF : 0xFF887766)) : 0xFF443333;

            ctx.method_25294(bx - 1, y - 1, bx + diffW + 1, y + diffH + 1, borderCol);
            ctx.method_25294(bx, y, bx + diffW, y + diffH, bgCol);
            ctx.method_27534(field_22793,
                class_2561.method_43470(DIFF_NAMES[i]), bx + diffW / 2, y + 8, textCol);
        }
        y += diffH + 12;

        // Begin / start button
        beginButtonY = py + ph - 36;
        int btnW = 220, btnH = 24;
        int btnX = px + (pw - btnW) / 2;
        int btnY = beginButtonY;

        // Checked in order: starting, then non-host waiting, then host with no difficulty; only
        // the last branch is an active button.
        if (starting) {
            ctx.method_25294(btnX - 1, btnY - 1, btnX + btnW + 1, btnY + btnH + 1, 0xFF665500);
            ctx.method_25294(btnX, btnY, btnX + btnW, btnY + btnH, 0xEE1C1400);
            ctx.method_27534(field_22793,
                class_2561.method_43470("Starting battle...").method_27692(class_124.field_1054),
                field_22789 / 2, btnY + 8, 0xFFAAAA33);
        } else if (!isHost) {
            ctx.method_25294(btnX - 1, btnY - 1, btnX + btnW + 1, btnY + btnH + 1, 0xFF443333);
            ctx.method_25294(btnX, btnY, btnX + btnW, btnY + btnH, 0xEE110D0D);
            ctx.method_27534(field_22793,
                class_2561.method_43470("⏳  Waiting for host…").method_27692(class_124.field_1080),
                field_22789 / 2, btnY + 8, 0xFF888888);
        } else if (difficulty < 0) {
            ctx.method_25294(btnX - 1, btnY - 1, btnX + btnW + 1, btnY + btnH + 1, 0xFF443333);
            ctx.method_25294(btnX, btnY, btnX + btnW, btnY + btnH, 0xEE110D0D);
            ctx.method_27534(field_22793,
                class_2561.method_43470("Select a difficulty first").method_27692(class_124.field_1080),
                field_22789 / 2, btnY + 8, 0xFF776655);
        } else {
            boolean hov = mouseX >= btnX && mouseX <= btnX + btnW
                       && mouseY >= btnY && mouseY <= btnY + btnH;
            int border = hov ? 0xFFFFCC00 : 0xFFCC8800;
            int bg     = hov ? 0xEE2E1E00 : 0xEE1C1100;
            ctx.method_25294(btnX - 1, btnY - 1, btnX + btnW + 1, btnY + btnH + 1, border);
            ctx.method_25294(btnX, btnY, btnX + btnW, btnY + btnH, bg);
            ctx.method_27534(field_22793,
                class_2561.method_43470("⚔  BEGIN BATTLE  ⚔").method_27692(class_124.field_1065),
                field_22789 / 2, btnY + 8, hov ? 0xFFFFFFFF : 0xFFEECC66);
        }

        super.method_25394(ctx, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only left clicks on a synced screen are handled here; everything else goes to the
        // superclass.
        if (button != 0 || beaconPos == null) return super.method_25402(mouseX, mouseY, button);

        int pw = Math.min(480, field_22789 - 20);
        int px = (field_22789 - pw) / 2;
        // Same geometry as render, recomputed from the current state.
        int py = (field_22790 - computePanelHeight()) / 2;
        int ph = computePanelHeight();

        // Difficulty buttons (host only)
        if (isHost && diffButtonsY > 0) {
            int diffW = (pw - 24 - 24) / 5;
            int diffH = 24;
            for (int i = 0; i < DIFF_NAMES.length; i++) {
                int bx = px + 12 + i * (diffW + 6);
                if (mouseX >= bx && mouseX <= bx + diffW && mouseY >= diffButtonsY && mouseY <= diffButtonsY + diffH) {
                    // Only a request is sent; difficulty changes here when the next onSync
                    // arrives.
                    sendSetDifficulty(i);
                    TurnBattleSounds.playSelect();
                    return true;
                }
            }
        }

        // Begin button (host only, only if difficulty set)
        if (isHost && difficulty >= 0 && !starting) {
            int btnW = 220, btnH = 24;
            int btnX = px + (pw - btnW) / 2;
            int btnY = py + ph - 36;
            if (mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= btnY && mouseY <= btnY + btnH) {
                // sendBegin sets starting, so later clicks fail the check above.
                sendBegin();
                TurnBattleSounds.playSelect();
                return true;
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    private void sendSetDifficulty(int diff) {
        if (beaconPos == null) return;
        // Payload: beacon x, y, z, then the difficulty index.
        class_2540 buf = PacketByteBufs.create();
        buf.method_53002(beaconPos.method_10263()); buf.method_53002(beaconPos.method_10264()); buf.method_53002(beaconPos.method_10260());
        buf.method_53002(diff);
        Net121.sendToServer(TurnBattleMod.BOSS_BEACON_SET_DIFFICULTY, buf);
    }

    private void sendBegin() {
        // This guard makes repeated clicks send a single begin.
        if (beaconPos == null || starting) return;
        starting = true;
        class_2540 buf = PacketByteBufs.create();
        buf.method_53002(beaconPos.method_10263()); buf.method_53002(beaconPos.method_10264()); buf.method_53002(beaconPos.method_10260());
        Net121.sendToServer(TurnBattleMod.BOSS_BEACON_BEGIN, buf);
    }

    private int computePanelHeight() {
        // Header(24) + players label(13) + player cards + gap(10) + divider(9) + diff label(13) + diffButtons(24) + gap(12) + btn(24) + bottom(12)
        int rows = Math.max(1, (players.size() + 3) / 4);
        return 24 + 13 + rows * 32 + 10 + 9 + 13 + 24 + 12 + 24 + 12;
    }

    private String truncate(String s, int maxPx) {
        // The string is shortened one character at a time until text plus ellipsis fits maxPx. It
        // keeps at least one character, so a very narrow maxPx can still overflow.
        if (field_22793.method_1727(s) <= maxPx) return s;
        while (s.length() > 1 && field_22793.method_1727(s + "…") > maxPx) s = s.substring(0, s.length() - 1);
        return s + "…";
    }

    /**
     * Adds 30 to each color channel, capped at 255, and keeps alpha; 0xFF33AA33 becomes
     * 0xFF51C851.
     */
    private static int brighten(int argb) {
        int r = Math.min(255, ((argb >> 16) & 0xFF) + 30);
        int g = Math.min(255, ((argb >>  8) & 0xFF) + 30);
        int b = Math.min(255, ( argb        & 0xFF) + 30);
        return (argb & 0xFF000000) | (r << 16) | (g << 8) | b;
    }
}
