/*
 * Shows a popup with one message's details and a set of action buttons, then carries out whichever
 * action a button reports. The constructor chooses the buttons by whether the message's name
 * matches the hero's name and by Player.rank, and sizes the popup to fit. handleAction maps each
 * action number to a packet send, a nested menu, a confirmation dialog or a screen change. Several
 * actions open dialogs whose buttons call back into handleAction with another number, so those
 * commands take two steps. update drives the open and close animation and, under touch control,
 * moves focus between buttons and activates them.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.ObjectList;
import com.dorverio.onepiece.Screen;
import com.dorverio.onepiece.TextStyle;

public final class DetailScreen
    extends Popup
{
    private Message message;
    private int buttonWidth = 120;
    private MenuItem infoButton;
    private MenuItem repairButton;
    private MenuItem upgradeButton;
    private MenuItem sellButton;
    private MenuItem equipButton;
    private MenuItem unequipButton;
    private MenuItem dismissButton;
    private MenuItem trainButton;
    private MenuItem renameButton;
    private MenuItem reviveButton;
    private MenuItem reviveAltButton;
    private ChoiceDialog nameDialog;

    public DetailScreen(Message message)
    {
        this.message = message;
        // A null message ends the constructor here, leaving the buttons and size unset; drawPopup
        // checks for null before it draws any details.
        if (message == null)
            return;
        items.clear();
        okButton = new MenuItem(Strings.backLabel, 1, this);

        // For another name, the buttons for actions 5 to 8 and 10 are built but not added to the
        // popup; case 2 gathers them into a nested menu. Only actions 4 and 2 go straight into the
        // popup.
        if (message.name.compareTo(BattleScreen.hero.name) != 0) {
            infoButton = new MenuItem(Strings.moreLabel, 2, this);
            repairButton = new MenuItem(Strings.deleteLabel, 10, this);
            upgradeButton = new MenuItem(Strings.upgradeLabel, 4, this);
            sellButton = new MenuItem(Strings.sellLabel, 5, this);
            dismissButton = new MenuItem(Strings.dismissLabel, 6, this);
            equipButton = new MenuItem(Strings.equipLabel, 7, this);
            unequipButton = new MenuItem(Strings.rareLabel, 8, this);
            items.add(upgradeButton);
            items.add(infoButton);
        }
        else {
            // For the hero's own entry the list depends on rank: rank 0 gets actions 14 and 15,
            // rank 1 gets 14, 11 and 15, and any other rank gets only 11. Every rank then gets
            // action 12.
            if (Player.rank == 0) {
                items.add(reviveAltButton = new MenuItem(Strings.trainLabel, 14, this));
                items.add(reviveButton = new MenuItem(Strings.closeLabel, 15, this));
            }
            else {
                if (Player.rank == 1) {
                    items.add(reviveAltButton = new MenuItem(Strings.trainLabel, 14, this));
                    items.add(trainButton = new MenuItem(Strings.releaseLabel, 11, this));
                    items.add(reviveButton = new MenuItem(Strings.closeLabel, 15, this));
                }
                else
                    items.add(trainButton = new MenuItem(Strings.releaseLabel, 11, this));
            }
            items.add(renameButton = new MenuItem(Strings.statsLabel, 12, this));
        }
        // Without pointer events the back button is an ordinary list row, so it is added before
        // layout and given a slot.
        if (!GameState.hasPointerEvents)
            items.add(okButton);
        width = 160;
        height = 120;
        // Extra height is one item row plus 10. Rank 0 or 1 gets it whatever the name; other ranks
        // get it only when the back button takes a row. Rank 2 with pointer events stays at 120.
        if (Player.rank == 1 || Player.rank == 0)
            height += GameState.itemHeight + 10;
        else if (!GameState.hasPointerEvents)
            height += GameState.itemHeight + 10;
        posX = Screen.screenWidth - width / 2;
        posY = Screen.screenHeight - height / 2;
        rowHeight = 27;
        layoutButtons(10, false);

        // With pointer events the back button is added after layoutButtons, so layout does not
        // place it. Its anchor is set by hand, half an item row above posY.
        if (GameState.hasPointerEvents) {
            items.add(okButton);
            okButton.setAnchorLabel(Screen.screenWidth + (width - 50) / 2, posY - GameState.itemHeight / 2, MenuPanel.headerFont, "");
        }
        lowerLeftButton = okButton;
    }

    public final void handleAction(int action, int param)
    {
        switch (action) {
        case 1:
            GameState.clearScreens();
            break;

        case 2:
            // The buttons added here exist only when the constructor took the other-name branch,
            // which is also the only branch that adds the action-2 button. Rank 0 or 1 also gets
            // actions 8 and 10.
            ObjectList dialogItems = new ObjectList();
            dialogItems.add(sellButton);
            dialogItems.add(dismissButton);
            dialogItems.add(equipButton);
            if (Player.rank == 0 || Player.rank == 1) {
                dialogItems.add(unequipButton);
                dialogItems.add(repairButton);
            }

            GameState.popupB.showMenu(dialogItems, 2, message.name);
            break;

        case 3:
            // The id is cast to short, so an id outside the short range wraps before it is sent.
            GamePacketSender.getInstance().sendTypedPayload((byte)1, message.name, (short)message.messageId, (byte)0);
            GameState.clearScreens();
            break;

        case 4:
            // Unlike actions 3, 9, 12 and 16, this send leaves the screens open.
            GamePacketSender.getInstance().sendTypedPayload((byte)2, message.name, (short)message.messageId, (byte)0);
            break;

        case 5:
            BattleScreen.sendMessage(message.name);
            break;

        case 6:
            BattleScreen.sendChat(message.name);
            break;

        case 7:
            GamePacketSender.getInstance().sendByteInt((byte)0, message.messageId);
            break;

        case 8:
            // Builds action-13 buttons with extra arguments 1, 2 and 10 for rank 0, or 2 and 10
            // for rank 1. Any other rank gets an empty menu.
            ObjectList renameItems = new ObjectList();
            if (Player.rank == 0) {
                MenuItem hpBtn = new MenuItem(Strings.hpLabel, 13, 1, this);
                MenuItem mpBtn = new MenuItem(Strings.mpLabel, 13, 2, this);
                MenuItem cureBtn = new MenuItem(Strings.cureLabel, 13, 10, this);
                renameItems.add(hpBtn);
                renameItems.add(mpBtn);
                renameItems.add(cureBtn);
            }
            if (Player.rank == 1) {
                MenuItem mpBtn = new MenuItem(Strings.mpLabel, 13, 2, this);
                MenuItem cureBtn = new MenuItem(Strings.cureLabel, 13, 10, this);
                renameItems.add(mpBtn);
                renameItems.add(cureBtn);
            }
            GameState.popupB.showMenu(renameItems, 2, message.name);
            break;

        case 9:
            GamePacketSender.getInstance().sendTypedPayload((byte)4, "", (short)message.messageId, (byte)0);
            GameState.clearScreens();
            break;

        case 10:
            // Actions 10 and 11 only ask for confirmation. The dialog's button carries action 3 or
            // 9, and that action does the send.
            GameState.showDialogWithButton(Strings.confirmPrefix + message.name + " " + Strings.confirmSuffix, new MenuItem(Strings.deleteLabel, 3, this), true);
            break;

        case 11:
            GameState.showDialogWithButton(Strings.confirmPrefix + Strings.confirmSuffix, new MenuItem(Strings.releaseLabel, 9, this), true);
            break;

        case 12:
            GamePacketSender.getInstance().sendTypedPayload((byte)15, "", 0, (byte)0);
            GameState.clearScreens();
            break;

        case 13:
            // param goes out as the final byte; for the buttons built in case 8 it is their extra
            // argument of 1, 2 or 10.
            GamePacketSender.getInstance().sendTypedPayload((byte)3, message.name, (short)message.messageId, (byte)param);
            break;

        case 14:
            GameState.clearScreens();
            GameState.subMenu = new ItemSelectScreen(MenuPanel.originX, (byte)0);
            ObjectList skills = new ObjectList();
            GameState.subMenu.highlighted = true;

            GameState.skillBar = new ItemActionPanel(Strings.trainLabel, Player.effectList, (byte)4, MenuPanel.originX);
            GameState.skillBar.initButtons();
            skills.add(GameState.skillBar);
            GameState.subMenu.setItems(skills);
            // selectedIndex is set between the two setItems calls, before state and syncSelected
            // are applied.
            GameState.subMenu.selectedIndex = 0;
            GameState.subMenu.setItems(GameState.friendPanel);
            GameState.subMenu.state = 1;
            GameState.subMenu.syncSelected();
            break;

        case 15:
            // The dialog is built once and then reused. Later openings only blank its input field,
            // so its button keeps action 16.
            if (nameDialog == null) {
                nameDialog = new ChoiceDialog();
                MenuItem promptBtn = new MenuItem(Strings.promptText, 16, this);
                nameDialog.showMessage(Strings.promptMessage, promptBtn, false, Strings.closeLabel);
            }
            else
                nameDialog.inputField.setText("");
            GameState.setOverlayScreen(nameDialog);
            break;

        case 16:
            // Reads nameDialog, which is built only in action 15; that dialog's button is the one
            // that carries action 16.
            GamePacketSender.getInstance().sendTypedString((byte)1, nameDialog.inputField.getText());
            GameState.clearScreens();
            break;
        }
    }

    public final void drawPopup(Graphics2 g)
    {
        GameState.centerCanvasView(g);
        int iconY = posY + 4;
        int iconX = posX + inset * 3;

        // The frame extends 5 past each side and 32 above posY, and is sized from maxWidth rather
        // than width.
        int panelX = posX - 5;
        int panelY = posY - 32;
        int panelW = maxWidth + 10;
        int panelH = height + 44;
        drawPanelFrame(g, panelX, panelY, panelW, panelH, maxWidth + 10);

        // Centers the buttonWidth-wide title badge on the popup; with width 160 and buttonWidth
        // 120 it starts 20 right of posX.
        int badgeX = posX + width / 2 - buttonWidth / 2;
        int badgeY = posY - 20;

        g.setColor(0xFFF3B74E);
        g.fillRoundRect(badgeX, badgeY, buttonWidth, 16, 4, 4);
        GameHud.drawLargeText(g, Strings.title, posX + maxWidth / 2, posY - 18, 2, 6, 5);

		if (message != null)
		{
			// The name and kind lines sit 16 right of the sprite column, which is twice inset in
			// from iconX. The later lines step down by lineHeight from iconY, each raised one
			// pixel.
			int sprite_x = iconX + (inset << 1);
			int sprite_y = iconY + inset + 45;
			Actor.drawEquipmentParts(g, message.rewardA, message.rewardB, message.rewardC, sprite_x, sprite_y, 2);
			int text_x = iconX + (inset << 1) + 16;
			int text_y = iconY + inset / 2;
			GameHud.drawLargeText(g, message.name, text_x, text_y, 0, 0, 7);
			TextStyle.TextStyleC.drawText(g, Message.kindLabel(message.level), iconX + (inset << 1) + 16, iconY + GameState.lineHeight - 1, 0);
			TextStyle.TextStyleC.drawText(g, Strings.levelLabel + ": " + message.slot, iconX, iconY + (GameState.lineHeight << 1) - 1, 0);
			TextStyle.TextStyleC.drawText(g, Strings.expLabel + ": " + message.timestamp, iconX, iconY + GameState.lineHeight * 3 - 1, 0);
			TextStyle.TextStyleC.drawText(g, Strings.nextLabel + ": " + message.flags, iconX, iconY + (GameState.lineHeight<<2) - 1, 0);
			TextStyle.TextStyleC.drawText(g, Strings.statsLabel + ": " + message.counter + " " + Strings.unitLabel, iconX, iconY + GameState.lineHeight * 5 - 1, 0);
		}

        if (items != null)
            for (int i = 0; i < items.size(); i++) {
                MenuItem button = (MenuItem)items.get(i);
                button.render(g, button.anchorX, button.anchorY);
            }
    }

    public final void update()
    {
        // While closing, the popup only shrinks and reads no input.
        if (closing) {
            shrinkWidth();
            return;
        }
        growWidth();
        if (GameState.isTouchControlEnabled())
            updateButtons();
        updateItems();
    }

    public final void updateButtons()
    {
        // Slots 0 and 2 move focus back and forward with wrap-around. With 3 buttons, back from 0
        // goes to 2 and forward from 2 goes to 0. Each slot is released after it is read.
        if (GameState.isSkillSlotHeld(0)) {
            if (buttonIndex > 0)
                buttonIndex--;
            else
                buttonIndex = items.size() - 1;
            GameState.releaseSkillSlot(0);
        }
        else if (GameState.isSkillSlotHeld(2)) {
            if (buttonIndex < items.size() - 1)
                buttonIndex++;
            else
                buttonIndex = 0;
            GameState.releaseSkillSlot(2);
        }
        else if (GameState.keyHeld[5]) {
            // Key 5 is cleared before activation. The bounds check covers a focus left past the
            // end of the list.
            GameState.clearKeyHeldOne(5);
            if (items != null && buttonIndex < items.size()) {
                MenuItem button = (MenuItem)items.get(buttonIndex);
                button.activate();
            }
        }

        if (GameState.isTouchControlEnabled()) {
            // skip focus off buttons without a label
            if (buttonIndex >= 0 && buttonIndex < items.size()) {
                MenuItem item = (MenuItem)items.get(buttonIndex);
                if (item.label.length() == 0)
                    buttonIndex = 0;
            }
            // Only the focused button is marked hovered; a focus of -1 or one past the end leaves
            // none hovered.
            for (int i = 0; i < items.size(); i++) {
                MenuItem item = (MenuItem)items.get(i);
                if (i == buttonIndex)
                    item.hovered = true;
                else
                    item.hovered = false;
            }
        }
        updateInputState();
    }

    public final void updateItems()
    {
        super.updateItems();
        if (items != null)
            for (int i = 0; i < items.size(); i++) {
                MenuItem button = (MenuItem)items.get(i);
                button.update();
            }
    }
}
