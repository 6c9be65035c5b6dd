/*
 * Client menu for a roguelite mode. Server data arrives through onRogueInfo and is cached in
 * fields. The render override draws either a two-step enable prompt or one of two tabs from that
 * cache, and the click override turns clicks into packets sent with Net121. Drawing and
 * hit-testing are separate code built on the same numbers: both recompute the panel from the
 * window size, and each click handler re-walks the row offsets its renderer used, so any drawn
 * rectangle that moves must be moved in the matching handler too. The tick override decrements the
 * one countdown, beginRunCooldown.
 */
package com.dalraria.turnbattle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_124;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Main Roguelite menu screen.
 * Two tabs: Begin Run (party invites) and Upgrades (EXP multiplier + soul override).
 * If roguelite not enabled, shows enable button with two-step confirmation.
 */
@Environment(EnvType.CLIENT)
public class RogueliteScreen extends class_437 {

    // ---- State from server ----
    private boolean rogueliteEnabled = false;
    /**
     * Cached copies of the last server snapshot. They change only in onRogueInfo, except that a
     * confirmed enable sets rogueliteEnabled locally before any reply arrives.
     */
    private int soulShards = 0;
    private int expMultLevel = 0;
    /**
     * Null means no override is chosen: the upgrades tab then shows the "None" text, and no swatch
     * gets a coloured border or tick.
     */
    private SoulType chosenSoul = null;
    private boolean inRun = false;

    /**
     * Pairs a display name with the UUID that is written into an invite packet.
     */
    private record OnlinePlayer(String name, UUID uuid) {}
    private final List<OnlinePlayer> onlinePlayers = new ArrayList<>();
    /**
     * Holds names only, drawn as given. Its size decides where the Leave Party button and the
     * invite list sit, in both the render code and the click code.
     */
    private final List<String> partyMembers = new ArrayList<>();

    // ---- UI state ----
    private int tab = 0;             // 0=Begin Run, 1=Upgrades
    /**
     * Mouse position saved by the render override; the drawing helpers are passed coordinates
     * explicitly instead.
     */
    private int mx, my;
    /**
     * Reset to 0 both by Cancel and after the confirming click sends the enable packet.
     */
    private int enableStep = 0;      // 0 = first button, 1 = confirm
    /**
     * Set to 600 by a begin-run click and decremented once per tick call. While it is above 0 the
     * button shows Loading and ignores clicks.
     */
    private int beginRunCooldown = 0; // counts down to 0 after clicking begin run
    /**
     * Recomputed on every upgrades-tab render: cleared first, then set to the swatch under the
     * mouse, then read for the tooltip.
     */
    private SoulType hoveredSoul = null;

    public RogueliteScreen() {
        super(class_2561.method_43470("Soulbound Roguelite"));
    }

    @Override public boolean method_25421()    { return false; }
    @Override public boolean method_25422() { return true; }

    @Override
    public void method_25393() {
        super.method_25393();
        // Stops at exactly 0, so the renderer's "greater than 0" test and the click handler's "at
        // most 0" test always agree.
        if (beginRunCooldown > 0) beginRunCooldown--;
    }

    // ---- Incoming data from server ----

    public void onRogueInfo(boolean enabled, int shards, int expLvl, SoulType chosenSoulIn,
                            boolean inRunIn, List<String> playerNames, List<UUID> playerUuids,
                            List<String> partyMemberNames) {
        // Overwrites the whole cache on each call. playerNames and playerUuids are paired by
        // index, so playerUuids must hold at least as many entries as playerNames or get throws;
        // extra UUIDs are ignored.
        this.rogueliteEnabled = enabled;
        this.soulShards       = shards;
        this.expMultLevel     = expLvl;
        this.chosenSoul       = chosenSoulIn;
        this.inRun            = inRunIn;

        // Both lists are cleared before refilling, so a player missing from the new snapshot drops
        // out instead of lingering.
        onlinePlayers.clear();
        for (int i = 0; i < playerNames.size(); i++)
            onlinePlayers.add(new OnlinePlayer(playerNames.get(i), playerUuids.get(i)));

        partyMembers.clear();
        partyMembers.addAll(partyMemberNames);
    }

    // ---- Rendering ----

    @Override
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {}

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        mx = mouseX; my = mouseY;

        // The panel is at most 460 by 260, with at least 10 px margins at the sides and 20 px at
        // top and bottom. For a 400 by 240 window, pw is 380, ph is 200, px is 10 and py is 20, so
        // content starts at y 56. The click override repeats these two lines exactly.
        int pw = Math.min(460, field_22789 - 20), ph = Math.min(260, field_22790 - 40);
        int px = (field_22789 - pw) / 2, py = (field_22790 - ph) / 2;

        // Panel bg
        ctx.method_25294(px - 1, py - 1, px + pw + 1, py + ph + 1, 0xFF665599);
        // Drawn one pixel inside the border fill, leaving a 1 px frame in the border colour.
        ctx.method_25294(px, py, px + pw, py + ph, 0xEE0D0820);
        // Top bar
        ctx.method_25294(px, py, px + pw, py + 3, 0xFF9966CC);

        // Title
        ctx.method_27534(field_22793,
            class_2561.method_43470("✦ Soulbound Roguelite ✦").method_27692(class_124.field_1076),
            field_22789 / 2, py + 7, 0xFFFFFF);

        // Tabs
        drawTab(ctx, px + 8,  py + 18, 100, 14, "Begin Run",  tab == 0, mouseX, mouseY);
        // The tab boxes (8 and 114 px from the panel's left edge, 18 px down, 100 by 14) are
        // hit-tested with the same numbers in the click override.
        drawTab(ctx, px + 114, py + 18, 100, 14, "Upgrades",   tab == 1, mouseX, mouseY);

        // Soul Shard count top-right
        ctx.method_27535(field_22793,
            class_2561.method_43470("◆ " + soulShards + " Soul Shards").method_27692(class_124.field_1054),
            px + pw - 120, py + 7, 0xFFFFFF);

        // Each content renderer gets ph - 40 as its height, the space below the 36 px header band.
        int contentY = py + 36;

        // Until the mode is enabled, only the enable prompt is shown whatever tab is selected,
        // although the tab buttons still draw and can be switched.
        if (!rogueliteEnabled) {
            renderEnablePrompt(ctx, px, contentY, pw, ph - 40, mouseX, mouseY);
        } else if (tab == 0) {
            renderBeginRun(ctx, px, contentY, pw, ph - 40, mouseX, mouseY);
        } else {
            renderUpgrades(ctx, px, contentY, pw, ph - 40, mouseX, mouseY);
        }

        // Called last, so whatever the parent draws lands on top of the custom panel.
        super.method_25394(ctx, mouseX, mouseY, delta);
    }

    private void drawTab(class_332 ctx, int x, int y, int w, int h,
                         String label, boolean active, int mx, int my) {
        // Half-open bounds, the same as isHovered: x counts as inside, x + w does not.
        boolean hov = mx >= x && mx < x+w && my >= y && my < y+h;
        ctx.method_25294(x, y, x+w, y+h, active ? 0xCC9966CC : (hov ? 0x88665599 : 0x44443366));
        // For the active tab this accent rectangle spans the full height and covers the first
        // fill; an inactive tab gets only a 1 px underline along its bottom edge.
        ctx.method_25294(x, active ? y : y+h-1, x+w, y+h, 0xFF9966CC);
        // Centred vertically by subtracting the font's line height from the tab height and halving
        // the rest.
        ctx.method_27534(field_22793,
            class_2561.method_43470(label), x+w/2, y+(h-field_22793.field_2000)/2,
            active ? 0xFFFFFF : 0xAAAAAAFF);
    }

    // ---- Enable prompt ----

    private void renderEnablePrompt(class_332 ctx, int px, int y, int pw, int ph,
                                    int mx, int my) {
        ctx.method_27534(field_22793,
            class_2561.method_43470("Roguelite mode is not enabled on this world.").method_27692(class_124.field_1080),
            px + pw/2, y + 10, 0xFFFFFF);

        if (enableStep == 0) {
            // First step: just open the warning
            boolean hov = isHovered(px + pw/2 - 110, y + 28, 220, 20, mx, my);
            // The button box is 220 by 20, centred on the panel. handleEnableClick tests the same
            // box while enableStep is 0.
            ctx.method_25294(px + pw/2 - 110, y+28, px + pw/2 + 110, y+48,
                hov ? 0xFF773333 : 0xFF552222);
            ctx.method_25294(px + pw/2 - 110, y+28, px + pw/2 + 110, y+29, 0xFFFF6666);
            ctx.method_27534(field_22793,
                class_2561.method_43470("Enable Roguelite Mode?").method_27692(class_124.field_1061),
                px + pw/2, y+33, 0xFFFFFF);
            ctx.method_27534(field_22793,
                class_2561.method_43470("(WARNING: THIS WILL PERMANENTLY ALTER YOUR WORLD SAVE.)").method_27692(class_124.field_1079),
                px + pw/2, y+52, 0xFFFFFF);
        } else if (enableStep == 1) {
            // Confirmation step
            ctx.method_27534(field_22793,
                class_2561.method_43470("Are you absolutely sure? This cannot be undone.").method_27692(class_124.field_1061),
                px + pw/2, y + 28, 0xFFFFFF);

            // Yes button
            boolean hovY = isHovered(px + pw/2 - 115, y + 44, 100, 18, mx, my);
            // No button
            boolean hovN = isHovered(px + pw/2 + 15, y + 44, 100, 18, mx, my);
            // Yes spans 115 to 15 px left of centre and Cancel spans 15 to 115 px right of it,
            // both 18 px tall; handleEnableClick uses these exact boxes.
            ctx.method_25294(px + pw/2 - 115, y+44, px + pw/2 - 15, y+62,
                hovY ? 0xFF445544 : 0xFF223322);
            ctx.method_25294(px + pw/2 + 15, y+44, px + pw/2 + 115, y+62,
                hovN ? 0xFF554444 : 0xFF332222);
            ctx.method_27534(field_22793,
                class_2561.method_43470("Yes, Enable").method_27692(class_124.field_1060),
                px + pw/2 - 65, y+50, 0xFFFFFF);
            ctx.method_27534(field_22793,
                class_2561.method_43470("Cancel").method_27692(class_124.field_1061),
                px + pw/2 + 65, y+50, 0xFFFFFF);
        }
    }

    // ---- Tab 0: Begin Run ----

    private void renderBeginRun(class_332 ctx, int px, int y, int pw, int ph, int mx, int my) {
        // The left half holds the party and invite lists and the right half holds the begin
        // button. halfW is 10 px short of half the panel.
        int halfW = pw/2 - 10;
        int curY  = y;

        // Party section
        ctx.method_27535(field_22793,
            class_2561.method_43470("Your Party").method_27692(class_124.field_1075), px+8, curY, 0xFFFFFF);
        // Rows advance 12 px after a header and 11 px per party line; handleBeginRunClick adds the
        // same amounts to locate the button and rows.
        curY += 12;
        if (partyMembers.isEmpty()) {
            ctx.method_27535(field_22793,
                class_2561.method_43470("  Solo").method_27692(class_124.field_1063), px+10, curY, 0xFFFFFF);
            curY += 11;
        } else {
            for (String member : partyMembers) {
                ctx.method_27535(field_22793,
                    class_2561.method_43470("  ✦ " + member).method_27692(class_124.field_1060), px+10, curY, 0xFFFFFF);
                curY += 11;
            }
            // Leave party button
            boolean hovLeave = isHovered(px+8, curY, halfW-16, 12, mx, my);
            // The Leave button sits directly under the last member and is 12 px tall, and 16 px
            // are skipped after it. The Solo line skips only 11 because it has no button.
            ctx.method_25294(px+8, curY, px+8+halfW-16, curY+12, hovLeave ? 0xFF663333 : 0xFF442222);
            ctx.method_27535(field_22793,
                class_2561.method_43470("  Leave Party").method_27692(class_124.field_1061), px+10, curY+2, 0xFFFFFF);
            curY += 16;
        }

        // This 4 px gap plus the 12 px header below add up to the 16 px the click handler skips
        // for the Invite Player header.
        curY += 4;

        // Online players section
        ctx.method_27535(field_22793,
            class_2561.method_43470("Invite Player").method_27692(class_124.field_1075), px+8, curY, 0xFFFFFF);
        curY += 12;

        for (int i = 0; i < onlinePlayers.size(); i++) {
            OnlinePlayer op = onlinePlayers.get(i);
            // Invite rows are 13 px apart, starting right below the header.
            int ry = curY + i * 13;
            // The first row whose top passes 50 px above the content bottom ends the list. With ph
            // 220 that limit is y + 170, and the click handler stops at the same row, so rows that
            // are not drawn cannot be clicked.
            if (ry > y + ph - 50) break; // clip if too many
            boolean hov = isHovered(px+8, ry-1, halfW-16, 12, mx, my);
            if (hov) ctx.method_25294(px+8, ry-1, px+halfW-2, ry+11, 0x44FFFFFF);
            ctx.method_27535(field_22793,
                class_2561.method_43470((hov ? "▶ " : "  ") + op.name()).method_27692(class_124.field_1068),
                px+10, ry, 0xFFFFFF);
            if (hov) {
                // Positioned from the drawn width of the name with a two-space prefix.
                ctx.method_27535(field_22793,
                    class_2561.method_43470(" [Invite]").method_27692(class_124.field_1054),
                    px+10 + field_22793.method_1727("  " + op.name()), ry, 0xFFFFFF);
            }
        }
        // Drawn at the first row's position, which is free because the loop above drew nothing.
        if (onlinePlayers.isEmpty()) {
            ctx.method_27535(field_22793,
                class_2561.method_43470("  (Only you online)").method_27692(class_124.field_1063), px+10, curY, 0xFFFFFF);
        }

        // Begin Run button (right half)
        int btnX = px + halfW + 16;
        // The button is pinned 40 px above the bottom of the content area, whatever the list
        // length, and is 22 px tall.
        int btnY = y + ph - 40;
        boolean loading = beginRunCooldown > 0;
        // Clickable only when not in a run and the cooldown has run out. Loading takes priority
        // over inRun when the colours and label are chosen.
        boolean canBegin = !inRun && !loading;
        // Hover is suppressed while the button can't be used, so it never shows the hover colour
        // when disabled.
        boolean hovBegin = isHovered(btnX, btnY, halfW, 22, mx, my) && canBegin;

        ctx.method_25294(btnX-1, btnY-1, btnX+halfW+1, btnY+23, loading ? 0xFF555533 : (canBegin ? 0xFF9966CC : 0xFF444444));
        ctx.method_25294(btnX, btnY, btnX+halfW, btnY+22, hovBegin ? 0xFF7744BB : (loading ? 0xFF333322 : (canBegin ? 0xFF553399 : 0xFF333333)));

        String btnLabel;
        class_124 btnFmt;
        if (loading) {
            // Animate dots: cycles through 1-3 dots, changing every 10 ticks
            int dots = (beginRunCooldown / 10) % 3 + 1;
            // For a cooldown of 600 the count is 60 % 3 + 1 = 1 dot, 590 gives 3 and 580 gives 2,
            // so the dot count steps down as the cooldown falls.
            btnLabel = "Loading" + ".".repeat(dots);
            btnFmt = class_124.field_1054;
        } else if (inRun) {
            btnLabel = "Run In Progress";
            btnFmt = class_124.field_1063;
        } else {
            btnLabel = "▶ Begin Run";
            btnFmt = class_124.field_1068;
        }
        ctx.method_27534(field_22793,
            class_2561.method_43470(btnLabel).method_27692(btnFmt),
            btnX + halfW/2, btnY+7, 0xFFFFFF);

        // Shown only while the button reads Run In Progress, near the top of the right half.
        if (inRun && !loading) {
            ctx.method_27534(field_22793,
                class_2561.method_43470("You are currently in a run.").method_27692(class_124.field_1054),
                btnX + halfW/2, y + 10, 0xFFFFFF);
        }
    }

    // ---- Tab 1: Upgrades ----

    private void renderUpgrades(class_332 ctx, int px, int y, int pw, int ph, int mx, int my) {
        hoveredSoul = null;

        // EXP Multiplier section
        ctx.method_27535(field_22793,
            class_2561.method_43470("EXP Multiplier").method_27692(class_124.field_1054), px+8, y, 0xFFFFFF);
        // Each level adds 20 percent in the label; for example, level 3 reads +60% EXP.
        ctx.method_27535(field_22793,
            class_2561.method_43470("Level " + expMultLevel + "/5  (+" + (expMultLevel*20) + "% EXP)").method_27692(class_124.field_1080),
            px+8, y+11, 0xFFFFFF);

        // Bar
        for (int i = 0; i < 5; i++) {
            // Five 18 px cells on a 22 px pitch. The first expMultLevel cells are green, so level
            // 3 fills cells 0 to 2.
            int bx = px + 8 + i * 22;
            int by = y + 22;
            ctx.method_25294(bx, by, bx+18, by+10, i < expMultLevel ? 0xFF44FF44 : 0xFF333333);
            ctx.method_25294(bx, by, bx+18, by+1, 0xFF66FF66);
        }

        // Buy button
        if (expMultLevel < 5) {
            // Affordability and the label here use RogueliteData.EXP_MULT_COST.
            int cost = RogueliteData.EXP_MULT_COST;
            boolean canAfford = soulShards >= cost;
            // Hover colour only when affordable; an unaffordable button stays a flat dark box.
            boolean hovUpg = isHovered(px+120, y+20, 100, 14, mx, my) && canAfford;
            ctx.method_25294(px+120, y+20, px+220, y+34, canAfford ? (hovUpg ? 0xFF336633 : 0xFF224422) : 0xFF222222);
            ctx.method_27534(field_22793,
                class_2561.method_43470("Upgrade (" + cost + " ◆)").method_27692(canAfford ? class_124.field_1060 : class_124.field_1063),
                px+170, y+23, 0xFFFFFF);
        } else {
            ctx.method_27535(field_22793,
                class_2561.method_43470("MAXED").method_27692(class_124.field_1065),
                px+120, y+23, 0xFFFFFF);
        }

        // Soul Override section
        int soulY = y + 44;
        ctx.method_27535(field_22793,
            class_2561.method_43470("Soul Override").method_27692(class_124.field_1076), px+8, soulY, 0xFFFFFF);
        ctx.method_27535(field_22793,
            class_2561.method_43470("Currently: " + (chosenSoul != null ? chosenSoul.getDisplayName() : "None (use your rolled soul)")).method_27692(class_124.field_1080),
            px+8, soulY+11, 0xFFFFFF);

        // Soul swatches, all in one row
        SoulType[] souls = SoulType.values();
        // The swatches share the panel width minus 20 equally, using integer division. With eight
        // soul types and pw 460 each slot is 55 px and each box 51 px, leaving a 4 px gap.
        // handleUpgradesClick recomputes the same slots.
        int swatchW = (pw - 20) / souls.length;

        for (int s = 0; s < souls.length; s++) {
            SoulType soul = souls[s];
            int sx = px + 8 + s * swatchW;
            int sy = soulY + 24;
            int sw = swatchW - 4;
            int sh = 36;

            int cost = RogueliteData.soulSwitchCost(soul);
            boolean isChosen = (soul == chosenSoul);
            boolean canAfford = soulShards >= cost;
            boolean hov = isHovered(sx, sy, sw, sh, mx, my);
            // Swatches don't overlap, so at most one sets hoveredSoul per frame.
            if (hov) hoveredSoul = soul;

            // Color from soul type
            int soulColor = soul.getColor() | 0xFF000000;
            // The alpha bits are forced to opaque so a colour given without alpha still draws. The
            // chosen soul gets a border in its own colour.
            ctx.method_25294(sx-1, sy-1, sx+sw+1, sy+sh+1, isChosen ? soulColor : 0xFF444444);
            ctx.method_25294(sx, sy, sx+sw, sy+sh, hov ? 0xFF1A1A2E : (isChosen ? 0xFF0D0D1A : 0xFF111111));
            // Color stripe
            ctx.method_25294(sx, sy, sx+sw, sy+3, soulColor);

            // Soul color preview
            ctx.method_25294(sx+sw/2-5, sy+5, sx+sw/2+5, sy+15, soulColor);

            // Soul name abbreviated
            String abbrev = soul.getDisplayName().substring(0, Math.min(4, soul.getDisplayName().length()));
            // The label is at most the first four characters of the display name, so shorter names
            // show in full.
            ctx.method_27534(field_22793, class_2561.method_43470(abbrev),
                sx+sw/2, sy+17, soulColor);

            // Cost
            ctx.method_27534(field_22793,
                class_2561.method_43470(cost + "◆").method_27692(canAfford ? class_124.field_1054 : class_124.field_1063),
                sx+sw/2, sy+27, 0xFFFFFF);

            if (isChosen) {
                ctx.method_27534(field_22793,
                    class_2561.method_43470("✓"), sx+sw/2, sy+sh-8, soulColor);
            }
        }

        // Tooltip for hovered soul
        if (hoveredSoul != null) {
            // The tooltip bar sits 65 px below the section title, under the 36 px swatches that
            // start 24 px down.
            int ttY = soulY + 65;
            int cost = RogueliteData.soulSwitchCost(hoveredSoul);
            boolean canAfford = soulShards >= cost;
            ctx.method_25294(px+6, ttY, px+pw-6, ttY+20, 0xBB111122);
            ctx.method_27534(field_22793,
                class_2561.method_43470(hoveredSoul.getDisplayName() + ": " + hoveredSoul.getDescription()),
                px+pw/2, ttY+3, hoveredSoul.getColor() | 0xFF000000);
            // The wording and colour follow the same shards-versus-cost test as the swatch's cost
            // label.
            ctx.method_27534(field_22793,
                class_2561.method_43470((canAfford ? "Click to select" : "Not enough Soul Shards") + " — " + cost + " ◆").method_27692(canAfford ? class_124.field_1060 : class_124.field_1061),
                px+pw/2, ttY+12, 0xFFFFFF);
        }
    }

    // ---- Input ----

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Same geometry as the render override; the two must change together or clicks will miss
        // what is drawn.
        int pw = Math.min(460, field_22789 - 20), ph = Math.min(260, field_22790 - 40);
        int px = (field_22789 - pw) / 2, py = (field_22790 - ph) / 2;
        // Truncated to whole pixels so that isHovered works on ints.
        int mx = (int) mouseX, my = (int) mouseY;

        // Tab switches
        if (isHovered(px+8,   py+18, 100, 14, mx, my)) { tab = 0; TurnBattleSounds.playSelect(); return true; }
        // Tab clicks are checked before anything else and consume the click even while the mode is
        // disabled.
        if (isHovered(px+114, py+18, 100, 14, mx, my)) { tab = 1; TurnBattleSounds.playSelect(); return true; }

        int contentY = py + 36;

        // While the mode is disabled, every click plays the select sound and is consumed; only the
        // prompt buttons change any state.
        if (!rogueliteEnabled) {
            handleEnableClick(mx, my, px, contentY, pw);
            TurnBattleSounds.playSelect();
            return true;
        }
        if (tab == 0) {
            handleBeginRunClick(mx, my, px, contentY, pw, ph - 40);
        } else {
            handleUpgradesClick(mx, my, px, contentY, pw, ph - 40);
        }

        // Clicks on tab content are also passed to the parent, whose return value decides whether
        // the click counts as handled.
        return super.method_25402(mouseX, mouseY, button);
    }

    private void handleEnableClick(int mx, int my, int px, int y, int pw) {
        if (enableStep == 0) {
            if (isHovered(px + pw/2 - 110, y + 28, 220, 20, mx, my)) {
                // Only advances to the confirm step; nothing is sent yet.
                enableStep = 1;
            }
        } else if (enableStep == 1) {
            if (isHovered(px + pw/2 - 115, y + 44, 100, 18, mx, my)) {
                // Sends an empty enable packet and sets rogueliteEnabled locally, so the tabs
                // appear at once, before any server snapshot.
                Net121.sendToServer(TurnBattleMod.ROGUE_ENABLE, PacketByteBufs.empty());
                rogueliteEnabled = true;
                enableStep = 0;
            } else if (isHovered(px + pw/2 + 15, y + 44, 100, 18, mx, my)) {
                enableStep = 0; // Cancel
            }
        }
    }

    private void handleBeginRunClick(int mx, int my, int px, int y, int pw, int ph) {
        int halfW = pw/2 - 10;
        // Starts past the 12 px Your Party header, mirroring renderBeginRun's offsets.
        int curY  = y + 12;

        // Party
        if (partyMembers.isEmpty()) {
            curY += 11;
        } else {
            // Member rows at 11 px each put the Leave button at the same y where the renderer drew
            // it.
            curY += partyMembers.size() * 11;
            if (isHovered(px+8, curY, halfW-16, 12, mx, my)) {
                Net121.sendToServer(TurnBattleMod.ROGUE_LEAVE_PARTY, PacketByteBufs.empty());
                return;
            }
            curY += 16;
        }
        // Covers the 4 px gap and the 12 px header that the renderer leaves before the first
        // invite row.
        curY += 16; // "Invite Player" header

        for (int i = 0; i < onlinePlayers.size(); i++) {
            int ry = curY + i * 13;
            // Same clip as when rendering, so rows hidden there cannot be clicked.
            if (ry > y + ph - 50) break;
            if (isHovered(px+8, ry-1, halfW-16, 12, mx, my)) {
                class_2540 buf = PacketByteBufs.create();
                // The packet body is only the target player's UUID.
                buf.method_10797(onlinePlayers.get(i).uuid());
                Net121.sendToServer(TurnBattleMod.ROGUE_INVITE, buf);
                return;
            }
        }

        // Begin run — cooldown + client-side loading animation
        int btnX = px + halfW + 16;
        int btnY = y + ph - 40;
        // Guarded by the same conditions as the drawn button, so a click during loading or during
        // a run is ignored.
        if (!inRun && beginRunCooldown <= 0 && isHovered(btnX, btnY, halfW, 22, mx, my)) {
            // Starts the client countdown at once, before the server answers, so repeated clicks
            // send nothing more until it reaches 0.
            beginRunCooldown = 600; // 30 seconds
            Net121.sendToServer(TurnBattleMod.ROGUE_BEGIN_RUN, PacketByteBufs.empty());
        }
    }

    private void handleUpgradesClick(int mx, int my, int px, int y, int pw, int ph) {
        // EXP buy button
        if (expMultLevel < 5 && soulShards >= 10 && isHovered(px+120, y+20, 100, 14, mx, my)) {
            // Tag 0 is sent only when the level is below 5, the player holds at least 10 shards,
            // and the click lands in the 100 by 14 box drawn at px + 120, y + 20.
            class_2540 buf = PacketByteBufs.create();
            buf.method_53002(0); // EXP_MULT_UPGRADE
            Net121.sendToServer(TurnBattleMod.ROGUE_UPGRADE, buf);
            return;
        }

        // Soul swatches
        SoulType[] souls = SoulType.values();
        // Rebuilds the swatch slots exactly as renderUpgrades lays them out.
        int swatchW = (pw - 20) / souls.length;
        int soulY   = y + 44;

        for (int s = 0; s < souls.length; s++) {
            SoulType soul = souls[s];
            int sx  = px + 8 + s * swatchW;
            int sy  = soulY + 24;
            int sw  = swatchW - 4;

            if (isHovered(sx, sy, sw, 36, mx, my)) {
                // Sends tag 1 plus the soul's ordinal if the player can afford it or clicks the
                // soul already chosen. Any click on a swatch ends the handler, whether or not
                // something was sent. The ordinal ties the value to SoulType's declaration order.
                if (soulShards >= RogueliteData.soulSwitchCost(soul) || soul == chosenSoul) {
                    class_2540 buf = PacketByteBufs.create();
                    buf.method_53002(1); // SOUL_SWITCH
                    buf.method_53002(soul.ordinal());
                    Net121.sendToServer(TurnBattleMod.ROGUE_UPGRADE, buf);
                }
                return;
            }
        }
    }

    private static boolean isHovered(int x, int y, int w, int h, int mx, int my) {
        // Half-open: a point at x + w or y + h is outside.
        return mx >= x && mx < x+w && my >= y && my < y+h;
    }
}
