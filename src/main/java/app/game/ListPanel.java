/*
 * Base panel that stores its box and lays out bottom buttons. layoutItems places TextSprites two
 * per row near the bottom edge, centres a lone button and a third one on its own row, and hovers
 * the first button when keys are in use. Pointer and draw handlers are empty here for subclasses
 * to fill.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.ObjectList;

/**
 * 带底部按钮区的面板基类
 */
public class ListPanel extends Scene
{
	public byte mode;
	// 菜单的起点坐标
	public int originX;
	public int originY;
	// 菜单的大小
	public int width;
	public int height;
	// 每个节点的高度
	public int itemHeight;
	private int startX;
	private int gap;

	public ListPanel(byte mode)
	{
		this.mode = mode;
	}

	public final void markActive()
	{
		GameCanvas.nextState = 2;
	}

	public final void layoutItems(int yOffset, ObjectList items)
	{
		if (items == null)
		{
			return;
		}
		if (items.size() > 0)
		{
			// For pairs, startX = originX + width/2 - 5 - defaultWidth/2, and the second column
			// sits defaultWidth+10 further right, so the pair is centred. Row is i1/2, with rows
			// defaultHeight+5 apart.
			int count;
			if ((count = items.size()) == 1)
			{
				startX = originX + width / 2;
				gap = 0;
			}
			else
			{
				gap = 10;
				startX = originX + width / 2 - gap / 2 - TextSprite.defaultWidth / 2;
			}

			for (int i1 = 0; i1 < count; i1++)
			{
				TextSprite text1;
				(text1 = (TextSprite) items.get(i1)).hovered = false;
				if (count == 3 && i1 == 2)
				{
					text1.setup(originX + width / 2,
							originY + height - TextSprite.defaultHeight - (count - 1) / 2 * (TextSprite.defaultHeight + 5) + TextSprite.defaultHeight / 2 + 2 + i1 / 2 * (TextSprite.defaultHeight + 5) + yOffset - 5,
							null,
							text1.label);
				}
				else
				{
					text1.setup(startX + i1 % 2 * (TextSprite.defaultWidth + gap),
							originY + height - TextSprite.defaultHeight / 2 - ((count - 1) / 2 * TextSprite.defaultHeight + 5) + 2 + i1 / 2 * (TextSprite.defaultHeight + 5) + yOffset - 5,
							null,
							text1.label);
				}

				if (i1 == 0 && !GameCanvas.touchOnly)
				{
					text1.hovered = true;
				}
			}

			return;
		}
	}

	public void onPointerPress(int id, int extra)
	{
	}

	public void updateAndDraw(Canvas2 j)
	{
	}
}
