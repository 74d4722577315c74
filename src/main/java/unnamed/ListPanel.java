/*
 * A page that shows one Message at a time from a list, inside a card centred on the screen.
 * Entries are stepped through with side keys or by tapping the left or right half of the screen.
 * The parent page is drawn and ticked underneath it. The back button, code -1, asks the parent to
 * open from its own parent. selectedIndex starts at 0 and is kept within the list bounds.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.ObjectList;
import com.dorverio.onepiece.Screen;

public final class ListPanel extends Page
{

    public static ListPanel instance;
    private MenuItem menu;
    private int originX;
    private int originY;
    private int panelWidth;
    private int panelHeight;
    private int selectedIndex;
    private ObjectList items;

    static 
    {
        Static.regClass(5);
        cinitclone();
    }

    public ListPanel()
    {
        items = new ObjectList();
    }

    public ListPanel(ObjectList list, byte kind, byte subKind)
    {
        items = new ObjectList();
        // The list created just above is replaced by the caller's list, so the panel holds the
        // caller's reference to it.
        items = list;
        panelWidth = GameHud.footerOffset;
        panelHeight = GameHud.panelHeight;
        // The card is centred on the screen using the panel size taken from GameHud.
        originX = Screen.centerX - panelWidth / 2;
        originY = Screen.centerY - panelHeight / 2;
        menu = new MenuItem(Strings.back, -1, this);
        // The widget returned by placeWidget replaces the one just built and becomes the root
        // widget.
        menu = GameHud.placeWidget(menu, 2);
        rootWidget = menu;
    }

    public final void onPress(int action, int param)
    {
        switch(action)
        {
        default:
            break;

        case -1: 
            // With no parent the back action does nothing.
            if(parent != null)
                parent.openFrom(parent.parent);
            break;
        }
    }

    public final void render(Graphics2 g)
    {
        // The parent is drawn first so the card overlays it.
        if(parent != null)
            parent.render(g);
        PirateWarCanvas.centerCanvasView(g);
        int x0 = originX;
        int y0 = originY;
        int left = x0;
        Graphics2 g2 = g;
        ListPanel panel = this;
        // card style: 3 single entry, 1 first, 0 last, 2 in between
        int cardStyle = 2;
        // For example, with 5 items and index 4 the style is 0, and with index 2 it stays 2.
        if(panel.items.size() == 1)
            cardStyle = 3;
        else
        if(panel.selectedIndex == 0)
            cardStyle = 1;
        else
        if(panel.selectedIndex == panel.items.size() - 1)
            cardStyle = 0;
        GameHud.drawCard(g2, left, y0, panel.panelWidth, panel.panelHeight, cardStyle);
        // The bounds check means an empty list draws only the card and its children.
        if(selectedIndex >= 0 && selectedIndex < items.size())
            drawDetails(g, (Message)items.get(selectedIndex), originX, originY, panelWidth);
        super.drawChildren(g);
    }

    public static void drawDetails(Graphics2 g, Message message, int x, int y, int width)
    {
        if(message == null)
            return;
        GameHud.drawOutlinedText(g, message.name, x + width / 2, y + 102, 2, 0, 8);
        // Without an owner only the name is drawn, at y+102. Otherwise the owner label goes above
        // it at y+80 and the level below it at y+130.
        if(message.owner == null)
            return;
        message.owner.drawLabel(g, x + width / 2, y + 80, 0, false);
        NumberRenderer.drawSmallNumber(g, message.owner.level, x + width / 2 + 4, y + 130);
    }

    public final void tick()
    {
        if(parent != null)
            parent.tick();
        super.tick();
    }

    public final void useSideItem()
    {
        // Slot 0 steps back and slot 2 steps forward, clamped at both ends. Each slot is released
        // so that one press moves one step.
        if(PirateWarCanvas.isSkillSlotHeld(0))
        {
            if(selectedIndex > 0)
                selectedIndex--;
            PirateWarCanvas.releaseSkillSlot(0);
        } else
        if(PirateWarCanvas.isSkillSlotHeld(2))
        {
            if(selectedIndex < items.size() - 1)
                selectedIndex++;
            PirateWarCanvas.releaseSkillSlot(2);
        }
        super.useSideItem();
    }

    public final void updateSideButtons()
    {
        super.updateSideButtons();
        if(PirateWarCanvas.touchTapped && PirateWarCanvas.isPointIn(0, 0, Screen.centerX, Screen.screenHeight))
        {
            // The tap is consumed here, so the right-half check below cannot act on the same tap.
            PirateWarCanvas.touchTapped = false;
            if(selectedIndex > 0)
                selectedIndex--;
        }
        if(PirateWarCanvas.touchTapped && PirateWarCanvas.isPointIn(Screen.centerX, 0, Screen.centerX, Screen.screenHeight))
        {
            PirateWarCanvas.touchTapped = false;
            if(selectedIndex < items.size() - 1)
                selectedIndex++;
        }
    }

    public static void cinitclone() {
    }

    public static void clears()
    {
        instance = null;
    }
}
