/*
 * Shows a single cached list panel over Player.friendList whose rows are Notice records drawn with
 * name, optional count, icon, text and ride parts. Choosing a row opens the shared menu with
 * action buttons; the use button (id 10) sends a byte 1 packet with the selected id, and id 11
 * sends a byte 2 packet with zero. Touch devices get the second close button and move OK to the
 * right soft key. clears() resets dirty and drops the instance, so getInstance then builds a fresh
 * panel.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Fonts;

public final class FriendListPanel extends ItemListPanel {
	public static boolean dirty;
	private Widget useButton = new Widget(Strings.use, 10, this);
    private Widget closeButton2 = new Widget(Strings.close, 11, this);

    private static FriendListPanel instance2;

    static {
        Static.regClass(6);
        cinitclone();
    }

    public static void cinitclone() {
        dirty = false;
    }

    /**
     * Built once on first use with Player.friendList; clears() drops it so the next call rebuilds
     * it.
     */
    public static FriendListPanel getInstance() {
        if (instance2 == null) {
            return instance2 = new FriendListPanel((byte)-2, Player.friendList);
			}
			return instance2;
    }
	
    private FriendListPanel(byte by, ActorList g) {
        super((byte)-2, g, Strings.rankTitle, 200, 180);

        super.items.clear();

        if (!GameState.hasTouch) super.items.add(closeButton);
		else super.items.add(closeButton2);

		if (GameState.hasTouch) rightBtn = okButton;
		
        else super.items.add(okButton);
        lowerLeftBtn = okButton;

        // Lower-right and lower-center keys both close the panel, while OK stays on lower-left
        // whether or not touch is present.
        lowerRightBtn = lowerCenterBtn = closeButton;
        selectedIndex = 0;
        // Places the buttons just added along the bottom with no vertical shift.
        layoutSlots(0, items);
    }

    public final void onScroll(int i, int j) {
        switch (i) {
            case 10: if (selectedItem != null) PacketSender.getInstance().sendByteInt((byte)1, selectedItem.id); break;
            case 11: PacketSender.getInstance().sendByteInt((byte)2, 0); break;
            default: super.onScroll(i, j); break;
        }
    }

	// ランク選択
	public final void onSelect() {

		// An empty list opens no menu.
		if (rowItems.size() == 0) return;

        if (selectedRow >= 0 && selectedRow < rowItems.size()) {
				selectedItem = (Notice) rowItems.get(selectedRow);

			// No menu opens for the row whose id equals the hero's own typeId, so that entry gets
			// no actions.
			if (selectedItem != null && selectedItem.id 
				!= BattleScene.hero.typeId) {
                ActorList g1;
                (g1 = new ActorList()).add(deleteButton);
                g1.add(extraButton);
                g1.add(useButton);
                g1.add(helpButton);
                GameState.sharedMenu.open(g1, 2, selectedItem.name);
			}
		}
	}

	public final void onCancel() {
        ActorList g1 = new ActorList();
        String s = Strings.defaultHeader;

        // Unlike onSelect, the menu opens even without a valid row, then holding only the close
        // button under the default header.
        if (selectedRow >= 0 && selectedRow < rowItems.size()) {
				selectedItem = (Notice) rowItems.get(selectedRow);

			if (selectedItem != null) {
                g1.add(deleteButton);
                g1.add(extraButton);
                g1.add(useButton);
                g1.add(helpButton);
                s = selectedItem.name;
                }
		}
        g1.add(closeButton2);
        GameState.sharedMenu.open(g1, 2, s);
    }

	// 行 描き込み
	public final void paintRow(Canvas2 c, Notice g, int i, int j, int k, int l) {
		if (g == null) return;

        String name = g.name;

		// A negative posIndex means no count; posIndex 3 shows as the name, a dash, the count
		// label and 3.
		if (g.posIndex >= 0)
			name = new StringBuffer(String.valueOf(name)).append(" - ").append(Strings.countLabel).append(" ").append(g.posIndex).toString();

        PanelSkin.rowIcons.drawFrame(g.priority, i + 25, j + 5, 0, 3, c);
		
			 			   Fonts.bold.drawString(c, name, i + 30, j, 0);
			   			   Fonts.normal.drawString(c, g.text, i + 25, j + GameState.fontHeight, 0);

		Character.drawRideParts(c, g.sizeA, g.sizeB, g.sizeC, i + 10, j + rowHeight / 2 + 32, 0);
	}

    public static void clears() {
        dirty = false;
        instance2 = null;
    }
}
