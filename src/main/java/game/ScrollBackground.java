/*
 * Draws and advances a diagonally scrolling race track with several particle layers, all kept in
 * static state shared by update, render and the touch and mode hooks. update runs once per tick:
 * it shifts scrollX, derives scrollY from a 5:24 slope, animates and culls the obstacle, hazard,
 * flyer, spark and dust lists, and turns held action keys into packets. render reads the same
 * state to draw the tiled ground, ladder columns, particles, hero and HUD. The active flag picks
 * one of two variants, which differ in the sign of the slope and in which sprites they use.
 * cinitclone must build the lists before update or render runs, and clears releases them again.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.GameImage;
import com.dorverio.onepiece2.Screen;

public final class ScrollBackground {
    /**
     * Sprite sheets indexed 0 to 7, loaded lazily by loadImages on first use from render or
     * renderItem.
     */
    public static GameImage[] sprites;
    public static ActorList obstacles;
    public static ActorList hazards;
    public static ActorList flyers;
    public static ActorList sparks;
    public static ActorList dust;
    public static int scoreBase;
    /**
     * Screen y of the ground line at scroll offset zero; tiles, dust and idle hazards are placed
     * relative to it.
     */
    public static int groundY;
    /**
     * Horizontal scroll, lowered by scrollSpeed each tick, so it stays at or below zero once
     * update has run from a zero start.
     */
    public static int scrollX;
    /**
     * Vertical scroll derived from scrollX: 48 pixels across matches 10 pixels vertically, the
     * same step as one ground tile.
     */
    private static int scrollY;
    /**
     * Race time limit, measured in the same units as GameState.lastFrameTime minus startTime;
     * render shows what is left as a gauge.
     */
    public static int deadline;
    /**
     * Number of upcoming render calls to skip, set by pauseScroll.
     */
    private static int pauseTicks;
    /**
     * Ticks to wait before checking the expired deadline again, so the timeout packet is not sent
     * every tick.
     */
    public static int respawnDelay;
    public static long startTime;
    public static int spawnBaseY;
    public static int spawnRange;
    public static int scrollSpeed;
    /**
     * Maps each step of a short effect animation to a row in sprite sheet 6; its length of five
     * sets how long dust, sparks and flyer effects last.
     */
    private static int[] frameTable;
    public static boolean active;
    /**
     * Y of the HUD slot row; the time gauge sits 20 pixels above it.
     */
    public static int lineY;
    /**
     * Ticks left before another flyer may spawn at random in the inactive variant.
     */
    private static int spawnCooldown;

    static {
        Static.regClass(7);
        cinitclone();
    }

    public static void cinitclone() {
        obstacles = new ActorList();
        hazards = new ActorList();
        flyers = new ActorList();
        sparks = new ActorList();
        dust = new ActorList();
        pauseTicks = 0;
        respawnDelay = 0;
        // Integer division runs before the multiply, so a height of 320 gives 64 * 4 = 256, and
        // 321 also gives 256.
        spawnBaseY = Screen.logicalHeight / 5 * 4;
        spawnRange = Screen.logicalWidth / 3;
        scrollSpeed = 6;
        frameTable = new int[] { 2, 0, 1, 2, 3 };
        active = false;
        lineY = Screen.logicalHeight - 20;
        spawnCooldown = 0;
    }

    /**
     * Stores the race role on the hero. Role 1 also launches a flyer off the right edge at the
     * same spot as the random spawns in update, role 2 moves the race to stage 2 and resets the
     * hero's wait counter, and other values are only stored.
     */
    public static void setMode(byte v) {
        BattleScene.hero.raceRole = v;
        if (v == 1) {
            Particle p = new Particle();
            p.row = BattleScene.hero.direction;
            p.x = Screen.logicalWidth + 48;
            // Same formula as the spawn in update: with a 240 by 320 screen, spawnBaseY is 256 and
            // spawnRange 80, so row 0 gives 256 - 48 + 0 - 160 / 48 * 10 = 178.
            p.y = spawnBaseY - 48 + p.row * 24 - (Screen.logicalWidth - spawnRange) / 48 * 10;
            p.frame = MathUtil.randomBelow(2);
            flyers.add(p);
        } else if (v == 2) {
            Player.raceStage = 2;
            BattleScene.hero.waitTicks = 0;
        }
    }

    /**
     * Draws one frame; if pauseTicks is set it uses up one tick and draws nothing. The active
     * variant draws the ground sloping down to the right with sprites 2, 5, 6 and 7. The inactive
     * variant slopes up to the right, also draws flyers, sparks, the HUD and touch controls, and
     * uses sprites 0 and 1 for obstacles and hazards.
     */
    public static void render(Canvas2 g) {
        if (pauseTicks > 0) {
            pauseTicks--;
            return;
        }
        if (active) {
            final Canvas2 g2d = g;
            if (GameState.loginBackdrop != null) {
                GameState.loginBackdrop.paintBackground(g2d);
            }
            if (sprites == null) {
                loadImages();
            }
            // Two tiles beyond the screen width cover the partly visible tiles at both edges; a
            // 240-pixel width gives 7 tiles.
            final int tiles = Screen.logicalWidth / 48 + 2;
            // While scrollX is at or below zero, the Java remainder lies between -47 and 0, so the
            // first tile starts at or just left of the screen edge and the pattern repeats every
            // 48 pixels.
            int drawX = 0 + scrollX % 48;
            int drawY = groundY + scrollY % 10;
            for (int i = 0; i < tiles; ++i) {
                // Each tile is 48 wide and sits 10 pixels lower than the one to its left, which
                // keeps the diagonal that scrollY follows.
                g2d.drawRegion(sprites[2], 0, 0, 48, 128, 2, drawX + i * 48, drawY - 128 + i * 10, 0);
            }
            // ladderRow runs across every segment of every column, so ladderRow % 3 steps through
            // three 24-pixel source columns and keeps the texture varied from one segment to the
            // next.
            int ladderRow = 0;
            for (int i = 0; i < tiles; ++i) {
                g2d.drawRegion(sprites[5], ladderRow % 3 * 24, 0, 48, 24, 0, drawX + i * 48, drawY + i * 10 - 6, 0);
                // Stacks 24-pixel segments below the tile top. With a height of 320, a drawY of
                // 200 and i of 0, the bound is 126 / 24 = 5, so six segments follow the first one.
                for (int seg = 0; seg <= (Screen.logicalHeight - drawY + i * 10 + 6) / 24; ++seg) {
                    ++ladderRow;
                    g2d.drawRegion(sprites[5], ladderRow % 3 * 24, 0, 48, 24, 0, drawX + i * 48, drawY + i * 10 - 6 + (seg + 1) * 24, 0);
                }
                ++ladderRow;
            }
            // Obstacles use ground-relative coordinates, so adding drawX and drawY makes them
            // scroll with the tiles; frame picks a 24-pixel row.
            for (int i = 0; i < obstacles.size(); ++i) {
                final Particle item = (Particle) obstacles.get(i);
                g2d.drawRegion(sprites[7], 0, item.frame * 24, 24, 24, 0, drawX + item.x, drawY + item.y - 24, 0);
            }
            // Hazards are drawn only while animating, at their snapped origin plus the accumulated
            // drift.
            for (int i = 0; i < hazards.size(); ++i) {
                final Particle item2 = (Particle) hazards.get(i);
                if (item2.animating) {
                    g2d.drawRegion(sprites[7], 0, item2.frame * 24, 24, 24, 0, item2.offsetX + item2.x + item2.driftX, item2.offsetY + item2.y + item2.driftY, 0);
                }
            }
            for (int i = 0; i < dust.size(); ++i) {
                final Particle item3 = (Particle) dust.get(i);
                // frameTable turns the dust step into a sheet row; dust moves only through its
                // offsets, which update shifts along the slope.
                g2d.drawRegion(sprites[6], 0, ScrollBackground.frameTable[item3.animStep] * 48, 48, 48, 0, item3.x + item3.offsetX, item3.y + item3.offsetY - 3, 33);
            }
            BattleScene.hero.draw(g2d);
        } else {
            if (sprites == null) {
                loadImages();
            }
            if (GameState.loginBackdrop != null) {
                GameState.loginBackdrop.paintBackground(g);
            }
            final int tiles = Screen.logicalWidth / 48 + 2;
            int drawX = 0 + scrollX % 48;
            int drawY = groundY + scrollY % 10;
            for (int i = 0; i < tiles; ++i) {
                // Unlike the active variant, tiles rise 10 pixels per step to the right, matching
                // the negated slope in update.
                g.drawImage(sprites[2], drawX + i * 48, drawY - 128 - i * 10, 0);
            }
            int ladderRow = 0;
            for (int i = 0; i < tiles; ++i) {
                g.drawRegion(sprites[5], ladderRow % 3 * 24, 0, 48, 24, 0, drawX + i * 48, drawY - i * 10 - 6, 0);
                for (int seg = 0; seg <= (Screen.logicalHeight - drawY + i * 10 + 6) / 24; ++seg) {
                    ++ladderRow;
                    g.drawRegion(sprites[5], ladderRow % 3 * 24, 0, 48, 24, 0, drawX + i * 48, drawY - i * 10 - 6 + (seg + 1) * 24, 0);
                }
                ++ladderRow;
            }
            for (int i = 0; i < obstacles.size(); ++i) {
                final Particle item = (Particle) obstacles.get(i);
                g.drawRegion(sprites[0], 0, item.frame * 24, 24, 24, 0, drawX + item.x, drawY + item.y - 24, 0);
            }
            for (int i = 0; i < hazards.size(); ++i) {
                final Particle item2 = (Particle) hazards.get(i);
                if (item2.animating) {
                    g.drawRegion(sprites[1], 0, item2.frame * 24, 24, 24, 0, item2.offsetX + item2.x + item2.driftX, item2.offsetY + item2.y + item2.driftY, 0);
                }
            }
            // flyers behind the hero are drawn first, the rest after the hero
            for (int i = 0; i < flyers.size(); ++i) {
                final Particle item3 = (Particle) flyers.get(i);
                if (item3.row < BattleScene.hero.lastDirection) {
                    renderItem(g, item3);
                }
            }
            for (int i = 0; i < dust.size(); ++i) {
                final Particle item4 = (Particle) dust.get(i);
                g.drawRegion(sprites[6], 0, ScrollBackground.frameTable[item4.animStep] * 48, 48, 48, 0, item4.x + item4.offsetX, item4.y + item4.offsetY - 3, 33);
            }
            BattleScene.hero.draw(g);
            for (int i = 0; i < flyers.size(); ++i) {
                final Particle item5 = (Particle) flyers.get(i);
                if (item5.row >= BattleScene.hero.lastDirection) {
                    renderItem(g, item5);
                }
            }
            // Sparks are drawn after the hero, so they appear in front of it.
            for (int i = 0; i < sparks.size(); ++i) {
                final Particle item6 = (Particle) sparks.get(i);
                g.drawRegion(sprites[6], 0, ScrollBackground.frameTable[item6.animStep] * 48, 48, 48, 0, item6.x, item6.y, 33);
            }
            // The HUD is drawn only when PacketHandler.cachedObjects is set: a black frame, the
            // time gauge, and one slot per cached image.
            if (PacketHandler.cachedObjects != null) {
                g.setColor(0);
                // The 81 by 8 black box starts one pixel up and left of the 80 by 4 gauge, which
                // leaves a border around it.
                g.fillRect(Screen.halfWidth - 40 - 1, lineY - 20 - 1, 81, 8);
                // Remaining time is the deadline minus the time elapsed since startTime; once it
                // reaches zero or below, update sends the timeout packet.
                HudPanel.drawGauge(g, (byte) 1, (int)(ScrollBackground.deadline - (GameState.lastFrameTime - ScrollBackground.startTime)), ScrollBackground.deadline, Screen.halfWidth - 40, lineY - 20, 0, 7, 80, 4, false, 0, false);
                final Canvas2 g2d = g;
                // Centres the row: 5 images with a cellSize of 16 give x = halfWidth - 2 * 16, and
                // integer division rounds odd counts down.
                final int x = Screen.halfWidth - PacketHandler.cachedObjects.length / 2 * HudPanel.cellSize;
                final int length = PacketHandler.cachedObjects.length;
                for (int i = 0; i < length; ++i) {
                    final int idx = i;
                    // first and last slots use the end-cap frames
                    final int fx = (idx == 0) ? 0 : ((idx == length - 1) ? (HudPanel.cellSize << 1) : HudPanel.cellSize);
                    g2d.drawRegion(PanelSkin.slotFrame, fx, 0, HudPanel.cellSize, HudPanel.cellSize, 0, x + i * HudPanel.cellSize - HudPanel.cellSize / 2, lineY - HudPanel.cellSize / 2, 0);
                    g2d.drawImage(PacketHandler.cachedObjects[i], x + i * HudPanel.cellSize, lineY, 3);
                    // Every slot up to Player.selectedIndex gets a mark; update raises that index
                    // once for each action key sent.
                    if (idx <= Player.selectedIndex) {
                        g2d.drawRegion(PanelSkin.slotMark, 0, 0, HudPanel.cellSize, HudPanel.cellSize, 0, x + i * HudPanel.cellSize - HudPanel.cellSize / 2, lineY - HudPanel.cellSize / 2, 0);
                    }
                }
            }
            // On touch devices, shows the move pad and highlights the direction whose key
            // handleTouch pressed, for as long as pressTimer lasts.
            if (GameState.hasTouch) {
                g.drawImage(HudPanel.moveImages[0], HudPanel.moveOriginX, HudPanel.moveOriginY, 3);
                for (int i = 0; i < 4; ++i) {
                    if (HudPanel.pressTimer > 0 && BattleScene.hud.dirKeys[i] == HudPanel.pressedKey) {
                        HudPanel.drawMovePressed(g, i);
                    }
                }
            }
        }
    }

    /**
     * Draws one flyer as three layers: its body from sprite 3 or 4, picked by frame; a looping
     * base effect; and, while animating, the step effect drifting 3 pixels right per step.
     */
    private static void renderItem(final Canvas2 g2d, final Particle p) {
        if (ScrollBackground.sprites == null) {
            loadImages();
        }
        g2d.drawImage(ScrollBackground.sprites[3 + p.frame], p.x + p.offsetX, p.y + p.offsetY + 10, 33);
        // frameCounter / 3 % 2 switches between sheet rows 2 and 3 every three frames.
        g2d.drawRegion(ScrollBackground.sprites[6], 0, (2 + GameState.frameCounter / 3 % 2) * 48, 48, 48, 0, p.x + p.offsetX - 24 + 6, p.y + p.offsetY + 14, 33);
        if (p.animating) {
            g2d.drawRegion(ScrollBackground.sprites[6], 0, ScrollBackground.frameTable[p.animStep] * 48, 48, 48, 0, p.x + p.offsetX - 24 + p.animStep * 3, p.y + p.offsetY + 14, 33);
        }
    }

    /**
     * Fills all eight sprite slots; slot 5, the ladder texture, comes from a separate file, and
     * the rest follow a numbered name pattern.
     */
    private static void loadImages() {
        ScrollBackground.sprites = new GameImage[8];
        for (int i = 0; i < ScrollBackground.sprites.length; ++i) {
            if (i == 5) {
                ScrollBackground.sprites[i] = GameImage.loadFromResource("/bg/b03.png");
            }
            else {
                ScrollBackground.sprites[i] = GameImage.loadFromResource("/bg/redline" + i + ".png");
            }
        }
    }

    /**
     * Advances one tick. The active variant only scrolls, animates and spawns dust, and moves the
     * hero back. The inactive variant also runs sparks, flyers, action keys, the touch highlight
     * timer and the deadline check.
     */
    public static void update() {
        if (active) {
            if (GameState.loginBackdrop != null) {
                GameState.loginBackdrop.tick();
            }
            // scrollSpeed pixels per tick; scrollX = -48 gives scrollY = -10 here and +10 in the
            // inactive variant.
            ScrollBackground.scrollX -= ScrollBackground.scrollSpeed;
            // vertical offset follows the 5:24 slope of the track
            ScrollBackground.scrollY = ScrollBackground.scrollX * 5 / 24;
            updateCoins();
            updateHazards();
            // About one tick in ten spawns dust at a random x, with y placed on the active slope
            // so it lands on the ground.
            if (MathUtil.randomBelow(10) == 0) {
                final Particle p = new Particle();
                p.x = 0 + MathUtil.randomBelow(Screen.logicalWidth);
                p.y = ScrollBackground.groundY + p.x / 24 * 5;
                ScrollBackground.dust.add(p);
            }
            for (int i = 0; i < ScrollBackground.dust.size(); ++i) {
                final Particle p = (Particle)ScrollBackground.dust.get(i);
                final Particle particle = p;
                particle.offsetX -= ScrollBackground.scrollSpeed;
                p.offsetY = p.offsetX * 5 / 24;
                if (GameState.frameCounter % 2 == 0) {
                    ++p.animStep;
                }
                // Five steps, advanced on even frames, give each dust particle about ten ticks of
                // life; the index steps back after a removal so the loop revisits that slot.
                if (p.animStep >= ScrollBackground.frameTable.length) {
                    ScrollBackground.dust.remove(p);
                    --i;
                }
            }
            BattleScene.hero.updateReturning();
            return;
        }
        if (GameState.loginBackdrop != null) {
            GameState.loginBackdrop.tick();
        }
        if (HudPanel.pressTimer > 0) {
            --HudPanel.pressTimer;
        }
        ScrollBackground.scrollX -= ScrollBackground.scrollSpeed;
        // Negating before dividing makes the inactive slope rise to the right, the opposite of the
        // active branch.
        ScrollBackground.scrollY = -(ScrollBackground.scrollX * 5) / 24;
        updateCoins();
        updateHazards();
        // Sparks move by their own update and expire after the same five-step animation as dust.
        for (int i = 0; i < ScrollBackground.sparks.size(); ++i) {
            final Particle p = (Particle)ScrollBackground.sparks.get(i);
            p.update();
            if (GameState.frameCounter % 2 == 0) {
                ++p.animStep;
            }
            if (p.animStep >= ScrollBackground.frameTable.length) {
                ScrollBackground.sparks.remove(p);
                --i;
            }
        }
        for (int i = 0; i < ScrollBackground.dust.size(); ++i) {
            final Particle p = (Particle)ScrollBackground.dust.get(i);
            final Particle particle = p;
            particle.offsetX -= ScrollBackground.scrollSpeed;
            p.offsetY = -(p.offsetX * 5) / 24;
            if (GameState.frameCounter % 2 == 0) {
                ++p.animStep;
            }
            if (p.animStep >= ScrollBackground.frameTable.length) {
                ScrollBackground.dust.remove(p);
                --i;
            }
        }
        // A flyer spawns only once the cooldown has run out, with a 1 in 80 chance per tick and
        // only while raceStage is 0; each spawn blocks the next for 70 ticks.
        if (ScrollBackground.spawnCooldown > 0) {
            --ScrollBackground.spawnCooldown;
        }
        else if (MathUtil.randomBelow(80) == 0 && Player.raceStage == 0) {
            ScrollBackground.spawnCooldown = 70;
            final Particle p = new Particle();
            p.row = BattleScene.hero.direction;
            p.x = Screen.logicalWidth + 48;
            p.y = ScrollBackground.spawnBaseY - 48 + p.row * 24 - (Screen.logicalWidth - ScrollBackground.spawnRange) / 48 * 10;
            p.frame = MathUtil.randomBelow(2);
            ScrollBackground.flyers.add(p);
        }
        for (int i = 0; i < ScrollBackground.flyers.size(); ++i) {
            final Particle p = (Particle)ScrollBackground.flyers.get(i);
            final Particle particle2 = p;
            particle2.offsetX -= ScrollBackground.scrollSpeed;
            p.offsetY = -(p.offsetX * 5) / 24;
            // Idle flyers start their effect with a 1 in 4 chance each tick; a running effect
            // steps every third frame and stops after five steps.
            if (p.animating) {
                if (GameState.frameCounter % 3 == 0) {
                    ++p.animStep;
                    if (p.animStep >= ScrollBackground.frameTable.length) {
                        p.animating = false;
                    }
                }
            }
            else if (MathUtil.randomBelow(4) == 0) {
                p.animStep = 0;
                p.animating = true;
            }
            // Flyers start at x = width + 48, so a width of 240 removes them once offsetX drops
            // below -312, which is a screen x below -24.
            if (p.offsetX < -(Screen.logicalWidth + 72)) {
                ScrollBackground.flyers.remove(p);
                --i;
            }
        }
        BattleScene.hero.updateMoving();
        // The else-if chain handles at most one action per tick, checked in the order 1, 2, 3, 0.
        // Each one sends its number, clears its keys and advances the marked slot.
        if (GameState.isActionHeld(1)) {
            PacketSender.getInstance().sendByteFlagPairC((byte)0, (byte)1);
            GameState.clearActionKeys(1);
            ++Player.selectedIndex;
        }
        else if (GameState.isActionHeld(2)) {
            PacketSender.getInstance().sendByteFlagPairC((byte)0, (byte)2);
            GameState.clearActionKeys(2);
            ++Player.selectedIndex;
        }
        else if (GameState.isActionHeld(3)) {
            PacketSender.getInstance().sendByteFlagPairC((byte)0, (byte)3);
            GameState.clearActionKeys(3);
            ++Player.selectedIndex;
        }
        else if (GameState.isActionHeld(0)) {
            PacketSender.getInstance().sendByteFlagPairC((byte)0, (byte)0);
            GameState.clearActionKeys(0);
            ++Player.selectedIndex;
        }
        // During race stages 1 and 11, about one tick in three adds a spark near the hero that
        // copies the hero's velocity.
        if ((Player.raceStage == 1 || Player.raceStage == 11) && MathUtil.randomBelow(3) == 0) {
            final Particle p = new Particle();
            p.x = BattleScene.hero.posX + 10 + MathUtil.randomNonZero(30);
            p.y = BattleScene.hero.posY + 18 + MathUtil.randomNonZero(4);
            p.vx = BattleScene.hero.velocityX;
            p.vy = BattleScene.hero.velocityY;
            ScrollBackground.sparks.add(p);
        }
        if (MathUtil.randomBelow(10) == 0) {
            final Particle p = new Particle();
            p.x = 0 + MathUtil.randomBelow(Screen.logicalWidth);
            p.y = ScrollBackground.groundY - p.x / 24 * 5;
            ScrollBackground.dust.add(p);
        }
        // The deadline applies only while the hero's race role is 0.
        if (BattleScene.hero.raceRole == 0) {
            if (ScrollBackground.respawnDelay > 0) {
                --ScrollBackground.respawnDelay;
                return;
            }
            // Once time is up this sends packet flag 10 and waits 40 ticks, so it repeats every 41
            // ticks for as long as the time stays expired.
            if (ScrollBackground.deadline - (GameState.lastFrameTime - ScrollBackground.startTime) <= 0L) {
                PacketSender.getInstance().sendByteFlagPairC((byte)0, (byte)10);
                ScrollBackground.respawnDelay = 40;
            }
        }
    }

    /**
     * Runs the hazard cycle. An idle hazard waits, with a 1 in 100 chance per tick of starting. A
     * running hazard advances one frame every third tick and slides 3 pixels left per tick along
     * the slope. At frame 7 it wraps to 0 and either restarts from the origin, with a 1 in 100
     * chance, or goes idle.
     */
    private static void updateHazards() {
        for (int i = 0; i < ScrollBackground.hazards.size(); ++i) {
            final Particle p = (Particle)ScrollBackground.hazards.get(i);
            final Particle particle = p;
            ++particle.ticks;
            // An idle hazard with offsetX 0 is snapped back to the ground origin every tick. A newly
            // added hazard therefore starts at groundY with no drift.
            if (p.offsetX == 0 && !p.animating) {
                p.offsetX = 0;
                p.offsetY = ScrollBackground.groundY;
                p.driftX = 0;
                p.driftY = 0;
            }
            if (p.animating) {
                if (p.ticks % 3 == 0) {
                    ++p.frame;
                }
                // After 24 running ticks driftX is -72 and driftY is 72 * 5 / 24 = 15.
                p.driftX -= 3;
                p.driftY = -(p.driftX * 5) / 24;
            }
            else if (MathUtil.randomBelow(100) == 0) {
                p.animating = true;
                p.offsetX = 0;
                p.offsetY = ScrollBackground.groundY;
                p.driftX = 0;
                p.driftY = 0;
            }
            if (p.frame >= 7) {
                p.frame = 0;
                if (MathUtil.randomBelow(100) == 0) {
                    p.animating = true;
                    p.offsetX = 0;
                    p.offsetY = ScrollBackground.groundY;
                    p.driftX = 0;
                    p.driftY = 0;
                }
                else {
                    p.animating = false;
                }
            }
        }
    }

    /**
     * Runs the obstacle frame cycle. Obstacles never move, they only animate. Idle ones start with
     * a 1 in 5 chance per tick; running ones step every third tick; at frame 7 they wrap to 0 and
     * keep going with a 1 in 3 chance.
     */
    private static void updateCoins() {
        for (int i = 0; i < ScrollBackground.obstacles.size(); ++i) {
            final Particle p = (Particle)ScrollBackground.obstacles.get(i);
            final Particle particle = p;
            ++particle.ticks;
            if (p.animating) {
                if (p.ticks % 3 == 0) {
                    ++p.frame;
                }
            }
            else if (MathUtil.randomBelow(5) == 0) {
                p.animating = true;
            }
            if (p.frame >= 7) {
                p.frame = 0;
                if (MathUtil.randomBelow(3) == 0) {
                    p.animating = true;
                }
                else {
                    p.animating = false;
                }
            }
        }
    }

    /**
     * Turns a click on the move pad into a held direction key. The hit square spans two radii on
     * each side of the pad origin, and the click's angle from the origin is split into four
     * quarter-turn sectors.
     */
    public static void handleTouch() {
        if (GameState.pointerClicked && GameState.wasPressedInRect(HudPanel.moveOriginX - HudPanel.moveRadius * 2, HudPanel.moveOriginY - HudPanel.moveRadius * 2, HudPanel.moveRadius * 4, HudPanel.moveRadius * 4)) {
            final int angle = MathUtil.atan2Deg(GameState.pointerX - HudPanel.moveOriginX, GameState.pointerY - HudPanel.moveOriginY);
            int dir;
            // Each sector is open at its lower bound and closed at its upper one; angles of 45 and
            // below or above 315 fall through to direction 1.
            if (angle > 45 && angle <= 135) {
                dir = 3;
            }
            else if (angle > 135 && angle <= 225) {
                dir = 0;
            }
            else if (angle > 225 && angle <= 315) {
                dir = 2;
            }
            else {
                dir = 1;
            }
            // Releases the other keys and consumes the click, so only the chosen direction counts
            // as held.
            GameState.clearHeldKeys();
            GameState.pointerPressed = true;
            GameState.pointerClicked = false;
            HudPanel.pressedKey = BattleScene.hud.dirKeys[dir];
            // Three ticks of highlight; the inactive update counts it down and render draws the
            // pressed pad while it is positive.
            HudPanel.pressTimer = 3;
            GameState.keyHeld[HudPanel.pressedKey] = true;
        }
    }

    /**
     * Has PacketHandler rebuild the scroll layers, then skips the next five renders.
     */
    public static void pauseScroll() {
        PacketHandler.buildScrollLayers(true);
        ScrollBackground.pauseTicks = 5;
    }

    /**
     * Resets every field to null or zero. The lists and frameTable must be rebuilt by cinitclone
     * before update or render runs again, because both read them.
     */
    public static void clears() {
        sprites = null;
        obstacles = null;
        hazards = null;
        flyers = null;
        sparks = null;
        dust = null;
        scoreBase = 0;
        groundY = 0;
        scrollX = 0;
        scrollY = 0;
        deadline = 0;
        pauseTicks = 0;
        respawnDelay = 0;
        startTime = 0L;
        spawnBaseY = 0;
        spawnRange = 0;
        scrollSpeed = 0;
        frameTable = null;
        active = false;
        lineY = 0;
        spawnCooldown = 0;
    }
}
