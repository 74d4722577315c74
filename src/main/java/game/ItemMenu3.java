package game;

import com.dorverio.onepiece2.Screen;
import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Fonts;

/**
 * Settings dialog with three focus rows plus the confirm button: mode (spacing 0), item toggles
 * (1), footer flag (2) and confirm (3).
 */
public final class ItemMenu3 extends MessageDialog {

    private int rowHeight6;
    private int modeIndex = 0;
    private int modeFlag = 0;
    public static short[][] partySlots;
    private int labelWidth;
    private int hintWidth2;
    private int cursor = 0;
    private Widget button;

    static {
        Static.regClass(25);
        cinitclone();
    }

        public final void onScroll(int code, int b){
		switch (code) {
            case 9: {
                this.closing = true;
                // Mode 0 forces defaultMode 1 and moves autoMode off 2; mode 1 is the mirror; any
                // other index disables both with -1.
                if (this.modeIndex == 0){
                    Player.attackLevel = 1;
                    if (Player.autoAttack == 2){
                        Player.autoAttack = 1;
                    }
                } else if (this.modeIndex == 1) {
                    Player.attackLevel = 2;
                    if (Player.autoAttack == 1){
                        Player.autoAttack = 2;
                    }
                } else {
                    Player.attackLevel = Player.autoAttack = -1;
                }
                // Player.autoTakePet becomes 1 if at least one slot is still enabled (second entry 1),
                // else 0; with no slots it is left unchanged.
                if (partySlots != null) {
                    Player.autoTakePet = 0;
                    for (int i = 0; i < partySlots.length; ++i) {
                        if (partySlots[i][1] == 1) {
                            Player.autoTakePet = 1;
                        }
                    }
                }
                // modeFlag holds only 0 or 1, so the byte cast loses nothing.
                Player.autoRevive = (byte) this.modeFlag;
                DataFiles.save();
                break;
            }
        }
    }

        public final void init() {
        this.font = Fonts.normal;
        this.reset();
        this.items = new ActorList();
        // The confirm button reports code 9 back to onMouseDown.
        this.button = new Widget(Strings.confirm, 9, this);
        this.items.add(this.button);
        // Width is capped at 180 even on wider panels.
        this.width = Screen.logicalWidth;
        if (this.width > 180) {
            this.width = 180;
        }
        this.targetWidth = this.width;
        // currentWidth starts at 5 and is widened by grow() while showing, which animates the
        // frame open.
        this.panelWidth = 5;
        this.rowHeight6 = 28;
        this.itemHeight = 24;
        this.height = 160;
        int n = 0;
        // Sized to the whole list, so every qualifying entry in pendingAttacks fits.
        short[] itemIds = new short[Player.listA.size()];
        for (int i = 0; i < Player.listA.size(); ++i) {
            final Item2 card;
            // Only entries with rank >= 0 and kind3 == 2 become toggleable slots.
            if ((card = (Item2)Player.listA.get(i)).maxLevel >= 0 && card.type2 == 2) {
                itemIds[n] = card.typeId;
                ++n;
            }
        }
        // With no qualifying entries partySlots is left as it was, so clears() must have reset it
        // or an earlier list shows again.
        if (n > 0) {
            ItemMenu3.partySlots = new short[n][];
            for (int i = 0; i < ItemMenu3.partySlots.length; ++i) {
                ItemMenu3.partySlots[i] = new short[2];
                ItemMenu3.partySlots[i][0] = itemIds[i];
                // Every slot starts enabled (1); toggling flips it to 0.
                ItemMenu3.partySlots[i][1] = 1;
            }
        }
        // Slots sit three to a row, so more than three adds one row height; seven or more would
        // still add only one.
        if (n > 3) {
            this.height += this.rowHeight6;
        }
        this.posX = Screen.halfWidth - this.width / 2;
        // Centered, shifted up 5 pixels.
        this.posY = Screen.halfHeight - this.height / 2 - 5;
        this.cursor = 0;
        if (Player.attackLevel == 2) {
            this.modeIndex = 1;
        } else if (Player.attackLevel == -1) {
            this.modeIndex = Strings.skillOptions.length - 1;
        } else {
            this.modeIndex = 0;
        }
        this.modeFlag = Player.autoRevive;
        this.labelWidth = this.font.stringWidth(Strings.modeLabel);
        this.hintWidth2 = this.font.stringWidth(Strings.itemsLabel);

        // -2 is passed as is to the base layout.
        layoutItems(-2, false);
    }
    
	    public final void update(Canvas2 g) {
        GameState.translateGraphics(g);
        final int top = this.posY;
        
        int x = this.posX + 15;

        PanelSkin.drawScrollFrame(g, Screen.halfWidth - this.panelWidth / 2, top, this.panelWidth, this.height);
        
        // Clips to a full-height column as wide as the animated frame, centered on screen.
        g.setClip(Screen.halfWidth - this.panelWidth / 2, 0, this.panelWidth, Screen.logicalHeight);

        int y = top + 12;
        g.setColor(-805042);
        g.fillRoundRect(this.posX + 10, y, this.width - 20, 16, 4, 4);
        PanelSkin.drawGlowText(g, Strings.autoAttack, this.posX + this.width / 2, (y += 3), 2, 6, 5);

        int rows;
        if (ItemMenu3.partySlots == null) {
            rows = 0;
        } else {
            // Extra rows beyond the first: (n - 1) / 3, so 1..3 slots give 0, 4..6 give 1.
            rows = (ItemMenu3.partySlots.length - 1) / 3;
        }
        
        y += this.rowHeight6;
        // Highlights the focused row; spacing 3 is the button, which draws its own hover state.
        if (GameState.isTouchAllowed() && this.cursorX < 3) {
            int bgHeight = this.rowHeight6;
            int bgY = y - this.rowHeight6 / 4 - 1 + this.cursorX * this.rowHeight6;
            // The item row spans every slot row.
            if (this.cursorX == 1) {
                bgHeight = this.rowHeight6 * (rows + 1);
            }
            if (this.cursorX == 2) {
                // The footer row sits below all extra item rows.
                bgY = y - this.rowHeight6 / 4 - 1 + (this.cursorX + rows) * this.rowHeight6;
            }
            this.drawBackdrop(g, this.posX, bgY, this.width, bgHeight);
        }
        Fonts.normal.drawString(g, Strings.modeLabel, x, y, 0);

        PanelSkin.drawOutlinedText(g, 
        		new StringBuffer(" ").append(Strings.skillOptions[this.modeIndex]).toString(), 
                x + this.labelWidth, y, 0, (byte) 0, (byte) 7);

        y += this.rowHeight6;
        Fonts.normal.drawString(g, Strings.itemsLabel, x, y, 0);
        if (ItemMenu3.partySlots != null) {
            for (int j = 0; j < ItemMenu3.partySlots.length; ++j) {
                final Item2 data = Item2.findById(ItemMenu3.partySlots[j][0]);
                // Columns are rowHeight + 8 apart: with rowHeight 24, slot 4 is in column 1 at
                // offset 32 and on row 1.
                final int column = x + this.hintWidth2 + this.itemHeight / 2 + (this.itemHeight + 8) * (j % 3);
                final int row = y + this.itemHeight / 4 + j / 3 * this.rowHeight6;
                // Keyboard cursor frame: a white outer rectangle then a black inner one, one pixel
                // in.
                if (this.cursorX == 1 && this.cursor == j) {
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
                Item2.drawIconById(g, column, row, data.typeId, data.kind);
                // A marker overlays disabled slots.
                if (ItemMenu3.partySlots[j][1] == 0) {
                    PanelSkin.markerSprite.drawFrame(0, column, row, 0, 3, g);
                }
            }
        } else {
            Fonts.small.drawString(g, new StringBuffer(" ").append(Strings.emptyText).toString(), x + this.hintWidth2, y, 0);
        }
        // Skips every item row so the footer follows the last row.
        y += this.rowHeight6 * (rows + 1);
        g.drawImage(PanelSkin.cursorImage, x + 5, y + 5, 3);
        
        // Check mark drawn over the cursor image when the flag is on.
        if (this.modeFlag == 1) {
            PanelSkin.checkMark.drawFrame(2, x + 5, y + 5, 0, 3, g);
        }
        
        Fonts.normal.drawString(g, Strings.footerText, x + 15, y, 0);
        this.paintHint(g);
        
        if (this.items != null) {
            for (int k = 0; k < this.items.size(); ++k) {
                final Widget label;
                (label = (Widget) this.items.get(k)).render(g, label.posX, label.posY);
            }
        }
    }
    
    public final void drawBackdrop(Canvas2 g, int x, int y, int w, int h) {
        g.setColor(-2458);
        g.fillRect(x + this.borderSize, y, w - (this.borderSize << 1), h);
    }

        public final void onTick() {
        tickHint();
        
        // While closing only shrink runs; input is ignored.
        if (this.closing) {
            this.shrink();
            return;
        }
        
        this.grow();
        
        if (GameState.isTouchAllowed()) {
            this.handleLeftInput();
        }
        
        this.updateButtons();
        
        // Keyboard focus on row 3 hovers the confirm button.
        if (GameState.isTouchAllowed()) {
            if (this.cursorX == 3) {
                this.button.hovered = true;
            }
            else {
            	this.button.hovered = false;
            }
        }
    }

    public final void handleLeftInput() {
        
        // Groups 1 and 3 move focus between rows, clamped to 0..3; 0 and 2 change the value in the
        // focused row. Each key is released so one press acts once.
        if (GameState.isActionHeld(1)) {
        	if (this.cursorX > 0) {
                --this.cursorX;
            }
        	GameState.clearActionKeys(1);
        } else if (GameState.isActionHeld(3)) {
        	if (this.cursorX < 3) {
                ++this.cursorX;
            }
        	GameState.clearActionKeys(3);
        } else if (GameState.isActionHeld(0)) {
            this.moveSelection(-1);
            GameState.clearActionKeys(0);
        } else if (GameState.isActionHeld(2)) {
            this.moveSelection(1);
            GameState.clearActionKeys(2);
        } else if (GameState.keyHeld[5]) {
            GameState.clearHeldKey(5);
            if (this.cursorX == 1) {
                if (ItemMenu3.partySlots != null) {
                    // Toggles the slot under the cursor; the hint text is picked by the new state
                    // via index 3 plus 0 or 1.
                    if (ItemMenu3.partySlots[this.cursor][1] == 0) {
                        ItemMenu3.partySlots[this.cursor][1] = 1;
                    }
                    else {
                        ItemMenu3.partySlots[this.cursor][1] = 0;
                    }
                    final Item2 data;
                    if ((data = Item2.findById(ItemMenu3.partySlots[this.cursor][0])) != null) {
                        this.setHint(new StringBuffer(String.valueOf(Strings.autoFightOptions[3 + ItemMenu3.partySlots[this.cursor][1]])).append(data.name).toString());
                    }
                }
            }
            else if (this.cursorX == 3 && this.items != null && this.selectedIndex < this.items.size()) {
                ((Widget) this.items.get(this.selectedIndex)).onClick();
            }
        }
        this.handleLowerLeftInput();
    }
    
    private void moveSelection(int direction) {
        // Keyboard mode changes clamp at both ends, unlike taps which wrap.
        if (this.cursorX == 0) {
            this.modeIndex += direction;
            if (this.modeIndex < 0) {
                this.modeIndex = 0;
            }
            if (this.modeIndex >= Strings.skillOptions.length) {
                this.modeIndex = Strings.skillOptions.length - 1;
            }
            String hintMessage = Strings.autoFightOptions[this.modeIndex];
            if (this.modeIndex == 1) {
                Item2 card;
                // Reads the first pending attack unguarded; an empty list fails here.
                if ((card = (Item2)Player.listA.get(0)) != null) {
                    hintMessage = new StringBuffer(String.valueOf(hintMessage)).append(card.name).toString();
                }
            }
            this.setHint(hintMessage);
        }
        else if (this.cursorX == 1) {
            if (ItemMenu3.partySlots != null) {
                this.cursor += direction;
                if (this.cursor < 0) {
                    this.cursor = 0;
                }
                if (this.cursor >= ItemMenu3.partySlots.length) {
                    this.cursor = ItemMenu3.partySlots.length - 1;
                }
            }
        }
        else if (this.cursorX == 2) {
            // Left and right both just flip the flag.
            if (this.modeFlag == 0) {
                this.modeFlag = 1;
            }
            else {
                this.modeFlag = 0;
            }
            this.setHint(Strings.toggleText);
        }
    }

    	public final void updateButtons() {
		final int top = this.posY;
        final int absLeft = this.posX + 15;
        // Tap regions mirror update's layout: the mode row first, then item rows, then the footer
        // row.
        final int absTop = top + 15 + this.itemHeight - this.itemHeight / 4;
        if (GameState.pointerClicked) {
        	if (GameState.isPointerInRect(absLeft + 10, absTop, this.width, this.rowHeight6)) {
                // Each tap on the mode row cycles to the next mode, wrapping to 0.
                ++this.modeIndex;
                if (this.modeIndex >= Strings.skillOptions.length) {
                    this.modeIndex = 0;
                }
                String hintMessage = Strings.autoFightOptions[this.modeIndex];
                // Clearing tapped keeps later regions and the base handler from acting on the same
                // tap.
                GameState.pointerClicked = false;
                if (this.modeIndex == 1) {
                    Item2 card;
                    if ((card = (Item2)Player.listA.get(0)) != null) {
                        hintMessage = new StringBuffer(String.valueOf(hintMessage)).append(card.name).toString();
                    }
                }
                this.setHint(hintMessage);
            }
            int rows;
            if (ItemMenu3.partySlots == null) {
                rows = 0;
            }
            else {
                rows = (ItemMenu3.partySlots.length - 1) / 3;
            }
            final int absListHeight = (rows + 1) * this.rowHeight6;
            // Hit boxes are rowHeight6 + 8 wide, starting 4 pixels left of the icon column.
            if (GameState.isPointerInRect(absLeft + 10, absTop + this.rowHeight6, this.width, absListHeight) && ItemMenu3.partySlots != null) {
                for (int i = 0; i < ItemMenu3.partySlots.length; ++i) {
                    if (GameState.isPointerInRect(absLeft + this.hintWidth2 + (this.itemHeight + 8) * (i % 3) - 4, 
				                    		  absTop + this.rowHeight6 - this.itemHeight / 4 + i / 3 * this.rowHeight6, 
				                    		  this.rowHeight6 + 8, this.rowHeight6) ) {
                        if (ItemMenu3.partySlots[i][1] == 0) {
                            ItemMenu3.partySlots[i][1] = 1;
                        }
                        else {
                            ItemMenu3.partySlots[i][1] = 0;
                        }
                        final Item2 card2;
                        if ((card2 = Item2.findById(ItemMenu3.partySlots[i][0])) != null) {
                            this.setHint(new StringBuffer(String.valueOf(Strings.autoFightOptions[3 + ItemMenu3.partySlots[i][1]])).append(card2.name).toString());
                        }
                    }
                }
                GameState.pointerClicked = false;
            }
            // The footer row lies directly below the list height worked out above.
            if (GameState.isPointerInRect(absLeft, absTop + this.rowHeight6 + absListHeight, this.width, this.rowHeight6)) {
                if (this.modeFlag == 0) {
                    this.modeFlag = 1;
                }
                else {
                    this.modeFlag = 0;
                }
                this.setHint(Strings.toggleText);
                GameState.pointerClicked = false;
            }
        }
        // The base handler then sees any tap not consumed here.
        super.updateButtons();
    }

    public static void cinitclone() {}
    
    /**
     * Drops the shared slot list so the next initialize starts empty.
     */
    public static void clears() {
    	partySlots = null;
    }

}
