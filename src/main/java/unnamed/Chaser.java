/*
 * Moves an actor across the tile map and runs scripted jump sequences tied to a Mob that shares
 * its typeId. moveOnGrid steers each step around blocked tiles. moveHorizontal now and then shifts
 * the walk target or fires a skill at a nearby actor. onAdjust starts a sequence that
 * onUpdateExtra then advances once per call. castTimer picks the sequence (1 to 4, or 0 for none)
 * and is shared by all of these; moveOnGrid does nothing while it is nonzero, and releaseIfStale
 * can drop a sequence that runs too long. burstCount and burstLimit hold the sequence's
 * destination, and in modes 2 and 4 facing and moveDir hold the point to walk back to.
 */
package unnamed;

import com.dorverio.onepiece.ObjectList;

// Grid-walking actor with scripted jump sequences to and from its linked Mob.
// spawnRoutes is a static table of coordinate pairs.
public class Chaser extends Actor {
    static { Static.regClass(76); cinitclone(); }
    public int idleTimer = 0;
    private int alertTimer; // ticks since the last nearby-target skill check
    private int spawnIndex; // skill rotation index
    public int phase2 = 0;
    public int speedLimit;
    public int lockTime;
    public ObjectList pendingActions = new ObjectList();
    public ObjectList ownedActions = new ObjectList();
    /**
     * Counts onUpdateExtra calls since the last onAdjust. releaseIfStale reads it and gives up on
     * a sequence after 120.
     */
    private int frameCount;

    /**
     * cinitclone builds it as six rows of three pairs when the class loads, and clears sets it
     * back to null.
     */
    public static short[][][] spawnRoutes;

    /**
     * Tile kinds 0 and 2 count as passable here, and kind 1 as blocked.
     */
    public final void moveOnGrid(boolean isPet) {
        if (castTimer != 0) return;
        // Probes the tile the next step would enter, not the current one.
        int curKind = PirateWarCanvas.mapPanel.kindAtPixel(x + velocityX, y + velocityY);
        if (curKind == 1) {
            int routeIdx = PirateWarCanvas.mapPanel.tileIndexAt(x + velocityX, y + velocityY);
            if (velocityY != 0) {
                // Moving vertically into a blocked tile: slide sideways, trying left first. Left
                // needs a column above 0, and both the tile diagonally ahead-left and the tile
                // directly left must be passable.
                if (routeIdx % PirateWarCanvas.mapPanel.width > 0
                        && (PirateWarCanvas.mapPanel.kindAtPixel(x + velocityX - TileMap.tileSize, y + velocityY) == 0
                        || PirateWarCanvas.mapPanel.kindAtPixel(x + velocityX - TileMap.tileSize, y + velocityY) == 2)
                        && (PirateWarCanvas.mapPanel.kindAtPixel(x + velocityX - TileMap.tileSize, y) == 0
                        || PirateWarCanvas.mapPanel.kindAtPixel(x + velocityX - TileMap.tileSize, y) == 2)) {
                    velocityX = -walkSpeed;
                    moveState = 0;
                    velocityY = 0;
                } else if (routeIdx % PirateWarCanvas.mapPanel.width < PirateWarCanvas.mapPanel.width - 1
                        && (PirateWarCanvas.mapPanel.kindAtPixel(x + velocityX + TileMap.tileSize, y + velocityY) == 0
                        || PirateWarCanvas.mapPanel.kindAtPixel(x + velocityX + TileMap.tileSize, y + velocityY) == 2)
                        && (PirateWarCanvas.mapPanel.kindAtPixel(x + velocityX + TileMap.tileSize, y) == 0
                        || PirateWarCanvas.mapPanel.kindAtPixel(x + velocityX + TileMap.tileSize, y) == 2)) {
                    // Moving right uses the same two checks mirrored and needs a column below
                    // width - 1, so the actor never slides off the map edge.
                    velocityX = walkSpeed;
                    moveState = 2;
                    velocityY = 0;
                } else {
                    // With neither side open only the vertical motion is dropped, so the actor
                    // ends up stopped.
                    velocityY = 0;
                }
            } else if (velocityX != 0) {
                // Moving horizontally into a blocked tile: go up when the tile ahead-up and the
                // tile straight above are both passable. Otherwise try down under the same rule.
                // Horizontal motion is cleared either way.
                if (!((PirateWarCanvas.mapPanel.kindAtPixel(x + velocityX, y + velocityY - TileMap.tileSize) == 0
                        || PirateWarCanvas.mapPanel.kindAtPixel(x + velocityX, y + velocityY - TileMap.tileSize) == 2)
                        && (PirateWarCanvas.mapPanel.kindAtPixel(x, y + velocityY - TileMap.tileSize) == 0
                        || PirateWarCanvas.mapPanel.kindAtPixel(x, y + velocityY - TileMap.tileSize) == 2))) {
                    if ((PirateWarCanvas.mapPanel.kindAtPixel(x + velocityX, y + velocityY + TileMap.tileSize) == 0
                            || PirateWarCanvas.mapPanel.kindAtPixel(x + velocityX, y + velocityY + TileMap.tileSize) == 2)
                            && (PirateWarCanvas.mapPanel.kindAtPixel(x, y + velocityY + TileMap.tileSize) == 0
                            || PirateWarCanvas.mapPanel.kindAtPixel(x, y + velocityY + TileMap.tileSize) == 2)) {
                        velocityY = walkSpeed;
                        moveState = 3;
                    }
                } else {
                    velocityY = -walkSpeed;
                    moveState = 1;
                }
                velocityX = 0;
            }
            // A stopped actor falls back to state 0, but state 4 is kept.
            if (velocityX == 0 && velocityY == 0 && state != 4) state = 0;
        } else if (TileMap.mode == 4 && companion != null && typeId == companion.typeId) {
            // Reached only when the next tile is not kind 1, in map mode 4, when the companion has
            // this actor's typeId. The companion's label gets the current velocity.
            companion.setLabel(velocityX, velocityY);
            for (int otherIdx = 0; otherIdx < World.entities.size(); ++otherIdx) {
                Actor other = (Actor) World.entities.get(otherIdx);
                if (other != this && other.companion != null
                        && other.typeId == other.companion.typeId
                        && Actor.isOnScreen(other.x, other.y, 50, 50)) {
                    // The companion label of each other qualifying on-screen actor is set to (0,0)
                    // before the overlap test, even if no collision follows.
                    other.companion.setLabel(0, 0);
                    // Stops only when the companions overlap and this actor is heading toward the
                    // other one, so a pair can still move apart. Example: with velocityX > 0 and x
                    // = 100, another actor at x = 130 blocks, but one at x = 80 does not.
                    if (MathUtil.rectsOverlap(companion, other.companion)
                            && ((velocityX > 0 && x < other.x)
                            || (velocityX < 0 && x > other.x)
                            || (velocityY > 0 && y <= other.y)
                            || (velocityY < 0 && y > other.y))) {
                        if (state != 4) {
                            state = 0;
                        }
                        velocityX = 0;
                        velocityY = 0;
                        // The first blocking actor ends the scan, and later actors keep their
                        // labels.
                        break;
                    }
                }
            }
        }
        // Stuck on a blocked tile: search outward in growing rings (fixed-point x1000) for a free spot
        if (velocityX == 0 && velocityY == 0 && TileMap.isUnitDirection(PirateWarCanvas.mapPanel.kindAtPixel(x, y))) {
            int spawnRadius = 24;
            int baseX = x * 1000;
            int baseY = y * 1000;
            int angle = 0;
            while (true) {
                boolean moved = false;
                // Each ring starts again at angle 0, and the offset is added to the coordinates
                // scaled by 1000.
                int targetX = baseX + spawnRadius * MathUtil.cos(angle);
                int targetY = baseY + spawnRadius * MathUtil.sin(angle);
                // Probes with negative coordinates are skipped without a tile lookup.
                if (targetX >= 0 && targetY >= 0) {
                    int kind = PirateWarCanvas.mapPanel.kindAtPixel(targetX / 1000, targetY / 1000);
                    if (kind == 0 || kind == 2) {
                        x = targetX / 1000;
                        y = targetY / 1000;
                        // After the jump to the free spot, stopMoving sets the walk target to the
                        // new position so the actor does not head back.
                        stopMoving();
                        moved = true;
                    }
                }
                // A step of 44 gives probes at 0, 44, ..., 352, which is nine per ring. After that
                // the radius grows 24, 48, 72 and so on.
                angle += 44;
                if (angle >= 360) {
                    angle = 0;
                    spawnRadius += 24;
                }
                if (moved) break;
            }
        }
    }

    /**
     * Setting the target to the current position keeps the walker from heading off again. States 2
     * and 4 survive the stop.
     */
    public void stopMoving() {
        velocityY = 0;
        velocityX = 0;
        targetX = x;
        targetY = y;
        if (state != 2 && state != 4) state = 0;
    }

    /**
     * Replaces any running Animator and puts the actor into state 2 after stopping its walk.
     */
    public final void onSkillHit(Path gfxInfo, ObjectList defObjects) {
        animator = new Animator(gfxInfo, this, defObjects);
        stopWalk();
        state = 2;
    }

    /**
     * The effect is queued in buffs as a UnitMover instead of being applied at once. The target,
     * if there is one, is activated first.
     */
    public void onSkillAttempt(Path gfxInfo, ObjectList defObjects) {
        if (target != null) target.activate();
        buffs.add(new UnitMover(this, defObjects, gfxInfo));
    }

    public void moveHorizontal() {
        // Checked once every 75 frames, shifted per actor by jitterSeed, and it fires only when
        // nextIntBelow(3) returns 0. It needs a target and must not be in state 2. It sets the
        // walk target to a random jitterOffsets entry and skips the alert count for that frame.
        if ((PirateWarCanvas.frameCounter + jitterSeed) % 75 == 0 && MathUtil.nextIntBelow(3) == 0 && state != 2
                && target != null) {
            int entry = MathUtil.nextIntBelow(Actor.jitterOffsets.length);
            targetX = Actor.jitterOffsets[entry][0];
            targetY = Actor.jitterOffsets[entry][1];
            return;
        }
        ++alertTimer;
        // The check fires on the 81st counted call, and only for actors that have skillIds.
        if (alertTimer > 80 && skillIds != null) {
            alertTimer = 0;
            // The walk target is parked at the current position while the scan runs.
            targetX = x;
            targetY = y;
            ObjectList seen = new ObjectList();
            for (int i = 0; i < World.entities.size(); ++i) {
                Actor other = (Actor) World.entities.get(i);
                // Only actors of kind 1 within GameData.sightRange qualify, and the actor itself
                // is not excluded by any check.
                if (Actor.distanceBetween(x, y, other.x, other.y) < GameData.sightRange
                        && other.kind == 1) {
                    SpawnEntry info = new SpawnEntry(other.typeId, other.kind);
                    // Example: maxHp 200 and hp 150 give setRange(20, 130).
                    info.setRange(other.maxHp / 10, other.hp - other.maxHp / 10);
                    seen.add(info);
                    // Skills rotate through skillIds. With three skills, index 2 moves to 3 and
                    // wraps back to 0.
                    onSkillAttempt(new Path((short) -1, skillIds[spawnIndex]), seen);
                    ++spawnIndex;
                    if (spawnIndex >= skillIds.length) spawnIndex = 0;
                    // Returns at the first match, so each check fires at most one skill.
                    return;
                }
            }
            return;
        }
    }

    /**
     * Runs the sequence selected by castTimer. hitPhase 0 is the approach and jump, hitPhase 1 is
     * what follows the landing, and state 5 marks the jump itself.
     */
    public final void onUpdateExtra() {
        if (castTimer == 1) {
            if (hitPhase == 0) {
                Mob mon;
                if (state != 5) {
                    ++hitCooldown;
                    // The jump starts within 48 pixels of the destination, or once the approach
                    // has lasted more than 40 calls, but only with no animSeq playing.
                    if (animSeq == null && (Actor.distanceBetween(x, y, burstCount, burstLimit) <= 48
                            || hitCooldown > 40)) {
                        // Splits the gap into six steps. A destination 60 pixels to the right
                        // gives velocityX 10.
                        velocityX = (burstCount - x) / 6;
                        velocityY = (burstLimit - y) / 6;
                        animTick = 0;
                        state = 5;
                        mirror = 2;
                        moveState = 2;
                        hitCooldown = 0;
                    }
                } else {
                    // Jump height by animTick: 5, 10, 12, 12, 7, 2. The actor then lands at
                    // animTick 6.
                    if (animTick < 2) {
                        jumpHeight = (animTick + 1) * 5;
                    } else if (animTick == 2 || animTick == 3) {
                        jumpHeight = 12;
                    } else if (animTick > 3) {
                        jumpHeight = 12 - (animTick - 3) * 5;
                    }
                    if (animTick == 6) {
                        // Snaps exactly onto the destination so the integer /6 velocity can't
                        // leave it short.
                        x = burstCount;
                        y = burstLimit;
                        targetX = x;
                        targetY = y;
                        jumpHeight = 0;
                        state = 0;
                        velocityX = 0;
                        velocityY = 0;
                        hitPhase = 1;
                        setHitbox(3, 3);
                        // Takes the first scene Mob with this typeId, makes it inactive and uses
                        // it as the companion. If there is none, onTimeout hides the actor.
                        for (int i = 0; i < World.sceneObjects.size(); ++i) {
                            mon = (Mob) World.sceneObjects.get(i);
                            if (mon.typeId == typeId) {
                                mon.active = false;
                                companion = mon;
                                break;
                            }
                        }
                        if (companion == null) {
                            onTimeout();
                        }
                    }
                    mirror = 2;
                    moveState = 2;
                }
            } else if (hitPhase == 1) {
                // hitCooldown was reset when the jump began, so the actor walks 120 pixels right
                // 20 calls after landing and times out at 50.
                ++hitCooldown;
                if (hitCooldown == 20) {
                    setTarget(x + 120, y);
                }
                if (hitCooldown == 50) {
                    onTimeout();
                }
            }
        } else if (castTimer == 2) {
            // Mode 2 leaves with the companion: it jumps at the destination and then walks back to
            // where onAdjust found it.
            if (hitPhase == 0) {
                if (state == 5) {
                    // Lands at animTick 5, one call earlier than mode 1, with the larger 7 by 7
                    // hitbox.
                    if (animTick == 5) {
                        jumpHeight = 0;
                        state = 0;
                        velocityX = 0;
                        velocityY = 0;
                        hitPhase = 1;
                        setHitbox(7, 7);
                        // facing and moveDir hold the position saved in onAdjust, so this sends
                        // the actor back.
                        setTarget(facing, moveDir);
                    } else if (animTick < 2) {
                        jumpHeight = (animTick + 1) * 5;
                    } else if (animTick == 2 || animTick == 3) {
                        jumpHeight = 12;
                    } else if (animTick > 3) {
                        jumpHeight = 12 - (animTick - 3) * 5;
                    }
                } else if (animSeq == null) {
                    ++hitCooldown;
                    // Starts the jump within 72 pixels, or after 10 approach calls, pushing down
                    // with velocityY 6.
                    if (Actor.distanceBetween(x, y, burstCount, burstLimit) <= 72
                            || hitCooldown >= 10) {
                        velocityX = 0;
                        velocityY = 6;
                        animTick = 0;
                        state = 5;
                        mirror = 2;
                        moveState = 2;
                        // The companion created in onAdjust goes back into the world as the jump
                        // starts.
                        if (companion != null) {
                            World.addObject(companion, true);
                            companion = null;
                        }
                    }
                }
            } else if (hitPhase == 1 && animSeq == null && Actor.distanceBetween(x, y, facing, moveDir) <= 48) {
                castTimer = 0;
            }
        } else if (castTimer == 3) {
            // Mode 3 mirrors mode 1 with a 72-pixel trigger, but the landing doesn't reset targetX
            // and targetY.
            if (hitPhase == 0) {
                Mob m2;
                if (state == 5) {
                    if (animTick < 2) {
                        jumpHeight = (animTick + 1) * 5;
                    } else if (animTick == 2 || animTick == 3) {
                        jumpHeight = 12;
                    } else if (jumpHeight > 3) {
                        jumpHeight = 12 - (animTick - 3) * 5;
                    }
                    if (animTick == 6) {
                        x = burstCount;
                        y = burstLimit;
                        jumpHeight = 0;
                        state = 0;
                        velocityX = 0;
                        velocityY = 0;
                        hitPhase = 1;
                        setHitbox(3, 3);
                        for (int i = 0; i < World.sceneObjects.size(); ++i) {
                            m2 = (Mob) World.sceneObjects.get(i);
                            if (m2.typeId == typeId) {
                                m2.active = false;
                                companion = m2;
                                break;
                            }
                        }
                        if (companion == null) {
                            onTimeout();
                        }
                    }
                    mirror = 2;
                    moveState = 2;
                } else {
                    ++hitCooldown;
                    if (animSeq == null && (Actor.distanceBetween(x, y, burstCount, burstLimit) <= 72
                            || hitCooldown > 40)) {
                        velocityX = (burstCount - x) / 6;
                        velocityY = (burstLimit - y) / 6;
                        animTick = 0;
                        state = 5;
                        mirror = 2;
                        moveState = 2;
                        hitCooldown = 0;
                    }
                }
            } else if (hitPhase == 1) {
                ++hitCooldown;
                if (hitCooldown == 20) {
                    setTarget(x + 120, y);
                }
                if (hitCooldown == 50) {
                    onTimeout();
                }
            }
        } else if (castTimer == 4) {
            // Mode 4 mirrors mode 2, but it jumps only within 48 pixels, with no cooldown
            // fallback, and rises with velocityY -12.
            if (hitPhase == 0) {
                if (state == 5) {
                    if (animTick < 2) {
                        jumpHeight = (animTick + 1) * 5;
                    } else if (animTick == 2 || animTick == 3) {
                        jumpHeight = 12;
                    } else if (jumpHeight > 3) {
                        jumpHeight = 12 - (animTick - 3) * 5;
                    }
                    if (animTick == 5) {
                        jumpHeight = 0;
                        state = 0;
                        velocityX = 0;
                        velocityY = 0;
                        hitPhase = 1;
                        setHitbox(7, 7);
                        setTarget(facing, moveDir);
                    }
                } else if (animSeq == null && Actor.distanceBetween(x, y, burstCount, burstLimit) <= 48) {
                    velocityX = 0;
                    velocityY = -12;
                    animTick = 0;
                    state = 5;
                    mirror = 2;
                    moveState = 2;
                    if (companion != null) {
                        World.addObject(companion, true);
                        companion = null;
                    }
                }
            } else if (hitPhase == 1 && animSeq == null && Actor.distanceBetween(x, y, facing, moveDir) <= 48) {
                castTimer = 0;
            }
        }
        // Counted on every call, whatever the mode.
        ++frameCount;
    }

    /**
     * Clears the state of the previous sequence, then sets up the destination for the new mode.
     * Modes 1 and 3 look it up from a scene Mob, and modes 2 and 4 take destX and destY.
     */
    public final void onAdjust(byte castTimer, int destX, int destY) {
        this.castTimer = castTimer;
        hitCooldown = 0;
        animSeq = null;
        hitPhase = 0;
        burstCount = 0;
        burstLimit = 0;
        frameCount = 0;
        if (this.castTimer == 1) {
            for (int i = 0; i < World.sceneObjects.size(); ++i) {
                Mob m = (Mob) World.sceneObjects.get(i);
                if (m.typeId == typeId) {
                    // Stands half a body width behind the Mob's facing side. For m.x 200 and
                    // halfWidth 16, this is 184 when moveState is 2, else 216.
                    burstCount = m.x - (m.moveState == 2 ? m.halfWidth : -m.halfWidth);
                    burstLimit = m.y;
                    break;
                }
            }
            // A zero in either coordinate is handled as if no Mob were found.
            if (burstCount != 0 && burstLimit != 0) {
                placeForMode();
            } else {
                onTimeout();
                // Clearing castTimer after onTimeout leaves onUpdateExtra with nothing to run.
                this.castTimer = 0;
            }
        } else {
            Mob m2;
            if (this.castTimer == 2) {
                burstCount = destX;
                burstLimit = destY;
                // The current position is saved as the return point checked in onUpdateExtra.
                facing = x;
                moveDir = y;
                y = burstLimit;
                // Teleports to 80 pixels left of the destination at the same height, and from
                // there the actor walks to it.
                x = burstCount - 80;
                // A fresh Mob copy with this actor's sprites becomes the companion. It stands in
                // for the first scene Mob of the same typeId, which is removed below, until the
                // jump adds it back.
                companion = new Mob(typeId, x, y, 0, (byte) mirror);
                companion.setSprites(frameIds, iconId);
                resetTarget3();
                for (int i = 0; i < World.sceneObjects.size(); ++i) {
                    m2 = (Mob) World.sceneObjects.get(i);
                    if (m2.typeId == typeId) {
                        World.sceneObjects.remove(m2);
                        break;
                    }
                }
                setHitbox(3, 3);
                swaySpeed = 4;
            } else if (this.castTimer == 3) {
                // Same lookup and placement as mode 1.
                for (int i = 0; i < World.sceneObjects.size(); ++i) {
                    m2 = (Mob) World.sceneObjects.get(i);
                    if (m2.typeId == typeId) {
                        burstCount = m2.x - (m2.moveState == 2 ? m2.halfWidth : -m2.halfWidth);
                        burstLimit = m2.y;
                        break;
                    }
                }
                if (burstCount != 0 && burstLimit != 0) {
                    placeForMode();
                } else {
                    onTimeout();
                    this.castTimer = 0;
                }
            } else if (this.castTimer == 4) {
                // Same setup as mode 2.
                burstCount = destX;
                burstLimit = destY;
                facing = x;
                moveDir = y;
                y = burstLimit;
                x = burstCount - 80;
                resetTarget3();
                companion = new Mob(typeId, x, y, 0, (byte) mirror);
                companion.setSprites(frameIds, iconId);
                for (int i = 0; i < World.sceneObjects.size(); ++i) {
                    m2 = (Mob) World.sceneObjects.get(i);
                    if (m2.typeId == typeId) {
                        World.sceneObjects.remove(m2);
                        break;
                    }
                }
                setHitbox(3, 3);
                swaySpeed = 4;
            }
        }
    }

    public final void releaseIfStale() {
        // Only outside mode 4, after more than 120 frames. Modes 1 and 3 time out; modes 2 and 4
        // put the companion back.
        if (companion != null && TileMap.mode != 4 && frameCount > 120) {
            if (castTimer == 1 || castTimer == 3) {
                onTimeout();
            } else if (castTimer == 2 || castTimer == 4) {
                setHitbox(7, 7);
                World.addObject(companion, true);
                companion = null;
                frameCount = 0;
            }
            // Once the condition holds, castTimer is cleared for any value, including ones outside
            // 1 to 4.
            castTimer = 0;
        }
    }

    /**
     * Points the walk target at the sequence destination.
     */
    public void resetTarget3() {
        targetX = burstCount;
        targetY = burstLimit;
    }

    /**
     * Only hides the actor by setting offScreen. The sequence state is left untouched.
     */
    public void onTimeout() {
        offScreen = true;
    }

    /**
     * For destination (184, 100), mode 1 aims at (160, 124) and mode 3 at (160, 52). Other modes
     * leave the target unchanged.
     */
    public void placeForMode() {
        if (castTimer == 1) {
            targetX = burstCount - 24;
            targetY = burstLimit + 24;
        } else if (castTimer == 3) {
            targetX = burstCount - 24;
            targetY = burstLimit - 48;
        }
    }

    /**
     * Sets the walk target without touching velocity or state.
     */
    public void setTarget(int targetX, int targetY) {
        this.targetX = targetX;
        this.targetY = targetY;
    }

    /**
     * Offers World.petButton only while mapPanel reports a valid tile, and returns null otherwise.
     */
    public final MenuItem getTooltip() {
        return PirateWarCanvas.mapPanel.isValidTile() ? World.petButton : null;
    }

    /**
     * Releases the table. Code that reads spawnRoutes after this gets null until cinitclone runs
     * again.
     */
    public static void clears() {
        spawnRoutes = null;
    }

    /**
     * Rebuilds the table from scratch, so calling it again replaces any earlier contents.
     */
    public static void cinitclone() {
        spawnRoutes = new short[][][]{{{4, 11}, {16, 10}, {24, 10}},
                {{9, 9}, {16, 7}, {23, 8}},
                {{11, 9}, {20, 8}, {16, 7}},
                {{7, 9}, {15, 13}, {24, 10}},
                {{11, 11}, {16, 9}, {21, 12}},
                {{10, 11}, {17, 10}, {23, 12}}};
    }
}
