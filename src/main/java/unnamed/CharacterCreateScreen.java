/*
 * A character-creation page: a column of five style portraits on the left, a name-entry frame, and
 * a large preview of the chosen style. Style changes arrive by tapping a row (onTap), by held keys
 * (useSideItem) or by command 2 (onPress). Each path sets selected.styleId, wraps it into 1..5 and
 * reruns setItemStats to refresh the equipment ids. Command 0 sends the typed name with the style,
 * body and hand ids, and command 1 leaves the page. getInstance caches one page; clearTables drops
 * that page and itemTable, and pickRandom needs initTable to run again before it is used.
 */
package unnamed;

import com.dorverio.onepiece.Frame;
import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.ObjectList;
import com.dorverio.onepiece.Screen;
import com.dorverio.onepiece.SpriteImage;

public final class CharacterCreateScreen extends Page {
	/**
	 * Name-entry frame; its text is the name that command 0 sends.
	 */
	private Frame list;
	private MenuItem leftPane;
	private MenuItem rightPane;
	private int top;
	/**
	 * Preview pet whose ids command 0 sends; openFrom replaces it with a fresh pet.
	 */
	private Pet selected;
	/**
	 * One pet per style 1..5, in row order, drawn as the left column.
	 */
	private ObjectList items;
	/**
	 * Pixel height of one portrait row, shared by render and onTap so that taps line up with what
	 * is drawn.
	 */
	private int rowHeight;

	/**
	 * Twenty rows read as (group << 2) + slot, which gives groups 0..4 with four slots each. A -1
	 * entry lets a random pick produce the same -1 that the fixed branch gives hatId.
	 */
	private static short[][] itemTable;
	private static CharacterCreateScreen instance;
	static { Static.regClass(81); initTable(); }


	/**
	 * Rebuilds itemTable; after clearTables it must run before setItemStats is called with next
	 * true.
	 */
	public static void initTable() {
		itemTable = new short[][]{
				{ 1, 41 }, { -1, 2, 42 }, { 3, 43 }, { 44, 4 }, { 45, 24 },
				{ -1, 46, 25 }, { 47, 26 }, { 48, 27 }, { 49, 28 }, { -1, 29, 50 },
				{ 30, 51 }, { 31, 52 }, { 32, 53 }, { -1, 33, 58 }, { 34, 55 },
				{ 35, 56 }, { 36, 57 }, { -1, 37 }, { 38, 59 }, { 39, 60 } };
	}
	public static CharacterCreateScreen getInstance() {
		if (instance == null)
			return instance = new CharacterCreateScreen();
		return instance;
	}

	/**
	 * Resets the page on every open: new preview pet, random style, derived equipment, empty name.
	 */
	public final void openFrom(Page from) {
		super.openFrom(from);
		// Places the preview 10 px above the frame, at screenHeight - 65.
		selected = new Pet((short) 0, (byte) 0, "", Screen.screenWidth, top - 10);
		selected.styleId = (byte) MathUtil.randomRange(1, 6);
		this.selected = setItemStats(this.selected, false);
		this.list.setText("");
	}

	public final void setPhase() {
		PirateWarCanvas.scrollOffset = 2;
	}

	/**
	 * Layout is fixed here: the frame sits at screenHeight - 55 and is 40 px narrower than the
	 * screen.
	 */
	public CharacterCreateScreen() {
		this.items = new ObjectList();
		this.rowHeight = 30;
		this.top = Screen.screenHeight - 55;
		this.list = new Frame(Screen.screenWidth - 40, top, 80);
		this.list.setTitle(Strings.shopTitle);

		this.leftPane = new MenuItem(Strings.leftLabel, 0, this);
		this.rightPane = new MenuItem(Strings.rightLabel, 1, this);
		// Without pointer events, back (rightPane) is the default button and the frame's close
		// button is the main one. leftPane is placed at slot 2 and stored as auxButton before it
		// is placed again at slot 0.
		if (PirateWarCanvas.hasPointerEvents == false) {
			this.rightPane = GameHud.placeWidget(this.rightPane, 1);
			this.leftPane = GameHud.placeWidget(this.leftPane, 2);
			this.auxButton = leftPane;
			this.leftPane = GameHud.placeWidget(this.leftPane, 0);
			this.mainButton = list.closeButton;
			this.defaultButton = this.rightPane;
		} else {
			this.rightPane = GameHud.placeWidget(this.rightPane, 2);
			this.leftPane = GameHud.placeWidget(this.leftPane, 1);
			this.defaultButton = this.leftPane;
			this.mainButton = this.rightPane;
			this.extraButton = this.rightPane;
			this.fallbackButton = this.leftPane;
		}
		if (PirateWarCanvas.isTouchControlEnabled()) {
			this.list.setEnabled(true);
		}
		if (items.size() != 0)
			return;
		// Fills styles 1..5 with fixed equipment. Afterwards selected is the style-5 entry in
		// items until openFrom replaces it.
		for (int a = 1; a < 6; a++) {
			this.selected = new Pet((short) 0, (byte) 0, "", 0, 0);
			this.selected.styleId = (byte) a;
			this.selected = setItemStats(this.selected, false);
			items.add(this.selected);
		}
	}

	/**
	 * Command 0 submits, 1 goes back and 2 cycles the style; super.onPress runs for every command.
	 */
	public final void onPress(int acmd, int value) {
		switch (acmd) {
			case 0: {
				if (list.getText().length() > 0) {
					GamePacketSender.getInstance().sendNamedAction(list.getText(), this.selected.styleId, this.selected.bodyId, this.selected.handId);
				} else {
					PirateWarCanvas.showSimpleDialog(Strings.emptyNameError);
				}
				break;
			}
			case 1: {
				// Reopens the previous page and hands it its own parent, so that page's back link
				// stays intact.
				if (this.parent != null) {
					this.parent.openFrom(this.parent.parent);
				} else {
					PirateWarCanvas.loginForm.open();
				}
				break;
			}
			case 2: {
				// Wraps 5 to 6 to 1, keeping styleId inside setItemStats' cases 1..5.
				this.selected.styleId++;
				if (this.selected.styleId > 5) {
					this.selected.styleId = 1;
				}
				this.selected = setItemStats(this.selected, false);
				break;
			}
		}
		super.onPress(acmd, value);
	}

	/**
	 * Row a draws its border centred at (15, 15 + 30a) and its equipment at (17, 52 + 30a), both
	 * shifted by shakeOffset; for example, row 2 has its border at y 75. Frame 1 of the border
	 * marks the row whose style matches the preview.
	 */
	public final void render(Graphics2 g) {
		if (PirateWarCanvas.tradeScreen != null) {
			PirateWarCanvas.tradeScreen.drawHeader(g);
			PirateWarCanvas.tradeScreen.drawBody(g);
			PirateWarCanvas.tradeScreen.drawFooter(g);
		}
		for (int a = 0; a < items.size(); a++) {
			Pet pet = (Pet) this.items.get(a);
			int framex = 0;
			if (pet.styleId == this.selected.styleId) {
				framex = 1;
			}
			// On the frame that loads the border, only row 0 skips drawing it, because later rows
			// in the same loop see it loaded.
			if (GameHud.sprite7 == null) {
				GameHud.sprite7 = new FrameImage(SpriteImage.loadFromResource("/interface/border.png"), 26, 26);
			} else {
				GameHud.sprite7.drawFrame(framex, rowHeight / 2, rowHeight / 2 + a * rowHeight + BattleScreen.shakeOffset, 0, 3, g);
			}
			Actor.drawEquipmentParts(g, pet.bodyId, pet.handId, pet.hatId, rowHeight / 2 + 2, rowHeight / 2 + a * rowHeight + 37 + BattleScreen.shakeOffset, 2);
		}
		// The left column is drawn before this call; the frame and the preview are drawn after it.
		PirateWarCanvas.centerCanvasView(g);
		this.list.render(g);
		this.selected.drawShadow(g, this.selected.x);
		this.selected.drawFrame(g, this.selected.x, selected.y, 0, true);
		if (this.selected.nameTag != null) {
			this.selected.nameTag.render(g);
		}
		super.render(g);
	}

	public final void tick() {
		this.list.tick();
		this.selected.updateNameTag(10);
		if (PirateWarCanvas.tradeScreen != null) {
			PirateWarCanvas.tradeScreen.open();
		}
	}

	/**
	 * Each held key gives one step because it is cleared at once. Values wrap 6 to 1 and 0 to 5,
	 * so pressing down on style 1 gives 5.
	 */
	public final void useSideItem() {
		int style = this.selected.styleId;
		super.useSideItem();
		if (PirateWarCanvas.keyHeld[8]) {
			PirateWarCanvas.clearKeyHeldOne(8);
			style++;
		} else if (PirateWarCanvas.keyHeld[2]) {
			PirateWarCanvas.clearKeyHeldOne(2);
			style--;
		}
		if (style != selected.styleId) {
			if (style > 5) {
				selected.styleId = 1;
			} else if (style <= 0) {
				selected.styleId = 5;
			} else {
				selected.styleId = (byte) style;
			}
			selected = setItemStats(selected, false);
		}
	}

	/**
	 * Maps a tap on the column to a row; for example, pointerY 95 with shake 0 gives row 3, which
	 * is style 4.
	 */
	public final void onTap() {
		this.list.onTap();
		if (PirateWarCanvas.isTappedIn(0, 0 + BattleScreen.shakeOffset, rowHeight, rowHeight * 5)) {
			int row = (PirateWarCanvas.pointerY - BattleScreen.shakeOffset) / rowHeight;
			// pointerY on the column's bottom edge would give row 5; it is clamped to the last
			// row.
			if (row > 4) {
				row = 4;
			}
			selected.styleId = (byte) (row + 1);
			this.selected = setItemStats(this.selected, false);
			// Consumes the tap before super.onTap sees it.
			PirateWarCanvas.touchTapped = false;
		}
		super.onTap();
	}

	public final void onKey(int k) {
		this.list.onKey(k);
	}

	/**
	 * Mutates the pet and returns it. For styles 1..4, next true draws each of the hand, hat, head
	 * and legs ids from group style-1, slots 0..3, and false uses fixed ids. Styles 5 and 6 are
	 * always fixed, and any other style leaves the ids untouched.
	 */
	public static Pet setItemStats(Pet pet, boolean next) {
		switch (pet.styleId) {
			case 1: {
				pet.bodyId = 0;
				if (next) {
					pet.handId = pickRandom(0, 0);
				} else {
					pet.handId = 1;
				}
				if (next) {
					pet.hatId = pickRandom(0, 1);
				} else {
					pet.hatId = -1;
				}
				if (next) {
					pet.headId = pickRandom(0, 2);
				} else {
					pet.headId = 3;
				}
				if (next) {
					pet.legsId = pickRandom(0, 3);
				} else {
					pet.legsId = 4;
				}
				pet.weaponId = -1;
				pet.spawnType = 33;
				break;
			}
			case 2: {
				pet.bodyId = 0;
				if (next) {
					pet.handId = pickRandom(1, 0);
				} else {
					pet.handId = 24;
				}
				if (next) {
					pet.hatId = pickRandom(1, 1);
				} else {
					pet.hatId = -1;
				}
				if (next) {
					pet.headId = pickRandom(1, 2);
				} else {
					pet.headId = 26;
				}
				if (next) {
					pet.legsId = pickRandom(1, 3);
				} else {
					pet.legsId = 27;
				}
				pet.weaponId = 5;
				pet.spawnType = 15;
				break;
			}
			case 3: {
				pet.bodyId = 0;
				if (next) {
					pet.handId = pickRandom(2, 0);
				} else {
					pet.handId = 28;
				}
				if (next) {
					pet.hatId = pickRandom(2, 1);
				} else {
					pet.hatId = -1;
				}
				if (next) {
					pet.headId = pickRandom(2, 2);
				} else {
					pet.headId = 30;
				}
				if (next) {
					pet.legsId = pickRandom(2, 3);
				} else {
					pet.legsId = 31;
				}
				pet.weaponId = 180;
				pet.spawnType = 44;
				break;
			}
			case 4: {
				pet.bodyId = 0;
				if (next) {
					pet.handId = pickRandom(3, 0);
				} else {
					pet.handId = 32;
				}
				if (next) {
					pet.hatId = pickRandom(3, 1);
				} else {
					pet.hatId = -1;
				}
				if (next) {
					pet.headId = pickRandom(3, 2);
				} else {
					pet.headId = 34;
				}
				if (next) {
					pet.legsId = pickRandom(3, 3);
				} else {
					pet.legsId = 35;
				}
				pet.weaponId = 6;
				pet.spawnType = 51;
				break;
			}
			case 5: {
				pet.bodyId = 0;
				pet.handId = 36;
				pet.hatId = -1;
				pet.headId = 38;
				pet.legsId = 39;
				pet.weaponId = 7;
				pet.spawnType = 7;
				break;
			}
			case 6: {
				pet.bodyId = 8;
				pet.handId = -1;
				pet.hatId = 11;
				pet.headId = 9;
				pet.legsId = 10;
				pet.weaponId = -1;
				pet.spawnType = 7;
				break;
			}
		}
		// Only sets pendingSound when styleId is a valid index into itemNames.
		if (pet.styleId < Strings.itemNames.length) {
			pet.pendingSound = Strings.itemNames[pet.styleId];
		}
		return pet;
	}
	// picks a random entry from the row for this style group and slot
	private static short pickRandom(int group, int slot) {
		// The row is found as (group << 2) + slot; for example, group 1 slot 1 is row 5, {-1, 46,
		// 25}. The column comes from nextIntBelow over that row's length.
		return itemTable[(group << 2) + slot][MathUtil.nextIntBelow(itemTable[(group << 2) + slot].length)];
	}
	/**
	 * Drops the cached page and the pick table.
	 */
	public static void clearTables() {
		instance = null;
		itemTable = null;
		return;
	}
}
