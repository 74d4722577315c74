/*
 * A world character that is moved, drawn and clicked. The constructor sets its size and speed from
 * the path mode and makes the spawn point its home. update() animates it through the combat path
 * when canAttack holds, otherwise by frame, facing and jump; it also runs queued ChaseAi steps,
 * sends the home position back when it is out of view, and moves it by the tile walk flag.
 * update(Canvas2) picks the name colour and draws the body by state. prepare, onTalk and setAction
 * route player input to talk, menu or attack.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.GameImage;

public final class Npc extends Enemy4
{
    public int waypoint;
    public int imageId;
    public int drawTransform;
  /**
   * kind also selects the interaction: 2 (an NPC) opens the talk menu in prepare().
   */
  public Npc(short typeId, byte timer, String displayName, int posX, int posY)
  {
    new ActorList();
    this.height = 52;

    // Path mode 4 gives a wider box of 100 and a slower speed of 4 by 3.
    if (TileMap.pathMode == 4)
    {
      setSpeed(4, 3);
      this.halfWidth = 100;
    }
    else
    {
      setSpeed(7, 7);
      this.halfWidth = 26;
    }

    this.kind = timer;
    this.displayName = displayName;
    this.typeId = typeId;
    this.posX = posX;
    this.posY = posY;
    this.targetX = posX;
    this.targetY = posY;
    this.homeX = posX;
    this.homeY = posY;
    this.waypoint = 0;
    // Starts at a random idle frame, so characters spawned together are out of phase.
    this.frameIndex = MathUtil.randomBelow(idleFrames.length);
    this.state = 0;
    this.debugColor = 5;
    measureName();
  }

  public final void setDirection(byte animSet)
  {
    // A zero width makes the next draw measure the new sheet. Sets 3 and 5 to 12, and any unknown
    // value, use animSetType3 with 5 frames.
    this.halfWidth = 0;
    switch (animSet)
    {
    case 0:
      this.sheetFrames = 5;
      this.animations = AnimatedEntity.animSetType0;
      break;
    case 1:
      this.sheetFrames = 7;
      this.animations = AnimatedEntity.animSetType1;
      break;
    case 2:
      this.sheetFrames = 8;
      this.animations = AnimatedEntity.animSetType2;
      break;
    case 4:
      this.sheetFrames = 7;
      this.animations = AnimatedEntity.animSetType4;
      break;
    // Set 13 borrows Follower's table, so it must not be used after Follower.clears() until it is
    // rebuilt.
    case 13:
      this.sheetFrames = 9;
      this.animations = Follower.animFrames;
      break;
    case 3:
    case 5:
    case 6:
    case 7:
    case 8:
    case 9:
    case 10:
    case 11:
    case 12:
    default:
      this.sheetFrames = 5;
      this.animations = AnimatedEntity.animSetType3;
    }
  }

  public final void update(Canvas2 canvas)
  {
    // Without leavesTracks nothing is drawn, not even the name.
    if (!this.leavesTracks)
      return;
    byte i = this.debugColor;

    Notice notice;
    if (Player.markedNames.size() > 0)
    {
      for (int j = 0; j < Player.markedNames.size(); j++)
      {
        // A name listed in Player.markedNames turns the label colour to 4.
        if ((notice = (Notice)Player.markedNames.get(j)).name.compareTo(this.displayName) == 0)
        {
          i = 4;
          break;
        }
      }

    }

    // The party check runs after the marked-name check, so party colour 6 wins when both match.
    if (Player.partyMembers.length > 0)
    {
      for (int j = 0; j < Player.partyMembers.length; j++)
      {
        if (this.typeId == Player.partyMembers[j])
          i = 6;
      }
    }

    if (canAttack())
    {
      if (this.state == 4)
      {
        // Before the knockback ends, the body is drawn at the knock position raised by knockZ.
        if (!this.knockbackDone)
        {
          canvas.drawImage(Character.shadow, this.knockX + 1, this.knockY, 3);
          drawBody(canvas, this.knockX, this.knockY - this.knockZ);
        }
        else
        {
          if (TileMap.pathMode != 4)
          {
            drawShadow(canvas, this.posX);
          }

          // The carry frame advances every fifth tick: with frameIndex 12 and 2 frames, 12/5 = 2
          // and 2 % 2 = 0 gives row 0.
          canvas.drawRegion(PanelSkin.carrySprite.image, 0, this.frameIndex / 5 % PanelSkin.carrySprite.frameCount * PanelSkin.carrySprite.frameHeight, PanelSkin.carrySprite.frameWidth, PanelSkin.carrySprite.frameHeight - 2 + this.mountHeight / 10, 0, this.posX - 4, this.posY - this.jumpHeight, 36);
        }
      }
      else draw(canvas);
    }
    else if (this.state != 4)
    {
      if (this.animations != null)
      {
        GridRef gridRef = Sprites.load((short)this.imageId, Sprites.items, (short)1000);
        int row = this.state;

        // While riding, in path mode 4 or on a boat, the walking state uses the idle row 0.
        if (((TileMap.pathMode == 4) || (this.onBoat != 0)) && (this.mount != null) && (this.state == 1))
          row = 0;

        if (row > this.animations.length - 1)
          row = 0;

        if (this.frameIndex > this.animations[row].length - 1)
          this.frameIndex = 0;

        // Image id 999 is drawn without a shadow.
        if (this.imageId != 999)
          canvas.drawImage(PanelSkin.shadowImage, this.posX, this.posY - 3, 3);

        if (gridRef.definition != null)
        {
          // The frame size is measured whenever either size is not positive, including after
          // setDirection.
          if ((this.halfWidth <= 0) || (this.height <= 0))
          {
            this.height = GameImage.heightOf(gridRef.definition.image) / this.sheetFrames;
            this.halfWidth = GameImage.widthOf(gridRef.definition.image);
          }

          int drawY = this.posY - this.jumpHeight;

          // while an aura of the same type is attached, it draws in place of the sprite
          if ((TileMap.pathMode != 4) && (this.onBoat == 0) || (this.mount == null) || (this.mount.typeId != this.typeId))
          {
            canvas.drawRegion(gridRef.definition, 0, this.animations[row][this.frameIndex] * this.height, this.halfWidth, this.height, this.drawTransform, this.posX, drawY, 33);
          }
          else
          {
            this.mount.renderEffects(canvas);
            this.mount.renderParts(canvas);
            this.mount.renderIcon(canvas);
            this.mount.renderOverlay(canvas);
          }
        }
      }
    }

    // The name is drawn on every path that passes the leavesTracks check, including state 4.
    drawName(canvas, i, 0);
  }

  public final void update()
  {
    // In state 4 only the attack animation can advance; think, movement and the home check are
    // skipped.
    if (this.state == 4)
    {
      if (canAttack())
      {
        updateAnimation();
      }
    }
    else
    {
      if (this.onBoat != 0)
      {
        updateState();

        if (this.state != 5)
          stepTowardTarget();
      }

      think();

      if (TileMap.pathMode == 3)
      {
        walkHorizontal();
      }

      // Every 20th frame, once more than 10 whole seconds have passed since lastHitTime, typeId is
      // sent. Integer division means 10999 ms gives 10 and does not send, while 11000 ms gives 11
      // and does.
      if ((!this.leavesTracks) && (GameState.frameCounter % 20 == 0) && ((GameState.lastFrameTime - this.lastHitTime) / 1000L > 10L))
      {
        this.lastHitTime = GameState.lastFrameTime;
        PacketSender.getInstance().sendItemId(this.typeId);
      }

      if (canAttack())
      {
        updateAnimation();
      }
      else
      {
        advanceFrame();
        updateFacing();

        if (this.state != 2)
          updateJump();
      }

      // Only one ChaseAi runs at a time. The next queued one is taken only after the current one
      // is cleared, and the character halts first.
      if ((this.chaseAi == null) && (this.statusList.size() > 0))
      {
        this.chaseAi = ((ChaseAi)this.statusList.get(0));
        halt();
        this.statusList.remove(0);
      }

      if (this.chaseAi != null)
      {
        if (this.chaseAi.done)
          this.chaseAi = null;
        else if ((MathUtil.abs(this.posX - this.targetX) < this.speed) && (MathUtil.abs(this.posY - this.targetY) < this.speed))
        {
          this.chaseAi.pursue();
        }

      }

      // When the character, its destination and its home are all out of view, it jumps home and
      // stops.
      if ((!isVisible(this)) && (!Character.isOnScreen(this.targetX, this.targetY, this.halfWidth, this.height)) && (!Character.isOnScreen(this.homeX, this.homeY, this.halfWidth, this.height)))
      {
        this.targetX = this.homeX;
        this.targetY = this.homeY;
        this.posX = this.targetX;
        this.posY = this.targetY;
        this.velocityX = 0;
        this.velocityY = 0;

        if (this.state != 4)
        {
          this.state = 0;
        }
        return;
      }

      if ((this.onBoat == 0) && (this.state != 2))
      {
        updateMovement();
        // The walk flag is read at the next position, posX + velocityX and posY + velocityY.
        onTurn(GameState.tileMap.getWalkFlag(this.posX + this.velocityX, this.posY + this.velocityY));
      }
    }
    // The base update runs on every path except the early return after the home reset.
    super.update();
  }

  public final void prepare()
  {
    // kind 2 marks an NPC, which opens its talk menu (D's copy); players act by combatMode, 0 opening
    // the player menu, and unknown types do nothing.
    if (this.kind == 2)
    {
      showTalkMenu();
    } else {
      if (this.combatMode == 0)
      {
        showPlayerMenu();
        return;
      }

      // combatMode 1 and 2 make the character say a fixed line; other values do nothing.
      if (this.combatMode == 1)
        say(Strings.speechForType1, true);
      else if (this.combatMode == 2)
        say(Strings.speechForType2, true);
    }
  }

  /**
   * pointerClicked is cleared in both branches, so the same click is not handled again.
   */
  public final void onTalk() {
    if (BattleScene.hero.canAttack(this))
    {
      GameState.pointerClicked = false;
      BattleScene.hero.useFirstSkill();
    } else {
      GameState.pointerClicked = false;
    }
  }

  public final void setAction(int key)
  {
    // When the hero can attack and the current tile is not walkable, the key goes to a skill slot.
    // Otherwise only key 2 acts, as talk.
    if ((BattleScene.hero.canAttack(this)) && (!GameState.tileMap.isCurrentWalkable()))
    {
      BattleScene.hero.useSlot(key);
    }
    else if (key == 2) {
      prepare();
    }
  }
}
