/*
 * A text-holding item of kind 5 with tag 2: addColoredLine appends TextLabel lines, draw adds the
 * level on top of the base drawing, and getDisplay loads the icon for iconId.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;

public final class ChatTab extends Item {
    public ChatTab(byte iconId, short labelId, String label) {
        super((byte) 5, labelId, labelId, label, (byte) 0);
        this.tag = (byte) 2;
        this.colorCode = (byte) 1;
        this.label = label;
    }

    public final void addColoredLine(String text, byte color, byte style) {
        this.lines.add(new TextLabel(-1, 0, text, color, style));
    }

    public final void draw(Canvas2 g, int x, int y, int flags) {
        super.draw(g, x, y, flags);
        drawLevel(g, x, y, flags);
    }

    /**
     * Returns null when loading throws.
     */
    public final IconData getDisplay() {
        IconData bmp = null;
        try {
            bmp = ImageLoader.load(this.iconId, ImageLoader.fallback, (short) 6000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmp;
    }
}
