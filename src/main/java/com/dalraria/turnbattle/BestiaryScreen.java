/*
 * Client screen that shows one card for each entity type in a set of type ID strings, inside a
 * fixed 300 by 200 panel centred on the window. The constructor turns the IDs into entity types,
 * dropping any that fail to resolve, and sorts them by display name. method_25394 draws the panel,
 * the header and the visible cards through renderEnemyCard. method_25401 changes scrollOffset,
 * which shifts every card upward, and method_25402 closes the screen on a click outside the panel.
 * A card's height depends on whether MobProfile gives its type a passive text, and the drawing and
 * scrolling code must agree on it.
 */
package com.dalraria.turnbattle;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_1299;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_7923;

/**
 * Bestiary screen — shows all entity types the local player has defeated,
 * with their element, pattern types used, and a scrollable enemy list.
 */
@Environment(EnvType.CLIENT)
public class BestiaryScreen extends class_437 {

    private static final int PANEL_W  = 300;
    private static final int PANEL_H  = 200;
    private static final int CARD_W   = 280;
    private static final int CARD_H   = 50;
    private static final int CARD_PAD = 4;

    /**
     * Used only for the header count, which counts every ID given, including any that did not
     * resolve to a card.
     */
    private final Set<String> defeatedTypes;
    private final List<class_1299<?>> sortedTypes = new ArrayList<>();
    /**
     * Pixels the list is shifted up, kept between 0 and the total card height minus the 160-pixel
     * list area.
     */
    private int scrollOffset = 0;

    public BestiaryScreen(Set<String> defeatedTypes) {
        super(class_2561.method_43470("Bestiary"));
        this.defeatedTypes = defeatedTypes;

        // Resolve string IDs back to entity types
        for (String typeId : defeatedTypes) {
            try {
                // An ID that fails to parse throws, and one with no match gives null; either way
                // it gets no card.
                class_1299<?> type = class_7923.field_41177.method_10223(class_2960.method_12829(typeId));
                if (type != null) sortedTypes.add(type);
            } catch (Exception ignored) {}
        }
        // Sorting by display name rather than by ID keeps the list in the order the player reads
        // it.
        sortedTypes.sort(java.util.Comparator.comparing(t -> t.method_5897().getString()));
    }

    /**
     * Left empty so that the inherited behaviour of this call does not run behind the panel.
     */
    @Override
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {
        // Disable blur
    }

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        // Centres the panel: on an 854 by 480 window it spans x 277 to 577 and y 140 to 340.
        int panelX = (field_22789 - PANEL_W) / 2;
        int panelY = (field_22790 - PANEL_H) / 2;

        // Background
        ctx.method_25294(panelX, panelY, panelX + PANEL_W, panelY + PANEL_H, 0xDD000000);
        // These four 1-pixel fills draw the top, bottom, left and right borders.
        ctx.method_25294(panelX, panelY, panelX + PANEL_W, panelY + 1, 0xFF888888);
        ctx.method_25294(panelX, panelY + PANEL_H - 1, panelX + PANEL_W, panelY + PANEL_H, 0xFF888888);
        ctx.method_25294(panelX, panelY, panelX + 1, panelY + PANEL_H, 0xFF888888);
        ctx.method_25294(panelX + PANEL_W - 1, panelY, panelX + PANEL_W, panelY + PANEL_H, 0xFF888888);

        // Title
        ctx.method_27534(field_22793,
            class_2561.method_43470("✦  BESTIARY  ✦").method_27695(class_124.field_1065, class_124.field_1067),
            panelX + PANEL_W / 2, panelY + 8, 0xFFFFDD44);

        ctx.method_27534(field_22793,
            class_2561.method_43470("Defeated Enemies: " + defeatedTypes.size()).method_27692(class_124.field_1080),
            panelX + PANEL_W / 2, panelY + 20, 0xFF888888);

        if (sortedTypes.isEmpty()) {
            ctx.method_27534(field_22793,
                class_2561.method_43470("No enemies defeated yet!").method_27692(class_124.field_1063),
                panelX + PANEL_W / 2, panelY + 100, 0xFF555566);
            // Returning here skips the super call at the end, so with no cards only the panel, the
            // header and this message are drawn.
            return;
        }

        // Scrollable list
        int listTop = panelY + 32;
        int listH   = PANEL_H - 40;
        // Clips drawing to the list area, which starts 32 pixels below the panel top and is 160
        // pixels tall, so cards partly scrolled out of view are cut at its edges.
        ctx.method_44379(panelX + 8, listTop, panelX + PANEL_W - 8, listTop + listH);

        int y = listTop - scrollOffset;
        for (class_1299<?> type : sortedTypes) {
            // Draws only cards that overlap the list area; y still advances past skipped cards so
            // the later ones keep their place.
            if (y + CARD_H >= listTop && y <= listTop + listH) {
                renderEnemyCard(ctx, panelX + 10, y, type, mx, my);
            }
            boolean hasPassive = !MobProfile.getPassive(type).isEmpty();
            // Plain cards step 54 pixels and cards with a passive step 68; method_25401 must use
            // the same sizes, or the scroll limit will not match the list.
            y += (hasPassive ? CARD_H + 14 : CARD_H) + CARD_PAD;
        }

        // Ends the clip before the super call so that whatever it draws is not cut to the list
        // area.
        ctx.method_44380();
        super.method_25394(ctx, mx, my, delta);
    }

    private void renderEnemyCard(class_332 ctx, int x, int y, class_1299<?> type, int mx, int my) {
        var element = ElementRegistry.getElement(type);
        String name = type.method_5897().getString();
        String passive = MobProfile.getPassive(type);
        boolean hasPassive = !passive.isEmpty();
        // The passive line adds 14 pixels, so such a card is 64 pixels tall.
        int cardH = hasPassive ? CARD_H + 14 : CARD_H;

        // Hover is tested against this card's rectangle in screen coordinates, which already
        // include the scroll shift.
        boolean hovered = mx >= x && mx < x + CARD_W && my >= y && my < y + cardH;
        int bgColor = hovered ? 0xFF1A1A2A : 0xFF0D0D1A;
        ctx.method_25294(x, y, x + CARD_W, y + cardH, bgColor);
        int accentColor = element.getColor();
        ctx.method_25294(x, y, x + 3, y + cardH, accentColor);
        ctx.method_25294(x + 3, y, x + CARD_W, y + 1, 0xFF333344);
        ctx.method_25294(x + 3, y + cardH - 1, x + CARD_W, y + cardH, 0xFF333344);

        // Mob name
        ctx.method_27535(field_22793,
            class_2561.method_43470(name).method_27692(class_124.field_1068),
            x + 8, y + 8, 0xFFFFFFFF);

        // Element badge
        int badgeX = x + 8;
        int badgeY = y + 24;
        int badgeW = 60;
        int badgeH = 16;
        // Keeps the accent's RGB and sets alpha to 0x44 for a faint fill, e.g. 0xFFAA3300 becomes
        // 0x44AA3300.
        int elemBg = (accentColor & 0x00FFFFFF) | 0x44000000;
        ctx.method_25294(badgeX, badgeY, badgeX + badgeW, badgeY + badgeH, elemBg);
        ctx.method_25294(badgeX, badgeY, badgeX + badgeW, badgeY + 1, accentColor);
        ctx.method_25294(badgeX, badgeY + badgeH - 1, badgeX + badgeW, badgeY + badgeH, accentColor);
        ctx.method_27534(field_22793,
            class_2561.method_43470(element.getDisplayName()).method_27692(class_124.field_1067),
            badgeX + badgeW / 2, badgeY + 4, accentColor);

        // Pattern types (element tendency)
        String[] patterns = getPatternNames(element);
        int patX = x + 80;
        int patY = y + 24;
        ctx.method_27535(field_22793,
            class_2561.method_43470("Patterns: ").method_27692(class_124.field_1080),
            patX, patY, 0xFF888888);

        ctx.method_27535(field_22793,
            class_2561.method_43470(String.join(", ", patterns)).method_27692(class_124.field_1063),
            patX, patY + 10, 0xFF555566);

        // Passive ability
        if (hasPassive) {
            // The passive row starts just below the base 50-pixel card, with a separator line
            // drawn on the pixel row above it.
            int pY = y + CARD_H + 1;
            ctx.method_25294(x + 3, pY - 1, x + CARD_W, pY, 0xFF222233);
            ctx.method_27535(field_22793,
                class_2561.method_43470(passive).method_27692(class_124.field_1065),
                x + 8, pY + 2, 0xFFFFAA44);
        }
    }

    private String[] getPatternNames(Element element) {
        // The switch has no default, so any new Element constant needs its own case here before
        // this compiles.
        return switch (element) {
            case FIRE    -> new String[]{"Burst", "Scatter", "Chaos"};
            case ICE     -> new String[]{"Rain", "Sweep", "Rows"};
            case NATURE  -> new String[]{"Wave", "Arc", "Spiral"};
            case DARK    -> new String[]{"Ring", "Diagonal", "Funnel"};
            case LIGHT   -> new String[]{"Cross", "Walls", "Geometry"};
            case NONE    -> new String[]{"Varied"};
        };
    }

    @Override
    public boolean method_25401(double mx, double my, double scrollX, double scrollY) {
        // Sums each card's height, including the extra 14px for passives, so the last card can be
        // reached. With 5 plain cards: 5*54-160 = 110.
        int contentH = 0;
        for (class_1299<?> type : sortedTypes) {
            contentH += (MobProfile.getPassive(type).isEmpty() ? CARD_H : CARD_H + 14) + CARD_PAD;
        }
        // Content shorter than the list area gives 0, so the list cannot scroll.
        int maxScroll = Math.max(0, contentH - (PANEL_H - 40));
        // Positive scrollY lowers the offset by 20 pixels per unit and negative raises it, then
        // the result is clamped; e.g. offset 100 with maxScroll 110 and scrollY -1 gives 110, not
        // 120.
        scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset - (int)(scrollY * 20)));
        return true;
    }

    @Override
    public boolean method_25402(double mx, double my, int button) {
        int panelX = (field_22789 - PANEL_W) / 2;
        int panelY = (field_22790 - PANEL_H) / 2;
        // The edges count as inside, so a click exactly on the border does not close the screen.
        if (mx < panelX || mx > panelX + PANEL_W || my < panelY || my > panelY + PANEL_H) {
            // Setting the screen to null closes this one; the click is consumed and not passed on.
            if (field_22787 != null) field_22787.method_1507(null);
            TurnBattleSounds.playSelect();
            return true;
        }
        // Clicks inside the panel go to the inherited handling.
        return super.method_25402(mx, my, button);
    }
}
