/*
 * Screen that shows one ChatEntry at a time from a list, inside a frame centred on screen and
 * drawn over its parent screen. The left and right key groups, or taps on the left or right half
 * of the screen, step selectedIndex within the list bounds. The frame style tells the renderer
 * whether neighbours exist on either side. The back button (action -1) returns to the parent by
 * re-entering it from the parent's own parent.
 */
package game2;

import com.dorverio.onepiece4.GameConfig;
import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;

public final class CarouselScreen extends Screen {
   public static CarouselScreen instance;
   private Actor menuButton;
   private int menuX;
   private int menuY;
   private int itemWidth;
   private int itemHeight;
   private int selectedIndex;
   private ObjectList items = new ObjectList();

   public CarouselScreen() {
   }

   /**
    * The two byte arguments are not read. The frame width comes from PanelRenderer.innerHeight and
    * its height from panelHeight, and the frame is centred on GameConfig.centerX and centerY.
    */
   public CarouselScreen(ObjectList items, byte unusedA, byte unusedB) {
      super();
      this.items = items;
      this.itemWidth = PanelRenderer.innerHeight;
      this.itemHeight = PanelRenderer.panelHeight;
      this.menuX = GameConfig.centerX - this.itemWidth / 2;
      this.menuY = GameConfig.centerY - this.itemHeight / 2;
      this.menuButton = new Actor(Strings.backLabel, -1, this);
      // wrapButton returns the button to keep, and that returned value becomes the default button.
      this.menuButton = PanelRenderer.wrapButton(this.menuButton, 2);
      this.defaultButton = this.menuButton;
   }

   public final void onMouseDown(int action, int value) {
      switch(action) {
      // Only action -1 does anything; it falls through into the empty default.
      case -1:
         if (this.parent != null) {
            this.parent.enterFrom(this.parent.parent);
         }
      default:
      }
   }

   public final void update(Graphics2 graphics) {
      // The parent is drawn first so that the carousel frame and entry paint over it.
      if (this.parent != null) {
         this.parent.update(graphics);
      }

      GameCanvas.clipToScreen(graphics);
      PanelRenderer.drawCarouselFrame(graphics, this.menuX, this.menuY, this.itemWidth, this.itemHeight, this.frameStyle(this));
      // The bounds check means an empty list draws only the frame and the widgets.
      if (this.selectedIndex >= 0 && this.selectedIndex < this.items.size()) {
         drawEntry(graphics, (ChatEntry)this.items.get(this.selectedIndex), this.menuX, this.menuY, this.itemWidth);
      }

      super.drawContents(graphics);
   }

   /**
    * Draws the name at y + 102, the owner's animation at y + 80 and the owner's spirit number at y
    * + 130, 4 pixels right of centre. Nothing is drawn for a null entry, and only the name is
    * drawn when the owner is null.
    */
   public static void drawEntry(Graphics2 graphics, ChatEntry entry, int x, int y, int width) {
      if (entry != null) {
         PanelRenderer.drawCardTitle(graphics, entry.name, x + width / 2, y + 102, 2, 0, 8);
         if (entry.owner != null) {
            entry.owner.drawAnimated(graphics, x + width / 2, y + 80, 0, false);
            NumberFonts.drawSmallNumber(graphics, entry.owner.spirit, x + width / 2 + 4, y + 130);
         }
      }
   }

   // Frame style: 3 for a single item, 1 at the first, 0 at the last, 2 in between.
   private int frameStyle(CarouselScreen screen) {
      if (screen.items.size() == 1) {
         return 3;
      } else if (screen.selectedIndex == 0) {
         return 1;
      } else {
         return screen.selectedIndex == screen.items.size() - 1 ? 0 : 2;
      }
   }

   public final void onShow() {
      if (this.parent != null) {
         this.parent.onShow();
      }

      super.onShow();
   }

   public final void handleKeyButtons() {
      // Group 0 steps back and group 2 steps forward, clamped to 0 and size - 1, and each group is
      // released after it is handled.
      if (GameCanvas.isActionGroupHeld(0)) {
         if (this.selectedIndex > 0) {
            --this.selectedIndex;
         }

         GameCanvas.releaseActionGroup(0);
      } else if (GameCanvas.isActionGroupHeld(2)) {
         if (this.selectedIndex < this.items.size() - 1) {
            ++this.selectedIndex;
         }

         GameCanvas.releaseActionGroup(2);
      }

      super.handleKeyButtons();
   }

   public final void handleClick() {
      // Widgets get the tap first through super.handleClick. Clearing tapped after one half reacts
      // stops the second check from also firing.
      super.handleClick();
      if (GameCanvas.tapped && GameCanvas.isPointInRect(0, 0, GameConfig.centerX, GameConfig.screenHeight)) {
         GameCanvas.tapped = false;
         if (this.selectedIndex > 0) {
            --this.selectedIndex;
         }
      }

      if (GameCanvas.tapped && GameCanvas.isPointInRect(GameConfig.centerX, 0, GameConfig.centerX, GameConfig.screenHeight)) {
         GameCanvas.tapped = false;
         if (this.selectedIndex < this.items.size() - 1) {
            ++this.selectedIndex;
         }
      }

   }

   static {
      // Registers the class with Static and runs cinitclone; clears drops the static instance.
      Static.regClass(5);
      cinitclone();
   }

   public static void cinitclone() {
   }

   public static void clears() {
      instance = null;
   }
}
