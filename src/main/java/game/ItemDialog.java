/*
 * A modal dialog that shows an optional wrapped message, a list of Pickup rows and a set of
 * buttons, and the mode byte passed to open is kept in count. open chooses the layout for that
 * mode, builds the buttons, sizes the panel and centres it. onTick grows or shrinks the panel and
 * handles input. In the reward modes (1, 2 and 10 upward) onTick also reveals the rows one at a
 * time and spawns an effect beside each row about to appear. update draws the panel, the rarity
 * banner or the title outline, the message, the visible rows, the effects and the buttons. rowsTop
 * is written by update and read by onTick to place those effects.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Fonts;
import com.dorverio.onepiece2.Screen;

public final class ItemDialog extends MessageDialog {
    private Pickup[] rows;
    private String title = "";
    /**
     * How many rows update draws. Modes 0 and 3 set it to the full row count at once, while reward
     * modes start at 0 and onTick raises it by one every 10 ticks.
     */
    private int visibleRows = 0;
    private int animFrame;
    private int rowsTop;
    /**
     * Short-lived effect actors drawn over the rows. onTick updates each one and removes it once
     * finished.
     */
    private ActorList children = new ActorList();
    /**
     * Static and shared between dialogs. It is read only in mode 1 to decide whether a combine
     * button is offered, and clears resets it to null.
     */
    public static ItemEntry selectedCard;
    /**
     * -1 means no banner. Otherwise it selects a badge frame and a colour triple starting at
     * rarity*3 in rarityColors.
     */
    private byte rarity = -1;
    /**
     * Built by cinitclone in the static initialiser and set to null by clears, so cinitclone must
     * run again before a banner is drawn after clears.
     */
    private static int[] rarityColors;

    static {
        Static.regClass(63);
        cinitclone();
    }

    public static void cinitclone() {
        // 18 entries, enough for rarity values 0 to 5 at three colours each.
        rarityColors = new int[]{-9426176, -7714290, -7714290, -10158080, -7602176, -4784128, -15400104, -14283131, -12574276,
                -9947390, -6662127, -3373778, -15727484, -15597386, -13035009, -16513215, -15657359, -15195190};
    }

    /**
     * Modes 0 and 3 show every row at once under the item-list title. Modes 1, 2 and 10 upward use
     * 26-px rows that start hidden, and mode 10+n also sets rarity n. For example, mode 12 gives
     * rarity 2, itemHeight 26 and visibleRows 0. Any other mode sets neither title nor
     * visibleRows.
     */
    public final void open(byte mode, String titleText, String message, Pickup[] rows) {
        super.count = mode;
        this.rows = rows;
        super.titleText = titleText;
        super.itemHeight = 22;
        this.children.clear();
        super.font = Fonts.normal;
        this.animFrame = 0;
        this.rarity = -1;
        super.reset();
        // A fresh list after reset means buttons from an earlier open never carry over into this
        // one.
        super.items = new ActorList();
        if (mode != 0 && mode != 3) {
            if (mode == 1 || mode == 2 || mode >= 10) {
                super.itemHeight = 26;
                this.title = Strings.rewardListTitle;
                this.visibleRows = 0;
                if (mode >= 10) {
                    this.rarity = (byte)(mode - 10);
                }

                if (mode == 1) {
                    boolean canCombine = false;
                    if (selectedCard != null) {
                        // Takes the first entry with the same typeId and type and stops there.
                        // Combine is offered only if that entry holds more than one.
                        for(int i = 0; i < Player.itemList.size(); ++i) {
                            ItemEntry entry;
                            if ((entry = (ItemEntry)Player.itemList.get(i)).typeId == selectedCard.typeId && entry.type == selectedCard.type) {
                                canCombine = entry.stack > 1;
                                break;
                            }
                        }
                    }

                    if (canCombine) {
                        // Added before OK, so when present it is button 0 and OK is button 1.
                        Widget combineButton = new Widget(Strings.combine, 11, this);
                        super.items.add(combineButton);
                    }
                }
            }
        } else {
            this.title = Strings.itemListTitle;
            this.visibleRows = this.rows != null ? this.rows.length : 0;
        }

        // OK is always added, and it is both the focus item and the last button.
        super.focusItem = new Widget(Strings.ok, 10, this);
        super.items.add(super.focusItem);
        super.labels = null;
        super.width = 160;
        int lineCount = 0;
        if (message != null && message.length() > 0) {
            super.labels = super.font.wrap(message, super.width - 20);
            lineCount = super.labels.length;
        }

        // Height counts the message lines, the header, one button and one row height, plus
        // lineHeight, and then the rows are added. For example, mode 0 with 2 lines and 3 rows
        // gives 2*fontHeight + headerHeight + defaultHeight + 22 + lineHeight + 66.
        super.height = GameState.fontHeight * lineCount + MessageDialog.headerHeight + (Widget.defaultHeight + super.itemHeight);
        super.height += GameState.lineHeight;
        if (this.rows != null) {
            if (mode == 3) {
                // 50 px per row matches the step update uses for mode 3.
                super.height += this.rows.length * 50;
                if (rows != null) {
                    for(int i = 0; i < rows.length; ++i) {
                        // Each row overwrites rarity with its level minus 500, so the last row
                        // decides. For example, level 503 gives rarity 3.
                        this.rarity = (byte)(rows[i].level - 500);
                    }
                }
            } else {
                super.height += this.rows.length * super.itemHeight;
            }
        }

        // Clamps to the last badge frame so drawFrame gets a valid index. With 4 frames, a rarity
        // of 7 becomes 3.
        if (this.rarity >= PanelSkin.badgeSprite.frameCount) {
            this.rarity = (byte)(PanelSkin.badgeSprite.frameCount - 1);
        }

        super.targetWidth = super.width;
        // panelWidth starts at 5 while targetWidth holds the full width. The small-panel modes
        // draw at and clip to panelWidth, and the tiled modes draw at targetWidth.
        super.panelWidth = 5;
        super.posX = Screen.halfWidth - super.width / 2;
        // Centred on screen and raised 5 px above centre.
        super.posY = Screen.halfHeight - super.height / 2 - 5;
        this.layoutItems(-2, false);
    }

    public final void update(Canvas2 g) {
        GameState.translateGraphics(g);
        // Mode 1 and other modes below 10 (except 2 and 3) use the small panel and a clip to its
        // column. Modes 2, 3 and 10 upward draw a tiled panel at targetWidth with no clip.
        if (super.count != 2 && super.count != 3 && super.count < 10) {
            PanelSkin.drawSmallPanel(g, Screen.halfWidth - super.panelWidth / 2, super.posY, super.panelWidth, super.height);
            GameState.translateGraphics(g);
            g.setClip(Screen.halfWidth - super.panelWidth / 2, 0, super.panelWidth, Screen.logicalHeight);
        } else {
            PanelSkin.drawTiledPanel(g, Screen.halfWidth - super.targetWidth / 2, super.posY, super.targetWidth, super.height);
            GameState.translateGraphics(g);
        }

        if (this.rarity >= 0) {
            // three colours per rarity: outer, middle and inner band
            g.setColor(rarityColors[this.rarity * 3]);
            g.fillRect(super.posX + 16, super.posY + 11, super.width - 30, 20);
            g.setColor(rarityColors[this.rarity * 3 + 1]);
            g.fillRect(super.posX + 17, super.posY + 12, super.width - 32, 18);
            g.setColor(rarityColors[this.rarity * 3 + 2]);
            g.fillRect(super.posX + 18, super.posY + 13, super.width - 34, 16);
            // The same rarity frame is drawn at the left and right ends of the banner, with
            // transform arguments 0 and 2.
            PanelSkin.badgeSprite.drawFrame(this.rarity, super.posX + 15, super.posY + 11 + 10, 0, 3, g);
            PanelSkin.badgeSprite.drawFrame(this.rarity, super.posX + 15 + (super.width - 28), super.posY + 11 + 10, 2, 3, g);
        } else {
            // With no rarity, a rounded outline frames the title instead.
            g.setColor(-805042);
            g.drawRoundRect(super.posX + 10, super.posY + 12, super.width - 20, 16, 4, 4);
        }

        PanelSkin.drawGlowText(g, super.titleText, super.posX + super.width / 2, super.posY + 15, 2, 6, 5);
        int lineY = super.posY + GameState.lineHeight + 10;
        if (super.labels != null) {
            for(int i = 0; i < super.labels.length; ++i) {
                // In mode 0 only the first message line is drawn bold and centred. All other lines
                // are left-aligned at posX+15.
                if (i == 0 && super.count == 0) {
                    Fonts.bold.drawString(g, super.labels[i], super.posX + super.width / 2, lineY, 2);
                } else {
                    super.font.drawString(g, super.labels[i], super.posX + 15, lineY, 0);
                }

                lineY += GameState.fontHeight;
            }
        }

        Pickup row;
        if (this.rows != null) {
            super.font.drawString(g, this.title, super.posX + 15, lineY, 0);
            if (super.count != 3) {
                // The frame is sized for every row, not just the visible ones, so reveals fill a
                // frame that is already full size.
                PanelSkin.drawLevelFrame(g, super.posX + 10, lineY + super.itemHeight / 2 + 5, super.width - 20, this.rows.length * super.itemHeight, (byte)0, 4);
            }

            int rowY = lineY + super.itemHeight;
            // Saved so onTick can place each reveal effect at the y of the next row.
            this.rowsTop = rowY;

            for(int i = 0; i < this.visibleRows; ++i) {
                if (i < this.rows.length) {
                    row = this.rows[i];
                    if (super.count == 3) {
                        // Mode 3 rows are centred and spaced 50 px apart, matching the height open
                        // reserved.
                        row.drawAt(g, super.posX + super.width / 2, rowY + 16);
                        rowY += 50;
                    } else {
                        // Rows of kind 99 draw the cursor image, the amount and the name; the others
                        // the amount and the name. Kind 3 shows only the display name.
                        if (row.kind == 99) {
                            g.drawImage(PanelSkin.cursorImage, super.posX + 28, rowY + super.itemHeight / 4 + 1, 3);
                            PanelSkin.getTextScheme(row.debugColor).drawString(g, (new StringBuffer(" ")).append(row.stackCount).append(row.displayName).toString(), super.posX + 42, rowY, 0);
                        } else {
                            row.drawAt(g, super.posX + 28, rowY + super.itemHeight / 4);
                            // With stackCount 5 and name "Rope" this gives "5 Rope". Kind 99 above
                            // gives " 5Rope", with the space first and none between amount and
                            // name.
                            String text = (new StringBuffer(String.valueOf(row.stackCount))).append(" ").append(row.displayName).toString();
                            if (row.kind == 3) {
                                text = row.displayName;
                            }

                            PanelSkin.getTextScheme(row.debugColor).drawString(g, text, super.posX + 43, rowY, 0);
                        }
                        rowY += super.itemHeight;
                    }
                }
            }
        }

        // Effects are drawn after the rows and before the buttons, so the buttons stay on top.
        for(int i = 0; i < this.children.size(); ++i) {
            Actor child;
            (child = (Actor)this.children.get(i)).draw(g);
        }

        if (super.items != null) {
            for(int i = 0; i < super.items.size(); ++i) {
                Widget button;
                (button = (Widget)super.items.get(i)).render(g, button.posX, button.posY);
            }

        }
    }

    public final void onTick() {
        Actor child;
        for(int i = 0; i < this.children.size(); ++i) {
            (child = (Actor)this.children.get(i)).update();
            if (child.finished) {
                // Stepping i back keeps the element that shifts into slot i from being skipped.
                this.children.remove(child);
                --i;
            }
        }

        if (super.closing) {
            super.shrink();
        } else {
            super.grow();
            if (GameState.isTouchAllowed()) {
                this.handleLeftInput();
            }

            super.updateButtons();
            // reveal one more row every 10 ticks
            if ((super.count == 1 || super.count == 2 || super.count >= 10) && this.rows != null && this.visibleRows < this.rows.length) {
                ++this.animFrame;
                // Within each 10-tick cycle the effect spawns at tick 2 at the next row's y, and
                // the row appears at tick 10. For example, at frame 2 the effect is at rowsTop, at
                // frame 10 visibleRows becomes 1, at frame 12 the effect is at rowsTop+itemHeight,
                // and at frame 20 the second row appears.
                if (this.animFrame % 10 == 2) {
                    this.children.add(BattleScene.createBoundEffect((short)53, 0, super.posX + 30, this.rowsTop + this.visibleRows * super.itemHeight, (byte)0, null));
                }

                if (this.animFrame % 10 == 0) {
                    ++this.visibleRows;
                }
            }

        }
    }

    public final void handleLeftInput() {
        // Action 0 moves the selection back and action 2 forward across the buttons. Each key is
        // cleared once read so a single press moves only one step.
        int previous = super.selectedIndex;
        int count = super.items.size();
        if (GameState.isActionHeld(0)) {
            --super.selectedIndex;
            GameState.clearActionKeys(0);
        } else if (GameState.isActionHeld(2)) {
            ++super.selectedIndex;
            GameState.clearActionKeys(2);
        }

        super.selectedIndex = PanelSkin.clampCoordinate(super.selectedIndex, count - 1, false);
        if (previous != super.selectedIndex && GameState.isTouchAllowed()) {
            Widget button;
            // Landing on a button with an empty label sends the selection back to the first button
            // before the hover flags are refreshed.
            if ((button = (Widget)super.items.get(super.selectedIndex)).label.length() <= 0) {
                super.selectedIndex = 0;
            }

            for(int i = 0; i < count; ++i) {
                button = (Widget)super.items.get(i);
                if (i == super.selectedIndex) {
                    button.hovered = true;
                } else {
                    button.hovered = false;
                }
            }
        }

        // Key 5 is cleared before the click so the same press is not handled again.
        if (GameState.keyHeld[5]) {
            GameState.clearHeldKey(5);
            if (super.items != null && super.selectedIndex < super.items.size()) {
                ((Widget)super.items.get(super.selectedIndex)).onClick();
            }
        }

    }

    public final void updateButtons() {
        super.updateButtons();
    }

    /**
     * Releases the static state. cinitclone has to rebuild rarityColors before another banner is
     * drawn.
     */
    public static void clears() {
        selectedCard = null;
        rarityColors = null;
    }
}
