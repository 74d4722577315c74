/*
 * Runs a sky-and-sea stage. loadStage fills static particle lists and waypoints and places the
 * shared hero. update advances every list once per frame, spawns new particles, and moves the hero
 * along waypoints according to its phase. render draws the layers back to front and then the HUD
 * in screen space. All state is static and shared by these calls, so cinitclone must have
 * allocated the lists before loadStage runs; after clears nulls them, loadStage would throw until
 * cinitclone runs again.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.ObjectList;
import com.dorverio.onepiece.Screen;
import com.dorverio.onepiece.SpriteImage;

public final class SkyLevel {
    /**
     * baseX and baseY are the bottom-left corner of the sky area. It spans areaWidth to the right
     * and areaHeight upward, so with loadStage's values it covers x 140 to 310 and y 76 to 580.
     */
    private static int baseX;
    private static int baseY;
    private static int areaWidth;
    private static int areaHeight;
    /**
     * Index into waypointsScreen of the point the hero is currently steered to.
     */
    private static int waypointIndex;
    private static int screenHeight;
    private static int screenWidth;
    private static ObjectList skyEffects;
    private static ObjectList seaWaves;
    private static ObjectList foamEffects;
    private static ObjectList birds;
    private static ObjectList seaTiles;
    private static ObjectList waterDrops;
    /**
     * Holds falling cloud particles; each one's flip value decides whether it is drawn behind or
     * in front of the hero.
     */
    private static ObjectList enemies;
    private static ObjectList foregroundEffects;
    /**
     * Marker particles whose frame indexes gotoImages; frame 0 is drawn behind the hero and the
     * others in front, in phase 3 only.
     */
    private static ObjectList waypointMarkers;

    private static FrameImage skyAnim0;
    private static FrameImage skyAnim1;
    private static FrameImage skyAnim2;
    private static FrameImage skyAnim3;
    private static FrameImage skyAnim4;
    private static FrameImage seaAnim1;
    private static FrameImage seaAnim2;

    private static SpriteImage[] cloudImages;
    private static SpriteImage[] gotoImages;
    /**
     * One frame index per 24-pixel column for the seven columns of a wave row drawn with skyAnim1.
     * waveFramesAlt does the same for skyAnim3, where render adds a 0 or 1 toggle.
     */
    private static int[] waveFrames;
    private static int[] waveFramesAlt;
    /**
     * Heights are converted by screenHeight - 30 - height, so 30 pixels above the stage bottom is
     * height 0, the hero's starting y.
     */
    private static int[][] waypointsA;
    /**
     * Converted copy of whichever route the hero is following: waypointsA after loadStage,
     * waypointsB after setState(3).
     */
    private static int[][] waypointsScreen;
    private static int[][] waypointsB;
    /**
     * Set when the hero reaches the first waypoint of waypointsA.
     */
    public static boolean stageStarted;
    public static boolean goalReached;
    /**
     * Counts update calls since loadStage; clouds only spawn after 1000, and difficultyLevel rises
     * at fixed counts.
     */
    private static int frameTimer;
    /**
     * Subtracted from 30 to form the one-in-N chance of spawning a cloud each frame.
     */
    private static int difficultyLevel;

    static {
        Static.regClass(94);
        // Running cinitclone at class load makes the lists and arrays exist before the first
        // loadStage.
        cinitclone();
    }

    /**
     * Restores startup values and allocates empty lists plus three-slot image arrays, which
     * loadStage later fills. The baseY set here depends on Screen.viewHeight and is replaced by
     * loadStage's fixed value.
     */
    public static void cinitclone() {
        baseX = 140;
        baseY = Screen.viewHeight - 100;
        waypointIndex = 0;
        skyEffects = new ObjectList();
        seaWaves = new ObjectList();
        foamEffects = new ObjectList();
        birds = new ObjectList();
        seaTiles = new ObjectList();
        waterDrops = new ObjectList();
        enemies = new ObjectList();
        foregroundEffects = new ObjectList();
        waypointMarkers = new ObjectList();
        cloudImages = new SpriteImage[3];
        gotoImages = new SpriteImage[3];
        waveFrames = new int[] {
            0,
            1,
            1,
            1,
            1,
            1,
            2
        };
        waveFramesAlt = new int[] {
            0,
            2,
            2,
            2,
            2,
            2,
            4
        };
        // Waypoints as (x, height above the ground line)
        waypointsA = new int[][] {
            {
                180,
                90
            },
            {
                220,
                120
            },
            {
                200,
                190
            },
            {
                244,
                270
            },
            {
                184,
                320
            }
        };
        // Second route, followed in phase 3. For example, (184, 600) becomes (184, 700 - 30 - 600
        // = 70), near the top of the stage.
        waypointsB = new int[][] {
            {
                244,
                420
            },
            {
                184,
                600
            }
        };
        stageStarted = false;
        goalReached = false;
        frameTimer = 0;
    }

    /**
     * Builds the stage at a fixed 480 by 700 size, so baseY = 580. It loads the images, seeds
     * every particle list at random positions and ages, converts waypointsA, and places the hero
     * at (50, 670) aimed at the first waypoint.
     */
    public static void loadStage() {
        screenHeight = 700;
        screenWidth = 480;
        baseX = 140;
        baseY = screenHeight - 120;
        areaWidth = 170;
        areaHeight = 504;
        skyAnim0 = new FrameImage(SpriteImage.loadFromResource("/bg/eff_sky0.png"), 24, 24);
        skyAnim1 = new FrameImage(SpriteImage.loadFromResource("/bg/eff_sky1.png"), 24, 24);
        skyAnim2 = new FrameImage(SpriteImage.loadFromResource("/bg/eff_sky2.png"), 36, 32);
        skyAnim3 = new FrameImage(SpriteImage.loadFromResource("/bg/eff_sky3.png"), 24, 24);
        skyAnim4 = new FrameImage(SpriteImage.loadFromResource("/bg/eff_sky4.png"), 24, 24);
        seaAnim1 = new FrameImage(SpriteImage.loadFromResource("/bg/sea1.png"), 24, 24);
        seaAnim2 = new FrameImage(SpriteImage.loadFromResource("/bg/sea2.png"), 24, 24);
        new FrameImage(SpriteImage.loadFromResource("/bg/redline6.png"), 48, 48);
        for (int i = 0; i < cloudImages.length; i++) {
            // Loads cloud0 to cloud2, one per slot in cloudImages.
            cloudImages[i] = SpriteImage.loadFromResource(new StringBuffer("/bg/cloud").append(i).append(".png").toString());
        }

        for (int i = 0; i < gotoImages.length; i++) {
            gotoImages[i] = SpriteImage.loadFromResource(new StringBuffer("/bg/goto").append(i).append(".png").toString());
        }

        // Effect columns along both edges of the sky area
        skyEffects.clear();
        // With areaHeight 504 the loop runs 504 / 24 + 1 = 22 times, one 24-pixel row per pass,
        // from y 556 up to 52 on each edge. The random age keeps neighbouring effects out of step,
        // and flip 2 mirrors the left column.
        for (int i = 0; i <= areaHeight / 24; i++) {
            Particle leftEdge;
            leftEdge = new Particle(baseX + 1, baseY - 24 - i * 24);
            leftEdge.flip = 2;
            leftEdge.age = MathUtil.nextIntBelow(skyAnim0.frameCount << 1);
            leftEdge.velY = -8;
            skyEffects.add(leftEdge);
            Particle rightEdge;
            rightEdge = new Particle((baseX - 1) + areaWidth, baseY - 24 - i * 24);
            rightEdge.flip = 0;
            rightEdge.age = MathUtil.nextIntBelow(skyAnim0.frameCount << 1);
            rightEdge.velY = -8;
            skyEffects.add(rightEdge);
        }

        seaWaves.clear();
        // Frame 0 marks these starting waves as permanent; update moves them back to the bottom,
        // while waves spawned later with frame 1 are removed. The first wave sits at baseY - 15,
        // and each later one is raised by i * 80 plus up to 40 more.
        for (int i = 0; i < Screen.viewHeight / 60; i++) {
            Particle wave = new Particle(baseX + 12, baseY - 15);
            if (i > 0) {
                wave.y -= i * 80 + MathUtil.nextIntBelow(40);
            }
            wave.frame = 0;
            wave.velY = -8;
            seaWaves.add(wave);
        }

        foamEffects.clear();
        for (int i = 0; i < Screen.viewHeight / 60; i++) {
            Particle foam;
            // Foam starts at a random x from 24 pixels left of the area to about 24 pixels past
            // its right edge, at a random height inside the area, rising 7 to 12 pixels per frame.
            foam = new Particle(baseX - 24 + MathUtil.nextIntBelow(areaWidth + 48), baseY - 15 - MathUtil.nextIntBelow(areaHeight));
            foam.frame = 0;
            foam.velY = -MathUtil.randomRange(7, 12);
            foamEffects.add(foam);
        }

        // Birds fly outwards from the left third, right third and middle
        birds.clear();
        for (int i = 0; i < 12; i++) {
            Particle bird;
            bird = new Particle(baseX - 24 + MathUtil.nextIntBelow(areaWidth + 48), baseY + 40);
            // Bands are a third of areaWidth + 36, here 206 / 3 = 68 pixels. An offset below 68
            // drifts right by 2, an offset above 136 is mirrored with a random nonzero drift, and
            // the middle drifts left by 2.
            if (bird.x - baseX < (areaWidth + 36) / 3) {
                bird.frame = 1;
                bird.flip = 0;
                bird.velX = 2;
            } else if (bird.x - baseX > ((areaWidth + 36) / 3) << 1) {
                bird.frame = 1;
                bird.flip = 2;
                bird.velX = MathUtil.nextNonZero(2);
            } else {
                bird.frame = 0;
                bird.flip = 0;
                bird.velX = -2;
            }
            bird.velY = -7;
            birds.add(bird);
        }

        seaTiles.clear();
        // Sea tiles start two 24-pixel cells left of baseX's cell: 140 / 24 = 5, so x starts at
        // 72. Two rows sit at the ground cell (y 576) and the one below it (600). A third row at
        // 624 is skipped for the first and last column, and a top row at 552 is added only near
        // the ends.
        for (int i = 0; i < areaWidth / TileMap.tileSize + 5; i++) {
            Particle midTile;
            midTile = new Particle((baseX / 24 - 2) * 24 + i * 24, (baseY / 24) * 24);
            // Because + binds tighter than <<, the range is (frameCount + 1) * 2, so frame / 2 can
            // equal frameCount. render skips those tiles, so some start hidden.
            midTile.frame = MathUtil.nextIntBelow(seaAnim1.frameCount + 1 << 1);
            midTile.flip = (MathUtil.nextIntBelow(5) == 0) ? 0 : 2;
            seaTiles.add(midTile);
            Particle lowTile;
            lowTile = new Particle((baseX / 24 - 2) * 24 + i * 24, (baseY / 24 + 1) * 24);
            lowTile.frame = MathUtil.nextIntBelow(seaAnim1.frameCount + 1 << 1);
            lowTile.flip = (MathUtil.nextIntBelow(5) == 0) ? 0 : 2;
            seaTiles.add(lowTile);
            if (i != 0 && i != areaWidth / TileMap.tileSize + 4) {
                Particle bottomTile;
                bottomTile = new Particle((baseX / 24 - 2) * 24 + i * 24, (baseY / 24 + 2) * 24);
                bottomTile.frame = MathUtil.nextIntBelow(seaAnim1.frameCount + 1 << 1);
                bottomTile.flip = (MathUtil.nextIntBelow(5) == 0) ? 0 : 2;
                seaTiles.add(bottomTile);
                if (i <= 2 || i >= areaWidth / TileMap.tileSize) {
                    Particle topTile;
                    topTile = new Particle((baseX / 24 - 2) * 24 + i * 24, (baseY / 24 - 1) * 24);
                    topTile.frame = MathUtil.nextIntBelow(seaAnim1.frameCount + 1 << 1);
                    topTile.flip = (MathUtil.nextIntBelow(5) == 0) ? 0 : 2;
                    seaTiles.add(topTile);
                }
            }
        }

        waterDrops.clear();
        // A grid covering the full width and the bottom 160 pixels. variant 0 draws from seaAnim1
        // and the other five values from seaAnim2, and flip 0 (one value in five) is the case
        // render mirrors.
        for (int i = 0; i <= screenWidth / TileMap.tileSize; i++) {
            for (int j = 0; j <= 160 / TileMap.tileSize; j++) {
                Particle drop;
                drop = new Particle(i * TileMap.tileSize, screenHeight - 160 + j * TileMap.tileSize);
                drop.frame = MathUtil.nextIntBelow(14);
                drop.variant = MathUtil.nextIntBelow(6);
                drop.flip = MathUtil.nextIntBelow(5);
                drop.velX = 0;
                drop.velY = 0;
                waterDrops.add(drop);
            }
        }

        enemies.clear();
        foregroundEffects.clear();
        // Each row is replaced with a fresh pair, so edits to waypointsScreen never reach
        // waypointsA. The first point (180, 90) becomes (180, 580).
        waypointsScreen = UnitMover.allocPairs(waypointsA.length, 2);
        for (int i = 0; i < waypointsA.length; i++) {
            waypointsScreen[i] = new int[2];
            waypointsScreen[i][0] = waypointsA[i][0];
            waypointsScreen[i][1] = screenHeight - 30 - waypointsA[i][1];
        }

        // Three marker rows for phase 3. Frame 0 is spaced 45 apart at y 100, frame 1 is spaced 86
        // apart at y 89, and frame 2 is spaced 70 apart at y 80.
        for (int i = 0; i <= 10; i++) {
            Particle marker;
            marker = new Particle(i * 45, screenHeight - 30 - 550 - 20);
            marker.frame = 0;
            waypointMarkers.add(marker);
        }

        for (int i = 0; i <= 5; i++) {
            Particle marker;
            marker = new Particle(i * 86, screenHeight - 30 - 550 - 6 - 25);
            marker.frame = 1;
            waypointMarkers.add(marker);
        }

        for (int i = 0; i <= 6; i++) {
            Particle marker;
            marker = new Particle(i * 70, screenHeight - 30 - 550 - 20 - 20);
            marker.frame = 2;
            waypointMarkers.add(marker);
        }

        PirateWarCanvas.loadingStage.panel = null;
        BattleScreen.hero.setHitbox(2, 2);
        BattleScreen.hero.x = 50;
        BattleScreen.hero.y = screenHeight - 30;
        BattleScreen.hero.moveState = 2;
        BattleScreen.hero.mirror = 2;
        // The companion is a new Mob of the hero's type at the hero's position and mirror, given
        // the same sprites.
        BattleScreen.hero.companion = new Mob(BattleScreen.hero.typeId, BattleScreen.hero.x, BattleScreen.hero.y, 0, (byte) BattleScreen.hero.mirror);
        BattleScreen.hero.companion.setSprites(BattleScreen.hero.frameIds, BattleScreen.hero.iconId);
        waypointIndex = 0;
        // Aims the hero at the first converted waypoint; update's phase-0 logic advances from
        // here.
        BattleScreen.hero.targetX = waypointsScreen[waypointIndex][0];
        BattleScreen.hero.targetY = waypointsScreen[waypointIndex][1];
        BattleScreen.hero.idleLock = true;
        Page.sharedResource.scrollX = 0;
        Page.sharedResource.scrollY = 0;
        Page.sharedResource.setBounds(screenWidth - Screen.viewWidth, screenHeight - Screen.viewHeight, BattleScreen.hero.x - Screen.offsetX, BattleScreen.hero.y - Screen.offsetY);
        stageStarted = false;
        goalReached = false;
        frameTimer = 0;
        difficultyLevel = 0;
        waypointIndex = 0;
        // Resets the timer read by render's countdown bar, which shows timeoutBase minus the
        // frameTime elapsed since startTime.
        RunnerStage.timeoutBase = 0;
        RunnerStage.startTime = 0L;
    }

    /**
     * Draws back to front in stage coordinates. Order: sea band, trade screen, drops, tiles, back
     * clouds, phase-3 band and markers, sky area, waves, foam, birds, hero, foreground effects,
     * front clouds, front markers. It then calls centerCanvasView and draws the HUD.
     */
    public static void render(Graphics2 canvas) {
        canvas.setColor(-12410121);
        canvas.fillRect(0, screenHeight - 200, screenWidth, 200);
        if (PirateWarCanvas.tradeScreen != null) {
            PirateWarCanvas.tradeScreen.render(canvas);
        }

        for (int i = 0; i < waterDrops.size(); i++) {
            Particle drop;
            // A drop stays visible for 14 frame counts (7 animation frames at two updates each),
            // then stays hidden until update restarts it. Non-zero variants start three frames
            // into seaAnim2, wrapping by its frame count.
            if ((drop = (Particle) waterDrops.get(i)).frame / 2 < 7) {
                if (drop.variant == 0) {
                    seaAnim1.drawFrame(drop.frame / 2, drop.x, drop.y, (drop.flip == 0) ? 2 : 0, 0, canvas);
                } else {
                    seaAnim2.drawFrame((3 + drop.frame / 2) % seaAnim2.frameCount, drop.x, drop.y, (drop.flip == 0) ? 2 : 0, 0, canvas);
                }
            }
        }

        for (int i = 0; i < seaTiles.size(); i++) {
            Particle tile;
            // Tiles past their last frame are hidden while they wait for update's random restart.
            if ((tile = (Particle) seaTiles.get(i)).frame / 2 < seaAnim1.frameCount) {
                seaAnim1.drawFrame(tile.frame / 2, tile.x, tile.y, tile.flip, 0, canvas);
            }
        }

        // Clouds behind the hero
        for (int i = 0; i < enemies.size(); i++) {
            Particle cloud;
            // flip values 1 to 3 (three in four clouds) draw behind the hero; flip 0 draws in the
            // later front pass.
            if ((cloud = (Particle) enemies.get(i)).flip != 0) {
                canvas.drawImage(cloudImages[cloud.frame], cloud.x, cloud.y, 3);
            }
        }

        if (BattleScreen.hero.phase == 3) {
            canvas.setColor(-2492417);
            // The band starts at scrollX and is as wide as the view, so it tracks horizontal
            // scroll at a fixed stage y of 700 - 30 - 550 - 60 = 60.
            canvas.fillRect(Page.sharedResource.scrollX, screenHeight - 30 - 550 - 60, Screen.viewWidth, 40);
            for (int i = 0; i < waypointMarkers.size(); i++) {
                Particle marker;
                if ((marker = (Particle) waypointMarkers.get(i)).frame == 0 && (marker.x + 25 > Page.sharedResource.scrollX || marker.x - 25 < Page.sharedResource.scrollX + Screen.viewWidth)) {
                    canvas.drawImage(gotoImages[0], marker.x, marker.y, 0);
                }
            }
        }

        canvas.setColor(-11221251);
        // Fills the sky area inset 3 pixels on each side and stopping 24 pixels above baseY, where
        // the skyAnim3 row is drawn.
        canvas.fillRect(baseX + 3, baseY - areaHeight, areaWidth - 6, areaHeight - 24);
        for (int i = 0; i < 7; i++) {
            // PirateWarCanvas.frameCounter / 2 % 2 toggles between 0 and 1 every two counts, so
            // column 6 alternates between frames 4 and 5.
            skyAnim3.drawFrame(waveFramesAlt[i] + PirateWarCanvas.frameCounter / 2 % 2, baseX + 1 + i * 24, baseY - 24, 0, 0, canvas);
        }

        for (int i = 0; i < skyEffects.size(); i++) {
            Particle effect = (Particle) skyEffects.get(i);
            // Dividing age by 2 advances the animation once every two updates.
            skyAnim0.drawFrame(effect.age / 2 % skyAnim0.frameCount, effect.x, effect.y, effect.flip, 3, canvas);
        }

        for (int i = 0; i < seaWaves.size(); i++) {
            Particle wave = (Particle) seaWaves.get(i);
            for (int j = 0; j < 7; j++) {
                // Each wave is drawn as seven 24-pixel columns starting at wave.x, 168 pixels wide
                // in all.
                skyAnim1.drawFrame(waveFrames[j], wave.x + j * 24, wave.y, 0, 3, canvas);
            }
        }

        for (int i = 0; i < foamEffects.size(); i++) {
            Particle foam = (Particle) foamEffects.get(i);
            skyAnim2.drawFrame(foam.age / 2 % skyAnim2.frameCount, foam.x, foam.y, 0, 3, canvas);
        }

        for (int i = 0; i < birds.size(); i++) {
            Particle bird = (Particle) birds.get(i);
            // frame << 2 picks a four-cell row and variant picks the cell within it; for example,
            // frame 1 with variant 3 draws cell 7.
            skyAnim4.drawFrame((bird.frame << 2) + bird.variant, bird.x, bird.y, bird.flip, 3, canvas);
        }

        // The hero is drawn here, so birds are behind it and foreground effects and front clouds
        // cover it.
        BattleScreen.hero.drawOverlay(canvas);
        for (int i = 0; i < foregroundEffects.size(); i++) {
            Particle effect = (Particle) foregroundEffects.get(i);
            skyAnim4.drawFrame((effect.frame << 2) + effect.variant, effect.x, effect.y, effect.flip, 3, canvas);
        }

        // Clouds in front of the hero
        for (int i = 0; i < enemies.size(); i++) {
            Particle cloud;
            if ((cloud = (Particle) enemies.get(i)).flip == 0) {
                canvas.drawImage(cloudImages[cloud.frame], cloud.x, cloud.y, 3);
            }
        }

        if (BattleScreen.hero.phase == 3) {
            for (int i = 0; i < waypointMarkers.size(); i++) {
                Particle marker;
                if ((marker = (Particle) waypointMarkers.get(i)).frame != 0 && (marker.x + 45 > Page.sharedResource.scrollX || marker.x - 45 < Page.sharedResource.scrollX + Screen.viewWidth)) {
                    canvas.drawImage(gotoImages[marker.frame], marker.x, marker.y, 0);
                }
            }
        }

        // From here, coordinates are screen-relative HUD positions centred on Screen.offsetX.
        PirateWarCanvas.centerCanvasView(canvas);
        if (ServerPacketHandler.entityDefs != null) {
            canvas.setColor(0);
            canvas.drawRect(Screen.offsetX - 40 - 1, RunnerStage.hudY - 20 - 1, 81, 8);
            BattleHud.drawValueBar(canvas, (byte) 1, (int) (RunnerStage.timeoutBase - (PirateWarCanvas.frameTime - RunnerStage.startTime)), RunnerStage.timeoutBase, Screen.offsetX - 40, RunnerStage.hudY - 20, 0, 7, 80, 4, false, 0, false);
            Graphics2 hudCanvas = canvas;
            // Slots are centred on offsetX; with 5 slots, startX is offsetX minus 2 cells. The
            // first slot uses the left cap region of hudImage15 (x 0), the last slot the right cap
            // (x 2 cells), and the rest the middle region.
            int startX = Screen.offsetX - ServerPacketHandler.entityDefs.length / 2 * BattleHud.cellSize;
            int slotCount = ServerPacketHandler.entityDefs.length;
            for (int i = 0; i < slotCount; i++) {
                int slot = i;
                int frameX = BattleHud.cellSize;
                if (slot == 0) {
                    frameX = 0;
                } else if (slot == slotCount - 1) {
                    frameX = BattleHud.cellSize << 1;
                }

                hudCanvas.drawRegion(GameHud.hudImage15, frameX, 0, BattleHud.cellSize, BattleHud.cellSize, 0, startX + i * BattleHud.cellSize - BattleHud.cellSize / 2, RunnerStage.hudY - BattleHud.cellSize / 2, 0);
                hudCanvas.drawImage(ServerPacketHandler.entityDefs[i], startX + i * BattleHud.cellSize, RunnerStage.hudY, 3);
                // Slots with an index up to Player.lastSkillId get the hudImage4 overlay. update
                // increments lastSkillId on each skill sent, so the overlay spreads across the
                // slots in order.
                if (slot <= Player.lastSkillId) {
                    hudCanvas.drawRegion(GameHud.hudImage4, 0, 0, BattleHud.cellSize, BattleHud.cellSize, 0, startX + i * BattleHud.cellSize - BattleHud.cellSize / 2, RunnerStage.hudY - BattleHud.cellSize / 2, 0);
                }
            }
        }

        // The on-screen pad and the highlight for the selected direction are drawn only when
        // pointer input is available.
        if (PirateWarCanvas.hasPointerEvents) {
            canvas.drawImage(BattleHud.moveSprites[0], BattleHud.padX, BattleHud.padY, 3);
            for (int i = 0; i < 4; i++) {
                if (BattleHud.selectionFrames > 0 && BattleScreen.hud.directionKeys[i] == BattleHud.selectedKey) {
                    BattleHud.drawFireSprite(canvas, i);
                }
            }
        }
    }

    /**
     * Called once per frame. It advances every list, spawns new particles, runs the hero's phase
     * logic, and finally updates the hero and then the scroll.
     */
    public static void update() {
        // Clouds spawn more often as time goes on
        if (++frameTimer == 2000) {
            difficultyLevel = 10;
        } else if (frameTimer == 2500) {
            difficultyLevel = 15;
        } else if (frameTimer == 3500) {
            difficultyLevel = 20;
        }

        for (int i = 0; i < skyEffects.size(); i++) {
            Particle effect;
            effect = (Particle) skyEffects.get(i);
            effect.y += effect.velY;
            effect.age++;
            // Edge effects rise 8 pixels a frame and wrap from the top back to baseY - 24, so the
            // 22 per edge form an endless column.
            if (effect.y < baseY - areaHeight) {
                effect.y = baseY - 24;
            }
        }

        for (int i = 0; i < seaWaves.size(); i++) {
            Particle wave;
            wave = (Particle) seaWaves.get(i);
            wave.y += wave.velY;
            wave.age++;
            if (wave.y < baseY - areaHeight) {
                // Moving i back after removeAt keeps the next element, which has shifted into slot
                // i, from being skipped.
                if (wave.frame == 0) {
                    wave.y = baseY - 15;
                } else {
                    seaWaves.removeAt(i);
                    i--;
                }
            }
        }

        for (int i = 0; i < foamEffects.size(); i++) {
            Particle foam;
            foam = (Particle) foamEffects.get(i);
            foam.y += foam.velY;
            foam.age++;
            if (foam.y < baseY - areaHeight) {
                foamEffects.removeAt(i);
                i--;
            }
        }

        for (int i = 0; i < foamEffects.size(); i++) {
            Particle foam;
            foam = (Particle) foamEffects.get(i);
            foam.y += foam.velY;
            foam.age++;
            if (foam.y < baseY - areaHeight) {
                foamEffects.removeAt(i);
                i--;
            }
        }

        for (int i = 0; i < birds.size(); i++) {
            Particle bird;
            bird = (Particle) birds.get(i);
            bird.y += bird.velY;
            bird.x += bird.velX;
            bird.age++;
            // The cycle runs up through variants 1 to 3, holds 3 for ages 4 to 6, then goes down
            // 2, 1, 0 for ages 7 to 9. For example, age 8 gives 9 - 8 = 1.
            if (bird.age < 4) {
                bird.variant = bird.age;
            } else if (bird.age <= 6) {
                bird.variant = 3;
            } else if (bird.age > 6 && bird.age < 10) {
                bird.variant = 9 - bird.age;
            } else {
                bird.variant = 0;
            }

            // Birds start 40 below baseY and rise 7 per frame, so 40 - 7n < -24 first holds at n =
            // 10. Each bird is removed just as its variant cycle ends.
            if (bird.y < baseY - 24) {
                birds.removeAt(i);
                i--;
            }
        }

        for (int i = 0; i < seaTiles.size(); i++) {
            Particle tile;
            tile = (Particle) seaTiles.get(i);
            tile.frame++;
            // Once past the last frame, a tile has a 1-in-4 chance per update to restart with a
            // new flip, which staggers the restarts.
            if (tile.frame / 2 >= seaAnim1.frameCount && MathUtil.nextIntBelow(4) == 0) {
                tile.frame = 0;
                tile.flip = (MathUtil.nextIntBelow(5) == 0) ? 0 : 2;
            }
        }

        for (int i = 0; i < waterDrops.size(); i++) {
            Particle drop;
            drop = (Particle) waterDrops.get(i);
            drop.frame++;
            // Drops restart on a 1-in-10 chance, so they stay hidden longer than tiles.
            if (drop.frame / 2 >= seaAnim1.frameCount && MathUtil.nextIntBelow(10) == 0) {
                drop.frame = 0;
                drop.variant = MathUtil.nextIntBelow(6);
                drop.flip = MathUtil.nextIntBelow(5);
            }
        }

        for (int i = 0; i < enemies.size(); i++) {
            Particle cloud;
            (cloud = (Particle) enemies.get(i)).update();
            // Clouds are removed once 50 pixels left of the scroll position or 15 pixels below the
            // bottom of the view.
            if (cloud.x < Page.sharedResource.scrollX - 50 || cloud.y > Page.sharedResource.scrollY + Screen.viewHeight + 15) {
                enemies.removeAt(i);
                i--;
            }
        }

        // Spawned waves have frame 1 so that they are removed, not recycled, when they leave the
        // top.
        if (MathUtil.nextIntBelow(20) == 0) {
            Particle wave;
            wave = new Particle(baseX + 18, baseY - 15);
            wave.frame = 1;
            wave.velY = -MathUtil.randomRange(6, 10);
            seaWaves.add(wave);
        }

        if (MathUtil.nextIntBelow(5) == 0) {
            Particle foam;
            foam = new Particle(baseX + 18 + MathUtil.nextIntBelow(areaWidth - 36), baseY - 15 - MathUtil.nextIntBelow(10));
            foam.frame = 0;
            foam.velY = -MathUtil.randomRange(7, 12);
            foamEffects.add(foam);
        }

        // On a 1-in-3 chance, two to four birds are added using the same thirds rule as loadStage,
        // with slower horizontal drift of 1 instead of 2.
        if (MathUtil.nextIntBelow(3) == 0) {
            int count = MathUtil.randomRange(2, 4);
            for (int i = 0; i < count; i++) {
                Particle bird;
                bird = new Particle(baseX - 24 + MathUtil.nextIntBelow(areaWidth + 48), baseY + 40);
                if (bird.x - baseX < (areaWidth + 36) / 3) {
                    bird.frame = 1;
                    bird.flip = 0;
                    bird.velX = 1;
                } else if (bird.x - baseX > ((areaWidth + 36) / 3) << 1) {
                    bird.frame = 1;
                    bird.flip = 2;
                    bird.velX = MathUtil.nextNonZero(2);
                } else {
                    bird.frame = 0;
                    bird.flip = 0;
                    bird.velX = -1;
                }
                bird.velY = -7;
                birds.add(bird);
            }
        }

        // For example, at difficultyLevel 10 this is nextIntBelow(20), so about one cloud every 20
        // frames once 1000 frames have passed.
        if (frameTimer > 1000 && MathUtil.nextIntBelow(30 - difficultyLevel) == 0) {
            Particle cloud;
            cloud = new Particle();
            // Clouds appear across the view just above its top and fall 2 pixels a frame. frame
            // picks one of the three cloud images and flip picks the layer.
            cloud.x = Page.sharedResource.scrollX + 10 + MathUtil.nextIntBelow(Screen.viewWidth);
            cloud.y = Page.sharedResource.scrollY - 10;
            cloud.velX = -MathUtil.nextIntBelow(2);
            cloud.velY = 2;
            cloud.frame = MathUtil.nextIntBelow(3);
            cloud.flip = MathUtil.nextIntBelow(4);
            enemies.add(cloud);
        }

        if (BattleScreen.hero.phase == 0) {
            // Phase 0 advances when the hero is within 10 pixels on both axes. Passing the last
            // waypoint stops the hero and sets phase 1.
            if (waypointIndex < waypointsScreen.length && MathUtil.abs(BattleScreen.hero.x - waypointsScreen[waypointIndex][0]) < 10 && MathUtil.abs(BattleScreen.hero.y - waypointsScreen[waypointIndex][1]) < 10) {
                if (++waypointIndex >= waypointsScreen.length) {
                    BattleScreen.hero.velocityX = 0;
                    BattleScreen.hero.velocityY = 0;
                    BattleScreen.hero.phase = 1;
                } else {
                    syncWaypoint();
                    // Reaching index 1 (the first waypoint has been passed) starts the stage and
                    // widens the hitbox from 2 by 2 to 4 by 4.
                    if (waypointIndex == 1) {
                        stageStarted = true;
                        BattleScreen.hero.setHitbox(4, 4);
                    }
                }
            }
        } else if (BattleScreen.hero.phase == 1) {
            // When the hero is within 4 pixels of its target, each frame has a 1-in-25 chance of a
            // new targetX in baseX + 20 to roughly baseX + 20 + 94, here about 160 to 253.
            if (MathUtil.abs(BattleScreen.hero.x - BattleScreen.hero.targetX) < 4 && MathUtil.abs(BattleScreen.hero.y - BattleScreen.hero.targetY) < 4 && MathUtil.nextIntBelow(25) == 0) {
                BattleScreen.hero.targetX = baseX + 20 + MathUtil.nextIntBelow(areaWidth - 76);
            }
        } else if (BattleScreen.hero.phase == 3) {
            // Phase 3 advances the same way but leaves the phase unchanged after the last point.
            if (waypointIndex < waypointsScreen.length && MathUtil.abs(BattleScreen.hero.x - waypointsScreen[waypointIndex][0]) < 10 && MathUtil.abs(BattleScreen.hero.y - waypointsScreen[waypointIndex][1]) < 10 && ++waypointIndex < waypointsScreen.length) {
                syncWaypoint();
            }

            // Once the scroll limit reaches 700 - 30 - 540 - 45 = 85, it is held there and the
            // goal is flagged.
            if (Page.sharedResource.scrollLimitY <= screenHeight - 30 - 540 - 45) {
                Page.sharedResource.scrollLimitY = screenHeight - 30 - 540 - 45;
                goalReached = true;
            }
        }

        if (BattleScreen.hero.phase == 1) {
            // At most one skill is sent per frame, checked in the order 1, 2, 3, 0. Releasing the
            // slot keeps a held key from sending again next frame.
            if (PirateWarCanvas.isSkillSlotHeld(1)) {
                GamePacketSender.getInstance().sendBytePairC((byte) 3, (byte) 1);
                PirateWarCanvas.releaseSkillSlot(1);
                Player.lastSkillId++;
            } else if (PirateWarCanvas.isSkillSlotHeld(2)) {
                GamePacketSender.getInstance().sendBytePairC((byte) 3, (byte) 2);
                PirateWarCanvas.releaseSkillSlot(2);
                Player.lastSkillId++;
            } else if (PirateWarCanvas.isSkillSlotHeld(3)) {
                GamePacketSender.getInstance().sendBytePairC((byte) 3, (byte) 3);
                PirateWarCanvas.releaseSkillSlot(3);
                Player.lastSkillId++;
            } else if (PirateWarCanvas.isSkillSlotHeld(0)) {
                GamePacketSender.getInstance().sendBytePairC((byte) 3, (byte) 0);
                PirateWarCanvas.releaseSkillSlot(0);
                Player.lastSkillId++;
            }
        }

        // The hero moves only after this frame's targets are set, and the scroll updates after the
        // hero moves.
        BattleScreen.hero.update();
        Page.sharedResource.update();
    }

    /**
     * Copies the current waypoint into the hero's target. Both callers check waypointIndex against
     * the array length first.
     */
    private static void syncWaypoint() {
        BattleScreen.hero.targetX = waypointsScreen[waypointIndex][0];
        BattleScreen.hero.targetY = waypointsScreen[waypointIndex][1];
        BattleScreen.hero.idleLock = true;
    }

    /**
     * Sets the hero's phase directly. State 2 launches the hero up and to the left and flags the
     * goal. State 3 switches to waypointsB, converted in the same way: (244, 420) becomes (244,
     * 250).
     */
    public static void setState(byte state) {
        BattleScreen.hero.phase = state;
        if (state == 2) {
            BattleScreen.hero.velocityY = -12;
            BattleScreen.hero.velocityX = -8;
            BattleScreen.hero.companion.effects12.clear();
            goalReached = true;
            for (int i = 0; i < 3; i++) {
                Particle splash;
                (splash = new Particle()).x = BattleScreen.hero.x + MathUtil.nextNonZero(15);
                splash.y = BattleScreen.hero.y + MathUtil.nextNonZero(5);
            }
        } else if (state == 3) {
            waypointIndex = 0;
            waypointsScreen = UnitMover.allocPairs(waypointsB.length, 2);
            for (int i = 0; i < waypointsB.length; i++) {
                waypointsScreen[i] = new int[2];
                waypointsScreen[i][0] = waypointsB[i][0];
                waypointsScreen[i][1] = screenHeight - 30 - waypointsB[i][1];
            }

            BattleScreen.hero.targetX = waypointsScreen[waypointIndex][0];
            BattleScreen.hero.targetY = waypointsScreen[waypointIndex][1];
        }
    }

    /**
     * Zeroes and nulls all static state; cinitclone must run again before loadStage can be used.
     */
    public static void clears() {
        baseX = 0;
        baseY = 0;
        areaWidth = 0;
        areaHeight = 0;
        waypointIndex = 0;
        screenHeight = 0;
        screenWidth = 0;
        skyEffects = null;
        seaWaves = null;
        foamEffects = null;
        birds = null;
        seaTiles = null;
        waterDrops = null;
        enemies = null;
        foregroundEffects = null;
        waypointMarkers = null;
        skyAnim0 = null;
        skyAnim1 = null;
        skyAnim2 = null;
        skyAnim3 = null;
        skyAnim4 = null;
        seaAnim1 = null;
        seaAnim2 = null;
        cloudImages = null;
        gotoImages = null;
        waveFrames = null;
        waveFramesAlt = null;
        waypointsA = null;
        waypointsScreen = null;
        waypointsB = null;
        stageStarted = false;
        goalReached = false;
        frameTimer = 0;
        difficultyLevel = 0;
    }
}
