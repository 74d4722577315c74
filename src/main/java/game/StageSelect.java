/*
 * Side panel that slides in from the left, lists entries filtered from a fixed id table, and turns
 * a chosen entry into a player button click. updateDrag builds the widget list and a vertical
 * scroll tracker and registers the singleton as the current menu. After that, tick slides
 * scrollOffset2 up to zero, or, once closing is set, back past -width, where opened is cleared.
 * Taps go through updateButtons and keys through update; both click the chosen widget and close
 * the panel at once. draw paints the tiled background, arrow, border lines and entries shifted by
 * the tracker position.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Fonts;
import com.dorverio.onepiece2.GameImage;
import com.dorverio.onepiece2.Screen;

/**
 * Slide In/Out Drop Down Menu.
 */
public final class StageSelect extends PopupMenu {
    private static StageSelect instance = null;
    /**
     * Vertical scroll tracker whose current value is subtracted when drawing rows and added when
     * mapping a tap to a row.
     */
    private MotionTracker cursor;
    public static TiledImage[] images;
    public static GameImage tileImage;
    public static GameImage arrowImage;
    /**
     * Set by a tap outside the panel or by entry id -1; makes tick slide the panel out instead of
     * processing input.
     */
    private boolean closing = false;
    /**
     * Pixels moved per tick; from the starting offset of -40 the panel is fully in after 4 ticks.
     */
    private int scrollSpeed = 10;
    /**
     * Horizontal offset added to x when drawing: 0 means fully shown, negative means partly off
     * the left edge.
     */
    private int scrollOffset2;
    /**
     * Two color pairs for the border lines, picked in draw by i << 1: entries 0 and 1 when fully
     * shown, 2 and 3 while sliding.
     */
    private int[] borderColors2 = {-7387904, -1, -1, -5360};

    // Each row: entry id, image index.
    private static int[][] itemTypes;

    static {
        Static.regClass(73);
        cinitclone();
    }

    public static void cinitclone() {
        // Image index usually equals the id, but id 9 uses image 8 and id 8 uses image 9.
        itemTypes = new int[][]{{0, 0}, {2, 2}, {3, 3}, {5, 5}, {6, 6}, {10, 10}, {9, 8}, {11, 11}, {8, 9}};
    }

    public static StageSelect getInstance() {
        // Lazy singleton; clears() nulls it so the next call builds a fresh panel.
        if (instance == null) {
            instance = new StageSelect();
        }
        return instance;
    }

    /** Rebuilds the menu entries and layout. */
    public void updateDrag() {
        reset();
        closing = false;

        // Placeholder widget with id -1, the same value onScroll treats as a close request; it
        // also becomes centerBtn.
        cursorItem = new Widget("", -1, this);
        // With touch allowed the first entry starts highlighted, otherwise nothing is highlighted.
        if (GameState.isTouchAllowed()) {
            selected = 0;
        } else {
            selected = -1;
        }
        items = new ActorList();

        Widget button;
        int i;
        for (i = 0; i < itemTypes.length; i++) {
            // Ids up to 5 always show; 6 (the party) needs a party, 11 needs hero level 7 or more
            // and features unlocked, 10 needs a crew.
            if (itemTypes[i][0] <= 5
                    || (itemTypes[i][0] == 6 && Player.partyList.size() > 0)
                    || itemTypes[i][0] == 7
                    || itemTypes[i][0] == 8
                    || itemTypes[i][0] == 9
                    || (itemTypes[i][0] == 11
                    && BattleScene.hero.level >= 7
                    && !GameState.isFeatureLocked())
                    || (itemTypes[i][0] == 10
                    && BattleScene.hero.clan != null)) {
                // Ids 7, 8 and 9 pass the filter with no condition as well; the label falls back
                // to labelDefault when the id is outside menuLabels.
                int entryId = itemTypes[i][0];
                button = new Widget(entryId >= 0 && entryId < Strings.menuLabels.length
                        ? Strings.menuLabels[entryId]
                        : Strings.labelDefault, itemTypes[i][0], this);
                // images must already be loaded here, since the second column indexes it directly.
                button.attachSprite(images[itemTypes[i][1]]);
                items.add(button);
            }
        }

        // Width 60 with offset -40 starts the panel mostly hidden; tick raises the offset by
        // scrollSpeed until it reaches 0.
        width = 60;
        scrollOffset2 = -40;
        rowHeight = 50;

        x = 0;
        y = 0;
        // The scroll limit is rows times rowHeight minus screen height, e.g. 9 rows of 50 on a
        // 320-high screen gives 130.
        cursor = new MotionTracker(
                x, y,
                rowHeight, Screen.logicalHeight,
                0, 0, items.size() * rowHeight - Screen.logicalHeight,
                true);

        resetDrag();
        opened = true;

        // Registering the singleton makes it the active menu before centerBtn is pointed at the
        // placeholder.
        GameState.setCurrentMenu(getInstance());
        centerBtn = cursorItem;
    }

    /**
     * Maps an entry id to an action: -1 closes, 0 and 3 open a two-button sub menu, ids 1, 2 and 4
     * to 11 click one player button, and other values are ignored.
     */
    public void onScroll(int selected, int val) {
        ActorList list;

        switch (selected) {
            case -1:
                closing = true;
                return;
            case 0:
                list = new ActorList();
                list.add(GameState.player.inviteButton);
                list.add(GameState.player.kickButton);
                GameState.sharedMenu.open(list, 2, Strings.titleBuy);
                return;
            case 1:
                GameState.player.kickButton.onClick();
                return;
            case 2:
                GameState.player.cAutoButton.onClick();
                return;
            case 3:
                list = new ActorList();
                list.add(GameState.player.toggleButton);
                list.add(GameState.player.pvpButton);
                GameState.sharedMenu.open(list, 2, Strings.titleSell);
                return;
            case 4:
                GameState.player.pvpButton.onClick();
                return;
            case 5:
                GameState.player.soundButton.onClick();
                return;
            case 6:
                GameState.player.shopButton.onClick();
                return;
            case 7:
                GameState.player.statusButton.onClick();
                return;
            case 8:
                GameState.player.quitButton.onClick();
                return;
            case 9:
                GameState.player.rankingButton.onClick();
                return;
            case 10:
                GameState.player.serverButton.onClick();
                return;
            case 11:
                GameState.player.accountButton.onClick();
                return;
            default:
                return;
        }
    }

    /** Draws the sliding panel and its entries. */
    public void draw(Canvas2 canvas) {
        int i;
        int i2;

        GameState.translateGraphics(canvas);
        i = 0;
        // i flags a panel still sliding; it selects the arrow frame row and the border color pair.
        if (scrollOffset2 != 0) {
            i = 1;
        }

        int x2 = x + scrollOffset2;
        // Tiles stack at width-pixel steps; with height 320 and width 60 the loop draws tiles 0 to
        // 5, so the last one runs past the bottom.
        for (i2 = 0; i2 <= Screen.logicalHeight / width; i2++) {
            canvas.drawImage(tileImage, x2, i2 * width, 0);
        }

        // Draws a 13x24 arrow, taken from row i*24 of the arrow image, at the panel's right edge,
        // centered vertically.
        canvas.drawRegion(arrowImage, 0, i * 24, 13, 24, 0, x2 + width, Screen.logicalHeight / 2 - 12, 0);

        // Each border is two lines split around the arrow: the outer line at width+1 leaves a
        // 24-pixel gap and the inner line at width a 22-pixel gap.
        canvas.setColor(borderColors2[i << 1]);
        canvas.fillRect(x2 + width + 1, 0, 1, Screen.logicalHeight / 2 - 12);
        canvas.fillRect(x2 + width + 1, Screen.logicalHeight / 2 + 12, 1, Screen.logicalHeight / 2 - 12);
        canvas.setColor(borderColors2[(i << 1) + 1]);
        canvas.fillRect(x2 + width, 0, 1, Screen.logicalHeight / 2 - 11);
        canvas.fillRect(x2 + width, Screen.logicalHeight / 2 + 11, 1, Screen.logicalHeight / 2 - 11);

        // Rows are drawn in scrolled space, so row positions below are plain multiples of
        // rowHeight.
        canvas.translate(0, -cursor.current);
        for (i2 = 0; i2 < items.size(); i2++) {
            Widget button = (Widget) items.get(i2);

            // i is reused here as the highlight flag passed to drawFrame.
            i = 0;
            if (selected == i2) {
                i = 1;
            }

            // Icon sits 5 pixels above the row middle and the label 7 below, e.g. row 2 puts the
            // icon at y + 120.
            button.drawFrame(canvas, x2 + width / 2, y + rowHeight / 2 + i2 * rowHeight - 5, (byte) i);
            Fonts.small.drawString(canvas, button.label, x2 + width / 2, y + rowHeight / 2 + 7 + i2 * rowHeight, 2);
        }
    }

    /** Update to process if a widget is pressed.
     * And process background scrolling. */
    public void tick() {
        if (!closing) {
            // Slide-in stops once the offset is no longer negative; -40 reaches exactly 0 in steps
            // of 10.
            if (this.scrollOffset2 < 0) {
                this.scrollOffset2 += this.scrollSpeed;
            }

            cursor.settle();
            updateButtons();
        } else {
            // Slide-out clears opened once the offset drops below -width, e.g. 7 ticks from 0 to
            // -70 when width is 60.
            this.scrollOffset2 -= this.scrollSpeed;
            if (scrollOffset2 < -width) {
                opened = false;
            }
        }
    }

    /** Handles pointer taps; a tap outside the panel closes it. */
    public void updateButtons() {
        if (GameState.pointerClicked) {
            // Any tap outside the hit rectangle starts the slide-out instead of selecting.
            if (!GameState.isPointerInRect(x, y, rowHeight, Screen.logicalHeight)) {
                closing = true;
            } else {
                // Row index is the scrolled pointer Y over rowHeight, e.g. scroll 30 and pointer
                // 80 give 110 / 50 = row 2.
                int i = (cursor.current + GameState.pointerY) / rowHeight;
                if (i >= 0 && i < items.size()) {
                    Widget button;

                    button = (Widget) items.get(i);
                    button.onClick();

                    // A selection closes the panel immediately, skipping the slide-out.
                    opened = false;
                }
            }
        }

        cursor.updateX();
        super.updateButtons();
    }

    /** Simple Cursor Navigator. */
    public void update() {
        // Kept to detect whether a key moved the highlight, which triggers recentering below.
        int old = selected;

        // Actions 0 and 1 move up and 2 and 3 move down; clearing the keys makes one press move
        // one step.
        if (GameState.isActionHeld(0) || GameState.isActionHeld(1)) {
            selected--;
            GameState.clearActionKeys(0);
            GameState.clearActionKeys(1);
        } else if (GameState.isActionHeld(2) || GameState.isActionHeld(3)) {
            selected++;
            GameState.clearActionKeys(2);
            GameState.clearActionKeys(3);
        }
        // The new index is bounded against the last entry before it is used.
        selected = PanelSkin.clampCoordinate(selected, items.size() - 1, false);
        // Key 5 activates the highlighted entry; the range check guards an empty list or the -1
        // start.
        if (GameState.keyHeld[5]) {
            GameState.clearHeldKey(5);
            if (selected < items.size() && selected >= 0) {
                Widget button;

                button = (Widget) items.get(selected);
                button.onClick();

                opened = false;
            }
        }

        if (old != selected && GameState.isTouchAllowed()) {
            // Scrolls so the bottom of the highlighted row sits at mid-screen, e.g. index 3 with
            // rows of 50 on a 320-high screen gives 200 - 160 = 40.
            cursor.setPosition((selected + 1) * rowHeight - Screen.logicalHeight / 2);
        }

        handleLowerLeftInput();
    }

    /**
     * Drops the singleton and static data; cinitclone must run again before updateDrag, because
     * updateDrag reads itemTypes.length.
     */
    public static void clears() {
        instance = null;
        images = null;
        tileImage = null;
        arrowImage = null;
        itemTypes = null;
    }
}
