/*
 * Generates the bullets for a dodging phase inside a rectangular box. A pattern index is chosen
 * first, either from a per-element table or from the fixed lists in getAntonioPattern and
 * getKrisPattern. The caller then invokes spawn once per tick with that index, the box rectangle
 * and the soul position. spawn routes to one generator, which checks the tick and decides whether
 * to append bullets to the caller's list, drawing all of its randomness from the shared RNG field.
 * Afterwards spawn scales the velocity and acceleration of only the newly added bullets by a speed
 * multiplier, leaving marker entries untouched.
 */
package com.dalraria.turnbattle;

import java.util.List;
import java.util.Random;

public class BulletPatterns {

    /**
     * One Random shared by every generator and edge helper in this class, so their draws
     * interleave; only the pattern-choice methods take a Random argument instead.
     */
    public static final Random RNG = new Random();

    /**
     * Picks one of the seven indices listed for the element, uniformly via rng.nextInt(7). The
     * lists overlap (2 is shared by ICE and LIGHT, 19 by FIRE and DARK) and none holds an index
     * above 31, so indices 32 to 41 come only from getAntonioPattern and getKrisPattern.
     */
    public static int getPatternForElement(Element element, Random rng) {
        int[] patterns;

        patterns = switch (element) {
            case FIRE   -> new int[]{1, 5, 10, 18, 19, 20, 21};
            case ICE    -> new int[]{0, 2, 7, 8, 13, 22, 23};
            case NATURE -> new int[]{3, 4, 14, 16, 17, 24, 25};
            case DARK   -> new int[]{6, 9, 11, 15, 19, 26, 27};
            case LIGHT  -> new int[]{2, 8, 12, 13, 17, 28, 29};
            case NONE   -> new int[]{0, 1, 3, 4, 14, 30, 31};
        };

        return patterns[rng.nextInt(patterns.length)];
    }

    /**
     * Runs the generator for patternIndex at this tick and appends its bullets to out; an index
     * outside 0 to 41 matches no case and adds nothing. Most generators gate on the tick modulo a
     * period, and several act only on exact ticks such as 0 or 22, so those volleys fire only if
     * that exact tick value is passed.
     */
    public static void spawn(int patternIndex, int tick,
                             int boxX, int boxY, int boxW, int boxH,
                             float soulX, float soulY,
                             List<Bullet> out, float speedMult) {
        // Remembers where this call's bullets begin, so the speed scaling below touches only them
        // and not bullets already in the list.
        int sizeBefore = out.size();

        // Box centre as a float, used by the radial patterns; dividing by 2f keeps the half unit
        // for odd widths.
        float cx = boxX + boxW / 2f;
        float cy = boxY + boxH / 2f;
        // Aim point offset from the soul position by 4.5 on both axes; every generator that
        // targets the soul receives these values, not soulX and soulY.
        float scx = soulX + 4.5f;
        float scy = soulY + 4.5f;

        switch (patternIndex) {
            case 0:  rainfall(tick, boxX, boxY, boxW, out); break;
            case 1:  aimedBurst(tick, boxX, boxY, boxW, boxH, scx, scy, out); break;
            case 2:  crossSweep(tick, boxX, boxY, boxW, boxH, cx, cy, out); break;
            case 3:  waveLeft(tick, boxX, boxY, boxH, out); break;
            case 4:  waveRight(tick, boxX, boxY, boxW, boxH, out); break;
            case 5:  cornerScatter(tick, boxX, boxY, boxW, boxH, out); break;
            case 6:  closingRing(tick, boxX, boxY, boxW, boxH, cx, cy, out); break;
            case 7:  heavyRain(tick, boxX, boxY, boxW, out); break;
            case 8:  alternatingRows(tick, boxX, boxY, boxW, boxH, out); break;
            case 9:  diagonalSweep(tick, boxX, boxY, boxW, boxH, out); break;
            case 10: centerBurst(tick, cx, cy, out); break;
            case 11: gravityBalls(tick, boxX, boxY, boxW, out); break;
            case 12: sideWalls(tick, boxX, boxY, boxW, boxH, out); break;
            case 13: topBottom(tick, boxX, boxY, boxW, boxH, out); break;
            case 14: zigzagRain(tick, boxX, boxY, boxW, out); break;
            case 15: funnel(tick, boxX, boxY, boxW, scx, out); break;
            case 16: arcing(tick, boxX, boxY, boxW, boxH, out); break;
            case 17: doubleSpiral(tick, cx, cy, out); break;
            case 18: randomBurst(tick, boxX, boxY, boxW, boxH, out); break;
            case 19: chaos(tick, boxX, boxY, boxW, boxH, scx, scy, out); break;
            case 20: fireRings(tick, cx, cy, out); break;
            case 21: flameWave(tick, boxX, boxY, boxW, boxH, out); break;
            case 22: iciclesFall(tick, boxX, boxY, boxW, out); break;
            case 23: frozenGrid(tick, boxX, boxY, boxW, boxH, out); break;
            case 24: vineGrowth(tick, boxX, boxY, boxH, out); break;
            case 25: petalSpiral(tick, cx, cy, out); break;
            case 26: voidPulse(tick, cx, cy, out); break;
            case 27: shadowSnake(tick, boxX, boxY, boxW, boxH, out); break;
            case 28: lightBeams(tick, boxX, boxY, boxW, boxH, out); break;
            case 29: holyCircle(tick, cx, cy, scx, scy, out); break;
            case 30: simpleX(tick, cx, cy, out); break;
            case 31: basicPulse(tick, cx, cy, out); break;
            case 32: antonioPincer(tick, boxX, boxY, boxW, boxH, scx, scy, out); break;
            case 33: antonioMarch(tick, boxX, boxY, boxW, boxH, out); break;
            case 34: antonioTantrum(tick, cx, cy, scx, scy, out); break;
            case 35: antonioStomp(tick, boxX, boxY, boxW, boxH, out); break;
            case 36: krisSlashFull(tick, boxX, boxY, boxW, boxH, scx, scy, out); break;
            case 37: krisSlashH(tick, boxX, boxY, boxW, boxH, scx, scy, out); break;
            case 38: krisSlashV(tick, boxX, boxY, boxW, boxH, scx, scy, out); break;
            case 39: krisSlashDiag(tick, boxX, boxY, boxW, boxH, scx, scy, out); break;
            case 40: krisSlashX(tick, boxX, boxY, boxW, boxH, scx, scy, out); break;
            case 41: krisSlashSweep(tick, boxX, boxY, boxW, boxH, scx, scy, out); break;
        }

        // Skipped entirely at exactly 1.0. Example: speedMult 1.5 turns vx 2.0 into 3.0 and ay 0.1
        // into 0.15; acceleration is scaled by the same factor as velocity, not squared.
        if (speedMult != 1.0f) {
            for (int i = sizeBefore; i < out.size(); i++) {
                Bullet b = out.get(i);
                // Marker entries from krisMarker carry size 990 and reuse vx and vy as a type code
                // and a coordinate, so scaling them would corrupt that data.
                if (b.size >= 990f) continue;
                b.vx *= speedMult;
                b.vy *= speedMult;
                b.ax *= speedMult;
                b.ay *= speedMult;
            }
        }
    }

    /**
     * Builds a bullet from position, velocity and size; ax and ay keep whatever Bullet initializes
     * them to. prevX and prevY start at the spawn point instead of staying at their defaults.
     */
    private static Bullet mk(float x, float y, float vx, float vy, float sz) {
        Bullet b = new Bullet();
        b.x = x; b.y = y; b.vx = vx; b.vy = vy; b.size = sz;
        b.prevX = x; b.prevY = y;
        return b;
    }

    /**
     * Makes a bullet at (fx, fy) moving at speed spd toward (tx, ty) by normalizing the offset.
     * Example: from (0, 0) to (3, 4) with spd 2 gives len 5 and velocity (1.2, 1.6).
     */
    private static Bullet aimed(float fx, float fy, float tx, float ty, float spd, float sz) {
        float dx = tx - fx, dy = ty - fy;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        // When origin and target nearly coincide, the bullet gets the raw tiny offset times spd
        // and barely moves; a len of exactly 0 would otherwise give a NaN velocity.
        if (len < 0.001f) len = 1f;
        return mk(fx, fy, dx / len * spd, dy / len * spd, sz);
    }

    /**
     * Places n bullets evenly around a circle of radius r about (cx, cy), each moving straight
     * outward at spd; with n of 4 the angles are 0, 90, 180 and 270 degrees.
     */
    private static void ring(float cx, float cy, float r, int n, float spd, float sz, List<Bullet> out) {
        for (int i = 0; i < n; i++) {
            double a = 2 * Math.PI * i / n;
            float bx = cx + r * (float) Math.cos(a);
            float by = cy + r * (float) Math.sin(a);
            out.add(mk(bx, by, (float) Math.cos(a) * spd, (float) Math.sin(a) * spd, sz));
        }
    }

    /**
     * Returns a random point 5 units outside the box on one edge chosen uniformly (0 top, 1
     * bottom, 2 left, otherwise right), with the along-edge coordinate uniform over that edge's
     * length.
     */
    private static float[] randomEdgePoint(int bx, int by, int bw, int bh) {
        int edge = RNG.nextInt(4);
        switch (edge) {
            case 0: return new float[]{bx + RNG.nextFloat() * bw, by - 5};
            case 1: return new float[]{bx + RNG.nextFloat() * bw, by + bh + 5};
            case 2: return new float[]{bx - 5, by + RNG.nextFloat() * bh};
            default: return new float[]{bx + bw + 5, by + RNG.nextFloat() * bh};
        }
    }

    // Spawns a single bullet just outside a random edge, heading into the box
    // within a 100 degree cone around the edge's inward direction.
    private static Bullet spawnRandomEdgeBullet(int bx, int by, int bw, int bh,
                                                float speed, float size, List<Bullet> out) {
        int edge = RNG.nextInt(4); // 0 top,1 bottom,2 left,3 right
        float x, y, baseAngle;
        switch (edge) {
            case 0:
                x = bx + RNG.nextFloat() * bw; y = by - 5; baseAngle = (float) (Math.PI / 2);
                break;
            case 1:
                x = bx + RNG.nextFloat() * bw; y = by + bh + 5; baseAngle = (float) (-Math.PI / 2);
                break;
            case 2:
                x = bx - 5; y = by + RNG.nextFloat() * bh; baseAngle = 0;
                break;
            default:
                x = bx + bw + 5; y = by + RNG.nextFloat() * bh; baseAngle = (float) Math.PI;
                break;
        }
        // The offset is uniform within plus or minus 50 degrees. Since the top edge lies at by
        // minus 5, its base angle of PI/2 gives positive vy, pointing into the box; the other
        // bases follow the same logic.
        float angle = baseAngle + (RNG.nextFloat() - 0.5f) * (float) Math.toRadians(100);
        Bullet b = mk(x, y, (float) Math.cos(angle) * speed, (float) Math.sin(angle) * speed, size);
        out.add(b);
        return b;
    }

    private static void rainfall(int t, int bx, int by, int bw, List<Bullet> out) {
        // The divisor is re-rolled from 2 to 4 on every call, so spawning is irregular rather than
        // periodic; t of 0 always passes because 0 modulo anything is 0.
        if (t % (2 + RNG.nextInt(3)) != 0) return;
        spawnRandomEdgeBullet(bx, by, bw, bw, 1.6f + RNG.nextFloat() * 0.8f, 4f, out);
    }

    /**
     * Every 10th tick fires three bullets from one random edge point, all at one shared speed. One
     * is aimed at the soul point jittered by up to 8 units on each axis; the other two are turned
     * away from that line by a separate random 12 to 22 degrees on each side.
     */
    private static void aimedBurst(int t, int bx, int by, int bw, int bh, float sx, float sy, List<Bullet> out) {
        if (t % 10 != 0) return;
        float[] origin = randomEdgePoint(bx, by, bw, bh);
        float spd = 1.8f + RNG.nextFloat() * 0.6f;
        float jitterSx = sx + (RNG.nextFloat() - 0.5f) * 16f;
        float jitterSy = sy + (RNG.nextFloat() - 0.5f) * 16f;
        out.add(aimed(origin[0], origin[1], jitterSx, jitterSy, spd, 4f));
        for (int s : new int[]{-1, 1}) {
            double a = Math.atan2(jitterSy - origin[1], jitterSx - origin[0]) + s * Math.toRadians(12 + RNG.nextFloat() * 10);
            out.add(mk(origin[0], origin[1], (float) Math.cos(a) * spd, (float) Math.sin(a) * spd, 4f));
        }
    }

    /**
     * At irregular ticks (divisor 12 to 19) fires one bullet from each of the four edges, each
     * from a random spot along its edge, all converging on the box centre at one shared speed.
     */
    private static void crossSweep(int t, int bx, int by, int bw, int bh, float cx, float cy, List<Bullet> out) {
        if (t % (12 + RNG.nextInt(8)) != 0) return;
        float spd = 2f + RNG.nextFloat() * 0.6f;
        out.add(aimed(bx + RNG.nextFloat() * bw, by - 5, cx, cy, spd, 5f));
        out.add(aimed(bx + RNG.nextFloat() * bw, by + bh + 5, cx, cy, spd, 5f));
        out.add(aimed(bx - 5, by + RNG.nextFloat() * bh, cx, cy, spd, 5f));
        out.add(aimed(bx + bw + 5, by + RNG.nextFloat() * bh, cx, cy, spd, 5f));
    }

    /**
     * One bullet from just left of the box moving right at 1.8 to 2.6, with vertical drift within
     * plus or minus 1.5; waveRight mirrors it from the right side.
     */
    private static void waveLeft(int t, int bx, int by, int bh, List<Bullet> out) {
        if (t % (3 + RNG.nextInt(3)) != 0) return;
        out.add(mk(bx - 5, by + RNG.nextFloat() * bh, 1.8f + RNG.nextFloat() * 0.8f, (RNG.nextFloat() - 0.5f) * 3f, 4f));
    }

    private static void waveRight(int t, int bx, int by, int bw, int bh, List<Bullet> out) {
        if (t % (3 + RNG.nextInt(3)) != 0) return;
        out.add(mk(bx + bw + 5, by + RNG.nextFloat() * bh, -(1.8f + RNG.nextFloat() * 0.8f), (RNG.nextFloat() - 0.5f) * 3f, 4f));
    }

    /**
     * Fires three bullets at speed 2 from one box corner toward a random point inside the box. The
     * loop value s of -1, 0 and 1 multiplies the random spread, so the middle bullet goes straight
     * at the target and the outer two deviate by their own 15 to 30 degree angles.
     */
    private static void cornerScatter(int t, int bx, int by, int bw, int bh, List<Bullet> out) {
        if (t % (16 + RNG.nextInt(10)) != 0) return;
        float[][] corners = {{bx, by}, {bx + bw, by}, {bx, by + bh}, {bx + bw, by + bh}};
        float[] c = corners[RNG.nextInt(4)];
        float tx = bx + RNG.nextFloat() * bw, ty = by + RNG.nextFloat() * bh;
        double baseA = Math.atan2(ty - c[1], tx - c[0]);
        for (int s = -1; s <= 1; s++) {
            double a = baseA + s * Math.toRadians(15 + RNG.nextFloat() * 15);
            out.add(mk(c[0], c[1], (float) Math.cos(a) * 2.0f, (float) Math.sin(a) * 2.0f, 4f));
        }
    }

    /**
     * Places 8 bullets on a randomly rotated circle around the box centre, each moving toward the
     * centre at 1.3 because its outward direction is multiplied by -1.3. The radius is 35 to 50
     * percent of the shorter box side; a 160 by 120 box gives 42 to 60.
     */
    private static void closingRing(int t, int bx, int by, int bw, int bh, float cx, float cy, List<Bullet> out) {
        if ((t % (24 + RNG.nextInt(10))) != 0) return;
        float r = Math.min(bw, bh) * (0.35f + RNG.nextFloat() * 0.15f);
        float rotOffset = RNG.nextFloat() * (float) (Math.PI * 2);
        int n = 8;
        for (int i = 0; i < n; i++) {
            double a = 2 * Math.PI * i / n + rotOffset;
            float px = cx + r * (float) Math.cos(a);
            float py = cy + r * (float) Math.sin(a);
            out.add(mk(px, py, (float) Math.cos(a) * -1.3f, (float) Math.sin(a) * -1.3f, 4f));
        }
    }

    private static void heavyRain(int t, int bx, int by, int bw, List<Bullet> out) {
        // Even ticks always spawn; odd ticks spawn only when the divisor rolls 1, which happens
        // about half the time.
        if (t % (1 + RNG.nextInt(2)) != 0) return;
        spawnRandomEdgeBullet(bx, by, bw, bw, 1.8f + RNG.nextFloat() * 0.6f, 5f, out);
    }

    /**
     * One bullet from a random edge point, aimed at a random target within the middle 60 percent
     * of the box on each axis.
     */
    private static void alternatingRows(int t, int bx, int by, int bw, int bh, List<Bullet> out) {
        if (t % (6 + RNG.nextInt(6)) != 0) return;
        float[] origin = randomEdgePoint(bx, by, bw, bh);
        float targetX = bx + bw / 2f + (RNG.nextFloat() - 0.5f) * bw * 0.6f;
        float targetY = by + bh / 2f + (RNG.nextFloat() - 0.5f) * bh * 0.6f;
        out.add(aimed(origin[0], origin[1], targetX, targetY, 1.8f + RNG.nextFloat() * 0.5f, 4f));
    }

    /**
     * Direction is uniform over the full circle regardless of which edge the bullet starts on, so
     * many of these bullets head away from the box.
     */
    private static void diagonalSweep(int t, int bx, int by, int bw, int bh, List<Bullet> out) {
        if (t % (4 + RNG.nextInt(3)) != 0) return;
        float[] origin = randomEdgePoint(bx, by, bw, bh);
        double ang = RNG.nextDouble() * 2 * Math.PI;
        float spd = 1.8f + RNG.nextFloat() * 0.7f;
        out.add(mk(origin[0], origin[1], (float) Math.cos(ang) * spd, (float) Math.sin(ang) * spd, 4f));
    }

    /**
     * Eight bullets at speed 2.3, spaced 45 degrees apart with a random starting rotation, from
     * one origin within 15 units of the centre on each axis.
     */
    private static void centerBurst(int t, float cx, float cy, List<Bullet> out) {
        if ((t % (12 + RNG.nextInt(8))) != 0) return;
        float ox = cx + (RNG.nextFloat() - 0.5f) * 30f;
        float oy = cy + (RNG.nextFloat() - 0.5f) * 30f;
        float rot = RNG.nextFloat() * (float) (Math.PI * 2);
        int n = 8;
        for (int i = 0; i < n; i++) {
            double a = 2 * Math.PI * i / n + rot;
            out.add(mk(ox, oy, (float) Math.cos(a) * 2.3f, (float) Math.sin(a) * 2.3f, 4f));
        }
    }

    /**
     * A slower, larger edge bullet whose ay is set to 0.1 after creation; spawn later scales that
     * ay too when speedMult is not 1.
     */
    private static void gravityBalls(int t, int bx, int by, int bw, List<Bullet> out) {
        if (t % (4 + RNG.nextInt(3)) != 0) return;
        Bullet b = spawnRandomEdgeBullet(bx, by, bw, bw, 1.2f, 6f, out);
        if (b != null) b.ay = 0.1f;
    }

    /**
     * Picks a side at random and fires one bullet from just outside it toward a random height on
     * the opposite side's edge line, so the path crosses the full width at a slant.
     */
    private static void sideWalls(int t, int bx, int by, int bw, int bh, List<Bullet> out) {
        if (t % (3 + RNG.nextInt(3)) != 0) return;
        boolean left = RNG.nextBoolean();
        float y1 = by + RNG.nextFloat() * bh;
        float spd = 2.0f + RNG.nextFloat() * 0.6f;
        float ty = by + RNG.nextFloat() * bh;
        if (left) out.add(aimed(bx - 5, y1, bx + bw, ty, spd, 4f));
        else      out.add(aimed(bx + bw + 5, y1, bx, ty, spd, 4f));
    }

    /**
     * Vertical counterpart of sideWalls: one bullet from above or below the box, aimed at a random
     * x on the opposite horizontal edge.
     */
    private static void topBottom(int t, int bx, int by, int bw, int bh, List<Bullet> out) {
        if (t % (4 + RNG.nextInt(3)) != 0) return;
        boolean top = RNG.nextBoolean();
        float x = bx + RNG.nextFloat() * bw, ty = by + RNG.nextFloat() * bh;
        float spd = 2.0f + RNG.nextFloat() * 0.6f;
        if (top) out.add(aimed(x, by - 5, bx + RNG.nextFloat() * bw, by + bh, spd, 4f));
        else     out.add(aimed(x, by + bh + 5, bx + RNG.nextFloat() * bw, by, spd, 4f));
    }

    /**
     * Same spawn as rainfall but with a divisor of 2 or 3, so it fires somewhat more often.
     */
    private static void zigzagRain(int t, int bx, int by, int bw, List<Bullet> out) {
        if (t % (2 + RNG.nextInt(2)) != 0) return;
        spawnRandomEdgeBullet(bx, by, bw, bw, 1.8f + RNG.nextFloat() * 0.8f, 4f, out);
    }

    /**
     * Drops a bullet from above the box whose horizontal speed is proportional to the gap to the
     * soul x, jittered by up to 10 units. Example: spawn x 50 and target 110 give vx = (110 - 50)
     * * 0.015 = 0.9, so bullets farther from the target drift sideways faster.
     */
    private static void funnel(int t, int bx, int by, int bw, float sx, List<Bullet> out) {
        if (t % (3 + RNG.nextInt(3)) != 0) return;
        float spx = bx + RNG.nextFloat() * bw;
        float spd = 1.8f + RNG.nextFloat() * 0.6f;
        Bullet b = mk(spx, by - 5, 0, spd, 4f);
        float targetX = sx + (RNG.nextFloat() - 0.5f) * 20f;
        b.vx = (targetX - spx) * 0.015f;
        out.add(b);
    }

    /**
     * Launches a bullet from a random height just outside the left or right side, moving inward
     * with an upward vy of -2.0 to -2.8 and a positive ay of 0.10 to 0.15.
     */
    private static void arcing(int t, int bx, int by, int bw, int bh, List<Bullet> out) {
        if (t % (6 + RNG.nextInt(5)) != 0) return;
        boolean left = RNG.nextBoolean();
        float startX = left ? bx - 5 : bx + bw + 5;
        float startY = by + RNG.nextFloat() * bh;
        float vx = left ? 1.8f + RNG.nextFloat() * 0.6f : -(1.8f + RNG.nextFloat() * 0.6f);
        Bullet b = mk(startX, startY, vx, -(2.0f + RNG.nextFloat() * 0.8f), 5f);
        b.ay = 0.1f + RNG.nextFloat() * 0.05f;
        out.add(b);
    }

    /**
     * One bullet per firing tick, in a fully random direction from within 10 units of the centre;
     * with a divisor of 2 or 3 this streams bullets outward almost continuously.
     */
    private static void doubleSpiral(int t, float cx, float cy, List<Bullet> out) {
        if (t % (2 + RNG.nextInt(2)) != 0) return;
        float ox = cx + (RNG.nextFloat() - 0.5f) * 20f;
        float oy = cy + (RNG.nextFloat() - 0.5f) * 20f;
        double a = RNG.nextDouble() * 2 * Math.PI;
        out.add(mk(ox, oy, (float) Math.cos(a) * 2.2f, (float) Math.sin(a) * 2.2f, 4f));
    }

    /**
     * Six bullets at 2.5 from a random origin kept 15 units inside each box edge; bw and bh must
     * be at least 30 for the inset range to stay non-negative.
     */
    private static void randomBurst(int t, int bx, int by, int bw, int bh, List<Bullet> out) {
        if (t % (10 + RNG.nextInt(6)) != 0) return;
        float ox = bx + 15 + RNG.nextFloat() * (bw - 30);
        float oy = by + 15 + RNG.nextFloat() * (bh - 30);
        float rot = RNG.nextFloat() * (float) (Math.PI * 2);
        int n = 6;
        for (int i = 0; i < n; i++) {
            double a = 2 * Math.PI * i / n + rot;
            out.add(mk(ox, oy, (float) Math.cos(a) * 2.5f, (float) Math.sin(a) * 2.5f, 4f));
        }
    }

    /**
     * Every 6th tick one bullet from a random edge, moving inward at 1.5 to 3.0 with sideways
     * drift within plus or minus 1.5, at a random size from 4 to 6.
     */
    private static void chaos(int t, int bx, int by, int bw, int bh, float sx, float sy, List<Bullet> out) {
        if (t % 6 != 0) return;
        int edge = RNG.nextInt(4);
        float x, y, vx, vy;
        switch (edge) {
            case 0: x = bx + RNG.nextFloat() * bw; y = by - 5;
                vx = (RNG.nextFloat() - 0.5f) * 3.0f;
                vy = 1.5f + RNG.nextFloat() * 1.5f; break;
            case 1: x = bx + RNG.nextFloat() * bw; y = by + bh + 5;
                vx = (RNG.nextFloat() - 0.5f) * 3.0f;
                vy = -(1.5f + RNG.nextFloat() * 1.5f); break;
            case 2: x = bx - 5; y = by + RNG.nextFloat() * bh;
                vx = 1.5f + RNG.nextFloat() * 1.5f;
                vy = (RNG.nextFloat() - 0.5f) * 3.0f; break;
            default: x = bx + bw + 5; y = by + RNG.nextFloat() * bh;
                vx = -(1.5f + RNG.nextFloat() * 1.5f);
                vy = (RNG.nextFloat() - 0.5f) * 3.0f; break;
        }
        out.add(mk(x, y, vx, vy, 4f + RNG.nextFloat() * 2f));
    }

    /**
     * Every 20th tick emits a ring whose radius and bullet count grow with the ring number t / 20.
     * Example: t 0 gives radius 15 and 12 bullets; t 40 gives ring 2, radius 35 and 20 bullets.
     * There is no upper cap, so the count keeps rising as the tick grows.
     */
    private static void fireRings(int t, float cx, float cy, List<Bullet> out) {
        if (t % 20 == 0) {
            int ring = t / 20;
            float radius = 15 + ring * 10;
            int count = 12 + ring * 4;
            float ox = cx + (RNG.nextFloat() - 0.5f) * 24f;
            float oy = cy + (RNG.nextFloat() - 0.5f) * 24f;
            float rot = RNG.nextFloat() * (float) (Math.PI * 2);
            for (int i = 0; i < count; i++) {
                float angle = (float) (i * 2 * Math.PI / count) + rot;
                float x = ox + (float) Math.cos(angle) * radius;
                float y = oy + (float) Math.sin(angle) * radius;
                float vx = (float) Math.cos(angle) * 1.2f;
                float vy = (float) Math.sin(angle) * 1.2f;
                out.add(mk(x, y, vx, vy, 5f));
            }
        }
    }

    /**
     * Two streams rise from just below the box: a size 6 bullet every 8 ticks, and a faster size 4
     * bullet when t modulo 12 is 6. They never share a tick, since the first needs t divisible by
     * 4 and the second leaves remainder 2 modulo 4.
     */
    private static void flameWave(int t, float bx, float by, float bw, float bh, List<Bullet> out) {
        if (t % 8 == 0) {
            float x = bx + RNG.nextFloat() * bw;
            float y = by + bh + 5;
            float vx = (RNG.nextFloat() - 0.5f) * 1.8f;
            float vy = -2.5f - RNG.nextFloat() * 1.0f;
            out.add(mk(x, y, vx, vy, 6f));
        }
        if (t % 12 == 6) {
            float x = bx + RNG.nextFloat() * bw;
            float y = by + bh + 5;
            float vy = -3.0f;
            out.add(mk(x, y, (RNG.nextFloat() - 0.5f) * 1.0f, vy, 4f));
        }
    }

    /**
     * Icicles fall from 10 units above the box: a small slow one every 12 ticks and a larger
     * faster one when t modulo 20 is 10. By the same modulo 4 argument as flameWave, the two never
     * fall on the same tick.
     */
    private static void iciclesFall(int t, float bx, float by, float bw, List<Bullet> out) {
        if (t % 12 == 0) {
            float x = bx + RNG.nextFloat() * bw;
            float y = by - 10;
            out.add(mk(x, y, (RNG.nextFloat() - 0.5f) * 0.4f, 1.7f + RNG.nextFloat() * 0.6f, 3f));
        }
        if (t % 20 == 10) {
            float x = bx + RNG.nextFloat() * bw;
            float y = by - 10;
            out.add(mk(x, y, (RNG.nextFloat() - 0.5f) * 0.6f, 2.2f + RNG.nextFloat() * 0.6f, 4f));
        }
    }

    /**
     * Every 18 ticks fires a fan of 7 bullets from one point 15 units above the box, toward a
     * random target between 30 and 70 percent of the box height.
     */
    private static void frozenGrid(int t, float bx, float by, float bw, float bh, List<Bullet> out) {
        if (t % 18 == 0) {
            float spawnX = bx + RNG.nextFloat() * bw;
            float spawnY = by - 15;
            float targetX = bx + RNG.nextFloat() * bw;
            float targetY = by + bh * (0.3f + RNG.nextFloat() * 0.4f);

            int count = 7;
            for (int i = 0; i < count; i++) {
                // count / 2 is integer 3, so the offsets run from -3 to 3 steps and the middle
                // bullet (i of 3) aims exactly at the target. Each bullet draws its own step from
                // 0.22 to 0.28 radians, so the fan is slightly uneven. Example: i of 0 with step
                // 0.25 sits 0.75 radians off the base angle.
                float angleOffset = (i - count/2) * (0.22f + RNG.nextFloat() * 0.06f);
                float dx = targetX - spawnX;
                float dy = targetY - spawnY;
                float baseAngle = (float) Math.atan2(dy, dx);
                float finalAngle = baseAngle + angleOffset;

                // Speed is also drawn per bullet, so the fan's bullets separate as they travel.
                float speed = 2.0f + RNG.nextFloat() * 0.4f;
                float vx = (float) Math.cos(finalAngle) * speed;
                float vy = (float) Math.sin(finalAngle) * speed;

                out.add(mk(spawnX, spawnY, vx, vy, 4f));
            }
        }
    }

    /**
     * Horizontal bullets from the left or right of the box; this method takes no width, so the
     * right-hand spawn x is a fixed bx plus 165.
     */
    private static void vineGrowth(int t, float bx, float by, float bh, List<Bullet> out) {
        if (t % 10 == 0) {
            boolean fromLeft = RNG.nextBoolean();
            float y = by + RNG.nextFloat() * bh;
            if (fromLeft) {
                out.add(mk(bx - 5, y, 1.4f + RNG.nextFloat() * 0.4f, (RNG.nextFloat() - 0.5f) * 0.6f, 5f));
            } else {
                out.add(mk(bx + 165, y, -(1.4f + RNG.nextFloat() * 0.4f), (RNG.nextFloat() - 0.5f) * 0.6f, 5f));
            }
        }
        // A second, slower stream at speed 1.2. It can coincide with the first, for example at t
        // of 20, where both t % 10 == 0 and t % 15 == 5 hold.
        if (t % 15 == 5) {
            float y = by + RNG.nextFloat() * bh;
            float side = RNG.nextBoolean() ? -5 : 165;
            float vx = side < 0 ? 1.2f : -1.2f;
            float vy = (RNG.nextFloat() - 0.5f) * 1.0f;
            out.add(mk(bx + side, y, vx, vy, 4f));
        }
    }

    /**
     * Every 5th tick places one bullet on a circle around a jittered centre, drifting outward at
     * 0.7. The angle moves by PI/4 per firing, with its sign flipped on alternate firings, and the
     * radius 18 + (t % 80) * 0.85 ramps from 18 to 81.75 then resets. Example: t of 10 gives dir
     * 1, an angle of PI/2 plus up to 0.3, and radius 26.5.
     */
    private static void petalSpiral(int t, float cx, float cy, List<Bullet> out) {
        if (t % 5 == 0) {
            float dir = ((t / 5) % 2 == 0) ? 1f : -1f;
            float angle = (float) (t * Math.PI / 20.0) * dir + RNG.nextFloat() * 0.3f;
            float radius = 18 + (t % 80) * 0.85f;
            float ox = cx + (RNG.nextFloat() - 0.5f) * 16f;
            float oy = cy + (RNG.nextFloat() - 0.5f) * 16f;
            float x = ox + (float) Math.cos(angle) * radius;
            float y = oy + (float) Math.sin(angle) * radius;
            float vx = (float) Math.cos(angle) * 0.7f;
            float vy = (float) Math.sin(angle) * 0.7f;
            out.add(mk(x, y, vx, vy, 5f));
        }
    }

    /**
     * Every 30 ticks, 16 bullets leave one origin near the centre, all sharing a single speed of
     * 0.5 to 1.5, so they stay a tight expanding ring.
     */
    private static void voidPulse(int t, float cx, float cy, List<Bullet> out) {
        if (t % 30 == 0) {
            int count = 16;
            float ox = cx + (RNG.nextFloat() - 0.5f) * 30f;
            float oy = cy + (RNG.nextFloat() - 0.5f) * 30f;
            float rot = RNG.nextFloat() * (float) (Math.PI * 2);
            float speed = 0.5f + RNG.nextFloat() * 1.0f;
            for (int i = 0; i < count; i++) {
                float angle = (float) (i * 2 * Math.PI / count) + rot;
                float vx = (float) Math.cos(angle) * speed;
                float vy = (float) Math.sin(angle) * speed;
                out.add(mk(ox, oy, vx, vy, 3f));
            }
        }
    }

    /**
     * Unlike the edge patterns, each bullet appears at a random point inside the box itself and
     * moves in a random direction at 1.0 to 2.2.
     */
    private static void shadowSnake(int t, float bx, float by, float bw, float bh, List<Bullet> out) {
        if (t % 4 == 0) {
            float x = bx + RNG.nextFloat() * bw;
            float y = by + RNG.nextFloat() * bh;
            double ang = RNG.nextDouble() * 2 * Math.PI;
            float spd = 1.0f + RNG.nextFloat() * 1.2f;
            float vx = (float) Math.cos(ang) * spd;
            float vy = (float) Math.sin(ang) * spd;
            out.add(mk(x, y, vx, vy, 4f));
        }
    }

    /**
     * Every 8 ticks fires a straight line of small bullets from outside the box, all at one speed
     * of 4 to 5: 15 in a row horizontally or 12 in a column vertically, spaced 6 apart.
     */
    private static void lightBeams(int t, float bx, float by, float bw, float bh, List<Bullet> out) {
        if (t % 8 == 0) {
            boolean horizontal = RNG.nextBoolean();
            float speed = 4.0f + RNG.nextFloat() * 1.0f;
            if (horizontal) {
                boolean fromLeft = RNG.nextBoolean();
                float y = by + RNG.nextFloat() * bh;
                float vx = fromLeft ? speed : -speed;
                float startX = fromLeft ? bx - 10 : bx + bw + 10;
                for (int i = 0; i < 15; i++) {
                    // Each later bullet is pushed further back behind the start, away from the
                    // box, so the line enters head first and keeps its 6-unit spacing because all
                    // share one velocity.
                    out.add(mk(startX - (fromLeft ? i * 6 : -i * 6), y, vx, 0, 3f));
                }
            } else {
                boolean fromTop = RNG.nextBoolean();
                float x = bx + RNG.nextFloat() * bw;
                float vy = fromTop ? speed : -speed;
                float startY = fromTop ? by - 10 : by + bh + 10;
                for (int i = 0; i < 12; i++) {
                    out.add(mk(x, startY - (fromTop ? i * 6 : -i * 6), 0, vy, 3f));
                }
            }
        }
        // A diagonal line of 10 bullets from a random corner, 20 units out on both axes, moving at
        // 0.7 times a 3.6 to 4.4 speed per axis. It never shares a tick with the block above,
        // because t % 20 == 10 leaves remainder 2 modulo 4.
        if (t % 20 == 10) {
            float diagSpeed = 3.6f + RNG.nextFloat() * 0.8f;
            int corner = RNG.nextInt(4);
            float startX, startY, vx, vy;
            switch (corner) {
                case 0 -> {
                    startX = bx - 20;  startY = by - 20;
                    vx = diagSpeed;     vy = diagSpeed; }
                case 1 -> {
                    startX = bx + bw + 20; startY = by - 20;
                    vx = -diagSpeed;    vy = diagSpeed; }
                case 2 -> {
                    startX = bx - 20;  startY = by + bh + 20;
                    vx = diagSpeed;     vy = -diagSpeed; }
                default -> {
                    startX = bx + bw + 20; startY = by + bh + 20;
                    vx = -diagSpeed;    vy = -diagSpeed; }
            }
            // The steps point opposite to the velocity, so each following bullet sits 8 units
            // further back on both axes, trailing the head.
            float stepX = vx > 0 ? -8 : 8;
            float stepY = vy > 0 ? -8 : 8;
            for (int i = 0; i < 10; i++) {
                out.add(mk(startX + i * stepX, startY + i * stepY, vx * 0.7f, vy * 0.7f, 3f));
            }
        }
    }

    /**
     * Only at tick 0 does this lay out 16 motionless bullets on a radius 55 circle around the box
     * centre; their zero velocity stays zero under speed scaling. From t of 5, every 14 ticks, 2
     * to 4 bullets appear 55 to 70 units from the soul point in random directions and fly straight
     * at it.
     */
    private static void holyCircle(int t, float cx, float cy, float scx, float scy, List<Bullet> out) {
        if (t == 0) {
            float rotOffset = RNG.nextFloat() * (float) (Math.PI * 2);
            float radius = 55f;
            int count = 16;
            for (int i = 0; i < count; i++) {
                float a = rotOffset + (float) (i * 2 * Math.PI / count);
                float x = cx + (float) Math.cos(a) * radius;
                float y = cy + (float) Math.sin(a) * radius;
                out.add(mk(x, y, 0, 0, 4f));
            }
        }
        if (t % 14 == 5) {
            float speed = 1.8f + RNG.nextFloat() * 0.6f;
            int shots = 2 + RNG.nextInt(3);
            for (int i = 0; i < shots; i++) {
                double ang = RNG.nextDouble() * 2 * Math.PI;
                float dist = 55f + RNG.nextFloat() * 15f;
                float startX = scx + (float) Math.cos(ang) * dist;
                float startY = scy + (float) Math.sin(ang) * dist;
                out.add(aimed(startX, startY, scx, scy, speed, 5f));
            }
        }
    }

    /**
     * Every 15 ticks four bullets form an X, at 45 degrees plus multiples of 90 and then turned by
     * a random rotation, from within 10 units of the centre.
     */
    private static void simpleX(int t, float cx, float cy, List<Bullet> out) {
        if (t % 15 == 0) {
            float rot = RNG.nextFloat() * (float) (Math.PI * 2);
            float ox = cx + (RNG.nextFloat() - 0.5f) * 20f;
            float oy = cy + (RNG.nextFloat() - 0.5f) * 20f;
            for (int i = 0; i < 4; i++) {
                float angle = (float) (Math.PI / 4 + i * Math.PI/2) + rot;
                float vx = (float) Math.cos(angle) * 1.6f;
                float vy = (float) Math.sin(angle) * 1.6f;
                out.add(mk(ox, oy, vx, vy, 5f));
            }
        }
    }

    /**
     * Every 20 ticks a slow ring of 8 bullets at 1.1, with random rotation, from within 10 units
     * of the centre.
     */
    private static void basicPulse(int t, float cx, float cy, List<Bullet> out) {
        if (t % 20 == 0) {
            int count = 8;
            float rot = RNG.nextFloat() * (float) (Math.PI * 2);
            float ox = cx + (RNG.nextFloat() - 0.5f) * 20f;
            float oy = cy + (RNG.nextFloat() - 0.5f) * 20f;
            for (int i = 0; i < count; i++) {
                float angle = (float) (i * 2 * Math.PI / count) + rot;
                float vx = (float) Math.cos(angle) * 1.1f;
                float vy = (float) Math.sin(angle) * 1.1f;
                out.add(mk(ox, oy, vx, vy, 5f));
            }
        }
    }

    /**
     * Every 18 ticks fires pairs from the left and right box edges at 20, 50 and 80 percent of the
     * height: six bullets aimed at the soul point. They start on the edge itself, not 5 units
     * outside as most patterns do.
     */
    private static void antonioPincer(int t, float bx, float by, float bw, float bh,
                                      float sx, float sy, List<Bullet> out) {
        if (t % 18 == 0) {
            int rows = 3;
            for (int r = 0; r < rows; r++) {
                float y = by + bh * (0.2f + r * 0.3f);
                out.add(aimed(bx, y, sx, sy, 1.4f, 5f));
                out.add(aimed(bx + bw, y, sx, sy, 1.4f, 5f));
            }
        }
    }

    /**
     * Every 12 ticks drops a row of 5 bullets from the top edge at speed 1.2. The columns span bx
     * to bx + bw inclusive, and on odd volleys (t / 12 odd) the row shifts right by bw / 10.
     * Example: bw of 160 gives columns at offsets 0, 40, 80, 120 and 160, or 16 to 176 on odd
     * volleys, placing the last one past the right edge.
     */
    private static void antonioMarch(int t, float bx, float by, float bw, float bh,
                                     List<Bullet> out) {
        if (t % 12 == 0) {
            int cols = 5;
            float offset = ((t / 12) % 2) * (bw / (cols * 2));
            for (int c = 0; c < cols; c++) {
                float x = bx + bw * c / (cols - 1f) + offset;
                out.add(mk(x, by, 0, 1.2f, 4f));
            }
        }
    }

    /**
     * Every 8 ticks fires three bullets from the exact box centre along the line to the soul point
     * at 1.8. They are fanned sideways by the perpendicular vector times -spread, 0 and +spread.
     */
    private static void antonioTantrum(int t, float cx, float cy, float sx, float sy,
                                       List<Bullet> out) {
        if (t % 8 == 0) {
            // t is a multiple of 8 here, so t % 3 cycles 0, 2, 1, giving spread -0.3, 0.3 and 0
            // over each 24 ticks; at spread 0 all three bullets coincide.
            float spread = ((t % 3) - 1) * 0.3f;
            float dx = sx - cx, dy = sy - cy;
            float len = (float) Math.sqrt(dx * dx + dy * dy);
            // Avoids dividing by zero when the soul point sits on the centre; the direction then
            // stays the raw small offset.
            if (len < 0.01f) len = 1f;
            float nx = dx / len, ny = dy / len;
            float px = -ny, py = nx;
            for (int i = -1; i <= 1; i++) {
                float vx = nx * 1.8f + px * i * spread;
                float vy = ny * 1.8f + py * i * spread;
                out.add(mk(cx, cy, vx, vy, 4f));
            }
        }
    }

    /**
     * Every 25 ticks, six bullets spaced evenly along the bottom edge, corners included, rise at
     * 1.5 to 2.3 with slight sideways drift.
     */
    private static void antonioStomp(int t, float bx, float by, float bw, float bh,
                                     List<Bullet> out) {
        if (t % 25 == 0) {
            int count = 6;
            float bottom = by + bh;
            for (int i = 0; i < count; i++) {
                float x = bx + bw * i / (count - 1f);
                float vy = -1.5f - RNG.nextFloat() * 0.8f;
                float vx = (RNG.nextFloat() - 0.5f) * 0.6f;
                out.add(mk(x, bottom, vx, vy, 5f));
            }
        }
    }

    /**
     * Uniform pick among the four patterns numbered 32 to 35.
     */
    public static int getAntonioPattern(Random rng) {
        int[] patterns = {32, 33, 34, 35};
        return patterns[rng.nextInt(patterns.length)];
    }

    /**
     * Uniform pick among the six patterns numbered 36 to 41.
     */
    public static int getKrisPattern(Random rng) {
        int[] patterns = {36, 37, 38, 39, 40, 41};
        return patterns[rng.nextInt(patterns.length)];
    }

    /**
     * Creates an entry flagged by size 990, in which vx holds a type code and vy a coordinate; its
     * x and y are not set here. Callers pass type 1 a y coordinate (by plus a fraction of bh) and
     * type 2 an x coordinate, while types 3 and 4 get 0. The 990 size is what spawn checks to
     * leave these values unscaled.
     */
    private static Bullet krisMarker(int type, float pos) {
        Bullet b = new Bullet();
        b.size = 990f;
        b.vx = type;
        b.vy = pos;
        return b;
    }

    /**
     * Adds type 1 markers at ticks 0, 22, 44, 66 and 88, with rows at 20, 50, 80, 35 and 65
     * percent of the height. The three tick windows together cover 22 to 87, so an aimed shot
     * leaves the top centre at 25, 30 and so on up to 85.
     */
    private static void krisSlashFull(int t, float bx, float by, float bw, float bh,
                                      float sx, float sy, List<Bullet> out) {
        float[] rows = {0.2f, 0.5f, 0.8f, 0.35f, 0.65f};
        for (int i = 0; i < 5; i++) {
            if (t == i * 22) out.add(krisMarker(1, by + bh * rows[i]));
        }
        if (t > 21 && t < 44 && t % 5 == 0)
            out.add(aimed(bx + bw/2f, by - 5f, sx, sy, 1.6f, 4f));
        if (t > 43 && t < 66 && t % 5 == 0)
            out.add(aimed(bx + bw/2f, by - 5f, sx, sy, 1.6f, 4f));
        if (t > 65 && t < 88 && t % 5 == 0)
            out.add(aimed(bx + bw/2f, by - 5f, sx, sy, 1.6f, 4f));
    }

    /**
     * Adds type 2 markers at the five listed column fractions on ticks 0 to 88 in steps of 22,
     * plus a falling bullet at a random x on the top edge every 3rd tick from 24 to 87. The two
     * windows meet, so the rain is continuous over that span.
     */
    private static void krisSlashH(int t, float bx, float by, float bw, float bh,
                                   float sx, float sy, List<Bullet> out) {
        float[] cols = {0.25f, 0.75f, 0.5f, 0.15f, 0.85f};
        for (int i = 0; i < 5; i++) {
            if (t == i * 22) out.add(krisMarker(2, bx + bw * cols[i]));
        }
        if ((t > 21 && t < 44) || (t > 65 && t < 88)) {
            if (t % 3 == 0) out.add(mk(bx + RNG.nextFloat() * bw, by, 0, 1.6f, 4f));
        }
        if (t > 43 && t < 66) {
            if (t % 3 == 0) out.add(mk(bx + RNG.nextFloat() * bw, by, 0, 1.6f, 4f));
        }
    }

    /**
     * Alternates type 3 and type 4 markers every 22 ticks from 0 to 88, starting and ending with
     * type 3.
     */
    private static void krisSlashV(int t, float bx, float by, float bw, float bh,
                                   float sx, float sy, List<Bullet> out) {
        if (t == 0)  out.add(krisMarker(3, 0));
        if (t == 22) out.add(krisMarker(4, 0));
        if (t == 44) out.add(krisMarker(3, 0));
        if (t == 66) out.add(krisMarker(4, 0));
        if (t == 88) out.add(krisMarker(3, 0));
        // One tick before each later marker (21, 43, 65, 87), fires five bullets from the top
        // centre aimed at points 12 units apart, from 24 left to 24 right of the soul point.
        for (int base : new int[]{21, 43, 65, 87}) {
            if (t == base) {
                for (int i = -2; i <= 2; i++) {
                    out.add(aimed(bx + bw/2f, by - 5f, sx + i * 12, sy, 1.7f, 4f));
                }
            }
        }
    }

    /**
     * Adds both a type 3 and a type 4 marker at ticks 0, 30, 60 and 90.
     */
    private static void krisSlashDiag(int t, float bx, float by, float bw, float bh,
                                      float sx, float sy, List<Bullet> out) {
        if (t == 0)  { out.add(krisMarker(3, 0)); out.add(krisMarker(4, 0)); }
        if (t == 30) { out.add(krisMarker(3, 0)); out.add(krisMarker(4, 0)); }
        if (t == 60) { out.add(krisMarker(3, 0)); out.add(krisMarker(4, 0)); }
        if (t == 90) { out.add(krisMarker(3, 0)); out.add(krisMarker(4, 0)); }
        // t strictly between 21 and 30 and divisible by 3 means ticks 24 and 27. Each adds one
        // bullet moving right from the left edge and one moving left from the right edge, at
        // random heights; the 51 to 60 window gives ticks 54 and 57.
        if (t > 21 && t < 30 && t % 3 == 0) {
            out.add(mk(bx, by + RNG.nextFloat() * bh, 1.4f, 0, 4f));
            out.add(mk(bx + bw, by + RNG.nextFloat() * bh, -1.4f, 0, 4f));
        }
        if (t > 51 && t < 60 && t % 3 == 0) {
            out.add(mk(bx, by + RNG.nextFloat() * bh, 1.4f, 0, 4f));
            out.add(mk(bx + bw, by + RNG.nextFloat() * bh, -1.4f, 0, 4f));
        }
    }

    /**
     * Alternates type 1 row markers (30, 70 and 50 percent of height) with type 2 column markers
     * (30 and 70 percent of width) every 22 ticks from 0 to 88.
     */
    private static void krisSlashX(int t, float bx, float by, float bw, float bh,
                                   float sx, float sy, List<Bullet> out) {
        float[] hRows = {0.3f, 0.7f, 0.5f};
        float[] vCols = {0.3f, 0.7f};
        if (t == 0)  out.add(krisMarker(1, by + bh * hRows[0]));
        if (t == 22) out.add(krisMarker(2, bx + bw * vCols[0]));
        if (t == 44) out.add(krisMarker(1, by + bh * hRows[1]));
        if (t == 66) out.add(krisMarker(2, bx + bw * vCols[1]));
        if (t == 88) out.add(krisMarker(1, by + bh * hRows[2]));
        // base takes 21, 43, 65, 87 and 109. At each, six bullets leave the side edges at 25, 50
        // and 75 percent of the height, aimed at the soul point.
        for (int base = 21; base < 110; base += 22) {
            if (t == base) {
                for (int r = 0; r < 3; r++) {
                    float y = by + bh * (0.25f + r * 0.25f);
                    out.add(aimed(bx, y, sx, sy, 1.5f, 4f));
                    out.add(aimed(bx + bw, y, sx, sy, 1.5f, 4f));
                }
            }
        }
    }

    /**
     * Adds type 1 markers at 10, 30, 50, 70 and 90 percent of the height on ticks 0 to 88 in steps
     * of 22. Unlike the other Kris patterns, its rain and side shots are not windowed: every 4th
     * tick drops a bullet from the top edge, and every 8th tick adds one aimed shot from each
     * side, so t of 0 brings a marker and all three bullets.
     */
    private static void krisSlashSweep(int t, float bx, float by, float bw, float bh,
                                       float sx, float sy, List<Bullet> out) {
        for (int i = 0; i < 5; i++) {
            if (t == i * 22) out.add(krisMarker(1, by + bh * (0.1f + i * 0.2f)));
        }
        if (t % 4 == 0)
            out.add(mk(bx + RNG.nextFloat() * bw, by, (RNG.nextFloat() - 0.5f) * 0.6f, 1.3f, 4f));
        if (t % 8 == 0) {
            out.add(aimed(bx, by + RNG.nextFloat() * bh, sx, sy, 1.3f, 4f));
            out.add(aimed(bx + bw, by + RNG.nextFloat() * bh, sx, sy, 1.3f, 4f));
        }
    }
}
