/*
 * Runs a single shared side menu that slides in from the left and opens the player panels.
 * handleDrag rebuilds its entries from menuTable, keeping only those the current game state
 * allows. Each entry is an Actor whose code onMouseDown maps to a popup or to a playerInfo button.
 * While open, animate slides the menu in by scrollSpeed per call and processes taps. Once closing2
 * is set, animate slides the menu back out and marks it inactive when it is fully off-screen.
 * update handles key navigation.
 */
package game2;

import com.dorverio.onepiece4.GameConfig;
import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;
import com.dorverio.onepiece4.SpriteImage;
import game2.com.dorverio.onepiece.ui.Game;

// Side menu that slides in from the left edge and opens the player panels
public final class SideMenu extends MenuList {
    /**
     * Pixels moved per animate call, both when sliding in and when sliding out.
     */
    private int scrollSpeed;
    /**
     * Horizontal offset of the menu. It starts at -40, so steps of 10 bring it to 0 in four calls.
     * Closing from 0 takes seven calls, because the menu only goes inactive once the offset is
     * below -60.
     */
    private int scrollOffset4;
    /**
     * Set by the header's action -1 or by a tap outside the menu. From then on, animate stops
     * processing input.
     */
    private boolean closing2;
    /**
     * Vertical scrolling; its target is subtracted when drawing and added back when hit-testing
     * taps.
     */
    private Motion scroller;
    /**
     * Two colour pairs for the edge lines: pair 0 is used when the menu is fully open and pair 1
     * while it is sliding.
     */
    private int[] borderColors;
    public static SpriteSheet[] sprites;
    public static SpriteImage rowImage;
    public static SpriteImage cursorImage;
    /**
     * Each row is {action code, sprite index}.
     */
    private static int[][] menuTable;
    private static SideMenu instance;

    static {
        Static.regClass(73);
        cinitclone();
    }

    /**
     * Creates the instance on first use and returns the same one until clears drops it.
     */
    public static SideMenu layoutByMode() {
        if (instance == null) {
            instance = new SideMenu();
            return instance;
        }
        return instance;
    }

    public SideMenu() {
        scrollSpeed = 10;
        closing2 = false;
        borderColors = new int[]{0xFF8F4500, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFEB10};
    }

    /**
     * Rebuilds the whole menu on each call. A selection of -1 means no highlighted row when
     * canShowMenu is false.
     */
    public final void handleDrag() {
        resetMenu();
        closing2 = false;
        super.header = new Actor("", -1, this);
        if (GameCanvas.canShowMenu()) {
            super.selected = 0;
        } else {
            super.selected = -1;
        }

        super.items = new ObjectList();
        for (int i = 0; i < menuTable.length; i++) {
            // Codes 5 and below and codes 7 to 9 always show. Code 6 needs a companion, code 11
            // needs level 7 or higher outside trial mode, and code 10 needs a weapon.
            if (menuTable[i][0] <= 5
                    || ((menuTable[i][0] == 6) && (Player.companions.size() > 0))
                    || ((menuTable[i][0] == 7) || (menuTable[i][0] == 8) || (menuTable[i][0] == 9))
                    || ((menuTable[i][0] == 11) && (WorldScene.gameState.level >= 7) && !GameCanvas.isTrialMode())
                    || ((menuTable[i][0] == 10) && (WorldScene.gameState.weapon != null))) {
                int id = menuTable[i][0];
                // Codes outside menuLabels fall back to the default label instead of failing on
                // the array index.
                String label = id >= 0 && id < Strings.menuLabels.length ? Strings.menuLabels[id] : Strings.defaultLabel;
                Actor item;
                (item = new Actor(label, menuTable[i][0], this)).setSprite(sprites[menuTable[i][1]]);
                super.items.add(item);
            }
        }

        super.width = 60;
        scrollOffset4 = -40;
        super.itemHeight = 50;
        super.left = 0;
        super.top = 0;
        // The last argument is the content height past the screen, for example 9 rows of 50 on a
        // 320-pixel screen give 130.
        scroller = new Motion(super.left, super.top, super.itemHeight, GameConfig.screenHeight, 0, 0, (super.items.size()) * super.itemHeight - GameConfig.screenHeight, true);
        super.resetDragState();
        super.active = true;
        GameCanvas.setSidePanel(layoutByMode());
        super.focusedItem = super.header;
    }

    /**
     * Codes 0 and 3 open two-entry popups; every other handled code activates one playerInfo
     * button, and -1 starts closing.
     */
    public final void onMouseDown(int n, int n2) {
        switch (n) {
            case -1: {
                closing2 = true;
                break;
            }
            case 0: {
                ObjectList list;
                (list = new ObjectList()).add(GameCanvas.playerInfo.statusButton);
                list.add(GameCanvas.playerInfo.attributesButton);
                GameCanvas.popupMenu.show(list, 2, Strings.firstGroupTitle);
                break;
            }
            case 1: {
                GameCanvas.playerInfo.attributesButton.activate();
                break;
            }
            case 2: {
                GameCanvas.playerInfo.bagButton.activate();
                break;
            }
            case 3: {
                ObjectList list;
                (list = new ObjectList()).add(GameCanvas.playerInfo.skillsButton);
                list.add(GameCanvas.playerInfo.skillSetupButton);
                GameCanvas.popupMenu.show(list, 2, Strings.secondGroupTitle);
                break;
            }
            case 4: {
                GameCanvas.playerInfo.skillSetupButton.activate();
                break;
            }
            case 5: {
                GameCanvas.playerInfo.questButton.activate();
                break;
            }
            case 6: {
                GameCanvas.playerInfo.partyButton.activate();
                break;
            }
            case 7: {
                GameCanvas.playerInfo.friendsButton.activate();
                break;
            }
            case 8: {
                GameCanvas.playerInfo.mailButton.activate();
                break;
            }
            case 9: {
                GameCanvas.playerInfo.rankingButton.activate();
                break;
            }
            case 10: {
                GameCanvas.playerInfo.weaponButton.activate();
                break;
            }
            case 11: {
                GameCanvas.playerInfo.highLevelButton.activate();
            }
        }
    }

    /**
     * The background is tiled down the screen in steps of the menu width (60), up to and including
     * screenHeight/60, so the last tile covers the remainder. A 13x24 tab is cut from cursorImage,
     * row 0 when the menu is open and row 1 while it slides, and drawn at mid-height on the right
     * edge. The edge lines leave a gap around the tab. Entries are drawn after translating by the
     * scroll target, with the label 12 pixels below the sprite centre.
     */
    public final void draw(Graphics2 graphics) {
        GameCanvas.clipToScreen(graphics);
        int n = (super.left) + (scrollOffset4);
        int i;
        for (i = 0; i <= (GameConfig.screenHeight / super.width); i++) {
            graphics.drawImage(rowImage, n, i * super.width, 0);
        }

        i = 0;
        if (scrollOffset4 != 0) {
            i = 1;
        }
        graphics.drawRegion(cursorImage, 0, i * 24, 13, 24, 0, n + super.width, (GameConfig.screenHeight / 2) - 12, 0);
        graphics.setColor(borderColors[i << 1]);
        graphics.fillRect(n + super.width + 1, 0, 1, (GameConfig.screenHeight / 2) - 12);
        graphics.fillRect(n + super.width + 1, (GameConfig.screenHeight / 2) + 12, 1, (GameConfig.screenHeight / 2) - 12);
        graphics.setColor(borderColors[(i << 1) + 1]);
        graphics.fillRect(n + super.width, 0, 1, (GameConfig.screenHeight / 2) - 11);
        graphics.fillRect(n + super.width, (GameConfig.screenHeight / 2) + 11, 1, (GameConfig.screenHeight / 2) - 11);
        graphics.translate(0, -(scroller.target));
        for (i = 0; i < super.items.size(); i++) {
            Actor actor = (Actor) super.items.get(i);
            byte b = 0;
            if (super.selected == i) {
                b = 1;
            }

            actor.drawSprite(graphics, n + ((super.width) / 2), (super.top + ((super.itemHeight) / 2) + (i * (super.itemHeight))) - 5, b);
            Game.drawText(graphics, actor.name, n + ((super.width) / 2), super.top + ((super.itemHeight) / 2) + 7 + (i * (super.itemHeight)), 2);
        }
    }

    public final void handleClick() {
        if (GameCanvas.tapped) {
            // The tapped row is (scroll target + pointerY) / itemHeight; for example, a target of
            // 30 and pointerY 120 give 150/50 = row 3. Activating a row also deactivates the menu.
            if (!GameCanvas.isPointInRect(super.left, super.top, super.itemHeight, GameConfig.screenHeight)) {
                closing2 = true;
            } else {
                int idx = (scroller.target + GameCanvas.pointerY) / super.itemHeight;
                if (idx >= 0 && idx < super.items.size()) {
                    ((Actor) super.items.get(idx)).activate();
                    super.active = false;
                }
            }
        }
        scroller.trackX();
        super.handleClick();
    }

    /**
     * Input is only processed while the menu is not closing.
     */
    public final void animate() {
        if (!closing2) {
            if (scrollOffset4 < 0) {
                scrollOffset4 += scrollSpeed;
            }
            scroller.settle();
            handleClick();
            return;
        }
        scrollOffset4 -= scrollSpeed;
        if (scrollOffset4 < -super.width) {
            super.active = false;
        }
    }

    /**
     * Groups 0 and 1 move the selection up and groups 2 and 3 move it down. The groups are
     * released after use, so a held key moves the selection only one row. Key 5 activates the
     * selected row and closes the menu.
     */
    public final void update() {
        int selection = super.selected;
        if (GameCanvas.isActionGroupHeld(0) || GameCanvas.isActionGroupHeld(1)) {
            super.selected--;
            GameCanvas.releaseActionGroup(0);
            GameCanvas.releaseActionGroup(1);
        } else {
            if (GameCanvas.isActionGroupHeld(2) || GameCanvas.isActionGroupHeld(3)) {
                super.selected++;
                GameCanvas.releaseActionGroup(2);
                GameCanvas.releaseActionGroup(3);
            }
        }

        super.selected = PanelRenderer.clampIndex(super.selected, super.items.size() - 1, false);
        if (GameCanvas.keyDown[5]) {
            GameCanvas.clearKey(5);
            if (super.selected < super.items.size() && super.selected >= 0) {
                ((Actor) super.items.get(super.selected)).activate();
                super.active = false;
            }
        }
        if (selection != super.selected && GameCanvas.canShowMenu()) {
            // Scrolls so the selected row sits near mid-screen: (selected+1)*50 - screenHeight/2,
            // so row 4 on a 320-pixel screen gives 250 - 160 = 90.
            scroller.setPos((super.selected + 1) * super.itemHeight - GameConfig.screenHeight / 2);
        }

        finishUpdate();
    }

    public static void clears() {
        instance = null;
        sprites = null;
        rowImage = null;
        cursorImage = null;
        menuTable = null;
    }

    /**
     * The first row, new int[2], is {0, 0}: action 0 with sprite 0.
     */
    public static void cinitclone() {
        menuTable = new int[][]{new int[2], {2, 2}, {3, 3}, {5, 5}, {6, 6}, {10, 10}, {9, 8}, {11, 11}, {8, 9}};
    }
}
