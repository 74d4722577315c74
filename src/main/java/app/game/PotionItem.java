/*
 * Models a consumable item of kind 4 built from server records and kept in the shared caches
 * Item.bufferA and Item.bufferC under its id as a string. fetch returns a cached item or, on a
 * miss, a placeholder that is cached, queued in pendingItems and requested from the server. When
 * readOne later stores the server record, applyPendingItems copies its data into the placeholder
 * and drops it from the queue. onActivate sends use requests gated by a timer keyed by durability,
 * and the entry methods pick menu buttons from group and hidden.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.FontLoader;
import com.dorverio.onepiece3.ObjectList;
import java.io.DataInputStream;

public final class PotionItem extends Item {
	public short level2;
	public boolean fromServer;
	public static ObjectList pendingItems;

	static {
		Static.regClass(48);
		cinitclone();
	}

	public static void cinitclone() {
		pendingItems = new ObjectList();
	}

	/**
	 * description gets the label argument while label gets the name; charges becomes damage and
	 * picks the tooltip, 0 giving Strings.descNone.
	 */
	public PotionItem(short itemId, short iconId, String name, String label, short charges) {
		level2 = 0;
		fromServer = false;
		this.itemId = itemId;
		this.iconId = iconId;
		this.name = name;
		this.label = name;
		description = label;
		damage = charges;
		kind = 4;
		locked = true;
		addWrappedText(label);
		hidden = true;
		if (charges == 0)
			tooltip = Strings.descNone;
		else
			tooltip = Strings.descItem;
	}

	/**
	 * Bare placeholder holding only the id; applyPendingItems fills in the rest.
	 */
	private PotionItem(short itemId) {
		level2 = 0;
		fromServer = false;
		this.itemId = itemId;
	}

	public PotionItem(byte kind, short iid, short count, boolean locked) {
		level2 = 0;
		fromServer = false;
		this.kind = kind;
		itemId = iid;
		this.count = count;
		this.locked = locked;
	}

	public PotionItem(byte kind, short iid, short lv, String label, byte page) {
		super(kind, iid, lv, label, page);
		level2 = 0;
		fromServer = false;
		cells = 0;
	}

	// =========================================================================
	// Server data
	// =========================================================================

	public final void setData(int price, short damage, short offset, short level2, short spacing, byte effect,
			String tooltip) {
		this.price = price;
		this.damage = damage;
		this.offset = offset;
		this.level2 = level2;
		this.spacing = spacing;
		group = effect;
		this.tooltip = tooltip;
		// The timer key is 300 + group, so group 2 gives 302; onActivate checks and restarts that
		// DamageIndicator entry.
		durability = (short) (300 + group);
		// A positive level appends " +" and the level to the name, so level 3 adds " +3".
		if (this.level > 0)
			label = new StringBuffer().append(name).append(" +").append(this.level).toString();
		else
			label = name;
	}

	// =========================================================================
	// Factory
	// =========================================================================

	private static PotionItem create(byte kind, short itemId, short level, String iconName, String tooltip, byte page,
			short price, short damage, byte effect, short spacing, short offset, short level2, String tip) {
		// The kind argument is not used and kind 4 is always built; iconName reaches the super
		// constructor as its label, and fromServer marks the result as server data for
		// applyPendingItems.
		PotionItem item = new PotionItem((byte) 4, itemId, level, iconName, page);
		item.description = tooltip;
		item.price = price;
		item.damage = damage;
		item.group = effect;
		item.spacing = spacing;
		item.level2 = level2;
		item.offset = offset;
		item.tooltip = tip;
		item.fromServer = true;
		return item;
	}

	// =========================================================================
	// Sub-entries & actions
	// =========================================================================

	public final ObjectList getSubEntries(byte tab) {
		ObjectList list = new ObjectList();
		if (tab == 0) {
			// The literal string "null" means no tooltip; otherwise the shared baseEntry object is
			// given this tooltip before being listed.
			if (tooltip.compareTo("null") != 0) {
				GameCanvas.itemSet.baseEntry.imageCache = tooltip;
				list.add(GameCanvas.itemSet.baseEntry);
			}
			// Groups 1, 2 and 40 also get the potion entry, and group 12 gets the special entry in
			// place of the default one.
			if (group == 1 || group == 2 || group == 40)
				list.add(GameCanvas.itemSet.potionEntry);
			if (group == 12)
				list.add(GameCanvas.itemSet.specialEntry);
			else
				list.add(GameCanvas.itemSet.defaultEntry);
		} else if (tab == 1) {
			list.add(GameCanvas.itemSet.firstEntry);
		} else if (tab == 2) {
			list.add(GameCanvas.itemSet.secondEntry);
		} else if (tab == 4) {
			list.add(GameCanvas.equipSet.equipEntry);
		}
		return list;
	}

	public final ObjectList getAltEntries(byte kind) {
		ObjectList list = new ObjectList();
		if (kind == 101) {
			list.add(ActionScene.secondaryButton);
			list.add(ActionScene.primaryButton);
		} else if (hidden) {
			list.add(ActionScene.declineButton);
		} else {
			list.add(ActionScene.quantityButton);
		}
		return list;
	}

	public final ObjectList getEntries() {
		ObjectList list = new ObjectList();
		list.add(ActionMenu.secondaryButton);
		list.add(ActionMenu.backButton);
		return list;
	}

	public final ObjectList getOptions() {
		ObjectList list = new ObjectList();
		// The open CraftPanel3's action button is offered only while its mode is 1, 4 or 8.
		if (CraftPanel3.instance16 != null && (CraftPanel3.instance16.mode == 1
				|| CraftPanel3.instance16.mode == 4 || CraftPanel3.instance16.mode == 8)
				&& CraftPanel3.instance16.actionButton != null)
			list.add(CraftPanel3.instance16.actionButton);
		return list;
	}

	// =========================================================================
	// Drawing
	// =========================================================================

	public final void draw(Canvas2 g, int x, int y, int alpha) {
		ItemRef icon;
		// A hidden item shows its icon or, while that is missing, an animated frame from
		// ItemBar.frameSet09.
		if (hidden) {
			if ((icon = PotionItem.lookupIcon(iconId)) != null && icon.info != null)
				drawImage(g, icon, x, y);
			else
				ItemBar.frameSet09.drawFrame(GameCanvas.frameCounter % ItemBar.frameSet09.frameCount, x, y, 0, 3, g);
		} else {
			super.draw(g, x, y, alpha);
			drawLevel(g, x, y, alpha);
		}
	}

	public static ItemRef lookupIcon(short id) {
		// An id of -1 means no icon and skips the loader.
		if (id == -1)
			return null;
		return ImageLoader.load(id, ImageLoader.iconTable, (short) 7000);
	}

	public static ItemRef lookupLargeIcon(short id) {
		if (id == -1)
			return null;
		return ImageLoader.load(id, ImageLoader.largeIconTable, (short) 22000);
	}

	// =========================================================================
	// Lookup
	// =========================================================================

	public static PotionItem fetch(short itemId) {
		PotionItem item;
		// A miss caches and returns a blank placeholder at once; later fetches of the same id find
		// it in bufferA and send no second request.
		if ((item = (PotionItem) Item.bufferA.get(new StringBuffer().append(itemId).toString())) == null) {
			item = new PotionItem(itemId);
			Item.bufferA.put(new StringBuffer().append(itemId).toString(), item);
			pendingItems.add(item);
			ServerPacketSender.getInstance().sendByteShortG((byte) 4, itemId);
		}
		return item;
	}

	// =========================================================================
	// Display
	// =========================================================================

	public final ItemRef getDisplay() {
		ItemRef icon = null;
		// Load errors are printed and null is returned.
		try {
			icon = ImageLoader.load(iconId, ImageLoader.miniIconTable, (short) 2000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return icon;
	}

	public final void drawDefault(Canvas2 g, int x, int y, int alpha) {
		super.draw(g, x, y, alpha);
		// The count badge appears only for counts of 0 or more.
		if (count >= 0) {
			g.drawImage(ItemBar.sprite22, x, y + 16, 3);
			FontLoader.numberFont.drawText(g, new StringBuffer().append(count).toString(), x, y + 11, 2);
		}
	}

	// =========================================================================
	// Activation
	// =========================================================================

	public final void onActivate() {
		// Kind 8 sends a use request with code 14 and skips every other check.
		if (kind == 8) {
			ServerPacketSender.getInstance().sendByteStringIntByte((byte) 14, "", itemId, kind);
		} else if (group == 40 && DamageIndicator.getOrCreate(durability).isExpired()) {
			// Group 40 needs its timer expired and aims at the nearest target; the timer restarts
			// even when no target is found.
			short target;
			if ((target = Game.findNearestTargetId()) == -1)
				GameCanvas.showMessage(Strings.msgNoTarget);
			else
				ServerPacketSender.getInstance().sendTwoShortsC(itemId, target);
			Player.setStatusValue(durability, spacing, true);
		} else if (!(Game.player.state == 4 && (group == 1 || group == 2))
				&& DamageIndicator.getOrCreate(durability).isExpired()) {
			// Groups 1 and 2 are blocked in player state 4; an expired timer is needed, and the
			// use is refused with a message when HP (group 1) or MP (group 2) is already full.
			if (group == 1 && Game.player.hp == Game.player.maxHp)
				BattleHud.showCenterMessage(Strings.msgHpFull, FontLoader.fontSet);
			else if (group == 2 && Game.player.mp == Game.player.maxMp)
				BattleHud.showCenterMessage(Strings.msgMpFull, FontLoader.fontSet);
			else {
				ServerPacketSender.getInstance().sendShortD(itemId);
				// Groups 3 and 4 record this item in EventPanel.lastItem.
				if (group == 3 || group == 4)
					EventPanel.lastItem = this;
				Player.setStatusValue(durability, spacing, true);
			}
		}
	}

	// =========================================================================
	// I/O — full list
	// =========================================================================

	public static void readList(DataInputStream in, boolean save, byte source) {
		// A null stream sends a request for the list instead: code 1 for source 4, code 18 for
		// source 8.
		if (in == null) {
			if (source == 4)
				ServerPacketSender.getInstance().sendByte((byte) 1);
			if (source == 8)
				ServerPacketSender.getInstance().sendByte((byte) 18);
			return;
		}
		try {
			// A short count comes first; each record is id, level, two UTF strings, two shorts,
			// two bytes, three shorts and a UTF tooltip.
			short count = in.readShort();
			for (int i = 0; i < count; i++) {
				short iid = in.readShort();
				short lv = in.readShort();
				String name = in.readUTF();
				String label = in.readUTF();
				short startLevel = in.readShort();
				short step = in.readShort();
				byte icon = in.readByte();
				byte group = in.readByte();
				short price = in.readShort();
				short market = in.readShort();
				short vendor = in.readShort();
				String tooltip = in.readUTF();
				// Arguments are positional: the stream's name becomes the label, label the
				// description, icon the page, startLevel the price, step the damage, price the
				// spacing, market the offset and vendor level2.
				PotionItem potion = PotionItem.create((byte) 4, iid, lv, name, label, icon, startLevel, step, group,
						price, market, vendor, tooltip);

				// Source 4 fills bufferA and source 8 fills bufferC; any other source builds items
				// but stores none.
				if (source == 4)
					Item.bufferA.put(new StringBuffer().append(iid).toString(), potion);
				if (source == 8)
					Item.bufferC.put(new StringBuffer().append(iid).toString(), potion);
			}
			// With save set, a trailing short version follows the records and is stored in
			// ServerPacketSender and through Account.setVerdata.
			if (save) {
				if (source == 4)
					Account.setVerdata(ServerPacketSender.valueC = in.readShort(), "VerdataPotion");
				if (source == 8)
					Account.setVerdata(ServerPacketSender.valueK = in.readShort(), "VerdataPotionClan");
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// =========================================================================
	// I/O — single item
	// =========================================================================

	public static void readOne(DataInputStream in, byte unused) {
		// The second parameter is not read; the record layout matches readList's, and the result
		// always goes to bufferA, replacing any placeholder there.
		try {
			short iid = in.readShort();
			short lv = in.readShort();
			String name = in.readUTF();
			String label = in.readUTF();
			short startLevel = in.readShort();
			short step = in.readShort();
			byte icon = in.readByte();
			byte group = in.readByte();
			short price = in.readShort();
			short market = in.readShort();
			short vendor = in.readShort();
			String tooltip = in.readUTF();
			PotionItem potion = PotionItem.create((byte) 4, iid, lv, name, label, icon, startLevel, step, group, price,
					market, vendor, tooltip);
			potion.fromServer = true;
			Item.bufferA.put(new StringBuffer().append(iid).toString(), potion);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void applyPendingItems() {
		for (int i = 0; i < pendingItems.size(); i++) {
			PotionItem item = (PotionItem) pendingItems.get(i);
			PotionItem potion;
			// A placeholder is done once bufferA holds a server-built item for its id; until then
			// the lookup returns the placeholder itself, whose fromServer is false, so it stays
			// queued.
			if ((potion = (PotionItem) Item.bufferA.get(new StringBuffer().append(item.itemId).toString())).fromServer) {
				item.iconId = potion.iconId;
				item.name = potion.name;
				item.colorCode = potion.colorCode;
				item.setData(potion.price, potion.damage, potion.offset, potion.level2, potion.spacing, potion.group,
						potion.tooltip);
				item.addWrappedText(potion.description);
				// i-- keeps the item that removeAt shifts into index i from being skipped.
				pendingItems.removeAt(i);
				i--;
			}
		}
	}

	public static void clears() {
		// cinitclone creates a fresh empty queue again.
		pendingItems = null;
	}
}
