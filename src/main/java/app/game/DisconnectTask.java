/*
 * Finishes a pending disconnect: after 20 seconds, if the owner's connection is still marked
 * closing, it closes the session (ignoring failures), clears the closing and connected flags, sets
 * GameConnection.active and notifies the handler.
 */
package app.game;

public final class DisconnectTask
  implements Runnable
{
  private LoaderThread owner;
  
  DisconnectTask(LoaderThread owner)
  {
    this.owner = owner;
  }
  
  public final void run()
  {
    try
    {
      // An interrupt ends the wait early, and the closing check still runs.
      Thread.sleep(20000L);
    }
    catch (InterruptedException localInterruptedException) {}
    LoaderThread loader;
    if ((loader = this.owner).connection.closing)
    {
      try
      {
        GameConnection.getSession((loader = this.owner).connection).close();
      }
      catch (Exception localException) {}
      GameConnection.active = true;
      
      (loader = this.owner).connection.closing = false;
      (loader = this.owner).connection.connected = false;
      
      GameConnection.handler.onDisconnected();
    }
  }
}
