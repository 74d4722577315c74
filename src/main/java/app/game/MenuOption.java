/*
 * Builds one prompt box per (type, variant) pair. The constructor picks a label from
 * Strings.menuLabels, an anchor point and alignment, and an optional animated pointing hand, and
 * many types also store their step in BattleScene.autoTimer and save the Account. Each frame,
 * reset() polls keys and touch only while no popup, dialog or transition is showing, advances the
 * text and moves the hand, and updateAndDraw renders them. commit() ignores input until the text
 * has finished, then queues the next (type, variant) through BattleScene.addCursorPoint or stores
 * a step for the static triggerAction to turn into the next point later. The done flag marks a
 * finished prompt.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.FontLoader;
import com.dorverio.onepiece3.ObjectList;
import com.dorverio.onepiece3.Screen;
import com.dorverio.onepiece3.SpriteImage;

/**
 * sprite17, drawSlotBox and the super onPointerPress are not declared here, so they come from
 * ItemBar.
 */
public final class MenuOption extends ItemBar {
    
    // Position
    private int posX;
    /**
     * posX and posY are the anchor point; align decides which corner or edge of the box sits on
     * it.
     */
    private int posY;
    private int width;
    private int height;
    /**
     * The box's top-left corner, derived once at the end of the constructor from the anchor,
     * width, height and align. For example, align 33 with posX 240, width 140 and height 36 gives
     * drawX 170 and drawY posY - 36. An align value outside the handled set leaves both at 0.
     */
    private int drawX;
    private int drawY;
    
    // State
    public boolean active;
    /**
     * Set in the constructor for types 0, 17 and 18 and for type 16 in the wrong input mode. Every
     * commit() path that does not return early also sets it. Nothing in this class clears it.
     */
    public boolean done;
    /**
     * Set only by type 8, and only when an actor on team 3, 4 or 7 is found.
     */
    public boolean selected;
    
    // Type
    private int type;
    private int variant;  // For types with sub-variants
    
    // Alignment
    private int align;  // 0=top-left, 1=top-right, 33=bottom-center, 3=center, -1=bottom-right, 2=bottom-left
    
    // Content
    private String text;
    /**
     * Non-null only when a text was chosen. updateAndDraw draws the box only in that case.
     */
    private String[] lines;
    private TextScroller label;
    /**
     * Used only by type 0, which hands this single action to a window.
     */
    private TextSprite action;
    
    // Visual
    private Projectile cursor;
    private FontLoader font;
    
    /**
     * The switch fills text, anchor, align and hand. Wrapping, alignment and the label start then
     * run for every type. Unlisted types end with no text and no hand.
     */
    public MenuOption(int type, int variant) {
        this.label = new TextScroller();
        this.type = type;
        this.variant = variant;
        this.active = true;
        this.width = 100;
        this.font = FontLoader.defaultFont;
        
        switch(type) {
            case 0: {
                // Type 0 draws nothing itself: it opens a window with one action pointing back at
                // this object and is finished at once.
                action = new TextSprite(Strings.confirmText, 2, this);
                GameCanvas.showWindow(Strings.menuLabels[0], action, false);
                done = true;
                break;
            }
            case 1: {
                text = Strings.menuLabels[2];
                posX = 100;
                posY = 5;
                align = 0;
                // Direction code 0 makes the hand slide left. The hand sits 20 px below the
                // anchor.
                setCursor(posX, posY + 20, 0);
                // Stores the step reached as the type number and saves it, so triggerAction's
                // default case can later add point (1, 0).
                BattleScene.autoTimer = type;
                Account.save();
                break;
            }
            case 2: {
                if (variant == 0) {
                    text = Strings.menuLabels[3];
                } else if (variant == 1) {
                    if (GameCanvas.touchMode) {
                        text = Strings.menuLabels[5];
                    } else {
                        text = Strings.menuLabels[4];
                    }
                }
                // Wrapped early because the touch branch needs the height to put the hand under
                // the box. The shared wrap after the switch repeats this with the same text and
                // width.
                lines = font.wrapLines(text, width);
                height = lines.length * GameCanvas.lineHeight;
                // In touch mode, unless BattleHud.mode is 1, the box hangs right-aligned 30 px
                // above slot 1 with the hand at its bottom. Otherwise the box is bottom-centred 30
                // px above slot 2.
                if (GameCanvas.touchMode && BattleHud.mode != 1) {
                    posX = BattleHud.slotPositions[1][0];
                    posY = BattleHud.slotPositions[1][1] - 30;
                    align = 1;
                    setCursor(posX, posY + height, 5);
                } else {
                    posX = BattleHud.slotPositions[2][0];
                    posY = BattleHud.slotPositions[2][1] - 30;
                    align = 33;
                    setCursor(posX, posY, 5);
                }
                BattleScene.autoTimer = type;
                Account.save();
                break;
            }
            case 3: {
                if (GameCanvas.touchMode) {
                    if (BattleHud.mode == 1) {
                        text = Strings.menuLabels[8];
                        posX = Screen.screenWidth;
                        // The bottom edge sits two margins above the screen bottom. For example, a
                        // screen height of 320 with margin 10 gives 300, and align 33 stacks the
                        // box upward from there.
                        posY = Screen.screenHeight - (GameCanvas.margin << 1);
                        align = 33;
                    } else {
                        text = Strings.menuLabels[7];
                        posX = BattleHud.menuX + 15;
                        posY = BattleHud.menuY - 45;
                        align = 0;
                        // Wrapped early for the same reason as type 2: the hand's y depends on the
                        // box height.
                        lines = font.wrapLines(text, width);
                        height = lines.length * GameCanvas.lineHeight;
                        setCursor(posX, posY + height, 3);
                    }
                } else {
                    text = Strings.menuLabels[6];
                    posX = Screen.screenWidth;
                    posY = Screen.screenHeight - (GameCanvas.margin << 1);
                    align = 33;
                }
                BattleScene.autoTimer = type;
                Account.save();
                break;
            }
            case 4: {
                if (GameCanvas.touchMode) {
                    if (BattleHud.mode == 1) {
                        text = Strings.menuLabels[8];
                        posX = Screen.screenWidth;
                        posY = Screen.screenHeight - (GameCanvas.margin << 1);
                        align = 33;
                    } else {
                        text = Strings.menuLabels[10];
                        posX = BattleHud.buttonPositions[3][0] - 15;
                        posY = BattleHud.buttonPositions[3][1];
                        // Align 1 puts the box's right edge on posX, 15 px left of button 3.
                        // Direction 1 slides the hand to the right.
                        align = 1;
                        setCursor(posX, posY + 20, 1);
                    }
                } else {
                    text = Strings.menuLabels[9];
                    posX = Screen.screenWidth;
                    posY = Screen.screenHeight - (GameCanvas.margin << 1);
                    align = 33;
                }
                BattleScene.autoTimer = type;
                Account.save();
                break;
            }
            case 5: {
                if (GameCanvas.touchMode) {
                    text = Strings.menuLabels[18];
                    posX = BattleHud.buttonPositions[2][0] - 15;
                    posY = BattleHud.buttonPositions[2][1] + 20;
                    // Align -1 anchors the box's bottom-right corner, so the box sits above and
                    // left of the point 20 px below button 2.
                    align = -1;
                    setCursor(posX, posY - 5, 1);
                } else {
                    text = Strings.menuLabels[17];
                    posX = Screen.screenWidth;
                    posY = Screen.screenHeight - (GameCanvas.margin << 1);
                    align = 33;
                }
                BattleScene.autoTimer = type;
                Account.save();
                break;
            }
            case 6: {
                if (GameCanvas.touchMode) {
                    text = Strings.menuLabels[13];
                    posX = BattleHud.buttonPositions[1][0] + 35;
                    posY = BattleHud.buttonPositions[1][1];
                    align = 0;
                    setCursor(posX, posY + 15, 0);
                } else {
                    text = Strings.menuLabels[12];
                    posX = Screen.screenWidth;
                    posY = Screen.screenHeight - (GameCanvas.margin << 1);
                    align = 33;
                }
                BattleScene.autoTimer = type;
                Account.save();
                break;
            }
            case 7: {
                if (GameCanvas.touchMode) {
                    text = Strings.menuLabels[15];
                    posX = BattleHud.focusX + 35;
                    posY = BattleHud.focusY;
                    align = 0;
                    setCursor(posX, posY + 15, 0);
                } else {
                    text = Strings.menuLabels[14];
                    posX = BattleHud.focusX + 35;
                    posY = BattleHud.focusY;
                    align = 0;
                    setCursor(posX, posY + 15, 0);
                }
                BattleScene.autoTimer = type;
                Account.save();
                break;
            }
            case 8: {
                if (GameCanvas.touchMode) {
                    text = Strings.menuLabels[20];
                } else {
                    text = Strings.menuLabels[19];
                }
                // Anchors to the first actor on team 3, 4 or 7, 40 px above it, with the hand on
                // the same point sliding down. If there is no such actor, the anchor stays 0,0
                // with align 0 and no hand.
                for (int i = 0; i < BattleScene.actors.size(); i++) {
                    Actor portrait = (Actor) BattleScene.actors.get(i);
                    if (portrait.team == 3 || portrait.team == 4 || portrait.team == 7) {
                        posX = portrait.posX;
                        posY = portrait.posY - 40;
                        align = 33;
                        setCursor(posX, posY, 3);
                        selected = true;
                        break;
                    }
                }
                // Unlike most types, this stores type + 1, which is 9. triggerAction then adds
                // point (9, 0).
                BattleScene.autoTimer = type + 1;
                Account.save();
                break;
            }
            case 9: {
                if (GameCanvas.touchMode) {
                    text = Strings.menuLabels[22];
                    posX = 100;
                    posY = 5;
                    align = 0;
                    setCursor(posX, posY + 20, 0);
                } else {
                    text = Strings.menuLabels[21];
                    posX = 20;
                    posY = Screen.screenHeight - 30;
                    align = 2;
                    setCursor(posX, posY, 3);
                }
                // Stores 10 rather than the type, so triggerAction's case 10 adds (10, 0) once
                // hasItems is true.
                BattleScene.autoTimer = 10;
                Account.save();
                break;
            }
            case 10: {
                posX = Screen.screenWidth;
                posY = Screen.screenHeight - (GameCanvas.margin << 1);
                align = 33;
                if (variant == 0) {
                    width = 140;
                    text = Strings.menuLabels[23];
                    BattleScene.autoTimer = 10;
                    Account.save();
                    // Row 0 of the menu panel. Types 11, 12, 15, 14 (variant 2) and 16 point at
                    // rows 1, 2, 3, 4 and 5 with the same x offset.
                    setCursor(MenuPanel.panelX + 22 + 20, MenuPanel.panelY + 36, 0);
                } else if (variant == 1) {
                    text = Strings.menuLabels[24];
                    // i is the left edge of a grid of ItemGrid.columns icons centred in the panel,
                    // plus 10, and n is the grid top. Bag index k sits in column k % columns and
                    // row k / columns. For example, with 4 columns and an icon size of 20, index 5
                    // puts the hand at i + 20 + 10 + 14, n + 20 + 10.
                    int i = MenuPanel.panelX + (MenuPanel.panelWidth / 2) - ((MenuPanel.iconSize * ItemGrid.columns) / 2) + 10;
                    int n = MenuPanel.panelY + 32;
                    for (int cursorIdx2 = 0; cursorIdx2 < Player.bag.size(); cursorIdx2++) {
                        Item item = (Item) Player.bag.get(cursorIdx2);
                        // Only the first bag entry of kind 4 gets the hand. With none, no hand is
                        // shown.
                        if (item.kind == 4) {
                            setCursor(
                                i + ((cursorIdx2 % ItemGrid.columns) * MenuPanel.iconSize) + (MenuPanel.iconSize / 2) + 14,
                                n + ((cursorIdx2 / ItemGrid.columns) * MenuPanel.iconSize) + (MenuPanel.iconSize / 2),
                                10
                            );
                            break;
                        }
                    }
                }
                break;
            }
            case 11: {
                posX = Screen.screenWidth;
                posY = Screen.screenHeight - (GameCanvas.margin << 1);
                align = 33;
                width = 140;
                if (variant == 0) {
                    // When the option menu is showing, it is moved to step 1 and its selection
                    // committed. The step number matches row 1, where the hand points.
                    if (GameCanvas.currentScreen == GameCanvas.optionMenu) {
                        GameCanvas.optionMenu.step = 1;
                        GameCanvas.optionMenu.refresh();
                        GameCanvas.optionMenu.selected.commit();
                    }
                    text = Strings.menuLabels[25];
                    setCursor(MenuPanel.panelX + 22 + 20, MenuPanel.panelY + 36 + MenuPanel.rowHeight, 0);
                } else if (variant == 1) {
                    text = Strings.menuLabels[26];
                    setCursor(EquipmentPanel.slotPositions[1][0] + 20 + 12, EquipmentPanel.slotPositions[1][1] + 12, 10);
                } else if (variant == 2) {
                    text = Strings.menuLabels[27];
                }
                break;
            }
            case 12: {
                posX = Screen.screenWidth;
                posY = Screen.screenHeight - (GameCanvas.margin << 1);
                align = 33;
                if (variant == 0) {
                    width = 140;
                    text = Strings.menuLabels[36];
                    setCursor(MenuPanel.panelX + 22 + 20, MenuPanel.panelY + 36 + (MenuPanel.rowHeight << 1), 0);
                    if (GameCanvas.currentScreen == GameCanvas.optionMenu) {
                        GameCanvas.optionMenu.step = 2;
                        GameCanvas.optionMenu.refresh();
                        GameCanvas.optionMenu.selected.commit();
                    }
                } else if (variant == 1) {
                    width = 140;
                    text = Strings.menuLabels[37];
                    // The base offset panelWidth/2 - (panelWidth - 70)/2 is about 35. With
                    // panelWidth 200 this gives x = panelX + 35 + 10 + 44 = panelX + 89, a quarter
                    // across. Variant 2 uses three quarters, which gives panelX + 177.
                    setCursor(
                        MenuPanel.panelX + (MenuPanel.panelWidth / 2) - ((MenuPanel.panelWidth - 70) / 2) + 10 + ((MenuPanel.panelWidth - 22) / 4),
                        MenuPanel.panelY + 20, 0
                    );
                } else if (variant == 2) {
                    width = 140;
                    text = Strings.menuLabels[38];
                    setCursor(
                        MenuPanel.panelX + (MenuPanel.panelWidth / 2) - ((MenuPanel.panelWidth - 70) / 2) + 10 + (((MenuPanel.panelWidth - 22) / 4) * 3),
                        MenuPanel.panelY + 20, 0
                    );
                    if (GameCanvas.currentScreen == GameCanvas.optionMenu) {
                        // Here the option menu's selection is activated rather than moved to a new
                        // step.
                        GameCanvas.optionMenu.selected.activate();
                    }
                } else if (variant == 3) {
                    width = 140;
                    text = Strings.menuLabels[39];
                }
                break;
            }
            case 13: {
                posX = Screen.screenWidth;
                posY = Screen.screenHeight - (GameCanvas.margin << 1);
                align = 33;
                width = 140;
                text = Strings.menuLabels[32];
                break;
            }
            case 14: {
                posX = Screen.screenWidth;
                posY = Screen.screenHeight - (GameCanvas.margin << 1);
                align = 33;
                if (variant == 0) {
                    width = 140;
                    text = Strings.menuLabels[28];
                    BattleScene.autoTimer = 14;
                    Account.save();
                } else if (variant == 1) {
                    text = Strings.menuLabels[29];
                    posX = 100;
                    posY = 5;
                    align = 0;
                    setCursor(posX, posY + 20, 0);
                } else if (variant == 2) {
                    text = Strings.menuLabels[30];
                    setCursor(MenuPanel.panelX + 22 + 20, MenuPanel.panelY + 36 + (MenuPanel.rowHeight << 2), 0);
                } else if (variant == 3) {
                    text = Strings.menuLabels[31];
                }
                break;
            }
            case 15: {
                posX = Screen.screenWidth;
                posY = Screen.screenHeight - (GameCanvas.margin << 1);
                align = 33;
                if (variant == 0) {
                    width = 140;
                    text = Strings.menuLabels[33];
                    setCursor(MenuPanel.panelX + 22 + 20, MenuPanel.panelY + 36 + MenuPanel.rowHeight * 3, 0);
                    if (GameCanvas.currentScreen == GameCanvas.optionMenu) {
                        GameCanvas.optionMenu.step = 3;
                        GameCanvas.optionMenu.refresh();
                        GameCanvas.optionMenu.selected.commit();
                    }
                } else if (variant == 1) {
                    width = 140;
                    text = Strings.menuLabels[34];
                    // With panelWidth 200 the hand lands at panelX + 105, panelY + 56.
                    setCursor(MenuPanel.panelX + (MenuPanel.panelWidth / 2) - ((MenuPanel.panelWidth - 70) / 2) + 10 + 40 + 20, MenuPanel.panelY + 32 + 24, 0);
                }
                break;
            }
            case 16: {
                posX = Screen.screenWidth;
                posY = Screen.screenHeight - (GameCanvas.margin << 1);
                align = 33;
                // Step 17 is saved before the variant check, so it is stored even when this prompt
                // ends at once for the wrong input mode.
                BattleScene.autoTimer = 17;
                Account.save();
                if (variant == 0) {
                    // Variant 0 only shows in key mode and variant 1 only in touch mode. In the
                    // other mode the prompt is done straight away with no text.
                    if (!GameCanvas.touchMode) {
                        width = 140;
                        text = Strings.menuLabels[40];
                        setCursor(MenuPanel.panelX + 22 + 20, MenuPanel.panelY + 36 + MenuPanel.rowHeight * 5, 0);
                        if (GameCanvas.currentScreen == GameCanvas.optionMenu) {
                            GameCanvas.optionMenu.step = 5;
                            GameCanvas.optionMenu.refresh();
                            GameCanvas.optionMenu.selected.commit();
                        }
                    } else {
                        done = true;
                    }
                } else if (variant == 1) {
                    if (GameCanvas.touchMode) {
                        width = 140;
                        text = Strings.menuLabels[41];
                        align = 0;
                        posX = BattleHud.buttonPositions[4][0] + 35;
                        posY = BattleHud.buttonPositions[4][1] + 35;
                        setCursor(posX, posY, 0);
                    } else {
                        done = true;
                    }
                }
                break;
            }
            case 17: {
                done = true;
                break;
            }
            case 18: {
                // The same yes/no window as onPointerPress action 0. The answer comes back as
                // action 1 with value 1 for yes or 0 for no.
                ObjectList menuItems = new ObjectList();
                menuItems.add(new TextSprite(Strings.yesText, 1, 1, this));
                menuItems.add(new TextSprite(Strings.noText, 1, 0, this));
                GameCanvas.showWindow(Strings.menuLabels[1], menuItems, false);
                done = true;
                break;
            }
            case 19: {
                width = 140;
                posX = Screen.screenWidth;
                posY = Screen.screenHeight - (GameCanvas.margin << 1);
                align = 33;
                text = Strings.menuLabels[42];
                break;
            }
            case 20: {
                width = 140;
                posX = Screen.screenWidth;
                posY = Screen.screenHeight - (GameCanvas.margin << 1);
                align = 33;
                text = Strings.menuLabels[43];
                break;
            }
            case 21: {
                width = 140;
                posX = Screen.screenWidth;
                posY = Screen.screenHeight - (GameCanvas.margin << 1);
                align = 33;
                text = Strings.menuLabels[44];
                break;
            }
        }
        
        if (text != null) {
            // The text is wrapped to the box width. Height is lines times line height, so three
            // lines at a line height of 12 give 36.
            lines = font.wrapLines(text, width);
            height = lines.length * GameCanvas.lineHeight;
        }
        
        // Calculate draw position based on alignment
        if (align == 0) {
            drawX = posX;
            drawY = posY;
        } else if (align == 1) {
            drawX = posX - width;
            drawY = posY;
        } else if (align == 33) {
            drawX = posX - width / 2;
            drawY = posY - height;
        } else if (align == 3) {
            // Align 3 centres the box on the anchor in both directions. Align 2 keeps the left
            // edge on posX and stacks the box upward.
            drawX = posX - width / 2;
            drawY = posY - height / 2;
        } else if (align == -1) {
            drawX = posX - width;
            drawY = posY - height;
        } else if (align == 2) {
            drawX = posX;
            drawY = posY - height;
        }
        
        if (text != null) {
            // The text starts 3 px inside the box; the box is drawn 3 px wider to match.
            label.start(text, 0, drawX + 3, drawY + 3, width, font);
        }
        
        // Input is cleared once the prompt is built, so the key and touch checks in reset() start
        // from a cleared state.
        GameCanvas.resetInput();
    }
    
    // === INPUT ===
    
    /**
     * Handles the popup action with the given id and value.
     */
    public final void onPointerPress(int y, int value) {
        // Action 0 reopens the yes/no window. Action 1 receives its answer: yes stores step 2 and
        // queues point (1, 0), no stores -1. Action 2 stores step 18 and sends a signal to the
        // server.
        switch (y) {
            case 0: {
                ObjectList items = new ObjectList();
                items.add(new TextSprite(Strings.yesText, 1, 1, this));
                items.add(new TextSprite(Strings.noText, 1, 0, this));
                GameCanvas.showWindow(Strings.menuLabels[1], items, false);
                break;
            }
            case 1: {
                GameCanvas.clearPopups();
                if (value == 1) {
                    BattleScene.autoTimer = 2;
                    BattleScene.addCursorPoint(1, 0);
                } else {
                    // A negative step makes triggerAction return at once, so no further point is
                    // added.
                    BattleScene.autoTimer = -1;
                }
                Account.save();
                break;
            }
            case 2: {
                GameCanvas.clearPopups();
                BattleScene.autoTimer = 18;
                Account.save();
                ServerPacketSender.getInstance().sendSignalI();
                break;
            }
        }
        // The superclass handler runs for every action id, including unknown ones.
        super.onPointerPress(y, value);
    }
    
    // === DRAW ===
    
    /**
     * Draws the text box, its text and the pointing hand.
     */
    public final void updateAndDraw(Canvas2 g) {
        if (lines != null) {
            // Drawn only when text was wrapped. The extra 3 px of width matches the text's 3 px
            // inset.
            drawSlotBox(g, drawX, drawY, width + 3, height, (byte) 1, 4);
            if (label != null) {
                label.draw(g, 0);
            }
        }
        
        if (cursor != null) {
            // The hand sprite is loaded lazily on the first draw with a hand, and that frame skips
            // drawing it.
            if (sprite17 == null) {
                sprite17 = SpriteImage.loadScaled("/interface/hand.png");
                return;
            }
            // Each hand cell is 14x16, and cursor.frame picks the cell set by setCursor's
            // direction code.
            g.drawSprite(sprite17, 0, 0, 14, 16, cursor.frame, cursor.x, cursor.y, 3);
        }
    }
    
    // === UPDATE ===
    
    /**
     * Checks input and animates the text and the pointing hand.
     */
    public final void reset() {
        // While a popup, dialog or transition is up, keys and touches are ignored here, but the
        // text and hand still animate.
        if (GameCanvas.currentPopup == null && GameCanvas.currentDialog == null 
            && !GameCanvas.transition.active) {
            useQuickSlot();
            handleSlotTouch();
        }
        
        if (label != null) {
            label.advance();
        }
        
        // For ages 1 to 9 the hand moves by its velocity, which shrinks toward zero by 1 each
        // frame. Ages 10 to 14 hold still, and at 15 it snaps back to its start and the cycle
        // restarts. A start velocity of -5 moves it -5, -4, -3, -2, -1, then 0, for 15 px in all;
        // code 10 with -3 moves it 6 px.
        if (cursor != null) {
            cursor.age++;
            if (cursor.age < 10) {
                cursor.x += cursor.velX;
                cursor.y += cursor.velY;
                if (cursor.velX > 0) cursor.velX--;
                if (cursor.velX < 0) cursor.velX++;
                if (cursor.velY > 0) cursor.velY--;
                if (cursor.velY < 0) cursor.velY++;
            } else if (cursor.age == 15) {
                cursor.x = cursor.startX;
                cursor.y = cursor.startY;
                cursor.velX = cursor.startVelX;
                cursor.velY = cursor.startVelY;
                cursor.age = 0;
            }
        }
    }
    
    /**
     * Advances when any key is down.
     */
    public final void useQuickSlot() {
        // Types 0, 8, 17 and 18 are absent, so keys never advance them. Types 0, 17 and 18 are
        // already done when built.
        switch (type) {
            case 1: case 2: case 3: case 4: case 5: case 6: case 7:
            case 9: case 10: case 11: case 12: case 13: case 14:
            case 15: case 16: case 19: case 20: case 21:
                if (GameCanvas.isAnyKeyDown()) {
                    commit();
                }
        }
    }
    
    /**
     * Advances on a touch.
     */
    public final void handleSlotTouch() {
        // Lists the same types as useQuickSlot, so a touch advances exactly the prompts a key
        // does.
        switch (type) {
            case 1: case 2: case 3: case 4: case 5: case 6: case 7:
            case 9: case 10: case 11: case 12: case 13: case 14:
            case 15: case 16: case 19: case 20: case 21:
                if (GameCanvas.touchPressed) {
                    commit();
                }
        }
    }
    
    /**
     * Moves on to the next step and finishes this option, unless the text is still running.
     */
    private void commit() {
        // Check if text label animation is complete
        if (label != null && !label.isFinished()) {
            // A press while the text is still running is swallowed: input is cleared and the
            // prompt stays open.
            GameCanvas.resetInput();
            return;
        }
        
        // Paths that break fall through to setting done. Paths that return leave the prompt open,
        // as do variants with no next step. The addCursorPoint arguments follow the (type,
        // variant) pairs the constructor switches on, so type 1 leads to 3, and 3 leads to (2, 0).
        switch (type) {
            case 1: {
                BattleScene.addCursorPoint(3, 0);
                break;
            }
            case 2: {
                if (variant == 0) {
                    BattleScene.addCursorPoint(2, 1);
                } else if (variant == 1) {
                    done = true;
                } else {
                    return;
                }
                break;
            }
            case 3: {
                BattleScene.addCursorPoint(2, 0);
                break;
            }
            case 4: {
                BattleScene.addCursorPoint(5, 0);
                break;
            }
            case 5: {
                BattleScene.addCursorPoint(6, 0);
                break;
            }
            case 6: {
                BattleScene.addCursorPoint(7, 0);
                // Type 6 also posts a system message with an empty second field before finishing.
                GameCanvas.messageList.addMessage(Strings.systemName, "", Strings.systemText, (byte) 0, false);
                break;
            }
            case 7: {
                // Instead of queuing directly, step 8 is stored, and triggerAction's case 8 later
                // adds point (8, 0).
                BattleScene.autoTimer = 8;
                done = true;
                Account.save();
                break;
            }
            case 9: {
                done = true;
                break;
            }
            case 10: {
                if (variant == 0) {
                    BattleScene.addCursorPoint(10, 1);
                } else if (variant == 1) {
                    BattleScene.addCursorPoint(11, 0);
                } else {
                    return;
                }
                break;
            }
            case 11: {
                if (variant == 0) {
                    BattleScene.addCursorPoint(11, 1);
                } else if (variant == 1) {
                    BattleScene.addCursorPoint(11, 2);
                } else if (variant == 2) {
                    // Step 14 makes triggerAction add (14, 2) and move the option menu to step 4,
                    // once hasItems is true and the quest list is non-empty.
                    BattleScene.autoTimer = 14;
                    Account.save();
                } else {
                    return;
                }
                break;
            }
            case 12: {
                if (variant == 0) {
                    BattleScene.addCursorPoint(12, 1);
                } else if (variant == 1) {
                    BattleScene.addCursorPoint(12, 2);
                } else if (variant == 2) {
                    BattleScene.addCursorPoint(12, 3);
                } else if (variant == 3) {
                    // Step 16 leads to point (16, 0) only in key mode, through triggerAction.
                    BattleScene.autoTimer = 16;
                    Account.save();
                } else {
                    return;
                }
                break;
            }
            case 13: {
                if (variant == 0) {
                    // Only variant 0 finishes: it stores step 15, which triggerAction turns into
                    // (15, 0).
                    BattleScene.autoTimer = 15;
                    Account.save();
                } else {
                    return;
                }
                break;
            }
            case 14: {
                if (variant == 0 || variant == 1) {
                    done = true;
                } else if (variant == 2) {
                    BattleScene.addCursorPoint(14, 3);
                } else if (variant == 3) {
                    // Step 13 has no case of its own in triggerAction, so its default adds (13,
                    // 0).
                    BattleScene.autoTimer = 13;
                    Account.save();
                } else {
                    return;
                }
                break;
            }
            case 15: {
                if (variant == 0) {
                    BattleScene.addCursorPoint(15, 1);
                } else if (variant == 1) {
                    // Variant 1 leads back to type 12, variant 0.
                    BattleScene.addCursorPoint(12, 0);
                } else {
                    return;
                }
                break;
            }
            case 16: {
                if (variant == 0 || variant == 1) {
                    done = true;
                } else {
                    return;
                }
                break;
            }
            case 19: case 20: case 21: {
                done = true;
                break;
            }
            default: {
                return;
            }
        }
        done = true;
    }
    
    // === HELPERS ===
    
    /**
     * Places the pointing hand and sets its movement for the given direction.
     */
    private void setCursor(int x, int y, int type) {
        cursor = new Projectile(x, y);
        // The start point and start velocity are kept so reset() can restart the slide every 15
        // frames.
        cursor.startX = cursor.x;
        cursor.startY = cursor.y;
        
        if (type == 0) {
            cursor.velX = -5;
            cursor.velY = 0;
        } else if (type == 1) {
            cursor.velX = 5;
            cursor.velY = 0;
            cursor.frame = 2;
        } else if (type == 2) {
            cursor.velX = 0;
            cursor.velY = -5;
            cursor.frame = 5;
        } else if (type == 3 || type == 5) {
            cursor.velX = 0;
            cursor.velY = 5;
            if (type == 3) {
                cursor.frame = 6;
            } else {
                cursor.frame = 7;
            }
        } else if (type == 10) {
            cursor.velX = -3;
            cursor.velY = 0;
        }
        
        cursor.startVelX = cursor.velX;
        cursor.startVelY = cursor.velY;
    }
    
    /**
     * Removes menu options of the given type.
     */
    public static void removeByType(int type) {
        // With no cursor list there is nothing to remove. The list is read as MenuOption entries.
        if (BattleScene.cursor == null) {
            return;
        }
        
        for (int i = 0; i < BattleScene.cursor.size(); i++) {
            MenuOption option = (MenuOption) BattleScene.cursor.get(i);
            if (option.type == type) {
                BattleScene.cursor.remove(option);
            }
        }
    }
    
    /**
     * Trigger auto menu action
     */
    public static void triggerAction(boolean hasItems) {
        // Turns the saved step into the next point. A negative step, stored by a no answer, does
        // nothing.
        if (BattleScene.autoTimer < 0) return;
        
        switch (BattleScene.autoTimer) {
            // Step 2 adds (4, 0) and also removes any type 2 prompts still in the list.
            case 2:
                BattleScene.addCursorPoint(4, 0);
                removeByType(2);
                break;
            case 8:
                BattleScene.addCursorPoint(8, 0);
                break;
            case 9:
                BattleScene.addCursorPoint(9, 0);
                break;
            case 10:
                // Steps 10, 14, 15 and 16 add nothing while hasItems is false. They are kept and
                // acted on in a later call.
                if (hasItems) {
                    BattleScene.addCursorPoint(10, 0);
                }
                break;
            case 14:
                if (hasItems && Player.quests.size() > 0) {
                    BattleScene.addCursorPoint(14, 2);
                    // The option menu moves to step 4, matching row 4 where the type 14 variant 2
                    // hand points.
                    if (GameCanvas.currentScreen == GameCanvas.optionMenu) {
                        GameCanvas.optionMenu.step = 4;
                        GameCanvas.optionMenu.refresh();
                        GameCanvas.optionMenu.selected.commit();
                    }
                }
                break;
            case 15:
                if (hasItems) {
                    BattleScene.addCursorPoint(15, 0);
                }
                break;
            case 16:
                // Only in key mode, matching type 16 variant 0, which shows only without touch.
                if (hasItems && !GameCanvas.touchMode) {
                    BattleScene.addCursorPoint(16, 0);
                }
                break;
            default:
                // Any other non-negative step is used as the type with variant 0. For example,
                // step 13 adds (13, 0) and step 18 adds the yes/no prompt of type 18.
                BattleScene.addCursorPoint(BattleScene.autoTimer, 0);
                break;
        }
    }
}
