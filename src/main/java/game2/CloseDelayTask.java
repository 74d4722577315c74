/*
 * Acts as a connect watchdog: after 20 seconds, if the owner is still connecting, it closes the
 * connection, clears both flags and resets the handler.
 */
package game2;

public final class CloseDelayTask implements Runnable {

	private ConnectTask owner;

	CloseDelayTask(ConnectTask task) {
		owner = task;
	}

	public final void run() {
		try {
			Thread.sleep(20000L);
		} catch (InterruptedException _e) {
		}
		// still connecting after the wait: give up on the connection
		if (owner.owner.connecting) {
			try {
				GameConnection.getConnection(owner.owner).close();
			} catch (Exception _e) {
			}
			GameConnection.ready = true;
			owner.owner.connecting = false;
			owner.owner.connected = false;
			GameConnection.handler.reset();
		}
	}
}
