/*
 * Turns pointer drags on PirateWarCanvas into a scroll offset within 0..maxOffset, with a
 * rubber-band drag past the ends, a fling on release and easing toward the target. stepX follows
 * pointerY and stepY follows pointerX. Each moves offset directly while dragging and sets
 * targetOffset and velocity on release. animate, called each frame, applies the fling and eases
 * offset toward targetOffset. offset is the value callers draw with and may sit outside the range,
 * while targetOffset is kept inside it.
 */
package unnamed;

public final class Scroller
{

    public Scroller()
    {
        // The three most recent pointer positions, newest first.
        history = new int[3];
    }

    /**
     * i to l are the touch rectangle and k1 is the maximum offset; with clampToZero, a negative
     * maximum becomes 0.
     */
    public Scroller(int i, int j, int k, int l, int i1, int j1, int k1, boolean clampToZero)
    {
        history = new int[3];
        left = i;
        top = j;
        width = k;
        height = l;
        maxOffset = k1;
        if(clampToZero && maxOffset < 0)
        {
            maxOffset = 0;
        }
    }

    public final void stepX()
    {
        if(PirateWarCanvas.touchDown)
        {
            // A press inside the rectangle starts a drag: history is filled with the press
            // position so the first deltas are zero, and a running fling is stopped while
            // remembering that it was running.
            if(!dragging && PirateWarCanvas.isPressedIn(left, top, width, height))
            {
                for(int i = 0; i < history.length; i++)
                {
                    history[i] = PirateWarCanvas.pointerY;
                }

                pressStart = PirateWarCanvas.pointerY;
                dragging = true;
                wasFlinging = velocity != 0;
                velocity = 0;
            } else
            if(dragging)
            {
                alsoCounter++;
                // After more than five frames held at the press position, pressStart is moved far
                // away so the tap test on release fails for a long hold.
                if(alsoCounter > 5 && pressStart == PirateWarCanvas.pointerY && !wasFlinging)
                {
                    pressStart = -1000;
                }
                int j;
                // j is the movement since the last frame; any movement marks the drag as moved.
                if((j = PirateWarCanvas.pointerY - history[0]) != 0 && moveState != -1)
                {
                    moveState = -1;
                }
                for(int k1 = history.length - 1; k1 > 0; k1--)
                {
                    history[k1] = history[k1 - 1];
                }

                history[0] = PirateWarCanvas.pointerY;
                targetOffset -= j;
                if(targetOffset < 0)
                {
                    targetOffset = 0;
                }
                if(targetOffset > maxOffset)
                {
                    targetOffset = maxOffset;
                }
                // Past either end the drag counts half: at offset -10, an 8-unit pointer move
                // shifts offset by 4.
                if(offset < 0 || offset > maxOffset)
                {
                    j /= 2;
                }
                offset -= j;
            }
        }
        if(PirateWarCanvas.touchReleased && dragging)
        {
            int delta = PirateWarCanvas.pointerY - history[0];
            PirateWarCanvas.touchReleased = false;
            // A tap means release within 20 of both the last frame and the press, with no fling
            // interrupted and a tap reported; the target is then clamped to the current offset, so
            // easing only pulls it back into range.
            if(MathUtil.abs(delta) < 20 && MathUtil.abs(PirateWarCanvas.pointerY - pressStart) < 20 && !wasFlinging && PirateWarCanvas.touchTapped)
            {
                velocity = 0;
                setPosition(offset);
                pressStart = -1000;
                alsoCounter = 0;
            } else
            if(moveState == -1 || alsoCounter <= 5)
            {
                if(moveState == -1 && !wasFlinging)
                {
                    if(offset < 0)
                    {
                        targetOffset = 0;
                    } else
                    if(offset > maxOffset)
                    {
                        targetOffset = maxOffset;
                    } else
                    {
                        int i1;
                        // The sum telescopes to pointerY - history[2], the movement over the last
                        // three frames. Values above 10 or below -10 cap at ±10 and anything
                        // between gives 0, so velocity is only 0 or ±1000.
                        if((i1 = PirateWarCanvas.pointerY - history[0] + (history[0] - history[1]) + (history[1] - history[2])) > 10)
                        {
                            i1 = 10;
                        } else
                        if(i1 < -10)
                        {
                            i1 = -10;
                        } else
                        {
                            i1 = 0;
                        }
                        velocity = -i1 * 100;
                    }
                }
            } else
            {
                alsoCounter = 0;
            }
            // The drag ends whichever branch ran above.
            dragging = false;
            alsoCounter = 0;
            PirateWarCanvas.touchReleased = false;
        }
    }

    /**
     * Same as stepX, but following pointerX.
     */
    public final void stepY()
    {
        if(PirateWarCanvas.touchDown)
        {
            if(!dragging && PirateWarCanvas.isPressedIn(left, top, width, height))
            {
                for(int i = 0; i < history.length; i++)
                {
                    history[i] = PirateWarCanvas.pointerX;
                }

                pressStart = PirateWarCanvas.pointerX;
                dragging = true;
                wasFlinging = velocity != 0;
                velocity = 0;
            } else
            if(dragging)
            {
                alsoCounter++;
                if(alsoCounter > 5 && pressStart == PirateWarCanvas.pointerX && !wasFlinging)
                {
                    pressStart = -1000;
                }
                int j;
                if((j = PirateWarCanvas.pointerX - history[0]) != 0 && moveState != -1)
                {
                    moveState = -1;
                }
                for(int k1 = history.length - 1; k1 > 0; k1--)
                {
                    history[k1] = history[k1 - 1];
                }

                history[0] = PirateWarCanvas.pointerX;
                targetOffset -= j;
                if(targetOffset < 0)
                {
                    targetOffset = 0;
                }
                if(targetOffset > maxOffset)
                {
                    targetOffset = maxOffset;
                }
                if(offset < 0 || offset > maxOffset)
                {
                    j /= 2;
                }
                offset -= j;
            }
        }
        if(PirateWarCanvas.touchReleased && dragging)
        {
            int delta = PirateWarCanvas.pointerX - history[0];
            PirateWarCanvas.touchReleased = false;
            if(MathUtil.abs(delta) < 20 && MathUtil.abs(PirateWarCanvas.pointerX - pressStart) < 20 && !wasFlinging && PirateWarCanvas.touchTapped)
            {
                velocity = 0;
                setPosition(offset);
                pressStart = -1000;
                alsoCounter = 0;
            } else
            if(moveState == -1 || alsoCounter <= 5)
            {
                if(moveState == -1 && !wasFlinging)
                {
                    if(offset < 0)
                    {
                        targetOffset = 0;
                    } else
                    if(offset > maxOffset)
                    {
                        targetOffset = maxOffset;
                    } else
                    {
                        int i1;
                        if((i1 = PirateWarCanvas.pointerX - history[0] + (history[0] - history[1]) + (history[1] - history[2])) > 10)
                        {
                            i1 = 10;
                        } else
                        if(i1 < -10)
                        {
                            i1 = -10;
                        } else
                        {
                            i1 = 0;
                        }
                        velocity = -i1 * 100;
                    }
                }
            } else
            {
                alsoCounter = 0;
            }
            dragging = false;
            alsoCounter = 0;
            PirateWarCanvas.touchReleased = false;
        }
    }

    public final void animate()
    {
        if(velocity != 0 && !dragging)
        {
            // Velocity is in hundredths: 1000 moves the target by 10, then 900 by 9, 810 by 8, 729
            // by 7, until it drops below 100 and stops.
            targetOffset += velocity / 100;
            if(targetOffset < 0)
            {
                targetOffset = 0;
            } else
            if(targetOffset > maxOffset)
            {
                targetOffset = maxOffset;
            } else
            {
                // In range, offset jumps with the target; once the target is clamped, offset is
                // left to the easing below.
                offset = targetOffset;
            }
            velocity = velocity * 9 / 10;
            if(velocity < 100 && velocity > -100)
            {
                velocity = 0;
            }
        }
        if(offset != targetOffset && !dragging)
        {
            // ease the shown offset toward the target in 1/16 steps, keeping the fraction
            easeStep = targetOffset - offset << 2;
            // The shift applies after the subtraction: a gap of 20 gives 80, so offset moves by 5,
            // a quarter of the gap. A gap of 1 adds 4 sixteenths per frame and moves offset only
            // on the fourth frame.
            remainder += easeStep;
            offset += remainder >> 4;
            remainder &= 0xf;
        }
    }

    public final void setPosition(int i)
    {
        // With a negative maxOffset, any value ends at maxOffset.
        if(i < 0)
        {
            i = 0;
        }
        if(i > maxOffset)
        {
            i = maxOffset;
        }
        targetOffset = i;
    }

    private int width;
    public int height;
    private int left;
    private int top;
    /**
     * Set to -1 once a drag has moved.
     */
    private int moveState;
    public int targetOffset;
    public int offset;
    public int maxOffset;
    /**
     * Frames held during the current drag; reset to 0 on release.
     */
    private int alsoCounter;
    /**
     * Pointer position at the press, or -1000 once a hold has ruled out a tap.
     */
    private int pressStart;
    private int history[];
    public boolean dragging;
    private boolean wasFlinging;
    /**
     * Fling speed in hundredths of an offset unit per frame.
     */
    private int velocity;
    private int easeStep;
    /**
     * Sixteenths carried between frames and not yet applied to offset.
     */
    private int remainder;
}
