/*
 * Builds one floor's tile grid from a seed and a floor number, and the same pair always gives the
 * same grid. generate places rooms that don't overlap, chains them with two-tile-wide L-shaped
 * hallways, and reconnects any room that a flood fill from the first room cannot reach. It then
 * adds walls above floor tiles, puts the start in the first room and the stairs in the last, and
 * scatters chests. isSolid answers movement queries on the finished grid.
 */
package com.dalraria.turnbattle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Random;
import java.util.Set;

public class DepthsDescentRoom {
    public static final int TILE_SIZE  = 16;
    public static final int ROOM_W     = 80;
    public static final int ROOM_H     = 56;
    public static final int TILE_VOID  = 0;
    public static final int TILE_FLOOR = 1;
    public static final int TILE_WALL  = 2;

    /**
     * Indexed [y][x], and every cell stays TILE_VOID (0) until generate writes a floor or a wall
     * into it.
     */
    public final int[][] tiles;
    /** Floor texture index 0–5 per tile (primary ~85%, accent ~15%). */
    public final int[][] floorTexture;

    /** Each entry: [tileX, tileY, 0]. */
    public final List<int[]> chestPositions = new ArrayList<>();

    public int stairsTx = -1, stairsTy = -1;
    public int playerStartTx, playerStartTy;
    /** All room rects for the minimap: {x, y, w, h}. */
    public final List<int[]> minimapRooms = new ArrayList<>();

    /**
     * A rectangle in tile units; icx/icy equal cx/cy for any width or height of 2 or more, which
     * every generated room has.
     */
    private static class Room {
        int x, y, w, h;
        Room(int x, int y, int w, int h) { this.x = x; this.y = y; this.w = w; this.h = h; }
        int cx()  { return x + w / 2; }
        int cy()  { return y + h / 2; }
        int icx() { return x + Math.max(1, w / 2); }
        int icy() { return y + Math.max(1, h / 2); }
    }

    public DepthsDescentRoom(long seed, int floor, boolean bossFloor) {
        tiles        = new int[ROOM_H][ROOM_W];
        floorTexture = new int[ROOM_H][ROOM_W];
        // Mixing the floor into the seed gives each floor of one run its own layout, while the
        // same seed and floor rebuild the same grid.
        generate(new Random(seed ^ (floor * 0x9E3779B97F4A7C15L)), floor, bossFloor);
    }

    private void generate(Random rng, int floor, boolean bossFloor) {
        int primary = rng.nextInt(6);
        // accent can never equal primary because 1 to 5 is added before wrapping: primary 4 with
        // nextInt 3 gives (4+1+3)%6 = 2.
        int accent  = (primary + 1 + rng.nextInt(5)) % 6;

        int numRooms = 7 + rng.nextInt(4);
        List<Room> rooms = new ArrayList<>();

        int attempts = 0;
        while (rooms.size() < numRooms && attempts < 500) {
            attempts++;
            int rw = 7  + rng.nextInt(9);
            int rh = 5  + rng.nextInt(7);
            // This leaves a margin at the grid edge: for rw 15, rx spans 2..62, so the room ends
            // by column 76 and later passes stay inside the 80 columns.
            int rx = 2  + rng.nextInt(Math.max(1, ROOM_W - rw - 4));
            int ry = 2  + rng.nextInt(Math.max(1, ROOM_H - rh - 4));
            boolean overlap = false;
            for (Room e : rooms) {
                // A candidate is rejected unless at least two empty tiles separate it from each
                // existing room along x or y.
                if (!(rx + rw + 1 < e.x || rx > e.x + e.w + 1
                        || ry + rh + 1 < e.y || ry > e.y + e.h + 1)) { overlap = true; break; }
            }
            if (!overlap) rooms.add(new Room(rx, ry, rw, rh));
        }
        // If no placement succeeds, a fixed 10x8 room is added so that the later rooms.get(0)
        // calls still work.
        if (rooms.isEmpty()) rooms.add(new Room(2, 2, 10, 8));

        for (Room r : rooms) {
            for (int y = r.y; y < r.y + r.h; y++) {
                for (int x = r.x; x < r.x + r.w; x++) {
                    tiles[y][x]        = TILE_FLOOR;
                    floorTexture[y][x] = rng.nextFloat() < 0.15f ? accent : primary;
                }
            }
            minimapRooms.add(new int[]{r.x, r.y, r.w, r.h});
        }

        for (int i = 0; i + 1 < rooms.size(); i++) {
            Room a = rooms.get(i), b = rooms.get(i + 1);
            carveHallway(a.icx(), a.icy(), b.icx(), b.icy(), rng, primary, accent);
        }

        // Connectivity repair
        boolean[] reached = bfsReachable(rooms);
        // Each unreached room is linked to the nearest reached earlier room by centre distance.
        // Room 0 is always reached, so the default bestJ of 0 is valid, and the fill is rerun so
        // later checks see the new hallway.
        for (int i = 1; i < rooms.size(); i++) {
            if (!reached[i]) {
                double best = Double.MAX_VALUE; int bestJ = 0;
                for (int j = 0; j < i; j++) {
                    if (!reached[j]) continue;
                    double d = Math.hypot(rooms.get(i).cx() - rooms.get(j).cx(),
                            rooms.get(i).cy() - rooms.get(j).cy());
                    if (d < best) { best = d; bestJ = j; }
                }
                Room a = rooms.get(bestJ), b = rooms.get(i);
                carveHallway(a.icx(), a.icy(), b.icx(), b.icy(), rng, primary, accent);
                reached = bfsReachable(rooms);
            }
        }

        // Wall tiles directly above floor tiles
        for (int y = 1; y < ROOM_H - 1; y++)
            for (int x = 1; x < ROOM_W - 1; x++)
                if (tiles[y][x] == TILE_VOID && tiles[y + 1][x] == TILE_FLOOR)
                    tiles[y][x] = TILE_WALL;

        // Player start = first room, stairs = last room
        playerStartTx = rooms.get(0).icx();
        // With a single room, the start and the stairs share the same tile.
        playerStartTy = rooms.get(0).icy();
        stairsTx      = rooms.get(rooms.size() - 1).icx();
        stairsTy      = rooms.get(rooms.size() - 1).icy();

        // Chests
        int chestCount = bossFloor ? 3 : 1 + rng.nextInt(2);
        // Start and stairs tiles are marked as used up front, so no chest lands on them.
        Set<Long> used = new HashSet<>();
        used.add(enc(playerStartTx, playerStartTy));
        used.add(enc(stairsTx, stairsTy));
        for (int ci = 0; ci < chestCount; ci++) {
            // Chests avoid the first and last room where possible: with 7 rooms roomIdx is 1..5;
            // with 2 rooms it is 1; with 1 room the min clamps it to 0.
            int roomIdx = 1 + rng.nextInt(Math.max(1, rooms.size() - 2));
            Room cr = rooms.get(Math.min(roomIdx, rooms.size() - 1));
            // Each chest gets up to 30 tries inside the room's border ring, and if every try hits
            // a used or non-floor tile that chest is dropped, so fewer may appear.
            for (int a = 0; a < 30; a++) {
                int cx = cr.x + 1 + rng.nextInt(Math.max(1, cr.w - 2));
                int cy = cr.y + 1 + rng.nextInt(Math.max(1, cr.h - 2));
                long k = enc(cx, cy);
                if (tiles[cy][cx] == TILE_FLOOR && !used.contains(k)) {
                    chestPositions.add(new int[]{cx, cy, 0});
                    used.add(k); break;
                }
            }
        }
    }

    /**
     * Runs a 4-neighbour flood fill over floor tiles from room 0's interior centre. A room counts
     * as reached if any of its tiles was visited, and room 0 is marked reached regardless.
     */
    private boolean[] bfsReachable(List<Room> rooms) {
        boolean[][] visited = new boolean[ROOM_H][ROOM_W];
        Queue<int[]> q = new LinkedList<>();
        int sx = rooms.get(0).icx(), sy = rooms.get(0).icy();
        if (tiles[sy][sx] == TILE_FLOOR) { visited[sy][sx] = true; q.add(new int[]{sx, sy}); }
        int[][] d4 = {{1,0},{-1,0},{0,1},{0,-1}};
        while (!q.isEmpty()) {
            int[] cur = q.poll();
            for (int[] d : d4) {
                int nx = cur[0] + d[0], ny = cur[1] + d[1];
                if (nx < 0 || nx >= ROOM_W || ny < 0 || ny >= ROOM_H) continue;
                if (visited[ny][nx] || tiles[ny][nx] != TILE_FLOOR) continue;
                visited[ny][nx] = true; q.add(new int[]{nx, ny});
            }
        }
        boolean[] reached = new boolean[rooms.size()];
        reached[0] = true;
        for (int i = 1; i < rooms.size(); i++) {
            Room r = rooms.get(i);
            outer: for (int ry = r.y; ry < r.y + r.h; ry++)
                for (int rx = r.x; rx < r.x + r.w; rx++)
                    if (visited[ry][rx]) { reached[i] = true; break outer; }
        }
        return reached;
    }

    /**
     * The coin flip decides whether the corridor's corner sits at (x2, y1) or at (x1, y2).
     */
    private void carveHallway(int x1, int y1, int x2, int y2, Random rng, int p, int a) {
        if (rng.nextBoolean()) {
            carveH(x1, x2, y1, p, a, rng); carveV(y1, y2, x2, p, a, rng);
        } else {
            carveV(y1, y2, x1, p, a, rng); carveH(x1, x2, y2, p, a, rng);
        }
    }

    /**
     * Carves rows y and y+1, clamped to the grid, so hallways are two tiles thick; only void cells
     * change, so room tiles keep their textures.
     */
    private void carveH(int x1, int x2, int y, int p, int a, Random rng) {
        for (int x = Math.max(0, Math.min(x1, x2)); x <= Math.min(ROOM_W - 1, Math.max(x1, x2)); x++)
            for (int dy = 0; dy < 2; dy++) {
                int ty = Math.max(0, Math.min(ROOM_H - 1, y + dy));
                if (tiles[ty][x] == TILE_VOID) {
                    tiles[ty][x] = TILE_FLOOR;
                    floorTexture[ty][x] = rng.nextFloat() < 0.15f ? a : p;
                }
            }
    }

    private void carveV(int y1, int y2, int x, int p, int a, Random rng) {
        for (int y = Math.max(0, Math.min(y1, y2)); y <= Math.min(ROOM_H - 1, Math.max(y1, y2)); y++)
            for (int dx = 0; dx < 2; dx++) {
                int tx = Math.max(0, Math.min(ROOM_W - 1, x + dx));
                if (tiles[y][tx] == TILE_VOID) {
                    tiles[y][tx] = TILE_FLOOR;
                    floorTexture[y][tx] = rng.nextFloat() < 0.15f ? a : p;
                }
            }
    }

    /**
     * Puts x in the bits above 16 and y in the low 16 bits, which stays unique here because y is
     * always below 56.
     */
    private static long enc(int x, int y) { return ((long) x << 16) | y; }

    /**
     * Coordinates outside the grid count as solid, and so do wall and void tiles.
     */
    public boolean isSolid(int tx, int ty) {
        if (tx < 0 || tx >= ROOM_W || ty < 0 || ty >= ROOM_H) return true;
        return tiles[ty][tx] != TILE_FLOOR;
    }
}
