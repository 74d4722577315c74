package com.dorverio.onepiece2;

import game.BattleScene;
import game.ChatInputPanel;
import game.GameState;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

//A listener class for the OK/Cancel commands of the text input form
public final class MenuCommandListener implements CommandListener {
	private TextField owner;
	MenuCommandListener(TextField owner) {
		this.owner = owner;
	}
	public final void commandAction(Command command, Displayable d) {
				// The input form is marked closed before the command is handled, so each branch
				// runs with the form already shut.
				TextField.inputOpen = false;
				TextField.setOpen(owner,false);
				if (command.getLabel().equals("OK")) {
					owner.setText(owner.textBox.getString());
					// Only one target gets the text: the open chat panel first, then the chat
					// menu stage, then the crew panel when it is the current stage.
					if (ChatInputPanel.panelOpen) {
						// An empty chat line is not sent, but the panel is still closed.
						if (ChatInputPanel.getInstance().textInput.getText().length() > 0)
							ChatInputPanel.getInstance().submitChat();
						ChatInputPanel.panelOpen = false;
					} else if (GameState.stage == GameState.chatMenu) {
						if (GameState.chatMenu.selectedItem.anchor != null)
							GameState.chatMenu.selectedItem.submitInput(BattleScene.hero.displayName);
					} else if(GameState.itemPanel != null) {
						if (GameState.stage == GameState.itemPanel) {
							if (GameState.itemPanel.selectedItem.anchor != null)
								GameState.itemPanel.selectedItem.submitCommand();
						}
					}
				}
				if (command.getLabel().equals("Cancel"))
					ChatInputPanel.panelOpen = false;

				// Both OK and Cancel return to the full-screen game canvas, with the keys pressed
				// for the chat line or this box (the fire that opened it) cleared, as the chat
				// line's own Close does, so they do not act on the world.
				GameState.resetInput();
				Display.getDisplay(GameMidlet.instance).setCurrent(GameMidlet.appCanvas);
				((Canvas)GameMidlet.appCanvas).setFullScreenMode(true);
				System.gc();
	}
}
