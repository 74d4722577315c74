/*
 * Animates a companion that follows a partner creature found by altTypeId with type 0. onBuff sets
 * its sprite, frame tables and frame-row count, and attaches it to the partner if one is found;
 * onShow retries the lookup every 100 frames until it succeeds. Each tick the follower moves by
 * its velocity. While idle, or while walking within 24 pixels of its target, chooseTarget picks a
 * walkable spot near the partner, or in mode 4 pins it beside the partner's pet. update draws the
 * frame measured from the loaded image and labels it with the partner's name. The static frame
 * tables are built by cinitclone when the class loads and released by clears.
 */
package game2;

import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.SpriteImage;

public final class Follower extends Monster {
    /**
     * altTypeId must be set before onBuff, which uses it to find the partner.
     */
    public Follower(short petType, short ownerType, short itemId, byte petClass) {
        this.altTypeId = ownerType;
        this.onBuff(petType, itemId, petClass);
    }

    public final void onBuff(short petType, short itemId, byte petClass) {
        this.typeId = petType;
        this.weaponId = itemId;
        this.mountType = petClass;
        // -1 makes update measure the frame size from the sprite image on first draw.
        this.hitHeight = -1;
        this.viewRangeX = -1;
        this.pendingRank = 5;
        this.partner = Creature2.findByIdAndType(this.altTypeId, (byte)0);
        if (this.partner != null) {
            this.attachToOwner();
        }
        this.frameTick = 0;
        this.teamId = 10;
        this.actionState = 0;
        this.setHitBox(5, 5);
        // defense is the number of frame rows the sheet is divided into. For classes 1 and 2,
        // offsets is the normal idle row, so only class 0 has a distinct alternate idle.
        switch (this.mountType) {
            case 0: {
                this.stateFrames = frameIndices;
                this.offsets = offsetTable;
                this.defense = 9;
                break;
            }
            case 1: {
                this.stateFrames = Fighter2.rangedFrames;
                this.offsets = Fighter2.rangedFrames[0];
                this.defense = 9;
                break;
            }
            case 2: {
                this.stateFrames = altFrameIndices;
                this.offsets = altFrameIndices[0];
                this.defense = 5;
            }
        }
    }

    public final void update(Graphics2 g) {
        EntityHandle handle = Assets.load(this.weaponId, Assets.creatureSprites, (short)1000);
        if (TileMap.mode != 4) {
            // The ground shadow is drawn even before a partner is found.
            g.drawImage(PanelRenderer.groundShadow, this.posX, this.posY - 3, 3);
        }
        if (this.partner == null) {
            return;
        }
        if (TileMap.mode == 4 && this.partner.actionState == 4) {
            return;
        }
        int frame = this.actionState;
        if (frame > this.stateFrames.length - 1) {
            frame = 0;
        }
        if (this.frameTick > this.stateFrames[frame].length - 1) {
            this.frameTick = 0;
        }
        if (handle.target != null) {
            if (this.viewRangeX < 0) {
                this.hitHeight = SpriteImage.getHeight(handle.target.image) / this.defense;
                this.viewRangeX = SpriteImage.getWidth(handle.target.image);
            }
            int index = this.stateFrames[frame][this.frameTick];
            // For class 0, the alternate idle shows row 2 instead of row 1 in the last five idle
            // frames.
            if (this.isBoss && this.actionState == 0) {
                index = this.offsets[this.frameTick];
            }
            if (this.actionState != 4) {
                // The sprite is mirrored only for moveDir 2, and it rises and falls with the
                // partner's bobOffset divided by 10.
                g.drawRegion(handle.target, 0, index * this.hitHeight, this.viewRangeX, this.hitHeight, this.moveDir == 2 ? 2 : 0, this.posX, this.posY - this.jumpHeight - this.partner.bobOffset / 10, 33);
            }
        }
        if (TileMap.mode != 4) {
            PanelRenderer.drawName(g, this.partner.name, this.posX, this.posY - 1 - this.hitHeight - 10, 2, this.pendingRank);
        }
    }

    public final void onShow() {
        if (this.partner == null) {
            if (GameCanvas.frameCounter % 100 == 0) {
                this.partner = Creature2.findByIdAndType(this.altTypeId, (byte)0);
                if (this.partner != null) {
                    this.attachToOwner();
                }
            }
            return;
        }
        // At each restart of the idle cycle there is a one-in-six chance of the alternate idle,
        // which is cancelled as soon as the state leaves 0.
        if (this.frameTick == 0 && this.actionState == 0) {
            if (MathUtil.randomBelow(6) == 0) {
                this.isBoss = true;
            } else {
                this.isBoss = false;
            }
        }
        this.posX += this.velX;
        this.posY += this.velY;
        this.applyMotion();
        this.updatePathing();
        if (this.equipBag == null) {
            this.planMove();
        }
        if (this.actionState == 0) {
            this.chooseTarget();
        } else if (this.actionState == 1) {
            // A walking follower picks a new spot only after coming within 24 pixels of its
            // current one.
            int distance = Creature2.distanceBetween(this.posX, this.posY, this.targetX, this.targetY);
            if (distance <= 24) {
                this.chooseTarget();
            }
        }
        if (this.actionState != 0 && this.isBoss) {
            this.isBoss = false;
        }
    }

    private void chooseTarget() {
        if (this.partner.busyFlag != 0) {
            return;
        }
        if (TileMap.mode == 4) {
            // In mode 4 the follower is pinned 30 pixels right of the pet when the pet's moveDir
            // is 0, otherwise 30 pixels left, and any walking state is reset to idle.
            if (this.partner.pet != null) {
                if (this.partner.pet.moveDir == 0) {
                    this.posX = this.partner.pet.posX + 30;
                } else {
                    this.posX = this.partner.pet.posX - 30;
                }
                this.posY = this.partner.pet.posY + 1;
                this.jumpHeight = 5;
                this.targetX = this.posX;
                this.targetY = this.posY;
                this.moveDir = this.partner.pet.moveDir;
            }
            if (this.actionState == 1) {
                this.actionState = 0;
            }
            return;
        }
        boolean shouldMove = false;
        int distance = Creature2.distanceBetween(this.posX, this.posY, this.partner.posX, this.partner.posY);
        int random = MathUtil.randomBelow(100);
        // Farther partners get larger setHitBox values: 14 beyond 250 pixels, 8 beyond 150, 5
        // beyond 100. Closer in, a move still happens when random is below 2, or below 25 past 48
        // pixels, so at 60 pixels the chance is 25 in 100 per call.
        if (distance > 250) {
            this.setHitBox(14, 14);
            shouldMove = true;
        }
        if (!shouldMove && distance > 150) {
            this.setHitBox(8, 8);
            shouldMove = true;
        }
        if (!shouldMove && distance > 100) {
            this.setHitBox(5, 5);
            shouldMove = true;
        }
        if (!shouldMove && random < 2) {
            this.setHitBox(5, 5);
            shouldMove = true;
        }
        if (!shouldMove && distance > 48 && random < 25) {
            this.setHitBox(5, 5);
            shouldMove = true;
        }
        int attempts = 0;
        if (shouldMove) {
            int targetX;
            int targetY;
            int tile;
            do {
                ++attempts;
                targetX = this.partner.posX + MathUtil.randomSigned(12, 48);
                targetY = this.partner.posY + MathUtil.randomSigned(12, 24);
                if (this.actionState == 1) {
                    // Attempts 1 to 4 aim 12 pixels above the partner, and attempts 5 onward aim
                    // 12 below.
                    targetY = attempts < 5 ? this.partner.posY - 12 : this.partner.posY + 12;
                }
            } while ((tile = GameCanvas.map.walkableAt(targetX, targetY)) != 0 && tile != 2 && attempts < 10);
            this.targetX = targetX;
            this.targetY = targetY;
        }
    }

    private void attachToOwner() {
        this.posX = this.partner.posX;
        this.posY = this.partner.posY;
        this.targetX = this.partner.posX;
        this.targetY = this.partner.posY;
        // Attaching sets the partner's isFlying flag, and a follower of the player's own game
        // state gets name rank 0.
        this.partner.isFlying = true;
        if (this.partner == WorldScene.gameState) {
            this.pendingRank = 0;
        }
    }

    public final void onEnter() {
        // Switching to state 2 restarts its frames, unless the follower is already in state 2 or
        // 4.
        if (this.actionState != 2 && this.actionState != 4) {
            this.actionState = 2;
            this.frameTick = 0;
        }
    }

    public static void cinitclone() {
        // Each table has rows for states 0 to 4. Row 0 holds 14 idle frames of 0 with the last
        // five set to 1.
        frameIndices = new int[][]{null, {3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6}, {7, 7, 7, 7, 7, 8, 8, 8}, {2, 2, 2, 2, 2, 2, 2, 2, 2, 2}, {2, 2, 2, 2, 2, 2, 2, 2, 2, 2}};
        frameIndices[0] = new int[14];
        frameIndices[0][9] = 1;
        frameIndices[0][10] = 1;
        frameIndices[0][11] = 1;
        frameIndices[0][12] = 1;
        frameIndices[0][13] = 1;
        altFrameIndices = new int[][]{null, {1, 1, 1, 2, 2, 2, 1, 1, 1, 3, 3, 3}, {1, 1, 4, 4, 4, 4, 4, 4}, {1, 1, 1, 1, 1, 1, 1, 1}, {1, 1, 1, 1, 1, 1, 1, 1}};
        altFrameIndices[0] = new int[14];
        altFrameIndices[0][9] = 1;
        altFrameIndices[0][10] = 1;
        altFrameIndices[0][11] = 1;
        altFrameIndices[0][12] = 1;
        altFrameIndices[0][13] = 1;
        offsetTable = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 2, 2, 2, 2};
    }

    public static void clears() {
        frameIndices = null;
        altFrameIndices = null;
        offsetTable = null;
    }

    public static int[][] frameIndices;
    private static int[][] altFrameIndices;
    private static int[] offsetTable;

    static {
        Static.regClass(64);
        Follower.cinitclone();
    }
}
