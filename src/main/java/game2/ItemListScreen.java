/*
 * Draws a scrolling dialog of NameList groups, one rowHeight band each, with a tier icon chosen by
 * entry.count, a header image and the names split into left and right columns. Separators go
 * between groups. onShow settles the scroll, then handles taps, then keys. Keys move selectedIndex
 * and scroll to keep it centred. A tap outside the dialog closes everything, as does action −1.
 */
package game2;

import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;
import game2.com.dorverio.onepiece.font.LeftColumnFont;
import game2.com.dorverio.onepiece.font.RightColumnFont;

public final class ItemListScreen extends Dialog {
    /**
     * Holds NameList objects; update casts each element to NameList.
     */
    public ObjectList lists = new ObjectList();

    public final void onChoice(int action, int extra) {
        switch (action) {
            // After closeAll, control falls through to default and returns; every other action is
            // ignored.
            case -1:
                GameCanvas.closeAll();
            default:
                return;
        }
    }

    public final void update(Graphics2 g) {
        drawFrame(g, this.x, this.y, this.width, this.height, this.height);
        g.setClip(this.x + 10, this.y + 8, this.width - 20, this.height - 16);
        // The clip is inset 10 px at the sides and 8 px at the top and bottom, and the content
        // shifts up by the scroll target.
        g.translate(0, -this.scroll.target);
        int currentY = this.y;
        int startX = this.x + 5;
        for (int index = 0; index < this.lists.size(); index++) {
            NameList entry = (NameList) this.lists.get(index);
            PanelRenderer.tierSprite.paintFrame(entry.count, startX + this.width / 2, currentY + 20, 0, 3,
                    g);
            int nameCount = entry.names.length;
            int listY = currentY + 20 + 30;
            // Names start 50 px below the row top, or 35 px when count is 1.
            if (entry.count == 1) {
                listY = currentY + 35;
            }
            g.drawImage(PanelRenderer.headerSprite, startX + this.width / 2, (currentY + this.rowHeight / 2) + 18,
                    3);
            for (int nameIndex = 0; nameIndex < nameCount; nameIndex++) {
                // With count 2, each name has pairLabel half a line above it. The first half of
                // the names go at a quarter of the width and the rest at three quarters.
                if (entry.count == 2) {
                    if (nameIndex < nameCount / 2) {
                        LeftColumnFont.drawString(g, Strings.pairLabel, startX + this.width / 4,
                                listY - GameCanvas.lineHeight / 2, 2);
                        LeftColumnFont.drawString(g, entry.names[nameIndex], startX + this.width / 4,
                                listY + GameCanvas.lineHeight / 2, 2);
                    } else {
                        RightColumnFont.drawString(g, Strings.pairLabel, startX + (this.width / 4) * 3,
                                listY - GameCanvas.lineHeight / 2, 2);
                        RightColumnFont.drawString(g, entry.names[nameIndex], startX + (this.width / 4) * 3,
                                listY + GameCanvas.lineHeight / 2, 2);
                    }
                } else if (nameIndex < nameCount / 2) {
                    // entry.index picks the column drawn with drawSlot: 0 for the left, 1 for the
                    // right.
                    if (entry.index == 0) {
                        PanelRenderer.drawSlot(g, entry.names[nameIndex], startX + this.width / 4,
                                listY + 30 * (nameIndex % (nameCount / 2)), 2, 6, 7);
                    } else {
                        LeftColumnFont.drawString(g, entry.names[nameIndex], startX + this.width / 4,
                                listY + 30 * (nameIndex % (nameCount / 2)), 2);
                    }
                } else if (entry.index == 1) {
                    PanelRenderer.drawSlot(g, entry.names[nameIndex], startX + (this.width / 4) * 3,
                            listY + 30 * (nameIndex - nameCount / 2), 2, 4, 7);
                } else {
                    RightColumnFont.drawString(g, entry.names[nameIndex], startX + (this.width / 4) * 3,
                            listY + 30 * (nameIndex - nameCount / 2), 2);
                }
            }
            // Every group but the last gets three separator pieces 40 px apart, starting 60 px
            // left of the centre; the third is cropped to a 38×5 region.
            if (index < this.lists.size() - 1) {
                for (int sepIndex = 0; sepIndex < 3; sepIndex++) {
                    if (sepIndex == 2) {
                        g.drawRegion(PanelRenderer.separatorSprite, 0, 0, 38, 5, 0,
                                (startX + this.width / 2) - 60 + 80, currentY + this.rowHeight + 4, 0);
                    } else {
                        g.drawImage(PanelRenderer.separatorSprite,
                                (startX + this.width / 2) - 60 + sepIndex * 40, currentY + this.rowHeight + 4, 0);
                    }
                }
            }
            currentY += this.rowHeight;
        }
        GameCanvas.clipToScreen(g);
        // The button is drawn here only on devices without pointer events.
        if (!GameCanvas.hasPointerEvents && this.button != null) {
            this.button.update(g, this.button.anchorX, this.button.anchorY);
        }
    }

    public final void onShow() {
        this.scroll.settle();
        handleClick();
        handleKeyButtons();
    }

    public final void handleKeyButtons() {
        boolean selectionChanged = false;
        if (GameCanvas.isActionGroupHeld(1)) {
            this.selectedIndex--;
            GameCanvas.releaseActionGroup(1);
            selectionChanged = true;
        } else if (GameCanvas.isActionGroupHeld(3)) {
            this.selectedIndex++;
            GameCanvas.releaseActionGroup(3);
            selectionChanged = true;
        }
        if (selectionChanged) {
            this.selectedIndex = PanelRenderer.clampIndex(this.selectedIndex, this.lists.size() - 1, false);
            if (GameCanvas.canShowMenu()) {
                // Centres the bottom of the selected row in the clipped height, which is height −
                // 16 to match the clip inset.
                this.scroll.setPos((this.rowHeight * (this.selectedIndex + 1)) - ((this.height - 16) / 2));
            }
        }
        super.updateBase();
    }

    public final void handleClick() {
        this.scroll.trackX();
        // A tap outside the dialog closes all dialogs and is consumed.
        if (GameCanvas.tapped && !GameCanvas.isPointInRect(this.x, this.y, this.width, this.height)) {
            GameCanvas.closeAll();
            GameCanvas.tapped = false;
        }
    }
}
