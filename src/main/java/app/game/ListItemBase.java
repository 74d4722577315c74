/*
 * Holds bounds, a selected index and string entries; select does nothing here.
 */
package app.game;

public class ListItemBase extends ItemBar
{
	public int width;
	public int height;
	public int posX;
	public int posY;
	public int selectedIndex;
	public String[] items;

	public void select(final int n)
	{
	}
}
