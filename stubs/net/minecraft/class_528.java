// Stand-in for Minecraft's WorldListWidget (class_528) with its WorldEntry (class_4272): a stand-in, not the game's code.
// A scrolling list of the worlds in the saves folder; each entry draws its world's name, folder and last-played time
// with the game's 10-argument entry render; a click selects an entry.
package net.minecraft;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class class_528 extends class_339 {
    public static final int ITEM_HEIGHT = 36;
    public static final int ROW_WIDTH = 270;

    private final class_310 client;
    private final List<class_4272> entries = new ArrayList<>();
    private class_4272 selected;
    private double scrollAmount;

    public class_528(class_310 client, int x, int y, int width, int height) {
        super(x, y, width, height, class_2561.method_43473());
        this.client = client;
        reload();
    }

    /** Reads the world list from the client's level storage again. */
    public void reload() {
        entries.clear();
        for (class_34 level : client.method_1586().getLevelList()) entries.add(new class_4272(this, level));
        if (selected != null && !entries.contains(selected)) selected = null;
    }

    public class_4272 getSelectedOrNull() { return selected; }

    private int rowLeft() { return getX() + width / 2 - ROW_WIDTH / 2 + 2; }

    private int rowTop(int index) { return getY() + 4 - (int) scrollAmount + index * ITEM_HEIGHT; }

    private class_4272 entryAt(double mouseX, double mouseY) {
        int left = rowLeft();
        if (mouseX < left || mouseX >= left + ROW_WIDTH - 4 || mouseY < getY() || mouseY >= getY() + height) return null;
        int index = (int) Math.floor((mouseY - getY() - 4 + scrollAmount) / ITEM_HEIGHT);
        return index >= 0 && index < entries.size() ? entries.get(index) : null;
    }

    @Override protected void renderWidget(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_44379(getX(), getY(), getX() + width, getY() + height);
        class_4272 hovered = entryAt(mouseX, mouseY);
        for (int i = 0; i < entries.size(); i++) {
            int top = rowTop(i);
            if (top + ITEM_HEIGHT < getY() || top > getY() + height) continue;
            class_4272 e = entries.get(i);
            if (e == selected) {
                context.method_25294(rowLeft() - 2, top - 2, rowLeft() + ROW_WIDTH - 2, top + ITEM_HEIGHT - 2, 0xFFFFFFFF);
                context.method_25294(rowLeft() - 1, top - 1, rowLeft() + ROW_WIDTH - 3, top + ITEM_HEIGHT - 3, 0xFF000000);
            }
            e.method_25343(context, i, top, rowLeft(), ROW_WIDTH - 4, ITEM_HEIGHT - 4, mouseX, mouseY, e == hovered, delta);
        }
        context.method_44380();
    }

    @Override public boolean method_25402(double mouseX, double mouseY, int button) {
        class_4272 e = entryAt(mouseX, mouseY);
        if (e == null || button != 0) return false;
        // A click only selects here; unlike Minecraft, a second quick click on the same entry does
        // not open the world.
        selected = e;
        return true;
    }

    @Override public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        int max = Math.max(0, entries.size() * ITEM_HEIGHT + 4 - height);
        scrollAmount = Math.max(0, Math.min(max, scrollAmount - verticalAmount * ITEM_HEIGHT / 2.0));
        return true;
    }

    @Override public boolean isMouseOver(double mouseX, double mouseY) {
        return visible && mouseX >= getX() && mouseY >= getY() && mouseX < getX() + width && mouseY < getY() + height;
    }

    /** Stand-in for WorldListWidget.WorldEntry: one world of the list. */
    public static final class class_4272 {
        private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm");

        private final class_528 list;
        /** level */ private class_34 field_19138;

        public class_4272(class_528 list, class_34 level) {
            this.list = list;
            this.field_19138 = level;
        }

        public class_34 getLevel() { return field_19138; }

        /** render (the game's entry render: context, index, y, x, entryWidth, entryHeight, mouseX, mouseY, hovered, delta) */
        public void method_25343(class_332 context, int index, int y, int x, int entryWidth, int entryHeight, int mouseX,
                                 int mouseY, boolean hovered, float tickDelta) {
            class_327 tr = list.client.field_1772;
            String name = field_19138.getDisplayName();
            String folder = field_19138.method_248();
            String date;
            synchronized (DATE_FORMAT) {
                date = field_19138.getLastPlayed() > 0 ? DATE_FORMAT.format(new Date(field_19138.getLastPlayed())) : "";
            }
            context.method_51439(tr, class_2561.method_43470(name), x + 32 + 3, y + 1, 0xFFFFFF, false);
            context.method_51439(tr, class_2561.method_43470(folder + (date.isEmpty() ? "" : " (" + date + ")")),
                    x + 32 + 3, y + 9 + 3, 0x808080, false);
            // The same game-mode line is drawn for every world in this stub, unlike Minecraft,
            // which shows the world's own mode.
            context.method_51439(tr, class_2561.method_43470("Survival Mode"), x + 32 + 3, y + 9 + 9 + 3, 0x808080, false);
            // Every entry gets the unknown-server icon here, unlike Minecraft, which draws the
            // world's own icon when it has one.
            context.drawGuiTexture(class_2960.method_60656("textures/misc/unknown_server.png"), x, y, 32, 32);
            if (hovered) context.drawGuiTexture(class_2960.method_60656("world_list/join_highlighted"), x, y, 32, 32);
        }
    }
}
