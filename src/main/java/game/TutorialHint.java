/*
 * Shows one scripted tutorial step. The constructor uses kind and variant to pick the text, where
 * the text box sits and an optional bouncing hand cursor, and often records BattleScene.stageId
 * followed by DataFiles.save(). On each onTick with no popup, overlay or open menu in front, a
 * held key or a pointer click calls advance. advance first pages through the TextScroller, then
 * queues a follow-up through BattleScene.queueRipple and sets finished. update draws the framed
 * text and the hand, onScroll reacts to popup choices, and the static onConfirm and removeByKind
 * act on BattleScene state rather than on an instance.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Fonts;
import com.dorverio.onepiece2.GameImage;
import com.dorverio.onepiece2.Screen;

public final class TutorialHint extends PanelSkin {
    
    /**
     * Kind whose constructor only opens a two-choice popup; onScroll direction 2 also writes this
     * value into BattleScene.stageId.
     */
    private static final int TYPE_OPENING = 18;
    private static final int TYPE_INTRO_A = 1;
    private static final int TYPE_TOUCH_GUIDE = 3;
    private static final int TYPE_ENEMY_AREA = 4;
    private static final int TYPE_ENEMY_SELECT = 5;
    private static final int TYPE_ATTACK_INTRO = 6;
    private static final int TYPE_ATTACK_RESULT = 7;
    private static final int TYPE_ENEMY_APPROACH = 8;
    private static final int TYPE_COMBO_PLAY = 13;
    private static final int TYPE_COMBO_ACTION = 14;
    private static final int TYPE_COMBO_READY = 15;
    private static final int TYPE_COMBO_WATCH = 16;
    
    private static final int TYPE_BOSS_WARNING = 19;
    private static final int TYPE_BOSS_INFO = 20;
    private static final int TYPE_BOSS_FINAL = 21;
    
    /**
     * Kind that is marked finished at once, with no text or cursor.
     */
    private static final int NO_HINT = 17;
    
    /**
     * Point the text box is attached to, interpreted through anchor; setCursor is often started
     * from it as well.
     */
    private int posX;
    private int posY;
    
    /** Hint type identifier */
    private int kind;
    
    /** Which point of the text box sits at (posX, posY): 0=top left, 1=top right, 33=bottom centre, 3=centre, -1=bottom right, 2=bottom left */
    private int anchor;
    
    /**
     * OK widget of the kind 0 popup.
     */
    private Widget action;
    /**
     * Animated hand drawn by update and moved by onTick; stays null when the step makes no cursor.
     */
    private Particle cursor;
    /**
     * Set only when the TYPE_ENEMY_APPROACH branch finds a unit to point at.
     */
    public boolean selected;
    public boolean visible;
    /**
     * Step within a kind; both the constructor and advance branch on it. In kinds 10, 11, 12, 14,
     * 15 and 16 a value the branch does not handle leaves text null, so no bubble is started.
     */
    private int variant;
    /**
     * Pages the wrapped text; advance goes no further while its advancePage returns false.
     */
    private TextScroller bubble = new TextScroller();
    
    /** Whether the hint has been completed */
    public boolean finished;
    
    /**
     * Text wrapped to maxWidth; update draws the frame only when this is non-null.
     */
    private String[] lines;
    
    /** Hint text */
    private String text;
    
    /** Text wrapping width */
    private int maxWidth;
    
    /**
     * Line count of the wrapped text times GameState.lineHeight.
     */
    private int textHeight;
    
    /**
     * Top-left corner of the text box, derived from posX, posY and anchor at the end of the
     * constructor.
     */
    private int drawX;
    
    private int drawY;
    
    private Fonts font = Fonts.normal;

    /**
     * Each case sets the text, the anchor point and anchor, and usually a cursor. The shared tail
     * then wraps the text, turns the anchor into drawX/drawY and starts the bubble. Many cases
     * record the tutorial stage in BattleScene.stageId and call DataFiles.save(). Kinds 0, 17 and
     * 18 set finished straight away, and so does kind 16 on one input type per variant.
     */
    public TutorialHint(int kind, int variant) {
        this.kind = kind;
        this.variant = variant;
        visible = true;
        maxWidth = 100;
        font = Fonts.normal;
        
        switch (kind) {

        case 0:
            // Kind 0 shows a popup with a single OK widget instead of a text box, so it is
            // finished immediately.
            action = new Widget(Strings.ok, 2, this);
            GameState.showPopupWithButton(Strings.tutorialHints[0], action, false);
            finished = true;
            break;

        case 1:
            text = Strings.tutorialHints[2];
            posX = 100;
            posY = 5;
            anchor = 0;
            // Hand 20 below the box's top-left corner, sliding left (direction 0).
            setCursor(posX, posY + 20, 0);
            BattleScene.stageId = kind;
            DataFiles.save();
            break;

        case 2:
            if (variant == 0) {
                text = Strings.tutorialHints[3];
            } else if (variant == 1) {
                if (GameState.hasTouch) {
                    text = Strings.tutorialHints[5];
                } else {
                    text = Strings.tutorialHints[4];
                }
            }
            // Wrapped here, ahead of the shared wrap at the end, because the touch branch needs
            // textHeight to put the cursor at posY + textHeight, just under the text.
            lines = font.wrap(text, maxWidth);
            textHeight = lines.length * GameState.lineHeight;
            // With touch and a HUD mode other than 1, the box hangs left of slot 1 with its
            // top-right corner at the point (anchor 1). Otherwise it is centred above slot 2
            // (anchor 33). Either way the hand slides down (direction 5).
            if (GameState.hasTouch && HudPanel.mode != 1) {
                posX = HudPanel.slotPos[1][0];
                posY = HudPanel.slotPos[1][1] - 30;
                anchor = 1;
                setCursor(posX, posY + textHeight, 5);
            } else {
                posX = HudPanel.slotPos[2][0];
                posY = HudPanel.slotPos[2][1] - 30;
                anchor = 33;
                setCursor(posX, posY, 5);
            }
            BattleScene.stageId = kind;
            DataFiles.save();
            break;

        case TYPE_TOUCH_GUIDE:
            if (GameState.hasTouch) {
                if (HudPanel.mode == 1) {
                    text = Strings.tutorialHints[8];
                    posX = Screen.halfWidth;
                    // Two font heights above the bottom edge. With anchor 33 the box's bottom
                    // centre sits here, so the text rises above it; many cases below reuse this
                    // placement.
                    posY = Screen.logicalHeight - (GameState.fontHeight << 1);
                    anchor = 33;
                } else {
                    text = Strings.tutorialHints[7];
                    posX = HudPanel.moveOriginX + 15;
                    posY = HudPanel.moveOriginY - 45;
                    anchor = 0;
                    // Wrapped early for the same reason as in kind 2: the cursor goes directly
                    // under the text.
                    lines = font.wrap(text, maxWidth);
                    textHeight = lines.length * GameState.lineHeight;
                    setCursor(posX, posY + textHeight, 3);
                }
            } else {
                text = Strings.tutorialHints[6];
                posX = Screen.halfWidth;
                posY = Screen.logicalHeight - (GameState.fontHeight << 1);
                anchor = 33;
            }
            BattleScene.stageId = kind;
            DataFiles.save();
            break;

        case TYPE_ENEMY_AREA:
            if (GameState.hasTouch) {
                if (HudPanel.mode == 1) {
                    text = Strings.tutorialHints[8];
                    posX = Screen.halfWidth;
                    posY = Screen.logicalHeight - (GameState.fontHeight << 1);
                    anchor = 33;
                } else {
                    text = Strings.tutorialHints[10];
                    posX = HudPanel.buttonPos[3][0] - 15;
                    posY = HudPanel.buttonPos[3][1];
                    anchor = 1;
                    setCursor(posX, posY + 20, 1);
                }
            } else {
                text = Strings.tutorialHints[9];
                posX = Screen.halfWidth;
                posY = Screen.logicalHeight - (GameState.fontHeight << 1);
                anchor = 33;
            }
            BattleScene.stageId = kind;
            DataFiles.save();
            break;

        case TYPE_ENEMY_SELECT:
            if (GameState.hasTouch) {
                text = Strings.tutorialHints[18];
                posX = HudPanel.buttonPos[2][0] - 15;
                posY = HudPanel.buttonPos[2][1] + 20;
                // Anchor -1 puts the box's bottom-right corner at the point, so the text sits
                // above and left of button 2.
                anchor = -1;
                setCursor(posX, posY - 5, 1);
            } else {
                text = Strings.tutorialHints[17];
                posX = Screen.halfWidth;
                posY = Screen.logicalHeight - (GameState.fontHeight << 1);
                anchor = 33;
            }
            BattleScene.stageId = kind;
            DataFiles.save();
            break;

        case TYPE_ATTACK_INTRO:
            if (GameState.hasTouch) {
                text = Strings.tutorialHints[13];
                posX = HudPanel.buttonPos[1][0] + 35;
                posY = HudPanel.buttonPos[1][1];
                anchor = 0;
                setCursor(posX, posY + 15, 0);
            } else {
                text = Strings.tutorialHints[12];
                posX = Screen.halfWidth;
                posY = Screen.logicalHeight - (GameState.fontHeight << 1);
                anchor = 33;
            }
            BattleScene.stageId = kind;
            DataFiles.save();
            break;

        // Touch and key devices get different text, but the same spot beside the HUD icon.
        case TYPE_ATTACK_RESULT:
            if (GameState.hasTouch) {
                text = Strings.tutorialHints[15];
                posX = HudPanel.iconX + 35;
                posY = HudPanel.iconY;
                anchor = 0;
                setCursor(posX, posY + 15, 0);
            } else {
                text = Strings.tutorialHints[14];
                posX = HudPanel.iconX + 35;
                posY = HudPanel.iconY;
                anchor = 0;
                setCursor(posX, posY + 15, 0);
            }
            BattleScene.stageId = kind;
            DataFiles.save();
            break;

        case TYPE_ENEMY_APPROACH: {
            if (GameState.hasTouch) {
                text = Strings.tutorialHints[20];
            } else {
                text = Strings.tutorialHints[19];
            }
            // Points at the first unit in state 3, 4 or 7, 40 pixels above it. If none matches,
            // posX, posY and anchor stay 0, no cursor is made and selected stays false.
            for (int i = 0; i < BattleScene.units.size(); i++) {
                Character ch = (Character) BattleScene.units.get(i);
                if (ch.state == 3 || ch.state == 4 || ch.state == 7) {
                    posX = ch.posX;
                    posY = ch.posY - 40;
                    anchor = 33;
                    setCursor(posX, posY, 3);
                    selected = true;
                    break;
                }
            }
            // Records the next stage, 9, rather than this kind's value 8.
            BattleScene.stageId = 9;
            DataFiles.save();
            break;
        }

        case 9:
            if (GameState.hasTouch) {
                text = Strings.tutorialHints[22];
                posX = 100;
                posY = 5;
                anchor = 0;
                setCursor(posX, posY + 20, 0);
            } else {
                text = Strings.tutorialHints[21];
                posX = 20;
                posY = Screen.logicalHeight - 30;
                anchor = 2;
                setCursor(posX, posY, 3);
            }
            BattleScene.stageId = 10;
            DataFiles.save();
            break;

        case 10:
            posX = Screen.halfWidth;
            posY = Screen.logicalHeight - (GameState.fontHeight << 1);
            anchor = 33;
            if (variant == 0) {
                maxWidth = 140;
                text = Strings.tutorialHints[23];
                BattleScene.stageId = 10;
                DataFiles.save();
                // Hand at the first menu row. Kinds 11, 12, 15 and 16 and kind 14 variant 2 use
                // the same x and step down by MenuPanel.rowStep times 1, 2, 3, 5 and 4.
                setCursor(MenuPanel.panelX + 22 + 20, MenuPanel.panelY + 36, 0);
            } else if (variant == 1) {
                text = Strings.tutorialHints[24];
                // gridX is the left edge of an ItemGridPanel.columns-wide grid centred in the
                // panel. The first item of type 4, at index i, sits in column i % columns and row
                // i / columns. For example, with 4 columns, i = 6 gives column 2, row 1: the hand
                // goes 2.5 rows right of gridX plus 14, and 1.5 rows below gridY. If no item has
                // type 4, no cursor is made.
                int gridX = MenuPanel.panelX + MenuPanel.panelWidth / 2
                        - MenuPanel.rowHeight * ItemGridPanel.columns / 2 + 10;
                int gridY = MenuPanel.panelY + 32;
                for (int i = 0; i < Player.itemList.size(); i++) {
                    ItemEntry item = (ItemEntry) Player.itemList.get(i);
                    if (item.type == 4) {
                        setCursor(gridX + i % ItemGridPanel.columns * MenuPanel.rowHeight + MenuPanel.rowHeight / 2 + 14,
                                gridY + i / ItemGridPanel.columns * MenuPanel.rowHeight + MenuPanel.rowHeight / 2, 10);
                        break;
                    }
                }
            }
            break;

        case 11:
            posX = Screen.halfWidth;
            posY = Screen.logicalHeight - (GameState.fontHeight << 1);
            anchor = 33;
            maxWidth = 140;
            if (variant == 0) {
                // When the menu bar is the current stage, moves its cursor to entry 1 to match the
                // row the hand points at, then selects and refreshes that entry.
                if (GameState.stage == GameState.menuBar) {
                    GameState.menuBar.cursor = 1;
                    GameState.menuBar.selectCurrent();
                    GameState.menuBar.selectedItem.refresh();
                }
                text = Strings.tutorialHints[25];
                setCursor(MenuPanel.panelX + 22 + 20, MenuPanel.panelY + 36 + MenuPanel.rowStep, 0);
            } else if (variant == 1) {
                text = Strings.tutorialHints[26];
                setCursor(InventoryPanel.slotPositions[1][0] + 20 + 12, InventoryPanel.slotPositions[1][1] + 12, 10);
            } else if (variant == 2) {
                text = Strings.tutorialHints[27];
            }
            break;

        case 12:
            posX = Screen.halfWidth;
            posY = Screen.logicalHeight - (GameState.fontHeight << 1);
            anchor = 33;
            if (variant == 0) {
                maxWidth = 140;
                text = Strings.tutorialHints[36];
                setCursor(MenuPanel.panelX + 22 + 20, MenuPanel.panelY + 36 + (MenuPanel.rowStep << 1), 0);
                if (GameState.stage == GameState.menuBar) {
                    GameState.menuBar.cursor = 2;
                    GameState.menuBar.selectCurrent();
                    GameState.menuBar.selectedItem.refresh();
                }
            } else if (variant == 1) {
                maxWidth = 140;
                text = Strings.tutorialHints[37];
                // x is the panel centre, minus half of (width - 70), plus 10, plus a quarter of
                // (width - 22). For width 170 that gives panelX + 82 (85 - 50 + 10 + 37). Variant
                // 2 uses (width - 22) / 4 * 3, dividing first, which gives panelX + 156 for the
                // same width.
                setCursor(MenuPanel.panelX + MenuPanel.panelWidth / 2 - (MenuPanel.panelWidth - 70) / 2 + 10 + (MenuPanel.panelWidth - 22) / 4,
                        MenuPanel.panelY + 20, 0);
            } else if (variant == 2) {
                maxWidth = 140;
                text = Strings.tutorialHints[38];
                setCursor(MenuPanel.panelX + MenuPanel.panelWidth / 2 - (MenuPanel.panelWidth - 70) / 2 + 10 + (MenuPanel.panelWidth - 22) / 4 * 3,
                        MenuPanel.panelY + 20, 0);
                if (GameState.stage == GameState.menuBar) {
                    GameState.menuBar.selectedItem.onExit();
                }
            } else if (variant == 3) {
                maxWidth = 140;
                text = Strings.tutorialHints[39];
            }
            break;

        case TYPE_COMBO_PLAY:
            posX = Screen.halfWidth;
            posY = Screen.logicalHeight - (GameState.fontHeight << 1);
            anchor = 33;
            maxWidth = 140;
            text = Strings.tutorialHints[32];
            break;

        case TYPE_COMBO_ACTION:
            posX = Screen.halfWidth;
            posY = Screen.logicalHeight - (GameState.fontHeight << 1);
            anchor = 33;
            if (variant == 0) {
                maxWidth = 140;
                text = Strings.tutorialHints[28];
                BattleScene.stageId = 14;
                DataFiles.save();
            } else if (variant == 1) {
                text = Strings.tutorialHints[29];
                posX = 100;
                posY = 5;
                anchor = 0;
                setCursor(posX, posY + 20, 0);
            } else if (variant == 2) {
                text = Strings.tutorialHints[30];
                setCursor(MenuPanel.panelX + 22 + 20, MenuPanel.panelY + 36 + (MenuPanel.rowStep << 2), 0);
            } else if (variant == 3) {
                text = Strings.tutorialHints[31];
            }
            break;

        case TYPE_COMBO_READY:
            posX = Screen.halfWidth;
            posY = Screen.logicalHeight - (GameState.fontHeight << 1);
            anchor = 33;
            if (variant == 0) {
                maxWidth = 140;
                text = Strings.tutorialHints[33];
                setCursor(MenuPanel.panelX + 22 + 20, MenuPanel.panelY + 36 + MenuPanel.rowStep * 3, 0);
                if (GameState.stage == GameState.menuBar) {
                    GameState.menuBar.cursor = 3;
                    GameState.menuBar.selectCurrent();
                    GameState.menuBar.selectedItem.refresh();
                }
            } else if (variant == 1) {
                maxWidth = 140;
                text = Strings.tutorialHints[34];
                setCursor(MenuPanel.panelX + MenuPanel.panelWidth / 2 - (MenuPanel.panelWidth - 70) / 2 + 10 + 40 + 20,
                        MenuPanel.panelY + 32 + 24, 0);
            }
            break;

        case TYPE_COMBO_WATCH:
            posX = Screen.halfWidth;
            posY = Screen.logicalHeight - (GameState.fontHeight << 1);
            anchor = 33;
            // Stage 17 is saved before the variant check, so it is recorded even when the step
            // finishes at once.
            BattleScene.stageId = 17;
            DataFiles.save();
            // Variant 0 shows only without touch and variant 1 only with touch; on the other input
            // type the step finishes immediately with no text.
            if (variant == 0) {
                if (!GameState.hasTouch) {
                    maxWidth = 140;
                    text = Strings.tutorialHints[40];
                    setCursor(MenuPanel.panelX + 22 + 20, MenuPanel.panelY + 36 + MenuPanel.rowStep * 5, 0);
                    if (GameState.stage == GameState.menuBar) {
                        GameState.menuBar.cursor = 5;
                        GameState.menuBar.selectCurrent();
                        GameState.menuBar.selectedItem.refresh();
                    }
                } else {
                    finished = true;
                }
            } else if (variant == 1) {
                if (GameState.hasTouch) {
                    maxWidth = 140;
                    text = Strings.tutorialHints[41];
                    anchor = 0;
                    posX = HudPanel.buttonPos[4][0] + 35;
                    posY = HudPanel.buttonPos[4][1] + 35;
                    setCursor(posX, posY, 0);
                } else {
                    finished = true;
                }
            }
            break;

        case NO_HINT:
            finished = true;
            break;

        case TYPE_OPENING: {
            // The two widgets carry the pairs (1, 1) and (1, 0), the same values onScroll
            // direction 1 tests: amount 1 sets stage 2, any other amount sets -1.
            ActorList popupList = new ActorList();
            popupList.add(new Widget(Strings.confirm, 1, 1, this));
            popupList.add(new Widget(Strings.cancel, 1, 0, this));
            GameState.showPopup(Strings.tutorialHints[1], popupList, false);
            finished = true;
            break;
        }
        
        case TYPE_BOSS_WARNING:
            maxWidth = 140;
            posX = Screen.halfWidth;
            posY = Screen.logicalHeight - (GameState.fontHeight << 1);
            anchor = 33;
            text = Strings.tutorialHints[42];
            break;

        case TYPE_BOSS_INFO:
            maxWidth = 140;
            posX = Screen.halfWidth;
            posY = Screen.logicalHeight - (GameState.fontHeight << 1);
            anchor = 33;
            text = Strings.tutorialHints[43];
            break;

        case TYPE_BOSS_FINAL:
            maxWidth = 140;
            posX = Screen.halfWidth;
            posY = Screen.logicalHeight - (GameState.fontHeight << 1);
            anchor = 33;
            text = Strings.tutorialHints[44];
            break;
        }

        // Text stays null for steps that only open a popup or finish at once; for those, lines
        // stays null and no box is drawn.
        if (text != null) {
            lines = font.wrap(text, maxWidth);
            textHeight = lines.length * GameState.lineHeight;
        }

        // Turns the anchor point into the box's top-left corner. For example, anchor 33 with
        // maxWidth 140 and three lines at a lineHeight of 12 gives drawX = posX - 70 and drawY =
        // posY - 36.
        if (anchor == 0) {
            drawX = posX;
            drawY = posY;
        } else if (anchor == 1) {
            drawX = posX - maxWidth;
            drawY = posY;
        } else if (anchor == 33) {
            drawX = posX - maxWidth / 2;
            drawY = posY - textHeight;
        } else if (anchor == 3) {
            drawX = posX - maxWidth / 2;
            drawY = posY - textHeight / 2;
        } else if (anchor == -1) {
            drawX = posX - maxWidth;
            drawY = posY - textHeight;
        } else if (anchor == 2) {
            drawX = posX;
            drawY = posY - textHeight;
        }

        if (text != null) {
            // Text is inset 3 pixels from the box corner; update draws the frame 3 pixels wider
            // than maxWidth.
            bubble.start(text, 0, drawX + 3, drawY + 3, maxWidth, font);
        }

        // Clears pending input before the first onTick polls keys and clicks.
        GameState.resetInput();
    }

    @Override
    public final void onScroll(int direction, int amount) {
        switch (direction) {

        case 0:
            ActorList popupList = new ActorList();
            popupList.add(new Widget(Strings.confirm, 1, 1, this));
            popupList.add(new Widget(Strings.cancel, 1, 0, this));
            GameState.showPopup(Strings.tutorialHints[1], popupList, false);
            break;

        case 1:
            GameState.closeAllPopups();
            if (amount == 1) {
                BattleScene.stageId = 2;
                BattleScene.queueRipple(1, 0);
            } else {
                BattleScene.stageId = -1;
            }
            DataFiles.save();
            break;

        case 2:
            GameState.closeAllPopups();
            BattleScene.stageId = TYPE_OPENING;
            DataFiles.save();
            PacketSender.getInstance().sendEmptyI();
            break;
        }

        super.onScroll(direction, amount);
    }

    @Override
    public final void update(Canvas2 canvas) {
        if (lines != null) {
            PanelSkin.drawLevelFrame(canvas, drawX, drawY, maxWidth + 3, textHeight, (byte) 1, 4);
            if (bubble != null) {
                bubble.draw(canvas, 0);
            }
        }
        if (cursor != null) {
            if (PanelSkin.handImage == null) {
                PanelSkin.handImage = GameImage.loadFromResource("/interface/hand.png");
                return;
            }
            canvas.drawRegion(PanelSkin.handImage, 0, 0, 14, 16, cursor.transform,
                    cursor.x, cursor.y, 3);
        }
    }

    public final void onTick() {
        // Input is handled only while no popup, overlay or open popup menu is in front of the
        // hint.
        if (GameState.popupScreen == null && GameState.overlayScreen == null && !GameState.currentMenu.opened) {
            handleLeftInput();
            updateButtons();
        }

        if (bubble != null) {
            bubble.tick();
        }

        // Hand animation: after each reset, ticks 1 to 9 move by (vx, vy) and ease each component
        // one step toward 0, ticks 10 to 14 hold, and tick 15 snaps back to the start. With vx =
        // -5 the hand moves 5, 4, 3, 2, 1 pixels left (15 in all) over ticks 1 to 5, then rests.
        if (cursor != null) {
            cursor.tick++;
            if (cursor.tick < 10) {
                cursor.x += cursor.vx;
                cursor.y += cursor.vy;
                if (cursor.vx > 0) {
                    cursor.vx--;
                }
                if (cursor.vx < 0) {
                    cursor.vx++;
                }
                if (cursor.vy > 0) {
                    cursor.vy--;
                }
                if (cursor.vy < 0) {
                    cursor.vy++;
                }
            } else if (cursor.tick == 15) {
                cursor.x = cursor.startX;
                cursor.y = cursor.startY;
                cursor.vx = cursor.startDx;
                cursor.vy = cursor.startDy;
                cursor.tick = 0;
            }
        }
    }

    /**
     * Kinds 0, 8, 17 and 18 are not listed, so a held key never advances them.
     */
    public final void handleLeftInput() {
        switch (kind) {

        case TYPE_INTRO_A:
        case 2:
        case TYPE_TOUCH_GUIDE:
        case TYPE_ENEMY_AREA:
        case TYPE_ENEMY_SELECT:
        case TYPE_ATTACK_INTRO:
        case TYPE_ATTACK_RESULT:
        case 9:
        case 10:
        case 11:
        case 12:
        case TYPE_COMBO_PLAY:
        case TYPE_COMBO_ACTION:
        case TYPE_COMBO_READY:
        case TYPE_COMBO_WATCH:
        case TYPE_BOSS_WARNING:
        case TYPE_BOSS_INFO:
        case TYPE_BOSS_FINAL:
            if (GameState.anyKeyHeld()) {
                advance();
            }
            break;
        }
    }

    /**
     * Same kind list as handleLeftInput, but a pointer click does the advancing.
     */
    public final void updateButtons() {
        switch (kind) {

        case TYPE_INTRO_A:
        case 2:
        case TYPE_TOUCH_GUIDE:
        case TYPE_ENEMY_AREA:
        case TYPE_ENEMY_SELECT:
        case TYPE_ATTACK_INTRO:
        case TYPE_ATTACK_RESULT:
        case 9:
        case 10:
        case 11:
        case 12:
        case TYPE_COMBO_PLAY:
        case TYPE_COMBO_ACTION:
        case TYPE_COMBO_READY:
        case TYPE_COMBO_WATCH:
        case TYPE_BOSS_WARNING:
        case TYPE_BOSS_INFO:
        case TYPE_BOSS_FINAL:
            if (GameState.pointerClicked) {
                advance();
            }
            break;
        }
    }

    /**
     * First lets the bubble turn a page; while advancePage returns false, input is cleared and the
     * step stays. Otherwise each kind may queue a follow-up through BattleScene.queueRipple or
     * record a stage. A case that breaks out of the switch reaches finished = true, and one that
     * returns leaves the step showing; kinds 7 and 9 set finished themselves before returning. For
     * example, kind 12 variant 1 queues (12, 2) and finishes.
     */
    private void advance() {
        if (bubble != null && !bubble.advancePage()) {
            GameState.resetInput();
            return;
        }
        switch (kind) {

        case TYPE_INTRO_A:
            BattleScene.queueRipple(3, 0);
            break;

        case 2:
            if (variant == 0) {
                BattleScene.queueRipple(2, 1);
            } else if (variant == 1) {
                // Variant 1 finishes with nothing queued; other variants besides 0 stay showing.
                break;
            } else {
                return;
            }
            break;

        case TYPE_TOUCH_GUIDE:
            BattleScene.queueRipple(2, 0);
            break;

        case TYPE_ENEMY_AREA:
            BattleScene.queueRipple(5, 0);
            break;

        case TYPE_ENEMY_SELECT:
            BattleScene.queueRipple(6, 0);
            break;

        case TYPE_ATTACK_INTRO:
            BattleScene.queueRipple(7, 0);
            GameState.chatMenu.addMessage(Strings.messageTitle, "", Strings.messageBody, (byte) 0, false);
            break;

        case TYPE_ATTACK_RESULT:
            finished = true;
            // Records stage 8 and returns, having already set finished.
            BattleScene.stageId = 8;
            DataFiles.save();
            return;

        case 9:
            finished = true;
            return;

        case 10:
            if (variant == 0) {
                BattleScene.queueRipple(10, 1);
                break;
            } else if (variant == 1) {
                BattleScene.queueRipple(11, 0);
                break;
            } else {
                return;
            }

        case 11:
            if (variant == 0) {
                BattleScene.queueRipple(11, 1);
            } else if (variant == 1) {
                BattleScene.queueRipple(11, 2);
            } else if (variant == 2) {
                // The last variant of kind 11 finishes by recording stage 14 instead of queueing.
                BattleScene.stageId = 14;
                DataFiles.save();
                break;
            } else {
                return;
            }
            break;

        case 12:
            if (variant == 0) {
                BattleScene.queueRipple(12, 1);
            } else if (variant == 1) {
                BattleScene.queueRipple(12, 2);
            } else if (variant == 2) {
                BattleScene.queueRipple(12, 3);
            } else if (variant == 3) {
                BattleScene.stageId = 16;
                DataFiles.save();
                break;
            } else {
                return;
            }
            break;

        case TYPE_COMBO_PLAY:
            if (variant == 0) {
                BattleScene.stageId = 15;
                DataFiles.save();
            } else {
                return;
            }
            break;

        case TYPE_COMBO_ACTION:
            // Variants 0 and 1 just finish; variant 3 records stage 13 (TYPE_COMBO_PLAY).
            if (variant == 0 || variant == 1) {
                break;
            } else if (variant == 2) {
                BattleScene.queueRipple(14, 3);
            } else if (variant == 3) {
                BattleScene.stageId = TYPE_COMBO_PLAY;
                DataFiles.save();
                break;
            } else {
                return;
            }
            break;

        case TYPE_COMBO_READY:
            if (variant == 0) {
                BattleScene.queueRipple(15, 1);
            } else if (variant == 1) {
                BattleScene.queueRipple(12, 0);
            } else {
                return;
            }
            break;

        case TYPE_COMBO_WATCH:
            if (variant != 0 && variant != 1) {
                return;
            }
            break;

        case TYPE_BOSS_WARNING:
        case TYPE_BOSS_INFO:
        case TYPE_BOSS_FINAL:
            break;

        default:
            return;
        }
        finished = true;
    }

    /**
     * Creates the hand at (x, y) and chooses its slide and image transform. Direction 0 slides
     * left by 5, 1 right by 5 (transform 2), 2 up by 5 (transform 5), 3 and 5 down by 5
     * (transforms 6 and 7), and 10 left by 3. Other values keep what the Particle constructor set.
     * The start position and velocity are stored so onTick can replay the motion.
     */
    private void setCursor(int x, int y, int direction) {
        cursor = new Particle(x, y);
        cursor.startX = cursor.x;
        cursor.startY = cursor.y;
        if (direction == 0) {
            cursor.vx = -5;
            cursor.vy = 0;
        } else if (direction == 1) {
            cursor.vx = 5;
            cursor.vy = 0;
            cursor.transform = 2;
        } else if (direction == 2) {
            cursor.vx = 0;
            cursor.vy = -5;
            cursor.transform = 5;
        } else if (direction == 3 || direction == 5) {
            cursor.vx = 0;
            cursor.vy = 5;
            if (direction == 3) {
                cursor.transform = 6;
            } else {
                cursor.transform = 7;
            }
        } else if (direction == 10) {
            cursor.vx = -3;
            cursor.vy = 0;
        }
        cursor.startDx = cursor.vx;
        cursor.startDy = cursor.vy;
    }
    
    /**
     * Removes hints of the given kind from BattleScene.unusedList by object; does nothing when
     * that list is null.
     */
    public static void removeByKind(int kind) {
        if (BattleScene.unusedList == null) {
            return;
        }
        for (int i = 0; i < BattleScene.unusedList.size(); i++) {
            TutorialHint hint = (TutorialHint) BattleScene.unusedList.get(i);
            if (hint.kind == kind) {
                BattleScene.unusedList.remove(hint);
            }
        }
    }
    
    /**
     * Acts on a confirmation according to the saved stage. Negative stages, such as the -1 set by
     * onScroll direction 1, do nothing. Stage 2 queues (4, 0) and drops unused kind 2 hints.
     * Stages 8 and 9 queue themselves at variant 0. Stages 10 and 15 queue only when selected, and
     * 16 only when selected and without touch. Any other stage queues (stageId, 0).
     */
    public static void onConfirm(boolean selected) {
        if (BattleScene.stageId < 0) {
            return;
        }
        switch (BattleScene.stageId) {

        case 2:
            BattleScene.queueRipple(4, 0);
            removeByKind(2);
            break;

        case 8:
            BattleScene.queueRipple(8, 0);
            break;

        case 9:
            BattleScene.queueRipple(9, 0);
            break;

        case 10:
            if (selected) {
                BattleScene.queueRipple(10, 0);
            }
            break;

        case 14:
            // Needs selected and at least one quest. It then queues (14, 2) and, when on the menu
            // bar, moves the bar's cursor to entry 4, the row that kind 14 variant 2 points at.
            if (selected && Player.questList.size() > 0) {
                BattleScene.queueRipple(14, 2);
                if (GameState.stage == GameState.menuBar) {
                    GameState.menuBar.cursor = 4;
                    GameState.menuBar.selectCurrent();
                    GameState.menuBar.selectedItem.refresh();
                }
            }
            break;

        case 15:
            if (selected) {
                BattleScene.queueRipple(15, 0);
            }
            break;

        case 16:
            if (selected && !GameState.hasTouch) {
                BattleScene.queueRipple(16, 0);
            }
            break;

        default:
            BattleScene.queueRipple(BattleScene.stageId, 0);
            break;
        }
    }
}
