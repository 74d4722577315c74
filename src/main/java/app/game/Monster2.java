/*
 * An actor that stays near an owner actor found by ownerId, drawing its own sprite and the owner's
 * name. Its static frame tables are built at class load by cinitclone and released by clears, and
 * Character also reads frameCounts for animation type 13. The constructor calls addEffect, which
 * finds the owner, snaps to it and picks frame tables by mode. reset waits for the owner, moves
 * the actor and picks wander spots near the owner through chooseTarget. updateAndDraw draws the
 * current frame, offset by the owner's sway.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.SpriteImage;

public final class Monster2 extends Enemy {
    public static int[][] frameCounts;
    private static int[][] altFrameCounts;
    private static int[] flatFrameCounts;

    static {
        Static.regClass(64);
        cinitclone();
    }

    public static void cinitclone() {
        // Entries are sheet rows per tick: the idle row shows row 0 for nine ticks, then row 1 at
        // indexes 9 to 13.
        int[] spriteAttack = new int[14];
        spriteAttack[9] = 1;
        spriteAttack[10] = 1;
        spriteAttack[11] = 1;
        spriteAttack[12] = 1;
        spriteAttack[13] = 1;
        frameCounts = new int[][]{
            spriteAttack,
            new int[]{3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6},
            new int[]{7, 7, 7, 7, 7, 8, 8, 8},
            new int[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 2},
            new int[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 2},
        };
        int[] spriteAttackAlt = new int[14];
        spriteAttackAlt[9] = 1;
        spriteAttackAlt[10] = 1;
        spriteAttackAlt[11] = 1;
        spriteAttackAlt[12] = 1;
        spriteAttackAlt[13] = 1;
        altFrameCounts = new int[][]{
            spriteAttackAlt,
            new int[]{1, 1, 1, 2, 2, 2, 1, 1, 1, 3, 3, 3},
            new int[]{1, 1, 4, 4, 4, 4, 4, 4},
            new int[]{1, 1, 1, 1, 1, 1, 1, 1},
            new int[]{1, 1, 1, 1, 1, 1, 1, 1},
        };
        // An alternate idle sequence for mode 0: row 0 for nine ticks, then row 2.
        int[] spriteFlat = new int[14];
        spriteFlat[9] = 2;
        spriteFlat[10] = 2;
        spriteFlat[11] = 2;
        spriteFlat[12] = 2;
        spriteFlat[13] = 2;
        flatFrameCounts = spriteFlat;
    }

    /**
     * ownerId is set first because addEffect uses it to find the owner.
     */
    public Monster2(short targetId, short ownerId, short iconId, byte form) {
        this.ownerId = ownerId;
        addEffect(targetId, iconId, form);
    }

    public final void addEffect(short targetId, short iconId, byte form) {
        this.id = targetId;
        this.mode = form;
        this.spriteId = iconId;
        // -1 makes updateAndDraw compute the size from the image once it loads.
        this.bodyHeight = -1;
        this.bodyWidth = -1;
        this.statusKind = (byte) 5;
        this.owner = Actor.findActor(this.ownerId, (byte) 0);
        if (this.owner != null) {
            snapToTarget();
        }
        this.frameCounter = 0;
        this.team = (byte) 10;
        this.state = (byte) 0;
        setCollisionSize(5, 5);
        // A mode other than 0 to 2 leaves frameTable and currentFrames as they were.
        switch (this.mode) {
            case 0:
                this.frameTable = frameCounts;
                this.currentFrames = flatFrameCounts;
                this.frameDivisor = (byte) 9;
                return;
            case 1:
                this.frameTable = Monster.sprite15Frames;
                this.currentFrames = Monster.sprite15Frames[0];
                this.frameDivisor = (byte) 9;
                return;
            case 2:
                this.frameTable = altFrameCounts;
                this.currentFrames = altFrameCounts[0];
                this.frameDivisor = (byte) 5;
                return;
            default:
                return;
        }
    }

    public final void updateAndDraw(Canvas2 g) {
        IconData data = ImageLoader.load(this.spriteId, ImageLoader.cache, (short) 1000);
        // sprite13 is drawn even when there is no owner yet.
        if (TileMap.pathMode != 4) {
            g.drawImage(Painter2.sprite13, this.posX, this.posY - 3, 3);
        }
        if (this.owner == null) {
            return;
        }
        if (TileMap.pathMode == 4 && this.owner.state == 4) {
            return;
        }
        int animState = this.state;
        if (animState > this.frameTable.length - 1) {
            animState = 0;
        }
        if (this.frameCounter > this.frameTable[animState].length - 1) {
            this.frameCounter = 0;
        }
        if (data.info != null) {
            if (this.bodyWidth < 0) {
                this.bodyHeight = SpriteImage.scaledHeight(data.info.image) / this.frameDivisor;
                this.bodyWidth = SpriteImage.scaledWidth(data.info.image);
            }
            // While idle with useAltFrame set, the row comes from currentFrames: in mode 0 at
            // frame 10 that is row 2 instead of row 1.
            int frameRow = this.frameTable[animState][this.frameCounter];
            if (this.useAltFrame && this.state == 0) {
                frameRow = this.currentFrames[this.frameCounter];
            }
            if (this.state != 4) {
                // The frame is flipped when moveDir is 2 and lifted by jumpHeight plus a tenth of
                // the owner's sway.
                g.drawRegion(data.info, 0, frameRow * this.bodyHeight, this.bodyWidth, this.bodyHeight, this.moveDir == 2 ? 2 : 0, this.posX, (this.posY - this.jumpHeight) - (this.owner.sway / 10), 33);
            }
        }
        if (TileMap.pathMode != 4) {
            // The owner's name sits 10 pixels above the body. statusKind is passed as the last
            // argument and is 0 when the owner is the player.
            Painter2.drawShadowedText(g, this.owner.name, this.posX, this.posY - 1 - this.bodyHeight - 10, 2, (int) this.statusKind);
        }
    }

    public final void reset() {
        if (this.owner == null) {
            // Without an owner, the lookup is retried every 100 frames and nothing else runs.
            if (GameCanvas.frameCounter % 100 == 0) {
                this.owner = Actor.findActor(this.ownerId, (byte) 0);
                if (this.owner != null) {
                    snapToTarget();
                    return;
                }
                return;
            }
            return;
        }
        // Each idle cycle starts with a one-in-six chance of the alternate frames, which are
        // dropped again once the state leaves idle.
        if (this.frameCounter == 0 && this.state == 0) {
            this.useAltFrame = GameMath.nextInt(6) == 0;
        }
        this.posX += this.velX;
        this.posY += this.velY;
        updateMovement();
        updateTarget();
        if (this.chase == null) {
            createChase();
        }
        // Idle picks a target every tick; walking picks a new one once within 24 of the current
        // target.
        if (this.state == 0) {
            chooseTarget();
        } else if (this.state == 1 && Actor.distance(this.posX, this.posY, this.targetX, this.targetY) <= 24) {
            chooseTarget();
        }
        if (this.state != 0 && this.useAltFrame) {
            this.useAltFrame = false;
        }
    }

    private void chooseTarget() {
        if (this.owner.frozenTicks != 0) {
            return;
        }
        // In path mode 4 the actor sits beside the owner's mount: 30 pixels ahead for moveDir 0
        // and behind otherwise, one pixel lower and lifted 5. Walking turns to idle.
        if (TileMap.pathMode == 4) {
            if (this.owner.mount != null) {
                if (this.owner.mount.moveDir == 0) {
                    this.posX = this.owner.mount.posX + 30;
                } else {
                    this.posX = this.owner.mount.posX - 30;
                }
                this.posY = this.owner.mount.posY + 1;
                this.jumpHeight = 5;
                this.targetX = this.posX;
                this.targetY = this.posY;
                this.moveDir = this.owner.mount.moveDir;
            }
            if (this.state == 1) {
                this.state = (byte) 0;
            }
            return;
        }
        boolean moved = false;
        int dist = Actor.distance(this.posX, this.posY, this.owner.posX, this.owner.posY);
        int rand = GameMath.nextInt(100);
        // A distant owner always triggers a move with a larger collision box: over 250 gives 14,
        // over 150 gives 8, over 100 gives 5. Closer in, a move needs a 2% roll, or a 25% roll
        // beyond 48, so distance 60 with roll 10 moves and distance 30 with roll 10 does not.
        if (dist > 250) {
            setCollisionSize(14, 14);
            moved = true;
        }
        if (!moved && dist > 150) {
            setCollisionSize(8, 8);
            moved = true;
        }
        if (!moved && dist > 100) {
            setCollisionSize(5, 5);
            moved = true;
        }
        if (!moved && rand < 2) {
            setCollisionSize(5, 5);
            moved = true;
        }
        if (!moved && dist > 48 && rand < 25) {
            setCollisionSize(5, 5);
            moved = true;
        }
        int tries = 0;
        if (moved) {
            int x;
            int y;
            int path;
            // pick a random walkable spot near the owner, at most 10 attempts
            do {
                tries++;
                x = this.owner.posX + GameMath.randomSignedInRange(12, 48);
                y = this.owner.posY + GameMath.randomSignedInRange(12, 24);
                // While walking, the first four tries put y 12 above the owner and later tries 12
                // below.
                if (this.state == 1) {
                    if (tries < 5) {
                        y = this.owner.posY - 12;
                    } else {
                        y = this.owner.posY + 12;
                    }
                }
            } while ((path = GameCanvas.tileMap.walkFlagAt(x, y)) != 0 && path != 2 && tries < 10);
            this.targetX = x;
            this.targetY = y;
        }
    }

    /**
     * Also marks the owner as attached.
     */
    private void snapToTarget() {
        this.posX = this.owner.posX;
        this.posY = this.owner.posY;
        this.targetX = this.owner.posX;
        this.targetY = this.owner.posY;
        this.owner.attached = true;
        if (this.owner == BattleScene.player) {
            this.statusKind = (byte) 0;
        }
    }

    public final void startAttack() {
        // Repeated calls do not restart an attack in progress, and state 4 is never left here.
        if (this.state != 2 && this.state != 4) {
            this.state = (byte) 2;
            this.frameCounter = 0;
        }
    }

    /**
     * After this, mode 0 and 2 effects and Character type 13 get null tables until cinitclone runs
     * again.
     */
    public static void clears() {
        frameCounts = null;
        altFrameCounts = null;
        flatFrameCounts = null;
    }
}
