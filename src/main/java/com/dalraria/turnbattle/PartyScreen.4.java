package com.dalraria.turnbattle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class PartyScreen extends class_437 {

    private int partyMemberOrd = 0;
    private float partyHp = 0f;
    private CharStats[] allPartyStats = new CharStats[PartyMember.values().length];
    private int[] allPartyLevels = new int[PartyMember.values().length];
    private int hoveredMember = -1;
    private int PANEL_W;
    private int PANEL_H;

    // 0 = Recruits, 1 = V.Creator, 2 = Players (Leave/Invite)
    private int partySubTab = 0;
    private int partyInviteScroll = 0;

    private void renderCombinedPartyTab(class_332 ctx,
            int panelX, int contentY, int mouseX, int mouseY) {
        // Sub-tab bar: Recruits | V.Creator | Players
        String[] subs = {"Recruits", "V.Creator", "Players"};
        int[]    subWs = {60, 68, 60};
        int subH   = 14;
        int subGap = 4;
        int totalW = 0;
        for (int w : subWs) totalW += w + subGap;
        totalW -= subGap;
        // The tab bar is centred: totalW is the sum of widths plus gaps between tabs (60+68+60+2*4
        // = 196).
        int subStartX = panelX + (PANEL_W - totalW) / 2;
        int subY = contentY + 4;

        int sx = subStartX;
        for (int i = 0; i < subs.length; i++) {
            boolean active = partySubTab == i;
            boolean hov    = mouseX >= sx && mouseX < sx + subWs[i]
                          && mouseY >= subY && mouseY < subY + subH;
            // Tab 1 (V.Creator) uses a blue accent; the other tabs use the gold accent.
            int accentBg   = i == 1 ? 0xFF0A1A2A : 0xFF1A1A00;
            int accentBord = i == 1 ? 0xFF44AAFF : 0xFFFFDD44;
            int accentHov  = i == 1 ? 0xFF334466 : 0xFF8888AA;
            ctx.method_25294(sx - 1, subY - 1, sx + subWs[i] + 1, subY + subH + 1,
                active ? accentBord : hov ? accentHov : 0xFF333355);
            ctx.method_25294(sx, subY, sx + subWs[i], subY + subH,
                active ? accentBg : hov ? 0xFF0F0F22 : 0xFF080818);
            ctx.method_27534(this.field_22793,
                class_2561.method_43470(subs[i]).method_27692(active ? (i==1 ? class_124.field_1075 : class_124.field_1054) : class_124.field_1068),
                sx + subWs[i] / 2, subY + (subH - 9) / 2, 0xFFFFFFFF);
            sx += subWs[i] + subGap;
        }

        int subContentY = subY + subH + 6;

        // Dispatch to sub-tab content
        if (partySubTab == 0) {
            renderRecruitsTab(ctx, panelX, subContentY, mouseX, mouseY);
        } else if (partySubTab == 1) {
            renderVesselCreatorTab(ctx, panelX, subContentY, mouseX, mouseY);
        } else {
            renderPlayerPartyTab(ctx, panelX, subContentY, mouseX, mouseY);
        }
    }

    /**
     * This currently ignores the pushed list. The invite list reads
     * TurnBattleClientMod.onlinePlayers directly.
     */
    public void onOnlinePlayers(java.util.List<String> names, java.util.List<java.util.UUID> uuids) { }

    private void renderPlayerPartyTab(class_332 ctx,
            int panelX, int contentY, int mouseX, int mouseY) {
        int x = panelX + 8, y = contentY;
        Objects.requireNonNull(this.field_22793);
        int lineH = 9 + 4;

        // Public invites toggle at top of party tab
        boolean pub = TurnBattleClientMod.publicInvites;
        int toggleW = 130, toggleH = 14;
        int toggleX = panelX + (PANEL_W - toggleW) / 2;
        ctx.method_25294(toggleX - 1, y - 1, toggleX + toggleW + 1, y + toggleH + 1,
            pub ? 0xFF44BB44 : 0xFF883333);
        ctx.method_25294(toggleX, y, toggleX + toggleW, y + toggleH,
            pub ? 0xFF113311 : 0xFF220000);
        ctx.method_27534(this.field_22793,
            class_2561.method_43470("Public Invites: " + (pub ? "ON" : "OFF"))
                .method_27692(pub ? class_124.field_1060 : class_124.field_1061),
            toggleX + toggleW / 2, y + (toggleH - 9) / 2, 0xFFFFFFFF);
        // The 8 px after the toggle separates it from the party header.
        y += toggleH + 8;

        // My party members
        List<TurnBattleClientMod.PartyMemberInfo> members = TurnBattleClientMod.clientPartyPlayers;
        ctx.method_27535(this.field_22793, class_2561.method_43470("Your Party").method_27692(class_124.field_1075), x, y, 0xFFFFFF);
        y += lineH;
        if (members.isEmpty()) {
            ctx.method_27535(this.field_22793, class_2561.method_43470("  Solo").method_27692(class_124.field_1063), x, y, 0xFFFFFF);
            y += lineH;
        } else {
            for (TurnBattleClientMod.PartyMemberInfo m : members) {
                // A member with no soul falls back to grey. The top alpha byte is forced on,
                // because the soul colour is a bare RGB value.
                int rgb = m.soul() != null ? m.soul().getColor() : 0xAAAAAA;
                ctx.method_27535(this.field_22793,
                    class_2561.method_43470("  ✦ " + (m.vesselName().isEmpty() ? m.name() : m.vesselName())),
                    x, y, 0xFF000000 | rgb);
                y += lineH;
            }
        }

        // Leave button
        boolean hovLeave = mouseX >= x && mouseX < x + 100 && mouseY >= y && mouseY < y + 12;
        // With no party, the Leave button is drawn in grey, but its hover area is still live.
        ctx.method_25294(x, y, x + 100, y + 12, members.isEmpty() ? (hovLeave?0xFF444444:0xFF2A2A2A) : (hovLeave?0xFF663333:0xFF442222));
        ctx.method_27535(this.field_22793,
            class_2561.method_43470("  Leave Party").method_27692(members.isEmpty() ? class_124.field_1063 : class_124.field_1061),
            x + 2, y + 2, 0xFFFFFF);
        y += 16;

        // ── Invite Player list ────────────────────────────────────────────
        y += 4;
        ctx.method_27535(this.field_22793, class_2561.method_43470("Invite Player").method_27692(class_124.field_1075), x, y, 0xFFFFFF);
        // Refresh button
        int refBtnW = 52, refBtnH = 10;
        int refBtnX = panelX + PANEL_W - 14 - refBtnW, refBtnY = y;
        boolean refHov = mouseX >= refBtnX && mouseX < refBtnX + refBtnW
                      && mouseY >= refBtnY && mouseY < refBtnY + refBtnH;
        ctx.method_25294(refBtnX, refBtnY, refBtnX + refBtnW, refBtnY + refBtnH, refHov ? 0xFF334466 : 0xFF1A1A33);
        ctx.method_25294(refBtnX, refBtnY + refBtnH - 2, refBtnX + refBtnW, refBtnY + refBtnH,
            refHov ? 0xFF8888FF : 0xFF334488);
        ctx.method_27534(this.field_22793,
            class_2561.method_43470("⟳ Refresh").method_27692(refHov ? class_124.field_1068 : class_124.field_1080),
            refBtnX + refBtnW / 2, refBtnY + 1, refHov ? 0xFFFFFFFF : 0xFF8888AA);
        y += lineH;

        // List other online players that are not already in the party
        List<TurnBattleClientMod.OnlinePlayerEntry> online = TurnBattleClientMod.onlinePlayers;
        // Party members are left out of the invite list by UUID rather than name. Only entries
        // whose uuid is absent from clientPartyPlayers can be invited.
        Set<UUID> inParty = new HashSet<>();
        for (TurnBattleClientMod.PartyMemberInfo m : members) inParty.add(m.uuid());
        List<TurnBattleClientMod.OnlinePlayerEntry> filtered = new ArrayList<>();
        for (TurnBattleClientMod.OnlinePlayerEntry op : online) {
            if (!inParty.contains(op.uuid())) filtered.add(op);
        }
        // The list fills the space from here down to 10 px above the panel's bottom edge.
        // listAreaH can be small or negative on short panels, which visibleRows handles.
        int listAreaY = y, listAreaH = (contentY + PANEL_H - 10) - listAreaY;
        // At least one row is always counted as visible, even when the area is shorter than one 13
        // px row. This keeps maxScroll from exceeding the list size and keeps the loop drawing
        // something.
        int rowH = 13, visibleRows = Math.max(1, listAreaH / rowH);
        int maxScroll = Math.max(0, filtered.size() - visibleRows);
        // The scroll is clamped here on every frame, so a stale offset can never point past the
        // end. When the filtered list shrinks, for example after a player joins the party, the
        // offset drops to at most size - visibleRows.
        partyInviteScroll = Math.max(0, Math.min(partyInviteScroll, maxScroll));

        if (filtered.isEmpty()) {
            ctx.method_27535(this.field_22793, class_2561.method_43470("  (No other players online)").method_27692(class_124.field_1063), x, y, 0xFFFFFF);
        } else {
            // Rows drawn run from partyInviteScroll up to, but not including, partyInviteScroll +
            // visibleRows. Row i sits at listAreaY + (i - scroll) * 13, so the first visible row
            // always lands on listAreaY.
            for (int i = partyInviteScroll; i < filtered.size() && i < partyInviteScroll + visibleRows; i++) {
                TurnBattleClientMod.OnlinePlayerEntry op = filtered.get(i);
                int ry = listAreaY + (i - partyInviteScroll) * rowH;
                boolean hov = mouseX >= x && mouseX < panelX + PANEL_W - 12
                           && mouseY >= ry - 1 && mouseY < ry + rowH - 2;
                if (hov) ctx.method_25294(x, ry - 1, panelX + PANEL_W - 12, ry + rowH - 2, 0x44FFFFFF);
                ctx.method_27535(this.field_22793,
                    class_2561.method_43470((hov ? "▶ " : "  ") + op.name()).method_27692(class_124.field_1068),
                    x + 2, ry, 0xFFFFFF);
                if (hov) {
                    ctx.method_27535(this.field_22793,
                        class_2561.method_43470(" [Invite]").method_27692(class_124.field_1054),
                        x + 2 + this.field_22793.method_1727("  " + op.name()), ry, 0xFFFFFF);
                }
            }
            if (filtered.size() > visibleRows) {
                int sbX = panelX + PANEL_W - 10, sbH = listAreaH;
                // The thumb height is proportional to the visible fraction, with a 14 px floor.
                // For example, 5 visible rows of 20 entries in a 65 px track gives 65*5/20 = 16.
                int thumbH = Math.max(14, sbH * visibleRows / filtered.size());
                // The thumb moves linearly from listAreaY (scroll 0) to listAreaY + sbH - thumbH
                // (scroll = maxScroll). The Math.max divisor only guards against zero; this branch
                // already needs maxScroll >= 1.
                int thumbY = listAreaY + (sbH - thumbH) * partyInviteScroll / Math.max(1, maxScroll);
                ctx.method_25294(sbX, listAreaY, sbX + 4, listAreaY + sbH, 0xFF222222);
                ctx.method_25294(sbX, thumbY, sbX + 4, thumbY + thumbH, 0xFF888888);
            }
        }
    }

    private void renderSwitchTab(class_332 ctx,
                                   int panelX, int contentY, int mouseX, int mouseY) {
        // hoveredMember is reset on every frame and set only when a card is under the mouse. It
        // therefore stays -1 whenever nothing is hovered.
        PartyMember[] members = PartyMember.values(); hoveredMember = -1;
        // Layout: spread across panel
        int totalCards = members.length;
        // Each card gets an equal share of PANEL_W minus 6 px. The 6 px spacing between cards
        // brings totalW back within PANEL_W, so the row stays centred.
        int selCardW = PANEL_W / totalCards - 6;
        int selCardH = 140;
        int selSpacing = 6;
        int totalW = totalCards * selCardW + (totalCards - 1) * selSpacing;
        int startX = panelX + (PANEL_W - totalW) / 2;
        int cardY = contentY + (PANEL_H - selCardH) / 2;

        for (int i = 0; i < members.length; i++) {
            PartyMember m = members[i];
            int cx = startX + i * (selCardW + selSpacing);
            boolean selected = (i == partyMemberOrd);
            boolean hover = mouseX >= cx && mouseX < cx + selCardW
                && mouseY >= cardY && mouseY < cardY + selCardH;
            if (hover) hoveredMember = i;

            // Card frame
            int border = selected ? 0xFFFFDD44 : hover ? 0xFF8888AA : 0xFF333355;
            ctx.method_25294(cx - 1, cardY - 1, cx + selCardW + 1, cardY + selCardH + 1, border);
            ctx.method_25294(cx, cardY, cx + selCardW, cardY + selCardH,
                selected ? 0xFF1A1A00 : hover ? 0xFF0F0F22 : 0xFF080818);

            int tcx = cx + selCardW / 2; int ty = cardY + 8;
            Objects.requireNonNull(this.field_22793);
            int lh = 9 + 2;

            // Name
            class_124 nameColor = m == PartyMember.NONE ? class_124.field_1063
                : selected ? class_124.field_1054 : class_124.field_1068;
            ctx.method_27534(this.field_22793,
                class_2561.method_43470(m.displayName).method_27695(class_124.field_1067, nameColor),
                tcx, ty, 0xFFFFFFFF);
            ty += lh + 2;

            if (m != PartyMember.NONE) {
                // Level
                int mLvl = allPartyLevels[i];
                ctx.method_27534(this.field_22793,
                    class_2561.method_43470("Lv. " + mLvl).method_27692(class_124.field_1054), tcx, ty, 0xFFFFFFFF);
                ty += lh;

                // Class
                ctx.method_27534(this.field_22793,
                    class_2561.method_43470(m.playerClass.displayName).method_27692(class_124.field_1076), tcx, ty, 0xFFFFFFFF);
                ty += lh + 2;

                // HP bar
                float mMax = 20f + allPartyStats[i].vitalityHp(); float mHp = (i == partyMemberOrd ? partyHp : mMax);
                int barW = selCardW - 12; int barX = cx + 6;
                ctx.method_25294(barX, ty, barX + barW, ty + 5, 0xFF333333);
                // The bar fraction is capped at 1, so HP above max never overdraws. Green is used
                // above 50%, yellow above 25%, and red otherwise.
                float frac = mMax > 0 ? Math.min(1f, mHp / mMax) : 0f;
                int fc = frac > 0.5f ? 0xFF44FF44 : frac > 0.25f ? 0xFFFFFF44 : 0xFFFF4444;
                ctx.method_25294(barX, ty, barX + (int)(barW * frac), ty + 5, fc);
                ty += 8;

                // Description
                for (String line : wrapText(m.playerClass.description, selCardW - 8)) {
                    ctx.method_27534(this.field_22793,
                        class_2561.method_43470(line).method_27692(class_124.field_1080), tcx, ty, 0xFFAAAAAA);
                    ty += lh;
                }

                // Active label
                if (selected) {
                    ctx.method_27534(this.field_22793,
                        class_2561.method_43470("▶ Active ◀").method_27692(class_124.field_1065), tcx, cardY + selCardH - lh - 6, 0xFFFFDD44);
                }
            } else {
                ctx.method_27534(this.field_22793,
                    class_2561.method_43470("Solo").method_27692(class_124.field_1063), tcx, ty, 0xFF666666);
            }
        }
        // Instruction
        ctx.method_27534(this.field_22793,
            class_2561.method_43470("Click to select").method_27692(class_124.field_1063),
            panelX + PANEL_W / 2, contentY + PANEL_H - 14, 0xFF555566);
    }
}
