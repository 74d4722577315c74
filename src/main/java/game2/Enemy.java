/*
 * Draws and drives a team-2 map creature, rendered from a monster sprite sheet when type is 0 or
 * from equipment slots when type is 1. update draws each frame: a shadow, the body, a number label
 * in state 99, an attack effect and the name tag. onShow advances the animation and, while this
 * enemy is the target in state 99, asks the server for the next step every 100 frames. onStart,
 * onTick(2) and onSpawn lead either to a menu in states 1 and 2 or to an attack on typeId. The
 * effect reads monsterTable at tableIndex, which onLeave sets from weaponId, so onLeave must run
 * after weaponId and pendingAttack are set.
 */
package game2;

import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.SpriteImage;

public final class Enemy extends Creature2 {
    private byte type;          // 0 = monster sprite, 1 = drawn from equipment slots
    private byte bobOffset2;    // per-entity animation phase
    private int spriteY = 0;
    private int spriteX = 0;
    private int tableIndex;     // index into monsterTable for this monster
    /**
     * In state 1 a shadow is drawn and drawIdle works; states 1 and 2 open a menu in onSpawn;
     * state 99 hides the name tag and shows the number label instead.
     */
    public byte state = 0;
    /**
     * 25 rows of five ints. Column 0 is matched against weaponId by onLeave; columns 1 and 2
     * offset the attack effect from posX and posY; column 3 times 3 gives the first cell of its
     * effect group; column 4 is the height of its two-step bounce. Rows built with new int[5] keep
     * 0 in unset columns, so row 0 reads {1, 8, -19, 0, 1}.
     */
    private static int[][] monsterTable;
    static {Static.regClass(80); cinitclone();}// registers the class and builds the table

    public static void cinitclone() {
    	int[][] table = new int[25][];
    	int[] row0 = new int[5];
    	row0[0] = 1; row0[1] = 8; row0[2]=-19; row0[4]=1;
    	table[0] = row0;
    	table[1] = new int[]{2,2,-24,1,1};
    	table[2] = new int[]{3,8,-21,1,1};
    	table[3] = new int[]{36,10,-22,3,1};
    	table[4] = new int[]{35,-10,-23,4,1};
    	int[] row5 = new int[5];
    	row5[0] = 34; row5[1] = 5; row5[2]=-20; row5[4]=1;
    	table[5] = row5;
    	table[6] = new int[]{33,-1,-22,1,1};
    	table[7] = new int[]{32,-7,-25,1,1};
    	table[8] = new int[]{29, 6,-19,3,1};
    	table[9] = new int[]{28, 8,-24,4,1};
    	int[] row10 = new int[5];
    	row10[0] = 27; row10[1] = -8; row10[2]=-17; row10[3]=2;
    	table[10] = row10;
    	int[] row11 = new int[5];
    	row11[0] = 22; row11[1] = 4; row11[2]=-25; row11[4]=1;
    	table[11] = row11;
    	table[12] = new int[]{21,10,-20,1, 1};
    	table[13] = new int[]{20, 8,-22,1, 1};
    	int[] row14 = new int[5];
    	row14[0] = 19; row14[1] = -8; row14[2]=-12; row14[3]=2;
    	table[14] = row14;
    	int[] row15 = new int[5];
    	row15[0] = 18; row15[1] = 8; row15[2]=-20; row15[4]=1;
    	table[15] = row15;
    	int[] row16 = new int[5];
    	row16[0] = 17; row16[2]=-10; row16[3]=2;
    	table[16] = row16;
    	table[17] = new int[]{16, 8,-24,3, 1};
    	int[] row18 = new int[5];
    	row18[0] = 15; row18[1] = -8; row18[2]=-17; row18[3]=2;
    	table[18] = row18;
    	table[19] = new int[]{14, 10,-21,4, 1};
    	int[] row20 = new int[5];
    	row20[0] = 13; row20[1] = -12; row20[2]=-17; row20[3]=2;
    	table[20] = row20;
    	table[21] = new int[]{12,10,-25,1, 1};
    	table[22] = new int[]{11,-2,-23,1, 1};
    	int[] row23 = new int[5];
    	row23[0] = 10; row23[1] = -8; row23[2]=-17; row23[3]=2;
    	table[23] = row23;
    	table[24] = new int[]{9,-2,-19,1, 1};
    	monsterTable = table;
    }

    /**
     * Starts at full hp 100 and reserves the sizeX by sizeY area in the map at its position;
     * bobOffset2 gets a random phase in 0..6 so neighbouring enemies do not animate in step.
     */
    public Enemy(String name, String hint, short typeId, short posX, short posY,
                 byte sizeX, byte sizeY, byte type) {
        this.name = name;
        this.hint = hint;
        this.typeId = typeId;
        this.posX = posX;
        this.posY = posY;
        this.teamId = 2;
        this.type = type;
        hp = 100;
        maxHp = 100;
        maxHealth = 0;
        actionState = 0;
        GameCanvas.map.markArea(posX, posY, sizeX, sizeY);
        bobOffset2 = (byte) MathUtil.randomBelow(7);
        pendingRank = 5;
        bobSpeed = 4;
        measureName();
    }

    /**
     * weaponId selects the monster sprite in update and drawIdle, and defense is the number of
     * frames stacked in that sprite, so it must not be zero. Four ids shift the crop that drawIdle
     * takes; any other id leaves spriteX and spriteY at their earlier values.
     */
    public final void setFrame(byte weaponId, byte defense) {
        this.weaponId = weaponId;
        this.defense = defense;
        if (this.weaponId == 36) {
            spriteY = 12;
        } else if (this.weaponId == 18) {
            spriteY = 18;
        } else if (this.weaponId == 30) {
            spriteX = -8;
            spriteY = 3;
        } else if (this.weaponId == 31) {
            spriteX = -10;
            spriteY = 13;
        }
    }

    public final void update(Graphics2 g) {
        if (state == 1) {
            // The shadow follows the bob: with bobOffset 0 it sits at posY - 3, and with -30 it
            // sits at posY.
            g.drawImage(Creature2.shadowImage1,
                    posX + 1, posY - 3 - bobOffset / 10, 3);
        }

        if (type == 1) {
            drawSelf(g);
        } else if (type == 0) {
            EntityHandle spriteRes;
            if ((spriteRes = Assets.load(weaponId, Assets.monsterSprites, (short) 5000)).target != null) {
                // Frame size is measured only once, while viewRangeX is still 0. Each frame is the
                // cell height divided by defense, so a 90-pixel cell with defense 3 gives 30-pixel
                // frames.
                if (viewRangeX == 0) {
                    hitHeight = SpriteImage.getCellHeight(spriteRes.target.image) / defense;
                    viewRangeX = SpriteImage.getCellWidth(spriteRes.target.image);
                }
                // The source frame is (bobOffset2 + frameCounter / 7) % defense, so it advances
                // every 7 frames from this enemy's own phase. With bobOffset2 4, frameCounter 70
                // and defense 3, that is (4 + 10) % 3 = 2, read from y 60 for 30-pixel frames.
                g.drawRegion(spriteRes.target, 0, (bobOffset2 + GameCanvas.frameCounter / 7) % defense * hitHeight,
                        viewRangeX, hitHeight + bobOffset / 10, 0, posX, posY, 33);
            }
            if (state == 99) {
                int offset = 0;
                // In map mode 4 the label sits 3 pixels higher.
                if (TileMap.mode == 4) {
                    offset = 3;
                }
                String healthText = TileMap.isUnitDirection(TileMap.phase) + "";
                game2.com.dorverio.onepiece.text.TextRenderer.drawText(g, healthText,
                        posX, posY - 22 - bobOffset / 10 - offset, 2);
            }
            if (pendingAttack > 0) {
            	Graphics2 gfx = g;
                // pendingAttack 1 draws the first cell of the row's group, and 2 alternates the
                // second and third cells every 4 frames. For row 3, {36, 10, -22, 3, 1}, that is
                // cell 9, or cells 10 and 11. It is drawn at posX + 10 and posY - 25, one pixel
                // lower on alternate 7-frame steps.
                if (pendingAttack == 1)
                PanelRenderer.monsterEffectSheet.drawCell(0+monsterTable[tableIndex][3]*3,
                posX+monsterTable[tableIndex][1],
                posY+monsterTable[tableIndex][2]
                	- 3 + (bobOffset2 + GameCanvas.frameCounter / 7) % 2
                        * monsterTable[tableIndex][4], 0, 24, gfx);
                if (pendingAttack == 2)
                PanelRenderer.monsterEffectSheet.drawCell(1 + GameCanvas.frameCounter / 4 %2+monsterTable[tableIndex][3]*3,
                posX+monsterTable[tableIndex][1],
                posY+monsterTable[tableIndex][2]
                   - 3 + (bobOffset2 + GameCanvas.frameCounter / 7) % 2
                           * monsterTable[tableIndex][4], 0, 24, gfx);
            }
        }
        if (state != 99) {
            drawNameTag(g, pendingRank, 0);
        }
    }

    public final void drawNameTag(Graphics2 g, byte rank, int direction) {
        // The tag is skipped when WorldScene.isAllowed(0) is true, for the current target when
        // direction is 0, and in state 99.
        if (WorldScene.isAllowed((byte) 0)) {
            return;
        }
        if ((WorldScene.target != null) && (WorldScene.target == this) && (direction == 0)) {
            return;
        }
        if (state == 99) {
            return;
        }
        int hitOffsetY = 0;
        if (actionState == 4) {
            hitOffsetY = 5;
        }
        // The tag's top is 18 pixels plus the frame height and any jump height above posY, and 5
        // pixels lower while actionState is 4.
        int baseY = posY - jumpHeight - hitHeight - 18 + hitOffsetY;
        int centerX;
        // Names wider than the 51-pixel tag get a stretched tag: 4-pixel end caps from source x 0
        // and 47, with the 40-pixel middle from x 4 tiled between them. For nameWidth 100, (100 -
        // 8) / 40 = 2, so pieces 0 and 1 are full and piece 2 is 92 % 40 = 12 pixels wide, shifted
        // by half its width so it meets piece 1.
        if (nameWidth > 51) {
            g.drawRegion(PanelRenderer.nameTagImage,
                    0, 2, 4, 13, 0, posX - nameWidth / 2 + 2, baseY + 6, 3);
            g.drawRegion(PanelRenderer.nameTagImage,
                    47, 2, 4, 13, 0, posX + nameWidth / 2 - 2, baseY + 6, 3);
            int lastIndex = (nameWidth - 8) / 40;
            for (int k = 0; k <= (nameWidth - 8) / 40; k++) {
                if (k == lastIndex) {
                    g.drawRegion(PanelRenderer.nameTagImage,
                            4, 2, (nameWidth - 8) % 40, 13, 0,
                            posX - nameWidth / 2 + 4 + 20 + k * 40 - 20 + (nameWidth - 8) % 40 / 2,
                            baseY + 6, 3);
                } else {
                    g.drawRegion(PanelRenderer.nameTagImage,
                            4, 2, 40, 13, 0, posX - nameWidth / 2 + 4 + 20 + k * 40, baseY + 6, 3);
                }
            }
        } else {
            g.drawRegion(PanelRenderer.nameTagImage,
                    0, 2, 51, 13, 0, posX, baseY + 6, 3);
        }
        centerX = posX;
        // A marker pulls the icon group 10 pixels left. A status icon takes 20 pixels ahead of the
        // marker; without one, the position returns to posX and the marker draws there.
        if (marker > 0) {
            centerX -= 10;
        }
        if (rankIcon >= 0) {
            drawStatusIcon(g, centerX);
            centerX += 20;
        } else {
            centerX = posX;
        }
        if (marker > 0) {
            // The marker blinks, showing for 12 of every 14 frames.
            if (GameCanvas.frameCounter % 14 < 12) {
                drawMarker(g, centerX);
            }
        }
        if (direction == 1) {
            PanelRenderer.drawName(g, name, posX, baseY, 2, rank, 7);
        } else {
            PanelRenderer.drawName(g, name, posX, baseY, 2, rank);
        }
        if (pendingAttack > 0) {
            // The moon sheet loads on first need, and nothing is drawn on that frame. Afterwards
            // it shows frame 0, or frames 1 and 2 alternating every 4 frames, 50 pixels above the
            // sprite's frame top.
            if (PanelRenderer.moonEffectSheet == null) {
                PanelRenderer.moonEffectSheet = new SpriteSheet(
                        SpriteImage.loadScaled("/interface/effeventmoon.png"), 13, 13);
            } else {
                if (pendingAttack == 1)
                    PanelRenderer.moonEffectSheet.drawFrame(0,
                            posX, posY - hitHeight - 50,
                            0, 3, g);
                if (pendingAttack == 2)
                    PanelRenderer.moonEffectSheet.drawFrame(1 + GameCanvas.frameCounter / 4 % 2,
                            posX, posY - hitHeight - 50,
                            0, 3, g);
            }
        }
        drawIcons(g);
    }

    public final void drawIdle(Graphics2 g, int posX, int posY, int flip) {
        // Only state 1 has an idle portrait. For type 0 it is a crop at most 18 by 18 pixels,
        // centred across the frame and shifted by spriteX, starting at row spriteY. For a 40-wide,
        // 30-tall frame with spriteX -8, the crop starts at x 20 - 9 - 8 = 3 and is 18 by 18.
        if (state != 1) {
            return;
        }

        if (type == 1) {
            Creature2.drawEquipSet(g, bodySlot, shieldSlot, capeSlot, posX, posY + 38, flip);
        } else {

            EntityHandle spriteRes;
            if ((spriteRes = Assets.load(weaponId, Assets.monsterSprites, (short) 5000)).target != null) {
                if (viewRangeX == 0) {
                    hitHeight = SpriteImage.getCellHeight(spriteRes.target.image) / defense;
                    viewRangeX = SpriteImage.getCellWidth(spriteRes.target.image);
                }
                int hitBoxX = 18;
                int anotherHitBoxX = 18;
                if (18 > hitHeight) {
                    hitBoxX = hitHeight;
                }
                if (18 > viewRangeX) {
                    anotherHitBoxX = viewRangeX;
                }
                g.drawRegion(spriteRes.target,
                        viewRangeX / 2 - anotherHitBoxX / 2 + spriteX, spriteY,
                        anotherHitBoxX, hitBoxX, 0, posX, posY, 3);
            }
        }
    }

    public final void updateBob() {
        // One call in 40 picks a random direction, but the bounds checks run afterwards and always
        // win: above 0 while moving positive, or below -50 while moving negative, the direction
        // turns back. With steps of 4, the offset therefore stays between about -54 and 4 once
        // inside that band.
        if (MathUtil.randomBelow(40) == 0) {
            if (MathUtil.randomBelow(2) == 0) {
                bobSpeed = 4;
            } else {
                bobSpeed = -4;
            }
        }
        if ((bobOffset > 0) && (bobSpeed > 0)) {
            bobSpeed = -4;
        } else if ((bobOffset < -50) && (bobSpeed < 0)) {
            bobSpeed = 4;
        }
        bobOffset += bobSpeed;
    }

    public final void onShow() {
        updateFrame();
        updateSpeech(hoverHeight);

        // Bobbing runs only in map mode 4, the same mode that raises the state-99 label.
        if (TileMap.mode == 4) {
            updateBob();
        }
        // While this enemy is the target in state 99, the server is asked for the next step once
        // every 100 frames.
        if ((WorldScene.target != null) && (WorldScene.target == this)
                && (state == 99) && (GameCanvas.frameCounter % 100 == 0)) {
            ServerPacketSender.getInstance().sendNext();
        }
    }

    public final void onSpawn() {
        // States 1 and 2 open the menu; any other state sends an attack on this enemy's typeId.
        if ((state == 2) || (state == 1)) {
            showMenu();
        } else {
            ServerPacketSender.getInstance().sendAttackTarget(typeId);
        }
    }

    public final Actor getFloatingText() {
        return WorldScene.quickButton;
    }

    public final void onStart() {
        // Acts at once only when at most one target is listed, then resets the list timer.
        if (GameHud.targetList.size() <= 1) {
            onTick(2);
            GameHud.targetListTimer = 0;
        }
    }

    public final void onTick(int tick) {
        if (tick == 2) {
            onSpawn();
        }
    }

    public final int getKind() {
        return state;
    }

    public final void onLeave() {
        // Finds the first monsterTable row whose column 0 equals weaponId, but only while an
        // attack effect is pending; weaponId 36 gives row 3. If no row matches, tableIndex keeps
        // its previous value, which is 0 at start.
        if (this.pendingAttack == 1 || this.pendingAttack == 2) {
            for (int i = 0; i < monsterTable.length;  i++) {
                if (weaponId == monsterTable[i][0]) {
                    tableIndex = i;
                    break;
                }
            }
        }
    }

    /**
     * After this, cinitclone must run again before onLeave or the attack effect reads the table.
     */
    public static void clears() {
        monsterTable = null;
    }
}
