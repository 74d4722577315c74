/*
 * Handles the text input dialog's commands. It marks the dialog closed and, on OK, passes the
 * entered text to the owner. It then completes the flow that was waiting: name entry, a battle
 * with a pending action, or an auto battle with a pending step, checked in that order. At the end
 * it puts the full-screen game canvas back on the display.
 */
package com.dorverio.onepiece3;

import app.game.BattleScene;
import app.game.GameCanvas;
import app.game.NameInputScreen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

/**
 * Handles the OK and Cancel commands of the text input form.
 */
public final class MenuCommandListener implements CommandListener {
	
	private TextField owner;

	MenuCommandListener(TextField ss) {
		this.owner = ss;
	}

	public final void commandAction(Command cmd, Displayable d) {
		
			// The dialog state is cleared for any command before its label is checked.
			TextField.dialogOpen = false;
		TextField.setOpen(owner,false);
				
			// Commands are matched by label text, so any other label only restores the display.
			if(cmd.getLabel().equals("OK")){
					owner.handleInput(owner.cursor.getString());
					if(NameInputScreen.editing){
						// An empty name is not submitted, but editing still ends.
						if(NameInputScreen.getInstance().nameField.getText().length()>0)
							NameInputScreen.getInstance().submitName();
						NameInputScreen.editing = false;
					}else{
						if (GameCanvas.currentScreen == GameCanvas.battle)
						{
							if(GameCanvas.battle.controller.pending != null){
								GameCanvas.battle.controller.queueAction(BattleScene.player.pendingActions);
							}
						}else {
							if(GameCanvas.autoBattle != null){
								if (GameCanvas.currentScreen == GameCanvas.autoBattle)
								{
									if(GameCanvas.autoBattle.controller.pending != null){
										GameCanvas.autoBattle.controller.advance();
									}
								}
							}
						}
					}
					
			}
			if(cmd.getLabel().equals("Cancel")){
				NameInputScreen.editing = false;
			}
		// Runs for every command, so the game canvas always returns afterwards.
		Display.getDisplay(GameMidlet.instance).setCurrent(GameMidlet.gameLoop);
		((Canvas)GameMidlet.gameLoop).setFullScreenMode(true);
		System.gc();
	}
}
