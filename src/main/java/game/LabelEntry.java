/*
 * Holds one labelled entry and, at construction, how far its label overflows the space it gets on
 * screen, along with four shared byte state constants that clears can zero.
 */
package game;

import com.dorverio.onepiece2.Fonts;
import com.dorverio.onepiece2.Screen;

public final class LabelEntry {
    public String name;
    public String label;
    public int amount;
    public int kind;
    public int textWidth;
    public short flags;
    public byte slot = -1;
    public static byte UNSET = -1;
    public static byte IDLE = 0;
    public static byte ACTIVE = 1;
    public static byte DONE = 2;
    static {
        Static.regClass(3);
        cinitclone();
    }

    public LabelEntry(String name, String label, int kind, int amount, short flags, byte slot) {
        this.name = name;
        this.label = label;
        this.amount = amount;
        this.kind = kind;
        this.flags = flags;
        this.slot = slot;
        // textWidth is the label width minus (min(260, screen width) - 130), plus 30 when
        // positive: on a 240-wide screen a 150 px label gives 150 - 110 + 30 = 70, while a 100 px
        // label stays at -10.
        int min = 260 > Screen.logicalWidth ? Screen.logicalWidth : 260;
        this.textWidth = Fonts.normal.stringWidth(label);
        this.textWidth -= min - 130;
        if (this.textWidth > 0) {
            this.textWidth += 30;
        }
    }

    public LabelEntry() {
    }

    public static void cinitclone() {
        UNSET = (byte) -1;
        IDLE = (byte) 0;
        ACTIVE = (byte) 1;
        DONE = (byte) 2;
    }

    public static void clears() {
        UNSET = (byte) 0;
        IDLE = (byte) 0;
        ACTIVE = (byte) 0;
        DONE = (byte) 0;
    }
}
