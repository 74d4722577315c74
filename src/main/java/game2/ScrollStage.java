/*
 * Keeps a scrolling stage in shared static state: cinitclone fills the lists and tuning values,
 * update moves the scroll and spawns and animates objects once per tick, and render paints them
 * back to front with the scene state and HUD in between. The ground slopes 10 pixels for each
 * 48-pixel tile, so every vertical offset is the horizontal one times 5/24. Walkers, blobs and
 * floaters are created in update and removed there once their animation or travel ends; frontTiles
 * and topTiles are animated but never added to here. Mirrored mode takes early-return branches in
 * both update and render. clears nulls the lists, so cinitclone must run again before the next
 * update or render.
 */
package game2;

import com.dorverio.onepiece4.GameConfig;
import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;
import com.dorverio.onepiece4.SpriteImage;

/**
 * ScrollStage draws and updates the slanted, scrolling ground strip together with the small
 * animated objects living on it, the round timer bar and the on-screen direction pad.
 *
 * In mirrored mode the strip slopes the other way and only the reduced set of layers is
 * drawn and updated.
 */
public final class ScrollStage {

    // Stage images: index 5 is "/bg/b03.png", every other index is "/bg/redline<index>.png".
    public static SpriteImage[] sprites;

    /**
     * Tiles placed relative to the scrolled ground origin, so they move with the strip; animated
     * in place by updateFrontTiles.
     */
    public static ObjectList frontTiles;
    /**
     * Tiles that, while active, slide down the slope from baseY; drawn at trackX + x + bounceX, so
     * only bounceX moves them.
     */
    public static ObjectList topTiles;
    /**
     * Walkers enter at the right edge and climb the slope via trackX/trackY until they leave the
     * left side.
     */
    public static ObjectList walkers;

    /**
     * Short-lived effects spawned near the scene state's position, moved by their own velocity.
     */
    public static ObjectList floaters;
    /**
     * Short-lived effects dropped at random points on the slope; each lasts five animation steps.
     */
    public static ObjectList blobs;

    public static int tickCounter;
    public static int baseY;          // baseline height of the ground strip
    /**
     * Only ever decreases by scrollSpeed, so it is zero or negative; Java's % keeps scrollX % 48
     * in -47..0, so the first tile starts up to 47 pixels left of the screen.
     */
    private static int scrollX;       // horizontal scroll offset
    /**
     * Positive in normal mode and negative in mirrored mode; render uses it modulo 10 to match the
     * 10-pixel step per tile.
     */
    private static int scrollY;       // vertical scroll offset derived from scrollX

    /**
     * Remaining time is timeLimit minus (GameCanvas.lastTime - startTime); zero or less means the
     * round is over.
     */
    public static int timeLimit;
    private static int skipFrames;    // frames for which render() draws nothing
    public static int cooldown;       // delay between round-end messages

    public static long startTime;     // when the round started
    public static int spawnBaseY;
    public static int spawnThreshold;
    /**
     * Pixels per update for the scroll and for every track along the slope.
     */
    public static int scrollSpeed;
    /**
     * Effect-sheet rows visited in order; tableIndex runs 0..4, and reaching 5 ends an effect.
     */
    private static int[] frameTable;  // animation rows for the effect sprite
    public static boolean mirrored;
    public static int groundY;        // y position of the timer bar and slot row
    private static int spawnTimer;    // delay before the next walker may spawn

    static {
        Static.regClass(7);
        cinitclone();
    }

    public static void cinitclone() {
        frontTiles = new ObjectList();
        topTiles = new ObjectList();
        walkers = new ObjectList();
        floaters = new ObjectList();
        blobs = new ObjectList();
        skipFrames = 0;
        cooldown = 0;
        // Shift binds looser than division, so this is (h / 5) << 2: a 320-pixel screen gives 64
        // << 2 = 256, four fifths of the height.
        spawnBaseY = GameConfig.screenHeight / 5 << 2;
        spawnThreshold = GameConfig.screenWidth / 3;
        scrollSpeed = 6;
        frameTable = new int[] {2, 0, 1, 2, 3};
        mirrored = false;
        // The slot row sits 20 pixels above the bottom and the timer bar another 20 above that.
        groundY = GameConfig.screenHeight - 20;
        spawnTimer = 0;
    }

    // ============================== Static ==============================

    public static void setPhase(byte phase) {
        WorldScene.gameState.phase = phase;

        // Spawns at once, ignoring spawnTimer and the scriptStep check that update's random spawn
        // uses.
        if (phase == 1) {
            // Spawn one walker right away in the current lane.
            Particle walker = new Particle();
            walker.lane = WorldScene.gameState.lane;
            walker.x = GameConfig.screenWidth + 48;
            // Lane offset is 24 pixels per lane, lifted by the slope: width 240 gives threshold 80
            // and (240 - 80) / 48 = 3 tiles, so 30 pixels up; height 320, lane 1 gives 256 - 48 +
            // 24 - 30 = 202.
            walker.y = spawnBaseY - 48 + walker.lane * 24
                    - ((GameConfig.screenWidth - spawnThreshold) / 48) * 10;
            walker.frame = MathUtil.randomBelow(2);
            walkers.add(walker);
        } else if (phase == 2) {
            // A non-zero scriptStep also stops update from spawning random walkers.
            Player.scriptStep = 2;
            WorldScene.gameState.waitTicks = 0;
        }
    }

    public static void render(Graphics2 graphics) {
        // restart sets this to 5, so the next five calls draw nothing.
        if (skipFrames > 0) { skipFrames = skipFrames - 1; return; }

        // Mirrored mode draws only the strip, both tile lists, blobs and the scene state; there
        // are no walkers, floaters, timer bar or pad.
        if (mirrored) {
            Graphics2 g = (graphics);
            if (GameCanvas.overlay != null) GameCanvas.overlay.draw(g);
            if (sprites == null) loadSprites();
            int numTiles = GameConfig.screenWidth / 48 + 2;
            int groundBaseX = 0 + (scrollX % 48);
            int groundBaseY = baseY + (scrollY % 10);
            for (int i = 0; i < numTiles; i++) {
                // Transform 2 on a 48x128 region; tiles step 10 pixels down per column, the
                // opposite of the normal strip.
                g.drawRegion(sprites[2], 0, 0, 48, 128, 2, groundBaseX + i * 48, groundBaseY - 128 + i * 10, 0);
            }
            int groundRowIndex = 0;
            for (int tileIndex = 0; tileIndex < numTiles; tileIndex++) {
                // groundRowIndex % 3 picks source x 0, 24 or 48; it grows per row and once more
                // per column, so neighbouring columns start at different offsets.
                g.drawRegion(sprites[5], (groundRowIndex % 3) * 24, 0, 48, 24, 0,
                        groundBaseX + tileIndex * 48, groundBaseY + tileIndex * 10 - 6, 0);
                // Uses the same row bound as the normal branch.
                for (int depth = 0; depth <= (GameConfig.screenHeight - groundBaseY + tileIndex * 10 + 6) / 24; depth++) {
                    groundRowIndex++;
                    g.drawRegion(sprites[5], (groundRowIndex % 3) * 24, 0, 48, 24, 0,
                            groundBaseX + tileIndex * 48, groundBaseY + tileIndex * 10 - 6 + (depth + 1) * 24, 0);
                }
                groundRowIndex++;
            }
            for (int j = 0; j < frontTiles.size(); j++) {
                Particle p = (Particle) (frontTiles.get(j));
                // Both tile lists use sprites[7] here, unlike sprites[0] and sprites[1] in normal
                // mode.
                g.drawRegion(sprites[7], 0, p.frame * 24, 24, 24, 0, groundBaseX + p.x, groundBaseY + p.y - 24, 0);
            }
            for (int j = 0; j < topTiles.size(); j++) {
                Particle p = (Particle) (topTiles.get(j));
                if (!p.active) continue;
                g.drawRegion(sprites[7], 0, p.frame * 24, 24, 24, 0,
                        p.trackX + p.x + p.bounceX, p.trackY + p.y + p.bounceY, 0);
            }
            for (int j = 0; j < blobs.size(); j++) {
                Particle p = (Particle) (blobs.get(j));
                g.drawRegion(sprites[6], 0, frameTable[p.tableIndex] * 48, 48, 48, 0,
                        p.x + p.trackX, p.y + p.trackY - 3, 33);
            }
            WorldScene.gameState.draw(g);
            return;
        }

        if (sprites == null) loadSprites();
        if (GameCanvas.overlay != null) GameCanvas.overlay.draw((Graphics2) (graphics));

        // --- Back layer (sprites[2]) along the slope ---
        int numTiles = GameConfig.screenWidth / 48 + 2;
        int groundBaseX = 0 + (scrollX % 48);
        int groundBaseY = baseY + (scrollY % 10);
        // Example: width 240 gives 240 / 48 + 2 = 7 tiles (336 px), enough to cover the screen
        // after a shift of up to 47 pixels.
        for (int i = 0; i < numTiles; i++) {
            (graphics).drawImage(sprites[2], groundBaseX + i * 48,
                    groundBaseY - 128 - (i * 10), 0);
        }

        // --- Ground strip, filled down to the bottom of the screen ---
        int groundRowIndex = 0;
        for (int tileIndex = 0; tileIndex < numTiles; tileIndex++) {
            (graphics).drawRegion(sprites[5],
                    (groundRowIndex % 3) * 24, 0, 48, 24, 0,
                    groundBaseX + tileIndex * 48, groundBaseY - (tileIndex * 10) - 6, 0);
            // The column's top is groundBaseY - tileIndex*10 - 6, so this counts the 24-pixel rows
            // needed to reach the screen bottom, plus one.
            for (int depth = 0; depth <= (GameConfig.screenHeight - groundBaseY + tileIndex * 10 + 6) / 24; depth++) {
                groundRowIndex++;
                (graphics).drawRegion(sprites[5],
                        (groundRowIndex % 3) * 24, 0, 48, 24, 0,
                        groundBaseX + tileIndex * 48, groundBaseY - (tileIndex * 10) - 6 + (depth + 1) * 24, 0);
            }
            groundRowIndex++;
        }

        for (int j = 0; j < frontTiles.size(); j++) {
            Particle p = (Particle) (frontTiles.get(j));
            (graphics).drawRegion(sprites[0], 0, p.frame * 24, 24, 24, 0,
                    groundBaseX + p.x, groundBaseY + p.y - 24, 0);
        }
        for (int j = 0; j < topTiles.size(); j++) {
            Particle p = (Particle) (topTiles.get(j));
            if (!p.active) continue;
            (graphics).drawRegion(sprites[1], 0, p.frame * 24, 24, 24, 0,
                    p.trackX + p.x + p.bounceX, p.trackY + p.y + p.bounceY, 0);
        }

        // Walkers in lanes behind the scene state are drawn before it.
        for (int j = 0; j < walkers.size(); j++) {
            Particle p = (Particle) (walkers.get(j));
            // Drawing split by laneLimit puts lower lanes behind the scene state and the rest in
            // front, giving depth order.
            if (p.lane < WorldScene.gameState.laneLimit) {
                drawWalker(graphics, p);
            }
        }

        for (int j = 0; j < blobs.size(); j++) {
            Particle p = (Particle) (blobs.get(j));
            (graphics).drawRegion(sprites[6], 0, frameTable[p.tableIndex] * 48, 48, 48, 0,
                    p.x + p.trackX, p.y + p.trackY - 3, 33);
        }

        WorldScene.gameState.draw(graphics);

        // Walkers in the remaining lanes are drawn in front of it.
        for (int j = 0; j < walkers.size(); j++) {
            Particle p = (Particle) (walkers.get(j));
            if (p.lane >= WorldScene.gameState.laneLimit) {
                drawWalker(graphics, p);
            }
        }

        for (int j = 0; j < floaters.size(); j++) {
            Particle p = (Particle) (floaters.get(j));
            (graphics).drawRegion(sprites[6], 0, frameTable[p.tableIndex] * 48, 48, 48, 0,
                    p.x, p.y, 33);
        }

        // --- Timer bar and slot row ---
        if (PacketHandler.cachedSlots != null) {
            (graphics).setColor(0);
            (graphics).drawRect(
                    GameConfig.centerX - 40 - 1, groundY - 20 - 1, 81, 8);

            // Remaining time is cast to int from the long difference and passed with timeLimit as
            // the maximum; the outline above sits one pixel outside the bar's left and top edges.
            GameHud.drawBar(graphics,
                    (byte) 1,
                    (int) (timeLimit - (GameCanvas.lastTime - startTime)),
                    timeLimit,
                    GameConfig.centerX - 40,
                    groundY - 20,
                    0,
                    7,
                    80,
                    4,
                    false, 0, false);

            // Integer halving centres odd counts exactly: 5 slots, tile 16 gives centerX - 32 with
            // slots at -32..+32; 4 slots also start at -32, so even rows sit half a tile left.
            int slotsX = GameConfig.centerX - PacketHandler.cachedSlots.length / 2 * GameHud.tileSize;
            int length = PacketHandler.cachedSlots.length;
            for (int i = 0; i < length; i++) {
                // Frame column: left end, middle, or right end.
                int frameX = GameHud.tileSize;
                if (i == 0) {
                    // With a single slot the left-end piece wins over the right end.
                    frameX = 0;
                } else if (i == length - 1) {
                    frameX = GameHud.tileSize << 1;
                }
                (graphics).drawRegion(PanelRenderer.frameImage, frameX, 0, GameHud.tileSize, GameHud.tileSize, 0,
                        slotsX + i * GameHud.tileSize - GameHud.tileSize / 2,
                        groundY - GameHud.tileSize / 2,
                        0);
                (graphics).drawImage(PacketHandler.cachedSlots[i], slotsX + i * GameHud.tileSize, groundY, 3);
                // Each direction sent in update raises Player.lastHealth, so one more slot gets
                // the hit overlay.
                if (i <= Player.lastHealth) {
                    (graphics).drawRegion(PanelRenderer.hitImage, 0, 0, GameHud.tileSize, GameHud.tileSize, 0,
                            slotsX + i * GameHud.tileSize - GameHud.tileSize / 2,
                            groundY - GameHud.tileSize / 2,
                            0);
                }
            }
        }

        // --- On-screen direction pad ---
        if (GameCanvas.touchEnabled) {
            (graphics).drawImage(
                    GameHud.padImages[0],
                    GameHud.moveCenterX,
                    GameHud.moveCenterY,
                    3);
            // pathFlag is set to 3 by handleTap and counted down by update, so a highlight lasts a
            // few frames.
            for (int i = 0; i < 4; i++) {
                // Highlight the pad button of the direction that was just tapped.
                if (GameHud.pathFlag > 0 && WorldScene.hud.numpadKeys[i] == GameHud.selectedDir) {
                    GameHud.drawPadHighlight(graphics, i);
                }
            }
        }
    }

    /**
     * Draws one walker: its body image, the animated effect below it and, while active,
     * the extra effect frame.
     *
     * @param graphics screen
     * @param walker   entry in {@link #walkers}
     */
    private static void drawWalker(Graphics2 graphics, Particle walker) {

        // Called from render after its own load check, so this only matters if drawWalker is
        // called elsewhere first.
        if (sprites == null)
            loadSprites();

        // frame is 0 or 1 from the spawn, so the body is sprites[3] or sprites[4].
        graphics.drawImage(
                sprites[3 + walker.frame],
                walker.x + walker.trackX,
                (walker.y + walker.trackY) + 10,
                33);

        // Effect row 2 or 3, alternating every three frames.
        graphics.drawRegion(
                sprites[6],
                0,
                (2 + GameCanvas.frameCounter / 3 % 2) * 48,
                48,
                48,
                0,
                (walker.x + walker.trackX) - 24 + 6,
                (walker.y + walker.trackY) + 14,
                33);

        if (walker.active) {
            // Only active walkers draw this; update clears active when tableIndex reaches 5, so
            // frameTable stays in range. The x shifts 3 pixels right per step.
            graphics.drawRegion(
                    sprites[6],
                    0,
                    frameTable[walker.tableIndex] * 48,
                    48,
                    48,
                    0,
                    (walker.x + walker.trackX) - 24 + walker.tableIndex * 3,
                    (walker.y + walker.trackY) + 14,
                    33);
        }
    }

    /**
     * Loads the stage images on first use.
     */
    private static void loadSprites() {
        sprites = new SpriteImage[8];
        for (int i = 0; i < sprites.length; i++) {
            if (i == 5)
                sprites[i] = SpriteImage.loadScaled("/bg/b03.png");
            else
                sprites[i] = SpriteImage.loadScaled("/bg/redline" + i + ".png");
        }
    }

    public static void update(){

        if (mirrored) {
            if (GameCanvas.overlay != null)
                GameCanvas.overlay.update();
            // Mirrored slope: scrollY = scrollX * 5 / 24 without negation, so it is zero or
            // negative.
            scrollY = (scrollX = scrollX - scrollSpeed) * 5 / 24;
            updateFrontTiles();
            updateTopTiles();

            // One chance in ten per update to drop a blob on the mirrored slope at y = baseY + (x
            // / 24) * 5.
            if (MathUtil.randomBelow(10) == 0) {
                Particle ring = new Particle();
                ring.x = 0 + MathUtil.randomBelow(GameConfig.screenWidth);
                ring.y = baseY + ring.x / 24 * 5;
                blobs.add(ring);
            }

            for (int i = 0; i < blobs.size(); i++) {
                Particle b = (Particle) (blobs.get(i));
                b.trackX -= scrollSpeed;
                b.trackY = b.trackX * 5 / 24;
                if (GameCanvas.frameCounter % 2 == 0) b.tableIndex++;
                // tableIndex advances only on even frameCounter values, so a blob lasts roughly
                // ten updates; i-- keeps the next entry from being skipped after removal.
                if (b.tableIndex >= frameTable.length) {
                    blobs.remove(b);
                    i--;
                }
            }

            WorldScene.gameState.updateMirrored();
            return;
        }

        if (GameCanvas.overlay != null)
            GameCanvas.overlay.update();
        // Counts down the pad highlight started by handleTap.
        if (GameHud.pathFlag > 0)
            GameHud.pathFlag--;
        // Example: after 8 updates at speed 6, scrollX = -48 and scrollY = 240 / 24 = 10.
        scrollY = -((scrollX = scrollX - scrollSpeed) * 5) / 24;

        updateFrontTiles();
        updateTopTiles();

        for (int i = 0; i < floaters.size(); i++) {
            Particle h = (Particle) (floaters.get(i));
            // Floaters move by their own velocity, not by the scroll, so they drift apart from the
            // ground.
            h.move();
            if (GameCanvas.frameCounter % 2 == 0) h.tableIndex++;
            if (h.tableIndex >= frameTable.length) {
                floaters.remove(h);
                i--;
            }
        }
        for (int i = 0; i < blobs.size(); i++) {
            Particle b = (Particle) (blobs.get(i));
            b.trackX -= scrollSpeed;
            b.trackY = -(b.trackX * 5) / 24;
            if (GameCanvas.frameCounter % 2 == 0) b.tableIndex++;
            if (b.tableIndex >= frameTable.length) {
                blobs.remove(b);
                i--;
            }
        }

        // Occasionally spawn a walker in the current lane.
        if (spawnTimer > 0) {
            spawnTimer--;
        } else if (MathUtil.randomBelow(80) == 0 && Player.scriptStep == 0) {
            spawnTimer = 70;
            Particle walker = new Particle();
            walker.lane = WorldScene.gameState.lane;
            walker.x = GameConfig.screenWidth + 48;
            walker.y = spawnBaseY - 48 + walker.lane * 24
                    - ((GameConfig.screenWidth - spawnThreshold) / 48) * 10;
            walker.frame = MathUtil.randomBelow(2);
            walkers.add(walker);
        }

        for (int i = 0; i < walkers.size(); i++) {
            Particle a = (Particle) (walkers.get(i));

            a.trackX -= scrollSpeed;
            // trackY follows the slope, so a walker rises 10 pixels per 48 it moves left.
            a.trackY = -(a.trackX * 5) / 24;
            if (a.active) {
                if (GameCanvas.frameCounter % 3 == 0) {
                    a.tableIndex++;
                    if (a.tableIndex >= frameTable.length) a.active = false;
                }
            } else {
                // An idle walker restarts its effect with probability 1/4 each update.
                if (MathUtil.randomBelow(4) == 0) {
                    a.tableIndex = 0;
                    a.active = true;
                }
            }
            // Walkers start at screenWidth + 48, so removal happens once drawn x is below -24:
            // width 240 gives -312, reached after 53 updates at speed 6 (trackX -318).
            if (a.trackX < -(GameConfig.screenWidth + 72)) {
                walkers.remove(a);
                i--; // walker gone, don't skip next one
            }
        }

        // Runs after walkers and effects move, so the scene state sees this tick's positions.
        WorldScene.gameState.update();

        // Send the first held direction group to the server.
        if (GameCanvas.isActionGroupHeld(1)) {
            // Groups are checked in order 1, 2, 3, 0, and only the first held one is sent per
            // update; releasing it stops a resend on the next tick.
            ServerPacketSender.getInstance().sendDirection((byte) 0, (byte) 1);
            GameCanvas.releaseActionGroup(1);
            Player.lastHealth++;
        } else if (GameCanvas.isActionGroupHeld(2)) {
            ServerPacketSender.getInstance().sendDirection((byte) 0, (byte) 2);
            GameCanvas.releaseActionGroup(2);
            Player.lastHealth++;
        } else if (GameCanvas.isActionGroupHeld(3)) {
            ServerPacketSender.getInstance().sendDirection((byte) 0, (byte) 3);
            GameCanvas.releaseActionGroup(3);
            Player.lastHealth++;
        } else if (GameCanvas.isActionGroupHeld(0)) {
            ServerPacketSender.getInstance().sendDirection((byte) 0, (byte) 0);
            GameCanvas.releaseActionGroup(0);
            Player.lastHealth++;
        }

        // Floaters start near the scene state's position, with randomNonZero spreads of 30 and 4,
        // and take its velocity.
        if ((Player.scriptStep == 1 || Player.scriptStep == 11)
                && MathUtil.randomBelow(3) == 0) {
            Particle sweet = new Particle();
            sweet.x = WorldScene.gameState.posX + 10 + MathUtil.randomNonZero(30);
            sweet.y = WorldScene.gameState.posY + 18 + MathUtil.randomNonZero(4);
            sweet.velX = WorldScene.gameState.velX;
            sweet.velY = WorldScene.gameState.velY;
            floaters.add(sweet);
        }

        if (MathUtil.randomBelow(10) == 0) {
            Particle b = new Particle();
            b.x = 0 + MathUtil.randomBelow(GameConfig.screenWidth);
            // Places the blob on the normal slope, which rises to the right: x = 96 gives baseY -
            // 20.
            b.y = baseY - (b.x / 24 * 5);
            blobs.add(b);
        }

        // Once the time is up, report it and repeat every 40 updates.
        if (WorldScene.gameState.phase == 0) {
            // After a report the countdown runs 40 updates, so the next report comes on the 41st.
            if (cooldown > 0) {
                cooldown--;
            } else if (timeLimit - (GameCanvas.lastTime - startTime) <= 0) {
                ServerPacketSender.getInstance().sendDirection((byte) 0, (byte) 10);
                cooldown = 40;
            }
        }
    }

    /**
     * Animates the top tiles; active ones slide along the slope while their frames advance.
     */
    private static void updateTopTiles(){
        // Tiles are only animated here; none are added or removed.
        for (int i = 0; i < topTiles.size(); i++) {
            Particle t = (Particle) (topTiles.get(i));
            t.ticks++;
            // An idle tile still at trackX 0 is kept pinned to the start of the slope at baseY,
            // which is where the sliding position is measured from.
            if (t.trackX == 0 && !t.active) {
                // Idle tiles that have not moved stay at the slope start at baseY.
                t.trackX = 0;
                t.trackY = baseY;
                t.bounceX = 0;
                t.bounceY = 0;
            }
            if (t.active) {
                if (t.ticks % 3 == 0) t.frame++;
                // Each step moves the tile 3 pixels left and bounceY lifts it by the same 5/24
                // slope.
                t.bounceX -= 3;
                t.bounceY = -(t.bounceX * 5) / 24;
            } else if (MathUtil.randomBelow(100) == 0) {
                t.active = true;
                t.trackX = 0;
                t.trackY = baseY;
                t.bounceX = 0;
                t.bounceY = 0;
            }
            // Seven frames (0..6) make one cycle; afterwards a tile restarts from the slope start
            // with chance 1/100 or goes idle.
            if (t.frame >= 7) {
                t.frame = 0;
                if (MathUtil.randomBelow(100) == 0) {
                    t.active = true;
                    t.trackX = 0;
                    t.trackY = baseY;
                    t.bounceX = 0;
                    t.bounceY = 0;
                } else {
                    t.active = false;
                }
            }
        }
    }

    /**
     * Animates the front tiles in place, randomly starting and stopping their animation.
     */
    private static void updateFrontTiles(){
        for (int i = 0; i < frontTiles.size(); i++) {
            Particle t = (Particle) (frontTiles.get(i));
            t.ticks++;
            if (t.active) {
                // Frames advance every third tick, so a full seven-frame cycle takes 21 ticks.
                if (t.ticks % 3 == 0) t.frame++;
            } else if (MathUtil.randomBelow(5) == 0) {
                t.active = true;
            }
            if (t.frame >= 7) {
                t.frame = 0;
                if (MathUtil.randomBelow(3) == 0) {
                    t.active = true;
                } else {
                    t.active = false;
                }
            }
        }
    }

    /**
     * Turns a tap on the direction pad into a key press for the matching direction.
     */
    public static void handleTap() {
        // The hit area is a square 4 * moveOffset wide, centred on the pad.
        if (GameCanvas.tapped && GameCanvas.wasPressedIn(
                GameHud.moveCenterX - GameHud.moveOffset * 2,
                GameHud.moveCenterY - GameHud.moveOffset * 2,
                GameHud.moveOffset << 2, GameHud.moveOffset << 2)) {
            // The angle is measured from the pad centre to the pointer and compared in degrees
            // below.
            int angle = MathUtil.atan2(
                    GameCanvas.pointerX - GameHud.moveCenterX,
                    GameCanvas.pointerY - GameHud.moveCenterY);
            int stopmove;
            // Map the angle from the pad center to one of four directions.
            if (angle > 45 && angle <= 135) stopmove = 3;
            else if (angle > 135 && angle <= 225) stopmove = 0;
            else if (angle > 225 && angle <= 315) stopmove = 2;
            else stopmove = 1;
            // Other keys are cleared first, so only the tapped direction stays down; tapped is
            // cleared so the same tap is not handled twice.
            GameCanvas.resetKeys();
            GameCanvas.pointerDown = true;
            GameCanvas.tapped = false;
            GameHud.selectedDir = WorldScene.hud.numpadKeys[stopmove];
            GameHud.pathFlag = 3;          // highlight frames for the tapped button
            GameCanvas.keyDown[GameHud.selectedDir] = true;
        }
    }

    /**
     * Rebuilds the background and skips drawing for a few frames.
     */
    public static void restart() {
        // The five skipped frames keep render from drawing the stage while it is being rebuilt.
        PacketHandler.buildBackground(true);
        skipFrames = 5;
    }

    /**
     * Drop every reference so walkers and images don't leak into the next stage.
     */
    public static void clears(){
        // After this the lists and frameTable are null, so cinitclone must run before update or
        // render is called again.
        sprites = null;
        frontTiles = null;
        topTiles = null;
        walkers = null;
        floaters = null;
        blobs = null;
        tickCounter = 0;
        baseY = 0;
        scrollX = 0;
        scrollY = 0;
        timeLimit = 0;
        skipFrames = 0;
        cooldown = 0;
        startTime = 0L;
        spawnBaseY = 0;
        spawnThreshold = 0;
        scrollSpeed = 0;
        frameTable = null;
        mirrored = false;
        groundY = 0;
        spawnTimer = 0;
    }


}
