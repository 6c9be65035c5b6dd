package com.dalraria.turnbattle;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class PartyInviteScreen extends net.minecraft.class_437 {

    private final String inviterName;
    private final UUID   inviterUuid;
    private final net.minecraft.class_437 parent;

    private static final int W       = 180;
    private static final int H       = 60;
    private static final int BTN_W   = 70;
    private static final int BTN_H   = 14;

    // Auto-decline after 400 ticks
    private int    autoCloseTick  = 0;
    /**
     * At one increment per screen tick, 400 ticks is about 20 seconds at the normal 20 ticks per
     * second.
     */
    private static final int AUTO_CLOSE_TICKS = 400;

    public PartyInviteScreen(String inviterName, UUID inviterUuid,
                              net.minecraft.class_437 parent) {
        super(net.minecraft.class_2561.method_43470("Party Invite"));
        this.inviterName = inviterName;
        this.inviterUuid = inviterUuid;
        this.parent      = parent;
    }

    /**
     * Closing with Escape goes through the default close path, so no decline packet is sent in
     * that case; only the buttons and the timeout reply.
     */
    @Override public boolean method_25422() { return true; }

    @Override
    public void method_25393() {
        autoCloseTick++;
        // Uses >= so the decline fires on the 400th tick; the countdown bar reaches zero width at
        // the same moment.
        if (autoCloseTick >= AUTO_CLOSE_TICKS) decline();
    }

    /**
     * Left empty so the screen behind stays visible instead of being dimmed or blurred.
     */
    @Override
    public void method_25420(net.minecraft.class_332 ctx,
                              int mouseX, int mouseY, float delta) {}

    @Override
    public void method_25394(net.minecraft.class_332 ctx,
                              int mx, int my, float delta) {
        // Panel is centred; with W = 180 on a 480-wide screen px is 150.
        int px = (this.field_22789 - W) / 2;
        int py = (this.field_22790 - H) / 2;

        // Background
        ctx.method_25294(px-2, py-2, px+W+2, py+H+2, 0xFF9955CC);
        ctx.method_25294(px,   py,   px+W,   py+H,   0xEE0D0820);

        // Accent line
        ctx.method_25294(px, py, px+W, py+2, 0xFF9966CC);

        // Title
        ctx.method_27534(this.field_22793,
            net.minecraft.class_2561.method_43470("Party Invite")
                .method_27692(net.minecraft.class_124.field_1075),
            px + W/2, py + 6, 0xFFFFFF);

        // Invite message
        ctx.method_27534(this.field_22793,
            net.minecraft.class_2561.method_43470(inviterName)
                .method_27692(net.minecraft.class_124.field_1054)
                .method_10852(net.minecraft.class_2561.method_43470(" wants to party up!")
                    .method_27692(net.minecraft.class_124.field_1068)),
            px + W/2, py + 18, 0xFFFFFF);

        // Countdown bar
        float remaining = 1.0f - ((float)autoCloseTick / AUTO_CLOSE_TICKS);
        // Bar keeps an 8-pixel margin each side: 180 - 16 gives 164 pixels at full time, 82 at
        // half.
        int barW  = (W - 16);
        int barX  = px + 8;
        int barY  = py + H - 18;
        ctx.method_25294(barX, barY, barX + barW, barY + 3, 0xFF333333);
        ctx.method_25294(barX, barY, barX + (int)(barW * remaining), barY + 3, 0xFF9966CC);

        // Accept button
        int acceptX = px + W/2 - BTN_W - 4;
        // Both buttons share this row, 4 pixels above the panel's bottom edge; the countdown bar
        // sits 18 pixels up, just above it.
        int btnY    = py + H - BTN_H - 4;
        // Hit test is half-open, matching the filled rectangle exactly; it must stay in step with
        // the one in the click handler.
        boolean hovA = mx >= acceptX && mx < acceptX+BTN_W &&
                       my >= btnY    && my < btnY+BTN_H;
        ctx.method_25294(acceptX-1, btnY-1, acceptX+BTN_W+1, btnY+BTN_H+1, 0xFF33AA33);
        ctx.method_25294(acceptX, btnY, acceptX+BTN_W, btnY+BTN_H, hovA ? 0xFF2A7A2A : 0xFF1A4A1A);
        ctx.method_27534(this.field_22793,
            net.minecraft.class_2561.method_43470("Accept")
                .method_27692(net.minecraft.class_124.field_1060),
            acceptX + BTN_W/2, btnY + (BTN_H - this.field_22793.field_2000)/2, 0xFFFFFF);

        // Decline button
        int declineX = px + W/2 + 4;
        boolean hovD = mx >= declineX && mx < declineX+BTN_W &&
                       my >= btnY     && my < btnY+BTN_H;
        ctx.method_25294(declineX-1, btnY-1, declineX+BTN_W+1, btnY+BTN_H+1, 0xFFAA3333);
        ctx.method_25294(declineX, btnY, declineX+BTN_W, btnY+BTN_H, hovD ? 0xFF7A2A2A : 0xFF4A1A1A);
        ctx.method_27534(this.field_22793,
            net.minecraft.class_2561.method_43470("Decline")
                .method_27692(net.minecraft.class_124.field_1061),
            declineX + BTN_W/2, btnY + (BTN_H - this.field_22793.field_2000)/2, 0xFFFFFF);

        // Drawn last so any added widgets appear above the hand-drawn panel.
        super.method_25394(ctx, mx, my, delta);
    }

    @Override
    public boolean method_25402(double mx, double my, int btn) {
        // Layout is recomputed here rather than cached, so these formulas must match the render
        // method or clicks land on the wrong spot.
        int px = (this.field_22789 - W) / 2;
        int py = (this.field_22790 - H) / 2;
        int btnY    = py + H - BTN_H - 4;
        int acceptX = px + W/2 - BTN_W - 4;
        int declineX = px + W/2 + 4;

        if (mx >= acceptX && mx < acceptX+BTN_W && my >= btnY && my < btnY+BTN_H) {
            TurnBattleSounds.playSelect();
            accept(); return true;
        }
        if (mx >= declineX && mx < declineX+BTN_W && my >= btnY && my < btnY+BTN_H) {
            TurnBattleSounds.playSelect();
            decline(); return true;
        }
        // Clicks outside both buttons fall through to the default handling.
        return super.method_25402(mx, my, btn);
    }

    private void accept() {
        net.minecraft.class_2540 buf = net.fabricmc.fabric.api.networking.v1.PacketByteBufs.create();
        // Only the inviter's name goes to the server; the stored UUID is not written to the
        // packet.
        buf.method_10814(inviterName);
        Net121.sendToServer(TurnBattleMod.PARTY_INVITE_ACCEPT, buf);
        // The client may be absent if the screen was never opened; then no screen switch happens.
        if (this.field_22787 != null) this.field_22787.method_1507(parent);
    }

    private void decline() {
        // The decline carries no payload, so the server must rely on its own record of who invited
        // this player.
        Net121.sendToServer(TurnBattleMod.PARTY_INVITE_DECLINE,
            net.fabricmc.fabric.api.networking.v1.PacketByteBufs.empty());
        if (this.field_22787 != null) this.field_22787.method_1507(parent);
    }
}
