/*
 * Handles the commands of a text entry screen owned by a TextField. On OK it copies the typed text
 * back and passes it to whichever game screen is waiting, and then returns the display to the
 * full-screen game canvas.
 */
package com.dorverio.onepiece4;

import game2.ChatPanel;
import game2.GameCanvas;
import game2.WorldScene;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import lib.Display;

public final class InputCommandListener implements CommandListener {
    private TextField owner;

    InputCommandListener(TextField owner) {
        this.owner = owner;
    }

    public final void commandAction(Command cmd, Displayable displayable) {
        TextField.inputShowing = false;
        TextField.setInputMode(this.owner, false);
        // Commands are told apart only by their label text; routing tries the open chat panel
        // first, then the play screen, then a popup that is the current screen.
        if (cmd.getLabel().equals("OK")) {
            this.owner.setInputText(this.owner.textBox.getString());
            if (ChatPanel.isOpen) {
                // An empty chat line is not submitted, but the panel closes either way.
                if (ChatPanel.getInstance().textField.getText().length() > 0) {
                    ChatPanel.getInstance().submit();
                }
                ChatPanel.isOpen = false;
            } else if (GameCanvas.screen == GameCanvas.playScreen) {
                if (GameCanvas.playScreen.panel.selection != null) {
                    GameCanvas.playScreen.panel.handleInput(WorldScene.gameState.actions);
                }
            } else if (GameCanvas.popupScreen != null) {
                if (GameCanvas.screen == GameCanvas.popupScreen && GameCanvas.popupScreen.panel.selection != null) {
                    GameCanvas.popupScreen.panel.confirm();
                }
            }
        }

        if (cmd.getLabel().equals("Cancel")) {
            ChatPanel.isOpen = false;
        }
        // Every command, whatever its label, ends by showing the game canvas again in full-screen
        // mode.
        lib.Display.getDisplay(GameMidlet.instance).setCurrent(GameMidlet.gameLoop);
        GameMidlet.gameLoop.setFullScreenMode(true);
        System.gc();
    }
}
