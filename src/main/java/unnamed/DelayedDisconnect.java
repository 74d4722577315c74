/*
 * After a 20-second sleep, if the owner's owner is still flagged as closing, it clears its closing
 * and connected flags, marks ServerConnection ready and closes the handler.
 */
package unnamed;

public final class DelayedDisconnect implements Runnable {
   private GameLoader owner;

   DelayedDisconnect(GameLoader owner) {
      this.owner = owner;
   }

   public final void run() {
      try {
         Thread.sleep(20000L);
      } catch (InterruptedException ignored) {
      }

      if(this.owner.owner.closing) {
         try {
            ServerConnection.getSession(this.owner.owner).getInstance();
         } catch (Exception ignored) {
         }

         ServerConnection.ready = true;
         this.owner.owner.closing = false;
         this.owner.owner.connected = false;
         ServerConnection.handler.close();
      }
   }
}
