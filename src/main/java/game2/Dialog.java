/*
 * A popup dialog with several layouts, selected by the inherited index field. Each show method
 * first calls reset, then fills the button list and the wrapped text lines, sizes and places the
 * box, and lays out the buttons. After that, the host calls onShow once per frame to advance state
 * and update to draw. onShow widens the box from a thin strip to full width, counts wait and
 * countdown timeouts, scrolls the menu layout, routes key and pointer input to the buttons and
 * steps the shared effect sprites. A pressed button calls back into onMouseDown with its id, which
 * sends a packet, closes everything or starts the shrink that ends in clearPending.
 */
package game2;

import game2.com.dorverio.onepiece.Font;
import com.dorverio.onepiece4.GameConfig;
import com.dorverio.onepiece4.GameMidlet;
import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;

/**
 * The index value picks the layout in update: 0 is plain text with buttons (titled when shown
 * through showTitledList), 1 and 8 are waiting boxes with a blinking cursor, 2 is a status card, 4
 * is a scrollable menu, 5 is a text list, 6 carries a countdown and 7 shows a list of cards.
 */
public class Dialog extends BaseScreen {

    /**
     * Buttons of the current layout. The selection, hover flags, key activation and pointer
     * handling all index into this list.
     */
    public ObjectList items = new ObjectList();
    public int selectedIndex;
    /**
     * Shared by every Dialog instance. reset empties it, addEffect fills it, onShow steps it and
     * only the index 0 layout paints it.
     */
    private static ObjectList effects;
    public Button okButton;
    public Button cancelButton;
    /**
     * Not restored by reset, so a font chosen by one show call carries into the next. showTexts
     * sets MEDIUM, while showMenu and showStatus set SMALL back.
     */
    public Font font = Font.SMALL;
    public static SpriteSheet cursorAnim;
    public static SpriteSheet pointerAnim;
    /**
     * Frame counter for the waiting layouts. It picks the cursor frame and triggers the timeout in
     * onShow after 1200 frames.
     */
    private int blinkTimer = 0;
    public int rowHeight;
    public int spacing;
    /**
     * Shared vertical space reserved for the header. It is added into most height calculations.
     */
    public static int headerHeight;
    private Npc source;
    public boolean closing = false;
    private boolean titled = false;
    public Motion scroll = new Motion();
    public String title = "";
    /**
     * Set by showTitledList to the horizontal centre and a point three field heights above the
     * bottom of the box. addEffect places new effect sprites there.
     */
    private static int anchorX;
    private static int anchorY;
    private String hintText = "";
    private int hintWidth = 0;
    private int hintTimer = 0;
    private CountdownTimer countdown;
    private ObjectList listItems;
    
    /**
     * Address opened by the button with id 0. It is set by showMessage and not cleared by reset.
     */
    private String pendingMessage = "";
    /**
     * Drawn frame width. It is animated toward maxWidth by grow and down to 5 by shrink, and the
     * clip in update follows it, so content appears as the frame widens from the centre.
     */
    public int currentWidth;
    public int maxWidth = 160;
    /**
     * Pixels added or removed per frame by grow and shrink. It rises by 15 each frame up to 100.
     */
    private int growSpeed = 6;
    private Equipment menu;
    private int columnX;
    private int columnGap;
    /**
     * Extra height drawn above and below the content in the frame-with-padding layouts.
     */
    public int padding = 5;

    static {
        Static.regClass(2);
        // The same call can rebuild the shared effect list after clears has set it to null.
        cinitclone();
    }

    public static void cinitclone() {

        effects = new ObjectList();
    }


    /**
     * The index parameter is the pressed button's id and hides the inherited layout index, which
     * is reached as this.index. Cases that break out of the switch end by closing all dialogs.
     * Cases that return leave closing to the case itself, or keep the dialog open.
     */
    public void onMouseDown(int index, int widgetId) {
        GameCanvas.resetInput();
        
        switch (index) {
            case -1:
                GameCanvas.closeAll();
                return;
            case 0:
                // The dialog stays open after the address is opened. An empty address does
                // nothing.
                if (pendingMessage.length() > 0) {
                    GameMidlet.openUrl(pendingMessage);
                    return;
                } 
                return;
            case 1:
                if (source == null) {
                    return;
                }
               	// Needs the Npc stored by showStatus. Without one, the press is ignored and the
               	// dialog stays open.
               	ServerPacketSender.getInstance().sendTradeSlot((byte) 2,
						source.id);
                break;

            case 2:
                // Does not close at once. onShow sees the flag, shrinks the box and calls
                // clearPending once the width reaches the minimum.
                closing = true;
                // this.index is the layout, so the tutorial is notified only when a status card is
                // closed during menu state 18.
                if (this.index == 2 && WorldScene.menuState == 18) {
                	TutorialHint.handleSelect(false);
                }
                return;
            case 5:
                // With no menu set, the press returns without closing.
                if (menu != null) {
                	ServerPacketSender.getInstance().sendUnsetSlot((byte) 0,
							menu.level3);
                    
                    break;
                } 
                return;
            case 10:
                GameCanvas.closeOverlays();
                // The quest reacts only when the last input equals its card id. lastInput is then
                // set to -1, so the same input cannot select it twice.
                if (Player.currentQuest != null && Player.lastInput == Player.currentQuest.cardId) {
                	GameCanvas.pendingDialog.active = false;
                    GameCanvas.pendingDialog.pendingItem = null;
                    Player.currentQuest.onSelect((short) Player.currentQuest.cardId);
                    Player.lastInput = -1;
                }
                return;
            case 11:
                // Dialogs close whether or not a preview card exists, because both branches break
                // to closeAll.
                if (RewardPanel.previewCard != null) {
                	ServerPacketSender.getInstance().sendId(RewardPanel.previewCard.itemCode);
                    break;
                } 
                break;
            default:
                return;
        }
        GameCanvas.closeAll();
    }

    /**
     * Clears the button list in place rather than replacing it, so a list that a caller passed to
     * an earlier show call is emptied as well. source, menu, listItems, countdown, pendingMessage,
     * font and index are left as they were.
     */
    public final void reset() {
        this.firstButton = null;
        this.secondButton = null;
        this.thirdButton = null;
        this.titled = false;
        this.closing = false;
        this.blinkTimer = 0;
        this.items.clear();
        effects.clear();
        if (WorldScene.gameState != null) {
            WorldScene.gameState.stopMoving();
        }

    }

    /**
     * The single button uses id 0, so pressing it opens url and leaves the dialog open. showList
     * then appends an OK button with id 2 that closes it.
     */
    public final void showMessage(String title, String url) {
        this.pendingMessage = url;
        
        ObjectList btns = new ObjectList();
        btns.add(new Button(Strings.closeLabel, 0, this));
        showList(title, btns, true);
    }

    /**
     * Width is screen width minus 30, capped at 200. On a 240-pixel screen that gives 210, capped
     * to 200, with text wrapped at 180. Buttons sit two per row: with 3 items, (3 - 1) / 2 + 1 = 2
     * rows, each Button.defaultHeight + 5 high. The box's bottom edge sits two field heights plus
     * 5 above the screen bottom.
     */
    public final void showList(String text, ObjectList items, boolean addOkButton) {
        reset();
        this.index = 0;
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ObjectList();
        }
        
        if (addOkButton) {
            this.okButton = new Button(Strings.okLabel, 2, this);
            this.items.add(this.okButton);
            defaultButton = okButton;
        }
        
        // Only possible when items is null or empty and no OK button was asked for. Nothing is
        // shown and all dialogs close.
        if (this.items.size() == 0) {
            GameCanvas.closeAll();
            return;
        }
        
        width = GameConfig.screenWidth - 30;
        if (width > 200) {
            width = 200;
        }
        
        this.maxWidth = width;
        // The box opens from a 5-pixel strip only when no popup is already up. Otherwise it starts
        // at full width with no animation.
        if (GameCanvas.popup == null) {
            currentWidth = 5;
        } else {
            currentWidth = maxWidth;
        }
        
        int itemCount = this.items.size();
        labels = font.wrap(text, width - 20);
        
        height = headerHeight + (labels.length * GameCanvas.lineHeight) + ((itemCount - 1) / 2 + 1) * (Button.defaultHeight + 5);
        left = (GameConfig.centerX - width / 2);
        top = ((GameConfig.screenHeight - (GameCanvas.fieldHeight << 1)) - height) - 5;
        layoutItems(0, false);
    }

    /**
     * Only on pointer devices. Other devices get showList, and both branches then set the effect
     * anchor from the final box.
     */
    public final void showTitledList(String text, ObjectList items, boolean addOkButton, String title) {
        if (GameCanvas.hasPointerEvents) {
            reset();
            this.titled = true;
            this.title = title;
            this.index = 0;
            if (items != null) {
                this.items = items;
            } else {
                this.items = new ObjectList();
            }
            width = GameConfig.screenWidth - 30;
            
            if (width > 200) {
                width = 200;
            }
            this.maxWidth = width;
            
            if (GameCanvas.popup == null) {
                currentWidth = 5;
            } else {
                currentWidth = maxWidth;
            }
            int itemCount = this.items.size();
            
            labels = font.wrap(text, width - 20);
            // Room is reserved for one row of buttons, because here every button is laid out on a
            // single row.
            height = headerHeight + (labels.length * GameCanvas.lineHeight) + (Button.defaultHeight + 5);
            left = (GameConfig.centerX - width / 2);
            top = ((GameConfig.screenHeight - (GameCanvas.fieldHeight << 1)) - height) - 5;
            
            int btnWidth = Button.defaultWidth;
            int xOffset = 0;
            // Centres the row on the screen. With 2 buttons, xOffset is half a width and size / 2
            // is 1, giving centreX - W/2 and centreX + W/2. With 3 buttons, xOffset is 0, giving
            // centreX - W, centreX and centreX + W.
            if (itemCount % 2 == 0) {
                xOffset = btnWidth / 2;
            }
            for (int i = 0; i < itemCount; i++) {
                Button btn = (Button) this.items.get(i);
                btn.hovered = false;
                // this.items.size() still equals itemCount here, because the OK button is appended
                // after this loop.
                btn.layout((GameConfig.centerX + (i * btnWidth)) + xOffset - (this.items.size() / 2) * btnWidth, (top + height) - GameCanvas.fieldHeight, null, btn.name);
                if (i == 0 && GameCanvas.canShowMenu()) {
                    btn.hovered = true;
                }
            }
            if (addOkButton) {
                okButton = new Button(Strings.okLabel, 2, this);
                // The OK button is placed near the top right of the box and is not part of the
                // row.
                okButton.layout(GameConfig.centerX + (width - 50) / 2, (top - (GameCanvas.fieldHeight / 2)) + 7, BasePanel.fontLarge, "");
                this.items.add(okButton);
                defaultButton = okButton;
            }
        } else {
            showList(text, items, addOkButton);
        }
        anchorX = left + (width / 2);
        anchorY = (top + height) - (GameCanvas.fieldHeight * 3);
    }

    /**
     * style becomes the layout index, so a style of 6 with a countdown draws and ticks the timer,
     * and onShow closes a style 6 panel at once if it has no countdown. The box starts at full
     * width with no opening animation.
     */
    public final void showPanel(String text, ObjectList items, boolean addCloseButton, byte style, int countdownSeconds) {
        reset();
        this.index = style;
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ObjectList();
        }
        if (addCloseButton) {
            this.okButton = new Button(Strings.okLabel, 2, this);
            this.items.add(this.okButton);
            defaultButton = okButton;
        }
        width = GameConfig.screenWidth - 30;
        if (width > 200) {
            width = 200;
        }
        this.maxWidth = width;
        this.currentWidth = this.maxWidth;
        labels = font.wrap(text, width - 20);
        
        // 28 pixels of fixed room, plus one button height when the close button is added.
        height = ((addCloseButton ?Button.defaultHeight : 0) + (labels.length * GameCanvas.lineHeight) + 28) + headerHeight;
        // The timer adds 24 pixels of height for its own line. A zero or negative count creates no
        // new timer.
        if (countdownSeconds > 0) {
            height += 24;
            this.countdown = new CountdownTimer();
            this.countdown.setSeconds(countdownSeconds);
        }
        
        left = (GameConfig.centerX - width / 2);
        top = ((GameConfig.screenHeight - (GameCanvas.fieldHeight << 1)) - height) - 5;
        
        int itemCount = this.items.size();
        int btnWidth = Button.defaultWidth;
        int xOffset = 0;
        if (itemCount % 2 == 0) {
            xOffset = btnWidth / 2;
        }
        for (int i = 0; i < itemCount; i++) {
            Button btn = (Button) this.items.get(i);
            btn.hovered = false;
            btn.layout(((GameConfig.centerX - (this.items.size() / 2) * btnWidth) + (i * btnWidth)) + xOffset, (top + height) - GameCanvas.fieldHeight, null, btn.name);
            if (i == 0 && GameCanvas.canShowMenu()) {
                btn.hovered = true;
            }
        }
        layoutItems(0, false);
    }

    /**
     * litems must be non-null, since its size is read for the height. Its first card is drawn in
     * the title band, and each later card gets its own row 22 pixels high, which is why only
     * size() - 1 rows are added. The items argument is not used, and the only button is OK.
     */
    public final void showTwoLists(String text, ObjectList litems, ObjectList items, boolean flag) {
        reset();
        this.index = 7;
        this.titled = true;
        this.listItems = litems;
        this.items = new ObjectList();
        
        this.okButton = new Button(Strings.okLabel, 2, this);
        this.items.add(this.okButton);
        defaultButton = okButton;
        if (this.items.size() == 0) {
            GameCanvas.closeAll();
            return;
        }
        this.rowHeight = 22;
        width = GameConfig.screenWidth - 30;
        if (width > 180) {
            width = 180;
        }
        this.maxWidth = width;
        if (GameCanvas.popup == null) {
            currentWidth = 5;
        } else {
            currentWidth = maxWidth;
        }
        int count = this.items.size();
        
        labels = font.wrap(text, width - 20);
        
        height = (((labels.length * GameCanvas.lineHeight) + ((((count - 1) / 2) + 1) * (Button.defaultHeight + 5))) + 5) + (((this.listItems.size() - 1) * this.rowHeight));
        left = (GameConfig.centerX - width / 2);
        top = ((GameConfig.screenHeight - (GameCanvas.fieldHeight << 1)) - height) - 5;
        layoutItems(0, false);
    }

  
    /**
     * menu is stored before reset, which does not clear it. The menu button sends id 5 and OK
     * sends -1, which closes all dialogs.
     */
    public final void showMenu(Equipment menu) {
        this.menu = menu;
        font = Font.SMALL;
        reset();
        this.index = 4;
        this.items = new ObjectList();
        Button b = new Button(Strings.menuLabel, 5, this);
        b.stackCount = 1;
        this.items.add(b);
        this.okButton = new Button(Strings.okLabel, -1, this);
        this.okButton.stackCount = 1;
        this.items.add(this.okButton);
        defaultButton = okButton;
        
        width = GameConfig.screenWidth - 30;
        
        // The menu layout is capped at 160 pixels wide rather than 200.
        if (width > 200 - 40) {
            width = 200 - 40;
        }
        
        this.maxWidth = width;
        
        int itemCount = items.size();

        // Fills menu.entries for this width. Each entry takes one text line in the height.
        menu.buildDescription(width);
        height = (menu.entries.size() * GameCanvas.lineHeight) + headerHeight + (((itemCount - 1) / 2) + 1) * (Button.defaultHeight + 5);
        height += GameCanvas.fieldHeight;
        int maxHeight = 0;

        // content taller than the screen becomes scrollable by the overflow
        if (height > GameConfig.screenHeight - (GameCanvas.fieldHeight << 1)) {
            // For example, with a 320-pixel screen and 20-pixel fields the limit is 280, so a
            // 350-pixel height becomes 280 with 70 pixels of scroll.
            maxHeight = height - (GameConfig.screenHeight - (GameCanvas.fieldHeight << 1));
            height = GameConfig.screenHeight - (GameCanvas.fieldHeight << 1);
        }

        left = (GameConfig.centerX - width / 2);
        top = (GameConfig.centerY - height / 2) ;

        // The Motion gets the overflow as its range when the content overflows. Otherwise a fresh
        // Motion with no scroll is used.
        if (maxHeight > 0)
            this.scroll = new Motion(left, top, width, height, 0, 0, maxHeight, true);
        else
            this.scroll = new Motion();

        // Opens at full width. onShow settles the scroll instead of calling grow for this layout.
        currentWidth = maxWidth;

        layoutItems(0, false);
        // Key focus starts on OK, the second of the two buttons.
        this.focusButton = this.okButton;
    }

    /**
     * Returns with the current dialog untouched when there is nothing to show. Each Tag becomes
     * one label line through Card.describe, with no wrapping.
     */
    public final void showTexts(ObjectList texts) {
        if (texts == null || texts.size() == 0) {
            return;
        }
        reset();
        font = Font.MEDIUM;
        this.title = Strings.emptyTitle;
        this.index = 5;
        this.okButton = new Button(Strings.okLabel, 2, this);
        this.items.add(this.okButton);
        defaultButton = okButton;
        
        width = GameConfig.screenWidth - 30;
        
        if (width > 160) {
            width = 160;
        }
        this.maxWidth = width;
        if (GameCanvas.popup == null) {
            currentWidth = 5;
        } else {
            currentWidth = maxWidth;
        }
        int items = this.items.size();
        this.labels = new String[texts.size()];
        for (int i = 0; i < texts.size(); i++) {
            Tag t = (Tag) texts.get(i);
            this.labels[i] = Card.describe(t);
        }
        height = (this.labels.length * GameCanvas.lineHeight) + headerHeight + (((items - 1) / 2) + 1) * (Button.defaultHeight + 15);
        // On pointer devices no button row is reserved and OK goes to the top-right corner, so
        // layoutItems is skipped.
        if (GameCanvas.hasPointerEvents) {
            height = (this.labels.length * GameCanvas.lineHeight) + headerHeight + 20;
        }
        left = (GameConfig.centerX - width / 2);
        top = GameConfig.centerY - (height / 2);
        if (GameCanvas.hasPointerEvents) {
            this.okButton.layout(((left + width) - 25), (top + 4) + 8, BasePanel.fontLarge, "");
            return;
        }
        layoutItems(0, false);
    }

    /**
     * source is stored before reset and kept. The details button (id 1) is added before OK only
     * for a non-zero type, a non-zero state and isVisible false.
     */
    public final void showStatus(Npc source, boolean isVisible) {
        this.source = source;
        font = Font.SMALL;
        reset();
        this.index = 2;
        this.items = new ObjectList();
        this.okButton = new Button(Strings.okLabel, 2, this);
        this.okButton.stackCount = 1;
        if (source.type != 0 && source.state != 0 && !isVisible) {
            Button b = new Button(Strings.detailsLabel, 1, this);
            b.stackCount = 1;
            this.items.add(b);
        }
        this.items.add(this.okButton);
        defaultButton = okButton;
        width = GameConfig.screenWidth - 30;
        
        if (width > 160) {
            width = 160;
        }
        this.maxWidth = width;
        
        if (GameCanvas.popup == null) {
            currentWidth = 5;
        } else {
            currentWidth = maxWidth;
        }
        int items = this.items.size();
        this.title = Strings.titleText;
        String text;
        // State 0 shows a formatted hint. The icon name is appended to the title only when the
        // type is 0.
        if (source.state == 0) {
            this.title = new StringBuffer(String.valueOf(Strings.titlePrefix)).append(source.type == 0 ? source.iconName() : "").toString();
            text = GameMidlet.format(Strings.formatText, source.hint);
        } else if (source.state == 2) {
            text = new StringBuffer(String.valueOf(source.title)).append("\n").append(source.label).toString();
            boolean hasRequirement = false;
            // State 2 adds the requirement line and the hint once, if any menu entry has kind 1 or
            // 2.
            for (int i = 0; i < source.menu.size(); i++) {
                LabelEntry req;
                if ((req = (LabelEntry) source.menu.get(i)).kind == 2 || req.kind == 1) {
                    text = new StringBuffer(String.valueOf(text)).append("\n ").append(Strings.requirementLabel).toString();
                    hasRequirement = true;
                    break;
                }
            }
            if (hasRequirement) {
                text = new StringBuffer(String.valueOf(text)).append("\n ").append(Strings.hintLabel).append(source.hint).toString();
            }
        } else {
            text = new StringBuffer(String.valueOf(source.title)).append("\n").append(source.label).toString();
            boolean reqHeader = false;
            for (int i = 0; i < source.menu.size(); i++) {
                LabelEntry req;
                if ((req = (LabelEntry) source.menu.get(i)).kind == 2 || req.kind == 1) {
                    // The optional rank in brackets and the requirements header are written once,
                    // before the first kind 1 or 2 entry. Each such entry then adds one line of
                    // text: limit/extra.
                    if (!reqHeader) {
                        if (source.type != 2 && source.type != 3) {
                            text = new StringBuffer(String.valueOf(text)).append("(").append(TileMap.stringAt(source.rank)).append(")").toString();
                        }
                        text = new StringBuffer(String.valueOf(text)).append("\n ").append(Strings.requirementsHeader).toString();
                        reqHeader = true;
                    }
                    if (req.kind == 2) {
                        text = new StringBuffer(String.valueOf(text)).append("\n  ").append(req.text).append(": ").append(req.limit).append("/").append(req.extra).toString();
                    }
                    if (req.kind == 1) {
                        // A kind 1 entry with empty text has its text rebuilt before it is shown.
                        // A null text is left as it is.
                        if (req.text != null && req.text.length() == 0) {
                            req.refreshText();
                        }
                        text = new StringBuffer(String.valueOf(text)).append("\n  ").append(req.text).append(": ").append(req.limit).append("/").append(req.extra).toString();
                    }
                }
            }
        }

        labels = font.wrap(text, (width - 20));
        height = (this.labels.length * GameCanvas.lineHeight) + headerHeight + (((items - 1) / 2) + 1) * (Button.defaultHeight + 5);
        height += GameCanvas.fieldHeight;
        left = (GameConfig.centerX - width / 2);
        top = (GameConfig.screenHeight / 2) - (height / 2) ;
        // Passing true makes the last button, OK, the initial selection.
        layoutItems(0, true);
    }

    /**
     * A single button is centred. With more, the buttons fill a grid two wide: column i % 2 and
     * row i / 2, with a 10-pixel gap whose centre is the box centre. yOffset moves every button
     * vertically. The flag decides which button starts hovered and selected: the last when true,
     * the first when false. Hover is set only when GameCanvas.canShowMenu allows it.
     */
    public final void layoutItems(int yOffset, boolean twoColumn) {
        this.selectedIndex = 0;
        if (items.size() > 0) {
            int count;
            if ((count = items.size()) == 1) {
                columnX = left + width / 2;
                columnGap = 0;
            } else {
                columnGap = 10;
                columnX = left + width / 2 - columnGap / 2 - Button.defaultWidth / 2;
            }
            for (int i = 0; i < count; i++) {
                Button btn;
                (btn = (Button) items.get(i)).hovered = false;
                // With three buttons the third is alone on the second row, so it is centred on the
                // box rather than placed in the left column.
                if (count == 3 && i == 2) {
                    btn.layout(left + width / 2, top + height - Button.defaultHeight - (count - 1) / 2 * (Button.defaultHeight + 5) + Button.defaultHeight / 2 + 2 + i / 2 * (Button.defaultHeight + 5) + yOffset - 8, null, btn.name);
                } else {
                    // The row offsets cancel for the last row, so its centre lands at top + height
                    // - defaultHeight / 2 - 6, and earlier rows sit defaultHeight + 5 higher each.
                    btn.layout(columnX + i % 2 * (Button.defaultWidth + columnGap), top + height - Button.defaultHeight / 2 - (count - 1) / 2 * (Button.defaultHeight + 5) + 2 + i / 2 * (Button.defaultHeight + 5) + yOffset - 8, null, btn.name);
                }

                if (twoColumn) {
                    if (i == count - 1 && GameCanvas.canShowMenu()) {
                        btn.hovered = true;
                        selectedIndex = i;
                    } 
                } else {
                    if (i == 0 && GameCanvas.canShowMenu()) {
                        btn.hovered = true;
                        selectedIndex = 0;
                    }

                }
            }
        }
    }

    /**
     * Every frame and clip is centred on the screen and currentWidth wide, so an opening or
     * closing box shows only the middle of its content. Buttons are drawn after the switch for
     * every layout, including any index with no case.
     */
    public void update(Graphics2 g) {
        GameCanvas.clipToScreen(g);
        int frameTop = 0;
        
        switch (index) {
            case 0:
                if (this.titled) {
                    frameTop = GameCanvas.fieldHeight;
                }
                // The titled variant raises the frame by one field height to make room for the
                // title band.
                PanelRenderer.drawFrame(g, (GameConfig.centerX - currentWidth / 2), (top - padding) - frameTop, currentWidth, (height + (padding << 1)) + frameTop);
                g.clipRect((GameConfig.centerX - currentWidth / 2), 0, currentWidth, GameConfig.screenHeight);
                if (this.titled) {
                    g.setColor(-805042);
                    g.fillRoundRect(left + 25, (top - frameTop) + 12, width - 50, 16, 4, 4);
                    PanelRenderer.drawLabel(g, title, left + width / 2, (top + 15) - frameTop, 2, 6, 5);
                }

                for (int i = 0; i < labels.length; i++) {
                    font.drawText(g, labels[i], GameConfig.screenWidth / 2, top + 10 + i * GameCanvas.lineHeight, 2);
                }
                for (int i = 0; i < effects.size(); i++) {
                    Sprite effect = (Sprite) effects.get(i);
                    effect.paint(g);
                }
                break;
            case 1:
            case 6:
            case 8:
                PanelRenderer.drawFrame(g, (GameConfig.centerX - currentWidth / 2), top - padding, currentWidth, height + (padding << 1));
                g.clipRect((GameConfig.centerX - currentWidth / 2), 0, currentWidth, GameConfig.screenHeight);
                for (int i = 0; i < labels.length; i++) {
                    font.drawText(g, labels[i], GameConfig.screenWidth / 2, top + 10 + i * GameCanvas.lineHeight, 2);
                }
                if (index == 1 || index == 8) {
                    // The cursor frame cycles with blinkTimer, below the last text line.
                    cursorAnim.draw(blinkTimer % cursorAnim.frameCount, GameConfig.centerX,
                                    (top + 12) + 10 + labels.length * GameCanvas.lineHeight, 0, 3, g);
                    break;
                } else if (index == 6) {
                    if (this.countdown != null) {
                        this.countdown.draw(g, Font.LARGE, GameConfig.centerX, (top + 10) + 2 + labels.length * GameCanvas.lineHeight, 2);
                        break;
                    }
                } 
                break;
            case 2:
                PanelRenderer.drawFrame(g, (GameConfig.centerX - currentWidth / 2), top, currentWidth, height);
                GameCanvas.clipToScreen(g);
                g.clipRect((GameConfig.centerX - currentWidth / 2), 0, currentWidth, GameConfig.screenHeight);
                g.setColor(-805042);
                g.fillRoundRect(left + 10, top + 12, width - 20, 16, 4, 4);
                if (source != null) {
                    PanelRenderer.drawLabel(g, title, left + width / 2, top + 15, 2, 6, 5);
                }
                for (int i = 0; i < labels.length; i++) {
                    // Reads source.state, so this layout expects showStatus to have stored a
                    // source. A status card shows its first line, the title and label, large and
                    // centred. Other lines are left-aligned.
                    if (i == 0 && source.state != 0) {
                        Font.LARGE.drawText(g, labels[i], GameConfig.screenWidth / 2, (top + GameCanvas.fieldHeight + 10) + i * GameCanvas.lineHeight, 2);
                    } else {
                        font.drawText(g, labels[i], left + 10, (top + GameCanvas.fieldHeight + 10) + i * GameCanvas.lineHeight, 0);
                    }
                }
                break;
            case 4:
                PanelRenderer.drawFrame(g, (GameConfig.centerX - currentWidth / 2), top, currentWidth, height);
                g.setColor(-2573687);
                g.fillRoundRect(left + 10, top + 12, width - 20, 16, 4, 4);
                if (menu != null) {
                    PanelRenderer.drawStyledLabel(g, menu.title, menu.titleColor, left + width / 2, top + 15, 2, 3, 5);
                    // Clips to the area between the title band and the buttons, then shifts the
                    // entries up by the scroll target, so scrolled lines outside the area stay
                    // hidden.
                    g.clipRect(left, (top + GameCanvas.fieldHeight + 10), width, height - (GameCanvas.fieldHeight + Button.defaultHeight + 20));
                    if (scroll != null) {
                        g.translate(0, -scroll.target);
                    }
                    for (int i = 0; i < menu.entries.size(); i++) {
                        ItemEntry l = (ItemEntry) menu.entries.get(i);
                        font.drawText(g, l.name, left + 12, (top + GameCanvas.fieldHeight + 10) + i * GameCanvas.lineHeight, 0);
                    }
                }
                GameCanvas.clipToScreen(g);
                break;
            case 5:
            	PanelRenderer.drawFrameBorder(g, (GameConfig.centerX - currentWidth / 2), top - padding, currentWidth, (height + (padding << 1)) - 5, (byte) 1, 4);                g.clipRect((GameConfig.centerX - currentWidth / 2), 0, currentWidth, GameConfig.screenHeight);
                g.setColor(-805042);
                g.fillRoundRect(left + 25, top + 4, width - 50, 16, 4, 4);
                PanelRenderer.drawLabel(g, title, left + width / 2, top + 7, 2, 6, 5);
                for (int i = 0; i < labels.length; i++) {
                    font.drawText(g, labels[i], left + 4, top + 27 + i * GameCanvas.lineHeight, 0);
                }
                break;
            case 7:
                if (this.titled) {
                    frameTop = GameCanvas.fieldHeight;
                }
                PanelRenderer.drawFrame(g, (GameConfig.centerX - currentWidth / 2), (top - padding) - frameTop, currentWidth, (height + (padding << 1)) + frameTop);
                g.clipRect((GameConfig.centerX - currentWidth / 2), 0, currentWidth, GameConfig.screenHeight);
                if (this.listItems != null) {
                    if (this.titled) {
                        g.setColor(-805042);
                        g.fillRoundRect(left + 25, (top - frameTop) + 10, width - 50, 20, 4, 4);
                        // The first card is drawn in the title band with its name. The loop below
                        // starts at 1 and lists the remaining cards under the text lines.
                        Card card = (Card) this.listItems.get(0);
                        int nameW = Font.LARGE.stringWidth(card.name);
                        card.drawBasic(g, (left + width / 2) - nameW / 2, ((top + 9) + this.rowHeight / 2) - frameTop, this.rowHeight, 0, (byte) 0);
                        PanelRenderer.drawLabel(g, card.name, ((left +  width / 2) + this.rowHeight / 2), (top + 15) - frameTop, 2, 6, 5);
                    }
                    int y = top + 10;
                    for (int i = 0; i < labels.length; i++) {
                        font.drawText(g, labels[i], GameConfig.screenWidth / 2, y, 2);
                        y += GameCanvas.lineHeight;
                    }
                    for (int i = 1; i < this.listItems.size(); i++) {
                        Card card = (Card) this.listItems.get(i);
                        card.drawBasic(g, (left + 10) + this.rowHeight / 2, (y + 5) + (i - 1) * this.rowHeight, this.rowHeight, 0, (byte) 0);
                        Font.LARGE.drawText(g, card.name, ((left + 11) + this.rowHeight), (y + (i - 1) * this.rowHeight), 0);
                    }
                    break;
                } 
                break;
        }
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                Button btn = (Button) items.get(i);
                btn.update(g, btn.anchorX, btn.anchorY);
            }
        }

    }

    /**
     * Accelerates as it opens. From width 5 and speed 6 toward 200, the widths are 11, 32, 68,
     * 119, 185, then 266 clamped to 200. The clamp sets the speed to 15 and the increase that
     * follows the clamp in the same call leaves it at 30.
     */
    public final void grow() {
        if (this.currentWidth < this.maxWidth) {
            this.currentWidth += this.growSpeed;
            if (this.currentWidth > this.maxWidth) {
                this.currentWidth = this.maxWidth;
                this.growSpeed = 15;
            }
            if (this.growSpeed < 100) {
                this.growSpeed += 15;
                if (this.growSpeed > 100) {
                    this.growSpeed = 100;
                }
            }
        }
    }

    /**
     * The width never falls below 5, so the call after the width is already at 5 or less closes
     * the dialog through clearPending.
     */
    public final void shrink() {
        if (this.currentWidth > 0) {
            if (this.currentWidth <= 5) {
                clearPending();
            }
            this.currentWidth -= this.growSpeed;
            if (this.currentWidth < 5) {
                this.currentWidth = 5;
                this.growSpeed = 15;
            }
            if (this.growSpeed < 100) {
                this.growSpeed += 15;
                if (this.growSpeed > 100) {
                    this.growSpeed = 100;
                }
            }
        }
    }

    /**
     * Per-frame step. A closing dialog only shrinks and ignores input.
     */
    public void onShow() {
        if (this.closing) {
            shrink();
            return;
        }
        if ((this.index == 1 || this.index == 8)) {
            // waiting dialogs give up after 1200 ticks
            this.blinkTimer++;
            if (this.blinkTimer > 1200) {
                clearPending();
                // After the timeout, a connected session outside the menu and lobby screens gets
                // the disconnect text. Every other case gets the generic error.
                if (GameConnection.getInstance().isConnected() && GameCanvas.screen != GameCanvas.menuScreen && GameCanvas.screen != GameCanvas.lobbyScreen) {
                    GameCanvas.showMessage(Strings.disconnectMessage);
                } else {
                	GameCanvas.showErrorMessage();
                }
            }
        } else if (this.index == 6) {
            if (this.countdown != null) {
                this.countdown.tick();
                // Closes when the countdown reaches zero.
                if (this.countdown.seconds <= 0) {
                    clearPending();
                }
            } else {
                clearPending();
            }
        }
        if (this.index == 4) {
            if (this.scroll != null) {
                this.scroll.settle();
            }
        } else {
            grow();
        }
        handleKeyButtons();
        handleClick();
        // i is stepped back after a removal, so the sprite that moves into the freed slot is not
        // skipped.
        for (int i = 0; i < effects.size(); i++) {
            Sprite s = (Sprite) effects.get(i);
            s.step();
            if (s.finished) {
                effects.remove(s);
                i--;
            }
        }
    }

    public void handleKeyButtons() {
        if (this.closing) {
            return;
        }
        // In the menu layout, action groups 1 and 3 scroll by one text line and are released, so
        // they never move the button selection there.
        if (this.index == 4 && this.scroll != null) {
            if (GameCanvas.isActionGroupHeld(1)) {
                GameCanvas.releaseActionGroup(1);
                this.scroll.setPos(this.scroll.pos - GameCanvas.lineHeight);
            } else if (GameCanvas.isActionGroupHeld(3)) {
                GameCanvas.releaseActionGroup(3);
                this.scroll.setPos(this.scroll.pos + GameCanvas.lineHeight);
            }
        }
        if (items != null) {
            int icount = items.size();
            if (GameCanvas.canShowMenu() && icount > 0) {
                int oldIndex = this.selectedIndex;
                // Groups 0 and 2 step the selection by one button, and groups 1 and 3 by two, one
                // row of the two-wide grid.
                if (GameCanvas.isActionGroupHeld(0)) {
                    this.selectedIndex--;
                    GameCanvas.releaseActionGroup(0);
                } else if (GameCanvas.isActionGroupHeld(2)) {
                    this.selectedIndex++;
                    GameCanvas.releaseActionGroup(2);
                }
                // up/down move a whole row only while the content does not scroll
                if (this.scroll == null || this.scroll.maxPos <= 0) {
                    if (GameCanvas.isActionGroupHeld(1)) {
                        GameCanvas.releaseActionGroup(1);
                        this.selectedIndex -= 2;
                    } else if (GameCanvas.isActionGroupHeld(3)) {
                        GameCanvas.releaseActionGroup(3);
                        this.selectedIndex += 2;
                    }
                }
                // Bounded by the last button index.
                this.selectedIndex = PanelRenderer.clampIndex(this.selectedIndex, icount - 1, false);
                if (oldIndex != this.selectedIndex) {
                    if (GameCanvas.canShowMenu()) {
                        Button b;
                        // A button with an empty name cannot keep the selection, which falls back
                        // to the first button. The loop then leaves only the selected button
                        // hovered.
                        if ((b = (Button) items.get(this.selectedIndex)).name.length() == 0) {
                            this.selectedIndex = 0;
                        }
                        for (int i = 0; i < icount; i++) {
                            Button trg;
                            if (i == this.selectedIndex) {
                                (trg = (Button) items.get(i)).hovered = true;
                            } else {
                                (trg = (Button) items.get(i)).hovered = false;
                            }
                        }
                    }
                }
            }
        }
        // Key 5 activates the selected button and is cleared, so one press fires once.
        if (GameCanvas.keyPressed[5] && items != null) {
            if (this.selectedIndex < items.size()) {
                ((Button) items.get(this.selectedIndex)).activate();
                GameCanvas.clearKey(5);
            }
        }
        super.handleKeyButtons();
        syncLayout();
    }

    /**
     * Every button polls its own pointer input. The menu layout first updates its scroll Motion.
     */
    public void handleClick() {
        if (this.closing) {
            return;
        }
        if (this.index == 4) {
            this.scroll.trackX();
        }
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                Button b = (Button) items.get(i);
                b.handleInput();
            }
        }
    }

    /**
     * Removes only one layer: the popup when there is one, otherwise the overlay.
     */
    public static void clearPending() {
        if (GameCanvas.popup != null) {
            GameCanvas.popup = null;
        } else {
            GameCanvas.overlay = null;
        }
    }

    /**
     * A null sprite is ignored. The effect starts at the anchor stored by the last showTitledList.
     */
    public static void addEffect(Sprite s) {
        if (s != null) {
            s.x = anchorX;
            s.y = anchorY;
            effects.add(s);
        }
    }

    /**
     * The bubble is the text width plus 6 pixels. The hint lasts 100 calls of tickHint.
     */
    public final void setHint(String s) {
        this.hintText = s;
        this.hintWidth = Font.MEDIUM.stringWidth(s) + 6;
        this.hintTimer = 100;
    }

    /**
     * Drawn centred just below the box bottom.
     */
    public final void drawHint(Graphics2 g) {
        if (this.hintText.length() > 0) {
            GameHud.drawBubble(g, left + width / 2, top + height + 5, this.hintWidth);
            Font.MEDIUM.drawText(g, this.hintText, left + width / 2, top + height + 10, 2);
        }
    }

    public final void tickHint() {
        if (this.hintText.length() > 0) {
            this.hintTimer--;
            // Cleared only when the count lands exactly on 0.
            if (this.hintTimer == 0) {
                this.hintText = "";
            }
        }
    }

    /**
     * Runs only the base class key handling, without this class's selection moves or key 5
     * activation.
     */
    public final void updateBase() {
        super.handleKeyButtons();
    }

    /**
     * After this the shared effect list is null. cinitclone must run before any Dialog is reset,
     * shown or stepped again.
     */
    public static void clears() {

        effects = null;
        cursorAnim = null;
        pointerAnim = null;
        headerHeight = 0;
        anchorX = 0;
        anchorY = 0;
    }

    

}
