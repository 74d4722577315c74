/*
 * Quest entries live in GameData.quests and drive a paged NPC dialogue. The dialogue text is split
 * on '>' into pages, and each page's first character picks the speaker. The rest of the page is
 * shown through menuPopup.showDialog with one next button whose action code comes back to
 * onPointerPress. Action 0 shows the next page, actions 2 and 4 close the dialogue and send a
 * request with the quest id, and actions 1 and 3 set up or restart it. loadStrings fills
 * MenuItem.labelTable from a stream.
 */
package app.game;

import com.dorverio.onepiece3.FontLoader;
import com.dorverio.onepiece3.GameMidlet;
import com.dorverio.onepiece3.ObjectList;

import java.io.DataInputStream;

public final class Quest extends ItemBar {

    public byte kind;
    public byte state;
    public int mapId;
    /**
     * Compared with the map id passed to onSelectChanged for quests in state 2.
     */
    public int pendingId = -32000;
    public short id;
    public short level;
    public short requiredLevel;
    public String title;
    public String text;
    public String reward;
    public String name;
    public String description = "";
    public ObjectList messages = new ObjectList();

    private String[] lines;        // parsed lines for paged dialogue
    private int lineIndex = 0;         // current page index in lines[]

    public Quest(short id) {
        this.id = id;
    }

    /**
     * Searches {@code GameData.quests} for an entry with the given id.
     * @return the matching Quest, or null if not found
     */
    public static Quest findById(short id) {
        for (int i = 0; i < GameData.quests.size(); i++) {
            Quest entry = (Quest) GameData.quests.get(i);
            if (entry.id == id) {
                return entry;
            }
        }
        return null;
    }

    /** Returns the label for the entity kind. */
    public final String getTypeLabel() {
        // Kinds 0, 2 and 3 have their own labels; 1 and any other value use the other label.
        if (kind == 0) {
            return Strings.primaryKindLabel;
        }
        if (kind == 2) {
            return Strings.secondaryKindLabel;
        }
        if (kind == 3) {
            return Strings.tertiaryKindLabel;
        }
        return Strings.otherKindLabel;
    }

    public final void onPointerPress(int action, int index) {
        Actor actor;
        switch (action) {
            case 0: // advance dialogue page
                // Taps are ignored while a popup is still running, so a page cannot be skipped
                // before it finishes.
                if (GameCanvas.mainPanel.popup != null && !GameCanvas.mainPanel.popup.isDone()) {
                    return;
                }
                showNextLine();
                break;

            case 1: // select default action based on state
                if (GameCanvas.mainPanel.popup != null && !GameCanvas.mainPanel.popup.isDone()) {
                    return;
                }
                // Clears the speech bubbles of the NPC (actor type 2 at mapId) and of the player
                // before acting.
                if ((actor = Actor.find(mapId, (byte) 2)) != null) {
                    actor.bubble = null;
                }
                BattleScene.player.bubble = null;

                TextSprite defaultAction = null;
                // Only states 0 and 2 build an action here, accept or complete, both with action
                // code 3.
                if (this.state == 0) {
                    defaultAction = new TextSprite(Strings.acceptLabel, 3, this);
                } else if (this.state == 2) {
                    defaultAction = new TextSprite(Strings.completeLabel, 3, this);
                }

                GameCanvas.clearKeyPressStates();
                GameCanvas.tapAllowed = false;
                // Key states and tap permission are cleared and the main panel is hidden before
                // firing.
                GameCanvas.mainPanel.visible = false;

                defaultAction.fire();
                break;
            case 2:  // close the panel; send request 1 unless the level is too low
                // Level gate: a kind 0 quest in state 0 closes with no request when the player is
                // below requiredLevel, for example requiredLevel 10 and level 8.
                if (this.state == 0 && BattleScene.player.level < requiredLevel && kind == 0) {
                    GameCanvas.mainPanel.close();
                    GameCanvas.clearPopups();
                } else {
                    GameCanvas.mainPanel.close();
                    ServerPacketSender.getInstance().sendByteShortC((byte) 1, this.id);
                    GameCanvas.clearPopups();
                    GameCanvas.showMessage(Strings.waitText, true);
                }
                break;
            case 3: // restart dialogue
                GameCanvas.clearPopups();
                GameCanvas.mainPanel.close();
                // Only the page index is reset; the pages already split are reused.
                lineIndex = 0;
                showNextLine();
                break;

            case 4:  // send request 4 and remember this entity
                GameCanvas.mainPanel.close();
                ServerPacketSender.getInstance().sendByteShortC((byte) 4, this.id);
                GameCanvas.clearPopups();
                GameCanvas.showMessage(Strings.waitText, true);
                // Stores the NPC's mapId, cut to a short, as GameData.targetIndex.
                GameData.targetIndex = (short) mapId;
                break;
        }
    }

   public final void onSelectChanged(short mapId) {
        Actor actor;
        // Every selection change discards the pages, so the next dialogue splits its text again.
        lineIndex = 0;
        lines = null;

        if (this.mapId == mapId) {
            // For the quest's own NPC, states 0 and 2 start the dialogue through action 0, and
            // state 1 puts the reward text over the NPC.
            if (this.state == 2 || this.state == 0) {
                onPointerPress(0, 0);
            } else if (this.state == 1 && (actor = Actor.find(this.mapId, (byte) 2)) != null) {
                actor.overheadText = this.reward;
            }
        } else if (this.state == 2 && this.pendingId == mapId && (actor = Actor.find(this.pendingId, (byte) 2)) != null) {
            // For another actor, a state 2 quest whose pendingId matches shows the reward text
            // over that actor.
            actor.overheadText = this.reward;
        }
    }

    private void showNextLine() {
        // Determine speaker entity
        Actor speaker;

        // Without the NPC actor nothing is shown and lineIndex does not advance.
        if ((speaker = Actor.find(mapId, (byte) 2)) == null) {
            return;
        }

        if (lines == null) {
            // First page: check if level requirement not met
            if (this.state == 0 && BattleScene.player.level < requiredLevel && kind == 0) {
                lines = FontLoader.split(new StringBuffer(String.valueOf(Strings.levelRequiredText)).append(requiredLevel).append(".").toString(), ">");
            } else {
                lines = FontLoader.split(text, ">");
            }
        }

        if (lines == null) {
            return;
        }

        // A "0" prefix shows the line for the player, otherwise for this entity
        if (lines[lineIndex].trim().startsWith("0")) {
            Actor.find(mapId, (byte) 2).bubble = null;
            ObjectList options = new ObjectList();
            options.add(buildNextChoice());
            // cropTo from index 1 drops the speaker marker, and the player's actorId with type 0
            // makes the player the speaker.
            GameCanvas.menuPopup.showDialog(options, GameMidlet.cropTo(lines[lineIndex], 1, lines[lineIndex].length()), BattleScene.player.actorId, (byte) 0, true, 0);
        } else {
            BattleScene.player.bubble = null;
            ObjectList options = new ObjectList();
            options.add(buildNextChoice());
            // Any other marker shows the page for the NPC at mapId with actor type 2.
            GameCanvas.menuPopup.showDialog(options, GameMidlet.cropTo(lines[lineIndex], 1, lines[lineIndex].length()), mapId, (byte) 2, true, 0);
        }
        // Advanced after the button is built, so buildNextChoice saw the index of the page just
        // shown.
        lineIndex++;
    }

    /** Builds the "next" button: advances the dialogue or leads to action 2 or 4 on the last page. */
    private TextSprite buildNextChoice() {
        TextSprite choice;
        // With 3 pages, pages 0 and 1 get action 0, and page 2 gets action 4 in state 2 or action
        // 2 otherwise.
        if (lineIndex < lines.length - 1) {
            // More pages remain (action 0)
            choice = new TextSprite(new StringBuffer(String.valueOf(Strings.nextLabel)).append(" >>").toString(), 0, this);
        } else if (this.state == 2) {
            // State 2 (action 4)
            choice = new TextSprite(new StringBuffer(String.valueOf(Strings.nextLabel)).append(" >>").toString(), 4, this);
        } else {
            // Otherwise (action 2)
            choice = new TextSprite(new StringBuffer(String.valueOf(Strings.nextLabel)).append(" >>").toString(), 2, this);
        }
        return choice;
    }

    /** Returns the shared info panel. */
    public final TextSprite getNextPage() {
        // Both branches return the same panel, whatever the state.
        if (this.state == 0) {
            return QuestPanel.infoPanel;
        }
        return QuestPanel.infoPanel;
    }

   public static void loadStrings(DataInputStream data, boolean v) {
        if (data != null) {
            try {
                // Read count and initialize string array
                int count = data.readShort();
                // A new array replaces the previous table before reading, so a read error leaves a
                // partly filled table with null slots.
                MenuItem.labelTable = new String[count];
                for (int i = 0; i < count; i++) {
                    MenuItem.labelTable[i] = data.readUTF();
                }

                // If requested, read the version and save it
                if (v) {
                    ServerPacketSender.valueG = data.readShort();
                    // The version short follows the last string and is saved under the key
                    // VerdataNamePotionquest.
                    Account.saveVersion(ServerPacketSender.valueG, "VerdataNamePotionquest");
                }

                data.close();
            } catch (Exception e) {
                // Silently ignore read errors
            }
        } else {
            // Data absent — request it from server
            ServerPacketSender.getInstance().sendByte((byte) 7);
        }
    }

}
