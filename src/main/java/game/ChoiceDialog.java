/*
 * Runs a modal text-entry popup in one of two modes: showInput builds one wrapped message with a
 * single text field, and showChoices builds one labelled field per choice, switching to a scrolled
 * view when the rows do not fit on screen. Each show call resets the buttons and geometry and lays
 * everything out from posX/posY, then update, onTick, handleLeftInput and updateButtons read that
 * layout every frame. The choiceMode flag decides which fields these per-frame methods use. On
 * confirm, onResize sends the entered texts with resultCode and closes the popups; on cancel it
 * closes only the top popup.
 */
package game;

import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Fonts;
import com.dorverio.onepiece2.Screen;
import com.dorverio.onepiece2.TextField;

public final class ChoiceDialog extends BaseScreen {

    public TextField inputField;           // single input field of the free-text prompt
    public TextField[] optionFields;     // one input field per choice

    private Widget closeButton;
    private boolean choiceMode;
    private boolean accepted;

    private String title;
    private String[] wrappedLines;    // info text lines displayed below the option list

    /**
     * marginTop and paddingBottom are static, so every instance shares the spacing set by the most
     * recent constructor.
     */
    private static int marginTop;
    private static int paddingBottom;
    private short resultCode;         // sent back together with the entered texts
    private Fonts font;
    /**
     * Static and replaced by each constructor; showChoices falls back to it when no primary button
     * is given.
     */
    private static Widget defaultCursor;
    private MotionTracker scrollBar;

    static {
        Static.regClass(55);
        // Sets the shared spacing to zero until a constructor assigns real values.
        cinitclone();
    }

    public static void cinitclone() {
        marginTop = 0;
        paddingBottom = 0;
    }

    public ChoiceDialog() {
        this.choiceMode = false;
        this.accepted = false;
        this.font = Fonts.normal;
        this.closeButton = new Widget(Strings.close, -1);
        defaultCursor = new Widget(Strings.ok, 0);
        paddingBottom = 15;
        // On touch devices marginTop reserves a button height plus 5 pixels below the field for
        // the on-screen button row; elsewhere it stays 0.
        if (GameState.hasTouch) {
            marginTop = Widget.defaultHeight + 5;
        }
    }

    public final void onResize(int action, int value) {
        // Action -1 closes the popup layer if one is open and otherwise the overlay; action 0
        // submits. Any other action goes straight to the base handler.
        switch (action) {
            case -1: {
                if (GameState.popupScreen != null) {
                    GameState.popupScreen = null;
                    break;
                }
                GameState.overlayScreen = null;
                break;
            }
            case 0: {
                String[] labels = null;
                // The choice fields take precedence, and showInput sets optionFields to null, so
                // after showInput the single input field is read. With neither field present the
                // method returns without calling the base handler.
                if (optionFields != null) {
                    labels = new String[optionFields.length];
                    for (int i = 0; i < optionFields.length; ++i) {
                        labels[i] = optionFields[i].getText();
                    }
                } else {
                    if (inputField == null) {
                        return;
                    }
                    labels = new String[1];
                    labels[0] = inputField.getText();
                }
                // Texts go out in field order with resultCode; only showChoices assigns
                // resultCode.
                PacketSender.getInstance().sendStringArray(this.resultCode, labels);
                // All popups are closed before the wait notice is shown, which keeps the notice
                // visible on top.
                GameState.closeAllPopups();
                GameState.showNotice(Strings.pleaseWait, true);
                break;
            }
        }
        super.onResize(action, value);
    }

    // Shows a free-text prompt. `numeric` switches the field to input mode 1.
    public final void showInput(String message, Widget primary, boolean numeric, String title) {
        this.scrollBar = null;
        this.optionFields = null;
        this.choiceMode = false;
        this.accepted = false;
        this.leftBtn = null;
        this.rightBtn = null;
        this.centerBtn = null;
        if (primary == null) {
            GameState.popupScreen = null;
        }

        // Width is the screen minus 30 and at most 200; with a logical width of 240 that gives
        // 210, which is capped to 200, and the message then wraps at 180 pixels.
        this.width = Screen.logicalWidth - 30;
        if (this.width > 200) {
            this.width = 200;
        }
        this.labels = this.font.wrap(message, this.width - 20);
        this.title = title;
        // Each wrapped line takes 15 pixels, and below the lines come the field, one line height
        // for the title and the shared margins.
        this.height = 15 * this.labels.length + 10 + TextField.preferredHeight() + GameState.lineHeight;
        this.height += marginTop + paddingBottom;
        this.posX = Screen.halfWidth - this.width / 2;
        // The popup's bottom edge sits two line heights above the screen bottom, shifted 15 pixels
        // down.
        this.posY = Screen.logicalHeight - (GameState.lineHeight << 1) - this.height + 15;
        // The field is placed 8 pixels plus its own height above the bottom margin, so on touch
        // devices it stays above the button row.
        this.inputField = new TextField(this.posX + 10, this.posY + this.height - marginTop - (TextField.preferredHeight() + 8), this.width - 20);
        this.inputField.setMaxLength(100);
        if (numeric) {
            this.inputField.setInputMode(1);
        }
        this.inputField.setText("");
        // Touch layout: the primary button is centred at the bottom, the close button goes to the
        // top-right corner, and both are also set as the lower buttons; the method returns early,
        // so the non-touch assignments below are skipped.
        if (GameState.hasTouch) {
            primary.setLabelAndSprite(this.posX + this.width / 2, this.posY + this.height - Widget.defaultHeight / 2 - 5, null, primary.label);
            this.closeButton.setLabelAndSprite(this.posX + this.width - 13, this.posY + 13, MenuPanel.leftBar, "");
            this.rightBtn = this.closeButton;
            this.leftBtn = primary;
            this.inputField.setTitle(message);
            if (GameState.isTouchAllowed()) {
                this.inputField.setFocused(true);
            }
            this.lowerRightBtn = this.rightBtn;
            this.lowerLeftBtn = this.leftBtn;
            return;
        }
        this.centerBtn = primary;
        this.leftBtn = this.closeButton;
        this.inputField.setFocused(true);
        // Without touch the right soft button is the field's own action button; onTick refreshes
        // this because that button can change.
        this.rightBtn = this.inputField.actionButton;
    }

    public final void showChoices(String[] choices, String title, short resultCode, Widget primary, String info) {
        if (primary == null) {
            primary = ChoiceDialog.defaultCursor;
        }
        this.scrollBar = null;
        this.wrappedLines = null;
        this.resultCode = resultCode;
        this.choiceMode = true;
        this.accepted = false;
        this.leftBtn = null;
        this.rightBtn = null;
        this.centerBtn = null;

        // Choice rows are narrower, capped at 160 pixels; each row takes the field height plus 18
        // pixels, which holds its label.
        this.width = Screen.logicalWidth - 30;
        if (this.width > 160) {
            this.width = 160;
        }
        this.optionFields = new TextField[choices.length];
        this.labels = choices;
        this.title = title;
        this.height = (TextField.preferredHeight() + 18) * this.labels.length + 6 + GameState.lineHeight;
        this.height += marginTop + paddingBottom;

        // The optional info text wraps at width - 10 in the small font and adds one line height
        // per wrapped line.
        if (info != null && info.length() > 0) {
            this.wrappedLines = Fonts.small.wrap(info, this.width - 10);
            this.height += GameState.lineHeight * this.wrappedLines.length;
        }

        // fullHeight stays 0 unless the content is too tall. For example, with a field height of
        // 20, a line height of 16, 5 choices, no touch and padding 15, the height is 38*5+6+16+15
        // = 227; on a 200-pixel screen it is clamped to 168, and fullHeight 227 creates a scroll
        // bar with a range of 59.
        int fullHeight = 0;
        if (GameState.hasTouch) {
            if (this.height > Screen.logicalHeight - GameState.lineHeight) {
                fullHeight = this.height;
                this.height = Screen.logicalHeight - GameState.lineHeight;
            }
        } else if (this.height > Screen.logicalHeight - (GameState.lineHeight << 1)) {
            fullHeight = this.height;
            this.height = Screen.logicalHeight - (GameState.lineHeight << 1);
        }

        this.posX = Screen.halfWidth - this.width / 2;
        this.posY = Screen.logicalHeight - (GameState.lineHeight << 1) - this.height + 15;

        if (fullHeight > 0) {
            if (GameState.hasTouch) {
                // With touch only one line height is kept free at the bottom, so a clamped popup
                // can extend further down.
                this.posY = Screen.logicalHeight - GameState.lineHeight - this.height + 15;
            } else {
                this.posY = Screen.logicalHeight - (GameState.lineHeight << 1) - this.height + 15;
            }
            this.scrollBar = new MotionTracker(this.posX, this.posY, this.width, this.height, 0, 0, fullHeight - this.height, true);
        }

        // An empty choices array leaves no field, and the optionFields[0] focus below then throws.
        for (int i = 0; i < this.optionFields.length; ++i) {
            // Field rows start below the padding and title line; their positions are fixed, and
            // scrolling is applied later through the canvas translation and scrollTo.
            this.optionFields[i] = new TextField(this.posX + 10, this.posY + 8 + (TextField.preferredHeight() + 18) * i + ChoiceDialog.paddingBottom + GameState.lineHeight, this.width - 20);
            this.optionFields[i].setText("");
        }

        if (GameState.hasTouch) {
            this.closeButton.setLabelAndSprite(this.posX + this.width - 13, this.posY + 13, MenuPanel.leftBar, "");
            this.rightBtn = this.closeButton;
            primary.setLabelAndSprite(this.posX + this.width / 2, this.posY + this.height - Widget.defaultHeight / 2 - 3, null, primary.label);
            this.leftBtn = primary;
            if (GameState.isTouchAllowed()) {
                this.optionFields[0].setFocused(true);
                this.lowerRightBtn = this.rightBtn;
                this.lowerLeftBtn = this.leftBtn;
            }
        } else {
            this.centerBtn = primary;
            this.leftBtn = this.closeButton;
        }
        // Without touch the first field is always focused and supplies the right button. With
        // touch it is focused only when touch input is allowed.
        if (!GameState.hasTouch) {
            this.optionFields[0].setFocused(true);
            this.rightBtn = this.optionFields[0].actionButton;
        }
    }

    // Fills the choice fields with the given texts.
    public final void addOption(String[] labels) {
        // Fills fields by index, up to the shorter of the two arrays: extra labels are ignored and
        // extra fields keep their text. In input mode optionFields is null, so nothing changes.
        if (this.optionFields != null) {
            for (int i = 0; i < this.optionFields.length; ++i) {
                if (i < labels.length) {
                    this.optionFields[i].setText(labels[i]);
                }
            }
            return;
        }
    }

    public final void update(Canvas2 g) {
        GameState.translateGraphics(g);
        PanelSkin.drawLevelFrame(g, this.posX, this.posY, this.width, this.height, (byte) 2, 4);
        g.setColor(-805042);
        g.fillRoundRect(this.posX + 15, this.posY + 5, this.width - 25, 16, 4, 4);
        Fonts.title.drawString(g, this.title, this.posX + this.width / 2, this.posY + 7, 2);
        // Content starts one line height plus the padding below the top edge; in a scrolled popup
        // the clip keeps rows out of the title and button areas, and the translation moves rows up
        // by the scroll position.
        int col = this.posY + ChoiceDialog.paddingBottom + GameState.lineHeight;
        if (this.scrollBar != null) {
            if (GameState.hasTouch) {
                g.setClip(this.posX, col - GameState.lineHeight / 2, this.width, this.height - (GameState.lineHeight << 1) - GameState.lineHeight / 2);
            } else {
                g.setClip(this.posX, col - GameState.lineHeight / 2, this.width, this.height - GameState.lineHeight - GameState.lineHeight / 2);
            }
            g.translate(0, -this.scrollBar.current);
        }
        if (this.choiceMode) {
            for (int i = 0; i < this.optionFields.length; ++i) {
                // Labels are drawn with anchor 2 at the screen centre, 5 pixels above their
                // field's row.
                this.font.drawString(g, this.labels[i], Screen.logicalWidth / 2, col - 5 + i * (TextField.preferredHeight() + 18), 2);
                this.optionFields[i].paint(g);
            }
            if (this.wrappedLines != null) {
                // Info lines continue directly after the last choice row.
                col = col - 5 + this.optionFields.length * (TextField.preferredHeight() + 18);
                for (int j = 0; j < this.wrappedLines.length; ++j) {
                    Fonts.small.drawString(g, this.wrappedLines[j], this.posX + 5, col + j * GameState.lineHeight, 0);
                }
            }
        } else {
            for (int k = 0; k < this.labels.length; ++k) {
                this.font.drawString(g, this.labels[k], Screen.logicalWidth / 2, col + k * 15 - 5, 2);
            }
            this.inputField.paint(g);
        }
        if (this.scrollBar != null) {
            // Resets the graphics translation that the scroll offset changed, so the frame and
            // buttons are drawn unscrolled.
            GameState.translateGraphics(g);
        }
        super.drawFrame(g);
    }

    // Routes a delegated key to the focused field.
    public final void onChoice(int key) {
        // Only the first focused field gets the key; if no field is focused the key is dropped.
        if (this.choiceMode) {
            for (int i = 0; i < this.optionFields.length; ++i) {
                if (this.optionFields[i].isFocused()) {
                    this.optionFields[i].keyPressed(key);
                    return;
                }
            }
            return;
        }
        this.inputField.keyPressed(key);
    }

    public final void onTick() {
        // Focus moves and pointer handling run before the fields tick, so each field ticks with
        // the focus state for this frame.
        this.handleLeftInput();
        this.updateButtons();
        if (this.choiceMode) {
            if (this.scrollBar != null) {
                this.scrollBar.settle();
            }
            for (int i = 0; i < this.optionFields.length; ++i) {
                this.optionFields[i].tick();
            }
        } else if (this.inputField != null) {
            this.inputField.tick();
            if (!GameState.hasTouch && this.rightBtn != this.inputField.actionButton) {
                this.rightBtn = this.inputField.actionButton;
            }
        }
        super.onTick();
    }

    public final void handleLeftInput() {
        if (this.choiceMode) {
            // Key 8 moves focus to the next field and wraps from the last field to the first; key
            // 2 moves it back and wraps to the last. The held key is then cleared, so holding it
            // moves focus only once.
            if (GameState.keyHeld[8]) {
                int i = 0;
                while (i < this.optionFields.length) {
                    if (this.optionFields[i].isFocused()) {
                        this.optionFields[i].setFocused(false);
                        if (i < this.optionFields.length - 1) {
                            this.optionFields[i + 1].setFocused(true);
                            if (!GameState.hasTouch) {
                                this.rightBtn = this.optionFields[i + 1].actionButton;
                            }
                            if (this.scrollBar != null) {
                                // Scrolls so that the newly focused row sits a quarter of the
                                // popup height below the top; with 38-pixel rows and height 168,
                                // moving to row 3 gives 114 - 42 = 72.
                                this.scrollBar.setPosition((i + 1) * (TextField.preferredHeight() + 18) - this.height / 4);
                            }
                            break;
                        }
                        this.optionFields[0].setFocused(true);
                        if (!GameState.hasTouch) {
                            this.rightBtn = this.optionFields[0].actionButton;
                        }
                        if (this.scrollBar != null) {
                            this.scrollBar.setPosition(0);
                            break;
                        }
                        break;
                    }
                    ++i;
                }
                GameState.clearHeldKey(8);
            } else if (GameState.keyHeld[2]) {
                int i = 0;
                while (i < this.optionFields.length) {
                    if (this.optionFields[i].isFocused()) {
                        this.optionFields[i].setFocused(false);
                        if (i > 0) {
                            this.optionFields[i - 1].setFocused(true);
                            if (!GameState.hasTouch) {
                                this.rightBtn = this.optionFields[i - 1].actionButton;
                            }
                            if (this.scrollBar != null) {
                                this.scrollBar.setPosition((i - 1) * (TextField.preferredHeight() + 18) - this.height / 4);
                            }
                            break;
                        }
                        this.optionFields[this.optionFields.length - 1].setFocused(true);
                        if (!GameState.hasTouch) {
                            this.rightBtn = this.optionFields[this.optionFields.length - 1].actionButton;
                        }
                        if (this.scrollBar != null) {
                            // Wrapping to the last field jumps to the end of the scroll range,
                            // just as wrapping to the first field jumps to 0.
                            this.scrollBar.setPosition(this.scrollBar.max);
                            break;
                        }
                        break;
                    } else {
                        ++i;
                    }
                }
                GameState.clearHeldKey(2);
            }
        }
        super.handleLeftInput();
        // Runs after the base handler, so the lower-left button is checked after the standard
        // buttons.
        this.handleLowerLeftInput();
    }

    public final void updateButtons() {
        if (this.choiceMode) {
            // Without scrolling, the fields handle the pointer themselves. With scrolling, the
            // scroll bar reads the pointer first, and the fields get the current offset only while
            // the pointer is inside the content area.
            if (this.scrollBar == null) {
                for (int i = 0; i < this.optionFields.length; ++i) {
                    this.optionFields[i].handlePointer();
                }
            } else {
                this.scrollBar.updateX();
                int col = this.posY + ChoiceDialog.paddingBottom + GameState.lineHeight / 2;
                if (GameState.isPointerInRect(this.posX, col, this.width, this.height - (GameState.lineHeight << 1))) {
                    for (int i = 0; i < this.optionFields.length; ++i) {
                        this.optionFields[i].scrollTo(this.scrollBar.current);
                    }
                }
            }
        } else if (this.inputField != null) {
            this.inputField.handlePointer();
        }
        super.updateButtons();
    }

    /**
     * Unlike cinitclone this also drops the shared default button, so showChoices needs a new
     * constructor call before it can be called without a primary button.
     */
    public static void clears() {
        ChoiceDialog.marginTop = 0;
        ChoiceDialog.paddingBottom = 0;
        ChoiceDialog.defaultCursor = null;
    }
}
