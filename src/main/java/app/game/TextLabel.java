/*
 * Holds a text string with its style byte, frame count and x/y offsets. The static defaultOffset
 * is set to -100 when the class loads and reset to 0 by clears().
 */
package app.game;

public final class TextLabel {
    public String label;
    public byte style;
    /**
     * Starts at -1 until the constructor assigns it.
     */
    public byte frameCount = (byte)-1;
    public int offsetX;
    public int offsetY;
    public static byte defaultOffset;

    static {
        Static.regClass(11);
        cinitclone();
    }

    public static void cinitclone() {
        defaultOffset = (byte)-100;
    }

    public TextLabel(int offsetX, int offsetY, String label, byte style, byte frameCount) {
        this.label = label;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.style = style;
        this.frameCount = frameCount;
    }

    public static void clears() {
        defaultOffset = (byte)0;
    }
}
