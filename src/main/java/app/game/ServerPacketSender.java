/*
 * Builds and sends client-to-server messages. The send methods each start a packet with a fixed
 * type byte, write a set sequence of fields into the shared buffer, and flush it to the
 * connection. Because startPacket replaces the buffer, each packet must be flushed before the next
 * one is started. One lazily created instance is shared, and clears() drops it along with the
 * static fields. Write exceptions are caught, so a partly written packet is still flushed.
 * sendCommand also handles some chat text as local switches, and sendShortByteShort is throttled
 * through GameCanvas.sendCooldown.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.GameMidlet;
import com.dorverio.onepiece3.ObjectList;

public final class ServerPacketSender extends PacketSenderBase {
   /**
    * The single shared sender, created on the first getInstance call and set back to null by
    * clears().
    */
   private static ServerPacketSender instance;
   /**
    * Set to false by the static initializer and by clears(); nothing in this class sets it to
    * true.
    */
   public static boolean clsInit;
   /**
    * Ten public static shorts that clears() resets to zero.
    */
   public static short valueB;
   public static short valueC;
   public static short valueD;
   public static short valueE;
   public static short valueF;
   public static short valueG;
   public static short valueH;
   public static short valueI;
   public static short valueJ;
   public static short valueK;

   static {
      // Registers the class under the number 21, then resets clsInit through cinitclone.
      Static.regClass(21);
      cinitclone();
   }

   public static void cinitclone() {
      clsInit = false;
   }

   /**
    * Builds the instance on the first call. After clears(), the next call builds a new one, whose
    * sender field calls GameConnection.getInstance() again.
    */
   public static ServerPacketSender getInstance() {
      if(instance == null) {
         instance = new ServerPacketSender();
      }

      return instance;
   }

   /**
    * The login packet carries a type byte, the user name, the password, one byte chosen by display
    * mode, a fixed client string, a zero byte, BattleMenu.selectedSlot and the platform name. The
    * field order is the wire layout, so reordering the writes changes what is sent.
    */
   public final void sendLogin(String user, String pass, byte type) {
      this.startPacket((byte)-2);

      try {
         this.buffer.getOutputStream().writeByte(type);
         this.buffer.getOutputStream().writeUTF(user);
         this.buffer.getOutputStream().writeUTF(pass);
         // The same byte slot holds GameMidlet.level when GameCanvas.isLowDetail() is true and
         // Canvas2.flagA otherwise. sendSignalC also sends Canvas2.flagA.
         if(GameCanvas.isLowDetail()) {
            this.buffer.getOutputStream().writeByte(GameMidlet.level);
         } else {
            this.buffer.getOutputStream().writeByte(Canvas2.flagA);
         }

         this.buffer.getOutputStream().writeUTF("0.3.8");
         this.buffer.getOutputStream().writeByte(0);
         this.buffer.getOutputStream().writeByte(BattleMenu.selectedSlot);
         this.buffer.getOutputStream().writeUTF(GameMidlet.getPlatform());
         new StringBuffer("login len value=").append(BattleMenu.selectedSlot).append("  type=").append(type).append("  user=").append(user).append("-- pass=").append(pass).append("-- ").append(BattleMenu.selectedSlot).append(" device=").append(0).toString();
      } catch (Exception error) {
         error.printStackTrace();
      }

      this.flush();
   }

   /**
    * Packet 1 carries two shorts. sendTargetRequest uses it to report the player's position before
    * sending a target.
    */
   public final void sendShortPair(short a, short b) {
      this.startPacket((byte)1);

      try {
         this.buffer.getOutputStream().writeShort(a);
         this.buffer.getOutputStream().writeShort(b);
      } catch (Exception error) {
         error.printStackTrace();
      }

      this.flush();
   }

   public final void sendShort(short value) {
      this.startPacket((byte)-51);

      try {
         this.buffer.getOutputStream().writeShort(value);
      } catch (Exception e) {
      }

      this.flush();
   }

   /**
    * Packet -5 carries only the id. sendTargetRequest sends its id under -19 instead, after a
    * position update.
    */
   public final void sendTargetId(short targetId) {
      this.startPacket((byte)-5);

      try {
         this.buffer.getOutputStream().writeShort(targetId);
      } catch (Exception e) {
      }

      this.flush();
   }

   public final void sendIndex(short index) {
      this.startPacket((byte)4);

      try {
         this.buffer.getOutputStream().writeShort(index);
      } catch (Exception e) {
      }

      this.flush();
   }

   public final void sendByte(byte value) {
      this.startPacket((byte)-7);

      try {
         this.buffer.getOutputStream().writeByte(value);
      } catch (Exception e) {
      }

      this.flush();
   }

   /**
    * Sends an id, a type byte, a byte count and then each item's itemId. Every element must be a
    * Collision; otherwise the cast throws, the catch ends the loop, and the ids written so far are
    * flushed.
    */
   public final void sendItemList(short id, byte type, ObjectList items) {
      this.startPacket((byte)2);

      try {
         this.buffer.getOutputStream().writeShort(id);
         this.buffer.getOutputStream().writeByte(type);
         // The size is cast to byte, so lists longer than 127 wrap. For example, 200 items gives a
         // count of -56, and the loop then writes no ids.
         byte count = (byte)items.size();
         this.buffer.getOutputStream().writeByte(count);
         if(count == 0) {
            return;
         }

         for(int i = 0; i < count; ++i) {
            Collision item = (Collision)items.get(i);
            this.buffer.getOutputStream().writeShort(item.itemId);
         }
      } catch (Exception e) {
      }

      this.flush();
   }

   public final void sendByteB(byte value) {
      this.startPacket((byte)6);

      try {
         this.buffer.getOutputStream().writeByte(value);
      } catch (Exception e) {
      }

      this.flush();
   }

   public final void sendFlag(byte flag) {
      this.startPacket((byte)9);

      try {
         this.buffer.getOutputStream().writeByte(flag);
      } catch (Exception e) {
      }

      this.flush();
   }

   public final void sendShortByteShort(short a, byte b, short c) {
      // Skipped while the send cooldown is still running
      if(GameCanvas.sendCooldown <= 0) {
         this.startPacket((byte)-9);

         try {
            this.buffer.getOutputStream().writeShort(a);
            this.buffer.getOutputStream().writeByte(b);
            this.buffer.getOutputStream().writeShort(c);
         } catch (Exception e) {
         }

         this.flush();
         // Setting 100 arms the cooldown, and any positive value makes later calls return without
         // sending. Nothing in this class counts it back down.
         GameCanvas.sendCooldown = 100;
      }
   }

   /**
    * This byte-then-short layout is shared with sendByteShortB, sendByteShortC, sendByteShortE and
    * sendByteShortG; only the type byte tells them apart.
    */
   public final void sendByteShort(byte a, short b) {
      this.startPacket((byte)-37);

      try {
         this.buffer.getOutputStream().writeByte(a);
         this.buffer.getOutputStream().writeShort(b);
      } catch (Exception e) {
      }

      this.flush();
   }

   /**
    * The name goes first as a UTF string, followed by a type byte and the x and y shorts.
    */
   public final void sendNamedAction(String name, byte type, short x, short y) {
      this.startPacket((byte)-8);

      try {
         this.buffer.getOutputStream().writeUTF(name);
         this.buffer.getOutputStream().writeByte(type);
         this.buffer.getOutputStream().writeShort(x);
         this.buffer.getOutputStream().writeShort(y);
      } catch (Exception e) {
      }

      this.flush();
   }

   /**
    * The short-then-byte layout is the same as in sendShortByteB and sendShortByteC, under a
    * different type byte.
    */
   public final void sendShortByte(short id, byte value) {
      this.startPacket((byte)-11);

      try {
         this.buffer.getOutputStream().writeShort(id);
         this.buffer.getOutputStream().writeByte(value);
      } catch (Exception e) {
      }

      this.flush();
   }

   public final void sendShortByteB(short id, byte value) {
      this.startPacket((byte)12);

      try {
         this.buffer.getOutputStream().writeShort(id);
         this.buffer.getOutputStream().writeByte(value);
      } catch (Exception e) {
      }

      this.flush();
   }

   public final void sendShortD(short value) {
      this.startPacket((byte)-13);

      try {
         this.buffer.getOutputStream().writeShort(value);
      } catch (Exception e) {
      }

      this.flush();
   }

   /**
    * Two bytes in call order; sendTwoBytesC and sendTwoBytesE use the same layout under their own
    * type bytes.
    */
   public final void sendTwoBytes(byte first, byte second) {
      this.startPacket((byte)14);

      try {
         this.buffer.getOutputStream().writeByte(first);
         this.buffer.getOutputStream().writeByte(second);
      } catch (Exception e) {
      }

      this.flush();
   }

   public final void sendByteShortB(byte type, short value) {
      this.startPacket((byte)-16);

      try {
         this.buffer.getOutputStream().writeByte(type);
         this.buffer.getOutputStream().writeShort(value);
      } catch (Exception e) {
      }

      this.flush();
   }

   /**
    * Two shorts in call order, the same layout as sendShortPair and sendTwoShortsC.
    */
   public final void sendTwoShortsB(short a, short b) {
      this.startPacket((byte)-17);

      try {
         this.buffer.getOutputStream().writeShort(a);
         this.buffer.getOutputStream().writeShort(b);
      } catch (Exception e) {
      }

      this.flush();
   }

   public final void sendByteTwoShorts(byte a, short b, short c) {
      this.startPacket((byte)-18);

      try {
         this.buffer.getOutputStream().writeByte(a);
         this.buffer.getOutputStream().writeShort(b);
         this.buffer.getOutputStream().writeShort(c);
      } catch (Exception e) {
      }

      this.flush();
   }

   /**
    * An id short, then two bytes in the order given.
    */
   public final void sendShortTwoBytes(short id, byte first, byte second) {
      this.startPacket((byte)-20);

      try {
         this.buffer.getOutputStream().writeShort(id);
         this.buffer.getOutputStream().writeByte(first);
         this.buffer.getOutputStream().writeByte(second);
      } catch (Exception e) {
      }

      this.flush();
   }

   /**
    * Sends two packets in order: first the player's position as packet 1, skipped when
    * BattleScene.player is null, then the target id. The position packet is flushed inside
    * sendShortPair before startPacket here replaces the buffer.
    */
   public final void sendTargetRequest(short targetId) {
      if(BattleScene.player != null) {
         // posX and posY are cast to short, so coordinate values outside -32768..32767 wrap.
         this.sendShortPair((short)BattleScene.player.posX, (short)BattleScene.player.posY);
      }

      this.startPacket((byte)-19);

      try {
         this.buffer.getOutputStream().writeShort(targetId);
      } catch (Exception e) {
      }

      this.flush();
   }

   public final void sendShortByteC(short id, byte value) {
      this.startPacket((byte)-22);

      try {
         this.buffer.getOutputStream().writeShort(id);
         this.buffer.getOutputStream().writeByte(value);
      } catch (Exception e) {
      }

      this.flush();
   }

   /**
    * Byte, short, byte, short; sendByteShortByteShort2 writes the same four-field sequence.
    */
   public final void sendByteShortByteShort(byte a, short b, byte c, short d) {
      this.startPacket((byte)-21);

      try {
         this.buffer.getOutputStream().writeByte(a);
         this.buffer.getOutputStream().writeShort(b);
         this.buffer.getOutputStream().writeByte(c);
         this.buffer.getOutputStream().writeShort(d);
      } catch (Exception e) {
      }

      this.flush();
   }

   public final void sendByteShortC(byte type, short value) {
      this.startPacket((byte)-23);

      try {
         this.buffer.getOutputStream().writeByte(type);
         this.buffer.getOutputStream().writeShort(value);
      } catch (Exception e) {
      }

      this.flush();
   }

   /**
    * The short follows only for type 0, 2, 4 or 6. For type 1 or 3 the packet holds just the type
    * byte, and value is ignored.
    */
   public final void sendByteShortD(byte type, short value) {
      this.startPacket((byte)-25);

      try {
         this.buffer.getOutputStream().writeByte(type);
         if(type == 0 || type == 2 || type == 4 || type == 6) {
            this.buffer.getOutputStream().writeShort(value);
         }
      } catch (Exception e) {
      }

      this.flush();
   }

   /**
    * Chat text is handled in three tiers. Two commands are always handled locally. Six more toggle
    * BattleScene display flags only while adminMode is set. Everything else is sent as packet 17
    * and echoed to the chat. command must not be null, because compareTo is called on it outside
    * any try block.
    */
   public final void sendCommand(String command) {
      if(command.compareTo("opcchestadmin") == 0) {
         // This enables admin mode and opens an eight-entry option list titled Chest Admin;
         // nothing is sent to the server. Each entry is stored in its AdminOptions field as well
         // as in the list.
         BattleScene.adminMode = true;
         ObjectList list = new ObjectList();
         AdminOptions.offAll = new TextSprite("Off All", 5, 3, GameCanvas.font);
         list.add(AdminOptions.offAll);
         AdminOptions.offInterface = new TextSprite("Off Interface", 5, 0, GameCanvas.font);
         list.add(AdminOptions.offInterface);
         AdminOptions.offChat = new TextSprite("Off Chat", 5, 1, GameCanvas.font);
         list.add(AdminOptions.offChat);
         AdminOptions.offName = new TextSprite("Off Name", 5, 2, GameCanvas.font);
         list.add(AdminOptions.offName);
         AdminOptions.showPos = new TextSprite("Show Pos", 5, 4, GameCanvas.font);
         list.add(AdminOptions.showPos);
         AdminOptions.showIpLocal = new TextSprite("Show Ip Local", 5, 6, GameCanvas.font);
         list.add(AdminOptions.showIpLocal);
         AdminOptions.showSystemOut = new TextSprite("Show System Out", 5, 5, GameCanvas.font);
         list.add(AdminOptions.showSystemOut);
         AdminOptions.showInfoTabAdmin = new TextSprite("Show Info Tab Admin", 5, 7, GameCanvas.font);
         list.add(AdminOptions.showInfoTabAdmin);
         GameCanvas.optionPanel.openList(list, 2, "Chest Admin");
         return;
      }

      if(command.compareTo("opcipworld") == 0) {
         // Flips serverType: 0 becomes 1, and any other value becomes 0. The result is saved as a
         // one-byte record under Main_IPWORLD; for example, starting from 0 the array {1} is
         // saved.
         if(GameCanvas.serverType == 0) {
            GameCanvas.serverType = 1;
         } else {
            GameCanvas.serverType = 0;
         }

         GameMath.saveData("Main_IPWORLD", new byte[]{GameCanvas.serverType});
         return;
      }

      // Without admin mode, these six commands fall through and go to the server as ordinary text.
      if(BattleScene.adminMode) {
         if(command.compareTo("opcshowout") == 0) {
            BattleScene.showSystemOut = !BattleScene.showSystemOut;
            return;
         }

         if(command.compareTo("opcshowadmin") == 0) {
            BattleScene.showAdminInfo = !BattleScene.showAdminInfo;
            return;
         }

         if(command.compareTo("opcshowip") == 0) {
            BattleScene.showIp = !BattleScene.showIp;
            return;
         }

         if(command.compareTo("opcshowindex") == 0) {
            BattleScene.showIndex = !BattleScene.showIndex;
            return;
         }

         if(command.compareTo("opcinterface") == 0) {
            BattleScene.interfaceFlag = !BattleScene.interfaceFlag;
            return;
         }

         if(command.compareTo("opcshowchat") == 0) {
            BattleScene.chatFlag = !BattleScene.chatFlag;
            return;
         }
      }

      // Any text not matched above, including other opc-prefixed words, is written as one UTF
      // string.
      this.startPacket((byte)17);

      try {
         this.buffer.getOutputStream().writeUTF(command);
      } catch (Exception e) {
      }

      this.flush();
      // The echo reads BattleScene.player.name, so with no player the message is sent but not
      // echoed.
      if(BattleScene.player != null)
         GameCanvas.chat.addMessage(Strings.systemTag, "", (new StringBuffer()).append(BattleScene.player.name).append(": ").append(command).toString(), (byte)1, false);
   }

   public final void sendStringPair(String a, String b) {
      this.startPacket((byte)18);

      try {
         this.buffer.getOutputStream().writeUTF(a);
         this.buffer.getOutputStream().writeUTF(b);
      } catch (Exception e) {
      }

      this.flush();
   }

   public final void sendStringPairB(String a, String b) {
      this.startPacket((byte)-26);

      try {
         this.buffer.getOutputStream().writeUTF(a);
         this.buffer.getOutputStream().writeUTF(b);
      } catch (Exception e) {
      }

      this.flush();
   }

   /**
    * A null items array sends only type and sub, with no count. Otherwise the length is written as
    * a short, followed by one byte per element, so an empty array sends a count of 0.
    */
   public final void sendByteArray(byte type, byte sub, byte[] items) {
      this.startPacket((byte)-33);

      try {
         this.buffer.getOutputStream().writeByte(type);
         this.buffer.getOutputStream().writeByte(sub);
         if(items != null) {
            int count = items.length;
            this.buffer.getOutputStream().writeShort(count);

            for(int i = 0; i < count; ++i) {
               this.buffer.getOutputStream().writeByte(items[i]);
            }
         }
      } catch (Exception e) {
      }

      this.flush();
   }

   public final void sendByteInt(byte type, int value) {
      this.startPacket((byte)-29);

      try {
         this.buffer.getOutputStream().writeByte(type);
         this.buffer.getOutputStream().writeInt(value);
      } catch (Exception e) {
      }

      this.flush();
   }

   public final void sendThreeBytes(byte a, byte b, byte c) {
      this.startPacket((byte)-30);

      try {
         this.buffer.getOutputStream().writeByte(a);
         this.buffer.getOutputStream().writeByte(b);
         this.buffer.getOutputStream().writeByte(c);
      } catch (Exception e) {
      }

      this.flush();
   }

   /**
    * Byte, short, byte, then a four-byte int, in parameter order.
    */
   public final void sendByteShortByteInt(byte a, short b, byte c, int d) {
      this.startPacket((byte)-32);

      try {
         this.buffer.getOutputStream().writeByte(a);
         this.buffer.getOutputStream().writeShort(b);
         this.buffer.getOutputStream().writeByte(c);
         this.buffer.getOutputStream().writeInt(d);
      } catch (Exception e) {
      }

      this.flush();
   }

   /**
    * Sends a packet with its type byte and no payload, like the other sendSignal methods.
    */
   public final void sendSignalB() {
      this.startPacket((byte)-6);
      this.flush();
   }

   public final void sendByteShortE(byte type, short value) {
      this.startPacket((byte)-35);

      try {
         this.buffer.getOutputStream().writeByte(type);
         this.buffer.getOutputStream().writeShort(value);
      } catch (Exception e) {
      }

      this.flush();
   }

   /**
    * The count is written from size() and the loop visits every element, each of which must be a
    * Collision. A failed cast ends the writes, but the packet is still flushed.
    */
   public final void sendShortItemList(short id, byte type, ObjectList items) {
      this.startPacket((byte)20);

      try {
         this.buffer.getOutputStream().writeShort(id);
         this.buffer.getOutputStream().writeByte(type);
         this.buffer.getOutputStream().writeByte(items.size());

         for(int i = 0; i < items.size(); ++i) {
            Collision item = (Collision)items.get(i);
            this.buffer.getOutputStream().writeShort(item.itemId);
         }
      } catch (Exception e) {
      }

      this.flush();
   }

   public final void sendByteShortF(byte type, short value) {
      this.startPacket((byte)-28);

      try {
         this.buffer.getOutputStream().writeByte(0);
         this.buffer.getOutputStream().writeShort(value);
      } catch (Exception e) {
      }

      this.flush();
   }

   public final void sendShortF(short value) {
      this.startPacket((byte)22);

      try {
         this.buffer.getOutputStream().writeShort(value);
      } catch (Exception e) {
      }

      this.flush();
   }

   /**
    * This sender also changes the UI: after flushing it shows the screen given by Strings.screenId
    * with true as the second argument.
    */
   public final void sendTwoBytesB(byte first, byte second) {
      this.startPacket((byte)23);

      try {
         this.buffer.getOutputStream().writeByte(0);
         this.buffer.getOutputStream().writeByte(second);
      } catch (Exception e) {
      }

      this.flush();
      GameCanvas.showScreen(Strings.screenId, true);
   }

   public final void sendInt(int value) {
      this.startPacket((byte)-36);

      try {
         this.buffer.getOutputStream().writeInt(value);
      } catch (Exception e) {
      }

      this.flush();
   }

   /**
    * Sends Canvas2.flagA, the value sendLogin uses when not in low-detail mode.
    */
   public final void sendSignalC() {
      this.startPacket((byte)-38);

      try {
         this.buffer.getOutputStream().writeByte(Canvas2.flagA);
      } catch (Exception e) {
      }

      this.flush();
   }

   public final void sendString(String text) {
      this.startPacket((byte)-42);

      try {
         this.buffer.getOutputStream().writeUTF(text);
      } catch (Exception e) {
      }

      this.flush();
   }

   public final void sendSignalD() {
      this.startPacket((byte)-43);
      this.flush();
   }

   public final void sendShortG(short value) {
      this.startPacket((byte)-44);

      try {
         this.buffer.getOutputStream().writeShort(value);
      } catch (Exception e) {
      }

      this.flush();
   }

   public final void sendSignalE() {
      this.startPacket((byte)-45);
      this.flush();
   }

   /**
    * A type byte followed by one UTF string.
    */
   public final void sendByteString(byte type, String text) {
      this.startPacket((byte)-46);

      try {
         this.buffer.getOutputStream().writeByte(type);
         this.buffer.getOutputStream().writeUTF(text);
      } catch (Exception e) {
      }

      this.flush();
   }

   /**
    * Type byte, then an id short, then a value byte.
    */
   public final void sendByteShortByte(byte type, short id, byte value) {
      this.startPacket((byte)-48);

      try {
         this.buffer.getOutputStream().writeByte(type);
         this.buffer.getOutputStream().writeShort(id);
         this.buffer.getOutputStream().writeByte(value);
      } catch (Exception e) {
      }

      this.flush();
   }

   /**
    * Five fields: two bytes, a short, a byte and a short. sendTwoBytesShortsMixedB has the same
    * layout under a different type byte.
    */
   public final void sendTwoBytesShortsMixed(byte type, byte sub, short first, byte flag, short second) {
      this.startPacket((byte)-50);

      try {
         this.buffer.getOutputStream().writeByte(type);
         this.buffer.getOutputStream().writeByte(sub);
         this.buffer.getOutputStream().writeShort(first);
         this.buffer.getOutputStream().writeByte(flag);
         this.buffer.getOutputStream().writeShort(second);
      } catch (Exception e) {
      }

      this.flush();
   }

   /**
    * Types 1 and 6 carry id, value and amount; type 2 carries only the text. Any other type sends
    * just the type byte, and the unused arguments are ignored.
    */
   public final void sendByteShortByteIntString(byte type, short id, byte value, int amount, String text) {
      this.startPacket((byte)-49);

      try {
         this.buffer.getOutputStream().writeByte(type);
         if(type == 1 || type == 6) {
            this.buffer.getOutputStream().writeShort(id);
            this.buffer.getOutputStream().writeByte(value);
            this.buffer.getOutputStream().writeInt(amount);
         } else if(type == 2) {
            this.buffer.getOutputStream().writeUTF(text);
         }
      } catch (Exception e) {
      }

      this.flush();
   }

   public final void sendByteD(byte a) {
      this.startPacket((byte)-53);

      try {
         this.buffer.getOutputStream().writeByte(a);
      } catch (Exception e) {
      }

      this.flush();
   }

   public final void sendByteE(byte value) {
      this.startPacket((byte)-55);

      try {
         this.buffer.getOutputStream().writeByte(value);
      } catch (Exception e) {
      }

      this.flush();
   }

   /**
    * Reads GameCanvas.localPlayer.id. If localPlayer is null, the exception is caught and the
    * packet goes out with no payload.
    */
   public final void sendEquipment() {
      this.startPacket((byte)0);

      try {
         this.buffer.getOutputStream().writeShort(GameCanvas.localPlayer.id);
         this.buffer.getOutputStream().writeByte(0);
      } catch (Exception e) {
      }

      this.flush();
   }

   public final void sendSignalG() {
      this.startPacket((byte)30);
      this.flush();
   }

   /**
    * The array length is written as one byte, followed by each string in order.
    */
   public final void sendShortStrings(short id, String[] texts) {
      this.startPacket((byte)-58);

      try {
         this.buffer.getOutputStream().writeShort(id);
         this.buffer.getOutputStream().writeByte(texts.length);

         for(int i = 0; i < texts.length; ++i) {
            this.buffer.getOutputStream().writeUTF(texts[i]);
         }
      } catch (Exception e) {
      }

      this.flush();
   }

   public final void sendSignalH() {
      this.startPacket((byte)-62);
      this.flush();
   }

   public final void sendByteF(byte a) {
      this.startPacket((byte)-63);

      try {
         this.buffer.getOutputStream().writeByte(a);
      } catch (Exception e) {
      }

      this.flush();
   }

   public final void sendSignalI() {
      this.startPacket((byte)-65);
      this.flush();
   }

   public final void sendTwoBytesShortsMixedB(byte type, byte sub, short first, byte flag, short second) {
      this.startPacket((byte)-67);

      try {
         this.buffer.getOutputStream().writeByte(type);
         this.buffer.getOutputStream().writeByte(sub);
         this.buffer.getOutputStream().writeShort(first);
         this.buffer.getOutputStream().writeByte(flag);
         this.buffer.getOutputStream().writeShort(second);
      } catch (Exception e) {
      }

      this.flush();
   }

   public final void sendStringPairC(String first, String second) {
      this.startPacket((byte)-68);

      try {
         this.buffer.getOutputStream().writeUTF(first);
         this.buffer.getOutputStream().writeUTF(second);
      } catch (Exception e) {
      }

      this.flush();
   }

   public final void sendSignalJ() {
      this.startPacket((byte)-70);
      this.flush();
   }

   public final void sendByteG(byte a) {
      this.startPacket((byte)-71);

      try {
         this.buffer.getOutputStream().writeByte(1);
      } catch (Exception e) {
      }

      this.flush();
   }

   public final void sendTwoBytesC(byte first, byte second) {
      this.startPacket((byte)-72);

      try {
         this.buffer.getOutputStream().writeByte(first);
         this.buffer.getOutputStream().writeByte(second);
      } catch (Exception e) {
      }

      this.flush();
   }

   /**
    * The short comes from the shared AdminOptions.targetId rather than a parameter, so that field
    * must be set before this call.
    */
   public final void sendByteH(byte type) {
      this.startPacket((byte)-74);

      try {
         this.buffer.getOutputStream().writeByte(type);
         this.buffer.getOutputStream().writeShort(AdminOptions.targetId);
      } catch (Exception e) {
      }

      this.flush();
   }

   public final void sendSignalK() {
      this.startPacket((byte)-102);
      this.flush();
   }

   /**
    * The payload after the type byte depends on the type. Types 0, 1, 2, 3 and 5 send text then
    * flag. Types 10, 11 and 12 send value as an int. Type 6 sends flag then value through
    * writeByte. Types 7 and 16 send text then value as an int. Type 14 sends value through
    * writeShort, then flag. Any other type sends only the type byte; for example, type 11 with
    * value 500 sends the type byte and the int 500.
    */
   public final void sendByteStringIntByte(byte type, String text, int value, byte flag) {
      this.startPacket((byte)-52);

      try {
         this.buffer.getOutputStream().writeByte(type);
         if(type != 0 && type != 5 && type != 1 && type != 2 && type != 3) {
            if(type != 11 && type != 10 && type != 12) {
               if(type == 6) {
                  this.buffer.getOutputStream().writeByte(flag);
                  this.buffer.getOutputStream().writeByte(value);
               } else if(type != 7 && type != 16) {
                  if(type == 14) {
                     this.buffer.getOutputStream().writeShort(value);
                     this.buffer.getOutputStream().writeByte(flag);
                  }
               } else {
                  this.buffer.getOutputStream().writeUTF(text);
                  this.buffer.getOutputStream().writeInt(value);
               }
            } else {
               this.buffer.getOutputStream().writeInt(value);
            }
         } else {
            this.buffer.getOutputStream().writeUTF(text);
            this.buffer.getOutputStream().writeByte(flag);
         }
      } catch (Exception e) {
      }

      this.flush();
   }

   /**
    * c is written only when a is 2 or 3. For a = 1 the packet holds just a and b.
    */
   public final void sendByteTwoShortsB(byte a, short b, short c) {
      this.startPacket((byte)-77);

      try {
         this.buffer.getOutputStream().writeByte(a);
         this.buffer.getOutputStream().writeShort(b);
         if(a == 2 || a == 3) {
            this.buffer.getOutputStream().writeShort(c);
         }
      } catch (Exception e) {
      }

      this.flush();
   }

   /**
    * No count is written, so the strings follow one another directly, and an empty array sends a
    * packet with no payload.
    */
   public final void sendStrings(String[] texts) {
      this.startPacket((byte)-103);

      try {
         for(int i = 0; i < texts.length; ++i) {
            this.buffer.getOutputStream().writeUTF(texts[i]);
         }
      } catch (Exception e) {
      }

      this.flush();
   }

   public final void sendShortH(short value) {
      this.startPacket((byte)34);

      try {
         this.buffer.getOutputStream().writeShort(value);
      } catch (Exception e) {
      }

      this.flush();
   }

   public final void sendTwoBytesD(byte first, byte second) {
      this.startPacket((byte)37);

      try {
         this.buffer.getOutputStream().writeByte(1);
         this.buffer.getOutputStream().writeByte(first);
      } catch (Exception e) {
      }

      this.flush();
   }

   public final void sendShortI(short value) {
      this.startPacket((byte)-82);

      try {
         this.buffer.getOutputStream().writeShort(value);
      } catch (Exception e) {
      }

      this.flush();
   }

   /**
    * The value is followed by a constant byte 2, whatever the caller passes.
    */
   public final void sendShortJ(short value) {
      this.startPacket((byte)41);

      try {
         this.buffer.getOutputStream().writeShort(value);
         this.buffer.getOutputStream().writeByte(2);
      } catch (Exception e) {
      }

      this.flush();
   }

   // Maps "et0".."et4" prefixes to 20..24, anything else to -1
   public static short parseStringPrefix(String text) {
      // Text shorter than three characters can never match, so it returns -1 directly.
      if(text.length() >= 3) {
         String prefix;
         // The assignment inside the condition matters. If the first two characters are not "et",
         // prefix keeps that two-character string, which never equals a three-character code, so
         // every later check fails and -1 is returned. For example, "ex1" keeps "ex" and gives -1,
         // while "et3x" sets prefix to "et3" and gives 23.
         if((prefix = text.substring(0, 2)).compareTo("et") == 0 && (prefix = text.substring(0, 3)).compareTo("et0") == 0) {
            return 20;
         }

         if(prefix.compareTo("et1") == 0) {
            return 21;
         }

         if(prefix.compareTo("et2") == 0) {
            return 22;
         }

         if(prefix.compareTo("et3") == 0) {
            return 23;
         }

         if(prefix.compareTo("et4") == 0) {
            return 24;
         }
      }

      return -1;
   }

   public final void sendTwoBytesE(byte first, byte second) {
      this.startPacket((byte)43);

      try {
         this.buffer.getOutputStream().writeByte(first);
         this.buffer.getOutputStream().writeByte(second);
      } catch (Exception e) {
      }

      this.flush();
   }

   /**
    * Two bytes, then a short, in parameter order.
    */
   public final void sendByteByteShort(byte a, byte b, short c) {
      this.startPacket((byte)44);

      try {
         this.buffer.getOutputStream().writeByte(a);
         this.buffer.getOutputStream().writeByte(b);
         this.buffer.getOutputStream().writeShort(c);
      } catch (Exception e) {
      }

      this.flush();
   }

   /**
    * Writes spriteId for each actor whose team is 0 and skips the rest. Every element must be an
    * Actor, or the cast throws and the writes stop.
    */
   public final void sendEquipmentList(ObjectList actors) {
      this.startPacket((byte)46);

      try {
         for(int i = 0; i < actors.size(); ++i) {
            Actor actor = (Actor)actors.get(i);
            if(actor.team == 0) {
               this.buffer.getOutputStream().writeShort(actor.spriteId);
            }
         }
      } catch (Exception e) {
      }

      this.flush();
   }

   public final void sendByteShortByteShort2(byte type, short first, byte flag, short second) {
      this.startPacket((byte)45);

      try {
         this.buffer.getOutputStream().writeByte(type);
         this.buffer.getOutputStream().writeShort(first);
         this.buffer.getOutputStream().writeByte(flag);
         this.buffer.getOutputStream().writeShort(second);
      } catch (Exception e) {
      }

      this.flush();
   }

   public final void sendByteI(byte value) {
      this.startPacket((byte)47);

      try {
         this.buffer.getOutputStream().writeByte(value);
      } catch (Exception e) {
      }

      this.flush();
   }

   public final void sendByteShortG(byte type, short value) {
      this.startPacket((byte)48);

      try {
         this.buffer.getOutputStream().writeByte(type);
         this.buffer.getOutputStream().writeShort(value);
      } catch (Exception e) {
      }

      this.flush();
   }

   public final void sendByteShortH(byte type, short value) {
      this.startPacket((byte)49);

      try {
         this.buffer.getOutputStream().writeByte(0);
         this.buffer.getOutputStream().writeShort(value);
      } catch (Exception e) {
      }

      this.flush();
   }

   public final void sendByteJ(byte a) {
      this.startPacket((byte)-85);

      try {
         this.buffer.getOutputStream().writeByte(a);
      } catch (Exception e) {
      }

      this.flush();
   }

   public final void sendByteShortI(byte type, short value) {
      this.startPacket((byte)-86);

      try {
         this.buffer.getOutputStream().writeByte(0);
         this.buffer.getOutputStream().writeShort(value);
      } catch (Exception e) {
      }

      this.flush();
   }

   public final void sendTwoShortsC(short first, short second) {
      this.startPacket((byte)-87);

      try {
         this.buffer.getOutputStream().writeShort(first);
         this.buffer.getOutputStream().writeShort(second);
      } catch (Exception e) {
      }

      this.flush();
   }

   /**
    * Resets the singleton and every static field to its initial value. The next getInstance then
    * builds a new sender, which calls GameConnection.getInstance() again.
    */
   public static void clears() {
      instance = null;
      clsInit = false;
      valueB = 0;
      valueC = 0;
      valueD = 0;
      valueE = 0;
      valueF = 0;
      valueG = 0;
      valueH = 0;
      valueI = 0;
      valueJ = 0;
      valueK = 0;
   }
}
