/*
 * A four-tab window on TabbedWindow whose tabs, an ItemDropList, an ItemListMenu, a CharacterPanel
 * and a ChatLog, take their content from the owner StatusEffect. The constructor fits the frame to
 * the screen, gives every tab the same inner rectangle and creates the static menu button, which
 * resetItems keeps as the sole entry of buttons. Keys 4 and 6 in useSideItem and taps on the
 * header in updateSideButtons change selectedIndex and call selectIndex, which swaps selectedItem.
 * render and tick first forward to parent, then handle the frame and the selected tab. Static
 * helpers find or remove Message entries in the hero vehicle's reverseSlots.
 */
package unnamed;

import com.dorverio.onepiece.ObjectList;
import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.Screen;

public final class ItemBarPanel extends TabbedWindow {
    /**
     * Shared by all instances and replaced by each constructor; clears sets it to null. It is
     * built with code 5, the value onPress handles by closing worldScreen.
     */
    private static MenuItem menu;
    private StatusEffect owner;
    public ItemDropList nameBox;
    public ItemListMenu infoBox;
    public CharacterPanel statsBox;
    public ChatLog buttonBox;
    /**
     * Set by selectSlot; cinitclone and clears reset it to false.
     */
    public static boolean active;
    /**
     * Drawn by render and updated by updateSideButtons; resetItems rebuilds it to hold only menu.
     */
    private ObjectList buttons;

    public ItemBarPanel(final StatusEffect owner) {
        this.buttons = new ObjectList();
        this.owner = owner;
        this.width = 240;
        this.height = 220;
        this.selectedIndex = 0;
        if (this.width > Screen.screenWidth) {
            this.width = Screen.screenWidth;
        }
        // Height is capped to leave room for the menu bar plus 10 pixels.
        if (this.height > Screen.screenHeight - PirateWarCanvas.menuHeight - 10) {
            this.height = Screen.screenHeight - PirateWarCanvas.menuHeight - 10;
        }
        this.posX = Screen.centerX - this.width / 2;
        // Without pointer events the window is raised by half the menu height.
        if (PirateWarCanvas.hasPointerEvents) {
            this.posY = Screen.centerY - this.height / 2;
        }
        else {
            this.posY = Screen.centerY - this.height / 2 - PirateWarCanvas.menuHeight / 2;
        }
        this.headerSize = 24;
        this.innerX = this.posX + this.headerSize + this.padding;
        this.innerY = this.posY + this.headerSize + this.padding;
        this.innerHeight = this.height - this.headerSize - this.padding - (this.padding << 1);
        // Width loses a header-sized margin on both sides and two paddings; height loses one
        // header and three paddings.
        this.innerWidth = this.width - (this.headerSize << 1) - (this.padding << 1);
        // Four tabs share the header width
        this.itemWidth = (this.innerWidth + (this.padding << 1)) / 4;
        // Rounds the strip down to a multiple of four tabs: at full width 240 the strip is 192 and
        // each tab 48 whatever the padding, while a clamped width of 230 gives a 182 strip, tabs
        // of 45 and a strip of 180.
        this.innerWidth = (this.itemWidth << 2) - (this.padding << 1);
        this.visibleRows = this.innerHeight / PirateWarCanvas.lineHeight + 2;
        (this.nameBox = new ItemDropList(Strings.nameTab, (byte)3)).layout(this.innerX, this.innerY, this.innerWidth, this.innerHeight, this.padding, this.visibleRows);
        this.items.add(this.nameBox);
        (this.infoBox = new ItemListMenu(Strings.infoTab, (byte)4)).layout(this.innerX, this.innerY, this.innerWidth, this.innerHeight, this.padding, this.visibleRows);
        this.items.add(this.infoBox);
        (this.statsBox = new CharacterPanel(Strings.statsTab, (byte)5, BattleScreen.hero.vehicle)).layout(this.innerX, this.innerY, this.innerWidth, this.innerHeight, this.padding, this.visibleRows);
        this.items.add(this.statsBox);
        (this.buttonBox = new ChatLog(Strings.statsTab, (byte)5)).layout(this.innerX, this.innerY, this.innerWidth, this.innerHeight, this.padding, this.visibleRows);
        this.items.add(this.buttonBox);
        this.items.size();
        this.items.size();
        this.selectedIndex = 0;
        ItemBarPanel.menu = new MenuItem(Strings.menuButton, (byte)5, this);
        if (PirateWarCanvas.hasPointerEvents) {
            // With pointer events the button is a close icon 13 pixels in from the top-right
            // corner; otherwise GameHud places it and it also becomes the soft-key button.
            ItemBarPanel.menu.place(this.posX + this.width - 13, this.posY + 13, MenuPanel.closeIcon, "");
        }
        else {
            ItemBarPanel.menu = GameHud.placeWidget(ItemBarPanel.menu, 2);
            this.softKeyButton = ItemBarPanel.menu;
        }
        // resetItems ignores its arguments.
        this.resetItems(null, (byte)(-1));
        // Content is assigned after layout, from the owner passed in.
        this.infoBox.content = this.owner.infoContent;
        this.statsBox.character = this.owner;
        this.nameBox.content = this.owner.nameContent;
        this.buttonBox.content = this.owner.chatContent;
        this.backButton = ItemBarPanel.menu;
    }

    @Override
    public final void onPress(final int n, final int n2) {
        // Only code 5 acts; n2 is unused.
        switch (n) {
            case 5: {
                PirateWarCanvas.worldScreen.close();
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public final void render(final Graphics2 graphics) {
        // The parent is drawn first so this window covers it; centerCanvasView is reapplied before
        // each later stage.
        if (this.parent != null) {
            this.parent.render(graphics);
        }
        PirateWarCanvas.centerCanvasView(graphics);
        MenuPanel.drawCardSide(graphics, this.posX, this.posY, this.width, this.height);
        GameHud.drawBorderedPanel(graphics, this.innerX - this.padding, this.innerY - this.padding, this.innerWidth + (this.padding << 1) - 1, this.innerHeight + (this.padding << 1), (byte)0, 4);
        // Header strip, inset by half a header on each side.
        graphics.fillRect(this.posX + this.headerSize / 2, this.posY, this.width - this.headerSize, this.headerSize + (this.padding << 1));
        for (int n = 0; n < this.items.size(); ++n) {
            final MessageBubble tab = (MessageBubble)this.items.get(n);
            int n2 = 0;
            if (n == this.selectedIndex) {
                n2 = 1;
            }
            // Row n2 of the 25 by 19 tab image picks the selected or plain look; the left cap sits
            // at the tab's start and a second copy, drawn with transform 2, ends at its right
            // edge.
            graphics.drawRegion(GameHud.tabImage, 0, n2 * 19, 25, 19, 0, this.innerX - this.padding + n * this.itemWidth, this.posY + this.headerSize - 18, 0);
            graphics.drawRegion(GameHud.tabImage, 0, n2 * 19, 25, 19, 2, this.innerX - this.padding + n * this.itemWidth + this.itemWidth - 25, this.posY + this.headerSize - 18, 0);
            // Two icon frames per tab: tab 2 uses frame 4, or 5 when selected.
            GameHud.tabIcons.drawFrame((n << 1) + n2, this.innerX - this.padding + n * this.itemWidth + this.itemWidth / 2, this.posY + this.headerSize / 2 + 3, 0, 3, graphics);
            // delayed is set by selectSlot for a tab other than the current one and cleared in
            // tick once that tab is selected.
            if (tab.delayed) {
                graphics.drawImage(ContactPanel.highlightFrame, this.innerX - this.padding + n * this.itemWidth + 5, this.posY + 7, 0);
            }
        }
        if (this.selectedItem != null) {
            PirateWarCanvas.centerCanvasView(graphics);
            this.selectedItem.render(graphics);
        }
        PirateWarCanvas.centerCanvasView(graphics);
        // While canvasIdle returns true, the buttons are not drawn.
        if (PirateWarCanvas.canvasIdle()) {
            return;
        }
        for (int i = 0; i < this.buttons.size(); ++i) {
            final MenuItem menuItem = (MenuItem)this.buttons.get(i);
            menuItem.drawAt(graphics, menuItem.anchorX, menuItem.anchorY);
        }
    }

    @Override
    public final void tick() {
        if (this.parent != null) {
            this.parent.tick();
        }
        if (this.selectedItem != null) {
            this.selectedItem.tick();
            // Clears the flag set by selectSlot so the header highlight stops once the tab is
            // showing.
            if (this.selectedItem.delayed) {
                this.selectedItem.delayed = false;
            }
        }
        MenuPanel.cellHighlights.update();
    }

    @Override
    public final void useSideItem() {
        // Kept to tell whether the key moved the selection.
        final int selectedIndex = this.selectedIndex;
        if (PirateWarCanvas.keyHeld[4]) {
            // Clearing the held key makes one press move one tab; the index stays between 0 and
            // items.size() - 1.
            PirateWarCanvas.clearKeyHeldOne(4);
            if (this.selectedIndex > 0) {
                --this.selectedIndex;
            }
        }
        else if (PirateWarCanvas.keyHeld[6]) {
            PirateWarCanvas.clearKeyHeldOne(6);
            if (this.selectedIndex < this.items.size() - 1) {
                ++this.selectedIndex;
            }
        }
        // selectIndex runs only on an actual change, so onDismiss is not called again for the same
        // tab.
        if (selectedIndex != this.selectedIndex) {
            this.selectIndex(this.selectedIndex);
        }
        if (this.selectedItem != null) {
            this.selectedItem.useSideItem();
        }
        // tickBase and refresh run on every call, whether or not the tab changed.
        this.tickBase();
        this.refresh();
    }

    @Override
    public final void updateSideButtons() {
        if (this.buttons != null) {
            for (int i = 0; i < this.buttons.size(); ++i) {
                final MenuItem menuItem = (MenuItem)this.buttons.get(i);
                menuItem.update();
            }
        }
        if (this.selectedItem != null) {
            this.selectedItem.update();
        }
        // A tap on the tab header selects the tab under the pointer
        if (PirateWarCanvas.touchTapped && PirateWarCanvas.isPressedIn(this.innerX - this.padding, this.posY + this.headerSize - 24, this.innerWidth + (this.padding << 1), 28)) {
            // With itemWidth 48, a tap 100 pixels right of the strip's left edge gives 100 / 48 =
            // 2, the third tab.
            final int n = (PirateWarCanvas.pointerX - (this.innerX - this.padding)) / this.itemWidth;
            // The index must be below items.size() for get() to succeed.
            if (n >= 0 && n < this.items.size()) {
                this.selectIndex(this.selectedIndex = n);
            }
            // The tap is consumed even when it lands outside every tab.
            PirateWarCanvas.touchTapped = false;
        }
    }

    @Override
    public final void selectIndex(final int selectedIndex) {
        // An out-of-range index is still stored, but selectedItem then stays unchanged.
        this.selectedIndex = selectedIndex;
        if (selectedIndex >= 0 && selectedIndex < this.items.size()) {
            this.selectedItem = (MessageBubble)this.items.get(selectedIndex);
            // Switching tabs rebuilds buttons and calls onDismiss on the newly selected tab.
            this.resetItems(null, (byte)(-1));
            this.selectedItem.onDismiss();
        }
    }

    private void resetItems(final MenuItem item, final byte b) {
        this.buttons.clear();
        this.buttons.add(ItemBarPanel.menu);
    }

    /**
     * Linear scan returning the first entry whose messageId matches; entries with id -1 never
     * match, so a shortTag of -1 always yields null, as does a hero without a vehicle.
     */
    public static Message findItemById(final short shortTag) {
        if (BattleScreen.hero.vehicle == null) {
            return null;
        }
        for (int i = 0; i < BattleScreen.hero.vehicle.reverseSlots.size(); ++i) {
            final Message message = (Message)BattleScreen.hero.vehicle.reverseSlots.get(i);
            if (message.messageId != -1 && message.messageId == shortTag) {
                return message;
            }
        }
        return null;
    }

    public static Message findItemByName(final String name) {
        if (BattleScreen.hero.vehicle == null) {
            return null;
        }
        for (int i = 0; i < BattleScreen.hero.vehicle.reverseSlots.size(); ++i) {
            final Message message = (Message)BattleScreen.hero.vehicle.reverseSlots.get(i);
            // A null name throws NullPointerException here; a match is a compareTo result of 0.
            if (name.compareTo(message.name) == 0) {
                return message;
            }
        }
        return null;
    }

    /**
     * Removes only the first entry with that name and does nothing when none matches or the hero
     * has no vehicle.
     */
    public static void removeItemByName(final String name) {
        if (BattleScreen.hero.vehicle == null) {
            return;
        }
        for (int i = 0; i < BattleScreen.hero.vehicle.reverseSlots.size(); ++i) {
            final Message message = (Message)BattleScreen.hero.vehicle.reverseSlots.get(i);
            if (message.name.compareTo(name) == 0) {
                BattleScreen.hero.vehicle.reverseSlots.removeAt(i);
                break;
            }
        }
    }

    @Override
    public final void selectSlot(final MessageBubble item) {
        if (this.selectedItem != null && this.selectedItem != item) {
            item.delayed = true;
        }
        ItemBarPanel.active = true;
    }

    public static void cinitclone() {
        ItemBarPanel.active = false;
    }

    public static void clears() {
        // Drops the shared button, which the next constructor creates again.
        ItemBarPanel.menu = null;
        ItemBarPanel.active = false;
    }

    static {
        Static.regClass(89);
        cinitclone();
    }
}
