/*
 * Runs a vertical scrolling stage scene on a fixed 480×700 stage. load builds a platform column
 * and several particle layers, update moves those particles and steers the shared player state
 * along waypoints, and render draws everything back to front with the HUD on top. All state is
 * static and shared: cinitclone, run from the static initializer, creates the lists, load fills
 * them and places the player, and clears nulls everything. The player's behaviour follows
 * WorldScene.gameState.moveState: 0 walks the intro path, 1 wanders on the platform and accepts
 * direction input, 3 follows the second path set by setState, and setState(2) sets a launch
 * velocity.
 */
package game2;

import com.dorverio.onepiece4.GameConfig;
import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;
import com.dorverio.onepiece4.SpriteImage;

public final class StageScene {

    static {
        Static.regClass(94);
        cinitclone();
    }

    /**
     * Left edge of the platform column in stage pixels; load sets 140, so with platformWidth 170
     * the column spans 140 to 310.
     */
    private static int baseX;
    /**
     * Y of the platform's base row; load sets 700 - 120 = 580, replacing the view-based value set
     * in cinitclone.
     */
    private static int groundY;
    private static int platformWidth;
    /**
     * Distance particles travel up the column before they wrap or are removed; anything above
     * groundY - scrollRange (580 - 504 = 76) counts as past the top.
     */
    private static int scrollRange;
    /**
     * Index into pathPoints of the waypoint the player is currently heading for.
     */
    private static int waypointIndex;
    private static int screenHeight;
    private static int screenWidth;
    private static ObjectList skyEffects;
    private static ObjectList waveRows;
    private static ObjectList foamEffects;
    private static ObjectList birdEffects;
    private static ObjectList fishEffects;
    private static ObjectList bubbleEffects;
    private static ObjectList splashEffects;
    private static ObjectList sparkEffects;
    private static ObjectList floatEffects;
    private static SpriteSheet skyFrames;
    private static SpriteSheet waveFrames;
    private static SpriteSheet foamFrames;
    private static SpriteSheet groundFrames;
    private static SpriteSheet birdFrames;
    private static SpriteSheet fishFrames;
    private static SpriteSheet bubbleFrames;
    private static SpriteImage[] cloudImages;
    private static SpriteImage[] gotoImages;
    /**
     * Frame index per column of each wave row: column 0 uses frame 0, columns 1 to 5 use frame 1,
     * and column 6 uses frame 2.
     */
    private static int[] waveOffsets;
    /**
     * Base frame per column of the ground row; render adds 0 or 1 to animate it, so column 0 shows
     * frames 0/1, the middle columns 2/3 and the last column 4/5.
     */
    private static int[] groundOffsets;
    /**
     * Raw intro waypoints as {x, height above the floor}; load converts each height to a screen y
     * in pathPoints.
     */
    private static int[][] waypoints;
    /**
     * Converted path the player walks, with y = screenHeight - 30 - height, so {180, 90} becomes
     * (180, 580).
     */
    private static int[][] pathPoints;
    private static int[][] altPathPoints;
    public static boolean introDone;
    public static boolean finishReached;
    /**
     * Counts update calls since load; drives the difficulty steps and delays falling objects until
     * after 1000 updates.
     */
    private static int frameCount;
    /**
     * Subtracted from 30 to set the falling-object spawn odds in update.
     */
    private static int difficulty;

    /**
     * Resets static state and allocates the empty particle lists and image arrays that load later
     * fills; load only clears those lists, so this must have run first.
     */
    public static void cinitclone() {
        baseX = 140;
        // Provisional value; load replaces it with screenHeight - 120.
        groundY = GameConfig.viewHeight - 100;
        waypointIndex = 0;
        skyEffects = new ObjectList();
        waveRows = new ObjectList();
        foamEffects = new ObjectList();
        birdEffects = new ObjectList();
        fishEffects = new ObjectList();
        bubbleEffects = new ObjectList();
        splashEffects = new ObjectList();
        sparkEffects = new ObjectList();
        floatEffects = new ObjectList();
        cloudImages = new SpriteImage[3];
        gotoImages = new SpriteImage[3];
        waypoints = new int[][]{{180, 90}, {220, 120}, {200, 190}, {244, 270}, {184, 320}};
        // Second path used once setState(3) runs; only two points, so pathPoints then has two
        // rows.
        altPathPoints = new int[][]{{244, 420}, {184, 600}};

        waveOffsets = new int[7];
        waveOffsets[1] = 1;
        waveOffsets[2] = 1;
        waveOffsets[3] = 1;
        waveOffsets[4] = 1;
        waveOffsets[5] = 1;
        waveOffsets[6] = 2;
        groundOffsets = new int[7];
        groundOffsets[1] = 2;
        groundOffsets[2] = 2;
        groundOffsets[3] = 2;
        groundOffsets[4] = 2;
        groundOffsets[5] = 2;
        groundOffsets[6] = 4;
        introDone = false;
        finishReached = false;
        frameCount = 0;
    }

    /**
     * Sets the fixed stage size and loads the sprite sheets. Seeds every particle layer with a
     * full screen of particles so the scene starts already in motion. Then converts the waypoints
     * and places the player and camera at the bottom-left start.
     */
    public static void load() {
        screenHeight = 700;
        screenWidth = 480;
        baseX = 140;
        groundY = screenHeight - 120;
        platformWidth = 170;
        scrollRange = 504;
        skyFrames = new SpriteSheet(SpriteImage.loadScaled("/bg/eff_sky0.png"), 24, 24);
        waveFrames = new SpriteSheet(SpriteImage.loadScaled("/bg/eff_sky1.png"), 24, 24);
        foamFrames = new SpriteSheet(SpriteImage.loadScaled("/bg/eff_sky2.png"), 36, 32);
        groundFrames = new SpriteSheet(SpriteImage.loadScaled("/bg/eff_sky3.png"), 24, 24);
        birdFrames = new SpriteSheet(SpriteImage.loadScaled("/bg/eff_sky4.png"), 24, 24);
        fishFrames = new SpriteSheet(SpriteImage.loadScaled("/bg/sea1.png"), 24, 24);
        bubbleFrames = new SpriteSheet(SpriteImage.loadScaled("/bg/sea2.png"), 24, 24);
        new SpriteSheet(SpriteImage.loadScaled("/bg/redline6.png"), 48, 48);
        int loopIdx = 0;
        for (loopIdx = 0; loopIdx < cloudImages.length; loopIdx++) {
            cloudImages[loopIdx] = SpriteImage.loadScaled(new StringBuffer().append("/bg/cloud").append(loopIdx).append(".png").toString());
        }
        for (loopIdx = 0; loopIdx < gotoImages.length; loopIdx++) {
            gotoImages[loopIdx] = SpriteImage.loadScaled(new StringBuffer().append("/bg/goto").append(loopIdx).append(".png").toString());
        }
        int sideIdx = 0;
        skyEffects.clear();
        // One pair of edge particles per 24 px of scrollRange: 504 / 24 = 21, so 22 rows from y
        // 556 up to 52, one column at x 141 and one at x 309, mirrored by direction.
        for (sideIdx = 0; sideIdx <= scrollRange / 24; sideIdx++) {
            Particle leftSky = new Particle(baseX + 1, groundY - 24 - sideIdx * 24);
            leftSky.direction = 2;
            // Random start frame over twice the sheet length, because render divides frame by 2 so
            // each sheet frame shows for two ticks.
            leftSky.frame = MathUtil.randomBelow(skyFrames.frameCount << 1);
            leftSky.speedY = -8;
            skyEffects.add(leftSky);
            Particle rightSky = new Particle(baseX - 1 + platformWidth, groundY - 24 - sideIdx * 24);
            rightSky.direction = 0;
            rightSky.frame = MathUtil.randomBelow(skyFrames.frameCount << 1);
            rightSky.speedY = -8;
            skyEffects.add(rightSky);
        }
        waveRows.clear();
        // Initial wave rows keep frameIndex 0, which update uses to recycle them at the bottom
        // instead of removing them; row i is lifted by 80 px per step plus up to 39 px of jitter.
        for (sideIdx = 0; sideIdx < GameConfig.viewHeight / 60; sideIdx++) {
            Particle wave = new Particle(baseX + 12, groundY - 15);
            if (sideIdx > 0) {
                wave.y -= sideIdx * 80 + MathUtil.randomBelow(40);
            }
            wave.frameIndex = 0;
            wave.speedY = -8;
            waveRows.add(wave);
        }
        foamEffects.clear();
        for (sideIdx = 0; sideIdx < GameConfig.viewHeight / 60; sideIdx++) {
            // Foam starts anywhere in the column widened by 24 px on each side, and up to 503 px
            // above the base row.
            Particle foam = new Particle(baseX - 24 + MathUtil.randomBelow(platformWidth + 48), groundY - 15 - MathUtil.randomBelow(scrollRange));
            foam.frameIndex = 0;
            foam.speedY = -MathUtil.randomRange(7, 12);
            foamEffects.add(foam);
        }
        birdEffects.clear();
        for (sideIdx = 0; sideIdx < 12; sideIdx++) {
            Particle bird = new Particle(baseX - 24 + MathUtil.randomBelow(platformWidth + 48), groundY + 40);
            // (platformWidth + 36) / 3 = 68 splits the spawn span into thirds: offsets from baseX
            // below 68 drift right at 2, offsets above 136 get a random sideways speed, and the
            // middle third drifts left at 2.
            if (bird.x - baseX < (platformWidth + 36) / 3) {
                bird.frameIndex = 1;
                bird.direction = 0;
                bird.speedX = 2;
            } else if (bird.x - baseX > ((platformWidth + 36) / 3 << 1)) {
                bird.frameIndex = 1;
                bird.direction = 2;
                bird.speedX = MathUtil.randomSigned(2);
            } else {
                bird.frameIndex = 0;
                bird.direction = 0;
                bird.speedX = -2;
            }
            bird.speedY = -7;
            birdEffects.add(bird);
        }
        fishEffects.clear();
        // Builds a grid of fish tiles snapped to 24 px, starting two tiles left of the platform at
        // x (140 / 24 - 2) * 24 = 72. Rows sit at y 576 and 600, a third row at 624 skips the
        // first and last column, and a fourth row at 552 appears only near the edges.
        for (sideIdx = 0; sideIdx < platformWidth / Config.tileSize + 5; sideIdx++) {
            Particle upperFish = new Particle((baseX / 24 - 2) * 24 + sideIdx * 24, groundY / 24 * 24);
            // Random phase over twice the frame count plus one, so some fish start with frameIndex
            // / 2 past the last frame and stay hidden until update restarts them.
            upperFish.frameIndex = MathUtil.randomBelow(fishFrames.frameCount + 1 << 1);
            // One fish in five faces direction 0, the rest direction 2.
            upperFish.direction = MathUtil.randomBelow(5) == 0 ? 0 : 2;
            fishEffects.add(upperFish);
            Particle lowerFish = new Particle((baseX / 24 - 2) * 24 + sideIdx * 24, (groundY / 24 + 1) * 24);
            lowerFish.frameIndex = MathUtil.randomBelow(fishFrames.frameCount + 1 << 1);
            lowerFish.direction = MathUtil.randomBelow(5) == 0 ? 0 : 2;
            fishEffects.add(lowerFish);
            if (sideIdx != 0 && sideIdx != platformWidth / Config.tileSize + 4) {
                Particle edgeFish = new Particle((baseX / 24 - 2) * 24 + sideIdx * 24, (groundY / 24 + 2) * 24);
                edgeFish.frameIndex = MathUtil.randomBelow(fishFrames.frameCount + 1 << 1);
                edgeFish.direction = MathUtil.randomBelow(5) == 0 ? 0 : 2;
                fishEffects.add(edgeFish);
                // Extra top row only near both edges of the platform
                if (sideIdx <= 2 || sideIdx >= platformWidth / Config.tileSize) {
                    Particle topFish = new Particle((baseX / 24 - 2) * 24 + sideIdx * 24, (groundY / 24 - 1) * 24);
                    topFish.frameIndex = MathUtil.randomBelow(fishFrames.frameCount + 1 << 1);
                    topFish.direction = MathUtil.randomBelow(5) == 0 ? 0 : 2;
                    fishEffects.add(topFish);
                }
            }
        }
        bubbleEffects.clear();
        // Fills the bottom 160 px of the stage with a tile grid of bubbles, each with a random
        // phase below 14, a variant (0 draws a fish frame, others a bubble frame) and a mirroring
        // choice.
        for (sideIdx = 0; sideIdx <= screenWidth / Config.tileSize; sideIdx++) {
            for (int heightIdx = 0; heightIdx <= 160 / Config.tileSize; heightIdx++) {
                Particle bubble = new Particle(sideIdx * Config.tileSize, screenHeight - 160 + heightIdx * Config.tileSize);
                bubble.frameIndex = MathUtil.randomBelow(14);
                bubble.variant = MathUtil.randomBelow(6);
                bubble.direction = MathUtil.randomBelow(5);
                bubble.speedX = 0;
                bubble.speedY = 0;
                bubbleEffects.add(bubble);
            }
        }
        splashEffects.clear();
        sparkEffects.clear();
        // Row count follows waypoints.length; each row is then replaced by a fresh two-int array.
        pathPoints = ArrayUtil.createGrid(waypoints.length, 2);
        for (sideIdx = 0; sideIdx < waypoints.length; sideIdx++) {
            pathPoints[sideIdx] = new int[2];
            pathPoints[sideIdx][0] = waypoints[sideIdx][0];
            pathPoints[sideIdx][1] = screenHeight - 30 - waypoints[sideIdx][1];
        }
        // Three rows of scenery pieces for the top of the stage, told apart by frameIndex 0, 1 and
        // 2: 11 pieces at y 100 spaced 45 apart, 6 at y 89 spaced 86 apart, and 7 at y 80 spaced
        // 70 apart.
        for (sideIdx = 0; sideIdx <= 10; sideIdx++) {
            Particle cloud = new Particle(sideIdx * 45, screenHeight - 30 - 550 - 20);
            cloud.frameIndex = 0;
            floatEffects.add(cloud);
        }
        for (sideIdx = 0; sideIdx <= 5; sideIdx++) {
            Particle cloud = new Particle(sideIdx * 86, screenHeight - 30 - 550 - 6 - 25);
            cloud.frameIndex = 1;
            floatEffects.add(cloud);
        }
        for (sideIdx = 0; sideIdx <= 6; sideIdx++) {
            Particle cloud = new Particle(sideIdx * 70, screenHeight - 30 - 550 - 20 - 20);
            cloud.frameIndex = 2;
            floatEffects.add(cloud);
        }
        GameCanvas.overlay.content = null;
        // Intro walking speed; update raises it to 4 once the first waypoint is reached.
        WorldScene.gameState.setSpeed(2, 2);
        WorldScene.gameState.posX = 50;
        // Start position is (50, 670), 30 px above the bottom edge, the same baseline the waypoint
        // conversion uses.
        WorldScene.gameState.posY = screenHeight - 30;
        WorldScene.gameState.moveDir = 2;
        WorldScene.gameState.facingDir = 2;
        // Builds the player's figure from the type, position and facing in gameState, then applies
        // its equipment and status icon.
        WorldScene.gameState.pet = new Fighter(WorldScene.gameState.typeId, WorldScene.gameState.posX, WorldScene.gameState.posY, 0, (byte) WorldScene.gameState.facingDir);
        WorldScene.gameState.pet.setParts(WorldScene.gameState.equipIds, WorldScene.gameState.statusIcon);
        waypointIndex = 0;
        // Heads for the first waypoint, (180, 580).
        WorldScene.gameState.targetX = pathPoints[waypointIndex][0];
        WorldScene.gameState.targetY = pathPoints[waypointIndex][1];
        WorldScene.gameState.idleLocked = true;
        Camera.instance.x = 0;
        Camera.instance.y = 0;
        // Camera gets the stage size minus the view size, and the player's position minus the view
        // centre.
        Camera.instance.setup(screenWidth - GameConfig.viewWidth, screenHeight - GameConfig.viewHeight, WorldScene.gameState.posX - GameConfig.viewCenterX, WorldScene.gameState.posY - GameConfig.viewCenterY);
        introDone = false;
        finishReached = false;
        frameCount = 0;
        difficulty = 0;
        waypointIndex = 0;
        // Resets the timer that the HUD time bar in render reads.
        ScrollStage.timeLimit = 0;
        ScrollStage.startTime = 0L;
    }

    /**
     * Draws back to front: sea fill and background, bubble and fish tiles, back falling objects,
     * back scenery, the platform column and its base row, edge, wave, foam and bird layers, the
     * player, the spark layer, front falling objects, front scenery, then canvas overlays and the
     * HUD. Falling objects split on direction and scenery splits on frameIndex, so each of those
     * lists is drawn twice, once behind and once in front of the player.
     */
    public static void render(Graphics2 graphics) {
        Graphics2 g = graphics;
        int effectIdx = 0;
        Particle particle = null;
        graphics.setColor(-12410121);
        // Sea band over the bottom 200 px of the stage.
        g.fillRect(0, screenHeight - 200, screenWidth, 200);
        if (GameCanvas.backgroundLayer != null) {
            GameCanvas.backgroundLayer.paint(g);
        }
        for (effectIdx = 0; effectIdx < bubbleEffects.size(); effectIdx++) {
            particle = (Particle) bubbleEffects.get(effectIdx);
            // A frameIndex / 2 of 7 or more hides the tile until update restarts it. Direction 0
            // draws the frame with transform 2, and any other direction draws it with transform 0.
            if (particle.frameIndex / 2 < 7) {
                if (particle.variant == 0) {
                    fishFrames.drawFrame(particle.frameIndex / 2, particle.x, particle.y, particle.direction == 0 ? 2 : 0, 0, g);
                } else {
                    // Bubble frames start at 3 and wrap at the sheet length; for example,
                    // frameIndex 9 gives (3 + 4) % frameCount.
                    bubbleFrames.drawFrame((3 + particle.frameIndex / 2) % bubbleFrames.frameCount, particle.x, particle.y, particle.direction == 0 ? 2 : 0, 0, g);
                }
            }
        }
        for (effectIdx = 0; effectIdx < fishEffects.size(); effectIdx++) {
            particle = (Particle) fishEffects.get(effectIdx);
            if (particle.frameIndex / 2 < fishFrames.frameCount) {
                fishFrames.drawFrame(particle.frameIndex / 2, particle.x, particle.y, particle.direction, 0, g);
            }
        }
        for (effectIdx = 0; effectIdx < splashEffects.size(); effectIdx++) {
            particle = (Particle) splashEffects.get(effectIdx);
            // Non-zero direction is drawn here and zero after the player, so a random direction
            // decides whether a falling object is behind or in front of the player.
            if (particle.direction != 0) {
                g.drawImage(cloudImages[particle.frameIndex], particle.x, particle.y, 3);
            }
        }
        // Scenery shows only in move state 3: a 40 px band at y 60 across the view, with the
        // frameIndex 0 pieces drawn behind the platform.
        if (WorldScene.gameState.moveState == 3) {
            g.setColor(-2492417);
            g.fillRect(Camera.instance.x, screenHeight - 30 - 550 - 60, GameConfig.viewWidth, 40);
            for (effectIdx = 0; effectIdx < floatEffects.size(); effectIdx++) {
                particle = (Particle) floatEffects.get(effectIdx);
                if (particle.frameIndex == 0 && (particle.x + 25 > Camera.instance.x || particle.x - 25 < Camera.instance.x + GameConfig.viewWidth)) {
                    g.drawImage(gotoImages[0], particle.x, particle.y, 0);
                }
            }
        }
        g.setColor(-11221251);
        // Platform column body from y 76 down to 24 px above the base row, inset 3 px from each
        // side.
        g.fillRect(baseX + 3, groundY - scrollRange, platformWidth - 6, (scrollRange - 24) + 0);
        for (effectIdx = 0; effectIdx < 7; effectIdx++) {
            // Seven 24 px tiles along the base row; each tile toggles between its two frames every
            // two canvas frames.
            groundFrames.drawFrame(groundOffsets[effectIdx] + GameCanvas.frameCounter / 2 % 2, baseX + 1 + effectIdx * 24, groundY - 24, 0, 0, g);
        }
        for (effectIdx = 0; effectIdx < skyEffects.size(); effectIdx++) {
            particle = (Particle) skyEffects.get(effectIdx);
            // Same halving as in load, so each sheet frame lasts two updates and wraps at the
            // sheet length.
            skyFrames.drawFrame((particle.frame / 2) % skyFrames.frameCount, particle.x, particle.y, particle.direction, 3, g);
        }
        for (effectIdx = 0; effectIdx < waveRows.size(); effectIdx++) {
            particle = (Particle) waveRows.get(effectIdx);
            // Each wave row is drawn as seven 24 px columns starting at the row's x.
            for (int col = 0; col < 7; col++) {
                waveFrames.drawFrame(waveOffsets[col], particle.x + col * 24, particle.y, 0, 3, g);
            }
        }
        for (effectIdx = 0; effectIdx < foamEffects.size(); effectIdx++) {
            particle = (Particle) foamEffects.get(effectIdx);
            foamFrames.drawFrame((particle.frame / 2) % foamFrames.frameCount, particle.x, particle.y, 0, 3, g);
        }
        for (effectIdx = 0; effectIdx < birdEffects.size(); effectIdx++) {
            particle = (Particle) birdEffects.get(effectIdx);
            // The sheet holds four frames per bird kind: frameIndex picks the kind and variant
            // picks the wing step set in update.
            birdFrames.drawFrame((particle.frameIndex << 2) + particle.variant, particle.x, particle.y, particle.direction, 3, g);
        }
        // The player is drawn here so the layers after it cover it.
        WorldScene.gameState.draw(g);
        for (effectIdx = 0; effectIdx < sparkEffects.size(); effectIdx++) {
            particle = (Particle) sparkEffects.get(effectIdx);
            birdFrames.drawFrame((particle.frameIndex << 2) + particle.variant, particle.x, particle.y, particle.direction, 3, g);
        }
        for (effectIdx = 0; effectIdx < splashEffects.size(); effectIdx++) {
            particle = (Particle) splashEffects.get(effectIdx);
            if (particle.direction == 0) {
                g.drawImage(cloudImages[particle.frameIndex], particle.x, particle.y, 3);
            }
        }
        if (WorldScene.gameState.moveState == 3) {
            for (effectIdx = 0; effectIdx < floatEffects.size(); effectIdx++) {
                particle = (Particle) floatEffects.get(effectIdx);
                if (particle.frameIndex != 0 && (particle.x + 45 > Camera.instance.x || particle.x - 45 < Camera.instance.x + GameConfig.viewWidth)) {
                    g.drawImage(gotoImages[particle.frameIndex], particle.x, particle.y, 0);
                }
            }
        }
        GameCanvas.paint(g);
        // HUD for the input phase, drawn only while PacketHandler.cachedSlots is set.
        if (PacketHandler.cachedSlots != null) {
            // Time bar followed by the row of slots; filled slots get a mark
            g.setColor(0);
            g.drawRect(GameConfig.viewCenterX - 40 - 1, ScrollStage.groundY - 20 - 1, 81, 8);
            // Remaining time is timeLimit minus the time elapsed since startTime, drawn against
            // timeLimit as the full bar.
            GameHud.drawBar(g, (byte) 1, (int) (ScrollStage.timeLimit - (GameCanvas.lastTime - ScrollStage.startTime)), ScrollStage.timeLimit, GameConfig.viewCenterX - 40, ScrollStage.groundY - 20, 0, 7, 80, 4, false, 0, false);
            Graphics2 slotGraphics = g;
            int slotCount = PacketHandler.cachedSlots.length;
            // Centres the row; with 5 slots, startX = viewCenterX - 2 * cellSize, so slot 2 sits
            // on the centre.
            int startX = GameConfig.viewCenterX - slotCount / 2 * GameHud.cellSize;
            for (int i = 0; i < slotCount; i++) {
                int x = i;
                int frameX = GameHud.cellSize;
                // The frame strip has three cells: left cap at 0, middle at cellSize and right cap
                // at 2 * cellSize.
                if (x == 0) {
                    frameX = 0;
                } else if (x == slotCount - 1) {
                    frameX = GameHud.cellSize << 1;
                }
                slotGraphics.drawRegion(PanelRenderer.slotFrameImage, frameX, 0, GameHud.cellSize, GameHud.cellSize, 0, startX + i * GameHud.cellSize - GameHud.cellSize / 2, ScrollStage.groundY - GameHud.cellSize / 2, 0);
                slotGraphics.drawImage(PacketHandler.cachedSlots[i], startX + i * GameHud.cellSize, ScrollStage.groundY, 3);
                // Slots up to Player.lastHealth get the mark; update increments it once per
                // accepted direction press.
                if (x <= Player.lastHealth) {
                    slotGraphics.drawRegion(PanelRenderer.slotMarkImage, 0, 0, GameHud.cellSize, GameHud.cellSize, 0, startX + i * GameHud.cellSize - GameHud.cellSize / 2, ScrollStage.groundY - GameHud.cellSize / 2, 0);
                }
            }
        }
        // A direction is highlighted only when pvpX is positive and the active key matches that
        // direction's numpad key.
        if (GameCanvas.showTouchPad) {
            g.drawImage(GameHud.moveImages[0], GameHud.moveCenterX, GameHud.moveCenterY, 3);
            for (effectIdx = 0; effectIdx < 4; effectIdx++) {
                if (GameHud.pvpX > 0 && WorldScene.hud.numpadKeys[effectIdx] == GameHud.activeKey) {
                    GameHud.drawDirectionHighlight(g, effectIdx);
                }
            }
        }
    }

    /**
     * Advances one tick: ramps difficulty, moves or recycles each particle layer, spawns new
     * particles at random, steers the player by its move state and sends direction input in move
     * state 1. The player and camera then tick last.
     */
    public static void update() {
        // Falling objects spawn more often as time goes on
        if (++frameCount == 2000) {
            difficulty = 10;
        } else if (frameCount == 2500) {
            difficulty = 15;
        } else if (frameCount == 3500) {
            difficulty = 20;
        }
        for (int i = 0; i < skyEffects.size(); i++) {
            Particle s = (Particle) skyEffects.get(i);
            s.y += s.speedY;
            s.frame++;
            // Edge particles rise 8 px per tick and return to y 556 once above 76, so the edges
            // scroll forever.
            if (s.y < groundY - scrollRange) {
                s.y = groundY - 24;
            }
        }
        for (int i = 0; i < waveRows.size(); i++) {
            Particle w = (Particle) waveRows.get(i);
            w.y += w.speedY;
            w.frame++;
            // Rows with frameIndex 0 come from load and wrap back to the base row; rows spawned
            // later with frameIndex 1 are removed.
            if (w.y < groundY - scrollRange) {
                if (w.frameIndex == 0) {
                    w.y = groundY - 15;
                } else {
                    // Stepping i back keeps the next element from being skipped after removeAt
                    // shifts the list.
                    waveRows.removeAt(i);
                    i--;
                }
            }
        }
        for (int i = 0; i < foamEffects.size(); i++) {
            Particle f = (Particle) foamEffects.get(i);
            f.y += f.speedY;
            f.frame++;
            if (f.y < groundY - scrollRange) {
                foamEffects.removeAt(i);
                i--;
            }
        }
        // Repeats the same step over foam, so each foam particle moves by twice its speedY and
        // gains two frames per update.
        for (int i = 0; i < foamEffects.size(); i++) {
            Particle f = (Particle) foamEffects.get(i);
            f.y += f.speedY;
            f.frame++;
            if (f.y < groundY - scrollRange) {
                foamEffects.removeAt(i);
                i--;
            }
        }
        for (int i = 0; i < birdEffects.size(); i++) {
            Particle b = (Particle) birdEffects.get(i);
            b.y += b.speedY;
            b.x += b.speedX;
            b.frame++;
            // Wing cycle from the incremented frame: 1 to 3 map to themselves, 4 to 6 hold at 3, 7
            // to 9 count back down through 2, 1 and 0, and 10 or more stay at 0.
            if (b.frame < 4) {
                b.variant = b.frame;
            } else if (b.frame <= 6) {
                b.variant = 3;
            } else if (b.frame > 6 && b.frame < 10) {
                b.variant = 9 - b.frame;
            } else {
                b.variant = 0;
            }
            // Birds start at y 620 and rise 7 px per tick, so on the tenth update y is 550, above
            // 556, and the bird is removed.
            if (b.y < groundY - 24) {
                birdEffects.removeAt(i);
                i--;
            }
        }
        for (int i = 0; i < fishEffects.size(); i++) {
            Particle f = (Particle) fishEffects.get(i);
            f.frameIndex++;
            // Once past its last frame, a fish stays hidden and has a 1 in 4 chance each tick to
            // restart with a new facing.
            if (f.frameIndex / 2 >= fishFrames.frameCount && MathUtil.randomBelow(4) == 0) {
                f.frameIndex = 0;
                f.direction = MathUtil.randomBelow(5) == 0 ? 0 : 2;
            }
        }
        for (int i = 0; i < bubbleEffects.size(); i++) {
            Particle b = (Particle) bubbleEffects.get(i);
            b.frameIndex++;
            // Bubbles restart by the same rule with 1 in 10 odds, checked against
            // fishFrames.frameCount, and also reroll variant and direction.
            if (b.frameIndex / 2 >= fishFrames.frameCount && MathUtil.randomBelow(10) == 0) {
                b.frameIndex = 0;
                b.variant = MathUtil.randomBelow(6);
                b.direction = MathUtil.randomBelow(5);
            }
        }
        for (int i = 0; i < splashEffects.size(); i++) {
            Particle s = (Particle) splashEffects.get(i);
            s.move();
            // Falling objects are removed once more than 50 px left of the view or 15 px below its
            // bottom edge.
            if (s.x < Camera.instance.x - 50 || s.y > Camera.instance.y + GameConfig.viewHeight + 15) {
                splashEffects.removeAt(i);
                i--;
            }
        }
        // Roughly one update in 20 starts a new wave row with frameIndex 1, so that row is removed
        // at the top rather than recycled.
        if (MathUtil.randomBelow(20) == 0) {
            Particle w = new Particle(baseX + 18, groundY - 15);
            w.frameIndex = 1;
            w.speedY = -MathUtil.randomRange(6, 10);
            waveRows.add(w);
        }
        if (MathUtil.randomBelow(5) == 0) {
            // New foam stays 18 px inside each platform edge and starts up to 9 px above the base
            // row.
            Particle f = new Particle(baseX + 18 + MathUtil.randomBelow(platformWidth - 36), groundY - 15 - MathUtil.randomBelow(10));
            f.frameIndex = 0;
            f.speedY = -MathUtil.randomRange(7, 12);
            foamEffects.add(f);
        }
        // One update in three adds 2 to 4 birds, split by the same thirds as in load but with
        // sideways speed 1 instead of 2.
        if (MathUtil.randomBelow(3) == 0) {
            int count = MathUtil.randomRange(2, 4);
            for (int i = 0; i < count; i++) {
                Particle b = new Particle(baseX - 24 + MathUtil.randomBelow(platformWidth + 48), groundY + 40);
                if (b.x - baseX < (platformWidth + 36) / 3) {
                    b.frameIndex = 1;
                    b.direction = 0;
                    b.speedX = 1;
                } else if (b.x - baseX > ((platformWidth + 36) / 3 << 1)) {
                    b.frameIndex = 1;
                    b.direction = 2;
                    b.speedX = MathUtil.randomSigned(2);
                } else {
                    b.frameIndex = 0;
                    b.direction = 0;
                    b.speedX = -1;
                }
                b.speedY = -7;
                birdEffects.add(b);
            }
        }
        // After 1000 updates, falling objects spawn just above the view at a random x. Each falls
        // 2 px per tick, drifts 0 or 1 px left, gets one of three images and a direction below 4
        // that render uses to pick the front or back layer.
        if (frameCount > 1000 && MathUtil.randomBelow(30 - difficulty) == 0) {
            Particle s = new Particle();
            s.x = Camera.instance.x + 10 + MathUtil.randomBelow(GameConfig.viewWidth);
            s.y = Camera.instance.y - 10;
            s.speedX = -MathUtil.randomBelow(2);
            s.speedY = 2;
            s.frameIndex = MathUtil.randomBelow(3);
            s.direction = MathUtil.randomBelow(4);
            splashEffects.add(s);
        }
        if (WorldScene.gameState.moveState == 0) {
            // A waypoint counts as reached within 10 px on both axes; the index check stops any
            // lookup once the path is used up.
            if (waypointIndex < pathPoints.length && MathUtil.abs(WorldScene.gameState.posX - pathPoints[waypointIndex][0]) < 10 && MathUtil.abs(WorldScene.gameState.posY - pathPoints[waypointIndex][1]) < 10) {
                // Passing the last intro waypoint stops the player and switches to move state 1.
                if (++waypointIndex >= pathPoints.length) {
                    WorldScene.gameState.velX = 0;
                    WorldScene.gameState.velY = 0;
                    WorldScene.gameState.moveState = 1;
                } else {
                    syncWaypoint();
                    // Reaching the first waypoint ends the intro and doubles the walking speed
                    // from 2 to 4.
                    if (waypointIndex == 1) {
                        introDone = true;
                        WorldScene.gameState.setSpeed(4, 4);
                    }
                }
            }
        } else if (WorldScene.gameState.moveState == 1) {
            // Once within 4 px of its target, the idle player has a 1 in 25 chance each tick to
            // pick a new target x from 160 to 253, that is baseX + 20 plus a value below
            // platformWidth - 76.
            if (MathUtil.abs(WorldScene.gameState.posX - WorldScene.gameState.targetX) < 4 && MathUtil.abs(WorldScene.gameState.posY - WorldScene.gameState.targetY) < 4 && MathUtil.randomBelow(25) == 0) {
                WorldScene.gameState.targetX = baseX + 20 + MathUtil.randomBelow(platformWidth - 76);
            }
        } else if (WorldScene.gameState.moveState == 3) {
            // The index advances only while another point remains; past the last point,
            // waypointIndex equals pathPoints.length and the target stays on the final point.
            if (waypointIndex < pathPoints.length && MathUtil.abs(WorldScene.gameState.posX - pathPoints[waypointIndex][0]) < 10 && MathUtil.abs(WorldScene.gameState.posY - pathPoints[waypointIndex][1]) < 10 && ++waypointIndex < pathPoints.length) {
                syncWaypoint();
            }
            // Clamps the camera's target y at 700 - 30 - 540 - 45 = 85 and flags the finish.
            if (Camera.instance.targetY <= screenHeight - 30 - 540 - 45) {
                Camera.instance.targetY = screenHeight - 30 - 540 - 45;
                finishReached = true;
            }
        }
        // Per tick, only the first held action group is sent, checked in the order 1, 2, 3, 0;
        // releasing it right after means a held key sends once.
        if (WorldScene.gameState.moveState == 1) {
            if (GameCanvas.isActionGroupHeld(1)) {
                ServerPacketSender.getInstance().sendDirection((byte) 3, (byte) 1);
                GameCanvas.releaseActionGroup(1);
                Player.lastHealth++;
            } else if (GameCanvas.isActionGroupHeld(2)) {
                ServerPacketSender.getInstance().sendDirection((byte) 3, (byte) 2);
                GameCanvas.releaseActionGroup(2);
                Player.lastHealth++;
            } else if (GameCanvas.isActionGroupHeld(3)) {
                ServerPacketSender.getInstance().sendDirection((byte) 3, (byte) 3);
                GameCanvas.releaseActionGroup(3);
                Player.lastHealth++;
            } else if (GameCanvas.isActionGroupHeld(0)) {
                ServerPacketSender.getInstance().sendDirection((byte) 3, (byte) 0);
                GameCanvas.releaseActionGroup(0);
                Player.lastHealth++;
            }
        }
        // Player and camera advance after the targets and input above are set, so those changes
        // take effect on this tick.
        WorldScene.gameState.tick();
        Camera.instance.update();
    }

    /**
     * Points the player at the current waypoint and sets idleLocked again.
     */
    private static void syncWaypoint() {
        WorldScene.gameState.targetX = pathPoints[waypointIndex][0];
        WorldScene.gameState.targetY = pathPoints[waypointIndex][1];
        WorldScene.gameState.idleLocked = true;
    }

    /**
     * Sets the move state from outside; states 2 and 3 also set up the motion that update expects
     * for them.
     */
    public static void setState(byte state) {
        WorldScene.gameState.moveState = state;
        if (state == 2) {
            // Sends the player up and to the left, clears the figure's effects and marks the
            // finish.
            WorldScene.gameState.velY = -12;
            WorldScene.gameState.velX = -8;
            WorldScene.gameState.pet.effects.clear();
            finishReached = true;
            for (int i = 0; i < 3; i++) {
                Particle s = new Particle();
                s.x = WorldScene.gameState.posX + MathUtil.randomSigned(15);
                s.y = WorldScene.gameState.posY + MathUtil.randomSigned(5);
            }
        } else if (state == 3) {
            // Switch to the second path leading up to the top of the screen
            waypointIndex = 0;
            // The grid has altPathPoints.length rows, each filled with the new points; update()'s
            // bounds check runs over that length.
            pathPoints = ArrayUtil.createGrid(altPathPoints.length, 2);
            for (int i = 0; i < altPathPoints.length; i++) {
                pathPoints[i] = new int[2];
                pathPoints[i][0] = altPathPoints[i][0];
                pathPoints[i][1] = screenHeight - 30 - altPathPoints[i][1];
            }
            // The player now heads for the first new point, (244, 250).
            WorldScene.gameState.targetX = pathPoints[waypointIndex][0];
            WorldScene.gameState.targetY = pathPoints[waypointIndex][1];
        }
    }

    /**
     * Releases all sprites, lists and paths and zeroes the layout and flags; cinitclone must run
     * again before load can use the lists.
     */
    public static void clears() {
        baseX = 0;
        groundY = 0;
        platformWidth = 0;
        scrollRange = 0;
        waypointIndex = 0;
        screenHeight = 0;
        screenWidth = 0;
        skyEffects = null;
        waveRows = null;
        foamEffects = null;
        birdEffects = null;
        fishEffects = null;
        bubbleEffects = null;
        splashEffects = null;
        sparkEffects = null;
        floatEffects = null;
        skyFrames = null;
        waveFrames = null;
        foamFrames = null;
        groundFrames = null;
        birdFrames = null;
        fishFrames = null;
        bubbleFrames = null;
        cloudImages = null;
        gotoImages = null;
        waveOffsets = null;
        groundOffsets = null;
        waypoints = null;
        pathPoints = null;
        altPathPoints = null;
        introDone = false;
        finishReached = false;
        frameCount = 0;
        difficulty = 0;
    }
}
