/*
 * Draws an animated loading indicator: a filled square with five one-pixel dots moving along its
 * edges, timed by GameCanvas.frameCounter. The dots argument of drawSpinner picks a colour row.
 * drawSpinner both reads and toggles phaseOffset, so the animation depends on that field carrying
 * over between frames.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;

public final class DotSpinner
{

    private int step;
    /**
     * Rows of seven colours: entries 0 to 4 colour the dots by their index, and entry 6 fills the
     * square.
     */
    private int palette[][];
    private int dotSizes[];
    private int phaseOffset;
    private int colorIndex;

    public DotSpinner()
    {
        step = 1;
        palette = (new int[][] {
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
        });
        dotSizes = (new int[] {
            1, 1, 1, 1, 1
        });
        phaseOffset = 0;
        colorIndex = 0;
    }

    public final void drawSpinner(int x, int y, int dots, int scaley, Canvas2 g, int outline, boolean backgroundColor)
    {
        if(dots <= 0)
            return;
        
        int average = dots;
        // Example: dots 7 selects row 2, dots 9 selects row 3, and 10 or more selects row 4.
        colorIndex = average <= 2 ? 0 : average <= 5 ? 1 : average <= 8 ? 2 : average <= 9 ? 3 : 4;
        
        g.setColor(palette[colorIndex][6]);
        g.fillRect((x - scaley / 2) - outline, (y - scaley / 2) - outline, scaley, scaley);
        for(int d = 0; d < dotSizes.length; d++)
        {
            int i = GameCanvas.frameCounter - d * step;
            // The phase is p = (frame + phaseOffset) mod 4*scaley. This loop draws only the first
            // half-cycle: x follows p mod scaley and is then held at scaley. Other phases give -1
            // and are skipped. A scaley of 0 makes the modulo throw ArithmeticException.
            int j = (((i + phaseOffset) % (scaley * 4) >= 0) && ((i + phaseOffset) % (scaley * 4) < scaley) ? (i + phaseOffset) % (scaley * 4) % scaley : scaley <= (i + phaseOffset) % (scaley * 4) && (i + phaseOffset) % (scaley * 4) < scaley * 2 ? scaley : -1);
            if(j == -1)
                continue;
            int k = ((x - scaley / 2) + j) - 0;
            int l = (y - scaley / 2) + computeOffset(GameCanvas.frameCounter - d * step, scaley);
            g.setColor(palette[colorIndex][d]);
            g.fillOval((k - dotSizes[d] / 2) - outline, (l - dotSizes[d] / 2) - outline, dotSizes[d], dotSizes[d]);
        }

        for(int d = 0; d < dotSizes.length; d++)
        {
            // Runs scaley frames ahead. Example, scaley 10, frame 25, phaseOffset 0: dot 0 has p
            // 35, toggles phaseOffset to 20 and is skipped; dot 1 then gets p (34+20)%40 = 14, so
            // x 0 and y 4.
            int i = (GameCanvas.frameCounter + scaley) - d * step;
            int j = (i + phaseOffset) % (scaley * 4);
            if(scaley <= j && j < scaley * 2)
                j = 0;
            else
            if(scaley * 2 <= j && j < scaley * 3)
                j = scaley - (scaley - j % scaley);
            else
            {
                // outside the visible phase: flip the phase for the following dots
                if(phaseOffset == 0)
                    phaseOffset = scaley * 2;
                else
                    phaseOffset = 0;
                j = -1;
            }
            if(j == -1)
                continue;
            int k = ((x - scaley / 2) + j) - 0;
            int l = (y - scaley / 2) + computeOffset(GameCanvas.frameCounter + scaley - d * step, scaley);
            g.setColor(palette[colorIndex][d]);
            g.fillOval((k - dotSizes[d] / 2) - outline, (l - dotSizes[d] / 2) - outline, dotSizes[d], dotSizes[d]);
        }

    }

    private int computeOffset(int i, int j)
    {
        // Vertical position along the path: 0 in the first quarter, rising in the second, j in the
        // third, falling back in the fourth.
        return (i + phaseOffset) % (j * 4) >= 0 && (i + phaseOffset) % (j * 4) < j ? 0 : j <= (i + phaseOffset) % (j * 4) && (i + phaseOffset) % (j * 4) < j * 2 ? (i + phaseOffset) % (j * 4) % j : (j * 2) <= (i + phaseOffset) % (j * 4) && (i + phaseOffset) % (j * 4) < j * 3 ? j : j - (i + phaseOffset) % (j * 4) % j;
    }
}
