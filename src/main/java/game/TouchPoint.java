package game;

/**
 * Placeholder class with no state.
 */
public final class TouchPoint {

    /**
     * Neither constructor stores anything, so instances carry no state whatever arguments are
     * given.
     */
    public TouchPoint() {
    }

    /**
     * The arguments are ignored.
     */
    public TouchPoint(int first, int second) {
    }
}
