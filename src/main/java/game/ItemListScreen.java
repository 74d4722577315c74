/*
 * A list screen that draws over its parent and shows MenuPanel entries with a cursor, keeping
 * selectedItem equal to the item at cursor through selectCurrent. In state 0, key input moves the
 * cursor; in state 1, input goes to the selected panel. Touch devices start in state 1 and pick
 * rows with the pointer. The static actors list holds popups that are updated and drawn every
 * frame, and the static enabled flag makes the next onTick call onSelect once.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;

public final class ItemListScreen extends GameScreen2 {

    public static boolean enabled;
    public ActorList items = new ActorList();
    public MenuPanel selectedItem = null;
    private Widget panel;
    public byte state = 0;

    private byte headerStyle;
    public int cursor = 0;
    public boolean dirty = false;
    public int itemIndex = 0;

    /**
     * Shared by all instances; once clears sets it to null, cinitclone must run again before
     * spawnLabel, update or onTick.
     */
    private static ActorList actors;

    static {
        Static.regClass(12);
        cinitclone();
    }

    public static void cinitclone() {
        enabled = false;
        actors = new ActorList();
    }

    public ItemListScreen(int itemIndex, byte headerStyle) {
        this.itemIndex = itemIndex;
        // The headerStyle argument is not stored; the header always uses style 0.
        this.headerStyle = (byte) 0;
        this.panel = new Widget(Strings.browseLabel, 0, this);
        // x of the touch button, derived from the list position itemIndex and the panel width.
        int panelX = this.itemIndex + 8 + 14 + (-(8 + 14) + MenuPanel.panelWidth) / 2 - MenuPanel.panelWidth / 4 * 3 / 2 + MenuPanel.panelWidth / 4 * 3;
        if (GameState.hasTouch) {
            this.panel.setLabelAndSprite(panelX, MenuPanel.panelY + 7 + 8, MenuPanel.leftBar, "");
        }
        leftBtn = panel;
        rightBtn = panel;
    }

    /**
     * selectCurrent needs a non-empty list and an in-range cursor. Key mode starts browsing with
     * the detail buttons refreshed, while touch mode opens the selected panel at once.
     */
    public final void showFrom(GameScreen2 gameScreen2) {
        if (!GameState.hasTouch) {
            state = 0;
            selectCurrent();
            refreshDetail();
        } else {
            state = 1;
            selectCurrent();
            selectedItem.refresh();
        }
        super.showFrom(gameScreen2);
    }

    public final void setModeTwo() {
        GameState.offsetY = 2;
    }

    /**
     * Only action 0 is handled. In touch mode it returns to the parent and queues a ripple on
     * stage 16; with keys it leaves from state 0 or steps back from the panel to browsing.
     */
    public final void onScroll(int action, int value) {
        switch (action) {
            case 0:
                if (GameState.hasTouch) {
                    parent.showFrom(parent.parent);
                    if (BattleScene.stageId == 16) {
                        BattleScene.queueRipple(16, 1);
                        return;
                    }
                } else if (state == 0) {
                    parent.showFrom(parent.parent);
                    return;
                } else if (state == 1) {
                    state = 0;
                }
            default:
                break;
        }
    }

    public final void setItems(ActorList items) {
        this.items = items;
        // An existing selection is kept; only the first non-empty list selects row 0.
        if (selectedItem == null && this.items.size() > 0) {
            selectedItem = (MenuPanel) this.items.get(0);
            cursor = 0;
        }
    }

    /**
     * Each layer is drawn above the previous one: parent screen, header, list, buttons, base
     * widgets, selected panel, the touch button for kind 2 panels, then popups.
     */
    public final void update(Canvas2 g) {
        if (parent != null) {
            parent.update(g);
        }
        GameState.translateGraphics(g);
        MenuPanel.drawHeader(g, itemIndex, dirty, headerStyle);
        MenuPanel.drawList(g, itemIndex, items, cursor);
        HudPanel.drawButtons(g, -HudPanel.iconX + 8, 0);
        super.update(g);
        if (selectedItem != null) {
            selectedItem.update(g);
            if (selectedItem.kind == 2 && GameState.hasTouch) {
                panel.render(g, panel.posX, panel.posY);
            }
        }

        Actor actor;
        for (int i = 0; i < actors.size(); ++i) {
            if ((actor = (Actor) actors.get(i)) != null && !actor.removed && !actor.finished) {
                actor.draw(g);
            }
        }

    }

    public final void onTick() {
        // Frame counter for the list, reset to 0 whenever the cursor moves.
        MenuPanel.frame++;
        if (this.parent != null) {
            this.parent.onTick();
        }

        if (!GameState.hasTouch) {
            if (this.state == 0) {
                // Labels are compared by reference and reassigned only when they differ.
                if (this.panel.label != Strings.browseLabel) {
                    this.panel.label = Strings.browseLabel;
                }
            } else if (this.state == 1 && this.panel.label != Strings.detailLabel) {
                this.panel.label = Strings.detailLabel;
            }
        }

        if (this.selectedItem != null) {
            this.selectedItem.onTick();
            // Cleared before onSelect runs, so it fires once.
            if (enabled) {
                enabled = false;
                this.selectedItem.onSelect();
            }
        }

        Actor actor;
        for (int i = 0; i < actors.size(); ++i) {
            if ((actor = (Actor) actors.get(i)) != null && !actor.removed && !actor.finished) {
                actor.update();
            }
        }

    }

    public final void handleLeftInput() {
        if (this.state == 0) {
            int old = this.cursor;
            // Actions 1 and 3 move up and down, and the key is cleared after use.
            if (GameState.isActionHeld(1)) {
                --this.cursor;
                GameState.clearActionKeys(1);
            } else if (GameState.isActionHeld(3)) {
                ++this.cursor;
                GameState.clearActionKeys(3);
            }

            // Actions 0 and 2 open the selected panel.
            if (GameState.isActionHeld(0) || GameState.isActionHeld(2)) {
                this.state = 1;
                this.selectedItem.refresh();
                GameState.clearActionKeys(0);
                GameState.clearActionKeys(2);
            }

            if (old != this.cursor) {
                MenuPanel.frame = 0;
                // The cursor goes through clampCoordinate with the last row index before the row
                // is reselected.
                this.cursor = PanelSkin.clampCoordinate(this.cursor, this.items.size() - 1, true);
                this.selectCurrent();
                this.refreshDetail();
                this.selectedItem.refresh();
            }
        } else {
            if (this.selectedItem != null) {
                this.selectedItem.handleLeftInput();
            }

            // If state is 0 after the forwarded input, the detail buttons are rebuilt.
            if (this.state == 0) {
                this.refreshDetail();
            }
        }

        super.handleLeftInput();
        this.handleLowerLeftInput();
    }

    public final void updateButtons() {
        int x = this.itemIndex + 8 + 14 - MenuPanel.rowStep / 2;
        int y = MenuPanel.panelY + 35 + 1 - MenuPanel.rowStep / 2;
        // The hit area is a column one rowStep wide centred on the list's marker x, one row per
        // item; a pointer 75 pixels below its top with rowStep 30 hits row 2.
        if (GameState.isClickedInRect(x, y, MenuPanel.rowStep, MenuPanel.rowStep * this.items.size())) {
            int idx = (GameState.pointerY - y) / MenuPanel.rowStep;
            int size = this.items.size();
            if (idx >= 0 && idx < size) {
                GameState.pointerClicked = false;
                if (idx != this.cursor) {
                    this.cursor = idx;
                    this.selectCurrent();
                    this.selectedItem.refresh();
                }

                // Any hit row sets sub state 1 if it is not already active.
                if (!GameScreen2.isSubActive((byte) 1)) {
                    GameScreen2.setSubState((byte) 1);
                }
            }
        }

        if (this.selectedItem != null) {
            this.selectedItem.updateButtons();
        }

        super.updateButtons();
    }

    public final void selectCurrent() {
        this.selectedItem = (MenuPanel) this.items.get(this.cursor);
    }

    /**
     * Clears the centre buttons, restores panel as the left button and uses the selected panel's
     * header as the lower centre button.
     */
    private void refreshDetail() {
        this.lowerCenterBtn = null;
        this.centerBtn = null;
        this.leftBtn = panel;
        if (this.selectedItem != null) {
            this.lowerCenterBtn = this.selectedItem.getHeader();
        }
    }

    public static void spawnLabel(String msg, int x, int y, byte type, TiledImage sprite, int duration) {
        Popup label = new Popup(msg, x, y, 10, sprite, duration);

        // reuse a free slot when one exists, otherwise append
        int idx;
        if ((idx = BattleScene.firstFreeSlot(actors)) == actors.size()) {
            actors.add(label);
        } else {
            actors.set(label, idx);
        }

    }

    public final void updateItem(byte index, ActorList list) {
        // Out-of-range indices are ignored.
        if (index >= 0 && index < this.items.size()) {
            ((MenuPanel) this.items.get(index)).setItems(list);
        }
    }

    public static void clears() {
        enabled = false;
        actors = null;
    }

}
