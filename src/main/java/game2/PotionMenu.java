/*
 * A dialog that shows an actor: its name, weapon icon and caption, a level badge, two status bars,
 * a progress line with a thin bar, a grid of the actor's equipped cards read from owner.stats
 * under slot-index strings, and the animated actor. The inherited spacing field holds the selected
 * slot, or -1 for none. Arrow keys or taps change it, and onShow reveals a floating item box for
 * the selected card once hoverTicks reaches ten. The static selected buff decides whether a remove
 * button appears, and command 2 removes it.
 */
package game2;

import com.dorverio.onepiece4.Fonts;
import com.dorverio.onepiece4.GameConfig;
import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.SpriteImage;

public final class PotionMenu extends Dialog {

    /**
     * With a null actor only the defaults are set, and no buttons or slot positions are created.
     * The remove button appears only when the selected buff's name equals the actor's name.
     */
    public PotionMenu(Actor actor){
        listWidth = 120;
        previewShown = false;
        owner = actor;
        potionEntry = null;
        if(actor == null)
            return;
        items.clear();
        okButton = new Button(Strings.closeLabel, 1, this);
        okButton = PanelRenderer.decorate(okButton, 2);
        if(selected != null && selected.name.compareTo(actor.name) == 0){
            potionEntry = new Button(Strings.removeLabel, 2, this);
            potionEntry = PanelRenderer.decorate(potionEntry, 0);
            potionEntry = PanelRenderer.decorate(potionEntry, 1);
            secondaryButton = potionEntry;
        }
        primaryButton = okButton;
        dialogWidth = 160;
        dialogHeight = 135;
        dialogX = GameConfig.centerX - dialogWidth / 2;
        dialogY = GameConfig.centerY - dialogHeight / 2;
        rowHeight = 27;
        slotPositions = new int[ItemBar.slotCount][];
        // With rowHeight 27, top is dialogY+35 and left is dialogX+13 (160/6 is 26, minus 13).
        int top = dialogY + rowHeight - 7 + 15;
        int left = dialogX + dialogWidth / 6 - rowHeight / 2;
        // two columns of slots; slots 8 and 9 sit between the columns
        for(int slot = 0; slot < slotPositions.length; slot++){
            slotPositions[slot] = new int[2];
            if(slot == 8){
                // The column offset is (160/3)*2+2 = 108 and 27*5/4 = 33. Slot 8 sits at left+33
                // and slot 9 at left+108-33 = left+75. Both sit at top-13+108-27+6 = top+74, six
                // pixels below the row of slots 6 and 7.
                slotPositions[slot][0] = left + slot % 2 * ((dialogWidth / 3 << 1) + 2) + (rowHeight * 5) / 4;
                slotPositions[slot][1] = (top - rowHeight / 2 + slot / 2 * rowHeight) - rowHeight + rowHeight / 4;
            } else
            if(slot == 9){
                slotPositions[slot][0] = (left + slot % 2 * ((dialogWidth / 3 << 1) + 2)) - (rowHeight * 5) / 4;
                slotPositions[slot][1] = (top - rowHeight / 2 + slot / 2 * rowHeight) - rowHeight + rowHeight / 4;
            } else{
                // Even slots fill the left column and odd slots the right one, one row for each
                // pair.
                slotPositions[slot][0] = left + slot % 2 * ((dialogWidth / 3 << 1) + 2);
                slotPositions[slot][1] = top - rowHeight / 2 + slot / 2 * rowHeight;
            }
        }

        // Pointer devices start with no selection and get clickable buttons. Key devices start the
        // preview from the card in the current slot and get ten extra pixels of height.
        if(GameCanvas.hasPointerEvents){
            spacing = -1;
            okButton.layout((dialogX + maxWidth / 2) + listWidth / 2, (dialogY - 20) + 8, BasePanel.fontLarge, "");
            items.add(okButton);
            if(potionEntry != null){
                potionEntry = PanelRenderer.decorate(potionEntry, 0);
                items.add(potionEntry);
            }
        } else{
            previewShown = false;
            previewEntry = (Card)actor.stats.get(String.valueOf(spacing));
            dialogHeight += 10;
        }
        activeButton = okButton;
    }

    /**
     * Command 0 clears the selection and then falls through to the base handler; command 1 does
     * the same after closing every panel. Command 2 asks the server to drop the selected buff's
     * slot, removes that same object from the player's buff list, and returns without the base
     * handler.
     */
    public final void onMouseDown(int command, int arg){
        switch(command){
        case 0:
            selected = null;
            break;

        case 1:
            GameCanvas.closeAll();
            selected = null;
            break;

        case 2:
            if(selected != null){
                ServerPacketSender.getInstance().sendSlotAction((byte)1, (short)selected.key);
                if(GameCanvas.player.buffList != null){
                    for(int k = 0; k < GameCanvas.player.buffList.size(); k++){
                        Buff buff;
                        // The comparison is by identity, so only the selected instance is removed,
                        // even if an equal buff exists.
                        if((buff = (Buff)GameCanvas.player.buffList.get(k)) == selected){
                            GameCanvas.player.buffList.remove(buff);
                            break;
                        }
                    }

                }
            }
            return;
        }
        super.onMouseDown(command, arg);
    }

    public final void update(Graphics2 g){
        GameCanvas.clipToScreen(g);
        int y = dialogY + 4;
        int centerX = dialogX + dialogWidth / 2;
        // The frame is five pixels wider on each side than maxWidth and reaches 32 pixels above
        // dialogY to hold the title strip.
        drawFrame(g, dialogX - 5, dialogY - 32, maxWidth + 10, dialogHeight + 44, maxWidth + 10);
        g.setColor(0xfff3b74e);
        g.fillRoundRect((dialogX + dialogWidth / 2) - listWidth / 2, dialogY - 20, listWidth, 16, 4, 4);
        PanelRenderer.drawTitle(g, owner.name, dialogX + maxWidth / 2, dialogY - 18, 2, 6, 5);
        g.fillRect(GameConfig.centerX - maxWidth / 2, dialogY, maxWidth, dialogHeight);
        y += 4;
        EntityHandle entityHandle;
        if(owner.weapon != null && (entityHandle = Potion.getIcon(owner.weapon.power)) != null && entityHandle.target != null){
            int captionOffset = -Fonts.labelFont.stringWidth(owner.weapon.caption) / 2;

            g.drawImage(entityHandle.target, dialogX + dialogWidth / 2 + captionOffset, y, 3);
            Fonts.labelFont.drawString(g, owner.weapon.caption, (dialogX + dialogWidth / 2) + 9, y - 6, 2);
        }
        y += 15;
        // At level 100 the max badge and rank progress are shown; below that the level badge and
        // level progress.
        SpriteImage spriteImage = owner.level != 100 ? GameHud.levelBadge : GameHud.maxBadge;
        g.drawImage(spriteImage, centerX - 47 + 7, y, 0);
        GameHud.drawStatusBar(g, (byte)1, owner.hp, owner.maxHp, centerX - 47 + 18, y, 0, 9, 66, 0, false, 0, false);
        y += 11;
        GameHud.drawStatusBar(g, (byte)2, owner.lastHp, owner.baseMaxHp, centerX - 47 + 18, y, 0, 9, 66, 0, false, 0, false);
        y += 9;
        int progress;
        if(owner.level == 100){
            // Progress is stored in tenths of a percent. A value of 457 prints "45,7%" and fills
            // 45*70/100 = 31 pixels of the 65 pixel bar.
            Fonts.statFont.drawString(g, String.valueOf(owner.rank) + " + " + owner.cooldown / 10 + "," + owner.cooldown % 10 + "%", centerX - 47 + 20, y, 0);
            y += 10;
            progress = (owner.cooldown / 10 * 70) / 100;
        } else{
            Fonts.statFont.drawString(g, String.valueOf(owner.level) + " + " + owner.stamina / 10 + "," + owner.stamina % 10 + "%", centerX - 47 + 20, y, 0);
            y += 10;
            progress = (owner.stamina / 10 * 70) / 100;
        }
        g.setColor(0xff133213);
        g.fillBar(centerX - 47 + 18, y, 65, 2);
        if(progress > 0){
            g.setColor(0xff359f2e);
            g.fillBar(centerX - 47 + 18, y, progress, 2);
        }
        // Four white ticks split the bar every 13 pixels.
        for(int tick = 1; tick < 5; tick++){
            g.setColor(0xffffffff);
            g.fillBar(centerX - 47 + 18 + tick * 13, y, 1, 2);
        }

        for(int slot = 0; slot < ItemBar.slotCount; slot++){
            // Slots 8 and 9 get no frame, only their card when present.
            if(slot < 8)
                PanelRenderer.drawSlotFrame(g, slotPositions[slot][0] - 1, slotPositions[slot][1] - 1, rowHeight - 2, rowHeight - 2, (byte)0, 3);
            Card card;
            if((card = (Card)owner.stats.get(String.valueOf(slot))) != null){
                card.drawIcon(g, slotPositions[slot][0] + rowHeight / 2 - 1, slotPositions[slot][1] + rowHeight / 2 - 1, rowHeight - 3);
                card.drawSelected(g, slotPositions[slot][0] + rowHeight / 2 - 1, slotPositions[slot][1] + rowHeight / 2 - 1, rowHeight, 1);
            }
            // The selected slot gets a two pixel white outline.
            if(spacing == slot){
                g.setColor(0xffffffff);
                g.drawRect(slotPositions[slot][0], slotPositions[slot][1], rowHeight - 4, rowHeight - 4);
                g.drawRect(slotPositions[slot][0] + 1, slotPositions[slot][1] + 1, rowHeight - 6, rowHeight - 6);
            }
        }

        y += 50;
        owner.drawAnimated(g, centerX, y, 0, true);
        GameCanvas.clipToScreen(g);
        if(items != null){
            for(int n = 0; n < items.size(); n++){
                Button button;
                (button = (Button)items.get(n)).update(g, button.anchorX, button.anchorY);
            }

        }
        // The item box is drawn after the base body so that it lies above the slots and buttons.
        super.drawBody(g);
        if(previewShown && previewEntry != null)
            BasePanel.drawItemBox(g, previewEntry, null, (byte)0, previewX, previewY, previewEntry.panelWidth, previewEntry.panelHeight, false);
    }

    public final void onShow(){
        // spacing must be a valid slot while a preview entry waits, because its position is read
        // from slotPositions.
        if(previewEntry != null){
            if(!previewShown){
                // show the item box after the selection has rested for a while
                if(++hoverTicks >= 10){
                    previewShown = true;
                    placePreview(this, previewEntry, slotPositions[spacing][0] + rowHeight / 2, slotPositions[spacing][1] + rowHeight);
                }
            }
        }
        super.onShow();
    }

    public final void handleKeyButtons(){
        boolean moved = false;
        int previous = spacing;
        // The first directional press with nothing selected lands on slot 0, and the move checks
        // below then run from there.
        if(spacing == -1 && (GameCanvas.isActionGroupHeld(0) || GameCanvas.isActionGroupHeld(2) ||
                GameCanvas.isActionGroupHeld(1) || GameCanvas.isActionGroupHeld(3))){
            spacing = 0;
            GameCanvas.resetKeys();
            moved = true;
        }
        // Groups 0 and 2 step one slot down or up the index. Groups 1 and 3 move a row by two, and
        // are ignored when that would leave the grid.
        if(GameCanvas.isActionGroupHeld(0)){
            spacing--;
            GameCanvas.releaseActionGroup(0);
            moved = true;
        } else if(GameCanvas.isActionGroupHeld(2)){
            spacing++;
            GameCanvas.releaseActionGroup(2);
            moved = true;
        } else if(GameCanvas.isActionGroupHeld(1)){
            if(spacing >= 2)
                spacing -= 2;
            GameCanvas.releaseActionGroup(1);
            moved = true;
        } else
        if(GameCanvas.isActionGroupHeld(3)){
            if(spacing < ItemBar.slotCount - 2)
                spacing += 2;
            GameCanvas.releaseActionGroup(3);
            moved = true;
        }
        if(moved){
            Card card;
            // slots 8 and 9 are skipped to the other one when empty
            if(spacing == 8){
                card = (Card)owner.stats.get(String.valueOf(spacing));
                if(card == null){
                    card = (Card)owner.stats.get("9");
                    if(card == null){
                        // When neither slot 8 nor slot 9 holds a card, the selection reverts and
                        // the method returns before super.handleKeyButtons runs.
                        spacing = previous;
                        return;
                    }
                    spacing = 9;
                }
            } else
            if(spacing == 9){
                card = (Card)owner.stats.get(String.valueOf(spacing));
                if(card == null){
                    card = (Card)owner.stats.get("8");
                    if(card == null){
                        spacing = previous;
                        return;
                    }
                    spacing = 8;
                }
            }
            // A changed slot hides the box and points the preview at the new card. Stepping left
            // from slot 0, or right past the last slot, clears the selection.
            if(spacing >= 0 && spacing < ItemBar.slotCount){
                if(previous != spacing){
                    previewShown = false;
                    previewEntry = (Card)owner.stats.get(String.valueOf(spacing));
                }
            } else{
                spacing = -1;
                previewShown = false;
                previewEntry = null;
            }
        }
        super.handleKeyButtons();
    }

    public final void handleClick(){
        // Buttons get input before the slot hit tests.
        if(items != null){
            for(int i = 0; i < items.size(); i++){
                Button button;
                (button = (Button)items.get(i)).handleInput();
            }

        }
        if(GameCanvas.tapped){
            boolean missed = true;
            for(int j = 0; j < ItemBar.slotCount; j++){
                // An empty slot 8 or 9 of the shown character is skipped.
                if((j == 8 || j == 9) && owner.stats.get(String.valueOf(j)) == null){
                    continue;
                }
                // The hit box starts two pixels above and left of the slot origin and spans
                // rowHeight in each direction.
                if(GameCanvas.wasReleasedIn(slotPositions[j][0] - 2, slotPositions[j][1] - 2, rowHeight, rowHeight)){
                    missed = false;
                    if(j != spacing){
                        spacing = j;
                        previewEntry = (Card)owner.stats.get(String.valueOf(spacing));
                        previewShown = false;
                    }
                    // The tap flag is cleared once a slot takes the tap; a tap that hits no slot
                    // clears the selection and preview.
                    GameCanvas.tapped = false;
                    break;
                }
            }

            if(missed){
                previewEntry = null;
                previewShown = false;
                spacing = -1;
            }
        }
        super.handleClick();
    }

    public static void clears(){
        selected = null;
    }

    // keeps the item box inside the screen
    private static void placePreview(PotionMenu menu, Card card, int anchorX, int anchorY){
        // A 100 by 40 box is assumed when there is no card.
        int width = 100;
        int height = 40;
        if(card != null){
            width = card.panelWidth;
            height = card.panelHeight;
        }
        // The box is centred on the anchor, then clamped to 8 pixel margins. An anchor of 220 on a
        // 240 wide screen gives 170; its right edge 270 passes 232, so x becomes 132. The bottom
        // limit also leaves room for fieldHeight.
        menu.previewX = anchorX - width / 2;
        if(menu.previewX + width > GameConfig.screenWidth - 8)
            menu.previewX = (GameConfig.screenWidth - width) - 8;
        if(menu.previewX < 8)
            menu.previewX = 8;
        menu.previewY = anchorY;
        if(menu.previewY + height > (GameConfig.screenHeight - GameCanvas.fieldHeight) - 8)
            menu.previewY = ((GameConfig.screenHeight - GameCanvas.fieldHeight) - height) - 8;
        if(menu.previewY < 8)
            menu.previewY = 8;
    }

    private Actor owner;
    private Button potionEntry;
    private int listWidth;
    private int[][] slotPositions;
    private Card previewEntry;
    private int previewX;
    private int previewY;
    private boolean previewShown;
    private int hoverTicks;
    /**
     * The buff whose removal the menu offers, shared by every instance and cleared on close.
     */
    public static Buff selected;

    public static void cinitclone(){
        selected = null;
    }

    static{
        Static.regClass(46);
        cinitclone();
    }
}
