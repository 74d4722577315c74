/*
 * A singleton list dialog over Player.mailList that draws one row per Message and offers popup
 * actions on the selected row. getInstance builds it on first use. The constructor replaces the
 * inherited buttons with a set chosen by whether the device has pointer events, then lays them
 * out. onSelect and onConfirm fill PirateWarCanvas.popupB with buttons for the selected entry, and
 * onPress sends a packet for codes 10 and 11 and hands every other code to the superclass. clears
 * drops the instance, so the next getInstance call builds a new one.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.ObjectList;
import com.dorverio.onepiece.TextStyle;

public final class FriendPanel extends ListDialog {

    /**
     * Set to false at class initialisation and again by clears.
     */
    public static boolean rowsLoaded;
    /**
     * Its action code 10 is handled in onPress and sends an accept packet for the selected
     * message.
     */
    private MenuItem acceptButton = new MenuItem(Strings.accept, 10, this);
    /**
     * Its action code 11 is handled in onPress and sends a packet with no message id, so it needs
     * no selection.
     */
    private MenuItem cancelAllButton = new MenuItem(Strings.cancelAll, 11, this);
    private static FriendPanel instance;

    static {
        Static.regClass(6);
        cinitclone();
    }

    public static void cinitclone() {
        rowsLoaded = false;
    }

    public static FriendPanel getInstance() {
        // Created lazily on the first call and reused until clears resets it.
        if (instance == null)
            return instance = new FriendPanel((byte) -2, Player.mailList);
        return instance;
    }

    private FriendPanel(byte kind, ObjectList objectlist) {
        super((byte) -2, objectlist, Strings.listTitle, 200, 180);
        // The inherited buttons are dropped so only the ones chosen here appear. With pointer
        // events the list holds only cancelAll, and cancel becomes the root widget. Without them
        // the list holds confirm and then cancel.
        super.items.clear();
        if (!PirateWarCanvas.hasPointerEvents)
            super.items.add(confirmButton);
        else
            super.items.add(cancelAllButton);
        if (PirateWarCanvas.hasPointerEvents)
            super.rootWidget = super.cancelButton;
        else
            super.items.add(cancelButton);
        super.leftButton = super.cancelButton;
        super.rightButton = super.confirmButton;
        super.fallbackButton = super.confirmButton;
        // Focus starts on the first button, and layoutItems with a zero shift places the one or
        // two buttons along the bottom edge.
        super.focusIndex = 0;
        layoutItems(0, super.items);
    }

    public final void onPress(int i, int j) {
        switch (i) {
            default:
                super.onPress(i, j);
                break;

            case 11:
                // Packet type 2 with id 0 is sent whether or not a row is selected.
                GamePacketSender.getInstance().sendByteInt((byte) 2, 0);
                break;

            case 10:
                // selected is only set by onSelect or onConfirm, so accept does nothing until a
                // row has been chosen.
                if (super.selected != null)
                    GamePacketSender.getInstance().sendByteInt((byte) 1, super.selected.messageId);
                break;
        }
    }

    public final void onSelect() {
        if (entries.size() == 0)
            return;
        if (selectedIndex >= 0 && selectedIndex < entries.size()) {
            super.selected = (Message) entries.get(selectedIndex);
            // No popup is shown when the entry's messageId equals the hero's typeId.
            if (super.selected != null && super.selected.messageId != BattleScreen.hero.typeId) {
                ObjectList objectlist;
                (objectlist = new ObjectList()).add(super.infoButton);
                objectlist.add(super.actionButton);
                objectlist.add(acceptButton);
                objectlist.add(super.backButton);
                PirateWarCanvas.popupB.show(objectlist, 2, super.selected.name);
            }
        }
    }

    /**
     * The popup is shown even without a valid selection. In that case it is titled
     * Strings.menuTitle and holds only cancelAll.
     */
    public final void onConfirm() {
        ObjectList objectlist = new ObjectList();
        String s;
        s = Strings.menuTitle;
        if (selectedIndex >= 0 && selectedIndex < entries.size()) {
            super.selected = (Message) entries.get(selectedIndex);
            if (super.selected != null) {
                objectlist.add(super.infoButton);
                objectlist.add(super.actionButton);
                objectlist.add(acceptButton);
                objectlist.add(super.backButton);
                s = super.selected.name;
            }
        }
        objectlist.add(cancelAllButton);
        PirateWarCanvas.popupB.show(objectlist, 2, s);
    }

    public final void drawItem(Graphics2 g, Message message, int x, int y, int width, int height) {
        if (message == null)
            return;
        String s;
        // A non-negative slot is appended to the name. For example, name "Ace" with slot 3 gives
        // "Ace - " followed by slotLabel and then " 3". A negative slot shows the name alone.
        if (message.slot >= 0)
            s = (new StringBuffer(String.valueOf(message.name))).append(" - ").append(Strings.slotLabel).append(" ").append(message.slot).toString();
        else
            s = message.name;
        GameHud.iconSheet.drawFrame(message.source, x + 25, y + 5, 0, 3, g);
        TextStyle.Title.draw(g, s, x + 30, y, 0);
        TextStyle.IconRenderer.draw(g, message.text, x + 25, y + PirateWarCanvas.lineHeight, 0);
        // The three reward values are drawn as equipment parts 32 pixels below the row's vertical
        // middle.
        Actor.drawEquipmentParts(g, message.rewardA, message.rewardB, message.rewardC, x + 10, y + rowHeight / 2 + 32, 0);
    }

    public static void clears() {
        rowsLoaded = false;
        instance = null;
    }
}
