/*
 * Builds a list panel of Notice rows together with ten action Widgets numbered 15 to 24. Most row
 * actions send a packet carrying the selected notice's id, drop that row from rowItems, lay the
 * list out again and close all popups. Other actions show the notice, pass its name to chat or
 * battle code, or, through onCancel, open a small menu for one row. selectedItem is the shared
 * state: action 15 and onCancel set it from selectedRow, and the other actions use whatever it
 * holds. Drawing relies on static slot sizes and images that clears resets.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Fonts;
import com.dorverio.onepiece2.GameImage;

/**
 * Scrollable list panel of Notice rows with a per-row action menu; each button id (15 to 24) is
 * handled in onScroll.
 */
public final class NoticePanel extends ItemListPanel {
    private Widget viewButton;
    public Widget useButton;
    public Widget destroyButton;
    public Widget moveButton;
    public Widget splitButton;
    public Widget inspectButton;
    public Widget tradeButton;
    public Widget equipButton;
    public Widget chatButton;
    public static Widget bindButton;
    public static TiledImage iconRenderer;
    public static GameImage highlightImage;
    public static int slotWidth;
    public static int slotHeight;

    static {
        Static.regClass(90);
        // The slot sizes are set once when the class loads. After clears zeroes them, initSlotSize
        // must run again before drawSlot lays out slots.
        initSlotSize();
    }

    public static void initSlotSize() {
        slotWidth = 120;
        slotHeight = 40;
    }

    public NoticePanel(byte mode, ActorList list) {
        super((byte)-3, list, Strings.friendsList, 180, 180);
        // The list area leaves room for the title line plus a 10 px margin, and without touch it
        // also reserves a button row. For example, a height of 180, lineHeight 20 and
        // defaultHeight 24 gives 150 and then 126.
        this.listHeight = this.height - GameState.lineHeight - 10;
        if (!GameState.hasTouch) {
            this.listHeight -= Widget.defaultHeight;
        }

        this.updateScrollArea();
        this.viewButton = new Widget(Strings.view, 15, this);
        this.useButton = new Widget(Strings.accept, 16, this);
        this.destroyButton = new Widget(Strings.confirm, 17, this);
        this.moveButton = new Widget(Strings.remove, 18, this);
        // bindButton is static, so each new panel replaces the widget stored by the previous one.
        bindButton = new Widget(Strings.confirm, 19, this);
        this.splitButton = new Widget(Strings.confirm, 20, this);
        this.inspectButton = new Widget(Strings.confirm, 21, this);
        this.tradeButton = new Widget(Strings.select, 22, this);
        this.equipButton = new Widget(Strings.view, 23, this);
        this.chatButton = new Widget(Strings.confirm, 24, this);
        // Only devices without touch keep View and Close as list items. On touch the item list
        // stays empty.
        this.items.clear();
        if (!GameState.hasTouch) {
            this.items.add(this.viewButton);
        }

        // On touch the title bar's corner icon (the inherited OK, action 2) stays and closes the panel.
        if (GameState.hasTouch) {
            this.lowerRightBtn = this.closeButton;
        } else {
            this.items.add(this.closeButton);
        }

        // On both input types Close is the lower centre button and View the lower left one.
        this.lowerCenterBtn = this.closeButton;
        this.lowerLeftBtn = this.viewButton;
        this.selectedIndex = 0;
        this.confirmOnTap = true;
        this.layoutSlots(0, this.items);
    }

    /**
     * Reloading resets the selection to the first entry only without touch, then repeats the
     * constructor's layout.
     */
    public final void loadItems() {
        if (!GameState.hasTouch) {
            this.selectedIndex = 0;
        }

        this.layoutSlots(0, this.items);
    }

    /**
     * Actions 2 and 15 to 24 are handled here. Actions 22 and 24 and every unlisted action also
     * reach the inherited onScroll after the switch.
     */
    public final void onScroll(int action, int param) {
        switch(action) {
            case 2:
                // Action 2 returns to the parent's own parent when a parent exists; otherwise the
                // player object is opened.
                BattleScene.countReady();
                if (this.parent != null) {
                    this.parent.showFrom(this.parent.parent);
                    return;
                }

                GameState.player.open();
                return;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 25:
            default:
                break;
            case 15:
                // The row is read again from selectedRow, so the previous selectedItem is kept
                // when the index is out of range, such as -1 on an empty list.
                if (this.selectedRow >= 0 && this.selectedRow < this.rowItems.size()) {
                    this.selectedItem = (Notice)this.rowItems.get(this.selectedRow);
                }

                if (this.selectedItem != null) {
                    this.selectedItem.show();
                }
                return;
            case 16:
                if (this.selectedItem != null) {
                    // Each send-and-remove action follows the same order: the packet is sent
                    // first, then the row is removed and laid out again before popups close. Only
                    // this action sends the full int id; actions 17, 19, 20, 21 and 24 cast it to
                    // a short.
                    PacketSender.getInstance().sendByteInt((byte)3, this.selectedItem.id);
                    this.rowItems.remove(this.selectedItem);
                    this.refreshLayout();
                    GameState.closeAllPopups();
                }
                return;
            case 17:
                if (this.selectedItem != null) {
                    PacketSender.getInstance().sendByteShortD((byte)4, (short)this.selectedItem.id);
                    this.rowItems.remove(this.selectedItem);
                    this.refreshLayout();
                    GameState.closeAllPopups();
                }
                return;
            case 18:
                // This action does not check selectedItem, because onItemSelected itself returns
                // early on null.
                this.onItemSelected(this.selectedItem);
                GameState.closeAllPopups();
                return;
            case 19:
                if (this.selectedItem != null) {
                    PacketSender.getInstance().sendByteShortE((byte)1, (short)this.selectedItem.id);
                    this.rowItems.remove(this.selectedItem);
                    this.refreshLayout();
                    GameState.closeAllPopups();
                }
                return;
            case 20:
                if (this.selectedItem != null) {
                    PacketSender.getInstance().sendMixedString((byte)6, (short) this.selectedItem.id, (byte)0, 1, "");
                    this.rowItems.remove(this.selectedItem);
                    this.refreshLayout();
                    GameState.closeAllPopups();
                }
                return;
            case 21:
                if (this.selectedItem != null) {
                    PacketSender.getInstance().sendByteShortD((byte)6, (short)this.selectedItem.id);
                    this.rowItems.remove(this.selectedItem);
                    this.refreshLayout();
                    GameState.closeAllPopups();
                }
                return;
            case 22:
                if (this.selectedItem != null) {
                    // After the name is passed on and the notice is stored in
                    // EnhanceDialog.selectedItem, the break lets the inherited handler see action
                    // 22 too.
                    BattleScene.sendText(this.selectedItem.name);
                    EnhanceDialog.selectedItem = this.selectedItem;
                }
                break;
            case 23:
                // This runs only when the chat menu is not already the current stage. It then adds
                // the name as a message and shows the menu from the current stage.
                if (this.selectedItem != null && GameState.stage != GameState.chatMenu) {
                    GameState.chatMenu.addMessage(this.selectedItem.name, "", "", (byte)0, true);
                    GameState.chatMenu.showFrom(GameState.stage);
                }
                return;
            case 24:
                if (this.selectedItem != null) {
                    PacketSender.getInstance().sendTypedValue((byte)12, "", (short)this.selectedItem.id, (byte)0);
                }
        }

        super.onScroll(action, param);
    }

    /**
     * Selecting a row triggers the View button's own click path instead of acting on the row
     * directly.
     */
    public final void onSelect() {
        this.viewButton.onClick();
    }

    public final void onCancel() {
        // No menu opens on an empty list, for a row out of range, or for a row whose id equals the
        // hero's typeId. The first row offers only View, while later rows also offer action 18.
        if (this.rowItems.size() != 0) {
            if (this.selectedRow >= 0 && this.selectedRow < this.rowItems.size()) {
                this.selectedItem = (Notice)this.rowItems.get(this.selectedRow);
                if (this.selectedItem != null && this.selectedItem.id != BattleScene.hero.typeId) {
                    ActorList menu;
                    (menu = new ActorList()).add(this.viewButton);
                    if (this.selectedRow != 0) {
                        menu.add(this.moveButton);
                    }

                    GameState.sharedMenu.open(menu, 2, this.selectedItem.name);
                }

            }
        }
    }

    /**
     * This method needs no panel instance and centres the slot on centerX. For example, centerX
     * 100 with width 120 gives left 40, the icon centre at 55, the name at 70 and the text at 75.
     */
    public static void drawSlot(Canvas2 canvas, int centerX, int y, Notice notice) {
        if (notice != null) {
            int left = centerX - slotWidth / 2;
            PanelSkin.drawLevelFrame(canvas, left, y, slotWidth, slotHeight, (byte)1, 2);
            iconRenderer.drawFrame(notice.tier, left + 15, y + slotHeight / 2, 0, 3, canvas);
            // The name is drawn half a font height below y and the text one and a half font
            // heights below it.
            Fonts.title.drawString(canvas, notice.name, left + 30, y + GameState.fontHeight / 2, 0);
            Fonts.normal.drawString(canvas, notice.text, left + 35, y + GameState.fontHeight / 2 * 3, 0);
        }
    }

    /**
     * Draws the title and text to the right of the tier icon centred at x+10. When visible is set,
     * a highlight is drawn 8 px right of the icon.
     */
    public final void paintRow(Canvas2 canvas, Notice notice, int x, int y, int index, int width) {
        if (notice != null) {
            String name = notice.name;
            Fonts.title.drawString(canvas, name, x + 25, y, 0);
            Fonts.normal.drawString(canvas, notice.text, x + 30, y + GameState.fontHeight, 0);
            iconRenderer.drawFrame(notice.tier, x + 10, y + this.rowHeight / 2, 0, 3, canvas);
            if (notice.visible) {
                canvas.drawImage(highlightImage, x + 10 + 8, y + this.rowHeight / 2 - 8, 3);
            }

            // separator line below every row except the last
            if (index < this.rowItems.size() - 1) {
                canvas.setColor(PanelSkin.shadowColors[4]);
                // With rowHeight 30, the first rectangle is 2 px tall at y+26 and the second is 4
                // px tall at y+25, inset 1 px on each side.
                canvas.fillRect(x + 4, y - 6 + 3 + this.rowHeight - 1, width - 8, 2);
                canvas.fillRect(x + 4 + 1, y - 6 + 3 + this.rowHeight - 2, width - 8 - 2, 4);
            }

            // Rows after the first get the arrow, matching onCancel, where only those rows get the
            // extra action 18 entry.
            if (index != 0 && GameState.hasTouch) {
                canvas.drawImage(PanelSkin.arrowImage, x + width, y + this.rowHeight / 2, 3);
            }

        }
    }

    /**
     * For type 2 the notice also deletes the first chat bubble whose text equals the notice name.
     */
    public final void onItemSelected(Notice notice) {
        if (notice != null) {
            if (notice.visible) {
                notice.visible = false;
            }

            if (notice.type == 2) {
                ChatMenu panel = GameState.chatMenu;
                String text = notice.name;

                SpeechBubble bubble;
                for (int i = 0; i < panel.items.size(); ++i) {
                    if ((bubble = (SpeechBubble) panel.items.get(i)).text.compareTo(text) == 0) {
                        panel.items.removeAt(i);
                        break;
                    }
                }

                // The chat selection is passed through clampCoordinate with the new last index
                // after the bubble is removed.
                panel.selectedIndex = PanelSkin.clampCoordinate(panel.selectedIndex, panel.items.size() - 1, false);
            }

            // The notice leaves rowItems whether or not a bubble matched. selectedRow is clamped
            // again only when touch is allowed, and countReady runs last for every non-null
            // notice.
            this.rowItems.remove(notice);
            this.refreshLayout();
            if (GameState.isTouchAllowed()) {
                this.selectedRow = PanelSkin.clampCoordinate(this.selectedRow, this.rowItems.size() - 1, false);
            }

            BattleScene.countReady();
        }

    }

    /**
     * Instance buttons are left as they are. iconRenderer and highlightImage must be assigned
     * again before drawSlot or paintRow runs.
     */
    public static void clears() {
        bindButton = null;
        iconRenderer = null;
        highlightImage = null;
        slotWidth = 0;
        slotHeight = 0;
    }
}
