/*
 * Singleton side menu that slides in from the left and lists game functions as icon-and-label
 * entries. setup builds the entries from a static id/icon table, filtered by player state, and
 * then installs the menu as the current screen. Each frame, animate moves the panel in, applies
 * scroll momentum and handles touch; once closing is set, it slides the panel back out and clears
 * open when the panel is hidden. Keys change the selection in update. Entry ids match the command
 * numbers that onPointerPress dispatches to battle-scene menus. clears drops the static resources
 * and the singleton.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.FontLoader;
import app.game.com.dorverio.onepiece.Image;
import com.dorverio.onepiece3.ObjectList;
import com.dorverio.onepiece3.Screen;

public final class SelectionMenu extends ChoiceBox {

    private static SelectionMenu instance;
    public static SpriteImage[] icons;
    public static Image backgroundTile;
    public static Image cursorImage;
    private CameraTracker cursor2;
    private boolean closing = false;
    /**
     * Pixels moved per frame: from the starting offset of -40 the panel is fully in after 4
     * frames, and from 0 it takes 7 frames to pass -60 and close.
     */
    private int scrollSpeed2 = 10;
    /**
     * Horizontal offset of the panel from posX: negative while sliding, 0 when fully shown.
     */
    private int scrollOffset3;
    // Pairs of menu entry id and icon index
    private static int[][] itemTable;
    /**
     * Two ARGB color pairs picked by highlight << 1: indices 0 and 1 when the panel has stopped, 2
     * and 3 while it moves.
     */
    private int[] borderColors3 = new int[] { 0xFF8F4500, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFEB10 };

    static {
        Static.regClass(73);
        cinitclone();
    }

    public static void cinitclone() {
        // Each row is {entry id, icon index}; the first row is {0, 0}.
        itemTable = new int[][] { new int[2], { 2, 2 }, { 3, 3 }, { 5, 5 }, { 6, 6 }, { 10, 10 }, { 9, 8 }, { 11, 11 }, { 8, 9 } };
    }

    public static SelectionMenu getInstance() {
        if (instance == null)
            return instance = new SelectionMenu();
        return instance;
    }

    public final void setup() {
        reset3();
        closing = false;
        cursor = new TextSprite("", -1, this);
        // Touch devices start with the first entry highlighted; on key devices nothing is selected
        // until a direction key moves the index.
        if (GameCanvas.hasTouchSupport())
            selected = 0;
        else
            selected = -1;
        items = new ObjectList();
        for (int i = 0; i < itemTable.length; i++) {
            // Ids up to 5 and ids 7 to 9 always appear; 6 needs a non-empty itemListA, 10 needs a
            // pet, and 11 needs level 7 or higher on a device that is not touch-only.
            if (itemTable[i][0] <= 5 || (itemTable[i][0] == 6 && Player.itemListA.size() > 0) || itemTable[i][0] == 7 || itemTable[i][0] == 8 || itemTable[i][0] == 9 || (itemTable[i][0] == 11 && BattleScene.player.level >= 7 && !GameCanvas.isTouchOnly()) || (itemTable[i][0] == 10 && BattleScene.player.pet != null)) {
                int id = itemTable[i][0];
                TextSprite entry = new TextSprite(id >= 0 && id < Strings.menuLabels.length ? Strings.menuLabels[id] : Strings.defaultLabel, itemTable[i][0], this);
                entry.setImage(icons[itemTable[i][1]]);
                items.add(entry);
            }
        }
        width = 60;
        scrollOffset3 = -40;
        itemHeight = 50;
        posX = 0;
        posY = 0;
        // Scroll range ends at content height minus screen height; nine entries of 50 pixels on a
        // 320-pixel screen give 450 - 320 = 130.
        cursor2 = new CameraTracker(posX, posY, itemHeight, Screen.height, 0, 0, items.size() * itemHeight - Screen.height, true);
        resetDrag();
        open = true;
        GameCanvas.setScreen(getInstance());
        activeCursor = cursor;
    }

    /**
     * Command -1 starts the slide-out, 0 and 3 open a two-entry sub-list, and every other listed
     * command fires one battle-scene menu; arg is not read.
     */
    public final void onPointerPress(int command, int arg) {
        switch (command) {
            case -1:
                closing = true;
                break;
            case 0:
                ObjectList countChoices = new ObjectList();
                countChoices.add(GameCanvas.battleScene.menuRanking);
                countChoices.add(GameCanvas.battleScene.menuMail);
                GameCanvas.choiceBox.openList(countChoices, 2, Strings.listTitleA);
                break;
            case 1:
                GameCanvas.battleScene.menuMail.fire();
                break;
            case 2:
                GameCanvas.battleScene.menuMap.fire();
                break;
            case 3:
                countChoices = new ObjectList();
                countChoices.add(GameCanvas.battleScene.menuShop);
                countChoices.add(GameCanvas.battleScene.menuSystem);
                GameCanvas.choiceBox.openList(countChoices, 2, Strings.listTitleB);
                break;
            case 4:
                GameCanvas.battleScene.menuSystem.fire();
                break;
            case 5:
                GameCanvas.battleScene.menuTouch.fire();
                break;
            case 6:
                GameCanvas.battleScene.menuHelp.fire();
                break;
            case 7:
                GameCanvas.battleScene.menuInventory.fire();
                break;
            case 8:
                GameCanvas.battleScene.menuSound.fire();
                break;
            case 9:
                GameCanvas.battleScene.menuAchievement.fire();
                break;
            case 10:
                GameCanvas.battleScene.menuFriend.fire();
                break;
            case 11:
                GameCanvas.battleScene.menuCredit.fire();
                break;
        }
    }

    public final void render(Canvas2 g) {
        GameCanvas.paint(g);
        // Panel slides in from the left edge
        int slideX = posX + scrollOffset3;
        // Tiles are stacked every width (60) pixels, Screen.height / 60 + 1 of them, so a
        // 320-pixel screen gets 6 tiles covering 360 pixels.
        for (int i = 0; i <= Screen.height / width; i++) {
            g.drawImage(backgroundTile, slideX, i * width, 0);
        }

        // 0 once the panel has stopped and 1 while it slides; it picks the tab image row (y 0 or
        // 24) and the border color pair.
        int highlight = scrollOffset3 == 0 ? 0 : 1;
        g.drawRegion(cursorImage, 0, highlight * 24, 13, 24, 0, slideX + width, Screen.height / 2 - 12, 0);

        // Two 1-pixel lines at the panel's right edge leave a gap around the centered 24-pixel
        // tab: 24 pixels for the outer line and 22 for the inner one.
        g.setColor(borderColors3[highlight << 1]);
        g.fillRect(slideX + width + 1, 0, 1, Screen.height / 2 - 12);
        g.fillRect(slideX + width + 1, Screen.height / 2 + 12, 1, Screen.height / 2 - 12);
        g.setColor(borderColors3[(highlight << 1) + 1]);
        g.fillRect(slideX + width, 0, 1, Screen.height / 2 - 11);
        g.fillRect(slideX + width, Screen.height / 2 + 11, 1, Screen.height / 2 - 11);

        g.translate(0, -cursor2.currentPos);
        for (int i = 0; i < items.size(); i++) {
            TextSprite entry = (TextSprite) items.get(i);
            int anim = 0;
            if (selected == i)
                anim = 1;
            // Icon centre sits 5 pixels above the row centre and the label 7 below it; row 2 gets
            // its icon at y 120 and its label at 132.
            entry.drawAnim(g, slideX + width / 2, posY + itemHeight / 2 + i * itemHeight - 5, (byte) anim);
            FontLoader.font.drawText(g, entry.label, slideX + width / 2, posY + itemHeight / 2 + 7 + i * itemHeight, 2);
        }
    }

    public final void animate() {
        if (!closing) {
            if (scrollOffset3 < 0) {
                scrollOffset3 += scrollSpeed2;
            }
            cursor2.applyMomentum();
            handleSlotTouch();
        } else {
            scrollOffset3 -= scrollSpeed2;
            if (scrollOffset3 < -width)
                open = false;
        }
    }

    public final void handleSlotTouch() {
        if (GameCanvas.pointerActive) {
            // The hit rectangle is itemHeight wide; a press outside it starts closing.
            if (!GameCanvas.isPointInRect(posX, posY, itemHeight, Screen.height)) {
                closing = true;
            } else {
                // Pointer y plus scroll gives the row: scroll 30 and pointer 95 give 125 / 50 =
                // row 2, which fires and hides the menu at once without sliding out.
                int slotIndex = (cursor2.currentPos + GameCanvas.pointerY) / itemHeight;
                if (slotIndex >= 0 && slotIndex < items.size()) {
                    TextSprite entry = (TextSprite) items.get(slotIndex);
                    entry.fire();
                    open = false;
                }
            }
        }
        cursor2.updateHorizontal();
        super.handleSlotTouch();
    }

    public final void update() {
        int previous = selected;
        // Key pairs 0/1 move up and 2/3 move down; both keys of a pair are cleared so one press
        // moves one step.
        if (GameCanvas.isKeyPairPressed(0) || GameCanvas.isKeyPairPressed(1)) {
            selected--;
            GameCanvas.clearKeyPair(0);
            GameCanvas.clearKeyPair(1);
        } else if (GameCanvas.isKeyPairPressed(2) || GameCanvas.isKeyPairPressed(3)) {
            selected++;
            GameCanvas.clearKeyPair(2);
            GameCanvas.clearKeyPair(3);
        }
        selected = ItemBar.clampOrWrap(selected, items.size() - 1, false);
        // Key 5 fires the selection; the range check skips the -1 state used on key devices.
        if (GameCanvas.keyFlags[5]) {
            GameCanvas.clearKeyState(5);
            if (selected < items.size() && selected >= 0) {
                TextSprite entry = (TextSprite) items.get(selected);
                entry.fire();
                open = false;
            }
        }
        if (previous != selected && GameCanvas.hasTouchSupport()) {
            // Places the bottom edge of the selected row at mid-screen: row 3 on a 320-pixel
            // screen scrolls to 200 - 160 = 40.
            cursor2.setScrollPos((selected + 1) * itemHeight - Screen.height / 2);
        }
        refreshLayout();
    }

    /**
     * After this call itemTable is null, so cinitclone must run again before setup.
     */
    public static void clears() {
        instance = null;
        icons = null;
        backgroundTile = null;
        cursorImage = null;
        itemTable = null;
    }

}
