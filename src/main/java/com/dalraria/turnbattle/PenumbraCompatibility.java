package com.dalraria.turnbattle;

import net.minecraft.class_2487;
import net.minecraft.class_3222;

/**
 * Reads Penumbra: Phantasm soul data from a player's NBT when the mod is installed.
 *
 * Soul data is read from the player's NBT at:
 *   ForgeCaps → "penumbra_phantasm:soul_capability" → { soulType: int, seenIntro: bool }
 *
 * Soul type integer mapping:
 *   0=None, 1=Determination, 2=Patience, 3=Bravery, 4=Integrity,
 *   5=Perseverance, 6=Kindness, 7=Justice
 */
public class PenumbraCompatibility {

    private static final String FORGE_CAPS_KEY      = "ForgeCaps";
    private static final String CAP_KEY             = "penumbra_phantasm:soul_capability";
    private static final String SOUL_TYPE_KEY       = "soulType";
    private static final String SEEN_INTRO_KEY      = "seenIntro";

    /** Returns true if Penumbra: Phantasm capability data is present in this player's NBT. */
    public static boolean isPresent(class_3222 player) {
        class_2487 nbt  = player.method_5647(new class_2487());
        if (!nbt.method_10545(FORGE_CAPS_KEY)) return false;
        class_2487 caps = nbt.method_10562(FORGE_CAPS_KEY);
        return caps.method_10545(CAP_KEY);
    }

    /** Returns Penumbra's soul type int (0=none) or -1 if absent. */
    public static int getPenumbraSoulType(class_3222 player) {
        class_2487 nbt  = player.method_5647(new class_2487());
        // -1 means the capability is missing, distinct from 0, which means present but no soul
        // chosen.
        if (!nbt.method_10545(FORGE_CAPS_KEY)) return -1;
        class_2487 caps = nbt.method_10562(FORGE_CAPS_KEY);
        if (!caps.method_10545(CAP_KEY)) return -1;
        class_2487 cap  = caps.method_10562(CAP_KEY);
        // A missing soulType key inside a present capability reads as the NBT default 0.
        return cap.method_10550(SOUL_TYPE_KEY);
    }

    /** Returns true if the player has seen Penumbra's intro sequence. */
    public static boolean hasSeenIntro(class_3222 player) {
        class_2487 nbt  = player.method_5647(new class_2487());
        if (!nbt.method_10545(FORGE_CAPS_KEY)) return false;
        class_2487 caps = nbt.method_10562(FORGE_CAPS_KEY);
        if (!caps.method_10545(CAP_KEY)) return false;
        // A missing seenIntro key reads as false, which blocks syncing.
        return caps.method_10562(CAP_KEY).method_10577(SEEN_INTRO_KEY);
    }

    /**
     * Maps Penumbra's integer soul type to our SoulType enum.
     * Returns null if 0 (none) or unrecognized.
     */
    public static SoulType toSoulType(int penumbraType) {
        return switch (penumbraType) {
            case 1 -> SoulType.DETERMINATION;
            case 2 -> SoulType.PATIENCE;
            case 3 -> SoulType.BRAVERY;
            case 4 -> SoulType.INTEGRITY;
            case 5 -> SoulType.PERSEVERANCE;
            case 6 -> SoulType.KINDNESS;
            case 7 -> SoulType.JUSTICE;
            default -> null;
        };
    }

    /**
     * Returns true if Penumbra's soul type matches what we have stored,
     * OR if Penumbra has no soul set yet (type 0).
     */
    public static boolean isSoulSynced(class_3222 player, SoulType currentSoul) {
        int penumbraType = getPenumbraSoulType(player);
        // Negative covers the missing capability; both absent and unset count as in sync.
        if (penumbraType <= 0) return true; // no soul set in Penumbra yet
        SoulType expected = toSoulType(penumbraType);
        // Unknown numbers above 7 also count as in sync because no enum value can be compared.
        return expected == null || expected == currentSoul;
    }

    /**
     * Reads Penumbra's soul type and updates the player's progress to match.
     * Returns the newly applied SoulType, or null if no change was needed/possible.
     */
    public static SoulType syncIfNeeded(class_3222 player, BattleData.PlayerProgress prog) {
        int penumbraType = getPenumbraSoulType(player);
        if (penumbraType <= 0) return null;

        // Only sync once the player has been through Penumbra's intro
        if (!hasSeenIntro(player)) return null;

        SoulType mapped = toSoulType(penumbraType);
        if (mapped == null) return null;

        if (mapped == prog.soulType) return null; // already in sync

        // Apply it
        prog.soulType = mapped;
        // Adopting an outside soul consumes the free roll, so the player cannot reroll it here
        // afterwards.
        prog.freeRollUsed = true;
        return mapped;
    }
}
