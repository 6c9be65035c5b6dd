// Stand-in for Minecraft's ChunkGeneratorSettings (class_5284): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for ChunkGeneratorSettings. */
public class class_5284 {
    /** generationShapeConfig */ public class_5309 comp_474;
    /** defaultBlock */ public class_2680 comp_475;
    /** surfaceRule */ public class_6686.class_6708 comp_478;
    /** seaLevel */ public int comp_479;
    /** mobGenerationDisabled */ public boolean comp_480;
    /** aquifers */ public boolean comp_481;
    /** oreVeins */ public boolean comp_482;
    /** usesLegacyRandom */ public boolean comp_483;
    /** OVERWORLD */ public static class_5321 field_26355;
    /** generationShapeConfig */ public class_5309 comp_474() { return null; }
    /** defaultBlock */ public class_2680 comp_475() { return null; }
    /** surfaceRule */ public class_6686.class_6708 comp_478() { return null; }
    /** seaLevel */ public int comp_479() { return 0; }
    /** mobGenerationDisabled */ public boolean comp_480() { return false; }
    /** aquifers */ public boolean comp_481() { return false; }
    /** oreVeins */ public boolean comp_482() { return false; }
    /** usesLegacyRandom */ public boolean comp_483() { return false; }
}
