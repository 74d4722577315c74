/*
 * Runs a two-tab menu whose active tab is scrollOffset. Tab 0 lists the player's inventory with
 * bonus totals, and tab 1 lists Player.effectSlots as upgradable entries under a gold count taken
 * from Player.stepSize. rightScroll exists only after resetSelection, which also sizes both scroll
 * bars, so that call has to come before tab 1 is drawn or ticked. Each tick, reset advances the
 * active tracker and the sliding offset between tabs; useQuickSlot and handleSlotTouch turn keys
 * and touches into scrolling, tab switches and selection. onAction sends a byte slot index and a
 * short amount through ServerPacketSender. setUnits swaps the slot array with showStats off in
 * between.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.FontLoader;
import com.dorverio.onepiece3.ObjectList;
import com.dorverio.onepiece3.Screen;

public final class UpgradeMenu extends MenuPanel {
    /**
     * Saved scroll position of tab 0, restored whenever resetSelection rebuilds leftScroll.
     */
    private int scrollPos = 0;
    private ProgressBar leftBackground;
    private ProgressBar rightBackground;
    private TextSprite upgradeButton;
    private CameraTracker leftScroll;
    private CameraTracker rightScroll;
    /**
     * The horizontal slide: currentOffset moves toward targetOffset each tick, with steps that
     * grow by scrollSpeed.
     */
    private int targetOffset;
    private int currentOffset;
    private int scrollSpeed;
    /**
     * Height of one upgrade row, four text lines.
     */
    private int rowHeight12;
    /**
     * Ticks left to show the pressed frame on the selected row's button.
     */
    private int flashTimer;
    /**
     * Amount choices offered when more than one upgrade is affordable.
     */
    private int[] levels;
    /**
     * When false, tab 1 skips drawing the slot list.
     */
    private static boolean showStats;
    
    static {
        Static.regClass(85);
        cinitclone();
    }
    
    public static void cinitclone() {
        showStats = true;
    }
    
    public UpgradeMenu(String p_title) {
        leftBackground = new ProgressBar();
        rightBackground = new ProgressBar();
        scrollSpeed = 20;
        levels = (new int[] {
            1, 2, 10
        });
        title = p_title;
        rebuildButtons();
        // A placeholder tracker; resetSelection replaces it with a sized one.
        leftScroll = new CameraTracker();
        kind = 2;
    }
    
    public final void resetSelection() {
        // Maximum scroll equals the list height minus the viewport, plus both paddings. With 20
        // items, lineHeight 16, contentHeight 200 and padding 8: 320 - 200 + 16 = 136.
        int k = BattleScene.player.inventory.size() * GameCanvas.lineHeight - contentHeight + (padding << 1);
        leftScroll = new CameraTracker(contentX, contentY, contentWidth, contentHeight, 0, 0, k, true);
        leftBackground.setBounds(contentX + contentWidth + padding, contentY + padding / 2, contentHeight - (padding << 1), -7967666);
        leftScroll.currentPos = scrollPos;
        leftScroll.scrollPos = scrollPos;
        rowHeight12 = GameCanvas.lineHeight << 2;
        // The extra 1.5 lines leave room for the gold header above the slot rows.
        int i = Player.effectSlots.length * rowHeight12 - contentHeight + (padding << 1) + ((GameCanvas.lineHeight * 3) / 2);
        rightScroll = new CameraTracker(contentX, contentY, contentWidth, contentHeight, 0, 0, i, true);
        rightBackground.setBounds(contentX + contentWidth + padding, contentY + padding / 2, contentHeight - (padding << 1), -7967666);
    }
    
    public final void onAction(int p_id, int p_x) {
        switch(p_id) {
        case 2:
            ServerPacketSender.getInstance().sendByteShortB((byte)selectedIndex, (short)p_x);
            GameCanvas.clearPopups();
            break;
            
        case 0:
            // Guards the index before it is used in Strings.unitNames and the packet.
            if(selectedIndex < 0 || selectedIndex >= Player.effectSlots.length)
                break;
            // Builds the labels "+level", capped at the gold amount, and stops after the first
            // level at or above it. With 5 gold this gives +1, +2 and +5; with 2 gold it gives +1
            // and +2. Each label's value comes back as p_x in case 2.
            if(Player.stepSize > 1) {
                ObjectList confirmLabels = new ObjectList();
                for(int i = 0; i < levels.length; i++) {
                    int j = (levels[i] <= Player.stepSize ? levels[i] : Player.stepSize);
                    TextSprite amountLabel = new TextSprite((new StringBuffer("+")).append(j).toString(), 2, j, this);
                    if(GameCanvas.touchMode)
                        amountLabel.depth = 3;
                    confirmLabels.add(amountLabel);
                    if(levels[i] >= Player.stepSize)
                        break;
                }                
                GameCanvas.showTitled((new StringBuffer(Strings.questionPrefix)).append(Strings.unitNames[selectedIndex]).append("?").toString(), confirmLabels, true, Strings.optionLabelB);
            } else
            if(Player.stepSize == 1)
                ServerPacketSender.getInstance().sendByteShortB((byte)selectedIndex, (short)1);
            else
                GameCanvas.setToast(Strings.notEnoughMessage);
            break;
            
        case 1:
            int ce = 0;
            // reading through a null dialog always fails, so the amount falls back to 1
            try {
                int textInputpx = Integer.parseInt(((ChoiceDialog) null).textBox.getText());
                ce = (textInputpx < 0 ? 1 : textInputpx);
            } catch(Exception exception) {
                ce = 1;
            }
            ServerPacketSender.getInstance().sendByteShortB((byte)selectedIndex, (short)ce);
            GameCanvas.clearPopups();
            break;
            
        default:
            break;
        }
    }
    
    private void rebuildButtons() {
        upgradeButton = new TextSprite(Strings.upgradeLabel, 0, this);
        upgradeButton.setup(Screen.halfWidth, Screen.screenHeight - TextSprite.defaultHeight / 2, null, upgradeButton.label);
        // On tab 1 with touch support the upgrade button takes focus and touch. Tab 0 clears both,
        // and tab 1 without touch leaves them as they were.
        if(scrollOffset == 1) {
            if(GameCanvas.hasTouchSupport()) {
                focusButton = upgradeButton;
                touchButton = upgradeButton;
                return;
            }
        } else {
            focusButton = null;
            touchButton = null;
        }
    }
    
    public final void updateAndDraw(Canvas2 p_g) {
        p_g.setColor(-2573687);
        int messageColor = 0;
        // In scene mode 1 the active tab gets a rounded highlight and outlined label, and
        // messageColor picks the matching frame of frameSet13 drawn between the two labels.
        // Otherwise both labels are plain and frame 0 is used.
        if(Scene.isMode((byte)1)) {
            if(scrollOffset == 1) {
                p_g.fillRoundRect(panelX + 22 + (panelWidth - 22) / 2 - (panelWidth / 4 * 3) / 2, panelY + 7, (panelWidth / 4 * 3) / 2, 16, 4, 4);
                messageColor = 2;
                ItemBar.drawOutlinedText(p_g, Strings.optionLabelB, panelX + 22 + (panelWidth - 22) / 2 + 15, panelY + 9, 0, 6, 5);
                FontLoader.instance.drawText(p_g, Strings.optionLabelA, panelX + 22 + (panelWidth - 22) / 2 - 15, panelY + 9, 1);
            } else
            if(scrollOffset == 0) {
                p_g.fillRoundRect(panelX + 22 + (panelWidth - 22) / 2, panelY + 7, (panelWidth / 4 * 3) / 2, 16, 4, 4);
                messageColor = 1;
                FontLoader.instance.drawText(p_g, Strings.optionLabelB, panelX + 22 + (panelWidth - 22) / 2 + 15, panelY + 9, 0);
                ItemBar.drawOutlinedText(p_g, Strings.optionLabelA, panelX + 22 + (panelWidth - 22) / 2 - 15, panelY + 9, 1, 6, 5);
            }
        } else {
            FontLoader.instance.drawText(p_g, Strings.optionLabelB, panelX + 22 + (panelWidth - 22) / 2 + 15, panelY + 9, 0);
            FontLoader.instance.drawText(p_g, Strings.optionLabelA, panelX + 22 + (panelWidth - 22) / 2 - 15, panelY + 9, 1);
        }
        ItemBar.frameSet13.drawFrame(messageColor, panelX + 22 + (panelWidth - 22) / 2, panelY + 9 + 6, 0, 3, p_g);
        // Blinks the coin, shown 8 of every 10 frames, while any gold remains.
        if(Player.stepSize > 0 && GameCanvas.frameCounter % 10 < 8)
            p_g.drawImage(Icons.coinIcon, panelX + 22 + (panelWidth - 22) / 2 + 9, panelY + 9, 3);
        GameCanvas.render(p_g);
        ItemBar.drawSlotBox(p_g, contentX, contentY, contentWidth, contentHeight - padding, (byte)0, 4);
        p_g.setClip(contentX - 1, contentY + 1, contentWidth + 2, (contentHeight - 1 - padding) - 1);
        p_g.translate(contentX, contentY);
        if(scrollOffset == 1) {
            // Tab 1 is fully in view once currentOffset reaches contentWidth.
            p_g.translate(-currentOffset, -rightScroll.currentPos);
            Canvas2 canvasRef = p_g;
            UpgradeMenu menu = this;
            // this tab is laid out one content width to the right of the first one
            if(GameCanvas.hasTouchSupport()) {
                Canvas2 canvasInner = p_g;
                UpgradeMenu menuInner = this;
                // barY skips the padding and the 1.5-line header, so the outline is drawn around
                // the selected row.
                int barY = menuInner.padding / 2 + ((GameCanvas.lineHeight * 3) / 2);
                int barX = menuInner.contentWidth;
                canvasInner.setColor(-330796);
                canvasInner.fillRect(barX + menuInner.padding / 2, barY + menuInner.selectedIndex * menuInner.rowHeight12, 1, menuInner.rowHeight12);
                canvasInner.fillRect((barX + menuInner.contentWidth) - menuInner.padding / 2 - 1, barY + menuInner.selectedIndex * menuInner.rowHeight12, 1, menuInner.rowHeight12);
                canvasInner.fillRect(barX + menuInner.padding / 2 + 1, (barY + menuInner.selectedIndex * menuInner.rowHeight12) - 1, menuInner.contentWidth - menuInner.padding - 1, 1);
                canvasInner.fillRect(barX + menuInner.padding / 2 + 1, barY + menuInner.selectedIndex * menuInner.rowHeight12 + menuInner.rowHeight12, menuInner.contentWidth - menuInner.padding - 1, 1);
            }
            int headerY = menu.padding;
            int headerX = menu.contentWidth;
            FontLoader.headerFont.drawText(canvasRef, (new StringBuffer(Strings.goldLabel)).append(": ").append(Player.stepSize).toString(), headerX + menu.padding, headerY, 0);
            int listY = headerY + (GameCanvas.lineHeight + GameCanvas.lineHeight / 2);
            if(showStats) {
                for(int i5 = 0; i5 < Player.effectSlots.length; i5++) {
                    ItemInfo2 item = Player.effectSlots[i5];
                    FontLoader.entryFont.drawText(canvasRef, (new StringBuffer(item.name)).append(": ").append(item.id).toString(), headerX + menu.padding, listY, 0);
                    if(item.price > 0) {
                        // Measures the name text plus a trailing space, so the bonus starts just
                        // after it.
                        int nameWidth = FontLoader.entryFont.measureText((new StringBuffer(item.name)).append(": ").append(item.id).append(" ").toString());
                        FontLoader.secondaryFont.drawText(canvasRef, (new StringBuffer("+")).append(item.price).toString(), headerX + menu.padding + nameWidth, listY, 0);
                    }
                    for(int i6 = 0; i6 < item.requirements.length; i6++) {
                        String s = Item.describe(item.requirements[i6]);
                        // Requirement lines are indented by two paddings and spaced lineHeight-2
                        // below the name.
                        FontLoader.positiveFont.drawText(canvasRef, s, headerX + (menu.padding << 1), listY + (GameCanvas.lineHeight - 2) * (i6 + 1), 0);
                    }
                    if(!GameCanvas.touchEnabled) {
                        // Frame 2 means no gold, frame 1 the flash on the selected row, and frame
                        // 0 the idle state.
                        int frameIndex = 0;
                        if(Player.stepSize <= 0)
                            frameIndex = 2;
                        else
                        if(menu.flashTimer > 0 && i5 == menu.selectedIndex)
                            frameIndex = 1;
                        ItemBar.frameSet12.drawFrame(frameIndex, headerX + menu.contentWidth - ItemBar.frameSet12.frameWidth / 2 - ((GameCanvas.lineHeight * 3) - ItemBar.frameSet12.frameHeight / 2) / 2, listY + (GameCanvas.lineHeight * 3) / 2 - menu.padding / 2, 0, 3, canvasRef);
                    }
                    listY += menu.rowHeight12;
                }
            }
            if(Scene.isMode((byte)1)) {
                super.updateAndDraw(p_g);
                // The scroll bar is drawn only when the list is taller than the viewport.
                if(rightScroll.maxPos > 0)
                    rightBackground.paint(p_g);
            }
        } else
        if(scrollOffset == 0) {
            p_g.translate(-currentOffset, -leftScroll.currentPos);
            paintList(p_g);
        }
    }
    
    private void paintList(Canvas2 p_g) {
        for(int i5 = 0; i5 < BattleScene.player.inventory.size(); i5++) {
            SlotInfo slot = (SlotInfo)BattleScene.player.inventory.get(i5);
            String s = Item.describe(slot);
            // Rows are lineHeight apart, which matches the maximum scroll computed in
            // resetSelection.
            FontLoader.listFont.drawText(p_g, s, padding, padding + i5 * GameCanvas.lineHeight, 0);
            if(BattleScene.player.equippedEffects.size() > 0) {
                Canvas2 canvasRef = p_g;
                byte slotType = slot.type;
                int rowY = padding + i5 * GameCanvas.lineHeight;
                byte targetType = slotType;
                MenuPanel panel = this;
                int total = 0;
                // Adds the amount of the first extra matching this slot's type in each equipped
                // effect, then the first matching bag item. For example, effects giving 3 and a
                // bag item giving -1 make 2, shown in positiveFont as a plus-prefixed value.
                for(int effectIndex = 0; effectIndex < BattleScene.player.equippedEffects.size(); effectIndex++) {
                    AnimatedEffect effect = (AnimatedEffect)BattleScene.player.equippedEffects.get(effectIndex);
                    if(effect.extras.size() > 0)
                        for(int extraIndex = 0; extraIndex < effect.extras.size(); extraIndex++) {
                            SlotInfo match = (SlotInfo)effect.extras.get(extraIndex);
                            if(match.type == targetType) {
                                total += match.amount;
                                break;
                            }
                        }
                }
                for(int bagIndex = 0; bagIndex < BattleScene.player.bagItems.size(); bagIndex++) {
                    SlotInfo match = (SlotInfo)BattleScene.player.bagItems.get(bagIndex);
                    if(match.type == targetType) {
                        total += match.amount;
                        break;
                    }
                }
                // A zero total draws nothing after the name.
                if(total != 0) {
                    int nameWidth = FontLoader.listFont.measureText(s);
                    String valueText = (new StringBuffer()).append(Item.formatValue(total, Item.table[targetType].level)).toString();
                    if(total > 0) {
                        String signedText = (new StringBuffer("+")).append(Item.formatValue(total, Item.table[targetType].level)).toString();
                        FontLoader.positiveFont.drawText(canvasRef, signedText, (panel.padding << 1) + nameWidth, rowY, 0);
                        continue;
                    }
                    FontLoader.negativeFont.drawText(canvasRef, valueText, (panel.padding << 1) + nameWidth, rowY, 0);
                }
                
            }
        }
        
        if(Scene.isMode((byte)1)) {
            super.updateAndDraw(p_g);
            if(leftScroll.maxPos > 0)
                leftBackground.paint(p_g);
        }
    }
    
    public final void reset() {
        if(scrollOffset == 0) {
            // Only the active tab's tracker moves, and its bar is then synced to its position and
            // maximum.
            leftScroll.applyMomentum();
            leftBackground.setValue(leftScroll.currentPos, leftScroll.maxPos);
        } else
        if(scrollOffset == 1) {
            rightScroll.applyMomentum();
            rightBackground.setValue(rightScroll.currentPos, rightScroll.maxPos);
        }
        if(flashTimer > 0)
            flashTimer--;
        // The slide speeds up by 10 each tick and stops at the target. With contentWidth 200 it
        // runs 20, 50, 90, 140, 200, ending in the fifth tick. It only advances in the direction
        // that suits the active tab.
        if(currentOffset < targetOffset && scrollOffset == 1) {
            currentOffset += scrollSpeed;
            scrollSpeed += 10;
            if(currentOffset > targetOffset)
                currentOffset = targetOffset;
        }
        if(currentOffset > targetOffset && scrollOffset == 0) {
            currentOffset -= scrollSpeed;
            scrollSpeed += 10;
            if(currentOffset < targetOffset)
                currentOffset = targetOffset;
        }
    }
    
    public final void useQuickSlot() {
        if(scrollOffset == 0) {
            if(GameCanvas.isKeyPairPressed(1)) {
                GameCanvas.clearKeyPair(1);
                // Copying into scrollPos keeps the position across the next resetSelection.
                leftScroll.setScrollPos(leftScroll.scrollPos - MenuPanel.iconSize);
                scrollPos = leftScroll.scrollPos;
            } else
            if(GameCanvas.isKeyPairPressed(3)) {
                leftScroll.setScrollPos(leftScroll.scrollPos + MenuPanel.iconSize);
                scrollPos = leftScroll.scrollPos;
                GameCanvas.clearKeyPair(3);
            } else
            if(GameCanvas.isKeyPairPressed(0)) {
                Scene.setMode((byte)0);
                GameCanvas.clearKeyPair(0);
            } else
            if(GameCanvas.isKeyPairPressed(2)) {
                GameCanvas.clearKeyPair(2);
                // Switches to tab 1 and starts the slide from 0 with the base speed.
                scrollOffset = 1;
                targetOffset = contentWidth;
                scrollSpeed = 20;
                currentOffset = 0;
                rebuildButtons();
            }
        } else
        if(scrollOffset == 1) {
            boolean flag = false;
            if(GameCanvas.isKeyPairPressed(1)) {
                GameCanvas.clearKeyPair(1);
                selectedIndex--;
                flag = true;
            } else
            if(GameCanvas.isKeyPairPressed(3)) {
                GameCanvas.clearKeyPair(3);
                selectedIndex++;
                flag = true;
            } else
            if(GameCanvas.isKeyPairPressed(0)) {
                GameCanvas.clearKeyPair(0);
                // Returns to tab 0, sliding from contentWidth back to 0.
                targetOffset = 0;
                scrollSpeed = 20;
                currentOffset = contentWidth;
                scrollOffset = 0;
                rebuildButtons();
            }
            if(flag) {
                // Keeps selectedIndex within the slot array; when touch is supported, the list is
                // scrolled to centre that row.
                selectedIndex = ItemBar.clampOrWrap(selectedIndex, Player.effectSlots.length - 1, true);
                if(GameCanvas.hasTouchSupport())
                    rightScroll.setScrollPos((selectedIndex + 1) * rowHeight12 - contentHeight / 2);
            }
        }
        super.useQuickSlot();
        updateScrollState();
    }
    
    public final void handleSlotTouch() {
        // A release over the tab header toggles between the tabs and restarts the slide at speed
        // 20.
        if(GameCanvas.isTouchReleasedInRect(panelX + 22 + (panelWidth - 22) / 2 - (panelWidth / 4 * 3) / 2 - 6, panelY + 7, (panelWidth / 4 * 3) - 20, 28)) {
            GameCanvas.pointerHeld = false;
            if(scrollOffset == 0) {
                scrollOffset = 1;
                targetOffset = contentWidth;
                currentOffset = 0;
            } else
            if(scrollOffset == 1) {
                scrollOffset = 0;
                targetOffset = 0;
                currentOffset = contentWidth;
            }
            scrollSpeed = 20;
            rebuildButtons();
        }
        if(scrollOffset == 0)
            leftScroll.updateHorizontal();
        else
        if(scrollOffset == 1) {
            rightScroll.updateHorizontal();
            if(GameCanvas.pointerHeld && GameCanvas.isPointInRect(contentX, contentY, contentWidth, contentHeight)) {
                int rowIndex;
                // Converts the pointer to a row by removing the list top and adding the scroll.
                // With contentY 40, padding 8 and lineHeight 16, the top is 72; pointerY 150 at
                // scroll 0 gives 78 / 64 = row 1.
                if((rowIndex = (GameCanvas.pointerY - (contentY + padding + (GameCanvas.lineHeight * 3) / 2) + rightScroll.currentPos)) >= 0 && (rowIndex /= rowHeight12) < Player.effectSlots.length) {
                    selectedIndex = rowIndex;
                    flashTimer = 5;
                    if(Player.stepSize > 0)
                        upgradeButton.fire();
                }
                // The press is consumed even when it falls outside every row.
                GameCanvas.pointerHeld = false;
            }
        }
        super.handleSlotTouch();
    }
    
    public final void onShow() {
        // Toggles the tab, but the slide always restarts from 0 toward contentWidth; reset moves
        // it only while tab 1 is active.
        if(scrollOffset == 0)
            scrollOffset = 1;
        else
            scrollOffset = 0;
        targetOffset = contentWidth;
        scrollSpeed = 20;
        currentOffset = 0;
        rebuildButtons();
    }
    
    public static void setUnits(ItemInfo2[] p_items) {
        // showStats stays false until the new array is in place.
        clears();
        Player.effectSlots = p_items;
        cinitclone();
    }
    
    public static void clears() {
        showStats = false;
    }
}
