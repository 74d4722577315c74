/*
 * Runs a side-scrolling running scene in one of two layouts, chosen by flipped. Each update()
 * moves a shared scroll counter, animates the item lists, and spawns and retires particles in five
 * ObjectLists. The normal layout also sends skill and timeout packets. render() then draws the
 * tiled ground, the lists and the hero in layered order, plus a HUD in the normal layout, and
 * loads sprites on first use. All state is static: cinitclone() builds the lists and defaults, and
 * clears() nulls them, so cinitclone() has to run again before the next update() or render().
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.ObjectList;
import com.dorverio.onepiece.Screen;
import com.dorverio.onepiece.SpriteImage;

public final class RunnerStage {
    /**
     * Eight images filled by loadSprites(): index 5 is the ground tile strip and the others are
     * numbered resources. The array is null until the first draw and again after clears().
     */
    public static SpriteImage[] bgSprites;
    public static ObjectList lowItems;
    public static ObjectList highItems;
    /**
     * Moving enemies, each with a lane. An enemy is removed once its offsetX passes -(SCREEN_WIDTH
     * + 72).
     */
    public static ObjectList enemies;
    /**
     * Short-lived particles spawned near the hero, dropped once frameStep reaches
     * frameColumns.length.
     */
    public static ObjectList effects;
    public static ObjectList rollingObjects;
    public static int lastSpawnTick;
    public static int groundY;
    /**
     * Drops by scrollSpeed on each update and is only reset by clears(). In Java, % keeps the sign
     * of a negative value, so render's scrollPhase % 48 stays in -47..0.
     */
    private static int scrollPhase;
    /**
     * Derived from scrollPhase on a 5/24 slope. render takes it modulo 10 to shift the ground
     * vertically.
     */
    private static int bobPhase;
    /**
     * Allowed duration. The remaining time is timeoutBase - (frameTime - startTime), used for both
     * the HUD bar and the timeout packet.
     */
    public static int timeoutBase;
    private static int pauseFrames;
    /**
     * Number of updates to wait before the timeout packet may be sent again.
     */
    public static int eventCooldown;
    public static long startTime;
    /**
     * Vertical anchor for new enemies, at four fifths of the screen height.
     */
    public static int spawnBaseY;
    public static int spawnSpread;
    public static int scrollSpeed;
    /**
     * Five-step sequence of 48-pixel rows in bgSprites[6]. Its length caps frameStep for rolling
     * objects and effects, and ends an enemy's active cycle.
     */
    private static int[] frameColumns;
    public static boolean flipped;
    public static int hudY;
    /**
     * Counts down after each random enemy spawn. No new spawn is attempted while it is above zero.
     */
    private static int enemySpawnDelay;

    static {
        // Registers the class with id 7, then seeds the state, so the lists exist before the first
        // update or render.
        Static.regClass(7);
        cinitclone();
    }

    public static void cinitclone() {
        lowItems = new ObjectList();
        highItems = new ObjectList();
        enemies = new ObjectList();
        effects = new ObjectList();
        rollingObjects = new ObjectList();
        pauseFrames = 0;
        eventCooldown = 0;
        // / binds tighter than <<, so this is (H / 5) * 4. With SCREEN_HEIGHT 320: 320 / 5 = 64,
        // and 64 << 2 = 256.
        spawnBaseY = Screen.SCREEN_HEIGHT / 5 << 2;
        spawnSpread = Screen.SCREEN_WIDTH / 3;
        scrollSpeed = 6;
        frameColumns = new int[] { 2, 0, 1, 2, 3 };
        flipped = false;
        hudY = Screen.SCREEN_HEIGHT - 20;
        enemySpawnDelay = 0;
    }

    /**
     * Stores the phase on the hero. Phase 1 spawns one enemy at once with the same formula as
     * update's random spawn, but ignores enemySpawnDelay and stage2. Phase 2 sets Player.stage2 to
     * 2, which stops random enemy spawns in update because those need stage2 == 0.
     */
    public static void setPhase(byte phase) {
        BattleScreen.hero.phase3 = phase;
        if (phase == 1) {
            Particle enemy;
            (enemy = new Particle()).lane = BattleScreen.hero.direction;
            enemy.baseX = Screen.SCREEN_WIDTH + 48;
            // Example: spawnBaseY 256, lane 1, SCREEN_WIDTH 240, spawnSpread 80. That gives 256 -
            // 48 + 24 - (160 / 48 = 3) * 10 = 202.
            enemy.baseY = spawnBaseY - 48 + enemy.lane * 24
                    - (Screen.SCREEN_WIDTH - spawnSpread) / 48 * 10;
            enemy.frame = MathUtil.nextIntBelow(2);
            enemies.add(enemy);
        } else if (phase == 2) {
            Player.stage2 = 2;
            BattleScreen.hero.idleTicks7 = 0;
        }

    }

    public static void render(Graphics2 g) {
        if (flipped) {
            // Flipped layout: the ground rows slope the other way
            if (PirateWarCanvas.tradeScreen != null) {
                PirateWarCanvas.tradeScreen.render(g);
            }

            if (bgSprites == null) {
                loadSprites();
            }

            // Two extra columns keep the screen covered while scrollX shifts the strip up to 47
            // pixels left.
            int columns = Screen.SCREEN_WIDTH / 48 + 2;
            // Example: scrollPhase -100 gives -100 % 48 = -4, so every column starts 4 pixels left
            // of its grid slot.
            int scrollX = 0 + scrollPhase % 48;
            int baseY = groundY + bobPhase % 10;
            int col;

            int tile;
            int row;
            // Back layer. In this layout each column sits 10 pixels lower than the one before; the
            // normal layout steps upward instead.
            for (col = 0; col < columns; ++col) {
                g.drawRegion(bgSprites[2], 0, 0, 48, 128, 2,
                        scrollX + col * 48, baseY - 128 + col * 10, 0);
            }

            // tile cycles through three 24-pixel source offsets (tile % 3 * 24) so neighbouring
            // tiles differ. It keeps counting across columns instead of restarting.
            tile = 0;

            for (col = 0; col < columns; ++col) {
                g.drawRegion(bgSprites[5], tile % 3 * 24, 0, 48, 24, 0,
                        scrollX + col * 48, baseY + col * 10 - 6, 0);

                for (row = 0;
                        row <= (Screen.SCREEN_HEIGHT - baseY + col * 10 + 6)
                                / 24;
                        ++row) {
                    ++tile;
                    g.drawRegion(bgSprites[5], tile % 3 * 24, 0, 48, 24, 0,
                            scrollX + col * 48,
                            baseY + col * 10 - 6 + (row + 1) * 24, 0);
                }

                ++tile;
            }

            // Low items are placed relative to scrollX and baseY, so they move with the ground.
            // frame picks a 24-pixel source row.
            for (col = 0; col < lowItems.size(); ++col) {
                Particle lowItem = (Particle) lowItems.get(col);
                g.drawRegion(bgSprites[7], 0, lowItem.frame * 24, 24, 24, 0,
                        scrollX + lowItem.baseX, baseY + lowItem.baseY - 24, 0);
            }

            for (col = 0; col < highItems.size(); ++col) {
                Particle highItem;
                // High items are drawn only while active, at absolute offsets plus their jump,
                // without the ground scroll.
                if ((highItem = (Particle) highItems.get(col)).active) {
                    g.drawRegion(bgSprites[7], 0, highItem.frame * 24, 24, 24, 0,
                            highItem.offsetX + highItem.baseX + highItem.jumpX,
                            highItem.offsetY + highItem.baseY + highItem.jumpY, 0);
                }
            }

            for (col = 0; col < rollingObjects.size(); ++col) {
                Particle rolling = (Particle) rollingObjects.get(col);
                // frameStep is always below frameColumns.length here, because update removes a
                // rolling object as soon as it reaches that length.
                g.drawRegion(bgSprites[6], 0, frameColumns[rolling.frameStep] * 48,
                        48, 48, 0, rolling.baseX + rolling.offsetX,
                        rolling.baseY + rolling.offsetY - 3, 33);
            }

            BattleScreen.hero.render(g);
        } else {
            // In this layout sprites load before the trade screen draws; the flipped branch does
            // the reverse.
            if (bgSprites == null) {
                loadSprites();
            }

            if (PirateWarCanvas.tradeScreen != null) {
                PirateWarCanvas.tradeScreen.render(g);
            }

            int columns = Screen.SCREEN_WIDTH / 48 + 2;
            int scrollX = 0 + scrollPhase % 48;
            int baseY = groundY + bobPhase % 10;

            int col;
            int tile;
            int row;
            for (col = 0; col < columns; ++col) {
                g.drawImage(bgSprites[2], scrollX + col * 48,
                        baseY - 128 - col * 10, 0);
            }

            tile = 0;

            for (col = 0; col < columns; ++col) {
                g.drawRegion(bgSprites[5], tile % 3 * 24, 0, 48, 24, 0,
                        scrollX + col * 48, baseY - col * 10 - 6, 0);

                // The bound covers the screen below this column's top tile. Example: H 320, baseY
                // 200, col 2 gives (320 - 200 + 20 + 6) / 24 = 6. Rows 0..6 add seven tiles below
                // the first, starting at y 174.
                for (row = 0;
                        row <= (Screen.SCREEN_HEIGHT - baseY + col * 10 + 6)
                                / 24;
                        ++row) {
                    ++tile;
                    g.drawRegion(bgSprites[5], tile % 3 * 24, 0, 48, 24, 0,
                            scrollX + col * 48,
                            baseY - col * 10 - 6 + (row + 1) * 24, 0);
                }

                ++tile;
            }

            for (col = 0; col < lowItems.size(); ++col) {
                Particle lowItem = (Particle) lowItems.get(col);
                g.drawRegion(bgSprites[0], 0, lowItem.frame * 24, 24, 24, 0,
                        scrollX + lowItem.baseX, baseY + lowItem.baseY - 24, 0);
            }

            for (col = 0; col < highItems.size(); ++col) {
                Particle highItem;
                if ((highItem = (Particle) highItems.get(col)).active) {
                    g.drawRegion(bgSprites[1], 0, highItem.frame * 24, 24, 24, 0,
                            highItem.offsetX + highItem.baseX + highItem.jumpX,
                            highItem.offsetY + highItem.baseY + highItem.jumpY, 0);
                }
            }

            // Enemies behind the hero's lane are drawn before the hero, the rest after
            for (col = 0; col < enemies.size(); ++col) {
                Particle enemy;
                if ((enemy = (Particle) enemies.get(col)).lane < BattleScreen.hero.lastDirection) {
                    renderEnemy(g, enemy);
                }
            }

            for (col = 0; col < rollingObjects.size(); ++col) {
                Particle rolling;
                g.drawRegion(bgSprites[6], 0,
                        frameColumns[(rolling = (Particle) rollingObjects.get(col)).frameStep] * 48,
                        48, 48, 0, rolling.baseX + rolling.offsetX,
                        rolling.baseY + rolling.offsetY - 3, 33);
            }

            BattleScreen.hero.render(g);

            for (col = 0; col < enemies.size(); ++col) {
                Particle enemy;
                if ((enemy = (Particle) enemies.get(col)).lane >= BattleScreen.hero.lastDirection) {
                    renderEnemy(g, enemy);
                }
            }

            for (col = 0; col < effects.size(); ++col) {
                Particle effect;
                g.drawRegion(bgSprites[6], 0,
                        frameColumns[(effect = (Particle) effects.get(col)).frameStep] * 48,
                        48, 48, 0, effect.baseX, effect.baseY, 33);
            }

            if (ServerPacketHandler.entityDefs != null) {
                g.setColor(0);
                g.fillRect(Screen.CENTER_X - 40 - 1, hudY - 20 - 1, 81, 8);
                // The remaining time is passed as the bar value and can go below zero once the
                // time is up.
                BattleHud.drawValueBar(g, (byte) 1,
                        (int) (timeoutBase
                                - (PirateWarCanvas.frameTime - startTime)),
                        timeoutBase, Screen.CENTER_X - 40, hudY - 20, 0, 7, 80,
                        4, false, 0, false);
                // Centres the cell row using integer division. Example: 5 cells with cellSize 16
                // gives 5 / 2 * 16 = 32 pixels left of centre.
                int cellsX = Screen.CENTER_X - ServerPacketHandler.entityDefs.length
                        / 2 * BattleHud.cellSize;
                int count = ServerPacketHandler.entityDefs.length;

                for (int index = 0; index < count; ++index) {
                    // First and last cells use their own end-cap frames
                    int frameX = BattleHud.cellSize;
                    if (index == 0) {
                        frameX = 0;
                    } else if (index == count - 1) {
                        frameX = BattleHud.cellSize << 1;
                    }
                    g.drawRegion(GameHud.hudImage15, frameX, 0,
                            BattleHud.cellSize, BattleHud.cellSize, 0,
                            cellsX + index * BattleHud.cellSize
                                    - BattleHud.cellSize / 2,
                            hudY - BattleHud.cellSize / 2, 0);
                    g.drawImage(ServerPacketHandler.entityDefs[index],
                            cellsX + index * BattleHud.cellSize, hudY, 3);
                    // Cells up to Player.lastSkillId get the hudImage4 overlay. update raises
                    // lastSkillId each time it sends a skill packet.
                    if (index <= Player.lastSkillId) {
                        g.drawRegion(GameHud.hudImage4, 0, 0, BattleHud.cellSize,
                                BattleHud.cellSize, 0,
                                cellsX + index * BattleHud.cellSize
                                        - BattleHud.cellSize / 2,
                                hudY - BattleHud.cellSize / 2, 0);
                    }
                }
            }

            // Draws the touch pad. The arrow whose key handleTap selected is highlighted while
            // selectionFrames, set to 3 there, stays above zero.
            if (PirateWarCanvas.hasPointerEvents) {
                g.drawImage(BattleHud.moveSprites[0], BattleHud.padX,
                        BattleHud.padY, 3);

                for (int direction = 0; direction < 4; ++direction) {
                    if (BattleHud.selectionFrames > 0
                            && BattleScreen.hud.directionKeys[direction] == BattleHud.selectedKey) {
                        BattleHud.drawFireSprite(g, direction);
                    }
                }

            }
        }
    }

    /**
     * Draws an enemy in up to three layers. The body is bgSprites[3] or [4], since frame is 0 or
     * 1. A bgSprites[6] layer alternates rows. While active, the frameColumns sequence plays,
     * shifted right 3 pixels per step.
     */
    private static void renderEnemy(Graphics2 g, Particle enemy) {
        if (bgSprites == null) {
            loadSprites();
        }

        g.drawImage(bgSprites[3 + enemy.frame], enemy.baseX + enemy.offsetX,
                enemy.baseY + enemy.offsetY + 10, 33);
        // The row flips between 2 and 3 every three frameCounter ticks. Example: frameCounter 7
        // gives 7 / 3 = 2, 2 % 2 = 0, so row 2 at source y 96.
        g.drawRegion(bgSprites[6], 0, (2 + PirateWarCanvas.frameCounter / 3 % 2) * 48,
                48, 48, 0, enemy.baseX + enemy.offsetX - 24 + 6,
                enemy.baseY + enemy.offsetY + 14, 33);
        if (enemy.active) {
            g.drawRegion(bgSprites[6], 0, frameColumns[enemy.frameStep] * 48, 48, 48,
                    0, enemy.baseX + enemy.offsetX - 24 + enemy.frameStep * 3,
                    enemy.baseY + enemy.offsetY + 14, 33);
        }

    }

    /**
     * Fills all eight slots. Slot 5 comes from b03; every other index i comes from redline<i>.png.
     */
    private static void loadSprites() {
        bgSprites = new SpriteImage[8];

        for (int index = 0; index < bgSprites.length; ++index) {
            if (index == 5) {
                bgSprites[index] = SpriteImage
                        .loadFromResource("/bg/b03.png");
            } else {
                bgSprites[index] = SpriteImage
                        .loadFromResource(new StringBuffer("/bg/redline")
                                .append(index).append(".png").toString());
            }
        }

    }

    public static void update() {
        int index;
        if (flipped) {
            if (PirateWarCanvas.tradeScreen != null) {
                PirateWarCanvas.tradeScreen.update();
            }

            // Moves scrollPhase first, then derives bobPhase from the new value. Example:
            // scrollPhase -48 gives -240 / 24 = -10 here, and +10 in the normal layout, which
            // negates it.
            bobPhase = (scrollPhase -= scrollSpeed) * 5 / 24;
            updateLowItems();
            updateHighItems();
            // Each update has a 1-in-10 chance to place a rolling object at a random x on the
            // ground line.
            if (MathUtil.nextIntBelow(10) == 0) {
                Particle spawned;
                (spawned = new Particle()).baseX = 0
                        + MathUtil.nextIntBelow(Screen.SCREEN_WIDTH);
                // The ground slopes 5 pixels per 24 across. Example: baseX 100 gives 100 / 24 = 4,
                // so baseY is groundY + 20.
                spawned.baseY = groundY + spawned.baseX / 24 * 5;
                rollingObjects.add(spawned);
            }

            for (index = 0; index < rollingObjects.size(); ++index) {
                Particle rolling = (Particle) rollingObjects.get(index);
                rolling.offsetX -= scrollSpeed;
                rolling.offsetY = rolling.offsetX * 5 / 24;
                if (PirateWarCanvas.frameCounter % 2 == 0) {
                    ++rolling.frameStep;
                }

                if (rolling.frameStep >= frameColumns.length) {
                    rollingObjects.remove(rolling);
                    // Stepping index back makes the loop look at the same index again after the
                    // removal.
                    --index;
                }
            }

            BattleScreen.hero.updateEntering();
        } else {
            if (PirateWarCanvas.tradeScreen != null) {
                PirateWarCanvas.tradeScreen.update();
            }

            // Counts down the pad highlight started by handleTap.
            if (BattleHud.selectionFrames > 0) {
                --BattleHud.selectionFrames;
            }

            bobPhase = -((scrollPhase -= scrollSpeed) * 5) / 24;
            updateLowItems();
            updateHighItems();

            Particle particle;
            for (index = 0; index < effects.size(); ++index) {
                (particle = (Particle) effects.get(index)).update();
                if (PirateWarCanvas.frameCounter % 2 == 0) {
                    ++particle.frameStep;
                }

                // An effect lives until frameStep reaches 5, advancing on even frameCounter values
                // only, so roughly ten updates.
                if (particle.frameStep >= frameColumns.length) {
                    effects.remove(particle);
                    --index;
                }
            }

            for (index = 0; index < rollingObjects.size(); ++index) {
                Particle rolling = (Particle) rollingObjects.get(index);
                rolling.offsetX -= scrollSpeed;
                rolling.offsetY = -(rolling.offsetX * 5) / 24;
                if (PirateWarCanvas.frameCounter % 2 == 0) {
                    ++rolling.frameStep;
                }

                if (rolling.frameStep >= frameColumns.length) {
                    rollingObjects.remove(rolling);
                    --index;
                }
            }

            // A random enemy spawn needs the delay to be over, a 1-in-80 roll, and Player.stage2
            // == 0. Each spawn restarts the 70-update delay.
            if (enemySpawnDelay > 0) {
                --enemySpawnDelay;
            } else if (MathUtil.nextIntBelow(80) == 0
                    && Player.stage2 == 0) {
                enemySpawnDelay = 70;
                (particle = new Particle()).lane = BattleScreen.hero.direction;
                particle.baseX = Screen.SCREEN_WIDTH + 48;
                particle.baseY = spawnBaseY - 48 + particle.lane * 24
                        - (Screen.SCREEN_WIDTH - spawnSpread) / 48 * 10;
                particle.frame = MathUtil.nextIntBelow(2);
                enemies.add(particle);
            }

            for (index = 0; index < enemies.size(); ++index) {
                Particle enemy = (Particle) enemies.get(index);
                enemy.offsetX -= scrollSpeed;
                enemy.offsetY = -(enemy.offsetX * 5) / 24;
                // An active enemy advances its overlay every third frameCounter tick and goes
                // inactive after the fifth step. An inactive one restarts from step 0 with a
                // 1-in-4 chance per update.
                if (enemy.active) {
                    if (PirateWarCanvas.frameCounter % 3 == 0) {
                        ++enemy.frameStep;
                        if (enemy.frameStep >= frameColumns.length) {
                            enemy.active = false;
                        }
                    }
                } else if (MathUtil.nextIntBelow(4) == 0) {
                    enemy.active = true;
                    enemy.frameStep = 0;
                }

                // Example: SCREEN_WIDTH 240 gives a threshold of -312. At speed 6, offsetX passes
                // it at -318, after 53 updates.
                if (enemy.offsetX < -(Screen.SCREEN_WIDTH + 72)) {
                    enemies.remove(enemy);
                    --index;
                }
            }

            BattleScreen.hero.updateFollowing();
            // Slots are checked in the order 1, 2, 3, 0, and at most one is handled per update. It
            // sends the pair (0, slot), releases the slot and counts the skill for the HUD.
            if (PirateWarCanvas.isSkillSlotHeld(1)) {
                GamePacketSender.getInstance().sendBytePairC(
                        (byte) 0, (byte) 1);
                PirateWarCanvas.releaseSkillSlot(1);
                ++Player.lastSkillId;
            } else if (PirateWarCanvas.isSkillSlotHeld(2)) {
                GamePacketSender.getInstance().sendBytePairC(
                        (byte) 0, (byte) 2);
                PirateWarCanvas.releaseSkillSlot(2);
                ++Player.lastSkillId;
            } else if (PirateWarCanvas.isSkillSlotHeld(3)) {
                GamePacketSender.getInstance().sendBytePairC(
                        (byte) 0, (byte) 3);
                PirateWarCanvas.releaseSkillSlot(3);
                ++Player.lastSkillId;
            } else if (PirateWarCanvas.isSkillSlotHeld(0)) {
                GamePacketSender.getInstance().sendBytePairC(
                        (byte) 0, (byte) 0);
                PirateWarCanvas.releaseSkillSlot(0);
                ++Player.lastSkillId;
            }

            Particle spawned;
            // While stage2 is 1 or 11, a third of updates add an effect near the hero that copies
            // the hero's velocity.
            if ((Player.stage2 == 1 || Player.stage2 == 11)
                    && MathUtil.nextIntBelow(3) == 0) {
                (spawned = new Particle()).baseX = BattleScreen.hero.x + 10
                        + MathUtil.nextNonZero(30);
                spawned.baseY = BattleScreen.hero.y + 18
                        + MathUtil.nextNonZero(4);
                spawned.velX = BattleScreen.hero.velocityX;
                spawned.velY = BattleScreen.hero.velocityY;
                effects.add(spawned);
            }

            if (MathUtil.nextIntBelow(10) == 0) {
                (spawned = new Particle()).baseX = 0
                        + MathUtil.nextIntBelow(Screen.SCREEN_WIDTH);
                spawned.baseY = groundY - spawned.baseX / 24 * 5;
                rollingObjects.add(spawned);
            }

            // The timeout check runs only while the hero's phase3 is 0. Once the remaining time is
            // zero or less, it sends (0, 10) and then waits 40 updates before sending again.
            if (BattleScreen.hero.phase3 == 0) {
                if (eventCooldown > 0) {
                    --eventCooldown;
                } else if (timeoutBase
                        - (PirateWarCanvas.frameTime - startTime) <= 0L) {
                    GamePacketSender.getInstance().sendBytePairC(
                            (byte) 0, (byte) 10);
                    eventCooldown = 40;
                }
            }
        }
    }

    /**
     * Animates high items in place. Active items play seven frames while drifting left along the
     * 5/24 slope. Idle items start with a 1-in-100 chance per update.
     */
    private static void updateHighItems() {
        for (int index = 0; index < highItems.size(); ++index) {
            Particle item;
            ++(item = (Particle) highItems.get(index)).tickCount;
            // This block only sets offsetX to the value it already has. It still resets offsetY to
            // groundY and clears the jump for idle items that have not yet moved.
            if (item.offsetX == 0 && !item.active) {
                item.offsetX = 0;
                item.offsetY = groundY;
                item.jumpX = 0;
                item.jumpY = 0;
            }

            if (item.active) {
                if (item.tickCount % 3 == 0) {
                    ++item.frame;
                }

                // Example: after 8 updates jumpX is -24, so jumpY is -(-120) / 24 = 5.
                item.jumpX -= 3;
                item.jumpY = -(item.jumpX * 5) / 24;
            } else if (MathUtil.nextIntBelow(100) == 0) {
                item.active = true;
                item.offsetX = 0;
                item.offsetY = groundY;
                item.jumpX = 0;
                item.jumpY = 0;
            }

            // Frame 7 ends a cycle, so frames drawn are 0..6. A 1-in-100 roll restarts the item at
            // (0, groundY); otherwise it goes idle.
            if (item.frame >= 7) {
                item.frame = 0;
                if (MathUtil.nextIntBelow(100) == 0) {
                    item.active = true;
                    item.offsetX = 0;
                    item.offsetY = groundY;
                    item.jumpX = 0;
                    item.jumpY = 0;
                } else {
                    item.active = false;
                }
            }
        }

    }

    /**
     * Same seven-frame cycle as updateHighItems, without movement. An idle item starts with a
     * 1-in-5 chance, and a finished cycle repeats with a 1-in-3 chance.
     */
    private static void updateLowItems() {
        for (int index = 0; index < lowItems.size(); ++index) {
            Particle item;
            ++(item = (Particle) lowItems.get(index)).tickCount;
            if (item.active) {
                if (item.tickCount % 3 == 0) {
                    ++item.frame;
                }
            } else if (MathUtil.nextIntBelow(5) == 0) {
                item.active = true;
            }

            if (item.frame >= 7) {
                item.frame = 0;
                if (MathUtil.nextIntBelow(3) == 0) {
                    item.active = true;
                } else {
                    item.active = false;
                }
            }
        }

    }

    public static void handleTap() {
        // Only reacts to a tap that began inside a square of side 4 * padRadius centred on the
        // pad.
        if (PirateWarCanvas.touchTapped
                && PirateWarCanvas.isStartedIn(
                        BattleHud.padX - 2 * BattleHud.padRadius,
                        BattleHud.padY - 2 * BattleHud.padRadius,
                        BattleHud.padRadius << 2,
                        BattleHud.padRadius << 2)) {
            int angle;
            int direction;
            // Map the tap angle around the pad to one of four direction slots
            if ((angle = MathUtil.atan2(
                    PirateWarCanvas.pointerX - BattleHud.padX,
                    PirateWarCanvas.pointerY - BattleHud.padY)) > 45 && angle <= 135) {
                // Angles in (45, 135] give slot 3, (135, 225] give 0, and (225, 315] give 2.
                // Anything else, including exactly 45 and values above 315, gives slot 1.
                direction = 3;
            } else if (angle > 135 && angle <= 225) {
                direction = 0;
            } else if (angle > 225 && angle <= 315) {
                direction = 2;
            } else {
                direction = 1;
            }

            // Clears the other held keys, consumes the tap and holds only the mapped key.
            // selectedKey must be a valid index into keyHeld.
            PirateWarCanvas.clearKeyHeld();
            PirateWarCanvas.touchDown = true;
            PirateWarCanvas.touchTapped = false;
            BattleHud.selectedKey = BattleScreen.hud.directionKeys[direction];
            BattleHud.selectionFrames = 3;
            PirateWarCanvas.keyHeld[BattleHud.selectedKey] = true;
        }

    }

    /**
     * Sets up the scene through ServerPacketHandler and sets pauseFrames to 5.
     */
    public static void pauseBriefly() {
        ServerPacketHandler.setupScene(true);
        pauseFrames = 5;
    }

    /**
     * Resets every field to zero, false or null. The lists and frameColumns are null afterwards,
     * so cinitclone() has to run before update or render are used again. bgSprites reloads on the
     * next render.
     */
    public static void clears() {
        bgSprites = null;
        lowItems = null;
        highItems = null;
        enemies = null;
        effects = null;
        rollingObjects = null;
        lastSpawnTick = 0;
        groundY = 0;
        scrollPhase = 0;
        bobPhase = 0;
        timeoutBase = 0;
        pauseFrames = 0;
        eventCooldown = 0;
        startTime = 0L;
        spawnBaseY = 0;
        spawnSpread = 0;
        scrollSpeed = 0;
        frameColumns = null;
        flipped = false;
        hudY = 0;
        enemySpawnDelay = 0;
    }
}
