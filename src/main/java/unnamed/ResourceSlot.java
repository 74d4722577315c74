/*
 * Holds one resource's name, type, id, two byte payloads and an item list, plus a class-wide
 * HashStore that Static can rebuild or drop under id 0.
 */
package unnamed;

import com.dorverio.onepiece.HashStore;
import com.dorverio.onepiece.ObjectList;

public final class ResourceSlot {
  public String name;
  public byte type;
  public short id;
  public byte[] rawData;
  public byte[] extraData;
  public static HashStore sharedInstance;

  static  {
    Static.regClass(0);
    cinitclone();
  }

  public static void cinitclone() {
    sharedInstance = new HashStore();
  }

  public ObjectList items;

  public ResourceSlot() {
    this.items = new ObjectList();
  }

  public final void setExtraData(byte[] extraData) {
    this.extraData = extraData;
  }

  public final void setRawData(byte[] data) {
    this.rawData = data;
  }

  /**
   * sharedInstance stays null from here until cinitclone runs again, for example through
   * Static.cinitclones(0).
   */
  public static void clears() {
    sharedInstance = null;
  }
}
