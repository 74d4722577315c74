/*
 * Shows one tutorial step as a bubble of wrapped, typed-out text, often with a bouncing hand
 * pointing at part of the HUD or a panel. The constructor does all the setup for its kind and
 * option: it picks a label, an anchor and an alignment, may start the hand, usually records
 * WorldScene.menuState and calls VersionChecker.check, then wraps the text, works out the box
 * position and starts the typewriter. Each frame onShow polls keys and taps, advances the
 * typewriter and moves the hand, while update draws them. A confirm goes to finish, which adds the
 * next waypoint and marks the hint done. The static handleSelect adds waypoints from the current
 * menuState instead.
 */
package game2;

import game2.com.dorverio.onepiece.Font;
import com.dorverio.onepiece4.GameConfig;
import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;
import com.dorverio.onepiece4.SpriteImage;

/**
 * A hint bubble: wrapped text drawn in a box, optionally with an animated
 * pointing hand.
 *
 * Behaviour depends heavily on [kind]: it decides which text is shown, where
 * the box and the hand are placed, and what happens when the player confirms.
 */
public final class TutorialHint extends PanelRenderer {
    /**
     * The anchor is the screen point the box is placed against; align decides which part of the
     * box sits on it.
     */
    private int anchorX;
    private int anchorY;
    private int wrapWidth;
    private int textHeight;
    /**
     * Kind picks the tutorial step and option picks the variant within it; finish reads both again
     * to choose what follows.
     */
    private int kind;
    private int option;
    private int left;         // computed draw x
    private int top;          // computed draw y
    /**
     * Only the values 0, 1, 2, 3, 33 and -1 are handled by the placement code; any other value
     * leaves left and top at 0.
     */
    private int align;
    private String label;
    private String[] lines;   // wrapped lines

    /**
     * In this class done is only ever set to true, either at once in the constructor or by finish;
     * selected is set only by kind 8 when it finds a target unit.
     */
    public boolean active;
    public boolean done;
    public boolean selected;

    /**
     * Only kind 0 creates a listener.
     */
    private Actor listener;
    private Font font;
    /**
     * A null cursor means no hand; update and onShow both skip it.
     */
    private Projectile cursor;
    private TypewriterText typewriter = new TypewriterText();

    /**
     * Needs Font.defaultFont, Strings.menuTexts and the GameHud and BasePanel positions in place
     * before it runs, because everything is read once here and never recomputed.
     */
    public TutorialHint (int kind, int option) {
        this.kind = kind;
        this.option = option;
        active = true;
        // The default wrap width is 100; many cases raise it to 140 before the shared wrap further
        // down, which wraps the text and sizes the box.
        wrapWidth = 100;
        font = Font.defaultFont;

        switch (kind) {
        case 0:
            // Kind 0 never draws a bubble: it opens a dialog and is done at once. Its Actor
            // carries the number 2, which lines up with the case in onMouseDown that stops and
            // sets menuState 18.
            listener = new Actor(Strings.buttonLabel, 2, this);
            GameCanvas.showDialogFromMenu(Strings.menuTexts[0], listener, false);
            done = true;
            break;

        case 1:
            label = Strings.menuTexts[2];
            anchorX = 100;
            anchorY = 5;
            align = 0;
            startCursor(anchorX, anchorY + 20, 0);
            WorldScene.menuState = kind;
            VersionChecker.check();
            break;

        case 2: // varies by platform & layout mode
            if (option == 0) label = Strings.menuTexts[3];
            else if (option == 1) {
                if (GameCanvas.hasPointerEvents)
                    label = Strings.menuTexts[5];
                else label = Strings.menuTexts[4];
            }
            // The text is wrapped here, ahead of the shared wrap, because the pointer branch below
            // places the hand under the text using textHeight.
            lines = font.wrap(label, wrapWidth);
            textHeight = lines.length * GameCanvas.lineHeight;

            // Pointer devices that are not in layout mode 1 point at action slot 1. Every other
            // combination points at action slot 2, with the box centred above the anchor.
            if (GameCanvas.hasPointerEvents && GameHud.layoutMode != 1) {
                anchorX = GameHud.actionSlots[1][0];
                anchorY = GameHud.actionSlots[1][1] - 30;
                align = 1; // align right
                startCursor(anchorX, anchorY + textHeight, 5);
            } else {
                anchorX = GameHud.actionSlots[2][0];
                anchorY = GameHud.actionSlots[2][1] - 30;
                align = 33; // centred above the anchor
                startCursor(anchorX, anchorY, 5);
            }
            WorldScene.menuState = kind;
            VersionChecker.check();
            break;

        case 3:
            // Only a pointer device outside layout mode 1 gets a hand here. The other two branches
            // show a centred box near the bottom with no cursor.
            if (GameCanvas.hasPointerEvents) {
                if (GameHud.layoutMode == 1) {
                    label = Strings.menuTexts[8];
                    anchorX = GameConfig.screenWidth;
                    // This bottom-centre anchor, screenHeight minus twice fieldHeight with align
                    // 33, is shared by most of the later kinds as their hand-less default.
                    anchorY = GameConfig.screenHeight - GameCanvas.fieldHeight * 2;
                    align = 33;
                } else {
                    label = Strings.menuTexts[7];
                    anchorX = GameHud.moveCenterX + 15;
                    anchorY = GameHud.moveCenterY - 45;
                    align = 0;
                    lines = font.wrap(label, wrapWidth);
                    textHeight = lines.length * GameCanvas.lineHeight;
                    startCursor(anchorX, anchorY + textHeight, 3);
                }
            } else {
                label = Strings.menuTexts[6];
                anchorX = GameConfig.screenWidth;
                anchorY = GameConfig.screenHeight - GameCanvas.fieldHeight * 2;
                align = 33;
            }
            WorldScene.menuState = kind;
            VersionChecker.check();
            break;

        case 4:
            if (GameCanvas.hasPointerEvents) {
                if (GameHud.layoutMode == 1) {
                    label = Strings.menuTexts[8];
                    anchorX = GameConfig.screenWidth;
                    anchorY = GameConfig.screenHeight - GameCanvas.fieldHeight * 2;
                    align = 33;
                } else {
                    label = Strings.menuTexts[10];
                    anchorX = GameHud.menuSlots[3][0] - 15;
                    anchorY = GameHud.menuSlots[3][1];
                    align = 1;
                    // Type 1 bounces the hand rightwards, towards the menu slot it sits 15 pixels
                    // to the left of.
                    startCursor(anchorX, anchorY + 20, 1);
                }
            } else {
                label = Strings.menuTexts[9];
                anchorX = GameConfig.screenWidth;
                anchorY = GameConfig.screenHeight - GameCanvas.fieldHeight * 2;
                align = 33;
            }
            WorldScene.menuState = kind;
            VersionChecker.check();
            break;

        case 5:
            if (GameCanvas.hasPointerEvents) {
                label = Strings.menuTexts[18];
                anchorX = GameHud.menuSlots[2][0] - 15;
                anchorY = GameHud.menuSlots[2][1] + 20;
                // With align -1 the box's bottom-right corner sits on the anchor. The hand starts
                // 5 pixels above the anchor.
                align = -1;
                startCursor(anchorX, anchorY - 5, 1);
            } else {
                label = Strings.menuTexts[17];
                anchorX = GameConfig.screenWidth;
                anchorY = GameConfig.screenHeight - GameCanvas.fieldHeight * 2;
                align = 33;
            }
            WorldScene.menuState = kind;
            VersionChecker.check();
            break;

        case 6:
            if (GameCanvas.hasPointerEvents) {
                label = Strings.menuTexts[13];
                anchorX = GameHud.menuSlots[1][0] + 35;
                anchorY = GameHud.menuSlots[1][1];
                align = 0;
                startCursor(anchorX, anchorY + 15, 0);
            } else {
                label = Strings.menuTexts[12];
                anchorX = GameConfig.screenWidth;
                anchorY = GameConfig.screenHeight - GameCanvas.fieldHeight * 2;
                align = 33;
            }
            WorldScene.menuState = kind;
            VersionChecker.check();
            break;

        case 7:
            // Both branches place the bubble and hand identically; only the text differs between
            // pointer and key devices.
            if (GameCanvas.hasPointerEvents) {
                label = Strings.menuTexts[15];
                anchorX = GameHud.targetButtonX + 35;
                anchorY = GameHud.targetButtonY;
                align = 0;
                startCursor(anchorX, anchorY + 15, 0);
            } else {
                label = Strings.menuTexts[14];
                anchorX = GameHud.targetButtonX + 35;
                anchorY = GameHud.targetButtonY;
                align = 0;
                startCursor(anchorX, anchorY + 15, 0);
            }
            WorldScene.menuState = kind;
            VersionChecker.check();
            break;

        case 8: {
            if (GameCanvas.hasPointerEvents) {
                label = Strings.menuTexts[20];
            } else {
                label = Strings.menuTexts[19];
            }
            // The bubble and hand go to the first unit whose teamId is 3, 4 or 7. If there is
            // none, anchor and align stay 0, so the box is drawn at 0,0 with no hand and selected
            // stays false.
            for (int i = 0; i < WorldScene.units.size(); i++) {
                Creature2 e;
                if ((e = (Creature2) WorldScene.units.get(i)).teamId == 3 || e.teamId == 4 || e.teamId == 7) {
                    anchorX = e.posX;
                    anchorY = e.posY - 40;
                    align = 33;
                    startCursor(anchorX, anchorY, 3);
                    selected = true;
                    break;
                }
            }
            // Unlike most kinds, this one records menuState 9 rather than its own kind; kind 9
            // records 10.
            WorldScene.menuState = 9;
            VersionChecker.check();
            break; }

        case 9:
            if (GameCanvas.hasPointerEvents) {
                label = Strings.menuTexts[22];
                anchorX = 100;
                anchorY = 5;
                align = 0;
                startCursor(anchorX, anchorY + 20, 0);
            } else {
                label = Strings.menuTexts[21];
                anchorX = 20;
                anchorY = GameConfig.screenHeight - 30;
                align = 2;
                // Type 3 bounces the hand downwards, using frame 6.
                startCursor(anchorX, anchorY, 3);
            }
            WorldScene.menuState = 10;
            VersionChecker.check();
            break;

        case 10: // two variants based on option
            // Kind 10 has no case in handleSelect's numbering of its own; only option 0 records
            // menuState 10.
            anchorX = GameConfig.screenWidth;
            anchorY = GameConfig.screenHeight - GameCanvas.fieldHeight * 2;
            align = 33;
            if (option == 0) {
                wrapWidth = 140;
                label = Strings.menuTexts[23];
                WorldScene.menuState = 10;
                VersionChecker.check();
                // The point screenLeft + 42, screenTop + 36 is the first row of the panel list;
                // kinds 11 to 16 point further down it by multiples of rowStep.
                startCursor(BasePanel.screenLeft + 22 + 20, BasePanel.screenTop + 36, 0);
            } else if (option == 1) {
                label = Strings.menuTexts[24];
                // gridX is the left edge of a grid centred in the inventory. For example, with 4
                // columns, slotSize 20 and the match at i = 5 (column 1, row 1), the hand goes to
                // gridX + 20 + 10 + 14 and gridY + 20 + 10. Only the first minion with cardType 4
                // is used; with none, no hand is shown.
                int gridX = BasePanel.screenLeft + BasePanel.inventoryWidth / 2 - BasePanel.slotSize * ItemGrid.columns / 2 + 10;
                int gridY = BasePanel.screenTop + 32;
                for (int i = 0; i < Player.minions.size(); i++) {
                    Card c;
                    if ((c = (Card) Player.minions.get(i)).cardType == 4) {
                        startCursor(
                            gridX + i % ItemGrid.columns * BasePanel.slotSize + BasePanel.slotSize / 2 + 14,
                            gridY + i / ItemGrid.columns * BasePanel.slotSize + BasePanel.slotSize / 2, 10);
                        break;
                    }
                }
            }
            break;

        case 11: // varies by option
            anchorX = GameConfig.screenWidth;
            anchorY = GameConfig.screenHeight - GameCanvas.fieldHeight * 2;
            align = 33;
            wrapWidth = 140;
            if (option == 0) {
                // The bag's tab is switched only if the bag screen is the one showing; rebuild
                // runs before the grid refresh so that the grid reads the new tab.
                if (GameCanvas.screen == GameCanvas.bagScreen) {
                    GameCanvas.bagScreen.tab = 1;
                    GameCanvas.bagScreen.rebuild();
                    GameCanvas.bagScreen.grid.refresh();
                }
                label = Strings.menuTexts[25];
                startCursor(BasePanel.screenLeft + 22 + 20, BasePanel.screenTop + 36 + BasePanel.rowStep, 0);
            } else if (option == 1) {
                label = Strings.menuTexts[26];
                // Type 10 moves left like type 0 but starts at speed 3, so each bounce covers 6
                // pixels instead of 15.
                startCursor(
                    ItemBar.slotPositions[1][0] + 20 + 12,
                    ItemBar.slotPositions[1][1] + 12,
                    10);
            } else if (option == 2) {
                label = Strings.menuTexts[27];
            }
            break;

        case 12: // varies by option
            anchorX = GameConfig.screenWidth;
            anchorY = GameConfig.screenHeight - GameCanvas.fieldHeight * 2;
            align = 33;
            if (option == 0) {
                wrapWidth = 140;
                label = Strings.menuTexts[36];
                startCursor(BasePanel.screenLeft + 22 + 20, BasePanel.screenTop + 36 + BasePanel.rowStep * 2, 0);
                if (GameCanvas.screen == GameCanvas.bagScreen) {
                    GameCanvas.bagScreen.tab = 2;
                    GameCanvas.bagScreen.rebuild();
                    GameCanvas.bagScreen.grid.refresh();
                }
            } else if (option == 1) {
                wrapWidth = 140;
                label = Strings.menuTexts[37];
                startCursor(
                    BasePanel.screenLeft + BasePanel.inventoryWidth / 2 - (BasePanel.inventoryWidth - 70) / 2 + 10 + (BasePanel.inventoryWidth - 22) / 4,
                    BasePanel.screenTop + 20, 0);
            } else if (option == 2) {
                wrapWidth = 140;
                label = Strings.menuTexts[38];
                startCursor(
                    BasePanel.screenLeft + BasePanel.inventoryWidth / 2 - (BasePanel.inventoryWidth - 70) / 2 + 10 + (BasePanel.inventoryWidth - 22) / 4 * 3,
                    BasePanel.screenTop + 20, 0);
                // layoutItems runs only if the bag screen is the one showing.
                if (GameCanvas.screen == GameCanvas.bagScreen)
                    GameCanvas.bagScreen.grid.layoutItems();
            } else if (option == 3) {
                wrapWidth = 140;
                label = Strings.menuTexts[39];
            }
            break;

        case 13:
            anchorX = GameConfig.screenWidth;
            anchorY = GameConfig.screenHeight - GameCanvas.fieldHeight * 2;
            align = 33;
            wrapWidth = 140;
            label = Strings.menuTexts[32];
            break;

        case 14:
            anchorX = GameConfig.screenWidth;
            anchorY = GameConfig.screenHeight - GameCanvas.fieldHeight * 2;
            align = 33;
            if (option == 0) {
                wrapWidth = 140;
                label = Strings.menuTexts[28];
                WorldScene.menuState = 14;
                VersionChecker.check();
            } else if (option == 1) {
                label = Strings.menuTexts[29];
                // Option 1 overrides the shared bottom anchor with the fixed top point 100,5 used
                // by kinds 1 and 9, with the box to the right of the anchor.
                anchorX = 100;
                anchorY = 5;
                align = 0;
                startCursor(anchorX, anchorY + 20, 0);
            } else if (option == 2) {
                label = Strings.menuTexts[30];
                startCursor(BasePanel.screenLeft + 22 + 20, BasePanel.screenTop + 36 + BasePanel.rowStep * 4, 0);
            } else if (option == 3) {
                label = Strings.menuTexts[31];
            }
            break;

        case 15:
            anchorX = GameConfig.screenWidth;
            anchorY = GameConfig.screenHeight - GameCanvas.fieldHeight * 2;
            align = 33;
            if (option == 0) {
                wrapWidth = 140;
                label = Strings.menuTexts[33];
                startCursor(BasePanel.screenLeft + 22 + 20, BasePanel.screenTop + 36 + BasePanel.rowStep * 3, 0);
                if (GameCanvas.screen == GameCanvas.bagScreen) {
                    GameCanvas.bagScreen.tab = 3;
                    GameCanvas.bagScreen.rebuild();
                    GameCanvas.bagScreen.grid.refresh();
                }
            } else if (option == 1) {
                wrapWidth = 140;
                label = Strings.menuTexts[34];
                startCursor(
                    BasePanel.screenLeft + BasePanel.inventoryWidth / 2 - (BasePanel.inventoryWidth - 70) / 2 + 10 + 40 + 20,
                    BasePanel.screenTop + 32 + 24, 0);
            }
            break;

        case 16:
            anchorX = GameConfig.screenWidth;
            anchorY = GameConfig.screenHeight - GameCanvas.fieldHeight * 2;
            align = 33;
            // menuState 17 is recorded before the option is checked, so it is set even when the
            // hint ends at once below.
            WorldScene.menuState = 17;
            VersionChecker.check();
            if (option == 0) {
                if (!GameCanvas.hasPointerEvents) {
                    wrapWidth = 140;
                    label = Strings.menuTexts[40];
                    startCursor(BasePanel.screenLeft + 22 + 20, BasePanel.screenTop + 36 + BasePanel.rowStep * 5, 0);
                    if (GameCanvas.screen == GameCanvas.bagScreen) {
                        GameCanvas.bagScreen.tab = 5;
                        GameCanvas.bagScreen.rebuild();
                        GameCanvas.bagScreen.grid.refresh();
                    }
                } else {
                    // On pointer devices option 0 has nothing to show and is done at once; option
                    // 1 is the reverse for key devices.
                    done = true;
                }
            } else if (option == 1) {
                if (GameCanvas.hasPointerEvents) {
                    wrapWidth = 140;
                    label = Strings.menuTexts[41];
                    align = 0;
                    anchorX = GameHud.menuSlots[4][0] + 35;
                    anchorY = GameHud.menuSlots[4][1] + 35;
                    startCursor(anchorX, anchorY, 0);
                } else {
                    done = true;
                }
            }
            break;

        case 17:
            done = true;
            break;

        case 18: {
            ObjectList options;
            (options = new ObjectList()).add(new Actor(Strings.optionOne, 1, 1, this));
            options.add(new Actor(Strings.optionTwo, 1, 0, this));
            GameCanvas.showDialog(Strings.menuTexts[1], options, false);
            done = true;
            break; }

        case 19:
            wrapWidth = 140;
            anchorX = GameConfig.screenWidth;
            anchorY = GameConfig.screenHeight - GameCanvas.fieldHeight * 2;
            align = 33;
            label = Strings.menuTexts[42];
            break;

        case 20:
            wrapWidth = 140;
            anchorX = GameConfig.screenWidth;
            anchorY = GameConfig.screenHeight - GameCanvas.fieldHeight * 2;
            align = 33;
            label = Strings.menuTexts[43];
            break;

        case 21:
            wrapWidth = 140;
            anchorX = GameConfig.screenWidth;
            anchorY = GameConfig.screenHeight - GameCanvas.fieldHeight * 2;
            align = 33;
            label = Strings.menuTexts[44];
            break;
        }

        // A null label leaves lines null, and update then draws no box or text.
        if (label != null) {
            lines = font.wrap(label, wrapWidth);
            textHeight = lines.length * GameCanvas.lineHeight;
        }

        // Placement example: align 1 with anchorX 200 and wrapWidth 100 puts the box's top-right
        // corner on the anchor, so left is 100. With align 33 the box is centred across the anchor
        // and ends at its top edge.
        if (align == 0) {
            left = anchorX;
            top = anchorY;
        } else if (align == 1) {
            left = anchorX - wrapWidth;
            top = anchorY;
        } else if (align == 33) {
            left = anchorX - wrapWidth / 2;
            top = anchorY - textHeight;
        } else if (align == 3) {
            left = anchorX - wrapWidth / 2;
            top = anchorY - textHeight / 2;
        } else if (align == -1) {
            left = anchorX - wrapWidth;
            top = anchorY - textHeight;
        } else if (align == 2) {
            left = anchorX;
            top = anchorY - textHeight;
        }

        if (label != null) {
            // The text starts 3 pixels inside the box, matching the extra 3 pixels of width that
            // update gives the box.
            typewriter.start(label, 0, left + 3, top + 3, wrapWidth, font);
        }
        // Input is cleared once setup is done, as finish also does when it turns away an early
        // confirm.
        GameCanvas.resetInput();
    }

    /** Create the pointing hand cursor and the direction it bounces in. */
    private void startCursor(int originX, int originY, int typ) {
        cursor = new Projectile(originX, originY);
        cursor.originX = cursor.x;
        cursor.originY = cursor.y;
        if (typ == 0) {
            cursor.velX = -5;
            cursor.velY = 0;
        } else if (typ == 1) {
            cursor.velX = 5;
            cursor.velY = 0;
            cursor.frame = 2;
        } else if (typ == 2) {
            cursor.velX = 0;
            cursor.velY = -5;
            cursor.frame = 5;
        } else if (typ == 3 || typ == 5) {
            cursor.velX = 0;
            cursor.velY = 5;
            if (typ == 3) cursor.frame = 6; else cursor.frame = 7;
        } else if (typ == 10) {
            cursor.velX = -3;
            cursor.velY = 0;
        }
        cursor.initVelX = cursor.velX;
        cursor.initVelY = cursor.velY;
    }

    /**
     * x is the action and y the choice. The Actors built in this class carry matching numbers: 2
     * for kind 0's button, and 1 with 1 or 0 for the two dialog options. super.onMouseDown runs
     * after every case, including ones not handled here.
     */
    public final void onMouseDown (int x, int y) {
        switch (x) {
        case 0:
            ObjectList options;
            (options = new ObjectList()).add(new Actor(Strings.optionOne, 1, 1, this));
            options.add(new Actor(Strings.optionTwo, 1, 0, this));
            GameCanvas.showDialog(Strings.menuTexts[1], options, false);
            break;

        case 1:
            GameCanvas.closeAll();
            // Choosing 1 records menuState 2 and adds a waypoint. Any other choice records -1,
            // which makes handleSelect ignore later selections.
            if (y == 1) {
                WorldScene.menuState = 2;
                WorldScene.addWaypoint(1, 0);
            } else {
                WorldScene.menuState = -1;
            }
            VersionChecker.check();
            break;

        case 2:
            GameCanvas.closeAll();
            WorldScene.menuState = 18;
            VersionChecker.check();
            ServerPacketSender.getInstance().sendStop();
            break;
        }
        super.onMouseDown(x, y);
    }

    /**
     * The box and text are drawn only when a label was wrapped. The hand image is loaded on first
     * need, and that frame returns without drawing the hand.
     */
    public final void update (Graphics2 g) {
        if (lines != null) {
            drawTextBox(g, left, top, wrapWidth + 3, textHeight, (byte) 1, 4);
            if (typewriter != null) typewriter.draw(g, 0);
        }
        if (cursor != null) {
            if (handImage == null) {
                handImage = SpriteImage.loadScaled("/interface/hand.png");
                return;
            }
            g.drawRegion(handImage, 0, 0, 14, 16, cursor.frame, cursor.x, cursor.y, 3);
        }
    }

    /**
     * Input is read only while no popup, overlay or active menu is on top. The typewriter and the
     * hand keep running either way.
     */
    public final void onShow() {
        // don't consume input if another popup/overlay is on top
        if (GameCanvas.popup == null && GameCanvas.overlay == null
            && !GameCanvas.activeMenu.active) {
            handleKeyButtons();
            handleClick();
        }
        if (typewriter != null) typewriter.advance();
        if (cursor != null) {
            // Example with starting speed -5: on ages 1 to 9 the hand moves -5, -4, -3, -2, -1,
            // then 0, so it travels 15 pixels. It rests on ages 10 to 14, and at age 15 it snaps
            // back to its start point with its speed restored, giving a 15-frame loop.
            cursor.age++;
            if (cursor.age < 10) {
                cursor.x += cursor.velX;
                cursor.y += cursor.velY;
                if (cursor.velX > 0) cursor.velX--;
                if (cursor.velX < 0) cursor.velX++;
                if (cursor.velY > 0) cursor.velY--;
                if (cursor.velY < 0) cursor.velY++;
            } else if (cursor.age == 15) {
                cursor.x = cursor.originX;
                cursor.y = cursor.originY;
                cursor.velX = cursor.initVelX;
                cursor.velY = cursor.initVelY;
                cursor.age = 0;
            }
        }
    }

    /**
     * Kinds 0, 8, 17 and 18 are left out here and in handleClick, so a key or tap never ends them
     * through finish.
     */
    public final void handleKeyButtons() {
        switch (kind) {
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
        case 19:
        case 20:
        case 21:
            if (GameCanvas.anyKeyDown()) finish();
            break;
        }
    }

    public final void handleClick() {
        switch (kind) {
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
        case 19:
        case 20:
        case 21:
            if (GameCanvas.tapped) finish();
            break;
        }
    }

    /**
     * A confirm while the text is still typing only clears input, so the hint cannot be dismissed
     * until the whole label is shown. Cases that break fall through to done = true at the end.
     * Cases that return either set done themselves or leave the hint open. For example, kind 10
     * with option 2 returns and stays on screen, while kind 12 with option 1 adds waypoint 12, 2
     * and is then done.
     */
    private void finish() {
        if (typewriter != null && !typewriter.isFinished()) {
            GameCanvas.resetInput();
            return;
        }
        switch (kind) {
        case 1: WorldScene.addWaypoint(3, 0); break;
        case 2:
            // Option 0 adds a waypoint and option 1 ends with no waypoint; any other option keeps
            // the hint open.
            if (option == 0) WorldScene.addWaypoint(2, 1);
            else if (option != 1) return;
            break;
        case 3: WorldScene.addWaypoint(2, 0); break;
        case 4: WorldScene.addWaypoint(5, 0); break;
        case 5: WorldScene.addWaypoint(6, 0); break;
        case 6:
            WorldScene.addWaypoint(7, 0);
            // Kind 6 also posts a fixed chat message before the hint ends.
            GameCanvas.chatMenu.addMessage(Strings.chatSender, "", Strings.chatText, (byte) 0, false);
            break;
        case 7:
            done = true;
            // Kind 7 hands over to menuState 8 without adding a waypoint, so handleSelect's case 8
            // adds the next one.
            WorldScene.menuState = 8;
            VersionChecker.check();
            return;
        case 9: done = true; return;
        case 10:
            if (option == 0) WorldScene.addWaypoint(10, 1);
            else if (option == 1) WorldScene.addWaypoint(11, 0);
            else return;
            break;
        case 11:
            if (option == 0) WorldScene.addWaypoint(11, 1);
            else if (option == 1) WorldScene.addWaypoint(11, 2);
            else if (option == 2) {
                WorldScene.menuState = 14;
                VersionChecker.check();
            } else return;
            break;
        case 12:
            if (option == 0) WorldScene.addWaypoint(12, 1);
            else if (option == 1) WorldScene.addWaypoint(12, 2);
            else if (option == 2) WorldScene.addWaypoint(12, 3);
            else if (option == 3) {
                WorldScene.menuState = 16;
                VersionChecker.check();
            } else return;
            break;
        case 13:
            if (option == 0) {
                WorldScene.menuState = 15;
                VersionChecker.check();
            } else return;
            break;
        case 14:
            if (option == 0 || option == 1) done = true;
            else if (option == 2) WorldScene.addWaypoint(14, 3);
            else if (option == 3) {
                WorldScene.menuState = 13;
                VersionChecker.check();
            } else return;
            break;
        case 15:
            if (option == 0) WorldScene.addWaypoint(15, 1);
            else if (option == 1) WorldScene.addWaypoint(12, 0);
            else return;
            break;
        case 16:
            // Kind 16 returns before the shared done line, so it must set done itself.
            if (option == 0 || option == 1) done = true;
            return;
        case 17: return; // already marked done in the constructor
        case 19:
        case 20:
        case 21:
            done = true;
            return;
        case 0: return;
        default: return;
        }
        done = true;
    }

    /** Remove every waypoint with the given kind. */
    public static void removeByKind(int k) {
        // Every entry must be a TutorialHint, or the cast below throws ClassCastException.
        if (WorldScene.waypoints == null) return;
        for (int i = 0; i < WorldScene.waypoints.size(); i++) {
            TutorialHint wp;
            if ((wp = (TutorialHint) WorldScene.waypoints.get(i)).kind == k) {
                WorldScene.waypoints.remove(wp);
            }
        }
    }

    /**
     * Advance from the current menuState by adding the matching waypoint.
     */
    public static void handleSelect(boolean confirmed) {
        // A negative menuState, such as the -1 set when the first dialog is declined, turns
        // selection off completely.
        if (WorldScene.menuState < 0) return;
        switch (WorldScene.menuState) {
        case 2:
            // Leaving menuState 2 adds waypoint 4, 0 and removes every kind-2 hint still in the
            // list.
            WorldScene.addWaypoint(4, 0);
            removeByKind(2);
            break;
        case 8: WorldScene.addWaypoint(8, 0); break;
        case 9: WorldScene.addWaypoint(9, 0); break;
        case 10:
            if (confirmed) WorldScene.addWaypoint(10, 0);
            break;
        case 14:
            // Only a confirmed selection with at least one queued action advances; the bag is
            // switched to tab 4 only when it is the screen showing.
            if (confirmed && Player.queuedActions.size() > 0) {
                WorldScene.addWaypoint(14, 2);
                if (GameCanvas.screen == GameCanvas.bagScreen) {
                    GameCanvas.bagScreen.tab = 4;
                    GameCanvas.bagScreen.rebuild();
                    GameCanvas.bagScreen.grid.refresh();
                }
            }
            break;
        case 15:
            if (confirmed) WorldScene.addWaypoint(15, 0);
            break;
        case 16:
            // As in kind 16's constructor, option 0 applies only to devices without pointer
            // events.
            if (confirmed && !GameCanvas.hasPointerEvents)
                WorldScene.addWaypoint(16, 0);
            break;
        default:
            // Any other state adds waypoint (menuState, 0). For example, menuState 17 set by kind
            // 16 adds waypoint 17, 0, and menuState 18 set in onMouseDown adds waypoint 18, 0.
            WorldScene.addWaypoint(WorldScene.menuState, 0);
        }
    }
}
