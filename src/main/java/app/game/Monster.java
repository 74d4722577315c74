/*
 * Monster animation and behaviour. A static block builds one frame table per monster kind. The
 * constructor sets defaults and, when the template is loaded, setupFromSpawn copies template
 * fields, picks a table by elementType and sets the shadow offsets and missile mode. Each tick
 * update() runs the inherited steps, fires missiles for effectType 1 or 2 and then picks a
 * movement mode. updateAndDraw() maps state and frameCounter through the table to one row of the
 * sprite sheet. The tables are shared by every instance, and dataReady stays false until a table
 * is assigned.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import app.game.com.dorverio.onepiece.ImageUtil;

/**
 * Monster — a mob spawned from a monster data template.
 * Holds the animation frame tables for the different monster kinds.
 */
public final class Monster extends Enemy {
    /**
     * All monsters share these tables, because setupFromSpawn stores the array reference in
     * frameTable, so editing an entry changes every monster of that kind. Each table has five rows
     * indexed by state. Each entry is a sprite sheet row and stays below that kind's framesPerRow;
     * for example, sprite15Frames peaks at 8 with 9 rows.
     */
    public static int[][] sprite3Frames;
    public static int[][] sprite1Frames;
    public static int[][] sprite0Frames;
    public static int[][] sprite2Frames;
    public static int[][] sprite4Frames;
    private static int[][] sprite5Frames;
    private static int[][] sprite6Frames;
    private static int[][] sprite9Frames;
    private static int[][] sprite8Frames;
    private static int[][] sprite10Frames;
    private static int[][] sprite11Frames;
    private static int[][] sprite14Frames;
    public static int[][] sprite15Frames;
    private static int[][] sprite16Frames;
    private static int[][] sprite17Frames;
    private static int[][] sprite18Frames;
    /**
     * Starts at -1 so the first pathMode 4 draws count as a turn. With moveDir 0, draws one to
     * three show frameTable[1][0], the fourth sets lastDirection to 0 and shows the normal row,
     * and the fifth resets skipCounter.
     */
    private int lastDirection = -1;
    /**
     * offsetX and offsetY go to drawShadow, and a negative offsetY suppresses the shadow, so kinds
     * that never set it draw none.
     */
    private int offsetX = 0;
    private int offsetY = -1;
    private int skipCounter = 0;
    /**
     * Set only for elementType 12. Each draw then forces bubbleTime to 30, which lifts the sprite
     * 30 px on top of knockbackTimer.
     */
    private boolean boosted = false;
    // 0 = none, 1 = periodic missile 116, 2 = random missile 117
    private byte effectType = 0;

    static {
        Static.regClass(32);
        // Runs once when the class loads, so the tables exist before any constructor reaches
        // setupFromSpawn. Calling cinitclone again makes new arrays, and existing monsters keep
        // their old ones.
        cinitclone();
    }

    /* ═══════════════════════════════════════════
       Class Initialization (<clinit>)
       ═══════════════════════════════════════════ */

    public static void cinitclone() {
        // Frame tables: row = state, column = animation step
        sprite3Frames = new int[5][];
        // new int[n] is all zeros, so only the non-zero steps are written; this row reads
        // 0,0,0,0,1,1.
        sprite3Frames[0] = new int[6];
        sprite3Frames[0][4] = 1;
        sprite3Frames[0][5] = 1;
        sprite3Frames[1] = new int[6];
        sprite3Frames[1][0] = 1;
        sprite3Frames[1][1] = 1;
        sprite3Frames[1][4] = 2;
        sprite3Frames[1][5] = 2;
        // Rows differ in length, and updateAndDraw resets frameCounter to 0 past the current row's
        // end, so each state cycles at its own length.
        sprite3Frames[2] = new int[]{3, 3, 3, 3, 2, 2, 2, 2};
        sprite3Frames[3] = new int[]{4, 4, 4, 4, 4, 4, 4, 4, 4, 4};
        sprite3Frames[4] = new int[]{4, 4, 4, 4, 4, 4};

        sprite1Frames = new int[5][];
        sprite1Frames[0] = new int[8];
        sprite1Frames[0][5] = 1;
        sprite1Frames[0][6] = 1;
        sprite1Frames[0][7] = 1;
        sprite1Frames[1] = new int[]{2, 2, 3, 3, 4, 4};
        sprite1Frames[2] = new int[]{5, 5, 5, 5, 4, 4, 4, 4};
        sprite1Frames[3] = new int[]{6, 6, 6, 6, 6, 6, 6, 6, 6, 6};
        sprite1Frames[4] = new int[]{6, 6, 6, 6, 6, 6};

        sprite0Frames = new int[5][];
        sprite0Frames[0] = new int[10];
        sprite0Frames[0][7] = 1;
        sprite0Frames[0][8] = 1;
        sprite0Frames[0][9] = 1;
        sprite0Frames[1] = new int[]{1, 1, 1, 2, 2, 2};
        sprite0Frames[2] = new int[]{3, 3, 3, 3, 2, 2, 2, 2};
        sprite0Frames[3] = new int[]{4, 4, 4, 4, 4, 4, 4, 4, 4, 4};
        sprite0Frames[4] = new int[]{4, 4, 4, 4, 4, 4};

        sprite2Frames = new int[5][];
        sprite2Frames[0] = new int[8];
        sprite2Frames[0][5] = 1;
        sprite2Frames[0][6] = 1;
        sprite2Frames[0][7] = 1;
        sprite2Frames[1] = new int[]{2, 2, 3, 3, 4, 4, 5, 5};
        sprite2Frames[2] = new int[]{6, 6, 6, 6, 5, 5, 5, 5};
        sprite2Frames[3] = new int[]{7, 7, 7, 7, 7, 7, 7, 7, 7, 7};
        sprite2Frames[4] = new int[]{7, 7, 7, 7, 7, 7, 7, 7, 7, 7};

        sprite4Frames = new int[5][];
        sprite4Frames[0] = new int[10];
        sprite4Frames[0][7] = 1;
        sprite4Frames[0][8] = 1;
        sprite4Frames[0][9] = 1;
        sprite4Frames[1] = new int[]{2, 2, 2, 3, 3, 3, 4, 4, 4, 1, 1, 1};
        sprite4Frames[2] = new int[]{5, 5, 5, 5, 4, 4, 4, 4};
        sprite4Frames[3] = new int[]{6, 6, 6, 6, 6, 6, 6, 6, 6, 6};
        sprite4Frames[4] = new int[]{6, 6, 6, 6, 6, 6, 6, 6, 6, 6};

        sprite5Frames = new int[5][];
        sprite5Frames[0] = new int[10];
        sprite5Frames[0][7] = 1;
        sprite5Frames[0][8] = 1;
        sprite5Frames[0][9] = 1;
        sprite5Frames[1] = new int[]{3, 3, 3, 3, 2, 2, 2, 2};
        sprite5Frames[2] = new int[]{3, 3, 3, 3, 4, 4, 4, 4};
        sprite5Frames[3] = new int[]{5, 5, 5, 5, 5, 5, 5, 5, 5, 5};
        sprite5Frames[4] = new int[]{5, 5, 5, 5, 5, 5};

        sprite6Frames = new int[5][];
        sprite6Frames[0] = new int[6];
        sprite6Frames[0][4] = 1;
        sprite6Frames[0][5] = 1;
        sprite6Frames[1] = new int[]{3, 3, 2, 2, 1, 1};
        sprite6Frames[2] = new int[]{3, 3, 3, 3, 4, 4, 4, 4};
        sprite6Frames[3] = new int[]{5, 5, 5, 5, 5, 5, 5, 5, 5, 5};
        sprite6Frames[4] = new int[]{5, 5, 5, 5, 5, 5};

        sprite9Frames = new int[5][];
        sprite9Frames[0] = new int[12];
        sprite9Frames[0][8] = 1;
        sprite9Frames[0][9] = 1;
        sprite9Frames[0][10] = 1;
        sprite9Frames[0][11] = 1;
        sprite9Frames[1] = new int[6];
        sprite9Frames[1][4] = 1;
        sprite9Frames[1][5] = 1;
        sprite9Frames[2] = new int[]{2, 2, 2, 3, 3, 3, 3};
        sprite9Frames[3] = new int[]{4, 4, 4, 4, 4, 4, 4, 4, 4, 4};
        sprite9Frames[4] = new int[]{4, 4, 4, 4, 4, 4};

        sprite8Frames = new int[5][];
        // States 0 to 2 are six zeros, so this kind shows row 0 there and row 1 only in states 3
        // and 4, which fits its framesPerRow of 2.
        sprite8Frames[0] = new int[6];
        sprite8Frames[1] = new int[6];
        sprite8Frames[2] = new int[6];
        sprite8Frames[3] = new int[]{1, 1, 1, 1, 1, 1};
        sprite8Frames[4] = new int[]{1, 1, 1, 1, 1, 1};

        sprite10Frames = new int[5][];
        sprite10Frames[0] = new int[6];
        sprite10Frames[1] = new int[6];
        sprite10Frames[1][4] = 1;
        sprite10Frames[1][5] = 1;
        sprite10Frames[2] = new int[]{1, 1, 1, 2, 2, 2};
        sprite10Frames[3] = new int[]{3, 3, 3, 3, 3, 3, 3, 3, 3, 3};
        sprite10Frames[4] = new int[]{3, 3, 3, 3, 3, 3, 3, 3, 3, 3};

        sprite11Frames = new int[5][];
        sprite11Frames[0] = new int[8];
        sprite11Frames[0][5] = 1;
        sprite11Frames[0][6] = 1;
        sprite11Frames[0][7] = 1;
        sprite11Frames[1] = new int[]{2, 2, 3, 3, 4, 4, 3, 3};
        sprite11Frames[2] = new int[]{5, 5, 5, 5, 4, 4, 4, 4};
        sprite11Frames[3] = new int[]{6, 6, 6, 6, 6, 6, 6, 6, 6, 6};
        sprite11Frames[4] = new int[]{6, 6, 6, 6, 6, 6};

        sprite14Frames = new int[5][];
        // All five states repeat one 16-step cycle, 0,0,0,0,1,1,1,1,2,2,3,3,2,2,1,1, so this kind
        // animates the same in any state.
        sprite14Frames[0] = new int[16];
        sprite14Frames[0][4] = 1;
        sprite14Frames[0][5] = 1;
        sprite14Frames[0][6] = 1;
        sprite14Frames[0][7] = 1;
        sprite14Frames[0][8] = 2;
        sprite14Frames[0][9] = 2;
        sprite14Frames[0][10] = 3;
        sprite14Frames[0][11] = 3;
        sprite14Frames[0][12] = 2;
        sprite14Frames[0][13] = 2;
        sprite14Frames[0][14] = 1;
        sprite14Frames[0][15] = 1;
        sprite14Frames[1] = new int[16];
        sprite14Frames[1][4] = 1;
        sprite14Frames[1][5] = 1;
        sprite14Frames[1][6] = 1;
        sprite14Frames[1][7] = 1;
        sprite14Frames[1][8] = 2;
        sprite14Frames[1][9] = 2;
        sprite14Frames[1][10] = 3;
        sprite14Frames[1][11] = 3;
        sprite14Frames[1][12] = 2;
        sprite14Frames[1][13] = 2;
        sprite14Frames[1][14] = 1;
        sprite14Frames[1][15] = 1;
        sprite14Frames[2] = new int[16];
        sprite14Frames[2][4] = 1;
        sprite14Frames[2][5] = 1;
        sprite14Frames[2][6] = 1;
        sprite14Frames[2][7] = 1;
        sprite14Frames[2][8] = 2;
        sprite14Frames[2][9] = 2;
        sprite14Frames[2][10] = 3;
        sprite14Frames[2][11] = 3;
        sprite14Frames[2][12] = 2;
        sprite14Frames[2][13] = 2;
        sprite14Frames[2][14] = 1;
        sprite14Frames[2][15] = 1;
        sprite14Frames[3] = new int[16];
        sprite14Frames[3][4] = 1;
        sprite14Frames[3][5] = 1;
        sprite14Frames[3][6] = 1;
        sprite14Frames[3][7] = 1;
        sprite14Frames[3][8] = 2;
        sprite14Frames[3][9] = 2;
        sprite14Frames[3][10] = 3;
        sprite14Frames[3][11] = 3;
        sprite14Frames[3][12] = 2;
        sprite14Frames[3][13] = 2;
        sprite14Frames[3][14] = 1;
        sprite14Frames[3][15] = 1;
        sprite14Frames[4] = new int[16];
        sprite14Frames[4][4] = 1;
        sprite14Frames[4][5] = 1;
        sprite14Frames[4][6] = 1;
        sprite14Frames[4][7] = 1;
        sprite14Frames[4][8] = 2;
        sprite14Frames[4][9] = 2;
        sprite14Frames[4][10] = 3;
        sprite14Frames[4][11] = 3;
        sprite14Frames[4][12] = 2;
        sprite14Frames[4][13] = 2;
        sprite14Frames[4][14] = 1;
        sprite14Frames[4][15] = 1;

        sprite15Frames = new int[5][];
        sprite15Frames[0] = new int[8];
        sprite15Frames[0][5] = 1;
        sprite15Frames[0][6] = 1;
        sprite15Frames[0][7] = 1;
        sprite15Frames[1] = new int[]{1, 1, 1, 2, 2, 2, 3, 3, 3, 2, 2, 2};
        sprite15Frames[2] = new int[]{4, 4, 5, 5, 5, 6, 6, 7, 7, 7};
        sprite15Frames[3] = new int[]{8, 8, 8, 8, 8, 8, 8, 8, 8};
        sprite15Frames[4] = new int[]{8, 8, 8, 8, 8, 8, 8, 8, 8};
        sprite16Frames = new int[][]{new int[8], {1, 1, 1, 2, 2, 2, 3, 3, 3, 2, 2, 2}, {3, 3, 3, 4, 4, 4, 4, 4}, {5, 5, 5, 5, 5, 5, 5, 5}, {5, 5, 5, 5, 5, 5, 5, 5}};

        sprite17Frames = new int[5][];
        sprite17Frames[0] = new int[8];
        sprite17Frames[0][4] = 2;
        sprite17Frames[0][5] = 2;
        sprite17Frames[0][6] = 2;
        sprite17Frames[0][7] = 2;
        sprite17Frames[1] = new int[]{1, 1, 1, 2, 2, 3, 3, 3, 2, 2};
        sprite17Frames[2] = new int[]{1, 1, 1, 2, 2, 3, 3, 3, 2, 2};
        sprite17Frames[3] = new int[]{1, 1, 1, 2, 2, 3, 3, 3, 2, 2};
        sprite17Frames[4] = new int[]{1, 1, 1, 2, 2, 3, 3, 3, 2, 2};

        sprite18Frames = new int[5][];
        sprite18Frames[0] = new int[8];
        sprite18Frames[0][4] = 1;
        sprite18Frames[0][5] = 1;
        sprite18Frames[0][6] = 1;
        sprite18Frames[0][7] = 1;
        sprite18Frames[1] = new int[]{1, 1, 2, 2, 1, 1, 3, 3};
        sprite18Frames[2] = new int[]{1, 1, 2, 2, 1, 1, 3, 3};
        sprite18Frames[3] = new int[]{1, 1, 2, 2, 1, 1, 3, 3};
        sprite18Frames[4] = new int[]{1, 1, 2, 2, 1, 1, 3, 3};
    }

    /**
     * Sets base stats, then calls setupFromSpawn only when data.loaded is true. Otherwise this
     * constructor assigns no frameTable and sets no dataReady, so updateAndDraw takes its
     * loading-image branch while dataReady is false.
     */
    public Monster(short typeId, int spawnX, int spawnY, MonsterData data) {
        super(typeId, spawnX, spawnY);
        spawnTick = GameCanvas.lastTickTime;
        team = 1;
        hitRadius = 6;
        templateId = data.id;
        this.typeId = typeId;
        this.spawnX = spawnX;
        this.spawnY = spawnY;
        posX = spawnX;
        posY = spawnY;
        sizeFactor = 1;
        moveDir = 0;
        // A width and height of -1 mark the sprite as unmeasured, and the first draw with a loaded
        // image fills them in. Until then update() launches missiles at posY minus bodyHeight/2,
        // which is 0 for -1 in integer division.
        bodyHeight = -1;
        bodyWidth = -1;
        attackDelay = 5;
        yOffset = 0;
        // pathMode 4 gives a 3x3 collision box and a yOffset of -12. The same mode enables the
        // smoke particles and the held turning frame in updateAndDraw.
        if (TileMap.pathMode == 4) {
            setCollisionSize(3, 3);
            yOffset = -12;
        } else {
            setCollisionSize(4, 4);
        }
        timeout = 60;
        // Also shifts the missile clock in update(), so monsters with effectType 1 fire out of
        // step with each other.
        patrolDelay = GameMath.randomInRange(100, 150);
        chaseRange = 80;
        idleTimeout = 2000;
        attackCooldown = 30;
        if (data.loaded) {
            setupFromSpawn(data);
        }
        measureName();
    }

    /* ═══════════════════════════════════════════
       Update & Draw
       ═══════════════════════════════════════════ */

    /**
     * updateAndDraw()
     * Draws the monster, or a placeholder while its data is not loaded.
     */
    public final void updateAndDraw(Canvas2 g) {
        // Without a frame table there is nothing to index, so only the loading image is drawn,
        // with the same anchor 33 as the sprite.
        if (!dataReady) {
            g.drawImage(Painter2.loadingImage, posX, posY, 33);
            return;
        }
        if (!hidden) {
            drawIcon(g, -4);

            if (TileMap.pathMode == 4 && !GameCanvas.lowGraphic) {
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.elementAt(i);
                    Fighter.smokeEffects.drawFrame(particle.size / 2, particle.x, particle.y, particle.frame, 3, g);
                }
            }

            // Monster sprite sheet
            IconData sprite = ImageLoader.get(subKind, ImageLoader.imageCache, (short) 1000);
            int dir;
            // A state past the table's last row falls back to row 0. A frameCounter past the row's
            // end is reset here, so drawing also performs the wraparound; for example, in state 4
            // of sprite0Frames (six steps) a counter of 6 becomes 0.
            if ((dir = state) > frameTable.length - 1) {
                dir = 0;
            }
            if (frameCounter > frameTable[dir].length - 1) {
                frameCounter = 0;
            }

            if (boosted) {
                bubbleTime = 30;
            }
            if (offsetY >= 0) {
                drawShadow(g, posX, offsetX, offsetY);
            }
            if (sprite.info != null) {
                if (bodyWidth < 0) {
                    // Frames are stacked vertically, framesPerRow to a sheet, so a 150 px sheet
                    // with framesPerRow 5 gives 30 px frames and row 3 starts at y 90. This is
                    // measured only once, because bodyWidth is no longer negative afterwards.
                    bodyHeight = ImageUtil.scaledHeight(sprite.info.image) / framesPerRow;
                    bodyWidth = ImageUtil.scaledWidth(sprite.info.image);
                }
                int row = frameTable[dir][frameCounter];
                if (TileMap.pathMode == 4) {
                    // Hold the turning frame for a few draws after a direction change
                    if (lastDirection != moveDir) {
                        skipCounter++;
                        if (skipCounter < 4) {
                            row = frameTable[1][0];
                        } else {
                            lastDirection = moveDir;
                        }
                    } else {
                        skipCounter = 0;
                    }
                }
                // Blinks during the last frames of state 4
                if (this.state != 4 || deathTimer < deathDuration - 6 || deathTimer % 2 == 0) {
                    // Copies one full-width frame starting at y = row * bodyHeight, with transform
                    // 2 for moveDir 2 and 0 otherwise. With deathDuration 20, deathTimer 0 to 13
                    // always draws, and from 14 on it draws on even values only.
                    g.drawRegion(sprite.info, 0, row * bodyHeight, bodyWidth, bodyHeight, moveDir == 2 ? 2 : 0, posX, posY - bubbleTime - knockbackTimer, 33);
                }
            }
        }
    }

    /* ═══════════════════════════════════════════
       Update
       ═══════════════════════════════════════════ */

    // update() — movement, special missiles and the state machine.
    public final void update() {
        // The inherited update and the jump, knockback, death, effect and status steps run first,
        // so the checks below read the state they leave.
        super.update();
        updateJump();
        updateKnockback();
        checkDeath();
        updateEffects();
        updateStatus();
        // In state 4 no missile fires and no movement is chosen, but the leash and the path, trail
        // and facing updates below still run.
        if (state != 4) {
            if (effectType > 0) {
                Monster self = this;
                if (effectType == 1) {
                    // Phase is the global frame counter plus patrolDelay, and missile 116 fires
                    // variant 0 at phase 0 and variant 1 at phase 15 of each 30. With patrolDelay
                    // 110, frame 10 gives 120 and fires variant 0, and frame 25 gives 135 and
                    // fires variant 1.
                    if ((GameCanvas.frameCounter + self.patrolDelay) % 30 == 0) {
                        BattleScene.createMissile((short) 116, 0, self.posX, self.posY - self.bodyHeight / 2, (byte) self.moveDir, self);
                    }
                    if ((GameCanvas.frameCounter + self.patrolDelay) % 30 == 15) {
                        BattleScene.createMissile((short) 116, 1, self.posX, self.posY - self.bodyHeight / 2, (byte) self.moveDir, self);
                    }
                } else if (self.effectType == 2 && (self.state == 1 || GameMath.nextInt(4) == 0) && GameMath.nextInt(2) == 0) {
                    BattleScene.createMissile((short) 117, 0, self.posX + GameMath.nextNonZero(10), self.posY, (byte) self.moveDir, self);
                }
            }
            // States 2 and 3 choose no movement. A stun zeroes velocity every tick until stunTimer
            // reaches 0.
            if (this.state != 3 && this.state != 2) {
                if (stunTimer > 0) {
                    stunTimer--;
                    velX = 0;
                    velY = 0;
                } else if (kind == 9 || kind == 8 || kind == 14) {
                    if (pathTarget != null) {
                        approach(pathTarget.height, pathTarget.width);
                    }
                    if (!Actor.isInView(this) && !Actor.isAreaInView(spawnX, spawnY, bodyWidth, bodyHeight)) {
                        posX = spawnX;
                        posY = spawnY;
                    }
                } else if (busy) {
                    if (retreatCounter > 0) {
                        idleWander();
                    } else {
                        followTarget();
                    }
                } else {
                    moveTowardsTarget();
                }
            }
        }
        // Leash for the same three kinds in every state: straying more than 200 from spawn snaps
        // the monster back.
        if ((kind == 9 || kind == 8 || kind == 14) && Actor.distance(posX, posY, spawnX, spawnY) > 200) {
            posX = spawnX;
            posY = spawnY;
        }
        updatePathMap(GameCanvas.map.walkFlagAt(posX + velX, posY + velY));
        updateTrails();
        faceTarget();
    }

    /* ═══════════════════════════════════════════
       Data Loading
       ═══════════════════════════════════════════ */

    /**
     * setupFromSpawn() — Copies the template's data and picks the frame table for its kind.
     *
     * Args:
     *   MonsterData data — monster data
     */
    public final void setupFromSpawn(MonsterData data) {
        // kind takes elementType, the value the switch also tests, and subKind later selects the
        // sprite sheet in updateAndDraw.
        kind = data.elementType;
        subKind = data.dropRate;
        name = data.name;
        maxHp = data.exp;
        rarity = data.rarity;
        level = data.maxHp;
        flags = data.flags;
        // This test reads data.id while the others read templateId, which the constructor copies
        // from data.id, so the two agree when this is called from the constructor.
        if (data.id == 75) {
            offsetY = 2;
            offsetX = -12;
            yOffset = -4;
        } else if (templateId >= 115 && templateId <= 119) {
            auraMode = 1;
        } else if (templateId == 121) {
            auraMode = 2;
        } else if (templateId == 114) {
            offsetX = -2;
            offsetY = 0;
        }
        // Each case pairs a table with framesPerRow, the frame count of that kind's sheet.
        // Offsets, effectType and boosted are never cleared first, so earlier values survive a
        // second call for kinds that don't set them.
        switch (data.elementType) {
            case 0:
                framesPerRow = 5;
                frameTable = sprite0Frames;
                break;
            case 1:
                framesPerRow = 7;
                frameTable = sprite1Frames;
                break;
            case 2:
                framesPerRow = 8;
                frameTable = sprite2Frames;
                break;
            case 3:
                framesPerRow = 5;
                frameTable = sprite3Frames;
                break;
            case 4:
                framesPerRow = 7;
                frameTable = sprite4Frames;
                if (subKind == 35) {
                    offsetY = 2;
                    offsetX = -5;
                    effectType = 1;
                }
                break;
            case 5:
                framesPerRow = 6;
                frameTable = sprite5Frames;
                break;
            case 6:
                framesPerRow = 6;
                frameTable = sprite6Frames;
                break;
            // Kinds 7 and 13, and any unknown kind, keep whatever frameTable and framesPerRow were
            // set before; on a new monster frameTable is never set, so dataReady stays false.
            case 7:
            case 13:
            default:
                break;
            case 8:
                framesPerRow = 2;
                frameTable = sprite8Frames;
                break;
            case 9:
                framesPerRow = 5;
                frameTable = sprite9Frames;
                break;
            case 10:
                framesPerRow = 4;
                frameTable = sprite10Frames;
                break;
            case 11:
                framesPerRow = 7;
                frameTable = sprite11Frames;
                break;
            case 12:
                framesPerRow = 6;
                frameTable = sprite5Frames;
                boosted = true;
                offsetY = 0;
                break;
            // Shadow and lift are set for the whole kind, and subKind 34 then overrides them and
            // switches to the random missile 117.
            case 14:
                framesPerRow = 4;
                frameTable = sprite14Frames;
                offsetY = 2;
                offsetX = -12;
                yOffset = -4;
                if (subKind == 34) {
                    yOffset = 0;
                    offsetY = 2;
                    offsetX = -5;
                    effectType = 2;
                }
                break;
            case 15:
                framesPerRow = 9;
                frameTable = sprite15Frames;
                offsetX = -1;
                offsetY = 1;
                break;
            case 16:
                framesPerRow = 6;
                frameTable = sprite16Frames;
                offsetY = 3;
                yOffset = -5;
                break;
            case 17:
                framesPerRow = 4;
                frameTable = sprite17Frames;
                offsetY = 0;
                offsetX = -1;
                if (templateId == 98) {
                    effectType = 2;
                }
                break;
            case 18:
                framesPerRow = 4;
                frameTable = sprite18Frames;
                offsetY = 0;
                offsetX = -1;
                break;
        }
        // dataReady only turns true here. A null table, left by kinds 7, 13 or an unknown kind, or
        // by clears(), keeps the loading image.
        if (frameTable != null) {
            dataReady = true;
        }
    }

    /**
     * Existing monsters keep drawing with the tables they already hold. A later setupFromSpawn
     * assigns null and leaves dataReady false unless cinitclone runs again.
     */
    public static void clears() {
        sprite3Frames = null;
        sprite1Frames = null;
        sprite0Frames = null;
        sprite2Frames = null;
        sprite4Frames = null;
        sprite5Frames = null;
        sprite6Frames = null;
        sprite9Frames = null;
        sprite8Frames = null;
        sprite10Frames = null;
        sprite11Frames = null;
        sprite14Frames = null;
        sprite15Frames = null;
        sprite16Frames = null;
        sprite17Frames = null;
        sprite18Frames = null;
    }

}
