// Stand-in for Minecraft's TitleScreen (class_442): a stand-in written for the host, not the game's code. The title,
// "Singleplayer" (the world list) and "Quit Game".
package net.minecraft;

public class class_442 extends class_437 {
    public class_442() { super(class_2561.method_43470("Title Screen")); }

    /**
     * Only two buttons are added here. The game's title screen also offers Multiplayer, Realms,
     * Options and others.
     */
    @Override protected void method_25426() {
        int y = field_22790 / 4 + 48;
        method_37063(class_4185.method_46430(class_2561.method_43470("Singleplayer"), b -> field_22787.method_1507(new class_526(this)))
                .method_46434(field_22789 / 2 - 100, y, 200, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Quit Game"), b -> field_22787.scheduleStop())
                .method_46434(field_22789 / 2 - 100, y + 24, 200, 20).method_46431());
    }

    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_27534(field_22793, class_2561.method_43470("MINECRAFT"), field_22789 / 2, 30, 0xFFFFFF);
        context.method_25303(field_22793, "Minecraft 1.21.1 (stand-in)", 2, field_22790 - 10, 0xFFFFFF);
    }

    @Override public boolean method_25422() { return false; }

    @Override public boolean method_25421() { return false; }
}
