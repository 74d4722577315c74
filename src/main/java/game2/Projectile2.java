/*
 * Moves an object over the map and then either flies it to a partner actor or hands it to a
 * screen-space HUD point, drawing it from an image picked by its kind. The first constructor gives
 * it a random arc that falls under gravity for launchSteps ticks, while the second aims it in a
 * straight line at a destination. onShow advances this motion and, once launchSteps reaches zero,
 * re-aims at partner or at a point chosen from sheet.side and flies for flightSteps before setting
 * removed. It is also removed after lifetime seconds. update draws it in the world, or as an icon
 * through drawWeaponIcon once toHud is set. onTick sends its id and kind to the server and starts
 * a flash.
 */
package game2;

import com.dorverio.onepiece4.GameConfig;
import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.SpriteImage;

public final class Projectile2
extends Actor {
    private long startTime;
    private int lifetime;
    private int flightTick;
    private int launchSteps;
    private int flightSteps;
    private int flashTicks;
    /**
     * 0 is the gravity arc of the first constructor; 1 is the straight line of the second.
     */
    private byte motion;
    public int value;
    private boolean flying;
    /**
     * Set at the HUD hand-off, after which x is screen-relative and update draws only the icon.
     */
    private boolean toHud = false;
    public static EntityHandle customHandle;
    private Sprite2 animation = null;
    /**
     * Makes the tall-sheet check in drawWeaponIcon run once, after an image is first available.
     */
    private boolean animationChecked = false;

    public Projectile2(short id, byte kind, String name, int x, int y, short spriteId, byte color) {
        this.id = id;
        this.kind = kind;
        this.name = name;
        // Both coordinates are clamped to a 48-pixel margin inside the map bounds, so the
        // object never spawns under the edge.
        if (x < 48) {
            x = 48;
        }
        if (x > GameCanvas.map.width - 48) {
            x = GameCanvas.map.width - 48;
        }
        if (y < 48) {
            y = 48;
        }
        if (y > GameCanvas.map.height - 48) {
            y = GameCanvas.map.height - 48;
        }
        this.x = x;
        this.y = y;
        this.spriteId = spriteId;
        this.color = color;
        // Negative size means not measured yet; update reads the cell size on its first draw.
        this.height = -1;
        this.width = -1;
        this.vx = MathUtil.randomBetween(1, 5);
        // Random rightward and upward speeds. onShow adds 2 to vy each launch step, so vy -6 over
        // 8 steps moves y by -6, -4, -2, 0, 2, 4, 6, 8: up, then back down.
        this.vy = - MathUtil.randomRange(3, 10);
        this.launchSteps = MathUtil.randomRange(5, 12);
        this.speed = 16;
        this.bobStep = 4;
        // onShow compares this against lifetime, given in seconds.
        this.startTime = GameCanvas.lastTime;
        this.lifetime = 60;
        this.flashing = false;
        this.motion = 0;
    }

    public Projectile2(short id, byte kind, String name, int x, int y, short spriteId, byte color, int destX, int destY) {
        this.id = id;
        this.kind = kind;
        this.name = name;
        if (x < 48) {
            x = 48;
        }
        if (x > GameCanvas.map.width - 48) {
            x = GameCanvas.map.width - 48;
        }
        if (y < 48) {
            y = 48;
        }
        if (y > GameCanvas.map.height - 48) {
            y = GameCanvas.map.height - 48;
        }
        this.x = x;
        this.y = y;
        this.spriteId = spriteId;
        this.color = color;
        this.height = -1;
        this.width = -1;
        this.speed = 8;
        this.startTime = GameCanvas.lastTime;
        this.lifetime = 60;
        this.flashing = false;
        this.motion = 1;
        // Zero deltas become 1 and steps is at least 1, so the divisions below cannot divide by
        // zero. If Actor.distance gives 100 for dx 100 and dy 1, then speed 8 gives 12 steps,
        // stepX 8 and stepY 0.
        int dy = destY - y;
        int dx = destX - x;
        if (dy == 0) {
            dy = 1;
        }
        if (dx == 0) {
            dx = 1;
        }
        int steps = Actor.distance(dx, dy) / this.speed;
        if (steps == 0) {
            steps = 1;
        }
        int stepX = dx / steps;
        int stepY = dy / steps;
        if (MathUtil.abs(stepX) > MathUtil.abs(dx)) {
            stepX = dx;
        }
        if (MathUtil.abs(stepY) > MathUtil.abs(dy)) {
            stepY = dy;
        }
        // The straight move runs for steps launch ticks without gravity, because motion is 1.
        this.launchSteps = steps;
        this.vx = stepX;
        this.vy = stepY;
    }

    @Override
    public final void update(Graphics2 graphics2) {
        if (this.toHud) {
            // Adds scrollX back to the screen-relative x set at the HUD hand-off.
            this.drawWeaponIcon(graphics2, Screen.instance.scrollX + this.x, this.y);
            return;
        }
        EntityHandle entityHandle = this.moveTowardX();
        if (entityHandle != null && (entityHandle.target) != null) {
            // Caches the image cell size on the first draw.
            if (this.width < 0) {
                this.height = SpriteImage.getCellHeight(entityHandle.target.image);
                this.width = SpriteImage.getCellWidth(entityHandle.target.image);
            }
            int drawY = this.y;
            // After launch, a drop mark is drawn under the object and raised by bobOffset / 10.
            if (this.launchSteps <= 0) {
                graphics2.drawImage(PanelRenderer.dropMarkImage, this.x, drawY - this.bobOffset / 10 - 4, 33);
            }
            if (this.animation != null) {
                // Frames cycle every 3 counter ticks through 10 slots, and slots past the sheet's
                // frame count show frame 0. A 6-frame sheet shows frames 0 to 5, then frame 0 for
                // four slots.
                int frame = GameCanvas.frameCounter / 3 % 10;
                this.animation.draw(frame > this.animation.frameCount - 1 ? 0 : frame, this.x, this.y, 0, 3, graphics2);
            } else {
                // updateBob keeps bobOffset in a band of about -54 to 4, so bob is 0 down to -5. A
                // negative bob draws the region |bob| rows shorter.
                int bob = this.bobOffset / 10;
                if (bob != 0) {
                    graphics2.drawRegion(entityHandle.target, 0, 0, this.width, this.height + bob, 0, this.x, drawY, 33);
                } else {
                    graphics2.drawImage(entityHandle.target, this.x, drawY, 33);
                }
            }
        }
        // In layout mode 1, the name tag and its countdown replace the plain countdown, and kind 3
        // passes its own color.
        if (GameHud.layoutMode == 1) {
            byte labelColor = 0;
            if (this.kind == 3) {
                labelColor = this.color;
            }
            this.drawNameTag(graphics2, labelColor, 0);
            return;
        }
        if (this.countdown > 0) {
            PanelRenderer.drawBorderedString(graphics2, new StringBuffer("( ").append(this.countdown).append(" )").toString(), this.x, this.y - this.elevation - this.height - 18, 2, 6, 7);
        }
    }

    public final void drawWeaponIcon(Graphics2 graphics2, int drawX, int drawY) {
        EntityHandle entityHandle = this.moveTowardX();
        // tall sheets (at least twice as high as wide) are animated frame by frame
        if (!this.animationChecked && entityHandle != null && entityHandle.target != null) {
            int cellWidth = SpriteImage.getCellWidth(entityHandle.target.image);
            int cellHeight = SpriteImage.getCellHeight(entityHandle.target.image);
            // A cell at least twice as tall as wide is treated as a vertical strip of square
            // frames. A 16 by 64 cell gives 32 >= 16, so it animates in 16 by 16 frames.
            if (cellHeight / 2 >= cellWidth) {
                this.animation = new Sprite2(entityHandle.target, cellWidth, cellWidth);
            }
            this.animationChecked = true;
        }
        if (entityHandle != null && entityHandle.target != null) {
            if (this.animation != null) {
                int frame = GameCanvas.frameCounter / 3 % 10;
                this.animation.draw(frame > this.animation.frameCount - 1 ? 0 : frame, drawX, drawY, 0, 3, graphics2);
            } else {
                if (this.height == 0) {
                    this.height = SpriteImage.getCellHeight(entityHandle.target.image);
                }
                graphics2.drawImage(entityHandle.target, drawX, drawY, 3);
            }
        }
    }

    public final void drawNameTag(Graphics2 graphics2, byte labelColor, int mode) {
        // Nothing is drawn while WorldScene.isAllowed(0) holds.
        if (WorldScene.isAllowed((byte)0)) {
            return;
        }
        if (mode == 0) {
            PanelRenderer.getFontForIndex(this.color).drawString(graphics2, this.name, this.x, this.y - this.elevation - this.height - 18, 2);
        }
        if (this.countdown > 0) {
            // The countdown sits 10 pixels above the name line drawn 18 pixels over the sprite
            // top.
            PanelRenderer.drawBorderedString(graphics2, new StringBuffer("( ").append(this.countdown).append(" )").toString(), this.x, this.y - this.elevation - this.height - 28, 2, 6, 7);
        }
    }

    public final void drawInfo(Graphics2 graphics2, int drawX, int drawY) {
        PanelRenderer.drawColoredString(graphics2, this.name, drawX + 48, drawY, 1, this.color);
    }

    @Override
    public final void onShow() {
        if (this.removed) {
            return;
        }
        // Launch phase: a fixed step per tick, with gravity only for motion 0.
        if (this.launchSteps > 0) {
            this.x += this.vx;
            this.y += this.vy;
            if (this.motion == 0) {
                this.vy += 2;
            }
            -- this.launchSteps;
        }
        // This runs on every call while launchSteps is 0 and menuState is 8, not just once.
        if (this.launchSteps == 0 && WorldScene.menuState == 8) {
            TutorialHint.handleSelect(false);
        }
        // A flight of flightSteps ticks ends with removed set. flightSteps is steps + 1, so 12
        // steps fly 13 ticks.
        if (this.flying) {
            ++ this.flightTick;
            this.x += this.vx;
            this.y += this.vy;
            if (this.flightTick >= this.flightSteps) {
                this.removed = true;
            }
        } else if (this.launchSteps <= 0) {
            if (this.partner != null) {
                this.targetX = this.partner.x;
                // Aims half the partner's height above its y.
                this.targetY = this.partner.y - this.partner.height / 2;
                int dx = this.targetX - this.x;
                int dy = this.targetY - this.y;
                if (dy == 0) {
                    dy = 1;
                }
                if (dx == 0) {
                    dx = 1;
                }
                int steps = Actor.distance(dx, dy) / this.speed;
                if (steps == 0) {
                    steps = 1;
                }
                this.vx = dx / steps;
                this.vy = dy / steps;
                if (MathUtil.abs(this.vx) > MathUtil.abs(dx)) {
                    this.vx = dx;
                }
                if (MathUtil.abs(this.vy) > MathUtil.abs(dy)) {
                    this.vy = dy;
                }
                this.flightTick = 0;
                this.flightSteps = steps + 1;
                this.launchSteps = 0;
                this.flying = true;
            }
            // When both partner and sheet are set, this block runs second, and its velocities and
            // target replace the partner's. Side 0 aims at 40 pixels inside the right screen edge,
            // and any other side aims 100 pixels past it, both at y 60. x is made screen-relative
            // before the deltas are taken.
            if (this.sheet != null) {
                if (this.sheet.side == 0) {
                    this.targetX = GameConfig.screenWidth - 40;
                } else {
                    this.targetX = GameConfig.screenWidth + 100;
                }
                this.targetY = 60;
                this.x -= Screen.instance.scrollX;
                int dx = this.targetX - this.x;
                int dy = this.targetY - this.y;
                if (dy == 0) {
                    dy = 1;
                }
                if (dx == 0) {
                    dx = 1;
                }
                int steps = Actor.distance(dx, dy) / this.speed;
                if (steps == 0) {
                    steps = 1;
                }
                this.vx = dx / steps;
                this.vy = dy / steps;
                if (MathUtil.abs(this.vx) > MathUtil.abs(dx)) {
                    this.vx = dx;
                }
                if (MathUtil.abs(this.vy) > MathUtil.abs(dy)) {
                    this.vy = dy;
                }
                this.flightTick = 0;
                this.flightSteps = steps + 1;
                this.launchSteps = 0;
                this.flying = true;
                this.toHud = true;
            }
        }
        // A flash lasts 40 calls after onTick starts it.
        if (this.flashing) {
            this.flashTicks++;
            if (this.flashTicks > 40) {
                this.flashing = false;
                this.flashTicks = 0;
            }
        }
        // Elapsed milliseconds are divided into whole seconds, so lifetime 60 removes the object
        // once 60000 ms have passed since startTime.
        if ((GameCanvas.lastTime - this.startTime) / 1000L >= (long)this.lifetime) {
            this.removed = true;
        }
        if (TileMap.mode == 4) {
            this.updateBob();
        }
        if (this.countdown > 0 && GameCanvas.lastTime - this.lastEventTime > 1000L) {
            -- this.countdown;
            // Advancing by exactly 1000 instead of resetting to now makes a late frame catch up by
            // one second per call.
            this.lastEventTime += 1000L;
        }
    }

    /**
     * On a 1-in-40 chance the bob direction is re-picked at random. The bounds then force it down
     * above 0 and up below -50, moving 4 per call.
     */
    public final void updateBob() {
        if (MathUtil.random(40) == 0) {
            if (MathUtil.random(2) == 0) {
                this.bobStep = 4;
            } else {
                this.bobStep = -4;
            }
        }
        if (this.bobOffset > 0 && this.bobStep > 0) {
            this.bobStep = -4;
        } else if (this.bobOffset < -50 && this.bobStep < 0) {
            this.bobStep = 4;
        }
        this.bobOffset += this.bobStep;
    }

    @Override
    public final void onStart() {
        // Starts with the same notify-and-flash as onTick, and onTick does not use its reason
        // argument.
        this.onTick(2);
    }

    @Override
    public final void onTick(int reason) {
        if (!this.removed) {
            // Reports this object's id and kind to the server unless it has already been removed.
            ServerPacketSender.getInstance().sendShortAndMode(this.id, this.kind);
            this.flashing = true;
        }
    }

    // picks the image source for this kind
    private EntityHandle moveTowardX() {
        // Each kind maps to its own image table and number; unknown kinds return null, which
        // update and drawWeaponIcon skip drawing.
        if (this.kind == 99) {
            return customHandle;
        }
        if (this.kind == 3) {
            return Assets.getHandle(this.spriteId, Assets.type3Images, (short)3000);
        }
        if (this.kind == 4) {
            return Assets.getHandle(this.spriteId, Assets.type4Images, (short)2000);
        }
        if (this.kind == 5) {
            return Assets.getHandle(this.spriteId, Assets.type5Images, (short)6000);
        }
        if (this.kind == 7) {
            return Assets.getHandle(this.spriteId, Assets.type7Images, (short)6500);
        }
        if (this.kind == 109) {
            return Assets.getHandle(this.spriteId, Assets.type109Images, (short)23000);
        }
        return null;
    }

    public static void cinitclone() {
    }

    public static void clears() {
        customHandle = null;
    }

    static {
        // Registers the class with Static under 77 when it loads.
        Static.regClass(77);
        Projectile2.cinitclone();
    }
}
