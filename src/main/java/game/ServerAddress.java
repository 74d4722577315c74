/*
 * Opens a socket connection to a host and port and hands out data streams over it. The constructor
 * makes the connection. getDataOutput and getDataInput each open a stream on it and return null
 * when the open fails, and close shuts the connection down. I/O failures are printed rather than
 * thrown, so callers must check for null.
 */
package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.SocketConnection;

import javax.microedition.io.Connector;

public final class ServerAddress {
    private SocketConnection connection;

    public ServerAddress(String host, int port) {
        // If opening fails, connection stays null; close then does nothing and the stream
        // calls throw a NullPointerException, which LoaderTask takes as a failed connect.
        try {
            this.connection = (SocketConnection)
                Connector.open(new StringBuffer("socket://").append(host).append(":").append(port).toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void close() {
        // Nothing is done when the constructor failed to connect.
        if (this.connection == null) {
            return;
        }
        try {
            ((Connection)this.connection).close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final DataOutputStream getDataOutput() {
        DataOutputStream result = null;
        try {
            result = ((OutputConnection)this.connection).openDataOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null on failure, just as getDataOutput does.
     */
    public final DataInputStream getDataInput() {
        DataInputStream result = null;
        try {
            result = ((InputConnection)this.connection).openDataInputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
