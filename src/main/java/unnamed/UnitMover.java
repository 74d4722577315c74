/*
 * Moves an owner actor into range of a target and then fires an order, a Path, at it. The
 * constructor resolves the target from the first SpawnEntry in path; begin and step are
 * alternative drivers called repeatedly that set destination points and share stepCount. Both end
 * in complete, which may reposition the two actors, sends the hero's action to the server and
 * calls owner.onSkillHit. done marks the mover finished, either after firing or when no target or
 * short route exists.
 */
package unnamed;

public class UnitMover
{

    private Actor owner;
    public Actor target;
    public com.dorverio.onepiece.ObjectList path;
    public Path order;
    public boolean done;
    /**
     * Set when the hero's route to the chosen spot is longer than 16 steps; the next step then
     * finishes without firing.
     */
    private boolean blocked;
    /**
     * Counts destination attempts; step fires once it reaches 2 and begin fires on its second
     * call.
     */
    private int stepCount;

    public UnitMover(Actor owner, com.dorverio.onepiece.ObjectList path, Path order)
    {
        done = false;
        blocked = false;
        stepCount = 0;
        this.owner = owner;
        this.path = path;
        this.order = order;
        // The first path entry identifies the target by kind and id, so path must hold at least
        // one entry.
        SpawnEntry entry = (SpawnEntry)this.path.get(0);
        target = Actor.findByKind((int)entry.kind, entry.id);
        // Only type 0 orders are checked for an immediate finish here; other types wait for begin
        // or step.
        if(order.type != 0)
            return;
        // If owner and target both cannot move and path is non-empty, a non-hero owner starts the
        // order and gets cooldown -1 while the hero just waits; in every other case the mover is
        // done at once.
        if(this.owner != null && !this.owner.canMove() && (this.path != null && this.path.size() != 0 || order.type == 3) && target != null && !target.canMove())
        {
            if(this.owner != BattleScreen.hero)
            {
                this.order.start();
                owner.cooldown = -1;
            }
            return;
        } else
        {
            done = true;
            return;
        }
    }

    public final void step()
    {
        // Non-zero order types fire straight away without moving.
        if(order.type != 0)
        {
            complete();
            return;
        }
        if(target != null && !blocked)
        {
            int distance = Actor.distanceBetween(owner.x, owner.y, target.x, target.y);
            int angle = MathUtil.atan2(owner.x - target.x, owner.y - target.y);
            // Fires when in range at an allowed angle with no walk animation running, or from the
            // third step on regardless of position.
            if((MathUtil.abs(distance) < order.range && isAngleAllowed(angle) && owner.animSeq == null) || stepCount >= 2)
            {
                complete();
                return;
            }
            stepCount++;
            int attempt = 0;
            int angleOffset = 0;
            int radius = 64;
            // The probe radius starts at 64 but stays 8 inside the range.
            if(64 > order.range - 8)
                radius = order.range - 8;
            int angleStep = 5;
            int spanShift = 0;
            // With a valid span entry the angle step is the two spans' sum over 12 and the shift
            // is half their difference; spans 30 and 30 give step 5 and shift 0.
            if(order.spanIndex < Path.angleSpans.length)
            {
                angleStep = Path.angleSpans[order.spanIndex][0] + Path.angleSpans[order.spanIndex][1];
                angleStep /= 12;
                spanShift = (Path.angleSpans[order.spanIndex][1] - Path.angleSpans[order.spanIndex][0]) / 2;
            }
            int baseAngle = spanShift + 360;
            // Probing starts on the owner's side of the target: 180 - shift when the owner is to
            // the left, 360 + shift otherwise.
            if(owner.x < target.x)
                baseAngle = 180 - spanShift;
            int tarX;
            int tarY;
            int tileKind;
            // Probe spots around the target, alternating the angle offset and switching sides after six tries
            do
            {
                // cos and sin are scaled by 1000, so multiplying by the radius and dividing by
                // 1000 gives a pixel offset.
                tarX = target.x + MathUtil.cos(MathUtil.normalizeAngle(baseAngle + angleOffset)) * radius / 1000;
                tarY = target.y + MathUtil.sin(MathUtil.normalizeAngle(baseAngle + angleOffset)) * radius / 1000;
                // Probing repeats while the tile under the spot has kind -1 or 1.
                tileKind = PirateWarCanvas.mapPanel.kindAtPixel(tarX, tarY);
                // Offsets after each probe run +1, -2, +3, -4, +5, -6 angle steps, fanning out
                // alternately on either side of the base angle.
                if(attempt % 2 == 0)
                    angleOffset = (attempt % 6 + 1) * angleStep;
                else
                    angleOffset = -((attempt % 6 + 1) * angleStep);
                attempt++;
                // After six probes the radius drops to 40 (or range - 8) and probing restarts on
                // the opposite side with no offset.
                if(attempt == 6)
                {
                    radius = 40;
                    if(40 > order.range - 8)
                        radius = order.range - 8;
                    if(baseAngle == 180 - spanShift)
                        baseAngle = spanShift + 360;
                    else
                        baseAngle = 180 - spanShift;
                    angleOffset = 0;
                }
                // Past twelve probes the spot at angle 0 is used whatever its tile, and the
                // owner's current walk is dropped.
                if(attempt > 12)
                {
                    tarX = target.x + MathUtil.cos(MathUtil.normalizeAngle(0)) * radius / 1000;
                    tarY = target.y + MathUtil.sin(MathUtil.normalizeAngle(0)) * radius / 1000;
                    owner.animSeq = null;
                    break;
                }
                // Every second probe widens the radius by half a tile while it stays below range -
                // 8 less half a tile.
                if(attempt % 2 == 0 && radius < order.range - 8 - TileMap.tileSize / 2)
                    radius += TileMap.tileSize / 2;
            } while(tileKind == -1 || tileKind == 1);
            // For the hero, the target is held idle for 10 and a tile path of at most 16 steps is
            // searched from the spot to the hero.
            if(owner == BattleScreen.hero)
            {
                target.idleDelay = 10;
                BattleScreen.hero.pathIndex = 0;
                BattleScreen.hero.pathStep = 0;
                BattleScreen.hero.targetX = BattleScreen.hero.x;
                BattleScreen.hero.targetY = BattleScreen.hero.y;
                BattleScreen.hero.pathReset = 0;
                // pathReset 1 records that a walk was already in progress when the new path
                // replaces it.
                if(BattleScreen.hero.animSeq != null)
                    BattleScreen.hero.pathReset = 1;
                BattleScreen.hero.animSeq = PirateWarCanvas.mapPanel.findPath(tarX / TileMap.tileSize, tarY / TileMap.tileSize, BattleScreen.hero.x / TileMap.tileSize, BattleScreen.hero.y / TileMap.tileSize, 16, BattleScreen.hero);
                // A path longer than 16 steps blocks the mover, so the next step finishes it
                // without firing.
                if(BattleScreen.hero.animSeq != null && BattleScreen.hero.animSeq.length > 16)
                {
                    blocked = true;
                    BattleScreen.hero.animSeq = null;
                    return;
                }
                // With no path the hero walks straight; within two walk-speed units it snaps to
                // the spot and fires at once, otherwise idleLock is set while it walks.
                if(BattleScreen.hero.animSeq == null)
                {
                    BattleScreen.hero.targetX = tarX;
                    BattleScreen.hero.targetY = tarY;
                    if(Actor.distanceBetween(BattleScreen.hero.x, BattleScreen.hero.y, BattleScreen.hero.targetX, BattleScreen.hero.targetY) < BattleScreen.hero.walkSpeed << 1)
                    {
                        BattleScreen.hero.x = tarX;
                        BattleScreen.hero.y = tarY;
                        complete();
                    } else
                    {
                        BattleScreen.hero.idleLock = true;
                    }
                }
                // moveState faces the hero: 0 when the spot is at or left of it, 2 when to the
                // right.
                if(tarX <= BattleScreen.hero.x)
                    BattleScreen.hero.moveState = 0;
                else
                    BattleScreen.hero.moveState = 2;
            } else
            {
                // Other owners are only given the spot as their destination.
                owner.targetX = tarX;
                owner.targetY = tarY;
            }
            return;
        } else
        {
            // No target, or blocked by a long route: finish without firing.
            done = true;
            return;
        }
    }




    /**
     * Accepts directions from target to owner that are roughly horizontal: with spans 30 and 30,
     * normalised angles from 150 to 210, from 330 up, or up to 30.
     */
    private boolean isAngleAllowed(int angle)
    {
        short defaultSpan = 30;
        short oppositeSpan = 30;
        if(order.spanIndex < Path.angleSpans.length)
        {
            defaultSpan = Path.angleSpans[order.spanIndex][0];
            oppositeSpan = Path.angleSpans[order.spanIndex][1];
        }
        return MathUtil.normalizeAngle(angle) <= defaultSpan + 180 && MathUtil.normalizeAngle(angle) >= 180 - oppositeSpan || MathUtil.normalizeAngle(angle) >= 360 - defaultSpan || MathUtil.normalizeAngle(angle) <= oppositeSpan;
    }

    public final void complete()
    {
        // Without an owner nothing can fire, so the mover just ends.
        if(owner == null)
        {
            done = true;
            return;
        }
        // Type 3 orders skip the close-range shuffle and the hero's server messages.
        if(order.type == 3)
        {
            owner.onSkillHit(order, path);
            done = true;
            return;
        }
        int i;
        // For type 0 outside map mode 4, a target within 32 pixels (48 for style 5 owners)
        // triggers a repositioning.
        if(order.type == 0 && TileMap.mode != 4 && target != null && ((i = Actor.distanceBetween(owner.x, owner.y, target.x, target.y)) <= 32 || i <= 48 && owner.styleId == 5))
            if(MathUtil.nextIntBelow(8) == 0)
            {
                if(owner.styleId == 5)
                    if(owner.x < target.x)
                    {
                        owner.x = target.x + 48;
                    } else
                    {
                        owner.x = target.x - 48;
                    }
                else if(owner.x < target.x)
                {
                    owner.x = target.x + 32;
                } else
                {
                    owner.x = target.x - 32;
                }
                owner.mirror = owner.mirror != 0 ? 0 : 2;
                BattleScreen.spawnEffect((short)56, 0, owner.x, owner.y, owner.typeId, owner.kind, (byte)owner.mirror, owner);
            } else
            if(owner.styleId == 5)
            {
                if(owner.x < target.x)
                    owner.x = target.x - 48;
                else
                    owner.x = target.x + 48;
            } else
            if(owner.x < target.x)
                target.x = owner.x + 32;
            else
                target.x = owner.x - 32;
        // Outside map mode 3 the hero plays the order's action, starts its skill cooldown and
        // reports the hit, with sendItemList for type 0 orders and sendItemListB for the rest.
        if(owner == BattleScreen.hero && TileMap.mode != 3)
        {
            BattleScreen.hero.playAction(order.actionId);
            Player.startCooldown(order.skillId, order.cooldown, order.group);
            if(order.type != 0)
            {
                if(target != null)
                    GamePacketSender.getInstance().sendItemListB(order.serverId, target.kind, path);
            } else
            {
                if(target != null)
                    GamePacketSender.getInstance().sendItemList(order.serverId, target.kind, path);
                // Category 0 orders bump Player.lastItemId and point the HUD flash at the new
                // value, restarting its counter.
                if(order.category == 0)
                {
                    BattleHud.flashIndex = ++Player.lastItemId;
                    BattleHud.flashCounter = 0;
                }
            }
        }
        // Every path that reaches here fires the order through onSkillHit and ends the mover.
        owner.onSkillHit(order, path);
        done = true;
    }

    /**
     * Two-call driver: the first call sets a destination and the second fires; type 2 walks to the
     * order's point, and other non-zero types fire at once.
     */
    public final void begin()
    {
        if(order.type != 0)
        {
            if(order.type == 2)
            {
                if(stepCount == 0)
                {
                    stepCount = 1;
                    owner.targetX = order.pointX;
                    owner.targetY = order.pointY;
                    return;
                }
                // If the owner is still 24 pixels or more from the point, effect 56 is spawned
                // there before firing.
                if(Actor.distanceBetween(owner.x, owner.y, order.pointX, order.pointY) >= 24)
                    BattleScreen.spawnEffect((short)56, 0, order.pointX, order.pointY, owner.typeId, owner.kind, (byte)owner.moveState, owner);
                complete();
                return;
            } else
            {
                complete();
                return;
            }
        }
        if(target == null)
        {
            done = true;
            return;
        }
        // Second call for type 0: fire, then stop the owner by targeting its own position.
        if(stepCount == 1)
        {
            complete();
            owner.targetX = owner.x;
            owner.targetY = owner.y;
            return;
        }
        int distance = Actor.distanceBetween(owner.x, owner.y, target.x, target.y);
        int angle = MathUtil.atan2(owner.x - target.x, owner.y - target.y);
        // Already in range at an allowed angle fires without moving.
        if(MathUtil.abs(distance) < order.range && isAngleAllowed(angle))
        {
            complete();
            return;
        } else
        {
            stepCount = 1;
            // Otherwise the owner heads to a point range - 5 from the target on a random side, 0
            // or 180 degrees: range 60 and a target at (300, 200) give (355, 200) or (245, 200).
            int side = 180;
            int radius = order.range - 5;
            if(MathUtil.nextIntBelow(2) == 0)
                side = 0;
            int destX = target.x + MathUtil.cos(MathUtil.normalizeAngle(side)) * radius / 1000;
            int destY = target.y + MathUtil.sin(MathUtil.normalizeAngle(side)) * radius / 1000;
            owner.targetX = destX;
            owner.targetY = destY;
            return;
        }
    }

    public UnitMover()
    {
    }

    /**
     * Returns a new i-by-2 int array with every entry zero.
     */
    public static int[][] allocPairs(int i, int j)
    {
        int ai[][] = new int[i][2];
        return ai;
    }
}
