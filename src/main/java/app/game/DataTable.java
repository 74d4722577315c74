/*
 * Parses a binary table from a data stream into step records keyed by their type, groups of
 * positioned cells and a list of short codes, and pairs it with an image built from a separate
 * byte array. The stream constructor reads the table first and then builds the image. The static
 * cache is created when the class loads and dropped by clears.
 */
package app.game;

import java.io.DataInputStream;
import java.util.Hashtable;

public final class DataTable {
   public static Hashtable sharedCache;
   public Hashtable entriesByName = new Hashtable();
   public CellGroup[] groups;
   public short[] codes;
   public SpriteImage imageSet;

   static {
      Static.regClass(79);
      cinitclone();
   }

   public static void cinitclone() {
      sharedCache = new Hashtable();
   }

   public DataTable() {
   }

   public DataTable(DataInputStream data, byte[] imageBytes) {
      this.readFrom(data);
      this.imageSet = SpriteImage.fromBytes(imageBytes);
   }

   /**
    * Reads in a fixed order: a byte count with five bytes per step, a short group count with a
    * byte cell count and x, y and type per cell, a short code count with the codes, then two
    * trailing bytes that are discarded. A step whose type repeats replaces the earlier one in the
    * table. A failed read prints its trace and leaves every later field as it was.
    */
   private void readFrom(DataInputStream data) {
      try {
         byte stepCount = data.readByte();

         for(int i = 0; i < stepCount; ++i) {
            StepData step = new StepData(data.readByte(), data.readByte(), data.readByte(), data.readByte(), data.readByte());
            this.entriesByName.put((new StringBuffer()).append(step.type).toString(), step);
         }

         short groupCount = data.readShort();
         this.groups = new CellGroup[groupCount];

         for(int i = 0; i < groupCount; ++i) {
            byte cellCount = data.readByte();
            this.groups[i] = new CellGroup();
            this.groups[i].cells = new CellRef[cellCount];

            for(int idx = 0; idx < cellCount; ++idx) {
               this.groups[i].cells[idx] = new CellRef();
               this.groups[i].cells[idx].posX = data.readShort();
               this.groups[i].cells[idx].posY = data.readShort();
               this.groups[i].cells[idx].type = data.readByte();
            }
         }

         short codeCount = data.readShort();
         this.codes = new short[codeCount];

         for(int i = 0; i < codeCount; ++i) {
            this.codes[i] = data.readShort();
         }

         data.readByte();
         data.readByte();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public static void clears() {
      sharedCache = null;
   }
}
