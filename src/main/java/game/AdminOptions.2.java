package game;

import java.io.IOException;
import com.dorverio.onepiece2.Fonts;
import com.dorverio.onepiece2.GameImage;
import com.dorverio.onepiece2.GameMidlet;
import game.com.silvershield.onepiece.Menu;

public final class AdminOptions extends PanelSkin {
   private int tickCount = 0;
   public static short pendingIndexN;
   public static GameImage[] cachedObjects;
   private static short pendingSlotV;
   private static short lastMapId;
   public static byte flags;


   /**
    * Both bytes are read in this fixed order. A failure on the second read leaves flagA already
    * updated, because the catch ignores the error.
    */
   public static void handleViewOffset(Packet packet) {
      try {
         TileMap.flagA = packet.getDataInput().readByte();
         TileMap.flagB = packet.getDataInput().readByte();
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Achievement sub-packets. Type 0 adds a new entry; types 1 to 3 update the first entry with a
    * matching kind. An unknown kind is ignored, and duplicate kinds update only the earliest one.
    */
   public static void handleBuffUpdate(Packet packet) {
      try {
         byte type;
         Achievements achievement;
         if((type = packet.getDataInput().readByte()) == 0) {
            byte kind = packet.getDataInput().readByte();
            int required = packet.getDataInput().readInt();
            int reward = packet.getDataInput().readInt();
            (achievement = new Achievements(kind)).required = required;
            achievement.reward = reward;
            BattleScene.achievements.add(achievement);
         } else if(type == 1) {
            byte kind = packet.getDataInput().readByte();
            int current = packet.getDataInput().readInt();
            int bonus = packet.getDataInput().readInt();

            for(int i = 0; i < BattleScene.achievements.size(); ++i) {
               if((achievement = (Achievements)BattleScene.achievements.get(i)).kind == kind) {
                  achievement.current = current;
                  achievement.bonus = bonus;
                  break;
               }
            }
         } else if(type == 2) {
            byte kind = packet.getDataInput().readByte();
            int claimTime = packet.getDataInput().readInt();

            for(int i = 0; i < BattleScene.achievements.size(); ++i) {
               if((achievement = (Achievements)BattleScene.achievements.get(i)).kind == kind) {
                  achievement.setState((byte)1);
                  achievement.claimTime = claimTime;
                  break;
               }
            }
         } else if(type == 3) {
            byte kind = packet.getDataInput().readByte();

            for(int i = 0; i < BattleScene.achievements.size(); ++i) {
               if((achievement = (Achievements)BattleScene.achievements.get(i)).kind == kind) {
                  achievement.setState((byte)3);
                  break;
               }
            }
         }
      } catch (Exception e) {
         ;
      }

   }

   public static void handleServerNotice2(Packet packet) {
      try {
         GameState.showListPopup(packet.getDataInput().readUTF(), true, packet.getDataInput().readShort(), null);
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Only type 1 is handled. It sets a buff duration on the actor found by id and type, and starts
    * timing from the current frame.
    */
   public static void handleItemUpdate(Packet packet) {
      try {
         byte type;
         if((type = packet.getDataInput().readByte()) != 1) {
            return;
         }

         short actorId = packet.getDataInput().readShort();
         byte actorType = packet.getDataInput().readByte();
         int duration = packet.getDataInput().readInt();
         Actor actor;
         if((actor = Actor.findByType(actorId, actorType)) == null) {
            return;
         }

         // pendingAction is raised from 0 to 1 only for the local player, and a nonzero pending
         // value is never overwritten.
         if(actor == BattleScene.localPlayer && GameData.pendingAction == 0) {
            GameData.pendingAction = 1;
         }

         actor.buffTimer = duration;
         actor.buffStartTime = GameState.lastFrameTime;
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * pendingIndexN is stored before the type is dispatched, so every sub-type updates it,
    * including types that are otherwise ignored.
    */
   public static void handleRoomUpdate(Packet packet) {
      try {
         byte type = packet.getDataInput().readByte();
         pendingIndexN = packet.getDataInput().readShort();
         if(type == 0) {
            ConfirmDialog.useAltLabel = false;
            ConfirmDialog.sharedItems.clear();
            String title = packet.getDataInput().readUTF();
            byte count = packet.getDataInput().readByte();

            for(int i = 0; i < count; ++i) {
               short id = packet.getDataInput().readShort();
               Buff entry;
               (entry = new Buff(id)).setType(packet.getDataInput().readUTF(), packet.getDataInput().readShort(), (byte)0, (byte)(0));
               // The first listed entry is marked with state 1. If that entry is the local player,
               // the dialog uses its alternate label.
               if(i == 0) {
                  entry.state = 1;
                  if(entry.id == BattleScene.localPlayer.typeId) {
                     ConfirmDialog.useAltLabel = true;
                  }
               }

               ConfirmDialog.sharedItems.add(entry);
            }

            (ConfirmDialog.instance3 = new ConfirmDialog((byte)-4, ConfirmDialog.sharedItems, title)).show(GameState.player);
         } else if(type == 1) {
            short id = packet.getDataInput().readShort();
            // Updates arriving before any list was built are ignored through this null check.
            // Unknown ids are also ignored.
            if(ConfirmDialog.sharedItems != null) {
               for(int i = 0; i < ConfirmDialog.sharedItems.size(); ++i) {
                  Buff entry;
                  if((entry = (Buff)ConfirmDialog.sharedItems.get(i)).id == id) {
                     entry.state = 1;
                     break;
                  }
               }
            }
         } else if(type == 2) {
            String message = packet.getDataInput().readUTF();
            ConfirmDialog.sharedItems.clear();
            // The player stage is closed only when it is not already the current stage; the
            // message is shown either way.
            if(GameState.stage != GameState.player) {
               GameState.player.close();
            }

            GameState.showMessage(message);
         } else if(type == 3) {
            short id = packet.getDataInput().readShort();
            if(ConfirmDialog.sharedItems != null) {
               for(int i = 0; i < ConfirmDialog.sharedItems.size(); ++i) {
                  Buff entry;
                  if((entry = (Buff)ConfirmDialog.sharedItems.get(i)).id == id) {
                     entry.state = 2;
                     break;
                  }
               }
            }
         }
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Dispatches on a leading type byte. 0 and 3 load images plus a deadline, 1 and 2 end the mode
    * with a notice, 4 and 5 set a StageScene state. Any other type is ignored.
    */
   public static void handleMapData(Packet packet) {
      try {
         byte type;
         if((type = packet.getDataInput().readByte()) == 0) {
            byte count = packet.getDataInput().readByte();
            Background.setMode((byte)(0));
            // The array is sized from a signed byte. A count above 127 arrives negative and makes
            // this constructor throw NegativeArraySizeException, which the catch below only
            // prints.
            cachedObjects = new GameImage[count];

            for(int i = 0; i < count; ++i) {
               // Each image arrives as its own length-prefixed block, so the loop count must match
               // the count byte exactly, or the deadline int read after the loop is taken from
               // image bytes.
               byte[] data = readBlock(packet);
               cachedObjects[i] = GameImage.fromBytes(data);
            }

            int deadline;
            // The deadline is stored alongside the frame time at which it arrived, so elapsed time
            // can be measured from startTime.
            Background.deadline = deadline = packet.getDataInput().readInt();
            Background.startTime = GameState.lastFrameTime;
            // Every branch resets loadedMap to -1, so the map is treated as not loaded whenever
            // this packet changes the cached images or ends the session.
            GameData.loadedMap = -1;
            Background.respawnDelay = 0;
         } else if(type == 1) {
            cachedObjects = null;
            HudPanel.setCenterNotice(Strings.noticeEnded, Fonts.defaultFont);
            GameData.loadedMap = -1;
            Background.setMode((byte)(1));
         } else if(type == 2) {
            cachedObjects = null;
            HudPanel.setCenterNotice(Strings.noticeCancelled, Fonts.defaultFont);
            GameData.loadedMap = -1;
            Background.setMode((byte)(2));
         } else if(type == 3) {
            byte count = packet.getDataInput().readByte();
            // Same layout as type 0 but without the Background.setMode call, so the current mode
            // is kept while the cached images and deadline are replaced.
            cachedObjects = new GameImage[count];

            for(int i = 0; i < count; ++i) {
               byte[] data = readBlock(packet);
               cachedObjects[i] = GameImage.fromBytes(data);
            }

            int deadline;
            Background.deadline = deadline = packet.getDataInput().readInt();
            Background.startTime = GameState.lastFrameTime;
            GameData.loadedMap = -1;
            Background.respawnDelay = 0;
         } else if(type == 5) {
            cachedObjects = null;
            HudPanel.setCenterNotice(Strings.noticeKicked, Fonts.defaultFont);
            GameData.loadedMap = -1;
            StageScene.setState((byte)(3));
         } else if(type == 4) {
            cachedObjects = null;
            HudPanel.setCenterNotice(Strings.noticeBanned, Fonts.defaultFont);
            GameData.loadedMap = -1;
            StageScene.setState((byte)(2));
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Reads one length-prefixed byte block: a 4-byte int length, then that many bytes. A negative
    * length, or one larger than the bytes still available in the packet, throws IOException
    * instead of allocating a huge or invalid array.
    */
   private static byte[] readBlock(Packet packet) throws IOException {
      int length = packet.getDataInput().readInt();
      if(length < 0 || length > packet.getDataInput().available()) {
         throw new IOException("Invalid block length: " + length);
      }

      byte[] data = new byte[length];
      // A single read() call may in principle return fewer bytes than requested; the length check
      // above only ensures the packet claims to hold enough.
      packet.getDataInput().read(data);
      return data;
   }

   public static void handleTeamUpdate(Packet packet) {
      try {
         byte type;
         // Types 0 and 2 share one layout: offset, label, then the mode is set to the type. Type 3
         // uses the same fields for the event timer instead.
         if((type = packet.getDataInput().readByte()) != 0 && type != 2) {
            if(type == 1) {
               HudPanel.tipMax = packet.getDataInput().readInt();
               HudPanel.tipCurrent = packet.getDataInput().readInt();
            } else if(type == 3) {
               short offset = packet.getDataInput().readShort();
               String label = packet.getDataInput().readUTF();
               HudPanel.eventTimer.setOffset(offset);
               HudPanel.eventTimer.label = label;
               HudPanel.eventTimer.mode = type;
            } else if(type == 4) {
               HudPanel.pvpTimer.mode = type;
               short offset = packet.getDataInput().readShort();
               byte progress = packet.getDataInput().readByte();
               byte target = packet.getDataInput().readByte();
               HudPanel.pvpTimer.setOffset(offset);
               HudPanel.pvpTimer.progress = progress;
               HudPanel.pvpTimer.target = target;
            }
         } else {
            short offset = packet.getDataInput().readShort();
            String label = packet.getDataInput().readUTF();
            HudPanel.pvpTimer.setOffset(offset);
            HudPanel.pvpTimer.label = label;
            HudPanel.pvpTimer.mode = type;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public static void handleScoreUpdate(Packet packet) {
      try {
         GameData.bonusA = packet.getDataInput().readShort();
         GameData.pendingPath = packet.getDataInput().readShort();
         // recalcBonus runs after bonusA and pendingPath are set but before statPercent is read,
         // so it sees the previous statPercent.
         GameData.recalcBonus();
         GameData.statPercent = packet.getDataInput().readShort();
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Dispatches clan sub-packets on a leading type byte. Several types first require a local clan,
    * and some also a clan panel, and return early without reading further when these are missing.
    */
   public final void handleClanPacket(Packet packet) {
      try {
         byte type = packet.getDataInput().readByte();
         // The built string is discarded, so this line has no effect on state.
         new StringBuffer("Clan=").append(type).toString();
         if(type == 0) {
            if(BattleScene.localPlayer.clan == null) {
               BattleScene.localPlayer.clan = new ItemDef(packet.getDataInput().readShort(), packet.getDataInput().readUTF());
            } else {
               BattleScene.localPlayer.clan.id = packet.getDataInput().readShort();
               BattleScene.localPlayer.clan.name = packet.getDataInput().readUTF();
            }
         } else if(type == 1) {
            // Member or info data arriving while the local player has no clan triggers a request
            // with type 9 instead of being applied; the rest of the packet is not read.
            if(BattleScene.localPlayer.clan == null) {
               PacketSender.getInstance().sendTypedValue((byte) 9, "", 0, (byte)0);
               return;
            }

            String memberName = packet.getDataInput().readUTF();
            byte rank = packet.getDataInput().readByte();
            Buff member;
            if((member = ItemPanel.findByName(memberName)) != null) {
               member.rank = rank;
               if(member.name.compareTo(BattleScene.localPlayer.playerName) == 0) {
                  GameData.clanRole = rank;
               }
            }
         } else if(type == 2) {
            if(BattleScene.localPlayer.clan == null) {
               PacketSender.getInstance().sendTypedValue((byte) 9, "", 0, (byte)0);
               return;
            }

            ItemDef clan = BattleScene.localPlayer.clan;
            short iconId = packet.getDataInput().readShort();
            String leaderName = packet.getDataInput().readUTF();
            short level = packet.getDataInput().readShort();
            int funds = packet.getDataInput().readInt();
            int experience = packet.getDataInput().readInt();
            byte memberCount = packet.getDataInput().readByte();
            byte maxMembers = packet.getDataInput().readByte();
            int reputation = packet.getDataInput().readInt();
            String notice = packet.getDataInput().readUTF();
            clan.iconId = iconId;
            clan.leaderName = leaderName;
            clan.level = level;
            clan.funds = funds;
            clan.experience = experience;
            clan.memberCount = memberCount;
            clan.maxMembers = maxMembers;
            clan.reputation = reputation;
            clan.notice = GameMidlet.filterText(notice);
            // clanState 0 opens the clan panel on the first info packet and marks it shown with 1,
            // so later info updates refresh the data without reopening it.
            if(GameData.clanState == 0) {
               if(GameState.clanPanel == null) {
                  GameState.clanPanel = new ItemPanel(BattleScene.localPlayer.clan);
               }

               GameState.clanPanel.show(GameState.player);
               GameData.clanState = 1;
            }

            // The permission byte comes after the notice in the packet. It is read after the panel
            // may have been shown, so the panel's first display can still see the previous
            // permission.
            BattleScene.localPlayer.clan.permission = packet.getDataInput().readByte();
         } else if(type == 3) {
            if(BattleScene.localPlayer.clan == null) {
               PacketSender.getInstance().sendTypedValue((byte) 9, "", 0, (byte)0);
               return;
            }

            byte count = packet.getDataInput().readByte();

            for(int i = 0; i < count; ++i) {
               readMemberData(packet);
            }

            MemberListView.refreshDelay = 10;
         } else if(type == 4) {
            if(BattleScene.localPlayer.clan == null) {
               PacketSender.getInstance().sendTypedValue((byte) 9, "", 0, (byte)0);
               return;
            }

            short skillPoints = packet.getDataInput().readShort();
            short skillLevel = packet.getDataInput().readShort();
            short[] skillLevels = new short[5];

            for(int i = 0; i < skillLevels.length; ++i) {
               skillLevels[i] = packet.getDataInput().readShort();
            }

            BattleScene.localPlayer.clan.skillLevel = skillLevel;
            BattleScene.localPlayer.clan.skillPoints = skillPoints;
            BattleScene.localPlayer.clan.skillLevels = skillLevels;
         } else {
            if(type == 5) {
               Actor actor;
               short actorId = packet.getDataInput().readShort();
               if((actor = Actor.findByType(actorId, (byte)0)) != null) {
                  short clanId = packet.getDataInput().readShort();
                  short iconId = packet.getDataInput().readShort();
                  byte memberRank = packet.getDataInput().readByte();
                  if(actor.clan == null) {
                     actor.clan = new ItemDef(clanId, iconId, memberRank);
                  } else {
                     actor.clan.id = clanId;
                     actor.clan.iconId = iconId;
                     actor.clan.memberRank = memberRank;
                  }

                  if(actor == BattleScene.localPlayer) {
                     GameData.clanRole = memberRank;
                  }
               }
            } else if(type == 8) {
               if(BattleScene.localPlayer.clan == null || GameState.clanPanel == null) {
                  return;
               }

               readChatEntry(packet, 0);
               GameState.clanPanel.focus(GameState.clanPanel.cover);
            } else if(type == 7) {
               Buff.addNotice(packet.getDataInput().readInt(), (byte)(6), packet.getDataInput().readUTF(), Strings.clanNotice, 0);
            } else if(type == 9) {
               if(BattleScene.localPlayer.clan == null || GameState.clanPanel == null) {
                  return;
               }

               // The chat history list is cleared before the full list is re-read, so repeated
               // packets replace the history instead of appending to it.
               BattleScene.localPlayer.clan.bonusB.clear();
               short count = packet.getDataInput().readShort();

               for(int i = 0; i < count; ++i) {
                  readChatEntry(packet, 0);
               }
            } else if(type == 11) {
               if(BattleScene.localPlayer.clan == null || GameState.clanPanel == null) {
                  return;
               }

               short messageId = packet.getDataInput().readShort();
               GameState.clanPanel.cover.removeMessages(messageId);
            } else if(type == 10) {
               Actor actor;
               short actorId = packet.getDataInput().readShort();
               // The clan is removed only when the actor is found. The close check below runs even
               // if the lookup returned null, but it can match only the local player.
               if((actor = Actor.findByType(actorId, (byte)0)) != null && actor.clan != null) {
                  actor.clan = null;
               }

               // The panel is closed and dropped only when the local player leaves while the clan
               // panel is the current stage. clanState -1 then keeps the next info packet from
               // reopening it.
               if(actor == BattleScene.localPlayer && GameState.stage == GameState.clanPanel) {
                  GameState.player.close();
                  GameState.clanPanel = null;
                  GameData.clanState = -1;
               }
            } else if(type == 12) {
               if(BattleScene.localPlayer.clan == null || GameState.clanPanel == null) {
                  return;
               }

               byte action;
               if((action = packet.getDataInput().readByte()) == 0) {
                  readMemberData(packet);
               } else if(action == 1) {
                  ItemPanel.removeByName(packet.getDataInput().readUTF());
               }

               GameState.clanPanel.focus(GameState.clanPanel.list);
            } else {
               if(type == 13) {
                  int slotItem = packet.getDataInput().readInt();
                  BasePanel.fifthSlots.selectItem(slotItem);
                  int contribution = packet.getDataInput().readInt();
                  Buff member;
                  if((member = ItemPanel.findById(BattleScene.localPlayer.typeId)) != null) {
                     member.contribution = contribution;
                  }
               } else if(type == 14) {
                  if(BattleScene.localPlayer.clan == null || GameState.clanPanel == null) {
                     return;
                  }

                  String notice = packet.getDataInput().readUTF();
                  BattleScene.localPlayer.clan.notice = notice;
                  GameState.clanPanel.scrollBar.setText(notice, GameState.clanPanel.scrollBar.width - 6);
                  GameState.clanPanel.focus(GameState.clanPanel.scrollBar);
               } else {
                  if(type == 15) {
                     short[] values = new short[5];

                     for(int i = 0; i < 5; ++i) {
                        values[i] = packet.getDataInput().readShort();
                     }

                     // Only the first five tower slots receive values; any further slots keep
                     // their old value.
                     for(int i = 0; i < GameData.towerSlots.length; ++i) {
                        ItemDef2 slot = GameData.towerSlots[i];
                        if(i < values.length) {
                           slot.value = values[i];
                        }
                     }

                     return;
                  }

                  if(type == 16) {
                     if(BattleScene.localPlayer.clan == null) {
                        return;
                     }

                     BattleScene.localPlayer.clan.donationLevel = packet.getDataInput().readByte();
                     BattleScene.localPlayer.clan.funds = packet.getDataInput().readInt();
                  } else if(type == 17) {
                     if(BattleScene.localPlayer.clan == null) {
                        return;
                     }

                     BattleScene.localPlayer.clan.weeklyScore = packet.getDataInput().readInt();
                     BattleScene.localPlayer.clan.totalScore = packet.getDataInput().readInt();
                  } else if(type == 19) {
                     handleMonsterUpdate(packet);
                  } else if(type == 20) {
                     if(BattleScene.localPlayer.clan == null || GameState.clanPanel == null) {
                        return;
                     }

                     GameState.clanPanel.footer.entries.clear();

                     // Entries are read until the packet is exhausted, because this type carries
                     // no count. A trailing partial entry fails inside readChatEntry and stops
                     // there.
                     while(packet.getDataInput().available() > 0) {
                        readChatEntry(packet, 1);
                     }

                     GameState.clanPanel.focus(GameState.clanPanel.footer);
                  } else if(type == 21) {
                     String message = packet.getDataInput().readUTF();
                     if(GameState.stage == GameState.leftMenu) {
                        GameState.player.close();
                     }

                     GameState.showMessage(message);
                  }
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Reads one member record and either updates the existing member with that name or creates a
    * new one. Members are matched by name, not by id, so a new id under an existing name only
    * updates that entry.
    */
   private static void readMemberData(Packet packet) {
      try {
         Buff member;
         boolean isNew = false;
         short id = packet.getDataInput().readShort();
         String name;
         if((member = ItemPanel.findByName(name = packet.getDataInput().readUTF())) == null) {
            member = new Buff(id);
            isNew = true;
         }

         short amount = packet.getDataInput().readShort();
         byte rank = packet.getDataInput().readByte();
         short contribution = packet.getDataInput().readShort();
         short level = packet.getDataInput().readShort();
         short range = packet.getDataInput().readShort();
         member.name = name;
         member.amount = amount;
         member.rank = rank;
         member.contribution = contribution;
         member.level = level;
         member.range = range;
         short posX = packet.getDataInput().readShort();
         short posY = packet.getDataInput().readShort();
         short mapId = packet.getDataInput().readShort();
         member.posX = posX;
         member.posY = posY;
         member.mapId = mapId;
         member.state = packet.getDataInput().readByte();
         // A new member is added to the list only after all its fields are read, so a read failure
         // partway through never leaves a half-filled entry in memberList.
         if(isNew) {
            BattleScene.localPlayer.clan.memberList.add(member);
         }

         // If the record describes the local player, its rank is copied into clanRole so that role
         // checks follow server updates.
         if(name.compareTo(BattleScene.localPlayer.playerName) == 0) {
            GameData.clanRole = member.rank;
         }

         // The member list is updated even when no clan panel exists; only the on-screen refresh
         // needs the panel.
         if(GameState.clanPanel == null) {
            return;
         }

         GameState.clanPanel.list.refresh();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   // target 0 fills the clan chat, target 1 the footer message list
   private static void readChatEntry(Packet packet, int target) {
      try {
         byte kind = packet.getDataInput().readByte();
         short messageId = packet.getDataInput().readShort();
         short senderId = packet.getDataInput().readShort();
         String senderName = packet.getDataInput().readUTF();
         String text = packet.getDataInput().readUTF();
         // The absolute timestamp is turned into an offset from lastTickTime before it is passed
         // on; chat entries receive this relative value.
         long time = packet.getDataInput().readLong() - GameState.lastTickTime;
         if(target == 0) {
            ChatPanel2 chat = GameState.clanPanel.cover;
            Buff sender;
            String rankLabel = "";
            if((sender = ItemPanel.findByName(senderName)) != null) {
               rankLabel = Buff.typeLabel(sender.rank);
            }

            // Kind -1 is an ordinary member message. The style byte is 1 when the local player
            // sent it and 0 otherwise, so the chat can tell own messages apart.
            if(kind == -1) {
               if(senderId == BattleScene.localPlayer.typeId) {
                  chat.onPacket(messageId, text, senderName, rankLabel, (byte)(1), (byte)-1, senderId, time);
               } else {
                  chat.onPacket(messageId, text, senderName, rankLabel, (byte)(0), (byte)-1, senderId, time);
               }
            } else if(kind == 1) {
               chat.onPacket(messageId, text, senderName, "", (byte)(3), (byte)1, senderId, time);
            } else if(kind == -2) {
               chat.onPacket(messageId, text, senderName, "", (byte)(2), (byte)-1, senderId, time);
            } else if(kind == -3) {
               // For kind -3 the admin label takes the name position and the sender name moves
               // into the rank label position.
               chat.onPacket(messageId, text, Strings.adminLabel, senderName, (byte)(3), (byte)-1, senderId, time);
            } else if(kind == -4) {
               chat.onPacket(messageId, text, senderName, rankLabel, (byte)(5), (byte)-1, senderId, time);
            }
         } else if(target == 1) {
            MessageList footer = GameState.clanPanel.footer;
            Buff sender;
            String rankLabel = "";
            if((sender = ItemPanel.findByName(senderName)) != null) {
               rankLabel = Buff.typeLabel(sender.rank);
            }

            footer.onPacket(messageId, text, senderName, rankLabel, (byte)(9), (byte)-1, senderId, time);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Type 0 always creates and shows a fresh panel. Any other type creates a hidden panel first
    * when none exists, so the field accesses below never see null.
    */
   public final void handleDuelPacket(Packet packet) {
      try {
         byte type;
         if((type = packet.getDataInput().readByte()) != 0 && SkillPanel.instance13 == null) {
            SkillPanel.instance13 = new SkillPanel((byte)7);
         }

         if(type == 0) {
            (SkillPanel.instance13 = new SkillPanel((byte)7)).show(GameState.player);
         } else {
            if(type == 1) {
               byte slot = packet.getDataInput().readByte();
               short itemId = packet.getDataInput().readShort();
               Item2 item;
               // The slot index from the packet is checked against the slots array, and the item
               // must exist in the item list, before anything is stored. Otherwise the update is
               // silently skipped.
               if(slot >= 0 && slot < SlotPanel.slots.length && (item = Item2.findByType((byte)3, itemId, GameData.itemList)) != null) {
                  if(slot == 0) {
                     pendingSlotV = itemId;
                  } else if(slot == 1) {
                     lastMapId = itemId;
                  }

                  // Each slot gets its own copy with quantity 1, built from the looked-up item's
                  // type, icon, badge and level.
                  Item2 slotItem = new Item2((byte)3, item.typeId, item.iconId, (short)1, item.badgeIndex, item.level);
                  SlotPanel.slots[slot] = slotItem;
               }
            } else {
               if(type == 3) {
                  String prompt = packet.getDataInput().readUTF();
                  SkillPanel.instance13.prompt = prompt;
                  flags = packet.getDataInput().readByte();
                  SkillPanel.instance13.state = 1;
               } else if(type == 2) {
                  SkillPanel.instance13.slotCount = packet.getDataInput().readShort();
                  Menu menu = new Menu();
                  Widget countWidget;
                  (countWidget = new Widget(new StringBuffer(String.valueOf(SkillPanel.instance13.slotCount)).toString(), 4, this)).setFontStyle(PanelSkin.fontBold, 1, 1, 0);
                  menu.add(countWidget);
                  menu.add(new Widget(Strings.cancelLabel, 1, 0, this));
                  GameState.showPopup((new StringBuffer(String.valueOf(Strings.kickPromptStart))).append(SkillPanel.instance13.slotCount).append(" ").append(Strings.questionMark).append("?").toString(), menu, false);
               }
            }
         }
      } catch (Exception e) {
         ;
      }

   }
}
