/*
 * Drives a short-lived pickup or projectile actor that launches, then flies straight to its owner
 * or to a fixed HUD point before it disappears. The constructors set either a ballistic launch
 * with gravity (motionType 0) or a straight aimed path (motionType 1). While invulnTimer counts
 * down, tick moves the actor by moveDirX and moveDirY. When it reaches zero, tick plans a homing
 * flight of flightLength steps and then marks the actor offScreen. render and drawRideBadge pick
 * the sprite by objectType and play it as a strip animation when the sprite is tall enough. A
 * 60-second lifetime and a 40-tick invincibility window after onEffect run alongside.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.Screen;
import com.dorverio.onepiece.SpriteImage;

public final class Missile2
extends Actor {
    /**
     * Built lazily by drawRideBadge once the sprite has loaded, and used by render too.
     */
    private FrameImage animation = null;
    private boolean animReady = false;
    public int value;
    /**
     * Set when the HUD flight starts. From then on x is in screen coordinates and render draws
     * through drawRideBadge.
     */
    private boolean flyingToHud = false;
    private long spawnTime;
    private int lifetime;
    private int flightStep;
    /**
     * Counts the launch ticks left, and zero ends the launch. render also checks it to draw
     * hudImage13 only after the launch.
     */
    private int invulnTimer;
    private int flightLength;
    private int hitTimer;
    private byte motionType;
    private boolean homing;
    public static PositionRef defaultRef;

    public Missile2(short id, byte type, String name, int x, int y, short hitWidth, byte alignment) {
        this.objectId = id;
        this.objectType = type;
        this.name = name;
        // Both coordinates are clamped to a 48-pixel margin inside the map. For example, x = 10
        // becomes 48, and on a 640-wide map x = 630 becomes 592.
        if (x < 48) {
            x = 48;
        }
        if (x > PirateWarCanvas.mapPanel.pixelWidth - 48) {
            x = PirateWarCanvas.mapPanel.pixelWidth - 48;
        }
        if (y < 48) {
            y = 48;
        }
        if (y > PirateWarCanvas.mapPanel.pixelHeight - 48) {
            y = PirateWarCanvas.mapPanel.pixelHeight - 48;
        }
        this.x = x;
        this.y = y;
        this.hitWidth = hitWidth;
        this.alignment = alignment;
        this.height = -1;
        this.hitRadiusX = -1;
        // The launch has a random horizontal speed of magnitude 1 to 5 in either direction and an
        // upward speed of 3 to 10. tick adds 2 per step to the upward speed, so it rises and
        // falls.
        this.moveDirX = MathUtil.randomSigned(1, 5);
        this.moveDirY = - MathUtil.randomRange(3, 10);
        // The launch lasts 5 to 12 ticks before the homing logic in tick takes over.
        this.invulnTimer = MathUtil.randomRange(5, 12);
        this.walkSpeed = 16;
        this.swaySpeed = 4;
        this.spawnTime = PirateWarCanvas.frameTime;
        this.lifetime = 60;
        this.invincible = false;
        this.motionType = 0;
    }

    /**
     * The aimed variant travels in a straight line toward (aimX, aimY) at about walkSpeed pixels
     * per tick, with no gravity.
     */
    public Missile2(short id, byte type, String name, int x, int y, short hitWidth, byte alignment, int aimX, int aimY) {
        this.objectId = id;
        this.objectType = type;
        this.name = name;
        if (x < 48) {
            x = 48;
        }
        if (x > PirateWarCanvas.mapPanel.pixelWidth - 48) {
            x = PirateWarCanvas.mapPanel.pixelWidth - 48;
        }
        if (y < 48) {
            y = 48;
        }
        if (y > PirateWarCanvas.mapPanel.pixelHeight - 48) {
            y = PirateWarCanvas.mapPanel.pixelHeight - 48;
        }
        this.x = x;
        this.y = y;
        this.hitWidth = hitWidth;
        this.alignment = alignment;
        this.height = -1;
        this.hitRadiusX = -1;
        this.walkSpeed = 8;
        this.spawnTime = PirateWarCanvas.frameTime;
        this.lifetime = 60;
        this.invincible = false;
        this.motionType = 1;
        int dy = aimY - y;
        int dx = aimX - x;
        // Zero deltas are bumped to 1 so the step maths below never yields a zero-length move on
        // that axis.
        if (dy == 0) {
            dy = 1;
        }
        if (dx == 0) {
            dx = 1;
        }
        // For example, with dx = 80, dy = 60 and a distance of 100, steps = 100 / 8 = 12, so each
        // tick moves (6, 5). A target closer than walkSpeed gives 0 steps, which is raised to 1.
        int steps = Actor.hypot(dx, dy) / this.walkSpeed;
        if (steps == 0) {
            steps = 1;
        }
        int stepX = dx / steps;
        int stepY = dy / steps;
        // Integer division can't grow a step past its delta, so these guards only cap the case
        // where steps was forced to 1.
        if (MathUtil.abs(stepX) > MathUtil.abs(dx)) {
            stepX = dx;
        }
        if (MathUtil.abs(stepY) > MathUtil.abs(dy)) {
            stepY = dy;
        }
        // The launch lasts exactly as many ticks as the path has steps, so the actor ends near the
        // aim point.
        this.invulnTimer = steps;
        this.moveDirX = stepX;
        this.moveDirY = stepY;
    }

    public final void render(Graphics2 graphics2) {
        if (this.flyingToHud) {
            this.drawRideBadge(graphics2, Page.sharedResource.scrollX + this.x, this.y);
            return;
        }
        PositionRef positionRef = this.moveHorizontal();
        if (positionRef != null && positionRef.item != null) {
            // hitRadiusX starts at -1 in both constructors, so the sprite cell is measured once on
            // the first draw that finds it. The cell width is kept in hitRadiusX and the cell
            // height in height.
            if (this.hitRadiusX < 0) {
                this.height = SpriteImage.getCellHeight(positionRef.item.handle);
                this.hitRadiusX = SpriteImage.getCellWidth(positionRef.item.handle);
            }
            int drawY = this.y;
            if (this.invulnTimer <= 0) {
                graphics2.drawImage(GameHud.hudImage13, this.x, drawY - this.swayOffset / 10 - 4, 33);
            }
            if (this.animation != null) {
                // frameCounter / 3 % 10 gives a frame 0 to 9 that advances every 3 frames. Any
                // index past the strip's last frame shows frame 0. For example, with 6 frames,
                // index 8 draws frame 0.
                int frame = PirateWarCanvas.frameCounter / 3 % 10;
                this.animation.drawFrame(frame > this.animation.frameCount - 1 ? 0 : frame, this.x, this.y, 0, 3, graphics2);
            } else if (this.swayOffset / 10 != 0) {
                graphics2.drawRegion(positionRef.item, 0, 0, this.hitRadiusX, this.height + this.swayOffset / 10, 0, this.x, drawY, 33);
            } else {
                graphics2.drawImage(positionRef.item, this.x, drawY, 33);
            }
        }
        // In stance 1 the name and countdown come from drawInfo instead of the plain countdown
        // below.
        if (BattleHud.stance == 1) {
            byte tint = 0;
            if (this.objectType == 3) {
                tint = this.alignment;
            }
            this.drawInfo(graphics2, tint, 0);
            return;
        }
        if (this.idleFlag > 0) {
            // idleFlag is shown as "( n )" 18 pixels above the sprite's top, and tick lowers it
            // once per second.
            GameHud.drawOutlinedText(graphics2, new StringBuffer("( ").append(this.idleFlag).append(" )").toString(), this.x, this.y - this.jumpHeight - this.height - 18, 2, 6, 7);
        }
    }

    public final void drawRideBadge(Graphics2 graphics2, int drawX, int drawY) {
        int cellWidth;
        PositionRef positionRef = this.moveHorizontal();
        // animReady stays false until the sprite reference and image exist, so the check is
        // retried on each call until the sprite loads.
        if (!this.animReady) {
            PositionRef spriteRef = positionRef;
            Missile2 missile = this;
            if (spriteRef != null && spriteRef.item != null) {
                cellWidth = SpriteImage.getCellWidth(spriteRef.item.handle);
                // A strip at least twice as tall as wide is played as an animation
                if (SpriteImage.getCellHeight(spriteRef.item.handle) / 2 >= cellWidth) {
                    missile.animation = new FrameImage(spriteRef.item, cellWidth, cellWidth);
                }
                missile.animReady = true;
            }
        }
        if (positionRef != null && positionRef.item != null) {
            if (this.animation != null) {
                int frame = PirateWarCanvas.frameCounter / 3 % 10;
                this.animation.drawFrame(frame > this.animation.frameCount - 1 ? 0 : frame, drawX, drawY, 0, 3, graphics2);
                return;
            }
            // This runs only when height is exactly 0. The constructors set it to -1, so it only
            // helps once render has stored a zero height.
            if (this.height == 0) {
                this.height = SpriteImage.getCellHeight(positionRef.item.handle);
            }
            // The sprite is drawn at the given coordinates, which the caller supplies in screen
            // space during the HUD flight.
            graphics2.drawImage(positionRef.item, drawX, drawY, 3);
        }
    }

    public final void drawInfo(Graphics2 graphics2, byte tint, int mode) {
        // Nothing is drawn while layer 0 is disabled in the battle screen.
        if (BattleScreen.isLayerDisabled((byte)0)) {
            return;
        }
        if (mode == 0) {
            // The name is placed 18 pixels above the sprite top, taking jumpHeight and the
            // measured height into account. The countdown below sits 10 pixels higher so the two
            // don't overlap.
            GameHud.getTextStyleC(this.alignment).drawString(graphics2, this.name, this.x, this.y - this.jumpHeight - this.height - 18, 2);
        }
        if (this.idleFlag > 0) {
            GameHud.drawOutlinedText(graphics2, new StringBuffer("( ").append(this.idleFlag).append(" )").toString(), this.x, this.y - this.jumpHeight - this.height - 28, 2, 6, 7);
        }
    }

    public final void drawNameplate(Graphics2 graphics2, int drawX, int drawY) {
        // The text is offset 48 pixels right of the given point.
        GameHud.drawTextWithIcon(graphics2, this.name, drawX + 48, drawY, 1, this.alignment);
    }

    public final void tick() {
        // Once offScreen is set, nothing else in tick runs, so the actor stops moving and
        // counting.
        if (this.offScreen) {
            return;
        }
        if (this.invulnTimer > 0) {
            this.x += this.moveDirX;
            this.y += this.moveDirY;
            // Only the ballistic launch (motionType 0) gets gravity. The aimed launch keeps a
            // constant step.
            if (this.motionType == 0) {
                this.moveDirY = this.moveDirY + 2;
            }
            this.invulnTimer = this.invulnTimer - 1;
        }
        // The tutorial step is confirmed on each tick that invulnTimer sits at 0 while menuIndex
        // is 8, not only on the tick the launch ends.
        if (this.invulnTimer == 0 && BattleScreen.menuIndex == 8) {
            TutorialStep.confirm(false);
        }
        // In the homing flight the step is fixed at the moment it started, so a moving owner is
        // not tracked. After flightLength steps the actor is retired.
        if (this.homing) {
            this.flightStep = this.flightStep + 1;
            this.x += this.moveDirX;
            this.y += this.moveDirY;
            if (this.flightStep >= this.flightLength) {
                this.offScreen = true;
            }
        } else if (this.invulnTimer <= 0) {
            Missile2 missile;
            if (this.owner != null) {
                // Home in on the owner's centre
                missile = this;
                // The target is the owner's centre: its x, and half its height above its y.
                missile.targetX = missile.owner.x;
                missile.targetY = missile.owner.y - missile.owner.height / 2;
                int dx = missile.targetX - missile.x;
                int dy = missile.targetY - missile.y;
                if (dy == 0) {
                    dy = 1;
                }
                if (dx == 0) {
                    dx = 1;
                }
                // The step is worked out the same way as in the aimed constructor. The extra step
                // in flightLength lets the last truncated step still reach the target before
                // retirement.
                int steps = Actor.hypot(dx, dy) / missile.walkSpeed;
                if (steps == 0) {
                    steps = 1;
                }
                missile.moveDirX = dx / steps;
                missile.moveDirY = dy / steps;
                if (MathUtil.abs(missile.moveDirX) > MathUtil.abs(dx)) {
                    missile.moveDirX = dx;
                }
                if (MathUtil.abs(missile.moveDirY) > MathUtil.abs(dy)) {
                    missile.moveDirY = dy;
                }
                missile.flightStep = 0;
                missile.flightLength = steps + 1;
                missile.invulnTimer = 0;
                missile.homing = true;
            }
            // When image is also set, this branch runs after the owner branch and replaces its
            // path with the HUD path.
            if (this.image != null) {
                // Fly to a fixed point on the HUD, in screen coordinates
                missile = this;
                if (missile.image.side == 0) {
                    // The HUD target is 40 pixels left or 100 pixels right of Screen.baseX
                    // depending on image.side, at y = 60.
                    missile.targetX = Screen.baseX - 40;
                } else {
                    missile.targetX = Screen.baseX + 100;
                }
                missile.targetY = 60;
                // x becomes a screen coordinate here so it can be compared with the fixed HUD
                // target. render later adds scrollX back for drawing.
                missile.x -= Page.sharedResource.scrollX;
                int dx = missile.targetX - missile.x;
                int dy = missile.targetY - missile.y;
                if (dy == 0) {
                    dy = 1;
                }
                if (dx == 0) {
                    dx = 1;
                }
                int steps = Actor.hypot(dx, dy) / missile.walkSpeed;
                if (steps == 0) {
                    steps = 1;
                }
                missile.moveDirX = dx / steps;
                missile.moveDirY = dy / steps;
                if (MathUtil.abs(missile.moveDirX) > MathUtil.abs(dx)) {
                    missile.moveDirX = dx;
                }
                if (MathUtil.abs(missile.moveDirY) > MathUtil.abs(dy)) {
                    missile.moveDirY = dy;
                }
                missile.flightStep = 0;
                missile.flightLength = steps + 1;
                missile.invulnTimer = 0;
                missile.homing = true;
                missile.flyingToHud = true;
            }
        }
        // The invincibility set by onEffect lasts 41 ticks, counted by hitTimer, and then clears.
        if (this.invincible) {
            this.hitTimer = this.hitTimer + 1;
            if (this.hitTimer > 40) {
                this.invincible = false;
                this.hitTimer = 0;
            }
        }
        // frameTime is compared in milliseconds, so with lifetime 60 the actor is retired 60
        // seconds after it was built, whatever its flight state.
        if ((PirateWarCanvas.frameTime - this.spawnTime) / 1000L >= (long)this.lifetime) {
            this.offScreen = true;
        }
        if (TileMap.mode == 4) {
            this.updateCompanion();
        }
        // lastTime advances by exactly 1000 per decrement, so missed time is caught up one second
        // per tick rather than skipped.
        if (this.idleFlag > 0 && PirateWarCanvas.frameTime - this.lastTime > 1000L) {
            this.idleFlag--;
            this.lastTime += 1000L;
        }
    }

    public final void updateCompanion() {
        // On about one tick in 40 the sway direction is picked at random.
        if (MathUtil.nextIntBelow(40) == 0) {
            this.swaySpeed = MathUtil.nextIntBelow(2) == 0 ? 4 : -4;
        }
        // The sway is turned back at the ends, which keeps swayOffset roughly between -54 and +4
        // in steps of 4.
        if (this.swayOffset > 0 && this.swaySpeed > 0) {
            this.swaySpeed = -4;
        } else if (this.swayOffset < -50 && this.swaySpeed < 0) {
            this.swaySpeed = 4;
        }
        this.swayOffset += this.swaySpeed;
    }

    public final void onSpawn() {
        this.onEffect(2);
    }

    public final void onEffect(int n) {
        // An actor already retired sends nothing. Otherwise its id and type are sent on each call
        // and it turns invincible.
        if (!this.offScreen) {
            GamePacketSender.getInstance().sendFlaggedId(this.objectId, this.objectType);
            this.invincible = true;
        }
    }

    /**
     * Resolves the sprite by objectType. Any type not listed gives null, and render then skips
     * the sprite.
     */
    private PositionRef moveHorizontal() {
        // Type 99 uses the shared defaultRef, which clears sets back to null.
        if (this.objectType == 99) {
            return defaultRef;
        }
        if (this.objectType == 3) {
            return Assets2.lookup(this.hitWidth, Assets2.type3Cache, (short)3000);
        }
        if (this.objectType == 4) {
            return Assets2.lookup(this.hitWidth, Assets2.type4Cache, (short)2000);
        }
        if (this.objectType == 5) {
            return Assets2.lookup(this.hitWidth, Assets2.type5Cache, (short)6000);
        }
        if (this.objectType == 7) {
            return Assets2.lookup(this.hitWidth, Assets2.type7Cache, (short)6500);
        }
        if (this.objectType == 109) {
            return Assets2.lookup(this.hitWidth, Assets2.type109Cache, (short)23000);
        }
        return null;
    }

    public static void cinitclone() {
    }

    public static void clears() {
        defaultRef = null;
    }

    static {
        Static.regClass(77);
        cinitclone();
    }
}
