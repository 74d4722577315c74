/*
 * Keeps one class-wide ObjectTable plus per-instance label, payload, header, count and buffer
 * fields. Its static block registers id 0 with Static, whose dispatch can later rebuild the table
 * through cinitclone or set it to null through clears.
 */
package game2;

import com.dorverio.onepiece4.ObjectList;
import com.dorverio.onepiece4.ObjectTable;

public final class Config {
   public static ObjectTable config;
   public String label;
   public byte[] payload;
   public byte kind;
   public short count;
   public byte[] header;
   public ObjectList buffer = new ObjectList();

   static {
      Static.regClass(0);
      cinitclone();
   }

   public static void cinitclone() {
      config = new ObjectTable();
   }

   public final void setPayload(byte[] payload) {
      this.payload = payload;
   }

   public final void setHeader(byte[] header) {
      this.header = header;
   }

   public static void clears() {
      config = null;
   }
}
