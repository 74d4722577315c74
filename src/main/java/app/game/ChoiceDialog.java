package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.FontLoader;
import app.game.com.dorverio.onepiece.Screen;
import app.game.com.dorverio.onepiece.TextBox;

/**
 * Modal input dialog with two modes: a free-text prompt with one field (showMessage) or a list of
 * labelled fields, one per choice (showChoices). Both send their texts to the server under
 * resultCode when confirmed.
 */
public final class ChoiceDialog extends ListItemBase {

    public TextBox textBox;           // single input field of the free-text prompt
    public TextBox[] choiceBoxes;     // one input field per choice

    private Button closeButton;
    private boolean choiceMode;
    private boolean accepted;

    private String title;
    private String[] wrappedLines;    // info text lines displayed below the option list

    /**
     * Shared by every instance and overwritten by each constructor; clears() zeroes them, so
     * layout computed after clears() and before a new instance has no top margin or bottom
     * padding.
     */
    private static int marginTop;
    private static int paddingBottom;
    private short resultCode;         // sent back together with the entered texts
    private FontLoader font;
    private static Button defaultCursor;
    private ScrollArea scrollBar;

    static {
        Static.regClass(55);
        cinitclone();
    }

    public static void cinitclone() {
        marginTop = 0;
        paddingBottom = 0;
    }

    public ChoiceDialog() {
        this.choiceMode = false;
        this.accepted = false;
        this.font = FontLoader.defaultFont;
        this.closeButton = new Button(Strings.CLOSE, -1);
        // Static, so each new dialog replaces the fallback button used by showChoices when no
        // primary button is given.
        defaultCursor = new Button(Strings.OK, 0);
        paddingBottom = 15;
        if (GameCanvas.touchEnabled) {
            // Reserves room for the touch button row at the bottom; without touch the top margin
            // stays 0.
            marginTop = Button.defaultHeight + 5;
        }
    }

    /**
     * Action -1 closes the topmost layer: an open popup first, the dialog only when no popup is
     * open. Action 0 submits the entered texts.
     */
    public final void onPointerDrag(int action, int value) {
        switch (action) {
            case -1: {
                if (GameCanvas.currentPopup != null) {
                    GameCanvas.currentPopup = null;
                    break;
                }
                GameCanvas.currentDialog = null;
                break;
            }
            case 0: {
                String[] labels = null;
                // Choice fields take precedence over the single text field. If neither exists
                // nothing is sent and the base handler is not called either.
                if (choiceBoxes != null) {
                    labels = new String[choiceBoxes.length];
                    for (int i = 0; i < choiceBoxes.length; ++i) {
                        labels[i] = choiceBoxes[i].getText();
                    }
                } else {
                    if (textBox == null) {
                        return;
                    }
                    labels = new String[1];
                    labels[0] = textBox.getText();
                }
                // The free-text prompt never sets resultCode, so it sends whatever code the last
                // showChoices stored, or 0 if showChoices never ran.
                ServerPacketSender.getInstance().sendShortStrings(this.resultCode, labels);
                GameCanvas.clearPopups();
                GameCanvas.switchTo(Strings.MAIN, true);
                break;
            }
        }
        super.onPointerDrag(action, value);
    }

    // Shows a free-text prompt. `numeric` switches the field to input mode 1.
    public final void showMessage(String message, Button primary, boolean numeric, String title) {
        this.scrollBar = null;
        this.choiceMode = false;
        this.accepted = false;
        // Clears the buttons left from a previous show, because the dialog object is reused for
        // later prompts.
        this.primaryButton = null;
        this.focusButton = null;
        this.altButton = null;
        // A null primary is allowed only without touch input; the touch branch below calls
        // primary.setup and would fail on null.
        if (primary == null) {
            GameCanvas.currentPopup = null;
        }

        this.width = Screen.screenWidth - 30;
        if (this.width > 200) {
            this.width = 200;
        }
        // Wraps to the inner width; at the 200 cap the text gets 180 pixels.
        this.items = this.font.wrap(message, this.width - 20);
        this.title = title;
        // Each wrapped line takes 15 pixels, so 3 lines give 45 + 10 plus the field height and
        // margin.
        this.height = 15 * this.items.length + 10 + TextBox.getFieldHeight() + GameCanvas.margin;
        this.height += marginTop + paddingBottom;
        this.posX = Screen.centerX - this.width / 2;
        // Anchors the dialog to the bottom of the screen, above two margins, and lets it overlap
        // them by 15 pixels.
        this.posY = Screen.screenHeight - (GameCanvas.margin << 1) - this.height + 15;
        this.textBox = new TextBox(this.posX + 10, this.posY + this.height - marginTop - (TextBox.getFieldHeight() + 8), this.width - 20);
        this.textBox.setMaxLength(100);
        if (numeric) {
            this.textBox.setInputMode(1);
        }
        this.textBox.setText("");
        if (GameCanvas.touchEnabled) {
            // On touch screens the primary button is centred on the bottom edge and the close
            // button sits in the top-right corner.
            primary.setup(this.posX + this.width / 2, this.posY + this.height - Button.defaultHeight / 2 - 5, null, primary.label);
            this.closeButton.setup(this.posX + this.width - 13, this.posY + 13, MenuPanel.primaryMenu, "");
            this.focusButton = this.closeButton;
            this.primaryButton = primary;
            this.textBox.hint = message;
            if (GameCanvas.hasTouchSupport()) {
                this.textBox.setFocused(true);
            }
            // Keeps the touch focus and primary buttons so they can be restored later.
            this.savedFocus = this.focusButton;
            this.savedPrimary = this.primaryButton;
            return;
        }
        // Without touch the caller's button becomes the alternate action, the close button the
        // primary, and key focus goes to the text field.
        this.altButton = primary;
        this.primaryButton = this.closeButton;
        this.textBox.setFocused(true);
        this.focusButton = this.textBox.button;
    }

    public final void showChoices(String[] choices, String title, short resultCode, Button primary, String info) {
        if (primary == null) {
            // Uses the OK button created by the latest constructor; it is null after clears()
            // until a new dialog is built.
            primary = ChoiceDialog.defaultCursor;
        }
        this.scrollBar = null;
        this.wrappedLines = null;
        this.resultCode = resultCode;
        this.choiceMode = true;
        this.accepted = false;
        this.primaryButton = null;
        this.focusButton = null;
        this.altButton = null;

        this.width = Screen.screenWidth - 30;
        if (this.width > 160) {
            this.width = 160;
        }
        this.choiceBoxes = new TextBox[choices.length];
        this.items = choices;
        this.title = title;
        // Each choice row takes the field height plus 18 pixels for its label.
        this.height = (TextBox.getFieldHeight() + 18) * this.items.length + 6 + GameCanvas.margin;
        this.height += marginTop + paddingBottom;

        if (info != null && info.length() > 0) {
            this.wrappedLines = FontLoader.wrapper.wrap(info, this.width - 10);
            this.height += GameCanvas.lineHeight * this.wrappedLines.length;
        }

        // Non-zero only when the content is taller than the screen allows; it then holds the
        // unclipped height, and the overflow becomes the scroll range.
        int fullHeight = 0;
        if (GameCanvas.touchEnabled) {
            // Touch layouts subtract only one margin, keyboard layouts two.
            if (this.height > Screen.screenHeight - GameCanvas.margin) {
                fullHeight = this.height;
                this.height = Screen.screenHeight - GameCanvas.margin;
            }
        } else if (this.height > Screen.screenHeight - (GameCanvas.margin << 1)) {
            fullHeight = this.height;
            this.height = Screen.screenHeight - (GameCanvas.margin << 1);
        }

        this.posX = Screen.centerX - this.width / 2;
        this.posY = Screen.screenHeight - (GameCanvas.margin << 1) - this.height + 15;

        if (fullHeight > 0) {
            if (GameCanvas.touchEnabled) {
                this.posY = Screen.screenHeight - GameCanvas.margin - this.height + 15;
            } else {
                this.posY = Screen.screenHeight - (GameCanvas.margin << 1) - this.height + 15;
            }
            // The scroll range runs from 0 to fullHeight minus the visible height.
            this.scrollBar = new ScrollArea(this.posX, this.posY, this.width, this.height, 0, 0, fullHeight - this.height, true);
        }

        // An empty choices array leaves no field, and the choiceBoxes[0] focus below then throws.
        for (int i = 0; i < this.choiceBoxes.length; ++i) {
            this.choiceBoxes[i] = new TextBox(this.posX + 10, this.posY + 8 + (TextBox.getFieldHeight() + 18) * i + ChoiceDialog.paddingBottom + GameCanvas.margin, this.width - 20);
            this.choiceBoxes[i].setText("");
        }

        if (GameCanvas.touchEnabled) {
            this.closeButton.setup(this.posX + this.width - 13, this.posY + 13, MenuPanel.primaryMenu, "");
            this.focusButton = this.closeButton;
            primary.setup(this.posX + this.width / 2, this.posY + this.height - Button.defaultHeight / 2 - 3, null, primary.label);
            this.primaryButton = primary;
            if (GameCanvas.hasTouchSupport()) {
                // The touch saved buttons are stored only when a touch keyboard is present, unlike
                // in showMessage.
                this.choiceBoxes[0].setFocused(true);
                this.savedFocus = this.focusButton;
                this.savedPrimary = this.primaryButton;
            }
        } else {
            this.altButton = primary;
            this.primaryButton = this.closeButton;
        }
        if (!GameCanvas.touchEnabled) {
            this.choiceBoxes[0].setFocused(true);
            this.focusButton = this.choiceBoxes[0].button;
        }
    }

    // Fills the choice fields with the given texts.
    public final void setChoiceLabels(String[] labels) {
        // Labels beyond the number of fields are ignored, and fields beyond the labels keep their
        // text. Without choice fields the call does nothing.
        if (this.choiceBoxes != null) {
            for (int i = 0; i < this.choiceBoxes.length; ++i) {
                if (i < labels.length) {
                    this.choiceBoxes[i].setText(labels[i]);
                }
            }
            return;
        }
    }

    /**
     * Popups are drawn first, and again after the content when scrolling, since the clip and
     * translation change the drawing state.
     */
    public final void updateAndDraw(Canvas2 g) {
        GameCanvas.drawPopups(g);
        ItemBar.drawSlotBox(g, this.posX, this.posY, this.width, this.height, (byte) 2, 4);
        g.setColor(-805042);
        g.fillRoundRect(this.posX + 15, this.posY + 5, this.width - 25, 16, 4, 4);
        FontLoader.outlineFont.drawString(g, this.title, this.posX + this.width / 2, this.posY + 7, 2);
        // Top y of the content, below the title strip.
        int col = this.posY + ChoiceDialog.paddingBottom + GameCanvas.margin;
        if (this.scrollBar != null) {
            if (GameCanvas.touchEnabled) {
                // Clips to the visible content area so scrolled rows do not draw over the title or
                // the buttons.
                g.clipRect(this.posX, col - GameCanvas.margin / 2, this.width, this.height - (GameCanvas.margin << 1) - GameCanvas.margin / 2);
            } else {
                g.clipRect(this.posX, col - GameCanvas.margin / 2, this.width, this.height - GameCanvas.margin - GameCanvas.margin / 2);
            }
            g.translate(0, -this.scrollBar.currentPos);
        }
        if (this.choiceMode) {
            for (int i = 0; i < this.choiceBoxes.length; ++i) {
                // Labels are centred on the screen, not the dialog; the dialog is also
                // horizontally centred, so the two match.
                this.font.drawString(g, this.items[i], Screen.screenWidth / 2, col - 5 + i * (TextBox.getFieldHeight() + 18), 2);
                this.choiceBoxes[i].draw(g);
            }
            if (this.wrappedLines != null) {
                // Info lines start right after the last choice row.
                col = col - 5 + this.choiceBoxes.length * (TextBox.getFieldHeight() + 18);
                for (int j = 0; j < this.wrappedLines.length; ++j) {
                    FontLoader.plainFont.drawString(g, this.wrappedLines[j], this.posX + 5, col + j * GameCanvas.lineHeight, 0);
                }
            }
        } else {
            for (int k = 0; k < this.items.length; ++k) {
                this.font.drawString(g, this.items[k], Screen.screenWidth / 2, col + k * 15 - 5, 2);
            }
            this.textBox.paint(g);
        }
        if (this.scrollBar != null) {
            GameCanvas.drawPopups(g);
        }
        super.drawContents(g);
    }

    // Routes a delegated key to the focused field.
    public final void select(int key) {
        // In choice mode the key goes only to the focused field; it is dropped if none has focus.
        if (this.choiceMode) {
            for (int i = 0; i < this.choiceBoxes.length; ++i) {
                if (this.choiceBoxes[i].isFocused()) {
                    this.choiceBoxes[i].onKey(key);
                    return;
                }
            }
            return;
        }
        this.textBox.onKey(key);
    }

    /**
     * Per-frame step: key navigation and touch handling first, then field updates.
     */
    public final void reset() {
        this.useQuickSlot();
        this.handleSlotTouch();
        if (this.choiceMode) {
            if (this.scrollBar != null) {
                this.scrollBar.applyMomentum();
            }
            for (int i = 0; i < this.choiceBoxes.length; ++i) {
                this.choiceBoxes[i].update();
            }
        } else if (this.textBox != null) {
            this.textBox.update();
            // Without touch, key focus is pinned to the text field every frame.
            if (!GameCanvas.touchEnabled && this.focusButton != this.textBox.button) {
                this.focusButton = this.textBox.button;
            }
        }
        super.reset();
    }

    public final void useQuickSlot() {
        if (this.choiceMode) {
            // Key 8 moves focus to the next field and wraps from the last field to the first; key
            // 2 moves back and wraps to the last. The key state is cleared so one press moves one
            // step.
            if (GameCanvas.keyStates[8]) {
                int i = 0;
                while (i < this.choiceBoxes.length) {
                    if (this.choiceBoxes[i].isFocused()) {
                        this.choiceBoxes[i].setFocused(false);
                        if (i < this.choiceBoxes.length - 1) {
                            this.choiceBoxes[i + 1].setFocused(true);
                            if (!GameCanvas.touchEnabled) {
                                this.focusButton = this.choiceBoxes[i + 1].button;
                            }
                            if (this.scrollBar != null) {
                                // Scrolls so the focused row sits about a quarter of the dialog
                                // height from the top.
                                this.scrollBar.setScrollPos((i + 1) * (TextBox.getFieldHeight() + 18) - this.height / 4);
                            }
                            break;
                        }
                        this.choiceBoxes[0].setFocused(true);
                        if (!GameCanvas.touchEnabled) {
                            this.focusButton = this.choiceBoxes[0].button;
                        }
                        if (this.scrollBar != null) {
                            this.scrollBar.setScrollPos(0);
                            break;
                        }
                        break;
                    }
                    ++i;
                }
                GameCanvas.clearKeyState(8);
            } else if (GameCanvas.keyStates[2]) {
                int i = 0;
                while (i < this.choiceBoxes.length) {
                    if (this.choiceBoxes[i].isFocused()) {
                        this.choiceBoxes[i].setFocused(false);
                        if (i > 0) {
                            // Unlike the forward direction, this does not move focusButton for
                            // keyboard mode.
                            this.choiceBoxes[i - 1].setFocused(true);
                            if (this.scrollBar != null) {
                                this.scrollBar.setScrollPos((i - 1) * (TextBox.getFieldHeight() + 18) - this.height / 4);
                            }
                            break;
                        }
                        this.choiceBoxes[this.choiceBoxes.length - 1].setFocused(true);
                        if (this.scrollBar != null) {
                            this.scrollBar.setScrollPos(this.scrollBar.maxPos);
                            break;
                        }
                        break;
                    } else {
                        ++i;
                    }
                }
                GameCanvas.clearKeyState(2);
            }
        }
        super.useQuickSlot();
        this.refreshSelection();
    }

    public final void handleSlotTouch() {
        if (this.choiceMode) {
            if (this.scrollBar == null) {
                for (int i = 0; i < this.choiceBoxes.length; ++i) {
                    this.choiceBoxes[i].handleTouch();
                }
            } else {
                this.scrollBar.updateHorizontal();
                int col = this.posY + ChoiceDialog.paddingBottom + GameCanvas.margin / 2;
                // Scroll drags only move the fields while the pointer is inside the content area.
                if (GameCanvas.isPointInRect(this.posX, col, this.width, this.height - (GameCanvas.margin << 1))) {
                    for (int i = 0; i < this.choiceBoxes.length; ++i) {
                        this.choiceBoxes[i].scrollTo(this.scrollBar.currentPos);
                    }
                }
            }
        } else if (this.textBox != null) {
            this.textBox.handleTouch();
        }
        super.handleSlotTouch();
    }

    public static void clears() {
        ChoiceDialog.marginTop = 0;
        ChoiceDialog.paddingBottom = 0;
        ChoiceDialog.defaultCursor = null;
    }
}
