// Stand-in for Minecraft's class_315 (class_315): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for ?. */
public class class_315 {
    /** sneakKey */ public class_304 field_1832;
    /** hudHidden */ public boolean field_1842;
    /** rightKey */ public class_304 field_1849;
    /** sprintKey */ public class_304 field_1867;
    /** backKey */ public class_304 field_1881;
    /** forwardKey */ public class_304 field_1894;
    /** jumpKey */ public class_304 field_1903;
    /** leftKey */ public class_304 field_1913;
    /** getMaxFps */ public class_7172 method_42524() { return null; }
}
