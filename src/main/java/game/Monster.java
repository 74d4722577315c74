/*
 * A monster that draws itself, wanders around a home point, and can be driven by a chase AI or a
 * skill controller. The constructor places it at its spawn point and picks speed and halfWidth
 * from TileMap.pathMode. Until refresh copies a loaded MonsterInfo, update(Canvas2) draws only a
 * placeholder. Each tick, update() first finishes any jump started by randomizePosition, then
 * applies pauses and chase or wander movement, then the shared character updates. deliverOrder
 * hands the chase AI's action to useSkill, which installs a Controller and puts the monster in
 * state 2.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Screen;

public final class Monster extends Enemy
{
    public int animRate;
    public int monsterId;
    public int spawnMode;
    public int recoilTicks;
    public int race;
    /**
     * Spawn, position, home and previous home all start at the same point, so the first off-screen
     * reset in update returns the monster to its spawn point.
     */
    public Monster(final short typeId, final int spawnX, final int spawnY, final MonsterInfo monsterInfo) {
        super(typeId, spawnX, spawnY);
        this.lastHitTime = GameState.lastFrameTime;
        this.walkSpeed = 1;
        this.animRate = 6;
        this.monsterId = monsterInfo.id;
        this.typeId = typeId;
        this.spawnX = spawnX;
        this.spawnY = spawnY;
        this.posX = spawnX;
        this.posY = spawnY;
        this.homeX = spawnX;
        this.homeY = spawnY;
        this.prevHomeX = spawnX;
        this.prevHomeY = spawnY;
        this.spawnMode = 1;
        this.hitCount = 0;
        this.recoilTicks = 0;
        // pathMode 4 uses setSpeed(4, 3) with halfWidth 100, pathMode 6 uses (3, 3), and any other
        // mode uses (5, 5). halfWidth also feeds the on-screen checks in update and
        // randomizePosition.
        if (TileMap.pathMode == 4) {
            this.setSpeed(4, 3);
            this.halfWidth = 100;
        }
        else if (TileMap.pathMode == 6) {
            this.setSpeed(3, 3);
            this.halfWidth = 26;
        }
        else {
            this.setSpeed(5, 5);
            this.halfWidth = 26;
        }
        this.sightRange = 60;
        this.idleTicks = MathUtil.randomInRange(100, 150);
        this.huntChance = 80;
        this.timeoutMs = 3000;
        this.attackRange = 30;
        this.pathStartTime = 0;
        // Without loaded info, refresh is skipped here, and update(Canvas2) draws the placeholder
        // until templateLoaded is true.
        if (monsterInfo.loaded) {
            this.refresh(monsterInfo);
        }
        this.measureName();
    }

    @Override
    public final void update(final Canvas2 canvas2) {
        if (!this.templateLoaded) {
            canvas2.drawImage(PanelSkin.idleFrame, this.posX, this.posY, 33);
            return;
        }
        // State 4 draws the body at the knock position lifted by knockZ, with the shadow left on
        // the ground and no name tag or overlays.
        if (this.state == 4) {
            if (!this.hidden) {
                canvas2.drawImage(Character.shadow, this.knockX + 1, this.knockY, 3);
                this.drawBody(canvas2, this.knockX, this.knockY - this.knockZ);
            }
        }
        else if (!this.hidden) {
            this.drawNameTag(canvas2, 0);
            this.draw(canvas2);
            this.drawOverlays(canvas2);
        }
    }

    @Override
    public final void update() {
        this.updateAnimation();
        Monster monster = this;
        // A jump keeps stepping toward the target until both velocities reach zero, then restores
        // speed 5. While it is jumping, the rest of the tick is skipped, including knockback and
        // the base update. Outside a jump, any speed above 5 is clamped back.
        if (monster.jumping) {
            monster.stepTowardTarget();
            monster.posX += monster.velocityX;
            monster.posY += monster.velocityY;
            if (monster.velocityX == 0 && monster.velocityY == 0) {
                monster.setSpeed(5, 5);
                monster.jumping = false;
            }
        }
        else if (monster.speed > 5) {
            monster.setSpeed(5, 5);
        }
        if (monster.jumping) {
            return;
        }
        if (this.pauseTicks > 0) {
            --this.pauseTicks;
            this.velocityX = 0;
            this.velocityY = 0;
        }
        else if (this.state != 4) {
            if (this.chaseAi != null) {
                if (this.state != 2) {
                    this.stepTowardTarget();
                }
                if (this.chaseAi.done) {
                    this.chaseAi = null;
                }
                else if (MathUtil.abs(this.posX - this.homeX) < this.speed && MathUtil.abs(this.posY - this.homeY) < this.speed) {
                    this.chaseAi.chaseTarget();
                }
            }
            else if (this.state != 2 && this.state != 3 && this.controller == null) {
                // An idle monster that is out of view, with a home that is also off screen, snaps
                // to home and takes prevHomeX/prevHomeY as its new home, undoing a
                // randomizePosition move. Under pathMode 6 it never snaps.
                if (!Character.isVisible(this) && !Character.isOnScreen(this.homeX, this.homeY, this.halfWidth, this.speed) && TileMap.pathMode != 6) {
                    this.posX = this.homeX;
                    this.posY = this.homeY;
                    this.homeX = this.prevHomeX;
                    this.homeY = this.prevHomeY;
                    this.velocityX = 0;
                    this.velocityY = 0;
                    if (this.state != 4) {
                        this.state = 0;
                    }
                }
                else {
                    this.updateMovement();
                }
            }
            else if (this.controller != null && this.state != 2) {
                this.state = 2;
            }
            if (this.state != 2 && this.state != 3) {
                // The walk flag checked is that of the next position, posX + velocityX and posY +
                // velocityY.
                this.onTurn(GameState.tileMap.getWalkFlag(this.posX + this.velocityX, this.posY + this.velocityY));
            }
        }
        this.updateKnockback();
        this.checkRespawn();
        super.update();
        this.updateJump();
        this.updatePush();
        if (TileMap.pathMode != 6) {
            this.updateFacing();
        }
        this.tickEffects();
    }

    @Override
    public final void useSkill(final ItemData request, final ActorList list) {
        this.controller = new Controller(request, this, list);
        this.halt();
        this.state = 2;
    }

    /**
     * Once frameIndex passes the last attack frame, state returns to 0 and the first walk frame is
     * shown. With three attack frames, index 3 triggers the reset.
     */
    public final void advanceAnimFrame() {
        if (this.frameIndex > this.attackFrames.length - 1) {
            this.state = 0;
            this.frameIndex = 0;
            this.frame = this.walkFrames[this.frameIndex];
        }
        else {
            this.frame = this.attackFrames[this.frameIndex];
        }
    }

    @Override
    public final void deliverOrder() {
        if (this.chaseAi != null) {
            this.useSkill(this.chaseAi.actionConfig, this.chaseAi.actionGroup);
            this.chaseAi.done = true;
        }
    }

    @Override
    public final void randomizePosition() {
        this.jumping = true;
        this.prevHomeX = this.posX;
        this.prevHomeY = this.posY;
        this.velocityX = 0;
        this.velocityY = 0;
        this.setSpeed(10, 10);
        int attempts = 0;
        boolean b;
        do {
            this.homeX = this.spawnX + MathUtil.randomNonZero(48);
            this.homeY = this.spawnY + MathUtil.randomNonZero(48);
            final int walkFlag;
            b = ((walkFlag = GameState.tileMap.getWalkFlag(this.homeX, this.homeY)) != 1 && walkFlag != -1);
            // Candidates whose walk flag is 1 or -1 are retried. The sixteenth pass ends the loop
            // with the spawn point itself as home.
            if (++attempts > 15) {
                b = true;
                this.homeX = this.spawnX;
                this.homeY = this.spawnY;
            }
        } while (!b);
        // enter from just outside the left or right edge of the view
        if (MathUtil.randomBelow(2) == 0) {
            this.posX = GameScreen2.instance.posX - 30;
        }
        else {
            this.posX = GameScreen2.instance.posX + Screen.logicalWidth + 30;
        }
        // The entry point is clamped to between 0 and the map's pixel width.
        if (this.posX < 0) {
            this.posX = 0;
        }
        if (this.posX > GameState.tileMap.pixelWidth) {
            this.posX = GameState.tileMap.pixelWidth;
        }
        this.posY = this.homeY;
        // When the new home is off screen the jump is cancelled and the monster is placed at home
        // directly at speed 5.
        if (!Character.isOnScreen(this.homeX, this.homeY, this.halfWidth, this.speed)) {
            this.jumping = false;
            this.setSpeed(5, 5);
            this.posX = this.homeX;
            this.posY = this.homeY;
        }
    }

    /**
     * Copies the template's stats and skill ids, then sets templateLoaded so update(Canvas2) draws
     * the full sprite instead of the placeholder.
     */
    public final void refresh(final MonsterInfo info) {
        this.race = info.race;
        this.displayName = info.name;
        this.exp = info.exp;
        this.slot = info.element;
        this.kind = info.kind;
        this.exp = info.exp;
        this.level = info.level;
        this.speed = info.speed;
        this.attack = info.attack;
        this.defense = info.defense;
        this.setEquipment(info.skillIds);
        this.templateLoaded = true;
    }
}
