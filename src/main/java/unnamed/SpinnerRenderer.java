/*
 * Draws a square outline centred on (x, y), with five one-pixel dots running along its edges, all
 * shifted up and left by cycleOffset. The count picks one palette row. Column 6 of that row
 * colours the outline and columns 0 to 4 colour the dots. Dot positions follow
 * PirateWarCanvas.frameCounter, and each dot lags the one before it by speed frames. The second
 * pass toggles alphaAngle, which computeOffset and later frames read.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;

public final class SpinnerRenderer
{
	private int speed;								
	/**
	 * Dots index the columns by their own position, so spinScale must not grow beyond seven
	 * entries.
	 */
	private int palette[][]; 						
	private int[] spinScale;  						
	private int alphaAngle;    						
	private int level;							 	


	public SpinnerRenderer()
	{
		this.speed = 1; 															
		this.palette = new int[][] {
			{
				-1, -1, -1052689, -1052689, -4079167, -4079167, -6250336
			}, {
				-14092490, -14092490, -14295246, -14295246, -14563796, -14563796, -14247637
			}, {
				-4947201, -4947201, -5801491, -5801491, -6656038, -6656038, -8562000
			}, {
				-197061, -197061, -1512905, -1512905, -2828750, -2828750, -5592279
			}, {
				-654281, -654281, -2030541, -2030541, -3472338, -3472338, -5504217
			}
		};
		this.spinScale = (new int[] {
			1, 1, 1, 1, 1
		});
		this.alphaAngle = 0;
		this.level = 0;
	}

	public final void drawSpinner(int x, int y, int count, int baseRadius, Graphics2 g, int cycleOffset, boolean dotBackground)
	{
		if(count <= 0)
			return;
		int arbitrary = count;
		// Count 1 to 2 gives row 0, 3 to 5 gives row 1, 6 to 8 gives row 2, exactly 9 gives row 3,
		// and 10 or more gives row 4.
		this.level = count <= 2 ? 0 : arbitrary <= 5 ? 1 : arbitrary <= 8 ? 2 : arbitrary <= 9 ? 3 : 4;
		int eventColor = this.level;
		g.setColor(this.palette[eventColor][6]);
		g.drawRect((x - baseRadius / 2) - cycleOffset, (y - baseRadius / 2) - cycleOffset, baseRadius, baseRadius);
		for(int i = 0; i < this.spinScale.length; i++)
		{
			int scale = PirateWarCanvas.frameCounter - i * this.speed;
			int cycleLength = baseRadius;
			// With baseRadius 10, frameCounter 5, dot 0 and alphaAngle 0, this is 5, so the dot
			// sits 5 pixels along the top edge with vertical offset 0.
			int posInCycle = (scale + this.alphaAngle) % (cycleLength * 4);
			// The first quarter moves along the top edge and the second holds at x = baseRadius.
			// Later quarters give -1, and the dot is skipped.
			int horizontalOffset = posInCycle >= 0 && posInCycle < cycleLength ? posInCycle % cycleLength : cycleLength <= posInCycle && posInCycle < cycleLength << 1 ? cycleLength : -1;
			if(horizontalOffset != -1)
			{
				int dotX = (x - baseRadius / 2 + horizontalOffset) - 0;
				int dotY = (y - baseRadius / 2 + computeOffset(PirateWarCanvas.frameCounter - i * this.speed, baseRadius)) - 0;
				g.setColor(this.palette[eventColor][i]);
				g.fillRect((dotX - this.spinScale[i] / 2) - cycleOffset, (dotY - this.spinScale[i] / 2) - cycleOffset, this.spinScale[i], this.spinScale[i]);
			}
		}

		for(int j = 0; j < this.spinScale.length; j++)
		{
			int zoneScale = (PirateWarCanvas.frameCounter + baseRadius) - j * this.speed;
			int zoneCycle = baseRadius;
			int zoneCyclePoint = (zoneScale + this.alphaAngle) % (zoneCycle * 4);
			int offsetDivisor = -1;
			if(zoneCycle <= zoneCyclePoint && zoneCyclePoint < zoneCycle << 1)
				offsetDivisor = 0;
			else
			if(zoneCycle << 1 <= zoneCyclePoint && zoneCyclePoint < zoneCycle * 3)
			{
				offsetDivisor = (zoneCycle - (zoneCycle - zoneCyclePoint % zoneCycle));
			} else
			{
				// Outside the second and third quarters, alphaAngle flips between 0 and twice the
				// cycle, which shifts every later position.
				this.alphaAngle = this.alphaAngle != 0 ? 0 : zoneCycle << 1;
			}
			int zoneOffsetXRaw = offsetDivisor;
			if(zoneOffsetXRaw != -1)
			{
				int zoneDotX = (x - baseRadius / 2 + zoneOffsetXRaw) - 0;
				int zoneDotY = (y - baseRadius / 2 + computeOffset(PirateWarCanvas.frameCounter + baseRadius - j * this.speed, baseRadius)) - 0;
				g.setColor(this.palette[eventColor][j]);
				g.fillRect((zoneDotX - this.spinScale[j] / 2) - cycleOffset, (zoneDotY - this.spinScale[j] / 2) - cycleOffset, this.spinScale[j], this.spinScale[j]);
			}
		}

	}

	/**
	 * Gives 0 in the first quarter, rises in the second, holds at cycleSize in the third and falls
	 * in the fourth. For cycleSize 10 and time + alphaAngle 25, n is 25 and the result is 5.
	 */
	private int computeOffset(int time, int cycleSize)
	{
		int n = ((time + alphaAngle) % (cycleSize * 4));
		if(n >= 0 && n < cycleSize)
			return 0;
		if(cycleSize <= n && n < cycleSize * 2)
			return n % cycleSize;
		if(cycleSize * 2 <= n && n < cycleSize * 3)
			return cycleSize;
		return cycleSize - n % cycleSize;
	}
}
