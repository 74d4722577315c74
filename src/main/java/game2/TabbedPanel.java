/*
 * Panel with four tabs, each a list view bound in the constructor to one of the owning ItemData's
 * lists or to the owner itself, plus a shared dialog button. The constructor sizes the panel to
 * the screen and lays out a tab strip above one list area that all four views share. update draws
 * the parent, the frame, the tab strip and the selected view. Key and tap input go through
 * selectEntry, which swaps the active view and rebuilds the widget list. Static helpers search or
 * edit the game state's weapon entries by key or name.
 */
package game2;

import com.dorverio.onepiece4.GameConfig;
import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;

public final class TabbedPanel extends ChatMenu {

    private ItemData owner;
    public MessageWindow header;
    public ItemListMenu footer;
    public CharStatusPanel infoBar;
    public ChatList tabView;
    /**
     * Set by flagEntry and reset only by cinitclone and clears.
     */
    public static boolean selectionChanged;
    /**
     * Static, so each new panel replaces the button held by any earlier one.
     */
    private static Actor dialog;
    private ObjectList widgets;

    static {
        Static.regClass(89);
        cinitclone();
    }

    public static void cinitclone() {
        selectionChanged = false;
    }

    public TabbedPanel(ItemData owner) {
        this.widgets = new ObjectList();
        this.owner = owner;
        // The panel asks for 240 by 220, then is clamped to the screen width and to the height
        // above the field, less 10.
        super.panelWidth = 240;
        super.panelHeight3 = 220;
        super.selectedIndex = 0;
        if (super.panelWidth > GameConfig.screenWidth) {
            super.panelWidth = GameConfig.screenWidth;
        }
        if (super.panelHeight3 > GameConfig.screenHeight - GameCanvas.fieldHeight - 10) {
            super.panelHeight3 = GameConfig.screenHeight - GameCanvas.fieldHeight - 10;
        }
        // Centered; without pointer events it is also lifted by half the field height.
        super.panelX = GameConfig.centerX - super.panelWidth / 2;
        if (GameCanvas.hasPointerEvents) {
            super.panelY = GameConfig.centerY - super.panelHeight3 / 2;
        } else {
            super.panelY = GameConfig.centerY - super.panelHeight3 / 2 - GameCanvas.fieldHeight / 2;
        }
        super.headerHeight = 24;
        // headerHeight also serves as the side margin. With an unclamped width, listWidth is 240 -
        // 48 - 2 * padding, so rowHeight is 192 / 4 = 48 whatever the padding. listWidth is then
        // reset to 4 * 48 - 2 * padding, so four equal tab slots span the list frame.
        super.listX = super.panelX + super.headerHeight + super.padding;
        super.listY = super.panelY + super.headerHeight + super.padding;
        super.listHeight = super.panelHeight3 - super.headerHeight - super.padding - (super.padding << 1);
        super.listWidth = super.panelWidth - (super.headerHeight << 1) - (super.padding << 1);
        super.rowHeight = (super.listWidth + (super.padding << 1)) / 4;
        super.listWidth = (super.rowHeight << 2) - (super.padding << 1);
        // Two rows more than fit, passed to each view's layout.
        super.visibleRows = super.listHeight / GameCanvas.lineHeight + 2;
        (this.header = new MessageWindow(Strings.headerText, (byte)3)).onLayout(super.listX, super.listY, super.listWidth, super.listHeight, super.padding, super.visibleRows);
        super.entries.add(this.header);
        (this.footer = new ItemListMenu(Strings.footerText, (byte)4)).onLayout(super.listX, super.listY, super.listWidth, super.listHeight, super.padding, super.visibleRows);
        super.entries.add(this.footer);
        (this.infoBar = new CharStatusPanel(Strings.statusTitle, (byte)5, WorldScene.gameState.weapon)).onLayout(super.listX, super.listY, super.listWidth, super.listHeight, super.padding, super.visibleRows);
        super.entries.add(this.infoBar);
        (this.tabView = new ChatList(Strings.statusTitle, (byte)5)).onLayout(super.listX, super.listY, super.listWidth, super.listHeight, super.padding, super.visibleRows);
        super.entries.add(this.tabView);
        super.entries.size();
        super.entries.size();
        super.selectedIndex = 0;
        // Id 5 matches the case in onMouseDown. With pointer input the button sits at the
        // top-right corner; otherwise it is wrapped and also becomes the right button.
        dialog = new Actor(Strings.dialogTitle, 5, this);
        if (GameCanvas.hasPointerEvents) {
            dialog.layout(super.panelX + super.panelWidth - 13, super.panelY + 13, BasePanel.fontLarge, "");
        } else {
            dialog = PanelRenderer.wrapButton(dialog, 2);
            this.rightButton = dialog;
        }
        // rebuildWidgets ignores its arguments and only puts the dialog back into the widget list.
        // The views' data sources are attached after it runs.
        this.rebuildWidgets(null, (byte)(-1));
        this.footer.dataSource = this.owner.dropList;
        this.infoBar.unit = this.owner;
        this.header.dataSource = this.owner.rewardList;
        this.tabView.dataSource = this.owner.requirements;
        this.lowerRightButton = dialog;
    }

    @Override
    public final void onMouseDown(final int n, final int n2) {
        switch (n) {
            case 5: {
                GameCanvas.playerInfo.refresh();
            }
        }
    }

    @Override
    public final void update(final Graphics2 graphics2D) {
        if (super.parent != null) {
            super.parent.update(graphics2D);
        }
        GameCanvas.clipToScreen(graphics2D);
        BasePanel.drawSideFrame(graphics2D, super.panelX, super.panelY, super.panelWidth, super.panelHeight3);
        PanelRenderer.drawListFrame(graphics2D, super.listX - super.padding, super.listY - super.padding, super.listWidth + (super.padding << 1) - 1, super.listHeight + (super.padding << 1), (byte)0, 4);
        // Fills the header band, inset by half the header height on each side.
        graphics2D.fillRect(super.panelX + super.headerHeight / 2, super.panelY, super.panelWidth - super.headerHeight, super.headerHeight + (super.padding << 1));
        for (int i = 0; i < super.entries.size(); ++i) {
            final SpeechBubble obj = (SpeechBubble)super.entries.get(i);
            int n = 0;
            // n selects the art row (0 for a normal tab, 19 pixels down for the selected one) and
            // the icon frame 2 * i + n.
            if (i == super.selectedIndex) {
                n = 1;
            }
            // Each tab is two 25 by 19 pieces from the same image: one at the slot's left edge,
            // and one drawn with argument 2 ending at the slot's right edge.
            graphics2D.drawImage(PanelRenderer.tabImage, 0, n * 19, 25, 19, 0, super.listX - super.padding + i * super.rowHeight, super.panelY + super.headerHeight - 18, 0);
            graphics2D.drawImage(PanelRenderer.tabImage, 0, n * 19, 25, 19, 2, super.listX - super.padding + i * super.rowHeight + super.rowHeight - 25, super.panelY + super.headerHeight - 18, 0);
            PanelRenderer.tabIcons.draw((i << 1) + n, super.listX - super.padding + i * super.rowHeight + super.rowHeight / 2, super.panelY + super.headerHeight / 2 + 3, 0, 3, graphics2D);
            // The lock icon marks tabs that flagEntry has flagged and that have not been shown
            // since.
            if (obj.blocked) {
                graphics2D.drawImage(NotifyPanel.lockIcon, super.listX - super.padding + i * super.rowHeight + 5, super.panelY + 7, 0);
            }
        }
        if (super.selectedEntry != null) {
            GameCanvas.clipToScreen(graphics2D);
            super.selectedEntry.update(graphics2D);
        }
        GameCanvas.clipToScreen(graphics2D);
        // Widgets are not drawn while another screen is open.
        if (!GameCanvas.hasScreenOpen()) {
            for (int j = 0; j < this.widgets.size(); ++j) {
                final Actor obj2 = (Actor)this.widgets.get(j);
                obj2.update(graphics2D, obj2.anchorX, obj2.anchorY);
            }
        }
    }

    @Override
    public final void onShow() {
        if (super.parent != null) {
            super.parent.onShow();
        }
        if (super.selectedEntry != null) {
            super.selectedEntry.onShow();
            // Showing the selected view clears the flag that flagEntry left on it.
            if (super.selectedEntry.blocked) {
                super.selectedEntry.blocked = false;
            }
        }
        BasePanel.dusts.step();
    }

    @Override
    public final void handleKeyButtons() {
        int selectedIndex = super.selectedIndex;
        // Key 4 moves left and key 6 moves right, kept within 0 to size - 1; clearKey makes each
        // press move just one tab.
        if (GameCanvas.keyDown[4]) {
            GameCanvas.clearKey(4);
            if (super.selectedIndex > 0) {
                --super.selectedIndex;
            }
        } else if (GameCanvas.keyDown[6]) {
            GameCanvas.clearKey(6);
            if (super.selectedIndex < super.entries.size() - 1) {
                ++super.selectedIndex;
            }
        }
        // selectEntry runs only on a real change, so the view is not reselected every frame.
        if (selectedIndex != super.selectedIndex) {
            this.selectEntry(super.selectedIndex);
        }
        if (super.selectedEntry != null) {
            super.selectedEntry.handleKeyButtons();
        }
        this.updateBase();
        this.updateLayout();
    }

    @Override
    public final void handleClick() {
        if (this.widgets != null) {
            for (int i = 0; i < this.widgets.size(); ++i) {
                final Actor obj = (Actor)this.widgets.get(i);
                obj.handleInput();
            }
        }
        if (super.selectedEntry != null) {
            super.selectedEntry.handleClick();
        }
        // The hit area is the tab strip: it starts at the list frame's left edge, 24 pixels above
        // the header bottom, and is 28 high. Example: with rowHeight 48, a tap 100 pixels right of
        // that edge gives 100 / 48 = 2, the third tab. tapped is then cleared so the same tap is
        // not handled again.
        if (GameCanvas.tapped && GameCanvas.wasTapped(super.listX - super.padding, super.panelY + super.headerHeight - 24, super.listWidth + (super.padding << 1), 28)) {
            int n;
            if ((n = (GameCanvas.pointerX - (super.listX - super.padding)) / super.rowHeight) >= 0 && n < super.entries.size()) {
                this.selectEntry(super.selectedIndex = n);
            }
            GameCanvas.tapped = false;
        }
    }

    public final void selectEntry(final int selectedIndex) {
        // The index is stored even when out of range; only a valid one changes selectedEntry,
        // rebuilds the widgets and calls onExpire on the new view.
        super.selectedIndex = selectedIndex;
        if (selectedIndex >= 0 && selectedIndex < super.entries.size()) {
            super.selectedEntry = (SpeechBubble)super.entries.get(selectedIndex);
            this.rebuildWidgets(null, (byte)(-1));
            super.selectedEntry.onExpire();
        }
    }

    private void rebuildWidgets(final Actor obj, final byte b) {
        this.widgets.clear();
        this.widgets.add(TabbedPanel.dialog);
    }

    public static ChatEntry findItemById(final short n) {
        if (WorldScene.gameState.weapon == null) {
            return null;
        }
        for (int i = 0; i < WorldScene.gameState.weapon.entries.size(); ++i) {
            final ChatEntry obj;
            // Entries keyed -1 never match, so a search for -1 returns null.
            if ((obj = (ChatEntry)WorldScene.gameState.weapon.entries.get(i)).key != -1 && obj.key == n) {
                return obj;
            }
        }
        return null;
    }

    public static ChatEntry findItemByName(final String s) {
        if (WorldScene.gameState.weapon == null) {
            return null;
        }
        for (int i = 0; i < WorldScene.gameState.weapon.entries.size(); ++i) {
            final ChatEntry obj;
            // s must not be null, since compareTo is called on it; the first exact match is
            // returned.
            if (s.compareTo((obj = (ChatEntry)WorldScene.gameState.weapon.entries.get(i)).name) == 0) {
                return obj;
            }
        }
        return null;
    }

    public static void removeItemByName(final String s) {
        if (WorldScene.gameState.weapon == null) {
            return;
        }
        // Only the first entry with that name is removed; the break ends the loop right after
        // removeAt shifts the later entries.
        for (int i = 0; i < WorldScene.gameState.weapon.entries.size(); ++i) {
            if (((ChatEntry)WorldScene.gameState.weapon.entries.get(i)).name.compareTo(s) == 0) {
                WorldScene.gameState.weapon.entries.removeAt(i);
                break;
            }
        }
    }

    public final void flagEntry(final SpeechBubble obj) {
        // Marks obj only when a different view is selected, but the static flag is always set.
        if (super.selectedEntry != null && super.selectedEntry != obj) {
            obj.blocked = true;
        }
        TabbedPanel.selectionChanged = true;
    }
    /**
     * Drops the shared dialog and resets the flag.
     */
    public static void clears() {
        dialog = null;
        selectionChanged = false;
    }
}
