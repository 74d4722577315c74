/*
 * Holds an id, a maximum and a count clamped to that maximum, plus a display label chosen by type.
 * Type 1 takes the name of the Monster part sprite for the id, type 2 indexes a static nine-entry
 * table, and any other type keeps its current label, which starts empty.
 */
package unnamed;

public final class DisplayInfo {
    public byte type;
    public short id;
    public short maxCount;
    public short count;
    public String label;
    public static String[] labels;

    public DisplayInfo(final byte type) {
        this.label = "";
        this.type = type;
    }

    public final void setValues(final short id, final short maxCount, final short count) {
        this.id = id;
        this.maxCount = maxCount;
        this.count = count;
        // The count is capped at the maximum, e.g. 8 of 5 becomes 5; values below zero are kept as
        // given.
        if (this.count > this.maxCount) {
            this.count = this.maxCount;
        }
        if (this.type == 1) {
            this.label = Monster.getPartSprite(id).name;
        }
        else if (this.type == 2) {
            // The id must be 0 to 8 or the array access throws, and the table is null after clears
            // until cinitclone runs again.
            this.label = DisplayInfo.labels[id];
        }
    }

    public final void refreshLabel() {
        if (this.type == 1) {
            this.label = Monster.getPartSprite(this.id).name;
        }
    }

    public static void clears() {
        DisplayInfo.labels = null;
    }

    static {
        Static.regClass(44);
        cinitclone();
    }

    public static void cinitclone() {
        DisplayInfo.labels = new String[] { "aa", "bb", "cc", "dd", "ee", "ff", "gg", "hh", "jj" };
    }
}
