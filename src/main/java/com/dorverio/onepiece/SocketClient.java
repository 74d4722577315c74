/*
 * Opens a TCP socket at construction and hands out data streams on it. If the open failed, close
 * does nothing and both stream methods return null, so callers must check the streams for null. A
 * stream that fails to open is printed and also returned as null.
 */
package com.dorverio.onepiece;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.SocketConnection;

import lib.Connector;

public final class SocketClient {
   private SocketConnection connection;

   /**
    * If the open fails, the connection stays null; close then does nothing and the streams are
    * null.
    */
   public SocketClient(String host, int port) {
      try {
         this.connection = (SocketConnection)Connector.open((new StringBuffer("socket://")).append(host).append(":").append(port).toString());
      } catch (IOException ex) {
         ex.printStackTrace();
      }

   }

   /**
    * Close errors are printed and not rethrown.
    */
   public final void close() {
      if(this.connection == null) {
         return;
      }

      try {
         ((Connection)this.connection).close();
      } catch (IOException ex) {
         ex.printStackTrace();
      }

   }

   public final DataOutputStream openOutput() {
      if(this.connection == null) {
         return null;
      }

      try {
         return ((OutputConnection)this.connection).openDataOutputStream();
      } catch (IOException ex) {
         ex.printStackTrace();
         return null;
      }
   }

   public final DataInputStream openInput() {
      if(this.connection == null) {
         return null;
      }

      try {
         return ((InputConnection)this.connection).openDataInputStream();
      } catch (IOException ex) {
         ex.printStackTrace();
         return null;
      }
   }
}
