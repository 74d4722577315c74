/*
 * Callback interface: implementers react to an event by receiving a packet buffer.
 */
package app.game;

/**
 * 事件回调接口
 */
public interface EventListener
{
	public abstract void onEvent(PacketBuffer packet);
}
