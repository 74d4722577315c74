/*
 * Draws and moves a map character and routes player interaction with it. The constructor sets
 * spawn, target and home to the same point. onShow moves the character each tick and snaps it home
 * when it, its target and its home are all out of view. onShow also takes queued MoveController
 * steps from effects one at a time. update draws either the damage-state visuals or the current
 * animation frame, plus a name tag whose rank is raised for names in Player.dropList and type ids
 * in Player.markedIds. onStart, onTick and onSpawn turn a selection into talk, option choice,
 * menu, trade or speech.
 */
package game2;

import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;
import com.dorverio.onepiece4.SpriteImage;

public final class EntitySpawn extends CharacterBase {
    public EntitySpawn(short typeId, byte teamId, String name, int x, int y) {
        new ObjectList();
        // Default frame height. Mode 4 uses a wider view range and a smaller hit box than other
        // modes.
        this.hitHeight = 52;
        if (TileMap.mode == 4) {
            this.setHitBox(4, 3);
            this.viewRangeX = 100;
        } else {
            this.setHitBox(7, 7);
            this.viewRangeX = 26;
        }
        this.teamId = teamId;
        this.name = name;
        this.typeId = typeId;
        this.posX = x;
        this.posY = y;
        this.targetX = x;
        this.targetY = y;
        this.homeX = x;
        this.homeY = y;
        this.agility = 0;
        // A random starting frame keeps spawned characters from animating in step.
        this.frameTick = MathUtil.randomBelow(this.idleFrames.length);
        this.actionState = 0;
        this.pendingRank = 5;
        this.measureName();
    }

    /**
     * viewRangeX is zeroed so update re-measures the frame from the sprite image. defense is the
     * number of frame rows the image height is divided by. Unknown hit types fall back to 5 rows
     * and standFrames.
     */
    public final void onHit(byte hitType) {
        this.viewRangeX = 0;
        switch (hitType) {
            case 0: {
                this.defense = 5;
                this.stateFrames = Fighter2.idleFrames2;
                return;
            }
            case 1: {
                this.defense = 7;
                this.stateFrames = Fighter2.walkFrames3;
                return;
            }
            case 2: {
                this.defense = 8;
                this.stateFrames = Fighter2.attackFrames2;
                return;
            }
            case 4: {
                this.defense = 7;
                this.stateFrames = Fighter2.specialFrames;
                return;
            }
            case 13: {
                this.defense = 9;
                this.stateFrames = Follower.frameIndices;
                return;
            }
        }
        this.defense = 5;
        this.stateFrames = Fighter2.standFrames;
    }

    public final void update(Graphics2 g) {
        if (!this.canRaid) {
            return;
        }
        // The markedIds check runs after the dropList check, so a character in both lists gets
        // rank 6, not 4.
        byte r = this.pendingRank;
        if (Player.dropList.size() > 0) {
            for (int i = 0; i < Player.dropList.size(); ++i) {
                ChatEntry t = (ChatEntry)Player.dropList.get(i);
                if (t.name.compareTo(this.name) != 0) continue;
                r = 4;
                break;
            }
        }
        if (Player.markedIds.length > 0) {
            for (int i = 0; i < Player.markedIds.length; ++i) {
                if (this.typeId != Player.markedIds[i]) continue;
                r = 6;
            }
        }
        if (this.canTakeDamage()) {
            if (this.actionState == 4) {
                if (!this.flyDone) {
                    g.drawImage(Creature2.shadowImage1, this.flyStartX + 1, this.flyStartY, 3);
                    this.drawBody(g, this.flyStartX, this.flyStartY - this.spinAngle);
                } else {
                    if (TileMap.mode != 4) {
                        this.drawShadowAt(g, this.posX);
                    }
                    // The faint sprite advances one frame every 5 ticks, and its drawn height is a
                    // frame minus 2 pixels plus bobOffset/10.
                    g.drawRegion(PanelRenderer.faintSprite.sprite, 0, this.frameTick / 5 % PanelRenderer.faintSprite.frameCount * PanelRenderer.faintSprite.frameHeight, PanelRenderer.faintSprite.frameWidth, PanelRenderer.faintSprite.frameHeight - 2 + this.bobOffset / 10, 0, this.posX - 4, this.posY - this.jumpHeight, 36);
                }
            } else {
                this.drawSelf(g);
            }
        } else if (this.actionState != 4) {
            if (this.stateFrames != null) {
                EntityHandle handle = Assets.load(this.weaponId, Assets.creatureSprites, (short)1000);
                int state = this.actionState;
                // In mode 4 or while busy, a character with a pet shows its idle row instead of
                // the walking row.
                if ((TileMap.mode == 4 || this.busyFlag != 0) && this.pet != null && this.actionState == 1) {
                    state = 0;
                }
                // Both clamps reset to 0 when the frame table is shorter than the state or the
                // tick has run past the row, keeping the lookups in range.
                if (state > this.stateFrames.length - 1) {
                    state = 0;
                }
                if (this.frameTick > this.stateFrames[state].length - 1) {
                    this.frameTick = 0;
                }
                if (this.weaponId != 999) {
                    g.drawImage(PanelRenderer.groundShadow, this.posX, this.posY - 3, 3);
                }
                if (handle.target != null) {
                    // Frame size is measured once from the loaded image: a 260-pixel-tall sheet
                    // with defense 5 gives 52-pixel frames, so frame index 3 starts at y = 156.
                    if (this.viewRangeX <= 0 || this.hitHeight <= 0) {
                        this.hitHeight = SpriteImage.getHeight(handle.target.image) / this.defense;
                        this.viewRangeX = SpriteImage.getWidth(handle.target.image);
                    }
                    int drawY = this.posY - this.jumpHeight;
                    // the mounted pet draws itself in place of this sprite
                    if (TileMap.mode != 4 && this.busyFlag == 0 || this.pet == null || this.pet.typeId != this.typeId) {
                        g.drawRegion(handle.target, 0, this.stateFrames[state][this.frameTick] * this.hitHeight, this.viewRangeX, this.hitHeight, this.facing, this.posX, drawY, 33);
                    } else {
                        this.pet.drawShadowLayer(g);
                        this.pet.drawBackLayer(g);
                        this.pet.drawMainLayer(g);
                        this.pet.drawFrontLayer(g);
                    }
                }
            }
        }
        this.drawNameTag(g, r, 0);
    }

    public final void onShow() {
        if (this.actionState == 4) {
            if (this.canTakeDamage()) {
                this.updateFrame();
            }
        } else {
            if (this.busyFlag != 0) {
                this.updateWander();
                if (this.actionState != 5) {
                    this.updatePathing();
                }
            }
            this.updateIdle();
            if (TileMap.mode == 3) {
                this.moveTowardX();
            }
            // Integer division of elapsed milliseconds means 10999 ms still counts as 10. The
            // target request is therefore resent only after at least 11 seconds, and only on ticks
            // where frameCounter is a multiple of 20.
            if (!this.canRaid && GameCanvas.frameCounter % 20 == 0 && (GameCanvas.lastTime - this.activatedAt) / 1000L > 10L) {
                this.activatedAt = GameCanvas.lastTime;
                ServerPacketSender.getInstance().sendTargetId(this.typeId);
            }
            if (this.canTakeDamage()) {
                this.updateFrame();
            } else {
                this.applyMotion();
                this.updateFacing();
                if (this.actionState != 2) {
                    this.updateJump();
                }
            }
            // Queued moves are taken one at a time from the head of effects, clearing the current
            // motion before each starts.
            if (this.equipBag == null && this.effects.size() > 0) {
                this.equipBag = (MoveController)this.effects.get(0);
                this.clearMotion();
                this.effects.removeAt(0);
            }
            if (this.equipBag != null) {
                if (this.equipBag.done) {
                    this.equipBag = null;
                } else if (MathUtil.abs(this.posX - this.targetX) < this.maxSpeedX && MathUtil.abs(this.posY - this.targetY) < this.maxSpeedX) {
                    this.equipBag.startMove();
                }
            }
            // Snapping home returns early, so super.onShow is skipped on that tick.
            if (!Creature2.isInViewOf(this) && !Creature2.isInView(this.targetX, this.targetY, this.viewRangeX, this.hitHeight) && !Creature2.isInView(this.homeX, this.homeY, this.viewRangeX, this.hitHeight)) {
                this.targetX = this.homeX;
                this.targetY = this.homeY;
                this.posX = this.targetX;
                this.posY = this.targetY;
                this.velX = 0;
                this.velY = 0;
                if (this.actionState != 4) {
                    this.actionState = 0;
                }
                return;
            }
            if (this.busyFlag == 0 && this.actionState != 2) {
                this.updateTarget();
                // The value passed is the map's walkable value at the next position, posX+velX and
                // posY+velY.
                this.updateFlick(GameCanvas.map.walkableAt(this.posX + this.velX, this.posY + this.velY));
            }
        }
        super.onShow();
    }

    public final void onSpawn() {
        // teamId 2 takes precedence over moveType, and moveType values other than 0 to 2 do
        // nothing.
        if (this.teamId == 2) {
            this.showMenu();
            return;
        }
        if (this.moveType == 0) {
            this.openTradeMenu();
            return;
        }
        if (this.moveType == 1) {
            this.showSpeech(Strings.npcSpeechText, true);
            return;
        }
        if (this.moveType == 2) {
            this.showSpeech(Strings.npcQuestText, true);
            return;
        }
    }

    public final void onStart() {
        // dialogPending is cleared whether or not this character is the one being targeted.
        if (WorldScene.gameState.isTargeting(this)) {
            GameCanvas.dialogPending = false;
            WorldScene.gameState.talkToTarget();
        } else {
            GameCanvas.dialogPending = false;
        }
    }

    public final void onTick(int option) {
        // While targeted and with the map closed, the option goes to the game state. Otherwise
        // only option 2 is acted on, by running onSpawn.
        if (WorldScene.gameState.isTargeting(this) && !GameCanvas.map.isOpen()) {
            WorldScene.gameState.selectOption(option);
            return;
        }
        if (option == 2) {
            this.onSpawn();
        }
    }
}
