// Stand-in for Minecraft's BlockEntityRendererFactories (class_5616): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for BlockEntityRendererFactories. */
public class class_5616 {
    /** register */ public static void method_32144(class_2591 a0, class_5614 a1) { }
}
