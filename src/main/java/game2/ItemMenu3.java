package game2;

import com.dorverio.onepiece4.GameConfig;
import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;
import game2.com.dorverio.onepiece.Ui;

/**
 * Settings dialog with three focus rows plus the confirm button: mode (spacing 0), item toggles
 * (1), footer flag (2) and confirm (3).
 */
public final class ItemMenu3 extends Dialog {

    private int rowHeight6;
    private int modeIndex = 0;
    private int modeFlag = 0;
    public static short[][] itemSlots;
    private int labelWidth;
    private int hintWidth2;
    private int cursor = 0;
    private Actor button;

    static {
        Static.regClass(25);
        cinitclone();
    }

    @Override
    public final void onMouseDown(int code, int b){
		switch (code) {
            case 9: {
                this.closing = true;
                // Mode 0 forces defaultMode 1 and moves autoMode off 2; mode 1 is the mirror; any
                // other index disables both with -1.
                if (this.modeIndex == 0){
                    Player.defaultMode = 1;
                    if (Player.autoMode == 2){
                        Player.autoMode = 1;
                    }
                } else if (this.modeIndex == 1) {
                    Player.defaultMode = 2;
                    if (Player.autoMode == 1){
                        Player.autoMode = 2;
                    }
                } else {
                    Player.defaultMode = Player.autoMode = -1;
                }
                // Player.mode becomes 1 if at least one slot is still enabled (second entry 1),
                // else 0; with no slots it is left unchanged.
                if (itemSlots != null) {
                    Player.mode = 0;
                    for (int i = 0; i < itemSlots.length; ++i) {
                        if (itemSlots[i][1] == 1) {
                            Player.mode = 1;
                        }
                    }
                }
                // modeFlag holds only 0 or 1, so the byte cast loses nothing.
                Player.level4 = (byte) this.modeFlag;
                Rewards.applySettings();
                break;
            }
        }
    }

    @Override
    public final void initialize() {
        this.font = Ui.font;
        this.reset();
        this.items = new ObjectList();
        // The confirm button reports code 9 back to onMouseDown.
        this.button = new Actor(Texts.confirmLabel, 9, this);
        this.items.add(this.button);
        // Width is capped at 180 even on wider panels.
        this.width = GameConfig.panelMaxWidth;
        if (this.width > 180) {
            this.width = 180;
        }
        this.maxWidth = this.width;
        // currentWidth starts at 5 and is widened by grow() while showing, which animates the
        // frame open.
        this.currentWidth = 5;
        this.rowHeight6 = 28;
        this.rowHeight = 24;
        this.height = 160;
        int n = 0;
        // Holds at most ten codes; more than ten qualifying entries in pendingAttacks would
        // overflow this array.
        short[] itemIds = new short[10];
        for (int i = 0; i < Player.pendingAttacks.size(); ++i) {
            final Equipment card;
            // Only entries with rank >= 0 and kind3 == 2 become toggleable slots.
            if ((card = (Equipment)Player.pendingAttacks.get(i)).rank >= 0 && card.kind3 == 2) {
                itemIds[n] = card.itemCode;
                ++n;
            }
        }
        // With no qualifying entries itemSlots is left as it was, so clears() must have reset it
        // or an earlier list shows again.
        if (n > 0) {
            ItemMenu3.itemSlots = new short[n][];
            for (int i = 0; i < ItemMenu3.itemSlots.length; ++i) {
                ItemMenu3.itemSlots[i] = new short[2];
                ItemMenu3.itemSlots[i][0] = itemIds[i];
                // Every slot starts enabled (1); toggling flips it to 0.
                ItemMenu3.itemSlots[i][1] = 1;
            }
        }
        // Slots sit three to a row, so more than three adds one row height; seven or more would
        // still add only one.
        if (n > 3) {
            this.height += this.rowHeight6;
        }
        this.left = GameConfig.centerX - this.width / 2;
        // Centered, shifted up 5 pixels.
        this.top = GameConfig.centerY - this.height / 2 - 5;
        this.cursor = 0;
        this.modeFlag = Player.level4;
        this.labelWidth = this.font.stringWidth(Texts.modeLabel);
        this.hintWidth2 = this.font.stringWidth(Texts.itemsLabel);

        // -2 is passed as is to the base layout.
        layoutItems(-2, false);
    }
    
	@Override
    public final void update(Graphics2 g) {
        GameCanvas.clipToScreen(g);
        final int top = this.top;
        
        int x = this.left + 15;

        PanelRenderer.drawFrame(g, GameConfig.centerX - this.currentWidth / 2, top, this.currentWidth, this.height);
        
        // Fills a full-height column as wide as the animated frame, centered on screen.
        g.fillRect(GameConfig.centerX - this.currentWidth / 2, 0, this.currentWidth, GameConfig.screenHeight);

        int y = top + 12;
        g.setColor(-805042);
        g.fillRoundRect(this.left + 10, y, this.width - 20, 16, 4, 4);
        PanelRenderer.drawText(g, Texts.headerText, this.left + this.width / 2, (y += 3), 2, 6, 5);

        int rows;
        if (ItemMenu3.itemSlots == null) {
            rows = 0;
        } else {
            // Extra rows beyond the first: (n - 1) / 3, so 1..3 slots give 0, 4..6 give 1.
            rows = (ItemMenu3.itemSlots.length - 1) / 3;
        }
        
        y += this.rowHeight6;
        // Highlights the focused row; spacing 3 is the button, which draws its own hover state.
        if (GameCanvas.canShowMenu() && this.spacing < 3) {
            int bgHeight = this.rowHeight6;
            int bgY = y - this.rowHeight6 / 4 - 1 + this.spacing * this.rowHeight6;
            // The item row spans every slot row.
            if (this.spacing == 1) {
                bgHeight = this.rowHeight6 * (rows + 1);
            }
            if (this.spacing == 2) {
                // The footer row sits below all extra item rows.
                bgY = y - this.rowHeight6 / 4 - 1 + (this.spacing + rows) * this.rowHeight6;
            }
            this.drawPanelBackground(g, this.left, bgY, this.width, bgHeight);
        }
        Ui.labels.drawString(g, Texts.modeLabel, x, y, 0);

        PanelRenderer.drawText(g, 
        		new StringBuffer(" ").append(Texts.modeNames[this.modeIndex]).toString(), 
                x + this.labelWidth, y, 0, (byte) 0, (byte) 7);

        y += this.rowHeight6;
        Ui.labels.drawString(g, Texts.itemsLabel, x, y, 0);
        if (ItemMenu3.itemSlots != null) {
            for (int j = 0; j < ItemMenu3.itemSlots.length; ++j) {
                final Card data = Equipment.findById(ItemMenu3.itemSlots[j][0]);
                // Columns are rowHeight + 8 apart: with rowHeight 24, slot 4 is in column 1 at
                // offset 32 and on row 1.
                final int column = x + this.hintWidth2 + this.rowHeight / 2 + (this.rowHeight + 8) * (j % 3);
                final int row = y + this.rowHeight / 4 + j / 3 * this.rowHeight6;
                // Keyboard cursor frame: a white outer rectangle then a black inner one, one pixel
                // in.
                if (this.spacing == 1 && this.cursor == j) {
                    g.setColor(-1);
                    final int outerX = column - this.rowHeight6 / 2 - 1;
                    final int outerY = row - this.rowHeight6 / 2 - 1;
                    final int outerSize = this.rowHeight6;
                    g.drawRect(outerX, outerY, outerSize + 1, outerSize);
                    g.setColor(0);
                    final int innerX = column - this.rowHeight6 / 2;
                    final int innerY = row - this.rowHeight6 / 2;
                    final int innerSize = this.rowHeight6 - 2;
                    g.drawRect(innerX, innerY, innerSize + 1, innerSize);
                }
                Equipment.drawIconById(g, column, row, data.typeId, data.kind);
                // A marker overlays disabled slots.
                if (ItemMenu3.itemSlots[j][1] == 0) {
                    PanelRenderer.markerSprite.draw(0, column, row, 0, 3, g);
                }
            }
        } else {
            Ui.hints.drawString(g, new StringBuffer(" ").append(Texts.emptyText).toString(), x + this.hintWidth2, y, 0);
        }
        // Skips every item row so the footer follows the last row.
        y += this.rowHeight6 * (rows + 1);
        g.drawImage(PanelRenderer.cursorImage, x + 5, y + 5, 3);
        
        // Check mark drawn over the cursor image when the flag is on.
        if (this.modeFlag == 1) {
            PanelRenderer.checkSprite.draw(2, x + 5, y + 5, 0, 3, g);
        }
        
        Ui.labels.drawString(g, Texts.footerText, x + 15, y, 0);
        this.drawHint(g);
        
        if (this.items != null) {
            for (int k = 0; k < this.items.size(); ++k) {
                final Actor label;
                (label = (Actor) this.items.get(k)).update(g, label.anchorX, label.anchorY);
            }
        }
    }
    
    public final void drawPanelBackground(Graphics2 g, int x, int y, int w, int h) {
        g.setColor(-2458);
        g.fillBox(x + this.padding, y, w - (this.padding << 1), h);
    }

    @Override
    public final void onShow() {
        tickHint();
        
        // While closing only shrink runs; input is ignored.
        if (this.closing) {
            this.shrink();
            return;
        }
        
        this.grow();
        
        if (GameCanvas.canShowMenu()) {
            this.handleKeyButtons();
        }
        
        this.handleClick();
        
        // Keyboard focus on row 3 hovers the confirm button.
        if (GameCanvas.canShowMenu()) {
            if (this.spacing == 3) {
                this.button.hovered = true;
            }
            else {
            	this.button.hovered = false;
            }
        }
    }

    public final void handleKeyButtons() {
        
        // Groups 1 and 3 move focus between rows, clamped to 0..3; 0 and 2 change the value in the
        // focused row. Each key is released so one press acts once.
        if (GameCanvas.isActionGroupHeld(1)) {
        	if (this.spacing > 0) {
                --this.spacing;
            }
        	GameCanvas.releaseActionGroup(1);
        } else if (GameCanvas.isActionGroupHeld(3)) {
        	if (this.spacing < 3) {
                ++this.spacing;
            }
        	GameCanvas.releaseActionGroup(3);
        } else if (GameCanvas.isActionGroupHeld(0)) {
            this.moveSelection(-1);
            GameCanvas.releaseActionGroup(0);
        } else if (GameCanvas.isActionGroupHeld(2)) {
            this.moveSelection(1);
            GameCanvas.releaseActionGroup(2);
        } else if (GameCanvas.keyDown[5]) {
            GameCanvas.clearKey(5);
            if (this.spacing == 1) {
                if (ItemMenu3.itemSlots != null) {
                    // Toggles the slot under the cursor; the hint text is picked by the new state
                    // via index 3 plus 0 or 1.
                    if (ItemMenu3.itemSlots[this.cursor][1] == 0) {
                        ItemMenu3.itemSlots[this.cursor][1] = 1;
                    }
                    else {
                        ItemMenu3.itemSlots[this.cursor][1] = 0;
                    }
                    final Card data;
                    if ((data = Equipment.findById(ItemMenu3.itemSlots[this.cursor][0])) != null) {
                        this.setHint(new StringBuffer(String.valueOf(Texts.modeMessages[3 + ItemMenu3.itemSlots[this.cursor][1]])).append(data.name).toString());
                    }
                }
            }
            else if (this.spacing == 3 && this.items != null && this.selectedIndex < this.items.size()) {
                ((Actor) this.items.get(this.selectedIndex)).activate();
            }
        }
        this.updateSelection();
    }
    
    private void moveSelection(int direction) {
        // Keyboard mode changes clamp at both ends, unlike taps which wrap.
        if (this.spacing == 0) {
            this.modeIndex += direction;
            if (this.modeIndex < 0) {
                this.modeIndex = 0;
            }
            if (this.modeIndex >= Texts.modeNames.length) {
                this.modeIndex = Texts.modeNames.length - 1;
            }
            String hintMessage = Texts.modeMessages[this.modeIndex];
            if (this.modeIndex == 1) {
                Equipment card;
                // Reads the first pending attack unguarded; an empty list fails here.
                if ((card = (Equipment)Player.pendingAttacks.get(0)) != null) {
                    hintMessage = new StringBuffer(String.valueOf(hintMessage)).append(card.name).toString();
                }
            }
            this.setHint(hintMessage);
        }
        else if (this.spacing == 1) {
            if (ItemMenu3.itemSlots != null) {
                this.cursor += direction;
                if (this.cursor < 0) {
                    this.cursor = 0;
                }
                if (this.cursor >= ItemMenu3.itemSlots.length) {
                    this.cursor = ItemMenu3.itemSlots.length - 1;
                }
            }
        }
        else if (this.spacing == 2) {
            // Left and right both just flip the flag.
            if (this.modeFlag == 0) {
                this.modeFlag = 1;
            }
            else {
                this.modeFlag = 0;
            }
            this.setHint(Texts.toggleText);
        }
    }

    @Override
	public final void handleClick() {
		final int top = this.top;
        final int absLeft = this.left + 15;
        // Tap regions mirror update's layout: the mode row first, then item rows, then the footer
        // row.
        final int absTop = top + 15 + this.rowHeight - this.rowHeight / 4;
        if (GameCanvas.tapped) {
        	if (GameCanvas.isPointInRect(absLeft + 10, absTop, this.width, this.rowHeight6)) {
                // Each tap on the mode row cycles to the next mode, wrapping to 0.
                ++this.modeIndex;
                if (this.modeIndex >= Texts.modeNames.length) {
                    this.modeIndex = 0;
                }
                String hintMessage = Texts.modeMessages[this.modeIndex];
                // Clearing tapped keeps later regions and the base handler from acting on the same
                // tap.
                GameCanvas.tapped = false;
                if (this.modeIndex == 1) {
                    Equipment card;
                    if ((card = (Equipment)Player.pendingAttacks.get(0)) != null) {
                        hintMessage = new StringBuffer(String.valueOf(hintMessage)).append(card.name).toString();
                    }
                }
                this.setHint(hintMessage);
            }
            int rows;
            if (ItemMenu3.itemSlots == null) {
                rows = 0;
            }
            else {
                rows = (ItemMenu3.itemSlots.length - 1) / 3;
            }
            final int absListHeight = (rows + 1) * this.rowHeight6;
            // Hit boxes are rowHeight6 + 8 wide, starting 4 pixels left of the icon column.
            if (GameCanvas.isPointInRect(absLeft + 10, absTop + this.rowHeight6, this.width, absListHeight) && ItemMenu3.itemSlots != null) {
                for (int i = 0; i < ItemMenu3.itemSlots.length; ++i) {
                    if (GameCanvas.isPointInRect(absLeft + this.hintWidth2 + (this.rowHeight + 8) * (i % 3) - 4, 
				                    		  absTop + this.rowHeight6 - this.rowHeight / 4 + i / 3 * this.rowHeight6, 
				                    		  this.rowHeight6 + 8, this.rowHeight6) ) {
                        if (ItemMenu3.itemSlots[i][1] == 0) {
                            ItemMenu3.itemSlots[i][1] = 1;
                        }
                        else {
                            ItemMenu3.itemSlots[i][1] = 0;
                        }
                        final Card card2;
                        if ((card2 = Equipment.findById(ItemMenu3.itemSlots[i][0])) != null) {
                            this.setHint(new StringBuffer(String.valueOf(Texts.modeMessages[3 + ItemMenu3.itemSlots[i][1]])).append(card2.name).toString());
                        }
                    }
                }
                GameCanvas.tapped = false;
            }
            // The footer row lies directly below the list height worked out above.
            if (GameCanvas.isPointInRect(absLeft, absTop + this.rowHeight6 + absListHeight, this.width, this.rowHeight6)) {
                if (this.modeFlag == 0) {
                    this.modeFlag = 1;
                }
                else {
                    this.modeFlag = 0;
                }
                this.setHint(Texts.toggleText);
                GameCanvas.tapped = false;
            }
        }
        // The base handler then sees any tap not consumed here.
        super.handleClick();
    }

    public static void cinitclone() {}
    
    /**
     * Drops the shared slot list so the next initialize starts empty.
     */
    public static void clears() {
    	itemSlots = null;
    }

}
