/*
 * Builds client-to-server packets through one shared sender. Send methods call beginPacket with
 * their own type byte, write their fields in a fixed order into the inherited buffer, then call
 * flush. The server side must therefore read the fields in exactly that order, and some methods
 * add fields only for certain mode values or put a count before a list. Write errors are caught,
 * so flush still hands over whatever was written. A few methods also touch client state: a
 * cooldown gate, local chat commands that toggle flags instead of sending, and a chat echo.
 * getInstance creates the sender lazily, and clears drops it along with the static counters.
 */
package game2;

import com.dorverio.onepiece4.GameMidlet;
import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;

public final class ServerPacketSender extends NetworkSenderBase
{
    /**
     * Created lazily by getInstance and set back to null by clears, so the next getInstance builds
     * a new sender whose constructor calls GameConnection.getInstance again.
     */
    private static ServerPacketSender instance;
    /**
     * Set to false at class load through cinitclone, and again by clears.
     */
    public static boolean initialized;
    /**
     * Within this class these shorts are touched only by clears, which sets each of them to zero.
     */
    public static short currentPage;
    public static short currentTab;
    public static short selectedSlot;
    public static short hoverIndex;
    public static short scrollOffset;
    public static short lastItemId;
    public static short targetId;
    public static short mapIndex;
    public static short itemCount;
    public static short rowCount;

    /**
     * Called from the static initializer right after Static.regClass, so initialized is false as
     * soon as the class has loaded.
     */
    public static void cinitclone()
    {
        initialized = false;
    }

    /**
     * Returns the same sender on every call until clears nulls instance; after that, the next call
     * constructs a new one.
     */
    public static ServerPacketSender getInstance()
    {
        if (instance == null)
            instance = new ServerPacketSender();
        return instance;
    }

    /**
     * Fields go out as type, user, password, one byte chosen by demo mode, a fixed client string,
     * a zero byte, EntityManager.loginValue and the platform string. Unlike most senders here, a
     * write error is printed instead of being ignored.
     */
    public final void sendLogin(String user, String password, byte type)
    {
        beginPacket((byte)-2);
        try
        {
            buffer.getOutput().writeByte(type);
            buffer.getOutput().writeUTF(user);
            buffer.getOutput().writeUTF(password);
            // In demo mode the byte after the password is GameMidlet.level. Otherwise it is
            // Graphics2.platform, the same byte that sendClientType sends on its own.
            if (GameCanvas.isDemoMode())
            {
                buffer.getOutput().writeByte(GameMidlet.level);
            }
            else
            {
                buffer.getOutput().writeByte(Graphics2.platform);
            }
            buffer.getOutput().writeUTF("0.3.8");
            buffer.getOutput().writeByte(0);
            buffer.getOutput().writeByte(EntityManager.loginValue);
            buffer.getOutput().writeUTF(GameMidlet.getPlatform());
        new StringBuffer("login len value=").append(EntityManager.loginValue).append("  type=").append(type).append("  user=").append(user).append("-- pass=").append(password).append("-- ").append(EntityManager.loginValue).append(" device=").append(0).toString();
    }
    catch (Exception e)
    {
        e.printStackTrace();
    }
    // flush runs even after a caught error, so a login packet that was only partly written is
    // still handed to the connection.
    flush();
}

/**
 * sendAttackTarget also calls this to report the player's position just before its own packet.
 */
public final void sendShortPair(short first, short second)
{
    beginPacket((byte)1);
    try
    {
        buffer.getOutput().writeShort(first);
        buffer.getOutput().writeShort(second);
    }
    catch (Exception e)
    {
        e.printStackTrace();
    }
    flush();
}

/**
 * Several senders write one short and differ only in the type byte, which is all that tells them
 * apart: sendTargetId, sendObjectId, sendId, sendRequestId, sendLevel, sendCount and
 * sendRequestShort.
 */
public final void sendShortValue(short value)
{
    beginPacket((byte)-51);
    try
    {
        buffer.getOutput().writeShort(value);
    }
    catch (Exception e)
    {}
    // flush also runs after an ignored write error, so the buffer goes out with whatever fields
    // made it in. The same holds for every sender below that has an empty catch.
    flush();
}

public final void sendTargetId(short id)
{
    beginPacket((byte)-5);
    try
    {
        buffer.getOutput().writeShort(id);
    }
    catch (Exception e)
    {}
    flush();
}

public final void sendObjectId(short id)
{
    beginPacket((byte)4);
    try
    {
        buffer.getOutput().writeShort(id);
    }
    catch (Exception e)
    {}
    flush();
}

/**
 * sendModeByte, sendFlagByte, sendMode, sendToggle, sendFilter, sendSelect and sendUse share this
 * one-byte layout under other type bytes.
 */
public final void sendByteValue(byte value)
{
    beginPacket((byte)-7);
    try
    {
        buffer.getOutput().writeByte(value);
    }
    catch (Exception e)
    {}
    flush();
}

/**
 * Writes the id, the mode, a one-byte count and then each entry's itemId as a short. Every element
 * must be a SpawnEntry, otherwise the cast throws.
 */
public final void sendItemList(short id, byte mode, ObjectList items)
{
    beginPacket((byte)2);
    try
    {
        buffer.getOutput().writeShort(id);
        buffer.getOutput().writeByte(mode);
        byte count = (byte)items.size();
        buffer.getOutput().writeByte(count);
        if (count == 0)
            return;
        // The loop bound is the count byte already written, so the number of ids matches what the
        // receiver reads as the count.
        for (int i = 0; i < count; i++)
        {
            SpawnEntry entry = (SpawnEntry)items.get(i);
            buffer.getOutput().writeShort(entry.itemId);
        }
    }
    catch (Exception e)
    {}
    flush();
}

public final void sendModeByte(byte mode)
{
    beginPacket((byte)6);
    try
    {
        buffer.getOutput().writeByte(mode);
    }
    catch (Exception e)
    {}
    flush();
}

public final void sendFlagByte(byte flag)
{
    beginPacket((byte)9);
    try
    {
        buffer.getOutput().writeByte(flag);
    }
    catch (Exception e)
    {}
    flush();
}

public final void sendCooldownAction(short id, byte mode, short value)
{
    // ignored while the previous action is still cooling down
    if (GameCanvas.cooldown > 0)
        return;
    beginPacket((byte)-9);
    try
    {
        buffer.getOutput().writeShort(id);
        buffer.getOutput().writeByte(mode);
        buffer.getOutput().writeShort(value);
    }
    catch (Exception e)
    {}
    flush();
    // The cooldown is armed only after a packet was actually flushed, so a dropped call leaves it
    // untouched. Once it is 100, every further call returns at the check above while cooldown
    // stays above zero.
    GameCanvas.cooldown = 100;
}

/**
 * Byte then short. sendTradeSlot, sendSlotAction, sendQuantity and sendTargetByteShort use the
 * same layout under other type bytes.
 */
public final void sendByteShort(byte mode, short value)
{
    beginPacket((byte)-37);
    try
    {
        buffer.getOutput().writeByte(mode);
        buffer.getOutput().writeShort(value);
    }
    catch (Exception e)
    {}
    flush();
}

public final void sendNamedAction(String name, byte mode, short x, short y)
{
    beginPacket((byte)-8);
    try
    {
        buffer.getOutput().writeUTF(name);
        buffer.getOutput().writeByte(mode);
        buffer.getOutput().writeShort(x);
        buffer.getOutput().writeShort(y);
    }
    catch (Exception e)
    {}
    flush();
}

public final void sendShortByte(short id, byte mode)
{
    beginPacket((byte)-11);
    try
    {
        buffer.getOutput().writeShort(id);
        buffer.getOutput().writeByte(mode);
    }
    catch (Exception e)
    {}
    flush();
}

/**
 * Same field layout as sendShortByte; only the type byte differs.
 */
public final void sendShortAndMode(short id, byte mode)
{
    beginPacket((byte)12);
    try
    {
        buffer.getOutput().writeShort(id);
        buffer.getOutput().writeByte(mode);
    }
    catch (Exception e)
    {}
    flush();
}

public final void sendId(short id)
{
    beginPacket((byte)-13);
    try
    {
        buffer.getOutput().writeShort(id);
    }
    catch (Exception e)
    {}
    flush();
}

public final void sendBytePair(byte mode, byte value)
{
    beginPacket((byte)14);
    try
    {
        buffer.getOutput().writeByte(mode);
        buffer.getOutput().writeByte(value);
    }
    catch (Exception e)
    {}
    flush();
}

public final void sendTargetByteShort(byte target, short value)
{
    beginPacket((byte)-16);
    try
    {
        buffer.getOutput().writeByte(target);
        buffer.getOutput().writeShort(value);
    }
    catch (Exception e)
    {}
    flush();
}

/**
 * Same two-short layout as sendShortPair, under its own type byte.
 */
public final void sendCoordinates(short x, short y)
{
    beginPacket((byte)-17);
    try
    {
        buffer.getOutput().writeShort(x);
        buffer.getOutput().writeShort(y);
    }
    catch (Exception e)
    {}
    flush();
}

public final void sendByteTwoShorts(byte mode, short x, short y)
{
    beginPacket((byte)-18);
    try
    {
        buffer.getOutput().writeByte(mode);
        buffer.getOutput().writeShort(x);
        buffer.getOutput().writeShort(y);
    }
    catch (Exception e)
    {}
    flush();
}

public final void sendShortTwoBytes(short id, byte first, byte second)
{
    beginPacket((byte)-20);
    try
    {
        buffer.getOutput().writeShort(id);
        buffer.getOutput().writeByte(first);
        buffer.getOutput().writeByte(second);
    }
    catch (Exception e)
    {}
    flush();
}

/**
 * Sends two packets when a game state exists: first the position through sendShortPair, then the
 * target packet. The position call must come before beginPacket, because sendShortPair replaces
 * the shared buffer and would discard the id already written.
 */
public final void sendAttackTarget(short id)
{
    // posX and posY are cast to short, so only their low 16 bits are sent. For example, 70000 goes
    // out as 4464.
    if (WorldScene.gameState != null)
        sendShortPair((short)WorldScene.gameState.posX, (short)WorldScene.gameState.posY);
    beginPacket((byte)-19);
    try
    {
        buffer.getOutput().writeShort(id);
    }
    catch (Exception e)
    {}
    flush();
}

public final void sendEquipSlot(short id, byte slot)
{
    beginPacket((byte)-22);
    try
    {
        buffer.getOutput().writeShort(id);
        buffer.getOutput().writeByte(slot);
    }
    catch (Exception e)
    {}
    flush();
}

/**
 * Fields follow parameter order with mixed widths, so the receiver must read byte, short, byte,
 * short.
 */
public final void sendMixedFour(byte mode, short x, byte count, short y)
{
    beginPacket((byte)-21);
    try
    {
        buffer.getOutput().writeByte(mode);
        buffer.getOutput().writeShort(x);
        buffer.getOutput().writeByte(count);
        buffer.getOutput().writeShort(y);
    }
    catch (Exception e)
    {}
    flush();
}

public final void sendTradeSlot(byte mode, short slot)
{
    beginPacket((byte)-23);
    try
    {
        buffer.getOutput().writeByte(mode);
        buffer.getOutput().writeShort(slot);
    }
    catch (Exception e)
    {}
    flush();
}

public final void sendOptionalShort(byte mode, short value)
{
    beginPacket((byte)-25);
    try
    {
        buffer.getOutput().writeByte(mode);
        // Only the even modes 0, 2, 4 and 6 carry value. Mode 2 sends the mode byte plus a short,
        // while mode 3 sends the mode byte alone and value is dropped.
        if (mode == 0 || mode == 2 || mode == 4 || mode == 6)
        {
            buffer.getOutput().writeShort(value);
        }
    }
    catch (Exception e)
    {}
    flush();
}

/**
 * text must not be null: the command comparisons run outside the try and would throw before any
 * packet is started.
 */
public final void sendChatOrCommand(String text)
{
    // a few local commands toggle client debug options instead of being sent as chat
    if (text.compareTo("opcchestadmin") == 0)
    {
        // Setting paused here is what unlocks the toggle commands further down, which are checked
        // only while WorldScene.paused is true.
        WorldScene.paused = true;
        // Each of the eight Buttons is kept in a PacketHandler static field as well as in the list
        // that adminPanel.showOptions displays under the title Chest Admin.
        ObjectList options = new ObjectList();
        PacketHandler.spriteD = new Button("Off All", 5, 3, GameCanvas.font);
        options.add(PacketHandler.spriteD);
        PacketHandler.spriteA = new Button("Off Interface", 5, 0, GameCanvas.font);
        options.add(PacketHandler.spriteA);
        PacketHandler.resources = new Button("Off Chat", 5, 1, GameCanvas.font);
        options.add(PacketHandler.resources);
        PacketHandler.pendingDialog = new Button("Off Name", 5, 2, GameCanvas.font);
        options.add(PacketHandler.pendingDialog);
        PacketHandler.spriteE = new Button("Show Pos", 5, 4, GameCanvas.font);
        options.add(PacketHandler.spriteE);
        PacketHandler.activeMenu = new Button("Show Ip Local", 5, 6, GameCanvas.font);
        options.add(PacketHandler.activeMenu);
        PacketHandler.pendingMenu = new Button("Show System Out", 5, 5, GameCanvas.font);
        options.add(PacketHandler.pendingMenu);
        PacketHandler.spriteH = new Button("Show Info Tab Admin", 5, 7, GameCanvas.font);
        options.add(PacketHandler.spriteH);
        GameCanvas.adminPanel.showOptions(options, 2, "Chest Admin");
        // Returns without sending, so the command text never reaches the server or the chat log.
        return;
    }
    if (text.compareTo("opcipworld") == 0)
    {
        // Flips serverId between 0 and 1, with any nonzero value becoming 0, and stores the result
        // as a one-byte record under Main_IPWORLD.
        if (GameCanvas.serverId == 0)
            GameCanvas.serverId = 1;
        else
            GameCanvas.serverId = 0;
        MathUtil.saveBytes("Main_IPWORLD", new byte[]
        {
            GameCanvas.serverId
        });
        return;
    }
    // When the game is not paused, these same words fall through and are sent as ordinary chat.
    if (WorldScene.paused)
    {
        if (text.compareTo("opcshowout") == 0)
        {
            // Each command flips one WorldScene flag and returns, so sending it twice restores the
            // flag.
            WorldScene.shaking = !WorldScene.shaking;
            return;
        }
        if (text.compareTo("opcshowadmin") == 0)
        {
            WorldScene.tutorialDone = !WorldScene.tutorialDone;
            return;
        }
        if (text.compareTo("opcshowip") == 0)
        {
            WorldScene.debugMode = !WorldScene.debugMode;
            return;
        }
        if (text.compareTo("opcshowindex") == 0)
        {
            WorldScene.lowQuality = !WorldScene.lowQuality;
            return;
        }
        if (text.compareTo("opcinterface") == 0)
        {
            WorldScene.allowEffects = !WorldScene.allowEffects;
            return;
        }
        if (text.compareTo("opcshowchat") == 0)
        {
            WorldScene.allowUnits = !WorldScene.allowUnits;
            return;
        }
    }
    // Text not consumed as a command reaches this point and goes out as a single UTF string.
    beginPacket((byte)17);
    try
    {
        buffer.getOutput().writeUTF(text);
    }
    catch (Exception e)
    {}
    flush();
    // The echo reads WorldScene.gameState.name, so with no gameState the message is sent but
    // not echoed.
    if (WorldScene.gameState != null)
        GameCanvas.chatPanel.addMessage(Strings.systemLabel, "", new StringBuffer(String.valueOf(WorldScene.gameState.name)).append(": ").append(text).toString(), (byte)1, false);
}

/**
 * sendStringPair, sendRegisterPair and sendPassword all write two UTF strings in argument order;
 * only the type byte differs.
 */
public final void sendStringPair(String first, String second)
{
    beginPacket((byte)18);
    try
    {
        buffer.getOutput().writeUTF(first);
        buffer.getOutput().writeUTF(second);
    }
    catch (Exception e)
    {}
    flush();
}

public final void sendRegisterPair(String first, String second)
{
    beginPacket((byte)-26);
    try
    {
        buffer.getOutput().writeUTF(first);
        buffer.getOutput().writeUTF(second);
    }
    catch (Exception e)
    {}
    flush();
}

public final void sendByteArray(byte mode, byte flag, byte[] data)
{
    beginPacket((byte)-33);
    try
    {
        buffer.getOutput().writeByte(mode);
        buffer.getOutput().writeByte(flag);
        // With data present, a short length comes before the bytes; three bytes, for example, send
        // mode, flag, 3 and the three values. With data null, nothing follows mode and flag, not
        // even a length.
        if (data != null)
        {
            int length = data.length;
            buffer.getOutput().writeShort(length);
            for (int i = 0; i < length; i++)
            {
                buffer.getOutput().writeByte(data[i]);
            }
        }
    }
    catch (Exception e)
    {}
    flush();
}

public final void sendByteInt(byte mode, int value)
{
    beginPacket((byte)-29);
    try
    {
        buffer.getOutput().writeByte(mode);
        buffer.getOutput().writeInt(value);
    }
    catch (Exception e)
    {}
    flush();
}

public final void sendThreeBytes(byte mode, byte first, byte second)
{
    beginPacket((byte)-30);
    try
    {
        buffer.getOutput().writeByte(mode);
        buffer.getOutput().writeByte(first);
        buffer.getOutput().writeByte(second);
    }
    catch (Exception e)
    {}
    flush();
}

public final void sendByteShortByteInt(byte mode, short id, byte flag, int value)
{
    beginPacket((byte)-32);
    try
    {
        buffer.getOutput().writeByte(mode);
        buffer.getOutput().writeShort(id);
        buffer.getOutput().writeByte(flag);
        buffer.getOutput().writeInt(value);
    }
    catch (Exception e)
    {}
    flush();
}

/**
 * Header-only packet with no fields, so no try block is needed. sendHeartbeat, sendClose,
 * sendRefresh, sendSync, sendStop, sendNext and sendPoll have the same shape.
 */
public final void sendPing()
{
    beginPacket((byte)-6);
    flush();
}

public final void sendSlotAction(byte mode, short slot)
{
    beginPacket((byte)-35);
    try
    {
        buffer.getOutput().writeByte(mode);
        buffer.getOutput().writeShort(slot);
    }
    catch (Exception e)
    {}
    flush();
}

/**
 * Same layout as sendItemList but under its own type byte. The count byte is items.size(), and the
 * loop rereads the size on each pass.
 */
public final void sendItemIds(short id, byte mode, ObjectList items)
{
    beginPacket((byte)20);
    try
    {
        buffer.getOutput().writeShort(id);
        buffer.getOutput().writeByte(mode);
        buffer.getOutput().writeByte(items.size());
        for (int i = 0; i < items.size(); i++)
        {
            SpawnEntry entry = (SpawnEntry)items.get(i);
            buffer.getOutput().writeShort(entry.itemId);
        }
    }
    catch (Exception e)
    {}
    flush();
}

public final void sendUnsetSlot(byte mode, short slot)
{
    beginPacket((byte)-28);
    try
    {
        buffer.getOutput().writeByte(0);
        buffer.getOutput().writeShort(slot);
    }
    catch (Exception e)
    {}
    flush();
}

public final void sendRequestId(short id)
{
    beginPacket((byte)22);
    try
    {
        buffer.getOutput().writeShort(id);
    }
    catch (Exception e)
    {}
    flush();
}

public final void sendShowDialog(byte mode, byte value)
{
    beginPacket((byte)23);
    try
    {
        buffer.getOutput().writeByte(0);
        buffer.getOutput().writeByte(value);
    }
    catch (Exception e)
    {}
    flush();
    // The prompt is shown right after flush, without waiting for any reply.
    GameCanvas.showPrompt(Strings.promptText, true);
}

public final void sendPassword(String user, String password)
{
    beginPacket((byte)-68);
    try
    {
        buffer.getOutput().writeUTF(user);
        buffer.getOutput().writeUTF(password);
    }
    catch (Exception e)
    {}
    flush();
}

/**
 * Sends only Graphics2.platform, the same byte that sendLogin writes outside demo mode.
 */
public final void sendClientType()
{
    beginPacket((byte)-38);
    try
    {
        buffer.getOutput().writeByte(Graphics2.platform);
    }
    catch (Exception e)
    {}
    flush();
}

public final void sendString(String text)
{
    beginPacket((byte)-42);
    try
    {
        buffer.getOutput().writeUTF(text);
    }
    catch (Exception e)
    {}
    flush();
}

public final void sendHeartbeat()
{
    beginPacket((byte)-43);
    flush();
}

public final void sendClose()
{
    beginPacket((byte)-45);
    flush();
}

public final void sendByteString(byte mode, String text)
{
    beginPacket((byte)-46);
    try
    {
        buffer.getOutput().writeByte(mode);
        buffer.getOutput().writeUTF(text);
    }
    catch (Exception e)
    {}
    flush();
}

public final void sendByteShortByte(byte mode, short id, byte flag)
{
    beginPacket((byte)-48);
    try
    {
        buffer.getOutput().writeByte(mode);
        buffer.getOutput().writeShort(id);
        buffer.getOutput().writeByte(flag);
    }
    catch (Exception e)
    {}
    flush();
}

/**
 * Fields follow parameter order: byte, byte, short, byte, short.
 */
public final void sendFiveFields(byte mode, byte sub, short id, byte flag, short value)
{
    beginPacket((byte)-50);
    try
    {
        buffer.getOutput().writeByte(mode);
        buffer.getOutput().writeByte(sub);
        buffer.getOutput().writeShort(id);
        buffer.getOutput().writeByte(flag);
        buffer.getOutput().writeShort(value);
    }
    catch (Exception e)
    {}
    flush();
}

public final void sendMixedWithString(byte mode, short id, byte flag, int value, String text)
{
    beginPacket((byte)-49);
    try
    {
        buffer.getOutput().writeByte(mode);
        // Modes 1 and 6 carry id, flag and value, and mode 2 carries only text. Any other mode
        // sends the mode byte alone and ignores the remaining arguments.
        if (mode == 1 || mode == 6)
        {
            buffer.getOutput().writeShort(id);
            buffer.getOutput().writeByte(flag);
            buffer.getOutput().writeInt(value);
        }
        else if (mode == 2)
        {
            buffer.getOutput().writeUTF(text);
        }
    }
    catch (Exception e)
    {}
    flush();
}

public final void sendMode(byte mode)
{
    beginPacket((byte)-53);
    try
    {
        buffer.getOutput().writeByte(mode);
    }
    catch (Exception e)
    {}
    flush();
}

public final void sendToggle(byte mode)
{
    beginPacket((byte)-55);
    try
    {
        buffer.getOutput().writeByte(mode);
    }
    catch (Exception e)
    {}
    flush();
}

public final void sendStorageQuery()
{
    beginPacket((byte)0);
    try
    {
        // Reads map.selectedId at send time, so the map must exist when this is called.
        buffer.getOutput().writeShort(GameCanvas.map.selectedId);
        buffer.getOutput().writeByte(0);
    }
    catch (Exception e)
    {}
    flush();
}

public final void sendRefresh()
{
    beginPacket((byte)30);
    flush();
}

public final void sendStringArrayWithId(short id, String[] values)
{
    beginPacket((byte)-58);
    try
    {
        // The id is written first and values.length follows as one byte. A null array throws at
        // that point inside the try, so only the id is flushed.
        buffer.getOutput().writeShort(id);
        buffer.getOutput().writeByte(values.length);
        for (int i = 0; i < values.length; i++)
        {
            buffer.getOutput().writeUTF(values[i]);
        }
    }
    catch (Exception e)
    {}
    flush();
}

public final void sendSync()
{
    beginPacket((byte)-62);
    flush();
}

public final void sendFilter(byte mode)
{
    beginPacket((byte)-63);
    try
    {
        buffer.getOutput().writeByte(mode);
    }
    catch (Exception e)
    {}
    flush();
}

public final void sendStop()
{
    beginPacket((byte)-65);
    flush();
}

/**
 * Same five-field layout as sendFiveFields, under a different type byte.
 */
public final void sendDoubleEntry(byte mode, byte sub, short id, byte flag, short value)
{
    beginPacket((byte)-67);
    try
    {
        buffer.getOutput().writeByte(mode);
        buffer.getOutput().writeByte(sub);
        buffer.getOutput().writeShort(id);
        buffer.getOutput().writeByte(flag);
        buffer.getOutput().writeShort(value);
    }
    catch (Exception e)
    {}
    flush();
}

public final void sendNext()
{
    beginPacket((byte)-70);
    flush();
}

public final void sendSetOne(byte mode)
{
    beginPacket((byte)-71);
    try
    {
        buffer.getOutput().writeByte(1);
    }
    catch (Exception e)
    {}
    flush();
}

public final void sendDirection(byte mode, byte direction)
{
    beginPacket((byte)-72);
    try
    {
        buffer.getOutput().writeByte(mode);
        buffer.getOutput().writeByte(direction);
    }
    catch (Exception e)
    {}
    flush();
}

public final void sendCurrentConfig(byte mode)
{
    beginPacket((byte)(-74));
    try
    {
        buffer.getOutput().writeByte(mode);
        // PacketHandler.cachedN is read while the packet is built, so it must already hold the
        // value wanted at send time.
        buffer.getOutput().writeShort(PacketHandler.cachedN);
    }
    catch (Exception e)
    {}
    flush();
}

public final void sendPoll()
{
    beginPacket((byte)(-102));
    flush();
}

public final void sendTypedPayload(byte mode, String text, int value, byte flag)
{
    beginPacket((byte)-52);
    try
    {
        buffer.getOutput().writeByte(mode);
        // The mode byte selects the payload. Modes 0, 1, 2, 3 and 5 send text then flag; 10, 11
        // and 12 send value as an int; 6 sends flag then value through writeByte.
        if (mode == 0 || mode == 5 || mode == 1 || mode == 2 || mode == 3)
        {
            buffer.getOutput().writeUTF(text);
            buffer.getOutput().writeByte(flag);
        }
        else if (mode == 11 || mode == 10 || mode == 12)
        {
            buffer.getOutput().writeInt(value);
        }
        else if (mode == 6)
        {
            buffer.getOutput().writeByte(flag);
            buffer.getOutput().writeByte(value);
        }
        else if (mode == 7 || mode == 16)
        {
            buffer.getOutput().writeUTF(text);
            buffer.getOutput().writeInt(value);
        }
        else if (mode == 14)
        {
            buffer.getOutput().writeShort(value);
            buffer.getOutput().writeByte(flag);
        }
    }
    catch (Exception e)
    {}
    flush();
}

public final void sendTypedShorts(byte mode, short x, short y)
{
    beginPacket((byte)-77);
    try
    {
        buffer.getOutput().writeByte(mode);
        buffer.getOutput().writeShort(x);
        // x is always sent, and y follows only for modes 2 and 3. Mode 1, for example, sends just
        // the mode and x.
        if (mode == 2 || mode == 3)
        {
            buffer.getOutput().writeShort(y);
        }
    }
    catch (Exception e)
    {}
    flush();
}

public final void sendStringList(String[] values)
{
    beginPacket((byte)-103);
    try
    {
        // No count precedes the strings, so the receiver must already know how many to read. An
        // empty array sends a header-only packet.
        for (int i = 0; i < values.length; i++)
        {
            buffer.getOutput().writeUTF(values[i]);
        }
    }
    catch (Exception e)
    {}
    flush();
}

public final void sendLevel(short level)
{
    beginPacket((byte)34);
    try
    {
        buffer.getOutput().writeShort(level);
    }
    catch (Exception e)
    {}
    flush();
}

public final void sendTabAndMode(byte tab, byte mode)
{
    beginPacket((byte)37);
    try
    {
        buffer.getOutput().writeByte(1);
        buffer.getOutput().writeByte(tab);
    }
    catch (Exception e)
    {}
    flush();
}

public final void sendCount(short count)
{
    beginPacket((byte)-82);
    try
    {
        buffer.getOutput().writeShort(count);
    }
    catch (Exception e)
    {}
    flush();
}

public final void sendSlotCount(short slot)
{
    beginPacket((byte)41);
    try
    {
        buffer.getOutput().writeShort(slot);
        // slot is always followed by the fixed byte 2; callers cannot choose it.
        buffer.getOutput().writeByte(2);
    }
    catch (Exception e)
    {}
    flush();
}

public final void sendSubActionTarget(byte mode, byte sub, short target)
{
    // Same as sendSubAction plus a trailing target short, under its own type byte.
    beginPacket((byte)44);
    try
    {
        buffer.getOutput().writeByte(mode);
        buffer.getOutput().writeByte(sub);
        buffer.getOutput().writeShort(target);
    }
    catch (Exception e)
    {}
    flush();
}

public final void sendSubAction(byte mode, byte sub)
{
    beginPacket((byte)43);
    try
    {
        buffer.getOutput().writeByte(mode);
        buffer.getOutput().writeByte(sub);
    }
    catch (Exception e)
    {}
    flush();
}

public final void sendEquipmentList(ObjectList equipment)
{
    beginPacket((byte)46);
    try
    {
        // Only creatures whose teamId is 0 are written, as typeId shorts with no count in front.
        // Every element must be a Creature2, otherwise the cast throws and the rest of the list is
        // skipped.
        for (int i = 0; i < equipment.size(); i++)
        {
            Creature2 creature;
            if ((creature = (Creature2)equipment.get(i)).teamId == 0)
            {
                buffer.getOutput().writeShort(creature.typeId);
            }
        }
    }
    catch (Exception e)
    {}
    flush();
}

public final void sendDoubleSlot(byte mode, short id, byte flag, short value)
{
    beginPacket((byte)45);
    try
    {
        buffer.getOutput().writeByte(mode);
        buffer.getOutput().writeShort(id);
        buffer.getOutput().writeByte(flag);
        buffer.getOutput().writeShort(value);
    }
    catch (Exception e)
    {}
    flush();
}

public final void sendSelect(byte mode)
{
    beginPacket((byte)47);
    try
    {
        buffer.getOutput().writeByte(mode);
    }
    catch (Exception e)
    {}
    flush();
}

public final void sendQuantity(byte mode, short quantity)
{
    beginPacket((byte)48);
    try
    {
        buffer.getOutput().writeByte(mode);
        buffer.getOutput().writeShort(quantity);
    }
    catch (Exception e)
    {}
    flush();
}

public final void sendBuyItem(byte mode, short id)
{
    beginPacket((byte)49);
    try
    {
        buffer.getOutput().writeByte(0);
        buffer.getOutput().writeShort(id);
    }
    catch (Exception e)
    {}
    flush();
}

public final void sendUse(byte mode)
{
    beginPacket((byte)-85);
    try
    {
        buffer.getOutput().writeByte(mode);
    }
    catch (Exception e)
    {}
    flush();
}

public final void sendRemoveItem(byte mode, short id)
{
    beginPacket((byte)-86);
    try
    {
        buffer.getOutput().writeByte(0);
        buffer.getOutput().writeShort(id);
    }
    catch (Exception e)
    {}
    flush();
}

public final void sendMoveSlot(short from, short to)
{
    beginPacket((byte)-87);
    try
    {
        buffer.getOutput().writeShort(from);
        buffer.getOutput().writeShort(to);
    }
    catch (Exception e)
    {}
    flush();
}

// maps "et0".."et4" to 20..24, anything else to -1
public static short parseEquipmentIndex(String text)
{
    // Strings shorter than three characters return -1 before substring could fail. Only the first
    // three characters matter, so et12 gives 21 and et3x gives 23.
    if (text.length() >= 3)
    {
        final String prefix;
        if ((prefix = text.substring(0, 2)).compareTo("et") == 0)
        {
            final String code;
            if ((code = text.substring(0, 3)).compareTo("et0") == 0)
                return 20;
            if (code.compareTo("et1") == 0)
                return 21;
            if (code.compareTo("et2") == 0)
                return 22;
            if (code.compareTo("et3") == 0)
                return 23;
            if (code.compareTo("et4") == 0)
                return 24;
        }
    }
    return -1;
}

public final void sendInt(int value)
{
    beginPacket((byte)-36);
    try
    {
        buffer.getOutput().writeInt(value);
    }
    catch (Exception e)
    {}
    flush();
}

public final void sendRequestShort(short value)
{
    beginPacket((byte)-44);
    try
    {
        buffer.getOutput().writeShort(value);
    }
    catch (Exception e)
    {}
    flush();
}

public static void clears()
{
    // Drops the singleton as well as zeroing the statics, so the next getInstance constructs a new
    // sender.
    instance = null;
    initialized = false;
    currentPage = 0;
    currentTab = 0;
    selectedSlot = 0;
    hoverIndex = 0;
    scrollOffset = 0;
    lastItemId = 0;
    targetId = 0;
    mapIndex = 0;
    itemCount = 0;
    rowCount = 0;
}

/**
 * Runs once when the class loads: Static.regClass(21) first, then cinitclone sets initialized to
 * false.
 */
static
{
    Static.regClass(21);
    cinitclone();
}
}
