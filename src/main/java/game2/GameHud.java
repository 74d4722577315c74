/*
 * Holds the static state of an in-game heads-up display and draws it: skill slots, a touch
 * direction pad, menu buttons, stat bars, countdown timers, sliding banners, a combo card row and
 * a pick list of nearby targets. It also turns pointer and key input into actions. layout()
 * derives every position from the screen size, touch mode and layoutMode, then calls
 * updateLayoutPositions and refreshOffsets. paint, drawTop and drawPanels then read that shared
 * state each frame, while tick, updateNotify, updatePanels, updateEffects and updateTargetList
 * advance its timers and queues. The teamA, teamB and teamC lists are filled by addCard, addNotify
 * and addInfo, and they are drained or read by the update and draw methods. clears() drops all of
 * it, so cinitclone and layout must run again before the display is used.
 */
package game2;

import com.dorverio.onepiece4.GameConfig;
import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;
import com.dorverio.onepiece4.SpriteImage;
import game2.com.dorverio.onepiece.TextRenderer;

public final class GameHud
{

    /**
     * Touch-only images: index 0 is the pad drawn centred on moveCenterX/moveCenterY, and index 1
     * holds the pressed-direction regions that drawSlotHighlight cuts out.
     */
    public static SpriteImage moveImages[];
    /**
     * Overlay buttons drawn over empty or blocked skill slots; each is read as two 50 px rows,
     * with the lower row used while the slot is held.
     */
    private static SpriteImage fireImages[];
    /**
     * One image per touch menu button; each stacks a normal and a pressed row, which is why
     * menuSizes stores half the image height.
     */
    public static SpriteImage otherImages[];
    public static SpriteImage pvpImages[];
    public static SpriteImage headerImage;
    public static SpriteImage tabImage;
    public static SpriteImage normalFrame;
    public static SpriteImage barFrame;
    private static SpriteImage infoImage;
    public static SpriteImage specialFrame;
    /**
     * Five [x, y] centres of the skill slots, filled by updateLayoutPositions and shifted by
     * slotOffsets while a set switch animates.
     */
    public static int actionSlots[][];
    /**
     * Start points of the incoming slots during a set switch: the actionSlots mirrored across the
     * bottom edge (in key mode or layout 1) or across the right edge (in layout 0).
     */
    private static int altSlots[][];
    /**
     * Centres of the four pad directions: index 0 is left of the pad centre, 1 right, 2 above and
     * 3 below, each moveOffset pixels away.
     */
    private static int moveSlots[][];
    /**
     * Top-left corners of the six touch buttons; button i is drawn with otherImages[i], hit-tested
     * with menuSizes[i], and runs handleAction(i).
     */
    public static int menuSlots[][];
    /**
     * Width and single-row height of each menu button, used both for drawing and for the enlarged
     * hit box in tick.
     */
    private static int menuSizes[][];
    /**
     * Per-slot slide vector for the set-switch animation; the draw code adds or subtracts
     * slotOffsets * shiftTimer / 100.
     */
    private static int slotOffsets[][];
    /**
     * Positions where teamA cards with a running cooldown are drawn by drawSelectionMarks.
     */
    private static int slotLabelPos[][];
    /**
     * Key code stored in pendingKey for each pad direction index; paint highlights direction i
     * while pendingKey equals entry i.
     */
    public int numpadKeys[] = {
        4, 6, 2, 8
    };
    /**
     * Labels drawn beside the slots in key mode; pendingKey takes one of these values while a slot
     * is held on a touch screen.
     */
    private static int slotNumbers[];
    public static int moveCenterX;
    public static int moveCenterY;
    /**
     * Code of the control currently shown as pressed: a slotNumbers value, a numpadKeys value, 100
     * + i for menu button i, or 106 for the chat/menu base button.
     */
    public static int pendingKey;
    public static int moveOffset;
    /**
     * Frames the pressed look stays on; press handlers set it to 3 and tick lowers it by one per
     * call.
     */
    public static int pressTimer;
    /**
     * Angle of the first outer slot on the layout-0 arc; each further outer slot sits 45 below the
     * previous one.
     */
    private static int arcStart;
    private static int arcRadius;
    private static int chatX;
    private static int startX;
    private static int startY;
    private static int slotSize;
    private static int barHeight;
    private static int panelX;
    private static int panelHeight;
    public static int menuHeight;
    private static int centerX;
    private static int centerY;
    private static int slideX;
    private static int slideY;
    /**
     * Countdown from 2 between computing a tap path and handing it to the player; a new tap is
     * handled only while it is 0.
     */
    private int pathDelay;
    /**
     * Zero while the skill slots rest; from 1 up to shiftDuration - 1 while the set-switch
     * animation runs.
     */
    private int shiftTimer;
    private int shiftDuration;
    /**
     * Path found for the last tap, kept until pathDelay reaches 1 and then moved into the player
     * state.
     */
    private short path[];
    private int pathDirection;
    public static boolean pathFlag;
    /**
     * 0 selects the direction pad with the arc of slots, and 1 selects tap-to-move with a row of
     * slots; layout() forces 0 when the screen is not in touch mode.
     */
    public static byte layoutMode;
    /**
     * Kind of the centred effect image drawn by drawTop; -1 means none.
     */
    private static byte pvpEffectType;
    private static byte pvpEffectLife;
    /**
     * Reset to true at each tick and cleared when a menu button used the tap, so the same tap does
     * not also reach the skill slots or the map.
     */
    private static boolean inputAllowed;
    /**
     * Cards whose cooldowns are shown; one entry per card type and value, kept by addCard.
     */
    public static ObjectList teamA;
    /**
     * Chat entries waiting to be shown one at a time by updateNotify.
     */
    public static ObjectList teamB;
    /**
     * Floating labels waiting for one of the two info panels; updatePanels takes kind 1 and 2 for
     * panel A and kind 0 for panel B.
     */
    public static ObjectList teamC;
    private static int effectX;
    private static int effectY;
    private static int effectFrame;
    private int smallOffset;
    public static CountdownTimer timerPvpA;
    public static CountdownTimer timerPvpB;
    /**
     * Set when the info panel would start left of x 92 and was pushed to the right edge instead;
     * the notice banner then follows it.
     */
    private static boolean panelMoved;
    /**
     * While positive, paint shows the skill slots even on terrain that would hide them, and counts
     * down by one per paint.
     */
    public static int reservedTicks;
    /**
     * Cell size of the combo row drawn by drawCardRow.
     */
    public static int slotPitch;
    public static int flyTicks;
    /**
     * Index of the combo cell being animated; -1 when no cell is.
     */
    public static int highlightIndex;
    public static int spinTicks;
    private static int sequenceTick;
    /**
     * False while the end-of-combo blink sequence runs in drawCardRow.
     */
    public static boolean animIdle;
    /**
     * Set by drawSelectionMarks when a type-4 card of rarity 1 has a cooldown running; it turns on
     * the moving stripes on the first bar of drawActionPanel.
     */
    private static boolean hasStrikeA;
    /**
     * Same as hasStrikeA, but for rarity 2 and the second bar.
     */
    private static boolean hasStrikeB;
    /**
     * Four colours drawn as moving 2 px stripes (the last one 1 px) over a flashing kind-1 bar.
     */
    private static int flashColorsA[];
    private static int flashColorsB[];
    public static int barWidth;
    private static int innerPad;
    public static int slideFrames;
    /**
     * Vertical slide of the drawBarSection strip: 0 when fully shown and -25 when retracted.
     */
    private static int slideOffset;
    public static int reservedValue;
    /**
     * Marker frame for the ping-pong animation in drawTargetMarker, moving one step every third
     * frame.
     */
    private static int blinkIndex;
    private static boolean blinkUp;
    /**
     * Current x offset of the stripe group inside a flashing kind-1 bar; it grows by 2 per draw
     * and wraps to 0.
     */
    private static int flashOffsetA;
    private static int flashOffsetB;
    private int targetTapX;
    private int targetTapY;
    /**
     * True when the last tap also fired an attack, so the following path hand-over keeps blocking
     * and follow state.
     */
    private boolean attackQueued;
    /**
     * Candidates offered for manual choice after a tap; team-2 candidates go to the front, and
     * others are added only while fewer than five are listed.
     */
    public static ObjectList targetList;
    /**
     * Largest distance, in world pixels, between a tap and a unit's mid-height point for
     * pickTarget to accept the unit.
     */
    private int pickRange;
    /**
     * Vertical slide of the chat notice: 0 is hidden and NotifyPanel.height + 3 is fully shown.
     */
    private static int notifyY;
    private static int notifyTicks;
    private static int notifySpeed;
    private static int notifyDuration;
    private static ChatEntry notifyEntry;
    /**
     * Label shown in the second info panel, drawn below panelA; null when that panel is free.
     */
    public static FloatingLabel pendingInfoB;
    /**
     * Label shown in the first info panel; null when that panel is free.
     */
    public static FloatingLabel pendingInfoA;
    /**
     * Banner text placed by showBanner and drawn centred below the info panels until its label
     * reports finished.
     */
    private static FloatingLabel noticeLabel;
    private static int noticeWidth;
    /**
     * Drop-in offset of the banner text: showBanner sets it to 20 and updatePanels lowers it by 2
     * per call.
     */
    private static int noticeTicks;
    public static int menuBaseX;
    public static int menuBaseY;
    private static int badgeX;
    private static int badgeY;
    private static int buttonX;
    private static int buttonY;
    /**
     * Toggled by the button at buttonX/buttonY; drawMenuButtons shows its state with the toggle
     * sprite frame.
     */
    public static boolean showMenu;
    /**
     * Bobbing offset for the menu base button while unread messages exist.
     */
    private static Sway pvpTimerA;
    /**
     * Bobbing offset for menu button 5 while a mail notice is visible.
     */
    private static Sway pvpTimerB;
    private static int titleY;
    private static int titleSpeed;
    /**
     * Frame counter of the title banner in drawTop; -1 stops it, and updateEffects runs it while
     * it is 0 or more.
     */
    public static int notifyTimer;
    public static int titleWidth;
    /**
     * Value of the small bar in drawTop; pvpY holds its maximum, and a negative pvpY hides the
     * bar.
     */
    public static int pvpX;
    public static int pvpY;
    private static int timerWidth;
    private static int timerHeight;
    public static String bannerText;
    /**
     * Current left edge of the sliding target list; the list rests at screenWidth - 70.
     */
    private static int listX;
    private static int listSpeed;
    /**
     * Ticks the target list stays open; it is set to 80 by pickTarget and zeroed once a row is
     * tapped.
     */
    public static int targetListTimer;
    private static int effectTicks;

    static 
    {
        // Registers the class, then fills every static with its default through cinitclone, the
        // same routine that can rebuild the state after clears().
        Static.regClass(17);
        cinitclone();
    }

    /**
     * Allocates the slot tables and lists and sets the starting timers and flags; positions stay
     * at zero until layout() and updateLayoutPositions run.
     */
    public static void cinitclone()
    {
        actionSlots = Arrays2.create(5, 2);
        altSlots = Arrays2.create(5, 2);
        moveSlots = Arrays2.create(4, 2);
        menuSlots = Arrays2.create(6, 2);
        menuSizes = Arrays2.create(6, 2);
        slotOffsets = Arrays2.create(5, 2);
        slotLabelPos = Arrays2.create(5, 2);
        slotNumbers = (new int[] {
            1, 3, 5, 7, 9
        });
        // Pad directions sit 30 px from the pad centre, and the pad accepts presses within 2 *
        // moveOffset of the centre.
        moveOffset = 30;
        pressTimer = 0;
        arcStart = 285;
        arcRadius = 50;
        slotSize = 24;
        barHeight = 50;
        layoutMode = 1;
        // -1 means that drawTop and updateEffects have no effect running.
        pvpEffectType = -1;
        inputAllowed = true;
        teamA = new ObjectList();
        teamB = new ObjectList();
        teamC = new ObjectList();
        timerPvpA = new CountdownTimer();
        timerPvpB = new CountdownTimer();
        panelMoved = false;
        reservedTicks = 0;
        slotPitch = 17;
        // -1 means no combo cell is being animated.
        highlightIndex = -1;
        animIdle = true;
        hasStrikeA = false;
        hasStrikeB = false;
        flashColorsA = (new int[] {
            -1365437, -1161637, -104071, -1365437
        });
        flashColorsB = (new int[] {
            -13983020, -13649947, -9712641, -13983020
        });
        barWidth = 195;
        innerPad = 5;
        slideFrames = 0;
        blinkIndex = 0;
        blinkUp = true;
        flashOffsetA = 0;
        flashOffsetB = 0;
        targetList = new ObjectList();
        notifyY = 0;
        notifyTicks = 0;
        notifySpeed = 6;
        notifyDuration = 100;
        notifyEntry = null;
        pendingInfoB = null;
        pendingInfoA = null;
        // Kept non-null with empty text, so showBanner only changes its text and font.
        noticeLabel = new FloatingLabel("", (byte)10);
        noticeWidth = 0;
        noticeTicks = 0;
        showMenu = true;
        pvpTimerA = new Sway();
        pvpTimerB = new Sway();
        titleY = 0;
        titleSpeed = 0;
        pvpX = -1;
        pvpY = -1;
        timerWidth = 60;
        timerHeight = 20;
        bannerText = "";
        targetListTimer = 0;
        effectTicks = 0;
    }

    /**
     * Sets per-instance defaults: no pending path direction, no compact shift, no queued attack,
     * and a 40 px pick radius.
     */
    public GameHud()
    {
        int order[] = new int[4];
        order[0] = 2;
        order[2] = 3;
        order[3] = 1;
        pathDirection = 0;
        smallOffset = 0;
        attackQueued = false;
        pickRange = 40;
    }

    /**
     * Computes every screen position from GameConfig and the canvas flags, and loads the touch
     * images when in touch mode; it must run after cinitclone and before the first paint or tick.
     */
    public final void layout()
    {
        if (!GameCanvas.touchMode)
        {
            layoutMode = 0;
        }
        shiftDuration = 5;
        chatX = GameConfig.screenWidth - 56;
        panelHeight = 20;
        menuBaseX = 38;
        buttonX = GameConfig.screenWidth - 29;
        buttonY = GameConfig.screenHeight - 170;
        if (!GameCanvas.touchMode)
        {
            menuBaseX = 35;
        }
        menuBaseY = 50;
        menuHeight = 140;
        // Caps the panel width so that it leaves room for the menu base on both sides plus 40 px,
        // and floors it at 100; e.g. at width 240 with menuBaseX 38 the cap is 240 - 116 = 124.
        if (menuHeight > GameConfig.screenWidth - ((menuBaseX << 1) + 40))
        {
            menuHeight = GameConfig.screenWidth - ((menuBaseX << 1) + 40);
        }
        if (menuHeight < 100)
        {
            menuHeight = 100;
        }
        // The panel is centred when it fits; with width 240 and halfWidth 120, 120 - 62 = 58 is
        // under 92, so it moves to 240 - 124 - 3 = 113 and panelMoved is set.
        panelX = GameConfig.halfWidth - menuHeight / 2;
        if (panelX < 92)
        {
            panelX = GameConfig.screenWidth - menuHeight - 3;
            panelMoved = true;
        }
        barHeight = 48;
        if (!GameCanvas.touchMode)
        {
            badgeX = 5;
            badgeY = 50;
        }
        if (GameCanvas.compactScreen)
        {
            smallOffset = 10;
        }
        // On compact screens smallOffset is 10, which raises the menu base and the bar row by 10
        // px.
        menuBaseY -= smallOffset;
        barHeight -= smallOffset;
        if (GameCanvas.touchMode)
        {
            // Touch slots are 32 px, so the hit squares and spacing in updateLayoutPositions grow
            // from the key-mode 24.
            slotSize = 32;
            moveCenterX = 55;
            moveCenterY = GameConfig.screenHeight - 55;
            moveImages = new SpriteImage[2];
            for (int i = 0; i < moveImages.length; i++)
            {
                moveImages[i] = SpriteImage.loadScaled((new StringBuilder("/point/move_")).append(i).append(".png").toString());
            }

            for (int k = 0; k < moveSlots.length; k++)
            {
                // k 0 and 1 shift x by -moveOffset and +moveOffset (-30 and +30), while k 2 and 3
                // keep x and shift y the same way.
                moveSlots[k][0] = moveCenterX + (k < 2 ? -moveOffset + (moveOffset << 1) * (k % 2) : 0);
                moveSlots[k][1] = moveCenterY + (k > 1 ? -moveOffset + (moveOffset << 1) * (k % 2) : 0);
            }

            fireImages = new SpriteImage[3];
            for (int k = 0; k < fireImages.length; k++)
            {
                fireImages[k] = SpriteImage.loadScaled((new StringBuilder("/point/fire_")).append(k).append(".png").toString());
            }

            // Default touch button corners; refreshOffsets later adds hudOffsetY to rows 0, 1 and
            // 5, and updateMoveSlots rewrites the y of rows 2 and 3.
            menuSlots[0][0] = 3;
            menuSlots[0][1] = 3;
            menuSlots[1][0] = 4;
            menuSlots[1][1] = 46;
            menuSlots[2][0] = GameConfig.screenWidth - 30;
            menuSlots[2][1] = GameConfig.screenHeight - 30;
            menuSlots[3][0] = GameConfig.screenWidth - 30;
            menuSlots[3][1] = GameConfig.screenHeight - 145;
            menuSlots[4][0] = -2;
            menuSlots[4][1] = GameConfig.screenHeight / 2 - 20;
            menuSlots[5][0] = 66;
            menuSlots[5][1] = 45;
            // Adjusts buttons 2 and 3 and the toggle button to the current layoutMode before the
            // button images are loaded.
            updateMoveSlots();
            otherImages = new SpriteImage[6];
            for (int k = 0; k < otherImages.length; k++)
            {
                otherImages[k] = SpriteImage.loadScaled((new StringBuilder("/point/other_")).append(k).append(".png").toString());
                // Button 0 uses a fixed 92 x 45 box instead of its image size.
                if (k == 0)
                {
                    menuSizes[k][0] = 92;
                    menuSizes[k][1] = 45;
                } else
                {
                    menuSizes[k][0] = SpriteImage.getCellWidth(otherImages[k].image);
                    // Half the image height, because each button image holds a normal row above a
                    // pressed row.
                    menuSizes[k][1] = SpriteImage.getCellHeight(otherImages[k].image) / 2;
                }
            }

            SideMenu.sprites = new SpriteSheet[12];
            for (int k = 0; k < SideMenu.sprites.length; k++)
            {
                // Each quick-menu sheet is cut into 30 x 30 cells.
                SideMenu.sprites[k] = new SpriteSheet(SpriteImage.loadScaled((new StringBuilder("/point/quick_")).append(k).append(".png").toString()), 30, 30);
            }

            SideMenu.rowImage = SpriteImage.loadScaled("/point/nenmenu.png");
            SideMenu.cursorImage = SpriteImage.loadScaled("/point/tamgiac.png");
        }
        // Slot positions are computed after slotSize has been set for touch mode, and
        // refreshOffsets runs last so that hudOffsetY applies on top of the defaults set above.
        updateLayoutPositions();
        refreshOffsets();
    }

    /**
     * Reapplies the vertical HUD offset to the buttons on the top rows and to the menu base; it
     * should be called whenever WorldScene.hudOffsetY changes.
     */
    public static void refreshOffsets()
    {
        menuSlots[0][1] = 3 + WorldScene.hudOffsetY;
        menuSlots[1][1] = 46 + WorldScene.hudOffsetY;
        menuSlots[5][1] = 45 + WorldScene.hudOffsetY;
        menuBaseY = 50 + WorldScene.hudOffsetY;
        if (GameCanvas.compactScreen)
        {
            menuBaseY -= 10;
        }
    }

    /**
     * Draws the pad, the skill slots or trade icon, the combo row, the touch buttons, the cooldown
     * marks and, while a set switch runs, the incoming slots, in that order.
     */
    public final void paint(Graphics2 g)
    {
        // Action state 4 hides the whole slot area, and a null game state skips it.
        if (WorldScene.gameState != null && WorldScene.gameState.actionState != 4)
        {
            if (GameCanvas.touchMode && layoutMode == 0)
            {
                g.drawImage(moveImages[0], moveCenterX, moveCenterY, 3);
                // Highlights the pad direction whose key is shown as pressed.
                for (int i = 0; i < 4; i++)
                {
                    if (pressTimer > 0 && numpadKeys[i] == pendingKey)
                    {
                        drawSlotHighlight(g, i);
                    }
                }

            }
            // On allowed terrain with no reservation running and the game not paused, only the
            // trade icon is shown in place of the skill slots.
            if (GameCanvas.map.hasAllowedTerrain() && reservedTicks <= 0 && !Player.paused)
            {
                if (layoutMode == 0 && GameCanvas.touchMode && WorldScene.target != null)
                {
                    // The icon is loaded on the first frame and drawn from the next frame on.
                    if (Painter2.tradeIcon == null)
                    {
                        Painter2.tradeIcon = SpriteImage.loadScaled("/interface/icontrade.png");
                    } else
                    {
                        g.drawImage(Painter2.tradeIcon, actionSlots[2][0], actionSlots[2][1], 3);
                    }
                }
            } else
            {
                if (reservedTicks > 0)
                {
                    // The reservation counts down only here, so its length is measured in painted
                    // frames.
                    reservedTicks--;
                }
                for (int i = 0; i < actionSlots.length; i++)
                {
                    // The slots slide out by slotOffsets * shiftTimer / 100; at rest shiftTimer is
                    // 0, so they sit exactly on actionSlots.
                    int x = actionSlots[i][0] + (slotOffsets[i][0] * shiftTimer) / 100;
                    int y = actionSlots[i][1] + (slotOffsets[i][1] * shiftTimer) / 100;
                    if (shiftTimer == 0 && !GameCanvas.touchMode)
                    {
                        // Key labels are drawn only in key mode and only while the slots rest.
                        TextRenderer.fontBody.drawText(g, new StringBuffer().append(slotNumbers[i]).toString(), (actionSlots[i][0] - slotSize / 2) + 9, actionSlots[i][1], 0);
                    }
                    SkillSlot slot = Player.skills[Player.activeSet][i];
                    boolean blocked = false;
                    // Slot 2 is shown blocked on allowed terrain, or when the player cannot attack
                    // the current target.
                    if (i == 2 && (GameCanvas.map.hasAllowedTerrain() || !WorldScene.gameState.canAttack(WorldScene.target)))
                    {
                        blocked = true;
                    }
                    if (Player.paused)
                    {
                        g.drawImage(Painter2.slotFrame, x, y, 3);
                    } else if (GameCanvas.touchMode)
                    {
                        int keyFlag = 0;
                        // Selects the pressed row of the overlay while this slot's key is shown as
                        // held.
                        if (pressTimer > 0 && pendingKey == slotNumbers[i])
                        {
                            keyFlag = 1;
                        }
                        drawSlotEntry(g, slot, x, y, 20, blocked);
                        // The overlay button is drawn when the slot has nothing drawn in it or is
                        // blocked; slot 2 uses the second image in layout 0.
                        if (slot.currentItem == null || slot.currentItem.drawn == 0 || blocked)
                        {
                            if (i == 2 && layoutMode == 0)
                            {
                                g.drawRegion(fireImages[1], 0, keyFlag * 50, 50, 50, 0, x, y, 3);
                            } else
                            {
                                g.drawRegion(fireImages[0], 0, keyFlag * 50, 50, 50, 0, x, y, 3);
                            }
                        }
                    } else
                    {
                        drawSlotEntry(g, slot, x, y, 20, blocked);
                        g.drawImage(Painter2.slotFrame, x, y, 3);
                    }
                }

                // The combo row appears only while combo items exist, the game is not paused and
                // the terrain does not hide the slots.
                if (Player.comboItems != null && Player.comboItems.length > 0 && !Player.paused && !GameCanvas.map.hasAllowedTerrain())
                {
                    drawCardRow(g);
                }
            }
        }
        if (GameCanvas.touchMode)
        {
            for (int i = 0; i < menuSlots.length; i++)
            {
                // Button 0 is never drawn, button 2 follows the same terrain rule as the slots,
                // and button 5 needs companion info; tick applies the same rules, so hidden
                // buttons cannot be tapped.
                if (i == 0 || i == 2 && GameCanvas.map.hasAllowedTerrain() && reservedTicks <= 0 || i == 5 && WorldScene.gameState.companionInfo == null)
                {
                    continue;
                }
                int flag = 0;
                if (pressTimer > 0 && pendingKey == i + 100)
                {
                    flag = 1;
                }
                if (WorldScene.gameState.actionState != 4 || i != 2)
                {
                    int x = menuSlots[i][0];
                    int y = menuSlots[i][1];
                    // Button 5 bobs with pvpTimerB, and its notice icon shows for 5 of every 10
                    // frames while a mail notice is visible.
                    if (i == 5 && MailNotice.visible)
                    {
                        g.drawRegion(otherImages[i], 0, flag * menuSizes[i][1], menuSizes[i][0], menuSizes[i][1], 0, x, y + pvpTimerB.offset, 0);
                        if (GameCanvas.frameCount % 10 < 5)
                        {
                            g.drawImage(NotifyPanel.iconSprite, x, (y + 3) + pvpTimerB.offset, 0);
                        }
                    } else
                    {
                        g.drawRegion(otherImages[i], 0, flag * menuSizes[i][1], menuSizes[i][0], menuSizes[i][1], 0, x, y, 0);
                    }
                }
            }

        }
        // Cooldown marks appear only on the playerInfo screen; drawing them also refreshes
        // hasStrikeA and hasStrikeB.
        if (GameCanvas.currentScreen == GameCanvas.playerInfo)
        {
            drawSelectionMarks(g);
        }
        // Drawing the incoming slots also advances shiftTimer, so the switch takes shiftDuration
        // painted frames.
        if (shiftTimer > 0)
        {
            drawStatusBars(g);
        }
    }

    /**
     * Draws the pressed part of the pad for direction 0 to 3 from fixed regions of moveImages[1]:
     * the side arms are 38 x 34 and the vertical arms 34 x 38; any other index draws nothing.
     */
    public static void drawSlotHighlight(Graphics2 g, int index)
    {
        if (index == 0)
        {
            g.drawRegion(moveImages[1], 0, 34, 38, 34, 0, moveSlots[index][0], moveSlots[index][1], 3);
            return;
        }
        if (index == 1)
        {
            g.drawRegion(moveImages[1], 63, 34, 38, 34, 0, moveSlots[index][0], moveSlots[index][1], 3);
            return;
        }
        if (index == 2)
        {
            g.drawRegion(moveImages[1], 34, 0, 34, 38, 0, moveSlots[index][0], moveSlots[index][1], 3);
            return;
        }
        if (index == 3)
        {
            g.drawRegion(moveImages[1], 34, 63, 34, 38, 0, moveSlots[index][0], moveSlots[index][1], 3);
        }
    }

    /**
     * Draws two bars, a border, a weapon icon and the level for each unit with shieldCount 1 (left
     * column) or 2 (right column), stacking rows 30 px apart by comboCount; e.g. comboCount 2 puts
     * the bars at y 67 and 86.
     */
    public static void drawUnitBars(Graphics2 g)
    {
        int right = GameConfig.screenWidth - 20;
        for (int i = 0; i < WorldScene.units.size(); i++)
        {
            Creature2 unit = (Creature2)WorldScene.units.get(i);
            if (unit.shieldCount == 1)
            {
                drawStatBar(g, (byte)1, unit.hp, unit.maxHp, 27, (15 + unit.comboCount * 30) - 8, 0, 9, 66, 0, false, unit.hpShown, false);
                drawStatBar(g, (byte)2, unit.lastHp, unit.baseMaxHp, 27, ((15 + unit.comboCount * 30) + 11) - 8, 0, 9, 66, 0, false, 0, false);
                if (Painter2.borderFrame == null)
                {
                    // The border sheet is loaded the first time and drawn from the next call on.
                    Painter2.borderFrame = new SpriteSheet(SpriteImage.loadScaled("/interface/border.png"), 26, 26);
                } else
                {
                    Painter2.borderFrame.draw(0, 18, (15 + unit.comboCount * 30) + 2, 0, 3, g);
                }
                unit.drawWeaponIcon(g, 18, (15 + unit.comboCount * 30) - 2, 2);
                TextRenderer.fontTitle.drawText(g, (new StringBuilder()).append(unit.level).toString(), 26, (15 + unit.comboCount * 30) + 2, 2);
                continue;
            }
            if (unit.shieldCount == 2)
            {
                drawStatBar(g, (byte)1, unit.hp, unit.maxHp, (right - 7) - 66, (15 + unit.comboCount * 30) - 8, 0, 9, 66, 0, true, unit.hpShown, false);
                drawStatBar(g, (byte)2, unit.lastHp, unit.baseMaxHp, (right - 7) - 66, ((15 + unit.comboCount * 30) + 11) - 8, 0, 9, 66, 0, true, 0, false);
                if (Painter2.borderFrame == null)
                {
                    Painter2.borderFrame = new SpriteSheet(SpriteImage.loadScaled("/interface/border.png"), 26, 26);
                } else
                {
                    Painter2.borderFrame.draw(0, right + 2, (15 + unit.comboCount * 30) + 2, 0, 3, g);
                }
                unit.drawWeaponIcon(g, right + 2, (15 + unit.comboCount * 30) - 2, 0);
                TextRenderer.fontTitle.drawText(g, (new StringBuilder()).append(unit.level).toString(), right - 6, (15 + unit.comboCount * 30) + 2, 2);
            }
        }

    }

    /**
     * Draws the combo row centred on centerX/centerY in one of three phases: the end blink while
     * animIdle is false, the reveal sweep while flyTicks is positive, and otherwise the resting
     * row with progress marks.
     */
    private static void drawCardRow(Graphics2 g)
    {
        short cooldowns[] = Player.comboItems;
        int length = cooldowns.length;
        int slotW = slotPitch;
        int rowY = centerY;
        if (!animIdle)
        {
            for (int i = 0; i < length; i++)
            {
                int idx = i;
                // Centres the row: with length 3 and pitch 17 the cells sit at centerX - 17,
                // centerX and centerX + 17; with length 4 they run from centerX - 26 to centerX +
                // 25.
                int x = centerX + idx * slotW - (length / 2) * slotW - (length % 2 * slotW) / 2 + slotW / 2;
                int srcW = slotPitch;
                if (idx == 0)
                {
                    // The first, middle and last cells take source columns 0, pitch and 2 * pitch
                    // of cellFrame.
                    srcW = 0;
                } else if (idx == length - 1)
                {
                    srcW = slotPitch << 1;
                }
                g.drawRegion(Painter2.cellFrame, srcW, 0, slotPitch, slotPitch, 0, x - slotPitch / 2, rowY - slotPitch / 2, 0);
                // Cells up to highlightIndex flash for 2 of every 4 ticks while the highlight
                // grows by one cell per call.
                if (i <= highlightIndex && sequenceTick % 4 < 2)
                {
                    g.setColor(-1891261);
                    g.fillRect((x - slotPitch / 2) + 2, (rowY - slotPitch / 2) + 2, slotPitch - 4, slotPitch - 4);
                }
            }

            sequenceTick++;
            if (highlightIndex < length)
            {
                highlightIndex++;
            }
            // The blink lasts length + 6 calls (10 for four items); it then ends the combo by
            // clearing Player.comboItems and resetting the progress to -1.
            if (sequenceTick >= length + 6)
            {
                sequenceTick = 0;
                highlightIndex = -1;
                animIdle = true;
                Player.comboItems = null;
                Player.comboProgress = -1;
            }
            return;
        }
        if (flyTicks > 0)
        {
            flyTicks--;
            for (int i = 0; i < length; i++)
            {
                int idx = i;
                int x = centerX + idx * slotW - (length / 2) * slotW - (length % 2 * slotW) / 2 + slotW / 2;
                int srcW = slotPitch;
                if (idx == 0)
                {
                    srcW = 0;
                } else if (idx == length - 1)
                {
                    srcW = slotPitch << 1;
                }
                g.drawRegion(Painter2.cellFrame, srcW, 0, slotPitch, slotPitch, 0, x - slotPitch / 2, rowY - slotPitch / 2, 0);
                // A white cell sweeps one step per call, and the icons behind it become visible.
                if (i == highlightIndex)
                {
                    g.setColor(-1);
                    g.fillRect(x - slotPitch / 2, rowY - slotPitch / 2, slotPitch, slotPitch);
                }
                if (i < highlightIndex)
                {
                    ItemIcons.drawIcon(g, x, rowY, cooldowns[idx], (byte)0);
                }
            }

            highlightIndex++;
            // The sweep ends one call after the white cell passes the last item.
            if (highlightIndex > length)
            {
                flyTicks = 0;
                highlightIndex = -1;
            }
            return;
        }
        for (int i = 0; i < length; i++)
        {
            int idx = i;
            int x = centerX + idx * slotW - (length / 2) * slotW - (length % 2 * slotW) / 2 + slotW / 2;
            int srcW = slotPitch;
            if (idx == 0)
            {
                srcW = 0;
            } else if (idx == length - 1)
            {
                srcW = slotPitch << 1;
            }
            g.drawRegion(Painter2.cellFrame, srcW, 0, slotPitch, slotPitch, 0, x - slotPitch / 2, rowY - slotPitch / 2, 0);
            if (i == highlightIndex)
            {
                // The spin sprite plays frames 0 to 3 at two calls per frame, so after 8 calls the
                // highlight is cleared.
                Painter2.spinSprite.draw(spinTicks / 2, x, rowY, 0, 3, g);
                spinTicks++;
                if (spinTicks / 2 >= 4)
                {
                    highlightIndex = -1;
                    spinTicks = 0;
                }
                continue;
            }
            ItemIcons.drawIcon(g, x, rowY, cooldowns[idx], (byte)0);
            // Items up to comboProgress get the done highlight, and the next item gets the arrow.
            if (idx <= Player.comboProgress)
            {
                g.drawRegion(Painter2.cellHighlight, 0, 0, slotPitch, slotPitch, 0, x - slotPitch / 2, rowY - slotPitch / 2, 0);
            }
            if (i == Player.comboProgress + 1)
            {
                g.drawImage(Painter2.arrowImage, x, rowY, 3);
            }
        }

    }

    // Slides the slots of the other skill set in while the active set is switched
    private void drawStatusBars(Graphics2 g)
    {
        for (int i = 0; i < actionSlots.length; i++)
        {
            // Moves from the mirrored start toward actionSlots; e.g. with width 240 and slot x
            // 205, altSlots x is 275, and for shiftTimer 1 to 4 the slot sits at 261, 247, 233 and
            // 219.
            int x = altSlots[i][0] - (slotOffsets[i][0] * shiftTimer) / 100;
            int y = altSlots[i][1] - (slotOffsets[i][1] * shiftTimer) / 100;
            SkillSlot slot = Player.skills[Player.activeSet][i];
            if (GameCanvas.touchMode)
            {
                int keyFlag = 0;
                if (pressTimer > 0 && pendingKey == slotNumbers[i])
                {
                    keyFlag = 1;
                }
                drawSlotEntry(g, slot, x, y, 20, false);
                if (slot.currentItem == null || slot.currentItem.drawn == 0)
                {
                    if (i == 2 && layoutMode == 0)
                    {
                        g.drawRegion(fireImages[1], 0, keyFlag * 50, 50, 50, 0, x, y, 3);
                    } else
                    {
                        g.drawRegion(fireImages[0], 0, keyFlag * 50, 50, 50, 0, x, y, 3);
                    }
                }
                continue;
            }
            drawSlotEntry(g, slot, x, y, 20, false);
            g.drawImage(Painter2.slotFrame, x, y, 3);
        }

        // Advances once per paint; on reaching shiftDuration the timer returns to 0 and activeSet
        // flips between 0 and 1, so the rest position shows the other set.
        shiftTimer++;
        if (shiftTimer >= shiftDuration)
        {
            shiftTimer = 0;
            Player.activeSet = (byte)(Player.activeSet != 0 ? 0 : 1);
        }
    }

    /**
     * Draws one slot: a bobbing glow when blocked; otherwise the item card, or the entry icon when
     * no item is set; then the cooldown overlay on the 20 px square centred at x, y.
     */
    private static void drawSlotEntry(final Graphics2 g, final SkillSlot slot, final int x, final int y, int size, boolean blocked)
    {
        if (blocked)
        {
            // The glow drops by 0 to 2 px, changing every 5 frames.
            Painter2.glowSprite.draw(2, x, (y - 2) + (GameCanvas.frameCount / 5) % 3, 0, 3, g);
            return;
        }
        final int n2 = 20;
        if (slot.currentItem == null)
        {
            if (slot.currentEntry != null)
            {
                slot.currentEntry.drawSimple(g, x, y, n2);
            }
        } else
        {
            slot.currentItem.drawCard(g, x, y, slot.currentItem.drawn);
        }
        // The cooldown is keyed by the item value, then the entry value, and -1 when the slot has
        // neither.
        Cooldown.getOrCreate(slot.currentItem != null ? (int)slot.currentItem.value : ((slot.currentEntry != null) ? (int)slot.currentEntry.value : -1)).drawAt(g, x - 10, y - 10, 20);
    }

    /**
     * Draws the player's status panel: the header when flag is set, then the HP bar, the second
     * bar, a level line with a one-decimal percent, and a 65 px progress strip.
     */
    public static void drawActionPanel(Graphics2 g, int x, int y, boolean flag, TextRenderer text)
    {
        // Level 100 switches to the special frame and shows rank and cooldown in place of level
        // and stamina.
        SpriteImage frame = WorldScene.gameState.level == 100 ? specialFrame : normalFrame;
        if (flag)
        {
            if (GameCanvas.currentScreen == GameCanvas.playerInfo && GameData.uiMode == 7)
            {
                if (infoImage == null)
                {
                    infoImage = Companion.loadImage("/infonew.png");
                }
                g.drawImage(infoImage, 3, y, 0);
            } else
            {
                g.drawImage(headerImage, 3, y, 0);
                if (!GameCanvas.textShadow)
                {
                    g.drawImage(tabImage, 6, y + 20, 0);
                    g.drawRegion(tabImage, 0, 0, 23, 23, 3, 69, y + 2, 0);
                }
            }
            g.drawImage(frame, 10, y + 7, 0);
            y += 7;
        } else
        {
            // Without the header, the bars move 19 px left so that they align with x.
            x -= 19;
        }
        drawStatBar(g, (byte)1, WorldScene.gameState.hp, WorldScene.gameState.maxHp, x + 18, y, 0, 9, 66, 0, false, WorldScene.gameState.hpShown, hasStrikeA);
        y += 11;
        drawStatBar(g, (byte)2, WorldScene.gameState.lastHp, WorldScene.gameState.baseMaxHp, x + 18, y, 0, 9, 66, 0, false, 0, hasStrikeB);
        y += 8;
        int bar;
        if (WorldScene.gameState.level == 100)
        {
            text.drawText(g, (new StringBuilder(String.valueOf(WorldScene.gameState.rank))).append(" + ").append(WorldScene.gameState.cooldown / 10).append(",").append(WorldScene.gameState.cooldown % 10).append("%").toString(), x + 20, y, 0);
            y += 10;
            // Both counters are in tenths of a percent; e.g. stamina 537 prints "53,7%", and the
            // strip fills 53 * 65 / 100 = 34 px.
            bar = (WorldScene.gameState.cooldown / 10 * 65) / 100;
        } else
        {
            text.drawText(g, (new StringBuilder(String.valueOf(WorldScene.gameState.level))).append(" + ").append(WorldScene.gameState.stamina / 10).append(",").append(WorldScene.gameState.stamina % 10).append("%").toString(), x + 20, y, 0);
            y += 10;
            bar = (WorldScene.gameState.stamina / 10 * 65) / 100;
        }
        if (bar > 65)
        {
            bar = 65;
        }
        g.setColor(-15519213);
        g.fillRect(x + 18, y, 65, 2);
        if (bar > 0)
        {
            g.setColor(-13263058);
            g.fillRect(x + 18, y, bar, 2);
        }
        // Four 1 px ticks at 13 px intervals split the 65 px strip into five parts.
        for (int i = 1; i < 5; i++)
        {
            g.setColor(-1);
            g.fillRect(x + 18 + i * 13, y, 1, 2);
        }

    }

    /**
     * Draws the three-stat strip (mode 0 for times and damage, mode 1 for PvP kills, deaths and
     * points) and moves its slide offset for the next frame.
     */
    public static void drawBarSection(Graphics2 g, int x, int y, boolean flag, int mode)
    {
        if (mode == 0)
        {
            // Skips drawing when the strip lies entirely above the screen, unless flag pins it at
            // y; e.g. at y 5 and offset -25, -20 + 18 is not positive, so nothing is drawn.
            if (flag || y + slideOffset + 18 > 0)
            {
                int yy = y + slideOffset;
                if (flag)
                {
                    yy = y;
                }
                Painter2.drawPanelBackground(g, x, yy, barWidth, 18, (byte)1, 4);
                yy += 9;
                Painter2.statBar.draw(0, x + innerPad + Painter2.statBar.frameWidth / 2, yy, 0, 3, g);
                Painter2.statBar.draw(1, (x + innerPad + Painter2.statBar.frameWidth / 2) + 75, yy, 0, 3, g);
                Painter2.statBar.draw(7, (x + innerPad + Painter2.statBar.frameWidth / 2) + 135, yy, 0, 3, g);
                if (WorldScene.gameState != null)
                {
                    TextRenderer.fontLabel.drawText(g, (new StringBuffer(" ")).append(Painter2.formatDuration(Player.elapsedTime)).toString(), x + innerPad + Painter2.statBar.frameWidth, yy - 5, 0);
                    TextRenderer.fontLabel.drawText(g, (new StringBuffer(" ")).append(Painter2.formatDuration(WorldScene.gameState.onlineTime)).toString(), (x + innerPad + Painter2.statBar.frameWidth) + 75, yy - 5, 0);
                    TextRenderer.fontLabel.drawText(g, (new StringBuffer(" ")).append(WorldScene.gameState.lastDamage).toString(), (x + innerPad + Painter2.statBar.frameWidth) + 135, yy - 5, 0);
                }
            }
        } else
        if (mode == 1)
        {
            if (flag || y + slideOffset + 18 > 0)
            {
                int yy = y + slideOffset;
                if (flag)
                {
                    yy = y;
                }
                Painter2.drawPanelBackground(g, x, yy, barWidth, 18, (byte)1, 3);
                yy += 9;
                Painter2.statBar.draw(2, x + innerPad + Painter2.statBar.frameWidth / 2, yy, 0, 3, g);
                Painter2.statBar.draw(3, (x + innerPad + Painter2.statBar.frameWidth / 2) + 75, yy, 0, 3, g);
                Painter2.statBar.draw(4, (x + innerPad + Painter2.statBar.frameWidth / 2) + 135, yy, 0, 3, g);
                if (WorldScene.gameState != null)
                {
                    TextRenderer.fontLabel.drawText(g, (new StringBuffer(" ")).append(Player.pvpKills).toString(), x + innerPad + Painter2.statBar.frameWidth, yy - 5, 0);
                    TextRenderer.fontLabel.drawText(g, (new StringBuffer(" ")).append(Player.pvpDeaths).toString(), (x + innerPad + Painter2.statBar.frameWidth) + 75, yy - 5, 0);
                    TextRenderer.fontLabel.drawText(g, (new StringBuffer(" ")).append(Player.pvpPoints).toString(), (x + innerPad + Painter2.statBar.frameWidth) + 135, yy - 5, 0);
                }
            }
        }
        // While slideFrames remains, the strip slides down 5 px per call to 0; afterwards it
        // retracts 3 px per call to -25.
        if (slideFrames > 0)
        {
            slideFrames--;
            if (slideOffset < 0)
            {
                slideOffset += 5;
                if (slideOffset > 0)
                {
                    slideOffset = 0;
                }
            }
        } else
        if (slideOffset > -25)
        {
            slideOffset -= 3;
            if (slideOffset < -25)
            {
                slideOffset = -25;
            }
        }
    }

    /**
     * Draws up to five teamA cards that still have cooldown left, and recomputes the two strike
     * flags from them.
     */
    private static void drawSelectionMarks(Graphics2 g)
    {
        hasStrikeA = false;
        hasStrikeB = false;
        for (int i = 0; i < teamA.size() && i < slotLabelPos.length; i++)
        {
            Card card;
            if ((card = (Card)teamA.get(i)) != null && Cooldown.getOrCreate(card.value).timeLeft > 0)
            {
                if (card.cardType == 4)
                {
                    if (card.rarity == 1)
                    {
                        hasStrikeA = true;
                    }
                    if (card.rarity == 2)
                    {
                        hasStrikeB = true;
                    }
                }
                card.drawSimple(g, slotLabelPos[i][0], slotLabelPos[i][1] - 4, 20);
                Cooldown.getOrCreate(card.value).drawAt(g, slotLabelPos[i][0] - 10, (slotLabelPos[i][1] - 10) - 4, 20);
            }
        }

    }

    /**
     * Draws a marker above the target, skipping teams 0 and 1, movable and invisible targets.
     */
    public static void drawTargetMarker(Graphics2 g)
    {
        if (WorldScene.target == null || WorldScene.target.teamId == 0 || WorldScene.target.teamId == 1 || WorldScene.target.isMovable() || WorldScene.target.invisible)
        {
            return;
        }
        final Creature2 target = WorldScene.target;
        if (Painter2.markerSprite.count == 1)
        {
            // A single-frame marker bobs up by 0 to 4 px with the frame count.
            g.drawImage(Painter2.markerSprite.image, target.posX, target.posY - target.hitHeight - target.jumpHeight - target.agility - GameCanvas.frameCount % 5, 3);
            return;
        }
        // Multi-frame markers ping-pong between frame 0 and the last frame, stepping every third
        // frame.
        if (blinkUp)
        {
            if (GameCanvas.frameCount % 3 == 0)
            {
                blinkIndex++;
            }
            if (blinkIndex >= Painter2.markerSprite.count - 1)
            {
                blinkUp = false;
            }
        } else
        {
            if (GameCanvas.frameCount % 3 == 0)
            {
                blinkIndex--;
            }
            if (blinkIndex <= 0)
            {
                blinkUp = true;
            }
        }
        Painter2.markerSprite.draw(blinkIndex, target.posX, target.posY - target.hitHeight - target.jumpHeight - target.agility - 3, 0, 3, g);
    }

    /**
     * Shows the target's info at the top right, unless the target is movable or has an empty name
     * without being kind 99.
     */
    public static void drawTargetHealth(Graphics2 g)
    {
        if (WorldScene.target == null || WorldScene.target.isMovable())
        {
            return;
        }
        if (WorldScene.target.name.length() <= 0 && WorldScene.target.getKind() != 99)
        {
            return;
        }
        int x = chatX - 2;
        int y = 4 + WorldScene.hudOffsetY;
        WorldScene.target.drawInfo(g, x, y);
    }

    /**
     * Draws a bar of width w and height h filled by value / max in colours picked by kind, then
     * draws its text in one of four modes; flip anchors the fill to the right edge.
     */
    public static void drawStatBar(Graphics2 g, byte kind, int value, int max, int x, int y, int textOffset, int h, int w, int mode, boolean flip, int extra, boolean flash)
    {
        int shown = value;
        // Mode 1 stores the value in tenths, so only the fill uses value / 10.
        if (mode == 1)
        {
            shown = value / 10;
        }
        int fill = -3145696;
        int back = -11325920;
        // Negative kinds change colour only for an absolute value of 2, and they always fill from
        // the left regardless of flip.
        if (kind < 0)
        {
            if (MathUtil.abs(kind) == 2)
            {
                fill = -14512428;
                back = -11970730;
            }
        } else if (kind == 2)
        {
            fill = -14512428;
            back = -11970730;
        } else if (kind == 3)
        {
            fill = -12990179;
            back = -15846905;
        } else if (kind == 99)
        {
            back = -3145696;
            fill = -14644472;
        } else if (kind == 100)
        {
            back = -14644472;
            fill = -13823279;
        } else if (kind == 101)
        {
            back = -13823279;
            fill = -15219243;
        } else if (kind == 102 || kind == 104)
        {
            back = -11523546;
            fill = -3145696;
        } else if (kind == 106)
        {
            back = -11524544;
            fill = -3145591;
        } else if (kind == 103)
        {
            fill = -10561537;
            back = -13848338;
            // Kind 103 also draws a 1 px outline around the bar.
            g.setColor(-16755238);
            g.fillRect(x - 1, y - 1, w + 2, h + 2);
        }
        g.setColor(back);
        g.fillRect(x, y, w, h);
        if (max > 0 && shown > 0)
        {
            int filled;
            // Above one million both sides are divided by 1000 first, so shown * w does not
            // overflow int; e.g. 3,000,000 of 5,000,000 at w 66 gives 3000 * 66 / 5000 = 39 px.
            if (max > 1000000)
            {
                filled = (((shown / 1000) * w) / (max / 1000));
            } else
            {
                filled = (shown * w) / max;
            }
            // Any positive value shows at least 1 px, and the fill never passes w.
            if (filled <= 0)
            {
                filled = 1;
            } else
            if (filled > w)
            {
                filled = w;
            }
            // The extra amount is drawn as a black segment under the fill, only for maxima under
            // one million.
            if (extra > 0 && max < 1000000)
            {
                int extraW;
                if ((extraW = (extra * w) / max) <= 0)
                {
                    extraW = 1;
                } else if (extraW > w)
                {
                    extraW = w;
                }
                g.setColor(0);
                if (!flip)
                {
                    g.fillRect(x, y, extraW, h);
                } else
                {
                    g.fillRect((x + w) - extraW, y, extraW, h);
                }
            }
            g.setColor(fill);
            if (kind < 0)
            {
                g.fillRect(x, y, filled, h);
            } else if (!flip)
            {
                g.fillRect(x, y, filled, h);
            } else
            {
                g.fillRect((x + w) - filled, y, filled, h);
            }
            // Stripes appear only above 8 filled units and only where the whole stripe group fits
            // inside the fill.
            if (flash && shown > flashColorsA.length << 1)
            {
                if (kind == 1)
                {
                    if (flashOffsetA + (flashColorsA.length << 1) - 1 <= filled)
                    {
                        for (int i = 0; i < flashColorsA.length; i++)
                        {
                            g.setColor(flashColorsA[i]);
                            int segW = 2;
                            if (i == flashColorsA.length - 1)
                            {
                                segW = 1;
                            }
                            g.fillRect(x + (i << 1) + flashOffsetA, y, segW, h);
                        }

                    }
                    // The group moves 2 px per draw and restarts at 0 once its 8 px would pass the
                    // bar width.
                    if ((flashOffsetA += 2) + (flashColorsA.length << 1) > w)
                    {
                        flashOffsetA = 0;
                    }
                } else
                {
                    if (flashOffsetB + (flashColorsB.length << 1) - 1 <= filled)
                    {
                        for (int i = 0; i < flashColorsB.length; i++)
                        {
                            g.setColor(flashColorsB[i]);
                            int segW = 2;
                            if (i == flashColorsB.length - 1)
                            {
                                segW = 1;
                            }
                            g.fillRect(x + (i << 1) + flashOffsetB, y, segW, h);
                        }

                    }
                    if ((flashOffsetB += 2) + (flashColorsB.length << 1) > w)
                    {
                        flashOffsetB = 0;
                    }
                }
            }
        }
        String s1 = (new StringBuilder()).append(max).toString();
        String s2 = (new StringBuilder()).append(value).toString();
        // Shortens the maximum: e.g. 2,500,000 becomes "2,5M", 1,200,000,000 becomes "1,2B" and
        // 250,000 becomes "250k".
        if (max >= 1000000000)
        {
            s1 = (new StringBuilder(String.valueOf(max / 1000000000))).append(",").append((max % 1000000000) / 100000000).append("B").toString();
        } else if (max > 1000000)
        {
            s1 = (new StringBuilder(String.valueOf(max / 1000000))).append(",").append((max % 1000000) / 100000).append("M").toString();
        } else if (max >= 100000)
        {
            s1 = (new StringBuilder(String.valueOf(max / 1000))).append("k").toString();
        }
        if (value >= 100000)
        {
            s2 = (new StringBuilder(String.valueOf(value / 1000))).append("k").toString();
        }
        if (mode == 0)
        {
            TextRenderer.fontNumber.drawText(g, (new StringBuilder(String.valueOf(s2))).append("/").append(s1).toString(), x + w / 2, (y - 1 + textOffset) + (h - 9) / 2, 2);
        } else
        if (mode == 1)
        {
            TextRenderer.fontNumber.drawText(g, Card.formatValue(value, (byte)1), x + w / 2, (y - 1 + textOffset) + (h - 9) / 2, 2);
        }
        // Mode 2 centres the outlined text 10 px left of the bar centre; kind 104 puts a black box
        // sized to the text behind it.
        if (mode == 2)
        {
            if (kind == 104)
            {
                int textW = TextRenderer.fontMeasure.measureText((new StringBuilder(String.valueOf(s2))).append("/").append(s1).toString()) + 4;
                g.setColor(0);
                g.fillRect((x + w / 2 - 10) - textW / 2, (y - 1 + textOffset) + (h - 9) / 2, textW, 11);
            }
            Painter2.drawOutlinedText(g, (new StringBuilder(String.valueOf(s2))).append("/").append(s1).toString(), (x + w / 2) - 10, (y - 1 + textOffset) + (h - 9) / 2, 2, (byte)0);
            return;
        }
        if (mode == 3)
        {
            Painter2.drawOutlinedText(g, (new StringBuilder(String.valueOf(s2))).append("/").append(s1).toString(), x + w / 2, (y - 1 + textOffset) + (h - 9) / 2, 2, (byte)0);
        }
    }

    /**
     * Draws a gauge of 10 px cells, background first and fill on top, with flag selecting the
     * second pair of rows and a lighter border colour.
     */
    public static void drawGauge(Graphics2 g, int x, int y, int w, int value, int max, boolean flag)
    {
        int color = -5204871;
        int off = 0;
        if (flag)
        {
            color = -1319;
            off = 2;
        }
        g.setColor(color);
        g.fillRect(x - 1, y, w + 2, 12);
        // The last cell is cut to the remainder; e.g. w 45 gives four full cells and a 5 px one.
        for (int i = 0; i <= (w - 1) / 10; i++)
        {
            if (i < (w - 1) / 10)
            {
                Painter2.gaugeCells.draw(off + 0, x + i * 10, y, 0, 0, g);
                continue;
            }
            g.drawRegion(Painter2.gaugeCells.image, 0, off * 12, ((w - 1) % 10) + 1, 12, 0, x + i * 10, y, 0);
        }

        int filled;
        // max must not be zero, since the integer division would throw; a zero or negative value
        // still shows 1 px.
        if ((filled = (value * w) / max) <= 0)
        {
            filled = 1;
        } else if (filled > w)
        {
            filled = w;
        }
        for (int i = 0; i <= (filled - 1) / 10; i++)
        {
            if (i < (filled - 1) / 10)
            {
                Painter2.gaugeCells.draw(off + 1, x + i * 10, y, 0, 0, g);
                continue;
            }
            g.drawRegion(Painter2.gaugeCells.image, 0, 12 + off * 12, ((filled - 1) % 10) + 1, 12, 0, x + i * 10, y, 0);
        }

        TextRenderer.fontNumber.drawText(g, (new StringBuilder(String.valueOf(value))).append("/").append(max).toString(), x + w / 2, y, 2);
    }

    /**
     * Draws a fixed 100 px HP bar with a layered rounded border, and puts the value/max text
     * centred on it.
     */
    public static void drawHpBar(Graphics2 g, int value, int max, int x, int y, int unusedA, int unusedB, int unusedC)
    {
        g.setColor(-11775147);
        g.fillRect(x - 5, y + 1 + 15, 104, 10);
        g.fillRect(x - 2, y - 2 + 15, 98, 16);
        g.setColor(-14078674);
        g.fillRect(x - 4, y + 15, 102, 12);
        g.fillRect((x - 4) + 1, y + 14, 100, 1);
        g.fillRect((x - 4) + 1, y + 15 + 12, 100, 1);
        g.setColor(-13749709);
        g.fillRect((x - 4) + 1, y + 15, 100, 12);
        if (max > 0 && value > 0)
        {
            int filled;
            // The fill is a percentage of the 100 px interior, at least 1 px when value is
            // positive.
            if ((filled = (value * 100) / max) <= 0)
            {
                filled = 1;
            } else if (filled > 100)
            {
                filled = 100;
            }
            g.setColor(-6437568);
            g.fillRect((x - 4) + 1, y + 15, filled, 12);
        }
        g.setColor(-14078674);
        g.fillRect(x - 3, y + 12 + 3, 1, 1);
        g.fillRect(x - 3, y + 14 + 12, 1, 1);
        g.fillRect((x + 100) - 4, y + 12 + 3, 1, 1);
        g.fillRect((x + 100) - 4, y + 14 + 12, 1, 1);
        TextRenderer.fontTitle.drawText(g, (new StringBuilder(String.valueOf(value))).append("/").append(max).toString(), (x + 50) - 3, y + 15, 2);
    }

    /**
     * Handles one frame of pointer input: press decay, target list taps, menu buttons, the target
     * corner, the skill slots, and then tap-to-move or the direction pad.
     */
    public final void tick()
    {
        if (pressTimer > 0)
        {
            pressTimer--;
        }
        // Rows of the open target list are hit-tested at their resting x, screenWidth - 70,
        // starting at y 60.
        if (targetListTimer > 0 && GameCanvas.pointerReleased)
        {
            int rowH = GameCanvas.fontHeight + 8;
            for (int i = 0; i < targetList.size(); i++)
            {
                if (GameCanvas.isPointInRect(GameConfig.screenWidth - 70, 60 + rowH * i, 70, rowH))
                {
                    GameCanvas.pointerReleased = false;
                    Creature2 picked;
                    if ((picked = (Creature2)targetList.get(i)) != null && !picked.isMovable())
                    {
                        WorldScene.target = picked;
                        picked.onSpawn();
                        pathFlag = true;
                        targetListTimer = 0;
                    }
                    break;
                }
            }

        }
        // UI mode 3 handles only the press timer and the target list.
        if (GameData.uiMode == 3)
        {
            return;
        }
        GameHud self = this;
        inputAllowed = true;
        for (int i = 0; i < menuSlots.length; i++)
        {
            // The enlarged hit box adds 2 px on each side; a release runs the action, while a
            // press or drag only shows the pressed row.
            if ((i != 2 || !GameCanvas.map.hasAllowedTerrain() || reservedTicks > 0) && (i != 5 || WorldScene.gameState.companionInfo != null) && GameCanvas.isPointInRect(menuSlots[i][0] - 2, menuSlots[i][1] - 2, menuSizes[i][0] + 4, menuSizes[i][1] + 4))
            {
                if (GameCanvas.pointerReleased)
                {
                    GameCanvas.pointerReleased = false;
                    self.handleAction(i);
                    inputAllowed = false;
                    break;
                }
                if (GameCanvas.pointerPressed || GameCanvas.pointerDragged)
                {
                    pendingKey = i + 100;
                    pressTimer = 3;
                    break;
                }
            }
        }

        // The menu base opens the chat through action 7 and shows as pressed under code 106.
        if (GameCanvas.isPointInRect(menuBaseX, menuBaseY - 3, 22, 22))
        {
            if (GameCanvas.pointerReleased)
            {
                GameCanvas.pointerReleased = false;
                self.handleAction(7);
                inputAllowed = false;
            } else if (GameCanvas.pointerPressed || GameCanvas.pointerDragged)
            {
                pendingKey = 106;
                pressTimer = 3;
            }
        }
        if (GameCanvas.isPointInRect(buttonX, buttonY - 3, 22, 22) && GameCanvas.pointerReleased)
        {
            GameCanvas.pointerReleased = false;
            self.handleAction(6);
            inputAllowed = false;
        }
        // Tapping the top-right corner re-runs onSpawn on a target of team 0 or 2.
        if (GameCanvas.wasTapped(GameConfig.screenWidth - 74, 0, 74, 40) && WorldScene.target != null)
        {
            if (WorldScene.target.teamId == 0 || WorldScene.target.teamId == 2)
            {
                GameCanvas.pointerReleased = false;
                WorldScene.target.onSpawn();
            }
        }
        if (inputAllowed)
        {
            // Slots respond only while no set switch is animating.
            if (self.shiftTimer == 0)
            {
                for (int i = 0; i < actionSlots.length; i++)
                {
                    if (GameCanvas.isPointInRect(actionSlots[i][0] - slotSize / 2, actionSlots[i][1] - slotSize / 2, slotSize, slotSize))
                    {
                        if (GameCanvas.pointerReleased)
                        {
                            SkillSlot slot;
                            // Using an active, non-passive item with no target first asks the game
                            // state to pick one.
                            if (WorldScene.target == null && (slot = Player.skills[Player.activeSet][i]).currentItem != null && !slot.currentItem.passive)
                            {
                                WorldScene.gameState.autoTarget(true);
                            }
                            Player.rotation = i;
                            WorldScene.gameState.useSkill(i);
                            break;
                        }
                        if (GameCanvas.pointerPressed || GameCanvas.pointerDragged)
                        {
                            pendingKey = slotNumbers[i];
                            pressTimer = 3;
                        }
                    }
                }

            }
            if (layoutMode == 1)
            {
                if (!Player.paused)
                {
                    int px = GameCanvas.pointerX + Camera.camera.offsetX;
                    int py = GameCanvas.pointerY + Camera.camera.offsetY;
                    Creature2 picked = null;
                    if (GameCanvas.pointerReleased && self.pathDelay == 0)
                    {
                        self.attackQueued = false;
                        // Units are picked only within sightRange - 15 of the player, or in action
                        // state 4.
                        if (Creature2.distanceBetween(px, py, WorldScene.gameState.posX, WorldScene.gameState.posY) <= Player.sightRange - 15 || WorldScene.gameState.actionState == 4)
                        {
                            picked = self.pickTarget(px, py);
                        }
                        if (picked != null && picked.teamId != 1)
                        {
                            Player.setBlocking(false);
                        }
                        if (picked != null)
                        {
                            WorldScene.target = picked;
                            // A target in sight range starts an interaction at once, consumes the
                            // tap and cancels any pending path.
                            if (Creature2.distanceBetween(picked.posX, picked.posY, WorldScene.gameState.posX, WorldScene.gameState.posY) <= Player.sightRange && WorldScene.gameState.actionState != 4)
                            {
                                GameCanvas.pointerReleased = false;
                                WorldScene.target.onStart();
                                pathFlag = true;
                                // Team 1 targets and attackable targets also get a timed bullet,
                                // and attackQueued keeps the follow state when the path is handed
                                // over.
                                if (WorldScene.target.teamId == 1 || WorldScene.gameState.canAttack(WorldScene.target))
                                {
                                    WorldScene.spawnTimedBullet((short)24, 0, WorldScene.target.posX, WorldScene.target.posY, WorldScene.target.typeId, WorldScene.target.teamId, (byte)0, null);
                                    self.attackQueued = true;
                                }
                                self.path = null;
                            }
                        }
                        int walkable;
                        // A walkableAt result of -1 or 1 counts as blocked.
                        if ((walkable = GameCanvas.map.walkableAt(px, py)) == -1 || walkable == 1)
                        {
                            // probe a row of three tiles next to the tapped point for a walkable one
                            int baseX = px - 24;
                            int baseY = py + 24;
                            // The probe row sits 24 px below the tap, or 24 px above it near the
                            // bottom of the map, and tests x - 24, x and x + 24.
                            if (py + Camera.camera.offsetY > GameCanvas.map.pixelHeight - 140)
                            {
                                baseY = py - 24;
                            }
                            for (int i = 0; i < 3; i++)
                            {
                                int probe;
                                if ((probe = GameCanvas.map.walkableAt(baseX + i * 24, baseY)) != -1 && probe != 1)
                                {
                                    px = baseX + i * 24;
                                    py = baseY;
                                    walkable = GameCanvas.map.walkableAt(px, py);
                                    break;
                                }
                            }

                        }
                        if (walkable != -1 && walkable != 1 && WorldScene.gameState.actionState != 4)
                        {
                            // The starting direction is 2 when the tap is right of the player, and
                            // 0 otherwise.
                            if (px > WorldScene.gameState.posX)
                            {
                                self.pathDirection = 2;
                            } else
                            {
                                self.pathDirection = 0;
                            }
                            // Searches from the tapped tile to the player's tile with a limit of
                            // 100; a longer result is dropped.
                            self.path = GameCanvas.map.findPath(px / GameData.tileSize, py / GameData.tileSize, WorldScene.gameState.posX / GameData.tileSize, WorldScene.gameState.posY / GameData.tileSize, 100, WorldScene.gameState);
                            self.targetTapX = px;
                            self.targetTapY = py;
                            if (self.path != null && self.path.length > 100)
                            {
                                self.path = null;
                            }
                            // The tap tick lowers pathDelay to 1, and the next tick hands the path
                            // over, so a path starts one tick after the tap.
                            self.pathDelay = 2;
                        } else
                        {
                            self.path = null;
                            // A blocked tap is consumed only when the target list is open.
                            if (targetList.size() > 0)
                            {
                                GameCanvas.pointerReleased = false;
                            }
                        }
                    }
                    if (self.pathDelay > 0)
                    {
                        if (self.pathDelay == 1 && self.path != null && WorldScene.gameState.actionState != 4 && WorldScene.gameState.actionState != 2)
                        {
                            // Resets the step counters and anchors the target at the current
                            // position before the new path replaces the old one; pathState 2 marks
                            // that an earlier path existed.
                            WorldScene.gameState.moveStep = 0;
                            WorldScene.gameState.moveTick = 0;
                            WorldScene.gameState.targetX = WorldScene.gameState.posX;
                            WorldScene.gameState.targetY = WorldScene.gameState.posY;
                            if (WorldScene.gameState.path != null)
                            {
                                WorldScene.gameState.pathState = 2;
                            }
                            WorldScene.gameState.path = self.path;
                            WorldScene.gameState.moveDir = self.pathDirection;
                            // Restarts the 10-frame flash at the tapped point.
                            effectX = self.targetTapX;
                            effectY = self.targetTapY;
                            effectFrame = 0;
                            self.path = null;
                            // A plain walk drops blocking, pathFlag and any follow target.
                            if (!self.attackQueued)
                            {
                                Player.setBlocking(false);
                                if (pathFlag)
                                {
                                    pathFlag = false;
                                }
                                if (WorldScene.gameState.followTarget != null)
                                {
                                    WorldScene.gameState.followTarget = null;
                                }
                            }
                            GameCanvas.pointerReleased = false;
                        }
                        self.pathDelay--;
                    }
                    updateCameraTarget();
                }
                return;
            }
            if (layoutMode == 0)
            {
                // The pad accepts presses in a square 4 * moveOffset wide around its centre (120
                // px with offset 30).
                if ((GameCanvas.pointerPressed || GameCanvas.pointerDragged) && GameCanvas.isPointerDownIn(moveCenterX - 2 * moveOffset, moveCenterY - 2 * moveOffset, moveOffset << 2, moveOffset << 2))
                {
                    int angle;
                    int dir;
                    // The angle sectors bounded at 45, 135, 225 and 315 select direction 3, 0, 2
                    // and otherwise 1, and each direction is then mapped to its numpad key.
                    if ((angle = MathUtil.atan2(GameCanvas.pointerX - moveCenterX, GameCanvas.pointerY - moveCenterY)) > 45 && angle <= 135)
                    {
                        dir = 3;
                    } else if (angle > 135 && angle <= 225)
                    {
                        dir = 0;
                    } else if (angle > 225 && angle <= 315)
                    {
                        dir = 2;
                    } else
                    {
                        dir = 1;
                    }
                    // All keys are cleared first, so only the chosen direction is held while the
                    // finger stays on the pad.
                    GameCanvas.clearKeys();
                    GameCanvas.pointerPressed = true;
                    GameCanvas.pointerReleased = false;
                    pendingKey = self.numpadKeys[dir];
                    GameCanvas.keyDown[pendingKey] = true;
                    pressTimer = 3;
                    Player.setBlocking(false);
                    if (WorldScene.gameState.followTarget != null)
                    {
                        WorldScene.gameState.followTarget = null;
                    }
                }
                Creature2 picked;
                // Taps outside the 100 x 100 pad area try to pick a target at the tapped world
                // point.
                if (GameCanvas.pointerReleased && !GameCanvas.isPointerIn(moveCenterX - 50, moveCenterY - 50, 100, 100) && (picked = self.pickTarget(GameCanvas.pointerX + Camera.camera.offsetX, GameCanvas.pointerY + Camera.camera.offsetY)) != null)
                {
                    WorldScene.target = picked;
                    picked.onStart();
                }
                return;
            }
        }
    }

    public final void onResume()
    {
        updateCameraTarget();
    }

    /**
     * On the playerInfo screen, turns a drag into a camera pan offset and records the camera
     * anchor when the press starts.
     */
    private static void updateCameraTarget()
    {
        if (GameCanvas.currentScreen == GameCanvas.playerInfo)
        {
            if (GameCanvas.pointerDragged)
            {
                // Panning starts once the drag passes 48 px on either axis.
                if (!WorldScene.panning && (MathUtil.abs(GameCanvas.pointerX - GameCanvas.pressX) > 48 || MathUtil.abs(GameCanvas.pointerY - GameCanvas.pressY) > 48))
                {
                    WorldScene.panning = true;
                }
                WorldScene.dragOffsetX = GameCanvas.pointerX - GameCanvas.pressX;
                WorldScene.dragOffsetY = GameCanvas.pointerY - GameCanvas.pressY;
                WorldScene.dragTimer = 40;
                return;
            }
            if (GameCanvas.pointerPressed)
            {
                WorldScene.anchorX = Camera.camera.offsetX;
                WorldScene.anchorY = Camera.camera.offsetY;
                WorldScene.dragOffsetX = 0;
                WorldScene.dragOffsetY = 0;
            }
        }
    }

    /**
     * Runs the action for a button index: 0 to 5 match menuSlots, 6 is the toggle button and 7 is
     * the menu base.
     */
    public final void handleAction(int index)
    {
        switch (index)
        {
        case 0: // '\0'
            GameCanvas.playerInfo.retreatButton.press();
            return;

        case 1: // '\001'
            GameCanvas.playerInfo.friendButton.press();
            return;

        case 2: // '\002'
            // A set switch starts only when none is running, the game is not paused and the action
            // state is not 4.
            if (shiftTimer <= 0 && !Player.paused && WorldScene.gameState.actionState != 4)
            {
                shiftTimer = 1;
                if (GameCanvas.touchMode && layoutMode != 1)
                {
                    for (int i = 0; i < slotOffsets.length; i++)
                    {
                        // Offsets are scaled so that shiftTimer / 100 moves 40% of the gap to the
                        // edge per frame; e.g. width 240 and slot x 205 give 35 * 40 = 1400, which
                        // is 14 px per step.
                        slotOffsets[i][0] = ((GameConfig.screenWidth - actionSlots[i][0]) * 200) / shiftDuration;
                        slotOffsets[i][1] = 0;
                    }

                } else
                {
                    for (int i = 0; i < slotOffsets.length; i++)
                    {
                        slotOffsets[i][0] = 0;
                        slotOffsets[i][1] = ((GameConfig.screenHeight - actionSlots[i][1]) * 200) / shiftDuration;
                    }

                }
                // Releases held keys, so the switch does not leave a direction or skill key
                // pressed.
                GameCanvas.releaseKeys();
                return;
            }
            break;

        case 3: // '\003'
            GameCanvas.playerInfo.menuButton.press();
            return;

        case 4: // '\004'
            SideMenu.layoutByMode().handleDrag();
            return;

        case 5: // '\005'
            GameCanvas.playerInfo.partyButton.press();
            return;

        case 6: // '\006'
            // Hiding always works, but reopening while groupId is -1 shows the quit prompt banner
            // and keeps the menu hidden.
            if (!showMenu && Player.groupId == -1)
            {
                showBanner(Strings.promptQuit, TextRenderer.fontLabel);
                return;
            }
            showMenu = !showMenu;
            break;

        case 7: // '\007'
            GameCanvas.chatPanel.enterFrom(GameCanvas.playerInfo);
            return;

        default:
            break;
        }
    }

    /**
     * Runs the same side-menu drag handling as button 4.
     */
    public static void stopAll()
    {
        SideMenu.layoutByMode().handleDrag();
    }

    /**
     * Places the five skill slots, their mirrored start points and the cooldown label spots for
     * the current mode, then sets the combo row centre.
     */
    public static void updateLayoutPositions()
    {
        if (!GameCanvas.touchMode)
        {
            // In key mode the five slots form a row of 24 px steps from halfWidth - 48, and the
            // mirror is taken across the bottom; e.g. at height 320 a slot at y 300 starts from
            // 340.
            startX = GameConfig.halfWidth - 48;
            startY = GameConfig.screenHeight - GameCanvas.softkeyHeight - 5;
            for (int i = 0; i < actionSlots.length; i++)
            {
                actionSlots[i][0] = startX + i * slotSize;
                actionSlots[i][1] = startY;
                altSlots[i][0] = actionSlots[i][0];
                altSlots[i][1] = (GameConfig.screenHeight << 1) - actionSlots[i][1];
                slotLabelPos[i][0] = startX + i * slotSize;
                slotLabelPos[i][1] = startY - slotSize;
            }

        } else
        if (layoutMode == 0)
        {
            startX = GameConfig.screenWidth - 35;
            startY = GameConfig.screenHeight - 50;
            // Slot 2 sits at the corner centre, and the other four lie on a 50 px circle at 285,
            // 240, 195 and 150; MathUtil results are divided by 1000 to get pixels.
            int angle = arcStart;
            for (int i = 0; i < actionSlots.length; i++)
            {
                if (i == 2)
                {
                    actionSlots[i][0] = startX;
                    actionSlots[i][1] = startY;
                } else
                {
                    actionSlots[i][0] = startX + MathUtil.cos(MathUtil.normalizeAngle(angle)) * arcRadius / 1000;
                    actionSlots[i][1] = startY + MathUtil.sin(MathUtil.normalizeAngle(angle)) * arcRadius / 1000;
                    angle -= 45;
                }
                altSlots[i][0] = (GameConfig.screenWidth << 1) - actionSlots[i][0];
                altSlots[i][1] = actionSlots[i][1];
            }

            // In layout 0 the cooldown labels form a column at the left edge, slotSize apart from
            // y 80.
            startX = slotSize / 2;
            startY = 80;
            for (int i = 0; i < actionSlots.length; i++)
            {
                slotLabelPos[i][0] = startX;
                slotLabelPos[i][1] = startY + i * slotSize;
            }

        } else
        if (layoutMode == 1)
        {
            // In layout 1 the row is right-aligned; with 32 px slots the centres run from
            // screenWidth - 176 to screenWidth - 48.
            startX = (GameConfig.screenWidth - slotSize * 5) - slotSize / 2;
            startY = GameConfig.screenHeight - 24;
            for (int i = 0; i < actionSlots.length; i++)
            {
                actionSlots[i][0] = startX + i * slotSize;
                actionSlots[i][1] = startY;
                altSlots[i][0] = actionSlots[i][0];
                altSlots[i][1] = (GameConfig.screenHeight << 1) - actionSlots[i][1];
                slotLabelPos[i][0] = startX + i * slotSize;
                slotLabelPos[i][1] = startY - slotSize;
            }

        }
        centerY = barHeight + 40;
        centerX = GameConfig.screenWidth / 2;
    }

    /**
     * Moves buttons 2 and 3 and the toggle button vertically for the current layoutMode; modes
     * other than 0 and 1 leave them unchanged.
     */
    public static void updateMoveSlots()
    {
        if (layoutMode == 1)
        {
            menuSlots[2][1] = GameConfig.screenHeight - 37;
            menuSlots[3][1] = GameConfig.screenHeight - 67;
            buttonY = GameConfig.screenHeight - 92;
            return;
        }
        if (layoutMode == 0)
        {
            menuSlots[2][1] = GameConfig.screenHeight - 30;
            menuSlots[3][1] = GameConfig.screenHeight - 145;
            buttonY = GameConfig.screenHeight - 170;
        }
    }

    /**
     * Returns the unit nearest to a world point within pickRange, filling targetList with
     * candidates for manual choice, and may return null so that the list is used instead.
     */
    private Creature2 pickTarget(int x, int y)
    {
        Creature2 best = null;
        targetList.clear();
        int range = pickRange;
        for (int i = 0; i < WorldScene.units.size(); i++)
        {
            Creature2 cand;
            int dist;
            // Distances are measured to the unit's mid-height; the player itself, movable units,
            // team 10, and team 1 units in state 4 are skipped.
            if ((cand = (Creature2)WorldScene.units.get(i)) != null && cand != WorldScene.gameState && !cand.isMovable() && cand.teamId != 10 && (cand.actionState != 4 || cand.teamId != 1) && (dist = Creature2.distanceBetween(x, y, cand.posX, cand.posY - cand.hitHeight / 2)) <= pickRange)
            {
                if (best == null)
                {
                    best = cand;
                    range = dist;
                } else if (best.zoneId != 1 && dist < range && best.teamId != 2)
                {
                    best = cand;
                    range = dist;
                }
                if (cand.teamId != 1 && !WorldScene.gameState.canAttack(cand) && (cand.teamId == 0 || best.teamId == 2))
                {
                    if (cand.teamId == 2)
                    {
                        targetList.insert(cand, 0);
                    } else
                    if (targetList.size() < 5)
                    {
                        targetList.add(cand);
                    }
                }
                // When units are not allowed, a zone-1 candidate becomes the result regardless of
                // distance.
                if (!WorldScene.allowUnits && cand.zoneId == 1)
                {
                    best = cand;
                }
            }
        }

        // A non-empty list slides in from the right edge for 80 ticks.
        if (targetList.size() > 0)
        {
            listX = GameConfig.screenWidth;
            listSpeed = 0;
            targetListTimer = 80;
            // With more than one listed choice, no party and no zone-1 best, the direct pick is
            // dropped so the player chooses from the list.
            if (targetList.size() > 1 && WorldScene.gameState.partyId == -1 && best != null && best.zoneId != 1)
            {
                best = null;
            }
        }
        return best;
    }

    /**
     * Adds a card to teamA after removing any card with the same type and value; a null card is
     * ignored.
     */
    public static void addCard(Card card)
    {
        if (card == null)
        {
            return;
        }
        int i;
        for (i = 0; i < teamA.size(); i++)
        {
            Card other;
            if ((other = (Card)teamA.get(i)).cardType == card.cardType && other.value == card.value)
            {
                teamA.remove(other);
                // Steps back so the entry shifted into the removed slot is checked too.
                i--;
            }
        }

        // Type-4 cards go to the front, so they are drawn in the first label spots.
        if (card.cardType == 4)
        {
            teamA.insert(card, 0);
            return;
        } else
        {
            teamA.add(card);
            return;
        }
    }

    public static void addNotify(ChatEntry entry)
    {
        teamB.add(entry);
    }

    /**
     * Draws the current chat notice sliding down from above the top edge, offset by hudOffsetY;
     * nothing is drawn while effects are off.
     */
    public static void drawNotice(Graphics2 g)
    {
        if (notifyEntry == null || !WorldScene.allowEffects)
        {
            return;
        } else
        {
            NotifyPanel.draw(g, GameConfig.halfWidth, (notifyY - NotifyPanel.height) + WorldScene.hudOffsetY, notifyEntry);
            return;
        }
    }

    /**
     * Draws the waypoints whose selected flag matches flag, stopping after the first active one.
     */
    public static void drawPanelList(Graphics2 g, boolean flag)
    {
        if (WorldScene.waypoints == null)
        {
            return;
        }
        for (int i = 0; i < WorldScene.waypoints.size(); i++)
        {
            TutorialHint item = (TutorialHint)WorldScene.waypoints.get(i);
            if (item.selected != flag)
            {
                continue;
            }
            item.draw(g);
            if (item.active)
            {
                break;
            }
        }

    }

    /**
     * Runs onShow on the waypoints in order, removing finished ones and stopping at the first
     * active one.
     */
    public static void updateMenuItems()
    {
        if (WorldScene.waypoints == null)
        {
            return;
        }
        for (int i = 0; i < WorldScene.waypoints.size(); i++)
        {
            TutorialHint item;
            (item = (TutorialHint)WorldScene.waypoints.get(i)).onShow();
            if (item.done)
            {
                WorldScene.waypoints.remove(item);
                continue;
            }
            if (item.active)
            {
                break;
            }
        }

    }

    /**
     * Moves the current chat notice through its timeline and then loads the next queued entry.
     */
    public static void updateNotify()
    {
        if (notifyEntry != null)
        {
            notifyTicks++;
            if (notifyTicks < notifyDuration)
            {
                // It slides in 6 px per tick up to NotifyPanel.height + 3; e.g. with height 30 it
                // stops at 33 after six ticks.
                if (notifyY < NotifyPanel.height + 3)
                {
                    notifyY += notifySpeed;
                    if (notifyY > NotifyPanel.height + 3)
                    {
                        notifyY = NotifyPanel.height + 3;
                    }
                }
            } else
            if (notifyY > 0)
            {
                notifyY -= notifySpeed;
            } else
            {
                notifyEntry = null;
            }
            // Tapping the notice opens its chat entry when one with the same name and kind exists,
            // and it dismisses the notice either way.
            if (GameCanvas.touchMode && GameCanvas.wasTapped(GameConfig.halfWidth - NotifyPanel.width / 2, notifyY - NotifyPanel.height, NotifyPanel.width, NotifyPanel.height))
            {
                GameCanvas.pointerReleased = false;
                ChatEntry entry;
                if ((entry = ChatEntry.findByName(notifyEntry.name, notifyEntry.kind)) != null)
                {
                    GameCanvas.chatPanel.selectedEntry = entry;
                    entry.activate();
                }
                notifyEntry = null;
            }
        }
        // The next entry is taken from the front of teamB only once the current one is gone.
        if (notifyEntry == null && teamB.size() > 0)
        {
            notifyEntry = (ChatEntry)teamB.get(0);
            notifyY = 0;
            notifyTicks = 0;
            teamB.removeAt(0);
        }
    }

    /**
     * Stacks the two info panels and the banner downward from barHeight; each panel pushes the
     * next one down by its height, its offset and 2 px.
     */
    public static void drawPanels(Graphics2 g)
    {
        int topY = barHeight;
        int leftX = panelX;
        if (pendingInfoA != null)
        {
            GameCanvas.resetClip(g);
            drawBarBody(g, leftX, topY + pendingInfoA.offsetX);
            g.drawRect(leftX, topY + pendingInfoA.offsetX, menuHeight, panelHeight);
            int iconOff = 0;
            // Labels with a colour index show a potion icon, and their text moves 18 px right to
            // make room for it.
            if (pendingInfoA.colorIndex >= 0)
            {
                leftX -= 10;
                PotionIcon icon;
                if ((icon = Potion.getIcon(pendingInfoA.colorIndex)) != null && icon.target != null)
                {
                    g.drawImage(icon.target, (leftX + menuHeight - pendingInfoA.fadeTimer) + 9, (topY + pendingInfoA.offsetX + panelHeight / 2) - 1, 3);
                }
                iconOff = 18;
            }
            if (GameCanvas.textShadow)
            {
                // Text starts at the right end of the panel and moves left as fadeTimer grows; the
                // shadow copy is drawn 1 px right and below.
                TextRenderer.fontBody.drawText(g, pendingInfoA.text, leftX + (menuHeight - pendingInfoA.fadeTimer) + 1 + iconOff, topY + pendingInfoA.offsetX + GameCanvas.fontHeight / 4 + 1, 0);
            }
            pendingInfoA.font.drawText(g, pendingInfoA.text, leftX + (menuHeight - pendingInfoA.fadeTimer) + iconOff, topY + pendingInfoA.offsetX + GameCanvas.fontHeight / 4, 0);
            topY += panelHeight + pendingInfoA.offsetX + 2;
        }
        if (pendingInfoB != null)
        {
            GameCanvas.resetClip(g);
            drawBarBody(g, leftX, topY + pendingInfoB.offsetX);
            g.drawRect(leftX, topY + pendingInfoB.offsetX, menuHeight, panelHeight);
            if (GameCanvas.textShadow)
            {
                TextRenderer.fontMeasure.drawText(g, pendingInfoB.text, leftX + (menuHeight - pendingInfoB.fadeTimer) + 1, topY + pendingInfoB.offsetX + GameCanvas.fontHeight / 4 + 1, 0);
            }
            pendingInfoB.font.drawText(g, pendingInfoB.text, leftX + (menuHeight - pendingInfoB.fadeTimer), topY + pendingInfoB.offsetX + GameCanvas.fontHeight / 4, 0);
            topY += panelHeight + pendingInfoB.offsetX + 2;
        }
        if (noticeLabel != null && !noticeLabel.finished)
        {
            int centerLeft = GameConfig.halfWidth;
            // The banner follows the panel to the right edge when the panel was moved there.
            if (panelMoved)
            {
                centerLeft = GameConfig.screenWidth - noticeWidth / 2 - 4;
            }
            GameCanvas.resetClip(g);
            drawBannerFrame(g, centerLeft, topY + noticeLabel.offsetX, noticeWidth);
            g.drawRect(centerLeft - noticeWidth / 2, topY + noticeLabel.offsetX, noticeWidth, panelHeight);
            if (GameCanvas.textShadow)
            {
                Painter2.drawShadowText(g, noticeLabel.text, centerLeft + 1, topY + noticeLabel.offsetX + GameCanvas.fontHeight / 4 + noticeTicks, 2, 0);
            } else
            {
                noticeLabel.font.drawText(g, noticeLabel.text, centerLeft, topY + noticeLabel.offsetX + GameCanvas.fontHeight / 4 + noticeTicks, 2);
            }
        }
        GameCanvas.resetClip(g);
    }

    /**
     * Treats barFrame as 140 px wide: wider panels draw it whole and then append a cut copy for
     * the rest.
     */
    private static void drawBarBody(Graphics2 g, int x, int y)
    {
        if (menuHeight > 140)
        {
            g.drawImage(barFrame, x, y, 0);
            g.drawRegion(barFrame, 0, 0, menuHeight - 140, 20, 0, x + 140, y, 0);
            return;
        } else
        {
            g.drawRegion(barFrame, 0, 0, menuHeight, 20, 0, x, y, 0);
            return;
        }
    }

    /**
     * Same as drawBarBody but centred on x, and the two-piece form is used only for widths from
     * 141 to 280.
     */
    public static void drawBannerFrame(Graphics2 g, int x, int y, int w)
    {
        if (w > 140 && w <= 280)
        {
            g.drawImage(barFrame, x - w / 2, y, 0);
            g.drawRegion(barFrame, 0, 0, w - 140, 20, 0, (x - w / 2) + 140, y, 0);
            return;
        } else
        {
            g.drawRegion(barFrame, 0, 0, w, 20, 0, x - w / 2, y, 0);
            return;
        }
    }

    /**
     * Fills a free info panel from teamC, or advances an occupied one and frees it once finished;
     * each label shown is also written to the message log.
     */
    public static void updatePanels()
    {
        if (pendingInfoA == null)
        {
            int i = 0;
            while (i < teamC.size())
            {
                FloatingLabel label;
                // Panel A takes the first label of kind 1 or 2, and panel B the first of kind 0;
                // other kinds stay queued.
                if ((label = (FloatingLabel)teamC.get(i)).kind != 1 && label.kind != 2)
                {
                    i++;
                    continue;
                }
                (pendingInfoA = new FloatingLabel(label.text, label.kind)).setFont(label.font);
                pendingInfoA.colorIndex = label.colorIndex;
                GameCanvas.messageLog.addMessage(Strings.systemTag, "", label.text, (byte)1, false);
                teamC.remove(label);
                break;
            }
        } else
        {
            pendingInfoA.update();
            if (pendingInfoA.finished)
            {
                pendingInfoA = null;
            }
        }
        if (pendingInfoB == null)
        {
            for (int i = 0; i < teamC.size(); i++)
            {
                FloatingLabel label;
                if ((label = (FloatingLabel)teamC.get(i)).kind == 0)
                {
                    (pendingInfoB = new FloatingLabel(label.text, label.kind)).setFont(label.font);
                    GameCanvas.messageLog.addMessage(Strings.systemTag, "", label.text, (byte)1, false);
                    teamC.remove(label);
                    break;
                }
            }
        } else
        {
            pendingInfoB.update();
            if (pendingInfoB.finished)
            {
                pendingInfoB = null;
            }
        }
        // Advances the banner and its drop-in offset until the label reports finished.
        if (noticeLabel != null && !noticeLabel.finished)
        {
            noticeLabel.update();
            if (noticeTicks > 0)
            {
                noticeTicks -= 2;
            }
        }
    }

    /**
     * Kind-2 labels jump to the front of the queue, and all others wait at the end.
     */
    public static void addInfo(FloatingLabel label)
    {
        if (label.kind == 2)
        {
            teamC.insert(label, 0);
            return;
        }
        teamC.add(label);
    }

    /**
     * Puts text in the banner, restarts its 20 px drop-in and sizes its frame to the text plus 4
     * px.
     */
    public static void showBanner(String text, TextRenderer font)
    {
        noticeLabel.text = text;
        noticeLabel.setFont(font);
        noticeTicks = 20;
        noticeWidth = noticeLabel.font.measureText(noticeLabel.text) + 4;
    }

    /**
     * Draws the menu base button, the unread count and, on touch screens, the show-menu toggle.
     */
    public static void drawMenuButtons(Graphics2 g, int x, int y)
    {
        int pressed = 0;
        if (pressTimer > 0 && pendingKey == 106)
        {
            pressed = 1;
        }
        int bx = menuBaseX + x;
        int by = menuBaseY + y;
        if (GameCanvas.touchMode)
        {
            // The pressed look comes from the row 16 px down in the sheet.
            g.drawRegion(Painter2.menuButtons, 0, pressed << 4, 22, 16, 0, bx, by + pvpTimerA.offset, 0);
        } else
        {
            g.drawImage(Painter2.menuButtons, bx, by + pvpTimerA.offset, 0);
        }
        if (!GameCanvas.touchMode && GameCanvas.currentScreen == GameCanvas.playerInfo)
        {
            g.drawImage(Painter2.badgeIcon, badgeX, badgeY, 0);
        }
        if (WorldScene.unreadCount > 0)
        {
            int dx = -3;
            if (GameCanvas.touchMode)
            {
                dx = 0;
            }
            String s1 = (new StringBuilder()).append(WorldScene.unreadCount).toString();
            // Counts above 9 are shown as "9+".
            if (WorldScene.unreadCount > 9)
            {
                s1 = "9+";
            }
            TextRenderer.fontMeasure.drawText(g, s1, bx + dx, by + pvpTimerA.offset + 2, 2);
        }
        if (GameCanvas.touchMode && GameCanvas.currentScreen == GameCanvas.playerInfo)
        {
            // Frame 0 means hidden; while shown, frame 1 appears for 7 of every 12 frames,
            // alternating with frame 2.
            int frame = 2;
            if (!showMenu)
            {
                frame = 0;
            } else if (GameCanvas.frameCount % 12 < 7)
            {
                frame = 1;
            }
            Painter2.toggleSprite.draw(frame, buttonX, buttonY, 0, 0, g);
        }
    }

    /**
     * Moves each bobbing offset only while its badge is visible.
     */
    public static void updateBadges()
    {
        if (WorldScene.unreadCount > 0)
        {
            pvpTimerA.update();
        }
        if (MailNotice.visible)
        {
            pvpTimerB.update();
        }
    }

    /**
     * The tap flash lasts 10 frames and is drawn with sprite frames 0 to 4.
     */
    public static void advanceFlash()
    {
        if (effectFrame < 10)
        {
            effectFrame++;
        }
    }

    public static void drawFlash(Graphics2 g)
    {
        if (effectFrame < 10 && Painter2.flashSprite != null)
        {
            Painter2.flashSprite.draw(effectFrame / 2, effectX, effectY, 0, 3, g);
        }
    }

    /**
     * Draws the top overlays: the small value bar, the PvP countdowns, the timed title banner and
     * the centred PvP effect image.
     */
    public final void drawTop(Graphics2 g)
    {
        if (pvpY >= 0)
        {
            g.setColor(-3426402);
            g.fillRect((GameConfig.screenWidth - 60) - 2, 77, 58, 12);
            drawStatBar(g, (byte)1, pvpX, pvpY, (GameConfig.screenWidth - 60) - 1, 78, 0, 10, 56, 0, false, 0, false);
        }
        if (timerPvpA.seconds > 0 || GameCanvas.map.terrain == 995 || GameCanvas.map.terrain == 997 || GameCanvas.map.terrain == 997)
        {
            Graphics2 gg = g;
            // Level 4 or terrain 995 uses the centred timer image; here y holds the horizontal
            // centre, shifted 8 px right unless viewMode is 1.
            if (timerPvpA.level == 4 || GameCanvas.map.terrain == 995)
            {
                int y = GameConfig.screenWidth / 2 + 8;
                if (WorldScene.viewMode == 1)
                {
                    y = GameConfig.screenWidth / 2;
                }
                if (GameConfig.screenWidth < 280)
                {
                    // Each timer image is loaded on the first frame and drawn from the next.
                    if (Painter2.smallTimerImage == null)
                    {
                        Painter2.smallTimerImage = SpriteImage.loadScaled("/interface/timepvpsmall.png");
                    } else
                    {
                        gg.drawImage(Painter2.smallTimerImage, y, 29, 3);
                        Painter2.drawColoredText(gg, String.valueOf(timerPvpA.rank), y - 21, 4 + timerHeight / 5, 2, 6, 7);
                        Painter2.drawColoredText(gg, String.valueOf(timerPvpA.count), y + 21, 4 + timerHeight / 5, 2, 1, 7);
                        timerPvpA.draw(gg, TextRenderer.fontNumber, y, 4 + timerHeight / 2 + timerHeight / 5 + 4 + 8, 2);
                    }
                } else
                if (Painter2.bigTimerImage == null)
                {
                    Painter2.bigTimerImage = SpriteImage.loadScaled("/interface/timepvp.png");
                } else
                {
                    gg.drawImage(Painter2.bigTimerImage, y, 27, 3);
                    Painter2.drawColoredText(gg, String.valueOf(timerPvpA.rank), y - 34, 7 + timerHeight / 5, 2, 6, 7);
                    Painter2.drawColoredText(gg, String.valueOf(timerPvpA.count), y + 34, 2 + timerHeight / 5 + 5, 2, 1, 7);
                    timerPvpA.draw(gg, TextRenderer.fontNumber, y, 2 + timerHeight / 2 + timerHeight / 5 + 4 + 4, 2);
                }
            } else
            {
                int bw = timerWidth;
                int y = 42;
                int amtX = GameConfig.screenWidth - bw / 2 - 3;
                // Level 2 draws a small box under the HUD offset, while other levels draw a panel
                // at y 42 near the right edge.
                if (timerPvpA.level == 2)
                {
                    amtX = GameConfig.screenWidth - 27;
                    y = 94 + WorldScene.hudOffsetY;
                    Painter2.drawBoxFrame(gg, (amtX - 27) - 2, y + 3, 54, 27);
                } else
                {
                    Painter2.drawPanelBackground(gg, (amtX - bw / 2) - 1, 42, bw, 32, (byte)1, 4);
                }
                TextRenderer.fontTitle.drawText(gg, timerPvpA.label, amtX, y + timerHeight / 5, 2);
                timerPvpA.draw(gg, TextRenderer.fontTitle, amtX, y + timerHeight / 2 + timerHeight / 5 + 4, 2);
            }
        }
        if (timerPvpB.seconds > 0)
        {
            Graphics2 gg = g;
            int bottom = 124 + WorldScene.hudOffsetY;
            int amtX = (GameConfig.screenWidth - 27) - 2;
            Painter2.drawBoxFrame(gg, amtX - 27, bottom + 3, 54, 27);
            TextRenderer.fontTitle.drawText(gg, timerPvpB.label, amtX, bottom + timerHeight / 5, 2);
            timerPvpB.draw(gg, TextRenderer.fontTitle, amtX, bottom + timerHeight / 2 + timerHeight / 5 + 4, 2);
        }
        // The title shows while titleY is positive and the player's level is above 1.
        if (titleY > 0 && WorldScene.gameState != null && WorldScene.gameState.level > 1)
        {
            Graphics2 gg = g;
            Painter2.drawBox(g, GameConfig.halfWidth - titleWidth / 2, titleY + WorldScene.hudOffsetY - 40, titleWidth, 40);
            Painter2.drawStyledText(gg, bannerText, GameConfig.halfWidth, titleY + WorldScene.hudOffsetY - 40 + GameCanvas.fontHeight / 2, 2, (byte)0);
            TextRenderer.fontNumber.drawText(gg, (new StringBuilder("- ")).append(Strings.hiddenName).append(" ").append(GameData.formatTime(GameData.eventTime)).append(" -").toString(), GameConfig.halfWidth, (titleY + WorldScene.hudOffsetY - 40) + GameCanvas.fontHeight * 3 / 2, 2);
        }
        if (pvpEffectType >= 0)
        {
            int x = GameConfig.halfWidth;
            Graphics2 gg = g;
            switch (pvpEffectType)
            {
            case 0: // '\0'
            case 2: // '\002'
            case 3: // '\003'
            case 4: // '\004'
                // Images are loaded on the first frame of an effect, which draws nothing that
                // frame.
                if (pvpImages == null)
                {
                    loadPvpImages();
                    return;
                } else
                {
                    gg.drawImage(pvpImages[pvpEffectType], x + slideX, 80 + slideY, 3);
                    return;
                }

            case 1: // '\001'
                if (pvpImages == null)
                {
                    loadPvpImages();
                    return;
                }
                int frameIdx;
                // The frame follows the remaining life; e.g. life 55 gives frame 3, and the last
                // 24 ticks show frame 0.
                if (pvpEffectLife >= 75)
                {
                    frameIdx = 5;
                } else if (pvpEffectLife >= 60)
                {
                    frameIdx = 4;
                } else if (pvpEffectLife >= 50)
                {
                    frameIdx = 3;
                } else if (pvpEffectLife >= 35)
                {
                    frameIdx = 2;
                } else if (pvpEffectLife >= 25)
                {
                    frameIdx = 1;
                } else
                {
                    frameIdx = 0;
                }
                gg.drawRegion(pvpImages[1], 0, frameIdx * 20, 20, 20, 0, x + slideX, 80 + slideY, 3);
                break;

            default:
                break;
            }
        }
    }

    /**
     * Ticks the countdowns, moves the title banner and advances the current PvP effect.
     */
    public static void updateEffects()
    {
        if (timerPvpA.seconds > 0)
        {
            timerPvpA.tick();
        }
        if (timerPvpB.seconds > 0)
        {
            timerPvpB.tick();
        }
        if (notifyTimer >= 0)
        {
            // The title holds at a fifth of the screen height (50 on compact screens) for 80
            // ticks.
            if (++notifyTimer <= 80)
            {
                titleY = GameConfig.screenHeight / 5;
                if (GameCanvas.compactScreen)
                {
                    titleY = 50;
                }
            } else
            {
                // From tick 80 its speed starts at 8 and drops by 2 per tick, so it dips down by
                // 12 px and then speeds upward until titleY reaches 0.
                titleSpeed -= 2;
                titleY += titleSpeed;
                if (titleY <= 0)
                {
                    notifyTimer = -1;
                }
            }
            if (notifyTimer == 80)
            {
                titleSpeed = 8;
            }
        }
        if (pvpEffectType >= 0)
        {
            effectTicks++;
            if (pvpEffectType == 0)
            {
                // Type 0 enters from the left at 50 px per tick (e.g. width 240: -120, -70, -20,
                // 0), holds, and leaves to the right after tick 20.
                if (effectTicks < 10)
                {
                    if (slideX < 0)
                    {
                        slideX += 50;
                        if (slideX > 0)
                        {
                            slideX = 0;
                        }
                    }
                } else
                if (effectTicks > 20 && slideX < GameConfig.screenWidth)
                {
                    slideX += 50;
                }
            } else
            if (pvpEffectType == 2)
            {
                // Type 2 enters from the right at 80 px per tick and leaves to the left at 50 px
                // after tick 20.
                if (effectTicks < 10)
                {
                    if (slideX > 0)
                    {
                        slideX -= 80;
                        if (slideX < 0)
                        {
                            slideX = 0;
                        }
                    }
                } else
                if (effectTicks > 20 && slideX > -GameConfig.screenWidth)
                {
                    slideX -= 50;
                }
            } else
            if (pvpEffectType == 3)
            {
                // Type 3 rises from below at 80 px per tick; type 4 drops from -80 at 10 px per
                // tick.
                if (effectTicks < 10)
                {
                    if (slideY > 0)
                    {
                        slideY -= 80;
                        if (slideY < 0)
                        {
                            slideY = 0;
                        }
                    }
                }
            } else
            if (pvpEffectType == 4 && effectTicks < 10 && slideY < 0)
            {
                slideY += 10;
                if (slideY > 0)
                {
                    slideY = 0;
                }
            }
            // The effect ends when its life, set by startPvpEffect, runs out.
            if (--pvpEffectLife <= 0)
            {
                pvpEffectType = -1;
            }
        }
    }

    /**
     * Draws the target list rows at listX, and keeps drawing while the timer is above -5 so the
     * list can slide out.
     */
    public static void drawTargetList(Graphics2 g)
    {
        if (targetListTimer <= -5)
        {
            return;
        }
        int rowH = GameCanvas.fontHeight + 8;
        for (int i = 0; i < targetList.size(); i++)
        {
            Creature2 cand = (Creature2)targetList.get(i);
            String name = cand.name;
            if (cand.getKind() == 99)
            {
                name = Strings.hiddenName;
            }
            // Names longer than 11 characters are cut to their first 10.
            if (name.length() > 11)
            {
                name = cand.name.substring(0, 10);
            }
            int frame = 1;
            if (cand.teamId == 2)
            {
                frame = 3;
            }
            int lx = listX;
            Painter2.drawPanelBackground(g, lx, 60 + rowH * i, 68, rowH - 4, (byte)frame, 4);
            // Kind-1 units that are not of move type 2 or 3 show a weapon icon, with the name
            // left-aligned after it.
            if (cand.getKind() != 1 || cand.moveType == 2 || cand.moveType == 3)
            {
                TextRenderer.fontNumber.drawText(g, name, lx + 35, 60 + GameCanvas.fontHeight / 4 + rowH * i, 2);
            } else
            {
                TextRenderer.fontNumber.drawText(g, name, lx + 21, 60 + GameCanvas.fontHeight / 4 + rowH * i, 0);
                cand.drawWeaponIcon(g, lx + 10, (60 + GameCanvas.fontHeight / 2) + rowH * i, 2);
            }
        }

    }

    /**
     * Slides the list in while the timer runs and out afterwards, speeding up by 10 px per tick;
     * e.g. from the edge it moves 10, 30 and 60 px and then snaps to screenWidth - 70.
     */
    public static void updateTargetList()
    {
        targetListTimer--;
        if (targetListTimer > 0)
        {
            if (listX > GameConfig.screenWidth - 70)
            {
                listSpeed += 10;
                listX -= listSpeed;
                if (listX < GameConfig.screenWidth - 70)
                {
                    listX = GameConfig.screenWidth - 70;
                    listSpeed = 0;
                }
            }
        } else
        if (listX < GameConfig.screenWidth)
        {
            listSpeed += 10;
            listX += listSpeed;
        }
    }

    /**
     * Starts a PvP effect and sets its life and entry offset: types 0 and 2 last 25 ticks, 3 and 4
     * last 60, and type 1 lasts 75.
     */
    public static void startPvpEffect(byte type)
    {
        pvpEffectType = type;
        slideY = 0;
        slideX = 0;
        effectTicks = 0;
        switch (pvpEffectType)
        {
        case 0: // '\0'
            pvpEffectLife = 25;
            slideX = -GameConfig.screenWidth / 2;
            return;

        case 2: // '\002'
            pvpEffectLife = 25;
            slideX = GameConfig.screenWidth / 2;
            return;

        case 3: // '\003'
            pvpEffectLife = 60;
            slideY = GameConfig.screenHeight - 80;
            return;

        case 4: // '\004'
            slideY = -80;
            pvpEffectLife = 60;
            return;

        case 1: // '\001'
            pvpEffectLife = 75;
            break;
        }
    }

    /**
     * Loads five effect images; with serverId 1, every image except index 1 uses the "_e" file.
     */
    private static void loadPvpImages()
    {
        pvpImages = new SpriteImage[5];
        for (int i = 0; i < pvpImages.length; i++)
        {
            if (i != 1 && GameCanvas.serverId == 1)
            {
                pvpImages[i] = SpriteImage.loadScaled((new StringBuilder("/interface/pvp")).append(i).append("_e.png").toString());
            } else
            {
                pvpImages[i] = SpriteImage.loadScaled((new StringBuilder("/interface/pvp")).append(i).append(".png").toString());
            }
        }

    }

    /**
     * Releases every image, table and list and zeroes the counters; cinitclone and layout must run
     * again before any draw or tick.
     */
    public static void clears()
    {
        moveImages = null;
        fireImages = null;
        otherImages = null;
        pvpImages = null;
        headerImage = null;
        tabImage = null;
        normalFrame = null;
        barFrame = null;
        infoImage = null;
        specialFrame = null;
        actionSlots = null;
        altSlots = null;
        moveSlots = null;
        menuSlots = null;
        menuSizes = null;
        slotOffsets = null;
        slotLabelPos = null;
        slotNumbers = null;
        moveCenterX = 0;
        moveCenterY = 0;
        pendingKey = 0;
        moveOffset = 0;
        pressTimer = 0;
        arcStart = 0;
        arcRadius = 0;
        chatX = 0;
        startX = 0;
        startY = 0;
        slotSize = 0;
        barHeight = 0;
        panelX = 0;
        panelHeight = 0;
        menuHeight = 0;
        centerX = 0;
        centerY = 0;
        slideX = 0;
        slideY = 0;
        pathFlag = false;
        layoutMode = 0;
        pvpEffectType = 0;
        pvpEffectLife = 0;
        inputAllowed = false;
        teamA = null;
        teamB = null;
        teamC = null;
        effectX = 0;
        effectY = 0;
        effectFrame = 0;
        timerPvpA = null;
        timerPvpB = null;
        panelMoved = false;
        reservedTicks = 0;
        slotPitch = 0;
        flyTicks = 0;
        highlightIndex = 0;
        spinTicks = 0;
        sequenceTick = 0;
        animIdle = false;
        hasStrikeA = false;
        hasStrikeB = false;
        flashColorsA = null;
        flashColorsB = null;
        barWidth = 0;
        innerPad = 0;
        slideFrames = 0;
        slideOffset = 0;
        reservedValue = 0;
        blinkIndex = 0;
        blinkUp = false;
        flashOffsetA = 0;
        flashOffsetB = 0;
        targetList = null;
        notifyY = 0;
        notifyTicks = 0;
        notifySpeed = 0;
        notifyDuration = 0;
        notifyEntry = null;
        pendingInfoB = null;
        pendingInfoA = null;
        noticeLabel = null;
        noticeWidth = 0;
        noticeTicks = 0;
        menuBaseX = 0;
        menuBaseY = 0;
        badgeX = 0;
        badgeY = 0;
        buttonX = 0;
        buttonY = 0;
        showMenu = false;
        pvpTimerA = null;
        pvpTimerB = null;
        titleY = 0;
        titleSpeed = 0;
        notifyTimer = 0;
        titleWidth = 0;
        pvpX = 0;
        pvpY = 0;
        timerWidth = 0;
        timerHeight = 0;
        bannerText = null;
        listX = 0;
        listSpeed = 0;
        targetListTimer = 0;
        effectTicks = 0;
    }
}
