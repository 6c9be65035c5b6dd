package com.dalraria.turnbattle;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Remembers where the player's soul was last drawn on screen during a battle,
 * so the death screen can react to it.
 */
@Environment(EnvType.CLIENT)
public class DeathSoulTracker {

    /**
     * The class only holds static state, so it is never instantiated.
     */
    private DeathSoulTracker() {}

    /** Set once update() has been called. */
    public static boolean wasInBattle = false;

    /** Whether the last update came from a Bullet Hell wave. */
    public static boolean wasInBulletHell = false;

    /** Last on-screen soul position, or -1 if none has been recorded. */
    public static float lastSoulScreenX = -1f;
    public static float lastSoulScreenY = -1f;

    /** System.nanoTime() of the last update. */
    private static long lastUpdateNanos = 0L;

    /**
     * Records the current soul position and marks the player as in battle.
     */
    public static void update(boolean inBulletHell, float soulScreenX, float soulScreenY) {
        // wasInBattle is never reset here, so once any battle has run it stays true; callers rely
        // on isFresh to judge recency.
        wasInBattle = true;
        wasInBulletHell = inBulletHell;
        lastSoulScreenX = soulScreenX;
        lastSoulScreenY = soulScreenY;
        lastUpdateNanos = System.nanoTime();
    }

    /** Whether update() was called within the last two seconds. */
    public static boolean isFresh() {
        // The difference is compared instead of the raw values so the test stays correct if
        // nanoTime wraps; before the first update it depends on the arbitrary origin of nanoTime.
        return System.nanoTime() - lastUpdateNanos < 2_000_000_000L;
    }
}
