/*
 * Runs the MIDlet life cycle and supplies shared helpers for record storage, string formatting and
 * HTTP text fetching. The first startApp builds the GameState canvas, runs it on its own thread,
 * routes network messages to MessageRouter and shows the canvas. Records are kept bit-inverted
 * through xorBytes, one record per store.
 */
package com.dorverio.onepiece2;

import game.GameState;
import game.MathUtil;
import game.MessageRouter;
import game.NetworkConnection;
import game.Static;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

//this is the core class of the game
public class GameMidlet extends MIDlet {
	public static GameState appCanvas;
	public static GameMidlet instance;
	/**
	 * Set at the end of the first startApp, so later calls after a pause do not build a second
	 * canvas or thread.
	 */
	private static boolean started;
	public static boolean loaded;
	public static byte mode;
	public static byte level;
	public static String announcementUrl; //phục vụ cho thông báo
	public GameMidlet() {
		instance = this;
	}
   protected void destroyApp(boolean arg0) throws MIDletStateChangeException {
		// Ends the MIDlet whatever arg0 is; exitGame reaches here with true.
		instance.notifyDestroyed();
   }
   protected void pauseApp() {
   }
   public static void exitGame() {
	   try {
		   instance.destroyApp(true);
	   } catch (MIDletStateChangeException ex) {
		   ex.printStackTrace();
	   }
   }
   public void startApp() {
	   if (!started) {
			// A server given at start as "host-port" (java -Donepiece2.server=127.0.0.1-2228 ...)
			// is the custom server that GameState.connectToServer uses.
			if (System.getProperty("onepiece2.server") != null)
				GameState.customServer = System.getProperty("onepiece2.server");
			appCanvas = new GameState();
			// An announcement address given at start (-Donepiece2.announcement=http://127.0.0.1:3228/service/thongbao.txt)
			// replaces the fixed one that cinitclone or the server mode set.
			if (System.getProperty("onepiece2.announcement") != null)
				announcementUrl = System.getProperty("onepiece2.announcement");
			new Thread(appCanvas).start();
			NetworkConnection.setHandler(MessageRouter.getInstance());
			Display.getDisplay(instance).setCurrent(GameState.instance);
	        started = true;
	   }
   }
   //obuscate file
   private static byte[] xorBytes(byte[] data) {
		if (data != null) {
			for (int i = 0; i < data.length; ++i) {
				data[i] ^= 0xFFFFFFFF;
			}
			return data;
		}
		else
			return data;
	}
	public static void saveRecord(String recordName, byte[] value) throws RecordStoreException {
		// Works on the caller's array, so value is left inverted after the call.
		byte[] data=xorBytes(value);
		RecordStore recordStore;
		// Creates the store if absent; each store keeps its data in record 1 only.
		recordStore = RecordStore.openRecordStore(recordName, true);
		// Overwrites record 1 when any record exists and otherwise adds it, so repeated saves
		// never grow the store.
		if (recordStore.getNumRecords() > 0) {
			recordStore.setRecord(1, data, 0, data.length);
		}
		else {
			recordStore.addRecord(data, 0, data.length);
		}
		recordStore.closeRecordStore();
	}
   public static byte[] loadRecord(String recordName) {
		byte[] data;
		try {
			RecordStore recordStore;
			// Opening with false throws when the store does not exist, and the catch turns that,
			// like any other failure, into a null result.
			recordStore = RecordStore.openRecordStore(recordName, false);
			
			data = recordStore.getRecord(1);
			recordStore.closeRecordStore();
		} catch (Exception e) {
			return null;
		}
		return xorBytes(data);		
	}
	public static void openUrl(String url) {
		try{
			// Hands the URL to the platform and then ends the MIDlet at once.
			instance.platformRequest(url);
			instance.notifyDestroyed();
		}catch (Exception e) {e.printStackTrace();}
	}
	public static void deleteAllRecordStores() {
		 try {
			 String[] recStores = RecordStore.listRecordStores();
				if (recStores != null) {
					for (int i = 0; i < recStores.length; ++i) {
						// Only stores whose names pass MathUtil.isSubImage are deleted; any
						// exception stops the loop and is ignored.
						if (MathUtil.isSubImage(recStores[i]))
							RecordStore.deleteRecordStore(recStores[i]);
					}
				}
		 }
		 catch (Exception ignored) {
		  }
		}
	public static void deleteRecordStore(String s)
	{
	       try
	       {
	           RecordStore.deleteRecordStore(s);
	       }
	       catch(Exception exception){}
	}
	public static String getPlatform() {
		return "Java";
	}
	public static DataInputStream openResource(String name) {
        return new DataInputStream(name.getClass().getResourceAsStream(name));
    }
	public static String substringFrom(String s, int i,int i2) {
		return s.substring(i, i2);
	}
	public static String formatSingle(String format, String arg) {
		return formatArgs(format, new String[] { arg });
	}
	/**
	 * Replaces each "%s" in order with the next argument. E.g. "%s has %s" with {"A"} gives "A has
	 * ": extra placeholders become empty, extra arguments are ignored, and a format without "%s"
	 * comes back unchanged.
	 */
	public static String formatArgs(String format, String[] args) {
        int argIndex = 0;
        int j = 0;
        int i;
        if ((i = format.indexOf("%s")) == -1) {
            return format;
        }
        // The buffer holds the format plus every argument, which is at least the result's length
        // because each placeholder's two characters are dropped.
        int capacity = format.length();
        if (args != null)
            for (int k = 0; k < args.length; ++k) {
                capacity += args[k].length();
        }
        StringBuffer sbuf = new StringBuffer(capacity);
        while (i != -1) {
            sbuf.append(format.substring(j, i));
            if (args != null && argIndex < args.length) {
                sbuf.append(args[argIndex]);
            }
            argIndex++;
            i += 2;
            j = i;
            i = format.indexOf("%s", j);
        }
        if (j < format.length()) {
            sbuf.append(format.substring(j));
        }
        return sbuf.toString();
    }
	public static String identity(String s) {
		return s;
	}
	/**
	 * Returns null on an I/O failure or any status other than 200, an empty string when the
	 * response declares no length, and otherwise the body read into a buffer of the declared
	 * length, decoded as UTF-8.
	 */
	public static String fetchText(String url) {
		String responses = null;
		HttpConnection httpConn = null;
		InputStream is = null;
		try {
			httpConn = (HttpConnection)Connector.open(url);
			httpConn.setRequestMethod(HttpConnection.GET);  
			httpConn.setRequestProperty("Content-Type", "//text plain");  
			httpConn.setRequestProperty("Connection", "close");
			int responseCode = httpConn.getResponseCode();
			if (responseCode == HttpConnection.HTTP_OK) {
			   responses = "";
			   is = httpConn.openInputStream();
			   int lenght = (int)httpConn.getLength();
			   if (lenght != -1) {
			       byte[] data = new byte[lenght];
			       is.read(data);
			       responses = new String(data,"UTF-8");
			   }
			}
		}
		catch (IOException ex) {
			return null;
		}
		finally {
			// Closing in finally releases the stream and connection on both the success and the
			// error path.
			try { if (is != null) is.close(); } catch (IOException e) {}
			try { if (httpConn != null) httpConn.close(); } catch (IOException e) {}
		}
		return responses;
	}
	/**
	 * Sets every static field to zero, false or null, including those cinitclone gives other
	 * values.
	 */
	public static void clears() {
		appCanvas = null;
		instance = null;
		started = false;
		loaded = false;
		mode = 0;
		level = 0;
		announcementUrl = null;
	}
	static {Static.regClass(39);cinitclone();}
	/**
	 * Defaults applied by the static block; level starts at 4 and startApp may replace
	 * announcementUrl.
	 */
	public static void cinitclone()
	{
		loaded = false;
		mode = 0;
		level = 4;
		announcementUrl = "http://203.0.113.10/service/thongbao.txt";
	}
}
