package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.ObjectList;

public final class ListPanel2 extends MenuPanel
{
    private SelectMenu list;

    public ListPanel2(String label,ObjectList items)
    {
        this.label=label;
        // 扁夯 畴傍 汲沥
        this.itemHeight = PirateWarCanvas.menuHeight;
        // 器牢磐 残璃磐捞搁
        if (PirateWarCanvas.hasPointerEvents) this.itemHeight = 32;
        // 利侩
        list=new SelectMenu();
        this.list.posX=originX;
        this.list.menuWidth=contentWidth;
        this.list.menuHeight=contentHeight-padding*3;
        this.list.itemHeight=itemHeight;
        this.list.posY=contentY;
        this.list.baseY=this.list.posY;
        this.list.refreshItems(items);
        // 器牢磐 残璃磐捞搁
        if(PirateWarCanvas.hasPointerEvents) list.selectedIndex=-1;
        // 酒囱馆
        else list.selectedIndex=0;
        // 欺
        this.kind=6;
    }

    // 格废 获肺绊蘑扁
    public final void refresh()
    {
        // 器牢磐 残璃磐捞搁
        if(PirateWarCanvas.hasPointerEvents) list.selectedIndex=-1;
        // 酒囱馆
        else list.selectedIndex=0;
        // Scroll is reset before items are replaced so the view never points past a shorter list.
        list.scrollTarget=0;
        list.scrollY=0;
        list.refreshItems(PirateWarCanvas.statusPanel.buildItems());
    }

    public final void render(Graphics2 g)
    {
        // 魔戚急, 拳搁 机措
        PirateWarCanvas.centerCanvasView(g);
        // 拳搁
        g.setClip(originX-1,contentY+1,
                contentWidth+2,contentHeight-1-padding-1);
        // 胶农费
        g.translate(0,-list.scrollY);
        /** 霸秦急 措利拌 */
        for(int i=0; i<list.items.size()-1; i++)
        {
            // 弊覆磊
            g.setColor(GameHud.panelColors[4]);
            // 荤匚屈拿肺
            g.fillRect(list.posX+8,
                    list.posY+3+list.itemHeight+
                            i*list.itemHeight-1,
                    list.menuWidth-8*2,2);
            // 荤匙屈 规氢扁
            g.fillRect(list.posX+8+1,
                    list.posY+3+list.itemHeight+
                            i*list.itemHeight-1-1,
                    list.menuWidth-8*2-2,4);
        }
        /** 捞悼 岿靛窍搁辑 弊覆府扁 */
        // 弊覆米 漂沥
        int indexFrom,indexTo;
        // Drawing starts one row above the first visible row so a partly scrolled row is still
        // painted.
        indexFrom=list.scrollY/
                list.itemHeight-1;
        // 免仿拿
        if(indexFrom<0) indexFrom=0;
        // Example: visibleCount 5 from row 3 draws rows 3 to 9, one extra row each side of the
        // view.
        indexTo=indexFrom+list.visibleCount+2;
        if(indexTo>list.items.size())
        {
            indexTo=list.items.size();
            // Near the end of the list the window shifts up so it still covers visibleCount plus 2
            // rows.
            indexFrom=indexTo-list.visibleCount-2;
            if(indexFrom<0) indexFrom=0;
        }
        // 急琶
        if(Page.isModeFlagSet((byte)1) && list.selectedIndex>=0)
        {
            // 残璃磐老锭 茧率颇老锭
            if(!PirateWarCanvas.hasPointerEvents || list.cooldown>0)
                drawSelection(g,list.posX+10,
                        list.posY+7+list.selectedIndex*list.itemHeight,
                        list.menuWidth-20,list.itemHeight-8);
        }
        for(int i=indexFrom; i<indexTo; i++)
        {
            MenuItem item=(MenuItem)list.items.get(i);
            item.drawLabel(g,
                    list.posX+list.menuWidth/2,
                    list.posY+4+
                            list.itemHeight/4+i*list.itemHeight,
                    2,false);
        }
        // 盔贰 弊覆府扁
        super.render(g);
    }

    public final void tick()
    {
        list.animateScroll();
        super.tick();
    }

    public final void useSideItem()
    {
        // 绝扁惑怕 秦力
        if(PirateWarCanvas.isSkillSlotHeld(0) ||
                PirateWarCanvas.isSkillSlotHeld(2))
        {
            Page.setModeFlag((byte)0);
            PirateWarCanvas.releaseSkillSlot(0);
            PirateWarCanvas.releaseSkillSlot(2);
        }
        list.update();
        super.useSideItem();
    }

    public final void updateSideButtons()
    {
        // 咆充
        super.updateSideButtons();
    }
}
