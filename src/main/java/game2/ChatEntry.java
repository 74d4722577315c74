/*
 * Records incoming social requests and messages as entries in Player.lootList, and later turns a
 * selected entry into a prompt. addEntry looks for an entry with the same kind and sender: through
 * sourceName for kind 5, through name otherwise. If none is found it creates one. It then sets the
 * entry's state and online flag per kind, and only for a new entry shows a HUD notice and appends
 * it to the list. activate clears the online flag and opens a dialog whose commands depend on
 * kind, or opens the chat screen for whispers. Both paths end with WorldScene.countReady so counts
 * follow the flag changes.
 */
package game2;

import com.dorverio.onepiece4.GameMidlet;
import com.dorverio.onepiece4.ObjectList;

public final class ChatEntry {
    public int key;
    public byte kind;
    public String name;
    private String text;
    private String sourceName;
    public byte priority;
    public byte state;
    public byte group = 0;
    public byte rank = -1;
    public short slot;
    public short typeId;
    public short flags;
    public short levelId;
    public short iconId;
    public int index;
    public int posX;
    public int posY;
    public int posZ;
    public boolean online = false;
    public String note;
    private int extra;
    public boolean selected = false;
    public int badgeCount = 0;
    public Creature2 owner;
    public int unreadCount;
    public int count;
    public int lastSeen;

    /**
     * index starts at -1 until setPosition supplies one.
     */
    public ChatEntry(int id) {
        this.key = id;
        this.index = -1;
    }

    public final void setDetails(String name, short typeId, byte group, byte slot) {
        this.name = name;
        this.typeId = typeId;
        this.group = group;
        this.slot = slot;
    }

    public final void setPosition(int posY, int posZ, int index) {
        this.posY = posY;
        this.posZ = posZ;
        this.index = index;
    }

    /**
     * An entry already present keeps its original key, because id is used only when a new entry is
     * created. Every other field set below is overwritten on each call, so a repeated request
     * refreshes the existing entry.
     */
    public static void addEntry(int id, byte kind, String name, String extra, int amount) {
        // Kind 5 entries have name replaced by Strings.mailTitle further down, so they can only be
        // found again by sourceName.
        ChatEntry entry = kind == 5 ? ChatEntry.findBySource(name, kind) : ChatEntry.findByName(name, kind);
        boolean isNew = false;
        if (entry == null) {
            entry = new ChatEntry(id);
            isNew = true;
        }
        entry.kind = kind;
        entry.name = name;
        entry.sourceName = name;
        entry.online = true;
        entry.note = extra;
        entry.extra = amount;
        if (entry.kind == 0) {
            entry.state = 1;
            if (isNew) {
                GameHud.showNotice(entry);
            }
        } else if (entry.kind == 1) {
            entry.state = 2;
            if (isNew) {
                GameHud.showNotice(entry);
            }
        } else if (entry.kind == 2) {
            entry.state = 0;
            // Kind 2 is marked online only when the sender is not Strings.systemSender and extra
            // is non-empty. Otherwise it stays offline and no notice is shown, even for a new
            // entry.
            entry.online = false;
            if (name.compareTo(Strings.systemSender) != 0 && extra.length() > 0) {
                if (isNew) {
                    GameHud.showNotice(entry);
                }
                entry.online = true;
            }
        } else if (entry.kind == 3) {
            entry.state = 3;
            if (isNew) {
                GameHud.showNotice(entry);
            }
        } else if (entry.kind == 4) {
            entry.state = 4;
            if (isNew) {
                GameHud.showNotice(entry);
            }
        } else if (entry.kind == 5) {
            entry.state = 2;
            // The mail dialog text is the sender followed directly by extra with no separator, and
            // activate shows it unchanged.
            entry.text = new StringBuffer(String.valueOf(name)).append(extra).toString();
            entry.sourceName = name;
            entry.note = name;
            // A sender longer than 16 characters is cut to its first 15, so a 17-character name
            // gives 15 characters while one of exactly 16 is kept whole.
            if (entry.note.length() > 16) {
                entry.note = entry.note.substring(0, 15);
            }
            entry.name = Strings.mailTitle;
            if (isNew) {
                GameHud.showNotice(entry);
            }
        } else if (entry.kind == 6) {
            entry.state = 5;
            if (isNew) {
                GameHud.showNotice(entry);
            }
        }
        // Appending only new entries means repeated calls for the same kind and sender update one
        // entry rather than adding another.
        if (isNew) {
            Player.lootList.add(entry);
        }
        WorldScene.countReady();
    }

    /**
     * Linear scan of a list of ChatEntry objects by key; it returns the first match or null.
     */
    public static ChatEntry findById(int id, ObjectList list) {
        for (int i = 0; i < list.size(); ++i) {
            ChatEntry entry = (ChatEntry)list.get(i);
            if (entry.key == id) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Reading an entry clears its online flag before counts are refreshed. Kinds outside 0 to 6
     * show nothing.
     */
    public final void activate() {
        if (this.online) {
            this.online = false;
        }
        WorldScene.countReady();
        ObjectList options = new ObjectList();
        switch (this.kind) {
            case 0: {
                options.add(GameCanvas.commands.friendCommand);
                options.add(GameCanvas.commands.closeCommand);
                GameCanvas.showDialog(new StringBuffer(String.valueOf(this.name)).append(" ").append(Strings.friendRequestText).toString(), options, true);
                break;
            }
            case 1: {
                options.add(GameCanvas.commands.partyCommand);
                options.add(GameCanvas.commands.closeCommand);
                GameCanvas.showDialog(new StringBuffer(String.valueOf(this.name)).append(Strings.partyInviteText).toString(), options, true);
                break;
            }
            case 2: {
                // When the chat screen is already showing, a whisper does nothing.
                if (GameCanvas.screen != GameCanvas.chatScreen) {
                    // With pointer input, or for a system message, the chat screen opens straight
                    // away for this sender and remembers the current screen to return to. Key-only
                    // devices get a reply/close dialog instead.
                    if (GameCanvas.hasPointerEvents || this.name.compareTo(Strings.systemSender) == 0) {
                        GameCanvas.chatScreen.open(this.name, "", "", (byte)0, true);
                        GameCanvas.chatScreen.setReturnScreen(GameCanvas.screen);
                        break;
                    }
                    options.add(GameCanvas.commands.replyCommand);
                    options.add(GameCanvas.commands.closeCommand);
                    GameCanvas.showDialog(new StringBuffer(String.valueOf(Strings.whisperFromText)).append(" ").append(this.name).toString(), options, true);
                    break;
                }
                break;
            }
            case 3: {
                options.add(NotifyPanel.viewCommand);
                options.add(GameCanvas.commands.tradeCommand);
                options.add(GameCanvas.commands.closeCommand);
                // extra is turned into text through an empty StringBuffer, so an amount of 250
                // becomes "250" as the second format argument.
                String formatted = GameMidlet.formatArgs(Strings.tradeRequestFormat, new String[]{this.name, new StringBuffer().append(this.extra).toString()});
                GameCanvas.showDialog(formatted, options, true);
                break;
            }
            case 4: {
                options.add(GameCanvas.commands.guildCommand);
                options.add(GameCanvas.commands.closeCommand);
                GameCanvas.showDialog(new StringBuffer(String.valueOf(this.name)).append(" ").append(Strings.guildInviteText).toString(), options, true);
                break;
            }
            case 5: {
                options.add(GameCanvas.commands.mailCommand);
                options.add(GameCanvas.commands.closeCommand);
                GameCanvas.showDialog(this.text, options, true);
                break;
            }
            case 6: {
                options.add(GameCanvas.commands.duelCommand);
                options.add(GameCanvas.commands.closeCommand);
                GameCanvas.showDialog(new StringBuffer(String.valueOf(this.name)).append(Strings.duelRequestText).toString(), options, true);
            }
        }
    }

    /**
     * Returns the first entry of the given kind whose name equals name, or, for kind 5, whose
     * sourceName equals it. Entries of another kind are skipped even when the name matches.
     */
    public static ChatEntry findByName(String name, byte type) {
        for (int i = 0; i < Player.lootList.size(); ++i) {
            ChatEntry t = (ChatEntry)Player.lootList.get(i);
            if (t.name.compareTo(name) != 0 && !(type == 5 && name.equals(t.sourceName)) || t.kind != type) continue;
            return t;
        }
        return null;
    }

    private static ChatEntry findBySource(String name, byte type) {
        for (int i = 0; i < Player.lootList.size(); ++i) {
            ChatEntry t = (ChatEntry)Player.lootList.get(i);
            if (t.kind == type && name.equals(t.sourceName)) {
                return t;
            }
        }
        return null;
    }

    /**
     * Kinds 0, 1 and 2 get their own labels; every other kind shares Strings.otherLabel.
     */
    public static String typeLabel(byte type) {
        if (type == 0) {
            return Strings.friendLabel;
        }
        if (type == 1) {
            return Strings.partyLabel;
        }
        if (type == 2) {
            return Strings.whisperLabel;
        }
        return Strings.otherLabel;
    }
}
