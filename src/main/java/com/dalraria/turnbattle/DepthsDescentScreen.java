/*
 * Client-side dungeon floor view. Packet handlers feed it through the public methods: the room
 * grid, other players, encounters, chest results and the stairs vote. Each tick polls the
 * keyboard, moves the player against the 80x56 tile grid, reveals nearby tiles for the minimap and
 * sends the position to the server on every third movement step. Rendering draws the world in
 * layers around a camera centred on the player, then the HUD, the minimap and any open modal. Key
 * handling gives the text box first priority, then the stairs vote, then interact and exit; while
 * either modal is open, movement stops.
 */
package com.dalraria.turnbattle;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_1109;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Screen do jogador durante o Depths Descent.
 *
 * Sprites: usa mannequins existentes na resource pack (mannequin_idle_*, etc).
 * Tiles: usa as texturas do path do mundo (grass_block, dirt, etc) e o sculk para escadas.
 */
public class DepthsDescentScreen extends class_437 {

    // ── constantes ────────────────────────────────────────────────────────────
    private static final int TS      = 16;   // tile size
    /**
     * Pixels per tick along one axis; a diagonal step scales this to about 2.29 per axis so the
     * total stays 3.24.
     */
    private static final float MOVE_SPEED = 3.24f;
    /**
     * Horizontal inset used by collidesAt: on a 14px-wide sprite the hitbox spans from px+4 to
     * px+10.
     */
    private static final float CHAR_R = 4f;           // raio hitbox

    // ── sprites ───────────────────────────────────────────────────────────────
    private static final String[] IDLE = { "mannequin_idle_n","mannequin_idle_e","mannequin_idle_s","mannequin_idle_w" };
    /**
     * Rows are indexed by myDir (0 north, 1 east, 2 south, 3 west), the same as IDLE; the east and
     * west rows repeat one name, so those directions alternate between a single walk frame and
     * idle.
     */
    private static final String[][] WALK = {
        { "mannequin_walk1_n", "mannequin_walk2_n" },
        { "mannequin_walk_e",  "mannequin_walk_e"  },
        { "mannequin_walk1_s", "mannequin_walk2_s" },
        { "mannequin_walk_w",  "mannequin_walk_w"  },
    };
    // Sprites são 14x20 no spritesheet
    private static final int SPR_W = 14, SPR_H = 20;
    /**
     * Side of the square minimap in screen pixels; 80 columns give 1.125 px per tile horizontally
     * and 56 rows give about 1.607 vertically.
     */
    private static final int MINIMAP_SIZE = 90;          // px do minimap na tela
    /**
     * Each tick adds a 15x15 block of tiles centred on the player's tile.
     */
    private static final int DISCOVER_RADIUS = 7;        // tiles ao redor do jogador vistos
    /**
     * Keys are (tileX << 16) | tileY, packed the same way in method_25393 and renderMinimap; only
     * advanceToFloor clears the set.
     */
    private final java.util.Set<Long> discoveredTiles = new java.util.HashSet<>();
    // ── estado ────────────────────────────────────────────────────────────────
    public int[][] tiles, floorTexture;
    /**
     * Each entry is {tileX, tileY, opened}, where opened is 0 for closed and 1 once
     * showChestResult marks it; the list index is the id sent in DD_CHEST_OPEN.
     */
    public final List<int[]> chestPositions = new ArrayList<>();
    /**
     * -1 means the floor has no stairs; renderStairs, renderMinimap and tryInteract test only
     * stairsTx.
     */
    public int stairsTx = -1, stairsTy = -1;
    public int currentFloor = 1;
    /**
     * bossFloor and bossDefeated together hide the stairs arrow and switch enemies to the boss
     * drawing; advanceToFloor resets bossDefeated to false.
     */
    public boolean bossFloor = false, bossDefeated = false;
    public String fountainKey = "";
    public SoulType mySoul = null;

    /**
     * Top-left of the sprite in world pixels, not its centre; the camera adds half the sprite size
     * to centre it.
     */
    public float posX, posY;
    /**
     * Index into IDLE/WALK; method_25393 sets 0 for up, 2 for down, 3 for left and 1 for right.
     */
    public int   myDir = 2;       // 2=south
    private boolean moving = false;
    /**
     * animFrame cycles 0..3, moving one step every 5 ticks; getSprite shows a walk frame only on
     * the odd values.
     */
    private int   animFrame = 0, globalTick = 0;

    // ── outros jogadores ──────────────────────────────────────────────────────
    record OtherPlayer(java.util.UUID uuid, float px, float py, int dir, boolean encounter, String name, SoulType soul) {}
    public final List<OtherPlayer> others = new ArrayList<>();

    // ── encontro ──────────────────────────────────────────────────────────────
    public boolean encounterActive = false;
    /**
     * Ticks since the last setEncounter call; it drives the pulse of the "!" over the player.
     */
    private int    encounterTick   = 0;
    public  int    encounterTimerSeconds = 30;
    /**
     * Each entry is {x, y} in world pixels, measured at the top-left of the enemy drawing.
     */
    public final List<float[]> enemyPositions = new ArrayList<>();

    // ── text box ──────────────────────────────────────────────────────────────
    private String  textBoxMsg        = null;
    /**
     * Close keys work only while this is true; textBoxIsChest makes closing a successful chest box
     * play the item sound.
     */
    private boolean textBoxWaitingClose = false;
    private boolean textBoxIsChest    = false;

    // ── stairs vote ───────────────────────────────────────────────────────────
    private boolean stairsVoteActive    = false;
    private int     stairsVoteFloor     = 0;
    private int     stairsVoteCursor    = 0;
    private boolean stairsVoteExhausted = false;

    // ── câmera ────────────────────────────────────────────────────────────────
    private int camX, camY;

    // ── floor texture list ────────────────────────────────────────────────────
    private static final String[] FLOOR_TEX = {
        "minecraft:textures/block/grass_block_top.png",
        "minecraft:textures/block/stone.png",
        "minecraft:textures/block/cobblestone.png",
        "minecraft:textures/block/glass.png",
        "minecraft:textures/block/dirt.png",
        "minecraft:textures/block/oak_planks.png",
    };

    // ── construtor ────────────────────────────────────────────────────────────
    public DepthsDescentScreen() {
        super(class_2561.method_43470("Depths Descent"));
    }

    @Override
    protected void method_25426() {
        // Resets the encounter only when a room is already loaded; the position is left as
        // initRoom set it.
        super.method_25426();
        // NÃO resetar posX/posY aqui — a posição vem de initRoom
        if (tiles != null) {
            encounterActive = false;
            encounterTick   = 0;
        }
    }

    // ── API pública chamada pelos packets ─────────────────────────────────────

    public void initRoom(int[][] tiles, int[][] floorTex, List<int[]> chests,
                          int stx, int sty, int floor, boolean boss,
                          float startPx, float startPy, String key, SoulType soul) {
        // The tile and texture arrays are kept by reference, not copied.
        this.tiles        = tiles;
        this.floorTexture = floorTex;
        chestPositions.clear();
        // Each chest is copied into a fresh 3-int array, so marking it opened later does not touch
        // the caller's data; each source entry needs at least three values.
        for (int[] c : chests) chestPositions.add(new int[]{ c[0], c[1], c[2] });
        stairsTx = stx; stairsTy = sty;
        currentFloor = floor; bossFloor = boss;
        posX = startPx; posY = startPy;
        fountainKey = key; mySoul = soul;
    }

    public void updateOtherPlayers(List<OtherPlayer> list) {
        // Replaces the whole list, so a player missing from an update disappears at once.
        others.clear(); others.addAll(list);
    }

    public void setEncounter(boolean active) {
        encounterActive = active;
        // Restarting the counter makes each new encounter pulse from zero; the sound plays only
        // when activating and only if the client is present.
        encounterTick   = 0;
        if (active && field_22787 != null) {
            field_22787.method_1483().method_4873(
                class_1109.method_4758(TurnBattleSounds.SND_B, 1.0f));
        }
    }

    public void showChestResult(int idx, boolean hasRoom, String itemName, int count) {
        // An out-of-range index still shows the message but marks no chest as opened.
        if (idx >= 0 && idx < chestPositions.size()) chestPositions.get(idx)[2] = 1;
        // The "You don't" prefix of the failure text is what method_25404 checks to skip the item
        // sound on close.
        textBoxMsg = hasRoom
            ? "You got " + count + "x " + itemName + "!"
            : "You don't have any room in your inventory.";
        textBoxWaitingClose = true;
        textBoxIsChest      = true;
        if (field_22787 != null)
            field_22787.method_1483().method_4873(
                class_1109.method_4758(TurnBattleSounds.SND_CHESTOPEN, 1.0f));
    }

    public void showStairsVote(int floor, boolean boss, boolean exhausted) {
        stairsVoteActive    = true;
        stairsVoteFloor     = floor;
        // The cursor always starts on "Continue" when a vote opens.
        stairsVoteCursor    = 0;
        stairsVoteExhausted = exhausted;
    }

    public void advanceToFloor(int floor, float spawnPx, float spawnPy) {
        currentFloor  = floor;
        // Every floor divisible by 5 is a boss floor, for example 5, 10 and 15.
        bossFloor     = floor % 5 == 0;
        stairsVoteActive = false;
        chestPositions.clear();
        // The stairs stay hidden until initRoom sends new ones; tiles and floorTexture are not
        // replaced here, so the old layout stays in place until then.
        stairsTx = -1; stairsTy = -1;
        posX = spawnPx; posY = spawnPy;
        myDir = 2;
        enemyPositions.clear();
        discoveredTiles.clear();    // reseta o mapa ao mudar de andar
        bossDefeated = false;
    }

    // ── fundo vazio (o fundo preto é desenhado no render) ─────────────────────
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {}
    // ── update ────────────────────────────────────────────────────────────────

    @Override
    public void method_25393() {
        // Order matters: the counters and the tile reveal run every tick, even while a modal or
        // encounter blocks movement.
        globalTick++;
        if (encounterActive) encounterTick++;
        // For example, tick 12 gives 12/5 = 2, so frame 2; tick 27 gives 5 % 4 = 1, so frame 1.
        animFrame = (globalTick / 5) % 4;
        // revela tiles ao redor do jogador
        if (tiles != null) {
            // The tile under the sprite's top-left corner; for example, posX 100 gives cx 6.
            int cx = (int)(posX / TS), cy = (int)(posY / TS);
            for (int dy = -DISCOVER_RADIUS; dy <= DISCOVER_RADIUS; dy++)
                for (int dx = -DISCOVER_RADIUS; dx <= DISCOVER_RADIUS; dx++)
                    discoveredTiles.add((long)(cx+dx) << 16 | (cy+dy));
        }
        // Modals and encounters force the idle sprite by clearing moving before returning.
        if (encounterActive || textBoxMsg != null || stairsVoteActive) { moving = false; return; }
        if (tiles == null) { moving = false; return; }

        // Key state is polled directly each tick, so a held key keeps moving the player without
        // repeat events; a value of 1 means pressed.
        long win = class_310.method_1551().method_22683().method_4490();
        float dx = 0f, dy = 0f;
        // Up is checked before down, so up wins if both are held; the horizontal check runs after
        // it, so on a diagonal myDir ends facing east or west.
        if      (org.lwjgl.glfw.GLFW.glfwGetKey(win, 87) == 1 || org.lwjgl.glfw.GLFW.glfwGetKey(win, 265) == 1) { dy = -MOVE_SPEED; myDir=0; }
        else if (org.lwjgl.glfw.GLFW.glfwGetKey(win, 83) == 1 || org.lwjgl.glfw.GLFW.glfwGetKey(win, 264) == 1) { dy =  MOVE_SPEED; myDir=2; }
        if      (org.lwjgl.glfw.GLFW.glfwGetKey(win, 65) == 1 || org.lwjgl.glfw.GLFW.glfwGetKey(win, 263) == 1) { dx = -MOVE_SPEED; myDir=3; }
        else if (org.lwjgl.glfw.GLFW.glfwGetKey(win, 68) == 1  || org.lwjgl.glfw.GLFW.glfwGetKey(win, 262) == 1) { dx =  MOVE_SPEED; myDir=1; }

        if (dx == 0 && dy == 0) { moving = false; return; }
        // 0.7071 is about 1/√2, which keeps diagonal speed equal to straight speed: 3.24 × 0.7071
        // ≈ 2.29 per axis.
        if (dx != 0 && dy != 0) { dx *= 0.7071f; dy *= 0.7071f; }
        tryMove(dx, dy);
    }

    private float distWalked = 0f;
    private static final float ENCOUNTER_DIST = 220f;
    private int syncThrottle = 0;

    private void tryMove(float dx, float dy) {
        // The axes are tested separately, X first and then Y at the updated X, so blocked on one
        // axis the player still slides along the wall.
        float nx = posX + dx, ny = posY + dy;
        if (!collidesAt(nx, posY)) posX = nx;
        if (!collidesAt(posX, ny)) posY = ny;
        // moving follows the requested step, not the distance actually covered, so pushing into a
        // wall still animates.
        float moved = (float)Math.sqrt(dx*dx + dy*dy);
        moving = moved > 0.1f;
        // ── Clamp à borda do mapa (80x56 tiles de 16px) ──────────────────
        int worldW = 80 * TS; // 1280
        int worldH = 56 * TS; // 896
        posX = Math.max(0, Math.min(worldW - SPR_W, posX));
        posY = Math.max(0, Math.min(worldH - SPR_H, posY));
        // Sem encontros aleatórios — apenas sincroniza posição
        if (moved > 0.1f) {
            // Adds up the requested distance and wraps to 0 at 220 px; nothing in this method
            // starts an encounter from it.
            distWalked += moved;
            if (distWalked >= ENCOUNTER_DIST) {
                distWalked = 0;
            }
        }
        // Sincroniza posição com outros jogadores a cada 3 ticks de movimento
        syncThrottle++;
        if (syncThrottle >= 3) {
            syncThrottle = 0;
            class_2540 buf = PacketByteBufs.create();
            buf.method_52941(posX); buf.method_52941(posY); buf.method_53002(myDir);
            Net121.sendToServer(TurnBattleMod.DD_PLAYER_MOVE, buf);
        }
    }

    private boolean collidesAt(float px, float py) {
        // Tests four points over the lower half of the sprite, at x px+4 and px+10 and y py+10 and
        // py+18. For px 20, py 30 this gives tiles (1,2) and (1,3); any point off the 80x56 grid
        // or on a tile other than 1 blocks the move.
        float[] xs = { px + CHAR_R, px + SPR_W - CHAR_R };
        float[] ys = { py + SPR_H * 0.5f, py + SPR_H - 2f };
        for (float cx : xs) for (float cy : ys) {
            int tx = (int)(cx / TS), ty = (int)(cy / TS);
            if (tx < 0 || tx >= 80 || ty < 0 || ty >= 56 || tiles[ty][tx] != 1) return true;
        }
        return false;
    }

    // ── render ────────────────────────────────────────────────────────────────

    @Override
    public boolean method_25421() { return false; }

    @Override
    public boolean method_25422() { return false; }

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        // The screen is cleared to black every frame because the background method draws nothing.
        ctx.method_25294(0, 0, field_22789, field_22790, 0xFF000000);
        if (tiles == null) return;

        // Centres the camera on the sprite centre; with a width of 320 and posX 100, centerX is
        // 107 and camX is 53.
        float centerX = posX + SPR_W / 2f;
        float centerY = posY + SPR_H / 2f;
        camX = (int)(field_22789 / 2f - centerX);
        camY = (int)(field_22790 / 2f - centerY);

        // Drawn back to front: world layers first, then the HUD and minimap, then the modals on
        // top.
        renderTiles(ctx);
        renderChests(ctx);
        renderStairs(ctx);
        renderEnemies(ctx);
        renderOtherPlayers(ctx);
        renderMyPlayer(ctx);
        renderHUD(ctx);
        renderMinimap(ctx);
        if (textBoxMsg != null) renderTextBox(ctx);
        if (stairsVoteActive)   renderStairsVote(ctx);
    }

    // ── tiles via texturas do path do mundo ───────────────────────────────────
    private void renderTiles(class_332 ctx) {
        // Visible tile range from the camera offset, with one spare tile on the low side and two
        // on the high side, clamped to the grid.
        int minTx = Math.max(0, (-camX) / TS - 1);
        int maxTx = Math.min(80, (-camX + field_22789) / TS + 2);
        int minTy = Math.max(0, (-camY) / TS - 1);
        int maxTy = Math.min(56, (-camY + field_22790) / TS + 2);

        for (int ty = minTy; ty < maxTy; ty++) {
            for (int tx = minTx; tx < maxTx; tx++) {
                int t = tiles[ty][tx];
                if (t == 0) continue;
                int px = camX + tx * TS, py = camY + ty * TS;
                if (t == 1) {
                    // Floor: usa textura do path
                    int texIdx = floorTexture[ty][tx] % FLOOR_TEX.length;
                    String texPath = FLOOR_TEX[texIdx];
                    // Splits "namespace:path"; a string without a colon would fall back to the
                    // minecraft namespace.
                    String ns   = texPath.contains(":") ? texPath.split(":")[0] : "minecraft";
                    String file = texPath.contains(":") ? texPath.split(":")[1] : texPath;
                    try {
                        class_2960 id = class_2960.method_60655(ns, file);
                        // Usa 16x16 da textura (pode ter mais px, pega o 1o quadrado)
                        ctx.method_25290(id, px, py, 0, 0, TS, TS, TS, TS);
                    } catch (Exception e) {
                        // If the identifier cannot be built, a plain green-grey square is drawn
                        // instead.
                        ctx.method_25294(px, py, px+TS, py+TS, 0xFF556644);
                    }
                } else {
                    // Muro
                    ctx.method_25294(px, py, px+TS, py+TS, 0xFF1A1A2E);
                    // Walls are a dark fill with a lighter 2px strip along the top edge.
                    ctx.method_25294(px, py, px+TS, py+2, 0xFF3A3A5E);
                }
            }
        }
    }

    private void renderChests(class_332 ctx) {
        for (int[] c : chestPositions) {
            // c[2] is 0 until showChestResult marks the chest opened.
            String name = c[2] == 0 ? "chest_closed" : "chest_open";
            int px = camX + c[0] * TS, py = camY + c[1] * TS;
            // Chest usa tamanho 16x16 no spritesheet
            ctx.method_25293(
                class_2960.method_60655("turnbattle","textures/mannequin/"+name+".png"),
                px, py, 16, 16, 0, 0, 16, 16, 16, 16);
        }
    }

    private void renderStairs(class_332 ctx) {
        if (stairsTx < 0) return;
        int px = camX + stairsTx * TS, py = camY + stairsTy * TS;
        // Sculk como base da escada
        ctx.method_25293(
            class_2960.method_60655("minecraft","textures/block/sculk.png"),
            px, py, TS, TS, 0, 0, TS, TS, TS, TS);
        // On a boss floor the arrow over the stairs appears only after the boss is defeated.
        if (!bossFloor || bossDefeated)
            ctx.method_27534(field_22793, class_2561.method_43470("▼"), px+TS/2, py+2, 0xFFFFDD44);
    }

    /** Renderiza o mannequin do próprio jogador, sem tag de nome */
    private void renderMyPlayer(class_332 ctx) {
        class_2960 tid = getSprite(myDir, animFrame, moving);
        int px = camX + (int)posX, py = camY + (int)posY;
        drawMannequin(ctx, tid, px, py, mySoul);
        if (encounterActive) {
            // |sin(0.3t)| repeats about every 10.5 ticks, so alpha moves between 200 and 255 and
            // is ORed onto a red colour.
            float pulse = (float)Math.abs(Math.sin(encounterTick * 0.3));
            int   aCh   = (int)(200 + pulse * 55) << 24;
            ctx.method_27534(field_22793, class_2561.method_43470("!"), px+SPR_W/2, py-12, aCh | 0xFF2222);
        }
    }

    /** Renderiza os outros jogadores tingidos com a cor da alma */
    private void renderOtherPlayers(class_332 ctx) {
        for (OtherPlayer op : others) {
            // Pula o próprio jogador na lista (já desenhado por renderMyPlayer)
            if (field_22787 != null && field_22787.field_1724 != null && op.uuid().equals(field_22787.field_1724.method_5667())) continue;

            int px = camX + (int)op.px(), py = camY + (int)op.py();
            // Other players are always drawn with moving false, so they show only idle sprites.
            drawMannequin(ctx, getSprite(op.dir(), animFrame, false), px, py, op.soul());

            if (op.encounter())
                ctx.method_27534(field_22793, class_2561.method_43470("!"), px+SPR_W/2, py-12, 0xFFFF2222);
        }
    }

    /** Desenha o mannequin com cor da alma via RenderSystem shader color */
    private void drawMannequin(class_332 ctx, class_2960 tid, int px, int py, SoulType soul) {
        // Soul color como tint — usa RenderSystem.setShaderColor para mesma sprite
        float r = 1f, g = 1f, b = 1f;
        if (soul != null) {
            // Splits the 0xRRGGBB colour into 0..1 channels; for example, 0x33CC99 gives 0.2, 0.8
            // and 0.6.
            int c = soul.getColor();
            r = ((c >> 16) & 0xFF) / 255f;
            g = ((c >> 8)  & 0xFF) / 255f;
            b = (c & 0xFF) / 255f;
        }
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        // The tint multiplies the texture colours; resetting to white afterwards keeps later draws
        // untinted.
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(r, g, b, 1f);
        ctx.method_25293(tid, px, py, SPR_W, SPR_H, 0, 0, SPR_W, SPR_H, SPR_W, SPR_H);
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }

    /**
     * Draws a dark box ending 1px above topY, with the name centred inside it in the opaque soul
     * colour, or white if there is no soul.
     */
    private void renderNameTag(class_332 ctx, int cx, int topY, String name, SoulType soul) {
        int tw = field_22793.method_1727(name);
        ctx.method_25294(cx - tw/2 - 2, topY - 10, cx + tw/2 + 2, topY - 1, 0xAA000000);
        ctx.method_27535(field_22793, class_2561.method_43470(name), cx - tw/2, topY - 9,
            soul != null ? (0xFF000000 | soul.getColor()) : 0xFFFFFFFF);
    }

    private void renderEnemies(class_332 ctx) {
        for (int i = 0; i < enemyPositions.size(); i++) {
            float[] e = enemyPositions.get(i);
            int px = camX + (int)e[0], py = camY + (int)e[1];
            // While a boss floor is undefeated, every enemy entry is drawn with the boss look.
            if (bossFloor && !bossDefeated) {
                // ── Boss: bloco maior com coroa ──────────────────────────────
                // Corpo
                ctx.method_25294(px-4, py-4,   px+14, py+14,  0xFF220000);  // sombra/borda
                ctx.method_25294(px-3, py-3,   px+13, py+13,  0xFFBB0000);  // corpo vermelho escuro
                ctx.method_25294(px-2, py-2,   px+12, py+12,  0xFFEE0000);  // corpo vermelho claro
                // Coroa
                ctx.method_25294(px+0, py-7,   px+2, py-3,  0xFF880000); // ponta esquerda
                ctx.method_25294(px+4, py-9,   px+6, py-3,  0xFF880000); // ponta centro
                ctx.method_25294(px+8, py-7,   px+10, py-3,  0xFF880000); // ponta direita
                // Olhos brilhantes
                ctx.method_25294(px+1, py+1,   px+3, py+3,  0xFFFFFF00);
                ctx.method_25294(px+7, py+1,   px+9, py+3,  0xFFFFFF00);
                // Label de dificuldade flutuando acima
                int diffOrd = difficultyForFloor(currentFloor);
                String[] labels = {"EASY BOSS","MEDIUM BOSS","HARD BOSS","VERY HARD BOSS","IMPOSSIBLE"};
                int[]    cols   = {0xFF44FF44,  0xFFFFFF44,  0xFFFF8800, 0xFFFF4400,      0xFFFF0000};
                ctx.method_27534(field_22793, class_2561.method_43470(labels[diffOrd]),
                    px+5, py-18, cols[diffOrd]);
            } else {
                // ── Encontro normal: monstrinho pequeno ──────────────────────
                ctx.method_25294(px-1, py-1, px+10, py+10, 0xFF220000);
                ctx.method_25294(px,   py,   px+9,  py+9,  0xFFDD0000);
                // Olhos
                ctx.method_25294(px+2, py+2, px+4,  py+4,  0xFFFFFFFF);
                ctx.method_25294(px+5, py+2, px+7,  py+4,  0xFFFFFFFF);
            }
        }
    }

    private void renderHUD(class_332 ctx) {
        // Label do andar no canto superior
        String s = "Floor " + currentFloor + (bossFloor ? " [BOSS]" : "");
        ctx.method_27535(field_22793, class_2561.method_43470(s), 5, 5, 0xFFFFDD44);

        // Hints
        if (!stairsVoteActive && textBoxMsg == null) {
            ctx.method_27534(field_22793,
                class_2561.method_43470("WASD: Move  |  F/E: Interact  |  ESC: Exit"),
                field_22789/2, field_22790-12, 0xFF555566);
        }
    }


    /** Minimap pixel-art no canto inferior direito */
    private void renderMinimap(class_332 ctx) {
        if (tiles == null) return;
        int mmX = field_22789 - MINIMAP_SIZE - 6;
        int mmY = field_22790 - MINIMAP_SIZE - 6;

        // Borda
        ctx.method_25294(mmX - 1, mmY - 1, mmX + MINIMAP_SIZE + 1, mmY + MINIMAP_SIZE + 1, 0xCC000000);

        // Área de tiles — escala do mapa (80x56) para MINIMAP_SIZE
        float scX = (float) MINIMAP_SIZE / 80f;
        float scY = (float) MINIMAP_SIZE / 56f;

        // Every non-empty tile is drawn no matter what has been discovered; only chests and stairs
        // are gated by discoveredTiles.
        for (int ty = 0; ty < 56; ty++) {
            for (int tx = 0; tx < 80; tx++) {
                if (tiles[ty][tx] == 0) continue;
                // Each tile becomes one pixel at its scaled position; for example, tile (40,28)
                // lands at offset (45,44).
                int px = mmX + (int)(tx * scX);
                int py = mmY + (int)(ty * scY);
                int col;
                if (tiles[ty][tx] == 1) {
                    col = 0xFF667766;  // chão
                } else {
                    col = 0xFF334433;  // parede escura
                }
                ctx.method_25294(px, py, px + Math.max(1,(int)scX), py + Math.max(1,(int)scY), col);
            }
        }

        // Baús (só em tiles discovered)
        for (int[] c : chestPositions) {
            // Uses the same key packing as method_25393, so a chest shows only once its tile has
            // been within the reveal radius.
            if (discoveredTiles.contains((long)c[0] << 16 | c[1])) {
                int px = mmX + (int)(c[0]*scX), py = mmY + (int)(c[1]*scY);
                ctx.method_25294(px, py, px+2, py+2, 0xFFDDAA00);
            }
        }

        // Stairs (só em tiles discovered)
        if (stairsTx >= 0 && discoveredTiles.contains((long)stairsTx << 16 | stairsTy)) {
            ctx.method_25294(mmX + (int)(stairsTx*scX), mmY + (int)(stairsTy*scY),
                     mmX + (int)(stairsTx*scX) + 2,
                     mmY + (int)(stairsTy*scY) + 2, 0xFFFFDD44);
        }

        // Player (cor da alma ou verde)
        int mpx = mmX + (int)((posX / TS) * scX);
        int mpy = mmY + (int)((posY / TS) * scY);
        ctx.method_25294(mpx-1, mpy-1, mpx+2, mpy+2,
            mySoul != null ? (0xFF000000 | mySoul.getColor()) : 0xFF00FF00);

        // Outros jogadores
        for (OtherPlayer op : others) {
            if (field_22787 != null && field_22787.field_1724 != null && op.uuid().equals(field_22787.field_1724.method_5667())) continue;
            int opx = mmX + (int)((op.px() / TS) * scX);
            int opy = mmY + (int)((op.py() / TS) * scY);
            ctx.method_25294(opx, opy, opx+2, opy+2,
                op.soul() != null ? (0xFF000000 | op.soul().getColor()) : 0xFF8888FF);
        }

        // Label "Map"
        ctx.method_27535(field_22793, class_2561.method_43470("Map"), mmX + 2, mmY - field_22793.field_2000 - 2, 0xFF888888);
    }

    private void renderTextBox(class_332 ctx) {
        // The box spans the width minus 20px on each side, is 54px tall and sits 16px above the
        // bottom.
        int bw = field_22789 - 40, bh = 54, bx = 20, by = field_22790 - bh - 16;
        ctx.method_25294(bx-2, by-2, bx+bw+2, by+bh+2, 0xFFFFFFFF);
        ctx.method_25294(bx,   by,   bx+bw,   by+bh,   0xFF000000);

        // Blocky text size 1.4x (sem wrap)
        float scale = 1.4f;
        // Push, translate, scale and pop limit the 1.4x scale to the message; long text is not
        // wrapped.
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(bx + 10, by + 10, 0);
        ctx.method_51448().method_22905(scale, scale, 1.0f);
        ctx.method_27535(field_22793, class_2561.method_43470("* " + textBoxMsg), 0, 0, 0xFFFFFFFF);
        ctx.method_51448().method_22909();

        if (textBoxWaitingClose) {
            // The arrow blinks, switching state every 10 ticks.
            if ((globalTick / 10) % 2 == 0)
                ctx.method_27535(field_22793, class_2561.method_43470("▼"),
                    bx+bw-12, by+bh-12, 0xFFFFFFFF);
            ctx.method_27534(field_22793, class_2561.method_43470("[F/E to close]"),
                field_22789/2, by+bh-12, 0xFF888888);
        }
    }

    private void renderStairsVote(class_332 ctx) {
        // A 270x90 box centred on the screen.
        int bw = 270, bh = 90, bx = (field_22789-bw)/2, by = field_22790/2 - bh/2;
        ctx.method_25294(bx-1, by-1, bx+bw+1, by+bh+1, 0xFF000000);
        ctx.method_25294(bx,   by,   bx+bw,   by+bh,   0xFF0A0A1A);

        if (stairsVoteExhausted) {
            ctx.method_27534(field_22793, class_2561.method_43470("You can't go on..."),
                field_22789/2, by+8, 0xFFDD4444);
            ctx.method_27534(field_22793, class_2561.method_43470("▶ Leave"),
                field_22789/2, by+34, 0xFFFFFF44);
            ctx.method_27534(field_22793, class_2561.method_43470("Space/Enter: confirm"),
                field_22789/2, by+bh-12, 0xFF555566);
        } else {
            ctx.method_27534(field_22793,
                class_2561.method_43470("Floor " + stairsVoteFloor + " cleared!"),
                field_22789/2, by+8, 0xFFFFDD44);

            // The option index matches stairsVoteCursor, so index 1 is the seal choice.
            String[] opts = { "Continue to Floor " + (stairsVoteFloor+1), "Seal the Fountain" };
            for (int i = 0; i < 2; i++) {
                boolean sel = stairsVoteCursor == i;
                ctx.method_27534(field_22793,
                    class_2561.method_43470((sel?"▶ ":"  ") + opts[i]),
                    field_22789/2, by+30+i*18, sel ? 0xFFFFFF44 : 0xFF888888);
            }
            ctx.method_27534(field_22793, class_2561.method_43470("W/S: choose  •  Space/Enter: confirm"),
                field_22789/2, by+bh-12, 0xFF555566);
        }
    }

    // ── input ─────────────────────────────────────────────────────────────────

    @Override
    public boolean method_25404(int key, int scan, int mods) {
        // Text box
        if (textBoxMsg != null && textBoxWaitingClose) {
            // F and E, as the HUD hint names them, plus Space and Enter, as the vote help names
            // them, close the box.
            if (key == 70 || key == 69 || key == 257 || key == 32) {
                // The item sound plays only for a chest box with a successful result.
                if (textBoxIsChest && !textBoxMsg.startsWith("You don't") && field_22787 != null)
                    field_22787.method_1483().method_4873(
                        class_1109.method_4758(TurnBattleSounds.SND_ITEM, 1.0f));
                textBoxMsg         = null;
                textBoxWaitingClose = false;
                textBoxIsChest     = false;
            }
            return true;
        }

        // Stairs vote
        if (stairsVoteActive) {
            if (stairsVoteExhausted) {
                if (key == 32 || key == 257) {
                    // Leaving sends the exit packet but does not close the screen here, unlike
                    // ESC.
                    stairsVoteActive = false; stairsVoteExhausted = false;
                    Net121.sendToServer(TurnBattleMod.DD_EXIT, PacketByteBufs.create());
                }
                return true;
            }
            // The cursor is set, not toggled, so W always selects Continue and S always selects
            // Seal.
            if (key == 87 || key == 265) { stairsVoteCursor = 0; return true; } // W
            if (key == 83 || key == 264) { stairsVoteCursor = 1; return true; } // S
            if (key == 32 || key == 257) {
                class_2540 buf = PacketByteBufs.create();
                // Sends true when "Seal the Fountain" is selected.
                buf.method_52964(stairsVoteCursor == 1);
                Net121.sendToServer(TurnBattleMod.DD_STAIRS_VOTE, buf);
                // The vote closes locally right after sending.
                stairsVoteActive = false; return true;
            }
            // Any other key is consumed while the vote is open.
            return true;
        }

        // F / E → interact
        if (key == 70 || key == 69) { tryInteract(); return true; }
        // ESC → exit
        if (key == 256) {
            class_2540 buf = PacketByteBufs.create();
            Net121.sendToServer(TurnBattleMod.DD_EXIT, buf);
            // ESC notifies the server first, then closes the screen locally.
            if (field_22787 != null) field_22787.method_1507(null);
            return true;
        }
        return super.method_25404(key, scan, mods);
    }

    private void tryInteract() {
        if (tiles == null) return;
        // Ponto de interação: centro inferior do sprite (pés do personagem)
        int cx = (int)((posX + SPR_W/2f) / TS);
        int cy = (int)((posY + 15f) / TS);
        // Checks the player's own tile first, then left, right, up and down; on each tile the
        // stairs come before chests, and the first match sends one packet and stops.
        int[][] nb = { {0,0},{-1,0},{1,0},{0,-1},{0,1} };
        for (int[] d : nb) {
            int tx = cx+d[0], ty = cy+d[1];
            if (stairsTx >= 0 && tx == stairsTx && ty == stairsTy) {
                Net121.sendToServer(TurnBattleMod.DD_STAIRS_INTERACT, PacketByteBufs.create());
                return;
            }
            for (int i = 0; i < chestPositions.size(); i++) {
                int[] c = chestPositions.get(i);
                // Only closed chests can be opened; the list index i identifies the chest to the
                // server.
                if (c[0] == tx && c[1] == ty && c[2] == 0) {
                    class_2540 buf = PacketByteBufs.create();
                    buf.method_53002(i);
                    Net121.sendToServer(TurnBattleMod.DD_CHEST_OPEN, buf);
                    return;
                }
            }
        }
    }

    // mapeia andar → dificuldade (0=easy, 1=medium, 2=hard, 3=veryhard, 4=impossible)
    private static int difficultyForFloor(int floor) {
        // For example, floor 15 gives 0, floor 16 gives 1, floor 40 gives 2, floor 60 gives 3 and
        // floor 76 or above gives 4.
        if (floor <= 15) return 0;
        if (floor <= 35) return 1;
        if (floor <= 50) return 2;
        if (floor <= 75) return 3;
        return 4;
    }

    // ── helpers ───────────────────────────────────────────────────────────────
    private class_2960 getSprite(int dir, int frame, boolean moving) {
        // Frame 1 picks WALK[dir][0] and frame 3 picks WALK[dir][1]; even frames and standing
        // still fall through to the idle sprite.
        if (moving && frame % 2 != 0) {
            String w = WALK[dir][frame == 1 ? 0 : Math.min(1, WALK[dir].length-1)];
            return class_2960.method_60655("turnbattle", "textures/mannequin/" + w + ".png");
        }
        return class_2960.method_60655("turnbattle", "textures/mannequin/" + IDLE[dir] + ".png");
    }
}
