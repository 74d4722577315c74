/*
 * Turns client requests into opcode-tagged packets and hands each one to the network connection.
 * Each send method follows one pattern: beginPacket(opcode) replaces the inherited buffer, fields
 * are written in a fixed order through DataOutput, and flush passes the buffer on. That write
 * order is therefore the wire format the receiver must read back. All methods reuse the one buffer
 * of a lazily created shared instance, so each packet is finished and flushed before the next
 * begins. Some methods read global game state, such as the hero position, tile map or selected
 * card type, or branch on a selector byte to decide which fields follow.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.GameMidlet;

public final class PacketSender extends PacketBase {
    /**
     * Set to false when the class loads and again by clears; no send method here reads it.
     */
    public static boolean ready;
    private static PacketSender instance;
    /**
     * clears resets each of pendingA through pendingJ to 0 along with the instance.
     */
    public static short pendingA;
    public static short pendingB;
    public static short pendingC;
    public static short pendingD;
    public static short pendingE;
    public static short pendingF;
    public static short pendingG;
    public static short pendingH;
    public static short pendingI;
    public static short pendingJ;

    static {
        // Runs once at class load, and ready starts false through cinitclone, the same method that
        // can be called again later.
        Static.regClass(21);
        cinitclone();
    }

    public static void cinitclone() {
        ready = false;
    }

    /**
     * Built on the first call and reused afterwards. After clears nulls the field, the next call
     * builds a new sender, whose PacketBase part fetches the network connection again at that
     * moment.
     */
    public static PacketSender getInstance() {
        if (instance == null) {
            instance = new PacketSender();
        }
        return instance;
    }

    /**
     * Login payload in order: action byte, user and pass as UTF strings, one level-or-platform
     * byte, a fixed string, a 0 byte, the selected card type byte and the platform string.
     */
    public final void sendLogin(String user, String pass, byte vataction) {
        beginPacket((byte) -2);
        try {
            this.buffer.getDataOutput().writeByte(vataction);
            // writeUTF prefixes each string with a two-byte length. A string whose encoded form
            // exceeds 65535 bytes throws UTFDataFormatException, which is caught below.
            this.buffer.getDataOutput().writeUTF(user);
            this.buffer.getDataOutput().writeUTF(pass);
            // The same single-byte slot carries GameMidlet.level when GameState reports the
            // network ready, and Canvas2.platformId otherwise.
            if (GameState.isNetworkReady()) {
                this.buffer.getDataOutput().writeByte(GameMidlet.level);
            } else {
                this.buffer.getDataOutput().writeByte(Canvas2.platformId);
            }
            this.buffer.getDataOutput().writeUTF("0.3.8");
            this.buffer.getDataOutput().writeByte(0);
            this.buffer.getDataOutput().writeByte(CardSelectScreen.selectedType);
            this.buffer.getDataOutput().writeUTF(GameMidlet.getPlatform());
            new StringBuffer("login len value=").append(CardSelectScreen.selectedType).append("  type=").append(vataction).append("  user=").append(user).append("-- pass=").append(pass).append("-- ").append(CardSelectScreen.selectedType).append(" device=").append(0).toString();
        } catch (Exception localException) {
            // A failed write is printed, and flush still runs with whatever bytes were written
            // before the failure.
            localException.printStackTrace();
        }
        flush();
    }

    /**
     * Two shorts follow opcode 1, four payload bytes in all. sendShortE calls this to report the
     * hero's position just before its own packet.
     */
    public final void sendShortPair(short x, short y) {
        beginPacket((byte) 1);

        try {
            this.buffer.getDataOutput().writeShort(x);
            this.buffer.getDataOutput().writeShort(y);
        } catch (Exception localException) {
            localException.printStackTrace();
        }

        flush();
    }

    /**
     * A single short under opcode -51. DataOutput writes it big-endian, so 300 goes out as the
     * bytes 0x01 0x2C.
     */
    public final void sendShort(short oppacket) {
        beginPacket((byte) -51);
        try {
            this.buffer.getDataOutput().writeShort(oppacket);
        } catch (Exception localException) {
            ;
        }
        flush();
    }

    /**
     * One short under opcode -5; a failed write is dropped silently and the packet is still
     * flushed.
     */
    public final void sendItemId(short oppacket) {
        beginPacket((byte) -5);
        try {
            this.buffer.getDataOutput().writeShort(oppacket);
        } catch (Exception localException) {
            ;
        }
        flush();
    }

    /**
     * One short under opcode 4, laid out like sendShort; only the opcode tells the receiver which
     * request this is.
     */
    public final void sendSkillId(short oppacket) {
        beginPacket((byte) 4);
        try {
            this.buffer.getDataOutput().writeShort(oppacket);
        } catch (Exception localException) {
            ;
        }
        flush();
    }

    /**
     * One byte under opcode -7, a payload of exactly one byte.
     */
    public final void sendByte(byte oppacket) {
        beginPacket((byte) -7);
        try {
            this.buffer.getDataOutput().writeByte(oppacket);
        } catch (Exception localException) {
            ;
        }
        flush();
    }

    /**
     * Payload is a short, a byte, a count byte, then one short per entry. For three entries that
     * is 2 + 1 + 1 + 3 × 2 = 10 bytes after the opcode.
     */
    public final void sendItemList(short oppacket, byte oppacket2, ActorList oppacket3) {
        beginPacket((byte) 2);
        try {
            this.buffer.getDataOutput().writeShort(oppacket);
            this.buffer.getDataOutput().writeByte(oppacket2);
            byte count;
            // The list size is narrowed to a byte here, and the loop below runs to that narrowed
            // value rather than to the list's own size.
            this.buffer.getDataOutput().writeByte(count = (byte) oppacket3.size());
            if (count == 0) {
                return;
            }
            for (int index = 0; index < count; index++) {
                // Every element must be a SpawnEntry. Any other type throws ClassCastException,
                // which the catch absorbs.
                SpawnEntry entry = (SpawnEntry) oppacket3.get(index);
                this.buffer.getDataOutput().writeShort(entry.kind);
            }
        } catch (Exception localException) {
            ;
        }
        flush();
    }

    public final void sendMode(byte oppacket) {
        beginPacket((byte) 6);
        try {
            this.buffer.getDataOutput().writeByte(oppacket);
        } catch (Exception localException) {
            ;
        }
        flush();
    }

    public final void sendFlag(byte oppacket) {
        beginPacket((byte) 9);
        try {
            this.buffer.getDataOutput().writeByte(oppacket);
        } catch (Exception localException) {
            ;
        }
        flush();
    }

    /**
     * Throttled: while GameState.delayTimer is above 0, the call returns without building or
     * sending anything.
     */
    public final void sendShortByteShort(short oppacket, byte oppacket2, short oppacket3) {
        if (GameState.delayTimer > 0) {
            return;
        }
        beginPacket((byte) -9);
        try {
            this.buffer.getDataOutput().writeShort(oppacket);
            this.buffer.getDataOutput().writeByte(oppacket2);
            this.buffer.getDataOutput().writeShort(oppacket3);
        } catch (Exception localException) {
        }
        flush();
        // The throttle is armed only after a packet has been flushed, and this class never lowers
        // the timer itself.
        GameState.delayTimer = 100;
    }

    /**
     * A byte then a short, three payload bytes under opcode -37.
     */
    public final void sendByteShort(byte vip_time, short char_id) {
        beginPacket((byte) -37);
        try {
            this.buffer.getDataOutput().writeByte(vip_time);
            this.buffer.getDataOutput().writeShort(char_id);
        } catch (Exception localException) {
            ;
        }
        flush();
    }

    /**
     * Layout is a UTF string, a byte and two shorts. For the name "ab" that is 2 length bytes + 2
     * characters + 1 + 2 + 2 = 9 payload bytes.
     */
    public final void sendNameShorts(String oppacket, byte oppacket2, short oppacket3, short oppacket4) {
        beginPacket((byte) -8);
        try {
            this.buffer.getDataOutput().writeUTF(oppacket);
            this.buffer.getDataOutput().writeByte(oppacket2);
            this.buffer.getDataOutput().writeShort(oppacket3);
            this.buffer.getDataOutput().writeShort(oppacket4);
        } catch (Exception localException) {
            ;
        }
        flush();
    }

    /**
     * A short then a byte under opcode -11. sendShortByteB and sendShortByteC share this layout
     * under opcodes 12 and -22.
     */
    public final void sendShortByte(short oppacket, byte oppacket2) {
        beginPacket((byte) -11);
        try {
            this.buffer.getDataOutput().writeShort(oppacket);
            this.buffer.getDataOutput().writeByte(oppacket2);
        } catch (Exception localException) {
            ;
        }
        flush();
    }

    public final void sendShortByteB(short oppacket, byte oppacket2) {
        beginPacket((byte) 12);
        try {
            this.buffer.getDataOutput().writeShort(oppacket);
            this.buffer.getDataOutput().writeByte(oppacket2);
        } catch (Exception localException) {
            ;
        }
        flush();
    }

    /**
     * One short under opcode -13.
     */
    public final void sendShortD(short oppacket) {
        beginPacket((byte) -13);
        try {
            this.buffer.getDataOutput().writeShort(oppacket);
        } catch (Exception localException) {
            ;
        }
        flush();
    }

    /**
     * Two bytes under opcode 14, written in argument order.
     */
    public final void sendBytePair(byte oppacket, byte oppacket2) {
        beginPacket((byte) 14);
        try {
            this.buffer.getDataOutput().writeByte(oppacket);
            this.buffer.getDataOutput().writeByte(oppacket2);
        } catch (Exception localException) {
            ;
        }
        flush();
    }

    /**
     * A byte then a short, three payload bytes under opcode -16.
     */
    public final void sendByteFlagPair(byte oppacket, short oppacket2) {
        beginPacket((byte) -16);
        try {
            this.buffer.getDataOutput().writeByte(oppacket);
            this.buffer.getDataOutput().writeShort(oppacket2);
        } catch (Exception localException) {
            ;
        }
        flush();
    }

    /**
     * Two shorts, four payload bytes under opcode -17.
     */
    public final void sendByteTwoShortsB(short oppacket, short oppacket2) {
        beginPacket((byte) -17);
        try {
            this.buffer.getDataOutput().writeShort(oppacket);
            this.buffer.getDataOutput().writeShort(oppacket2);
        } catch (Exception localException) {
            ;
        }
        flush();
    }

    /**
     * A byte followed by two shorts, five payload bytes under opcode -18.
     */
    public final void sendByteTwoShorts(byte oppacket, short oppacket2, short oppacket3) {
        beginPacket((byte) -18);
        try {
            this.buffer.getDataOutput().writeByte(oppacket);
            this.buffer.getDataOutput().writeShort(oppacket2);
            this.buffer.getDataOutput().writeShort(oppacket3);
        } catch (Exception localException) {
            ;
        }
        flush();
    }

    /**
     * A short followed by two bytes, four payload bytes under opcode -18's neighbour, opcode -20.
     */
    public final void sendShortTwoBytes(short oppacket, byte oppacket2, byte oppacket3) {
        beginPacket((byte) -20);
        try {
            this.buffer.getDataOutput().writeShort(oppacket);
            this.buffer.getDataOutput().writeByte(oppacket2);
            this.buffer.getDataOutput().writeByte(oppacket3);
        } catch (Exception localException) {
            ;
        }
        flush();
    }

    /**
     * Sends two packets in order. First, if a hero exists, its position goes out through
     * sendShortPair. Then the -19 packet with the short follows.
     */
    public final void sendShortE(short oppacket) {
        if (BattleScene.hero != null) {
            // The int coordinates are narrowed to short, so values outside -32768..32767 wrap; for
            // example 40000 becomes -25536.
            sendShortPair((short)BattleScene.hero.posX, (short)BattleScene.hero.posY);
        }
        // sendShortPair has already flushed its own buffer, so starting a new one here loses
        // nothing.
        beginPacket((byte) -19);
        try {
            this.buffer.getDataOutput().writeShort(oppacket);
        } catch (Exception localException) {
            ;
        }
        flush();
    }

    public final void sendShortByteC(short oppacket, byte oppacket2) {
        beginPacket((byte) -22);
        try {
            this.buffer.getDataOutput().writeShort(oppacket);
            this.buffer.getDataOutput().writeByte(oppacket2);
        } catch (Exception localException) {
            ;
        }
        flush();
    }

    /**
     * Byte, short, byte, short: six payload bytes under opcode -21.
     */
    public final void sendMixedFour(byte oppacket, short oppacket2, byte oppacket3, short oppacket4) {
        beginPacket((byte) -21);
        try {
            this.buffer.getDataOutput().writeByte(oppacket);
            this.buffer.getDataOutput().writeShort(oppacket2);
            this.buffer.getDataOutput().writeByte(oppacket3);
            this.buffer.getDataOutput().writeShort(oppacket4);
        } catch (Exception localException) {
            ;
        }
        flush();
    }

    /**
     * A byte then a short under opcode -23.
     */
    public final void sendByteShortC(byte oppacket, short oppacket2) {
        beginPacket((byte) -23);
        try {
            this.buffer.getDataOutput().writeByte(oppacket);
            this.buffer.getDataOutput().writeShort(oppacket2);
        } catch (Exception localException) {
            ;
        }
        flush();
    }

    /**
     * The selector byte is always written. The short follows only when the selector is 0, 2, 4 or
     * 6, so a selector of 1 yields a one-byte payload.
     */
    public final void sendByteShortD(byte oppacket, short oppacket2) {
        beginPacket((byte) -25);
        try {
            this.buffer.getDataOutput().writeByte(oppacket);
            if ((oppacket == 0) || (oppacket == 2) || (oppacket == 4) || (oppacket == 6)) {
                this.buffer.getDataOutput().writeShort(oppacket2);
            }
        } catch (Exception localException) {
            ;
        }
        flush();
    }

    /**
     * Handles typed chat input.
     * The admin commands (opcchestadmin, opcipworld and, once admin mode is on,
     * the opc toggles) change local settings; any other text is sent to the
     * server and a local copy is appended to the chat panel.
     */
    public final void handleCommand(String oppacket) {
        // compareTo(...) == 0 is an exact, case-sensitive match, so "OPCCHESTADMIN" is sent to the
        // server as ordinary chat.
        if (oppacket.compareTo("opcchestadmin") == 0) {
            // Setting pausedFlag is what unlocks the opc toggle commands further down. Until this
            // command has run, text such as "opcshowout" falls through and is sent as chat.
            BattleScene.pausedFlag = true;
            ActorList options = new ActorList();
            // Each option widget is also stored in a static PacketHandler field, with its own
            // short code from 0 to 7 and GameState.packetHandler as the handler, before being
            // added to the menu list.
            PacketHandler.cmdStart = new Widget("Off All", 5, (short)3, GameState.packetHandler);
            options.add(PacketHandler.cmdStart);
            PacketHandler.cmdStop = new Widget("Off Interface", 5, (short)0, GameState.packetHandler);
            options.add(PacketHandler.cmdStop);
            PacketHandler.cmdPause = new Widget("Off Chat", 5, (short)1, GameState.packetHandler);
            options.add(PacketHandler.cmdPause);
            PacketHandler.cmdResume = new Widget("Off Name", 5, (short)2, GameState.packetHandler);
            options.add(PacketHandler.cmdResume);
            PacketHandler.battleScreen = new Widget("Show Pos", 5, (short)4, GameState.packetHandler);
            options.add(PacketHandler.battleScreen);
            PacketHandler.chatScreen = new Widget("Show Ip Local", 5, (short)6, GameState.packetHandler);
            options.add(PacketHandler.chatScreen);
            PacketHandler.cmdSkip = new Widget("Show System Out", 5, (short)5, GameState.packetHandler);
            options.add(PacketHandler.cmdSkip);
            PacketHandler.cmdFinish = new Widget("Show Info Tab Admin", 5, (short)7, GameState.packetHandler);
            options.add(PacketHandler.cmdFinish);
            // The menu opens over the options in the order they were added, titled "Chest Admin".
            GameState.sharedMenu.open(options, (byte) 2, "Chest Admin");
        } else if (oppacket.compareTo("opcipworld") == 0) {
            // Flips between 0 and 1; any value other than 0 becomes 0.
            if (GameState.serverMode == 0) {
                GameState.serverMode = 1;
            } else {
                GameState.serverMode = 0;
            }
            // The new mode is saved as a single byte under the "Main_IPWORLD" key, so it survives
            // the toggle.
            MathUtil.saveBytes("Main_IPWORLD", new byte[]{GameState.serverMode});
        } else if (BattleScene.pausedFlag &&
                (oppacket.compareTo("opcshowout") == 0 || oppacket.compareTo("opcshowadmin") == 0 || oppacket.compareTo("opcshowip") == 0 || oppacket.compareTo("opcshowindex") == 0 || oppacket.compareTo("opcinterface") == 0 || oppacket.compareTo("opcshowchat") == 0)) {
            // Reached only with pausedFlag set and an exact match to one of the six commands; each
            // command flips one BattleScene flag, and typing it twice restores the flag.
            if (oppacket.compareTo("opcshowout") == 0) {
                BattleScene.flagAs = !BattleScene.flagAs;
            } else if (oppacket.compareTo("opcshowadmin") == 0) {
                BattleScene.flagAu = !BattleScene.flagAu;
            } else if (oppacket.compareTo("opcshowip") == 0) {
                BattleScene.flagAt = !BattleScene.flagAt;
            } else if (oppacket.compareTo("opcshowindex") == 0) {
                BattleScene.flagAr = !BattleScene.flagAr;
            } else if (oppacket.compareTo("opcinterface") == 0) {
                BattleScene.allowType1 = !BattleScene.allowType1;
            } else if (oppacket.compareTo("opcshowchat") == 0) {
                BattleScene.allowType2 = !BattleScene.allowType2;
            }
        } else {
            // The echoed copy is added locally right after sending; with no local player the
            // message is sent but not echoed.
            this.beginPacket((byte) 17);
            try {
                // The whole typed text goes out as one UTF string under opcode 17.
                this.buffer.getDataOutput().writeUTF(oppacket);
            } catch (Exception localException) {
                ;
            }
            flush();
            if (BattleScene.hero != null) {
                GameState.chatMenu.addMessage(Strings.publicChannel, "", new StringBuffer(String.valueOf(BattleScene.hero.displayName)).append(": ").append(oppacket).toString(), (byte) 1, false);
            }
        }
    }

    /**
     * Two UTF strings under opcode 18. sendStringPairB and sendStringPairC share this layout under
     * opcodes -26 and -68.
     */
    public final void sendStringPair(String oppacket, String oppacket2) {
        beginPacket((byte) 18);
        try {
            this.buffer.getDataOutput().writeUTF(oppacket);
            this.buffer.getDataOutput().writeUTF(oppacket2);
        } catch (Exception localException) {
            ;
        }
        flush();
    }

    public final void sendStringPairB(String oppacket, String oppacket2) {
        beginPacket((byte) -26);
        try {
            this.buffer.getDataOutput().writeUTF(oppacket);
            this.buffer.getDataOutput().writeUTF(oppacket2);
        } catch (Exception localException) {
            ;
        }
        flush();
    }

    /**
     * Writes two bytes, then, when data is not null, a short length and the bytes one at a time. A
     * null array sends only the two bytes, while an empty array adds a length of 0.
     */
    public final void sendByteArray(byte first, byte second, byte[] data) {
        beginPacket((byte) -33);

        try {
            this.buffer.getDataOutput().writeByte(first);
            this.buffer.getDataOutput().writeByte(second);
            if (data != null) {
                int length = data.length;
                // writeShort keeps the low 16 bits, so a length of 70000 is written as 4464 while
                // the loop still writes all 70000 bytes.
                this.buffer.getDataOutput().writeShort(length);

                for (int index = 0; index < length; ++index) {
                    this.buffer.getDataOutput().writeByte(data[index]);
                }
            }
        } catch (Exception localException) {
            ;
        }

        flush();
    }

    /**
     * A byte then a four-byte int, five payload bytes under opcode -29.
     */
    public final void sendByteInt(byte oppacket, int oppacket2) {
        beginPacket((byte) -29);
        try {
            this.buffer.getDataOutput().writeByte(oppacket);
            this.buffer.getDataOutput().writeInt(oppacket2);
        } catch (Exception localException) {
            ;
        }
        flush();
    }

    /**
     * Three bytes under opcode -30, written in argument order.
     */
    public final void sendThreeBytes(byte oppacket, byte oppacket2, byte oppacket3) {
        beginPacket((byte) -30);
        try {
            this.buffer.getDataOutput().writeByte(oppacket);
            this.buffer.getDataOutput().writeByte(oppacket2);
            this.buffer.getDataOutput().writeByte(oppacket3);
        } catch (Exception localException) {
            ;
        }
        flush();
    }

    /**
     * Byte, short, byte, int: 1 + 2 + 1 + 4 = 8 payload bytes under opcode -32.
     */
    public final void sendByteShortByteInt(byte oppacket, short oppacket2, byte oppacket3, int oppacket4) {
        beginPacket((byte) -32);
        try {
            this.buffer.getDataOutput().writeByte(oppacket);
            this.buffer.getDataOutput().writeShort(oppacket2);
            this.buffer.getDataOutput().writeByte(oppacket3);
            this.buffer.getDataOutput().writeInt(oppacket4);
        } catch (Exception localException) {
            ;
        }
        flush();
    }

    /**
     * Opcode -6 with no payload.
     */
    public final void sendEmptyB() {
        beginPacket((byte) -6);
        flush();
    }

    /**
     * A byte then a short under opcode -35.
     */
    public final void sendByteShortE(byte oppacket, short oppacket2) {
        beginPacket((byte) -35);
        try {
            this.buffer.getDataOutput().writeByte(oppacket);
            this.buffer.getDataOutput().writeShort(oppacket2);
        } catch (Exception localException) {
        }
        flush();
    }

    /**
     * Unlike sendItemList, there is no early exit: an empty list still sends the short, the byte
     * and a count of 0.
     */
    public final void sendItemListB(short oppacket, byte oppacket2, ActorList oppacket3) {
        beginPacket((byte) 20);
        try {
            this.buffer.getDataOutput().writeShort(oppacket);
            this.buffer.getDataOutput().writeByte(oppacket2);
            // writeByte keeps the low 8 bits of the int size, so a list of 300 entries is counted
            // as 44, while the loop below still writes all 300 shorts.
            this.buffer.getDataOutput().writeByte(oppacket3.size());
            for (int index = 0; index < oppacket3.size(); index++) {
                SpawnEntry entry = (SpawnEntry) oppacket3.get(index);
                this.buffer.getDataOutput().writeShort(entry.kind);
            }
        } catch (Exception localException) {
        }
        flush();
    }

    /**
     * Writes a constant 0 byte and then the short, under opcode -28.
     */
    public final void sendByteShortF(byte oppacket, short oppacket2) {
        beginPacket((byte) -28);
        try {
            this.buffer.getDataOutput().writeByte(0);
            this.buffer.getDataOutput().writeShort(oppacket2);
        } catch (Exception localException) {
            ;
        }
        flush();
    }

    public final void sendShortF(short oppacket) {
        beginPacket((byte) 22);
        try {
            this.buffer.getDataOutput().writeShort(oppacket);
        } catch (Exception localException) {
            ;
        }
        flush();
    }

    /**
     * Writes a constant 0 byte and then the second argument, under opcode 23.
     */
    public final void sendByteFlagPairB(byte oppacket, byte oppacket2) {
        beginPacket((byte) 23);
        try {
            this.buffer.getDataOutput().writeByte(0);
            this.buffer.getDataOutput().writeByte(oppacket2);
        } catch (Exception localException) {
            ;
        }
        flush();
        // The processing notice is shown only after the packet has been handed to the connection.
        GameState.showNotice(Strings.processingWait, true);
    }

    /**
     * One four-byte int under opcode -36.
     */
    public final void sendInt(int oppacket) {
        beginPacket((byte) -36);
        try {
            this.buffer.getDataOutput().writeInt(oppacket);
        } catch (Exception localException) {
            ;
        }
        flush();
    }

    /**
     * The single payload byte is Canvas2.platformId, read at send time.
     */
    public final void sendTypeByte() {
        beginPacket((byte) -38);
        try {
            this.buffer.getDataOutput().writeByte(Canvas2.platformId);
        } catch (Exception localException) {
            ;
        }
        flush();
    }

    /**
     * One UTF string under opcode -42.
     */
    public final void sendString(String oppacket) {
        beginPacket((byte) -42);
        try {
            this.buffer.getDataOutput().writeUTF(oppacket);
        } catch (Exception localException) {
            ;
        }
        flush();
    }

    /**
     * Opcode -43 with no payload.
     */
    public final void sendEmptyD() {
        beginPacket((byte) -43);
        flush();
    }

    /**
     * One short under opcode -44.
     */
    public final void sendShortG(short oppacket) {
        beginPacket((byte) -44);
        try {
            this.buffer.getDataOutput().writeShort(oppacket);
        } catch (Exception localException) {
        }
        flush();
    }

    /**
     * Opcode -45 with no payload.
     */
    public final void sendEmptyE() {
        beginPacket((byte) -45);
        flush();
    }

    /**
     * A byte then a UTF string under opcode -46.
     */
    public final void sendByteString(byte oppacket, String oppacket2) {
        beginPacket((byte) -46);
        try {
            this.buffer.getDataOutput().writeByte(oppacket);
            this.buffer.getDataOutput().writeUTF(oppacket2);
        } catch (Exception localException) {
        }
        flush();
    }

    /**
     * Byte, short, byte: four payload bytes under opcode -48.
     */
    public final void sendByteShortByte(byte oppacket, short oppacket2, byte oppacket3) {
        beginPacket((byte) -48);
        try {
            this.buffer.getDataOutput().writeByte(oppacket);
            this.buffer.getDataOutput().writeShort(oppacket2);
            this.buffer.getDataOutput().writeByte(oppacket3);
        } catch (Exception localException) {
        }
        flush();
    }

    /**
     * Byte, byte, short, byte, short: seven payload bytes. sendFiveFieldsB has the same layout
     * under opcode -67.
     */
    public final void sendFiveFields(byte oppacket, byte oppacket2, short oppacket3, byte oppacket4, short oppacket5) {
        beginPacket((byte) -50);
        try {
            this.buffer.getDataOutput().writeByte(oppacket);
            this.buffer.getDataOutput().writeByte(oppacket2);
            this.buffer.getDataOutput().writeShort(oppacket3);
            this.buffer.getDataOutput().writeByte(oppacket4);
            this.buffer.getDataOutput().writeShort(oppacket5);
        } catch (Exception localException) {
            ;
        }
        flush();
    }

    /**
     * The selector byte decides the rest. Selector 1 or 6 adds a short, a byte and an int, 7 more
     * bytes. Selector 2 adds only the string. Any other selector sends the byte alone.
     */
    public final void sendMixedString(byte oppacket, short oppacket2, byte oppacket3, int oppacket4, String oppacket5) {
        beginPacket((byte) -49);
        try {
            this.buffer.getDataOutput().writeByte(oppacket);
            if ((oppacket == 1) || (oppacket == 6)) {
                this.buffer.getDataOutput().writeShort(oppacket2);
                this.buffer.getDataOutput().writeByte(oppacket3);
                this.buffer.getDataOutput().writeInt(oppacket4);
            } else if (oppacket == 2) {
                this.buffer.getDataOutput().writeUTF(oppacket5);
            }
        } catch (Exception localException) {
        }
        flush();
    }

    /**
     * One byte under opcode -53.
     */
    public final void sendByteD(byte oppacket) {
        beginPacket((byte) -53);
        try {
            this.buffer.getDataOutput().writeByte(oppacket);
        } catch (Exception localException) {
            ;
        }
        flush();
    }

    /**
     * One byte under opcode -55.
     */
    public final void sendByteE(byte oppacket) {
        beginPacket((byte) -55);
        try {
            this.buffer.getDataOutput().writeByte(oppacket);
        } catch (Exception localException) {
            ;
        }
        flush();
    }

    /**
     * The position slot is taken from the tile map's map id, followed by a constant 0
     * byte.
     */
    public final void sendPosition() {
        beginPacket((byte) 0);
        try {
            // GameState.tileMap must be set when this runs. Otherwise the read throws before
            // anything is written, and the catch leaves an empty payload to flush.
            this.buffer.getDataOutput().writeShort(GameState.tileMap.tileId);
            this.buffer.getDataOutput().writeByte(0);
        } catch (Exception localException) {
            ;
        }
        flush();
    }

    /**
     * The payload is always the single byte 1, whatever argument is passed.
     */
    public final void sendOne(byte oppacket) {
        beginPacket((byte) -71);
        try {
            this.buffer.getDataOutput().writeByte(1);
        } catch (Exception localException) {
            ;
        }
        flush();
    }

    /**
     * Writes a short, a count byte and then each string. writeByte keeps the low 8 bits of the
     * length, so the count matches only for arrays shorter than 256.
     */
    public final void sendStringArray(short oppacket, String[] oppacket2) {
        beginPacket((byte) -58);
        try {
            this.buffer.getDataOutput().writeShort(oppacket);
            // A null array throws here, after the short is written, and the catch lets flush send
            // just that short.
            this.buffer.getDataOutput().writeByte(oppacket2.length);
            for (int index = 0; index < oppacket2.length; index++) {
                this.buffer.getDataOutput().writeUTF(oppacket2[index]);
            }
        } catch (Exception localException) {
            ;
        }
        flush();
    }

    /**
     * Opcode 30 with no payload.
     */
    public final void sendEmptyG() {
        beginPacket((byte) 30);
        flush();
    }

    /**
     * Opcode -62 with no payload.
     */
    public final void sendEmptyH() {
        beginPacket((byte) -62);
        flush();
    }

    /**
     * One byte under opcode -63.
     */
    public final void sendByteF(byte oppacket) {
        beginPacket((byte) -63);
        try {
            this.buffer.getDataOutput().writeByte(oppacket);
        } catch (Exception localException) {
            ;
        }
        flush();
    }

    /**
     * Opcode -65 with no payload.
     */
    public final void sendEmptyI() {
        beginPacket((byte) -65);
        flush();
    }

    public final void sendFiveFieldsB(byte oppacket, byte oppacket2, short oppacket3, byte oppacket4, short oppacket5) {
        beginPacket((byte) -67);
        try {
            this.buffer.getDataOutput().writeByte(oppacket);
            this.buffer.getDataOutput().writeByte(oppacket2);
            this.buffer.getDataOutput().writeShort(oppacket3);
            this.buffer.getDataOutput().writeByte(oppacket4);
            this.buffer.getDataOutput().writeShort(oppacket5);
        } catch (Exception localException) {
        }
        flush();
    }

    public final void sendStringPairC(String oppacket, String oppacket2) {
        beginPacket((byte) -68);
        try {
            this.buffer.getDataOutput().writeUTF(oppacket);
            this.buffer.getDataOutput().writeUTF(oppacket2);
        } catch (Exception localException) {
        }
        flush();
    }

    /**
     * Opcode -70 with no payload.
     */
    public final void sendEmptyJ() {
        beginPacket((byte) -70);
        flush();
    }

    /**
     * Two bytes under opcode -72, written in argument order.
     */
    public final void sendByteFlagPairC(byte oppacket, byte oppacket2) {
        beginPacket((byte) -72);
        try {
            this.buffer.getDataOutput().writeByte(oppacket);
            this.buffer.getDataOutput().writeByte(oppacket2);
        } catch (Exception localException) {
            ;
        }
        flush();
    }

    /**
     * The caller's byte is followed by PacketHandler.pendingIndexN, so that field must hold the
     * intended value before this call.
     */
    public final void sendByteTarget(byte oppacket) {
        beginPacket((byte) -74);
        try {
            this.buffer.getDataOutput().writeByte(oppacket);
            this.buffer.getDataOutput().writeShort(PacketHandler.pendingIndexN);
        } catch (Exception localException) {
            ;
        }
        flush();
    }

    /**
     * Opcode -102 with no payload.
     */
    public final void sendEmptyK() {
        beginPacket((byte) -102);
        flush();
    }

    /**
     * The selector picks the fields. Selectors 0, 1, 2, 3 and 5 send the string and a byte.
     * Selector 6 sends a byte and the int narrowed to a byte. Selectors 7 and 16 send the string
     * and the int. Selector 14 sends the int narrowed to a short and a byte. Selectors 10, 11 and
     * 12 send the int. Any other selector sends the selector alone.
     */
    public final void sendTypedValue(byte oppacket, String oppacket2, int oppacket3, byte oppacket4) {
        beginPacket((byte) -52);
        try {
            this.buffer.getDataOutput().writeByte(oppacket);
            if ((oppacket == 0) || (oppacket == 5) || (oppacket == 1) || (oppacket == 2) || (oppacket == 3)) {
                this.buffer.getDataOutput().writeUTF(oppacket2);
                this.buffer.getDataOutput().writeByte(oppacket4);
            } else if ((oppacket != 11) && (oppacket != 10) && (oppacket != 12)) {
                if (oppacket == 6) {
                    this.buffer.getDataOutput().writeByte(oppacket4);
                    // writeByte keeps only the low 8 bits, so an int of 300 is sent as 44.
                    this.buffer.getDataOutput().writeByte(oppacket3);
                } else if ((oppacket == 7) || (oppacket == 16)) {
                    this.buffer.getDataOutput().writeUTF(oppacket2);
                    this.buffer.getDataOutput().writeInt(oppacket3);
                } else if (oppacket == 14) {
                    this.buffer.getDataOutput().writeShort(oppacket3);
                    this.buffer.getDataOutput().writeByte(oppacket4);
                }
            } else {
                this.buffer.getDataOutput().writeInt(oppacket3);
            }
        } catch (Exception localException) {
        }
        flush();
    }

    /**
     * A byte and a short always go out; a second short follows only for selectors 2 and 3.
     */
    public final void sendByteTwoShortsC(byte oppacket, short oppacket2, short oppacket3) {
        beginPacket((byte) -77);
        try {
            this.buffer.getDataOutput().writeByte(oppacket);
            this.buffer.getDataOutput().writeShort(oppacket2);
            if ((oppacket == 2) || (oppacket == 3)) {
                this.buffer.getDataOutput().writeShort(oppacket3);
            }
        } catch (Exception localException) {
        }
        flush();
    }

    /**
     * Strings are written back to back with no count in front, so their number follows only from
     * the payload itself.
     */
    public final void sendStrings(String[] oppacket) {
        beginPacket((byte) - 103);
        try {
            for (int index = 0; index < oppacket.length; index++) {
                this.buffer.getDataOutput().writeUTF(oppacket[index]);
            }
        } catch (Exception localException) {
        }
        flush();
    }

    /**
     * One short under opcode 34.
     */
    public final void sendShortH(short oppacket) {
        beginPacket((byte) 34);
        try {
            this.buffer.getDataOutput().writeShort(oppacket);
        } catch (Exception localException) {
            ;
        }
        flush();
    }

    /**
     * A constant 1 byte is followed by the first argument, under opcode 37.
     */
    public final void sendByteTypePair(byte oppacket, byte oppacket2) {
        beginPacket((byte) 37);
        try {
            this.buffer.getDataOutput().writeByte(1);
            this.buffer.getDataOutput().writeByte(oppacket);
        } catch (Exception localException) {
        }
        flush();
    }

    /**
     * One short under opcode -82.
     */
    public final void sendShortI(short oppacket) {
        beginPacket((byte) -82);
        try {
            this.buffer.getDataOutput().writeShort(oppacket);
        } catch (Exception localException) {
        }
        flush();
    }

    /**
     * The caller's short is followed by a constant 2 byte, under opcode 41.
     */
    public final void sendShortJ(short oppacket) {
        beginPacket((byte) 41);
        try {
            this.buffer.getDataOutput().writeShort(oppacket);
            this.buffer.getDataOutput().writeByte(2);
        } catch (Exception localException) {
            ;
        }
        flush();
    }

    // Maps an "et0".."et4" prefix to the codes 20..24; anything else gives -1.
    public static short parseEtCode(String widget) {
        // Shorter strings return -1 at once. Only the first three characters are compared, so
        // "et2abc" gives 22 while "et7" or "ex0" give -1.
        if ((widget.length() >= 3) &&
                (widget.substring(0, 2).compareTo("et") == 0)) {
            widget = widget.substring(0, 3);
            if (widget.compareTo("et0") == 0) {
                return 20;
            }
            if (widget.compareTo("et1") == 0) {
                return 21;
            }
            if (widget.compareTo("et2") == 0) {
                return 22;
            }
            if (widget.compareTo("et3") == 0) {
                return 23;
            }
            if (widget.compareTo("et4") == 0) {
                return 24;
            }
        }
        return -1;
    }

    /**
     * Two bytes under opcode 43, written in argument order.
     */
    public final void sendByteFlagPairE(byte oppacket, byte oppacket2) {
        beginPacket((byte) 43);
        try {
            this.buffer.getDataOutput().writeByte(oppacket);
            this.buffer.getDataOutput().writeByte(oppacket2);
        } catch (Exception localException) {
        }
        flush();
    }

    /**
     * Byte, byte, short: four payload bytes under opcode 44.
     */
    public final void sendByteByteShort(byte oppacket, byte oppacket2, short oppacket3) {
        beginPacket((byte) 44);
        try {
            this.buffer.getDataOutput().writeByte(oppacket);
            this.buffer.getDataOutput().writeByte(oppacket2);
            this.buffer.getDataOutput().writeShort(oppacket3);
        } catch (Exception localException) {
        }
        flush();
    }

    /**
     * Only actors whose kind is 0 contribute their typeId, and no count is written. An empty list,
     * or one with no kind-0 actors, sends the opcode alone.
     */
    public final void sendEntityList(ActorList oppacket) {
        beginPacket((byte) 46);
        try {
            for (int index = 0; index < oppacket.size(); index++) {
                Character actor = (Character) oppacket.get(index);
                if (actor.kind == 0) {
                    this.buffer.getDataOutput().writeShort(actor.typeId);
                }
            }
        } catch (Exception localException) {
        }
        flush();
    }

    /**
     * Byte, short, byte, short: six payload bytes under opcode 45.
     */
    public final void sendByteShortB(byte oppacket, short oppacket2, byte oppacket3, short oppacket4) {
        beginPacket((byte) 45);
        try {
            this.buffer.getDataOutput().writeByte(oppacket);
            this.buffer.getDataOutput().writeShort(oppacket2);
            this.buffer.getDataOutput().writeByte(oppacket3);
            this.buffer.getDataOutput().writeShort(oppacket4);
        } catch (Exception localException) {
        }
        flush();
    }

    /**
     * One byte under opcode 47.
     */
    public final void sendByteJ(byte oppacket) {
        beginPacket((byte) 47);
        try {
            this.buffer.getDataOutput().writeByte(oppacket);
        } catch (Exception localException) {
        }
        flush();
    }

    /**
     * A byte then a short under opcode 48.
     */
    public final void sendByteShortG(byte oppacket, short oppacket2) {
        beginPacket((byte) 48);
        try {
            this.buffer.getDataOutput().writeByte(oppacket);
            this.buffer.getDataOutput().writeShort(oppacket2);
        } catch (Exception localException) {
        }
        flush();
    }

    /**
     * Writes a constant 0 byte then the short, under opcode 49; sendByteShortI does the same under
     * opcode -86.
     */
    public final void sendByteShortH(byte oppacket, short oppacket2) {
        beginPacket((byte) 49);
        try {
            this.buffer.getDataOutput().writeByte(0);
            this.buffer.getDataOutput().writeShort(oppacket2);
        } catch (Exception localException) {
            ;
        }
        flush();
    }

    /**
     * One byte under opcode -85.
     */
    public final void sendByteK(byte oppacket) {
        beginPacket((byte) - 85);
        try {
            this.buffer.getDataOutput().writeByte(oppacket);
        } catch (Exception localException) {
        }
        flush();
    }

    public final void sendByteShortI(byte oppacket, short oppacket2) {
        beginPacket((byte) - 86);
        try {
            this.buffer.getDataOutput().writeByte(0);
            this.buffer.getDataOutput().writeShort(oppacket2);
        } catch (Exception localException) {
            ;
        }
        flush();
    }

    /**
     * Two shorts under opcode -87, laid out like sendShortPair.
     */
    public final void sendShortPairC(short oppacket, short oppacket2) {
        beginPacket((byte) -87);
        try {
            this.buffer.getDataOutput().writeShort(oppacket);
            this.buffer.getDataOutput().writeShort(oppacket2);
        } catch (Exception localException) {
            ;
        }
        flush();
    }

    /**
     * After this, getInstance builds a new sender, and the static state matches a fresh class
     * load.
     */
    public static void clears() {
        instance = null;
        ready = false;
        PacketSender.pendingA = 0;
        PacketSender.pendingB = 0;
        PacketSender.pendingC = 0;
        PacketSender.pendingD = 0;
        PacketSender.pendingE = 0;
        PacketSender.pendingF = 0;
        PacketSender.pendingG = 0;
        PacketSender.pendingH = 0;
        PacketSender.pendingI = 0;
        PacketSender.pendingJ = 0;
    }
}
