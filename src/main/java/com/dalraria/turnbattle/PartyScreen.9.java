package com.dalraria.turnbattle;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class PartyScreen extends class_437 {

    private class_1799 equippedAccessory = class_1799.field_8037;
    private int[] invAccSlots = new int[0];
    private class_1799[] invAccStacks = new class_1799[0];
    private int accScrollOffset = 0;

    // -1 = vessel, >= 1000 = custom, otherwise built-in Recruit ordinal
    private int accTargetSlot = -1;
    private int armTargetSlot = -1;

    private int accListH = 200;

    // [x,y,w,h, slot] slot = -9001(prev target), -9002(next target), -1(unequip), invAccSlots[i](equip)
    private final List<int[]> accBtns = new ArrayList<>();

    private class_1799[] equippedArmor = {class_1799.field_8037, class_1799.field_8037};
    private int[]          invArmorSlots  = new int[0];   // raw slot indices
    private class_1799[]   invArmorStacks = new class_1799[0];
    private int            armorScrollOffset = 0;

    // [x,y,w,h, routeCode] routeCode = -9001/-9002 for target arrows, invArmorSlots[i]*10+equipSlot, or -(slot+1) for unequip
    private final List<int[]> armorBtns = new ArrayList<>();
    // [x,y,w,h, invSlot]
    private final List<int[]> armorRollBtns = new ArrayList<>();

    private int PANEL_W, PANEL_H;

    // Resolve face texture for a target slot (player = live client skin; recruits = RecruitSkinManager)
    private net.minecraft.class_2960 resolveTargetFaceTexture(int targetSlot, String targetName) {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        if (targetSlot == -1) {
            if (mc.field_1724 == null) return null;
            net.minecraft.class_2960 tex = null;
            if (mc.method_1562() != null) {
                net.minecraft.class_640 entry = mc.method_1562().method_2871(mc.field_1724.method_5667());
                if (entry != null) tex = entry.method_52810().comp_1626();
            }
            // Prefers the skin from the server's player list entry and falls back to the local
            // player's own skin when there is no connection or no entry.
            return tex != null ? tex : mc.field_1724.method_52814().comp_1626();
        } else {
            return RecruitSkinManager.getSkin(targetName);
        }
    }

    private List<Integer> buildAccTargetList() {
        List<Integer> targets = new ArrayList<>();
        targets.add(-1); // vessel
        Recruit[] recs = Recruit.values();
        boolean[] unlockedArr = TurnBattleClientMod.clientRecruitUnlocked;
        for (int i = 0; i < recs.length; i++) {
            // A recruit is listed only when its unlock flag exists and is true; a null or short
            // flag array just leaves those recruits out instead of throwing.
            if (unlockedArr != null && i < unlockedArr.length && unlockedArr[i]) targets.add(i);
        }
        String[] customNames = TurnBattleClientMod.customRecruitNames;
        if (customNames != null) {
            // Custom recruits are listed after built-in ones, with codes from 1000 upward; code
            // 1000 + ci refers to customRecruitNames[ci], so the order of the name array fixes the
            // cycling order.
            for (int ci = 0; ci < customNames.length; ci++) targets.add(1000 + ci);
        }
        return targets;
    }

    private void renderAccessoriesContent(class_332 ctx, int panelX,
            int x, int y, int cardW, int contentY, int mx, int my) {
        // target selector ([x,y,w,h, tag]) — ◀ prev / ▶ next cycles vessel + unlocked and custom recruits
        List<Integer> accTargets = buildAccTargetList();
        List<String>  accTargetNames = new ArrayList<>();
        Recruit[] accRecruits = Recruit.values();
        for (int target : accTargets) {
            if      (target == -1)   accTargetNames.add(!TurnBattleClientMod.clientVesselName.isEmpty()
                                         ? TurnBattleClientMod.clientVesselName : "Player");
            else if (target >= 1000) {
                int ci = target - 1000;
                String[] cn = TurnBattleClientMod.customRecruitNames;
                accTargetNames.add(cn != null && ci < cn.length ? cn[ci] : "Custom");
            } else accTargetNames.add(target < accRecruits.length ? accRecruits[target].displayName : "Recruit");
        }

        // The stored target may no longer be in the list (a recruit locked again or custom
        // recruits removed); it falls back to the vessel, index 0, and resets the field so later
        // clicks and the equipped lookup agree.
        int curTargetIdx = accTargets.indexOf(accTargetSlot);
        if (curTargetIdx < 0) { curTargetIdx = 0; accTargetSlot = -1; }

        int selRowH = 20;
        int arrowW  = 16;
        boolean leftHov  = mx >= x            && mx < x + arrowW  && my >= y && my < y + selRowH;
        boolean rightHov = mx >= x + cardW - arrowW && mx < x + cardW && my >= y && my < y + selRowH;

        // The arrows grey out when there is only one target, but their click areas are still
        // recorded below.
        ctx.method_27534(this.field_22793,
                class_2561.method_43470("◀").method_27692(accTargets.size() > 1 ? class_124.field_1068 : class_124.field_1063),
                x + arrowW / 2, y + selRowH / 2 - 4, leftHov ? 0xFFFFFF44 : 0xFFAAAAAA);
        ctx.method_27534(this.field_22793,
                class_2561.method_43470("▶").method_27692(accTargets.size() > 1 ? class_124.field_1068 : class_124.field_1063),
                x + cardW - arrowW / 2, y + selRowH / 2 - 4, rightHov ? 0xFFFFFF44 : 0xFFAAAAAA);

        String accTargetName = accTargetNames.get(curTargetIdx);
        net.minecraft.class_2960 faceTex = resolveTargetFaceTexture(accTargetSlot, accTargetName);
        int FACE_SZ = 16;
        int nameW   = this.field_22793.method_1727(accTargetName);
        int groupW  = (faceTex != null ? FACE_SZ + 5 : 0) + nameW;
        int groupX  = x + cardW / 2 - groupW / 2;
        int faceY   = y + (selRowH - FACE_SZ) / 2;
        if (faceTex != null) {
            RenderSystem.enableBlend();
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
            // Draws the 8x8 face region of a 64x64 skin scaled to 16x16; the second draw at u=40
            // lays the hat overlay on top, so the order of the two calls matters.
            ctx.method_25293(faceTex, groupX, faceY, FACE_SZ, FACE_SZ, 8,  8,  8, 8, 64, 64);
            ctx.method_25293(faceTex, groupX, faceY, FACE_SZ, FACE_SZ, 40, 8,  8, 8, 64, 64);
            groupX += FACE_SZ + 5;
        }
        ctx.method_27535(this.field_22793,
                class_2561.method_43470(accTargetName).method_27692(class_124.field_1075),
                groupX, y + (selRowH - 9) / 2, 0xFF66DDFF);

        accBtns.add(new int[]{ x,            y, arrowW, selRowH, -9001 });
        accBtns.add(new int[]{ x + cardW - arrowW, y, arrowW, selRowH, -9002 });

        y += selRowH + 4;

        // equipped accessory for selected target
        class_1799 targetAccessory;
        if (accTargetSlot == -1) {
            targetAccessory = equippedAccessory;
        } else if (accTargetSlot >= 1000) {
            int ci = accTargetSlot - 1000;
            class_1799[] cAcc = TurnBattleClientMod.customRecruitAccessories;
            targetAccessory = (cAcc != null && ci < cAcc.length) ? cAcc[ci] : class_1799.field_8037;
        } else {
            class_1799[] bAcc = TurnBattleClientMod.clientRecruitAccessories;
            targetAccessory = (bAcc != null && accTargetSlot < bAcc.length) ? bAcc[accTargetSlot] : class_1799.field_8037;
        }

        ctx.method_27535(this.field_22793,
                class_2561.method_43470("Equipped Accessory").method_27692(class_124.field_1054), x, y, 0xFFFFDD44);
        y += 11;

        boolean hasEquipped = targetAccessory != null && !targetAccessory.method_7960();
        if (hasEquipped) {
            ctx.method_25294(x - 2, y - 2, x + cardW + 2, y + 56 + 2, 0xFFCC88FF);
            ctx.method_25294(x,     y,     x + cardW,     y + 56,     0xFF0D0020);
            ctx.method_25294(x,     y,     x + 3,         y + 56,     0xFFCC88FF);
            renderAccessoryCard(ctx, x + 7, y + 4, cardW - 10, targetAccessory, mx, my);
            int btnX = x + cardW - 46 - 4;
            int btnY = y + 56 - 12 - 4;
            boolean hov = mx >= btnX && mx < btnX + 46 && my >= btnY && my < btnY + 12;
            ctx.method_25294(btnX, btnY, btnX + 46, btnY + 12, hov ? 0xFF551111 : 0xFF330A0A);
            ctx.method_25294(btnX + 1, btnY + 1, btnX + 46 - 1, btnY + 12 - 1,
                    hov ? 0xFF771111 : 0xFF440E0E);
            ctx.method_27534(this.field_22793,
                    class_2561.method_43470("Unequip").method_27692(class_124.field_1061),
                    btnX + 23, btnY + 2, 0xFFFF4444);
            accBtns.add(new int[]{ btnX, btnY, 46, 12, -1 });
        } else {
            ctx.method_25294(x, y, x + cardW, y + 56, 0xFF0A0A1A);
            ctx.method_25294(x, y, x + 3,     y + 56, 0xFF442255);
            ctx.method_27534(this.field_22793,
                    class_2561.method_43470("— No accessory equipped —").method_27692(class_124.field_1063),
                    x + cardW / 2, y + 56 / 2 - 4, 0xFF664477);
        }
        y += 56 + 8;

        // inventory accessories
        ctx.method_27535(this.field_22793,
                class_2561.method_43470("Inventory").method_27692(class_124.field_1080),
                x, y, 0xFF888899);
        y += 11;

        int listTop = y;
        // Fills the space from the current row to the panel bottom with a 4 px margin; it can be
        // zero or negative on a short panel, and the loop then draws nothing.
        int listH   = contentY + PANEL_H - y - 4;
        // The list height is saved so scrolling can clamp its offset to what actually fits below
        // the header rows.
        accListH    = listH;
        if (invAccStacks.length == 0) {
            ctx.method_27534(this.field_22793,
                    class_2561.method_43470("Shield, Feather, Torch, or Thorn Ring").method_27692(class_124.field_1063),
                    panelX + PANEL_W / 2, listTop + listH / 2 - 4, 0xFF555566);
            return;
        }

        // Scissor clipping keeps partly scrolled cards from painting over the headers; it must be
        // closed by the matching disable call, so an early return may not come between the two.
        ctx.method_44379(panelX + 4, listTop, panelX + PANEL_W - 4, listTop + listH);
        int drawY = listTop - accScrollOffset;
        for (int i = 0; i < invAccStacks.length; i++) {
            class_1799 stack = invAccStacks[i];
            // Only cards overlapping the visible window are drawn and given buttons, so a
            // scrolled-off card never gets a clickable area.
            if (drawY + 56 > listTop && drawY < listTop + listH) {
                ctx.method_25294(x,     drawY, x + cardW, drawY + 56 - 2, 0xFF0D001A);
                ctx.method_25294(x,     drawY, x + 3,     drawY + 56 - 2, 0xFF553366);
                boolean cardHov = mx >= x && mx < x + cardW
                        && my >= drawY && my < drawY + 56 - 2;
                if (cardHov)
                    ctx.method_25294(x, drawY, x + cardW, drawY + 56 - 2, 0x22FFFFFF);

                renderAccessoryCard(ctx, x + 7, drawY + 4, cardW - 10, stack, mx, my);
                int btnX   = x + cardW - 46 - 4;
                int btnY2  = drawY + 56 - 12 - 6;
                boolean hov2 = mx >= btnX && mx < btnX + 46 && my >= btnY2 && my < btnY2 + 12;
                ctx.method_25294(btnX, btnY2, btnX + 46, btnY2 + 12, hov2 ? 0xFF224411 : 0xFF0A2A0A);
                ctx.method_25294(btnX+1, btnY2+1, btnX+46-1, btnY2+12-1, hov2 ? 0xFF336622 : 0xFF0E3A0E);
                ctx.method_27534(this.field_22793,
                        class_2561.method_43470("Equip").method_27692(class_124.field_1060),
                        btnX + 23, btnY2 + 2, 0xFF44FF44);
                // The stored value is the raw inventory slot, not the list index i, so the handler
                // can act on the slot directly; invAccSlots must stay parallel to invAccStacks.
                accBtns.add(new int[]{ btnX, btnY2, 46, 12, invAccSlots[i] });
            }
            // Advances even for skipped cards so every card keeps its fixed 56 px position
            // relative to the scroll offset.
            drawY += 56;
        }
        ctx.method_44380();
    }

    private void renderArmorContent(class_332 ctx, int panelX,
            int x, int y, int cardW, int contentY, int mx, int my) {
        List<Integer> armTargets = buildAccTargetList();
        Recruit[] armRecruits = Recruit.values();

        int curArmTargetIdx = armTargets.indexOf(armTargetSlot);
        // Same fallback as the accessory tab: an armor target missing from the current list resets
        // to the vessel so the name, face and armor shown all refer to one entry.
        if (curArmTargetIdx < 0) { curArmTargetIdx = 0; armTargetSlot = -1; }

        String armTargetName;
        if      (armTargetSlot == -1)   armTargetName = !TurnBattleClientMod.clientVesselName.isEmpty()
                                               ? TurnBattleClientMod.clientVesselName : "Player";
        else if (armTargetSlot >= 1000) {
            int ci = armTargetSlot - 1000;
            String[] cn = TurnBattleClientMod.customRecruitNames;
            armTargetName = cn != null && ci < cn.length ? cn[ci] : "Custom";
        } else armTargetName = armTargetSlot < armRecruits.length
                                   ? armRecruits[armTargetSlot].displayName : "Recruit";

        // target selector ([x,y,w,h, tag]) — ◀ prev / ▶ next cycles vessel + unlocked and custom recruits
        int selRowH = 20;
        int arrowW  = 16;
        boolean leftHov  = mx >= x              && mx < x + arrowW  && my >= y && my < y + selRowH;
        boolean rightHov = mx >= x + cardW - arrowW && mx < x + cardW && my >= y && my < y + selRowH;

        ctx.method_27534(this.field_22793,
                class_2561.method_43470("◀").method_27692(armTargets.size() > 1 ? class_124.field_1068 : class_124.field_1063),
                x + arrowW / 2, y + selRowH / 2 - 4, leftHov ? 0xFFFFFF44 : 0xFFAAAAAA);
        ctx.method_27534(this.field_22793,
                class_2561.method_43470("▶").method_27692(armTargets.size() > 1 ? class_124.field_1068 : class_124.field_1063),
                x + cardW - arrowW / 2, y + selRowH / 2 - 4, rightHov ? 0xFFFFFF44 : 0xFFAAAAAA);

        net.minecraft.class_2960 faceTex = resolveTargetFaceTexture(armTargetSlot, armTargetName);
        int FACE_SZ = 16;
        int nameW   = this.field_22793.method_1727(armTargetName);
        int groupW  = (faceTex != null ? FACE_SZ + 5 : 0) + nameW;
        int groupX  = x + cardW / 2 - groupW / 2;
        int faceY   = y + (selRowH - FACE_SZ) / 2;
        if (faceTex != null) {
            RenderSystem.enableBlend();
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
            // Same two-layer face draw as the accessory tab: base face first, then the overlay
            // from u=40 on top of it.
            ctx.method_25293(faceTex, groupX, faceY, FACE_SZ, FACE_SZ, 8,  8,  8, 8, 64, 64);
            ctx.method_25293(faceTex, groupX, faceY, FACE_SZ, FACE_SZ, 40, 8,  8, 8, 64, 64);
            groupX += FACE_SZ + 5;
        }
        ctx.method_27535(this.field_22793,
                class_2561.method_43470(armTargetName).method_27692(class_124.field_1075),
                groupX, y + (selRowH - 9) / 2, 0xFF66DDFF);

        armorBtns.add(new int[]{ x,                       y, arrowW, selRowH, -9001 });
        armorBtns.add(new int[]{ x + cardW - arrowW,      y, arrowW, selRowH, -9002 });
        y += selRowH + 4;

        // equipped armor for selected target (2 piece slots)
        class_1799[] targetArmor;
        if (armTargetSlot == -1) {
            targetArmor = equippedArmor;
        } else if (armTargetSlot >= 1000) {
            int ci = armTargetSlot - 1000;
            class_1799[][] cArm = TurnBattleClientMod.customRecruitArmor;
            // Missing data falls back to a fresh two-empty-slot array, so the loop below can
            // always read indices 0 and 1.
            targetArmor = (cArm != null && ci < cArm.length) ? cArm[ci] :
                          new class_1799[]{ class_1799.field_8037, class_1799.field_8037 };
        } else {
            class_1799[][] bArm = TurnBattleClientMod.clientRecruitArmor;
            targetArmor = (bArm != null && armTargetSlot < bArm.length) ? bArm[armTargetSlot] :
                          new class_1799[]{ class_1799.field_8037, class_1799.field_8037 };
        }

        ctx.method_27535(this.field_22793,
                class_2561.method_43470("Equipped Armor").method_27692(class_124.field_1054), x, y, 0xFFFFCC44);
        y += 11;

        int armGap  = 6;
        // Splits the card into two equal columns with a 6 px gap, e.g. cardW 200 gives 97 px per
        // column.
        int armColW = (cardW - armGap) / 2;
        for (int slot = 0; slot < 2; slot++) {
            int slotX = x + slot * (armColW + armGap);
            // Assumes every armor array holds at least two entries; a shorter synced array would
            // throw here.
            class_1799 piece  = targetArmor[slot];
            boolean hasPiece  = piece != null && !piece.method_7960();

            ctx.method_25294(slotX - 2, y - 2, slotX + armColW + 2, y + 44 + 2,
                    hasPiece ? 0xFF44FFCC : 0xFF224433);
            ctx.method_25294(slotX, y, slotX + armColW, y + 44,
                    hasPiece ? 0xFF071A14 : 0xFF0A0A12);
            ctx.method_25294(slotX, y, slotX + 3, y + 44,
                    hasPiece ? 0xFF44FFCC : 0xFF224433);

            ctx.method_27535(this.field_22793,
                    class_2561.method_43470("Slot " + (slot + 1)).method_27692(class_124.field_1063),
                    slotX + 6, y + 4, 0xFF446655);

            if (hasPiece) {
                renderArmorCard(ctx, slotX + 7, y + 4, armColW - 10, piece,
                        ArmorStats.fromStack(piece), mx, my);
                int btnX  = slotX + armColW - 52 - 4;
                int btnY  = y + 44 - 12 - 4;
                boolean hov = mx >= btnX && mx < btnX + 52 && my >= btnY && my < btnY + 12;
                ctx.method_25294(btnX, btnY, btnX + 52, btnY + 12,
                        hov ? 0xFF551111 : 0xFF330A0A);
                ctx.method_25294(btnX+1, btnY+1, btnX+52-1, btnY+12-1,
                        hov ? 0xFF771111 : 0xFF440E0E);
                ctx.method_27534(this.field_22793,
                        class_2561.method_43470("Unequip").method_27692(class_124.field_1061),
                        btnX + 26, btnY + 2, 0xFFFF4444);
                // Stores -(slot + 1) so slot 0 becomes -1 rather than 0, which would clash with an
                // equip code for inventory slot 0.
                armorBtns.add(new int[]{ btnX, btnY, 52, 12, -(slot + 1) });
            } else {
                ctx.method_27534(this.field_22793,
                        class_2561.method_43470("— Empty —").method_27692(class_124.field_1063),
                        slotX + armColW / 2, y + 44 / 2 - 4, 0xFF446655);
            }
        }
        y += 48;

        y += 4;
        ctx.method_27535(this.field_22793,
                class_2561.method_43470("Inventory Armor").method_27692(class_124.field_1080), x, y, 0xFF888899);
        y += 11;

        int listTop = y;
        int listH   = contentY + PANEL_H - y - 4;

        if (invArmorStacks.length == 0) {
            ctx.method_27534(this.field_22793,
                    class_2561.method_43470("No armor in inventory").method_27692(class_124.field_1063),
                    x + cardW / 2, listTop + listH / 2 - 4, 0xFF446655);
            return;
        }

        ctx.method_44379(panelX + 4, listTop, panelX + PANEL_W - 4, listTop + listH);

        int drawY = listTop - armorScrollOffset;
        for (int i = 0; i < invArmorStacks.length; i++) {
            class_1799 stack = invArmorStacks[i];
            ArmorStats stats = ArmorStats.fromStack(stack);
            // A null stats result marks the piece as not yet rolled; it drives both the dimmer
            // card colors and which buttons appear.
            boolean unrolled = stats == null;

            if (drawY + 44 > listTop && drawY < listTop + listH) {
                ctx.method_25294(x, drawY, x + cardW, drawY + 44 - 2,
                        unrolled ? 0xFF080810 : 0xFF0D0D1A);
                ctx.method_25294(x, drawY, x + 3, drawY + 44 - 2,
                        unrolled ? 0xFF1A3322 : 0xFF336644);
                boolean cardHov = mx >= x && mx < x + cardW
                        && my >= drawY && my < drawY + 44 - 2;
                if (cardHov)
                    ctx.method_25294(x, drawY, x + cardW, drawY + 44 - 2, 0x22FFFFFF);

                renderArmorCard(ctx, x + 7, drawY + 4, cardW - 10, stack, stats, mx, my);

                int btnX = x + cardW - 52 - 4;
                int btnY = drawY + 44 - 12 - 6;
                boolean hov = mx >= btnX && mx < btnX + 52 && my >= btnY && my < btnY + 12;

                if (unrolled) {
                    ctx.method_25294(btnX, btnY, btnX + 52, btnY + 12, hov ? 0xFF0A3333 : 0xFF061A1A);
                    ctx.method_25294(btnX+1, btnY+1, btnX+52-1, btnY+12-1, hov ? 0xFF115555 : 0xFF0A2A2A);
                    ctx.method_27534(this.field_22793,
                            class_2561.method_43470("Roll Stats").method_27692(class_124.field_1075),
                            btnX + 26, btnY + 2, 0xFF44FFEE);
                    // Unrolled pieces get only a roll button and no equip buttons, so an item
                    // without stats can't be equipped from this list.
                    armorRollBtns.add(new int[]{ btnX, btnY, 52, 12, invArmorSlots[i] });
                } else {
                    // Two half-width equip buttons: S1 left, S2 right
                    int halfW = 25;
                    for (int slot = 0; slot < 2; slot++) {
                        // Two 25 px buttons with a 2 px gap span 52 px, matching the width of the
                        // roll button they replace.
                        int sbx = btnX + slot * (halfW + 2);
                        boolean shov = mx >= sbx && mx < sbx + halfW && my >= btnY && my < btnY + 12;
                        ctx.method_25294(sbx, btnY, sbx + halfW, btnY + 12,
                                shov ? 0xFF114411 : 0xFF0A2A0A);
                        ctx.method_25294(sbx+1, btnY+1, sbx+halfW-1, btnY+12-1,
                                shov ? 0xFF226622 : 0xFF0E3A0E);
                        ctx.method_27534(this.field_22793,
                                class_2561.method_43470("S" + (slot + 1)).method_27692(class_124.field_1060),
                                sbx + halfW / 2, btnY + 2, 0xFF44FF44);
                        // Encodes both the inventory slot and the target piece slot in one int;
                        // only valid while the piece slot stays below 10.
                        armorBtns.add(new int[]{ sbx, btnY, halfW, 12, invArmorSlots[i] * 10 + slot });
                    }
                }
            }
            // The armor list uses 44 px rows, so its scroll offset is in different units from the
            // accessory list.
            drawY += 44;
        }

        ctx.method_44380();
    }

    // Name line with tier damage reduction, then the rolled bonus stat (if any)
    private void renderArmorCard(class_332 ctx, int x, int y, int maxW, class_1799 stack, ArmorStats as, int mx, int my) {
        ArmorStats.Tier tier = ArmorStats.tierOf(stack);
        // Items with no tier are drawn grey and skip the damage reduction label.
        int tierColor = tier == null ? 0xFF888888 : switch (tier) {
            case LEATHER   -> 0xFF886633;
            case CHAINMAIL -> 0xFFAAAAAA;
            case IRON      -> 0xFFCCCCCC;
            case DIAMOND   -> 0xFF44EEFF;
            case NETHERITE -> 0xFFCC44FF;
        };
        String name = stack.method_7964().getString();
        ctx.method_27535(field_22793, class_2561.method_43470(name).method_27692(class_124.field_1068), x, y, 0xFFFFFFFF);
        if (tier != null) {
            String reductStr = tier.reductionPercent + "% DR";
            ctx.method_27535(field_22793, class_2561.method_43470(reductStr),
                    x + maxW - field_22793.method_1727(reductStr) - 4, y, tierColor);
        }
        y += 10;
        if (as == null) {
            ctx.method_27535(field_22793,
                    class_2561.method_43470("Stats not rolled yet").method_27692(class_124.field_1063), x, y, 0xFF44AA88);
        } else {
            ctx.method_27535(field_22793,
                    class_2561.method_43470("+" + as.bonusAmt + " " + ArmorStats.STAT_NAMES[as.bonusStat])
                            .method_27692(class_124.field_1075), x, y, 0xFF88DDFF);
        }
    }

    private static String accessorySkillDesc(class_1799 stack) {
        // Unmatched gimmicks give an empty description rather than failing.
        return switch (OffhandGimmick.fromStack(stack)) {
            case SHIELD     -> "Create a ring-shaped impact to destroy bullets around you";
            case FEATHER    -> "Dash through bullets";
            case TORCH      -> "Has a 25% chance to burn enemies with Bash";
            case THORN_RING -> "Wearer takes damage from pain. Reduces the TP cost of all spells.";
            case PSI_PROCESSOR -> "Wearer's TP is drained constantly. Doubles PSI Damage";
            case HEART_LOCKET -> "Heart-shaped locket inscribed with the Delta Rune. Humans without any special abilities gain full HP and TP at the start of every battle.";
            case SOUL_RESONATOR -> "A Soul Container, converted into a new machine. Grazing converts TP into HP instead of adding to the pool. Those who've unlocked the full potential of their SOUL use HP for skills instead of TP.";
            default         -> "";
        };
    }

}
