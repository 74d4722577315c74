/*
 * Holds one quest conversation from Player.questList and walks the player through it line by line.
 * onTargetSelected starts it when the matching character is picked. showNextLine then opens a text
 * menu per line whose single button carries a code matching a case in onScroll. That code either
 * shows the next line or, on the last line, sends the quest id through PacketSender and shows a
 * wait notice. loadNames is a separate static reader for the name table.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Fonts;
import com.dorverio.onepiece2.GameMidlet;

import java.io.DataInputStream;

public final class Message extends PanelSkin {
	public byte category;
    public byte role;
    public int spawnId;
    public int targetId;
    public short id;
    public short value;
    /** Player level required when role and category are 0. */
    public short requiredLevel;
    public String title;
    public String text;
    public String label;
	private String[] lines;
	public String greeting;
	public String note;
    public ActorList buffer;
	/**
	 * Index of the next line showNextLine will show; reset to 0 when a conversation starts or
	 * restarts.
	 */
	private int lineIndex;

    public Message(short id) {
        this.targetId = -32000;
        this.note = "";
        this.buffer = new ActorList();
        this.lineIndex = 0;
        this.id = id;
    }

    /**
     * Finds a message by id, or null.
     */
	public static Message findById(short id) {
        // Linear scan in which the first entry with a matching id wins.
        for (int i = 0; i < Player.questList.size(); i++) {
            Message m = (Message) Player.questList.get(i);
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }

    public final String getTypeName() {
        if (category == 0) {
            return Strings.categoryLabel0;
        }
        if (category == 2) {
            return Strings.categoryLabel2;
        }
        if (category == 3) {
            return Strings.categoryLabel3;
        }
        return Strings.categoryLabelDefault;
    }

    /**
     * Handles a menu action.
     */
    public final void onScroll(int key, int value) {
        // Key 0 advances, 1 hands off to a talk or reply widget, 2 and 4 send the quest id with
        // request byte 1 or 4, and 3 restarts from the first line.
        switch (key) {
            case 0 :
                // While a text scroller is open, advancePage must return true before anything
                // happens.
                if (GameState.currentMenu.textScroller == null
                        || GameState.currentMenu.textScroller.advancePage()) {
                    showNextLine();
                }
                return;
            case 1 :
                if (GameState.currentMenu.textScroller == null
                        || GameState.currentMenu.textScroller.advancePage()) {
                    Character c = Character.find(this.spawnId, (byte) 2);
                    if (c != null) {
                        c.speech = null;
                    }
                    BattleScene.hero.speech = null;
                    Message message = this;
                    Widget messageContextMenu = null;
                    // Role 0 gets a talk widget and role 2 a reply widget, both with code 3; it is
                    // clicked at once after held keys and pointer state are cleared.
                    if (message.role == 0) {
                        messageContextMenu = new Widget(Strings.talk, 3,
                                message);
                    } else if (message.role == 2) {
                        messageContextMenu = new Widget(Strings.replyLabel, 3,
                                message);
                    }
                    Widget item = messageContextMenu;
                    GameState.clearHeldKeys();
                    GameState.pointerClicked = false;
                    GameState.currentMenu.opened = false;
                    item.onClick();
                }
                return;
            case 2 :
                // An under-level role 0, category 0 quest closes without a request, because
                // showNextLine showed it the required-level text instead of the quest text.
                if (this.role == 0
                        && BattleScene.hero.level < this.requiredLevel
                        && this.category == 0) {
                    GameState.currentMenu.close();
                    GameState.closeAllPopups();
                    return;
                }
                GameState.currentMenu.close();
                PacketSender.getInstance().sendByteShortC((byte) 1,
                        this.id);
                GameState.closeAllPopups();
                GameState.showNotice(Strings.pleaseWait,
                        true);
                return;
            case 3 :
                GameState.closeAllPopups();
                GameState.currentMenu.close();
                this.lineIndex = 0;
                showNextLine();
                return;
            case 4 :
                GameState.currentMenu.close();
                PacketSender.getInstance().sendByteShortC((byte) 4,
                        this.id);
                GameState.closeAllPopups();
                GameState.showNotice(Strings.pleaseWait,
                        true);
                Player.selectedId = (short) this.spawnId;
                break;
        }
    }

    /**
     * Called when the character with the given id is selected.
     */
    public final void onTargetSelected(short targetId) {
        // Clearing lines makes showNextLine rebuild them, so the level check runs again on each
        // new start.
        this.lineIndex = 0;
        this.lines = null;
        // Roles 0 and 2 open the dialog with the quest giver, while role 1 only queues the label
        // as that character's pending speech. When another character is picked, only role 2
        // reacts, and only for its targetId.
        if (this.spawnId == targetId) {
            if (this.role == 2 || this.role == 0) {
                onScroll(0, 0);
                return;
            } else {
                Character c;
                if (this.role == 1
                        && (c = Character
                                .find(this.spawnId, (byte) 2)) != null) {
                    c.pendingSpeech = this.label;
                    return;
                }
            }
        } else {
            Character c;
            if (this.role == 2
                    && this.targetId == targetId
                    && (c = Character.find(this.targetId,
                            (byte) 2)) != null) {
                c.pendingSpeech = this.label;
            }
        }
    }

    /**
     * Displays the next line of message text.
     */
    private void showNextLine() {
        // Does nothing while the quest giver (lookup type 2) is not found.
        if (Character.find(this.spawnId, (byte) 2) == null) {
            return;
        }
        if (this.lines == null) {
            if (this.role == 0
                    && BattleScene.hero.level < this.requiredLevel
                    && this.category == 0) {
                // For a hero at level 3 with requiredLevel 5, this is Strings.requiredLevelText
                // followed by "5.".
                this.lines = Fonts.split(Strings.requiredLevelText + this.requiredLevel + ".", ">");
            } else {
                this.lines = Fonts.split(this.text, ">");
            }
        }
        if (this.lines == null) {
            return;
        }
        // The first character of each line names the speaker: "0" puts the text on the hero, and
        // anything else puts it on the quest giver. The text from index 1 onward is shown.
        if (this.lines[lineIndex].trim().startsWith("0")) {
            Character.find(this.spawnId, (byte) 2).speech = null;
            ActorList buffer = new ActorList();
            // Built before lineIndex++, so buildNextButton sees the index of the line now shown.
            buffer.add(buildNextButton());
            GameState.sharedMenu.openTextFixed(buffer,
                    GameMidlet.substringFrom(this.lines[lineIndex], 1,
                            this.lines[lineIndex].length()),
                    BattleScene.hero.typeId, (byte) 0, true,
                    0);
        } else {
            BattleScene.hero.speech = null;
            ActorList buffer = new ActorList();
            buffer.add(buildNextButton());
            GameState.sharedMenu.openTextFixed(buffer,
                    GameMidlet.substringFrom(this.lines[lineIndex], 1,
                            this.lines[lineIndex].length()),
                    this.spawnId, (byte) 2, true,
                    0);
        }
        this.lineIndex++;
    }

    /**
     * Builds the next button; its action depends on whether more lines
     * remain and on the message role.
     */
    private Widget buildNextButton() {
        Widget b;
        if (this.lineIndex < this.lines.length - 1) {
            b = new Widget(Strings.next + " >>", 0, this);
        } else if (this.role == 2) {
            b = new Widget(Strings.next + " >>", 4,
                    this);
        } else {
            b = new Widget(Strings.next + " >>", 2,
                    this);
        }
        return b;
    }

    public final Widget getDefaultButton() {
        if (this.role == 0) {
            return ItemListPanel3.itemList;
        }
        return ItemListPanel3.itemList;
    }

    /**
     * Reads the name table into ItemSlot.kindNames.
     */
    public static void loadNames(DataInputStream datain, boolean flag) {
        // With no stream it sends request byte 7 and leaves kindNames untouched.
        if (datain == null) {
            PacketSender.getInstance().sendByte((byte) 7);
            return;
        }
        try {
            // Reads a short count, then that many UTF strings. kindNames is replaced before
            // filling, so a failed read leaves a partly filled array with null entries at the end.
            ItemSlot.kindNames = new String[datain.readShort()];
            for (int i = 0; i < ItemSlot.kindNames.length; i++) {
                ItemSlot.kindNames[i] = datain.readUTF();
            }
            // Only with flag set is a trailing short version read, kept in PacketSender.pendingF
            // and saved under "VerdataNamePotionquest".
            if (flag) {
                DataFiles.saveVersion(PacketSender.pendingF = datain
                        .readShort(), "VerdataNamePotionquest");
            }
            datain.close();
        } catch (Exception ignored) {
        }
    }

}
