package game;

import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.ActorList;

public final class OptionButton extends MenuPanel
{
    private PopupMenu list;

    public OptionButton(String label,ActorList items)
    {
        this.label=label;
        // 扁夯 畴傍 汲沥
        this.itemHeight = GameState.lineHeight;
        // 器牢磐 残璃磐捞搁
        if (GameState.hasTouch) this.itemHeight = 32;
        // 利侩
        list=new PopupMenu();
        this.list.x=contentX;
        this.list.width=contentWidth;
        // Leaves three paddings of the content height below the list.
        this.list.height=contentHeight-padding*3;
        this.list.rowHeight=itemHeight;
        this.list.y=contentY;
        this.list.anchorY=this.list.y;
        // With touch no row starts selected, so nothing is highlighted until a tap; with keys the
        // first row is.
        this.list.loadItems(items);
        // 器牢磐 残璃磐捞搁
        if(GameState.hasTouch) list.selected=-1;
        // 酒囱馆
        else list.selected=0;
        // 欺
        this.kind=6;
    }

    // 格废 获肺绊蘑扁
    public final void refresh()
    {
        // 器牢磐 残璃磐捞搁
        if(GameState.hasTouch) list.selected=-1;
        // 酒囱馆
        else list.selected=0;
        // Scroll is reset before items are replaced so the view never points past a shorter list.
        list.targetScroll=0;
        list.scrollOffset=0;
        // Rebuilt from the player's command menu on each call.
        list.loadItems(GameState.player.buildCommandMenu());
    }

    /**
     * Draws in list coordinates inside the clipped content area: a separator between each pair of
     * rows, the highlight, then only the rows near the view, and the panel last on top. The
     * highlight shows only in sub state 1 with a row selected, and with touch only while
     * flashTimer runs.
     */
    public final void update(Canvas2 g)
    {
        // 魔戚急, 拳搁 机措
        GameState.translateGraphics(g);
        // 拳搁
        g.setClip(contentX-1,contentY+1,
                contentWidth+2,contentHeight-1-padding-1);
        // 胶农费
        g.translate(0,-list.scrollOffset);
        /** 霸秦急 措利拌 */
        for(int i=0; i<list.items.size()-1; i++)
        {
            // 弊覆磊
            g.setColor(PanelSkin.shadowColors[4]);
            // 荤匚屈拿肺
            g.fillRect(list.x+8,
                    list.y+3+list.rowHeight+
                            i*list.rowHeight-1,
                    list.width-8*2,2);
            // 荤匙屈 规氢扁
            g.fillRect(list.x+8+1,
                    list.y+3+list.rowHeight+
                            i*list.rowHeight-1-1,
                    list.width-8*2-2,4);
        }
        /** 捞悼 岿靛窍搁辑 弊覆府扁 */
        // 弊覆米 漂沥
        int indexFrom,indexTo;
        // Drawing starts one row above the first visible row so a partly scrolled row is still
        // painted.
        indexFrom=list.scrollOffset/
                list.rowHeight-1;
        // 免仿拿
        if(indexFrom<0) indexFrom=0;
        // Example: visibleCount 5 from row 3 draws rows 3 to 9, one extra row each side of the
        // view.
        indexTo=indexFrom+list.visibleRows+2;
        if(indexTo>list.items.size())
        {
            indexTo=list.items.size();
            // Near the end of the list the window shifts up so it still covers visibleCount plus 2
            // rows.
            indexFrom=indexTo-list.visibleRows-2;
            if(indexFrom<0) indexFrom=0;
        }
        // 急琶
        if(GameScreen2.isSubActive((byte)1) && list.selected>=0)
        {
            // 残璃磐老锭 茧率颇老锭
            if(!GameState.hasTouch || list.flashTimer>0)
                PanelSkin.drawInsetBorder(g,list.x+10,
                        list.y+7+list.selected*list.rowHeight,
                        list.width-20,list.rowHeight-8);
        }
        // Each label is centred on the list's middle, a quarter row plus 4 pixels below its row's
        // top.
        for(int i=indexFrom; i<indexTo; i++)
        {
            Widget item=(Widget)list.items.get(i);
            item.drawTextAligned(g,
                    list.x+list.width/2,
                    list.y+4+
                            list.rowHeight/4+i*list.rowHeight,
                    2,false);
        }
        // 盔贰 弊覆府扁
        super.update(g);
    }

    public final void onTick()
    {
        list.tick();
        super.onTick();
    }

    public final void handleLeftInput()
    {
        // 绝扁惑怕 秦力
        if(GameState.isSkillHeld(0) ||
                GameState.isSkillHeld(2))
        {
            // A held skill key 0 or 2 drops the sub state to 0, and both keys are cleared before
            // the list sees the input.
            GameScreen2.setSubState((byte)0);
            GameState.clearSkillKeys(0);
            GameState.clearSkillKeys(2);
        }
        // The list handles the input before the panel does.
        list.update();
        super.handleLeftInput();
    }

    public final void updateButtons()
    {
        // 咆充
        super.updateButtons();
    }
}
