/*
 * Holds a value and its limits together with display text chosen by kind. Kind 1 takes the label
 * of a Monster slot sprite, kind 2 takes an entry from the static names table, and other kinds
 * keep empty text.
 */
package game2;

public final class LabelEntry {

    public byte kind;
    public short value;
    public short extra;
    public short limit;
    public String text = "";
    public static String[] names;

    public LabelEntry(byte kind) {
        this.kind = kind;
    }

    /**
     * limit is capped at extra. For kind 2, value must lie in 0..names.length-1 or the lookup
     * throws.
     */
    public void setValues(short value, short extra, short limit) {
        this.value = value;
        this.extra = extra;
        this.limit = limit;
        if (this.limit > this.extra) {
            this.limit = this.extra;
        }
        if (this.kind == 1) {
            this.text = Monster.getSlotSprite((int) value).label;
            return;
        }
        if (this.kind == 2) {
            this.text = names[value];
        }
    }

    public void refreshText() {
        if (this.kind == 1) {
            this.text = Monster.getSlotSprite((int) this.value).label;
        }
    }

    public static void clears() {
        names = null;
    }

    static {
        Static.regClass(44);
        cinitclone();
    }

    public static void cinitclone() {
        names = new String[]{"aa", "bb", "cc", "dd", "ee", "ff", "gg", "hh", "jj"};
    }
}
