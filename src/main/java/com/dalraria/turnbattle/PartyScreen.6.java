package com.dalraria.turnbattle;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class PartyScreen extends class_437 {

    private int playerLevel = 1;
    private int partyMemberOrd = 0;
    private CharStats playerStats = new CharStats();

    private int activeTab = 0;
    private int currentVessel = 1; // 0=None, 1=Kris

    private net.minecraft.class_1799[] invEquipStacks = new net.minecraft.class_1799[0];
    private int equipScrollOffset = 0;
    private int equipSubTab = 0;

    private net.minecraft.class_1799[] invAccStacks = new net.minecraft.class_1799[0];
    private int accScrollOffset = 0;
    private int accListH = 200;

    private net.minecraft.class_1799[] invArmorStacks = new net.minecraft.class_1799[0];
    private int armorScrollOffset = 0;

    private int PANEL_W;
    private int PANEL_H;

    // ── Party tab UI state ───────────────────────────────────────────────────
    private int partySubTab = 0;
    private int partyInviteScroll = 0;

    private void removeVessel(int index) {
        net.minecraft.class_2540 buf = net.fabricmc.fabric.api.networking.v1.PacketByteBufs.create();
        buf.method_53002(index);
        com.dalraria.turnbattle.Net121.sendToServer(
                TurnBattleMod.REMOVE_VESSEL, buf);
        // Remove the name from local client list immediately
        String[] names = TurnBattleClientMod.customRecruitNames;
        // The server is told first, then the local copy is trimmed by hand so the list shrinks
        // before any reply arrives; an index at or past the end leaves the list untouched.
        // Example: removing index 1 from a list of 3 copies element 0, then element 2 into slot 1.
        if (names != null && index < names.length) {
            String[] updated = new String[names.length - 1];
            System.arraycopy(names, 0, updated, 0, index);
            System.arraycopy(names, index + 1, updated, index, names.length - index - 1);
            TurnBattleClientMod.customRecruitNames = updated;
        }
        com.dalraria.turnbattle.TurnBattleSounds.playSelect();
    }

    private void sendStatSpend(int targetType, int statIndex) {
        if (targetType == 0) {
            if (playerStats.unspent <= 0)
                return;
            // Only luck (index 5) has a cap checked here; the other five stats can be raised as
            // long as points remain.
            if (statIndex == 5 && playerStats.isMaxed(5))
                return;
            // The local stats are changed before the packet is sent so the screen shows the spend
            // at once; the same unspent and luck checks guard all three branches, so a click never
            // goes below zero points.
            playerStats.unspent--;
            switch (statIndex) {
                case 0 -> playerStats.offense++;
                case 1 -> playerStats.defense++;
                case 2 -> playerStats.magic++;
                case 3 -> playerStats.iq++;
                case 4 -> playerStats.vitality++;
                case 5 -> playerStats.luck++;
            }
            // The player spend writes its two values with method_52997 while both recruit branches
            // use method_53002, so the reading side must match each packet's own encoding.
            net.minecraft.class_2540 buf = net.fabricmc.fabric.api.networking.v1.PacketByteBufs.create();
            buf.method_52997(0);
            buf.method_52997(statIndex);
            com.dalraria.turnbattle.Net121.sendToServer(
                    com.dalraria.turnbattle.TurnBattleMod.STAT_SPEND, buf);
        } else if (targetType >= 20000) {
            // Custom recruit
            int ci = targetType - 20000;
            CharStats[] cStats = TurnBattleClientMod.customRecruitStats;
            if (cStats == null || ci >= cStats.length || cStats[ci] == null)
                return;
            CharStats rs = cStats[ci];
            if (rs.unspent <= 0)
                return;
            if (statIndex == 5 && rs.isMaxed(5))
                return;
            rs.unspent--;
            switch (statIndex) {
                case 0 -> rs.offense++;
                case 1 -> rs.defense++;
                case 2 -> rs.magic++;
                case 3 -> rs.iq++;
                case 4 -> rs.vitality++;
                case 5 -> rs.luck++;
            }
            net.minecraft.class_2540 buf = net.fabricmc.fabric.api.networking.v1.PacketByteBufs.create();
            // Custom recruits go out on the same packet as built-in ones but offset by 1000, so
            // custom index 2 is sent as 1002; the receiver tells the two apart by this offset.
            buf.method_53002(1000 + ci);
            buf.method_53002(statIndex);
            com.dalraria.turnbattle.Net121.sendToServer(
                    com.dalraria.turnbattle.TurnBattleMod.RECRUIT_STAT_SPEND, buf);
        } else {
            int recruitOrd = resolveRecruitOrdFromStatTarget(targetType);
            if (recruitOrd < 0)
                return;
            CharStats rs = TurnBattleClientMod.clientRecruitStats[recruitOrd];
            if (rs == null || rs.unspent <= 0)
                return;
            if (statIndex == 5 && rs.isMaxed(5))
                return;
            rs.unspent--;
            switch (statIndex) {
                case 0 -> rs.offense++;
                case 1 -> rs.defense++;
                case 2 -> rs.magic++;
                case 3 -> rs.iq++;
                case 4 -> rs.vitality++;
                case 5 -> rs.luck++;
            }
            net.minecraft.class_2540 buf = net.fabricmc.fabric.api.networking.v1.PacketByteBufs.create();
            buf.method_53002(recruitOrd);
            buf.method_53002(statIndex);
            com.dalraria.turnbattle.Net121.sendToServer(
                    com.dalraria.turnbattle.TurnBattleMod.RECRUIT_STAT_SPEND, buf);
        }
    }

    /**
     * Finds the recruit ordinal for the nth unlocked built-in recruit.
     * target is 1-indexed among unlocked built-in recruits (1=first unlocked,
     * etc).
     * Returns -1 if target out of range.
     */
    private int resolveRecruitOrdFromStatTarget(int target) {
        int seen = 0;
        for (Recruit r : Recruit.values()) {
            int ri = r.ordinal();
            if (ri >= TurnBattleClientMod.clientRecruitUnlocked.length)
                continue;
            if (!TurnBattleClientMod.clientRecruitUnlocked[ri])
                continue;
            seen++;
            if (seen == target)
                return ri;
        }
        return -1;
    }

    private void sendStatReset(int targetType) {
        net.minecraft.class_2540 buf = net.fabricmc.fabric.api.networking.v1.PacketByteBufs.create();
        buf.method_53002(targetType);
        com.dalraria.turnbattle.Net121.sendToServer(
                com.dalraria.turnbattle.TurnBattleMod.STAT_RESET, buf);
    }

    private void selectMember(int ordinal) {
        partyMemberOrd = ordinal;
        net.minecraft.class_2540 buf = net.fabricmc.fabric.api.networking.v1.PacketByteBufs.create();
        buf.method_53002(ordinal);
        com.dalraria.turnbattle.Net121.sendToServer(
                com.dalraria.turnbattle.TurnBattleMod.PARTY_SWITCH, buf);
    }

    @Override
    public boolean method_25401(double mx, double my, double scrollX, double amount) {
        if (activeTab == 2 && partySubTab == 2) {
            List<TurnBattleClientMod.OnlinePlayerEntry> online = TurnBattleClientMod.onlinePlayers;
            java.util.Set<java.util.UUID> inParty = new java.util.HashSet<>();
            for (TurnBattleClientMod.PartyMemberInfo m : TurnBattleClientMod.clientPartyPlayers)
                inParty.add(m.uuid());
            // Only online players not already in the party are listed, so the scroll limit is
            // counted on the same filtered set; with 5 rows visible, 8 candidates allow an offset
            // of 0 to 3.
            int filteredCount = (int) online.stream().filter(o -> !inParty.contains(o.uuid())).count();
            int maxScroll = Math.max(0, filteredCount - 5);
            // Scrolling up gives a positive amount, which lowers the offset; the result is clamped
            // to 0..maxScroll.
            partyInviteScroll = (int) Math.max(0, Math.min(maxScroll, partyInviteScroll - amount));
            return true;
        }
        // Equipment tab scroll
        if (activeTab == 3) {
            com.dalraria.turnbattle.Recruit[] scrollRecs = com.dalraria.turnbattle.Recruit.values();
            // Equipment sub-tabs are laid out as one tab per built-in recruit plus extras, so the
            // accessory and armor tabs sit at 1 + count and 2 + count; adding a recruit shifts
            // both indexes.
            int armorTabIdxScroll = 2 + scrollRecs.length;
            if (equipSubTab == armorTabIdxScroll) {
                // Armor rows are 44 pixels high and the visible list is the panel height less
                // header and footer space; with 5 items and a 150 pixel list the maximum offset is
                // 220 - 150 = 70.
                int armorListH = PANEL_H - 26 - 96 - 30;
                int maxArmorScroll = Math.max(0, invArmorStacks.length * 44 - armorListH);
                armorScrollOffset = (int) Math.max(0, Math.min(maxArmorScroll, armorScrollOffset - amount * 20));
            }
            int accTabIdxScroll = 1 + scrollRecs.length;
            // This if/else runs after the armor check, so on the armor tab the else branch also
            // moves equipScrollOffset along with armorScrollOffset.
            if (equipSubTab == accTabIdxScroll) {
                int maxScroll = Math.max(0, invAccStacks.length * 56 - accListH);
                accScrollOffset = (int) Math.max(0, Math.min(maxScroll, accScrollOffset - amount * 20));
            } else {
                // Weapon rows are 56 pixels and the list area is PANEL_H - 80; each wheel notch
                // moves 20 pixels.
                int maxScroll = Math.max(0, invEquipStacks.length * 56 - (PANEL_H - 80));
                equipScrollOffset = (int) Math.max(0, Math.min(maxScroll, equipScrollOffset - amount * 20));
            }
            return true;
        }
        return super.method_25401(mx, my, scrollX, amount);
    }

    // ════════════════════════════════════════════════════════════════════════
    // VESSEL SUB-TAB
    // ════════════════════════════════════════════════════════════════════════

    private static final String[] VESSEL_NAMES = {
            "None", "Kris"
    };
    /**
     * Indexed in step with VESSEL_NAMES and the values of currentVessel, so both arrays must keep
     * the same length and order.
     */
    private static final String[] VESSEL_DESCS = {
            "No vessel. Your presence in battle will be invisible.",
            "The cage. A human wielding a blade."
    };

    /**
     * Rebuilt on every render; each entry holds left, top, right, bottom and the vessel index, so
     * hit tests always use the layout last drawn.
     */
    private final java.util.List<int[]> vesselBtns = new java.util.ArrayList<>();

    private void renderVesselSubTab(class_332 ctx, int panelX, int contentY,
            int mx, int my) {
        vesselBtns.clear();
        int x = panelX + 8;
        int y = contentY + 6;
        int w = PANEL_W - 16;

        ctx.method_27535(this.field_22793,
                class_2561.method_43470("Choose a vessel to represent yourself in battle.")
                        .method_27692(class_124.field_1080),
                x, y, 0xFFCCCCCC);
        y += this.field_22793.field_2000 + 8;

        int cardH = 40;
        int gap = 6;
        for (int i = 0; i < VESSEL_NAMES.length; i++) {
            class_327 font = this.field_22793;
            boolean selected = currentVessel == i;
            boolean hover = mx >= x && mx < x + w && my >= y && my < y + cardH;

            int bg = selected ? 0xFF223355 : hover ? 0xFF1A2233 : 0xFF0D0D1A;
            ctx.method_25294(x, y, x + w, y + cardH, bg);
            ctx.method_25294(x, y, x + w, y + 1, selected ? 0xFF6688FF : 0xFF334466);

            ctx.method_27535(font,
                    class_2561.method_43470(VESSEL_NAMES[i])
                            .method_27692(selected ? class_124.field_1075 : class_124.field_1068),
                    x + 8, y + 6, 0xFFFFFFFF);

            ctx.method_27535(font,
                    class_2561.method_43470(VESSEL_DESCS[i])
                            .method_27692(class_124.field_1080),
                    x + 8, y + 6 + this.field_22793.field_2000 + 3, 0xFFAAAAAA);

            if (selected)
                ctx.method_27535(font,
                        class_2561.method_43470("✔").method_27692(class_124.field_1060),
                        x + w - 12, y + (cardH - this.field_22793.field_2000) / 2, 0xFF44FF44);

            // Entries here store right and bottom edges, while skillMemberBtns stores width and
            // height, so the two lists need different hit tests.
            vesselBtns.add(new int[] { x, y, x + w, y + cardH, i });
            y += cardH + gap;
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    // SKILL SUB-TAB MEMBER LIST
    // ════════════════════════════════════════════════════════════════════════

    private final java.util.List<int[]> skillMemberBtns = new java.util.ArrayList<>();
    /**
     * Skill member ids are 0 for the player, 1..n for unlocked built-in recruits in ordinal order,
     * and CUSTOM_SKILL_BASE + index for custom recruits.
     */
    private static final int CUSTOM_SKILL_BASE = 10000;
    private static final int CUSTOM_STAT_BASE = 20000;

    private void renderSkillMemberList(class_332 ctx, int panelX, int contentY, int mx, int my) {
        skillMemberBtns.clear();
        int y = contentY + 8;
        ctx.method_27535(this.field_22793,
                class_2561.method_43470("Select a member to view their skill tree:")
                        .method_27692(class_124.field_1080),
                panelX + 8, y, 0xFF888888);
        y += this.field_22793.field_2000 + 6;

        int cardH = 24;
        int cardW = PANEL_W - 16;

        // Player entry
        String vesselLabel = !TurnBattleClientMod.clientVesselName.isEmpty()
                ? TurnBattleClientMod.clientVesselName
                : "You";
        boolean hov0 = mx >= panelX + 8 && mx < panelX + 8 + cardW && my >= y && my < y + cardH;
        ctx.method_25294(panelX + 7, y - 1, panelX + 8 + cardW + 1, y + cardH + 1,
                hov0 ? 0xFF555588 : 0xFF333355);
        ctx.method_25294(panelX + 8, y, panelX + 8 + cardW, y + cardH, 0xFF0A0A22);
        class_327 font = this.field_22793;
        ctx.method_27535(font,
                class_2561.method_43470(vesselLabel + "  Lv." + playerLevel)
                        .method_27692(class_124.field_1068),
                panelX + 14, y + (cardH - this.field_22793.field_2000) / 2, 0xFFFFFFFF);
        if (TurnBattleClientMod.clientPlayerClass != null) {
            ctx.method_27535(font,
                    class_2561.method_43470(TurnBattleClientMod.clientPlayerClass.displayName)
                            .method_27692(class_124.field_1080),
                    panelX + 14 + 120, y + (cardH - this.field_22793.field_2000) / 2, 0xFF888888);
        }
        // Stored as x, y, width, height and member id; the list is cleared at the start of each
        // render so stale positions are never hit.
        skillMemberBtns.add(new int[] { panelX + 8, y, cardW, cardH, 0 });
        y += cardH + 4;

        // Recruit entries
        int memberIdx = 1;
        for (Recruit r : Recruit.values()) {
            int ri = r.ordinal();
            if (ri >= TurnBattleClientMod.clientRecruitUnlocked.length
                    || !TurnBattleClientMod.clientRecruitUnlocked[ri])
                continue;
            int rlvl = TurnBattleClientMod.clientRecruitLevels[ri];
            boolean hov = mx >= panelX + 8 && mx < panelX + 8 + cardW && my >= y && my < y + cardH;
            // Keeps the soul color's RGB but forces alpha to 0x66 so the border is translucent;
            // recruits without a soul type fall back to grey.
            int soulCol = r.soulType != null
                    ? (0x66000000 | (r.soulType.getColor() & 0x00FFFFFF))
                    : 0x66AAAAAA;
            ctx.method_25294(panelX + 7, y - 1, panelX + 8 + cardW + 1, y + cardH + 1, soulCol);
            ctx.method_25294(panelX + 8, y, panelX + 8 + cardW, y + cardH,
                    hov ? 0xFF151522 : 0xFF0A0A1A);
            ctx.method_27535(font,
                    class_2561.method_43470(r.displayName + "  Lv." + rlvl)
                            .method_27692(class_124.field_1068),
                    panelX + 14, y + (cardH - this.field_22793.field_2000) / 2, 0xFFFFFFFF);
            ctx.method_27535(font,
                    class_2561.method_43470(r.playerClass.displayName)
                            .method_27692(class_124.field_1080),
                    panelX + 14 + 120, y + (cardH - this.field_22793.field_2000) / 2, 0xFF888888);
            skillMemberBtns.add(new int[] { panelX + 8, y, cardW, cardH, memberIdx++ });
            y += cardH + 4;
        }

        // Custom recruits
        String[] cNames = TurnBattleClientMod.customRecruitNames;
        int[] cClasses = TurnBattleClientMod.customRecruitClasses;
        int[] cSouls = TurnBattleClientMod.customRecruitSouls;
        int[] cLevels = TurnBattleClientMod.customRecruitLevels;
        // The class, soul and level arrays are indexed by the same position as the names and are
        // assumed to be at least as long. A class id outside the enum range falls back to
        // HUMAN_MAGE and a soul id out of range gives the grey border.
        if (cNames != null) {
            for (int ci = 0; ci < cNames.length; ci++) {
                PlayerClass cls = cClasses[ci] >= 0 && cClasses[ci] < PlayerClass.values().length
                        ? PlayerClass.values()[cClasses[ci]]
                        : PlayerClass.HUMAN_MAGE;
                SoulType st = cSouls[ci] >= 0 && cSouls[ci] < SoulType.values().length
                        ? SoulType.values()[cSouls[ci]]
                        : null;
                int soulCol = st != null
                        ? (0x66000000 | (st.getColor() & 0x00FFFFFF))
                        : 0x66AAAAAA;
                boolean hov = mx >= panelX + 8 && mx < panelX + 8 + cardW && my >= y && my < y + cardH;
                ctx.method_25294(panelX + 7, y - 1, panelX + 8 + cardW + 1, y + cardH + 1, soulCol);
                ctx.method_25294(panelX + 8, y, panelX + 8 + cardW, y + cardH,
                        hov ? 0xFF151522 : 0xFF0A0A1A);
                ctx.method_27535(font,
                        class_2561.method_43470(cNames[ci] + " [Custom]  Lv." + cLevels[ci])
                                .method_27692(class_124.field_1068),
                        panelX + 14, y + (cardH - this.field_22793.field_2000) / 2, 0xFFFFFFFF);
                ctx.method_27535(font,
                        class_2561.method_43470(cls.displayName)
                                .method_27692(class_124.field_1080),
                        panelX + 14 + 120, y + (cardH - this.field_22793.field_2000) / 2, 0xFF888888);
                skillMemberBtns.add(new int[] { panelX + 8, y, cardW, cardH, CUSTOM_SKILL_BASE + ci });
                y += cardH + 4;
            }
        }
    }

}
