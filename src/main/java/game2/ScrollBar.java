/*
 * Vertical scroll bar: setBounds fixes its geometry, setScroll maps a scroll position to a thumb
 * offset, and paint draws the rails and thumb. When the position goes past either end, the
 * overshoot shrinks the thumb instead of moving it. barHeight is static, so every setBounds call
 * resets it for all bars.
 */
package game2;

import com.dorverio.onepiece4.Graphics2;

// Vertical scroll bar whose thumb shrinks when scrolled past its ends
public final class ScrollBar
{
	private int barX;
	private int barY;
	private int barLength;
	private int barColor;
	private int thumbOffset;
	private int travel;

	public static int barHeight; 		// thumb height
	private static int defaultThumbSize;

	private int scrollOffset = 0; 		// overshoot past the scroll bounds, limited to +-12

	static
	{
		Static.regClass(57);
		resetStatics();
	}

	public static void resetStatics()
	{
		barHeight = 24;
		defaultThumbSize = 24;
	}

	public final void setBounds(int x, int y, int length, int thickness)
	{
		barX = x;
		barY = y;
		barLength = length;
		barColor = -7967666;
		barHeight = defaultThumbSize;
		// travel is how far the thumb can move: length 100 with a 24 px thumb gives 76.
		travel = length - defaultThumbSize;
	}

	public final void paint(Graphics2 g)
	{
		g.setColor(barColor);

		// top and bottom edges
		g.fillRect(barX - 2, barY - 1, 3, 1);
		g.fillRect(barX - 2, barY + barLength - 1, 3, 1);

		// vertical axis
		g.fillRect(barX - 3, barY, 1, barLength - 1);
		g.fillRect(barX + 1, barY, 1, barLength - 1);

		// thumb, shortened by the overshoot
		if (scrollOffset <= 0)
		{
			g.fillRect(barX - 2, barY + thumbOffset, 3, barHeight - MathUtil.abs(scrollOffset));
		}
		else
		{
			g.fillRect(barX - 2, barY + thumbOffset + MathUtil.abs(scrollOffset), 3, barHeight - MathUtil.abs(scrollOffset));
		}
	}

	public final void setScroll(int scrollPos, int scrollMax)
	{
		// A non-positive maximum leaves the previous thumb state unchanged and avoids division by
		// zero.
		if (scrollMax <= 0)
		{
			return;
		}

		// For example, position 50 of 100 with travel 76 gives 38. Position 130 gives 98; the 22
		// px past travel gives an overshoot of 22/18 = 1 and the thumb is clamped to 76. Position
		// −300 gives −228/18 = −12.
		thumbOffset = scrollPos * travel / scrollMax;
		if (thumbOffset < 0 || thumbOffset > travel)
		{
			if (thumbOffset > travel)
			{
				scrollOffset = (thumbOffset - travel) / 18;
				thumbOffset = travel;
			}

			if (thumbOffset < 0)
			{
				scrollOffset = thumbOffset / 18;
				thumbOffset = 0;
			}

			if (scrollOffset > 12)
			{
				scrollOffset = 12;
			}
			else if (scrollOffset < -12)
			{
				scrollOffset = -12;
			}		
		}
		else
		{
			scrollOffset = 0;
		}
	}

	public static void clearStatics()
	{
		barHeight = 0;
		defaultThumbSize = 0;
	}
}
