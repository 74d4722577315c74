/*
 * Holds one list entry: a kind, an item index and two counts, plus a display label that is looked
 * up from the index according to the kind.
 */
package app.game;

public final class MenuItem {
    public byte kind;
    public short itemIndex;
    public short count;
    public short maxCount;
    public String label = "";
    public static String[] labelTable;

    public MenuItem(byte kind) {
        this.kind = kind;
    }

    /**
     * maxCount is capped at count. Kind 1 takes the label from Enemy's template name, and kind 2
     * from labelTable, which has nine entries, so the index must be 0 to 8; other kinds keep the
     * earlier label.
     */
    public final void setValues(short index, short count, short maxCount) {
        this.itemIndex = index;
        this.count = count;
        this.maxCount = maxCount;
        if (this.maxCount > this.count) {
            this.maxCount = this.count;
        }

        if (this.kind == 1) {
            this.label = Enemy.getTemplate((int) index).name;
        } else if (this.kind == 2) {
            this.label = labelTable[index];
        }

    }

    /**
     * Only kind 1 labels are looked up again.
     */
    public final void refreshLabel() {
        if (this.kind == 1) {
            this.label = Enemy.getTemplate((int) this.itemIndex).name;
        }

    }

    public static void clears() {
        labelTable = null;
    }

    public static void cinitclone() {
        labelTable = new String[]{"aa", "bb", "cc", "dd", "ee", "ff", "gg", "hh", "jj"};
    }

    static {
        Static.regClass(44);
        cinitclone();
    }
}
