/*
 * Shows a short-lived hud popup holding either wrapped text or a single icon, drawn as a framed
 * box with a pointer beneath it. setText or setIcon sets the content, size and lifetime. render is
 * then called once per frame and slides the box up into place as it draws. isExpired is polled
 * once per frame to count the lifetime down. render draws from both entries of the static images
 * array, which cinitclone only allocates.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.Screen;
import com.dorverio.onepiece.SpriteImage;
import com.dorverio.onepiece.TextStyle;

// InfoPopup - shows temporary information text or an icon above the hud.
public final class InfoPopup extends GameHud
{
	private int centerX;
	private int baseY;
	private String[] textLines;
	private int textHeight;
	private int offsetY = 0;
	private int[] colors = {
		0xFF331C34,
		0xFFFFBE6C
	};

	public int width;
	private int padding;
	public static SpriteImage[] images; // 0 - corners, 1 - pointer

	private int timer;
	private short iconId;
	private boolean autoClose;
	private boolean hasIcon;
	static
	{
		Static.regClass(70);
		cinitclone();
	}
	
	public static void cinitclone()
	{
		images = new SpriteImage[2];
	}

	public InfoPopup()
	{
		autoClose = true;
		centerX = Screen.popupX;
		baseY = Screen.popupY;
	}

	/**
	 * The trimmed text's width is clamped to 20..100 pixels and the text is wrapped to that width.
	 * One or two lines last 100 calls of isExpired, more lines last 200. Passing flag as false
	 * keeps the popup until it is replaced.
	 */
	public final void setText(String s, boolean flag)
	{
		autoClose = flag;
		hasIcon = false;
		String s1 = s.trim();
		width = TextStyle.IconRenderer.stringWidth(s1);
		if(width > 100)
			width = 100;
		else
		if(width < 20)
			width = 20;
		padding = 8;
		textLines = TextStyle.IconRenderer.wrapText(s1, width);
		textHeight = textLines.length * PirateWarCanvas.lineHeight;
		if(textLines.length <= 2)
			timer = 100;
		else
			timer = 200;
	}

	public final void setIcon(short iconId)
	{
		autoClose = true;
		hasIcon = true;
		width = 22;
		textHeight = 22;
		padding = 8;
		this.iconId = iconId;
		timer = 200;
	}

	public final void render(Graphics2 g)
	{
		// padding starts at 8 and drops by 2 per frame, so the box is drawn 6, 4, 2 and then 0
		// pixels below its rest position, giving a short slide upward.
		if(padding > 0)
			padding -= 2;
		try
		{
			int top = (baseY - textHeight) + padding;
			int x = centerX - width/2;
			g.setColor(colors[0]);
			// The dark and light fills are each two overlapping rectangles forming a cross,
			// leaving the 3-pixel corners to the sprite regions drawn below.
			g.fillRect(
				x - 3,
				top,
				width + 6,
				textHeight
			);
			g.fillRect(
				x,
				top - 3,
				width,
				textHeight + 6
			);
			g.setColor(colors[1]);
			g.fillRect(
				x,
				top - 2,
				width,
				textHeight + 4
			);
			g.fillRect(
				x - 2,
				top,
				width + 4,
				textHeight
			);
			// Corner pieces are 3x3 regions stacked vertically in images[0]: top-left at y 0,
			// top-right at 3, bottom-right at 6, bottom-left at 9.
			g.drawRegion(images[0], 0, 0, 3, 3, 0, x - 3, top - 3, 0);
			g.drawRegion(images[0], 0, 3, 3, 3, 0, (x + width), top - 3, 0);
			g.drawRegion(images[0], 0, 9, 3, 3, 0, x - 3, (top + textHeight), 0);
			g.drawRegion(images[0], 0, 6, 3, 3, 0, x + width, top + textHeight, 0);
			g.drawImage(images[1], (x + width / 2) - 3, top + textHeight + 2, 0);
			if(hasIcon)
			{
				PositionRef icon;
				if((icon = Assets2.lookup(iconId, Assets2.iconTable, (short)9000)).item != null)
					g.drawImage(icon.item, (x + width / 2), top + textHeight / 2, 3);
			} else
			if(textLines != null)
			{
				for(int i = 0; i < textLines.length; i++)
					TextStyle.IconRenderer.drawString(g, textLines[i], (x + width / 2), (top + 1) + i * PirateWarCanvas.lineHeight, 2);
			}
		} catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void setPosition(int x, int y)
	{
		centerX = x;
		baseY = y;
	}

	public final boolean isExpired()
	{
		// The timer keeps counting down on every call, but with autoClose false this never reports
		// expiry. Example: three text lines set the timer to 200, so the 200th call returns true.
		if(--timer <= 0 && autoClose)
			return true;
		else
			return false;
	}

	public static void clears()
	{
		images = null;
	}
}
