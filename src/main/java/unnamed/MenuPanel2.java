/*
 * Shows a centered popup that draws a column of icons, each frame chosen from a level array, with
 * confirm, cancel and close buttons. init() builds the geometry, the icon table and the buttons;
 * setLevels() fills the frame indexes and the hasData flag, and drawPopup() reads both each frame.
 * Confirm and cancel send byte 0 or 1 through GamePacketSender, and close clears the screens.
 * init() must run before setLevels(), which writes into the array init() allocates.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.Screen;

public final class MenuPanel2 extends Popup {

    private int[][] layout;
    private int[] levels;
    private MenuItem confirmButton;
    private MenuItem cancelButton;
    /**
     * True only after setLevels received a non-empty array with no zero entries; it gates drawing
     * of the last, animated icon.
     */
    private boolean hasData = false;

    @Override
    public final void init() {
        width = 160;
        height = 150;
        left = Screen.centerX - width / 2;
        // The box is centered, then raised by half a default button height; e.g. centerY 160,
        // height 150 and button height 20 give top = 160 - 75 - 10 = 75.
        top = Screen.centerY - height / 2 - MenuItem.defaultHeight / 2;

        // icon id, frame count, x offset, y offset, anchor, extra
        this.layout =
                new int[][]{{50, 1, 0, -8, 33, -1}, {51, 2, 0, -103, 3, 0}, {52, 2, -12, -74, 3, 0},
                        {53, 2, 4, -58, 3, 0}, {54, 2, -30, -28, 3, 0}, {55, 2, 30, -28, 3, 0},
                        {56, 2, 10, -83, 3, 1}, {57, 2, 22, -53, 3, 1}, {58, 2, -19, -47, 3, 1},
                        {59, 2, 0, -25, 3, 1}, {60, 2, -18, -8, 3, 2}, {61, 2, 21, -12, 3, 2},
                        {62, 2, 0, -120, 3, 3}, {63, 3, 0, -8, 33, -1}};

        this.items.clear();

        // Sized to the layout so each row has a frame index; row 0 is never written by setLevels
        // and keeps frame 0, matching its single frame.
        this.levels = new int[this.layout.length];
        this.confirmButton = new MenuItem(Strings.confirmText, 0, this);
        this.cancelButton = new MenuItem(Strings.cancelText, 1, this);
        this.okButton = new MenuItem(Strings.closeText, -1, this);

        // With pointer input the buttons get screen positions and join items: close 13 pixels in
        // from the top-right corner, cancel just left and confirm just right of center, one button
        // height below the box. Without it they are only registered as key actions.
        if (PirateWarCanvas.hasPointerEvents) {
            this.okButton.setAnchorLabel(this.left + this.width - 13, this.top + 13, MenuPanel.headerFont, "");
            this.items.add(this.okButton);

            if (this.cancelButton != null) {
                this.cancelButton.setAnchorLabel(this.left + this.width / 2 - MenuItem.defaultWidth / 2 - 2, this.top + this.height + MenuItem.defaultHeight,  null, this.cancelButton.label);
                this.items.add(this.cancelButton);
            }
            if (this.confirmButton != null) {
                this.confirmButton.setAnchorLabel(this.left + this.width / 2 + MenuItem.defaultWidth / 2 + 2, this.top + this.height + MenuItem.defaultHeight, null, this.confirmButton.label);
                this.items.add(this.confirmButton);
            }
            this.touchOkButton = this.okButton;
            this.touchCancelButton = this.cancelButton;
            this.touchConfirmButton = this.confirmButton;
        } else {
            this.keyConfirmButton = this.confirmButton;
            this.keyCancelButton = this.cancelButton;
            this.keyOkButton = this.okButton;
        }
    }

    @Override
    public final void handleAction(int index, int itemId) {
        // The index is the action id given to each MenuItem: -1 close, 0 confirm, 1 cancel; any
        // other id does nothing.
        switch (index) {
            case -1: {
                PirateWarCanvas.clearScreens();
                break;
            }
            case 0: {
                GamePacketSender.getInstance().sendByteI((byte) 0);
                break;
            }
            case 1: {
                GamePacketSender.getInstance().sendByteI((byte) 1);
                break;
            }
        }

    }

    @Override
    public final void drawPopup(Graphics2 g) {


        int index;

        PirateWarCanvas.centerCanvasView(g);

        // Layout offsets are measured from this origin at the horizontal center, 140 pixels below
        // top; e.g. row {51, 2, 0, -103, ...} lands at the center, 37 pixels below top.
        int offY = this.top + 140;
        int offX = this.left + this.width / 2;

        drawPanel(g, this.left - 5, top, maxWidth + 10, height, maxWidth + 10);

        PositionRef iconSet = null;
        for (index = 0; index < this.layout.length; ++index) {

            iconSet = Assets2.getIcon((short) layout[index][0], Assets2.iconSet, (short)9000);

            // Icons that fail to load are skipped. The last row is animated and drawn only when
            // hasData is true; its frame is frameCounter / 4 modulo its frame count, so each frame
            // holds for four counter steps.
            if (index == this.layout.length - 1) {

                if (iconSet != null && iconSet.item != null && hasData) {
                    // Frames are stacked vertically, so one frame's height is the image height
                    // divided by the frame count; e.g. height 90 with 3 frames gives 30, and
                    // frameCounter 20 gives 20 / 4 % 3 = 2, drawing from y 60.
                    int clip = iconSet.tileY / layout[index][1];
                    g.drawRegion(iconSet.item, 0, PirateWarCanvas.frameCounter / 4 %
                            layout[index][1] * clip, iconSet.tileX, clip,
                            0, offX + layout[index][2], offY + layout[index][3],
                            layout[index][4]);
                }
            } else if (iconSet != null && iconSet.item != null) {
                // Other rows take their frame from levels[index], the frame's top being frame
                // height times that level.
                int clip = iconSet.tileY / layout[index][1];
                g.drawRegion(iconSet.item, 0, clip * this.levels[index], iconSet.tileX, clip, 0,
                        offX + layout[index][2], offY + layout[index][3], layout[index][4]);
            }
        }

        PirateWarCanvas.centerCanvasView(g);
        MenuItem item;

        if (this.items != null) {
            for (index = 0; index < this.items.size(); ++index) {
                item = (MenuItem) this.items.get(index);
                item.render(g, item.anchorX, item.anchorY);
            }
        }
        super.drawButtons(g);
    }

    public final void update() {
        super.update();
    }

    public final void setLevels(byte[] levels) {

        // input[i] goes to levels[i + 1], so the data is shifted by one and entries past the
        // layout's end are dropped. hasData is recomputed only for a non-null, non-empty input and
        // becomes false if any entry is 0; e.g. {1, 0, 2} sets levels 1 to 3 to 1, 0, 2 and
        // hasData false.
        boolean isData = true;

        if (levels != null && levels.length != 0) {

            for (int index = 0; index < levels.length; ++index) {

                if (index + 1 < this.levels.length) {
                    this.levels[index + 1] = (int) levels[index];
                }

                if (levels[index] == 0) {

                    isData = false;
                }
            }

            hasData = isData;
        }
    }
}
