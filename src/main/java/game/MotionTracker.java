/*
 * Turns pointer drags inside a rectangle into a scroll offset with fling inertia and a soft
 * pull-back at the edges. position is the target and stays within 0..max, while current is the
 * shown offset and can run past the edges during a drag. updateX or updateY reads the input, and
 * settle advances the motion: it coasts position by velocity and eases current toward it. current
 * reaches position only as settle keeps being called. setPosition moves the target directly.
 */
package game;

/**
 * Touch-drag scroll tracker with inertia: position is the target offset,
 * current follows it smoothly.
 */
public final class MotionTracker {

    private int width;
	public int height;
	private int x, y;
    private int lockState; // set to -1 once the drag moves
    public int position, current, max;
    private int idleCount; // frames since the drag started
    private int lastTarget; // pointer position at press
	private int[] history = new int[3];// last 3 pointer positions
	/** True while the user is dragging. */
	public boolean active;
	/** True if it was still coasting when touched. */
	private boolean wasMoving;
	/**
	 * Fling speed in hundredths of a unit per settle call; a release sets it to -1000, 0 or 1000.
	 */
	private int velocity;
	private int delta;
    private int velocityFrac; // spring-lerp fixed-point fraction

    public MotionTracker() {
    }

    /**
     * Only the rectangle and max are stored; with clampAtHalf, a negative max becomes 0.
     */
    public MotionTracker(int x, int y, int width, int height, int lockState,
            int currentPos, int maxPos, boolean clampAtHalf) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.max = maxPos;
        if (clampAtHalf && this.max < 0) {
            this.max = 0;
        }
    }

    /**
     * Tracks GameState.pointerY despite its name; updateY is the same logic on pointerX.
     */
    public final void updateX() {
        if (GameState.pointerPressed) {
            if (!active && GameState.isTapInRect(x, y, width, height)) {
                for (int i = 0; i < history.length; i++) {
                    history[i] = GameState.pointerY;
                }
                lastTarget = GameState.pointerY;
                active = true;
                wasMoving = velocity != 0;
                velocity = 0;
            } else if (active) {
                idleCount++;
                // Holding still on the press point for more than 5 frames moves lastTarget to
                // -1000, so the release is not within 20 of it and cannot count as a tap.
                if (idleCount > 5
                        && lastTarget == GameState.pointerY
                        && !wasMoving) {
                    lastTarget = -1000;
                }
                int qq = GameState.pointerY - history[0];
                if (qq != 0 && this.lockState != -1) {
                    this.lockState = -1;
                }
                for (int i2 = history.length - 1; i2 > 0; i2--) {
                    history[i2] = history[i2 - 1];
                }
                history[0] = GameState.pointerY;
                // position moves opposite to the pointer and is clamped, but current is not.
                this.position -= qq;
                if (this.position < 0) {
                    this.position = 0;
                }
                if (this.position > this.max) {
                    this.position = this.max;
                }
                // Past an edge the shown offset follows at half speed: with max 100, two 10-unit
                // drags beyond the end take current from 100 to 110, then 115.
                if (current < 0 || current > this.max) {
                    qq /= 2;
                }
                current -= qq;
            }
        }

        if (GameState.pointerJustReleased && active) {
            int qa = GameState.pointerY - history[0];
            GameState.pointerJustReleased = false;
            if (MathUtil.abs(qa) < 20
                    && MathUtil.abs(GameState.pointerY - lastTarget) < 20
                    && !wasMoving
                    && GameState.pointerClicked) {
                velocity = 0;
                // On a tap the target snaps to current clamped to [0, max], so settle() leaves an
                // in-range view where it is.
                setPosition(current);
                lastTarget = -1000;
                idleCount = 0;
            } else if (this.lockState != -1
                    && idleCount > 5) {
                idleCount = 0;
            } else if (this.lockState == -1 && !wasMoving) {
                // Released past an edge, the target goes to that edge and settle springs current
                // back.
                if (current < 0) {
                    this.position = 0;
                } else if (current > this.max) {
                    this.position = this.max;
                } else {
                    // The three deltas sum to pointer minus history[2]. Only totals above 10 in
                    // size fling, capped at 10: pointer 200 with history {190, 180, 170} gives 30,
                    // capped to 10, so velocity is -1000.
                    int speed = (GameState.pointerY - history[0])
                            + (history[0] - history[1])
                            + (history[1] - history[2]);
                    if (speed > 10) {
                        speed = 10;
                    } else if (speed < -10) {
                        speed = -10;
                    } else {
                        speed = 0;
                    }
                    velocity = -speed * 100;
                }
            }
            active = false;
            idleCount = 0;
            GameState.pointerJustReleased = false;
        }
    }

    /**
     * Mirror of updateX using pointerX.
     */
    public final void updateY() {
        if (GameState.pointerPressed) {
            if (!active && GameState.isTapInRect(x, y, width, height)) {
                for (int i = 0; i < history.length; i++) {
                    history[i] = GameState.pointerX;
                }
                lastTarget = GameState.pointerX;
                active = true;
                wasMoving = velocity != 0;
                velocity = 0;
            } else if (active) {
                idleCount++;
                if (idleCount > 5
                        && lastTarget == GameState.pointerX
                        && !wasMoving) {
                    lastTarget = -1000;
                }
                int qq = GameState.pointerX - history[0];
                if (qq != 0 && this.lockState != -1) {
                    this.lockState = -1;
                }
                for (int i2 = history.length - 1; i2 > 0; i2--) {
                    history[i2] = history[i2 - 1];
                }
                history[0] = GameState.pointerX;
                this.position -= qq;
                if (this.position < 0) {
                    this.position = 0;
                }
                if (this.position > this.max) {
                    this.position = this.max;
                }
                if (current < 0 || current > this.max) {
                    qq /= 2;
                }
                current -= qq;
            }
        }

        if (GameState.pointerJustReleased && active) {
            int qa = GameState.pointerX - history[0];
            GameState.pointerJustReleased = false;
            if (MathUtil.abs(qa) < 20
                    && MathUtil.abs(GameState.pointerX - lastTarget) < 20
                    && !wasMoving
                    && GameState.pointerClicked) {
                velocity = 0;
                setPosition(current);
                lastTarget = -1000;
                idleCount = 0;
            } else if (this.lockState != -1
                    && idleCount > 5) {
                idleCount = 0;
            } else if (this.lockState == -1 && !wasMoving) {
                if (current < 0) {
                    this.position = 0;
                } else if (current > this.max) {
                    this.position = this.max;
                } else {
                    int speed = (GameState.pointerX - history[0])
                            + (history[0] - history[1])
                            + (history[1] - history[2]);
                    if (speed > 10) {
                        speed = 10;
                    } else if (speed < -10) {
                        speed = -10;
                    } else {
                        speed = 0;
                    }
                    velocity = -speed * 100;
                }
            }
            active = false;
            idleCount = 0;
            GameState.pointerJustReleased = false;
        }
    }

    public final void settle() {
        if (velocity != 0 && !active) {
            // Coasting moves the target by velocity/100 and cuts velocity by a tenth, truncating:
            // -1000 gives steps of -10, -9, -8, -7 and stops once velocity is under 100 in size.
            // At an edge the target clamps and current is left to the spring.
            position += velocity / 100;
            if (position < 0) {
                position = 0;
            } else if (position > max) {
                position = max;
            } else {
                current = position;
            }
            velocity = velocity * 9 / 10;
            if (velocity < 100 && velocity > -100) {
                velocity = 0;
            }
        }
        if (current != position && !active) {
            // Spring step in 1/16 units: each call adds a quarter of the gap plus the carried
            // remainder. A gap of 100 moves 25, while a gap of 1 moves only after four calls, once
            // the remainder reaches 16.
            delta = ((position - current) << 2);
            velocityFrac += delta;
            current += velocityFrac >> 4;
            velocityFrac &= 15;
        }
    }

    /**
     * Clamps low first and then high, so a negative max yields max.
     */
    public final void setPosition(int newPos) {
        if (newPos < 0) {
            newPos = 0;
        }
        if (newPos > this.max) {
            newPos = this.max;
        }
        position = newPos;
    }
}
