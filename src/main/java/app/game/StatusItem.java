/*
 * Defines an item whose inherited fields are filled by one of two constructors and which supplies
 * the button lists for its menus. The first constructor also picks a description by element index;
 * the second sets kind to 7, a count and a sort key of 1. Each list method builds a new ObjectList
 * around shared button instances. draw adds the level marker on top of the base item drawing.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.ObjectList;

public final class StatusItem extends Item {

    public StatusItem(byte itemId, String name, byte element, byte iconId, int price, short damage, byte colorCode) {
        this.itemId = (short)itemId;
        this.name = name;
        this.element = element;
        this.iconId = iconId;
        this.price = price;
        this.damage = damage;
        this.colorCode = colorCode;
        
        // The label gets a " +level" suffix only when the inherited level is already positive; for
        // example, level 2 turns name N into "N +2".
        if (this.level > 0) {
            this.label = new StringBuffer(String.valueOf(name)).append(" +").append(this.level).toString();
        } else {
            this.label = name;
        }
        
        // Elements outside the description table, including negative values, fall back to the
        // default description.
        if (this.element >= 0 && this.element < Strings.elementDescriptions.length) {
            this.description = Strings.elementDescriptions[this.element];
        } else {
            this.description = Strings.defaultDescription;
        }
    }

    public StatusItem(byte variant, byte itemId, String name, byte element, byte iconId, short count, int price, short damage, byte colorCode) {
        this.kind = 7;
        this.itemId = (short)itemId;
        this.name = name;
        this.element = element;
        this.iconId = iconId;
        this.count = count;
        this.price = price;
        this.damage = damage;
        this.colorCode = colorCode;
        this.sortKey = 1;
        
        if (this.level > 0) {
            this.label = new StringBuffer(String.valueOf(name)).append(" +").append(this.level).toString();
        } else {
            this.label = name;
        }
    }

    public final ItemRef getDisplay() {
        ItemRef icon = ImageLoader.loadIcon(this.iconId, ImageLoader.iconSet, (short)6500);
        return icon;
    }
    
    public final ObjectList getSubEntries(byte mode) {
        ObjectList entries = new ObjectList();
        // Modes 0 and 1 give one button each, mode 2 gives a confirm and cancel pair, and any
        // other mode gives an empty list.
        if (mode == 0) {
            entries.add(GameCanvas.menuButtons.listButton); 
        } else if (mode == 1) {
            entries.add(GameCanvas.menuButtons.selectButton); 
        } else if (mode == 2) {
            entries.add(GameCanvas.menuButtons.confirmButton); 
            entries.add(GameCanvas.menuButtons.cancelButton); 
        }
        return entries;
    }
    
    public final ObjectList getExtras() {
        // Returns null, not an empty list, unless the item is equippable or has element 3. The
        // list stays empty when no CraftPanel instance exists.
        if (!this.isEquippable() && this.element != 3) {
            return null;
        }
        ObjectList entries = new ObjectList();
        if (CraftPanel.instance != null) {
            entries.add(CraftPanel.instance.actionButton); 
        }
        return entries;
    }

    public final ObjectList getAltEntries(byte mode) {
        ObjectList entries = new ObjectList();
        entries.add(ActionScene.quantityButton);
        return entries;
    }

    public final ObjectList getEntries() {
        ObjectList entries = new ObjectList();
        entries.add(ActionMenu.secondaryButton);
        entries.add(ActionMenu.fourthButton);
        return entries;
    }

    public final void draw(Canvas2 canvas, int x, int y, int mode) {
        super.draw(canvas, x, y, mode);
        drawLevel(canvas, x, y, mode);
    }

    /**
     * Only elements 2 and 4 count as equippable.
     */
    public final boolean isEquippable() {
        if (this.element == 2 || this.element == 4) {
            return true;
        }
        return false;
    }
}
