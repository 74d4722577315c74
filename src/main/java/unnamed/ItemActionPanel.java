/*
 * An action panel over an item grid. initButtons builds the action MenuItems for the current mode.
 * onPress dispatches on the action id each MenuItem carries, with j as its argument, and chains
 * popups, dialogs and amount forms before a packet goes out through GamePacketSender. getItems
 * sets selectedItem from the grid's selectedIndex, and most actions read it. The static
 * selectedCount and selectedItems carry an amount or a batch of entries from one press to the
 * next, for example from case 8 to case 9, and from promptHeal or promptCure to case 16.
 */
package unnamed;

import com.dorverio.onepiece.Frame;
import com.dorverio.onepiece.GameMidlet;
import com.dorverio.onepiece.ObjectList;

public final class ItemActionPanel extends ItemGridPanel
{
	public MenuItem useButton;
	public MenuItem equipButton;
	public MenuItem discardButton;
	public MenuItem sellButton;
	public MenuItem repairButton;
	public MenuItem healButton;
	public MenuItem cureButton;
	public MenuItem upgradeButton;
	public MenuItem inspectButton;

	private MenuItem rareButton;
	private MenuItem bulkButton;
	public MenuItem stackButton;
	public MenuItem splitButton;
	public MenuItem dismissButton;

	/**
	 * These three are static and are created only by initButtons outside modes 4 and 5; clears
	 * sets them back to null.
	 */
	public static MenuItem trainButton;
	public static MenuItem cancelButton;
	private static MenuItem promptButton;

	/**
	 * levelCostStep and maxCost feed the category-3 price formula in case 8, and unitCost is the
	 * per-unit price used for the other categories.
	 */
	public static short levelCostStep;
	public static short maxCost;

	public static short unitCost;
	/**
	 * Amount chosen in case 8 and later sent by case 9; it starts at 1.
	 */
	private static short selectedCount;
	/**
	 * Entries gathered by promptHeal or promptCure, which updateSelection sends one by one.
	 */
	private static ObjectList selectedItems;
	/**
	 * Chooses which buttons initButtons builds and is passed to getSubItems to choose each item's
	 * action list.
	 */
	private byte mode;

	static { Static.regClass(74); cinitclone(); }

	public static void cinitclone()
	{
		selectedCount = 1;
		selectedItems = new ObjectList();
	}

	/**
	 * The grid capacity comes from Player.capacity, and no pending action is left over from the
	 * superclass.
	 */
	public ItemActionPanel(String menuText, ObjectList entries, byte initialMode, int i)
	{
		super(menuText, entries, Player.capacity, i);
		mode = initialMode;
		pendingAction = 0;
	}

	public final void setMode(byte newMode)
	{
		mode = newMode;
	}

	/**
	 * The second MenuItem argument is the action id that routes a press to the matching onPress
	 * case. Modes 4 and 5 get a single action plus the back entry, and every other mode gets the
	 * full set.
	 */
	public final void initButtons()
	{
		if (mode == 4)
		{
			useButton = new MenuItem(Strings.itemLabel, 0, this);
			activeEntry = new MenuItem(Strings.backLabel, 10, this);
			return;
		}
		if (mode == 5)
		{
			inspectButton = new MenuItem(Strings.genericLabel, 27, this);
			activeEntry = new MenuItem(Strings.backLabel, 10, this);
			return;
		}
		useButton = new MenuItem(Strings.itemLabel, 0, this);
		equipButton = new MenuItem(Strings.equipLabel, 1, this);
		discardButton = new MenuItem(Strings.itemLabel, 7, this);
		// Repair and sell share action 26 and differ only by the argument 0 or 1, which case 26
		// forwards through case 8 to case 9 as the first packet byte.
		repairButton = new MenuItem(Strings.genericLabel, 26, 0, this);
		sellButton = new MenuItem(Strings.genericLabelAlt, 26, 1, this);
		upgradeButton = new MenuItem(Strings.trainLabel, 17, this);
		healButton = new MenuItem(Strings.healLabel, 11, 0, this);
		cureButton = new MenuItem(Strings.healLabel, 21, 0, this);
		activeEntry = new MenuItem(Strings.backLabel, 10, this);
		new MenuItem(Strings.restLabel, 18, this);
		rareButton = new MenuItem(Strings.rareLabel, 19, this);
		bulkButton = new MenuItem(Strings.bulkLabel, 20, this);
		stackButton = new MenuItem(Strings.stackLabel, 23, this);
		splitButton = new MenuItem(Strings.backLabel, 24, this);
		dismissButton = new MenuItem(Strings.backLabel, 25, this);
		trainButton = new MenuItem(Strings.trainTitle, 14, this);
		cancelButton = new MenuItem(Strings.trainTitleAlt, 15, this);
		promptButton = new MenuItem(Strings.genericLabel, 16, this);
	}

	/**
	 * i is the action id and j is its argument. Most item actions return without effect when no
	 * item is selected.
	 */
	public final void onPress(int i, int j)
	{
		switch (i)
		{
			case 0: // '\0'
				if (selectedItem != null && (selectedItem.category == 4 || selectedItem.category == 8))
				{
					selectedItem.refresh();
				}
			break;

			case 1: // '\001'
				ObjectList levelOptions = new ObjectList();
				// Only levels 3 and 4 are offered, and each entry routes to case 2 with the level
				// as j. On pointer devices the labels read 4 and 5, otherwise level names or
				// (level<<1)+1, which gives 7 and 9.
				for (int level = 3; level < 5; level++)
				{
					MenuItem levelItem;
					if (PirateWarCanvas.hasPointerEvents)
					{
						levelItem = new MenuItem((new StringBuffer()).append(Strings.levelPrefix).append(" ").append(level + 1).toString(), 2, level, this);
					}
					else
					{
						if (Frame.useLevelNames)
						{
							levelItem = new MenuItem((new StringBuffer()).append(Strings.levelPrefix).append(" ").append(Strings.levelNames[level]).toString(), 2, level, this);
						}
						else
						{
							levelItem = new MenuItem((new StringBuffer()).append(Strings.levelPrefix).append(" ").append((level << 1) + 1).toString(), 2, level, this);
						}
					}
					levelOptions.add(levelItem);
				}

				PirateWarCanvas.popupB.openList(levelOptions, 2, Strings.equipLabel);
			break;

			case 2: // '\002'
				if (selectedItem != null && selectedItem.category == 4)
				{
					// j here is the level, 3 or 4, chosen in the case 1 list.
					Player.setSkillSlot(j, null, selectedItem);
					BattleHud.idleTimer = 100;
				}
			break;

			case 7: // '\007'
				if (selectedItem == null)
				{
					return;
				}
				else
				{
					GamePacketSender.getInstance().sendFlagged(selectedItem.itemId, selectedItem.category);
					return;
				}

			case 8: // '\b'
				if (selectedItem == null)
				{
					return;
				}
				// The count starts at 1. For non-category-3 items with an open slider, the typed
				// amount is used instead: a negative or unparsable value becomes 1, and the amount
				// is capped at the item's count, so 0 passes through.
				selectedCount = 1;
				if (selectedItem.category != 3 && slider != null)
				{
					try
					{
						selectedCount = (short)Integer.parseInt(slider.input.getText());
						if(selectedCount < 0)
							selectedCount = 1;
					}
					catch(Exception e)
					{
						selectedCount = 1;
					}
					if (selectedCount > selectedItem.count)
					{
						selectedCount = selectedItem.count;
					}
				}
				if (j == 0)
				{
					int k;
					if (selectedItem.category == 3)
					{
						// Example: spriteIndex 1, timer 25 and levelCostStep 10 give 30 + (2 + 2 +
						// 1) * 10 = 80, capped at maxCost. Other categories cost selectedCount *
						// unitCost, so 3 * 20 = 60.
						if ((k = 30 + ((selectedItem.spriteIndex << 1) + selectedItem.timer / 10 + 1) * levelCostStep) > maxCost)
						{
							k = maxCost;
						}
					}
					else
					{
						k = selectedCount * unitCost;
					}
					String s;
					// Confirming sends action 9 with j 0. The branch below, with no price shown,
					// confirms with j 1.
					PirateWarCanvas.showDialogWithButton(s = GameMidlet.formatArgs(Strings.dropPrompt, new String[] { (new StringBuffer()).append(selectedCount).toString(), selectedItem.name, (new StringBuffer()).append(k).toString(), Strings.costSuffix }), new MenuItem(Strings.genericLabel, 9, 0, this), true);
					return;
				}
				PirateWarCanvas.showDialogWithButton(GameMidlet.formatArgs(Strings.dropPromptAlt, new String[] { (new StringBuffer()).append(selectedCount).toString(), selectedItem.name }), new MenuItem(Strings.genericLabelAlt, 9, 1, this), true);
			break;

			case 9: // '\t'
				if (selectedItem == null)
				{
					return;
				}
				// j becomes the first byte, so it tells the two case 8 flows apart, and the amount
				// is the selectedCount stored by case 8.
				GamePacketSender.getInstance().sendMixedFour((byte)j, selectedItem.itemId, selectedItem.category, selectedCount);
				PirateWarCanvas.clearScreens();
			break;

			case 10: // '\n'
				ObjectList subItems;
				// getItems refreshes selectedItem and returns its actions, or null when the grid
				// slot is empty, in which case nothing opens.
				if ((subItems = getItems()) != null)
				{
					PirateWarCanvas.popupB.openList(subItems, 2, Strings.menuTitle);
				}
			break;

			case 11: // '\013'
				if (selectedItem == null)
				{
					return;
				}
				GamePacketSender.getInstance().sendByteShortByteInt((byte)1, selectedItem.itemId, selectedItem.category, 1);
			break;

			case 12: // '\f'
				PirateWarCanvas.clearScreens();
				if (selectedItem == null)
				{
					return;
				}
				// A single item is sent at once with amount 1. Otherwise an amount form opens
				// whose confirm routes to case 13.
				if (selectedItem.count == 1)
				{
					GamePacketSender.getInstance().sendByteShortByteInt((byte)1, selectedItem.itemId, selectedItem.category, 1);
				}
				else
				{
					slider = PirateWarCanvas.createTextForm(Strings.amountPrompt, new MenuItem(Strings.healLabel, 13, 0, this), true, selectedItem.label);
				}
				PirateWarCanvas.overlayScreen = slider;
			break;

			case 13: // '\r'
				if (selectedItem == null)
				{
					return;
				}
				// i is reused as the amount. A negative or invalid entry becomes 1, the amount is
				// capped at the matching entry in Player.itemList, and nothing is sent if no entry
				// matches.
				i = 0;
				try
				{
					if((i = Integer.parseInt(slider.input.getText())) < 0)
						i = 1;
				}
				catch(Exception e)
				{
					i = 1;
				}
				ItemEntry entry;
				if ((entry = ItemEntry.findByTypeAndId(selectedItem.category, selectedItem.itemId, Player.itemList)) != null)
				{
					if (i > entry.count)
					{
						i = entry.count;
					}
					PirateWarCanvas.clearScreens();
					GamePacketSender.getInstance().sendByteShortByteInt((byte)1, selectedItem.itemId, selectedItem.category, i);
				}
			break;

			case 14: // '\016'
				// Cases 14 and 15 only collect a batch and ask; the promptButton in the dialog
				// routes to case 16, which does the sending.
				promptHeal(items);
			break;

			case 15: // '\017'
				promptCure(items);
			break;

			case 16: // '\020'
				updateSelection();
			break;

			case 17: // '\021'
				ObjectList trainOptions;
				(trainOptions = new ObjectList()).add(trainButton);
				trainOptions.add(cancelButton);
				PirateWarCanvas.popupB.openList(trainOptions, 2, Strings.trainLabel);
			break;

			case 18: // '\022'
				if (selectedItem == null)
				{
					return;
				}
				GamePacketSender.getInstance().sendByteShortByte((byte)1, selectedItem.itemId, (byte)0);
			break;

			case 19: // '\023'
				ObjectList autoOptions;
				(autoOptions = new ObjectList()).add(new MenuItem(Strings.optionAdd, 20, 1, this));
				autoOptions.add(new MenuItem(Strings.optionAddAlt, 20, 2, this));
				PirateWarCanvas.showDialog(Strings.confirmTitle, autoOptions, false);
			break;

			case 20: // '\024'
				// j 1 turns autoUse on and then falls through to triggerSummons. j 2 turns it off
				// and closes without summoning. Any other j summons without changing autoUse.
				if (j == 1)
				{
					Player.autoUse = true;
					AccountState.reloadState();
				}
				else
				if (j == 2)
				{
					Player.autoUse = false;
					AccountState.reloadState();
					PirateWarCanvas.clearScreens();
					return;
				}
				Player.triggerSummons((byte)7);
				PirateWarCanvas.clearScreens();
			break;

			case 21: // '\025'
				if (selectedItem == null)
				{
					return;
				}
				// With more than one item, yes routes to case 22, which sends the whole count, and
				// no routes to case 12, which asks for an amount.
				if (selectedItem.count == 1)
				{
					GamePacketSender.getInstance().sendByteShortByteInt((byte)1, selectedItem.itemId, selectedItem.category, 1);
					return;
				}
				ObjectList confirmOptions;
				(confirmOptions = new ObjectList()).add(new MenuItem(Strings.confirmYes, 22, 0, this));
				confirmOptions.add(new MenuItem(Strings.confirmNo, 12, 0, this));
				PirateWarCanvas.showDialogWithTitle((new StringBuffer()).append(Strings.nameLabel).append(selectedItem.label).toString(), confirmOptions, true, selectedItem.name);
			break;

			case 22: // '\026'
				if (selectedItem == null)
				{
					return;
				}
				// Only j 0 sends, with first byte 1 and the full count; the screens are cleared
				// either way.
				if (j == 0)
				{
					GamePacketSender.getInstance().sendMixedFour((byte)1, selectedItem.itemId, selectedItem.category, selectedItem.count);
				}
				PirateWarCanvas.clearScreens();
			break;

			case 23: // '\027'
				ObjectList stackOptions;
				(stackOptions = new ObjectList()).add(bulkButton);
				stackOptions.add(rareButton);
				PirateWarCanvas.popupB.openList(stackOptions, 2, Strings.menuTitle);
			break;

			case 24: // '\030'
				ObjectList sellOptions;
				(sellOptions = new ObjectList()).add(sellButton);
				PirateWarCanvas.popupB.openList(sellOptions, 2, Strings.menuTitle);
			break;

			case 25: // '\031'
				ObjectList repairOptions;
				(repairOptions = new ObjectList()).add(repairButton);
				PirateWarCanvas.popupB.openList(repairOptions, 2, Strings.menuTitle);
			break;

			case 26: // '\032'
				// Nothing happens when no item is selected.
				if (selectedItem == null)
				{
					return;
				}
				// Category-3 items skip the amount form and go straight to case 8, where their
				// count stays 1. Others get a form whose confirm reaches case 8 with the same j.
				if (selectedItem.category == 3)
				{
					onPress(8, j);
					return;
				}
				if (j == 0)
				{
					slider = PirateWarCanvas.createTextForm(Strings.amountPrompt, new MenuItem(Strings.genericLabel, 8, 0, this), true, selectedItem.label);
				}
				else
				{
					slider = PirateWarCanvas.createTextForm(Strings.amountPrompt, new MenuItem(Strings.genericLabelAlt, 8, 1, this), true, selectedItem.label);
				}
				PirateWarCanvas.overlayScreen = slider;
			break;

			case 27: // '\033'
				if (selectedItem == null)
				{
					return;
				}
				GamePacketSender.getInstance().sendByteByteShort((byte)4, (byte)0, selectedItem.itemId);
			break;
		}
	}

	/**
	 * Sends each collected entry with first byte 0 and amount 1, then closes the screens.
	 */
	private static void updateSelection()
	{
		for (int i = 0; i < selectedItems.size(); i++)
		{
			ItemEntry entry = (ItemEntry)selectedItems.get(i);
			GamePacketSender.getInstance().sendMixedFour((byte)0, entry.itemId, entry.category, (short)1);
		}

		PirateWarCanvas.clearScreens();
	}

	/**
	 * Collects the category-3 entries with spriteIndex 0. If any are found, it asks, for example
	 * "prefix 2 middle trainTitle?", with promptButton leading to case 16; otherwise it shows a
	 * message. The previous batch is always cleared first.
	 */
	private static void promptHeal(ObjectList entries)
	{
		selectedItems.clear();
		for (int i = 0; i < entries.size(); i++)
		{
			ItemEntry entry;
			if ((entry = (ItemEntry)entries.get(i)) != null && entry.category == 3 && entry.spriteIndex == 0)
			{
				selectedItems.add(entry);
			}
		}

		if (selectedItems.size() > 0)
		{
			PirateWarCanvas.showDialogWithButton((new StringBuffer()).append(Strings.promptPrefix).append(selectedItems.size()).append(" ").append(Strings.promptMiddle).append(" ").append(Strings.trainTitle).append("?").toString(), promptButton, true);
			return;
		}
		PirateWarCanvas.showSimpleDialog(Strings.noneMessage);
	}

	/**
	 * Same as promptHeal, but it also accepts spriteIndex 1 and uses the alternate title and empty
	 * message.
	 */
	private static void promptCure(ObjectList entries)
	{
		selectedItems.clear();
		for (int i = 0; i < entries.size(); i++)
		{
			ItemEntry entry;
			if ((entry = (ItemEntry)entries.get(i)) != null && entry.category == 3 && (entry.spriteIndex == 0 || entry.spriteIndex == 1))
			{
				selectedItems.add(entry);
			}
		}

		if (selectedItems.size() > 0)
		{
			PirateWarCanvas.showDialogWithButton((new StringBuffer()).append(Strings.promptPrefix).append(selectedItems.size()).append(" ").append(Strings.promptMiddle).append(" ").append(Strings.trainTitleAlt).append("?").toString(), promptButton, true);
			return;
		}
		PirateWarCanvas.showSimpleDialog(Strings.noneMessageAlt);
	}

	/**
	 * When the grid slot at selectedIndex is empty, selectedItem keeps its previous value and null
	 * is returned. Only mode 0 rebuilds the hint lines.
	 */
	public final ObjectList getItems()
	{
		ObjectList subItems = null;
		ItemEntry entry;
		if ((entry = (ItemEntry)items.get(selectedIndex)) != null)
		{
			selectedItem = entry;
			subItems = selectedItem.getSubItems(mode);
			if(mode == 0)
				hints = ItemEntry.buildDiffLines(selectedItem);
		}
		return subItems;
	}

	/**
	 * Leaves selectedItems null, so cinitclone must run again before the batch prompts or
	 * updateSelection are used.
	 */
	public static void clears()
	{
		trainButton = null;
		cancelButton = null;
		promptButton = null;
		levelCostStep = 0;
		maxCost = 0;
		unitCost = 0;
		selectedCount = 0;
		selectedItems = null;
	}
}
