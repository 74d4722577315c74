package com.dorverio.onepiece3;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.SocketConnection;

import javax.microedition.io.Connector;

/**
 * Wraps a socket connection. If opening fails, the error is only printed and socket stays null, so
 * close does nothing and later stream calls throw, which LoaderThread takes as a failed connect.
 */
public final class SocketWrapper {
	private SocketConnection socket;

	public SocketWrapper(String URL, int port) {
		try {
			socket = (SocketConnection) Connector.open(new StringBuffer(
					"socket://").append(URL).append(":").append(port)
					.toString());

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final void close2() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException io) {
			io.printStackTrace();
		}
	}

	/**
	 * Returns null if the stream cannot be opened.
	 */
	public final DataOutputStream openOutput() {
		DataOutputStream outputStream = null;
		try {
			outputStream = ((OutputConnection) socket).openDataOutputStream();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return outputStream;
	}

	/**
	 * Returns null if the stream cannot be opened.
	 */
	public final DataInputStream openInput() {
		DataInputStream inputStream = null;
		try {
			inputStream = ((InputConnection) socket).openDataInputStream();
		} catch (IOException ioEx) {
			ioEx.printStackTrace();
		}
		return inputStream;
	}

}
