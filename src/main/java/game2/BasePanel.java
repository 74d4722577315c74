/*
 * Serves as the base for menu panels and draws the shared menu chrome. Static fields hold one
 * layout for all panels: origin, panel size and row sizes. computeLayout sets that layout, and the
 * static draw helpers and subclasses read it. Each constructor derives an instance's inner list
 * rectangle from whatever layout is current, so computeLayout should run first; otherwise the
 * constructor uses the cinitclone defaults with origin 0,0. advanceTimer counts frames while
 * visible is false, then sets it and calls the overridable onTimeout. clears zeroes every static,
 * and cinitclone puts the defaults back.
 */
package game2;

import com.dorverio.onepiece4.Fonts;
import com.dorverio.onepiece4.GameConfig;
import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;
import com.dorverio.onepiece4.SpriteImage;

public class BasePanel extends PanelRenderer {
    public byte kind;
    public String title;
    public int selectedIndex;
    public int extraOffset;
    /**
     * Set by computeLayout to 20, 24 or 28, and overwritten to 28 by every ItemPanel constructor;
     * computeLayout divides by it to get grid counts, and drawItemBox type 1 uses it as the header
     * height.
     */
    public static int rowHeight = 0;
    public static int originX = 0;
    public static int panelWidth = 0;
    public static int panelHeight = 0;
    public static int originY = 0;
    /**
     * Vertical spacing in pixels between consecutive tab icons drawn by drawList.
     */
    public static int rowSize = 0;
    public static int unusedCounter = 0;
    private int defaultWidth;
    private int defaultHeight;
    public int posX;
    public int posY;
    public int itemHeight;
    public int innerX;
    public int innerY;
    public int innerWidth;
    public int innerHeight;
    public int margin;
    public int extraWidth;
    public boolean visible;
    public byte timer;
    /**
     * Number of advanceTimer calls before onTimeout fires; cinitclone sets 0 and every constructor
     * sets 15.
     */
    public static byte timerLimit = 0;
    public static int panelX = 0;
    public static int panelPadding = 0;
    public static SpriteImage[] sprites = null;
    public static SpriteSheet fontLarge = null;
    public static SpriteSheet fontSmall = null;
    public static CountdownTimer flashes = null;
    public static CountdownTimer sparks = null;
    public static CountdownTimer smokes = null;
    public static CountdownTimer embers = null;
    public static CountdownTimer dusts = null;
    /**
     * Shared by every drawItemBox call: -1 means no clip or scroll, 0 or more is the current
     * upward text shift in pixels.
     */
    private static int scrollOffset = 0;
    /**
     * Counts the pause frames before scrolling starts; scrolling begins once it reaches 20.
     */
    private static int scrollStep = 0;
    private static int borderColor = 0;
    private static int fillColor = 0;
    public static int blinkTick = 0;
    /**
     * Frame counter folded into 0..119 by tickEffects.
     */
    public static int cycleTick = 0;

    static {
        Static.regClass(84);
        cinitclone();
    }

    /**
     * Derives the inner list area from the current statics; with the defaults 225x194 at origin
     * 0,0 this gives innerWidth 155, innerHeight 162, innerX 0+112-77+10 = 45 and innerY 32.
     */
    public BasePanel() {
        this.kind = (byte) 0;
        this.extraWidth = 0;
        this.extraOffset = 0;
        this.visible = true;
        this.timer = (byte) 0;
        // These statics are rewritten by every construction, so the last panel built decides them
        // for all.
        panelX = GameConfig.screenWidth - 77;
        panelPadding = 4;
        this.margin = 5;
        this.defaultWidth = 100;
        this.defaultHeight = 40;
        this.innerWidth = panelWidth - 70;
        this.innerHeight = panelHeight - 32;
        this.innerX = originX + (panelWidth / 2) - (this.innerWidth / 2) + 10;
        this.innerY = originY + 32;
        // Replaces the 0 left by cinitclone, so the popup delay is 15 calls once any panel exists.
        timerLimit = (byte) 15;
    }

    /**
     * With timerLimit 0 here, advanceTimer fires on its first call until a panel is constructed;
     * scrollOffset -1 keeps drawItemBox from clipping until an overflowing card is drawn.
     */
    public static void cinitclone() {
        panelWidth = 225;
        panelHeight = 194;
        unusedCounter = 0;
        timerLimit = (byte) 0;
        flashes = new CountdownTimer();
        sparks = new CountdownTimer();
        smokes = new CountdownTimer();
        embers = new CountdownTimer();
        dusts = new CountdownTimer();
        scrollOffset = -1;
        borderColor = -9809615;
        fillColor = -399954;
        blinkTick = 0;
        cycleTick = 0;
    }

    /**
     * Fits the panel to the screen, picks row sizes for the tab column, sets ItemGrid limits and
     * centres the panel; it reads this.margin, so it needs a constructed instance.
     */
    public final void computeLayout() {
        if (panelWidth > GameConfig.screenWidth) {
            panelWidth = GameConfig.screenWidth;
        }
        // Keeps the panel above a 55-pixel band plus the field height.
        if (panelHeight > GameConfig.screenHeight - 55 - GameCanvas.fieldHeight) {
            panelHeight = (GameConfig.screenHeight - 55) - GameCanvas.fieldHeight;
        }
        rowSize = 28;
        // Seven tabs must fit: with panelHeight 194, 28*7 = 196 exceeds it, so rowSize becomes
        // 194/7 = 27.
        if (28 * 7 > panelHeight) {
            rowSize = panelHeight / 7;
        }
        if (GameCanvas.smallScreen) {
            rowSize = 16;
        }
        // Pointer devices get larger rows sized so six fit, overriding the seven-row and
        // small-screen values above.
        if (GameCanvas.hasPointerEvents) {
            if (GameCanvas.isDemoMode() && GameConfig.screenHeight < 240) {
                rowHeight = 24;
                rowSize = 24;
                if (rowSize * 6 > panelHeight) {
                    rowSize = panelHeight / 6;
                }
            } else {
                rowHeight = 28;
                rowSize = 28;
                if (rowSize * 6 > panelHeight) {
                    rowSize = panelHeight / 6;
                }
            }
        } else if (GameCanvas.smallScreen) {
            rowHeight = 20;
        } else {
            rowHeight = 24;
        }
        // Example: width 225 and rowHeight 24 give (225-60)/24 = 6 columns; the count is capped at
        // 6.
        ItemGrid.columns = (panelWidth - 60) / rowHeight;
        if (ItemGrid.columns > 6) {
            ItemGrid.columns = 6;
        }
        // margin << 1 is twice the margin; with height 194, margin 5 and rowHeight 24, (194-10)/24
        // = 7 is capped to 6.
        ItemGrid.cellSize = (panelHeight - (this.margin << 1)) / rowHeight;
        if (ItemGrid.cellSize > 6) {
            ItemGrid.cellSize = 6;
        }
        originX = GameConfig.centerX - (panelWidth / 2);
        // Centres vertically, then shifts the panel down 25 pixels and up by half the field
        // height.
        originY = (GameConfig.centerY + 25) - (GameCanvas.fieldHeight / 2) - (panelHeight / 2);
    }

    /**
     * Clearing visible restarts the popup delay in advanceTimer; selectedIndex -1 marks no
     * selection when canShowMenu is false.
     */
    public void refresh() {
        this.visible = false;
        if (GameCanvas.canShowMenu()) {
            this.selectedIndex = 0;
        } else {
            this.selectedIndex = -1;
        }
    }

    public void update(Graphics2 graphics) {
        super.update(graphics);
    }

    public void onShow() {
    }

    public void handleKeyButtons() {
        super.handleKeyButtons();
    }

    public void handleClick() {
        super.handleClick();
    }

    /**
     * The type argument is not forwarded, and box type 0 is always drawn; the 100x40 default size
     * is replaced by the card's own size inside drawItemBox.
     */
    public final void drawItem(Graphics2 graphics, Card card, ObjectList list, byte type, int x, int y, boolean highlight) {
        drawItemBox(graphics, card, list, (byte) 0, x, y, this.defaultWidth, this.defaultHeight, highlight);
    }

    /**
     * Draws a card detail box with a framed title, an optional row of bonus slots, and one
     * attribute per line. When list is given, its entry with the same index is drawn after each
     * attribute name. The visible height is panelHeight minus overflow. Overflowing text scrolls:
     * with overflow 30 and lineHeight 16, the first 20 calls hold offset 0. The offset then rises
     * by 1 per call until it reaches 47, above 46, and both counters reset.
     */
    public static void drawItemBox(Graphics2 graphics, Card card, ObjectList list, byte type, int x, int y, int cardWidth, int cardHeight, boolean sold) {
        int width = cardWidth;
        int height = cardHeight;
        if (card != null) {
            width = card.panelWidth;
            height = card.panelHeight - card.overflow;
            // overflowing text waits 20 frames, then scrolls up and starts over
            if (card.overflow > 0) {
                if (scrollStep >= 20) {
                    scrollOffset++;
                } else {
                    scrollOffset = 0;
                    scrollStep++;
                }
                if (scrollOffset > card.overflow + GameCanvas.lineHeight) {
                    scrollOffset = 0;
                    scrollStep = 0;
                }
            } else {
                scrollOffset = -1;
                scrollStep = 0;
            }
        } else {
            scrollOffset = -1;
            scrollStep = 0;
        }
        // The frame sits 2 pixels outside the content on every side.
        PanelRenderer.drawFrame(graphics, x - 2, y - 2, width + 4, height + 4, (byte) 1, 6);
        // A sold box appends the level label and the card rank to the name.
        if (sold) {
            PanelRenderer.drawColoredString(graphics, new StringBuffer(String.valueOf(card.displayName)).append(" ").append(Strings.levelLabel).append(".").append(card.rank).toString(), x + (width / 2), y, 2, card.iconFrame);
        } else {
            PanelRenderer.drawColoredString(graphics, card.displayName, x + (width / 2), y, 2, card.iconFrame);
        }
        // Content starts one text line below the title, or one rowHeight below for type 1.
        int yOffset = y + GameCanvas.lineHeight;
        int cardHeight2 = height - GameCanvas.lineHeight;
        if (type == 1) {
            yOffset = y + rowHeight;
            cardHeight2 = height - rowHeight;
        }
        // Draws bonusTier slots 22 pixels apart; the last `flags` slots use the second 20x20
        // region of slotImage, the others the first. Gems are drawn only over slots that have a
        // gemIds entry and whose Potion is customised.
        if (card.gemIds != null && card.bonusTier > 0) {
            for (int i = 0; i < card.bonusTier; i++) {
                if (i >= card.bonusTier - card.flags) {
                    graphics.drawRegion(PanelRenderer.slotImage, 0, 20, 20, 20, 0, x + 4 + (i * 22) + 10, yOffset + 10, 3);
                } else {
                    graphics.drawRegion(PanelRenderer.slotImage, 0, 0, 20, 20, 0, x + 4 + (i * 22) + 10, yOffset + 10, 3);
                }
                if (card.gemIds != null && i <= card.gemIds.length - 1) {
                    Potion potion = Potion.getOrCreate(card.gemIds[i]);
                    if (potion.customised) {
                        potion.drawCard(graphics, x + 4 + 10 + (i * 22), yOffset + 10, 20);
                    }
                }
            }
            // The slot row takes 24 pixels of vertical offset but only 22 of the remaining height.
            yOffset += 24;
            cardHeight2 -= 22;
        }
        // Clips to the content window and shifts rows up by scrollOffset, only while scrolling is
        // active; clipToScreen follows the rows under the same condition.
        if (scrollOffset >= 0) {
            graphics.setClip(x, yOffset, width, cardHeight2);
            graphics.translate(0, -scrollOffset);
        }
        for (int attrIndex = 0; attrIndex < card.attributes.size(); attrIndex++) {
            ItemEntry entry = (ItemEntry) card.attributes.get(attrIndex);
            PanelRenderer.getFontForIndex(entry.type).drawString(graphics, entry.name, x + 4, yOffset, 0);
            // Value entries pair with attributes by index; entries past the attribute count are
            // never drawn.
            if (list != null && attrIndex < list.size()) {
                ItemEntry entry2 = (ItemEntry) list.get(attrIndex);
                // The value starts 7 pixels past the end of the name, measured in the name's own
                // font.
                int cardWidth2 = PanelRenderer.getFontForIndex(entry.type).stringWidth(entry.name) + 7;
                PanelRenderer.getFontForIndex(entry2.type).drawString(graphics, entry2.name, x + cardWidth2, yOffset, 0);
            }
            yOffset += GameCanvas.lineHeight;
        }
        if (scrollOffset >= 0) {
            GameCanvas.clipToScreen(graphics);
        }
    }

    /**
     * Draws the header, then a 74x43 box at the top right with rows 13 pixels apart, split by
     * 1-pixel lines. When targeted, the rows show viewedProfile coins and gems, and the third row
     * is left empty. Otherwise they show Player.elapsedTime, own gems and tickets. Then a side
     * frame (style 0) or background is drawn, with index as its x offset.
     */
    public static void drawPanel(Graphics2 graphics, int index, boolean targeted, byte style) {
        GameHud.drawHeader(graphics, 3, 3 + WorldScene.hudOffsetY, true, Fonts.headerStyle);
        int panelX2 = GameConfig.screenWidth - 78;
        int panelY2 = 4 + WorldScene.hudOffsetY;
        int panelW2 = 74;
        int panelH2 = 43;
        PanelRenderer.drawFrame(graphics, panelX2, panelY2, panelW2, panelH2, (byte) 1, 2);
        graphics.setColor(-8690870);
        PanelRenderer.iconSheet.drawIcon(0, panelX2 + 13, panelY2 + 7, 0, 3, graphics);
        if (targeted) {
            if (WorldScene.gameState.viewedProfile != null) {
                Fonts.smallFont.drawString(graphics, PanelRenderer.formatNumber(WorldScene.gameState.viewedProfile.coins), panelX2 + 20, panelY2 + 2, 0);
            }
        } else {
            Fonts.smallFont.drawString(graphics, PanelRenderer.formatNumber(Player.elapsedTime), panelX2 + 20, panelY2 + 2, 0);
        }
        int panelY3 = panelY2 + 13;
        graphics.fillRect(panelX2 + 5, panelY3, 64, 1);
        PanelRenderer.iconSheet.drawIcon(1, panelX2 + 13, panelY3 + 7, 0, 3, graphics);
        if (targeted) {
            if (WorldScene.gameState.viewedProfile != null) {
                Fonts.smallFont.drawString(graphics, PanelRenderer.formatNumber(WorldScene.gameState.viewedProfile.gems), panelX2 + 20, panelY3 + 2, 0);
            }
        } else {
            Fonts.smallFont.drawString(graphics, PanelRenderer.formatNumber(WorldScene.gameState.gems), panelX2 + 20, panelY3 + 2, 0);
        }
        int panelY4 = panelY3 + 13;
        graphics.fillRect(panelX2 + 5, panelY4, 64, 1);
        if (!targeted) {
            PanelRenderer.iconSheet.drawIcon(7, panelX2 + 12, panelY4 + 7, 0, 3, graphics);
            Fonts.smallFont.drawString(graphics, PanelRenderer.formatNumber(WorldScene.gameState.tickets), panelX2 + 20, panelY4 + 2, 0);
        }
        if (style == 0) {
            drawSideFrame(graphics, index, originY, panelWidth, panelHeight);
        } else {
            PanelRenderer.drawBackground(graphics, index, originY, panelWidth, panelHeight, 0);
        }
    }

    /**
     * Fills the interior inset 9 pixels from each side, tiles 20x40 edge strips down both sides,
     * and draws the leftover height once. For height 194 the loop draws strips at 0, 40, 80 and
     * 120 and then a 34-pixel piece at 160; a multiple of 40 leaves no leftover.
     */
    public static void drawSideFrame(Graphics2 graphics, int offsetX, int offsetY, int width, int height) {
        graphics.setColor(fillColor);
        graphics.fillRect(offsetX + 9, offsetY, width - 18, height);
        int yCursor = 0;
        while (yCursor < height - 39) {
            graphics.drawRegion(sprites[0], 0, 0, 20, 40, 2, offsetX, offsetY + yCursor, 0);
            graphics.drawImage(sprites[0], offsetX + width, offsetY + yCursor, 24);
            yCursor += 40;
        }
        if (height % 40 != 0) {
            graphics.drawRegion(sprites[0], 0, 0, 20, height % 40, 2, offsetX, (offsetY + height) - (height % 40), 0);
            graphics.drawRegion(sprites[0], 0, 0, 20, height % 40, 0, offsetX + width, (offsetY + height) - (height % 40), 24);
        }
        // Then draws 1-pixel border lines just outside the top and bottom edges, plus four 9x3
        // corner pieces from sprites[1], each with its own transform.
        graphics.setColor(borderColor);
        graphics.fillRect(offsetX + 9, offsetY - 1, width - 18, 1);
        graphics.fillRect(offsetX + 9, offsetY + height, width - 18, 1);
        graphics.drawRegion(sprites[1], 0, 0, 9, 3, 3, offsetX, offsetY - 3, 0);
        graphics.drawRegion(sprites[1], 0, 0, 9, 3, 1, offsetX + width, offsetY - 3, 24);
        graphics.drawRegion(sprites[1], 0, 0, 9, 3, 2, offsetX, offsetY + height, 0);
        graphics.drawRegion(sprites[1], 0, 0, 9, 3, 0, offsetX + width, offsetY + height, 24);
    }

    /**
     * Draws a title bar three quarters of panelWidth wide, then one tab icon per BasePanel in
     * list, rowSize apart. The icon id is 200+kind, or 260+kind on small screens. The selected tab
     * gets overlay 230+kind and writes its title into the bar, except for kind 2. A null list
     * draws only the bar.
     */
    public static void drawList(Graphics2 graphics, int panelX, ObjectList list, int selected) {
        int panelX2 = panelX + 22;
        int panelY2 = originY + 36;
        graphics.setColor(-2573687);
        if (Camera.isHardMode((byte) 1)) {
            graphics.setColor(-805042);
        }
        graphics.fillRoundRect(panelX2 + ((panelWidth - 22) / 2) - (((panelWidth / 4) * 3) / 2), originY + 7, (panelWidth / 4) * 3, 16, 4, 4);
        if (list == null) {
            return;
        }
        for (int itemIndex = 0; itemIndex < list.size(); itemIndex++) {
            BasePanel item = (BasePanel) list.get(itemIndex);
            short animId = (short) (200 + item.kind);
            if (GameCanvas.smallScreen) {
                animId = (short) (260 + item.kind);
            }
            EntityHandle animInstance = Assets.getImage(animId, Assets.uiPack, (short) 9000);
            if (animInstance != null && animInstance.image != null) {
                graphics.drawImage(animInstance.image, panelX2, panelY2 + (itemIndex * rowSize), 3);
            }
            if (selected == itemIndex) {
                // Outside hard mode the overlay shows on 7 of every 16 blinkTick values.
                if (Camera.isHardMode((byte) 1) || blinkTick % 16 < 7) {
                    EntityHandle animInstance2 = Assets.getImage((short) (230 + item.kind), Assets.uiPack, (short) 9000);
                    if (animInstance2 != null && animInstance2.image != null) {
                        graphics.drawImage(animInstance2.image, panelX2, panelY2 + (itemIndex * rowSize), 3);
                    }
                }
                if (item.kind != 2) {
                    if (Camera.isHardMode((byte) 1)) {
                        PanelRenderer.drawStyledString(graphics, item.title, panelX2 + ((panelWidth - 22) / 2), originY + 9, 2, 6, 5);
                    } else {
                        Fonts.titleFont.drawString(graphics, item.title, panelX2 + ((panelWidth - 22) / 2), originY + 9, 2);
                    }
                }
            }
            // blinking badge on tabs that have something new
            if (((item.kind == 2 && Player.maxSlots > 0) || ((item.kind == 3 && Player.inputLocked) || ((item.kind == 4 && ItemListPanel2.loaded) || (item.kind == 6 && WorldScene.pendingCount > 0)))) && GameCanvas.frameCounter % 10 < 8) {
                graphics.drawImage(UiIcons.alertBadge, panelX2 + 10, (panelY2 - 10) + (itemIndex * rowSize), 3);
            }
        }
    }

    public static void tickEffects() {
        cycleTick = GameCanvas.frameCounter % 120;
        flashes.tick();
        sparks.tick();
        smokes.tick();
        embers.tick();
    }

    /**
     * While visible is false each call adds 1 to timer; when it reaches timerLimit, visible is set
     * and onTimeout runs once. While visible is true, timer stays at 0.
     */
    public void advanceTimer() {
        if (!this.visible) {
            this.timer = (byte) (this.timer + 1);
            if (this.timer >= timerLimit) {
                this.visible = true;
                onTimeout();
                return;
            }
            return;
        }
        this.timer = (byte) 0;
    }

    public void onTimeout() {
    }

    /**
     * Centres the box horizontally on x and keeps it 4 pixels from the right edge, then 8 from the
     * left; the left limit wins for boxes wider than the screen. Example: screen 240, card width
     * 100, x 220 gives 170, then 136. The top is held below originY+fieldHeight, and the bottom
     * limit is applied last, so it wins.
     */
    public final void placeAt(Card card, int x, int y) {
        int cardWidth = this.defaultWidth;
        int cardHeight = this.defaultHeight;
        if (card != null) {
            cardWidth = card.panelWidth;
            cardHeight = card.panelHeight - card.overflow;
        }
        this.posX = x - (cardWidth / 2);
        if (this.posX + cardWidth > GameConfig.screenWidth - 4) {
            this.posX = (GameConfig.screenWidth - cardWidth) - 4;
        }
        if (this.posX < 8) {
            this.posX = 8;
        }
        this.posY = y;
        if (this.posY < originY + GameCanvas.fieldHeight) {
            this.posY = originY + GameCanvas.fieldHeight;
        }
        if (this.posY + cardHeight > (GameConfig.screenHeight - GameCanvas.fieldHeight) - 8) {
            this.posY = ((GameConfig.screenHeight - GameCanvas.fieldHeight) - cardHeight) - 8;
        }
    }

    public void onUpdate() {
    }

    public void onEvent(short eventId, byte targetIndex) {
    }

    public void onClose() {
    }

    public void onReset() {
    }

    /**
     * Subclasses without content return null.
     */
    public Actor getContent() {
        return null;
    }

    public void setItems(ObjectList list) {
    }

    /**
     * Zeroes and nulls every static, including sprites and the effect timers; tickEffects and
     * drawSideFrame dereference those, so cinitclone and the sprite setup must run again first.
     */
    public static void clears() {
        rowHeight = 0;
        originX = 0;
        panelWidth = 0;
        panelHeight = 0;
        originY = 0;
        rowSize = 0;
        unusedCounter = 0;
        timerLimit = (byte) 0;
        panelX = 0;
        panelPadding = 0;
        sprites = null;
        fontLarge = null;
        fontSmall = null;
        flashes = null;
        sparks = null;
        smokes = null;
        embers = null;
        dusts = null;
        scrollOffset = 0;
        scrollStep = 0;
        borderColor = 0;
        fillColor = 0;
        blinkTick = 0;
        cycleTick = 0;
    }
}
