/*
 * Entry-point MIDlet: on its first start it creates the GameCanvas, runs it on its own thread,
 * makes CommandDispatcher the GameConnection handler and shows the canvas. It also offers static
 * helpers used across the game: single-record RecordStore storage with every byte inverted,
 * resource and URL opening, "%s" string formatting and a blocking HTTP GET. Static fields hold the
 * singleton instance and shared flags. cinitclone sets their defaults and clears zeroes them.
 */
package com.dorverio.onepiece3;

import app.game.CommandDispatcher;
import app.game.GameConnection;
import app.game.GameCanvas;
import app.game.GameMath;
import app.game.Static;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet
{
	public static GameCanvas gameLoop;
    public static GameMidlet  instance;
	/**
	 * Guards startApp, which the platform may call again after a pause, so that only one canvas
	 * and game thread are created.
	 */
	private static boolean started;
	public static boolean notified;
	public static byte statusCode;
	public static byte level;
	public static String noticeUrl;
	
    static {
           // Runs once when the class loads: it calls Static.regClass(39), then lets cinitclone
           // set the field defaults.
           Static.regClass(39);
           cinitclone();
	}
    public static void cinitclone(){
	notified= false;
	statusCode = 0;
	level = 4;
	noticeUrl = "http://203.0.113.10/service/thongbao.txt";
	}
                
    public GameMidlet()
    {
        // Every static helper that uses instance needs this constructor to have run, and needs
        // clears not to have run after it.
        instance = this;
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException
    {
    	// The unconditional flag is not read, and the MIDlet always ends.
    	instance.notifyDestroyed();
    }

    protected void pauseApp()
    {
        
    }
    
    public static void quit()
    {
    	try {
			instance.destroyApp(true);
		} catch (MIDletStateChangeException ex) {
			// A MIDletStateChangeException from destroyApp is only printed, so quit returns
			// normally.
			ex.printStackTrace();
		}
    }
    
    
    /**
     * The caller's array is inverted in place, so it no longer holds the plain bytes afterwards. A
     * store holds one record: if it exists, record 1 is overwritten, and otherwise the first
     * record is added.
     */
    public static void saveRecord(String filename,byte[] data){
    	data = xorBytes(data);
		try {
			RecordStore rs = RecordStore.openRecordStore(filename, true);
			if(rs.getNumRecords()>0){
				rs.setRecord(1, data, 0, data.length);
			}else{
				rs.addRecord(data, 0, data.length);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static byte[] loadRecord(String filename){
		byte[] result = null;
		try {
			// Opening with create set to false makes a missing store throw, so loadRecord returns
			// null. It also returns null when record 1 is absent.
			RecordStore rs = RecordStore.openRecordStore(filename, false);
			result = rs.getRecord(1);
			rs.closeRecordStore();
		} catch (Exception e) {
			return null;
		}
		result = xorBytes(result);
		return result;
	}
	
	public static void openUrl(String url){
		try {
			instance.platformRequest(url);
			// The MIDlet ends right after it hands the URL to the platform.
			instance.notifyDestroyed();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static void deleteAllRecords(){
		
		try {
			// listRecordStores gives null when no stores exist. Any failure while deleting is
			// ignored.
			String[] records = RecordStore.listRecordStores();
			if(records != null)
			{
				for(int i=0; i<records.length; i++)
				{
					// Only store names for which GameMath.isSubImage returns true are deleted; the
					// others are kept.
					if(GameMath.isSubImage(records[i]))
						RecordStore.deleteRecordStore(records[i]);	
				}
			}
		}catch (Exception e) {
		}
	}
	
	public static void deleteRecord(String name){
		
		try {
			RecordStore.deleteRecordStore(name);
		}catch (Exception e) {
		}
	}
	
	public static String getPlatform(){
		return "Java";
	}
	
	public static DataInputStream openResource(String filename){
		// Class.getResourceAsStream resolves a path without a leading "/" relative to the String
		// class's package. A missing resource gives a stream around null, which fails only when it
		// is read.
		return new DataInputStream("".getClass().getResourceAsStream(filename));
	}
	
	
	public void startApp()
	{
		if(started == false){
			gameLoop = new GameCanvas() ;
			(new Thread(gameLoop)).start();
			GameConnection.setHandler(CommandDispatcher.getInstance());
			Display.getDisplay(instance).setCurrent(GameCanvas.instance);
			started = true;
		}
	}
	

	public static String cropTo(String name,int start,int length){
		return name.substring(start,length);
	}
	/**
	 * Wraps the single value so that it fills the first "%s".
	 */
	public static String format(String name,String value){
		return format(name,new String[]{value});
	}
	
	// Replaces each "%s" in id with the next element of arr.
	public static String format(String id, String[] arr) {
		int index1, index2, length;
		index2 = 0;
		length = 0;
    	StringBuffer temp;
    	// With no placeholder, id is returned unchanged and arr is not read.
    	if ((index1 = id.indexOf("%s")) == -1) {
    		return id;
    	}
    	// The buffer capacity is id's length plus every argument's length, which is an upper bound
    	// on the result.
    	int strlen = id.length();
    	if (arr != null){
    		for(int i=0; i < arr.length; i++) {
    			strlen += arr[i].length();
    		}
    	}
    	temp = new StringBuffer(strlen);
    	// Example: "Hi %s, got %s" with {"Ann","3"} copies "Hi ", appends "Ann", copies ", got ",
    	// appends "3", which gives "Hi Ann, got 3".
    	while (index1!=-1){
    		temp.append(id.substring(index2, index1));
    		// If arr is null or runs out, that "%s" is dropped with nothing in its place. Extra
    		// elements in arr are ignored.
    		if (arr!=null && (++length)<=arr.length){
    			temp.append(arr[length - 1]);
    		}
    		index2 = index1 + 2;
    		index1 = id.indexOf("%s", index2);
    	}
    	// Copies the text after the last placeholder.
    	if (index2 < id.length()) {
            temp.append(id.substring(index2));            
        }        
    	return temp.toString();
			    
    }
    
    
   // Inverts every byte in place; applied both when saving and loading records.
   private static byte[] xorBytes(byte[] data){
  	 if(data != null){ 
  		for(int i=0;i<data.length;i++){
  			// XOR with all ones flips every bit, so 0x0F becomes 0xF0, and a second pass restores
  			// the byte.
  			data[i] = (byte)(data[i]^0xFFFFFFFF);
  		}
  		return data;
  	}
  	return data;
     }
   
     /**
      * Returns null on a non-200 status or an IOException. It returns "" when the server gives no
      * Content-Length, and otherwise the body decoded as UTF-8.
      */
     public static String passThrough(String url){
 		String result = null;
 		HttpConnection httpconnection = null;
 		InputStream is = null;
 		
 		try {
 			httpconnection = (HttpConnection)Connector.open(url);
 			
 			httpconnection.setRequestMethod(HttpConnection.GET);
 			// Set a request header field
 			httpconnection.setRequestProperty("Content-Type", "//text plain");
 			httpconnection.setRequestProperty("Connection", "close");
 			 			
 			int responseCode = httpconnection.getResponseCode();
 			if(responseCode == HttpConnection.HTTP_OK){
 				InputConnection inputConn = (InputConnection)httpconnection;
 				is = inputConn.openInputStream();
 				
 				result = "";
 				// getLength is -1 when the length is unknown, and then the body is never read.
 				long len = ((ContentConnection)httpconnection).getLength();
 				if (len >= 0) {
 					byte[] data = readUpTo(is, len);
 					result = new String(data,"UTF-8");
 				}
 				
 			}else{
 				return null;
 			}
 			
 		}catch (IOException e) {
 			return null;
 		}finally {
 			// Runs on every exit, including the early returns, so the stream and connection are
 			// always closed.
 			try { if (is != null) is.close(); } catch (IOException e) {}
 			try { if (httpconnection != null) httpconnection.close(); } catch (IOException e) {}
 		}
 		return result;
 	}
     
     /**
      * Reads in chunks of at most 1024 bytes and stops early at the end of the stream, so the
      * result can be shorter than len. For len 2500 it asks for 1024, 1024, then 452. For len 0 it
      * returns an empty array.
      */
     private static byte[] readUpTo(InputStream is, long len) throws IOException {
 		ByteArrayOutputStream out = new ByteArrayOutputStream();
 		byte[] buf = new byte[1024];
 		long remaining = len;
 		while (remaining > 0) {
 			int n = is.read(buf, 0, remaining < buf.length ? (int)remaining : buf.length);
 			if (n == -1) {
 				break;
 			}
 			out.write(buf, 0, n);
 			remaining -= n;
 		}
 		return out.toByteArray();
 	}
    /**
     * Nulls instance too, and level becomes 0 rather than the default 4. Helpers that use instance
     * need a new GameMidlet, and defaults need cinitclone again.
     */
    public static void clears(){
		 gameLoop = null;
		 instance = null;
		 started = false;
		 notified = false;
		 statusCode = 0;
		 level = 0;
		 noticeUrl = null;
	}
}
