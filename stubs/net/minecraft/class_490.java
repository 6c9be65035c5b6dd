// Stand-in for Minecraft's InventoryScreen (class_490): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for InventoryScreen. */
public class class_490 extends class_437 {
    /** drawEntity */ public static void method_2486(class_332 a0, int a1, int a2, int a3, int a4, int a5, float a6, float a7, float a8, class_1309 a9) { }
}
