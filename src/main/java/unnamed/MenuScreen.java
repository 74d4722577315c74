/*
 * Lists Message entries in a 180 by 180 ListDialog of kind -4 and replaces its buttons with two
 * fixed ones. Action ids 0 and 1 send menu requests 1 and 2, and id 1 also resets the world
 * screen. drawItem renders each entry as an icon, an optional source mark, a name with its slot,
 * and the name of its type.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.ObjectList;
import com.dorverio.onepiece.TextStyle;

public final class MenuScreen
        extends ListDialog {

    private MenuItem firstButton = new MenuItem(Texts.firstMenuLabel, 0, this);
    private MenuItem secondButton = new MenuItem(Texts.secondMenuLabel, 1, this);
    public static ObjectList entryList;
    public static boolean pending;
    public static MenuScreen instance;

    static {
        Static.regClass(20);
        cinitclone();
    }

    public static void cinitclone() {
        entryList = new ObjectList();
        pending = false;
    }

    public MenuScreen(byte type, ObjectList list, String title) {
        super((byte) -4, list, title, 180, 180);

        buttonList.clear();
        // pending must be set before construction to change the first button's label.
        if (pending) {
            firstButton.label = Texts.pendingMenuLabel;
        }

        savedButton = null;
        buttonList.add(firstButton);
        buttonList.add(secondButton);
        layoutButtons(0, buttonList);
    }

    public final void handleAction(int actionId, int value) {
        switch (actionId) {
            case 0:
                GamePacketSender.getInstance().sendMenuRequest((byte) 1);
                return;
            case 1:
                GamePacketSender.getInstance().sendMenuRequest((byte) 2);
                PirateWarCanvas.worldScreen.reset();
                return;
        }

        // Ids other than the two fixed buttons fall through to ListDialog's handling.
        super.handleAction(actionId, value);
    }

    public final void drawItem(Graphics2 g, Message entry, int x, int y, int itemWidth, int itemHeight) {
        String label = entry.name;
        // A slot of 0 or more is appended, e.g. "Name - 3"; negative slots leave the bare name.
        if (entry.slot >= 0) {
            label = new StringBuffer(String.valueOf(label)).append(" - ").append(entry.slot).toString();
        }

        g.drawImage(GameHud.entryIconImage, x + 8, y + 6, 3);
        // Source 1 uses mark frame 2 and source 2 uses frame 1; other sources get no mark.
        if (entry.source == 1) {
            GameHud.entryMarkSprite.drawFrame(2, x + 8, y + 6, 0, 3, g);
        }

        if (entry.source == 2) {
            GameHud.entryMarkSprite.drawFrame(1, x + 8, y + 6, 0, 3, g);
        }

        GameHud.drawLargeText(g, label, x + 20, y, 0, (byte) 0, (byte) 7);
        TextStyle.DetailStyle.drawString(g, TileMap.getName(entry.typeId), x + padding, y + 17, 0);
    }
    public static void clears() {
        entryList = null;
        pending = false;
        instance = null;
    }
}
