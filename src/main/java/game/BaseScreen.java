/*
 * Holds a screen's size, position, count and labels, with an empty choice hook.
 */
package game;

public class BaseScreen extends PanelSkin {
	public int width, height, posX, posY, count;	
	public String[] labels;
	public void onChoice(int index) {		
	}
}
