/*
 * Holds a string array, a count and a selected index that starts at -1.
 */
package game2;

public final class NameList {
   public String[] names;
   public int count;
   public int selectedIndex = -1;
}
