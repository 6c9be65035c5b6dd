// Stand-in for Minecraft's Structure (class_3195): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for Structure. */
public abstract class class_3195 {
    /** getStructurePosition */ public java.util.Optional method_38676(class_3195.class_7149 a0) { return null; }
    /** getType */ public class_7151 method_41618() { return null; }
    /** configCodecBuilder */ public static com.mojang.serialization.codecs.RecordCodecBuilder method_42697(com.mojang.serialization.codecs.RecordCodecBuilder.Instance a0) { return null; }
    /** Stand-in for Structure.Context. */
    public static class class_7149 {
        /** noiseConfig */ public class_7138 comp_564;
        /** world */ public class_5539 comp_569;
        /** noiseConfig */ public class_7138 comp_564() { return null; }
        /** world */ public class_5539 comp_569() { return null; }
    }
    /** Stand-in for Structure.StructurePosition. */
    public static class class_7150 {
    }
    /** Stand-in for Structure.Config. */
    public static class class_7302 {
    }
}
