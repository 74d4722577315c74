/*
 * Holds items whose details come from the server and caches them in ItemEntry.textCache (or
 * frameCache) under the item id written as a decimal string. getOrCreate returns the cached entry,
 * or caches a bare placeholder, queues it in itemList and asks the server for the item. loadList
 * and loadOne parse the server's records into filled entries, and refreshFromCache copies those
 * into the queued placeholders and removes them from the queue. The remaining methods build
 * context menus, draw the icon and, through refresh, use the item subject to its cooldown. clears
 * sets itemList to null, and getOrCreate and refreshFromCache dereference it, so cinitclone must
 * run again before either is called.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.ObjectList;
import com.dorverio.onepiece.TextStyle;
import java.io.DataInputStream;

public final class ItemInfo extends ItemEntry {

	static {
		Static.regClass(48);
		cinitclone();
	}

	public static void cinitclone() {
		itemList = new ObjectList();
	}

	public static ObjectList itemList;
	public short grade;
	public boolean fromServer = false;

	/**
	 * Builds a type 4 equipment entry from a description. num is stored as imageModID and also
	 * picks the subtitle: zero gives the empty subtitle and any other value gives the owned one.
	 */
	public ItemInfo(short itemId, short iconId, String name,
			String description, short num) {
		grade = 0;
		fromServer = false;
		this.itemId = itemId;
		this.iconId = iconId;
		label = this.name = name;
		this.description = description;
		imageModID = num;
		type = 4;
		showsDetails = true;
		addWrapped(description);
		isEquipment = true;
		if(num == 0){
			subtitle = Strings.emptySubtitle;
		}else{
			subtitle = Strings.ownedSubtitle;
		}
	}

	/**
	 * Placeholder used by getOrCreate that holds only the id; refreshFromCache fills in the rest
	 * once the server's record is cached.
	 */
	private ItemInfo(short itemId) {
		grade = 0;
		fromServer = false;
		this.itemId = itemId;
	}

	public ItemInfo(byte type, short itemId, short count, boolean showsDetails) {
		grade = 0;
		fromServer = false;
		this.type = type;
		this.itemId = itemId;
		this.count = count;
		this.showsDetails = showsDetails;
	}

	public ItemInfo(byte typeID, short itemID, short stackSize, String name, byte subType) {
		super(typeID, itemID, stackSize, name, subType);
		grade = 0;
		fromServer = false;
		order = 0;
	}

	/**
	 * Copies server fields onto the entry and rebuilds label from name. For example, name "Sword"
	 * with enhanceLevel 3 gives "Sword +3", and enhanceLevel 0 leaves "Sword".
	 */
	public final void setData(int enhu, short unk1, short subTypeImageID, short mins,
			short ls, byte passable, String passwordLength) {
		cost = enhu;
		imageModID = unk1;
		imageID = subTypeImageID;
		grade = mins;
		soldPrice = ls;
		variant = passable;
		subtitle = passwordLength;
		// maxCount is derived from variant. For example, variant 40 gives 340, which refresh uses
		// as the CooldownOverlay key and the buff id.
		maxCount = (short) (300 + variant);
		if (enhanceLevel > 0)
			label = (new StringBuffer()).append(name).append(" +")
					.append(enhanceLevel).toString();
		else
			label = name;
	}

	/**
	 * Builds every entry with type 4, whatever type is passed. Arguments land on fields whose
	 * names differ: num goes to cost, cost to soldPrice, weight to imageID and type2 to grade.
	 * fromServer marks the result as loaded, so refreshFromCache will copy it.
	 */
	private static ItemInfo create(byte type, short itemId, short iconId,
			String name, String description, byte subtype, short num,
			short num1, byte enhuTp, short cost, short weight, short type2,
			String subtitle) {
		ItemInfo m = new ItemInfo((byte) 4, (short) itemId, iconId, name, subtype);
		m.description = description;
		m.cost = num;
		m.imageModID = num1;
		m.variant = enhuTp;
		m.soldPrice = cost;
		m.grade = type2;
		m.imageID = weight;
		m.subtitle = subtitle;
		m.fromServer = true;
		return m;
	}

	/**
	 * prevSel 0 builds the top menu: a primary button labelled with subtitle unless subtitle is
	 * the text "null", a secondary button for variants 1, 2 and 40, then equip for variant 12 or
	 * the default button otherwise. prevSel 1, 2 and 4 each yield one button, and any other value
	 * yields an empty list.
	 */
	public final ObjectList getSubItems(byte prevSel) {
		ObjectList menu = new ObjectList();

		if (prevSel == 0) {
			if (subtitle.compareTo("null") != 0) {
				PirateWarCanvas.actionBar.primaryButton.label = subtitle;
				menu.add(PirateWarCanvas.actionBar.primaryButton);
			}

			if (variant == 1 || variant == 2 || variant == 40)
				menu.add(PirateWarCanvas.actionBar.secondaryButton);

			if (variant == 12)
				menu.add(PirateWarCanvas.actionBar.equipButton);
			else
				menu.add(PirateWarCanvas.actionBar.defaultButton);
		} else if (prevSel == 1) {
			menu.add(PirateWarCanvas.actionBar.useButton);
		} else if (prevSel == 2) {
			menu.add(PirateWarCanvas.actionBar.discardButton);
		} else if (prevSel == 4) {
			menu.add(PirateWarCanvas.skillBar.skillButton);
		}
		return menu;
	}

	public final ObjectList getSubItemsOf(byte prevSel) {
		ObjectList menu = new ObjectList();
		if (prevSel == 101) {
			menu.add(ActionMenu.repairButton);
			menu.add(ActionMenu.upgradeButton);
		} else if (isEquipment) {
			menu.add(ActionMenu.moveButton);
		} else {
			menu.add(ActionMenu.cancelButton);
		}

		return menu;

	}

	public final ObjectList getAllItems() {
		ObjectList mi;
		(mi = new ObjectList()).add(MenuFrames.menuSpriteA);
		mi.add(MenuFrames.menuSpriteB);
		return mi;
	}

	/**
	 * The list holds the skill panel's icon only when the panel exists, its kind is 1, 4 or 8 and
	 * the icon is non-null; otherwise it is empty.
	 */
	public final ObjectList getEquipped() {
		ObjectList menu = new ObjectList();
		if (SkillPanel.instance != null
				&& (SkillPanel.instance.kind == 1
						|| SkillPanel.instance.kind == 4 || SkillPanel.instance.kind == 8)
				&& SkillPanel.instance.icon != null)
			menu.add(SkillPanel.instance.icon);
		return menu;
	}

	public final void drawItem(Graphics2 out, int x, int y, int flags) {
		if (isEquipment) {
			PositionRef item;
			if ((item = loadIcon(iconId)) != null
					&& item.item != null)
				drawWithDefinition(out, item, x, y);
			else
				GameHud.sprite9.drawCell(PirateWarCanvas.frameCounter
						% GameHud.sprite9.cellHeight, x, y, 0, 3, out);
		} else {
			super.drawItem(out, x, y, flags);
			drawCountIfStacked(out, x, y, flags);
		}
	}

	/**
	 * An iconId of -1 means there is no icon, and the method returns null without touching the
	 * asset sheet.
	 */
	public static PositionRef loadIcon(short iconId) {
		if (iconId == -1)
			return null;
		return Assets2
				.loadAsset(iconId, Assets2.iconSheet, (short) 7000);
	}

	public static PositionRef loadLargeIcon(short mapID) {
		if (mapID == -1)
			return null;
		return Assets2.loadAsset(mapID, Assets2.largeSheet,
				(short) 22000);
	}

	public static ItemInfo getOrCreate(short itemId) {
		ItemInfo nfi;
		// On a miss, the placeholder is cached and queued before the request goes out, so later
		// calls for the same id return that placeholder and send no second request.
		if ((nfi = (ItemInfo) ItemEntry.textCache.get((new StringBuffer()).append(itemId)
				.toString())) == null) {
			nfi = new ItemInfo((short) itemId);
			textCache.put((new StringBuffer()).append(itemId).toString(), nfi);
			itemList.add(nfi);
			GamePacketSender.getInstance().sendByteShortG((byte) 4, itemId);
		}
		return nfi;
	}

	public final PositionRef getDefinition() {
		PositionRef sets;
		sets = null;
		try{
		sets = Assets2.loadAsset(iconId, Assets2.definitionSheet, (short) 2000);
		}catch(Exception e){
			e.printStackTrace();
		}
		return sets;
	}

	public final void drawAsTile(Graphics2 out, int x, int y, int flags) {
		super.drawItem(out, x, y, flags);
		// A negative count hides the count badge and number.
		if (count >= 0) {
			out.drawSprite(GameHud.hudImage22, x, y + 16, 3);
			TextStyle.TextStyleL.drawText(out, (new StringBuffer()).append(count).toString(),
					x, y + 11, 2);
		}
	}

	public final void refresh() {
		short guess;
		// Type 8 entries are only reported to the server and are not used locally.
		if (type == 8) {

			GamePacketSender.getInstance().sendTypedPayload((byte) 14, "", itemId,
					type);
			return;
		}
		// Variant 40 needs a target: with none found a dialog is shown, otherwise the item and
		// target id are sent. The buff and cooldown are applied in both cases.
		if (variant == 40 && CooldownOverlay.getOrCreate(maxCount).isDone()) {
			if ((guess = BattleScreen.findNearestTarget()) == -1)
				PirateWarCanvas.showSimpleDialog(Strings.msgNoTarget);
			else
				GamePacketSender.getInstance().sendShortPairC(itemId, guess);
			Player.applyBuff(maxCount, soldPrice, true);
			return;
		}
		// Variants 1 and 2 are blocked while hero.state is 4, and every use waits for the cooldown
		// keyed by maxCount. A full hp or mp shows a notice instead of sending the use.
		if ((BattleScreen.hero.state != 4
				|| variant != 1 && variant != 2)
				&& CooldownOverlay.getOrCreate(maxCount).isDone()) {
			if (variant == 1 && BattleScreen.hero.hp == BattleScreen.hero.maxHp)
				BattleHud.setNoticeText(Strings.msgHpFull,
						TextStyle.TextRenderer);
			else if (variant == 2
					&& BattleScreen.hero.mp == BattleScreen.hero.maxMp)
				BattleHud.setNoticeText(Strings.msgMpFull,
						TextStyle.TextRenderer);
			else {
				GamePacketSender.getInstance().sendCount(itemId);

				if (variant == 3 || variant == 4)
					ListPopup.lastItem = this;
				Player.applyBuff(maxCount, soldPrice, true);
			}
		}
	}

	public static void loadList(DataInputStream dis, boolean usingVersion, byte type) {
		if (dis == null) {
			// With no stream, nothing is parsed: flag 1 (type 4) or 18 (type 8) is sent to request
			// the list.
			if (type == 4)
				GamePacketSender.getInstance().sendFlag(
						(byte) 1);
			if (type == 8) {
				GamePacketSender.getInstance().sendFlag((byte) 18);
			}
		} else
			try {
				// Each record is read field by field in a fixed order, which must match what the
				// server writes. A short count comes first, then per item: id, icon, name,
				// description, two shorts, subtype, enhancement byte, three shorts and the
				// subtitle.
				int count = dis.readShort();
				for (int i = 0; i < count; i++) {
					short itemId = dis.readShort();
					short iconId = dis.readShort();
					String name = dis.readUTF();
					String description = dis.readUTF();
					short num = dis.readShort();
					short num1 = dis.readShort();
					byte subtype = dis.readByte();
					byte enhuTp = dis.readByte();
					short cost = dis.readShort();
					short weight = dis.readShort();
					short type2 = dis.readShort();
					String subtitle = dis.readUTF();

					ItemInfo m = create((byte) 4, (short) itemId, (short) iconId,
							name, description, subtype, num, num1, enhuTp,
							cost, weight, type2, subtitle);

					if (type == 4)
						ItemEntry.textCache.put((new StringBuffer()).append(
								itemId).toString(), m);
					if (type == 8)
						ItemEntry.frameCache.put(itemId + "", m);
				}

				// When versioned, a trailing short after the records is saved as the list's
				// version.
				if (usingVersion) {
					if (type == 4)
						AccountState.setVersion((short) (GamePacketSender.cursorX = dis.readShort()),
								"VerdataPotion");
					if (type == 8)
						AccountState.setVersion((short) (GamePacketSender.lastAction = dis.readShort()),
								"VerdataPotionClan");
				}

				dis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/**
	 * Reads one record in the same layout as loadList but with no count. It always stores into
	 * textCache, whatever type is.
	 */
	public static void loadOne(DataInputStream dataInput, byte type) {
		try {
			short itemId = dataInput.readShort();
			short iconId = dataInput.readShort();
			String name = dataInput.readUTF();
			String description = dataInput.readUTF();
			short num = dataInput.readShort();
			short num1 = dataInput.readShort();
			byte subtype = dataInput.readByte();
			byte enhuTp = dataInput.readByte();
			short cost = dataInput.readShort();
			short weight = dataInput.readShort();
			short type2 = dataInput.readShort();
			String subtitle = dataInput.readUTF();

			ItemInfo m = create((byte) 4, (short) itemId, (short) iconId,
					name, description, subtype, num, num1, enhuTp, cost,
					weight, type2, subtitle);
			m.fromServer = true;
			textCache.put((new StringBuffer()).append(itemId).toString(), m);
			dataInput.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void refreshFromCache() {
		for (int i = 0; i < itemList.size(); i++) {
			ItemInfo nfi = (ItemInfo) itemList.get(i);
			ItemInfo cached;
			// Until a server record replaces the placeholder in textCache, this lookup returns the
			// placeholder itself, whose fromServer is false, so it stays queued.
			if ((cached = (ItemInfo) textCache
					.get((new StringBuffer()).append(nfi.itemId).toString()))
					.fromServer) {
				nfi.iconId = cached.iconId;
				nfi.name = cached.name;
				nfi.subtype = cached.subtype;
				nfi.setData(cached.cost, cached.imageModID,
						cached.imageID, cached.grade, cached.soldPrice,
						cached.variant, cached.subtitle);
				nfi.addWrapped(cached.description);

				// Decrementing i after removal keeps the element that shifts into slot i from
				// being skipped.
				itemList.removeAt(i);
				i--;
			}
		}
	}

	public static void clears() {
		itemList = null;
	}
}
