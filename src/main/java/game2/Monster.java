/*
 * On each onShow call a monster counts down timers, adopts queued MoveController entries into
 * equipBag, forces the death state when hp stays at zero, applies velocity and periodically asks
 * the server for data. Movement has three modes: moveTowardX wanders within leashRange of the
 * anchor point held in facing and knockback, moveTowardY wanders with no anchor, and isSpecialSkin
 * chases equipBag's target and fires onSend once within chaseRange. Death runs through die, which
 * sets actionState 4 and a fling velocity, then updateDead, which decays that fling and spawns
 * bullet 92 once fadeTicks reaches fadeDuration, then checkRespawn, which calls respawn after
 * waitFrames seconds. MonsterData templates are shared by all instances through the static
 * templateCache, keyed by the template id as a decimal string.
 */
package game2;

import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;
import com.dorverio.onepiece4.ObjectTable;

/**
 * actionState values used here are 0 idle with zero velocity, 1 walking, 2 after engage launches a
 * skill, and 4 dying or dead.
 */
public class Monster extends Creature2 {

    /**
     * Returned, widened to int, by getWeaponType.
     */
    public byte type;
    /** enemy attributes */
    public int dataId;
    /**
     * Base length in stateTicks of a wander phase; the wander methods compare against it, its half
     * or its third.
     */
    public int waitTicks;
    /**
     * Counts updateDead calls while dying; respawn resets it to zero.
     */
    public int fadeTicks;
    /**
     * When fadeTicks reaches this, updateDead spawns bullet 92 and sets flyDone; die and respawn
     * set it to 10.
     */
    public int fadeDuration;
    /**
     * One-in-N odds used by moveTowardX away from the player to switch between walking and idling;
     * 24 gives about a 4 percent chance per call.
     */
    public int idleChance = 24;
    /**
     * Radius around the anchor point (facing, knockback) that moveTowardX steers back inside; past
     * one and a half times this, the monster is recalled to the anchor.
     */
    public int leashRange;
    /**
     * At or under this distance from equipBag's target, isSpecialSkin fires onSend instead of
     * pathing.
     */
    public int chaseRange;
    /**
     * Drops by 3 on each updateDead call while positive; when it reaches zero with
     * knockbackStrength above 2, strength drops by 2, the timer refills to it, and each fling
     * velocity shrinks one unit toward zero.
     */
    public int knockbackTimer;
    private int knockbackStrength;
    /**
     * GameCanvas.lastTime when the death state was entered; checkRespawn measures whole seconds
     * from it.
     */
    private long deathTime;
    /**
     * Calls spent in the current actionState; reset to 0 at each state switch.
     */
    private long stateTicks;
    /**
     * While positive, moveTowardX holds the monster idle and decrements it once per call.
     */
    private long pauseTicks;
    
    /**
     * Must be non-null for getSlotSprite, so cinitclone has to run again after clears.
     */
    public static ObjectTable templateCache;
    
    // target & chase
    public boolean targetLocked = false;
    public boolean active = false;
    /**
     * Compared with GameCanvas.lastTime minus targetSetTime, so it uses the units of lastTime,
     * which elsewhere is divided by 1000 to get seconds.
     */
    public int pursuitTimeout;
    private long targetSetTime;
    /**
     * Particle trail entries aged and expired by updateProjectiles.
     */
    public ObjectList projectiles = new ObjectList();
    /**
     * Sprites stepped by tick and painted at the monster's position by drawEffects.
     */
    private ObjectList effects9 = new ObjectList();
    
    /** other counter/timers */
    private int idleCounter = 0;

    static {
        // Runs before any instance exists, so templateCache is ready for the first spawn or
        // getSlotSprite call.
        Static.regClass(26);
        cinitclone();
    }

    public static void cinitclone() {
        new ObjectList();
        templateCache = new ObjectTable();
    }

    public Monster() {
    }

    /**
     * The spawn point becomes both the move target and the home point, on team 1.
     */
    public Monster(short typeId, int x, int y) {
        this.typeId = typeId;
        targetX = x;
        targetY = y;
        homeX = x;
        homeY = y;
        teamId = 1;
    }
    
    /**
     * Returns null until the enemyId template is loaded; getSlotSprite has queued a server request
     * by then, so a later call can succeed. Element 1 yields Monster3, any other element Fighter2.
     */
    public static Monster spawn(short spriteId, int x, int y, short enemyId) {
        final MonsterData data;
        if ((data = getSlotSprite((int) enemyId)) != null && data.loaded) {
            if (data.element == 1)
                return new Monster3(spriteId, x, y, data);
            return new Fighter2(spriteId, x, y, data);
        }
        return null;
    }
    
    /**
     * Draws a three-frame looping icon for subType 1 or 2; the frame is (subType-1)*3 plus
     * frameCounter/3 mod 3, so subType 2 at frameCounter 7 draws frame 3+2=5. Skin 1 shifts it 2
     * pixels, or -2 when facingDir is 2.
     */
    public final void drawStatus(Graphics2 g, int offsetY) {
    	if (this.hidden) return;
        
    	if (this.subType == 1 || this.subType == 2) {
            int dx = 0;
            if (this.skinId == 1) {
                dx = 2;
                if (this.facingDir == 2) dx = -dx;
            }
            PanelRenderer.effectSheet.draw((this.subType - 1) * 3 + GameCanvas.frameCounter / 3 % 3, 
            								posX + dx, posY + offsetY, 
            								0, 3, g);
        }
    }

    @Override
    public void onShow() {
        // Stops at -1, since only values of 0 or more are decremented.
        if (this.idleTimer >= 0) {
            --this.idleTimer;
        }
        
        // Brings the state into line with flyDone if something set flyDone without entering state
        // 4.
        if (this.flyDone && this.actionState != 4) {
            this.actionState = 4;
            this.deathTime = GameCanvas.lastTime;
        }
        
        // update target
        if (this.equipBag == null) {
            this.pollTarget();
        }
        
        // After 21 such calls the death state is forced, deathTime is stamped and the counter
        // resets.
        if (this.hp <= 0) {
            if (this.actionState != 4) {
                ++this.idleCounter;
            }
            if (this.idleCounter > 20) {
                this.actionState = 4;
                this.deathTime = GameCanvas.lastTime;
                this.idleCounter = 0;
            }
        }
        
        // Velocity is applied before the AI updates below, so changes they make take effect on the
        // next call.
        this.posX += this.velX;
        this.posY += this.velY;
        
        MonsterData data;

        // Runs on every 20th frame, once the elapsed time since activatedAt is over 5 whole
        // seconds, at least 6000 units of lastTime; restamping activatedAt restarts the interval.
        if (!this.canRaid && GameCanvas.frameCounter % 20 == 0
                && (GameCanvas.lastTime - this.activatedAt) / 1000L > 5L) {
            this.activatedAt = GameCanvas.lastTime;
            ServerPacketSender.getInstance().sendObjectId(this.typeId);
        }
        
        // getSlotSprite also queues a request when the template is missing or stale, so onMessage
        // only sees loaded data.
        if (!this.isLocked && GameCanvas.frameCounter % 20 == 0
                && (data = getSlotSprite(this.dataId)).loaded) {
            this.onMessage(data);
        }
        
        this.updateEffects();
        this.updateAttacks();
        this.updateSpeech(this.hoverHeight);

    }
    
    /**
     * Acts only in states 0 and 1. Within three times Config.detectRange it turns toward the
     * player (direction 2 when the player is to the right); when idle and closer than 24 it sets
     * targetX 24 pixels away from the player's side.
     */
    public final void faceTarget() {
        if (this.actionState == 1 || this.actionState == 0) {
        	
            final int distance;
            if ((distance = distanceBetween(this.posX, this.posY, WorldScene.gameState.posX, WorldScene.gameState.posY)) < Config.detectRange * 3) {
                if (this.posX < WorldScene.gameState.posX) {
                    this.facingDir = 2;
                }
                else {
                    this.facingDir = 0;
                }
            }
            if (distance < 24 && this.actionState == 0) {
                if (this.posX < WorldScene.gameState.posX) {
                    this.targetX = this.posX - 24;
                }
                else {
                    this.targetX = this.posX + 24;
                }
            }
        }
    }
    
    /**
     * Each particle is removed when age/2 exceeds 2, that is at age 6; i is decremented after
     * removal so the element that shifts into slot i is not skipped.
     */
    public final void updateProjectiles() {

        for (int i = 0; i < projectiles.size(); i++) {
            final Particle particle = (Particle) projectiles.get(i);
            particle.age++;
            if (particle.age / 2 > 2) {
                projectiles.remove(particle); i--;
            }
        }
        
        // trail particles while moving
        if (Config.effectMode == 4 && !GameCanvas.lowGraphics 
        		&& actionState == 1 && frameTick % 3 == 0) {
        	final Particle newParticle = new Particle(posX + velX, posY + velY);
        	newParticle.variant = ((moveDir == 2)? 2 : 0);
        	projectiles.add(newParticle);
        }

    }
    
    /**
     * In zone 1, every 300th frame fires bullet 111 from the monster with its typeId, team and
     * direction.
     */
    public final void tick() {
    	
    	if (zoneId == 1) {
            if (GameCanvas.frameCounter % 300 == 0) {
                WorldScene.spawnTimedBullet(
                		(short)111, 0, posX, posY, 
                		typeId, teamId, 
                		(byte)moveDir, this, 0);
            }
        }

        for (int i = 0; i < effects9.size(); i++) {
            final Sprite sprite = (Sprite) effects9.get(i);
            sprite.step();
        }
    }
    
    /**
     * Takes the oldest queued MoveController, makes its target the partner, stops motion and
     * stamps targetSetTime for the pursuitTimeout check in isSpecialSkin. Unless targetLocked is
     * set, moveSet replaces the move parameters and onSend fires at once.
     */
    public final void pollTarget() {
        if (this.effects.size() > 0) {
            this.equipBag = (MoveController) this.effects.get(0);
            this.partner = this.equipBag.target;
            this.clearMotion();
            this.effects.removeAt(0);
            this.targetSetTime = GameCanvas.lastTime;
            if (!this.targetLocked) {
                this.equipBag.moveParams = this.moveSet;
                this.onSend(this.equipBag.moveParams, this.equipBag.path);
            }
        }
    }
    
    /**
     * On a miss it caches an unloaded MonsterData stamped with the current time and sends a kind 1
     * request. On any lookup where the stamp is more than 20 whole seconds old, the request is
     * sent again. The result is never null, so callers test loaded.
     */
    public static MonsterData getSlotSprite(int templateId) {
        MonsterData data;
        if ((data = (MonsterData) templateCache.get("" + templateId)) == null) {
            (data = new MonsterData(templateId)).timestamp = GameCanvas.lastTime;
            templateCache.put("" + templateId, data);
            ServerPacketSender.getInstance().sendQuantity((byte) 1, (short) templateId);
        }
        if ((GameCanvas.lastTime - data.timestamp) / 1000L > 20L) {
            ServerPacketSender.getInstance().sendQuantity((byte) 1, (short) templateId);
        }
        return data;
    }
    
    /**
     * Past 1.5 times leashRange from the anchor (60 with leashRange 40), the monster jumps to the
     * anchor if neither it nor the anchor is in view, otherwise it walks there through
     * updateChase. Inside that radius, while in view, it alternates idling and walking at random
     * odds, faces the player within 50, and steers home once past leashRange.
     */
    public final void moveTowardX() {
        if (distanceBetween(this.posX, this.posY, this.facing, this.knockback) > this.leashRange + this.leashRange / 2) {
            if (!isInViewOf(this) && !isInView(this.facing, this.knockback, this.viewRangeX, this.hitHeight)) {
                this.posX = this.facing;
                this.posY = this.knockback;
                this.targetX = this.facing;
                this.targetY = this.knockback;
                return;
            }
            this.targetX = this.facing;
            this.targetY = this.knockback;
            this.updateChase();
            return;
        }
        else {
            if (isInViewOf(this) || isInView(this.facing, this.knockback, this.viewRangeX, this.hitHeight)) {

                ++this.stateTicks;
                if (this.actionState == 4) {
                    return;
                }
                // An active pause overrides every other choice this call.
                if (this.pauseTicks > 0L) {
                    this.stateTicks = 0L;
                    this.actionState = 0;
                    this.velX = (this.velY = 0);
                    --this.pauseTicks;
                }
                else if (distanceBetween(this.posX + this.velX, this.posY + this.velY, WorldScene.gameState.posX, WorldScene.gameState.posY)
                        < 50) {
                    if (this.actionState == 1) {
                        if ((this.stateTicks > this.waitTicks / 3 && MathUtil.randomBelow(20) == 0)
                                || distanceBetween(this.posX + this.velX, this.posY + this.velY, this.facing, this.knockback) >= this.leashRange - this.maxSpeedX) {
                            this.stateTicks = 0L;
                            this.actionState = 0;
                            this.velX = (this.velY = 0);
                            if (this.posX > WorldScene.gameState.posX) {
                                this.moveDir = 0;
                            }
                            else {
                                this.moveDir = 2;
                            }
                        }
                    }
                    else if (this.actionState == 0 || MathUtil.randomBelow(30) == 0) {
                        this.velX = (this.velY = 0);
                        if (this.stateTicks > this.waitTicks) {
                            this.stateTicks = 0L;
                            this.actionState = 1;
                            this.moveDir = MathUtil.randomBelow(4);
                            this.getSpriteFor(this.maxSpeedX - 2);
                        }
                        if (this.posX > WorldScene.gameState.posX) {
                            this.moveDir = 0;
                        }
                        else {
                            this.moveDir = 2;
                        }
                    }
                }
                else if (this.actionState == 1) {
                    // Away from the player the walk ends after half of waitTicks at
                    // 1-in-idleChance odds, or at the same leash-edge test as above.
                    if ((this.stateTicks > this.waitTicks / 2 && MathUtil.randomBelow(this.idleChance) == 0)
                            || distanceBetween(this.posX + this.velX, this.posY + this.velY, this.facing, this.knockback) >= this.leashRange - this.maxSpeedX) {
                        this.stateTicks = 0L;
                        this.actionState = 0;
                        this.velX = (this.velY = 0);
                    }
                }
                else if (this.actionState == 0) {
                    this.velX = (this.velY = 0);
                    // Either condition restarts walking, so an idle spell can end early at
                    // 1-in-idleChance odds.
                    if (this.stateTicks > this.waitTicks / 2 || MathUtil.randomBelow(this.idleChance) == 0) {
                        this.stateTicks = 0L;
                        this.actionState = 1;
                        this.moveDir = MathUtil.randomBelow(4);
                        this.getSpriteFor(this.maxSpeedX);
                    }
                }
                // Steers back along the axis with the larger gap; an offset of (+30, -10) from the
                // anchor picks direction 0 and so a negative velX.
                if (distanceBetween(this.posX, this.posY, this.facing, this.knockback) > this.leashRange) {
                    if (MathUtil.abs(this.posX - this.facing) > MathUtil.abs(this.posY - this.knockback)) {
                        if (this.posX > this.facing) {
                            this.moveDir = 0;
                        }
                        else {
                            this.moveDir = 2;
                        }
                    }
                    else if (this.posY > this.knockback) {
                        this.moveDir = 1;
                    }
                    else {
                        this.moveDir = 3;
                    }
                    this.getSpriteFor(this.maxSpeedX);
                }
            }
            else {
                // Out of view, the monster snaps straight to the anchor instead of wandering.
                this.posX = this.facing;
                this.posY = this.knockback;
                this.targetX = this.facing;
                this.targetY = this.knockback;
            }
            return;
        }
    }
    
    /**
     * Speed n goes on moveDir's main axis, negative for directions 0 and 1, with a drift from
     * MathUtil.randomNonZero(3) on the other axis; a drift over 1 in size lowers n by one. For
     * example, direction 1 with n 4 and drift 2 gives velY -3 and velX 2. moveDir then becomes 2
     * for positive velX and 0 otherwise.
     */
    private void getSpriteFor(int n) {
        final int drift = MathUtil.randomNonZero(3);
        if (MathUtil.abs(drift) > 1) {
            --n;
        }
        switch (this.moveDir) {
            default: {
                break;
            }
            case 0: {
                this.velY = drift;
                this.velX = -n;
                break;
            }
            case 1: {
                this.velY = -n;
                this.velX = drift;
                break;
            }
            case 2: {
                this.velY = drift;
                this.velX = n;
                break;
            }
            case 3: {
                this.velY = n;
                this.velX = drift;
                break;
            }
        }
        // A zero velX can turn the step into an idle spell, at 1-in-3 odds.
        if (this.velX == 0 && MathUtil.randomBelow(3) == 0) {
            this.stateTicks = 0L;
            this.actionState = 0;
            this.velX = (this.velY = 0);
        }
        if (this.velX > 0) {
            this.moveDir = 2;
            return;
        }
        this.moveDir = 0;
    }
    
    /**
     * Wandering with no anchor: a walk ends once stateTicks exceeds waitTicks or at 1-in-16 odds,
     * then turns toward the partner if there is one. Idling resumes walking after half of
     * waitTicks or at 1-in-12 odds. States other than 0 and 1 only advance stateTicks.
     */
    public final void moveTowardY() {
    	
    	++this.stateTicks;
        if (this.actionState == 4) {
            return;
        }
        
        if (this.actionState == 1) {
            if (this.stateTicks > this.waitTicks || MathUtil.randomBelow(16) == 0) {
                this.stateTicks = 0L;
                this.actionState = 0;
                this.velX = (this.velY = 0);
                if (this.partner != null) {
                    if (this.posX > this.partner.posX) {
                        this.moveDir = 0;
                        return;
                    }
                    this.moveDir = 2;
                }
            }
            return;
        }
        else {
            if (this.actionState == 0) {
                this.velX = (this.velY = 0);
                if (this.stateTicks > this.waitTicks / 2 || MathUtil.randomBelow(12) == 0) {
                    this.stateTicks = 0L;
                    this.actionState = 1;
                    this.moveDir = MathUtil.randomBelow(4);
                    this.applyVelocity(this.maxSpeedX);
                }
            }
            return;
        }
    }
    
    /**
     * Once pursuitTimeout has passed since targetSetTime, it fires moveSet through onSend instead
     * of chasing. A null target drops the controller; within chaseRange it fires onSend; otherwise
     * it aims at the target and paths only when at least 4 pixels off on either axis.
     */
    public final void isSpecialSkin() {
    	
        if (this.equipBag != null) {
            if (GameCanvas.lastTime - this.targetSetTime > this.pursuitTimeout) {
                this.equipBag.moveParams = this.moveSet;
                this.onSend(this.equipBag.moveParams, this.equipBag.path);
                return;
            }
            if (this.equipBag.target == null) {
                this.equipBag = null;
                return;
            }
            this.targetX = this.equipBag.target.posX;
            this.targetY = this.equipBag.target.posY;
            if (distanceBetween(this.posX + this.velX, this.posY + this.velY, this.equipBag.target.posX, this.equipBag.target.posY)
                    <= this.chaseRange) {
                this.onSend(this.equipBag.moveParams, this.equipBag.path);
                return;
            }
            if (MathUtil.abs(this.posX - this.targetX) >= 4 || MathUtil.abs(this.posY - this.targetY) >= 4) {
                this.updatePathing();
            }
        }
    }
    
    /**
     * Frames play until next returns -1. The animator is then dropped and a queued move is pulled;
     * with no animator, or nothing queued, the monster goes idle and stops.
     */
    public final void updateAnimator() {
        if (this.animator != null) {
            final int next;
            if ((next = this.animator.next()) != -1) {
                this.frame = next;
                return;
            }
            this.animator = null;
            if (this.equipBag == null) {
                this.pollTarget();
            }
            if (this.equipBag != null) {
                return;
            }
        }
        this.actionState = 0;
        this.stopMoving();
    }
    
    /**
     * The new position is chosen before the queues are cleared. The call also resets every death,
     * fling and timer field, so updateDead and checkRespawn treat the monster as alive, and
     * refills hp to maxHp. resetTargets runs only for skin 0.
     */
    public final void respawn() {
        this.collectItems();
        this.targetLocked = false;
        this.partner = null;
        this.dead = false;
        
        this.effects.clear();
        this.hitEffects.clear();
        this.attacks.clear();
        
        this.restoreSlots();
        if (this.skinId == 0) {
            this.resetTargets();
        }
        
        this.fadeTicks = 0;
        this.idleTimer = -1;
        this.attackTimer = 0;
        this.fadeDuration = 10;
        this.idleCounter = 0;
        this.frameTick = 0;
        this.actionState = 0;
        this.stateTicks = 0L;
        this.flyDone = false;
        this.flyVelX = 0;
        this.flyDriftY = 0;
        this.hp = this.maxHp;
        this.knockbackStrength = 0;
        this.knockbackTimer = 0;
    }
    
    /**
     * Accepts the first of up to 15 random spots within randomNonZero(48) of the anchor whose
     * walkableAt result is neither 1 nor -1. If none qualifies, the 16th pass ends on the anchor
     * whatever its tile.
     */
    public void collectItems() {
        int tileId;
        int found;
        int tries = found = 0;
        do {
            this.posX = this.facing + MathUtil.randomNonZero(48);
            this.posY = this.knockback + MathUtil.randomNonZero(48);
            if ((tileId = GameCanvas.tileMap.walkableAt(this.posX, this.posY)) != 1 && tileId != -1) {
                found = 1;
            }
            // give up after 15 tries and stay on the home point
            if (++tries > 15) {
                found = 1;
                this.posX = this.facing;
                this.posY = this.knockback;
            }
        } while (found == 0);
    }
    
    /**
     * Only before flyDone is set, the monster moves by its fling velocity. With strength and timer
     * both 6, the timer falls 6, 3, 0, then strength and timer become 4 and each velocity loses
     * one unit. With no timer running, velocities halve by arithmetic shift, which leaves -1 at
     * -1.
     */
    public final void updateDead() {

        if (this.actionState == 4) {
            ++this.fadeTicks;
            if (!this.flyDone) {
                this.posX += this.flyVelX;
                this.posY += this.flyDriftY;
                if (this.knockbackTimer > 0) {
                    this.knockbackTimer -= 3;
                    if (this.knockbackTimer <= 0 && this.knockbackStrength > 2) {
                        this.knockbackStrength -= 2;
                        this.knockbackTimer = this.knockbackStrength;
                        
                        if (MathUtil.abs(this.flyVelX) > 1) {
                            this.flyVelX -= this.flyVelX / MathUtil.abs(this.flyVelX);
                        }
                        if (MathUtil.abs(this.flyDriftY) > 1) {
                            this.flyDriftY -= this.flyDriftY / MathUtil.abs(this.flyDriftY);
                        }
                    }
                }
                else {
                    this.flyVelX >>= 1;
                    this.flyDriftY >>= 1;
                }
                // flyDone makes this spawn happen once; bullet 92 appears at half the hit height
                // above posY.
                if (this.fadeTicks >= this.fadeDuration) {
                    WorldScene.spawnBullet((short)92, 0, this.posX, this.posY - this.hitHeight / 2, (byte)this.moveDir, this);
                    this.flyDone = true;
                }
            }
        }
    }
    
    /**
     * Checked every 10th frame while dead. With positive waitFrames it respawns once flyDone is
     * set and more than waitFrames whole seconds have passed, so waitFrames 3 needs at least 4000
     * units of lastTime. Otherwise it sets fallen.
     */
    public final void checkRespawn() {
        if (this.actionState == 4) {
            if (GameCanvas.frameCounter % 10 == 0) {
                if (this.waitFrames > 0) {
                	if (this.flyDone && (GameCanvas.lastTime - deathTime) / 1000L > waitFrames) {
                        respawn();
                	}
                } else {
                    this.fallen = true;
                }
            }
            if (this.speech != null) {
                this.speech = null;
            }
        }
    }
    
    /**
     * Fires only when the controller, its parameters and its path are all set, then enters state 2
     * and releases the controller.
     */
    public void engage() {
        if (this.equipBag != null && this.equipBag.moveParams != null && this.equipBag.path != null) {
            WorldScene.spawnSkill(this.equipBag.moveParams, this, this.equipBag.path);
            this.actionState = 2;
            this.frameTick = 0;
            this.equipBag = null;
        }
    }
    
    /**
     * Enters state 4 and fires moveSet along the path of the current controller and of each queued
     * one, emptying the queue. With a shooter and a nonzero skin the superclass handles the rest.
     * With skin 0, the fling points away from the creature found by the shooter's typeId on team
     * 0.
     */
    public final void die(Creature2 shooter) {
        this.fadeDuration = 10;
        this.hp = 0;
        this.actionState = 4;
        this.deathTime = GameCanvas.lastTime;

        this.resetTargets();

        if (this.equipBag != null && this.equipBag.path != null && this.moveSet != null) {
            WorldScene.spawnSkill(this.moveSet, this, this.equipBag.path);
        }
        while (0 < this.effects.size()) {
            this.equipBag = (MoveController)this.effects.get(0);
            if (this.equipBag != null && this.equipBag.path != null && this.moveSet != null) {
                WorldScene.spawnSkill(this.moveSet, this, this.equipBag.path);
            }
            this.effects.remove(this.equipBag);
        }
        this.equipBag = null;
        
        if (shooter != null) {
			if (this.skinId != 0) {
				super.die(shooter);
				return;
			}
			
			int relX = 0;
			int relY = 0;
			
			final short entityId = shooter.typeId;
			Creature2 target;
			if ((target = findByTypeAndTeam(entityId, (byte) 0)) != null && this != null) {
				relX = 0;
				relY = 0;
				if (target != null) {
					// The fling starts at twice the offset; each loop pass takes a component to
					// two thirds of itself, rounded toward zero (30 becomes 20, then 13), until
					// distance reports 20 or less.
					relX = this.posX - target.posX << 1;
					relY = this.posY - target.posY << 1;
					for (; distance(relX, relY) > 20; relX = (relX << 1) / 3,
							relY = (relY << 1) / 3)
						;
				}
				

				// Zero strength leaves knockbackTimer at 0, so updateDead halves the fling
				// velocity on each call.
				int strength = 0;
				int duration = 10;
				this.deathTime = GameCanvas.lastTime;
				this.actionState = 4;
				this.velX = 0;
				this.velY = 0;
				this.flyVelX = relX;
				this.flyDriftY = relY;
				this.knockbackTimer = strength;
				this.knockbackStrength = strength;
				this.fadeDuration = duration;
				this.flyDone = false;
			}
        	
        }
    }
    
	/**
	 * Ignores its arguments; engage launches equipBag's own parameters and path.
	 */
	public void onSend(AttackInfo atkInfo, ObjectList path) {
		engage();
	}
	
	/**
	 * Any active move is finished first. The new controller waits in effects for pollTarget, and
	 * targetLocked stops pollTarget from firing it at once.
	 */
	public final void onReceive(AttackInfo atkInfo, ObjectList path) {

        if (this.equipBag != null) {
            this.equipBag.finishMove();
        }
        this.effects.add(new MoveController(this, path, atkInfo));
        this.targetLocked = true;
	}
	
    /**
     * Acts on WorldScene.gameState, not this monster, and only while WorldScene.target is not in
     * state 4 and the tile map reports no allowed terrain.
     */
    public final void onStart() {
    	if (WorldScene.target.actionState == 4)
    		return;
    	
        if (!GameCanvas.tileMap.hasAllowedTerrain()) {
            WorldScene.gameState.collectItems();
        }
    }
    
    /**
     * Same guards as onStart; i becomes the speed passed to gameState's getSpriteFor.
     */
    public final void onTick(int i) {
    	if (WorldScene.target.actionState == 4)
    		return;
    	
        if (!GameCanvas.tileMap.hasAllowedTerrain()) {
            WorldScene.gameState.getSpriteFor(i);
        }
    }
    
    public final int getWeaponType() {
        return this.type;
    }
    
    public final void drawEffects(Graphics2 g) {
        for (int i = 0; i < effects9.size(); i++) {
            final Sprite sprite = (Sprite) effects9.get(i);
            sprite.paintAt(g, posX, posY);
        }
    }
    
    /**
     * Drops every cached template; getSlotSprite needs cinitclone to run before its next lookup.
     */
    public static void clears() {
		templateCache = null;
	}
    
}
