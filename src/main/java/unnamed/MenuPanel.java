/*
 * Base class for the tabbed menu panels, holding each panel's content rectangle, padding,
 * selection, popup position and fade state, plus static layout shared by all panels that
 * updateLayout derives from screen size and input mode. Static helpers draw the item detail popup
 * with its scrolling text, the status box with a card or back frame, and the column of tab icons.
 * Subclasses override refresh, tick, onClose, setEntries and the other hooks; tickFade calls
 * onClose once a hidden popup has waited fadeDuration ticks. Static values start in cinitclone and
 * are zeroed or nulled by clears.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.ObjectList;
import com.dorverio.onepiece.Screen;
import com.dorverio.onepiece.SpriteImage;
import com.dorverio.onepiece.TextStyle;

public class MenuPanel extends GameHud {
    public String label;
    public int selectedIndex;
    /**
     * Selects the tab icons in drawItemList: 200 + kind normally, 260 + kind at low resolution and
     * 230 + kind for the selected tab.
     */
    public byte kind = 0;
    public int scrollOffset = 0;
    /**
     * Row and icon size in pixels, set by updateLayout and also overwritten by ListMenuPanel's
     * constructor.
     */
    public static int rowHeightBase;
    public static int originX;
    public static int panelWidth;
    public static int panelHeight6;
    public static int originY;
    public static int rowHeight;
    public static int columnCount;
    private int defaultWidth;
    private int defaultHeight;
    public int popupX;
    public int popupY;
    public int itemHeight;
    public int contentX;
    public int contentY;
    public int contentWidth;
    public int contentHeight;
    public int padding;
    public int hoverTicks = 0;
    /**
     * False while the detail popup waits to reappear; tickFade counts fadeTicks up to fadeDuration
     * before setting it back.
     */
    public boolean visible = true;
    public byte fadeTicks = 0;
    public static byte fadeDuration;
    public static int rowWidth;
    public static int rowPadding;
    public static SpriteImage[] iconSprites;
    public static FrameImage headerFont;
    public static FrameImage bodyFont;
    public static GameTimer cellRenderers;
    public static GameTimer cellBackgrounds;
    public static GameTimer cellBorders;
    public static GameTimer cellOverlays;
    public static GameTimer cellHighlights;
    /**
     * Holds drawEntryDetail's current text scroll offset in pixels, with -1 meaning the text is
     * drawn without clip or scroll; it is static, so the state follows whichever popup was drawn
     * last.
     */
    private static int highlightColor;
    /**
     * Counts drawEntryDetail calls before scrolling starts, up to 20.
     */
    private static int scrollLimit;
    private static int borderColor;
    private static int fillColor;
    public static int animFrame;
    public static int pulsePhase;

    static {
        Static.regClass(84);
        cinitclone();
    }

    public static void cinitclone() {
        panelWidth = 225;
        panelHeight6 = 194;
        columnCount = 0;
        fadeDuration = 0;
        cellRenderers = new GameTimer();
        cellBackgrounds = new GameTimer();
        cellBorders = new GameTimer();
        cellOverlays = new GameTimer();
        cellHighlights = new GameTimer();
        highlightColor = -1;
        borderColor = -9809615;
        fillColor = -399954;
        animFrame = 0;
        pulsePhase = 0;
    }

    /**
     * The content rectangle comes from the static panel size and origin at construction time, so
     * with the initial 225 x 194 it is 155 x 162 at originX + 45, originY + 32. Each construction
     * also rewrites the shared rowWidth, rowPadding and fadeDuration.
     */
    public MenuPanel() {
        rowWidth = Screen.width - 77;
        rowPadding = 4;
        padding = 5;
        this.defaultWidth = 100;
        this.defaultHeight = 40;
        this.contentWidth = panelWidth - 70;
        this.contentHeight = panelHeight6 - 32;
        this.contentX = originX + panelWidth / 2 - this.contentWidth / 2 + 10;
        this.contentY = originY + 32;
        fadeDuration = 15;
    }

    /**
     * Clamps the shared panel size to the screen, then derives row sizes, grid limits and the
     * origin. With panelHeight6 194, screen height 240 and menuHeight 20, the height limit is 165;
     * seven 28 px rows need 196, so rowHeight becomes 23. With pointer input it is then reset to
     * 28 and cut to 165 / 6 = 27. The size is only ever reduced here, never grown back.
     */
    public final void updateLayout() {
        if (panelWidth > Screen.width) {
            panelWidth = Screen.width;
        }

        if (panelHeight6 > Screen.height - 55 - GameState.menuHeight) {
            panelHeight6 = Screen.height - 55 - GameState.menuHeight;
        }

        rowHeight = 28;
        if (28 * 7 > panelHeight6) {
            rowHeight = panelHeight6 / 7;
        }

        if (GameState.lowResolution) {
            rowHeight = 16;
        }

        if (GameState.hasPointerEvents) {
            if (GameState.isDebugMode() && Screen.height < 240) {
                rowHeightBase = 24;
                rowHeight = 24;
            } else {
                rowHeightBase = 28;
                rowHeight = 28;
            }

            if (rowHeight * 6 > panelHeight6) {
                rowHeight = panelHeight6 / 6;
            }
        } else if (GameState.lowResolution) {
            rowHeightBase = 20;
        } else {
            rowHeightBase = 24;
        }

        // Grid columns and rows are how many rowHeightBase cells fit, each capped at 6; e.g. (225
        // - 60) / 28 = 5 columns.
        ItemGridPanel.columns = (panelWidth - 60) / rowHeightBase;
        if (ItemGridPanel.columns > 6) {
            ItemGridPanel.columns = 6;
        }

        ItemGridPanel.rowCount = (panelHeight6 - (this.padding << 1)) / rowHeightBase;
        if (ItemGridPanel.rowCount > 6) {
            ItemGridPanel.rowCount = 6;
        }

        // Centres the panel horizontally and vertically, moved down 25 px and up by half the menu
        // height.
        originX = Screen.centerX - panelWidth / 2;
        originY = Screen.centerY + 25 - GameState.menuHeight / 2 - panelHeight6 / 2;
    }

    /**
     * Hides the popup; touch mode starts on row 0, key mode with no selection (-1).
     */
    public void refresh() {
        this.visible = false;
        if (GameState.isTouchControlEnabled()) {
            this.selectedIndex = 0;
            return;
        }
        this.selectedIndex = -1;
    }

    public void render(Graphics2 g) {
        super.render(g);
    }

    public void tick() {
    }

    @Override
    public void useSideItem() {
        super.useSideItem();
    }

    @Override
    public void updateSideButtons() {
        super.updateSideButtons();
    }

    /**
     * Supplies this panel's defaultWidth and defaultHeight (100 x 40), used only when no entry is
     * given.
     */
    public final void drawEntryDetail(Graphics2 graphics2, ItemEntry itemEntry, ObjectList objectList, byte headerMode, int x, int y, boolean withTimer) {
        drawEntryDetail(graphics2, itemEntry, objectList, (byte) 0, x, y, defaultWidth, defaultHeight, withTimer);
    }

    /**
     * Sizes the popup from the entry (its height minus scrollOffset, the visible part), draws the
     * frame, the title with an optional timer suffix, an optional row of sockets, then one line
     * per modifier. The title and lines read itemEntry directly, so a non-null entry is needed
     * past the sizing step.
     */
    public static void drawEntryDetail(Graphics2 g, ItemEntry itemEntry, ObjectList compareLines, byte headerMode, int x, int y, int baseWidth, int baseHeight, boolean withTimer) {
        int width = baseWidth;
        int height = baseHeight;
        if (itemEntry != null) {
            width = itemEntry.width;
            height = itemEntry.height - itemEntry.scrollOffset;
            int overflow;
            // With overflow 30 and lineHeight 12 the text holds still for 20 calls, then scrolls 1
            // px per call up to 42 and resets to 0 when it reaches 43.
            if ((overflow = itemEntry.scrollOffset) > 0) {
                // wait 20 ticks, then scroll the overflowing text and restart at the end
                if (scrollLimit >= 20) {
                    ++highlightColor;
                } else {
                    highlightColor = 0;
                    ++scrollLimit;
                }

                if (highlightColor > overflow + GameState.lineHeight) {
                    highlightColor = 0;
                    scrollLimit = 0;
                }
            } else {
                highlightColor = -1;
                scrollLimit = 0;
            }
        } else {
            highlightColor = -1;
            scrollLimit = 0;
        }

        GameHud.drawBorderedPanel(g, x - 2, y - 2, width + 4, height + 4, (byte) 1, 6);
        if (withTimer) {
            GameHud.drawShadowTextSmall(g, new StringBuffer(String.valueOf(itemEntry.label)).append(" ").append(Strings.countSeparator).append(".").append(itemEntry.timer).toString(), x + width / 2, y, 2, itemEntry.spriteIndex);
        } else {
            GameHud.drawShadowTextSmall(g, itemEntry.label, x + width / 2, y, 2, itemEntry.spriteIndex);
        }

        int rowY;
        int areaHeight;
        // headerMode 1 starts the lines below a rowHeightBase-high header; otherwise below one
        // text line.
        if (headerMode == 1) {
            rowY = y + rowHeightBase;
            areaHeight = height - rowHeightBase;
        } else {
            rowY = y + GameState.lineHeight;
            areaHeight = height - GameState.lineHeight;
        }
        int index;
        // Draws hasHeader sockets 22 px apart; the last rarity of them use the second 20 x 20 cell
        // of hudImage24, so hasHeader 3 with rarity 1 gives one such socket at index 2. A socket's
        // icon is drawn only when gemIcons has an id at that index and its ItemInfo is marked
        // fromServer.
        if (itemEntry.gemIcons != null && itemEntry.hasHeader > 0) {
            for (index = 0; index < itemEntry.hasHeader; ++index) {
                if (index >= itemEntry.hasHeader - itemEntry.rarity) {
                    g.drawRegion(GameHud.hudImage24, 0, 20, 20, 20, 0, x + 4 + index * 22 + 10, rowY + 10, 3);
                } else {
                    g.drawRegion(GameHud.hudImage24, 0, 0, 20, 20, 0, x + 4 + index * 22 + 10, rowY + 10, 3);
                }

                ItemInfo iteminfo;
                if (itemEntry.gemIcons != null && index <= itemEntry.gemIcons.length - 1 && (iteminfo = ItemInfo.getOrCreate(itemEntry.gemIcons[index])).fromServer) {
                    iteminfo.drawItem(g, x + 4 + 10 + index * 22, rowY + 10, 20);
                }
            }

            rowY += 24;
            areaHeight -= 22;
        }
        // The clip and shift apply only while scrolling, and the view is reset after the lines.
        if (highlightColor >= 0) {
            g.setClip(x, rowY, width, areaHeight);
            g.translate(0, -highlightColor);
        }
        for (index = 0; index < itemEntry.lines.size(); ++index) {
            Modifier modifier = (Modifier) itemEntry.lines.get(index);
            GameHud.getTextStyleC(modifier.kind).drawText(g, modifier.name, x + 4, rowY, 0);
            if (compareLines != null && index < compareLines.size()) {
                Modifier other = (Modifier) compareLines.get(index);
                // A comparison line starts 7 px after the end of the main line's text.
                int offset = GameHud.getTextStyleC(modifier.kind).measureWidth(modifier.name) + 7;
                GameHud.getTextStyleC(other.kind).drawText(g, other.name, x + offset, rowY, 0);
            }

            rowY += GameState.lineHeight;
        }
        if (highlightColor >= 0) {
            GameState.centerCanvasView(g);
        }
    }

    /**
     * Draws the player status at the top left and a 74 x 43 box at the right edge with three rows
     * split by 1 px lines, all shifted by shakeOffset. With showVehicle the first two rows show
     * vehicle values and stay blank when the hero has no vehicle; otherwise they show elapsed time
     * and secondaryValue and a third row shows comboCount. The panel frame follows, as a card side
     * for style 0 or a back panel otherwise.
     */
    public static void drawInfoBox(Graphics2 g, int x, boolean showVehicle, byte panelStyle) {
        BattleHud.drawPlayerStatus(g, 3, 3 + BattleScreen.shakeOffset, true, TextStyle.IconRenderer);
        int boxX = Screen.width - 78;
        int rowY = 4 + BattleScreen.shakeOffset;
        GameHud.drawBorderedPanel(g, boxX, rowY, 74, 43, (byte) 1, 2);
        g.setColor(-8690870);
        GameHud.sprite14.drawFrame(0, boxX + 13, rowY + 7, 0, 3, g);
        if (showVehicle) {
            if (BattleScreen.hero.vehicle != null) {
                TextStyle.TextStyleL.drawText(g, GameHud.formatNumber(BattleScreen.hero.vehicle.lastFacing), boxX + 20, rowY + 2, 0);
            }
        } else {
            TextStyle.TextStyleL.drawText(g, GameHud.formatTime(Player.elapsed), boxX + 20, rowY + 2, 0);
        }
        rowY += 13;
        g.fillRect(boxX + 5, rowY, 64, 1);
        GameHud.sprite14.drawFrame(1, boxX + 13, rowY + 7, 0, 3, g);
        if (showVehicle) {
            if (BattleScreen.hero.vehicle != null) {
                TextStyle.TextStyleL.drawText(g, GameHud.formatNumber(BattleScreen.hero.vehicle.secondaryValue), boxX + 20, rowY + 2, 0);
            }
        } else {
            TextStyle.TextStyleL.drawText(g, GameHud.formatNumber(BattleScreen.hero.secondaryValue), boxX + 20, rowY + 2, 0);
        }
        rowY += 13;
        g.fillRect(boxX + 5, rowY, 64, 1);
        if (!showVehicle) {
            GameHud.sprite14.drawFrame(7, boxX + 12, rowY + 7, 0, 3, g);
            TextStyle.TextStyleL.drawText(g, GameHud.formatNumber(BattleScreen.hero.comboCount), boxX + 20, rowY + 2, 0);
        }
        if (panelStyle == 0) {
            drawCardSide(g, x, originY, panelWidth, panelHeight6);
            return;
        }
        GameHud.drawBackPanel(g, x, originY, panelWidth, panelHeight6, 0);
    }

    /**
     * Fills the middle, then tiles the 20 x 40 edge sprite down both sides in 40 px steps. For h
     * 194 the loop runs while offset < 155, drawing tiles at 0, 40, 80 and 120, and the 34 px
     * remainder is drawn at offset 160. The four corners reuse iconSprites[1] with four
     * transforms.
     */
    public static void drawCardSide(Graphics2 g, int x, int y, int w, int h) {
        g.setColor(fillColor);
        g.fillRect(x + 9, y, w - 18, h);
        for (int offset = 0; offset < h - 39; offset += 40) {
            g.drawRegion(iconSprites[0], 0, 0, 20, 40, 2, x, y + offset, 0);
            g.drawImage(iconSprites[0], x + w, y + offset, 24);
        }

        if (h % 40 != 0) {
            g.drawRegion(iconSprites[0], 0, 0, 20, h % 40, 2, x, y + h - h % 40, 0);
            g.drawRegion(iconSprites[0], 0, 0, 20, h % 40, 0, x + w, y + h - h % 40, 24);
        }
        g.setColor(borderColor);
        g.fillRect(x + 9, y - 1, w - 18, 1);
        g.fillRect(x + 9, y + h, w - 18, 1);
        g.drawRegion(iconSprites[1], 0, 0, 9, 3, 3, x, y - 3, 0);
        g.drawRegion(iconSprites[1], 0, 0, 9, 3, 1, x + w, y - 3, 24);
        g.drawRegion(iconSprites[1], 0, 0, 9, 3, 2, x, y + h, 0);
        g.drawRegion(iconSprites[1], 0, 0, 9, 3, 0, x + w, y + h, 24);
    }

    /**
     * Draws the header pill (its colour depends on mode flag 1) and one icon per panel, rowHeight
     * apart. The selected tab adds its active icon (always with mode flag 1, otherwise for 7 of
     * every 16 frames) and writes its label in the pill unless its kind is 2. A null list draws
     * only the pill.
     */
    public static void drawItemList(Graphics2 g, int x, ObjectList panels, int selected) {
        int iconX = x + 22;
        int iconY = originY + 36;
        g.setColor(-2573687);
        if (Page.isModeFlagSet((byte) 1)) {
            g.setColor(-805042);
        }

        // The pill is three quarters of the panel wide and centred on the label: for panelWidth
        // 225 it is 168 wide, starting at x + 22 + 101 - 84 = x + 39.
        g.fillRoundRect(iconX + (panelWidth - 22) / 2 - panelWidth / 4 * 3 / 2, originY + 7, panelWidth / 4 * 3, 16, 4, 4);
        if (panels == null) {
            return;
        }

        for (int index = 0; index < panels.size(); ++index) {
            MenuPanel panel = (MenuPanel) panels.get(index);
            short iconId = (short) (200 + panel.kind);
            if (GameState.lowResolution) {
                iconId = (short) (260 + panel.kind);
            }
            PositionRef icon;
            if ((icon = Assets2.lookupIcon(iconId, Assets2.iconTable, (short) 9000)) != null && icon.item != null) {
                g.drawImage(icon.item, iconX, iconY + index * rowHeight, 3);
            }

            if (selected == index) {
                PositionRef activeIcon;
                if ((Page.isModeFlagSet((byte) 1) || animFrame % 16 < 7) && (activeIcon = Assets2.lookupIcon((short) (230 + panel.kind), Assets2.iconTable, (short) 9000)) != null && activeIcon.item != null) {
                    g.drawImage(activeIcon.item, iconX, iconY + index * rowHeight, 3);
                }

                if (panel.kind != 2) {
                    if (Page.isModeFlagSet((byte) 1)) {
                        GameHud.drawOutlinedText(g, panel.label, iconX + (panelWidth - 22) / 2, originY + 9, 2, 6, 5);
                    } else {
                        TextStyle.TextStyleC.drawText(g, panel.label, iconX + (panelWidth - 22) / 2, originY + 9, 2);
                    }
                }
            }
            // blinking marker on tabs that have something new
            if ((panel.kind == 2 && Player.maxSlots > 0 || panel.kind == 3 && Player.canTrade || panel.kind == 4 && QuestPanel.active || panel.kind == 6 && BattleScreen.reserveCount > 0) && GameState.frameCounter % 10 < 8) {
                // The marker shows for 8 of every 10 frames, 10 px right of and above the tab
                // icon.
                g.drawImage(ContactPanel.highlightFrame, iconX + 10, iconY - 10 + index * rowHeight, 3);
            }
        }
    }

    /**
     * pulsePhase cycles 0 to 119 with the frame counter; four of the five shared timers are ticked
     * and cellHighlights is left alone.
     */
    public static void resetAnimation() {
        pulsePhase = GameState.frameCounter % 120;
        cellRenderers.tick();
        cellBackgrounds.tick();
        cellBorders.tick();
        cellOverlays.tick();
    }

    public void tickFade() {
        if (!visible) {
            fadeTicks++;
            if (fadeTicks >= fadeDuration) {
                this.visible = true;
                onClose();
            }
            return;
        }
        fadeTicks = (byte) 0;
    }

    public void onClose() {
    }

    /**
     * Centres the popup on mouseX, keeps it 4 px from the right edge and then at least 8 px from
     * the left, so the left limit wins for very wide popups. Example: screen 240, width 100,
     * mouseX 220 gives 170, moved to 136. Vertically the top stays below originY + menuHeight, and
     * the later bottom check wins when both limits conflict.
     */
    public final void placeAt(ItemEntry entry, int mouseX, int mouseY) {
        int w = this.defaultWidth;
        int h = this.defaultHeight;
        if (entry != null) {
            w = entry.width;
            h = entry.height - entry.scrollOffset;
        }
        this.popupX = mouseX - w / 2;
        if (this.popupX + w > Screen.width - 4) {
            this.popupX = (Screen.width - w) - 4;
        }
        if (this.popupX < 8) {
            this.popupX = 8;
        }
        this.popupY = mouseY;
        if (this.popupY < originY + GameState.menuHeight) {
            this.popupY = originY + GameState.menuHeight;
        }
        if (this.popupY + h > Screen.height - GameState.menuHeight - 8) {
            this.popupY = ((Screen.height - GameState.menuHeight) - h) - 8;
        }
    }

    public void onSelectionChanged() {
    }

    public void onMessage(short s, byte b) {
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public MenuItem getOwner() {
        return null;
    }

    public void setEntries(ObjectList objectList) {
    }

    /**
     * Zeroes and nulls every static; cinitclone must run again before resetAnimation, since the
     * timers are null afterwards.
     */
    public static void clears() {
        rowHeightBase = 0;
        originX = 0;
        panelWidth = 0;
        panelHeight6 = 0;
        originY = 0;
        rowHeight = 0;
        columnCount = 0;
        fadeDuration = 0;
        rowWidth = 0;
        rowPadding = 0;
        iconSprites = null;
        headerFont = null;
        bodyFont = null;
        cellRenderers = null;
        cellBackgrounds = null;
        cellBorders = null;
        cellOverlays = null;
        cellHighlights = null;
        highlightColor = 0;
        scrollLimit = 0;
        borderColor = 0;
        fillColor = 0;
        animFrame = 0;
        pulsePhase = 0;
    }
}
