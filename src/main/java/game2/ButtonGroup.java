/*
 * Screen subclass that places a list of Actor buttons near the bottom edge of the rectangle given
 * by originX, originY, width and height, so those fields must be set before layoutButtons runs.
 * One button is centred; more buttons go in two columns, with a lone third button centred on a
 * second row. The align byte is stored but not read by this code.
 */
package game2;

import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;

public class ButtonGroup extends Screen {
   public byte align;
   public int originX;
   public int originY;
   public int width;
   public int height;
   public int spacing;
   private int rowStartX;
   private int columnGap;

   public ButtonGroup(byte align) {
      super();
      this.align = align;
   }

   /**
    * Only sets the shared GameCanvas.scrollOffset to 2.
    */
   public final void setState() {
      GameCanvas.scrollOffset = 2;
   }

   public final void layoutButtons(int offsetY, ObjectList buttons) {
      if (buttons != null) {
         if (buttons.size() > 0) {
            int count;
            Actor button;
            // With several buttons, rowStartX is the left column's centre. For example, with
            // originX 0, width 200 and defaultWidth 60, rowStartX is 100 - 5 - 30 = 65, and the
            // right column sits at 65 + 70 = 135, symmetric about 100.
            if ((count = buttons.size()) == 1) {
               this.rowStartX = this.originX + this.width / 2;
               this.columnGap = 0;
            } else {
               this.columnGap = 10;
               this.rowStartX = this.originX + this.width / 2 - this.columnGap / 2 - Actor.defaultWidth / 2;
            }

            // Every button's hovered flag is cleared first, so at most the first button keeps
            // focus.
            for(int index = 0; index < count; ++index) {
               (button = (Actor)buttons.get(index)).hovered = false;
               // index / 2 is 1 for the third button, which puts it one row (defaultHeight + 5)
               // lower and centres it alone.
               if (count == 3 && index == 2) {
                  button.layout(this.originX + this.width / 2, this.originY + this.height - Actor.defaultHeight - (count - 1) / 2 * (Actor.defaultHeight + 5) + Actor.defaultHeight / 2 + 2 + index / 2 * (Actor.defaultHeight + 5) + offsetY - 5, null, button.name);
               } else {
                  button.layout(this.rowStartX + index % 2 * (Actor.defaultWidth + this.columnGap), this.originY + this.height - Actor.defaultHeight / 2 - ((count - 1) / 2 * Actor.defaultHeight + 5) + 2 + index / 2 * (Actor.defaultHeight + 5) + offsetY - 5, null, button.name);
               }

               // Devices without pointer events start with the first button hovered so keys have a
               // focus.
               if (index == 0 && !GameCanvas.hasPointerEvents) {
                  button.hovered = true;
               }
            }

         }
      }
   }

   public void onMouseDown(int action, int value) {
   }

   public void update(Graphics2 graphics) {
   }
}
