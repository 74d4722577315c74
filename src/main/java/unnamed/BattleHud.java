/*
 * Draws the battle screen's heads-up display and turns pointer and key input on it into game
 * actions: skill slots, a virtual direction pad, menu and chat buttons, HP/MP/experience bars, the
 * combo strip, buff icons, scrolling notices, event timers, slide-in popups and a list of nearby
 * targets. Almost all state is static and shared with other screens; the instance holds only
 * tap-to-move path state, the skill-page slide animation and the pick radius. The static
 * initializer runs cinitclone to allocate arrays and queues, and initLayout must then run before
 * paint or update, because it fills the slot, pad and button positions and loads the pointer
 * sprites. Each frame the caller pairs update* methods, which advance timers and consume input,
 * with draw* methods that only render. clears nulls everything, so cinitclone and initLayout must
 * run again before reuse.
 */
package unnamed;

import com.dorverio.onepiece.TextStyle;
import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.ObjectList;
import com.dorverio.onepiece.Screen;
import com.dorverio.onepiece.SpriteImage;

public final class BattleHud {
    /**
     * Index 0 is the pad base and index 1 a sheet of pressed arrow regions cut out by
     * drawPadArrow; both are loaded only on pointer devices.
     */
    public static SpriteImage[] moveSprites;
    /**
     * Slot button overlays, each a 50-pixel-wide sheet with the normal frame at y 0 and the
     * pressed frame at y 50; index 1 is used for the middle slot while stance is 0, index 0 for
     * every other slot.
     */
    private static SpriteImage[] fireSprites;
    /**
     * One image per menu button, stacked normal and pressed frames; menuButtonSizes holds the
     * height of a single frame.
     */
    public static SpriteImage[] otherSprites;
    public static SpriteImage[] pvpSprites;
    public static SpriteImage headerImage;
    public static SpriteImage headerBar;
    public static SpriteImage defaultHeader;
    public static SpriteImage barTexture;
    private static SpriteImage infoNewImage;
    public static SpriteImage altHeaderImage;
    /**
     * Center points of the five skill slots, set by layoutSlots and used for both drawing and
     * hit-testing.
     */
    public static int[][] slotPositions;
    /**
     * Off-screen start points of the incoming slot set during a page swap, mirrored across the
     * right edge (or the bottom edge) of the screen from slotPositions.
     */
    private static int[][] slotHomePositions;
    /**
     * Centers of the four pad arrows; initLayout puts index 0 left of the pad, 1 right, 2 above
     * and 3 below, each padRadius away.
     */
    private static int[][] firePositions;
    /**
     * Top-left corners of six menu buttons; indices 0–5 double as the action codes passed to
     * onMenuButton, and updateLayoutOffset rewrites the y of 0, 1 and 5.
     */
    public static int[][] menuButtonPositions;
    /**
     * Width and height of each menu button's hit box and frame; index 0 is fixed at 92 by 45, the
     * rest are measured from the sprites.
     */
    private static int[][] menuButtonSizes;
    /**
     * Per-slot travel for the page swap, in hundredths of a pixel per attackFrame step, set by
     * onMenuButton(2).
     */
    private static int[][] slotAnimOffsets;
    /**
     * Points where drawBuffs places buff icons, one per index, so at most five buffs are drawn.
     */
    private static int[][] slotLabelPositions;
    /**
     * Key codes per pad direction index, in the same order as firePositions; the chosen code is
     * written into GameCanvas.keyStates as if that key were held.
     */
    public int[] directionKeys = {4, 6, 2, 8};
    /**
     * Key digits drawn beside each slot on key-only devices; the same values serve as selectedKey
     * when a slot is pressed on a pointer device.
     */
    private static int[] slotKeys;
    public static int padX;
    public static int padY;
    /**
     * Shared highlight id: a key code for pad arrows and slots, 100 plus the index for menu
     * buttons, 106 for the chat button; the matching element draws its pressed frame while
     * selectionFrames is above zero.
     */
    public static int selectedKey;
    public static int padRadius;
    /**
     * Frames left in the pressed highlight; every press sets it to 3 and update lowers it by one.
     */
    public static int selectionFrames;
    public static int panelWidth;
    private static int startAngle;
    private static int slotRadius;
    private static int nameDrawX;
    private static int slotBaseX;
    private static int slotBaseY;
    private static int slotSpacing;
    private static int panelTop;
    private static int panelX;
    private static int panelHeight;
    private static int centerX;
    private static int rowY;
    private static int slideX;
    private static int slideY;
    /**
     * Countdown for handing a computed path to the player: set to 2 when a tap builds a path, the
     * hand-off happens when it reads 1 on the next update, and it stops at 0.
     */
    private int pathState;
    /**
     * Step of the skill-page slide, 0 when idle; onMenuButton(2) starts it at 1 and drawSlotSwap
     * advances it to attackFrameLimit.
     */
    private int attackFrame;
    private int attackFrameLimit;
    /**
     * Path from GameCanvas.map.findPath held until pathState reaches 1 and it is given to the
     * player.
     */
    private short[] pathSteps;
    /**
     * Facing given to the player with the path: 2 when the tap lies right of the player, otherwise
     * 0.
     */
    private int pathFacing;
    public static boolean targetSelected;
    /**
     * Control layout: 0 is the direction pad with slots on an arc, 1 is tap-to-move with slots in
     * a row; cinitclone starts it at 1 and initLayout forces 0 on key-only devices.
     */
    public static byte stance;
    /**
     * Current popup kind 0–4 picking both sprite and slide motion, or -1 when none is shown.
     */
    private static byte popupType;
    /**
     * Updates left before the popup disappears; for kind 1 it also picks the countdown frame.
     */
    private static byte popupLife;
    /**
     * Cleared in update once a menu, chat or auto button has taken the tap, so slot and map taps
     * are skipped for that update.
     */
    private static boolean inputFree;
    /**
     * Active buffs shown by drawBuffs; addEffect keeps one entry per category and icon id, with
     * category 4 at the front.
     */
    public static ObjectList effectList;
    /**
     * Messages waiting to drop in from the top, taken one at a time by updateMessageDrop.
     */
    public static ObjectList lootQueue;
    /**
     * Notices waiting for a display slot: type 0 goes to topNotice, types 1 and 2 to bottomNotice,
     * and queueNotice puts type 2 at the front.
     */
    public static ObjectList notifyQueue;
    /**
     * Position of the tap-to-move ripple in world pixels and its frame counter, which runs from 0
     * up to 10 and stops there.
     */
    private static int effectX;
    private static int effectY;
    private static int effectTimer;
    /**
     * Pixels the chat button and notice panel are raised on low-resolution screens.
     */
    private int hudOffset;
    /**
     * Timers shown by drawEventInfo while their remaining count is above zero.
     */
    public static GameTimer topBanner;
    public static GameTimer bottomBanner;
    /**
     * While above zero the slots stay visible on peaceful maps; paint lowers it once per drawn
     * frame.
     */
    public static int idleTimer;
    /**
     * Edge length in pixels of one combo cell, and the width of each of the three frames in the
     * cell sheet.
     */
    public static int cellSize;
    /**
     * Updates left in the combo reveal phase of drawCombo.
     */
    public static int cellFlashTimer;
    /**
     * Set by initLayout when the notice panel could not be centered, so drawNotices right-aligns
     * the center notice too.
     */
    private static boolean panelRightAlignedFlag;
    /**
     * Combo cell being flashed or revealed, -1 for none; drawCombo walks it across the strip.
     */
    public static int flashIndex;
    public static int flashCounter;
    /**
     * False while a failed combo is blinking; drawCombo sets it back to true when the blink ends
     * and the combo is cleared.
     */
    public static boolean cellFlashDone;
    /**
     * Frames counted during the failure blink; it ends the blink at length plus 6.
     */
    private static int flashTick;
    /**
     * Width of the currency panel in drawCurrencyBar; barOffsetX is the inset of the first icon.
     */
    public static int barWidth;
    private static int barOffsetX;
    /**
     * While above zero the currency bar slides into view; afterwards it slides back up to -25.
     */
    public static int scrollTimer;
    private static int scrollOffset;
    public static int activeCount;
    /**
     * Current frame of the ping-pong target marker animation and whether it is counting up.
     */
    private static int pulseStep;
    private static boolean pulseUp;
    /**
     * Pixel offsets of the moving highlight stripe on type-1 bars and on other bars; shared by
     * every animated bar drawn.
     */
    private static int barStripeA;
    private static int barStripeB;
    /**
     * World point of the last tap that produced a path, used to place the tap ripple when the path
     * starts.
     */
    private static int moveTargetX;
    private static int moveTargetY;
    /**
     * True when the last tap picked a target in range and sent action 24, so the path hand-off
     * keeps auto-attack, the selection and the follow target.
     */
    private static boolean pathPending;
    /**
     * Candidates from pickTarget shown as a tappable list on the right edge; kind 2 entries are
     * inserted first, others are capped at five.
     */
    public static ObjectList nearbyList;
    /**
     * Pick radius in pixels for pickTarget, used both as the cut-off and as the starting best
     * distance.
     */
    private int targetRange;
    /**
     * Vertical position, age, step and hold time of the message dropping in from the top.
     */
    private static int dropY;
    private static int dropTimer;
    private static int dropSpeed;
    private static int dropLimit;
    private static Message activeDrop;
    public static ScrollMessage topNotice;
    public static ScrollMessage bottomNotice;
    /**
     * Single reused instance; showCenterNotice rewrites its text and font instead of making a new
     * one.
     */
    private static ScrollMessage centerNotice;
    private static int centerNoticeWidth;
    /**
     * Extra downward offset of the center notice text, dropping by 2 per update so the text rises
     * into place.
     */
    private static int centerNoticeTimer;
    /**
     * Top-left of the chat button, hit-tested as a 22-pixel square starting 3 pixels above it.
     */
    public static int hudX;
    public static int hudY;
    /**
     * Position of the softkey hint image drawn on key-only devices.
     */
    private static int buttonX;
    private static int buttonY;
    /**
     * Position of the auto-play toggle, moved by layoutStanceButtons.
     */
    private static int pvpButtonX;
    private static int pvpButtonY;
    public static boolean autoMode;
    /**
     * Bobbing offsets for the chat badge and the clan button; each advances only while it has
     * something to show.
     */
    private static Bobber badgeA;
    private static Bobber badgeB;
    /**
     * Y of the bottom edge of the zone-name banner, its vertical speed and its age; notifyTimer -1
     * means idle.
     */
    private static int notifyY;
    private static int notifySpeed;
    public static int notifyTimer;
    public static int notifyWidth;
    /**
     * Event HP bar values; the bar is drawn only while hpMax is 0 or more, and cinitclone sets
     * both to -1.
     */
    public static int hpCurrent;
    public static int hpMax;
    /**
     * Width of the event timer box and the text height unit used to place the title and time
     * inside banners.
     */
    private static int bannerWidth;
    private static int bannerHeight;
    public static String noticeTitle;
    /**
     * Left edge, slide speed and lifetime of the nearby list; the list slides in while listTimer
     * is positive and out once it reaches zero.
     */
    private static int listX;
    private static int listSpeed;
    public static int listTimer;
    /**
     * Updates since the current popup started; the slides use it to split into an entry phase, a
     * hold and an exit.
     */
    private static int popupTicks;

    public BattleHud() {
        int[] initialValues = new int[4];
        initialValues[0] = 2;
        initialValues[2] = 3;
        initialValues[3] = 1;
        pathFacing = 0;
        hudOffset = 0;
        pathPending = false;
        // 40-pixel radius used by pickTarget as both the cut-off and the starting best distance.
        targetRange = 40;
    }

    /**
     * Computes every screen-dependent position and, on pointer devices, loads the pad, slot, menu
     * and quick-menu sprites; it must run after cinitclone and before the first paint, since paint
     * and update index the arrays it fills. It ends by laying out the slots and applying the
     * current shake offset.
     */
    public final void initLayout() {
        // Key-only devices always get the pad-stance layout; tap-to-move needs a pointer.
        if (!GameCanvas.hasPointerEvents) { stance = 0; }
        attackFrameLimit = 5;
        nameDrawX = Screen.screenWidth - 56;
        panelHeight = 20;
        hudX = 38;
        pvpButtonX = Screen.screenWidth - 29;
        pvpButtonY = Screen.screenHeight - 170;
        if (!GameCanvas.hasPointerEvents) { hudX = 35; }
        hudY = 50;
        panelWidth = 140;
        // Shrinks the notice panel to leave room for the chat button on both sides plus 40 pixels:
        // on a 240-wide screen with hudX 38, 240 - (76 + 40) = 124, so panelWidth becomes 124.
        if (panelWidth > Screen.screenWidth - ((hudX << 1) + 40)) { panelWidth = Screen.screenWidth - ((hudX << 1) + 40); }
        // A floor of 100 pixels, applied after the shrink, so very narrow screens may overlap.
        if (panelWidth < 100) { panelWidth = 100; }
        // Centering is used only when the left edge lands at x 92 or beyond; with width 240 and
        // panel 124 it would be 58, so the panel moves to 240 - 124 - 3 = 113 and the flag is set.
        if ((panelX = Screen.centerX - panelWidth / 2) < 92) {
            panelX = Screen.screenWidth - panelWidth - 3;
            panelRightAlignedFlag = true;
        }
        panelTop = 48;
        if (!GameCanvas.hasPointerEvents) {
            buttonX = 5;
            buttonY = 50;
        }
        // Low-resolution screens raise the chat button and notice panel by 10; updateLayoutOffset
        // repeats this for hudY.
        if (GameCanvas.lowResolution) this.hudOffset = 10;
        hudY -= this.hudOffset;
        panelTop -= this.hudOffset;
        // Pad sprites, fire overlays, menu buttons and the quick menu exist only on pointer
        // devices; key-only devices keep the arrays from cinitclone with zero entries.
        if (GameCanvas.hasPointerEvents) {
            slotSpacing = 32;
            padX = 55;
            padY = Screen.screenHeight - 55;
            moveSprites = new SpriteImage[2];
            for (int i = 0; i < moveSprites.length; i++) {
                moveSprites[i] = SpriteImage.createImage(new StringBuffer("/point/move_").append(i).append(".png")
                        .toString());
            }
            // With padRadius 30 the arrows land at (padX-30, padY), (padX+30, padY), (padX,
            // padY-30) and (padX, padY+30) for indices 0 to 3.
            for (int i = 0; i < firePositions.length; i++) {
                firePositions[i][0] = padX + (i < 2 ? -padRadius + (padRadius << 1) * (i % 2) : 0);
                firePositions[i][1] = padY + (i > 1 ? -padRadius + (padRadius << 1) * (i % 2) : 0);
            }
            fireSprites = new SpriteImage[3];
            for (int i = 0; i < fireSprites.length; i++) {
                fireSprites[i] = SpriteImage.createImage(new StringBuffer("/point/fire_").append(i).append(".png")
                        .toString());
            }
            // Base button positions; the y values of 0, 1 and 5 are rewritten with the shake
            // offset by updateLayoutOffset, and layoutStanceButtons may move buttons 2 and 3.
            menuButtonPositions[0][0] = 3;
            menuButtonPositions[0][1] = 3;
            menuButtonPositions[1][0] = 4;
            menuButtonPositions[1][1] = 46;
            menuButtonPositions[2][0] = Screen.screenWidth - 30;
            menuButtonPositions[2][1] = Screen.screenHeight - 30;
            menuButtonPositions[3][0] = Screen.screenWidth - 30;
            menuButtonPositions[3][1] = Screen.screenHeight - 145;
            menuButtonPositions[4][0] = -2;
            menuButtonPositions[4][1] = Screen.screenHeight / 2 - 20;
            menuButtonPositions[5][0] = 66;
            menuButtonPositions[5][1] = 45;
            layoutStanceButtons();
            otherSprites = new SpriteImage[6];
            for (int i = 0; i < otherSprites.length; i++) {
                otherSprites[i] = SpriteImage.createImage(new StringBuffer("/point/other_").append(i).append(".png")
                        .toString());
                // Button 0 uses a fixed hit box rather than its sprite size.
                if (i == 0) {
                    menuButtonSizes[i][0] = 92;
                    menuButtonSizes[i][1] = 45;
                } else {
                    // sprite sheets hold a normal and a pressed frame stacked vertically
                    menuButtonSizes[i][0] = SpriteImage.getWidth(otherSprites[i].handle);
                    menuButtonSizes[i][1] = SpriteImage.getHeight(otherSprites[i].handle) / 2;
                }
            }
            // Twelve quick-menu icons, each cut into 30 by 30 frames.
            SlideMenu.sprites = new FrameImage[12];
            for (int i = 0; i < SlideMenu.sprites.length; i++) {
                SlideMenu.sprites[i] = new FrameImage(SpriteImage.createImage(new StringBuffer("/point/quick_")
                        .append(i).append(".png").toString()), 30, 30);
            }
            SlideMenu.bgTile = SpriteImage.createImage("/point/nenmenu.png");
            SlideMenu.cursorSprite = SpriteImage.createImage("/point/tamgiac.png");
        }
        // Slot layout depends on stance and on slotSpacing, which is 32 here on pointer devices
        // and 24 from cinitclone otherwise.
        layoutSlots();
        updateLayoutOffset();
    }

    /**
     * Re-applies BattleScreen.shakeOffset to the top-left buttons and the chat button from fixed
     * base values, so repeated calls never accumulate; the bases must match those set in
     * initLayout.
     */
    public static void updateLayoutOffset() {
        menuButtonPositions[0][1] = 3 + BattleScreen.shakeOffset;
        menuButtonPositions[1][1] = 46 + BattleScreen.shakeOffset;
        menuButtonPositions[5][1] = 45 + BattleScreen.shakeOffset;
        hudY = 50 + BattleScreen.shakeOffset;
        if (GameCanvas.lowResolution) hudY -= 10;
    }

    /**
     * Draws the pad, the skill slots or trade icon, the menu buttons, buffs and, during a page
     * swap, the incoming slots, in that order; it also lowers idleTimer each frame the slots are
     * shown.
     */
    public final void paint(Graphics2 g) {
        // Controls are hidden entirely while the player has no actor or its actionState is 4.
        if (BattleScreen.player != null && BattleScreen.player.actionState != 4) {
            if (GameCanvas.hasPointerEvents && stance == 0) {
                g.drawImage(moveSprites[0], padX, padY, 3);
                for (int i = 0; i < 4; i++) {
                    // Only the arrow whose key was pressed in the last three updates is drawn
                    // pressed.
                    if (selectionFrames > 0 && directionKeys[i] == selectedKey) {
                        drawPadArrow(g, i);
                    }
                }
            }
            // Slots show on hostile maps, while idleTimer runs, or during an active combo;
            // otherwise only the trade icon may appear in the middle slot.
            if (!GameCanvas.map.isPeaceful() || idleTimer > 0 || PlayerData.comboActive) {
                if (idleTimer > 0) {
                    idleTimer--;
                }
                for (int i = 0; i < slotPositions.length; i++) {
                    // During a swap the current slots slide out by offset * attackFrame / 100:
                    // with screen width 240, a slot at x 205 and attackFrameLimit 5, the offset is
                    // 1400, so the slot moves 14 pixels per step.
                    int x = slotPositions[i][0] + slotAnimOffsets[i][0] * attackFrame / 100;
                    int y = slotPositions[i][1] + slotAnimOffsets[i][1] * attackFrame / 100;
                    // Key digits appear only on key-only devices and only while no swap is
                    // running.
                    if (attackFrame == 0 && !GameCanvas.hasPointerEvents) {
                        TextStyle.shadowFont.drawString(g, new StringBuffer().append(slotKeys[i]).toString(),
                                slotPositions[i][0] - slotSpacing / 2 + 9, slotPositions[i][1], 0);
                    }
                    SelectionHolder slot = PlayerData.skillSlots[PlayerData.slotPage][i];
                    boolean altIcon = false;
                    // The middle slot switches to the animated action icon when the map is
                    // peaceful or the current target cannot be attacked.
                    if (i == 2 && (GameCanvas.map.isPeaceful()
                            || !BattleScreen.player.canAttack(BattleScreen.target))) {
                        altIcon = true;
                    }
                    // During a combo each slot shows only the empty frame.
                    if (PlayerData.comboActive) {
                        g.drawImage(UiAssets.slotFrame, x, y, 3);
                    } else if (GameCanvas.hasPointerEvents) {
                        int frame = 0;
                        if (selectionFrames > 0 && selectedKey == slotKeys[i]) {
                            frame = 1;
                        }
                        drawSlot(g, slot, x, y, 20, altIcon);
                        // The button overlay is drawn only when the slot has no skill cooldown, or
                        // when the alternate icon replaces it.
                        if (slot.skill == null || slot.skill.cooldown == 0 || altIcon) {
                            if (i == 2 && stance == 0) {
                                g.drawRegion(fireSprites[1], 0, frame * 50, 50, 50, 0, x, y, 3);
                            } else {
                                g.drawRegion(fireSprites[0], 0, frame * 50, 50, 50, 0, x, y, 3);
                            }
                        }
                    } else {
                        drawSlot(g, slot, x, y, 20, altIcon);
                        g.drawImage(UiAssets.slotFrame, x, y, 3);
                    }
                }
                // The combo strip needs a non-empty sequence, no combo already running and a
                // hostile map.
                if (PlayerData.comboSequence != null && PlayerData.comboSequence.length > 0
                        && !PlayerData.comboActive && !GameCanvas.map.isPeaceful()) {
                    drawCombo(g);
                }
            } else if (stance == 0 && GameCanvas.hasPointerEvents && BattleScreen.target != null) {
                // The trade icon is loaded on first need and drawn from the next frame.
                if (UiAssets.tradeIcon == null) {
                    UiAssets.tradeIcon = SpriteImage.createImage("/interface/icontrade.png");
                } else {
                    g.drawImage(UiAssets.tradeIcon, slotPositions[2][0], slotPositions[2][1], 3);
                }
            }
        }
        if (GameCanvas.hasPointerEvents) {
            for (int i = 0; i < menuButtonPositions.length; i++) {
                // Button 0 is never drawn, button 2 follows the same visibility rule as the slots,
                // and button 5 needs the player to belong to a clan.
                if (i != 0 && (i != 2 || !GameCanvas.map.isPeaceful() || idleTimer > 0)
                        && (i != 5 || BattleScreen.player.clan != null)) {
                    int frame = 0;
                    if (selectionFrames > 0 && selectedKey == i + 100) {
                        frame = 1;
                    }
                    // Button 2 also disappears while the player's actionState is 4.
                    if (BattleScreen.player.actionState != 4 || i != 2) {
                        int x = menuButtonPositions[i][0];
                        int y = menuButtonPositions[i][1];
                        // With clan news the button bobs with badgeB and an alert icon blinks for
                        // 5 of every 10 ticks.
                        if (i == 5 && ClanInfo.hasNews) {
                            g.drawRegion(otherSprites[i], 0, frame * menuButtonSizes[i][1], menuButtonSizes[i][0],
                                    menuButtonSizes[i][1], 0, x, y + badgeB.offset, 0);
                            if (GameCanvas.tick % 10 < 5) {
                                g.drawImage(MessageBox.alertIcon, x, y + 3 + badgeB.offset, 0);
                            }
                        } else {
                            g.drawRegion(otherSprites[i], 0, frame * menuButtonSizes[i][1], menuButtonSizes[i][0],
                                    menuButtonSizes[i][1], 0, x, y, 0);
                        }
                    }
                }
            }
        }
        // drawBuffs also refreshes the flags that animate the HP and MP bars in drawPlayerStatus.
        if (GameCanvas.currentScreen == GameCanvas.gameScreen) {
            drawBuffs(g);
        }
        if (attackFrame > 0) {
            drawSlotSwap(g);
        }
    }

    /**
     * Cuts the pressed arrow for one direction out of moveSprites[1] and draws it at that
     * direction's firePositions point; horizontal arrows are 38 by 34 and vertical ones 34 by 38.
     * Directions outside 0–3 draw nothing.
     */
    public static void drawPadArrow(Graphics2 g, int direction) {
        if (direction == 0) {
            g.drawRegion(moveSprites[1], 0, 34, 38, 34, 0, firePositions[direction][0], firePositions[direction][1], 3);
            return;
        }
        if (direction == 1) {
            g.drawRegion(moveSprites[1], 63, 34, 38, 34, 0, firePositions[direction][0], firePositions[direction][1], 3);
            return;
        }
        if (direction == 2) {
            g.drawRegion(moveSprites[1], 34, 0, 34, 38, 0, firePositions[direction][0], firePositions[direction][1], 3);
            return;
        }
        if (direction == 3) {
            g.drawRegion(moveSprites[1], 34, 63, 34, 38, 0, firePositions[direction][0], firePositions[direction][1], 3);
        }
    }

    /**
     * Draws HP, MP, avatar and level for each side-1 character in a left column and each side-2
     * character in a mirrored right column, rows 30 pixels apart by slotIndex. For slotIndex 2 the
     * row base is 75, so the HP bar sits at y 67 and the MP bar at y 78. The border sheet is
     * loaded on first call and drawn from the next call onward.
     */
    public static void drawTeamBars(Graphics2 g) {
        int right = Screen.screenWidth - 20;
        for (int i = 0; i < BattleScreen.characters.size(); i++) {
            Actor member;
            if ((member = (Actor) BattleScreen.characters.elementAt(i)).side == 1) {
                drawBar(g, (byte) 1, member.hp, member.maxHp, 27, 15 + member.slotIndex * 30 - 8, 0, 9, 66, 0, false,
                        member.hpPending, false);
                drawBar(g, (byte) 2, member.mp, member.maxMp, 27, 15 + member.slotIndex * 30 + 11 - 8, 0, 9, 66, 0,
                        false, 0, false);
                if (UiAssets.borderSheet == null) {
                    UiAssets.borderSheet = new FrameImage(SpriteImage.createImage("/interface/border.png"), 26, 26);
                } else {
                    UiAssets.borderSheet.drawFrame(0, 18, 15 + member.slotIndex * 30 + 2, 0, 3, g);
                }
                member.drawAvatar(g, 18, 15 + member.slotIndex * 30 - 2, 2);
                TextStyle.smallFont.drawString(g, new StringBuffer().append(member.level).toString(), 26,
                        15 + member.slotIndex * 30 + 2, 2);
            } else if (member.side == 2) {
                // Side-2 bars end 7 pixels left of the right margin and fill from the right
                // because reversed is true.
                drawBar(g, (byte) 1, member.hp, member.maxHp, right - 7 - 66, 15 + member.slotIndex * 30 - 8, 0, 9,
                        66, 0, true, member.hpPending, false);
                drawBar(g, (byte) 2, member.mp, member.maxMp, right - 7 - 66, 15 + member.slotIndex * 30 + 11 - 8, 0,
                        9, 66, 0, true, 0, false);
                if (UiAssets.borderSheet == null) {
                    UiAssets.borderSheet = new FrameImage(SpriteImage.createImage("/interface/border.png"), 26, 26);
                } else {
                    UiAssets.borderSheet.drawFrame(0, right + 2, 15 + member.slotIndex * 30 + 2, 0, 3, g);
                }
                member.drawAvatar(g, right + 2, 15 + member.slotIndex * 30 - 2, 0);
                TextStyle.smallFont.drawString(g, new StringBuffer().append(member.level).toString(), right - 6,
                        15 + member.slotIndex * 30 + 2, 2);
            }
        }
    }

    /**
     * Draws the combo key strip in one of three modes: a failure blink while cellFlashDone is
     * false, a reveal while cellFlashTimer runs, and otherwise the live strip with done and next
     * markers. Cells are centered on centerX: with length 4, cell 17 and centerX 120 the centers
     * are 94, 111, 128 and 145; with length 3 they are 103, 120 and 137.
     */
    private static void drawCombo(Graphics2 g) {
        short[] keys;
        int length = (keys = PlayerData.comboSequence).length;
        int cell = cellSize;
        int top = rowY;
        if (!cellFlashDone) {
            // the combo failed: blink the cells, then clear it
            for (int i = 0; i < length; i++) {
                int x = centerX + i * cell - length / 2 * cell - length % 2 * cell / 2 + cell / 2;
                // The cell sheet holds three frames side by side: a left cap for the first cell, a
                // right cap for the last and a middle frame for the others.
                int frameX = cellSize;
                if (i == 0) {
                    frameX = 0;
                } else if (i == length - 1) {
                    frameX = cellSize << 1;
                }
                g.drawRegion(UiAssets.comboCell, frameX, 0, cellSize, cellSize, 0, x - cellSize / 2,
                        top - cellSize / 2, 0);
                // Every cell up to flashIndex blinks, on for 2 ticks out of 4.
                if (i <= flashIndex && flashTick % 4 < 2) {
                    g.setColor(-1891261);
                    g.fillRect(x - cellSize / 2 + 2, top - cellSize / 2 + 2, cellSize - 4, cellSize - 4);
                }
            }
            // The blink lasts length plus 6 frames, 10 for a four-key combo, then clears the
            // sequence and progress so the strip disappears.
            flashTick++;
            if (flashIndex < length) {
                flashIndex++;
            }
            if (flashTick >= length + 6) {
                flashTick = 0;
                flashIndex = -1;
                cellFlashDone = true;
                PlayerData.comboSequence = null;
                PlayerData.comboProgress = -1;
                return;
            }
            return;
        }
        // The reveal whitens one cell per frame and shows the keys already passed; it ends when
        // flashIndex passes the last cell, even if cellFlashTimer has not run out.
        if (cellFlashTimer > 0) {
            // reveal the keys one cell per frame
            cellFlashTimer--;
            for (int i = 0; i < length; i++) {
                int x = centerX + i * cell - length / 2 * cell - length % 2 * cell / 2 + cell / 2;
                int frameX = cellSize;
                if (i == 0) {
                    frameX = 0;
                } else if (i == length - 1) {
                    frameX = cellSize << 1;
                }
                g.drawRegion(UiAssets.comboCell, frameX, 0, cellSize, cellSize, 0, x - cellSize / 2,
                        top - cellSize / 2, 0);
                if (i == flashIndex) {
                    g.setColor(-1);
                    g.fillRect(x - cellSize / 2, top - cellSize / 2, cellSize, cellSize);
                }
                if (i < flashIndex) {
                    ComboIcons.drawKey(g, x, top, keys[i], (byte) 0);
                }
            }
            if (++flashIndex > length) {
                cellFlashTimer = 0;
                flashIndex = -1;
                return;
            }
            return;
        }
        for (int i = 0; i < length; i++) {
            int x = centerX + i * cell - length / 2 * cell - length % 2 * cell / 2 + cell / 2;
            int frameX = cellSize;
            if (i == 0) {
                frameX = 0;
            } else if (i == length - 1) {
                frameX = cellSize << 1;
            }
            g.drawRegion(UiAssets.comboCell, frameX, 0, cellSize, cellSize, 0, x - cellSize / 2, top - cellSize / 2,
                    0);
            // The hit cell plays a four-frame animation at two updates per frame, then flashIndex
            // returns to -1.
            if (i == flashIndex) {
                UiAssets.comboHitSheet.drawFrame(flashCounter / 2, x, top, 0, 3, g);
                if (++flashCounter / 2 >= 4) {
                    flashIndex = -1;
                    flashCounter = 0;
                }
            } else {
                ComboIcons.drawKey(g, x, top, keys[i], (byte) 0);
                // Cells up to comboProgress carry the done mark and the one after it carries the
                // next mark, so progress -1 marks only the first cell as next.
                if (i <= PlayerData.comboProgress) {
                    g.drawRegion(UiAssets.comboDoneMark, 0, 0, cellSize, cellSize, 0, x - cellSize / 2,
                            top - cellSize / 2, 0);
                }
                if (i == PlayerData.comboProgress + 1) {
                    g.drawImage(UiAssets.comboNextMark, x, top, 3);
                }
            }
        }
    }

    /**
     * Draws the slot set sliding in from slotHomePositions and advances attackFrame once per call,
     * so the swap runs one step per painted frame. Because onMenuButton sets the offset to travel
     * * 200 / attackFrameLimit, at attackFrame equal to the limit the slot would reach exactly its
     * slotPositions point: home 275 minus 1400 * 5 / 100 = 205. At that step the frame resets and
     * PlayerData.slotPage flips between 0 and 1.
     */
    private void drawSlotSwap(Graphics2 g) {
        for (int i = 0; i < slotPositions.length; i++) {
            int x = slotHomePositions[i][0] - slotAnimOffsets[i][0] * attackFrame / 100;
            int y = slotHomePositions[i][1] - slotAnimOffsets[i][1] * attackFrame / 100;
            SelectionHolder slot = PlayerData.skillSlots[PlayerData.slotPage][i];
            if (GameCanvas.hasPointerEvents) {
                int frame = 0;
                if (selectionFrames > 0 && selectedKey == slotKeys[i]) {
                    frame = 1;
                }
                drawSlot(g, slot, x, y, 20, false);
                if (slot.skill == null || slot.skill.cooldown == 0) {
                    if (i == 2 && stance == 0) {
                        g.drawRegion(fireSprites[1], 0, frame * 50, 50, 50, 0, x, y, 3);
                    } else {
                        g.drawRegion(fireSprites[0], 0, frame * 50, 50, 50, 0, x, y, 3);
                    }
                }
            } else {
                drawSlot(g, slot, x, y, 20, false);
                g.drawImage(UiAssets.slotFrame, x, y, 3);
            }
        }
        attackFrame++;
        if (attackFrame >= attackFrameLimit) {
            attackFrame = 0;
            PlayerData.slotPage = (byte) (PlayerData.slotPage == 0 ? 1 : 0);
        }
    }

    /**
     * Draws the skill icon with its cooldown, or the item icon, then the cooldown overlay keyed by
     * the icon id, or by -1 when the slot is empty. The alternate icon replaces all of this with a
     * frame that bobs 0 to 2 pixels every five ticks.
     */
    private static void drawSlot(Graphics2 g, SelectionHolder slot, int x, int y, int size, boolean altIcon) {
        if (altIcon) {
            UiAssets.actionIcons.drawFrame(2, x, y - 2 + GameCanvas.tick / 5 % 3, 0, 3, g);
            return;
        }
        if (slot.skill != null) {
            slot.skill.draw(g, x, y, slot.skill.cooldown);
        } else if (slot.item != null) {
            slot.item.drawIcon(g, x, y, 20);
        }
        CooldownOverlay.getOrCreate(slot.skill != null ? slot.skill.iconId : slot.item != null ? slot.item.iconId : -1)
                .draw(g, x - 10, y - 10, 20);
    }

    /**
     * Draws the player's header, HP and MP bars and the experience line with its thin progress
     * bar. Level 100 switches to the rebirth level and rebirth experience. Experience is kept in
     * tenths of a percent: 457 prints as "level + 45,7%" and fills 45 * 65 / 100 = 29 of the 65
     * pixels. Without the frame the bars move 19 pixels left and no header is drawn.
     */
    public static void drawPlayerStatus(Graphics2 g, int x, int y, boolean withFrame, TextStyle font) {
        SpriteImage levelIcon;
        if (BattleScreen.player.level == 100) {
            levelIcon = altHeaderImage;
        } else {
            levelIcon = defaultHeader;
        }
        if (withFrame) {
            // Game mode 7 on the game screen uses a separate header image, loaded on first use.
            if (GameCanvas.currentScreen == GameCanvas.gameScreen && World.mode == 7) {
                if (infoNewImage == null) {
                    infoNewImage = ResourceLoader.loadImage("/infonew.png");
                }
                g.drawImage(infoNewImage, 3, y, 0);
            } else {
                g.drawImage(headerImage, 3, y, 0);
                if (!GameCanvas.textShadows) {
                    g.drawImage(headerBar, 6, y + 20, 0);
                    g.drawRegion(headerBar, 0, 0, 23, 23, 3, 69, y + 2, 0);
                }
            }
            g.drawImage(levelIcon, 10, y + 7, 0);
            y += 7;
        } else {
            x -= 19;
        }
        // The HP and MP bars get the moving stripe only while drawBuffs has found a matching
        // category-4 buff.
        drawBar(g, (byte) 1, BattleScreen.player.hp, BattleScreen.player.maxHp, x + 18, y, 0, 9, 66, 0, false,
                BattleScreen.player.hpPending, hasBuffOne);
        y += 11;
        drawBar(g, (byte) 2, BattleScreen.player.mp, BattleScreen.player.maxMp, x + 18, y, 0, 9, 66, 0, false, 0,
                hasBuffTwo);
        y += 8;
        int fill;
        if (BattleScreen.player.level == 100) {
            font.drawString(g, new StringBuffer(String.valueOf(BattleScreen.player.rebirthLevel)).append(" + ")
                    .append(BattleScreen.player.rebirthExp / 10).append(",").append(BattleScreen.player.rebirthExp % 10)
                    .append("%").toString(), x + 20, y, 0);
            y += 10;
            fill = BattleScreen.player.rebirthExp / 10 * 65 / 100;
        } else {
            font.drawString(g, new StringBuffer(String.valueOf(BattleScreen.player.level)).append(" + ")
                    .append(BattleScreen.player.exp / 10).append(",").append(BattleScreen.player.exp % 10)
                    .append("%").toString(), x + 20, y, 0);
            y += 10;
            fill = BattleScreen.player.exp / 10 * 65 / 100;
        }
        // The fill is capped at 65 pixels because the experience value can exceed 1000.
        if (fill > 65) {
            fill = 65;
        }
        g.setColor(-15519213);
        g.fillRect(x + 18, y, 65, 2);
        if (fill > 0) {
            g.setColor(-13263058);
            g.fillRect(x + 18, y, fill, 2);
        }
        // White ticks every 13 pixels split the 65-pixel bar into five parts.
        for (int i = 1; i < 5; i++) {
            g.setColor(-1);
            g.fillRect(x + 18 + i * 13, y, 1, 2);
        }
    }

    /**
     * Draws either the money panel (page 0) or the counter panel (page 1) at y plus a slide
     * offset, skipping it once fully above the top unless fixed is set, then moves the slide one
     * step. While scrollTimer runs the panel drops 5 pixels per call toward 0, taking 5 calls from
     * -25; otherwise it rises 3 per call and is clamped at -25. Each panel shows three icons and
     * values at 0, 75 and 135 pixels from the inset.
     */
    public static void drawCurrencyBar(Graphics2 g, int x, int y, boolean fixed, int page) {
        if (page == 0) {
            if (fixed || y + scrollOffset + 18 > 0) {
                int top = y + scrollOffset;
                if (fixed) {
                    top = y;
                }
                UiAssets.drawPanel(g, x, top, barWidth, 18, (byte) 1, 4);
                top += 9;
                UiAssets.currencyIcons.drawFrame(0, x + barOffsetX + UiAssets.currencyIcons.frameWidth / 2, top, 0, 3,
                        g);
                UiAssets.currencyIcons.drawFrame(1, x + barOffsetX + UiAssets.currencyIcons.frameWidth / 2 + 75, top,
                        0, 3, g);
                UiAssets.currencyIcons.drawFrame(7, x + barOffsetX + UiAssets.currencyIcons.frameWidth / 2 + 135, top,
                        0, 3, g);
                if (BattleScreen.player != null) {
                    TextStyle.valueFont.drawString(g,
                            new StringBuffer(" ").append(UiAssets.formatMoney(PlayerData.money)).toString(),
                            x + barOffsetX + UiAssets.currencyIcons.frameWidth, top - 5, 0);
                    TextStyle.valueFont.drawString(g,
                            new StringBuffer(" ").append(UiAssets.formatMoney(BattleScreen.player.secondaryMoney))
                                    .toString(),
                            x + barOffsetX + UiAssets.currencyIcons.frameWidth + 75, top - 5, 0);
                    TextStyle.valueFont.drawString(g,
                            new StringBuffer(" ").append(BattleScreen.player.tokenCount).toString(),
                            x + barOffsetX + UiAssets.currencyIcons.frameWidth + 135, top - 5, 0);
                }
            }
        } else if (page == 1 && (fixed || y + scrollOffset + 18 > 0)) {
            int top = y + scrollOffset;
            if (fixed) {
                top = y;
            }
            UiAssets.drawPanel(g, x, top, barWidth, 18, (byte) 1, 3);
            top += 9;
            UiAssets.currencyIcons.drawFrame(2, x + barOffsetX + UiAssets.currencyIcons.frameWidth / 2, top, 0, 3, g);
            UiAssets.currencyIcons.drawFrame(3, x + barOffsetX + UiAssets.currencyIcons.frameWidth / 2 + 75, top, 0,
                    3, g);
            UiAssets.currencyIcons.drawFrame(4, x + barOffsetX + UiAssets.currencyIcons.frameWidth / 2 + 135, top, 0,
                    3, g);
            if (BattleScreen.player != null) {
                TextStyle.valueFont.drawString(g, new StringBuffer(" ").append(PlayerData.counterLeft).toString(),
                        x + barOffsetX + UiAssets.currencyIcons.frameWidth, top - 5, 0);
                TextStyle.valueFont.drawString(g, new StringBuffer(" ").append(PlayerData.counterMiddle).toString(),
                        x + barOffsetX + UiAssets.currencyIcons.frameWidth + 75, top - 5, 0);
                TextStyle.valueFont.drawString(g, new StringBuffer(" ").append(PlayerData.counterRight).toString(),
                        x + barOffsetX + UiAssets.currencyIcons.frameWidth + 135, top - 5, 0);
            }
        }
        // The slide moves even when the panel is fixed or off screen, so scrollOffset always
        // tracks scrollTimer.
        if (scrollTimer > 0) {
            scrollTimer--;
            if (scrollOffset < 0 && (scrollOffset += 5) > 0) {
                scrollOffset = 0;
                return;
            }
        } else if (scrollOffset > -25 && (scrollOffset -= 3) < -25) {
            scrollOffset = -25;
        }
    }

    /**
     * Draws each buff whose cooldown overlay still has life ticks, at most five, and sets the two
     * flags that animate the HP and MP bars from category-4 buffs with barType 1 or 2. The flags
     * are recomputed from scratch on every call.
     */
    private static void drawBuffs(Graphics2 g) {
        hasBuffOne = false;
        hasBuffTwo = false;
        for (int i = 0; i < effectList.size() && i < slotLabelPositions.length; i++) {
            ItemEntry buff;
            if ((buff = (ItemEntry) effectList.elementAt(i)) != null && CooldownOverlay.getOrCreate(buff.iconId).lifeTicks > 0) {
                if (buff.category == 4) {
                    if (buff.barType == 1) {
                        hasBuffOne = true;
                    }
                    if (buff.barType == 2) {
                        hasBuffTwo = true;
                    }
                }
                buff.drawIcon(g, slotLabelPositions[i][0], slotLabelPositions[i][1] - 4, 20);
                CooldownOverlay.getOrCreate(buff.iconId).draw(g, slotLabelPositions[i][0] - 10,
                        slotLabelPositions[i][1] - 10 - 4, 20);
            }
        }
    }

    /**
     * Draws a marker above the current target unless it is kind 0 or 1, removed or hidden. A
     * single-frame marker bobs up to 4 pixels with the tick; a multi-frame marker steps every
     * third tick and reverses at both ends, so four frames play 0, 1, 2, 3, 2, 1, 0.
     */
    public static void drawTargetMarker(Graphics2 g) {
        if (BattleScreen.target != null && BattleScreen.target.kind != 0 && BattleScreen.target.kind != 1
                && !BattleScreen.target.isRemoved() && !BattleScreen.target.markerHidden) {
            Actor target = BattleScreen.target;
            if (UiAssets.targetMarker.frameCount == 1) {
                g.drawImage(UiAssets.targetMarker.image, target.x,
                        target.y - target.height - target.headOffset - target.jumpOffset - GameCanvas.tick % 5, 3);
                return;
            }
            // ping-pong through the marker frames
            if (pulseUp) {
                if (GameCanvas.tick % 3 == 0) {
                    pulseStep++;
                }
                if (pulseStep >= UiAssets.targetMarker.frameCount - 1) {
                    pulseUp = false;
                }
            } else {
                if (GameCanvas.tick % 3 == 0) {
                    pulseStep--;
                }
                if (pulseStep <= 0) {
                    pulseUp = true;
                }
            }
            UiAssets.targetMarker.drawFrame(pulseStep, target.x,
                    target.y - target.height - target.headOffset - target.jumpOffset - 3, 0, 3, g);
        }
    }

    /**
     * Shows the target's info panel at the top right, following the shake offset, when the target
     * has a name or is category 99.
     */
    public static void drawTargetInfo(Graphics2 g) {
        if (BattleScreen.target != null && !BattleScreen.target.isRemoved()
                && (BattleScreen.target.name.length() > 0 || BattleScreen.target.getCategory() == 99)) {
            int x = nameDrawX - 2;
            int y = 4 + BattleScreen.shakeOffset;
            BattleScreen.target.drawInfo(g, x, y);
        }
    }

    /**
     * Draws a filled bar with optional pending segment, moving stripe and value text. type picks
     * the color pair, max scales the fill, reversed fills from the right, pending draws a dark
     * segment in front of the fill, and textMode chooses plain text, formatted value, or outlined
     * text centered (3) or shifted 10 pixels left (2). Negative types always fill from the left.
     */
    public static void drawBar(Graphics2 g, byte type, int value, int max, int x, int y, int textOffset,
            int height, int width, int textMode, boolean reversed, int pending, boolean animated) {
        int shown = value;
        if (textMode == 1) {
            // textMode 1 treats the value as tenths for the fill length, but formats the full
            // value as text.
            shown = value / 10;
        }
        int fillColor = -3145696;
        int backColor = -11325920;
        if (type < 0) {
            if (MathUtil.abs(type) == 2) {
                fillColor = -14512428;
                backColor = -11970730;
            }
        } else if (type == 2) {
            fillColor = -14512428;
            backColor = -11970730;
        } else if (type == 3) {
            fillColor = -12990179;
            backColor = -15846905;
        } else if (type == 99) {
            backColor = -3145696;
            fillColor = -14644472;
        } else if (type == 100) {
            backColor = -14644472;
            fillColor = -13823279;
        } else if (type == 101) {
            backColor = -13823279;
            fillColor = -15219243;
        } else if (type != 102 && type != 104) {
            if (type == 106) {
                backColor = -11524544;
                fillColor = -3145591;
            } else if (type == 103) {
                fillColor = -10561537;
                backColor = -13848338;
                // Type 103 first draws a border one pixel wider on every side.
                g.setColor(-16755238);
                g.fillRect(x - 1, y - 1, width + 2, height + 2);
            }
        } else {
            backColor = -11523546;
            fillColor = -3145696;
        }
        g.setColor(backColor);
        g.fillRect(x, y, width, height);
        if (max > 0 && shown > 0) {
            int fill;
            // Large values are divided by 1000 first because shown * width overflows an int once
            // shown passes about 32 million at width 66; with shown 2,000,000, max 5,000,000 and
            // width 66 the fill is 2000 * 66 / 5000 = 26.
            if (max > 1000000) {
                fill = shown / 1000 * width / (max / 1000);
            } else {
                fill = shown * width / max;
            }
            // Any positive value shows at least one pixel, and the fill never exceeds the bar.
            if (fill <= 0) {
                fill = 1;
            } else if (fill > width) {
                fill = width;
            }
            // The pending segment is drawn only for max below a million and before the fill, so
            // only its part beyond the current value stays visible.
            if (pending > 0 && max < 1000000) {
                int pendingWidth;
                if ((pendingWidth = pending * width / max) <= 0) {
                    pendingWidth = 1;
                } else if (pendingWidth > width) {
                    pendingWidth = width;
                }
                g.setColor(0);
                if (!reversed) {
                    g.fillRect(x, y, pendingWidth, height);
                } else {
                    g.fillRect(x + width - pendingWidth, y, pendingWidth, height);
                }
            }
            g.setColor(fillColor);
            if (type < 0) {
                g.fillRect(x, y, fill, height);
            } else if (!reversed) {
                g.fillRect(x, y, fill, height);
            } else {
                g.fillRect(x + width - fill, y, fill, height);
            }
            // moving highlight stripe over the filled part
            if (animated && shown > barColorsA.length << 1) {
                if (type == 1) {
                    if (barStripeA + (barColorsA.length << 1) - 1 <= fill) {
                        for (int i = 0; i < barColorsA.length; i++) {
                            g.setColor(barColorsA[i]);
                            int stripeWidth = 2;
                            if (i == barColorsA.length - 1) {
                                stripeWidth = 1;
                            }
                            g.fillRect(x + (i << 1) + barStripeA, y, stripeWidth, height);
                        }
                    }
                    // The stripe moves 2 pixels per call and restarts at 0 once it would run past
                    // the bar: at width 66 it cycles through offsets 0 to 58.
                    if ((barStripeA += 2) + (barColorsA.length << 1) > width) {
                        barStripeA = 0;
                    }
                } else {
                    if (barStripeB + (barColorsB.length << 1) - 1 <= fill) {
                        for (int i = 0; i < barColorsB.length; i++) {
                            g.setColor(barColorsB[i]);
                            int stripeWidth = 2;
                            if (i == barColorsB.length - 1) {
                                stripeWidth = 1;
                            }
                            g.fillRect(x + (i << 1) + barStripeB, y, stripeWidth, height);
                        }
                    }
                    if ((barStripeB += 2) + (barColorsB.length << 1) > width) {
                        barStripeB = 0;
                    }
                }
            }
        }
        String maxText = new StringBuffer().append(max).toString();
        String valueText = new StringBuffer().append(value).toString();
        // Max labels shrink with one decimal digit after a comma: 2,450,000 prints as "2,4M",
        // 150,000 as "150k", and exactly 1,000,000 as "1000k" because the M branch needs more than
        // a million.
        if (max >= 1000000000) {
            maxText = new StringBuffer(String.valueOf(max / 1000000000)).append(",").append(max % 1000000000 / 100000000)
                    .append("B").toString();
        } else if (max > 1000000) {
            maxText = new StringBuffer(String.valueOf(max / 1000000)).append(",").append(max % 1000000 / 100000)
                    .append("M").toString();
        } else if (max >= 100000) {
            maxText = new StringBuffer(String.valueOf(max / 1000)).append("k").toString();
        }
        if (value >= 100000) {
            valueText = new StringBuffer(String.valueOf(value / 1000)).append("k").toString();
        }
        // Modes 0 and 1 draw with the plain font; mode 2 returns right after its outlined text,
        // and other modes draw no text.
        if (textMode == 0) {
            TextStyle.plainFont.drawString(g,
                    new StringBuffer(String.valueOf(valueText)).append("/").append(maxText).toString(),
                    x + width / 2, y - 1 + textOffset + (height - 9) / 2, 2);
        } else if (textMode == 1) {
            TextStyle.plainFont.drawString(g, ItemEntry.formatValue(value, (byte) 1), x + width / 2,
                    y - 1 + textOffset + (height - 9) / 2, 2);
        }
        if (textMode == 2) {
            // Type 104 puts a black box behind the mode-2 text, sized to the text plus 4 pixels.
            if (type == 104) {
                int textWidth = TextStyle.outlineFont.stringWidth(new StringBuffer(String.valueOf(valueText))
                        .append("/").append(maxText).toString()) + 4;
                g.setColor(0);
                g.fillRect(x + width / 2 - 10 - textWidth / 2, y - 1 + textOffset + (height - 9) / 2, textWidth, 11);
            }
            UiAssets.drawOutlinedText(g,
                    new StringBuffer(String.valueOf(valueText)).append("/").append(maxText).toString(),
                    x + width / 2 - 10, y - 1 + textOffset + (height - 9) / 2, 2, (byte) 0);
            return;
        }
        if (textMode == 3) {
            UiAssets.drawOutlinedText(g,
                    new StringBuffer(String.valueOf(valueText)).append("/").append(maxText).toString(),
                    x + width / 2, y - 1 + textOffset + (height - 9) / 2, 2, (byte) 0);
        }
    }

    /**
     * Draws a bar tiled from 10-pixel segments, empty frames under filled frames, with value/max
     * text on top; highlighted bars use frames 2 and 3 and a different border. The last segment is
     * cut to (width - 1) % 10 + 1 pixels: width 45 gives four whole segments and a 5-pixel tail.
     */
    public static void drawSegmentBar(Graphics2 g, int x, int y, int width, int value, int max,
            boolean highlighted) {
        int borderColor = -5204871;
        int style = 0;
        if (highlighted) {
            borderColor = -1319;
            style = 2;
        }
        g.setColor(borderColor);
        g.fillRect(x - 1, y, width + 2, 12);
        for (int i = 0; i <= (width - 1) / 10; i++) {
            if (i < (width - 1) / 10) {
                UiAssets.segmentSheet.drawFrame(style, x + i * 10, y, 0, 0, g);
            } else {
                g.drawRegion(UiAssets.segmentSheet.image, 0, style * 12, (width - 1) % 10 + 1, 12, 0, x + i * 10, y,
                        0);
            }
        }
        // The fill is clamped to 1..width, so a zero value still shows one filled pixel.
        int fill;
        if ((fill = value * width / max) <= 0) {
            fill = 1;
        } else if (fill > width) {
            fill = width;
        }
        for (int i = 0; i <= (fill - 1) / 10; i++) {
            if (i < (fill - 1) / 10) {
                UiAssets.segmentSheet.drawFrame(style + 1, x + i * 10, y, 0, 0, g);
            } else {
                g.drawRegion(UiAssets.segmentSheet.image, 0, 12 + style * 12, (fill - 1) % 10 + 1, 12, 0,
                        x + i * 10, y, 0);
            }
        }
        TextStyle.plainFont.drawString(g, new StringBuffer(String.valueOf(value)).append("/").append(max).toString(),
                x + width / 2, y, 2);
    }

    /**
     * Draws a framed bar whose fill area is always 100 pixels, with value/max text; value 30 of
     * 120 fills 30 * 100 / 120 = 25 pixels. Only value, max, x and y affect the drawing.
     */
    public static void drawProgressBar(Graphics2 g, int value, int max, int x, int y, int unusedA, int unusedB,
            int unusedC) {
        g.setColor(-11775147);
        g.fillRect(x - 5, y + 1 + 15, 104, 10);
        g.fillRect(x - 2, y - 2 + 15, 98, 16);
        g.setColor(-14078674);
        g.fillRect(x - 4, y + 15, 102, 12);
        g.fillRect(x - 4 + 1, y + 14, 100, 1);
        g.fillRect(x - 4 + 1, y + 15 + 12, 100, 1);
        g.setColor(-13749709);
        g.fillRect(x - 4 + 1, y + 15, 100, 12);
        if (max > 0 && value > 0) {
            int fill;
            if ((fill = value * 100 / max) <= 0) {
                fill = 1;
            } else if (fill > 100) {
                fill = 100;
            }
            g.setColor(-6437568);
            g.fillRect(x - 4 + 1, y + 15, fill, 12);
        }
        // Single dark pixels at the four inner corners round the frame.
        g.setColor(-14078674);
        g.fillRect(x - 3, y + 12 + 3, 1, 1);
        g.fillRect(x - 3, y + 14 + 12, 1, 1);
        g.fillRect(x + 100 - 4, y + 12 + 3, 1, 1);
        g.fillRect(x + 100 - 4, y + 14 + 12, 1, 1);
        TextStyle.smallFont.drawString(g, new StringBuffer(String.valueOf(value)).append("/").append(max).toString(),
                x + 50 - 3, y + 15, 2);
    }

    /**
     * Processes one frame of pointer input in priority order: the nearby-target list, then menu,
     * chat and auto buttons, the target info area, the skill slots, and finally either tap-to-move
     * (stance 1) or the direction pad (stance 0). Handlers clear GameCanvas.tapped when they take
     * a tap, so later handlers in the same update ignore it. Pressing without a tap only sets a
     * highlight for three frames.
     */
    public final void update() {
        if (selectionFrames > 0) {
            selectionFrames--;
        }
        // List rows are 70 pixels wide at the right edge, starting at y 60; a tap on a row
        // consumes the tap even if that actor has since been removed.
        if (listTimer > 0 && GameCanvas.tapped) {
            int rowHeight = GameCanvas.lineHeight + 8;
            for (int i = 0; i < nearbyList.size(); i++) {
                if (GameCanvas.isPointerIn(Screen.screenWidth - 70, 60 + rowHeight * i, 70, rowHeight)) {
                    GameCanvas.tapped = false;
                    Actor picked;
                    if ((picked = (Actor) nearbyList.elementAt(i)) != null && !picked.isRemoved()) {
                        BattleScreen.target = picked;
                        picked.showDetails();
                        targetSelected = true;
                        listTimer = 0;
                    }
                    break;
                }
            }
        }
        // World mode 3 skips every HUD button and movement control.
        if (World.mode != 3) {
            inputFree = true;
            for (int i = 0; i < menuButtonPositions.length; i++) {
                // Buttons use the same visibility rules as paint with a 2-pixel margin on each
                // side; index 0 is hit-tested here too and opens the character panel.
                if ((i != 2 || !GameCanvas.map.isPeaceful() || idleTimer > 0)
                        && (i != 5 || BattleScreen.player.clan != null)
                        && GameCanvas.isPointerIn(menuButtonPositions[i][0] - 2, menuButtonPositions[i][1] - 2,
                                menuButtonSizes[i][0] + 4, menuButtonSizes[i][1] + 4)) {
                    if (GameCanvas.tapped) {
                        GameCanvas.tapped = false;
                        onMenuButton(i);
                        inputFree = false;
                        break;
                    }
                    if (GameCanvas.pointerDown || GameCanvas.pointerDragged) {
                        selectedKey = i + 100;
                        selectionFrames = 3;
                        break;
                    }
                }
            }
            // Chat button: a tap runs action 7, a press shows highlight 106, which drawHudButtons
            // matches.
            if (GameCanvas.isPointerIn(hudX, hudY - 3, 22, 22)) {
                if (GameCanvas.tapped) {
                    GameCanvas.tapped = false;
                    onMenuButton(7);
                    inputFree = false;
                } else if (GameCanvas.pointerDown || GameCanvas.pointerDragged) {
                    selectedKey = 106;
                    selectionFrames = 3;
                }
            }
            if (GameCanvas.isPointerIn(pvpButtonX, pvpButtonY - 3, 22, 22) && GameCanvas.tapped) {
                GameCanvas.tapped = false;
                onMenuButton(6);
                inputFree = false;
            }
            // Tapping the top-right target info area opens details for kind 0 and 2 targets.
            if (GameCanvas.isTappedIn(Screen.screenWidth - 74, 0, 74, 40) && BattleScreen.target != null
                    && (BattleScreen.target.kind == 0 || BattleScreen.target.kind == 2)) {
                GameCanvas.tapped = false;
                BattleScreen.target.showDetails();
            }
            if (inputFree) {
                // Slot taps are ignored while a page swap is running.
                if (attackFrame == 0) {
                    for (int i = 0; i < slotPositions.length; i++) {
                        if (GameCanvas.isPointerIn(slotPositions[i][0] - slotSpacing / 2,
                                slotPositions[i][1] - slotSpacing / 2, slotSpacing, slotSpacing)) {
                            if (GameCanvas.tapped) {
                                SelectionHolder slot;
                                // Tapping an active skill with no target switches the player into
                                // attack mode before the slot is used.
                                if (BattleScreen.target == null
                                        && (slot = PlayerData.skillSlots[PlayerData.slotPage][i]).skill != null
                                        && !slot.skill.isPassive) {
                                    BattleScreen.player.setAttackMode(true);
                                }
                                PlayerData.selectedSlot = i;
                                BattleScreen.player.useSlot(i);
                                break;
                            }
                            if (GameCanvas.pointerDown || GameCanvas.pointerDragged) {
                                selectedKey = slotKeys[i];
                                selectionFrames = 3;
                            }
                        }
                    }
                }
                if (stance == 1) {
                    // tap-to-move / tap-to-target control
                    if (!PlayerData.comboActive) {
                        int worldX = GameCanvas.pointerX + GameView.camera.x;
                        int worldY = GameCanvas.pointerY + GameView.camera.y;
                        Actor picked = null;
                        // A new tap is read only when no path is waiting to be handed over.
                        if (GameCanvas.tapped && pathState == 0) {
                            pathPending = false;
                            // Targets are picked only when the tap is within attackRange - 15 of
                            // the player, or whenever actionState is 4.
                            if (Actor.distanceBetween(worldX, worldY, BattleScreen.player.x,
                                    BattleScreen.player.y) <= PlayerData.attackRange - 15
                                    || BattleScreen.player.actionState == 4) {
                                picked = pickTarget(worldX, worldY);
                            }
                            // Picking anything but a kind-1 actor turns auto-attack off.
                            if (picked != null && picked.kind != 1) {
                                PlayerData.setAutoAttack(false);
                            }
                            if (picked != null) {
                                BattleScreen.target = picked;
                                // A target in range is selected at once and, if attackable or kind
                                // 1, action 24 is sent with its position, id and kind; pathPending
                                // then makes the walk keep the selection. The tap still goes on to
                                // build a path toward the tapped point.
                                if (Actor.distanceBetween(picked.x, picked.y, BattleScreen.player.x,
                                        BattleScreen.player.y) <= PlayerData.attackRange
                                        && BattleScreen.player.actionState != 4) {
                                    GameCanvas.tapped = false;
                                    BattleScreen.target.onSelected();
                                    targetSelected = true;
                                    if (BattleScreen.target.kind == 1
                                            || BattleScreen.player.canAttack(BattleScreen.target)) {
                                        BattleScreen.sendAction((short) 24, 0, BattleScreen.target.x,
                                                BattleScreen.target.y, BattleScreen.target.id,
                                                BattleScreen.target.kind, (byte) 0, null);
                                        pathPending = true;
                                    }
                                    pathSteps = null;
                                }
                            }
                            int tile;
                            // Tile -1 or 1 is not walkable here, so three points 24 pixels apart
                            // on the row 24 pixels below are tried, or above near the bottom of
                            // the map: a tap at (300, 500) tries (276, 524), (300, 524) and (324,
                            // 524).
                            if ((tile = GameCanvas.map.tileAt(worldX, worldY)) == -1 || tile == 1) {
                                // blocked tile: probe three spots on a nearby row
                                int probeX = worldX - 24;
                                int probeY = worldY + 24;
                                if (worldY + GameView.camera.y > GameCanvas.map.heightPixels - 140) {
                                    probeY = worldY - 24;
                                }
                                for (int step = 0; step < 3; step++) {
                                    int probeTile;
                                    if ((probeTile = GameCanvas.map.tileAt(probeX + step * 24, probeY)) != -1
                                            && probeTile != 1) {
                                        worldX = probeX + step * 24;
                                        worldY = probeY;
                                        tile = GameCanvas.map.tileAt(worldX, worldY);
                                        break;
                                    }
                                }
                            }
                            // findPath is called with the destination tile first and the player's
                            // tile second, with a limit of 100; longer results are discarded, but
                            // pathState is still set to 2.
                            if (tile != -1 && tile != 1 && BattleScreen.player.actionState != 4) {
                                if (worldX > BattleScreen.player.x) {
                                    pathFacing = 2;
                                } else {
                                    pathFacing = 0;
                                }
                                pathSteps = GameCanvas.map.findPath(worldX / World.tileSize, worldY / World.tileSize,
                                        BattleScreen.player.x / World.tileSize, BattleScreen.player.y / World.tileSize,
                                        100, BattleScreen.player);
                                moveTargetX = worldX;
                                moveTargetY = worldY;
                                if (pathSteps != null && pathSteps.length > 100) {
                                    pathSteps = null;
                                }
                                pathState = 2;
                            } else {
                                // With no walkable spot the tap is consumed only when the nearby
                                // list has entries.
                                pathSteps = null;
                                if (nearbyList.size() > 0) {
                                    GameCanvas.tapped = false;
                                }
                            }
                        }
                        if (pathState > 0) {
                            // The hand-off needs a path and an actionState other than 4 and 2; a
                            // path already underway gets pathInterrupt 2 before being replaced.
                            if (pathState == 1 && pathSteps != null && BattleScreen.player.actionState != 4
                                    && BattleScreen.player.actionState != 2) {
                                BattleScreen.player.moveTick = 0;
                                BattleScreen.player.moveFrame = 0;
                                BattleScreen.player.pathStartX = BattleScreen.player.x;
                                BattleScreen.player.pathStartY = BattleScreen.player.y;
                                if (BattleScreen.player.path != null) {
                                    BattleScreen.player.pathInterrupt = 2;
                                }
                                BattleScreen.player.path = pathSteps;
                                BattleScreen.player.facing = pathFacing;
                                int targetX = moveTargetX;
                                int targetY = moveTargetY;
                                effectX = targetX;
                                effectY = targetY;
                                effectTimer = 0;
                                pathSteps = null;
                                // A plain move tap cancels auto-attack, the selection and
                                // following; a tap that selected a target keeps them.
                                if (!pathPending) {
                                    PlayerData.setAutoAttack(false);
                                    if (targetSelected) {
                                        targetSelected = false;
                                    }
                                    if (BattleScreen.player.followTarget != null) {
                                        BattleScreen.player.followTarget = null;
                                    }
                                }
                                GameCanvas.tapped = false;
                            }
                            // pathState drops even when the hand-off is skipped, so a blocked path
                            // is dropped after two updates.
                            pathState--;
                        }
                        handleDrag();
                    }
                    return;
                }
                if (stance == 0) {
                    // virtual direction pad
                    if ((GameCanvas.pointerDown || GameCanvas.pointerDragged)
                            && GameCanvas.isPressIn(padX - 2 * padRadius, padY - 2 * padRadius, padRadius << 2,
                                    padRadius << 2)) {
                        int angle;
                        int direction;
                        // The pointer angle from the pad center picks the arrow index in 90-degree
                        // sectors, and that arrow's key code is pressed.
                        if ((angle = MathUtil.angle(GameCanvas.pointerX - padX, GameCanvas.pointerY - padY)) > 45
                                && angle <= 135) {
                            direction = 3;
                        } else if (angle > 135 && angle <= 225) {
                            direction = 0;
                        } else if (angle > 225 && angle <= 315) {
                            direction = 2;
                        } else {
                            direction = 1;
                        }
                        // All keys are cleared before the chosen one is set, so only one direction
                        // is held; pointerDown stays true and the press repeats on each update.
                        GameCanvas.clearKeys();
                        GameCanvas.pointerDown = true;
                        GameCanvas.tapped = false;
                        selectedKey = directionKeys[direction];
                        GameCanvas.keyStates[selectedKey] = true;
                        selectionFrames = 3;
                        PlayerData.setAutoAttack(false);
                        if (BattleScreen.player.followTarget != null) {
                            BattleScreen.player.followTarget = null;
                        }
                    }
                    Actor picked;
                    // A tap outside the 100-pixel pad area selects the nearest target at that
                    // point with no range check.
                    if (GameCanvas.tapped && !GameCanvas.isPointerOver(padX - 50, padY - 50, 100, 100)
                            && (picked = pickTarget(GameCanvas.pointerX + GameView.camera.x,
                                    GameCanvas.pointerY + GameView.camera.y)) != null) {
                        BattleScreen.target = picked;
                        picked.onSelected();
                    }
                }
            }
        }
    }

    /**
     * Runs only the camera drag handling for frames where the rest of update does not run.
     */
    public final void updateCamera() {
        handleDrag();
    }

    /**
     * While dragging, records the drag distance from the press point and sets a decay of 40; the
     * dragging flag turns on once either axis passes 48 pixels. A press without drag pins the
     * camera target to the current camera and clears the drag.
     */
    private static void handleDrag() {
        if (GameCanvas.currentScreen == GameCanvas.gameScreen) {
            if (GameCanvas.pointerDragged) {
                if (!BattleScreen.dragging && (MathUtil.abs(GameCanvas.pointerX - GameCanvas.pressX) > 48
                        || MathUtil.abs(GameCanvas.pointerY - GameCanvas.pressY) > 48)) {
                    BattleScreen.dragging = true;
                }
                BattleScreen.dragDX = GameCanvas.pointerX - GameCanvas.pressX;
                BattleScreen.dragDY = GameCanvas.pointerY - GameCanvas.pressY;
                BattleScreen.dragDecay = 40;
                return;
            }
            if (GameCanvas.pointerDown) {
                BattleScreen.cameraTargetX = GameView.camera.x;
                BattleScreen.cameraTargetY = GameView.camera.y;
                BattleScreen.dragDX = 0;
                BattleScreen.dragDY = 0;
            }
        }
    }

    /**
     * Runs the action for a HUD button: 0–5 match menuButtonPositions indices, 6 is the auto-play
     * toggle and 7 the chat button.
     */
    public final void onMenuButton(int button) {
        switch (button) {
            case 0:
                GameCanvas.gameScreen.characterPanel.open();
                return;
            case 1:
                GameCanvas.gameScreen.mainMenu.open();
                return;
            case 2:
                // swap skill page with a slide animation
                if (attackFrame <= 0 && !PlayerData.comboActive && BattleScreen.player.actionState != 4) {
                    attackFrame = 1;
                    // Each slot's travel is twice its distance to the screen edge, spread over
                    // attackFrameLimit steps in hundredths; stance-0 pointer layouts slide
                    // sideways, other layouts slide down.
                    if (GameCanvas.hasPointerEvents && stance != 1) {
                        for (int i = 0; i < slotAnimOffsets.length; i++) {
                            slotAnimOffsets[i][0] = (Screen.screenWidth - slotPositions[i][0]) * 200 / attackFrameLimit;
                            slotAnimOffsets[i][1] = 0;
                        }
                    } else {
                        for (int i = 0; i < slotAnimOffsets.length; i++) {
                            slotAnimOffsets[i][0] = 0;
                            slotAnimOffsets[i][1] = (Screen.screenHeight - slotPositions[i][1]) * 200 / attackFrameLimit;
                        }
                    }
                    GameCanvas.resetPointer();
                    return;
                }
                break;
            case 3:
                GameCanvas.gameScreen.sidePanel.open();
                return;
            case 4:
                SlideMenu.getInstance().updateDrag();
                return;
            case 5:
                GameCanvas.gameScreen.clanPanel.open();
                return;
            case 6:
                // Turning auto-play on needs an active task, otherwise a center notice explains
                // why; turning it off is always allowed.
                if (!autoMode && PlayerData.activeTask == -1) {
                    showCenterNotice(Text.autoPlayUnavailable, TextStyle.valueFont);
                    return;
                }
                autoMode = !autoMode;
                break;
            case 7:
                GameCanvas.popupManager.show(GameCanvas.gameScreen);
                return;
            default:
                break;
        }
    }

    /**
     * Opens the slide-out quick menu, the same as menu button 4.
     */
    public static void openQuickMenu() {
        SlideMenu.getInstance().updateDrag();
    }

    /**
     * Positions the five slots, their off-screen swap start points and the buff icon spots for the
     * current device and stance, then sets the combo strip row and center. slotBaseX and slotBaseY
     * are reused as scratch values.
     */
    public static void layoutSlots() {
        if (!GameCanvas.hasPointerEvents) {
            // Key-only devices put the slots in a centered row: with spacing 24 the centers sit at
            // -48, -24, 0, +24 and +48 from the screen center.
            slotBaseX = Screen.centerX - 48;
            slotBaseY = Screen.screenHeight - GameCanvas.softkeyHeight - 5;
            for (int i = 0; i < slotPositions.length; i++) {
                slotPositions[i][0] = slotBaseX + i * slotSpacing;
                slotPositions[i][1] = slotBaseY;
                slotHomePositions[i][0] = slotPositions[i][0];
                // Swap start points mirror each slot below the bottom edge.
                slotHomePositions[i][1] = (Screen.screenHeight << 1) - slotPositions[i][1];
                slotLabelPositions[i][0] = slotBaseX + i * slotSpacing;
                slotLabelPositions[i][1] = slotBaseY - slotSpacing;
            }
        } else if (stance == 0) {
            // slots on an arc around the middle one
            slotBaseX = Screen.screenWidth - 35;
            slotBaseY = Screen.screenHeight - 50;
            // The middle slot sits at the corner base and the other four on a 50-pixel arc at 285,
            // 240, 195 and 150 degrees; the trig results are divided by 1000.
            int angle = startAngle;
            for (int i = 0; i < slotPositions.length; i++) {
                if (i == 2) {
                    slotPositions[i][0] = slotBaseX;
                    slotPositions[i][1] = slotBaseY;
                } else {
                    slotPositions[i][0] = slotBaseX + MathUtil.cos(MathUtil.wrapAngle(angle)) * slotRadius / 1000;
                    slotPositions[i][1] = slotBaseY + MathUtil.sin(MathUtil.wrapAngle(angle)) * slotRadius / 1000;
                    angle -= 45;
                }
                // Swap start points mirror each slot beyond the right edge.
                slotHomePositions[i][0] = (Screen.screenWidth << 1) - slotPositions[i][0];
                slotHomePositions[i][1] = slotPositions[i][1];
            }
            // Buff icons form a column at the left: with spacing 32 they sit at x 16 and y 80,
            // 112, 144, 176 and 208.
            slotBaseX = slotSpacing / 2;
            slotBaseY = 80;
            for (int i = 0; i < slotPositions.length; i++) {
                slotLabelPositions[i][0] = slotBaseX;
                slotLabelPositions[i][1] = slotBaseY + i * slotSpacing;
            }
        } else if (stance == 1) {
            // Stance 1 lines the slots up so the last center is 1.5 spacings from the right edge:
            // width 320 and spacing 32 give 144 through 272.
            slotBaseX = Screen.screenWidth - slotSpacing * 5 - slotSpacing / 2;
            slotBaseY = Screen.screenHeight - 24;
            for (int i = 0; i < slotPositions.length; i++) {
                slotPositions[i][0] = slotBaseX + i * slotSpacing;
                slotPositions[i][1] = slotBaseY;
                slotHomePositions[i][0] = slotPositions[i][0];
                slotHomePositions[i][1] = (Screen.screenHeight << 1) - slotPositions[i][1];
                slotLabelPositions[i][0] = slotBaseX + i * slotSpacing;
                slotLabelPositions[i][1] = slotBaseY - slotSpacing;
            }
        }
        // The combo strip sits 40 pixels below the notice panel, centered on the screen.
        rowY = panelTop + 40;
        centerX = Screen.screenWidth / 2;
    }

    /**
     * Moves menu buttons 2 and 3 and the auto button lower for tap-to-move, or back to the
     * initLayout places for the pad stance.
     */
    public static void layoutStanceButtons() {
        if (stance == 1) {
            menuButtonPositions[2][1] = Screen.screenHeight - 37;
            menuButtonPositions[3][1] = Screen.screenHeight - 67;
            pvpButtonY = Screen.screenHeight - 92;
            return;
        }
        if (stance == 0) {
            menuButtonPositions[2][1] = Screen.screenHeight - 30;
            menuButtonPositions[3][1] = Screen.screenHeight - 145;
            pvpButtonY = Screen.screenHeight - 170;
        }
    }

    /**
     * Finds the actor to select at a world point and fills nearbyList with ambiguous choices. The
     * nearest actor within targetRange wins, measured to its vertical middle, but a best of
     * priority 1 or kind 2 is never replaced by a nearer one, and any priority-1 actor takes over
     * unless priority is ignored. When the list gets entries it starts sliding in, and with more
     * than one entry and no locked target a non-priority best is dropped, returning null so the
     * player chooses.
     */
    private Actor pickTarget(int x, int y) {
        Actor best = null;
        // The list is cleared on every call, even when nothing lies in range.
        nearbyList.removeAllElements();
        int bestDistance = this.targetRange;
        for (int i = 0; i < BattleScreen.characters.size(); i++) {
            Actor other;
            int distance;
            if ((other = (Actor) BattleScreen.characters.elementAt(i)) != null && other != BattleScreen.player
                    && !other.isRemoved() && other.kind != 10 && (other.actionState != 4 || other.kind != 1)
                    && (distance = Actor.distanceBetween(x, y, other.x, other.y - other.height / 2))
                            <= this.targetRange) {
                if (best == null) {
                    best = other;
                    bestDistance = distance;
                } else if (best.targetPriority != 1 && distance < bestDistance && best.kind != 2) {
                    best = other;
                    bestDistance = distance;
                }
                // Only actors the player cannot attack go in the list; kind 2 entries always go
                // first, others only while fewer than five are listed.
                if (other.kind != 1 && !BattleScreen.player.canAttack(other) && (other.kind == 0 || best.kind == 2)) {
                    if (other.kind == 2) {
                        nearbyList.insertElementAt(other, 0);
                    } else if (nearbyList.size() < 5) {
                        nearbyList.addElement(other);
                    }
                }
                if (!BattleScreen.ignorePriority && other.targetPriority == 1) {
                    best = other;
                }
            }
        }
        if (nearbyList.size() > 0) {
            listX = Screen.screenWidth;
            listSpeed = 0;
            listTimer = 80;
            if (nearbyList.size() > 1 && BattleScreen.player.lockedTargetId == -1 && best != null
                    && best.targetPriority != 1) {
                best = null;
            }
        }
        return best;
    }

    /**
     * Adds a buff after removing any entry with the same category and icon id, stepping the index
     * back after each removal so no entry is skipped. Category 4 goes to the front, so those buffs
     * take the first icon spots and set the bar flags first. A null buff is ignored.
     */
    public static void addEffect(ItemEntry buff) {
        if (buff == null) {
            return;
        }
        for (int i = 0; i < effectList.size(); i++) {
            ItemEntry existing;
            if ((existing = (ItemEntry) effectList.elementAt(i)).category == buff.category
                    && existing.iconId == buff.iconId) {
                effectList.removeElement(existing);
                i--;
            }
        }
        if (buff.category == 4) {
            effectList.insertElementAt(buff, 0);
            return;
        }
        effectList.addElement(buff);
    }

    /**
     * Queues a message for updateMessageDrop to show after those already waiting.
     */
    public static void queueMessage(Message message) {
        lootQueue.addElement(message);
    }

    /**
     * The message box is drawn with its bottom at dropY, so dropY 0 keeps it just above the
     * screen.
     */
    public static void drawMessageDrop(Graphics2 g) {
        if (activeDrop != null && BattleScreen.showMessages) {
            MessageBox.drawMessage(g, Screen.centerX, dropY - MessageBox.height + BattleScreen.shakeOffset, activeDrop);
        }
    }

    /**
     * Draws the effects of one layer in list order; an exclusive effect stops the later ones from
     * being drawn.
     */
    public static void drawHudEffects(Graphics2 g, boolean foreground) {
        if (BattleScreen.effects != null) {
            for (int i = 0; i < BattleScreen.effects.size(); i++) {
                HudEffect effect;
                if ((effect = (HudEffect) BattleScreen.effects.elementAt(i)).foreground == foreground) {
                    effect.draw(g);
                    if (effect.exclusive) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Updates effects in order and removes finished ones; an exclusive unfinished effect stops the
     * later ones from updating this frame.
     */
    public static void updateHudEffects() {
        if (BattleScreen.effects != null) {
            for (int i = 0; i < BattleScreen.effects.size(); i++) {
                HudEffect effect;
                (effect = (HudEffect) BattleScreen.effects.elementAt(i)).update();
                if (effect.finished) {
                    BattleScreen.effects.removeElement(effect);
                } else if (effect.exclusive) {
                    return;
                }
            }
        }
    }

    /**
     * Moves the dropped message through its cycle: down 6 pixels per update to box height + 3,
     * hold until 100 updates have passed, then up 6 per update until it is cleared. With a
     * 30-pixel box it settles at 33 after six updates and leaves about six updates after the hold.
     * A tap on the box opens the matching message through the popup manager.
     */
    public static void updateMessageDrop() {
        if (activeDrop != null) {
            if (++dropTimer < dropLimit) {
                if (dropY < MessageBox.height + 3 && (dropY += dropSpeed) > MessageBox.height + 3) {
                    dropY = MessageBox.height + 3;
                }
            } else if (dropY > 0) {
                dropY -= dropSpeed;
            } else {
                activeDrop = null;
            }
            if (GameCanvas.hasPointerEvents && GameCanvas.isTappedIn(Screen.centerX - MessageBox.width / 2,
                    dropY - MessageBox.height, MessageBox.width, MessageBox.height)) {
                GameCanvas.tapped = false;
                Message found;
                if ((found = Message.find(activeDrop.type, activeDrop.id)) != null) {
                    GameCanvas.popupManager.pendingMessage = found;
                    found.open();
                }
                activeDrop = null;
            }
        }
        // The next queued message starts in the same update the previous one clears.
        if (activeDrop == null && lootQueue.size() > 0) {
            activeDrop = (Message) lootQueue.elementAt(0);
            dropY = 0;
            dropTimer = 0;
            lootQueue.removeElementAt(0);
        }
    }

    /**
     * Stacks up to three notices from panelTop: the bottom-slot notice first, the top-slot notice
     * under it, then the center notice. Each of the first two is clipped to the panel so its text
     * scrolls in from the right edge as scrollX grows; a notice with an icon draws it before the
     * text and shifts the text 18 pixels right. The clip is reset before each background and at
     * the end.
     */
    public static void drawNotices(Graphics2 g) {
        int y = panelTop;
        int x = panelX;
        if (bottomNotice != null) {
            GameCanvas.resetClip(g);
            drawNoticeBackground(g, x, y + bottomNotice.offsetY);
            g.setClip(x, y + bottomNotice.offsetY, panelWidth, panelHeight);
            int iconSpace = 0;
            if (bottomNotice.iconId >= 0) {
                x -= 10;
                IconEntry icon;
                if ((icon = IconCache.get(bottomNotice.iconId)) != null && icon.image != null) {
                    g.drawImage(icon.image, x + panelWidth - bottomNotice.scrollX + 9,
                            y + bottomNotice.offsetY + panelHeight / 2 - 1, 3);
                }
                iconSpace = 18;
            }
            if (GameCanvas.textShadows) {
                TextStyle.shadowFont.drawString(g, bottomNotice.text, x + panelWidth - bottomNotice.scrollX + 1 + iconSpace,
                        y + bottomNotice.offsetY + GameCanvas.lineHeight / 4 + 1, 0);
            }
            bottomNotice.font.drawString(g, bottomNotice.text, x + panelWidth - bottomNotice.scrollX + iconSpace,
                    y + bottomNotice.offsetY + GameCanvas.lineHeight / 4, 0);
            y += panelHeight + bottomNotice.offsetY + 2;
        }
        if (topNotice != null) {
            GameCanvas.resetClip(g);
            drawNoticeBackground(g, x, y + topNotice.offsetY);
            g.setClip(x, y + topNotice.offsetY, panelWidth, panelHeight);
            if (GameCanvas.textShadows) {
                TextStyle.outlineFont.drawString(g, topNotice.text, x + panelWidth - topNotice.scrollX + 1,
                        y + topNotice.offsetY + GameCanvas.lineHeight / 4 + 1, 0);
            }
            topNotice.font.drawString(g, topNotice.text, x + panelWidth - topNotice.scrollX,
                    y + topNotice.offsetY + GameCanvas.lineHeight / 4, 0);
            y += panelHeight + topNotice.offsetY + 2;
        }
        // The center notice is centered, or pinned 4 pixels from the right edge when the panel is
        // right-aligned, and its text is lowered by centerNoticeTimer.
        if (centerNotice != null && !centerNotice.finished) {
            int noticeX = Screen.centerX;
            if (panelRightAlignedFlag) {
                noticeX = Screen.screenWidth - centerNoticeWidth / 2 - 4;
            }
            GameCanvas.resetClip(g);
            drawCenteredBackground(g, noticeX, y + centerNotice.offsetY, centerNoticeWidth);
            g.setClip(noticeX - centerNoticeWidth / 2, y + centerNotice.offsetY, centerNoticeWidth, panelHeight);
            if (GameCanvas.textShadows) {
                UiAssets.drawShadowedText(g, centerNotice.text, noticeX + 1,
                        y + centerNotice.offsetY + GameCanvas.lineHeight / 4 + centerNoticeTimer, 2, 0);
            } else {
                centerNotice.font.drawString(g, centerNotice.text, noticeX,
                        y + centerNotice.offsetY + GameCanvas.lineHeight / 4 + centerNoticeTimer, 2);
            }
        }
        GameCanvas.resetClip(g);
    }

    /**
     * The bar texture covers 140 pixels; a wider panel draws it whole and fills the rest from its
     * left part, so 170 draws 140 plus 30.
     */
    private static void drawNoticeBackground(Graphics2 g, int x, int y) {
        if (panelWidth > 140) {
            g.drawImage(barTexture, x, y, 0);
            g.drawRegion(barTexture, 0, 0, panelWidth - 140, 20, 0, x + 140, y, 0);
            return;
        }
        g.drawRegion(barTexture, 0, 0, panelWidth, 20, 0, x, y, 0);
    }

    /**
     * Same tiling for a centered background, limited to widths 141 to 280; other widths draw one
     * region of the given width.
     */
    public static void drawCenteredBackground(Graphics2 g, int x, int y, int width) {
        if (width > 140 && width <= 280) {
            g.drawImage(barTexture, x - width / 2, y, 0);
            g.drawRegion(barTexture, 0, 0, width - 140, 20, 0, x - width / 2 + 140, y, 0);
            return;
        }
        g.drawRegion(barTexture, 0, 0, width, 20, 0, x - width / 2, y, 0);
    }

    /**
     * Fills empty display slots from the queue and advances the shown ones: the bottom slot takes
     * the first type 1 or 2 notice, the top slot the first type 0, and each notice taken is also
     * posted to the chat notice channel. Notices of other types stay queued. The center notice
     * moves up 2 pixels per update until its offset reaches zero.
     */
    public static void updateNotices() {
        if (bottomNotice == null) {
            int i = 0;
            while (i < notifyQueue.size()) {
                ScrollMessage queued;
                if ((queued = (ScrollMessage) notifyQueue.elementAt(i)).type != 1 && queued.type != 2) {
                    i++;
                    continue;
                }
                (bottomNotice = new ScrollMessage(queued.text, queued.type)).setFont(queued.font);
                bottomNotice.iconId = queued.iconId;
                GameCanvas.chat.addMessage(Text.noticeChannel, "", queued.text, (byte) 1, false);
                notifyQueue.removeElement(queued);
                break;
            }
        } else {
            bottomNotice.update();
            if (bottomNotice.finished) {
                bottomNotice = null;
            }
        }
        if (topNotice == null) {
            for (int i = 0; i < notifyQueue.size(); i++) {
                ScrollMessage queued;
                if ((queued = (ScrollMessage) notifyQueue.elementAt(i)).type == 0) {
                    (topNotice = new ScrollMessage(queued.text, queued.type)).setFont(queued.font);
                    GameCanvas.chat.addMessage(Text.noticeChannel, "", queued.text, (byte) 1, false);
                    notifyQueue.removeElement(queued);
                    break;
                }
            }
        } else {
            topNotice.update();
            if (topNotice.finished) {
                topNotice = null;
            }
        }
        if (centerNotice != null && !centerNotice.finished) {
            centerNotice.update();
            if (centerNoticeTimer > 0) {
                centerNoticeTimer -= 2;
            }
        }
    }

    /**
     * Type-2 notices jump to the front so they take the bottom slot before any other waiting
     * notice.
     */
    public static void queueNotice(ScrollMessage notice) {
        if (notice.type == 2) {
            notifyQueue.insertElementAt(notice, 0);
            return;
        }
        notifyQueue.addElement(notice);
    }

    /**
     * Shows text in the reused center notice, starting 20 pixels low so it rises over ten updates;
     * the width is the text width plus 4.
     */
    public static void showCenterNotice(String text, TextStyle font) {
        centerNotice.text = text;
        centerNotice.setFont(font);
        centerNoticeTimer = 20;
        centerNoticeWidth = centerNotice.font.stringWidth(centerNotice.text) + 4;
    }

    /**
     * Draws the chat button with its unread count, the softkey hint on key-only devices, and the
     * auto-play toggle on pointer devices. The chat sheet has 16-pixel frames, so the pressed
     * frame starts at y 16. Counts above 9 show as "9+".
     */
    public static void drawHudButtons(Graphics2 g, int offsetX, int offsetY) {
        int frame = 0;
        if (selectionFrames > 0 && selectedKey == 106) {
            frame = 1;
        }
        int x = hudX + offsetX;
        int y = hudY + offsetY;
        if (GameCanvas.hasPointerEvents) {
            g.drawRegion(UiAssets.chatButton, 0, frame << 4, 22, 16, 0, x, y + badgeA.offset, 0);
        } else {
            g.drawImage(UiAssets.chatButton, x, y + badgeA.offset, 0);
        }
        if (!GameCanvas.hasPointerEvents && GameCanvas.currentScreen == GameCanvas.gameScreen) {
            g.drawImage(UiAssets.softkeyHint, buttonX, buttonY, 0);
        }
        if (BattleScreen.unreadCount > 0) {
            int shift = -3;
            if (GameCanvas.hasPointerEvents) {
                shift = 0;
            }
            String count = new StringBuffer().append(BattleScreen.unreadCount).toString();
            if (BattleScreen.unreadCount > 9) {
                count = "9+";
            }
            TextStyle.outlineFont.drawString(g, count, x + shift, y + badgeA.offset + 2, 2);
        }
        if (GameCanvas.hasPointerEvents && GameCanvas.currentScreen == GameCanvas.gameScreen) {
            // Auto-play off shows frame 0; on, it alternates frame 1 for 7 ticks and frame 2 for 5
            // of every 12.
            int autoFrame = 2;
            if (!autoMode) {
                autoFrame = 0;
            } else if (GameCanvas.tick % 12 < 7) {
                autoFrame = 1;
            }
            UiAssets.autoButton.drawFrame(autoFrame, pvpButtonX, pvpButtonY, 0, 0, g);
        }
    }

    /**
     * Each badge bobs only while it has something to show, so it stays still otherwise.
     */
    public static void updateBadges() {
        if (BattleScreen.unreadCount > 0) {
            badgeA.update();
        }
        if (ClanInfo.hasNews) {
            badgeB.update();
        }
    }

    /**
     * The ripple lasts 10 updates; drawTapEffect shows five frames for two updates each.
     */
    public static void updateTapEffect() {
        if (effectTimer < 10) {
            effectTimer++;
        }
    }

    public static void drawTapEffect(Graphics2 g) {
        if (effectTimer < 10 && UiAssets.tapEffect != null) {
            UiAssets.tapEffect.drawFrame(effectTimer / 2, effectX, effectY, 0, 3, g);
        }
    }

    /**
     * Draws event overlays: an event HP bar, a top timer box or player-versus-player scoreboard, a
     * lower timer box, the zone-name banner and the current popup. Images for the scoreboard and
     * popups load on first need and are drawn from the next frame.
     */
    public final void drawEventInfo(Graphics2 g) {
        // The HP bar shows while hpMax is 0 or more; hpMax 0 draws an empty bar.
        if (hpMax >= 0) {
            g.setColor(-3426402);
            g.fillRect(Screen.screenWidth - 60 - 2, 77, 58, 12);
            drawBar(g, (byte) 1, hpCurrent, hpMax, Screen.screenWidth - 60 - 1, 78, 0, 10, 56, 0, false, 0, false);
        }
        if (topBanner.remaining > 0 || GameCanvas.map.mapId == 995 || GameCanvas.map.mapId == 997
                || GameCanvas.map.mapId == 997) {
            // Map 995 and timer style 4 switch to the scoreboard; style 2 uses a small timer box
            // lower on the right.
            if (topBanner.style != 4 && GameCanvas.map.mapId != 995) {
                int width = bannerWidth;
                int top = 42;
                int bannerX = Screen.screenWidth - width / 2 - 3;
                if (topBanner.style == 2) {
                    bannerX = Screen.screenWidth - 27;
                    top = 94 + BattleScreen.shakeOffset;
                    UiAssets.drawTimerBox(g, bannerX - 27 - 2, top + 3, 54, 27);
                } else {
                    UiAssets.drawPanel(g, bannerX - width / 2 - 1, 42, width, 32, (byte) 1, 4);
                }
                TextStyle.smallFont.drawString(g, topBanner.title, bannerX, top + bannerHeight / 5, 2);
                topBanner.draw(g, TextStyle.smallFont, bannerX, top + bannerHeight / 2 + bannerHeight / 5 + 4, 2);
            } else {
                int bannerX = Screen.screenWidth / 2 + 8;
                // Match type 1 centers the scoreboard exactly; others shift it 8 pixels right.
                if (BattleScreen.matchType == 1) {
                    bannerX = Screen.screenWidth / 2;
                }
                // Screens narrower than 280 pixels use the small scoreboard image with closer
                // score positions.
                if (Screen.screenWidth < 280) {
                    if (UiAssets.pvpTimerSmall == null) {
                        UiAssets.pvpTimerSmall = SpriteImage.createImage("/interface/timepvpsmall.png");
                    } else {
                        g.drawImage(UiAssets.pvpTimerSmall, bannerX, 29, 3);
                        UiAssets.drawScoreText(g, new StringBuffer(String.valueOf(topBanner.leftScore)).toString(),
                                bannerX - 21, 4 + bannerHeight / 5, 2, 6, 7);
                        UiAssets.drawScoreText(g, new StringBuffer(String.valueOf(topBanner.rightScore)).toString(),
                                bannerX + 21, 4 + bannerHeight / 5, 2, 1, 7);
                        topBanner.draw(g, TextStyle.plainFont, bannerX,
                                4 + bannerHeight / 2 + bannerHeight / 5 + 4 + 8, 2);
                    }
                } else if (UiAssets.pvpTimer == null) {
                    UiAssets.pvpTimer = SpriteImage.createImage("/interface/timepvp.png");
                } else {
                    g.drawImage(UiAssets.pvpTimer, bannerX, 27, 3);
                    UiAssets.drawScoreText(g, new StringBuffer(String.valueOf(topBanner.leftScore)).toString(),
                            bannerX - 34, 7 + bannerHeight / 5, 2, 6, 7);
                    UiAssets.drawScoreText(g, new StringBuffer(String.valueOf(topBanner.rightScore)).toString(),
                            bannerX + 34, 2 + bannerHeight / 5 + 5, 2, 1, 7);
                    topBanner.draw(g, TextStyle.plainFont, bannerX, 2 + bannerHeight / 2 + bannerHeight / 5 + 4 + 4, 2);
                }
            }
        }
        if (bottomBanner.remaining > 0) {
            int top = 124 + BattleScreen.shakeOffset;
            int bannerX = Screen.screenWidth - 27 - 2;
            UiAssets.drawTimerBox(g, bannerX - 27, top + 3, 54, 27);
            TextStyle.smallFont.drawString(g, bottomBanner.title, bannerX, top + bannerHeight / 5, 2);
            bottomBanner.draw(g, TextStyle.smallFont, bannerX, top + bannerHeight / 2 + bannerHeight / 5 + 4, 2);
        }
        // The zone banner is 40 pixels tall with its bottom at notifyY, and is not shown at level
        // 1.
        if (notifyY > 0 && BattleScreen.player != null && BattleScreen.player.level > 1) {
            UiAssets.drawBannerBox(g, Screen.centerX - notifyWidth / 2, notifyY + BattleScreen.shakeOffset - 40,
                    notifyWidth, 40);
            UiAssets.drawTitleText(g, noticeTitle, Screen.centerX,
                    notifyY + BattleScreen.shakeOffset - 40 + GameCanvas.lineHeight / 2, 2, (byte) 0);
            TextStyle.plainFont.drawString(g,
                    new StringBuffer("- ").append(Text.zoneText).append(" ").append(World.mapName(World.mapId))
                            .append(" -").toString(),
                    Screen.centerX, notifyY + BattleScreen.shakeOffset - 40 + GameCanvas.lineHeight * 3 / 2, 2);
        }
        if (popupType >= 0) {
            int popupX = Screen.centerX;
            switch (popupType) {
                case 0:
                case 2:
                case 3:
                case 4:
                    // Kinds 0, 2, 3 and 4 draw a whole sprite at the slide offset around (centerX,
                    // 80).
                    if (pvpSprites == null) {
                        loadPvpSprites();
                        return;
                    }
                    g.drawImage(pvpSprites[popupType], popupX + slideX, 80 + slideY, 3);
                    return;
                case 1: {
                    if (pvpSprites == null) {
                        loadPvpSprites();
                        return;
                    }
                    int frame;
                    // Kind 1 counts down through a six-frame, 20-pixel sheet by remaining life: 75
                    // or more shows frame 5, and a life of 40 shows frame 2.
                    if (popupLife >= 75) {
                        frame = 5;
                    } else if (popupLife >= 60) {
                        frame = 4;
                    } else if (popupLife >= 50) {
                        frame = 3;
                    } else if (popupLife >= 35) {
                        frame = 2;
                    } else if (popupLife >= 25) {
                        frame = 1;
                    } else {
                        frame = 0;
                    }
                    g.drawRegion(pvpSprites[1], 0, frame * 20, 20, 20, 0, popupX + slideX, 80 + slideY, 3);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Advances both timers, the zone banner and the popup slide. The banner holds at a fifth of
     * the screen height (or y 50 on low resolution) for 80 updates, then moves with a speed
     * starting at 8 and dropping by 2 per update: a 320-high screen holds at 64, dips to 76, then
     * rises until it is above the top and notifyTimer returns to -1.
     */
    public static void updateEventInfo() {
        if (topBanner.remaining > 0) {
            topBanner.tick();
        }
        if (bottomBanner.remaining > 0) {
            bottomBanner.tick();
        }
        if (notifyTimer >= 0) {
            if (++notifyTimer <= 80) {
                notifyY = Screen.screenHeight / 5;
                if (GameCanvas.lowResolution) {
                    notifyY = 50;
                }
            } else {
                notifySpeed -= 2;
                if ((notifyY += notifySpeed) <= 0) {
                    notifyTimer = -1;
                }
            }
            if (notifyTimer == 80) {
                notifySpeed = 8;
            }
        }
        // Popup slides: kind 0 enters from the left at 50 per update and leaves right after 20
        // updates; kind 2 enters from the right at 80 and leaves left at 50; kind 3 rises from
        // below at 80; kind 4 drops from -80 at 10. With width 240, kind 0 goes -120, -70, -20,
        // then 0.
        if (popupType >= 0) {
            popupTicks++;
            if (popupType == 0) {
                if (popupTicks < 10) {
                    if (slideX < 0 && (slideX += 50) > 0) {
                        slideX = 0;
                    }
                } else if (popupTicks > 20 && slideX < Screen.screenWidth) {
                    slideX += 50;
                }
            } else if (popupType == 2) {
                if (popupTicks < 10) {
                    if (slideX > 0 && (slideX -= 80) < 0) {
                        slideX = 0;
                    }
                } else if (popupTicks > 20 && slideX > -Screen.screenWidth) {
                    slideX -= 50;
                }
            } else if (popupType == 3) {
                if (popupTicks < 10 && slideY > 0 && (slideY -= 80) < 0) {
                    slideY = 0;
                }
            } else if (popupType == 4 && popupTicks < 10 && slideY < 0 && (slideY += 10) > 0) {
                slideY = 0;
            }
            // The popup ends when its life reaches zero, however far its slide has gone.
            if (--popupLife <= 0) {
                popupType = -1;
            }
        }
    }

    /**
     * Draws one panel per nearby entry at listX, still drawing for five updates after the timer
     * runs out so the list can slide off. Names over 11 characters are cut to 10. Kind 2 entries
     * use panel style 3, and category 1 entries (except subtypes 2 and 3) get an avatar with
     * left-aligned text.
     */
    public static void drawNearbyList(Graphics2 g) {
        if (listTimer > -5) {
            int rowHeight = GameCanvas.lineHeight + 8;
            for (int i = 0; i < nearbyList.size(); i++) {
                Actor entry;
                String name = (entry = (Actor) nearbyList.elementAt(i)).name;
                if (entry.getCategory() == 99) {
                    name = Text.zoneText;
                }
                if (name.length() > 11) {
                    name = entry.name.substring(0, 10);
                }
                int style = 1;
                if (entry.kind == 2) {
                    style = 3;
                }
                int x = listX;
                UiAssets.drawPanel(g, x, 60 + rowHeight * i, 68, rowHeight - 4, (byte) style, 4);
                if (entry.getCategory() == 1 && entry.subType != 2 && entry.subType != 3) {
                    TextStyle.plainFont.drawString(g, name, x + 21, 60 + GameCanvas.lineHeight / 4 + rowHeight * i, 0);
                    entry.drawAvatar(g, x + 10, 60 + GameCanvas.lineHeight / 2 + rowHeight * i, 2);
                } else {
                    TextStyle.plainFont.drawString(g, name, x + 35, 60 + GameCanvas.lineHeight / 4 + rowHeight * i, 2);
                }
            }
        }
    }

    /**
     * Slides the list in with speed growing by 10 per update until its edge reaches 70 pixels from
     * the right, then out the same way once the timer runs out. In: 10, 20 and 30 move it 60
     * pixels and the fourth step is clamped; out: the five drawn updates move it 10 + 20 + 30 + 40
     * + 50 = 150 pixels, well past the edge.
     */
    public static void updateNearbyList() {
        if (--listTimer > 0) {
            if (listX > Screen.screenWidth - 70) {
                listSpeed += 10;
                if ((listX -= listSpeed) < Screen.screenWidth - 70) {
                    listX = Screen.screenWidth - 70;
                    listSpeed = 0;
                }
            }
        } else if (listX < Screen.screenWidth) {
            listSpeed += 10;
            listX += listSpeed;
        }
    }

    /**
     * Starts a popup of the given kind with its life and starting offset: kinds 0 and 2 start half
     * a screen to the side, kind 3 near the bottom, kind 4 80 pixels above, and kind 1 stays in
     * place. Other values set popupType and leave popupLife as it was.
     */
    public static void showPopup(byte type) {
        popupType = type;
        slideY = 0;
        slideX = 0;
        popupTicks = 0;
        switch (popupType) {
            case 0:
                popupLife = 25;
                slideX = -Screen.screenWidth / 2;
                return;
            case 1:
                popupLife = 75;
                break;
            case 2:
                popupLife = 25;
                slideX = Screen.screenWidth / 2;
                return;
            case 3:
                popupLife = 60;
                slideY = Screen.screenHeight - 80;
                return;
            case 4:
                slideY = -80;
                popupLife = 60;
                return;
            default:
                break;
        }
    }

    /**
     * Loads the five popup images, using the "_e" variant for every index except 1 when the
     * language setting is 1.
     */
    private static void loadPvpSprites() {
        pvpSprites = new SpriteImage[5];
        for (int i = 0; i < pvpSprites.length; i++) {
            if (i != 1 && GameCanvas.language == 1) {
                pvpSprites[i] = SpriteImage.createImage(new StringBuffer("/interface/pvp").append(i).append("_e.png")
                        .toString());
            } else {
                pvpSprites[i] = SpriteImage.createImage(new StringBuffer("/interface/pvp").append(i).append(".png")
                        .toString());
            }
        }
    }

    /**
     * Set by drawBuffs from category-4 buffs and read by drawPlayerStatus to animate the HP and MP
     * bar stripes.
     */
    private static boolean hasBuffOne;
    private static boolean hasBuffTwo;
    /**
     * Stripe colors for type-1 bars and for all other animated bars; each array's length sets the
     * stripe width.
     */
    private static int[] barColorsA;
    private static int[] barColorsB;

    static {
        // The class's static setup runs cinitclone once so the arrays, queues and timers exist
        // before initLayout or any instance uses them.
        Static.regClass(17);
        cinitclone();
    }

    /**
     * Allocates five slot points, four pad arrows and six menu buttons, and sets the starting
     * state: stance 1, no popup, combo idle, auto-play on, event HP bar hidden. The center notice
     * is created with empty text so showCenterNotice can fill it. Must run again after clears
     * before the HUD is used.
     */
    public static void cinitclone() {
        slotPositions = UnitMover.allocPairs(5, 2);
        slotHomePositions = UnitMover.allocPairs(5, 2);
        firePositions = UnitMover.allocPairs(4, 2);
        menuButtonPositions = UnitMover.allocPairs(6, 2);
        menuButtonSizes = UnitMover.allocPairs(6, 2);
        slotAnimOffsets = UnitMover.allocPairs(5, 2);
        slotLabelPositions = UnitMover.allocPairs(5, 2);
        slotKeys = new int[]{1, 3, 5, 7, 9};
        padRadius = 30;
        selectionFrames = 0;
        startAngle = 285;
        slotRadius = 50;
        slotSpacing = 24;
        panelTop = 50;
        stance = 1;
        popupType = -1;
        inputFree = true;
        effectList = new ObjectList();
        lootQueue = new ObjectList();
        notifyQueue = new ObjectList();
        topBanner = new GameTimer();
        bottomBanner = new GameTimer();
        panelRightAlignedFlag = false;
        idleTimer = 0;
        cellSize = 17;
        flashIndex = -1;
        cellFlashDone = true;
        hasBuffOne = false;
        hasBuffTwo = false;
        barColorsA = new int[]{-1365437, -1161637, -104071, -1365437};
        barColorsB = new int[]{-13983020, -13649947, -9712641, -13983020};
        barWidth = 195;
        barOffsetX = 5;
        scrollTimer = 0;
        pulseStep = 0;
        pulseUp = true;
        barStripeA = 0;
        barStripeB = 0;
        nearbyList = new ObjectList();
        dropY = 0;
        dropTimer = 0;
        dropSpeed = 6;
        dropLimit = 100;
        activeDrop = null;
        topNotice = null;
        bottomNotice = null;
        centerNotice = new ScrollMessage("", (byte) 10);
        centerNoticeWidth = 0;
        centerNoticeTimer = 0;
        autoMode = true;
        badgeA = new Bobber();
        badgeB = new Bobber();
        notifyY = 0;
        notifySpeed = 0;
        hpCurrent = -1;
        hpMax = -1;
        bannerWidth = 60;
        bannerHeight = 20;
        noticeTitle = "";
        listTimer = 0;
        popupTicks = 0;
    }

    /**
     * Drops every sprite, array, queue and timer and zeroes the static state. Several fields
     * differ from their cinitclone defaults afterwards (popupType and flashIndex become 0,
     * cellFlashDone and autoMode false), and the instance fields are left as they were.
     */
    public static void clears() {
        moveSprites = null;
        fireSprites = null;
        otherSprites = null;
        pvpSprites = null;
        headerImage = null;
        headerBar = null;
        defaultHeader = null;
        barTexture = null;
        infoNewImage = null;
        altHeaderImage = null;
        slotPositions = null;
        slotHomePositions = null;
        firePositions = null;
        menuButtonPositions = null;
        menuButtonSizes = null;
        slotAnimOffsets = null;
        slotLabelPositions = null;
        slotKeys = null;
        padX = 0;
        padY = 0;
        selectedKey = 0;
        padRadius = 0;
        selectionFrames = 0;
        startAngle = 0;
        slotRadius = 0;
        nameDrawX = 0;
        slotBaseX = 0;
        slotBaseY = 0;
        slotSpacing = 0;
        panelTop = 0;
        panelX = 0;
        panelHeight = 0;
        panelWidth = 0;
        centerX = 0;
        rowY = 0;
        slideX = 0;
        slideY = 0;
        targetSelected = false;
        stance = 0;
        popupType = 0;
        popupLife = 0;
        inputFree = false;
        effectList = null;
        lootQueue = null;
        notifyQueue = null;
        effectX = 0;
        effectY = 0;
        effectTimer = 0;
        topBanner = null;
        bottomBanner = null;
        panelRightAlignedFlag = false;
        idleTimer = 0;
        cellSize = 0;
        cellFlashTimer = 0;
        flashIndex = 0;
        flashCounter = 0;
        flashTick = 0;
        cellFlashDone = false;
        hasBuffOne = false;
        hasBuffTwo = false;
        barColorsA = null;
        barColorsB = null;
        barWidth = 0;
        barOffsetX = 0;
        scrollTimer = 0;
        scrollOffset = 0;
        activeCount = 0;
        pulseStep = 0;
        pulseUp = false;
        barStripeA = 0;
        barStripeB = 0;
        nearbyList = null;
        dropY = 0;
        dropTimer = 0;
        dropSpeed = 0;
        dropLimit = 0;
        activeDrop = null;
        topNotice = null;
        bottomNotice = null;
        centerNotice = null;
        centerNoticeWidth = 0;
        centerNoticeTimer = 0;
        hudX = 0;
        hudY = 0;
        buttonX = 0;
        buttonY = 0;
        pvpButtonX = 0;
        pvpButtonY = 0;
        autoMode = false;
        badgeA = null;
        badgeB = null;
        notifyY = 0;
        notifySpeed = 0;
        notifyTimer = 0;
        notifyWidth = 0;
        hpCurrent = 0;
        hpMax = 0;
        bannerWidth = 0;
        bannerHeight = 0;
        noticeTitle = null;
        listX = 0;
        listSpeed = 0;
        listTimer = 0;
        popupTicks = 0;
    }
}
