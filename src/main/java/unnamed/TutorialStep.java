/*
 * Runs one step of a guided tutorial: the constructor turns a kind and variant into a text box, an
 * optional animated hand pointer and, for many kinds, a saved progress number in
 * BattleScreen.menuIndex. Each tick advances the typewriter text and the pointer's nudge
 * animation, and, when no main screen, overlay or popupB is showing, turns a held key or a tap
 * into a call to advance. Advance starts the follow-up by calling BattleScreen.addFloatingNumber
 * or changing menuIndex, then marks the step done. The static confirm method reads the saved
 * menuIndex to continue the tutorial, removeByKind drops queued steps of one kind, and onPress
 * handles the yes/no and OK dialog answers.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.ObjectList;
import com.dorverio.onepiece.Screen;
import com.dorverio.onepiece.SpriteImage;
import com.dorverio.onepiece.TextStyle;

public final class TutorialStep
        extends GameHud {
    /**
     * Selects the step: the constructor, advance, useSideItem and updateSideButtons all switch on
     * it. The number pairs advance passes to addFloatingNumber line up with these kind cases, such
     * as kind 1 passing (3, 0).
     */
    private int kind;
    /**
     * Sub-step within a kind; for example, kinds 12 and 14 run variants 0 to 3, and a variant a
     * kind does not list gets no text.
     */
    private int variant;
    /**
     * Stays null for kinds 0, 17 and 18 and for any variant a kind does not handle; lines is then
     * never filled, so render draws no panel.
     */
    private String text;
    /**
     * Width used both to wrap the text and to size the panel, which render draws 3 pixels wider;
     * the default is 100 and many kinds raise it to 140.
     */
    private int textWidth;
    /**
     * Number of wrapped lines times PirateWarCanvas.lineHeight.
     */
    private int textHeight;
    /**
     * Anchor point for the text box; the anchor value decides how drawX and drawY are derived from
     * it.
     */
    private int posX;
    private int posY;
    /**
     * Read only at the end of the constructor: 0, 1, 2, 3, 33 and -1 each place the box
     * differently around (posX, posY), and any other value leaves drawX and drawY at 0.
     */
    private int anchor;
    /**
     * Top-left corner of the text panel; the typewriter text starts 3 pixels right of and below
     * it.
     */
    private int drawX;
    private int drawY;
    public boolean active;
    /**
     * Set when the step has finished. Some kinds set it at construction because a dialog carries
     * them; others set it in advance.
     */
    public boolean done;
    /**
     * Null when the step shows no hand; createPointer sets it, and tick and render read it.
     */
    private Bullet pointer;
    private TextTypewriter balloon;
    /**
     * OK button for kind 0; its numbers line up with onPress case 2.
     */
    private MenuItem callback;
    private TextStyle font;
    private String[] lines;
    /**
     * Set only by kind 8, and only when an entity of actor kind 3, 4 or 7 was found to point at.
     */
    public boolean found;

    // Creates the animated hand pointer; direction selects its nudge movement and sprite transform.
    private void createPointer(int x, int y, int direction) {
        // The start position is kept so tick can snap the pointer back every 15 ticks.
        this.pointer = new Bullet(x, y);
        this.pointer.startX = this.pointer.x;
        this.pointer.startY = this.pointer.y;
        // Direction 0 slides left and keeps the Bullet's default transform; 1, 2, 3 and 5 also set
        // a transform for the hand image. A direction not listed here leaves dx, dy and transform
        // as the Bullet constructor set them.
        if (direction == 0) {
            this.pointer.dx = -5;
            this.pointer.dy = 0;
        } else if (direction == 1) {
            this.pointer.dx = 5;
            this.pointer.dy = 0;
            this.pointer.transform = 2;
        } else if (direction == 2) {
            this.pointer.dx = 0;
            this.pointer.dy = -5;
            this.pointer.transform = 5;
        } else if (direction == 3 || direction == 5) {
            this.pointer.dx = 0;
            this.pointer.dy = 5;
            if (direction == 3) {
                this.pointer.transform = 6;
            } else {
                this.pointer.transform = 7;
            }
        } else if (direction == 10) {
            this.pointer.dx = -3;
            this.pointer.dy = 0;
        }
        // The starting speed has to be saved because tick counts dx and dy down to zero each
        // cycle.
        this.pointer.startDx = this.pointer.dx;
        this.pointer.startDy = this.pointer.dy;
    }

    /**
     * The numbers given to MenuItem when the dialogs are built line up with these action and
     * choice cases.
     */
    public final void onPress(int action, int choice) {
        switch (action) {
            // Shows the same yes/no dialog as kind 18 of the constructor.
            case 0: {
                ObjectList items = new ObjectList();
                items.add(new MenuItem(Strings.yesLabel, 1, 1, this));
                items.add(new MenuItem(Strings.noLabel, 1, 0, this));
                PirateWarCanvas.showDialog(Strings.tutorialTexts[1], items, false);
                break;
            }
            // Yes (choice 1) saves progress 2 and calls addFloatingNumber(1, 0); any other choice
            // stores -1, which makes confirm do nothing from then on.
            case 1: {
                PirateWarCanvas.clearScreens();
                if (choice == 1) {
                    BattleScreen.menuIndex = 2;
                    BattleScreen.addFloatingNumber(1, 0);
                } else {
                    BattleScreen.menuIndex = -1;
                }
                AccountState.save();
                break;
            }
            // Reached from the kind-0 OK button: it stores progress 18, saves, and sends a packet.
            // As the last case, it needs no break.
            case 2: {
                PirateWarCanvas.clearScreens();
                BattleScreen.menuIndex = 18;
                AccountState.save();
                GamePacketSender.getInstance().sendNoArgI();
            }
        }
        // The superclass handler runs after every action, including ones this switch does not
        // handle.
        super.onPress(action, choice);
    }

    public final void render(Graphics2 g) {
        // A null lines means the step has no text, so the panel and the typewriter are skipped
        // together.
        if (this.lines != null) {
            TutorialStep.drawBorderedPanel(g, this.drawX, this.drawY, this.textWidth + 3, this.textHeight, (byte) 1, 4);
            if (this.balloon != null) {
                this.balloon.draw(g, 0);
            }
        }
        if (this.pointer != null) {
            // The hand image is loaded once into the static hudImage17, which other HUD code can
            // share. The frame that loads it returns without drawing, so the pointer first shows
            // on the next frame.
            if (hudImage17 == null) {
                hudImage17 = SpriteImage.loadFromResource("/interface/hand.png");
                return;
            }
            // Copies a 14x16 region from the image's origin, using the pointer's transform, and
            // places it at the pointer's position with anchor value 3.
            g.drawRegion(hudImage17, 0, 0, 14, 16, this.pointer.transform, this.pointer.x, this.pointer.y, 3);
        }
    }

    public final void tick() {
        // Input only counts while no main screen, overlay or popupB is up, so a press meant for a
        // dialog never advances the step below it.
        if (PirateWarCanvas.mainScreen == null && PirateWarCanvas.overlayScreen == null && !PirateWarCanvas.popupB.visible) {
            this.useSideItem();
            this.updateSideButtons();
        }
        if (this.balloon != null) {
            this.balloon.advance();
        }
        if (this.pointer != null) {
            ++this.pointer.ticks;
            // The ticks counter is raised before this test, so the pointer moves on ticks 1 to 9.
            // With dx = -5, it moves 5, 4, 3, 2 and 1 pixels, which is 15 in all, and after that
            // dx is 0 and it stays still.
            if (this.pointer.ticks < 10) {
                // slide the pointer while its speed decays toward zero
                this.pointer.x += this.pointer.dx;
                this.pointer.y += this.pointer.dy;
                if (this.pointer.dx > 0) {
                    this.pointer.dx--;
                }
                if (this.pointer.dx < 0) {
                    this.pointer.dx++;
                }
                if (this.pointer.dy > 0) {
                    this.pointer.dy--;
                }
                if (this.pointer.dy < 0) {
                    this.pointer.dy++;
                }
            } else if (this.pointer.ticks == 15) {
                this.pointer.x = this.pointer.startX;
                this.pointer.y = this.pointer.startY;
                this.pointer.dx = this.pointer.startDx;
                this.pointer.dy = this.pointer.startDy;
                this.pointer.ticks = 0;
            }
        }
    }

    /**
     * Only the listed kinds fall through to the key check; kinds 0, 8, 17, 18 and any others
     * return, so key presses never advance them.
     */
    public final void useSideItem() {
        switch (this.kind) {
            default: {
                return;
            }
            case 19:
            case 20:
            case 21:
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
        }
        // A held key is enough here; advance calls resetInput when the text is still typing, so
        // the same hold does not fire again at once.
        if (PirateWarCanvas.anyKeyHeld()) {
            this.advance();
        }
    }

    public final void updateSideButtons() {
        // Uses the same kind list as useSideItem, but reacts to a touch tap instead of a key.
        switch (this.kind) {
            default: {
                return;
            }
            case 19:
            case 20:
            case 21:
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
        }
        if (PirateWarCanvas.touchTapped) {
            this.advance();
        }
    }

    // Moves on to the next tutorial step; a break marks this step done, a return keeps it.
    private void advance() {
        // While the typewriter is still running, the input is consumed and nothing else happens,
        // so a step cannot be passed before its text has fully appeared.
        if (this.balloon != null && !this.balloon.isFinished()) {
            PirateWarCanvas.resetInput();
            return;
        }
        switch (this.kind) {
            case 1: {
                BattleScreen.addFloatingNumber(3, 0);
                break;
            }
            // Variant 0 queues (2, 1) and variant 1 just finishes. Any other variant returns, so
            // that step never becomes done here.
            case 2: {
                if (this.variant == 0) {
                    BattleScreen.addFloatingNumber(2, 1);
                    break;
                }
                if (this.variant == 1) break;
                return;
            }
            case 3: {
                BattleScreen.addFloatingNumber(2, 0);
                break;
            }
            case 4: {
                BattleScreen.addFloatingNumber(5, 0);
                break;
            }
            case 5: {
                BattleScreen.addFloatingNumber(6, 0);
                break;
            }
            case 6: {
                BattleScreen.addFloatingNumber(7, 0);
                PirateWarCanvas.chatWindow.play(Strings.hintTitle, "", Strings.hintText, (byte) 0, false);
                break;
            }
            // Kind 7 marks itself done and stores progress 8 directly, then returns so it skips
            // the shared done line at the end.
            case 7: {
                this.done = true;
                BattleScreen.menuIndex = 8;
                AccountState.save();
                return;
            }
            case 9: {
                this.done = true;
                return;
            }
            // Kind 10 variant 0 hands on to (10, 1), and variant 1 hands on to (11, 0), which is
            // the first step of the next kind.
            case 10: {
                if (this.variant == 0) {
                    BattleScreen.addFloatingNumber(10, 1);
                    break;
                }
                if (this.variant == 1) {
                    BattleScreen.addFloatingNumber(11, 0);
                    break;
                }
                return;
            }
            case 11: {
                if (this.variant == 0) {
                    BattleScreen.addFloatingNumber(11, 1);
                    break;
                }
                if (this.variant == 1) {
                    BattleScreen.addFloatingNumber(11, 2);
                    break;
                }
                // The last variant saves a progress number (14 here) instead of queuing a step, so
                // confirm chooses what follows.
                if (this.variant == 2) {
                    BattleScreen.menuIndex = 14;
                    AccountState.save();
                    break;
                }
                return;
            }
            case 12: {
                if (this.variant == 0) {
                    BattleScreen.addFloatingNumber(12, 1);
                    break;
                }
                if (this.variant == 1) {
                    BattleScreen.addFloatingNumber(12, 2);
                    break;
                }
                if (this.variant == 2) {
                    BattleScreen.addFloatingNumber(12, 3);
                    break;
                }
                if (this.variant == 3) {
                    BattleScreen.menuIndex = 16;
                    AccountState.save();
                    break;
                }
                return;
            }
            case 13: {
                if (this.variant == 0) {
                    BattleScreen.menuIndex = 15;
                    AccountState.save();
                    break;
                }
                return;
            }
            // Variants 0 and 1 finish with no follow-up; 2 queues (14, 3), and 3 saves progress
            // 13.
            case 14: {
                if (this.variant == 0) break;
                if (this.variant == 1) break;
                if (this.variant == 2) {
                    BattleScreen.addFloatingNumber(14, 3);
                    break;
                }
                if (this.variant == 3) {
                    BattleScreen.menuIndex = 13;
                    AccountState.save();
                    break;
                }
                return;
            }
            case 15: {
                if (this.variant == 0) {
                    BattleScreen.addFloatingNumber(15, 1);
                    break;
                }
                // Variant 1 hands on to (12, 0), which is the start of kind 12.
                if (this.variant == 1) {
                    BattleScreen.addFloatingNumber(12, 0);
                    break;
                }
                return;
            }
            case 16: {
                if (this.variant == 0) break;
                if (this.variant == 1) break;
                return;
            }
            // Kinds 19 to 21 are plain messages that end on the first input once their text has
            // been shown.
            case 19: 
            case 20: 
            case 21: {
                break;
            }
            default: {
                return;
            }
        }
        // Reached only through a break; every return above either keeps the step alive or has
        // already set done.
        this.done = true;
    }

    /**
     * Removes every queued step whose kind matches; each entry of BattleScreen.queuedAction is
     * cast to TutorialStep, and a null queue is ignored.
     */
    public static void removeByKind(int targetKind) {
        if (BattleScreen.queuedAction == null) {
            return;
        }
        for (int i = 0; i < BattleScreen.queuedAction.size(); ++i) {
            TutorialStep step;
            if ((step = (TutorialStep) BattleScreen.queuedAction.get(i)).kind != targetKind) continue;
            BattleScreen.queuedAction.remove(step);
        }
    }

    /**
     * Continues the tutorial from the saved progress number, usually by calling addFloatingNumber.
     * A negative value, such as the -1 stored when the player answers no, stops it.
     */
    public static void confirm(boolean accepted) {
        if (BattleScreen.menuIndex < 0) {
            return;
        }
        switch (BattleScreen.menuIndex) {
            // Progress 2 moves to (4, 0) and removes any kind-2 steps still queued.
            case 2: {
                BattleScreen.addFloatingNumber(4, 0);
                TutorialStep.removeByKind(2);
                return;
            }
            case 8: {
                BattleScreen.addFloatingNumber(8, 0);
                return;
            }
            case 9: {
                BattleScreen.addFloatingNumber(9, 0);
                return;
            }
            // Cases 10, 15 and 16 act only when accepted is true. Case 16 also does nothing on
            // devices with pointer events, where the constructor finishes the matching kind-16
            // step at once.
            case 10: {
                if (!accepted) return;
                BattleScreen.addFloatingNumber(10, 0);
                return;
            }
            // Needs accepted to be true and a non-empty Player.tradeList. When the root menu is
            // the current screen, it also switches to tab 4 and resets the content there.
            case 14: {
                if (!accepted || Player.tradeList.size() <= 0) return;
                BattleScreen.addFloatingNumber(14, 2);
                if (PirateWarCanvas.currentScreen != PirateWarCanvas.rootMenu) return;
                PirateWarCanvas.rootMenu.selectedIndex = 4;
                PirateWarCanvas.rootMenu.applySelection();
                PirateWarCanvas.rootMenu.content.reset();
                return;
            }
            case 15: {
                if (!accepted) return;
                BattleScreen.addFloatingNumber(15, 0);
                return;
            }
            case 16: {
                if (!accepted || PirateWarCanvas.hasPointerEvents) return;
                BattleScreen.addFloatingNumber(16, 0);
                return;
            }
            // Other values reuse the progress number as the first value with 0; for example, saved
            // progress 5 calls addFloatingNumber(5, 0), the same pair the kind-5 step saved.
            default: {
                BattleScreen.addFloatingNumber(BattleScreen.menuIndex, 0);
            }
        }
    }

    public TutorialStep(int kind, int variant) {
        // The typewriter is created first, so the start call at the end of the constructor always
        // has an object to use.
        this.balloon = new TextTypewriter();
        this.kind = kind;
        this.variant = variant;
        this.active = true;
        this.textWidth = 100;
        this.font = TextStyle.TextRenderer;
        switch (kind) {
            // Kind 0 shows only a dialog with an OK button and is done at once; the button's press
            // reaches onPress.
            case 0: {
                this.callback = new MenuItem(Strings.okLabel, 2, this);
                PirateWarCanvas.showDialogWithButton(Strings.tutorialTexts[0], this.callback, false);
                this.done = true;
                break;
            }
            case 1: {
                this.text = Strings.tutorialTexts[2];
                this.posX = 100;
                this.posY = 5;
                this.anchor = 0;
                // The pointer sits 20 pixels below the box corner and slides left with direction
                // 0.
                this.createPointer(this.posX, this.posY + 20, 0);
                // Saving kind as progress lets confirm continue at this step later through its
                // default case.
                BattleScreen.menuIndex = kind;
                AccountState.save();
                break;
            }
            case 2: {
                if (this.variant == 0) {
                    this.text = Strings.tutorialTexts[3];
                } else if (this.variant == 1) {
                    if (PirateWarCanvas.hasPointerEvents) {
                        this.text = Strings.tutorialTexts[5];
                    } else {
                        this.text = Strings.tutorialTexts[4];
                    }
                }
                // Wrapped here as well as at the end, because textHeight is needed before then to
                // place the pointer under the text.
                this.lines = this.font.wrap(this.text, this.textWidth);
                this.textHeight = this.lines.length * PirateWarCanvas.lineHeight;
                // On a pointer device whose BattleHud.stance is not 1, the box goes to the left of
                // slot 1 (anchor 1). Otherwise it is centred above slot 2 (anchor 33), and the
                // pointer is placed at the anchor point itself.
                if (PirateWarCanvas.hasPointerEvents && BattleHud.stance != 1) {
                    this.posX = BattleHud.slotPositions[1][0];
                    this.posY = BattleHud.slotPositions[1][1] - 30;
                    this.anchor = 1;
                    this.createPointer(this.posX, this.posY + this.textHeight, 5);
                } else {
                    this.posX = BattleHud.slotPositions[2][0];
                    this.posY = BattleHud.slotPositions[2][1] - 30;
                    this.anchor = 33;
                    this.createPointer(this.posX, this.posY, 5);
                }
                BattleScreen.menuIndex = this.kind;
                AccountState.save();
                break;
            }
            case 3: {
                if (PirateWarCanvas.hasPointerEvents) {
                    // With stance 1, the step uses a centred message with no pointer. The other
                    // pointer branch wraps early so the downward pointer can be placed just below
                    // the text.
                    if (BattleHud.stance == 1) {
                        this.text = Strings.tutorialTexts[8];
                        this.posX = Screen.halfWidth;
                        this.posY = Screen.height - (PirateWarCanvas.menuHeight << 1);
                        this.anchor = 33;
                    } else {
                        this.text = Strings.tutorialTexts[7];
                        this.posX = BattleHud.padX + 15;
                        this.posY = BattleHud.padY - 45;
                        this.anchor = 0;
                        this.lines = this.font.wrap(this.text, this.textWidth);
                        this.textHeight = this.lines.length * PirateWarCanvas.lineHeight;
                        this.createPointer(this.posX, this.posY + this.textHeight, 3);
                    }
                } else {
                    this.text = Strings.tutorialTexts[6];
                    this.posX = Screen.halfWidth;
                    this.posY = Screen.height - (PirateWarCanvas.menuHeight << 1);
                    this.anchor = 33;
                }
                BattleScreen.menuIndex = this.kind;
                AccountState.save();
                break;
            }
            case 4: {
                // Kinds 4 to 6 follow the same pattern: on pointer devices the box sits next to a
                // BattleHud button with a hand, and otherwise it is a centred message above the
                // bottom menu, placed 2 × menuHeight up.
                if (PirateWarCanvas.hasPointerEvents) {
                    if (BattleHud.stance == 1) {
                        this.text = Strings.tutorialTexts[8];
                        this.posX = Screen.halfWidth;
                        this.posY = Screen.height - (PirateWarCanvas.menuHeight << 1);
                        this.anchor = 33;
                    } else {
                        this.text = Strings.tutorialTexts[10];
                        this.posX = BattleHud.buttonPositions[3][0] - 15;
                        this.posY = BattleHud.buttonPositions[3][1];
                        this.anchor = 1;
                        this.createPointer(this.posX, this.posY + 20, 1);
                    }
                } else {
                    this.text = Strings.tutorialTexts[9];
                    this.posX = Screen.halfWidth;
                    this.posY = Screen.height - (PirateWarCanvas.menuHeight << 1);
                    this.anchor = 33;
                }
                BattleScreen.menuIndex = kind;
                AccountState.save();
                break;
            }
            case 5: {
                if (PirateWarCanvas.hasPointerEvents) {
                    this.text = Strings.tutorialTexts[18];
                    this.posX = BattleHud.buttonPositions[2][0] - 15;
                    this.posY = BattleHud.buttonPositions[2][1] + 20;
                    // Anchor -1 puts the box's bottom-right corner at (posX, posY), so the box
                    // sits up and to the left of button 2.
                    this.anchor = -1;
                    this.createPointer(this.posX, this.posY - 5, 1);
                } else {
                    this.text = Strings.tutorialTexts[17];
                    this.posX = Screen.halfWidth;
                    this.posY = Screen.height - (PirateWarCanvas.menuHeight << 1);
                    this.anchor = 33;
                }
                BattleScreen.menuIndex = kind;
                AccountState.save();
                break;
            }
            case 6: {
                if (PirateWarCanvas.hasPointerEvents) {
                    this.text = Strings.tutorialTexts[13];
                    this.posX = BattleHud.buttonPositions[1][0] + 35;
                    this.posY = BattleHud.buttonPositions[1][1];
                    this.anchor = 0;
                    this.createPointer(this.posX, this.posY + 15, 0);
                } else {
                    this.text = Strings.tutorialTexts[12];
                    this.posX = Screen.halfWidth;
                    this.posY = Screen.height - (PirateWarCanvas.menuHeight << 1);
                    this.anchor = 33;
                }
                BattleScreen.menuIndex = kind;
                AccountState.save();
                break;
            }
            case 7: {
                // Both branches place the box and pointer the same way and differ only in the
                // text.
                if (PirateWarCanvas.hasPointerEvents) {
                    this.text = Strings.tutorialTexts[15];
                    this.posX = BattleHud.hudX + 35;
                    this.posY = BattleHud.hudY;
                    this.anchor = 0;
                    this.createPointer(this.posX, this.posY + 15, 0);
                } else {
                    this.text = Strings.tutorialTexts[14];
                    this.posX = BattleHud.hudX + 35;
                    this.posY = BattleHud.hudY;
                    this.anchor = 0;
                    this.createPointer(this.posX, this.posY + 15, 0);
                }
                BattleScreen.menuIndex = kind;
                AccountState.save();
                break;
            }
            case 8: {
                if (PirateWarCanvas.hasPointerEvents) {
                    this.text = Strings.tutorialTexts[20];
                } else {
                    this.text = Strings.tutorialTexts[19];
                }
                // Uses the first entity whose actor kind is 3, 4 or 7 and places the box 40 pixels
                // above it. If none is found, posX, posY and anchor keep their default of 0 and no
                // pointer is made.
                for (int i = 0; i < BattleScreen.entities.size(); ++i) {
                    Actor actor;
                    if ((actor = (Actor) BattleScreen.entities.get(i)).kind != 3 && actor.kind != 4 && actor.kind != 7) continue;
                    this.posX = actor.x;
                    this.posY = actor.y - 40;
                    this.anchor = 33;
                    this.createPointer(this.posX, this.posY, 3);
                    this.found = true;
                    break;
                }
                // Saves 9 instead of this step's own kind, so confirm goes on to (9, 0).
                BattleScreen.menuIndex = 9;
                AccountState.save();
                break;
            }
            case 9: {
                if (PirateWarCanvas.hasPointerEvents) {
                    this.text = Strings.tutorialTexts[22];
                    this.posX = 100;
                    this.posY = 5;
                    this.anchor = 0;
                    this.createPointer(this.posX, this.posY + 20, 0);
                } else {
                    this.text = Strings.tutorialTexts[21];
                    this.posX = 20;
                    this.posY = Screen.height - 30;
                    // Anchor 2 sets the box's bottom-left corner at (20, height − 30).
                    this.anchor = 2;
                    this.createPointer(this.posX, this.posY, 3);
                }
                BattleScreen.menuIndex = 10;
                AccountState.save();
                break;
            }
            case 10: {
                this.posX = Screen.halfWidth;
                this.posY = Screen.height - (PirateWarCanvas.menuHeight << 1);
                this.anchor = 33;
                if (this.variant == 0) {
                    this.textWidth = 140;
                    this.text = Strings.tutorialTexts[23];
                    BattleScreen.menuIndex = 10;
                    AccountState.save();
                    // Kinds 10 to 16 point at root-menu rows using originY + 36 + rowHeight × n,
                    // where n is 0 here, then 1, 2, 4, 3 and 5 for kinds 11, 12, 14, 15 and 16.
                    this.createPointer(MenuPanel.originX + 22 + 20, MenuPanel.originY + 36, 0);
                    break;
                }
                if (this.variant == 1) {
                    this.text = Strings.tutorialTexts[24];
                    // The grid is centred in the panel: its left edge is half the panel width
                    // minus half of columns × rowHeightBase, plus 10.
                    int gridX = MenuPanel.originX + MenuPanel.panelWidth / 2 - MenuPanel.rowHeightBase * ItemGridPanel.columns / 2 + 10;
                    int gridY = MenuPanel.originY + 32;
                    // point at the first item of category 4 in the item grid
                    for (int slot = 0; slot < Player.itemList.size(); ++slot) {
                        ItemEntry item;
                        if ((item = (ItemEntry) Player.itemList.get(slot)).category != 4) continue;
                        this.createPointer(gridX + slot % ItemGridPanel.columns * MenuPanel.rowHeightBase + MenuPanel.rowHeightBase / 2 + 14, gridY + slot / ItemGridPanel.columns * MenuPanel.rowHeightBase + MenuPanel.rowHeightBase / 2, 10);
                        break;
                    }
                }
                break;
            }
            case 11: {
                this.posX = Screen.halfWidth;
                this.posY = Screen.height - (PirateWarCanvas.menuHeight << 1);
                this.anchor = 33;
                this.textWidth = 140;
                if (this.variant == 0) {
                    // Moves the root menu to tab 1 only when it is the current screen, so the
                    // pointer matches the content shown.
                    if (PirateWarCanvas.currentScreen == PirateWarCanvas.rootMenu) {
                        PirateWarCanvas.rootMenu.selectedIndex = 1;
                        PirateWarCanvas.rootMenu.applySelection();
                        PirateWarCanvas.rootMenu.content.reset();
                    }
                    this.text = Strings.tutorialTexts[25];
                    this.createPointer(MenuPanel.originX + 22 + 20, MenuPanel.originY + 36 + MenuPanel.rowHeight, 0);
                    break;
                }
                if (this.variant == 1) {
                    this.text = Strings.tutorialTexts[26];
                    this.createPointer(EquipmentPanel.slotPositions[1][0] + 20 + 12, EquipmentPanel.slotPositions[1][1] + 12, 10);
                    break;
                }
                // Variant 2 gets text only; any other variant leaves text null and gets no box.
                if (this.variant != 2) break;
                this.text = Strings.tutorialTexts[27];
                break;
            }
            case 12: {
                this.posX = Screen.halfWidth;
                this.posY = Screen.height - (PirateWarCanvas.menuHeight << 1);
                this.anchor = 33;
                if (this.variant == 0) {
                    this.textWidth = 140;
                    this.text = Strings.tutorialTexts[36];
                    this.createPointer(MenuPanel.originX + 22 + 20, MenuPanel.originY + 36 + (MenuPanel.rowHeight << 1), 0);
                    if (PirateWarCanvas.currentScreen == PirateWarCanvas.rootMenu) {
                        PirateWarCanvas.rootMenu.selectedIndex = 2;
                        PirateWarCanvas.rootMenu.applySelection();
                        PirateWarCanvas.rootMenu.content.reset();
                    }
                    break;
                }
                if (this.variant == 1) {
                    this.textWidth = 140;
                    this.text = Strings.tutorialTexts[37];
                    // The x is a quarter of (panelWidth − 22) into an area that starts at the
                    // panel's centre minus half of (panelWidth − 70), plus 10. Variant 2 uses
                    // three quarters, and the content is also turned to the next page.
                    this.createPointer(MenuPanel.originX + MenuPanel.panelWidth / 2 - (MenuPanel.panelWidth - 70) / 2 + 10 + (MenuPanel.panelWidth - 22) / 4, MenuPanel.originY + 20, 0);
                    break;
                }
                if (this.variant == 2) {
                    this.textWidth = 140;
                    this.text = Strings.tutorialTexts[38];
                    this.createPointer(MenuPanel.originX + MenuPanel.panelWidth / 2 - (MenuPanel.panelWidth - 70) / 2 + 10 + (MenuPanel.panelWidth - 22) / 4 * 3, MenuPanel.originY + 20, 0);
                    if (PirateWarCanvas.currentScreen == PirateWarCanvas.rootMenu) {
                        PirateWarCanvas.rootMenu.content.nextPage();
                    }
                    break;
                }
                if (this.variant != 3) break;
                this.textWidth = 140;
                this.text = Strings.tutorialTexts[39];
                break;
            }
            case 13: {
                this.posX = Screen.halfWidth;
                this.posY = Screen.height - (PirateWarCanvas.menuHeight << 1);
                this.anchor = 33;
                this.textWidth = 140;
                this.text = Strings.tutorialTexts[32];
                break;
            }
            case 14: {
                this.posX = Screen.halfWidth;
                this.posY = Screen.height - (PirateWarCanvas.menuHeight << 1);
                this.anchor = 33;
                if (this.variant == 0) {
                    this.textWidth = 140;
                    this.text = Strings.tutorialTexts[28];
                    BattleScreen.menuIndex = 14;
                    AccountState.save();
                    break;
                }
                if (this.variant == 1) {
                    this.text = Strings.tutorialTexts[29];
                    this.posX = 100;
                    this.posY = 5;
                    this.anchor = 0;
                    this.createPointer(this.posX, this.posY + 20, 0);
                    break;
                }
                if (this.variant == 2) {
                    this.text = Strings.tutorialTexts[30];
                    this.createPointer(MenuPanel.originX + 22 + 20, MenuPanel.originY + 36 + (MenuPanel.rowHeight << 2), 0);
                    break;
                }
                if (this.variant != 3) break;
                this.text = Strings.tutorialTexts[31];
                break;
            }
            case 15: {
                this.posX = Screen.halfWidth;
                this.posY = Screen.height - (PirateWarCanvas.menuHeight << 1);
                this.anchor = 33;
                if (this.variant == 0) {
                    this.textWidth = 140;
                    this.text = Strings.tutorialTexts[33];
                    this.createPointer(MenuPanel.originX + 22 + 20, MenuPanel.originY + 36 + MenuPanel.rowHeight * 3, 0);
                    if (PirateWarCanvas.currentScreen == PirateWarCanvas.rootMenu) {
                        PirateWarCanvas.rootMenu.selectedIndex = 3;
                        PirateWarCanvas.rootMenu.applySelection();
                        PirateWarCanvas.rootMenu.content.reset();
                    }
                    break;
                }
                if (this.variant != 1) break;
                this.textWidth = 140;
                this.text = Strings.tutorialTexts[34];
                this.createPointer(MenuPanel.originX + MenuPanel.panelWidth / 2 - (MenuPanel.panelWidth - 70) / 2 + 10 + 40 + 20, MenuPanel.originY + 32 + 24, 0);
                break;
            }
            case 16: {
                this.posX = Screen.halfWidth;
                this.posY = Screen.height - (PirateWarCanvas.menuHeight << 1);
                this.anchor = 33;
                // Progress 17 is saved before the variant check, so it is stored even when the
                // step ends at once.
                BattleScreen.menuIndex = 17;
                AccountState.save();
                // Variant 0 teaches key users and is done at once on pointer devices; variant 1 is
                // the reverse, pointing at BattleHud button 4 only when pointer events exist.
                if (this.variant == 0) {
                    if (!PirateWarCanvas.hasPointerEvents) {
                        this.textWidth = 140;
                        this.text = Strings.tutorialTexts[40];
                        this.createPointer(MenuPanel.originX + 22 + 20, MenuPanel.originY + 36 + MenuPanel.rowHeight * 5, 0);
                        if (PirateWarCanvas.currentScreen == PirateWarCanvas.rootMenu) {
                            PirateWarCanvas.rootMenu.selectedIndex = 5;
                            PirateWarCanvas.rootMenu.applySelection();
                            PirateWarCanvas.rootMenu.content.reset();
                        }
                        break;
                    }
                    this.done = true;
                    break;
                }
                if (this.variant != 1) break;
                if (PirateWarCanvas.hasPointerEvents) {
                    this.textWidth = 140;
                    this.text = Strings.tutorialTexts[41];
                    this.anchor = 0;
                    this.posX = BattleHud.buttonPositions[4][0] + 35;
                    this.posY = BattleHud.buttonPositions[4][1] + 35;
                    this.createPointer(this.posX, this.posY, 0);
                    break;
                }
                this.done = true;
                break;
            }
            case 17: {
                this.done = true;
                break;
            }
            // Repeats onPress case 0's yes/no dialog and is done at once; the answer arrives
            // through onPress case 1.
            case 18: {
                ObjectList items = new ObjectList();
                items.add(new MenuItem(Strings.yesLabel, 1, 1, this));
                items.add(new MenuItem(Strings.noLabel, 1, 0, this));
                PirateWarCanvas.showDialog(Strings.tutorialTexts[1], items, false);
                this.done = true;
                break;
            }
            case 19: {
                this.textWidth = 140;
                this.posX = Screen.halfWidth;
                this.posY = Screen.height - (PirateWarCanvas.menuHeight << 1);
                this.anchor = 33;
                this.text = Strings.tutorialTexts[42];
                break;
            }
            case 20: {
                this.textWidth = 140;
                this.posX = Screen.halfWidth;
                this.posY = Screen.height - (PirateWarCanvas.menuHeight << 1);
                this.anchor = 33;
                this.text = Strings.tutorialTexts[43];
                break;
            }
            case 21: {
                this.textWidth = 140;
                this.posX = Screen.halfWidth;
                this.posY = Screen.height - (PirateWarCanvas.menuHeight << 1);
                this.anchor = 33;
                this.text = Strings.tutorialTexts[44];
                break;
            }
            default: {
                break;
            }
        }

        // Wraps again for every step that has text, so the kinds that wrapped earlier get the same
        // result again.
        if (this.text != null) {
            this.lines = this.font.wrap(this.text, this.textWidth);
            this.textHeight = this.lines.length * PirateWarCanvas.lineHeight;
        }
        // place the text box relative to (posX, posY) according to the anchor
        if (this.anchor == 0) {
            this.drawX = this.posX;
            this.drawY = this.posY;
        } else if (this.anchor == 1) {
            this.drawX = this.posX - this.textWidth;
            this.drawY = this.posY;
        } else if (this.anchor == 33) {
            this.drawX = this.posX - this.textWidth / 2;
            this.drawY = this.posY - this.textHeight;
        } else if (this.anchor == 3) {
            this.drawX = this.posX - this.textWidth / 2;
            this.drawY = this.posY - this.textHeight / 2;
        } else if (this.anchor == -1) {
            this.drawX = this.posX - this.textWidth;
            this.drawY = this.posY - this.textHeight;
        } else if (this.anchor == 2) {
            this.drawX = this.posX;
            this.drawY = this.posY - this.textHeight;
        }
        if (this.text != null) {
            // Starts typing inside the panel's 3-pixel margin at the same wrap width.
            this.balloon.start(this.text, 0, this.drawX + 3, this.drawY + 3, this.textWidth, this.font);
        }
        // Clears input so the key or tap that created this step is not read at once by useSideItem
        // or updateSideButtons as a request to advance.
        PirateWarCanvas.resetInput();
    }
}
