// Stand-in for Minecraft's DrawContext (class_332): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for DrawContext. */
public class class_332 {
    /** drawTexture */ public void method_25290(class_2960 a0, int a1, int a2, float a3, float a4, int a5, int a6, int a7, int a8) { }
    /** drawTexture */ public void method_25293(class_2960 a0, int a1, int a2, int a3, int a4, float a5, float a6, int a7, int a8, int a9, int a10) { }
    /** fill */ public void method_25294(int a0, int a1, int a2, int a3, int a4) { }
    /** fillGradient */ public void method_25296(int a0, int a1, int a2, int a3, int a4, int a5) { }
    /** drawTexture */ public void method_25302(class_2960 a0, int a1, int a2, int a3, int a4, int a5, int a6) { }
    /** drawTextWithShadow */ public int method_25303(class_327 a0, String a1, int a2, int a3, int a4) { return 0; }
    /** drawCenteredTextWithShadow */ public void method_27534(class_327 a0, class_2561 a1, int a2, int a3, int a4) { }
    /** drawTextWithShadow */ public int method_27535(class_327 a0, class_2561 a1, int a2, int a3, int a4) { return 0; }
    /** drawCenteredTextWithShadow */ public void method_35719(class_327 a0, class_5481 a1, int a2, int a3, int a4) { }
    /** drawTextWithShadow */ public int method_35720(class_327 a0, class_5481 a1, int a2, int a3, int a4) { return 0; }
    /** enableScissor */ public void method_44379(int a0, int a1, int a2, int a3) { }
    /** disableScissor */ public void method_44380() { }
    /** drawBorder */ public void method_49601(int a0, int a1, int a2, int a3, int a4) { }
    /** drawItem */ public void method_51427(class_1799 a0, int a1, int a2) { }
    /** drawText */ public int method_51439(class_327 a0, class_2561 a1, int a2, int a3, int a4, boolean a5) { return 0; }
    /** getMatrices */ public class_4587 method_51448() { return null; }
}
