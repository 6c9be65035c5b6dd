package com.dalraria.turnbattle;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5250;
import net.minecraft.class_5251;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_9334;

@Environment(EnvType.CLIENT)
public class PartyScreen extends class_437 {

    private int PANEL_W;
    private int PANEL_H;

    private void renderAccessoryCard(class_332 ctx, int x, int y, int maxW, class_1799 stack, int mx, int my) {

        String name = stack.method_7964().getString();
        ctx.method_27535(field_22793,
                class_2561.method_43470(name).method_27692(class_124.field_1068), x, y, 0xFFFFFFFF);
        y += 11;

        String desc = accessorySkillDesc(stack);
        if (!desc.isEmpty()) {
            // Leaves 52 pixels of the card width unused by the wrapped description text.
            List<String> lines = wrapText(desc, maxW - 52);
            for (String line : lines) {
                ctx.method_27535(field_22793,
                        class_2561.method_43470(line).method_27692(class_124.field_1076), x, y, 0xFFDD88FF);
                y += 9;
            }
        }
    }

    private void renderItemsTab(class_332 ctx, int panelX, int contentY, int mx, int my) {
        int fH = 9;
        int x = panelX + 8;
        int w = PANEL_W - 16;
        int y = contentY + 4;

        ctx.method_27535(field_22793,
                class_2561.method_43470("Items").method_27695(class_124.field_1054, class_124.field_1067),
                x, y, 0xFFFFDD44);
        y += fH + 6;

        class_746 lp = class_310.method_1551().field_1724;
        if (lp == null) return;

        boolean hasFood = false;
        // Walks every inventory slot and lists only non-empty stacks that carry the field_50075
        // component; other stacks are skipped without using a row.
        for (int si = 0; si < lp.method_31548().method_5439(); si++) {
            class_1799 st = lp.method_31548().method_5438(si);
            if (st.method_7960() || st.method_57824(class_9334.field_50075) == null) continue;
            // Stops listing once a further row would pass the bottom of the panel, so food past
            // that point is not drawn at all.
            if (y > contentY + PANEL_H - fH - 4) break;
            // Set only after the bounds check, so the empty message appears only when no food
            // stack was found before the panel filled up.
            hasFood = true;

            // The registry id string is the key checked against clientFavoriteFood, so favourites
            // match by item type, not by stack.
            String id = class_7923.field_41178.method_10221(st.method_7909()).toString();
            boolean fav = TurnBattleClientMod.clientFavoriteFood.contains(id);
            int rowH = fH + 6;

            if (fav) ctx.method_25294(x, y - 1, x + w, y + fH + 3, 0x22FFDD00);

            int starX = x;
            int starW = 14;
            // The star hit box spans 14 pixels across and the same rows as the highlight band (y -
            // 1 to y + fH + 3).
            boolean starHov = mx >= starX && mx < starX + starW && my >= y - 1 && my < y + fH + 3;

            ctx.method_27535(field_22793,
                    class_2561.method_43470(fav ? "\u2605" : "\u2606"), starX, y,
                    fav ? 0xFFFFDD00 : starHov ? 0xFFCCCC00 : 0xFF888800);

            String name = st.method_7964().getString()
                    + (st.method_7947() > 1 ? " x" + st.method_7947() : "");
            if (fav) name = name + " (\u00d72)";
            ctx.method_27535(field_22793,
                    class_2561.method_43470(name)
                            .method_27692(fav ? class_124.field_1065 : class_124.field_1068),
                    x + 16, y, fav ? 0xFFFFDD44 : 0xFFFFFFFF);

            // Buttons are laid out right to left from the panel's right edge: P2 first if a second
            // recruit exists, then P1, then Eat, each moving 28 pixels left (26 wide plus a 2
            // gap).
            int btnW2 = 26;
            int btnH2 = fH + 4;
            int btnY = y - 1;
            int btnBaseX = x + w - btnW2;

            // A negative recruit value means the slot is empty and its button is not drawn; Eat is
            // always drawn.
            boolean hasSlot2 = TurnBattleClientMod.clientSecondRecruit >= 0;
            boolean hasSlot1 = TurnBattleClientMod.clientActiveRecruit >= 0;
            if (hasSlot2) {
                boolean h2 = mx >= btnBaseX && mx < btnBaseX + btnW2 && my >= btnY && my < btnY + btnH2;
                ctx.method_25294(btnBaseX, btnY, btnBaseX + btnW2, btnY + btnH2,
                        h2 ? 0xFF335566 : 0xFF223344);
                ctx.method_27534(field_22793, class_2561.method_43470("\u2192P2"),
                        btnBaseX + btnW2 / 2, btnY + 2, 0xFFAADDFF);
                // The shift happens only after drawing, so Eat sits at the right edge when neither
                // recruit slot is filled.
                btnBaseX -= (btnW2 + 2);
            }
            if (hasSlot1) {
                boolean h1 = mx >= btnBaseX && mx < btnBaseX + btnW2 && my >= btnY && my < btnY + btnH2;
                ctx.method_25294(btnBaseX, btnY, btnBaseX + btnW2, btnY + btnH2,
                        h1 ? 0xFF335566 : 0xFF223344);
                ctx.method_27534(field_22793, class_2561.method_43470("\u2192P1"),
                        btnBaseX + btnW2 / 2, btnY + 2, 0xFFAADDFF);
                btnBaseX -= (btnW2 + 2);
            }
            boolean hEat = mx >= btnBaseX && mx < btnBaseX + btnW2 && my >= btnY && my < btnY + btnH2;
            ctx.method_25294(btnBaseX, btnY, btnBaseX + btnW2, btnY + btnH2,
                    hEat ? 0xFF336633 : 0xFF224422);
            ctx.method_27534(field_22793, class_2561.method_43470("Eat"),
                    btnBaseX + btnW2 / 2, btnY + 2, 0xFFAAFFAA);

            y += rowH;
        }

        if (!hasFood) {
            ctx.method_27534(field_22793,
                    class_2561.method_43470("No food in inventory.")
                            .method_27692(class_124.field_1080),
                    panelX + PANEL_W / 2, contentY + PANEL_H / 2, 0xFF888888);
        }
    }

    private void renderWeaponCard(class_332 ctx, int x, int y, int maxW,
                                   class_1799 stack, WeaponStats ws, int mx, int my) {
        String name = stack.method_7964().getString();

        // A quirk weapon gets a lightning prefix and a different colour; with null stats the plain
        // name is shown.
        class_5250 nameText = class_2561.method_43470(
                (ws != null && ws.isQuirk) ? "\u26a1 " + name : name)
                .method_27692((ws != null && ws.isQuirk) ? class_124.field_1065 : class_124.field_1068);

        if (ws != null) {
            Affinity[] elems = ws.getElements();
            // Elements are listed in brackets after the name, comma-separated, each in its own
            // affinity colour, e.g. "Sword (Fire, Ice)".
            if (elems.length > 0) {
                nameText.method_10852(class_2561.method_43470(" (").method_27692(class_124.field_1080));
                for (int i = 0; i < elems.length; i++) {
                    if (i > 0) nameText.method_10852(class_2561.method_43470(", ").method_27692(class_124.field_1080));
                    Affinity elem = elems[i];
                    nameText.method_10852(class_2561.method_43470(elem.displayName)
                            .method_27694(s -> s.method_27703(class_5251.method_27717(elem.color))));
                }
                nameText.method_10852(class_2561.method_43470(")").method_27692(class_124.field_1080));
            }
        }

        ctx.method_27535(field_22793, nameText, x, y, 0xFFFFFFFF);

        WeaponStats.Tier tier = WeaponStats.tierOf(stack);
        // The switches list every tier with no default, so a tier added to WeaponStats.Tier needs
        // a label and a colour here too.
        String tierLabel = switch (tier) {
            case WOOD -> "Wood";
            case IRON -> "Iron";
            case DIAMOND -> "Diamond";
            case NETHERITE -> "Netherite";
        };
        int tierColor = switch (tier) {
            case WOOD -> 0xFF886633;
            case IRON -> 0xFFAAAAAA;
            case DIAMOND -> 0xFF44EEFF;
            case NETHERITE -> 0xFFCC44FF;
        };

        ctx.method_27535(field_22793, class_2561.method_43470("[" + tierLabel + "]"),
                x + maxW - field_22793.method_1727("[" + tierLabel + "]") - 50, y - 10, tierColor);
        y += 10;

        // With no stats, only the name, tier and a placeholder line are shown; the stat lines
        // below need ws.
        if (ws == null) {
            ctx.method_27535(field_22793,
                    class_2561.method_43470("Stats not rolled yet").method_27692(class_124.field_1063),
                    x, y, 0xFF44AA88);
            return;
        }

        ctx.method_27535(field_22793,
                class_2561.method_43470("+" + ws.baseDamage + " Bonus DMG  +" + ws.bonusAmt + " " + WeaponStats.STAT_NAMES[ws.bonusStat])
                        .method_27692(class_124.field_1075), x, y, 0xFF88DDFF);
        y += 9;

        if (ws.isQuirk) {
            ctx.method_27535(field_22793,
                    class_2561.method_43470("+10 " + WeaponStats.STAT_NAMES[ws.quirkStat]
                                    + "  -10 " + WeaponStats.STAT_NAMES[ws.quirkMinus])
                            .method_27692(class_124.field_1076), x, y, 0xFFDD88FF);
        }
    }

}
