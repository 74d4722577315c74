/*
 * Shows a two-mode panel. Mode 0 lists the tags in Game.gameState.shakeY, each with a signed total
 * taken from stage overlays and game-state tags. Mode 1 lists GameData.cards with the free slot
 * count, and the player picks one card and sends a count to the server. Each mode has its own
 * ScrollArea and Bar, and switching modes starts a horizontal slide that onShow moves forward by
 * changing currentScroll toward targetScroll. Keys and taps change mode and selectedIndex, and
 * onChoice turns the confirm button and the amount buttons into server packets. rightPanel is only
 * built in enter, so enter must run before update, onShow or handleClick reach mode 1.
 */
package game2;

import com.dorverio.onepiece4.GameConfig;
import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;
import game2.com.dorverio.onepiece.font.BonusFont;
import game2.com.dorverio.onepiece.font.EntryFont;
import game2.com.dorverio.onepiece.font.HeaderFont;
import game2.com.dorverio.onepiece.font.LabelFont;
import game2.com.dorverio.onepiece.font.PenaltyFont;
import game2.com.dorverio.onepiece.font.RightColumnFont;
import game2.com.dorverio.onepiece.font.TabFont;

public final class BagScreen extends BasePanel {
    /**
     * Confirm button, rebuilt by rebuildUpgrade on every mode change; a tap on a card row
     * activates it only while GameData.maxSlots is above zero.
     */
    private Button upgradeButton;

    /**
     * Vertical scroll for the mode 0 tag list; the constructor's empty instance is replaced in
     * enter.
     */
    private ScrollArea leftPanel;
    /**
     * Vertical scroll for the mode 1 card list; it stays null until enter creates it.
     */
    private ScrollArea rightPanel;
    /**
     * Keeps the mode 0 scroll position: key scrolling writes it and enter restores leftPanel from
     * it, so the list reopens where it was left.
     */
    private int scrollOffset5 = 0;
    private Bar leftList = new Bar();
    private Bar rightList = new Bar();
    /**
     * The slide runs from currentScroll to targetScroll, and each onShow step moves by
     * scrollStep2, which then grows by 10 and is reset to 20 on every mode switch.
     */
    private int targetScroll;
    private int currentScroll;
    private int scrollStep2 = 20;
    /**
     * Height of one card row, set in enter to four line heights.
     */
    private int rowHeight;
    /**
     * Number of onShow calls the tapped row keeps its highlighted arrow frame; a tap sets it to 5.
     */
    private int highlightTimer;
    /**
     * Amount choices for the confirm dialog; a choice above GameData.maxSlots is capped to it.
     */
    private int[] amounts = { 1, 2, 10 };
    private static boolean ready; // 是否准备好

    static {
        Static.regClass(85);
        cinitclone();

    }

    /**
     * Also runs from the static initializer, so ready starts true before any instance exists.
     */
    public static void cinitclone() {
        ready = true;
    }

    public BagScreen(String title) {
        this.title = title;
        rebuildUpgrade();
        leftPanel = new ScrollArea();
        // The mode 0 list is the starting content, since update draws it at x offset 0 and the
        // slide starts at 0.
        this.style = 2;
    }

    public final void enter() {
        // maxPos is content height minus visible height plus top and bottom padding, e.g. 10 tags
        // × lineHeight 12 − height 100 + 16 = 36; when the list fits it is zero or negative and no
        // bar is painted.
        int maxPos = Game.gameState.shakeY.size() * GameCanvas.lineHeight - this.height + (this.padding << 1);
        this.leftPanel = new ScrollArea(this.x, this.y, this.width, this.height, 0, 0, maxPos, true);
        // Both bars sit just right of the panel, at x + width + padding; update only paints the
        // one for the current mode.
        this.leftList.setBounds(this.x + this.width + this.padding, this.y + this.padding / 2, this.height - (this.padding << 1), -7967666);
        this.leftPanel.target = this.scrollOffset5;
        this.leftPanel.pos = this.scrollOffset5;
        this.rowHeight = GameCanvas.lineHeight << 2;
        // Adds 1.5 line heights for the slot header drawn above the cards, e.g. 5 cards × 48 − 100
        // + 16 + 18 = 174.
        maxPos = GameData.cards.length * this.rowHeight - this.height + (this.padding << 1) + GameCanvas.lineHeight * 3 / 2;
        this.rightPanel = new ScrollArea(this.x, this.y, this.width, this.height, 0, 0, maxPos, true);
        this.rightList.setBounds(this.x + this.width + this.padding, this.y + this.padding / 2, this.height - (this.padding << 1), -7967666);
    }

    /**
     * which 0 comes from upgradeButton, built with 0. which 2 comes from the dialog's amount
     * buttons, built with 2 and their amount, so value carries the chosen count.
     */
    public final void onChoice(int which, int value) {
        switch (which) {
            case 0:
                // 如果索引小于0或者大于卡牌数量
                if (selectedIndex < 0 || selectedIndex >= GameData.cards.length) {
                    return;
                }
                // 如果最大槽位大于1
                // 附加对话框
                if (GameData.maxSlots > 1) {
                    ObjectList options = new ObjectList();
                    // With maxSlots 5 the buttons are +1, +2, +5 (10 is capped to 5). With
                    // maxSlots 2 the loop stops after +2 because 2 >= 2, so a capped value is
                    // never added twice.
                    for (int i = 0; i < amounts.length; i++) {
                        int amount;
                        if ((amount = amounts[i]) > GameData.maxSlots) {
                            amount = GameData.maxSlots;
                        }
                        Button button = new Button("+" + amount, 2, amount, this);
                        if (GameCanvas.hasPointerEvents) {
                            button.stackCount = 3;
                        }
                        options.add(button);
                        if (amounts[i] >= GameData.maxSlots) {
                            break;
                        }
                    }
                    // The title is the confirm prefix, the selected card's name and '?', for
                    // example "<prefix>Name?".
                    GameCanvas.showDialogWithTitle(
                        Strings.confirmPrefix + Strings.cardNames[this.selectedIndex] + '?',
                        options,
                        true,
                        Strings.cardsTabLabel
                    );
                } else if (GameData.maxSlots == 1) { // 一个
                    // With exactly one slot no dialog is needed: the selected card is sent at once
                    // with count 1.
                    ServerPacketSender.getInstance().sendTargetByteShort((byte) this.selectedIndex,
                        (short) 1);
                } else { // 没有位置
                    GameCanvas.showMessage(Strings.noSlotsMessage);
                }
                break;
            case 1: {
                int value2 = 0;
                // 这里总会抛出异常, 数量取1
                try {
                    if ((value2 = Integer
                        .parseInt(((PromptDialog) null).inputField.getText())) < 0) {
                        value2 = 1;
                    }
                } catch (Exception e) {
                    value2 = 1;
                }
                ServerPacketSender.getInstance().sendTargetByteShort((byte) this.selectedIndex,
                    (short) value2);
                GameCanvas.closeAll();
                break;
            }
            case 2:
                // Sends the selected card index as a byte and the amount as a short, then closes
                // the dialog stack opened in case 0.
                ServerPacketSender.getInstance().sendTargetByteShort((byte) this.selectedIndex,
                    (short) value);
                GameCanvas.closeAll();
                break;
            default:
                break;
        }
    }

    /**
     * 创建按钮, 并按模式设置软键
     */
    private void rebuildUpgrade() {
        // The button is centred at the bottom of the screen. Soft keys point to it only in mode 1
        // with a menu, and mode 0 clears both.
        this.upgradeButton = new Button(Strings.confirmLabel, 0, this);
        this.upgradeButton.layout(GameConfig.centerX,
            GameConfig.screenHeight - Button.defaultHeight / 2, null, this.upgradeButton.name);
        if (this.mode == 1) {
            if (GameCanvas.canShowMenu()) {
                this.centerButton = this.upgradeButton;
                this.lowerLeftButton = this.centerButton;
            }
        } else {
            this.centerButton = null;
            this.lowerLeftButton = null;
        }
    }

    /**
     * 包画(渲染)
     */
    public final void update(Graphics2 g) {
        // The tab strip is centred at panelX + 22 + (panelWidth − 22) / 2, and the labels sit 15
        // px either side of it. In hard mode a rounded box of width panelWidth/4*3/2 covers the
        // left half in mode 1 and the right half in mode 0. tabNo picks the icon frame: 0 outside
        // hard mode, 2 in mode 1, 1 in mode 0.
        g.setColor(-2573687);
        int tabNo = 0;
        // 如果是困难模式
        if (Camera.isHardMode((byte) 1)) {
            if (this.mode == 1) {
                // 绘制一个圆角矩形
                g.fillRoundRect(panelX + 22 + (panelWidth - 22) / 2 - panelWidth / 4 * 3 / 2,
                    panelY + 7, panelWidth / 4 * 3 / 2, 16, 4, 4);
                tabNo = 2;
                PanelRenderer.drawSlot(g, Strings.cardsTabLabel,
                    panelX + 22 + (panelWidth - 22) / 2 + 15, panelY + 9, 0, 6, 5);
                TabFont.drawString(g, Strings.bagTabLabel, panelX + 22 + (panelWidth - 22) / 2 - 15, panelY + 9, 1);
            } else if (this.mode == 0) {
                g.fillRoundRect(panelX + 22 + (panelWidth - 22) / 2,
                    panelY + 7, panelWidth / 4 * 3 / 2, 16, 4, 4);
                tabNo = 1;
                TabFont.drawString(g, Strings.cardsTabLabel, panelX + 22 + (panelWidth - 22) / 2 + 15, panelY + 9, 0);
                PanelRenderer.drawSlot(g, Strings.bagTabLabel,
                    panelX + 22 + (panelWidth - 22) / 2 - 15, panelY + 9, 1, 6, 5);
            }
        } else {
            TabFont.drawString(g, Strings.cardsTabLabel, panelX + 22 + (panelWidth - 22) / 2 + 15, panelY + 9, 0);
            TabFont.drawString(g, Strings.bagTabLabel, panelX + 22 + (panelWidth - 22) / 2 - 15, panelY + 9, 1);
        }
        PanelRenderer.iconSprite.paintFrame(tabNo, panelX + 22 + (panelWidth - 22) / 2,
            panelY + 9 + 6, 0, 3, g);
        // While slots are free the alert icon blinks: it is drawn when frameCounter % 10 is 0–7
        // and hidden for 8 and 9.
        if (GameData.maxSlots > 0 && GameCanvas.frameCounter % 10 < 8) {
            g.drawImage(NotifyPanel.alertIcon, panelX + 22 + (panelWidth - 22) / 2 + 9,
                panelY + 9, 3);
        }
        GameCanvas.clipToScreen(g);
        PanelRenderer.drawPanelBackground(g, this.x, this.y, this.width, this.height - this.padding,
            (byte) 0, 4);
        // The clip leaves out the bottom padding. After the translate, content is drawn relative
        // to the panel's top-left corner.
        g.setClip(this.x - 1, this.y + 1, this.width + 2, this.height - 1 - this.padding - 1);
        g.translate(this.x, this.y);
        if (this.mode == 1) {
            // Mode 1 content is drawn at x offset width, so it is fully in view once currentScroll
            // reaches width. The vertical shift uses the scroll target.
            g.translate(-this.currentScroll, -this.rightPanel.target);
            Graphics2 graphics2 = g;
            BagScreen b2 = this;
            if (GameCanvas.canShowMenu()) {
                // 绘制选择
                int top = b2.padding / 2 + GameCanvas.lineHeight * 3 / 2;
                int left = b2.width;
                graphics2.setColor(-330796);
                graphics2.fillRect(left + b2.padding / 2, top + b2.selectedIndex * b2.rowHeight, 1, b2.rowHeight);
                graphics2.fillRect(left + b2.width - b2.padding / 2 - 1, top + b2.selectedIndex * b2.rowHeight, 1,
                    b2.rowHeight);
                graphics2.fillRect(left + b2.padding / 2 + 1, top + b2.selectedIndex * b2.rowHeight - 1,
                    b2.width - b2.padding - 1, 1);
                graphics2.fillRect(left + b2.padding / 2 + 1, top + b2.selectedIndex * b2.rowHeight + b2.rowHeight,
                    b2.width - b2.padding - 1, 1);
            }
            int yOffset = b2.padding;
            int rightPanelWidth = b2.width;
            HeaderFont.drawString(graphics2, new StringBuffer().append(Strings.slotsLabel).append(": ")
                .append(GameData.maxSlots).toString(),
                rightPanelWidth + b2.padding, yOffset, 0);
            // The header takes 1.5 line heights, the same offset used in enter's maxPos and in
            // handleClick's row calculation.
            yOffset += GameCanvas.lineHeight + GameCanvas.lineHeight / 2;
            // Card rows are skipped while ready is false, which setEntries and clears set during a
            // swap of GameData.cards.
            if (BagScreen.ready) {
                int i = 0;
                while (true) {
                    if (i >= GameData.cards.length) {
                        break;
                    }
                    RecipeInfo formula2 = GameData.cards[i];
                    EntryFont.drawString(graphics2, new StringBuffer().append(formula2.name)
                        .append(": ").append(formula2.itemId).toString(),
                        rightPanelWidth + b2.padding, yOffset, 0);
                    if (formula2.value > 0) {
                        // The "+value" bonus starts one space's width after the name text, so it
                        // follows it on the same line.
                        int v = EntryFont.stringWidth(new StringBuffer().append(formula2.name)
                            .append(": ").append(formula2.itemId).append(" ").toString());
                        RightColumnFont.drawString(graphics2, new StringBuffer().append('+').append(formula2.value).toString(),
                            rightPanelWidth + b2.padding + v, yOffset, 0);
                    }
                    for (int s = 0; s < formula2.ingredients.length; s++) {
                        // Ingredient lines start one line below the name and are spaced lineHeight
                        // − 2 apart, indented by two paddings.
                        String info = Item2
                            .describe(formula2.ingredients[s]);
                        BonusFont.drawString(graphics2, info,
                            rightPanelWidth + (b2.padding << 1), yOffset + (GameCanvas.lineHeight - 2) * (s + 1), 0);
                    }
                    if (!GameCanvas.smallScreen) {
                        // Arrow frame 2 marks that no slots are free. Frame 1 marks the row tapped
                        // within the last few onShow calls, and frame 0 is used otherwise.
                        int spriteNo = 0;
                        if (GameData.maxSlots <= 0) {
                            spriteNo = 2;
                        } else if (b2.highlightTimer > 0 && i == b2.selectedIndex) {
                            spriteNo = 1;
                        }
                        PanelRenderer.arrowSprite.paintFrame(spriteNo,
                            rightPanelWidth +
                                b2.width - PanelRenderer.arrowSprite.frameWidth / 2
                                - (GameCanvas.lineHeight * 3 - PanelRenderer.arrowSprite.frameHeight / 2)
                                    / 2,
                            yOffset + GameCanvas.lineHeight * 3 / 2 - b2.padding / 2, 0, 3, graphics2);
                    }
                    yOffset += b2.rowHeight;
                    i++;
                }
            }
            // The base panel drawing and the scroll bar appear only in hard mode; otherwise only
            // the list itself is drawn.
            if (!Camera.isHardMode((byte) 1)) {
                return;
            } else {
                super.update(graphics2);
                if (this.rightPanel.maxPos > 0) {
                    this.rightList.paint(graphics2);
                }
                return;
            }
        }
        if (this.mode == 0) {
            // Mode 0 content is at x offset 0, so the view settles on it once currentScroll
            // reaches 0.
            g.translate(-this.currentScroll, -this.leftPanel.target);
            paintEntries(g);
        }
    }

    /**
     * For each tag, sums the value of the first overlay tag of the same kind in every stage and
     * adds the first matching tag in gameState.tags. For example, overlays with 5 and −2 and a tag
     * with 4 give 7, drawn as "+7" in BonusFont. A total of 0 draws nothing, and tags are not
     * counted at all when there are no stages.
     */
    private void paintEntries(Graphics2 g) {
        for (int i = 0; i < Game.gameState.shakeY.size(); i++) {
            Tag tag = (Tag) Game.gameState.shakeY.get(i);
            String title = Item2.describe(tag);
            LabelFont.drawString(g, title, this.padding, this.padding + i * GameCanvas.lineHeight, 0);
            if (Game.gameState.stages.size() > 0) {
                byte kind = tag.kind;
                int y = this.padding + i * GameCanvas.lineHeight;
                byte kindValue = kind;
                Graphics2 g2 = g;
                int total = 0;
                for (int i2 = 0; i2 < Game.gameState.stages.size(); i2++) {
                    Stage stage = (Stage) Game.gameState.stages.get(i2);
                    if (stage.overlay.size() > 0) {
                        for (int j = 0; j < stage.overlay.size(); j++) {
                            Tag tag2 = (Tag) stage.overlay.get(j);
                            if (tag2.kind == kindValue) {
                                total += tag2.value;
                                break;
                            }
                        }
                    }
                }
                for (int i3 = 0; i3 < Game.gameState.tags.size(); i3++) {
                    Tag tag3 = (Tag) Game.gameState.tags.get(i3);
                    if (tag3.kind == kindValue) {
                        total += tag3.value;
                        break;
                    }
                }
                if (total != 0) {
                    int x = LabelFont.stringWidth(title);
                    // Negative totals use formatValue's text unchanged in PenaltyFont; only
                    // positive totals get a '+' prepended.
                    String gameState = new StringBuffer().append(
                        Item2.formatValue(total, Item2.itemTypes[kindValue].flags)).toString();
                    if (total > 0) {
                        BonusFont.drawString(g2, new StringBuffer().append('+')
                            .append(Item2.formatValue(total, Item2.itemTypes[kindValue].flags))
                            .toString(),
                            x + (this.padding << 1), y, 0);
                    } else {
                        PenaltyFont.drawString(g2, gameState,
                            x + (this.padding << 1), y, 0);
                    }
                }
            }
        }
        // As in mode 1, the base panel and the bar appear only in hard mode, and the bar only when
        // the list overflows.
        if (Camera.isHardMode((byte) 1)) {
            super.update(g);
            if (this.leftPanel.maxPos > 0) {
                this.leftList.paint(g);
            }
        }
    }

    /**
     * Only the active mode's scroll is settled and synced to its bar. For a width of 176 the slide
     * goes 20, 50, 90, 140, then 200, which is clamped to 176, so five calls. Mode 1 only moves
     * upward and mode 0 only moves downward.
     */
    public final void onShow() {
        if (this.mode == 0) {
            this.leftPanel.settle();
            this.leftList.setScroll(this.leftPanel.target, this.leftPanel.maxPos);
        } else if (this.mode == 1) {
            this.rightPanel.settle();
            this.rightList.setScroll(this.rightPanel.target, this.rightPanel.maxPos);
        }
        if (this.highlightTimer > 0) {
            this.highlightTimer--;
        }
        if (this.currentScroll < this.targetScroll && this.mode == 1) {
            this.currentScroll += this.scrollStep2;
            this.scrollStep2 += 10;
            if (this.currentScroll > this.targetScroll) {
                this.currentScroll = this.targetScroll;
            }
        }
        if (this.currentScroll > this.targetScroll && this.mode == 0) {
            this.currentScroll -= this.scrollStep2;
            this.scrollStep2 += 10;
            if (this.currentScroll < this.targetScroll) {
                this.currentScroll = this.targetScroll;
            }
        }
    }

    /**
     * Only one action group is handled per call, because of the else-if chain. Each handled group
     * is released so it does not fire again on the next call.
     */
    public final void handleKeyButtons() {
        if (this.mode == 0) {
            if (GameCanvas.isActionGroupHeld(1)) {
                GameCanvas.releaseActionGroup(1);
                this.leftPanel.setPos(this.leftPanel.pos - BasePanel.scrollStep);
                this.scrollOffset5 = this.leftPanel.pos;
            } else if (GameCanvas.isActionGroupHeld(3)) {
                this.leftPanel.setPos(this.leftPanel.pos + BasePanel.scrollStep);
                this.scrollOffset5 = this.leftPanel.pos;
                GameCanvas.releaseActionGroup(3);
            } else if (GameCanvas.isActionGroupHeld(0)) {
                // Group 0 in mode 0 calls Camera.setDifficulty with 0 and does not change the
                // mode.
                Camera.setDifficulty((byte) 0);
                GameCanvas.releaseActionGroup(0);
            } else if (GameCanvas.isActionGroupHeld(2)) {
                GameCanvas.releaseActionGroup(2);
                this.mode = 1;
                // Switching to mode 1 starts the slide from 0 to width, so the card list slides
                // in.
                this.targetScroll = this.width;
                this.scrollStep2 = 20;
                this.currentScroll = 0;
                rebuildUpgrade();
            }
        } else if (this.mode == 1) {
            boolean dirty = false;
            if (GameCanvas.isActionGroupHeld(1)) {
                GameCanvas.releaseActionGroup(1);
                this.selectedIndex--;
                dirty = true;
            } else if (GameCanvas.isActionGroupHeld(3)) {
                GameCanvas.releaseActionGroup(3);
                this.selectedIndex++;
                dirty = true;
            } else if (GameCanvas.isActionGroupHeld(0)) {
                GameCanvas.releaseActionGroup(0);
                this.targetScroll = 0;
                this.scrollStep2 = 20;
                this.currentScroll = this.width;
                this.mode = 0;
                rebuildUpgrade();
            }
            if (dirty) {
                // selectedIndex is clamped to the card range after the change. With a menu, the
                // view scrolls to centre the bottom of the row, e.g. rowHeight 48, index 2, height
                // 100 gives 144 − 50 = 94.
                this.selectedIndex = PanelRenderer.clampIndex(this.selectedIndex, GameData.cards.length - 1, true);
                if (GameCanvas.canShowMenu()) {
                    this.rightPanel.setPos((this.rowHeight * (this.selectedIndex + 1)) - (this.height / 2));
                }
            }
        }
        super.handleKeyButtons();
        updateSoftKeys();
    }

    /**
     * The hit rectangle covers the tab strip: it starts 3/8 of panelWidth plus 6 left of the strip
     * centre, and is panelWidth*3/4 − 20 wide and 28 high.
     */
    public final void handleClick() {
        if (GameCanvas
            .wasReleasedIn(panelX + 22 + (panelWidth - 22) / 2 - panelWidth / 4 * 3 / 2 - 6,
                panelY + 7, panelWidth / 4 * 3 - 20, 28)) {
            // The tap is consumed so the same tap cannot also select a card row below.
            GameCanvas.tapped = false;
            if (this.mode == 0) {
                this.mode = 1;
                this.targetScroll = this.width;
                this.currentScroll = 0;
            } else if (this.mode == 1) {
                this.mode = 0;
                this.targetScroll = 0;
                this.currentScroll = this.width;
            }
            this.scrollStep2 = 20;
            rebuildUpgrade();
        }
        if (this.mode == 0) {
            this.leftPanel.trackX();
        } else if (this.mode == 1) {
            this.rightPanel.trackX();
            if (GameCanvas.tapped && GameCanvas.isPointInRect(this.x, this.y, this.width, this.height)) {
                // The row is found from the tap's y position below the header, plus the scroll
                // offset, divided by rowHeight. Taps above the first row select no row.
                int clickY = ((GameCanvas.pointerY -
                        (this.y + this.padding + GameCanvas.lineHeight * 3 / 2)) +
                        this.rightPanel.target);
                // Example: y 20, padding 8, lineHeight 12 put the header bottom at 46. A pointerY
                // of 120 with target 30 gives 104, which is row 2 at rowHeight 48. Integer
                // division rounds −47..−1 to row 0, so only the clickY >= 0 test rejects header
                // taps.
                int clickRow = clickY / this.rowHeight;
                if (clickY >= 0 && clickRow < GameData.cards.length) {
                    this.selectedIndex = clickRow;
                    this.highlightTimer = 5;
                    if (GameData.maxSlots > 0) {
                        this.upgradeButton.activate();
                    }
                }
                // The tap is cleared even when it hit no row, so the base handler does not see it.
                GameCanvas.tapped = false;
            }
        }
        super.handleClick();
    }

    /**
     * ready is false while the array is replaced, so update skips the card rows during the swap.
     */
    public static void setEntries(RecipeInfo[] g) {
        BagScreen.ready = false;
        GameData.cards = g;
        BagScreen.ready = true;
    }

    /**
     * The slide is always set to run from 0 to width. Toggling into mode 1 therefore animates,
     * while toggling into mode 0 leaves currentScroll at 0, which already shows mode 0.
     */
    public final void reset() { // toggle
        if (this.mode == 0) {
            this.mode = 1;
        } else {
            this.mode = 0;
        }
        this.targetScroll = this.width;
        this.scrollStep2 = 20;
        this.currentScroll = 0;
        rebuildUpgrade();
    }

    /**
     * Card drawing stays off until setEntries or cinitclone sets ready again.
     */
    public static void clears() {
        BagScreen.ready = false;
    }
}
