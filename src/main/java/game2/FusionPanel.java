/*
 * Runs a two-slot card screen whose behaviour depends on a mode byte (0 to 4, 7 and 8). initSlots
 * lays out the two slots, the inventory scroller and the mode's buttons. onMouseDown checks
 * BoardScreen.slots against each button id and sends requests through ServerPacketSender.
 * advanceState plays the mode's animation while state is set, moving the first slot's card toward
 * the second. BoardScreen.slots is static, so every BoardScreen shares it, and each initSlots call
 * allocates it again.
 */
package game2;

import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;
import com.dorverio.onepiece4.SpriteImage;
import game2.com.dorverio.onepiece.TextRenderer;

public final class FusionPanel extends BoardScreen
{
	/**
	 * Static handle on the current panel; clears() sets it back to null.
	 */
	public static FusionPanel instance;

	/**
	 * Amount prompt opened by case 9; case 6 reads its input field, so case 6 relies on case 9
	 * having set it.
	 */
	private PromptDialog resultWindow;

	public int extra;

	/**
	 * Percentage that paintCost shows in mode 8 after the chance label.
	 */
	public byte chance;

	public FusionPanel(byte mode)
	{
		super(mode);
		extra = 0;
		chance = 0;
	}

	public final void initSlots(byte mode)
	{
		this.mode = mode;
		// Slot x positions split the free width right of the grid into sixths. With width 300, gap
		// 10 and gridWidth 150 the sixth is (300-30-150)/6 = 20, so slot 0 sits 20 px right of the
		// grid and slot 1 another 4 × 20 = 80 px further on; both are centred vertically.
		int i = this.boardX + this.gridWidth
				+ (this.width - this.gap * 3 - this.gridWidth) / 6;
		int j = this.boardY + this.height / 2 - this.cellSize / 2;
		this.slotPositions = MoveController
				.createGrid(2, 2);
		this.slotPositions[0][0] = i;
		this.slotPositions[0][1] = j;
		this.slotPositions[1][0] = i + ((this.width - this.gap * 3 - this.gridWidth) / 6 << 2);
		this.slotPositions[1][1] = j;
		this.columns = this.gridWidth / this.cellSize;
		// The row count rounds up, and the scroll extent is rows × cellSize minus the visible
		// gridHeight: 10 items in 4 columns give 9/4+1 = 3 rows, and with cellSize 40 and
		// gridHeight 100 that is 20 px to scroll.
		int k = (Player.inventoryCount - 1) / this.columns + 1;
		k = k * this.cellSize - this.gridHeight;
		this.scroller = new Motion(this.gridX, this.gridY,
				this.gridWidth, this.gridHeight, 0, 0, k, true);
		// The numbers passed to Actor match the cases of onMouseDown. Each mode swaps in its own
		// back button id and title, and only mode 4 gets the max-amount button (id 8).
		this.actionButton = new Actor(Strings.actionLabel, 0, this);
		this.backButton = new Actor(Strings.mode0Button, 1, this);
		this.itemButton = new Actor(Strings.menuLabel, 10, this);
		this.title = Strings.mode0Title;
		if(mode == 1)
		{
			this.backButton = new Actor(Strings.mode1Button, 2, this);
			this.title = Strings.mode1Title;
		} else
		if(mode == 2)
		{
			this.backButton = new Actor(Strings.mode2Button, 3, this);
			this.title = Strings.mode2Title;
		} else
		if(mode == 3)
		{
			this.backButton = new Actor(Strings.mode3Button, 4, this);
			this.title = Strings.mode3Title;
		} else
		if(mode == 4)
		{
			this.backButton = new Actor(Strings.mode4Button, 5, this);
			this.extraButton = new Actor(Strings.maxAmountLabel, 8, this);
			this.title = Strings.mode4Title;
		} else
		if(mode == 7)
		{
			this.backButton = new Actor(Strings.mode7Button, 7, this);
			this.title = Strings.mode7Title;
		} else if(mode == 8)
        {
            this.backButton = new Actor(Strings.mode8Button, 12, this);
            this.title = Strings.mode8Title;
        }
		PanelRenderer.addButton(this.itemButton, 2);
		this.widgetGroup.add(this.itemButton);
		// With pointer input the back button is centred under the slots and joins widgetGroup.
		// Keypad builds instead bind itemButton and backButton to the soft actions.
		if(GameCanvas.hasPointerEvents)
		{
			this.backButton.layout((this.boardX + this.gridWidth)
					+ (this.width - this.gap * 3 - this.gridWidth) / 2 + this.cellSize / 2,
					this.boardY + this.height - Actor.height / 2
							- 5, null, this.backButton.name);
			this.widgetGroup.add(this.backButton);
		}
		// A fresh array sized to the two slots, dropping any cards left over from the previous
		// layout.
		BoardScreen.slots = new Card[this.slotPositions.length];
		if(!GameCanvas.hasPointerEvents)
		{
			this.closeButton.name = (new StringBuilder()).append(Strings.title)
					.append(" ").append(Strings.closeSuffix)
					.toString();
			this.rightAction = this.itemButton;
			this.focusButton = this.backButton;
		}
		if(GameCanvas.canShowMenu())
		{
			this.leftAction = this.closeButton;
			this.selectedButton = this.backButton;
		}
		// A negative selectedIndex means nothing is picked, so the selection is rebuilt only for a
		// real index.
		if(this.selectedIndex >= 0)
			this.refreshSelection();
	}

	/**
	 * i is the action id of the pressed Actor. j is a per-action value: it is the target in case
	 * 11 and the amount in the fallback branch of case 0.
	 */
	public final void onMouseDown(int i, int j)
	{
		switch(i)
		{
		default:
			break;

		// Back returns to the parent by calling enterFrom with the parent's own parent, or to the
		// home screen when there is no parent.
		case -1: 
			if(parent != null)
			{
				parent.enterFrom(parent.parent);
			} else
			{
				GameCanvas.homeScreen.activate();
			}
			break;

		// Needs both slots filled, although only the first slot's code, type and stack are sent.
		case 12:
            if(BoardScreen.slots[0] == null || BoardScreen.slots[1] == null)
                break;
            ServerPacketSender.getInstance().sendDoubleSlot((byte)17, BoardScreen.slots[0].itemCode, BoardScreen.slots[0].cardType, BoardScreen.slots[0].stack);
            break;

		case 11: 
			ServerPacketSender.getInstance().sendByteShortByte((byte)j, (short)0, (byte)0);
			break;

		// Builds a menu of the other panels, leaving out the current mode's entry; the close entry
		// appears only without pointer input. Each entry fires case 11 with its own value.
		case 10: 
			byte menuType;
			ObjectList menu;
			menuType = 2;
			menu = new ObjectList();
			if(!GameCanvas.hasPointerEvents)
				menu.add(this.closeButton);
			if(this.mode != 1)
				menu.add(new Actor(Strings.mode1Title, 11,
						9, this));
			if(this.mode != 4)
				menu.add(new Actor(Strings.mode4Title, 11,
						12, this));
			if(this.mode != 2)
				menu.add(new Actor(Strings.mode2Title, 11,
						10, this));
			if(this.mode != 3)
				menu.add(new Actor(Strings.mode3Title, 11,
						13, this));
			menu.add(new Actor(Strings.otherPanelLabel, 11,
					11, this));
			GameCanvas.listMenu.showSelectList(menu, menuType, Strings.menuLabel);
			break;

		// Keeps the text box in resultWindow so that case 6 can read the typed amount.
		case 9: 
			GameCanvas.closeAll();
			resultWindow = GameCanvas.createTextBox(Strings.amountTitle, new Actor(Strings.confirmLabel, 6, 0, this), true, Strings.mode4Title);
			GameCanvas.overlay = resultWindow;
			break;

		// Input that is negative or not a number becomes 1, and 0 passes through. useItem then
		// caps the amount at the owned stack, so typing 50 with a stack of 12 sends 12.
		case 6: 
			int k = 0;
			try
			{
				k = Integer.parseInt(resultWindow.inputField.getText());
				if(k < 0)
					k = 1;
			}
			catch(Exception e)
			{
				k = 1;
			}
			useItem(k);
			GameCanvas.closeAll();
			break;

		// The max-amount button uses the selected card's whole stack.
		case 8: 
			if(selectedItem != null)
				useItem(selectedItem.stack);
			GameCanvas.closeAll();
			break;

		case 7: 
		     if(BoardScreen.slots[0] == null || BoardScreen.slots[1] == null)
		            break;
		    ServerPacketSender.getInstance().sendTypedShorts((byte)2, BoardScreen.slots[0].itemCode, BoardScreen.slots[1].itemCode);
		    break;

		// The main action depends on the mode. Modes 0 and 8 send one unit, mode 4 opens the max
		// or enter-amount dialog, mode 7 sends only the item code, and the rest send amount j.
		case 0: 
            if(selectedItem == null) break;
            if(mode == 0) {
                ServerPacketSender.getInstance().sendTypedPayload((byte)0, (byte)0, selectedItem.itemCode, selectedItem.cardType, (short)1);
            } else if(mode == 4) {
                if(extraButton == null)
                    extraButton = new Actor(Strings.maxAmountLabel, 8, this);
                ObjectList buttons = new ObjectList();
                buttons.add(extraButton);
                buttons.add(new Actor(Strings.enterAmountLabel, 9, this));
                GameCanvas.showDialog(Strings.amountTitle, buttons, true);
            } else if(mode == 7) {
                ServerPacketSender.getInstance().sendTypedShorts((byte)1, selectedItem.itemCode, (short)0);
            } else if(mode == 8) {
                ServerPacketSender.getInstance().sendDoubleSlot((byte)14, selectedItem.itemCode, selectedItem.cardType, (short)1);
            } else {
                ServerPacketSender.getInstance().sendDoubleEntry(mode, (byte)1, selectedItem.itemCode, selectedItem.cardType, (short)j);
                // In modes 2 and 3 the second slot is emptied when the card is sent.
                if((mode == 2 || mode == 3 || mode == 4) && BoardScreen.slots[1] != null)
                    BoardScreen.slots[1] = null;
            }
            break;

            // Needs a card in the first slot; otherwise it shows the no-card message.
            case 1:
                if(BoardScreen.slots[0] == null)
                {
                    GameCanvas.showMessage(Strings.noCardMessage);
                    break;
                }
                ServerPacketSender.getInstance().sendTypedPayload((byte)0, (byte)1, BoardScreen.slots[0].itemCode, BoardScreen.slots[0].cardType, (short)1);
                break;

            // Needs both slots filled, yet the request carries no card data.
            case 2:
	    	if(BoardScreen.slots[0] == null)
                {
                    GameCanvas.showMessage(Strings.emptyFirstSlotMessage);
                    break;
                }
                if(BoardScreen.slots[1] == null)
                {
                    GameCanvas.showMessage(Strings.emptySecondSlotMessage);
                    break;
                }
                ServerPacketSender.getInstance().sendDoubleEntry(this.mode, (byte)4, (short)0, (byte)0, (short)0);
                break;

            // Cases 3, 4 and 5 follow one rule: the first slot must be filled, the second is
            // cleared, and the request goes out with subtype 7, 6 or 5. Case 5 sends the whole
            // stack instead of 1.
            case 3:
                if(BoardScreen.slots[0] == null)
                {
                    GameCanvas.showMessage(Strings.emptyFirstSlotMessage);
                    break;
                }
                if(BoardScreen.slots[1] != null)
                    BoardScreen.slots[1] = null;
                ServerPacketSender.getInstance().sendDoubleEntry(this.mode, (byte)7, BoardScreen.slots[0].itemCode, BoardScreen.slots[0].cardType, (short)1);
                break;

            case 4:
                if(BoardScreen.slots[0] == null)
                {
                    GameCanvas.showMessage(Strings.emptyFirstSlotMessage);
                    break;
                }
                if(BoardScreen.slots[1] != null)
                    BoardScreen.slots[1] = null;
                ServerPacketSender.getInstance().sendDoubleEntry(this.mode, (byte)6, BoardScreen.slots[0].itemCode, BoardScreen.slots[0].cardType, (short)1);
                break;

            case 5:
                if(BoardScreen.slots[0] == null)
                {
                    GameCanvas.showMessage(Strings.emptyFirstSlotMessage);
                    break;
                }
                if(BoardScreen.slots[1] != null)
                    BoardScreen.slots[1] = null;
                ServerPacketSender.getInstance().sendDoubleEntry(this.mode, (byte)5, BoardScreen.slots[0].itemCode, BoardScreen.slots[0].cardType, BoardScreen.slots[0].stack);
                break;
		}
	}

	/**
	 * Finds the selected card in Player.minions by type and code. If there is no match nothing is
	 * sent; otherwise the amount is capped at that card's stack.
	 */
	private void useItem(int i)
	{
		Card card;
		if((card = Card.findByType(selectedItem.cardType, selectedItem.itemCode, Player.minions)) != null)
		{
			if(i > card.stack)
				i = card.stack;
			if(selectedItem != null)
				ServerPacketSender.getInstance().sendDoubleEntry(this.mode, (byte)1, selectedItem.itemCode, selectedItem.cardType, (short)i);
		}
	}

	public final void paintCost(Graphics2 graphics2)
	{
		if(this.mode == 4)
		{
			// Only codes whose (itemCode - 44) % 6 is below 5 show a chance, and the table is read
			// one past that value. Code 46 gives remainder 2 and reads chanceTable[3]; code 49
			// gives 5 and shows nothing.
			if(BoardScreen.slots[0] != null && (BoardScreen.slots[0].itemCode - 44) % 6 < 5)
			{
				TextRenderer font = TextRenderer.infoFont;
				Graphics2 g2 = graphics2;
				String s = (new StringBuilder()).append(Strings.chanceLabel).append(BoardScreen.chanceTable[(BoardScreen.slots[0].itemCode - 44) % 6 + 1]).append("%").toString();
				font.drawText(g2, s, this.infoX, this.gridY, 0);
			}
		} else
		if(this.mode == 7)
		{
			// In mode 7 the arrow image is loaded on the first idle frame and drawn from the next
			// frame on, below the slot row and midway across the free width.
			if(this.state == 0)
				if(PanelRenderer.arrowImage == null)
				{
					PanelRenderer.arrowImage = SpriteImage.loadScaled("/interface/muiten.png");
				} else
				{
					graphics2.drawRegion(PanelRenderer.arrowImage, 20, 0, 33, 14, 0, this.boardX + this.gridWidth + (this.width - this.gridWidth) / 2 - 2, this.slotPositions[0][1] + this.cellSize, 33);
				}
		} else if(this.mode == 8)
        {
            if(BoardScreen.slots[0] != null)
            {
                TextRenderer font = TextRenderer.infoFont;
                Graphics2 g2 = graphics2;
                String s = (new StringBuilder()).append(Strings.chanceLabel).append(chance).append("%").toString();
                font.drawText(g2, s, this.infoX, this.gridY, 0);
            }
        }
	}

	/**
	 * Marks every grid card that has the same itemCode and cardType as the first slot's card.
	 */
	public final void paintSlotHighlight(Graphics2 graphics2, int i, int j, Card card)
	{
		if(BoardScreen.slots[0] != null)
		{
			Card first = BoardScreen.slots[0];
			if(first.itemCode == card.itemCode && first.cardType == card.cardType)
				graphics2.drawImage(PanelRenderer.selectionMarker, i, j - this.cellSize / 2 + 2, 36);
		}
	}

	/**
	 * This panel reports no units.
	 */
	public final boolean hasUnit(short id, byte type)
	{
		return false;
	}

	public final void resolveTurn()
	{
		confirmPending = false;
		refreshSelection();
	}

	/**
	 * A non-null card at selectedIndex becomes selectedItem and resets the action button. A null
	 * entry keeps the previous selectedItem, whose options are returned, or null if there is none.
	 */
	public final ObjectList buildSelection()
	{
		ObjectList options = null;
		Card card;
		if((card = (Card)Player.minions.get(selectedIndex)) != null)
		{
			selectedItem = card;
			actionButton.name = Strings.actionLabel;
			actionButton.status = 1;
		}
		if(selectedItem != null)
		{
			options = selectedItem.getOptions();
		}
		return options;
	}

	public final void advanceState()
	{
		if(this.mode == 0)
		{
			if(state == 1)
			{
				stateTimer++;
				// Mode 0 acts only every fifth tick. On the first such tick it launches the effect
				// from slot 0 to slot 1 and sets the end time: with a sixth of 20 and timer 5 that
				// is 5 + 11 + 80/5 = 32. The end is reached at tick 35, when slot 0 is cleared and
				// slot 1 hidden.
				if(stateTimer % 5 == 0)
				{
					if(stateDuration == 0)
					{
						spawnEffect((short)75, 0, slotPositions[0][0] + cellSize / 2, slotPositions[0][1] + cellSize / 2, slotPositions[1][0] + cellSize / 2, slotPositions[1][1] + cellSize / 2);
						BoardScreen.slots[0].visible = true;
						stateDuration = stateTimer + 11 + ((width - gap * 3 - gridWidth) / 6 << 2) / 5;
					} else
					if(stateTimer >= stateDuration)
					{
						spawnEffect((short)53, 0, slotPositions[1][0] + cellSize / 2, slotPositions[1][1] + cellSize / 2, slotPositions[1][0] + cellSize / 2, slotPositions[1][1] + cellSize / 2);
						state = 0;
						stateTimer = 0;
						stateDuration = 0;
						BoardScreen.slots[0] = null;
						if(BoardScreen.slots[1] != null)
							BoardScreen.slots[1].visible = false;
					}
				}
			}
		} else
		if(this.mode == 1)
		{
			this.updateAnimation();
		} else
		if(this.mode == 2)
		{
			this.animateTransfer();
		} else
		if(this.mode == 3)
		{
			this.animateTransfer();
		} else
		if(this.mode == 4)
		{
			this.animateTransfer();
		} else
		if(this.mode == 7)
		{
			this.animateTransfer();
		} else if(this.mode == 8)
        {
            this.updateAnimation();
        }
	}

	/**
	 * Unlike mode 0, this checks every tick, then holds state 2 for 20 ticks before showing
	 * message. Outside mode 7, k is 0, so the end time is timer + 11 + ((width - gridWidth)/6 ×
	 * 4)/5; width 300 and gridWidth 150 give 1 + 11 + 20 = 32.
	 */
	private void animateTransfer()
	{
		if(state == 1)
		{
			stateTimer++;
			if(stateDuration == 0)
			{
				int k = 0;
				// Mode 7 offsets both effects by a quarter cell and zeroes the first card's level
				// instead of making it visible.
				if(this.mode == 7)
				{
				    BoardScreen.slots[0].level = 0;
					k = cellSize / 4;
				} else
				{
					BoardScreen.slots[0].visible = true;
				}
				spawnEffect((short)75, 0, slotPositions[0][0] + cellSize / 2 + k, slotPositions[0][1] + cellSize / 2 + k, slotPositions[1][0] + cellSize / 2 + k, slotPositions[1][1] + cellSize / 2 + k);
				stateDuration = stateTimer + 11 + ((width - k * 3 - gridWidth) / 6 << 2) / 5;
			} else
			if(stateTimer >= stateDuration)
			{
				int l = 0;
				if(this.mode == 7)
					l = cellSize / 4;
				spawnEffect((short)53, 0, slotPositions[1][0] + cellSize / 2 + l, slotPositions[1][1] + cellSize / 2 + l, slotPositions[1][0] + cellSize / 2 + l, slotPositions[1][1] + cellSize / 2 + l);
				state = 2;
				stateTimer = 0;
				stateDuration = 0;
				if(BoardScreen.slots[0] != null)
				{
					// Mode 7 copies PacketHandler.phase into the second card's level and returns
					// with both slots kept. Mode 4 leaves slot 1 as it was, while the other modes
					// move the first card into it. In every mode except 7, slot 1 is then hidden
					// and slot 0 emptied.
					if(this.mode == 7)
					{
					    BoardScreen.slots[1].level = PacketHandler.phase;
						return;
					}
					if(this.mode != 4)
						BoardScreen.slots[1] = BoardScreen.slots[0];
					if(BoardScreen.slots[1] != null)
						BoardScreen.slots[1].visible = false;
					BoardScreen.slots[0] = null;
				}
			}
		} else
		if(state == 2)
		{
			stateTimer++;
			if(stateTimer >= 20)
			{
				state = 0;
				stateTimer = 0;
				stateDuration = 0;
				GameCanvas.showMessage(message);
			}
		}
	}

	public final Actor getUnitButton()
	{
		return this.itemButton;
	}
	
	public static void cinitclone() {
		
	}
	
	public static void clears() {
		instance = null;
	}
	
	 
	static 
	{
		// Registers the class under id 93 when it loads.
		Static.regClass(93);
		cinitclone();
	}

}
