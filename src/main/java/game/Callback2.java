package game;

/**
 * Receives commands carried in a PacketBuffer, plus show and hide notifications.
 */
public interface Callback2 {
    void onCommand(PacketBuffer stringbuf);

    void onShow();

    void onHide();
}
