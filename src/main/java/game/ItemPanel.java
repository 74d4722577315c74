/*
 * Shows a tabbed panel for one ItemDef. The constructor sizes the panel and list area from the
 * screen, adds four SpeechBubble tabs fed from the item, and binds a shared back button. update
 * draws the panel over any parent menu, and onTick advances the current tab. handleLeftInput
 * (keys) and updateButtons (taps) both switch tabs through selectItem. The static backButton and
 * open flag are shared across instances and reset by clears, and the static helpers look up and
 * remove notices in the hero clan's bonusA list.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Screen;

public final class ItemPanel extends ChatMenu {
    public ChatPanel2 cover;
    public ItemListPanel2 list;
    public StatusPanel scrollBar;
    public MessageList footer;
    /**
     * Static, so each new panel's button replaces the previous one; clears nulls it.
     */
    private static Widget backButton;
    private ItemDef item;
    /**
     * Set by markShaking; within this class it is reset only by cinitclone and clears.
     */
    public static boolean open;
    static {
        Static.regClass(89);
        cinitclone();
    }

    public static void cinitclone() {
        open = false;
    }

    private ActorList widgets = new ActorList();

    public ItemPanel(ItemDef item) {
        this.item = item;
        panelWidth = 240;
        panelHeight = 220;
        selectedIndex = 0;
        // The 240 by 220 panel shrinks to the screen width and to the screen height minus one line
        // height and 10 pixels.
        if (panelWidth > Screen.logicalWidth) {
            panelWidth = Screen.logicalWidth;
        }
        if (panelHeight > (Screen.logicalHeight - GameState.lineHeight) - 10) {
            panelHeight = (Screen.logicalHeight - GameState.lineHeight) - 10;
        }
        panelX = Screen.halfWidth - (panelWidth / 2);
        if (GameState.hasTouch) {
            panelY = Screen.halfHeight - (panelHeight / 2);
        } else {
            // Without touch, the centred panel is raised by half a line height.
            panelY = (Screen.halfHeight - (panelHeight / 2)) - (GameState.lineHeight / 2);
        }
        headerHeight = 24;
        listX = (panelX + headerHeight) + padding;
        listY = (panelY + headerHeight) + padding;
        // The list area is inset on each side by the header height plus padding, and its height
        // loses the header and three paddings.
        listWidth = ((panelWidth - (headerHeight << 1)) - (padding << 1));
        listHeight = (panelHeight - headerHeight) - padding - (padding << 1);
        int listFullWidth = (listWidth + (padding << 1));
        // The full width is split into four equal tab slots, and listWidth is rebuilt from them so
        // the slots exactly span the framed area. For example, panel width 230 with padding 4
        // gives 174, then a full width of 182, itemWidth 45, and listWidth trimmed to 172.
        itemWidth = listFullWidth / 4;
        listWidth = (itemWidth << 2) - (padding << 1);
        visibleCount = (listHeight / GameState.fontHeight) + 2;
        // The order of these adds fixes tab indices 0 to 3, which selectedIndex, tab drawing and
        // tap hit-testing all rely on. All four tabs share one layout rectangle.
        this.cover = new ChatPanel2(Strings.chat, (byte) 3);
        this.cover.layout(listX, listY, listWidth, listHeight, padding, visibleCount);
        items.add(this.cover);
        this.list = new ItemListPanel2(Strings.itemsTitle, (byte) 4);
        this.list.layout(listX, listY, listWidth, listHeight, padding, visibleCount);
        items.add(this.list);
        this.scrollBar = new StatusPanel(Strings.messages, (byte) 5, BattleScene.hero.clan);
        this.scrollBar.layout(listX, listY, listWidth, listHeight, padding, visibleCount);
        items.add(this.scrollBar);
        this.footer = new MessageList(Strings.messages, (byte) 5);
        this.footer.layout(listX, listY, listWidth, listHeight, padding, visibleCount);
        items.add(this.footer);
        items.size();
        items.size();
        selectedIndex = 0;
        backButton = new Widget(Strings.close, 5, this);
        // On touch screens the button sits at the panel's top-right corner; otherwise PanelSkin
        // places it and it also becomes rightBtn.
        if (GameState.hasTouch) {
            backButton.setLabelAndSprite(((panelX + panelWidth) - 13), panelY + 13, MenuPanel.leftBar, "");
        } else {
            backButton = PanelSkin.placeButton(backButton, 2);
            rightBtn = backButton;
        }
        rebuildWidgets(null, (byte) -1);
        ItemPanel self = this;
        // The status tab gets the ItemDef itself, and the other three tabs take the item's bonusC,
        // bonusA and bonusB lists.
        self.scrollBar.hero = self.item;
        self.footer.lines = self.item.bonusC;
        self.list.lines = self.item.bonusA;
        self.cover.lines = self.item.bonusB;
        lowerLeftBtn = backButton;
    }

    public final void onScroll(int index, int delta) {
        // Only index 5 acts, by opening GameState.player; other indices and delta are ignored.
        switch (index) {
            case 5:
                GameState.player.open();
                return;
            default:
                return;
        }
    }

    @Override
    public final void update(Canvas2 g) {
        // The parent menu draws first so this panel overlays it.
        if (parent != null) {
            parent.update(g);
        }
        GameState.translateGraphics(g);
        MenuPanel.drawBorderedPanel(g, panelX, panelY, panelWidth, panelHeight);
        PanelSkin.drawLevelFrame(g, listX - padding, listY - padding,
                (listWidth + (padding << 1)) - 1, listHeight + (padding << 1), (byte) 0, 4);
        g.fillRect(panelX + (headerHeight / 2), panelY,
                panelWidth - headerHeight, headerHeight + (padding << 1));
        // tab headers: left and right tab edges, icon, and alert marker
        for (int tabIndex = 0; tabIndex < items.size(); tabIndex++) {
            SpeechBubble tab = (SpeechBubble) items.get(tabIndex);
            // Each slot draws a left cap from a 25x19 cell and a mirrored right cap (transform 2)
            // ending at the slot edge, and sheet row 1 marks the selected tab. The icon frame is
            // tabIndex*2 plus that flag, so selected tab 2 uses frame 5.
            int y = panelY + (headerHeight - 18);
            int lx = listX - padding;
            int startX = lx + (tabIndex * itemWidth);
            int i = tabIndex == selectedIndex ? 1 : 0;
            g.drawRegion(PanelSkin.tabImages, 0, i * 19, 25, 19, 0,
                    startX, y, 0);
            int startX2 = (listX - padding) + (tabIndex * itemWidth) + itemWidth;
            g.drawRegion(PanelSkin.tabImages, 0, i * 19, 25, 19, 2,
                    startX2 - 25, y, 0);
            PanelSkin.tabIcons.drawFrame((tabIndex << 1) + i,
                    (listX - padding) + (tabIndex * itemWidth) + (itemWidth / 2),
                    (panelY + (headerHeight / 2)) + 3, 0, 3, g);
            if (tab.hasUnread) {
                g.drawImage(NoticePanel.highlightImage,
                        (listX - padding) + (tabIndex * itemWidth) + 5, panelY + 7, 0);
            }
        }
        if (selectedItem != null) {
            GameState.translateGraphics(g);
            selectedItem.update(g);
        }
        GameState.translateGraphics(g);
        // Buttons are hidden while another screen is active.
        if (!GameState.hasActiveScreen()) {
            for (int i2 = 0; i2 < widgets.size(); i2++) {
                Widget b = (Widget) widgets.get(i2);
                b.render(g, b.posX, b.posY);
            }
        }
    }

    @Override
    public final void onTick() {
        if (parent != null) {
            parent.onTick();
        }
        if (selectedItem != null) {
            selectedItem.onTick();
            // A tab's unread marker is cleared on the next tick after it is selected.
            if (selectedItem.hasUnread) {
                selectedItem.hasUnread = false;
            }
        }
        MenuPanel.fifthSlots.tick();
    }

    @Override
    public final void handleLeftInput() {
        int previous = selectedIndex;
        // Key 4 moves to the previous tab and key 6 to the next, stopping at the ends. Clearing
        // the held key makes one press move exactly one tab.
        if (GameState.keyHeld[4]) {
            GameState.clearHeldKey(4);
            if (selectedIndex > 0) {
                selectedIndex--;
            }
        } else if (GameState.keyHeld[6]) {
            GameState.clearHeldKey(6);
            if (selectedIndex < items.size() - 1) {
                selectedIndex++;
            }
        }
        // selectItem runs only on a real change, so pressing at an end does not refresh the tab.
        if (previous != selectedIndex) {
            selectItem(selectedIndex);
        }
        if (selectedItem != null) {
            selectedItem.handleLeftInput();
        }
        runBaseUpdate();
        handleLowerLeftInput();
    }

    @Override
    public final void updateButtons() {
        if (widgets != null) {
            for (int i = 0; i < widgets.size(); i++) {
                Widget b = (Widget) widgets.get(i);
                b.updateHover();
            }
        }
        if (selectedItem != null) {
            selectedItem.updateButtons();
        }
        // A tap in the 28-pixel strip starting at panelY across the four slots picks a tab by
        // dividing its x offset by itemWidth; for example, 100 pixels in with itemWidth 48 gives
        // tab 2. The click is consumed even when no tab is picked.
        if (GameState.pointerClicked
                && GameState.isTapInRect(listX - padding,
                        panelY + (headerHeight - 24), listWidth + (padding << 1), 28)) {
            int relative = GameState.pointerX - (listX - padding);
            int index = relative / itemWidth;
            if (index >= 0 && index < items.size()) {
                selectedIndex = index;
                selectItem(selectedIndex);
            }
            GameState.pointerClicked = false;
        }
    }

    public final void selectItem(int index) {
        // selectedIndex is stored even when out of range, but selectedItem and the widgets change
        // only for a valid index.
        selectedIndex = index;
        if (index >= 0 && index < items.size()) {
            selectedItem = (SpeechBubble) items.get(index);
            rebuildWidgets(null, (byte) -1);
            selectedItem.refresh();
        }
    }

    private void rebuildWidgets(Widget w, byte which) {
        // Both parameters are ignored, and the list is reset to just the back button.
        widgets.clear();
        widgets.add(backButton);
    }

    public static Notice findNoticeById(short id) {
        if (BattleScene.hero.clan == null) {
            return null;
        }
        // Returns the first notice whose id equals id; an id of -1 never matches, and with no clan
        // the result is null.
        for (int i = 0; i < BattleScene.hero.clan.bonusA.size(); i++) {
            Notice n = (Notice) BattleScene.hero.clan.bonusA.get(i);
            if (n.id != -1 && n.id == id) {
                return n;
            }
        }
        return null;
    }

    public static Notice findNoticeByName(String name) {
        if (BattleScene.hero.clan == null) {
            return null;
        }
        for (int i = 0; i < BattleScene.hero.clan.bonusA.size(); i++) {
            Notice n = (Notice) BattleScene.hero.clan.bonusA.get(i);
            // name must not be null because compareTo is called on it; the first exact match wins.
            if (name.compareTo(n.name) == 0) {
                return n;
            }
        }
        return null;
    }

    public static void removeNoticeByName(String name) {
        if (BattleScene.hero.clan == null) {
            return;
        }
        // Only the first notice with this name is removed.
        for (int i = 0; i < BattleScene.hero.clan.bonusA.size(); i++) {
            Notice n = (Notice) BattleScene.hero.clan.bonusA.get(i);
            if (n.name.compareTo(name) == 0) {
                BattleScene.hero.clan.bonusA.removeAt(i);
                return;
            }
        }
    }

    public final void markShaking(SpeechBubble bubble) {
        // A tab is marked unread only while a different tab is selected, so with no selection
        // nothing is marked; open is set in every case.
        if (selectedItem != null && selectedItem != bubble) {
            bubble.hasUnread = true;
        }
        open = true;
    }

    public static void clears() {
        backButton = null;
        open = false;
    }
}
