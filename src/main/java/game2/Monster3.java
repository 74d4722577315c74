/*
 * A team-1 monster that starts at its spawn point, takes its stats from MonsterData, is drawn by
 * update and is moved each step by onShow. collectItems starts a walk-in from beyond a screen edge
 * toward a walkable point near spawn. While active is true, onShow only moves it by its velocity
 * and skips the rest of its logic. Otherwise onShow runs the push countdown, the speech and
 * targeting logic, and then the shared steps. onSend starts an attack (actionState 2), and
 * resetState steps through its frames until they run out.
 */
package game2;

import com.dorverio.onepiece4.GameConfig;
import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;

public final class Monster3 extends Monster {


    /**
     * Creates the monster at its spawn point and loads its data when available.
     * @param 		kind 		monster type id
     * @param 		x 			spawn x
     * @param 		y 			spawn y
     * @param 		monsterData monster data
     */
    public Monster3(short kind, int x, int y, MonsterData monsterData) {
        super(kind, x, y);
        spawnTime = GameCanvas.lastTime;
        team = 1;
        category = 6;

        dataId = monsterData.monsterId;
        typeId = kind;
        // Spawn, home, target and position all start at the same point, so the monster begins at
        // rest with no pending move.
        spawnX = homeX = targetX = posX = x;
        spawnY = homeY = targetY = posY = y;

        dropChance = 1;
        moveDir = 0;
        agility = 0;
        // Map mode picks the hit box and view range: mode 4 gives 4x3 and 100, mode 6 gives 3x3
        // and 26, and any other mode gives 5x5 and 26.
        if (TileMap.mode == 4) {
            setHitBox(4, 3);
            viewRangeX = 100;
        } else if (TileMap.mode == 6) {
            setHitBox(3, 3);
            viewRangeX = 26;
        } else {
            setHitBox(5, 5);
            viewRangeX = 26;
        }
        leashRange = 60;
        waitTicks = MathUtil.randomRange(100, 150);
        idleChance = 80;
        pursuitTimeout = 3000;
        chaseRange = 30;

        maxHealth = 0;
        // When the data isn't loaded, onMessage is skipped and the stats and isLocked keep their
        // inherited values; initDefaults runs in both cases.
        if (monsterData.loaded)
            onMessage(monsterData);
        initDefaults();
    }

    /**
     * Without isLocked, which onMessage sets, only the placeholder is drawn; with it, nothing is
     * drawn once flyDone is set, and in state 4 the body is raised by spinAngle above the shadow.
     */
    public final void update(Graphics2 g) {
        if (!isLocked) {
            g.drawImage(PanelRenderer.placeholderImage, posX, posY, 33);
        } else {
            if(actionState == 4) {
                if(!flyDone) {
                    g.drawImage(Actor.shadowImage1, flyStartX + 1, flyStartY, 3);
                    drawBody(g, flyStartX, flyStartY - spinAngle);
                }
            } else {
                if(!flyDone) {
                    drawStatus(g, 0);
                    drawSelf(g);
                    drawEffects(g);
                }
            }
        }
    }

    public final void onShow() {
        updateFrame();
        if (active) {
            updatePathing();
            posX += velX;
            posY += velY;
            // Zero velocity ends the walk-in; when that happens on this call, the return below is
            // not taken and the normal logic runs in the same call.
            if (velX == 0 && velY == 0) {
                setHitBox(5, 5);
                active = false;
            }
        } else if (maxSpeedX > 5)
            setHitBox(5, 5);
        if (active)
            return;
        // pushDir counts down by one per call, holding velocity at zero and skipping speech,
        // targeting and terrain until it reaches zero.
        if (pushDir > 0) {
            pushDir--;
            velX = 0;
            velY = 0;
        } else {
            if (actionState != 4) {
                // While a speech is pending, the monster keeps pathing unless it is in state 2 and
                // drops the speech once it is done. Otherwise it calls handleClick once both axis
                // gaps to the target are below maxSpeedX, e.g. maxSpeedX 3 with gaps 2 and 1.
                if (speech != null) {
                    if (actionState != 2)
                        updatePathing();
                    if (speech.done)
                        speech = null;
                    else if (MathUtil.abs(posX - targetX) < maxSpeedX && MathUtil.abs(posY - targetY) < maxSpeedX) // close enough to the target
                        speech.handleClick();
                } else if (actionState != 2 && actionState != 3 && attackTask == null) {
                    if (!Actor.isInViewOf(this) && !Actor.isInView(targetX, targetY, viewRangeX, hitHeight) &&
                            (TileMap.mode != 6)) {
                        // neither this monster nor its target is in view: jump to the target and head home
                        posX = targetX;
                        posY = targetY;
                        targetX = homeX;
                        targetY = homeY;
                        velX = 0;
                        velY = 0;
                        if (actionState != 4)
                            actionState = 0;
                    } else
                        updateTarget();
                } else if (attackTask != null && actionState != 2)
                    actionState = 2;
                // Terrain is read at the next position, posX + velX and posY + velY, and is not
                // applied in states 2 and 3.
                if (actionState != 2 && actionState != 3)
                    applyTerrain(GameCanvas.map.walkableAt(posX + velX, posY + velY));
            }
        }
        updateBob();
        checkRespawn();
        super.onShow();
        updateJump();
        updateKnockback();
        if (TileMap.mode != 6)
            faceTarget();
        tick();
    }

    public final void onSend(AttackInfo attackInfo, ObjectList optionList) {
        attackTask = new AttackTask(attackInfo, this, optionList);
        clearMotion();
        actionState = 2;
    }

    public final void resetState() {
        // With four attack frames, frameTick 4 exceeds the last index 3, so the monster goes back
        // to state 0 and its first walk frame.
        if (frameTick > attackFrames.length - 1) {
            actionState = 0;
            frameTick = 0;
            frame = walkFrames[frameTick];
        } else
            frame = attackFrames[frameTick];
    }

    public final void engage() {
        if (speech != null) {
            handleSpeech(speech.x, speech.tailWidth);
            speech.done = true;
        }
    }

    public final void collectItems() {
        active = true;
        homeX = posX;
        homeY = posY;
        velX = 0;
        velY = 0;
        setHitBox(10, 10);
        // Each try offsets the spawn point by MathUtil.randomNonZero(48) on both axes and rejects
        // tiles 1 and -1; the sixteenth pass discards its own pick and uses the spawn point.
        int tries = 0;
        boolean placed;
        // pick a walkable target near the spawn point, falling back to the spawn point after 15 tries
        do {
            targetX = spawnX + MathUtil.randomNonZero(48);
            targetY = spawnY + MathUtil.randomNonZero(48);
            int tile = GameCanvas.map.walkableAt(targetX, targetY);
            placed = tile != 1 && tile != -1;
            if (++tries > 15) {
                placed = true;
                targetX = spawnX;
                targetY = spawnY;
            }
        } while (!placed);

        // enter from just outside the left or right edge of the screen
        if (MathUtil.randomBelow(2) == 0)
            posX = Screen.instance.posX - 30;
        else
            posX = Screen.instance.posX + GameConfig.viewWidth + 30;

        if (posX < 0)
            posX = 0;
        if (posX > GameCanvas.map.pixelWidth)
            posX = GameCanvas.map.pixelWidth;
        posY = targetY;
        // A target out of view skips the walk-in: the monster stops being active and appears at
        // the target with the 5x5 hit box.
        if (!Actor.isInView(targetX, targetY, viewRangeX, hitHeight)) {
            active = false;
            setHitBox(5, 5);
            posX = targetX;
            posY = targetY;
        }
    }

    public final void onMessage(MonsterData monsterData) {
        type = monsterData.kind;
        name = monsterData.name;
        maxHp = monsterData.exp;
        element = monsterData.element;
        rarity = monsterData.rarity;
        hp = monsterData.exp;
        level = monsterData.mapId;
        hitHeight = monsterData.speed;
        atkMin = monsterData.atkMin;
        atkMax = monsterData.atkMax;
        loadDrops(monsterData.drops);
        // Setting isLocked last switches update from the placeholder to the full drawing; hp above
        // starts equal to maxHp, both taken from monsterData.exp.
        isLocked = true;
    }
}
