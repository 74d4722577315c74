/*
 * Shows a centered popup with a title bar, wrapped text and a list of Missile2 options, closed by
 * an OK button and, for kind 1, an optional use-again button. init must run first: it sizes the
 * panel from the text and option count and decides whether options appear all at once or one by
 * one. Each update ticks the child projectiles, grows or shrinks the panel width, handles key
 * input and advances the reveal counter. drawPopup paints the panel, the options revealed so far,
 * the children and the buttons. drawPopup also records where the option rows start, and update
 * uses that position to place each reveal projectile.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.ObjectList;
import com.dorverio.onepiece.Screen;
import com.dorverio.onepiece.TextStyle;

/**
 * Popup that shows a title, text and a list of options. For kinds 1, 2
 * and from 10 up the options are revealed one at a time, each with a
 * projectile effect; for kinds 0 and 3 all are shown at once.
 */
public final class ListPopup extends Popup {
    // === Dialog & menu choices ===
    private Missile2[] options;
    /**
     * Caption drawn above the option rows; init sets it only for kinds 0 to 3 and from 10 up, so
     * other kinds keep the previous value.
     */
    private String title = "";
    /**
     * Number of options drawPopup paints; for kinds 1, 2 and from 10 up it counts up from 0, and
     * the draw loop also checks it against options.length.
     */
    private int visibleCount = 0;

    // === Animation ===
    private int revealTicks;
    /**
     * Y of the first option row, written by drawPopup and read by update to place the next reveal
     * projectile, so it only holds a real position after one draw.
     */
    private int optionsY;
    /**
     * Short-lived effects drawn over the popup; update removes each one once it reports finished.
     */
    private ObjectList children = new ObjectList();

    /**
     * Item that init checks for kind 1; it is static, so it persists between popups until clears
     * resets it.
     */
    public static ItemEntry lastItem;
    /**
     * -1 means no rarity strip, and drawPopup then draws a plain rounded bar instead.
     */
    private byte rarity = -1; // rarity of items being shown

    /**
     * Three entries per rarity, read at rarity*3, rarity*3+1 and rarity*3+2 for the three nested
     * rectangles of the title strip; the 18 entries cover rarities 0 to 5.
     */
    private static int[] rarityColors;
    static {
        Static.regClass(63);
        cinitclone();
    }
    /**
     * Builds the color table; the static initializer calls it, and it is needed again after clears
     * sets the table to null.
     */
    public static void cinitclone() {
        rarityColors = (new int[] {
                -9426176, -7714290, -7714290, -10158080, -7602176, -4784128,-15400104, -14283131,
                -12574276, -9947390,-6662127, -3373778, -15727484, -15597386, -13035009, -16513215,
                -15657359, -15195190
        });
    }

    /**
     * Initializes the popup for the given kind, title, text and options,
     * sizes it and centers it on the screen. For kind 1 an extra button is
     * added when the last item is still held more than once.
     */
    public final void init(byte kind, String titleText,
            String text, Missile2[] missileOptions) {
        this.kind = kind;
        options = missileOptions;
        this.titleText = titleText;
        rowHeight = 22;
        children.clear();
        textFont = TextStyle.IconRenderer;
        revealTicks = 0;
        clearState();
        items = new ObjectList();
        if (kind == 0 || kind == 3) {
            title = Strings.listTitle;
            // show every option at once
            visibleCount = options.length;
        } else if (kind == 1 || kind == 2 || kind >= 10) {
            rowHeight = 26;
            title = Strings.obtainedTitle;
            visibleCount = 0; // animate reveal of options
            // Example: kind 12 gives rarity 2, so the title strip uses color entries 6, 7 and 8.
            if (kind >= 10) {
                // kinds from 10 up carry the rarity
                rarity = (byte) (kind - 10);
            }
            if (kind == 1) {
                // look up whether the last item is still held more than once
                boolean hasReuseable = false;
                if (lastItem != null) {
                    // Finds the player's entry with the same itemId and category; the loop breaks
                    // at the first match, so only that entry's count decides whether the extra
                    // button appears.
                    for(int i = 0; i < Player.itemList.size(); i++) {
                        ItemEntry entry = (ItemEntry) Player.itemList.get(i);
                        if (entry.itemId == lastItem.itemId && entry.category == lastItem.category) {
                            if (entry.count > 1) {
                                hasReuseable = true;
                            }
                            break;
                        }
                    }
                }
                // This button is added before OK, so when both exist it is at index 0 and OK at
                // index 1, which is the order updateButtons steps through.
                if (hasReuseable) {
                    MenuItem useButton = new MenuItem(Strings.useAgainLabel, 11, this);
                    items.add(useButton);
                }
            }
        }
        okButton = new MenuItem(Strings.okLabel, 10, this);
        items.add(okButton);
        // set dimensions and height based on title/text
        textLines = null;
        panelWidth = 160;
        int numLines = 0;
        // Null or empty text leaves textLines null and adds no text rows; wrapping at panelWidth -
        // 20 leaves a 10-pixel margin on each side of the 160-pixel panel.
        if (text != null && text.length() > 0) {
            textLines = textFont.wrapText(text, panelWidth - 20);
            numLines = textLines.length;
        }
        // Example: two text lines, kind 1 (rowHeight 26) and three options give 2*lineHeight +
        // titleHeight + defaultHeight + 26, then menuHeight, then 3*26 = 78 for the rows.
        panelHeight = numLines * PirateWarCanvas.lineHeight + Popup.titleHeight
                + (MenuItem.defaultHeight + rowHeight); // option title row and button
        panelHeight += PirateWarCanvas.menuHeight;
        if (options != null) {
            if (kind == 3) {
                // Kind 3 rows take 50 pixels each, the same step drawPopup uses between ride
                // badges.
                panelHeight += options.length * 50;
                if (missileOptions != null) {
                    // Each pass overwrites rarity, so only the last option's rarityCode minus 500
                    // remains.
                    for (int i = 0; i < missileOptions.length; i++) {
                        rarity = (byte) (missileOptions[i].rarityCode-500);
                    }
                }
            } else {
                panelHeight += options.length * rowHeight;
            }
        }
        // Caps rarity at the last frame of the rarity sprite, because drawPopup passes the same
        // value as the frame to draw.
        if (rarity >= GameHud.raritySprite.frameCount) {
            rarity = (byte) (GameHud.raritySprite.frameCount - 1);
        }
        maxWidth = panelWidth;
        // The scroll-panel style draws and clips to currentWidth, which starts at 5 here while
        // maxWidth holds the full panel width.
        currentWidth = 5;
        panelX = Screen.centerX - panelWidth / 2;
        panelY = Screen.centerY - panelHeight / 2 - 5;
        layoutButtons(-2, false);
    }

    /**
     * Renders the popup in two styles: a frame panel (kinds 2, 3 and from
     * 10 up) or a scroll panel clipped to its current width (other kinds).
     */
    public final void drawPopup(Graphics2 g) {
        PirateWarCanvas.centerCanvasView(g);
        if (kind == 2 || kind == 3 || kind >= 10) {
            GameHud.drawFramePanel(g, Screen.centerX - maxWidth / 2,
                    panelY, maxWidth, panelHeight);
            PirateWarCanvas.centerCanvasView(g);
        } else {
            GameHud.drawScrollPanel(g, Screen.centerX - currentWidth / 2,
                    panelY, currentWidth, panelHeight);
            PirateWarCanvas.centerCanvasView(g);
            // The clip hides everything outside the current width while the scroll panel is still
            // narrow.
            g.setClip(Screen.centerX - currentWidth / 2, 0, currentWidth, Screen.screenHeight);
        }
        if (rarity >= 0) {
            // Each of the three rectangles is inset one more pixel on every side, giving a bar
            // with a two-step border; sprite frames at both ends are drawn with arguments 0 and 2.
            g.setColor(rarityColors[rarity * 3]);
            g.fillRect(panelX + 16, panelY + 11, panelWidth-30, 20);
            g.setColor(rarityColors[rarity * 3 + 1]);
            g.fillRect(panelX + 17, panelY + 12, panelWidth-32, 18);
            g.setColor(rarityColors[rarity * 3 + 2]);
            g.fillRect(panelX + 18, panelY + 13, panelWidth-34, 16);
            GameHud.raritySprite.drawFrame(rarity, panelX + 15, panelY + 11 + 10,
                    0, 3, g);
            GameHud.raritySprite.drawFrame(rarity, panelX + 15 + (panelWidth - 28), panelY + 11 + 10,
                    2, 3, g);
        } else {
            g.setColor(-805042);
            g.fillRoundRect(panelX + 10, panelY + 12, panelWidth-20, 16, 4, 4);
        }
        GameHud.drawOutlinedText(g, titleText, panelX + panelWidth / 2, panelY + 15,
                2, 6, 5);
        int nextLineY = panelY + PirateWarCanvas.menuHeight + 10;
        if (textLines != null) {
            for (int i = 0; i < textLines.length; i++) {
                // For kind 0 the first line is centered in the heading style; every other line is
                // left-aligned 15 pixels in.
                if (i == 0 && kind == 0) {
                    TextStyle.HeadingStyle.drawString(g, textLines[i], panelX + panelWidth / 2,
                            nextLineY, 2);
                } else {
                    textFont.drawString(g, textLines[i], panelX + 15, 
                            nextLineY, 0);
                }
                nextLineY += PirateWarCanvas.lineHeight;
            }
        }
        if (options != null) {
            textFont.drawString(g, title, panelX + 15, nextLineY, 
                    0);
            if (kind != 3) {
                // The bordered box is sized for all options, so its full extent shows even before
                // the reveal finishes.
                GameHud.drawBorderedPanel(g, panelX + 10, nextLineY + rowHeight / 2 +5, panelWidth-20,
                        options.length * rowHeight, (byte) 0, 4);
            }
            nextLineY += rowHeight;
            optionsY = nextLineY;
            for (int i = 0; i < visibleCount; i++) {
                if (i < options.length) {
                    Missile2 option = options[i];
                    if (kind == 3) {
                        option.drawRideBadge(g, panelX + panelWidth / 2, nextLineY + 16);
                        nextLineY += 50;
                    } else {
                        // Kind 99 shows an image and " " + power + name; other kinds show a badge
                        // and power + " " + name, or the name alone for kind 3. Example: power 5
                        // and name "Axe" give "5 Axe".
                        if (option.kind == 99) {
                            g.drawImage(GameHud.hudImage8, panelX + 28, nextLineY + 
                                    rowHeight / 4 + 1,
                                    3);
                            GameHud.styleFor(option.alignment).drawString(g, new StringBuffer(" ").append(option.power).append(option.name).
                                    toString(), panelX + 42, nextLineY, 0);
                        } else {
                            option.drawRideBadge(g, panelX + 28, nextLineY + rowHeight / 4);
                            String name = new StringBuffer(String.
                                    valueOf(option.power)).append(" ").append(option.name).
                                    toString();
                            if (option.kind == 3) {
                                name = option.name;
                            }
                            GameHud.styleFor(option.alignment).drawString(g, name, 
                                    panelX + 43, nextLineY, 0);
                        }
                        nextLineY += rowHeight;
                    }
                }
            }
        }
        for (int i = 0; i < children.size(); i++) {
            MovingObject p = (MovingObject) children.get(i);
            p.draw(g);
        }
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                MenuItem thisItem = (MenuItem) items.get(i);
                thisItem.render(g, thisItem.anchorX, thisItem.anchorY);
            }
        }
    }

    /**
     * Children that finish are removed and i is stepped back so the next child is not skipped.
     * While closing, only the width shrinks; input and the reveal stop.
     */
    public final void update() {
        for (int i = 0; i < children.size(); i++) {
            MovingObject child = (MovingObject) children.get(i);
            child.tick();
            if (child.finished) {
                children.remove(child);
                i--;
            }
        }
        if (closing) {
            shrinkWidth();
            return;
        }
        growWidth();
        // check for selected/clicked items
        if (PirateWarCanvas.isTouchControlEnabled()) {
            // Key navigation runs only when isTouchControlEnabled returns true.
            updateButtons();
        }
        super.updateItems();
        // Reveal timing: on tick 2 a projectile is spawned at row 0, on tick 10 visibleCount
        // becomes 1, on tick 12 the next projectile goes to row 1, on tick 20 visibleCount becomes
        // 2, and so on until every option shows.
        if ((kind == 1 || kind == 2 || kind >= 10) && visibleCount < options.length) {
            revealTicks++;
            if (revealTicks % 10 == 2) {
                children.add(BattleScreen.createProjectile((short) 53, 
                        0, 
                        panelX+30, optionsY + visibleCount * rowHeight, 
                        (byte) 0, null));
            }
            if (revealTicks % 10 == 0) {
                visibleCount++;
            }
        }
    }

    /**
     * Moves the selection with the left and right skill slots, wrapping over all buttons; a
     * selected button with an empty label sends the selection back to 0. Hover flags are rewritten
     * only when the index changed. Key 5 activates the selected button and is cleared so it fires
     * once.
     */
    public final void updateButtons() {
        int lastIndex = selectedIndex;
        int notItem = items.size();
        if (PirateWarCanvas.isSkillSlotHeld(0)) {
            selectedIndex--;
            PirateWarCanvas.releaseSkillSlot(0);
        } else if (PirateWarCanvas.isSkillSlotHeld(2)) {
            selectedIndex++;
            PirateWarCanvas.releaseSkillSlot(2);
        }
        selectedIndex = GameHud.wrapIndex(selectedIndex, notItem-1, false);
        if (lastIndex != selectedIndex && PirateWarCanvas.isTouchControlEnabled()) {
            if (((MenuItem) items.get(selectedIndex)).label.length() <= 0) {
                selectedIndex = 0;
            }
            for (int i = 0; i < notItem; i++) {
                MenuItem b = (MenuItem) items.get(i);
                if (i == selectedIndex) {
                    b.hovered = true;
                } else {
                    b.hovered = false;
                }
            }
        }
        if (PirateWarCanvas.keyHeld[5]) {
            PirateWarCanvas.clearKeyHeldOne(5);
            if (items != null) {
                if (selectedIndex < items.size()) {
                    ((MenuItem) items.get(
                                selectedIndex)).
                                activate();
                }
            }
        }
    }

    public final void updateItems() {
        super.updateItems();
    }

    /**
     * Resets the static state; rarityColors stays null until cinitclone runs again.
     */
    public static void clears() {
        lastItem = null;
        rarityColors = null;
    }

}
