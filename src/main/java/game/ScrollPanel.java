/*
 * A menu panel that lists widgets in a scrolling PopupMenu sized to the panel's content area.
 * update draws separators, a highlight for the selected row and only the rows near the viewport.
 * Input and ticks go to the model and then to the base panel. Touch devices start with no
 * selection (-1); key devices start on row 0.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;

public final class ScrollPanel extends MenuPanel
{
    private PopupMenu scrollModel = new PopupMenu();

    public ScrollPanel(String s, ActorList items)
    {
        super();
        label = s;
        // Rows are one text line high, or 32 pixels on touch devices.
        itemHeight = GameState.lineHeight;
        if(GameState.hasTouch)
        {
            itemHeight = 32;
        }
        scrollModel.x = contentX;
        scrollModel.width = contentWidth;
        // The list area leaves three margins of the content height free.
        scrollModel.height = contentHeight - margin * 3;
        scrollModel.rowHeight = itemHeight;
        scrollModel.y = contentY;
        scrollModel.anchorY = scrollModel.y;
        scrollModel.loadItems(items);
        if(GameState.hasTouch)
        {
            scrollModel.selected = -1;
        } else
        {
            scrollModel.selected = 0;
        }
        kind = 6;
    }

    public final void refresh()
    {
        if(GameState.hasTouch)
        {
            scrollModel.selected = -1;
        } else
        {
            scrollModel.selected = 0;
        }
        scrollModel.scrollOffset = 0;
        scrollModel.targetScroll = 0;
        // Reloads the rows from the player's entries and scrolls back to the top.
        scrollModel.loadItems(GameState.player.getEntries());
    }

    public final void update(Canvas2 canvas)
    {
        GameState.translateGraphics(canvas);
        canvas.setClip(contentX - 1, contentY + 1, contentWidth + 2, contentHeight - 1 - margin - 1);
        // After clipping, the canvas is shifted by the scroll, so rows are drawn at list
        // coordinates.
        canvas.translate(0, -scrollModel.targetScroll);

        // Draws one separator between each pair of rows, so n rows get n - 1 separators.
        for(int j = 0; j < scrollModel.items.size() - 1; j++)
        {
            canvas.setColor(PanelSkin.shadowColors[4]);
            canvas.fillRect(scrollModel.x + 8, scrollModel.y + 3 + scrollModel.rowHeight + j * scrollModel.rowHeight - 1, scrollModel.width - 16, 2);
            canvas.fillRect(1 + (scrollModel.x + 8), -2 + (scrollModel.y + 3 + scrollModel.rowHeight + j * scrollModel.rowHeight), scrollModel.width - 16 - 2, 4);
        }

        // Only rows from one above the viewport to visibleRows + 2 beyond it are drawn. For
        // example, with scroll 96 and row height 32, i = 2; with visibleRows 5, k = 9. With only 7
        // items, k becomes 7 and i = 7 - 5 - 2 = 0.
        int i = scrollModel.targetScroll / scrollModel.rowHeight - 1;
        if(i < 0)
        {
            i = 0;
        }
        int k = (i + scrollModel.visibleRows) + 2;
        if(k > scrollModel.items.size())
        {
            k = scrollModel.items.size();
            if((i = k - scrollModel.visibleRows - 2) < 0)
            {
                i = 0;
            }
        }
        // The highlight appears only in sub-state 1 with a row selected; on touch it shows only
        // while flashTimer is positive.
        if(GameScreen2.isSubActive((byte) 1) && scrollModel.selected >= 0)
        {
            if(!GameState.hasTouch || scrollModel.flashTimer > 0)
            {
                drawPanelBackground(canvas, 10 + scrollModel.x, 7 + scrollModel.y + scrollModel.selected * scrollModel.rowHeight, scrollModel.width - 20, -8 + scrollModel.rowHeight);
            }
        }
        for(int l = i; l < k; l++)
        {
            ((Widget)scrollModel.items.get(l)).drawTextAligned(canvas, scrollModel.x + scrollModel.width / 2, (4 + scrollModel.y) + (scrollModel.rowHeight / 4) + (l * scrollModel.rowHeight), 2, false);
        }

        super.update(canvas);
    }

    public final void onTick()
    {
        scrollModel.tick();
        super.onTick();
    }

    public final void handleLeftInput()
    {
        // Actions 0 or 2 return to sub-state 0, and their keys are cleared so they are not read
        // again.
        if(GameState.isActionHeld(0) || GameState.isActionHeld(2))
        {
            GameScreen2.setSubState((byte) 0);
            GameState.clearActionKeys(0);
            GameState.clearActionKeys(2);
        }
        scrollModel.update();
        super.handleLeftInput();
    }

    public final void updateButtons()
    {
        super.updateButtons();
    }
}
