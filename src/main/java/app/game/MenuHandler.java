/*
 * Contract for menu handlers: react to a packet, activate, and advance once per tick.
 */
package app.game;

public interface MenuHandler {

    void handleEvent(PacketBuffer p);

    void activate();

    void tick();
}
