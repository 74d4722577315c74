package game;

/**
 * Refresh countdown of the crew member list: the crew packet sets it to 10 after each batch of
 * member records.
 */
public final class MemberListView {
    /**
     * Static, so every view reads and writes the one countdown.
     */
    public static int refreshDelay;
}
