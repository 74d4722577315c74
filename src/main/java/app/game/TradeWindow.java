/*
 * Modal panel that shows a wrapped message and a column of ingredient slots feeding one result
 * slot. The player can set an amount and confirm, and after that a transfer animation plays before
 * a follow-up button is offered. open lays out the slots and buttons, and setFirstSlot stores the
 * result item, scales ingredient counts and starts the animation. update advances the animation
 * and then swaps the controls. Buttons call back into onCommand with command numbers 0 to 4.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.FontLoader;
import com.dorverio.onepiece3.ObjectList;
import com.dorverio.onepiece3.Screen;
import com.dorverio.onepiece3.SpriteImage;

public final class TradeWindow extends Scene {

   /**
    * Index 0 is the result slot and indices from 1 up are ingredients, matched one-to-one with
    * slotPositions.
    */
   private Item[] slots;
   private int slotGap;
   private int[][] slotPositions;
   private ChoiceDialog inputField;
   private ObjectList controls;
   private ObjectList effects = new ObjectList();
   private TextSprite backButton;
   private TextSprite nextButton;
   private TextSprite doneButton;
   private TextSprite extraButton;
   private int panelWidth;
   private int slotSize;
   private int panelHeight;
   private int panelX;
   private int panelY;
   private int selectedIndex;
   private String[] lines;
   /**
    * Multiplier applied to every slot count when drawn and sent with the confirm request. It is
    * reset to 1 by open and during the animation.
    */
   private short amount = 1;
   public static TradeWindow instance;
   /**
    * 0 is the idle panel, 1 is animating after setFirstSlot, and 2 means finished, with the result
    * controls shown. Input is ignored in state 1.
    */
   private int state = 0;
   private int frameCounter = 0;
   /**
    * Frame at which the animation ends. Zero means the transfer effects have not been launched
    * yet.
    */
   private int animEnd = 0;


   static {
      Static.regClass(28);
      cinitclone();
   }

   public final void open(String message, Item[] items) {
      // A null or empty item array changes nothing and leaves any earlier layout in place.
      if(items != null && items.length != 0) {
         this.slots = items;
         this.controls = new ObjectList();
         this.doneButton = new TextSprite(Strings.amountButtonText, 3, this);
         this.controls.add(this.doneButton);
         this.nextButton = new TextSprite(Strings.confirmText, 1, this);
         this.controls.add(this.nextButton);
         this.backButton = new TextSprite(Strings.backText, 0, this);
         this.controls.add(this.backButton);
         // The result button is created here but only joins controls once the animation finishes.
         this.extraButton = new TextSprite(Strings.resultButtonText, 4, this);
         this.panelWidth = Screen.screenWidth;
         // Panel width is clamped to 190..210, and slots shrink from 28 to 20 pixels whenever the
         // width is below 210.
         if(this.panelWidth > 210) {
            this.panelWidth = 210;
         }

         if(this.panelWidth < 190) {
            this.panelWidth = 190;
         }

         this.slotGap = 40;
         this.slotSize = 28;
         if(this.panelWidth < 210) {
            this.slotSize = 20;
         }

         this.lines = FontLoader.textRenderer.wrapText(message, this.panelWidth - 20);
         // Height covers the message lines plus a title line, one gap per ingredient, a button row
         // and 40 pixels of margin. For example, 2 lines, 3 items, lineHeight 14 and button height
         // 20 give 42 + 80 + 20 + 40 = 182.
         this.panelHeight = (this.lines.length + 1) * GameCanvas.lineHeight + (items.length - 1) * this.slotGap + TextSprite.defaultHeight + 40;
         if(GameCanvas.hasTouchSupport()) {
            this.panelHeight += TextSprite.defaultHeight;
         }

         this.panelX = Screen.halfWidth - this.panelWidth / 2;
         this.panelY = Screen.halfHeight - this.panelHeight / 2 - 5;
         int centerX = this.panelX + this.panelWidth / 2;
         int slotTop = this.panelY + (this.lines.length + 1) * GameCanvas.lineHeight + 15;
         this.slotPositions = ChaseController.createIntPairs(items.length, 2);
         // the result slot sits on the right, the ingredient slots stack on the left
         this.slotPositions[0][0] = centerX + this.panelWidth / 4 - this.slotSize / 2;
         // The result slot is centred on the ingredient column. With three items it sits 40 pixels
         // below slotTop, level with the midpoint of the ingredients at 20 and 60.
         this.slotPositions[0][1] = slotTop + (items.length - 1) * this.slotGap / 2;

         for(int i = 1; i < items.length; ++i) {
            this.slotPositions[i][0] = centerX - this.panelWidth / 4 - this.slotSize / 2;
            this.slotPositions[i][1] = slotTop + (i - 1) * this.slotGap + this.slotGap / 2;
         }

         this.selectedIndex = 0;
         if(!GameCanvas.hasTouchSupport()) {
            this.doneButton.setup(this.panelX + this.panelWidth / 2 - TextSprite.defaultWidth / 2 - 10, this.panelY + this.panelHeight - TextSprite.defaultHeight / 2 - 5, null, this.doneButton.label);
            this.nextButton.setup(this.panelX + this.panelWidth / 2 + TextSprite.defaultWidth / 2 + 10, this.panelY + this.panelHeight - TextSprite.defaultHeight / 2 - 5, null, this.nextButton.label);
            this.backButton.setup(this.panelX + this.panelWidth - 10, this.panelY + 20, MenuPanel.primaryMenu, "");
         } else {
            // On touch devices the button row moves up one button height to make room for the back
            // button centred beneath it, and back takes focus.
            this.doneButton.setup(this.panelX + this.panelWidth / 2 - TextSprite.defaultWidth / 2 - 10, this.panelY + this.panelHeight - TextSprite.defaultHeight / 2 - 10 - TextSprite.defaultHeight, null, this.doneButton.label);
            this.doneButton.hovered = true;
            this.nextButton.setup(this.panelX + this.panelWidth / 2 + TextSprite.defaultWidth / 2 + 10, this.panelY + this.panelHeight - TextSprite.defaultHeight / 2 - 10 - TextSprite.defaultHeight, null, this.nextButton.label);
            this.backButton.setup(this.panelX + this.panelWidth / 2, this.panelY + this.panelHeight + TextSprite.defaultHeight / 2 - 10 - TextSprite.defaultHeight, null, this.backButton.label);
            this.doneButton.hovered = true;
            this.focusButton = this.backButton;
         }

         this.state = 0;
         this.amount = 1;
      }
   }

   /**
    * Counts are multiplied in place. Mode 0 scales each ingredient by the result's count, and any
    * other mode scales it by the current amount; products are truncated to short. Marking the
    * result selectable hides it in paint until update clears the flag. State becomes 1 even when
    * there are no slots.
    */
   public final void setFirstSlot(Item item, byte mode) {
      if(this.slots != null && this.slots.length > 0) {
         this.slots[0] = item;
         this.slots[0].selectable = true;

         for(int i = 1; i < this.slots.length; ++i) {
            if(mode == 0) {
               this.slots[i].count = (short)(this.slots[i].count * this.slots[0].count);
            } else {
               this.slots[i].count = (short)(this.slots[i].count * this.amount);
            }
         }
      }

      this.state = 1;
   }

   public final void onCommand(int command, int arg) {
      switch(command) {
      // Back reopens the parent screen with its own parent, or returns to the menu scene when
      // there is no parent.
      case 0:
         if(this.parentScreen != null) {
            this.parentScreen.open(this.parentScreen.parentScreen);
         } else {
            GameCanvas.menuScene.enter();
         }

         return;
      case 1:
         // Confirm rejects a zero or negative amount. Otherwise it shows a waiting notice and
         // sends the result item's id, kind and the amount; the state is not changed here.
         if(this.amount <= 0) {
            GameCanvas.showNotice(Strings.invalidAmountText);
            return;
         }

         GameCanvas.clearPopups();
         GameCanvas.showNotice(Strings.waitingText, true);
         ServerPacketSender.getInstance().sendTwoBytesShortsMixed((byte)1, (byte)1, this.slots[0].itemId, this.slots[0].kind, this.amount);
         return;
      case 2:
         if(this.slots[0] == null) {
            return;
         }

         short newAmount = 0;

         short parsed;
         try {
            // Unparseable text gives 1, as does any value below 1, so "0" or "-3" give 1 and "12"
            // gives 12. The int is cast to short before the check, so 40000 becomes negative and
            // also gives 1.
            parsed = (short)Integer.parseInt(this.inputField.textBox.getText());
            newAmount = parsed > 0?parsed:1;
         } catch (Exception e) {
            newAmount = 1;
         }

         this.amount = newAmount;
         GameCanvas.clearPopups();
         return;
      case 3:
         // Opens the amount dialog, whose OK button fires command 2 back to this window. Making it
         // the current popup stops update from routing input here while it is open.
         this.inputField = GameCanvas.openChoiceDialog(Strings.amountDialogTitle, new TextSprite(Strings.okText, 2, 0, this), true, Strings.tradeTitleText);
         GameCanvas.currentPopup = this.inputField;
         return;
      case 4:
         GameCanvas.clearPopups();
         // Follow-up request with the item fields zeroed.
         ServerPacketSender.getInstance().sendTwoBytesShortsMixed((byte)1, (byte)4, (short)0, (byte)0, (short)0);
         return;
      default:
         super.onCommand(command, arg);
      }
   }

   public final void paint(Canvas2 canvas) {
      // The parent is painted first so the panel appears on top of it.
      if(this.parentScreen != null) {
         this.parentScreen.paint(canvas);
      }

      GameCanvas.drawOverlay(canvas);
      int y = this.panelY;
      Painter2.drawScrollBar(canvas, Screen.halfWidth - this.panelWidth / 2, y, this.panelWidth, this.panelHeight);
      BattleHud.drawMenu(canvas, -BattleHud.menuX + 8, -BattleHud.menuY + 3);
      canvas.setClip(Screen.halfWidth - this.panelWidth / 2, 0, this.panelWidth, Screen.screenHeight);
      y += 12;
      canvas.setColor(-2573687);
      canvas.fillRoundRect(this.panelX + 10, y, this.panelWidth - 20, 16, 4, 4);
      y += 3;
      FontLoader.titleFont.drawString(canvas, Strings.tradeTitleText, this.panelX + this.panelWidth / 2, y, 2);
      y += GameCanvas.lineHeight;

      for(int i = 0; i < this.lines.length; ++i) {
         FontLoader.textRenderer.drawString(canvas, this.lines[i], Screen.screenWidth / 2, y + 10, 2);
         y += GameCanvas.lineHeight;
      }

      // The arrow between ingredients and result is shown only before the transfer starts.
      if(this.state == 0) {
         // the arrow image is loaded on first use and drawn from the next frame on
         if(Painter2.sprite09 == null) {
            Painter2.sprite09 = SpriteImage.loadScaled("/interface/muiten.png");
         } else {
            canvas.drawImage(Painter2.sprite09, this.panelX + this.panelWidth / 2, this.slotPositions[0][1] + this.slotSize / 2, 3);
         }
      }

      int index;
      for(index = 0; index < this.slotPositions.length; ++index) {
         Painter2.drawSlotBox(canvas, this.slotPositions[index][0], this.slotPositions[index][1], this.slotSize, this.slotSize, (byte)1, 3);
         // Selectable slots are skipped. This hides ingredients once their transfer effect is
         // launched and hides the result until it lands.
         if(this.slots[index] != null && !this.slots[index].selectable) {
            this.slots[index].drawIcon(canvas, this.slotPositions[index][0] + this.slotSize / 2, this.slotPositions[index][1] + this.slotSize / 2, this.slotSize - 1);
            // Shown count is the stored count times amount, truncated to short.
            this.slots[index].drawFull(canvas, this.slotPositions[index][0] + this.slotSize / 2, this.slotPositions[index][1] + this.slotSize / 2, this.slotSize, 0, this.slots[index].iconIndex, (short)(this.slots[index].count * this.amount));
         }
      }

      if(this.controls != null) {
         for(index = 0; index < this.controls.size(); ++index) {
            TextSprite button;
            (button = (TextSprite)this.controls.get(index)).render(canvas, button.posX, button.posY);
         }
      }

      GameCanvas.drawOverlay(canvas);

      for(index = 0; index < this.effects.size(); ++index) {
         Actor2 effect;
         // Only effects with a non-negative tint are drawn, though all of them keep ticking in
         // update.
         if((effect = (Actor2)this.effects.get(index)).tint >= 0) {
            effect.render(canvas);
         }
      }

   }

   public final void update() {
      if(this.parentScreen != null) {
         this.parentScreen.update();
      }

      // Input is handled only while no popup is open, so the amount dialog receives the keys
      // instead.
      if(GameCanvas.currentPopup == null) {
         this.handleInput();
         this.resetControls();
      }

      TradeWindow self;
      // The first phase waits until frameCounter reaches a multiple of 10, so it fires on frame
      // 10. It then launches one effect from each ingredient to the result, hides the ingredients
      // and sets animEnd, which makes this branch run only once. With panelWidth 210, animEnd = 10
      // + 11 + 13 = 34.
      if((self = this).state == 1) {
         ++self.frameCounter;
         if(self.animEnd == 0) {
            self.controls.clear();
            self.amount = 1;
            if(self.frameCounter % 10 == 0) {
               for(int i = 1; i < self.slotPositions.length; ++i) {
                  self.effects.add(BattleScene.createEffect((short)78, 0, self.slotPositions[i][0] + self.slotSize / 2, self.slotPositions[i][1] + self.slotSize / 2, self.slotPositions[0][0] + self.slotSize / 2, self.slotPositions[0][1] + self.slotSize / 2));
                  self.slots[i].selectable = true;
               }

               self.animEnd = self.frameCounter + 11 + self.panelWidth / 2 / 8;
            }
         } else if(self.frameCounter >= self.animEnd) {
            // An impact effect at the result slot ends the animation: the result is revealed and
            // the controls become the result and back buttons.
            self.effects.add(BattleScene.createEffect((short)53, 0, self.slotPositions[0][0] + self.slotSize / 2, self.slotPositions[0][1] + self.slotSize / 2, self.slotPositions[0][0] + self.slotSize / 2, self.slotPositions[0][1] + self.slotSize / 2));
            self.state = 2;
            self.frameCounter = 0;
            self.animEnd = 0;
            self.amount = 1;
            if(self.slots != null && self.slots.length > 0) {
               self.slots[0].selectable = false;
            }

            self.controls.clear();
            self.controls.add(self.extraButton);
            self.controls.add(self.backButton);
            self.selectedIndex = 0;
            if(!GameCanvas.hasTouchSupport()) {
               self.extraButton.setup(self.panelX + self.panelWidth / 2, self.panelY + self.panelHeight - TextSprite.defaultHeight / 2 - 5, null, self.extraButton.label);
            } else {
               self.extraButton.setup(self.panelX + self.panelWidth / 2 - TextSprite.defaultWidth / 2 - 10, self.panelY + self.panelHeight - 10 - TextSprite.defaultHeight, null, self.extraButton.label);
               self.extraButton.hovered = true;
               self.backButton.setup(self.panelX + self.panelWidth / 2 + TextSprite.defaultWidth / 2 + 10, self.panelY + self.panelHeight - 10 - TextSprite.defaultHeight, null, self.backButton.label);
            }
         }
      }

      // A dead effect is removed mid-loop, and the index steps back so the following effect is not
      // skipped.
      for(int i = 0; i < this.effects.size(); ++i) {
         Actor2 effect;
         (effect = (Actor2)this.effects.get(i)).tick();
         if(effect.dead) {
            this.effects.remove(effect);
            --i;
         }
      }

   }

   public final void handleInput() {
      TextSprite button;
      if(this.state == 1) {
         return;
      } else {
         if(this.controls != null) {
            int count = this.controls.size();
            // Left and right key pairs move the selection only on touch devices. The index passes
            // through clampOrWrap bounded by the last control.
            if(GameCanvas.hasTouchSupport() && count > 0) {
               int previous = this.selectedIndex;
               if(GameCanvas.isKeyPairPressed(0)) {
                  --this.selectedIndex;
                  GameCanvas.clearKeyPair(0);
               } else if(GameCanvas.isKeyPairPressed(2)) {
                  ++this.selectedIndex;
                  GameCanvas.clearKeyPair(2);
               }

               this.selectedIndex = Painter2.clampOrWrap(this.selectedIndex, count - 1, false);
               // A control with an empty label cannot stay selected, and landing on one resets the
               // selection to 0.
               if((button = (TextSprite)this.controls.get(this.selectedIndex)).label.length() == 0) {
                  this.selectedIndex = 0;
               }

               // Hover flags are rewritten only when the selection actually changed.
               if(previous != this.selectedIndex && GameCanvas.hasTouchSupport()) {
                  for(int i = 0; i < count; ++i) {
                     button = (TextSprite)this.controls.get(i);
                     if(i == this.selectedIndex) {
                        button.hovered = true;
                     } else {
                        button.hovered = false;
                     }
                  }
               }
            }
         }

         if(GameCanvas.keyPressed[5]) {
            GameCanvas.clearKeyState(5);
            // The bounds check matters because state 2 shrinks controls to two entries while
            // selectedIndex is reset only then.
            if(this.controls != null && this.selectedIndex < this.controls.size()) {
               ((TextSprite)this.controls.get(this.selectedIndex)).fire();
            }
         }

         this.updateBase();
      }
   }

   /**
    * Lets each control run its own input handling, except while the animation plays.
    */
   public final void resetControls() {
      if(this.state == 1) {
         return;
      } else {
         if(this.controls != null) {
            for(int i = 0; i < this.controls.size(); ++i) {
               TextSprite button;
               (button = (TextSprite)this.controls.get(i)).handleInput();
            }
         }

      }
   }

   public static void cinitclone() {}

   /**
    * Drops the static instance reference.
    */
   public static void clears() {
      instance = null;
   }
}
