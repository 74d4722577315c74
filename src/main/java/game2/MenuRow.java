/*
 * Plain holder for row labels, bounds and index; setIndex does nothing.
 */
package game2;

public class MenuRow extends PanelRenderer {
   public String[] labels;
   public int width;
   public int height;
   public int left;
   public int top;
   public int index;

   public void setIndex(int index) {
   }
}
