/*
 * Decodes server messages for the game client. handlePacket reads a one-byte code and either fills
 * static fields of other classes from a fixed layout or hands the rest of the buffer to a loader.
 * In the loader cases it then writes those same bytes to a named dump through Rewards.saveDump
 * once the loader returns. The other handlers each parse one message type: spawn, hit, despawn,
 * death, revive and experience messages act on units looked up by id and team, handleLoginInit
 * builds or refreshes the local Player, and handleDialog builds dialog options. Every read must
 * follow the server's field order, and every handler catches its own exceptions, printing some and
 * discarding others.
 */
package game2;

import game2.com.dorverio.onepiece.Constants;
import com.dorverio.onepiece4.ObjectList;
import com.dorverio.onepiece4.SpriteImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

// Handles server packets: loads the game data tables, spawns, removes and updates entities,
// and sets up login and dialog state.
public final class PacketHandler extends PanelRenderer {
   public static Actor actor;
   public static boolean enabled;
   /**
    * Running index given to each inventory entry as it arrives; reset to zero at the start of
    * every inventory load.
    */
   private static short itemCounter;
   /**
    * Id of the last dialog read by handleDialog; each dialog packet overwrites it, and it is not
    * cleared when the empty screen is current.
    */
   private static short dialogId;
   private int position = 0;
   public static int counter;
   public static SpriteImage[] sprites;
   public static byte mode;

   public final void handlePacket(DataBuffer buffer) {
      try {
         // The first byte selects the branch. The outer catch discards any exception silently,
         // including a short buffer, so a malformed message can leave static fields as they were
         // or only partly updated.
         switch(buffer.getInput().readByte()) {
         case 1:
            // Codes 1 and 18 share the potion loader and differ only in the type byte, 4 here,
            // which also picks the dump name.
            loadPotions(buffer, (byte)4);
            return;
         case 2:
            try {
               // Reads every remaining byte so that the loader and the dump see the same payload;
               // the dump is written only if Card.load returns without throwing.
               byte[] data = new byte[buffer.getInput().available()];
               buffer.getInput().read(data);
               ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
               DataInputStream input = new DataInputStream(byteStream);
               Card.load(input, true);
               Rewards.saveDump(data, "dataAttri");
            } catch (Exception e) {
               e.printStackTrace();
            }

            return;
         case 3:
            this.loadInventory(buffer);
            return;
         case 4:
            byte boundsCount;
            // The count is a signed byte; a negative value makes the allocation throw, and the
            // outer catch then leaves levelBounds unchanged.
            TileMap.levelBounds = new byte[boundsCount = buffer.getInput().readByte()];

            for(int i = 0; i < boundsCount; ++i) {
               TileMap.levelBounds[i] = buffer.getInput().readByte();
            }

            return;
         case 5:
            // Codes 5 and 23 both load character parts from the rest of the buffer.
            loadCharPart(buffer);
            return;
         case 6:
            try {
               byte[] data = new byte[buffer.getInput().available()];
               buffer.getInput().read(data);
               ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
               DataInputStream input = new DataInputStream(byteStream);
               // Same pattern as code 2, but a failure here is dropped without a stack trace and
               // without a dump.
               TileMap.loadStrings(input, true);
               Rewards.saveDump(data, "dataNameMap");
            } catch (Exception e) {
            }

            return;
         case 7:
            try {
               byte[] data = new byte[buffer.getInput().available()];
               buffer.getInput().read(data);
               ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
               DataInputStream input = new DataInputStream(byteStream);
               Npc.loadAll(input, true);
               Rewards.saveDump(data, "dataNamePotionquest");
            } catch (Exception e) {
            }

            return;
         case 8:
            // Three shorts in fixed order: step, cap, then base.
            ItemActions.costStep = buffer.getInput().readShort();
            ItemActions.costCap = buffer.getInput().readShort();
            ItemActions.costBase = buffer.getInput().readShort();
            return;
         case 9:
            try {
               byte[] data = new byte[buffer.getInput().available()];
               buffer.getInput().read(data);
               ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
               DataInputStream input = new DataInputStream(byteStream);
               TileMap.loadTileDefs(input, true);
               Rewards.saveDump(data, "dataItemMap");
            } catch (Exception e) {
            }

            return;
         case 10:
            short terrainCount;
            // The count is one byte and each entry is a short, so the payload is 1 + 2*count
            // bytes; a count of 3 takes 7 bytes.
            TileMap.allowedTerrain = new short[terrainCount = buffer.getInput().readByte()];

            for(int i = 0; i < terrainCount; ++i) {
               TileMap.allowedTerrain[i] = buffer.getInput().readShort();
            }

            return;
         case 11:
            byte itemCount = buffer.getInput().readByte();

            for(int i = 0; i < itemCount; ++i) {
               // Argument order follows the wire: byte, UTF string, byte, byte, int, short, byte.
               Card item = new Consumable(buffer.getInput().readByte(), buffer.getInput().readUTF(), buffer.getInput().readByte(), buffer.getInput().readByte(), buffer.getInput().readInt(), buffer.getInput().readShort(), buffer.getInput().readByte());
               // Keyed by the decimal string of the item code, so code 7 is stored under "7".
               Card.cacheB.put("" + item.itemCode, item);
            }

            // Set only after the whole list has been parsed; a read failure part way through skips
            // this flag.
            ServerPacketSender.initialized = true;
            return;
         case 12:
            try {
               byte[] data = new byte[buffer.getInput().available()];
               buffer.getInput().read(data);
               ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
               DataInputStream input = new DataInputStream(byteStream);
               SaveRecord.load(input, true);
               Rewards.saveDump(data, "dataUpgradeSave");
            } catch (Exception e) {
            }

            return;
         case 13:
            short gridCount;
            // Every row holds exactly six shorts, so a count of 2 consumes 1 + 24 bytes.
            TileMap.extraGrid = new short[gridCount = buffer.getInput().readByte()][];

            for(int i = 0; i < gridCount; ++i) {
               TileMap.extraGrid[i] = new short[6];

               for(int j = 0; j < TileMap.extraGrid[i].length; ++j) {
                  TileMap.extraGrid[i][j] = buffer.getInput().readShort();
               }
            }

            return;
         case 14:
         case 16:
         case 20:
         default:
            // Codes 14, 16 and 20 and any unknown code are ignored, and the rest of the buffer is
            // left unread.
            return;
         case 15:
            try {
               byte[] data = new byte[buffer.getInput().available()];
               buffer.getInput().read(data);
               ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
               DataInputStream input = new DataInputStream(byteStream);
               MonsterData.loadList(input, true);
               Rewards.saveDump(data, "dataMon");
            } catch (Exception e) {
               e.printStackTrace();
            }

            return;
         case 17:
            long serverTime;
            // Stores the offset between the server clock and the local lastTime; a server time of
            // 5000 with lastTime 1200 gives startTime 3800.
            GameCanvas.startTime = (serverTime = buffer.getInput().readLong()) - GameCanvas.lastTime;
            return;
         case 18:
            loadPotions(buffer, (byte)8);
            return;
         case 19:
            byte costCount;
            // Two length-prefixed short tables follow one another; the bonus count is read only
            // after all cost entries.
            BoardScreen.costTable = new short[costCount = buffer.getInput().readByte()];

            for(int i = 0; i < costCount; ++i) {
               BoardScreen.costTable[i] = buffer.getInput().readShort();
            }

            byte bonusCount;
            BoardScreen.bonusTable = new short[bonusCount = buffer.getInput().readByte()];

            for(int i = 0; i < bonusCount; ++i) {
               BoardScreen.bonusTable[i] = buffer.getInput().readShort();
            }

            return;
         case 21:
            byte hudFlag;
            // Zero removes the HUD offset and any other value sets it to 12; refreshOffsets runs
            // in both cases so the HUD picks up the new value.
            if ((hudFlag = buffer.getInput().readByte()) == 0) {
               WorldScene.hudOffsetY = 0;
               GameHud.refreshOffsets();
               return;
            }

            WorldScene.hudOffsetY = 12;
            GameHud.refreshOffsets();
            return;
         case 22:
            byte introFlag;
            // Value 1 sets skipIntro, 0 turns the HUD off, and any other value changes neither.
            if ((introFlag = buffer.getInput().readByte()) == 1) {
               WorldScene.skipIntro = true;
               return;
            }

            if (introFlag == 0) {
               WorldScene.hudEnabled = false;
               return;
            }
            break;
         case 23:
            loadCharPart(buffer);
         }
      } catch (Exception e) {
      }
   }

   /**
    * Passes the whole remainder of the buffer to PartCatalog.loadParts with argument 1 and dumps
    * it as dataCharPart; errors are discarded, and the dump is skipped when parsing throws.
    */
   private static void loadCharPart(DataBuffer buffer) {
      try {
         byte[] data = new byte[buffer.getInput().available()];
         buffer.getInput().read(data);
         ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
         DataInputStream input = new DataInputStream(byteStream);
         PartCatalog.loadParts(input, 1);
         Rewards.saveDump(data, "dataCharPart");
      } catch (Exception e) {
      }
   }

   /**
    * Loads a potion list of the given type from the remaining bytes; type 4 is dumped as
    * dataPotion and type 8 as dataPotionClan, while any other type is loaded but not dumped.
    */
   private static void loadPotions(DataBuffer buffer, byte potionType) {
      try {
         byte[] data = new byte[buffer.getInput().available()];
         buffer.getInput().read(data);
         ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
         DataInputStream input = new DataInputStream(byteStream);
         Potion.loadList(input, true, potionType);
         if (potionType == 4) {
            Rewards.saveDump(data, "dataPotion");
         }

         if (potionType == 8) {
            Rewards.saveDump(data, "dataPotionClan");
         }
      } catch (Exception e) {
      }
   }

   /**
    * Replaces the player's inventory with the entries in the packet, sorts it, sends a follow-up
    * request with codes 0 and 0, and then decides whether input stays locked.
    */
   private void loadInventory(DataBuffer buffer) {
      try {
         // Counter and list are reset first so that weights start again at 0 for each load.
         itemCounter = 0;
         Player.inventory.clear();
         byte entryCount = buffer.getInput().readByte();

         for(int i = 0; i < entryCount; ++i) {
            Card item;
            // A null entry is skipped without using up a weight, so weights stay consecutive:
            // entries arriving as item, null, item get weights 0 and 1.
            if ((item = readItemEntry(buffer)) != null) {
               item.weight = itemCounter;
               Player.inventory.add(item);
               ++itemCounter;
            }
         }

         // Weights hold arrival order and stay on the items after sortItems reorders the list.
         Player.inventory = Card.sortItems(Player.inventory);
         ServerPacketSender.getInstance().sendByteArray((byte)0, (byte)0, (byte[])null);
         // Unlocked before the scan; it is locked again only if some item passes the test below.
         Player.inputLocked = false;

         for(int i = 0; i < Player.inventory.size(); ++i) {
            Equipment equipment;
            // Locks input at the first item with rank -1, unless its kind3 is 3 and
            // selectableCount has already reached rank4; for example, kind3 3 with selectableCount
            // 2 and rank4 5 still locks. The cast relies on the list holding only Equipment
            // objects.
            if ((equipment = (Equipment)Player.inventory.get(i)).rank == -1 && (equipment.kind3 != 3 || ItemMenu2.selectableCount < Player.rank4)) {
               Player.inputLocked = true;
               break;
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Reads one inventory entry: eight constructor fields plus a constant 0, ten detail fields, a
    * counted modifier list, an optional pair, then kind and tier. Returns null only if the
    * constructor fields fail to read; a failure after construction still returns the partly filled
    * object, which the caller adds to the inventory.
    */
   private static Equipment readItemEntry(DataBuffer buffer) {
      Equipment equipment = null;

      try {
         (equipment = new Equipment(buffer.getInput().readShort(), buffer.getInput().readShort(), buffer.getInput().readShort(), buffer.getInput().readByte(), buffer.getInput().readByte(), buffer.getInput().readUTF(), buffer.getInput().readShort(), buffer.getInput().readShort(), (short)0)).applyDetails(buffer.getInput().readByte(), buffer.getInput().readShort(), buffer.getInput().readInt(), buffer.getInput().readShort(), buffer.getInput().readInt(), buffer.getInput().readByte(), buffer.getInput().readUTF(), buffer.getInput().readByte(), buffer.getInput().readShort(), buffer.getInput().readByte());
         // Cleared so that only the modifiers listed in this entry remain.
         equipment.modifiers.clear();
         byte modifierCount = buffer.getInput().readByte();

         for(int i = 0; i < modifierCount; ++i) {
            Tag tag = new Tag(buffer.getInput().readByte(), buffer.getInput().readShort());
            equipment.modifiers.add(tag);
         }

         // Two shorts follow when extra2 is positive; they are skipped
         if ((equipment.extra2 = buffer.getInput().readByte()) > 0) {
            buffer.getInput().readShort();
            buffer.getInput().readShort();
         }

         // Kind and tier come last, after the optional pair, so that pair must be consumed for
         // these reads to line up.
         equipment.kind = buffer.getInput().readByte();
         equipment.tier = buffer.getInput().readByte();
      } catch (Exception e) {
         e.printStackTrace();
      }

      return equipment;
   }

   /**
    * Adds a team-1 unit built by Monster.spawn, but only while a battle is active; when no battle
    * is active or spawn returns null, the rest of the message is left unread.
    */
   public static void handleEntitySpawn(DataBuffer buffer) {
      try {
         if (!BattleScene.active) {
            return;
         }

         short unitId = buffer.getInput().readShort();
         short spawnParam = buffer.getInput().readShort();
         Creature2 unit = null;
         // An existing team-1 unit with the same id is flagged fallen before the replacement is
         // spawned.
         if ((unit = Creature2.findByTypeAndTeam(unitId, (byte)1)) != null) {
            unit.fallen = true;
         }

         // The two shorts read here are passed to Monster.spawn ahead of spawnParam, which came
         // earlier on the wire.
         if ((unit = Monster.spawn(unitId, buffer.getInput().readShort(), buffer.getInput().readShort(), spawnParam)) == null) {
            return;
         }

         unit.level = buffer.getInput().readShort();
         unit.hp = buffer.getInput().readInt();
         unit.maxHp = buffer.getInput().readInt();
         short moveId = buffer.getInput().readShort();
         unit.moveSet = new AttackInfo((short)-1, moveId);
         unit.waitFrames = buffer.getInput().readShort();
         unit.zoneId = buffer.getInput().readByte();
         unit.canRaid = true;
         WorldScene.addUnit(unit);
         // A bullet of type 32 is spawned at the new unit's position only when jumpCount is
         // positive.
         if (unit.jumpCount <= 0) {
            return;
         }

         WorldScene.spawnBullet((short)32, 0, unit.posX, unit.posY, unit.typeId, unit.teamId, (byte)unit.moveDir, (byte[])null);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Applies a hit to one unit: it updates hp and lastHp, then builds a list of SpawnEntry records
    * and passes them with the attack id to onReceive.
    */
   public static void handleDropItems(DataBuffer buffer) {
      try {
         if (!BattleScene.active) {
            return;
         }

         Creature2 target;
         if ((target = Creature2.findByTypeAndTeam(buffer.getInput().readShort(), buffer.getInput().readByte())) == null) {
            return;
         }

         // With lowGraphics on, a hit on any other unit at distance 240 or more from the player is
         // dropped before hp is updated; the player's own unit is never skipped this way.
         if (GameCanvas.lowGraphics && WorldScene.gameState != target && Creature2.distanceBetween(WorldScene.gameState.posX, WorldScene.gameState.posY, target.posX, target.posY) >= 240) {
            return;
         }

         target.hp = buffer.getInput().readInt();
         target.lastHp = buffer.getInput().readInt();
         short attackId = buffer.getInput().readShort();
         byte entryCount;
         // A count of zero or less keeps the new hp values but calls no onReceive.
         if ((entryCount = buffer.getInput().readByte()) <= 0) {
            return;
         }

         ObjectList entries = new ObjectList();

         for(int i = 0; i < entryCount; ++i) {
            short entryId = buffer.getInput().readShort();
            byte entryType = buffer.getInput().readByte();
            SpawnEntry entry = new SpawnEntry(entryId, entryType);
            // Each entry is id, type, two ints for the range, a point count, then that many x, y,
            // z short triples; a count of 2 consumes 12 bytes of points.
            int rangeStart = buffer.getInput().readInt();
            int rangeEnd = buffer.getInput().readInt();
            byte pointCount = buffer.getInput().readByte();
            entry.xs = new int[pointCount];
            entry.ys = new int[pointCount];
            entry.zs = new int[pointCount];

            for(int j = 0; j < pointCount; ++j) {
               entry.xs[j] = buffer.getInput().readShort();
               entry.ys[j] = buffer.getInput().readShort();
               entry.zs[j] = buffer.getInput().readShort();
            }

            // The range is applied after the point arrays are filled.
            entry.setRange(rangeStart, rangeEnd);
            entries.add(entry);
         }

         if (entries.size() == 0) {
            return;
         }

         target.onReceive(new AttackInfo((short)-1, attackId), entries);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Resets a team-1 monster found by id, and a unit reporting isMovable is left as it is. The
    * result is cast to Monster, so a unit of another class throws, and the exception is discarded.
    */
   public static void handleEntityDespawn(DataBuffer buffer) {
      try {
         short id;
         Monster monster;
         if ((monster = (Monster)Creature2.findByTypeAndTeam(id = buffer.getInput().readShort(), (byte)1)) == null) {
            return;
         }

         if (monster.isMovable()) {
            return;
         }

         // In action state 4 a monster respawns only when waitFrames is zero or more; a negative
         // value ends the handler before the targeting fields are cleared.
         if (monster.actionState == 4) {
            if (monster.waitFrames < 0) {
               return;
            }

            monster.respawn();
         }

         if (monster.equipBag != null) {
            monster.engage();
         }

         // Targeting, partner and path are cleared on every path that reaches here.
         monster.targetLocked = false;
         monster.partner = null;
         monster.pathPoints = null;
      } catch (Exception e) {
      }

   }

   /**
    * Reads killer id and team, victim id and team, and the killer's coin total, in that order,
    * before any lookup, so the whole message is consumed even when neither unit is found.
    */
   public static void handleObjectDie(DataBuffer buffer) {
      try {
         short killerId = buffer.getInput().readShort();
         byte killerTeam = buffer.getInput().readByte();
         short victimId = buffer.getInput().readShort();
         byte victimTeam = buffer.getInput().readByte();
         short killerCoins = buffer.getInput().readShort();
         Creature2 victim = Creature2.findByTypeAndTeam((int)victimId, victimTeam);
         Creature2 killer = Creature2.findByTypeAndTeam((int)killerId, killerTeam);
         // Coins are updated only for a team-0 killer that is found and not movable.
         if (killerTeam == 0 && killer != null && !killer.isMovable()) {
            killer.coins = killerCoins;
         }

         if (victim == null) {
            return;
         }

         if (victim.isMovable()) {
            return;
         }

         StringBuffer text = new StringBuffer("objdie=");
         text.append(victim.name).toString();
         // A victim already at zero hp or below is not killed a second time.
         if (victim.hp <= 0) {
            return;
         }

         victim.hp = 0;
         victim.die(killer);
         if (victim != WorldScene.gameState && (victim.teamId != 0 || MathUtil.randomBelow(3) != 0) || victim.classId == 4) {
            return;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Restores a unit found by id and team: maxHp and baseMaxHp are read only after the lookup,
    * then respawn runs; a missing or movable unit leaves those fields unread.
    */
   public static void handleEntityRevive(DataBuffer buffer) {
      try {
         Creature2 unit;
         if ((unit = Creature2.findByTypeAndTeam((int)buffer.getInput().readShort(), buffer.getInput().readByte())) == null) {
            return;
         }

         if (unit.isMovable()) {
            return;
         }

         StringBuffer text = new StringBuffer("000000000000000000000000 revice name=");
         text.append(unit.name).toString();
         unit.maxHp = buffer.getInput().readInt();
         unit.baseMaxHp = buffer.getInput().readInt();
         unit.respawn();
      } catch (Exception e) {
      }

   }

   /**
    * Applies an experience update to a team-0 unit found by id.
    */
   public static void handleExpGain(DataBuffer buffer) {
      try {
         short id;
         Creature2 unit;
         if ((unit = Creature2.findByTypeAndTeam(id = buffer.getInput().readShort(), (byte)0)) == null) {
            return;
         }

         if (unit.isMovable()) {
            return;
         }

         // The same short fills cooldown at level 100 and stamina at any other level.
         if (unit.level == 100) {
            unit.cooldown = buffer.getInput().readShort();
         } else {
            unit.stamina = buffer.getInput().readShort();
         }

         int xp = buffer.getInput().readInt();
         // The floating notice, such as "250xp", sits hitHeight above the unit; with lowGraphics
         // on it appears only for the player's own unit.
         if (!GameCanvas.lowGraphics || unit == WorldScene.gameState) {
            WorldScene.addNotice((new StringBuffer(String.valueOf(xp))).append("xp").toString(), unit.posX, unit.posY - unit.hitHeight, (byte)1);
         }

         // The message board entry is shown only for the player's own unit once the tutorial is
         // done.
         if (unit == WorldScene.gameState && WorldScene.tutorialDone) {
            GameCanvas.messageBoard.show(Strings.xpTitle, "+Xp: ", (new StringBuffer()).append(xp).toString(), (byte)1, false);
         }
      } catch (Exception e) {
      }

   }

   /**
    * Stores two ints into TileMap.spareB and spareC, in that order.
    */
   public static void handleCounters(DataBuffer buffer) {
      try {
         TileMap.spareB = buffer.getInput().readInt();
         TileMap.spareC = buffer.getInput().readInt();
      } catch (Exception e) {
      }

   }

   /**
    * Sets up the local player. The reset block runs only when no player exists yet; every call
    * then reads the player's stats, class list, step arrays and tags, and rebuilds the stat
    * labels.
    */
   public final void handleLoginInit(DataBuffer buffer) {
      try {
         // First login: create the player and reset all session state
         if (WorldScene.gameState == null) {
            WorldScene.gameState = new Player();
            // Called before the player has a name; the name goes to Rewards.validate separately
            // once it is read below.
            Rewards.validate(GameCanvas.session.account.getText(), GameCanvas.session.password.getText());
            WorldScene.units.add(WorldScene.gameState);
            GameCanvas.messageBoard.log.clear();
            Player.dropList.clear();
            Player.lastTargets = new short[0];
            GameCanvas.hudState.state = 0;
            GameCanvas.hudState.reset();
            GameCanvas.hudState.cursor.clear();
            GameHud.teamB.clear();
            GameHud.teamC.clear();
            GameHud.pendingInfoA = null;
            GameHud.pendingInfoB = null;
            TeamPanel.instance = null;
            Player.lootList.clear();
            Player.allies.clear();
            Player.minions.clear();
            Player.buffs2.clear();
            Player.cooldowns = null;
            Player.enabledC = false;
            Player.paused = false;
            Player.elapsedTime = 0L;
            BasePanel.smokes.setCount(0);
            BasePanel.sparks.setCount(0);
            BasePanel.flashes.setCount(0);
            BasePanel.embers.setCount(0);
            WorldScene.menuState = -1;
            WorldScene.waypoints = null;
            GameCanvas.messageBoard.show(Strings.infoTitle, "", Strings.infoText, (byte)1, false);
            GameCanvas.messageBoard.setIndex(0);
            GameCanvas.messageBoard.hide();
            WorldScene.frameIndex = 0;
            PartyPanel.pendingRefresh = false;
            Player.enabledB = true;
            Player.enabledA = true;
            Player.defaultMode = 1;
            Player.autoMode = 0;
            Player.lastSlot = -1;

            for(int i = 0; i < Player.slots.length; ++i) {
               Player.slots[i] = null;
            }

            WorldScene.gameState.weapon = null;
            GameCanvas.lastPanel = null;
            ItemMenu3.itemSlots = null;
            ShopPanel.instance = null;
            Player.setBlocking(false);
            // Five requests with sub-codes 1 to 5 go out right after the reset, in that order.
            ServerPacketSender.getInstance().sendByteArray((byte)0, (byte)1, (byte[])null);
            ServerPacketSender.getInstance().sendByteArray((byte)0, (byte)2, (byte[])null);
            ServerPacketSender.getInstance().sendByteArray((byte)0, (byte)3, (byte[])null);
            ServerPacketSender.getInstance().sendByteArray((byte)0, (byte)4, (byte[])null);
            ServerPacketSender.getInstance().sendByteArray((byte)0, (byte)5, (byte[])null);
            if (Player.level4 == 1) {
               GameHud.showNotice(Strings.noticeTitle, Constants.key);
            }
         }

         // Field order must match the server: type id, name, hp values, level, stamina, rank,
         // cooldown, element, class, coins, slots, status icon, one ignored byte, then rank4.
         WorldScene.gameState.typeId = buffer.getInput().readShort();
         WorldScene.gameState.name = buffer.getInput().readUTF();
         Rewards.validate(WorldScene.gameState.name);
         WorldScene.gameState.maxHp = buffer.getInput().readInt();
         WorldScene.gameState.baseMaxHp = buffer.getInput().readInt();
         WorldScene.gameState.hp = buffer.getInput().readInt();
         WorldScene.gameState.lastHp = buffer.getInput().readInt();
         WorldScene.gameState.level = buffer.getInput().readShort();
         WorldScene.gameState.stamina = buffer.getInput().readShort();
         WorldScene.gameState.rank = buffer.getInput().readShort();
         WorldScene.gameState.cooldown = buffer.getInput().readShort();
         WorldScene.gameState.elementType = buffer.getInput().readInt();
         WorldScene.gameState.classId = buffer.getInput().readByte();
         WorldScene.gameState.canRaid = true;
         WorldScene.gameState.coins = buffer.getInput().readInt();
         Player.maxSlots = buffer.getInput().readShort();
         WorldScene.gameState.statusIcon = buffer.getInput().readByte();
         // This byte is read and discarded to keep the following reads aligned.
         buffer.getInput().readByte();
         Player.rank4 = buffer.getInput().readByte();
         // Reset before the tags are read so that a login without a kind-25 tag leaves it at 0.
         Player.bonusA = 0;
         readClassList(buffer);
         Player.spawnDelay2 = buffer.getInput().readShort();
         byte stepCount;
         // Both step arrays share one count; all x values arrive before all y values.
         Player.stepX = new byte[stepCount = buffer.getInput().readByte()];
         Player.stepY = new byte[stepCount];

         for(int i = 0; i < Player.stepX.length; ++i) {
            Player.stepX[i] = buffer.getInput().readByte();
         }

         for(int i = 0; i < Player.stepY.length; ++i) {
            Player.stepY[i] = buffer.getInput().readByte();
         }

         WorldScene.gameState.tags.clear();
         byte tagCount = buffer.getInput().readByte();

         for(int i = 0; i < tagCount; ++i) {
            Tag tag = new Tag(buffer.getInput().readByte(), buffer.getInput().readInt());
            WorldScene.gameState.tags.add(tag);

            // Row 0 of lookupTable holds tag kinds and row 1 their values; each matching column
            // takes the tag's value, and a later tag of the same kind overwrites an earlier one.
            for(int j = 0; j < Player.lookupTable[0].length; ++j) {
               if (tag.kind == Player.lookupTable[0][j]) {
                  Player.lookupTable[1][j] = tag.value;
               }
            }

            // Kind 25 also feeds bonusA, truncated to a short.
            if (tag.kind == 25) {
               Player.bonusA = (short)tag.value;
            }
         }

         Player.recalcArmor();
         Player.labels[0] = Card.formatValue(Player.lookupTable[1][0], (byte)0);
         Player.labels[1] = Card.formatValue(Player.lookupTable[1][1], (byte)1);
         StringBuffer label = new StringBuffer();
         // Column 2 is raised by column 3 read as thousandths, with integer division: 200 and 150
         // give 200 + 30000/1000 = 230.
         Player.labels[2] = label.append(Player.lookupTable[1][2] + Player.lookupTable[1][2] * Player.lookupTable[1][3] / 1000).toString();
         Player.labels[3] = Card.formatValue(Player.lookupTable[1][4], (byte)1);
         Player.labels[4] = Card.formatValue(Player.lookupTable[1][5], (byte)1);
         Player.labels[5] = Card.formatValue(Player.lookupTable[1][6], (byte)1);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Builds the recipe array and hands it to BagScreen. Each recipe takes its index as its id and
    * carries a name, two shorts and a counted tag list. On a read error setRecipes is not called,
    * so the earlier recipes stay.
    */
   public static void readClassList(DataBuffer buffer) {
      try {
         RecipeInfo[] recipes = new RecipeInfo[buffer.getInput().readByte()];

         for(int i = 0; i < recipes.length; ++i) {
            String name = buffer.getInput().readUTF();
            short firstValue = buffer.getInput().readShort();
            short secondValue = buffer.getInput().readShort();
            Tag[] tags = new Tag[buffer.getInput().readByte()];

            for(int j = 0; j < tags.length; ++j) {
               tags[j] = new Tag(buffer.getInput().readByte(), buffer.getInput().readInt());
            }

            recipes[i] = new RecipeInfo((byte)i, firstValue, secondValue, name, tags);
         }

         BagScreen.setRecipes(recipes);
      } catch (Exception e) {
      }

   }

   /**
    * Shows a server dialog unless the empty screen is current; in that case it clears popup and
    * overlay and reads nothing from the buffer.
    */
   public final void handleDialog(DataBuffer buffer) {
      if (GameCanvas.screen == GameCanvas.emptyScreen) {
         GameCanvas.popup = null;
         GameCanvas.overlay = null;
      } else {
         try {
            dialogId = buffer.getInput().readShort();
            byte dialogType = buffer.getInput().readByte();
            String title = buffer.getInput().readUTF();
            String message = buffer.getInput().readUTF();
            ObjectList options = new ObjectList();
            byte optionCount = buffer.getInput().readByte();

            for(int i = 0; i < optionCount; ++i) {
               String optionText = buffer.getInput().readUTF();
               byte optionValue = buffer.getInput().readByte();
               Actor option = new Actor(optionText, 0, optionValue, this);
               byte iconId;
               // A negative icon id leaves the option without an attached card.
               if ((iconId = buffer.getInput().readByte()) >= 0) {
                  option.attach(new Card((byte)100, iconId, (short)0));
               }

               options.add(option);
            }

            // Types 0 and 2 both show the option list and differ only in the flag. Type 1 shows
            // just title and message. Type 3 reads one more int after the options for the progress
            // view. Any other type is parsed but shows nothing.
            if (dialogType == 0) {
               GameCanvas.showDialog(message, options, true);
            } else if (dialogType == 1) {
               Dialog dialog;
               (dialog = new Dialog()).showMessage(message, title);
               GameCanvas.setPopup(dialog);
            } else if (dialogType == 2) {
               GameCanvas.showDialog(message, options, false);
            } else if (dialogType == 3) {
               GameCanvas.showProgress(message, false, buffer.getInput().readInt(), options);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }
}
