/*
 * Shows a 160 by 150 popup over the scene with a fixed table of icons and three buttons: close
 * plus two choices. Each icon's frame comes from flags passed to setFlags, and the last icon
 * animates only while every supplied flag is nonzero. init must run first, because it builds the
 * layout table, the frame array and the buttons that the other methods read. The choice buttons
 * send choice 0 or 1 to the server, and close clears all popups.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.Screen;

public final class SideMenu extends PopupDialog {
    private int[][] layout;
    private int[] frameIndices;
    private TextSprite rightButton;
    private TextSprite leftButton;
    private boolean animated;

    public final void init() {
        this.panelWidth = 160;
        this.panelHeight = 150;
        this.panelX = Screen.centerX - this.panelWidth / 2;
        // Centred on the screen, then raised by half a button height.
        this.panelY = Screen.centerY - this.panelHeight / 2 - TextSprite.defaultHeight / 2;
        // Each row: icon id, frame count, x offset, y offset, anchor; the sixth value is not read here.
        this.layout = new int[][]{
                {50, 1, 0, -8, 33, -1},
                {51, 2, 0, -103, 3, 0},
                {52, 2, -12, -74, 3, 0},
                {53, 2, 4, -58, 3, 0},
                {54, 2, -30, -28, 3, 0},
                {55, 2, 30, -28, 3, 0},
                {56, 2, 10, -83, 3, 1},
                {57, 2, 22, -53, 3, 1},
                {58, 2, -19, -47, 3, 1},
                {59, 2, 0, -25, 3, 1},
                {60, 2, -18, -8, 3, 2},
                {61, 2, 21, -12, 3, 2},
                {62, 2, 0, -120, 3, 3},
                {63, 3, 0, -8, 33, -1}};

        this.items.clear();
        this.frameIndices = new int[this.layout.length];
        this.rightButton = new TextSprite(Strings.rightLabel, 0, this);
        this.leftButton = new TextSprite(Strings.leftLabel, 1, this);
        this.mainButton = new TextSprite(Strings.closeLabel, -1, this);
        // In touch mode the buttons get on-screen positions. Close sits in the panel's top-right
        // corner, 13 pixels in. The left and right buttons sit just below the panel on either side
        // of its centre, each placed half a button width plus 2 pixels from the centre. Otherwise
        // the buttons are only stored in the other set of references.
        if (GameCanvas.touchOnlyFlag) {
            this.mainButton.setup(this.panelX + this.panelWidth - 13, this.panelY + 13, MenuPanel.primaryMenu, "");
            this.items.add(this.mainButton);
            if (this.leftButton != null) {
                this.leftButton.setup(this.panelX + this.panelWidth / 2
                                - TextSprite.defaultWidth / 2 - 2,
                        this.panelY + this.panelHeight + TextSprite.defaultHeight,
                        null, this.leftButton.label);
                this.items.add(this.leftButton);
            }
            if (this.rightButton != null) {
                this.rightButton.setup(this.panelX + this.panelWidth / 2
                                + TextSprite.defaultWidth / 2 + 2,
                        this.panelY + this.panelHeight + TextSprite.defaultHeight,
                        null, this.rightButton.label);
                this.items.add(this.rightButton);
            }
            this.mainRefAlt = this.mainButton;
            this.leftRefAlt = this.leftButton;
            this.rightRef = this.rightButton;
        } else {
            this.rightRefAlt = this.rightButton;
            this.leftRef = this.leftButton;
            this.mainRef = this.mainButton;
        }
    }

    /**
     * btnId is the id each TextSprite was given in init: -1 for close, 0 for the right button, 1
     * for the left button.
     */
    public final void onPointerPress(int btnId, int cancel) {
        switch (btnId) {
            case -1:
                GameCanvas.clearPopups();
                return;
            case 0:
                ServerPacketSender.getInstance().sendMenuChoice((byte) 0);
                return;
            case 1:
                ServerPacketSender.getInstance().sendMenuChoice((byte) 1);
        }
    }

    public final void updateAndDraw(Canvas2 g) {
        GameCanvas.drawScene(g);
        // Despite its name, iconX is a vertical base, panelY + 140, to which each row's y offset
        // is added; each row's x offset is added to the panel's centre.
        int iconX = this.panelY + 140;
        int centerX = this.panelX + this.panelWidth / 2;
        drawBorder(g, this.panelX - 5, this.panelY, this.maxWidth + 10, this.panelHeight, this.maxWidth + 10);

        for (int i = 0; i < this.layout.length; i++) {
            ItemRef image = ImageLoader.loadIcon((short) this.layout[i][0], ImageLoader.sheetId, (short) 9000);
            if (i == this.layout.length - 1) {
                if (image == null || image.info == null) continue;
                if (this.animated) {
                    // The last row cycles through its 3 frames, advancing every 4 ticks: a counter
                    // of 9 gives 9 / 4 % 3 = 2.
                    int srcY = image.height / this.layout[i][1];
                    g.drawRegion(image.info, 0, GameCanvas.frameCounter / 4 % this.layout[i][1] * srcY, image.width, srcY, 0, centerX + this.layout[i][2], iconX + this.layout[i][3],
                            this.layout[i][4]);
                }
                continue;
            }
            if (image == null || image.info == null) continue;
            // Each image is a vertical strip of equal frames. A 40-pixel-tall image with 2 frames
            // has 20-pixel frames, and frame 1 starts at y 20.
            int srcY = image.height / this.layout[i][1];
            g.drawRegion(image.info, 0, this.frameIndices[i] * srcY, image.width, srcY, 0, centerX + this.layout[i][2], iconX + this.layout[i][3],
                    this.layout[i][4]);
        }

        GameCanvas.drawScene(g);
        TextSprite item;
        if (this.items != null) {
            for (int k = 0; k < this.items.size(); k++) {
                item = (TextSprite) this.items.get(k);
                item.render(g, item.posX, item.posY);
            }
        }
        super.drawContents(g);
    }

    public final void reset() {
        super.reset();
    }

    /**
     * A null or empty array changes nothing. Otherwise flag i sets the frame of row i + 1, so row
     * 0 keeps frame 0. Flag 12 lands on the last row, which takes its frame from the tick counter
     * instead. Flags past index 12 only count toward the all-set check.
     */
    public final void setFlags(byte[] flags) {
        if (flags == null || flags.length == 0) {
            return;
        }
        boolean allSet = true;
        for (int i = 0; i < flags.length; i++) {
            if (i + 1 < this.frameIndices.length)
                this.frameIndices[i + 1] = flags[i];
            if (flags[i] == 0) {
                allSet = false;
            }
        }
        this.animated = allSet;
    }
}
