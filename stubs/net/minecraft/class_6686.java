// Stand-in for Minecraft's MaterialRules (class_6686): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for MaterialRules. */
public class class_6686 {
    /** block */ public static class_6686.class_6708 method_39047(class_2680 a0) { return null; }
    /** condition */ public static class_6686.class_6708 method_39049(class_6686.class_6693 a0, class_6686.class_6708 a1) { return null; }
    /** sequence */ public static class_6686.class_6708 method_39050(class_6686.class_6708[] a0) { return null; }
    /** biome */ public static class_6686.class_6693 method_39055(class_5321[] a0) { return null; }
    /** Stand-in for ?. */
    public static class class_6693 {
    }
    /** Stand-in for MaterialRules.MaterialRule. */
    public static interface class_6708 {
    }
}
