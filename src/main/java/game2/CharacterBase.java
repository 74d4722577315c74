/*
 * Extends Creature2 with per-frame movement and scripted routes. stepMovement slides the unit
 * around blocked tiles and pushes it out of a blocked tile it stands on, but only while no route
 * is active. onRoute starts route 1 to 4, storing an anchor in experience and mastery. onAction
 * then advances that route each frame through a short jump (actionState 5, timed by frameTick) and
 * increments stateTimer, which releaseTimeout reads to cut overlong routes. moveTowardX picks
 * random targets or periodically fires a special at a nearby unit via onReceive.
 */
package game2;

import com.dorverio.onepiece4.ObjectList;

public class CharacterBase extends Creature2 {
  public int health;
  /**
   * Counts onAction calls since the last onRoute; releaseTimeout gives up after 120.
   */
  private int stateTimer;
  public int maxHealth2;
  /**
   * Frames counted by moveTowardX toward its next special; reset once it passes 80.
   */
  private int idleTicks4;
  public int shotCount = 0;
  /**
   * Cursor into specialIds, advanced after each special fired and wrapped back to 0 at the end.
   */
  private int spawnIndex;
  public int kills = 0;
  public ObjectList moveQueue = new ObjectList();
  public ObjectList pendingOrders = new ObjectList();

  /**
   * Aims movement at the route anchor stored in experience and mastery.
   */
  public void snapToSpawn() {
    this.targetX = this.experience;
    this.targetY = this.mastery;
  }

  public void onLongIdle() {
    this.fallen = true;
  }

  /**
   * Offsets the target from the anchor per route: with anchor (200, 100), route 1 targets (176,
   * 124) and route 3 targets (176, 52); other routes leave the target unchanged.
   */
  public void placeDestination() {
    if (this.busyFlag == 1) {
      this.targetX = this.experience - 24;
      this.targetY = this.mastery + 24;
    } else if (this.busyFlag == 3) {
      this.targetX = this.experience - 24;
      this.targetY = this.mastery - 48;
    }
  }

  public void setTarget(int x, int y) {
    this.targetX = x;
    this.targetY = y;
  }

  /**
   * Halts in place by making the target the current position; actionState 2, set by onSend, and 4
   * are kept rather than reset to 0.
   */
  public void stopMoving() {
    this.velY = 0;
    this.velX = 0;
    this.targetX = this.posX;
    this.targetY = this.posY;
    if (this.actionState != 2 && this.actionState != 4) {
      this.actionState = 0;
    }

  }

  /**
   * Does nothing while a route is active, since onAction then drives the motion. Tile 1 blocks,
   * while tiles 0 and 2 count as walkable in every check below.
   */
  public final void stepMovement(boolean flag) {
    if (busyFlag != 0) {
      return;
    }
    int tileAhead;
    if ((tileAhead = GameCanvas.map.getTile(posX + velX, posY + velY)) == 1) {
      // Blocked ahead: try to slide sideways around the obstacle
      Creature2 self = this;
      int cell = GameCanvas.map.getCellIndex(self.posX + self.velX, self.posY + self.velY);
      // Vertical move blocked: slide left, or failing that right, only if both the diagonal cell
      // and the side cell are walkable; the column test stops a slide from wrapping past the map
      // edge. If neither works, vertical motion stops.
      if (self.velY != 0) {
        if (cell % GameCanvas.map.columns > 0 && (GameCanvas.map.getTile(self.posX + self.velX - TileMap.tileSize, self.posY + self.velY) == 0 || GameCanvas.map.getTile(self.posX + self.velX - TileMap.tileSize, self.posY + self.velY) == 2) && (GameCanvas.map.getTile(self.posX + self.velX - TileMap.tileSize, self.posY) == 0 || GameCanvas.map.getTile(self.posX + self.velX - TileMap.tileSize, self.posY) == 2)) {
          self.velX = -self.maxSpeedX;
          self.moveDir = 0;
          self.velY = 0;
        } else if (cell % GameCanvas.map.columns < GameCanvas.map.columns - 1 && (GameCanvas.map.getTile(self.posX + self.velX + TileMap.tileSize, self.posY + self.velY) == 0 || GameCanvas.map.getTile(self.posX + self.velX + TileMap.tileSize, self.posY + self.velY) == 2) && (GameCanvas.map.getTile(self.posX + self.velX + TileMap.tileSize, self.posY) == 0 || GameCanvas.map.getTile(self.posX + self.velX + TileMap.tileSize, self.posY) == 2)) {
          self.velX = self.maxSpeedX;
          self.moveDir = 2;
          self.velY = 0;
        } else {
          self.velY = 0;
        }
      } else if (self.velX != 0) {
        if ((GameCanvas.map.getTile(self.posX + self.velX, self.posY + self.velY - TileMap.tileSize) == 0 || GameCanvas.map.getTile(self.posX + self.velX, self.posY + self.velY - TileMap.tileSize) == 2) && (GameCanvas.map.getTile(self.posX, self.posY + self.velY - TileMap.tileSize) == 0 || GameCanvas.map.getTile(self.posX, self.posY + self.velY - TileMap.tileSize) == 2)) {
          self.velY = -self.maxSpeedX;
          self.moveDir = 1;
        } else if ((GameCanvas.map.getTile(self.posX + self.velX, self.posY + self.velY + TileMap.tileSize) == 0 || GameCanvas.map.getTile(self.posX + self.velX, self.posY + self.velY + TileMap.tileSize) == 2) && (GameCanvas.map.getTile(self.posX, self.posY + self.velY + TileMap.tileSize) == 0 || GameCanvas.map.getTile(self.posX, self.posY + self.velY + TileMap.tileSize) == 2)) {
          self.velY = self.maxSpeedX;
          self.moveDir = 3;
        }

        self.velX = 0;
      }

      // No slide was possible, so fall back to state 0 unless in state 4.
      if (self.velX == 0 && self.velY == 0 && self.actionState != 4) {
        self.actionState = 0;
      }
    } else if (TileMap.mode == 4) {
      // 停下
      Creature2 self = this;
      // Only a unit whose pet shares its typeId is checked. Other such units in view get their
      // popup reset, and this unit stops on the first one whose pet box overlaps its own while it
      // is moving toward that unit.
      if (self.pet != null) {
        if (self.typeId == self.pet.typeId) {
          self.pet.showPopup(self.velX, self.velY);

          for (int i = 0; i < WorldScene.units.size(); ++i) {
            Creature2 other;
            if ((other = (Creature2) WorldScene.units.get(i)) != self && other.pet != null && other.typeId == other.pet.typeId && Creature2.isInView(other.posX, other.posY, 50, 50)) {
              other.pet.showPopup(0, 0);
              // Example: velX > 0 with posX < other.posX means moving right toward the other unit.
              // The downward case uses <= where the others use strict comparisons.
              if (MathUtil.rectsOverlap(self.pet, other.pet) && (self.velX > 0 && self.posX < other.posX || self.velX < 0 && self.posX > other.posX || self.velY > 0 && self.posY <= other.posY || self.velY < 0 && self.posY > other.posY)) {
                if (self.actionState != 4) {
                  self.actionState = 0;
                }

                self.velX = 0;
                self.velY = 0;
                break;
              }
            }
          }
        }
      }
    }
    int standTile;
    // Stationary on a tile isUnitDirection accepts: probe outward for a walkable tile and move
    // there.
    if (velX == 0 && velY == 0 && TileMap.isUnitDirection(standTile = GameCanvas.map.getTile(posX, posY))) {
      // Standing on a blocked tile: search outward in widening rings for a free one
      int radius = 24;
      // Positions are scaled by 1000 so the cos/sin products can be divided back down to whole
      // tiles.
      int baseX = posX * 1000;
      int baseY = posY * 1000;
      int angle = 0;

      int found;
      do {
        found = 0;
        int x = baseX + MathUtil.cos(angle) * radius;
        int y = baseY + MathUtil.sin(angle) * radius;
        int tile;
        if (x >= 0 && y >= 0 && ((tile = GameCanvas.map.getTile(x / 1000, y / 1000)) == 0 || tile == 2)) {
          posX = x / 1000;
          posY = y / 1000;
          stopMoving();
          found = 1;
        }

        // Angles 0, 44, …, 352 give nine probes per ring before the radius grows by 24. The loop
        // runs until some probe lands on a walkable tile; probes at negative coordinates are
        // skipped.
        angle += 44;
        if (angle >= 360) {
          angle = 0;
          radius += 24;
        }
      } while (found == 0);

    }
  }

  public void moveTowardX() {
    // Every 75 frames (staggered by randomSeed), with a 1-in-3 chance, a unit that has an equipBag
    // and is not attacking takes a random stepTable target. Because this is an else-if, idleTicks4
    // only advances on frames where this branch is not taken.
    if ((GameCanvas.frameCounter + this.randomSeed) % 75 == 0 && MathUtil.randomBelow(3) == 0 && this.actionState != 2 && this.equipBag != null) {
      int index = MathUtil.randomBelow(Creature2.stepTable.length);
      this.targetX = Creature2.stepTable[index][0];
      this.targetY = Creature2.stepTable[index][1];
    } else if (++this.idleTicks4 > 80 && this.specialIds != null) {
      // Stops in place, then fires the next special at the first team-1 unit within sightRange; if
      // none is near, the counter still resets.
      this.idleTicks4 = 0;
      this.targetX = this.posX;
      this.targetY = this.posY;
      ObjectList targets = new ObjectList();

      for (int i = 0; i < WorldScene.units.size(); ++i) {
        Creature2 unit;
        if (Creature2.distanceBetween(this.posX, this.posY, (unit = (Creature2) WorldScene.units.get(i)).posX, unit.posY) < Player.sightRange && 1 == unit.teamId) {
          SpawnEntry entry;
          (entry = new SpawnEntry(unit.typeId, unit.teamId)).setStats(unit.maxHp / 10, unit.hp - unit.maxHp / 10);
          targets.add(entry);

          onReceive(new AttackInfo((short) -1, this.specialIds[this.spawnIndex]), targets);

          // Advances only when a target was found, so a special is not skipped for lack of
          // targets.
          ++this.spawnIndex;
          if (this.spawnIndex >= this.specialIds.length) {
            this.spawnIndex = 0;
          }
          break;
        }
      }

    }
  }

  public final void onSend(AttackInfo attack, ObjectList targets) {
    // Starts the attack animation and enters state 2, which stopMoving keeps and moveTowardX
    // checks.
    this.animator = new AttackAnimator(attack, this, targets);
    this.clearMotion();
    this.actionState = 2;
  }

  public void onReceive(AttackInfo attack, ObjectList targets) {
    if (this.equipBag != null) {
      this.equipBag.reset();
    }

    // Queues the incoming attack as a MoveController effect, after resetting equipBag if present.
    this.effects.add(new MoveController(this, targets, attack));
  }

  /**
   * Advances the active route one frame. lookDir 0 is the approach and jump phase, and lookDir 1
   * follows the landing. Jump height runs 5, 10, 12, 12 for frameTick 0 to 3, then falls by 5 each
   * tick.
   */
  public final void onAction() {
    CharacterBase self;
    if (this.busyFlag == 1) {
      if ((self = this).lookDir == 0) {
        if (self.actionState == 5) {
          if (self.frameTick < 2) {
            self.jumpHeight = 5 * (self.frameTick + 1);
          } else if (self.frameTick == 2 || self.frameTick == 3) {
            self.jumpHeight = 12;
          } else if (self.frameTick > 3) {
            self.jumpHeight = 12 - 5 * (self.frameTick - 3);
          }

          // Landing: snap exactly onto the anchor, shrink the hit box to 3 by 3, and take over the
          // first scene Fighter with the same typeId as pet. If none exists, the unit falls.
          if (self.frameTick == 6) {
            self.posX = self.experience;
            self.posY = self.mastery;
            self.targetX = self.posX;
            self.targetY = self.posY;
            self.jumpHeight = 0;
            self.actionState = 0;
            self.velX = 0;
            self.velY = 0;
            self.lookDir = 1;
            self.setHitBox(3, 3);

            Fighter fighter;
            for (int i = 0; i < WorldScene.objects.size(); ++i) {
              if ((fighter = (Fighter) WorldScene.objects.get(i)).typeId == self.typeId) {
                fighter.active = false;
                self.pet = fighter;
                break;
              }
            }

            if (self.pet == null) {
              self.onLongIdle();
            }
          }

          self.facingDir = 2;
          self.moveDir = 2;
        } else {
          ++self.moveMode;
          // Jumps once within 48 of the anchor, or after 40 frames of waiting, with no path
          // pending. Velocity is a sixth of the gap, e.g. a gap of (60, -30) gives (10, -5);
          // integer truncation is corrected by the snap at frameTick 6.
          if (self.pathPoints == null && (Creature2.distanceBetween(self.posX, self.posY, self.experience, self.mastery) <= 48 || self.moveMode > 40)) {
            self.velX = (self.experience - self.posX) / 6;
            self.velY = (self.mastery - self.posY) / 6;
            self.frameTick = 0;
            self.actionState = 5;
            self.facingDir = 2;
            self.moveDir = 2;
            self.moveMode = 0;
          }
        }
      } else if (self.lookDir == 1) {
        // After landing: at frame 20 head 120 to the right, and at frame 50 fall.
        ++self.moveMode;
        if (self.moveMode == 20) {
          self.setTarget(self.posX + 120, self.posY);
        }

        if (self.moveMode == 50) {
          self.onLongIdle();
        }
      }
    } else if (this.busyFlag == 2) {
      if ((self = this).lookDir == 0) {
        if (self.actionState == 5) {
          // Landing at frameTick 5 restores the 7 by 7 hit box and heads back to the position
          // saved in facing and knockback.
          if (self.frameTick == 5) {
            self.jumpHeight = 0;
            self.actionState = 0;
            self.velX = 0;
            self.velY = 0;
            self.lookDir = 1;
            self.setHitBox(7, 7);
            self.setTarget(self.facing, self.knockback);
          } else if (self.frameTick < 2) {
            self.jumpHeight = 5 * (self.frameTick + 1);
          } else if (self.frameTick == 2 || self.frameTick == 3) {
            self.jumpHeight = 12;
          } else if (self.frameTick > 3) {
            self.jumpHeight = 12 - 5 * (self.frameTick - 3);
          }
        } else if (self.pathPoints == null) {
          ++self.moveMode;
          // Drops down (velY 6) once within 72 of the anchor or after 10 frames, handing the pet
          // back to the scene.
          if (Creature2.distanceBetween(self.posX, self.posY, self.experience, self.mastery) <= 72 || self.moveMode >= 10) {
            self.velX = 0;
            self.velY = 6;
            self.frameTick = 0;
            self.actionState = 5;
            self.facingDir = 2;
            self.moveDir = 2;
            if (self.pet != null) {
              WorldScene.addSprite(self.pet, true);
              self.pet = null;
            }
          }
        }
      } else if (self.lookDir == 1) {
        // Route 2 ends within 48 of the saved return point.
        if (self.pathPoints == null && Creature2.distanceBetween(self.posX, self.posY, self.facing, self.knockback) <= 48) {
          self.busyFlag = 0;
        }
      }
    } else if (this.busyFlag == 3) {
      // Same as route 1, except for a wider 72 trigger range and a descent that only continues
      // while jumpHeight is above 3.
      if ((self = this).lookDir == 0) {
        if (self.actionState == 5) {
          if (self.frameTick < 2) {
            self.jumpHeight = 5 * (self.frameTick + 1);
          } else if (self.frameTick != 2 && self.frameTick != 3) {
            if (self.jumpHeight > 3) {
              self.jumpHeight = 12 - 5 * (self.frameTick - 3);
            }
          } else {
            self.jumpHeight = 12;
          }

          if (self.frameTick == 6) {
            self.posX = self.experience;
            self.posY = self.mastery;
            self.jumpHeight = 0;
            self.actionState = 0;
            self.velX = 0;
            self.velY = 0;
            self.lookDir = 1;
            self.setHitBox(3, 3);

            Fighter fighter;
            for (int i = 0; i < WorldScene.objects.size(); ++i) {
              if ((fighter = (Fighter) WorldScene.objects.get(i)).typeId == self.typeId) {
                fighter.active = false;
                self.pet = fighter;
                break;
              }
            }

            if (self.pet == null) {
              self.onLongIdle();
            }
          }

          self.facingDir = 2;
          self.moveDir = 2;
        } else {
          ++self.moveMode;
          if (self.pathPoints == null && (Creature2.distanceBetween(self.posX, self.posY, self.experience, self.mastery) <= 72 || self.moveMode > 40)) {
            self.velX = (self.experience - self.posX) / 6;
            self.velY = (self.mastery - self.posY) / 6;
            self.frameTick = 0;
            self.actionState = 5;
            self.facingDir = 2;
            self.moveDir = 2;
            self.moveMode = 0;
          }
        }
      } else if (self.lookDir == 1) {
        ++self.moveMode;
        if (self.moveMode == 20) {
          self.setTarget(self.posX + 120, self.posY);
        }

        if (self.moveMode == 50) {
          self.onLongIdle();
        }
      }
    } else if (this.busyFlag == 4) {
      // Same as route 2, except it jumps upward (velY -12) and triggers only within 48, with no
      // frame timeout.
      if ((self = this).lookDir == 0) {
        if (self.actionState == 5) {
          if (self.frameTick < 2) {
            self.jumpHeight = 5 * (self.frameTick + 1);
          } else if (self.frameTick != 2 && self.frameTick != 3) {
            if (self.jumpHeight > 3) {
              self.jumpHeight = 12 - 5 * (self.frameTick - 3);
            }
          } else {
            self.jumpHeight = 12;
          }

          if (self.frameTick == 5) {
            self.jumpHeight = 0;
            self.actionState = 0;
            self.velX = 0;
            self.velY = 0;
            self.lookDir = 1;
            self.setHitBox(7, 7);
            self.setTarget(self.facing, self.knockback);
          }
        } else if (self.pathPoints == null && Creature2.distanceBetween(self.posX, self.posY, self.experience, self.mastery) <= 48) {
          self.velX = 0;
          self.velY = -12;
          self.frameTick = 0;
          self.actionState = 5;
          self.facingDir = 2;
          self.moveDir = 2;
          if (self.pet != null) {
            WorldScene.addSprite(self.pet, true);
            self.pet = null;
          }
        }
      } else if (self.lookDir == 1 && self.pathPoints == null && Creature2.distanceBetween(self.posX, self.posY, self.facing, self.knockback) <= 48) {
        self.busyFlag = 0;
      }
    }

    // Increments on every call, including when no route is active.
    ++this.stateTimer;
  }

  /**
   * Clears the previous route state before setting up the new one. Callers must follow with
   * onAction each frame to advance it.
   */
  public final void onRoute(byte busyFlag, int experience, int mastery) {
    this.busyFlag = busyFlag;
    this.moveMode = 0;
    this.pathPoints = null;
    this.lookDir = 0;
    this.experience = 0;
    this.mastery = 0;
    this.stateTimer = 0;
    if (this.busyFlag == 1) {
      Fighter fighter;
      for (int i = 0; i < WorldScene.objects.size(); ++i) {
        if ((fighter = (Fighter) WorldScene.objects.get(i)).typeId == this.typeId) {
          // The anchor sits offsetX behind the matching Fighter: posX 300 and offsetX 20 give 280
          // when moveDir is 2, and 320 otherwise.
          this.experience = fighter.posX - (fighter.moveDir == 2 ? fighter.offsetX : -fighter.offsetX);
          this.mastery = fighter.posY;
          break;
        }
      }

      // A zero coordinate is read as no Fighter found, so the unit falls and the route is
      // cancelled.
      if (this.experience != 0 && this.mastery != 0) {
        this.placeDestination();
      } else {
        this.onLongIdle();
        this.busyFlag = 0;
      }
    } else {
      // Routes 2 and 4 use the given anchor, save the current position as the return point, and
      // start 80 left of the anchor. A new pet is built from the unit's own parts, and the
      // existing scene Fighter with the same typeId is removed.
      if (this.busyFlag == 2) {
        this.experience = experience;
        this.mastery = mastery;
        this.facing = this.posX;
        this.knockback = this.posY;
        this.posY = this.mastery;
        this.posX = this.experience - 80;
        this.pet = new Fighter(this.typeId, this.posX, this.posY, 0, (byte) this.facingDir);
        this.pet.setParts(this.equipIds, this.statusIcon);
        this.snapToSpawn();

        Fighter fighter;
        for (int i = 0; i < WorldScene.objects.size(); ++i) {
          if ((fighter = (Fighter) WorldScene.objects.get(i)).typeId == this.typeId) {
            WorldScene.objects.remove(fighter);
            break;
          }
        }

        this.setHitBox(3, 3);
        this.bobSpeed = 4;
        return;
      }

      if (this.busyFlag == 3) {
        Fighter fighter;
        for (int i = 0; i < WorldScene.objects.size(); ++i) {
          if ((fighter = (Fighter) WorldScene.objects.get(i)).typeId == this.typeId) {
            this.experience = fighter.posX - (fighter.moveDir == 2 ? fighter.offsetX : -fighter.offsetX);
            this.mastery = fighter.posY;
            break;
          }
        }

        if (this.experience != 0 && this.mastery != 0) {
          this.placeDestination();
        } else {
          this.onLongIdle();
          this.busyFlag = 0;
        }
      } else if (this.busyFlag == 4) {
        this.experience = experience;
        this.mastery = mastery;
        this.facing = this.posX;
        this.knockback = this.posY;
        this.posY = this.mastery;
        this.posX = this.experience - 80;
        this.snapToSpawn();
        this.pet = new Fighter(this.typeId, this.posX, this.posY, 0, (byte) this.facingDir);
        this.pet.setParts(this.equipIds, this.statusIcon);

        Fighter fighter;
        for (int i = 0; i < WorldScene.objects.size(); ++i) {
          if ((fighter = (Fighter) WorldScene.objects.get(i)).typeId == this.typeId) {
            WorldScene.objects.remove(fighter);
            break;
          }
        }

        this.setHitBox(3, 3);
        this.bobSpeed = 4;
        return;
      }
    }

  }

  public final void releaseTimeout() {
    // A route that keeps a pet past 120 timer ticks outside mode 4 is cut short: routes 1 and 3
    // fall, 2 and 4 put the pet back and restore the 7 by 7 hit box.
    if (this.pet != null && TileMap.mode != 4 && this.stateTimer > 120) {
      if (this.busyFlag != 1 && this.busyFlag != 3) {
        if (this.busyFlag == 2 || this.busyFlag == 4) {
          this.setHitBox(7, 7);
          WorldScene.addSprite(this.pet, true);
          this.pet = null;
          this.stateTimer = 0;
        }
      } else {
        this.onLongIdle();
      }

      // Every timeout clears the route so stepMovement resumes. For routes 1 and 3, stateTimer is
      // left as it is.
      this.busyFlag = 0;
    }

  }

  public final Actor getFloatingText() {
    // Offers the quick button only while the map reports open.
    return GameCanvas.map.isOpen() ? WorldScene.quickButton : null;
  }

  /**
   * Releases the table; cinitclone rebuilds it.
   */
  public static void clears() {
    spawnTable = null;
  }

  /**
   * Six groups of three coordinate pairs, filled at class load.
   */
  public static short[][][] spawnTable;

  static {
    Static.regClass(76);
    cinitclone();
  }

  public static void cinitclone() {
    spawnTable = new short[][][]{{{4, 11}, {16, 10}, {24, 10}}, {{9, 9}, {16, 7}, {23, 8}}, {{11, 9}, {20, 8}, {16, 7}}, {{7, 9}, {15, 13}, {24, 10}}, {{11, 11}, {16, 9}, {21, 12}}, {{10, 11}, {17, 10}, {23, 12}}};
  }

}
