/*
 * Builds and runs a vertical sky-column scene over a sea strip: a rising column of animated
 * particles, tiled sea and bubble layers, falling clouds, and a player who flies along fixed
 * waypoints. loadScene sets the geometry, loads images, fills every particle list and places the
 * player and camera; update then advances the particles and spawns new ones each frame, and render
 * draws them back to front around the player and HUD. The player's actionMode drives a small state
 * machine: mode 0 follows the opening route, mode 1 hovers and sends key input, and mode 3 follows
 * the final route that setState installs. All state is static and shared, so loadScene must run
 * before the first update or render.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import app.game.com.dorverio.onepiece.Image;
import com.dorverio.onepiece3.ObjectList;

public final class SkyScene {
  /**
   * Left x of the sky column; loadScene sets it to 140.
   */
  private static int originX;
  /**
   * Sea baseline y; the column top is groundY - skyHeight, which is 580 - 504 = 76 after
   * loadScene.
   */
  private static int groundY;
  /**
   * Column width and height in pixels, set only by loadScene (170 and 504).
   */
  private static int stageWidth;
  private static int skyHeight;
  /**
   * Index into routePath of the waypoint the player is heading for; it can reach routePath.length
   * once the route is finished.
   */
  private static int pathIndex;
  private static int screenHeight;
  private static int screenWidth;
  /**
   * Each list holds Particle objects that update moves or recycles and render draws.
   */
  private static ObjectList skyEffects;
  private static ObjectList seaWaves;
  private static ObjectList birds;
  private static ObjectList gliders;
  private static ObjectList seaTiles;
  private static ObjectList bubbles;
  /**
   * Falling cloud particles drawn with cloudImages; a zero flip draws them in front of the player,
   * any other flip behind.
   */
  private static ObjectList shots;
  /**
   * Drawn with skyAnim4 after the player; loadScene only clears it and the code here never adds to
   * it.
   */
  private static ObjectList overlays;
  /**
   * Three rows of goto images, drawn only while the player's actionMode is 3.
   */
  private static ObjectList platforms;
  private static SpriteImage skyAnim0;
  private static SpriteImage skyAnim1;
  private static SpriteImage skyAnim2;
  private static SpriteImage skyAnim3;
  private static SpriteImage skyAnim4;
  private static SpriteImage seaAnim1;
  private static SpriteImage seaAnim2;
  private static Image[] cloudImages;
  private static Image[] gotoImages;
  /**
   * Frame indices for a seven-tile row: one left cap, five middle tiles and one right cap.
   */
  private static int[] waveFrames;
  private static int[] skyFrames;
  /**
   * Pairs of x and height above the y = screenHeight - 30 line, turned into screen y in routePath.
   */
  private static int[][] routePoints;
  /**
   * Active route in screen coordinates; replaced by the final route when setState(3) runs.
   */
  private static int[][] routePath;
  private static int[][] finalRoutePoints;
  /**
   * Set when the player reaches the first waypoint; stageFinished is set by setState(2) or by the
   * camera reaching the top limit in mode 3.
   */
  public static boolean stageStarted;
  public static boolean stageFinished;
  /**
   * frameCounter counts update calls; difficulty is subtracted from 30 to raise the cloud spawn
   * rate.
   */
  private static int frameCounter;
  private static int difficulty;

  static {
    // Registration runs before the defaults are set.
    Static.regClass(94);
    cinitclone();
  }

  /**
   * Creates the lists and fixed arrays that loadScene fills; loadScene reads cloudImages.length
   * and clears the lists, so after clears this must run again first.
   */
  public static void cinitclone() {
    SkyScene.originX = 140;
    // Provisional; loadScene overwrites it with screenHeight - 120.
    SkyScene.groundY = Canvas2.viewHeight - 100;
    SkyScene.pathIndex = 0;
    SkyScene.skyEffects = new ObjectList();
    SkyScene.seaWaves = new ObjectList();
    SkyScene.birds = new ObjectList();
    SkyScene.gliders = new ObjectList();
    SkyScene.seaTiles = new ObjectList();
    SkyScene.bubbles = new ObjectList();
    SkyScene.shots = new ObjectList();
    SkyScene.overlays = new ObjectList();
    SkyScene.platforms = new ObjectList();
    SkyScene.cloudImages = new Image[3];
    SkyScene.gotoImages = new Image[3];
    SkyScene.waveFrames = new int[]{0, 1, 1, 1, 1, 1, 2};
    SkyScene.skyFrames = new int[]{0, 2, 2, 2, 2, 2, 4};
    SkyScene.routePoints = new int[][]{{180, 90}, {220, 120}, {200, 190}, {244, 270}, {184, 320}};
    SkyScene.finalRoutePoints = new int[][]{{244, 420}, {184, 600}};
    stageStarted = false;
    stageFinished = false;
    frameCounter = 0;
  }

  /**
   * Sets the scene to 480 by 700, loads every sprite sheet, refills the particle lists, converts
   * routePoints into routePath, then puts the player at the start and points it at waypoint 0.
   */
  public static void loadScene() {
    screenHeight = 700;
    screenWidth = 480;
    SkyScene.originX = 140;
    SkyScene.groundY = screenHeight - 120;
    SkyScene.stageWidth = 170;
    SkyScene.skyHeight = 504;
    SkyScene.skyAnim0 = new SpriteImage(Image.createImage("/bg/eff_sky0.png"), 24, 24);
    SkyScene.skyAnim1 = new SpriteImage(Image.createImage("/bg/eff_sky1.png"), 24, 24);
    SkyScene.skyAnim2 = new SpriteImage(Image.createImage("/bg/eff_sky2.png"), 36, 32);
    SkyScene.skyAnim3 = new SpriteImage(Image.createImage("/bg/eff_sky3.png"), 24, 24);
    SkyScene.skyAnim4 = new SpriteImage(Image.createImage("/bg/eff_sky4.png"), 24, 24);
    SkyScene.seaAnim1 = new SpriteImage(Image.createImage("/bg/sea1.png"), 24, 24);
    SkyScene.seaAnim2 = new SpriteImage(Image.createImage("/bg/sea2.png"), 24, 24);
    new SpriteImage(Image.createImage("/bg/redline6.png"), 48, 48);

    int idx;
    for (idx = 0; idx < SkyScene.cloudImages.length; ++idx) {
      SkyScene.cloudImages[idx] = Image.createImage("/bg/cloud" + idx + ".png");
    }

    for (idx = 0; idx < SkyScene.gotoImages.length; ++idx) {
      SkyScene.gotoImages[idx] = Image.createImage("/bg/goto" + idx + ".png");
    }

    SkyScene.skyEffects.clear();

    // effects rising along both side walls of the sky column
    for (idx = 0; idx <= SkyScene.skyHeight / 24; ++idx) {
      // Runs 504 / 24 + 1 = 22 times, so 44 particles: left at x 141 and right at x 309, y from
      // 556 up to 52.
      Particle left;
      (left = new Particle(SkyScene.originX + 1, SkyScene.groundY - 24 - idx * 24)).flip = 2;
      // A random start phase keeps the wall effects out of step with each other.
      left.phase = GameMath.nextInt(SkyScene.skyAnim0.frameCount << 1);
      left.velY = -8;
      SkyScene.skyEffects.add(left);
      Particle right;
      (right = new Particle(SkyScene.originX - 1 + SkyScene.stageWidth, SkyScene.groundY - 24 - idx * 24)).flip = 0;
      right.phase = GameMath.nextInt(SkyScene.skyAnim0.frameCount << 1);
      right.velY = -8;
      SkyScene.skyEffects.add(right);
    }

    SkyScene.seaWaves.clear();

    // Waves after the first are raised by idx * 80 plus a random offset, so they start spread up
    // the column.
    for (idx = 0; idx < Canvas2.viewHeight / 60; ++idx) {
      Particle wave = new Particle(SkyScene.originX + 12, SkyScene.groundY - 15);
      if (idx > 0) {
        wave.posY -= idx * 80 + GameMath.nextInt(40);
      }

      wave.anim = 0;
      wave.velY = -8;
      SkyScene.seaWaves.add(wave);
    }

    SkyScene.birds.clear();

    Particle particle;
    // Birds start at a random height inside the column and at an x up to 24 px past either wall.
    for (idx = 0; idx < Canvas2.viewHeight / 60; ++idx) {
      (particle = new Particle(SkyScene.originX - 24 + GameMath.nextInt(SkyScene.stageWidth + 48), SkyScene.groundY - 15 - GameMath.nextInt(SkyScene.skyHeight))).anim = 0;
      particle.velY = -GameMath.randomInRange(7, 12);
      SkyScene.birds.add(particle);
    }

    SkyScene.gliders.clear();

    for (idx = 0; idx < 12; ++idx) {
      // Splits the spawn x into thirds of (170 + 36) / 3 = 68 px: under 68 from originX drifts
      // right with anim 1, over 136 uses flip 2 with a nextNonZero speed, the middle drifts left
      // with anim 0.
      if ((particle = new Particle(SkyScene.originX - 24 + GameMath.nextInt(SkyScene.stageWidth + 48), SkyScene.groundY + 40)).posX - SkyScene.originX < (SkyScene.stageWidth + 36) / 3) {
        particle.anim = 1;
        particle.flip = 0;
        particle.velX = 2;
      } else if (particle.posX - SkyScene.originX > (SkyScene.stageWidth + 36) / 3 << 1) {
        particle.anim = 1;
        particle.flip = 2;
        particle.velX = GameMath.nextNonZero(2);
      } else {
        particle.anim = 0;
        particle.flip = 0;
        particle.velX = -2;
      }

      particle.velY = -7;
      SkyScene.gliders.add(particle);
    }

    SkyScene.seaTiles.clear();

    // Sea tiles start at x (140 / 24 - 2) * 24 = 72, and rows sit at y 576 and 600.
    for (idx = 0; idx < SkyScene.stageWidth / TileMap.tileSize + 5; ++idx) {
      (particle = new Particle((SkyScene.originX / 24 - 2) * 24 + idx * 24, SkyScene.groundY / 24 * 24)).anim = GameMath.nextInt(SkyScene.seaAnim1.frameCount + 1 << 1);
      particle.flip = GameMath.nextInt(5) == 0 ? 0 : 2;
      SkyScene.seaTiles.add(particle);
      (particle = new Particle((SkyScene.originX / 24 - 2) * 24 + idx * 24, (SkyScene.groundY / 24 + 1) * 24)).anim = GameMath.nextInt(SkyScene.seaAnim1.frameCount + 1 << 1);
      particle.flip = GameMath.nextInt(5) == 0 ? 0 : 2;
      SkyScene.seaTiles.add(particle);
      // The third row at y 624 skips the first and last columns; the row above at y 552 is added
      // only near the edges.
      if (idx != 0 && idx != SkyScene.stageWidth / TileMap.tileSize + 4) {
        (particle = new Particle((SkyScene.originX / 24 - 2) * 24 + idx * 24, (SkyScene.groundY / 24 + 2) * 24)).anim = GameMath.nextInt(SkyScene.seaAnim1.frameCount + 1 << 1);
        particle.flip = GameMath.nextInt(5) == 0 ? 0 : 2;
        SkyScene.seaTiles.add(particle);
        if (idx <= 2 || idx >= SkyScene.stageWidth / TileMap.tileSize) {
          (particle = new Particle((SkyScene.originX / 24 - 2) * 24 + idx * 24, (SkyScene.groundY / 24 - 1) * 24)).anim = GameMath.nextInt(SkyScene.seaAnim1.frameCount + 1 << 1);
          particle.flip = GameMath.nextInt(5) == 0 ? 0 : 2;
          SkyScene.seaTiles.add(particle);
        }
      }
    }

    SkyScene.bubbles.clear();

    // Covers the full screen width and the bottom 160 px, from y 540 down, with randomly phased
    // bubbles.
    for (idx = 0; idx <= SkyScene.screenWidth / TileMap.tileSize; ++idx) {
      for (int row = 0; row <= 160 / TileMap.tileSize; ++row) {
        (particle = new Particle(idx * TileMap.tileSize, SkyScene.screenHeight - 160 + row * TileMap.tileSize)).anim = GameMath.nextInt(14);
        particle.variant = GameMath.nextInt(6);
        particle.flip = GameMath.nextInt(5);
        particle.velX = 0;
        particle.velY = 0;
        SkyScene.bubbles.add(particle);
      }
    }

    SkyScene.shots.clear();
    SkyScene.overlays.clear();
    SkyScene.routePath = IntArrays.newMatrix(SkyScene.routePoints.length, 2);

    for (idx = 0; idx < SkyScene.routePoints.length; ++idx) {
      SkyScene.routePath[idx] = new int[2];
      SkyScene.routePath[idx][0] = SkyScene.routePoints[idx][0];
      // Worked example: {180, 90} becomes (180, 700 - 30 - 90) = (180, 580).
      SkyScene.routePath[idx][1] = SkyScene.screenHeight - 30 - SkyScene.routePoints[idx][1];
    }

    // Platform rows land at y 100 (anim 0), 89 (anim 1) and 80 (anim 2), each at its own x
    // spacing.
    for (idx = 0; idx <= 10; ++idx) {
      (particle = new Particle(idx * 45, SkyScene.screenHeight - 30 - 550 - 20)).anim = 0;
      SkyScene.platforms.add(particle);
    }

    for (idx = 0; idx <= 5; ++idx) {
      (particle = new Particle(idx * 86, SkyScene.screenHeight - 30 - 550 - 6 - 25)).anim = 1;
      SkyScene.platforms.add(particle);
    }

    for (idx = 0; idx <= 6; ++idx) {
      (particle = new Particle(idx * 70, SkyScene.screenHeight - 30 - 550 - 20 - 20)).anim = 2;
      SkyScene.platforms.add(particle);
    }

    GameCanvas.activeMenu.selection = null;
    BattleScene.player.setPose(2, 2);
    BattleScene.player.posX = 50;
    BattleScene.player.posY = SkyScene.screenHeight - 30;
    BattleScene.player.moveDir = 2;
    BattleScene.player.facing = 2;
    // The mount is a new Fighter at the player's position using the player's sprites.
    BattleScene.player.mount = new Fighter(BattleScene.player.currentSprite, BattleScene.player.posX, BattleScene.player.posY, 0, (byte) BattleScene.player.facing);
    BattleScene.player.mount.setSprites(BattleScene.player.sprites, BattleScene.player.spriteMode);
    // pathIndex still holds its value from before, so the player aims at routePath[pathIndex]
    // before pathIndex is reset at the end.
    BattleScene.player.targetX = SkyScene.routePath[SkyScene.pathIndex][0];
    BattleScene.player.targetY = SkyScene.routePath[SkyScene.pathIndex][1];
    BattleScene.player.targetActive = true;
    Scene.camera.x = 0;
    Scene.camera.y = 0;
    // The first two arguments are the scene size less the view size.
    Scene.camera.setBounds(SkyScene.screenWidth - Canvas2.viewWidth, SkyScene.screenHeight - Canvas2.viewHeight, BattleScene.player.posX - Canvas2.centerX, BattleScene.player.posY - Canvas2.centerY);
    stageStarted = false;
    stageFinished = false;
    frameCounter = 0;
    difficulty = 0;
    // Resetting here keeps the opening route starting at waypoint 0 for update.
    SkyScene.pathIndex = 0;
    ScrollStage.timerDeadline = 0;
    ScrollStage.startTime = 0L;
  }

  /**
   * Draws in layers: sea backdrop, bubbles, sea tiles, back clouds, low platforms, column fill,
   * column effects, player, overlays, front clouds, upper platforms, then HUD, timer and slots.
   */
  public static void render(Canvas2 canvas) {
    canvas.setColor(-12410121);
    // Fills the bottom 200 px, y 500 to 700, under the sea layers.
    canvas.fillRect(0, SkyScene.screenHeight - 200, SkyScene.screenWidth, 200);
    if (GameCanvas.overlay != null) {
      GameCanvas.overlay.paint(canvas);
    }

    int idx;
    Particle particle;
    for (idx = 0; idx < SkyScene.bubbles.size(); ++idx) {
      // A bubble shows only while anim / 2 is under 7; past that it waits for update to restart
      // it.
      if ((particle = (Particle) SkyScene.bubbles.get(idx)).anim / 2 < 7) {
        if (particle.variant == 0) {
          SkyScene.seaAnim1.draw(particle.anim / 2, particle.posX, particle.posY, particle.flip == 0 ? 2 : 0, 0, canvas);
        } else {
          // Other variants use seaAnim2 offset by 3 frames, wrapped by its frame count.
          SkyScene.seaAnim2.draw((3 + particle.anim / 2) % SkyScene.seaAnim2.frameCount, particle.posX, particle.posY, particle.flip == 0 ? 2 : 0, 0, canvas);
        }
      }
    }

    for (idx = 0; idx < SkyScene.seaTiles.size(); ++idx) {
      if ((particle = (Particle) SkyScene.seaTiles.get(idx)).anim / 2 < SkyScene.seaAnim1.frameCount) {
        SkyScene.seaAnim1.draw(particle.anim / 2, particle.posX, particle.posY, particle.flip, 0, canvas);
      }
    }

    // clouds behind the player
    for (idx = 0; idx < SkyScene.shots.size(); ++idx) {
      if ((particle = (Particle) SkyScene.shots.get(idx)).flip != 0) {
        canvas.drawImage(SkyScene.cloudImages[particle.anim], particle.posX, particle.posY, 3);
      }
    }

    if (BattleScene.player.actionMode == 3) {
      canvas.setColor(-2492417);
      // Band from y 60 to 100 behind the anim 0 platforms.
      canvas.fillRect(Scene.camera.x, SkyScene.screenHeight - 30 - 550 - 60, Canvas2.viewWidth, 40);

      for (idx = 0; idx < SkyScene.platforms.size(); ++idx) {
        if ((particle = (Particle) SkyScene.platforms.get(idx)).anim == 0 && (particle.posX + 25 > Scene.camera.x || particle.posX - 25 < Scene.camera.x + Canvas2.viewWidth)) {
          canvas.drawImage(SkyScene.gotoImages[0], particle.posX, particle.posY, 0);
        }
      }
    }

    canvas.setColor(-11221251);
    // Fills x 143 to 307 and y 76 to 556, ending where the bottom tile row at groundY - 24 starts.
    canvas.fillRect(SkyScene.originX + 3, SkyScene.groundY - SkyScene.skyHeight, SkyScene.stageWidth - 6, SkyScene.skyHeight - 24);

    for (idx = 0; idx < 7; ++idx) {
      // Adding frameCounter / 2 % 2 swaps frames every two ticks: the left cap uses 0 and 1,
      // middle tiles 2 and 3, the right cap 4 and 5.
      SkyScene.skyAnim3.draw(SkyScene.skyFrames[idx] + GameCanvas.frameCounter / 2 % 2, SkyScene.originX + 1 + idx * 24, SkyScene.groundY - 24, 0, 0, canvas);
    }

    for (idx = 0; idx < SkyScene.skyEffects.size(); ++idx) {
      particle = (Particle) SkyScene.skyEffects.get(idx);
      SkyScene.skyAnim0.draw(particle.phase / 2 % SkyScene.skyAnim0.frameCount, particle.posX, particle.posY, particle.flip, 3, canvas);
    }

    for (idx = 0; idx < SkyScene.seaWaves.size(); ++idx) {
      particle = (Particle) SkyScene.seaWaves.get(idx);

      for (int column = 0; column < 7; ++column) {
        // Each wave is seven tiles wide, matching the sky row below.
        SkyScene.skyAnim1.draw(SkyScene.waveFrames[column], particle.posX + column * 24, particle.posY, 0, 3, canvas);
      }
    }

    for (idx = 0; idx < SkyScene.birds.size(); ++idx) {
      particle = (Particle) SkyScene.birds.get(idx);
      SkyScene.skyAnim2.draw(particle.phase / 2 % SkyScene.skyAnim2.frameCount, particle.posX, particle.posY, 0, 3, canvas);
    }

    for (idx = 0; idx < SkyScene.gliders.size(); ++idx) {
      particle = (Particle) SkyScene.gliders.get(idx);
      // anim picks a block of four frames and variant, set by update from phase, picks the wing
      // frame in it.
      SkyScene.skyAnim4.draw((particle.anim << 2) + particle.variant, particle.posX, particle.posY, particle.flip, 3, canvas);
    }

    // Layers drawn after this call appear over the player.
    BattleScene.player.renderWorld(canvas);

    for (idx = 0; idx < SkyScene.overlays.size(); ++idx) {
      particle = (Particle) SkyScene.overlays.get(idx);
      SkyScene.skyAnim4.draw((particle.anim << 2) + particle.variant, particle.posX, particle.posY, particle.flip, 3, canvas);
    }

    // clouds in front of the player
    for (idx = 0; idx < SkyScene.shots.size(); ++idx) {
      if ((particle = (Particle) SkyScene.shots.get(idx)).flip == 0) {
        canvas.drawImage(SkyScene.cloudImages[particle.anim], particle.posX, particle.posY, 3);
      }
    }

    if (BattleScene.player.actionMode == 3) {
      for (idx = 0; idx < SkyScene.platforms.size(); ++idx) {
        if ((particle = (Particle) SkyScene.platforms.get(idx)).anim != 0 && (particle.posX + 45 > Scene.camera.x || particle.posX - 45 < Scene.camera.x + Canvas2.viewWidth)) {
          canvas.drawImage(SkyScene.gotoImages[particle.anim], particle.posX, particle.posY, 0);
        }
      }
    }

    GameCanvas.renderHud(canvas);
    if (PacketHandler.assetBundles != null) {
      canvas.setColor(0);
      canvas.drawRect(Canvas2.centerX - 40 - 1, ScrollStage.lineY - 20 - 1, 81, 8);
      // The bar value is timerDeadline minus the time passed since startTime, drawn 80 px wide and
      // centred, inside a one-pixel outline.
      BattleHud.drawBar(canvas, (byte) 1, (int) (ScrollStage.timerDeadline - (GameCanvas.lastTickTime - ScrollStage.startTime)), ScrollStage.timerDeadline, Canvas2.centerX - 40, ScrollStage.lineY - 20, 0, 7, 80, 4, false, 0, false);
      // Integer division centres the row: with 5 slots, startX is centerX - 2 * slotSpacing, so
      // slot 2 sits at the centre.
      int startX = Canvas2.centerX - PacketHandler.assetBundles.length / 2 * BattleHud.slotSpacing;
      int length = PacketHandler.assetBundles.length;

      for (int slot = 0; slot < length; ++slot) {
        // left cap, middle or right cap of the slot frame
        int frameX = BattleHud.slotSpacing;
        // With one slot the first test wins, so a lone slot gets the left cap.
        if (slot == 0) {
          frameX = 0;
        } else if (slot == length - 1) {
          frameX = BattleHud.slotSpacing << 1;
        }

        canvas.drawRegion(UiImages.slotFrame, frameX, 0, BattleHud.slotSpacing, BattleHud.slotSpacing, 0, startX + slot * BattleHud.slotSpacing - BattleHud.slotSpacing / 2, ScrollStage.lineY - BattleHud.slotSpacing / 2, 0);
        canvas.drawImage(PacketHandler.assetBundles[slot], startX + slot * BattleHud.slotSpacing, ScrollStage.lineY, 3);
        // Marks every slot whose index is at most Player.lastPartySize, which update raises on
        // each key sent in mode 1.
        if (slot <= Player.lastPartySize) {
          canvas.drawRegion(UiImages.slotMark, 0, 0, BattleHud.slotSpacing, BattleHud.slotSpacing, 0, startX + slot * BattleHud.slotSpacing - BattleHud.slotSpacing / 2, ScrollStage.lineY - BattleHud.slotSpacing / 2, 0);
        }
      }
    }

    if (GameCanvas.selectionVisible) {
      canvas.drawImage(BattleHud.moveImages[0], BattleHud.moveCenterX, BattleHud.moveCenterY, 3);

      for (int direction = 0; direction < 4; ++direction) {
        // Draws an arrow only for the direction whose key matches the held selection.
        if (BattleHud.holdTimer > 0 && BattleScene.hud.directions[direction] == BattleHud.selectedKey) {
          BattleHud.drawMoveArrow(canvas, direction);
        }
      }
    }
  }

  /**
   * Advances each particle list, spawns new particles at random, moves the player between route
   * modes, then lets the player follow its target and steps the camera.
   */
  public static void update() {
    int idx;
    Particle particle;
    // The == tests change difficulty only on those exact ticks: 0, then 10 at 2000, 15 at 2500 and
    // 20 at 3500.
    if (++frameCounter == 2000) {
      difficulty = 10;
    } else if (frameCounter == 2500) {
      difficulty = 15;
    } else if (frameCounter == 3500) {
      difficulty = 20;
    }

    for (idx = 0; idx < skyEffects.size(); ++idx) {
      particle = (Particle) skyEffects.get(idx);
      particle.posY += particle.velY;
      ++particle.phase;
      // Wall effects wrap back to the column bottom instead of being removed, so their count stays
      // 44.
      if (particle.posY < groundY - skyHeight) {
        particle.posY = groundY - 24;
      }
    }

    for (idx = 0; idx < seaWaves.size(); ++idx) {
      particle = (Particle) seaWaves.get(idx);
      particle.posY += particle.velY;
      ++particle.phase;
      // Initial waves (anim 0) wrap to the bottom; waves spawned later (anim 1) are removed.
      if (particle.posY < groundY - skyHeight) {
        if (particle.anim == 0) {
          particle.posY = groundY - 15;
        } else {
          seaWaves.removeAt(idx);
          --idx;
        }
      }
    }

    for (idx = 0; idx < birds.size(); ++idx) {
      particle = (Particle) birds.get(idx);
      particle.posY += particle.velY;
      ++particle.phase;
      // Removing shifts later items down, so idx is stepped back to visit the next one.
      if (particle.posY < groundY - skyHeight) {
        birds.removeAt(idx);
        --idx;
      }
    }

    for (idx = 0; idx < birds.size(); ++idx) {
      particle = (Particle) birds.get(idx);
      particle.posY += particle.velY;
      ++particle.phase;
      if (particle.posY < groundY - skyHeight) {
        birds.removeAt(idx);
        --idx;
      }
    }

    for (idx = 0; idx < gliders.size(); ++idx) {
      particle = (Particle) gliders.get(idx);
      particle.posY += particle.velY;
      particle.posX += particle.velX;
      ++particle.phase;
      // wing frame goes 1..3, holds, then back down to 0
      if (particle.phase < 4) {
        particle.variant = particle.phase;
      } else if (particle.phase <= 6) {
        particle.variant = 3;
      } else if (particle.phase > 6 && particle.phase < 10) {
        particle.variant = 9 - particle.phase;
      } else {
        particle.variant = 0;
      }

      // Gliders spawn at y 620 with velY -7, so after 10 updates they reach 550, under 556, and
      // go; that is about one full wing cycle.
      if (particle.posY < groundY - 24) {
        gliders.removeAt(idx);
        --idx;
      }
    }

    for (idx = 0; idx < seaTiles.size(); ++idx) {
      particle = (Particle) seaTiles.get(idx);
      ++particle.anim;
      // Once past the last frame, a hidden tile restarts when nextInt(4) returns 0, with a new
      // flip.
      if (particle.anim / 2 >= seaAnim1.frameCount && GameMath.nextInt(4) == 0) {
        particle.anim = 0;
        particle.flip = GameMath.nextInt(5) == 0 ? 0 : 2;
      }
    }

    for (idx = 0; idx < bubbles.size(); ++idx) {
      particle = (Particle) bubbles.get(idx);
      ++particle.anim;
      // Bubbles restart when nextInt(10) returns 0 and pick a new variant and flip.
      if (particle.anim / 2 >= seaAnim1.frameCount && GameMath.nextInt(10) == 0) {
        particle.anim = 0;
        particle.variant = GameMath.nextInt(6);
        particle.flip = GameMath.nextInt(5);
      }
    }

    for (idx = 0; idx < shots.size(); ++idx) {
      (particle = (Particle) shots.get(idx)).update();
      // Clouds are dropped 50 px left of the view or 15 px below it.
      if (particle.posX < Scene.camera.x - 50 || particle.posY > Scene.camera.y + Canvas2.viewHeight + 15) {
        shots.removeAt(idx);
        --idx;
      }
    }

    // New waves rise from x originX + 18 at random speeds of 6 to 10 px.
    if (GameMath.nextInt(20) == 0) {
      (particle = new Particle(originX + 18, groundY - 15)).anim = 1;
      particle.velY = -GameMath.randomInRange(6, 10);
      seaWaves.add(particle);
    }

    // New birds start inside the column walls, 18 px in from each side.
    if (GameMath.nextInt(5) == 0) {
      (particle = new Particle(originX + 18 + GameMath.nextInt(stageWidth - 36), groundY - 15 - GameMath.nextInt(10))).anim = 0;
      particle.velY = -GameMath.randomInRange(7, 12);
      birds.add(particle);
    }

    // Same thirds rule as in loadScene but with side speed 1 instead of 2.
    if (GameMath.nextInt(3) == 0) {
      int count = GameMath.randomInRange(2, 4);

      for (idx = 0; idx < count; ++idx) {
        if ((particle = new Particle(originX - 24 + GameMath.nextInt(stageWidth + 48), groundY + 40)).posX - originX < (stageWidth + 36) / 3) {
          particle.anim = 1;
          particle.flip = 0;
          particle.velX = 1;
        } else if (particle.posX - originX > (stageWidth + 36) / 3 << 1) {
          particle.anim = 1;
          particle.flip = 2;
          particle.velX = GameMath.nextNonZero(2);
        } else {
          particle.anim = 0;
          particle.flip = 0;
          particle.velX = -1;
        }

        particle.velY = -7;
        gliders.add(particle);
      }
    }

    // Clouds start after 1000 ticks; the chance is one in 30 - difficulty, so one in 10 once
    // difficulty is 20.
    if (frameCounter > 1000 && GameMath.nextInt(30 - difficulty) == 0) {
      (particle = new Particle()).posX = Scene.camera.x + 10 + GameMath.nextInt(Canvas2.viewWidth);
      particle.posY = Scene.camera.y - 10;
      particle.velX = -GameMath.nextInt(2);
      particle.velY = 2;
      particle.anim = GameMath.nextInt(3);
      particle.flip = GameMath.nextInt(4);
      shots.add(particle);
    }

    // Mode 0: within 10 px of the waypoint on both axes, the index moves on; past the last
    // waypoint the player stops and switches to hover mode 1.
    if (BattleScene.player.actionMode == 0) {
      if (pathIndex < routePath.length && GameMath.abs(BattleScene.player.posX - routePath[pathIndex][0]) < 10 && GameMath.abs(BattleScene.player.posY - routePath[pathIndex][1]) < 10) {
        ++pathIndex;
        if (pathIndex >= routePath.length) {
          BattleScene.player.velX = 0;
          BattleScene.player.velY = 0;
          BattleScene.player.actionMode = 1;
        } else {
          advanceWaypoint();
          // Reaching waypoint 0, which makes pathIndex 1, marks the stage as started and changes
          // the pose.
          if (pathIndex == 1) {
            stageStarted = true;
            BattleScene.player.setPose(4, 4);
          }
        }
      }
    } else if (BattleScene.player.actionMode == 1) {
      // Hovering near the target, the player sometimes picks a new x between 160 and 253; the
      // target y stays the same.
      if (GameMath.abs(BattleScene.player.posX - BattleScene.player.targetX) < 4 && GameMath.abs(BattleScene.player.posY - BattleScene.player.targetY) < 4 && GameMath.nextInt(25) == 0) {
        BattleScene.player.targetX = originX + 20 + GameMath.nextInt(stageWidth - 76);
      }
    } else if (BattleScene.player.actionMode == 3) {
      // Mode 3 advances through the final route but sets no new mode at its end.
      if (pathIndex < routePath.length && GameMath.abs(BattleScene.player.posX - routePath[pathIndex][0]) < 10 && GameMath.abs(BattleScene.player.posY - routePath[pathIndex][1]) < 10 && ++pathIndex < routePath.length) {
        advanceWaypoint();
      }

      // The camera target stops at y 85 (700 - 30 - 540 - 45), and reaching it finishes the stage.
      if (Scene.camera.targetY <= screenHeight - 30 - 540 - 45) {
        Scene.camera.targetY = screenHeight - 30 - 540 - 45;
        stageFinished = true;
      }
    }

    // Pairs are checked in the order 1, 2, 3, 0, so only one action is sent per update, and each
    // pair is cleared so it is sent once.
    if (BattleScene.player.actionMode == 1) {
      if (GameCanvas.isKeyPairPressed(1)) {
        ServerPacketSender.getInstance().sendAction((byte) 3, (byte) 1);
        GameCanvas.clearKeyPair(1);
        ++Player.lastPartySize;
      } else if (GameCanvas.isKeyPairPressed(2)) {
        ServerPacketSender.getInstance().sendAction((byte) 3, (byte) 2);
        GameCanvas.clearKeyPair(2);
        ++Player.lastPartySize;
      } else if (GameCanvas.isKeyPairPressed(3)) {
        ServerPacketSender.getInstance().sendAction((byte) 3, (byte) 3);
        GameCanvas.clearKeyPair(3);
        ++Player.lastPartySize;
      } else if (GameCanvas.isKeyPairPressed(0)) {
        ServerPacketSender.getInstance().sendAction((byte) 3, (byte) 0);
        GameCanvas.clearKeyPair(0);
        ++Player.lastPartySize;
      }
    }

    // Runs after the targets are set so the move uses this tick's waypoint.
    BattleScene.player.updateFollow();
    Scene.camera.step();
  }

  /**
   * Needs pathIndex < routePath.length; callers check this before calling.
   */
  private static void advanceWaypoint() {
    BattleScene.player.targetX = routePath[pathIndex][0];
    BattleScene.player.targetY = routePath[pathIndex][1];
    BattleScene.player.targetActive = true;
  }

  /**
   * Stores any mode; only modes 2 and 3 do extra setup.
   */
  public static void setState(byte mode) {
    BattleScene.player.actionMode = mode;
    // Mode 2 throws the player up and left, clears the mount's shots and finishes the stage.
    if (mode == 2) {
      BattleScene.player.velY = -12;
      BattleScene.player.velX = -8;
      BattleScene.player.mount.shots.clear();
      stageFinished = true;

      for (int i = 0; i < 3; ++i) {
        Particle debris = new Particle();
        debris.posX = BattleScene.player.posX + GameMath.nextNonZero(15);
        debris.posY = BattleScene.player.posY + GameMath.nextNonZero(5);
      }
    } else if (mode == 3) {
      // Mode 3 swaps in the final route in screen coordinates, e.g. {244, 420} becomes (244, 250),
      // and aims the player at its first point.
      pathIndex = 0;
      routePath = IntArrays.newMatrix(finalRoutePoints.length, 2);

      for (int i = 0; i < finalRoutePoints.length; ++i) {
        routePath[i] = new int[2];
        routePath[i][0] = finalRoutePoints[i][0];
        routePath[i][1] = screenHeight - 30 - finalRoutePoints[i][1];
      }

      BattleScene.player.targetX = routePath[pathIndex][0];
      BattleScene.player.targetY = routePath[pathIndex][1];
    }
  }

  /**
   * Zeroes and nulls all static state; until cinitclone and loadScene run again, update and render
   * would use null lists.
   */
  public static void clears() {
    originX = 0;
    groundY = 0;
    stageWidth = 0;
    skyHeight = 0;
    pathIndex = 0;
    screenHeight = 0;
    screenWidth = 0;
    skyEffects = null;
    seaWaves = null;
    birds = null;
    gliders = null;
    seaTiles = null;
    bubbles = null;
    shots = null;
    overlays = null;
    platforms = null;
    skyAnim0 = null;
    skyAnim1 = null;
    skyAnim2 = null;
    skyAnim3 = null;
    skyAnim4 = null;
    seaAnim1 = null;
    seaAnim2 = null;
    cloudImages = null;
    gotoImages = null;
    waveFrames = null;
    skyFrames = null;
    routePoints = null;
    routePath = null;
    finalRoutePoints = null;
    stageStarted = false;
    stageFinished = false;
    frameCounter = 0;
    difficulty = 0;
  }
}
