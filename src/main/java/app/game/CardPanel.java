/*
 * Shows a scrollable popup of the entries in cardList, each a TextBuffer drawn as one row: a
 * frame, a sprite, and its lines split into a left and a right column, with a divider below every
 * row but the last. reset is the per-tick step. It applies scroll momentum, closes the popup when
 * a held pointer lands outside the panel, then lets keys move the selection kept in mode.
 * updateAndDraw offsets the rows by the scroller position, and a pointer press with id -1 calls
 * GameCanvas.clearPopups.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.FontLoader;
import com.dorverio.onepiece3.ObjectList;

public final class CardPanel extends PopupDialog {
    public ObjectList cardList = new ObjectList();
    
    public final void onPointerPress(int p_id, int p_x) {
        switch(p_id) {
        case -1:
            GameCanvas.clearPopups();
            break;
            
        }
    }
    
    public final void updateAndDraw(Canvas2 p_g) {
        int i = y;
        int j = y;
        int k = x + 5;
        // The clip is inset 10 px left and right and 8 px top and bottom, and the upward translate
        // makes rows scroll inside it; row tops start at y and step by rowHeight.
        drawBackground(p_g, x, i, width, height, height);
        p_g.setClip(x + 10, j + 8, width - 20, height - 16);
        p_g.translate(0, -super.scroller.currentPos);
        TextBuffer textSet = null;
        int xPos = j;
        for(int i2 = 0; i2 < cardList.size(); i2++) {
            textSet = (TextBuffer) cardList.get(i2);
            ItemBar.frameSet30.drawFrame(textSet.cursor, k + width / 2, xPos + 20, 0, 3, p_g);
            int i4 = textSet.lines.length;
            // Text starts 50 px below the row top, or 35 px when the frame index is 1.
            int i3 = xPos + 20 + 30;
            if(textSet.cursor == 1)
                i3 = xPos + 35;
            p_g.drawImage(ItemBar.sprite37, k + width / 2, (xPos + rowHeight / 2) + 18, 3);
            for(int i5 = 0; i5 < i4; i5++)
                if(textSet.cursor == 2) {
                    if(i5 < i4 / 2) {
                        FontLoader.primaryFont.drawText(p_g, Strings.emptyLabel, k + width / 4, i3 - GameCanvas.lineHeight / 2, 2);
                        FontLoader.primaryFont.drawText(p_g, textSet.lines[i5], k + width / 4, i3 + GameCanvas.lineHeight / 2, 2);
                    } else {
                        FontLoader.secondaryFont.drawText(p_g, Strings.emptyLabel, k + (width / 4) * 3, i3 - GameCanvas.lineHeight / 2, 2);
                        FontLoader.secondaryFont.drawText(p_g, textSet.lines[i5], k + (width / 4) * 3, i3 + GameCanvas.lineHeight / 2, 2);
                    }
                } else if(i5 < i4 / 2) {
                    // lastIndex picks which column gets outlined text: 0 for the left, 1 for the
                    // right.
                    if(textSet.lastIndex == 0)
                        ItemBar.drawOutlinedText(p_g, textSet.lines[i5], k + width / 4, i3 + 30 * (i5 % (i4 / 2)), 2, 6, 7);
                    else
                        FontLoader.primaryFont.drawText(p_g, textSet.lines[i5], k + width / 4, i3 + 30 * (i5 % (i4 / 2)), 2);
                } else
                if(textSet.lastIndex == 1)
                    ItemBar.drawOutlinedText(p_g, textSet.lines[i5], k + (width / 4) * 3, i3 + 30 * (i5 - i4 / 2), 2, 4, 7);
                else
                    FontLoader.secondaryFont.drawText(p_g, textSet.lines[i5], k + (width / 4) * 3, i3 + 30 * (i5 - i4 / 2), 2);
                
            if(i2 >= cardList.size() - 1)
                continue;
            // Three 40-px pieces centred under the row; the third is cropped to 38 by 5.
            for(int j5 = 0; j5 < 3; j5++)
                if(j5 == 2)
                    p_g.drawRegion(ItemBar.sprite36, 0, 0, 38, 5, 0, (k + width / 2 - 60 + 80) - 0, (xPos + rowHeight + 4) - 0, 0);
                else
                    p_g.drawImage(ItemBar.sprite36, (k + width / 2 - 60 + j5 * 40) - 0, (xPos + rowHeight + 4) - 0, 0);
                
            
            xPos += rowHeight;
        }
        
        GameCanvas.render(p_g);
        if(GameCanvas.touchMode || footerSprite == null) {
        } else {
            footerSprite.render(p_g, footerSprite.posX, footerSprite.posY);
        }
    }
    
    public final void reset() {
        super.scroller.applyMomentum();
        handleSlotTouch();
        useQuickSlot();
    }
    
    public final void useQuickSlot() {
        boolean flag = false;
        if(GameCanvas.isKeyPairPressed(1)) {
            super.mode--;
            GameCanvas.clearKeyPair(1);
            flag = true;
        } else
        if(GameCanvas.isKeyPairPressed(3)) {
            super.mode++;
            GameCanvas.clearKeyPair(3);
            flag = true;
        }
        if(flag) {
            // Wrapping or clamping to 0..size-1 keeps mode a valid index into cardList.
            super.mode = ItemBar.clampOrWrap(super.mode, cardList.size() - 1, false);
            if(GameCanvas.hasTouchSupport())
                super.scroller.setScrollPos((super.mode + 1) * rowHeight - (height - 16) / 2);
        }
        super.updateBase();
    }
    
    public final void handleSlotTouch() {
        super.scroller.updateHorizontal();
        // Clearing pointerHeld stops the same press from also acting after the popup has closed.
        if(GameCanvas.pointerHeld && !GameCanvas.isPointInRect(x, y, width, height)) {
            GameCanvas.clearPopups();
            GameCanvas.pointerHeld = false;
            return;
        } else {
            return;
        }
    }
}
