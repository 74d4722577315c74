/*
 * Shows a titled reward dialog: a wrapped message, a caption, a list of RewardItem rows, a close
 * button and, in mode 1, an extra action for a card already owned. setup must run before the panel
 * is shown; it uses the mode and the rewards to set the row height, caption, how many rewards
 * start visible, the tier and the box size. onShow steps the sparkle effects, grows or shrinks the
 * frame and handles input, and in modes 1, 2 and 10 and above it reveals the rewards one by one.
 * update draws the tier banner, the text, the visible rewards, the effects and the buttons.
 */
package game2;

import com.dorverio.onepiece4.Fonts;
import com.dorverio.onepiece4.GameConfig;
import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;

public final class RewardPanel extends Dialog {

    /**
     * Rows to show; only the first shownRewards of them are drawn.
     */
    private RewardItem[] rewards;
    private String caption;
    private int shownRewards;
    /**
     * Ticks counted in the reveal modes since setup; they drive the sparkles and the reveals.
     */
    private int animTicks;
    /**
     * Screen y of the first reward row; update records it and onShow uses it to place the
     * sparkles.
     */
    private int rewardsTop;
    private ObjectList effects11;
    /**
     * Card checked against Player.minions in mode 1 to decide whether the duplicate action is
     * offered.
     */
    public static Card previewCard;
    private static int[] tierColors2;
    /**
     * Banner tier index; -1 draws a plain rounded bar instead.
     */
    private byte tier;

    public RewardPanel() {
        this.caption = "";
        this.shownRewards = 0;
        this.effects11 = new ObjectList();
        this.tier = (byte) -1;
    }

    // Three shades per tier: outer, middle and inner bar.
    public static void cinitclone() {
        // The 18 entries give six tiers; update reads entries tier * 3 through tier * 3 + 2.
        RewardPanel.tierColors2 = new int[] {
            -9426176, -7714290, -7714290, -10158080, -7602176, -4784128,
            -15400104, -14283131, -12574276, -9947390, -6662127, -3373778,
            -15727484, -15597386, -13035009, -16513215, -15657359, -15195190
        };
    }

    public final void setup(byte mode, String title, String message, RewardItem[] rewards) {
        this.mode = mode;
        this.rewards = rewards;
        this.title = title;
        // Default row height; the reveal modes use 26.
        this.rowHeight = 22;
        this.effects11.clear();
        this.font = Fonts.regular;
        this.animTicks = 0;
        this.reset();
        this.items = new ObjectList();
        // Modes 0 and 3 show every reward at once, while modes 1, 2 and 10 and above start with
        // none shown.
        if (mode == 0 || mode == 3) {
            this.caption = Strings.itemsCaption;
            this.shownRewards = this.rewards.length;
        } else if (mode == 1 || mode == 2 || mode >= 10) {
            this.rowHeight = 26;
            this.caption = Strings.rewardsCaption;
            this.shownRewards = 0;
            if (mode >= 10) {
                // Mode 12, for example, gives tier 2.
                this.tier = (byte) (mode - 10);
            }
            if (mode == 1) {
                boolean alreadyOwned = false;
                // Finds the first minion with the same itemCode and cardType; the action is
                // offered only when that entry's stack is above 1.
                if (previewCard != null) {
                    for (int i = 0; i < Player.minions.size(); i++) {
                        Card existing = (Card) Player.minions.get(i);
                        if (existing.itemCode == previewCard.itemCode && existing.cardType == previewCard.cardType) {
                            alreadyOwned = existing.stack > 1;
                            break;
                        }
                    }
                }
                if (alreadyOwned) {
                    Actor action = new Actor(Strings.duplicateActionLabel, 11, this);
                    this.items.add(action);
                }
            }
        }
        // The close button gets id 10 and the duplicate action id 11.
        this.okButton = new Actor(Strings.closeButtonLabel, 10, this);
        this.items.add(this.okButton);
        this.lines = null;
        this.width = 160;
        int heightRows = 0;
        if (message != null && message.length() > 0) {
            this.lines = this.font.wrap(message, this.width - 20);
            heightRows = this.lines.length;
        }
        // Height is the header, the message lines, one button and one row, plus fieldHeight and
        // the reward rows; for example 3 rewards at rowHeight 26 add 78, or 150 in mode 3, where
        // each takes 50.
        this.height = Dialog.headerHeight + GameCanvas.lineHeight * heightRows + (Actor.defaultHeight + this.rowHeight);
        this.height += GameCanvas.fieldHeight;
        if (this.rewards != null) {
            if (mode == 3) {
                this.height += this.rewards.length * 50;
                if (rewards != null) {
                    for (int i = 0; i < rewards.length; i++) {
                        // Each reward overwrites tier, so the last one's itemId minus 500 decides
                        // it; itemId 502 gives tier 2.
                        this.tier = (byte) (rewards[i].itemId - 500);
                    }
                }
            } else {
                this.height += this.rewards.length * this.rowHeight;
            }
        }
        // Caps tier at the last icon frame; a negative tier is left as it is and shows the plain
        // bar. setup sets tier only for mode 3 and modes from 10, so in other modes it keeps its
        // earlier value.
        if (this.tier >= PanelRenderer.tierIcons.frameCount) {
            this.tier = (byte) (PanelRenderer.tierIcons.frameCount - 1);
        }
        this.maxWidth = this.width;
        // The drawn width starts at 5, while maxWidth holds the full 160.
        this.currentWidth = 5;
        this.left = GameConfig.centerX - this.width / 2;
        this.top = GameConfig.centerY - this.height / 2 - 5;
        this.layoutItems(-2, false);
    }

    @Override
    public final void update(Graphics2 g) {
        GameCanvas.clipToScreen(g);
        // Modes 2, 3 and 10 and above draw the full-width frame; the others draw it at
        // currentWidth and clip the content to that centred width.
        if (this.mode == 2 || this.mode == 3 || this.mode >= 10) {
            PanelRenderer.drawDialogFrame(g, GameConfig.centerX - this.maxWidth / 2, this.top, this.maxWidth, this.height);
            GameCanvas.clipToScreen(g);
        } else {
            PanelRenderer.drawFrame(g, GameConfig.centerX - this.currentWidth / 2, this.top, this.currentWidth, this.height);
            GameCanvas.clipToScreen(g);
            g.setClip(GameConfig.centerX - this.currentWidth / 2, 0, this.currentWidth, GameConfig.screenHeight);
        }
        int contentY;
        if (this.tier >= 0) {
            // Three filled bars, each inset one pixel more, use the tier's three colours; tier 2
            // uses entries 6, 7 and 8.
            g.setColor(RewardPanel.tierColors2[this.tier * 3]);
            g.fillRect(this.left + 16, this.top + 11, this.width - 30, 20);
            g.setColor(RewardPanel.tierColors2[this.tier * 3 + 1]);
            g.fillRect(this.left + 17, this.top + 12, this.width - 32, 18);
            g.setColor(RewardPanel.tierColors2[this.tier * 3 + 2]);
            g.fillRect(this.left + 18, this.top + 13, this.width - 34, 16);
            PanelRenderer.tierIcons.drawFrame(this.tier, this.left + 15, this.top + 11 + 10, 0, 3, g);
            PanelRenderer.tierIcons.drawFrame(this.tier, this.left + 15 + (this.width - 28), this.top + 11 + 10, 2, 3, g);
        } else {
            g.setColor(-805042);
            g.fillRoundRect(this.left + 10, this.top + 12, this.width - 20, 16, 4, 4);
        }
        PanelRenderer.drawOutlinedText(g, this.title, this.left + this.width / 2, this.top + 15, 2, 6, 5);
        contentY = this.top + GameCanvas.fieldHeight + 10;
        if (this.lines != null) {
            for (int i = 0; i < this.lines.length; i++) {
                // In mode 0 the first message line is centred in the emphasis font.
                if (i == 0 && this.mode == 0) {
                    Fonts.emphasis.drawString(g, this.lines[i], this.left + this.width / 2, contentY, 2);
                } else {
                    this.font.drawString(g, this.lines[i], this.left + 15, contentY, 0);
                }
                contentY += GameCanvas.lineHeight;
            }
        }
        if (this.rewards != null) {
            this.font.drawString(g, this.caption, this.left + 15, contentY, 0);
            // In mode 3 no box is drawn behind the rows.
            if (this.mode != 3) {
                PanelRenderer.drawBox(g, this.left + 10, contentY + this.rowHeight / 2 + 5, this.width - 20, this.rewards.length * this.rowHeight, (byte) 0, 4);
            }
            contentY += this.rowHeight;
            this.rewardsTop = contentY;
            for (int i = 0; i < this.shownRewards; i++) {
                if (i < this.rewards.length) {
                    RewardItem reward = this.rewards[i];
                    // Mode 3 centres each icon and gives each reward 50 pixels.
                    if (this.mode == 3) {
                        reward.drawWeaponIcon(g, this.left + this.width / 2, contentY + 16);
                        contentY += 50;
                    } else {
                        // A kind 99 row shows the currency icon and " " + offsetX + name; kind 3
                        // shows only the name; other kinds show offsetX, a space and the name.
                        if (reward.kind == 99) {
                            g.drawImage(PanelRenderer.currencyIcon, this.left + 28, contentY + this.rowHeight / 4 + 1, 3);
                            PanelRenderer.getFontForIndex(reward.quality).drawString(g, new StringBuffer(" ").append(reward.offsetX).append(reward.name).toString(), this.left + 42, contentY, 0);
                        } else {
                            reward.drawWeaponIcon(g, this.left + 28, contentY + this.rowHeight / 4);
                            String rewardText = new StringBuffer(String.valueOf(reward.offsetX)).append(" ").append(reward.name).toString();
                            if (reward.kind == 3) {
                                rewardText = reward.name;
                            }
                            PanelRenderer.getFontForIndex(reward.quality).drawString(g, rewardText, this.left + 43, contentY, 0);
                        }
                        contentY += this.rowHeight;
                    }
                }
            }
        }
        for (int i = 0; i < this.effects11.size(); i++) {
            Sprite effect = (Sprite) this.effects11.get(i);
            effect.paint(g);
        }
        if (this.items != null) {
            for (int i = 0; i < this.items.size(); i++) {
                Actor action = (Actor) this.items.get(i);
                action.update(g, action.anchorX, action.anchorY);
            }
        }
    }

    @Override
    public final void onShow() {
        // A finished effect is removed and i stepped back, so the entry that moves into its slot
        // is not skipped.
        for (int i = 0; i < this.effects11.size(); i++) {
            Sprite effect = (Sprite) this.effects11.get(i);
            effect.step();
            if (effect.finished) {
                this.effects11.remove(effect);
                i--;
            }
        }
        // While the panel is closing, the frame only shrinks; input and reveals stop.
        if (this.closing) {
            this.shrink();
            return;
        } else {
            this.grow();
        }
        if (GameCanvas.canShowMenu()) {
            this.handleKeyButtons();
        }
        super.handleClick();
        // Reveal one reward every 10 ticks, with a sparkle shortly after each step.
        if ((this.mode == 1 || this.mode == 2 || this.mode >= 10) && this.shownRewards < this.rewards.length) {
            // Trace: tick 2 adds a sparkle at row 0, tick 10 reveals row 0, tick 12 adds a sparkle
            // at row 1, tick 20 reveals it, and so on until every reward is shown.
            this.animTicks++;
            if (this.animTicks % 10 == 2) {
                this.effects11.add(WorldScene.createUnit((short) 53, 0, this.left + 30, this.rewardsTop + this.shownRewards * this.rowHeight, (byte) 0, null));
            }
            if (this.animTicks % 10 == 0) {
                this.shownRewards++;
            }
        }
    }

    @Override
    public final void handleKeyButtons() {
        int previous = this.selectedIndex;
        int size = this.items.size();
        if (GameCanvas.isActionGroupHeld(0)) {
            this.selectedIndex--;
            GameCanvas.releaseActionGroup(0);
        } else if (GameCanvas.isActionGroupHeld(2)) {
            this.selectedIndex++;
            GameCanvas.releaseActionGroup(2);
        }
        // Left and right move the focus one button per press, kept within the list by clampIndex.
        this.selectedIndex = PanelRenderer.clampIndex(this.selectedIndex, size - 1, false);
        if (previous != this.selectedIndex && GameCanvas.canShowMenu()) {
            Actor selected = (Actor) this.items.get(this.selectedIndex);
            // If the newly focused button has an empty name, focus goes back to the first button.
            if (selected.name.length() <= 0) {
                this.selectedIndex = 0;
            }
            for (int i = 0; i < size; i++) {
                Actor item = (Actor) this.items.get(i);
                if (i == this.selectedIndex) {
                    item.hovered = true;
                } else {
                    item.hovered = false;
                }
            }
        }
        // The key is cleared before activating, so one press fires once.
        if (GameCanvas.keyDown[5]) {
            GameCanvas.clearKey(5);
            if (this.items != null && this.selectedIndex < this.items.size()) {
                ((Actor) this.items.get(this.selectedIndex)).activate();
            }
        }
    }

    @Override
    public final void handleClick() {
        super.handleClick();
    }

    public static void clears() {
        // Drops the preview card and the colour table; cinitclone must run again before a panel
        // with tier 0 or above is drawn.
        previewCard = null;
        RewardPanel.tierColors2 = null;
    }

    static {
        // Registers this class with id 63 and builds the colour table.
        Static.regClass(63);
        cinitclone();
    }
}
