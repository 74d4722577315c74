/*
 * A menu dialog with two buttons: use, renamed locked once hintShown is set, and discard. Their
 * clicks send config code 1 or 2 through ServerPacketSender, and discard also refreshes
 * GameCanvas.playerInfo. paintEntry draws each ChatEntry row with a frame icon, a rarity icon for
 * rank 1 or 2, the name with an optional suffix, and a type string below.
 */
package game2;

import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;
import game2.com.dorverio.onepiece.TextFont;

public final class ItemDetailDialog extends MenuBase {

	public static ObjectList itemList;
	
	public static boolean hintShown;	
	public static ItemDetailDialog instance;

	private Button primaryButton = new Button(Strings.use, 0, this);
	private Button secondaryButton = new Button(Strings.discard, 1, this);

	static {
		Static.regClass(20);
		cinitclone();
	}

	public static void cinitclone() {
		itemList = new ObjectList();
		hintShown = false;
	}
	
	public ItemDetailDialog(byte type, ObjectList menuItems, String title) {
		super((byte) -4, menuItems, title, 180, 180);
		notifyPanel.clear();
		if(hintShown) {
			primaryButton.name = Strings.locked;
		}
		// notifyPanel is cleared first so that only these two buttons are on it.
		rightButton = null;
		notifyPanel.add(primaryButton);
		notifyPanel.add(secondaryButton);
		addPanel(0, notifyPanel);
	}

	/**
	 * Ids 0 and 1 come from the two buttons built in the fields; any other id goes to the base
	 * class.
	 */
	public final void onMouseDown(int button, int data) {
		switch (button) {
			case 0: {
				ServerPacketSender.getInstance().sendCurrentConfig((byte) 1);
				break;
			}
			case 1: {
				ServerPacketSender.getInstance().sendCurrentConfig((byte) 2);
				GameCanvas.playerInfo.refresh();
				break;
			}			
			default:
				super.onMouseDown(button, data);
				break;
		}
	}

	public final void paintEntry(Graphics2 g, ChatEntry e, int x, int y, int width, int height) {
		String name = e.name;
		// A negative extra means no suffix; e.g. Sword with extra 3 is drawn as Sword - 3.
		if (e.extra >= 0) {
			name += " - " + e.extra;
		}

		g.drawImage(PanelRenderer.frameIcon, x + 8, y + 6, 3);
		if (e.rank == 1) {
			PanelRenderer.rarityIcons.drawIcon(2, x + 8, y + 6, 0, 3, g);
		}
		if (e.rank == 2) {
			PanelRenderer.rarityIcons.drawIcon(1, x + 8, y + 6, 0, 3, g);
		}
		PanelRenderer.drawLabel(g, name, x + 8 + 12, y, 0, (byte) 0, (byte) 7);
		TextFont.body.draw(g, TileMap.stringAt(e.typeId), x + padding, y + 12 + 5, 0);
	}
	
	public static void clears() {
		itemList = null;
		hintShown = false;
		instance = null;
	}
}
