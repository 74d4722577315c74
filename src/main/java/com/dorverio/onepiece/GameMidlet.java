/*
 * Serves as the MIDlet entry point and holds static helpers shared by the game. It starts the game
 * canvas on its own thread once, keeps single-record stores with inverted bytes, fills "%s"
 * templates, fetches text over HTTP and hands URLs to the platform. State lives in static fields,
 * so the constructor must set instance before exitGame or openPlatformUrl run. clears wipes every
 * field, while cinitclone restores the defaults.
 */
package com.dorverio.onepiece;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

import lib.Connector;
import lib.Display;
import lib.MIDlet;

import unnamed.MathUtil;
import unnamed.PacketDispatcher;
import unnamed.PirateWarCanvas;
import unnamed.ServerConnection;
import unnamed.Static;

public class GameMidlet extends MIDlet {
   public static PirateWarCanvas gameLoop;
   public static GameMidlet instance;
   private static boolean started;
   public static boolean muted;
   public static byte mode;
   public static byte level;
   public static String announcementUrl;


   public GameMidlet() {
      instance = this;
   }

   protected void destroyApp(boolean unconditional) {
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

   /**
    * The started flag makes a repeated startApp, such as a resume after pauseApp, reuse the
    * running canvas instead of starting a second game thread.
    */
   public void startApp() {
      if(!started) {
         gameLoop = new PirateWarCanvas();
         (new Thread(gameLoop)).start();
         ServerConnection.setHandler(PacketDispatcher.getInstance());
         Display.getDisplay(instance).setCurrent(PirateWarCanvas.instance);
         started = true;
      }
   }

   /**
    * Flips every bit in place, so applying it twice returns the input; 0x0F becomes 0xF0 (byte
    * -16). Null passes through unchanged.
    */
   private static byte[] xorDecode(byte[] data) {
      if(!(data != null)) {
         return data;
      } else {
         for(int i = 0; i < data.length; ++i) {
            data[i] = (byte)(data[i] ^ -1);
         }

         return data;
      }
   }

   /**
    * Keeps one record per store: record 1 is overwritten if present, otherwise added. The caller's
    * array is inverted in place, so its contents differ after the call. Errors are printed and
    * ignored.
    */
   public static void saveRecord(String name, byte[] data) {
      data = xorDecode(data);
      try {
         RecordStore store;
         if((store = lib.RecordStore.apenRecordStore(name, true)).getNumRecords() > 0) {
            store.setRecord(1, data, 0, data.length);
         } else {
            store.addRecord(data, 0, data.length);
         }

         store.closeRecordStore();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Returns null when the store does not exist, since it is opened without creation, or on any
    * other failure. Otherwise it returns record 1 with its bits inverted back.
    */
   public static byte[] loadRecord(String name) {
      RecordStore store;
      byte[] record;
      try {
         record = (store = lib.RecordStore.apenRecordStore(name, false)).getRecord(1);
         store.closeRecordStore();
      } catch (Exception ex) {
         return null;
      }

      return xorDecode(record);
   }

   /**
    * If the request throws, notifyDestroyed is skipped and the MIDlet keeps running.
    */
   public static void openPlatformUrl(String url) {
      try {
         instance.platformRequest(url);
         instance.notifyDestroyed();
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   /**
    * Any failure silently stops the remaining deletions.
    */
   public static void deleteMatchingRecords() {
      try {
         String[] names;
         if((names = lib.RecordStore.aistRecordStores()) != null) {
            for(int i = 0; i < names.length; ++i) {
               if(MathUtil.isSubImage(names[i])) {
                  lib.RecordStore.aeleteRecordStore(names[i]);
               }
            }
         }
      } catch (Exception ex) {
      }

   }

   public static void deleteRecord(String name) {
      try {
         lib.RecordStore.aeleteRecordStore(name);
      } catch (Exception ex) {
      }

   }

   public static String getPlatformName() {
      return "Java";
   }

   public static DataInputStream openResource(String path) {
      return new DataInputStream("".getClass().getResourceAsStream(path));
   }

   public static String sliceText(String text, int start, int end) {
      return text.substring(start, end);
   }

   public static String formatWith(String sub, String arg) {
      return formatArgs(sub, new String[]{arg});
   }
   /**
    * Replaces each "%s" in turn with the next argument, and markers beyond the argument count are
    * dropped. For "a%sb%s" with {"X"}, "a" and "X" are appended, then "b", and the second marker
    * adds nothing, giving "aXb". Text without a marker is returned unchanged.
    */
   public static String formatArgs(String text, String[] args) {
      String marker = "%s";
      int markerIndex = text.indexOf(marker);
      int position = 0;
      if(markerIndex == -1) {
         return text;
      } else {
         int capacity = text.length();
         if(args != null) {
            for(int i = 0; i < args.length; ++i) {
               capacity += args[i].length();
            }
         }

         StringBuffer buffer = new StringBuffer(capacity);

         int argIndex;
         for(argIndex = 0; markerIndex != -1; markerIndex = text.indexOf(marker, position)) {
            buffer.append(text.substring(position, markerIndex));
            if(args != null && argIndex < args.length) {
               buffer.append(args[argIndex]);
            }

            ++argIndex;
            position = markerIndex + marker.length();
         }

         if(position < text.length()) {
            buffer.append(text.substring(position));
         }

         return buffer.toString();
      }
   }

   public static String passThrough(String text) {
      return text;
   }

   /**
    * Returns null for any status other than 200 or on an I/O failure. Without a content length the
    * body is not read and "" is returned. The read loop stops early if the stream ends before
    * length bytes.
    */
   public static String fetchText(String url) {
      HttpConnection connection = null;
      InputStream stream = null;
      try {
         (connection = (HttpConnection)Connector.open(url)).setRequestMethod("GET");
         connection.setRequestProperty("Content-Type", "//text plain");
         connection.setRequestProperty("Connection", "close");
         if(connection.getResponseCode() != '\u00c8') {
            return null;
         } else {
            String text = "";
            stream = ((InputConnection)connection).openInputStream();
            int length;
            if((length = (int)((ContentConnection)connection).getLength()) != -1) {
               byte[] data = new byte[length];
               int offset = 0;
               int count;
               while(offset < length && (count = stream.read(data, offset, length - offset)) > 0) {
                  offset += count;
               }
               text = new String(data, "UTF-8");
            }

            return text;
         }
      } catch (IOException ex) {
         return null;
      } finally {
         // Each close has its own try, so a failing stream close does not skip the connection
         // close.
         try {
            if(stream != null) {
               stream.close();
            }
         } catch (IOException ex) {
         }
         try {
            if(connection != null) {
               connection.close();
            }
         } catch (IOException ex) {
         }
      }
   }

   /**
    * Resets every static to its zero value, including level to 0 rather than its default of 4.
    */
   public static void clears() {
      gameLoop = null;
      instance = null;
      started = false;
      muted = false;
      mode = 0;
      level = 0;
      announcementUrl = null;
   }

   static {
      Static.regClass(39);
      cinitclone();
   }

   /**
    * Calling clears and then this method restores the load-time state, except for gameLoop,
    * instance and started.
    */
   public static void cinitclone() {
      muted = false;
      mode = 0;
      level = 4;
      announcementUrl = "http://203.0.113.10/service/thongbao.txt";
   }
}
