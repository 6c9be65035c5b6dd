// Stand-in for Minecraft's InventoryScreen (class_490): a stand-in written for the host, not the game's code. The
// player's inventory: the 176 x 166 background centred, the player model, the armour, off-hand, main and hotbar slots
// with their items, the "Crafting" label and the tooltip of the item under the mouse. E or Escape closes it.
package net.minecraft;

public class class_490 extends class_437 {
    public static final class_2960 BACKGROUND = class_2960.method_60656("textures/gui/container/inventory.png");
    public static final int BACKGROUND_WIDTH = 176;
    public static final int BACKGROUND_HEIGHT = 166;

    private final class_1657 player;

    public class_490(class_1657 player) {
        super(class_2561.method_43470("Crafting"));
        this.player = player;
    }

    /** render: background, player, slots and items, label. */
    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        int x = (field_22789 - BACKGROUND_WIDTH) / 2;
        int y = (field_22790 - BACKGROUND_HEIGHT) / 2;
        context.method_25302(BACKGROUND, x, y, 0, 0, BACKGROUND_WIDTH, BACKGROUND_HEIGHT);
        if (player != null) method_2486(context, x + 26, y + 8, x + 75, y + 78, 30, 0.0625f, mouseX, mouseY, player);
        // The 2x2 crafting grid and its result slot are not drawn here, unlike the game's screen.
        if (player != null) {
            class_1661 inv = player.method_31548();
            for (int i = 0; i < 4; i++) context.method_51427(inv.field_7548.get(3 - i), x + 8, y + 8 + i * 18);
            context.method_51427(inv.field_7544.get(0), x + 77, y + 62);
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 9; col++) {
                    context.method_51427(inv.field_7547.get(9 + row * 9 + col), x + 8 + col * 18, y + 84 + row * 18);
                }
            }
            for (int col = 0; col < 9; col++) context.method_51427(inv.field_7547.get(col), x + 8 + col * 18, y + 142);
        }
        context.method_51439(field_22793, title, x + 97, y + 8, 0x404040, false);
        class_1799 hovered = player == null ? null : hoveredStack(x, y, mouseX, mouseY);
        if (hovered != null && !hovered.method_7960()) context.method_51446(field_22793, hovered, mouseX, mouseY);
    }

    /** The stack in the slot under the mouse (the focused slot, whose tooltip is drawn), or null. */
    private class_1799 hoveredStack(int x, int y, int mouseX, int mouseY) {
        class_1661 inv = player.method_31548();
        for (int i = 0; i < 4; i++) if (overSlot(mouseX, mouseY, x + 8, y + 8 + i * 18)) return inv.field_7548.get(3 - i);
        if (overSlot(mouseX, mouseY, x + 77, y + 62)) return inv.field_7544.get(0);
        for (int i = 0; i < 27; i++) if (overSlot(mouseX, mouseY, x + 8 + i % 9 * 18, y + 84 + i / 9 * 18)) return inv.field_7547.get(9 + i);
        for (int col = 0; col < 9; col++) if (overSlot(mouseX, mouseY, x + 8 + col * 18, y + 142)) return inv.field_7547.get(col);
        return null;
    }

    private static boolean overSlot(int mouseX, int mouseY, int slotX, int slotY) {
        return mouseX >= slotX - 1 && mouseX < slotX + 17 && mouseY >= slotY - 1 && mouseY < slotY + 17;
    }

    /**
     * drawEntity: the entity drawn in the rectangle at a size, facing the mouse (recorded as an ENTITY op), clipped to
     * the rectangle by a scissor as in the game.
     */
    public static void method_2486(class_332 context, int x1, int y1, int x2, int y2, int size, float yOffset, float mouseX,
                                   float mouseY, class_1309 entity) {
        // Size, yOffset and the mouse only feed a label here; the game renders the entity turned
        // toward the mouse.
        String name = entity == null ? "?" : entity.method_5477().getString();
        context.method_44379(x1, y1, x2, y2);
        context.recordEntity(name, x1, y1, x2, y2, "size " + size);
        context.method_44380();
    }

    @Override public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (super.method_25404(keyCode, scanCode, modifiers)) return true;
        if (field_22787 != null && field_22787.field_1690.inventoryKey.matchesKey(keyCode, scanCode)) {
            method_25419();
            return true;
        }
        return false;
    }

    @Override public boolean method_25421() { return false; }
}
