/*
 * A two-button confirmation panel built on ItemListPanel. The constructor swaps the inherited item
 * list for two Widgets with action ids 0 and 1, and onScroll turns those ids into outgoing
 * byte-target packets. Id 1 also calls open on GameState.player. The static fields are reset by
 * cinitclone and nulled by clears.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Fonts;

public final class ConfirmDialog extends ItemListPanel {

    private Widget firstButton;
    private Widget secondButton;
    public static ActorList sharedItems;
    public static boolean useAltLabel;
    public static ConfirmDialog instance3;

    static {
        Static.regClass(20);
        cinitclone();
    }

    public static void cinitclone() {
        sharedItems = new ActorList();
        useAltLabel = false;
    }

    /**
     * items is cleared first so only the two buttons remain. useAltLabel must already be set when
     * the constructor runs, because it only changes the first button's label at this point.
     */
    public ConfirmDialog(byte type, ActorList list, String s) {
        super((byte) -4, list, s, 180, 180);
        firstButton = new Widget(Strings.dw, 0, this);
        secondButton = new Widget(Strings.ad, 1, this);
        items.clear();
        if (useAltLabel)
            firstButton.label = Strings.locked;
        selectedItem = null;
        items.add(firstButton);
        items.add(secondButton);
        layoutSlots(0, items);
    }

    /**
     * i is the action id of the pressed widget. Ids other than 0 and 1 go to the superclass.
     */
    public final void onScroll(int i, int j) {
        switch (i) {
            default:
                super.onScroll(i, j);
                break;

            case 1: // '\001'
                PacketSender.getInstance().sendByteTarget((byte) 2);
                GameState.player.open();
                break;

            case 0: // '\0'
                PacketSender.getInstance().sendByteTarget((byte) 1);
                break;
        }
    }

    /**
     * When posIndex is 0 or more it is appended to the name, so name "Bay" with posIndex 3 shows
     * "Bay - 3". Priority 1 draws badge frame 2, priority 2 draws frame 1, and any other priority
     * draws no badge.
     */
    public final void paintRow(Canvas2 g, Notice noticeentry, int i, int k, int l, int i1) {
        String s = noticeentry.name;
        if (noticeentry.posIndex >= 0)
            s = new StringBuffer(String.valueOf(s)).append(" - ").append(noticeentry.posIndex).toString();
        g.drawImage(PanelSkin.panelImage, i + 8, k + 6, 3);
        if (noticeentry.priority == 1)
            PanelSkin.badgeSprites.drawFrame(2, i + 8, k + 6, 0, 3, g);
        if (noticeentry.priority == 2)
            PanelSkin.badgeSprites.drawFrame(1, i + 8, k + 6, 0, 3, g);
        PanelSkin.drawOutlinedText(g, s, i + 20, k, 0, (byte) 0, (byte) 7);
        Fonts.small.drawString(g, TileMap.getName(noticeentry.iconId), i + padding, k + 17, 0);
    }

    /**
     * Unlike cinitclone, this leaves sharedItems null rather than giving it a new empty list.
     */
    public static void clears() {
        sharedItems = null;
        useAltLabel = false;
        instance3 = null;
    }

}
