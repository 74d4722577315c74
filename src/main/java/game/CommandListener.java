/*
 * Callback contract receiving a command buffer plus show and hide notifications.
 */
package game;

public interface CommandListener {
    void onCommand(PacketBuffer stringbuf);

    void onShow();

    void onHide();
}
