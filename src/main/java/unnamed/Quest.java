/*
 * Runs an NPC quest conversation: the quest text is split on ">" into lines, and each line is
 * shown in popupB as spoken by the hero or by the NPC. Each line carries a single "next" MenuItem
 * whose action code comes back into onPress, where it advances, finishes or accepts the quest.
 * onTargetSelected starts the exchange when the player picks the quest's NPC, showNextLine shows
 * one line, and nextOption picks the code for the step after it. The accept and finish codes send
 * the quest id to the server and show a waiting prompt. loadQuests is a separate loader that fills
 * DisplayInfo.labels from a binary stream.
 */
package unnamed;

import com.dorverio.onepiece.GameMidlet;
import com.dorverio.onepiece.ObjectList;
import com.dorverio.onepiece.TextStyle;

import java.io.DataInputStream;

public final class Quest extends GameHud
{

    public Quest(short id)
    {
        description = "";
        strVal = new ObjectList();
        currentLine = 0;
        secondTargetId = -32000;
        questId = id;
    }

    public static Quest findQuest(short id)
    {
        // Scans Player.quests in order and returns the first quest with this id, or null when
        // there is none.
        for(int i = 0; i < Player.quests.size(); i++)
        {
            Quest quest;
            if((quest = (Quest)Player.quests.get(i)).questId == id)
            {
                return quest;
            }
        }

        return null;
    }

    public final String getStateLabel()
    {
        // State 1, and any value other than 0, 2 and 3, falls through to the active label.
        if(state == 0)
        {
            return Strings.questStateOpen;
        }
        if(state == 2)
        {
            return Strings.questStateReady;
        }
        if(state == 3)
        {
            return Strings.questStateClosed;
        } else
        {
            return Strings.questStateActive;
        }
    }

    public final void onPress(int i, int j)
    {
        MenuItem item = null;
        switch(i)
        {
        case 0: // '\0'
            // Code 0 advances only when popupA has no animation or its animation has finished, so
            // a press during an animation does nothing.
            if(PirateWarCanvas.popupA.animation == null || PirateWarCanvas.popupA.animation.isFinished())
            {
                showNextLine();
                return;
            }
            break;

        case 3: // '\003'
            // Code 3 restarts the conversation from the first line.
            PirateWarCanvas.clearScreens();
            PirateWarCanvas.popupA.close();
            currentLine = 0;
            showNextLine();
            return;

        case 1: // '\001'
            // Code 1 ends the dialog: it clears both speakers' name tags and activates an item
            // that offers to ask again (kind 0) or talk again (kind 2) through code 3.
            if(PirateWarCanvas.popupA.animation == null || PirateWarCanvas.popupA.animation.isFinished())
            {
                Actor actor = null;
                if((actor = Actor.findByKind(targetId, (byte)2)) != null)
                {
                    actor.nameTag = null;
                }
                BattleScreen.hero.nameTag = null;
                if(kind == 0)
                {
                    item = new MenuItem(Strings.askAgainLabel, 3, this);
                } else
                if(kind == 2)
                {
                    item = new MenuItem(Strings.talkAgainLabel, 3, this);
                }
                PirateWarCanvas.clearKeyHeld();
                PirateWarCanvas.touchTapped = false;
                PirateWarCanvas.popupA.active = false;
                item.activate();
                return;
            }
            break;

        case 2: // '\002'
            // A kind 0 quest still in state 0, with the hero below requiredLevel, only closes
            // here, because the level notice was shown instead of the quest text.
            if(kind == 0 && BattleScreen.hero.level < requiredLevel && state == 0)
            {
                PirateWarCanvas.popupA.close();
                PirateWarCanvas.clearScreens();
                break;
            }
            PirateWarCanvas.popupA.close();
            // Otherwise the accept request goes out as type 1 with the quest id, and a waiting
            // prompt covers the screen.
            GamePacketSender.getInstance().sendTypedShort((byte)1, questId);
            PirateWarCanvas.clearScreens();
            PirateWarCanvas.showPrompt(Strings.waitingLabel, true);
            break;

        case 4: // '\004'
            PirateWarCanvas.popupA.close();
            // Code 4 is the last step of a kind 2 quest and is sent as type 4; targetId is also
            // kept in Player.weaponId3.
            GamePacketSender.getInstance().sendTypedShort((byte)4, questId);
            PirateWarCanvas.clearScreens();
            PirateWarCanvas.showPrompt(Strings.waitingLabel, true);
            Player.weaponId3 = (short)targetId;
            break;
        }
    }

    public final void onTargetSelected(short id)
    {
        // Clearing the line index and the split lines makes showNextLine split the text again, so
        // a changed level or state picks the matching text.
        currentLine = 0;
        strings = null;
        if(targetId == id)
        {
            // Kinds 0 and 2 open the dialog at its first line through code 0; kind 1 instead hands
            // rewardText to the NPC's pendingSound.
            if(kind == 2 || kind == 0)
            {
                onPress(0, 0);
                return;
            }
            if(kind == 1)
            {
                Actor actor;
                if((actor = Actor.findByKind(targetId, (byte)2)) != null)
                {
                    actor.pendingSound = rewardText;
                    return;
                }
            }
        } else
        if(kind == 2 && secondTargetId == id)
        {
            // Only a kind 2 quest reacts to its second target, which gets rewardText the same way;
            // any other id does nothing.
            Actor actor = null;
            if((actor = Actor.findByKind(secondTargetId, (byte)2)) != null)
            {
                actor.pendingSound = rewardText;
            }
        }
    }

    private void showNextLine()
    {
        // Nothing is shown unless the quest's NPC, a kind 2 actor with targetId, is present.
        if(Actor.findByKind(targetId, (byte)2) == null)
        {
            return;
        }
        if(strings == null)
        {
            if(kind == 0 && BattleScreen.hero.level < requiredLevel && state == 0)
            {
                // The level notice is levelRequiredText followed by the level and a period, split
                // on ">" like the normal text.
                strings = TextStyle.split((new StringBuffer(String.valueOf(Strings.levelRequiredText))).append(requiredLevel).append(".").toString(), ">");
            } else
            {
                strings = TextStyle.split(rawText, ">");
            }
        }
        if(strings == null)
        {
            return;
        }
        // a line starting with "0" is spoken by the hero, any other by the NPC
        if(strings[currentLine].trim().startsWith("0"))
        {
            Actor.findByKind(targetId, (byte)2).nameTag = null;
            ObjectList options = new ObjectList();
            options.add(nextOption());
            // sliceText from index 1 drops the speaker character: rawText "0Hi>1Welcome" shows
            // "Hi" for the hero, then "Welcome" for the NPC.
            PirateWarCanvas.popupB.showDialog(options, GameMidlet.sliceText(strings[currentLine], 1, strings[currentLine].length()), BattleScreen.hero.typeId, (byte)0, true, 0);
        } else
        {
            BattleScreen.hero.nameTag = null;
            ObjectList options = new ObjectList();
            options.add(nextOption());
            PirateWarCanvas.popupB.showDialog(options, GameMidlet.sliceText(strings[currentLine], 1, strings[currentLine].length()), targetId, (byte)2, true, 0);
        }
        // The index advances after the dialog is built, so nextOption above judged the line being
        // shown.
        currentLine++;
    }

    private MenuItem nextOption()
    {
        MenuItem item = null;
        if(currentLine < strings.length - 1)
        {
            item = new MenuItem((new StringBuffer(String.valueOf(Strings.nextLabel))).append(" >>").toString(), 0, this);
        } else
        if(kind == 2)
        {
            // Kind 2 closes with code 4 (finish), every other kind with code 2 (accept).
            item = new MenuItem((new StringBuffer(String.valueOf(Strings.nextLabel))).append(" >>").toString(), 4, this);
        } else
        {
            item = new MenuItem((new StringBuffer(String.valueOf(Strings.nextLabel))).append(" >>").toString(), 2, this);
        }
        return item;
    }

    public final MenuItem getDefaultOption()
    {
        // Both branches return the same QuestPanel.cursor.
        if(kind == 0)
        {
            return QuestPanel.cursor;
        } else
        {
            return QuestPanel.cursor;
        }
    }

    public static void loadQuests(DataInputStream stream, boolean storeVersion)
    {
        // A null stream sends flag 7 and leaves the labels as they were.
        if(stream == null)
        {
            GamePacketSender.getInstance().sendFlag((byte)7);
            return;
        }
        try
        {
            int i;
            // Reads a short count, then that many UTF strings, into a new array that replaces the
            // previous one.
            DisplayInfo.labels = new String[i = stream.readShort()];
            for(int j = 0; j < i; j++)
            {
                DisplayInfo.labels[j] = stream.readUTF();
            }

            if(storeVersion)
            {
                // The trailing version short is stored in GamePacketSender.scrollOffset and saved
                // under "VerdataNamePotionquest".
                AccountState.saveVersion(GamePacketSender.scrollOffset = stream.readShort(), "VerdataNamePotionquest");
            }
            stream.close();
        }
        catch(Exception exception)
        {
            // A read error ends loading without a report, keeping the labels read so far in the
            // new array.
            return;
        }
    }

    public byte state;
    public byte kind;
    public int targetId;
    public int secondTargetId;
    public short questId;
    public short minLevel;
    public short requiredLevel;
    public String title;
    public String rawText;
    public String rewardText;
    /**
     * Lines of the current text; null until showNextLine splits it.
     */
    private String strings[];
    public String keyword;
    public String description;
    public ObjectList strVal;
    /**
     * Index of the next line to show.
     */
    private int currentLine;
}
