/*
 * Acts as the application entry point and as a holder of shared static helpers. startApp builds
 * the game canvas once, runs it on its own thread, wires the connection handler and shows the
 * canvas; quit and openUrl end the application through the same instance. Saved data goes through
 * record stores with every byte inverted on both save and load. The remaining methods offer
 * resource loading, "%s" formatting and a plain HTTP text fetch. cinitclone sets the static
 * defaults when the class loads, and clears empties them again.
 */
package com.dorverio.onepiece4;

import game2.CommandHandler;
import game2.GameCanvas;
import game2.GameConnection;
import game2.MathUtil;
import game2.Static;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

import lib.Connector;
import lib.Display;
import lib.MIDlet;

public class GameMidlet extends lib.MIDlet {
    public static GameMidlet instance;
    public static GameCanvas gameLoop;
    private static boolean isGameStarted;
    public static boolean proxyEnabled;
    public static byte proxyType;
    public static byte networkType;
    public static String serverHost;

    static {
        game2.Static.regClass(39);
        cinitclone();
    }

    public static void cinitclone() {
        proxyEnabled = false;
        proxyType = 0;
        networkType = 4;
        serverHost = "http://203.0.113.10/service/thongbao.txt";
    }

    public GameMidlet() {
        // quit, openUrl and startApp all reach the application through this static, so an object
        // must be constructed before they are called.
        instance = this;
    }

    protected void destroyApp(boolean unconditional)
        throws javax.microedition.midlet.MIDletStateChangeException {
        instance.notifyDestroyed();
    }

    protected void pauseApp() {
    }

    public static void quit() {
        try {
            instance.destroyApp(true);
        } catch (javax.microedition.midlet.MIDletStateChangeException e) {
            e.printStackTrace();
        }
    }

    public void startApp() {
        // The flag keeps a resume after pauseApp from creating a second canvas and thread.
        if (!isGameStarted) {
            gameLoop = new GameCanvas();
            new Thread(gameLoop).start();
            game2.GameConnection.setHandler(CommandHandler.getInstance());
            lib.Display.getDisplay(instance).setCurrent(GameCanvas.instance);
            isGameStarted = true;
        }
    }

    // Inverts every byte in place; the same call encodes and decodes stored records.
    private static byte[] obfuscate(byte[] data) {
        if (data != null) {
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte)(data[i] ^ 0xffffffff);
            }
        }
        return data;
    }

    public static void saveRecord(String name, byte[] data) {
        // The caller's array is inverted in place, so after the call it holds the stored form
        // rather than the original bytes.
        data = obfuscate(data);
        try {
            RecordStore store = lib.RecordStore.dpenRecordStore(name, true);
            // A store that already has records keeps its data in record 1, which is overwritten; a
            // new store gets its first record added, which RMS numbers 1, so loadRecord finds it
            // under that id.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static byte[] loadRecord(String name) {
        byte[] data;
        try {
            // Opening with false does not create the store; a missing store, a missing record 1 or
            // any other failure returns null.
            RecordStore store = lib.RecordStore.dpenRecordStore(name, false);
            data = store.getRecord(1);
            store.closeRecordStore();
        } catch (Exception e) {
            return null;
        }
        // Inverting a second time restores the bytes that saveRecord was given.
        data = obfuscate(data);
        return data;
    }

    public static void openUrl(String url) {
        try {
            // The URL is handed to the platform and the application then exits; if the request
            // throws, the application keeps running.
            instance.platformRequest(url);
            instance.notifyDestroyed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteMatchingRecords() {
        try {
            String[] names = lib.RecordStore.distRecordStores();
            if (names != null) {
                for (int i = 0; i < names.length; i++) {
                    // Each store whose name MathUtil.isSubImage accepts is deleted; any exception
                    // ends the loop with no report.
                    if (game2.MathUtil.isSubImage(names[i])) {
                        lib.RecordStore.deleteRecordStore(names[i]);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public static void deleteRecord(String name) {
        try {
            lib.RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
        }
    }

    public static String getPlatform() {
        return "Java";
    }

    public static java.io.DataInputStream openResource(String path) {
        return new java.io.DataInputStream("".getClass().getResourceAsStream(path));
    }

    // Returns the characters of str from start up to, not including, end.
    public static String substring(String str, int start, int end) {
        return str.substring(start, end);
    }

    public static String format(String format, String arg) {
        String[] args = new String[1];
        args[0] = arg;
        return formatArgs(format, args);
    }

    // Replaces each "%s" in turn with the next argument.
    public static String formatArgs(String format, String[] args) {
        int formatStart = 0;
        int count = 0;
        // When format holds no "%s", it is returned unchanged and args is never read.
        int index = format.indexOf("%s", formatStart);
        if (index == -1) {
            return format;
        }
        // The buffer is sized to the format plus every argument, which is enough for the usual
        // case without regrowing.
        int capacity = format.length();
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                capacity += args[i].length();
            }
        }
        StringBuffer result = new StringBuffer(capacity);
        while (index != -1) {
            result.append(format.substring(formatStart, index));
            // Placeholders beyond the end of args are dropped, and extra args are ignored; for
            // example, "a%sb%s" with {"X"} appends "a" and "X", then "b" and nothing for the
            // second placeholder, giving "aXb".
            if (args != null && count < args.length) {
                result.append(args[count]);
            }
            count++;
            formatStart = index + 2;
            index = format.indexOf("%s", formatStart);
        }
        if (formatStart < format.length()) {
            result.append(format.substring(formatStart));
        }
        return result.toString();
    }

    public static String identity(String str) {
        return str;
    }

    public static String fetchText(String url) {
        HttpConnection conn = null;
        InputStream is = null;
        try {
            conn = (HttpConnection)lib.Connector.open(url);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type", "//text plain");
            conn.setRequestProperty("Connection", "close");
            // Any status other than 200 gives null, as does an IOException.
            if (conn.getResponseCode() != 200) {
                return null;
            }
            String result = "";
            is = conn.openInputStream();
            long length = conn.getLength();
            // When the server sends no length, the body is not read and the empty string is
            // returned.
            if (length != -1) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                long remaining = length;
                while (remaining > 0) {
                    // Reads in pieces of at most 1024 bytes until the declared length is met or
                    // the stream ends; for 2500 bytes that is 1024, 1024 and then 452.
                    int chunk = remaining < buf.length ? (int)remaining : buf.length;
                    int read = is.read(buf, 0, chunk);
                    if (read == -1) {
                        break;
                    }
                    bos.write(buf, 0, read);
                    remaining -= read;
                }
                // The collected bytes are decoded as UTF-8.
                result = new String(bos.toByteArray(), "UTF-8");
            }
            return result;
        } catch (IOException e) {
            return null;
        } finally {
            // The stream and then the connection are closed, each on its own, and close errors are
            // ignored.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (IOException e) {
            }
        }
    }

    public static void clears() {
        // Values go to zero or null rather than to the cinitclone defaults (networkType becomes 0,
        // not 4); with isGameStarted false, a later startApp builds a new canvas.
        gameLoop = null;
        instance = null;
        isGameStarted = false;
        proxyEnabled = false;
        proxyType = 0;
        networkType = 0;
        serverHost = null;
    }
}
