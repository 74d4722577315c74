/*
 * Runs a stage scene on a fixed 480x700 area: loadLevel loads the sprite sheets, fills particle
 * lists for the sky columns, clouds, debris, rising enemy sprites, wave and foam tiles and
 * platforms, and turns the path points into screen coordinates. Each tick, update moves and
 * recycles those lists, spawns new particles and steers the shared BattleScene.hero by its mode: 0
 * rides the path, 1 drifts and sends action keys, and 3 rides the alternate path. render then
 * draws the lists back to front and adds the HUD. All state is static, so cinitclone (run by the
 * static block) must come before loadLevel, and loadLevel before update or render, because the
 * sprites and pathScreenPoints stay null until it runs.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.GameImage;
import com.dorverio.onepiece2.Screen;

// 关卡场景
// 负责关卡天空背景的粒子 / 云朵 / 海浪 / 路径巡航 / 飘落云图生成。

public final class StageScene {
    
    // 关卡区域
    private static int originX;
    /**
     * Bottom of the sky column; loadLevel sets it to 700 - 120 = 580, so with areaHeight 504 the
     * column's top edge is at y 76.
     */
    private static int groundY;
    private static int areaWidth;
    private static int areaHeight;
    /**
     * Index into pathScreenPoints of the point the hero is heading for; it is valid only while it
     * is below that table's length.
     */
    private static int pathIndex;
    private static int screenHeight;
    private static int screenWidth;
    
    // 粒子列表
    private static ActorList skyParticles;
    /**
     * Holds two kinds of cloud: variant 0 clouds from loadLevel loop back to the bottom, and
     * variant 1 clouds spawned by update are removed at the top.
     */
    private static ActorList cloudList;
    private static ActorList debrisList;
    private static ActorList enemyList;
    private static ActorList waveList;
    private static ActorList foamList;
    /**
     * Falling cloud images; render draws those with a non-zero flip before the sky and those with
     * flip 0 after it, which splits them between a back and a front layer.
     */
    private static ActorList shotList;
    /**
     * Only cleared and drawn in this class; nothing here adds to it.
     */
    private static ActorList effectList;
    private static ActorList platformList;
    
    // 精灵图
    private static TiledImage skyFrame0, skyFrame1, skyFrame2, skyFrame3, skyFrame4;
    private static TiledImage seaSprite1, seaSprite2;
    /**
     * Indexed by a shot particle's variant, which update picks with randomBelow(3), so it needs
     * exactly three images.
     */
    private static GameImage[] cloudImages;
    /**
     * Index 0 is drawn in the platform layer behind the sky, and indexes 1 and 2 are drawn in
     * front of it; each platform's variant selects its image.
     */
    private static GameImage[] gotoImages;
    
    // 动画帧选择表
    private static int[] skyFrameOrder;
    /**
     * Base frame for each of the seven bottom-strip tiles; render adds (frameCounter / 2) % 2, so
     * each tile toggles between frames base and base+1 every two frames.
     */
    private static int[] skyFrameOffsets;
    
    // 巡航路径点
    private static int[][] pathPoints;
    /**
     * Screen-space copy of the active path: x is kept and y becomes screenHeight - 30 - y, because
     * the source tables count upward from the bottom of the area.
     */
    private static int[][] pathScreenPoints;
    /**
     * Used only by setState(3), which replaces pathScreenPoints with these two points.
     */
    private static int[][] altPathPoints;
    
    // 引导标志
    public static boolean hintShown;
    public static boolean levelFinished;
    
    // 计时器
    private static int tickCount;
    
    // 难度
    private static int difficulty;
    
    static {
        // Registers the class and then sets the initial values, so every static field exists as
        // soon as the class is loaded.
        Static.regClass(94);
        cinitclone();
    }

    /**
     * Recreates every list and table in place, which makes the class usable again after clears.
     * groundY here is based on Screen.logicalHeight, and loadLevel replaces it with a value based
     * on the fixed 700 height.
     */
    public static void cinitclone() {
        originX = 140;
        groundY = Screen.logicalHeight - 100;
        pathIndex = 0;
        skyParticles = new ActorList();
        cloudList = new ActorList();
        debrisList = new ActorList();
        enemyList = new ActorList();
        waveList = new ActorList();
        foamList = new ActorList();
        shotList = new ActorList();
        effectList = new ActorList();
        platformList = new ActorList();
        cloudImages = new GameImage[3];
        gotoImages = new GameImage[3];
        // One sky-cloud row is seven 24 px tiles, 168 px across the 170 px area: frame 0 on the
        // left, frame 1 five times in the middle and frame 2 on the right.
        skyFrameOrder = new int[]{0, 1, 1, 1, 1, 1, 2};
        skyFrameOffsets = new int[]{0, 2, 2, 2, 2, 2, 4};
        pathPoints = new int[][]{
            {180, 90}, {220, 120}, {200, 190}, {244, 270}, {184, 320}
        };
        altPathPoints = new int[][]{{244, 420}, {184, 600}};
        hintShown = false;
        levelFinished = false;
        tickCount = 0;
    }

    // --------------------------------------------------------------------------
    //  加载关卡
    // --------------------------------------------------------------------------
    
    public static void loadLevel() {
        // The scene uses a fixed 480x700 world whatever the device's logical screen size; the
        // camera bounds below scroll over the difference.
        screenHeight = 700;
        screenWidth = 480;
        originX = 140;
        groundY = screenHeight - 120;
        areaWidth = 170;
        areaHeight = 504;
        
        skyFrame0 = new TiledImage(GameImage.loadFromResource("/bg/eff_sky0.png"), 24, 24);
        skyFrame1 = new TiledImage(GameImage.loadFromResource("/bg/eff_sky1.png"), 24, 24);
        skyFrame2 = new TiledImage(GameImage.loadFromResource("/bg/eff_sky2.png"), 36, 32);
        skyFrame3 = new TiledImage(GameImage.loadFromResource("/bg/eff_sky3.png"), 24, 24);
        skyFrame4 = new TiledImage(GameImage.loadFromResource("/bg/eff_sky4.png"), 24, 24);
        seaSprite1 = new TiledImage(GameImage.loadFromResource("/bg/sea1.png"), 24, 24);
        seaSprite2 = new TiledImage(GameImage.loadFromResource("/bg/sea2.png"), 24, 24);
        new TiledImage(GameImage.loadFromResource("/bg/redline6.png"), 48, 48);
        
        for (int i = 0; i < cloudImages.length; i++) {
            cloudImages[i] = GameImage.loadFromResource(
                new StringBuffer("/bg/cloud").append(i).append(".png").toString());
        }
        for (int i = 0; i < gotoImages.length; i++) {
            gotoImages[i] = GameImage.loadFromResource(
                new StringBuffer("/bg/goto").append(i).append(".png").toString());
        }
        
        // === 初始化天空粒子 ===
        skyParticles.clear();
        // areaHeight / 24 = 21, so i runs 0..21 and builds 22 rows on each edge. Rows sit from y
        // 556 up to 580 - 24 - 21*24 = 52. The left column is at x 141 with flip 2 and the right
        // at x 309 with flip 0, mirroring the same frames.
        for (int i = 0; i <= areaHeight / 24; i++) {
            Particle p1 = new Particle(originX + 1, groundY - 24 - i * 24);
            p1.flip = 2;
            // A random start age staggers the animation. render shows frame (age / 2) %
            // frameCount, so a range of twice frameCount covers one full cycle.
            p1.age = MathUtil.randomBelow(skyFrame0.frameCount << 1);
            p1.vy = -8;
            skyParticles.add(p1);
            
            Particle p2 = new Particle(originX - 1 + areaWidth, groundY - 24 - i * 24);
            p2.flip = 0;
            p2.age = MathUtil.randomBelow(skyFrame0.frameCount << 1);
            p2.vy = -8;
            skyParticles.add(p2);
        }
        
        // === 初始化云朵（背景）===
        cloudList.clear();
        // One cloud per 60 px of logical height. The first sits at groundY - 15, and each later
        // one is raised by i*80 plus 0..39 px, so they start spread up the column.
        for (int i = 0; i < Screen.logicalHeight / 60; i++) {
            Particle cloud = new Particle(originX + 12, groundY - 15);
            if (i > 0) cloud.y -= i * 80 + MathUtil.randomBelow(40);
            cloud.variant = 0;
            cloud.vy = -8;
            cloudList.add(cloud);
        }
        
        // === 初始化碎片 ===
        debrisList.clear();
        // Debris x spans originX - 24 up to originX + areaWidth + 23 (116..333), which is 24 px
        // beyond each side, and y falls anywhere within the area height.
        for (int i = 0; i < Screen.logicalHeight / 60; i++) {
            Particle debris = new Particle(
                (originX - 24 + MathUtil.randomBelow(areaWidth + 48)),
                groundY - 15 - MathUtil.randomBelow(areaHeight));
            debris.variant = 0;
            debris.vy = -MathUtil.randomInRange(7, 12);
            debrisList.add(debris);
        }
        
        // === 初始化敌人飞行器 ===
        enemyList.clear();
        for (int i = 0; i < 12; i++) {
            Particle enemy = new Particle(
                originX - 24 + MathUtil.randomBelow(areaWidth + 48), groundY + 40);
            // Splits the starting x offset into thirds of (170 + 36) / 3 = 68. Offsets below 68
            // drift right with vx 2, offsets above 136 get flip 2 and a random non-zero vx, and
            // the middle drifts left with vx -2 using variant 0.
            if (enemy.x - originX < (areaWidth + 36) / 3) {
                enemy.variant = 1;
                enemy.flip = 0;
                enemy.vx = 2;
            } else if (enemy.x - originX > (areaWidth + 36) / 3 << 1) {
                enemy.variant = 1;
                enemy.flip = 2;
                enemy.vx = MathUtil.randomNonZero(2);
            } else {
                enemy.variant = 0;
                enemy.flip = 0;
                enemy.vx = -2;
            }
            enemy.vy = -7;
            enemyList.add(enemy);
        }
        
        // === 初始化海浪 ===
        waveList.clear();
        // Wave columns begin two tiles left of originX, snapped to the 24 px grid: (140 / 24 - 2)
        // * 24 = 72. Rows are snapped too: 580 / 24 * 24 = 576, with a second row at 600.
        for (int i = 0; i < areaWidth / TileMap.tileSize + 5; i++) {
            Particle w1 = new Particle(
                (originX / 24 - 2) * 24 + i * 24, groundY / 24 * 24);
            // Shift binds looser than +, so the range is (frameCount + 1) * 2. Values whose half
            // equals frameCount fail render's frame check, so some tiles start hidden until update
            // restarts them.
            w1.variant = MathUtil.randomBelow(seaSprite1.frameCount + 1 << 1);
            // About one tile in five gets flip 0 and the rest get flip 2.
            w1.flip = MathUtil.randomBelow(5) == 0 ? 0 : 2;
            waveList.add(w1);
            
            Particle w2 = new Particle(
                (originX / 24 - 2) * 24 + i * 24, (groundY / 24 + 1) * 24);
            w2.variant = MathUtil.randomBelow(seaSprite1.frameCount + 1 << 1);
            w2.flip = MathUtil.randomBelow(5) == 0 ? 0 : 2;
            waveList.add(w2);
            
            // The third row leaves out the first and last column, and the row above the surface is
            // added only at the first three columns and the rightmost ones, which rounds the
            // corners of the wave block.
            if (i != 0 && i != areaWidth / TileMap.tileSize + 4) {
                Particle w3 = new Particle(
                    (originX / 24 - 2) * 24 + i * 24, (groundY / 24 + 2) * 24);
                w3.variant = MathUtil.randomBelow(seaSprite1.frameCount + 1 << 1);
                w3.flip = MathUtil.randomBelow(5) == 0 ? 0 : 2;
                waveList.add(w3);
                
                if (i <= 2 || i >= areaWidth / TileMap.tileSize) {
                    Particle w4 = new Particle(
                        (originX / 24 - 2) * 24 + i * 24, (groundY / 24 - 1) * 24);
                    w4.variant = MathUtil.randomBelow(seaSprite1.frameCount + 1 << 1);
                    w4.flip = MathUtil.randomBelow(5) == 0 ? 0 : 2;
                    waveList.add(w4);
                }
            }
        }
        
        // === 初始化泡沫效果 ===
        foamList.clear();
        // Fills a grid over the bottom 160 px of the whole 480 px width, one particle per tile
        // including the tiles on the right and lower edges.
        for (int i = 0; i <= screenWidth / TileMap.tileSize; i++) {
            for (int j = 0; j <= 160 / TileMap.tileSize; j++) {
                Particle foam = new Particle(
                    i * TileMap.tileSize, screenHeight - 160 + j * TileMap.tileSize);
                // Values 0..13 keep variant / 2 below 7, so render draws every foam tile at first.
                // sub 0 (one chance in six) selects seaSprite1 and other values select seaSprite2,
                // while flip 0 (one in five) makes render use transform 2.
                foam.variant = MathUtil.randomBelow(14);
                foam.sub = MathUtil.randomBelow(6);
                foam.flip = MathUtil.randomBelow(5);
                foam.vx = 0;
                foam.vy = 0;
                foamList.add(foam);
            }
        }
        
        shotList.clear();
        effectList.clear();
        
        // === 初始化路径点 ===
        pathScreenPoints = ChaseAi.createPairTable(pathPoints.length, 2);
        for (int i = 0; i < pathPoints.length; i++) {
            pathScreenPoints[i] = new int[2];
            pathScreenPoints[i][0] = pathPoints[i][0];
            // Example: the first point (180, 90) becomes (180, 700 - 30 - 90) = (180, 580), and
            // the last point (184, 320) becomes (184, 350).
            pathScreenPoints[i][1] = screenHeight - 30 - pathPoints[i][1];
        }
        
        // === 初始化平台 ===
        for (int i = 0; i <= 10; i++) {
            // Three platform rows: variant 0 at y 100 every 45 px (11 pieces), variant 1 at y 89
            // every 86 px (6 pieces), and variant 2 at y 80 every 70 px (7 pieces).
            Particle p = new Particle(i * 45, screenHeight - 30 - 550 - 20);
            p.variant = 0;
            platformList.add(p);
        }
        for (int i = 0; i <= 5; i++) {
            Particle p = new Particle(i * 86, screenHeight - 30 - 550 - 6 - 25);
            p.variant = 1;
            platformList.add(p);
        }
        for (int i = 0; i <= 6; i++) {
            Particle p = new Particle(i * 70, screenHeight - 30 - 550 - 20 - 20);
            p.variant = 2;
            platformList.add(p);
        }
        
        // === 配置主角 ===
        GameState.mapEntryScreen.pendingData = null;
        // The first leg is ridden at speed 2; update raises the speed to 4 once the first path
        // point is reached.
        BattleScene.hero.setSpeed(2, 2);
        // The hero starts at (50, 670), which is 30 px above the bottom of the 700 px world, the
        // same baseline that the path y values are measured from.
        BattleScene.hero.posX = 50;
        BattleScene.hero.posY = screenHeight - 30;
        // The ride from the first point, not the end state of a stage played before.
        BattleScene.hero.mode = 0;
        pathIndex = 0;
        BattleScene.hero.moveDirection = 2;
        BattleScene.hero.facing = 2;
        // The mount is a new Hero with the rider's type, position and facing, and it is given the
        // same part ids and pose.
        BattleScene.hero.mount = new Hero(
            BattleScene.hero.typeId, BattleScene.hero.posX, BattleScene.hero.posY, 0, (byte) BattleScene.hero.facing);
        BattleScene.hero.mount.setParts(BattleScene.hero.partIds, BattleScene.hero.pose);
        BattleScene.hero.targetX = pathScreenPoints[pathIndex][0];
        BattleScene.hero.targetY = pathScreenPoints[pathIndex][1];
        BattleScene.hero.keepWalking = true;
        
        GameScreen2.instance.posX = 0;
        GameScreen2.instance.posY = 0;
        // The first two arguments are how far the 480x700 world exceeds the logical screen on each
        // axis, and the last two place the hero at the centre of the screen.
        GameScreen2.instance.setBounds(
            screenWidth - Screen.logicalWidth, screenHeight - Screen.logicalHeight,
            BattleScene.hero.posX - Screen.halfWidth, BattleScene.hero.posY - Screen.halfHeight);
        
        hintShown = false;
        levelFinished = false;
        tickCount = 0;
        difficulty = 0;
        // Path progress is reset here as well, after the destination above has been assigned.
        pathIndex = 0;
        // render's countdown gauge reads both of these values.
        ScrollBackground.deadline = 0;
        ScrollBackground.startTime = 0;
    }

    // --------------------------------------------------------------------------
    //  渲染
    // --------------------------------------------------------------------------
    
    public static void render(Canvas2 g) {
        // 背景
        g.setColor(0xFF42A2F7);
        // Paints the bottom 200 px as the sea base before the backdrop and tiles are drawn.
        g.fillRect(0, screenHeight - 200, screenWidth, 200);
        
        if (GameState.loginBackdrop != null) {
            GameState.loginBackdrop.paintBackground(g);
        }
        
        // 泡沫
        for (int i = 0; i < foamList.size(); i++) {
            Particle p = (Particle) foamList.get(i);
            // Foam is drawn only while variant is 0..13. update keeps raising variant, so a tile
            // disappears after frame 6 until a random reset.
            if (p.variant / 2 < 7) {
                if (p.sub == 0) {
                    seaSprite1.drawFrame(p.variant / 2, p.x, p.y,
                        p.flip == 0 ? 2 : 0, 0, g);
                } else {
                    // Non-zero sub values start three frames into seaSprite2 and wrap with the
                    // modulo, so frame indexes stay in range for any sheet length.
                    seaSprite2.drawFrame((3 + p.variant / 2) % seaSprite2.frameCount,
                        p.x, p.y, p.flip == 0 ? 2 : 0, 0, g);
                }
            }
        }
        
        // 海浪
        for (int i = 0; i < waveList.size(); i++) {
            Particle w = (Particle) waveList.get(i);
            // A wave whose variant has run past the last frame stays hidden until update restarts
            // it, which leaves random gaps in the surface.
            if (w.variant / 2 < seaSprite1.frameCount) {
                seaSprite1.drawFrame(w.variant / 2, w.x, w.y, w.flip, 0, g);
            }
        }
        
        // 飘落云图（后层）
        for (int i = 0; i < shotList.size(); i++) {
            Particle p = (Particle) shotList.get(i);
            if (p.flip != 0) {
                g.drawImage(cloudImages[p.variant], p.x, p.y, 3);
            }
        }
        
        // 平台
        if (BattleScene.hero.mode == 3) {
            g.setColor(0xFFD9F7FF);
            // A pale 40 px band at y 60 spans the visible width, starting at the camera's x,
            // behind the platforms.
            g.fillRect(GameScreen2.instance.posX, screenHeight - 30 - 550 - 60, Screen.logicalWidth, 40);
            for (int i = 0; i < platformList.size(); i++) {
                Particle p = (Particle) platformList.get(i);
                if (p.variant == 0 && (p.x + 25 > GameScreen2.instance.posX || 
                    p.x - 25 < GameScreen2.instance.posX + Screen.logicalWidth)) {
                    g.drawImage(gotoImages[0], p.x, p.y, 0);
                }
            }
        }
        
        // 天空背景
        g.setColor(0xFF54C6FD);
        // Fills x 143..306 from y 76 down 480 px to y 556, where the animated bottom strip begins.
        g.fillRect(originX + 3, groundY - areaHeight, areaWidth - 6, areaHeight - 24);
        
        for (int i = 0; i < 7; i++) {
            skyFrame3.drawFrame(skyFrameOffsets[i] + (GameState.frameCounter / 2) % 2,
                originX + 1 + i * 24, groundY - 24, 0, 0, g);
        }
        
        // 天空粒子
        for (int i = 0; i < skyParticles.size(); i++) {
            Particle p = (Particle) skyParticles.get(i);
            // Same age / 2 timing as in loadLevel: the frame changes every second tick and wraps
            // with frameCount.
            skyFrame0.drawFrame((p.age / 2) % skyFrame0.frameCount,
                p.x, p.y, p.flip, 3, g);
        }
        
        // 云朵（背景）
        for (int i = 0; i < cloudList.size(); i++) {
            Particle cloud = (Particle) cloudList.get(i);
            for (int j = 0; j < 7; j++) {
                // Each cloud is drawn as the seven-tile row described by skyFrameOrder, starting
                // at the cloud's own x.
                skyFrame1.drawFrame(skyFrameOrder[j], cloud.x + j * 24, cloud.y, 0, 3, g);
            }
        }
        
        // 碎片
        for (int i = 0; i < debrisList.size(); i++) {
            Particle d = (Particle) debrisList.get(i);
            skyFrame2.drawFrame((d.age / 2) % skyFrame2.frameCount, d.x, d.y, 0, 3, g);
        }
        
        // 敌人飞行器
        for (int i = 0; i < enemyList.size(); i++) {
            Particle e = (Particle) enemyList.get(i);
            // Frame = variant * 4 + sub: variant 0 uses frames 0..3 and variant 1 uses frames
            // 4..7, with sub set by update's rise-and-fall sequence.
            skyFrame4.drawFrame((e.variant << 2) + e.sub,
                e.x, e.y, e.flip, 3, g);
        }
        
        // 主角（含光环）
        BattleScene.hero.drawBody(g);
        
        // 其他特效
        for (int i = 0; i < effectList.size(); i++) {
            Particle p = (Particle) effectList.get(i);
            skyFrame4.drawFrame((p.variant << 2) + p.sub,
                p.x, p.y, p.flip, 3, g);
        }
        
        // 飘落云图（前层）
        for (int i = 0; i < shotList.size(); i++) {
            Particle p = (Particle) shotList.get(i);
            if (p.flip == 0) {
                g.drawImage(cloudImages[p.variant], p.x, p.y, 3);
            }
        }
        
        // 平台前景
        if (BattleScene.hero.mode == 3) {
            for (int i = 0; i < platformList.size(); i++) {
                Particle p = (Particle) platformList.get(i);
                if (p.variant != 0 && (p.x + 45 > GameScreen2.instance.posX || 
                    p.x - 45 < GameScreen2.instance.posX + Screen.logicalWidth)) {
                    g.drawImage(gotoImages[p.variant], p.x, p.y, 0);
                }
            }
        }
        
        GameState.translateGraphics(g);
        
        // === 倒计时条 ===
        if (PacketHandler.cachedObjects != null) {
            g.setColor(0);
            // Outlines the gauge one pixel outside its 80x4 bar, at x halfWidth - 40 and y lineY -
            // 20.
            g.drawRect(Screen.halfWidth - 40 - 1, ScrollBackground.lineY - 20 - 1, 81, 8);
            // The value shown is the time left: deadline minus the time elapsed since startTime,
            // cast to int for the gauge.
            HudPanel.drawGauge(g, (byte) 1,
                (int)(ScrollBackground.deadline - (GameState.lastFrameTime - ScrollBackground.startTime)),
                ScrollBackground.deadline,
                Screen.halfWidth - 40, ScrollBackground.lineY - 20, 0, 7, 80, 4, false, 0, false);
            
            // 收集物展示
            Canvas2 gc = g;
            // Centres the row on the screen: with 5 objects and a cell of 20, startX = halfWidth -
            // 2*20 and the slot centres run halfWidth - 40 .. halfWidth + 40.
            int startX = Screen.halfWidth - (PacketHandler.cachedObjects.length / 2) * HudPanel.cellSize;
            int cnt = PacketHandler.cachedObjects.length;
            for (int i = 0; i < cnt; i++) {
                // Picks the frame slice: the left cap for the first slot, the right cap at
                // 2*cellSize for the last slot, and the middle piece otherwise. With a single
                // object, i is 0, so only the left cap is used.
                int c = i == 0 ? 0 : (i == cnt - 1 ? HudPanel.cellSize << 1 : HudPanel.cellSize);
                gc.drawRegion(PanelSkin.frameImage, c, 0, HudPanel.cellSize, HudPanel.cellSize, 0,
                    startX + i * HudPanel.cellSize - HudPanel.cellSize / 2,
                    ScrollBackground.lineY - HudPanel.cellSize / 2, 0);
                gc.drawImage(PacketHandler.cachedObjects[i],
                    startX + i * HudPanel.cellSize, ScrollBackground.lineY, 3);
                // This test is inclusive, so the highlight covers slots 0 through
                // Player.selectedIndex.
                if (i <= Player.selectedIndex) {
                    gc.drawRegion(PanelSkin.highlightImage, 0, 0, HudPanel.cellSize, HudPanel.cellSize, 0,
                        startX + i * HudPanel.cellSize - HudPanel.cellSize / 2,
                        ScrollBackground.lineY - HudPanel.cellSize / 2, 0);
                }
            }
        }
        
        if (GameState.hasTouch) {
            g.drawImage(HudPanel.moveImages[0], HudPanel.moveOriginX, HudPanel.moveOriginY, 3);
            for (int i = 0; i < 4; i++) {
                // Shows the pressed image for each of the four directions whose key matches the
                // last pressed key while the press timer is still running.
                if (HudPanel.pressTimer > 0 && BattleScene.hud.dirKeys[i] == HudPanel.pressedKey) {
                    HudPanel.drawMovePressed(g, i);
                }
            }
        }
    }

    // --------------------------------------------------------------------------
    //  更新逻辑
    // --------------------------------------------------------------------------
    
    public static void update() {
        // 计时
        tickCount++;
        // Equality tests, so each step happens once. They raise the vortex chance from 1/30 to
        // 1/20 at tick 2000, to 1/15 at tick 2500 and to 1/10 at tick 3500.
        if (tickCount == 2000) {
            difficulty = 10;
        } else if (tickCount == 2500) {
            difficulty = 15;
        } else if (tickCount == 3500) {
            difficulty = 20;
        }
        
        // 天空粒子
        for (int i = 0; i < skyParticles.size(); i++) {
            Particle p = (Particle) skyParticles.get(i);
            p.y += p.vy;
            p.age++;
            // At -8 px a tick, a particle starting at 556 falls below the top edge (76) after 61
            // ticks and wraps back to 556, which keeps the column endless.
            if (p.y < groundY - areaHeight) {
                p.y = groundY - 24;
            }
        }
        
        // 云朵（背景）
        for (int i = 0; i < cloudList.size(); i++) {
            Particle c = (Particle) cloudList.get(i);
            c.y += c.vy;
            c.age++;
            if (c.y < groundY - areaHeight) {
                if (c.variant == 0) {
                    c.y = groundY - 15;
                } else {
                    // Decrementing i after removeAt makes the loop look at the element that moved
                    // into slot i, so none is skipped.
                    cloudList.removeAt(i);
                    i--;
                }
            }
        }
        
        // 碎片
        for (int i = 0; i < debrisList.size(); i++) {
            Particle d = (Particle) debrisList.get(i);
            // Debris speeds of 7..12 px, applied in both passes below, carry a piece 14..24 px
            // upward each tick.
            d.y += d.vy;
            d.age++;
            if (d.y < groundY - areaHeight) {
                debrisList.removeAt(i);
                i--;
            }
        }
        
        // 碎片（每帧推进两次）
        for (int i = 0; i < debrisList.size(); i++) {
            Particle d = (Particle) debrisList.get(i);
            d.y += d.vy;
            d.age++;
            if (d.y < groundY - areaHeight) {
                debrisList.removeAt(i);
                i--;
            }
        }
        
        // 敌人（含帧动画）
        for (int i = 0; i < enemyList.size(); i++) {
            Particle e = (Particle) enemyList.get(i);
            e.y += e.vy;
            e.x += e.vx;
            e.age++;
            // Age drives a rise and fall: sub goes 1, 2, 3 for ages 1–3, stays 3 through age 6,
            // then goes 2, 1, 0 for ages 7–9, and is 0 after that.
            if (e.age < 4) {
                e.sub = e.age;
            } else if (e.age <= 6) {
                e.sub = 3;
            } else if (e.age > 6 && e.age < 10) {
                e.sub = 9 - e.age;
            } else {
                e.sub = 0;
            }
            // Enemies start at groundY + 40 and move -7 a tick: after 9 ticks they are at groundY
            // - 23, still kept; after 10 ticks they are at groundY - 30 and removed, just as the
            // sub sequence ends.
            if (e.y < groundY - 24) {
                enemyList.removeAt(i);
                i--;
            }
        }
        
        // 海浪动画
        for (int i = 0; i < waveList.size(); i++) {
            Particle w = (Particle) waveList.get(i);
            w.variant++;
            // Once a wave has run past its last frame, each tick has a 1-in-4 chance of restarting
            // it at frame 0 with a new flip, so tiles restart out of step with each other.
            if (w.variant / 2 >= seaSprite1.frameCount && MathUtil.randomBelow(4) == 0) {
                w.variant = 0;
                w.flip = MathUtil.randomBelow(5) == 0 ? 0 : 2;
            }
        }
        
        // 泡沫动画
        for (int i = 0; i < foamList.size(); i++) {
            Particle f = (Particle) foamList.get(i);
            f.variant++;
            // Restart is tested against seaSprite1's frame count, with a 1-in-10 chance each tick,
            // and it also picks a new sheet choice and flip.
            if (f.variant / 2 >= seaSprite1.frameCount && MathUtil.randomBelow(10) == 0) {
                f.variant = 0;
                f.sub = MathUtil.randomBelow(6);
                f.flip = MathUtil.randomBelow(5);
            }
        }
        
        // 飘落云图
        for (int i = 0; i < shotList.size(); i++) {
            Particle s = (Particle) shotList.get(i);
            s.update();
            // Shots fall 2 px a tick and drift 0 or 1 px left. They are dropped once they are 50
            // px left of the camera or 15 px below its bottom edge.
            if (s.x < GameScreen2.instance.posX - 50 || s.y > GameScreen2.instance.posY + Screen.logicalHeight + 15) {
                shotList.removeAt(i);
                i--;
            }
        }
        
           // === 生成新粒子 ===
           if (MathUtil.randomBelow(20) == 0) {
            // Spawned clouds are variant 1, so they are removed at the top instead of looping, and
            // they rise at 6..10 px instead of the fixed 8.
            Particle cloud = new Particle(originX + 18, groundY - 15);
            cloud.variant = 1;
            cloud.vy = -MathUtil.randomInRange(6, 10);
            cloudList.add(cloud);
        }
        if (MathUtil.randomBelow(5) == 0) {
            // New debris appears within originX + 18 .. originX + 18 + 133, just under the ground
            // line, which is narrower than loadLevel's spread.
            Particle debris = new Particle(
                originX + 18 + MathUtil.randomBelow(areaWidth - 36),
                groundY - 15 - MathUtil.randomBelow(10));
            debris.variant = 0;
            debris.vy = -MathUtil.randomInRange(7, 12);
            debrisList.add(debris);
        }
        // Same thirds rule as loadLevel, but the drift speeds are 1 and -1 here instead of 2 and
        // -2.
        if (MathUtil.randomBelow(3) == 0) {
            int n = MathUtil.randomInRange(2, 4);
            for (int i = 0; i < n; i++) {
                Particle enemy = new Particle(
                    originX - 24 + MathUtil.randomBelow(areaWidth + 48), groundY + 40);
                if (enemy.x - originX < (areaWidth + 36) / 3) {
                    enemy.variant = 1;
                    enemy.flip = 0;
                    enemy.vx = 1;
                } else if (enemy.x - originX > (areaWidth + 36) / 3 << 1) {
                    enemy.variant = 1;
                    enemy.flip = 2;
                    enemy.vx = MathUtil.randomNonZero(2);
                } else {
                    enemy.variant = 0;
                    enemy.flip = 0;
                    enemy.vx = -1;
                }
                enemy.vy = -7;
                enemyList.add(enemy);
            }
        }
        // Vortices start only after tick 1000. With difficulty at most 20, the bound passed to
        // randomBelow is at least 10.
        if (tickCount > 1000 && MathUtil.randomBelow(30 - difficulty) == 0) {
            Particle vortex = new Particle();
            // A vortex spawns 10 px above the camera's top edge, somewhere across the visible
            // width.
            vortex.x = GameScreen2.instance.posX + 10 + MathUtil.randomBelow(Screen.logicalWidth);
            vortex.y = GameScreen2.instance.posY - 10;
            vortex.vx = -MathUtil.randomBelow(2);
            vortex.vy = 2;
            vortex.variant = MathUtil.randomBelow(3);
            // Flip takes values 0..3, and render puts only flip 0 in the front layer, so about one
            // vortex in four passes in front of the hero.
            vortex.flip = MathUtil.randomBelow(4);
            shotList.add(vortex);
        }
        
        // === 主角巡航 ===
        if (BattleScene.hero.mode == 0) {
            // The loading screen's entry stops the hero after loadLevel aimed it, so the ride
            // keeps aiming at the first point until it gets there.
            if (pathIndex == 0) setTargetToPath();
            // A point counts as reached when the hero is within 10 px of it on both axes.
            if (pathIndex < pathScreenPoints.length &&
                MathUtil.abs(BattleScene.hero.posX - pathScreenPoints[pathIndex][0]) < 10 &&
                MathUtil.abs(BattleScene.hero.posY - pathScreenPoints[pathIndex][1]) < 10) {
                // After the last point the hero stops and switches to mode 1, which enables the
                // action keys below.
                if (++pathIndex >= pathScreenPoints.length) {
                    BattleScene.hero.velocityX = 0;
                    BattleScene.hero.velocityY = 0;
                    BattleScene.hero.mode = 1;
                } else {
                    setTargetToPath();
                    // Reaching the first point shows the hint and doubles the ride speed to 4 for
                    // the rest of the path.
                    if (pathIndex == 1) {
                        hintShown = true;
                        BattleScene.hero.setSpeed(4, 4);
                    }
                }
            }
        } else if (BattleScene.hero.mode == 1) {
            // Once the hero is within 4 px of its target, each tick has a 1-in-25 chance to pick a
            // new targetX in 160..253; targetY stays the same, so it drifts sideways only.
            if (MathUtil.abs(BattleScene.hero.posX - BattleScene.hero.targetX) < 4 &&
                MathUtil.abs(BattleScene.hero.posY - BattleScene.hero.targetY) < 4 &&
                MathUtil.randomBelow(25) == 0) {
                BattleScene.hero.targetX = originX + 20 + MathUtil.randomBelow(areaWidth - 76);
            }
        } else if (BattleScene.hero.mode == 3) {
            // Same advance rule as mode 0, but reaching the end does not stop the hero or change
            // its mode.
            if (pathIndex < pathScreenPoints.length &&
                MathUtil.abs(BattleScene.hero.posX - pathScreenPoints[pathIndex][0]) < 10 &&
                MathUtil.abs(BattleScene.hero.posY - pathScreenPoints[pathIndex][1]) < 10) {
                if (++pathIndex < pathScreenPoints.length) {
                    setTargetToPath();
                }
            }
            // The threshold is 700 - 30 - 540 - 45 = 85; once maxY reaches it, maxY is held at 85
            // and the level is marked finished.
            if (GameScreen2.instance.maxY <= screenHeight - 30 - 540 - 45) {
                GameScreen2.instance.maxY = screenHeight - 30 - 540 - 45;
                levelFinished = true;
            }
        }
        
        // === 玩家操作 ===
        if (BattleScene.hero.mode == 1) {
            // Only one action is sent per tick, checked in the order 1, 2, 3, 0. Clearing the key
            // stops a held key from sending again, and every send counts toward Player.selectedIndex.
            if (GameState.isActionHeld(1)) {
                PacketSender.getInstance().sendByteFlagPairC((byte) 3, (byte) 1);
                GameState.clearActionKeys(1);
                Player.selectedIndex++;
            } else if (GameState.isActionHeld(2)) {
                PacketSender.getInstance().sendByteFlagPairC((byte) 3, (byte) 2);
                GameState.clearActionKeys(2);
                Player.selectedIndex++;
            } else if (GameState.isActionHeld(3)) {
                PacketSender.getInstance().sendByteFlagPairC((byte) 3, (byte) 3);
                GameState.clearActionKeys(3);
                Player.selectedIndex++;
            } else if (GameState.isActionHeld(0)) {
                PacketSender.getInstance().sendByteFlagPairC((byte) 3, (byte) 0);
                GameState.clearActionKeys(0);
                Player.selectedIndex++;
            }
        }
        
        // Runs after every targetX/targetY change above, so this tick's new target is used right
        // away.
        BattleScene.hero.updateScripted();
        GameScreen2.instance.step();
    }
    
    // --------------------------------------------------------------------------
    //  工具方法
    // --------------------------------------------------------------------------
    
    private static void setTargetToPath() {
        BattleScene.hero.targetX = pathScreenPoints[pathIndex][0];
        BattleScene.hero.targetY = pathScreenPoints[pathIndex][1];
        BattleScene.hero.keepWalking = true;
    }
    
    /**
     * The mode is stored for every state value; only 2 and 3 do anything more.
     */
    public static void setState(byte state) {
        BattleScene.hero.mode = state;
        
        if (state == 2) {
            // 完成
            BattleScene.hero.velocityY = -12;
            BattleScene.hero.velocityX = -8;
            BattleScene.hero.mount.effects3.clear();
            levelFinished = true;
            for (int i = 0; i < 3; i++) {
                Particle p = new Particle();
                p.x = BattleScene.hero.posX + MathUtil.randomNonZero(15);
                p.y = BattleScene.hero.posY + MathUtil.randomNonZero(5);
            }
        } else if (state == 3) {
            // 切换到 alt 路径
            pathIndex = 0;
            // The table holds exactly the altPathPoints entries, and pathIndex restarts at 0
            // for them.
            pathScreenPoints = ChaseAi.createPairTable(altPathPoints.length, 2);
            for (int i = 0; i < altPathPoints.length; i++) {
                pathScreenPoints[i] = new int[2];
                pathScreenPoints[i][0] = altPathPoints[i][0];
                // With the 700 px height, (244, 420) becomes (244, 250) and (184, 600) becomes
                // (184, 70), taking the hero up toward the platform rows drawn in mode 3.
                pathScreenPoints[i][1] = screenHeight - 30 - altPathPoints[i][1];
            }
            BattleScene.hero.targetX = pathScreenPoints[pathIndex][0];
            BattleScene.hero.targetY = pathScreenPoints[pathIndex][1];
        }
    }
    
    // --------------------------------------------------------------------------
    //  静态清理
    // --------------------------------------------------------------------------
    
    public static void clears() {
        originX = 0;
        groundY = 0;
        areaWidth = 0;
        areaHeight = 0;
        pathIndex = 0;
        screenHeight = 0;
        screenWidth = 0;
        skyParticles = null;
        cloudList = null;
        debrisList = null;
        enemyList = null;
        waveList = null;
        foamList = null;
        shotList = null;
        effectList = null;
        platformList = null;
        skyFrame0 = null;
        skyFrame1 = null;
        skyFrame2 = null;
        skyFrame3 = null;
        skyFrame4 = null;
        seaSprite1 = null;
        seaSprite2 = null;
        cloudImages = null;
        gotoImages = null;
        skyFrameOrder = null;
        skyFrameOffsets = null;
        pathPoints = null;
        pathScreenPoints = null;
        altPathPoints = null;
        hintShown = false;
        levelFinished = false;
        tickCount = 0;
        difficulty = 0;
    }
}
