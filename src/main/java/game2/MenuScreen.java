/*
 * Shows a fixed arrangement of icons in a 160 by 150 panel, each icon drawn at the frame given by
 * a value that setData supplies. build lays out the panel and its three buttons, attaching them to
 * pointer-driven positions or to soft-key slots. update draws every icon around the panel's
 * centre, with the last one animated and shown only once every data byte is non-zero, and then
 * draws the buttons. The button ids 0 and 1 send a selection to the server and -1 closes
 * everything.
 */
package game2;

import com.dorverio.onepiece4.GameConfig;
import com.dorverio.onepiece4.Graphics2;

public final class MenuScreen extends Dialog {
   // each row: icon id, frame count, x offset, y offset, anchor, group
   private int[][] layout;
   /**
    * Holds one frame index per layout row. Index 0 is never written by setData, so the first icon
    * always shows frame 0.
    */
   private int[] values;
   private Actor leftButton5;
   private Actor rightButton4;
   private boolean hasData = false;

   public final void build() {
      panelWidth = 160;
      panelHeight = 150;
      panelLeft = GameConfig.centerX - panelWidth / 2;
      // The panel is centred and then raised by half the default button height, which leaves room
      // for the buttons placed below it.
      panelTop = GameConfig.centerY - panelHeight / 2 - Actor.defaultHeight / 2;
      this.layout = new int[][]{{50, 1, 0, -8, 33, -1}, {51, 2, 0, -103, 3, 0}, {52, 2, -12, -74, 3, 0}, {53, 2, 4, -58, 3, 0}, {54, 2, -30, -28, 3, 0}, {55, 2, 30, -28, 3, 0}, {56, 2, 10, -83, 3, 1}, {57, 2, 22, -53, 3, 1}, {58, 2, -19, -47, 3, 1}, {59, 2, 0, -25, 3, 1}, {60, 2, -18, -8, 3, 2}, {61, 2, 21, -12, 3, 2}, {62, 2, 0, -120, 3, 3}, {63, 3, 0, -8, 33, -1}};
      this.items.clear();
      this.values = new int[this.layout.length];
      this.leftButton5 = new Actor(Strings.leftLabel, 0, this);
      this.rightButton4 = new Actor(Strings.rightLabel, 1, this);
      this.okButton = new Actor(Strings.okLabel, -1, this);
      // With pointer input, OK sits near the top-right corner and the other two buttons sit side
      // by side just below the panel, offset from its centre. Without pointer input they fill the
      // left, centre and right soft-key slots.
      if(GameCanvas.hasPointerEvents) {
         this.okButton.layout(this.panelLeft + this.panelWidth - 13, this.panelTop + 13, BasePanel.fontLarge, "");
         this.items.add(this.okButton);
         if(this.rightButton4 != null) {
            this.rightButton4.layout(this.panelLeft + this.panelWidth / 2 - Actor.defaultWidth / 2 - 2, this.panelTop + this.panelHeight + Actor.defaultHeight, null, this.rightButton4.name);
            this.items.add(this.rightButton4);
         }

         if(this.leftButton5 != null) {
            this.leftButton5.layout(this.panelLeft + this.panelWidth / 2 + Actor.defaultWidth / 2 + 2, this.panelTop + this.panelHeight + Actor.defaultHeight, null, this.leftButton5.name);
            this.items.add(this.leftButton5);
         }

         this.lowerRightButton = this.okButton;
         this.lowerLeftButton = this.rightButton4;
         this.lowerMiddleButton = this.leftButton5;
      } else {
         this.leftButton = this.leftButton5;
         this.centerButton = this.rightButton4;
         this.rightButton = this.okButton;
      }

   }

   /**
    * The action values are the ids given to the Actors in build; any other value is ignored.
    */
   public final void onMouseDown(int action, int value) {
      switch(action) {
      case -1:
         GameCanvas.closeAll();
         return;
      case 0:
         ServerPacketSender.getInstance().sendSelect((byte)0);
         return;
      case 1:
         ServerPacketSender.getInstance().sendSelect((byte)1);
      }
   }

   public final void update(Graphics2 g) {
      GameCanvas.clipToScreen(g);
      // Icons are placed relative to a point 140 pixels below the panel top, horizontally at its
      // centre.
      int baseY = this.panelTop + 140;
      int centerX = this.panelLeft + this.panelWidth / 2;
      this.drawScrollBar(g, this.panelLeft - 5, this.panelTop, this.maxWidth + 10, this.panelHeight, this.maxWidth + 10);

      for(int i = 0; i < this.layout.length; ++i) {
         EntityHandle icon;
         int frameHeight;
         if(i == this.layout.length - 1) {
            // the last icon is animated and only shown once every value is set
            if((icon = Assets.findIcon((short)this.layout[i][0], Assets.defaultSheet, (short)9000)) != null && icon.target != null && this.hasData) {
               // The frame height is the sheet height divided by the frame count. The frame
               // advances every 4 ticks, so with 3 frames it cycles 0, 1, 2 over 12 ticks.
               frameHeight = icon.spriteY / this.layout[i][1];
               g.drawRegion(icon.target, 0, GameCanvas.frameCounter / 4 % this.layout[i][1] * frameHeight, icon.spriteX, frameHeight, 0, centerX + this.layout[i][2], baseY + this.layout[i][3], this.layout[i][4]);
            }
         } else if((icon = Assets.findIcon((short)this.layout[i][0], Assets.defaultSheet, (short)9000)) != null && icon.target != null) {
            // Example: a 40-pixel sheet with 2 frames gives 20-pixel frames, and a value of 1
            // draws rows 20 to 39.
            frameHeight = icon.spriteY / this.layout[i][1];
            g.drawRegion(icon.target, 0, this.values[i] * frameHeight, icon.spriteX, frameHeight, 0, centerX + this.layout[i][2], baseY + this.layout[i][3], this.layout[i][4]);
         }
      }

      GameCanvas.clipToScreen(g);
      if(this.items != null) {
         for(int j = 0; j < this.items.size(); ++j) {
            Actor item;
            (item = (Actor)this.items.get(j)).update(g, item.anchorX, item.anchorY);
         }
      }

      super.drawButtons(g);
   }

   public final void onShow() {
      super.onShow();
   }

   /**
    * With null or empty data, both values and hasData keep what they held before. Example: {1, 0,
    * 1} sets values 1 to 3 to 1, 0 and 1, and leaves hasData false.
    */
   public final void setData(byte[] data) {
      boolean allSet = true;
      if(data != null && data.length != 0) {
         int i = 0;

         while(true) {
            if(i >= data.length) {
               this.hasData = allSet;
               return;
            }

            // the first layout entry has no value, so the data is shifted by one
            if(i + 1 < this.values.length) {
               // With 14 layout rows, only the first 13 bytes are stored, though every byte is
               // still tested for zero. The last row's value is stored too, but that icon takes
               // its frame from the frame counter.
               this.values[i + 1] = data[i];
            }

            if(data[i] == 0) {
               allSet = false;
            }

            ++i;
         }
      }
   }
}
