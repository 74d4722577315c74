/*
 * Draws an animated marker from GameState.frameCounter: a filled center orb plus a trail of five
 * dots circling a square of side size around cX, cY. The palette row comes from level. The first
 * loop carries dots along the top and right edges and the second along the left and bottom edges,
 * both taking their vertical offset from computeOffset. phaseOffset is state kept across calls and
 * is flipped by the second loop.
 */
package game;

import com.dorverio.onepiece2.Canvas2;

public final class SpinnerDrawer
{

    private int dotStep = 1;
    /**
     * Each row is one palette of seven colour ints for setColor: entries 0 to 4 colour the dots by
     * index, and entry 6 colours the orb.
     */
    private int[][] dotColors = {{-1, -1, -1052689, -1052689, -4079167, -4079167, -6250336},
                                  {-14092490, -14092490, -14295246, -14295246, -14563796, -14563796, -14247637},
                                  {-4947201, -4947201, -5801491, -5801491, -6656038, -6656038, -8562000},
                                  {-197061, -197061, -1512905, -1512905, -2828750, -2828750, -5592279},
                                  {-654281, -654281, -2030541, -2030541, -3472338, -3472338, -5504217}};
    /**
     * One entry per dot, so the loops draw five dots, each a square of this many pixels.
     */
    private int[] dotSizes = {1, 1, 1, 1, 1};
    private int phaseOffset = 0;
    private int colorLevel = 0;

    public final void drawSpinner(int cX, int cY, int level, int size, Canvas2 g, int brightness, boolean active)
    {
        if (level <= 0)
            return;

        // Levels 1 to 2 use row 0, 3 to 5 row 1, 6 to 8 row 2, 9 row 3, and 10 or more row 4.
        this.colorLevel = (level <= 2) ? 0 : (level <= 5) ? 1 : (level <= 8) ? 2 : (level <= 9) ? 3 : 4;

        // draw static center orb
        g.setColor(dotColors[this.colorLevel][6]);
        // brightness is subtracted from both coordinates of every shape, shifting the whole
        // drawing up and left.
        g.fillOval(cX - (size / 2) - brightness, cY - (size / 2) - brightness, size, size);

        // top
        for (int i = 0; i < dotSizes.length; i++)
        {
            int left = -1;
            // Each dot lags the previous one by dotStep frames over a cycle of 4 * size frames.
            // With size 8, phase 10 gives left 8 and a vertical offset of 10 % 8 = 2, a point on
            // the right edge. A negative phase matches no range, so that dot is skipped.
            int phase = (GameState.frameCounter - i * this.dotStep + phaseOffset) % (size * 4);
            if ((phase >= 0)
                    && (phase < size))
            {
                left = phase % size;
            }
            else if ((size <= phase)
                       && (phase < size * 2))
            {
                left = size;
            }
            if (left != -1)
            {
                g.setColor(dotColors[this.colorLevel][i]);
                g.fillRect(cX - (size / 2) + left - (dotSizes[i] / 2) - brightness,
                            cY - (size / 2) + computeOffset(GameState.frameCounter - i * this.dotStep, size) - (dotSizes[i] / 2) - brightness,
                            dotSizes[i], dotSizes[i]);
            }
        }
        // bottom
        for (int i = 0; i < dotSizes.length; i++)
        {
            int left = -1;
            // Starting size frames later, this loop uses left 0 down the left edge and phase %
            // size along the bottom. A dot outside both ranges flips phaseOffset between 0 and
            // size * 2, which shifts every later phase.
            int phase = (GameState.frameCounter + size - i * this.dotStep + phaseOffset) % (size * 4);
            if ((size <= phase)
                    && (phase < size * 2))
            {
                left = 0;
            }
            else if ((size * 2 <= phase)
                       && (phase < size * 3))
            {
                left = size - (size - phase % size);
            }
            else
            {
                if (phaseOffset == 0)
                    phaseOffset = size * 2;
                else
                    phaseOffset = 0;
            }
            if (left != -1)
            {
                g.setColor(dotColors[this.colorLevel][i]);
                g.fillRect(cX - (size / 2) + left - (dotSizes[i] / 2) - brightness,
                            cY - (size / 2) + computeOffset(GameState.frameCounter + size - i * this.dotStep, size) - (dotSizes[i] / 2) - brightness,
                            dotSizes[i], dotSizes[i]);
            }
        }
    }

    /**
     * Returns the vertical offset for a counter over the 4 * size cycle: 0 at first, then rising
     * to size, then holding at size, then falling back.
     */
    private int computeOffset(int counter, int size)
    {
        int phase = (counter + phaseOffset) % (size * 4);
        if ((phase >= 0)
                && (phase < size))
        {
            return 0;
        }
        else if ((size <= phase)
                   && (phase < size * 2))
        {
            return phase % size;
        }
        else if ((size * 2 <= phase)
                   && (phase < size * 3))
        {
            return size;
        }
        return size - (phase % size);
    }
}
