/*
 * Manages one creature on the map. It either draws its body through the inherited body-part
 * drawing, or cuts it from a vertical strip of frames looked up by its animation code, and above
 * it draws a name bar, label, buff icon and moon effect icons. The static frameTable maps
 * animation codes to effect offsets, and updateFrameIndex must run after animCode and effectType
 * are set so that updateAndDraw reads the matching row. reset is the per-tick update: effects,
 * motion, and a random sway on map type 4. interact either starts talk locally or asks the server,
 * depending on npcState. clears sets frameTable to null, so drawing an effect afterwards needs
 * cinitclone to have run again.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.FontLoader;
import app.game.com.dorverio.onepiece.ImageUtil;

public final class Creature extends Actor
{
    /**
     * Selects the body drawing: 1 uses drawBody, 0 uses the frame strip from ImageLoader, and any
     * other value draws no body at all.
     */
    private byte kind;
    /**
     * Added to the tick-based frame counter, so each creature shows a different frame and bob
     * position at the same tick.
     */
    private byte phase;
    /**
     * Source offsets of the 18x18 crop that drawIcon takes from the sprite; only setAnimation
     * changes them, and only for four codes.
     */
    private int spriteY;
    private int spriteX;
    /**
     * Row of frameTable chosen by updateFrameIndex; it keeps its old value (initially 0) when no
     * row matches.
     */
    private int frameIndex;
    /**
     * Branched on by every drawing and interaction path: 1 draws a shadow and enables drawIcon, 99
     * replaces the name bar with a map label, and 1 or 2 start talk locally.
     */
    public byte npcState;
    // rows: { animCode, offsetX, offsetY, frame group, bob amplitude }
    private static int[][] frameTable;
    
    /**
     * Stores the code and frame count. Crop offsets change only for codes 36, 18, 30 and 31; any
     * other code keeps the previous offsets. Example: code 30 leaves drawIcon cropping from (-8,
     * 3) relative to the sprite centre.
     */
    public final void setAnimation(final byte ai, final byte ae) {
        super.animCode = ai;
        super.frameCount = ae;
        if (super.animCode == 36) {
            this.spriteY = 12;
            return;
        }
        if (super.animCode == 18) {
            this.spriteY = 18;
            return;
        }
        if (super.animCode == 30) {
            this.spriteX = -8;
            this.spriteY = 3;
            return;
        }
        if (super.animCode == 31) {
            this.spriteX = -10;
            this.spriteY = 13;
        }
    }
    
    public final void updateAndDraw(final Canvas2 g) {
        if (this.npcState == 1) {
            // The shadow rises with sway/10, keeping it under the bobbing body.
            g.drawImage(Actor.shadowImage, super.posX + 1, super.posY - 3 - super.sway / 10, 3);
        }
        if (this.kind == 1) {
            this.drawBody(g);
        }
        else if (this.kind == 0) {
            final ItemRef ref = ImageLoader.get(super.animCode, ImageLoader.npcImages, (short)5000);
            if (ref.sprite != null) {
                // Width and frame height are cached on the first successful draw; the image height
                // is split by frameCount, so frameCount must be nonzero. Example: a 120 px high
                // image with frameCount 4 gives 30 px frames.
                if (super.spriteWidth == 0) {
                    super.bodyHeight = ImageUtil.getHeight(ref.sprite.image) / super.frameCount;
                    super.spriteWidth = ImageUtil.getWidth(ref.sprite.image);
                }
                // Frame row is (phase + tick/7) % frameCount. Example: phase 3, tick 70,
                // frameCount 4 gives (3+10)%4 = 1, so source y = bodyHeight. The drawn height also
                // grows or shrinks by sway/10.
                g.drawRegion(ref.sprite, 0, (this.phase + GameCanvas.tick / 7) % super.frameCount * super.bodyHeight, super.spriteWidth, super.bodyHeight + super.sway / 10, 0, super.posX, super.posY, 33);
            }
            // State 99 shows a text label above the body instead of the name bar, lifted 3 px more
            // on map type 4.
            if (this.npcState == 99) {
                int lift = 0;
                if (TileMap.mapType == 4) {
                    lift = 3;
                }
                final int anchor = 2;
                FontLoader.font.drawString(g, new StringBuffer().append(TileMap.toLabel(TileMap.labelValue)).toString(), super.posX, super.posY - 22 - super.sway / 10 - lift, anchor);
            }
            if (super.effectType > 0) {
                final Creature self = this;
                // frameTable column 3 times 3 picks a block of three frames. Type 1 draws the
                // first frame of the block, and type 2 below alternates the second and third every
                // 4 ticks. The y offset toggles between 0 and the column 4 amplitude every 7
                // ticks, so rows with amplitude 0 do not bob.
                if (self.effectType == 1) {
                    ItemBar.moonEffect.paintFrame(0 + Creature.frameTable[self.frameIndex][3] * 3, self.posX + Creature.frameTable[self.frameIndex][1], self.posY + Creature.frameTable[self.frameIndex][2] - 3 + (self.phase + GameCanvas.tick / 7) % 2 * Creature.frameTable[self.frameIndex][4], 0, 24, g);
                }
                if (self.effectType == 2) {
                    ItemBar.moonEffect.paintFrame(1 + GameCanvas.tick / 4 % 2 + Creature.frameTable[self.frameIndex][3] * 3, self.posX + Creature.frameTable[self.frameIndex][1], self.posY + Creature.frameTable[self.frameIndex][2] - 3 + (self.phase + GameCanvas.tick / 7) % 2 * Creature.frameTable[self.frameIndex][4], 0, 24, g);
                }
            }
        }
        if (this.npcState != 99) {
            this.drawOverlay(g, super.nameStyle, 0);
        }
    }
    
    /**
     * Returns early while the battle scene is busy, when this creature is the battle target and n
     * is 0, or for state 99. n equal to 1 switches the name to the coloured variant.
     */
    public final void drawOverlay(final Canvas2 g, final byte style, final int n) {
        if (BattleScene.isBusy((byte)0)) {
            return;
        }
        if (BattleScene.target != null && BattleScene.target == this && n == 0) {
            return;
        }
        if (this.npcState == 99) {
            return;
        }
        int yShift = 0;
        if (super.state == 4) {
            yShift = 5;
        }
        // Example: posY 100, jumpHeight 0, bodyHeight 30 and state 0 give barY 52, and the bar is
        // drawn at 58, with the name at 52.
        final int barY = super.posY - super.jumpHeight - super.bodyHeight - 18 + yShift;
        // Wide bars are assembled from 4 px end caps (source x 0 and 47) and 40 px middle pieces.
        // For barWidth 100: (100-8)/40 = 2, so pieces 0 and 1 are full and are centred at posX-26
        // and posX+14. Piece 2 is the 12 px remainder centred at posX+40, ending where the right
        // cap at posX+48 begins.
        if (super.barWidth > 51) {
            g.drawRegion(ItemBar.nameBar, 0, 2, 4, 13, 0, this.posX - super.barWidth / 2 + 2, barY + 6, 3);
            g.drawRegion(ItemBar.nameBar, 47, 2, 4, 13, 0, this.posX + super.barWidth / 2 - 2, barY + 6, 3);
            for (int lastSegment = (super.barWidth - 8) / 40, i = 0; i <= (super.barWidth - 8) / 40; ++i) {
                if (i == lastSegment) {
                    g.drawRegion(ItemBar.nameBar, 4, 2, (super.barWidth - 8) % 40, 13, 0, this.posX - super.barWidth / 2 + 4 + 20 + i * 40 - 20 + (super.barWidth - 8) % 40 / 2, barY + 6, 3);
                }
                else {
                    g.drawRegion(ItemBar.nameBar, 4, 2, 40, 13, 0, this.posX - super.barWidth / 2 + 4 + 20 + i * 40, barY + 6, 3);
                }
            }
        }
        else {
            // Bars of 51 px or less draw the whole 51 px strip centred on posX.
            g.drawRegion(ItemBar.nameBar, 0, 2, 51, 13, 0, this.posX, barY + 6, 3);
        }
        // With a buff, the label is shifted 10 px left and the buff icon sits 20 px right of it;
        // without a label, the buff icon sits at posX.
        int iconX = this.posX;
        if (super.buffTimer > 0) {
            iconX -= 10;
        }
        if (super.labelIndex >= 0) {
            this.drawLabel(g, iconX);
            iconX += 20;
        }
        else {
            iconX = this.posX;
        }
        // The buff icon blinks: visible for 12 of every 14 ticks.
        if (super.buffTimer > 0 && GameCanvas.tick % 14 < 12) {
            this.drawBuffIcon(g, iconX);
        }
        if (n == 1) {
            ItemBar.drawNameColored(g, super.name, this.posX, barY, 2, style, 7);
        }
        else {
            ItemBar.drawName(g, super.name, this.posX, barY, 2, style);
        }
        if (super.effectType > 0) {
            // The icon sheet is loaded on first use; that first call draws no moon icon.
            if (ItemBar.moonIcons == null) {
                ItemBar.moonIcons = new SpriteImage(ImageUtil.load("/interface/effeventmoon.png"), 13, 13);
            }
            else {
                if (super.effectType == 1) {
                    ItemBar.moonIcons.drawFrame(0, this.posX, super.posY - super.bodyHeight - 50, 0, 3, g);
                }
                if (super.effectType == 2) {
                    ItemBar.moonIcons.drawFrame(1 + GameCanvas.tick / 4 % 2, this.posX, super.posY - super.bodyHeight - 50, 0, 3, g);
                }
            }
        }
        this.drawExtras(g);
    }
    
    /**
     * Only creatures in state 1 get an icon. Strip-drawn creatures crop at most 18x18 around the
     * sprite's horizontal centre. Example: spriteWidth 40 gives source x = 20-9+spriteX =
     * 11+spriteX.
     */
    public final void drawIcon(final Canvas2 g, final int x, final int y, final int anchor) {
        if (this.npcState != 1) {
            return;
        }
        if (this.kind == 1) {
            Actor.drawBodyParts(g, super.iconSet, super.iconIndex, super.iconFrame, x, y + 38, anchor);
            return;
        }
        final ItemRef ref = ImageLoader.get(super.animCode, ImageLoader.npcImages, (short)5000);
        if (ref.sprite != null) {
            if (super.spriteWidth == 0) {
                super.bodyHeight = ImageUtil.getHeight(ref.sprite.image) / super.frameCount;
                super.spriteWidth = ImageUtil.getWidth(ref.sprite.image);
            }
            int height = 18;
            int width = 18;
            if (18 > super.bodyHeight) {
                height = super.bodyHeight;
            }
            if (18 > super.spriteWidth) {
                width = super.spriteWidth;
            }
            g.drawRegion(ref.sprite, super.spriteWidth / 2 - width / 2 + this.spriteX, this.spriteY, width, height, 0, x, y, 3);
        }
    }
    
    /**
     * With chance 1 in 40 per call, the direction is picked at random. The direction then reverses
     * once sway is above 0 going up or below -50 going down, so sway moves in steps of 4 around
     * that band.
     */
    public final void bob() {
        if (GameMath.nextInt(40) == 0) {
            if (GameMath.nextInt(2) == 0) {
                super.swayStep = 4;
            }
            else {
                super.swayStep = -4;
            }
        }
        if (super.sway > 0 && super.swayStep > 0) {
            super.swayStep = -4;
        }
        else if (super.sway < -50 && super.swayStep < 0) {
            super.swayStep = 4;
        }
        super.sway += super.swayStep;
    }
    
    /**
     * Per-tick update; the bob runs only on map type 4.
     */
    public final void reset() {
        this.updateEffects();
        this.updateMotion(super.attackRange);
        if (TileMap.mapType == 4) {
            this.bob();
        }
        // While a state-99 creature is the battle target, an update is requested from the server
        // every 100 ticks.
        if (BattleScene.target != null && BattleScene.target == this && this.npcState == 99 && GameCanvas.tick % 100 == 0) {
            ServerPacketSender.getInstance().requestUpdate();
        }
    }
    
    public final void interact() {
        // States 1 and 2 talk locally; every other state sends an interact request with this
        // creature's code.
        if (this.npcState != 2 && this.npcState != 1) {
            ServerPacketSender.getInstance().requestInteract(super.code);
        }
        else {
            this.startTalk();
        }
    }
    
    /**
     * Always returns the shared battle menu button, not a per-creature panel.
     */
    public final TextSprite getPanel() {
        return BattleScene.menuButton;
    }
    
    /**
     * Interacts only when at most one target is queued, and then resets the list timer.
     */
    public final void onTick() {
        if (BattleHud.targetQueue.size() <= 1) {
            this.handleAction(2);
            BattleHud.listTimer = 0;
        }
    }
    
    public final void handleAction(final int n) {
        if (n == 2) {
            this.interact();
        }
    }
    
    /**
     * Returns npcState, the value that drawIcon, interact and the draw paths branch on.
     */
    public final int getKind() {
        return this.npcState;
    }
    
    /**
     * Runs only for effect types 1 and 2 and takes the first row whose column 0 equals animCode;
     * if no row matches, the previous frameIndex stays.
     */
    public final void updateFrameIndex() {
        if (super.effectType != 1) {
            if (super.effectType != 2) {
                return;
            }
        }
        for (int i = 0; i < Creature.frameTable.length; ++i) {
            if (super.animCode == Creature.frameTable[i][0]) {
                this.frameIndex = i;
                break;
            }
        }
    }
    
    /**
     * Marks a sizeX by sizeY area at the spawn point as blocked, sets team 2 and full 100 hp, and
     * measures the name for the bar width.
     */
    public Creature(final String name, final String imageName, final short code, final short posX, final short posY, final byte sizeX, final byte sizeY, final byte kind) {
        this.spriteY = 0;
        this.spriteX = 0;
        this.npcState = 0;
        super.name = name;
        super.imageName = imageName;
        super.code = code;
        super.posX = posX;
        super.posY = posY;
        super.team = 2;
        this.kind = kind;
        super.hp = 100;
        super.maxHp = 100;
        super.dir = 0;
        super.state = 0;
        GameCanvas.blockMap.setBlock(posX, posY, sizeX, sizeY);
        this.phase = (byte)GameMath.nextInt(7);
        super.nameStyle = 5;
        super.swayStep = 4;
        this.measureName();
    }
    
    /**
     * Builds 25 rows of {animCode, offsetX, offsetY, frame group, bob amplitude}. Rows built from
     * new int[5] keep zeros in unset columns, so row 0 is {1, 8, -19, 0, 1} and row 16 is {17, 0,
     * -10, 2, 0}.
     */
    public static void cinitclone() {
        final int[][] array = new int[25][];
        final int[] array2 = new int[5];
        array2[0] = 1;
        array2[1] = 8;
        array2[2] = -19;
        array2[4] = 1;
        array[0] = array2;
        array[1] = new int[] { 2, 2, -24, 1, 1 };
        array[2] = new int[] { 3, 8, -21, 1, 1 };
        array[3] = new int[] { 36, 10, -22, 3, 1 };
        array[4] = new int[] { 35, -10, -23, 4, 1 };
        final int[] array3 = new int[5];
        array3[0] = 34;
        array3[1] = 5;
        array3[2] = -20;
        array3[4] = 1;
        array[5] = array3;
        array[6] = new int[] { 33, -1, -22, 1, 1 };
        array[7] = new int[] { 32, -7, -25, 1, 1 };
        array[8] = new int[] { 29, 6, -19, 3, 1 };
        array[9] = new int[] { 28, 8, -24, 4, 1 };
        final int[] array4 = new int[5];
        array4[0] = 27;
        array4[1] = -8;
        array4[2] = -17;
        array4[3] = 2;
        array[10] = array4;
        final int[] array5 = new int[5];
        array5[0] = 22;
        array5[1] = 4;
        array5[2] = -25;
        array5[4] = 1;
        array[11] = array5;
        array[12] = new int[] { 21, 10, -20, 1, 1 };
        array[13] = new int[] { 20, 8, -22, 1, 1 };
        final int[] array6 = new int[5];
        array6[0] = 19;
        array6[1] = -8;
        array6[2] = -12;
        array6[3] = 2;
        array[14] = array6;
        final int[] array7 = new int[5];
        array7[0] = 18;
        array7[1] = 8;
        array7[2] = -20;
        array7[4] = 1;
        array[15] = array7;
        final int[] array8 = new int[5];
        array8[0] = 17;
        array8[2] = -10;
        array8[3] = 2;
        array[16] = array8;
        array[17] = new int[] { 16, 8, -24, 3, 1 };
        final int[] array9 = new int[5];
        array9[0] = 15;
        array9[1] = -8;
        array9[2] = -17;
        array9[3] = 2;
        array[18] = array9;
        array[19] = new int[] { 14, 10, -21, 4, 1 };
        final int[] array10 = new int[5];
        array10[0] = 13;
        array10[1] = -12;
        array10[2] = -17;
        array10[3] = 2;
        array[20] = array10;
        array[21] = new int[] { 12, 10, -25, 1, 1 };
        array[22] = new int[] { 11, -2, -23, 1, 1 };
        final int[] array11 = new int[5];
        array11[0] = 10;
        array11[1] = -8;
        array11[2] = -17;
        array11[3] = 2;
        array[23] = array11;
        array[24] = new int[] { 9, -2, -19, 1, 1 };
        frameTable = array;
    }
    
    public static void clears() {
        frameTable = null;
    }
    
    static {
        // Registers the class before filling frameTable.
        Static.regClass(80);
        cinitclone();
    }
}
