/*
 * Holds one monster template and reads templates from a binary stream into Monster.templateCache,
 * keyed by the decimal string of the id. A record is: id short, UTF name, map short, speed short,
 * exp int, then kind, element and rarity bytes. Element 1 adds a min and max short and a
 * count-prefixed list of optional drop shorts; any other element adds one defense short. loadList
 * reads a count of records, then an optional version short. loadOne reads a single record. Both
 * close the stream and print any exception instead of throwing it.
 */
package game2;

import java.io.DataInputStream;

public final class MonsterData {
   public int monsterId;
   public int mapId;
   public int exp;
   public byte kind;
   public byte element;
   public byte rarity;
   public short atkMin;
   public short atkMax;
   public short speed;
   public short defense;
   public short[] drops;
   public String name = "";
   public boolean loaded = false;
   public long timestamp = 0L;

   /**
    * Sets only the id. All other fields keep their defaults, and loaded stays false.
    */
   public MonsterData(int monsterId) {
      this.monsterId = monsterId;
   }

   private MonsterData(int monsterId, int mapId, int exp, byte kind, String name, byte element, short speed, byte rarity) {
      this.monsterId = monsterId;
      this.mapId = mapId;
      this.exp = exp;
      this.kind = kind;
      this.name = name;
      this.element = element;
      this.speed = speed;
      this.rarity = rarity;
   }

   /**
    * Called only for element 1 records; other records leave atkMin, atkMax and drops unset.
    */
   private void setAttack(short atkMin, short atkMax, short[] drops) {
      this.atkMin = atkMin;
      this.atkMax = atkMax;
      this.drops = drops;
   }

   public static void loadList(DataInputStream stream, boolean withVersion) {
      try {
         // A null stream parses nothing; byte value 15 is sent to the server instead.
         if(stream == null) {
            ServerPacketSender.getInstance().sendByteValue((byte)15);
            return;
         }

         short count = stream.readShort();

         for(int n = 0; n < count; ++n) {
            // readShort sign-extends into the int, so an id above 32767 comes out negative.
            int id = stream.readShort();
            String name = stream.readUTF();
            int mapId = stream.readShort();
            short speed = stream.readShort();
            int exp = stream.readInt();
            byte kind = stream.readByte();
            byte element = stream.readByte();
            byte rarity = stream.readByte();
            MonsterData data = new MonsterData(id, mapId, exp, kind, name, element, speed, rarity);
            // The element byte decides the rest of the layout, so it must match what the stream
            // holds or every later record is misread.
            if(element == 1) {
               short atkMin = stream.readShort();
               short atkMax = stream.readShort();
               byte dropCount;
               // dropCount is a signed byte. A negative count throws when the array is created;
               // the catch below prints it and stops loading.
               short[] drops = new short[dropCount = stream.readByte()];

               int i;
               for(i = 0; i < drops.length; ++i) {
                  // Every slot starts at -1, so a slot whose flag byte is not 1 stays -1. Flags 1,
                  // 0 give [id, -1].
                  drops[i] = (short)-1;
               }

               for(i = 0; i < dropCount; ++i) {
                  byte hasDrop;
                  if((hasDrop = stream.readByte()) == 1) {
                     drops[i] = stream.readShort();
                  }
               }

               data.setAttack(atkMin, atkMax, drops);
            } else {
               data.defense = stream.readShort();
            }

            data.loaded = true;
            Monster.templateCache.put((new StringBuffer()).append(id).toString(), data);
         }

         // Set only after every record is read, so an exception partway leaves the flag untouched.
         BattleScene.ready = true;
         if(withVersion) {
            // The version short follows the last record. It is stored in currentPage and saved
            // under "VerdataMon".
            Rewards.saveVersion(ServerPacketSender.currentPage = stream.readShort(), "VerdataMon");
         }

         stream.close();
         return;
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Reads the same layout as one iteration of loadList's loop, without the null-stream check, the
    * ready flag or the version. A null stream throws inside the try, and the exception is printed.
    */
   public static void loadOne(DataInputStream stream) {
      try {
         short id = stream.readShort();
         String name = stream.readUTF();
         int mapId = stream.readShort();
         short speed = stream.readShort();
         int exp = stream.readInt();
         byte kind = stream.readByte();
         byte element = stream.readByte();
         byte rarity = stream.readByte();
         MonsterData data = new MonsterData(id, mapId, exp, kind, name, element, speed, rarity);
         if(element == 1) {
            short atkMin = stream.readShort();
            short atkMax = stream.readShort();
            byte dropCount;
            short[] drops = new short[dropCount = stream.readByte()];

            int i;
            for(i = 0; i < drops.length; ++i) {
               drops[i] = (short)-1;
            }

            for(i = 0; i < dropCount; ++i) {
               byte hasDrop;
               if((hasDrop = stream.readByte()) == 1) {
                  drops[i] = stream.readShort();
               }
            }

            data.setAttack(atkMin, atkMax, drops);
         } else {
            data.defense = stream.readShort();
         }

         data.loaded = true;
         Monster.templateCache.put((new StringBuffer()).append(id).toString(), data);
         stream.close();
         return;
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
