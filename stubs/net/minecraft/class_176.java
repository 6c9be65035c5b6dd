// Stand-in for Minecraft's LootContextType (class_176): which parameters a loot context requires. Not the game's code.
package net.minecraft;

import java.util.Set;

public record class_176(Set<class_169<?>> required) {
}
