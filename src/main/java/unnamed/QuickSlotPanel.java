/*
 * Popup showing another actor's profile: name, vehicle, hp and mp bars, level or bonus progress,
 * equipment slots read from actor.gameState under the slot index as a string, and the actor's
 * figure. scrollOffset is the selected slot, with -1 meaning none; it is moved by the four
 * skill-slot keys in updateButtons or by taps in updateItems. Each change resets hoverItem and
 * tipShown, update places the tooltip once holdTicks reaches 10, and drawPopup draws it. The
 * static selectedItem2 holds a message; when its name matches the actor, a hint button is offered,
 * and handleAction sends that message's id and removes it from the task panel.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.Screen;
import com.dorverio.onepiece.SpriteImage;
import com.dorverio.onepiece.TextStyle;

public final class QuickSlotPanel extends Popup {

	private Actor player;
	
	private int slotWidth = 120;
	private int holdTicks;
	private int[][] slotPositions;	
	
	private ItemEntry hoverItem;
	private int tipX;
	private int tipY;
	private boolean tipShown = false;
	public static Message selectedItem2;
	private MenuItem hintSprite;

	static {
		Static.regClass(46);
		cinitclone();
	}

	public static void cinitclone() {
		selectedItem2 = null;
	}

	public QuickSlotPanel(Actor actor) {
		super();
		player = actor;
		hintSprite = null;

		if (player == null)
			return;

		items.clear();

		okButton = new MenuItem(Strings.closeLabel, 1, this);
		okButton = GameHud.placeWidget(okButton, 2);

		// The hint button exists only when the pending message's name equals the shown actor's
		// name.
		if (selectedItem2 != null
				&& selectedItem2.name.compareTo(player.name) == 0) {
			hintSprite = new MenuItem(Strings.hintLabel, 2, this);
			hintSprite = GameHud.placeWidget(hintSprite, 0);
			hintSprite = GameHud.placeWidget(hintSprite, 1);

			hintButton = hintSprite;
		}

		defaultButton = okButton;
		panelWidth = 160;
		panelHeight = 135;
		// The 160 by 135 panel is centred on the screen.
		panelX = Screen.centerX - panelWidth / 2;
		panelY = Screen.centerY - panelHeight / 2;
		
		rowHeight = 27;
		// With rowHeight 27, rowY is panelY+35 and colX is panelX+13. Even slots sit at x
		// panelX+13 and odd slots at panelX+121, with row i/2 starting at panelY+22 and 27 px per
		// row. Slots 8 and 9 land at x panelX+46 and panelX+88, y panelY+109: between the columns
		// and 6 px below slots 6 and 7.
		slotPositions = new int[EquipmentPanel.slotCount][];

		int rowY = panelY + rowHeight - 7 + 15;
		int colX = panelX + panelWidth / 6 - rowHeight / 2;

		for (int i = 0; i < slotPositions.length; i++) {
			slotPositions[i] = new int[2];
			// slots 8 and 9 share a row and are pulled inward from the two columns
			if (i == 8) {
				slotPositions[i][0] = colX + (i % 2) * ((panelWidth / 3) * 2 + 2)
						+ rowHeight * 5 / 4;
				slotPositions[i][1] = rowY - rowHeight / 2
						+ (i / 2) * rowHeight - rowHeight + rowHeight / 4;

			} else if (i == 9) {
				slotPositions[i][0] = colX + (i % 2) * ((panelWidth / 3) * 2 + 2)
						- rowHeight * 5 / 4;
				slotPositions[i][1] = rowY - rowHeight / 2
						+ (i / 2) * rowHeight - rowHeight + rowHeight / 4;
			} else {
				slotPositions[i][0] = colX + (i % 2) * ((panelWidth / 3) * 2 + 2);
				slotPositions[i][1] = rowY - rowHeight / 2 + (i / 2)
						* rowHeight;
			}

		}

		// In touch mode no slot starts selected and the buttons are placed as tappable items. In
		// key mode the panel grows 10 px and hoverItem starts at the slot of the inherited
		// scrollOffset.
		if (PirateWarCanvas.hasPointerEvents) {
			scrollOffset = -1;
			okButton.setAnchorLabel(panelX + maxWidth / 2 + slotWidth / 2,
					panelY - 20 + 8, MenuPanel.headerFont, "");
			items.add(okButton);
			if (hintSprite != null) {
				hintSprite = GameHud.placeWidget(hintSprite, 0);
				items.add(hintSprite);
			}

		} else {
			panelHeight += 10;
			tipShown = false;
			hoverItem = (ItemEntry) player.gameState
					.get(scrollOffset + "");
		}
		lastButton = okButton;
	}

	public final void handleAction(int modPrev, int mod) {
		switch (modPrev) {
		case 0:
			selectedItem2 = null;
			break ;
		case 1:
			PirateWarCanvas.clearScreens();
			selectedItem2 = null;
			break ;
		// The hint action removes the same Message instance, matched by identity, and returns
		// without calling the base handler. Unlike cases 0 and 1, it leaves selectedItem2 set.
		case 2:
			if (selectedItem2 != null) {
				GamePacketSender.getInstance().sendByteShortE((byte) 1,
						(short) selectedItem2.messageId);
				if (PirateWarCanvas.taskPanel.messages != null) {
					for (int i = 0; i < PirateWarCanvas.taskPanel.messages
							.size(); i++) {
						Message m;
						if ((m = (Message) PirateWarCanvas.taskPanel.messages
								.get(i)) == selectedItem2) {
							PirateWarCanvas.taskPanel.messages.remove(m);
							break;
						}
					}
				}
			}
			return;
		}
		super.handleAction(modPrev, mod);
	}

	public final void drawPopup(Graphics2 out) {
		PirateWarCanvas.centerCanvasView(out);
		int cy;
		int cx;
		int topY = (panelY + 4);
		cx = (panelX + panelWidth / 2);

		drawPanelBack(out, panelX - 5, panelY - 32, maxWidth + 10,
				panelHeight + 44, maxWidth + 10);
		out.setColor(0xFFF3B74E);
		out.fillRoundRect(panelX + panelWidth / 2 - slotWidth / 2,
				panelY - 20, slotWidth, 16, 4, 4);

		GameHud.drawOutlinedText(out, player.name, panelX + maxWidth / 2,
				panelY - 18, 2, 6, 5);

		out.drawBorder(Screen.centerX - maxWidth / 2, panelY, maxWidth,
				panelHeight);
		cy = topY;
		cy += 4;
		PositionRef vehicleSets;

		// The vehicle line is drawn only once the vehicle's icon has loaded.
		if (player.vehicle != null
				&& ((vehicleSets = ItemInfo
						.loadIcon(player.vehicle.iconId)) != null)
				&& vehicleSets.item != null) {

			int px = -TextStyle.TextStyleC.measure(player.vehicle.label) / 2;
			out.drawSprite(vehicleSets.item, panelX + panelWidth / 2 + px,
					cy, 3);

			TextStyle.TextStyleC.drawText(out, player.vehicle.label,
					panelX + panelWidth / 2 + 9, cy - 6, 2);
		}
		cy += 15;
		SpriteImage drawTab;
		if (player.level == 100) {
			drawTab = BattleHud.maxLevelFrame;
		} else {
			drawTab = BattleHud.normalFrame;
		}

		out.drawSprite(drawTab, cx - 47 + 7, cy, 0);

		BattleHud
				.drawValueBar(out, (byte) 1, player.hp, player.maxHp, cx - 47 + 18,
						cy, 0, 9, 66, 0, false, 0, false);
		cy += 11;

		BattleHud.drawValueBar(out, (byte) 2, player.mp,
				player.maxMp, cx - 47 + 18, cy, 0, 9, 66, 0, false,
				0, false);
		cy += 9;
		int xPoint;
		// Both rates are in tenths of a percent. For example, expRate 457 prints "45,7%" and fills
		// 45*70/100 = 31 px of the 65 px track.
		if (player.level == 100) {

			TextStyle.IconRenderer.drawText(out, player.experience + " + "
					+ (player.expBonus / 10) + "," + (player.expBonus % 10) + "%",
					cx - 47 + 20, cy, 0);
			cy += 10;
			xPoint = (player.expBonus / 10) * 70 / 100;
		} else {

			TextStyle.IconRenderer.drawText(out, player.level + " + " + (player.expRate / 10)
					+ "," + (player.expRate % 10) + "%", cx - 47 + 20, cy, 0);
			cy += 10;
			xPoint = (player.expRate / 10) * 70 / 100;
		}

		out.setColor(0xFF133213);
		out.fillRect(cx - 47 + 18, cy, 65, 2);
		if (xPoint > 0) {
			out.setColor(0xFF359F2E);
			out.fillRect(cx - 47 + 18, cy, xPoint, 2);
		}
		// White ticks every 13 px split the 65 px track into five parts.
		for (int i = 1; i < 5; i++) {
			out.setColor(0xFFFFFFFF);
			out.fillRect(cx - 47 + 18 + i * 13, cy, 1, 2);
		}

		for (int i = 0; i < EquipmentPanel.slotCount; i++) {
			// Only slots 0 to 7 get a frame; slots 8 and 9 appear only when occupied.
			if (i < 8) {
				GameHud.drawBorderedPanel(out, slotPositions[i][0] - 1,
						slotPositions[i][1] - 1, rowHeight - 2,
						rowHeight - 2, (byte) 0, 3);
			}
			ItemEntry load;
			if ((load = (ItemEntry) player.gameState
					.get(i + "")) != null) {

				load.drawSheetIcon(out, slotPositions[i][0] + rowHeight
						/ 2 - 1,
						slotPositions[i][1] + rowHeight / 2 - 1,
						rowHeight - 3);
				load.drawItemWithFrame(out, slotPositions[i][0]
						+ rowHeight / 2 - 1, slotPositions[i][1]
						+ rowHeight / 2 - 1, rowHeight, 1);
			}
			// The selected slot is outlined with two nested white rectangles.
			if (scrollOffset == i) {
				out.setColor(0xFFFFFFFF);
				out.drawRect(slotPositions[i][0], slotPositions[i][1],
						rowHeight - 4, rowHeight - 4);
				out.drawRect(slotPositions[i][0] + 1,
						slotPositions[i][1] + 1, rowHeight - 6,
						rowHeight - 6);
			}
		}
		cy += 50;
		player.drawFrame(out, panelX + panelWidth / 2, cy, 0, true);
		PirateWarCanvas.centerCanvasView(out);
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				MenuItem mi;
				mi = (MenuItem) items.get(i);
				mi.render(out, mi.anchorX, mi.anchorY);
			}
		}
		super.drawBase(out);

		// The tooltip is drawn after the panel and buttons so it sits on top of them.
		if (tipShown && hoverItem != null)
			MenuPanel.drawItemDetail(out, hoverItem, null,
					(byte) 0, tipX, tipY, hoverItem.width,
					hoverItem.height, false);
	}

	public final void update() {
		if (hoverItem != null && !tipShown) {
			holdTicks++;
			if (holdTicks >= 10) {
				tipShown = true;
				ItemEntry it = hoverItem;
				int x = slotPositions[scrollOffset][0] + rowHeight / 2;
				int y = slotPositions[scrollOffset][1] + rowHeight;

				final int centerX = x;
				final ItemEntry tipItem = it;
				final QuickSlotPanel temp = this;
				int w = (100);
				int h = 40;
				if (tipItem != null) {
					w = (tipItem.width);
					h = (tipItem.height);
				}
				// The tooltip is centred under the slot and kept at least 8 px inside the screen
				// and above the menu bar. For example, a slot centre at x 20 with width 100 gives
				// -30, which is clamped to 8.
				int tooltip_x = centerX - w / 2;
				if ((tooltip_x + w > Screen.screenWidth - 8))
					tooltip_x = Screen.screenWidth - (w) - 8;

				if (tooltip_x < 8)
					tooltip_x = 8;

				temp.tipX = (tooltip_x);
				int tool_y = y;

				if (tool_y + h > Screen.screenHeight
						- PirateWarCanvas.menuHeight - 8) {
					tool_y = Screen.screenHeight
							- PirateWarCanvas.menuHeight - h - 8;
				}
				if (tool_y < 8)
					tool_y = 8;

				temp.tipY = (tool_y);
			}
		}
		super.update();
	}

	public final void updateButtons() {

		boolean scroll = false;
		int scrollTemp = scrollOffset;
		// When nothing is selected, any of the four keys selects slot 0 and clears the held keys.
		if (scrollOffset == -1) {
			if (PirateWarCanvas.isSkillSlotHeld(0)
					|| PirateWarCanvas.isSkillSlotHeld(2)
					|| PirateWarCanvas.isSkillSlotHeld(1)
					|| PirateWarCanvas.isSkillSlotHeld(3)) {
				scrollOffset = 0;
				PirateWarCanvas.clearKeyHeld();
				scroll = true;
			}
		}

		// Keys 0 and 2 step to the previous or next slot, and keys 1 and 3 move a row by two.
		// Stepping back from slot 0 reaches -1, which clears the selection below.
		if (PirateWarCanvas.isSkillSlotHeld(0)) {
			scroll = true;
			scrollOffset--;
			PirateWarCanvas.releaseSkillSlot(0);

		} else if (PirateWarCanvas.isSkillSlotHeld(2)) {
			scroll = true;
			scrollOffset++;
			PirateWarCanvas.releaseSkillSlot(2);

		} else if (PirateWarCanvas.isSkillSlotHeld(1)) {
			scroll = true;
			if (scrollOffset >= 2)
				scrollOffset -= 2;
			PirateWarCanvas.releaseSkillSlot(1);
		} else if (PirateWarCanvas.isSkillSlotHeld(3)) {
			scroll = true;
			if (scrollOffset < EquipmentPanel.slotCount - 2)
				scrollOffset += 2;
			PirateWarCanvas.releaseSkillSlot(3);
		}

		if (scroll) {
			ItemEntry skill;
			// slots 8 and 9 are optional: jump to the other one when empty
			if (scrollOffset == 8) {
				if ((skill = (ItemEntry) player.gameState
						.get("" + scrollOffset)) == null) {
					scrollOffset = 9;
					if ((skill = (ItemEntry) player.gameState
							.get("" + scrollOffset)) == null) {
						// When both optional slots are empty, the previous slot is restored and
						// the method returns before the base update runs.
						scrollOffset = scrollTemp;
						return;
					}
				}
			} else if (scrollOffset == 9) {
				if ((skill = (ItemEntry) player.gameState
						.get("" + scrollOffset)) == null) {
					scrollOffset = 8;
					if ((skill = (ItemEntry) player.gameState
							.get("" + scrollOffset)) == null) {
						scrollOffset = scrollTemp;
						return;
					}
				}
			}

			if (scrollOffset >= 0 && scrollOffset < EquipmentPanel.slotCount) {
				if (scrollTemp != scrollOffset) {
					tipShown = false;
					hoverItem = (ItemEntry) player.gameState
							.get(scrollOffset + "");
				}
			} else {
				scrollOffset = -1;
				tipShown = false;
				hoverItem = null;
			}
		}
		super.updateButtons();
	}

	public final void updateItems() {
		int temp;
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				MenuItem mi;
				mi = (MenuItem) items.get(i);
				mi.update();
			}
		}
		if (PirateWarCanvas.touchTapped) {
			int size = rowHeight;
			boolean isTouchTemp = true;
			for (temp = 0; temp < EquipmentPanel.slotCount; temp++) {
				ItemEntry hotkey;
				// Checks the shown player's items. An empty slot 8 or 9 is skipped and the scan
				// moves on to the next slot.
				if (temp == 8 || temp == 9) {
					hotkey = (ItemEntry) player.gameState
							.get("" + temp);
					if (hotkey == null) {
						continue;
					}
				}
				// A tap counts inside a square of rowHeight starting 2 px above and left of the
				// slot corner. The tap is consumed so the base handler does not see it again.
				if (PirateWarCanvas.isTappedIn(slotPositions[temp][0] - 2,
						slotPositions[temp][1] - 2, size, size)) {
					isTouchTemp = false;
					if (temp != scrollOffset) {
						scrollOffset = temp;
						hoverItem = (ItemEntry) player.gameState
								.get(scrollOffset + "");
						tipShown = false;

					}
					PirateWarCanvas.touchTapped = false;
					break;
				}
			}
			// A tap that hits no slot clears the selection and hides the tooltip.
			if (isTouchTemp) {
				hoverItem = null;
				tipShown = false;
				scrollOffset = -1;
			}
		}
		super.updateItems();
	}

	public static void clears() {
		selectedItem2 = null;
	}

}
