/*
 * Shows a popup listing Projectile2 entries under a colored or plain title bar, with optional
 * wrapped body text and a row of buttons. setup must run first: it uses the dialog type to pick
 * the row height, the list heading, the reveal mode and any extra buttons, and it sizes and
 * centers the panel. On each tick, reset updates the effect actors, grows or shrinks the panel
 * width and, for types 1, 2 and 10 and up, reveals one more entry. updateAndDraw paints the panel,
 * the entries revealed so far, the live effects and the buttons.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.FontLoader;
import com.dorverio.onepiece3.ObjectList;
import com.dorverio.onepiece3.Screen;

public final class EventPanel extends PopupDialog {
    /**
     * Each entry is drawn by its own drawAt, except category 99, which uses a shared sprite.
     */
    private Projectile2[] entries;
    private String title2;
    /**
     * Number of entries drawn: setup sets it to the full length for types 0 and 3 and to 0 for the
     * animated types, and reset then raises it by one per reveal.
     */
    private int revealCount;
    private int animTicks;
    /**
     * Screen y of the first entry row. updateAndDraw records it and reset reads it to place each
     * reveal effect; it stays 0 until the first draw.
     */
    private int entriesTop;
    /**
     * Effect actors that reset ticks and drops once they are dead, and that updateAndDraw renders
     * on top of the list.
     */
    private ObjectList effects;
    /**
     * Compared by itemId and kind against the inventory when a type 1 dialog is set up.
     */
    public static Item lastItem;
    /**
     * Selects a shade triple in colors and a frame of ItemBar.frameSet38; -1 selects the plain
     * rounded title bar.
     */
    private byte colorIndex;
    // three shades (outer, middle, inner) per color index
    private static int[] colors;

    static {
        Static.regClass(63);
        cinitclone();
    }

    public EventPanel() {
        this.title2 = "";
        this.revealCount = 0;
        this.effects = new ObjectList();
        this.colorIndex = -1;
    }

    /**
     * Called from the static initializer. clears sets colors to null, so drawing a colored bar
     * after clears relies on this running again.
     */
    public static void cinitclone() {
        colors = new int[]{-9426176, -7714290, -7714290, -10158080, -7602176, -4784128, -15400104, -14283131, -12574276, -9947390, -6662127, -3373778, -15727484, -15597386, -13035009, -16513215, -15657359, -15195190};
    }

    /**
     * Only type 3 and types 10 and up set colorIndex here, so other types keep the value from the
     * constructor or an earlier setup call.
     */
    public final void setup(byte type, String title, String body, Projectile2[] list) {
        this.dialogType = type;
        this.entries = list;
        this.title = title;
        this.rowHeight = 22;
        this.effects.clear();
        this.style = FontLoader.normalFont;
        this.animTicks = 0;
        reset2();
        this.items5 = new ObjectList();
        if (type == 0 || type == 3) {
            this.title2 = Strings.itemListTitle;
            this.revealCount = this.entries.length;
        } else if (type == 1 || type == 2 || type >= 10) {
            this.rowHeight = 26;
            this.title2 = Strings.rewardListTitle;
            this.revealCount = 0;
            if (type >= 10) {
                // For example, type 12 gives colorIndex 2.
                this.colorIndex = (byte) (type - 10);
            }

            if (type == 1) {
                // Only the first inventory stack with the same itemId and kind is checked, and the
                // sell button appears only when that stack holds more than one item. A null
                // lastItem or no match adds no button.
                boolean hasDuplicate = false;
                if (lastItem != null) {
                    for (int i = 0; i < Inventory.items.size(); ++i) {
                        Item item = (Item) Inventory.items.get(i);
                        if (item.itemId == lastItem.itemId && item.kind == lastItem.kind) {
                            hasDuplicate = item.count > 1;
                            break;
                        }
                    }
                }

                if (hasDuplicate) {
                    TextSprite sellButton = new TextSprite(Strings.sellLabel, 11, this);
                    // Added before the OK button, so when present it is index 0 in items5.
                    this.items5.add(sellButton);
                }
            }
        }

        this.mainButton = new TextSprite(Strings.okLabel, 10, this);
        this.items5.add(this.mainButton);
        this.textLines = null;
        this.panelWidth = 160;
        int bodyLines = 0;
        if (body != null && body.length() > 0) {
            // Body text wraps to 140 px, which is 20 px less than the 160 px panel width.
            this.textLines = this.style.wrapText(body, this.panelWidth - 20);
            bodyLines = this.textLines.length;
        }

        // Sums the body lines, the header, one button, one heading row and the bar. For example, 3
        // body lines plus 4 type 0 entries at 22 px give 3 × lineHeight, plus the fixed parts,
        // plus 88 px for the list.
        this.panelHeight = GameCanvas.lineHeight * bodyLines + PopupDialog.headerHeight + (TextSprite.defaultHeight + this.rowHeight);
        this.panelHeight += GameCanvas.barHeight;
        if (this.entries != null) {
            if (type == 3) {
                // 50 px per entry matches the step updateAndDraw uses for type 3 entries.
                this.panelHeight += this.entries.length * 50;
                if (list != null) {
                    for (int i = 0; i < list.length; ++i) {
                        // Each pass overwrites colorIndex, so only the last entry's typeId counts;
                        // typeId 502 gives index 2.
                        this.colorIndex = (byte) (list[i].typeId - 500);
                    }
                }
            } else {
                this.panelHeight += this.entries.length * this.rowHeight;
            }
        }

        // Keeps the index within the frames drawFrame can draw. A negative value is not raised and
        // leads to the plain bar.
        if (this.colorIndex >= ItemBar.frameSet38.frameCount) {
            this.colorIndex = (byte) (ItemBar.frameSet38.frameCount - 1);
        }

        this.maxWidth = this.panelWidth;
        // The visible width starts at 5 px, and growWidth in reset widens it toward maxWidth.
        // Together with the clip in updateAndDraw, this makes types 0 and 1 open gradually.
        this.currentWidth = 5;
        this.panelX = Screen.centerX - this.panelWidth / 2;
        this.panelY = Screen.centerY - this.panelHeight / 2 - 5;
        layoutButtons(-2, false);
    }

    public final void updateAndDraw(Canvas2 canvas) {
        GameCanvas.resetGraphics(canvas);

        // Types 2, 3 and 10 and up draw the full-width back panel at once. Types 0 and 1 draw the
        // scroll bar at currentWidth and clip all later drawing to it.
        if (this.dialogType == 2 || this.dialogType == 3 || this.dialogType >= 10) {
            ItemBar.drawBackPanel(canvas, Screen.centerX - this.maxWidth / 2, this.panelY, this.maxWidth, this.panelHeight);
            GameCanvas.resetGraphics(canvas);
        } else {
            ItemBar.drawScrollBar(canvas, Screen.centerX - this.currentWidth / 2, this.panelY, this.currentWidth, this.panelHeight);
            GameCanvas.resetGraphics(canvas);
            canvas.setClip(Screen.centerX - this.currentWidth / 2, 0, this.currentWidth, Screen.height);
        }

        if (this.colorIndex >= 0) {
            // Three rectangles, each inset by 1 px, 20, 18 and 16 px high, use the outer, middle
            // and inner shade; index 2 reads colors[6], [7] and [8].
            canvas.setColor(colors[this.colorIndex * 3]);
            canvas.fillRect(this.panelX + 16, this.panelY + 11, this.panelWidth - 30, 20);
            canvas.setColor(colors[this.colorIndex * 3 + 1]);
            canvas.fillRect(this.panelX + 17, this.panelY + 12, this.panelWidth - 32, 18);
            canvas.setColor(colors[this.colorIndex * 3 + 2]);
            canvas.fillRect(this.panelX + 18, this.panelY + 13, this.panelWidth - 34, 16);
            // The frame is drawn at both ends of the bar, the right copy with a different
            // transform argument.
            ItemBar.frameSet38.drawFrame(this.colorIndex, this.panelX + 15, this.panelY + 11 + 10, 0, 3, canvas);
            ItemBar.frameSet38.drawFrame(this.colorIndex, this.panelX + 15 + (this.panelWidth - 28), this.panelY + 11 + 10, 2, 3, canvas);
        } else {
            canvas.setColor(-805042);
            canvas.fillRoundRect(this.panelX + 10, this.panelY + 12, this.panelWidth - 20, 16, 4, 4);
        }

        ItemBar.drawOutlinedText(canvas, this.title, this.panelX + this.panelWidth / 2, this.panelY + 15, 2, 6, 5);
        int curY = this.panelY + GameCanvas.barHeight + 10;
        if (this.textLines != null) {
            for (int i = 0; i < this.textLines.length; ++i) {
                // In type 0 the first body line is centered in the header font; every other line
                // is left-aligned.
                if (i == 0 && this.dialogType == 0) {
                    FontLoader.headerFont.drawString(canvas, this.textLines[i], this.panelX + this.panelWidth / 2, curY, 2);
                } else {
                    this.style.drawString(canvas, this.textLines[i], this.panelX + 15, curY, 0);
                }

                curY += GameCanvas.lineHeight;
            }
        }

        if (this.entries != null) {
            this.style.drawString(canvas, this.title2, this.panelX + 15, curY, 0);
            if (this.dialogType != 3) {
                // The box is sized for all entries, not just the revealed ones, so the list area
                // does not grow during the reveal.
                ItemBar.drawSlotBox(canvas, this.panelX + 10, curY + this.rowHeight / 2 + 5, this.panelWidth - 20, this.entries.length * this.rowHeight, (byte) 0, 4);
            }

            curY += this.rowHeight;
            this.entriesTop = curY;

            for (int i = 0; i < this.revealCount; ++i) {
                if (i < this.entries.length) {
                    Projectile2 entry = this.entries[i];
                    if (this.dialogType == 3) {
                        entry.drawAt(canvas, this.panelX + this.panelWidth / 2, curY + 16);
                        curY += 50;
                    } else {
                        String line;
                        // Category 99 draws sprite08 and the text " " + speed + name, with no
                        // space before the name. Other categories draw their own icon and speed +
                        // " " + name, except category 3, which shows the name alone.
                        if (entry.category == 99) {
                            canvas.drawImage(ItemBar.sprite08, this.panelX + 28, curY + this.rowHeight / 4 + 1, 3);
                            line = new StringBuffer(" ").append(entry.speed).append(entry.name).toString();
                            ItemBar.pickFont(entry.colorStyle).drawString(canvas, line, this.panelX + 42, curY, 0);
                        } else {
                            entry.drawAt(canvas, this.panelX + 28, curY + this.rowHeight / 4);
                            line = new StringBuffer(String.valueOf(entry.speed)).append(" ").append(entry.name).toString();
                            if (entry.category == 3) {
                                line = entry.name;
                            }

                            ItemBar.pickFont(entry.colorStyle).drawString(canvas, line, this.panelX + 43, curY, 0);
                        }

                        curY += this.rowHeight;
                    }
                }
            }
        }

        for (int i = 0; i < this.effects.size(); ++i) {
            ((Actor2) this.effects.get(i)).render(canvas);
        }

        if (this.items5 != null) {
            for (int i = 0; i < this.items5.size(); ++i) {
                TextSprite button = (TextSprite) this.items5.get(i);
                button.render(canvas, button.posX, button.posY);
            }
        }
    }

    /**
     * Steps i back after a removal, so the element that moves into the freed slot is not skipped.
     */
    public final void reset() {
        for (int i = 0; i < this.effects.size(); ++i) {
            Actor2 effect = (Actor2) this.effects.get(i);
            effect.tick();
            if (effect.dead) {
                this.effects.remove(effect);
                --i;
            }
        }

        if (this.closing) {
            shrinkWidth();
        } else {
            growWidth();
            // Key navigation runs here only when GameCanvas.hasTouchSupport() is true.
            if (GameCanvas.hasTouchSupport()) {
                useQuickSlot();
            }

            super.handleSlotTouch();
            // reveal one more entry every 10 ticks, with an effect shortly before it
            if ((this.dialogType == 1 || this.dialogType == 2 || this.dialogType >= 10) && this.revealCount < this.entries.length) {
                ++this.animTicks;
                // animTicks counts 1, 2, 3 and so on. An effect spawns at the next entry's row at
                // ticks 2, 12, 22, and that entry appears at ticks 10, 20, 30, eight ticks later.
                // With revealCount 2 and rowHeight 26, the effect sits at entriesTop + 52.
                if (this.animTicks % 10 == 2) {
                    this.effects.add(BattleScene.createMissile((short) 53, 0, this.panelX + 30, this.entriesTop + this.revealCount * this.rowHeight, (byte) 0, null));
                }

                if (this.animTicks % 10 == 0) {
                    ++this.revealCount;
                }
            }

        }
    }

    /**
     * Key pairs 0 and 2 step the selection back or forward, clampOrWrap keeps it within 0 to count
     * - 1, and key 5 fires the selected button.
     */
    public final void useQuickSlot() {
        int oldIndex = this.selectedButton;
        int count = this.items5.size();
        if (GameCanvas.isKeyPairPressed(0)) {
            --this.selectedButton;
            GameCanvas.clearKeyPair(0);
        } else if (GameCanvas.isKeyPairPressed(2)) {
            ++this.selectedButton;
            GameCanvas.clearKeyPair(2);
        }

        this.selectedButton = ItemBar.clampOrWrap(this.selectedButton, count - 1, false);
        // Hover flags are rewritten only when the selection moved, and a button with an empty
        // label sends the selection back to index 0.
        if (oldIndex != this.selectedButton && GameCanvas.hasTouchSupport()) {
            TextSprite selected = (TextSprite) this.items5.get(this.selectedButton);
            if (selected.label.length() <= 0) {
                this.selectedButton = 0;
            }

            for (int i = 0; i < count; ++i) {
                TextSprite button = (TextSprite) this.items5.get(i);
                if (i == this.selectedButton) {
                    button.hovered = true;
                } else {
                    button.hovered = false;
                }
            }
        }

        if (GameCanvas.keyPressed[5]) {
            GameCanvas.clearKeyState(5);
            if (this.items5 != null && this.selectedButton < this.items5.size()) {
                TextSprite button = (TextSprite) this.items5.get(this.selectedButton);
                button.fire();
            }
        }

    }

    public final void handleSlotTouch() {
        super.handleSlotTouch();
    }

    /**
     * Empties the shared static state; colors stays null until cinitclone is called.
     */
    public static void clears(){
        lastItem = null;
        colors = null;
    }
}
