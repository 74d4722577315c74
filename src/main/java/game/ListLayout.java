/*
 * Lays out buttons in two columns along the bottom of the rectangle given by left, top, width and
 * height; the other hooks are empty for subclasses.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;

public class ListLayout extends GameScreen2
{
	public byte kind;
	public int left, top, width, height, rowHeight;
	private int firstX, spacing;

	public ListLayout(byte b)
	{
		kind = b;
	}

	public final void setModeTwo()
	{
		GameState.offsetY = 2;
	}

	public final void layoutSlots(int i, ActorList g)
	{
		if (g == null)
			return;
		if (g.size() > 0)
		{
			int j = g.size();
			if (j == 1)
			{
				// A single button is centred; more buttons form two columns 10 apart that sit
				// evenly around the middle.
				firstX = left + width / 2;
				spacing = 0;
			}
			else
			{
				spacing = 10;
				firstX = left + width / 2 - spacing / 2 - (Widget.defaultWidth / 2);
			}
			for (int k = 0; k < j; k++)
			{

				Widget button = (Widget) g.get(k);
				button.hovered = false;
				// With three buttons, the third gets its own centred row below the first two.
				if (j == 3 && k == 2)
				{
					// 3個目のボタンは中央に置く
					button.setLabelAndSprite(left + width / 2,
										 top + height - Widget.defaultHeight - (j - 1) / 2 * (Widget.defaultHeight + 5) + (Widget.defaultHeight / 2) + 2 + k / 2 * (Widget.defaultHeight + 5) + i - 5,
										 null, button.label);
				}
				else
				{
					button.setLabelAndSprite(firstX + (k % 2) * (Widget.defaultWidth + spacing),
										 top + height - (Widget.defaultHeight / 2) - ((j - 1) / 2 * Widget.defaultHeight + 5) + 2 + k / 2 * (Widget.defaultHeight + 5) + i - 5,
										 null, button.label);
				}
				// Without touch, the first button starts highlighted.
				if (k == 0 && !GameState.hasTouch)
					button.hovered = true;
			}
		}
		return;
	}
	public void onScroll(int i, int j)
	{
	}
	public void update(Canvas2 c)
	{
	}

	
	
}
