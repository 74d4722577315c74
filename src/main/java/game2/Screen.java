/*
 * Base for full screens drawn by GameCanvas. enter and enterFrom clear input, close open overlays,
 * make this the current screen, reset the cooldowns of the three bar buttons and call setState. By
 * default setState sets canvasState to 2, and subclasses may override it. The static helpers write
 * or read the difficulty of whichever of the first, second and third screens is current.
 */
package game2;

import com.dorverio.onepiece4.Graphics2;

public class Screen extends PanelRenderer {
   public Screen parent;
   public static Scroller childScroller;

   public void enter() {
      GameCanvas.clearInput();
      GameCanvas.dialogLayer.visible = false;
      GameCanvas.closeAll();
      GameCanvas.screen = this;
      this.resetBars();
      this.setState();
   }

   /**
    * A null parent keeps the existing parent. Unlike enter, this leaves the dialog layer's
    * visibility unchanged.
    */
   public void enterFrom(Screen parent) {
      if(parent != null) {
         this.parent = parent;
      }

      GameCanvas.clearInput();
      GameCanvas.screen = this;
      GameCanvas.closeAll();
      this.resetBars();
      this.setState();
   }

   public void setState() {
      GameCanvas.canvasState = 2;
   }

   /**
    * Each bar button that is present gets its cooldown reset to 0; missing ones are skipped.
    */
   public final void resetBars() {
      if(this.leftButton != null) {
         this.leftButton.cooldown = 0;
      }

      if(this.rightButton != null) {
         this.rightButton.cooldown = 0;
      }

      if(this.centerButton != null) {
         this.centerButton.cooldown = 0;
      }

   }

   public void update(Graphics2 graphics) {
      super.update(graphics);
   }

   public void onShow() {
   }

   public void onKey(int key) {
   }

   /**
    * Has an effect only when the current screen is one of the three tracked screens; otherwise
    * nothing changes.
    */
   public static void setDifficulty(byte difficulty) {
      if(GameCanvas.screen == GameCanvas.firstScreen) {
         GameCanvas.firstScreen.difficulty = difficulty;
      }

      if(GameCanvas.screen == GameCanvas.secondScreen) {
         GameCanvas.secondScreen.difficulty = difficulty;
      }

      if(GameCanvas.screen == GameCanvas.thirdScreen) {
         GameCanvas.thirdScreen.difficulty = difficulty;
      }

   }

   /**
    * True only when the current screen is one of the three tracked screens and its difficulty is
    * 1.
    */
   public static boolean isHardMode(byte mode) {
      boolean hard = false;
      if(GameCanvas.screen == GameCanvas.firstScreen && GameCanvas.firstScreen.difficulty == 1) {
         hard = true;
      }

      if(GameCanvas.screen == GameCanvas.secondScreen && GameCanvas.secondScreen.difficulty == 1) {
         hard = true;
      }

      if(GameCanvas.screen == GameCanvas.thirdScreen && GameCanvas.thirdScreen.difficulty == 1) {
         hard = true;
      }

      return hard;
   }

   public static void cinitclone() {
   }

   public static void clears() {
      childScroller = null;
   }

   static {
      Static.regClass(68);
      cinitclone();
   }
}
