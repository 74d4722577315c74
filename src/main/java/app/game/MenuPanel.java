/*
 * Provides the base for menu panels: static layout values shared by every panel, each panel's own
 * content rectangle, a delayed hover popup, and static drawing helpers for item cards, the header
 * box, the panel frame and the tab list. updateLayout fits the shared panel size to the screen.
 * The constructor derives the content rectangle from those statics, so layout must run first for
 * the two to match. Subclasses start the popup delay by clearing ready; advanceTimer then counts
 * frames up to timeout, sets ready and calls onTimeout, which normally calls placePopup.
 * cinitclone sets the static defaults, and clears sets them back to zero or null.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.FontLoader;
import com.dorverio.onepiece3.ObjectList;
import com.dorverio.onepiece3.Screen;
import com.dorverio.onepiece3.SpriteImage;

public class MenuPanel extends ItemBar
{
    /**
     * Shown by drawList above the tabs when this panel's tab is selected.
     */
    public String title;
    /**
     * Row chosen in the panel; -1 means no row, which is the start on devices without touch.
     */
    public int selectedIndex;
    /**
     * Selects this panel's tab icons in drawList and the alert rule that applies to it.
     */
    public byte kind = 0;
    public int status = 0;
    /**
     * Shared by all panels; set by updateLayout, and also by the ItemMenuPanel constructor.
     */
    public static int iconSize;

    /**
     * Panel rectangle shared by every panel; updateLayout centers it on the screen.
     */
    public static int panelX;
    public static int panelWidth;
    public static int panelHeight;

    public static int panelY;
    /**
     * Vertical step between tab icons in drawList.
     */
    public static int rowHeight;
    public static int reserved;

    /**
     * Popup size used when no item is given.
     */
    private int defaultWidth;
    private int defaultHeight;
    /**
     * Top-left corner of the hover popup, computed by placePopup.
     */
    public int popupX;
    public int popupY;

    public int rowSpacing;



    /**
     * Content rectangle inside the panel, fixed in the constructor from the static values at that
     * moment.
     */
    public int contentX;
    public int contentY;

    public int contentWidth;

    public int contentHeight;

    public int padding;
    public int scrollOffset = 0;

    /**
     * Set to false while the popup delay runs; advanceTimer sets it back to true.
     */
    public boolean ready = true;
    public byte timer = 0;
    /**
     * Number of frames advanceTimer waits. Every constructor sets it to 15, and the value is
     * shared by all panels.
     */
    public static byte timeout;

    public static int sidebarX;
    public static int margin;

    public static SpriteImage[] borderSprites;
    public static MenuSprite primaryMenu;
    public static MenuSprite secondaryMenu;
    public static CountdownTimer overlayA;
    public static CountdownTimer overlayB;
    public static CountdownTimer overlayC;
    public static CountdownTimer overlayD;
    public static CountdownTimer overlayE;

    /**
     * Scroll position and pause counter for drawCard's text; they are shared by every call to
     * drawCard.
     */
    private static int hoverIndex;
    private static int hoverTimer;
    private static int borderColor;
    private static int fillColor;

    /**
     * Read by drawList for the selection blink; cinitclone and clears both set it to 0.
     */
    public static int frameCounter;
    public static int blinkPhase;

    static { Static.regClass(84); cinitclone(); }

    /**
     * Sets the static defaults. It runs from the static initializer and must run again after
     * clears, because updateAnimation dereferences overlayA to overlayD.
     */
    public static void cinitclone() {
        panelWidth = 225;
        panelHeight = 194;
        reserved = 0;
        timeout = 0;
        overlayA = new CountdownTimer();
        overlayB = new CountdownTimer();
        overlayC = new CountdownTimer();
        overlayD = new CountdownTimer();
        overlayE = new CountdownTimer();
        hoverIndex = -1;
        borderColor = -9809615;
        fillColor = -399954;
        frameCounter = 0;
        blinkPhase = 0;
    }

    /**
     * Computes the content area from the current static panel size. With the defaults of 225 by
     * 194, contentWidth is 155, contentHeight is 162, contentX is panelX + 45 and contentY is
     * panelY + 32.
     */
    public MenuPanel()
    {
        sidebarX = Screen.screenWidth - 77;
        margin = 4;
        padding = 5;

        defaultWidth = 100;
        defaultHeight = 40;
        contentWidth = panelWidth - 70;
        contentHeight = panelHeight - 32;
        contentX = panelX + panelWidth / 2 - contentWidth / 2 + 10;
        contentY = panelY + 32;
        timeout = 15;
    }

    /**
     * Fits the shared panel to the screen and derives row and icon sizes from it. Example: a 240
     * px high screen with footerHeight 20 caps panelHeight at 165; seven rows of 28 exceed that,
     * so rowHeight becomes 165 / 7 = 23.
     */
    public final void updateLayout()
    {
        if (panelWidth > Screen.screenWidth)
            panelWidth = Screen.screenWidth;
        if (panelHeight > Screen.screenHeight - 55 - GameCanvas.footerHeight)
            panelHeight = Screen.screenHeight - 55 - GameCanvas.footerHeight;
        rowHeight = 28;
        if (rowHeight * 7 > panelHeight)
            rowHeight = panelHeight / 7;
        // Compact mode forces a row height of 16, but on wide screens the branch below sets
        // rowHeight again.
        if (GameCanvas.compactMode)
            rowHeight = 16;
        if (GameCanvas.wideScreen)
        {
            if (GameCanvas.isLowDetail() && Screen.screenHeight < 240)
            {
                iconSize = (rowHeight = 24);
            } else
            {
                iconSize = (rowHeight = 28);
            }
            // Wide screens fit six rows instead of seven.
            if (rowHeight * 6 > panelHeight)
                rowHeight = panelHeight / 6;
        } else
        if (GameCanvas.compactMode)
        {
            iconSize = 20;
        } else
        {
            iconSize = 24;
        }
        // Grid columns and rows fill the panel minus its margins, capped at 6 each: a width of 225
        // with 24 px icons gives 165 / 24 = 6.
        if ((ItemGrid.columns = (panelWidth - 60) / iconSize) > 6)
            ItemGrid.columns = 6;
        if ((ItemGrid.rowHeight2 = (panelHeight - (padding << 1)) / iconSize) > 6)
            ItemGrid.rowHeight2 = 6;
        // Centered horizontally; vertically the panel sits 25 px below the screen center, shifted
        // up by half the footer.
        panelX = Screen.centerX - panelWidth / 2;
        panelY = Screen.centerY + 25 - GameCanvas.footerHeight / 2 - panelHeight / 2;
    }

    /**
     * Touch devices start on row 0 and others on no row; clearing ready restarts the popup delay.
     */
    public void resetSelection()
    {
        ready = false;
        if (GameCanvas.hasTouchSupport())
        {
            selectedIndex = 0;
        } else
        {
            selectedIndex = -1;
        }
    }

    public void updateAndDraw(Canvas2 canvas)
    {
        super.updateAndDraw(canvas);
    }

    public void reset()
    {}

    public void useQuickSlot()
    {
        super.useQuickSlot();
    }

    public void handleSlotTouch()
    {
        super.handleSlotTouch();
    }

    /**
     * Draws a card at the default popup size. It always passes 0 as the layout byte, so the text
     * starts one lineStep below the title.
     */
    public final void drawHoverCard(Canvas2 canvas, Item item, ObjectList list, byte unused, int x, int y, boolean showCount)
    {
        drawCard(canvas, item, list, (byte)0, x, y, defaultWidth, defaultHeight, showCount);
    }

    /**
     * Draws a boxed card for item: the title (with unit and speed when showCount is set), an
     * optional row of slot icons, then the item's text lines, with the lines of list beside them
     * as a second column. The size comes from the item when one is given, otherwise from width and
     * height. item must be non-null after the frame box is drawn, because its label and lines are
     * read without a check.
     */
    public static void drawCard(Canvas2 canvas, Item item, ObjectList list, byte unused, int x, int y, int width, int height,
            boolean showCount)
    {
        int width_adj = width;
        int height_adj = height;
        int scrollRange;
        if (item != null)
        {
            width_adj = item.lineWidth;
            height_adj = item.height - item.scrollOffset;
            // 内容超出时先停顿一会再逐行滚动，滚完从头开始
            int scrolling;
            if ((scrolling = ((scrollRange = item.scrollOffset) > 0 ? 1 : 0)) != 0)
            {
                // Example: scrollOffset 30 and lineStep 12. For 20 calls hoverTimer counts up
                // while hoverIndex stays at 0. After that hoverIndex grows by 1 per call and
                // resets at 43, which starts the pause again.
                if (hoverTimer >= 20)
                {
                    hoverIndex++;
                } else
                {
                    hoverIndex = 0;
                    hoverTimer++;
                }
                if (hoverIndex > scrollRange + GameCanvas.lineStep)
                {
                    hoverIndex = 0;
                    hoverTimer = 0;
                }
            } else
            {
                hoverIndex = -1;
                hoverTimer = 0;
            }
        } else
        {
            hoverIndex = -1;
            hoverTimer = 0;
        }
        // The frame extends 2 px beyond the content on each side.
        ItemBar.drawSlotBox(canvas, x - 2, y - 2, width_adj + 4, height_adj + 4, (byte)1, 6);
        if (showCount)
        {
            ItemBar.drawShadowedText(canvas, new StringBuffer(String.valueOf(item.label)).append(" ").append(Strings.unitLabel)
                    .append(".").append(item.speed).toString(), x + width_adj / 2, y, 2, item.iconIndex);
        } else
        {
            ItemBar.drawShadowedText(canvas, item.label, x + width_adj / 2, y, 2, item.iconIndex);
        }
        int innerHeight = height_adj;
        int rowY;
        int rowH;
        // A byte of 1 leaves room for an icon under the title instead of one text line.
        if (unused == 1)
        {
            rowY = y + iconSize;
            rowH = innerHeight - iconSize;
        } else
        {
            rowY = y + GameCanvas.lineStep;
            rowH = innerHeight - GameCanvas.lineStep;
        }
        // Draws extraRows slot frames 22 px apart; the last type of them use the second 20 px
        // sprite cell. With extraRows 4 and type 1, only slot 3 uses that cell. An equipment icon
        // is added wherever frames has an entry whose fetched EquipItem has fromServer set.
        if ((item.frames != null) && (item.extraRows > 0))
        {
            for (int count = 0; count < item.extraRows; count++)
            {
                if (count >= item.extraRows - item.type)
                    canvas.drawRegion(ItemBar.sprite24, 0, 20, 20, 20, 0, x + 4 + count * 22 + 10, rowY + 10, 3);
                else
                    canvas.drawRegion(ItemBar.sprite24, 0, 0, 20, 20, 0, x + 4 + count * 22 + 10, rowY + 10, 3);
                EquipItem equip;
                if (item.frames != null
                    && (count <= item.frames.length - 1)
                    && (equip = EquipItem.fetch(item.frames[count])).fromServer)
                    equip.draw(canvas, x + 4 + 10 + count * 22, rowY + 10, 20);
            }
            // After the slot row, the text area starts 24 px lower and is 22 px shorter.
            rowY += 24;
            rowH -= 22;

        }
        // While scrolling, the text is clipped to the area under the title and shifted up by
        // hoverIndex pixels.
        if (hoverIndex >= 0)
        {
            canvas.setClip(x, rowY, width_adj, rowH);
            canvas.translate(0, -hoverIndex);
        }
        for (int line = 0; line < item.lines.size(); line++)
        {
            TextLabel lbl;
            ItemBar.pickFont((lbl = (TextLabel)item.lines.get(line)).style).drawText(canvas, lbl.label, x + 4, rowY, 0);
            if ((list != null) && (line < list.size()))
            {
                TextLabel other = (TextLabel)list.get(line);
                int shift;
                // The second column starts 7 px after the width of this line's own label, so it is
                // aligned line by line, not as a fixed column.
                int labelWidth = ItemBar.pickFont(lbl.style).measure(lbl.label);
                shift = labelWidth + 7;
                ItemBar.pickFont(other.style).drawText(canvas, other.label, x + shift, rowY, 0);
            }
            rowY += GameCanvas.lineStep;
        }
        if (hoverIndex >= 0)
            GameCanvas.drawOverlay(canvas);
    }
    /**
     * Draws the top status bar, then a 74 by 43 box at the right edge holding up to three values
     * in 13 px rows, then the panel frame at x. Pet mode shows the pet's hp and mp, skipped when
     * there is no pet, and leaves out the third row. Otherwise the box shows game time, coins and
     * tokens. style 0 uses drawCardEdges; any other value uses drawFramedPanel.
     */
    public static void drawHeader(Canvas2 canvas, int x, boolean pet, byte style)
    {
        BattleHud.drawStatusBar(canvas, 3, 3 + BattleScene.offsetY, true, FontLoader.defaultFont);
        int left = Screen.screenWidth - 78;
        int top = 4 + BattleScene.offsetY;
        boolean petMode = pet;

        int rowY = top;
        int col = left;
        Canvas2 c2 = canvas;
        int row2 = rowY;

        ItemBar.drawSlotBox(c2, col, rowY, 74, 43, (byte)1, 2);

        // This color is also used for the divider lines filled below.
        c2.setColor(-8690870);
        ItemBar.frameSet14.drawFrame(0, col + 13, rowY + 7, 0, 3, c2);

        if (petMode)
        {
            if (BattleScene.player.pet != null)
                FontLoader.textFont.drawText(c2, ItemBar.formatValue(BattleScene.player.pet.hp), col + 20, rowY + 2, 0);
        } else
        {
            FontLoader.textFont.drawText(c2, ItemBar.formatValue(Player.gameTime), col + 20, rowY + 2, 0);
        }
        row2 += 13;
        c2.fillRect(col + 5, row2, 64, 1);

        ItemBar.frameSet14.drawFrame(1, col + 13, row2 + 7, 0, 3, c2);

        if (petMode)
        {
            if (BattleScene.player.pet != null)
                FontLoader.textFont.drawText(c2, ItemBar.formatValue(BattleScene.player.pet.mp), col + 20, row2 + 2, 0);
        } else
        {
            FontLoader.textFont.drawText(c2, ItemBar.formatValue(BattleScene.player.coins), col + 20, row2 + 2, 0);
        }
        row2 += 13;
        c2.fillRect(col + 5, row2, 64, 1);
        if (!petMode)
        {
            ItemBar.frameSet14.drawFrame(7, col + 12, row2 + 7, 0, 3, c2);
            FontLoader.textFont.drawText(c2, ItemBar.formatValue(BattleScene.player.tokens), col + 20, row2 + 2, 0);
        }
        if (style == 0)
        {
            drawCardEdges(canvas, x, panelY, panelWidth, panelHeight);
            return;
        } else
        {
            ItemBar.drawFramedPanel(canvas, x, panelY, panelWidth, panelHeight, 0);
            return;
        }
    }

    /**
     * Fills the middle with fillColor, tiles 20 by 40 side pieces down both edges, then adds 1 px
     * top and bottom lines and four 9 by 3 corners. With h 162, full tiles sit at offsets 0, 40,
     * 80 and 120, and the 2 px remainder is drawn at y + 160.
     */
    public static void drawCardEdges(Canvas2 canvas, int x, int y, int w, int h)
    {
        canvas.setColor(fillColor);
        canvas.fillRect(x + 9, y, w - 18, h);
        int offset;

        // The test offset < h - 39 keeps only tiles that fit entirely, and the remainder step
        // below covers the rest.
        for (offset = 0; offset < h - 39; offset += 40)
        {
            canvas.drawRegion(borderSprites[0], 0, 0, 20, 40, 2, x, y + offset, 0);
            canvas.drawImage(borderSprites[0], x + w, y + offset, 24);
        }
        if (h % 40 != 0)
        {
            canvas.drawRegion(borderSprites[0], 0, 0, 20, h % 40, 2, x, y + h - h % 40, 0);
            canvas.drawRegion(borderSprites[0], 0, 0, 20, h % 40, 0, x + w, y + h - h % 40, 24);
        }
        canvas.setColor(borderColor);
        canvas.fillRect(x + 9, y - 1, w - 18, 1);
        canvas.fillRect(x + 9, y + h, w - 18, 1);
        canvas.drawRegion(borderSprites[1], 0, 0, 9, 3, 3, x, y - 3, 0);
        canvas.drawRegion(borderSprites[1], 0, 0, 9, 3, 1, x + w, y - 3, 24);
        canvas.drawRegion(borderSprites[1], 0, 0, 9, 3, 2, x, y + h, 0);
        canvas.drawRegion(borderSprites[1], 0, 0, 9, 3, 0, x + w, y + h, 24);
    }

    /**
     * Draws the title bar and one icon for each panel in items, stepping down by rowHeight from
     * panelY + 36. The selected entry also gets a highlight icon and its title, and entries with
     * pending content get a blinking alert icon.
     */
    public static void drawList(Canvas2 canvas, int x, ObjectList items, int selected)
    {
        int listX = x + 22;
        int rowBaseY = panelY + 36;
        canvas.setColor(-2573687);
        if (Scene.isMode((byte)1))
            canvas.setColor(-805042);
        // The bar is three quarters of the panel wide and centered on the list area: a panelWidth
        // of 225 gives a width of 168, starting 17 px to the right of listX.
        canvas.fillRoundRect(listX + (panelWidth - 22) / 2 - panelWidth / 4 * 3 / 2, panelY + 7, panelWidth / 4 * 3, 16, 4, 4);
        if (items == null)
        {
            return;
        }
        for (int row = 0; row < items.size(); row++)
        {
            MenuPanel entry = (MenuPanel)items.get(row);

            // Icon ids are 200 + kind, or 260 + kind in compact mode, and the highlight uses 230 +
            // kind. Lookups that return nothing are skipped.
            short iconId = (short)(200 + entry.kind);
            if (GameCanvas.compactMode)
                iconId = (short)(260 + entry.kind);
            IconData icon;
            if ((icon = ImageLoader.lookup(iconId, ImageLoader.iconTable, (short)9000)) != null && icon.info != null)
                canvas.drawImage(icon.info, listX, rowBaseY + row * rowHeight, 3);
            if (selected == row)
            {
                IconData icon2;
                // 选中项：非战斗时按 16 帧周期闪烁高亮图标
                if ((Scene.isMode((byte)1) || frameCounter % 16 < 7)
                    && (icon2 = ImageLoader.lookup((short)(230 + entry.kind), ImageLoader.iconTable, (short)9000)) != null
                    && icon2.info != null)
                    canvas.drawImage(icon2.info, listX, rowBaseY + row * rowHeight, 3);

                // Entries of kind 2 show no title.
                if (entry.kind != 2)
                {
                    if (Scene.isMode((byte)1))
                    {
                        ItemBar.drawOutlinedText(canvas, entry.title, listX + (panelWidth - 22) / 2, panelY + 9, 2, 6, 5);
                    } else
                    {
                        FontLoader.boldFont.drawText(canvas, entry.title, listX + (panelWidth - 22) / 2, panelY + 9, 2);
                    }
                }
            }
            // The alert is shown for 8 of every 10 frames of GameCanvas.frameCounter.
            if ((entry.kind == 2 && Player.stepSize > 0)
                || (entry.kind == 3 && Player.isShopOpen)
                || (entry.kind == 4 && QuestPanel.ready2)
                || (entry.kind == 6 && BattleScene.rewardCount > 0))
                if (GameCanvas.frameCounter % 10 < 8)
                {
                    canvas.drawImage(GameIcons.alertIcon, listX + 10, rowBaseY - 10 + row * rowHeight, 3);
                }
        }
    }
    /**
     * Runs once per frame: stores a phase from 0 to 119 of the frame counter and polls overlays A
     * to D; overlayE is not polled here.
     */
    public static void updateAnimation()
    {
        blinkPhase = GameCanvas.frameCounter % 120;
        overlayA.getEntries();
        overlayB.getEntries();
        overlayC.getEntries();
        overlayD.getEntries();
    }

    /**
     * Counts calls while ready is false. When the count reaches timeout it sets ready and calls
     * onTimeout once; while ready is true it holds timer at 0.
     */
    public void advanceTimer()
    {
        if (!ready)
        {
            timer++;
            if (timer >= timeout)
            {
                ready = true;
                onTimeout();
            }
        } else
        {
            timer = 0;
        }
    }

    /**
     * Called by advanceTimer when the delay ends; subclasses place their popup here.
     */
    public void onTimeout()
    {}

    /**
     * Centers the popup on x and keeps it on screen, sized from the item or from the defaults. The
     * left limit of 8 is applied after the right limit, and the bottom limit after the top limit,
     * so those win when the popup is too big. Example: width 100 and x 300 on a 320 px screen give
     * 250, which is then moved to 216.
     */
    public final void placePopup(Item item, int x, int y)
    {
        int width = defaultWidth;
        int height = defaultHeight;

        if (item != null)
        {
            width = item.lineWidth;
            height = item.height - item.scrollOffset;
        }
        popupX = x - width / 2;
        if (popupX + width > Screen.screenWidth - 4)
            popupX = Screen.screenWidth - width - 4;
        if (popupX < 8)
            popupX = 8;
        popupY = y;
        if (popupY < panelY + GameCanvas.footerHeight)
            popupY = panelY + GameCanvas.footerHeight;
        if (popupY + height > Screen.screenHeight - GameCanvas.footerHeight - 8)
            popupY = (Screen.screenHeight - GameCanvas.footerHeight - 8 - height);

    }

    /**
     * These hooks are overridden by subclasses; here they do nothing or return null.
     */
    public void updateHover()
    {}

    public void onCommand(short command, byte arg)
    {
    }

    public void onHide()
    {}

    public void onShow()
    {}

    public TextSprite getFocusedControl()
    {
        return null;
    }

    public void setItems(ObjectList items)
    {}
    /**
     * Resets every static to zero or null; hoverIndex becomes 0 rather than the -1 that cinitclone
     * gives it.
     */
    public static void clears() {
        iconSize = 0;
        panelX = 0;
        panelWidth = 0;
        panelHeight = 0;
        panelY = 0;
        rowHeight = 0;
        reserved = 0;
        timeout = (byte) 0;
        sidebarX = 0;
        margin = 0;
        borderSprites = null;
        primaryMenu = null;
        secondaryMenu = null;
        overlayA = null;
        overlayB = null;
        overlayC = null;
        overlayD = null;
        overlayE = null;
        hoverIndex = 0;
        hoverTimer = 0;
        borderColor = 0;
        fillColor = 0;
        frameCounter = 0;
        blinkPhase = 0;
    }
}
