/*
 * Draws and drives the in-battle heads-up display: skill slots, a touch d-pad or tap-to-move
 * control, touch buttons, HP/MP gauges, combo keys, buff icons, scrolling notices, loot slides,
 * timers and popups. Almost all state is static: cinitclone fills defaults at class load, layout()
 * places everything for the touch or keyboard layout, and clears() nulls it again, after which
 * cinitclone must run before reuse. Each tick update() turns pointer input into button actions,
 * skill presses, target picks or a hero path, and the update* methods advance timers and queues.
 * Many draw methods also advance animation counters, so each should run once per frame.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Fonts;
import com.dorverio.onepiece2.GameImage;
import com.dorverio.onepiece2.Screen;

/**
 * Only the slot-swap step, the pending tap-to-move path and the pick radius belong to an instance;
 * draw, update and onButton read those from the panel they are called on, while every other field
 * is shared.
 */
public final class HudPanel {
    /**
     * Touch layout only: entry 0 is the d-pad base drawn at the move origin, and entry 1 is the
     * sheet drawMovePressed cuts the pressed arrows from.
     */
    public static GameImage[] moveImages;
    /**
     * Touch layout only; each sheet holds 50-pixel frames stacked vertically, row 0 normal and row
     * 1 pressed, and entry 1 replaces entry 0 on slot 2 in mode 0.
     */
    private static GameImage[] fireImages;
    public static GameImage[] otherImages;
    public static GameImage[] pvpImages;
    public static GameImage panelBack;
    public static GameImage panelIcon;
    public static GameImage panelFrame;
    public static GameImage barImage;
    private static GameImage infoImage;
    public static GameImage panelFrameAlt;
    /**
     * Centre of each of the five skill slots, written by layoutSlots for the active layout and
     * read by draw, update and drawSlotSwap.
     */
    public static int[][] slotPos;
    /**
     * Start point of each slot's swap-in animation, placed as far beyond the screen's right or
     * bottom edge as the slot is inside it, e.g. x = 2 * width - slot x.
     */
    private static int[][] slotOrigin;
    /**
     * Centres of the four d-pad arrows: index 0 left of the origin, 1 right, 2 above and 3 below,
     * each moveRadius away.
     */
    private static int[][] moveButtonPos;
    /**
     * Top-left corner of the six touch buttons; the index is also the onButton code, and a press
     * on button i is recorded as pressedKey i + 100.
     */
    public static int[][] buttonPos;
    /**
     * Width and single-frame height of each touch button; the images hold a normal and a pressed
     * frame one above the other, hence the halved image height.
     */
    private static int[][] buttonSize;
    /**
     * Per-slot travel for the swap animation in hundredths of a pixel per step; draw adds
     * slotOffset * attackStep / 100 and drawSlotSwap subtracts it.
     */
    private static int[][] slotOffset;
    /**
     * Where drawBuffs places buff icons; with five rows, at most five entries of monsterList are
     * shown.
     */
    private static int[][] slotLabelPos;
    /**
     * Key codes a d-pad direction presses, indexed like moveButtonPos; update sets
     * GameState.keyHeld at that code and records it in pressedKey.
     */
    public int[] dirKeys = new int[]{4, 6, 2, 8};
    /**
     * Key code recorded for each skill slot when touched, and the digit drawn beside each slot in
     * the keyboard layout.
     */
    private static int[] slotKeys;
    public static int moveOriginX;
    public static int moveOriginY;
    /**
     * Which control was last pressed, for highlighting: a dirKeys or slotKeys code, 100 plus a
     * touch button index, or 106 for the menu icon.
     */
    public static int pressedKey;
    public static int moveRadius;
    /**
     * Ticks the pressed highlight remains; set to 3 on press or drag and counted down once per
     * update.
     */
    public static int pressTimer;
    private static int angleBase;
    private static int slotRadius;
    private static int infoX;
    private static int slotBaseX;
    private static int slotBaseY;
    private static int slotSize;
    private static int hudY;
    private static int barX;
    private static int barH;
    public static int barWidth;
    private static int centerX;
    private static int centerY;
    private static int slideX;
    private static int slideY;
    /**
     * Delay counter for a tap-to-move path: update sets 2 when a path is planned and hands the
     * path to the hero when it is 1 on the following tick.
     */
    private int pathStep;
    /**
     * 0 while the slots are at rest; otherwise the current frame of the slot swap, advanced once
     * per draw until it reaches attackFrames.
     */
    private int attackStep;
    private int attackFrames;
    /**
     * Path planned by the last tap, held until the next update tick passes it to the hero, then
     * cleared.
     */
    private short[] path;
    private int pathDir;
    public static boolean targetPicked;
    /**
     * 0 is the d-pad layout with slots on an arc, 1 the tap-to-move layout with slots in a row;
     * layout forces 0 when there is no touch input.
     */
    public static byte mode;
    /**
     * Active popup image, or -1 for none; startPopup sets it and updateBanner returns it to -1
     * when popupTimer runs out.
     */
    private static byte popupType;
    private static byte popupTimer;
    /**
     * Cleared for the rest of an update tick once a button or icon has consumed the click, so the
     * same tap cannot also press a slot or move the hero.
     */
    private static boolean canSelect;
    /**
     * Buff entries shown by drawBuffs; addMonster keeps at most one per type and minLevel, with
     * type 4 entries in front.
     */
    public static ActorList monsterList;
    /**
     * Loot notices waiting to be shown, first in first out; updateLoot moves the head into
     * lootItem when none is showing.
     */
    public static ActorList effectQueue;
    /**
     * Pending banners: updateNotices moves type 1 and 2 entries into the top slot and type 0
     * entries into the bottom slot, one at a time.
     */
    public static ActorList noticeQueue;
    private static int lastX;
    private static int lastY;
    private static int flashTimer;
    private int offsetMargin;
    public static CountdownClock pvpTimer;
    public static CountdownClock eventTimer;
    /**
     * Set by layout when a centred bar would start left of x 92; the bar is then pinned to the
     * right edge and the centre notice is right-aligned as well.
     */
    private static boolean sideMode;
    /**
     * shakeTime, shakeIndex, shakeStep, shakeFrame and idle drive the three phases of drawCombo;
     * shakeIndex -1 means no cell is highlighted.
     */
    public static int shakeTime;
    public static int shakeIndex;
    public static int shakeStep;
    public static boolean idle;
    public static int panelWidth;
    public static int slideDelay;
    public static int turnState;
    public static ActorList nearbyList;
    private static int shakeFrame;
    private static boolean hasAttackBuff;
    private static boolean hasDefendBuff;
    /**
     * Four stripe colours swept across animated HP gauges; safeColors plays the same role for
     * every other gauge kind.
     */
    private static int[] dangerColors;
    private static int[] safeColors;
    private static int nameOffset;
    /**
     * Vertical slide of the currency panel, between -25 and 0; while slideDelay is above 0 the
     * panel slides back in.
     */
    public static int slideOffset;
    private static int pulseIndex;
    private static boolean pulseUp;
    private static int stripeOffsetA;
    private static int stripeOffsetB;
    private int pathTargetX;
    private int pathTargetY;
    private boolean moveStarted;
    private int pickRange;
    /**
     * Loot slide state: lootY is how far the slot has dropped, lootTimer counts ticks shown, and
     * after lootDuration ticks the slot retracts lootSpeed pixels per tick.
     */
    private static int lootY;
    private static int lootTimer;
    private static int lootSpeed;
    private static int lootDuration;
    public static Notice lootItem;
    public static MessageBanner topNotice;
    public static MessageBanner bottomNotice;
    public static MessageBanner centerNotice;
    private static int centerNoticeWidth;
    private static int centerNoticeY;
    public static int iconX;
    public static int iconY;
    private static int tradeX;
    private static int tradeY;
    private static int pvpIconX;
    private static int pvpIconY;
    /**
     * Bob offsets for the menu icon badge and the event button; updateBadges advances each only
     * while it has something to show.
     */
    private static Wobble resourceTicker;
    private static Wobble eventTicker;
    private static int bannerY;
    private static int bannerSpeed;
    private static int textWidth;
    private static int lineHeight;
    public static boolean autoAttack;
    public static int bannerTimer;
    public static int bannerWidth;
    public static int tipCurrent;
    public static int tipMax;
    public static String bannerText;
    /**
     * Ticks the nearby-unit list stays open; findTarget sets 80, and drawQueue keeps drawing until
     * the count falls to -5 so the list can slide out.
     */
    public static int queueTimer;
    private static int queueX;
    private static int queueSpeed;
    private static int popupFrame;
    /**
     * Frames during which skill slots stay visible even on walkable tiles; draw counts it down
     * once per frame.
     */
    public static int cooldown;
    public static int cellSize;

    /**
     * Sets every default the HUD needs before layout runs; the table sizes fix the counts used
     * everywhere else: five skill slots, four d-pad arrows and six touch buttons. Negative values
     * such as popupType, tipCurrent, tipMax and shakeIndex mean nothing is shown.
     */
    public static void cinitclone() {
        HudPanel.slotPos = ChaseAi.createPairTable(5, 2);
        HudPanel.slotOrigin = ChaseAi.createPairTable(5, 2);
        HudPanel.moveButtonPos = ChaseAi.createPairTable(4, 2);
        HudPanel.buttonPos = ChaseAi.createPairTable(6, 2);
        HudPanel.buttonSize = ChaseAi.createPairTable(6, 2);
        HudPanel.slotOffset = ChaseAi.createPairTable(5, 2);
        HudPanel.slotLabelPos = ChaseAi.createPairTable(5, 2);
        HudPanel.slotKeys = new int[]{1, 3, 5, 7, 9};
        // moveRadius spaces the d-pad arrows from the origin and also sizes the square update
        // accepts d-pad presses in.
        HudPanel.moveRadius = 30;
        HudPanel.pressTimer = 0;
        HudPanel.angleBase = 285;
        HudPanel.slotRadius = 50;
        HudPanel.slotSize = 24;
        HudPanel.hudY = 50;
        // Starts in tap-to-move mode; layout switches to the d-pad mode when the device has no
        // touch input.
        HudPanel.mode = 1;
        HudPanel.popupType = -1;
        HudPanel.canSelect = true;
        HudPanel.monsterList = new ActorList();
        HudPanel.effectQueue = new ActorList();
        HudPanel.noticeQueue = new ActorList();
        HudPanel.pvpTimer = new CountdownClock();
        HudPanel.eventTimer = new CountdownClock();
        HudPanel.sideMode = false;
        HudPanel.cooldown = 0;
        // Width and height in pixels of one combo cell in drawCombo.
        HudPanel.cellSize = 17;
        HudPanel.shakeIndex = -1;
        HudPanel.idle = true;
        HudPanel.hasAttackBuff = false;
        HudPanel.hasDefendBuff = false;
        HudPanel.dangerColors = new int[]{-1365437, -1161637, -104071, -1365437};
        HudPanel.safeColors = new int[]{-13983020, -13649947, -9712641, -13983020};
        HudPanel.panelWidth = 195;
        HudPanel.nameOffset = 5;
        HudPanel.slideDelay = 0;
        HudPanel.pulseIndex = 0;
        HudPanel.pulseUp = true;
        HudPanel.stripeOffsetA = 0;
        HudPanel.stripeOffsetB = 0;
        HudPanel.nearbyList = new ActorList();
        HudPanel.lootY = 0;
        HudPanel.lootTimer = 0;
        HudPanel.lootSpeed = 6;
        HudPanel.lootDuration = 100;
        HudPanel.lootItem = null;
        HudPanel.bottomNotice = null;
        HudPanel.topNotice = null;
        HudPanel.centerNotice = new MessageBanner("", (byte) 10);
        HudPanel.centerNoticeWidth = 0;
        HudPanel.centerNoticeY = 0;
        HudPanel.autoAttack = true;
        HudPanel.resourceTicker = new Wobble();
        HudPanel.eventTicker = new Wobble();
        HudPanel.bannerY = 0;
        HudPanel.bannerSpeed = 0;
        HudPanel.tipCurrent = -1;
        HudPanel.tipMax = -1;
        HudPanel.textWidth = 60;
        HudPanel.lineHeight = 20;
        HudPanel.bannerText = "";
        HudPanel.queueTimer = 0;
        HudPanel.popupFrame = 0;
    }

    /**
     * The pick radius of 40 pixels bounds how far from a tap findTarget looks for a unit.
     */
    public HudPanel() {
        final int[] dirKeys = new int[4];
        dirKeys[0] = 2;
        dirKeys[2] = 3;
        dirKeys[3] = 1;
        this.pathDir = 0;
        this.offsetMargin = 0;
        this.moveStarted = false;
        this.pickRange = 40;
    }

    /**
     * Places every control for the current screen size, input type and resolution, and on touch
     * devices loads the button sheets and takes button sizes from them. It ends with layoutSlots
     * and updateOffsets, which depend on slotSize, mode and hudY set here, so those values must be
     * final before those calls.
     */
    public final void layout() {
        if (!GameState.hasTouch) {
            HudPanel.mode = 0;
        }
        this.attackFrames = 5;
        HudPanel.infoX = Screen.logicalWidth - 56;
        HudPanel.barH = 20;
        HudPanel.iconX = 38;
        HudPanel.pvpIconX = Screen.logicalWidth - 29;
        HudPanel.pvpIconY = Screen.logicalHeight - 170;
        if (!GameState.hasTouch) {
            HudPanel.iconX = 35;
        }
        HudPanel.iconY = 50;
        // Bar width starts at 140 and shrinks to leave room for the icons on both sides plus 40
        // pixels, but never below 100; with logicalWidth 240 and iconX 38 the limit is 240 - 116 =
        // 124.
        if ((HudPanel.barWidth = 140) > Screen.logicalWidth - ((HudPanel.iconX << 1) + 40)) {
            HudPanel.barWidth = Screen.logicalWidth - ((HudPanel.iconX << 1) + 40);
        }
        if (HudPanel.barWidth < 100) {
            HudPanel.barWidth = 100;
        }
        // A centred bar must start at x 92 or later; otherwise it is pinned 3 pixels from the
        // right edge. Continuing the example, half width 120 gives 120 - 62 = 58, so barX becomes
        // 240 - 124 - 3 = 113 and sideMode is set.
        if ((HudPanel.barX = Screen.halfWidth - HudPanel.barWidth / 2) < 92) {
            HudPanel.barX = Screen.logicalWidth - HudPanel.barWidth - 3;
            HudPanel.sideMode = true;
        }
        HudPanel.hudY = 48;
        if (!GameState.hasTouch) {
            HudPanel.tradeX = 5;
            HudPanel.tradeY = 50;
        }
        if (GameState.lowResolution) {
            // Low resolution lifts the menu icon and the notice rows by 10 pixels.
            this.offsetMargin = 10;
        }
        HudPanel.iconY -= this.offsetMargin;
        HudPanel.hudY -= this.offsetMargin;
        if (GameState.hasTouch) {
            HudPanel.slotSize = 32;
            HudPanel.moveOriginX = 55;
            HudPanel.moveOriginY = Screen.logicalHeight - 55;
            HudPanel.moveImages = new GameImage[2];
            for (int i = 0; i < HudPanel.moveImages.length; ++i) {
                HudPanel.moveImages[i] = GameImage.loadFromResource(new StringBuffer().append("/point/move_").append(i).append(".png").toString());
            }
            // The first two arrows are offset horizontally and the last two vertically: with
            // radius 30, i = 0 gives x - 30, i = 1 gives x + 30, i = 2 gives y - 30 and i = 3
            // gives y + 30.
            for (int i = 0; i < HudPanel.moveButtonPos.length; ++i) {
                HudPanel.moveButtonPos[i][0] = HudPanel.moveOriginX + ((i < 2) ? (-HudPanel.moveRadius + (HudPanel.moveRadius << 1) * (i % 2)) : 0);
                HudPanel.moveButtonPos[i][1] = HudPanel.moveOriginY + ((i > 1) ? (-HudPanel.moveRadius + (HudPanel.moveRadius << 1) * (i % 2)) : 0);
            }
            HudPanel.fireImages = new GameImage[3];
            for (int i = 0; i < HudPanel.fireImages.length; ++i) {
                HudPanel.fireImages[i] = GameImage.loadFromResource(new StringBuffer().append("/point/fire_").append(i).append(".png").toString());
            }
            HudPanel.buttonPos[0][0] = 3;
            HudPanel.buttonPos[0][1] = 3;
            HudPanel.buttonPos[1][0] = 4;
            HudPanel.buttonPos[1][1] = 46;
            HudPanel.buttonPos[2][0] = Screen.logicalWidth - 30;
            HudPanel.buttonPos[2][1] = Screen.logicalHeight - 30;
            HudPanel.buttonPos[3][0] = Screen.logicalWidth - 30;
            HudPanel.buttonPos[3][1] = Screen.logicalHeight - 145;
            HudPanel.buttonPos[4][0] = -2;
            HudPanel.buttonPos[4][1] = Screen.logicalHeight / 2 - 20;
            HudPanel.buttonPos[5][0] = 66;
            HudPanel.buttonPos[5][1] = 45;
            // The rows of buttons 2 and 3 and the auto-attack icon depend on mode, so they are set
            // after the defaults above.
            updateButtonRows();
            HudPanel.otherImages = new GameImage[6];
            for (int i = 0; i < HudPanel.otherImages.length; ++i) {
                HudPanel.otherImages[i] = GameImage.loadFromResource(new StringBuffer().append("/point/other_").append(i).append(".png").toString());
                // Button 0 gets a fixed hit box of 92 by 45 instead of one measured from its
                // image.
                if (i == 0) {
                    HudPanel.buttonSize[i][0] = 92;
                    HudPanel.buttonSize[i][1] = 45;
                }
                else {
                    HudPanel.buttonSize[i][0] = GameImage.widthOf(HudPanel.otherImages[i].image);
                    HudPanel.buttonSize[i][1] = GameImage.heightOf(HudPanel.otherImages[i].image) / 2;
                }
            }
            // StageSelect's images are loaded here, each cut into 30 by 30 tiles, and only on
            // touch devices.
            StageSelect.images = new TiledImage[12];
            for (int i = 0; i < StageSelect.images.length; ++i) {
                StageSelect.images[i] = new TiledImage(GameImage.loadFromResource(new StringBuffer().append("/point/quick_").append(i).append(".png").toString()), 30, 30);
            }
            StageSelect.tileImage = GameImage.loadFromResource("/point/nenmenu.png");
            StageSelect.arrowImage = GameImage.loadFromResource("/point/tamgiac.png");
        }
        layoutSlots();
        updateOffsets();
    }

    /**
     * Shifts the top-left buttons and the menu icon down by BattleScene.pixelShift and re-applies
     * the 10-pixel low-resolution lift; it has to run again whenever pixelShift changes for these
     * controls to follow it.
     */
    public static void updateOffsets() {
        HudPanel.buttonPos[0][1] = 3 + BattleScene.pixelShift;
        HudPanel.buttonPos[1][1] = 46 + BattleScene.pixelShift;
        HudPanel.buttonPos[5][1] = 45 + BattleScene.pixelShift;
        HudPanel.iconY = 50 + BattleScene.pixelShift;
        if (GameState.lowResolution) {
            HudPanel.iconY -= 10;
        }
    }

    /**
     * Draws the movement control, skill slots or combo strip, the touch buttons, buff icons and
     * any slot swap in progress. It also counts cooldown down and advances attackStep through
     * drawSlotSwap, so it has to run exactly once per frame.
     */
    public final void draw(final Canvas2 canvas2) {
        if (BattleScene.hero != null && BattleScene.hero.state != 4) {
            // The d-pad base always shows in mode 0; a pressed arrow overlays it for the three
            // ticks of pressTimer.
            if (GameState.hasTouch && HudPanel.mode == 0) {
                canvas2.drawImage(HudPanel.moveImages[0], HudPanel.moveOriginX, HudPanel.moveOriginY, 3);
                for (int i = 0; i < 4; ++i) {
                    if (HudPanel.pressTimer > 0 && this.dirKeys[i] == HudPanel.pressedKey) {
                        drawMovePressed(canvas2, i);
                    }
                }
            }
            // Slots appear only where the hero cannot walk, during cooldown, or offline; otherwise
            // mode 0 shows a single icon in slot 2's place when a target exists.
            if (!GameState.tileMap.isCurrentWalkable() || HudPanel.cooldown > 0 || Player.offline) {
                if (HudPanel.cooldown > 0) {
                    --HudPanel.cooldown;
                }
                for (int i = 0; i < HudPanel.slotPos.length; ++i) {
                    // During a swap these outgoing slots move by slotOffset * attackStep / 100,
                    // reaching the mirrored slotOrigin when attackStep would equal attackFrames.
                    final int x = HudPanel.slotPos[i][0] + HudPanel.slotOffset[i][0] * this.attackStep / 100;
                    final int y = HudPanel.slotPos[i][1] + HudPanel.slotOffset[i][1] * this.attackStep / 100;
                    // Key digits are drawn only in the keyboard layout and only while the slots
                    // are at rest.
                    if (this.attackStep == 0 && !GameState.hasTouch) {
                        Fonts.small.drawString(canvas2, new StringBuffer().append(HudPanel.slotKeys[i]).toString(), HudPanel.slotPos[i][0] - HudPanel.slotSize / 2 + 9, HudPanel.slotPos[i][1], 0);
                    }
                    final CursorState slot = Player.debuffTimer[Player.keyMode][i];
                    boolean locked = false;
                    // Slot 2 is shown locked when the hero's tile is walkable or the current
                    // target cannot be attacked.
                    if (i == 2 && (GameState.tileMap.isCurrentWalkable() || !BattleScene.hero.canAttack(BattleScene.target))) {
                        locked = true;
                    }
                    // Offline, only the empty frame is drawn, so items and cooldowns stay hidden.
                    if (Player.offline) {
                        canvas2.drawImage(PanelSkin.slotFrame, x, y, 3);
                    }
                    else if (GameState.hasTouch) {
                        int frame = 0;
                        // Picks the pressed frame when this slot's key was touched within the last
                        // three ticks.
                        if (HudPanel.pressTimer > 0 && HudPanel.pressedKey == HudPanel.slotKeys[i]) {
                            frame = 1;
                        }
                        drawSlot(canvas2, slot, x, y, 20, locked);
                        // The empty-slot artwork is drawn only for a slot with no item, an item
                        // with quantity 0, or a locked slot.
                        if (slot.selected == null || slot.selected.quantity == 0 || locked) {
                            if (i == 2 && HudPanel.mode == 0) {
                                canvas2.drawRegion(HudPanel.fireImages[1], 0, frame * 50, 50, 50, 0, x, y, 3);
                            }
                            else {
                                canvas2.drawRegion(HudPanel.fireImages[0], 0, frame * 50, 50, 50, 0, x, y, 3);
                            }
                        }
                    }
                    else {
                        // The keyboard layout draws the slot contents first and the frame over
                        // them.
                        drawSlot(canvas2, slot, x, y, 20, locked);
                        canvas2.drawImage(PanelSkin.slotFrame, x, y, 3);
                    }
                }
                // Combo keys are shown only when Player.pathCosts holds entries and the hero
                // stands on a tile that is not walkable.
                if (Player.pathCosts != null && Player.pathCosts.length > 0 && !Player.offline && !GameState.tileMap.isCurrentWalkable()) {
                    drawCombo(canvas2);
                }
            }
            else if (HudPanel.mode == 0 && GameState.hasTouch && BattleScene.target != null) {
                // The icon is loaded on the first frame that needs it and drawn from the next
                // frame on.
                if (PanelSkin.tradeIcon == null) {
                    PanelSkin.tradeIcon = GameImage.loadFromResource("/interface/icontrade.png");
                }
                else {
                    canvas2.drawImage(PanelSkin.tradeIcon, HudPanel.slotPos[2][0], HudPanel.slotPos[2][1], 3);
                }
            }
        }
        if (GameState.hasTouch) {
            for (int i = 0; i < HudPanel.buttonPos.length; ++i) {
                // Button 0 is never drawn here, button 2 is hidden under the same
                // walkable-and-no-cooldown rule that hides the slots, and button 5 only appears
                // when the hero has a clan; update applies the matching tests for buttons 2 and 5.
                if (i != 0 && (i != 2 || !GameState.tileMap.isCurrentWalkable() || HudPanel.cooldown > 0) && (i != 5 || BattleScene.hero.clan != null)) {
                    int frame = 0;
                    if (HudPanel.pressTimer > 0 && HudPanel.pressedKey == i + 100) {
                        frame = 1;
                    }
                    // Button 2 is also hidden while the hero's state is 4.
                    if (BattleScene.hero.state != 4 || i != 2) {
                        final int x = HudPanel.buttonPos[i][0];
                        final int y = HudPanel.buttonPos[i][1];
                        // While ItemPanel is open, button 5 bobs with eventTicker and a highlight
                        // blinks on it, shown in 5 of every 10 frames.
                        if (i == 5 && ItemPanel.open) {
                            canvas2.drawRegion(HudPanel.otherImages[i], 0, frame * HudPanel.buttonSize[i][1], HudPanel.buttonSize[i][0], HudPanel.buttonSize[i][1], 0, x, y + HudPanel.eventTicker.offset, 0);
                            if (GameState.frameCounter % 10 < 5) {
                                canvas2.drawImage(NoticePanel.highlightImage, x, y + 3 + HudPanel.eventTicker.offset, 0);
                            }
                        }
                        else {
                            canvas2.drawRegion(HudPanel.otherImages[i], 0, frame * HudPanel.buttonSize[i][1], HudPanel.buttonSize[i][0], HudPanel.buttonSize[i][1], 0, x, y, 0);
                        }
                    }
                }
            }
        }
        // Buff icons are drawn only while the current stage is the player screen.
        if (GameState.stage == GameState.player) {
            drawBuffs(canvas2);
        }
        if (this.attackStep > 0) {
            drawSlotSwap(canvas2);
        }
    }

    /**
     * Draws the pressed arrow for direction dir over the d-pad, cutting a 38 by 34 region for the
     * horizontal arrows and a 34 by 38 one for the vertical arrows from moveImages[1]; any other
     * dir draws nothing.
     */
    public static void drawMovePressed(final Canvas2 canvas2, final int dir) {
        if (dir == 0) {
            canvas2.drawRegion(HudPanel.moveImages[1], 0, 34, 38, 34, 0, HudPanel.moveButtonPos[dir][0], HudPanel.moveButtonPos[dir][1], 3);
            return;
        }
        if (dir == 1) {
            canvas2.drawRegion(HudPanel.moveImages[1], 63, 34, 38, 34, 0, HudPanel.moveButtonPos[dir][0], HudPanel.moveButtonPos[dir][1], 3);
            return;
        }
        if (dir == 2) {
            canvas2.drawRegion(HudPanel.moveImages[1], 34, 0, 34, 38, 0, HudPanel.moveButtonPos[dir][0], HudPanel.moveButtonPos[dir][1], 3);
            return;
        }
        if (dir == 3) {
            canvas2.drawRegion(HudPanel.moveImages[1], 34, 63, 34, 38, 0, HudPanel.moveButtonPos[dir][0], HudPanel.moveButtonPos[dir][1], 3);
        }
    }

    /**
     * Draws HP and MP gauges, a border frame, a ride preview and the level for each unit whose
     * hairStyle is 1 (left column) or 2 (right column, with mirrored gauges). Rows are 30 pixels
     * apart by slotIndex, so slotIndex 2 puts the HP gauge at y 15 + 60 - 8 = 67.
     */
    public static void drawSideUnits(final Canvas2 canvas2) {
        final int right = Screen.logicalWidth - 20;
        for (int i = 0; i < BattleScene.units.size(); ++i) {
            Character unit;
            if ((unit = (Character) BattleScene.units.get(i)).hairStyle == 1) {
                drawGauge(canvas2, (byte) 1, unit.hp, unit.maxHp, 27, 15 + unit.slotIndex * 30 - 8, 0, 9, 66, 0, false, unit.displayedHp, false);
                drawGauge(canvas2, (byte) 2, unit.mp, unit.maxMp, 27, 15 + unit.slotIndex * 30 + 11 - 8, 0, 9, 66, 0, false, 0, false);
                // The border sprite is loaded on first use and drawn from the next call on, so the
                // first frame shows no border around the preview.
                if (PanelSkin.borderSprite == null) {
                    PanelSkin.borderSprite = new TiledImage(GameImage.loadFromResource("/interface/border.png"), 26, 26);
                }
                else {
                    PanelSkin.borderSprite.drawFrame(0, 18, 15 + unit.slotIndex * 30 + 2, 0, 3, canvas2);
                }
                unit.drawRidePreview(canvas2, 18, 15 + unit.slotIndex * 30 - 2, 2);
                Fonts.normal.drawString(canvas2, new StringBuffer().append(unit.level).toString(), 26, 15 + unit.slotIndex * 30 + 2, 2);
            }
            else if (unit.hairStyle == 2) {
                drawGauge(canvas2, (byte) 1, unit.hp, unit.maxHp, right - 7 - 66, 15 + unit.slotIndex * 30 - 8, 0, 9, 66, 0, true, unit.displayedHp, false);
                drawGauge(canvas2, (byte) 2, unit.mp, unit.maxMp, right - 7 - 66, 15 + unit.slotIndex * 30 + 11 - 8, 0, 9, 66, 0, true, 0, false);
                if (PanelSkin.borderSprite == null) {
                    PanelSkin.borderSprite = new TiledImage(GameImage.loadFromResource("/interface/border.png"), 26, 26);
                }
                else {
                    PanelSkin.borderSprite.drawFrame(0, right + 2, 15 + unit.slotIndex * 30 + 2, 0, 3, canvas2);
                }
                unit.drawRidePreview(canvas2, right + 2, 15 + unit.slotIndex * 30 - 2, 0);
                Fonts.normal.drawString(canvas2, new StringBuffer().append(unit.level).toString(), right - 6, 15 + unit.slotIndex * 30 + 2, 2);
            }
        }
    }

    /**
     * Draws the combo key strip centred on centerX at centerY, in one of three phases chosen by
     * idle and shakeTime, and advances that phase's counters. Each cell uses a left-cap, middle or
     * right-cap frame of comboSlot, each cellSize wide, picked from the cell's position.
     */
    private static void drawCombo(final Canvas2 canvas2) {
        short[] keys;
        final int length = (keys = Player.pathCosts).length;
        final int cell = HudPanel.cellSize;
        final int y = HudPanel.centerY;
        if (!HudPanel.idle) {
            // Combo broken: blink the slots, then clear the combo
            for (int i = 0; i < length; ++i) {
                // Centres the strip: for length 3 and cell 17 the cells sit at centerX - 17,
                // centerX and centerX + 17; for length 4 the offsets are -26, -9, 8 and 25.
                final int x = HudPanel.centerX + i * cell - length / 2 * cell - length % 2 * cell / 2 + cell / 2;
                int frameX = HudPanel.cellSize;
                if (i == 0) {
                    frameX = 0;
                }
                else if (i == length - 1) {
                    frameX = HudPanel.cellSize << 1;
                }
                canvas2.drawRegion(PanelSkin.comboSlot, frameX, 0, HudPanel.cellSize, HudPanel.cellSize, 0, x - HudPanel.cellSize / 2, y - HudPanel.cellSize / 2, 0);
                // Cells up to shakeIndex flash together, on for two frames of every four, while
                // shakeIndex sweeps one cell further each frame.
                if (i <= HudPanel.shakeIndex && HudPanel.shakeFrame % 4 < 2) {
                    canvas2.setColor(-1891261);
                    canvas2.fillRect(x - HudPanel.cellSize / 2 + 2, y - HudPanel.cellSize / 2 + 2, HudPanel.cellSize - 4, HudPanel.cellSize - 4);
                }
            }
            ++HudPanel.shakeFrame;
            if (HudPanel.shakeIndex < length) {
                ++HudPanel.shakeIndex;
            }
            // After length + 6 frames the blink ends: the combo data in Player is cleared and
            // drawCombo returns to the normal phase, so with four keys the failure shows for ten
            // frames.
            if (HudPanel.shakeFrame >= length + 6) {
                HudPanel.shakeFrame = 0;
                HudPanel.shakeIndex = -1;
                HudPanel.idle = true;
                Player.pathCosts = null;
                Player.rangeBonus = -1;
                return;
            }
            return;
        }
        if (HudPanel.shakeTime > 0) {
            // Combo just shown: reveal the keys one by one
            --HudPanel.shakeTime;
            for (int i = 0; i < length; ++i) {
                final int x = HudPanel.centerX + i * cell - length / 2 * cell - length % 2 * cell / 2 + cell / 2;
                int frameX = HudPanel.cellSize;
                if (i == 0) {
                    frameX = 0;
                }
                else if (i == length - 1) {
                    frameX = HudPanel.cellSize << 1;
                }
                canvas2.drawRegion(PanelSkin.comboSlot, frameX, 0, HudPanel.cellSize, HudPanel.cellSize, 0, x - HudPanel.cellSize / 2, y - HudPanel.cellSize / 2, 0);
                // A white block marks the cell being revealed this frame, and the icons of all
                // cells before it are shown; shakeIndex advances one cell per frame.
                if (i == HudPanel.shakeIndex) {
                    canvas2.setColor(-1);
                    canvas2.fillRect(x - HudPanel.cellSize / 2, y - HudPanel.cellSize / 2, HudPanel.cellSize, HudPanel.cellSize);
                }
                if (i < HudPanel.shakeIndex) {
                    Item2.drawIconById(canvas2, x, y, keys[i], (byte) 0);
                }
            }
            // Once shakeIndex passes the last cell the reveal ends and shakeTime is zeroed
            // whatever was left of it; starting from the usual -1, four keys take six frames.
            if (++HudPanel.shakeIndex > length) {
                HudPanel.shakeTime = 0;
                HudPanel.shakeIndex = -1;
                return;
            }
            return;
        }
        // Normal phase: every cell shows its key; keys up to Player.rangeBonus carry the done
        // overlay and the one after them the next-key marker.
        for (int i = 0; i < length; ++i) {
            final int x = HudPanel.centerX + i * cell - length / 2 * cell - length % 2 * cell / 2 + cell / 2;
            int frameX = HudPanel.cellSize;
            if (i == 0) {
                frameX = 0;
            }
            else if (i == length - 1) {
                frameX = HudPanel.cellSize << 1;
            }
            canvas2.drawRegion(PanelSkin.comboSlot, frameX, 0, HudPanel.cellSize, HudPanel.cellSize, 0, x - HudPanel.cellSize / 2, y - HudPanel.cellSize / 2, 0);
            // A cell at shakeIndex plays comboFlash instead of its key, advancing one frame every
            // two draws; after four frames, eight draws, shakeIndex goes back to -1.
            if (i == HudPanel.shakeIndex) {
                PanelSkin.comboFlash.drawFrame(HudPanel.shakeStep / 2, x, y, 0, 3, canvas2);
                if (++HudPanel.shakeStep / 2 >= 4) {
                    HudPanel.shakeIndex = -1;
                    HudPanel.shakeStep = 0;
                }
            }
            else {
                Item2.drawIconById(canvas2, x, y, keys[i], (byte) 0);
                if (i <= Player.rangeBonus) {
                    canvas2.drawRegion(PanelSkin.comboDone, 0, 0, HudPanel.cellSize, HudPanel.cellSize, 0, x - HudPanel.cellSize / 2, y - HudPanel.cellSize / 2, 0);
                }
                if (i == Player.rangeBonus + 1) {
                    canvas2.drawImage(PanelSkin.comboNext, x, y, 3);
                }
            }
        }
    }

    /**
     * Draws the incoming slots sliding from slotOrigin toward slotPos while draw moves the current
     * ones outward, then advances attackStep. When attackStep reaches attackFrames it returns to 0
     * and Player.keyMode flips between 0 and 1; with attackFrames 5 the swap spans four drawn
     * frames.
     */
    private void drawSlotSwap(final Canvas2 canvas2) {
        for (int i = 0; i < HudPanel.slotPos.length; ++i) {
            // At step s the slot sits at slotOrigin - slotOffset * s / 100; with the offsets
            // onButton sets, s = attackFrames would land exactly on slotPos.
            final int x = HudPanel.slotOrigin[i][0] - HudPanel.slotOffset[i][0] * this.attackStep / 100;
            final int y = HudPanel.slotOrigin[i][1] - HudPanel.slotOffset[i][1] * this.attackStep / 100;
            final CursorState slot = Player.debuffTimer[Player.keyMode][i];
            if (GameState.hasTouch) {
                int frame = 0;
                if (HudPanel.pressTimer > 0 && HudPanel.pressedKey == HudPanel.slotKeys[i]) {
                    frame = 1;
                }
                drawSlot(canvas2, slot, x, y, 20, false);
                if (slot.selected == null || slot.selected.quantity == 0) {
                    if (i == 2 && HudPanel.mode == 0) {
                        canvas2.drawRegion(HudPanel.fireImages[1], 0, frame * 50, 50, 50, 0, x, y, 3);
                    }
                    else {
                        canvas2.drawRegion(HudPanel.fireImages[0], 0, frame * 50, 50, 50, 0, x, y, 3);
                    }
                }
            }
            else {
                drawSlot(canvas2, slot, x, y, 20, false);
                canvas2.drawImage(PanelSkin.slotFrame, x, y, 3);
            }
        }
        ++this.attackStep;
        if (this.attackStep >= this.attackFrames) {
            this.attackStep = 0;
            Player.keyMode = (byte) (Player.keyMode == 0 ? 1 : 0);
        }
    }

    /**
     * Draws one slot: a bobbing lock icon when locked, otherwise the item with its quantity or the
     * entity's icon, then the pooled overlay that DamageNumber.getPooled returns for the item's
     * price, the entity's minLevel or -1 for an empty slot.
     */
    private static void drawSlot(final Canvas2 canvas2, final CursorState slot, final int x, final int y, final int size, final boolean locked) {
        if (locked) {
            // The bob steps through 0, 1 and 2 pixels, changing every 5 frames.
            PanelSkin.lockIcon.drawFrame(2, x, y - 2 + GameState.frameCounter / 5 % 3, 0, 3, canvas2);
            return;
        }
        if (slot.selected != null) {
            slot.selected.draw(canvas2, x, y, slot.selected.quantity);
        }
        else if (slot.entity != null) {
            slot.entity.drawIcon(canvas2, x, y, 20);
        }
        DamageNumber.getPooled(slot.selected != null ? Item2.findById(slot.selected.itemId).price : (slot.entity != null ? slot.entity.minLevel : -1)).draw(canvas2, x - 10, y - 10, 20);
    }

    /**
     * Draws the hero's HP and MP gauges, then a level line and a 65-pixel progress strip. Framed
     * draws the backing panel at x 3 and moves the gauges 7 pixels down; unframed shifts x left by
     * 19 so the gauges start at x - 1.
     */
    public static void drawPlayerInfo(final Canvas2 canvas2, int x, int y, final boolean framed, final Fonts font) {
        GameImage frame;
        // At level 100 the alternate frame is used, and the line shows masteryLevel with attack as
        // progress instead of level and maxExp.
        if (BattleScene.hero.level == 100) {
            frame = HudPanel.panelFrameAlt;
        }
        else {
            frame = HudPanel.panelFrame;
        }
        if (framed) {
            if (GameState.stage == GameState.player && TileMap.pathMode == 7) {
                if (HudPanel.infoImage == null) {
                    HudPanel.infoImage = GameImage.loadFromResource("/infonew.png");
                }
                canvas2.drawImage(HudPanel.infoImage, 3, y, 0);
            }
            else {
                canvas2.drawImage(HudPanel.panelBack, 3, y, 0);
                if (!GameState.lowGraphic) {
                    canvas2.drawImage(HudPanel.panelIcon, 6, y + 20, 0);
                    canvas2.drawRegion(HudPanel.panelIcon, 0, 0, 23, 23, 3, 69, y + 2, 0);
                }
            }
            canvas2.drawImage(frame, 10, y + 7, 0);
            y += 7;
        }
        else {
            x -= 19;
        }
        // HP then MP, 66 pixels wide and 11 apart; HP passes displayedHp as the loss band and the
        // attack-buff flag as its stripe animation, MP the defend-buff flag.
        drawGauge(canvas2, (byte) 1, BattleScene.hero.hp, BattleScene.hero.maxHp, x + 18, y, 0, 9, 66, 0, false, BattleScene.hero.displayedHp, HudPanel.hasAttackBuff);
        y += 11;
        drawGauge(canvas2, (byte) 2, BattleScene.hero.mp, BattleScene.hero.maxMp, x + 18, y, 0, 9, 66, 0, false, 0, HudPanel.hasDefendBuff);
        y += 8;
        int fill;
        if (BattleScene.hero.level == 100) {
            font.drawString(canvas2, new StringBuffer().append(BattleScene.hero.masteryLevel).append(" + ").append(BattleScene.hero.attack / 10).append(",").append(BattleScene.hero.attack % 10).append("%").toString(), x + 20, y, 0);
            y += 10;
            fill = BattleScene.hero.attack / 10 * 65 / 100;
        }
        else {
            font.drawString(canvas2, new StringBuffer().append(BattleScene.hero.level).append(" + ").append(BattleScene.hero.maxExp / 10).append(",").append(BattleScene.hero.maxExp % 10).append("%").toString(), x + 20, y, 0);
            y += 10;
            fill = BattleScene.hero.maxExp / 10 * 65 / 100;
        }
        // Progress is kept in tenths of a percent: 457 prints "45,7%" and fills 45 * 65 / 100 = 29
        // pixels; large values are clamped to the strip's 65 pixels.
        if (fill > 65) {
            fill = 65;
        }
        canvas2.setColor(-15519213);
        canvas2.fillRect(x + 18, y, 65, 2);
        if (fill > 0) {
            canvas2.setColor(-13263058);
            canvas2.fillRect(x + 18, y, fill, 2);
        }
        // White ticks every 13 pixels split the 65-pixel strip into five parts.
        for (int i = 1; i < 5; ++i) {
            canvas2.setColor(-1);
            canvas2.fillRect(x + 18 + i * 13, y, 1, 2);
        }
    }

    /**
     * Draws one row of three counters in a panel panelWidth wide, then moves the slide: row 0
     * shows Player.displayedExp, gold and points, row 1 arena, guild and event points. Unless
     * fixed, the row is offset by slideOffset and skipped once it lies fully above the top edge.
     */
    public static void drawCurrency(final Canvas2 canvas2, final int x, final int y, final boolean fixed, final int row) {
        if (row == 0) {
            if (fixed || y + HudPanel.slideOffset + 18 > 0) {
                int top = y + HudPanel.slideOffset;
                if (fixed) {
                    top = y;
                }
                PanelSkin.drawLevelFrame(canvas2, x, top, HudPanel.panelWidth, 18, (byte) 1, 4);
                top += 9;
                // The three icons and their numbers sit at nameOffset plus 0, 75 and 135 pixels
                // from x.
                PanelSkin.currencyIcons.drawFrame(0, x + HudPanel.nameOffset + PanelSkin.currencyIcons.frameWidth / 2, top, 0, 3, canvas2);
                PanelSkin.currencyIcons.drawFrame(1, x + HudPanel.nameOffset + PanelSkin.currencyIcons.frameWidth / 2 + 75, top, 0, 3, canvas2);
                PanelSkin.currencyIcons.drawFrame(7, x + HudPanel.nameOffset + PanelSkin.currencyIcons.frameWidth / 2 + 135, top, 0, 3, canvas2);
                if (BattleScene.hero != null) {
                    Fonts.small.drawString(canvas2, new StringBuffer().append(" ").append(PanelSkin.formatSeconds(Player.displayedExp)).toString(), x + HudPanel.nameOffset + PanelSkin.currencyIcons.frameWidth, top - 5, 0);
                    Fonts.small.drawString(canvas2, new StringBuffer().append(" ").append(PanelSkin.formatSeconds(BattleScene.hero.gold)).toString(), x + HudPanel.nameOffset + PanelSkin.currencyIcons.frameWidth + 75, top - 5, 0);
                    Fonts.small.drawString(canvas2, new StringBuffer().append(" ").append(BattleScene.hero.points).toString(), x + HudPanel.nameOffset + PanelSkin.currencyIcons.frameWidth + 135, top - 5, 0);
                }
            }
        }
        else if (row == 1 && (fixed || y + HudPanel.slideOffset + 18 > 0)) {
            int top = y + HudPanel.slideOffset;
            if (fixed) {
                top = y;
            }
            PanelSkin.drawLevelFrame(canvas2, x, top, HudPanel.panelWidth, 18, (byte) 1, 3);
            top += 9;
            PanelSkin.currencyIcons.drawFrame(2, x + HudPanel.nameOffset + PanelSkin.currencyIcons.frameWidth / 2, top, 0, 3, canvas2);
            PanelSkin.currencyIcons.drawFrame(3, x + HudPanel.nameOffset + PanelSkin.currencyIcons.frameWidth / 2 + 75, top, 0, 3, canvas2);
            PanelSkin.currencyIcons.drawFrame(4, x + HudPanel.nameOffset + PanelSkin.currencyIcons.frameWidth / 2 + 135, top, 0, 3, canvas2);
            if (BattleScene.hero != null) {
                Fonts.small.drawString(canvas2, new StringBuffer().append(" ").append(Player.arenaPoints).toString(), x + HudPanel.nameOffset + PanelSkin.currencyIcons.frameWidth, top - 5, 0);
                Fonts.small.drawString(canvas2, new StringBuffer().append(" ").append(Player.guildPoints).toString(), x + HudPanel.nameOffset + PanelSkin.currencyIcons.frameWidth + 75, top - 5, 0);
                Fonts.small.drawString(canvas2, new StringBuffer().append(" ").append(Player.eventPoints).toString(), x + HudPanel.nameOffset + PanelSkin.currencyIcons.frameWidth + 135, top - 5, 0);
            }
        }
        // Every call moves the slide, so drawing both rows in one frame moves it twice: while
        // slideDelay counts down it rises 5 pixels per call to 0, afterwards it sinks 3 per call
        // to -25, e.g. 0, -3, ... -24, then -25.
        if (HudPanel.slideDelay > 0) {
            --HudPanel.slideDelay;
            if (HudPanel.slideOffset < 0 && (HudPanel.slideOffset += 5) > 0) {
                HudPanel.slideOffset = 0;
                return;
            }
        }
        else if (HudPanel.slideOffset > -25 && (HudPanel.slideOffset -= 3) < -25) {
            HudPanel.slideOffset = -25;
        }
    }

    /**
     * Draws up to five live buff icons with their countdown overlays and records whether an active
     * type 4 entry of kind 1 or 2 exists; drawPlayerInfo reads those flags to animate the HP or MP
     * gauge, so it shows what the last drawBuffs call found.
     */
    private static void drawBuffs(final Canvas2 canvas2) {
        HudPanel.hasAttackBuff = false;
        HudPanel.hasDefendBuff = false;
        for (int i = 0; i < HudPanel.monsterList.size() && i < HudPanel.slotLabelPos.length; ++i) {
            ItemEntry entry;
            // Entries whose cooldown has run out are skipped but stay in the list. Positions come
            // from slotLabelPos, which has 5 rows, so the loop stops after the fifth entry.
            if ((entry = (ItemEntry) HudPanel.monsterList.get(i)) != null && DamageNumber.getPooled(entry.minLevel).remaining > 0) {
                if (entry.type == 4) {
                    if (entry.kind == 1) {
                        HudPanel.hasAttackBuff = true;
                    }
                    if (entry.kind == 2) {
                        HudPanel.hasDefendBuff = true;
                    }
                }
                entry.drawIcon(canvas2, HudPanel.slotLabelPos[i][0], HudPanel.slotLabelPos[i][1] - 4, 20);
                DamageNumber.getPooled(entry.minLevel).draw(canvas2, HudPanel.slotLabelPos[i][0] - 10, HudPanel.slotLabelPos[i][1] - 10 - 4, 20);
            }
        }
    }

    /**
     * Draws a marker above the current target's head, at posY minus height, intelligence and
     * jumpHeight; targets of kind 0 or 1, immovable targets and hidden targets get none. A
     * single-frame marker bobs through 5 pixels with frameCounter; a multi-frame one ping-pongs,
     * stepping every third frame.
     */
    public static void drawTargetMarker(final Canvas2 canvas2) {
        if (BattleScene.target != null && BattleScene.target.kind != 0 && BattleScene.target.kind != 1 && !BattleScene.target.isImmovable() && !BattleScene.target.hidden) {
            final Character target = BattleScene.target;
            if (PanelSkin.targetMarker.frameCount == 1) {
                canvas2.drawImage(PanelSkin.targetMarker.image, target.posX, target.posY - target.height - target.intelligence - target.jumpHeight - GameState.frameCounter % 5, 3);
                return;
            }
            // Ping-pong through the marker frames
            if (HudPanel.pulseUp) {
                if (GameState.frameCounter % 3 == 0) {
                    ++HudPanel.pulseIndex;
                }
                if (HudPanel.pulseIndex >= PanelSkin.targetMarker.frameCount - 1) {
                    HudPanel.pulseUp = false;
                }
            }
            else {
                if (GameState.frameCounter % 3 == 0) {
                    --HudPanel.pulseIndex;
                }
                if (HudPanel.pulseIndex <= 0) {
                    HudPanel.pulseUp = true;
                }
            }
            PanelSkin.targetMarker.drawFrame(HudPanel.pulseIndex, target.posX, target.posY - target.height - target.intelligence - target.jumpHeight - 3, 0, 3, canvas2);
        }
    }

    /**
     * Draws the target's info panel at the top right for targets that are movable and either named
     * or of type 99.
     */
    public static void drawTargetInfo(final Canvas2 canvas2) {
        if (BattleScene.target != null && !BattleScene.target.isImmovable() && (BattleScene.target.displayName.length() > 0 || BattleScene.target.getType() == 99)) {
            final int x = HudPanel.infoX - 2;
            final int y = 4 + BattleScene.pixelShift;
            BattleScene.target.drawInfoPanel(canvas2, x, y);
        }
    }

    /**
     * Draws a value/max bar in kind's colours, optionally with a black loss band, moving stripes
     * and a label chosen by textMode. Fill width is shown * width / max clamped to 1..width, so
     * 350 of 1000 on a 66-pixel bar fills 23 pixels. Mirrored gauges grow from the right edge,
     * except negative kinds, which always fill from the left.
     */
    public static void drawGauge(final Canvas2 canvas2, final byte kind, final int value, final int max, final int x, final int y, final int textOffsetY, final int height, final int width, final int textMode, final boolean mirrored, final int loss, final boolean animated) {
        int shown = value;
        // textMode 1 scales the value down by ten for the fill only; its label comes from
        // ItemEntry.formatValue.
        if (textMode == 1) {
            shown = value / 10;
        }
        int fillColor = -3145696;
        int backColor = -11325920;
        // Negative kinds keep the default colours unless their magnitude is 2; kinds 102 and 104
        // share one pair, and kind 103 also draws a one-pixel outline around the bar.
        if (kind < 0) {
            if (MathUtil.abs(kind) == 2) {
                fillColor = -14512428;
                backColor = -11970730;
            }
        }
        else if (kind == 2) {
            fillColor = -14512428;
            backColor = -11970730;
        }
        else if (kind == 3) {
            fillColor = -12990179;
            backColor = -15846905;
        }
        else if (kind == 99) {
            backColor = -3145696;
            fillColor = -14644472;
        }
        else if (kind == 100) {
            backColor = -14644472;
            fillColor = -13823279;
        }
        else if (kind == 101) {
            backColor = -13823279;
            fillColor = -15219243;
        }
        else if (kind != 102 && kind != 104) {
            if (kind == 106) {
                backColor = -11524544;
                fillColor = -3145591;
            }
            else if (kind == 103) {
                fillColor = -10561537;
                backColor = -13848338;
                canvas2.setColor(-16755238);
                canvas2.fillRect(x - 1, y - 1, width + 2, height + 2);
            }
        }
        else {
            backColor = -11523546;
            fillColor = -3145696;
        }
        canvas2.setColor(backColor);
        canvas2.fillRect(x, y, width, height);
        if (max > 0 && shown > 0) {
            int fill;
            // Scale down large values so the multiplication cannot overflow
            if (max > 1000000) {
                // For max 5,000,000 and value 2,500,000 on 66 pixels this gives 2500 * 66 / 5000 =
                // 33.
                fill = shown / 1000 * width / (max / 1000);
            }
            else {
                fill = shown * width / max;
            }
            if (fill <= 0) {
                fill = 1;
            }
            else if (fill > width) {
                fill = width;
            }
            // The loss band is loss * width / max wide, at least 1 pixel, and is skipped for a max
            // of a million or more; it is painted before the fill, so only its part beyond the
            // fill stays visible.
            if (loss > 0 && max < 1000000) {
                int lossWidth;
                if ((lossWidth = loss * width / max) <= 0) {
                    lossWidth = 1;
                }
                else if (lossWidth > width) {
                    lossWidth = width;
                }
                canvas2.setColor(0);
                if (!mirrored) {
                    canvas2.fillRect(x, y, lossWidth, height);
                }
                else {
                    canvas2.fillRect(x + width - lossWidth, y, lossWidth, height);
                }
            }
            canvas2.setColor(fillColor);
            if (kind < 0) {
                canvas2.fillRect(x, y, fill, height);
            }
            else if (!mirrored) {
                canvas2.fillRect(x, y, fill, height);
            }
            else {
                canvas2.fillRect(x + width - fill, y, fill, height);
            }
            // Stripes run only when animated and the value exceeds twice the palette size, 8. The
            // four stripes form a 7-pixel band (2, 2, 2 and 1 wide) that moves 2 pixels per call,
            // is drawn only while it fits inside the fill, and wraps to 0 once offset + 8 passes
            // width.
            if (animated && shown > HudPanel.dangerColors.length << 1) {
                if (kind == 1) {
                    if (HudPanel.stripeOffsetA + (HudPanel.dangerColors.length << 1) - 1 <= fill) {
                        for (int i = 0; i < HudPanel.dangerColors.length; ++i) {
                            canvas2.setColor(HudPanel.dangerColors[i]);
                            int stripeWidth = 2;
                            if (i == HudPanel.dangerColors.length - 1) {
                                stripeWidth = 1;
                            }
                            canvas2.fillRect(x + (i << 1) + HudPanel.stripeOffsetA, y, stripeWidth, height);
                        }
                    }
                    // The offsets are static and shared by all gauges of the same palette, so two
                    // animated gauges of one palette drawn in the same frame each push the band 2
                    // pixels.
                    if ((HudPanel.stripeOffsetA += 2) + (HudPanel.dangerColors.length << 1) > width) {
                        HudPanel.stripeOffsetA = 0;
                    }
                }
                else {
                    if (HudPanel.stripeOffsetB + (HudPanel.safeColors.length << 1) - 1 <= fill) {
                        for (int i = 0; i < HudPanel.safeColors.length; ++i) {
                            canvas2.setColor(HudPanel.safeColors[i]);
                            int stripeWidth = 2;
                            if (i == HudPanel.safeColors.length - 1) {
                                stripeWidth = 1;
                            }
                            canvas2.fillRect(x + (i << 1) + HudPanel.stripeOffsetB, y, stripeWidth, height);
                        }
                    }
                    if ((HudPanel.stripeOffsetB += 2) + (HudPanel.safeColors.length << 1) > width) {
                        HudPanel.stripeOffsetB = 0;
                    }
                }
            }
        }
        String maxText = new StringBuffer().append(max).toString();
        String valueText = new StringBuffer().append(value).toString();
        // Large maxima are shortened with one decimal after a comma: 2,147,483,647 gives "2,1B",
        // 2,500,000 gives "2,5M", 150,000 gives "150k"; exactly 1,000,000 falls to the k branch as
        // "1000k".
        if (max >= 1000000000) {
            maxText = new StringBuffer().append(max / 1000000000).append(",").append(max % 1000000000 / 100000000).append("B").toString();
        }
        else if (max > 1000000) {
            maxText = new StringBuffer().append(max / 1000000).append(",").append(max % 1000000 / 100000).append("M").toString();
        }
        else if (max >= 100000) {
            maxText = new StringBuffer().append(max / 1000).append("k").toString();
        }
        // Values of 100,000 or more show whole thousands with k, e.g. 123,456 as "123k".
        if (value >= 100000) {
            valueText = new StringBuffer().append(value / 1000).append("k").toString();
        }
        if (textMode == 0) {
            Fonts.small.drawString(canvas2, new StringBuffer().append(valueText).append("/").append(maxText).toString(), x + width / 2, y - 1 + textOffsetY + (height - 9) / 2, 2);
        }
        else if (textMode == 1) {
            Fonts.small.drawString(canvas2, ItemEntry.formatValue(value, (byte) 1), x + width / 2, y - 1 + textOffsetY + (height - 9) / 2, 2);
        }
        // textMode 2 centres the label 10 pixels left of the bar centre and, for kind 104, on a
        // black box sized to the text; it returns here so textMode 3 is not also drawn.
        if (textMode == 2) {
            if (kind == 104) {
                final int boxWidth = Fonts.normal.stringWidth(new StringBuffer().append(valueText).append("/").append(maxText).toString()) + 4;
                canvas2.setColor(0);
                canvas2.fillRect(x + width / 2 - 10 - boxWidth / 2, y - 1 + textOffsetY + (height - 9) / 2, boxWidth, 11);
            }
            PanelSkin.drawColoredText(canvas2, new StringBuffer().append(valueText).append("/").append(maxText).toString(), x + width / 2 - 10, y - 1 + textOffsetY + (height - 9) / 2, 2, (byte) 0);
            return;
        }
        if (textMode == 3) {
            PanelSkin.drawColoredText(canvas2, new StringBuffer().append(valueText).append("/").append(maxText).toString(), x + width / 2, y - 1 + textOffsetY + (height - 9) / 2, 2, (byte) 0);
        }
    }

    /**
     * Draws a 12-pixel bar from 10-pixel tiles of barTiles, background row then fill row, with a
     * trimmed last tile; highlighted uses rows 2 and 3 and another border colour. For width 55,
     * (55 - 1) / 10 = 5 full tiles are drawn and the sixth is cut to 54 % 10 + 1 = 5 pixels, 55 in
     * all.
     */
    public static void drawProgressBar(final Canvas2 canvas2, final int x, final int y, final int width, final int value, final int max, final boolean highlighted) {
        int color = -5204871;
        int row = 0;
        if (highlighted) {
            color = -1319;
            row = 2;
        }
        canvas2.setColor(color);
        canvas2.fillRect(x - 1, y, width + 2, 12);
        for (int i = 0; i <= (width - 1) / 10; ++i) {
            if (i < (width - 1) / 10) {
                PanelSkin.barTiles.drawFrame(row, x + i * 10, y, 0, 0, canvas2);
            }
            else {
                canvas2.drawRegion(PanelSkin.barTiles.image, 0, row * 12, (width - 1) % 10 + 1, 12, 0, x + i * 10, y, 0);
            }
        }
        int fill;
        // The fill is at least 1 pixel, so a zero value still shows a sliver, and at most width.
        if ((fill = value * width / max) <= 0) {
            fill = 1;
        }
        else if (fill > width) {
            fill = width;
        }
        for (int i = 0; i <= (fill - 1) / 10; ++i) {
            if (i < (fill - 1) / 10) {
                PanelSkin.barTiles.drawFrame(row + 1, x + i * 10, y, 0, 0, canvas2);
            }
            else {
                canvas2.drawRegion(PanelSkin.barTiles.image, 0, 12 + row * 12, (fill - 1) % 10 + 1, 12, 0, x + i * 10, y, 0);
            }
        }
        Fonts.small.drawString(canvas2, new StringBuffer().append(value).append("/").append(max).toString(), x + width / 2, y, 2);
    }

    /**
     * Draws a fixed 100-pixel bar with notched corners 15 pixels below y and, when value and max
     * are both positive, fills value * 100 / max pixels, at least 1 and at most 100; the value/max
     * label is centred over it.
     */
    public static void drawExpBar(final Canvas2 canvas2, final int value, final int max, final int x, final int y, final int offset, final int height, final int anchor) {
        canvas2.setColor(-11775147);
        canvas2.fillRect(x - 5, y + 1 + 15, 104, 10);
        canvas2.fillRect(x - 2, y - 2 + 15, 98, 16);
        canvas2.setColor(-14078674);
        canvas2.fillRect(x - 4, y + 15, 102, 12);
        canvas2.fillRect(x - 4 + 1, y + 14, 100, 1);
        canvas2.fillRect(x - 4 + 1, y + 15 + 12, 100, 1);
        canvas2.setColor(-13749709);
        canvas2.fillRect(x - 4 + 1, y + 15, 100, 12);
        if (max > 0 && value > 0) {
            int fill;
            if ((fill = value * 100 / max) <= 0) {
                fill = 1;
            }
            else if (fill > 100) {
                fill = 100;
            }
            canvas2.setColor(-6437568);
            canvas2.fillRect(x - 4 + 1, y + 15, fill, 12);
        }
        canvas2.setColor(-14078674);
        canvas2.fillRect(x - 3, y + 12 + 3, 1, 1);
        canvas2.fillRect(x - 3, y + 14 + 12, 1, 1);
        canvas2.fillRect(x + 100 - 4, y + 12 + 3, 1, 1);
        canvas2.fillRect(x + 100 - 4, y + 14 + 12, 1, 1);
        Fonts.normal.drawString(canvas2, new StringBuffer().append(value).append("/").append(max).toString(), x + 50 - 3, y + 15, 2);
    }

    /**
     * Handles one tick of pointer input in priority order: the nearby-unit list, touch buttons and
     * the menu and auto-attack icons, the target panel, then skill slots and finally mode-specific
     * movement. Each consumer clears GameState.pointerClicked, and canSelect stops the later
     * stages from acting on a click a button or icon already used.
     */
    public final void update() {
        if (HudPanel.pressTimer > 0) {
            --HudPanel.pressTimer;
        }
        // Rows match drawQueue: 70 pixels wide at the right edge from y 60, each fontHeight + 8
        // tall. A click on any row is consumed, but only a movable unit becomes the target.
        if (HudPanel.queueTimer > 0 && GameState.pointerClicked) {
            final int rowH = GameState.fontHeight + 8;
            for (int i = 0; i < HudPanel.nearbyList.size(); ++i) {
                if (GameState.isPointerInRect(Screen.logicalWidth - 70, 60 + rowH * i, 70, rowH)) {
                    GameState.pointerClicked = false;
                    Character picked;
                    if ((picked = (Character) HudPanel.nearbyList.get(i)) != null && !picked.isImmovable()) {
                        BattleScene.target = picked;
                        picked.prepare();
                        HudPanel.targetPicked = true;
                        HudPanel.queueTimer = 0;
                        break;
                    }
                    break;
                }
            }
        }
        // Nothing below runs while TileMap.pathMode is 3.
        if (TileMap.pathMode != 3) {
            final HudPanel self = this;
            HudPanel.canSelect = true;
            for (int i = 0; i < HudPanel.buttonPos.length; ++i) {
                // Hit boxes are padded 2 pixels on each side. A click fires onButton and ends the
                // scan; a press or drag only records the highlight.
                if ((i != 2 || !GameState.tileMap.isCurrentWalkable() || HudPanel.cooldown > 0) && (i != 5 || BattleScene.hero.clan != null) && GameState.isPointerInRect(HudPanel.buttonPos[i][0] - 2, HudPanel.buttonPos[i][1] - 2, HudPanel.buttonSize[i][0] + 4, HudPanel.buttonSize[i][1] + 4)) {
                    if (GameState.pointerClicked) {
                        GameState.pointerClicked = false;
                        self.onButton(i);
                        HudPanel.canSelect = false;
                        break;
                    }
                    if (GameState.pointerPressed || GameState.pointerDragged) {
                        HudPanel.pressedKey = i + 100;
                        HudPanel.pressTimer = 3;
                        break;
                    }
                }
            }
            // The menu icon's 22-pixel box starts 3 pixels above iconY; a click runs onButton(7)
            // and a press sets the 106 highlight that drawButtons checks.
            if (GameState.isPointerInRect(HudPanel.iconX, HudPanel.iconY - 3, 22, 22)) {
                if (GameState.pointerClicked) {
                    GameState.pointerClicked = false;
                    self.onButton(7);
                    HudPanel.canSelect = false;
                }
                else if (GameState.pointerPressed || GameState.pointerDragged) {
                    HudPanel.pressedKey = 106;
                    HudPanel.pressTimer = 3;
                }
            }
            // The auto-attack icon reacts only to clicks and has no press highlight.
            if (GameState.isPointerInRect(HudPanel.pvpIconX, HudPanel.pvpIconY - 3, 22, 22) && GameState.pointerClicked) {
                GameState.pointerClicked = false;
                self.onButton(6);
                HudPanel.canSelect = false;
            }
            // A click in the 74 by 40 box at the top-right corner calls prepare on a target of
            // kind 0 or 2.
            if (GameState.isClickedInRect(Screen.logicalWidth - 74, 0, 74, 40) && BattleScene.target != null && (BattleScene.target.kind == 0 || BattleScene.target.kind == 2)) {
                GameState.pointerClicked = false;
                BattleScene.target.prepare();
            }
            if (HudPanel.canSelect) {
                // Slots ignore input while a swap is animating. A click with no current target
                // first asks the hero to pick one, but only when the slot holds an unlocked item.
                if (self.attackStep == 0) {
                    for (int i = 0; i < HudPanel.slotPos.length; ++i) {
                        if (GameState.isPointerInRect(HudPanel.slotPos[i][0] - HudPanel.slotSize / 2, HudPanel.slotPos[i][1] - HudPanel.slotSize / 2, HudPanel.slotSize, HudPanel.slotSize)) {
                            if (GameState.pointerClicked) {
                                CursorState slot;
                                if (BattleScene.target == null && (slot = Player.debuffTimer[Player.keyMode][i]).selected != null && !slot.selected.locked) {
                                    BattleScene.hero.autoSelectTarget(true);
                                }
                                Player.nextSkillSlot = i;
                                BattleScene.hero.pressSkill(i);
                                break;
                            }
                            if (GameState.pointerPressed || GameState.pointerDragged) {
                                HudPanel.pressedKey = HudPanel.slotKeys[i];
                                HudPanel.pressTimer = 3;
                            }
                        }
                    }
                }
                if (HudPanel.mode == 1) {
                    final HudPanel self2 = self;
                    if (Player.offline) {
                        return;
                    }
                    // Pointer coordinates are screen-relative; adding the camera position gives
                    // world coordinates for hit tests and path finding.
                    int pointX = GameState.pointerX + GameScreen2.instance.posX;
                    int pointY = GameState.pointerY + GameScreen2.instance.posY;
                    Character hit = null;
                    if (GameState.pointerClicked && self2.pathStep == 0) {
                        self2.moveStarted = false;
                        // Units are looked up only within sightRange - 15 of the hero, or anywhere
                        // while the hero's state is 4.
                        if (Character.distance(pointX, pointY, BattleScene.hero.posX, BattleScene.hero.posY) <= Player.sightRange - 15 || BattleScene.hero.state == 4) {
                            hit = self2.findTarget(pointX, pointY);
                        }
                        if (hit != null && hit.kind != 1) {
                            Player.setAutoAttack(false);
                        }
                        // A hit always becomes the target; within sightRange and outside state 4
                        // the click is also consumed and onTalk runs, and a unit of kind 1 or an
                        // attackable one gets effect 24 and sets moveStarted, which keeps the move
                        // below from cancelling auto-attack. The tap still goes on to plan a path
                        // toward the point.
                        if (hit != null) {
                            BattleScene.target = hit;
                            if (Character.distance(hit.posX, hit.posY, BattleScene.hero.posX, BattleScene.hero.posY) <= Player.sightRange && BattleScene.hero.state != 4) {
                                GameState.pointerClicked = false;
                                BattleScene.target.onTalk();
                                HudPanel.targetPicked = true;
                                if (BattleScene.target.kind == 1 || BattleScene.hero.canAttack(BattleScene.target)) {
                                    BattleScene.spawnEffect((short) 24, 0, BattleScene.target.posX, BattleScene.target.posY, BattleScene.target.typeId, BattleScene.target.kind, (byte) 0, null);
                                    self2.moveStarted = true;
                                }
                                self2.path = null;
                            }
                        }
                        int hitArea;
                        if ((hitArea = GameState.tileMap.getWalkFlag(pointX, pointY)) == -1 || hitArea == 1) {
                            // Tapped a blocked tile: probe a row of nearby tiles for a walkable one
                            final int probeX = pointX - 24;
                            int probeY = pointY + 24;
                            if (pointY + GameScreen2.instance.posY > GameState.tileMap.pixelHeight - 140) {
                                probeY = pointY - 24;
                            }
                            // A tap at (300, 200) on a blocked tile tries (276, 224), (300, 224)
                            // and (324, 224) in turn, or the row 24 pixels above near the bottom
                            // of the map; the first walkable probe replaces the tap point.
                            for (int k = 0; k < 3; ++k) {
                                final int probe;
                                if ((probe = GameState.tileMap.getWalkFlag(probeX + k * 24, probeY)) != -1 && probe != 1) {
                                    pointX = probeX + k * 24;
                                    pointY = probeY;
                                    hitArea = GameState.tileMap.getWalkFlag(pointX, pointY);
                                    break;
                                }
                            }
                        }
                        // The path search runs from the tapped tile to the hero's tile with a
                        // limit of 100, and results longer than 100 entries are dropped; pathDir
                        // is 2 when the point lies right of the hero, else 0.
                        if (hitArea != -1 && hitArea != 1 && BattleScene.hero.state != 4) {
                            if (pointX > BattleScene.hero.posX) {
                                self2.pathDir = 2;
                            }
                            else {
                                self2.pathDir = 0;
                            }
                            self2.path = GameState.tileMap.findPath(pointX / TileMap.tileSize, pointY / TileMap.tileSize, BattleScene.hero.posX / TileMap.tileSize, BattleScene.hero.posY / TileMap.tileSize, 100, BattleScene.hero);
                            self2.pathTargetX = pointX;
                            self2.pathTargetY = pointY;
                            if (self2.path != null && self2.path.length > 100) {
                                self2.path = null;
                            }
                            // pathStep 2 is decremented to 1 below on this same tick, so the path
                            // reaches the hero on the next tick.
                            self2.pathStep = 2;
                        }
                        else {
                            // No walkable point: any planned path is dropped, and the click is
                            // consumed while the nearby list has entries.
                            self2.path = null;
                            if (HudPanel.nearbyList.size() > 0) {
                                GameState.pointerClicked = false;
                            }
                        }
                    }
                    if (self2.pathStep > 0) {
                        // The path is handed over only when the hero's state is neither 4 nor 2;
                        // otherwise the step runs out unused and the next tap plans again.
                        if (self2.pathStep == 1 && self2.path != null && BattleScene.hero.state != 4 && BattleScene.hero.state != 2) {
                            // Resets the hero's movement bookkeeping so the new path starts from
                            // where it stands; rewardValue 2 is set only when a previous path was
                            // still present.
                            BattleScene.hero.targetIndex = 0;
                            BattleScene.hero.lastSyncTime = 0;
                            BattleScene.hero.targetX = BattleScene.hero.posX;
                            BattleScene.hero.targetY = BattleScene.hero.posY;
                            if (BattleScene.hero.path != null) {
                                BattleScene.hero.rewardValue = 2;
                            }
                            BattleScene.hero.path = self2.path;
                            BattleScene.hero.moveDirection = self2.pathDir;
                            final int targetX = self2.pathTargetX;
                            final int targetY = self2.pathTargetY;
                            // lastX, lastY and a zero flashTimer start the tap marker that
                            // drawFlash shows for 10 ticks.
                            HudPanel.lastX = targetX;
                            HudPanel.lastY = targetY;
                            HudPanel.flashTimer = 0;
                            self2.path = null;
                            // A plain move, not one started by picking a unit, turns auto-attack
                            // off and drops the picked-target flag and the hero's controller.
                            if (!self2.moveStarted) {
                                Player.setAutoAttack(false);
                                if (HudPanel.targetPicked) {
                                    HudPanel.targetPicked = false;
                                }
                                if (BattleScene.hero.controller != null) {
                                    BattleScene.hero.controller = null;
                                }
                            }
                            GameState.pointerClicked = false;
                        }
                        --self2.pathStep;
                    }
                    // In mode 1 update also pans the camera; mode 0 leaves the pointer to the
                    // d-pad.
                    dragCamera();
                    return;
                }
                if (HudPanel.mode == 0) {
                    final HudPanel self3 = self;
                    // The d-pad accepts presses in a square 4 * moveRadius wide around the origin,
                    // 120 pixels with radius 30. The angle from the origin picks one of four
                    // 90-degree sectors, centred on 90, 180, 270 and 0 degrees for indices 3, 0, 2
                    // and 1.
                    if ((GameState.pointerPressed || GameState.pointerDragged) && GameState.isPointerInRect(HudPanel.moveOriginX - 2 * HudPanel.moveRadius, HudPanel.moveOriginY - 2 * HudPanel.moveRadius, HudPanel.moveRadius << 2, HudPanel.moveRadius << 2)) {
                        int dir;
                        int angle;
                        if ((angle = MathUtil.atan2Deg(GameState.pointerX - HudPanel.moveOriginX, GameState.pointerY - HudPanel.moveOriginY)) > 45 && angle <= 135) {
                            dir = 3;
                        }
                        else if (angle > 135 && angle <= 225) {
                            dir = 0;
                        }
                        else if (angle > 225 && angle <= 315) {
                            dir = 2;
                        }
                        else {
                            dir = 1;
                        }
                        // All held keys are cleared first so only the current direction stays
                        // held; pointerPressed is forced on and the click dropped so the press is
                        // not also read as a tap.
                        GameState.clearHeldKeys();
                        GameState.pointerPressed = true;
                        GameState.pointerClicked = false;
                        HudPanel.pressedKey = self3.dirKeys[dir];
                        GameState.keyHeld[HudPanel.pressedKey] = true;
                        HudPanel.pressTimer = 3;
                        Player.setAutoAttack(false);
                        if (BattleScene.hero.controller != null) {
                            BattleScene.hero.controller = null;
                        }
                    }
                    Character focusTarget;
                    // A tap outside the 100-pixel square around the d-pad only selects and talks
                    // to a unit; mode 0 never walks on taps.
                    if (GameState.pointerClicked && !GameState.isTapInRect(HudPanel.moveOriginX - 50, HudPanel.moveOriginY - 50, 100, 100) && (focusTarget = self3.findTarget(GameState.pointerX + GameScreen2.instance.posX, GameState.pointerY + GameScreen2.instance.posY)) != null) {
                        BattleScene.target = focusTarget;
                        focusTarget.onTalk();
                    }
                }
            }
        }
    }

    /**
     * Lets callers pan the camera without running the rest of update.
     */
    public final void updateCamera() {
        dragCamera();
    }

    /**
     * On the player stage a drag records its offset from the press point as the scroll amount and
     * keeps the hint shown for 40 ticks; followCursor turns on once the drag strays over 48 pixels
     * on either axis. A new press stores the camera position as the anchor and zeroes the scroll.
     */
    private static void dragCamera() {
        if (GameState.stage == GameState.player) {
            if (GameState.pointerDragged) {
                if (!BattleScene.followCursor && (MathUtil.abs(GameState.pointerX - GameState.pressX) > 48 || MathUtil.abs(GameState.pointerY - GameState.pressY) > 48)) {
                    BattleScene.followCursor = true;
                }
                BattleScene.scrollX = GameState.pointerX - GameState.pressX;
                BattleScene.scrollY = GameState.pointerY - GameState.pressY;
                BattleScene.hintTimer = 40;
                return;
            }
            if (GameState.pointerPressed) {
                BattleScene.anchorX = GameScreen2.instance.posX;
                BattleScene.anchorY = GameScreen2.instance.posY;
                BattleScene.scrollX = 0;
                BattleScene.scrollY = 0;
            }
        }
    }

    /**
     * Dispatches a touch button or icon code: 0, 1, 3 and 5 click the player screen's buttons, 4
     * updates StageSelect's drag, 7 opens the notify panel, 6 toggles auto-attack and 2 starts a
     * slot swap; other codes do nothing.
     */
    public final void onButton(final int n) {
        switch (n) {
            case 0: {
                GameState.player.restButton.onClick();
                return;
            }
            case 5: {
                GameState.player.moreButton.onClick();
                return;
            }
            case 3: {
                GameState.player.helpButton.onClick();
                return;
            }
            case 1: {
                GameState.player.skillButton.onClick();
                return;
            }
            case 6: {
                // Auto-attack cannot be switched back on while no quest is selected (selectedId
                // -1).
                if (!HudPanel.autoAttack && Player.selectedId == -1) {
                    setCenterNotice(Strings.notAvailableText, Fonts.small);
                    return;
                }
                HudPanel.autoAttack = !HudPanel.autoAttack;
                break;
            }
            case 2: {
                // A swap starts only when none is running, the game is online and the hero's state
                // is not 4. Offsets point toward the right edge in the touch mode 0 layout and the
                // bottom edge otherwise, matching where layoutSlots put slotOrigin. With width
                // 320, slot x 285 and 5 frames: (320 - 285) * 200 / 5 = 1400, so the slot moves 14
                // pixels per step, 70 after five.
                if (this.attackStep <= 0 && !Player.offline && BattleScene.hero.state != 4) {
                    this.attackStep = 1;
                    if (GameState.hasTouch && HudPanel.mode != 1) {
                        for (int i = 0; i < HudPanel.slotOffset.length; ++i) {
                            HudPanel.slotOffset[i][0] = (Screen.logicalWidth - HudPanel.slotPos[i][0]) * 200 / this.attackFrames;
                            HudPanel.slotOffset[i][1] = 0;
                        }
                    }
                    else {
                        for (int i = 0; i < HudPanel.slotOffset.length; ++i) {
                            HudPanel.slotOffset[i][0] = 0;
                            HudPanel.slotOffset[i][1] = (Screen.logicalHeight - HudPanel.slotPos[i][1]) * 200 / this.attackFrames;
                        }
                    }
                    // Input is reset so the same press does not also reach a slot or the map.
                    GameState.resetInput();
                    return;
                }
                break;
            }
            case 4: {
                StageSelect.getInstance().updateDrag();
                return;
            }
            case 7: {
                GameState.notifyPanel.showFrom(GameState.player);
                return;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Same action as button code 4.
     */
    public static void focusPlayer() {
        StageSelect.getInstance().updateDrag();
    }

    /**
     * Computes slot centres, swap start points and buff icon positions for the keyboard layout,
     * mode 0 or mode 1, then the combo strip centre, 40 pixels below hudY at mid-screen. It reads
     * slotSize and mode, so it must run after layout and after any mode change.
     */
    public static void layoutSlots() {
        if (!GameState.hasTouch) {
            // Keyboard layout: five 24-pixel slots centred on the screen, e.g. half width 120
            // gives centres 72, 96, 120, 144 and 168; swap starts are mirrored below the bottom
            // edge and buff icons sit one row above.
            HudPanel.slotBaseX = Screen.halfWidth - 48;
            HudPanel.slotBaseY = Screen.logicalHeight - GameState.lineHeight - 5;
            for (int i = 0; i < HudPanel.slotPos.length; ++i) {
                HudPanel.slotPos[i][0] = HudPanel.slotBaseX + i * HudPanel.slotSize;
                HudPanel.slotPos[i][1] = HudPanel.slotBaseY;
                HudPanel.slotOrigin[i][0] = HudPanel.slotPos[i][0];
                HudPanel.slotOrigin[i][1] = (Screen.logicalHeight << 1) - HudPanel.slotPos[i][1];
                HudPanel.slotLabelPos[i][0] = HudPanel.slotBaseX + i * HudPanel.slotSize;
                HudPanel.slotLabelPos[i][1] = HudPanel.slotBaseY - HudPanel.slotSize;
            }
        }
        else if (HudPanel.mode == 0) {
            HudPanel.slotBaseX = Screen.logicalWidth - 35;
            HudPanel.slotBaseY = Screen.logicalHeight - 50;
            int angle = HudPanel.angleBase;
            // Slot 2 sits in the centre, the others on an arc around it
            for (int i = 0; i < HudPanel.slotPos.length; ++i) {
                if (i == 2) {
                    HudPanel.slotPos[i][0] = HudPanel.slotBaseX;
                    HudPanel.slotPos[i][1] = HudPanel.slotBaseY;
                }
                else {
                    // Trig values are treated as fixed point scaled by 1000. The angle starts at
                    // 285 and drops 45 for each arc slot, so slots 0, 1, 3 and 4 sit at 285, 240,
                    // 195 and 150 degrees, 50 pixels from slot 2 at (width - 35, height - 50).
                    HudPanel.slotPos[i][0] = HudPanel.slotBaseX + MathUtil.cos(MathUtil.normalizeAngle(angle)) * HudPanel.slotRadius / 1000;
                    HudPanel.slotPos[i][1] = HudPanel.slotBaseY + MathUtil.sin(MathUtil.normalizeAngle(angle)) * HudPanel.slotRadius / 1000;
                    angle -= 45;
                }
                HudPanel.slotOrigin[i][0] = (Screen.logicalWidth << 1) - HudPanel.slotPos[i][0];
                HudPanel.slotOrigin[i][1] = HudPanel.slotPos[i][1];
            }
            // In this layout buff icons form a column at the left edge starting at y 80, one
            // slotSize apart.
            HudPanel.slotBaseX = HudPanel.slotSize / 2;
            HudPanel.slotBaseY = 80;
            for (int i = 0; i < HudPanel.slotPos.length; ++i) {
                HudPanel.slotLabelPos[i][0] = HudPanel.slotBaseX;
                HudPanel.slotLabelPos[i][1] = HudPanel.slotBaseY + i * HudPanel.slotSize;
            }
        }
        else if (HudPanel.mode == 1) {
            // Mode 1: a row of five slots ending half a slot from the right edge; with width 320
            // and slotSize 32 the centres are 144, 176, 208, 240 and 272.
            HudPanel.slotBaseX = Screen.logicalWidth - HudPanel.slotSize * 5 - HudPanel.slotSize / 2;
            HudPanel.slotBaseY = Screen.logicalHeight - 24;
            for (int i = 0; i < HudPanel.slotPos.length; ++i) {
                HudPanel.slotPos[i][0] = HudPanel.slotBaseX + i * HudPanel.slotSize;
                HudPanel.slotPos[i][1] = HudPanel.slotBaseY;
                HudPanel.slotOrigin[i][0] = HudPanel.slotBaseX + i * HudPanel.slotSize;
                HudPanel.slotOrigin[i][1] = (Screen.logicalHeight << 1) - HudPanel.slotPos[i][1];
                HudPanel.slotLabelPos[i][0] = HudPanel.slotBaseX + i * HudPanel.slotSize;
                HudPanel.slotLabelPos[i][1] = HudPanel.slotBaseY - HudPanel.slotSize;
            }
        }
        HudPanel.centerY = HudPanel.hudY + 40;
        HudPanel.centerX = Screen.logicalWidth / 2;
    }

    /**
     * Sets the rows of buttons 2 and 3 and the auto-attack icon for the current mode; other mode
     * values leave them as they are.
     */
    public static void updateButtonRows() {
        if (HudPanel.mode == 1) {
            HudPanel.buttonPos[2][1] = Screen.logicalHeight - 37;
            HudPanel.buttonPos[3][1] = Screen.logicalHeight - 67;
            HudPanel.pvpIconY = Screen.logicalHeight - 92;
        }
        else if (HudPanel.mode == 0) {
            HudPanel.buttonPos[2][1] = Screen.logicalHeight - 30;
            HudPanel.buttonPos[3][1] = Screen.logicalHeight - 145;
            HudPanel.pvpIconY = Screen.logicalHeight - 170;
        }
    }

    /**
     * Picks a unit near a world point within pickRange, measured to each unit's vertical middle,
     * skipping the hero, immovable units, kind 10, and kind 1 units in state 4. Along the way it
     * rebuilds nearbyList from in-range units the hero cannot attack, kind 2 at the front and
     * others only while the list holds fewer than five, and opens that list when it is not empty.
     */
    private Character findTarget(final int n, final int n2) {
        Character character = null;
        HudPanel.nearbyList.clear();
        int pickRange = this.pickRange;
        for (int i = 0; i < BattleScene.units.size(); ++i) {
            Character unit;
            final int distanceBetween;
            if ((unit = (Character) BattleScene.units.get(i)) != null && unit != BattleScene.hero && !unit.isImmovable() && unit.kind != 10 && (unit.state != 4 || unit.kind != 1) && (distanceBetween = Character.distance(n, n2, unit.posX, unit.posY - unit.height / 2)) <= this.pickRange) {
                // The first unit in range is taken; a closer one replaces it only while the
                // current pick is neither gender 1 nor kind 2. When BattleScene.allowType2 is off,
                // any gender 1 unit in range overrides the pick, the last one found winning.
                if (character == null) {
                    character = unit;
                    pickRange = distanceBetween;
                }
                else if (character.gender != 1 && distanceBetween < pickRange && character.kind != 2) {
                    character = unit;
                    pickRange = distanceBetween;
                }
                if (unit.kind != 1 && !BattleScene.hero.canAttack(unit) && (unit.kind == 0 || character.kind == 2)) {
                    if (unit.kind == 2) {
                        HudPanel.nearbyList.insert(unit, 0);
                    }
                    else if (HudPanel.nearbyList.size() < 5) {
                        HudPanel.nearbyList.add(unit);
                    }
                }
                if (!BattleScene.allowType2 && unit.gender == 1) {
                    character = unit;
                }
            }
        }
        // An open list slides in from the right for 80 ticks. With several entries, no hero
        // targetLock (-1) and a pick that is not gender 1, null is returned so the player chooses
        // from the list.
        if (HudPanel.nearbyList.size() > 0) {
            HudPanel.queueX = Screen.logicalWidth;
            HudPanel.queueSpeed = 0;
            HudPanel.queueTimer = 80;
            if (HudPanel.nearbyList.size() > 1 && BattleScene.hero.targetLock == -1 && character != null && character.gender != 1) {
                character = null;
            }
        }
        return character;
    }

    /**
     * Adds a buff entry after removing every entry with the same type and minLevel; the index
     * steps back after each removal so the element shifted into place is checked too. Type 4
     * entries go to the front, others to the back, and null is ignored.
     */
    public static void addMonster(final ItemEntry itemEntry) {
        if (itemEntry == null) {
            return;
        }
        for (int i = 0; i < HudPanel.monsterList.size(); ++i) {
            final ItemEntry itemEntry2;
            if ((itemEntry2 = (ItemEntry) HudPanel.monsterList.get(i)).type == itemEntry.type && itemEntry2.minLevel == itemEntry.minLevel) {
                HudPanel.monsterList.remove(itemEntry2);
                --i;
            }
        }
        if (itemEntry.type == 4) {
            HudPanel.monsterList.insert(itemEntry, 0);
        }
        else {
            HudPanel.monsterList.add(itemEntry);
        }
    }

    /**
     * Queues a loot notice behind any already waiting; updateLoot shows them one at a time.
     */
    public static void queueLoot(final Notice notice) {
        HudPanel.effectQueue.add(notice);
    }

    /**
     * Draws the loot slot centred horizontally with its top at lootY - slotHeight plus pixelShift,
     * only while BattleScene.allowType1 is set.
     */
    public static void drawLoot(final Canvas2 canvas2) {
        if (HudPanel.lootItem != null && BattleScene.allowType1) {
            NoticePanel.drawSlot(canvas2, Screen.halfWidth, HudPanel.lootY - NoticePanel.slotHeight + BattleScene.pixelShift, HudPanel.lootItem);
        }
    }

    /**
     * Runs the hints in BattleScene.unusedList whose selected flag equals b, stopping after the
     * first visible one, so later matching hints are not drawn that frame.
     */
    public static void drawEffects(final Canvas2 canvas2, final boolean b) {
        if (BattleScene.unusedList != null) {
            for (int i = 0; i < BattleScene.unusedList.size(); ++i) {
                TutorialHint hint;
                if ((hint = (TutorialHint) BattleScene.unusedList.get(i)).selected == b) {
                    hint.update(canvas2);
                    if (hint.visible) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Ticks hints in list order, dropping finished ones, and stops after the first hint still
     * visible, so hints behind it wait.
     */
    public static void updateEffects() {
        if (BattleScene.unusedList != null) {
            for (int i = 0; i < BattleScene.unusedList.size(); ++i) {
                TutorialHint hint2;
                (hint2 = (TutorialHint) BattleScene.unusedList.get(i)).onTick();
                if (hint2.finished) {
                    BattleScene.unusedList.remove(hint2);
                }
                else if (hint2.visible) {
                    break;
                }
            }
        }
    }

    /**
     * Slides the loot slot down lootSpeed pixels per tick to slotHeight + 3, holds it until
     * lootTimer reaches lootDuration, then slides it back and clears it. With slotHeight 30 and
     * speed 6 it drops 6, 12, ... 30, then 36 clamped to 33; after 100 ticks it retracts 6 per
     * tick. A tap opens the matching Notice and dismisses the slot at once.
     */
    public static void updateLoot() {
        if (HudPanel.lootItem != null) {
            if (++HudPanel.lootTimer < HudPanel.lootDuration) {
                if (HudPanel.lootY < NoticePanel.slotHeight + 3 && (HudPanel.lootY += HudPanel.lootSpeed) > NoticePanel.slotHeight + 3) {
                    HudPanel.lootY = NoticePanel.slotHeight + 3;
                }
            }
            else if (HudPanel.lootY > 0) {
                HudPanel.lootY -= HudPanel.lootSpeed;
            }
            else {
                HudPanel.lootItem = null;
            }
            // The tap box covers the slot where it is currently drawn.
            if (GameState.hasTouch && GameState.isClickedInRect(Screen.halfWidth - NoticePanel.slotWidth / 2, HudPanel.lootY - NoticePanel.slotHeight, NoticePanel.slotWidth, NoticePanel.slotHeight)) {
                GameState.pointerClicked = false;
                final Notice byName;
                if ((byName = Notice.findByName(HudPanel.lootItem.name, HudPanel.lootItem.type)) != null) {
                    GameState.notifyPanel.selectedItem = byName;
                    byName.show();
                }
                HudPanel.lootItem = null;
            }
        }
        // The next queued notice starts from lootY 0 as soon as the slot is free.
        if (HudPanel.lootItem == null && HudPanel.effectQueue.size() > 0) {
            HudPanel.lootItem = (Notice) HudPanel.effectQueue.get(0);
            HudPanel.lootY = 0;
            HudPanel.lootTimer = 0;
            HudPanel.effectQueue.removeAt(0);
        }
    }

    /**
     * Draws the top and bottom banners stacked downward from hudY, each pushing the next row down
     * by barH + fadeLeft + 2, then the centre notice. Text x is barX + barWidth - notice.x, so as
     * a banner's x grows its text scrolls leftward from the right edge; low graphics adds a second
     * copy offset one pixel.
     */
    public static void drawNotices(final Canvas2 canvas2) {
        int hudY = HudPanel.hudY;
        int barX = HudPanel.barX;
        if (HudPanel.topNotice != null) {
            GameState.translateGraphics(canvas2);
            drawNoticeBox(canvas2, barX, hudY + HudPanel.topNotice.fadeLeft);
            canvas2.drawRect(barX, hudY + HudPanel.topNotice.fadeLeft, HudPanel.barWidth, HudPanel.barH);
            int n = 0;
            // With an icon, barX moves 10 pixels left for the icon and text, and the text starts
            // 18 pixels further right than it would without one.
            if (HudPanel.topNotice.iconIndex >= 0) {
                barX -= 10;
                GridRef icon;
                if ((icon = EquipItem.loadIconDef(HudPanel.topNotice.iconIndex)) != null && icon.definition != null) {
                    canvas2.drawImage(icon.definition, barX + HudPanel.barWidth - HudPanel.topNotice.x + 9, hudY + HudPanel.topNotice.fadeLeft + HudPanel.barH / 2 - 1, 3);
                }
                n = 18;
            }
            if (GameState.lowGraphic) {
                Fonts.small.drawString(canvas2, HudPanel.topNotice.text, barX + HudPanel.barWidth - HudPanel.topNotice.x + 1 + n, hudY + HudPanel.topNotice.fadeLeft + GameState.fontHeight / 4 + 1, 0);
            }
            HudPanel.topNotice.font.drawString(canvas2, HudPanel.topNotice.text, barX + HudPanel.barWidth - HudPanel.topNotice.x + n, hudY + HudPanel.topNotice.fadeLeft + GameState.fontHeight / 4, 0);
            hudY += HudPanel.barH + HudPanel.topNotice.fadeLeft + 2;
        }
        if (HudPanel.bottomNotice != null) {
            GameState.translateGraphics(canvas2);
            drawNoticeBox(canvas2, barX, hudY + HudPanel.bottomNotice.fadeLeft);
            canvas2.drawRect(barX, hudY + HudPanel.bottomNotice.fadeLeft, HudPanel.barWidth, HudPanel.barH);
            if (GameState.lowGraphic) {
                Fonts.normal.drawString(canvas2, HudPanel.bottomNotice.text, barX + HudPanel.barWidth - HudPanel.bottomNotice.x + 1, hudY + HudPanel.bottomNotice.fadeLeft + GameState.fontHeight / 4 + 1, 0);
            }
            HudPanel.bottomNotice.font.drawString(canvas2, HudPanel.bottomNotice.text, barX + HudPanel.barWidth - HudPanel.bottomNotice.x, hudY + HudPanel.bottomNotice.fadeLeft + GameState.fontHeight / 4, 0);
            hudY += HudPanel.barH + HudPanel.bottomNotice.fadeLeft + 2;
        }
        if (HudPanel.centerNotice != null && !HudPanel.centerNotice.finished) {
            int centerX = Screen.halfWidth;
            // In side mode the centre notice is right-aligned 4 pixels from the edge;
            // centerNoticeY adds the rise that updateNotices counts down.
            if (HudPanel.sideMode) {
                centerX = Screen.logicalWidth - HudPanel.centerNoticeWidth / 2 - 4;
            }
            GameState.translateGraphics(canvas2);
            drawBarFill(canvas2, centerX, hudY + HudPanel.centerNotice.fadeLeft, HudPanel.centerNoticeWidth);
            canvas2.drawRect(centerX - HudPanel.centerNoticeWidth / 2, hudY + HudPanel.centerNotice.fadeLeft, HudPanel.centerNoticeWidth, HudPanel.barH);
            if (GameState.lowGraphic) {
                PanelSkin.drawEdgedText(canvas2, HudPanel.centerNotice.text, centerX + 1, hudY + HudPanel.centerNotice.fadeLeft + GameState.fontHeight / 4 + HudPanel.centerNoticeY, 2, 0);
            }
            else {
                HudPanel.centerNotice.font.drawString(canvas2, HudPanel.centerNotice.text, centerX, hudY + HudPanel.centerNotice.fadeLeft + GameState.fontHeight / 4 + HudPanel.centerNoticeY, 2);
            }
        }
        GameState.translateGraphics(canvas2);
    }

    /**
     * Fills a bar barWidth wide from barImage: up to 140 pixels in one piece, beyond that the
     * whole image followed by its first barWidth - 140 pixels, e.g. 180 becomes 140 + 40.
     */
    private static void drawNoticeBox(final Canvas2 canvas2, final int n, final int n2) {
        if (HudPanel.barWidth > 140) {
            canvas2.drawImage(HudPanel.barImage, n, n2, 0);
            canvas2.drawRegion(HudPanel.barImage, 0, 0, HudPanel.barWidth - 140, 20, 0, n + 140, n2, 0);
        }
        else {
            canvas2.drawRegion(HudPanel.barImage, 0, 0, HudPanel.barWidth, 20, 0, n, n2, 0);
        }
    }

    /**
     * Same fill for a bar centred on centerX; the two-piece form covers widths 141 to 280, and any
     * other width is drawn as one region.
     */
    public static void drawBarFill(final Canvas2 canvas2, final int centerX, final int y, final int width) {
        if (width > 140 && width <= 280) {
            canvas2.drawImage(HudPanel.barImage, centerX - width / 2, y, 0);
            canvas2.drawRegion(HudPanel.barImage, 0, 0, width - 140, 20, 0, centerX - width / 2 + 140, y, 0);
            return;
        }
        canvas2.drawRegion(HudPanel.barImage, 0, 0, width, 20, 0, centerX - width / 2, y, 0);
    }

    /**
     * Fills empty banner slots from noticeQueue and ticks the occupied ones: the top slot takes
     * the first type 1 or 2 banner, the bottom slot the first type 0. Each taken banner is copied
     * into a fresh MessageBanner laid out with its font, logged to chat and removed from the
     * queue. A slot empties on the tick its banner finishes, so the next one starts a tick later.
     */
    public static void updateNotices() {
        if (HudPanel.topNotice == null) {
            int i = 0;
            while (i < HudPanel.noticeQueue.size()) {
                MessageBanner queued;
                if ((queued = (MessageBanner) HudPanel.noticeQueue.get(i)).type != 1 && queued.type != 2) {
                    ++i;
                    continue;
                }
                (HudPanel.topNotice = new MessageBanner(queued.text, queued.type)).layout(queued.font);
                HudPanel.topNotice.iconIndex = queued.iconIndex;
                GameState.chatMenu.addMessage(Strings.notification, "", queued.text, (byte) 1, false);
                HudPanel.noticeQueue.remove(queued);
                break;
            }
        }
        else {
            HudPanel.topNotice.tick();
            if (HudPanel.topNotice.finished) {
                HudPanel.topNotice = null;
            }
        }
        if (HudPanel.bottomNotice == null) {
            for (int i = 0; i < HudPanel.noticeQueue.size(); ++i) {
                MessageBanner queued;
                if ((queued = (MessageBanner) HudPanel.noticeQueue.get(i)).type == 0) {
                    (HudPanel.bottomNotice = new MessageBanner(queued.text, queued.type)).layout(queued.font);
                    GameState.chatMenu.addMessage(Strings.notification, "", queued.text, (byte) 1, false);
                    HudPanel.noticeQueue.remove(queued);
                    break;
                }
            }
        }
        else {
            HudPanel.bottomNotice.tick();
            if (HudPanel.bottomNotice.finished) {
                HudPanel.bottomNotice = null;
            }
        }
        // The centre notice rises 2 pixels per tick while centerNoticeY is positive, so from 20 it
        // settles in 10 ticks.
        if (HudPanel.centerNotice != null && !HudPanel.centerNotice.finished) {
            HudPanel.centerNotice.tick();
            if (HudPanel.centerNoticeY > 0) {
                HudPanel.centerNoticeY -= 2;
            }
        }
    }

    /**
     * Type 2 banners jump the queue; since the top slot takes the first type 1 or 2 entry, they
     * show before waiting type 1 banners.
     */
    public static void queueNotice(final MessageBanner banner) {
        if (banner.type == 2) {
            HudPanel.noticeQueue.insert(banner, 0);
            return;
        }
        HudPanel.noticeQueue.add(banner);
    }

    /**
     * Reuses the single centre banner: new text and font, a box 4 pixels wider than the text, and
     * a 20-pixel rise that updateNotices animates.
     */
    public static void setCenterNotice(final String text, final Fonts font) {
        HudPanel.centerNotice.text = text;
        HudPanel.centerNotice.layout(font);
        HudPanel.centerNoticeY = 20;
        HudPanel.centerNoticeWidth = HudPanel.centerNotice.font.stringWidth(HudPanel.centerNotice.text) + 4;
    }

    /**
     * Draws the menu icon at iconX, iconY plus the given offsets, its ready-count badge capped at
     * "9+", the bottom bar in the keyboard layout, and the auto-attack icon on touch devices.
     */
    public static void drawButtons(final Canvas2 canvas2, final int n, final int n2) {
        int n3 = 0;
        if (HudPanel.pressTimer > 0 && HudPanel.pressedKey == 106) {
            n3 = 1;
        }
        final int n4 = HudPanel.iconX + n;
        final int n5 = HudPanel.iconY + n2;
        if (GameState.hasTouch) {
            // Touch devices cut a 22 by 16 frame, the second one 16 pixels down, while the 106
            // press highlight is active.
            canvas2.drawRegion(PanelSkin.menuButtonImage, 0, n3 << 4, 22, 16, 0, n4, n5 + HudPanel.resourceTicker.offset, 0);
        }
        else {
            canvas2.drawImage(PanelSkin.menuButtonImage, n4, n5 + HudPanel.resourceTicker.offset, 0);
        }
        if (!GameState.hasTouch && GameState.stage == GameState.player) {
            canvas2.drawImage(PanelSkin.bottomBarImage, HudPanel.tradeX, HudPanel.tradeY, 0);
        }
        if (BattleScene.readyCount > 0) {
            int n6 = -3;
            if (GameState.hasTouch) {
                n6 = 0;
            }
            String s = new StringBuffer().append(BattleScene.readyCount).toString();
            if (BattleScene.readyCount > 9) {
                s = "9+";
            }
            Fonts.normal.drawString(canvas2, s, n4 + n6, n5 + HudPanel.resourceTicker.offset + 2, 2);
        }
        if (GameState.hasTouch && GameState.stage == GameState.player) {
            // Frame 0 means auto-attack is off; when on it alternates, frame 1 for 7 of every 12
            // frames and frame 2 for the rest.
            int n7 = 2;
            if (!HudPanel.autoAttack) {
                n7 = 0;
            }
            else if (GameState.frameCounter % 12 < 7) {
                n7 = 1;
            }
            PanelSkin.pvpIcon.drawFrame(n7, HudPanel.pvpIconX, HudPanel.pvpIconY, 0, 0, canvas2);
        }
    }

    public static void updateBadges() {
        if (BattleScene.readyCount > 0) {
            HudPanel.resourceTicker.update();
        }
        if (ItemPanel.open) {
            HudPanel.eventTicker.update();
        }
    }

    /**
     * Advances the tap marker up to 10 and stops; until then drawFlash shows frames 0 to 4, each
     * for two ticks.
     */
    public static void tickFlash() {
        if (HudPanel.flashTimer < 10) {
            ++HudPanel.flashTimer;
        }
    }

    public static void drawFlash(final Canvas2 canvas2) {
        if (HudPanel.flashTimer < 10 && PanelSkin.flashSprite != null) {
            PanelSkin.flashSprite.drawFrame(HudPanel.flashTimer / 2, HudPanel.lastX, HudPanel.lastY, 0, 3, canvas2);
        }
    }

    /**
     * Draws the tip gauge, the PvP and event countdown panels, the level banner and the current
     * popup. Timer and popup images are loaded the first time they are needed and drawn from the
     * next call on.
     */
    public final void drawStatusPanels(final Canvas2 canvas2) {
        // tipMax of -1 hides the tip gauge.
        if (HudPanel.tipMax >= 0) {
            canvas2.setColor(-3426402);
            canvas2.fillRect(Screen.logicalWidth - 60 - 2, 77, 58, 12);
            drawGauge(canvas2, (byte) 1, HudPanel.tipCurrent, HudPanel.tipMax, Screen.logicalWidth - 60 - 1, 78, 0, 10, 56, 0, false, 0, false);
        }
        // Runs while the PvP countdown has seconds left or on tile ids 995 and 997.
        if (HudPanel.pvpTimer.seconds > 0 || GameState.tileMap.tileId == 995 || GameState.tileMap.tileId == 997 || GameState.tileMap.tileId == 997) {
            final Canvas2 canvas3 = canvas2;
            // Timer style 4 or tile 995 uses the image panel, the small one below 280 pixels of
            // width, with padX and padY left and right and the countdown below. Other styles use a
            // framed box at the right edge, style 2 lower down at 94 + pixelShift.
            if (HudPanel.pvpTimer.style == 4 || GameState.tileMap.tileId == 995) {
                int centerPos = Screen.halfWidth + 8;
                if (BattleScene.battleMode == 1) {
                    centerPos = Screen.halfWidth;
                }
                if (Screen.logicalWidth < 280) {
                    if (PanelSkin.timerSmall == null) {
                        PanelSkin.timerSmall = GameImage.loadFromResource("/interface/timepvpsmall.png");
                    }
                    else {
                        canvas3.drawImage(PanelSkin.timerSmall, centerPos, 29, 3);
                        PanelSkin.drawGlowText(canvas3, new StringBuffer().append(HudPanel.pvpTimer.padX).toString(), centerPos - 21, 4 + HudPanel.lineHeight / 5, 2, 6, 7);
                        PanelSkin.drawGlowText(canvas3, new StringBuffer().append(HudPanel.pvpTimer.padY).toString(), centerPos + 21, 4 + HudPanel.lineHeight / 5, 2, 1, 7);
                        HudPanel.pvpTimer.draw(canvas3, Fonts.small, centerPos, 4 + HudPanel.lineHeight / 2 + HudPanel.lineHeight / 5 + 4 + 8, 2);
                    }
                }
                else if (PanelSkin.timerBig == null) {
                    PanelSkin.timerBig = GameImage.loadFromResource("/interface/timepvp.png");
                }
                else {
                    canvas3.drawImage(PanelSkin.timerBig, centerPos, 27, 3);
                    PanelSkin.drawGlowText(canvas3, new StringBuffer().append(HudPanel.pvpTimer.padX).toString(), centerPos - 34, 7 + HudPanel.lineHeight / 5, 2, 6, 7);
                    PanelSkin.drawGlowText(canvas3, new StringBuffer().append(HudPanel.pvpTimer.padY).toString(), centerPos + 34, 2 + HudPanel.lineHeight / 5 + 5, 2, 1, 7);
                    HudPanel.pvpTimer.draw(canvas3, Fonts.small, centerPos, 2 + HudPanel.lineHeight / 2 + HudPanel.lineHeight / 5 + 4 + 4, 2);
                }
            }
            else {
                final int n7 = HudPanel.textWidth;
                int n8 = 42;
                int n9 = Screen.logicalWidth - n7 / 2 - 3;
                if (HudPanel.pvpTimer.style == 2) {
                    n9 = Screen.logicalWidth - 27;
                    n8 = 94 + BattleScene.pixelShift;
                    PanelSkin.drawFramedBox(canvas3, n9 - 27 - 2, n8 + 3, 54, 27);
                }
                else {
                    PanelSkin.drawLevelFrame(canvas3, n9 - n7 / 2 - 1, 42, n7, 32, (byte) 1, 4);
                }
                Fonts.normal.drawString(canvas3, HudPanel.pvpTimer.text, n9, n8 + HudPanel.lineHeight / 5, 2);
                HudPanel.pvpTimer.draw(canvas3, Fonts.normal, n9, n8 + HudPanel.lineHeight / 2 + HudPanel.lineHeight / 5 + 4, 2);
            }
        }
        // The event countdown box sits below the style 2 box, at 124 + pixelShift.
        if (HudPanel.eventTimer.seconds > 0) {
            final Canvas2 canvas6 = canvas2;
            final int n10 = 124 + BattleScene.pixelShift;
            final int n11 = Screen.logicalWidth - 27 - 2;
            PanelSkin.drawFramedBox(canvas6, n11 - 27, n10 + 3, 54, 27);
            Fonts.normal.drawString(canvas6, HudPanel.eventTimer.text, n11, n10 + HudPanel.lineHeight / 5, 2);
            HudPanel.eventTimer.draw(canvas6, Fonts.normal, n11, n10 + HudPanel.lineHeight / 2 + HudPanel.lineHeight / 5 + 4, 2);
        }
        // The banner is a 40-pixel panel ending at bannerY, drawn only above level 1, with
        // TileMap.nextPhase() on its second line.
        if (HudPanel.bannerY > 0 && BattleScene.hero != null && BattleScene.hero.level > 1) {
            final Canvas2 canvas7 = canvas2;
            PanelSkin.drawPanelBackground(canvas2, Screen.halfWidth - HudPanel.bannerWidth / 2, HudPanel.bannerY + BattleScene.pixelShift - 40, HudPanel.bannerWidth, 40);
            PanelSkin.drawColoredText(canvas7, HudPanel.bannerText, Screen.halfWidth, HudPanel.bannerY + BattleScene.pixelShift - 40 + GameState.fontHeight / 2, 2, (byte) 0);
            Fonts.small.drawString(canvas7, new StringBuffer().append("- ").append(Strings.unknownLabel).append(" ").append(TileMap.nextPhase()).append(" -").toString(), Screen.halfWidth, HudPanel.bannerY + BattleScene.pixelShift - 40 + GameState.fontHeight * 3 / 2, 2);
        }
        if (HudPanel.popupType >= 0) {
            final int x = Screen.halfWidth;
            switch (HudPanel.popupType) {
                case 0:
                case 2:
                case 3:
                case 4: {
                    if (HudPanel.pvpImages == null) {
                        loadPopupImages();
                        return;
                    }
                    // Single-image popups are centred at mid-width, 80 pixels down, displaced by
                    // slideX and slideY.
                    canvas2.drawImage(HudPanel.pvpImages[HudPanel.popupType], x + HudPanel.slideX, 80 + HudPanel.slideY, 3);
                    return;
                }
                case 1: {
                    if (HudPanel.pvpImages == null) {
                        loadPopupImages();
                        return;
                    }
                    int n15;
                    // Popup 1 picks a 20-pixel frame from popupTimer, which counts down from 75:
                    // frame 5 at 75, then 4 from 60, 3 from 50, 2 from 35, 1 from 25 and 0 below.
                    if (HudPanel.popupTimer >= 75) {
                        n15 = 5;
                    }
                    else if (HudPanel.popupTimer >= 60) {
                        n15 = 4;
                    }
                    else if (HudPanel.popupTimer >= 50) {
                        n15 = 3;
                    }
                    else if (HudPanel.popupTimer >= 35) {
                        n15 = 2;
                    }
                    else if (HudPanel.popupTimer >= 25) {
                        n15 = 1;
                    }
                    else {
                        n15 = 0;
                    }
                    canvas2.drawRegion(HudPanel.pvpImages[1], 0, n15 * 20, 20, 20, 0, x + HudPanel.slideX, 80 + HudPanel.slideY, 3);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Ticks both countdowns, the level banner and the popup once per call. The banner holds at a
     * fifth of the height (50 on low resolution) for 80 ticks, then gets speed 8 that drops 2 per
     * tick, so it dips 6, 4 and 2 pixels and then accelerates upward; bannerTimer becomes -1 once
     * it reaches the top.
     */
    public static void updateBanner() {
        if (HudPanel.pvpTimer.seconds > 0) {
            HudPanel.pvpTimer.tick();
        }
        if (HudPanel.eventTimer.seconds > 0) {
            HudPanel.eventTimer.tick();
        }
        if (HudPanel.bannerTimer >= 0) {
            if (++HudPanel.bannerTimer <= 80) {
                HudPanel.bannerY = Screen.logicalHeight / 5;
                if (GameState.lowResolution) {
                    HudPanel.bannerY = 50;
                }
            }
            else {
                HudPanel.bannerSpeed -= 2;
                if ((HudPanel.bannerY += HudPanel.bannerSpeed) <= 0) {
                    HudPanel.bannerTimer = -1;
                }
            }
            if (HudPanel.bannerTimer == 80) {
                HudPanel.bannerSpeed = 8;
            }
        }
        // Slide-in happens in the first 10 popup frames, clamped at 0, and types 0 and 2 slide out
        // again after frame 20; type 0 starting at -160 on a 320-wide screen moves to -110, -60,
        // -10, 0.
        if (HudPanel.popupType >= 0) {
            ++HudPanel.popupFrame;
            if (HudPanel.popupType == 0) {
                if (HudPanel.popupFrame < 10) {
                    if (HudPanel.slideX < 0 && (HudPanel.slideX += 50) > 0) {
                        HudPanel.slideX = 0;
                    }
                }
                else if (HudPanel.popupFrame > 20 && HudPanel.slideX < Screen.logicalWidth) {
                    HudPanel.slideX += 50;
                }
            }
            else if (HudPanel.popupType == 2) {
                if (HudPanel.popupFrame < 10) {
                    if (HudPanel.slideX > 0 && (HudPanel.slideX -= 80) < 0) {
                        HudPanel.slideX = 0;
                    }
                }
                else if (HudPanel.popupFrame > 20 && HudPanel.slideX > -Screen.logicalWidth) {
                    HudPanel.slideX -= 50;
                }
            }
            else if (HudPanel.popupType == 3) {
                if (HudPanel.popupFrame < 10 && HudPanel.slideY > 0 && (HudPanel.slideY -= 80) < 0) {
                    HudPanel.slideY = 0;
                }
            }
            else if (HudPanel.popupType == 4 && HudPanel.popupFrame < 10 && HudPanel.slideY < 0 && (HudPanel.slideY += 10) > 0) {
                HudPanel.slideY = 0;
            }
            // The popup ends when popupTimer runs out: 25 ticks for types 0 and 2, 60 for 3 and 4,
            // 75 for type 1.
            if (--HudPanel.popupTimer <= 0) {
                HudPanel.popupType = -1;
            }
        }
    }

    /**
     * Draws the nearby-unit list at queueX while queueTimer is above -5, one 68-pixel frame per
     * row with the row geometry update hit-tests. Names longer than 11 characters are cut to their
     * first 10, type 99 units show Strings.unknownLabel, and kind 2 uses frame style 3.
     */
    public static void drawQueue(final Canvas2 canvas2) {
        if (HudPanel.queueTimer > -5) {
            final int rowH = GameState.fontHeight + 8;
            for (int i = 0; i < HudPanel.nearbyList.size(); ++i) {
                Character unit;
                String displayName = (unit = (Character) HudPanel.nearbyList.get(i)).displayName;
                if (unit.getType() == 99) {
                    displayName = Strings.unknownLabel;
                }
                if (displayName.length() > 11) {
                    displayName = unit.displayName.substring(0, 10);
                }
                int n = 1;
                if (unit.kind == 2) {
                    n = 3;
                }
                final int queueX = HudPanel.queueX;
                PanelSkin.drawLevelFrame(canvas2, queueX, 60 + rowH * i, 68, rowH - 4, (byte) n, 4);
                // Type 1 units, except class types 2 and 3, get a ride preview at the left and a
                // left-aligned name; all others have the name centred.
                if (unit.getType() == 1 && unit.classType != 2 && unit.classType != 3) {
                    Fonts.small.drawString(canvas2, displayName, queueX + 21, 60 + GameState.fontHeight / 4 + rowH * i, 0);
                    unit.drawRidePreview(canvas2, queueX + 10, 60 + GameState.fontHeight / 2 + rowH * i, 2);
                }
                else {
                    Fonts.small.drawString(canvas2, displayName, queueX + 35, 60 + GameState.fontHeight / 4 + rowH * i, 2);
                }
            }
        }
    }

    /**
     * Slides the list in with speed growing by 10 each tick until it rests 70 pixels from the
     * right edge, then back out the same way once queueTimer runs out. From width 320 it moves to
     * 310, 290, 260 and then clamps at 250, zeroing the speed so the exit starts slow.
     */
    public static void updateQueue() {
        if (--HudPanel.queueTimer > 0) {
            if (HudPanel.queueX > Screen.logicalWidth - 70) {
                HudPanel.queueSpeed += 10;
                if ((HudPanel.queueX -= HudPanel.queueSpeed) < Screen.logicalWidth - 70) {
                    HudPanel.queueX = Screen.logicalWidth - 70;
                    HudPanel.queueSpeed = 0;
                }
            }
        }
        else if (HudPanel.queueX < Screen.logicalWidth) {
            HudPanel.queueSpeed += 10;
            HudPanel.queueX += HudPanel.queueSpeed;
        }
    }

    /**
     * Starts a popup with its lifetime and start offset: type 0 from half a screen to the left, 2
     * from half to the right, 3 from near the bottom, 4 from 80 pixels above, and 1 in place.
     */
    public static void startPopup(final byte popupType) {
        HudPanel.popupType = popupType;
        HudPanel.slideY = 0;
        HudPanel.slideX = 0;
        HudPanel.popupFrame = 0;
        switch (HudPanel.popupType) {
            case 0: {
                HudPanel.popupTimer = 25;
                HudPanel.slideX = -Screen.logicalWidth / 2;
                return;
            }
            case 1: {
                HudPanel.popupTimer = 75;
                break;
            }
            case 2: {
                HudPanel.popupTimer = 25;
                HudPanel.slideX = Screen.logicalWidth / 2;
                return;
            }
            case 3: {
                HudPanel.popupTimer = 60;
                HudPanel.slideY = Screen.logicalHeight - 80;
                return;
            }
            case 4: {
                HudPanel.slideY = -80;
                HudPanel.popupTimer = 60;
                return;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Loads the five popup images; when GameState.serverMode is 1 every image except index 1 comes
     * from the _e variant.
     */
    private static void loadPopupImages() {
        HudPanel.pvpImages = new GameImage[5];
        for (int i = 0; i < HudPanel.pvpImages.length; ++i) {
            if (i != 1 && GameState.serverMode == 1) {
                HudPanel.pvpImages[i] = GameImage.loadFromResource(new StringBuffer().append("/interface/pvp").append(i).append("_e.png").toString());
            }
            else {
                HudPanel.pvpImages[i] = GameImage.loadFromResource(new StringBuffer().append("/interface/pvp").append(i).append(".png").toString());
            }
        }
    }

    /**
     * Resets every static field to zero, false or null, so the tables and lists are gone;
     * cinitclone and layout must run again before any draw or update.
     */
    public static void clears() {
        HudPanel.moveImages = null;
        HudPanel.fireImages = null;
        HudPanel.otherImages = null;
        HudPanel.pvpImages = null;
        HudPanel.panelBack = null;
        HudPanel.panelIcon = null;
        HudPanel.panelFrame = null;
        HudPanel.barImage = null;
        HudPanel.infoImage = null;
        HudPanel.panelFrameAlt = null;
        HudPanel.slotPos = null;
        HudPanel.slotOrigin = null;
        HudPanel.moveButtonPos = null;
        HudPanel.buttonPos = null;
        HudPanel.buttonSize = null;
        HudPanel.slotOffset = null;
        HudPanel.slotLabelPos = null;
        HudPanel.slotKeys = null;
        HudPanel.moveOriginX = 0;
        HudPanel.moveOriginY = 0;
        HudPanel.pressedKey = 0;
        HudPanel.moveRadius = 0;
        HudPanel.pressTimer = 0;
        HudPanel.angleBase = 0;
        HudPanel.slotRadius = 0;
        HudPanel.infoX = 0;
        HudPanel.slotBaseX = 0;
        HudPanel.slotBaseY = 0;
        HudPanel.slotSize = 0;
        HudPanel.hudY = 0;
        HudPanel.barX = 0;
        HudPanel.barH = 0;
        HudPanel.barWidth = 0;
        HudPanel.centerX = 0;
        HudPanel.centerY = 0;
        HudPanel.slideX = 0;
        HudPanel.slideY = 0;
        HudPanel.targetPicked = false;
        HudPanel.mode = 0;
        HudPanel.popupType = 0;
        HudPanel.popupTimer = 0;
        HudPanel.canSelect = false;
        HudPanel.monsterList = null;
        HudPanel.effectQueue = null;
        HudPanel.noticeQueue = null;
        HudPanel.lastX = 0;
        HudPanel.lastY = 0;
        HudPanel.flashTimer = 0;
        HudPanel.pvpTimer = null;
        HudPanel.eventTimer = null;
        HudPanel.sideMode = false;
        HudPanel.cooldown = 0;
        HudPanel.cellSize = 0;
        HudPanel.shakeTime = 0;
        HudPanel.shakeIndex = 0;
        HudPanel.shakeStep = 0;
        HudPanel.shakeFrame = 0;
        HudPanel.idle = false;
        HudPanel.hasAttackBuff = false;
        HudPanel.hasDefendBuff = false;
        HudPanel.dangerColors = null;
        HudPanel.safeColors = null;
        HudPanel.panelWidth = 0;
        HudPanel.nameOffset = 0;
        HudPanel.slideDelay = 0;
        HudPanel.slideOffset = 0;
        HudPanel.turnState = 0;
        HudPanel.pulseIndex = 0;
        HudPanel.pulseUp = false;
        HudPanel.stripeOffsetA = 0;
        HudPanel.stripeOffsetB = 0;
        HudPanel.nearbyList = null;
        HudPanel.lootY = 0;
        HudPanel.lootTimer = 0;
        HudPanel.lootSpeed = 0;
        HudPanel.lootDuration = 0;
        HudPanel.lootItem = null;
        HudPanel.bottomNotice = null;
        HudPanel.topNotice = null;
        HudPanel.centerNotice = null;
        HudPanel.centerNoticeWidth = 0;
        HudPanel.centerNoticeY = 0;
        HudPanel.iconX = 0;
        HudPanel.iconY = 0;
        HudPanel.tradeX = 0;
        HudPanel.tradeY = 0;
        HudPanel.pvpIconX = 0;
        HudPanel.pvpIconY = 0;
        HudPanel.autoAttack = false;
        HudPanel.resourceTicker = null;
        HudPanel.eventTicker = null;
        HudPanel.bannerY = 0;
        HudPanel.bannerSpeed = 0;
        HudPanel.bannerTimer = 0;
        HudPanel.bannerWidth = 0;
        HudPanel.tipCurrent = 0;
        HudPanel.tipMax = 0;
        HudPanel.textWidth = 0;
        HudPanel.lineHeight = 0;
        HudPanel.bannerText = null;
        HudPanel.queueX = 0;
        HudPanel.queueSpeed = 0;
        HudPanel.queueTimer = 0;
        HudPanel.popupFrame = 0;
    }

    static {
        // Defaults are set as soon as the class loads, right after it is registered.
        Static.regClass(17);
        cinitclone();
    }
}
