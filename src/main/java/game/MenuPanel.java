/*
 * Base class for menu panels. Static fields hold the shared panel rectangle, row sizes and
 * countdown clocks, while each instance keeps its own content rectangle, focus and popup timer.
 * layout sizes and centres the shared panel from the screen. The constructor derives the content
 * rectangle from panelX, panelY, panelWidth and panelHeight, so layout changes reach only panels
 * built after it. The static helpers draw the item-detail card, the header box, the bordered frame
 * and the side list of panels. cinitclone sets the static defaults at class load, and clears
 * zeroes and nulls them.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Fonts;
import com.dorverio.onepiece2.GameImage;
import com.dorverio.onepiece2.Screen;

public class MenuPanel extends PanelSkin {
    static {
        // cinitclone runs at class load. After clears the countdown clocks are null, so cinitclone
        // has to run again before tickAll is called.
        Static.regClass(84);
        cinitclone();
    }

    public String label;
    public byte kind = 0;
    public int focus;

    public int scrollPos = 0;
    public int offset = 0;
	public static int rowHeight;

    public static int panelX;
    public static int panelWidth;
    public static int panelHeight;
    public static int panelY;
    public static int rowStep; // based on the resolution

    public static int mode;
    
    private int defaultWidth;
    private int defaultHeight;
    public int x, y, itemHeight;
    public int contentX, contentY, contentWidth, contentHeight;
    public int margin;
    /**
     * When ready is false, updateClose counts closeTimer up each call. At closeDelay it sets ready
     * and calls onClose.
     */
    public boolean ready = true;
    public byte closeTimer = 0;
    public static byte closeDelay;
    public static int sideX, padding;
    public static GameImage[] tiles;
    public static TiledImage leftBar;
    public static TiledImage rightBar;

    public static CountdownClock firstSlots;
    public static CountdownClock secondSlots;
    public static CountdownClock thirdSlots;
    public static CountdownClock fourthSlots;
    public static CountdownClock fifthSlots;

    public static void cinitclone() {
        panelHeight = 194;
        panelWidth = 225;
        mode = 0;
        closeDelay = 0;
        firstSlots = new CountdownClock();
        secondSlots = new CountdownClock();
        thirdSlots = new CountdownClock();
        fourthSlots = new CountdownClock();
        fifthSlots = new CountdownClock();

        hoverItem = -1;
        borderColor = -9809615;
        fillColor = -399954;
        frame = 0;
        pulse = 0;
    }

    /**
     * With the default 225 by 194 panel, contentWidth is 155 and contentHeight is 162. The content
     * is centred in the panel and shifted 10 pixels right, and starts 32 pixels below panelY.
     */
    public MenuPanel() {
        sideX = Screen.logicalWidth - 42 - 35;
        padding = 4;
        margin = 5;
        defaultWidth = 100;
        defaultHeight = 40;
        contentWidth = panelWidth - 60 - 10;
        contentHeight = panelHeight - 24 - 8;
        contentX = panelX + panelWidth / 2 - contentWidth / 2 + 10;
        contentY = panelY + 24 + 8;

        // closeDelay is static, so constructing any panel resets the delay for all of them to 15.
        closeDelay = 15;

    }

    /**
     * Clamps the shared panel to the screen and derives row sizes and grid counts from it. It then
     * centres the panel, with panelY moved down by 25 minus half a line height.
     */
    public final void layout() {
        if (panelWidth > Screen.logicalWidth) {
            panelWidth = Screen.logicalWidth;
        }

        // Leaves 55 pixels plus one line height of vertical room outside the panel.
        if (panelHeight > Screen.logicalHeight - 55 - GameState.lineHeight) {
            panelHeight = Screen.logicalHeight - 55 - GameState.lineHeight;
        }

        // Row step starts at 28 and shrinks so that seven rows fit. Example: panelHeight 168 gives
        // 168 / 7 = 24.
        rowStep = 28;
        if (rowStep * 7 > panelHeight) {
            rowStep = panelHeight / 7;
        }

        if (GameState.lowResolution) {
            rowStep = 16;
        }

        // On touch, the row height and step are 24 on short screens (under 240) when the network
        // is ready, and 28 otherwise. The step then shrinks so that six rows fit.
        if (GameState.hasTouch) {
            if (GameState.isNetworkReady() && Screen.logicalHeight < 240) {
                rowHeight = 24;
                rowStep = 24;
            } else {
                rowHeight = 28;
                rowStep = 28;
            }

            if (rowStep * 6 > panelHeight) {
                rowStep = panelHeight / 6;
            }
        } else if (GameState.lowResolution) {
            rowHeight = 20;
        } else {
            rowHeight = 24;
        }

        // Grid columns are the panel width, less 60, in whole rows, capped at 6. Example: (225 -
        // 60) / 24 = 6.
        ItemGridPanel.columns = (panelWidth - 60) / rowHeight;
        if (ItemGridPanel.columns > 6) {
            ItemGridPanel.columns = 6;
        }
        // Uses this instance's margin, so the result depends on which panel calls layout.
        ItemGridPanel.cellMargin = (panelHeight - margin - margin) / rowHeight;
        if (ItemGridPanel.cellMargin > 6) {
            ItemGridPanel.cellMargin = 6;
        }
        panelX = Screen.halfWidth - panelWidth / 2;
        panelY = Screen.halfHeight + 25 - GameState.lineHeight / 2 - panelHeight / 2;
    }

    /**
     * Touch devices start with the first row focused, others with none. ready is cleared so the
     * popup delay restarts.
     */
    public void refresh() {
        ready = false;
        if (GameState.isTouchAllowed()) {
            focus = 0;
        } else {
            focus = -1;
        }
    }

    public void update(Canvas2 canvas2) {
        super.update(canvas2);
    }

    public void onTick() {
    }

    public void handleLeftInput() {
        super.handleLeftInput();
    }

    public void updateButtons(){
        super.updateButtons();
    }

    private static int hoverItem;
    private static int hoverCount;
    /**
     * Always passes 0 as the header mode and uses the default 100 by 40 size as the fallback card
     * size.
     */
    public final void drawEntry(Canvas2 canvas2, ItemEntry info, ActorList menus, byte b, int i, int j, boolean condition) {
        drawItemCard(canvas2, info, menus, (byte) 0, i, j, defaultWidth, defaultHeight, condition);
    }

    /**
     * The hoverItem and hoverCount statics are shared by every card drawn. When the entry has a
     * scrollOffset, the text pauses for 20 calls and then scrolls one pixel per call until it
     * passes scrollOffset plus one font height, then starts over. Example: scrollOffset 30 and
     * fontHeight 12 scroll up to 43 before resetting.
     */
    public static void drawItemCard(Canvas2 canvas2, ItemEntry info, ActorList menus, byte b, int i, int j, int width, int height, boolean condition) {
		int type;
        int w = width;
        int h = height;

        if (info != null) {
            w = info.width;
            h = info.height - info.scrollOffset;
            if ((type = info.scrollOffset) > 0) {
                if (hoverCount >= 20) {
                    hoverItem++;
                } else {
                    hoverItem = 0;
                    hoverCount++;
                }
                
                if (hoverItem > type + GameState.fontHeight) {
                    hoverItem = 0;
                    hoverCount = 0;
                }
            } else {
                hoverItem = -1;
                hoverCount = 0;
            }
        } else {
            hoverItem = -1;
            hoverCount = 0;
        }

        // The frame is drawn 2 pixels outside the card on every side.
        drawLevelFrame(canvas2, i - 2, j - 2, w + 4, h + 4, (byte) 1, 6);

        if (condition) {
            drawColoredText(canvas2, new StringBuffer(String.valueOf(info.displayName)).append(" ").append(Strings.level).append(".").append(info.maxLevel).toString(), i + w / 2, j, 2, info.badgeIndex);
        } else {
            drawColoredText(canvas2, info.displayName, i + w / 2, j, 2, info.badgeIndex);
        }

        // Mode 1 reserves a row height under the title, and any other mode reserves one font
        // height.
        int offY = j;
        if (b == 1) {
            offY += rowHeight;
            h -= rowHeight;
        } else {
            offY += GameState.fontHeight;
            h -= GameState.fontHeight;
        }

        
        // Draws one slot per hasExtra, 22 pixels apart. The last flags slots use the lower 20 by
        // 20 frame of slotFrames. Example: hasExtra 4 and flags 1 gives slot 3 the lower frame.
        if (info.stats != null && info.hasExtra > 0) {
            for (int i5 = 0; i5 < info.hasExtra; i5++) {
                if (i5 >= info.hasExtra - info.flags) {
                    canvas2.drawRegion(PanelSkin.slotFrames, 0, 20, 20, 20, 0, i + 4 + i5 * 22 + 10, offY + 10, 3);
                } else {
                    canvas2.drawRegion(PanelSkin.slotFrames, 0, 0, 20, 20, 0, i + 4 + i5 * 22 + 10, offY + 10, 3);
                }
                EquipItem item2;
                // Icons are drawn only for slots that have a stat entry and a synced EquipItem.
                if (info.stats != null && i5 <= info.stats.length - 1 && (item2 = EquipItem.getOrCreate(info.stats[i5])).serverSynced) {
                    item2.drawIcon(canvas2, i + 4 + 10 + i5 * 22, offY + 10, 20);
                }
            }

            // Moves down 24 pixels while reducing the text height by 22.
            offY += 24;
            h -= 22;
        }

        // While scrolling, the text is clipped to the remaining card area and shifted up by
        // hoverItem pixels.
        if (hoverItem >= 0) {
            canvas2.setClip(i, offY, w, h);
            canvas2.translate(0, -hoverItem);
        }

        for (int j5 = 0; j5 < info.lines.size(); j5++) {
            ItemInfo itemInfo = (ItemInfo) info.lines.get(j5);
            getTextScheme(itemInfo.bonus).drawString(canvas2, itemInfo.name, i + 4, offY, 0);
            
            // A second list, when given, is paired by index and drawn on the same row, 7 pixels
            // after the first name's width.
            if (menus != null && j5 < menus.size()) {
                ItemInfo itemInfo2 = (ItemInfo) menus.get(j5);
                int nameWidth = getTextScheme(itemInfo.bonus).stringWidth(itemInfo.name) + 7;

                getTextScheme(itemInfo2.bonus).drawString(canvas2, itemInfo2.name, i + nameWidth, offY, 0);
            }

            offY += GameState.fontHeight;
        }

        // Resets the translation that the scroll step applied.
        if (hoverItem >= 0) {
            GameState.translateGraphics(canvas2);
        }
        
    }

    private static int borderColor;
    private static int fillColor;
    /**
     * Draws the player info, then a 74 by 43 box at the right edge with three rows split by
     * 1-pixel lines. flag shows the clan's min and max level, and otherwise displayed exp, gold
     * and points. b chooses the frame style of the main panel at x i.
     */
    public static void drawHeader(Canvas2 canvas2, int i, boolean flag, byte b) {
        HudPanel.drawPlayerInfo(canvas2, 3, 3 + BattleScene.pixelShift, true, Fonts.normal);
        
        int highestBounty = Screen.logicalWidth - 78;
        int height = 43;
        int width = 74;
        int j = 4 + BattleScene.pixelShift;
        boolean flag2 = flag;
        drawLevelFrame(canvas2, highestBounty, j, width, height, (byte) 1, 2);
        canvas2.setColor(-8690870);
        PanelSkin.hudIcons.drawFrame(0, highestBounty + 13, j + 7, 0, 3, canvas2);
        if (flag2) {
            if (BattleScene.hero.clan != null) {
                Fonts.small.drawString(canvas2, formatSeconds(BattleScene.hero.clan.minLevel), highestBounty + 20, j + 2, 0);
            }
        } else {
            Fonts.small.drawString(canvas2, formatSeconds(Player.displayedExp), highestBounty + 20, j + 2, 0);
        }
        
        j += 0 + 13;
        canvas2.fillRect(highestBounty + 5, j, width - 10, 1);
        PanelSkin.hudIcons.drawFrame(1, highestBounty + 13, j + 7, 0, 3, canvas2);
        if (flag2) {
            if(BattleScene.hero.clan != null)
                Fonts.small.drawString(canvas2, formatSeconds(BattleScene.hero.clan.maxLevel), highestBounty + 20, j + 2, 0);
        } else {
            Fonts.small.drawString(canvas2, formatSeconds(BattleScene.hero.gold), highestBounty + 20, j + 2, 0);
        }

        j += 0 + 13;
        canvas2.fillRect(highestBounty + 5, j, width - 10, 1);


        if (!flag2) {
            PanelSkin.hudIcons.drawFrame(7, highestBounty + 12, j + 7, 0, 3, canvas2);
            Fonts.small.drawString(canvas2, formatSeconds(BattleScene.hero.points), highestBounty + 20, j + 2, 0);
        }


        if (b == 0) {
            drawBorderedPanel(canvas2, i, panelY, panelWidth, panelHeight);
        } else {
            drawGaugeBox(canvas2, i, panelY, panelWidth, panelHeight, 0);
        }
    }

    /**
     * Fills the inner area, draws both sides in 40-pixel tiles (the left one mirrored), then draws
     * top and bottom lines and the corner pieces. Example: height 100 draws tiles at 0 and 40 and
     * a 20-pixel remainder at 80. Height 80 draws two tiles and no remainder.
     */
    public static void drawBorderedPanel(Canvas2 canvas2, int i, int j, int width, int height) {
        int m;
        canvas2.setColor(fillColor);
        canvas2.fillRect(i + 9, j, width - 9 * 2, height);
        for (int k = 0; k < height - 39; k += 40) { // draw the sides
            canvas2.drawRegion(tiles[0], 0, 0, 20, 40, 2, i, j + k, 0);
            canvas2.drawImage(tiles[0], i + width, j + k, 24);
        }
        if (height % 40 != 0) { // remainder of the sides
            canvas2.drawRegion(tiles[0], 0, 0, 20, height % 40, 2, i, j + height - height % 40, 0);
            canvas2.drawRegion(tiles[0], 0, 0, 20, height % 40, 0, i + width, j + height - height % 40, 24);
        }
        canvas2.setColor(borderColor);
        int k = i + 9;
        int l = j;
        m = width - 9 * 2;
        canvas2.fillRect(k, l - 1, m, 1); 			// top
        canvas2.fillRect(k, l + height, m, 1); 	// bottom
        canvas2.drawRegion(tiles[1], 0, 0, 9, 3, 3, i, j - 3, 0); // top left
        canvas2.drawRegion(tiles[1], 0, 0, 9, 3, 1, i + width, j-3, 24); // top right
        canvas2.drawRegion(tiles[1], 0, 0, 9, 3, 2, i, j + height, 0); // bottom left
        canvas2.drawRegion(tiles[1], 0, 0, 9, 3, 0, i + width, j + height, 24); // bottom right
    }

    public static int frame;
    public static int pulse;

    /**
     * Draws a title bar, then one icon per panel in the list, rowStep apart. The icon is sprite
     * 200 + kind, or 260 + kind at low resolution. Index j is the selected entry and gets the 230
     * + kind overlay and its label.
     */
    public static void drawList(Canvas2 canvas2, int i, ActorList vector, int j) {
        int i1;
        int j1;
        GridRef clip;

        i1 = i + 22;
        j1 = MenuPanel.panelY + 36;
        canvas2.setColor(-2573687);
        if (GameScreen2.isSubActive((byte) 1)) {
            canvas2.setColor(-805042);
        }

        // The bar is three quarters of the panel wide and centred on the area right of the
        // 22-pixel icon column. Example: 225 / 4 * 3 = 168.
        canvas2.fillRoundRect(i1 + (panelWidth - 22) / 2 - panelWidth / 4 * 3 / 2, MenuPanel.panelY + 7, panelWidth / 4 * 3, 16, 4, 4);

        if (vector == null) {
            return;
        }
        
        for (int k1 = 0; k1 < vector.size(); k1++) {
            MenuPanel menuItem = (MenuPanel) vector.get(k1);

            short id = (short) (200 + menuItem.kind);
            if (GameState.lowResolution) {
                id = (short) (200 + menuItem.kind + 60);
            }

            if ((clip = Sprites.load(id, Sprites.pets, (short) 9000)) != null && clip.definition != null) {
                canvas2.drawImage(clip.definition, i1, j1 + k1 * rowStep, 3);
            }

            if (j == k1) {
                // Outside sub-state 1 the selection overlay blinks, shown 7 of every 16 frames.
                if ((GameScreen2.isSubActive((byte) 1)) || (frame % 16) < 7) {
                    if ((clip = Sprites.load((short) (200 + 30 + menuItem.kind), Sprites.pets, (short) 9000)) != null && clip.definition != null) {
                        canvas2.drawImage(clip.definition, i1, j1 + k1 * rowStep, 3);
                    }
                }

                // Kind 2 shows no label in the title bar.
                if (menuItem.kind != 2) {
                    if (GameScreen2.isSubActive((byte) 1)) {
                        drawGlowText(canvas2, menuItem.label, i1 + (panelWidth - 22) / 2, MenuPanel.panelY + 9, 2, 6, 5);
                    } else {
                        Fonts.title.drawString(canvas2, menuItem.label, i1 + (panelWidth - 22) / 2, MenuPanel.panelY + 9, 2);
                    }
                }
            }
            // Kinds 2, 3, 4 and 6 get a notice marker when their condition holds. It blinks on for
            // 8 of every 10 frames.
            if ((menuItem.kind == 2 && Player.statPoints > 0)
            || (menuItem.kind == 3 && Player.redTimerActive)
            || (menuItem.kind == 4 && ItemListPanel3.dirty)
            || (menuItem.kind == 6 && BattleScene.readyCount > 0)) {
                if ((GameState.frameCounter % 10) < 8) {
                    canvas2.drawImage(NoticePanel.highlightImage, i1 + 10, j1 - 10 + k1 * rowStep, 3);
                }
            }
        }
    }
	
    public static void tickAll() {
        // pulse cycles from 0 to 119 with the frame counter.
        pulse = GameState.frameCounter % 120;

		firstSlots.tick();
		secondSlots.tick();
		thirdSlots.tick();
		fourthSlots.tick();
    }

    public void updateClose() {
        if (!ready) {
            closeTimer++;
            if (closeTimer >= closeDelay) {
                ready = true;
                onClose();
            }
        } else {
            closeTimer = 0;
        }
    }

    public void onClose() {
    }

    /**
     * Centres the popup horizontally on x and keeps it between 8 pixels from the left and 4 from
     * the right. Vertically it is kept below panelY plus one line and above the bottom margin. The
     * bottom clamp is applied last, so it wins when both limits conflict. Example: screen 240,
     * width 100, x 200 gives 150, then clamps to 136.
     */
    public final void positionAt(ItemEntry selectedItem, int x, int y) {
        int width = defaultWidth;
        int height = defaultHeight;
        if (selectedItem != null) {
            width = selectedItem.width;
            height = selectedItem.height - selectedItem.scrollOffset;
        }

        this.x = x - width / 2;
        if (this.x + width > Screen.logicalWidth - 4) {
            this.x = Screen.logicalWidth - width - 4;
        }
        if (this.x < 8) {
            this.x = 8;
        }

        this.y = y;
        if (this.y < panelY + GameState.lineHeight) {
            this.y = panelY + GameState.lineHeight;
        }
        if (this.y + height > Screen.logicalHeight - GameState.lineHeight - 8) {
            this.y = Screen.logicalHeight - GameState.lineHeight - height - 8;
        }
    }

    public void onSelect() {
    }

    public void onEvent(short a, byte b) {
    }

    public void onLoad() {
    }

    public void onExit() {
    }

    public Widget getHeader() {
        return null;
    }
    
    public void setItems(ActorList actorList) {

    }
	
	/**
	 * Resets every static to zero or null, including the tile images and clocks that drawing and
	 * tickAll use.
	 */
	public static void clears() {
		rowHeight = 0;
		panelX = 0;
		panelWidth = 0;
		panelHeight = 0;
		panelY = 0;

		rowStep = 0;
		mode = 0;
		closeDelay = 0;
		sideX = 0;
		padding = 0;

		tiles = null;
		leftBar = null;
		rightBar = null;

		firstSlots = null;
		secondSlots = null;
		thirdSlots = null;
		fourthSlots = null;
		fifthSlots = null;

		hoverItem = 0;
		hoverCount = 0;
		borderColor = 0;
		fillColor = 0;
		frame = 0;
		pulse = 0;
    }
}
