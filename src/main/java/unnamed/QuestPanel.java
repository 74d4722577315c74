/*
 * Shows the player's mission list as a scrollable menu of rows, each with a kind icon, a title
 * plus state label, and notes. refresh sets the scroll range and an initial selection from the
 * current list size, so it must run before render, handleKeys or handlePointer use the scroller.
 * Keys and taps move selectedIndex, and select loads that quest's texts into two Hints that scroll
 * long text on the selected row. onPress or a second tap on the same row opens a popup with the
 * mission details. Rows are drawn in content space after clipContent applies the clip and the
 * scroll translation.
 */
package unnamed;

import com.dorverio.onepiece.TextStyle;
import com.dorverio.onepiece.Graphics2;

public final class QuestPanel
extends MenuPanel {
    private Hint titleHint = new Hint(0);
    private Hint notesHint = new Hint(0);
    private ProgressBar scrollBar = new ProgressBar();
    private int visibleRows = 0;
    private Scroller scroller;
    private Quest selectedItem;
    public static MenuItem cursor;
    public static boolean active;

    public QuestPanel(String string) {
        this.label = string;
        this.scroller = new Scroller();
        this.kind = 4;
        this.itemHeight = 32;
        cursor = new MenuItem(Strings.panelTitle, 0, this);
        // The hint widths match the text indents in render (left + 14 for titles, left + 20 for
        // notes), so the scroll clip matches the text.
        this.titleHint = new Hint(this.contentWidth - (this.padding + 16 + 14));
        this.notesHint = new Hint(this.contentWidth - (this.padding + 16 + 20));
        // One extra row covers a row only partly visible at the bottom.
        this.visibleRows = this.contentHeight / this.itemHeight + 1;
    }

    public final void refresh() {
        // The scroll range is the list height minus the view plus three paddings. For example, 10
        // missions × 32 − 200 + 24 gives 144, and a short list gives a negative or zero range.
        int n = Player.missionList.size() * this.itemHeight - this.contentHeight + this.padding * 3;
        this.scroller = new Scroller(this.panelX, this.panelY, this.contentWidth, this.contentHeight, 0, 0, n, true);
        this.scrollBar.setBounds(this.panelX + this.contentWidth + this.padding, this.panelY + this.padding / 2, this.contentHeight - (this.padding << 1), -7967666);
        // With touch control enabled the first row is preselected, or, when the list is empty, no
        // option is set. Otherwise -1 means no row is highlighted until a key is pressed.
        if (PirateWarCanvas.isTouchControlEnabled()) {
            this.selectedIndex = 0;
            if (Player.missionList.size() > 0) {
                this.select(this.selectedIndex);
                if (this.selectedItem != null) {
                    this.currentOption = this.selectedItem.getDefaultOption();
                }
            } else {
                this.currentOption = null;
            }
            this.savedOption = this.currentOption;
        } else {
            this.selectedIndex = -1;
        }
    }

    public final void onPress(int n, int n2) {
        switch (n) {
            case 0: {
                if (this.selectedItem == null) {
                    return;
                }
                this.openItem();
                break;
            }
        }
    }

    public final void render(Graphics2 graphics2) {
        PirateWarCanvas.centerCanvasView(graphics2);
        GameHud.drawBorderedPanel(graphics2, this.panelX, this.panelY, this.contentWidth, this.contentHeight - this.padding, (byte)0, 4);
        this.clipContent(graphics2);
        int top = this.padding << 1;
        int left = this.padding + 16;
        // Only rows from the one at the scroll target down to visibleRows further are drawn, and
        // indices outside the list are skipped.
        int firstRow = this.scroller.target / this.itemHeight;
        int endRow = firstRow + this.visibleRows;
        int rowY = top + this.itemHeight * firstRow;
        for (int row = firstRow; row < endRow; ++row) {
            if (row >= 0 && row < Player.missionList.size()) {
                Quest item = (Quest)Player.missionList.elementAt(row);
                GameHud.sprite3.drawFrame(item.kind + 1, left + 6, rowY + this.itemHeight / 4, 0, 3, graphics2);
                // The plain drawing is used unless this is the selected row with a hint scrolling,
                // mode flag 1 set and the scroller at rest.
                if (!this.titleHint.scrolling && !this.notesHint.scrolling || this.selectedIndex != row || !Page.isModeFlagSet((byte)1) || this.scroller.target != this.scroller.position) {
                    if (item.kind == 0) {
                        // Kind 0 rows show the default title, with the state label only while
                        // state is 0.
                        TextStyle.accent.drawString(graphics2, new StringBuffer().append(Strings.defaultTitle).append(item.state == 0 ? item.getStateLabel() : "").toString(), left + 14, rowY - 2, 0);
                    } else {
                        TextStyle.title.drawString(graphics2, new StringBuffer().append(item.title).append(item.getStateLabel()).toString(), left + 14, rowY - 2, 0);
                    }
                    TextStyle.body.drawString(graphics2, item.notes, left + 20, rowY + PirateWarCanvas.lineHeight - 2 - 2, 0);
                } else {
                    // The selected row scrolls its long text inside a clip
                    graphics2.setClip(left + 14, rowY - 2, this.titleHint.width, this.itemHeight);
                    if (item.kind == 0) {
                        TextStyle.accent.drawString(graphics2, new StringBuffer().append(Strings.defaultTitle).append(item.state == 0 ? item.getStateLabel() : "").toString(), left + 14 - this.titleHint.offset, rowY - 2, 0);
                    } else {
                        TextStyle.title.drawString(graphics2, new StringBuffer().append(item.title).append(item.getStateLabel()).toString(), left + 14 - this.titleHint.offset, rowY - 2, 0);
                    }
                    TextStyle.body.drawString(graphics2, item.notes, left + 20 - this.notesHint.offset, rowY + PirateWarCanvas.lineHeight - 2 - 2, 0);
                    // clipContent restores the panel clip and translation that the row clip
                    // replaced.
                    this.clipContent(graphics2);
                }
                if (this.selectedIndex == row && Page.isModeFlagSet((byte)1)) {
                    // The selection arrow moves 0 to 2 pixels left with the frame counter, which
                    // gives it a small animation.
                    graphics2.drawRegion(GameHud.hudImage1, 0, 0, 12, 16, 4, left - PirateWarCanvas.frameCounter / 2 % 3, rowY + 4, 10);
                }
            }
            rowY += this.itemHeight;
        }
        if (Page.isModeFlagSet((byte)1)) {
            super.render(graphics2);
            if (this.scroller.maxPosition > 0) {
                this.scrollBar.draw(graphics2);
            }
        }
    }

    private void clipContent(Graphics2 graphics2) {
        PirateWarCanvas.centerCanvasView(graphics2);
        // The canvas view is reset first so the translations below don't stack with those of an
        // earlier call in the same render.
        graphics2.setClip(this.panelX - 1, this.panelY + 1, this.contentWidth + 2, this.contentHeight - 1 - this.padding - 1);
        graphics2.translate(this.panelX, this.panelY);
        // After this, drawing uses content coordinates: a row at content y appears at y minus the
        // scroll target.
        graphics2.translate(0, - this.scroller.target);
    }

    public final void tick() {
        this.scroller.animate();
        this.scrollBar.setProgress(this.scroller.target, this.scroller.maxPosition);
        this.titleHint.update();
        Hint hint = this.notesHint;
        // The notes hint waits 10 ticks and then moves by its speed each tick. When it reaches
        // maxOffset, or while it is not scrolling, it goes back to the start with the delay reset.
        if (hint.scrolling) {
            hint.delay++;
            if (hint.delay > 10) {
                hint.offset += hint.speed;
            }
            if (hint.offset < hint.maxOffset) {
                return;
            }
        }
        hint.offset = 0;
        hint.delay = 0;
    }

    public final void handleKeys() {
        boolean bl = false;
        // Slot 1 moves the selection up and slot 3 moves it down. Each slot is released so a held
        // key moves one row per press.
        if (PirateWarCanvas.isSkillSlotHeld(1)) {
            this.selectedIndex = this.selectedIndex - 1;
            PirateWarCanvas.releaseSkillSlot(1);
            bl = true;
        } else if (PirateWarCanvas.isSkillSlotHeld(3)) {
            this.selectedIndex = this.selectedIndex + 1;
            PirateWarCanvas.releaseSkillSlot(3);
            bl = true;
        }
        if (PirateWarCanvas.isSkillSlotHeld(0) || PirateWarCanvas.isSkillSlotHeld(2)) {
            // Slot 0 or 2 sets mode flag 0.
            Page.setModeFlag((byte)0);
            PirateWarCanvas.releaseSkillSlot(0);
            PirateWarCanvas.releaseSkillSlot(2);
        }
        if (bl && Player.missionList.size() > 0) {
            // The index wraps within 0..size-1. An empty list has no row to select.
            this.selectedIndex = GameHud.wrapIndex(this.selectedIndex, Player.missionList.size() - 1, false);
            this.select(this.selectedIndex);
            if (this.selectedItem != null) {
                this.savedOption = this.currentOption = this.selectedItem.getDefaultOption();
            }
            if (PirateWarCanvas.isTouchControlEnabled()) {
                // Touch scrolling centres the selected row. For example, index 4 with 32-pixel
                // rows in a 200-pixel view gives (5 × 32) − 100 = 60.
                this.scroller.setPosition((this.selectedIndex + 1) * this.itemHeight - this.contentHeight / 2);
            }
        }
        super.handleKeys();
    }

    public final void handlePointer() {
        this.scroller.stepX();
        if (PirateWarCanvas.touchTapped && Player.missionList.size() > 0 && PirateWarCanvas.isPointIn(this.panelX, this.panelY, this.contentWidth, this.contentHeight)) {
            // The tap's Y is turned into content space by adding the scroll target and removing
            // the top offset used for drawing, then divided into a row.
            int offset = PirateWarCanvas.pointerY - this.panelY + this.scroller.target - (this.padding << 1);
            int n = offset / this.itemHeight;
            if (offset >= 0 && n < Player.missionList.size()) {
                // A tap on the row already selected opens it. A tap on another row only selects
                // it.
                if (n == this.selectedIndex) {
                    this.openItem();
                } else {
                    this.selectedIndex = n;
                }
                this.select(this.selectedIndex);
                this.currentOption = this.selectedItem.getDefaultOption();
            }
            // The tap is consumed whenever it lands inside the panel with a non-empty list, even
            // if it hits no row.
            PirateWarCanvas.touchTapped = false;
        }
        super.handlePointer();
    }

    private void select(int n) {
        // The index must be within the list. Both key and tap paths range-check or wrap it first.
        this.selectedItem = (Quest)Player.missionList.elementAt(n);
        if (this.selectedItem != null) {
            String string = new StringBuffer().append(this.selectedItem.title).append(this.selectedItem.getStateLabel()).toString();
            if (this.selectedItem.kind == 0) {
                string = Strings.defaultTitle;
            }
            // The hints are given the full text and its metrics so they know whether the text
            // needs scrolling.
            this.titleHint.setText(string, TextStyle.titleMetrics);
            this.notesHint.setText(this.selectedItem.notes, TextStyle.bodyMetrics);
        }
    }

    private void openItem() {
        Popup popup = new Popup();
        // The popup replaces the panel as the main screen. It is given the quest that select
        // loaded, not one read again from the list.
        popup.showMissionInfo(this.selectedItem, false);
        PirateWarCanvas.setMainScreen(popup);
    }

    public static void clears() {
        cursor = null;
        active = false;
    }

    public static void cinitclone() {
        active = false;
    }

    static {
        Static.regClass(78);
        cinitclone();
    }
}
