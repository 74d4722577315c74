/*
 * Shows one Notice at a time from a list in a centred panel drawn over its parent screen; left and
 * right keys, or taps on either half of the screen, move the selection without passing the ends.
 * The panel style shows the position: 3 for a single item, 1 at the first, 0 at the last and 2 in
 * between. The back button (id -1) hands control to the parent's own parent through showFrom.
 * Ticks and drawing go to the parent first, so it stays visible underneath.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Screen;

public final class SelectionScreen extends GameScreen2 {
	public static SelectionScreen current;
	private Widget listButton;
	private int originX; private int originY; private int panelWidth; private int panelHeight;
	private int selected; private ActorList items = new ActorList();

	static {
		Static.regClass(5);
		cinitclone();
	}

	public SelectionScreen() {};

	public SelectionScreen(ActorList g, byte by1, byte by2) { items = g;
		// The panel takes the slot size from PanelSkin and is centred; width 160 with halfWidth
		// 120 gives originX 40.
		panelWidth = PanelSkin.slotWidth; panelHeight = PanelSkin.slotHeight; originX = Screen.halfWidth - panelWidth / 2; originY = Screen.halfHeight - panelHeight / 2;
		listButton = new Widget(Strings.back, -1, this);
		rightBtn = listButton = PanelSkin.placeButton(listButton, 2);
	}

	//ボタン
	public final void onScroll(int id, int arg) {
		switch (id) {
			// 閉じる 
		case -1: if (parent != null) parent.showFrom(parent.parent); break;
		}
	}

	public final void update(Canvas2 c) {
		if (this.parent != null) { parent.update(c); }

		GameState.translateGraphics(c);

		int x = originX;
		int y = originY;
		int w = panelWidth;
		int h = panelHeight;
		int style = 2;

		if (items.size() == 1)
			style = 3;
		else if (selected == 0)
			style = 1;
		else if (selected == items.size() - 1) 
			style = 0;
			
		PanelSkin.drawGaugeBox(c, x, y, w, h, style);
		
		// An empty list draws only the frame, since selected starts at 0.
		if (selected >= 0 && selected < items.size()) 
		{
					   drawItem(c, (Notice)(items.get(selected)), originX, originY, panelWidth); }

		super.drawFrame(c);
	}

	public static void drawItem(Canvas2 c, Notice entry, int i, int j, int k) {
		if (entry == null) return;
		// The name sits 102 below the panel top, the preview at 80 and the level at 130, each
		// centred on the panel.
		PanelSkin.drawGlowText(c, entry.name, i + k / 2, j + 102, 2, 0, 8);

		// A notice without an owner shows only its name.
		if (entry.owner == null) return;
			entry.owner.drawPreview(c, i + k / 2, j + 80, 0, false);

			NumberRenderer.drawNumberWithSeparators(c, entry.owner.level, i + k / 2 + 4, j + 130);
	}

	public final void onTick() { if (parent != null) parent.onTick(); super.onTick(); }

	public final void handleLeftInput() {
		
		if (GameState.isActionHeld(0)) {
		
				if (selected > 0) selected--; 
					// The action key is cleared whether or not the selection moved.
					GameState.clearActionKeys(0);
		}
		else if (GameState.isActionHeld(2)) {
				if (selected < items.size() - 1) selected++; 
					GameState.clearActionKeys(2);
		}
		super.handleLeftInput();
    }

	// クリック対応
	public final void updateButtons() 
	{ 
		super.updateButtons();

		// Each tap consumes the click, so after a left-half tap the right-half check sees no
		// click.
		if (GameState.pointerClicked && GameState.isPointerInRect(0, 0, Screen.halfWidth, Screen.logicalHeight)) { 
			GameState.pointerClicked = false; if (selected > 0) selected--; 
		} 		
		if (GameState.pointerClicked && GameState.isPointerInRect(Screen.halfWidth, 0, Screen.halfWidth, Screen.logicalHeight)) { 
			GameState.pointerClicked = false; if (selected < items.size() - 1) selected++; 
		}
	}

	public static void cinitclone() {
	}

	public static void clears() 
	{ 
		current = null; 
	} 
	
}
