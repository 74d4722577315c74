/*
 * Declares a single hook that receives a response packet buffer.
 */
package game;

public interface Callback {

    void onResult(PacketBuffer response);
}
