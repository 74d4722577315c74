package game;

/**
 * Placeholder class with no state.
 */
public final class EmptyStub {

    public EmptyStub() {
    }

    /**
     * The arguments are ignored.
     */
    public EmptyStub(int first, int second) {
    }
}
