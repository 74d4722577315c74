/*
 * Runs a scene that resets shared world state when entered, then waits for the server and a short
 * warm-up before rebuilding the player's surroundings. enter clears WorldScene, GameHud and
 * GameCanvas state, drops static window instances and records the start time. onShow is then
 * polled: it returns until the static active and ready flags are both true, counts warm-up calls,
 * and after that runs the setup block on every call that gets past the gate. update only paints a
 * black screen, a backdrop image and a looping cursor animation.
 */
package game2;

import com.dorverio.onepiece4.GameConfig;
import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;
import game2.com.dorverio.onepiece.text.TextMeasure;
import game2.com.dorverio.onepiece.text.TextWrap;

public final class BattleScene extends Screen {
   /**
    * onShow does nothing until both flags are true; enter clears active but leaves ready as it is.
    */
   public static boolean active = false;
   public static boolean ready = false;
   private long startTime;
   private int frameCount = 0;
   private int idleTicks = 0;
   private static boolean warmingUp = true;
   /**
    * Counts enter calls, and its parity picks the flag passed to resetGroup. On an odd count
    * groups 1 and 3 get true and groups 2 and 4 get false; on an even count it is the reverse. The
    * first enter gives count 1, so group 1 gets true and group 2 gets false.
    */
   private static byte toggleCount = 0;
   /**
    * Handed to the map's loadObjects on each setup pass while it is non-null; nothing in this
    * class clears it.
    */
   public byte[] pendingData;

   /**
    * super.enter runs after the group 1 reset and before startTime is taken, so the 15-second gate
    * in onShow counts from this call.
    */
   public final void enter() {
      ++toggleCount;
      active = false;
      GameCanvas.battleScene.active = false;
      warmingUp = true;
      WorldScene.hudEnabled = true;
      WorldScene.skipIntro = false;
      WorldScene.resetGroup(1, toggleCount % 2 == 1);
      super.enter();
      this.startTime = GameCanvas.lastTime;
      if(GameHud.pathFlag) {
         GameHud.pathFlag = false;
      }

      GameCanvas.inputState.reset();
      WorldScene.minions.clear();
      WorldScene.notices.clear();
      WorldScene.pendingEvents.clear();
      this.frameCount = 0;
      this.idleTicks = 0;
      GameCanvas.dialog2 = null;
      WorldScene.companions.clear();
      // Cached PVP images and scroll sprites are dropped only when the map reports allowed
      // terrain; otherwise they are kept.
      if(GameCanvas.map.hasAllowedTerrain()) {
         GameHud.pvpImages = null;
         ScrollStage.sprites = null;
      }

      WorldScene.resetGroup(2, toggleCount % 2 == 0);
      // Clears the static instance of each of these windows so none of them carries over into the
      // new scene.
      ItemDetailDialog.instance = null;
      FusionPanel.instance = null;
      ItemShop.instance = null;
      TradeWindow.instance = null;
      MessageDialog.instance = null;
      BoardScreen.instance = null;
      CreateCharacterScreen.instance = null;
      TradeWindow2.instance = null;
      ItemMenu4.instance = null;
   }

   public static byte stage = 0;
   public byte selected = -1;
   public static byte inputMode = 0;
   public static short flags = 0;
   public static byte lastSlot = -1;

   public final void setState() {
      GameCanvas.scrollOffset = 2;
   }

   /**
    * Fills the screen black, draws the backdrop at centerX and half of LoginScreen.panelTop, and
    * draws the cursor animation inset from the bottom-right corner. Its frame is frameCounter
    * modulo the frame count. Any exception is printed and drawing stops for that frame.
    */
   public final void update(Graphics2 g) {
      try {
         GameCanvas.clipToScreen(g);
         g.setColor(0);
         g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
         g.drawImage(PanelRenderer.backgroundImage, GameConfig.centerX, LoginScreen.panelTop / 2, 3);
         Dialog.cursorAnim.draw(GameCanvas.frameCounter % Dialog.cursorAnim.frames, GameConfig.screenWidth - Dialog.cursorAnim.x, GameConfig.screenHeight - Dialog.cursorAnim.y, 0, 3, g);
      } catch(java.lang.Exception e) {
         e.printStackTrace();
      }

   }

   public final void onShow() {
      try {
         ++this.frameCount;
         // frameCount advances even when the gate returns. Since && binds tighter than ||, a
         // backlog blocks only within the first 15 whole seconds. With 25 queued events, 15999 ms
         // after enter gives 15, so the call still returns; 16000 ms gives 16, so it goes on.
         if(!active || !ready || EventPump.highQueue.size() > 20 && (GameCanvas.lastTime - this.startTime) / 1000L <= 15L) return;

         // Runs on every call that passes the gate, during the warm-up as well as after it.
         WorldScene.resetGroup(3, toggleCount % 2 == 1);
         if(warmingUp) {
            // wait a few more ticks before setting up the scene
            ++this.idleTicks;
            // idleTicks must exceed 10, so the warm-up ends on the eleventh passing call and setup
            // starts on the next one at the earliest.
            if(this.idleTicks > 10) {
               warmingUp = false;
               this.idleTicks = 0;
            }
         } else {
            // Drops null or fallen units. After a removal the index steps back, so the element
            // that moved into this slot is still checked.
            for(int unitIndex = 0; unitIndex < WorldScene.units.size(); ++unitIndex) {
               Creature2 unit;
               if((unit = (Creature2)WorldScene.units.get(unitIndex)) == null || unit.fallen) {
                  WorldScene.units.remove(unit);
                  --unitIndex;
               }
            }

            if(this.pendingData != null) {
               GameCanvas.map.loadObjects(this.pendingData);
            }

            // Clears path, bag, animator and busy state and sets the target to the current
            // position, so the player stands where it already is.
            WorldScene.gameState.pathPoints = null;
            WorldScene.gameState.equipBag = null;
            WorldScene.gameState.animator = null;
            WorldScene.gameState.actionState = 0;
            WorldScene.gameState.stopMoving();
            WorldScene.gameState.busyFlag = 0;
            WorldScene.gameState.targetX = WorldScene.gameState.posX;
            WorldScene.gameState.targetY = WorldScene.gameState.posY;
            WorldScene.resetGroup(4, toggleCount % 2 == 0);
            if(WorldScene.gameState.isFlying) {
               Creature2 flyUnit;
               if((flyUnit = Creature2.findById(WorldScene.gameState.typeId)) != null) {
                  flyUnit.teleportTo(WorldScene.gameState.posX, WorldScene.gameState.posY);
               }
            }

            GameHud.pvpX = -1;
            GameHud.pvpY = -1;
            GameHud.timerPvpA.offset = 0;
            GameHud.timerPvpA.speed = 0;
            GameHud.timerPvpA.phase = 0;
            GameHud.timerPvpB.offset = 0;
            Player.setBlocking(false);
            // Mode 3 picks a random row of Creature2.stepTable and requests a path, limited to
            // 200, between that row's tile and the player's current tile.
            if(TileMap.mode == 3) {
               Player.stepIndex = MathUtil.randomBelow(Creature2.stepTable.length);
               WorldScene.gameState.pathPoints = GameCanvas.map.findPath(Creature2.stepTable[Player.stepIndex][0], Creature2.stepTable[Player.stepIndex][1], WorldScene.gameState.posX / TileMap.tileSize, WorldScene.gameState.posY / TileMap.tileSize, 200, WorldScene.gameState);
            }

            Equipment found;
            int level;
            int col;
            if(TileMap.mode == 4) {
               found = null;

               // Takes the first pending attack whose kind3 is 4. found is reset to null after
               // each miss, so it stays null when nothing matches.
               for(level = 0; level < Player.pendingAttacks.size(); ++level) {
                  found = (Equipment)Player.pendingAttacks.get(level);
                  if(found.kind3 == 4) {
                     level = 0;
                     break;
                  }

                  found = null;
               }

               AttackInfo attackInfo;
               // One AttackInfo is built from itemId and power3, with damage from power2, range
               // from range2 and no critical hit, and the same instance goes to every row.
               if(found != null) {
                  (attackInfo = new AttackInfo(found.itemId, found.power3)).damage = found.power2;
                  attackInfo.range = found.range2;
                  attackInfo.critical = false;

                  // only the first empty slot of each row gets the attack, the rest are cleared
                  for(col = 0; col < Player.skills.length; ++col) {
                     boolean first = true;

                     // A row of four slots is visited in the order 2, 1, 0, 3. Slots whose entry
                     // is null or has a non-zero count are left alone.
                     for(int m = 0; m < Player.skills[col].length; ++m) {
                        // slots 0 and 2 are visited in swapped order
                        int idx = m;
                        if (m == 0) {
                           idx = 2;
                        } else if (idx == 2) {
                           idx = 0;
                        }

                        if (Player.skills[col][idx].currentEntry != null && Player.skills[col][idx].currentEntry.count == 0) {
                           if (first) {
                              Player.skills[col][idx].setEntry(attackInfo, attackInfo.range);
                              first = false;
                           } else {
                              Player.skills[col][idx].currentEntry = null;
                           }
                        }
                     }
                  }
               } else {
                  // With no matching attack, every non-null slot entry in every row is cleared.
                  for(level = 0; level < Player.skills.length; ++level) {
                     for(int mm = 0; mm < Player.skills[level].length; ++mm) {
                        if(Player.skills[level][mm].currentEntry != null) {
                           Player.skills[level][mm].currentEntry = null;

                        }
                     }
                  }
               }
            } else if(WorldScene.viewMode == 0 && TileMap.ready) {
               if(inputMode == 2) {
                  if(WorldScene.gameState.posX < 100 || WorldScene.gameState.posX > GameCanvas.map.pixelWidth - 100) {
                     // level is posX rounded down to a multiple of 24 and serves as a fallback:
                     // posX 70 gives 70 / 24 = 2, so level is 48. posX then moves to 0, or to the
                     // left pixel of the last tile column.
                     level = WorldScene.gameState.posX / 24 * 24;
                     if(WorldScene.gameState.posX < 100) {
                        WorldScene.gameState.posX = 0;
                     } else {
                        WorldScene.gameState.posX = GameCanvas.map.pixelWidth - TileMap.tileSize;
                     }

                     WorldScene.gameState.targetX = WorldScene.gameState.posX;
                     WorldScene.gameState.targetY = WorldScene.gameState.posY;
                     WorldScene.gameState.pathPoints = GameCanvas.map.findPath(level / TileMap.tileSize, WorldScene.gameState.posY / TileMap.tileSize, WorldScene.gameState.posX / TileMap.tileSize, WorldScene.gameState.posY / TileMap.tileSize, 20, WorldScene.gameState);
                     WorldScene.gameState.moveMode = 1;
                     Player.atRest = false;
                     // If no path is found, or the path has more than 20 points, the player is put
                     // back at the rounded position.
                     if(WorldScene.gameState.pathPoints == null || WorldScene.gameState.pathPoints.length > 20) {
                        WorldScene.gameState.posX = level;
                        Player.atRest = true;
                     }
                  }
               } else if(inputMode == 1) {
                  WorldScene.spawnBullet((short)32, 0, WorldScene.gameState.posX, WorldScene.gameState.posY, WorldScene.gameState.typeId, WorldScene.gameState.teamId, (byte)WorldScene.gameState.facingDir, WorldScene.gameState);
               }
            }

            Player.atRest = false;
            // enter sets dialog2 to null, so the first setup after an entry creates a new one and
            // later passes reuse it.
            if(GameCanvas.dialog2 == null) {
               GameCanvas.dialog2 = new Dialog2();
            }

            GameCanvas.dialog2.setup(stage, flags);
            TileMap.phase = this.selected;
            GameCanvas.playerInfo.refresh();
            GameHud.notifyTimer = 0;

            // Integer division comes first: a 320-pixel screen gives 80 * 3 = 240, and 322 also
            // gives 240.
            GameCanvas.fadeTimer = GameConfig.screenHeight / 4 * 3;
            // The title width is the terrain name's width plus 20, with a floor of 100. A 60-pixel
            // name gives 80, which is raised to 100.
            GameHud.titleWidth = TextMeasure.stringWidth(TileMap.stringAt(GameCanvas.map.terrain)) + 20;
            if(GameHud.titleWidth < 100) {
               GameHud.titleWidth = 100;
            }

            if (TileMap.extraGrid != null && WorldScene.viewMode == 0) {
               // Each extraGrid row holds terrain, extraCount and three onRoute arguments. Only
               // the first row that matches both the map's terrain and its extraCount is applied.
               for(col = 0; col < TileMap.extraGrid.length; ++col) {
                  if(TileMap.extraGrid[col][0] == GameCanvas.map.terrain && TileMap.extraGrid[col][1] == GameCanvas.map.extraCount) {
                     WorldScene.gameState.onRoute((byte)TileMap.extraGrid[col][2], (int)TileMap.extraGrid[col][3], (int)TileMap.extraGrid[col][4]);
                     break;
                  }
               }
            }
            ServerPacketSender.getInstance().sendStorageQuery();

            // The waypoint list is created once; the tutorial hint runs only when it is created
            // and menuState is not negative.
            if (WorldScene.waypoints == null) {
               WorldScene.waypoints = new ObjectList();
               if (WorldScene.menuState >= 0) {
                  TutorialHint.handleSelect(false);
               }
            }

            if (GameCanvas.map.terrain == 1 && WorldScene.menuState == 14) {
               WorldScene.addWaypoint(14, 0);
            }

            TileMap.labels = TextWrap.wrap(TileMap.stringAt(GameCanvas.map.terrain), 70);
            ServerPacketSender.getInstance().sendNext();
         }
      } catch (java.lang.Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * These are the load-time defaults. stage and flags are left as they are, and warming up starts
    * pending.
    */
   public static void initStatics() {
      active = false;
      ready = false;
      warmingUp = true;
      inputMode = 0;
      lastSlot = -1;
      toggleCount = 0;
   }

   /**
    * Unlike initStatics, this also zeroes stage and flags, sets lastSlot to 0 and turns warmingUp
    * off, so the next enter turns the warm-up back on.
    */
   public static void clearStatics() {
      active = false;
      ready = false;
      warmingUp = false;
      stage = 0;
      inputMode = 0;
      flags = 0;
      lastSlot = 0;
      toggleCount = 0;
   }

   static {
      // Registers class id 97's neighbour id 96 and applies initStatics when the class loads.
      Static.regClass(96);
      initStatics();
   }
}
