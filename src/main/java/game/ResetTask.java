/*
 * Acts as a watchdog run on its own thread. After 20 seconds, if the owner's connection is still
 * connecting, it closes the worker, pauses NetworkConnection, clears the connecting and connected
 * flags and calls the handler's onShow.
 */
package game;

public final class ResetTask implements Runnable {

    private LoaderTask owner;

    ResetTask(LoaderTask owner) {
        this.owner = owner;
    }

    public final void run() {
        try {
            // An interrupt only ends the wait early; the check below still runs.
            Thread.sleep(20000L);
        } catch (InterruptedException ignored) {
        }
        // still waiting after the delay: abort the attempt
        LoaderTask task;
        if ((task = owner).connection.connecting) {
            try {
                LoaderTask task1;
                // Failures while closing are swallowed, so the flags below are reset anyway.
                NetworkConnection.getWorker((task1 = owner).connection).close();
            } catch (Exception expt) {
            }
            NetworkConnection.paused = true;
            LoaderTask task2;
            (task2 = owner).connection.connecting = false;
            LoaderTask task3;
            (task3 = owner).connection.connected = false;
            NetworkConnection.handler.onShow();
        }
    }
}
