/*
 * A non-player map actor. The constructor places it at a spawn point that is also its target and
 * home, and the game calls reset and updateAndDraw on it each frame. reset runs stun, AI, movement
 * and physics, and takes queued chase controllers one at a time. It also snaps the actor back home
 * when both its target and its home are blocked, and otherwise finishes with the base reset.
 * updateAndDraw picks a status icon from the player's mail and unlocked-id lists, then draws the
 * body, a charged animation or a mount's layers. interact and onInteract route player actions to
 * menus, speech or a skill slot.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.ObjectList;
import com.dorverio.onepiece3.SpriteImage;

public final class Character extends CharacterBase {
    /**
     * Collision size and width depend on TileMap.pathMode. Mode 4 uses a 4 by 3 box and a width of
     * 100, and any other mode a 7 by 7 box and a width of 26; body height starts at 52 in both.
     */
    public Character(short id, byte team, String name, int posX, int posY) {
        new ObjectList();
        this.bodyHeight = 52;
        if (TileMap.pathMode == 4) {
            setCollisionSize(4, 3);
            this.bodyWidth = 100;
        } else {
            setCollisionSize(7, 7);
            this.bodyWidth = 26;
        }
        this.team = team;
        this.name = name;
        this.id = id;
        this.posX = posX;
        this.posY = posY;
        this.targetX = posX;
        this.targetY = posY;
        this.homeX = posX;
        this.homeY = posY;
        this.aiInterval = 0;
        // A random start frame below startFrames.length keeps actors spawned together from
        // animating in step.
        this.frameCounter = GameMath.nextInt(startFrames.length);
        this.state = (byte) 0;
        this.statusKind = (byte) 5;
        measureName();
    }

    /**
     * frameDivisor is the number of frame rows stacked in the sheet. Zeroing bodyWidth makes
     * updateAndDraw recompute the size as image height over frameDivisor, so a 270-pixel sheet
     * with type 13 gives 30-pixel rows. Type 3 and any unlisted type use sprite3Frames with
     * divisor 5.
     */
    public final void setAnimType(byte animType) {
        this.bodyWidth = 0;
        switch (animType) {
            case 0:
                this.frameDivisor = (byte) 5;
                this.frameTable = Monster.sprite0Frames;
                return;
            case 1:
                this.frameDivisor = (byte) 7;
                this.frameTable = Monster.sprite1Frames;
                return;
            case 2:
                this.frameDivisor = (byte) 8;
                this.frameTable = Monster.sprite2Frames;
                return;
            case 4:
                this.frameDivisor = (byte) 7;
                this.frameTable = Monster.sprite4Frames;
                return;
            case 13:
                this.frameDivisor = (byte) 9;
                this.frameTable = Monster2.frameCounts;
                return;
            default:
                this.frameDivisor = (byte) 5;
                this.frameTable = Monster.sprite3Frames;
                return;
        }
    }

    public final void updateAndDraw(Canvas2 g) {
        if (!this.active) {
            return;
        }
        // A matching name in Player.itemListA gives icon 4 and stops that scan. An id in
        // Player.unlockedIds gives 6, overriding 4 because it is checked later.
        byte newStatus = this.statusKind;
        if (Player.itemListA.size() > 0) {
            for (int m = 0; m < Player.itemListA.size(); m++) {
                Mail mail = (Mail) Player.itemListA.get(m);
                if (mail.name.compareTo(this.name) == 0) {
                    newStatus = 4;
                    break;
                }
            }
        }
        if (Player.unlockedIds.length > 0) {
            for (int m2 = 0; m2 < Player.unlockedIds.length; m2++) {
                if (this.id == Player.unlockedIds[m2]) {
                    newStatus = 6;
                }
            }
        }
        if (canBeTargeted()) {
            if (this.state == 4) {
                if (!this.charged) {
                    g.drawImage(Actor.markerIcon, this.labelX + 1, this.labelY, 3);
                    drawNameBar(g, this.labelX, this.labelY - this.labelGap);
                } else {
                    if (TileMap.pathMode != 4) {
                        drawAura(g, this.posX);
                    }
                    // The charged animation moves one row every 5 ticks: with frameCounter 17 and
                    // a frameCount of 4 the row is 3, read from 3 times frameHeight. The drawn
                    // height is 2 short of a frame plus sway/10.
                    g.drawRegion(Painter2.frameSet19.image, 0, (((this.frameCounter / 5) % Painter2.frameSet19.frameCount) * Painter2.frameSet19.frameHeight) + 0, Painter2.frameSet19.frameWidth, (Painter2.frameSet19.frameHeight - 2) + (this.sway / 10), 0, this.posX - 4, this.posY - this.jumpHeight, 36);
                }
            } else {
                drawBody(g);
            }
        } else if (this.state != 4) {
            if (this.frameTable != null) {
                IconData data = ImageLoader.load(this.spriteId, ImageLoader.cache, (short) 1000);
                int animState = this.state;
                // a mounted rider uses its standing frames while the mount walks
                if ((TileMap.pathMode == 4 || this.frozenTicks != 0) && this.mount != null && this.state == 1) {
                    animState = 0;
                }
                // State and frame counter fall back to 0 when they run past the table, so a state
                // without its own row reuses the first row.
                if (animState > this.frameTable.length - 1) {
                    animState = 0;
                }
                if (this.frameCounter > this.frameTable[animState].length - 1) {
                    this.frameCounter = 0;
                }
                if (this.spriteId != 999) {
                    g.drawImage(Painter2.sprite13, this.posX, this.posY - 3, 3);
                }
                if (data.info != null) {
                    // The size is computed once the image is loaded: full image width, and image
                    // height over frameDivisor, so a 350-pixel sheet with divisor 7 gives 50-pixel
                    // rows.
                    if (this.bodyWidth <= 0 || this.bodyHeight <= 0) {
                        this.bodyHeight = SpriteImage.scaledHeight(data.info.image) / this.frameDivisor;
                        this.bodyWidth = SpriteImage.scaledWidth(data.info.image);
                    }
                    int drawY = this.posY - this.jumpHeight;
                    // The actor draws its own body unless it rides a mount with its own id while
                    // in path mode 4 or frozen. In that case the mount draws shadow, body, rider
                    // and front, and that order sets their overlap.
                    if (TileMap.pathMode != 4 && this.frozenTicks == 0 || this.mount == null || this.mount.id != this.id) {
                        g.drawRegion(data.info, 0, this.frameTable[animState][this.frameCounter] * this.bodyHeight, this.bodyWidth, this.bodyHeight, this.flipMode, this.posX, drawY, 33);
                    } else {
                        this.mount.drawMountShadow(g);
                        this.mount.drawMountBody(g);
                        this.mount.drawMountRider(g);
                        this.mount.drawMountFront(g);
                    }
                }
            }
        }
        // Every active character gets a status icon, even when no body was drawn.
        drawStatusIcon(g, newStatus, 0);
    }

    public final void reset() {
        if (this.state == 4) {
            if (canBeTargeted()) {
                updateDying();
            }
        } else {
            // updateTarget is skipped while the stun leaves the actor in state 5.
            if (this.frozenTicks != 0) {
                updateStun();
                if (this.state != 5) {
                    updateTarget();
                }
            }
            updateAi();
            if (TileMap.pathMode == 3) {
                updateDirection();
            }
            // an inactive actor asks for its data again at most every 10 seconds
            if (!this.active && GameCanvas.frameCounter % 20 == 0 && (GameCanvas.now - this.lastInfoRequest) / 1000L > 10L) {
                // Stamping the time before sending keeps requests at least 10 seconds apart.
                this.lastInfoRequest = GameCanvas.now;
                NetRequests.getInstance().requestActorInfo(this.id);
            }
            // Targetable actors run only the dying logic, with no movement, physics or jumping.
            if (canBeTargeted()) {
                updateDying();
            } else {
                updateMovement();
                updatePhysics();
                if (this.state != 2) {
                    updateJump();
                }
            }
            // buffs works as a queue of chase controllers. The head is taken only when no chase is
            // running; the actor then stops at its target and the entry is removed.
            if (this.chase == null && this.buffs.size() > 0) {
                this.chase = (ChaseController) this.buffs.get(0);
                stopAtTarget();
                this.buffs.removeAt(0);
            }
            // A finished chase is dropped. Otherwise, once the actor is within moveSpeed of its
            // target on both axes, the chase flees: speed 4, position 100,50 and target 102,47
            // qualifies.
            if (this.chase != null) {
                if (this.chase.finished) {
                    this.chase = null;
                } else if (GameMath.abs(this.posX - this.targetX) < this.moveSpeed && GameMath.abs(this.posY - this.targetY) < this.moveSpeed) {
                    this.chase.fleeFromTarget();
                }
            }
            // When the actor is not stuck but neither its target nor its home is free, it is
            // placed at home with zero velocity. The method then returns before the base reset
            // runs.
            if (!Actor.isStuck(this) && !Actor.isFree(this.targetX, this.targetY, this.bodyWidth, this.bodyHeight) && !Actor.isFree(this.homeX, this.homeY, this.bodyWidth, this.bodyHeight)) {
                this.targetX = this.homeX;
                this.targetY = this.homeY;
                this.posX = this.targetX;
                this.posY = this.targetY;
                this.velX = 0;
                this.velY = 0;
                if (this.state != 4) {
                    this.state = (byte) 0;
                }
                return;
            }
            // The tile flag is read at the next position, pos plus velocity.
            if (this.frozenTicks == 0 && this.state != 2) {
                updateGoal();
                applyTile(GameCanvas.tileMap.walkFlagAt(this.posX + this.velX, this.posY + this.velY));
            }
        }
        super.reset();
    }

    /**
     * Team 2 always gets the speech menu. Otherwise actionType 0 opens trading, 1 and 2 speak, and
     * other values do nothing.
     */
    public final void interact() {
        if (this.team == 2) {
            buildSpeechMenu();
        } else if (this.actionType == 0) {
            buildTradeMenu();
        } else if (this.actionType == 1) {
            speak(Strings.greeting, true);
        } else if (this.actionType == 2) {
            speak(Strings.farewell, true);
        }
    }

    /**
     * Input is unlocked in both cases; trades are collected only when the player can attack this
     * actor.
     */
    public final void onTick() {
        if (BattleScene.player.canAttack(this)) {
            GameCanvas.inputLocked = false;
            BattleScene.player.collectTrades();
            return;
        }
        GameCanvas.inputLocked = false;
    }

    /**
     * The skill slot is used only when the player can attack and the map code check fails.
     * Otherwise only action 2 leads to interact.
     */
    public final void onInteract(int actionType) {
        if (BattleScene.player.canAttack(this) && !GameCanvas.tileMap.isValidCode()) {
            BattleScene.player.useSkillSlot(actionType);
        } else if (actionType == 2) {
            interact();
        }
    }
}
