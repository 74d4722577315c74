/*
 * A single shared page lists Player.pendingList as rows of RankEntry type names with segment bars,
 * under a header showing hero experience and bonus points. getInstance builds the page once.
 * layoutList must run before render, tick, updateButtons or updateItems, because only layoutList
 * creates the Scroller they use. Key presses move the selection and key 5 sends it through
 * selectItem; a tap inside the panel selects the tapped row and sends it only while bonus points
 * remain. The parent page, if any, is drawn and ticked underneath, and the back item's action
 * refreshes the world screen.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.Screen;
import com.dorverio.onepiece.TextStyle;

public final class ItemListPanel2 extends Page {
    private int width;
    private int height;
    private int x;
    private int y;
    private int rowHeight;
    private int selectedIndex;
    /**
     * Cleared by clears, so the next getInstance builds a fresh page.
     */
    private static ItemListPanel2 instance;
    private Scroller scrollArea;
    /**
     * The back MenuItem with action 0, bound to both the right and the lower soft button.
     */
    private MenuItem scrollBar;

    static {
        Static.regClass(43);
        cinitclone();
    }

    public static ItemListPanel2 getInstance() {
        if (ItemListPanel2.instance == null) {
            ItemListPanel2.instance = new ItemListPanel2();
        }
        return ItemListPanel2.instance;
    }

    public ItemListPanel2() {
        // The size is the screen minus a 10-pixel margin, capped at 180 by 240, and the panel is
        // centred.
        this.width = Screen.width - 10;
        this.height = Screen.height - 10;
        if (this.width > 180) {
            this.width = 180;
        }
        if (this.height > 240) {
            this.height = 240;
        }
        this.x = Screen.centerX - this.width / 2;
        this.y = Screen.centerY - this.height / 2;
        this.rowHeight = 24;
        // Rows are 24 pixels high on pointer devices and 20 otherwise.
        if (!PirateWarCanvas.hasPointerEvents) {
            this.rowHeight = 20;
        }
        this.scrollBar = new MenuItem(Strings.backLabel, 0, this);
        if (PirateWarCanvas.hasPointerEvents) {
            this.scrollBar.setAnchorLabel(this.x - 14 + this.width, this.y + 14, MenuPanel.bodyFont, "");
        }
        this.rightButton = this.scrollBar;
        this.lowerButton = this.scrollBar;
    }

    public final void handleAction(final int n, final int n2) {
        switch (n) {
            case 0: {
                PirateWarCanvas.worldScreen.refresh();
                break;
            }
            default: {
                break;
            }
        }
    }

    public final void layoutList() {
        // Height can only shrink here, to the list plus two header rows and a quarter row, e.g. 3
        // entries at rowHeight 24 give 5*24+6 = 126. A later call with a longer list keeps the
        // smaller height.
        if (this.height > (Player.pendingList.size() + 2) * this.rowHeight + this.rowHeight / 4) {
            this.height = (Player.pendingList.size() + 2) * this.rowHeight + this.rowHeight / 4;
        }
        // The viewport starts two menu heights below the top. Its maximum scroll is total row
        // height minus viewport height, which is zero or negative when the list fits.
        this.scrollArea = new Scroller(this.x, this.y + (PirateWarCanvas.menuHeight << 1), this.width, this.height - (PirateWarCanvas.menuHeight << 1), this.rowHeight, Player.pendingList.size(), Player.pendingList.size() * this.rowHeight - (this.height - (PirateWarCanvas.menuHeight << 1)), true);
    }

    public final void render(final Graphics2 graphics2) {
        if (this.parent != null) {
            this.parent.render(graphics2);
        }
        PirateWarCanvas.centerCanvasView(graphics2);
        GameHud.drawFramePanel(graphics2, this.x, this.y, this.width, this.height);
        int i = this.y + this.rowHeight;
        // Header icons sit on either side of the centre sprite; experience is written at the left
        // icon and bonus points at the right one.
        GameHud.sprite37.drawFrame(0, this.x + this.width / 2 - GameHud.sprite35.frameWidth / 2 - 12, i, 0, 3, graphics2);
        GameHud.sprite37.drawFrame(1, this.x + this.width / 2 + GameHud.sprite35.frameWidth / 2 + 12, i, 0, 3, graphics2);
        TextStyle.TextStyleL.drawString(graphics2, new StringBuffer(String.valueOf(BattleScreen.hero.experience)).toString(), this.x + this.width / 2 - GameHud.sprite35.frameWidth / 2 - 12 + 1, i - 5, 2);
        TextStyle.TextRenderer.drawString(graphics2, new StringBuffer(String.valueOf(Player.bonusPoints)).toString(), this.x + this.width / 2 + GameHud.sprite35.frameWidth / 2 + 12 + 1, i - 5, 2);
        GameHud.sprite35.drawFrame((PirateWarCanvas.serverMode == 0) ? 0 : 1, this.x + this.width / 2, i, 0, 3, graphics2);
        int n = i + (this.rowHeight + this.rowHeight / 4);
        if (Player.pendingList != null) {
            // The clip and a translation by the scroll target make the rows scroll inside the
            // panel.
            graphics2.setClip(this.x, n - this.rowHeight / 4, this.width, this.height - (PirateWarCanvas.menuHeight << 1) - this.rowHeight / 4);
            if (this.scrollArea.maxPosition != 0) {
                graphics2.translate(0, -this.scrollArea.target);
            }
            int n2;
            // Drawing starts two rows above the first visible one and stops about one panel height
            // later or at the list end, e.g. target 96 with rowHeight 24 starts at row 2.
            if ((n2 = this.scrollArea.target / this.rowHeight - 2) < 0) {
                n2 = 0;
            }
            n += n2 * this.rowHeight;
            int size;
            if ((size = this.height / this.rowHeight + 1 + n2) >= Player.pendingList.size()) {
                size = Player.pendingList.size();
            }
            for (int i2 = n2; i2 < size; ++i2) {
                final RankEntry rankEntry = (RankEntry)Player.pendingList.get(i2);
                TextStyle.TextStyleC.drawString(graphics2, new StringBuffer(String.valueOf(ItemEntry.types[rankEntry.typeIndex].name)).append(": ").toString(), this.x + 80, n - 4, 1);
                boolean b = false;
                // The selected row is highlighted only when touch control is enabled.
                if (i2 == this.selectedIndex && PirateWarCanvas.isTouchControlEnabled()) {
                    b = true;
                }
                BattleHud.drawSegmentBar(graphics2, this.x + 80, n - 4, this.width - 90, rankEntry.value, rankEntry.maxValue, b);
                n += this.rowHeight;
            }
        }
        // Resets the translation before the fixed decoration and the buttons are drawn.
        PirateWarCanvas.centerCanvasView(graphics2);
        if (!PirateWarCanvas.lowGraphic && GameHud.dialogImages != null) {
            graphics2.drawImage(GameHud.dialogImages[8], this.x + this.width - 36, this.y + this.height - 36, 0);
        }
        if (PirateWarCanvas.hasPointerEvents) {
            this.scrollBar.render(graphics2, this.scrollBar.anchorX, this.scrollBar.anchorY);
            return;
        }
        super.drawButtons(graphics2);
    }

    public final void tick() {
        if (this.scrollArea.maxPosition > 0) {
            this.scrollArea.animate();
        }
        if (this.parent != null) {
            this.parent.tick();
        }
    }

    public final void updateButtons() {
        boolean b = false;
        // The slot is released after use, so each press moves the selection one row.
        if (PirateWarCanvas.isSkillSlotHeld(1)) {
            this.selectedIndex--;
            PirateWarCanvas.releaseSkillSlot(1);
            b = true;
        }
        else if (PirateWarCanvas.isSkillSlotHeld(3)) {
            this.selectedIndex++;
            PirateWarCanvas.releaseSkillSlot(3);
            b = true;
        }
        else if (PirateWarCanvas.keyHeld[5]) {
            PirateWarCanvas.clearKeyHeldOne(5);
            selectItem(this.selectedIndex);
        }
        if (b) {
            // GameHud.wrapIndex keeps the index within the list, and the scroller then moves so
            // the selected row sits near the middle of the viewport.
            this.selectedIndex = GameHud.wrapIndex(this.selectedIndex, Player.pendingList.size() - 1, false);
            if (this.scrollArea.maxPosition > 0) {
                this.scrollArea.setPosition(this.selectedIndex * this.rowHeight - this.scrollArea.height / 2);
            }
        }
        super.updateButtons();
    }

    public final void updateItems() {
        if (this.scrollArea.maxPosition > 0) {
            this.scrollArea.stepX();
        }
        super.updateItems();
        if (PirateWarCanvas.touchTapped) {
            // The hit area of the first row starts 1.5 rows below y, e.g. y 40, rowHeight 24 and
            // target 0 give 76, so a tap at 100 selects row 1.
            final int n = this.y + (this.rowHeight << 1) - this.rowHeight / 2;
            if (PirateWarCanvas.isPointIn(this.x, this.y, this.width, this.height)) {
                int n2;
                if (PirateWarCanvas.pointerY - (n - this.scrollArea.target) >= 0 && (n2 = (PirateWarCanvas.pointerY - (n - this.scrollArea.target)) / this.rowHeight) < Player.pendingList.size()) {
                    this.selectedIndex = n2;
                    if (Player.bonusPoints > 0) {
                        selectItem(this.selectedIndex);
                    }
                }
                // The tap is consumed only when it lands inside the panel; taps outside it stay
                // set.
                PirateWarCanvas.touchTapped = false;
            }
        }
    }

    private static void selectItem(final int i) {
        // Out-of-range indices send nothing.
        if (i >= 0 && i < Player.pendingList.size()) {
            final RankEntry rankEntry = (RankEntry)Player.pendingList.get(i);
            GamePacketSender.getInstance().sendEntrySelection((byte)0, (short)rankEntry.typeIndex);
        }
    }

    public static void cinitclone() {
    }

    public static void clears() {
        ItemListPanel2.instance = null;
    }
}
