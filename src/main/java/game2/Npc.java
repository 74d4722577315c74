/*
 * Holds one NPC record and runs its dialogue. The dialog text is split on '>' into lines shown one
 * at a time in speech popups. A leading marker chooses whether the player or the NPC creature
 * speaks each line. onSelect starts a conversation, and each popup's button sends an action code
 * back to onMouseDown. Code 0 shows the next line, 1 and 3 restart, and 2 and 4 send a trade-slot
 * packet with this id. loadAll reads a separate table of strings into LabelEntry.names.
 */
package game2;

import com.dorverio.onepiece4.GameMidlet;
import com.dorverio.onepiece4.ObjectList;
import game2.com.dorverio.onepiece.TextUtil;

import java.io.DataInputStream;

public final class Npc extends PanelRenderer {
   public byte kind;
   public byte state;
   public int npcId;
   /**
    * Second target id, consulted by onSelect only when state is 2.
    */
   public int altNpcId = -32000;
   public short id;
   public short category;
   public short minLevel;
   public String name;
   public String dialog;
   public String speechText;
   private String[] lines;
   public String description;
   public String progressText = "";
   public ObjectList menu = new ObjectList();
   /**
    * Index of the next line to show. showLine advances it, and onSelect and action 3 reset it to
    * 0.
    */
   private int lineIndex = 0;

   public Npc(short id) {
      this.id = id;
   }

   /**
    * Linear search of GameData.npcs by id; returns null when no entry matches.
    */
   public static Npc findById(short id) {
      for(int i = 0; i < GameData.npcs.size(); ++i) {
         Npc npc;
         if((npc = (Npc)GameData.npcs.get(i)).id == id) {
            return npc;
         }
      }

      return null;
   }

   /**
    * Kinds 0, 2 and 3 have their own labels; every other kind, including 1, gets kindLabelOther.
    */
   public final String iconName() {
      if(this.kind == 0) {
         return Strings.kindLabelZero;
      } else if(this.kind == 2) {
         return Strings.kindLabelTwo;
      } else {
         return this.kind == 3?Strings.kindLabelThree:Strings.kindLabelOther;
      }
   }

   public final void onMouseDown(int action, int param) {
      switch(action) {
      case 0:
         // While another dialog is open and unfinished, actions 0 and 1 do nothing.
         if(GameCanvas.dialogLayer.activeDialog != null && !GameCanvas.dialogLayer.activeDialog.isFinished()) {
            break;
         }

         this.showLine();
         return;
      case 1:
         if(GameCanvas.dialogLayer.activeDialog != null && !GameCanvas.dialogLayer.activeDialog.isFinished()) {
            break;
         }

         Creature2 creature;
         if((creature = Creature2.findByTypeAndTeam(this.npcId, (byte)2)) != null) {
            creature.speechBubble = null;
         }

         WorldScene.gameState.speechBubble = null;
         Actor button = null;
         // States 0 and 2 both build a button with code 3, the code that case 3 below handles,
         // differing only in label.
         if(this.state == 0) {
            button = new Actor(Strings.startLabel, 3, this);
         } else if(this.state == 2) {
            button = new Actor(Strings.finishLabel, 3, this);
         }

         Actor action2 = button;
         // Input is reset and the dialog layer hidden before the button is activated.
         GameCanvas.resetKeys();
         GameCanvas.tapped = false;
         GameCanvas.dialogLayer.visible = false;
         action2.activate();
         return;
      case 2:
         // The same level gate as showLine: in state 0, kind 0 below minLevel only closes the
         // dialogs and sends nothing.
         if(this.state == 0 && WorldScene.gameState.level < this.minLevel && this.kind == 0) {
            GameCanvas.dialogLayer.close();
            GameCanvas.closeAll();
            return;
         }

         GameCanvas.dialogLayer.close();
         ServerPacketSender.getInstance().sendTradeSlot((byte)1, this.id);
         GameCanvas.closeAll();
         GameCanvas.showPrompt(Strings.waitMessage, true);
         return;
      case 3:
         GameCanvas.closeAll();
         GameCanvas.dialogLayer.close();
         this.lineIndex = 0;
         this.showLine();
         return;
      case 4:
         GameCanvas.dialogLayer.close();
         ServerPacketSender.getInstance().sendTradeSlot((byte)4, this.id);
         GameCanvas.closeAll();
         GameCanvas.showPrompt(Strings.waitMessage, true);
         // Stores npcId truncated to a short.
         GameData.lastInput = (short)this.npcId;
      default:
         return;
      }
   }

   public final void onSelect(short targetId) {
      this.lineIndex = 0;
      this.lines = null;
      if(this.npcId == targetId) {
         // When targetId is npcId, states 0 and 2 show the first line through action 0, and state
         // 1 only sets the creature's speech text. When it matches altNpcId in state 2, that
         // creature gets the speech text.
         if(this.state == 2 || this.state == 0) {
            this.onMouseDown(0, 0);
            return;
         }

         if(this.state == 1) {
            Creature2 creature;
            if((creature = Creature2.findByTypeAndTeam(this.npcId, (byte)2)) != null) {
               creature.speech = this.speechText;
               return;
            }

            return;
         }
      } else if(this.state == 2 && this.altNpcId == targetId) {
         Creature2 creature;
         if((creature = Creature2.findByTypeAndTeam(this.altNpcId, (byte)2)) != null) {
            creature.speech = this.speechText;
            return;
         }
      }

   }

   private void showLine() {
      // With no team 2 creature of npcId present, nothing is shown and lineIndex does not advance.
      if(Creature2.findByTypeAndTeam(this.npcId, (byte)2) == null) {
         return;
      } else {
         if(this.lines == null) {
            if(this.state == 0 && WorldScene.gameState.level < this.minLevel && this.kind == 0) {
               // A level-gated NPC shows a message made from the prefix, the level and a period,
               // such as prefix + "5.", instead of its dialog. That message is also split on '>'.
               this.lines = TextUtil.split((new StringBuffer(String.valueOf(Strings.levelRequiredPrefix))).append(this.minLevel).append(".").toString(), ">");
            } else {
               this.lines = TextUtil.split(this.dialog, ">");
            }
         }

         if(this.lines == null) {
            return;
         } else {
            // a leading "0" marks a line said by the player, anything else by the NPC
            if(this.lines[this.lineIndex].trim().startsWith("0")) {
               Creature2.findByTypeAndTeam(this.npcId, (byte)2).speechBubble = null;
               ObjectList buttons = new ObjectList();
               buttons.add(this.nextButton());
               // substring from index 1 drops the marker character from either kind of line.
               // Player lines are attributed to the player's typeId on team 0, NPC lines to npcId
               // on team 2.
               GameCanvas.popupMenu.showSpeech(buttons, GameMidlet.substring(this.lines[this.lineIndex], 1, this.lines[this.lineIndex].length()), WorldScene.gameState.typeId, (byte)0, true, 0);
            } else {
               WorldScene.gameState.speechBubble = null;
               ObjectList buttons = new ObjectList();
               buttons.add(this.nextButton());
               GameCanvas.popupMenu.showSpeech(buttons, GameMidlet.substring(this.lines[this.lineIndex], 1, this.lines[this.lineIndex].length()), this.npcId, (byte)2, true, 0);
            }

            ++this.lineIndex;
            return;
         }
      }
   }

   private Actor nextButton() {
      Actor button;
      if(this.lineIndex < this.lines.length - 1) {
         button = new Actor((new StringBuffer(String.valueOf(Strings.nextLabel))).append(" >>").toString(), 0, this);
      } else if(this.state == 2) {
         button = new Actor((new StringBuffer(String.valueOf(Strings.nextLabel))).append(" >>").toString(), 4, this);
      } else {
         button = new Actor((new StringBuffer(String.valueOf(Strings.nextLabel))).append(" >>").toString(), 2, this);
      }

      return button;
   }

   /**
    * Returns ItemListPanel2.scrollBar in every state.
    */
   public final Actor defaultButton() {
      return this.state == 0?ItemListPanel2.scrollBar:ItemListPanel2.scrollBar;
   }

   /**
    * A null stream sends byte value 7 instead. Otherwise a short count is followed by that many
    * UTF strings, which replace LabelEntry.names, then an optional version short saved under its
    * key. Exceptions are dropped silently and can leave the array partly filled.
    */
   public static void loadAll(DataInputStream stream, boolean withVersion) {
      if(stream == null) {
         ServerPacketSender.getInstance().sendByteValue((byte)7);
      } else {
         try {
            short count = stream.readShort();
            LabelEntry.names = new String[count];

            for(int i = 0; i < count; ++i) {
               LabelEntry.names[i] = stream.readUTF();
            }

            if(withVersion) {
               Rewards.saveVersion(ServerPacketSender.lastItemId = stream.readShort(), "VerdataNamePotionquest");
            }

            stream.close();
            return;
         } catch (Exception ignored) {
            ;
         }
      }
   }
}
