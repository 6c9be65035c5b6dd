// Stand-in for Minecraft's EntityRenderer (class_897): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for EntityRenderer. */
public abstract class class_897<T extends class_1297> {
    /** getTexture */ public class_2960 method_3931(class_1297 a0) { return null; }
    /** render */ public void method_3936(class_1297 a0, float a1, float a2, class_4587 a3, class_4597 a4, int a5) { }
}
