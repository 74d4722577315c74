/*
 * A modal dialog with two modes: showMessage lays out one text field under a wrapped title, and
 * showChoices lays out one labelled field per choice, with an optional hint and a Scroller when
 * the content is taller than the screen allows. A show call has to run before draw, update or
 * handleInput, because those read the panel geometry and fields it sets, and multiChoice decides
 * which fields they use. Action 0 collects the field texts, sends them with actionCode through
 * GamePacketSender, clears the screens and shows a wait prompt. Layout branches on
 * GameCanvas.hasPointerEvents: pointer devices get placed buttons, and key devices get soft-key
 * items with focus kept on the active field.
 */
package unnamed;

import com.dorverio.onepiece.TextStyle;

public final class ChoiceDialog extends Widget {
    public com.dorverio.onepiece.Frame inputField;
    private MenuItem confirmButton;
    public com.dorverio.onepiece.Frame[] inputFields;
    private boolean multiChoice;
    private boolean closed;
    private String message;
    private String[] wrappedLines;
    private static int topPadding;
    private static int titleHeight;
    private short actionCode;
    private TextStyle font;
    private static MenuItem defaultButton;
    private Scroller scrollBar;

    /**
     * Each construction reassigns the shared static defaultButton and titleHeight. topPadding
     * changes only when pointer events exist; otherwise it keeps the 0 set at class init.
     */
    public ChoiceDialog() {
        multiChoice = false;
        closed = false;
        font = TextStyle.TextRenderer;
        confirmButton = new MenuItem(Texts.close, -1);
        defaultButton = new MenuItem(Texts.ok, 0);
        titleHeight = 15;
        if (GameCanvas.hasPointerEvents) {
            topPadding = MenuItem.defaultHeight + 5;
        }
    }

    /**
     * Case -1 closes one layer per call: mainScreen if one is set, otherwise overlayScreen.
     */
    public final void onAction(final int action, final int param) {
        switch (action) {
            case -1: {
                if (GameCanvas.mainScreen != null) {
                    GameCanvas.mainScreen = null;
                    break;
                }
                GameCanvas.overlayScreen = null;
                break;
            }
            case 0: {
                String[] values = null;
                // Choice mode sends one string per field in field order; for example, fields
                // holding "a", "b" and "" send {"a","b",""}. Message mode sends a one-element
                // array.
                if (this.inputFields != null) {
                    values = new String[this.inputFields.length];
                    int index = 0;
                    for (final com.dorverio.onepiece.Frame textField : this.inputFields) {
                        values[index++] = textField.getText();
                    }
                } else {
                    // With neither field set, the early return also skips super.onAction.
                    if (this.inputField == null) {
                        return;
                    }
                    values = new String[]{this.inputField.getText()};
                }
                GamePacketSender.getInstance().sendStringArray(this.actionCode, values);
                GameCanvas.clearScreens();
                GameCanvas.showPrompt(Texts.pleaseWait, true);
                break;
            }
        }
        super.onAction(action, param);
    }

    /**
     * The title is wrapped into the body lines, and placeholder becomes the header text drawn by
     * draw. Every earlier mode, focus and scroll state is cleared first, so the dialog can be
     * reused.
     */
    public final void showMessage(final String title, final MenuItem secondaryAction, final boolean singleLine, final String placeholder) {
        this.scrollBar = null;
        this.inputFields = null;
        this.multiChoice = false;
        this.closed = false;
        this.primaryItem = null;
        this.focusItem = null;
        this.secondaryItem = null;
        if (secondaryAction == null) {
            GameCanvas.mainScreen = null;
        }
        // The width is the screen width minus 30, capped at 200: a 240-wide screen gives 200 and a
        // 176-wide screen gives 146.
        this.panelWidth = com.dorverio.onepiece.Screen.width - 30;
        if (this.panelWidth > 200) {
            this.panelWidth = 200;
        }
        this.lines = this.font.wrap(title, this.panelWidth - 20);
        this.message = placeholder;
        // The height is 10, plus 15 per wrapped line, plus one field, plus one menu bar, plus the
        // shared padding and title heights. For example, 3 lines with field height 20, menuHeight
        // 20, topPadding 0 and titleHeight 15 give 110.
        this.panelHeight = 10 + this.lines.length * 15 + com.dorverio.onepiece.Frame.getHeight() + GameCanvas.menuHeight;
        this.panelHeight += ChoiceDialog.topPadding + ChoiceDialog.titleHeight;
        this.panelX = com.dorverio.onepiece.Screen.centerX - this.panelWidth / 2;
        // The panel is anchored from the bottom; its lower edge sits 2*menuHeight-15 above the
        // screen bottom. For example, with screen height 320, menuHeight 20 and a panel of 110,
        // panelY is 185.
        this.panelY = com.dorverio.onepiece.Screen.height - (GameCanvas.menuHeight << 1) - this.panelHeight + 15;
        (this.inputField = new com.dorverio.onepiece.Frame(this.panelX + 10, this.panelY + this.panelHeight - ChoiceDialog.topPadding - (com.dorverio.onepiece.Frame.getHeight() + 8), this.panelWidth - 20)).setMaxLength(100);
        if (singleLine) {
            this.inputField.setInputMode(1);
        }
        this.inputField.setText("");
        // On pointer devices the caller's item is centered at the bottom and the close button sits
        // 13 pixels in from the top-right corner. leftItem and rightItem mirror focus and primary,
        // and the return skips the key-device setup below.
        if (GameCanvas.hasPointerEvents) {
            secondaryAction.place(this.panelX + this.panelWidth / 2, this.panelY + this.panelHeight - MenuItem.defaultHeight / 2 - 5, null, secondaryAction.label);
            this.confirmButton.place(this.panelX + this.panelWidth - 13, this.panelY + 13, MenuPanel.headerFont, "");
            this.focusItem = this.confirmButton;
            this.primaryItem = secondaryAction;
            this.inputField.label = title;
            if (GameCanvas.isTouchControlEnabled()) {
                this.inputField.setFocused(true);
            }
            this.leftItem = this.focusItem;
            this.rightItem = this.primaryItem;
            return;
        }
        // On key devices the caller's item becomes the secondary soft key and close becomes
        // primary, while focus follows the field's action item.
        this.secondaryItem = secondaryAction;
        this.primaryItem = this.confirmButton;
        this.inputField.setFocused(true);
        this.focusItem = this.inputField.actionItem;
    }

    /**
     * The parameter defaultButton hides the static field of the same name; a null argument falls
     * back to the shared OK item. Each choice string becomes both a label and one empty field.
     */
    public final void showChoices(final String[] choices, final String choiceMessage, final short actionCode, MenuItem defaultButton, final String hint) {
        if (defaultButton == null) {
            defaultButton = ChoiceDialog.defaultButton;
        }
        this.scrollBar = null;
        this.wrappedLines = null;
        this.actionCode = actionCode;
        this.multiChoice = true;
        this.closed = false;
        this.primaryItem = null;
        this.focusItem = null;
        this.secondaryItem = null;
        this.panelWidth = com.dorverio.onepiece.Screen.width - 30;
        if (this.panelWidth > 160) {
            this.panelWidth = 160;
        }
        this.inputFields = new com.dorverio.onepiece.Frame[choices.length];
        this.lines = choices;
        this.message = choiceMessage;
        // Each choice row costs the field height plus 18. For example, 4 choices with field height
        // 20 and menuHeight 20 give 26 + 152, plus the padding and title heights.
        this.panelHeight = GameCanvas.menuHeight + 6 + (com.dorverio.onepiece.Frame.getHeight() + 18) * this.lines.length;
        this.panelHeight += ChoiceDialog.topPadding + ChoiceDialog.titleHeight;
        // A non-empty hint is wrapped 10 pixels narrower than the panel and adds one lineHeight
        // per wrapped line.
        if (hint != null && hint.length() > 0) {
            this.wrappedLines = TextStyle.hintWrapStyle.wrap(hint, this.panelWidth - 10);
            this.panelHeight += GameCanvas.lineHeight * this.wrappedLines.length;
        }
        // full content height when it does not fit on screen and has to scroll
        int fullHeight = 0;
        // Pointer devices allow the screen height minus one menu bar, and key devices minus two.
        // For example, on a key device with screen 180 and menu 20 the cap is 140, so a 193-pixel
        // panel keeps fullHeight 193 and shrinks to 140.
        if (GameCanvas.hasPointerEvents) {
            if (this.panelHeight > com.dorverio.onepiece.Screen.height - GameCanvas.menuHeight) {
                fullHeight = this.panelHeight;
                this.panelHeight = com.dorverio.onepiece.Screen.height - GameCanvas.menuHeight;
            }
        }
        else if (this.panelHeight > com.dorverio.onepiece.Screen.height - (GameCanvas.menuHeight << 1)) {
            fullHeight = this.panelHeight;
            this.panelHeight = com.dorverio.onepiece.Screen.height - (GameCanvas.menuHeight << 1);
        }
        this.panelX = com.dorverio.onepiece.Screen.centerX - this.panelWidth / 2;
        this.panelY = com.dorverio.onepiece.Screen.height - (GameCanvas.menuHeight << 1) - this.panelHeight + 15;
        // When scrolling, pointer panels are re-anchored one menu height lower. The key branch
        // recomputes the same value as above.
        if (fullHeight > 0) {
            if (GameCanvas.hasPointerEvents) {
                this.panelY = com.dorverio.onepiece.Screen.height - GameCanvas.menuHeight - this.panelHeight + 15;
            }
            else {
                this.panelY = com.dorverio.onepiece.Screen.height - (GameCanvas.menuHeight << 1) - this.panelHeight + 15;
            }
            // The scroll range is the hidden height, fullHeight minus panelHeight, which is 53 in
            // the example above.
            this.scrollBar = new Scroller(this.panelX, this.panelY, this.panelWidth, this.panelHeight, 0, 0, fullHeight - this.panelHeight, true);
        }
        // Fields are placed in unscrolled coordinates at contentTop+8 plus (field height+18) per
        // row; draw and updateDisplay apply the scroll offset later.
        for (int i = 0; i < this.inputFields.length; ++i) {
            (this.inputFields[i] = new com.dorverio.onepiece.Frame(this.panelX + 10, this.panelY + 8 + (com.dorverio.onepiece.Frame.getHeight() + 18) * i + ChoiceDialog.titleHeight + GameCanvas.menuHeight, this.panelWidth - 20)).setText("");
        }
        if (GameCanvas.hasPointerEvents) {
            this.confirmButton.place(this.panelX + this.panelWidth - 13, this.panelY + 13, MenuPanel.headerFont, "");
            this.focusItem = this.confirmButton;
            defaultButton.place(this.panelX + this.panelWidth / 2, this.panelY + this.panelHeight - MenuItem.defaultHeight / 2 - 3, null, defaultButton.label);
            this.primaryItem = defaultButton;
            // leftItem and rightItem are set only when touch control is enabled.
            if (GameCanvas.isTouchControlEnabled()) {
                this.inputFields[0].setFocused(true);
                this.leftItem = this.focusItem;
                this.rightItem = this.primaryItem;
            }
        }
        else {
            this.secondaryItem = defaultButton;
            this.primaryItem = this.confirmButton;
        }
        // On key devices inputFields[0] is focused unconditionally, so choices must hold at least
        // one entry.
        if (!GameCanvas.hasPointerEvents) {
            this.inputFields[0].setFocused(true);
            this.focusItem = this.inputFields[0].actionItem;
        }
    }

    /**
     * Values fill fields in order; extra values are ignored, and fields past values.length keep
     * their text. Nothing happens in message mode, where inputFields is null.
     */
    public final void setOptions(final String[] values) {
        if (this.inputFields != null) {
            for (int i = 0; i < this.inputFields.length; ++i) {
                if (i < values.length) {
                    this.inputFields[i].setText(values[i]);
                }
            }
        }
    }

    public final void draw(final com.dorverio.onepiece.Graphics2 graphics2) {
        GameCanvas.centerCanvasView(graphics2);
        // The header bar is drawn 5 pixels below the panel top, with the message centered in it.
        GameHud.drawBorderedPanel(graphics2, this.panelX, this.panelY, this.panelWidth, this.panelHeight, (byte)2, 4);
        graphics2.setColor(-805042);
        graphics2.fillRoundRect(this.panelX + 15, this.panelY + 5, this.panelWidth - 25, 16, 4, 4);
        TextStyle.titleStyle.drawString(graphics2, this.message, this.panelX + this.panelWidth / 2, this.panelY + 7, 2);
        int contentTop = this.panelY + ChoiceDialog.titleHeight + GameCanvas.menuHeight;
        // The clip keeps scrolled rows inside the content area; pointer devices clip one menu
        // height shorter, leaving room for the bottom button. The translate then moves the content
        // up by the scroller's current target.
        if (this.scrollBar != null) {
            if (GameCanvas.hasPointerEvents) {
                graphics2.setClip(this.panelX, contentTop - GameCanvas.menuHeight / 2, this.panelWidth, this.panelHeight - (GameCanvas.menuHeight << 1) - GameCanvas.menuHeight / 2);
            }
            else {
                graphics2.setClip(this.panelX, contentTop - GameCanvas.menuHeight / 2, this.panelWidth, this.panelHeight - GameCanvas.menuHeight - GameCanvas.menuHeight / 2);
            }
            graphics2.translate(0, -this.scrollBar.target);
        }
        if (this.multiChoice) {
            for (int i = 0; i < this.inputFields.length; ++i) {
                // Each label is drawn 13 pixels above its field's top, since the field starts at
                // contentTop+8 for the same row.
                this.font.drawString(graphics2, this.lines[i], com.dorverio.onepiece.Screen.width / 2, contentTop - 5 + i * (com.dorverio.onepiece.Frame.getHeight() + 18), 2);
                this.inputFields[i].drawRow(graphics2);
            }
            if (this.wrappedLines != null) {
                // Hint lines start directly after the last row's slot.
                final int hintTop = contentTop - 5 + this.inputFields.length * (com.dorverio.onepiece.Frame.getHeight() + 18);
                for (int j = 0; j < this.wrappedLines.length; ++j) {
                    TextStyle.hintStyle.drawString(graphics2, this.wrappedLines[j], this.panelX + 5, hintTop + j * GameCanvas.lineHeight, 0);
                }
            }
        }
        else {
            for (int i = 0; i < this.lines.length; ++i) {
                this.font.drawString(graphics2, this.lines[i], com.dorverio.onepiece.Screen.width / 2, contentTop + i * 15 - 5, 2);
            }
            this.inputField.draw(graphics2);
        }
        // The view is reset after scrolled drawing, so the buttons are not shifted by the
        // translate.
        if (this.scrollBar != null) {
            GameCanvas.centerCanvasView(graphics2);
        }
        super.drawButtons(graphics2);
    }

    /**
     * Keys go only to the first focused field; if no field has focus, the key is dropped in choice
     * mode.
     */
    public final void handleInput(final int keyCode) {
        if (this.multiChoice) {
            for (int i = 0; i < this.inputFields.length; ++i) {
                if (this.inputFields[i].isFocused()) {
                    this.inputFields[i].handleKey(keyCode);
                    return;
                }
            }
            return;
        }
        this.inputField.handleKey(keyCode);
    }

    /**
     * Key navigation runs first, then pointer handling, then scroller animation and field ticks,
     * and the superclass update runs last.
     */
    public final void update() {
        this.navigate();
        this.updateDisplay();
        if (this.multiChoice) {
            if (this.scrollBar != null) {
                this.scrollBar.animate();
            }
            for (int i = 0; i < this.inputFields.length; ++i) {
                this.inputFields[i].update();
            }
        }
        else if (this.inputField != null) {
            this.inputField.update();
            // On key devices focusItem is re-pinned each frame to the field's action item.
            if (!GameCanvas.hasPointerEvents && this.focusItem != this.inputField.actionItem) {
                this.focusItem = this.inputField.actionItem;
            }
        }
        super.update();
    }

    public final void navigate() {
        if (this.multiChoice) {
            // keyHeld[8] moves focus to the next field and wraps from the last field to the first.
            // The scroll target for row i is i*(field height+18) minus a quarter of the panel
            // height; for example, row 3 with field height 20 and panel 140 gives 114-35=79.
            if (GameCanvas.keyHeld[8]) {
                for (int i = 0; i < this.inputFields.length; ++i) {
                    if (this.inputFields[i].isFocused()) {
                        this.inputFields[i].setFocused(false);
                        if (i < this.inputFields.length - 1) {
                            this.inputFields[i + 1].setFocused(true);
                            if (!GameCanvas.hasPointerEvents) {
                                this.focusItem = this.inputFields[i + 1].actionItem;
                            }
                            if (this.scrollBar != null) {
                                this.scrollBar.setPosition((i + 1) * (com.dorverio.onepiece.Frame.getHeight() + 18) - this.panelHeight / 4);
                            }
                            break;
                        }
                        this.inputFields[0].setFocused(true);
                        if (!GameCanvas.hasPointerEvents) {
                            this.focusItem = this.inputFields[0].actionItem;
                        }
                        if (this.scrollBar != null) {
                            this.scrollBar.setPosition(0);
                            break;
                        }
                        break;
                    }
                }
                // The held flag is cleared after handling, so one press moves one row; if no field
                // was focused, the press is only consumed.
                GameCanvas.clearKeyHeldOne(8);
            }
            else if (GameCanvas.keyHeld[2]) {
                for (int i = 0; i < this.inputFields.length; ++i) {
                    if (this.inputFields[i].isFocused()) {
                        this.inputFields[i].setFocused(false);
                        if (i > 0) {
                            this.inputFields[i - 1].setFocused(true);
                            if (!GameCanvas.hasPointerEvents) {
                                this.focusItem = this.inputFields[i - 1].actionItem;
                            }
                            if (this.scrollBar != null) {
                                this.scrollBar.setPosition((i - 1) * (com.dorverio.onepiece.Frame.getHeight() + 18) - this.panelHeight / 4);
                            }
                            break;
                        }
                        this.inputFields[this.inputFields.length - 1].setFocused(true);
                        if (!GameCanvas.hasPointerEvents) {
                            this.focusItem = this.inputFields[this.inputFields.length - 1].actionItem;
                        }
                        if (this.scrollBar != null) {
                            this.scrollBar.setPosition(this.scrollBar.maxPosition);
                            break;
                        }
                        break;
                    }
                }
                GameCanvas.clearKeyHeldOne(2);
            }
        }
        super.navigate();
        // updateFocus runs after the superclass navigation.
        this.updateFocus();
    }

    public final void updateDisplay() {
        if (this.multiChoice) {
            if (this.scrollBar == null) {
                for (int i = 0; i < this.inputFields.length; ++i) {
                    this.inputFields[i].updatePointer();
                }
            }
            else {
                // When scrolling, fields take pointer input only while the point lies inside the
                // list area, and they receive the scroll target so their hit tests match the
                // translated drawing.
                this.scrollBar.stepX();
                final int listTop = this.panelY + ChoiceDialog.titleHeight + GameCanvas.menuHeight / 2;
                if (GameCanvas.isPointIn(this.panelX, listTop, this.panelWidth, this.panelHeight - (GameCanvas.menuHeight << 1))) {
                    for (int j = 0; j < this.inputFields.length; ++j) {
                        this.inputFields[j].updatePointerScrolled(this.scrollBar.target);
                    }
                }
            }
        }
        else if (this.inputField != null) {
            this.inputField.updatePointer();
        }
        super.updateDisplay();
    }

    /**
     * Resets the shared statics to zero and null, the state they have after class init apart from
     * defaultButton.
     */
    public static void clears() {
        ChoiceDialog.topPadding = 0;
        ChoiceDialog.titleHeight = 0;
        ChoiceDialog.defaultButton = null;
    }

    static {
        Static.regClass(55);
        cinitclone();
    }

    public static void cinitclone() {
        ChoiceDialog.topPadding = 0;
        ChoiceDialog.titleHeight = 0;
    }
}
