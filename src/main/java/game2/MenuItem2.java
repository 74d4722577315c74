/*
 * Defines a card subclass for items that fills the inherited Card fields from its constructor
 * arguments and builds displayName from level. The surrounding menus get their choices from the
 * list methods, which gather shared commands and cached items from GameCanvas.cache, BoardScreen,
 * Workshop and ItemMenuForm. isUsable decides whether getOptions offers anything.
 */
package game2;

import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;

public final class MenuItem2 extends Card {

    public MenuItem2(byte itemCode, String name, byte category, byte typeId, int offset, short cost, byte color) {
        this.itemCode = (short)itemCode;
        this.name = name;
        this.category = category;
        this.typeId = typeId;
        this.offset = offset;
        this.cost = cost;
        this.color = color;
        // level is not assigned here, so the suffix depends on the value Card gives it; a level of
        // 2 turns "Axe" into "Axe +2".
        if (this.level > 0) {
            this.displayName = new StringBuffer(String.valueOf(name)).append(" +").append(this.level).toString();
        } else {
            this.displayName = name;
        }
        // The range check keeps a negative or too-large category from indexing past
        // categoryValues; such items get the default value.
        if (this.category >= 0 && this.category < GameTables.categoryValues.length) {
            this.categoryValue = GameTables.categoryValues[this.category];
            return;
        }
        this.categoryValue = GameTables.defaultCategoryValue;
    }

    /**
     * Unlike the first constructor, this one also sets cardType 7, stack and order 1, and leaves
     * categoryValue unset.
     */
    public MenuItem2(byte slot, byte itemCode, String name, byte category, byte typeId, short stack, int offset, short cost, byte color) {
        this.cardType = 7;
        this.itemCode = (short)itemCode;
        this.name = name;
        this.category = category;
        this.typeId = typeId;
        this.stack = stack;
        this.offset = offset;
        this.cost = cost;
        this.color = color;
        this.order = 1;
        if (this.level > 0) {
            this.displayName = new StringBuffer(String.valueOf(name)).append(" +").append(this.level).toString();
        } else {
            this.displayName = name;
        }
    }

    public final EntityHandle getPreview() {
        return Assets.loadIcon(this.typeId, Assets.iconTable, (short)6500);
    }

    /**
     * Modes 0 and 1 give one cached item and mode 2 gives two; any other mode returns an empty
     * list, not null.
     */
    public final ObjectList getSubItems(byte mode) {
        ObjectList items = new ObjectList();
        if (mode == 0) {
            items.add(GameCanvas.cache.healthPotion);
        } else if (mode == 1) {
            items.add(GameCanvas.cache.manaPotion);
        } else if (mode == 2) {
            items.add(GameCanvas.cache.speedBoost);
            items.add(GameCanvas.cache.shield);
        }

        return items;
    }

    public final ObjectList getOptions() {
        // Returns null for items neither usable nor in category 3; otherwise the list stays empty
        // when no BoardScreen instance exists, so callers must handle both.
        if (!this.isUsable() && this.category != 3) {
            return null;
        } else {
            ObjectList options = new ObjectList();
            if (BoardScreen.instance != null) {
                options.add(BoardScreen.instance.actionButton);
            }
            return options;
        }
    }

    /**
     * The mode argument is not read; the list holds only the workshop sell button.
     */
    public final ObjectList getSubItemsOf(byte mode) {
        ObjectList items;
        (items = new ObjectList()).add(Workshop.sellButton);
        return items;
    }

    public final ObjectList getEntries() {
        ObjectList entries;
        (entries = new ObjectList()).add(ItemMenuForm.sellCmd);
        entries.add(ItemMenuForm.lastCmd);
        return entries;
    }

    public final void drawCard(Graphics2 graphics, int x, int y, int mode) {
        // The count is drawn after the base card so it appears on top.
        super.drawCard(graphics, x, y, mode);
        this.drawCount(graphics, x, y, mode);
    }

    public final boolean isUsable() {
        return this.category == 2 || this.category == 4;
    }
}
