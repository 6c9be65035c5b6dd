// Stand-in for Minecraft's MinecraftClient (class_310): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for MinecraftClient. */
public class class_310 {
    /** world */ public class_638 field_1687;
    /** options */ public class_315 field_1690;
    /** player */ public class_746 field_1724;
    /** paused */ public boolean field_1734;
    /** currentScreen */ public class_437 field_1755;
    /** crosshairTarget */ public class_239 field_1765;
    /** textRenderer */ public class_327 field_1772;
    /** gameRenderer */ public class_757 field_1773;
    /** getSoundManager */ public class_1144 method_1483() { return null; }
    /** setScreen */ public void method_1507(class_437 a0) { }
    /** getTextureManager */ public class_1060 method_1531() { return null; }
    /** getInstance */ public static class_310 method_1551() { return null; }
    /** getNetworkHandler */ public class_634 method_1562() { return null; }
    /** getLevelStorage */ public class_32 method_1586() { return null; }
    /** disconnect */ public void method_18099() { }
    /** getWindow */ public class_1041 method_22683() { return null; }
    /** getBufferBuilders */ public class_4599 method_22940() { return null; }
}
