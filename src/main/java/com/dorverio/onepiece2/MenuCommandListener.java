package com.dorverio.onepiece2;

import game.BattleScene;
import game.ChatScreen;
import game.GameState;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import lib.Canvas;
import lib.Display;

//A listener class for the OK/Cancel commands of the text input form
public final class MenuCommandListener implements CommandListener {
	private BagScreen owner;
	MenuCommandListener(BagScreen owner) {
		this.owner = owner;
	}
	public final void commandAction(Command command, Displayable d) {
				// The input form is marked closed before the command is handled, so each branch
				// runs with the form already shut.
				BagScreen.inputOpen = false;
				BagScreen.setOpen(owner,false);
				if (command.getLabel().equals("OK")) {
					owner.setText(owner.textBox.getString());
					// Only one target gets the text: the open chat panel first, then the server
					// select stage, then the hint panel when it is the current stage.
					if (ChatScreen.panelOpen) {
						// An empty chat line is not sent, but the panel is still closed.
						if (ChatScreen.getInstance().textInput.getText().length() > 0)
							ChatScreen.getInstance().submitChat();
						ChatScreen.panelOpen = false;
					} else if (GameState.stage == GameState.serverSelect) {
						if (GameState.serverSelect.textField.target != null)
							GameState.serverSelect.textField.apply(BattleScene.current.value);
					} else if(GameState.hintPanel != null) {
						if (GameState.stage == GameState.hintPanel) {
							if (GameState.hintPanel.textField.target != null)
								GameState.hintPanel.textField.commit();
						}
					}
				}
				if (command.getLabel().equals("Cancel"))
					ChatScreen.panelOpen = false;

				// Both OK and Cancel return to the full-screen game canvas.
				Display.getDisplay(GameMidlet.instance).setCurrent(GameMidlet.appCanvas);
				((Canvas)GameMidlet.appCanvas).setFullScreenMode(true);
				System.gc();
	}
}
