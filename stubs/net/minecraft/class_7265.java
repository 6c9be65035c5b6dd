// Stand-in for Minecraft's VehicleInventory (class_7265): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for VehicleInventory. */
public interface class_7265 {
    /** getPos */ class_243 method_19538();
    /** getWorld */ class_1937 method_37908();
}
