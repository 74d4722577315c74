/*
 * Builds a Card from a type id and display name, adds styled text lines to its attributes, draws
 * its count over the base card and loads its preview from Assets.cardImages.
 */
package game2;

import com.dorverio.onepiece4.Graphics2;

public final class ServerLink extends Card {
    public ServerLink(byte className, short typeId, String serverName) {
        super((byte)5, typeId, typeId, serverName, (byte)0);
        this.order = 2;
        this.color = 1;
        this.displayName = serverName;
    }

    public final void addStyledLine(String text, byte color1, byte color2) {
        this.attributes.add(new ItemEntry(-1, 0, text, color1, color2));
    }

    public final void drawCard(Graphics2 g, int x, int y, int size) {
        super.drawCard(g, x, y, size);
        this.drawCount(g, x, y, size);
    }

    public final EntityHandle getPreview() {
        EntityHandle ref = null;
        try {
            // A load failure is printed and gives a null preview.
            ref = Assets.load(this.typeId, Assets.cardImages, (short)6000);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return ref;
    }

}
