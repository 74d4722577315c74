/*
 * Handles OK and Cancel from the text-entry dialog. It clears the shared input flags and, on OK,
 * copies the typed text into the owning Frame and submits it to the active chat view. It then
 * returns the display to the full-screen game canvas.
 */
package com.dorverio.onepiece;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import lib.Canvas;
import lib.Display;

import unnamed.BattleScreen;
import unnamed.ChatScreen;
import unnamed.PirateWarCanvas;

public final class DialogCommandListener implements CommandListener {
   private Frame owner;

   DialogCommandListener(Frame owner) {
      this.owner = owner;
   }

   /**
    * Labels are matched by exact text, so any other label skips both branches but still restores
    * the game canvas. Only one target receives the text: the ChatScreen overlay first, then the
    * chat window, then the friend panel.
    */
   public final void commandAction(Command command, Displayable displayable) {
      Frame.inputShowing = false;
      Frame.setEditing(this.owner, false);
      if(command.getLabel().equals("OK")) {
         this.owner.setInputText(this.owner.textBox.getString());
         if(ChatScreen.visible) {
            if(ChatScreen.getInstance().inputField.getText().length() > 0) {
               ChatScreen.getInstance().submit();
            }

            ChatScreen.visible = false;
         } else if(PirateWarCanvas.currentScreen == PirateWarCanvas.chatWindow) {
            if(PirateWarCanvas.chatWindow.chatButton.target != null) {
               PirateWarCanvas.chatWindow.chatButton.submitWith(BattleScreen.hero.effects);
            }
         } else if(PirateWarCanvas.friendPanel != null && PirateWarCanvas.currentScreen == PirateWarCanvas.friendPanel && PirateWarCanvas.friendPanel.chatButton.target != null) {
            PirateWarCanvas.friendPanel.chatButton.submit();
         }
      }

      if(command.getLabel().equals("Cancel")) {
         ChatScreen.visible = false;
      }

      Display.getDisplay(GameMidlet.instance).setCurrent(GameMidlet.gameLoop);
      ((Canvas)GameMidlet.gameLoop).setFullScreenMode(true);
      System.gc();
   }
}
