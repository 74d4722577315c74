/*
 * Shows a vertical list of panels with the selected panel's content beside it, plus floating text
 * effects shared by every menu. In keyboard mode 0 up and down move the selection and fire
 * switches to mode 1, where keys go to the selected panel until a back command (onMouseDown
 * command 0) returns to mode 0. On pointer devices the menu starts in mode 1 and rows are picked
 * by tapping. update draws the parent screen first, then the list, the selected panel and the
 * effects; onShow steps the blink tick, the selected panel and the effects. Items must be set
 * before enterFrom, because loadSelected reads the entry at selectedIndex.
 */
package game2;

import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;

public final class ItemMenu extends Screen {
    /**
     * When true, the next onShow calls onUpdate on the selected panel once and clears it.
     */
    public static boolean refresh;
    public ObjectList items;
    /**
     * Float-text effects shared by all menus; addEffect overwrites the slot that
     * WorldScene.findReadyIndex returns.
     */
    private static ObjectList effects;
    public BasePanel selected;
    private Actor listView;
    /**
     * 0 while navigating the list, 1 while input goes to the selected panel.
     */
    public byte mode;
    private byte state;
    public int selectedIndex;
    public boolean hovered;
    /**
     * Horizontal offset of the menu in pixels; the list column and the soft-key actor are placed
     * relative to it.
     */
    public int slot;

    static {
        Static.regClass(12);
        cinitclone();
    }

    public static void cinitclone() {
        ItemMenu.refresh = false;
        ItemMenu.effects = new ObjectList();
    }

    public ItemMenu(final int slot, final byte type) {
        this.items = new ObjectList();
        this.selected = null;
        this.mode = 0;
        this.selectedIndex = 0;
        this.hovered = false;
        this.slot = 0;
        this.slot =slot;
        this.state =0;
        this.listView = new Actor(Strings.emptyName, 0, this);
        // E.g. screen width 240 and slot 0 give 0 + 22 + 109 - 90 + 180 = 221; the actor is laid
        // out there only on pointer devices.
        final int listX = slot + 22 + (BasePanel.screenWidth - 22) / 2 - BasePanel.screenWidth / 4 * 3 / 2 + BasePanel.screenWidth / 4 * 3;
        if (GameCanvas.hasPointerEvents) {
            this.listView.layout(listX, BasePanel.topMargin + 7 + 8, BasePanel.fontLarge, "");
        }
        // The same actor serves as both soft keys.
        Screen.softKeyLeft = this.listView;
        Screen.softKeyRight = this.listView;
    }

    /**
     * Keyboard starts in list mode and publishes the panel's content to the info area; pointer
     * starts in panel mode and refreshes the panel.
     */
    public final void enterFrom(final Screen screen) {
        if (!GameCanvas.hasPointerEvents) {
            this.mode = 0;
            this.loadSelected();
            this.updateFocus();
        }
        else {
            this.mode = 1;
            this.loadSelected();
            this.selected.refresh();
        }
        super.enterFrom(screen);
    }

    public final void setState() {
        GameCanvas.scrollOffset =2;
    }

    @Override
    public final void onMouseDown(final int command, final int value) {
        // Command 0 is back: on pointer devices and in keyboard mode 0 the parent screen re-enters
        // from its own parent; in keyboard mode 1 it only drops back to list mode.
        switch (command) {
            case 0: {
                if (GameCanvas.hasPointerEvents) {
                    this.parent.enterFrom(this.parent.parent);
                    if (WorldScene.menuState == 16) {
                        WorldScene.addWaypoint(16, 1);
                    }
                    return;
                }
                if (this.mode == 0) {
                    this.parent.enterFrom(this.parent.parent);
                    return;
                }
                if (this.mode == 1) {
                    this.mode =0;
                    return;
                }
            }
            default: {}
        }
    }

    /**
     * Selects the first item only if nothing is selected yet; an existing selection is kept even
     * if it is not in the new list.
     */
    public final void setItems(final ObjectList items) {
        this.items = items;
        if (this.selected == null && this.items.size() > 0) {
            this.selected = (BasePanel) this.items.get(0);
            this.selectedIndex =0;
        }
    }

    @Override
    public final void update(final Graphics2 graphics) {
        if (this.parent != null) {
            this.parent.update(graphics);
        }
        GameCanvas.clipToScreen(graphics);
        BasePanel.drawPanel(graphics, slot, this.hovered, this.state);
        BasePanel.drawList(graphics, this.slot, this.items, this.selectedIndex);
        GameHud.drawOverlay(graphics, - GameHud.menuBaseX + 8, 0);
        super.update(graphics);
        if (this.selected != null) {
            this.selected.update(graphics);
            if (this.selected.layoutMode == 2 && GameCanvas.hasPointerEvents) {
                this.listView.update(graphics, this.listView.anchorX, this.listView.anchorY);
            }
        }
        // Effects are drawn unless null, flipped or finished.
        for (int i = 0; i < ItemMenu.effects.size(); ++i) {
            final Sprite sprite;
            if ((sprite = (Sprite) ItemMenu.effects.get(i)) != null) {
                if (!sprite.flipped) {
                    if (!sprite.finished) {
                        sprite.paint(graphics);
                    }
                }
            }
        }
    }

    @Override
    public final void onShow() {
        // blinkTick counts shown frames; selection changes reset it to 0 to restart the blink
        // timing.
        final int blinkTick = BasePanel.blinkTick + 1;
        BasePanel.blinkTick = blinkTick;

        if (this.parent != null) {
            this.parent.onShow();
        }
        // In keyboard mode the soft-key label follows the mode, empty in list mode and active in
        // panel mode; comparing references avoids reassigning the same string.
        if (!GameCanvas.hasPointerEvents) {
            if (this.mode == 0) {
                if (this.listView.name != Strings.emptyName) {
                    this.listView.name = Strings.emptyName;
                }
            }
            else if (this.mode == 1 && this.listView.name != Strings.activeName) {
                this.listView.name = Strings.activeName;
            }
        }
        if (this.selected != null) {
            this.selected.onShow();
            if (ItemMenu.refresh) {
                ItemMenu.refresh = false;
                this.selected.onUpdate();
            }
        }

        for (int i = 0; i < ItemMenu.effects.size(); ++i) {
            final Sprite sprite;
            if ((sprite = (Sprite) ItemMenu.effects.get(i)) != null) {
                if (!sprite.flipped) {
                    if (!sprite.finished) {
                        sprite.step();
                    }
                }
            }
        }
    }

    @Override
    public final void handleKeyButtons() {
        if (this.mode == 0) {
            final int oldIndex = this.selectedIndex;
            // Up and down move the selection in the list.
            if (GameCanvas.isActionGroupHeld(1)) {
                final int previous = this.selectedIndex - 1;
                this.selectedIndex = previous;
                GameCanvas.releaseActionGroup(1);
            }
            else if (GameCanvas.isActionGroupHeld(3)) {
                final int next = this.selectedIndex + 1;
                this.selectedIndex = next;
                GameCanvas.releaseActionGroup(3);
            }
            // Action groups 0 and 2 enter panel mode; releasing them stops the same press from
            // being handled again.
            if (GameCanvas.isActionGroupHeld(0) || GameCanvas.isActionGroupHeld(2)) {
                this.mode =1;
                this.selected.refresh();
                GameCanvas.releaseActionGroup(0);
                GameCanvas.releaseActionGroup(2);
            }
            if (oldIndex != this.selectedIndex) {
                BasePanel.blinkTick = 0;
                // The new index is passed through PanelRenderer.clampIndex against the last index
                // before the panel is loaded and refreshed.
                this.selectedIndex =PanelRenderer.clampIndex(this.selectedIndex, this.items.size() - 1, true);
                this.loadSelected();
                this.updateFocus();
                this.selected.refresh();
            }
        }
        else {
            if (this.selected != null) {
                this.selected.handleKeyButtons();
            }
            // If the panel's key handling left mode at 0, the soft keys and info content are set
            // back for list mode.
            if (this.mode == 0) {
                this.updateFocus();
            }
        }
        super.handleKeyButtons();
        this.handleTouch();
    }

    @Override
    public final void handleClick() {
        // Rows are itemSize tall, starting half an item above topMargin + 36; e.g. itemSize 30 and
        // topMargin 10 give top 31, so a release at y 95 hits row 2.
        final int left = this.slot + 22 - BasePanel.itemSize / 2;
        final int top = BasePanel.topMargin + 36 - BasePanel.itemSize / 2;
        if (GameCanvas.wasReleasedIn(left, top, BasePanel.itemSize, BasePanel.itemSize * this.items.size())) {
            final int row = (GameCanvas.pointerY - top) / BasePanel.itemSize;
            final int size;
            if (row >= 0 && row < (size = this.items.size())) {
                GameCanvas.tapped = false;
                // Reloading happens only when a different row is tapped.
                if (row != this.selectedIndex) {
                    this.selectedIndex =row;
                    this.loadSelected();
                    this.selected.refresh();
                }
                if (!Screen.isHardMode((byte) 1)) {
                    Screen.setDifficulty((byte) 1);
                }
            }
        }
        if (this.selected != null) {
            this.selected.handleClick();
        }
        super.handleClick();
    }

    /**
     * There is no bounds check; selectedIndex must lie within items.
     */
    public final void loadSelected() {
        this.selected = (BasePanel) this.items.get(this.selectedIndex);
    }

    /**
     * Resets the soft keys for list mode and shows the selected panel's content, or nothing when
     * no panel is selected.
     */
    private void updateFocus() {
        Screen.infoContent = null;
        Screen.softKeyLeft = this.listView;
        Screen.softKeyCenter = null;
        if (this.selected != null) {
            Screen.infoContent = this.selected.getContent();
        }
    }

    /**
     * Appends when findReadyIndex returns the list size, otherwise replaces the entry at that
     * index.
     */
    public static void addEffect(final String s, final int x, final int y, final byte kind, final SpriteSheet spriteSheet, final int style) {
        final FloatText floatText = new FloatText(s, x, y, 10, spriteSheet, style);
        int index;
        if ((index = WorldScene.findReadyIndex(ItemMenu.effects)) == ItemMenu.effects.size()) {
            ItemMenu.effects.add(floatText);
        }
        else {
            ItemMenu.effects.set(floatText, index);
        }
    }

    /**
     * Out-of-range indices are ignored.
     */
    public final void applyDetail(final byte index, final ObjectList items) {
        if (index >= 0 && index < this.items.size()) {
            final BasePanel basePanel;
            (basePanel = (BasePanel) this.items.get(index)).setItems(items);
        }
    }

    /**
     * Nulls effects; cinitclone must run before addEffect, update or onShow are used again.
     */
    public static void clears() {
        ItemMenu.refresh = false;
        ItemMenu.effects =null;
    }
}
