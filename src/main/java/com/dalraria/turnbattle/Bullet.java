package com.dalraria.turnbattle;

/**
 * A single bullet: position, previous position, velocity, acceleration,
 * hitbox size and state flags.
 */
public class Bullet {
    /**
     * prevX and prevY hold the last tick's position.
     */
    public float x, y;
    public float prevX, prevY;
    public float vx, vy;
    public float ax, ay;
    public float size    = 4f;
    public boolean active  = true;
    public boolean grazed  = false;
    /**
     * Counts down before the bullet acts.
     */
    public int pendingTicks = 0;
}
