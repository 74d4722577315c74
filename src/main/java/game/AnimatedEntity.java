/*
 * Drives and draws one animated monster from the MonsterInfo it was built with. The static tables
 * map each animation state and frame slot to a row of the sprite strip. refresh picks a table, a
 * row count, shadow offsets and any special effect by race, and only then sets templateLoaded.
 * update(Canvas2) paints the loading image until that flag is set, and after that paints the
 * current frame. The tick update() runs the inherited steps, then effect spawning and one of
 * several movement paths chosen by state and category, and finally the turn, trail and facing
 * updates.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.GameImage;

public final class AnimatedEntity
extends Enemy {
    public int hitRadius;
    public int scale;
    public int spriteRows;
    public int heightOffset;
    /**
     * Particles drawn by update(Canvas2) only while TileMap.pathMode is 4 and low-graphics mode is
     * off; each one is drawn from Hero.ballSheet using half its size.
     */
    public ActorList projectiles = new ActorList();
    /**
     * Sprite key taken from monsterInfo.hp in refresh and cast to short for Sprites.load.
     */
    public int spriteId;
    /**
     * Number of frames stacked vertically in the sprite image; one frame's height is the image
     * height divided by this, so it must be positive before the first draw with a loaded image.
     */
    public int rowCount;
    /**
     * While positive and a path is queued, update() calls stepTowardTarget instead of
     * updateMovement.
     */
    public int orderTicks;
    public int kindCode;
    /**
     * Each table is indexed [state][frameIndex] and yields the frame row to cut from the sprite
     * strip; all have five rows, but row lengths differ, so update(Canvas2) wraps frameIndex to 0
     * when it runs past the row.
     */
    public static int[][] animSetType3;
    public static int[][] animSetType1;
    public static int[][] animSetType0;
    public static int[][] animSetType2;
    public static int[][] animSetType4;
    private static int[][] animSetType5;
    private static int[][] animSetType6;
    private static int[][] animSetType9;
    private static int[][] animSetType8;
    private static int[][] animSetType10;
    private static int[][] animSetType11;
    private static int[][] animSetType14;
    public static int[][] animSetType15;
    private static int[][] animSetType16;
    private static int[][] animSetType17;
    private static int[][] animSetType18;
    /**
     * Facing the drawn sprite last settled on; it starts at -1, so the first draw in path mode 4
     * counts as a facing change.
     */
    private int lastFacing;
    /**
     * Shadow offsets passed to drawShadowOfType; a negative offsetY (the constructor's -1) turns
     * the shadow off until refresh sets a value of zero or more.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Consecutive draws since a facing change began, reset to 0 once facing matches lastFacing.
     */
    private int stuckCount;
    /**
     * Set only for race 12; each draw then forces jumpHeight to 30, so the sprite is painted 30
     * pixels higher.
     */
    private boolean isCharged;
    /**
     * 0 means no extra effect, 1 spawns effect 116 twice per 30-frame cycle and 2 spawns effect
     * 117 at random; set by refresh.
     */
    private byte specialMode;

    static {
        // Builds the tables when the class loads; after clears() they stay null until cinitclone
        // runs again.
        Static.regClass(32);
        AnimatedEntity.cinitclone();
    }

    /**
     * Array slots left unset are 0 by Java's default, so for example animSetType3 row 0 reads
     * {0,0,0,0,1,1}.
     */
    public static void cinitclone() {
        int[][] type3 = new int[5][];
        int[] type3Row0 = new int[6];
        type3Row0[4] = 1;
        type3Row0[5] = 1;
        type3[0] = type3Row0;
        int[] type3Row1 = new int[6];
        type3Row1[0] = 1;
        type3Row1[1] = 1;
        type3Row1[4] = 2;
        type3Row1[5] = 2;
        type3[1] = type3Row1;
        type3[2] = new int[]{3, 3, 3, 3, 2, 2, 2, 2};
        type3[3] = new int[]{4, 4, 4, 4, 4, 4, 4, 4, 4, 4};
        type3[4] = new int[]{4, 4, 4, 4, 4, 4};
        animSetType3 = type3;
        int[][] type1 = new int[5][];
        int[] type1Row0 = new int[8];
        type1Row0[5] = 1;
        type1Row0[6] = 1;
        type1Row0[7] = 1;
        type1[0] = type1Row0;
        type1[1] = new int[]{2, 2, 3, 3, 4, 4};
        type1[2] = new int[]{5, 5, 5, 5, 4, 4, 4, 4};
        type1[3] = new int[]{6, 6, 6, 6, 6, 6, 6, 6, 6, 6};
        type1[4] = new int[]{6, 6, 6, 6, 6, 6};
        animSetType1 = type1;
        int[][] type0 = new int[5][];
        int[] type0Row0 = new int[10];
        type0Row0[7] = 1;
        type0Row0[8] = 1;
        type0Row0[9] = 1;
        type0[0] = type0Row0;
        type0[1] = new int[]{1, 1, 1, 2, 2, 2};
        type0[2] = new int[]{3, 3, 3, 3, 2, 2, 2, 2};
        type0[3] = new int[]{4, 4, 4, 4, 4, 4, 4, 4, 4, 4};
        type0[4] = new int[]{4, 4, 4, 4, 4, 4};
        animSetType0 = type0;
        int[][] type2 = new int[5][];
        int[] type2Row0 = new int[8];
        type2Row0[5] = 1;
        type2Row0[6] = 1;
        type2Row0[7] = 1;
        type2[0] = type2Row0;
        type2[1] = new int[]{2, 2, 3, 3, 4, 4, 5, 5};
        type2[2] = new int[]{6, 6, 6, 6, 5, 5, 5, 5};
        type2[3] = new int[]{7, 7, 7, 7, 7, 7, 7, 7, 7, 7};
        type2[4] = new int[]{7, 7, 7, 7, 7, 7, 7, 7, 7, 7};
        animSetType2 = type2;
        int[][] type4 = new int[5][];
        int[] type4Row0 = new int[10];
        type4Row0[7] = 1;
        type4Row0[8] = 1;
        type4Row0[9] = 1;
        type4[0] = type4Row0;
        type4[1] = new int[]{2, 2, 2, 3, 3, 3, 4, 4, 4, 1, 1, 1};
        type4[2] = new int[]{5, 5, 5, 5, 4, 4, 4, 4};
        type4[3] = new int[]{6, 6, 6, 6, 6, 6, 6, 6, 6, 6};
        type4[4] = new int[]{6, 6, 6, 6, 6, 6, 6, 6, 6, 6};
        animSetType4 = type4;
        int[][] type5 = new int[5][];
        int[] type5Row0 = new int[10];
        type5Row0[7] = 1;
        type5Row0[8] = 1;
        type5Row0[9] = 1;
        type5[0] = type5Row0;
        type5[1] = new int[]{3, 3, 3, 3, 2, 2, 2, 2};
        type5[2] = new int[]{3, 3, 3, 3, 4, 4, 4, 4};
        type5[3] = new int[]{5, 5, 5, 5, 5, 5, 5, 5, 5, 5};
        type5[4] = new int[]{5, 5, 5, 5, 5, 5};
        animSetType5 = type5;
        int[][] type6 = new int[5][];
        int[] type6Row0 = new int[6];
        type6Row0[4] = 1;
        type6Row0[5] = 1;
        type6[0] = type6Row0;
        type6[1] = new int[]{3, 3, 2, 2, 1, 1};
        type6[2] = new int[]{3, 3, 3, 3, 4, 4, 4, 4};
        type6[3] = new int[]{5, 5, 5, 5, 5, 5, 5, 5, 5, 5};
        type6[4] = new int[]{5, 5, 5, 5, 5, 5};
        animSetType6 = type6;
        int[][] type9 = new int[5][];
        int[] type9Row0 = new int[12];
        type9Row0[8] = 1;
        type9Row0[9] = 1;
        type9Row0[10] = 1;
        type9Row0[11] = 1;
        type9[0] = type9Row0;
        int[] type9Row1 = new int[6];
        type9Row1[4] = 1;
        type9Row1[5] = 1;
        type9[1] = type9Row1;
        type9[2] = new int[]{2, 2, 2, 3, 3, 3, 3};
        type9[3] = new int[]{4, 4, 4, 4, 4, 4, 4, 4, 4, 4};
        type9[4] = new int[]{4, 4, 4, 4, 4, 4};
        animSetType9 = type9;
        // The first three rows show frame 0 only and the last two show frame 1 only.
        animSetType8 = new int[][]{new int[6], new int[6], new int[6], new int[]{1, 1, 1, 1, 1, 1}, new int[]{1, 1, 1, 1, 1, 1}};
        int[][] type10 = new int[5][];
        type10[0] = new int[6];
        int[] type10Row1 = new int[6];
        type10Row1[4] = 1;
        type10Row1[5] = 1;
        type10[1] = type10Row1;
        type10[2] = new int[]{1, 1, 1, 2, 2, 2};
        type10[3] = new int[]{3, 3, 3, 3, 3, 3, 3, 3, 3, 3};
        type10[4] = new int[]{3, 3, 3, 3, 3, 3, 3, 3, 3, 3};
        animSetType10 = type10;
        int[][] type11 = new int[5][];
        int[] type11Row0 = new int[8];
        type11Row0[5] = 1;
        type11Row0[6] = 1;
        type11Row0[7] = 1;
        type11[0] = type11Row0;
        type11[1] = new int[]{2, 2, 3, 3, 4, 4, 3, 3};
        type11[2] = new int[]{5, 5, 5, 5, 4, 4, 4, 4};
        type11[3] = new int[]{6, 6, 6, 6, 6, 6, 6, 6, 6, 6};
        type11[4] = new int[]{6, 6, 6, 6, 6, 6};
        animSetType11 = type11;
        int[][] type14 = new int[5][];
        // All five rows hold the same 16-step cycle 0,0,0,0,1,1,1,1,2,2,3,3,2,2,1,1, so this race
        // looks the same in every state; each row is still a separate array.
        int[] type14Row0 = new int[16];
        type14Row0[4] = 1;
        type14Row0[5] = 1;
        type14Row0[6] = 1;
        type14Row0[7] = 1;
        type14Row0[8] = 2;
        type14Row0[9] = 2;
        type14Row0[10] = 3;
        type14Row0[11] = 3;
        type14Row0[12] = 2;
        type14Row0[13] = 2;
        type14Row0[14] = 1;
        type14Row0[15] = 1;
        type14[0] = type14Row0;
        int[] type14Row1 = new int[16];
        type14Row1[4] = 1;
        type14Row1[5] = 1;
        type14Row1[6] = 1;
        type14Row1[7] = 1;
        type14Row1[8] = 2;
        type14Row1[9] = 2;
        type14Row1[10] = 3;
        type14Row1[11] = 3;
        type14Row1[12] = 2;
        type14Row1[13] = 2;
        type14Row1[14] = 1;
        type14Row1[15] = 1;
        type14[1] = type14Row1;
        int[] type14Row2 = new int[16];
        type14Row2[4] = 1;
        type14Row2[5] = 1;
        type14Row2[6] = 1;
        type14Row2[7] = 1;
        type14Row2[8] = 2;
        type14Row2[9] = 2;
        type14Row2[10] = 3;
        type14Row2[11] = 3;
        type14Row2[12] = 2;
        type14Row2[13] = 2;
        type14Row2[14] = 1;
        type14Row2[15] = 1;
        type14[2] = type14Row2;
        int[] type14Row3 = new int[16];
        type14Row3[4] = 1;
        type14Row3[5] = 1;
        type14Row3[6] = 1;
        type14Row3[7] = 1;
        type14Row3[8] = 2;
        type14Row3[9] = 2;
        type14Row3[10] = 3;
        type14Row3[11] = 3;
        type14Row3[12] = 2;
        type14Row3[13] = 2;
        type14Row3[14] = 1;
        type14Row3[15] = 1;
        type14[3] = type14Row3;
        int[] type14Row4 = new int[16];
        type14Row4[4] = 1;
        type14Row4[5] = 1;
        type14Row4[6] = 1;
        type14Row4[7] = 1;
        type14Row4[8] = 2;
        type14Row4[9] = 2;
        type14Row4[10] = 3;
        type14Row4[11] = 3;
        type14Row4[12] = 2;
        type14Row4[13] = 2;
        type14Row4[14] = 1;
        type14Row4[15] = 1;
        type14[4] = type14Row4;
        animSetType14 = type14;
        int[][] type15 = new int[5][];
        int[] type15Row0 = new int[8];
        type15Row0[5] = 1;
        type15Row0[6] = 1;
        type15Row0[7] = 1;
        type15[0] = type15Row0;
        type15[1] = new int[]{1, 1, 1, 2, 2, 2, 3, 3, 3, 2, 2, 2};
        type15[2] = new int[]{4, 4, 5, 5, 5, 6, 6, 7, 7, 7};
        type15[3] = new int[]{8, 8, 8, 8, 8, 8, 8, 8, 8};
        type15[4] = new int[]{8, 8, 8, 8, 8, 8, 8, 8, 8};
        animSetType15 = type15;
        animSetType16 = new int[][]{new int[8], new int[]{1, 1, 1, 2, 2, 2, 3, 3, 3, 2, 2, 2}, new int[]{3, 3, 3, 4, 4, 4, 4, 4}, new int[]{5, 5, 5, 5, 5, 5, 5, 5}, new int[]{5, 5, 5, 5, 5, 5, 5, 5}};
        int[][] type17 = new int[5][];
        int[] type17Row0 = new int[8];
        type17Row0[4] = 2;
        type17Row0[5] = 2;
        type17Row0[6] = 2;
        type17Row0[7] = 2;
        type17[0] = type17Row0;
        type17[1] = new int[]{1, 1, 1, 2, 2, 3, 3, 3, 2, 2};
        type17[2] = new int[]{1, 1, 1, 2, 2, 3, 3, 3, 2, 2};
        type17[3] = new int[]{1, 1, 1, 2, 2, 3, 3, 3, 2, 2};
        type17[4] = new int[]{1, 1, 1, 2, 2, 3, 3, 3, 2, 2};
        animSetType17 = type17;
        int[][] type18 = new int[5][];
        int[] type18Row0 = new int[8];
        type18Row0[4] = 1;
        type18Row0[5] = 1;
        type18Row0[6] = 1;
        type18Row0[7] = 1;
        type18[0] = type18Row0;
        type18[1] = new int[]{1, 1, 2, 2, 1, 1, 3, 3};
        type18[2] = new int[]{1, 1, 2, 2, 1, 1, 3, 3};
        type18[3] = new int[]{1, 1, 2, 2, 1, 1, 3, 3};
        type18[4] = new int[]{1, 1, 2, 2, 1, 1, 3, 3};
        animSetType18 = type18;
    }

    /**
     * Sets defaults, then calls refresh only when monsterInfo.loaded; otherwise refresh must run
     * later before the animation table and templateLoaded are set.
     */
    public AnimatedEntity(short typeId, int spawnX, int spawnY, MonsterInfo monsterInfo) {
        super(typeId, spawnX, spawnY);
        this.lastFacing = -1;
        this.offsetX = 0;
        this.offsetY = -1;
        this.stuckCount = 0;
        this.isCharged = false;
        this.specialMode = 0;
        this.lastHitTime = GameState.lastFrameTime;
        this.walkSpeed = 1;
        this.hitRadius = 6;
        this.typeId3 = monsterInfo.id;
        this.typeId = typeId;
        this.spawnX = spawnX;
        this.spawnY = spawnY;
        this.posX = spawnX;
        this.posY = spawnY;
        this.scale = 1;
        this.facing = 0;
        // -1 marks the frame size as not yet measured; update(Canvas2) measures it on the first
        // draw whose sprite definition is present.
        this.height = -1;
        this.halfWidth = -1;
        this.spriteRows = 5;
        this.heightOffset = 0;
        // Path mode 4 gives a slower speed and raises the height offset by 12.
        if (TileMap.pathMode == 4) {
            this.setSpeed(3, 3);
            this.heightOffset = -12;
        } else {
            this.setSpeed(4, 4);
        }
        this.sightRange = 60;
        // Random 100 to 150; update() also adds it to the frame counter as a phase offset, so
        // special-mode entities don't spawn effects on the same frames.
        this.idleTicks = MathUtil.randomInRange(100, 150);
        this.huntChance = 80;
        this.timeoutMs = 2000;
        this.attackRange = 30;
        if (monsterInfo.loaded) {
            this.refresh(monsterInfo);
        }
        this.measureName();
    }

    /**
     * Renders one frame; the order matters because the frame's state row and frameIndex are
     * clamped before any lookup, and the frame size is measured before the frame is cut.
     */
    public final void update(Canvas2 canvas) {
        if (!this.templateLoaded) {
            canvas.drawImage(PanelSkin.loadingImage, this.posX, this.posY, 33);
            return;
        }
        if (!this.fallen) {
            this.drawNameTag(canvas, -4);
            if (TileMap.pathMode == 4 && !GameState.lowGraphic) {
                for (int i = 0; i < this.projectiles.size(); ++i) {
                    Particle particle = (Particle)this.projectiles.get(i);
                    Hero.ballSheet.drawFrame(particle.size / 2, particle.x, particle.y, particle.frame, 3, canvas);
                }
            }
            // definition may still be null; in that case only the name tag and particles appear
            // this frame.
            GridRef sprite = Sprites.load((short)this.spriteId, Sprites.items, (short)1000);
            int row = this.state;
            // A state beyond the table, such as one with no row, falls back to row 0 instead of
            // throwing.
            if (row > this.animations.length - 1) {
                row = 0;
            }
            if (this.frameIndex > this.animations[row].length - 1) {
                this.frameIndex = 0;
            }
            if (this.isCharged) {
                this.jumpHeight = 30;
            }
            if (this.offsetY >= 0) {
                this.drawShadowOfType(canvas, this.posX, this.offsetX, this.offsetY);
            }
            if (sprite.definition != null) {
                // Measured once: halfWidth takes the full image width and height one frame; for
                // example a 140-pixel image with rowCount 7 gives height 20, and frame 3 is cut
                // from y 60.
                if (this.halfWidth < 0) {
                    this.height = GameImage.heightOf(sprite.definition.image) / this.rowCount;
                    this.halfWidth = GameImage.widthOf(sprite.definition.image);
                }
                int frame = this.animations[row][this.frameIndex];
                if (TileMap.pathMode == 4) {
                    // after a facing change, hold the first walk frame for a few ticks
                    if (this.lastFacing != this.facing) {
                        ++this.stuckCount;
                        if (this.stuckCount < 4) {
                            frame = this.animations[1][0];
                        } else {
                            this.lastFacing = this.facing;
                        }
                    } else {
                        this.stuckCount = 0;
                    }
                }
                // In state 4 the sprite blinks for the last six ticks of deathDelay; for example
                // with deathDelay 20 it is drawn every tick up to timer 13 and then only on even
                // timer values.
                if (this.state != 4 || this.deathTimer < this.deathDelay - 6 || this.deathTimer % 2 == 0) {
                    // Transform 2 is passed only when facing is 2, and the y position subtracts
                    // jumpHeight and pauseTimer to lift the frame.
                    canvas.drawRegion(sprite.definition, 0, frame * this.height, this.halfWidth, this.height, this.facing == 2 ? 2 : 0, this.posX, this.posY - this.jumpHeight - this.pauseTimer, 33);
                }
            }
        }
    }

    /**
     * Per-tick logic: the inherited steps run first, then effect and movement logic, which are
     * skipped in state 4, and last the leash check and the turn, trail and facing updates.
     */
    public final void update() {
        super.update();
        this.updateJump();
        this.updateKnockback();
        this.checkRespawn();
        this.updateDead();
        this.updateEffects();
        if (this.state != 4) {
            if (this.specialMode > 0) {
                if (this.specialMode == 1) {
                    // Fires on phases 0 and 15 of a 30-frame cycle; for example with idleTicks
                    // 120, frame 30 gives phase 0 and variant 0, and frame 45 gives phase 15 and
                    // variant 1.
                    if ((GameState.frameCounter + this.idleTicks) % 30 == 0) {
                        BattleScene.spawnEffect((short)116, 0, this.posX, this.posY - this.height / 2, (byte)this.facing, this);
                    }
                    if ((GameState.frameCounter + this.idleTicks) % 30 == 15) {
                        BattleScene.spawnEffect((short)116, 1, this.posX, this.posY - this.height / 2, (byte)this.facing, this);
                    }
                } else {
                    if (this.specialMode == 2) {
                        // In state 1 one random check gates the dust effect, while other states
                        // need two checks to pass, so it appears less often when not in state 1.
                        if (this.state == 1) {
                            if (MathUtil.randomBelow(2) == 0) {
                                BattleScene.spawnEffect((short)117, 0, this.posX + MathUtil.randomNonZero(10), this.posY, (byte)this.facing, this);
                            }
                        } else if (MathUtil.randomBelow(4) == 0 && MathUtil.randomBelow(2) == 0) {
                            BattleScene.spawnEffect((short)117, 0, this.posX + MathUtil.randomNonZero(10), this.posY, (byte)this.facing, this);
                        }
                    }
                }
            }
            // States 2 and 3 get no movement step from this method.
            if (this.state != 3 && this.state != 2) {
                // A pause zeroes velocity each tick, so onTurn below sees the current position
                // only.
                if (this.pauseTicks > 0) {
                    --this.pauseTicks;
                    this.velocityX = 0;
                    this.velocityY = 0;
                } else if (this.category != 9 && this.category != 8 && this.category != 14) {
                    if (this.pathQueued) {
                        if (this.orderTicks > 0) {
                            this.stepTowardTarget();
                        } else {
                            this.updateMovement();
                        }
                    } else {
                        this.moveHorizontal();
                    }
                } else {
                    if (this.lastTarget != null) {
                        this.onScroll(this.lastTarget.posX, this.lastTarget.posY);
                    }
                    if (!game.Character.isVisible(this) && !game.Character.isOnScreen(this.spawnX, this.spawnY, this.halfWidth, this.height)) {
                        this.posX = this.spawnX;
                        this.posY = this.spawnY;
                    }
                }
            }
        }
        // Leash check, run even in state 4: a category 8, 9 or 14 entity more than 200 units from
        // spawn is put back there.
        if ((this.category == 9 || this.category == 8 || this.category == 14) && game.Character.distance(this.posX, this.posY, this.spawnX, this.spawnY) > 200) {
            this.posX = this.spawnX;
            this.posY = this.spawnY;
        }
        // Passes the walk flag of the tile at the position this tick's velocity would reach.
        this.onTurn(GameState.tileMap.getWalkFlag(this.posX + this.velocityX, this.posY + this.velocityY));
        this.updateTrail();
        this.updateFacing();
    }

    /**
     * Copies stats from monsterInfo, then applies per-id overrides before the race switch, so a
     * race case that sets offsets overwrites them; for example id 75 with race 15 ends with
     * offsetX -1 and offsetY 1 but keeps heightOffset -4.
     */
    public final void refresh(MonsterInfo monsterInfo) {
        this.category = monsterInfo.race;
        this.spriteId = monsterInfo.hp;
        this.displayName = monsterInfo.name;
        this.exp = monsterInfo.exp;
        this.slot = monsterInfo.element;
        this.level = monsterInfo.level;
        this.kindCode = monsterInfo.kind;
        if (monsterInfo.id == 75) {
            this.offsetX = -12;
            this.offsetY = 2;
            this.heightOffset = -4;
        } else if (this.typeId3 >= 115 && this.typeId3 <= 119) {
            this.effectKind = 1;
        } else if (this.typeId3 == 121) {
            this.effectKind = 2;
        } else if (this.typeId3 == 114) {
            this.offsetX = -2;
            this.offsetY = 0;
        }
        switch (monsterInfo.race) {
            case 0: {
                this.rowCount = 5;
                this.animations = animSetType0;
                break;
            }
            case 1: {
                this.rowCount = 7;
                this.animations = animSetType1;
                break;
            }
            case 2: {
                this.rowCount = 8;
                this.animations = animSetType2;
                break;
            }
            case 3: {
                this.rowCount = 5;
                this.animations = animSetType3;
                break;
            }
            case 4: {
                this.rowCount = 7;
                this.animations = animSetType4;
                // Race 4 with sprite 35 gets its own shadow offsets and effect mode 1.
                if (this.spriteId != 35) break;
                this.offsetX = -5;
                this.offsetY = 2;
                this.specialMode = 1;
                break;
            }
            case 5: {
                this.rowCount = 6;
                this.animations = animSetType5;
                break;
            }
            case 6: {
                this.rowCount = 6;
                this.animations = animSetType6;
                break;
            }
            case 8: {
                this.rowCount = 2;
                this.animations = animSetType8;
                break;
            }
            case 9: {
                this.rowCount = 5;
                this.animations = animSetType9;
                break;
            }
            case 10: {
                this.rowCount = 4;
                this.animations = animSetType10;
                break;
            }
            case 11: {
                this.rowCount = 7;
                this.animations = animSetType11;
                break;
            }
            case 12: {
                // Reuses the race 5 table, raises the sprite through isCharged and turns the
                // shadow on with offsetY 0.
                this.rowCount = 6;
                this.animations = animSetType5;
                this.isCharged = true;
                this.offsetY = 0;
                break;
            }
            case 14: {
                this.rowCount = 4;
                this.animations = animSetType14;
                this.offsetX = -12;
                this.offsetY = 2;
                this.heightOffset = -4;
                // Sprite 34 replaces the race 14 offsets and enables dust mode 2.
                if (this.spriteId != 34) break;
                this.offsetX = -5;
                this.offsetY = 2;
                this.heightOffset = 0;
                this.specialMode = 2;
                break;
            }
            case 15: {
                this.rowCount = 9;
                this.animations = animSetType15;
                this.offsetX = -1;
                this.offsetY = 1;
                break;
            }
            case 16: {
                this.rowCount = 6;
                this.animations = animSetType16;
                this.offsetY = 3;
                this.heightOffset = -5;
                break;
            }
            case 17: {
                this.rowCount = 4;
                this.animations = animSetType17;
                this.offsetX = -1;
                this.offsetY = 0;
                // Only id 98 among race 17 gets dust mode 2.
                if (this.typeId3 != 98) break;
                this.specialMode = 2;
                break;
            }
            case 18: {
                this.rowCount = 4;
                this.animations = animSetType18;
                this.offsetX = -1;
                this.offsetY = 0;
            }
        }
        // Set last, so update never paints with a half-assigned template; races without a table
        // (7, 13 and unlisted ones) leave it false.
        if (this.animations != null) {
            this.templateLoaded = true;
        }
    }

    /**
     * Nulls every table; entities that already hold a table in animations keep their own
     * reference, but any refresh after this assigns null.
     */
    public static void clears() {
        AnimatedEntity.animSetType3 = null;
        AnimatedEntity.animSetType1 = null;
        AnimatedEntity.animSetType0 = null;
        AnimatedEntity.animSetType2 = null;
        AnimatedEntity.animSetType4 = null;
        AnimatedEntity.animSetType5 = null;
        AnimatedEntity.animSetType6 = null;
        AnimatedEntity.animSetType9 = null;
        AnimatedEntity.animSetType8 = null;
        AnimatedEntity.animSetType10 = null;
        AnimatedEntity.animSetType11 = null;
        AnimatedEntity.animSetType14 = null;
        AnimatedEntity.animSetType15 = null;
        AnimatedEntity.animSetType16 = null;
        AnimatedEntity.animSetType17 = null;
        AnimatedEntity.animSetType18 = null;
    }
}
