/*
 * Base screen that becomes PirateWarCanvas.currentScreen when opened; opening clears pending key
 * hits and other screens and resets the button delays before setPhase runs. Subclasses override
 * render, tick, onInput and setPhase, and openFrom also records the screen it came from in parent.
 * Static helpers read and write the mode of whichever of the three menu screens is current.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;

public class Page extends GameHud
{
	
	/**
	 * Unlike openFrom, this also deactivates popupA and clears the screens before making this page
	 * current.
	 */
	public void open(){
		PirateWarCanvas.clearKeyHits();
		PirateWarCanvas.popupA.active = false;
		PirateWarCanvas.clearScreens();
		PirateWarCanvas.currentScreen = this;
		clearAnimations();
		setPhase();
	}
	
	public void openFrom(Page previous) {
		// A null previous keeps whatever parent was set before.
		if(previous != null)
		{
			parent = previous;
		}
		PirateWarCanvas.clearKeyHits();
		PirateWarCanvas.currentScreen = this;
		PirateWarCanvas.clearScreens();
		clearAnimations();
		setPhase();
	}

	public void setPhase()
	{
		// Default phase; subclasses override setPhase to set their own.
		PirateWarCanvas.scrollOffset = 2;
	}

	public final void clearAnimations()
	{
		if(leftButton != null)
		{
			leftButton.delay = 0;
		}
		if(rightButton != null)
		{
			rightButton.delay = 0;
		}
		if(fireButton != null)
		{
			fireButton.delay = 0;
		}
	}

	public void render(Graphics2 g)
	{
		super.render(g);
	}

	public void tick()
	{
	}

	public void onInput(int i)
	{
	}

	public Page()
	{
	}

	public static void setModeFlag(byte flag)
	{
		// Only the menu that is current changes; when none of the three is current, nothing is
		// written.
		if(PirateWarCanvas.currentScreen == PirateWarCanvas.rootMenu)
		{
			PirateWarCanvas.rootMenu.mode = flag;
		}
		if(PirateWarCanvas.currentScreen == PirateWarCanvas.subMenu)
		{
			PirateWarCanvas.subMenu.mode = flag;
		}
		if(PirateWarCanvas.currentScreen == PirateWarCanvas.worldMenu)
		{
			PirateWarCanvas.worldMenu.mode = flag;
		}
	}

	public static boolean isModeFlagSet(byte flag)
	{
		// True only when the current screen is one of the three menus and that menu's mode is 1.
		if(PirateWarCanvas.currentScreen == PirateWarCanvas.rootMenu && PirateWarCanvas.rootMenu.mode == 1)
		{
			return true;
		}
		if(PirateWarCanvas.currentScreen == PirateWarCanvas.subMenu && PirateWarCanvas.subMenu.mode == 1)
		{
			return true;
		}
		return PirateWarCanvas.currentScreen == PirateWarCanvas.worldMenu && PirateWarCanvas.worldMenu.mode == 1;
	}

	public static void cinitclone()
	{
	}

	public static void clears()
	{
		// Drops the shared font reference, so it must be set again before use.
		sharedResource = null;
	}

	static
	{
		// Registers this class under 68 before the static state is initialised.
		Static.regClass(68);
		cinitclone();
	}

	public Page parent;
	public static Font sharedResource;

}
