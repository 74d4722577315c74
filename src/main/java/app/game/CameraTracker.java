/*
 * Turns pointer drags inside a rectangle into a scroll offset with fling momentum and eased motion
 * along one axis. updateHorizontal or updateVertical reads GameCanvas pointer state and, while the
 * pointer is held, moves the clamped target scrollPos and the displayed currentPos. On release it
 * either settles a tap or starts a glide stored in pendingPush. applyMomentum then advances that
 * glide and eases currentPos toward scrollPos, but only while no drag is active. Both update
 * methods consume GameCanvas.pointerReleased when they handle a release.
 */
package app.game;

public final class CameraTracker {

    /**
     * Last three pointer coordinates, newest at index 0; seeded with the press coordinate so the
     * first deltas are zero.
     */
    private int[] history = new int[3];
    private int scrollDelta;
    private int regionTop;
    private int regionLeft;
    private int regionX;
    public int regionH;
    public boolean active;

    /**
     * Target offset that currentPos eases toward; each write in this class clamps it into
     * 0..maxPos when maxPos is not negative.
     */
    public int scrollPos;
    /**
     * Displayed offset; dragging may push it past 0 or maxPos at half speed, and easing in
     * applyMomentum pulls it back to scrollPos.
     */
    public int currentPos;
    public int maxPos;
    /**
     * Carries the fractional remainder of the easing step, in sixteenths, from one call to the
     * next.
     */
    private int velocity;

    /**
     * Starts at 0 and becomes -1 once the pointer moves during a drag; release handling uses it to
     * tell a moving drag from a still hold.
     */
    private int stickiness;
    /**
     * Fling speed times 100; any nonzero value means a glide is running.
     */
    private int pendingPush;
    /**
     * Press coordinate, or -1000 once the press no longer counts as a tap.
     */
    private int anchor;
    /**
     * True when the press landed during a running glide, so that press only stops the glide and
     * neither taps nor flings.
     */
    private boolean wasCentered;

    public CameraTracker() {
    }

    /**
     * tx, rx, ty and tw form the rectangle passed to GameCanvas.isPointerIn. With zero set, a
     * negative max becomes 0; this matters because setScrollPos clamps to maxPos last, so with
     * maxPos -5 every position ends as -5.
     */
    public CameraTracker(int tx, int rx, int ty, int tw, int tag, int flags, int max, boolean zero) {
        regionTop = tx;
        regionLeft = rx;
        regionX = ty;
        regionH = tw;
        maxPos = max;
        if (zero && maxPos < 0) {
            maxPos = 0;
        }
    }

    public final void updateHorizontal() {
        int diff;
        if (GameCanvas.pointerHeld) {
            // A press starts a drag only inside the region; pressing during a glide stops it and
            // records that in wasCentered.
            if (!active && GameCanvas.isPointerIn(regionTop, regionLeft, regionX, regionH)) {
                for (int i = 0; i < history.length; i++) {
                    history[i] = GameCanvas.pointerX;
                }
                anchor = GameCanvas.pointerX;
                active = true;
                wasCentered = pendingPush != 0;
                pendingPush = 0;

            } else if (active) {
                // After more than 5 ticks held on the exact press coordinate the anchor is voided,
                // so a long still hold is not taken as a tap on release.
                idleTicks++;
                if (idleTicks > 5 && anchor == GameCanvas.pointerX && !wasCentered) {
                    anchor = -1000;
                }
                // diff is the movement since the last tick; it is assigned even when zero and used
                // below.
                if ((diff = GameCanvas.pointerX - history[0]) != 0) {
                    if (stickiness != -1) {
                        stickiness = -1;
                    }
                }

                // record history
                for (int i = history.length - 1; i > 0; i--) {
                    history[i] = history[i - 1];
                }
                // add current value to history
                history[0] = GameCanvas.pointerX;

                // Dragging right by 8 gives diff 8, so the target moves back by 8 and is then
                // clamped to the range.
                scrollPos -= diff;
                if (scrollPos < 0) {
                    scrollPos = 0;
                }
                if (scrollPos > maxPos) {
                    scrollPos = maxPos;
                }

                // Outside the range the displayed offset follows only half the drag; a move of 7
                // becomes 3 by integer division.
                if (currentPos < 0 || currentPos > maxPos) {
                    diff /= 2;
                }
                currentPos -= diff;
            }
        }
        // Release handling runs only for a drag this tracker started, and the flag is cleared so
        // no other code sees the same release.
        if (GameCanvas.pointerReleased && active) {
            int j = GameCanvas.pointerX - history[0];
            GameCanvas.pointerReleased = false;
            // A tap needs a last-tick move and a total move from the anchor both under 20, no
            // interrupted glide, and taps allowed; the target then settles at the clamped
            // currentPos.
            if (GameMath.abs(j) < 20 && GameMath.abs(GameCanvas.pointerX - anchor) < 20 && !wasCentered && GameCanvas.tapAllowed) {
                pendingPush = 0;
                setScrollPos(currentPos);
                anchor = -1000;
                idleTicks = 0;
            } else if (stickiness != -1 && idleTicks > 5) {
                // A hold longer than 5 ticks with no movement ends with no fling.
                idleTicks = 0;
            } else if (stickiness == -1 && !wasCentered) {
                // Released while overshot, the target snaps to the nearer bound and easing brings
                // currentPos back.
                if (currentPos < 0) {
                    scrollPos = 0;
                } else if (currentPos > maxPos) {
                    scrollPos = maxPos;
                } else {
                    // The three terms telescope to pointerX - history[2], the move over the last
                    // three ticks; positions 100, 106, 112 and a release at 118 give 18, so i is
                    // 10 and pendingPush is -1000.
                    j = GameCanvas.pointerX - history[0];
                    j += history[0] - history[1];
                    j += history[1] - history[2];
                    int i = 0;
                    // Every fling uses a fixed speed of 10 per tick; moves of 10 or less give no
                    // fling.
                    if (j > 10) {
                        i = 10;
                    } else if (j < -10) {
                        i = -10;
                    }
                    pendingPush = -(i * 100);
                }
            }
            active = false;
            idleTicks = 0;
            GameCanvas.pointerReleased = false;
        }
    }

    /**
     * Same algorithm as updateHorizontal, driven by GameCanvas.pointerY.
     */
    public final void updateVertical() {
        int diff;
        if (GameCanvas.pointerHeld) {
            if (!active && GameCanvas.isPointerIn(regionTop, regionLeft, regionX, regionH)) {
                for (int i = 0; i < history.length; i++) {
                    history[i] = GameCanvas.pointerY;
                }
                anchor = GameCanvas.pointerY;
                active = true;
                wasCentered = pendingPush != 0;
                pendingPush = 0;

            } else if (active) {
                idleTicks++;
                if (idleTicks > 5 && anchor == GameCanvas.pointerY && !wasCentered) {
                    anchor = -1000;
                }
                if ((diff = GameCanvas.pointerY - history[0]) != 0) {
                    if (stickiness != -1) {
                        stickiness = -1;
                    }
                }

                // record history
                for (int i = history.length - 1; i > 0; i--) {
                    history[i] = history[i - 1];
                }
                // add current value to history
                history[0] = GameCanvas.pointerY;

                scrollPos -= diff;
                if (scrollPos < 0) {
                    scrollPos = 0;
                }
                if (scrollPos > maxPos) {
                    scrollPos = maxPos;
                }

                if (currentPos < 0 || currentPos > maxPos) {
                    diff /= 2;
                }
                currentPos -= diff;
            }
        }
        if (GameCanvas.pointerReleased && active) {
            int j = GameCanvas.pointerY - history[0];
            GameCanvas.pointerReleased = false;
            if (GameMath.abs(j) < 20 && GameMath.abs(GameCanvas.pointerY - anchor) < 20 && !wasCentered && GameCanvas.tapAllowed) {
                pendingPush = 0;
                setScrollPos(currentPos);
                anchor = -1000;
                idleTicks = 0;
            } else if (stickiness != -1 && idleTicks > 5) {
                idleTicks = 0;
            } else if (stickiness == -1 && !wasCentered) {
                if (currentPos < 0) {
                    scrollPos = 0;
                } else if (currentPos > maxPos) {
                    scrollPos = maxPos;
                } else {
                    j = GameCanvas.pointerY - history[0];
                    j += history[0] - history[1];
                    j += history[1] - history[2];
                    int i = 0;
                    if (j > 10) {
                        i = 10;
                    } else if (j < -10) {
                        i = -10;
                    }
                    pendingPush = -(i * 100);
                }
            }
            active = false;
            idleTicks = 0;
            GameCanvas.pointerReleased = false;
        }
    }
    /**
     * Ticks counted since the press of the current drag; reset on every release.
     */
    private int idleTicks;

    /**
     * Each call does one glide step and one easing step, and both are skipped while a drag is
     * active.
     */
    public final void applyMomentum() {
        if (pendingPush != 0 && !active) {
            // The glide moves scrollPos by pendingPush/100; currentPos jumps along only while the
            // target stays inside the range, otherwise easing takes over.
            scrollPos += pendingPush / 100;
            if (scrollPos < 0) {
                scrollPos = 0;
            } else if (scrollPos > maxPos) {
                scrollPos = maxPos;
            } else {
                currentPos = scrollPos;
            }

            // Speed decays by a tenth per call and stops below 100: -1000 gives steps of -10, -9,
            // -8, -7 and so on until -94 is zeroed.
            pendingPush = pendingPush * 9 / 10;
            if (pendingPush < 100 && pendingPush > -100) {
                pendingPush = 0;
            }
        }
        if (currentPos != scrollPos && !active) {
            // Subtraction binds tighter than the shift, so the gap is multiplied by 4; shifting
            // velocity right by 4 then moves a quarter of the gap per call. A gap of 30 gives 120,
            // so 120 >> 4 = 7 and 120 & 15 = 8 carries over.
            scrollDelta = scrollPos - currentPos << 2;
            velocity += scrollDelta;

            currentPos += velocity >> 4;

            velocity &= 15;
        }
    }

    /**
     * Clamps to 0 first and maxPos second, so a negative maxPos wins; only the target changes, and
     * applyMomentum eases currentPos there.
     */
    public final void setScrollPos(int newPos) {
        if (newPos < 0) {
            newPos = 0;
        }
        if (newPos > maxPos) {
            newPos = maxPos;
        }
        scrollPos = newPos;
    }
}
