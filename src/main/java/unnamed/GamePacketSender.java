/*
 * Builds and sends client-to-server game messages, one public method per message kind. Each
 * sending method runs the same sequence through PacketSenderBase. beginPacket stores a fresh
 * NetMessage tagged with an opcode byte in the shared packet field, the payload is written field
 * by field to its stream, and flush hands that message to the connection's queue. Because every
 * sending method reuses that one field, a packet must be fully written and flushed before the next
 * beginPacket. A few methods also read or change global state of other screens, such as a send
 * cooldown, the chat echo and local debug toggles. clears() resets the singleton and all static
 * fields.
 */
package unnamed;

import com.dorverio.onepiece.GameMidlet;
import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.ObjectList;

/**
 * Singleton responsible for sending game packets to the server.
 * Each method creates a new packet with a specific opcode and hands it to the connection queue.
 */
public final class GamePacketSender extends PacketSenderBase {
	/** Static instance for singleton pattern. */
	private static GamePacketSender instance;
	// Game state fields
	public static boolean ready;
	/**
	 * This is a static shared by every caller, like the shorts that follow, and clears() zeroes
	 * all of them together.
	 */
	public static short mapId;
	public static short cursorX, cursorY;
	public static short zoomLevel;
	public static short frameCounter;
	public static short scrollOffset;
	public static short selectedIndex;
	public static short pageIndex;
	public static short lastTarget;
	public static short lastAction;
	static { Static.regClass(21); cinitclone(); }
	/**
	 * The static initializer runs this when the class loads, and it can be called again; it sets
	 * only ready, while the other statics keep Java's default of zero until clears() runs.
	 */
	public static void cinitclone() { ready = false; }
	/**
	 * Creates the single sender lazily on the first call. After clears() nulls instance, the next
	 * call builds a new sender, whose base class asks ServerConnection.getInstance() again for its
	 * queue.
	 */
	public static GamePacketSender getInstance() {
		if (instance == null) {
			instance = new GamePacketSender();
		}

		return instance;
	}

	/**
	 * Sends a login packet with credentials and version info.
	 */
	public final void login(String username, String password, byte mode)
    {
        // Opcode -2. The writes below are the wire layout: a mode byte, username and password as
        // UTF strings, one kind byte, a fixed string, a zero byte, the chosen slot byte and the
        // platform name. The receiving side has to read the fields in this same order.
        beginPacket((byte) -2);
        try
        {
            packet.getStream().writeByte(mode);
            packet.getStream().writeUTF(username);
            packet.getStream().writeUTF(password);
            
            // In debug mode this slot carries GameMidlet.level, and otherwise Graphics2.localKind,
            // so the packet has the same shape either way.
            if (PirateWarCanvas.isDebugMode())
            {
                packet.getStream().writeByte(GameMidlet.level);
            }
            else
            {
                packet.getStream().writeByte(Graphics2.localKind);
            }
            
            packet.getStream().writeUTF("0.3.8");
            packet.getStream().writeByte(0);
            
            // The slot is read from UnitSelectScreen.chosenSlot when the packet is built, so the
            // selection has to be made before login is called.
            packet.getStream().writeByte(UnitSelectScreen.chosenSlot);
            
            packet.getStream().writeUTF(GameMidlet.getPlatformName());
            
            new StringBuffer("login len value=").append(UnitSelectScreen.chosenSlot).append("  type=").append(mode).append("  user=").append(username).append("-- pass=").append(password).append("-- ").append(UnitSelectScreen.chosenSlot).append(" device=").append(0).toString();
        }
        catch (Exception e)
        {
            // Unlike most senders here, this one prints the failure. flush below still runs, so
            // whatever was written before the exception is sent.
            e.printStackTrace();
        }
        flush();
    }

	/**
	 * Sends a packet with two short values.
	 */
    public final void sendShorts(short x, short y)
    {
        // Opcode 1 carries two shorts, x then y. sendTargetWithPosition uses this method to report
        // the hero's position ahead of its own packet.
        beginPacket((byte)1);

        try
        {
            packet.getStream().writeShort(x);
            packet.getStream().writeShort(y);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        flush();
    }

    public final void sendId(short roomId)
    {
        // (byte)0xcd is -51 as a signed byte, so this opcode goes on the wire the same way as the
        // negative literals elsewhere.
        beginPacket((byte)0xcd);

        try
        {
            packet.getStream().writeShort(roomId);
        }
        catch(Exception e){}
        // Write failures are ignored here, as in most senders below, and the message is still
        // flushed with whatever was written before the failure.
        flush();
    }

    public final void sendTargetId(short targetId)
    {
        beginPacket((byte)-5);

        try
        {
            packet.getStream().writeShort(targetId);
        }
        catch(Exception e){}

        flush();
    }

    public final void sendIndex(short index)
    {
        beginPacket((byte)4);

        try
        {
            packet.getStream().writeShort(index);
        }
        catch(Exception e){}

        flush();
    }

    public final void sendFlag(byte flag)
    {
        beginPacket((byte)-7);

        try
        {
            packet.getStream().writeByte(flag);
        }
        catch(Exception e){}

        flush();
    }

    public final void sendItemList(short count, byte itemCount, ObjectList items)
    {
        // Opcode 2 carries a short, a byte, then a byte from items.size() and one short id per
        // entry. Each entry must be a SpawnEntry; otherwise the cast throws and the catch swallows
        // it.
        beginPacket((byte)2);

        try
        {
            packet.getStream().writeShort(count);
            packet.getStream().writeByte(itemCount);
            byte itemSize = (byte)items.size();
            packet.getStream().writeByte(itemSize);

            if(itemSize == 0)
                return;

            for(int i = 0; i < itemSize; i++)
            {
                SpawnEntry spawnEntry = (SpawnEntry)items.get(i);
                packet.getStream().writeShort(spawnEntry.id);
            }
        }
        catch(Exception e){}

        flush();
    }

    public final void sendSelector(byte index)
    {
        beginPacket((byte)6);

        try
        {
            packet.getStream().writeByte(index);
        }
        catch(Exception e){}

        flush();
    }

    public final void sendMode(byte mode)
    {
        beginPacket((byte)9);

        try
        {
            packet.getStream().writeByte(mode);
        }
        catch(Exception e){}

        flush();
    }

    public final void sendTimedAction(short id, byte amount, short coin)
    {
        // This is a client-side throttle. While PirateWarCanvas.cooldown is above zero the call
        // returns without building a packet, so a request made in that window is dropped, not
        // queued.
        if(PirateWarCanvas.cooldown > 0)
            return;

        beginPacket((byte)-9);

        try
        {
            packet.getStream().writeShort(id);
            packet.getStream().writeByte(amount);
            packet.getStream().writeShort(coin);
        }
        catch(Exception e) { }

        flush();

        // The cooldown is set only after the flush. That opens the window that blocks further
        // calls until cooldown is lowered to zero or below elsewhere.
        PirateWarCanvas.cooldown = 100;
    }

    public final void sendByteShort(byte param, short value)
    {
        beginPacket((byte)-37);

        try
        {
            packet.getStream().writeByte(param);
            packet.getStream().writeShort(value);
        }
        catch(Exception e) { }

        flush();
    }

    public final void sendNamedAction(String name, byte mode, short p1, short p2)
    {
        // The name goes first as a variable-length UTF string, so the mode byte and the two shorts
        // follow at an offset that depends on the name's length.
        beginPacket((byte)-8);

        try
        {
            packet.getStream().writeUTF(name);
            packet.getStream().writeByte(mode);
            packet.getStream().writeShort(p1);
            packet.getStream().writeShort(p2);
        }
        catch(Exception e){}

        flush();
    }

    public final void sendShortByte(short s, byte b)
    {
        beginPacket((byte)-11);

        try
        {
            packet.getStream().writeShort(s);
            packet.getStream().writeByte(b);
        }
        catch(Exception e){}

        flush();
    }

    public final void sendFlaggedId(short id, byte flag)
    {
        beginPacket((byte)12);

        try
        {
            packet.getStream().writeShort(id);
            packet.getStream().writeByte(flag);
        }
        catch(Exception e){}

        flush();
    }

    public final void sendCount(short count)
    {
        beginPacket((byte)-13);

        try
        {
            packet.getStream().writeShort(count);
        }
        catch(Exception e){}

        flush();
    }

    public final void sendBytePair(byte b1, byte b2)
    {
        beginPacket((byte)14);

        try
        {
            packet.getStream().writeByte(b1);
            packet.getStream().writeByte(b2);
        }
        catch(Exception e) { }

        flush();
    }

    public final void sendSlotRequest(byte slot, short value)
    {
        beginPacket((byte)-16);

        try
        {
            packet.getStream().writeByte(slot);
            packet.getStream().writeShort(value);
        }
        catch(Exception e){}

        flush();
    }

    public final void sendRange(short start, short end)
    {
        beginPacket((byte)-17);

        try
        {
            packet.getStream().writeShort(start);
            packet.getStream().writeShort(end);
        }
        catch(Exception e){}

        flush();
    }

    public final void sendByteTwoShorts(byte b, short first, short second)
    {
        beginPacket((byte)-18);

        try
        {
            packet.getStream().writeByte(b);
            packet.getStream().writeShort(first);
            packet.getStream().writeShort(second);
        }
        catch(Exception e){}

        flush();
    } 
    
    public final void sendShortTwoBytes(short x, byte param1, byte param2)
    {
        // Opcode -20 carries one short followed by two bytes, in parameter order.
        beginPacket((byte)-20);
        try
        {
            packet.getStream().writeShort(x);
            packet.getStream().writeByte(param1);
            packet.getStream().writeByte(param2);
        }
        catch(Exception e){}
        flush();
    }

    public final void sendTargetWithPosition(short target)
    {
        // This method sends two packets in order. First comes an opcode 1 position packet built
        // from the hero's x and y cast to short, then the opcode -19 packet with only the target.
        // With no hero, only the second packet goes out.
        if(BattleScreen.hero != null)
            sendShorts((short)BattleScreen.hero.x, (short)BattleScreen.hero.y);

        // sendShorts has already flushed its message, so replacing the shared packet field here
        // leaves that message intact.
        beginPacket((byte)-19);

        try
        {
            packet.getStream().writeShort(target);
        }
        catch(Exception e){}

        flush();
    }

    public final void sendFlagged(short deadline, byte flag)
    {
        beginPacket((byte)-22);

        try
        {
            packet.getStream().writeShort(deadline);
            packet.getStream().writeByte(flag);
        }
        catch(Exception e){}

        flush();
    }

    public final void sendMixedFour(byte b1, short s1, byte b2, short s2)
    {
        // The layout is byte, short, byte, short; sendShortPairX writes the same layout under
        // opcode 45.
        beginPacket((byte)-21);

        try
        {
            packet.getStream().writeByte(b1);
            packet.getStream().writeShort(s1);
            packet.getStream().writeByte(b2);
            packet.getStream().writeShort(s2);
        }
        catch(Exception e){}

        flush();
    }

    public final void sendTypedShort(byte type, short value)
    {
        beginPacket((byte)-23);

        try
        {
            packet.getStream().writeByte(type);
            packet.getStream().writeShort(value);
        }
        catch(Exception e) { }

        flush();
    }

    public final void sendConditionalShort(byte type, short shortval)
    {
        beginPacket((byte)-25);

        try
        {
            packet.getStream().writeByte(type);
            // Only types 0, 2, 4 and 6 carry the short. For example, type 3 produces a packet
            // holding only the type byte, and the shortval argument is not written.
            if(type == 0 || type == 2 || type == 4 || type == 6)
                packet.getStream().writeShort(shortval);
        }
        catch(Exception e) { }

        flush();
    }

    public final void sendChatOrCommand(String message)
    {
        // compareTo == 0 means an exact, case-sensitive match. These checks are outside the try,
        // so a null message throws to the caller before any packet is begun.
        if(message.compareTo("opcchestadmin") == 0)
        {
            // Setting pausedFlag enables the six toggle commands further down; until it is set,
            // those words fall through and are sent as ordinary chat.
            BattleScreen.pausedFlag = true;

            // Builds an eight-entry menu. Each MenuItem is also stored in a static field of
            // ServerPacketHandler, so code that reads those fields sees these new instances. The
            // third constructor argument runs from 0 to 7 and differs per item, while the other
            // arguments are the same for all of them.
            ObjectList items = new ObjectList();
            ServerPacketHandler.dialog = new MenuItem("Off All", 5, 3, PirateWarCanvas.cameraState);
            items.add(ServerPacketHandler.dialog);
            
            ServerPacketHandler.mainSprite = new MenuItem("Off Interface", 5, 0, PirateWarCanvas.cameraState);
            items.add(ServerPacketHandler.mainSprite);
            
            ServerPacketHandler.monsterSprite = new MenuItem("Off Chat", 5, 1, PirateWarCanvas.cameraState);
            items.add(ServerPacketHandler.monsterSprite);
            
            ServerPacketHandler.npcSprite = new MenuItem("Off Name", 5, 2, PirateWarCanvas.cameraState);
            items.add(ServerPacketHandler.npcSprite);
            
            ServerPacketHandler.effectSprite = new MenuItem("Show Pos", 5, 4, PirateWarCanvas.cameraState);
            items.add(ServerPacketHandler.effectSprite);
            
            ServerPacketHandler.dataTable = new MenuItem("Show Ip Local", 5, 6, PirateWarCanvas.cameraState);
            items.add(ServerPacketHandler.dataTable);
            
            ServerPacketHandler.bulletSprite = new MenuItem("Show System Out", 5, 5, PirateWarCanvas.cameraState);
            items.add(ServerPacketHandler.bulletSprite);
            
            ServerPacketHandler.petSprite = new MenuItem("Show Info Tab Admin", 5, 7, PirateWarCanvas.cameraState);
            items.add(ServerPacketHandler.petSprite);
            
            // The menu is shown locally and the method returns, so nothing reaches the server for
            // this command.
            PirateWarCanvas.popupB.show(items, 2, "Chest Admin");
            return;
        }

        if(message.compareTo("opcipworld") == 0)
        {
            // Flips serverMode between 0 and 1, where any nonzero value becomes 0. The new value
            // is then saved as a one-byte record under the key Main_IPWORLD.
            if(PirateWarCanvas.serverMode == 0)
                PirateWarCanvas.serverMode = 1;
            else
                PirateWarCanvas.serverMode = 0;

            MathUtil.saveData("Main_IPWORLD", new byte[] {
                PirateWarCanvas.serverMode
            });
            return;
        }

        // Each of these commands flips one BattleScreen boolean and returns without sending. When
        // pausedFlag is false, the same text goes to the server as chat instead.
        if(BattleScreen.pausedFlag)
        {
            if(message.compareTo("opcshowout") == 0)
            {
                BattleScreen.showSystemOut = !BattleScreen.showSystemOut;
                return;
            }

            if(message.compareTo("opcshowadmin") == 0)
            {
                BattleScreen.showAdminTab = !BattleScreen.showAdminTab;
                return;
            }

            if(message.compareTo("opcshowip") == 0)
            {
                BattleScreen.showLocalIp = !BattleScreen.showLocalIp;
                return;
            }

            if(message.compareTo("opcshowindex") == 0)
            {
                BattleScreen.showIndex = !BattleScreen.showIndex;
                return;
            }

            if(message.compareTo("opcinterface") == 0)
            {
                BattleScreen.allowTouch = !BattleScreen.allowTouch;
                return;
            }

            if(message.compareTo("opcshowchat") == 0)
            {
                BattleScreen.allowKeys = !BattleScreen.allowKeys;
                return;
            }
        }

        // Any text not handled above becomes an opcode 17 packet that carries the message as a
        // single UTF string.
        beginPacket((byte)17);

        try
        {
            packet.getStream().writeUTF(message);
        }
        catch(Exception e){}

        flush();

        // The echo reads BattleScreen.hero.name, so with no hero the message is sent but not
        // echoed.
        if(BattleScreen.hero != null)
            PirateWarCanvas.chatWindow.addMessage(Strings.chatTitle, "", (new StringBuffer()).append(BattleScreen.hero.name).append(": ").append(message).toString(), (byte)1, false);
    }

    public final void sendCredentials(String username, String password)
    {
        beginPacket((byte)18);

        try
        {
            packet.getStream().writeUTF(username);
            packet.getStream().writeUTF(password);
        }
        catch(Exception e){}

        flush();
    }

    public final void sendPair(String first, String second)
    {
        beginPacket((byte)-26);

        try
        {
            packet.getStream().writeUTF(first);
            packet.getStream().writeUTF(second);
        }
        catch(Exception e) { }

        flush();
    }

    public final void sendByteArray(byte b1, byte b2, byte bytes[])
    {
        beginPacket((byte)-33);

        try
        {
            packet.getStream().writeByte(b1);
            packet.getStream().writeByte(b2);
            // A null array sends only the two bytes, with no length field. Otherwise a short
            // length comes before the bytes; for example, a 3-byte array yields b1, b2, 0x0003 and
            // then the three bytes.
            if(bytes != null)
            {
                int length = bytes.length;
                packet.getStream().writeShort(length);

                for(int i = 0; i < length; i++)
                    packet.getStream().writeByte(bytes[i]);

            }
        }
        catch(Exception e) { }

        flush();
    }

    public final void sendByteInt(byte param, int value)
    {
        beginPacket((byte)-29);

        try
        {
            packet.getStream().writeByte(param);
            packet.getStream().writeInt(value);
        }
        catch(Exception e) { }

        flush();
    }

    public final void sendThreeBytes(byte b1, byte b2, byte b3)
    {
        beginPacket((byte)-30);

        try
        {
            packet.getStream().writeByte(b1);
            packet.getStream().writeByte(b2);
            packet.getStream().writeByte(b3);
        }
        catch(Exception e) { }

        flush();
    }

    public final void sendByteShortByteInt(byte b1, short s, byte b2, int i)
    {
        beginPacket((byte)-32);
        try
        {
            packet.getStream().writeByte(b1);
            packet.getStream().writeShort(s);
            packet.getStream().writeByte(b2);
            packet.getStream().writeInt(i);
        }
        catch(Exception e) { }

        flush();
    }

    public final void sendBackAction()
    {
        // Opcode -6 has an empty payload. The opcode alone is the whole message, as with the other
        // no-argument senders here.
        beginPacket((byte)-6);

        flush();
    }

    public final void sendByteShortE(byte param, short value)
    {
        // The layout is one byte and one short, the same as sendByteShort (opcode -37) and
        // sendByteShortG (opcode 48). Only the opcode tells them apart.
        beginPacket((byte)-35);

        try
        {
            packet.getStream().writeByte(param);
            packet.getStream().writeShort(value);
        }
        catch(Exception e) { }

        flush();
    }

    public final void sendItemListB(short targetId, byte param, ObjectList items)
    {
        beginPacket((byte)20);
        try
        {
            packet.getStream().writeShort(targetId);
            packet.getStream().writeByte(param);
            // This uses the same id list as sendItemList under opcode 20. An empty list yields a
            // packet that ends with a zero count byte.
            packet.getStream().writeByte(items.size());
            for(int j = 0; j < items.size(); j++)
            {
                SpawnEntry spawnEntry = (SpawnEntry)items.get(j);
                packet.getStream().writeShort(spawnEntry.id);
            }
        }
        catch(Exception e) { }
        flush();
    }

    public final void sendShortZero(byte param, short value)
    {
        beginPacket((byte)-28);

        try
        {
            packet.getStream().writeByte(0);
            packet.getStream().writeShort(value);
        }
        catch(Exception e) { }

        flush();
    }

    public final void sendShortF(short value)
    {
        beginPacket((byte)22);

        try
        {
            packet.getStream().writeShort(value);
        }
        catch(Exception e) { }

        flush();
    }

    public final void sendBoolFlag(byte param1, byte param2)
    {
        beginPacket((byte)23);

        try
        {
            packet.getStream().writeByte(0);
            packet.getStream().writeByte(param2);
        }
        catch(Exception e) { }

        flush();
        // The prompt is shown after the packet is queued, whether or not the writes succeeded.
        PirateWarCanvas.showPrompt(Strings.promptText, true);
    }

    public final void sendInt(int questType)
    {
        beginPacket((byte)-36);

        try
        {
            packet.getStream().writeInt(questType);
        }
        catch(Exception e) { }

        flush();
    }

    public final void sendLocalKind()
    {
        beginPacket((byte)-38);

        try
        {
            // Sends only Graphics2.localKind, the same value login writes when not in debug mode.
            packet.getStream().writeByte(Graphics2.localKind);
        }
        catch(Exception e) { }

        flush();
    }

    public final void sendStringB(String text)
    {
        beginPacket((byte)-42);

        try
        {
            packet.getStream().writeUTF(text);
        }
        catch(Exception e) { }

        flush();
    }

    public final void sendNoArgD()
    {
        beginPacket((byte)-43);
        flush();
    }

    public final void sendShortG(short zone)
    {
        beginPacket((byte)-44);

        try
        {
            packet.getStream().writeShort(zone);
        }
        catch(Exception e) { }

        flush();
    }

    public final void sendNoArgE()
    {
        beginPacket((byte)-45);
        flush();
    }

    public final void sendByteString(byte b, String s)
    {
        beginPacket((byte)-46);
        try
        {
            packet.getStream().writeByte(b);
            packet.getStream().writeUTF(s);
        }
        catch(Exception e) { }
        flush();
    }

    public final void sendByteShortByte(byte b1, short s, byte b2)
    {
        beginPacket((byte)-48);
        try
        {
            packet.getStream().writeByte(b1);
            packet.getStream().writeShort(s);
            packet.getStream().writeByte(b2);
        }
        catch(Exception e) { }
        flush();
    }

    public final void sendFiveField(byte b1, byte b2, short s1, byte b3, short s2)
    {
        beginPacket((byte)-50);
        try
        {
            packet.getStream().writeByte(b1);
            packet.getStream().writeByte(b2);
            packet.getStream().writeShort(s1);
            packet.getStream().writeByte(b3);
            packet.getStream().writeShort(s2);
        }
        catch(Exception e) { }
        flush();
    }

    public final void sendTypedRecord(byte b1, short s1, byte b3, int i, String s)
    {
        beginPacket((byte)-49);
        try
        {
            packet.getStream().writeByte(b1);
            // The layout depends on b1. Values 1 and 6 append a short, a byte and an int; 2
            // appends the UTF string s. Any other value sends b1 alone, and the other arguments
            // are not written.
            if(b1 == 1 || b1 == 6)
            {
                packet.getStream().writeShort(s1);
                packet.getStream().writeByte(b3);
                packet.getStream().writeInt(i);
            } else
            if(b1 == 2)
                packet.getStream().writeUTF(s);
        }
        catch(Exception e) { }
        flush();
    }

    public final void sendByteD(byte mode)
    {
        beginPacket((byte)-53);
        try
        {
            packet.getStream().writeByte(mode);
        }
        catch(Exception e) { }
        flush();
    }

    public final void sendByteE(byte b)
    {
        beginPacket((byte)-55);
        try
        {
            packet.getStream().writeByte(b);
        }
        catch(Exception e) { }
        flush();
    }

    public final void sendStatusRequest()
    {
        beginPacket((byte)0);
        try
        {
            // The short is the map panel's current selectedId, read when the packet is built,
            // followed by a constant zero byte.
            packet.getStream().writeShort(PirateWarCanvas.mapPanel.selectedId);
            packet.getStream().writeByte(0);
        }
        catch(Exception e) { }
        flush();
    }

    public final void sendNoArgG()
    {
        beginPacket((byte)30);
        flush();
    }

    public final void sendStringArray(short s, String teammates[])
    {
        beginPacket((byte)-58);
        try
        {
            packet.getStream().writeShort(s);
            // A count byte comes before the strings. A null array throws at length inside the try,
            // so the packet goes out holding only the short.
            packet.getStream().writeByte(teammates.length);
            for(int i = 0; i < teammates.length; i++)
                packet.getStream().writeUTF(teammates[i]);
        }
        catch(Exception e) { }
        flush();
    }

    public final void sendNoArgH()
    {
        beginPacket((byte)-62);
        flush();
    }

    public final void sendByteF(byte b)
    {
        beginPacket((byte)-63);
        try
        {
            packet.getStream().writeByte(b);
        }
        catch(Exception e) { }
        flush();
    }

    public final void sendNoArgI()
    {
        beginPacket((byte)-65);
        flush();
    }

    public final void sendFiveFieldB(byte b1, byte b2, short s1, byte b3, short s2)
    {
        // The layout is identical to sendFiveField (opcode -50): two bytes, a short, a byte and a
        // short.
        beginPacket((byte)-67);
        try
        {
            packet.getStream().writeByte(b1);
            packet.getStream().writeByte(b2);
            packet.getStream().writeShort(s1);
            packet.getStream().writeByte(b3);
            packet.getStream().writeShort(s2);
        }
        catch(Exception e) { }
        flush();
    }

    public final void sendPairC(String param1, String param2)
    {
        beginPacket((byte)-68);
        try
        {
            packet.getStream().writeUTF(param1);
            packet.getStream().writeUTF(param2);
        }
        catch(Exception e) { }
        flush();
    }

    public final void sendNoArgJ()
    {
        beginPacket((byte)-70);
        flush();
    }

    public final void sendByteG(byte b)
    {
        beginPacket((byte)-71);
        try
        {
            packet.getStream().writeByte(1);
        }
        catch(Exception e) { }
        flush();
    }

    public final void sendBytePairC(byte b1, byte b2)
    {
        beginPacket((byte)-72);
        try
        {
            packet.getStream().writeByte(b1);
            packet.getStream().writeByte(b2);
        }
        catch(Exception e) { }
        flush();
    }

    public final void sendByteH(byte param)
    {
        beginPacket((byte)-74);
        try
        {
            packet.getStream().writeByte(param);
            // The second field is not a parameter. It is ServerPacketHandler.roomId, read at send
            // time, so it reflects that field's current value.
            packet.getStream().writeShort(ServerPacketHandler.roomId);
        }
        catch(Exception e) { }

        flush();
    }

    public final void sendNoArgK()
    {
        beginPacket((byte)-102);
        flush();
    }

    public final void sendTypedPayload(byte type, String s1, int num, byte flag)
    {
        beginPacket((byte)-52);

        try
        {
            packet.getStream().writeByte(type);
            // The type selects the payload. Types 0, 1, 2, 3 and 5 send s1 then flag; 10, 11 and
            // 12 send num as an int; 6 sends flag then num through writeByte. Types 7 and 16 send
            // s1 then num as an int, and 14 sends num through writeShort then flag. Any other type
            // sends only the type byte. For example, type 7 with num 5 yields the type byte, the
            // UTF string and a four-byte 5.
            if(type == 0 || type == 5 || type == 1 || type == 2 || type == 3)
            {
                packet.getStream().writeUTF(s1);
                packet.getStream().writeByte(flag);
            } else
            if(type == 11 || type == 10 || type == 12)
            {
                packet.getStream().writeInt(num);
            } else
            if(type == 6)
            {
                packet.getStream().writeByte(flag);
                packet.getStream().writeByte(num);
            } else
            if(type == 7 || type == 16)
            {
                packet.getStream().writeUTF(s1);
                packet.getStream().writeInt(num);
            } else
            if(type == 14)
            {
                packet.getStream().writeShort(num);
                packet.getStream().writeByte(flag);
            }

        }
        catch(Exception e) { }

        flush();
    }

    public final void sendByteShortShort(byte b, short s1, short s2)
    {
        beginPacket((byte)-77);

        try
        {
            packet.getStream().writeByte(b);
            packet.getStream().writeShort(s1);
            // s2 is written only when b is 2 or 3, so for b = 1 the packet holds just b and s1.
            if(b == 2 || b == 3)
                packet.getStream().writeShort(s2);
        }
        catch(Exception e) { }

        flush();
    }

    public final void sendStrings(String usernames[])
    {
        beginPacket((byte)-103);

        try
        {
            // The strings are written back to back with no count prefix, so an empty array
            // produces an opcode-only packet.
            for(int i = 0; i < usernames.length; i++)
                packet.getStream().writeUTF(usernames[i]);

        }
        catch(Exception e) { }

        flush();
    }

    public final void sendShortH(short value)
    {
        beginPacket((byte)34);

        try
        {
            packet.getStream().writeShort(value);
        }
        catch(Exception e) { }

        flush();
    }

    public final void sendBytePairD(byte b1, byte b2)
    {
        beginPacket((byte)37);

        try
        {
            packet.getStream().writeByte(1);
            packet.getStream().writeByte(b1);
        }
        catch(Exception e) { }

        flush();
    }

    public final void sendShortI(short param)
    {
        beginPacket((byte)-82);

        try
        {
            packet.getStream().writeShort(param);
        }
        catch(Exception e) { }

        flush();
    }

    public final void sendShortJ(short value)
    {
        beginPacket((byte)41);

        try
        {
            packet.getStream().writeShort(value);
            // The value is followed by a fixed byte 2 rather than by a parameter.
            packet.getStream().writeByte(2);
        }
        catch(Exception e) { }

        flush();
    }

    public static short parseEtIndex(String s)
    {
        // Maps the prefixes "et0" to "et4" to 20 to 24; anything else returns -1, including
        // strings shorter than three characters. For example, "et3abc" gives 23, while "etx" and
        // "e" give -1. The two-character check rules out strings that don't start with "et" before
        // the three-character comparisons. A null argument throws.
        if(s.length() >= 3)
        {
            String s1 = s.substring(0, 2);
            if(s1.compareTo("et") == 0)
            {
                s1 = s.substring(0, 3);
                if(s1.compareTo("et0") == 0)
                    return 20;

                if(s1.compareTo("et1") == 0)
                    return 21;

                if(s1.compareTo("et2") == 0)
                    return 22;

                if(s1.compareTo("et3") == 0)
                    return 23;

                if(s1.compareTo("et4") == 0)
                    return 24;
            }
        }
        return -1;
    }

    public final void sendBytePairE(byte b1, byte b2)
    {
        beginPacket((byte)43);

        try
        {
            packet.getStream().writeByte(b1);
            packet.getStream().writeByte(b2);
        }
        catch(Exception e) { }

        flush();
    }

    public final void sendByteByteShort(byte b1, byte b2, short s)
    {
        beginPacket((byte)44);

        try
        {
            packet.getStream().writeByte(b1);
            packet.getStream().writeByte(b2);
            packet.getStream().writeShort(s);
        }
        catch(Exception e) { }

        flush();
    }

    public final void sendItemFlags(ObjectList items)
    {
        beginPacket((byte)46);

        try
        {
            // Only Actors whose kind is 0 contribute their typeId, and there is no count prefix;
            // actors of kinds 0, 1 and 0 yield two shorts. Each element must be an Actor, or the
            // cast throws and ends the loop early.
            for(int i = 0; i < items.size(); i++)
            {
                Actor sprite = (Actor)items.get(i);
                if(sprite.kind == 0)
                    packet.getStream().writeShort(sprite.typeId);
            }

        }
        catch(Exception e) { }

        flush();
    }

    public final void sendShortPairX(byte param1, short param2, byte param3, short param4)
    {
        // Opcode 45 uses the same byte, short, byte, short layout as sendMixedFour, which sends
        // under opcode -21.
        beginPacket((byte)45);

        try
        {
            packet.getStream().writeByte(param1);
            packet.getStream().writeShort(param2);
            packet.getStream().writeByte(param3);
            packet.getStream().writeShort(param4);
        }
        catch(Exception e) { }

        flush();
    }

    public final void sendByteI(byte mode)
    {
        beginPacket((byte)47);

        try
        {
            packet.getStream().writeByte(mode);
        }
        catch(Exception e) { }

        flush();
    }

    public final void sendByteShortG(byte b, short s)
    {
        beginPacket((byte)48);

        try
        {
            packet.getStream().writeByte(b);
            packet.getStream().writeShort(s);
        }
        catch(Exception e) { }

        flush();
    }

    public final void sendShortZeroH(byte param, short value)
    {
        beginPacket((byte)49);

        try
        {
            packet.getStream().writeByte(0);
            packet.getStream().writeShort(value);
        }
        catch(Exception e) { }

        flush();
    }

    public final void sendByteJ(byte sectionId)
    {
        beginPacket((byte)-85);

        try
        {
            packet.getStream().writeByte(sectionId);
        }
        catch(Exception e) { }

        flush();
    }

    public final void sendShortZeroI(byte param, short id)
    {
        beginPacket((byte)-86);

        try
        {
            packet.getStream().writeByte(0);
            packet.getStream().writeShort(id);
        }
        catch(Exception e) { }

        flush();
    }

    public final void sendShortPairC(short s1, short s2)
    {
        beginPacket((byte)-87);

        try
        {
            packet.getStream().writeShort(s1);
            packet.getStream().writeShort(s2);
        }
        catch(Exception e) { }

        flush();
    }

    public static void clears()
    {
        // Resets the singleton and every static field to its initial value. The next getInstance()
        // then constructs a new sender, which obtains a fresh ServerConnection.getInstance() queue
        // when it is built.
        instance = null;
        ready = false;
        mapId = (short)0;
        cursorX = (short)0;
        cursorY = (short)0;
        zoomLevel = (short)0;
        frameCounter = (short)0;
        scrollOffset = (short)0;
        selectedIndex = (short)0;
        pageIndex = (short)0;
        lastTarget = (short)0;
        lastAction = (short)0;
    }
}
