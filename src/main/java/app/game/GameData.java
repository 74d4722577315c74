/*
 * Drives the locally controlled player character and holds the session state around it. Each
 * frame, reset follows the current tile path, handles death, syncs position with the server, and
 * runs auto-potion, auto-fight and auto-pickup. It also eases gameTime back to timeBase and then
 * hands over to the base class. handleInput turns key presses into velocity, skill use and menu
 * commands, while selectTarget and cycleTarget keep BattleScene.target pointed at a suitable
 * actor. castSkill builds the target list and a Stage and starts a ChaseController in bubble. The
 * statics are set to defaults by cinitclone and zeroed by clears, so cinitclone must run again
 * after clears before the lists are read.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.FontLoader;
import com.dorverio.onepiece3.ObjectList;
import com.dorverio.onepiece3.PropertyTable;
import com.dorverio.onepiece3.Screen;
import java.util.Enumeration;

/**
 * Instance fields hold per-character movement, lane and input state; the statics form one shared
 * session record read and written from BattleScene, the UI classes and the methods below.
 */
public final class GameData extends CharacterBase {

    /**
     * Counts autoFight scans in a row that found no enemy; it goes back to zero as soon as one is
     * found.
     */
    private int noTargetTicks = 0;
    /**
     * Pixel radius used for auto-selection, pickup and cycling; selectTarget drops a target beyond
     * this plus 60, and autoFight searches up to 1.5 times it (140 by default, so 200 and 210).
     */
    public static int attackRange3;
    public static int pendingCount;

    /**
     * Display clock that reset eases back toward the inherited timeBase whenever it runs ahead.
     */
    public static long gameTime;
    /**
     * Lane index 0..3 in the lane mini-game; lastFacing trails it until a lane change starts, and
     * lane Y is laneBaseY - 48 + lastFacing * 24, so lane 2 sits exactly on laneBaseY.
     */
    public int facing3;
    public int lastFacing;
    /**
     * Frames left in the current lane-change slide; 6 frames at 4 px per frame cover one 24 px
     * lane.
     */
    private int animTimer;
    /**
     * Frames after a lane change during which no random lane change may start (50 after each
     * turn).
     */
    private int turnCooldown;
    /**
     * Frames spent in phase 2; once it passes 100 the run ends even with obstacles left.
     */
    public int idleCounter;
    /**
     * Lane behaviour selector: 0 and 2 dodge obstacles, 1 backs away from the first close
     * obstacle.
     */
    public int stance;
    public static boolean turnPending;
    /**
     * Lane-stage progress shared by the update methods: 0 and 2 are active, 1 is backing off, 12
     * is driving off to the right, and 11 and 22 follow the stage events sent to the server.
     */
    public static int phase;
    public int actionMode;
    /**
     * Items cached by the auto-potion step for the hp threshold (primary) and the prevHp threshold
     * (secondary); they are refilled from the bag once their amount reaches zero.
     */
    public Item primaryPet;
    public Item secondaryPet;
    public static boolean bagFull;
    /**
     * Becomes true after updateAi first routes from a spawn point, so later reroutes happen only
     * on the 75-frame tick.
     */
    public boolean hasTargetSet;

    /**
     * Per-frame amount subtracted from gameTime while it eases down; zero means no easing is in
     * progress.
     */
    private static long timeSkew;
    /**
     * False until reset records the first anchor position; handleInput ignores movement and reset
     * sends no position while it is false.
     */
    public static boolean positionSaved;
    public static boolean menuOpen;
    /**
     * 0 disables autoFight; any positive value enables it, and 2 makes it fire a single slot per
     * attempt.
     */
    public static byte autoMode;
    public static byte mode;
    public static byte moveState;
    /**
     * Value setAutoMove(true) restores into autoMode (1 by default).
     */
    public static byte defaultAutoMode;
    /**
     * When nonzero, a player at zero hp asks the server to revive it each time regenAmount counts
     * down to zero.
     */
    public static byte deathPenaltyMode;
    public static byte lastMode;

    /**
     * Increasing stamp given to each newly pressed direction, so the most recent press wins; reset
     * to 0 when no direction is held.
     */
    private int moveIndex;
    /**
     * Press stamp for left, up, right and down, or -1 while that key is up.
     */
    private int[] keyTimers;
    /**
     * Rotation offset for selectTarget's scan, so repeated scans start at different actors.
     */
    private int targetIndexCache;

    public static int[][] slotLevels;
    public static String[] labels;
    public static boolean autoAttack;
    public static boolean autoSkill;
    public static boolean autoLoot;

    /**
     * Leash radius in pixels around moveTargetX/Y for autoFight (200 by default).
     */
    private static int chaseRange;
    /**
     * Set once regenTimer passes 60 frames; this class never clears it outside clears.
     */
    private static boolean regenReady;
    /**
     * Leash anchor captured by setAutoMove(true) from the player's position at that moment.
     */
    private static int moveTargetX;
    private static int moveTargetY;
    /**
     * True while autoFight is walking back to the leash anchor instead of attacking.
     */
    private static boolean chasing;
    /**
     * Per-mille reduction applied by setStatusValue; recalcBonus sets it to bonusLevel +
     * bonusAttack.
     */
    private static short magicResist;
    /**
     * Frame countdown between revive requests while dead; it starts at 100, so one request goes
     * out every 101 frames.
     */
    private static short regenAmount;
    private static int regenTimer;
    private static int chaseDistance;
    /**
     * Frames autoFight has spent in chase mode; past 200 it stops chasing and resumes fighting.
     */
    private int idleStreak;

    public static short bonusPower;
    public static short bonusDefense;
    public static short bonusSpeed;
    public static short bonusLuck;
    public static short bonusHealth;
    public static short bonusMagic;

    public static int stepSize;
    public static int idleTicks;
    public static ObjectList bag;
    public static ObjectList reserveSummonList;
    public static ObjectList queueA;
    public static ObjectList queueB;
    /**
     * pendingSnapshot is copied into prevSnapshot by reset; canAttack in targetMode 1 treats
     * prevSnapshot as a list of actor ids that may be attacked.
     */
    public static short[] prevSnapshot;
    public static short[] pendingSnapshot;

    public static byte[] keyHeld;
    public static byte[] keyPressed;

    /**
     * Indexed [mode][slot]; the constructor fills 2 rows of 5 empty Selection objects, so lookups
     * by valid mode and slot never hit a null entry.
     */
    public static Selection[][] skillSlots;
    /**
     * Tick time of autoFight's last attack; it waits more than 1000 ms before the next one.
     */
    private long lastSkillTime;

    /**
     * Maps string keys to DamageIndicator timers that decayStatuses counts down every frame.
     */
    public static PropertyTable statusMap;
    public static ItemInfo2[] effectSlots;

    public static short[] buffer;
    public static short bonusLevel;
    public static short bonusAttack;
    /**
     * Per-mille surcharge added to every skill cost by adjustedCost.
     */
    public static short bonusRate;
    /**
     * Next skill slot autoFight starts from; the modulo there keeps values past the last slot
     * valid.
     */
    public static int rotationIndex;
    /**
     * Target that was current when a category 1 or 4 skill was cast; autoFight skips its leash
     * check while it still equals BattleScene.target.
     */
    private Actor lockedTarget;
    public static ObjectList tradeOffer;
    public static ObjectList quests;
    public static ObjectList tradeLog;

    public static byte cutscene;
    public static byte cutsceneStep;
    public static String chatText;

    public static boolean isShopOpen;
    public static boolean isBusy;
    public static short targetIndex;
    public static short lastTargetIndex;
    public static Quest currentTarget;
    public static TimedEffect[] skillEffects;

    /**
     * Index into Actor.spawnPoints that updateAi last routed from.
     */
    public static int wave;
    /**
     * Bag size at which scanTargets sets bagFull (40 by default).
     */
    public static int capacity;
    public static int partySize;

    public static int lastWave;
    public static int lastPartySize;

    public static ObjectList itemListA;
    public static ObjectList itemListB;
    public static ObjectList itemListC;

    /**
     * Starts in lane 2, centred on screen, with hp and the prevHp pool both at 100 and every key
     * stamp released.
     */
    public GameData() {
        this.facing3 = 2;
        this.lastFacing = 2;
        this.animTimer = 0;
        this.turnCooldown = 0;
        this.idleCounter = 0;
        this.stance = 0;
        this.actionMode = 0;
        this.hasTargetSet = false;
        this.moveIndex = 0;
        this.keyTimers = new int[]{-1, -1, -1, -1};
        this.targetIndexCache = 0;
        this.lastSkillTime = 0L;
        this.lockedTarget = null;
        this.idleStreak = 0;
        this.bodyHeight = 52;
        this.bodyWidth = 26;
        this.setSize(7, 7);
        this.posX = Screen.screenWidth / 2;
        this.posY = Screen.screenHeight / 2;
        this.hp = 100;
        this.prevHp = 100;
        this.maxHp = 100;
        this.prevMaxHp = 100;
        this.bonus = 0;
        this.pendingHits = 0;
        this.state = 0;
        this.skillSlots = new Selection[2][];

        for (int i = 0; i < this.skillSlots.length; i++) {
            this.skillSlots[i] = new Selection[5];

            for (int j = 0; j < this.skillSlots[i].length; j++) {
                this.skillSlots[i][j] = new Selection();
            }
        }

        this.walkFrames = new short[]{4, 5, 6, 7};
        this.tileCache = new int[2];
        this.shotCount = 0;
    }

    /**
     * Skipped entirely in battle mode 1. In state 4 the body is drawn normally unless knockedDown,
     * which draws the head and a looping effect sprite instead; the coordinate overlay is for
     * debugging.
     */
    public final void updateAndDraw(Canvas2 canvas) {
        if (BattleScene.mode == 1) {
            return;
        }

        if (this.state == 4) {
            if (!this.knockedDown) {
                canvas.drawImage(Actor.spriteId, this.drawX + 1, this.drawY, 3);
                this.drawBodyAt(canvas, this.drawX, this.drawY - this.drawOffset);
            } else {
                if (TileMap.mapType != 4) {
                    this.drawHead(canvas, this.posX);
                }

                // Frame row is (frameCounter / 5) % frameCount, so each frame lasts 5 ticks:
                // frameCounter 23 with 4 frames gives row 0. The height is trimmed by 2 and grows
                // by sway / 10.
                canvas.drawRegion(ItemBar.effectSprite.image, 0,
                        (this.frameCounter / 5) % ItemBar.effectSprite.frameCount * ItemBar.effectSprite.frameHeight,
                        ItemBar.effectSprite.frameWidth, ItemBar.effectSprite.frameHeight - 2 + this.sway / 10, 0,
                        this.posX - 4, this.posY - this.jumpHeight, 36);
            }
        } else {
            this.drawBody(canvas);
        }

        if (!menuOpen) {
            this.drawTag(canvas, (byte) 0, 0);
        }

        if (BattleScene.showCoordinates) {
            FontLoader.shadowFont.drawString(canvas, this.posX + " - " + this.posY, this.posX, this.posY + 5, 2);
        }
    }

    /**
     * Draws layers back to front: mount base and overlay or the head, then parts, limbs, icons of
     * other actors, body, mount top, effects and shadow; hidden skips all but the mount.
     */
    public final void renderWorld(Canvas2 canvas) {
        this.drawRect(canvas, 0);
        int baseY = this.posY - this.jumpHeight;
        if (this.isVisibleNow() && this.mount != null && this.mount.id == this.id) {
            this.mount.renderWorld(canvas);

            // A standing rider bobs with the mount by sway / 10 pixels; a jumping rider keeps the
            // jump offset.
            if (this.jumpHeight == 0) {
                baseY = this.posY - this.sway / 10;
            }

            this.mount.renderOverlay(canvas);
        } else if (!this.hidden) {
            this.drawHead(canvas, this.posX - this.spriteOffsetX);
        }

        if (!this.hidden) {
            this.drawParts(canvas, this.posX - this.spriteOffsetX, baseY);
            this.drawLimbs(canvas);

            for (int i = 0; i < BattleScene.actors.size(); i++) {
                Actor other;

                if ((other = (Actor) BattleScene.actors.get(i)) != this) {
                    // Every other actor's facing is overwritten with this one before its icon is
                    // drawn 5 px further right per list index (index 0 at +5, index 1 at +10).
                    other.facing = this.facing;
                    other.drawIcon(canvas, this.posX + 5 * (i + 1), baseY);
                }
            }

            this.drawBodyAt(canvas, this.posX - this.spriteOffsetX, baseY);
        }

        if (this.isVisibleNow() && this.mount != null && this.mount.id == this.id) {
            this.mount.renderTop(canvas);
        }

        if (!this.hidden) {
            this.drawEffects(canvas, this.posX - this.spriteOffsetX, baseY);
            this.drawShadow(canvas);
        }
    }

    /**
     * Per-frame update. The order matters: statuses first, then AI, death, path following,
     * position sync, auto behaviours, bubble step, timers, and finally the base class on the
     * resulting state.
     */
    @Override
    public final void reset() {
        if (this.placeMode != 0) {
            this.updatePlacement();
        }

        this.updateFollow();
        // Status effect 1 or 8 freezes the player: velocity is zeroed, walking falls back to idle,
        // the bubble is dropped or interrupted, and the path is cleared; effect 1 also applies the
        // queued move direction.
        if (this.hasBlockingStatus()) {
            this.velX = 0;
            this.velY = 0;
            if (this.state == 1) {
                this.state = 0;
            }

            if (this.bubble != null) {
                if (this.bubble.finished) {
                    this.bubble = null;
                } else {
                    this.bubble.interrupt();
                }
            }

            if (this.path != null) {
                this.path = null;
            }

            if (this.hasStatus((short) 1)) {
                this.moveDir = this.moveDirNext;
            }
        }

        this.refreshState();
        if (this.state != 2 && !this.returning) {
            this.updateBehavior(true);
        }

        GameData self = this;
        if (TileMap.mapType == 3) {
            self.updateAi();
        }

        // At zero hp both pools are pinned to 0. The first time (state not yet 4) routes, bubble
        // and auto-move are cancelled and the death panel shown; after 40 dead ticks open(null) is
        // called.
        if (self.hp <= 0) {
            self.hp = 0;
            self.prevHp = 0;

            if (self.state != 4) {
                if (self.aiPath != null) {
                    self.aiPath = null;
                }

                if (self.bubble != null) {
                    self.bubble.finished = true;
                }

                if (self.path != null) {
                    self.path = null;
                }

                setAutoMove(false);
                Painter.deathPanel.show();
                self.syncUi();
                ++self.deadTicks;
                if (self.deadTicks >= 40L) {
                    new StringBuffer("update Player name=").append(self.name).toString();
                    self.open((Actor) null);
                }
            }

            // regenAmount counts down 100 frames, then one revive request is sent and the counter
            // restarts at 100.
            if (deathPenaltyMode != 0) {
                if (regenAmount <= 0) {
                    ServerPacketSender.getInstance().sendRevive((byte) 1);
                    regenAmount = 100;
                } else {
                    --regenAmount;
                }
            }
        }

        if (self.path != null) {
            GameData walker = self;
            // A new waypoint is taken only once both axes are within moveSpeed of the current one,
            // so followPath never skips a tile.
            if (GameMath.abs(self.posX - walker.targetX) <= walker.moveSpeed
                    && GameMath.abs(walker.posY - walker.targetY) <= walker.moveSpeed) {
                if (walker.pathIndex > walker.path.length - 1) {
                    walker.pathIndex = 0;
                    walker.path = null;
                    walker.pathStep = 0;
                    walker.pathDelay = 0;
                } else {
                    // Each path entry packs the tile column in the high byte and the row in the
                    // low byte, read as signed bytes; the target is the tile centre, e.g. entry
                    // 0x0305 with 16 px tiles gives (56, 88).
                    byte stepX = (byte) (walker.path[walker.pathIndex] >> 8);
                    byte stepY = (byte) walker.path[walker.pathIndex];
                    walker.targetX = stepX * TileMap.tileSize + TileMap.tileSize / 2;
                    walker.targetY = stepY * TileMap.tileSize + TileMap.tileSize / 2;
                    ++walker.pathIndex;
                }
            }

            self.followPath();
        } else if (!positionSaved) {
            positionSaved = true;
            self.anchorX = self.posX;
            self.anchorY = self.posY;
        }

        int moved;
        // A position is sent after moving 50 px from the anchor or after more than 15 idle ticks.
        // idleCount then becomes -1, which handleInput never increments, so idle resends stop
        // until the next real move sets it back to 0.
        if ((moved = Actor.distance(self.anchorX, self.anchorY, self.posX, self.posY)) >= 50 || self.idleCount > 15) {
            self.anchorX = self.posX;
            self.anchorY = self.posY;
            self.idleCount = -1;
            if (positionSaved && !self.hasBlockingStatus() && TileMap.mapType != 3 && self.placeMode == 0) {
                ServerPacketSender.getInstance().sendPosition((short) self.posX, (short) self.posY);
            }
        }

        if (pendingSnapshot != null) {
            // The copy is element by element, so later writes to pendingSnapshot cannot alter
            // prevSnapshot; clearing pending makes each snapshot copy happen only once.
            prevSnapshot = new short[pendingSnapshot.length];

            for (int i = 0; i < pendingSnapshot.length; i++) {
                prevSnapshot[i] = pendingSnapshot[i];
            }

            pendingSnapshot = null;
        }

        // On map type 4 a rider on its own mount nudges stationary riders off it every 20 frames.
        if (TileMap.mapType == 4 && self.mount != null && self.mount.id == self.id
                && GameCanvas.frameCounter % 20 == 0) {
            self.shareMoveTarget();
        }

        this.selectTarget(false);
        this.syncUi();
        GameData other = this;
        if (this.state != 4 && other.hp > 0 && !menuOpen) {
            if (autoAttack) {
                // Auto-potion: when the threshold is met, an empty cache is first refilled from
                // the bag, and the found item is used on a later frame.
                if (other.isBelowThreshold((byte) 1)) {
                    if (other.primaryPet != null && other.primaryPet.amount > 0) {
                        other.primaryPet.use();
                    } else {
                        other.primaryPet = findSummon((byte) 1);
                    }
                }

                if (other.isBelowThreshold((byte) 2)) {
                    if (other.secondaryPet != null && other.secondaryPet.amount > 0) {
                        other.secondaryPet.use();
                    } else {
                        other.secondaryPet = findSummon((byte) 2);
                    }
                }
            }

            // autoFight runs on frames where frameCounter % 5 == 0; tryAutoSkill runs on % 5 == 1,
            // so the two never fire on the same frame.
            if (autoMode > 0 && other.state != 2 && Painter.autoFightEnabled) {
                other.autoFight(autoMode == 2);

                if (moveState == 1) {
                    if (AutoSettingsDialog.shortcuts != null && GameCanvas.frameCounter % 5 == 1) {
                        other.tryAutoSkill();
                    }
                }
            }

            // autoSkill gates scanTargets, which requests pickups of nearby actors.
            if (autoSkill) {
                other.scanTargets();
            }
        } else {
            setAutoMove(false);
        }

        // A returning player walks straight to its target, dropping any path, until both axes are
        // strictly closer than moveSpeed.
        if (this.returning) {
            this.moveStep();
            if (this.path != null) {
                this.path = null;
            }

            if (GameMath.abs(this.posX - this.targetX) < this.moveSpeed
                    && GameMath.abs(this.posY - this.targetY) < this.moveSpeed) {
                this.returning = false;
            }
        } else if (this.path == null && this.bubble != null) {
            if (this.bubble.finished) {
                this.bubble = null;
            } else {
                this.bubble.step();
            }
        }

        decayStatuses();
        if (!regenReady && ++regenTimer > 60) {
            regenReady = true;
            regenTimer = 0;
        }

        if (BattleScene.actionPending && this.state != 2) {
            BattleScene.actionPending = false;
        }

        GameData timeBaseOwner = this;
        // While gameTime is ahead of timeBase the flash is retriggered each frame. The first frame
        // only sets the step to a tenth of the gap, at least 100; later frames subtract it. A gap
        // of 2000 gives steps of 200 for 10 frames; a gap of 500 gives steps of 100 for 5.
        if (gameTime > timeBaseOwner.timeBase) {
            Painter.flashTimer = 60;
            Painter.flashFrame = 0;
            if (timeSkew == 0L) {
                if ((timeSkew = (gameTime - timeBaseOwner.timeBase) / 10L) < 100L) {
                    timeSkew = 100L;
                }
            } else if ((gameTime -= timeSkew) <= timeBaseOwner.timeBase) {
                gameTime = timeBaseOwner.timeBase;
                timeSkew = 0L;
            }
        } else {
            gameTime = timeBaseOwner.timeBase;
            timeSkew = 0L;
        }

        super.reset();
    }

    /**
     * Lane mini-game step for a mounted player; without a mount it only runs the base movement and
     * frame update. An obstacle dodge or the backing-off trigger returns early and skips those two
     * calls for that frame.
     */
    public final void updateWander() {
        if (this.mount != null) {
            this.posY += this.velY;
            this.posX += this.velX;
            if (this.turnCooldown > 0) {
                --this.turnCooldown;
            }

            // A lane change slides 4 px per frame for 6 frames (24 px), down when the lane index
            // grows and up when it shrinks, then blocks random turns for 50 frames.
            if (this.facing3 != this.lastFacing) {
                this.animTimer = 6;
                if (this.facing3 > this.lastFacing) {
                    this.velY = 4;
                } else {
                    this.velY = -4;
                }

                this.lastFacing = this.facing3;
                this.turnCooldown = 50;
            }

            // A pending dodge first snaps Y to the current lane unless a slide is running, then
            // moves one lane: lane 0 goes to 1, lane 3 to 2, and inner lanes go up or down at
            // random.
            if (turnPending) {
                if (this.animTimer == 0) {
                    this.posY = UiManager.laneBaseY - 48 + this.lastFacing * 24;
                }

                if (this.facing3 == 0) {
                    this.facing3 = 1;
                } else if (this.facing3 == 3) {
                    this.facing3 = 2;
                } else if (GameMath.nextInt(2) == 0) {
                    ++this.facing3;
                } else {
                    --this.facing3;
                }

                turnPending = false;
            }

            if (this.mount != null) {
                this.mount.placeAt(this.posX, this.posY, 0, (byte) this.facing);
            }

            if (this.velY != 0) {
                this.mount.animateWake();
            }

            // When the slide ends, velY is cleared and Y is snapped to the exact lane line,
            // removing any drift.
            if (this.animTimer > 0) {
                --this.animTimer;
                if (this.animTimer == 0) {
                    this.velY = 0;
                    this.posY = UiManager.laneBaseY - 48 + this.lastFacing * 24;
                }
            }

            // Wake particles use three patterns: type -1 every 8 frames, type 0 with a 1-in-4
            // chance per frame toward the opposite side (facing 0 gives 2, any other gives 0), and
            // type 2 every 6 frames.
            if (GameCanvas.frameCounter % 8 == 0) {
                this.mount.spawnParticle(this.posX, this.posY, -1, (byte) this.facing, -3);
            }

            if (GameMath.nextInt(4) == 0) {
                this.mount.spawnParticle(this.posX, this.posY, 0, (byte) (this.facing == 0 ? 2 : 0), -3);
            }

            if (GameCanvas.frameCounter % 6 == 0) {
                this.mount.spawnParticle(this.posX, this.posY, 2, (byte) this.facing, -3);
            }

            if (this.mount != null) {
                this.mount.updateParticles();
            }

            // With no cooldown and no slide, stance 0 changes lane at random with a 1-in-120
            // chance per frame.
            if (this.turnCooldown <= 0 && GameMath.nextInt(120) == 0 && this.lastFacing == this.facing3
                    && this.stance == 0) {
                if (this.facing3 == 0) {
                    this.facing3 = 1;
                } else if (this.facing3 == 3) {
                    this.facing3 = 2;
                } else if (GameMath.nextInt(2) == 0) {
                    ++this.facing3;
                } else {
                    --this.facing3;
                }
            }

            if (this.stance == 0 || this.stance == 2) {
                for (int i = 0; i < UiManager.obstacles.size(); i++) {
                    Projectile proj;

                    // An obstacle in the same lane whose right edge is 80 to 120 px past scrollX
                    // triggers a dodge.
                    if ((proj = (Projectile) UiManager.obstacles.get(i)).lane == this.facing3
                            && proj.x + proj.width > UiManager.scrollX + 80
                            && proj.x + proj.width < UiManager.scrollX + 120) {
                        turnPending = true;
                        return;
                    }
                }

                if (phase == 2) {
                    ++this.idleCounter;
                    // Phase 2 ends when the obstacles are gone or after 100 frames: scrolling
                    // stops and the player is driven right at 5 px per frame until it nears the
                    // right edge.
                    if (UiManager.obstacles.size() == 0 || this.idleCounter > 100) {
                        phase = 12;
                        UiManager.scrollSpeed = 0;
                        BattleScene.player.velX = 5;
                    }
                }

                if (phase == 12 && this.posX > Screen.screenWidth - 50) {
                    UiManager.finish();
                }
            } else if (this.stance == 1) {
                if (phase == 0) {
                    for (int i = 0; i < UiManager.obstacles.size(); i++) {
                        Projectile proj;

                        // In stance 1 the first obstacle whose right edge is 50 to 65 px past
                        // scrollX stops the scroll and backs the player left at 3 px per frame,
                        // drifting 1 px per frame toward the middle lanes (down from lanes 0 and
                        // 1, up from 2 and 3).
                        if ((proj = (Projectile) UiManager.obstacles.get(i)).lane == this.facing3
                                && proj.x + proj.width > UiManager.scrollX + 50
                                && proj.x + proj.width < UiManager.scrollX + 65) {
                            phase = 1;
                            UiManager.scrollSpeed = 0;
                            BattleScene.player.velX = -3;
                            if (this.lastFacing < 2) {
                                BattleScene.player.velY = 1;
                                return;
                            }

                            BattleScene.player.velY = -1;
                            return;
                        }
                    }
                } else if (phase == 1 && this.posX < 0) {
                    ServerPacketSender.getInstance().sendStageEvent((byte) 1, (byte) 0);
                    phase = 11;
                }
            }
        }

        this.updateMovement();
        this.updateFrame(this.frameCounter2);
    }

    /**
     * Cruises right at 3 px per frame; every tenth frame, with a 1-in-4 chance, velY toggles
     * between 0 and 1, so the vertical drift is only ever downward.
     */
    public final void updateCruise() {
        this.velX = 3;
        if (GameCanvas.frameCounter % 10 == 0 && GameMath.nextInt(4) == 0) {
            if (this.velY == 0) {
                this.velY = 1;
            } else {
                this.velY = 0;
            }
        }

        this.posY += this.velY;
        this.posX += this.velX;
        if (this.mount != null) {
            this.mount.placeAt(this.posX, this.posY, 0, (byte) this.facing);
        }

        if (this.velY != 0) {
            this.mount.animateWake();
        }

        if (GameCanvas.frameCounter % 8 == 0) {
            this.mount.spawnParticle(this.posX, this.posY, -1, (byte) this.facing, -3);
        }

        if (GameMath.nextInt(4) == 0) {
            this.mount.spawnParticle(this.posX, this.posY, 0, (byte) (this.facing == 0 ? 2 : 0), -3);
        }

        if (GameCanvas.frameCounter % 6 == 0) {
            this.mount.spawnParticle(this.posX, this.posY, 2, (byte) this.facing, -3);
        }

        if (this.mount != null) {
            this.mount.updateParticles();
        }

        this.updateMovement();
        this.updateFrame(this.frameCounter2);
        // Reaching the right edge in phase 12 reports stage event 2 once, since phase 22 fails the
        // test afterwards.
        if (phase == 12 && this.posX > Screen.screenWidth - 50) {
            ServerPacketSender.getInstance().sendStageEvent((byte) 2, (byte) 0);
            phase = 22;
        }
    }

    /**
     * Per-frame step for scripted movement chosen by actionMode; mode 2 skips wake particles and
     * the moveStep steering.
     */
    public final void updateScripted() {
        if (this.mount != null) {
            if (this.mount != null) {
                this.mount.placeAt(this.posX, this.posY, 0, (byte) this.facing);
            }

            if (this.velY != 0) {
                this.mount.animateWake();
            }

            if (this.actionMode != 2) {
                if (GameCanvas.frameCounter % 8 == 0) {
                    this.mount.spawnParticle(this.posX, this.posY, -1, (byte) this.facing, -3);
                }

                if (GameMath.nextInt(4) == 0) {
                    this.mount.spawnParticle(this.posX, this.posY, 0, (byte) (this.facing == 0 ? 2 : 0), -3);
                }

                if (GameCanvas.frameCounter % 6 == 0) {
                    this.mount.spawnParticle(this.posX, this.posY, 2, (byte) this.facing, -3);
                }
            }

            if (this.mount != null) {
                this.mount.updateParticles();
            }
        }

        if (this.actionMode == 0) {
            this.moveStep();
            this.posY += this.velY;
            this.posX += this.velX;
        } else if (this.actionMode == 1) {
            this.moveStep();
            this.posY += this.velY;
            this.posX += this.velX;
        } else if (this.actionMode == 2) {
            this.posY += this.velY;
            this.posX += this.velX;
            if (this.velY < 10) {
                ++this.velY;
            }
        } else if (this.actionMode == 3) {
            this.moveStep();
            this.posY += this.velY;
            this.posX += this.velX;
        }

        if (!SkyScene.stageFinished) {
            // The camera keeps the player horizontally centred and two thirds down the screen:
            // with a 320 px height, (320 / 3) << 1 gives 212.
            Scene.camera.scrollTo(BattleScene.player.posX - Screen.screenWidth / 2,
                    BattleScene.player.posY - (Screen.screenHeight / 3 << 1));
        }

        this.updateMovement();
    }

    /**
     * Each shortcut row is read as [skill id, enabled flag]. The first enabled entry whose cost is
     * affordable, whose cooldown has expired and whose castSkill succeeds ends the scan; failures
     * fall through to the next row.
     */
    private void tryAutoSkill() {
        for (int i = 0; i < AutoSettingsDialog.shortcuts.length; i++) {
            Equipment equip;

            if (AutoSettingsDialog.shortcuts[i][1] == 1 && (equip = Equipment.findById(AutoSettingsDialog.shortcuts[i][0])) != null
                    && adjustedCost(equip.defense) <= this.prevHp
                    && DamageIndicator.getOrCreate(equip.statId).isExpired()
                    && this.castSkill(equip)) {
                return;
            }
        }
    }

    /**
     * Integer percent test: kind 1 compares hp with firstPercent, kind 2 compares prevHp with
     * secondPercent; 29 of 100 against 30 gives true. The maxima must be nonzero, and any other
     * kind returns false.
     */
    private boolean isBelowThreshold(byte kind) {
        if (kind == 1) {
            if (this.hp * 100 / this.maxHp <= SettingsPanel.firstPercent) {
                return true;
            }
        } else if (kind == 2) {
            if (this.prevHp * 100 / this.prevMaxHp <= SettingsPanel.secondPercent) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns a kind 4 bag item of the requested group with amount left. toggleState 0 keeps the
     * lowest offset and 1 the highest; offsets 3, 1, 2 give 1 under 0. Ties keep the earlier item,
     * and any other toggle keeps the first match.
     */
    private static Item findSummon(byte kind) {
        Item best = null;

        for (int i = 0; i < bag.size(); i++) {
            Item candidate;

            if ((candidate = (Item) bag.get(i)).kind == 4
                    && kind == candidate.group
                    && candidate.amount > 0
                    && (best == null
                    || SettingsPanel.toggleState == 0 && candidate.offset < best.offset
                    || SettingsPanel.toggleState == 1 && candidate.offset > best.offset)) {
                best = candidate;
            }
        }

        return best;
    }

    /**
     * Every 200th frame the bag is checked; once bagFull is set, those frames show a message and
     * request no pickups. This method only sets bagFull, never clears it.
     */
    private void scanTargets() {
        if (GameCanvas.frameCounter % 200 == 0) {
            if (bagFull) {
                Painter.showMessage(Strings.bagFull, FontLoader.font);
                return;
            }

            int total;
            if ((total = bag.size()) >= capacity) {
                bagFull = true;
            }
        }

        for (int i = 0; i < BattleScene.actors.size(); i++) {
            Actor actor;
            if ((actor = (Actor) BattleScene.actors.get(i)) != null && !actor.marked) {
                int flag = 0;
                // Teams 5 and 7 are always collected. For team 4, subtype 5 follows setting [2];
                // other subtypes follow setting [1]: 0 all, 1 subtype 6, 2 subtype 4, 3 none. Team
                // 3 needs a free bag and setting [0] not 3: 0 takes all, otherwise only subtypes
                // above it.
                if (actor.team != 5 && actor.team != 7) {
                    if (actor.team == 4 || actor.team == 3) {
                        Actor ref = actor;

                        int result = 0;
                        if (actor.team == 4) {
                            if (ref.subtype == 5) {
                                if (SelectionPanel2.selectedIndex6[2] == 0) {
                                    result = 1;
                                } else {
                                    result = 0;
                                }
                            } else if (SelectionPanel2.selectedIndex6[1] != 3) {
                                if (SelectionPanel2.selectedIndex6[1] == 0) {
                                    result = 1;
                                } else if (ref.subtype == 4 && SelectionPanel2.selectedIndex6[1] == 2) {
                                    result = 1;
                                } else if (ref.subtype == 6 && SelectionPanel2.selectedIndex6[1] == 1) {
                                    result = 1;
                                } else {
                                    result = 0;
                                }
                            } else {
                                result = 0;
                            }
                        } else if (ref.team == 3 && !bagFull && SelectionPanel2.selectedIndex6[0] != 3) {
                            if (SelectionPanel2.selectedIndex6[0] == 0) {
                                result = 1;
                            } else if (ref.subtype > SelectionPanel2.selectedIndex6[0]) {
                                result = 1;
                            } else {
                                result = 0;
                            }
                        } else {
                            result = 0;
                        }

                        if (result != 0) {
                            flag = 1;
                        }
                    }
                } else {
                    flag = 1;
                }

                if (flag != 0) {
                    // Pickup is requested only within attackRange3, and marked stops the same
                    // actor from being requested again.
                    if (Actor.distance(this.posX, this.posY, actor.posX, actor.posY) < attackRange3) {
                        ServerPacketSender.getInstance().sendPickup(actor.id, actor.team);
                        actor.marked = true;
                    }
                }
            }
        }
    }

    /**
     * Subtracts the ticks elapsed since each indicator's startTime and restarts the clock, so 500
     * remaining with 40 ms elapsed becomes 460; indicators at -150 or below are no longer touched.
     */
    private static void decayStatuses() {
        Enumeration keys = statusMap.keys();

        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            DamageIndicator indicator;

            if ((indicator = (DamageIndicator) statusMap.get(key)).remaining > -150) {
                indicator.remaining = (int) (indicator.remaining - (GameCanvas.lastTickTime - indicator.startTime));
                indicator.startTime = GameCanvas.lastTickTime;
            }
        }
    }

    /**
     * Clears this mount's target, then handles each other actor riding its own mount, standing
     * still and overlapping this mount. If it moved 48 px or more on either axis since
     * prevX/prevY, it gets a random offset target; otherwise it is sent back to prevX/prevY.
     */
    private void shareMoveTarget() {
        this.mount.setTarget(0, 0);

        for (int i = 0; i < BattleScene.actors.size(); i++) {
            Actor other;

            if ((other = (Actor) BattleScene.actors.get(i)) == this) {
                continue;
            }

            if (other.mount != null && other.mount.id == other.id && other.velX == 0 && other.velY == 0) {
                other.mount.setTarget(0, 0);
                if (GameMath.intersects(this.mount, other.mount)) {
                    if (GameMath.abs(other.prevX - other.posX) >= 48 || GameMath.abs(other.prevY - other.posY) >= 48) {

                        int tx = 0;
                        int ty = 0;

                        // Up to 4 random offsets are tried, stopping at the first one whose walk
                        // flag is not a unit step; if all fail, the last sample is used anyway.
                        for (int attempt = 0; attempt < 4; attempt++) {
                            tx = other.posX + GameMath.randomSignedInRange(24, 48);
                            ty = other.posY + GameMath.randomSignedInRange(24, 48);

                            int flagValue;
                            if (!TileMap.isUnitStep(flagValue = GameCanvas.tileMap.walkFlagAt(tx, ty))) {
                                break;
                            }
                        }

                        other.targetX = tx;
                        other.targetY = ty;
                        other.prevX = other.posX;
                        other.prevY = other.posY;
                    } else {
                        other.targetX = other.prevX;
                        other.targetY = other.prevY;
                        other.prevX = other.posX;
                        other.prevY = other.posY;
                    }
                }
            }
        }
    }

    /**
     * Arena routine: forces the arena soft keys, sends a heartbeat every 125 frames, and reroutes
     * from a new spawn point.
     */
    public final void updateAi() {
        if (GameCanvas.menu.activeKey != GameCanvas.menu.arenaLeft
                || GameCanvas.menu.activeRow != GameCanvas.menu.arenaRight) {
            GameCanvas.menu.activeKey = GameCanvas.menu.arenaLeft;
            GameCanvas.menu.activeRow = GameCanvas.menu.arenaRight;
            this.pendingPanel = null;
        }

        if (GameCanvas.frameCounter % 125 == 0) {
            ServerPacketSender.getInstance().sendHeartbeat((byte) 0);
        }

        // Rerouting happens on every 75th frame, or at once before the first route, but each time
        // only with a 1-in-3 chance and never in state 2.
        if ((GameCanvas.frameCounter % 75 == 0 || !this.hasTargetSet)
                && GameMath.nextInt(3) == 0
                && this.state != 2) {
            BattleScene.player.targetX = BattleScene.player.posX;
            BattleScene.player.targetY = BattleScene.player.posY;
            if (BattleScene.player.path != null) {
                BattleScene.player.pathIndex = 1;
            }

            // pick a spawn point different from the current one
            for (int i = 0; i < 10; i++) {
                // Up to 10 random draws; with only one spawn point the index stays unchanged.
                int pick;
                if ((pick = GameMath.nextInt(Actor.spawnPoints.length)) != wave) {
                    wave = pick;
                    break;
                }
            }

            // findPath takes the goal tile first and the start tile second, here the player's
            // tile, with a 200-step search limit; autoMode is cleared so autoFight does not steer
            // meanwhile.
            this.path = GameCanvas.tileMap.findPath(Actor.spawnPoints[wave][0],
                    Actor.spawnPoints[wave][1],
                    BattleScene.player.posX / TileMap.tileSize,
                    BattleScene.player.posY / TileMap.tileSize,
                    200,
                    this);
            autoMode = 0;
            this.hasTargetSet = true;
        }

        // With no route, auto-move is re-enabled, which also re-anchors the leash at the player.
        if (this.path == null) {
            setAutoMove(true);
        }
    }

    /**
     * Does nothing on the arena map or while a placement is active. Movement keys are read only
     * when the player can walk; skill, soft and menu keys are read even while menuOpen.
     */
    public final void handleInput() {
        if (TileMap.mapType == 3 || this.placeMode != 0) {
            return;
        }

        boolean moved;
        int index;
        int direction;
        if (!menuOpen) {
            moved = false;
            if (this.state != 4 && this.state != 2 && this.state != 3 && positionSaved && this.path == null && this.hp > 0) {
                this.velX = 0;
                this.velY = 0;
                GameData self = this;

                // Each held key keeps the stamp it got when first pressed, and releasing it clears
                // the stamp.
                for (index = 0; index < 4; ++index) {
                    if (GameCanvas.isKeyPairPressed(index)) {
                        if (self.keyTimers[index] == -1) {
                            self.keyTimers[index] = self.moveIndex;
                            ++self.moveIndex;
                        }
                    } else {
                        self.keyTimers[index] = -1;
                    }
                }

                direction = -1;
                index = -1;

                // The largest stamp wins, so the newest held direction moves the player: holding
                // left (stamp 0) then up (stamp 1) moves up, and releasing up resumes left.
                for (int i = 0; i < self.keyTimers.length; ++i) {
                    if (self.keyTimers[i] > direction) {
                        direction = self.keyTimers[i];
                        index = i;
                    }
                }

                if (index >= 0) {
                    direction = index;
                    Actor actor = self;
                    // Slots 0 to 3 are left, up, right and down. Only left and right set moveDir,
                    // and on map type 4 vertical motion uses runSpeed instead of moveSpeed.
                    switch (direction) {
                        case 0:
                            actor.state = 1;
                            actor.moveDir = 0;
                            actor.velX = -actor.moveSpeed;
                            actor.velY = 0;
                            break;
                        case 1:
                            actor.state = 1;
                            if (TileMap.mapType == 4) {
                                actor.velY = -actor.runSpeed;
                            } else {
                                actor.velY = -actor.moveSpeed;
                            }

                            actor.velX = 0;
                            break;
                        case 2:
                            actor.state = 1;
                            actor.moveDir = 2;
                            actor.velX = actor.moveSpeed;
                            actor.velY = 0;
                            break;
                        case 3:
                            actor.state = 1;
                            if (TileMap.mapType == 4) {
                                actor.velY = actor.runSpeed;
                            } else {
                                actor.velY = actor.moveSpeed;
                            }

                            actor.velX = 0;
                            break;
                        default:
                            break;
                    }
                } else {
                    self.moveIndex = 0;
                }

                // Standing still counts idle ticks for position sync unless counting is paused at
                // -1; any movement restarts the count and cancels auto-move.
                if (this.velX == 0 && this.velY == 0) {
                    if (this.idleCount != -1) {
                        ++this.idleCount;
                    }
                } else {
                    moved = true;
                    this.idleCount = 0;
                    setAutoMove(false);
                }
            }

            if (moved) {
                this.bubble = null;
            }

            if (GameCanvas.isKeyPressed(6) && BattleScene.target != null) {
                GameCanvas.consumeKey(6);
                if (!GameCanvas.tileMap.isSafeZone()) {
                    BattleScene.actionMenu.show(2);
                }
            }

            if (GameCanvas.isKeyPressed(8)) {
                GameCanvas.consumeKey(8);
                GameCanvas.menu.mapCommand.execute();
            }
        }

        // Only one skill key is handled per frame: keys 1, 3, 5, 7, 9 map to slots 0 to 4, and the
        // first pressed key wins.
        if (GameCanvas.isKeyPressed(1)) {
            this.useSkill(0);
        } else if (GameCanvas.isKeyPressed(3)) {
            this.useSkill(1);
        } else if (GameCanvas.isKeyPressed(5)) {
            this.useSkill(2);
        } else if (GameCanvas.isKeyPressed(7)) {
            this.useSkill(3);
        } else if (GameCanvas.isKeyPressed(9)) {
            this.useSkill(4);
        }

        if (GameCanvas.isKeyPressed(10)) {
            GameCanvas.consumeKey(10);
            GameCanvas.menu.quickCommand.execute();
        }

        // Soft keys react either to key states 40 and 41 or to touch states 12 and 13; both pairs
        // are cleared so one press fires once.
        if (GameCanvas.keyStates[40] || GameCanvas.touchScreen && GameCanvas.keyStates[12]) {
            GameCanvas.clearKeyState(40);
            GameCanvas.clearKeyState(12);
            GameCanvas.menu.leftCommand.execute();
        }

        if (GameCanvas.keyStates[41] || GameCanvas.touchScreen && GameCanvas.keyStates[13]) {
            GameCanvas.clearKeyState(41);
            GameCanvas.clearKeyState(13);
            GameCanvas.menu.rightCommand.execute();
        }

        if (GameCanvas.isKeyPressed(4)) {
            GameCanvas.consumeKey(4);
            if (GameCanvas.touchScreen) {
                Painter.showQuickMenu();
            } else {
                this.sendAction((byte) 4);
            }
        }

        if (GameCanvas.hasMenuKeys()) {
            if (GameCanvas.isKeyPressed(11)) {
                GameCanvas.consumeKey(11);
                this.sendAction((byte) 11);
            } else if (GameCanvas.isKeyPressed(12)) {
                GameCanvas.consumeKey(12);
                this.sendAction((byte) 12);
            } else if (GameCanvas.isKeyPressed(13)) {
                GameCanvas.consumeKey(13);
                this.sendAction((byte) 13);
            } else if (GameCanvas.isKeyPressed(14)) {
                GameCanvas.consumeKey(14);
                this.sendAction((byte) 14);
            } else if (GameCanvas.isKeyPressed(16)) {
                GameCanvas.consumeKey(16);
                this.sendAction((byte) 16);
            } else if (GameCanvas.isKeyPressed(15)) {
                GameCanvas.consumeKey(15);
                GameCanvas.menu.extraCommand.execute();
            }
        }
    }

    /**
     * Pauses via the server, stops the player and opens the next screen under the menu. The tab is
     * chosen only when that screen is already current: 11 to 0, 16 to 1, 13 to 2, 14 to 3, 12 to
     * 4, and 4 to 5 only when there are six tabs.
     */
    private void sendAction(byte action) {
        ServerPacketSender.getInstance().sendPause();
        GameCanvas.notifier.show((byte) 0);
        GameCanvas.nextScreen.setParent(GameCanvas.menu);
        this.stopMoving();
        GameCanvas.releaseKeys();
        if (GameCanvas.currentScreen == GameCanvas.nextScreen) {
            if (action == 11) {
                GameCanvas.nextScreen.selectedTab = 0;
            } else if (action == 12) {
                GameCanvas.nextScreen.selectedTab = 4;
            } else if (action == 13) {
                GameCanvas.nextScreen.selectedTab = 2;
            } else if (action == 14) {
                GameCanvas.nextScreen.selectedTab = 3;
            } else if (action == 16) {
                GameCanvas.nextScreen.selectedTab = 1;
            } else if (action == 4) {
                if (GameCanvas.nextScreen.tabs.size() == 6) {
                    GameCanvas.nextScreen.selectedTab = 5;
                }
            }

            GameCanvas.nextScreen.refresh();
            GameCanvas.nextScreen.scrollBar.reset();
        }
    }

    /**
     * First drops an unusable target: a team 1 actor in state 4 or knocked down, or one beyond
     * attackRange3 + 60 (200 by default). Then, unless in state 2 or 4, picks a new one when none
     * is set.
     */
    public final void selectTarget(boolean skipCaster) {
        if (BattleScene.target != null && ((BattleScene.target.team == 1
                && (BattleScene.target.state == 4 || BattleScene.target.knockedDown))
                || Actor.distance(BattleScene.target.posX, BattleScene.target.posY, this.posX, this.posY)
                > attackRange3 + 60)) {
            BattleScene.target = null;
            GameCanvas.menu.activeCenter = null;
            if (Painter.targetMarked) {
                Painter.targetMarked = false;
            }
        }

        if (this.state == 2 || this.state == 4) {
            return;
        }

        if (BattleScene.target == null) {
            int count = BattleScene.actors.size();
            // An empty actor list sets the cache to -1 and the loop never runs, so the modulo
            // below never divides by zero.
            if (this.targetIndexCache > count - 1) {
                this.targetIndexCache = count - 1;
            }
            int bestDistance = 1000;
            int bestRank = -1;
            Actor bestActor = null;

            for (int i = 0; i < count; i++) {
                Actor candidate;
                int distance;
                if ((distance = Actor.distance((candidate = (Actor) BattleScene.actors.get((i + this.targetIndexCache) % count)).posX,
                        candidate.posY, this.posX, this.posY)) <= attackRange3) {
                    byte candidateKind = candidate.team;
                    int rank = -1;
                    // Rank by team: 2 ranks highest (3), then 3 and 4 (2), 1 (1), 0 (0); other
                    // teams stay at -1.
                    switch (candidateKind) {
                        case 0: {
                            rank = 0;
                            break;
                        }

                        case 1: {
                            rank = 1;
                            break;
                        }

                        case 2: {
                            rank = 3;
                            break;
                        } case 3: case 4: {
                            rank = 2;
                            break;
                        }
                    }

                    int candidateRank = rank;
                    // A higher rank always wins; an equal rank wins only when nearer. With a team
                    // 1 actor at 100 px chosen, a team 0 actor at 50 px is refused, but a team 3
                    // actor at 130 px replaces it. skipCaster excludes team 2.
                    if (rank >= bestRank && !isIgnored(candidate) && (candidate.team != 2 || !skipCaster)
                            && (distance < bestDistance || candidateRank > bestRank)) {
                        bestActor = candidate;
                        bestDistance = distance;
                        this.targetIndexCache = i;
                        bestRank = candidateRank;
                    }
                }
            }

            if (bestActor != null) {
                BattleScene.target = bestActor;
                if (!GameCanvas.touchScreen) {
                    GameCanvas.menu.activeCenter = BattleScene.target.describe();
                }
            }
        }
    }

    /**
     * Excludes the player, anything already targeted, dead actors, team 10, and non-team-0 actors
     * in state 4 or knocked down.
     */
    private static boolean isIgnored(Actor actor) {
        if (actor == BattleScene.player
                || (actor.state == 4 || actor.knockedDown) && actor.team != 0
                || actor.dead
                || BattleScene.target != null && actor == BattleScene.target
                || actor.team == 10) {
            return true;
        }

        return false;
    }

    /**
     * Cancels auto-move, then searches forward from the current target's index and wraps to the
     * start, taking the first eligible actor within attackRange3. In targetMode 0, team 0 actors
     * at or after the current target are tried first and the general search skips team 0.
     */
    public final void cycleTarget() {
        setAutoMove(false);
        if (this.state == 2) {
            return;
        }

        int startIndex = -1;
        if (BattleScene.target != null) {
            for (int index = 0; index < BattleScene.actors.size(); index++) {
                Actor actor;
                if ((actor = (Actor) BattleScene.actors.get(index)) == BattleScene.target) {
                    startIndex = index;
                    break;
                }
            }
        }

        if (targetMode == 0) {
            if (startIndex >= 0) {
                for (int i = startIndex; i < BattleScene.actors.size(); i++) {
                    Actor actor;
                    if ((actor = (Actor) BattleScene.actors.get(i)).team == 0 && !isIgnored(actor)
                            && Actor.distance(actor.posX, actor.posY, this.posX, this.posY) < attackRange3) {
                        BattleScene.target = actor;
                        if (!GameCanvas.touchScreen) {
                            GameCanvas.menu.activeCenter = BattleScene.target.describe();
                        }
                        return;
                    }
                }
            } else {
                // With no current target in targetMode 0, the forward search is skipped and only
                // the wrap-around pass runs, and it skips team 0.
                startIndex = BattleScene.actors.size();
            }
        }

        if (startIndex >= 0) {
            for (int i = startIndex; i < BattleScene.actors.size(); i++) {
                Actor actor;
                if (!isIgnored(actor = (Actor) BattleScene.actors.get(i))
                        && (targetMode != 0 || actor.team != 0)
                        && Actor.distance(actor.posX, actor.posY, this.posX, this.posY) < attackRange3) {
                    BattleScene.target = actor;
                    if (!GameCanvas.touchScreen) {
                        GameCanvas.menu.activeCenter = BattleScene.target.describe();
                    }
                    return;
                }
            }
        } else {
            startIndex = BattleScene.actors.size();
        }

        for (int i = 0; i < startIndex; i++) {
            Actor actor;
            if (!isIgnored(actor = (Actor) BattleScene.actors.get(i))
                    && (targetMode != 0 || actor.team != 0)
                    && Actor.distance(actor.posX, actor.posY, this.posX, this.posY) < attackRange3) {
                BattleScene.target = actor;
                if (!GameCanvas.touchScreen) {
                    GameCanvas.menu.activeCenter = BattleScene.target.describe();
                }
                return;
            }
        }
    }

    /**
     * While menuOpen the slot goes to the server and into tradeLog, which keeps the last 4
     * entries. Otherwise an item slot is used directly; a support skill (category 2) on self or
     * ally scope, or scope 3 with an attackable target, casts at once; anything else asks the
     * current target to handle attackWith.
     */
    public final void useSkill(int slot) {
        GameCanvas.releaseKeys();
        if (menuOpen) {
            Bolt bolt;
            (bolt = new Bolt()).slot = slot;
            tradeLog.add(bolt);
            if (tradeLog.size() > 4) {
                tradeLog.removeAt(0);
            }

            ServerPacketSender.getInstance().sendSkillKey((byte) slot);
        } else if (this.state != 2 && this.state != 4 && this.hp > 0) {
            Selection selection;
            if ((selection = skillSlots[mode][slot]).item != null) {
                selection.item.use();
                return;
            }

            if (selection.skill != null && selection.skill.enabled && !GameCanvas.tileMap.isSafeZone()) {
                int index = slot;
                GameData self = this;

                boolean ready;
                Selection slotSel;
                Equipment equip;
                if ((equip = Equipment.findById((slotSel = skillSlots[mode][index]).skill.skillId)).category == 2) {
                    if (equip.scope == 1 || equip.scope == 2) {
                        ready = true;
                    } else if (equip.scope == 3) {
                        ready = self.canAttack(BattleScene.target);
                    } else {
                        ready = false;
                    }
                } else {
                    ready = false;
                }

                if (ready) {
                    this.useSkillSlot(slot);
                    return;
                }
            }

            if (BattleScene.target != null) {
                BattleScene.target.attackWith(slot);
            }
        }
    }

    /**
     * Tries slots in the order 2, 0, 1, 3, 4: i = 0 maps to 2, i = 1 and 2 map to i - 1, and the
     * rest keep their index. The first slot with an expired cooldown and an affordable cost is
     * cast.
     */
    public final void useFirstReadySkill() {
        if (this.state != 4 && this.hp > 0) {
            int slotIndex;
            for (int i = 0; i < this.skillSlots[0].length; i++) {
                slotIndex = i;
                if (i == 0) {
                    slotIndex = 2;
                } else if (i <= 2) {
                    slotIndex = i - 1;
                }

                Selection selection;
                Equipment equip;
                DamageIndicator indicator;
                if ((selection = this.skillSlots[mode][slotIndex]).skill != null && (indicator =
                        DamageIndicator.getOrCreate((equip = Equipment.findById(selection.skill.skillId)).statId)).isExpired()
                        && this.prevHp >= adjustedCost(equip.defense)) {
                    this.useSkillSlot(slotIndex);
                    return;
                }
            }
        }
    }

    /**
     * Returns true only when a ChaseController was started. Auto-move is re-enabled before any
     * check, so even a refused cast moves the leash anchor when autoMode differs from the default.
     */
    private boolean castSkill(Equipment equip) {
        GameData self;
        Equipment equipRef;
        if (equip == null) {
            return false;
        }

        setAutoMove(true);
        DamageIndicator indicator;
        if (!(indicator = DamageIndicator.getOrCreate(equip.statId)).isExpired()) {
            return false;
        }

        // Map type 4 refuses category 1 skills and every other map refuses category 4.
        if ((TileMap.mapType == 4 && equip.category == 1)
                || (TileMap.mapType != 4 && equip.category == 4)) {
            Painter.showMessage(Strings.skillNotAllowed, FontLoader.font);
            return false;
        }

        if (this.prevHp < adjustedCost(equip.defense)) {
            Painter.showMessage(Strings.notEnoughMana, FontLoader.font);
            return false;
        }

        self = this;
        boolean blocked = false;

        // Effect 1 or 5 on the player blocks casting.
        for (int i = 0; i < self.attacks.size(); i++) {
            StatusEffect effect;
            if ((effect = (Status) self.attacks.get(i)).effectId == 1 || effect.effectId == 5) {
                blocked = true;
                break;
            }
        }

        if (blocked) {
            return false;
        }

        new ObjectList();
        equipRef = equip;
        self = this;
        ObjectList targets = new ObjectList();
        // An offensive skill needs a target; it also collects more actors of the same team within
        // 120 px of the target that canAttack accepts, until maxTargets entries are listed, the
        // main target included.
        if (equipRef.category != 2) {
            if (BattleScene.target == null) {
                return false;
            }

            targets.add(new Collision(BattleScene.target.id, BattleScene.target.team));
            byte targetTeam = BattleScene.target.team;

            for (int i = 0; i < BattleScene.actors.size() && targets.size() < equipRef.maxTargets; i++) {
                Actor other;
                if ((other = (Actor) BattleScene.actors.get(i)).team == targetTeam
                        && other != BattleScene.target && self.canAttack(other)
                        && Actor.distance(BattleScene.target.posX, BattleScene.target.posY, other.posX, other.posY) <= 120) {
                    targets.add(new Collision(other.id, targetTeam));
                }
            }
        } else {
            // Support skills list the caster for scopes 1 and 2, and the current target for scope
            // 3 or for scope 2 when that target is on team 0.
            if (equipRef.scope == 1 || equipRef.scope == 2 || equipRef.scope == 2) {
                targets.add(new Collision(self.id, self.team));
            }

            if (BattleScene.target != null && (equipRef.scope == 2 && BattleScene.target.team == 0 || equipRef.scope == 3)) {
                targets.add(new Collision(BattleScene.target.id, BattleScene.target.team));
            }
        }

        ObjectList targetList = targets;
        Actor actor;
        Collision collision;
        // On the arena map each listed target is preset to take a tenth of its maxHp, so an actor
        // at 80 of 100 is set to 10 damage and 70 remaining.
        if (TileMap.mapType == 3) {
            for (int i = 0; i < targetList.size(); i++) {
                if ((actor = Actor.findActor((int) (collision = (Collision) targetList.get(i)).targetId, collision.targetTeam)) != null) {
                    collision.setDamage(actor.maxHp / 10, actor.hp - actor.maxHp / 10);
                }
            }
        }

        Equipment equipCopy = equip;
        Stage stage;
        if (equip == null) {
            stage = null;
        } else {
            // The Stage copies the equipment's timings and figures, with cost taken from its
            // defense field; support skills also get effect (1, 46, 0).
            Stage built = new Stage(equipCopy.effectId, equipCopy.skillId);
            if (equipCopy.category == 2) {
                built.setEffect((byte) 1, (short) 46, (short) 0);
            }

            built.duration = equipCopy.duration;
            built.power = equipCopy.power;
            built.statId = equipCopy.statId;
            built.cost = equipCopy.defense;
            built.radius = equipCopy.radius;
            built.castTime = equipCopy.castTime;
            stage = built;
        }

        if (stage != null && targetList.size() != 0) {
            if (equip.category == 1 || equip.category == 4) {
                this.lockedTarget = BattleScene.target;
            }

            // The controller runs its first step immediately; status 8 marks it finished at once,
            // so only that step happens.
            this.bubble = new ChaseController(this, targetList, stage);
            this.bubble.step();
            if (this.hasStatus((short) 8)) {
                this.bubble.finished = true;
            }

            return true;
        }

        return false;
    }

    /**
     * Adds bonusRate per mille with integer division: cost 40 and rate 250 give 40 + 10000 / 1000
     * = 50.
     */
    private static int adjustedCost(int cost) {
        return cost + cost * bonusRate / 1000;
    }

    /**
     * An empty skill slot does nothing; the result of castSkill is not used.
     */
    public final void useSkillSlot(int slot) {
        Selection selection;
        if ((selection = skillSlots[mode][slot]).skill == null) {
            return;
        } else {
            this.castSkill(Equipment.findById(selection.skill.skillId));
        }
    }

    /**
     * Aligns the menu soft keys with the current state. Each branch makes at most one change of
     * its kind and returns, so some adjustments finish over successive frames.
     */
    private void syncUi() {
        if (BattleScene.mode == 0) {
            if (GameCanvas.currentScreen == GameCanvas.menu) {
                if (TileMap.mapType == 3) {
                    if (GameCanvas.menu.activeKey != GameCanvas.menu.arenaLeft
                            || GameCanvas.menu.activeRow != GameCanvas.menu.arenaRight) {
                        GameCanvas.menu.activeKey = GameCanvas.menu.arenaLeft;
                        GameCanvas.menu.activeRow = GameCanvas.menu.arenaRight;
                        this.pendingPanel = null;
                        return;
                    }
                } else if (this.state == 4) {
                    // In state 4, map type 1 offers revive-here and other maps plain revive; touch
                    // screens put it in the centre slot, positioned through ItemBar.positionSlot.
                    if (TileMap.mapType == 1) {
                        if (!GameCanvas.touchScreen) {
                            if (GameCanvas.menu.activeKey != GameCanvas.menu.reviveHereCommand) {
                                GameCanvas.menu.activeKey = GameCanvas.menu.reviveHereCommand;
                                return;
                            }
                        } else if (GameCanvas.menu.activeCenter != GameCanvas.menu.reviveHereCommand) {
                            GameCanvas.menu.activeCenter = GameCanvas.menu.reviveHereCommand;
                            GameCanvas.menu.reviveHereCommand = ItemBar.positionSlot(GameCanvas.menu.reviveHereCommand, 0);
                            return;
                        }
                    } else if (!GameCanvas.touchScreen) {
                        if (GameCanvas.menu.activeKey != GameCanvas.menu.reviveCommand) {
                            GameCanvas.menu.activeKey = GameCanvas.menu.reviveCommand;
                            return;
                        }
                    } else if (GameCanvas.menu.activeCenter != GameCanvas.menu.reviveCommand) {
                        GameCanvas.menu.activeCenter = GameCanvas.menu.reviveCommand;
                        GameCanvas.menu.reviveCommand = ItemBar.positionSlot(GameCanvas.menu.reviveCommand, 0);
                        return;
                    }
                } else if (!GameCanvas.touchScreen) {
                    if (GameCanvas.menu.activeKey != GameCanvas.menu.leftCommand) {
                        GameCanvas.menu.activeKey = GameCanvas.menu.leftCommand;
                    }

                    if (GameCanvas.menu.activeRow != GameCanvas.menu.rightCommand) {
                        GameCanvas.menu.activeRow = GameCanvas.menu.rightCommand;
                        return;
                    }
                } else if (GameCanvas.menu.activeCenter == GameCanvas.menu.reviveCommand
                        || GameCanvas.menu.activeCenter == GameCanvas.menu.reviveHereCommand) {
                    GameCanvas.menu.activeCenter = null;
                    return;
                }
            }
        } else if (BattleScene.mode == 1) {
            if (GameCanvas.menu.activeKey != GameCanvas.menu.battleLeftCommand) {
                GameCanvas.menu.activeKey = GameCanvas.menu.battleLeftCommand;
            }

            if (GameCanvas.menu.activeRow != GameCanvas.menu.battleRightCommand) {
                GameCanvas.menu.activeRow = GameCanvas.menu.battleRightCommand;
            }

            if (GameCanvas.menu.activeCenter != null) {
                GameCanvas.menu.activeCenter = null;
            }
        }
    }

    /**
     * Rules are checked in order and the first match decides: null, interactable or state 4
     * targets and safe zones refuse; team 1 is allowed and team 2 refused; then faction rules,
     * negative level, and the targetMode matrix.
     */
    public final boolean canAttack(Actor actor) {
        if (actor == null || actor.isInteractable() || actor.state == 4) {
            return false;
        } else if (GameCanvas.tileMap.isSafeZone()) {
            return false;
        } else if (actor.team == 1) {
            return true;
        } else if (actor.team == 2) {
            return false;
        } else {
            // With a faction set: own-faction actors owned by this player are refused, factions 0
            // and 1 may hit faction 2, and faction 2 may hit any faction other than -1.
            if (this.faction != -1) {
                if (actor.faction == this.faction && actor.ownerId == this.id) {
                    return false;
                }

                if ((this.faction == 0 || this.faction == 1) && actor.faction == 2) {
                    return true;
                }

                if (this.faction == 2 && actor.faction != -1) {
                    return true;
                }
            }

            if (actor.level < 0) {
                return false;
            } else if (targetMode == 0) {
                return true;
            } else if (actor.targetMode == 0) {
                return true;
            } else if (actor.targetMode == 1) {
                return true;
            } else if ((targetMode != 3 && targetMode != 2) || actor.targetMode < 0) {
                if (targetMode >= 4 && actor.targetMode >= 0 && actor.targetMode != targetMode
                        && actor.tier != 2 && actor.tier != 3) {
                    return true;
                } else if (targetMode == 1) {
                    for (int i = 0; i < prevSnapshot.length; i++) {
                        if (actor.id == prevSnapshot[i]) {
                            return true;
                        }
                    }

                    return false;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        }
    }

    /**
     * The list is scanned only up to the first non-team-1 entry. Each team 1 entry with no hp left
     * credits one kill to a quest; errors in that lookup are swallowed so the damage still lands.
     */
    public final void queueAction(Stage stage, ObjectList list) {
        if (BattleScene.autoFightMode == 2) {
            AutoFight.setActive(false);
        }

        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                Collision collision;
                if ((collision = (Collision) list.get(i)).targetTeam != 1) {
                    break;
                }

                if (collision.remainingHp <= 0) {
                    try {
                        short id;
                        Enemy enemy;
                        if ((enemy = (Enemy) Actor.findActor(id = collision.targetId, (byte) 1)) != null) {
                            Quest bestEntity = null;
                            boolean found = false;

                            for (int j = 0; j < GameData.quests.size() && !found; j++) {
                                Quest entity;
                                // Among active quests with an unfinished kill task for this enemy
                                // template, a lower or equal kind2 replaces the current pick, and
                                // kind2 1 ends the search at once.
                                if ((entity = (Quest) GameData.quests.get(j)).status == 1
                                        && (bestEntity == null || bestEntity.kind2 >= entity.kind2)) {
                                    for (int taskIndex = 0; taskIndex < entity.tasks.size(); taskIndex++) {
                                        MenuItem item;
                                        if ((item = (MenuItem) entity.tasks.get(taskIndex)).type == 1
                                                && item.targetId == enemy.templateId
                                                && item.progress < item.count) {
                                            bestEntity = entity;
                                            if (entity.kind2 == 1) {
                                                found = true;
                                            }
                                            break;
                                        }
                                    }
                                }
                            }

                            if (bestEntity != null) {
                                // Only the first matching task of the chosen quest advances, by
                                // one.
                                for (int taskIndex = 0; taskIndex < bestEntity.tasks.size(); taskIndex++) {
                                    MenuItem item;
                                    if ((item = (MenuItem) bestEntity.tasks.get(taskIndex)).type == 1
                                            && item.targetId == enemy.templateId
                                            && item.progress < item.count) {
                                        ++item.progress;
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        boolean notFound = true;

        int count;
        StatusEffect effect;
        // The list goes to the first pending player-cast effect of this skill type that has not
        // launched; notFound tells applyDamage whether no such effect took it.
        for (count = 0; count < BattleScene.effects.size(); count++) {
            if ((effect = (StatusEffect) BattleScene.effects.get(count)).phase == 0
                    && !effect.launched && !effect.expired && effect.effectId == stage.skillType
                    && effect.targetIndex == -1 && effect.caster != null && effect.caster == BattleScene.player) {
                effect.setTargets(list);
                effect.pending = false;
                effect.launched = true;
                notFound = false;
                break;
            }
        }

        ActorBehavior.applyDamage(list, this, notFound);
    }

    /**
     * A stage takes precedence over an item; with both null the slot is left as it was. The skill
     * bar refreshes on every map type except 4.
     */
    public static void setSkillSlot(int slot, Stage stage, Item item) {
        Selection selection;
        if (stage != null) {
            (selection = skillSlots[mode][slot]).setSkill(stage, stage.count);
        } else if (item != null) {
            (selection = skillSlots[mode][slot]).setItem(item);
        }

        if (TileMap.mapType != 4) {
            Account.refreshSkillBar();
        }
    }

    /**
     * Unless flag is set, status 8 adds 50% and magicResist then removes its per mille: 2000
     * becomes 3000, and 3000 - 300 gives 2700 at 100. The result is raised to at least 1000.
     */
    public static void setStatusValue(int id, int value, boolean flag) {
        DamageIndicator indicator = DamageIndicator.getOrCreate(id);
        if (!flag) {
            if (BattleScene.player.hasStatus((short) 8)) {
                value += value / 2;
            }

            value -= value * magicResist / 1000;
        }

        if (value < 1000) {
            value = 1000;
        }

        indicator.startTime = GameCanvas.lastTickTime;
        indicator.remaining = value;
        indicator.segmentCount = value;
    }

    /**
     * Subtracts the surcharged cost from prevHp with no lower bound; callers check affordability
     * first.
     */
    public final void spendMana(int cost) {
        this.prevHp -= adjustedCost(cost);
    }

    /**
     * Element 0 matches every player element.
     */
    public static boolean matchesElement(byte element) {
        if (BattleScene.player.element != element && element != 0) {
            return false;
        } else {
            return true;
        }
    }

    // walks back to the auto-fight anchor when too far away, otherwise fires the next ready skill at the target
    private void autoFight(boolean singleShot) {
        // Runs at most on every fifth frame, more than 1000 ms after the last attack, and only
        // while no bubble is active.
        if (GameCanvas.frameCounter % 5 == 0 && GameCanvas.lastTickTime - this.lastSkillTime > 1000L && this.bubble == null) {
            GameData self = this;
            if (chasing) {
                // Chasing ends within two tiles of the anchor; a route of up to 80 steps is
                // requested only while idle and pathless.
                if (Actor.distance(self.posX, self.posY, moveTargetX, moveTargetY) <= TileMap.tileSize << 1) {
                    chasing = false;
                }

                if (self.path == null && self.state == 0) {
                    BattleScene.player.targetX = BattleScene.player.posX;
                    BattleScene.player.targetY = BattleScene.player.posY;
                    self.path = GameCanvas.tileMap.findPath(moveTargetX / TileMap.tileSize, moveTargetY / TileMap.tileSize,
                            self.posX / TileMap.tileSize, self.posY / TileMap.tileSize, 80, self);
                    if (self.path != null && self.path.length > 80) {
                        self.path = null;
                    }
                }
            } else if (self.lockedTarget == null || BattleScene.target == null || self.lockedTarget != BattleScene.target) {
                // Beyond chaseRange + 200 the player always returns. Between +100 and +200 it
                // keeps fighting only a threatening target at 10% hp or less; between chaseRange
                // and +100, one that has lost more than 5%. With range 200, at 250 px a target at
                // 90/100 keeps the fight and one at 97/100 does not.
                if ((chaseDistance = Actor.distance(self.posX, self.posY, moveTargetX, moveTargetY)) <= chaseRange + 200) {
                    if (chaseDistance > chaseRange + 100 && (BattleScene.target == null
                            || BattleScene.target.hp > BattleScene.target.maxHp / 10 || BattleScene.target.threatLevel == 0)) {
                        chasing = true;
                    } else if (chaseDistance > chaseRange && (BattleScene.target == null
                            || BattleScene.target.hp > BattleScene.target.maxHp - BattleScene.target.maxHp / 20
                            || BattleScene.target.threatLevel == 0)) {
                        chasing = true;
                    }
                } else {
                    chasing = true;
                }
            }

            if (chasing) {
                // Each throttled pass spent chasing counts toward a cap of 200, after which the
                // leash is abandoned.
                this.idleStreak++;
                if (this.idleStreak > 200) {
                    chasing = false;
                }
                return;
            }

            this.idleStreak = 0;
            Actor current;
            // A team 0 target (while no locked target, or a team 0 one) is kept only if canAttack
            // allows it; otherwise autoMode is switched off.
            if ((current = BattleScene.target) != null && current.team == 0
                    && (this.lockedTarget == null || this.lockedTarget.team == 0)) {
                if (!this.canAttack(current)) {
                    autoMode = 0;
                    return;
                }
            } else {
                if (current == null || current.isInteractable() || current.team != 1 || current.knockedDown || current.hp <= 0) {
                    GameData finder = this;
                    // Otherwise, lacking a live team 1 target, the nearest team 1 actor within 1.5
                    // times attackRange3 that is not in state 4 and not marked is chosen and
                    // marked with effect 24.
                    int nearest = attackRange3 * 3 / 2;
                    Actor found = null;
                    for (int i = 0; i < BattleScene.actors.size(); i++) {
                        Actor candidate;
                        int distance;
                        if ((candidate = (Actor) BattleScene.actors.get(i)) != null && candidate.state != 4
                                && !candidate.marked && candidate.team != 10 && candidate.team == 1
                                && (distance = Actor.distance(finder.posX, finder.posY, candidate.posX, candidate.posY)) < nearest) {
                            nearest = distance;
                            found = candidate;
                        }
                    }

                    if (found != null) {
                        BattleScene.target = found;
                        finder.noTargetTicks = 0;
                    } else {
                        finder.noTargetTicks++;
                    }

                    if (BattleScene.target != null) {
                        if (BattleScene.target.team != 1) {
                            return;
                        }

                        BattleScene.addEffect((short) 24, 0, BattleScene.target.posX, BattleScene.target.posY,
                                BattleScene.target.id, BattleScene.target.team, (byte) 0, null);
                        Painter.targetMarked = true;
                    }
                }

                Actor refreshed;
                if ((refreshed = BattleScene.target) == null || refreshed.team != 1) {
                    return;
                }
            }

            int length = skillSlots[0].length;
            for (int i = 0; i < length; i++) {
                // Slots are tried round robin from rotationIndex: with 5 slots and index 3 the
                // order is 3, 4, 0, 1, 2. A cast sets the index to the next slot. Single-shot
                // tries only the index slot and then sets the index to 2.
                int slot = (i + rotationIndex) % length;
                if (singleShot) {
                    slot = rotationIndex % length;
                    rotationIndex = 2;
                }

                Selection selection;
                Equipment equip;
                if ((selection = skillSlots[mode][slot]).skill != null
                        && DamageIndicator.getOrCreate(selection.skill.cooldownId).isExpired()
                        && (equip = Equipment.findById(selection.skill.skillId)).category != 2 && equip != null
                        && adjustedCost(equip.defense) <= this.prevHp) {
                    BattleScene.target.attackWith(slot);
                    this.lastSkillTime = GameCanvas.lastTickTime;
                    if (!singleShot) {
                        rotationIndex = slot + 1;
                    }
                    return;
                }

                if (singleShot) {
                    return;
                }
            }
        }
    }

    /**
     * Enabling restores the default mode and anchors the leash at the player's position only when
     * the mode actually changes, so repeated calls keep the first anchor; disabling only clears a
     * positive mode.
     */
    public static void setAutoMove(boolean flag) {
        if (flag) {
            if (autoMode != defaultAutoMode) {
                autoMode = defaultAutoMode;
                moveTargetX = BattleScene.player.posX;
                moveTargetY = BattleScene.player.posY;
                return;
            }
        } else if (autoMode > 0) {
            autoMode = 0;
        }
    }

    private boolean hasStatus(short status) {
        for (int i = 0; i < this.attacks.size(); i++) {
            Status effect;
            if ((effect = (Status) this.attacks.get(i)).effectId == status) {
                return true;
            }
        }

        return false;
    }

    /**
     * Status effects 1 and 8 freeze the player in reset.
     */
    private boolean hasBlockingStatus() {
        for (int i = 0; i < this.attacks.size(); i++) {
            StatusEffect statusEffect;
            if ((statusEffect = (Status) this.attacks.get(i)).effectId == 1
                    || statusEffect.effectId == 8) {
                return true;
            }
        }

        return false;
    }

    /**
     * Moves to a spot 24 px left of home, 24 px below it for placeMode 1 or 48 px above it for
     * placeMode 3. If that spot has no path within 20 steps, the matching spot 24 px right is
     * tried; if both fail, the player is placed at the left spot directly.
     */
    public final void setTargetOffset() {
        this.targetX = this.posX;
        this.targetY = this.posY;

        int x1;
        int y1;
        int x2;
        int y2;
        if (this.placeMode == 1) {
            x1 = this.homeX - 24;
            y1 = this.homeY + 24;
            this.path = GameCanvas.tileMap.findPath(x1 / TileMap.tileSize, y1
                            / TileMap.tileSize, this.posX / TileMap.tileSize, this.posY / TileMap.tileSize, 20,
                    this);
            if (this.path == null || this.path.length > 20) {
                x2 = this.homeX + 24;
                y2 = this.homeY + 24;
                this.path = GameCanvas.tileMap.findPath(x2
                                / TileMap.tileSize, y2 / TileMap.tileSize, this.posX / TileMap.tileSize,
                        this.posY / TileMap.tileSize, 20, this);
            }

            if (this.path == null || this.path.length > 20) {
                this.path = null;
                this.posX = this.homeX - 24;
                this.posY = this.homeY + 24;
            }
        } else if (this.placeMode == 3) {
            x1 = this.homeX - 24;
            y1 = this.homeY - 48;
            this.path = GameCanvas.tileMap.findPath(x1 / TileMap.tileSize, y1
                            / TileMap.tileSize, this.posX / TileMap.tileSize, this.posY / TileMap.tileSize, 20,
                    this);
            if (this.path == null || this.path.length > 20) {
                x2 = this.homeX + 24;
                y2 = this.homeY - 48;
                this.path = GameCanvas.tileMap.findPath(x2
                                / TileMap.tileSize, y2 / TileMap.tileSize, this.posX / TileMap.tileSize,
                        this.posY / TileMap.tileSize, 20, this);
            }

            if (this.path == null || this.path.length > 20) {
                this.path = null;
                this.posX = this.homeX - 24;
                this.posY = this.homeY - 48;
            }
        }
    }

    /**
     * Routes home within 20 steps, teleporting there when no such path exists.
     */
    public final void setTargetToStart() {
        this.targetX = this.posX;
        this.targetY = this.posY;
        int startX = this.homeX;
        int startY = this.homeY;
        this.path = GameCanvas.tileMap.findPath(startX / TileMap.tileSize, startY
                        / TileMap.tileSize, this.posX / TileMap.tileSize, this.posY / TileMap.tileSize, 20,
                this);
        BattleScene.player.pathIndex = 1;
        if (this.path == null || this.path.length > 20) {
            this.path = null;
            this.posX = this.homeX;
            this.posY = this.homeY;
        }
    }

    /**
     * Re-centres the map view, jumping when Settings.animate is set and scrolling otherwise.
     */
    public final void markDead() {
        if (Settings.animate) {
            GameCanvas.mapView.jumpTo(GameCanvas.mapView.centerX, GameCanvas.mapView.centerY);
        } else {
            GameCanvas.mapView.scrollTo(GameCanvas.mapView.centerX, GameCanvas.mapView.centerY);
        }

        this.flag = 0;
    }

    /**
     * Unlike the placement helpers, a failed 30-step search leaves path null and the player
     * standing still.
     */
    public final void setTarget(int x, int y) {
        this.targetX = this.posX;
        this.targetY = this.posY;
        this.path = GameCanvas.tileMap.findPath(x / TileMap.tileSize, y
                        / TileMap.tileSize, this.posX / TileMap.tileSize, this.posY / TileMap.tileSize, 30,
                this);
        BattleScene.player.pathIndex = 1;
    }

    /**
     * Requests use action 1 for every kind 7 item in the bag, and summonAllReserve does the same
     * with action 2 for the reserve list.
     */
    public static void summonAll(byte kind) {
        for (int i = 0; i < bag.size(); i++) {
            Item item;
            if ((item = (Item) bag.get(i)).kind == 7) {
                ServerPacketSender.getInstance().sendItemUse((byte) 1, item.itemId, item.kind, item.amount);
            }
        }
    }

    public static void summonAllReserve(byte kind) {
        for (int i = 0; i < reserveSummonList.size(); i++) {
            Item item;
            if ((item = (Item) reserveSummonList.get(i)).kind == 7) {
                ServerPacketSender.getInstance().sendItemUse((byte) 2, item.itemId, item.kind, item.amount);
            }
        }
    }

    /**
     * Clears all direction stamps so a key still held is re-stamped as a new press on the next
     * input frame.
     */
    public final void stopMoving() {
        this.keyTimers = new int[]{-1, -1, -1, -1};
        super.stopMoving();
    }

    /**
     * Wraps the frame index past the table's end, and holds the first frame while a menu is open.
     */
    public final void selectFrame() {
        if (this.frameCounter > this.frameTable.length - 1) {
            this.frameCounter = 0;
        }

        if (menuOpen) {
            this.frameCounter = 0;
        }

        this.displayFrame = this.frameTable[this.frameCounter];
    }

    public static void recalcBonus() {
        magicResist = (short) (bonusLevel + bonusAttack);
    }

    /**
     * Removes one stun tick per full second; stunStart advances by exactly 1000, so with 2500 ms
     * elapsed one tick goes now and another on the next frame.
     */
    public final void checkStunTimeout() {
        int elapsed;
        if (this.stunTicks > 0 && (elapsed = (int) (GameCanvas.lastTickTime - this.stunStart)) > 1000) {
            --this.stunTicks;
            this.stunStart += 1000L;
        }
    }

    /**
     * Applies an effect to the player alone: any bubble is interrupted, and the entry deals 0
     * damage while keeping hp at its current value.
     */
    public final void sendSkillEffect(byte kind, short a, short b) {
        if (this.bubble != null) {
            this.bubble.interrupt();
        }

        ObjectList list = new ObjectList();
        Collision collision;
        (collision = new Collision(this.id, this.team)).setDamage(0, this.hp);
        list.add(collision);
        Stage stage;
        (stage = new Stage((short) -1, a)).setEffect(kind, a, b);
        this.applySkill(stage, list);
    }

    /**
     * Zeroes or nulls the session state, and leaves the lists null and positionSaved false, unlike
     * cinitclone's defaults.
     */
    public static void clears() {
        positionSaved = false;
        menuOpen = false;
        autoMode = 0;
        mode = 0;
        moveState = 0;
        defaultAutoMode = 0;
        deathPenaltyMode = 0;
        lastMode = 0;
        attackRange3 = 0;
        pendingCount = 0;
        stepSize = 0;
        idleTicks = 0;
        bag = null;
        reserveSummonList = null;
        queueA = null;
        queueB = null;
        prevSnapshot = null;
        pendingSnapshot = null;
        keyHeld = null;
        keyPressed = null;
        skillSlots = null;
        statusMap = null;
        effectSlots = null;
        buffer = null;
        tradeOffer = null;
        quests = null;
        tradeLog = null;
        itemListA = null;
        itemListB = null;
        itemListC = null;
        cutscene = 0;
        cutsceneStep = 0;
        chatText = null;
        isShopOpen = false;
        isBusy = false;
        targetIndex = 0;
        lastTargetIndex = 0;
        currentTarget = null;
        skillEffects = null;
        wave = 0;
        capacity = 0;
        partySize = 0;
        lastWave = 0;
        lastPartySize = 0;
        bonusPower = 0;
        bonusDefense = 0;
        bonusSpeed = 0;
        bonusLuck = 0;
        bonusHealth = 0;
        bonusMagic = 0;
        regenReady = false;
        regenTimer = 0;
        slotLevels = null;
        labels = null;
        autoAttack = false;
        autoSkill = false;
        autoLoot = false;
        moveTargetX = 0;
        moveTargetY = 0;
        chasing = false;
        chaseRange = 0;
        bonusAttack = 0;
        bonusLevel = 0;
        magicResist = 0;
        regenAmount = 0;
        bonusRate = 0;
        turnPending = false;
        phase = 0;
        rotationIndex = 0;
        chaseDistance = 0;
        bagFull = false;
        gameTime = 0L;
        timeSkew = 0L;
    }

    static {
        // Registers the class with Static, then loads the defaults.
        Static.regClass(60);
        cinitclone();
    }

    /**
     * Sets the defaults: fresh empty lists, 140 px attack range, 40-item capacity, 200 px leash,
     * 100-frame revive countdown, auto-potion and auto-pickup on, and positionSaved already true.
     */
    public static void cinitclone() {
        positionSaved = true;
        menuOpen = false;
        autoMode = 0;
        mode = 0;
        moveState = 0;
        defaultAutoMode = 1;
        deathPenaltyMode = 0;
        lastMode = -1;
        attackRange3 = 140;
        stepSize = 10;
        idleTicks = 0;
        bag = new ObjectList();
        reserveSummonList = new ObjectList();
        queueA = new ObjectList();
        queueB = new ObjectList();
        prevSnapshot = new short[5];
        keyHeld = new byte[4];
        keyPressed = new byte[4];
        statusMap = new PropertyTable();
        effectSlots = new ItemInfo2[5];
        tradeOffer = new ObjectList();
        quests = new ObjectList();
        tradeLog = new ObjectList();
        cutscene = 0;
        cutsceneStep = 10;
        chatText = "";
        isShopOpen = false;
        isBusy = false;
        targetIndex = 0;
        lastTargetIndex = -1;
        currentTarget = null;
        skillEffects = new TimedEffect[2];
        wave = 0;
        capacity = 40;
        partySize = 10;
        lastWave = -1;
        lastPartySize = -1;
        bonusPower = 0;
        bonusDefense = 0;
        bonusSpeed = 0;
        bonusLuck = 0;
        bonusHealth = 0;
        bonusMagic = 0;
        itemListA = new ObjectList();
        itemListB = new ObjectList();
        itemListC = new ObjectList();
        int[][] tmp = new int[2][];
        tmp[0] = new int[]{0, 2, 3, 4, 10, 11, 14};
        tmp[1] = new int[7];
        slotLevels = tmp;
        labels = new String[]{"", "", "", "", "", ""};
        autoAttack = true;
        autoSkill = true;
        autoLoot = false;
        chasing = false;
        chaseRange = 200;
        bonusAttack = 0;
        bonusLevel = 0;
        magicResist = 0;
        regenAmount = 100;
        bonusRate = 0;
        int[] slotWeights = new int[10];
        slotWeights[2] = 1;
        slotWeights[3] = 1;
        slotWeights[4] = 2;
        slotWeights[5] = 2;
        slotWeights[6] = 2;
        slotWeights[7] = 2;
        slotWeights[8] = 1;
        slotWeights[9] = 1;
        turnPending = false;
        phase = 0;
        bagFull = false;
        rotationIndex = 0;
        chaseDistance = 0;
    }
}
