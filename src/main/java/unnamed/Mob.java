/*
 * A world object that draws a unit in layered parts, with an optional vehicle icon, particle
 * effects and a ground strip, and that moves with a random vertical sway. tick advances the
 * particles and the cooldown, updates the sway, and once the cooldown reaches zero copies
 * MobAnim.counter into y. collisionX always follows y + homeX. render draws the mode -1 particles
 * and part 0 first, then the body, then part 3, the ground strip and, when the night value
 * differs, the mode >= 0 particles. The sprite sheets are static and shared by all instances, and
 * clears sets them to null.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.ObjectList;
import com.dorverio.onepiece.Screen;
import com.dorverio.onepiece.SpriteImage;

public final class Mob extends WorldObject {

    /**
     * -1 means no icon. Otherwise it holds the icon id of the matching actor's vehicle.
     */
    private short vehicleIconId;
    /**
     * addEffect sets it and hideEffects clears it, so hideEffects only re-marks particles after an
     * addEffect call.
     */
    private boolean boosted;
    public boolean active;
    public int halfWidth;
    /**
     * 12 after class initialisation and 0 after clears.
     */
    public static int bodyHeight;
    /**
     * The value -1 is drawn as pose 3.
     */
    private byte poseIndex;
    public static SpriteImage shadowSprite;
    public static SpriteImage idleSprite;
    public static SpriteImage attackSprite;
    public static SpriteImage guardSprite;
    public static FrameImage effectSheet;
    public static FrameImage effectSheetAlt;
    public static FrameImage projectileSheet;
    public static FrameImage iconSheet;
    public static FrameImage altEffectSheet;
    public ObjectList effects;
    public int labelX;
    public int labelY;
    public int labelTimer;
    public int labelSize;
    /**
     * The four entries are drawn at different layers: 0 in drawEffects, 1 and 2 in drawBody, and 3
     * in drawLayers.
     */
    public short[] spriteParts;
    /**
     * Counts down once per tick from 40. While it is positive, tick does not overwrite y.
     */
    private int cooldown;
    private int swayStep;
    private int swayOffset;

    static {
        Static.regClass(4);
        cinitclone();
    }

    public static void cinitclone() {
        bodyHeight = 12;
    }

    public Mob(short typeId, int X, int Y, int unused, byte startPose) {
        vehicleIconId = -1;
        boosted = true;
        active = true;
        halfWidth = 12;
        poseIndex = 2;
        effects = new ObjectList();
        spriteParts = new short[] { 0, 1, 2, 3 };
        cooldown = 40;
        swayStep = 3;
        hitRadiusX = 100;
        height = 70;
        // With homeX at -50, collisionX ends up as y-50.
        homeX = -50;
        this.typeId = typeId;
        y = Y;
        collisionX = y + homeX;
        jumpHeight = 0;
        moveState = (byte) (startPose == 2 ? 2 : 0);
        // startPose 2 gives moveState 2 and shifts x right by halfWidth, and any other value
        // shifts it left. For example, X=100 gives 112 or 88.
        x = X + (startPose == 2 ? +halfWidth : -halfWidth);
        final Actor actor = Actor.findByKind(typeId, (byte) 0);
        // The vehicle icon is not shown while the unit select screen is current.
        if (actor != null && actor.vehicle != null && PirateWarCanvas.currentScreen != PirateWarCanvas.unitSelectScreen)
            vehicleIconId = actor.vehicle.iconId;
        state = 1;
    }

    public final void setSprites(final short[] parts, final byte pose) {
        this.spriteParts = parts;
        this.poseIndex = pose;
    }

    public final void render(final Graphics2 g) {
        if (this.active) {
            this.drawEffects(g);
            this.drawBody(g);
            this.drawStatus(g);
        }
    }

    public final void tick() {
        this.updateEffects();
        this.updateCompanion();
        // Until the cooldown expires, y keeps the value from the constructor or from reset.
        if (this.cooldown <= 0) {
            this.y = MobAnim.counter;
        }
        this.collisionX = this.y + this.homeX;
    }

    public final void reset(final int X, final int Y, final int moveHeight, final byte startPose) {
        this.y = Y;
        // moveHeight lasts only until the next updateCompanion call overwrites jumpHeight.
        this.jumpHeight = moveHeight;
        this.moveState = (byte) (startPose == 2 ? 2 : 0);
        this.x = X + (startPose == 2 ? +this.halfWidth : -this.halfWidth);
        this.setLabel(0, 0);
        // Restarting the cooldown keeps Y for 40 ticks before tick takes over y.
        this.cooldown = 40;
    }

    public final void drawEffects(final Graphics2 g) {
        for (int i = 0; i < this.effects.size(); ++i) {
            final Particle particle;
            // Only mode -1 particles are drawn here, beneath the body. Kind -1 ignores its stored
            // position and follows the mob, 37 pixels toward its facing. The frame index is
            // frame/period % frameCount, so frame 7 with period 3 on a 4-frame sheet gives 2.
            if ((particle = (Particle) this.effects.get(i)).mode == -1) {
                if (particle.kind == 2) {
                    Mob.effectSheetAlt.drawFrame(particle.frame / particle.period % Mob.effectSheetAlt.frameCount, particle.posX, particle.posY, particle.layer, 3, g);
                } else if (particle.kind == -1) {
                    FrameImage sheet;
                    if (SkyLevel.stageStarted) {
                        sheet = Mob.altEffectSheet;
                    } else {
                        sheet = Mob.effectSheet;
                    }
                    sheet.drawFrame(particle.frame / particle.period % sheet.frameCount, this.x + ((this.moveState == 2) ? 37 : -37), this.y + this.jumpHeight / 2 + Mob.bodyHeight - 3, this.moveState, 3, g);
                } else {
                    FrameImage sheet;
                    if (SkyLevel.stageStarted) {
                        sheet = Mob.altEffectSheet;
                    } else {
                        sheet = Mob.effectSheet;
                    }
                    sheet.drawFrame(particle.frame / particle.period % sheet.frameCount, particle.posX, particle.posY, particle.layer, 3, g);
                }
            }
        }
        if (this.spriteParts != null) {
            Renderer.drawPart(g, this.spriteParts[0], 0, this.x, this.y, this.jumpHeight, this.moveState);
        }
    }

    /**
     * Draws part 3 and the ground strip, then the mode >= 0 particles. The strip is a 78x12 region
     * whose row toggles every 12 frames. It uses the attack sprite when nightValue is non-zero,
     * the guard sprite in a started stage when the hero's mode is not 2, and the idle sprite
     * otherwise.
     */
    public final void drawLayers(final Graphics2 g, final byte nightValue) {
        if (this.spriteParts != null) {
            Renderer.drawPart(g, this.spriteParts[3], 3, this.x, this.y, this.jumpHeight, this.moveState);
        }
        if (!PirateWarCanvas.lowGraphic) {
            if (nightValue == 0) {
                if (SkyLevel.stageStarted) {
                    if (BattleScreen.hero.mode != 2) {
                        g.drawRegion(Mob.guardSprite, 0, 12 * (PirateWarCanvas.frameCounter / 12 % 2), 78, 12, this.moveState, this.x, this.y + Mob.bodyHeight + 2, 3);
                    }
                } else {
                    g.drawRegion(Mob.idleSprite, 0, 12 * (PirateWarCanvas.frameCounter / 12 % 2), 78, 12, this.moveState, this.x, this.y + Mob.bodyHeight + 2, 3);
                }
            } else {
                g.drawRegion(Mob.attackSprite, 0, 12 * (PirateWarCanvas.frameCounter / 12 % 2), 78, 12, this.moveState, this.x, this.y + Mob.bodyHeight + 2, 3);
            }
        }
        // drawStatus passes either 0 or PirateWarCanvas.nightValue, so the particles are drawn
        // only when the trade screen is not visible and the canvas night value is non-zero.
        if (nightValue == PirateWarCanvas.nightValue) {
            return;
        }
        for (int i = 0; i < this.effects.size(); ++i) {
            final Particle particle;
            if ((particle = (Particle) this.effects.get(i)).mode >= 0) {
                if (particle.kind == 2) {
                    Mob.effectSheetAlt.drawFrame(particle.frame / particle.period % Mob.effectSheetAlt.frameCount, particle.posX, particle.posY, particle.layer, 3, g);
                } else if (particle.kind == -1) {
                    FrameImage sheet;
                    if (SkyLevel.stageStarted) {
                        sheet = Mob.altEffectSheet;
                    } else {
                        sheet = Mob.effectSheet;
                    }
                    sheet.drawFrame(particle.frame / particle.period % sheet.frameCount, this.x + ((this.moveState == 2) ? 37 : -37), this.y + this.jumpHeight / 2 + Mob.bodyHeight - 3, this.moveState, 3, g);
                } else {
                    FrameImage sheet;
                    if (SkyLevel.stageStarted) {
                        sheet = Mob.altEffectSheet;
                    } else {
                        sheet = Mob.effectSheet;
                    }
                    sheet.drawFrame(particle.frame / particle.period % sheet.frameCount, particle.posX, particle.posY, particle.layer, 3, g);
                }
            }
        }
    }

    public final void drawBody(final Graphics2 g) {
        if (this.spriteParts != null) {
            Renderer.drawPart(g, this.spriteParts[1], 1, this.x, this.y, this.jumpHeight, this.moveState);
            Renderer.drawPart(g, this.spriteParts[2], 2, this.x, this.y, this.jumpHeight, this.moveState);
            if (this.vehicleIconId >= 0) {
                final PositionRef icon;
                if ((icon = ItemInfo.loadLargeIcon(this.vehicleIconId)) != null && icon.item != null) {
                    // two-frame bob of the icon above the head
                    final int bob = PirateWarCanvas.frameCounter / 6 % 2;
                    int offset = -(16 - bob);
                    if (this.moveState == 2)
                        offset = 16 - bob;
                    g.drawImage(icon.item, this.x + offset, this.y - 30 - this.jumpHeight, 3);
                }
            }
            byte pose = this.poseIndex;
            if (this.poseIndex == -1)
                pose = 3;
            // Pose ids are drawn as part layer 100+pose.
            Renderer.drawPart(g, (short) 0, 100 + pose, this.x, this.y, this.jumpHeight, this.moveState);
        }
    }

    public final void drawShadow(final Graphics2 g) {
        g.drawRegion(Mob.shadowSprite, 0, 0, 59, 39, this.moveState, this.x, this.y + Mob.bodyHeight - 6 - this.jumpHeight, 33);
    }

    public final void drawStatus(final Graphics2 g) {
        byte nightValue = 0;
        if (PirateWarCanvas.tradeScreen != null && PirateWarCanvas.tradeScreen.visible)
            nightValue = PirateWarCanvas.nightValue;
        this.drawLayers(g, nightValue);
    }

    public final void updateEffects() {
        for (int i = 0; i < this.effects.size(); ++i) {
            final Particle particle = (Particle) this.effects.get(i);
            particle.posX += particle.velX;
            ++particle.frame;
            // A particle lives for lifetime ticks, which addEffect sets to seven animation frames.
            if (particle.frame >= particle.lifetime) {
                this.effects.remove(particle);
            }
        }
        if (this.cooldown > 0) {
            --this.cooldown;
        }
    }

    public final void updateCompanion() {
        // About one tick in 40 picks a new random sway direction.
        if (MathUtil.nextIntBelow(40) == 0) {
            if (MathUtil.nextIntBelow(2) == 0) {
                this.swayStep = 3;
            } else {
                this.swayStep = -3;
            }
        }
        // The bounds are checked after the random pick, so swayOffset stays a multiple of 3
        // between -33 and 3. jumpHeight is swayOffset/10, which truncates to between -3 and 0.
        if (this.swayOffset > 0 && this.swayStep > 0) {
            this.swayStep = -3;
        } else if (this.swayOffset < -30 && this.swayStep < 0) {
            this.swayStep = 3;
        }
        this.swayOffset += this.swayStep;
        this.jumpHeight = this.swayOffset / 10;
    }

    public final void addEffect(final int baseX, final int baseY, final int kind, final byte layer, final int velX) {
        this.boosted = true;
        // boosted is set even in low-graphics mode, where no particle is created.
        if (!PirateWarCanvas.lowGraphic) {
            final Particle particle;
            (particle = new Particle()).kind = kind;
            // Kind -1 stores the mob position, but drawing takes the live position instead.
            if (kind == -1) {
                particle.posX = this.x;
                particle.posY = this.y;
                particle.velX = velX;
                particle.period = 3;
            }
            else if (kind == 0) {
                // Kind 0 appears 20 to 48 pixels ahead of the facing, at roughly foot height.
                final int spread = MathUtil.randomRange(20, 48);
                particle.posX = baseX + ((this.moveState == 2) ? (+spread) : (-spread));
                particle.posY = baseY + Mob.bodyHeight - 3 + this.jumpHeight / 2;
                particle.velX = velX;
                particle.period = 2;
            }
            else if (kind == 1) {
                final int jitter = MathUtil.nextNonZero(30);
                particle.posX = baseX + ((this.moveState == 2) ? (+this.halfWidth) : (-this.halfWidth)) + jitter;
                particle.posY = baseY + Mob.bodyHeight - 3 + this.jumpHeight / 2;
                particle.velX = velX;
                particle.period = 3;
            }
            else if (kind == 2) {
                particle.posX = baseX + ((this.moveState == 2) ? (+this.halfWidth) : (-this.halfWidth));
                particle.posY = baseY + Mob.bodyHeight - 4 + this.jumpHeight / 2;
                particle.velX = velX;
                particle.period = 3;
                // Kind 2 starts in mode -1, so it is drawn beneath the body from its first frame.
                particle.mode = -1;
            }
            particle.layer = layer;
            // The lifetime covers seven frames of the period, for example 21 ticks when the period
            // is 3.
            particle.lifetime = 7 * particle.period;
            this.effects.add(particle);
        }
    }

    public final void hideEffects() {
        // Every particle is switched to mode -1, so drawEffects draws it under the body and
        // drawLayers skips it.
        if (this.boosted) {
            for (int i = 0; i < this.effects.size(); ++i) {
                ((Particle) this.effects.get(i)).mode = -1;
            }
        }
        this.boosted = false;
    }

    public final void setLabel(final int dx, final int dy) {
        // With halfWidth 12, moveState 2 gives x-32+dx and any other facing gives x-28+dx. The
        // label lasts 60 ticks at size 8.
        this.labelX = this.x - ((this.moveState == 2) ? (this.halfWidth - 10) : (-this.halfWidth + 10)) - 30 + dx;
        this.labelTimer = 60;
        this.labelY = this.y + dy;
        this.labelSize = 8;
    }

    public final void setLabelBelow() {
        // With halfWidth 12 this gives x-11 for moveState 2 and x-17 otherwise. The label lasts 90
        // ticks at size 12.
        this.labelX = this.x - ((this.moveState == 2) ? (this.halfWidth - 15) : (-this.halfWidth + 15)) - 14;
        this.labelTimer = 90;
        this.labelY = this.y - 6;
        this.labelSize = 12;
    }

    public final boolean moveHorizontal() {
        // Returns true when a box overlaps the screen-sized view starting at Page.sharedResource.
        // The box is hitRadiusX wide and centred on x+offsetX, and it is height tall, ending at
        // y+jumpHeight+10.
        return this.x + this.offsetX + this.hitRadiusX / 2 >= Page.sharedResource.x && this.x + this.offsetX - this.hitRadiusX / 2 <= Page.sharedResource.x + Screen.screenWidth && this.y + this.jumpHeight + 10 >= Page.sharedResource.y && this.y + this.jumpHeight + 10 - this.height <= Page.sharedResource.y + Screen.screenHeight;
    }

    public static void clears() {
        // bodyHeight stays 0 until cinitclone runs again.
        Mob.bodyHeight = 0;
        Mob.shadowSprite = null;
        Mob.idleSprite = null;
        Mob.attackSprite = null;
        Mob.guardSprite = null;
        Mob.effectSheet = null;
        Mob.effectSheetAlt = null;
        Mob.projectileSheet = null;
        Mob.iconSheet = null;
        Mob.altEffectSheet = null;
    }
}
